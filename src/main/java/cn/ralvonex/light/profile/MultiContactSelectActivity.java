/*
 * Lets the logged-in user pick contacts from two tabs, friends and fans, in a ViewPager. Each tab
 * is a pull-to-refresh list with an alphabet side bar, and one search box filters the tab on
 * screen. A load starts in loadData, which wraps a type key in a TaskData and runs a
 * LoadDataAsyncTaskEx. onGetAsyncLoadData then fetches through RelationConnector and publishes an
 * EntityBoList, and onAsyncLoadUpdateDataProcess merges it into the FriendHolder for that key,
 * sorts it and updates the footer. Completion or cancel ends in showEmpty. mCurType, mListView and
 * listAdapter track the visible tab, and the result is either a single tapped contact or all
 * checked names joined by " @".
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MultiContactListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SearchBoxTushuo;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.CustomFilter;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity passes itself as the search box, async load, upbar and item click listener, so all
 * of these callbacks arrive on this one object.
 */
public class MultiContactSelectActivity extends ActivityExBase implements SearchBoxTushuo.ISearchBoxTextListener, AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key. When true, tapping one contact returns it at once instead of toggling its
     * check box.
     */
    public final static String CONTACT_SELECT_FRIEND = "contact_select_friend";

    private final static String TAG = MultiContactSelectActivity.class.getSimpleName();

    /**
     * Page size sent with each fans request. It is also used to turn the server's total into a
     * page count.
     */
    private static int RELATIONPAGESIZE = 50;

    private AvatarAdapterHelper avatarAdapterHelper;

    private ConfigurationEx configuration;

    private UpbarView upbarView;

    /**
     * Adapter of the tab on screen. Search filtering and the night mode refresh act on it, and the
     * page change listener reassigns it.
     */
    private MultiContactListAdapter listAdapter;

    private SideBar mFriendSideBar1;
    private SideBar mFriendSideBar2;
    private TextView mDialog1;
    private TextView mDialog2;

    private EmptyViewHelper mFriendHelper;

    private EmptyViewHelper mFansHelper;

    /**
     * List of the tab on screen. After each update, onAsyncLoadUpdateDataProcess switches its
     * footer between load-more and stopped.
     */
    private PullToRefreshListView mListView;

    private SearchBoxTushuo mSearchBox;

    /**
     * Read from the CONTACT_SELECT_FRIEND extra in onCreate. It decides whether onItemClick
     * returns a single contact or toggles a check box.
     */
    private boolean mIsSelectFriend = false;

    private PullToRefreshListView mPullListView1;

    private PullToRefreshListView mPullListView2;

    User loginedUser;

    /**
     * 设置最大可以关注的人数
     */
    private static final int MAX_FOLLOWING_NUM = 500;
    /**
     * Either "friend" or "fans". It picks the holder used for pull-up paging, and it is compared
     * with each task's type so only the visible list's footer changes.
     */
    private String mCurType;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private LayoutInflater mInflater;
    private View mFriendsPageView;
    private View mFansPageView;
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();

    private CharacterParser mCharacterParser;

    /**
     * Per-type list state. The adapter is built over the same mEntityList instance, so edits to
     * that list followed by notifyDataSetChanged show in the view. The type string is appended to
     * every bundle key, so several holders can save into one Bundle without clashing.
     */
    class FriendHolder {
        private final List<Entity> mEntityList = new ArrayList<>();
        private final MultiContactListAdapter mFriendListAdapter;
        /**
         * Starts at 1, the index of the first page requested.
         */
        private int mPageIndex = 1;
        private int mPageCount = 0;
        private boolean mLoaded;
        private final String type;

        public FriendHolder(Activity activity, String type, User user, AvatarAdapterHelper avatarAdapterHelper) {
            this.type = type;
            mFriendListAdapter = new MultiContactListAdapter(activity, getEntityList(), avatarAdapterHelper);
        }

        private List<Entity> getEntityList() {
            return mEntityList;
        }

        public MultiContactListAdapter getFriendListAdapter() {
            return mFriendListAdapter;
        }

        public int getPageCount() {
            return mPageCount;
        }

        public int getPageIndex() {
            return mPageIndex;
        }

        public String getType() {
            return this.type;
        }

        /**
         * Returns false while the page count is still 0, meaning unknown or empty, and otherwise
         * true while pages remain. Example: a total of 120 gives 3 pages, so after page 2 the
         * result is true (2 < 3) and after page 3 it is false.
         */
        public boolean isAllowLoadNext() {
            if (mPageCount == 0) {
                return false;
            }
            return mPageCount > mPageIndex;
        }

        public boolean isLoaded() {
            return mLoaded;
        }

        /**
         * Reads back the keys written by saveInstanceState under the same type suffix. Saved
         * entries are appended to whatever the list already holds, and a missing int key reads as
         * 0, as Bundle.getInt does by default.
         */
        public void restoreInstanceState(Bundle inState) {
            List<RalvonexUserBo> temp = (List<RalvonexUserBo>) inState.getSerializable("instance_data" + type);
            if (temp != null) {
                mEntityList.addAll(temp);
                mFriendListAdapter.notifyDataSetChanged();
            }
            mPageIndex = inState.getInt("instance_page_index" + type);
            mLoaded = inState.getBoolean("instance_state" + type);
            mPageCount = inState.getInt("instance_page_count" + type);
        }

        public void saveInstanceState(Bundle outState) {
            // The cast holds because mEntityList is always created as an ArrayList.
            outState.putSerializable("instance_data" + type, (ArrayList<Entity>) mEntityList);
            outState.putInt("instance_page_index" + type, mPageIndex);
            outState.putBoolean("instance_state" + type, mLoaded);
            outState.putInt("instance_page_count" + type, mPageCount);
        }

        public void setLoaded(boolean mLoaded) {
            this.mLoaded = mLoaded;
        }

        public void setPageCount(int mPageCount) {
            this.mPageCount = mPageCount;
        }

        public void setPageIndex(int mPageIndex) {
            this.mPageIndex = mPageIndex;
        }
    }

    /**
     * Keyed by "friend", "follow" and "fans", all filled in onCreate before initViews reads them.
     * A lookup with any other key returns null.
     */
    private final Map<String, FriendHolder> mFriendHolderMap = new HashMap<>();
    /**
     * When true, entries get a first-letter sort key, lists are sorted, and the side bars jump to
     * letters. When false, both side bars are hidden.
     */
    private boolean mIsPinyinSorted = true;

    private void initUpbarView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
    }

    /**
     * Both pages inflate the same layout. That is why every page widget is looked up inside its
     * own page root rather than with findViewById on the activity.
     */
    private void initViews() {
        mCharacterParser = CharacterParser.getInstance();

        mSearchBox = (SearchBoxTushuo) findViewById(R.id.searchbox);

        mViewPager = (ViewPager) findViewById(R.id.vp_view);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mInflater = LayoutInflater.from(this);
        mFriendsPageView = mInflater.inflate(R.layout.contact_select_page, null);
        mFansPageView = mInflater.inflate(R.layout.contact_select_page, null);

        View emptyView1 = mFriendsPageView.findViewById(android.R.id.empty);
        View emptyView2 = mFansPageView.findViewById(android.R.id.empty);
        mFriendHelper = new EmptyViewHelper(this, emptyView1);
        mFriendHelper.setViewEnabled(true);

        mFansHelper = new EmptyViewHelper(this, emptyView2);
        mFansHelper.setViewEnabled(true);

        // 好友
        mViewList.add(mFriendsPageView);

        // 粉丝
        mViewList.add(mFansPageView);

        mTitleList.add(getResources().getString(R.string.my_friends));
        mTitleList.add(getResources().getString(R.string.my_fans));

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab1 = mTabLayout.newTab();
        tab1.setText(mTitleList.get(0));
        mTabLayout.addTab(tab1);

        TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setText(mTitleList.get(1));
        mTabLayout.addTab(tab2);

        //friends slidar
        mFriendSideBar1 = (SideBar) mFriendsPageView.findViewById(R.id.sidrbar);
        mDialog1 = (TextView) mFriendsPageView.findViewById(R.id.dialog);
        mFriendSideBar1.setTextView(mDialog1);

        mFriendSideBar2 = (SideBar) mFansPageView.findViewById(R.id.sidrbar);
        mDialog2 = (TextView) mFansPageView.findViewById(R.id.dialog);
        mFriendSideBar2.setTextView(mDialog2);

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(pagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Switching tabs updates the current type, list and adapter. It also loads page 1 when
        // that holder's list is still empty, so each tab is fetched the first time it is shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mListView = (PullToRefreshListView) mViewList.get(position).findViewById(R.id.friends_list);
                switch (position) {
                    case 0:
                        UserEventStatistics.stateIssueEvent(MultiContactSelectActivity.this, R.string.stat_issue_image_at_friend);
                        mCurType = "friend";

                        mListView = mPullListView1;
                        listAdapter = mFriendHolderMap.get("friend").getFriendListAdapter();

                        if (mFriendHolderMap.get("friend").getEntityList().size() <= 0) {
                            loadData("friend", false, 1);
                        }
                        break;
                    case 1:
                        UserEventStatistics.stateIssueEvent(MultiContactSelectActivity.this, R.string.stat_issue_image_at_fans);
                        mCurType = "fans";
                        mListView = mPullListView2;
                        listAdapter = mFriendHolderMap.get("fans").getFriendListAdapter();

                        if (mFriendHolderMap.get("fans").getEntityList().size() <= 0) {
                            loadData("fans", false, 1);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPullListView1 = (PullToRefreshListView) mFriendsPageView.findViewById(R.id.friends_list);
        mPullListView2 = (PullToRefreshListView) mFansPageView.findViewById(R.id.friends_list);

        mPullListView1.setEmptyView(emptyView1);
        mPullListView2.setEmptyView(emptyView2);

        // Each page gets its own holder's adapter, so friends and fans keep separate data,
        // selections and filters.
        mPullListView1.setAdapter(mFriendHolderMap.get("friend").getFriendListAdapter());
        mPullListView2.setAdapter(mFriendHolderMap.get("fans").getFriendListAdapter());

        mPullListView1.setOnItemClickListener(this);
        mPullListView2.setOnItemClickListener(this);
        //最后一个item可见
        mPullListView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            //上拉加载更多
            @Override
            public void onLastItemVisible() {
                mPullListView1.showFooterRefreshing();
            }
        });
        //最后一个item可见
        mPullListView2.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            //上拉加载更多
            @Override
            public void onLastItemVisible() {
                mPullListView2.showFooterRefreshing();
            }
        });
        // Pulling down reloads page 1. Pulling up asks for the page after the current tab's holder
        // index, but for friends loadData drops the index, since the friend request returns the
        // whole list.
        mPullListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData("friend", true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                int pageIndex = mFriendHolderMap.get(mCurType).getPageIndex() + 1;
                loadData("friend", true, pageIndex);
            }
        });

        mPullListView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData("fans", true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                int pageIndex = mFriendHolderMap.get(mCurType).getPageIndex() + 1;
                loadData("fans", true, pageIndex);
            }
        });

        if (mIsPinyinSorted) {
            mFriendSideBar1.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String letter) {
                    //该字母首次出现的位置
                    int position = mFriendHolderMap.get("friend").getFriendListAdapter().getPositionForSection(letter.charAt(0));
                    // A value of -1 means no entry starts with the touched letter, so the list
                    // keeps its position.
                    if (position != -1) {
                        ((ListView) mPullListView1.getRefreshableView()).setSelection(position);
                    }
                }
            });

            mFriendSideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String letter) {
                    //该字母首次出现的位置
                    int position = mFriendHolderMap.get("fans").getFriendListAdapter().getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        ((ListView) mPullListView2.getRefreshableView()).setSelection(position);
                    }
                }
            });
        } else {
            mFriendSideBar1.setVisibility(View.GONE);
            mFriendSideBar2.setVisibility(View.GONE);
        }

        // Both adapters get the same matching rule, one filter instance each.
        mFriendHolderMap.get("friend").getFriendListAdapter().setCustomeFilter(new CustomFilter() {

            @Override
            public boolean isMatch(String text, String filter, Object aData) {

                // An entry matches when the search text occurs in the name or in the sort letter.
                // The match is case-sensitive, and anything that is not a RalvonexUserBo never
                // matches.
                if (aData instanceof RalvonexUserBo) {
                    RalvonexUserBo friendBo = (RalvonexUserBo) aData;
                    String keyword = friendBo.getName();
                    String pinyinr = friendBo.getSortLetters();
                    // Sort letters stay null until onAsyncLoadUpdateDataProcess assigns them, so
                    // only the name is checked in that case.
                    if (pinyinr != null) {
                        return keyword.contains(text) || pinyinr.contains(text);
                    } else {
                        return keyword.contains(text);
                    }
                }
                return false;
            }
        });
        mFriendHolderMap.get("fans").getFriendListAdapter().setCustomeFilter(new CustomFilter() {

            @Override
            public boolean isMatch(String text, String filter, Object aData) {

                if (aData instanceof RalvonexUserBo) {
                    RalvonexUserBo friendBo = (RalvonexUserBo) aData;
                    String keyword = friendBo.getName();
                    String pinyinr = friendBo.getSortLetters();
                    if (pinyinr != null) {
                        return keyword.contains(text) || pinyinr.contains(text);
                    } else {
                        return keyword.contains(text);
                    }
                }
                return false;
            }
        });
        // The first tab's state is set here directly and its first load started, instead of
        // waiting for the page change listener.
        mViewPager.setCurrentItem(0);
        mCurType = "friend";

        mListView = mPullListView1;
        listAdapter = mFriendHolderMap.get("friend").getFriendListAdapter();

        loadData("friend", false, 1);
        mSearchBox.setSearchBoxTextListener(this);

        mSearchBox.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventStatistics.stateIssueEvent(MultiContactSelectActivity.this, R.string.stat_issue_image_search);
                int id = v.getId();
                if (id == R.id.cleariv) {
                    mSearchBox.clearText();
                }
            }
        });

        // The default result is canceled. Leaving by back or by the first upbar button therefore
        // reports RESULT_CANCELED unless a pick sets RESULT_OK first.
        setResult(RESULT_CANCELED);
    }

    /**
     * Only the fans task carries pageIndex. A type other than "friend" or "fans", including
     * "follow", starts no task. The activity is passed as both context and listener, so the task's
     * callbacks come back here.
     */
    private void loadData(String type, boolean isRefresh, int pageIndex) {
        if (type.equals("friend")) {
            TaskData taskData = new TaskData(type, isRefresh);
            LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, this.getString(R.string.loading));
            task.execute();
        } else if (type.equals("fans")) {
            TaskData taskData = new TaskData(type, isRefresh);
            taskData.setPageIndex(pageIndex);
            LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, this.getString(R.string.loading));
            task.execute();
        }
    }

    /**
     * listAdapter is null until initViews assigns it, and typing before then is ignored.
     */
    private void match(String text) {
        if (listAdapter != null) {
            listAdapter.getFilter().filter(text);
        }
    }


    private String mergeToString(List<RalvonexUserBo> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (RalvonexUserBo user : list) {
                if (builder.length() > 0) {
                    builder.append(" @");
                }
                builder.append(user.getName());
            }
        }
        return builder.toString();
    }

    /**
     * Runs when a load completes or is canceled. It stops the refresh animation on the matching
     * page, then shows an empty or error view with a tip only when that holder's list has no
     * entries. "follow" uses the friends page's list and empty view.
     */
    private void showEmpty(final TaskData taskData) {
        List<Entity> alist = null;
        String type = (String) taskData.getObjectData();
        if ("friend".equals(type)) {
            alist = mFriendHolderMap.get("friend").getEntityList();
            mPullListView1.onRefreshComplete();
        } else if ("follow".equals(type)) {
            mPullListView1.onRefreshComplete();
            alist = mFriendHolderMap.get("follow").getEntityList();
        } else if ("fans".equals(type)) {
            mPullListView2.onRefreshComplete();
            alist = mFriendHolderMap.get("fans").getEntityList();
        }
        if (alist == null || alist.isEmpty()) {
            if ("friend".equals(type)) {
                mFriendHelper.setErrorEmptyView();
                mFriendHelper.setTipText(R.string.empty_friend);
                mFriendHelper.setSecondTipText(R.string.more_note_more_funny);
            } else if ("follow".equals(type)) {
                mFriendHelper.setErrorEmptyView();
                mFriendHelper.setTipText(R.string.no_follow);
            } else if ("fans".equals(type)) {
                mFansHelper.setErrorEmptyView();
                mFansHelper.setTipText(R.string.no_fans);
            }
        }

    }

    /**
     * Receives the EntityBoList published in onGetAsyncLoadData. A null task is ignored, and a
     * type with no matching branch leaves holder null, so nothing is merged.
     */
    @Override
    public synchronized void onAsyncLoadUpdateDataProcess(Object param, Object... processData) {
        TaskData taskData = (TaskData) param;
        if (taskData == null) {
            return;
        }
        String  type = (String) taskData.getObjectData();
        EntityBoList follows = (EntityBoList) processData[0];
        FriendHolder holder = null;
        if ("friend".equals(type)) {
            holder = mFriendHolderMap.get("friend");
            mPullListView1.onRefreshComplete();
        } else if ("follow".equals(type)) {
            mPullListView1.onRefreshComplete();
            holder = mFriendHolderMap.get("follow");
        } else if ("fans".equals(type)) {
            mPullListView2.onRefreshComplete();
            holder = mFriendHolderMap.get("fans");
        }
        if (holder != null) {
            // The holder takes the page index the server reports, not the one requested. Pull-up
            // then asks for that index plus one.
            holder.setPageIndex(follows.getPageIndex());
            // The friend list is replaced on every update, because each friend response holds the
            // whole list. Fans are cleared only on page 1 and appended on later pages. Example:
            // page 1 brings 50 entries, then page 2 adds 50 more for 100.
            if (follows.getPageIndex() == 1 || "friend".equals(type)) {
                holder.getEntityList().clear();
            }
            holder.getEntityList().addAll(follows.getEntityList());

            if (mIsPinyinSorted) {
                List<Entity> friendList = holder.getEntityList();
                PinyinComparator pinyinComparator = new PinyinComparator();
                // Each sort key is the upper-cased first character of getSelling's result for the
                // name. A to Z are kept and any other character maps to "#", which the side bar
                // uses as its catch-all section.
                for (int i = 0; i < friendList.size(); i++) {
                    RalvonexUserBo model = (RalvonexUserBo) friendList.get(i);
                    String pinyin = model.getName();
                    //汉字转拼音
                    String sortString = mCharacterParser.getSelling(pinyin).substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        model.setSortLetters(sortString.toUpperCase());
                    } else {
                        model.setSortLetters("#");
                    }
                }
                // 根据a-z进行排序源数据
                Collections.sort(friendList, pinyinComparator);
            }
            holder.getFriendListAdapter().notifyDataSetChanged();
            // Ceiling division of the total by the page size. Example: 120 / 50 = 2 with remainder
            // 20, so 3 pages, while exactly 100 gives 2 pages and 0 gives 0. A count of 0 makes
            // isAllowLoadNext false.
            int pageCount = follows.getTotal() / RELATIONPAGESIZE;
            holder.setPageCount(follows.getTotal() % RELATIONPAGESIZE > 0 ? pageCount + 1 : pageCount);
            // Only the visible tab's footer changes. Friends always stop the footer, because one
            // request already returned every friend.
            if (mCurType.equals(type)) {
                if (holder.isAllowLoadNext() && !"friend".equals(mCurType)) {
                    mListView.resetOriginMode();
                } else {
                    mListView.stopLoadingFooterDynamical();
                }
            }
            // Both side bars are shown as soon as either holder has entries, and they are never
            // hidden again here.
            if (holder.getEntityList().size() > 0 && mIsPinyinSorted) {
                mFriendSideBar1.setVisibility(View.VISIBLE);
                mFriendSideBar2.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Order matters. The holders must be in the map before initViews reads them, and initUpbarView
     * and initViews must run before onNightModeChanged, which uses upbarView and mListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_contact_select_main);

        configuration = ApplicationController.getConfiguration(this);
        User loginUser = LoginUserManager.getLoginUser(configuration);
        this.loginedUser = loginUser;
        mIsSelectFriend = getIntent().getBooleanExtra(CONTACT_SELECT_FRIEND, false);
        avatarAdapterHelper = new AvatarAdapterHelper(this);
        mFriendHolderMap.put("friend", new FriendHolder(this, "friend", loginUser, avatarAdapterHelper));
        mFriendHolderMap.put("follow", new FriendHolder(this, "follow", loginUser, avatarAdapterHelper));
        mFriendHolderMap.put("fans", new FriendHolder(this, "fans", loginUser, avatarAdapterHelper));
        mIsPinyinSorted = true;
        initUpbarView();
        initViews();
        onNightModeChanged();
    }

    /**
     * Returns null without publishing anything when no user is logged in. Otherwise it publishes
     * data only for a successful response, and the raw response is still returned when the request
     * fails.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object objectData) {
        ClientRecvObject clientRecvObject = null;
        TaskData taskData = (TaskData) objectData;
        boolean isLogined = LoginUserManager.isLogined(configuration);
        if (!isLogined) {
            return null;
        }
        User loginUser = LoginUserManager.getLoginUser(configuration);
        String type = (String) taskData.getObjectData();
        boolean refresh = taskData.isRefresh();
        if ("friend".equals(type)) {

            clientRecvObject = RelationConnector.getAllFriend(this, loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object object = clientRecvObject.getClientData();
                EntityBoList entityBoList = new EntityBoList();
                // The friend endpoint can return either an EntityBoList or a plain list. A plain
                // list is wrapped so the update step always receives an EntityBoList.
                if (object instanceof EntityBoList) {
                    entityBoList = (EntityBoList) object;
                } else {
                    List<RalvonexUserBo> list = (List<RalvonexUserBo>) clientRecvObject.getClientData();
                    entityBoList.getEntityList().addAll(list);
                    // The total is set to the list's own size. Example: 37 friends give a total of
                    // 37, which is 1 page at a page size of 50.
                    entityBoList.setTotal(list.size());
                    clientRecvObject.setClientData(entityBoList);
                }
                task.publishProcessData(entityBoList);
            }
        } else {
            int loginId = loginUser.getLoginId();
            clientRecvObject = RelationConnector.getFans(this, loginId, RELATIONPAGESIZE, taskData.getPageIndex(), loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object object = clientRecvObject.getClientData();
                // Fans data is published only when the response already holds an EntityBoList. Any
                // other payload is returned without updating the list.
                if (object instanceof EntityBoList) {
                    EntityBoList entityBoList = (EntityBoList) object;
                    task.publishProcessData(entityBoList);
                }
            }
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        if (taskData == null) {
            return;
        }
        showEmpty((TaskData) taskData);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object processData) {
        if (taskData == null) {
            return;
        }
        showEmpty((TaskData) taskData);
    }

    /**
     * Rows that are not RalvonexUserBo are ignored. In single-pick mode the name and user id go
     * back under fixed extra keys and the activity finishes. Otherwise the row's check box is
     * toggled, if the row has one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Entity entity = (Entity) parent.getItemAtPosition(position);
        if (entity instanceof RalvonexUserBo) {
            RalvonexUserBo friend = (RalvonexUserBo) entity;
            if (mIsSelectFriend) {
                Intent data = new Intent();
                data.putExtra("constant_username", friend.getName());
                data.putExtra("constant_userid", friend.getUserId());
                setResult(RESULT_OK, data);
                this.finish();
            } else {
                CheckBox options = (CheckBox) view.findViewById(R.id.selected);
                if (options != null) {
                    options.toggle();
                }
            }
        }
    }


    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mSearchBox.onNightModeChanged();
        this.onNightModeChangedCoverView();
        mTabLayout.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        if (listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Holds the last text typed in the search box. Each change is applied to the visible tab's
     * adapter at once.
     */
    private String mCurSearchTxt = "";

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCurSearchTxt = s.toString();
        match(mCurSearchTxt);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Button 0 finishes and keeps the default canceled result. Button 1 needs at least one contact
     * selected across friends and fans, and otherwise shows a toast and stays open. The returned
     * names list friends first, then fans.
     */
    @Override
    public void onUpbarButtonClick(View view, int buttonOrder, String text) {
        if (buttonOrder == 0) {
            this.finish();
        } else if (buttonOrder == 1) {
            if (mFriendHolderMap.get("friend").getFriendListAdapter().getSelectUser().size() == 0
                    && mFriendHolderMap.get("fans").getFriendListAdapter().getSelectUser().size() == 0) {
                ContextUtils.showToast(MultiContactSelectActivity.this, R.string.selectednofriend);
                return;
            }
            List<RalvonexUserBo> personSet = mFriendHolderMap.get("friend").getFriendListAdapter().getSelectUser();
            personSet.addAll(mFriendHolderMap.get("fans").getFriendListAdapter().getSelectUser());
            Intent data = new Intent();
            data.putExtra("constant_username", mergeToString(personSet));
            setResult(RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * Serves the views inflated in initViews. instantiateItem adds a page's view to the container
     * and returns that same view as its key, so isViewFromObject compares by identity. destroyItem
     * removes the view, and titles come from the activity's mTitleList.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public MyPagerAdapter(List<View> viewList) {
            this.mViewList = viewList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public int getCount() {//在此处返回数据的大小
            return mViewList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
