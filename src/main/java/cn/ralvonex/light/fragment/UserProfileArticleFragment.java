/*
 * Shows a user's works as a paged list with a count header, loaded through LoadDataAsyncTaskEx
 * callbacks and not through RxJava. loadListData packs the page and the refresh flag into a
 * TaskData and starts the task. onGetAsyncLoadData may publish the cached first page and then
 * fetches the network page, publishing each result. onAsyncLoadUpdateDataProcess merges each
 * published page into entityList and builds the adapter lazily. onGetAsyncLoadDataCompleted sets
 * the empty-view state. Paging runs only on pull-up, gated by mNextPageEnabled and
 * currentPageIndex.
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
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RalvonexAccountListInfoAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.bo.UserProfileListAllInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {

    private static final String TAG = UserProfileArticleFragment.class.getSimpleName();
    /**
     * The only TaskData type used; each callback ignores tasks of any other type.
     */
    private static final int TYPE_LOAD_WORKS = 0;
    private PullToRefreshListView mListView;
    private View mContentView;
    private EmptyViewHelper mEmptyViewHelper;
    private RalvonexAccountListInfoAdapter mRalvonexAccountListInfoAdapter;
    /**
     * True when the last published page held rows; pull-up checks it before asking for the next
     * page.
     */
    private boolean mNextPageEnabled;
    private View mHeaderView;
    private TextView numberTextView;
    private View emptyView;
    private List<Entity> entityList = new ArrayList<>();
    private int mUserId; // 用户id
    private ConfigurationEx mConfiguration;
    private boolean mIsLoginUser = false; // 是否登录用户
    /**
     * Key for the cached first page of this user's list, set in onCreateView.
     */
    private String ralvonexAccountListCacheKey = "";

    /**
     * Page of the last published result, updated even when that page was empty; pull-up requests
     * this plus one.
     */
    private int currentPageIndex = 1;

    public static UserProfileArticleFragment newInstance(int userId) {
        UserProfileArticleFragment fragment = new UserProfileArticleFragment();
        Bundle args = new Bundle();
        args.putInt("constant_userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_user_profile_article, container, false);
        mUserId = getArguments().getInt("constant_userid");
        // Marks the profile as the viewer's own when the ids match; the flag keeps its default
        // false otherwise.
        if (LoginUserManager.getLoginedUserId(mConfiguration) == mUserId) {
            mIsLoginUser = true;
        }
        ralvonexAccountListCacheKey = "user_profile_id_only_article_list_cache_" + mUserId;
        initialView();
        // The first load is not a refresh, so a cached first page can appear before the network
        // answer.
        loadListData(false, 1, true);
        return mContentView;
    }

    /**
     * The header is inflated without a parent; the list's addHeaderView attaches it, and its count
     * text is filled in once page 1 arrives.
     */
    private View initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_profile_article_header, null);
        numberTextView = (TextView) headerView.findViewById(R.id.tv_number);
        numberTextView.setText(getString(R.string.all_articles));
        return headerView;
    }

    private void initialView() {
        mHeaderView = initHeaderView();
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        // Only pull-up is enabled, so the empty pull-down callback below is never needed; fresh
        // page-1 loads come from the refresh button or refresh().
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().addHeaderView(mHeaderView);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: page 1 came back with rows, so currentPageIndex is 1 and page 2 is
                // requested; if page 2 is empty, mNextPageEnabled turns false and later pulls only
                // show "no more".
                if (mNextPageEnabled) {
                    int pageIndex = currentPageIndex + 1;
                    loadListData(false, pageIndex, false);
                } else {
                    ContextUtils.showToast(getActivity(), R.string.no_more, 0);
                    mListView.OnRefreshSuccess();
                }
            }
        });
        emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        // The ListView itself shows this view whenever its adapter is empty or not yet set.
        mListView.setEmptyView(emptyView);
        Button refreshBtn = (Button) mContentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The retry button reloads page 1 the non-refresh way, so cached data can show
                // first.
                loadListData(false, 1, true);
            }
        });
        onNightModeChanged();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object requestObj, Object result) {
        TaskData taskData = (TaskData) requestObj;
        int dataType = taskData.getType();
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (isAdded() && dataType == TYPE_LOAD_WORKS) {
            mListView.onRefreshComplete();
            if (!ContextUtils.checkNetworkConnection(getActivity())) {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            } else {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                if ((null != recvObject) && recvObject.isSuccess()) {
                    mEmptyViewHelper.setNetworkErrorView(false);
                    mEmptyViewHelper.setErrorEmptyView();
                } else {
                    mEmptyViewHelper.setNetworkErrorView(true);
                }
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object requestObj) {
        TaskData taskData = (TaskData) requestObj;
        int dataType = taskData.getType();
        if (isAdded() && dataType == TYPE_LOAD_WORKS) {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object requestObj, Object... processObj) {
        TaskData taskData = (TaskData) requestObj;
        int dataType = taskData.getType();
        if (isAdded() && dataType == TYPE_LOAD_WORKS) {
            boolean hasMore = false;
            UserProfileListAllInfoBo userProfileListAllInfoBo = (UserProfileListAllInfoBo) processObj[0];
            List<Entity> infoList = userProfileListAllInfoBo.getList();
            currentPageIndex = taskData.getPageIndex();
            if (taskData.getPageIndex() == 1) {
                // The header count is taken from page 1 only.
                numberTextView.setText(String.format(getString(R.string.all_works_number), userProfileListAllInfoBo.getArticlesCount()));
                // 刷新默认清空老数据
                entityList.clear();
                if (mRalvonexAccountListInfoAdapter != null) {
                    mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
                }
                // A null first page is treated as empty, so mNextPageEnabled turns false; a null
                // later page leaves the flag unchanged.
                if (infoList == null) {
                    Log.d(TAG, "infoList == null");
                    infoList = new ArrayList<>();
                }
            }
            if (infoList != null) {
                // hasMore is false here, so this reduces to whether the page held any rows.
                mNextPageEnabled = (infoList.size() > 0) ? true : hasMore;
            }
            if ((null != infoList) && (infoList.size() > 0)) {
                entityList.addAll(infoList);

                if (mRalvonexAccountListInfoAdapter != null) {
                    mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
                } else {
                    // The adapter is created on the first non-empty page and shares entityList, so
                    // later pages only need a notify.
                    mRalvonexAccountListInfoAdapter = new RalvonexAccountListInfoAdapter(getActivity(), entityList, "", null);
                    mListView.setAdapter(mRalvonexAccountListInfoAdapter);
                }
                mListView.OnRefreshSuccess(); // 表示已经获取到数据
            }
            mListView.onRefreshComplete();
            // Posted so the scroll to the top runs after this callback has returned.
            if (taskData.getPageIndex() == 1) {
                // 刷新移动到顶端
                mListView.getRefreshableView().post(new Runnable() {

                    @Override
                    public void run() {
                        mListView.getRefreshableView().requestFocus();
                        mListView.getRefreshableView().setSelection(0);
                    }
                });
            }
        }
    }

    /**
     * isRefresh only matters for page 1, where it skips the cached copy; showWaiting picks the
     * task constructor that shows a loading message.
     */
    private void loadListData(boolean isRefresh, int pageIndex, boolean showWaiting) {
        TaskData taskData = new TaskData(TYPE_LOAD_WORKS, null, isRefresh);
        taskData.setPageIndex(pageIndex);
        if (showWaiting) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object requestObj) {
        if (requestObj == null) {
            return null;
        }
        TaskData taskData = (TaskData) requestObj;
        int dataType = taskData.getType();
        ClientRecvObject clientRecvObject = null;
        if (isAdded() && dataType == TYPE_LOAD_WORKS) {
            if (taskData.getPageIndex() == 1) {
                // A refresh goes straight to the network and skips the cache.
                if (taskData.isRefresh()) {
                    clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, 1, false, LoginUserManager.getLoginUser(mConfiguration));
                    Log.d(TAG, "hhhh---LIST refresh init");
                } else {
                    EntityCacheject listCache = CacheDataManager.getDataFromCache(getActivity(), ralvonexAccountListCacheKey);
                    if ((null != listCache) && (null != listCache.getCacheData())) {
                        // The cached first page is published before the network call, so rows can
                        // show while the request is pending.
                        loadDataAsyncTask.publishProcessData((UserProfileListAllInfoBo) listCache.getCacheData());
                        Log.d(TAG, "hhhh---LIST cache init");
                    }
                    clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, 1, false, LoginUserManager.getLoginUser(mConfiguration));
                }
            } else {
                // Later pages always come from the network, 20 per page, and are never cached.
                clientRecvObject = RalvonexAccountConnector.getUserProfileWorksByUserId(getActivity(), mUserId, 20, taskData.getPageIndex(), false, LoginUserManager.getLoginUser(mConfiguration));
            }
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserProfileListAllInfoBo userProfileListAllInfoBo = (UserProfileListAllInfoBo) clientRecvObject.getClientData();
                // Only a successful page 1 is written under the key, so the cache holds the
                // first page.
                if (taskData.getPageIndex() == 1) {
                    CacheDataManager.setDataToCache(getActivity(), ralvonexAccountListCacheKey, userProfileListAllInfoBo);
                }
                loadDataAsyncTask.publishProcessData(userProfileListAllInfoBo);
            }
        }
        // A failed response is still returned, with nothing published, so the completed callback
        // can show the error state.
        return clientRecvObject;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Object listViewItemO = parent.getItemAtPosition(position);
        if ((listViewItemO != null) && (listViewItemO instanceof RalvonexAccountListInfoBo)) {
            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_info_click);
            RalvonexAccountListInfoBo ralvonexAccountListInfoBo = (RalvonexAccountListInfoBo) listViewItemO;
            // Only type 0 items open the article screen; other types log the click event and do
            // nothing else.
            if (0 == ralvonexAccountListInfoBo.getArticleType()) {
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_open_article);
                ActivityBuilder.showTyAccountArticleActivity(getActivity(), String.valueOf(ralvonexAccountListInfoBo.getBusinessId()), String.valueOf(ralvonexAccountListInfoBo.getId()), "", "");
            }
        }
    }

    /**
     * Forces a network reload of page 1 with the loading message, bypassing the cache.
     */
    public void refresh() {
        loadListData(true, 1, true);
    }

    @Override
    public void onNightModeChanged() {
        numberTextView.setBackgroundResource(StyleUtils.applyDrawableToView(getActivity(),
                R.color.color_efefef,
                R.color.sectionline_night_bg));
        if (mListView != null) {
            mListView.setNightModeChanged();
        }
        if (mRalvonexAccountListInfoAdapter != null) { // 不能为null，否则后续调notifyDataSetChanged会崩溃
            mRalvonexAccountListInfoAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }
}
