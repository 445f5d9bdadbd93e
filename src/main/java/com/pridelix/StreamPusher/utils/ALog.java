/*
 * Thin static wrappers over android.util.Log that pass the tag, message and throwable through
 * unchanged, giving the pusher one logging entry point; ErrorReporter logs through e.
 */
package com.pridelix.StreamPusher.utils;

import android.util.Log;

/**
 * The pusher's log.
 */
public final class ALog {
    private ALog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
