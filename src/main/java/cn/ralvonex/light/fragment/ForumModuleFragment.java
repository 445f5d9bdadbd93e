/*
 * Shows the logged-in user's collected forum modules in a pull-to-refresh list and lets the user
 * collect or un-collect a module from a list row. Loading and marking both go through
 * LoadDataAsyncTaskEx with a TaskData whose type is KEY_LOADDATA or KEY_MARK. The task calls
 * onGetAsyncLoadData for the network and database work, passes published data to
 * onAsyncLoadUpdateDataProcess, and then calls the completed or cancelled callback. A load tries
 * the server when refreshing, falls back to the local collect database, and writes fresh server
 * data back to that database on a separate thread. The display list and the actual collected list
 * are both given to the adapter and saved across instance-state restores.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.ModuleHistoryDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MyModuleAdapter;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ModuleCollectDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.profile.ForumActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的论坛的展现
 */
@SuppressLint("ValidFragment")
public class ForumModuleFragment extends BaseFragment implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ForumFavoriteFragment";
    /**
     * Deduplicated copy of the last loaded list; its object identity also serves as the marker key
     * that load tasks publish with.
     */
    private final List<Entity> mCollectedDisplayList = new ArrayList<Entity>(); // 显示收藏论坛列表
    /**
     * Membership here decides whether a mark task quits or adds a module, and mark results are
     * inserted or removed here directly.
     */
    private final List<Entity> mCollectedCategory = new ArrayList<Entity>(); // 实际收藏论坛列表
    // 保存状态用的键
    private static final String INSTANTE_DATA_COLLECT = "instant_data_collect";
    /**
     * onSaveInstanceState and restoreInstanceState use the same keys, so both must change
     * together.
     */
    private static final String INSTANTE_DATA_COLLECT_CATEGORY = "instant_data_collect_category";
    private PullToRefreshListView mListView; // 收藏论坛列表
    private MyModuleAdapter mListAdapter; // 收藏论坛的Adapter
    private View mContontView; // 收藏列表主视图
    private EmptyViewHelper mEmptyViewHelper; // 显示加载的状态图片
    /**
     * newInstance may set this, but onCreate always replaces it with the application
     * configuration.
     */
    private Configuration mConfiguration = null;
    // 收藏和取消收藏分类标示符
    private static final int KEY_MARK = 0;
    /**
     * These serve both as TaskData types and as status codes published as strings ("0" or "1") and
     * parsed back in onAsyncLoadUpdateDataProcess; they must stay distinct from KEY_LOADDATA.
     */
    private static final int KEY_UNMARK = 1;
    // 加载收藏论坛列表
    private static final int KEY_LOADDATA = 2;
    // 是否收藏中
    private boolean mIsMarkRunning = false;
    /**
     * Adapter rows call this for both collecting and un-collecting; the background step checks
     * membership in mCollectedCategory to choose which.
     */
    private final MarkModuleListener mMarkModuleListener = new MarkModuleListener() {

        @Override
        public void onMarkModule(ForumModule module) {
            // 添加收藏论坛
            if (!LoginUserManager.isLogined(mConfiguration)) {
                // 未登录
                ActivityBuilder.showLoginActivity(getActivity(), KEY_LOADDATA);
                // When the user is not logged in, only the login screen is opened, with
                // KEY_LOADDATA as the request code, and no task starts.
                return;
            }
            // Allows one mark task at a time; a second tap while one runs is ignored and is not
            // counted in the statistics. The flag is cleared in the completed or cancelled
            // callback.
            if (!mIsMarkRunning) {
                mIsMarkRunning = true;
                new LoadDataAsyncTaskEx(getActivity(), ForumModuleFragment.this, new TaskData(KEY_MARK, module)).execute();
                // 统计收藏论坛事件
                UserEventStatistics.stateForumEvent(ForumModuleFragment.this.getActivity(),
                        ForumModuleFragment.this.getActivity().getString(R.string.stat_forum_mark, module.getName()));
            }
        }
    };

    private void initView(View v) {

        mListView = (PullToRefreshListView) v.findViewById(R.id.listview);
        // Only pulling down from the top triggers a refresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true, false);
                // The refresh indicator is stopped as soon as the task is started, not when its
                // data arrives.
                mListView.onRefreshComplete();
            }

        });

        View emptyView = v.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mListView.setEmptyView(emptyView);


        // The adapter holds references to both field lists, so every change to them is followed by
        // notifyDataSetChanged.
        mListAdapter = new MyModuleAdapter(getActivity(), mCollectedDisplayList, mCollectedCategory, mMarkModuleListener);
        mListView.setAdapter(mListAdapter);
        // Applies list styling now; mListView and mEmptyViewHelper are already set, which
        // onNightModeChanged needs.
        onNightModeChanged();
    }

    /**
     * 读取最新论坛信息
     */
    private void loadData(boolean refresh, boolean showDialog) {
        // 加载最新论坛
        new LoadDataAsyncTaskEx(getActivity(), ForumModuleFragment.this, new TaskData(KEY_LOADDATA, null, refresh),
                showDialog ? getString(R.string.loading) : null).execute();
    }
    
    
    
    /**
     * Any configuration given here is overwritten in onCreate.
     */
    public static ForumModuleFragment newInstance(Configuration conf) {
        final ForumModuleFragment f = new ForumModuleFragment();
        f.mConfiguration = conf;
        return f;
    }

    private void openForumModule(ForumModule forumModule) {
        // Microbbs-type modules are copied into a MicrobbsBo and opened in the micro-BBS screen;
        // every other module opens the forum module screen.
        if (forumModule.isMicrobbsType()) {
            MicrobbsBo bo = new MicrobbsBo();
            bo.copy(forumModule);
            ActivityBuilder.showMicroBBSActivity(getActivity(), bo, null);
        } else {
            ActivityBuilder.showForumModuleActivity(ForumModuleFragment.this.getActivity(),
                    forumModule);// 打开对应的论坛实体
        }

    }

    /**
     * Always returns true, so onCreateView skips loading whenever a saved bundle exists. A missing
     * list leaves the matching field unchanged.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // STEP1:收藏列表恢复状态
        final List<Entity> list = (List<Entity>) savedInstanceState.getSerializable(INSTANTE_DATA_COLLECT);
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);
        if (list != null) {
            synchronized (mCollectedDisplayList) {
                mCollectedDisplayList.clear();
                mCollectedDisplayList.addAll(list);
            }
        }
        // 实际收藏论坛列表
        final List<Entity> listCategory = (List<Entity>) savedInstanceState.getSerializable(INSTANTE_DATA_COLLECT_CATEGORY);
        if (listCategory != null) {
            synchronized (mCollectedDisplayList) {
                mCollectedCategory.clear();
                mCollectedCategory.addAll(listCategory);
            }
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * clear: 清除最新论坛
     *
     */
    public void clear() {
        // Clears browsing history on a new thread, keeping the default favorite modules. The host
        // activity must be a ForumActivity for the cast to work.
        Log.v(TAG, "clear()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "clear() thread");
                // 清空浏览记录
                ModuleHistoryDBDataManager.clearExceptEntities(
                        getActivity(),
                        ((ForumActivity) getActivity()).getUser_2().getLoginId(),
                        ForumFavoriteHelper.getDefaultFavoriteModule());
            }
        }).start();
    }
    
    
    

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskObj, Object... values) {
        // values[0] is either a status string from a mark task or the mCollectedDisplayList
        // reference from a load task; values[1] holds the module or the entity list.
        final Object key = values[0];
        boolean isChange = false;
        final TaskData taskData = (TaskData) taskObj;
        if (taskData != null && taskData.getType() == KEY_MARK) {
            final ForumModule forumModule = (ForumModule) taskData.getObjectData();
            if (key instanceof String) {
                final int status = Integer.parseInt((String) key);
                if (status == KEY_MARK) {
                    // Both branches put the module at the front of the list.
                    if (mCollectedCategory.size() == 0) {
                        mCollectedCategory.add(forumModule);
                    } else {
                        mCollectedCategory.add(0, forumModule);
                    }
                } else if (KEY_UNMARK == status) {
                    mCollectedCategory.remove(forumModule);
                }
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            // Mark updates return here, so the empty view is not touched.
            return;

        }
        final List<Entity> dataList = (List<Entity>) values[1];
        // The load marker is matched by reference identity, not by equals.
        if (key == mCollectedDisplayList) {
            synchronized (mCollectedDisplayList) {
                if (!ListUtils.checkEntityListEqual(mCollectedDisplayList, dataList)) {
                    mCollectedDisplayList.clear();
                    // Rebuilds the display list without duplicates: a loaded list of A, B, A gives
                    // A, B.
                    for (Entity entity : dataList) {
                        if (!mCollectedDisplayList.contains(entity)) {
                            mCollectedDisplayList.add(entity);
                        }
                    }
                }
                // The actual collected list is replaced even when the display list was equal, and
                // it keeps any duplicates.
                mCollectedCategory.clear();
                mCollectedCategory.addAll(dataList);
                isChange = true;
            }
        }

        if (mListAdapter != null && isChange) {
            mListAdapter.notifyDataSetChanged();
        }
        // After every load update, the empty view switches to its error look with the empty-forum
        // tip, which shows only when the list is empty.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_forum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login checks and user lookups in this fragment read this configuration.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
            Bundle bundle) {
        mContontView = inflater.inflate(R.layout.favorite_fragment, viewGroup,
                false);
        initView(mContontView);
        if (bundle != null) {
            if (restoreInstanceState(bundle)) {
                return mContontView;
            }
        }
        // Used only on a fresh start; the first load refreshes from the server and shows a loading
        // dialog.
        mEmptyViewHelper.setViewEnabled(false);
        loadData(true, true);
        return mContontView;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadTask, Object taskData) {
        final User user = LoginUserManager
                .getLoginUser(mConfiguration);
        // A loginId of 0 is used for database writes when nobody is logged in.
        final int loginId = user == null ? 0 : user.getLoginId();
        final TaskData data = (TaskData) taskData;
        if (data.getType() == KEY_MARK) {
            // 收藏开始
            final ForumModule forumModule = (ForumModule) data.getObjectData();
            // A module already in the collected list is quit; otherwise it is added. Each branch
            // returns the server reply so the completed callback can report failure.
            if (mCollectedCategory.contains(forumModule)) {
                final ClientRecvObject clientRecvObject = MicrobbsConnector.quitMicrobbs(getActivity(), forumModule.getId(), user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // The status is published before the database write, so the list updates even
                    // if that write is slow.
                    loadTask.publishProcessData(String.valueOf(KEY_UNMARK), forumModule);
                    // 类别：0已收藏 1未收藏
                    ModuleCollectDBDataManager.delete(getActivity(), forumModule, loginId);
                }
                return clientRecvObject;
            } else {
                final ClientRecvObject clientRecvObject = MicrobbsConnector.addMicrobbs(getActivity(), forumModule.getId(), user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    loadTask.publishProcessData(String.valueOf(KEY_MARK), forumModule);

                    // 类别：0已收藏 1未收藏，说明0是收藏
                    ModuleCollectDBDataManager.insert(getActivity(), forumModule, loginId);
                }
                return clientRecvObject;
            }
        } else if (data.getType() == KEY_LOADDATA) {
            ClientRecvObject clientRecvObject = null;
            List<Entity> list = null;
            // With no logged-in user, nothing is published and the method returns null.
            if (user != null) {
                // 收藏信息Load开始
                if (data.isRefresh()) {
                    // The server is queried only on a refresh; a non-refresh load reads only the
                    // database below.
                    clientRecvObject = MarkConnector.getCollectModuleList(getActivity(), user);
                    
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        list = (List<Entity>) clientRecvObject.getClientData();
                        if (list != null) {
                            loadTask.publishProcessData(mCollectedDisplayList, list);
                        }
                    }
                }
                // 收藏信息读取失败后，读取数据库中的
                if (list == null) {
                    // 加载本地数据
                    final List<Entity> localList = ModuleCollectDBDataManager.getModuleList(getActivity(), user);
                    if (localList != null) {
                        // 发布进度
                        loadTask.publishProcessData(mCollectedDisplayList, localList);
                    }
                }
            }
            // Only a list from the server is written back to the database, and this happens off
            // the task so the return is not delayed.
            if (list != null) {
                final List<Entity> entityList = list;
                // 收藏信息Load开始，如果是当前用户更新数据
                new Thread(new Runnable() {// 开启一个线程更新收藏的信息
                    @Override
                    public void run() {
                        ModuleCollectDBDataManager.updateCollect(getActivity(), entityList, user);
                    }
                }).start();
            }
            return clientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskObj) { // 取消
        // Stops the refresh indicator for any cancelled task.
        mListView.OnRefreshSuccess();
        
        final TaskData data = (TaskData) taskObj;
        if (data.getType() == KEY_MARK) {
            // Clearing the flag here allows another mark attempt after a cancel.
            mIsMarkRunning = false;
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskObj, Object result) {
        final TaskData data = (TaskData) taskObj;
        if (data.getType() == KEY_MARK) {
            final ForumModule forumModule = (ForumModule) data.getObjectData();
            final ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (getActivity() != null) {
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    // The list is unchanged on failure, so a module still present means an
                    // un-collect failed, and an absent one means a collect failed.
                    if (mCollectedCategory.contains(forumModule)) {
                        ContextUtils.showToast(getActivity(), R.string.unmarkfailed);
                    } else {
                        ContextUtils.showToast(getActivity(), R.string.markfailed);
                    }
                }
                // The flag is cleared only while the fragment is attached, so a task finishing
                // after detach leaves marking blocked for this instance.
                mIsMarkRunning = false;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows are ModuleEntityObject wrappers whose entity is expected to be a ForumModule.
        ModuleEntityObject entText = (ModuleEntityObject) parent.getItemAtPosition(position);
        final ForumModule forumModule = (ForumModule) entText.getEntity();

        openForumModule(forumModule);
    }

    @Override
    public void onNightModeChanged() {
        // mListView must already exist, so this works only after initView.
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        mListView.setNightModeChanged();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mEmptyViewHelper.saveInstanceState(outState);
        // The casts hold because both fields are created as ArrayList.
        outState.putSerializable(INSTANTE_DATA_COLLECT,
                (ArrayList<?>) mCollectedDisplayList);
        outState.putSerializable(INSTANTE_DATA_COLLECT_CATEGORY,
                (ArrayList<?>) mCollectedCategory);

    }

}
