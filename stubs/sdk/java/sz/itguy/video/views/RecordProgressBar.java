/*
 * Stand-in for an unpublished recorder widget (sz.itguy.video.views.RecordProgressBar) that no
 * registry serves; its obfuscated members keep the names the code calls: a(int) marks a recorded
 * segment's end (ms), a() drops the marks.
 */
package sz.itguy.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecordProgressBar extends View {
    public enum State {
        START, PAUSE
    }

    private final Paint progressPaint = new Paint();
    private final Paint markPaint = new Paint();
    private final List<Integer> marks = new ArrayList<Integer>();
    private float totalTime = 1;
    private State state = State.PAUSE;
    private int recordedMs;
    private long startedAt;

    public RecordProgressBar(Context context) {
        this(context, null);
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0xFF1E88E5);
        markPaint.setColor(Color.WHITE);
    }

    public void setTotalTime(float totalTimeMs) {
        totalTime = Math.max(1, totalTimeMs);
        invalidate();
    }

    public void setCurrentState(State state) {
        if (state == State.START && this.state != State.START) {
            startedAt = SystemClock.uptimeMillis();
        }
        this.state = state;
        invalidate();
    }

    public void a(int recordedMs) {
        this.recordedMs = recordedMs;
        marks.add(recordedMs);
        invalidate();
    }

    public void a() {
        marks.clear();
        recordedMs = 0;
        state = State.PAUSE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = recordedMs;
        if (state == State.START) {
            shown += (int) (SystemClock.uptimeMillis() - startedAt);
            postInvalidateOnAnimation();
        }
        float w = getWidth() * Math.min(1f, shown / totalTime);
        canvas.drawRect(0, 0, w, getHeight(), progressPaint);
        for (int m : marks) {
            float x = getWidth() * Math.min(1f, m / totalTime);
            canvas.drawRect(x - 1, 0, x + 1, getHeight(), markPaint);
        }
    }
}
