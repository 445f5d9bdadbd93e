/*
 * Drives a LiveRecordProgressBar on the main thread so that its position moves smoothly between
 * sparse reports of the real playback position. Callers pass each report to updateProgressTo. The
 * first positive report starts a task that reposts itself every 16 ms. Each run advances the shown
 * position by 16 ms, nudges it toward the latest target, caps it at the bar's maximum, and redraws
 * the bar. stopUpdate ends the task, and reset also clears all state and the bar.
 */
package cn.ralvonex.light.live.player;

import android.os.Handler;
import android.os.Looper;

import cn.ralvonex.light.util.CancelableRunnable;
import cn.ralvonex.util.Utils;
import cn.ralvonex.light.widget.LiveRecordProgressBar;

/**
 * 录播进度条包装类，按固定间隔平滑推进进度，并向目标进度靠拢
 */
public class LiveRecordProgressBarWrapper {

    private static final int UPDATE_INTERVAL_IN_MILLIS = 16;//60帧动画
    private static final int UPDATE_PROGRESS_STEP = UPDATE_INTERVAL_IN_MILLIS;//每次推进与刷新间隔相同的毫秒数
    private static final String TAG = "record";

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private LiveRecordProgressBar progressBar;
    private CancelableRunnable natureUpdateTask;

    /**
     * Position currently drawn, in milliseconds; it moves only inside the repeating task.
     */
    private int natureProgress;
    /**
     * Latest position reported by the caller; each tick steers natureProgress toward it.
     */
    private int targetProgress;

    public LiveRecordProgressBarWrapper(LiveRecordProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * 启动自然更新
     */
    private void startNatureUpdate() {
        // Only one task runs at a time, so later targets just update targetProgress. The first run
        // jumps the shown position straight to the target.
        if (natureUpdateTask == null) {
            natureProgress = targetProgress;
            natureUpdateTask = new CancelableRunnable() {
                @Override
                public void doRun() {
                    natureProgress += UPDATE_PROGRESS_STEP;// 每UPDATE_INTERVAL_IN_MILLIS毫秒更新
                    // Example: after the step natureProgress is 1000 and the target is 1600, so
                    // the gap of 600 adds 15 more, giving 1015. A gap of -300 subtracts 5. A gap
                    // strictly between -100 and 100 adds nothing extra.
                    final int gapProgress = targetProgress - natureProgress;
                    // 细微调整跳帧
                    if (gapProgress >= 1000) {
                        natureProgress += 30;// 快进30毫秒
                    } else if (gapProgress >= 500) {
                        natureProgress += 15;// 快进15毫秒
                    } else if (gapProgress >= 250) {
                        natureProgress += 5;// 快进5毫秒
                    } else if (gapProgress >= 100) {
                        natureProgress += 2;// 快进2毫秒
                    } else if (gapProgress <= -500) {
                        natureProgress -= 15;// 快退15毫秒
                    } else if (gapProgress <= -250) {
                        natureProgress -= 5;// 快退5毫秒
                    } else if (gapProgress <= -100) {
                        natureProgress -= 2;// 快退2毫秒
                    }
                    int maxProgress = progressBar.getMaxProgress();
                    natureProgress = Math.min(natureProgress, maxProgress);
                    progressBar.setCurProgress(natureProgress);
                    progressBar.setText(Utils.stringForTime(natureProgress));
                    progressBar.update(true);
                    // Once the maximum is reached the task stops reposting, but the field stays
                    // set. A new target then starts nothing until stopUpdate or reset runs.
                    if (natureProgress < maxProgress) {
                        uiHandler.postDelayed(this, UPDATE_INTERVAL_IN_MILLIS);
                    }
                }
            };
            uiHandler.postDelayed(natureUpdateTask, UPDATE_INTERVAL_IN_MILLIS);
        }
    }

    public void reset() {
        // Stopping first keeps a pending tick from redrawing old progress over the cleared bar.
        stopUpdate();
        natureProgress = 0;
        targetProgress = 0;
        progressBar.setCurProgress(0);
        progressBar.setText("");
        progressBar.update();
    }

    public void stopUpdate() {
        if (natureUpdateTask != null) {
            natureUpdateTask.cancel();
            uiHandler.removeCallbacks(natureUpdateTask);
            // Clearing the field lets the next positive target start a fresh task.
            natureUpdateTask = null;
        }
    }

    public void updateProgressTo(int progress) {
        this.targetProgress = progress;
        // Zero or negative targets are stored but never start the task.
        if (progress > 0) {
            startNatureUpdate();
        }

    }
}
