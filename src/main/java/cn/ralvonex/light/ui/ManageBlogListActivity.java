/*
 * Shows the logged-in user's subscribed blogs in a pull-to-refresh list and lets the user
 * subscribe to or unsubscribe from each entry. Every server action runs as a LoadDataAsyncTaskEx
 * carrying a TaskData. Its type (LOAD_DATA_TYPE, ADD_WIRESUB or DEL_WIRESUB) picks the branch in
 * onGetAsyncLoadData, which makes the network call, and in onGetAsyncLoadDataCompleted, which
 * handles the reply. A first load shows the subscriptions stored in BlogInfosDBDataManager right
 * away. Server data then replaces the contents of mBlogInfoList through
 * onAsyncLoadUpdateDataProcess, and refreshList hands that list to the adapter and sets the empty
 * view from network state and list size.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BlogInfoListAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.BlogInfosDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客管理页面
 */
public class ManageBlogListActivity extends ActionBarActivityBase
        implements AdapterView.OnItemClickListener, View.OnClickListener, AsyncLoadDataListenerEx {
    /**
     * Given to the adapter in onCreate. loadLocalData reassigns it to the database result, while
     * onAsyncLoadUpdateDataProcess clears and refills it in place, so refreshList always passes
     * the current reference back to the adapter.
     */
    private List<Entity> mBlogInfoList = new ArrayList<Entity>();
    private PullToRefreshListView mPullToRefreshListView;
    private BlogInfoListAdapter mBlogListAdapter;
    /**
     * Task types stored in TaskData; each async callback branches on them, so the three values
     * must stay distinct.
     */
    private static final int ADD_WIRESUB = 1;

    private static final int DEL_WIRESUB = 2;


    private static final int LOAD_DATA_TYPE = 0;

    /**
     * Row opened by onItemClick, kept until onActivityResult copies the returned subscribe state
     * onto it and clears it again.
     */
    private BlogInfoBo mClickBlogInfoBo;
    private Button mRefreshButton;
    private EmptyViewHelper mEmptyViewHelper;
    private ConfigurationEx mConfiguration;

    /**
     * Queues a subscribe request for one blog with the R.string.ordering progress text; the
     * ADD_WIRESUB branches of onGetAsyncLoadData and onGetAsyncLoadDataCompleted do the work.
     */
    private void addWireSub(BlogInfoBo blogInfoBo) {
        TaskData taskData = new TaskData(ADD_WIRESUB, blogInfoBo);
        final LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(
                this, mConfiguration, this, taskData, getString(R.string.ordering));
        asyncTask.execute();
    }

    private void delWireSub(BlogInfoBo blogInfoBo) {
        TaskData taskData = new TaskData(DEL_WIRESUB, blogInfoBo);
        final LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(
                this, mConfiguration, this, taskData, getString(R.string.cancle_ordering));
        asyncTask.execute();
    }

    /**
     * With isFirst true, the cached database list is shown before the network fetch.
     * Pull-to-refresh passes false, so the visible rows stay until the server answer arrives.
     */
    private void loadData(boolean isFirst) {
        if (isFirst) {
            loadLocalData();
        }
        final TaskData taskData = new TaskData(LOAD_DATA_TYPE);
        final LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(
                this, mConfiguration, this, taskData, getString(R.string.loading));
        asyncTask.execute();
    }

    /**
     * Reads the stored subscriptions for the current login user and flags each one as subscribed.
     * The list is redrawn only when the query returned a list.
     */
    private void loadLocalData() {
        final User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        mBlogInfoList = BlogInfosDBDataManager.queryOrderBlog(this, loginUser);
        setOrderFlags();
        if (mBlogInfoList != null) {
            refreshList();
        }
    }

    /**
     * Restyles the inner ListView for the current theme, removes its divider and redraws the rows
     * if an adapter is given.
     */
    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView pullToRefreshListView, BaseAdapter baseAdapter) {
        pullToRefreshListView.setNightModeChanged();
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the empty-view state. With a connection, an empty list shows the error view with the
     * manage-blog tip, and a non-empty list disables the empty view. Without a connection, a toast
     * and the no-network view are shown whatever the list size.
     */
    private void refreshList() {
        if (ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            if (mBlogInfoList.size() <= 0) {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.manage_blog_emtpty_tip);
            } else {
                mEmptyViewHelper.setViewEnabled(false);
            }
        } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        }
        // Passes the current list, because loadLocalData may have replaced the object the adapter
        // was built with.
        mBlogListAdapter.notifyDataSetChanged(mBlogInfoList);

    }

    /**
     * A null list is skipped. Every entry is cast to BlogInfoBo, so the list must hold only that
     * type.
     */
    private void setOrderFlags() {
        List<Entity> entityList = mBlogInfoList;
        if (entityList == null) {
            return;
        }
        for (Entity bo : entityList) {
            BlogInfoBo blogInfoBo = (BlogInfoBo) bo;
            blogInfoBo.setSubscribe(true);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // 显示actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.manage_blogs));
        // 显示返回按钮
        displayActionBack(actionBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only when the blog info screen returns RESULT_OK and a row was remembered. A
        // missing "extra_blog_attention" extra reads as false and marks the row unsubscribed. A
        // null data intent throws inside the try, is printed, and leaves mClickBlogInfoBo set.
        if (requestCode == ActivityBuilder.BLOG_INFO_REQUEST_CODE && resultCode == RESULT_OK && mClickBlogInfoBo != null) {
            try {
                boolean isSub = data.getBooleanExtra("extra_blog_attention", false);
                mClickBlogInfoBo.setSubscribe(isSub);
                mBlogListAdapter.notifyDataSetChanged();
                mClickBlogInfoBo = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
        // Only the LOAD_DATA_TYPE work publishes progress, and values[0] is the list fetched in
        // onGetAsyncLoadData.
        TaskData data = (TaskData) taskData;
        int type = data.getType();
        // Runs after publishProcessData in the LOAD_DATA_TYPE branch; refills the list with
        // server data on the UI thread.
        if (type == LOAD_DATA_TYPE) {
            mBlogInfoList.clear();
            mBlogInfoList.addAll((List<Entity>) values[0]);
            setOrderFlags();
            refreshList();
        }
    }

    /**
     * The row panels carry their BlogInfoBo as the view tag. The order panel subscribes, the
     * cancel panel unsubscribes, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_blog_panel:
                BlogInfoBo blogInfoBo = (BlogInfoBo) v.getTag();
                addWireSub(blogInfoBo);
                break;
            case R.id.order_blog_cancle_panel:
                blogInfoBo = (BlogInfoBo) v.getTag();
                delWireSub(blogInfoBo);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: mConfiguration, the adapter and mEmptyViewHelper must exist before
     * onNightModeChanged styles them and before loadData(true) runs its tasks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_list_main);
        mConfiguration = ApplicationController.getConfiguration(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.blog_category_listview);
        mBlogListAdapter = new BlogInfoListAdapter(mBlogInfoList, this, this);
        mBlogListAdapter.setManage(true);
        mPullToRefreshListView.setAdapter(mBlogListAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);

        View emptyView = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // Starts disabled so the empty view stays hidden until refreshList decides its state.
        mEmptyViewHelper.setViewEnabled(false);
        mPullToRefreshListView.setEmptyView(emptyView);

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadData(false);
                    }
                });
        // 刷新按钮
        mRefreshButton = (Button) emptyView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's refresh button reloads the cached list before fetching, unlike
                // pull-to-refresh.
                loadData(true);
            }
        });
        onNightModeChanged();
        loadData(true);
    }

    /**
     * Returns the server reply as a ClientRecvObject, or null for an unknown type. The load branch
     * returns the reply even on failure, so the completion callback can show its error.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskData) {
        final TaskData data = (TaskData) taskData;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        int type = data.getType();
        if (type == LOAD_DATA_TYPE) {
            final ClientRecvObject clientRecvObject = NewMicrobbsBlogConnector
                    .getSubBlogsByUserId(this, user);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                List<Entity> blogInfoList = (List<Entity>) clientRecvObject
                        .getClientData();
                // On success, the fetched list is written to the database before it is shown, so
                // the next first load starts from it.
                BlogInfosDBDataManager.updateOrderList(this, blogInfoList, user, true);
                // Handed to the UI thread, where mBlogInfoList is cleared and refilled in place,
                // so the adapter's reference to this list stays valid until refreshList runs.
                task.publishProcessData(blogInfoList);
            }
            return clientRecvObject;
        } else if (type == ADD_WIRESUB) {
            // Subscribe and unsubscribe each record a statistics event first, then send the blog
            // id with the login user.
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_manage_open);
            final BlogInfoBo blogInfo = (BlogInfoBo) data.getObjectData();
            return NewMicrobbsConnector.addWireSub(this, blogInfo.getBlogId(), user);
        } else if (type == DEL_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_manage_cancel);
            final BlogInfoBo blogInfo = (BlogInfoBo) data.getObjectData();
            return NewMicrobbsConnector.delWireSub(this, blogInfo.getBlogId(), user);
        }
        return null;
    }

    /**
     * Only a cancelled load needs its pull indicator reset; cancelled subscribe or unsubscribe
     * tasks change nothing.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        TaskData data = (TaskData) taskData;
        int type = data.getType();
        if (type == LOAD_DATA_TYPE) {

            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        TaskData data = (TaskData) taskData;
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientObj = (ClientRecvObject) result;
        int type = data.getType();
        if (type == LOAD_DATA_TYPE) {
            // The refresh indicator is marked successful even when the reply failed; the error
            // message follows.
            mPullToRefreshListView.OnRefreshSuccess();
            if (clientObj == null || !clientObj.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientObj);
            }
        } else if (type == ADD_WIRESUB) {
            if (clientObj != null && clientObj.isSuccess()) {
                BlogInfoBo blogInfoBo = (BlogInfoBo) data.getObjectData();
                // On success, the database and notice are updated and the list redrawn.
                // mBlogInfoList itself is not edited here, so the row's flag stays as it was. A
                // null or failed reply only shows the error.
                BlogInfosDBDataManager.addWireDBAndNotice(this, blogInfoBo, user);
                refreshList();
            } else {
                ClientMessageUtils.showErrorMessage(this, clientObj);
            }

        } else if (type == DEL_WIRESUB) {
            if (clientObj != null && clientObj.isSuccess()) {
                BlogInfoBo blogInfoBo = (BlogInfoBo) data.getObjectData();
                BlogInfosDBDataManager.delWireDBAndNotice(this, blogInfoBo, user);
                refreshList();
            } else {
                ClientMessageUtils.showErrorMessage(this, clientObj);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Remembers the row and opens the blog info screen with its id, its current subscribe flag
        // and BLOG_INFO_REQUEST_CODE, so onActivityResult can match the reply.
        BlogInfoBo blogInfoBo = (BlogInfoBo) adapterView.getItemAtPosition(position);
        mClickBlogInfoBo = blogInfoBo;
        ActivityBuilder.showBlogInfoActivity(this, blogInfoBo.getBlogId(), 1, blogInfoBo.isSubscribe(), ActivityBuilder.BLOG_INFO_REQUEST_CODE);
    }

    /**
     * Re-applies the theme, then restyles the list and, once created, the empty view.
     */
    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mBlogListAdapter);
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * Closes an open option menu, finishes on the home button, and always lets the superclass
     * handle the item too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);

    }
}
