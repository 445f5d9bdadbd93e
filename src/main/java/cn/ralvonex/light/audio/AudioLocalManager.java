/*
 * Puts one AudioPlayer and one AudioRecorder behind a single facade and adds timing to recording.
 * startRecord resets a seconds counter. When the recorder really starts, it schedules a TimerTask
 * that adds one to mTime each second and posts a timeout that stops recording after
 * RECORDER_TIMEOUT_SIZE milliseconds. stopRecord cancels both the counter and the timeout before
 * stopping the recorder, so manual and timed stops take the same path. getCurrentRecordFileUrl
 * returns the recorded file only if canPlayVoice finds more than 500 bytes in it, and smaller
 * files are deleted.
 */
package cn.ralvonex.light.audio;

import android.content.Context;
import android.os.Handler;

import cn.ralvonex.light.R;
import cn.ralvonex.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AudioLocalManager {

    /**
     * Maximum recording length in milliseconds: 60000 ms is 60 s.
     */
    public static final int RECORDER_TIMEOUT_SIZE = 60000;

    private final Context mContext;

    private final AudioPlayer audioPlayer;

    private final AudioRecorder audioRecorder;

    private CountTimerTask mTimerTask;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager, and the
     * timeout runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Written on the Timer thread and read through getRecordTime.
     */
    private int mTime = 0;

    /**
     * One Timer is reused by every recording. Each recording schedules a fresh CountTimerTask on
     * it.
     */
    private final Timer mTimer = new Timer();

    private final Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // The toast appears only if recording is still active when the timeout fires.
            // stopRecord runs either way.
            final boolean isReording = audioRecorder.isRecording();
            if (isReording) {
                ToastUtil.showToast(mContext, R.string.voice_time_long_illegal);
            }
            stopRecord();

        }
    };

    class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            mTime++;
        }
    }

    public AudioLocalManager(Context context) {
        this.mContext = context;
        audioPlayer = new AudioPlayer(context);
        audioRecorder = new AudioRecorder(context);
    }

    /**
     * 文件不足 500 字节视为无效并删除
     */
    public boolean canPlayVoice(String url) throws Exception {
        boolean isPlay = false;
        long length = 0;
        final File file = new File(url);
        if (file.exists()) {
            final FileInputStream inputStream = new FileInputStream(file);
            // available() is used as the file size here, read from a freshly opened stream at
            // position 0.
            length = inputStream.available();
            inputStream.close();

        }
        // For example, a 500-byte file is deleted and a 501-byte file is kept. A missing file
        // leaves length at 0 and goes to the delete branch.
        if (length > 500) {
            isPlay = true;
        } else {
            file.delete();
        }
        return isPlay;

    }

    public String getCurrentPlayingFile() {
        return audioPlayer.getCurrentPlayingFile();
    }

    public String getCurrentRecordFileUrl() {
        final String url = audioRecorder.getFileUrl();
        boolean canPlay;
        try {
            // Any exception from opening the file makes this method return null, the same result
            // as a file that is too small.
            canPlay = canPlayVoice(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (canPlay) {
            return url;
        } else {
            return null;
        }
    }

    /**
     * 获取最后点击对象
     */
    public String getLastClickAudioFile() {
        return audioPlayer.getLastClickAudioFile();
    }

    public int getRecordMaxAmplitude() {
        return audioRecorder.getMaxAmplitude();
    }

    public int getRecordTime() {
        // The first tick comes one second after start, so during the first second this returns 0.
        return mTime;
    }

    public boolean isPlaying() {
        return audioPlayer.isPlaying();
    }

    public boolean isRecording() {
        return audioRecorder.isRecording();
    }

    public void playOnline(String voiceId) {
        audioPlayer.playOnline(voiceId);
    }

    public void registerPlayErrorListener(AudioPlayer.IPlayErrorListener playErrorListener) {
        audioPlayer.registerPlayErrorListener(playErrorListener);
    }

    public void registerPlayListener(AudioPlayer.IPlayListener playListener) {
        audioPlayer.registerPlayListener(playListener);
    }

    /**
     * 注册录制失败监听
     *
     * @param recordErrorListener
     */
    public void registerRecordErrorListener(AudioRecorder.IRecordErrorListener recordErrorListener) {
        audioRecorder.rigisterRecordErrorListener(recordErrorListener);
    }

    public void registerRecordListener(AudioRecorder.IRecordListener recorderListener) {
        audioRecorder.registerRecordListener(recorderListener);
    }

    /**
     * 设置最后点击对象
     *
     * @param lastClickAudioFile
     */
    public void setLastClickAudioFile(String lastClickAudioFile) {
        audioPlayer.setLastClickAudioFile(lastClickAudioFile);
    }

    public void startPlay(String fileUrl) {
        audioPlayer.startPlay(fileUrl);
    }

    public void startPlayDire(String fileUrl) {
        audioPlayer.startPlayDire(fileUrl);
    }

    public synchronized boolean startRecord() {
        final boolean started = audioRecorder.startRecord();
        // The counter is reset even when the recorder fails to start.
        mTime = 0;
        if (started) {
            mTimerTask = new CountTimerTask();
            // First run after 1000 ms, then every 1000 ms, so mTime counts whole elapsed seconds.
            mTimer.schedule(mTimerTask, 1000, 1000);

            mHandler.postDelayed(mTimeoutRunnable, RECORDER_TIMEOUT_SIZE);
        }
        return started;
    }

    public void stopPlay() {
        audioPlayer.stopPlay();
    }

    public void stopRecord() {
        // The null check lets stopRecord run when no count task is active, such as a second stop
        // or a stop after a failed start.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Removing the pending timeout stops an earlier manual stop from firing stopRecord and the
        // toast later on.
        mHandler.removeCallbacks(mTimeoutRunnable);
        try {
            // Errors from the recorder are only printed. The caller still sees stopRecord return
            // normally.
            audioRecorder.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
