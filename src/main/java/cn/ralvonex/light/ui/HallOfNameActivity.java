/*
 * Shows a paged, pull-to-refresh list of hall-of-name articles fetched through FocusConnector, 20
 * per page, and opens a user profile when a row is tapped. A first-page load goes through
 * LoadDataAsyncTaskEx, whose load callback runs loadHallOfNameData for page 1. That method
 * publishes its result under HALL_OF_ARTICLE_KEY, and onAsyncLoadUpdateDataProcess then replaces
 * the list and resets mPageEntity to page 1. Pulling up runs PageLoadAsyncTask for the next page
 * through the same method, appending the result on arrival and advancing the page index only on
 * success. The adapter shares mHallOfNameList, so every change is followed by
 * notifyDataSetChanged.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.CMSArticleBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HallOfNameArticleAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 名人列表页面
 *
 */
public class HallOfNameActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = HallOfNameActivity.class.getSimpleName();
    /**
     * Used both as the cache key and as the progress tag that identifies published page data.
     */
    private static final String HALL_OF_ARTICLE_KEY = TAG + "_hall";

    // 每页加载的文章数量
    private static final  int HALL_OF_NAME_QUERY_SIZE = 20;
    
    /**
     * Owned here and shared by reference with the adapter; it is cleared and refilled rather than
     * replaced so the adapter keeps seeing it.
     */
    private final List<Entity> mHallOfNameList = new ArrayList<Entity>();
    /**
     * Remembers the last page loaded successfully; the next page requested is this index plus one.
     */
    private final PageEntity mPageEntity = new PageEntity();
    private UpbarView mUpbarView;
    private PullToRefreshListView mListView;
    private HallOfNameArticleAdapter mHallOfNameAdapter;
    private ConfigurationEx mConfig;

    /**
     * 获取名人堂列表
     * @param pageIndex 页码
     */
    private static ClientRecvObject getHallOfNameFromService(Context context, int pageIndex) {
        // Requests one page of HALL_OF_NAME_QUERY_SIZE entries; page numbering starts at 1, as the
        // refresh path uses it.
        return FocusConnector.getMingRenTang(context, pageIndex, HALL_OF_NAME_QUERY_SIZE);
    }

    /**
     * 加载名人堂文章
     * @return 如果检查到联网失败，将返回false，否则返回true
     */
    private boolean loadData(boolean isNeedProgress) {
        // No task is created without a connection, so the caller must end any running refresh
        // animation itself, as onPullDownToRefresh does.
        if (!ContextUtils.checkNetworkConnection(this)) {
            // 没有网络连接
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        LoadDataAsyncTask asyncTask;
        if (isNeedProgress) {
            // The last argument is the loading message; the null variant below runs quietly for
            // pull-down refreshes.
            asyncTask = new LoadDataAsyncTaskEx(this, mConfig, this, null, getString(R.string.loading));
        } else {
            // 不显示载入进度条
            asyncTask = new LoadDataAsyncTaskEx(this, mConfig, this, null, null);
        }

        asyncTask.execute();

        return true;
    }

    /**
     * 加载名人堂文章列表
     * 
     * @param process Loading数据的异步任务
     * @param pageIndex 页面索引
     */
    private ArrayList<Entity> loadHallOfNameData(IAsyncLoadDataPublishable process, int pageIndex) {
        // A null result from a missing connection or a failed response is still published below,
        // so the listener can record the failure.
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return null;
        }

        ClientRecvObject clientRecvObject = null;
        if (ContextUtils.checkNetworkConnection(this)) {
            clientRecvObject = getHallOfNameFromService(this, pageIndex);
        }

        ArrayList<Entity> hallOfNameList = null;
        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            // Only a successful response's data is used, and the cast expects the client data to
            // be an ArrayList of Entity.
            hallOfNameList = (ArrayList<Entity>) clientRecvObject.getClientData();
        }

        // Publishes the tag first and the list second; both onAsyncLoadUpdateDataProcess and
        // PageLoadAsyncTask.onProgressUpdate read the values in that order.
        process.publishProcessData(HALL_OF_ARTICLE_KEY, hallOfNameList);

        return hallOfNameList;
    }

    /**
     * 恢复到之前一次的状态
     *
     * @param savedInstanceState 保存的状态
     */
    private void restoreInstanceState(Bundle savedInstanceState) {

        @SuppressWarnings("unchecked")
        List<Entity> instanceList = (List<Entity>) savedInstanceState
                .getSerializable("instance_data");
        // Needs the adapter, so it only acts after initContentView. Because it clears before
        // adding, running it from both onCreate and onRestoreInstanceState does not duplicate
        // rows.
        if (instanceList != null && mHallOfNameAdapter != null) {
            mHallOfNameList.clear();
            mHallOfNameList.addAll(instanceList);
            mHallOfNameAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 更新名人堂文章列表
     */
    private void updateHallOfNameList(boolean isCleanHistory, List<Entity> hallOfNameList) {
        // A null batch leaves the list and the cache untouched.
        if (hallOfNameList != null) {
            if (isCleanHistory) {
                mHallOfNameList.clear();
            }
            mHallOfNameList.addAll(hallOfNameList);
            // The cache receives only this batch, so after paging it holds the latest page.
            // onCreate reads it only to judge freshness.
            CacheDataManager.setDataToCache(this, HALL_OF_ARTICLE_KEY, (Serializable) hallOfNameList);
            mHallOfNameAdapter.notifyDataSetChanged();

            // 如果是刷新操作，则将列表滚到顶部
            if (isCleanHistory && mHallOfNameList.size() > 0) {
                mListView.getRefreshableView().setSelection(0);
            }
        }
    }

    protected void initContentView() {

        // loadData builds its tasks with mConfig, so this must run before any load; onCreate calls
        // it first.
        mConfig = ApplicationController.getConfiguration(this);

        // 初始化上部标题栏
        mUpbarView = (UpbarView) this.findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(R.string.halloffname);
        mUpbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.none);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row only shows the footer spinner; the load itself starts from
                // onPullUpToRefresh.
                mListView.showFooterRefreshing();
            }
        });

        // 设置上啦与下拉刷新功能
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载名人堂列表，如果无法加载则结束刷新
                if (!loadData(false)) {
                    // loadData returns false when it started no task, so no callback would stop
                    // the refresh animation.
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 3 it requests page 4. A failed page leaves the index
                // unchanged, so the next pull asks for the same page again.
                new PageLoadAsyncTask(mPageEntity.getPageIndex() + 1).execute();
            }
        });

        registerForContextMenu(mListView.getRefreshableView()); // 注册上下文菜单

        // 注册事件
        mListView.setOnItemClickListener(this);
        // The adapter reads mHallOfNameList directly, so later updates only need
        // notifyDataSetChanged.
        mHallOfNameAdapter = new HallOfNameArticleAdapter(this, mHallOfNameList);
        mListView.setAdapter(mHallOfNameAdapter);

        // 进入夜间模式的判断
        onNightModeChanged();

    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object process, Object... progress) {

        // progress[0] is the tag and progress[1] the page list, as published by
        // loadHallOfNameData.
        Object tag = progress[0];
        if (HALL_OF_ARTICLE_KEY.equals(tag)) {
            List<Entity> hallOfList = (List<Entity>) progress[1];

            if (hallOfList == null) {
                // 更新异常
                mPageEntity.setStatus(2);
                mPageEntity.setPageIndex(1);
            } else {
                // A fresh first page replaces all rows and scrolls to the top.
                this.updateHallOfNameList(true, hallOfList);
                mPageEntity.setPageIndex(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_base);
        initContentView();

        // State restored from a save replaces the initial network load.
        if (null != savedInstanceState) { // 从之前保存的状态恢复
            restoreInstanceState(savedInstanceState);
        } else {
            // The cached data is never shown; it only decides the load style. A cache younger than
            // one hour loads quietly, and a missing or stale one loads with progress.
            EntityCacheject cacheject = CacheDataManager.getDataFromCache(this, HALL_OF_ARTICLE_KEY);
            // 如果缓存的数据是空的或已过期，需要提示用户正在刷新
            if (cacheject != null && cacheject.getCacheData() != null
                    && !DateUtils.checkExpireByHour(cacheject.getLastUpdateDate(), 1)) {// 时间为1个小时
                // 刷新列表，但无需显示进度条
                loadData(false);
            } else {
                // 刷新列表，但显示进度条
                loadData(true);
            }
        }
    }

    /**
     * Always fetches page 1. The rows reach the screen through the published progress, not through
     * this return value.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask process, Object param) {
        // 刷新该名人堂文章列表项

        return loadHallOfNameData(process,  1);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

        // A cancelled load still stops the refresh animation.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object result, Object param) {

        // Ends the refresh whatever the result, since failures were already recorded in
        // onAsyncLoadUpdateDataProcess.
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // Rows are expected to be CMSArticleBo items.
        CMSArticleBo articleBo = (CMSArticleBo) adapter.getItemAtPosition(position);
        User user = new User();

        // 需要转换下，免得有影响
        String logoId = articleBo.getTitle();
        int loginId = -1;
        try {
            // The article title is parsed as the login id; a non-numeric title leaves -1.
            loginId = Integer.valueOf(logoId);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        user.setLoginId(loginId);
        user.setUserName(articleBo.getUserName());

        ActivityBuilder.showMyProfileActivity(this, user);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        EntityListView.initList(this.mListView.getRefreshableView());
        this.mListView.setNightModeChanged();
        // Set after EntityListView.initList, so this removes any divider that call may have set.
        this.mListView.getRefreshableView().setDivider(null);

        if (mHallOfNameAdapter != null) {
            mHallOfNameAdapter.notifyDataSetChanged();
        }
    }

    public void onRefresh() {
        if (mListView != null) {
            // Only starts the header refresh display, and only once the list view exists.
            mListView.showHeaderRefreshing();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already restored the same state; restoreInstanceState clears
        // first, so the rows are not doubled.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast holds because the field is created as an ArrayList.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mHallOfNameList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View view, int clickType, String title) {
        // Only index 0 (back) is handled.
        if (clickType == 0) {
            this.finish();
        }
    }

    /**
     * Loads pages after the first. It implements IAsyncLoadDataPublishable so loadHallOfNameData
     * can hand results to onProgressUpdate on the UI thread through publishProgress.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements
            IAsyncLoadDataPublishable {

        private final int nextPageIndex;

        public PageLoadAsyncTask(int newNextPageIndex) {

            nextPageIndex = newNextPageIndex;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

            // The tag in values[0] is not checked, because only this task's own publish reaches
            // this method.
            List<Entity> homeArticleList = (List<Entity>) values[1];
            if (homeArticleList != null) {
                updateHallOfNameList(false, homeArticleList);
                // The page index advances only when the page actually arrived.
                mPageEntity.setPageIndex(nextPageIndex);
            }
        }

        @Override
        public void publishProcessData(Object... progress) {
            super.publishProgress(progress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The return value is dropped; the rows arrive through the publish call.
            loadHallOfNameData(this, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The footer refresh ends when the task finishes, even after a failed load.
            mListView.OnRefreshSuccess();
        }
    }

}
