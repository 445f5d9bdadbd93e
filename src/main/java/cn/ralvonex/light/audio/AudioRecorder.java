/*
 * Records microphone audio to AMR narrowband files, one new file per take, inside the audio
 * directory that AudioUtils resolves. startRecord checks that external storage is mounted, builds
 * the file path, configures and starts one reusable MediaRecorder, and reports failures through
 * the error listener instead of throwing. isRecording gates startRecord and getMaxAmplitude.
 * stopRecord clears it, stops and releases the recorder, and notifies the record listener. After a
 * take, callers read getFileUrl to find the file just written.
 */
package cn.ralvonex.light.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import cn.ralvonex.log.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder {

    private String mAudioFilePath;

    private String fileUrl;

    private final String tag = AudioRecorder.class.getSimpleName();

    /**
     * Set before the recorder is configured and cleared on each failure path, so it reads true
     * only between a start that passed its checks and the next stopRecord.
     */
    private final AtomicBoolean isRecording = new AtomicBoolean(false);

    private MediaRecorder mediaRecorder;

    private IRecordErrorListener recordErrorListener;

    private IRecordListener recordListener;

    private static final int samplingRate = 16000;

    private final Context mContext;

    public interface IRecordListener {
        void startRecord();

        void stopRecord();
    }

    public interface IRecordErrorListener {
        void recordError(ErrorEvent errorevent);
    }

    public AudioRecorder(Context context) {
        this.mContext = context;
        // Null when AudioUtils cannot create the directory; getFilePath then returns null and
        // startRecord fails.
        mAudioFilePath = AudioUtils.getAudioPath(context);
    }

    private boolean checkSDCard() {
        if (!isSDCardExit()) {
            if (recordErrorListener != null) {
                recordErrorListener.recordError(new ErrorEvent(ErrorEvent.FILE_CREATE_ERROR_CODE, ErrorEvent.FILE_CREATE_ERROR_TEXT));
            }
            return false;
        }
        return true;
    }

    private String getFilePath() {
        if (mAudioFilePath == null) {
            return null;
        }
        File dir = new File(mAudioFilePath);
        // If the directory was removed after construction, AudioUtils is asked again, and it
        // recreates the directory.
        if (!dir.exists()) {

            mAudioFilePath = AudioUtils.getAudioPath(mContext);
        }
        // A start at time T milliseconds writes the file T.amr in the audio directory, so each
        // take gets its own file.
        return mAudioFilePath + File.separator + System.currentTimeMillis() + ".amr";
    }

    private MediaRecorder getMediaRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        return mediaRecorder;
    }

    private boolean isSDCardExit() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * return the max amplitude of recorded sound, return 0 in the case that audio record is not
     * ready
     */
    public int getMaxAmplitude() {
        // MediaRecorder.getMaxAmplitude gives the peak since the previous call, so polling it at
        // intervals yields one level per interval.
        if (mediaRecorder == null || (!isRecording.get())) {
            return 0;
        }
        return mediaRecorder.getMaxAmplitude();
    }

    public boolean isRecording() {
        return isRecording.get();
    }

    public void registerRecordListener(IRecordListener iRecordListener) {
        this.recordListener = iRecordListener;
    }

    public void rigisterRecordErrorListener(IRecordErrorListener IRecordErrorListener) {
        this.recordErrorListener = IRecordErrorListener;
    }

    public boolean startRecord() {
        // A second start during a take, or unmounted storage, returns false and leaves the current
        // file alone; checkSDCard has already reported the storage case.
        if (isRecording.get() || !checkSDCard()) {
            return false;
        }
        isRecording.set(true);
        fileUrl = getFilePath();
        if (fileUrl == null) {
            if (recordErrorListener != null) {
                recordErrorListener.recordError(new ErrorEvent(ErrorEvent.SYSTEM_RECORDER_ERROR_CODE, "文件写入错误,请检查存储空间是否可用"));
            }
            isRecording.set(false);
            return false;
        }
        this.mediaRecorder = getMediaRecorder();
        try {
            // reset puts a reused recorder back in its initial state. The setters then follow
            // MediaRecorder's required order: source, format, output file, encoder, and finally
            // prepare and start.
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setOutputFile(fileUrl);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.v(tag, "mediaRecorder.start()");

        } catch (Exception e) {
            Log.e(tag, "prepare() failed--" + e.getMessage());
            if (recordErrorListener != null) {
                recordErrorListener.recordError(new ErrorEvent(ErrorEvent.SYSTEM_RECORDER_ERROR_CODE, ErrorEvent.SYSTEM_RECORDER_ERROR_TEXT));
            }
            // Discarding the recorder means the next start builds a new one.
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording.set(false);
            return false;
        }
        return true;
    }

    public void stopRecord() {
        isRecording.set(false);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released even when stop threw (a take too short to hold any audio), so the mic is
            // not left held.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Notified even when no take was in progress.
        if (recordListener != null) {
            recordListener.stopRecord();
        }
    }

}
