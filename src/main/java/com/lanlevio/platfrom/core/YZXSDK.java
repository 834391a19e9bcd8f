package com.lanlevio.platfrom.core;

import android.app.Activity;

/**
 * Holds the game's Activity, which the game sets at its start.
 */
public class YZXSDK {
    private static final YZXSDK instance = new YZXSDK();
    private Activity activity;

    public static YZXSDK getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
