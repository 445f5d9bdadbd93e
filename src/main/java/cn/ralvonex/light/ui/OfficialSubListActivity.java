/*
 * Shows the logged-in user's list of official accounts and lets them subscribe or unsubscribe each
 * one. Every resume calls loadData, which first fills the list from a per-user cache and then
 * starts a task that pages through the server results. The merged list comes back through
 * onAsyncLoadUpdateDataProcess, which replaces the shared list, rewrites the cache and refreshes
 * the adapter. Subscribe and unsubscribe clicks build a TaskData of another type, and the same
 * callbacks branch on that type: onGetAsyncLoadData runs the network call, and
 * onGetAsyncLoadDataCompleted updates the item's flag. mSubscribeInfosOfCateGory is the one list
 * shared by the adapter, the cache and these callbacks.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.OfficialSubListAdapter;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方账号实现类
 *
 */
public class OfficialSubListActivity extends ActionBarActivityBase implements AdapterView.OnItemClickListener,
        AsyncLoadDataListenerEx, View.OnClickListener {

    /**
     * Page size sent to the server, and also the test for more pages: a page holding exactly 20
     * items makes the loader ask for the next page, while any shorter page ends the loop.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Task type codes stored in each TaskData; every async callback branches on them to tell list
     * loads from subscribe and unsubscribe requests.
     */
    private static final int LOAD_CATEGORY_DATA_TYPE = 0;
    /**
     * Cache key prefix; the logged-in user id is appended, so each account keeps its own cached
     * list. For example, user 42 reads and writes "official_subscriblist_key42".
     */
    private static final String OFFICIAL_SUBSCRIBLIST_KEY = "official_subscriblist_key";
    private static final int ADD_WIRESUB = 1;
    private static final int DEL_WIRESUB = 2;
    private static final String TAG = "OfficialSubListActivity";
    /**
     * Filled in place with clear and addAll rather than reassigned; this same object is handed to
     * the adapter and written to the cache.
     */
    private final ArrayList<Entity> mSubscribeInfosOfCateGory = new ArrayList<Entity>();
    private PullToRefreshListView mPullToRefreshListView;
    private ConfigurationEx mConfiguration;
    private OfficialSubListAdapter mOfficialSubAdapter;
    private View mNotNetworkEmptyView;
    private TextView mNoNetworkTip;
    private LinearLayout mainLayout;
    private Button mRefreshButton;

    private View mActionMidView;
    private ImageButton mImgBackBtn;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.subscribe_interest));
        displayActionBack(actionBar);
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskArgs, Object... processArgs) {

        // processArgs[0] is the list that onGetAsyncLoadData passes to publishProcessData, holding
        // the items of all fetched pages. Only the load branch publishes.
        TaskData taskData = (TaskData) taskArgs;
        List<Entity> list = (List<Entity>) processArgs[0];
        // 加载分类数据。
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            Log.d(TAG, "==>> to judge the mSubscribeInfosOfCateGory size = " + mSubscribeInfosOfCateGory.size());
            // A non-empty result replaces the shown list and the cache. An empty one, which also
            // happens when the first request fails, keeps whatever came from the cache and shows a
            // toast. The empty view appears only if nothing is on screen.
            if (list.size() > 0) {
                mSubscribeInfosOfCateGory.clear();
                mSubscribeInfosOfCateGory.addAll(list);
                int userId = LoginUserManager.getLoginedUserId(mConfiguration);
                // Written under the same key loadData reads, so the next visit shows these rows
                // before the network answers.
                CacheDataManager.setDataToCache(this, OFFICIAL_SUBSCRIBLIST_KEY + userId, mSubscribeInfosOfCateGory);
                mOfficialSubAdapter.notifyDataSetChanged();
            } else {
                ContextUtils.showToast(this, R.string.loadfault);
                if (mSubscribeInfosOfCateGory.size() == 0) {
                    mNotNetworkEmptyView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag is expected to hold the row's OfficialSubscribeBo. A user who is
        // not logged in is sent to the login screen and no task is started.
        switch (view.getId()) {
            case R.id.txt_unsubscribe_text:// 取消订阅
                if (LoginUserManager.isLogined(mConfiguration)) {
                    OfficialSubscribeBo zoneItem = (OfficialSubscribeBo) view.getTag();
                    delWireSub(zoneItem);
                } else {
                    gotoLoginActivity();
                }
                break;
            case R.id.txt_subscribe_text: // 订阅item
                if (LoginUserManager.isLogined(mConfiguration)) {
                    OfficialSubscribeBo zoneItem = (OfficialSubscribeBo) view.getTag();
                    addWireSub(zoneItem);
                } else {
                    gotoLoginActivity();
                }

                break;
        }
    }

    private void gotoLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("show_login_type", 5);
        startActivity(loginIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_list_main);
        mConfiguration = ApplicationController.getConfiguration(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.blog_category_listview);
        mNotNetworkEmptyView = findViewById(R.id.no_network_empty);
        mNoNetworkTip = (TextView) findViewById(R.id.emptytip);
        mainLayout = (LinearLayout) findViewById(R.id.official_list_main_layout);
        // Runs before the adapter is created, so mOfficialSubAdapter is still null here;
        // pullToRefreshListViewNightModeChanged checks for that. mainLayout must already be found,
        // because it is used without a check.
        onNightModeChanged();
        mOfficialSubAdapter = new OfficialSubListAdapter(mSubscribeInfosOfCateGory, this, this);
        mPullToRefreshListView.setAdapter(mOfficialSubAdapter);
        // Pull-to-refresh is off, so the list reloads only on resume or through the refresh
        // button.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mPullToRefreshListView.setOnItemClickListener(this);

        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button sits in the no-network view and simply retries loadData.
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // 每次进入页面都刷新
        loadData();
    }


    /**
     * When offline, shows the empty view and a toast and starts no task. Otherwise it shows cached
     * rows, if any, and then fetches fresh data.
     */
    private boolean loadData() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            mNotNetworkEmptyView.setVisibility(View.VISIBLE);
            ContextUtils.showToast(this, R.string.not_network_message_not_sublist);
            return false;
        }
        mNotNetworkEmptyView.setVisibility(View.GONE);
        final EntityCacheject entityObject = CacheDataManager.getDataFromCache(this, OFFICIAL_SUBSCRIBLIST_KEY + LoginUserManager.getLoginedUserId(mConfiguration));
        String loadingMessage = getString(R.string.loading);

        // On a cache hit the cached rows are shown at once and the task gets a null message
        // instead of the loading text. On a miss the loading text is passed.
        if (entityObject != null && entityObject.getCacheData() != null) {
            List<Entity> cachedSubscribeList = (List<Entity>) entityObject.getCacheData();
            mSubscribeInfosOfCateGory.clear();
            mSubscribeInfosOfCateGory.addAll(cachedSubscribeList);
            mOfficialSubAdapter.notifyDataSetChanged(mSubscribeInfosOfCateGory);
            loadingMessage = null;
        }
        // TaskData carries only the load type here; the callbacks use it to pick the load branch.
        TaskData taskData = new TaskData(LOAD_CATEGORY_DATA_TYPE);
        LoadDataAsyncTask taskLoadCategory = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData,
                loadingMessage);
        taskLoadCategory.execute();
        return true;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object object) {
        TaskData taskData = (TaskData) object;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            int mpageIndex = 1;
            List<Object> list = new ArrayList<Object>();
            ClientRecvObject obj = NewMicrobbsConnector.getSubscribeTyOfficial(this, loginUser, mpageIndex, PAGE_SIZE);
            // Example: with 45 subscriptions, pages 1 and 2 return 20 each and page 3 returns 5,
            // so the loop stops with 45 items. With exactly 40, page 3 comes back empty and the
            // loop stops there. If a later request fails, the pages already gathered are still
            // published.
            while (obj != null && obj.isSuccess()) {
                List<Object> clientData = (List<Object>) obj.getClientData();
                if (clientData != null && clientData.size() > 0) {
                    list.addAll(clientData);
                    if (PAGE_SIZE == clientData.size()) {
                        mpageIndex++;
                        obj = NewMicrobbsConnector.getSubscribeTyOfficial(this, loginUser, mpageIndex, PAGE_SIZE);
                        continue;
                    }
                }
                // Reached when a page is short or empty, and it ends the loop.
                obj = null; // 手动打断
            }
            // Published even when empty; onAsyncLoadUpdateDataProcess treats an empty list as a
            // failed load.
            task.publishProcessData(list);
            return obj;
        } else if (taskData.getType() == ADD_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(OfficialSubListActivity.this, R.string.stat_sub_official_manage_open);
            // Logs a statistics event, then sends the subscribe request for the item's source id.
            // The item itself stays in the TaskData for the completion callback.
            return NewMicrobbsConnector.addWireSub(this, 8, ((OfficialSubscribeBo) taskData.getObjectData()).getSourceId(), loginUser);
        } else if (taskData.getType() == DEL_WIRESUB) {
            UserEventStatistics.stateNewMicroBBSEvent(OfficialSubListActivity.this, R.string.stat_sub_official_manage_cancel);
            return NewMicrobbsConnector.delWireSub(this, 8, ((OfficialSubscribeBo) taskData.getObjectData()).getSourceId(), loginUser);
        }

        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            // A cancelled load only stops the refresh indicator; the shown list is left as it is.
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object result) {
        TaskData taskData = (TaskData) object;
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject clientRecvObject;
        if (taskData.getType() == LOAD_CATEGORY_DATA_TYPE) {
            // For loads, the list was already updated in onAsyncLoadUpdateDataProcess, so only the
            // refresh state is finished here.
            mPullToRefreshListView.OnRefreshSuccess();
        } else if (taskData.getType() == ADD_WIRESUB) {
            clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) taskData.getObjectData();
                // Sets the flag on the item object carried by the task, then redraws the list so
                // the row's button reflects it.
                officialSubscribeBo.setSubscribe(true);
                mOfficialSubAdapter.notifyDataSetChanged();
                // After a successful subscribe, a local database record for the same source id and
                // user that is marked deleted is removed.
                NewMicrobbsBo newMicobbsBo = NewMicobbsDBDataManager.queryItem(this, officialSubscribeBo.getSourceId(), loginUser.getLoginId());
                if (newMicobbsBo != null && newMicobbsBo.isDeleted()) {
                    NewMicobbsDBDataManager.delete(this, newMicobbsBo, loginUser.getLoginId());
                }
            } else {
                // Runs for a failed or null result; the possibly null result is passed through to
                // the message helper.
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        } else if (taskData.getType() == DEL_WIRESUB) {
            clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                OfficialSubscribeBo zoneItem = (OfficialSubscribeBo) taskData.getObjectData();
                zoneItem.setSubscribe(false);
                mOfficialSubAdapter.notifyDataSetChanged();
                // Only a successful unsubscribe posts an event on the default EventBus, carrying
                // the source id and TYPE_UNSUB. A subscribe posts no event.
                TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
                event.setTyAccountId(zoneItem.getSourceId());
                event.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                EventBus.getDefault().post(event);
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "click to show detail, but now is null");
        // A row tap opens the profile of the account's creator, using a User that carries only the
        // creator's login id.
        OfficialSubscribeBo officialSubscribeBo = (OfficialSubscribeBo) adapterView.getItemAtPosition(position);
        User creator = new User();
        creator.setLoginId(officialSubscribeBo.getCreateUserId());
        ActivityBuilder.showMyProfileActivity(this, creator);
    }



    private void sortSubscribeList() {
    }

    private void addWireSub(OfficialSubscribeBo item) {
        TaskData taskData = new TaskData(ADD_WIRESUB, item);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.ordering));
        task.execute();
    }

    private void delWireSub(OfficialSubscribeBo item) {
        TaskData taskData = new TaskData(DEL_WIRESUB, item);
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.cancle_ordering));
        task.execute();
    }

    @Override
    public void onNightModeChanged() {
        onNightModeChangedCoverView();
        applyThemeWithConfigArg();
        pullToRefreshListViewNightModeChanged(mPullToRefreshListView, mOfficialSubAdapter);
        // The background colour and the tip colour are re-read from StyleUtils, so each theme
        // switch repaints them.
        mainLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        // The tip colour is updated only while the tip is visible.
        if (mNoNetworkTip != null && mNoNetworkTip.getVisibility() == View.VISIBLE) {
            mNoNetworkTip.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
        }
    }


    private void pullToRefreshListViewNightModeChanged(PullToRefreshListView pullToRefreshListView,
                                                       BaseAdapter baseAdapter) {
        // Reapplies the theme to the list view, then drops the divider after initList has set the
        // list up.
        pullToRefreshListView.setNightModeChanged();
        EntityListView.initList(pullToRefreshListView.getRefreshableView());
        pullToRefreshListView.getRefreshableView().setDivider(null);
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Closes the option menu, if one exists, before handling the selected item.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {

            // Home behaves like back by finishing the activity; super is still called afterwards
            // for every item.
            case android.R.id.home: {
                // 若home键，实现和后退键一样的功能
                this.finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
