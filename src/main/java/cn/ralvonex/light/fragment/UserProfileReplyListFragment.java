/*
 * Shows a user's forum replies in a pull-to-refresh list, loaded page by page in the background. A
 * refresh publishes the reply list cached for this user, then fetches the first page from the
 * network, publishes it and overwrites the cache. Each published result passes through
 * onAsyncLoadUpdateDataProcess into refreshUI, which merges it into allList and redraws the
 * adapter. A load-next uses the paging cursor saved in forumNotePageBo. That cursor is kept only
 * while the last result filled a whole page, so its presence decides whether pull-up loads more.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ReplyListAdapter;
import cn.ralvonex.light.bo.ArticleListBo;
import cn.ralvonex.light.bo.ForumNotePageBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.MicrobbsConnector;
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
 * 用户资料页回复列表
 */
public class UserProfileReplyListFragment extends BaseFragment implements
        AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, View.OnClickListener {

    View contentView;
    User user;
    /**
     * True when the shown user has the logged-in user's id; it selects the empty-list message.
     */
    boolean isLoginUser;
    Configuration configuration;
    /**
     * Task type codes carried in TaskData and compared in both the load and update callbacks.
     */
    private final int REFRESH = 0;
    private final int LOAD_NEXT = 1;
    /**
     * A result with fewer items than this is treated as the last page. The network requests pass
     * the same value as a literal 20.
     */
    private final int PAGE_SIZE = 20;
    private ReplyListAdapter mReplyListAdapter;
    /**
     * Paging cursor from the last full page; null means there is no next page, which blocks
     * loadNextData.
     */
    private ForumNotePageBo forumNotePageBo;
    /**
     * Built per user in onCreateView, so each user's replies are cached separately.
     */
    private String replyListCacheKey = "";
    /**
     * The list the adapter is built on, shared by reference. refreshUI mutates it in place and
     * then notifies the adapter.
     */
    private List<Entity> allList = new ArrayList<Entity>();
    private PullToRefreshListView listView;
    EmptyViewHelper emptyViewHelper;

    /**
     * 天涯账户列表为空时显示
     */
    private String getEmptyStrAndStatus() {
        String emptyStr = "";
        // getString needs an attached fragment, so a detached fragment gets an empty tip instead.
        if (!isAdded()) {
            return emptyStr;
        }
        emptyStr = isLoginUser ? getString(R.string.reply_list_empty_movement_of_login_user) :
                getString(R.string.ralvonex_account_empty_movement);
        return emptyStr;
    }

    /**
     * Must run after contentView is inflated and before any load, since loadData and the callbacks
     * use emptyViewHelper and listView.
     */
    private void initialView() {
        View emptyView = contentView.findViewById(R.id.empty);
        emptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        ((Button) contentView.findViewById(R.id.refresh_btn)).setOnClickListener(this);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // The empty view is hidden first and then attached, so it does not flash before the first
        // load finishes.
        emptyViewHelper.hideEmptyView(listView);
        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When no task starts (no network), the refresh indicator is stopped here because
                // no completion callback will arrive.
                if (!loadData()) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a connection, pull-up only stops the indicator and never reaches
                // loadNextData.
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    if (!loadNextData()) {
                        listView.onRefreshComplete();
                    }
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * The user goes in the arguments bundle under "constant_user", where onCreateView reads it
     * back; a null user falls back to the logged-in user.
     */
    public static UserProfileReplyListFragment newInstence(User user) {
        UserProfileReplyListFragment fragment = new UserProfileReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("constant_user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null data object is treated as an empty page. A REFRESH replaces allList, while LOAD_NEXT
     * appends to it.
     */
    private void refreshUI(TaskData taskData, Object data) {
        List<Entity> infoList = new ArrayList<Entity>();
        ArticleListBo articleListBo = (ArticleListBo) data;
        if (articleListBo != null) {
            infoList.addAll(articleListBo.getForunNoteList());
        }
        if (taskData.getType() == REFRESH) {
            allList.clear();
            // Switching stack-from-bottom on and back off leaves it off but forces the list
            // through a mode change, so a refresh is laid out from the top.
            if (!listView.getRefreshableView().isStackFromBottom()) {
                listView.getRefreshableView().setStackFromBottom(true);
            }
            listView.getRefreshableView().setStackFromBottom(false);
        }
        allList.addAll(infoList);
        // An empty merged list keeps the adapter in sync and switches the empty view to its error
        // state with the message for this user.
        if (allList.size() > 0) {
            if (mReplyListAdapter == null) {
                mReplyListAdapter = new ReplyListAdapter(getActivity(), allList);
                listView.setAdapter(mReplyListAdapter);
            } else {
                mReplyListAdapter.notifyDataSetChanged();
            }
        } else {
            if (mReplyListAdapter != null) {
                mReplyListAdapter.notifyDataSetChanged();
            }
            emptyViewHelper.setErrorEmptyView();
            emptyViewHelper.setTipText(getEmptyStrAndStatus());
        }
    }


    /**
     * Exposes the inner ListView, or null before initialView has run.
     */
    public View getSrcowView() {
        if (listView != null) {
            return listView.getRefreshableView();
        }
        return null;
    }

    /**
     * A refresh drops the cursor (isRefresh true) and shows no progress dialog.
     */
    public boolean loadData() {
        return loadData(REFRESH, true, false);
    }

    /**
     * Example: the last result had 20 items, so a cursor is kept and the next page loads. After a
     * result of 12 items the cursor is null, so a toast is shown and false is returned.
     */
    public boolean loadNextData() {
        if (forumNotePageBo != null) {
            return loadData(LOAD_NEXT, false, false);
        } else {
            ContextUtils.showToast(getContext(), R.string.ralvonex_account_movement_no_more_data);
            return false;
        }
    }

    /**
     * On a refresh this runs twice, once for the cached copy and once for the network result. Each
     * run clears allList, so the fresh data replaces the cached data. The paging cursor is also
     * taken from whichever result arrived last.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... processData) {
        TaskData task = (TaskData) taskData;
        if (task.getType() == REFRESH || task.getType() == LOAD_NEXT) {
            ArticleListBo articleListBo = (ArticleListBo) processData[0];
            refreshUI(task, articleListBo);
            if (articleListBo != null && articleListBo.getForunNoteList() != null && articleListBo.getForunNoteList().size() >= PAGE_SIZE) {
                forumNotePageBo = articleListBo.getForumNotePageBo();
            } else {
                //当前返回的列表数据小于20条, 则认为是没有下一页数据
                forumNotePageBo = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Same handling as pull-down: the indicator is stopped only when no task was started.
        if (viewId == R.id.refresh_btn) {
            if (!loadData()) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; loadData and the network calls use it later.
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_user_profile_replylist, container, false);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment relies on being created
        // through newInstence.
        user = (User) bundle.getSerializable("constant_user");
        if (user == null) {
            //没有传入用户时使用登录用户
            user = LoginUserManager.getLoginUser(configuration);
        }
        // Needs a non-null user. The logged-in user from the fallback is dereferenced here too.
        isLoginUser = user.getLoginId() == LoginUserManager.getLoginedUserId(configuration);
        replyListCacheKey = "ralvonex_account_reply_list_cache_" + user.getLoginId();
        initialView();
        // The first load starts as soon as the view exists, before night-mode styling is applied.
        loadData();
        onNightModeChanged();
        return contentView;
    }

    /**
     * If the fragment is not attached, nothing is fetched or published and null is returned.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object taskData) {
        ClientRecvObject clientRecvObject = null;
        TaskData task = (TaskData) taskData;
        if (isAdded()) {
            switch (task.getType()) {
                case REFRESH:
                    //加载缓存的数据
                    EntityCacheject cacheject = CacheDataManager.getDataFromCache(getActivity(), replyListCacheKey);
                    // The cached list is published before the network request, so old replies can
                    // appear while fresh data loads.
                    if (cacheject != null && cacheject.getCacheData() != null) {
                        loadDataAsyncTask.publishProcessData(cacheject.getCacheData());
                    }
                    //加载http数据
                    clientRecvObject = MicrobbsConnector.searchMicrobbsReplyList(
                            getActivity(), user.getLoginId(), 20, configuration.getLoginUser());
                    break;
                // The cursor comes from TaskData, captured when the task was created, not from the
                // field, which may have changed since.
                case LOAD_NEXT:
                    ForumNotePageBo forumNotePageBo = (ForumNotePageBo) task.getObjectData();
                    clientRecvObject = MicrobbsConnector.searchMicrobbsReplyList(
                            getActivity(), user.getLoginId(), forumNotePageBo.getCityNextId(), forumNotePageBo.getTechNextId(),
                            forumNotePageBo.getNextId(), 20);
                    break;
            }
        }
        // Only a successful response with data is published; a failure leaves the list as it was.
        if (clientRecvObject != null && clientRecvObject.isSuccess()
                && clientRecvObject.getClientData() != null) {
            loadDataAsyncTask.publishProcessData(clientRecvObject.getClientData());
            // Only the first page is cached, so the cache always holds the head of the list.
            if (task.getType() == REFRESH) {
                ArticleListBo clientData = (ArticleListBo) clientRecvObject.getClientData();
                CacheDataManager.setDataToCache(getActivity(), replyListCacheKey, clientData);
            }
        }
        return clientRecvObject;
    }

    /**
     * The list is not cleared; the error empty view appears only when the list has no items.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        listView.onRefreshComplete();
        emptyViewHelper.setErrorEmptyView();
        emptyViewHelper.setTipText(getEmptyStrAndStatus());
    }

    /**
     * Only stops the indicator. The list was already updated during the update callback.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        listView.onRefreshComplete();
    }

    /**
     * Items are cast to ForumNote, so the adapter must hold only forum notes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Entity entity = (Entity) parent.getAdapter().getItem(position);
        if (entity != null) {
            ForumNote note = (ForumNote) entity;
            ActivityBuilder.openNoteActivity(getActivity(), configuration, note);
        }
    }

    /**
     * Also called from onCreateView once the views exist; the null checks cover calls before the
     * view is built.
     */
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        if (listView != null) {
            EntityListView.initList(listView.getRefreshableView());
            listView.setNightModeChanged();
            // Dividers are cleared after initList, so list styling cannot bring them back.
            listView.getRefreshableView().setDivider(null);
        }
        if (mReplyListAdapter != null) {
            mReplyListAdapter.notifyDataSetChanged();
        }
        if (emptyViewHelper != null) {
            emptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * 加载指定的数据
     *
     * @param taskType     加载类型 REFRESH || LOAD_NEXT
     * @param isRefresh    刷新表示清空页面信息
     * @param isDirectShow 是否显示progressbar
     * @return 操作是否成功
     */
    private boolean loadData(int taskType, boolean isRefresh, boolean isDirectShow) {
        // Returns whether a task was started; callers use false to stop the refresh indicator
        // themselves.
        boolean isSuccess = false;
        if (ContextUtils.checkNetworkConnection(getActivity())) {
            emptyViewHelper.setNoNetworkEmptyView(false);
            // A refresh sends no cursor. Other loads send the current forumNotePageBo.
            TaskData taskData = new TaskData(taskType, isRefresh ? null : forumNotePageBo);
            if (isDirectShow) {
                new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, getString(R.string.loading)).execute();

            } else {
                new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData).execute();
            }
            // True only means a task was started, not that it succeeded.
            isSuccess = true;
        } else {
            emptyViewHelper.setNoNetworkEmptyView(true);
        }
        return isSuccess;
    }


}
