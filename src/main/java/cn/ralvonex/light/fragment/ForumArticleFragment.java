/*
 * Shows a paged list of one user's forum articles or replies, picked by the request type in the
 * fragment arguments. getServerData starts a LoadDataAsyncTaskEx with a TaskData holding the
 * current cursor and a refresh flag. onGetAsyncLoadData fetches a page through ForumConnector and
 * publishes it. onAsyncLoadUpdateDataProcess then merges the page into mEntities and stores the
 * next cursor. The completed and cancelled callbacks end the pull-to-refresh and set the empty
 * view. mEntities and mNextData are shared by all these steps and survive through instance state,
 * and tapping a row converts it to a ForumNote and opens it.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.UserArticleList;
import cn.ralvonex.bo.UserArticleReply;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MyForumAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 论坛 文章 fragment
 *
 */
@SuppressLint("ValidFragment")
public class ForumArticleFragment extends BaseFragment implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener {
    /**
     * 表示请求文章数据
     */
    public static final int REQUEST_TYPE_ARTICLE = 0;
    /**
     * Selects getUserReply instead of getUserArticle in onGetAsyncLoadData, and is passed to the
     * adapter through setForumType; article is the default when the argument is absent.
     */
    public static final int REQUEST_TYPE_REPLY = 1;
    /**
     * 动态加载数据页面大小
     */
    private static final int PAGE_SIZE = 100;
    private static final String TAG = ForumArticleFragment.class.getSimpleName();
    private static final String FORUM_ARTICLE = "forum_article";
    /**
     * 配置信息
     */
    private Configuration mConfiguration;
    /**
     * 视图
     */
    private View mContentView;
    /**
     * 刷新视图
     */
    private Button mRefreshButton;
    /**
     * 空视图帮助类
     */
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Pulling down reloads from the first page; pulling up asks for the page after mNextData.
     */
    private PullToRefreshListView mListView;
    /**
     * 我发表主题
     */
    private MyForumAdapter mMyForumAdapter;
    /**
     * 下次读取的数据索引位置
     */
    private NextData mNextData = null;
    /**
     * 是否为当前登录用户
     */
    private boolean mIsLoginUser = false;
    /**
     * 是否创建
     */
    private boolean mIsCreate = true;
    /**
     * 请求的类型
     */
    private int mRequestType;
    /**
     * User whose posts are listed, read from the "constant_user" argument; comparing it with the
     * logged-in user decides which empty tip text is shown.
     */
    private int mUserId;
    /**
     * 主题
     */
    private final List<Entity> mEntities = new ArrayList<Entity>();

    /**
     * Copies the same six fields from either type; anything that is not a UserArticleReply is cast
     * to UserArticle, so callers must pass only these two types, as onItemClick checks.
     */
    private ForumNote convetToForumNote(Entity entity) {
        ForumNote forumNote = new ForumNote();
        if (entity instanceof UserArticleReply) {
            UserArticleReply reply = (UserArticleReply) entity;
            forumNote.setTitle(reply.getTitle());
            forumNote.setCategoryId(reply.getCategoryId());
            forumNote.setNoteId(reply.getNoteId());
            forumNote.setForwardURL(reply.getForwardURL());
            forumNote.setAuthorId(reply.getAuthorId());
            forumNote.setSubItem(reply.getSub_item());
        } else {
            UserArticle article = (UserArticle) entity;
            forumNote.setTitle(article.getTitle());
            forumNote.setCategoryId(article.getCategoryId());
            forumNote.setNoteId(article.getNoteId());
            forumNote.setForwardURL(article.getForwardURL());
            forumNote.setAuthorId(article.getAuthorId());
            forumNote.setSubItem(article.getSub_item());
        }
        return forumNote;
    }

    /**
     * Offline, it shows the no-network view and a toast and starts no task. When isRefresh is
     * true, onGetAsyncLoadData ignores the passed cursor and asks for the first page.
     * isShowBlockTip decides whether a loading message is given to the task; otherwise null is
     * passed.
     */
    private void getServerData(final boolean isRefresh, boolean isShowBlockTip) {
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        // TaskData holds the mNextData reference as it is now, or null before any page has
        // arrived.
        TaskData data = new TaskData(mNextData, isRefresh);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, data, isShowBlockTip ? getString(R.string.loading) : null);
        task.execute();
    }

    /**
     * Wires the list callbacks; the network-error listener only switches the no-network empty view
     * on or off to match the current connection.
     */
    private void initialView() {
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {
            @Override
            public void onNetworkError() {
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
                getServerData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
                // With mNextData still null, the background step falls back to a first-page
                // request, so an early pull-up behaves like a refresh.
                getServerData(false, false);
            }
        });
        mListView.setOnItemClickListener(this);
        // Applies the current night-mode state once the list exists; adapter and helper are
        // null-checked there.
        onNightModeChanged();
    }

    /**
     * Sets no arguments bundle; onCreate reads the arguments and replaces mConfiguration with the
     * application's configuration.
     */
    public static ForumArticleFragment newInstance(Configuration configuration) {
        ForumArticleFragment fragment = new ForumArticleFragment();
        fragment.mConfiguration = configuration;
        return fragment;
    }

    /**
     * Keys must match those written in onSaveInstanceState. If no saved list is found, nothing
     * changes and mNextData may stay null.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        mNextData = (NextData) savedInstanceState.getSerializable("forum_articleinstance_page_data");
        List<Entity> topicHistories = (List<Entity>) savedInstanceState.getSerializable("forum_articleinstance_data");
        if (topicHistories != null) {
            // Clearing and refilling keeps the same list instance the adapter is bound to, so
            // notifyDataSetChanged is enough.
            mEntities.clear();
            mEntities.addAll(topicHistories);
            if (mMyForumAdapter == null) {
                mMyForumAdapter = new MyForumAdapter(getActivity(), mEntities, null);
                mMyForumAdapter.setForumType(mRequestType);
                mListView.setAdapter(mMyForumAdapter);
            } else {
                mMyForumAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载初始显示数据
     */
    public void loadData() {
        // mIsCreate makes the initial load run at most once per instance; restored instances start
        // with it false.
        if (!mIsCreate) {
            return;
        }
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            getServerData(true, true);
        }
        // Cleared even when offline, so later calls do nothing; reloading then depends on the
        // refresh button or a pull.
        mIsCreate = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... processData) {
        // 处理加载到的数据
        TaskData taskData = (TaskData) data;
        // processData[0] is the client data published by onGetAsyncLoadData, read here as a
        // UserArticleList.
        UserArticleList userArticles = (UserArticleList) processData[0];
        if (mNextData == null) {
            mNextData = new NextData();
        }
        // Each page overwrites all three next-id cursors, and the next pull-up sends them back
        // unchanged.
        mNextData.public_next_id = userArticles.getPublicNextId();
        mNextData.tech_next_id = userArticles.getTechNextId();
        mNextData.city_next_id = userArticles.getCityNextId();
        // A refresh replaces the list; a pull-up page is appended to it.
        if (taskData.isRefresh()) {
            mEntities.clear();
        }
        if (userArticles.getList() != null) {
            mEntities.addAll(userArticles.getList());
        }
        // The adapter is created on the first page and bound directly to mEntities; later pages
        // only need a notify.
        if (mMyForumAdapter == null) {
            mMyForumAdapter = new MyForumAdapter(getActivity(), mEntities, null);
            mMyForumAdapter.setForumType(mRequestType);
            mListView.setAdapter(mMyForumAdapter);
        } else {
            mMyForumAdapter.notifyDataSetChanged();
        }
        // Example: a page of 100 rows calls resetOriginMode, so further pull-ups are allowed; a
        // page of 37 rows, or a null list, stops footer loading.
        if (userArticles.getList() == null || userArticles.getList().size() < PAGE_SIZE) {
            mListView.stopLoadingFooterDynamical();
        } else {
            mListView.resetOriginMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        Bundle bundle = getArguments();
        // Missing arguments give the article type; a missing user id reads as 0.
        mRequestType = bundle.getInt("constant_type", REQUEST_TYPE_ARTICLE);
        mUserId = bundle.getInt("constant_user");
        int mLoginUserId = LoginUserManager.getLoginedUserId(mConfiguration);
        // Only an exact id match marks the list as the logged-in user's own, which picks the tip
        // texts used later.
        if (mLoginUserId == mUserId) {
            mIsLoginUser = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.myforum_fragment, container, false);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        View emptyView = mContentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        mRefreshButton = (Button) mContentView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getServerData(true, true);
            }
        });
        // A restored state skips the automatic network load and reuses the saved rows and cursor.
        if (savedInstanceState != null) {
            mIsCreate = false;
            restoreInstanceState(savedInstanceState);
        }
        initialView();
        // Only article lists load on creation; reply lists wait for a loadData call, the refresh
        // button or a pull.
        if (savedInstanceState == null && mRequestType == REQUEST_TYPE_ARTICLE) {
            loadData();
        }
        return mContentView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject;
        // The first page is requested with -1 for all three cursors; later pages pass the saved
        // cursors.
        if (taskData.isRefresh() || taskData.getObjectData() == null) {
            if (mRequestType == REQUEST_TYPE_REPLY) {
                clientRecvObject = ForumConnector.getUserReply(getActivity(), mUserId, -1, -1, -1, PAGE_SIZE, true, true);
            } else {
                clientRecvObject = ForumConnector.getUserArticle(getActivity(), mUserId, -1, -1, -1, PAGE_SIZE, true, true);
            }
        } else {
            NextData nextData = (NextData) taskData.getObjectData();
            if (mRequestType == REQUEST_TYPE_REPLY) {
                clientRecvObject = ForumConnector.getUserReply(getActivity(), mUserId, nextData.public_next_id, nextData.tech_next_id,
                        nextData.city_next_id, PAGE_SIZE, true, true);
            } else {
                clientRecvObject = ForumConnector.getUserArticle(getActivity(), mUserId, nextData.public_next_id, nextData.tech_next_id,
                        nextData.city_next_id, PAGE_SIZE, true, true);
            }
        }
        // Rows are published only for a successful response, so a failed call leaves mEntities
        // untouched.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            loadDataAsyncTask.publishProcessData(clientRecvObject.getClientData());
        }
        return clientRecvObject;
    }

    /**
     * Ends the refresh animation, then shows the no-network view when offline, or else the empty
     * tip text.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            mEmptyViewHelper.setErrorEmptyView();
            if (mIsLoginUser) {
                mEmptyViewHelper.setTipText(mRequestType == REQUEST_TYPE_REPLY ? R.string.empty_reply : R.string.empty_issue);
            } else {
                mEmptyViewHelper.setTipText(R.string.empty_issue_his);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object processData) {
        // Offline wins over everything; otherwise a null or unsuccessful response switches on the
        // network error view.
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            ClientRecvObject clientRecvObject = (ClientRecvObject) processData;
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                mEmptyViewHelper.setNetworkErrorView(true);
            } else {
                mEmptyViewHelper.setNetworkErrorView(false);
                mEmptyViewHelper.setErrorEmptyView();
                // Own replies get empty_reply and own articles get empty_issue; another user's
                // list always gets empty_issue_his, whatever the request type.
                if (mIsLoginUser) {
                    mEmptyViewHelper.setTipText(mRequestType == REQUEST_TYPE_REPLY ? R.string.empty_reply : R.string.empty_issue);
                } else {
                    mEmptyViewHelper.setTipText(R.string.empty_issue_his);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used so the position is resolved through the list; rows that are
        // neither replies nor articles are ignored.
        if (parent.getItemAtPosition(position) instanceof UserArticleReply) {
            UserArticleReply reply = (UserArticleReply) parent.getItemAtPosition(position);
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convetToForumNote(reply));
        } else if (parent.getItemAtPosition(position) instanceof UserArticle) {
            UserArticle article = (UserArticle) parent.getItemAtPosition(position);
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convetToForumNote(article));
        }
    }

    @Override
    public void onLoginStatusChanged() {
        super.onLoginStatusChanged();
    }

    @Override
    public void onNightModeChanged() {
        // mListView is used without a null check, so this assumes the view has been created, as it
        // is when initialView calls it.
        mListView.setNightModeChanged();
        if (mMyForumAdapter != null) {
            mMyForumAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cursor is saved only after a page has arrived; the rows are always saved. The cast
        // works because mEntities is created as an ArrayList, which is Serializable.
        if (mNextData != null) {
            outState.putSerializable("forum_articleinstance_page_data", mNextData);
        }
        outState.putSerializable("forum_articleinstance_data", (ArrayList<Entity>) mEntities);
    }

    /**
     * Paging cursor returned by the server for three id sequences; the fields stay 0 until the
     * first page sets them, and the outer class reads and writes them directly.
     */
    private static class NextData implements Serializable {
        private int public_next_id;
        private int tech_next_id;
        private int city_next_id;
    }
}
