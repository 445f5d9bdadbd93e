/*
 * Shows a half-transparent square popup centred over a root view while audio is recorded, with a
 * looping microphone animation and a seconds counter. The constructor inflates the layout and
 * creates one Timer. showPopView(true) shows the window and calls startRecord, which starts the
 * animation and schedules a task that adds one to time each second. showPopView(false) dismisses
 * the window and cancels that task. setCancel and setNormal swap between the recording and cancel
 * panels, getRecordTime reads the count capped at 60, and onPause hides the popup and clears the
 * count.
 */
package cn.ralvonex.light.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.ralvonex.light.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPop {

    final String tag = AudioPop.class.getSimpleName();

    /**
     * Tick interval in milliseconds for the counter task, so time counts whole seconds.
     */
    private static int PERIOD = 1000;

    private View contentView;
    private View recordPart;
    private View cancelPart;

    /**
     * Seconds counted since the last reset; the timer thread writes it and getRecordTime reads it.
     */
    private int time = 0;

    private Timer timer;
    private CountTimerTask timerTask;

    private final Context context;

    private AnimationDrawable drawable;

    private final View root;

    private final int BASE = 600;

    private PopupWindow popupWindow;

    public AudioPop(Context context, View root) {
        this.context = context;
        this.root = root;
        initAudioPop();
    }

    private int getAudioPopWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Half the screen width in pixels, used for both width and height, so a 1080-pixel-wide
        // screen gives a 540 by 540 popup.
        return dm.widthPixels / 2;
    }

    private void initAudioPop() {
        contentView = LayoutInflater.from(context).inflate(R.layout.audio_popup_layout, null);
        // Alpha 128 of 255 makes the background about half transparent.
        contentView.getBackground().setAlpha(128);
        int width = getAudioPopWidth();
        popupWindow = new PopupWindow(contentView, width, width);
        timer = new Timer();
        initialView();
    }

    private void initialView() {
        recordPart = contentView.findViewById(R.id.audio_popup_record_part);
        View mic = recordPart.findViewById(R.id.audio_mic);
        // The layout must give the mic view an AnimationDrawable background, or this cast throws.
        drawable = (AnimationDrawable) mic.getBackground();
        cancelPart = contentView.findViewById(R.id.audio_popup_cancel_part);
    }

    private void startAnimation(boolean bStart) {
        if (drawable != null) {
            if (bStart) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } else {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
            }
        }

    }

    private void updateTime() {
        time++;
    }

    class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            updateTime();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public int getRecordTime() {
        // Caps the stored count itself, so after a 75-second take this returns 60 and time stays
        // 60 until reset.
        if (time > 60) {
            time = 60;
        }
        return time;
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    public void onPause() {
        showPopView(false);
        reset();
    }

    public void reset() {
        startAnimation(false);
        time = 0;
    }

    public void setCancel() {
        recordPart.setVisibility(View.GONE);
        startAnimation(false);
        cancelPart.setVisibility(View.VISIBLE);
    }

    public void setNormal() {
        cancelPart.setVisibility(View.GONE);
        recordPart.setVisibility(View.VISIBLE);
        startAnimation(true);
    }

    public synchronized void showPopView(boolean bFlag) {
        if (bFlag) {
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            startRecord();
        } else {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Cancels the counter but leaves time unchanged, so getRecordTime still reports the
            // finished take; reset is what clears it.
            stopRecord();
        }
    }

    public void startRecord() {
        startAnimation(true);
        timerTask = new CountTimerTask();
        // The first tick comes after 100 ms and then one every PERIOD. Each call schedules a new
        // task on the shared timer, because a cancelled TimerTask cannot be scheduled again.
        timer.schedule(timerTask, 100, AudioPop.PERIOD);
    }

    public void stopRecord() {
        startAnimation(false);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
