/*
 * 录像器。分段录制（按下录、松开停）、时长累计、输出文件由它管理；编码这一层（原为 FFmpeg 原生编码器，
 * 无处可取）在此只是一个替身：预览帧不经编码，原样按顺序写入输出文件。
 */
package cn.ralvonex.light.ffmpegrecorder;

import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FFmpegVideoRecorder {

    /**
     * 最短录制时长（毫秒）
     */
    private static final long MIN_RECORD_DURATION = 3000L;

    private final File outputFile;
    // 录制中的帧先写入它，stopRecording 时成为输出文件
    private final File partFile;
    private OutputStream partStream;
    /**
     * Volatile because isRecording reads it without the lock.
     */
    private volatile boolean recording;
    private long segmentStart;
    /**
     * Total of finished segments in milliseconds; only discardRecording sets it back to 0.
     */
    private long recordedDuration;
    /**
     * Only used to cap the bytes taken from each frame in addFrame.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;

    public FFmpegVideoRecorder() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // The name comes from the wall clock at construction, so each recorder writes a new file.
        outputFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        partFile = new File(dir, outputFile.getName() + ".part");
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        try {
            if (partStream == null) {
                // Opened in append mode and kept open across pauses, so each segment's frames
                // follow the previous ones in the same file. If opening fails, recording stays
                // false.
                partStream = new FileOutputStream(partFile, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        segmentStart = SystemClock.elapsedRealtime();
        recording = true;
    }

    public synchronized void pauseRecording() {
        if (!recording) {
            return;
        }
        // Adds the closing segment, e.g. a segment started at 10000 and paused at 13500 adds 3500.
        recordedDuration += SystemClock.elapsedRealtime() - segmentStart;
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized long getRecordedDuration() {
        if (recording) {
            return recordedDuration + SystemClock.elapsedRealtime() - segmentStart;
        }
        return recordedDuration;
    }

    public boolean isRecordLongEnough() {
        // Counts the running segment too, so 2999 ms gives false and 3000 ms gives true.
        return getRecordedDuration() >= MIN_RECORD_DURATION;
    }

    /**
     * 一帧 NV21 预览（videoWidth×videoHeight），只在录制中收下。
     */
    public synchronized void addFrame(byte[] data) {
        if (!recording || partStream == null || data == null) {
            return;
        }
        try {
            // Writes at most width×height×3/2 bytes, the NV21 size, which is 460800 bytes at
            // 640×480. A longer buffer is cut, a shorter one is written whole, and a failed write
            // drops only that frame.
            partStream.write(data, 0, Math.min(data.length, videoWidth * videoHeight * 3 / 2));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束录制，把已录的内容写成输出文件。
     */
    public synchronized void stopRecording() {
        // Pausing first counts the last segment and makes later addFrame calls return at once,
        // since they check recording.
        pauseRecording();
        closePart();
        if (partFile.exists()) {
            // Removes an earlier output so the part file can take its name.
            outputFile.delete();
            partFile.renameTo(outputFile);
        }
    }

    /**
     * 丢弃已录的全部内容。
     */
    public synchronized void discardRecording() {
        pauseRecording();
        closePart();
        partFile.delete();
        recordedDuration = 0;
    }

    /**
     * 释放录像器；deleteTempFiles 为 true 时删去未完成的录制内容（已写成的输出文件保留）。
     */
    public synchronized void release(boolean deleteTempFiles) {
        pauseRecording();
        closePart();
        if (deleteTempFiles) {
            partFile.delete();
        }
    }

    private void closePart() {
        if (partStream != null) {
            try {
                partStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling lets a later startRecording reopen the part file.
            partStream = null;
        }
    }
}
