/*
 * Shows the logged-in user's saved note marks in a pull-to-refresh list that loads from the server
 * page by page. From the list the user can open a note, switch update alerts on or off, and delete
 * several marks through a long-press multi-select action mode. Every network job is wrapped in a
 * TaskData with one of four type codes and run by LoadDataAsyncTaskEx. onGetAsyncLoadData does the
 * work off the UI thread and may publish data to onAsyncLoadUpdateDataProcess;
 * onGetAsyncLoadDataCompleted finishes on the UI thread. mMarkUpList is shared by these callbacks
 * and the adapter, and mSelectedInfoIds holds the ids picked in multi-select. initialView must
 * run, from onCreateView, before any load, because the load path and the callbacks use mListView
 * and mEmptyViewHelper.
 */
package cn.ralvonex.light.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MarkIdsList;
import cn.ralvonex.bo.MarkList;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MarkupNoteAdapter;
import cn.ralvonex.light.bo.CategoryIdForDelete;
import cn.ralvonex.light.bo.MarkupNoteInfo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MarkupUpdatePromptDBDataManager;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.download.CustomMenu;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.MarkAlertListener;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 本地标签
 *
 */
@SuppressLint("ValidFragment")
public class MarkupNoteFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ActionMode.Callback, AsyncLoadDataListenerEx {
    /**
     * 任务— 加载本地标签. 任务参数 - TaskData
     */
    private static final int TASK_MARK_LOAD = 1;

    /**
     *
     * 任务— 删除标签. 任务参数 - TaskData
     */
    private static final int TASK_MARK_REMOVE = 2;

    /**
     * 任务 — 标签计数. 任务参数 - TaskData
     * */
    private static final int TASK_MARK_UPDATE_RESCOUNT = 3;

    /**
     * 任务 — 提醒更新
     */
    private static final int TASK_MARK_ALERT = 4;

    /**
     * 标签数据列表
     */
    private final List<Entity> mMarkUpList = new ArrayList<>();
    /**
     * 当前页面
     */
    private int mPageIndex = 1;

    /**
     * 本地标签UI显示列表
     */
    private PullToRefreshListView mListView;

    /**
     * 本地标签数据源Adapter
     */
    private MarkupNoteAdapter mMarkupNoteAdapter;

    /**
     * 天涯配置
     */
    private Configuration mConfiguration;

    /**
     * 重新刷新按钮
     */
    private Button mRefreshButton;

    /**
     * Pull mode in effect before multi-select began; onDestroyActionMode restores it after the
     * long press narrowed the list to PULL_FROM_END.
     */
    private PullToRefreshBase.Mode mPullListMode;

    /**
     * True while the contextual action mode is active; onItemClick then toggles row selection
     * instead of opening the note.
     */
    private boolean mMultipleChoiceMode; //批量处理

    /**
     * Set when a long press starts multi-select. The next item click in that mode only clears this
     * flag and does not toggle, so the row the long press just selected stays selected.
     */
    private boolean mCreateContextMenu;

    /**
     * Last computed select-all state, written by isCheckAllMode, checkAll and unCheckAll.
     */
    private boolean mCheckAll;

    /**
     * Drop-down in the action mode's custom view; its title shows the selected count and it holds
     * the select-all item. It is created in startActionMode, which must run before
     * updateSelectionMenu can use it.
     */
    private CustomMenu.DropDownMenu mSelectionMenu;

    /**
     * Action mode started by a long press; the delete dialog finishes it, and finishing it leads
     * to the cleanup in onDestroyActionMode.
     */
    private ActionMode mActionMode;

    /**
     * Delete entry of the action mode menu, kept so onNightModeChanged can re-tint its icon for
     * the current theme.
     */
    private MenuItem mDeleteItem;

    /**
     * Root view inflated in onCreateView; initialView and onNightModeChanged find and colour child
     * views through it.
     */
    private View mContentView;

    /**
     * Layout set as the action mode's custom view; it is inflated once per onCreateView and reused
     * by each startActionMode call.
     */
    private View mCustomView;

    /**
     * Switches the list's empty view between its no-network, error and tip states.
     */
    private EmptyViewHelper mEmptyViewHelper;

    /**
     * Lets only one alert toggle run at a time. It is cleared when any task completes, whatever
     * its type, or is canceled.
     */
    private boolean mIsMarkRunning = false;

    /**
     * Sets mConfiguration on the instance directly; onCreate later replaces it with the
     * configuration from ApplicationController.
     */
    public static MarkupNoteFragment newInstance(Configuration configuration) {
        MarkupNoteFragment markupNoteFragment = new MarkupNoteFragment();
        markupNoteFragment.mConfiguration = configuration;
        return markupNoteFragment;
    }

    String tag = MarkupNoteFragment.class.getSimpleName();
    private final String TAG = "MarkupNoteFragment";
    /**
     * Given to the adapter for a row's alert switch. Taps that arrive while a toggle is running
     * are ignored; otherwise a TASK_MARK_ALERT task starts with the row's entity, which
     * onGetAsyncLoadData reads both as MarkupNoteInfo and as MarkBo.
     */
    private final MarkAlertListener markAlertListener= new MarkAlertListener() {
        @Override
        public void onAlertMarkSwitch(Entity entity) {
            if (!mIsMarkRunning) {
                mIsMarkRunning = true;
                TaskData taskData = new TaskData(TASK_MARK_ALERT, entity);
                new LoadDataAsyncTaskEx(getActivity(), MarkupNoteFragment.this, taskData).execute();
            }
        }
    };

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Serves both the action mode menu and the selection drop-down, since startActionMode
        // forwards drop-down clicks here. Always returns true, so each click counts as handled.
        switch (item.getItemId()) {
            case R.id.delete:
                // Delete asks for confirmation only when at least one row is selected; with none
                // selected nothing happens.
                if (mSelectedInfoIds.size() > 0) {
                    confirmDeleteThreadDialog(mSelectedInfoIds, getActivity());
                }
                break;
            case R.id.action_select_all:
                // Toggles select-all. For example, with 5 rows and 5 ids selected, isCheckAllMode
                // is true and all are cleared; with 3 of 5 selected, all 5 get selected. The title
                // is then refreshed to show the new count.
                if (!isCheckAllMode(mSelectedInfoIds.size())) {
                    checkAll(mSelectedInfoIds);
                } else {
                    unCheckAll(mSelectedInfoIds);
                }
                updateSelectionMenu();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 选择确认删除Dialog
     *
     * @param infoIds
     * @param context
     */
    public void confirmDeleteThreadDialog(final Collection<String> infoIds, Context context) {
        MessageDialog deleteDialog = new MessageDialog(getActivity());
        // When the selection covers every row, a fixed "delete all" title is shown; otherwise the
        // selected count is formatted into the title string.
        if (isCheckAllMode(mSelectedInfoIds.size())) {
            deleteDialog.setTitle(R.string.confirm_delete_all_item);
        } else {
            deleteDialog.setTitle(String.format(getResources().getString(R.string.confirm_delete_item), infoIds.size()));
        }
        deleteDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only which == 1 deletes; any other button leaves the selection and the action
                // mode as they are.
                if (which == 1) {
                    if (infoIds.size() > 0) {
                        // infoIds is mSelectedInfoIds itself, and delMarkupData copies it into an
                        // array before the next line runs. So clearing the set in
                        // onDestroyActionMode does not change the ids the delete task sends.
                        delMarkupData(infoIds);
                    }
                    // Runs even when delMarkupData refuses because the user is not logged in or is
                    // offline, so the selection is dropped in every confirmed case.
                    mActionMode.finish();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * 列表项OnItemClick相应函数 - 进入对应的帖子
     *
     * @param parent 引发该事件的container
     * @param view 引发该事件的view
     * @param position 引发该事件的position
     * @param id 引发该事件的item Id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select, the first click after the long press only resets mCreateContextMenu;
        // later clicks flip one row and update the count title.
        if (mMultipleChoiceMode) {
            if (!mCreateContextMenu) {
                updateItemAtPosition(position);
                updateSelectionMenu();
            } else {
                mCreateContextMenu = false;
            }
        } else {
            // Rows are MarkupNoteInfo objects, which other methods also treat as MarkBo, so this
            // cast holds for list rows.
            MarkBo markBo = (MarkBo) parent.getItemAtPosition(position);
            showEntity(markBo);
        }
    }

    /**
     * 跳转操作
     *
     * @param entity
     */
    private void showEntity(Entity entity) {
        // For a mark, opens the note screen and then, in the background, updates the mark's count
        // on the server. If that succeeds, the MarkBo is published and its update count is set to
        // 0 in the list. A ForumModule opens the forum module screen instead, with no task.
        if (entity instanceof MarkBo) {
            Entity noteEntity = ArticleDetailActivity.getNoteEntity(entity);
            ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, noteEntity);
            TaskData taskData = new TaskData(TASK_MARK_UPDATE_RESCOUNT, entity, false);
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
        } else if (entity instanceof ForumModule) {
            ForumModule forumModule = (ForumModule) entity;
            ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
        }
    }

    /**
     * 长按监听实现
     */
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // 避免在多选模式下重复触发长按消息
            if (!mMultipleChoiceMode) {
                // Selects the pressed row before starting the action mode, so the count title that
                // startActionMode builds already shows 1.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                updateItemAtPosition((int) info.position);
                mActionMode = startActionMode();
                // Saves the current pull mode, then allows only pull-from-end. This turns off
                // pull-down refresh, which would clear mMarkUpList, while rows are selected.
                mPullListMode = mListView.getMode();
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                mMultipleChoiceMode = true;
                mCreateContextMenu = true;
            }
        }
    };
    /**
     * 根据列表位置, 切换该item的选中状态
     *
     * @param pos 列表位置
     */
    public void updateItemAtPosition(int pos) {
        // Flips the row's checked flag and mirrors it in mSelectedInfoIds. Because that field is a
        // HashSet, a row id is counted only once.
        MarkupNoteInfo deleteInfo = (MarkupNoteInfo) mListView.getRefreshableView().getItemAtPosition(pos);
        Boolean check = deleteInfo.isChecked();
        deleteInfo.setChecked(!check);
        mMarkupNoteAdapter.notifyDataSetChanged();
        String threadId = deleteInfo.getId();
        if (!check) { // choose it
            mSelectedInfoIds.add(threadId);
        } else {
            mSelectedInfoIds.remove(threadId);
        }
    }

    /**
     * 判断当前状态是否为全选中
     *
     * @param totalCheckedCount 当前选中计数
     * @return 是否为全选状态 true:全选 false:非全选
     */
    private boolean isCheckAllMode(int totalCheckedCount) {
        // Uses >= against the adapter's row count. With an empty list, 0 >= 0, so even no
        // selection counts as "all selected".
        if (totalCheckedCount >= mMarkupNoteAdapter.getCount()) {
            mCheckAll = true;
        } else {
            mCheckAll = false;
        }
        return mCheckAll;
    }

    /**
     * 全选操作实现
     *
     * @param infoIds 选中标签的ID集合
     * @return 标签列表的所有数据Item信息
     */
    private Collection<Entity> checkAll(Collection<String> infoIds) {
        // Adds the id of every row. Ids already in the set are not added twice, so the set's size
        // then equals the number of rows.
        mCheckAll = true;
        for (Entity itemEntity : mMarkUpList) {
            MarkupNoteInfo deleteInfo = (MarkupNoteInfo) itemEntity;
            deleteInfo.setChecked(true);
            infoIds.add(deleteInfo.getId());
        }
        mMarkupNoteAdapter.notifyDataSetChanged();
        return mMarkUpList;
    }

    /**
     * UnCheckAll
     *
     * @param infoIds 选中标签的ID集合
     * @return 标签列表的所有数据Item信息
     */
    private Collection<Entity> unCheckAll(Collection<String> infoIds) {
        // Removes only the ids of rows now in mMarkUpList.
        mCheckAll = false;
        for (Entity itemEntity : mMarkUpList) {
            MarkupNoteInfo deleteInfo = (MarkupNoteInfo) itemEntity;
            deleteInfo.setChecked(false);
            infoIds.remove(deleteInfo.getId());
        }
        mMarkupNoteAdapter.notifyDataSetChanged();
        return mMarkUpList;
    }

    /**
     * 删除本地标签.
     */
    private boolean delMarkupData(Collection<String> markIds) {
        // Returns false and starts no task if the user is not logged in or there is no network; a
        // toast explains which.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ContextUtils.showToast(getActivity(), R.string.loginhint);
            return false;
        }

        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return false;
        }

        // 放入异步任务
        String[] idsArray = new String[markIds.size()];
        // The ids are copied into a new array inside the TaskData, so later changes to the set do
        // not reach the running task.
        TaskData taskData = new TaskData(TASK_MARK_REMOVE, markIds.toArray(idsArray), true);
        // 显示对话框
        new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.operating)).execute();
        return true;
    }

    /**
     * 请求用户标签列表
     *
     * @return 返回的网络数据实体
     */
    private ClientRecvObject getServerData(IAsyncLoadDataPublishable publish, int pageIndex, PageEntity pageEntity,
                                           boolean isRefreshable) {

        // 调用网络请求标签列表
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // On success, the MarkList is published so that onAsyncLoadUpdateDataProcess can merge it
        // into the list on the UI thread. The raw response, which may be null, is returned in
        // every case.
        ClientRecvObject clientRecvObject = MarkConnector.getMarkList(getActivity(), loginUser, pageIndex,
                0, 0);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            MarkList markList = (MarkList) clientRecvObject.getClientData();
            // 发布到UI刷新
            publish.publishProcessData(markList);
        }

        return clientRecvObject;
    }

    /**
     * UI线程调用, 更新UI.
     *
     * @param param - 任务参数
     * @param progresses - 任务执行过程
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... progresses) {
        // 取得任务参数
        TaskData taskData = (TaskData) param;
        if (taskData == null) {
            return;
        }
        //刷新操作
        if (taskData.getType() == TASK_MARK_ALERT) {
            if (mMarkupNoteAdapter != null) {
                mMarkupNoteAdapter.notifyDataSetChanged();
            }
            return;
        }
        // 初始化或刷新数据设置
        boolean init = false;
        if (TASK_MARK_LOAD == taskData.getType()) {
            // progresses[0] is the MarkList published by getServerData.
            MarkList markList = (MarkList) progresses[0];
            // A refresh clears the list first, so page 1 replaces it; other loads append the new
            // page to the end.
            if (taskData.isRefresh()) {
                mMarkUpList.clear();
            }
            if (markList.getList() != null) {
                for (Entity entity : markList.getList()) {
                    MarkupNoteInfo markupNoteInfo = new MarkupNoteInfo((MarkBo) entity);
                    mMarkUpList.add(markupNoteInfo);
                }
            }
            // The page number comes from the server reply. For example, pageNo 3 with pageCount 3
            // stops the load-more footer, so no page 4 is requested.
            mPageIndex = markList.getPageNo();

            // 已是最后一页, 停止加载更多
            if (markList.getPageNo() >= markList.getPageCount()) {
                mListView.stopLoadingFooterDynamical();
            }
            init = true;
        } else if (TASK_MARK_UPDATE_RESCOUNT == taskData.getType()) {
            // This is the same MarkBo object as the list row, so setting its count to 0 shows up
            // after the redraw below.
            MarkBo markBo = (MarkBo) progresses[0];
            markBo.setUpdateResCount(0);
            init = true;
        }

        // 通知UI刷新标签列表
        if (mMarkupNoteAdapter != null && init) {
            mMarkupNoteAdapter.notifyDataSetChanged();
        }

        // After each published load or count update, the empty view is set to its error state with
        // the collection tips; it is shown only if the list is empty.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.empty_collect);
        mEmptyViewHelper.setSecondTipText(R.string.mark_alert_make_easy);
    }

    /**
     *     初始化
     */
    private void initialView() {
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down reloads page 1 and replaces the list, without a progress dialog.
                loadMarkData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the page after the last one loaded. If loadMarkData starts no
                // task, the refresh animation is stopped here, because no completion callback will
                // stop it.
                int nextPage = mPageIndex + 1;
                if (!loadMarkData(false, nextPage, false)) {
                    mListView.onRefreshComplete();
                }
            }
        });


        View emptyView = mContentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // The empty-view helper starts out disabled.
        mEmptyViewHelper.setViewEnabled(false);

        mListView.setEmptyView(emptyView);
        // The adapter gets the same mMarkUpList instance, so changes to the list show after
        // notifyDataSetChanged.
        mMarkupNoteAdapter = new MarkupNoteAdapter(getActivity(), mMarkUpList, markAlertListener);

        mListView.setAdapter(mMarkupNoteAdapter);

        mListView.getRefreshableView().setOnCreateContextMenuListener(
                mConvListOnCreateContextMenuListener);
        mListView.setOnItemClickListener(this);

        mRefreshButton = (Button) mContentView.findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh button reloads page 1 with a loading dialog.
                loadMarkData(true, 1, true);
            }
        });
        // Applies the current day or night colours to the views just set up.
        onNightModeChanged();
    }

    /**
     * 本地标签收藏加载数据
     *
     * @param isRefreshable 是否刷新
     * @param pageIndex 当前页码
     * @param showProgress 是否显示加载对话框
     */
    private boolean loadMarkData(boolean isRefreshable, int pageIndex, boolean showProgress) {
        // Returns false without starting a task if the user is not logged in, or if offline, in
        // which case the no-network empty view is also shown. Otherwise it hides that view and
        // queues a TASK_MARK_LOAD for pageIndex.
        if (!LoginUserManager.isLogined(mConfiguration)) {
            ContextUtils.showToast(getActivity(), R.string.loginhint);
            return false;
        }

        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            return false;
        }

        mEmptyViewHelper.setNoNetworkEmptyView(false);

        // 放入异步任务
        TaskData taskData = new TaskData(TASK_MARK_LOAD, null, isRefreshable);
        taskData.setPageIndex(pageIndex);
        // Only a visible load, such as the first load or the refresh button, shows a loading
        // dialog; pull gestures use their own indicator.
        if (showProgress) {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData, getString(R.string.loading))
                    .execute();
        } else {
            new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData).execute();
        }
        return true;
    }

    /**
     * Ids of the selected rows, filled by updateItemAtPosition, checkAll and unCheckAll, and read
     * for counts and deletion.
     */
    private final HashSet<String> mSelectedInfoIds = new HashSet<String>();

    /**
     * 在后台执行.
     *
     * @param task Task
     * @param param - 任务参数
     * @return 任务执行后返回的对象
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // Runs in the background and dispatches on the task type. Each result is handed to
        // onGetAsyncLoadDataCompleted; the count update returns false, and its UI effect comes
        // only through publish.
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        TaskData taskData = (TaskData) param;
        switch (taskData.getType()) {
            case TASK_MARK_LOAD: // 加载取本地标签.
                return getServerData(task, taskData.getPageIndex(), null, taskData.isRefresh());
            case TASK_MARK_REMOVE: // 删除标签
                return delMarkupData(task, (String[]) taskData.getObjectData());
            case TASK_MARK_UPDATE_RESCOUNT: // 标签计数
                MarkBo markBo = (MarkBo) taskData.getObjectData();
                updateResCount(task, markBo);
                return false;
            case TASK_MARK_ALERT:
                // Both casts refer to the same task object. A switch value of 1 sends 0, turning
                // the alert off; any other value sends 1, turning it on.
                MarkupNoteInfo markupNoteInfo = (MarkupNoteInfo) taskData.getObjectData();
                ClientRecvObject responseObject = null;
                MarkBo mark = (MarkBo) taskData.getObjectData();
                String categoryId = mark.getCategoryId();
                int noteId = mark.getNoteId();
                if (markupNoteInfo.getUpdateCountSwitch() == 1) {
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_note_close_notice);
                    //关闭提醒更新
                    responseObject = NewMicrobbsConnector.markAlertSwitch(getActivity(), 0, categoryId, noteId, loginUser);
                    if (responseObject!=null && responseObject.isSuccess()){
                        // The empty view is a UI widget, so changes to it from this background
                        // thread are posted to the UI thread.
                        getActivity().runOnUiThread(() -> mEmptyViewHelper.setNoNetworkEmptyView(false));
                        // After success, the new switch value is stored on the row and saved with
                        // addMarkupPrompt, so onGetAsyncLoadDataCompleted can read the flipped
                        // value to choose its toast.
                        markupNoteInfo.setUpdateCountSwitch(0);
                        mark.setUpdateCountSwitch(0);
                        MarkupUpdatePromptDBDataManager.addMarkupPrompt(getActivity(), loginUser.getLoginId(),mark);
                        CategoryIdForDelete itemInfo = new CategoryIdForDelete();
                        itemInfo.setCategoryId(mark.getId());
                        itemInfo.setToDelete(true);
                        // The item's own id, not its category id, is stored as the category id
                        // here. The object is passed to EventBus.getDefault().i before the matching local row is
                        // deleted.
                        EventBus.getDefault().post(itemInfo);
                        NewMicobbsDBDataManager.delete(getActivity(), itemInfo.getCategoryId(), loginUser.getLoginId());
                    } else {
                        getActivity().runOnUiThread(() -> mEmptyViewHelper.setNoNetworkEmptyView(true));
                    }
                } else {
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_note_open_notice);
                    //开启提醒更新
                    responseObject = NewMicrobbsConnector.markAlertSwitch(getActivity(), 1, categoryId, noteId, loginUser);
                    // Turning the alert on stores switch 1 and saves the prompt record; unlike
                    // turning it off, it posts no event and deletes no local row.
                    if (responseObject!=null && responseObject.isSuccess()){
                        getActivity().runOnUiThread(() -> mEmptyViewHelper.setNoNetworkEmptyView(false));
                        markupNoteInfo.setUpdateCountSwitch(1);
                        mark.setUpdateCountSwitch(1);
                        MarkupUpdatePromptDBDataManager.addMarkupPrompt(getActivity(), loginUser.getLoginId(),mark);
                    } else {
                        getActivity().runOnUiThread(() -> mEmptyViewHelper.setNoNetworkEmptyView(true));
                    }
                }
                // The response, null if the request failed, goes to onGetAsyncLoadDataCompleted
                // for the toast and the empty-view state.
                return responseObject;

        }
        return Boolean.FALSE;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 删除本地标签
     *
     * @param task - Task
     * @param infoIds - 删除本地标签
     * @return 返回操作结果实体
     */
    private ClientRecvObject delMarkupData(IAsyncLoadDataPublishable task, String[] infoIds) {
        // 调用网络请求删除标签
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // Sends the array copied in the UI-thread delMarkupData; the response is checked in
        // onGetAsyncLoadDataCompleted.
        return MarkConnector.delMarkByIds(getActivity(), infoIds, loginUser);
    }

    /**
     * 修改标签计数
     *
     * @param publish IAsyncLoadDataPublishable
     * @param markBo 标签实体
     * @return 网络处理任务参数
     */
    private ClientRecvObject updateResCount(IAsyncLoadDataPublishable publish, MarkBo markBo) {
        // A null mark makes no request and publishes nothing.
        if (markBo == null) {
            return null;
        }

        // 调用网络请求
        ClientRecvObject clientRecvObject = MarkConnector.updateMarkCount(getActivity(), markBo.getCategoryId(),
                markBo.getNoteId(), LoginUserManager.getLoginUser(mConfiguration));
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            // 发布到UI刷新
            publish.publishProcessData(markBo);
        }
        return clientRecvObject;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        // Clears the alert guard so a later toggle can start after a canceled task.
        mIsMarkRunning = false;
    }

    /**
     * UI线程调用, 任务完成.
     *
     * @param param - 任务参数
     * @param result - 任务执行后返回的结果
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // 取得任务类型
        TaskData taskData = (TaskData) param;
        // A finished load ends the pull animation and redraws, whether or not the request
        // succeeded.
        if (TASK_MARK_LOAD == taskData.getType()) { // 加载本地标签列表
            // 完成装载, finished loading
            mListView.onRefreshComplete();

            // 通知刷新UI
            if (mMarkupNoteAdapter != null) {
                mMarkupNoteAdapter.notifyDataSetChanged();
            }
        } else if (TASK_MARK_REMOVE == taskData.getType()) { // 删除本地标签列表项
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                // These are the same ids that were sent to the server.
                String[] markIds = (String[]) taskData.getObjectData();

                // 发一个消息
                postEventAndDelMarks(markIds);
                ContextUtils.showToast(getActivity(), R.string.deleteSuccess);
                deleteMark(markIds);
            }
        }else if (TASK_MARK_ALERT == taskData.getType()){
            if (mMarkupNoteAdapter != null) {
                mMarkupNoteAdapter.notifyDataSetChanged();
            }
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            MarkBo markupNoteInfo = (MarkupNoteInfo) taskData.getObjectData();
            if (clientRecvObject!=null&&clientRecvObject.isSuccess()){
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                // On success the switch was already flipped in the background, so 1 here means
                // alerts were just turned on.
                if (markupNoteInfo.getUpdateCountSwitch()==1)
                    ContextUtils.showToast(getActivity(), R.string.str_open_note_mark_alert_success);
                else
                    ContextUtils.showToast(getActivity(), R.string.str_close_mark_alert_success);
            }else {
                mEmptyViewHelper.setNoNetworkEmptyView(true);
            }
        }
        // Cleared for every task type, so a load or delete finishing also lets a new alert toggle
        // start.
        mIsMarkRunning = false;
    }

    private void deleteMark(String[] markIds) {
        if (markIds==null){
            return;
        }
        // Matching rows are collected first and removed afterwards, since removing inside the loop
        // would break the iteration. For example, rows a, b, c with ids [b] leave a, c.
        List<Entity> newMarkUpList = new ArrayList<>();
        for (Entity itemEntity : mMarkUpList) {
            MarkBo markBo = (MarkBo) itemEntity;
            String id = markBo.getId();
            for (String markId : markIds) {
                if (id.equals(markId)){
                    newMarkUpList.add(markBo);
                    break;
                }
            }
        }
        mMarkUpList.removeAll(newMarkUpList);
        mMarkupNoteAdapter.notifyDataSetChanged();
    }

    /**
     * 发送消息并删除本地标签
     *
     * @param markIds - 本地标签
     */
    private void postEventAndDelMarks(String[] markIds) {
        MarkIdsList entity = new MarkIdsList();
        // The array is wrapped as a list and posted so other listeners can drop these marks.
        entity.setList(Arrays.asList(markIds));
        EventBus.getDefault().post(entity);

        // Local database rows are deleted only while the fragment is attached and a user is logged
        // in; the event is posted in every case.
        if (isAdded()) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            if (user != null) {
                NewMicobbsDBDataManager.deleteMarks(getActivity(), entity, user.getLoginId());
                MarkupUpdatePromptDBDataManager.deleteMarks(getActivity(), entity, user.getLoginId());
            }
        }
    }

    /**
     * 切换夜间或日间模式更新UI
     */
    @Override
    public void onNightModeChanged() {
        // Recolours the root and the list, then the adapter rows, the empty view and the delete
        // icon; the null checks cover calls made before those are created.
        mContentView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        mListView.setNightModeChanged();
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(getActivity()));
        if (mMarkupNoteAdapter != null) {
            mMarkupNoteAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper!=null) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (mDeleteItem!=null) {
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getActivity(), R.drawable.downloads_delete));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent. The action mode layout is prepared here so
        // that startActionMode can reuse it. The first load then runs with a dialog, after
        // initialView has wired the views it needs.
        mContentView = inflater.inflate(R.layout.markup_fragment, null);
        mCustomView = inflater.inflate(R.layout.action_mode, null);
        initialView();
        loadMarkData(true, 1, true);
        return mContentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any configuration set by newInstance with the one from ApplicationController.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    /**
     * Activity 调用 创建一个工具条操作
     *
     * @return 工具条操作实例
     */
    public ActionMode startActionMode() {
        // Works only in an AppCompatActivity; otherwise it returns null and no action mode starts.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionMode result = appCompatActivity.startSupportActionMode(this);
            CustomMenu customMenu = new CustomMenu(appCompatActivity);
            result.setCustomView(mCustomView);
            // The custom view has a parent only after setCustomView, so the background is applied
            // after that call.
            View parent = (View) mCustomView.getParent();
            if (parent!=null)
            parent.setBackgroundResource(StyleUtils.getUpbarViewBackground(getActivity()));
            View customNavView = mCustomView;

            mSelectionMenu = customMenu.addDropDownMenu((Button) customNavView.findViewById(R.id.selection_menu),
                    R.menu.selection);

            updateSelectionMenu();

            customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // mActionMode is read at click time, by which point the long-press handler has
                    // stored the mode this method returns.
                    return onActionItemClicked(mActionMode, item);
                }
            });
            return result;
        }
        return null;
    }

    private void updateSelectionMenu() {
        // Puts the selected count into the drop-down title and switches the select-all item
        // between its checked "deselect all" and unchecked "select all" states.
        String format = getResources().getString(R.string.number_of_items_selected);
        mSelectionMenu.setTitle(String.format(format, mSelectedInfoIds.size()));
        MenuItem selectAll = mSelectionMenu.findItem(R.id.action_select_all);
        if (selectAll != null) {
            if (isCheckAllMode(mSelectedInfoIds.size())) {
                selectAll.setChecked(true);
                selectAll.setTitle(R.string.deselect_all);
            } else {
                selectAll.setChecked(false);
                selectAll.setTitle(R.string.select_all);
            }
        }
    }

    /**
     * 是否多选模式
     *
     * @return true:多选模式 false:非多选模式
     */
    public boolean getMultipleChoiceMode() {
        return mMultipleChoiceMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the delete menu and keeps its item so the icon can follow the theme. Returns
        // true so the mode is shown.
        Activity activity = getActivity();
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.download_multi_select_menu, menu);

            mDeleteItem = menu.findItem(R.id.delete);
            if (mDeleteItem!=null)
            mDeleteItem.setIcon(StyleUtils.getTopDrawableOnMode(getActivity(), R.drawable.downloads_delete));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu needs no change after creation.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaves multi-select: resets both flags, restores the saved pull mode, and unchecks every
        // row, which also removes their ids from mSelectedInfoIds.
        mMultipleChoiceMode = false;
        mCreateContextMenu = false;

        mListView.setMode(mPullListMode);
        unCheckAll(mSelectedInfoIds);
    }
}
