/*
 * Shows a pull-to-refresh list of LiveManagerBo entries fetched for the logged-in user through
 * LiveConnector, and lets a long press remove one entry through a one-item dialog. Loads and
 * deletes both run as LoadDataAsyncTaskEx tasks tagged with a TaskData type (LOAD or DELETE).
 * onGetAsyncLoadData performs the request for that type, and onGetAsyncLoadDataCompleted applies
 * the result to mEntityList, the adapter, the empty view and the count label. Tapping an entry
 * opens a profile built from its id and name. onCreate must create the views and mEmptyViewHelper
 * before its first loadData call, because loadData uses both.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveManagerListAdapter;
import cn.ralvonex.light.bo.LiveManagerBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员列表
 *
 */
public class LiveManagerListActiviy extends ActivityExBase implements AsyncLoadDataListenerEx, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Task type codes stored in TaskData; both async callbacks branch on them, and any other value
     * gives a null result and leaves the list untouched.
     */
    private static final int LOAD = 0;
    private static final int DELETE = 1;
    private LiveManagerListAdapter mAdapter;
    private UpbarView mUpbarView;
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Read once in onCreate; used to build every task and to look up the logged-in user for each
     * request.
     */
    private ConfigurationEx configuration;
    private PullToRefreshListView listView;
    /**
     * The adapter wraps this same list, so it is changed in place and never replaced.
     */
    private final List<Entity> mEntityList = new ArrayList<Entity>();
    /**
     * Count label, hidden until the first successful load or delete sets its text.
     */
    private TextView tvManagerNum;

    /**
     * Starts a LOAD task only when a network connection is found; otherwise it switches the empty
     * view to its no-network state and starts nothing. showProgress true passes the loading text
     * to the task, false passes null. The result is false on both paths.
     */
    private boolean loadData(boolean showProgress) {
        if (ContextUtils.checkNetworkConnection(this)) {
            // Clears any earlier no-network state so it does not stay on screen while the new load
            // runs.
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            // 后台加载数据
            TaskData taskData = new TaskData(LOAD);
            LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, showProgress ? getString(cn.ralvonex.light.R.string.loading) : null);
            task.execute();
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_manager_list_activity);
        configuration = ApplicationController.getConfiguration(this);

        mUpbarView = findViewById(cn.ralvonex.light.R.id.top);
        mUpbarView.setUpbarCallbackListener(this);
        mUpbarView.setWindowTitle(cn.ralvonex.light.R.string.live_manage_manager_list);
        // The right button is hidden; onUpbarButtonClick acts only on index 0.
        mUpbarView.getRightImageButton().setVisibility(View.GONE);

        tvManagerNum = findViewById(R.id.tv_manager_num);
        tvManagerNum.setVisibility(View.GONE);

        // list
        listView = findViewById(cn.ralvonex.light.R.id.listview);
        // Only pulling down from the top refreshes, which matches the single onPullDownToRefresh
        // handler below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        EntityListView.initList(listView.getRefreshableView());
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.getRefreshableView().setOnItemClickListener(this);

        // The same view goes to the helper and the list, so whatever state the helper sets shows
        // whenever the adapter is empty.
        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        listView.setEmptyView(emptyView);

        // The refresh button may be absent from the layout, hence the null check; a tap reloads
        // with the progress text.
        Button loginBtn = findViewById(cn.ralvonex.light.R.id.refresh_btn);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(true);
                }
            });
        }
        // Only styles the up bar and list, so it can run before the adapter is attached.
        refreshUI();

        // adapter
        mAdapter = new LiveManagerListAdapter(this, mEntityList);

        listView.setAdapter(mAdapter);

        // set pull refresh listener
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadData returns false on both paths, so the pull indicator is closed here at
                // once; the completion and cancel callbacks also close it.
                boolean ret = loadData(false);
                if (!ret) {
                    listView.onRefreshComplete();
                }
            }
        });
        // First load, shown with the progress text.
        loadData(true);
    }

    @Override
    public void onNightModeChanged() {
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object data) {
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = null;
        if (taskData.getType() == LOAD) {
            clientRecvObject = LiveConnector.getManagerList(this, LoginUserManager.getLoginUser(configuration));
        } else if (taskData.getType() == DELETE) {
            LiveManagerBo bo = (LiveManagerBo) taskData.getExtData();
            if (bo != null) {
                clientRecvObject = LiveConnector.cancelManager(this, LoginUserManager.getLoginUser(configuration), bo.getUserId());
            }
        }
        return clientRecvObject;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        // Closes the pull indicator so a cancelled task does not leave it showing.
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object loadData) {
        // Runs first, whatever the type or outcome.
        listView.onRefreshComplete();
        ClientRecvObject clientRecvObject = (ClientRecvObject) loadData;
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == LOAD) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Assumes the client data is an ArrayList whose items are LiveManagerBo, since
                // each one is cast below.
                ArrayList<Entity> tempList = (ArrayList<Entity>) clientRecvObject.getClientData();
                // A successful result replaces the entries, so an empty one leaves none.
                mEntityList.clear();
                if (tempList != null && tempList.size() > 0) {
                    for (Entity entity : tempList) {
                        LiveManagerBo net = (LiveManagerBo) entity;
                        mEntityList.add(net);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The empty tip shows only when nothing is left to list.
                if (mAdapter.getCount() <= 0) {
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(cn.ralvonex.light.R.string.empty_live_manager_line1);
                }
                tvManagerNum.setText(getString(R.string.live_manager_number, mEntityList.size()));
                tvManagerNum.setVisibility(View.VISIBLE);
            } else {
                // A failed or null LOAD keeps the current entries and shows the no-network empty
                // view.
                mEmptyViewHelper.setNoNetworkEmptyView(this, true);
            }
        } else if (taskData.getType() == DELETE) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // Removes only the first entry whose user id matches, then stops; e.g. ids [5, 9,
                // 12] with 9 deleted become [5, 12] and the label shows 2.
                LiveManagerBo bo = (LiveManagerBo) taskData.getExtData();
                for (int i = 0; i < mEntityList.size(); i++) {
                    LiveManagerBo item = (LiveManagerBo) mEntityList.get(i);
                    if (item.getUserId() == bo.getUserId()) {
                        mEntityList.remove(item);
                        break;
                    }
                }
                // The adapter shares mEntityList, so this notify is what makes the removal
                // visible.
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() <= 0) {
                    mEmptyViewHelper.setErrorEmptyView();
                    mEmptyViewHelper.setTipText(cn.ralvonex.light.R.string.empty_live_manager_line1);
                }
                tvManagerNum.setText(getString(R.string.live_manager_number, mEntityList.size()));
                tvManagerNum.setVisibility(View.VISIBLE);
            } else {
                // A failed delete keeps the list as it is; clientRecvObject may be null here when
                // no request was made.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a User from the entry's id and name only; a null item is ignored.
        LiveManagerBo bo = (LiveManagerBo) parent.getItemAtPosition(position);
        if (bo != null) {
            User user = new User();
            user.setLoginId(bo.getUserId());
            user.setUserName(bo.getUserName());
            ActivityBuilder.showMyProfileActivity(this, user);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long press so onItemClick is not also fired for it.
        LiveManagerBo bo = (LiveManagerBo) adapterView.getItemAtPosition(position);
        if (bo == null) {
            return false;
        }
        showDeleteMessageDialog(bo);
        return true;
    }

    /**
     * 接口回调点击事件
     *
     */
    @Override
    public void onUpbarButtonClick(View sender, int buttonIndex, final String title) {
        // Index 0 closes the screen; other indexes are ignored.
        if (buttonIndex == 0) {// 返回
            finish();
        }
    }

    protected void refreshUI() {
        mUpbarView.onNightModeChanged();
        listView.setNightModeChanged();
        // Divider drawable comes from StyleUtils for the current style; cache hint 0 and zero
        // padding keep the list flush.
        listView.getRefreshableView().setDivider(getResources().getDrawable(StyleUtils.getListDivRes(this)));
        listView.getRefreshableView().setCacheColorHint(0);
        listView.getRefreshableView().setDividerHeight(2);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setPadding(0, 0, 0, 0);
    }

    private void showDeleteMessageDialog(final LiveManagerBo bo) {
        // One item only, so index 0 in the click listener below always means delete.
        String[] videoMenuItems = new String[] { getString(R.string.delete) };

        SingleListDialog ralvonexPreferenceListDialog = new SingleListDialog(this);
        ralvonexPreferenceListDialog.setTitleVisible(false);
        ralvonexPreferenceListDialog.setListEntries(videoMenuItems, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int index) {
                if (index == 0) {
                    // 删除管理员
                    TaskData taskData = new TaskData(DELETE);
                    // The entry travels in extData so the background step and the completion
                    // handler read the same object.
                    taskData.setExtData(bo);

                    // The delete label doubles as the task's progress text.
                    LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTaskEx(LiveManagerListActiviy.this, configuration, LiveManagerListActiviy.this, taskData, getString(R.string.delete));
                    loadDataAsyncTask.execute();
                }
            }
        });
        ralvonexPreferenceListDialog.show();
    }
}
