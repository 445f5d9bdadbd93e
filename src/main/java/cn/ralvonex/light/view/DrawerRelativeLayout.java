/*
 * A RelativeLayout whose last child is a bottom drawer that ViewDragHelper slides vertically. It
 * moves between closed, with only the drawer's first child (its handle) visible, and open, with
 * its full height visible. Each layout pass finds the drawer and the first child again, then
 * places the drawer from the stored visible height so drags and animations survive re-layout. The
 * first layout animates it open. Measure and size changes watch the window's visible bottom to
 * detect a soft keyboard and hide the drawer and a top container while it is up.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ralvonex.light.R;

public class DrawerRelativeLayout extends RelativeLayout {

    private ViewDragHelper mViewDragHelper;
    private View mDrawerView;
    private View mTopContainerView;
    private float mBottomDrawerOnScreen;
    private DrawerListener mListener;

    /**
     * Pixels of the drawer currently visible from the bottom. toggle and the idle callbacks
     * compare it exactly against the closed and open heights.
     */
    private int onScreenHeight;
    /**
     * Height of the drawer's first child, which stays visible when the drawer is closed.
     */
    private int mDrawerAlwaysOnScreenHeight;

    private View mContentView;
    private InputMethodListener mInputListener;
    /**
     * Smallest bottom change treated as a keyboard. It is computed lazily as a quarter of the root
     * view height.
     */
    private int mInputMethodHeight;

    // the minimum velocity for a fling gesture
    private static final int MIN_FLING_VELOCITY = 400; // dips per second
    private boolean isFirstLayout = true;

    private int oldBottom;
    private Rect visibleRect = new Rect();
    private int mTopContainerHeight;

    public DrawerRelativeLayout(Context context) {
        this(context, null);
    }

    public DrawerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final float scale = getResources().getDisplayMetrics().density;
        // the fling velocity, in pixels per second (per velocity unit)
        float pixelsPerSecond = MIN_FLING_VELOCITY * scale;

        mViewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the drawer can be grabbed, so drags on the content never move.
                return (mDrawerView == child);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // 平滑滚动的范围，由最小的（drawerView 还是所有内容在屏幕上）-》最大（drawerView不在屏幕上）
                // Keeps top between fully open and closed. With height 1000, drawer 600 and handle
                // 100, top stays in [400, 900].
                return Math.min(Math.max(getHeight() - child.getHeight(), top), getHeight()
                        - mDrawerAlwaysOnScreenHeight);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // The drawer's range is the space above it when fully open. A zero range for other
                // children keeps the helper from dragging them.
                return child == mDrawerView ? (getHeight() - child.getHeight()) : 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {

                int childHeight = releasedChild.getHeight();
                int offset;
                // 抽屉露出屏幕的高度
                float offscreenPixel = getHeight() - releasedChild.getTop();

                // Y grows downward, so minOffset is the closed top and maxOffset the smaller, open
                // top.
                int minOffset = getHeight() - mDrawerAlwaysOnScreenHeight;
                int maxOffset = getHeight() - releasedChild.getHeight();

                // With a child height of 600 and a handle of 100, this is 1 - 500/2/600 ≈ 0.583. A
                // release at rest therefore opens once more than 350 px show, the midpoint between
                // closed and open.
                float offscreenPercentage = 1 - (childHeight - mDrawerAlwaysOnScreenHeight) / 2.0f
                        / childHeight;

                // 向上滑动，或者静止且露出部分超过阈值时，打开抽屉
                if (yvel < 0 || (yvel == 0 && offscreenPixel / childHeight > offscreenPercentage)) {
                    offset = maxOffset;
                } else {
                    offset = minOffset;
                }

                // settleCapturedViewAt only starts the animation, and invalidate triggers
                // computeScroll, which drives it.
                mViewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), offset);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // The listener fires only when dragging stops exactly at the closed or open
                // height, never for positions in between.
                if (mListener != null) {
                    if (state == ViewDragHelper.STATE_IDLE) {
                        if (onScreenHeight == mDrawerAlwaysOnScreenHeight) {
                            mListener.onDrawerClose();
                        } else if (onScreenHeight == mDrawerView.getHeight()) {
                            mListener.onDrawerOpen();
                        }
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // 滑动范围
                int range = changedView.getHeight();

                // This stored height is what onLayout uses to keep the drawer where the drag left
                // it.
                onScreenHeight = getHeight() - top;

                mBottomDrawerOnScreen = 1.0f * onScreenHeight / range;

            }
        });
        mViewDragHelper.setMinVelocity(pixelsPerSecond);
    }

    /**
     * Called with visible-frame bottoms from onMeasure and with heights from onSizeChanged. A
     * shrinking value means the keyboard opened. Changes smaller than a quarter of the root height
     * are ignored: with a 1920 px root, anything under 480 px is skipped.
     */
    private void onInputMethodStateChange(int bottom, int oldBottom) {
        if (mContentView == null) {
            return;
        }
        if (bottom > 0 && oldBottom > 0 && bottom != oldBottom) {
            boolean open = bottom < oldBottom;

            if (mInputMethodHeight <= 0) {
                mInputMethodHeight = getRootView().getHeight() / 4;
            }

            if (Math.abs(bottom - oldBottom) < mInputMethodHeight) {
                return;
            }

            if (mInputListener != null) {
                mInputListener.change(open);
            }

            // When disabled, the listener is still told about the change, but nothing is hidden.
            if (isEnabled()) {
                // Posting defers the visibility change until after the current measure or layout
                // pass that detected it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (open) {
                            mDrawerView.setVisibility(View.GONE);
                            if (mTopContainerView != null) {
                                mTopContainerView.setVisibility(View.GONE);
                            }
                        } else {
                            mDrawerView.setVisibility(View.VISIBLE);
                            if (mTopContainerView != null) {
                                mTopContainerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * State is set before the animation, so toggle and onLayout already see the closed target
     * while the drawer slides.
     */
    public void closeDrawer() {
        onScreenHeight = mDrawerAlwaysOnScreenHeight;
        mBottomDrawerOnScreen = 1.0f * onScreenHeight / mDrawerView.getHeight();

        final int offset = getHeight() - onScreenHeight;

        mViewDragHelper.smoothSlideViewTo(mDrawerView, mDrawerView.getLeft(), offset);
        invalidate();
    }

    /**
     * Like closeDrawer, this records the open target first and then animates the drawer's top to
     * height minus its own height.
     */
    public void openDrawer() {
        mBottomDrawerOnScreen = 1.0f;
        onScreenHeight = mDrawerView.getHeight();

        final int offset = getHeight() - mDrawerView.getHeight();

        mViewDragHelper.smoothSlideViewTo(mDrawerView, mDrawerView.getLeft(), offset);
        invalidate();

    }

    public void computeScroll() {
        super.computeScroll();
        // Keeps redrawing each frame until the settle animation finishes.
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides interception, and onTouchEvent consumes every event that reaches this
        // layout, so drags are fed to it.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The drawer is always the last child and the content the first, looked up again on each
        // pass. The top container is searched for by id inside the content.
        mDrawerView = getChildAt(getChildCount() - 1);
        mContentView = getChildAt(0);

        if (mContentView instanceof ViewGroup) {
            mTopContainerView = ((ViewGroup) mContentView).findViewById(R.id.id_login_ex_top_container);
            if (mTopContainerView != null) {
                mTopContainerHeight = mTopContainerView.getHeight();
            }
        }

        // A drawer hidden for the keyboard is neither measured for its handle nor repositioned.
        if (mDrawerView.getVisibility() == GONE) {
            return;
        }

        if (mDrawerView instanceof ViewGroup) {
            ViewGroup contianer = (ViewGroup) mDrawerView;
            View top = contianer.getChildAt(0);
            if (top != null) {
                // The handle height comes from the drawer's first child as measured in this pass.
                mDrawerAlwaysOnScreenHeight = top.getMeasuredHeight();
            }
        }
        // Zero means the drawer has never been placed, so it starts closed at the handle height.
        if (onScreenHeight == 0) {
            onScreenHeight = mDrawerAlwaysOnScreenHeight;
            mBottomDrawerOnScreen = 1.0f * onScreenHeight / mDrawerView.getHeight();
        }
        int top = getHeight() - onScreenHeight;

        // This overrides RelativeLayout's own placement, putting the drawer's top at the container
        // height minus its visible height.
        mDrawerView.layout(mDrawerView.getLeft(), top, mDrawerView.getRight(), top
                + mDrawerView.getMeasuredHeight());

        // The very first layout is placed closed, then animated open once.
        if (isFirstLayout) {
            openDrawer();
            isFirstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bottom of the window's visible frame is compared with the value from the previous
        // measure to spot a keyboard.
        getWindowVisibleDisplayFrame(visibleRect);
        int bottom = visibleRect.bottom;

        onInputMethodStateChange(bottom, oldBottom);
        oldBottom = bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height changes go through the same threshold check as visible-frame changes.
        onInputMethodStateChange(h, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        return true;
    }

    public void setOnDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public interface DrawerListener {
        public void onDrawerOpen();

        public void onDrawerClose();
    }

    public interface InputMethodListener {
        public void change(boolean open);
    }

    public void setInputMethodChangeListener(InputMethodListener listener) {
        mInputListener = listener;
    }

    /**
     * Does nothing while the visible height matches neither end, for example mid-drag.
     */
    public void toggle() {
        if (onScreenHeight == mDrawerAlwaysOnScreenHeight) {
            openDrawer();
        } else if (onScreenHeight == mDrawerView.getHeight()) {
            closeDrawer();
        }
    }
}
