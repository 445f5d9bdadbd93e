/*
 * Shows one user's forum posts in a pull-to-refresh list that loads page by page through an async
 * task. onCreateView takes the user from the arguments, or the logged-in user if none is given,
 * then loadData starts a REFRESH task. onGetAsyncLoadData first publishes any cached ArticleListBo
 * for that user, then fetches from the network and caches a successful first page. Each published
 * batch passes through onAsyncLoadUpdateDataProcess into refreshUI, which resets or extends
 * allList, and the paging cursor forumNotePage decides whether a pull-up may fetch more. Without a
 * connection no task starts, and the empty view switches to its no-network state.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RalvonexAccountArticleAdapter;
import cn.ralvonex.light.bo.ArticleListBo;
import cn.ralvonex.light.bo.ForumNotePageBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子
 */
public class RalvonexAccountArticleFragment extends BaseFragment implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * User whose posts are listed: the "constant_user" argument, or the logged-in user when that
     * is absent.
     */
    private User user;
    private View contentView;
    private PullToRefreshListView listView;
    /**
     * Task type codes carried in TaskData: a REFRESH batch replaces the list, a LOAD_NEXT batch is
     * appended to it.
     */
    private final int REFRESH = 0;
    private final int LOAD_NEXT = 1;
    /**
     * Requested page size; a batch shorter than this is taken as the last page.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Next-page cursor from the last batch, or null after a short batch; while it is null,
     * loadNextData only shows a toast and starts no task.
     */
    private ForumNotePageBo forumNotePage;
    /**
     * Backing list handed to articleAdapter when the adapter is created; later batches change this
     * list and then notify the adapter.
     */
    private List<Entity> allList = new ArrayList<>();
    private RalvonexAccountArticleAdapter articleAdapter;
    private EmptyViewHelper emptyViewHelper;
    private ConfigurationEx configuration;
    private boolean isLoginUser;
    /**
     * Per-user cache key, built in onCreateView from the user's login id so different profiles do
     * not share cached pages.
     */
    private String movementCacheKey = "";

    /**
     * Tip text for the empty view, worded differently for the user's own profile; returns an empty
     * string when detached, because getString needs an attached fragment.
     */
    private String getEmptyStrAndStatus() {
        if (!isAdded()) {
            return "";
        }
        return isLoginUser ? getString(R.string.ralvonex_account_empty_movement_article_of_login_user) : getString(R.string.ralvonex_account_empty_movement);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_ralvonex_account_movement, container, false);
        // The arguments must have been set, as newInstance does, or getArguments has nothing to
        // read.
        user = (User) getArguments().getSerializable("constant_user");
        if (user == null) {
            user = LoginUserManager.getLoginUser(configuration);
        }
        // True when viewing one's own profile; this enables the tip button and selects the
        // empty-view wording.
        isLoginUser = (user.getLoginId() == LoginUserManager.getLoginedUserId(configuration)) ? true : false;
        movementCacheKey = "ralvonex_account_article_list_cache_" + user.getLoginId();
        // initialView must run before loadData, since loadData uses emptyViewHelper right away.
        initialView();
        loadData();
        onNightModeChanged();
        return contentView;
    }

    private void initialView() {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refreshes without a progress dialog; when loadData starts no task
                // (offline), no callback will end the indicator, so it is stopped here.
                if(!loadData(REFRESH, true, false)){
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up needs both a connection and a paging cursor; in every other case the
                // indicator is released at once.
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

        View emptyView = contentView.findViewById(R.id.empty);
        emptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        if (isLoginUser) {
            View btnTip = emptyView.findViewById(R.id.btn_tip);
            btnTip.setOnClickListener(this);
        }
        // Hidden before it is attached as the list's empty view; refreshUI and the cancel callback
        // later switch it to the error state with a tip.
        emptyViewHelper.hideEmptyView(listView);
        listView.setEmptyView(emptyView);

        Button btnRefresh = (Button) contentView.findViewById(R.id.refresh_btn);
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Exposes the inner ListView; null until onCreateView has created listView.
     */
    public View getSrcowView() {
        if (listView != null) {
            return listView.getRefreshableView();
        }
        return null;
    }

    /**
     * Stores the user under "constant_user", the key onCreateView reads back.
     */
    public static RalvonexAccountArticleFragment newInstance(User user) {
        RalvonexAccountArticleFragment searchArticleFragment = new RalvonexAccountArticleFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("constant_user", user);
        searchArticleFragment.setArguments(arguments);
        return searchArticleFragment;
    }

    /**
     * First load and refresh-button path: a REFRESH task with a progress dialog.
     */
    public boolean loadData() {
        return loadData(REFRESH, true, true);
    }

    /**
     * Returns false without starting a task once the last batch ended paging, so the caller must
     * stop the pull indicator itself.
     */
    public boolean loadNextData() {
        if (forumNotePage != null) {
            return loadData(LOAD_NEXT, false, false);
        } else {
            ContextUtils.showToast(getContext(), R.string.ralvonex_account_movement_no_more_data);
        }
        return false;
    }

    /**
     * isRefresh picks the cursor: null for a fresh first page, forumNotePage for the next one.
     * Returns false only when offline, after setting the no-network empty view; true means a task
     * was started and its callbacks will end the refresh.
     */
    private boolean loadData(int type, boolean isRefresh, boolean bShowProgress) {
        boolean isNetworkConnected = ContextUtils.checkNetworkConnection(getActivity());
        if (!isNetworkConnected) {
            emptyViewHelper.setNoNetworkEmptyView(true);
            return false;
        } else {
            emptyViewHelper.setNoNetworkEmptyView(false);
        }
        TaskData data = new TaskData(type, isRefresh ? null : forumNotePage);
        if (bShowProgress) {
            new LoadDataAsyncTaskEx(getActivity(),configuration, this, data, getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(),configuration, this, data).execute();
        }
        return true;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = null;
        // On REFRESH a cached ArticleListBo is published before the network call, so the list
        // fills at once; the network batch then replaces it, because both are REFRESH batches and
        // each one clears allList.
        if (isAdded() && taskData.getType() == REFRESH) {
            EntityCacheject articleListCache = CacheDataManager.getDataFromCache(getActivity(), movementCacheKey);
            if (articleListCache != null && articleListCache.getCacheData() != null && articleListCache.getCacheData() instanceof ArticleListBo) {
                loadDataAsyncTask.publishProcessData(articleListCache.getCacheData());
            }
            clientRecvObject = RalvonexAccountConnector.getUserTotalArticleList(getContext(), PAGE_SIZE, user.getLoginId(), LoginUserManager.getLoginUser(configuration));
        } else if (isAdded() && taskData.getType() == LOAD_NEXT) {
            ForumNotePageBo page = (ForumNotePageBo) taskData.getObjectData();
            // The three next ids held by the cursor are sent together to request the following
            // page.
            clientRecvObject = RalvonexAccountConnector.getUserTotalArticleList(getContext(), PAGE_SIZE, user.getLoginId(), page.getPublicNextId(), page.getTechNextId(), page.getCityNextId(), LoginUserManager.getLoginUser(configuration));
        }

        // Only a successful response with data is published; on failure the list keeps whatever
        // the cache or earlier batches put there.
        if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getClientData() != null) {
            loadDataAsyncTask.publishProcessData(clientRecvObject.getClientData());
            // Only first pages are cached, so the cache holds the latest successful page one for
            // this user.
            if (taskData.getType() == REFRESH) {
                ArticleListBo articleListBo = (ArticleListBo) clientRecvObject.getClientData();
                CacheDataManager.setDataToCache(getActivity(), movementCacheKey, articleListBo);
            }
        }
        return clientRecvObject;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... values) {
        TaskData taskData = (TaskData) task;
        // Paging rule, for example: a batch of 20 posts keeps its cursor, so pull-up can ask for
        // more; a batch of 12, or a null result, clears forumNotePage, so the next pull-up only
        // shows the no-more-data toast. The cached batch published on refresh sets the cursor too,
        // until the network batch overwrites it.
        if (taskData.getType() == REFRESH || taskData.getType() == LOAD_NEXT) {
            ArticleListBo resultBo = (ArticleListBo) values[0];
            refreshUI(taskData, resultBo);
            if (resultBo != null && resultBo.getForunNoteList() != null && resultBo.getForunNoteList().size() >= PAGE_SIZE) {
                if (resultBo != null) {
                    forumNotePage = resultBo.getForumNotePageBo();
                }
            } else {
                forumNotePage = null;
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object result, Object extra) {
        // Ends the pull indicator once the task has finished.
        listView.OnRefreshSuccess();
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object task) {
        // On cancel the indicator stops and the empty view shows its error state with the
        // user-dependent tip.
        listView.onRefreshComplete();
        emptyViewHelper.setErrorEmptyView();
        emptyViewHelper.setTipText(getEmptyStrAndStatus());
    }

    /**
     * Merges one batch into allList: REFRESH clears it and scrolls back to the top first,
     * LOAD_NEXT appends. The adapter is created on the first non-empty result and only notified
     * after that; when the merged list is empty, the empty view gets its error state and tip.
     */
    private void refreshUI(TaskData taskData, Object data) {
        List<Entity> list = new ArrayList<>();
        ArticleListBo resultBo = (ArticleListBo) data;
        if (resultBo != null) {
            list.addAll(resultBo.getForunNoteList());
        }
        if (taskData.getType() == REFRESH) {
            allList.clear();
            // toggling stackFromBottom brings the list back to the top
            ListView lv = listView.getRefreshableView();
            // Set to true only when needed, so that the following false is always a real change.
            if (!lv.isStackFromBottom()) {
                lv.setStackFromBottom(true);
            }
            lv.setStackFromBottom(false);
        }
        allList.addAll(list);
        if (allList.size() > 0) {
            // Created only once, over allList, so later batches just need a notify.
            if (articleAdapter == null) {
                articleAdapter = new RalvonexAccountArticleAdapter(getActivity(), allList);
                listView.setAdapter(articleAdapter);
            } else {
                articleAdapter.notifyDataSetChanged();
            }
        } else {
            if (articleAdapter != null) {
                articleAdapter.notifyDataSetChanged();
            }
            emptyViewHelper.setErrorEmptyView();
            emptyViewHelper.setTipText(getEmptyStrAndStatus());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                // The refresh button runs the full refresh with a progress dialog; offline, only
                // the indicator is stopped.
                if(!loadData()){
                    listView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items that are not ForumNote instances are ignored by startNote.
        Entity entity = (Entity) parent.getAdapter().getItem(position);
        if (entity != null) {
            startNote(entity);
        }
    }

    private void startNote(Entity entity) {
        if (entity == null || !(entity instanceof ForumNote)) {
            return;
        }

        ForumNote note = (ForumNote) entity;
        // Floor number is set to -1 on the tapped note before it is handed to the note screen.
        note.setFloorNumber(-1);
        ActivityBuilder.openNoteActivity(getActivity(), configuration, note);
    }

    /**
     * Reapplies list and empty-view styling; the null checks allow calls before the views exist.
     * The divider is cleared after initList and setNightModeChanged, so it stays off whatever
     * those calls set.
     */
    @Override
    public void onNightModeChanged() {
        if (listView != null) {
            EntityListView.initList((ListView) listView.getRefreshableView());
            listView.setNightModeChanged();
            if (articleAdapter != null) {
                articleAdapter.notifyDataSetChanged();
            }
            ((ListView) listView.getRefreshableView()).setDivider(null);
        }
        if (emptyViewHelper != null) {
            emptyViewHelper.onNightModeChanged();
        }
    }
}
