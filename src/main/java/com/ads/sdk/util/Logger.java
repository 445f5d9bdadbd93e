/*
 * Thin wrappers over android.util.Log that print any object through String.valueOf, so null logs
 * as "null".
 */
package com.ads.sdk.util;

import android.util.Log;

/**
 * The ad SDK's log, under the tag KG_SDK_TAG unless another tag is given.
 */
public class Logger {

    public static final String TAG = "KG_SDK_TAG";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugWithTag(String tagSuffix, Object msg) {
        // The suffix is appended to the tag: "_net" logs under "KG_SDK_TAG_net".
        Log.d(TAG + tagSuffix, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String tag, Object msg) {
        // Uses the caller's tag as given, at info level.
        Log.i(tag, String.valueOf(msg));
    }
}
