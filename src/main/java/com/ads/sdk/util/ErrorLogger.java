/*
 * Writes coded messages under one tag as the code, a space and Arrays.toString of the details, so
 * code 100 with {"x"} logs "100 [x]". The methods differ only in log level: log is debug, log with
 * a Throwable is warning, and the remaining variants are error.
 */
package com.ads.sdk.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Logs the SDK's numbered events and errors (code plus details).
 */
public class ErrorLogger {

    private static final String TAG = "KG_SDK_ERR";

    public static void log(int code, Object[] args) {
        Log.d(TAG, code + " " + Arrays.toString(args));
    }

    public static void log(Throwable e, int code, Object[] args) {
        Log.w(TAG, code + " " + Arrays.toString(args), e);
    }

    public static void logDebug(int code, Object detail) {
        Log.d(TAG, code + " " + detail);
    }

    public static void logError(int code, Object... args) {
        Log.e(TAG, code + " " + Arrays.toString(args));
    }

    public static void logException(Throwable e, int code, Object[] args) {
        Log.e(TAG, code + " " + Arrays.toString(args), e);
    }

    public static void report(int code, String message) {
        Log.e(TAG, code + " " + message);
    }
}
