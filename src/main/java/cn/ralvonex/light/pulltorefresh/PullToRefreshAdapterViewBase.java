/*
 * Adapts an AbsListView to the pull-to-refresh base. It tells the base whether the list is at its
 * top or bottom, calls onLastItemVisible when scrolling stops near the end, and manages an empty
 * view inside the refreshable view's wrapper. It installs itself as the list's scroll listener and
 * forwards every scroll event to one outside listener. mLastItemVisible carries state from
 * onScroll to the next onScrollStateChanged.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 可刷新的 AbsListView（ListView、GridView ...）：滑到最后一项时回调 OnLastItemVisibleListener，
 * 并管理空视图。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements
        OnScrollListener {

    private boolean mLastItemVisible;
    private OnScrollListener mOnScrollListener;
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        // AbsListView keeps a single scroll listener, so this class takes that slot, and outside
        // code uses setOnScrollListener here instead.
        mRefreshableView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView.setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
        mRefreshableView.setOnScrollListener(this);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                               final int totalItemCount) {
        // True from one item before the end: with 20 items, first 15 and 4 visible, 15 + 4 = 19 >=
        // 19 even though item 19 is not yet shown. An empty list is always false.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int state) {
        // Fires once each time scrolling comes to rest with the flag set, not on every scroll
        // frame; the outside listener is told afterwards.
        if (state == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            onLastItemVisible();
        }
        if (null != mOnScrollListener) {
            mOnScrollListener.onScrollStateChanged(view, state);
        }
    }

    /**
     * The unchecked cast lets one method serve ListView, GridView and other AdapterViews of
     * ListAdapter.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) mRefreshableView).setAdapter(adapter);
    }

    /** 可刷新视图是 ExpandableListView 时，设置分组的适配器 */
    public void setAdapter(ExpandableListAdapter adapter) {
        // On any other list type, this and the following expandable setters do nothing.
        if (mRefreshableView instanceof ExpandableListView) {
            ((ExpandableListView) mRefreshableView).setAdapter(adapter);
        }
    }

    public void setGroupIndicator(Drawable groupIndicator) {
        if (mRefreshableView instanceof ExpandableListView) {
            ((ExpandableListView) mRefreshableView).setGroupIndicator(groupIndicator);
        }
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        if (mRefreshableView instanceof ExpandableListView) {
            ((ExpandableListView) mRefreshableView).setOnGroupClickListener(listener);
        }
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        if (mRefreshableView instanceof ExpandableListView) {
            ((ExpandableListView) mRefreshableView).setOnChildClickListener(listener);
        }
    }

    public final void setEmptyView(View newEmptyView) {
        FrameLayout refreshableViewWrapper = getRefreshableViewWrapper();
        if (null != newEmptyView) {
            // Clickable, so touches on the empty view are consumed by it instead of reaching what
            // lies below.
            newEmptyView.setClickable(true);
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            // A view can have only one parent, so it is detached before being added to the
            // wrapper.
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }
            // Null layout params mean addView uses the wrapper's defaults.
            FrameLayout.LayoutParams lp = convertEmptyViewLayoutParams(newEmptyView.getLayoutParams());
            if (null != lp) {
                refreshableViewWrapper.addView(newEmptyView, lp);
            } else {
                refreshableViewWrapper.addView(newEmptyView);
            }
        }
        // A list implementing EmptyViewMethodAccessor receives the view through
        // setEmptyViewInternal. Others use AdapterView.setEmptyView, which shows it and hides the
        // list while the adapter is empty. A null argument adds nothing and unlinks the empty
        // view.
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            mRefreshableView.setEmptyView(newEmptyView);
        }
        mEmptyView = newEmptyView;
    }

    /** 去掉 setEmptyView 设置的空视图 */
    public void removeEmptyView() {
        if (null != mEmptyView) {
            getRefreshableViewWrapper().removeView(mEmptyView);
            mEmptyView = null;
        }
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(null);
        } else {
            mRefreshableView.setEmptyView(null);
        }
        // Shows the list again even if it was hidden while the empty view was up.
        mRefreshableView.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mRefreshableView.setOnItemLongClickListener(listener);
    }

    public final void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * Copies width and height into FrameLayout params. Gravity comes from LinearLayout params when
     * given; otherwise the empty view is centred. Null in gives null out.
     */
    private static FrameLayout.LayoutParams convertEmptyViewLayoutParams(ViewGroup.LayoutParams lp) {
        FrameLayout.LayoutParams newLp = null;
        if (null != lp) {
            newLp = new FrameLayout.LayoutParams(lp);
            if (lp instanceof android.widget.LinearLayout.LayoutParams) {
                newLp.gravity = ((android.widget.LinearLayout.LayoutParams) lp).gravity;
            } else {
                newLp.gravity = Gravity.CENTER;
            }
        }
        return newLp;
    }

    private boolean isFirstItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();
        // No adapter or no items counts as being both at the top and at the bottom.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        // Position 0 or 1 qualifies, so a single row such as a header above the first item still
        // counts; the first child must then start at or below the list's top.
        if (mRefreshableView.getFirstVisiblePosition() <= 1) {
            final View firstVisibleChild = mRefreshableView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= mRefreshableView.getTop();
            }
        }
        return false;
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = mRefreshableView.getCount() - 1;
        final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
        // Also passes when the second-to-last item is the last visible one. getChildAt counts only
        // on-screen children, hence the offset: with firstVisible 12 and lastVisible 18 of 20,
        // child 6 must end within the list's bottom.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
            final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
            }
        }
        return false;
    }
}
