/*
 * Shows a pull-to-refresh list of entries that mention the logged-in user, fetched PAGE_SIZE at a
 * time through TwitterConnector.getAtMe. refreshData and loadNextPage set mPageNo and start a
 * LoadDataAsyncTaskEx tagged READY or LOADNEXT. onGetAsyncLoadData fetches that page and publishes
 * the result, and onAsyncLoadUpdateDataProcess then replaces or extends mReplyList and the
 * adapter. Completion or cancellation closes the refresh indicator and sets up the empty view.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.SuijiAtAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提到我的随记列表。
 */
public class SuijiAtListActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener {

    private static final int PAGE_SIZE = 20;
    private static final String TAG = SuijiAtListActivity.class.getSimpleName();
    /**
     * Page requested by the next fetch; onGetAsyncLoadData reads it, so it must be set before the
     * task starts.
     */
    private int mPageNo = 1;
    /**
     * Page index of the last successfully loaded page.
     */
    private int mLoadedPageNo = 1;
    private PullToRefreshListView mListView;
    private ConfigurationEx mConfiguration;
    /**
     * Backing list given to the adapter once; it is cleared and appended to in place, so the
     * adapter always sees the same list object.
     */
    private final List<Entity> mReplyList = new ArrayList<Entity>();
    private SuijiAtAdapter mSuijiAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private UpbarView mUpbarView;

    /*
     * 初始化视图
     */
    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.upbar);
        mUpbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        ListView refreshableView = (ListView) mListView.getRefreshableView();
        refreshableView.setDivider(null);
        // Pull down reloads page 1 without a progress dialog. Pull up fetches the next page only
        // when a network is available; otherwise it closes the indicator and shows a toast.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ContextUtils.checkNetworkConnection(SuijiAtListActivity.this)) {
                    loadNextPage();
                } else {
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(SuijiAtListActivity.this,
                            R.string.noconnectionremind);
                }
            }
        });

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
    }

    /**
     * 获取下一页数据
     */
    private void loadNextPage() {
        // Based on the last loaded page rather than mPageNo, so a failed fetch is retried: after
        // page 2 has loaded, each pull up asks for page 3 until one succeeds.
        mPageNo = mLoadedPageNo + 1;
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this,
                Status.LOADNEXT, null);
        loadDataAsyncTask.execute();
    }

    /*
     * 刷新数据
     */
    private void refreshData(boolean isShowProgressDialog) {
        mPageNo = 1;
        LoadDataAsyncTask loadDataAsyncTask;
        if (isShowProgressDialog)
            loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, Status.READY, getString(R.string.loading));
        else
            loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, Status.READY, null);

        loadDataAsyncTask.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object stateObject, Object... params) {
        final Status status = (Status) stateObject;
        final EntityBoList boList = (EntityBoList) params[0];
        final List<Entity> list = boList.getEntityList();

        // The page index comes from the response, so both counters follow what the server
        // returned. READY replaces the list on refresh, and LOADNEXT appends to it.
        mPageNo = boList.getPageIndex();
        mLoadedPageNo = mPageNo;

        if (status == Status.READY) {
            mReplyList.clear();
            mReplyList.addAll(list);
        } else {
            mReplyList.addAll(list);
        }

        // The adapter is created when the first page arrives; later pages only notify it.
        if (mSuijiAdapter == null) {
            mSuijiAdapter = new SuijiAtAdapter(this, mConfiguration, mReplyList, mAvatarAdapterHelper);
            mListView.setAdapter(mSuijiAdapter);
        } else {
            mSuijiAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.suiji_at_list_main);

        mConfiguration = ApplicationController.getConfiguration(this);

        mAvatarAdapterHelper = new AvatarAdapterHelper(this);

        // 初始化视图
        initialView();
        // The first load shows a loading dialog. onNightModeChanged must come after initialView
        // because it uses mUpbarView without a null check.
        refreshData(true);

        onNightModeChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object bundle) {
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // Uses the page number set before the task started. Only a successful response is
        // published, so a failed fetch leaves the list and both page counters unchanged.
        ClientRecvObject clientRecvObject = TwitterConnector.getAtMe(this, loginUser, PAGE_SIZE, mPageNo);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            loadDataAsyncTask.publishProcessData(clientRecvObject.getClientData());
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object bundle) {
        // Cancellation and completion both stop the refresh indicator and switch the empty view to
        // its error style with the empty_message tip.
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_message);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object bundle, Object result) {
        mListView.OnRefreshSuccess();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_message);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        if (mListView != null) {
            EntityListView.initList((ListView) mListView.getRefreshableView());
            mListView.setNightModeChanged();
        }
        if (mSuijiAdapter != null) {
            mSuijiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int index, String text) {
        // Only index 0 is handled; it closes the screen.
        if (index == 0) {
            this.finish();
        }
    }

    /**
     * Passed to each task as its state object, so onAsyncLoadUpdateDataProcess can tell a refresh
     * (READY) from an append (LOADNEXT).
     */
    enum Status {
        READY, LOADNEXT
    }
}
