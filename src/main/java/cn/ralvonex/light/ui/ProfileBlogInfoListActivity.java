/*
 * Shows the list of blog entries posted by another user, passed in the intent, and marks the
 * entries that the logged-in user already subscribes to. Every network call goes through a
 * LoadDataAsyncTaskEx that carries a TaskData type code, and this activity serves as the task's
 * listener. onGetAsyncLoadData picks the request from that type. onAsyncLoadUpdateDataProcess
 * fills mBlogInfoList for a LOAD_DATA result, and onGetAsyncLoadDataCompleted handles errors and
 * subscription results. The adapter reads mBlogInfoList directly, so the list and the adapter
 * share one data source. Pull-to-refresh and the subscribe or cancel buttons on each row start new
 * tasks of the matching type.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ProfileBlogInfoListAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.BlogInfosDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取指定用户的微吧贴子的列表
 */
public class ProfileBlogInfoListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener
        , View.OnClickListener, AsyncLoadDataListenerEx {
    private static final String TAG = ProfileBlogInfoListActivity.class.getSimpleName();
    /**
     * Task type codes stored in TaskData. onGetAsyncLoadData and both result callbacks branch on
     * them, so each code must stay distinct.
     */
    private static final int LOAD_DATA = 1;
    private static final int LOAD_ORDER_LIST = 2;
    private static final int ADD_WIRESUB = 3;
    private static final int DEL_WIRESUB = 4;
    private ConfigurationEx mConfiguration;
    private View mMainView;
    private UpbarView upbarView;
    private PullToRefreshListView mListView;
    private View mEmptyView;
    private EmptyViewHelper mEmptyViewHelper;

    /**
     * The user whose entries are listed; its login id is sent with every LOAD_DATA request.
     */
    private User mOtherUser;
    /**
     * The one list object handed to the adapter; it is refilled in place rather than replaced, so
     * the adapter keeps pointing at the current data.
     */
    private final List<Entity> mBlogInfoList = new ArrayList<Entity>();

    private ProfileBlogInfoListAdapter mProfileBlogInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_blog_info_list_layout);
        // Read before loadData, because the background request dereferences mOtherUser to get its
        // login id.
        mOtherUser = (User) getIntent().getSerializableExtra("constant_user");
        mConfiguration = ApplicationController.getConfiguration(this);
        // The view must exist before loading, because the result callbacks write into the adapter
        // and the empty view helper that initView creates.
        initView();
        loadData();
    }

    // 初始化界面元素
    private void initView() {
        mMainView = findViewById(R.id.ll_mainview);
        // 上 nav bar
        upbarView = findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);

        mListView = findViewById(R.id.lv_main);
        // A pull-down reruns the same LOAD_DATA task, which clears and refills mBlogInfoList on
        // success.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
                mListView.onRefreshComplete();
            }
        });

        // The activity is passed as the click listener, so each row's subscribe and cancel buttons
        // reach onClick, which expects the button's tag to hold that row's BlogInfoBo.
        mProfileBlogInfoAdapter = new ProfileBlogInfoListAdapter(this, mBlogInfoList, this);
        mListView.setAdapter(mProfileBlogInfoAdapter);
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        // The empty view's error state and tip text are set only once a LOAD_DATA task completes.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(mEmptyView);

        // Applies the current theme colours once at start-up; the same method runs again whenever
        // the night mode changes.
        onNightModeChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so position 1 maps to
                // adapter item 0.
                BlogInfoBo blogInfo = (BlogInfoBo) mProfileBlogInfoAdapter.getItem(position - 1);
                Intent intent = new Intent(ProfileBlogInfoListActivity.this, BlogInfoActivity.class);
                // The detail screen receives the entry's blog id under "extra_blog_category_id".
                intent.putExtra("extra_blog_category_id", blogInfo.getBlogId());
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        TaskData taskData = new TaskData(LOAD_DATA);
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this,
                mConfiguration, this, taskData);
        loadDataAsyncTask.execute();
    }

    private void loadOrderListData() {
        TaskData taskData = new TaskData(LOAD_ORDER_LIST);
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this,
                mConfiguration, this, taskData);
        loadDataAsyncTask.execute();
    }

    /**
     * Sets the subscribe flag on each listed entry whose blog id also appears in subBlogs, and
     * stops scanning at the first match. For example, with listed ids A, B, C and subscribed ids
     * B, only B is flagged. It only ever sets the flag to true, so entries without a match keep
     * the flag they arrived with.
     */
    private void filterListBlogIdEqual(List<Entity> subBlogs) {
        // With either list empty there is nothing to match, so nothing is flagged.
        if (subBlogs == null || subBlogs.size() == 0 || mBlogInfoList.size() == 0) {
            return;
        }
        for (Entity blogInfoSub : mBlogInfoList) {
            BlogInfoBo blogInfo = (BlogInfoBo) blogInfoSub;
            String subBlogId = blogInfo.getBlogId();
            for (Entity blogSub : subBlogs) {
                if (subBlogId.equals(((BlogInfoBo) blogSub).getBlogId())) {
                    blogInfo.setSubscribe(true);
                    break;
                }
            }
        }

    }


    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        TaskData taskData = (TaskData) data;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject = null;
        if (taskData.getType() == LOAD_DATA) {
            // The subscription list is fetched first, but if it fails the other user's entries are
            // still published, just without subscribe flags.
            ClientRecvObject tempRecvObject = NewMicrobbsBlogConnector
                    .getSubBlogsByUserId(this, loginUser);
            clientRecvObject = NewMicrobbsBlogConnector.getBlogsByUserId(this,
                    mOtherUser.getLoginId(), loginUser);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Entity> blogInfos = (List<Entity>) clientRecvObject.getClientData();
                List<Entity> subBlogs = null;
                if (tempRecvObject != null && tempRecvObject.isSuccess()) {
                    subBlogs = (List<Entity>) tempRecvObject.getClientData();
                }
                // Published only on a successful list request. onAsyncLoadUpdateDataProcess then
                // puts both lists into mBlogInfoList on the UI thread, which the adapter reads.
                task.publishProcessData(blogInfos, subBlogs);
            }
        } else if (taskData.getType() == ADD_WIRESUB) {
            // The statistics event is recorded before the request, whether or not the subscription
            // then succeeds.
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_profile_open);
            // The BlogInfoBo attached by addWireSub travels in the TaskData and supplies the blog
            // id.
            clientRecvObject = NewMicrobbsConnector.addWireSub(this, ((BlogInfoBo) taskData.getObjectData()).getBlogId(), loginUser);
        } else if (taskData.getType() == DEL_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_sub_blog_profile_cancel);
            clientRecvObject = NewMicrobbsConnector.delWireSub(this, ((BlogInfoBo) taskData.getObjectData()).getBlogId(), loginUser);
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        if (taskData.getType() == LOAD_DATA) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
            // These run after every LOAD_DATA, successful or not. The ListView shows the empty
            // view only while the adapter has no rows.
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.blog_list_empty);
        } else if (taskData.getType() == ADD_WIRESUB) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // On success the change is saved through BlogInfosDBDataManager, then the same
                // list is redrawn so the row can show the new state.
                BlogInfosDBDataManager.addWireDBAndNotice(this, (BlogInfoBo) taskData.getObjectData(), loginUser);
                mProfileBlogInfoAdapter.setDataAndNotifyChanged(mBlogInfoList);
            } else {
                // On failure only an error message is shown, and the list is left as it was.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (taskData.getType() == DEL_WIRESUB) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                BlogInfosDBDataManager.delWireDBAndNotice(this, (BlogInfoBo) taskData.getObjectData(), loginUser);
                mProfileBlogInfoAdapter.setDataAndNotifyChanged(mBlogInfoList);
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... procceData) {
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == LOAD_DATA) {
            List<Entity> blogInfos = (List<Entity>) procceData[0];
            List<Entity> subBlogs = (List<Entity>) procceData[1];
            // A successful reply replaces the entries, so an empty one leaves none.
            mBlogInfoList.clear();
            if (blogInfos != null && blogInfos.size() > 0) {
                mBlogInfoList.addAll(blogInfos);
            }
            if (subBlogs != null && subBlogs.size() > 0) {
                // Runs after addAll because filterListBlogIdEqual walks mBlogInfoList, not the
                // reply list.
                filterListBlogIdEqual(subBlogs);
            }
            mProfileBlogInfoAdapter.setDataAndNotifyChanged(mBlogInfoList);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button starts a DEL_WIRESUB task and the order button starts an ADD_WIRESUB
        // task, each for the BlogInfoBo tagged on the button.
        switch (v.getId()) {
            case R.id.blog_status_cancel: {
                delWireSub((BlogInfoBo) v.getTag());
                break;
            }
            case R.id.blog_status_order: {
                addWireSub((BlogInfoBo) v.getTag());
                break;
            }
        }

    }

    private void addWireSub(BlogInfoBo blogInfoBo) {
        TaskData addWireTask = new TaskData(ADD_WIRESUB, blogInfoBo);
        // Unlike loadData, this passes an extra string resource to the task alongside the
        // TaskData.
        LoadDataAsyncTaskEx loadWireSub = new LoadDataAsyncTaskEx(this,
                mConfiguration, this, addWireTask, getString(R.string.ordering));
        loadWireSub.execute();
    }

    private void delWireSub(BlogInfoBo blogInfoBo) {
        TaskData delWireTask = new TaskData(DEL_WIRESUB, blogInfoBo);
        LoadDataAsyncTaskEx delWireSub = new LoadDataAsyncTaskEx(this, mConfiguration, this, delWireTask, getString(R.string.cancle_ordering));
        delWireSub.execute();
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the theme colours to the background, the top bar, the list and the empty view,
        // and redraws the adapter so its rows pick up the new colours.
        mMainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        if (mProfileBlogInfoAdapter != null) {
            mProfileBlogInfoAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null)
            mEmptyViewHelper.onNightModeChanged();
    }

    @Override
    public void onUpbarButtonClick(View buttonView, int index, String buttonName) {
        // Only the left top-bar button is handled, and it closes the screen.
        if (index == TOPBUTTONINDEX_LEFTBUTTON) {
            finish();
        }
    }
}
