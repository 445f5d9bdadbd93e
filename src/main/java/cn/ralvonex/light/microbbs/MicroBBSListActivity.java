/*
 * Lists the microbbs of the category given as a MicrobbsTag extra, with pull-down refresh, paged
 * pull-up loading, cached pages, a location-based nearby mode and a check before creating a
 * microbbs. First-page loads and the create check run through LoadDataAsyncTaskEx and are told
 * apart by TaskData type in onGetAsyncLoadData; later pages run through PageLoadAsyncTask. Both
 * reach getData, which publishes cached or fetched lists to UI-thread callbacks that update mList
 * and mPageObject. Completion callbacks then handle the empty view, the nearby-failure header and
 * errors, and mList and mPageObject are kept in saved instance state.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsListAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.MicrobbsTag;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserMircobbsCountBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子分类的Content列表
 * 
 */
public class MicroBBSListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AsyncLoadDataListenerEx, View.OnClickListener, AdapterView.OnItemClickListener,
        EventSimpleListener.OnLoginStatusChangedEventListener {
    /**
     * Page size sent with the tag list request. A published page shorter than this is taken as the
     * last one (status 3), while a full page leaves status 0 so that pull-up can fetch more.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Distance argument passed to searchMicrobbsNearby.
     */
    private static final int SEARCH_METERS = 1000;
    /**
     * Number of results asked for by the nearby search.
     */
    private static final int RECMICROBBS_PAGESIZE = 50;
    private static final String TAG = MicroBBSListActivity.class.getSimpleName();
    /**
     * TaskData type that marks the create-permission check. onGetAsyncLoadData and
     * onGetAsyncLoadDataCompleted branch on it, while list loads use type 0.
     */
    private static final int LOADTYPE_JUDGE = 112;
    /**
     * Prefix for cache keys, with the tag id appended: tag "5" uses
     * "MicroBBSListActivity_microbbstype5".
     */
    private static final String KEY_MICROBBS = "MicroBBSListActivity_microbbstype";
    private View mEmptyView;
    private MicrobbsListAdapter mAdapter;
    /**
     * Paging state made of status, page index and next data. Pull-up fetches only while the status
     * is 0; a load sets 1 while it runs, 3 on a short page and 2 on a null list.
     */
    private final PageEntity mPageObject = new PageEntity();
    /**
     * Backing list shared with the adapter. It is changed only on the UI thread through
     * updateEntityList, which then notifies the adapter.
     */
    private final List<Entity> mList = new ArrayList<Entity>();
    private PullToRefreshListView mListView;
    private ConfigurationEx configuration;
    private UpbarView mUpbarView;
    // 当前微论分类
    private MicrobbsTag mMicrobbsTag;
    /**
     * Set by the location callback in startLocation. While it is null, the nearby branch of
     * getData does no search and falls back to the rank list.
     */
    private LocationBo mLocationBo;

    /**
     * Lets repeated upbar taps start only one create check. onResume clears it, and so does a
     * failed check.
     */
    private boolean isHasStartMicrobbsCreate = false;

    /**
     * Loads page pageIndex for pull-up on a plain AsyncTask. It implements
     * IAsyncLoadDataPublishable so that getData can push lists through publishProgress onto the UI
     * thread.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, ClientRecvObject> implements IAsyncLoadDataPublishable {
        private final int pageIndex;

        public PageLoadAsyncTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // values[0] is the list getData published. A null list only sets status 2 and leaves
            // the page index and mList unchanged.
            List<Entity> temp = (List<Entity>) values[0];
            if (temp == null) {
                mPageObject.setStatus(2);
            } else {
                // Pages are appended (isUpdate false), skipping entries already in mList. A page
                // of 30 marks the end and stops the footer loader; a page of 50 keeps status 0 for
                // the next pull-up.
                if (temp.size() < PAGE_SIZE) {
                    mPageObject.setStatus(3);
                    mPageObject.setPageIndex(pageIndex);
                    mListView.stopLoadingFooterDynamical();
                    updateEntityList(false, temp);
                } else {
                    mPageObject.setStatus(0);
                    mPageObject.setPageIndex(pageIndex);
                    updateEntityList(false, temp);
                }
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            super.publishProgress(values);
        }

        @Override
        protected ClientRecvObject doInBackground(Void... params) {
            // isRefresh is true, so getData never returns early on fresh cache here and always
            // asks the network.
            return getData(this, true, pageIndex);
        }

        @Override
        protected void onPostExecute(ClientRecvObject result) {
            // Ends the refresh indicator whatever the outcome. A null or failed result then shows
            // the remote error.
            mListView.OnRefreshSuccess();
            if (result == null || !result.isSuccess()) {
                showRemoteError(result);
            }
        }
    }

    // 创建微论
    private void createMicrobbs() {
        // Returns while an earlier check is pending or its result screen was opened; onResume
        // resets the flag.
        if (isHasStartMicrobbsCreate) {
            return;
        }

        isHasStartMicrobbsCreate = true;
        // No payload is needed, because onGetAsyncLoadData answers this type with the user's
        // microbbs count instead of a list.
        TaskData taskData = new TaskData(LOADTYPE_JUDGE, null, true);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, taskData);
        task.execute();
        UserEventStatistics.stateBaiduEvent(this, R.string.createmicrobbs);
    }

    /**
     * Runs on a background thread and reaches the UI only through publishable. It returns the
     * network result, or the shared success object when fresh cache is served.
     */
    private ClientRecvObject getData(final IAsyncLoadDataPublishable publishable, boolean isRefresh,
                                     int pageIndex) {
        List<Entity> tempList = null;
        ClientRecvObject clientRecvObject;
        String cacheKey = null;
        // The "-2" tag caches every page, other tags cache only page 1, and the "-1" nearby tag
        // never caches. For example, tag "7" on page 2 gets no key.
        if (mMicrobbsTag.getId().equals("-2")) {
            cacheKey = KEY_MICROBBS + mMicrobbsTag.getId();
        } else if (pageIndex == 1 && !mMicrobbsTag.getId().equals("-1")) {
            cacheKey = KEY_MICROBBS + mMicrobbsTag.getId();
        }
        // 这个地方做个缓存
        if (cacheKey != null) {
            EntityCacheject entityCache = CacheDataManager.getDataFromCache(this, cacheKey);
            if (entityCache != null && entityCache.getCacheData() != null) {
                // The cached list stays in tempList even when it is not served, so it can still be
                // shown if the network call below fails.
                tempList = (ArrayList<Entity>) entityCache.getCacheData();
                // Cache alone is served only for a load that is not a refresh and only when
                // DateUtils.checkExpireByHour(…, 1) reports the entry as not expired. It is
                // published only if mList is empty or holds different entries.
                if (!isRefresh && !DateUtils.checkExpireByHour(entityCache.getLastUpdateDate(), 1)) {
                    if (mList.size() == 0 || !ListUtils.checkEntityListEqual(mList, tempList)) {
                        publishable.publishProcessData(tempList);
                    }
                    return ClientRecvObject.clientRecvObjectSuccessed;
                }
            }
        }

        // 这里要刷新
        if (mMicrobbsTag.getId().equals("-2")) {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            clientRecvObject = MicrobbsConnector.getMicrobbsRanklist(this, loginUser);
        } else if (mMicrobbsTag.getId().equals("-1")) {
            // 查找附近的微论
            clientRecvObject = mLocationBo == null ? null
                    : MicrobbsConnector.searchMicrobbsNearby(this, mLocationBo.getLatitude(),
                    mLocationBo.getLongitude(), SEARCH_METERS, RECMICROBBS_PAGESIZE);
            // Reset on each nearby load. It becomes true when the search was skipped, failed or
            // returned no entries; then the rank list is fetched instead, and the completion
            // callback shows the failure header.
            mFindNearByMicrobbsFailed = false;
            if (null == clientRecvObject || !clientRecvObject.isSuccess()) {
                mFindNearByMicrobbsFailed = true;
            } else {
                tempList = (ArrayList<Entity>) clientRecvObject.getClientData();
                if (tempList == null || tempList.size() < 1) {
                    mFindNearByMicrobbsFailed = true;
                }
            }
            if (mFindNearByMicrobbsFailed) {
                // 附近查不到微论就显示人气微论的排行榜
                User loginUser = LoginUserManager.getLoginUser(configuration);
                clientRecvObject = MicrobbsConnector.getMicrobbsRanklist(this, loginUser);
            }
        } else {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            clientRecvObject = MicrobbsConnector.getMicrobbsListbyTag(this, mMicrobbsTag.getId(), pageIndex,
                    PAGE_SIZE, loginUser);
        }

        // 缓存数据保存
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ArrayList<Entity> microList = (ArrayList<Entity>) clientRecvObject.getClientData();
            // Every successful fetch is published, even one equal to mList, and saved under the
            // cache key when there is one.
            publishable.publishProcessData(microList);

            if (cacheKey != null) {
                CacheDataManager.setDataToCache(this, cacheKey, microList);
            }
        } else {
            // On a failed or null response the cached list, if any, is shown instead, unless mList
            // already holds the same entries.
            if (tempList != null
                    && (mList.size() == 0 || !ListUtils.checkEntityListEqual(mList, tempList))) {
                publishable.publishProcessData(tempList);
            }
        }
        // The raw result, possibly null, goes back to the caller. onPostExecute and
        // onGetAsyncLoadDataCompleted treat null as an error.
        return clientRecvObject;
    }

    /**
     * 界面初始化
     * 
     */
    private void initView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(mMicrobbsTag.getName());

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        ListView listView = mListView.getRefreshableView();
        if (mMicrobbsTag.getId().equals("-2") || mMicrobbsTag.getId().equals("-1")) {
            // 微论的最新排行榜和微论附近，是没有更多的数据可以加载了
            mListView.stopLoadingFooterDynamical();
        }
        EntityListView.initList(listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item only shows the footer spinner; the page load itself
                // starts in onPullUpToRefresh.
                mListView.showFooterRefreshing();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadData returns false without a network and starts no task, so the indicator is
                // ended here. Otherwise status 1 and page 1 are set while the reload runs, so that
                // pull-up does nothing in the meantime.
                if (loadData(1, true, false)) {
                    updatePageObject(1, null, 1);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only status 0, meaning the last page was full, starts a next-page load. Status
                // is set to 1 first so that more pulls are ignored, and the next page is the
                // current index plus one, so index 2 leads to page 3.
                if (mPageObject.getStatus() == 0) {
                    updatePageObject(1, mPageObject.getNextData(), mPageObject.getPageIndex());
                    int nextId = mPageObject.getPageIndex() + 1;
                    if (!ContextUtils.checkNetworkConnection(MicroBBSListActivity.this)) {
                        ContextUtils.showToast(MicroBBSListActivity.this, R.string.noconnectionremind);
                        mListView.onRefreshComplete();
                    } else {
                        AsyncTask<Void, Object, ClientRecvObject> asyncTask = new PageLoadAsyncTask(nextId);
                        asyncTask.execute();
                    }
                } else {
                    mListView.onRefreshComplete();
                }
            }
        });

        mAdapter = new MicrobbsListAdapter(this, mList); // 微论列表的Adapter
        mListView.setAdapter(mAdapter);
        // 如果是附近的微论：查找不到微论的信息
        if (mMicrobbsTag.getId().equals("-1")) {
            // headerView
            mfindNearByMicrobbsFailView = View.inflate(this, R.layout.find_nearby_weilun_fail, null);
            // The header starts hidden. onGetAsyncLoadDataCompleted shows it when the nearby
            // search fell back to the rank list.
            mfindNearByMicrobbsFailView.setVisibility(View.GONE);
            mListView.getRefreshableView().addHeaderView(mfindNearByMicrobbsFailView);
        }
        onNightModeChanged();
    }

    private View mfindNearByMicrobbsFailView;

    /**
     * Written by getData for the "-1" tag on the background thread and read in
     * onGetAsyncLoadDataCompleted to show or hide the header.
     */
    boolean mFindNearByMicrobbsFailed = false;

    /**
     * what becomes the TaskData payload, which is read back as the page index. Type 0 sends the
     * task to getData, and showProgressBar chooses whether loading text is passed. Offline, it
     * shows a toast and returns false without starting a task.
     */
    private boolean loadData(int what, boolean isRefresh, boolean showProgressBar) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }

        TaskData taskData = new TaskData(0, what, isRefresh);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData,
                showProgressBar ? getString(R.string.loading) : null);
        task.execute();
        return true;
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // The saved list replaces mList, with isUpdate true, and the page status is copied into
        // mPageObject. The result is always true.
        final List<Entity> savedList = (ArrayList<Entity>) savedInstanceState.getSerializable("instance_data");
        if (savedList != null) {
            updateEntityList(true, savedList);
        }

        final PageEntity savedPage = (PageEntity) savedInstanceState.getSerializable("instance_page_status");
        if (savedPage != null) {
            mPageObject.copy(savedPage);
        }
        return true;
    }

    private void setEmptyView(PullToRefreshListView listView) {
        LayoutInflater inflater = getLayoutInflater();
        // Used only when a successful load leaves mList empty and the response has no server data.
        // The create button in this layout is hidden here.
        mEmptyView = inflater.inflate(R.layout.microbbs_search_list_empty_view, null);
        View creBtn = mEmptyView.findViewById(R.id.create_btn);
        creBtn.setVisibility(View.GONE);
        listView.setEmptyView(mEmptyView);
    }

    private void startLocation() {
        LightApplication app = (LightApplication) getApplication();
        app.startLocation(new LightApplication.OnLocationListener() {
            @Override
            public void onLocationEnd(LocationBo bo, int errorCode) {
                // Only errorCode 1 with a location counts as a fix. The location is stored before
                // loadData so that getData can search around it; any other code shows a location
                // error and loads no list.
                if (errorCode == 1 && bo != null) {
                    try {
                        mLocationBo = bo;
                        loadData(1, true, true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    ContextUtils.showToast(MicroBBSListActivity.this, R.string.microbbs_location_error);
                }
            }
        });
    }

    /**
     * isUpdate true replaces mList and scrolls to the top; false appends the entries not already
     * present, as judged by contains and so by Entity.equals. A null list changes nothing.
     */
    private void updateEntityList(boolean isUpdate, List<Entity> entityList) {
        if (entityList == null) {
            return;
        }

        if (isUpdate) {
            mList.clear();
            mList.addAll(entityList);
        } else {
            final List<Entity> mTempList = new ArrayList<Entity>(entityList.size());
            for (Entity entity : entityList) {
                if (!mList.contains(entity)) {
                    mTempList.add(entity);
                }
            }
            mList.addAll(mTempList);
        }
        mAdapter.notifyDataSetChanged();

        if (isUpdate && !mList.isEmpty()) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    private void updatePageObject(int status, Object next, int pageIndex) {
        // Sets the three paging fields together; both pull handlers call it before starting a
        // load.
        mPageObject.setStatus(status);
        mPageObject.setNextData(next);
        mPageObject.setPageIndex(pageIndex);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object loadData, Object... values) {
        // For the "-2" and "-1" tags, the whole list replaces mList and status 3 stops paging,
        // matching the footer stopped in initView. Other tags read the page number from the
        // TaskData payload: page 1 with 50 entries sets status 0 and index 1, so pull-up asks for
        // page 2. Unlike PageLoadAsyncTask, this replaces mList rather than appending.
        List<Entity> entityList = (List<Entity>) values[0];
        TaskData taskData = (TaskData) loadData;
        if (mMicrobbsTag.getId().equals("-2") || mMicrobbsTag.getId().equals("-1")) {
            // 最新圈子的
            mPageObject.setStatus(3);
            mPageObject.setPageIndex(1);
            updateEntityList(true, entityList);
        } else {
            if (entityList == null) {
                mPageObject.setStatus(2);
            } else if (entityList.size() < PAGE_SIZE) {
                mPageObject.setStatus(3);
                mPageObject.setPageIndex((Integer) taskData.getObjectData());
                mListView.stopLoadingFooterDynamical();
                updateEntityList(true, entityList);
            } else {
                mPageObject.setStatus(0);
                mPageObject.setPageIndex((Integer) taskData.getObjectData());
                updateEntityList(true, entityList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A user who is not logged in is sent to the login screen with request code 2. Otherwise
        // the same LOADTYPE_JUDGE count check as in createMicrobbs runs.
        if (id == R.id.create_btn) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(this, 2);
            } else {
                TaskData taskData = new TaskData(LOADTYPE_JUDGE, null, true);
                LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData);
                task.execute();
                UserEventStatistics.stateBulusEvent(this, R.string.createmicrobbs);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbs_list);
        configuration = ApplicationController.getConfiguration(this);

        final Intent intent = getIntent();
        // The tag must be read before initView, which uses its name and id.
        mMicrobbsTag = (MicrobbsTag) intent.getSerializableExtra("constant_data");
        initView();

        // With saved state the list is restored from the bundle and no network load starts.
        // Without it, the "-1" tag waits for a location fix before loading.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            if (!mMicrobbsTag.getId().equals("-1")) {
                loadData(1, true, true);
            } else {
                startLocation();
            }
        }

        onNightModeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object loadData) {
        TaskData taskData = (TaskData) loadData;
        // The count check asks for the login user's microbbs count by login id. Any other type
        // passes its payload to getData as the page index.
        if (taskData.getType() == LOADTYPE_JUDGE) {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            return MicrobbsConnector.getUserWeiLunCount(this, loginUser.getLoginId(), loginUser);
        } else {
            final Integer nextId = (Integer) taskData.getObjectData();
            return getData(asyncTask, taskData.isRefresh(), nextId);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadData) {
        // Cancelling only ends the refresh indicator. mList and mPageObject keep whatever was
        // published before.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loadData, Object object) {
        mListView.OnRefreshSuccess();
        TaskData loadTask = (TaskData) loadData;
        final int taskType = loadTask.getType();

        ClientRecvObject recvObject = (ClientRecvObject) object;
        if (taskType == LOADTYPE_JUDGE) {
            // 创建微论的加载
            if (null != recvObject && recvObject.isSuccess()) {
                UserMircobbsCountBo microbbsCountBo = (UserMircobbsCountBo) recvObject.getClientData();
                if (!microbbsCountBo.isCanCreateMicrobbs()) {
                    ContextUtils.showToast(this, R.string.microbbs_numbe_upper_limit);
                } else {
                    Intent intent = new Intent(this, MicroBBSCreateActivity.class);
                    intent.putExtra("constant_microbbs_count", microbbsCountBo);
                    startActivity(intent);
                }
            } else {
                // 网络请求失败的时候，这里进行isHasStartMicrobbsCreate进行标记：恢复为false
                isHasStartMicrobbsCreate = false;
                ClientMessageUtils.showErrorMessage(MicroBBSListActivity.this, recvObject);
            }
        } else {
            if (null != recvObject && recvObject.isSuccess()) {
                if (recvObject.isSuccess()) {
                    // The empty view is used only when nothing is listed and the response carries
                    // no server data.
                    if (mList.size() < 1 && recvObject.getServerData() == null) {
                        setEmptyView(mListView);
                    } else {
                        // For the nearby tag, the header is shown at wrap-content height after a
                        // fallback. Otherwise it is shrunk to height 1 and hidden.
                        if (mMicrobbsTag.getId().equals("-1")) {
                            ViewGroup.LayoutParams mParams = mfindNearByMicrobbsFailView.getLayoutParams();
                            if (mFindNearByMicrobbsFailed) {
                                mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mfindNearByMicrobbsFailView.setVisibility(View.VISIBLE);
                            } else {
                                mParams.height = 1;
                                mfindNearByMicrobbsFailView.setVisibility(View.GONE);
                            }
                            mfindNearByMicrobbsFailView.setLayoutParams(mParams);
                        }
                    }
                }
            } else {
                super.showRemoteError(recvObject);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // Only MicrobbsBo items open a detail screen; header rows and other items are ignored.
        if (obj instanceof MicrobbsBo) {
            ActivityBuilder.showMicroBBSActivity(MicroBBSListActivity.this, (MicrobbsBo) obj, null);
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mUpbarView.setRightButtonImage(StyleUtils.getTopDrawableOnMode(MicroBBSListActivity.this, R.drawable.ic_microbbs_more));
        // initList runs again for the new mode, so the divider is removed after it each time.
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        onNightModeChangedCoverView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here lets the upbar create button work again after returning from the
        // create or login screen.
        isHasStartMicrobbsCreate = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because mList is created as an ArrayList. The page status is saved next
        // to it so that paging resumes from the same index after a restore.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mList);
        outState.putSerializable("instance_page_status", mPageObject);
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        } else if (index == TOPBUTTONINDEX_RIGHTBUTTON) {
            createMicrobbs();
        }
    }

    @Override
    public void onLoginStatusChanged() {

    }
}
