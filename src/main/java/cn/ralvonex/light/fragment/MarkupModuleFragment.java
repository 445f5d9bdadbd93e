/*
 * Shows the logged-in user's marked forum modules in a pull-to-refresh list, and lets the user
 * toggle a module's mark or clear the list. Every network action runs as a LoadDataAsyncTaskEx
 * that carries a TaskData typed KEY_MARK, KEY_LOADDATA or KEY_CLEAR. onGetAsyncLoadData does the
 * work in the task and hands results to publishProcessData. onAsyncLoadUpdateDataProcess and
 * onGetAsyncLoadDataCompleted then apply those results to mMarkupCategoryList and the adapter.
 * That list is shared by the adapter, the publish path and saved state, so writes to it hold its
 * lock. mIsMarkRunning lets only one mark toggle run at a time.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MarkupModuleAdapter;
import cn.ralvonex.light.bo.MarkupModuleInfo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkModuleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏版块
 */
@SuppressLint("ValidFragment")
public class MarkupModuleFragment extends BaseFragment implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener {

    private static final String TAG = "MarkupModuleFragment";

    /**
     * Bundle key under which onSaveInstanceState stores the list and restoreInstanceState reads it
     * back.
     */
    private static final String INSTANTE_DATA_COLLECT_CATEGORY = "instant_data_collect_category"; // 分类版块缓存
    /**
     * Task type codes carried in TaskData and compared with getType() in every async callback.
     */
    private static final int KEY_MARK = 0;
    private static final int KEY_LOADDATA = 2;
    private static final int KEY_CLEAR = 4;
    /**
     * Backing list of the adapter. It is final so the same instance can also serve as the job
     * marker given to publishProcessData, which onAsyncLoadUpdateDataProcess compares by identity.
     */
    private final List<Entity> mMarkupCategoryList = new ArrayList<Entity>();
    private MarkupModuleAdapter modulesListAdapter;
    private PullToRefreshListView mListView;
    private View mContontView;
    private EmptyViewHelper mEmptyViewHelper;
    /**
     * Assigned in onCreate from ApplicationController, which replaces any value set by
     * newInstance; every login lookup in this class reads it.
     */
    private ConfigurationEx configuration = null;
    /**
     * Set when a mark toggle starts and cleared in onGetAsyncLoadDataCompleted or
     * onGetAsyncLoadDataCanceled, so taps made in between are ignored.
     */
    private boolean mIsMarkRunning = false;

    private final MarkModuleListener markModuleListener = new MarkModuleListener() {
        @Override
        public void onMarkModule(ForumModule module) {
            // Without a login no task is started; the login screen is opened instead.
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(getActivity(), 2);
                return;
            }
            if (!mIsMarkRunning) {
                mIsMarkRunning = true;
                new LoadDataAsyncTaskEx(getActivity(), MarkupModuleFragment.this,
                        new TaskData(KEY_MARK, module)).execute();
                UserEventStatistics.stateForumEvent(getActivity(), getActivity().getString(R.string.stat_forum_mark, module.getName()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mContontView = inflater.inflate(R.layout.markup_fragment, null);
        initView(mContontView);
        // restoreInstanceState always returns true, so any saved state reuses the saved list and
        // no load task starts.
        if (savedInstanceState != null && restoreInstanceState(savedInstanceState)) {
            return mContontView;
        }
        // On a fresh start the empty view is disabled and a server load runs with the loading
        // message shown.
        mEmptyViewHelper.setViewEnabled(false);
        loadData(true, true);
        return mContontView;
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads from the server without the loading message; the pull indicator is
                // closed at once, not when the task finishes.
                loadData(true, false);
                mListView.onRefreshComplete();
            }
        });

        View emptyView = view.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mListView.setEmptyView(emptyView);

        modulesListAdapter = new MarkupModuleAdapter(getActivity(), mMarkupCategoryList, markModuleListener);
        mListView.setAdapter(modulesListAdapter);
        // Must run after mListView and mEmptyViewHelper are assigned, because onNightModeChanged
        // dereferences the list view directly.
        onNightModeChanged();
    }

    /**
     * 加载用户收藏版块
     *
     * @param isFromPullToRefresh 是否从服务器刷新数据
     * @param scrollTop true: 显示加载提示
     */
    private void loadData(boolean isFromPullToRefresh, boolean scrollTop) {
        // scrollTop only decides whether the task shows the loading text; isFromPullToRefresh
        // becomes TaskData.isRefresh(), and onGetAsyncLoadData fetches only when that is true.
        if (scrollTop) {
            new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(KEY_LOADDATA, null, isFromPullToRefresh), getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(KEY_LOADDATA, null, isFromPullToRefresh)).execute();
        }
    }

    /**
     * Sets configuration before the fragment is attached; onCreate later overwrites it with the
     * value from ApplicationController.
     */
    public static MarkupModuleFragment newInstance(ConfigurationEx configuration) {
        MarkupModuleFragment markupModuleFragment = new MarkupModuleFragment();
        markupModuleFragment.configuration = configuration;
        return markupModuleFragment;
    }


    /**
     * 打开版块
     */
    private void openForumModule(ForumModule selectedModule) {
        ActivityBuilder.showForumModuleActivity(getActivity(), selectedModule);
    }

    /**
     * 恢复数据
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);
        // Unchecked cast of the list written by onSaveInstanceState; if the entry is missing, the
        // current list is left as it is.
        List<MarkupModuleInfo> markupCategoryList = (List<MarkupModuleInfo>) savedInstanceState
                .getSerializable(MarkupModuleFragment.INSTANTE_DATA_COLLECT_CATEGORY);
        if (markupCategoryList != null) {
            synchronized (mMarkupCategoryList) {
                mMarkupCategoryList.clear();
                mMarkupCategoryList.addAll(markupCategoryList);
            }
        }
        if (modulesListAdapter != null) {
            modulesListAdapter.notifyDataSetChanged();
        }
        return true;
    }

    public void clear() {

        View contentView = View.inflate(getActivity(),
                R.layout.delete_thread_dialog_view, null);
        ((TextView) contentView.findViewById(R.id.message))
                .setText(R.string.confirm_delete_all_item);

        // Only the positive button starts a KEY_CLEAR task. onGetAsyncLoadData has no branch for
        // that type and returns null, then onGetAsyncLoadDataCompleted reloads the list.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.download_confirm_dialog_title)
                .setCancelable(true)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new LoadDataAsyncTaskEx(getActivity(),
                                        MarkupModuleFragment.this, new TaskData(KEY_CLEAR,
                                        null, false)).execute();
                            }
                        }).setNegativeButton(R.string.no, null)
                .setView(contentView).show();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        boolean notify = false;
        // values[0] is the job marker given to publishProcessData: a String for a mark toggle, or
        // mMarkupCategoryList itself for a load.
        Object jobNameObject = values[0];

        TaskData taskData = (TaskData) param;
        // A successful toggle already flipped the item's flag in place, so only a redraw is
        // needed.
        if (taskData != null && taskData.getType() == KEY_MARK) {
            if (modulesListAdapter != null) {
                modulesListAdapter.notifyDataSetChanged();
            }
            return;
        }

        List<Entity> loadData = (List<Entity>) values[1];

        // 收藏版块
        if (jobNameObject == mMarkupCategoryList) {
            synchronized (mMarkupCategoryList) {
                // The list is refilled in place under the lock so the adapter keeps the same
                // object; each ForumModule is wrapped in a new MarkupModuleInfo.
                mMarkupCategoryList.clear();
                for (Entity entity : loadData) {
                    MarkupModuleInfo collectModuleInfo = new MarkupModuleInfo((ForumModule) entity);
                    mMarkupCategoryList.add(collectModuleInfo);
                }
                notify = true;
            }
        }

        if (modulesListAdapter != null && notify) {
            modulesListAdapter.notifyDataSetChanged();
        }

        // After every load publish, the empty view switches to its error layout with the
        // no-marked-modules text, whether or not the list is now empty.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_markup_forum);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only R.id.delete triggers an action.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.delete) {
            clear();
        }
        return true;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object param) {
        ClientRecvObject result = null;
        boolean success;

        User user = LoginUserManager.getLoginUser(configuration);
        TaskData taskData = (TaskData) param;

        // A marked module is quit and an unmarked one is added; the local flag flips only when the
        // reply is non-null and successful.
        if (taskData.getType() == KEY_MARK) {
            success = false;
            MarkupModuleInfo moduleInfo = (MarkupModuleInfo) taskData.getObjectData();
            if (moduleInfo.isMarkup()) {
                result = MicrobbsConnector.quitMicrobbs(getActivity(), moduleInfo.getId(), user);
                if (result != null && result.isSuccess()) {
                    moduleInfo.setMarkup(false);
                    success = true;
                }
            } else {
                result = MicrobbsConnector.addMicrobbs(getActivity(),moduleInfo.getId(), user);
                if (result != null && result.isSuccess()) {
                    moduleInfo.setMarkup(true);
                    success = true;
                }
            }
            if (success) {
                // Publishing only on success means the UI redraw happens only when the flag really
                // changed; the reply is returned either way so the completion callback can judge
                // it.
                loadDataTask.publishProcessData(String.valueOf(KEY_MARK), moduleInfo);
            }
            return result;
        }

        // 加载收藏版块
        if (taskData.getType() == KEY_LOADDATA && user != null) {
            if (taskData.isRefresh()) {
                result = MarkConnector.getCollectModuleList(getActivity(), user);
                if (result != null && result.isSuccess()) {
                    List<Entity> list = (List<Entity>) result.getClientData();
                    if (list != null) {
                        loadDataTask.publishProcessData(mMarkupCategoryList, list);
                    }
                }

            }
        }
        return result;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        TaskData taskData = (TaskData) param;
        if (taskData.getType() == KEY_MARK) {
            mIsMarkRunning = false;
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
        TaskData taskData = (TaskData) param;
        if (taskData.getType() == KEY_MARK) {
            ForumModule selectedModule = (ForumModule) taskData.getObjectData();
            ClientRecvObject result = (ClientRecvObject) data;

            // A null or failed reply shows a toast, skipped once the fragment is detached; the
            // unmark message is used when the module is in the current list, the mark message
            // otherwise.
            if (getActivity() != null && (result == null || !result.isSuccess())) {
                if (mMarkupCategoryList.contains(selectedModule)) {
                    ContextUtils.showToast(getActivity(), R.string.unmarkfailed);
                } else {
                    ContextUtils.showToast(getActivity(), R.string.markfailed);
                }
            }

            // Released whether the toggle succeeded or failed, so a new tap can start another
            // task.
            mIsMarkRunning = false;
        }
        if (taskData.getType() == KEY_CLEAR) {
            // After a clear, the list is reloaded from the server without the loading message.
            loadData(true, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the row through the list view itself before the cast; a null
        // item is ignored.
        MarkupModuleInfo markupForumModuleInfo = (MarkupModuleInfo) parent.getItemAtPosition(position);
        if (markupForumModuleInfo != null) {
            openForumModule(markupForumModuleInfo);
        }
    }

    @Override
    public void onNightModeChanged() {
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        mListView.setNightModeChanged();
        if (modulesListAdapter != null) {
            modulesListAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mEmptyViewHelper.saveInstanceState(outState);
        synchronized (mMarkupCategoryList) {
            // A copy is saved under the lock, so later changes to the live list do not alter the
            // saved state.
            outState.putSerializable(INSTANTE_DATA_COLLECT_CATEGORY, new ArrayList<Entity>(mMarkupCategoryList));
        }
        outState.putInt("instance_user_id", LoginUserManager.getLoginedUserId(configuration));
    }
}
