/*
 * Appends tab-separated log lines to text files named yyMMdd-N.txt in a "Log" folder under the SDK
 * storage directory. write formats one line and opens a file lazily through openLogFile. It
 * switches to openRotatedFile once the current file would reach maxFileSize, then hands the text
 * to writeBuffered, which keeps up to 20 lines in memory before writing them together. Rotation
 * deletes the first listed file when the folder would exceed maxDirSize, and it turns file logging
 * off when free data space is 100 KB or less. The public write paths are synchronized on the
 * instance, so one thread at a time touches the stream, buffer and file name.
 */
package com.renvavan.mediaplayer.sdk.internal.util.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvavan.mediaplayer.sdk.internal.report.SdkConfig2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志类
 */
public final class FileLogger {

    private Context context;  //app的context
    private String logDir = "";  //日志所在文件夹
    private String fileName = "";  //日志文件名
    private File currentFile;  //当前正在写的日志文件
    private FileOutputStream outputStream;
    private boolean enabled = true;  //是否开启日志输出文件, 默认为true
    private int maxFileSize = 100 * 1024;  //最大日志文件长度, 默认为100K
    /**
     * 102,400 bytes times 30 gives 3,072,000 bytes for the whole folder.
     */
    private int maxDirSize = 100 * 1024 * 30;  //最大日志目录大小, 默认为100K*30 = 3M
    private SimpleDateFormat dateFormat;
    private StringBuilder builder;
    /**
     * Pending lines not yet written; bufferCount is the number of valid leading entries.
     */
    private String[] buffer;
    private int bufferCount;

    public FileLogger(Context context) {
        buffer = new String[20];
        bufferCount = 0;
        this.context = context;
    }


    private synchronized void writeBuffered(String logString, boolean isUpload) {
        // With 20 slots, the first 20 calls only store their line and the 21st writes all 20 plus
        // its own line in a single write. Any call with isUpload set also writes immediately.
        if (bufferCount >= buffer.length || isUpload) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bufferCount; i++) {
                sb.append(buffer[i]);
            }
            if (outputStream == null) {
                return;
            }
            try {
                outputStream.write(sb.append(logString).toString().getBytes());
                outputStream.flush();
                // The count is reset only after a successful write; on failure the stream is
                // closed and nulled so that the next write call opens a file again.
                bufferCount = 0;
            } catch (IOException e) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        LogUtils2.error("FileLogUtil", "IOException", ex);
                    }
                    outputStream = null;
                }
            }
        } else {
            buffer[bufferCount++] = logString;
        }
    }

    private boolean deleteOldestFile() {
        if (TextUtils.isEmpty(logDir) && TextUtils.isEmpty(logDir = getLogDirectory())) {
            return false;
        }
        File tarDir = new File(logDir);
        if (!tarDir.isDirectory()) {
            return false;
        }
        // Removes the first entry of the listing FileUtils returns; the result is false when the
        // folder is missing or empty, or when the delete fails.
        File[] tarFiles = FileUtils.listFilesSorted(logDir);
        if (tarFiles != null && tarFiles.length > 0) {
            File oldestFile = tarFiles[0];
            return oldestFile.delete();
        }
        return false;
    }

    private FileOutputStream openLogFile() throws FileNotFoundException {
        if (TextUtils.isEmpty(logDir) && (logDir = getLogDirectory()) == null) {
            return null;
        }

        File[] files = FileUtils.listFilesSorted(logDir);
        if (files != null) {
            if (files.length > 0) {
                // Continues the last listed file: a name like <yyMMdd>-3.txt gives time and num 3.
                // When the stamp is today's, that same file is reopened; otherwise the new day
                // starts at suffix 0.
                String last = files[files.length - 1].getAbsolutePath();
                String endFileName = last.split("/")[last.split("/").length - 1];
                String time = null;
                int num = 0;
                if (endFileName != null) {
                    String[] fileNames = endFileName.split("\\.");
                    if (fileNames.length > 0) {
                        String[] timeNums = fileNames[0].split("-");
                        if (timeNums.length >= 2) {
                            time = timeNums[0];
                            // A suffix that is not a number makes Integer.valueOf throw
                            // NumberFormatException.
                            num = Integer.valueOf(timeNums[1]);
                        }
                    }
                }

                String nowTime = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
                if (nowTime.equals(time)) {
                    time = nowTime;
                } else {
                    num = 0;
                    time = nowTime;
                }
                fileName = time + "-" + num + ".txt";
            } else {
                // An empty folder goes straight to rotation, which creates <today>-0.txt; a null
                // listing falls through and reuses the previous fileName.
                return openRotatedFile();
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        currentFile = new File(logDir, fileName);

        File p = currentFile.getParentFile();
        if (p != null) {
            if (!p.exists() && !p.mkdirs()) {
                return null;
            }
        }

        // The stream opens in append mode, so reopening an existing file for the day keeps its
        // content.
        return new FileOutputStream(currentFile, true);
    }

    private FileOutputStream openRotatedFile() throws FileNotFoundException {
        // 1. Get directory location
        if (TextUtils.isEmpty(logDir) && TextUtils.isEmpty(logDir = getLogDirectory())) {
            return null;
        }
        // Free data space of 100 KB or less turns file logging off until setEnabled(true) is
        // called.
        if (FileUtils.getAvailableDataBytes() <= 100 * 1024) {
            enabled = false;
            return null;
        }
        // 2. Clean up space
        if (TextUtils.isEmpty(logDir) && TextUtils.isEmpty(logDir = getLogDirectory())) {
            return null;
        }
        long usedSize = FileUtils.getDirectorySize(logDir);

        // Worked case: with 2,980,000 bytes used, 2,980,000 + 102,400 = 3,082,400 reaches the
        // 3,072,000 limit, so a file must be deleted first, and if that fails no new file is
        // opened.
        if (usedSize + maxFileSize >= maxDirSize) {
            if (!deleteOldestFile()) {
                return null;
            }
        }
        String time = null;
        int num = 0;

        if (!TextUtils.isEmpty(fileName)) {
            String[] fileNames = fileName.split("\\.");
            if (fileNames.length > 0) {
                String[] timeNums = fileNames[0].split("-");
                if (timeNums.length >= 2) {
                    time = timeNums[0];
                    num = Integer.valueOf(timeNums[1]);
                }
            }
        }

        String nowTime = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        // On the same day the suffix is bumped, so <yyMMdd>-3.txt is followed by <yyMMdd>-4.txt.
        if (nowTime.equals(time)) {
            time = nowTime;
            num++;
        } else {
            time = nowTime;
        }
        fileName = time + "-" + num + ".txt";

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        currentFile = new File(logDir, fileName);
        // 3. Parent directories
        File p = currentFile.getParentFile();
        if (p != null) {
            if (!p.exists() && !p.mkdirs()) {
                return null;
            }
        }

        return new FileOutputStream(currentFile, true);
    }

    private String getLogDirectory() {
        String path = null;
        // Returns null when FileUtils gives no storage directory, which makes openLogFile give up.
        File dataDir = FileUtils.getStorageDir(context);
        if (dataDir != null) {
            File file = new File(dataDir, "Log");
            if (!file.exists()) {
                file.mkdir();
            }
            path = file.getAbsolutePath();
        }
        Log.i("ALog", "log location dir : " + path);
        return path;
    }

    public void log(String key, String msg, int logLevel, Throwable th) {
        write(key, msg, logLevel, th, false);
    }

    public synchronized void write(String key, String msg, int logLevel, Throwable th, boolean isUpload) {
        if (!enabled) {
            return;
        }

        // Levels below 2 (verbose and debug) are never written to file, so LogUtils2.debug output
        // only reaches logcat.
        if (key == null || msg == null || logLevel < 2) {
            return;
        }

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        }

        if (builder == null) {
            builder = new StringBuilder(0);
        }

        builder.setLength(0);


        String timeString = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
        String pid = String.valueOf(android.os.Process.myPid());

        String level = "info";

        // Level 5 has no case and keeps the "info" label.
        switch (logLevel) {
            case 0:
                level = "verbose";
                break;
            case 1:
                level = "debug";
                break;
            case 2:
                level = "info";
                break;
            case 3:
                level = "warn";
                break;
            case 4:
                level = "error";
                break;
        }


        // The first column is chosen by the SDK crash-report setting.
        builder.append(
                SdkConfig2.getInstance().isCrashReportEnabled() ?
                        "live_android" : "vod_android");
        builder.append("\t" + level + "\t");
        builder.append(timeString + "\t");
        builder.append(pid + "\t");
        builder.append(key + "\t");
        builder.append(msg + "\t\n");
        if (th != null) {
            builder.append(Log.getStackTraceString(th) + "\n");
        }
        String logString = builder.toString();

        if (outputStream == null) {
            try {
                outputStream = openLogFile();
            } catch (FileNotFoundException e) {
                LogUtils2.error("FileLogUtil", "FileNotFoundException", e);
            }
        }

        // Before any file is open, currentFile is null and counts as length 0. Worked case: a
        // 102,000-byte file plus a 500-character line gives 102,500, which reaches 102,400, so the
        // next file is opened before the line is buffered.
        long fileLen = currentFile == null ? 0 : currentFile.length();
        int needToWriteLen = logString.length();
        if (fileLen + needToWriteLen >= maxFileSize) {
            try {
                outputStream = openRotatedFile();
            } catch (FileNotFoundException e) {
                LogUtils2.error("FileLogUtil", "FileNotFoundException", e);
            }
        }
        writeBuffered(logString, isUpload);
    }

    public final synchronized void log(String key, String msg, int logLevel) {
        write(key, msg, logLevel, null, false);
    }


    public final synchronized void log(String key, String msg, int logLevel, boolean isUpload) {
        write(key, msg, logLevel, null, isUpload);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
