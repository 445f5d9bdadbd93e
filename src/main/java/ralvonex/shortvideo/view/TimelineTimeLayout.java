/*
 * Wrapper that forwards recording-timeline calls to a TimeProgress bar. setTimeProgress must be
 * called before the other methods, because they use the bar without a null check. Range, recording
 * start, pause marks and removal of the last pause are passed straight through. setDuration also
 * turns the duration into a fraction of the maximum for setProgress, and reset clears the current
 * length before the pause marks.
 */
package ralvonex.shortvideo.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralvonex.shortvideo.R;

public class TimelineTimeLayout extends RelativeLayout {
    long minTimeLength = 0;
    long maxTimeLength = 0;
    TimeProgress timeProgress;

    public TimelineTimeLayout(Context context) {
        this(context, null);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TimelineTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeProgress(TextView text, TimeProgress timeProgress) {
        this.timeProgress = timeProgress;
        // Makes the bar visible and stores it for the forwarding methods below.
        timeProgress.setVisibility(VISIBLE);
    }

    public void setTimeRange(long min, long max) {
        minTimeLength = min;
        maxTimeLength = max;
        // Kept here too, because setDuration divides by maxTimeLength.
        timeProgress.setRange(min, max);
    }

    public void startRecording() {
        timeProgress.startRecording();
    }

    public void removeLastPause() {
        timeProgress.removeLastPause();
    }

    public void setDuration(long duration) {
        // Fraction of the maximum: duration 6000 with maximum 15000 gives 0.4.
        float durationProgress = (float)duration / maxTimeLength;
        setProgress(durationProgress);

        float dur_sec = (float) duration / 1000;
        Resources res = getResources();
        res.getString(R.string.qupai_recorder_timeline_time_format, dur_sec);
        if (timeProgress != null) {
            // Setting the length also clears the bar's in-progress highlight.
            timeProgress.setCurrentLength(duration);
        }
    }

    public void setPause(long time) {
        timeProgress.setPause(time);
    }

    public void reset() {
        // Zeroes the current length first, then clears the pause marks, leaving an empty bar.
        setDuration(0);
        timeProgress.reset();
    }

    public void setProgress(float len) {
        int width = getWidth();
        float pos = len * width;
    }
}
