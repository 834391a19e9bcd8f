package com.valnonor.stub;

import android.app.Activity;
import android.os.Bundle;

import com.lanlevio.platfrom.core.YZXSDK;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginCallback;

/**
 * Stand-in for the host game, a plain Activity. On create it hands itself to YZXSDK and starts the
 * SDK for the account that its (not rebuilt) sign-in gave it, one that the server stand-in knows,
 * against the platform server named by the "server" extra. Its listener only records what the SDK
 * tells it.
 */
public class GameActivity extends Activity {
    public LoginCallback switchedTo;
    public boolean loggedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YZXSDK.getInstance().setActivity(this);
        LoginCallback account = new LoginCallback();
        account.id = PlatformServer.SIGNED_IN_ID;
        account.username = PlatformServer.SIGNED_IN_NAME;
        ValnonorSDKManager.getInstance().init(this, getIntent().getStringExtra("server"), account, new ValnonorSDKManager.LogoutListener() {
            @Override
            public void switchuser(LoginCallback account) {
                switchedTo = account;
            }

            @Override
            public void logout() {
                loggedOut = true;
            }
        });
    }
}
