/*
 * Static front end that sends each message to the file logger, when init has created one, and then
 * to Android logcat if the message level is at or above logLevel. The file copy is made whatever
 * logLevel is set to, and FileLogger applies its own floor, keeping only info and above. init
 * needs a non-null context and creates the file logger only once; later calls keep the first one.
 */
package com.renvavan.mediaplayer.sdk.internal.util.log;

import android.content.Context;
import android.util.Log;

/**
 * Log公用类<BR>
 */
public class LogUtils2 {
    private static FileLogger fileLogger = null;  //日志记录类
    private static final String TAG = "a";
    private static final int LOG_LEVEL_VERBOSE = 0;
    private static final int LOG_LEVEL_DEBUG = 1;
    private static final int LOG_LEVEL_INFO = 2;
    private static final int LOG_LEVEL_WARN = 3;
    private static final int LOG_LEVEL_ERROR = 4;
    private static final int LOG_LEVEL_FATAL = 5;
    /**
     * The default of 1 lets debug and every higher level through to logcat.
     */
    private static int logLevel = LOG_LEVEL_DEBUG;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        if (null == fileLogger) {
            fileLogger = new FileLogger(context);
        }
    }

    public static void setFileLogging(boolean on) {
        if (null != fileLogger) {
            fileLogger.setEnabled(on);
        }
    }

    /**
     * 设置日志输出级别
     */
    public static void setLogLevel(int logLevel) {
        // An out-of-range value is reported but still stored; for example, 6 silences all logcat
        // output from this class, since error (4) is below it.
        if (LOG_LEVEL_VERBOSE > logLevel || LOG_LEVEL_FATAL < logLevel) {
            Log.e(TAG, "In LogUtils mLogLevel should >= 0 && <=5 !");
        }
        LogUtils2.logLevel = logLevel;
    }

    public static void debug(String tag, String msg) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_DEBUG);
        }
        // After setLogLevel(3) this returns, so debug messages go nowhere, because the file logger
        // drops level 1 as well.
        if (LOG_LEVEL_DEBUG < logLevel) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_DEBUG, tr);
        }
        if (LOG_LEVEL_DEBUG < logLevel) {
            return;
        }
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_INFO);
        }
        // With logLevel 3, an info message is still kept in the file but skipped in logcat.
        if (LOG_LEVEL_INFO < logLevel) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, boolean isUpload) {
        if (fileLogger != null) {
            // Setting isUpload makes the file logger write its in-memory buffer together with this
            // line.
            fileLogger.log(tag, msg, LOG_LEVEL_INFO, isUpload);
        }
        if (LOG_LEVEL_INFO < logLevel) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_WARN);
        }
        if (LOG_LEVEL_WARN < logLevel) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_WARN, tr);
        }
        if (LOG_LEVEL_WARN < logLevel) {
            return;
        }
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_ERROR);
        }
        if (LOG_LEVEL_ERROR < logLevel) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (fileLogger != null) {
            fileLogger.log(tag, msg, LOG_LEVEL_ERROR, tr);
        }
        if (LOG_LEVEL_ERROR < logLevel) {
            return;
        }
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr, boolean isUpload) {
        if (fileLogger != null) {
            // Calls write directly so that both the throwable and the upload flag reach the file
            // logger; ErrorHandler uses this with isUpload true for crashes.
            fileLogger.write(tag, msg, LOG_LEVEL_ERROR, tr, isUpload);
        }
        if (LOG_LEVEL_ERROR < logLevel) {
            return;
        }
        Log.e(tag, msg, tr);
    }
}
