/*
 * Static wrappers over android.util.Log at debug, info and warn levels; String.valueOf turns a
 * null message into the text "null".
 */
package cn.ralvonex.log;

/**
 * 应用日志：按级别（debug、info、warn）打印到系统日志。
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }
}
