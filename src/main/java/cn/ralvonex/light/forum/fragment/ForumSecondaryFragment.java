/*
 * Shows a two-level forum navigation list: sections fetched from the service, or read from the
 * cache, become groups of an always-expanded ExpandableListView, and their child modules become
 * the rows under them. loadData and refresh prefer cached sections unless forced; otherwise
 * loadSecondary runs requestSecondary on a background task, caches the parsed list and swaps it
 * into mDataList before notifying the adapter. The adapter shows at most five children per group
 * until the footer under the group's last row flips a per-group flag. A static classify list built
 * from the same sections feeds a popup, and both popup selection and scrolling update
 * mClassifyText, mClassifyIndex and the activity header bar.
 */
package cn.ralvonex.light.forum.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.async.BackgroundTasks;
import cn.ralvonex.light.forum.ForumBaseFragment;
import cn.ralvonex.light.listener.LoadDataListener;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.user.MyUserManager;
import cn.ralvonex.light.util.ClassifyUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.MainActivityHeaderBar;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.parse.ParseForumSecondary;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ForumSecondaryFragment extends ForumBaseFragment {
    private static final String TAG = ForumSecondaryFragment.class.getSimpleName();
    /**
     * Rows shown per group while it is collapsed; the footer logic in getChildView and
     * toggleGroupExpand also counts with this value.
     */
    private static final int MAX_MEMBER_COUNT = 5;
    private String mClassifyText;
    private ForumSecondaryAdapter mExpandableAdapter;
    private BackgroundTasks<Context, Object> mBackgroundTask;
    /**
     * Static, so one list is shared by every instance of the fragment and is rebuilt in place on
     * each network or cache load.
     */
    private static List<ClassifyUtil> mClassifyList;
    /**
     * Position of the group last picked or scrolled to; -1 until either happens, and it is handed
     * to the popup as the current index.
     */
    private int mClassifyIndex = -1;

    public ForumSecondaryFragment() {
    }

    /**
     * Clears and refills the shared list with one name/id entry per section. A null list leaves
     * the previous entries untouched. Every item must be a ForumSection, or the cast throws.
     */
    private static void createClassifyList(List<Entity> items) {
        if (items == null) {
            return;
        }
        if (mClassifyList == null) {
            mClassifyList = new ArrayList<>();
        } else {
            mClassifyList.clear();
        }
        for (Entity item : items) {
            ForumModule forumModule = (ForumSection)item;
            mClassifyList.add(new ClassifyUtil(forumModule.getName(), forumModule.getId()));
        }
    }

    private void loadSecondary() {
        if (mBackgroundTask == null) {
            mBackgroundTask = new BackgroundTasks<>();
        }

        // The progress view appears only when nothing is on screen yet, so a reload over existing
        // data stays silent.
        if (mDataList == null || mDataList.size() == 0) {
            showProgressView();
        }

        BackgroundTasks<Context, Object>.Task task = Objects.requireNonNull(mBackgroundTask).new Task(getContext()) {

            @Override
            public void onPostExecute(Object date) {
                Log.d(TAG, "loadSecondary@ForumSecondaryView: "
                        + (date == null ? null : ((List<?>)date).size()));

                // A null result means the request or the parse gave nothing. Existing rows are
                // then kept, and the error view and toast appear only when there is nothing to
                // show. An empty parsed list is not null, so it replaces the current rows.
                if (date != null) {
                    removeEmptyView();
                    mDataList = (List<Entity>)date;
                    mExpandableAdapter.notifyDataSetChanged();
                } else if (mDataList == null || mDataList.size() == 0) {
                    showNetworkErrorView();
                    showNoNetworkToast();
                }
                // Runs on success and on failure alike, so the list's refresh state is reset
                // either way.
                resetListViewState();
            }

            @Override
            public Object doInBackground(Object mcontext) {
                List<ForumSection> list = requestSecondary((Context) mcontext);
                if (list == null) {
                    return null;
                }

                // Only non-null results are cached. An empty list is cached too, but
                // showDataFromCache treats it as a miss.
                putDataIntoCache("forum_secondary_cache_key", list);
                return list;
            }

        };
        mBackgroundTask.put(task, false).start();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_teachview_root;
    }

    @Override
    protected void initContentView(View rootView) {
        super.initContentView(rootView);
        mExpandableAdapter = new ForumSecondaryAdapter();
    }

    @Override
    protected void initListView() {
        super.initListView();
        final MainActivity activity = (MainActivity)getActivity();
        if (activity == null) {
            return;
        }
        mListView.setAdapter(mExpandableAdapter);
        // Removing the indicator and consuming group clicks keeps users from collapsing groups;
        // adapter-level expansion is controlled only by the footer.
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Header updates happen only while the activity is on page 1 and this fragment is
                // the visible one, so a hidden fragment cannot overwrite the header.
                if (activity.getCurrentPage() != 1) {
                    return;
                }
                if (!getUserVisibleHint()) {
                    return;
                }
                // Converts the flat index of the first visible row to its group. Header and footer
                // rows give a negative group, which the range check below rejects.
                long packedPosition = mListView.getRefreshableView().getExpandableListPosition(firstVisibleItem);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                if (groupPosition < 0 || groupPosition >= mDataList.size()) {
                    return;
                }

                String showValue = ((ForumSection)mDataList.get(groupPosition)).getChannelName();
                if (groupPosition == 0) {
                    // The first group always shows this fixed label instead of its channel name.
                    showValue = "别院";
                }
                mClassifyText = showValue;
                mClassifyIndex = groupPosition;
                MainActivityHeaderBar headerBar = activity.getHeaderBar();
                if (headerBar == null) {
                    return;
                }
                // Writes into slot 2 of the header bar; onClassifySelected uses the
                // single-argument setText instead.
                headerBar.setText(2, showValue);
            }
        });
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
                handleForumChildClick(activity, parent, v, groupPosition, childPosition, id));
        // The footer holds a search button that forwards to the activity's search handler.
        View footerView = View.inflate(activity, R.layout.item_mainforum_list_footer, null);
        footerView.findViewById(R.id.btn_search).setOnClickListener(v -> activity.onSearchItemClick());
        mListView.getRefreshableView().addFooterView(footerView);
    }

    @Override
    protected void loadData() {
        refresh(false);
    }

    @Override
    protected void refresh(boolean isForce) {
        // Follow data is reloaded when forced or when its global cache is empty. The listener
        // ignores both outcomes, so this call does not affect the section list.
        if (isForce || Global.Cache.ForumFollowCache == null || Global.Cache.ForumFollowCache.size() == 0) {
            loadFollow(new LoadDataListener() {
                @Override
                public void onSuccess(List<?> data) {
                }

                @Override
                public void onFailed() {
                }
            });
        }

        // Unless forced, cached sections win over the network; the request runs only when the
        // cache is empty.
        if (!isForce && showDataFromCache()) {
            // A cache hit resets the list state at once, since no request will finish to do it.
            resetListViewState();
            return;
        }

        loadSecondary();
    }

    @Override
    protected boolean showDataFromCache() {
        List<ForumSection> list = (List<ForumSection>)getDataFromCache("forum_secondary_cache_key");
        Log.d(TAG, "fetchDataFromCache: " + (list != null ? list.size() : 0));
        if (list != null && list.size() != 0) {
            // The double cast goes through List<?> because List<ForumSection> cannot be cast
            // straight to List<Entity>.
            mDataList = (List<Entity>)((List<?>)list);
            // The classify list is rebuilt here because requestSecondary, which also builds it,
            // does not run on a cache hit.
            createClassifyList(mDataList);
            mExpandableAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Runs off the main thread. It sends the current user's cookie when someone is logged in, and
     * no cookie otherwise. A null or blank response returns null, which the caller treats as a
     * failed load.
     */
    private static List<ForumSection> requestSecondary(@NonNull Context context) {
        User user = MyUserManager.getCurrentUser();
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + "forumStand/getAppNavListByType?type=1";
        Log.d(TAG, url);
        String response = TyClientDataUtils.getServerRawData(context, url, cookie);
        if (response == null) {
            return null;
        }

        String trimmed = response.trim();
        if (trimmed.length() == 0) {
            return null;
        }

        ParseForumSecondary parseForumSecondary = new ParseForumSecondary(mFilter);

        List<ForumSection> sectionList = parseForumSecondary.parseList(trimmed);
        // The copy widens the element type to Entity so createClassifyList can accept it; the
        // caller still receives the original sectionList.
        ArrayList<Entity> list = new ArrayList<>(sectionList);
        createClassifyList(list);

        return sectionList;
    }

    @Override
    public void refreshListView() {
        Log.d(TAG, "refreshListView");
        // With no data there is nothing to redraw, so the adapter is not notified and the list
        // state is left as is.
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        if (mExpandableAdapter != null) {
            mExpandableAdapter.notifyDataSetChanged();
            resetListViewState();
        }
    }

    private boolean handleForumChildClick(MainActivity activity, ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Opens the module that the adapter returns for the clicked position, then records a
        // statistics event. Returning true marks the click as handled.
        ActivityBuilder.showForumModuleActivity(activity, (ForumSection) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
        UserEventStatistics.stateForumEvent(activity, getStatisticsLabel());
        return true;
    }

    /**
     * Protected and non-final, so a subclass can change the label sent with child-click
     * statistics.
     */
    protected String getStatisticsLabel(){
        return "导航-别院版块";
    }

    /**
     * Selects the first group whose channel name equals value and records value as the current
     * text. If no group matches, the selection and mClassifyText stay unchanged.
     */
    private void skipToClassify(String value) {
        for (int i = 0; i < mDataList.size(); i++) {
            ForumModule forumModule = (ForumSection)mDataList.get(i);
            if (forumModule != null && value.contentEquals(forumModule.getChannelName())) {
                mListView.getRefreshableView().setSelectedGroup(i);
                mClassifyText = value;
                break;
            }
        }
    }

    private void onClassifySelected(Activity activity, View v, ClassifyUtil classifyUtil, int position) {
        // Text and index are stored before the header check, so they change even when the header
        // bar is missing and the jump is skipped.
        mClassifyText = classifyUtil.name;
        mClassifyIndex = position;
        MainActivity mainActivity = (MainActivity)activity;
        MainActivityHeaderBar headerBar = mainActivity.getHeaderBar();
        if (headerBar == null) {
            return;
        }
        headerBar.setText(mClassifyText);
        skipToClassify(classifyUtil.name);
    }

    public void showClassifyPopWin(@NonNull Activity activity, int xOff, int yOff) {
        // Does nothing until a network or cache load has built the shared classify list.
        if (mClassifyList == null) {
            return;
        }
        ClassifyUtil.showPopupWindow(activity, "热门分类", mClassifyList, mClassifyIndex,
                (v, classifyUtil, position) -> onClassifySelected(activity, v, classifyUtil, position), xOff, yOff);
    }

    /**
     * Returns null until the user scrolls the list or picks an entry from the popup.
     */
    public String getClassify() {
        return mClassifyText;
    }

    class ForumSecondaryAdapter extends BaseExpandableListAdapter {
        /**
         * Keyed by "G" plus the group position. A true value means all children are shown; a
         * missing key counts as collapsed.
         */
        private final Map<String, Boolean> mGroupPositions = new HashMap<>();

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mDataList == null || mListView == null) {
                return;
            }
            for (int i = 0; i < mDataList.size(); i++) {
                mListView.getRefreshableView().expandGroup(i);
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ForumSection forumSection = (ForumSection)getGroup(groupPosition);
            if (forumSection == null) {
                return 0;
            }

            List<Entity> entitys = forumSection.getChildren();
            if (entitys == null) {
                return 0;
            }

            int size = entitys.size();
            boolean shouldExpand = isGroupExpand(groupPosition);

            // Example: a group with 8 children shows 5 rows while collapsed and 8 once expanded; a
            // group with 3 children shows 3 in both states.
            return shouldExpand ? size : Math.min(size, MAX_MEMBER_COUNT);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ForumSection forumSection = (ForumSection)getGroup(groupPosition);
            if (forumSection == null) {
                return null;
            }

            List<Entity> entitys = forumSection.getChildren();
            if (entitys == null) {
                return null;
            }

            return entitys.get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, because the last
            // row may get a footer appended.
            View itemView = View.inflate(getContext(), R.layout.item_mainforum_list, null);

            boolean shouldExpand = isGroupExpand(groupPosition);
            if (isLastChild) {
                View footer = null;
                if (!shouldExpand) {
                    footer = View.inflate(getContext(), R.layout.item_forum_channel_footer_expand, null);
                    // In the collapsed state the expand footer is visible only when the last shown
                    // row is the fifth one, meaning the group has at least five children. Example:
                    // with 3 children the last row is at position 2, so the footer is hidden.
                    if (childPosition != MAX_MEMBER_COUNT - 1) {
                        footer.setVisibility(View.GONE);
                    }
                } else {
                    footer = View.inflate(getContext(), R.layout.item_forum_channel_footer_collspaed, null);
                }
                TextView text = (TextView)footer.findViewById(R.id.text);
                text.setTextColor(StyleUtils.getColor(getContext(), R.color.color_487799, R.color.color_4982b6));
                footer.setOnClickListener(v -> toggleGroupExpand(groupPosition, v));

                footer.findViewById(R.id.divider).setBackgroundColor(StyleUtils.getColor(getContext(), R.color.color_2b2b2b, R.color.color_e0e0e0));
                ((ViewGroup)itemView).addView(footer);
            }
            // In the collapsed state the fifth row loses its divider, since the footer appended
            // below it carries its own.
            if (!shouldExpand && childPosition + 1 == MAX_MEMBER_COUNT) {
                itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            ForumModule forumModule = (ForumModule)getChild(groupPosition, childPosition);
            if (forumModule == null) {
                return null;
            }
            return getListItemView(childPosition, itemView, parent, forumModule);
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Groups are read from mDataList at call time, so the adapter shows whatever list was
            // last assigned to that field.
            return mDataList == null ? null : mDataList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ForumModule forumModule = (ForumModule)getGroup(groupPosition);
            if (forumModule == null) {
                return null;
            }
            if (convertView == null) {
                // Group rows reuse convertView, unlike child rows, because they never get a footer
                // added.
                convertView = View.inflate(getContext(), R.layout.item_forum_channel, null);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.item_title);
            textView.setText((forumModule.getName()));
            textView.setTextColor(StyleUtils.getColor(getContext(), R.color.color_888888, R.color.color_000000));
            return convertView;
        }

        /**
         * v is a group position. The method flips that group's flag and refreshes the adapter.
         * When the group was expanded and is now collapsing, it scrolls to a flat position: for
         * each earlier group it adds 5 if the group has four or more children and its child count
         * otherwise, plus one header row per earlier group.
         */
        private void toggleGroupExpand(int v, View footer) {
            boolean shouldExpand = isGroupExpand(v);
            setGroupExpand(v, !shouldExpand);
            notifyDataSetChanged();
            getGroup(v);
            if (shouldExpand) {
                int count = 0;
                for (int i = 0; i < v; i++) {
                    ForumSection group = (ForumSection)getGroup(i);
                    if (group.getChildren().size() >= MAX_MEMBER_COUNT - 1) {
                        count = count + MAX_MEMBER_COUNT;
                    } else {
                        count = count + group.getChildren().size();
                    }
                }
                // Example: v = 2, group 0 has 10 children and group 1 has 3, so count = 5 + 3 + 2
                // = 10.
                if (v != 0) {
                    count = count + v;
                }
                ((ListView)mListView.getRefreshableView()).smoothScrollToPosition(count);
            }
        }

        /**
         * Stores the flag that getChildrenCount and getChildView read; callers must refresh the
         * adapter for the change to show.
         */
        public void setGroupExpand(int groupPosition, boolean expand) {
            mGroupPositions.put("G"+groupPosition, expand);
        }

        /**
         * containsKey is checked first, so an unknown group reads as false instead of unboxing a
         * missing value.
         */
        public boolean isGroupExpand(int groupPosition) {
            return mGroupPositions.containsKey("G"+groupPosition) && mGroupPositions.get("G"+groupPosition);
        }
    }

}
