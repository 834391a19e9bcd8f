package com.valnonor.sdk;

import android.app.Activity;

import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

/**
 * The class the game calls. It starts the SDK for the account that the game signed in and tells
 * the game of account switches and logouts made inside the SDK.
 */
public class ValnonorSDKManager {

    /**
     * The game's listener for account changes made inside the SDK.
     */
    public interface LogoutListener {
        void switchuser(LoginCallback account);

        void logout();
    }

    private static final ValnonorSDKManager instance = new ValnonorSDKManager();
    private LogoutListener logoutListener;

    public static ValnonorSDKManager getInstance() {
        return instance;
    }

    /**
     * Starts the SDK on the game's Activity for the signed-in account, against the platform server
     * at serverUrl, and shows the floating button.
     */
    public void init(Activity activity, String serverUrl, LoginCallback account, LogoutListener listener) {
        logoutListener = listener;
        UConstants.URL_SERVER = serverUrl;
        UConstants.URL_SERVICE = serverUrl + "/service/";
        UConstants.USERID = account.id + "";
        UConstants.USERNAME = account.username;
        UConstants.SHOW_WINDOW = true;
        FloatWindow.getOrCreateInstance(activity).show();
    }

    public LogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * Removes the floating button, clears the account and tells the game.
     */
    public void logout() {
        if (FloatWindow.getInstance() != null) FloatWindow.getInstance().destroy();
        UConstants.SHOW_WINDOW = false;
        UConstants.USERID = null;
        UConstants.USERNAME = null;
        logoutListener.logout();
    }
}
