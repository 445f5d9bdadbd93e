/*
 * Shows a paged, pull-to-refresh list of comments received by the logged-in user. onCreate builds
 * the views and loads the first page. Pulling down reloads page one, and pulling up asks for the
 * page after the last one loaded. Each load runs LoadDataAsyncTaskEx with this activity as its
 * listener: onGetAsyncLoadData fetches a page and publishes its data, onAsyncLoadUpdateDataProcess
 * merges that data into mReplyList, and the completed or canceled callbacks end the refresh
 * gesture. The Status passed to each task decides whether the list is replaced or appended to.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.SuijiReplyAdapter;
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

public class SuijiReplyListActivity extends ActivityExBase implements AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener {

    private static final String TAG = SuijiReplyListActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * mPageNo is the page the next fetch asks for, while mLoadedPageNo is the last page whose data
     * arrived.
     */
    private int mPageNo = 1;
    private int mLoadedPageNo = 0;
    private static final int PAGE_SIZE = 20;
    /**
     * The adapter is built on this same list object, so loads change it in place rather than
     * replacing it.
     */
    private final List<Entity> mReplyList = new ArrayList<Entity>();

    private EmptyViewHelper mEmptyViewHelper;
    private ConfigurationEx mConfiguration;
    private SuijiReplyAdapter mSuijiAdapter;
    private UpbarView mUpbarView;

    private void initialView() {
        // 设置ActionBar
        mUpbarView = (UpbarView) this.findViewById(R.id.upbar);
        mUpbarView.setUpbarCallbackListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.list);
        ((ListView) mListView.getRefreshableView()).setDivider(null);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 检查网络是否可用
                if (ContextUtils.checkNetworkConnection(SuijiReplyListActivity.this)) {
                    // 加载下一页数据
                    loadNextPage();
                } else {
                    // With no network, the pull-up gesture is ended at once so the list does not
                    // stay in its refreshing state.
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(SuijiReplyListActivity.this, R.string.noconnectionremind);
                }
            }
        });

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
    }

    private void loadNextPage() {
        // The next page is worked out from the last loaded page, not from the last request. For
        // example, after pages 1 and 2 have loaded, this asks for page 3. If that load fails,
        // mLoadedPageNo stays 2, so the next pull asks for page 3 again.
        mPageNo = mLoadedPageNo + 1;
        // 加载这一页数据
        new LoadDataAsyncTaskEx(this, mConfiguration, this, Status.LOADNEXT, null).execute();
    }

    private void refreshData(boolean isCleanListShowMsg) {
        mPageNo = 1;
        // Only the first load from onCreate passes a loading message; a pull-down refresh passes
        // null.
        new LoadDataAsyncTaskEx(this, mConfiguration, this, Status.READY, isCleanListShowMsg ? getString(R.string.loading) : null)
                .execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object status, Object... object) {
        Status loadStatus = (Status) status;
        EntityBoList entityBoList = ((EntityBoList) object[0]);
        List<Entity> replyList = entityBoList.getEntityList();
        // The page index comes from the response, so mLoadedPageNo records what the server
        // returned rather than what was asked for.
        mPageNo = entityBoList.getPageIndex();
        mLoadedPageNo = mPageNo;
        // A READY load replaces the whole list with the new first page, and a LOADNEXT load
        // appends to it.
        if (loadStatus == Status.READY) {
            mReplyList.clear();
            mReplyList.addAll(replyList);
        } else {
            mReplyList.addAll(replyList);
        }
        // The adapter is created when the first data arrives, and later loads only notify it of
        // the change.
        if (null == mSuijiAdapter) {
            mSuijiAdapter = new SuijiReplyAdapter(this, mConfiguration, mReplyList, mAvatarAdapterHelper);
            mListView.setAdapter(mSuijiAdapter);
        } else {
            mSuijiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suiji_reply_list_main);
        mConfiguration = ApplicationController.getConfiguration(this);
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        initialView();
        // 加载数据
        refreshData(true);
        // This must run after initialView, because it uses mUpbarView, which is assigned there.
        onNightModeChanged();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object object) {
        // Reads the mPageNo that loadNextPage or refreshData set before starting the task.
        ClientRecvObject clientRecvObject = TwitterConnector.getReceivedComment(this,
                LoginUserManager.getLoginUser(mConfiguration), PAGE_SIZE, mPageNo);
        if (clientRecvObject == null) {
            return null;
        }
        // Only a successful response is published, so a failed response leaves the list unchanged.
        if (clientRecvObject.isSuccess()) {
            task.publishProcessData(clientRecvObject.getClientData());
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_message);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object result) {
        // Both completion and cancellation switch the empty view to its error tip, which the list
        // shows only when it has no rows.
        mListView.OnRefreshSuccess();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_message);
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        if (mListView != null) {
            EntityListView.initList((ListView) this.mListView.getRefreshableView());
            mListView.setNightModeChanged();
        }
        if (mSuijiAdapter != null) {
            mSuijiAdapter.notifyDataSetChanged();
        }
    }

    enum Status {
        READY, LOADNEXT
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String tag) {
        // Button index 0 closes the screen; other buttons are ignored.
        if (buttonIndex == 0) {
            finish();
        }
    }
}
