/*
 * Shows the signed-in user's forum reminders as a paged pull-to-refresh list and lets the user
 * open, delete or mark them read. Page loads and single-reminder clears run through
 * LoadDataAsyncTaskEx with a TaskData type code. onGetAsyncLoadData does the network call off the
 * UI thread and publishes the result, and onAsyncLoadUpdateDataProcess applies it on the UI
 * thread. allList, mPageIndex and isNoMore are shared by these callbacks, and allList is also held
 * by the adapter once it exists. Bulk delete and mark-read run as RxJava work on the io scheduler
 * and update the list on the main thread.
 */
package cn.ralvonex.light.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumRemindAdapter;
import cn.ralvonex.light.bo.RemindBo;
import cn.ralvonex.light.bo.RemindList;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnCommentListener;
import cn.ralvonex.light.network.RemindConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛提醒
 *
 */
public class ForumRemindFragment extends BaseFragment implements AsyncLoadDataListenerEx,
        AdapterView.OnItemClickListener, ForumRemindAdapter.OnClickRemindCallbackListener,
        ForumRemindAdapter.OnListSelectStatusChange {

    /**
     * Type codes carried in TaskData. REFRESH and LOAD_NEXT both fetch a reminder page, and
     * CLEAR_SINGLE clears the unread count of one reminder.
     */
    private static final int REFRESH = 0; //刷新加载数据
    private static final int LOAD_NEXT = 1; //加载下一页
    private static final int CLEAR_SINGLE = 3; //清除单条提醒
    /**
     * Backing list for the adapter. refreshUI replaces it on REFRESH and appends to it on
     * LOAD_NEXT, deleteMessages removes entries from it, and setMessagesReaded edits its entries
     * in place.
     */
    private final List<Entity> allList = new ArrayList<Entity>();
    private OnCommentListener onCommentListener;
    private PullToRefreshListView mListView;
    private ConfigurationEx mConfiguration;
    /**
     * @用户名
     */
    private String mUserNameAt = null;
    /**
     * 当前页码
     */
    private int mPageIndex = 1;
    /**
     * 是否已经无更多数据了
     */
    private boolean isNoMore = false;
    private ForumRemindAdapter mForumRemindAdapter;
    private View mContentView;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    private EmptyViewHelper mEmptyViewHelper;
    private Button btnDelete;
    private Button btnSetReaded;
    private CheckBox cbSelectAll;
    private LinearLayout mBottomOperate;

    public static ForumRemindFragment newInstance() {
        return new ForumRemindFragment();
    }

    /**
     * 清除单条提醒
     */
    private void clearSingleRemindCount(Entity entry) {
        // The reminder travels as TaskData object data, so the background call can read its id and
        // type and the UI callback can edit that same object.
        TaskData taskData = new TaskData(CLEAR_SINGLE, entry);
        LoadDataAsyncTask load = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this,
                taskData, null);
        load.execute();
    }

    private void deleteMessages() {
        // The login user is read on the calling thread, before the request is moved to the io
        // scheduler.
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                // Runs on the io thread and reads the adapter's current selection there.
                List<RemindBo> selectedIds = mForumRemindAdapter.getSelectIds();
                String ids = getSelectIdsStr(selectedIds);
                // With an empty id string only onComplete is emitted, so the success consumer
                // never runs and the list stays as it was.
                if (!StringUtils.isEmpty(ids)) {
                    ClientRecvObject clientRecvObject = RemindConnector.deleteUserNoticeList(getContext(), user, ids);
                    e.onNext(clientRecvObject);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {

                // allList.remove matches by equals, so each selected RemindBo must equal its list
                // entry. changeSelectMode is called while in select mode, so it switches select
                // mode off.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    for (Entity suc : mForumRemindAdapter.getSelectIds()) {
                        allList.remove(suc);
                    }

                    mForumRemindAdapter.refreshData(allList);
                    changeSelectMode();
                    ((ForumRemindActivity) (getActivity())).setUpbarViewImageStatus();
                } else {
                    Toast.makeText(getContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the request or from the consumer end here and are not shown to the user.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * 空白提醒
     *
     * @return
     */
    private String getEmptyStr() {
        // Fragment.getString throws when the fragment is not attached, so an empty tip is returned
        // in that case.
        if (!isAdded()) {
            return "";
        }

        return getString(R.string.empty_forum_remind_tips);
    }

    /**
     * Builds a comma-separated id string for the delete and mark-read requests. For example, ids
     * 12 and 34 give "12,34," and then "12,34", and an empty list gives "".
     */
    private String getSelectIdsStr(List<RemindBo> selectIds) {
        StringBuilder stringBuilder = new StringBuilder();
        for (RemindBo remindBo : selectIds) {
            stringBuilder.append(remindBo.getId()).append(",");
        }
        // The check stops deleteCharAt from being called on an empty builder.
        if (stringBuilder.lastIndexOf(",") >= 0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        return stringBuilder.toString();
    }

    private void initialView() {

        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down refresh shows no progress message. The pull gesture's own indicator
                // is stopped in the completion or cancel callback.
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    loadNextPageRemind();
                } else {
                    // No request is sent, so the pull-up indicator is stopped here.
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                }
            }
        });
        mBottomOperate = (LinearLayout) mContentView.findViewById(R.id.bottom_operator);
        btnDelete = (Button) mContentView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bulk actions need at least one selected row; otherwise only a toast is
                // shown.
                if (mForumRemindAdapter.getSelectIds().size() > 0) {
                    UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_forum_remove);
                    deleteMessages();
                } else {
                    ContextUtils.showToast(getActivity(), R.string.no_item_selected);
                }
            }
        });
        btnSetReaded = (Button) mContentView.findViewById(R.id.btn_readed);
        btnSetReaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForumRemindAdapter.getSelectIds().size() > 0) {
                    UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_forum_alread);
                    setMessagesReaded();
                } else {
                    ContextUtils.showToast(getActivity(), R.string.no_item_selected);
                }
            }
        });
        cbSelectAll = (CheckBox) mContentView.findViewById(R.id.cb_select_all);
        // Select-all is applied to the adapter. onStatusChange calls setChecked only when the
        // state differs, which limits re-entry into this listener.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mForumRemindAdapter != null) {
                    UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_forum_all);
                    mForumRemindAdapter.setSelectAll(isChecked);
                }
            }
        });

        View emptyView = mContentView.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // The empty view stays disabled until a load fails or returns no rows.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        Button refreshBtn = (Button) mContentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-view refresh button passes true, so a loading message is shown.
                refreshData(true);
            }
        });
    }

    private void loadNextPageRemind() {

        // Requests the page after mPageIndex. mPageIndex is only advanced in onGetAsyncLoadData
        // after a successful LOAD_NEXT, so a failed load asks for the same page again. For
        // example, after page 1 it requests 2, and success sets mPageIndex to 2.
        int nextPage = mPageIndex + 1;
        TaskData taskData = new TaskData(LOAD_NEXT);
        taskData.setPageIndex(nextPage);
        LoadDataAsyncTask load = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this,
                taskData, null);
        load.execute();
    }

    /**
     * 刷新数据
     */
    private void refreshData(boolean isProgressed) {

        // With no network the list and page index are kept. Only the empty view, a toast and the
        // pull indicator change.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
            mListView.onRefreshComplete();
            return;
        }
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        LoadDataAsyncTask load = null;
        // Restarts at page 1. refreshUI then replaces allList instead of appending.
        mPageIndex = 1;
        TaskData taskData = new TaskData(REFRESH);
        taskData.setPageIndex(mPageIndex);
        // The progress message is shown only for explicit loads: the first load in onCreateView
        // and the empty-view button.
        load = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData,
                isProgressed ? getString(R.string.loading) : null);

        load.execute();
        mListView.resetOriginMode();
    }

    /**
     * Runs on the UI thread with the RemindList published by onGetAsyncLoadData.
     */
    private void refreshUI(TaskData taskData, Object value) {

        List<Entity> entities = new ArrayList<Entity>();
        RemindList remindList = (RemindList) value;
        if (remindList.getList() != null) {
            entities.addAll(remindList.getList());
        }
        // Compares the current page with the server's page count. For REFRESH mPageIndex is 1, so
        // a page count of 1 or less marks the end and stops the loading footer.
        if (mPageIndex >= remindList.getPageCount()) {
            isNoMore = true;
        }
        if (isNoMore) {
            mListView.stopLoadingFooterDynamical();
        }
        // REFRESH replaces the whole list and LOAD_NEXT appends the new page.
        if (taskData.getType() == REFRESH) {
            allList.clear();
            allList.addAll(entities);
        } else {
            allList.addAll(entities);
        }

        if (allList.size() > 0) {
            // The adapter is created on the first non-empty result and holds allList itself.
            // Later changes go through refreshData, which also gives new rows an unchecked entry.
            if (mForumRemindAdapter == null) {
                mForumRemindAdapter = new ForumRemindAdapter(getActivity(), allList, mAvatarAdapterHelper, this);
                mForumRemindAdapter.setOnListSelectStatusChange(this);
                mListView.setAdapter(mForumRemindAdapter);
            } else {
                mForumRemindAdapter.refreshData(allList);
            }
        } else {
            // No rows at all. The adapter, if present, is notified so stale rows vanish, and the
            // error-style empty view is shown with the tips.
            if (mForumRemindAdapter != null) {
                mForumRemindAdapter.notifyDataSetChanged();
            }
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(getEmptyStr());
            mEmptyViewHelper.setSecondTipText(R.string.more_note_with_people);
        }

    }

    /**
     * Marks the selected reminders read on the server, using the same io/main-thread pattern and
     * empty-selection rule as deleteMessages.
     */
    private void setMessagesReaded() {
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
            @Override
            public void subscribe(ObservableEmitter<ClientRecvObject> e) throws Exception {
                List<RemindBo> selectedIds = mForumRemindAdapter.getSelectIds();
                String ids = getSelectIdsStr(selectedIds);
                if (!StringUtils.isEmpty(ids)) {
                    ClientRecvObject clientRecvObject = RemindConnector.clearUserNotice(getContext(), user, ids);
                    e.onNext(clientRecvObject);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ClientRecvObject>() {
            @Override
            public void accept(ClientRecvObject clientRecvObject) throws Exception {

                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // Only selected entries change. Type 2 has its reply count zeroed and type 3
                    // its comment count; other types are left as they are.
                    List<RemindBo> selectSuc = mForumRemindAdapter.getSelectIds();
                    for (Entity aList : allList) {
                        RemindBo temp = (RemindBo) aList;
                        if (selectSuc.contains(temp)) {
                            if (temp.getType() == 2) {
                                temp.setReplyCount(0);
                            } else if (temp.getType() == 3) {
                                temp.setCommentCount(0);
                            }
                        }
                    }
                    mForumRemindAdapter.refreshData(allList);
                    changeSelectMode();
                    ((ForumRemindActivity) (getActivity())).setUpbarViewImageStatus();
                } else {
                    Toast.makeText(getContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    private void startNote(Entity entity, boolean isQuoteTop) {
        if (entity == null) {
            return;
        }
        ForumNote note = new ForumNote();
        RemindBo remind = (RemindBo) entity;
        // The floor is kept as a string to pass to the note screen and is parsed again below to
        // find the page.
        String floor = String.valueOf(remind.getFloor());
        mUserNameAt = remind.getReplyUserName();
        note.setCategoryId(remind.getCategoryId());
        note.setNoteId(remind.getNoteId());
        note.setForwardURL(remind.getForwardURL());
        note.setSubItem(remind.getSub_item());
        // Finds the page of the floor at 100 floors per page. Floor 250 gives 250/100 = 2 with a
        // remainder, so page 3. Floor 200 divides evenly, so page 2.
        int position = 0;
        if (Integer.parseInt(floor) % 100 == 0) {
            position = Integer.parseInt(floor) / 100;
        } else {
            position = (Integer.parseInt(floor) / 100) + 1;
        }
        // The kind is copied as the note type only for these two literal values.
        if ("图说".equals(remind.getKind()) || "短视频".equals(remind.getKind())) {
            note.setNoteType(remind.getKind());
        }
        ActivityBuilder.openNormalNoteActivity(getActivity(), mConfiguration, note, position, floor,
                true, false, false, mUserNameAt);

        // mUserNameAt only carries the reply user name into the call above, so it is reset
        // afterwards.
        if (!TextUtils.isEmpty(mUserNameAt)) {
            mUserNameAt = null;
        }
        // 清除本条提醒的未读计数
        clearSingleRemindCount(entity);
    }

    /**
     * Toggles select mode. Leaving it turns pulling back on in both directions and hides the
     * bottom bar. Entering it turns pulling off, shows the bar and unchecks select-all. The flag
     * flips after the view changes. Before any rows have loaded the adapter is null and nothing
     * happens.
     */
    public void changeSelectMode() {
        if (mForumRemindAdapter != null) {
            if (mForumRemindAdapter.isSelectStatus()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mBottomOperate.setVisibility(View.GONE);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mBottomOperate.setVisibility(View.VISIBLE);
                cbSelectAll.setChecked(false);
            }
            mForumRemindAdapter.setSelectStatus(!mForumRemindAdapter.isSelectStatus());
            mForumRemindAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports false until the adapter exists.
     */
    public boolean isSelectMode() {
        if (mForumRemindAdapter != null) {
            return mForumRemindAdapter.isSelectStatus();
        } else {
            return false;
        }

    }

    /**
     * value[0] is a RemindList for page loads and a ClientRecvObject for CLEAR_SINGLE.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... value) {
        TaskData data = (TaskData) taskData;
        if (data.getType() == REFRESH || data.getType() == LOAD_NEXT) {
            refreshUI(data, value[0]);
        } else if (data.getType() == CLEAR_SINGLE) {
            ClientRecvObject recvObject = (ClientRecvObject) value[0];
            if (recvObject != null && recvObject.isSuccess()) {
                RemindBo remindBo = (RemindBo) data.getObjectData();
                if (remindBo != null) {
                    // Edits the RemindBo that is also in allList, so notifying the adapter is
                    // enough. Type 1 drops the permission flag, type 2 the reply count and type 3
                    // the comment count.
                    switch (remindBo.getType()) {
                        case 1:
                            remindBo.setPermission(false);
                            break;
                        case 2:
                            remindBo.setReplyCount(0);
                            break;
                        case 3:
                            remindBo.setCommentCount(0);
                            break;
                    }
                    if (mForumRemindAdapter != null) {
                        mForumRemindAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is set here, before onCreateView and the load calls that pass it.
        mConfiguration = ApplicationController.getConfiguration(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built before onNightModeChanged, which null-checks them, and before
        // refreshData, which uses mListView and mEmptyViewHelper. The avatar helper must exist
        // before refreshUI builds the adapter.
        mContentView = inflater.inflate(R.layout.fragment_forum_remind, container, false);

        mAvatarAdapterHelper = new AvatarAdapterHelper(getActivity());

        initialView();
        onNightModeChanged();
        refreshData(true);

        return mContentView;
    }

    /**
     * Runs in the background task. A page load publishes the RemindList and returns null.
     * CLEAR_SINGLE publishes the result only on success, returns the result, and returns null for
     * a missing reminder or a type of 0 or less.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object taskData) {

        User user = LoginUserManager.getLoginUser(mConfiguration);
        TaskData data = (TaskData) taskData;
        if (data.getType() == REFRESH || data.getType() == LOAD_NEXT) {
            int currentPage = data.getPageIndex();
            ClientRecvObject object = RemindConnector.getRemindList(getActivity(), user, currentPage);
            if (object != null && object.isSuccess()) {
                RemindList remindList = (RemindList) object.getClientData();
                if (remindList != null) {
                    task.publishProcessData(remindList);
                }
                if (data.getType() == LOAD_NEXT) {
                    // The page index moves forward only after a successful next-page fetch. A
                    // REFRESH keeps the 1 set in refreshData.
                    mPageIndex++;
                }
            } else {
                ClientMessageUtils.showErrorMessage(getActivity(), object);
            }
        } else if (data.getType() == CLEAR_SINGLE) {
            RemindBo remindBo = (RemindBo) data.getObjectData();
            if (remindBo == null) {
                return null;
            }
            List<String> list = new ArrayList<String>();
            list.add(String.valueOf(remindBo.getId()));
            // Only reminders with a positive type are sent; others fall through to the final
            // return.
            if (remindBo.getType() > 0) {
                ClientRecvObject result = RemindConnector.clearRemindCountByIds(getActivity(), user,
                        (String[]) list.toArray(new String[list.size()]), remindBo.getType());
                if (result != null && result.isSuccess()) {
                    task.publishProcessData(result);
                }
                return result;
            }
        }

        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
        // A cancelled load stops the pull indicator and shows the error-style empty view.
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(getEmptyStr());
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object value) {
        // Signals the list that the pull load has finished.
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onGoToComment(Entity e) {
        if (onCommentListener != null) {
            onCommentListener.onCommentClick(e);
        }
    }

    @Override
    public void onGoToSourceFloor(Entity e) {
        startNote(e, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes allList by the row id, not the position, so the adapter's item id must equal the
        // index into allList.
        Entity sel = allList.get((int) id);
        if (sel == null) {
            return;
        }
        // In select mode a tap toggles that row's selection; otherwise it opens the note.
        if (isSelectMode()) {
            mForumRemindAdapter.changeSelectStatus((int) id);
        } else {
            startNote(sel, false);
        }
    }

    @Override
    public void onNightModeChanged() {
        // Can run before the views exist, so each view is null-checked. onCreateView calls it
        // again once the views are built.
        if (null != mListView) {
            EntityListView.initList((ListView) mListView.getRefreshableView());
            mListView.setNightModeChanged();

            if (mForumRemindAdapter != null) {
                mForumRemindAdapter.notifyDataSetChanged();
            }
            // The divider is cleared after initList so it stays off whatever initList applies.
            mListView.getRefreshableView().setDivider(null);
        }
        if (null != mEmptyViewHelper) {
            mEmptyViewHelper.onNightModeChanged();
        }
        if (null != mBottomOperate) {
            // The bottom bar and select-all text follow the current style.
            mBottomOperate.setBackgroundResource(StyleUtils.getListItemBgRes(getContext()));
            cbSelectAll.setTextColor(StyleUtils.getTabTextColor(getContext()));
        }

    }

    @Override
    public void onStatusChange(boolean isSelectAll) {

        // setChecked is called only when the state differs, so the checkbox listener is not fired
        // again for no change.
        if (cbSelectAll != null) {
            if (cbSelectAll.isChecked() != isSelectAll) {
                cbSelectAll.setChecked(isSelectAll);
            }
        }

    }

    public void setOnCommentListener(OnCommentListener listener) {
        this.onCommentListener = listener;
    }
}
