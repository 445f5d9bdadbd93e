/*
 * Shows a pull-to-refresh list of forum notes for either the signed-in user or a guest, keeping
 * the latest first page in a per-account cache. On load it shows the cached list if that cache has
 * not expired, then refreshes page one from the network. When a cached last-update time exists,
 * the refresh asks only for newer notes and merges them on top. Pull-up pages are fetched by the
 * inner LoadTask and appended. After each cache load or network refresh, a handler message re-arms
 * itself to poll the update count every five minutes, and the result is posted as an UpdateEvent
 * on the default EventBus. Timers hide the tip views by sending messages to a handler that runs on
 * the UI thread; release() stops both handlers and the shared timer.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.account.AccountUtil;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.light.account.impl.AccountSourceImpl;
import cn.ralvonex.light.adapter.PreferAdapter;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.PreferApi;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StatisticsUtil;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.log.AppLog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.CacheUtil;
import cn.ralvonex.util.ToastUtils;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 帖子列表界面，支持下拉刷新、加载更多和更新提示
 **/
public class PreferView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {

    /**
     * Event posted on the default EventBus: true when a periodic poll reports a non-zero update
     * count, false after every first-page network fetch.
     */
    public class UpdateEvent {
        private boolean hasNew;

        public UpdateEvent(boolean has) {
            hasNew = has;
        }

        public boolean isHasNew() {
            return hasNew;
        }

    }

    /**
     * Backing list handed to PreferAdapter in init, so the view changes it in place and then calls
     * notifyDataSetChanged; showEntities keeps it free of duplicates and of anything that is not a
     * ForumNote.
     */
    private final List<Entity> entities = new ArrayList<Entity>();
    /**
     * Holds the last page that loaded successfully; a pull-up asks for getPageIndex() + 1, and a
     * first-page load resets it to 1.
     */
    private final PageEntity pageEntity = new PageEntity();
    private PreferAdapter adapter;
    private View noNetworkView;
    private TextView emptyTipView;
    private Button refreshButton;
    private TextView tipView;
    private TextView secondTipView;

    private CheckEntityListReadFlagHelper listHelper;
    /**
     * Passed to every PreferApi list call; it stays 0 when the view is inflated from XML through
     * the AttributeSet constructor.
     */
    private int dataType;
    private Context context;
    private PullToRefreshListView listView;

    private ImageView emptyImage;
    private AccountSource accountSource;
    private ImageView updateTipView;
    private int lastIndex = 0;
    private boolean hasMore = false;
    private View footerView;
    private View emptyView;
    private TextView guideButton;
    private TextView updateNumView;

    /**
     * Set only when the hosting context implements the interface; otherwise tapping a search item
     * does nothing.
     */
    private SearchItemListener searchItemListener;

    public interface SearchItemListener {

        // 用户点击搜索触发的事件
        void onSearchItemClick();

    }

    /**
     * Loads one extra page for pull-up. It bridges fetchPage's publishProcessData calls to
     * publishProgress, so the list reaches onProgressUpdate on the UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        private final int pageIndex;

        public LoadTask(int index) {
            pageIndex = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // fetchPage publishes its list through this task; the return value is not used here.
            fetchPage(this, pageIndex);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // values[0] is the list from fetchPage (null on no network or a failed request);
            // values[1] is ignored.
            List<Entity> entities = (List<Entity>) values[0];
            if (entities != null) {
                if (entities.size() > 0) {
                    showEntities(false, false, entities);
                    // The page index moves forward only when a page actually brings items, so a
                    // failed or empty pull-up retries the same page next time.
                    pageEntity.setPageIndex(pageIndex);
                    footerButton.setVisibility(View.GONE);
                } else {
                    // An empty page shows the footer button, which opens the recommend-tag page
                    // through onClick.
                    footerButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            // Routes to AsyncTask.publishProgress so that onProgressUpdate runs on the UI thread.
            super.publishProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(Void result) {
            // Runs whatever the outcome, so the pull-up indicator never stays spinning.
            listView.onRefreshComplete();
        }

    }

    /**
     * Programmatic constructor; type is stored before init because init starts loading data that
     * is queried by this type.
     */
    public PreferView(Context context, int type) {
        super(context);
        this.dataType = type;
        init(context);
    }

    /**
     * Layout constructor; dataType keeps its default of 0.
     */
    public PreferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Passed to the read-flag helper; nothing has to happen when the check finishes.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listHelperListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {

        @Override
        public void onEntityListReadFlagChecked() {

        }

    };

    /**
     * Wires all child views, then starts the first load. The context must be an Activity, because
     * the read-flag helper casts it.
     */
    public void init(Context context) {
        this.context = context;
        this.listHelper = new CheckEntityListReadFlagHelper((Activity) this.context, listHelperListener);
        // An Activity host that implements SearchItemListener receives search-item clicks.
        if (context instanceof SearchItemListener) {
            this.searchItemListener = (SearchItemListener) context;
        }
        // 添加View布局文件
        LayoutInflater.from(this.context).inflate(R.layout.view_preferview_root, this);

        this.accountSource = new AccountSourceImpl(this.context);

        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        this.topButton = (ImageView) findViewById(R.id.btn_top);
        topButton.setVisibility(View.GONE);
        this.topButton.setOnClickListener(this);

        this.updateTipView = (ImageView) findViewById(R.id.btn_update_tip);
        updateTipView.setVisibility(View.GONE);
        updateTipView.setOnClickListener(this);

        this.updateNumView = (TextView) findViewById(R.id.tv_updatenum);
        updateNumView.setVisibility(View.GONE);

        // The footer is inflated without a parent and attached to the list below; footerButton has
        // to exist before loadData runs, since loadData reads its visibility.
        this.footerView = LayoutInflater.from(this.context).inflate(R.layout.prefer_list_footer_view, null);
        this.footerButton = (TextView) footerView.findViewById(R.id.btn_footerview);
        footerButton.setVisibility(View.GONE);
        this.footerButton.setOnClickListener(this);

        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        this.listView = (PullToRefreshListView) findViewById(R.id.listview);
        ((ListView) this.listView.getRefreshableView()).addFooterView(footerView);
        ((ListView) this.listView.getRefreshableView()).setFooterDividersEnabled(false);
        // Reaching the last item shows the footer loading state; the page load itself is started
        // by onPullUpToRefresh.
        this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                listView.showFooterRefreshing();
            }

        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, the pull gesture would never get a completion callback, so the
                // header is closed right away.
                boolean isNetworkAvailable = refreshFromNetwork(false);
                if (!isNetworkAvailable) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one loaded, e.g. 2 after the first page; it
                // uses a separate LoadTask rather than the shared loader.
                new LoadTask(pageEntity.getPageIndex() + 1).execute();
            }

        });

        // 添加返回顶部按钮显示逻辑
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Positions count the list's header rows too; once the last visible
                        // position passes 20 at rest, the back-to-top button appears.
                        if (view.getLastVisiblePosition() > 20) {
                            topButton.setVisibility(View.VISIBLE);
                        } else {
                            topButton.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 判断接近底部
                        if ((view.getLastVisiblePosition() == (view.getCount() - 3))) {
                            listView.showFooterRefreshing();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        this.listView.setOnItemClickListener(this);
        // The adapter shares the entities list, so every later change to entities must be followed
        // by notifyDataSetChanged.
        this.adapter = new PreferAdapter(context, entities, accountSource);
        this.listView.setAdapter(adapter);

        emptyImage = (ImageView) findViewById(R.id.image);
        emptyImage.setImageResource(R.drawable.empty_img);
        tipView = (TextView) findViewById(R.id.tip);
        secondTipView = (TextView) findViewById(R.id.secondTip);
        secondTipView.setTextColor(ThemeUtil.getSecondaryTextColor(context));
        guideButton = (TextView) findViewById(R.id.btn_guide);
        noNetworkView = findViewById(R.id.no_network_empty);
        emptyTipView = (TextView) findViewById(R.id.emptytip);
        refreshButton = (Button) findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);

        // Starts with the header animation shown, if a network fetch is needed.
        loadData(true);
    }

    /**
     * Reapplies list styling after a theme switch; the divider is cleared after initList, so it
     * stays hidden.
     */
    public void applyTheme() {
        EntityListView.initList((ListView) listView.getRefreshableView());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        listView.setNightModeChanged();
        ((ListView) listView.getRefreshableView()).setDivider(null);
        noNetworkView.setBackgroundColor(ThemeUtil.getBackgroundColor(context));
    }

    /**
     * Remembers the login state of the last loadData, so reloadOnResume can detect a login or a
     * logout.
     */
    private boolean isLoggedIn = false;

    /**
     * Resets the list, then takes one of three routes: a valid cache (type 3 task), no network
     * (offline view), or a network fetch of page one. It also records the login state that
     * reloadOnResume compares against.
     */
    private void loadData(boolean isShow) {
        // The list is cleared before loading, so stale rows from another account are never shown
        // during the load.
        entities.clear();
        adapter.notifyDataSetChanged();
        if (footerButton.getVisibility() == View.VISIBLE) {
            footerButton.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        EntityCacheject cacheObject = null;
        // Cache keys are per user when signed in, and a single shared key for guests, so switching
        // accounts never reuses another account's list.
        if (AccountUtil.isLoggedIn(accountSource)) {
            isLoggedIn = true;
            cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_like" + AccountUtil.getUserId(accountSource));
        } else {
            isLoggedIn = false;
            cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_guest_like");
        }
        // The cache is used only if it exists, holds data and is not expired by
        // CacheUtil.isExpired with argument 1; the type-3 task reads it again and then refreshes
        // from the network.
        if (cacheObject != null && cacheObject.getData() != null && !CacheUtil.isExpired(cacheObject.getCacheTime(), 1)) {
            TaskData data = new TaskData(3);
            new LoadDataAsyncTaskEx(context, accountSource.getConfiguration(), this, data, null).execute();
        } else {
            boolean isAvaiable = ToastUtils.isNetworkAvailable(context);
            if (!isAvaiable) {
                showNoNetwork();
            } else {
                refreshFromNetwork(isShow);
            }
        }
    }

    // 执行异步任务，从网络请求第一页数据
    public boolean refreshFromNetwork(boolean isShow) {
        // Returns whether a request was started, so the pull-down listener can close the header
        // itself when none was.
        boolean isNetworkAvailable = false;
        if (!ToastUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.noconnectionremind);
        } else {
            isNetworkAvailable = true;
            if (isShow) {
                // 显示下拉刷新头部
                showRefreshHeader();
            }
            // 先隐藏返回顶部按钮
            topButton.setVisibility(View.GONE);
            // Type 1 asks onGetAsyncLoadData for a first-page network fetch.
            TaskData data = new TaskData(1, null, false);
            new LoadDataAsyncTaskEx(context, accountSource.getConfiguration(), this, data, null).execute();

        }
        return isNetworkAvailable;
    }

    /**
     * Shows the refresh header after 500 ms, and only if a refresh is not already showing.
     */
    public void showRefreshHeader() {
        if (!listView.isRefreshing()) {
            // 延迟开始刷新
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 500);
        }
    }

    /**
     * Called every five minutes by refreshHandler; it asks the server how many notes are newer
     * than the cached last-update time.
     */
    public void checkUpdateNum() {
        String last = getLastUpdateTime();
        TaskData data = new TaskData(2, last, false);
        new LoadDataAsyncTaskEx(context, accountSource.getConfiguration(), this, data).execute();
    }

    /**
     * Same request as checkUpdateNum but with the boolean flag set, so the type-2 handler shows
     * the count inline instead of posting an UpdateEvent.
     */
    private void getUpdatedNum() {
        TaskData data = new TaskData(2, getLastUpdateTime(), true);
        new LoadDataAsyncTaskEx(context, accountSource.getConfiguration(), this, data).execute();
    }

    /**
     * 根据登录状态和网络状态重新加载界面
     */
    public void reloadOnResume() {
        // Reloads when the login state changed since the last loadData, or when the network is
        // down or the list is empty; otherwise it only makes the existing list visible again.
        if (!AccountUtil.isLoggedIn(accountSource)) {
            if (isLoggedIn) {
                // 刷新游客界面
                loadData(true);
            }

        } else if (!isLoggedIn) {
            // 登录后重新加载当前账号的数据
            loadData(true);
        } else if (!ToastUtils.isNetworkAvailable(context)) {
            loadData(false);
        } else if (entities != null) {
            // An empty list after resume is treated as a failed earlier load, and it is loaded
            // again without the header animation.
            if (entities.size() == 0) {
                loadData(false);
            } else if (entities.size() > 0) {
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the last-update time of the first cached note, or null when there is no valid,
     * non-empty cache; the cache holds only ForumNote items because showEntities strips everything
     * else before writing it.
     */
    private String getLastUpdateTime() {
        EntityCacheject cacheObject = null;
        if (AccountUtil.isLoggedIn(accountSource)) {
            cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_like" + AccountUtil.getUserId(accountSource));
        } else {
            cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_guest_like");
        }
        String last = null;
        if (cacheObject != null && cacheObject.getData() != null && !CacheUtil.isExpired(cacheObject.getCacheTime(), 1)) {
            @SuppressWarnings("unchecked")
            ArrayList<Entity> list = (ArrayList<Entity>) cacheObject.getData();
            if (list != null && list.size() > 0) {
                ForumNote note = (ForumNote) list.get(0);
                last = note.getLastUpdateTime();
            }
        }
        return last;
    }

    /**
     * Produces data by type: 3 publishes the cached list, 1 fetches page one, and 2 fetches the
     * update count. Each publishes a (value, flag) pair that onAsyncLoadUpdateDataProcess reads as
     * values[0] and values[1].
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadAsyncTask, Object taskdata) {

        Object data = null;
        TaskData taskData = (TaskData) taskdata;
        if (taskData.getType() == 3) {
            EntityCacheject cacheObject = null;
            if (AccountUtil.isLoggedIn(accountSource)) {
                cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_like" + AccountUtil.getUserId(accountSource));
            } else {
                cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_guest_like");
            }
            // The cache is checked again here because it may have changed or expired since
            // loadData decided to use it.
            if (cacheObject != null && cacheObject.getData() != null && !CacheUtil.isExpired(cacheObject.getCacheTime(), 1)) {
                @SuppressWarnings("unchecked")
                ArrayList<Entity> list = (ArrayList<Entity>) cacheObject.getData();
                if (list != null) {
                    loadAsyncTask.publishProcessData(list, true);
                    AppLog.debug("list massage", list.toString());
                }
                // Any pending poll is dropped and a new one is scheduled five minutes (300000 ms)
                // later, so only one poll chain runs.
                refreshHandler.removeMessages(0);
                Message msg = refreshHandler.obtainMessage(0);
                refreshHandler.sendMessageDelayed(msg, 1000 * 60 * 5);
            }
        } else if (taskData.getType() == 1) {
            // The network is checked again here, since it can drop between the click and this
            // call; null is returned without publishing anything.
            if (!ToastUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, R.string.noconnectionremind);
                return data;
            }
            ClientRecvObject networkClient = null;
            User user = AccountUtil.getUser(accountSource);
            boolean isFirstAutoRefresh = false;
            // Three request shapes: an explicit refresh of 10 items, an incremental fetch of 10
            // items newer than the cached time, or a full first page of 20 when no cache time
            // exists.
            if (taskData.isRefresh()) {
                networkClient = PreferApi.refreshPreferList(context, user, 10, 1, dataType);
            } else {
                String last = getLastUpdateTime();
                if (last != null) {
                    networkClient = PreferApi.getPreferListSince(context, user, 10, 1, last, dataType);
                    isFirstAutoRefresh = true;
                } else {
                    networkClient = PreferApi.getPreferList(context, user, 20, 1, dataType);
                }
            }
            ArrayList<Entity> list = null;
            if (networkClient != null && networkClient.isSuccess()) {
                list = (ArrayList<Entity>) networkClient.getClientData();
                data = list;
            }
            // A null result is still published, so the UI side can fall back to the cache or show
            // the network-busy view.
            loadAsyncTask.publishProcessData(data, isFirstAutoRefresh);
            if (data != null) {
                listHelper.checkEntityList(list);

            }
            // A first-page fetch counts as having seen all updates, so listeners are told there is
            // nothing new.
            postNoUpdateEvent();

            refreshHandler.removeMessages(0);
            Message refreshMsg = refreshHandler.obtainMessage(0);
            refreshHandler.sendMessageDelayed(refreshMsg, 1000 * 60 * 5);

        } else if (taskData.getType() == 2) {
            if (!ToastUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, R.string.noconnectionremind);
                return data;
            }
            // The cached last-update time captured when the task was built; with no cache, nothing
            // is requested or published.
            String last = (String) taskData.getObjectData();

            if (last != null) {
                User user = AccountUtil.getUser(accountSource);
                ClientRecvObject networkClient = PreferApi.getUpdateCount(context, last, user);
                if (networkClient != null && networkClient.isSuccess()) {
                    SimpleStringParse parse = (SimpleStringParse) networkClient.getClientData();
                    data = parse.getSimpleStr();
                }
                loadAsyncTask.publishProcessData(data, taskData.isRefresh());
            }
        }

        return data;
    }

    /**
     * Fetches one page of 10 for pull-up and publishes the list (null on failure) with flag false;
     * the read-flag helper checks every list that is not null.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Entity> fetchPage(IAsyncLoadDataPublishable asyncLoadDataPublishable, int pageIndex) {
        ArrayList<Entity> aList = null;
        if (!ToastUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.noconnectionremind);
            return aList;
        }
        if (aList == null) {
            ArrayList<Entity> list = null;
            ClientRecvObject networkClient = null;
            if (ToastUtils.isNetworkAvailable(context)) {
                User user = AccountUtil.getUser(accountSource);
                networkClient = PreferApi.getPreferList(context, user, 10, pageIndex, dataType);
            }
            if (networkClient != null && networkClient.isSuccess()) {
                list = (ArrayList<Entity>) networkClient.getClientData();
            }
            // Publishes even when the list is null, so that the consumer can handle the empty
            // case.
            asyncLoadDataPublishable.publishProcessData(list, false);
            if (list != null) {
                listHelper.checkEntityList(list);
            }
            aList = list;
        }

        return aList;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskdata) {
        listView.onRefreshComplete();
    }

    /**
     * Applies published results on the UI side, following the same type codes as
     * onGetAsyncLoadData; only a non-zero count from a background poll (type 2, flag false) leads
     * to an UpdateEvent.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskdata, Object... values) {
        boolean updateNumNotify = false;
        TaskData data = (TaskData) taskdata;
        // Cached list: shown without writing it back to the cache, then page one is refreshed from
        // the network right away.
        if (data.getType() == 3) {
            List<Entity> list = (List<Entity>) values[0];
            boolean isFromCache = (Boolean) values[1];
            if (list != null) {
                if (list.size() <= 0) {
                    showEmpty();
                } else {
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    showEntities(true, isFromCache, list);
                }
                pageEntity.setPageIndex(1);
                refreshFromNetwork(false);
            } else {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }
            }
        }
        // Network page-one result; values[1] is true only for the incremental fetch made since the
        // cached time.
        if (data.getType() == 1) {

            boolean isFirstRefresh = (Boolean) values[1];
            List<Entity> list = (List<Entity>) values[0];
            if (list != null) {
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
                int count = list.size();
                if (count > 0) {
                    List<Entity> showList = null;
                    // An incremental result is merged on top of the current list, and the update
                    // count is then fetched to be shown inline.
                    if (isFirstRefresh) {
                        getUpdatedNum();
                        // Fewer than 20 new notes: prepend and trim to 20. With 18 shown and 5
                        // new, there are 23 items, and the first 20 are kept. With 20 or more new
                        // notes, the new list replaces everything.
                        if (count < 20) {
                            entities.addAll(0, list);
                            if (entities.size() > 20) {
                                // A copy is needed because showEntities clears entities before
                                // adding the list it is given.
                                showList = new ArrayList<Entity>(entities.subList(0, 20));
                            } else {
                                showList = new ArrayList<Entity>();
                                showList.addAll(entities);
                            }
                            showEntities(true, false, showList);

                        } else {
                            showEntities(true, false, list);
                        }
                    } else {
                        showEntities(true, false, list);
                    }
                    // Extra adapter rows are rebuilt after the list changes, so they sit at
                    // positions that match the new content.
                    pageEntity.setPageIndex(1);
                    adapter.removeExtraItems();
                    adapter.addExtraItems();
                    adapter.notifyDataSetChanged();

                } else {
                    // An empty incremental result keeps the current list and shows a no-update
                    // message; an empty full result shows the empty view.
                    if (!isFirstRefresh && listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }
                    if (isFirstRefresh) {
                        showUpdateNumber(0);
                        adapter.removeExtraItems();
                        adapter.addExtraItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        // 没有内容，显示空白界面
                        showEntities(true, false, list);
                        pageEntity.setPageIndex(1);
                        showEmpty();
                    }

                }
                // Ads are requested after every successful first-page response, including an empty
                // one.
                loadAds();
                if (footerButton.getVisibility() == View.VISIBLE) {
                    footerButton.setVisibility(View.GONE);
                }
            } else {
                // The network request failed: a valid cache keeps the list visible; otherwise the
                // network-busy view replaces the list.
                EntityCacheject cacheObject = null;
                if (AccountUtil.isLoggedIn(accountSource)) {
                    cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_like" + AccountUtil.getUserId(accountSource));
                } else {
                    cacheObject = CacheDataManager.getDataFromCache(context, "PreferView_guest_like");
                }
                if (cacheObject != null && cacheObject.getData() != null && !CacheUtil.isExpired(cacheObject.getCacheTime(), 1)) {
                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<Entity> alist = (ArrayList<Entity>) cacheObject.getData();
                    if (alist == null && listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    showNetworkBusy();
                    ToastUtils.showToast(context, R.string.noconnectionremind);
                }

            }
        }
        // Update count as a numeric string: shown inline after a first refresh, or turned into an
        // UpdateEvent when a background poll finds new notes.
        if (data.getType() == 2) {
            String count = (String) values[0];
            boolean isFirst = (Boolean) values[1];
            if (count != null) {
                int value = Integer.valueOf(count);
                if (isFirst) {
                    showUpdateNumber(value);
                } else {
                    if (value != 0) {
                        // 有更新时发送通知
                        updateNumNotify = true;
                    }
                }
            }
        }

        if (updateNumNotify) {
            // 发送有更新的事件
            postUpdateEvent();
        }
    }

    /**
     * Shows the update tip and hides it after five seconds through message 1002; it uses the
     * shared refreshTimer that release() cancels.
     */
    public void showUpdateTip() {
        updateTipView.setVisibility(View.VISIBLE);
        TimerTask tipTimer = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.setTarget(messageHandler);
                msg.what = 1002;
                msg.sendToTarget();
            }
        };

        refreshTimer.schedule(tipTimer, 5000);
    }

    /**
     * Shared by showUpdateTip; once release() cancels it, it cannot schedule tasks again.
     */
    final Timer refreshTimer = new Timer();

    /**
     * Sets the text for 0, or for 1 to 49, then shows the view for two seconds. Any other value
     * keeps the previous text but still shows the view.
     */
    private void showUpdateNumber(int num) {
        if (num == 0) {
            updateNumView.setText(context.getResources().getString(R.string.like_noupdate));
        } else if (num > 0 && num < 50) {
            updateNumView.setText(String.format(context.getResources().getString(R.string.like_update_num), num));
        }
        updateNumView.setVisibility(View.VISIBLE);
        // show update tip 2 seconds
        Timer updateNumTimer = new Timer();
        TimerTask updateNumTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.setTarget(messageHandler);
                msg.what = 1001;
                msg.sendToTarget();

            }
        };
        // Each call starts its own Timer; its thread only sends message 1001, and messageHandler
        // hides the view on the UI thread.
        updateNumTimer.schedule(updateNumTask, 2000);

    }

    /**
     * Bound to the thread that builds the view, so timer threads can hide views through it: 1001
     * hides the update count and 1002 hides the update tip.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1001:
                    updateNumView.setVisibility(View.GONE);
                    break;
                case 1002:
                    updateTipView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private int selectedIndex = 0;

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskdata, Object result) {
        listView.onRefreshComplete();
        return;
    }

    /**
     * Merges a list into entities: first replaces the contents, otherwise appends. It then removes
     * duplicates, writes the cache only for a first load that did not come from the cache, and
     * scrolls to the top on first loads.
     */
    private void showEntities(boolean first, boolean isCache, List<Entity> list) {

        if (list != null) {
            if (first) {
                entities.clear();
            }
            // Extra rows are removed before items are added, so they do not end up in the middle
            // of real entries; they are added back below.
            adapter.removeExtraItems();
            entities.addAll(list);
            removeDuplicates(entities);

            if (first) {
                if (!isCache) {

                    if (AccountUtil.isLoggedIn(accountSource)) {
                        CacheDataManager.setDataToCache(context, "PreferView_like" + AccountUtil.getUserId(accountSource), (Serializable) entities);
                    } else {
                        CacheDataManager.setDataToCache(context, "PreferView_guest_like", (Serializable) entities);
                    }
                }
                // smoothScrollToPosition exists from API level 8; older devices jump with
                // setSelection.
                if (entities.size() > 0) {
                    if (Build.VERSION.SDK_INT >= 8) {
                        ((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
                    } else {
                        ((ListView) listView.getRefreshableView()).setSelection(0);
                    }
                }
            }
            if (entities.size() > 0) {
                adapter.removeExtraItems();
                adapter.addExtraItems();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Filters in place and keeps the first occurrence of each element, going by equals/hashCode;
     * anything that is not a ForumNote is dropped. For example [A, B, A, ad] becomes [A, B].
     */
    public static void removeDuplicates(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (set.add(element) && element instanceof ForumNote) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
        System.out.println(" remove duplicate " + list);
    }

    // 打开推荐标签页面
    private void openRecommendTag() {
        String url = context.getResources().getString(R.string.forumview_recommend_tag_url);
        ActivityBuilder.showWebActivity(context, url, WebViewActivity.WebViewEnum.WEB);
    }

    /**
     * Tags the note with a fixed source path before opening the note screen.
     */
    private void openForumNote(ForumNote forumNote) {
        CurrentSource currentSource = new CurrentSource();
        currentSource.source_1 = "forumStand/hotw";
        forumNote.setSource(currentSource.getSource());
        ActivityBuilder.openNoteActivity(context, accountSource.getConfiguration(), forumNote);
    }
    private ImageView topButton;
    private TextView footerButton;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only four item kinds react to taps; footer rows and any other adapter items return
        // early.
        Object obj = adapterView.getItemAtPosition(position);
        if (obj == null || !(obj instanceof ForumNote || obj instanceof CYAdvertisement || obj instanceof SearchItemBo
                || obj instanceof RefreshItemBo)) {
            return;
        }

        if (obj instanceof ForumNote) {
            ForumNote forumNote = (ForumNote) obj;
            if (forumNote.isActivity()) {
                StatisticsUtil.stateForumEvent(context, R.string.prefer_forum_activity);
            } else {
                StatisticsUtil.stateForumEvent(context, R.string.bde_forum_like);
            }
            openForumNote(forumNote);
            // The note is marked read after opening, so its row shows as read when the list
            // redraws.
            if (!forumNote.isReaded()) {
                forumNote.setReaded(true);
            }

        } else if (obj instanceof CYAdvertisement) {
            // 点击广告，打开广告链接
            CYAdvertisement ad = (CYAdvertisement) obj;
            // Ads with an empty link are ignored; the others open through the ad manager's intent.
            String url = ad.getLink();
            if (!TextUtils.isEmpty(url)) {
                Intent i = CyAdvertisementManager.getIntentCyAd(context, url, "like");
                context.startActivity(i);
            }
        } else if (obj instanceof SearchItemBo) {
            // 点击搜索
            if (searchItemListener != null) {
                searchItemListener.onSearchItemClick();
            }
        } else if (obj instanceof RefreshItemBo) {
            // The refresh row starts a network refresh with the header shown.
            topButton.setVisibility(View.VISIBLE);
            refreshFromNetwork(true);
        }
    }

    /**
     * Public full reload with the header animation; it clears the list first, like init does.
     */
    public void reload() {
        loadData(true);

    }

    /**
     * Posted only when a background poll finds a non-zero update count.
     */
    private void postUpdateEvent() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new UpdateEvent(true));

    }

    private void postNoUpdateEvent() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new UpdateEvent(false));

    }

    private void showNoNetwork() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the offline view, but with a message that the network is busy; it is used when a
     * fetch fails and there is no valid cache.
     */
    private void showNetworkBusy() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        emptyTipView.setText(R.string.network_busy_try_again);
    }

    /**
     * Empty state for a successful but empty result: the list is hidden, and a guide button leads
     * to the recommend-tag page.
     */
    private void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);

        tipView.setVisibility(View.VISIBLE);
        secondTipView.setVisibility(View.GONE);
        guideButton.setVisibility(View.VISIBLE);
        tipView.setText(R.string.often_empty_content_text);

        guideButton.setText(R.string.like_goto_content_text);
        guideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRecommendTag();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Footer and guide both open the recommend-tag page; refresh_btn fetches from the network
        // with the header shown.
        switch (v.getId()) {
            case R.id.btn_footerview:
                openRecommendTag();
                break;
            case R.id.refresh_btn:
                refreshFromNetwork(true);
                break;
            // Scrolls to the top, hides the button and shows the refresh header.
            case R.id.btn_top:
                if (Build.VERSION.SDK_INT >= 8) {
                    ((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
                } else {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                }
                topButton.setVisibility(View.GONE);
                listView.setRefreshing();
                break;
            // Tapping the update tip hides it and shows the refresh header.
            case R.id.btn_update_tip:
                updateTipView.setVisibility(View.GONE);
                listView.setRefreshing();
                break;

        }
    }

    /**
     * Public entry point for scrolling to the top and showing the refresh header.
     */
    public void scrollToTopAndRefresh() {
        if (Build.VERSION.SDK_INT >= 8) {
            ((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
        } else {
            ((ListView) listView.getRefreshableView()).setSelection(0);
        }
        listView.setRefreshing();
    }

    /**
     * Cancels pending tip timers and drops queued hide messages and pending refreshHandler
     * messages.
     */
    public void release() {
        // Cancelling the timer drops the pending tip-hide task; purge clears it from the queue.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
        // Clearing refreshHandler breaks the five-minute poll chain, because each poll re-arms
        // only from within this handler.
        messageHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Message 0 polls the update count and schedules the next poll five minutes later, so polling
     * continues until release() clears the queue.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    checkUpdateNum();
                    Message refreshMsg = refreshHandler.obtainMessage(0);
                    refreshHandler.sendMessageDelayed(refreshMsg, 1000 * 60 * 5);// 5min
                    break;
            }

        }
    };

    /**
     * Ads are loaded only for users that are not VIP locally, and only when the ad manager allows
     * this placement.
     */
    private void loadAds() {
        if (!VipUtils.checkVipUserLocal(context)) {
            if(CyAdvertisementManager.shouldShowAd(context, accountSource.getConfiguration(), 10030115)){
                LoadCyAdvertisementTask task = new LoadCyAdvertisementTask(context, new CyAdvertisementCallBack() {

                    @Override
                    public void onAdLoaded(List<CYAdvertisement> ads, int[] adIds) {
                        // Empty or null ad lists leave the list unchanged.
                        if (ads != null && ads.size() > 0) {
                            showAds(ads);
                        }
                    }
                }, "like", 10030115);
                task.execute();
            }

        }
    }

    /**
     * Only ads whose id matches the requested placement are inserted, each at adapter position 7.
     */
    private void showAds(List<CYAdvertisement> ads) {

        for (CYAdvertisement ad : ads) {
            if (ad.getId() == 10030115) {
                adapter.insertAd(ad, 7);
            }
        }
    }
}
