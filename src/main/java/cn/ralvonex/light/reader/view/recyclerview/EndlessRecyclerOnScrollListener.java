/*
 * Tracks the last visible position on every scroll and, when scrolling stops, calls onLoadNextPage
 * if that position is the last item. onScrolled writes the shared field and onScrollStateChanged
 * reads it, so the check uses the position from the latest scroll. Subclasses override
 * onLoadNextPage to fetch more items.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Scroll listener that calls onLoadNextPage when the list comes to rest with its last item in view.
 * Works with linear, grid and staggered-grid layout managers.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    /**
     * Position of the last visible item, taken on every scroll.
     */
    private int lastVisibleItemPosition;

    /**
     * Scratch array for StaggeredGridLayoutManager's last positions.
     */
    private int[] lastPositions;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Sized once from the span count on first use, then reused on later scrolls.
            if (lastPositions == null) {
                lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            // Each span reports its own last position, for example {18, 19} for two spans, and the
            // largest, 19, stands for the whole list.
            lastVisibleItemPosition = findMax(lastPositions);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A list with no layout manager never triggers a load.
        if (layoutManager == null) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 items, coming to rest with last visible 19 triggers a load, while 18
        // does not. visibleItemCount > 0 keeps an empty list from triggering. Only the idle state
        // counts, and every later stop at the end calls onLoadNextPage again.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Subclasses load the next page here.
     */
    @Override
    public void onLoadNextPage(final View view) {
    }

    private int findMax(int[] positions) {
        // Expects at least one entry, which the span count provides.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
