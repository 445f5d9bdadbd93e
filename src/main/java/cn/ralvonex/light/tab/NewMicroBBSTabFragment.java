/*
 * Shows the signed-in user's merged feed of subscriptions, follow notices and marks as a
 * pull-to-refresh list, with ads inserted into it. loadUserMicrobbs picks or creates a per-user
 * GetNewMicrobbsThread and fills its shared mNewMicrobbs list from the local database. It then
 * runs updateData on a background thread, which pages through several server feeds, merges them
 * into that list and posts messages to mGetMessageHandler. On the main thread each message renders
 * the list through sortList, which filters, orders and reports the unread badge. Long-press menus
 * run unfollow, mute and delete calls on worker threads, and each call reports back through its
 * own Handler. Compound list changes and sortList all lock on the fragment instance.
 */
package cn.ralvonex.light.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MarkIdsList;
import cn.ralvonex.bo.MarkList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoticeBo;
import cn.ralvonex.bo.NoticeList;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NewMicrobbsListAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.CategoryIdForDelete;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.EmptyViewTypeEnum;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.NewMicrobbsBoList;
import cn.ralvonex.light.bo.ReplyRemindBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.data.BlogDBDataManager;
import cn.ralvonex.light.data.BlogInfosDBDataManager;
import cn.ralvonex.light.data.MarkupUpdatePromptDBDataManager;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.light.ui.MarkupUpdatePromptAcitivity;
import cn.ralvonex.light.ui.NoteCommentActivity;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tab fragment that owns the list view, the per-user loaders and the menu actions. It also
 * receives login changes, list clicks, async task callbacks, ad callbacks and EventBus events,
 * which are registered in onCreate.
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class NewMicroBBSTabFragment extends TabFragmentBase implements EventSimpleListener.OnLoginStatusChangedEventListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AsyncLoadDataListenerEx, CyAdDspCallBack {

    public static final String FirstRereshSub = "FirstRefreshSub";

    // Keeps one loader per account, keyed by login id or UserUtils.VISITORUSERID. It is never
    // cleared, so switching back to an account reuses that account's loader object and its
    // isGettingUpdate flag.
    private final HashMap<Integer, GetNewMicrobbsThread> mGetNewMicrobbsThreadMap = new HashMap<Integer, GetNewMicrobbsThread>();

    // Values of msg.what for mGetMessageHandler. DISIMISS_LOADING shares the value 3 with
    // TASK_MARK_UPDATE_RESCOUNT, but the two never meet: one goes through the Handler and the
    // other through TaskData.getType().
    private static final int DISIMISS_LOADING = 3;

    private static final int GET_MEASSAGE_SUCCESS = 0;

    private static final int GET_MESSAFE_FAILED = 1;

    // Task types carried in TaskData to LoadDataAsyncTaskEx and dispatched in onGetAsyncLoadData
    // and onAsyncLoadUpdateDataProcess.
    private static final int TASK_MARK_UPDATE_RESCOUNT = 3;

    private static final int TASK_TYSUBSCRIBE_UPDATE_RESCOUNT = 4;

    // Results that worker threads send to the Handler built inside cancelFollow, cancelMarkAlert
    // or cancelNotice.
    private static final int UNSUBSCRIBE_SUCCESS = 110;

    private static final int UNSUBSCRIBE_FAIL = 111;

    private static final int CANCEL_MARK_UPDATE_ALERT_SUCCESS = 113;

    private static final int CANCEL_MARK_UPDATE_ALERT_FAIL = 114;

    private static final int CANCEL_MARK_UPDATE_ALERT_TWICE = 115;

    private static final int DELETE_USER_FOLLOW_NOTICE_SUCCESS = 116;

    private static final int DELETE_USER_FOLLOW_NOTICE_FAIL = 117;

    // Compared with an item's name in onItemClick, so a click on that blog item is logged under
    // the name itself rather than under the generic blog event.
    public static final String OFFICAL_ACTIVITY_STR = "天涯精选";

    // Prefix of the cache key that holds the last-time value from the updates feed. The login id
    // is appended, so each account keeps its own value, which is sent as postTime on the next
    // refresh.
    private static final String KEY_LASTUPDATETIME = "key_lastupdatetime";

    // Posted by updateData after the first page of updates is merged, so the ad request happens
    // once per refresh.
    private static final int GET_AD = 5;

    // Page size of the updates feed. The same value, held in count, is used for every later page.
    private static final int NEW_MICROBBS_PAGE_SIZE = 50;

    private static final String TAG = "NewMicroBBSTabFragment";
    // Set in onCreate. It is needed by every login lookup, so it must be set before
    // initContentView and any handler runs.
    private ConfigurationEx configuration;

    // Loader of the account that was logged in at the last loadUserMicrobbs call. Handlers, menu
    // actions and event methods dereference it, so they assume that loadUserMicrobbs has already
    // run.
    private GetNewMicrobbsThread mCurrentGetNewMicrobbsThread;

    // Created lazily by listAdapterNotifyChanged the first time a list is rendered.
    private NewMicrobbsListAdapter mNewMicrobbsListAdapter;

    private PullToRefreshListView mListView;

    // Id of the item whose unfollow request is in flight. updateData drops incoming items with
    // this id so that a refresh running at the same time does not add the item back. updateData
    // resets it to an empty string after each merged page.
    private String curDeletingMicrobbsID;

    /**
     * 删除关注提示 SharedPreferences标记
     */
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE = "first_setting_follow_notice_delete";
    /**
     * 解除屏蔽 SharedPreferences标记
     */
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE = "first_setting_follow_notice_unmute";
    /**
     * 不再接收提醒 SharedPreferences标记
     */
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE = "first_setting_follow_notice_mute";
    /**
     * 退圈 SharedPreferences标记
     */
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT = "first_setting_follow_notice_exit";

    // Shows either the notice-type empty view or the no-network view in place of the list.
    private EmptyViewHelper mEmptyViewHelper;


    // Built without a Looper argument, so it is bound to the thread that constructs the fragment.
    // Worker threads post here so that every view update runs on that thread.
    private final Handler mGetMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MEASSAGE_SUCCESS:
                    // The data rendered is the current loader's, not the sender's. The check below
                    // skips rendering when the current loader's user no longer matches the
                    // logged-in user, for example after a logout before the next loadUserMicrobbs
                    // call.
                    User user = mCurrentGetNewMicrobbsThread.getUser();
                    int userID = user == null ? UserUtils.VISITORUSERID : user.getLoginId();
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    // Because && binds tighter than ||, this reads as: logged in with a matching
                    // id, or logged out with the loader being the visitor loader.
                    if (loginUser != null && userID == loginUser.getLoginId() || loginUser == null && userID == UserUtils.VISITORUSERID) {
                        if (mNewMicrobbsListAdapter != null) {
                            // Puts the adapter back on the list view when the view has none, for
                            // example after the view was rebuilt while the adapter object
                            // survived.
                            if (mListView != null && ((ListView) mListView.getRefreshableView()).getAdapter() == null) {
                                mListView.setAdapter(mNewMicrobbsListAdapter);
                            }
                            // Both branches render the same way. listAdapterNotifyChanged creates
                            // the adapter itself when it is still null.
                            listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                        } else if (mListView != null) {
                            listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                        }
                    }
                    break;
                // Sent once updateData ends, when it fails, or when there is no network. It hides
                // the first-load dialog and stops the pull-to-refresh spinner.
                case DISIMISS_LOADING:
                    dismissLoadingProgress();
                    mListView.onRefreshComplete();
                    break;
                case GET_AD:
                    loadAd();
                    break;
                default:
            }

        }
    };
    // Loading dialog. loadUserMicrobbs shows it at most once, on the first load;
    // dismissLoadingProgress hides it.
    private Dialog progressDialog = null;
    // Cleared on the first load that has a network connection, whether or not the dialog was
    // shown.
    private boolean isFirstCreate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(getActivity());
        // Subscribes the onEvent methods; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    // Runs on a worker thread and makes a blocking network call. If the fragment is detached it
    // returns without sending anything, so the waiting handler gets no message.
    private void unfollowMicrobbs(final NewMicrobbsBo currentNewMicrobbs, final User user, Handler handler) {
        if (!isAdded()) {
            return;
        }
        ClientRecvObject clientRecvObject = null;
        // Accounts are unfollowed by their creator id as anchor; every other type is removed by
        // type and item id.
        if (currentNewMicrobbs.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
            clientRecvObject = LiveConnector.unFollowAnchor(getActivity(), user, currentNewMicrobbs.getCreateUserId());
        } else {
            clientRecvObject = NewMicrobbsConnector.delWireSub(getActivity(), currentNewMicrobbs.getType(), currentNewMicrobbs.getId(), user);
        }
        // A null response counts as failure, the same as an unsuccessful one.
        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(UNSUBSCRIBE_SUCCESS);
        } else {
            handler.sendEmptyMessage(UNSUBSCRIBE_FAIL);
        }

    }

    // Runs on a worker thread. The item is marked deleted, saved and removed from the shared list
    // before the server is called, so it stays hidden even if the server call fails.
    private void turnOffMarkAlert(final NewMicrobbsBo currentNewMicrobbs, final User user, Handler handler) {
        if (!isAdded()) {
            return;
        }
        ClientRecvObject clientRecvObject = null;
        MarkBo markBo = (MarkBo) currentNewMicrobbs.getEntity();
        currentNewMicrobbs.setDeleted(true);
        NewMicobbsDBDataManager.update(getActivity(), currentNewMicrobbs, user);
        // Locks the same monitor as sortList, loadUserMicrobbs and the merges in updateData, so
        // this removal does not interleave with them.
        synchronized (NewMicroBBSTabFragment.this) { mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(currentNewMicrobbs); }
        if (currentNewMicrobbs.getType() == NewMicrobbsBo.TYPE_MARK) {
            String categoryId = markBo.getCategoryId();
            int noteId = markBo.getNoteId();
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_note_micro_close_notice);
            // If the local switch is already 0, the server call is skipped and TWICE is reported
            // instead.
            if (MarkupUpdatePromptDBDataManager.getMarkupUpdateSwitch(getActivity(), user.getLoginId(), categoryId, noteId) == 0) {
                handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_TWICE);
                return;
            }
            // The value 0 switches the update alert off for this note.
            clientRecvObject = NewMicrobbsConnector.markAlertSwitch(getActivity(), 0, categoryId, noteId, user);
        } else if (currentNewMicrobbs.isTribe()) {
            UserEventStatistics.stateBulusEvent(getActivity(), R.string.stat_tribe_micro_close_notice);
            clientRecvObject = NewMicrobbsConnector.offWireSub(getActivity(), 6, currentNewMicrobbs.getId(), user);
        }
        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_SUCCESS);
        } else {
            handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_FAIL);
        }

    }

    // The id is recorded first so that a concurrent updateData drops this item. The handler is
    // built on the calling thread, and the worker thread only posts the result to it.
    private void cancelFollow(final NewMicrobbsBo newMicrobbsBo, final User user) {
        curDeletingMicrobbsID = newMicrobbsBo.getId();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case UNSUBSCRIBE_SUCCESS:
                        // Local cleanup happens only after the server confirms. On failure the
                        // item stays in the list and a toast is shown.
                        if (null != user) {
                            NewMicobbsDBDataManager.delete(getActivity(), newMicrobbsBo, user.getLoginId());
                            mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                            newMicrobbsBo.setDeleted(true);
                            listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                            // Blog subscriptions also have a row in the blog-info table, which is
                            // removed as well.
                            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                                BlogInfosDBDataManager.deleteById(getActivity(), newMicrobbsBo.getId(),
                                        user.getLoginId());
                            }
                        }
                        break;
                    case UNSUBSCRIBE_FAIL:
                        ContextUtils.showToast(getActivity(), R.string.cancel_order_failed);
                        break;
                }
            }

        };
        Thread cancelFollowThread = new Thread(() -> unfollowMicrobbs(newMicrobbsBo, user, handler));
        cancelFollowThread.start();
    }

    /**
     * 关闭标签追帖
     */
    private void cancelMarkAlert(final NewMicrobbsBo newMicrobbsBo, final User user) {
        // The item was already hidden by turnOffMarkAlert, so every outcome just re-renders; the
        // failure case also logs.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case CANCEL_MARK_UPDATE_ALERT_SUCCESS:
                    case CANCEL_MARK_UPDATE_ALERT_TWICE:
                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                        break;
                    case CANCEL_MARK_UPDATE_ALERT_FAIL:
                        Log.d(TAG, "cancelMarkAlert CANCEL_MARK_UPDATE_ALERT_FAIL");
                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                        break;
                }
            }
        };
        Thread cancelMarkAlertThread = new Thread(() -> turnOffMarkAlert(newMicrobbsBo, user, handler));
        cancelMarkAlertThread.start();
    }

    /**
     * 关注提示操作
     */
    private void cancelNotice(final NewMicrobbsBo newMicrobbsBo, final User user, int operType) {
        // Results are ignored, so the local changes made beforehand by cancelNoticeAlert stay in
        // place even if the server call fails.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
        Thread deleteUserFollowNoticeThread = new Thread(() -> deleteUserFollowNotice(newMicrobbsBo, operType, user, handler));
        deleteUserFollowNoticeThread.start();
    }

    // operType is the chosen menu row: 0 toggles mute, 1 exits, and 2 deletes locally only. Each
    // branch clears its first-time flag so the confirmation dialog is not shown again. The code
    // sent to the server differs from the row index: unmute sends 3, mute sends 1, exit sends 2,
    // and delete sends nothing.
    private void cancelNoticeAlert(final NewMicrobbsBo newMicrobbsBo, final User user, int operType, boolean isMuted) {
        switch (operType) {
            case 0:
                // Example: a muted notice and row 0 sets status 0, saves it, re-renders and sends
                // code 3. An unmuted notice and row 0 sets status 1 and sends code 1.
                if (isMuted) {
                    SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE, false);
                    ((NoticeBo) newMicrobbsBo.getEntity()).setStatus(0);
                    NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));

                    cancelNotice(newMicrobbsBo, user, 3);
                } else {
                    SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE, false);
                    ((NoticeBo) newMicrobbsBo.getEntity()).setStatus(1);
                    NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));

                    cancelNotice(newMicrobbsBo, user, 1);
                }
                break;
            case 1:
                SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT, false);
                // Exit and delete both mark the item deleted and drop it from the list; only exit
                // also tells the server.
                newMicrobbsBo.setDeleted(true);
                NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));

                cancelNotice(newMicrobbsBo, user, 2);
                break;
            case 2:
                SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE, false);
                newMicrobbsBo.setDeleted(true);
                NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                break;
        }
    }

    // Runs on a worker thread and passes the notice's item, article, reply and type fields
    // together with the server code chosen by cancelNoticeAlert.
    private void deleteUserFollowNotice(final NewMicrobbsBo newMicrobbsBo, final int operType, final User user, Handler handler) {
        if (!isAdded()) {
            return;
        }
        NoticeBo noticeBo = (NoticeBo) newMicrobbsBo.getEntity();
        ClientRecvObject clientRecvObject = NewMicrobbsConnector.deleteUserFollowNotice(getActivity(), noticeBo.getItem(), noticeBo.getArticleId(), noticeBo.getReplyId(), noticeBo.getType(), operType, user);

        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(DELETE_USER_FOLLOW_NOTICE_SUCCESS);
        } else {
            handler.sendEmptyMessage(DELETE_USER_FOLLOW_NOTICE_FAIL);
        }
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        // Wires the list and the empty view, then does the first load. onResume also calls
        // loadUserMicrobbs right after this.
        mListView = (PullToRefreshListView) view.findViewById(R.id.profile_listview);
        View emptyView = view.findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), emptyView);
        // The empty view starts disabled and in notice mode until the first render decides whether
        // to show it.
        mEmptyViewHelper.setViewEnabled(false);
        mEmptyViewHelper.setEmptyView(EmptyViewTypeEnum.NOTICE);
        // The retry button of the no-network view runs the same load as pull-down.
        mEmptyViewHelper.setBtnNoNetWorkRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserMicrobbs();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadUserMicrobbs();
            }
        });
        loadUserMicrobbs();
        onNightModeChanged();
    }

    // Rendering an empty list shows the empty view.
    private void clearList() {
        listAdapterNotifyChanged(new ArrayList<Entity>());
    }

    // Must run on the main thread because it touches views. When the adapter does not exist yet,
    // it is built from the current loader's sorted list rather than from the argument. The empty
    // view is still chosen from the argument's size.
    public void listAdapterNotifyChanged(List<Entity> list) {
        if (null != mNewMicrobbsListAdapter) {
            mNewMicrobbsListAdapter.notifyDataSetChanged(list);
        } else {
            mNewMicrobbsListAdapter = new NewMicrobbsListAdapter(getActivity(), sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
            mListView.setAdapter(mNewMicrobbsListAdapter);
        }
        // An empty argument shows the empty view with the second tip line; any item hides it.
        if (list.size() <= 0) {
            mEmptyViewHelper.showEmptyView(mListView);
            mEmptyViewHelper.setSecondTipText(R.string.empty_notice_line2);
        } else {
            mEmptyViewHelper.hideEmptyView(mListView);
        }
    }

    // Synchronized on the fragment. It selects or creates the loader for the current account,
    // renders cached data, then starts a network refresh. It does nothing while that loader is
    // already refreshing.
    public synchronized void loadUserMicrobbs() {
        if (null == mListView) {
            return;
        }
        User user = LoginUserManager.getLoginUser(configuration);
        // A logged-out session uses UserUtils.VISITORUSERID as the key, so visitor data is kept
        // apart from every account.
        this.mCurrentGetNewMicrobbsThread = mGetNewMicrobbsThreadMap.get(user == null ? UserUtils.VISITORUSERID : user.getLoginId());
        if (null == this.mCurrentGetNewMicrobbsThread) {
            this.mCurrentGetNewMicrobbsThread = new GetNewMicrobbsThread(user, getActivity());
            mGetNewMicrobbsThreadMap.put(user == null ? UserUtils.VISITORUSERID : user.getLoginId(), this.mCurrentGetNewMicrobbsThread);
        }
        if (!mCurrentGetNewMicrobbsThread.isGettingUpdate) {
            // initData replaces mNewMicrobbs with a fresh copy from the database, so in-memory
            // changes not yet saved are replaced by the stored rows.
            mCurrentGetNewMicrobbsThread.initData();
            // sortList is called here only for its size, but it has side effects: it removes
            // duplicates from the list in place, can revive live items and updates the badge on
            // MainActivity.
            if (null != mCurrentGetNewMicrobbsThread.mNewMicrobbs && mCurrentGetNewMicrobbsThread.mNewMicrobbs.size() > 0 && sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs).size() > 0) {
                mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
            } else {
                // A visitor with an empty cache still gets a render, so the empty view appears.
                if (!LoginUserManager.isLogined(configuration)) {
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }
                // Without a network the no-network view and a toast are shown. The try block below
                // then posts DISIMISS_LOADING instead of starting a refresh.
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.showEmptyView(mListView);
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                } else {
                    mEmptyViewHelper.hideEmptyView(mListView);
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                }
            }

            try {
                if (ContextUtils.checkNetworkConnection(getActivity())) {
                    if (isFirstCreate) {
                        // Example: with 0 or 2 cached items the dialog is shown; with 5 it is not.
                        // A null list never shows it.
                        if (null != mCurrentGetNewMicrobbsThread.mNewMicrobbs && mCurrentGetNewMicrobbsThread.mNewMicrobbs.size() <= 2)
                            showLoadingProgress(getActivity(), getString(R.string.loading));
                        isFirstCreate = false;
                    }
                    // The same Runnable is started on a new Thread for every refresh; run() skips
                    // the work if isGettingUpdate is already set.
                    new Thread(mCurrentGetNewMicrobbsThread).start();
                } else {
                    mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // A Runnable rather than a Thread, holding one account's list and refresh state. mNewMicrobbs
    // is a CopyOnWriteArrayList, so the main thread can iterate it while this worker adds or
    // removes items without a ConcurrentModificationException.
    class GetNewMicrobbsThread implements Runnable {

        private final User user;
        private final Activity mActivity;
        /**
         * Shared between the worker and the main thread. Every merge that adds or removes several
         * items takes the fragment's lock.
         */
        private List<Entity> mNewMicrobbs;
        /**
         * True for as long as updateData runs. loadUserMicrobbs reads it to avoid reloading from
         * the database or starting a second refresh.
         */
        private boolean isGettingUpdate = false;

        public GetNewMicrobbsThread(User user, Activity activity) {
            super();
            this.user = user;
            this.mActivity = activity;
        }


        /**
         * Never leaves the list null: an empty or missing query result becomes an empty list.
         */
        private void getLocalData() {
            // The query result is copied into a CopyOnWriteArrayList so that the later concurrent
            // adds and removes act on a list that tolerates them.
            mNewMicrobbs = NewMicobbsDBDataManager.query(getActivity(), user);
            mNewMicrobbs = null == mNewMicrobbs ? new CopyOnWriteArrayList<Entity>() : new CopyOnWriteArrayList<Entity>(mNewMicrobbs);
        }

        private void initData() {
            getLocalData();
        }

        /**
         * Runs these steps in order: paged updates merged by id; blogs no longer subscribed
         * removed; tribes neither managed nor joined removed; paged follow notices; paged marks.
         * The whole list is then saved. Each step posts GET_MEASSAGE_SUCCESS, so the list fills in
         * step by step.
         */
        private void updateData() {
            isGettingUpdate = true;
            long postTime = 0l;
            EntityCacheject cacheject = null;
            // postTime stays 0 for visitors and for accounts with no cached value.
            if (null != user && null != (cacheject = CacheDataManager.getDataFromCache(mActivity, KEY_LASTUPDATETIME + user.getLoginId())) && null != cacheject.getCacheData()) {
                postTime = (Long) cacheject.getCacheData();
            }

            long newPostTime = -1l;
            ClientRecvObject userNewMicrobbsRsp = NewMicrobbsConnector.getRalvoNexUpdates(mActivity, 0l, 0, 0l, postTime, 1,
                    NEW_MICROBBS_PAGE_SIZE, user);

            int count = NEW_MICROBBS_PAGE_SIZE;
            int pageIndex = 1;
            int initLiveCount = 0;
            // Every cached item's live status is reset to 0 first, so only items that the server
            // reports again as live keep a live state.
            for (Entity item : mNewMicrobbs) {
                NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;
                newMicrobbsBo.setLiveStatus(0);
            }
            // Continues while responses succeed. It stops on an empty page, after the first page
            // for visitors, or when a request fails.
            while (null != userNewMicrobbsRsp && userNewMicrobbsRsp.isSuccess()) {
                NewMicrobbsBoList list = (NewMicrobbsBoList) userNewMicrobbsRsp.getClientData();
                List<Entity> newMicroBBSList = list.getList();
                if (null != newMicroBBSList && newMicroBBSList.size() > 0) {
                    if (null != user) {
                        // A later page overwrites an earlier one, so the last positive value
                        // received is the one saved.
                        if (list.getLastTimeForRalvoNexHao() > 0l) {
                            newPostTime = list.getLastTimeForRalvoNexHao();
                        }
                        // This is only reached with a non-empty page, so for a logged-in user it
                        // is always above 0. The check at the end of the loop therefore only ends
                        // the visitor's loop.
                        initLiveCount = newMicroBBSList.size();
                        List<Entity> removeList = new ArrayList<Entity>();
                        for (Entity entity : newMicroBBSList) {
                            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) entity;
                            String curID = newMicrobbsBo.getId();
                            // Looks up the first cached item with the same id; at most one cached
                            // item is updated for each incoming item.
                            for (Entity item : mNewMicrobbs) {
                                NewMicrobbsBo oldItem = (NewMicrobbsBo) item;
                                String oldID = oldItem.getId();
                                if (curID.equals(oldID)) {
                                    // The time changed, so the unread counts are added. Example: 3
                                    // cached plus 2 incoming gives 5 after the copy. The item is
                                    // also shown as unread again and undeleted.
                                    if (oldItem.getTime() != newMicrobbsBo.getTime()) {
                                        int number = oldItem.getUnreadedNumber() + newMicrobbsBo.getUnreadedNumber();
                                        oldItem.copy(newMicrobbsBo);
                                        oldItem.setUnreadFlag(true);
                                        oldItem.setDeleted(false);
                                        oldItem.setUnreadedNumber(number);
                                    }
                                    // Live items, with status 1 or 2, take the incoming data but
                                    // never show as unread. Accounts with no latest title also
                                    // stay read.
                                    if (newMicrobbsBo.getLiveStatus() == 1 || newMicrobbsBo.getLiveStatus() == 2) {
                                        oldItem.copy(newMicrobbsBo);
                                        Log.d(TAG, "dataBaseEntity getName  " + oldItem.getName());
                                        Log.d(TAG, "   dataBaseEntity getDeleteTime  " + oldItem.getDeleteTime());
                                        Log.d(TAG, "dataBaseEntity isDeleted  " + oldItem.isDeleted());
                                        oldItem.setUnreadFlag(false);
                                    } else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && TextUtils.isEmpty(newMicrobbsBo.getLatestContentTitle())) {
                                        oldItem.setUnreadFlag(false);
                                    }

                                    // Routing fields are filled only while the cached article type
                                    // is still -1, so they are set once and not overwritten by
                                    // later pages.
                                    if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && oldItem.getArticleType() == -1) {
                                        oldItem.setArticleType(newMicrobbsBo.getArticleType());
                                        oldItem.setIndexId(newMicrobbsBo.getIndexId());
                                        oldItem.setBbsItemId(newMicrobbsBo.getBbsItemId());
                                        oldItem.setBbsArticleId(newMicrobbsBo.getBbsArticleId());
                                    }
                                    // Matched items are collected and removed after the loop, so
                                    // only ids not already cached are appended.
                                    removeList.add(newMicrobbsBo);
                                    break;
                                }
                            }
                        }
                        newMicroBBSList.removeAll(removeList);
                        Iterator<Entity> iterator = newMicroBBSList.iterator();
                        while (iterator.hasNext()) {
                            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) iterator.next();
                            // Drops the item being unfollowed so that the refresh does not bring
                            // it back.
                            if (newMicrobbsBo.getId().equals(curDeletingMicrobbsID))
                                iterator.remove();
                        }
                    }
                    // Visitors skip the merge above, so their list is cleared and replaced by the
                    // page. Otherwise each refresh would add the same items again.
                    synchronized (NewMicroBBSTabFragment.this) {
                        if (null == user)
                            mNewMicrobbs.clear();
                        mNewMicrobbs.addAll(newMicroBBSList);
                    }
                    // Cleared after every merged page, so only the first page merged after the
                    // unfollow started is filtered.
                    curDeletingMicrobbsID = "";
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                    // The ad load is posted only for the first page.
                    if (pageIndex == 1) {
                        mGetMessageHandler.sendEmptyMessage(GET_AD);
                    }
                } else
                    break;

                // Ends the loop for visitors; for logged-in users, see the note at initLiveCount.
                if (null == user || initLiveCount <= 0) {
                    break;
                }
                pageIndex++;
                userNewMicrobbsRsp = NewMicrobbsConnector.getRalvoNexUpdates(mActivity, 0l, 0, 0l, postTime, pageIndex, count,
                        user);
            }


            // Saved only when a positive value came back, so a refresh that found nothing keeps
            // the previous postTime.
            if (null != user && newPostTime > 0l) {
                CacheDataManager.setDataToCache(mActivity, KEY_LASTUPDATETIME + user.getLoginId(), newPostTime);
            }

            if (null != user) {
                // 接口获取我关注的分享列表
                ClientRecvObject clientObj = NewMicrobbsBlogConnector.getSubBlogsByUserId(mActivity, user);
                // Any blog item whose id is absent from the server's subscribed-blog list is
                // removed; an empty server list removes every blog item. The items are collected
                // first and then removed together under the lock.
                if (null != clientObj && clientObj.isSuccess()) {
                    List<BlogInfoBo> subBlogIds = (List<BlogInfoBo>) clientObj.getClientData();
                    List<Entity> subBlogIdsTemp = new ArrayList<Entity>();
                    for (Entity item : mNewMicrobbs) {
                        NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;

                        if (newMicrobbsBo.getType() != NewMicrobbsBo.TYPE_BLOG) {
                            continue;
                        }
                        boolean removeFlag = true;
                        for (int j = 0; j < subBlogIds.size(); j++) {
                            BlogInfoBo BlogInfoBo = subBlogIds.get(j);
                            if (BlogInfoBo.getBlogId().equals(newMicrobbsBo.getId())) {
                                removeFlag = false;
                                break;
                            }
                        }
                        if (removeFlag) {
                            // 更新所有取消关注的博客分享ID
                            subBlogIdsTemp.add(newMicrobbsBo);
                        }
                    }
                    synchronized (NewMicroBBSTabFragment.this) { mNewMicrobbs.removeAll(subBlogIdsTemp); }
                    // 更新列表
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }

                // 接口获取我管理和加入的微论坛列表
                ClientRecvObject secretClientObj = SecretMicrobbsConnector.getUserAllMicrobbs(mActivity, user);
                // A tribe item is kept if its id is in the managed list or the joined list. A null
                // list counts as no match, so two null lists remove every tribe item.
                if (null != secretClientObj && secretClientObj.isSuccess()) {
                    UserAllMicrobbsList allMicrobbsList = (UserAllMicrobbsList) secretClientObj.getClientData();
                    List<Entity> allMicrobbsListTemp = new ArrayList<Entity>();
                    for (Entity item : mNewMicrobbs) {
                        NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;

                        if (newMicrobbsBo.getType() != NewMicrobbsBo.TYPE_TRIBE) {
                            continue;
                        }
                        boolean removeFlag = true;
                        List<Entity> manageMicrobbsList = allMicrobbsList.getManageMicroBBSlist();
                        if (manageMicrobbsList != null) {
                            for (int j = 0; j < manageMicrobbsList.size(); j++) {
                                Entity entity = manageMicrobbsList.get(j);
                                MicrobbsBo microbbsBo = (MicrobbsBo) entity;
                                if (microbbsBo.getId().equals(newMicrobbsBo.getId())) {
                                    removeFlag = false;
                                    break;
                                }
                            }
                        }
                        if (removeFlag) {
                            List<Entity> joinedMicrobbsList = allMicrobbsList.getJoinedMicroBBSList();
                            if (joinedMicrobbsList != null) {
                                for (int j = 0; j < joinedMicrobbsList.size(); j++) {
                                    Entity entity = joinedMicrobbsList.get(j);
                                    MicrobbsBo microbbsBo = (MicrobbsBo) entity;
                                    if (microbbsBo.getId().equals(newMicrobbsBo.getId())) {
                                        removeFlag = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (removeFlag) {
                            allMicrobbsListTemp.add(newMicrobbsBo);
                        }

                    }
                    synchronized (NewMicroBBSTabFragment.this) { mNewMicrobbs.removeAll(allMicrobbsListTemp); }
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }

            }

            if (null != user) {
                int page = 1;
                // Follow notices are requested 10 per page. The loop ends on a failed response or
                // an empty page, which sets newNoticeObj to null.
                ClientRecvObject newNoticeObj = NewMicrobbsConnector.getUserFollowNoticeList(mActivity, true, page, 10, user);
                while (null != newNoticeObj && newNoticeObj.isSuccess()) {
                    NoticeList noticeList = (NoticeList) newNoticeObj.getClientData();
                    List<Entity> newNotices = noticeList.getList();

                    List<Entity> duplicateNotices = new ArrayList<Entity>();
                    if (!ListUtils.isListEmpty(newNotices)) {
                        for (Entity item : newNotices) {
                            NoticeBo newNotice = (NoticeBo) item;
                            NewMicrobbsBo newMicrobbsBo = new NewMicrobbsBo();
                            // Each notice is wrapped in a NewMicrobbsBo so that it can be matched
                            // by id against the shared list.
                            newMicrobbsBo.from(newNotice);
                            String itemID = newMicrobbsBo.getId();
                            boolean dup = false;
                            for (Entity oldNotice : mNewMicrobbs) {
                                NewMicrobbsBo oldMicrobbsBo = (NewMicrobbsBo) oldNotice;
                                String oldID = oldMicrobbsBo.getId();
                                if (itemID.equals(oldID)) {
                                    dup = true;
                                    // A known notice is refreshed only if its time changed and the
                                    // new copy has unread items; otherwise the cached copy is kept
                                    // unchanged.
                                    if (oldMicrobbsBo.getTime() != newMicrobbsBo.getTime() && newMicrobbsBo.getUnreadedNumber() > 0) {
                                        oldMicrobbsBo.setUnreadFlag(true);
                                        oldMicrobbsBo.setDeleted(false);
                                        oldMicrobbsBo.copy(newMicrobbsBo);
                                    }
                                }
                                if (dup) {
                                    break;
                                }
                            }
                            // duplicateNotices collects notices whose ids are not yet in the list;
                            // these are appended after the page, flagged unread when their count
                            // is above 0.
                            if (!dup) {
                                duplicateNotices.add(newMicrobbsBo);
                                if (newMicrobbsBo.getUnreadedNumber() > 0) {
                                    newMicrobbsBo.setUnreadFlag(true);
                                }
                            }
                        }
                        synchronized (NewMicroBBSTabFragment.this) { mNewMicrobbs.addAll(duplicateNotices); }
                        mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                        page++;
                        newNoticeObj = NewMicrobbsConnector.getUserFollowNoticeList(mActivity, true, page, 10, user);
                    } else
                        newNoticeObj = null;
                }
            }

            if (null != user) {
                int markPage = 1;
                // Marks are fetched page by page, merged with the same id rules as notices, and
                // stop on a failed response or an empty page.
                ClientRecvObject markListObj = MarkConnector.getMarkList(mActivity, user, markPage, 1, 1);
                while (null != markListObj && markListObj.isSuccess()) {

                    MarkList markList = (MarkList) markListObj.getClientData();
                    List<Entity> newMarkList = markList.getList();
                    List<Entity> duplicateMarks = new ArrayList<Entity>();
                    if (null != newMarkList && newMarkList.size() > 0) {

                        for (Entity item : newMarkList) {
                            MarkBo newMarkBo = (MarkBo) item;
                            NewMicrobbsBo newMarkForminBo = new NewMicrobbsBo();
                            newMarkForminBo.from(newMarkBo);
                            String itemID = newMarkForminBo.getId();
                            boolean dup = false;
                            for (Entity oldNotice : mNewMicrobbs) {
                                NewMicrobbsBo oldSubMarkBo = (NewMicrobbsBo) oldNotice;
                                String oldID = oldSubMarkBo.getId();
                                if (itemID.equals(oldID)) {
                                    dup = true;
                                    // Same rule as for notices: a changed time with unread items
                                    // refreshes the cached entry and shows it as unread again.
                                    if (oldSubMarkBo.getTime() != newMarkForminBo.getTime() && newMarkForminBo.getUnreadedNumber() > 0) {
                                        oldSubMarkBo.setUnreadFlag(true);
                                        oldSubMarkBo.setDeleted(false);
                                        oldSubMarkBo.copy(newMarkForminBo);
                                    }
                                }
                                if (dup) {
                                    break;
                                }
                            }
                            if (!dup) {
                                duplicateMarks.add(newMarkForminBo);
                                if (newMarkForminBo.getUnreadedNumber() > 0) {
                                    newMarkForminBo.setUnreadFlag(true);
                                }
                            }
                        }
                        synchronized (NewMicroBBSTabFragment.this) { mNewMicrobbs.addAll(duplicateMarks); }
                        mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                        markPage++;
                        markListObj = MarkConnector.getMarkList(mActivity, user, markPage, 1, 1);
                    } else
                        markListObj = null;

                }
            }
            // The loading state is cleared before the whole merged list is saved; saving still
            // runs on this worker.
            mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);
            NewMicobbsDBDataManager.insertList(mActivity, mNewMicrobbs, user, true);
            // Reached only when no exception was thrown; run() resets the flag on the exception
            // path.
            isGettingUpdate = false;
        }


        public User getUser() {
            return user;
        }

        @Override
        public void run() {
            // Skips the work when a refresh is already running or there is no activity. Any
            // exception resets the flag and stops the spinner, so the list does not stay stuck
            // loading.
            if (!isGettingUpdate && mActivity != null) {
                try {
                    updateData();
                } catch (Exception e) {
                    e.printStackTrace();
                    isGettingUpdate = false;
                    mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);
                }
            }
        }

    }

    // Synchronized on the fragment. It removes duplicates from the argument in place, then builds
    // a new list: visible items, live accounts revived after an hour, accounts without a latest
    // title or live state dropped, sorted, live accounts pinned. It also reports the unread badge
    // to MainActivity. The argument keeps its deleted items.
    private synchronized List<Entity> sortList(List<Entity> newMicrobbs) {
        newMicrobbs = removeDuplicates(newMicrobbs);
        List<Entity> temp = new ArrayList<>();
        for (Entity item : newMicrobbs) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;
            if (!newMicrobbsBo.isDeleted())
                temp.add(newMicrobbsBo);
            // A live account (status 1) deleted more than an hour ago is undeleted and shown
            // again. It was skipped by the check above, so it is added only once.
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 1) {
                if (newMicrobbsBo.isDeleted() && TimeUtil.checkDateOverOneHour(newMicrobbsBo.getDeleteTime())) {
                    Log.d(TAG, "delete " + newMicrobbsBo.getName());
                    newMicrobbsBo.setDeleted(false);
                    temp.add(newMicrobbsBo);
                }
            }
        }
        List<Entity> deleteTemp = new ArrayList<>();
        for (Entity tempItem : temp) {
            NewMicrobbsBo oldMicrobbsBo = (NewMicrobbsBo) tempItem;
            // Accounts with no latest title that are not live have nothing to show and are left
            // out.
            if (oldMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && TextUtils.isEmpty(oldMicrobbsBo.getLatestContentTitle()) && oldMicrobbsBo.getLiveStatus() == 0) {
                deleteTemp.add(tempItem);
            }
        }
        if (deleteTemp.size() > 0)
            temp.removeAll(deleteTemp);
        // Uses the entities' own compareTo, so the base order is set by the entity class.
        Collections.sort(temp, new Comparator<Entity>() {
            @Override
            public int compare(Entity item1, Entity item2) {
                return item1.compareTo(item2);
            }
        });

        Entity movedSubscribe = null;
        Entity liveing = null;

        // The first status-2 account goes to the top, then the first status-1 account goes above
        // it. Example: [A, B(2), C(1)] becomes [B, A, C] and then [C, B, A].
        for (Entity item : temp) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 2) {
                movedSubscribe = item;
                break;
            }
        }
        if (movedSubscribe != null) {
            temp.remove(movedSubscribe);
            temp.add(0, movedSubscribe);
        }

        for (Entity item : temp) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 1) {
                liveing = item;
                break;
            }
        }
        if (liveing != null) {
            temp.remove(liveing);
            temp.add(0, liveing);
        }
        // Only items flagged unread count, and each type has its own rule. The scan stops at the
        // first item that sets hasUnRead. Type 4 assigns isTips(), so a false value there lets the
        // scan continue.
        boolean hasUnRead = false;
        for (Entity item : temp) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) item;
            if (!newMicrobbsBo.isUnreadFlag())
                continue;
            switch (newMicrobbsBo.getType()) {
                case 1://追踪
                    hasUnRead = true;
                    break;
                case 4:
                    hasUnRead = newMicrobbsBo.isTips();
                    break;
                case 8://天涯号订阅
                    if (newMicrobbsBo.getArticleType() != 8)
                        hasUnRead = true;
                    break;
                case 12://关注提示
                    NoticeBo noticeBo = (NoticeBo) newMicrobbsBo.getEntity();
                    if (!noticeBo.isMuted())
                        hasUnRead = true;
                    break;
                case 1001:
                    if (newMicrobbsBo.getId().equals("zhanduan") || newMicrobbsBo.getId().equals("systemmsg"))
                        hasUnRead = true;
                    break;
                default:
                    break;
            }

            if (hasUnRead)
                break;
        }
        // Sends 0 when something is unread and -1 otherwise, only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.onNewEventsHappen(0, hasUnRead ? 0 : -1);
            }
        }
        return temp;
    }

    // Builds the loading dialog used by showLoadingProgress.
    protected Dialog onCreateProgressDialog(Context context, String message) {
        return new LoadDataAsyncTaskDialog(context, message);
    }

    /**
     * 显示对话框
     */
    private void showLoadingProgress(Context context, String msg) {
        // Replaces the field with a new dialog. Any Throwable from show() is caught, so a failure
        // to show it does not end the load.
        progressDialog = onCreateProgressDialog(context, msg);
        if (null != progressDialog) {
            try {
                progressDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissLoadingProgress() {
        // Does nothing when no dialog was ever shown. Exceptions from dismiss() are caught.
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "==========================load new microBBS");
        // Reloads every time the tab resumes: cached rows first, then a network refresh unless one
        // is already running.
        loadUserMicrobbs();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_microbbs_main;
    }

    @Override
    protected TabEnum getTab() {
        return TabEnum.MICROBBS;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop arriving after destroy.
        EventBus.getDefault().unregister(this);
    }

    // Handles an unsubscribe done elsewhere: it deletes the stored rows, by account id when one is
    // given and by creator id otherwise, then removes the first matching item in memory. Under
    // EventBus's onEvent naming it runs on the posting thread.
    public void onEvent(TyAccountSubscribeEvent event) {
        if (mCurrentGetNewMicrobbsThread.mNewMicrobbs == null) return;
        if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
            String tyAccountId = event.getTyAccountId();
            int createUserId = event.getAnchorId();
            if (isAdded()) {
                User user = LoginUserManager.getLoginUser(configuration);
                if (user != null) {
                    if (!TextUtils.isEmpty(tyAccountId))
                        NewMicobbsDBDataManager.delete(getActivity(), tyAccountId, user.getLoginId());
                    else
                        NewMicobbsDBDataManager.deleteByCreateUserId(getActivity(), String.valueOf(createUserId), user.getLoginId());
                }
            }
            Entity item = null;
            if (!TextUtils.isEmpty(tyAccountId)) {
                for (Entity itemA : mCurrentGetNewMicrobbsThread.mNewMicrobbs) {
                    NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) itemA;
                    if (tyAccountId.equals(newMicrobbsBo.getId())) {
                        item = itemA;
                        break;
                    }
                }
            } else if (createUserId != 0) {
                for (Entity itemA : mCurrentGetNewMicrobbsThread.mNewMicrobbs) {
                    NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) itemA;
                    if (createUserId == newMicrobbsBo.getCreateUserId()) {
                        item = itemA;
                        break;
                    }
                }
            }
            // If neither id matched, item is null and the remove finds nothing to delete.
            mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(item);
            // Re-renders only once an adapter exists.
            if (null != mNewMicrobbsListAdapter)
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
        }
    }

    // Works in three stages: log a statistics event by type, open the screen for that type, then
    // mark the item read and save it. Ad rows leave early through clickAd.
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int index, long itemId) {
        NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) parent.getItemAtPosition(index);
        if (newMicrobbsBo == null) return;
        if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_AD) {
            clickAd(newMicrobbsBo.getCyAdvertisement(), view);
            return;
        }
        String microbbsTitle = newMicrobbsBo.getName();
        if (newMicrobbsBo.getType() == 1001)
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), microbbsTitle);
        else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_BLOG) {
            // Two named blog items log their own names; the others log the generic blog event. An
            // empty name logs nothing.
            if (!TextUtils.isEmpty(microbbsTitle)) {
                if (microbbsTitle.equals("涯叔"))
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), microbbsTitle);
                else if (microbbsTitle.equals(OFFICAL_ACTIVITY_STR))
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), microbbsTitle);
                else
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_blog);
            }
        } else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_MARK)
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_mark);
        else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_REPLY_REMIND)
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_reply_remind);
        else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tyh);
            // Also logs a separate event for the specific account ids listed in stateOfficialTyh.
            stateOfficialTyh(newMicrobbsBo.getId());
        } else
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_bulu);
        if (newMicrobbsBo.getType() == 1001) {
            String moduleId = newMicrobbsBo.getId();
            // The ids "collect" and "forum_remind" open their own screens. Any other module opens
            // the blog list and resets an uncleType of 1 to 0.
            if (moduleId.equals("collect"))
                startActivity(new Intent(getActivity(), MarkupUpdatePromptAcitivity.class));
            else if (moduleId.equals("forum_remind"))
                startActivity(new Intent(getActivity(), ForumRemindActivity.class));
            else {
                ActivityBuilder.showBlogListActivity(getActivity(), newMicrobbsBo);
                if (newMicrobbsBo.getUncleType() == 1)
                    newMicrobbsBo.setUncleType(0);
            }
        } else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_MARK) {
            ActivityBuilder.openNoteActivity(getActivity(), configuration,
                    ArticleDetailActivity.getNoteEntity(newMicrobbsBo.getEntity()));
            // Opens the note, clears the server-side update count on a task, and zeroes the local
            // unread state.
            updateTheRescount(newMicrobbsBo);
            newMicrobbsBo.setUnreadedNumber(0);
            newMicrobbsBo.setUnreadFlag(false);
        } else if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_REPLY_REMIND) {
            ReplyRemindBo remindBo = (ReplyRemindBo) newMicrobbsBo.getEntity();
            int floor = remindBo.getFloor();
            String replyername = remindBo.getReplyUserName();
            // A floor's page with 100 floors per page. Example: floor 250 gives 2 plus a
            // remainder, so page 3; floor 200 gives page 2; floor 0 gives page 0.
            int pageIndex = floor % 100 == 0 ? floor / 100 : floor / 100 + 1;
            ActivityBuilder.openNormalNoteActivity(getActivity(), configuration,
                    ArticleDetailActivity.getNoteEntity(remindBo), pageIndex, String.valueOf(floor), true, false, false, replyername);
        } else if (newMicrobbsBo.getType() != NewMicrobbsBo.TYPE_EMCEE) {
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                String id = newMicrobbsBo.getId();
                // These three fixed account ids open forum modules instead of the account's own
                // screens.
                if ("1411".equals(id)) {
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId("news");
                    ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                } else if ("101978".equals(id)) {
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId("lookout");
                    ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                } else if ("3962".equals(id)) {
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId("410");
                    ActivityBuilder.showForumModuleActivity(getActivity(), forumModule);
                } else if (newMicrobbsBo.getLiveStatus() == 1 || newMicrobbsBo.getLiveStatus() == 2) {
                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_ty_enter_liveroom);
                    ActivityBuilder.showLivePlayerActivtiy(getActivity(), newMicrobbsBo.getCreateUserId(), 0);
                } else {
                    // Routes by article type: 0 opens the article when an index id exists and the
                    // profile otherwise; 1 opens the column; 2, 8 and 16 open the post list; any
                    // other value opens the profile.
                    if (newMicrobbsBo.getArticleType() == 0) {
                        if (!TextUtils.isEmpty(newMicrobbsBo.getIndexId())) {
                            ActivityBuilder.showTyAccountArticleActivity(getActivity(), newMicrobbsBo.getId(), newMicrobbsBo.getIndexId());
                        } else {
                            User user = new User();
                            user.setLoginId(newMicrobbsBo.getCreateUserId());
                            ActivityBuilder.showMyProfileActivity(getActivity(), user);
                        }
                    } else if (newMicrobbsBo.getArticleType() == 1) {
                        ActivityBuilder.showTyAccountColumnActivity(getActivity(), newMicrobbsBo.getId(), newMicrobbsBo.getIndexId(), newMicrobbsBo.getCreateUserId());
                    } else if (newMicrobbsBo.getArticleType() == 2 || newMicrobbsBo.getArticleType() == 8 || newMicrobbsBo.getArticleType() == 16) {
                        ActivityBuilder.showUserPostListActivity(getActivity(), newMicrobbsBo.getCreateUserId(), newMicrobbsBo.getName());
                    } else {
                        User user = new User();
                        user.setLoginId(newMicrobbsBo.getCreateUserId());
                        ActivityBuilder.showMyProfileActivity(getActivity(), user);
                    }
                }
                // Local unread state is cleared, and the server count is cleared through the task.
                newMicrobbsBo.setUnreadedNumber(0);
                newMicrobbsBo.setUnreadFlag(false);
                updateTheRescount(newMicrobbsBo);
            } else if (newMicrobbsBo.isFollowNotice()) {
                NoticeBo noticeBo = (NoticeBo) newMicrobbsBo.getEntity();
                // A type-2 notice opens the comment screen, built from the notice's fields. It is
                // started through the host activity, so the result goes to the activity rather
                // than to this fragment.
                if (noticeBo.getType() == 2) {
                    NoteContent noteContent = new NoteContent();
                    noteContent.setAuthorId(noticeBo.getToUserId());
                    noteContent.setStepNumber(noticeBo.getFloor());
                    noteContent.setReplyId(noticeBo.getReplyId());
                    ForumNote forumNote = new ForumNote();
                    forumNote.setCategoryId(noticeBo.getItem());
                    forumNote.setNoteId(noticeBo.getArticleId());
                    forumNote.setTitle(noticeBo.getTitle());
                    forumNote.setAuthorId(noticeBo.getToUserId());
                    forumNote.setNoteType(noticeBo.getNoteType());
                    forumNote.setFloor(noticeBo.getFloor());
                    forumNote.setReplyId(noticeBo.getReplyId());
                    forumNote.setCommentId(noticeBo.getCommentId());
                    ForumNotePageList notePageList = new ForumNotePageList();
                    notePageList.setAuthorId(noticeBo.getAuthorId());
                    notePageList.setCategoryId(noticeBo.getItem());
                    notePageList.setTitle(noticeBo.getTitle());
                    notePageList.setNoteId(noticeBo.getArticleId());
                    notePageList.setClickCount(noticeBo.getArticleClickCount());
                    notePageList.setReplyCount(noticeBo.getArticleReplyCount());
                    Intent intent = new Intent(getActivity(), NoteCommentActivity.class);
                    intent.putExtra("constant_secretbbs_flag", false);
                    intent.putExtra("constant_laiba_flag", false);
                    intent.putExtra("boolean_value", true);
                    intent.putExtra("constant_note", notePageList);
                    intent.putExtra("constant_data", noteContent);
                    intent.putExtra("constant_forumid", forumNote);
                    intent.putExtra("is_comment", true);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 4101);
                    }
                } else {
                    // Other notice types open the note at the notice's floor, with the same
                    // 100-per-page formula as above.
                    int floor = noticeBo.getFloor();
                    String toUserName = noticeBo.getToUserName();
                    int pageIndex = floor % 100 == 0 ? floor / 100 : floor / 100 + 1;
                    ActivityBuilder.openNormalNoteActivity(getActivity(), configuration,
                            ArticleDetailActivity.getNoteEntity(noticeBo), pageIndex, String.valueOf(floor), true, false, false, toUserName);
                }
            } else {
                ActivityBuilder.showBlogListActivity(getActivity(), newMicrobbsBo);
                if (newMicrobbsBo.getUncleType() == 1)
                    newMicrobbsBo.setUncleType(0);
            }
        }
        User user = LoginUserManager.getLoginUser(configuration);
        // Every click that does not leave early ends here: the item is shown as read and saved.
        // The user is null for visitors.
        newMicrobbsBo.setUnreadFlag(false);
        NewMicobbsDBDataManager.insertOrUpdate(getActivity(), newMicrobbsBo, user);
    }

    // Maps fixed account ids to their own statistics events; any id not listed logs nothing here.
    private void stateOfficialTyh(String tyh) {
        if ("1497".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tyrb);
        } else if ("1491".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_xgwh);
        } else if ("1412".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_ttjd);
        } else if ("1409".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_shms);
        } else if ("1408".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_yybl);
        } else if ("1407".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tyjx);
        } else if ("1406".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_qcxy);
        } else if ("1405".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_cjkt);
        } else if ("1404".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_wdjc);
        } else if ("1403".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_jctw);
        } else if ("1402".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_qgsh);
        } else if ("1411".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_xwzp);
        } else if ("1496".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_jchd);
        } else if ("1162".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tywx);
        } else if ("3962".equals(tyh)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_zbtd);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {

        // Visitors get no menu, but the method still returns true, so the long press counts as
        // handled.
        final User user = LoginUserManager.getLoginUser(configuration);
        if (user != null) {
            final NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) parent.getItemAtPosition(index);
            int type = newMicrobbsBo.getType();
            String name = newMicrobbsBo.getName();
            if (!TextUtils.isEmpty(name)) {
                // The named blog item and type 1001 return false, so the long press is not
                // consumed and no menu opens.
                if (name.equals(getString(R.string.ya_shu)))
                    return false;
            }
            if (type == 1001)
                return false;
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_click);
            SingleListDialog menuDialog = new SingleListDialog(getActivity());
            menuDialog.setCanceledOnTouchOutside(true);
            menuDialog.setTitleVisible(false);
            // Deleting an ad records a close time and a statistics event for that ad slot, then
            // removes the ad at the list position minus one.
            if (newMicrobbsBo.isAd()) {
                menuDialog.setListEntries(new String[]{getString(R.string.delete)}, new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(int operType) {
                        if (operType == 0) {
                            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_delete);
                            CyAdvertisementManager.setCyAdCloseTime(configuration, 10030138);
                            CyAdvertisementManager.statEvent(getActivity(), 10030138);
                            mNewMicrobbsListAdapter.removeAd(index - 1);
                        }
                    }
                });
            } else if (newMicrobbsBo.isTips() || newMicrobbsBo.isReplyRemind() || newMicrobbsBo.isEme() || newMicrobbsBo.isJingCaiHuoDong()) {
                menuDialog.setListEntries(new String[]{getString(R.string.delete)}, new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(int operType) {
                        if (operType == 0) {
                            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_delete);
                            // A local delete stamps the time, which lets sortList show a live
                            // account again after an hour. Nothing is sent to the server.
                            Date newDate = new Date();
                            newMicrobbsBo.setDeleteTime(newDate.getTime());
                            newMicrobbsBo.setDeleted(true);
                            NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                            mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                            listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                        }
                    }
                });
            } else if (type == 11) {
                menuDialog.setListEntries(
                        getResources().getStringArray(R.array.microbbstab_listview_markup_actions),
                        new OnDialogItemClickListener() {
                            @Override
                            public void onItemClickListener(int operType) {
                                switch (operType) {
                                    case 0:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_cancel_mark_alert);
                                        cancelMarkAlert(newMicrobbsBo, user);
                                        break;
                                    case 1:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_delete);
                                        newMicrobbsBo.setDeleted(true);
                                        NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                                        mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                        break;
                                    default:
                                }
                            }
                        }
                );
            } else if (newMicrobbsBo.isTribe()) {
                menuDialog.setListEntries(
                        getResources().getStringArray(R.array.microbbstab_listview_tribe_actions),
                        new OnDialogItemClickListener() {
                            @Override
                            public void onItemClickListener(int operType) {
                                switch (operType) {
                                    case 0:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_cancel_mark_alert);
                                        cancelMarkAlert(newMicrobbsBo, user);
                                        break;
                                    case 1:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_delete);
                                        newMicrobbsBo.setDeleted(true);
                                        NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                                        mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
                                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                        break;
                                    default:
                                }
                            }
                        }
                );
            } else if (newMicrobbsBo.isFollowNotice()) {
                final NoticeBo noticeBo = (NoticeBo) newMicrobbsBo.getEntity();
                String[] newNoticeOptions;
                // Muted notices get the menu whose first row unmutes; others get the one whose
                // first row mutes. cancelNoticeAlert relies on this row order.
                if (noticeBo.isMuted()) {
                    newNoticeOptions = getResources().getStringArray(R.array.microbbstab_listview_notice_actions_muted);
                } else {
                    newNoticeOptions = getResources().getStringArray(R.array.microbbstab_listview_notice_actions_normal);
                }
                menuDialog.setListEntries(
                        newNoticeOptions,
                        new OnDialogItemClickListener() {
                            @Override
                            public void onItemClickListener(int operType) {
                                // Row 2 keeps this default delete tip. A confirmation appears only
                                // while that action's first-time flag is still true, which is the
                                // default when unset.
                                int msgRes = R.string.follow_notice_group_delete_tip;
                                boolean shouldRemind = false;
                                switch (operType) {
                                    case 0:
                                        if (noticeBo.isMuted()) {
                                            msgRes = R.string.follow_notice_group_unmute_tip;
                                            shouldRemind = SharedPreUtils.getInstance().getBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE, true);
                                        } else {
                                            msgRes = R.string.follow_notice_group_mute_tip;
                                            shouldRemind = SharedPreUtils.getInstance().getBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE, true);
                                        }
                                        break;
                                    case 1:
                                        msgRes = R.string.follow_notice_group_exit_tip;
                                        shouldRemind = SharedPreUtils.getInstance().getBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT, true);
                                        break;
                                    case 2:
                                        shouldRemind = SharedPreUtils.getInstance().getBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE, true);
                                        break;
                                }
                                if (shouldRemind) {
                                    // Copied into a final local so the dialog's inner listener can
                                    // read it.
                                    final int finalOperType = operType;
                                    MessageDialog messageDialog = new MessageDialog(getContext());
                                    messageDialog.setTitle(msgRes);
                                    messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Button index 1 runs the action; any other button
                                            // only closes the dialog.
                                            if (which == 1) {
                                                cancelNoticeAlert(newMicrobbsBo, user, finalOperType, noticeBo.isMuted());
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    messageDialog.show();
                                } else {
                                    cancelNoticeAlert(newMicrobbsBo, user, operType, noticeBo.isMuted());
                                }
                            }
                        }
                );
            } else {
                // Row 0 unfollows through the server and removes the item only on success; row 1
                // deletes it locally and, for blogs, also deletes the stored blog row.
                menuDialog.setListEntries(
                        getResources().getStringArray(R.array.microbbstab_listview_actions),
                        new OnDialogItemClickListener() {

                            @Override
                            public void onItemClickListener(int operType) {
                                switch (operType) {
                                    case 0:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_cancel_follow);
                                        if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                                            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_ty_cancel_follow);
                                        }
                                        cancelFollow(newMicrobbsBo, user);
                                        break;
                                    case 1:
                                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_delete);
                                        Date date = new Date();
                                        newMicrobbsBo.setDeleteTime(date.getTime());
                                        newMicrobbsBo.setDeleted(true);
                                        NewMicobbsDBDataManager.update(getActivity(), newMicrobbsBo, user);
                                        if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                                            BlogDBDataManager dbManager = new BlogDBDataManager(getActivity());
                                            dbManager.delete(user.getLoginId(), newMicrobbsBo.getId());
                                        }
                                        mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);

                                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                        break;
                                    default:
                                }
                            }
                        });
            }

            menuDialog.show();
        }
        return true;
    }

    @Override
    public void onLoginStatusChanged() {

        // Only empties the list on the UI thread. The next loadUserMicrobbs, for example in
        // onResume, switches to the new account's loader.
        getActivity().runOnUiThread(() -> clearList());
    }

    @Override
    public void onNightModeChanged() {
        // Reapplies the list styling and refreshes the pull view, the empty view and the adapter
        // for the new mode.
        EntityListView.initList(mListView.getRefreshableView(), false);
        mListView.setNightModeChanged();
        if (mEmptyViewHelper != null)
            mEmptyViewHelper.onNightModeChanged();
        if (mNewMicrobbsListAdapter != null)
            mNewMicrobbsListAdapter.notifyDataSetChanged();
    }


    // Does nothing; the comment screen started from a notice reports to the host activity instead.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // Does nothing; refreshes come from the pull-down listener, onResume and the retry button,
    // each calling loadUserMicrobbs.
    @Override
    public void onRefresh() {

    }

    // Keeps the first copy of each element, compared with equals, and returns the same list.
    // Example: [a, b, a, c, b] loses index 2 when i is 0, giving [a, b, c, b], then index 3 when i
    // is 1, giving [a, b, c].
    public List<Entity> removeDuplicates(List<Entity> oldList)//移除旧集合中的重复元素
    {
        for (int i = 0; i < oldList.size() - 1; i++)//选定一个元素，逐一比较，用逆序可以避免在比较过程中数组长度改变
        {
            for (int j = oldList.size() - 1; j > i; j--) {
                if (oldList.get(j).equals(oldList.get(i)))//如果有相等的，将其删除
                {
                    oldList.remove(j);
                }
            }
        }
        return oldList;
    }

    // Does nothing; onGetAsyncLoadData returns false and its result is not used.
    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object object) {

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {

    }

    // Both flags must be true before toast2OpenNotify prompts.
    private boolean parentVisible = true;
    private boolean visibleToUser = true;

    // Called with the visibility of the containing screen; each change may trigger the
    // notification prompt.
    public void setParentVisible(boolean isVisible) {
        this.parentVisible = isVisible;
        toast2OpenNotify();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        toast2OpenNotify();
    }

    // Asks the user to turn on notifications only when the tab is visible, the list has items and
    // a user is logged in.
    private void toast2OpenNotify() {
        if (parentVisible && visibleToUser) {
            if (mNewMicrobbsListAdapter != null && mNewMicrobbsListAdapter.getCount() > 0) {
                User user = LoginUserManager.getLoginUser(configuration);
                if (user != null) {
                    OpenNotifyUtils.getInstance().toast2Open(getContext(), user.getLoginId(), 1);
                }
            }
        }
    }

    // Removes each listed id from memory by way of equals against a new object that holds only
    // that id, then deletes the stored marks for the logged-in user. No re-render happens here;
    // the next render shows the change.
    public void onEvent(MarkIdsList idsList) {
        List<String> lists = idsList.getList();
        if (null == lists || lists.size() < 1) {
            return;
        }
        if (mCurrentGetNewMicrobbsThread.mNewMicrobbs != null)
            for (int i = 0; i < lists.size(); i++) {
                NewMicrobbsBo newMicrobbsBo = new NewMicrobbsBo();
                newMicrobbsBo.setId(lists.get(i));
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
            }
        if (isAdded()) {
            User user = LoginUserManager.getLoginUser(configuration);
            if (user != null)
                NewMicobbsDBDataManager.deleteMarks(getActivity(), idsList, user.getLoginId());
        }

    }

    // Removes the matching category from memory only; nothing is deleted from the database or
    // re-rendered.
    public void onEvent(CategoryIdForDelete categoryIdForDelete) {
        if (categoryIdForDelete.isToDelete() && mCurrentGetNewMicrobbsThread.mNewMicrobbs != null) {
            NewMicrobbsBo newMicrobbsBo = new NewMicrobbsBo();
            newMicrobbsBo.setId(categoryIdForDelete.getCategoryId());
            mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
        }
    }

    // Returns null when the article id is empty. Integer.parseInt throws NumberFormatException on
    // a non-numeric id. Article types 2, 8 and 16 set the video or note type; any other value sets
    // neither.
    private ForumNote convertToForumNote(NewMicrobbsBo item) {
        ForumNote forumNote = new ForumNote();
        forumNote.setAuthor(item.getName());
        forumNote.setTitle(item.getLatestContentTitle());
        forumNote.setCategoryId(item.getBbsItemId());
        if (TextUtils.isEmpty(item.getBbsArticleId())) return null;
        forumNote.setNoteId(Integer.parseInt(item.getBbsArticleId()));
        forumNote.setAuthorId(item.getCreateUserId());
        if (item.getArticleType() == 2) {
            forumNote.setVideoType("vision");
        } else if (item.getArticleType() == 8) {
            forumNote.setNoteType("文章");
        } else if (item.getArticleType() == 16) {
            forumNote.setNoteType("图说");
        }
        return forumNote;
    }

    // Both callers in onItemClick pass mark or account items, so data is always set. Account items
    // clear their subscription count; marks clear their update count and the local prompt row.
    private void updateTheRescount(final NewMicrobbsBo item) {
        TaskData data = null;
        if (item.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
            data = new TaskData(TASK_TYSUBSCRIBE_UPDATE_RESCOUNT, item, false);
        } else if (item.getType() == NewMicrobbsBo.TYPE_MARK) {
            data = new TaskData(TASK_MARK_UPDATE_RESCOUNT, item.getEntity(), false);
        }

        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data).execute();
    }

    // Called on the task thread. The local prompt row is deleted through publishProcessData
    // whatever the server returns, and the caller ignores the return value.
    private ClientRecvObject updateMarkResCount(IAsyncLoadDataPublishable task, MarkBo bo) {
        if (null == bo) {
            return null;
        }
        ClientRecvObject clientRecvObject = MarkConnector.updateMarkCount(getActivity(), bo.getCategoryId(),
                bo.getNoteId(), LoginUserManager.getLoginUser(configuration));
        task.publishProcessData(bo);
        return clientRecvObject;
    }

    // Dispatches by task type and always returns false.
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        TaskData taskData = (TaskData) data;
        if (TASK_MARK_UPDATE_RESCOUNT == taskData.getType()) {
            updateMarkResCount(task, (MarkBo) taskData.getObjectData());
        } else if (TASK_TYSUBSCRIBE_UPDATE_RESCOUNT == taskData.getType()) {
            User user = LoginUserManager.getLoginUser(configuration);
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) taskData.getObjectData();
            if (user != null)
                NewMicrobbsBlogConnector.clearUpdateCount(getActivity(), newMicrobbsBo.getId(), 8, user);
        }
        return false;
    }

    // Runs on the thread the task publishes progress to, and deletes the mark's update-prompt row
    // for the logged-in user id.
    @Override
    public void onAsyncLoadUpdateDataProcess(Object taskData, Object... values) {
        TaskData data = (TaskData) taskData;
        if (TASK_MARK_UPDATE_RESCOUNT == data.getType()) {
            int userId = LoginUserManager.getLoginedUserId(configuration);
            MarkBo item = (MarkBo) values[0];
            MarkupUpdatePromptDBDataManager.delete(getActivity(), userId, item);
        }
    }

    // Requests ads for the "first_dynamic" slot with one ad id, passing this fragment as the DSP
    // callback. Each direct ad is inserted at adapter position 7; an empty or null result inserts
    // nothing.
    private void loadAd() {
        new LoadCyAdvertisementTask(getActivity(), new CyAdvertisementCallBack() {
            @Override
            public void onAdLoaded(List<CYAdvertisement> advertisements, int[] adFuncId) {
                if (advertisements == null || advertisements.size() <= 0) return;
                for (Entity ad : advertisements) {
                    if (ad instanceof CYAdvertisement) {
                        CYAdvertisement cyAdvertisement = (CYAdvertisement) ad;
                        mNewMicrobbsListAdapter.insertAd(cyAdvertisement, 7);
                    }
                }
            }
        }, "first_dynamic", this, new int[]{10030138}).execute();
    }

    // DSP entries are resolved by LoadDspAdTask, and only the first result is inserted, and only
    // when its id matches the requested slot id. Each third-party entry is fetched separately, and
    // every ad it returns goes in at position 7.
    @Override
    public void onCyAdDspLoaded(List<Entity> cyAdvertisements, List<Entity> thirdAds) {
        if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
            LoadDspAdTask dspTask = new LoadDspAdTask(getActivity(), "first_dynamic", cyAdvertisements, new DspAdCallBack() {
                @Override
                public void onDspAdLoaded(List<Entity> cyAdvertisements) {
                    if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                        Entity entity = cyAdvertisements.get(0);
                        if (entity instanceof CYAdvertisement) {
                            CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                            if (cyAdvertisement.getId() == 10030138)
                                mNewMicrobbsListAdapter.insertAd(cyAdvertisement, 7);
                        }
                    }
                }
            });
            dspTask.execute();
        }
        if (thirdAds != null) {
            for (int i = 0; i < thirdAds.size(); i++) {
                final ThirdAdBo thirdAdBo = (ThirdAdBo) thirdAds.get(i);
                ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(), getActivity(), thirdAdBo.getId(), new DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> cyAdvertisements) {
                        if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                            for (Entity entity : cyAdvertisements) {
                                if (entity instanceof CYAdvertisement) {
                                    CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                                    if (cyAdvertisement != null)
                                        mNewMicrobbsListAdapter.insertAd(cyAdvertisement, 7);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // Forwards the click to the ad manager with the view and the slot name, then logs it; a null
    // ad is ignored.
    private void clickAd(CYAdvertisement cyAdvertisement, View view) {
        if (cyAdvertisement != null) {
            CyAdvertisementManager.clickEvent(this.getActivity(), cyAdvertisement, view, "first_dynamic");
            UserEventStatistics.stateNewMicroBBSEvent(getContext(), R.string.stat_microbbs_attention_advertisement);
        }
    }
}
