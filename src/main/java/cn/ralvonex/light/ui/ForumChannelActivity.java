/*
 * Shows a pull-to-refresh list of forum modules for the channel type given in the intent extra
 * "constant_type", and lets a logged-in user mark or unmark modules as collected. All loading and
 * marking goes through LoadDataAsyncTaskEx, with this activity as its listener. onGetAsyncLoadData
 * does the task's work and hands lists or mark results to publishProcessData.
 * onAsyncLoadUpdateDataProcess applies those to the two shared lists, mChannels and
 * mCollectedCategory, which the adapter renders and which are saved into and restored from the
 * instance Bundle. onGetAsyncLoadDataCompleted then ends the refresh indicator and shows any error
 * toast.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ModuleChannelListAdapter;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ModuleCollectDBDataManager;
import cn.ralvonex.light.data.ModuleMainDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 论坛频道列表
 *
 */
public class ForumChannelActivity extends ActivityExBase implements
        AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, MarkModuleListener {
    /**
     * TAG is also part of the cache key for the last network update time, e.g.
     * "ForumChannelActivity _tech", so renaming it abandons existing cache entries.
     */
    private static final String TAG = "ForumChannelActivity";
    /**
     * KEY_LOAD and KEY_MARK are the TaskData types that pick a branch in each task callback.
     */
    private static final int KEY_LOAD = 0;
    private static final int KEY_MARK = 1;
    /**
     * KEY_UNMARK is never a TaskData type; it only travels as a string in the published progress
     * values of a mark task, telling the update callback to remove the module.
     */
    private static final int KEY_UNMARK = 2;

    private ConfigurationEx configuration;
    /**
     * Decides the window title, whether modules can be marked, which connector loads the list, the
     * local database partition and the cache key; it is null when the extra is absent.
     */
    private String mChannelType;
    private ModuleChannelListAdapter mListAdapter = null;
    private PullToRefreshListView mListView;

    /**
     * Rendered by the adapter and replaced only in place with clear/addAll, because the adapter
     * holds this same list; the list object itself also serves as the target marker in
     * publishProcessData.
     */
    private final List<Entity> mChannels = new ArrayList<Entity>();
    /**
     * Membership in this list decides whether a mark task adds or quits a module and sets each
     * section's collected flag, so it depends on how modules compare for equality.
     */
    private final List<Entity> mCollectedCategory = new ArrayList<Entity>();

    private UpbarView upbarView;

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the ids main, top and listview that are looked up below.
        super.setContentView(R.layout.pulllist_main);
        mChannelType = this.getIntent().getStringExtra("constant_type");
        // 1 配置初始化
        configuration = ApplicationController.getConfiguration(this);
        // 2 加载界面
        View mainView = findViewById(R.id.main);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, mainView);
        initView();
        // Modules of the city and memory channels get no mark control; every other type, including
        // a null type, is markable.
        boolean isMarkAble = (!"city".equals(mChannelType) && !"memory".equals(mChannelType));
        // The adapter shares both lists with this activity and gets the activity as its listener,
        // so its mark control reaches onMarkModule.
        mListAdapter = new ModuleChannelListAdapter(ForumChannelActivity.this, mChannels, mCollectedCategory, this, isMarkAble);
        mListAdapter.setShowSelfDivider(true);
        mListView.setAdapter(mListAdapter);
        // Restoring has to happen before the emptiness check so that a restored list suppresses
        // the reload.
        if (savedInstanceState != null) {
            // 3 从缓存中恢复数据
            restoreInstanceState(savedInstanceState);
        }
        // When channels were restored, no task runs, so the collected list comes only from the
        // Bundle until the user pulls to refresh.
        if (mChannels.isEmpty()) {
            // 4 加载网络数据
            loadData(false);
        }
    }

    /**
     * Only tech, city, travel and memory set a title; any other type keeps whatever title the
     * layout provides.
     */
    private void initUpbarView(UpbarView upbarView) {
        upbarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
        upbarView.setRightButtonType(UpbarView.UpbarButtonType.text);
        upbarView.setRightButtonText(R.string.search);
        upbarView.setUpbarCallbackListener(this);
        if ("tech".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_tech);
        } else if ("city".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_city);
        } else if ("travel".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.forum_channel_travel);
        } else if ("memory".equals(mChannelType)) {
            upbarView.setWindowTitle(R.string.ralvonex_memory);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        upbarView = (UpbarView) findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        initUpbarView(upbarView);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only the pull-down gesture is enabled; there is no pull-up paging.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        // onRefreshComplete is called right after starting the task rather than when it ends; the
        // completed and canceled callbacks later call OnRefreshSuccess.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新数据，从服务器加载数据
                loadData(true);
                // 下拉刷新完成
                mListView.onRefreshComplete();
            }
        });
        // This runs before mListAdapter is assigned in onCreate, which is why onNightModeChanged
        // null-checks the adapter.
        onNightModeChanged();
    }

    /**
     *
     * 加载数据
     *
     * @param forceLoad 是否强制刷新
     */
    private void loadData(boolean forceLoad) {
        // 强制刷新或本地没有数据时显示加载提示
        if (forceLoad || !ModuleMainDBDataManager.hasForumModuleData(this, mChannelType)) {
            // The loading message is shown when forced or when the database has no rows for this
            // channel type.
            new LoadDataAsyncTaskEx(this, configuration, this,
                    new TaskData(KEY_LOAD, null, forceLoad), getString(R.string.loading)).execute();
        } else {
            // When local rows exist the task runs without a loading message, because
            // onGetAsyncLoadData publishes those rows before it goes to the network.
            new LoadDataAsyncTaskEx(this, configuration, this,
                    new TaskData(KEY_LOAD, null, forceLoad)).execute();
        }
    }

    /**
     * Both casts hold because the fields are final ArrayList instances that are only ever modified
     * in place.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("instance_data",
                (ArrayList<Entity>) mChannels);
        outState.putSerializable("instance_data2",
                (ArrayList<Entity>) mCollectedCategory);
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.task.AsyncLoadDataListenerEx#onGetAsyncLoadData(cn.ralvonex.task.LoadDataAsyncTask,
     * java.lang.Object)
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask,
                                     Object params) {
        // Stays null when a mark call or a network load returns nothing;
        // onGetAsyncLoadDataCompleted treats null as a failure.
        ClientRecvObject clientRecvObject = null;
        TaskData taskData = (TaskData) params;
        // May be null when logged out; the mark branch dereferences it, and onMarkModule starts
        // mark tasks only for a logged-in user.
        User user = LoginUserManager.getLoginUser(configuration);
        // Mark tasks toggle: a module already in the collected list is quit, any other module is
        // added.
        if (taskData.getType() == KEY_MARK) {
            ForumModule module = (ForumModule) taskData.getObjectData();
            if (mCollectedCategory.contains(module)) {
                clientRecvObject = MicrobbsConnector.quitMicrobbs(this,
                        module.getId(), user);
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        // values[0] is the key as a string and values[1] the module; the database
                        // row changes only after the server reports success.
                        asyncTask.publishProcessData(String.valueOf(KEY_UNMARK), module);
                        ModuleCollectDBDataManager.delete(this, module, user.getLoginId());
                    }
                }
            } else {
                clientRecvObject = MicrobbsConnector.addMicrobbs(this,
                        module.getId(), user);
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        asyncTask.publishProcessData(String.valueOf(KEY_MARK), module);
                        ModuleCollectDBDataManager.insert(this, module, user.getLoginId());
                    }
                }

            }
        } else {
            // 1、从本地获取数据
            List<Entity> moduleList = null;
            // Records whether rows were shown from the database, which decides both the cache
            // check and whether a network failure counts as success.
            boolean hasLocalData = true;
            // A normal load publishes database rows to mChannels first, so the list fills before
            // the network answers; a refresh skips the database entirely.
            if (!taskData.isRefresh()) {
                moduleList = ModuleMainDBDataManager.getForumModuleList(
                        ForumChannelActivity.this, mChannelType);
                if (moduleList != null && moduleList.size() > 0) {
                    asyncTask.publishProcessData(mChannels, moduleList);
                    hasLocalData = true;
                } else {
                    hasLocalData = false;
                }
            } else {
                hasLocalData = false;
            }
            // The cached value is the Date of the last network result that changed the list.
            String cacheKey = TAG + " _" + mChannelType;
            EntityCacheject cacheObject;
            boolean loadData = true;
            // 本地有数据且缓存时间未超过6小时，则不从网络加载
            if (hasLocalData) {
                // The cache is consulted only when local rows were shown; with a 6-hour limit, a
                // stamp 2 hours old skips the network, while one 7 hours old or a missing stamp
                // loads again.
                cacheObject = CacheDataManager.getDataFromCache(
                        ForumChannelActivity.this, cacheKey);
                if (cacheObject != null && cacheObject.getCacheData() != null
                        && !DateUtils.checkExpireByHour((Date) cacheObject.getCacheData(), 6)) {
                    loadData = false;
                }
            }

            // 2、从网络获取数据
            if (loadData) {
                // City uses the forum connector, memory uses the single-list query, and every
                // other type uses the channel list query.
                if ("city".equals(mChannelType)) {
                    clientRecvObject = ForumConnector
                            .getCityModules(ForumChannelActivity.this);
                } else if ("memory".equals(mChannelType)) {
                    clientRecvObject = QingConnecor.getChannelModuleSingleList(
                            ForumChannelActivity.this, mChannelType);
                } else {
                    clientRecvObject = QingConnecor.getChannelModuleList(
                            ForumChannelActivity.this, mChannelType);
                }
                if (clientRecvObject != null) {
                    if (clientRecvObject.isSuccess()) {
                        final List<Entity> modules = (List<Entity>)clientRecvObject.getClientData();
                        // Only a list that differs from mChannels is published, cached and stored,
                        // so an unchanged result leaves the old timestamp and the next load goes
                        // to the network again.
                        if (modules != null && !ListUtils.checkEntityListEqual(mChannels, modules)) {
                            asyncTask.publishProcessData(mChannels,
                                    clientRecvObject.getClientData());
                            Date currentTime = new Date();
                            CacheDataManager.setDataToCache(ForumChannelActivity.this, cacheKey, currentTime);
                            // The database write runs on its own thread so that it does not hold
                            // up the task; it uses the final local list.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ModuleMainDBDataManager.updateForumModuleList(
                                            ForumChannelActivity.this, modules, false, mChannelType);
                                }
                            }).start();
                        }
                    }
                }
                // With local rows on screen, the result is forced to success so that a failed
                // network call shows no error.
                if (hasLocalData) {
                    clientRecvObject = ClientRecvObject.clientRecvObjectSuccessed;
                }
            } else {
                // A fresh cache means no network call, which is reported as success.
                clientRecvObject = ClientRecvObject.clientRecvObjectSuccessed;
            }
            // 3、获取已收藏版块
            if (user != null) {
                // 如果数据中没有，则检查本地是否已经保存过Collect数据了
                if(mCollectedCategory.size() == 0){
                    // Reads the collected modules stored for this user only while the in-memory
                    // list is empty, e.g. on first load.
                    List<Entity> localList = ModuleCollectDBDataManager.getModuleList(this, user);
                    if (localList != null) {
                        asyncTask.publishProcessData(mCollectedCategory,
                                localList);
                    }
                }
                // The server list is fetched on every refresh, or whenever the collected list is
                // still empty when this check runs.
                if (taskData.isRefresh() || mCollectedCategory.size() == 0) {
                    ClientRecvObject listObject = MarkConnector.getCollectModuleList(
                            ForumChannelActivity.this, user);
                    if (listObject != null) {
                        if (listObject.isSuccess()) {
                            final List<Entity> list = (List<Entity>) listObject.getClientData();
                            if (list != null) {
                                asyncTask.publishProcessData(mCollectedCategory, list);
                                // Stores the server's collected list on its own thread, using the
                                // application context.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ModuleCollectDBDataManager.updateCollect(getApplicationContext(), list, user);
                                    }
                                }).start();
                            }
                        }
                    }
                }
            }
        }
        // Passed to onGetAsyncLoadDataCompleted as its result.
        return clientRecvObject;
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.task.AsyncLoadDataListenerEx#onAsyncLoadUpdateDataProcess
     * (java.lang.Object, java.lang.Object[])
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        // For mark tasks the module comes from TaskData rather than values[1], and values[0] holds
        // KEY_MARK or KEY_UNMARK as a string.
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == KEY_MARK) {
            int key = Integer.parseInt((String)values[0]);
            ForumModule module = (ForumModule) taskData.getObjectData();
            if (KEY_MARK == key) {
                if(module instanceof ForumSection){
                    ((ForumSection)module).setCollected(true);
                }
                // Either way the newly marked module ends up at the front of the collected list.
                if(mCollectedCategory.size() == 0){
                    mCollectedCategory.add(module);
                }else {
                    mCollectedCategory.add(0, module);
                }
            } else if (KEY_UNMARK == key) {
                if(module instanceof ForumSection) {
                    ((ForumSection) module).setCollected(false);
                }
                mCollectedCategory.remove(module);
            }
            // Redraws so that the row's mark state follows the list change.
            mListAdapter.notifyDataSetChanged();
            // 推送数据改变，main界面刷新
            EventHandlerManager.getInstance().notifyDataChanged(2);
        } else {
            // For load tasks, values[0] is compared by identity with the two fields to choose
            // which list values[1] replaces.
            boolean needReload = false;
            List<Entity> newList = (List<Entity>) values[1];
            if (values[0] == mCollectedCategory) {
                // Both lists are guarded by the mChannels lock.
                synchronized (mChannels) {
                    boolean consist = ListUtils.checkEntityListEqual(mCollectedCategory, newList);
                    if (!consist) {
                        mCollectedCategory.clear();
                        mCollectedCategory.addAll(newList);
                        // After the collected list changes, every section in mChannels gets its
                        // collected flag recomputed.
                        for (Entity entity : mChannels) {
                            if(entity instanceof ForumSection) {
                                ForumSection section = (ForumSection) entity;
                                if (mCollectedCategory.size() > 0 &&
                                        mCollectedCategory.contains(section)) {
                                    section.setCollected(true);
                                } else {
                                    section.setCollected(false);
                                }
                            }
                        }
                        needReload = true;
                    }
                }
            }
            if (values[0] == mChannels) {
                synchronized (mChannels) {
                    boolean consist = ListUtils.checkEntityListEqual(mChannels, newList);
                    // Replacing the channels resets each section's collected flag from the current
                    // collected list, since loaded sections carry their own flags.
                    if (!consist) {
                        mChannels.clear();
                        mChannels.addAll(newList);
                        for (Entity entity : mChannels) {
                            if(entity instanceof ForumSection) {
                                ForumSection section = (ForumSection) entity;
                                if (mCollectedCategory.size() > 0 &&
                                        mCollectedCategory.contains(section)) {
                                    section.setCollected(true);
                                } else {
                                    section.setCollected(false);
                                }
                            }
                        }
                        needReload = true;
                    }

                }
            }
            // The adapter redraws only when one of the lists actually changed.
            if (mListAdapter != null && needReload) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.task.AsyncLoadDataListenerEx#onGetAsyncLoadDataCanceled(java.lang.Object)
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object args) {
        // A canceled task still has to clear the pull-to-refresh state.
        mListView.OnRefreshSuccess();
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.task.AsyncLoadDataListenerEx#onGetAsyncLoadDataCompleted(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        mListView.OnRefreshSuccess();
        TaskData taskData = (TaskData) data;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        // Only failures are handled here; successful marks were already applied in the update
        // callback.
        if (taskData.getType() == KEY_MARK) {
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                ForumModule module = (ForumModule) taskData.getObjectData();
                // A failed call leaves membership unchanged, so a module still in the collected
                // list means the failed call was an unmark.
                if (mCollectedCategory.contains(module)) {
                    ContextUtils.showToast(ForumChannelActivity.this,
                            R.string.unmarkfailed);
                } else {
                    if (clientRecvObject != null) {
                        // A server message containing the over-30 text selects the over-limit
                        // toast; any other message selects the generic mark failure toast.
                        if (!TextUtils.isEmpty(clientRecvObject.getMessage()) &&
                                clientRecvObject.getMessage().contains("超过30个！")) {
                            ContextUtils.showToast(ForumChannelActivity.this,
                                    R.string.markfailed_over);
                        } else {
                            ContextUtils.showToast(ForumChannelActivity.this,
                                    R.string.markfailed);
                        }
                    } else {
                        // A null result means no reply at all, which goes to the shared error
                        // message helper.
                        ClientMessageUtils.showErrorMessage(ForumChannelActivity.this,
                                clientRecvObject);
                    }
                }
            }
        } else {
            // Load errors are shown only when there is nothing to display, so stale local rows
            // hide network failures.
            if ((clientRecvObject == null || !clientRecvObject.isSuccess()) && mChannels.size() == 0) {
                ClientMessageUtils.showErrorMessage(ForumChannelActivity.this, clientRecvObject);
            }
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // getItemAtPosition on the AdapterView accounts for any header rows that the list adds, so
        // position maps to the right module; every item is assumed to be a ForumModule.
        ForumModule module = (ForumModule) adapter.getItemAtPosition(position);
        // Writes the module name and id to standard output.
        System.out.println(module.getName() + " ----" + module.getId());
        ActivityBuilder.showForumModuleActivity(this, module);
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.light.module.MarkModuleListener#onMarkModule
     * (cn.ralvonex.bo.ForumModule)
     */
    @Override
    public void onMarkModule(ForumModule module) {
        // Logged-out users are sent to the login screen with argument 2, and the mark is not
        // replayed afterwards.
        boolean isLogined = LoginUserManager.isLogined(configuration);
        if (!isLogined) {
            ActivityBuilder.showLoginActivity(this, 2);
        } else {
            new LoadDataAsyncTaskEx(ForumChannelActivity.this,
                    configuration, this, new TaskData(KEY_MARK, module)).execute();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see cn.ralvonex.light.module.UpbarSimpleListener.OnUpbarButtonClickListener#onUpbarButtonClick
     * (android.view.View, int, java.lang.String)
     */
    @Override
    public void onUpbarButtonClick(View v, int buttonId, String tag) {
        // Only button id 0, the left back button, has an action; every other id is ignored.
        switch (buttonId) {
            // 左侧返回按钮
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNightModeChanged(){
        // Restyles the bar and list for the current mode.
        upbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        EntityListView.changeDivider(mListView.getRefreshableView());
        // The default divider is cleared after styling because the adapter draws its own divider,
        // which onCreate enables with setShowSelfDivider.
        mListView.getRefreshableView().setDivider(null);
        upbarView.refreshUI();
        // Skipped on the first call from initView, when the adapter does not exist yet.
        if(mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // The collected list is restored before the channels, and onCreate skips the network load
        // when a non-empty channel list is restored.
        List<Entity> collectedList = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
        // Entries are appended, which is correct only because onCreate calls this while both lists
        // are still empty.
        if (collectedList != null) {
            mCollectedCategory.addAll(collectedList);
        }
        List<Entity> moduleList = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        if (moduleList != null) {
            mChannels.addAll(moduleList);
            // Only the channel restore triggers a redraw, and it comes after the collected list is
            // already in place.
            mListAdapter.notifyDataSetChanged();
        }
    }
}
