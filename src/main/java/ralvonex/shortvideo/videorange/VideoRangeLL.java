/*
 * Short-video record and edit SDK (ralvonex.shortvideo). What it drives (camera, GL renderer,
 * codecs) is not here: a plain stand-in that keeps its settings and state, records nothing and
 * answers an edit with an error.
 */
package ralvonex.shortvideo.videorange;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The strip where the part of a video to keep is chosen: start and end (ms). */
public class VideoRangeLL extends LinearLayout {
    /**
     * Both in milliseconds and 0 until setRange is called.
     */
    private long startMs;
    private long endMs;

    /**
     * One constructor for building in code, the other for inflation from XML with attributes.
     */
    public VideoRangeLL(Context context) {
        super(context);
    }

    public VideoRangeLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored as given: there is no check that start is before end or that either is non-negative,
     * and nothing is redrawn.
     */
    public void setRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }
}
