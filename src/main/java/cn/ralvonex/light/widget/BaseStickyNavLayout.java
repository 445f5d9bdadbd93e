/*
 * Scrolls the whole layout by up to the top view's height before its content scrolls, like a
 * collapsing header. onMeasure stretches the last child so it fills the layout once the top view
 * is gone, and onLayout records the top view's height as the scroll limit. The touch methods
 * decide when to take a drag from the children: always while the top view is partly shown, and
 * when it is hidden only for a downward pull with the content at its top. Every scroll, dragged or
 * flung through computeScroll, goes through scrollTo, which clamps it and reports progress.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import cn.ralvonex.light.R;

/**
 * Vertical layout whose top view (id_top_view) scrolls away first; the content below it then fills
 * the screen and scrolls on its own. Pulling the content down from its top brings the top view back.
 * Subclasses react to the scroll in handleScrollPosition and to taps on the view given to
 * setGestureDetector in handleSingleTabConfiremed.
 */
public class BaseStickyNavLayout extends LinearLayout {

    /** Scroll progress: ratio from 0 (top view shown) to 1 (hidden) and the scroll offset in pixels. */
    public interface OnScrollListener {
        void onScroll(float ratio, int currentY);
    }

    public interface onSingleTapListener {
        boolean onSingleTap();
    }

    public interface OnDoubleTapListener {
        boolean onDoubleTap();
    }

    /**
     * Found in onFinishInflate, falling back to the first child when no view has id_top_view. It
     * stays null when the layout is built in code without inflation, and then onMeasure does no
     * extra work.
     */
    protected View mTop;
    /**
     * Scroll limit for scrollTo and fling, refreshed from the top view's measured height in
     * onSizeChanged and onLayout. It is 0 until the first layout, which pins the scroll at 0.
     */
    protected int mTopViewHeight;
    protected int screenWidth;
    protected Context mActiviy;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMaximumVelocity;
    private final int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Y of the last handled move; onTouchEvent scrolls by the difference to it, so each move
     * scrolls only its own step.
     */
    private float mLastY;
    /**
     * Where the gesture went down; intercepting compares against it, so a slow drag still passes
     * the slop in total.
     */
    private float mDownY;
    private boolean mDragging;
    /**
     * Added to the layout's height when the last child is sized in onMeasure;
     * setRecyclerViewContentHeight changes it and asks for a new layout.
     */
    private int mContentExtraHeight;

    private OnScrollListener mOnScrollListener;
    private onSingleTapListener mOnSingleTapListener;
    private OnDoubleTapListener mOnDoubleTapListener;

    public BaseStickyNavLayout(Context context) {
        this(context, null);
    }

    public BaseStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mActiviy = context;
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnSingleTapListener(onSingleTapListener listener) {
        mOnSingleTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    /** Extra height for the content below the top view, e.g. while a comment list changes size. */
    public void setRecyclerViewContentHeight(int height) {
        mContentExtraHeight = height;
        requestLayout();
    }

    /** Taps on view go to handleSingleTabConfiremed / onSingleTapListener, double taps to OnDoubleTapListener. */
    public void setGestureDetector(View view) {
        if (view == null) {
            return;
        }
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The subclass hook always runs first, and the listener still runs after it
                // because |= evaluates both sides; the tap counts as handled if either says so.
                boolean handled = handleSingleTabConfiremed();
                if (mOnSingleTapListener != null) {
                    handled |= mOnSingleTapListener.onSingleTap();
                }
                return handled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mOnDoubleTapListener != null && mOnDoubleTapListener.onDoubleTap();
            }
        });
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves the event to the view itself, so its own clicks and
                // scrolling keep working while the detector only watches.
                return false;
            }
        });
    }

    /** Called after every scroll of the layout. */
    protected void handleScrollPosition() {
    }

    /** Called on a confirmed single tap on the view given to setGestureDetector. */
    protected boolean handleSingleTabConfiremed() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTop = findViewById(R.id.id_top_view);
        if (mTop == null && getChildCount() > 0) {
            mTop = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTop == null) {
            return;
        }
        // The content below the top view gets the whole height, so it fills the screen once the top
        // view has scrolled away.
        int height = getMeasuredHeight() + mContentExtraHeight;
        // Sum of the other non-top children's heights; only the last child is remeasured, with the
        // rest of the height. Example: measured height 1000, no extra height and a 100 px tab bar
        // give the last child exactly 900. If the last child is gone or is the top view, no child
        // is remeasured.
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mTop || child.getVisibility() == GONE) {
                continue;
            }
            if (i == getChildCount() - 1) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height - used), MeasureSpec.EXACTLY));
            } else {
                used += child.getMeasuredHeight();
            }
        }
        // The layout's own height becomes the sum of all visible children, top view included, e.g.
        // 300 + 100 + 900 = 1300 in a 1000 px space. The children thus extend past the visible
        // area by the top view's height.
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                total += getChildAt(i).getMeasuredHeight();
            }
        }
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), total));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mTop != null) {
            mTopViewHeight = mTop.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mTop != null) {
            // Read again after each layout, so a top view that changed size moves the scroll limit
            // too.
            mTopViewHeight = mTop.getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both points are reset, and a running fling is stopped so the finger catches the
                // content where it is.
                mLastY = mDownY = ev.getY();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from the last move.
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    boolean topHidden = getScrollY() >= mTopViewHeight;
                    // Takes the drag while the top view is at least partly shown, in either
                    // direction. When the top view is hidden, it takes only a downward pull with
                    // the content at its own top; otherwise the children keep the events.
                    if (!topHidden || (dy > 0 && isContentTop())) {
                        mDragging = true;
                        // mLastY restarts here, so the first scroll step in onTouchEvent does not
                        // include the slop distance.
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily and recycled on up or cancel, so each gesture gets a fresh tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Returning true on down lets this layout receive the rest of the gesture when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger down (positive dy) lowers the scroll and brings the top
                    // view back; scrollTo clamps the result.
                    scrollBy(0, (int) -dy);
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system maximum. It is negated
                // for the fling because a downward finger speed means scrolling back toward 0. The
                // fling is bounded to 0..mTopViewHeight and runs through computeScroll.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                    invalidate();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        // A drag that passed the slop counts as handled even when the base class ignores the
        // event.
        return super.onTouchEvent(event) || mDragging;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including those from scrollBy and flings, is clamped to 0..mTopViewHeight
        // here.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // Reported on every call, even when the clamped value equals the current scroll. With a
        // 300 px top view, y = 150 gives ratio 0.5, and y = 400 is clamped to 300, giving ratio 1.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(mTopViewHeight == 0 ? 0 : y * 1.0f / mTopViewHeight, y);
        }
        handleScrollPosition();
    }

    @Override
    public void computeScroll() {
        // True while the fling is running; invalidating asks for another frame, which calls this
        // again until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Decides from the first visible non-top child that holds a scrolling view: that view is at
     * its top when it cannot scroll further up. With no such view the content counts as at its
     * top, so a downward pull always brings the top view back.
     */
    private boolean isContentTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mTop || child.getVisibility() != VISIBLE) {
                continue;
            }
            View scrollable = findScrollable(child);
            if (scrollable != null) {
                return !scrollable.canScrollVertically(-1);
            }
        }
        return true;
    }

    /**
     * Searches depth-first and returns the first list, RecyclerView, ScrollView or WebView found;
     * subtrees that are not visible are skipped entirely.
     */
    private static View findScrollable(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof RecyclerView || view instanceof ScrollView
                || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
