/*
 * Animates a speaker icon through three frames while audio plays and shows a still image when it
 * stops. setState(Playing) schedules a TimerTask that posts a message every 500 ms after a 300 ms
 * delay, and handleMessage then advances the frame with reDraw. setState(Stop) cancels the task
 * and timer and posts a message that restores the still image, chosen by mode and night mode. A
 * non-null timerTask marks playback, which lets onAttachedToWindow resume it after a detach.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayView extends ImageView implements Handler.Callback {

    private Mode mode;
    private final     Context             context;
    private final     int imageLen   = 3;
    private           int     num          = 0;
    /**
     * Handler(this) binds to the looper of the thread creating the view, so messages posted from
     * the timer thread are handled there.
     */
    private final Handler             handler      = new Handler(this);
    private           Timer           timer;
    private           AudioPlayTimerTask       timerTask;
    private static    int[]   note_images  = new int[]{R.drawable.to_right_sound1, R.drawable.to_right_sound2, R.drawable.to_right_sound3,};
    static final      String  tag          = AudioPlayView.class.getSimpleName();
    private static final int AUDIO_STATE_PLAYING = 1;
    private static final int AUDIO_STATE_STOP    = 2;
    private static final int[] SEND_IMAGES_NORMAL = new int[]{
            R.drawable.to_left_sound1, R.drawable.to_left_sound2, R.drawable.to_left_sound3,};
    private static final int Note_DEFAULT_IMAGE = R.drawable.to_right_sound3;
    private static int SEND_DEFAULT_IMAGE = R.drawable.to_left_sound3;
    /**
     * These image fields are static, so whichever view last ran setDefaultImg picks the frames
     * every AudioPlayView then draws.
     */
    private static int[] SEND_IMAGES = SEND_IMAGES_NORMAL;
    private static int[] SEND_IMAGES_NIGHT = new int[]{
            R.drawable.to_left_sound1, R.drawable.to_left_sound2, R.drawable.to_left_sound3,};
    private static final int SEND_DEFAULT_IMAGE_NORMAL = R.drawable.to_left_sound3;
    private static final int SEND_DEFAULT_IMAGE_NIGHT = R.drawable.to_left_sound3;
    private static final int[] REC_IMAGES_NORMAL = new int[]{
            R.drawable.to_right_sound1, R.drawable.to_right_sound2, R.drawable.to_right_sound3,};
    private static int REC_DEFAULT_IMAGE = R.drawable.to_right_sound3;
    private static int[] REC_IMAGES = REC_IMAGES_NORMAL;
    private static final int[] REC_IMAGES_NIGHT = new int[]{
            R.drawable.to_right_sound1, R.drawable.to_right_sound2, R.drawable.to_right_sound3,};
    private static final int REC_DEFAULT_IMAGE_NORMAL = R.drawable.to_right_sound3;
    private static final int REC_DEFAULT_IMAGE_NIGHT = R.drawable.to_right_sound3;

    private void initialAttr(Context context, AttributeSet attrs) {
        TypedArray attas = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayView);
        // Index 0 of the styleable defaults to 0, so a layout without the attribute gets Send
        // mode.
        mode = Mode.mapIntToValue(attas.getInteger(0, 0));
        attas.recycle();
    }

    private void reDraw() {
        // Each mode draws from its own frame array; only the send and receive arrays are swapped
        // by setDefaultImg.
        if (mode == Mode.Send) {
            // num runs 0 to 2, drawing a frame each tick, then spends one tick resetting to 0
            // without drawing. At 500 ms per tick a round is frame 1, 2, 3 and then frame 3 held
            // one more tick, two seconds in all.
            if (num >= 0 && num < imageLen) {
                setImageResource(SEND_IMAGES[num]);
                num++;
            } else {
                num = 0;
            }
        } else if (mode == Mode.Receive) {
            if (num >= 0 && num < imageLen) {
                setImageResource(REC_IMAGES[num]);
                num++;
            } else {
                num = 0;
            }
        } else {
            if (num >= 0 && num < imageLen) {
                setImageResource(note_images[num]);
                num++;
            } else {
                num = 0;
            }
        }
    }

    private void reset() {
        num = 0;
    }

    private void setDefaultImg() {
        // A null configuration skips the night branch and uses the normal images.
        UserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (userConfiguration != null && userConfiguration.isNightMode()) {
            SEND_DEFAULT_IMAGE = SEND_DEFAULT_IMAGE_NIGHT;
            SEND_IMAGES = SEND_IMAGES_NIGHT;
            REC_IMAGES = REC_IMAGES_NIGHT;
            REC_DEFAULT_IMAGE = REC_DEFAULT_IMAGE_NIGHT;
        } else {
            SEND_DEFAULT_IMAGE = SEND_DEFAULT_IMAGE_NORMAL;
            SEND_IMAGES = SEND_IMAGES_NORMAL;
            REC_IMAGES = REC_IMAGES_NORMAL;
            REC_DEFAULT_IMAGE = REC_DEFAULT_IMAGE_NORMAL;
        }

        if (mode == Mode.Send) {
            setImageResource(SEND_DEFAULT_IMAGE);
        } else if (mode == Mode.Receive) {
            setImageResource(REC_DEFAULT_IMAGE);
        } else {
            setImageResource(Note_DEFAULT_IMAGE);
        }
    }

    private void setPlaying() {
        reset();

        // Cancelling any earlier task keeps one task posting frames, so repeated Playing calls do
        // not speed up the animation.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timerTask = new AudioPlayTimerTask();
        // releaseTimer cancels and nulls the Timer, and a cancelled Timer rejects new tasks, so a
        // fresh one is made here when needed.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 300, 500);
    }

    private void setStop() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        releaseTimer();
        // The still image is set through the handler rather than directly, so it is queued behind
        // any frame message already posted.
        Message m = handler.obtainMessage();
        m.what = AUDIO_STATE_STOP;
        m.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case AUDIO_STATE_PLAYING:
                reDraw();
                break;
            case AUDIO_STATE_STOP:
                setDefaultImg();
                break;
        }
        // Returning false lets the Handler's own handleMessage also see the message.
        return false;
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // timerTask stays set across onDetachedFromWindow, which only drops the timer, so a view
        // detached while playing restarts its animation from frame 1 here.
        if (timerTask != null) {
            setPlaying();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseTimer();
        super.onDetachedFromWindow();
    }

    public void setState(AudioPlayState state) {
        if (state == AudioPlayState.Playing) {
            setPlaying();
        } else {
            setStop();
        }
    }

    public enum Mode {
        Send(0),
        Receive(1),
        NotePlaying(2);

        private int value;

        private Mode(int v) {
            value = v;
        }

        /**
         * Values other than 0 and 1 map to NotePlaying.
         */
        static Mode mapIntToValue(int v) {
            if (v == 0) {
                return Send;
            } else if (v == 1) {
                return Receive;
            } else {
                return NotePlaying;
            }
        }

        int getIntValue() {
            return this.value;
        }
    }

    public enum AudioPlayState {
        Playing, Stop,
    }

    public AudioPlayView(Context context) {
        super(context);
        this.context = context;
        // Without attributes mode stays null, which reDraw and setDefaultImg treat like
        // NotePlaying.
        setDefaultImg();
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialAttr(context, attrs);
        setDefaultImg();
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialAttr(context, attrs);
        setDefaultImg();
    }

    // 定时通知主线程切换到下一帧播放动画
    class AudioPlayTimerTask extends TimerTask {

        @Override
        public void run() {
            // run executes on the timer thread, so it only posts a message and leaves drawing to
            // handleMessage.
            Message msg = handler.obtainMessage();
            msg.what = AUDIO_STATE_PLAYING;
            msg.sendToTarget();
        }

    }

}
