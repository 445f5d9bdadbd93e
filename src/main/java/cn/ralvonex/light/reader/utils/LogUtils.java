/*
 * Thin wrappers over android.util.Log. The e overloads always use the Reader tag, and
 * String.valueOf turns a null message into the text "null".
 */
package cn.ralvonex.light.reader.utils;

import android.util.Log;

/**
 * 读书模块的日志。
 */
public class LogUtils {

    private static final String TAG = "Reader";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }
}
