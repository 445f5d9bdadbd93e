/*
 * Shows the articles posted by the user passed in the intent in a pull-to-refresh list, loading
 * pages through ForumConnector.getUserArticle on LoadDataAsyncTaskEx tasks. A pull down reloads
 * from the start and replaces mEntities. A pull up asks for the next page using the three next ids
 * held by the last UserArticleList received, and appends to mEntities. The adapter is always given
 * mEntities, which is also saved and restored with the instance state, so a recreated screen shows
 * the same rows without a network call. Tapping a row opens ArticleDetailActivity for that
 * article.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserArticle;
import cn.ralvonex.bo.UserArticleList;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ProfileArticleAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心的发帖
 */

public class UserArticleActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener,
        AsyncLoadDataListenerEx, AdapterView.OnItemClickListener {

    /**
     * The only task type this screen runs; onGetAsyncLoadData returns null for any other type.
     */
    private static final int FORUM_TYPE = 1;
    private UpbarView mUpbarView;
    private PullToRefreshListView mListView;
    private User mUser;
    private ProfileArticleAdapter mProfileForumAdapter;
    /**
     * Accumulates the rows shown across pages. It is one final ArrayList, so the cast in
     * onSaveInstanceState holds and the adapter always gets the same list.
     */
    private final List<Entity> mEntities = new ArrayList<>();
    private EmptyViewHelper mEmptyViewHelper;
    private Configuration mConfiguration;
    /**
     * Last page received, kept for its next ids. It is not saved with the instance state, so after
     * recreation it stays null until the next successful load.
     */
    private UserArticleList mUserArticleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = (User) getIntent().getSerializableExtra("constant_data");
        if (mUser == null) {
            finish();
            return;
        }
        mConfiguration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.profile_forum);
        initialView();
        // A restored screen reuses the saved rows instead of loading; a fresh one starts with a
        // refresh load.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            loadData(true);
            mEmptyViewHelper.setViewEnabled(false);
        }
        // Called once here, after initialView has built the views, so the upbar and list take on
        // the current mode at creation.
        onNightModeChanged();
    }

    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProfileForumAdapter = new ProfileArticleAdapter(this, mUser);
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        mListView.setAdapter(mProfileForumAdapter);
        mUpbarView.setUpbarCallbackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadData(boolean isRefresh) {
        LoadDataAsyncTaskEx asyncTaskEx = new LoadDataAsyncTaskEx(this, mConfiguration,
                this, new TaskData(FORUM_TYPE, mUserArticleList, isRefresh || mUserArticleList == null));
        asyncTaskEx.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == FORUM_TYPE) {
            if (taskData.isRefresh()) {
                // A refresh passes -1 for all three ids.
                return ForumConnector.getUserArticle(this, mUser.getLoginId(), -1, -1, -1, 30, true, true);
            } else {
                // A load-more reads the public, tech and city next ids from the last page. It
                // falls back to the refresh request if mUserArticleList is null by the time the
                // task runs.
                return mUserArticleList != null ? ForumConnector.getUserArticle(this, mUser.getLoginId(), mUserArticleList
                        .getPublicNextId(), mUserArticleList.getTechNextId(), mUserArticleList.getCityNextId(), 30,
                        true, true) :
                        ForumConnector.getUserArticle(this, mUser.getLoginId(), -1, -1, -1, 30, true, true);
            }
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object loaded) {
        // The pull indicator is stopped first so that it ends on every outcome, including the
        // early return below.
        mListView.onRefreshComplete();
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == FORUM_TYPE) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) loaded;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // The new page replaces mUserArticleList even when it is empty or null. The next
                // pull up then continues from its ids, or becomes a refresh if it is null.
                mUserArticleList = (UserArticleList) clientRecvObject.getClientData();
                // An empty page shows the no-data view and returns without touching mEntities, so
                // an empty load-more keeps the rows already shown.
                if (mUserArticleList == null || mUserArticleList.getList() == null || mUserArticleList.getList().size() == 0) {
                    updateEmptyView(true, false);
                    return;
                } else {
                    updateEmptyView(false, false);
                }

                // A refresh replaces the rows with the new page, while a load-more appends to
                // them; for example, 10 rows shown plus a page of 5 gives 15.
                if (taskData.isRefresh()) {
                    mEntities.clear();
                    mEntities.addAll(mUserArticleList.getList());
                } else {
                    mEntities.addAll(mUserArticleList.getList());
                }
                mProfileForumAdapter.setDataAndNotify(mEntities);
            } else {
                // A null or unsuccessful response shows the network-error form of the empty view.
                updateEmptyView(true, true);
            }
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        ArrayList<Entity> entities = (ArrayList<Entity>) savedInstanceState.getSerializable("instance_data");
        if (entities != null) {
            mEntities.clear();
            mEntities.addAll(entities);
            if (mProfileForumAdapter != null) {
                mProfileForumAdapter.setDataAndNotify(mEntities);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mEntities, so position 1 opens mEntities.get(0).
        UserArticle article = (UserArticle) mEntities.get(position - 1);
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        intent.putExtra("constant_note", article);
        startActivity(intent);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mListView.setNightModeChanged();

        if (mProfileForumAdapter != null) {
            mProfileForumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mEmptyViewHelper.saveInstanceState(outState);
        // The cast holds because mEntities is created as an ArrayList; the empty view helper saves
        // its own state alongside the rows.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mEntities);
        super.onSaveInstanceState(outState);
    }

    private void updateEmptyView(boolean isChanged, boolean isNetworkError) {
        // When isChanged is false, the empty view stays as it is. Both true cases use the error
        // layout, and only the no-data case replaces its tip text.
        if (isChanged) {
            if (isNetworkError) {
                mEmptyViewHelper.setErrorEmptyView();
            } else {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_issue_his);
            }
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int index, String content) {
        // Index 0 closes the screen; other indexes do nothing here.
        if (index == 0) {
            finish();
        }
    }
}
