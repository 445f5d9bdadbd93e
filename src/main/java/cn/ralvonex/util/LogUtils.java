/*
 * Writes a log string to a new timestamp-named .log file in the app's external storage path under
 * "/live/", and does nothing when external storage is not mounted. Any failure, from creating the
 * folder to writing, is printed and swallowed, so callers get no signal.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.os.Environment;

import cn.ralvonex.config.ConfigurationFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class LogUtils {

    /**
     * 将日志写入外部存储的 live 目录下的新文件
     */
    public static void logReportToFile(Context context, String errorLog) {
        try {
            String extStorageState = Environment.getExternalStorageState();
            if (extStorageState == null || extStorageState.isEmpty()) {
                return;
            }
            // Only the mounted state allows writing; other states, such as read-only, skip the
            // log.
            if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File file = FileUtils.createExternalCacheFileFolder(context, ConfigurationFactory.getSetting(context)
                        .getApplicationSDCardPath() + "/live/");
                String fileName = file.getAbsolutePath() + File.separator + DateUtils.getTimeFileName() + ".log";

                File logFile = new File(fileName);
                logFile.createNewFile();
                // Autoflush writes each println at once. The stream truncates, so an existing file
                // with the same timestamp name is overwritten.
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName)), true);
                pw.println(errorLog);
                pw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
