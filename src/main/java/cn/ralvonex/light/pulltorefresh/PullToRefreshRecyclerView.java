/*
 * A pull-to-refresh container around a RecyclerView that works out from the layout manager and
 * child bounds whether the list is at its top or bottom end. isReadyForPullStart and
 * isReadyForPullEnd answer the base class with these tests. An internal scroll listener calls
 * onLastItemVisible each time scrolling stops with the last item fully shown. init runs after each
 * super constructor, because it needs the RecyclerView already built. It registers the one
 * internal listener, which forwards every event to the listener set through setOnscrollListener.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新的 RecyclerView：滑到底部（最后一项可见）时回调 OnLastItemVisibleListener。
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    /**
     * Optional outside listener. It is not registered on the RecyclerView itself; the internal
     * listener forwards each callback to it.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    private void init() {
        getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling settles, so onLastItemVisible fires once per stop
                // rather than on every scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isBottomViewVisible()) {
                    onLastItemVisible();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // Clears the id the RecyclerView read from the same attrs as the container, so the inner
        // view and the container do not share one id.
        recyclerView.setId(View.NO_ID);
        // A default that callers may replace. The position helpers handle LinearLayoutManager
        // (including GridLayoutManager, its subclass) and StaggeredGridLayoutManager, and return
        // NO_POSITION for any other manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    public void setOnscrollListener(RecyclerView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager lm = getRefreshableView().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // One entry per span; the smallest real position wins. For spans [4, 3] the result is
            // 3. NO_POSITION entries are skipped unless every span has one, in which case the
            // result is NO_POSITION.
            int[] positions = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            int min = RecyclerView.NO_POSITION;
            for (int p : positions) {
                if (min == RecyclerView.NO_POSITION || (p != RecyclerView.NO_POSITION && p < min)) {
                    min = p;
                }
            }
            return min;
        }
        return RecyclerView.NO_POSITION;
    }

    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = getRefreshableView().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // max starts at NO_POSITION (-1), so a span reporting -1 never wins. For spans [7, 9]
            // the result is 9.
            int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }

    /** 最后一项是否（完整地）显示出来了 */
    public boolean isBottomViewVisible() {
        // A missing or empty adapter counts as the bottom. Otherwise the last visible position
        // must be the final index, and the last child's bottom must not pass the bottom padding.
        // For example, with 10 items, last visible 9, height 800 and bottom padding 20, the
        // child's bottom must be at most 780.
        RecyclerView recyclerView = getRefreshableView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        int last = getLastVisiblePosition();
        if (last < adapter.getItemCount() - 1) {
            return false;
        }
        // The last attached child; null, when nothing is laid out yet, counts as visible.
        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return lastChild == null || lastChild.getBottom() <= recyclerView.getHeight() - recyclerView.getPaddingBottom();
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView recyclerView = getRefreshableView();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        // Position 0 being visible is not enough: its top must not sit above the top padding, or
        // the first row is partly scrolled off.
        if (getFirstVisiblePosition() > 0) {
            return false;
        }
        View firstChild = recyclerView.getChildAt(0);
        return firstChild == null || firstChild.getTop() >= recyclerView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Uses the same test as the idle-scroll callback, so a pull from the end can start exactly
        // when the last item is fully shown.
        return isBottomViewVisible();
    }

}
