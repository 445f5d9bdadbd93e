/*
 * Shows the logged-in user's marked posts that have new replies and keeps a per-user local prompt
 * table in step with the server. onCreate builds the views, starts page 1 of the mark list and, on
 * a separate thread, clears notices and rewrites the "collect" message entry. Each task first runs
 * onGetAsyncLoadData, which calls the server and publishes a result; onAsyncLoadUpdateDataProcess
 * then writes to the local table and gives the adapter the table's rows;
 * onGetAsyncLoadDataCompleted ends the pull-to-refresh. The list shows table rows, not the raw
 * server list, so prompts stay until a tap or a long-press delete removes them.
 */
package cn.ralvonex.light.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MarkList;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MarkupUpdatePromptAdapter;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MarkupUpdatePromptDBDataManager;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkupUpdatePromptAcitivity extends ActivityExBase
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener {
    String tag = MarkupUpdatePromptAcitivity.class.getSimpleName();
    private static final int TASK_MARK_LOAD = 1; // 加载微贴type
    private static final int TASK_MARK_UPDATE_RESCOUNT = 3; // 更新回复数type
    /**
     * Raw marks gathered across loaded pages; a refresh clears it, and each pull-up load adds to
     * it.
     */
    private final List<Entity> mMarkUpList = new ArrayList<Entity>();
    /**
     * Always replaced by a new table query rather than edited, so every change must also be passed
     * to the adapter through updateList.
     */
    private List<Entity> mMarkUpShowList = new ArrayList<Entity>();
    /**
     * Last page number the server reported; a pull-up asks for this plus one.
     */
    private int mPageIndex = 1;
    private EmptyViewHelper mEmptyViewHelper;
    private Configuration mConfiguration;
    private MarkupUpdatePromptAdapter mMarkupUpdatePromptAdapter;
    private PullToRefreshListView mListView;
    private UpbarView upbarView;

    /**
     * On its own thread, clears notices in a batch, then updates or creates this user's "collect"
     * entry. An existing entry has only its unread flag cleared. A missing entry is created
     * unread, with a count of 1 and the current time. Either way it is written back, so
     * mConfiguration must be set before this runs.
     */
    private void clearCollect() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                MessageConnector.clearNoticeBatch(MarkupUpdatePromptAcitivity.this, 32,
                        LoginUserManager.getLoginUser(mConfiguration));
                NewMicrobbsBo microbbsBo = NewMicobbsDBDataManager.queryItem(MarkupUpdatePromptAcitivity.this, "collect",
                        LoginUserManager.getLoginedUserId(mConfiguration));
                if (microbbsBo != null) {
                    if (microbbsBo.isUnreadFlag())
                        microbbsBo.setUnreadFlag(false);
                } else {
                    microbbsBo = new NewMicrobbsBo("collect", 1001);
                    microbbsBo.setName(getString(R.string.markup_updateprompt));
                    long time = System.currentTimeMillis();
                    microbbsBo.setUnreadFlag(true);
                    microbbsBo.setTime(time);
                    microbbsBo.setUnreadedNumber(1);
                    microbbsBo.setLatestContentTitle(getString(R.string.message_update_reminder_msg_reminder, 1));
                }
                NewMicobbsDBDataManager.insertOrUpdate(MarkupUpdatePromptAcitivity.this, microbbsBo,
                        LoginUserManager.getLoginUser(mConfiguration));
            }
        });
        thread.start();

    }

    /**
     * 获取消息服务器的数据
     */
    private ClientRecvObject getServerData(IAsyncLoadDataPublishable loadable, int pageIndex, PageEntity pageEntity,
                                           boolean isRefresh) {
        ClientRecvObject clientRecvObject = MarkConnector.getMarkList(this,
                LoginUserManager.getLoginUser(mConfiguration), pageIndex, 1, 1);
        // A null or failed response publishes nothing, so the shown list stays as it was.
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            return clientRecvObject;
        } else {
            MarkList markList = (MarkList) clientRecvObject.getClientData();
            // The published MarkList reaches onAsyncLoadUpdateDataProcess as rets[0].
            loadable.publishProcessData(markList);
        }
        return clientRecvObject;
    }

    private void initialView() {
        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView) this.findViewById(R.id.listview);
        // BOTH turns on pull-down (reload page 1) and pull-up (next page).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // A false result means no task started, so nothing else would end the refresh; it
                // is ended here. When a task does start, onGetAsyncLoadDataCompleted ends it.
                if (!loadMarkData(true, 1, false)) {
                    mListView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // For example, after page 2 has loaded, mPageIndex is 2 and this requests page 3.
                int pageIndex = mPageIndex + 1;
                if (!loadMarkData(false, pageIndex, false)) {
                    mListView.onRefreshComplete();
                }

            }
        });

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);

        // 创建适配器
        mMarkupUpdatePromptAdapter = new MarkupUpdatePromptAdapter(this, mMarkUpShowList);
        mListView.setAdapter(mMarkupUpdatePromptAdapter);
        mListView.setOnItemClickListener(this);
        // The long-click listener goes on the inner list view that the pull-to-refresh wrapper
        // holds.
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        // 首次加载
        loadMarkData(true, 1, true);
        // 设置夜间模式
        this.onNightModeChanged();

    }

    /**
     * 加载微贴信息
     *
     * @param isRefresh
     */
    private boolean loadMarkData(boolean isRefresh, int pageIndex, boolean autoRefresh) {
        // 未登录
        if (!LoginUserManager.isLogined(mConfiguration)) {
            // No task starts without a login, and the false result tells pull callers to end the
            // refresh themselves.
            ContextUtils.showToast(this, R.string.loginhint);
            return false;
        }

        // 测试网络
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        // Builds a load task with no payload; the refresh flag decides later whether the gathered
        // marks are cleared.
        TaskData taskData = new TaskData(TASK_MARK_LOAD, null, isRefresh);
        taskData.setPageIndex(pageIndex);
        // Only the first load from initialView passes a loading message; pull-driven loads pass
        // none.
        if (autoRefresh) {
            new LoadDataAsyncTaskEx(MarkupUpdatePromptAcitivity.this, mConfiguration, MarkupUpdatePromptAcitivity.this, taskData,
                    getString(R.string.loading)).execute();
        } else {
            new LoadDataAsyncTaskEx(MarkupUpdatePromptAcitivity.this, mConfiguration, MarkupUpdatePromptAcitivity.this, taskData)
                    .execute();
        }

        // True means a task is running and will end the refresh when it completes.
        return true;

    }

    /**
     * Acts only on MarkBo items: logs the event, opens the note, then starts the task that clears
     * this item's prompt.
     */
    private void showEntity(Entity entity) {
        // 统计事件
        if (entity instanceof MarkBo) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_update_click_item);
            ActivityBuilder.openNoteActivity(this, mConfiguration,
                    ArticleDetailActivity.getNoteEntity(entity));
            updateTheRescount(entity);
        }
    }

    /**
     * With a null mark it returns null and publishes nothing, so no local prompt is removed.
     */
    private ClientRecvObject updateResCount(IAsyncLoadDataPublishable loadable, MarkBo markBo) {
        if (markBo == null) {
            return null;
        }
        final String categoryId = markBo.getCategoryId();
        final int noteId = markBo.getNoteId();
        ClientRecvObject clientRecvObject = MarkConnector.updateMarkCount(this, categoryId, noteId,
                LoginUserManager.getLoginUser(mConfiguration));
        // Publishes the mark whatever the server returned, so the local prompt is deleted even
        // when the count update fails.
        loadable.publishProcessData(markBo);
        return clientRecvObject;

    }

    /**
     * Casts each entry to MarkBo and saves only those with a positive update count to the local
     * table. It then reloads the shown list from the table, so prompts saved earlier stay visible.
     * For example, marks with counts 0, 2 and 5 add two rows. A null list changes nothing and
     * returns false.
     */
    private boolean updateShowList(List<Entity> list) {
        boolean updateList = false;
        int userId = LoginUserManager.getLoginedUserId(mConfiguration);
        if (list != null) {
            for (Entity entity : list) {
                if (((MarkBo) entity).getUpdateResCount() > 0) {
                    MarkupUpdatePromptDBDataManager.addMarkupPrompt(this, userId, (MarkBo) entity);
                }
            }
            mMarkUpShowList = MarkupUpdatePromptDBDataManager.getMarkupPromptList(this, userId);
            updateList = true;
        }
        return updateList;
    }

    private void updateTheRescount(Entity entity) {
        // Load type is not set here, so on completion no refresh indicator is touched.
        TaskData taskData = new TaskData(TASK_MARK_UPDATE_RESCOUNT, entity, false);
        new LoadDataAsyncTaskEx(MarkupUpdatePromptAcitivity.this, mConfiguration, MarkupUpdatePromptAcitivity.this, taskData).execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... rets) {
        boolean updatedata = false;
        TaskData taskItem = (TaskData) taskData;
        // Runs once per publishProcessData call, so each branch handles one published object.
        if (TASK_MARK_LOAD == taskItem.getType()) {
            MarkList markList = (MarkList) rets[0];
            if (taskItem.isRefresh()) {
                // A refresh drops the marks already gathered so that page 1 starts over. Rows
                // already in the local table are not cleared.
                mMarkUpList.clear();

            }
            if (markList.getList() != null) {
                for (Entity entity : markList.getList()) {
                    MarkBo markBo = (MarkBo) entity;
                    mMarkUpList.add(markBo);
                }
            }
            updateShowList(mMarkUpList);
            updatedata = true;
            // Takes the page number from the response, not the one requested.
            mPageIndex = markList.getPageNo();
            // Once the last page is reached, for example page 3 of 3, the loading footer is
            // stopped.
            if (markList.getPageNo() >= markList.getPageCount()) {
                mListView.stopLoadingFooterDynamical();
            }
        }else if (TASK_MARK_UPDATE_RESCOUNT == taskItem.getType()) {
            int userId = LoginUserManager.getLoginedUserId(mConfiguration);
            // Deletes the prompt for the mark published by updateResCount, then requeries so the
            // adapter drops it.
            MarkupUpdatePromptDBDataManager.delete(this, userId,(MarkBo) rets[0]);
            mMarkUpShowList = MarkupUpdatePromptDBDataManager.getMarkupPromptList(this, userId);
            updatedata = true;
        }
        if (mMarkupUpdatePromptAdapter != null && updatedata)
            mMarkupUpdatePromptAdapter.updateList(mMarkUpShowList);
        // Runs after every publish, setting the empty view's style and tip text.
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.markup_updateprompt_empty);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markup_updateprompt);
        // Must come before initialView, because its first load checks the login through
        // mConfiguration.
        mConfiguration = ApplicationController.getConfiguration(this);
        initialView();
        clearCollect();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadable, Object taskData) {
        // Stays FALSE for the reply-count task, whose server result is discarded; only the load
        // task returns the server response.
        Object ret = Boolean.FALSE;
        TaskData taskItem = (TaskData) taskData;

        switch (taskItem.getType()) {
            case TASK_MARK_LOAD:
                ret = getServerData(loadable, taskItem.getPageIndex(), null, taskItem.isRefresh());
                break;
            case TASK_MARK_UPDATE_RESCOUNT:
                updateResCount(loadable, (MarkBo) taskItem.getObjectData());

                break;
        }

        return ret;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        final TaskData taskItem = (TaskData) taskData;
        if (TASK_MARK_LOAD == taskItem.getType()) {
            // Only load tasks end the pull-to-refresh, because reply-count tasks never start one.
            mListView.onRefreshComplete();
        }
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.markup_updateprompt_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Adapter items are cast to MarkBo, so the list is expected to hold only marks.
        showEntity((MarkBo) parent.getItemAtPosition(pos));

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        final int loginId = LoginUserManager.getLoginedUserId(mConfiguration);
        final MarkBo markBo = (MarkBo) parent.getItemAtPosition(pos);

        // One option only, so position 0 in the dialog callback is the delete action.
        String[] entries = {getResources().getString(R.string.markup_updateprompt_delete_item)};
        final SingleListDialog d = new SingleListDialog(this);
        d.setTitleVisible(false);
        d.setListEntries(entries, new OnDialogItemClickListener() {

            @Override
            public void onItemClickListener(int position) {
                switch (position) {
                    case 0:
                        UserEventStatistics.stateNewMicroBBSEvent(MarkupUpdatePromptAcitivity.this, R.string.stat_new_microbbs_update_delete);
                        // The adapter is updated and the reply-count task started only when the
                        // local delete succeeds. That task then deletes and requeries once more
                        // when it publishes.
                        if (MarkupUpdatePromptDBDataManager.delete(MarkupUpdatePromptAcitivity.this, loginId, markBo)) {
                            mMarkUpShowList = MarkupUpdatePromptDBDataManager.getMarkupPromptList(
                                    MarkupUpdatePromptAcitivity.this, loginId);
                            if (mMarkupUpdatePromptAdapter != null)
                                mMarkupUpdatePromptAdapter.updateList(mMarkUpShowList);
                            updateTheRescount(markBo);

                        }
                        break;
                }
            }
        });
        d.show();

        // Returning true consumes the long press, so the item click does not also open the note.
        return true;
    }

    @Override
    public void onNightModeChanged() {
        // Also called from initialView after the views are found, so upbarView and mListView are
        // set by then.
        upbarView.onNightModeChanged();
        mListView.setNightModeChanged();
        mListView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        if (mMarkupUpdatePromptAdapter != null)
            mMarkupUpdatePromptAdapter.notifyDataSetChanged();

    }

    @Override
    public void onUpbarButtonClick(View view, int position, String itemKey) {
        switch (position) {
            // Position 0 of the top bar closes the screen; other positions do nothing.
            case 0:
                finish();
                break;
        }

    }

    /**
     * A cancelled task leaves the lists and the refresh indicator as they are.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {

    }

}
