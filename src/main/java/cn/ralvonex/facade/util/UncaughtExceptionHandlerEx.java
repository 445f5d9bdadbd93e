/*
 * Replaces the process-wide default uncaught-exception handler. On a crash it writes the stack
 * trace to a timestamped log file on external storage in a separate thread, and can show a toast
 * from its own looper thread. Then it waits two seconds and kills the process. The handler that
 * was installed earlier is kept in mDefaultHandler.
 */
package cn.ralvonex.facade.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.widget.Toast;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.facade.R;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class UncaughtExceptionHandlerEx implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private static final String TAG = "TyUncaughtExceptionHandler";
    private final Context mContext;
    private final boolean mShowNotification;

    /**
     * Reads the current default handler before replacing it, so the earlier handler stays
     * available in mDefaultHandler.
     */
    public UncaughtExceptionHandlerEx(Context context, boolean showNotification) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context;
        mShowNotification = showNotification;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The new instance is kept alive only through the thread default-handler reference.
     */
    public static void initialize(Context context, boolean showNotification) {
        new UncaughtExceptionHandlerEx(context, showNotification);
    }

    /**
     * Returns true on every path, including for null.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        ex.printStackTrace();
        if (mShowNotification) {
            // The toast gets its own thread with a prepared Looper; Looper.loop keeps that thread
            // running until the process is killed.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast toast = Toast.makeText(mContext, R.string.detecteduncaughtexception, Toast.LENGTH_LONG);
                    toast.setDuration(8 * 1000);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    try {
                        toast.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    private void logReportToFile(Context context, Throwable ex) {
        try {
            String extState = Environment.getExternalStorageState();
            // Returns without logging when the storage state is empty; below, only the mounted
            // state writes a file.
            if (extState == null || extState.isEmpty()) {
                return;
            }
            if (Environment.MEDIA_MOUNTED.equals(extState)) {
                String dir = ConfigurationFactory.getSetting(context).getApplicationSDCardPath() + "/log/";
                File logDir = FileUtils.createExternalCacheFileFolder(context, dir);
                // Each crash gets its own file, named by DateUtils.getTimeFileName plus ".log".
                String logFileName = logDir.getAbsolutePath() + File.separator + DateUtils.getTimeFileName() + ".log";
                new File(logFileName).createNewFile();
                // The writer flushes automatically and is closed once the trace is printed.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFileName)), true);
                ex.printStackTrace(writer);

                writer.close();

            }
        } catch (Exception e) {
            // Any I/O failure is only printed, so logging cannot stop the shutdown below.
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, final Throwable ex) {

        // Logging runs alongside the shutdown path; the two-second sleep below is also the time it
        // has to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logReportToFile(mContext, ex);
            }

        }).start();

        // Because handleException returns true, the else branch runs: sleep, kill the process,
        // then exit with status 10.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, ex);
        } else {
            try {
                Thread.sleep(2000); // Let the Toast display before app will get shutdown
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

}
