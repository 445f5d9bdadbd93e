/*
 * Turns a normal SeekBar on its side by swapping width and height for measuring and sizing, then
 * rotating the canvas before the standard drawing. Touch is handled here instead of by SeekBar,
 * mapping the finger's height to progress.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar2 extends SeekBar {

    public VerticalSeekBar2(Context context) {
        super(context);
    }

    public VerticalSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track as if the view were h wide and w high.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with swapped specs, so the measured size is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90° and then shifting by the height brings the horizontal drawing into the
        // upright view, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size pass so the thumb is placed again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                // The fraction is the share of the padded height that lies above the finger. With
                // a height of 200, no padding and y at 50, it is 0.75, and a max of 100 gives
                // progress 75; points past either end clamp to 0 or max.
                float fraction = height <= 0 ? 0 : (getHeight() - getPaddingBottom() - event.getY()) / height;
                setProgress((int) (getMax() * Math.max(0f, Math.min(1f, fraction))));
                break;
            default:
                break;
        }
        return true;
    }
}
