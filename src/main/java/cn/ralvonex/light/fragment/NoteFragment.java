/*
 * Shows a user's forum articles or replies in a pull-to-refresh list and opens the tapped post as
 * a ForumNote. onCreate reads the user and request type from the arguments, and onCreateView
 * builds the list and either restores saved state or starts the first load. A load goes from
 * getServerData through LoadDataAsyncTaskEx to onGetAsyncLoadData, which queries ForumConnector.
 * The page is merged into mEntities in onAsyncLoadUpdateDataProcess, and the completion and cancel
 * callbacks set the empty-view text. mNextData holds the three paging cursors; pull-up loads reuse
 * them, and refreshes and the first load ignore them.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.UserArticleList;
import cn.ralvonex.bo.UserArticleReply;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteFragment extends BaseFragment implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener {
    public static final int REQUEST_TYPE_ARTICLE = 0;
    public static final int REQUEST_TYPE_REPLY = 1;
    private static final String FORUM_ARTICLE = "forum_article";
    private static final String TAG = NoteFragment.class.getSimpleName();
    /**
     * Page size for each request, and the threshold used to decide whether more pages may exist.
     */
    private static final int PAGE_SIZE = 100;
    private PullToRefreshListView mListView;
    private View mContentView;
    private Button mRefreshButton;
    private Configuration mConfiguration;
    private ForumNoteListViewAdapter mForumNoteListViewAdapter;
    /**
     * Cursors from the last received page; stays null until a page arrives or is restored.
     */
    private NextData mNextData = null;
    private EmptyViewHelper mEmptyViewHelper;
    private User mUser;
    private int mUserId;
    private boolean mIsLoginUser = false;
    /**
     * Guards loadData so that the automatic first load happens at most once; it is cleared after
     * that load and when state is restored.
     */
    private boolean mIsCreate = true;
    private int mRequestType;
    /**
     * Backing list shared with the adapter; it is final so the adapter always sees the same
     * instance.
     */
    private final List<Entity> mEntities = new ArrayList<Entity>();

    /**
     * Tracks whether the 48dp bottom margin is applied, so layout params are only reset when the
     * state flips.
     */
    private boolean showPadding = false;

    /**
     * Copies title, category id, note id and forward URL into a new ForumNote. Any entity that is
     * not a UserArticleReply is cast to UserArticle, so callers must pass only those two types.
     */
    private ForumNote convetToForumNote(Entity entity) {
        ForumNote forumNote = new ForumNote();
        if (entity instanceof UserArticleReply) {
            UserArticleReply userArticleReply = (UserArticleReply) entity;
            forumNote.setTitle(userArticleReply.getTitle());
            forumNote.setCategoryId(userArticleReply.getCategoryId());
            forumNote.setNoteId(userArticleReply.getNoteId());
            forumNote.setForwardURL(userArticleReply.getForwardURL());
        } else {
            UserArticle userArticle = (UserArticle) entity;
            forumNote.setTitle(userArticle.getTitle());
            forumNote.setCategoryId(userArticle.getCategoryId());
            forumNote.setNoteId(userArticle.getNoteId());
            forumNote.setForwardURL(userArticle.getForwardURL());
        }
        return forumNote;
    }

    /**
     * Without a network, shows the no-network view and a toast and starts no task. isRefresh tells
     * the data and update callbacks to restart from the first page and clear the list;
     * showProgress only picks whether a loading message is passed.
     */
    private void getServerData(boolean isRefresh, boolean showProgress) {
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return;
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        }
        // The current cursors travel with the task so a pull-up load continues from the last page.
        TaskData taskData = new TaskData(mNextData, isRefresh);
        LoadDataAsyncTask asyncTask = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData,
                showProgress ? getString(R.string.loading) : null);
        asyncTask.execute();
    }

    private void initialView() {

        // Only pulling from the end is enabled, so the list grows by pages and has no pull-down
        // refresh; the refresh button covers that.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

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
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads the next page without clearing and without a progress message.
                getServerData(false, false);
            }

        });

        // The bottom margin toggling is installed only when viewing another user's profile.
        if (!mIsLoginUser) {
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean isBottom = false;
                    // Counts as bottom when the last visible row is the last or second-to-last
                    // item, e.g. total 20, first 15, visible 4 gives 19 >= 19. An empty list never
                    // counts.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        isBottom = true;
                    }

                    // 显示
                    if (isBottom && !showPadding) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, ContextUtils.dip2px(getActivity(), 48));
                        mListView.setLayoutParams(layoutParams);
                        showPadding = true;
                        Log.d(TAG, "showPadding true");
                    }

                    // 不显示
                    if (!isBottom && showPadding) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, ContextUtils.dip2px(getActivity(), 0));
                        mListView.setLayoutParams(layoutParams);
                        showPadding = false;
                        Log.d(TAG, "showPadding false");
                    }
                }

            });
        }

        mListView.setOnItemClickListener(this);

        onNightModeChanged();
    }

    /**
     * The user and request type travel in the arguments so onCreate can read them back after the
     * fragment is recreated.
     */
    public static NoteFragment newInstance(User user, int requestType) {
        NoteFragment noteFragment = new NoteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("constant_user", user);
        bundle.putSerializable("constant_type", requestType);
        noteFragment.setArguments(bundle);
        return noteFragment;
    }

    @SuppressWarnings("unchecked")
    private void restoreInstanceState(Bundle savedInstanceState) {
        // Both saved keys must match the ones written in onSaveInstanceState.
        mNextData = (NextData) savedInstanceState.getSerializable(FORUM_ARTICLE + "instance_page_data");
        List<Entity> entities = (List<Entity>) savedInstanceState.getSerializable("forum_articleinstance_data");

        if (entities != null) {
            mEntities.clear();
            mEntities.addAll(entities);
            // Runs before initialView, so the adapter may not exist yet; one is created over
            // mEntities here.
            if (mForumNoteListViewAdapter == null) {
                mForumNoteListViewAdapter = new ForumNoteListViewAdapter(getActivity(), mConfiguration, mEntities);
                mListView.setAdapter(mForumNoteListViewAdapter);
            } else {
                mForumNoteListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    public View getScrollableView() {
        return mListView == null ? null : mListView.getRefreshableView();
    }

    /**
     * Public entry for the first load; calls after the first, or after a restore, do nothing. For
     * REQUEST_TYPE_REPLY the list stays empty until this is called, because onCreateView only
     * auto-loads articles.
     */
    public void loadData() {
        if (!mIsCreate) {
            return;
        }
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            getServerData(true, false);
        }
        // Cleared even when offline, so a later call will not retry.
        mIsCreate = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... clientRecvObject) {
        TaskData cData = (TaskData) taskData;
        UserArticleList userArticleList = (UserArticleList) clientRecvObject[0];
        // Cursors are overwritten from every received page, so the next pull-up continues after
        // this one.
        if (mNextData == null) {
            mNextData = new NextData();
        }
        mNextData.public_next_id = userArticleList.getPublicNextId();
        mNextData.tech_next_id = userArticleList.getTechNextId();
        mNextData.city_next_id = userArticleList.getCityNextId();

        // A refresh replaces the list instead of appending to it.
        if (cData.isRefresh()) {
            mEntities.clear();
        }

        if (userArticleList.getList() != null) {
            List<Entity> entities = userArticleList.getList();
            // Stamps the viewed user's id as author on each leading UserArticle, stopping at the
            // first entity of any other type.
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = entities.get(i);
                if (entity instanceof UserArticle) {
                    UserArticle userArticle = (UserArticle) entity;
                    userArticle.setAuthorId(mUserId);
                } else {
                    break;
                }
            }
            mEntities.addAll(userArticleList.getList());
        }
        // Skips view updates when the fragment is no longer attached, although the data and
        // cursors above are still kept.
        if (isAdded()) {
            if (mForumNoteListViewAdapter == null) {
                mForumNoteListViewAdapter = new ForumNoteListViewAdapter(getActivity(), mConfiguration, mEntities);
                mListView.setAdapter(mForumNoteListViewAdapter);
            } else {
                mForumNoteListViewAdapter.notifyDataSetChanged();
            }
            // A full page keeps pull-up paging; a shorter one, e.g. 37 items, stops the loading
            // footer because no more pages are expected.
            if (userArticleList.getList() != null && userArticleList.getList().size() >= PAGE_SIZE) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                mListView.stopLoadingFooterDynamical();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfiguration = ApplicationController.getConfiguration(getActivity());
        Bundle bundle = getArguments();
        // Requires arguments built by newInstance; a missing bundle or user would fail here.
        mUser = (User) bundle.getSerializable("constant_user");
        // Defaults to articles when no type was given.
        mRequestType = bundle.getInt("constant_type", REQUEST_TYPE_ARTICLE);
        mUserId = mUser.getLoginId();

        // Compares the logged-in id with the viewed user's id to pick the own-profile behaviour
        // and empty texts.
        if (LoginUserManager.getLoginedUserId(mConfiguration) == mUserId) {
            mIsLoginUser = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.fragment_profile_note, container, false);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        View emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);

        // Pushes the empty view 25dp down from the top of its FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.setMargins(0, ContextUtils.dip2px(getActivity(), 25), 0, 0);
        emptyView.setLayoutParams(layoutParams);

        mRefreshButton = (Button) mContentView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button forces a full refresh from the first page and shows a progress
                // message.
                getServerData(true, true);
            }
        });
        // A restored fragment keeps its saved list and cursors and is marked as already loaded.
        if (savedInstanceState != null) {
            mIsCreate = false;
            restoreInstanceState(savedInstanceState);
        }

        // Must run after mContentView and mEmptyViewHelper are set, since it calls
        // onNightModeChanged.
        initialView();
        if (savedInstanceState == null) {
            if (mRequestType == REQUEST_TYPE_ARTICLE) {
                loadData();
            }
        }
        return mContentView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object taskData) {
        TaskData cData = (TaskData) taskData;
        ClientRecvObject clientRecvObject;

        // The first page is requested with -1 for all three cursors; later pages pass the saved
        // cursors.
        if (cData.isRefresh() || cData.getObjectData() == null) {
            if (mRequestType == REQUEST_TYPE_REPLY) {
                clientRecvObject = ForumConnector.getUserReply(getActivity(), mUserId, -1, -1, -1,
                        PAGE_SIZE, true, true);
            } else {
                clientRecvObject = ForumConnector.getUserArticle(getActivity(), mUserId, -1, -1, -1,
                        PAGE_SIZE, true, true);
            }
        } else {
            NextData nextData = (NextData) cData.getObjectData();
            if (mRequestType == REQUEST_TYPE_REPLY) {
                clientRecvObject = ForumConnector.getUserReply(getActivity(), mUserId,
                        nextData.public_next_id, nextData.tech_next_id, nextData.city_next_id,
                        PAGE_SIZE, true, true);
            } else {
                clientRecvObject = ForumConnector.getUserArticle(getActivity(), mUserId,
                        nextData.public_next_id, nextData.tech_next_id, nextData.city_next_id,
                        PAGE_SIZE, true, true);
            }
        }

        // Only a successful response is published, as onAsyncLoadUpdateDataProcess expects its
        // first payload to be a UserArticleList. The raw object is still returned so the
        // completion callback can tell success from failure.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            asyncTask.publishProcessData(clientRecvObject.getClientData());
        }
        return clientRecvObject;
    }

    /**
     * Ends the refresh animation and sets the empty view, so a list left empty after cancelling
     * shows the matching empty tip.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            return;
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        }
        mEmptyViewHelper.setErrorEmptyView();
        if (mIsLoginUser) {
            // The own profile gets reply- or article-specific empty text; anyone else's profile
            // gets a single text.
            mEmptyViewHelper.setTipText(mRequestType == REQUEST_TYPE_REPLY ? R.string.empty_reply : R.string.empty_issue);
        } else {
            mEmptyViewHelper.setTipText(R.string.empty_issue_his);
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        // The refresh animation is stopped first so it ends even when the network check below
        // returns early.
        mListView.onRefreshComplete();
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            return;
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        }

        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        // Null or failed results show the network error view; otherwise the empty tip is prepared
        // for when the list has no rows.
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            mEmptyViewHelper.setNetworkErrorView(true);
        } else {
            mEmptyViewHelper.setNetworkErrorView(false);
            mEmptyViewHelper.setErrorEmptyView();
            if (mIsLoginUser) {
                mEmptyViewHelper.setTipText(mRequestType == REQUEST_TYPE_REPLY ? R.string.empty_reply : R.string.empty_issue);
            } else {
                mEmptyViewHelper.setTipText(R.string.empty_issue_his);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Only articles and replies open a note; items of any other type are ignored.
        if (adapterView.getItemAtPosition(position) instanceof UserArticle) {
            UserArticle userArticle = (UserArticle) adapterView.getItemAtPosition(position);
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convetToForumNote(userArticle));
        }
        if (adapterView.getItemAtPosition(position) instanceof UserArticleReply) {
            UserArticleReply userArticle = (UserArticleReply) adapterView.getItemAtPosition(position);
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, convetToForumNote(userArticle));
        }
    }

    @Override
    public void onLoginStatusChanged() {
        super.onLoginStatusChanged();
    }

    @Override
    public void onNightModeChanged() {
        // Resets the background and redraws the adapter and empty view; the null checks cover the
        // first call from initialView, when no adapter exists yet.
        mContentView.findViewById(R.id.main).setBackgroundResource(StyleUtils.getProfileBottomBarBg(getActivity()));
        if (mForumNoteListViewAdapter != null) {
            mForumNoteListViewAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * Writes the cursors only if a page arrived, and always writes the list, which
     * restoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mNextData != null) {
            outState.putSerializable(FORUM_ARTICLE + "instance_page_data", mNextData);
        }
        outState.putSerializable("forum_articleinstance_data", (ArrayList<Entity>) mEntities);
    }

    /**
     * Serializable so the three paging cursors survive in the saved-state Bundle.
     */
    private static class NextData implements Serializable {
        private int public_next_id;
        private int tech_next_id;
        private int city_next_id;
    }
}
