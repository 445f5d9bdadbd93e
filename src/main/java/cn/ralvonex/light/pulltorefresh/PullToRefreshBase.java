/*
 * Wraps one scrollable content view in a LinearLayout with a loading layout before it and one
 * after it, and turns drags at the content's edges into a damped scroll of the container and then
 * into refresh callbacks. Touch events go through onInterceptTouchEvent, which decides when a drag
 * at an edge begins, and then to onTouchEvent and pullEvent, which turn finger travel into a
 * clamped scroll through setHeaderScroll and move mState through setState. setState is the single
 * switch point: each state calls an on* hook that updates the header or footer text, and the
 * refreshing states also scroll to reveal a layout and fire the listener. Negative padding keeps
 * both loading layouts outside the visible area at scroll 0. mMode decides which layouts are
 * attached, and mCurrentMode records which edge the current pull or refresh belongs to. Subclasses
 * supply the content view, the scroll axis and the two edge-readiness checks.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 下拉刷新 / 上拉加载的基类：头部与尾部各有一个加载布局，中间是可刷新的视图（列表、RecyclerView、ViewPager ...）。
 * 拉动超过加载布局的高度后松手即进入刷新状态，并回调 OnRefreshListener / OnRefreshListener2。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Damping divisor. Finger travel is divided by it before it becomes scroll, and the view's
     * size divided by it caps the pull. For example, 300 px of finger travel scrolls 150 px.
     */
    static final float FRICTION = 2.0f;
    /**
     * Length of every animated reveal or return run by SmoothScrollRunnable.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;
    /** 拉过头部高度的这一倍数后松手，状态为 TO_OTHER（转到别的页面） */
    static final float TO_OTHER_RATIO = 2.5f;

    /**
     * The subclass picks the axis through getPullToRefreshScrollDirection. The axis sets the
     * LinearLayout orientation, which motion coordinate is read, and whether scrollX or scrollY
     * moves.
     */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * BOTH's value is the OR of the start and end values. MANUAL_REFRESH_ONLY blocks dragging but
     * still attaches the footer, so a refresh in that mode can only be started from code.
     */
    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

        /** @deprecated use PULL_FROM_START */
        public static Mode PULL_DOWN_TO_REFRESH = Mode.PULL_FROM_START;
        /** @deprecated use PULL_FROM_END */
        public static Mode PULL_UP_TO_REFRESH = Mode.PULL_FROM_END;

        private final int mIntValue;

        Mode(int modeInt) {
            mIntValue = modeInt;
        }

        static Mode getDefault() {
            return BOTH;
        }

        /**
         * For DISABLED and MANUAL_REFRESH_ONLY, both touch methods return false at once, so these
         * modes never react to touch.
         */
        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        /**
         * MANUAL_REFRESH_ONLY counts as showing the footer, so showFooterRefreshing and the
         * automatic next-page load still have a layout to show.
         */
        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Usual path: RESET, then PULL_TO_REFRESH while the pull is within the layout's content size,
     * then RELEASE_TO_REFRESH beyond it, then REFRESHING on release. MANUAL_REFRESHING is entered
     * only from code. TO_OTHER arises only with the curve view enabled and a header pull of
     * TO_OTHER_RATIO times its size. setState runs no hook for OVERSCROLLING.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING, TO_OTHER
    }

    /**
     * callRefreshListener never checks the direction for this listener, so it receives
     * onPullDownToRefresh for refreshes from either edge.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Direction-aware listener. Setting it clears any OnRefreshListener, and the reverse also
     * holds.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnNetworkErrorListener {
        void onNetworkError();
    }

    /**
     * setState reports every state here except TO_OTHER. TO_OTHER is reported once, on release,
     * from onTouchEvent.
     */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * Travel in pixels a move must exceed before it counts as a drag. init reads it from
     * ViewConfiguration.
     */
    private int mTouchSlop;
    /**
     * Position of the touch when it went down, then of the latest move after the drag starts. In
     * onInterceptTouchEvent the distance from it decides whether a drag begins.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * Where the touch went down. pullEvent measures the whole pull from here, so the travel used
     * up by the slop before the drag began is included in the scroll.
     */
    private float mInitialMotionX, mInitialMotionY;
    private boolean mIsBeingDragged = false;
    private State mState = State.RESET;
    private Mode mMode = Mode.getDefault();
    /**
     * Mode the caller asked for. stopLoadingFooterDynamical narrows mMode but keeps this value, so
     * resetOriginMode can restore it.
     */
    private Mode mOriginMode = mMode;
    /**
     * Edge of the current pull or refresh. When mMode is not BOTH, updateUIForMode sets it equal
     * to mMode, so it can also hold DISABLED or MANUAL_REFRESH_ONLY.
     */
    private Mode mCurrentMode;

    /**
     * Content view built by the subclass in createRefreshableView. It is package-visible so
     * classes in this package can reach it.
     */
    T mRefreshableView;
    /**
     * Sits between this layout and the content. refreshRefreshableViewSize sizes it to this view
     * along the axis, so the content fills the visible area while the loading layouts lie beyond
     * the padding.
     */
    private FrameLayout mRefreshableViewWrapper;

    /**
     * When false, entering a refresh scrolls back to 0 instead of revealing the loading layout.
     */
    private boolean mShowViewWhileRefreshing = true;
    /**
     * When false, which is the default, touches during a refresh are consumed and the content
     * cannot scroll.
     */
    private boolean mScrollingWhileRefreshingEnabled = false;
    /**
     * When true, a drag starts only if the motion along the pull axis is larger than the motion
     * across it.
     */
    private boolean mFilterTouchEvents = true;
    /**
     * Gates setHeaderScroll's visibility changes for the loading layouts. onReset sets it back to
     * true.
     */
    private boolean mLayoutVisibilityChangesEnabled = true;
    /**
     * Set once there is no further page. It blocks footer loading until setMode or resetOriginMode
     * clears it.
     */
    private boolean mFooterStopped = false;
    /**
     * Gate for the automatic next-page load in onLastItemVisible.
     */
    private boolean mCheckNetWorkNextPage = true;
    /**
     * Allows the TO_OTHER state in pullEvent for long pulls from the start edge.
     */
    private boolean mBeZierViewEnable = false;
    private boolean mIsNightMode = false;

    /**
     * smoothScrollTo creates it before the first animation, and every SmoothScrollRunnable uses
     * it.
     */
    private Interpolator mScrollAnimationInterpolator;

    /**
     * init always creates both layouts. updateUIForMode only attaches or detaches them, so the
     * fields are never null after construction.
     */
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;
    OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnNetworkErrorListener mOnNetworkErrorListener;

    /**
     * At most one animation runs, because smoothScrollTo stops this one before posting another.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    /**
     * init calls the abstract createRefreshableView and getPullToRefreshScrollDirection, which run
     * before the subclass's own fields are initialized.
     */
    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The mode is set before init, so the first updateUIForMode attaches the right layouts.
     */
    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        mOriginMode = mode;
        init(context, null);
    }

    // ---------------------------------------------------------------- public API

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Layouts are rebuilt only when the mode really changes. The origin mode and the footer flag
     * are always reset, so calling this even with the same mode undoes stopLoadingFooterDynamical.
     */
    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
        mOriginMode = mode;
        mFooterStopped = false;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    /**
     * Refreshes started by a pull and those started from code both count.
     */
    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is kept, so callRefreshListener sees at most one.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnNetworkErrorListener(OnNetworkErrorListener listener) {
        mOnNetworkErrorListener = listener;
    }

    /** false: 最后一项可见时不再自动加载下一页 */
    public void setCheckNetWorkNextPage(boolean check) {
        mCheckNetWorkNextPage = check;
    }

    public void setBeZierViewEnable(boolean enable) {
        mBeZierViewEnable = enable;
    }

    public final void setShowViewWhileRefreshing(boolean showView) {
        mShowViewWhileRefreshing = showView;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /**
     * Does nothing unless a refresh is running. RESET runs onReset, which restores both layouts
     * and animates back to 0.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** 刷新成功：记下更新时间并结束刷新 */
    public void OnRefreshSuccess() {
        // Puts the current time on both header and footer before ending the refresh, so the next
        // pull shows when the last refresh succeeded.
        getLoadingLayoutProxy().setLastUpdatedLabel(android.text.format.DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
        onRefreshComplete();
    }

    /** 刷新失败：结束刷新 */
    public void OnRefreshFail() {
        onRefreshComplete();
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            // Uses the header unless the mode shows only the footer. BOTH and PULL_FROM_START give
            // PULL_FROM_START, PULL_FROM_END and MANUAL_REFRESH_ONLY give PULL_FROM_END, and
            // DISABLED gives PULL_FROM_START because it shows neither.
            mCurrentMode = mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            // With doScroll false, the layouts still switch to refreshing and the listener still
            // fires, but no scroll happens.
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    /** 显示头部刷新并回调下拉刷新 */
    public void showHeaderRefreshing() {
        if (isRefreshing()) {
            return;
        }
        // Unlike setRefreshing, this does not check the mode before choosing the header edge.
        mCurrentMode = Mode.PULL_FROM_START;
        setState(State.MANUAL_REFRESHING, true);
    }

    /** 显示尾部加载并回调上拉（加载下一页） */
    public void showFooterRefreshing() {
        // Refused while any refresh runs, once the footer is stopped, or when the mode attaches no
        // footer.
        if (isRefreshing() || mFooterStopped || !mMode.showFooterLoadingLayout()) {
            return;
        }
        mCurrentMode = Mode.PULL_FROM_END;
        setState(State.MANUAL_REFRESHING, true);
    }

    /** 没有下一页了：停止尾部加载（只保留下拉刷新） */
    public void stopLoadingFooterDynamical() {
        // Repeated calls do nothing until setMode or resetOriginMode clears the flag.
        if (mFooterStopped) {
            return;
        }
        mFooterStopped = true;
        // mOriginMode is kept in a local and written back at the end, so resetOriginMode can still
        // restore the caller's mode.
        Mode origin = mOriginMode;
        // BOTH narrows to PULL_FROM_START and PULL_FROM_END narrows to DISABLED. Other modes stay
        // as they are, and for them only the flag blocks footer loading.
        if (mMode == Mode.BOTH) {
            mMode = Mode.PULL_FROM_START;
        } else if (mMode == Mode.PULL_FROM_END) {
            mMode = Mode.DISABLED;
        }
        // A running footer load is cancelled. A header refresh keeps running.
        if (isRefreshing() && mCurrentMode == Mode.PULL_FROM_END) {
            setState(State.RESET);
        }
        updateUIForMode();
        mOriginMode = origin;
    }

    /** 恢复 stopLoadingFooterDynamical 之前的模式 */
    public void resetOriginMode() {
        // The flag is cleared even when the mode already matches, so footer loading works again.
        mFooterStopped = false;
        if (mMode != mOriginMode) {
            mMode = mOriginMode;
            updateUIForMode();
        }
    }

    public boolean isFooterStopped() {
        return mFooterStopped;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /**
     * Builds a new proxy on every call. addLayout skips null layouts, and the set holds each
     * layout once.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    /** The header's and/or the footer's layout, as mode names them. */
    private ILoadingLayout getLoadingLayoutProxy(Mode mode) {
        // The footer is included only for PULL_FROM_END and BOTH, so MANUAL_REFRESH_ONLY and
        // DISABLED reach no footer through this lookup.
        return getLoadingLayoutProxy(mode.showHeaderLoadingLayout(), mode == Mode.PULL_FROM_END || mode == Mode.BOTH);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    public void setLoadingDrawable(Drawable drawable) {
        getLoadingLayoutProxy().setLoadingDrawable(drawable);
    }

    public void setPullLabel(CharSequence pullLabel) {
        getLoadingLayoutProxy().setPullLabel(pullLabel);
    }

    public void setPullLabel(CharSequence pullLabel, Mode mode) {
        getLoadingLayoutProxy(mode).setPullLabel(pullLabel);
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel);
    }

    public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
        getLoadingLayoutProxy(mode).setRefreshingLabel(refreshingLabel);
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        // The release label without a mode goes to the header only. The other setters without a
        // mode reach both layouts.
        getLoadingLayoutProxy(true, false).setReleaseLabel(releaseLabel);
    }

    public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
        getLoadingLayoutProxy(mode).setReleaseLabel(releaseLabel);
    }

    public void setNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
        getLoadingLayoutProxy().setNightMode(isNightMode);
    }

    /** 跟随全局的夜间模式设置刷新头尾的颜色 */
    public void setNightModeChanged() {
        // Uses the global setting from UserConfiguration.
        setNightModeChanged(isGlobalNightMode());
    }

    public void setNightModeChanged(boolean isNightMode) {
        setNightMode(isNightMode);
        // Colors are set first, then both layouts are asked to redraw.
        getLoadingLayoutProxy().setNightModeChanged();
    }

    public void setNightModeChanged(boolean isNightMode, int backgroundColor) {
        setNightModeChanged(isNightMode);
        getLoadingLayoutProxy().setBackgroudColor(backgroundColor);
    }

    private boolean isGlobalNightMode() {
        UserConfiguration config = UserConfigurationUtils.getConfig(getContext());
        // A missing configuration counts as day mode.
        return config != null && config.isNightMode();
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // Forwarded to the content view instead of this container, so long-clicks are set on the
        // content.
        getRefreshableView().setLongClickable(longClickable);
    }

    // ---------------------------------------------------------------- for sub-classes

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * init calls this during construction, so its result must not depend on subclass fields.
     */
    public abstract Orientation getPullToRefreshScrollDirection();

    /**
     * True when the content is scrolled fully to its start edge, so a pull from the start may
     * begin.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    protected final int getHeaderSize() {
        // Size of the header's inner content along the axis, not of the stretched layout.
        // pullEvent uses it as the line between PULL_TO_REFRESH and RELEASE_TO_REFRESH.
        return mHeaderLayout.getContentSize(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL);
    }

    protected final int getFooterSize() {
        return mFooterLayout.getContentSize(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL);
    }

    /** 最后一项可见（列表滑到底）：通知监听器，并在允许时自动加载下一页或报告网络错误 */
    protected void onLastItemVisible() {
        // The listener is told first and always, even when no load follows.
        if (mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        // No automatic load when it is switched off, while refreshing, after the footer is
        // stopped, or when no footer is attached.
        if (!mCheckNetWorkNextPage || isRefreshing() || mFooterStopped || !mMode.showFooterLoadingLayout()) {
            return;
        }
        // A footer load needs a listener that can handle it. Any OnRefreshListener2 qualifies, but
        // an OnRefreshListener only in PULL_FROM_END mode.
        if (mOnRefreshListener2 == null && !(mOnRefreshListener != null && mMode == Mode.PULL_FROM_END)) {
            return;
        }
        // When offline no load starts. The error listener is told if one is set, otherwise nothing
        // happens.
        if (isNetworkConnected()) {
            showFooterRefreshing();
        } else if (mOnNetworkErrorListener != null) {
            mOnNetworkErrorListener.onNetworkError();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also counts as offline.
        return info != null && info.isConnected();
    }

    protected void onPtrRestoreInstanceState(android.os.Bundle savedInstanceState) {
    }

    protected void onPtrSaveInstanceState(android.os.Bundle saveState) {
    }

    protected void onPullToRefresh() {
        // Only the layout of the current edge switches to its pull text. Any other mode changes
        // nothing.
        switch (mCurrentMode) {
            case PULL_FROM_END:
                mFooterLayout.pullToRefresh();
                break;
            case PULL_FROM_START:
                mHeaderLayout.pullToRefresh();
                break;
            default:
                break;
        }
    }

    protected void onReleaseToRefresh() {
        switch (mCurrentMode) {
            case PULL_FROM_END:
                mFooterLayout.releaseToRefresh();
                break;
            case PULL_FROM_START:
                mHeaderLayout.releaseToRefresh();
                break;
            default:
                break;
        }
    }

    protected void onRefreshing(final boolean doScroll) {
        // Every attached layout switches to the refreshing look, whichever edge is refreshing.
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll && mShowViewWhileRefreshing) {
            // A negative scroll reveals the header and a positive one the footer.
            // MANUAL_REFRESH_ONLY goes with the footer, since that is the only layout it attaches.
            switch (mCurrentMode) {
                case MANUAL_REFRESH_ONLY:
                case PULL_FROM_END:
                    smoothScrollTo(getFooterSize());
                    break;
                default:
                    smoothScrollTo(-getHeaderSize());
                    break;
            }
        } else if (doScroll) {
            smoothScrollTo(0);
        }
        // The listener fires once the scroll is posted, before the animation finishes.
        callRefreshListener();
    }

    protected void onReset() {
        // Clearing the drag means the next gesture must pass the slop again. Visibility changes
        // are also switched back on.
        mIsBeingDragged = false;
        mLayoutVisibilityChangesEnabled = true;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
    }

    protected void updateUIForMode() {
        // Each layout is removed and added again, so the header is always child 0 and the footer
        // always last, around the wrapper. Sizes and padding are then recomputed for the new mode.
        final LinearLayout.LayoutParams lp = getLoadingLayoutLayoutParams();
        if (this == mHeaderLayout.getParent()) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            addViewInternal(mHeaderLayout, 0, lp);
        }
        if (this == mFooterLayout.getParent()) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            addViewInternal(mFooterLayout, lp);
        }
        refreshLoadingViewsSize();
        // BOTH starts out assuming the header. startDrag sets the real edge when a drag begins.
        mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
    }

    protected final void refreshLoadingViewsSize() {
        // Each attached layout is made 1.2 times the maximum pull long, and the padding on its
        // side is set to minus that length, so it lies outside the visible area at scroll 0. For
        // example, a height of 1000 gives a maximum pull of 500, so the layouts are 600 px and the
        // top padding is -600.
        final int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            if (mMode.showHeaderLoadingLayout()) {
                mHeaderLayout.setWidth(maximumPullScroll);
                pLeft = -maximumPullScroll;
            } else {
                // A side without a layout gets zero padding, replacing any padding the caller set
                // there.
                pLeft = 0;
            }
            if (mMode.showFooterLoadingLayout()) {
                mFooterLayout.setWidth(maximumPullScroll);
                pRight = -maximumPullScroll;
            } else {
                pRight = 0;
            }
        } else {
            if (mMode.showHeaderLoadingLayout()) {
                mHeaderLayout.setHeight(maximumPullScroll);
                pTop = -maximumPullScroll;
            } else {
                pTop = 0;
            }
            if (mMode.showFooterLoadingLayout()) {
                mFooterLayout.setHeight(maximumPullScroll);
                pBottom = -maximumPullScroll;
            } else {
                pBottom = 0;
            }
        }
        setPadding(pLeft, pTop, pRight, pBottom);
    }

    protected final void refreshRefreshableViewSize(int width, int height) {
        // The wrapper takes this view's full size along the axis, so the content fills the
        // viewport. The layout params are changed and a new layout is requested only when the size
        // differs.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            if (lp.width != width) {
                lp.width = width;
                mRefreshableViewWrapper.requestLayout();
            }
        } else if (lp.height != height) {
            lp.height = height;
            mRefreshableViewWrapper.requestLayout();
        }
    }

    protected final void setHeaderScroll(int value) {
        final int maximumPullScroll = getMaximumPullScroll();
        // Clamped to plus or minus the maximum pull. For example, a height of 800 gives a limit of
        // 400, so -550 becomes -400. A negative value shows the header, a positive one the footer,
        // and 0 hides both.
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
        if (mLayoutVisibilityChangesEnabled) {
            if (value < 0) {
                mHeaderLayout.setVisibility(View.VISIBLE);
            } else if (value > 0) {
                mFooterLayout.setVisibility(View.VISIBLE);
            } else {
                mHeaderLayout.setVisibility(View.INVISIBLE);
                mFooterLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    /**
     * Calls LinearLayout's addView directly, skipping this class's override that sends children to
     * the content view.
     */
    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        final T refreshableView = getRefreshableView();
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true only once a drag has started, so the content keeps receiving touches until
        // then.
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction();
        // An ended gesture clears the drag and is never stolen here.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // A drag has started, so every later event is stolen.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // During a refresh with scrolling disabled, every move is stolen, so the content
                // cannot scroll.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    // Before a drag starts, mLastMotion still holds the down position, so diff is
                    // the total travel along the axis since the touch began.
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff, absDiff;
                    if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
                        diff = x - mLastMotionX;
                        oppositeDiff = y - mLastMotionY;
                    } else {
                        diff = y - mLastMotionY;
                        oppositeDiff = x - mLastMotionX;
                    }
                    absDiff = Math.abs(diff);
                    // For example, with a slop of 16, filtering on, a vertical travel of 20 and a
                    // horizontal travel of 25, no drag starts.
                    if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
                        // A positive diff, meaning the finger moved down or right, pulls from the
                        // start edge. A negative diff pulls from the end edge, and each edge also
                        // needs its layout and its readiness check.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            startDrag(x, y, Mode.PULL_FROM_START);
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            startDrag(x, y, Mode.PULL_FROM_END);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The down is recorded but not claimed, so the content still receives it.
                if (isReadyForPull()) {
                    startMotion(event);
                    mIsBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        // During a refresh with scrolling disabled, touches are consumed and ignored.
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        // A down that begins on a screen edge, shown by non-zero edge flags, is refused.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // A down reaches this point when no child consumed it. Claiming it here lets the
                // later moves arrive and start a drag.
                if (isReadyForPull()) {
                    startMotion(event);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // With a long enough pull, the pull-event listener is told to move on, and the
                    // view is then reset instead of refreshing.
                    if (mState == State.TO_OTHER) {
                        // 拉得足够远：交给 OnPullEventListener 转到别的页面，然后复位
                        if (mOnPullEventListener != null) {
                            mOnPullEventListener.onPullEvent(this, State.TO_OTHER, mCurrentMode);
                        }
                        setState(State.RESET);
                        return true;
                    }
                    // A release past the threshold refreshes only if some refresh listener is set.
                    // Without one, the view falls through to RESET.
                    if (mState == State.RELEASE_TO_REFRESH && (null != mOnRefreshListener || null != mOnRefreshListener2)) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    // A drag made during a refresh, when allowed, snaps back to 0 instead of
                    // starting another refresh.
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /** The pull begins at (x, y), in direction (the current mode when the mode allows both). */
    private void startDrag(float x, float y, Mode direction) {
        // mInitialMotion is left unchanged, so the pull is still measured from where the touch
        // went down.
        mLastMotionY = y;
        mLastMotionX = x;
        mIsBeingDragged = true;
        // In the other modes, updateUIForMode already fixed mCurrentMode.
        if (mMode == Mode.BOTH) {
            mCurrentMode = direction;
        }
    }

    /** A touch starts: the pull is measured from here. */
    private void startMotion(MotionEvent event) {
        mLastMotionY = mInitialMotionY = event.getY();
        mLastMotionX = mInitialMotionX = event.getX();
    }

    private boolean isReadyForPull() {
        // DISABLED and MANUAL_REFRESH_ONLY are never ready, so neither touch method starts a drag
        // in those modes.
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    /**
     * For example, a vertical pull from the start with a down at y 100 and the finger now at y 400
     * gives min(-300, 0) / 2 = -150. With a header of 100 the distance 150 is beyond it, so the
     * state becomes RELEASE_TO_REFRESH. With the curve view on, TO_OTHER needs 250, which is 500
     * px of finger travel.
     */
    private void pullEvent() {
        final int newScrollValue;
        final int itemDimension;
        final float initialMotionValue, lastMotionValue;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            initialMotionValue = mInitialMotionX;
            lastMotionValue = mLastMotionX;
        } else {
            initialMotionValue = mInitialMotionY;
            lastMotionValue = mLastMotionY;
        }
        switch (mCurrentMode) {
            case PULL_FROM_END:
                // The min and max clamp the pull to its own edge, so moving back past the down
                // point gives 0 instead of pulling the other layout.
                newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
                itemDimension = getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
                itemDimension = getHeaderSize();
                break;
        }
        setHeaderScroll(newScrollValue);
        // While refreshing, the scroll still follows the finger but the state stays the same.
        if (newScrollValue != 0 && !isRefreshing()) {
            final int distance = Math.abs(newScrollValue);
            if (mBeZierViewEnable && mCurrentMode == Mode.PULL_FROM_START && itemDimension > 0
                    && distance >= itemDimension * TO_OTHER_RATIO) {
                // TO_OTHER is set directly, bypassing setState, so no pull event is sent and only
                // the header's text changes to its release label.
                if (mState != State.TO_OTHER) {
                    mState = State.TO_OTHER;
                    mHeaderLayout.releaseToRefresh();
                }
            } else if (mState != State.PULL_TO_REFRESH && itemDimension >= distance) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState != State.RELEASE_TO_REFRESH && itemDimension < distance
                    && !(mBeZierViewEnable && mState == State.TO_OTHER && distance >= itemDimension * TO_OTHER_RATIO)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    // ---------------------------------------------------------------- state

    final void setState(State state, final boolean... params) {
        // The optional flag is doScroll for the refreshing states. It defaults to true when no
        // flag is passed.
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length == 0 || params[0]);
                break;
            default:
                break;
        }
        // TO_OTHER is left out here because the release handler reports it once itself.
        if (null != mOnPullEventListener && mState != State.TO_OTHER) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void callRefreshListener() {
        // An OnRefreshListener always gets the pull-down callback. An OnRefreshListener2 gets the
        // callback matching mCurrentMode, where anything but PULL_FROM_END counts as a pull down.
        if (null != mOnRefreshListener) {
            mOnRefreshListener.onPullDownToRefresh(this);
        } else if (null != mOnRefreshListener2) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Half of the view's size along the axis. For example, a view 800 high allows a pull of 400.
     */
    private int getMaximumPullScroll() {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            return Math.round(getWidth() / FRICTION);
        }
        return Math.round(getHeight() / FRICTION);
    }

    /**
     * Sizes and padding depend on this view's size, so they are recomputed on every change. The
     * layout request is posted so the new params are applied in a later pass, not during the
     * current one.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        refreshRefreshableViewSize(w, h);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    protected final void smoothScrollTo(int scrollValue) {
        // The running animation is always stopped, even when no new one follows.
        if (null != mCurrentSmoothScrollRunnable) {
            mCurrentSmoothScrollRunnable.stop();
        }
        final int oldScrollValue = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
        // When the scroll is already at the target, nothing is posted.
        if (oldScrollValue != scrollValue) {
            if (null == mScrollAnimationInterpolator) {
                mScrollAnimationInterpolator = new DecelerateInterpolator();
            }
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, scrollValue, SMOOTH_SCROLL_DURATION_MS);
            post(mCurrentSmoothScrollRunnable);
        }
    }

    /**
     * Loading layouts wrap their content along the axis and fill across it.
     * refreshLoadingViewsSize later overwrites their length along the axis.
     */
    private LinearLayout.LayoutParams getLoadingLayoutLayoutParams() {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void init(Context context, AttributeSet attrs) {
        // The orientation is read from the subclass before anything is added, so children are laid
        // out along the pull axis.
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            setOrientation(LinearLayout.VERTICAL);
        }
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The wrapper is added first, then the layouts are created, then updateUIForMode places
        // the header before the wrapper and the footer after it.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addViewInternal(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        boolean horizontal = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
        mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, horizontal);
        mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, horizontal);
        updateUIForMode();
    }

    // ---------------------------------------------------------------- inner classes

    final class SmoothScrollRunnable implements Runnable {
        /**
         * Despite the Y in the names, these values are used on whichever axis setHeaderScroll
         * scrolls.
         */
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private boolean mContinueRunning = true;
        /**
         * -1 means the first run has not happened yet. The first run only records the start time
         * and moves nothing.
         */
        private long mStartTime = -1;
        private int mCurrentY = -1;

        SmoothScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
        }

        @Override
        public void run() {
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Multiplying by 1000 before dividing keeps integer precision. The result is
                // clamped to 0..1000, so the last frame lands exactly on the target.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                // For example, going from -150 to 0 at 100 of 200 ms gives 500, and the decelerate
                // curve at 0.5 gives 0.75. Then delta = round(-112.5) = -112 and the new scroll is
                // -150 + 112 = -38.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mScrollAnimationInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                setHeaderScroll(mCurrentY);
            }
            // Reposts itself about every 16 ms until the target is reached or stop is called.
            if (mContinueRunning && mScrollToY != mCurrentY) {
                postDelayed(this, 16);
            }
        }

        void stop() {
            // The flag stops a run that is executing now, and removeCallbacks drops one that is
            // already queued.
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }

    /** 头部 / 尾部的加载布局：一个转圈和一行文字 */
    protected static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        /**
         * Measured container of icon, spinner and text. Its size along the axis is the pull
         * threshold given by getContentSize.
         */
        private final LinearLayout mInnerLayout;
        private final ProgressBar mProgress;
        private final ILoadingRefreshingView mImage;
        private final TextView mText;
        private final TextView mSubText;
        private CharSequence mPullLabel;
        private CharSequence mRefreshingLabel;
        private CharSequence mReleaseLabel;

        LoadingLayout(Context context, Mode mode, boolean horizontal) {
            super(context);
            mInnerLayout = new LinearLayout(context);
            mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
            mInnerLayout.setGravity(Gravity.CENTER);
            // 12 dp of padding, turned into pixels with the display density.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            mInnerLayout.setPadding(pad, pad, pad, pad);
            mImage = new ILoadingRefreshingView(context, null);
            mInnerLayout.addView(mImage);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(View.GONE);
            mInnerLayout.addView(mProgress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            mText = new TextView(context);
            mSubText = new TextView(context);
            mSubText.setVisibility(View.GONE);
            texts.addView(mText);
            texts.addView(mSubText);
            mInnerLayout.addView(texts);
            // The header's content sits at its end next to the list, the footer's at its start.
            int gravity;
            if (horizontal) {
                // For example, a vertical header places its content at the bottom, next to the
                // list.
                gravity = (mode == Mode.PULL_FROM_END ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
            } else {
                gravity = (mode == Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
            }
            addView(mInnerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            // Default texts depend on the edge. The footer gets load-more texts and the header
            // gets refresh texts.
            if (mode == Mode.PULL_FROM_END) {
                mPullLabel = "上拉加载更多";
                mRefreshingLabel = "正在加载...";
                mReleaseLabel = "松开加载更多";
            } else {
                mPullLabel = "下拉刷新";
                mRefreshingLabel = "正在刷新...";
                mReleaseLabel = "松开刷新";
            }
            // Starts in the reset look: image shown, spinner hidden, pull text.
            reset();
        }

        final void setHeight(int height) {
            // Does nothing until the layout has params, meaning it has been added to a parent.
            // updateUIForMode adds the layouts before resizing them.
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = height;
                requestLayout();
            }
        }

        final void setWidth(int width) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = width;
                requestLayout();
            }
        }

        final int getContentSize(boolean horizontal) {
            // Before measurement the size is 0, so 48 dp is used instead. For example, at density
            // 2 that is 96 px.
            int size = horizontal ? mInnerLayout.getWidth() : mInnerLayout.getHeight();
            return size > 0 ? size : (int) (48 * getResources().getDisplayMetrics().density);
        }

        final void pullToRefresh() {
            mText.setText(mPullLabel);
        }

        final void releaseToRefresh() {
            mText.setText(mReleaseLabel);
        }

        final void refreshing() {
            // The spinner replaces the image until reset swaps them back.
            mText.setText(mRefreshingLabel);
            mImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }

        final void reset() {
            mText.setText(mPullLabel);
            mImage.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        }

        CharSequence getText() {
            return mText.getText();
        }

        @Override
        public void setNightMode(boolean isNightMode) {
            mText.setTextColor(isNightMode ? Color.parseColor("#CCCCCC") : Color.parseColor("#666666"));
            mSubText.setTextColor(isNightMode ? Color.parseColor("#999999") : Color.parseColor("#999999"));
        }

        @Override
        public void setBackgroudColor(int color) {
            setBackgroundColor(color);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mText.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mImage.setImageDrawable(imageDrawable);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubText.setText(label);
            // A null or empty label hides the second line.
            mSubText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            // While the spinner shows, the refreshing text stays. The new pull text is stored and
            // appears on the next reset or pull.
            if (mProgress.getVisibility() != View.VISIBLE) {
                mText.setText(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            // Stored only. It shows the next time refreshing runs.
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setNightModeChanged() {
            // Only asks for a redraw. The colors themselves come from setNightMode.
            invalidate();
        }
    }

    /** 把设置同时转给头部和尾部 */
    static class LoadingLayoutProxy implements ILoadingLayout {
        /**
         * Filled by getLoadingLayoutProxy with the header, the footer or both, and each setter
         * below is applied to every layout in it.
         */
        private final Set<LoadingLayout> mLoadingLayouts = new HashSet<LoadingLayout>();

        void addLayout(LoadingLayout layout) {
            if (null != layout) {
                mLoadingLayouts.add(layout);
            }
        }

        @Override
        public void setNightMode(boolean isNightMode) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setNightMode(isNightMode);
            }
        }

        @Override
        public void setBackgroudColor(int color) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setBackgroudColor(color);
            }
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setTextTypeface(tf);
            }
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setLoadingDrawable(imageDrawable);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setLastUpdatedLabel(label);
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }

        @Override
        public void setNightModeChanged() {
            for (LoadingLayout layout : mLoadingLayouts) {
                layout.setNightModeChanged();
            }
        }
    }
}
