/*
 * A ViewPager that hands touch events to its own paging logic only when the displayed
 * TouchImageView allows it, so dragging inside a zoomed image pans the image instead of changing
 * pages. Both onInterceptTouchEvent and onTouchEvent measure the drag from the last down point
 * through handleMotionEvent. They then defer to ViewPager when pagerCanScroll is true, or when the
 * image touches an edge and the finger moves past that edge. The drag is measured from the down
 * point stored in last.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ralvonex.light.view.TouchImageView;

public class ImageNodeViewPager extends ViewPager {
    /**
     * Must be assigned before the first touch, since both handlers read it without a check.
     */
    public TouchImageView mCurrentView;

    /**
     * Reset on every ACTION_DOWN; move and up offsets are measured from it.
     */
    PointF last;

    public ImageNodeViewPager(Context context) {
        super(context);
    }

    public ImageNodeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Records the down point; on up/move returns the offset from it, otherwise null.
    private float[] handleMotionEvent(MotionEvent event) {
        float[] scrollLinearDelta = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            last = new PointF(event.getX(0), event.getY(0));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            PointF current = new PointF(event.getX(0), event.getY(0));
            scrollLinearDelta = new float[] { current.x - last.x, current.y - last.y };
            break;
        }
        return scrollLinearDelta;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // ViewPager always sees the release first, so it can settle any drag it started even
            // if this method then returns false.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                super.onInterceptTouchEvent(event);
            }
            float[] scrollDelta = handleMotionEvent(event);

            if (mCurrentView.pagerCanScroll()) {
                return super.onInterceptTouchEvent(event);
            } else if (scrollDelta != null && mCurrentView.onRightSide && scrollDelta[0] < 0) {
                return super.onInterceptTouchEvent(event);
            } else if (scrollDelta != null && mCurrentView.onLeftSide && scrollDelta[0] > 0) {
                return super.onInterceptTouchEvent(event);
            } else if (scrollDelta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same release handling as in onInterceptTouchEvent.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] scrollDelta = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll()) {
            return super.onTouchEvent(event);
        } else if (scrollDelta != null && mCurrentView.onRightSide && scrollDelta[0] < 0) {
            return super.onTouchEvent(event);
        } else if (scrollDelta != null && mCurrentView.onLeftSide && scrollDelta[0] > 0) {
            return super.onTouchEvent(event);
        } else if (scrollDelta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            return super.onTouchEvent(event);
        }

        return false;
    }

}
