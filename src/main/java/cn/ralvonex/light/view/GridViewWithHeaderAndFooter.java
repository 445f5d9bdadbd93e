/*
 * Lets a GridView show full-width rows above and below its items by wrapping the caller's adapter
 * in HeaderViewGridAdapter. Each header or footer view is placed in a FullWidthFixedViewLayout
 * that stretches across the grid, and the adapter turns each one into a whole row: the container
 * in the first cell and invisible placeholders in the rest. The header and footer lists are shared
 * by reference with the wrapper, so adding or removing views after setAdapter only needs a change
 * notification. Whenever the column count is set or measured it is pushed into the wrapper,
 * because every position the wrapper computes depends on it.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView that can hold header and footer views, each of them spanning the whole width of the grid
 * (one row each), like ListView's headers and footers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Record for one header or footer: the caller's view, the frame it was wrapped in, the item
     * returned by getItem for its cell, and whether its cell is enabled.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    /**
     * These lists are passed by reference into every wrapper, so the wrapper always sees the
     * current header and footer set.
     */
    private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    private final ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
    /**
     * Column count last requested through setNumColumns, which may be AUTO_FIT; used only as a
     * fallback when the grid itself reports no positive count.
     */
    private int mNumColumns = AUTO_FIT;
    private ListAdapter mOriginalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AUTO_FIT the real column count is known only after measuring, so it is pushed to
        // the wrapper here; the wrapper ignores unchanged values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumnsCompat());
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumnsCompat());
        }
    }

    private int getNumColumnsCompat() {
        int columns = getNumColumns();
        if (columns > 0) {
            return columns;
        }
        // Example: with AUTO_FIT requested and the grid reporting no positive count yet, this
        // gives 1, so the wrapper never divides by zero or a negative count.
        return mNumColumns > 0 ? mNumColumns : 1;
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Views added while the grid holds no wrapper, that is after setAdapter was given null with no
     * fixed views, only appear once setAdapter is called again.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewInfos.add(createInfo(v, data, isSelectable));
        notifyWrapper();
    }

    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViewInfos.add(createInfo(v, data, isSelectable));
        notifyWrapper();
    }

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    public int getFooterViewCount() {
        return mFooterViewInfos.size();
    }

    public boolean removeHeaderView(View v) {
        return removeFixedView(v, mHeaderViewInfos);
    }

    public boolean removeFooterView(View v) {
        return removeFixedView(v, mFooterViewInfos);
    }

    /**
     * Matches by identity and removes only the first record holding v, detaching it from its
     * container before the wrapper is told to refresh; returns false when v is not in the list.
     */
    private boolean removeFixedView(View v, ArrayList<FixedViewInfo> where) {
        for (int i = 0; i < where.size(); ++i) {
            if (where.get(i).view == v) {
                where.get(i).viewContainer.removeView(v);
                where.remove(i);
                notifyWrapper();
                return true;
            }
        }
        return false;
    }

    private FixedViewInfo createInfo(View v, Object data, boolean isSelectable) {
        // The caller's width and height are copied into FrameLayout params for the view and
        // AbsListView params for its container, so both parents accept them; without params
        // neither gets explicit ones.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout fl = new FullWidthFixedViewLayout(getContext());
        if (lp != null) {
            v.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height));
            fl.setLayoutParams(new AbsListView.LayoutParams(lp.width, lp.height));
        }
        fl.addView(v);
        info.view = v;
        info.viewContainer = fl;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    private void notifyWrapper() {
        // Does nothing while the grid has no wrapper adapter.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        // A wrapper is still built for a null adapter when fixed views exist, so headers and
        // footers show on their own.
        if (adapter == null && mHeaderViewInfos.isEmpty() && mFooterViewInfos.isEmpty()) {
            super.setAdapter(null);
            return;
        }
        HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
        // The column count is set before the wrapper is handed to the grid, so its first getCount
        // already uses it.
        wrapper.setNumColumns(getNumColumnsCompat());
        super.setAdapter(wrapper);
    }

    /** The adapter given to setAdapter, without the header and footer wrapper. */
    public ListAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    /** Lays its child out across the whole width of the grid, not just one column. */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The grid places this frame at its column's left; moving it to the grid's left
            // padding plus this frame's own left padding lines it up with the full-width
            // measurement below.
            int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft() + getPaddingLeft();
            if (realLeft != left) {
                offsetLeftAndRight(realLeft - left);
            }
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid measured 400 px wide with 16 px padding on each side makes this
            // frame 368 px wide whatever the column width, keeping the spec mode it was given.
            int targetWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Puts each header and footer in a row of its own (the first cell, then empty cells of the same height). */
    private static class HeaderViewGridAdapter implements WrapperListAdapter {

        /**
         * Observers registered by the grid live here; changes from the wrapped adapter are
         * forwarded into it, and header, footer and column changes are announced through it too.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private final ListAdapter mAdapter;
        private final ArrayList<FixedViewInfo> mHeaderViewInfos;
        private final ArrayList<FixedViewInfo> mFooterViewInfos;
        /**
         * Starts at 1 and only ever holds a positive value, so the divisions and remainders below
         * are always defined.
         */
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ArrayList<FixedViewInfo> footerViewInfos,
                              ListAdapter adapter) {
            mAdapter = adapter;
            mHeaderViewInfos = headerViewInfos;
            mFooterViewInfos = footerViewInfos;
            if (adapter != null) {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        mDataSetObservable.notifyChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        mDataSetObservable.notifyInvalidated();
                    }
                });
            }
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        private int getAdapterAndPlaceHolderCount() {
            if (mAdapter == null) {
                return 0;
            }
            int count = mAdapter.getCount();
            // Rounds the item count up to whole rows so footers start on a fresh row. Example: 7
            // items in 3 columns give ceil(7/3)*3 = 9, two of them placeholders.
            return (int) (Math.ceil(1f * count / mNumColumns) * mNumColumns);
        }

        @Override
        public int getCount() {
            // Example: 1 header, 1 footer, 3 columns and 7 items give 3 + 3 + 9 = 15 positions.
            return (mHeaderViewInfos.size() + mFooterViewInfos.size()) * mNumColumns + getAdapterAndPlaceHolderCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter == null || mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Positions run headers first, one row of mNumColumns cells each, then items plus
            // padding, then footers; only the first cell of a fixed row stands for its view, and
            // the other cells are disabled placeholders.
            int numHeadersAndPlaceholders = mHeaderViewInfos.size() * mNumColumns;
            if (position < numHeadersAndPlaceholders) {
                return position % mNumColumns == 0 && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
            }
            int adjPosition = position - numHeadersAndPlaceholders;
            int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
            if (adjPosition < getAdapterAndPlaceHolderCount()) {
                return adjPosition < adapterCount && mAdapter.isEnabled(adjPosition);
            }
            int footerPosition = adjPosition - getAdapterAndPlaceHolderCount();
            return footerPosition % mNumColumns == 0 && mFooterViewInfos.get(footerPosition / mNumColumns).isSelectable;
        }

        @Override
        public Object getItem(int position) {
            int numHeadersAndPlaceholders = mHeaderViewInfos.size() * mNumColumns;
            if (position < numHeadersAndPlaceholders) {
                return position % mNumColumns == 0 ? mHeaderViewInfos.get(position / mNumColumns).data : null;
            }
            int adjPosition = position - numHeadersAndPlaceholders;
            int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
            if (adjPosition < getAdapterAndPlaceHolderCount()) {
                return adjPosition < adapterCount ? mAdapter.getItem(adjPosition) : null;
            }
            int footerPosition = adjPosition - getAdapterAndPlaceHolderCount();
            return footerPosition % mNumColumns == 0 ? mFooterViewInfos.get(footerPosition / mNumColumns).data : null;
        }

        @Override
        public long getItemId(int position) {
            // Headers, padding placeholders and footers all report -1; item positions report the
            // wrapped adapter's id.
            int adjPosition = position - mHeaderViewInfos.size() * mNumColumns;
            if (mAdapter != null && adjPosition >= 0 && adjPosition < mAdapter.getCount()) {
                return mAdapter.getItemId(adjPosition);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int numHeadersAndPlaceholders = mHeaderViewInfos.size() * mNumColumns;
            if (position < numHeadersAndPlaceholders) {
                View headerViewContainer = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
                if (position % mNumColumns == 0) {
                    return headerViewContainer;
                }
                // Filler cells take the container's current height as their minimum, so the row
                // keeps the fixed view's height.
                return placeHolder(convertView, parent, headerViewContainer.getHeight());
            }
            int adjPosition = position - numHeadersAndPlaceholders;
            int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
            if (adjPosition < getAdapterAndPlaceHolderCount()) {
                if (adjPosition < adapterCount) {
                    return mAdapter.getView(adjPosition, convertView, parent);
                }
                return placeHolder(convertView, parent, 0);
            }
            int footerPosition = adjPosition - getAdapterAndPlaceHolderCount();
            View footerViewContainer = mFooterViewInfos.get(footerPosition / mNumColumns).viewContainer;
            if (footerPosition % mNumColumns == 0) {
                return footerViewContainer;
            }
            return placeHolder(convertView, parent, footerViewContainer.getHeight());
        }

        private View placeHolder(View convertView, ViewGroup parent, int height) {
            // Reuses convertView when the grid offers one, hiding it and resetting its minimum
            // height; otherwise a fresh plain View is made.
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            convertView.setVisibility(View.INVISIBLE);
            convertView.setMinimumHeight(height);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            int numHeadersAndPlaceholders = mHeaderViewInfos.size() * mNumColumns;
            // Placeholders get their own view type, one past the wrapped adapter's types, and
            // fixed views use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the grid does not recycle;
            // with no adapter the placeholder type is 1.
            int adapterViewTypeCount = mAdapter == null ? 1 : mAdapter.getViewTypeCount();
            if (position < numHeadersAndPlaceholders) {
                return position % mNumColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapterViewTypeCount;
            }
            int adjPosition = position - numHeadersAndPlaceholders;
            int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
            if (adjPosition < getAdapterAndPlaceHolderCount()) {
                return adjPosition < adapterCount ? mAdapter.getItemViewType(adjPosition) : adapterViewTypeCount;
            }
            int footerPosition = adjPosition - getAdapterAndPlaceHolderCount();
            return footerPosition % mNumColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapterViewTypeCount;
        }

        @Override
        public int getViewTypeCount() {
            // Counts up to the placeholder type from getItemViewType: with no adapter placeholders
            // are type 1, hence 2.
            return mAdapter == null ? 2 : mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        @Override
        public boolean isEmpty() {
            return (mAdapter == null || mAdapter.isEmpty());
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }
}
