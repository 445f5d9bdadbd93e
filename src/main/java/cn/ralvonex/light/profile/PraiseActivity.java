/*
 * Shows the logged-in user's praise list in a pull-to-refresh list, one page at a time. loadData
 * puts a page index in a TaskData and runs LoadDataAsyncTaskEx. The task calls onGetAsyncLoadData
 * to fetch PAGE_SIZE entries from TwitterConnector, then reports back through
 * onGetAsyncLoadDataCompleted or onGetAsyncLoadDataCanceled. Results build up in mTwitterPraises:
 * page 1 replaces its contents and later pages append. mPageNo records the last page that loaded,
 * so a pull-up asks for the page after it. Tapping an entry opens a forum note, a blog post or a
 * generic detail screen, chosen by the entry's app id.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.PraiseAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterPraise;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */
public class PraiseActivity extends ActivityExBase implements AsyncLoadDataListenerEx, View.OnClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the request size and as the end-of-data test: a page with fewer than 20 entries
     * stops the loading footer.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Backs the adapter and is also indexed directly by onItemClick, so both must see the same
     * order.
     */
    private final List<Entity> mTwitterPraises = new ArrayList<Entity>();
    private Configuration mConfiguration;
    private PraiseAdapter mAdapter;
    private UpbarView mUpbarView;
    private PullToRefreshListView mListView;
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Last page that loaded successfully. It starts at 1, so the first pull-up asks for page 2. It
     * changes only when a page returns a non-null list.
     */
    private int mPageNo = 1;

    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reloading page 1 clears the accumulated entries once the new page arrives.
                loadData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Because mPageNo advances only on success, a page that failed is requested again
                // on the next pull-up.
                loadData(mPageNo + 1);
            }
        });
        // mAdapter must already exist here, which is why onCreate builds it before calling
        // initialView.
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOnItemClickListener(this);

        mUpbarView.setLeftButtonStatus(UpbarView.UpbarButtonStatus.back);
        mUpbarView.setLeftButtonType(UpbarView.UpbarButtonType.image);
        mUpbarView.setUpbarCallbackListener(this);

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
    }

    private void loadData(int pageIndex) {
        TaskData taskData = new TaskData(1);
        // The page index travels with the task and comes back in the completion callback, which
        // uses it to decide between clearing and appending.
        taskData.setPageIndex(pageIndex);

        // Only page 1 passes a loading prompt; later pages pass null.
        String prompt = pageIndex == 1 ? getString(R.string.loading) : null;
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, prompt);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.praise_layout);

        mConfiguration = ApplicationController.getConfiguration(this);
        mAdapter = new PraiseAdapter(this);
        initialView();

        loadData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        TaskData taskData = (TaskData) param;
        return TwitterConnector.getPraiseList(this, PAGE_SIZE, taskData.getPageIndex(),
                LoginUserManager.getLoginUser(mConfiguration));
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        // On cancel, shows the error-style empty view with the empty tip and ends the refresh
        // indicator.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_message);
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object returnObject) {
        // Ends the refresh indicator first, whatever the outcome.
        mListView.onRefreshComplete();

        TaskData task = (TaskData) taskData;
        ClientRecvObject clientRecvObject = (ClientRecvObject) returnObject;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            EntityBoList boList = (EntityBoList) clientRecvObject.getClientData();
            List<Entity> list = boList.getEntityList();
            if (list != null) {
                // Example: page 1 returns 20 entries, so the list holds 20 and mPageNo is 1. Page
                // 2 then returns 7, so the list holds 27, mPageNo becomes 2 and the footer stops
                // because 7 < 20.
                if (task.getPageIndex() == 1) {
                    mTwitterPraises.clear();
                }
                mTwitterPraises.addAll(list);
                mAdapter.setTwitterPraise(mTwitterPraises);
                mPageNo = task.getPageIndex();

                if (list.size() < PAGE_SIZE) {
                    mListView.stopLoadingFooterDynamical();
                }
            }

            // Runs after any successful reply, even when the list was null and nothing was added.
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_message);
        } else if (clientRecvObject != null && "查询收到顶列表出错！".equals(clientRecvObject.getMessage())) {
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_message);
        } else {
            mEmptyViewHelper.setErrorEmptyView();
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... processData) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        mListView.setNightModeChanged();
        // The divider is cleared again after the night-mode refresh.
        mListView.getRefreshableView().setDivider(null);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int direction, String info) {
        // Only direction 0 is handled, and it closes the screen.
        if (direction == 0) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The click position is reduced by one before indexing mTwitterPraises, so a click at
        // position 1 reads the first loaded entry.
        TwitterBo twitterBo = ((TwitterPraise) mTwitterPraises.get(position - 1)).getmTwitterBo();

        if (twitterBo.getAppId().equalsIgnoreCase("bbs")) {
            // 论坛消息
            ForumNote note = new ForumNote();
            note.setCategoryId(twitterBo.getCategoryId());
            if (!TextUtils.isEmpty(twitterBo.getNoteId()))
                note.setNoteId(Integer.parseInt(twitterBo.getNoteId()));
            note.setTitle(twitterBo.getTitle());
            ActivityBuilder.openNoteActivity(this, mConfiguration, note);
        } else if (twitterBo.getAppId().equalsIgnoreCase("blog")) {
            // 博客消息
            ActivityBuilder.openBlogActivity(this, mConfiguration, twitterBo.getBlogId(),
                    Integer.parseInt(twitterBo.getPostId()), twitterBo.getTitle(), false);
        } else {
            // 其他消息
            Intent intent = new Intent(this, RalvonexDetailActivity.class);
            // Hands the whole entry to the detail screen, tagged with type "qing".
            intent.putExtra(Constants.FEED_ENTITY, twitterBo);
            intent.putExtra("constant_type", "qing");
            startActivity(intent);
        }
    }
}
