/*
 * Writes SDK messages to the Android debug log under one fixed tag.
 */
package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "ValnonorSDK";

    public static void msg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
