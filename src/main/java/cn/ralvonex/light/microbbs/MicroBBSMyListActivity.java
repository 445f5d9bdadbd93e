/*
 * Shows a pull-to-refresh list of circles, either the logged-in user's own or, when the intent
 * carries a "constant_user" extra, that other user's. All loading runs through LoadDataAsyncTaskEx
 * with a TaskData whose type picks the job: type 0 loads the list, and LOADTYPE_JUDGE asks the
 * server whether a new circle may be created. For the own list, onGetAsyncLoadData publishes
 * cached database rows and then server rows as progress under MYMICROBBS_KEY_ALL, and
 * onAsyncLoadUpdateDataProcess copies them into mMyMicrobbsList, the list the adapter reads.
 * Another user's list is applied only in onGetAsyncLoadDataCompleted. The list and two empty-view
 * flags are kept in the saved-instance bundle, and a circle-change event makes onResume reload.
 */
package cn.ralvonex.light.microbbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MicrobbsListAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
import cn.ralvonex.light.bo.UserMircobbsCountBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MicrobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */
public class MicroBBSMyListActivity extends ActivityExBase implements UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener, AsyncLoadDataListenerEx, EventSimpleListener.MicrobbsBoEventListener, View.OnClickListener {
    /**
     * Task type for the create-permission check. It differs from 0 so it cannot be confused with
     * the list load.
     */
    private static final int LOADTYPE_JUDGE = 112;
    private static final String TAG = MicroBBSMyListActivity.class.getSimpleName();
    /**
     * Progress key that tags a published list of own circles; onAsyncLoadUpdateDataProcess acts
     * only on values carrying it.
     */
    private static final String MYMICROBBS_KEY_ALL = TAG + "_allmicrobbs";
    /**
     * Backing list shared with the adapter. It is cleared and refilled, never reassigned, so the
     * adapter keeps the same instance; onSaveInstanceState relies on it being an ArrayList.
     */
    private final List<Entity> mMyMicrobbsList = new ArrayList<>();
    private ConfigurationEx configuration;
    private MicrobbsListAdapter myMicrobbsAdapter;
    /**
     * Null means the own circles are shown. Non-null switches loading to this user's list and
     * changes how an item click opens a circle.
     */
    private User mOtherUser;
    /**
     * Set by the circle-change event and consumed in onResume, so a change made elsewhere causes
     * one reload on return.
     */
    private boolean mIsMicrobbsBoChanged = false;
    private UpbarView upbarView;
    private PullToRefreshListView microbbsSortListView;
    private View mEmptyView;
    private EmptyViewHelper mEmptyViewHelper;
    private boolean mEmptyVisible;
    private boolean mEmptyError;
    private static final int PAGE_SIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microbbstaglist_layout);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        mOtherUser = (User) getIntent().getSerializableExtra("constant_user");
        configuration = ApplicationController.getConfiguration(this);
        initView();
        // With a saved state, the list comes only from the bundle and no load task starts. A fresh
        // start loads with the database step included.
        if (null != savedInstanceState) {
            restoreInstanceState(savedInstanceState);
        } else {
            onRefresh(false);
        }
    }

    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // Logged-in users get the second right button enabled with the small-image style; guests
        // get it disabled with the image style.
        if (LoginUserManager.isLogined(configuration)) {
            upbarView.setRightSecondButtonEnabled(true);
            upbarView.setRightButtonType(UpbarView.UpbarButtonType.smallimage);
        } else {
            upbarView.setRightSecondButtonEnabled(false);
            upbarView.setRightButtonType(UpbarView.UpbarButtonType.image);
        }
        microbbsSortListView = (PullToRefreshListView) findViewById(R.id.microbbssortlistview);
        microbbsSortListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down passes true, which makes loadMicrobbsData skip the database read and
                // go straight to the server.
                onRefresh(true);
            }
        });
        myMicrobbsAdapter = new MicrobbsListAdapter(this, mMyMicrobbsList);
        microbbsSortListView.setAdapter(myMicrobbsAdapter);
        microbbsSortListView.setOnItemClickListener(this);

        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, mEmptyView);
        // The helper starts disabled and is switched to its error look in
        // onGetAsyncLoadDataCompleted when nothing could be shown.
        mEmptyViewHelper.setViewEnabled(false);
        microbbsSortListView.setEmptyView(mEmptyView);
        // Applies the current theme once the upbar, list, adapter and empty helper all exist.
        onNightModeChanged();

    }

    /**
     * Runs inside the load task. Unless isOnlyLoadLocal is true, managed and then joined circles
     * from the database are published first, so cached rows appear before the network answers. The
     * server call follows only with a login user and a connection; otherwise null is returned.
     * Example: 2 managed and 3 joined cached rows publish one 5-entry list, managed first.
     */
    private ClientRecvObject loadMicrobbsData(IAsyncLoadDataPublishable loadDataAsyncTask, boolean isOnlyLoadLocal) {
        User loginUser = LoginUserManager.getLoginUser(configuration);
        if (!isOnlyLoadLocal) {
            // 加载本地
            List<Entity> dbManageSubscribeList = new ArrayList<>();
            if (loginUser != null) {  //加载自己的用户信息
                List<Entity> managedList = MicrobbsDBDataManager.getManageMicrobbsList(this, loginUser.getLoginId());
                if (managedList != null) {
                    dbManageSubscribeList.addAll(managedList);
                }
                List<Entity> joinedList = MicrobbsDBDataManager.getJoinedMicrobbsList(this, loginUser.getLoginId());
                if (joinedList != null) {
                    dbManageSubscribeList.addAll(joinedList);
                }
                // An empty cache publishes nothing, leaving the current list as it is instead of
                // blanking it.
                if (dbManageSubscribeList.size() > 0) {
                    loadDataAsyncTask.publishProcessData(MYMICROBBS_KEY_ALL, dbManageSubscribeList);
                }
            }
        }
        if (loginUser != null && ContextUtils.checkNetworkConnection(this)) {
            return loadMicrobbsData(0, loadDataAsyncTask);
        }
        return null;
    }

    private void onRefresh(boolean isOnlyLoadLocal) {
        // Type 0 selects the list load. onGetAsyncLoadData reads taskData.isRefresh() as the
        // skip-database flag for the own list.
        TaskData taskData = new TaskData(0, null, isOnlyLoadLocal);
        new LoadDataAsyncTaskEx(this, configuration, this, taskData).execute();
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEmptyVisible = savedInstanceState.getBoolean("instance_state1");
        mEmptyError = savedInstanceState.getBoolean("instance_state2");

        List<Entity> entities = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        // A missing entry yields null, which updateMyMicrobbsEntities ignores.
        updateMyMicrobbsEntities(entities);
        return false;
    }

    private void updateMyMicrobbsEntities(final List<Entity> entities) {
        // Null leaves the shown list unchanged, whereas an empty list clears it.
        if (entities == null) {
            return;
        }
        mMyMicrobbsList.clear();
        mMyMicrobbsList.addAll(entities);
        if (myMicrobbsAdapter != null) {
            myMicrobbsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnMyMicrobbsBoChanged() {
        mIsMicrobbsBoChanged = true;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object loaderId, Object... values) {
        // values[0] is the progress key and values[1] the list. Only list-load tasks tagged with
        // the own-circles key update the display.
        TaskData taskData = (TaskData) loaderId;
        Object obj = values[0];
        if (taskData.getType() == 0) {
            if (MYMICROBBS_KEY_ALL.equals(obj)) {
                updateMyMicrobbsEntities((List<Entity>) values[1]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_btn:
                // Guests are sent to login instead of checking the limit. The create screen opens
                // later, from onGetAsyncLoadDataCompleted, only if the server allows it.
                if (!LoginUserManager.isLogined(configuration)) {
                    ActivityBuilder.showLoginActivity(this, 2);
                    return;
                }
                TaskData taskData = new TaskData(LOADTYPE_JUDGE, null, true);
                new LoadDataAsyncTaskEx(this, configuration, this, taskData).execute();
                UserEventStatistics.stateBaiduEvent(this, R.string.createmicrobbs);
                break;
            default:
                break;
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loaderId, Object param) {
        TaskData taskData = (TaskData) param;
        if (taskData.getType() == 0) {
            // Own circles travel through the publishing path. Another user's circles come from one
            // call whose result is applied on completion.
            if (mOtherUser == null) {
                return loadMicrobbsData((IAsyncLoadDataPublishable) loaderId, taskData.isRefresh());
            }
            User loginUser = LoginUserManager.getLoginUser(configuration);
            return SecretMicrobbsConnector.getOtherUserAllMicrobbs(this, mOtherUser.getLoginId(), loginUser);
        }
        if (taskData.getType() == LOADTYPE_JUDGE) {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            // Reached only from onClick after its login check, so a login user is expected here.
            return MicrobbsConnector.getUserWeiLunCount(this, loginUser.getLoginId(), loginUser);
        }

        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loaderId) {
        // Ends the pull-to-refresh state when the task is cancelled.
        microbbsSortListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object loaderId, Object obj) {
        int state = ((TaskData) loaderId).getType();
        ClientRecvObject clientRecvObject = (ClientRecvObject) obj;

        if (state == 0) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // The own list was published by loadMicrobbsData; another user's arrives here.
                if (mOtherUser != null) {
                    updateMyMicrobbsEntities((List<Entity>) clientRecvObject.getClientData());
                }
                // An empty list with no server data switches the empty view to its error style
                // with the empty tip. For the own list, an empty server result has already cleared
                // the list through the published progress.
                if (mMyMicrobbsList.size() < 1 && clientRecvObject.getServerData() == null) {
                    mEmptyViewHelper.setErrorEmptyView();

                    mEmptyViewHelper.setTipText(R.string.microbbs_laiba_empty);
                }
            } else {
                // A null or failed result is passed to showErrorMessage, and the refresh still
                // completes below.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
            // Called after every type 0 completion, success or not, so the pull-to-refresh header
            // is always reset.
            microbbsSortListView.OnRefreshSuccess();
        } else if (state == LOADTYPE_JUDGE) {
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                UserMircobbsCountBo microbbsCount = (UserMircobbsCountBo) clientRecvObject.getClientData();
                // The server's count object decides the outcome. At the limit only a toast
                // appears; otherwise the count is passed to the create screen as
                // "constant_microbbs_count".
                if (!microbbsCount.isCanCreateMicrobbs()) {
                    ContextUtils.showToast(this, R.string.microbbs_numbe_upper_limit);
                } else {
                    Intent intent = new Intent(this, MicroBBSCreateActivity.class);
                    intent.putExtra("constant_microbbs_count", microbbsCount);
                    startActivity(intent);
                }
            } else {
                super.showRemoteError(clientRecvObject);
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Object entity = parent.getItemAtPosition(position);
        if (entity instanceof MicrobbsBo) {
            // Rows that are not MicrobbsBo are ignored. The third argument is TRUE for the own
            // list and null for another user's.
            ActivityBuilder.showMicroBBSActivity(this, (MicrobbsBo) entity, mOtherUser != null ? null : Boolean.TRUE);
        }
    }

    @Override
    public void onNightModeChanged() {
        upbarView.onNightModeChanged();
        // Re-applies list styling and removes the divider on each theme change. The null checks
        // cover the adapter and empty helper.
        EntityListView.initList(microbbsSortListView.getRefreshableView());
        microbbsSortListView.getRefreshableView().setDivider(null);
        if (myMicrobbsAdapter != null) {
            myMicrobbsAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate may already have restored from this bundle. Because restoring replaces the list
        // contents, a second restore is harmless.
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload includes the database step. The flag is then cleared so later resumes do not
        // reload again.
        if (mIsMicrobbsBoChanged) {
            onRefresh(false);
            mIsMicrobbsBoChanged = false;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because the field is created as an ArrayList.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mMyMicrobbsList);
        outState.putBoolean("instance_state1", mEmptyVisible);
        outState.putBoolean("instance_state2", mEmptyError);
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonType, String tag) {
        switch (buttonType) {
            case TOPBUTTONINDEX_LEFTBUTTON:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载微论圈子列表
     */
    private ClientRecvObject loadMicrobbsData(int index, IAsyncLoadDataPublishable loadDataAsyncTask) {
        // Re-checks login and connection, so this overload also returns null when either is
        // missing.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        if (loginUser == null || !ContextUtils.checkNetworkConnection(this)) {
            return null;
        }
        // 加载自己的微论圈子
        final ClientRecvObject clientRecvObject = SecretMicrobbsConnector.getUserAllMicrobbs(this, loginUser);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            final UserAllMicrobbsList userAllMicrobbsList = (UserAllMicrobbsList) clientRecvObject.getClientData();
            final List<Entity> manageMicrobbsList = userAllMicrobbsList.getManageMicroBBSlist();
            final List<Entity> joinedMicrobbsList = userAllMicrobbsList.getJoinedMicroBBSList();
            final List<Entity> manageList = new ArrayList<Entity>();
            manageList.addAll(manageMicrobbsList);
            manageList.addAll(joinedMicrobbsList);
            // Published even when empty, which clears the shown list. Keeping the same order as
            // the database read (managed, then joined) keeps rows from jumping between the cached
            // and server versions.
            loadDataAsyncTask.publishProcessData(MYMICROBBS_KEY_ALL, manageList);
            // The database is rewritten on a separate thread, managed list then joined list, only
            // when the server returned at least one circle. An empty result leaves the cache
            // untouched.
            if (manageList.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新数据库
                        MicrobbsDBDataManager.updateManageMicrobbs(MicroBBSMyListActivity.this, manageMicrobbsList, loginUser.getLoginId());
                        MicrobbsDBDataManager.updateJoinedMicrobbs(MicroBBSMyListActivity.this, joinedMicrobbsList, loginUser.getLoginId());
                    }
                }).start();
            }
        }
        // The whole result is returned, not just the list, so onGetAsyncLoadDataCompleted can
        // check success and server data.
        return clientRecvObject;
    }
}
