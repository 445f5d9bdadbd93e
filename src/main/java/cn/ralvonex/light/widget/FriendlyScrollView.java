/*
 * A horizontal pager: each child fills the exact width and height of this view and is laid out
 * side by side, and a drag or fling moves between children one at a time. Touches are intercepted
 * once a horizontal move passes the touch slop. onTouchEvent then drags the content and, on
 * release, chooses a target screen by velocity or by position. snapToScreen starts a Scroller, and
 * computeScroll advances it frame by frame. The listener is told of left and right flings, can
 * veto a snap, and hears when a snap ends.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class FriendlyScrollView extends ViewGroup {
    private static final String TAG = "FriendlyScrollView";

    private static final int mDefaultScreen = 0;
    private static final int SNAP_DURATION = 400;
    /**
     * Fling speed in pixels per second (velocity is computed over 1000 ms) above which a release
     * moves one screen instead of snapping to the nearest one.
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Index of the child currently shown. onMeasure scrolls back to it on every measure pass.
     */
    private int mCurScreen;
    private float mLastMotionX;
    private float mLastMotionY;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private final Scroller mScroller;
    private int mTouchState = TOUCH_STATE_REST;
    private ScrollEventListener mScrollEventListener;


    public FriendlyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendlyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mScroller = new Scroller(context);
        mCurScreen = mDefaultScreen;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true on the final frame with isFinished already true, so
        // onFinish fires once when a snap completes. It does not fire when abortAnimation stops
        // the scroll.
        if (mScroller.computeScrollOffset()) {
            if (mScrollEventListener != null && mScroller.isFinished()) {
                mScrollEventListener.onFinish();
            }
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag is in progress, every later move is taken without checking again.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(mLastMotionX - x);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                // A touch that lands while a snap is still running is taken at once, so the user
                // can catch the moving page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        // Returning true passes the rest of the gesture to onTouchEvent instead of the child.
        return mTouchState == TOUCH_STATE_REST ? false : true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds change. Skipping GONE children closes the gap,
        // so screen indices count only visible children.
        if (changed) {
            int childLeft = 0;
            final int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE) {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        // Both dimensions must be exact, because each child is measured with the same specs and so
        // is exactly one screen wide.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Keeps the current screen aligned after a size change. For example, screen 2 at width
        // 1080 scrolls to 2160.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed to the tracker so that ACTION_UP can compute the release velocity.
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // The content follows the finger: moving the finger 30 px left makes (last - x)
                // 30, so the content scrolls 30 px right.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, to compare with SNAP_VELOCITY. A positive
                // velocity means the finger moved right, which goes to the previous screen.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();

                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    if (mScrollEventListener != null) {
                        mScrollEventListener.onSnapLeft();
                    }
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    if (mScrollEventListener != null) {
                        mScrollEventListener.onSnapRight();
                    }
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            }
        }

        // Always consumes the event so that the later moves and the release arrive here.
        return true;
    }

    public void setScrollEventListener(ScrollEventListener l) {
        mScrollEventListener = l;
    }

    /**
     * Jumps with no animation and no listener calls. The index is clamped into 0 to childCount-1.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest screen: with width 1080 and scrollX 1700, (1700 + 540) / 1080 = 2.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    public void snapToScreen(int whichScreen) {
        // The listener can veto any snap, including the snap-back after a short drag. The view
        // then stays where the finger left it.
        if (mScrollEventListener != null && !mScrollEventListener.onAllowScroll()) {
            return;
        }

        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // 当屏幕没有SNAP过去时,被拉动的屏幕，回到默认位置
        if (getScrollX() != (whichScreen * getWidth())) {
            // The distance from the current offset to the target. The scroller animates it over
            // SNAP_DURATION ms, and mCurScreen is updated only when a scroll actually starts.
            final int delta = whichScreen * getWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
            mCurScreen = whichScreen;
            invalidate();
        }
    }

    public interface ScrollEventListener {
        void onSnapLeft();

        void onSnapRight();

        void onFinish();

        boolean onAllowScroll();
    }

}
