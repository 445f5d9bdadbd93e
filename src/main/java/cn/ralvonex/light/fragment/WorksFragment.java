/*
 * Shows one user's works as a list: a header with two optional entries picked by the user id, then
 * an ongoing live room, a video group laid out two per row, and an article group. Loading runs
 * through LoadDataAsyncTaskEx. onGetAsyncLoadData fetches the data and hands each group it gets to
 * task.publishProcessData. onAsyncLoadUpdateDataProcess rebuilds the list from such a group, and
 * onGetAsyncLoadDataCompleted sets up the empty view from the final result. Deleting a live room
 * uses the same task with TYPE_DEL_LIVE and reloads page one on success. For the daily account, a
 * content observer writes download progress into status, which toShowText turns into the label
 * that onClick later compares to choose between opening and downloading.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RalvonexAccountListInfoAdapter;
import cn.ralvonex.light.bo.AnchorRoomBaseInfoEx;
import cn.ralvonex.light.bo.GroupCountBo;
import cn.ralvonex.light.bo.ListTwoBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountListGroupInfoBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.DownloadAppObserver;
import cn.ralvonex.light.module.OnDeleteLiveListener;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.PackageUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.ViewUtil;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的作品页面
 */
public class WorksFragment extends BaseFragment implements AdapterView.OnItemClickListener, AsyncLoadDataListenerEx,
        OnDeleteLiveListener, View.OnClickListener {

    private final static String TAG = WorksFragment.class.getSimpleName();
    private ListView mListView;
    private RalvonexAccountListInfoAdapter mRalvonexAccountListInfoAdapter;
    /**
     * Backs the adapter, which is built over this same instance, so it is cleared and refilled in
     * place and never replaced.
     */
    private List<Entity> entityList = new ArrayList<Entity>();
    /**
     * Task type codes carried in TaskData; every async callback branches on them.
     */
    private static final int TYPE_LOAD_WORKS = 0;
    private static final int TYPE_DEL_LIVE = 1;
    private EmptyViewHelper mEmptyViewHelper;
    private View mContentView;
    private int mUserId;
    /**
     * Set by the host through setOnClickRefreshListener; the refresh button does nothing while it
     * is null.
     */
    private OnClickRefreshListener onClickRefreshListener;
    private ConfigurationEx mConfiguration;
    /**
     * Empty until onCreateView builds it from mUserId, e.g. user 42 gives
     * "ralvonex_account_user_list_cache_42".
     */
    private String ralvonexAccountListCacheKey = "";
    /**
     * True only when the logged-in id equals mUserId; it picks "my" or "his" group names, hides
     * paddingView and keeps the video group header even with zero videos.
     */
    private boolean mIsLoginUser = false;
    private View mHeaderView;
    /**
     * Assigned in initHeaderView; onNightModeChanged styles the wenxue pair or the daily views
     * only for the matching user id.
     */
    private View tyWenxueView, dailyView, dailyDivider, wenxueDivider;
    private TextView mTextViewDailyTitle;

    private TextView mTextViewDownload;//下载成功和未下载显示的文字内容

    private static final String TY_DAILY_ID = "97594351";//天涯日报的id
    private static final String TY_WENXUE_ID = "23311065";//天涯文学社的id

    private View emptyView;

    private View paddingView;// 填充view，非本人时显示
    private boolean showPadding = false;

    private static final int STATUS_DOWNLOAD = 0;// 没有下载
    private static final int STATUS_DOWNLOADING = 1;// 正在下载
    private static final int STATUS_DOWNLOADSUCCESS = 2;// 下载成功
    /**
     * Written by mDownListener and read by toShowText; when the app is not installed only
     * STATUS_DOWNLOADING changes the label, any other value shows the download text.
     */
    private int status = STATUS_DOWNLOAD;// 0 表示没有下载 1 表示正在下载 2下载成功

    /**
     * 下载应用的状态监听
     */
    private DownloadAppObserver mDownloadAppObserver;
    /**
     * Success and failure both clear the stored download id to 0, so the next onResume queries
     * with 0 instead of the finished download.
     */
    private DownloadAppObserver.OnDownloadAppListener mDownListener = new DownloadAppObserver.OnDownloadAppListener() {
        @Override
        public void onDownloading() {// 正在下载
            Log.d(TAG, "onDownloading...");
            status = STATUS_DOWNLOADING;
        }

        @Override
        public void onDownloadSuccess() {// 下载成功
            Log.d(TAG, "onDownloadSuccess...");
            // 把下载的ID刷新为0
            mConfiguration.setDownloadTYDLId(0l);
            status = STATUS_DOWNLOADSUCCESS;
        }

        @Override
        public void onDownloadFailed() {// 下载失败
            Log.d(TAG, "onDownloadFailed...");
            // 把下载的ID刷新为0
            mConfiguration.setDownloadTYDLId(0l);
            status = STATUS_DOWNLOAD;
        }

        @Override
        public void onDownloadInit() {// 初始
            Log.d(TAG, "onDownloadInit...");
            status = STATUS_DOWNLOAD;
        }
    };

    /**
     * inflate 头部View
     */
    private View initHeaderView() {
        // Inflated with no parent; initialView attaches it to the list with addHeaderView.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.user_profile_works_header, null);
        tyWenxueView = rootView.findViewById(R.id.ty_wenxue_layout);
        tyWenxueView.setOnClickListener(this);
        wenxueDivider = rootView.findViewById(R.id.wenxue_divider);

        // 设置天涯文学社布局的可见性
        if (TY_WENXUE_ID.equals(String.valueOf(mUserId))) {
            tyWenxueView.setVisibility(View.VISIBLE);
        } else {
            tyWenxueView.setVisibility(View.GONE);
        }

        dailyView = rootView.findViewById(R.id.ty_ribao_layout);
        dailyView.setOnClickListener(this);
        mTextViewDownload = (TextView) rootView.findViewById(R.id.download);
        mTextViewDailyTitle = (TextView) rootView.findViewById(R.id.ribao_title);
        dailyDivider = rootView.findViewById(R.id.ribao_divider);
        // 设置天涯日报布局的可见性
        if (TY_DAILY_ID.equals(String.valueOf(mUserId))) {
            dailyView.setVisibility(View.VISIBLE);

            toShowText();

            // 1s . 在进行刷新下
            mTextViewDownload.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        toShowText();
                    }
                }
            }, 1000);
        } else {
            dailyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * 初始化视图
     */
    private void initialView() {
        // The header is added here, before any adapter exists; the adapter is only set later in
        // onAsyncLoadUpdateDataProcess, so this order always holds.
        mHeaderView = initHeaderView();

        mListView = (ListView) mContentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.addHeaderView(mHeaderView);

        emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        // The list shows emptyView while it has no adapter or no items.
        mListView.setEmptyView(emptyView);

        // 下面的刷新
        Button button = (Button) mContentView.findViewById(R.id.refresh_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickRefreshListener != null) {
                    onClickRefreshListener.OnRefresh();
                }
            }
        });

        Button btnTip = (Button) mContentView.findViewById(R.id.btn_tip);
        btnTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The padding view is visible only when viewing someone else's works.
        paddingView = mContentView.findViewById(R.id.padding_view);
        if (mIsLoginUser) {
            paddingView.setVisibility(View.GONE);
        } else {
            paddingView.setVisibility(View.VISIBLE);
        }

        // Applies the current style now that the header and list views exist; onNightModeChanged
        // dereferences them without null checks.
        onNightModeChanged();
    }

    /**
     * 创建作品页面
     *
     * @param user 用户
     * @return
     */
    public static WorksFragment newInstance(User user) {
        // The user is stored under "constant_user" and onCreateView reads it back unchecked, so
        // the fragment must be created here and not through a bare constructor.
        WorksFragment fragment = new WorksFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("constant_user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 下载按钮
     */
    private void toShowText() {
        // Priority: installed app gives the open label; otherwise the downloading label while
        // status is STATUS_DOWNLOADING, else the download label.
        if (PackageUtils.isRalvonexDailyAppInstalled(getActivity())) {// 安装了天涯日报APP
            this.mTextViewDownload.setText(getResources().getString(R.string.open_ribao));
        } else {
            if (status == STATUS_DOWNLOADING) {// 还在下载
                this.mTextViewDownload.setText(getResources().getString(R.string.downloading_ribao));
            } else {
                this.mTextViewDownload.setText(getResources().getString(R.string.download_ribao));
            }
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View getScrollableView() {
        return mListView;
    }

    /**
     * 加载作品列表数据
     *
     * @param isRefresh    是否刷新
     * @param pageIndex    页码
     * @param showProgress 显示进度条
     */
    public void loadListData(boolean isRefresh, int pageIndex, boolean showProgress) {
        // The payload is null and pageIndex decides the work: onGetAsyncLoadData only fetches for
        // page 1, so any other index ends with a null result.
        TaskData td = new TaskData(TYPE_LOAD_WORKS, null, isRefresh);
        td.setPageIndex(pageIndex);
        // The only difference is the extra loading text passed to the task when a progress
        // indicator is wanted.
        if (showProgress) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, td, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, td).execute();
        }
    }

    /**
     * 对作品信息分组：直播间、视频分组、文章分组
     *
     * @param liveRoomGroupInfoBo 作品信息集合
     * @return 分组后的列表，列表顶端为正在直播的直播间
     */
    private List<Entity> groupData(RalvonexAccountListGroupInfoBo liveRoomGroupInfoBo) {
        // A null group yields null, which onAsyncLoadUpdateDataProcess treats as nothing to add.
        if (liveRoomGroupInfoBo == null) {
            return null;
        }

        // 分组后的结果
        List<Entity> liveRooms = new ArrayList<Entity>();

        // 直播间
        AnchorRoomBaseInfoEx liveRoom = liveRoomGroupInfoBo.getAnchorRoomBaseInfoEx();
        // The live room is listed first, and only when it has a LiveRoomBo whose live status is
        // non-zero.
        if (liveRoom != null) {
            if (liveRoom.getLiveRoomBo() != null) {
                if (liveRoom.getLiveRoomBo().getLiveStatus() != 0) {
                    liveRooms.add(liveRoom);
                }
            }
        }

        // 微视频Group
        GroupCountBo groupCountBo = new GroupCountBo();

        // Type 0 marks the video group header; the article header below uses type 1.
        groupCountBo.setType(0);
        groupCountBo.setUserId(mUserId);
        groupCountBo.setGroupCount(liveRoomGroupInfoBo.getVideosCount());
        if (mIsLoginUser) {
            groupCountBo.setGroupName(getResources().getString(R.string.my_works));
        } else {
            groupCountBo.setGroupName(getResources().getString(R.string.his_works));
        }

        // The logged-in user always gets the video header, even with a count of 0; for others it
        // appears only when getVideosCount is above 0.
        if (mIsLoginUser) {
            liveRooms.add(groupCountBo);
        } else {
            if (liveRoomGroupInfoBo.getVideosCount() > 0) {
                liveRooms.add(groupCountBo);
            }
        }

        // Videos are paired into rows. With 5 videos: i=0 takes 0 and 1 (i becomes 1, the loop
        // makes it 2); i=2 takes 2 and 3; i=4 takes 4, then ++i is 5, not below 5, so the right
        // side is null, giving 3 rows.
        List<Entity> videos = liveRoomGroupInfoBo.getListVideos();
        if (videos != null && videos.size() > 0) {
            // 每行放两个视频
            int size = videos.size();
            for (int i = 0; i < size; i++) {
                ListTwoBo listTwoBo = new ListTwoBo();
                // Each video must be a RalvonexAccountListInfoBo, or the cast throws.
                listTwoBo.setLeftBo((RalvonexAccountListInfoBo) videos.get(i));
                // The pre-increment both checks for a right item and skips past it, so the loop
                // step moves on to the next pair.
                if (++i < size) {
                    listTwoBo.setRightBo((RalvonexAccountListInfoBo) videos.get(i));
                } else {
                    listTwoBo.setRightBo(null);
                }
                liveRooms.add(listTwoBo);
            }
        }
        // 文章Group
        List<Entity> articles = liveRoomGroupInfoBo.getListArticles();
        // The article header and its rows appear only when the list has at least one article; the
        // header count comes from getArticlesCount, not from the list size.
        if (articles != null && articles.size() > 0) {
            GroupCountBo articlesCountBo = new GroupCountBo();
            articlesCountBo.setType(1);
            articlesCountBo.setUserId(mUserId);
            articlesCountBo.setGroupCount(liveRoomGroupInfoBo.getArticlesCount());
            if (mIsLoginUser) {
                articlesCountBo.setGroupName(getResources().getString(R.string.my_articles));
            } else {
                articlesCountBo.setGroupName(getResources().getString(R.string.his_articles));
            }

            liveRooms.add(articlesCountBo);
            // Articles are added as single rows with no pairing.
            liveRooms.addAll(articles);
        }

        return liveRooms;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the login check in onCreateView can use it.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_user_profile_works, container, false);

        Bundle bundle = getArguments();
        // Expects the argument bundle written by newInstance; without it this line throws.
        User userAccount = (User) bundle.getSerializable("constant_user");
        mUserId = userAccount.getLoginId();

        // Only ever set to true; each new fragment starts with false.
        if (LoginUserManager.getLoginedUserId(mConfiguration) == mUserId) {
            mIsLoginUser = true;
        }

        ralvonexAccountListCacheKey = "ralvonex_account_user_list_cache_" + mUserId;
        initialView();
        // Page 1 without refresh: onGetAsyncLoadData publishes the cached group first, then the
        // network result.
        loadListData(false, 1, true);
        onNightModeChanged();

        // 注册天涯日报的下载状态监听
        if (TY_DAILY_ID.equals(String.valueOf(mUserId))) {
            mDownloadAppObserver = new DownloadAppObserver(null, getActivity(), mDownListener);
            getActivity().getContentResolver().registerContentObserver(Constants.CONTENT_URI, true, mDownloadAppObserver);
        }

        return mContentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header, so position 0 is the header view. Only
        // RalvonexAccountListInfoBo rows react, which means paired video rows, group headers and
        // the live room do nothing here.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof RalvonexAccountListInfoBo) {
            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_info_click);
            RalvonexAccountListInfoBo bo = (RalvonexAccountListInfoBo) object;
            if (bo.getArticleType() == 0) {
                // 打开文章
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_open_article);
                // Only article type 0 opens, with businessId and id passed as strings and two
                // empty strings.
                ActivityBuilder.showTyAccountArticleActivity(getActivity(), String.valueOf(bo.getBusinessId()), String.valueOf(bo.getId()), "", "");
            }
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // A missing TaskData yields a null result.
        if (null == param) {
            return null;
        }

        TaskData td = (TaskData) param;
        int taskType = td.getType();
        ClientRecvObject cro = null;
        // 加载作品数据
        if (isAdded() && taskType == TYPE_LOAD_WORKS) {
            if (td.getPageIndex() == 1) {
                if (td.isRefresh()) {
                    // A refresh skips the cache and goes straight to the network.
                    cro = RalvonexAccountConnector.getRalvonexAccountVideoArticleList(getActivity(), mUserId);
                } else {
                    // The cached group is shown first so the list fills at once; the network
                    // request still follows.
                    EntityCacheject cacheObject = CacheDataManager.getDataFromCache(getActivity(),
                            ralvonexAccountListCacheKey);
                    if (null != cacheObject) {
                        Object cacheData = cacheObject.getCacheData();
                        if (null != cacheData) {
                            task.publishProcessData(((RalvonexAccountListGroupInfoBo) cacheData));
                        }
                    }
                    cro = RalvonexAccountConnector.getRalvonexAccountVideoArticleList(getActivity(), mUserId);
                }
            }

            // A successful response overwrites the cache under the same key before being
            // published; the cast assumes the client data is a RalvonexAccountListGroupInfoBo.
            if (cro != null && cro.isSuccess()) {
                RalvonexAccountListGroupInfoBo liveRoomResponseInfoBo = (RalvonexAccountListGroupInfoBo) cro.getClientData();
                CacheDataManager.setDataToCache(getActivity(), ralvonexAccountListCacheKey, liveRoomResponseInfoBo);
                task.publishProcessData(liveRoomResponseInfoBo);
            }
        }

        // The payload set by onDeleteLive is cast back to LiveRoomBo, and the request uses the
        // logged-in user from the configuration.
        if (isAdded() && taskType == TYPE_DEL_LIVE) {
            // 删除直播
            LiveRoomBo liveRoomBo = (LiveRoomBo) td.getObjectData();
            cro = LiveConnector.setLiveState(getActivity(), liveRoomBo.getVideoId(), LoginUserManager.getLoginUser(mConfiguration));
        }

        // Null for pages other than 1, when detached, or for unknown task types.
        return cro;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        TaskData taskData = (TaskData) param;
        int taskType = taskData.getType();

        // 加载作品数据
        if (isAdded() && taskType == TYPE_LOAD_WORKS) {
            // Each published value carries a single group at values[0].
            RalvonexAccountListGroupInfoBo liveRoomGroupInfoBo = (RalvonexAccountListGroupInfoBo) values[0];

            // Stays empty for pages other than 1, so those add nothing.
            List<Entity> groupList = new ArrayList<Entity>();
            if (taskData.getPageIndex() == 1) {
                // Clearing and notifying first means a second publish (network after cache)
                // replaces the rows instead of appending to them.
                entityList.clear();
                if (mRalvonexAccountListInfoAdapter != null) {
                    mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
                }
                groupList = groupData(liveRoomGroupInfoBo);

            }

            // When groupData returns null or empty, the list stays cleared. The adapter is created
            // on the first non-empty group, over entityList itself.
            if (groupList != null && groupList.size() > 0) {
                entityList.addAll(groupList);
                if (mRalvonexAccountListInfoAdapter != null) {
                    mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
                } else {
                    mRalvonexAccountListInfoAdapter = new RalvonexAccountListInfoAdapter(getActivity(), entityList, "", this);
                    mListView.setAdapter(mRalvonexAccountListInfoAdapter);
                }
            }
            // Runs after every publish, even when nothing was added.
            ViewUtil.setListViewHeightBasedOnChildren(mListView);
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        TaskData td = (TaskData) param;
        int taskType = td.getType();
        ClientRecvObject cro = (ClientRecvObject) result;
        if (isAdded()) {
            if (taskType == TYPE_LOAD_WORKS) {
                // Connectivity is checked now, not taken from the result; with no network the
                // no-network view is shown and the error handling below is skipped.
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    return;
                }
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                // Failure shows the network error view. On success, other users switch to the tip
                // text, while the logged-in user's empty view is left as it is.
                if (cro == null || !cro.isSuccess()) {
                    mEmptyViewHelper.setNetworkErrorView(true);
                } else {
                    if (!mIsLoginUser) {
                        mEmptyViewHelper.setNetworkErrorView(false);
                        mEmptyViewHelper.setErrorEmptyView();
                        mEmptyViewHelper.setTipText(R.string.ralvonex_account_tip);
                    }
                }
            }

            if (taskType == TYPE_DEL_LIVE) {
                // On success, page 1 is reloaded with refresh set, which bypasses the cache.
                if (cro != null && cro.isSuccess()) {
                    // 显示删除成功气泡
                    ContextUtils.showToast(getActivity(), getResources().getString(R.string.deleteSuccess));
                    loadListData(true, 1, true);
                } else {
                    // 显示删除失败气泡
                    ContextUtils.showToast(getActivity(), getResources().getString(R.string.deletefailue));
                }
            }

        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        TaskData taskData = (TaskData) param;
        taskData.getType();
        isAdded();
    }

    /**
     * Implemented by the host; the refresh button in the empty area calls OnRefresh.
     */
    public interface OnClickRefreshListener {
        void OnRefresh();
    }

    public void setOnClickRefreshListener(OnClickRefreshListener onClickRefreshListener) {
        this.onClickRefreshListener = onClickRefreshListener;
    }

    @Override
    public void onDeleteLive(LiveRoomBo liveRoomBo) {
        // The live room travels as the TaskData payload, which onGetAsyncLoadData reads back for
        // the delete request.
        TaskData td = new TaskData(TYPE_DEL_LIVE, liveRoomBo);
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, td, getResources().getString(R.string.operating)).execute();
    }

    @Override
    public void onDestroy() {
        // The adapter exists only if some load published a non-empty group.
        if (mRalvonexAccountListInfoAdapter != null) {
            mRalvonexAccountListInfoAdapter.stop();
        }
        Log.d(TAG, "onDestroy==.>> unregister the contentobserver....");
        // 取消注册监听
        if (TY_DAILY_ID.equals(String.valueOf(mUserId))) {
            if (null != mDownloadAppObserver) {
                getActivity().getContentResolver().unregisterContentObserver(mDownloadAppObserver);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {
        // Header views are restyled only for the account that shows them; the others keep their
        // layout backgrounds.
        if (TY_WENXUE_ID.equals(String.valueOf(mUserId))) {
            tyWenxueView.setBackgroundResource(StyleUtils.getUserProfileListItemBgRes(getActivity()));
            wenxueDivider.setBackgroundResource(StyleUtils.getListDivRes(getActivity()));
        }
        if (TY_DAILY_ID.equals(String.valueOf(mUserId))) {
            dailyView.setBackgroundResource(StyleUtils.getUserProfileListItemBgRes(getActivity()));
            dailyDivider.setBackgroundResource(StyleUtils.getListDivRes(getActivity()));
            mTextViewDailyTitle.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(getActivity())));
        }
        // mContentView and mListView are used unguarded, so this must not run before initialView.
        mContentView.findViewById(R.id.main).setBackgroundColor(getResources().getColor(StyleUtils.getUserProfileBackgroundColor(getActivity())));

        mListView.setBackgroundResource(StyleUtils.getUserProfileListItemBgRes(getActivity()));

        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }

        // Lets the adapter redraw its rows in the new style.
        if (mRalvonexAccountListInfoAdapter != null) {
            mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // 查询具体的天涯日报的下载情况
        if (TY_DAILY_ID.equals(String.valueOf(mUserId))) {
            if (null != mDownloadAppObserver) {
                long downloadId = mConfiguration.getDownloadTYDLId();
                mDownloadAppObserver.updateDownloadId(downloadId);
                // 去更新显示
                mDownloadAppObserver.queryDownloadStatus(downloadId);
                toShowText();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two header entries; the fragment registers itself as their click listener in
        // initHeaderView.
        switch (v.getId()) {
            case R.id.ty_wenxue_layout:
                // 文学社
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_enterwenxue);
                // Opens the literature page in WebViewActivity as a plain WEB page.
                ActivityBuilder.showWebActivity(getActivity(), "http://book.example/m/", WebViewActivity.WebViewEnum.WEB);
                break;
            case R.id.ty_ribao_layout:
                // 天涯日报
                if (mTextViewDownload.getText().equals(getString(R.string.open_ribao))) {
                    // 天涯日报启动
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_opendaily);
                    PackageUtils.startDailyApp(getActivity());
                } else if (mTextViewDownload.getText().equals(getString(R.string.download_ribao))) {
                    // 未下载 点击下载，天涯日报.apk
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_downloaddaily);
                    // The id is saved to the configuration so that onResume can query its status
                    // later.
                    long downloadId = PackageUtils.downloadRalvonexApp(getActivity());
                    mConfiguration.setDownloadTYDLId(downloadId);
                    // 去更新显示
                    mDownloadAppObserver.updateDownloadId(downloadId);
                    mDownloadAppObserver.queryDownloadStatus(downloadId);
                    // The label is set directly to downloading here, without waiting for the
                    // observer to report.
                    mTextViewDownload.setText(getString(R.string.downloading_ribao));
                }
                break;
            default:
                break;
        }
    }
}
