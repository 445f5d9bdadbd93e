/*
 * Shows a user's relation lists in three tabs, keyed "friend", "follow" and "fans", each backed by
 * a FriendHolder that owns the tab's rows, page counters and adapter. onRefreshData packs the
 * shown tab's type and page into a TaskData and runs a LoadDataAsyncTaskEx with this fragment as
 * its listener. onGetAsyncLoadData fetches through RelationConnector and publishes an
 * EntityBoList, which onAsyncLoadUpdateDataProcess merges into the holder named by the task. The
 * completed and canceled callbacks then set the empty-view tips. initView must run before anything
 * that touches the views or holders, so onCreateView calls it first and does night-mode styling
 * and state restore afterwards.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RelationListViewAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.my.profile.MyProfileActivity;
import cn.ralvonex.light.profile.CharacterParser;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.ButtonGroupView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.RalvonexButton;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SearchClearEditText;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for async loading, row taps, night-mode events, top-bar buttons and the
 * bottom tab buttons, so all of these callbacks share the fields below.
 */
public class FriendListFragment extends BaseFragment implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,
        EventSimpleListener.OnNightModeChangedEventListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, ButtonGroupView.OnGroupButtonSelectedEventListener {
    /**
     * Argument key for the page size; a non-zero value replaces the default of 50 in onCreate.
     */
    public static final String PAGESIZE = "PAGESIZE";
    /**
     * Unfiltered copy of the shown tab's rows, used as the base for name filtering; it stays null
     * until a tab switch or a load for the shown tab, and filterData does nothing while it is
     * null.
     */
    List<Entity> SourceDataList;
    private static final String TAG = "FriendListFragment";
    /**
     * Static, so every instance shares it, but onCreate resets it from each fragment's arguments;
     * the same value sets the request size and the page-count arithmetic.
     */
    private static int RELATIONPAGESIZE = 50;
    // 列表组件
    private PullToRefreshListView listView;
    /**
     * Name of the launching screen from the "Launch_parent" argument; it changes tap behaviour,
     * follow buttons and reload-on-result.
     */
    private String launchParent;
    private Configuration configuration;
    // 顶部工具栏
    private UpbarView upbarView;
    // 按钮工具栏
    private ButtonGroupView linearLayoutButton;
    private Button mRefreshButton;
    // 空页时的状态
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * One holder per tab type, filled by initView; before onCreateView has run it is empty and
     * lookups return null.
     */
    private final Map<String, FriendHolder> mFriendHolderMap = new HashMap<>();
    // 当前列表视图类型: friend,follow,fans
    private String mCurrentViewType = "friend";
    private String windowTitle;
    // 由站短页面启动时为true：隐藏顶部工具栏，点击条目进入发私信
    private boolean mIsZhanDuanShow = false;
    /**
     * Whose follows and fans are requested; the friend list is always fetched for the logged-in
     * user.
     */
    private int userId;
    private View mContentView;

    private CharacterParser mCharacterParser;
    private SearchClearEditText mClearEditText;
    private final boolean mIsDirectChat;
    /**
     * Read by each FriendHolder constructor, so onCreate must settle it before initView builds the
     * holders.
     */
    private boolean isShowFollowBtn;
    private TextView mDialog;
    public static final String IS_PINYIN_SORTED = "IS_PINYIN_SORTED";
    /**
     * Taken from the arguments with default true; when false, the search box is hidden and
     * filtering never runs.
     */
    private boolean mIsPinyinSorted;
    private AvatarAdapterHelper avatarAdapterHelper;

    /**
     * Only sets defaults; the real configuration comes from the arguments in onCreate.
     */
    public FriendListFragment() {
        super();
        mIsDirectChat = false;
        isShowFollowBtn = true;
    }

    /**
     * Rebuilds the shown tab's rows from SourceDataList, either all of them or only the matches,
     * then refreshes the adapter. Example: filter "li" keeps "Alice", because "ALICE" contains
     * "LI".
     */
    private void filterData(String filterStr) {
        if (SourceDataList == null) {
            return;
        }
        // The holder's list is the same object its adapter was built on, so filling it in place is
        // what changes the screen.
        FriendHolder friendHolder = mFriendHolderMap.get(mCurrentViewType);
        List<Entity> sortList = new ArrayList<>();
        // An empty filter shows the shown tab's loaded list unfiltered.
        if (TextUtils.isEmpty(filterStr)) {
            // Aliasing SourceDataList is fine here: the clear below empties the holder's list,
            // which is a separate copy made with new ArrayList, not this one.
            sortList = SourceDataList;
        } else {
            sortList.clear();
            for (Iterator iterator = SourceDataList.iterator(); iterator.hasNext(); ) {
                RalvonexUserBo sortModel = (RalvonexUserBo) iterator.next();
                String name = sortModel.getName();
                // A row matches when its name contains the filter, ignoring case, or when the
                // pinyin of the name starts with it. Every entry is cast to RalvonexUserBo, so the
                // source list must hold only user objects.
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || mCharacterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    sortList.add(sortModel);
                }
            }
        }
        // Cleared and refilled instead of replaced, so the adapter keeps pointing at the same
        // list.
        friendHolder.getEntityList().clear();
        friendHolder.getEntityList().addAll(sortList);
        friendHolder.getFriendListAdapter().notifyDataSetChanged();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Every view lookup goes through mContentView, so this may only run after onCreateView has
        // inflated the layout.
        upbarView = (UpbarView) mContentView.findViewById(R.id.top);
        upbarView.setWindowTitle(windowTitle);
        upbarView.setUpbarCallbackListener(this);
        if (mIsZhanDuanShow) {
            upbarView.setVisibility(View.GONE);
        }

        // Gives filterData the pinyin of each name for prefix matching.
        mCharacterParser = CharacterParser.getInstance();
        mDialog = (TextView) mContentView.findViewById(R.id.dialog);
        mClearEditText = (SearchClearEditText) mContentView.findViewById(R.id.clearedittext);

        listView = (PullToRefreshListView) mContentView.findViewById(R.id.country_lvcountry);
        // 点击条目打开用户资料或发私信
        listView.setOnItemClickListener(this);

        linearLayoutButton = (ButtonGroupView) mContentView.findViewById(R.id.buttongroup);
        linearLayoutButton.setOnButtonSelectedEventListener(this);

        // The framework view with id android.R.id.empty becomes the list's empty view, and
        // EmptyViewHelper drives its tips and states.
        View view = mContentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), view);
        mEmptyViewHelper.setViewEnabled(false);
        listView.setEmptyView(view);
        //加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Only puts the footer into its refreshing state; the next-page fetch itself
                // starts in onPullUpToRefresh below.
                listView.showFooterRefreshing();

            }
        });
        //下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down reloads page 1 as a refresh and shows the loading dialog.
                onRefreshData(true, 1, true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is the last page loaded plus one; after page 2 has arrived, this
                // asks for page 3.
                FriendHolder friendHolder = mFriendHolderMap.get(mCurrentViewType);
                int pageIndex = friendHolder.getPageIndex() + 1;
                onRefreshData(false, pageIndex, false);
            }

        });
        // 绑定文本变化侦听
        if (mIsPinyinSorted) {
            // Each keystroke refilters at once from SourceDataList; an empty box restores the full
            // list.
            mClearEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        else{
            // With pinyin sorting off, the search box is hidden and filterData is never reached.
            mClearEditText.setVisibility(View.GONE);
        }
        // 生成数据
        User loginUser = LoginUserManager.getLoginUser(configuration);
        avatarAdapterHelper = new AvatarAdapterHelper(getActivity());
        // All three holders share one AvatarAdapterHelper and the same logged-in user; they get
        // their follow-button setting from isShowFollowBtn as it stands now.
        mFriendHolderMap.put("friend", new FriendHolder(getActivity(), "friend", loginUser, avatarAdapterHelper));
        mFriendHolderMap.put("follow", new FriendHolder(getActivity(), "follow", loginUser, avatarAdapterHelper));
        mFriendHolderMap.put("fans", new FriendHolder(getActivity(), "fans", loginUser, avatarAdapterHelper));
        mRefreshButton = (Button) mContentView.findViewById(R.id.refresh_btn);
        // Goes through onRefresh, so a tap without network shows the no-network state instead of
        // loading.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    /**
     * Reads the shown tab type back, lets each holder append its saved rows and counters, then
     * attaches the shown tab's adapter and sets the footer state; it always returns true.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mCurrentViewType = savedInstanceState.getString("instance_state");
        for (FriendHolder friendHolder : mFriendHolderMap.values()) {
            friendHolder.restoreInstanceState(savedInstanceState);
        }

        FriendHolder friendHolder = mFriendHolderMap.get(mCurrentViewType);
        listView.setAdapter(friendHolder.getFriendListAdapter());
        // The footer stays usable only while more pages remain; otherwise it is switched off.
        if (friendHolder.isAllowLoadNext()) {
            listView.resetOriginMode();
        } else {
            listView.stopLoadingFooterDynamical();
        }
        return true;
    }

    /**
     * Switching to the tab already shown does nothing, and without network the switch is refused
     * with a toast, so the previous tab stays shown.
     */
    private void setListViewType(String entityType) {
        if (mCurrentViewType.equals(entityType)) {
            return;
        }
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return;
        }
        mCurrentViewType = entityType;
        FriendHolder friendHolder = mFriendHolderMap.get(entityType);
        // A copy, so later filtering of the holder's list cannot shrink the filter base.
        SourceDataList = new ArrayList<>(friendHolder.getEntityList());
        listView.setAdapter(friendHolder.getFriendListAdapter());
        // On the first visit to a tab, it is marked loaded and the header refreshing state is
        // shown; later visits only restore the footer state.
        if (!friendHolder.isLoaded()) {
            mEmptyViewHelper.setViewEnabled(false);
            listView.resetOriginMode();
            friendHolder.setLoaded(true);
            listView.showHeaderRefreshing();
        } else if (friendHolder.isAllowLoadNext()) {
            listView.resetOriginMode();
        } else {
            listView.stopLoadingFooterDynamical();
        }
    }

    public String getCurrentLaunchParent() {
        return launchParent;
    }

    public String getCurrentViewType() {
        return mCurrentViewType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result reloads page 1 unless this list was launched from
        // RalvonexAccountListInfoActivity.
        if (resultCode == Activity.RESULT_OK && !"RalvonexAccountListInfoActivity".equals(launchParent)) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... values) {
        // Receives the EntityBoList published by onGetAsyncLoadData. The tab is taken from the
        // TaskData, not from mCurrentViewType, so results go to the tab that asked for them even
        // if another tab is shown now.
        TaskData taskData = (TaskData) object;
        if (taskData == null) {
            return;
        }
        String entityType = (String) taskData.getObjectData();
        EntityBoList entityBoList = (EntityBoList) values[0];
        FriendHolder friendHolder = null;
        if ("friend".equals(entityType)) {
            friendHolder = mFriendHolderMap.get("friend");
        } else if ("follow".equals(entityType)) {
            friendHolder = mFriendHolderMap.get("follow");
            // Loads of follow or fans set this static flag on MyProfileActivity; friend loads
            // leave it unchanged.
            MyProfileActivity.isRelationChanged = true;
        } else if ("fans".equals(entityType)) {
            friendHolder = mFriendHolderMap.get("fans");
            MyProfileActivity.isRelationChanged = true;
        }
        // 更新数据
        if (friendHolder != null) {
            friendHolder.setPageIndex(entityBoList.getPageIndex());
            // Page 1 replaces the rows and later pages are appended; friend results always
            // replace, because all friends come in one reply.
            if (entityBoList.getPageIndex() == 1 || "friend".equals(entityType)) {
                friendHolder.getEntityList().clear();
            }
            // 加到现有列表的后面
            friendHolder.getEntityList().addAll(entityBoList.getEntityList());

            // Kept as the base list for name filtering: a copy of every page loaded for the shown
            // tab.
            if (mCurrentViewType.equals(entityType)) {
                SourceDataList = new ArrayList<>(friendHolder.getEntityList());
            }

            friendHolder.getFriendListAdapter().notifyDataSetChanged();
            int total = entityBoList.getTotal();
            // Page count is total divided by page size, rounded up: total 120 with size 50 gives
            // 2, plus 1 for the remainder 20, so 3 pages; total 100 gives exactly 2.
            int pageCount = total / RELATIONPAGESIZE;
            if ((total % RELATIONPAGESIZE) > 0) {
                pageCount += 1;
            }
            // isAllowLoadNext compares this count with the page index stored above.
            friendHolder.setPageCount(pageCount);
            // 停止加载标志
            if (mCurrentViewType.equals(entityType)) {
                if (friendHolder.isAllowLoadNext()) {
                    listView.resetOriginMode();
                } else {
                    listView.stopLoadingFooterDynamical();
                }
                // 好友的列表一次性全部加载，不启动上拉加载
                if ("friend".equals(mCurrentViewType)) {
                    // Overrides the branch above for friends, so pull-up loading never starts on
                    // that tab.
                    listView.stopLoadingFooterDynamical();
                }
            }
            int mCountList = friendHolder.getEntityList().size();
        }
    }

    /**
     * 底部标签被选中
     *
     * @param tag 选中的标签
     */
    @Override
    public void onButtonSelected(String groupId, RalvonexButton button, String tag) {
        // The button tag is used directly as the tab type, so tags must be "friend", "follow" or
        // "fans".
        setListViewType(tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are required, because extras is dereferenced without a null check; the config
        // comes first because later steps pass it to the login lookups.
        super.onCreate(savedInstanceState);

        // 准备好配置类
        configuration = ApplicationController.getConfiguration(getActivity());
        // 获取列表类型
        final Bundle extras = getArguments();
        // A given "constant_type" must be one of the three holder keys; otherwise the holder
        // lookup in onCreateView finds nothing.
        if (!TextUtils.isEmpty(extras.getString("constant_type"))) {
            mCurrentViewType = extras.getString("constant_type");
        }
        if (!TextUtils.isEmpty(extras.getString("constant_title"))) {
            windowTitle = extras.getString("constant_title");
        } else {
            windowTitle = getString(R.string.friend_center);
        }

        launchParent = extras.getString("Launch_parent");
        // Launched from ZhanDuanActivity, the top bar is hidden and taps open a private message.
        // Launched from RalvonexAccountListInfoActivity, follow buttons are hidden.
        if (launchParent != null) {
            // "ProfileTabFragment" is matched but changes nothing, so it keeps the defaults.
            if (launchParent.equals("ZhanDuanActivity")) {
                mIsZhanDuanShow = true;
            } else if (launchParent.equals("ProfileTabFragment")) {
            } else if (launchParent.equals("RalvonexAccountListInfoActivity")) {
                isShowFollowBtn = false;
            }
        }
        // A missing PAGESIZE argument reads as 0 and restores the default 50, so a size left by an
        // earlier instance does not carry over.
        if (extras.getInt(PAGESIZE) != 0) {
            RELATIONPAGESIZE = extras.getInt(PAGESIZE);
        } else {
            RELATIONPAGESIZE = 50;
        }
        mIsPinyinSorted = extras.getBoolean(IS_PINYIN_SORTED, true);
        setHasOptionsMenu(true);
        // Registers this fragment for the events that call onNightModeChanged.
        EventHandlerManager.getInstance().registerEventListener(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu optionsMenu, final MenuInflater optionsMenuInflater) {
        optionsMenuInflater.inflate(R.menu.option, optionsMenu);
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters: userId first, then initView builds views and holders, then the shown
        // tab's adapter and its first load, then styling, and last the restore.
        mContentView = inflater.inflate(R.layout.friend_main, null);

        User loginUser = LoginUserManager.getLoginUser(configuration);
        final Bundle extras = getArguments();
        // 确定用户userId, 默认为登录用户
        userId = extras.getInt("constant_userid", -1);
        // A missing "constant_userid" reads as -1, so the logged-in user's id is used.
        if (userId < 0) {
            userId = (loginUser.getLoginId());
        }

        initView();
        // 刷新登录用户的好友状况
        RelationUserHelper.refreshUserRelationReference(getActivity(), loginUser);
        // start load data
        FriendHolder friendHolder = mFriendHolderMap.get(mCurrentViewType);
        listView.setAdapter(friendHolder.getFriendListAdapter());
        // First load of page 1 for the shown tab, as a non-refresh and with the loading dialog.
        onRefreshData(false, 1, true);
        friendHolder.setLoaded(true);
        // Called only now, because onNightModeChanged returns early while upbarView is null.
        onNightModeChanged();

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        return mContentView;
    }

    /**
     * 异步回调原型
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object object) {
        // Fetches the tab named in the TaskData and publishes an EntityBoList on success. Friends
        // come unpaged for the logged-in user; follows and fans are paged for userId with
        // RELATIONPAGESIZE. The returned ClientRecvObject, possibly null, reaches
        // onGetAsyncLoadDataCompleted.
        ClientRecvObject clientRecvObject = null;
        User loginUser = LoginUserManager.getLoginUser(configuration);

        TaskData taskData = (TaskData) object;
        String entityType = (String) taskData.getObjectData();

        if ("friend".equals(entityType)) {
            clientRecvObject = RelationConnector.getAllFriend(getActivity(), loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientObject = clientRecvObject.getClientData();
                EntityBoList entityBoList = new EntityBoList();
                // The friend reply may be an EntityBoList or a plain entity list; a plain list is
                // wrapped, with total set to its size, e.g. 7 friends give total 7.
                if (clientObject instanceof EntityBoList) {
                    entityBoList = (EntityBoList) clientObject;
                } else {
                    List<Entity> entityList = (List<Entity>) clientRecvObject.getClientData();
                    entityBoList.getEntityList().addAll(entityList);
                    entityBoList.setTotal(entityList.size());
                    // The wrapped result is stored back because onGetAsyncLoadDataCompleted casts
                    // the client data to EntityBoList to read its total.
                    clientRecvObject.setClientData(entityBoList);
                }
                task.publishProcessData(entityBoList);
            }
        } else if ("follow".equals(entityType)) {
            clientRecvObject = RelationConnector.getFollows(getActivity(), userId, RELATIONPAGESIZE, taskData.getPageIndex(),
                    loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientObject = clientRecvObject.getClientData();
                // Follow and fans data that is not an EntityBoList is not published, so the
                // holder's rows stay unchanged.
                if (clientObject instanceof EntityBoList) {
                    task.publishProcessData((EntityBoList) clientObject);
                }
            }
        } else if ("fans".equals(entityType)) {
            clientRecvObject = RelationConnector.getFans(getActivity(), userId, RELATIONPAGESIZE, taskData.getPageIndex(),
                    loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientObject = clientRecvObject.getClientData();
                if (clientObject instanceof EntityBoList) {
                    task.publishProcessData((EntityBoList) clientObject);
                }
            }
        }
        return clientRecvObject;
    }

    /**
     * 取消异步回调原型
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object arg) {
        // Stops the refresh indicator and shows the error empty view with a tip for the canceled
        // tab; the friend tip gets a second line.
        listView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        TaskData taskData = (TaskData) arg;
        if (taskData != null) {
            String entityType = (String) taskData.getObjectData();
            if ("friend".equals(entityType)) {
                mEmptyViewHelper.setTipText(R.string.empty_friend);
                mEmptyViewHelper.setSecondTipText(R.string.more_note_more_funny);
            } else if ("follow".equals(entityType)) {
                mEmptyViewHelper.setTipText(R.string.no_follow);
            } else if ("fans".equals(entityType)) {
                mEmptyViewHelper.setTipText(R.string.no_fans);
            }
        }
    }

    /**
     * 异步回调原型
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object resultObject) {
        // Ends the refresh indicator first, whatever the result. Another result type returns at
        // once; a null result falls into the failure branch below.
        listView.OnRefreshSuccess();
        if (resultObject != null && !(resultObject instanceof ClientRecvObject)) {
            return;
        }
        ClientRecvObject clientRecvObject = (ClientRecvObject) resultObject;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            // 处理空页面信息
            if (clientRecvObject.getClientData() != null && ((EntityBoList) clientRecvObject.getClientData()).getTotal() < 1) {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.setErrorEmptyView();
                TaskData taskData = (TaskData) object;
                if (taskData != null) {
                    String entityType = (String) taskData.getObjectData();
                    if ("friend".equals(entityType)) {
                        mEmptyViewHelper.setTipText(R.string.empty_friend);
                        mEmptyViewHelper.setSecondTipText(R.string.more_note_more_friend);
                    } else if ("follow".equals(entityType)) {
                        mEmptyViewHelper.setTipText(R.string.no_follow);
                    } else if ("fans".equals(entityType)) {
                        mEmptyViewHelper.setTipText(R.string.no_fans);
                    }
                }
            }
        } else {
            // A null or failed reply shows the no-network empty view and an error message built
            // from the reply.
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ClientMessageUtils.showErrorMessage(getActivity(), clientRecvObject);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
        // Rows that are not RalvonexUserBo are ignored.
        final Entity entity = (Entity) adapterView.getItemAtPosition(position);
        if (entity instanceof RalvonexUserBo) {
            final RalvonexUserBo ralvonexUserBo = (RalvonexUserBo) entity;
            // Normally opens the tapped user's profile from id and name; when launched from
            // ZhanDuanActivity it opens the private-message screen for that user.
            if (!mIsZhanDuanShow) {
                final User user = new User();
                user.setLoginId(ralvonexUserBo.getId());
                user.setUserName(ralvonexUserBo.getName());
                ActivityBuilder.showMyProfileActivity(getActivity(), user);
            } else {
                ActivityBuilder.showIssueMessageActivity(getActivity(), ralvonexUserBo.getId(), ralvonexUserBo.getName(), 0, true);
            }
        }
    }

    /**
     * 用于实现该接口以响应夜间模式改变事件
     */
    @Override
    public void onNightModeChanged() {
        // Can arrive before initView has run; the null top bar marks that case.
        if (upbarView == null) {
            return;
        }
        upbarView.onNightModeChanged();
        final ListView realListView = (ListView) listView.getRefreshableView();
        EntityListView.initList(realListView);
        listView.setNightModeChanged();
        // The divider is cleared after initList has styled the inner list.
        listView.getRefreshableView().setDivider(null);

        // Every holder's adapter is refreshed, not only the shown one, so hidden tabs are restyled
        // too.
        for (FriendHolder friendHolder : mFriendHolderMap.values()) {
            friendHolder.getFriendListAdapter().notifyDataSetChanged();
        }
        linearLayoutButton.onNightModeChanged();
        // The activity's main view is recolored only with pinyin sorting on, the fragment
        // attached, and no ZhanDuan launch.
        if (mIsPinyinSorted) {
            mClearEditText.onNightModeChanged();
            if (isAdded() && !mIsZhanDuanShow) {
                View main = getActivity().findViewById(R.id.main);
                main.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
            }
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.back) {
            getActivity().finish();
            return true;
        }
        if (item.getItemId() == R.id.refresh) {
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem login = menu.findItem(R.id.login);
        if (login != null) {
            if (LoginUserManager.isLogined(configuration)) {
                login.setTitle(R.string.issue);
            } else {
                login.setTitle(R.string.login);
            }
        }
    }

    @Override
    public void onBrightnessChanged() {
    }

    /**
     * Reloads page 1 of the shown tab as a refresh without the dialog; the refresh button, the
     * menu item and activity results all use it.
     */
    @Override
    public void onRefresh() {
        if (ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            onRefreshData(true, 1, false);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
        }
    }

    /**
     * 重新加载数据
     */
    public void onRefreshData(boolean isRefresh, int pageIndex, boolean showLoadingDialog) {
        // Without network, only the no-network empty view is shown and no task starts.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);

        // The TaskData carries the tab type and page, so each callback knows which holder the
        // result belongs to.
        TaskData taskData = new TaskData(mCurrentViewType, isRefresh);
        taskData.setPageIndex(pageIndex);
        // A null message is passed when no loading dialog is wanted.
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, showLoadingDialog ? getString(R.string.loading) : null);
        task.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holders store their loaded flag under "instance_state" plus the type, e.g.
        // "instance_statefriend", so it does not clash with this key.
        outState.putString("instance_state", mCurrentViewType);
        // 根据每个tab，存放对应restore点的内容
        for (FriendHolder friendHolder : mFriendHolderMap.values()) {
            friendHolder.saveInstanceState(outState);
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        // Index 1 shows the header refreshing state, unless a refresh is already running, and
        // needs network; index 0 closes the activity.
        if (index == 1) {
            if (ContextUtils.checkNetworkConnection(getActivity())) {
                if (listView != null && !listView.isRefreshing()) {
                    listView.showHeaderRefreshing();
                }
            } else {
                ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            }
        } else if (index == 0) {
            getActivity().finish();
        }
    }

    /**
     * Per-tab state. The adapter is built on mEntityList itself, so that list is final and is
     * changed in place, followed by notifyDataSetChanged.
     */
    private class FriendHolder {

        private final List<Entity> mEntityList = new ArrayList<>();
        private final RelationListViewAdapter mFriendListAdapter;
        /**
         * Starts at 1, the first page requested on load.
         */
        private int mPageIndex = 1;
        private int mPageCount = 0;
        private boolean mLoaded;
        private final String type;

        public FriendHolder(Activity activity, String type, User loginUser, AvatarAdapterHelper avatarAdapterHelper) {
            this.type = type;
            mFriendListAdapter = new RelationListViewAdapter(activity, loginUser, getEntityList(), avatarAdapterHelper,
                    type);
            mFriendListAdapter.setShowItemDivider(true);
            mFriendListAdapter.setShowFollowBtn(isShowFollowBtn);
        }

        private List<Entity> getEntityList() {
            return mEntityList;
        }

        public RelationListViewAdapter getFriendListAdapter() {
            return mFriendListAdapter;
        }

        public int getPageCount() {
            return mPageCount;
        }

        public int getPageIndex() {
            return mPageIndex;
        }

        public String getType() {
            return type;
        }

        /**
         * A page count of 0, meaning not yet loaded or nothing there, blocks further loading; with
         * 3 pages, page index 2 allows more and index 3 does not.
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
         * Keys carry the type as a suffix so the three holders share one Bundle; saved rows are
         * appended to whatever the list already holds.
         */
        public void restoreInstanceState(Bundle savedInstanceState) {
            // 查询出对应的savedInstanceState信息
            @SuppressWarnings("unchecked")
            final List<Entity> entityList = (List<Entity>) savedInstanceState.getSerializable("instance_data" + type);
            if (entityList != null) {
                mEntityList.addAll(entityList);
                mFriendListAdapter.notifyDataSetChanged();
            }
            mPageIndex = savedInstanceState.getInt("instance_page_index" + type);
            mLoaded = savedInstanceState.getBoolean("instance_state" + type);
            mPageCount = savedInstanceState.getInt("instance_page_count" + type);
        }

        public void saveInstanceState(Bundle outState) {
            // 保存对应的savedInstanceState信息
            outState.putSerializable("instance_data" + type, (ArrayList<Entity>) mEntityList);
            outState.putInt("instance_page_index" + type, mPageIndex);
            outState.putBoolean("instance_state" + type, mLoaded);
            outState.putInt("instance_page_count" + type, mPageCount);
        }

        public void setLoaded(boolean isLoaded) {
            mLoaded = isLoaded;
        }

        public void setPageCount(int mPageCount) {
            this.mPageCount = mPageCount;
        }

        public void setPageIndex(int mPageIndex) {
            this.mPageIndex = mPageIndex;
        }

    }
}
