/*
 * ImageView that, while recording, sends UPDATE_MIC messages to the Handler given through
 * setHandler. The first message comes after 100 ms, then one every 300 ms, all from a Timer
 * thread. setHandler has to come before startRecord because the task reads handler on every tick.
 * stopRecord cancels only the task. The Timer thread is kept for later recordings until the view
 * is detached.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvonex.light.audio.IRecordTimerEvent;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceMicView extends ImageView implements IRecordTimerEvent {

    public static final int UPDATE_MIC = 11;
    private Timer timer;
    private Handler handler;
    private MicTimerTask task;
    public VoiceMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVolume(int vol) {

    }

    @Override
    public void startRecord() {
        if (timer == null) {
            timer = new Timer();
        }
        task = new MicTimerTask();
        // Each call schedules a fresh task on the same Timer and stores it in task for stopRecord
        // to cancel.
        timer.schedule(task, 100, 300);
    }

    @Override
    public void stopRecord() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Cancelling the Timer ends its thread and drops any task still scheduled.
            timer.cancel();
            timer = null;
        }
        task = null;
    }

    class MicTimerTask extends TimerTask {

        @Override
        public void run() {
            Message m = handler.obtainMessage();
            m.what = UPDATE_MIC;
            m.sendToTarget();
        }
    }

}
