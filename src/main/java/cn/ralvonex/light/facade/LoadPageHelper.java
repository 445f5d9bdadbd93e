/*
 * Runs a pull-to-refresh list whose data source, adapter, cache key and paging mode all come from
 * an OnLoadListDataListener. A refresh starts LoadDataAsyncTaskEx with this helper as its
 * listener, and onGetAsyncLoadData supplies cached and first-page server data. Later pages come
 * from the inner LoadPageDataAsyncTask. Every row lands in entityList, which the adapter shares.
 * One PageEntity holds the paging cursor (page index, timestamp or item list) and a status code
 * that gates the next load, with -1 marking a null result.
 */
package cn.ralvonex.light.facade;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * <p/>
 * #Description 提供一个通用的加载分页数据的辅助类。
 * 1 需要提供数据list 适配器。
 * 3 通过一个事件的抽象回调方法来实现特定功能。
 */
public class LoadPageHelper implements AsyncLoadDataListenerEx {

    /**
     * Values that getLoadDataMode can return: 1 pages by the timestamp of the last shown item, 2
     * by page number, and 3 by handing the current page's item list to the next query; any other
     * value makes loadNextData just end the refresh.
     */
    public final static int LOADDATA_MODE_TIMESTAMP = 1;
    //是否分页
    public final static int LOADDATA_MODE_PAGEINDEX = 2;
    public final static int LOADDATA_MODE_NEXT_ID = 3;

    private static final String TAG = "LoadPageHelper";
    public static final String CACHE_KEY_REPLY = "cache_reply";
    public static final String CACHE_KEY_ARTICLE = "cache_article";
    /*
     * 被加载的listview
     */
    private final PullToRefreshListView listView;
    /*
     * 页面回调接口
     */
    private final OnLoadListDataListener listViewDataListener;
    /*
     * listView数据项
     */
    private final List<Entity> entityList = new ArrayList<Entity>();
    /*
     * 根节点 用于添加下一页 或 正在加载下一页
     */
    private final PageEntity pageEntity = new PageEntity();
    /*
     * listview 滚动到最底部是加载下一页的异步任务
     */
    private LoadPageDataAsyncTask loadDataTask;
    /**
     * 布局activity实体
     */
    private final Activity activity;
    /*
     * 标识是否第一次加载页面
     */
    private boolean isFirstInActivity = true;

    /**
     * Created on the first fill and handed entityList itself, so later fills only change that list
     * and call notifyDataSetChanged.
     */
    private BaseAdapter twitterAdapter;

    /**
     * listview item click listener
     */
    public AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Entity entity = (Entity) parent.getItemAtPosition(position);
            // Only the paging row in status 2 (failed load) or 4 retries the next page; every
            // other row, and the paging row in any other status, goes to onListItemSelected.
            if (entity == pageEntity && (pageEntity.getStatus() == 2 || pageEntity.getStatus() == 4)) { // 加载 下一页
                loadNextData();
            } else {
                listViewDataListener.onListItemSelected(entity, id);
            }
        }
    };

    /**
     * listview item long click listener
     */
    private final AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            listViewDataListener.onItemLongClick(id);
            return true;
        }
    };
    /**
     * Latest payload from the cache or server, written by onGetAsyncLoadData and stored by
     * saveDataToInstanceState; it stays null until a load produces data.
     */
    private Serializable dataObj;

    public LoadPageHelper(Activity activity, Bundle savedInstanceState, PullToRefreshListView listView, Configuration configuration, OnLoadListDataListener listViewDataListener) {
        this.activity = activity;
        this.listViewDataListener = listViewDataListener;
        this.listView = listView;

        listView.setOnItemClickListener(onListItemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(mLongClickListener);

        Drawable listDivider = activity.getResources().getDrawable(R.drawable.list_divider);
        listView.getRefreshableView().setDivider(listDivider);

        initListViewEvent();
    }

    /**
     * Posts to the UI thread because the next-page task calls this from doInBackground; on the UI
     * thread itself, runOnUiThread runs the fill at once.
     */
    private void fillList(final List<Entity> dataList, final int pageIndex, final int totalPage, final boolean isRefresh) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillListInUi(dataList, pageIndex, totalPage, isRefresh);
            }
        });
    }

    private void fillListInUi(List<Entity> dataList, int pageIndex, int totalPage, boolean isRefresh) {

        // More than 20 rows is taken as proof that another page exists; with 20 or fewer rows, or
        // a null list, the loading footer is stopped.
        if (dataList == null || dataList.size() < 21) {
            listView.stopLoadingFooterDynamical();
        }
        if (dataList == null) {
            // A null list, meaning no client data, wipes the shown rows and sets status -1.
            entityList.clear();// 清除所有数据
            pageEntity.setStatus(-1);
        } else {
            // A refresh replaces everything, while a next-page result is appended after the paging
            // row is taken out of the list.
            if (isRefresh) {
                entityList.clear();// 清除所有数据
            } else {
                entityList.remove(pageEntity);
            }
            pageEntity.setPageIndex(pageIndex);
            pageEntity.setPageCount(totalPage);

            if (listViewDataListener.getLoadDataMode() == LOADDATA_MODE_TIMESTAMP) { //以timestamp作为加载下一页处理
                if (dataList.size() > 20) {
                    // Example: 21 rows arrive, the 21st is dropped, and the timestamp of row 20
                    // becomes the next request's cursor with status 0; 20 rows or fewer end paging
                    // with status 3.
                    dataList.remove(dataList.size() - 1);
                    Entity obj = dataList.get(dataList.size() - 1);
                    pageEntity.setNextData(listViewDataListener.getTimeStamp(obj));
                    updatePageEntityStatus(0);
                } else {
                    pageEntity.setNextData(null);
                    updatePageEntityStatus(3);
                }
            } else if (listViewDataListener.getLoadDataMode() == LOADDATA_MODE_NEXT_ID) { //按ID加载
                if (dataList.size() > 20) {
                    dataList.remove(dataList.size() - 1);
                    // The trimmed list itself becomes the next request object, and the same list
                    // is also appended to entityList below.
                    pageEntity.setNextData(dataList);
                    updatePageEntityStatus(0);
                } else {
                    pageEntity.setNextData(null);
                    updatePageEntityStatus(3);
                }
            } else {
                // Example: page 3 of 5 keeps status 0, while page 5 of 5 sets 3.
                if (pageIndex >= totalPage) {
                    updatePageEntityStatus(3);
                } else {
                    updatePageEntityStatus(0);
                }
            }
            if (needFeedFilter()) {
                filterUnsupportData(dataList);
            }
            entityList.addAll(dataList);
        }
        if (twitterAdapter == null) {
            twitterAdapter = listViewDataListener.onCreateListViewAdapter(listView.getRefreshableView(), entityList, null);
            listView.setAdapter(twitterAdapter);
        } else {
            twitterAdapter.notifyDataSetChanged();
        }
    }

    private boolean needFeedFilter() {
        return false;
    }

    private void filterUnsupportData(List<Entity> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            Entity entity = dataList.get(i);
            if (entity instanceof TwitterBo) {
                TwitterBo twitterBo = (TwitterBo) entity;
                if (twitterBo.isTwitter() || twitterBo.isBBS() || twitterBo.isBlog()
                        || twitterBo.isLaiba()) {
                    continue;
                }
            }
            dataList.remove(i);
            i--;
        }
    }

    /**
     * 加载下一页数据。
     */
    private void loadNextData() {
        // Each mode checks its cursor first; with nothing to continue from, the pull-up is
        // reported as failed on the UI thread and no task starts.
        if (listViewDataListener.getLoadDataMode() == LOADDATA_MODE_TIMESTAMP) {
            if (pageEntity.getNextData() != null) {
                updatePageEntityStatus(1);
                loadDataTask = new LoadPageDataAsyncTask(pageEntity.getNextData());
                loadDataTask.execute();
            } else {
             // 到达最后一行
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listView) {
                            listView.OnRefreshFail();
                        }
                    }
                });
            }
        } else if (listViewDataListener.getLoadDataMode() == LOADDATA_MODE_PAGEINDEX) {
            // Index 0 counts as no page loaded; index 2 of 5 requests page 3, and index 5 of 5
            // ends as a failed refresh.
            if (pageEntity.getPageIndex() > 0 && pageEntity.getPageIndex() < pageEntity.getPageCount()) {
                int pageIndex = pageEntity.getPageIndex() + 1;
                updatePageEntityStatus(1);
                loadDataTask = new LoadPageDataAsyncTask(pageIndex);
                loadDataTask.execute();
            } else {
                // 到达最后一行
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listView) {
                            listView.OnRefreshFail();
                        }
                    }
                });
            }
        } else if (listViewDataListener.getLoadDataMode() == LOADDATA_MODE_NEXT_ID) {
            if (pageEntity.getNextData() != null) {
                updatePageEntityStatus(1);
                loadDataTask = new LoadPageDataAsyncTask(pageEntity.getNextData());
                loadDataTask.execute();
            } else {
             //   到达最后一行
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listView) {
                            listView.OnRefreshFail();
                        }
                    }
                });
            }

        } else {
            // An unrecognised mode never pages; the pull-up indicator is simply closed.
            listView.onRefreshComplete();
        }
    }


    private void fillListWithClientRecvObject(Object clientData, Object requestData) {
        // A null request object marks a first-page load, so rows are replaced rather than
        // appended; the next-page task always passes a non-null cursor.
        boolean isRefresh = requestData == null;// 空的话表示 是从第一页刷新
        if (clientData == null) {
            fillList(null, 0, 0, isRefresh);
            return;
        }
        int pageIndex = 0;
        // Only page-index mode passes an Integer request, so the cast is limited to it; in the
        // other modes the request is a timestamp or a list, and the index comes from the response.
        if (requestData != null && listViewDataListener.getLoadDataMode() == LOADDATA_MODE_PAGEINDEX) {
            pageIndex = (Integer) requestData;
        } else {
            pageIndex = listViewDataListener.getPageIndex(clientData);
        }
        List<Entity> dataList = listViewDataListener.getEntityList(clientData);
        int totalPag = listViewDataListener.getPageCount(clientData);
        fillList(dataList, pageIndex, totalPag, isRefresh);
    }

    /**
     * 加载下一页
     */
    private class LoadPageDataAsyncTask extends AsyncTask<Void, Integer, Void> {
        private final Object nextPageObject;//下一数据对象

        public LoadPageDataAsyncTask(Object nextPageObject) {
            this.nextPageObject = nextPageObject;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; success fills the list through fillList's UI-thread post,
            // while a null or unsuccessful reply publishes status 2 instead.
            ClientRecvObject clientRecvObject = listViewDataListener.getServerData(nextPageObject);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                Object clientData = clientRecvObject.getClientData();
                fillListWithClientRecvObject(clientData, nextPageObject);
            } else {
                // 加载 下一页 失败了。
                publishProgress(new Integer[]{2});
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread; status 2 lets a tap on the paging row retry the load.
            int updateStatus = values[0];
            updatePageEntityStatus(updateStatus);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (null != listView) {
                listView.onRefreshComplete();
            }
            listViewDataListener.onLoadPageDataSuccess();
            loadDataTask = null;
        }
    }

    /**
     * 更新pageEntity 的状态
     *
     * @param status 要更新的状态。
     *               1 正在载入。
     *               0 可以载入
     *               3 已经是最后一页
     *               2 加载下页失败
     */
    private void updatePageEntityStatus(int status) {
        pageEntity.setStatus(status);
    }

    /**
     * initListViewEvent wrapper for listview's listener
     */
    private void initListViewEvent() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Only status 0 starts a page load, so a running load (1) or a finished list (3)
                // is not requested again, and the pull gesture is just closed.
                if (pageEntity.getStatus() == 0) {
                    loadNextData();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                listView.showFooterRefreshing();
            }
        });
    }

    /**
     * Does not notify the adapter; call notifyDataChange for the view to show the empty list.
     */
    public void clearData() {
        if (!entityList.isEmpty()) {
            entityList.clear();
        }
    }

    public void loadDataFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the keys written by saveDataToInstanceState; with no saved payload, both the
            // rows and the scroll position are left untouched.
            Serializable dataObj = savedInstanceState.getSerializable("instance_data");
            if (dataObj != null) {
                fillListWithClientRecvObject(dataObj, null);
                // On the UI thread the fill above has already run, so the restored rows exist when
                // the saved first visible position is selected.
                int position = savedInstanceState.getInt("listview_loaction");
                listView.getRefreshableView().setSelection(position);
            }
        }
    }

    public void notifyDataChange() {
        if (twitterAdapter != null) {
            twitterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * freshData wrapper for refresh data method
     */
    public void refreshData() {
        // Cancelling the pending next-page task keeps its onPostExecute from running once the
        // reload has begun.
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
            loadDataTask = null;
        }
        if (listViewDataListener != null) {
            // Only the first refresh passes a progress message; later ones pass null.
            if (isFirstInActivity) {
                new LoadDataAsyncTaskEx(activity, this, null, activity.getString(R.string.loading)).execute();
                isFirstInActivity = false;
            } else {
                new LoadDataAsyncTaskEx(activity, this, null, null).execute();
            }
        } else {
            // Without a listener no load can run, so the refresh is marked failed and the
            // noconnectionremind toast is shown.
            listView.OnRefreshFail();

            ContextUtils.showToast(activity, R.string.noconnectionremind);
        }
    }

    public void saveDataToInstanceState(Bundle outState) {
        // These keys must match loadDataFromSavedInstanceState, spelling of listview_loaction
        // included; a null dataObj is stored as it is.
        outState.putInt("listview_loaction", listView.getRefreshableView().getFirstVisiblePosition());
        outState.putSerializable("instance_data", dataObj);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object casue, Object... processData) {
        // The listener's getEntityList is checked first: a null list clears the view and sets
        // status -1, otherwise the payload refills the list as a first page.
        if (listViewDataListener.getEntityList(processData[0]) == null) {
            fillListWithClientRecvObject(null, null);
        } else {
            fillListWithClientRecvObject(processData[0], null);
        }
    }


    /*
    * 加载数据流程
    * 1、读取缓存，若未过期，直接刷新ui
    * 2、有网络时从服务器加载数据，成功则写入缓存
    * 3、无网络时使用已读取的缓存数据
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadForumAsyncTask, Object data) {
        boolean memLoaded = false;
        String cacheKey = listViewDataListener.getCacheKey();
        //从缓存中获取数据
        if (!TextUtils.isEmpty(cacheKey)) {
            EntityCacheject shareCacheject = CacheDataManager.getDataFromCache(activity, cacheKey);
            //判断缓存数据有效
            if (shareCacheject != null && shareCacheject.getCacheData() != null) {
                EntityCacheject memCache = shareCacheject;
                // dataObj takes the cached payload even when it has expired, so it can still be
                // shown offline or after a failed server call; only an unexpired entry is
                // published at once.
                dataObj = (Serializable) memCache.getCacheData();
                //判断缓存是否过期
                if (!DateUtils.checkExpireByDay(memCache.getLastUpdateDate(), 3)) {
                    memLoaded = true;
                    listViewDataListener.onCacheLoaded(dataObj);
                    loadForumAsyncTask.publishProcessData(dataObj);
                }
            }
        }

        if (ContextUtils.checkNetworkConnection(activity)) {

            //从网络获取数据
            ClientRecvObject clientRecvObject = listViewDataListener.getServerData(1);
            // The server is always asked with 1 as the request object; only a non-null successful
            // reply replaces dataObj and, when a cache key exists, rewrites the cache.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                dataObj = (Serializable) clientRecvObject.getClientData();
                if (!TextUtils.isEmpty(cacheKey)) {
                    CacheDataManager.setDataToCache(activity, cacheKey, dataObj);
                }
            }
            // Publishes even after a failed call, so the list gets the cached payload, possibly
            // expired, or null; the raw reply is returned so that completion can report the error.
            loadForumAsyncTask.publishProcessData(dataObj);
            return clientRecvObject;
        } else {
            // Offline with an unexpired cache already published, nothing is published again.
            if (memLoaded) {
                return ClientRecvObject.clientRecvObjectSuccessed;
            }
            // Otherwise offline, the expired cache or null is published and passed to
            // onCacheLoaded, and success is returned only when some data exists.
            loadForumAsyncTask.publishProcessData(dataObj);
            listViewDataListener.onCacheLoaded(dataObj);
            if (dataObj != null) {
                return ClientRecvObject.clientRecvObjectSuccessed;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object casue) {
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object casue, Object result) {
        listView.onRefreshComplete();
        // A result that is not a ClientRecvObject, such as null when offline without cache, only
        // stops the indicator and calls neither the success nor the fail callback.
        if (result instanceof ClientRecvObject) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject.isSuccess()) {
                listViewDataListener.onLoadPageDataSuccess();
            } else {
                listViewDataListener.onLoadPageDataFail();
                ClientMessageUtils.showErrorMessage(this.activity, (ClientRecvObject) result);
            }
        }
    }
}
