/*
 * Shows a user's forum modules in one pull-to-refresh list with three sections: collected modules,
 * recently visited history and guessed suggestions, all drawn by a single adapter. Each data
 * operation is started as a LoadDataAsyncTaskEx whose TaskData type is one of the KEY_ codes.
 * onGetAsyncLoadData does the server or database work and hands each new list back through
 * publishProcessData, passing the target field list itself as the tag.
 * onAsyncLoadUpdateDataProcess matches that tag by reference and swaps the contents in place. The
 * completion and cancel callbacks release the mark guard, and a finished clear starts a fresh
 * load.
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
import cn.ralvonex.data.ModuleHistoryDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FavoriteModuleListAdapter;
import cn.ralvonex.light.bo.ModuleEntityObject;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ModuleCollectDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ForumFavoriteHelper;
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
import cn.ralvonex.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示论坛收藏的 Fragment
 */
@SuppressLint("ValidFragment")
public class ForumFavoriteFragment extends BaseFragment implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,
        FavoriteModuleListAdapter.OnGuessModuleListener {
    /**
     * Bundle keys under which the collected and history lists are saved; the guess list is not
     * saved.
     */
    private static final String INSTANTE_DATA_COLLECT_CATEGORY = "instant_data_collect_category";
    private static final String INSTANTE_DATA_HISTORY = "instant_data_history";
    /**
     * Task type codes carried in TaskData. KEY_UNMARK is never a task type; a mark task publishes
     * it, as the string "1", when the toggle turned out to be a removal.
     */
    private static final int KEY_MARK = 0x00;
    private static final int KEY_UNMARK = 0x01;
    private static final int KEY_LOADDATA = 0x02;
    private static final int KEY_HISTORYCHANGED = 0x03;
    private static final int KEY_CLEAR = 0x04;
    private static final int KEY_GUESS = 0x05;
    // 用于存放Activity活动中需要显示的目录列表
    private final ArrayList<Entity> mHistoryCategoryList = new ArrayList<Entity>(); // 历史栏目
    private final ArrayList<Entity> mCollectedCategoryList = new ArrayList<Entity>(); // 收藏栏目
    private final ArrayList<Entity> mGuessCategoryList = new ArrayList<Entity>(); // 您可能感兴趣的栏目
    private ConfigurationEx configuration = null;
    /**
     * Lets only one mark or unmark task run at a time; the completion and cancel callbacks set it
     * back to false.
     */
    private boolean mIsMarkRunning = false;
    /**
     * Given to the adapter and called when the user taps a module's mark control. Whether this
     * adds or removes the module is decided later, in the background, by whether it is already in
     * the collected list.
     */
    private final MarkModuleListener markModuleListener = new MarkModuleListener() {
        public void onMarkModule(ForumModule module) {
            // A user who is not logged in is sent to the login screen and nothing is marked.
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(getActivity(), 2);
                return;
            }
            // Taps made while a mark task is still running are dropped silently, with no task and
            // no statistics event.
            if (!mIsMarkRunning) {
                mIsMarkRunning = true;
                LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), ForumFavoriteFragment.this, new TaskData(KEY_MARK, module));
                task.execute();
                UserEventStatistics.stateForumEvent(getActivity(), getActivity().getString(R.string.stat_forum_mark, module.getName()));
            }
        }
    };
    private PullToRefreshListView mListView;
    private EmptyViewHelper mEmptyViewHelper;
    private FavoriteModuleListAdapter modulesListAdapter;
    /**
     * Current page of guessed modules. A KEY_GUESS task advances it, and guessModule resets it to
     * 0 once it passes the last page.
     */
    private int mPage = 0;

    private void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        // Reloads from the server without a progress dialog. onRefreshComplete is called right
        // after the task is started, not when the task finishes.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true, false);
                mListView.onRefreshComplete();
            }
        });

        View emptyView = view.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        mListView.setEmptyView(emptyView);

        // The adapter reads the three field lists directly, so a notifyDataSetChanged call is
        // enough to show their new contents.
        modulesListAdapter = new FavoriteModuleListAdapter(getActivity(), mHistoryCategoryList, mCollectedCategoryList, mGuessCategoryList,
                markModuleListener);
        modulesListAdapter.setGuessModuleListener(this);
        mListView.setAdapter(modulesListAdapter);

        // Applies the list styling once at creation, using the same code that runs on a night mode
        // switch.
        onNightModeChanged();
    }

    /**
     * isNew becomes the TaskData refresh flag, which makes a load fetch a logged-in user's
     * collected list from the server. isAddProgress picks the constructor that also takes a
     * loading message.
     */
    private void loadData(boolean isNew, boolean isAddProgress) {
        if (isAddProgress) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(KEY_LOADDATA, null, isNew), getString(R.string.loading));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), this, new TaskData(KEY_LOADDATA, null, isNew));
            task.execute();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.favorite_fragment, null);
        initView(view);
        // restoreInstanceState always returns true, so any saved bundle skips the initial load and
        // the lists are taken from the bundle instead.
        if (savedInstanceState != null && restoreInstanceState(savedInstanceState)) {
            return view;
        }
        // The empty view is switched off while the first load runs. The update handler later turns
        // it into the empty-forum tip.
        mEmptyViewHelper.setViewEnabled(false);
        loadData(true, true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item id, including ids this method does not handle.
        super.onOptionsItemSelected(item);
        int i = item.getItemId();
        if (i == R.id.delete) {
            clear();

        }
        return true;
    }

    /**
     * Only the collected and history lists come back from the bundle. A missing key leaves that
     * list unchanged.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        mEmptyViewHelper.restoreInstanceState(savedInstanceState);
        @SuppressWarnings("unchecked")
        List<Entity> list = (List<Entity>) savedInstanceState.getSerializable(INSTANTE_DATA_COLLECT_CATEGORY);
        if (list != null) {
            synchronized (mCollectedCategoryList) {
                mCollectedCategoryList.clear();
                mCollectedCategoryList.addAll(list);
            }
        }
        @SuppressWarnings("unchecked")
        List<Entity> modules = (List<Entity>) savedInstanceState.getSerializable(INSTANTE_DATA_HISTORY);
        if (modules != null) {
            synchronized (mHistoryCategoryList) {
                mHistoryCategoryList.clear();
                mHistoryCategoryList.addAll(modules);
            }
        }
        if (modulesListAdapter != null) {
            modulesListAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Asks for confirmation first. Yes starts a KEY_CLEAR task, which clears module history in the
     * database; its completion then reloads every section.
     */
    public void clear() {
        View view = View.inflate(getActivity(), R.layout.delete_thread_dialog_view, null);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(R.string.confirm_delete_all_item);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.download_confirm_dialog_title).setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), ForumFavoriteFragment.this, new TaskData(KEY_CLEAR, null, false));
                        task.execute();
                    }
                }).setNegativeButton(R.string.no, null).setView(view).show();
    }

    /**
     * Re-reads history in the background. The result is published only when it differs from the
     * list on screen, so an unchanged history causes no redraw.
     */
    public void onDataChanged() {
        if (mHistoryCategoryList != null) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), ForumFavoriteFragment.this, new TaskData(KEY_HISTORYCHANGED, null, false));
            task.execute();
        }
    }

    /**
     * History section size, the number of history rows read as guess candidates, and the number of
     * guesses shown per page.
     */
    private static final int HISTORY_MODULE_COUNT = 10;
    private static final int GUESS_HISTORY_MODULE_COUNT = 50;
    private static final int GUESS_MODULE_PREPAGE_COUNT = 5;

    /**
     * 猜测出来的一系列模块。
     */
    public List<Entity> guessModule(int page) {
        // Reads up to 50 history modules and drops any already shown in the history or collected
        // sections. If none are left it falls back to the default guesses, then returns one page
        // of at most 5.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        List<Entity> guessModuleList = new ArrayList<Entity>();
        List<Entity> historyEntityList = ModuleHistoryDBDataManager.getModuleList(getActivity(), GUESS_HISTORY_MODULE_COUNT,
                loginUser == null ? 0 : loginUser.getLoginId());
        // The loops walk a clone so that removing from the original list does not disturb the
        // iteration. The cast requires the data manager to return an ArrayList.
        for (Entity temp : (ArrayList<Entity>) (((ArrayList<Entity>) historyEntityList).clone())) {
            if (mHistoryCategoryList.contains(temp)) {
                historyEntityList.remove(temp);
            }
        }
        for (Entity temp : (ArrayList<Entity>) (((ArrayList<Entity>) historyEntityList).clone())) {
            if (mCollectedCategoryList.contains(temp)) {
                historyEntityList.remove(temp);
            }
        }
        if (historyEntityList.size() == 0) {
            historyEntityList = (List<Entity>) ForumFavoriteHelper.getDefaultGuessModule();
        }
        int dataCount = historyEntityList.size();
        // The guess button is shown only when there is more than one page, that is, more than 5
        // candidates.
        if (dataCount <= GUESS_MODULE_PREPAGE_COUNT) {
            modulesListAdapter.hideGuessBtn();
        } else {
            modulesListAdapter.showGuessBtn();
        }
        // Index of the last page. For example, 12 candidates give (12-1)/5 = 2, so pages 0, 1 and
        // 2 exist.
        int currentCount = (historyEntityList.size() - 1) / GUESS_MODULE_PREPAGE_COUNT;
        if (dataCount != 0) {
            // A page past the end wraps to 0 and also resets mPage, so repeated guess taps cycle
            // through the pages.
            if (page > currentCount) {
                page = 0;
                mPage = 0;
            }
            // Worked example with 12 candidates and page 2: start is 10 and end is min(14, 11) =
            // 11, so items 10 and 11 are returned.
            int startIndex = Math.max(0, page * GUESS_MODULE_PREPAGE_COUNT);
            int endIndex = Math.min((page + 1) * GUESS_MODULE_PREPAGE_COUNT - 1, dataCount - 1);
            for (int i = startIndex; i <= endIndex; i++) {
                guessModuleList.add(historyEntityList.get(i));
            }
        }
        return guessModuleList;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        // Does the work for the type code in TaskData. Results reach the lists only through
        // publishProcessData, never by changing the fields here.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        int loginUserID = loginUser == null ? 0 : loginUser.getLoginId();
        TaskData taskData = (TaskData) data;

        if (taskData.getType() == KEY_MARK) {
            boolean isSuccess = false;
            ForumModule module = (ForumModule) taskData.getObjectData();
            ClientRecvObject clientRecvObject = null;
            int markKey = KEY_MARK;
            // Membership in the collected list selects the action: a module already collected is
            // quit on the server, any other module is added.
            if (mCollectedCategoryList.contains(module)) {
                clientRecvObject = MicrobbsConnector.quitMicrobbs(getActivity(), module.getId(), loginUser);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    markKey = KEY_UNMARK;
                    // The local collect table is changed only after the server reports success,
                    // which keeps it matching the server.
                    ModuleCollectDBDataManager.delete(getActivity(), module, loginUserID);
                    isSuccess = true;
                }
            } else {
                clientRecvObject = MicrobbsConnector.addMicrobbs(getActivity(), module.getId(), loginUser);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    ModuleCollectDBDataManager.insert(getActivity(), module, loginUserID);
                    isSuccess = true;
                }
            }
            if (isSuccess) {
                // Published only on success. The update handler changes the collected list and
                // redraws the adapter for mark tasks.
                task.publishProcessData(String.valueOf(markKey), module);
            }
            // The completion callback reads this result to decide whether to show a failure toast.
            return clientRecvObject;
        }

        if (taskData.getType() == KEY_HISTORYCHANGED) {
            // The new history excludes collected modules and holds at most 10 entries. It is
            // compared with the on-screen list element by element and in order.
            List<Entity> newCategoryList = ModuleHistoryDBDataManager.getModuleListByNoEntityList(getActivity(), mCollectedCategoryList, loginUserID,
                    HISTORY_MODULE_COUNT);
            if (newCategoryList != null) {
                boolean isSame = true;
                if (newCategoryList.size() != mHistoryCategoryList.size()) {
                    isSame = false;
                } else {
                    for (int i = 0; i < newCategoryList.size(); i++) {
                        if (!newCategoryList.get(i).equals(mHistoryCategoryList.get(i))) {
                            isSame = false;
                            break;
                        }
                    }
                }
                if (!isSame) {
                    task.publishProcessData(mHistoryCategoryList, newCategoryList);
                }
            }
            return null;
        } else if (taskData.getType() == KEY_LOADDATA) {
            // With no logged-in user, no collected list is loaded and null is passed to the
            // history query as the exclusion list.
            List<Entity> newCollectCategoryList = null;
            ClientRecvObject recvObject = null;
            if (loginUser != null) {
                // On refresh the server list is tried first. If the server fails, or this is not a
                // refresh, the locally stored collected list is used instead.
                if (taskData.isRefresh()) {
                    recvObject = MarkConnector.getCollectModuleList(getActivity(), loginUser);
                    if (recvObject != null && recvObject.isSuccess()) {
                        newCollectCategoryList = (List<Entity>) recvObject.getClientData();
                        if (newCollectCategoryList != null) {
                            // The collected list is published once, because the local fallback is
                            // skipped whenever the server list was non-null.
                            task.publishProcessData(mCollectedCategoryList, newCollectCategoryList);
                        }
                    }
                }
                if (newCollectCategoryList == null) {
                    List<Entity> localCollectCategoryList = ModuleCollectDBDataManager.getModuleList(getActivity(), loginUser);
                    if (localCollectCategoryList != null) {
                        newCollectCategoryList = localCollectCategoryList;
                        task.publishProcessData(mCollectedCategoryList, newCollectCategoryList);
                    }
                }
            }
            List<Entity> historyCategoryList = ModuleHistoryDBDataManager.getModuleListByNoEntityList(getActivity(), newCollectCategoryList, loginUserID,
                    HISTORY_MODULE_COUNT);
            // A user with no history sees the default favorite modules instead.
            if (historyCategoryList.size() == 0) {
                historyCategoryList = (List<Entity>) ForumFavoriteHelper.getDefaultFavoriteModule();
            }
            task.publishProcessData(mHistoryCategoryList, historyCategoryList);
            try {
                // guessModule filters against the field lists, which change only when the updates
                // published above are applied, not when this method publishes them.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The first page is requested, but mPage is left as it was here.
            List<Entity> guessCategoryList = guessModule(0);
            task.publishProcessData(mGuessCategoryList, guessCategoryList);
            return recvObject;
        } else if (taskData.getType() == KEY_CLEAR) {
            // Uses the id of the logged-in user. The task returns null, and
            // onGetAsyncLoadDataCompleted then starts a reload.
            ModuleHistoryDBDataManager.clearExceptEntities(getActivity(), LoginUserManager.getLoginedUserId(configuration), null);
        }

        if (taskData.getType() == KEY_GUESS) {
            // Pre-increment asks for the next page. guessModule wraps it back to 0 after the last
            // page.
            List<Entity> guessCategoryList = guessModule(++mPage);
            task.publishProcessData(mGuessCategoryList, guessCategoryList);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        // values[0] is either a mark tag string or the target field list, and values[1] is the
        // marked module or the new list. List tags are matched by reference, so only one of the
        // branches below can apply.
        boolean isNeedUpdate = false;
        Object type = values[0];
        TaskData taskData = (TaskData) data;
        if (taskData != null && taskData.getType() == KEY_MARK) {
            ForumModule markedModule = (ForumModule) values[1];
            synchronized (mCollectedCategoryList) {
                // The tag "1" (KEY_UNMARK) removes the module; any other tag adds it.
                if (String.valueOf(KEY_UNMARK).equals(type)) {
                    mCollectedCategoryList.remove(markedModule);
                } else {
                    mCollectedCategoryList.add(markedModule);
                }
            }
            if (modulesListAdapter != null) {
                modulesListAdapter.notifyDataSetChanged();
            }
            return;
        }

        List<Entity> newCategoryDataList = (List<Entity>) values[1];
        // 更新收藏板块
        if (type == mCollectedCategoryList) {
            synchronized (mCollectedCategoryList) {
                // Contents are replaced, and the adapter redrawn, only when ListUtils reports that
                // the lists differ.
                if (!ListUtils.checkEntityListEqual(mCollectedCategoryList, newCategoryDataList)) {
                    mCollectedCategoryList.clear();
                    mCollectedCategoryList.addAll(newCategoryDataList);
                    isNeedUpdate = true;
                } else {
                    isNeedUpdate = false;
                }
            }
        }
        // 更新历史板块
        if (type == mHistoryCategoryList) {
            synchronized (mHistoryCategoryList) {
                if (!ListUtils.checkEntityListEqual(mHistoryCategoryList, newCategoryDataList)) {
                    mHistoryCategoryList.clear();
                    mHistoryCategoryList.addAll(newCategoryDataList);
                    isNeedUpdate = true;
                } else {
                    isNeedUpdate = false;
                }
            }
        }
        // 更新您可能感兴趣的栏目
        if (type == mGuessCategoryList) {
            synchronized (mGuessCategoryList) {
                if (!ListUtils.checkEntityListEqual(mGuessCategoryList, newCategoryDataList)) {
                    mGuessCategoryList.clear();
                    mGuessCategoryList.addAll(newCategoryDataList);
                    isNeedUpdate = true;
                } else {
                    isNeedUpdate = false;
                }
            }
        }
        if (modulesListAdapter != null && isNeedUpdate) {
            modulesListAdapter.notifyDataSetChanged();
        }
        // Runs after every list update, including those where nothing changed. The empty view is
        // set to the empty-forum tip.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_forum);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        // On a failed mark task the collected list is still unchanged. So if it contains the
        // module, the failed attempt was an unmark; otherwise it was a mark. The toast is skipped
        // when the fragment has no activity.
        TaskData taskData = (TaskData) data;
        if (taskData.getType() == KEY_MARK) {
            ForumModule module = (ForumModule) taskData.getObjectData();
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (getActivity() != null && (clientRecvObject == null || !clientRecvObject.isSuccess())) {
                if (mCollectedCategoryList.contains(module)) {
                    ContextUtils.showToast(getActivity(), R.string.unmarkfailed);
                } else {
                    ContextUtils.showToast(getActivity(), R.string.markfailed);
                }
            }
            // Runs whether the task succeeded or failed, so the next mark tap is accepted.
            mIsMarkRunning = false;
        }
        if (taskData.getType() == KEY_CLEAR) {
            // After a clear, every section is reloaded with a server refresh and no progress
            // dialog.
            loadData(true, false);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        TaskData taskData = (TaskData) data;
        // Without this reset, a cancelled mark task would leave every later mark tap ignored.
        if (taskData.getType() == KEY_MARK) {
            mIsMarkRunning = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose entity is null are ignored. A non-null entity is cast to ForumModule.
        ModuleEntityObject itemObj = (ModuleEntityObject) parent.getItemAtPosition(position);
        if (itemObj.getEntity() != null) {
            openForumModule((ForumModule) itemObj.getEntity());
        }
    }

    private void openForumModule(ForumModule module) {
        // Guessed modules are recorded under a different statistics label from favorites.
        String moduleName = getActivity().getString(R.string.stat_mytianya_favorite_name, module.getName());
        if (mGuessCategoryList.contains(module)) {
            moduleName = getActivity().getString(R.string.stat_mytianya_guess_name, module.getName());
        }
        UserEventStatistics.stateMyEvent(getActivity(), moduleName);
        ActivityBuilder.showForumModuleActivity(getActivity(), module);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mEmptyViewHelper.saveInstanceState(savedInstanceState);
        // Saves the current user id along with the collected and history lists.
        savedInstanceState.putInt("instance_user_id", LoginUserManager.getLoginedUserId(configuration));
        savedInstanceState.putSerializable(INSTANTE_DATA_COLLECT_CATEGORY, mCollectedCategoryList);
        savedInstanceState.putSerializable(INSTANTE_DATA_HISTORY, mHistoryCategoryList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configuration is needed by every login check. Fragment onCreate runs before
        // onCreateView, so it is set before the first load starts.
        configuration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public void onNightModeChanged() {
        // Restyles the inner ListView and removes its divider. It is called from initView as well
        // as on a mode switch.
        EntityListView.initList(mListView.getRefreshableView());
        mListView.getRefreshableView().setDivider(null);
        mListView.setNightModeChanged();
        if (modulesListAdapter != null) {
            modulesListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGuessModuleChanged() {
        // Moves the guess section to its next page in the background. The result is applied
        // through the usual update handler.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(getActivity(), ForumFavoriteFragment.this, new TaskData(KEY_GUESS, null, false));
        task.execute();
    }
}
