/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaced, so that unregister can put that handler back and every crash is still passed on to
 * it. While a context is registered, each crash is logged through LogUtils2 with the upload flag
 * set, which makes the file logger write its buffered lines at once. An OutOfMemoryError also
 * produces a heap dump. The one shared instance comes from getInstance, and register and
 * unregister are not synchronized.
 */
package com.renvavan.mediaplayer.sdk.internal.util.log;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

/**
 * Uncaught exception handler
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static ErrorHandler instance;  //单例
    private Thread.UncaughtExceptionHandler defaultHandler;  //系统异常处理句柄
    private Context context;  //app的context
    private boolean disabled = false;  //为true时不注册也不注销处理函数,默认是false

    /**
     * 单例模式，获取实例
     */
    public static synchronized ErrorHandler getInstance() {
        if (null == instance) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private ErrorHandler() {
        defaultHandler = null;
        context = null;
    }

    /**
     * 注册异常处理函数,非线程安全的
     */
    public void register(Context ct) {
        if (disabled) {
            return;
        }
        // Registering again first restores the handler saved earlier, so defaultHandler never ends
        // up holding this instance.
        if (context != null) {
            unregister(context);
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        context = ct;
    }

    /**
     * 注销异常处理函数,非线程安全的
     */
    public void unregister(Context ct) {
        if (disabled) {
            return;
        }
        // The saved handler is restored only while this one is still installed, so a handler set
        // later by other code is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        Assert.assertTrue(context == null || context == ct);
        context = null;
    }

    private static final String TAG = "ErrorHandler";

    /**
     * 处理接收到的异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (context != null) {
            LogUtils2.error(TAG, "Thread(" + thread + ") got an uncaught exception: ", ex, true);
            // The class comparison is exact, so subclasses of OutOfMemoryError produce no heap
            // dump.
            if (ex.getClass().equals(OutOfMemoryError.class)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault());
                String hprofPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + dateFormat.format(new Date(System.currentTimeMillis())) + ".hprof";
                LogUtils2.error(TAG, "fprof" + hprofPath);
                try {
                    Debug.dumpHprofData(hprofPath);
                } catch (IOException e) {
                    LogUtils2.error(TAG, "IOException", e);
                }
            }
        }
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
