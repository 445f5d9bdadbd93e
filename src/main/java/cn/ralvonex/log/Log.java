/*
 * Wraps android.util.Log so every message is framed by runs of dashes and every tag is indented by
 * four spaces. The d variants also add the caller's source line number to the tag. The private
 * resetTag and resetMsg build these strings, and each public method only picks the android log
 * level and passes the results through.
 */
package cn.ralvonex.log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * {@link Log}用于封装日志打印方法，避免每次都需要写两个参数
 */
public class Log {

    private static final String SPACE = "    ";

    private static final String HORIZONTAL_LINES = "-----------------";

    public static void d(@NonNull String tag, @NonNull String msg) {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        StackTraceElement stack = traces[1];
        if (stack != null) {
            android.util.Log.d(resetTag(tag) + " [" + stack.getLineNumber() + "] ", resetMsg(msg));
        } else {
            android.util.Log.d(resetTag(tag), resetMsg(msg));
        }
    }

    /**
     * Uses the same caller lookup as the two-argument d. The message also names the receiver class
     * and the action.
     */
    public static void d(@NonNull String tag, @NonNull String msg, @NonNull Class<?> receiver,
                         @NonNull String action) {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        StackTraceElement stack = traces[1];
        if (stack != null) {
            android.util.Log.d(resetTag(tag) + " [" + stack.getLineNumber() + "] ",
                    resetMsg(msg, receiver, action));
        } else {
            android.util.Log.d(resetTag(tag), resetMsg(msg, receiver, action));
        }
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        android.util.Log.e(resetTag(tag), resetMsg(msg));
    }

    public static void e(@NonNull String tag, @NonNull String msg, @NonNull Class<?> receiver,
                         @NonNull String action) {
        android.util.Log.e(resetTag(tag), resetMsg(msg, receiver, action));
    }

    /**
     * The throwable is passed through, so android logs its stack trace after the framed message.
     */
    public static void e(@NonNull String tag, @NonNull String msg, Throwable throwable) {
        android.util.Log.e(resetTag(tag), resetMsg(msg), throwable);
    }

    public static void i(@NonNull String tag, @NonNull String msg) {
        android.util.Log.i(resetTag(tag), resetMsg(msg));
    }

    /**
     * The message is framed on both sides: "ok" becomes "----------------- ok -----------------".
     */
    private static String resetMsg(String msg) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(HORIZONTAL_LINES).append(" ").append(msg).append(" ")
                .append(HORIZONTAL_LINES);
        return stringBuilder.toString();
    }

    /**
     * With an action, msg "load" for receiver MainActivity and action "init" gives
     * "----------------- load@MainActivity: init -----------------". A null action drops the ":
     * init" part. receiver must not be null because getSimpleName is called on it.
     */
    private static String resetMsg(String msg, @NonNull Class<?> receiver, @Nullable String action) {
        StringBuilder stringBuilder = new StringBuilder();
        if (action != null) {
            stringBuilder.append(HORIZONTAL_LINES).append(" ").append(msg).append("@")
                    .append(receiver.getSimpleName()).append(": ").append(action).append(" ")
                    .append(HORIZONTAL_LINES);
        } else {
            stringBuilder.append(HORIZONTAL_LINES).append(" ").append(msg).append("@")
                    .append(receiver.getSimpleName()).append(" ").append(HORIZONTAL_LINES);
        }
        return stringBuilder.toString();
    }

    /**
     * Prefixes the four-space SPACE, so "Net" becomes "    Net".
     */
    private static String resetTag(String tag) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SPACE).append(tag);
        return stringBuilder.toString();
    }

    public static void v(@NonNull String tag, @NonNull String msg) {
        android.util.Log.v(resetTag(tag), resetMsg(msg));
    }

    public static void w(@NonNull String tag, @NonNull String msg) {
        android.util.Log.w(resetTag(tag), resetMsg(msg));
    }
}
