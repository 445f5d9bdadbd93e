/*
 * Plays voice clips through one lazily created MediaPlayer and uses the proximity sensor to move
 * sound between the speaker and the earpiece. startPlay turns a voice id into a .amr path under
 * the audio directory, while startPlayDire takes a full path. Both act as toggles under lock: a
 * playing clip is stopped, and if the requested path equals the current one the call ends there.
 * Otherwise the new file is opened, prepared and started on the calling thread. getMediaPlayer
 * registers the sensor each time it is used, and the completion, stop and failure paths unregister
 * it and restore MODE_NORMAL. Listeners get start, stop and completion events with the current
 * path, and error events on failure.
 */
package cn.ralvonex.light.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;

import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayer implements OnCompletionListener, SensorEventListener {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    /**
     * Serializes startPlay, startPlayDire, getCurrentPlayingFile and isPlaying against one
     * another.
     */
    private final Object lock = new Object();

    private final Context mContext;

    /**
     * The audio directory is resolved once, at construction.
     */
    private final String mAudioFilePath;

    /**
     * Set to null after every release, so the next getMediaPlayer call builds a fresh player.
     */
    private MediaPlayer mediaPlayer;

    private final AudioManager audioManager;

    /**
     * Path of the clip most recently started or attempted. Used for the toggle comparison and
     * passed to listener callbacks.
     */
    private String fileUrl;

    /**
     * Only stored and returned here. AudioDownloadExcuter reads it to decide whether a finished
     * download should play at once.
     */
    private String lastClickAudioFile;

    private IPlayErrorListener playErrorListener;

    private IPlayListener playListener;

    private PlayerExcuter excuter;

    /**
     * Set true only after start() succeeds in startPlay or startPlayDire. Cleared on completion,
     * on a toggle stop, on failure and by stopPlay.
     */
    private final AtomicBoolean isPlaying = new AtomicBoolean(false);

    private SensorManager mSensorManager = null;

    private Sensor mProximiny = null;

    private ExecutorService playService;

    public AudioPlayer(Context context) {
        this.mContext = context;
        this.mAudioFilePath = AudioUtils.getAudioPath(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Playback starts in normal mode. onSensorChanged may switch it to in-call mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no proximity sensor.
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    private boolean checkSDCard() {
        if (!isSDCardExit()) {
            if (playErrorListener != null) {
                // Error code 3001 is reported when external storage is not mounted.
                playErrorListener.playError(new ErrorEvent(3001, "文件打开失败"));
            }
            return false;
        }
        return true;
    }

    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // Runs on every call, not only when the player is created, so each play attempt turns
        // sensor routing on again.
        registerSensor();
        return mediaPlayer;

    }

    private boolean isSDCardExit() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 得到当前播放文件url
     *
     * @return
     */
    public String getCurrentPlayingFile() {
        // Holding the lock makes a reader wait until any startPlay or startPlayDire in progress
        // has finished.
        synchronized (lock) {
            return fileUrl;
        }
    }

    /**
     * 得到最后点击
     */
    public String getLastClickAudioFile() {
        return lastClickAudioFile;
    }

    /**
     * 当前是否在播放
     *
     */
    public boolean isPlaying() {
        synchronized (lock) {
            return isPlaying.get();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playListener != null) {
            // Listeners get the path before the flag is cleared. Unregistering the sensor resets
            // the audio mode to normal.
            playListener.playCompelete(fileUrl);
        }
        isPlaying.set(false);
        unregisterSensor();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the measured distance. A reading at or beyond the sensor's maximum range
        // means nothing is near. For example, with a maximum of 5.0, a reading of 5.0 gives normal
        // mode and 0.0 gives in-call mode with the speakerphone off.
        final float distance = event.values[0];
        if (distance >= mProximiny.getMaximumRange()) {
            Log.i("onSensorChanged", "setMode-->  MODE_NORMAL");
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            Log.i("onSensorChanged", "setMode-->  MODE_IN_CALL");
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }

    }

    /**
     * Streams from the URL that AudioUtils builds for the voice id. It does not update isPlaying
     * or fileUrl, and does not fire playStart.
     */
    public void playOnline(String voiceid) {
        final String url = AudioUtils.getURL(mContext, voiceid);
        mediaPlayer = this.getMediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // reset returns the player to the Idle state, which setDataSource requires whatever state
        // it was in before.
        mediaPlayer.reset();
        try {
            Log.v(TAG, "file url--" + url);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Log.v(TAG, "play exception----" + e.getMessage());
            if (playErrorListener != null) {
                playErrorListener.playError(new ErrorEvent(2000, "系统录制错误,请检查是否开启麦克风权限"));
            }
            unregisterSensor();
        }

    }

    public void registerPlayErrorListener(IPlayErrorListener listener) {
        this.playErrorListener = listener;
    }

    public void registerPlayListener(IPlayListener listener) {
        this.playListener = listener;
    }

    /**
     * 判断是否耳机或蓝牙 注册传感器侦听
     *
     */
    public void registerSensor() {
        // Earpiece switching matters only when sound comes from the phone itself, so the sensor is
        // skipped when Bluetooth A2DP or a wired headset is active.
        if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
            mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 设置最后点击对象
     *
     * @param lastClickAudioFile
     */
    public void setLastClickAudioFile(String lastClickAudioFile) {
        this.lastClickAudioFile = lastClickAudioFile;
    }

    /**
     * 播放本地已下载的语音文件，再次点击正在播放的文件则停止
     *
     * @param fileName
     */
    public void startPlay(final String fileName) {
        synchronized (lock) {
            final String fileDire = AudioUtils.StringFilter(fileName);
            // This local shadows the field, so the comparison below checks the new path against
            // the previously played one.
            final String  fileUrl = mAudioFilePath + File.separator + fileDire + ".amr";

            this.mediaPlayer = this.getMediaPlayer();
            // For example, with A playing, startPlay(A) stops A, reports playStop(A) and returns.
            // startPlay(B) stops A, reports playStop(A), then goes on to play B.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (playListener != null) {
                    playListener.playStop(this.fileUrl);
                }
                isPlaying.set(false);
                if (fileUrl.equals(this.fileUrl)) {
                    Log.v(TAG, "this.fileUrl.equals(fileUrl)");
                    unregisterSensor();
                    return;
                }
            }
            mediaPlayer.setOnCompletionListener(this);
            // The field is updated before opening, so after a failure it still names the file that
            // failed.
            this.fileUrl = fileUrl;
            mediaPlayer.reset();
            FileInputStream fileInputStream = null;
            try {
                Log.v(TAG, "file url--" + fileUrl);
                fileInputStream = new FileInputStream(new File(this.fileUrl));
                // The stream's descriptor may be closed once setDataSource returns, which the
                // finally block does after prepare and start.
                mediaPlayer.setDataSource(fileInputStream.getFD());
                mediaPlayer.prepare();
                mediaPlayer.start();
                isPlaying.set(true);

            } catch (Exception e) {
                // On any failure the player is released and nulled, error 2000 is reported, and
                // playStart is not fired.
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying.set(false);
                Log.v(TAG, "play exception----" + e.getMessage());
                if (playErrorListener != null) {
                    playErrorListener.playError(new ErrorEvent(2000, "系统录制错误,请检查是否开启麦克风权限"));
                }
                unregisterSensor();
                return;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // playStart fires only after a successful start and while the lock is still held.
            if (playListener != null) {
                playListener.playStart(this.fileUrl);
            }
        }

    }
    /**
     * 只根据不同地址判断 直接播放
     *
     * @param fileUrl
     */
    public void startPlayDire(final String fileUrl) {

        // A null path shows a toast and returns before the player or the lock is touched.
        if (fileUrl == null) {
            ContextUtils.showToast(mContext, R.string.file_not_exit);
            return;
        }
        synchronized (lock) {
            this.mediaPlayer = this.getMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (playListener != null) {
                    playListener.playStop(this.fileUrl);
                }
                isPlaying.set(false);
                if (fileUrl.equals(this.fileUrl)) {
                    unregisterSensor();
                    return;
                }
            }
            mediaPlayer.setOnCompletionListener(this);
            this.fileUrl = fileUrl;
            mediaPlayer.reset();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(this.fileUrl));
                mediaPlayer.setDataSource(fileInputStream.getFD());
                mediaPlayer.prepare();
                mediaPlayer.start();
                isPlaying.set(true);
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying.set(false);
                Log.v(TAG, "play exception----" + e.getMessage());
                unregisterSensor();
                return;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (playListener != null) {
                playListener.playStart(this.fileUrl);
            }
        }

    }

    public void stopPlay() {
        // When no player exists, only the flag is cleared. No playStop is sent and the sensor is
        // left as it is.
        if (mediaPlayer == null) {
            isPlaying.set(false);
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The player is always released here, so the next play call creates a new one.
        mediaPlayer.release();
        mediaPlayer = null;
        isPlaying.set(false);
        if (playListener != null) {
            playListener.playStop(this.fileUrl);
        }
        unregisterSensor();

    }

    public void unregisterSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // The mode goes back to normal even if the sensor had switched to in-call mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Plays a path or URL passed to setDataSource as a string, without taking the lock and without
     * updating isPlaying. playStop reports the new path rather than the one that was stopped.
     */
    private class PlayRunnable implements Runnable {

        String fileUrl;

        public PlayRunnable(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        @Override
        public void run() {
            AudioPlayer.this.mediaPlayer = AudioPlayer.this.getMediaPlayer();
            if (AudioPlayer.this.mediaPlayer.isPlaying()) {
                AudioPlayer.this.mediaPlayer.stop();
                if (AudioPlayer.this.playListener != null) {
                    AudioPlayer.this.playListener.playStop(this.fileUrl);
                }
            }

            AudioPlayer.this.mediaPlayer.setOnCompletionListener(AudioPlayer.this);
            AudioPlayer.this.fileUrl = this.fileUrl;
            AudioPlayer.this.mediaPlayer.reset();
            try {
                Log.v(TAG, "file url--" + this.fileUrl);
                AudioPlayer.this.mediaPlayer.setDataSource(AudioPlayer.this.fileUrl);
                AudioPlayer.this.mediaPlayer.prepare();
                AudioPlayer.this.mediaPlayer.start();
            } catch (IOException e) {
                AudioPlayer.this.mediaPlayer.release();
                AudioPlayer.this.mediaPlayer = null;
                Log.v(TAG, "play exception----" + e.getMessage());
                if (AudioPlayer.this.playErrorListener != null) {
                    AudioPlayer.this.playErrorListener
                            .playError(new ErrorEvent(2000, "系统录制错误,请检查是否开启麦克风权限"));
                }
                return;
            }
            if (AudioPlayer.this.playListener != null) {
                AudioPlayer.this.playListener.playStart(AudioPlayer.this.fileUrl);
            }
        }

    }

    /**
     * A worker thread takes PlayRunnables from the queue in FIFO order and waits on the queue's
     * monitor while the queue is empty. Tasks run while that monitor is held, so addTask blocks
     * until the current task's playback setup has finished. The thread runs only after start() is
     * called.
     */
    class PlayerExcuter {
        boolean isRunning = true;

        BlockingQueue<PlayRunnable> queueTask = new LinkedBlockingQueue<PlayRunnable>();

        Thread excuter = new Thread(new Runnable() {

            @Override
            public void run() {
                // isRunning is checked only between tasks, so clearing it with setFlag cannot end
                // a wait on an empty queue.
                while (isRunning) {

                    synchronized (queueTask) {
                        // The loop rechecks emptiness after each wakeup, so spurious or
                        // interrupted wakeups go back to waiting.
                        while (queueTask.isEmpty()) {
                            try {
                                queueTask.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        PlayRunnable runnable = queueTask.poll();
                        try {
                            // A RuntimeException from one task is swallowed, so the worker thread
                            // keeps serving the queue.
                            runnable.run();
                        } catch (RuntimeException e) {
                        }
                    }
                }

            }

        });

        public PlayerExcuter() {
        }

        public void addTask(PlayRunnable runnable) {
            synchronized (queueTask) {
                queueTask.add(runnable);
                // notify wakes the single worker waiting on the same monitor.
                queueTask.notify();
            }
        }

        public void setFlag(boolean isRunning) {
            this.isRunning = isRunning;
        }

        public void start() {
            excuter.start();
        }
    }

    /**
     * Error events carry a numeric code and a message. This class sends 2000 for playback failures
     * and 3001 for unmounted storage.
     */
    public interface IPlayErrorListener {
        void playError(ErrorEvent errorEvent);

    }

    /**
     * Each callback receives the path held in fileUrl when the event happens.
     */
    public interface IPlayListener {

        void playCompelete(String url);

        void playStart(String url);

        void playStop(String url);

    }

}
