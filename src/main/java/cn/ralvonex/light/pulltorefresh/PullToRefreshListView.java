/*
 * A pull-to-refresh list whose inner view is an ExpandableListView, so one widget takes both plain
 * and grouped adapters. A plain ListAdapter is wrapped in ListAsGroupsAdapter, which shows each
 * item as a group with no children and passes on the wrapped adapter's data-set notifications.
 * InternalListView keeps the plain adapter while one is set. During that time it turns group
 * clicks into ordinary item clicks, and it turns group context-menu info into
 * AdapterContextMenuInfo with a flat position. Setting an ExpandableListAdapter clears that state,
 * so the view then works as a normal expandable list.
 */
package cn.ralvonex.light.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的列表。内部的列表是 ExpandableListView：既能用普通的 ListAdapter（每一项是一个没有子项的分组，
 * 点击照常回调 OnItemClickListener），也能用 ExpandableListAdapter 显示分组。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public ExpandableListView getRefreshableView() {
        // The cast holds because createRefreshableView always builds an InternalListView, which
        // extends ExpandableListView.
        return (ExpandableListView) super.getRefreshableView();
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalListView lv = new InternalListView(context, attrs);
        lv.setId(android.R.id.list);
        // 列表自身的头部/尾部各是一个装着（平时隐藏的）加载视图的框：列表的第一项是这个头部，点击位置从 1 开始
        lv.addHeaderView(loadingFrame(context, Mode.PULL_FROM_START), null, false);
        lv.addFooterView(loadingFrame(context, Mode.PULL_FROM_END), null, false);
        return lv;
    }

    /**
     * Each header and footer is a plain frame holding a LoadingLayout for the given mode. The
     * layout is set to GONE, so the frame takes no height until the layout is shown.
     */
    private static FrameLayout loadingFrame(Context context, Mode mode) {
        FrameLayout frame = new FrameLayout(context);
        LoadingLayout loading = new LoadingLayout(context, mode, false);
        loading.setVisibility(View.GONE);
        frame.addView(loading, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        return frame;
    }

    /**
     * Routes the call to InternalListView's ListAdapter overload, which wraps the adapter as
     * childless groups and records it for click handling.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        ((InternalListView) getRefreshableView()).setAdapter(adapter);
    }

    class InternalListView extends ExpandableListView implements EmptyViewMethodAccessor {

        /**
         * Non-null only while a plain ListAdapter is set. While it is set, performItemClick and
         * getContextMenuInfo behave like a plain ListView.
         */
        private ListAdapter mPlainAdapter;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Removes the expand/collapse indicators, since wrapped plain items are groups that
            // never have children.
            setGroupIndicator(null);
            setChildIndicator(null);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            mPlainAdapter = adapter;
            // A null adapter is passed straight through, because the wrapper's constructor
            // registers an observer on the adapter and cannot take null.
            super.setAdapter(adapter == null ? null : new ListAsGroupsAdapter(adapter));
        }

        @Override
        public void setAdapter(android.widget.ExpandableListAdapter adapter) {
            // A grouped adapter switches the click and context-menu overrides back to
            // ExpandableListView behaviour.
            mPlainAdapter = null;
            super.setAdapter(adapter);
        }

        @Override
        public boolean performItemClick(View v, int position, long id) {
            // With a plain adapter, the click goes straight to OnItemClickListener instead of
            // through ExpandableListView's group handling. The position is the flat one, which
            // counts the loading header, so the first item arrives as position 1.
            if (mPlainAdapter == null) {
                return super.performItemClick(v, position, id);
            }
            AdapterView.OnItemClickListener listener = getOnItemClickListener();
            if (listener == null) {
                return false;
            }
            // Follows the plain AdapterView click path: click sound, listener call, accessibility
            // event, and true to report the click as handled.
            playSoundEffect(SoundEffectConstants.CLICK);
            listener.onItemClick(this, v, position, id);
            if (v != null) {
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
            return true;
        }

        @Override
        protected ContextMenuInfo getContextMenuInfo() {
            ContextMenuInfo info = super.getContextMenuInfo();
            // With a plain adapter, context-menu callers get the AdapterContextMenuInfo a ListView
            // would give. The packed group position is turned into a flat list position that
            // includes the header row.
            if (mPlainAdapter != null && info instanceof ExpandableListContextMenuInfo) {
                ExpandableListContextMenuInfo expInfo = (ExpandableListContextMenuInfo) info;
                return new AdapterContextMenuInfo(expInfo.targetView, getFlatListPosition(expInfo.packedPosition), expInfo.id);
            }
            return info;
        }

        @Override
        public void setEmptyView(View emptyView) {
            // As in the grid, an empty view set on the inner list goes through the outer widget
            // first.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reaches ExpandableListView's own setEmptyView; calling setEmptyView here would send
            // the call back to the outer widget.
            super.setEmptyView(emptyView);
        }
    }

    /** 把普通的 ListAdapter 当作只有分组、没有子项的 ExpandableListAdapter */
    static class ListAsGroupsAdapter extends BaseExpandableListAdapter {
        private final ListAdapter mAdapter;

        ListAsGroupsAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Passes the wrapped adapter's change and invalidate events to the expandable list's
            // observers, so edits to the plain data refresh the list.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getGroupCount() {
            return mAdapter.getCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has no children, so the child methods below only return fixed empty
            // values.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mAdapter.getItem(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mAdapter.getItemId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            // Returns the group id unchanged instead of using the base class's combined-id
            // encoding, so the list reports the wrapped adapter's own item ids.
            return groupId;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // isExpanded is ignored; the plain adapter builds the row and recycles convertView as
            // it would in a ListView.
            return mAdapter.getView(groupPosition, convertView, parent);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // View types are passed through so that recycled convertViews handed to the plain
            // adapter are of the matching type.
            return mAdapter.getItemViewType(groupPosition);
        }

        @Override
        public int getGroupTypeCount() {
            return mAdapter.getViewTypeCount();
        }
    }
}
