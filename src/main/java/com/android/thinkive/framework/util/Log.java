/*
 * Passes each message to android.util.Log under TAG; String.valueOf turns a null message into the
 * text "null".
 */
package com.android.thinkive.framework.util;

/**
 * The framework's one-argument log under a fixed tag.
 */
public class Log {

    private static final String TAG = "thinkive";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}
