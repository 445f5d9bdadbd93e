/*
 * Shows a user's column articles in a pull-to-refresh list, fetched page by page by page number.
 * The host may pass a first page through newInstance, which onCreateView renders directly as a
 * REFRESH batch without a request; otherwise loadData fetches page one. onGetAsyncLoadData
 * publishes any cached first page, requests the current pageIndex, advances pageIndex on success
 * and caches page one. onAsyncLoadUpdateDataProcess then resets or extends entityList and sets
 * noMore and the pull mode from the batch size.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RalvonexAccountListInfoAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountArticleListBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏
 */
public class RalvonexAccountColumnFragment extends BaseFragment implements AdapterView.OnItemClickListener, AsyncLoadDataListenerEx {
    private View contentView;
    private PullToRefreshListView listView;
    /**
     * Login id of the profile's user, used in both the request and the cache key.
     */
    private int userId;
    /**
     * Task type codes carried in TaskData; REFRESH also resets pageIndex to 1.
     */
    private final int REFRESH = 1;
    private final int LOAD_NEXT = 2;
    private final int PAGE_SIZE = 20;
    /**
     * Set when the last batch held fewer than PAGE_SIZE items; loadNextData then refuses to start
     * a task.
     */
    private boolean noMore;
    /**
     * Next page number to request, starting at 1; every refresh resets it to 1 and every
     * successful response increments it.
     */
    private int pageIndex = 1;
    /**
     * Backing list given to the adapter at creation; batches change this list and then notify the
     * adapter.
     */
    private List<Entity> entityList = new ArrayList<>();
    private RalvonexAccountListInfoAdapter ralvonexAccountListInfoAdapter;
    private ConfigurationEx configuration;
    private String columnCacheKey = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_ralvonex_account_column, container, false);
        Bundle arguments = getArguments();
        User user = (User) arguments.getSerializable("constant_user");
        // The user argument is required here; getLoginId is called on it with no fallback.
        userId = user.getLoginId();
        columnCacheKey = "ralvonex_account_column_list_cache_" + userId;
        initialView();
        // A preloaded first page from the arguments replaces the initial request.
        RalvonexAccountArticleListBo columns = (RalvonexAccountArticleListBo) arguments.getSerializable("constant_ralvonex_column_list");
        if (columns == null) {
            loadData();
        } else {
            // Rendered as if a REFRESH task had delivered it, and pageIndex becomes 2, so the
            // first pull-up asks for page two; this page is not written to the cache.
            onAsyncLoadUpdateDataProcess(new TaskData(REFRESH), columns);
            pageIndex = 2;
        }
        onNightModeChanged();
        return contentView;
    }

    private void initialView() {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down is a plain refresh with no progress dialog; the indicator ends in
                // onGetAsyncLoadDataCompleted.
                if (!loadData()) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up needs a connection; offline it only releases the indicator.
                boolean isNetworkConnected = ContextUtils.checkNetworkConnection(getActivity());
                if (isNetworkConnected) {
                    if (!loadNextData()) {
                        listView.onRefreshComplete();
                    }
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        // No empty view is set, so an empty result leaves the list blank.
        listView.setEmptyView(null);
        onNightModeChanged();
    }


    /**
     * Passing a null list makes onCreateView fetch page one itself.
     */
    public static RalvonexAccountColumnFragment newInstance(User user, RalvonexAccountArticleListBo ralvonexAccountArticleListBo) {
        RalvonexAccountColumnFragment searchArticleFragment = new RalvonexAccountColumnFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("constant_user", user);
        arguments.putSerializable("constant_ralvonex_column_list", ralvonexAccountArticleListBo);
        searchArticleFragment.setArguments(arguments);
        return searchArticleFragment;
    }

    public boolean loadData() {
        return loadData(REFRESH, false);
    }

    /**
     * Returns false without starting a task once noMore is set, so the caller stops the indicator.
     */
    public boolean loadNextData() {
        if (!noMore) {
            return loadData(LOAD_NEXT, false);
        }
        return false;
    }

    private boolean loadData(int type, boolean bShowProgress) {
        TaskData data = new TaskData(type);
        // A refresh starts over at page 1. LOAD_NEXT keeps the pageIndex left by the last success,
        // so after a failed page the same page is requested again next time.
        if (type == REFRESH) {
            pageIndex = 1;
        }
        data.setPageIndex(pageIndex);
        if (bShowProgress) {
            new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), configuration, this, data).execute();
        }
        return true;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        // A missing payload returns null; a detached fragment fetches nothing and also returns
        // null.
        if (data == null) {
            return null;
        }
        ClientRecvObject clientRecvObject = null;
        if (isAdded()) {
            TaskData taskData = (TaskData) data;
            if (taskData.getType() == REFRESH) {
                // On REFRESH the cached page one is published before the request, so the list
                // fills before the network answers.
                EntityCacheject columnCache = CacheDataManager.getDataFromCache(getActivity(), columnCacheKey);
                if (columnCache != null && columnCache.getCacheData() != null) {
                    loadDataAsyncTask.publishProcessData(columnCache.getCacheData());
                }
            }
            clientRecvObject = RalvonexAccountConnector.getRalvonexAccountColumnsByUserId(getContext(), userId, PAGE_SIZE, taskData.getPageIndex(), LoginUserManager.getLoginUser(configuration));
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Advanced as soon as a response succeeds; for example, after page 1 succeeds,
                // pageIndex is 2 for the next LOAD_NEXT.
                pageIndex++;
                RalvonexAccountArticleListBo clientData = (RalvonexAccountArticleListBo) clientRecvObject.getClientData();
                loadDataAsyncTask.publishProcessData(clientData);
                // Only page one is cached, stored exactly as received.
                if (taskData.getType() == REFRESH) {
                    CacheDataManager.setDataToCache(getActivity(), columnCacheKey, clientData);
                    if (clientData == null) {
                        noticeNoData();
                    } else if (clientData.getArticleList() == null || clientData.getArticleList().size() == 0) {
                        noticeNoData();
                    }
                }
            } else {
                noticeNoData();
            }
        }
        return clientRecvObject;
    }

    private void noticeNoData() {
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... values) {
        TaskData taskData = (TaskData) task;
        if (taskData.getType() == REFRESH || taskData.getType() == LOAD_NEXT) {
            RalvonexAccountArticleListBo resultBo = (RalvonexAccountArticleListBo) values[0];
            if (resultBo != null) {
                List<Entity> articleList = resultBo.getArticleList() != null ? resultBo.getArticleList() : new ArrayList<Entity>();
                // For example, 20 items leave noMore false and set PULL_FROM_END, so a pull-up can
                // fetch the next page; 7 items, or an empty or missing list, set noMore and switch
                // pulling to DISABLED.
                if (PAGE_SIZE > articleList.size()) {
                    noMore = true;
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    noMore = false;
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                if (taskData.getType() == REFRESH) {
                    entityList.clear();
                    entityList.addAll(articleList);
                } else {
                    entityList.addAll(articleList);
                }
                // The adapter is created only once entityList is non-empty; after that it is only
                // notified.
                if (ralvonexAccountListInfoAdapter != null) {
                    ralvonexAccountListInfoAdapter.notifyDataSetChanged();
                } else if (entityList.size() > 0) {
                    ralvonexAccountListInfoAdapter = new RalvonexAccountListInfoAdapter(getActivity(), entityList, "", null);
                    listView.setAdapter(ralvonexAccountListInfoAdapter);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only RalvonexAccountListInfoBo items are handled, and each tap on one is counted; only
        // article type 0 opens the article screen, with business id and id passed as strings.
        if (item instanceof RalvonexAccountListInfoBo) {
            UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_list_info_click);
            RalvonexAccountListInfoBo accountListInfoBo = (RalvonexAccountListInfoBo) item;
            if (accountListInfoBo.getArticleType() == 0) {
                UserEventStatistics.stateRalvonexAccountEvent(getActivity(), R.string.stat_ralvonex_account_open_article);
                ActivityBuilder.showTyAccountArticleActivity(getActivity(), String.valueOf(accountListInfoBo.getBusinessId()), String.valueOf(accountListInfoBo.getId()), "", "");
            }
        }
    }

    @Override
    public void onDestroy() {
        // The adapter exists only if a non-empty batch arrived; it is stopped before
        // super.onDestroy.
        if (ralvonexAccountListInfoAdapter != null) {
            ralvonexAccountListInfoAdapter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object result, Object extra) {
        // Ends the pull indicator once the task finishes.
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object task) {
    }

    /**
     * Needs contentView and listView, so it is valid only after initialView has run; it recolours
     * the root and list backgrounds for the current mode and redraws rows.
     */
    @Override
    public void onNightModeChanged() {
        contentView.findViewById(R.id.main).setBackgroundColor(getResources().getColor(StyleUtils.getUserProfileBackgroundColor(getActivity())));
        listView.setBackgroundResource(StyleUtils.getUserProfileListItemBgRes(getActivity()));
        if (ralvonexAccountListInfoAdapter != null) {
            ralvonexAccountListInfoAdapter.notifyDataSetChanged();
        }
    }
}
