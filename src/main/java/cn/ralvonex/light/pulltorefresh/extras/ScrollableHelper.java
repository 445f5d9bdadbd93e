/*
 * Helper for ScrollableLayout. On each call it asks the current page's container for its
 * scrollable view, then picks a top test and a fling method by the view's class.
 * setCurrentScrollableContainer must be called whenever the visible page changes. With no
 * container set, the helper reports top and ignores flings.
 */
package cn.ralvonex.light.pulltorefresh.extras;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * Tells ScrollableLayout whether the scrollable view of the current page (list, grid, RecyclerView,
 * ScrollView, WebView) is at its top, and passes a fling on to it.
 */
public class ScrollableHelper {

    /** The page whose scrollable view ScrollableLayout asks about. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * The container's view is asked for on every call, so a page may swap its scrollable view
     * without telling the helper.
     */
    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        if (mCurrentScrollableContainer == null) {
            return null;
        }
        return mCurrentScrollableContainer.getScrollableView();
    }

    /** true when the scrollable view shows its first row at the top (or there is none). */
    public boolean isTop() {
        View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return true;
        }
        if (scrollableView instanceof AdapterView) {
            return isAdapterViewTop((AdapterView) scrollableView);
        }
        if (scrollableView instanceof ScrollView) {
            return scrollableView.getScrollY() <= 0;
        }
        if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewTop((RecyclerView) scrollableView);
        }
        if (scrollableView instanceof WebView) {
            return scrollableView.getScrollY() <= 0;
        }
        // Any other view is at its top when it cannot scroll up any further.
        return !scrollableView.canScrollVertically(-1);
    }

    private static boolean isAdapterViewTop(AdapterView adapterView) {
        // A non-zero first position means rows are scrolled away. With row 0 visible, its top must
        // not sit above the padding: with paddingTop 10 and the first child's top at 4, the view
        // is not at its top.
        if (adapterView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View firstChild = adapterView.getChildAt(0);
        return firstChild == null || firstChild.getTop() >= adapterView.getPaddingTop();
    }

    private static boolean isRecyclerViewTop(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            View childAt = recyclerView.getChildAt(0);
            // With no child laid out, the view counts as at its top. Layout managers other than
            // linear fall back to canScrollVertically.
            return childAt == null || (firstVisibleItemPosition == 0 && childAt.getTop() >= recyclerView.getPaddingTop());
        }
        return !recyclerView.canScrollVertically(-1);
    }

    /** Passes the rest of a fling to the scrollable view. */
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View scrollableView = getScrollableView();
        // Lists take a distance and a duration, while the other views take a velocity; views of
        // any other type get no fling.
        if (scrollableView instanceof AbsListView) {
            ((AbsListView) scrollableView).smoothScrollBy(distance, duration);
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, velocityY);
        }
    }
}
