/*
 * Presents one list made of header views, then the inner adapter's items, then footer views,
 * translating positions and view types between this list and the inner adapter. getItemViewType
 * encodes which section a position falls in, and onCreateViewHolder decodes that type to build a
 * holder for a header, a footer or an inner item. onBindViewHolder passes only inner positions on
 * to the inner adapter. An observer registered on the inner adapter reissues its change notices
 * shifted by the header count. An inner adapter must be set before the list asks for counts,
 * because getItemCount reads it directly.
 */
package cn.ralvonex.light.reader.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a RecyclerView adapter and shows header views before and footer views after its items.
 * Positions of the inner adapter are shifted by the number of headers.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run from Integer.MIN_VALUE up to just below TYPE_FOOTER_VIEW.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    /**
     * Footer types start here and run up to just below Integer.MAX_VALUE / 2, where the inner
     * types begin.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

    /**
     * RecyclerView使用的，真正的Adapter
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;

    /**
     * Headers and footers are shown in the order they were added.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFooterViews = new ArrayList<>();

    /**
     * Each inner notice is moved past the headers. For example, an inner insert at 0 with 2
     * headers becomes an insert at position 2 here.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // A whole-set change carries no positions to shift, so it becomes a full refresh that
            // includes headers and footers.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headerViewsCountCount = getHeaderViewsCount();
            notifyItemRangeChanged(fromPosition + headerViewsCountCount, toPosition + headerViewsCountCount + itemCount);
        }
    };

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        setAdapter(innerAdapter);
    }

    /**
     * 设置adapter
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter is ignored, and any current inner adapter stays in place.
        if (adapter == null) {
            return;
        }
        if (mInnerAdapter != null) {
            // The old items are announced as removed while mInnerAdapter still points at the old
            // adapter, so the count matches. The new items are then announced as inserted at the
            // same position.
            notifyItemRangeRemoved(getHeaderViewsCount(), mInnerAdapter.getItemCount());
            // Unregistering stops the old adapter's later notices from reaching this wrapper.
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        this.mInnerAdapter = adapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        notifyItemRangeInserted(getHeaderViewsCount(), mInnerAdapter.getItemCount());
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        if (header == null) {
            // A null view is refused here instead of failing later inside the list.
            throw new RuntimeException("header is null");
        }
        mHeaderViews.add(header);
        // Every add or remove refreshes the whole list, because all inner and footer positions
        // shift.
        this.notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            throw new RuntimeException("footer is null");
        }
        mFooterViews.add(footer);
        this.notifyDataSetChanged();
    }

    /**
     * 返回第一个FootView
     */
    public View getFooterView() {
        return getFooterViewsCount() > 0 ? mFooterViews.get(0) : null;
    }

    /**
     * 返回第一个HeaderView
     */
    public View getHeaderView() {
        return getHeaderViewsCount() > 0 ? mHeaderViews.get(0) : null;
    }

    public void removeHeaderView(View view) {
        // Removing a view that is not in the list changes nothing, but the refresh still runs.
        mHeaderViews.remove(view);
        this.notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        mFooterViews.remove(view);
        this.notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    public boolean isHeader(int position) {
        // Example: with 2 headers, positions 0 and 1 are headers.
        return getHeaderViewsCount() > 0 && position < getHeaderViewsCount();
    }

    public boolean isFooter(int position) {
        int lastPosition = getItemCount() - 1;
        // Example: 2 headers, 5 items and 2 footers make 9 positions. lastPosition 8 minus 2 is 6,
        // so positions 7 and 8 are footers.
        return getFooterViewsCount() > 0 && position > lastPosition - getFooterViewsCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerViewsCountCount = getHeaderViewsCount();
        // Types below TYPE_FOOTER_VIEW are headers, and viewType minus MIN_VALUE is the header's
        // index.
        if (viewType < TYPE_FOOTER_VIEW) {
            return new ViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
        } else if (viewType >= TYPE_FOOTER_VIEW && viewType < Integer.MAX_VALUE / 2) {
            // viewType minus TYPE_FOOTER_VIEW is the footer's index.
            return new ViewHolder(mFooterViews.get(viewType - TYPE_FOOTER_VIEW));
        } else {
            // Inner type t was encoded as t + Integer.MAX_VALUE / 2, so subtracting restores it.
            // For example, inner type 1 travels as 1073741824 and comes back as 1.
            return mInnerAdapter.onCreateViewHolder(parent, viewType - Integer.MAX_VALUE / 2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerViewsCountCount = getHeaderViewsCount();
        // Only inner positions are bound. Header and footer views are shown as they are.
        if (position >= headerViewsCountCount && position < headerViewsCountCount + mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headerViewsCountCount);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // In a staggered grid, header and footer rows span all columns.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the inner adapter without a null check, so setAdapter must have been called with
        // an adapter first.
        return getHeaderViewsCount() + getFooterViewsCount() + mInnerAdapter.getItemCount();
    }

    /**
     * Header types count up from Integer.MIN_VALUE, footer types from Integer.MIN_VALUE / 2; the
     * inner adapter's types are
     * shifted by Integer.MAX_VALUE / 2 so the two never collide.
     */
    @Override
    public int getItemViewType(int position) {
        int innerCount = mInnerAdapter.getItemCount();
        int headerViewsCountCount = getHeaderViewsCount();
        if (position < headerViewsCountCount) {
            // Header i gets type MIN_VALUE + i, so each header view gets its own type.
            return TYPE_HEADER_VIEW + position;
        } else if (headerViewsCountCount <= position && position < headerViewsCountCount + innerCount) {
            int innerItemViewType = mInnerAdapter.getItemViewType(position - headerViewsCountCount);
            // This check keeps every shifted inner type below Integer.MAX_VALUE, so the sum cannot
            // wrap around into the header or footer ranges.
            if (innerItemViewType >= Integer.MAX_VALUE / 2) {
                throw new IllegalArgumentException("your adapter's return value of getViewTypeCount() must < Integer.MAX_VALUE / 2");
            }
            return innerItemViewType + Integer.MAX_VALUE / 2;
        } else {
            // Footer j sits at position headers + inner + j. For example, 2 headers and 5 items
            // put footer 0 at position 7, with type MIN_VALUE / 2.
            return TYPE_FOOTER_VIEW + position - headerViewsCountCount - innerCount;
        }
    }

    /**
     * A plain holder for header and footer views, which need no binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
