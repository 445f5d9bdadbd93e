/*
 * Shows forum sections as an expandable list whose groups are kept open, each listing at most five
 * child forums until its footer is tapped to show the rest. requestData starts a
 * LoadDataAsyncTaskEx tagged with KEY_LOAD_FORUM_DATA, sendRequestData maps that key to the
 * channel module request, and processRequestData replaces mList with the returned sections before
 * refreshing the adapter. Scrolling reports the first visible section's title to
 * mOnListViewFirstVisibleItemChangedListener, and onChanged jumps to a section by name; the
 * isScroll flag keeps that jump from being reported back as a scroll. Tapping a child opens that
 * forum and records a statistics event.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumActionBarController;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.network.QingConnecor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachView extends FollowForumBaseView implements ForumActionBarController.OnGridViewChangedEventListener {
    /**
     * Task type shared by requestData, sendRequestData and processRequestData.
     */
    private static final int KEY_LOAD_FORUM_DATA = 31;
    private TechExpandableListAdapter mTechAdapter;
    /**
     * Rows shown per group while its footer is collapsed.
     */
    private final int mShowSubListItemCount = 5;
    /**
     * Set to false by onChanged after a programmatic jump, so the scroll events it causes are not
     * reported; onScrollStateChanged sets it back to true.
     */
    private boolean isScroll = true;

    public TeachView(Context context) {
        super(context);
    }

    @Override
    protected void initListView(PullToRefreshListView listView) {
        mTechAdapter = new TechExpandableListAdapter();
        listView.setAdapter(mTechAdapter);
        listView.setGroupIndicator(null);
        // Consuming group clicks stops users from collapsing groups, which the adapter keeps
        // expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //如果 是手动滑动 的时候 才处理 StickySrollView 的group样式改变事件
                //避免设置setSelectedGroup而触发滑动，进而处理样式改变
                if (null != mOnListViewFirstVisibleItemChangedListener && isScroll) {
                    // Converts the flat first visible position to its group index; rows that map
                    // to no group give -1 and fail the range check below.
                    int group = ExpandableListView.getPackedPositionGroup(((ExpandableListView) mListView.getRefreshableView()).getExpandableListPosition(firstVisibleItem));
                    if (group >= 0 && group < mList.size()) {
                        String title = ((ForumSection) mList.get(group)).getName();
                        // The first section is always reported under a fixed label instead of its
                        // own name.
                        if (group == 0) {
                            title = "别院";
                        }
                        // Type 2 is the same case that onChanged handles.
                        mOnListViewFirstVisibleItemChangedListener.onChanged(2, title);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScroll = true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long id) {
                // The host context must be an Activity for the forum screen to open.
                ForumSection forum = (ForumSection) expandableListView.getExpandableListAdapter().getChild(group, child);
                ActivityBuilder.showForumModuleActivity((Activity) getContext(), forum);
                UserEventStatistics.stateForumEvent(getContext(), getStatisticsLabel());
                return true;
            }
        });

        View footer = View.inflate(getContext(), R.layout.item_mainforum_list_footer, null);
        // The search button assumes the view is hosted by MainActivity.
        footer.findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).onSearchItemClick();
            }
        });
        mListView.getRefreshableView().addFooterView(footer);
    }

    @Override
    public void onChanged(String operation, int type, Entity data) {
        switch (type) {
            case 2:
                for (int position = 0; position < mList.size(); position++) {
                    String group = ((ForumSection) mList.get(position)).getName();
                    if (operation.equals(group)) {
                        ExpandableListView expandableListView = (ExpandableListView) mListView.getRefreshableView();
                        expandableListView.setSelectedGroup(position);
                        //停止手动滑动监听，避免被重复调用
                        isScroll = false;
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void processRequestData(int action, Object data) {
        super.processRequestData(action, data);
        switch (action) {
            // The loaded sections replace mList entirely rather than being appended.
            case KEY_LOAD_FORUM_DATA:
                List<ForumSection> temps = (List<ForumSection>) data;
                mList.clear();
                mList.addAll(temps);
                break;
        }
        // Runs for every action, so each response refreshes the adapter and re-expands all groups.
        mTechAdapter.notifyDataSetChanged();
    }

    @Override
    protected void requestData(boolean refresh) {
        super.requestData(refresh);
        // The refresh flag travels inside the TaskData together with the load key.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getContext(), mCfg, mListener, new TaskData(KEY_LOAD_FORUM_DATA, null, refresh), null);
        task.execute();
    }

    @Override
    protected ClientRecvObject sendRequestData(TaskData taskData) {
        switch (taskData.getType()) {
            case KEY_LOAD_FORUM_DATA:
                return QingConnecor.getNewChannelModuleList(getContext());
            default:
                // Other task types are left to the base class.
                return super.sendRequestData(taskData);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_teachview_root;
    }

    @Override
    protected String getStatisticsLabel() {
        return "导航-别院版块";
    }

    /**
     * Exposes mList sections as groups and each section's getChildren list as its children,
     * capping a group at mShowSubListItemCount rows unless its flag in mGroupPositions is true.
     */
    class TechExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((ForumSection) getGroup(groupPosition)).getChildren().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // hasStableIds returns false, so a constant id is allowed.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is inflated every call because footers are added into it; reusing
            // convertView could carry a footer into a row that should not have one.
            convertView = View.inflate(getContext(), R.layout.item_mainforum_list, null);
            ViewGroup layout = (ViewGroup) convertView;
            boolean isExpand = isGroupExpand(groupPosition);
            if (isLastChild) {//最后一个子类
                View footerView;
                // A collapsed group shows the expand footer only when its last visible child is
                // the fifth, meaning the group reached the five-row cap. Example: a group of three
                // children ends at index 2, not 4, so the footer is GONE.
                if (!isExpand) {
                    footerView = View.inflate(getContext(), R.layout.item_forum_channel_footer_expand, null);
                    if (childPosition != (mShowSubListItemCount - 1)) {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    footerView = View.inflate(getContext(), R.layout.item_forum_channel_footer_collspaed, null);
                }
                TextView tv = footerView.findViewById(R.id.text);
                tv.setTextColor(StyleUtils.getColor(getContext(), R.color.color_487799, R.color.color_4982b6));
                footerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this group's stored flag; notifyDataSetChanged then makes
                        // getChildrenCount return the new count.
                        boolean expand = isGroupExpand(groupPosition);
                        setGroupExpand(groupPosition, !expand);//设置展开状态
                        notifyDataSetChanged();//刷新
                        getGroup(groupPosition);
                        if (expand) { //代表折叠
                            //展开时可以选中展开项，而折叠时，有两种情况：1、越过其他Item；2、选中自己就可以
                            //越过其他Item时
                            int position = 0;
                            // Estimates the flat position of this group's header: five rows for
                            // each earlier group with at least four children, its size otherwise,
                            // plus header rows. Example: group 2 after groups of 8 and 3 children
                            // gives 5 + 3 + 2 = 10.
                            for (int index = 0; index < groupPosition; index++) {
                                ForumSection forumModule = (ForumSection) getGroup(index);
                                if (forumModule.getChildren().size() >= mShowSubListItemCount - 1) {
                                    position += mShowSubListItemCount;
                                } else {
                                    position += forumModule.getChildren().size();
                                }
                            }
                            //非第一项时，加上当前Item索引
                            if (groupPosition != 0) {
                                position += groupPosition;
                            }
                            // Only collapsing scrolls, bringing the shrunken group back into view.
                            mListView.getRefreshableView().smoothScrollToPosition(position);
                        }
                    }
                });
                View divider = footerView.findViewById(R.id.divider);
                divider.setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));
                layout.addView(footerView);
            }
            // The fifth row of a collapsed group hides its divider, since the expand footer below
            // it has its own.
            if (!isExpand && (childPosition + 1 == mShowSubListItemCount)) {
                View divider = convertView.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
            }
            ForumModule forum = (ForumModule) getChild(groupPosition, childPosition);
            convertView = getListItemView(childPosition, convertView, parent, forum);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ForumSection forumModule = (ForumSection) getGroup(groupPosition);
            // Example: a group of 12 children gives 5 rows while collapsed and 12 once expanded.
            if (isGroupExpand(groupPosition)) {
                return forumModule.getChildren().size();
            } else {
                return forumModule.getChildren().size() < mShowSubListItemCount ? forumModule.getChildren().size() : mShowSubListItemCount;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ForumModule forum = (ForumModule) getGroup(groupPosition);
            // Group headers never receive footers, so recycled views can be reused here.
            if (null == convertView) {
                convertView = View.inflate(getContext(), R.layout.item_forum_channel, null);
            }
            TextView tt = convertView.findViewById(R.id.item_title);
            tt.setText(forum.getName());
            tt.setTextColor(StyleUtils.getColor(getContext(), R.color.color_888888, R.color.color_000000));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //group是否展开
        Map<String, Boolean> mGroupPositions = new HashMap<>();

        /**
         * Flags are keyed by "G" plus the group position, so after a reload they stay with the
         * position, not with the section.
         */
        public void setGroupExpand(int position, boolean isExpand) {
            mGroupPositions.put("G" + position, isExpand);
        }

        public boolean isGroupExpand(int position) {
            // An absent key counts as collapsed, so every group starts capped at five rows.
            return mGroupPositions.containsKey("G" + position) && mGroupPositions.get("G" + position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Expanding every group after each refresh opens newly loaded groups at once, and
            // together with the consumed group clicks keeps all groups open.
            for (int i = 0; i < mList.size(); i++) {
                ExpandableListView expandableListView = (ExpandableListView) mListView.getRefreshableView();
                expandableListView.expandGroup(i);
            }
        }
    }
}
