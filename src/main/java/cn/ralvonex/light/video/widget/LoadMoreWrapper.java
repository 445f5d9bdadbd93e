/*
 * Delegates every position below the inner adapter's count to that adapter and puts the footer at
 * the one position after it. An observer forwards the inner adapter's changes with unchanged
 * positions, since the footer only ever follows them. The footer view bound last is kept so the
 * setters can update it at once. Binding the footer is what triggers loading: each bind while more
 * pages exist calls the listener.
 */
package cn.ralvonex.light.video.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * Wraps a list adapter and adds a "load more" footer after its items (the layout given with
 * setLoadMoreView, with an optional R.id.load_more_progress and R.id.load_more_text). When the
 * footer is shown while more pages exist, the listener is asked for the next page. The footer's
 * text, progress, tag and click listener are kept here and applied whenever it is bound.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * A high value, so it stays apart from the inner adapter's view types; the inner adapter must
     * not use it.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter mInnerAdapter;
    private int mLoadMoreLayoutId;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mShowLoadMoreView = true;
    private boolean mHasMore = true;
    /**
     * Controls only the progress view inside the footer, not whether the footer exists.
     */
    private boolean mLoadMoreVisible = true;
    private CharSequence mLoadMoreText;
    private Object mLoadMoreTag;
    private View.OnClickListener mLoadMoreClick;
    /**
     * The footer view bound last. It is null until the footer is first bound, and setters called
     * before that only store their values.
     */
    private View mLoadMoreView;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // The footer sits after all inner items, so forwarded inner positions need no shifting.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    private boolean hasLoadMore() {
        // The footer exists only when it is shown and a layout has been set; the default layout id
        // 0 means no footer.
        return mShowLoadMoreView && mLoadMoreLayoutId != 0;
    }

    private boolean isLoadMorePosition(int position) {
        // Positions from the inner count onward. With 10 inner items and a footer, position 10 is
        // the footer and getItemCount is 11.
        return hasLoadMore() && position >= mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLoadMoreLayoutId, parent, false);
            // Forces the footer to wrap its content, whatever height its layout declares.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            // Remembered so later setters reach the footer now on screen. The stored state is
            // applied again because a recycled view may still show old values.
            mLoadMoreView = holder.itemView;
            applyLoadMoreState();
            // Each bind asks again, so the listener may be called more than once for the same
            // page.
            if (mHasMore && mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (hasLoadMore() ? 1 : 0);
    }

    /**
     * In a grid the footer takes a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The full-width footer applies only when a GridLayoutManager is already set on the
        // RecyclerView at the moment the adapter attaches.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The existing lookup is kept, so positions other than the footer keep their spans.
            final GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isLoadMorePosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    // Falls back to one span per item if no lookup was set.
                    return lookup == null ? 1 : lookup.getSpanSize(position);
                }
            });
        }
    }

    private void applyLoadMoreState() {
        if (mLoadMoreView == null) {
            return;
        }
        View progress = mLoadMoreView.findViewById(R.id.load_more_progress);
        if (progress != null) {
            progress.setVisibility(mLoadMoreVisible ? View.VISIBLE : View.GONE);
        }
        View text = mLoadMoreView.findViewById(R.id.load_more_text);
        // A null text leaves whatever the footer shows. Tag and click listener are always applied,
        // so null clears them.
        if (text instanceof TextView && mLoadMoreText != null) {
            ((TextView) text).setText(mLoadMoreText);
        }
        mLoadMoreView.setTag(mLoadMoreTag);
        mLoadMoreView.setOnClickListener(mLoadMoreClick);
    }

    public void setLoadMoreView(int layoutId) {
        // No change notification is sent, so a list already on screen picks up the footer only at
        // its next refresh.
        mLoadMoreLayoutId = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Whether further pages exist; without them the listener is no longer asked.
     */
    public void setHasNomore(boolean hasMore) {
        // Affects only future binds; the footer itself stays until showLoadMoreView(false).
        mHasMore = hasMore;
    }

    /**
     * Shows or removes the footer.
     */
    public void showLoadMoreView(boolean show) {
        if (mShowLoadMoreView != show) {
            mShowLoadMoreView = show;
            // A full refresh, because the item count changes by one; an unchanged value sends
            // nothing.
            notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the footer's progress indicator.
     */
    public void setLoadMoreVisible(boolean visible) {
        mLoadMoreVisible = visible;
        applyLoadMoreState();
    }

    public void setLoadMoreText(CharSequence text) {
        mLoadMoreText = text;
        applyLoadMoreState();
    }

    public void setLoadMoreTag(Object tag) {
        mLoadMoreTag = tag;
        applyLoadMoreState();
    }

    public void setLoadMoreClick(View.OnClickListener listener) {
        mLoadMoreClick = listener;
        applyLoadMoreState();
    }
}
