/*
 * Shows a paged, pull-to-refresh list of common questions. The first load and pull-down go through
 * LoadDataAsyncTaskEx with this fragment as the listener: onGetAsyncLoadData fetches page 1, and
 * onAsyncLoadUpdateDataProcess replaces the list and resets the page index. Pull-up starts a
 * PageLoadAsyncTask for the next page, which appends rows and advances the index only when data
 * arrives. Both paths share loadCommonProblemList, which may serve page 1 from a cache and
 * otherwise calls the service. mList is handed to the adapter, so every change to it is followed
 * by notifyDataSetChanged.
 */
package cn.ralvonex.light.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.CommonProblemAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.ServiceConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemsFragment extends BaseFragment implements AsyncLoadDataListenerEx {
    private static final String TAG = CommonProblemsFragment.class.getSimpleName();//当前界面TAG
    /**
     * Only page 1 is ever written under this key, so the cache always holds the head of the list.
     */
    private static final String KEY_COMMON_PROBLEM = TAG + "_list";//缓存数据KEY
    private static final int PAGE_SIZE = 20;//分页加载数据

    private View mContentView;//根节点
    private PullToRefreshListView mListView;//常见问题列表
    private BaseAdapter commonProlemAdapter;//常见问题列表适配器

    private ConfigurationEx configuration;//常规配置项
    /**
     * Mutated in place by updateList after being passed to the adapter's constructor; replacing
     * the reference would leave the adapter with the old list.
     */
    private List<Entity> mList = new ArrayList<Entity>();//数据源
    /**
     * pageIndex is the last page successfully shown, and pull-up requests pageIndex + 1.
     */
    private final PageEntity pageObject = new PageEntity();//分页对象

    /**
     * 初始化视图
     */
    private void initView() {
        // Must be set before any load, because loadData and the service call both read it.
        configuration = ApplicationController.getConfiguration(getActivity());
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        ListView listView = mListView.getRefreshableView();
        listView.setDivider(null);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefresh is true here, so a pull-down skips the cache and always asks the
                // service.
                boolean started = loadData(true, false);
                if (!started) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with index 3 this requests page 4, and the index becomes 4 only in
                // onProgressUpdate once rows arrive, so a failed pull-up retries page 4.
                int nextPageIndex = pageObject.getPageIndex() + 1;
                new PageLoadAsyncTask(nextPageIndex).execute();
            }
        });

        this.commonProlemAdapter = new CommonProblemAdapter(getActivity(), mList, mListView.getRefreshableView());
        mListView.setAdapter(commonProlemAdapter);
        // Applies list styling once the adapter exists, so the guarded notify inside also runs.
        onNightModeChanged();
    }

    /**
     * 加载常见问题列表
     *
     * @param isRefresh   是否刷新
     * @param pageIndex   页码
     */
    private ArrayList<Entity> loadCommonProblemList(IAsyncLoadDataPublishable publishable, boolean isRefresh, int pageIndex) {
        ArrayList<Entity> list = null;

        // The cache is read only for non-refresh loads while attached, and used only when
        // checkExpireByDay(lastUpdate, 1) returns false.
        if (isAdded() && !isRefresh) {
            EntityCacheject cacheje = CacheDataManager.getDataFromCache(getActivity(), KEY_COMMON_PROBLEM);
            if ((cacheje != null) && (cacheje.getCacheData() != null) && !DateUtils.checkExpireByDay(cacheje.getLastUpdateDate(), 1)) {
                list = (ArrayList<Entity>) cacheje.getCacheData();
            }
        }

        // Falls back to the network on a cache miss; the isAdded check keeps getActivity from
        // being used while detached.
        if (list == null && isAdded()) {
            ClientRecvObject recvObject = ServiceConnector.getMobileComQuestionList(getActivity(), configuration.getLoginUser(), PAGE_SIZE, pageIndex);
            if ((recvObject != null) && recvObject.isSuccess()) {
                list = (ArrayList<Entity>) recvObject.getClientData();
                if (pageIndex == 1) {
                    CacheDataManager.setDataToCache(getActivity(), KEY_COMMON_PROBLEM, list);
                }
            }
        }

        // A null list is published too, so listeners can tell failure apart:
        // onAsyncLoadUpdateDataProcess marks the status, and onProgressUpdate ignores it.
        publishable.publishProcessData(list);
        return list;
    }

    /**
     * 加载数据
     *
     * @param isRefresh 是否刷新
     * @param isToast   是否显示加载提示
     * @return 总是返回true
     */
    private boolean loadData(boolean isRefresh, boolean isToast) {
        // With no connection only a toast is shown; the task still starts and its failure arrives
        // as a null list.
        if (isAdded() && !ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
        }
        LoadDataAsyncTask asyncTask;
        // The TaskData is the task flag that onGetAsyncLoadData later reads back to get isRefresh.
        TaskData data = new TaskData(null, isRefresh);
        String title = isToast ? getString(R.string.loading) : null;
        asyncTask = new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, title);
        asyncTask.execute();
        return true;
    }

    /**
     * Loads one page after the current one and appends it, publishing through onProgressUpdate
     * rather than returning a result.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            List<Entity> list = (List<Entity>) values[0];
            if (list != null) {
                updateList(false, list);
                pageObject.setPageIndex(nextPageIndex);
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            // Makes the protected publishProgress reachable from loadCommonProblemList, whose
            // values arrive in onProgressUpdate.
            super.publishProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passes isRefresh as true so paging never reads the cache, which holds only page 1.
            loadCommonProblemList(this, true, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends the refresh indicator whether or not the page loaded.
            mListView.OnRefreshSuccess();
        }
    }

    /**
     * With isClear the list is replaced and scrolled to the top; without it rows are appended. A
     * null result changes nothing.
     */
    private void updateList(boolean isClear, List<Entity> resultList) {
        if (resultList == null) {
            return;
        }
        if (isClear) {
            mList.clear();
        }

        mList.addAll(resultList);
        commonProlemAdapter.notifyDataSetChanged();

        // Scrolling back to the first row is only done after a full replace, so appending keeps
        // the user's position.
        if (isClear && mList.size() > 0) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskFlag, Object... values) {
        List<Entity> list = (List<Entity>) values[0];
        if (list == null) {
            // On failure the status is set to 2; paging restarts from page 1 only when nothing is
            // loaded.
            pageObject.setStatus(2);
            if (mList.isEmpty()) {
                pageObject.setPageIndex(1);
            }
        } else {
            updateList(true, list);
            // A successful first-page load replaces everything, so paging restarts after page 1.
            pageObject.setPageIndex(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_often_problems, container, false);
        initView();
        // isRefresh is false, so the first display can come from the cache.
        loadData(false, false);
        return mContentView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask taskExt, Object taskFlag) {
        boolean isRefresh = ((TaskData) taskFlag).isRefresh();
        // This path always loads page 1, for both the initial load and a pull-down.
        return loadCommonProblemList(taskExt, isRefresh, 1);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskFlag) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskFlag, Object data) {
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        mListView.setNightModeChanged();
        // The null check covers calls made before initView has created the adapter.
        if (commonProlemAdapter != null) {
            commonProlemAdapter.notifyDataSetChanged();
        }
    }
}
