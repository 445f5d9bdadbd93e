/*
 * Scrolls the whole vertical layout by its own offset, held between 0 and maxY, so the header
 * scrolls off before the content moves. dispatchTouchEvent watches every gesture. A vertical drag
 * first scrolls the layout and cancels the child's touch stream. Once the header is stuck at maxY,
 * moves go to the child, unless the child is at its top and the finger pulls down. Flings run on
 * the Scroller, and computeScroll hands the rest of a fling to the child through ScrollableHelper
 * when the header reaches maxY. onMeasure sets maxY from the header height.
 */
package cn.ralvonex.light.pulltorefresh.extras;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it (a
 * pager of lists) starts to scroll, and comes back when the content is at its top and is pulled down.
 */
public class ScrollableLayout extends LinearLayout {

    /** Called whenever the header scroll changes: currentY from 0 (header shown) to maxY (hidden). */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final Scroller mScroller;
    private final ScrollableHelper mHelper = new ScrollableHelper();
    /**
     * These thresholds come from ViewConfiguration, already scaled for the screen density.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollListener onScrollListener;

    private float mDownX;
    private float mDownY;
    private float mLastY;
    /**
     * The scroll range: minY stays 0, and maxY is set in onMeasure to the header height less
     * mAddHeaderHeight, never below 0.
     */
    private int minY = 0;
    private int maxY = 0;
    private int mHeadHeight;
    private int mAddHeaderHeight;
    /**
     * The last offset passed through scrollTo after clamping; isSticked and isHeadTop compare it
     * against maxY and minY.
     */
    private int mCurY;
    private boolean mIsHorizontalScrolling;
    private boolean mIsDragging;
    /**
     * Mirrors the last requestDisallowInterceptTouchEvent call; while it is true, moves are left
     * to the child. It is reset on every ACTION_DOWN.
     */
    private boolean mDisallowIntercept;
    private ViewPager childViewPager;
    private View mHeadView;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /** Height that stays visible over the header (a title bar): the header scrolls away only this far less. */
    public void setAddHeaderHeight(int addHeaderHeight) {
        mAddHeaderHeight = addHeaderHeight;
        // maxY depends on this height and is only recomputed in onMeasure, so a new layout pass is
        // needed.
        requestLayout();
    }

    public int getMaxY() {
        return maxY;
    }

    public boolean isSticked() {
        return mCurY == maxY;
    }

    public boolean isHeadTop() {
        return mCurY == minY;
    }

    /** Pull-to-refresh may start only when the header is fully shown and the content is at its top. */
    public boolean canPtr() {
        return isHeadTop() && mHelper.isTop();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Recorded as well as passed on, because ACTION_MOVE reads it.
        mDisallowIntercept = disallowIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh, and a running fling is stopped so the finger takes
                // over.
                mDisallowIntercept = false;
                mIsHorizontalScrolling = false;
                mIsDragging = false;
                mDownX = currentX;
                mDownY = currentY;
                mLastY = currentY;
                mScroller.forceFinished(true);
                obtainVelocityTracker(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDisallowIntercept) {
                    break;
                }
                obtainVelocityTracker(ev);
                // deltaY is positive when the finger moves up, which increases the scroll offset
                // and hides the header.
                float deltaY = mLastY - currentY;
                float shiftX = Math.abs(currentX - mDownX);
                float shiftY = Math.abs(currentY - mDownY);
                mLastY = currentY;
                // The direction is chosen once per gesture, by the first axis to pass the touch
                // slop and dominate. For example, with a slop of 8, shiftX 3 and shiftY 12 make a
                // vertical drag.
                if (!mIsDragging && !mIsHorizontalScrolling) {
                    if (shiftX > mTouchSlop && shiftX > shiftY) {
                        mIsHorizontalScrolling = true;
                    } else if (shiftY > mTouchSlop && shiftY > shiftX) {
                        mIsDragging = true;
                    }
                }
                // The layout takes the move while the header is not fully hidden. It also takes
                // the move when the header is hidden but the child is at its top and the finger
                // moves down (deltaY < 0), which brings the header back.
                if (mIsDragging && (!isSticked() || (mHelper.isTop() && deltaY < 0))) {
                    // Stuck and at the head top can both hold only when maxY is 0; then there is
                    // nothing to scroll.
                    if (!isSticked() || !isHeadTop()) {
                        scrollBy(0, (int) (deltaY + 0.5f));
                        invalidate();
                    }
                    // The check runs after the scroll. An upward move that has just stuck the
                    // header falls through to the child, so the child keeps scrolling in the same
                    // gesture. Every other handled move cancels the child's stream.
                    if (!(isSticked() && deltaY > 0)) {
                        // The layout moved: the child must not scroll by the same distance.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // super.dispatchTouchEvent sends the cancel to the children without
                        // passing through this override's tracking; returning true consumes the
                        // original move.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging && mVelocityTracker != null && !mIsHorizontalScrolling) {
                    // Velocity is in pixels per second, capped at the system maximum. The sign is
                    // flipped so an upward finger gives a positive value, matching a growing
                    // scrollY.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float yVelocity = -mVelocityTracker.getYVelocity();
                    if (Math.abs(yVelocity) > mMinimumVelocity) {
                        // The fling bounds are open-ended. scrollTo clamps the offset, and
                        // computeScroll stops at maxY to hand the rest to the child.
                        mScroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        invalidate();
                    }
                }
                recycleVelocityTracker();
                mIsDragging = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int currY = mScroller.getCurrY();
            // A fling heading back toward the header while it is stuck and the child is scrolled
            // stops, so the header cannot reappear before the child reaches its top.
            if (currY < getScrollY() && isSticked() && !mHelper.isTop()) {
                mScroller.forceFinished(true);
                return;
            }
            // At maxY, the remaining fling distance and time go to the child. With finalY 900 and
            // currY 600, the child scrolls 300 over the time the fling had left.
            if (currY >= maxY && !mScroller.isFinished()) {
                scrollTo(0, maxY);
                int velocity = (int) mScroller.getCurrVelocity();
                mScroller.forceFinished(true);
                mHelper.smoothScrollBy(velocity, mScroller.getFinalY() - currY, Math.max(mScroller.getDuration() - mScroller.timePassed(), 0));
                return;
            }
            scrollTo(0, currY);
            invalidate();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        int scrollY = getScrollY();
        int toY = scrollY + y;
        // The target is clamped to minY..maxY and only the difference is scrolled. With scrollY
        // 100, y 80 and maxY 150, super.scrollBy gets 50.
        if (toY >= maxY) {
            toY = maxY;
        } else if (toY <= minY) {
            toY = minY;
        }
        y = toY - scrollY;
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y >= maxY) {
            y = maxY;
        } else if (y <= minY) {
            y = minY;
        }
        // Every scroll, including View.scrollBy, ends here, so mCurY and the listener always see
        // the clamped offset.
        mCurY = y;
        if (onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
        super.scrollTo(x, y);
    }

    /**
     * The tracker is created lazily on the first down or move and recycled at up or cancel.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is taken as the header; of the children that are ViewPagers, the last
        // one is kept.
        if (getChildCount() > 0) {
            mHeadView = getChildAt(0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                childViewPager = (ViewPager) getChildAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Covers layouts built in code, where onFinishInflate does not run.
        if (mHeadView == null && getChildCount() > 0) {
            mHeadView = getChildAt(0);
        }
        if (mHeadView != null) {
            // The header is measured with an unspecified height, so it gets its full natural
            // height whatever size the layout is given.
            measureChildWithMargins(mHeadView, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            mHeadHeight = mHeadView.getMeasuredHeight();
            maxY = Math.max(0, mHeadHeight - mAddHeaderHeight);
        }
        // The layout is made exactly maxY taller, so the content below the header fills the
        // visible height once the header has scrolled away. For example, height 1000, header 300
        // and add height 50 give maxY 250 and a measured height of 1250.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }
}
