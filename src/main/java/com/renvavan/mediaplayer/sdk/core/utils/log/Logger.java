/*
 * Every SDK log call passes through two static switches shared by all callers, an on/off flag and
 * a minimum android.util.Log priority. Messages that pass both are handed to LogUtils2, and init
 * only passes the context on to LogUtils2.
 */
package com.renvavan.mediaplayer.sdk.core.utils.log;

import android.content.Context;
import android.util.Log;

import com.renvavan.mediaplayer.sdk.internal.util.log.LogUtils2;

/**
 * The player SDK's log: messages at or above the set level go to the Android log (and, through
 * LogUtils2, to its file log when that is on).
 */
public final class Logger {
    /**
     * Set to false by setEnabled(false), which silences every method here whatever the level is.
     */
    private static boolean enabled = true;
    /**
     * With this default every method here passes, since none logs below DEBUG.
     */
    private static int level = Log.DEBUG;

    private Logger() {
    }

    public static void init(Context context) {
        LogUtils2.init(context);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** An android.util.Log priority. */
    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    /**
     * Android priorities rise from VERBOSE to ASSERT. For example, with level WARN, debug and info
     * are dropped while warn, warnWithException and error pass.
     */
    private static boolean on(int priority) {
        return enabled && priority >= level;
    }

    public static void debug(String tag, String msg) {
        if (on(Log.DEBUG)) {
            LogUtils2.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (on(Log.INFO)) {
            LogUtils2.info(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (on(Log.WARN)) {
            LogUtils2.warn(tag, msg);
        }
    }

    public static void warnWithException(String tag, String msg, Throwable tr) {
        if (on(Log.WARN)) {
            LogUtils2.warn(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (on(Log.ERROR)) {
            LogUtils2.error(tag, msg);
        }
    }

    /** An info line; upload asks LogUtils2 to send it with its reports. */
    public static void log(String tag, String msg, boolean upload) {
        if (on(Log.INFO)) {
            LogUtils2.info(tag, msg, upload);
        }
    }

    /**
     * Same as log(tag, msg, false): an info line that is not marked for upload.
     */
    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }
}
