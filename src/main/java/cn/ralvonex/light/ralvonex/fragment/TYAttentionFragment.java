/*
 * A fragment that shows a list of followed updates: accounts, blogs, tribes, followed notices and
 * bookmarked posts. Each login id, or the visitor id, owns a GetNewMicrobbsThread runnable whose
 * mNewMicrobbs list is first loaded from NewMicobbsDBDataManager. A background thread then merges
 * server pages into that list and saves it back. Progress goes through mGetMessageHandler, whose
 * GET_MEASSAGE_SUCCESS message makes sortList dedupe, filter, order and badge the list before the
 * adapter redraws. Click and long-click handlers open screens or change entries. Server calls run
 * on plain threads that answer through per-call Handlers, and EventBus onEvent methods prune
 * entries that were removed elsewhere.
 */
package cn.ralvonex.light.ralvonex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralvonex.ad.cy.CYAdvertisement;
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
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NewMicrobbsListAdapter;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.bo.CategoryIdForDelete;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.NewMicrobbsBoList;
import cn.ralvonex.light.bo.ReplyRemindBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.bo.UserAllMicrobbsList;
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
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.ralvonex.SubFragmentBase;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.light.ui.MarkupUpdatePromptAcitivity;
import cn.ralvonex.light.ui.NoteCommentActivity;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Handler.Callback receives the messages posted to mGetMessageHandler. AsyncLoadDataListenerEx
 * receives the LoadDataAsyncTaskEx work started by updateTheRescount. CyAdDspCallBack receives the
 * ad lists requested by loadAd. onDestroy unregisters the fragment from the default EventBus, and
 * the onEvent methods are its subscriber entry points.
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class TYAttentionFragment extends SubFragmentBase implements AdapterView.OnItemClickListener, Handler
        .Callback, AdapterView.OnItemLongClickListener, AsyncLoadDataListenerEx, CyAdDspCallBack {
    public static final String FirstRefreshSub = "FirstRefreshSub";
    // These four preference keys are first-use flags for the followed-notice actions. The
    // long-click dialog reads each one with a default of true to decide whether to ask for
    // confirmation. cancelNoticeAlert writes false once that action has run, so each confirmation
    // appears only until its action has been done once.
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE = "first_setting_follow_notice_mute";
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE = "first_setting_follow_notice_unmute";
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT = "first_setting_follow_notice_exit";
    public static final String SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE = "first_setting_follow_notice_delete";
    // onItemClick compares blog entry names with this string and sends the name itself as the
    // statistics event instead of the generic blog-click resource.
    public static final String OFFICIAL_ACTIVITY_STR = "天涯精选";
    private static final String TAG = TYAttentionFragment.class.getSimpleName();
    // The login id is appended to this key to form the cache key, so each account keeps its own
    // timestamp. For example, login 42 uses "key_last_update_time42". updateData reads the stored
    // value as cacheTime for the account request and writes back the newest positive server time
    // after paging.
    private static final String KEY_LAST_UPDATE_TIME = "key_last_update_time";
    // handleMessage on mGetMessageHandler has cases for only GET_MEASSAGE_SUCCESS and
    // DISIMISS_LOADING. The unsubscribe, mark-alert and follow-notice codes are read only by the
    // one-off Handlers created in cancelFollow, cancelMarkAlert and cancelNotice.
    private static final int DISIMISS_LOADING = 3;
    private static final int GET_MEASSAGE_SUCCESS = 0;
    private static final int GET_MESSAFE_FAILED = 1;
    private static final int UNSUBSCRIBE_SUCCESS = 110;
    private static final int UNSUBSCRIBE_FAIL = 111;
    private static final int CANCEL_MARK_UPDATE_ALERT_SUCCESS = 113;
    private static final int CANCEL_MARK_UPDATE_ALERT_FAIL = 114;
    private static final int CANCEL_MARK_UPDATE_ALERT_TWICE = 115;
    private static final int DELETE_USER_FOLLOW_NOTICE_SUCCESS = 116;
    private static final int DELETE_USER_FOLLOW_NOTICE_FAIL = 117;
    private static final int GET_AD = 5;
    private static final int NEW_MICROBBS_PAGE_SIZE = 50;
    // Task type tags stored in TaskData. onGetAsyncLoadData and onAsyncLoadUpdateDataProcess
    // branch on them to pick the mark-count work or the account-count work.
    private static final int TASK_MARK_UPDATE_RESCOUNT = 3;
    private static final int TASK_TYSUBSCRIBE_UPDATE_RESCOUNT = 4;
    private NewMicrobbsListAdapter mAdapter;
    // This is the runnable for the account that loadData last saw. Its mNewMicrobbs is the list
    // that every click handler, event handler and redraw reads and mutates, so loadData must have
    // run before any of them is used.
    private GetNewMicrobbsThread mCurrentGetNewMicrobbsThread;
    // Keyed by login id, or by UserUtils.VISITORUSERID when nobody is logged in. Switching back to
    // an account reuses its runnable together with its list and its isGettingUpdate flag.
    private final HashMap<Integer, GetNewMicrobbsThread> mGetNewMicrobbsThreadMap = new HashMap<>();
    private Dialog progressDialog = null;
    // Cleared after the first load that finds a network connection, so only that load can open the
    // blocking progress dialog.
    private boolean isFirstCreate = true;
    // Set by cancelFollow before the unsubscribe request is sent. updateData drops server entries
    // with this id so an entry being unfollowed does not come back mid-request, then resets the
    // field to "" after each merged page.
    private String curDeletingMicrobbsID;
    // Bound to the looper of the thread that constructs the fragment, with this fragment as its
    // callback. Background updates post here so adapter changes run on that looper instead of the
    // worker thread.
    private final Handler mGetMessageHandler = new Handler(Looper.myLooper(), this);
    // Both visibility flags must be true, along with a non-empty adapter, before toast2OpenNotify
    // prompts the user to enable notifications.
    private boolean parentVisible = true;
    private boolean visibleToUser = true;

    // The Handler is created on the calling thread, the UI thread for a dialog click, so its
    // handleMessage runs there once unsubscribeMicrobbs finishes on the new thread. On success the
    // entry is removed from the database, from memory and, for blogs, from the blog info table. On
    // failure only a toast is shown and the entry stays.
    private void cancelFollow(final NewMicrobbsBo bo, final User user) {
        curDeletingMicrobbsID = bo.getId();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply can arrive after the fragment has been detached, when getActivity
                // would no longer give a usable context for the database and adapter calls below.
                if (!isAdded()) {
                    return;
                }
                int cMsg = msg.what;
                if (cMsg == UNSUBSCRIBE_SUCCESS) {
                    if (user == null) {
                        return;
                    }
                    NewMicobbsDBDataManager.delete(getActivity(), bo, user.getLoginId());
                    // The entry is removed from the list and also flagged as deleted, so sortList
                    // skips it even if an equal copy survives elsewhere in the list.
                    mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                    bo.setDeleted(true);
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    if (bo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                        BlogInfosDBDataManager.deleteById(getActivity(), bo.getId(), user.getLoginId());
                    }
                } else if (cMsg == UNSUBSCRIBE_FAIL) {
                    Log.d(TAG, "cancelFollow");
                    ContextUtils.showToast(getActivity(), R.string.cancel_order_failed);
                }
            }
        };

        new Thread(() -> unsubscribeMicrobbs(bo, user, handler)).start();
    }

    // closeMarkAlert has already hidden the entry and removed it from mNewMicrobbs on the worker
    // thread before replying. The handler therefore only redraws, and it does so the same way for
    // success, for failure and for an alert that was already switched off
    // (CANCEL_MARK_UPDATE_ALERT_TWICE).
    private void cancelMarkAlert(final NewMicrobbsBo bo, final User user) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                int cMsg = msg.what;
                if (cMsg == CANCEL_MARK_UPDATE_ALERT_SUCCESS || cMsg == CANCEL_MARK_UPDATE_ALERT_TWICE) {
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                } else if (cMsg == CANCEL_MARK_UPDATE_ALERT_FAIL) {
                    Log.d(TAG, "cancelMarkAlert CANCEL_MARK_UPDATE_ALERT_FAIL");
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                }
            }
        };

        new Thread(() -> closeMarkAlert(bo, user, handler)).start();
    }

    // cancelNoticeAlert changes local state before calling this method. The handler's
    // handleMessage has no body, so neither the success code nor the failure code from
    // deleteFollowNotice changes the list.
    private void cancelNotice(final NewMicrobbsBo bo, final User user, int operType) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        new Thread(() -> deleteFollowNotice(bo, operType, user, handler)).start();
    }

    // The operation type is the dialog row: 0 toggles mute, 1 exits and 2 deletes. The server is
    // told 3 to unmute, 1 to mute and 2 to exit, and delete makes no server call. Each branch
    // clears its first-use flag, updates and saves the entry, then redraws. Type -1, from an
    // unexpected row, matches no case and does nothing.
    private void cancelNoticeAlert(NewMicrobbsBo bo, User user, int operationType, boolean isMuted) {
        switch (operationType) {
            case 0:
                if (isMuted) {
                    SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE, false);
                    ((NoticeBo) bo.getEntity()).setStatus(0);
                    NewMicobbsDBDataManager.update(getActivity(), bo, user);
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    cancelNotice(bo, user, 3);
                } else {
                    SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE, false);
                    ((NoticeBo) bo.getEntity()).setStatus(1);
                    NewMicobbsDBDataManager.update(getActivity(), bo, user);
                    listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    cancelNotice(bo, user, 1);
                }
                break;

            case 1:
                SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT, false);
                // The row is kept in the database with its deleted flag set instead of being
                // removed. In updateData, a server notice with the same id, a changed time and a
                // positive unread count clears the flag again.
                bo.setDeleted(true);
                NewMicobbsDBDataManager.update(getActivity(), bo, user);
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                cancelNotice(bo, user, 2);
                break;

            case 2:
                SharedPreUtils.getInstance().putBoolean(SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE, false);
                bo.setDeleted(true);
                NewMicobbsDBDataManager.update(getActivity(), bo, user);
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                break;
        }
    }

    // A null ad is ignored. "first_dynamic" is the same placement tag used when the ads were
    // loaded, in loadAd and onCyAdDspLoaded.
    private void clickAd(CYAdvertisement adBo, View view) {
        if (adBo != null) {
            CyAdvertisementManager.clickEvent(getActivity(), adBo, view, "first_dynamic");
            UserEventStatistics.stateNewMicroBBSEvent(getContext(), R.string.stat_microbbs_attention_advertisement);
        }
    }

    // Returns null when the entry has no article id. Otherwise the id is parsed with
    // Integer.parseInt, which throws NumberFormatException for non-numeric text. Article type 2
    // sets a video type, types 8 and 16 each set their own note-type label, and any other type
    // leaves both unset.
    private ForumNote convertToForumNote(NewMicrobbsBo bulusBo) {
        ForumNote note = new ForumNote();
        note.setAuthor(bulusBo.getName());
        note.setTitle(bulusBo.getLatestContentTitle());
        note.setCategoryId(bulusBo.getBbsItemId());
        if (!TextUtils.isEmpty(bulusBo.getBbsArticleId())) {
            note.setNoteId(Integer.parseInt(bulusBo.getBbsArticleId()));
            note.setAuthorId(bulusBo.getCreateUserId());

            if (bulusBo.getArticleType() == 2) {
                note.setVideoType("vision");
            } else if (bulusBo.getArticleType() == 8) {
                note.setNoteType("文章");
            } else if (bulusBo.getArticleType() == 16) {
                note.setNoteType("图说");
            }

            return note;
        }
        return null;
    }

    // dismiss can throw when the dialog's window is no longer attached. The exception is printed
    // and ignored, so a failed dismiss never interrupts the DISIMISS_LOADING handling.
    private void dismissLoadingProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Only marks the page as needing a login and a network connection. The list itself is built
    // lazily by listAdapterNotifyChanged.
    @Override
    protected void initContentView(View view) {
        setNeedLogin(true);
        setNeedNetwork(true);
    }

    // Callers pass a list that has already been sorted. When no adapter exists yet, the argument
    // is not used: a new adapter is built from a fresh sortList of the current runnable's list and
    // attached. In that case sortList runs twice, and its unread report to MainActivity is sent
    // twice.
    public void listAdapterNotifyChanged(List<Entity> newMicrobbsList) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged(newMicrobbsList);
        } else {
            mAdapter = new NewMicrobbsListAdapter(getActivity(), sortList(mCurrentGetNewMicrobbsThread
                    .mNewMicrobbs));
            mListView.setAdapter(mAdapter);
        }
    }

    // The current runnable's user is compared with the logged-in user. If the login changed since
    // loadData last picked a runnable, the redraw is skipped until loadData switches to the new
    // account's runnable. Returning false lets Handler continue to its own handleMessage, which
    // does nothing because this Handler has no subclass.
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case GET_MEASSAGE_SUCCESS:
                User user = mCurrentGetNewMicrobbsThread.getUser();
                int userId;
                if (user == null) {
                    userId = UserUtils.VISITORUSERID;
                } else {
                    userId = user.getLoginId();
                }

                User currentUser = LoginUserManager.getLoginUser(mConfiguration);
                if ((currentUser != null && userId == currentUser.getLoginId()) || (currentUser == null && userId ==
                        UserUtils.VISITORUSERID)) {
                    if (mAdapter != null) {
                        // A recreated view can leave the existing adapter detached from the new
                        // ListView, so it is reattached before being refreshed.
                        if (mListView != null && ((ListView) mListView.getRefreshableView())
                                .getAdapter() == null) {
                            mListView.setAdapter(mAdapter);
                        }
                        this.listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    } else if (mListView != null) {
                        this.listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    }
                }

                break;

            // Closes the first-load dialog and ends the pull-to-refresh animation. This case has
            // no break but falls into default, which only breaks.
            case DISIMISS_LOADING:
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            default:
                break;
        }

        return false;
    }

    // Synchronized on the fragment, the same lock that sortList and the runnable's list changes
    // use. If the account's runnable is still updating, nothing happens. Otherwise the list is
    // replaced from the database, shown if it has visible entries, and a new thread merges server
    // data when online. Offline, DISIMISS_LOADING is posted instead so no loading state stays
    // open.
    @Override
    public synchronized void loadData() {
        User currentUser = LoginUserManager.getLoginUser(mConfiguration);
        mCurrentGetNewMicrobbsThread = mGetNewMicrobbsThreadMap.get(currentUser == null ? UserUtils.VISITORUSERID :
                currentUser.getLoginId());

        if (mCurrentGetNewMicrobbsThread == null) {
            mCurrentGetNewMicrobbsThread = new GetNewMicrobbsThread(currentUser, getActivity());
            mGetNewMicrobbsThreadMap.put(currentUser == null ? UserUtils.VISITORUSERID : currentUser.getLoginId(), mCurrentGetNewMicrobbsThread);
        }

        if (!mCurrentGetNewMicrobbsThread.isGettingUpdate) {
            mCurrentGetNewMicrobbsThread.initData();

            // Checking the size after sortList counts only entries that would be shown, since
            // sortList drops deleted and duplicate entries. Calling sortList here also refreshes
            // the unread badge on MainActivity as a side effect.
            if (mCurrentGetNewMicrobbsThread.mNewMicrobbs != null && mCurrentGetNewMicrobbsThread.mNewMicrobbs.size()
                    > 0 && sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs).size() > 0) {
                mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
            } else {
                // For a visitor an empty list is still posted, so the screen gets an adapter even
                // though no local data exists.
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }

                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                }
            }

            try {
                if (ContextUtils.checkNetworkConnection(getActivity())) {// 无网络连接时禁止头部loading
                    // The progress dialog appears only on the first online load, and only when two
                    // or fewer entries were cached. For example, 0, 1 or 2 cached entries show it,
                    // while 3 or more are shown directly with no dialog.
                    if (isFirstCreate) {
                        if (mCurrentGetNewMicrobbsThread.mNewMicrobbs != null &&
                                mCurrentGetNewMicrobbsThread.mNewMicrobbs.size() <= 2) {
                            showLoadingProgress(getActivity(), getString(R.string.loading));
                        }
                        isFirstCreate = false;
                    }

                    // Every call starts a new Thread over the same runnable. run skips the work
                    // while isGettingUpdate is set.
                    new Thread(mCurrentGetNewMicrobbsThread).start();
                } else {
                    mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Receives the MarkBo that updateMarkResCount publishes from the background task. It then
    // deletes that mark's update-prompt row for the logged-in user, so the prompt is cleared after
    // the server count update.
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... arguments) {
        TaskData taskData = (TaskData) object;
        if (TASK_MARK_UPDATE_RESCOUNT == taskData.getType()) {
            int loginUserId = LoginUserManager.getLoginedUserId(mConfiguration);
            MarkBo markBo = (MarkBo) arguments[0];
            MarkupUpdatePromptDBDataManager.delete(getActivity(), loginUserId, markBo);
        }
    }

    // Factory used by showLoadingProgress. It is protected so a subclass can supply a different
    // dialog.
    protected Dialog onCreateProgressDialog(Context context, String message) {
        return new LoadDataAsyncTaskDialog(context, message);
    }

    // DSP ads go through LoadDspAdTask. Only its first returned entity is used, and only when it
    // is a CYAdvertisement whose id equals the id loadAd requests. Each third-party ad is fetched
    // separately, and every CYAdvertisement it returns is inserted. All ads are inserted at
    // adapter position 7, so mAdapter must already exist when these callbacks fire.
    @Override
    public void onCyAdDspLoaded(List<Entity> cyAdvertisementBos, List<Entity> thirdAdBos) {
        if (cyAdvertisementBos != null && cyAdvertisementBos.size() > 0) {
            LoadDspAdTask loadDspAdTask = new LoadDspAdTask(getActivity(), "first_dynamic",
                    cyAdvertisementBos, new DspAdCallBack() {
                @Override
                public void onDspAdLoaded(List<Entity> entities) {
                    if (entities != null && entities.size() > 0) {
                        Entity e = entities.get(0);
                        if (e instanceof CYAdvertisement) {
                            CYAdvertisement adBo = (CYAdvertisement) e;
                            if (adBo.getId() == 10030138) {
                                mAdapter.insertAd(adBo, 7);
                            }
                        }
                    }
                }
            });
            loadDspAdTask.execute();
        }

        if (thirdAdBos != null) {
            for (int i = 0; i < thirdAdBos.size(); i++) {
                ThirdAdBo thirdAdBo = (ThirdAdBo) thirdAdBos.get(i);
                ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(), getActivity(), thirdAdBo.getId(), new
                        DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> entities) {
                        if (entities != null && entities.size() > 0) {
                            for (Entity e : entities) {
                                if (e instanceof CYAdvertisement) {
                                    CYAdvertisement adBo = (CYAdvertisement) e;
                                    mAdapter.insertAd(adBo, 7);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Only unsubscribe events are handled. The database rows are deleted by account id when the
    // event carries one, otherwise by creator user id. In memory, the first entry matching the id,
    // or the first matching the creator id when it is non-zero, is removed, so at most one entry
    // leaves the list. Every list element is cast to NewMicrobbsBo here.
    public void onEvent(TyAccountSubscribeEvent event) {
        if (mCurrentGetNewMicrobbsThread.mNewMicrobbs == null) {
            return;
        }

        if (event.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
            String microbbsId = event.getTyAccountId();
            int createUserId = event.getAnchorId();
            if (isAdded()) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                if (user != null) {
                    if (!TextUtils.isEmpty(microbbsId)) {
                        NewMicobbsDBDataManager.delete(getActivity(), microbbsId, user.getLoginId());
                    } else {
                        NewMicobbsDBDataManager.deleteByCreateUserId(getActivity(), String.valueOf(createUserId), user
                                .getLoginId());
                    }
                }
            }

            Entity removeEntity = null;
            if (!TextUtils.isEmpty(microbbsId)) {
                for (Entity entity : mCurrentGetNewMicrobbsThread.mNewMicrobbs) {
                    if (microbbsId.equals(((NewMicrobbsBo) entity).getId())) {
                        removeEntity = entity;
                        break;
                    }
                }
            }
            //根据uid删除
            else if (createUserId != 0) {
                for (Entity bulusBo : mCurrentGetNewMicrobbsThread.mNewMicrobbs) {
                    if (createUserId == ((NewMicrobbsBo) bulusBo).getCreateUserId()) {
                        removeEntity = bulusBo;
                        break;
                    }
                }
            }

            mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(removeEntity);
            //刷新adapter
            if (mAdapter != null) {
                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
            }
        }
    }

    // Runs on the LoadDataAsyncTaskEx worker. Mark tasks update the server read count and publish
    // the mark so its prompt row is deleted. Account tasks clear the account's update count on the
    // server, and only when a user is logged in. The return value is the same for every task, and
    // the completion and cancel callbacks below are empty.
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object object) {
        TaskData taskData = (TaskData) object;

        if (TASK_MARK_UPDATE_RESCOUNT == taskData.getType()) {
            MarkBo markBo = (MarkBo) taskData.getObjectData();
            updateMarkResCount(task, markBo);
        } else if (TASK_TYSUBSCRIBE_UPDATE_RESCOUNT == taskData.getType()) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            NewMicrobbsBo bo = (NewMicrobbsBo) taskData.getObjectData();
            if (user != null) {
                NewMicrobbsBlogConnector.clearUpdateCount(getActivity(), bo.getId(), 8, user);
            }
        }

        return false;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
    }

    // Each tap first sends a statistics event chosen by entry type, then navigates by type. Every
    // entry except an ad is then marked read and saved. Ads return early without touching the
    // database.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        Log.d(TAG, "onItemClick: " + position + "/" + itemId);
        NewMicrobbsBo bo = (NewMicrobbsBo) adapterView.getItemAtPosition(position);
        if (bo == null) {
            return;
        }

        if (bo.getType() == NewMicrobbsBo.TYPE_AD) {
            clickAd(bo.getCyAdvertisement(), view);
            return;
        } else {
            String name = bo.getName();
            // Entries of type 1001 are routed by id: "collect" and "forum_remind" open their own
            // screens, and every other id opens the blog list and resets uncle type 1 to 0.
            if (bo.getType() == 1001) {
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), name);
            } else if (bo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals("涯叔")) {
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), name);
                    } else if (name.equals(OFFICIAL_ACTIVITY_STR)) {
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), name);
                    } else {
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                                .stat_new_microbbs_click_blog);
                    }

                }
            } else if (bo.getType() == NewMicrobbsBo.TYPE_MARK) {
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                        .stat_new_microbbs_click_mark);
            } else if (bo.getType() == NewMicrobbsBo.TYPE_REPLY_REMIND) {
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                        .stat_new_microbbs_click_reply_remind);
            } else if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                        .stat_new_microbbs_click_tyh);
                stateOfficialTyh(bo.getId());
            } else {
                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                        .stat_new_microbbs_click_bulu);
            }

            if (bo.getType() == 1001) {
                String id = bo.getId();
                if (id.equals("collect")) {
                    Intent intent = new Intent(getActivity(), MarkupUpdatePromptAcitivity.class);
                    startActivity(intent);
                } else if (id.equals("forum_remind")) {
                    Intent intent = new Intent(getActivity(), ForumRemindActivity.class);
                    startActivity(intent);
                } else {
                    ActivityBuilder.showBlogListActivity(getActivity(), bo);
                    if (bo.getUncleType() == 1) {
                        bo.setUncleType(0);
                    }
                }
            } else if (bo.getType() == NewMicrobbsBo.TYPE_MARK) {
                // A bookmark opens its note, starts the background count reset through
                // updateTheRescount, and clears its unread number and flag before the save below.
                ActivityBuilder.openNoteActivity(getActivity(), mConfiguration, ArticleDetailActivity
                        .getNoteEntity(bo.getEntity
                                ()));
                updateTheRescount(bo);

                bo.setUnreadedNumber(0);
                bo.setUnreadFlag(false);
            } else if (bo.getType() == NewMicrobbsBo.TYPE_REPLY_REMIND) {
                ReplyRemindBo replyRemindBo = (ReplyRemindBo) bo.getEntity();
                int floor = replyRemindBo.getFloor();
                String userNickName = replyRemindBo.getReplyUserName();
                // The page index is floor / 100 rounded up. For example, floor 250 gives 250 / 100
                // = 2 with a remainder, so 3; floor 200 gives exactly 2; and floor 0 gives 0.
                int index = floor % 100 == 0 ? floor / 100 : floor / 100 + 1;
                ActivityBuilder.openNormalNoteActivity(getActivity(), mConfiguration, ArticleDetailActivity
                                .getNoteEntity
                                        (replyRemindBo), index, String.valueOf(floor), true, false,
                        false, userNickName);
            } else if (bo.getType() == NewMicrobbsBo.TYPE_EMCEE) {
            } else if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                String id = bo.getId();
                // Three fixed account ids open forum module screens with fixed module ids instead
                // of the account's own page. These entries still get their unread state cleared
                // below.
                if ("1411".equals(id)) {
                    ForumModule module = new ForumModule();
                    module.setId("news");
                    ActivityBuilder.showForumModuleActivity(getActivity(), module);
                } else if ("101978".equals(id)) {
                    ForumModule module = new ForumModule();
                    module.setId("lookout");
                    ActivityBuilder.showForumModuleActivity(getActivity(), module);
                } else if ("3962".equals(id)) {
                    ForumModule module = new ForumModule();
                    module.setId("410");
                    ActivityBuilder.showForumModuleActivity(getActivity(), module);
                } else {
                    // Live status 1 or 2 opens the creator's live player. Otherwise the article
                    // type decides: 0 with an index id opens the article, 0 without one opens the
                    // creator's profile, 1 opens the column, 2, 8 and 16 open the user's post
                    // list, and any other value opens the profile.
                    if (bo.getLiveStatus() == 1 || bo.getLiveStatus() == 2) {
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_ty_enter_liveroom);
                        ActivityBuilder.showLivePlayerActivtiy(getActivity(), bo.getCreateUserId(), 0);
                    } else {
                        if (bo.getArticleType() == 0) {
                            if (!TextUtils.isEmpty(bo.getIndexId())) {
                                ActivityBuilder.showTyAccountArticleActivity(getActivity(), bo.getId(), bo.getIndexId());
                            } else {
                                User user = new User();
                                user.setLoginId(bo.getCreateUserId());
                                ActivityBuilder.showMyProfileActivity(getActivity(), user);
                            }
                        } else if (bo.getArticleType() == 1) {
                            ActivityBuilder.showTyAccountColumnActivity(getActivity(), bo.getId(), bo
                                    .getIndexId(), bo.getCreateUserId());
                        } else if (bo.getArticleType() == 2 || bo.getArticleType() == 8 || bo.getArticleType() == 16) {
                            ActivityBuilder.showUserPostListActivity(getActivity(), bo.getCreateUserId(), bo.getName());
                        } else {
                            User user = new User();
                            user.setLoginId(bo.getCreateUserId());
                            ActivityBuilder.showMyProfileActivity(getActivity(), user);
                        }
                    }
                }

                bo.setUnreadedNumber(0);
                bo.setUnreadFlag(false);
                updateTheRescount(bo);
            } else if (bo.isFollowNotice()) {
                NoticeBo noticeBo = (NoticeBo) bo.getEntity();
                if (noticeBo.getType() == 2) {
                    NoteContent noteContent = new NoteContent();
                    noteContent.setAuthorId(noticeBo.getToUserId());
                    noteContent.setStepNumber(noticeBo.getFloor());
                    noteContent.setReplyId(noticeBo.getReplyId());
                    ForumNote normalNote = new ForumNote();
                    normalNote.setCategoryId(noticeBo.getItem());
                    normalNote.setNoteId(noticeBo.getArticleId());
                    normalNote.setTitle(noticeBo.getTitle());
                    normalNote.setAuthorId(noticeBo.getToUserId());
                    normalNote.setNoteType(noticeBo.getNoteType());
                    normalNote.setFloor(noticeBo.getFloor());
                    normalNote.setReplyId(noticeBo.getReplyId());
                    normalNote.setCommentId(noticeBo.getCommentId());
                    ForumNotePageList forumNotePageList = new ForumNotePageList();
                    forumNotePageList.setAuthorId(noticeBo.getAuthorId());
                    forumNotePageList.setCategoryId(noticeBo.getItem());
                    forumNotePageList.setTitle(noticeBo.getTitle());
                    forumNotePageList.setNoteId(noticeBo.getArticleId());
                    forumNotePageList.setClickCount(noticeBo.getArticleClickCount());
                    forumNotePageList.setReplyCount(noticeBo.getArticleReplyCount());
                    Intent intent = new Intent(getActivity(), NoteCommentActivity.class);
                    intent.putExtra("constant_secretbbs_flag", false);
                    intent.putExtra("constant_laiba_flag", false);
                    intent.putExtra("boolean_value", true);
                    intent.putExtra("constant_note", forumNotePageList);
                    intent.putExtra("constant_data", noteContent);
                    intent.putExtra("constant_forumid", normalNote);
                    intent.putExtra("is_comment", true);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 4101);
                    }
                } else {
                    int floor = noticeBo.getFloor();
                    String userNickName = noticeBo.getToUserName();
                    int index = floor % 100 == 0 ? floor / 100 : floor / 100 + 1;
                    ActivityBuilder.openNormalNoteActivity(getActivity(), mConfiguration,
                            ArticleDetailActivity.getNoteEntity(noticeBo), index, String.valueOf(floor), true, false,
                            false, userNickName);
                }
            } else {
                ActivityBuilder.showBlogListActivity(getActivity(), bo);
                if (bo.getUncleType() == 1) {
                    bo.setUncleType(0);
                }
            }
        }

        // The user may be null here. It is passed through unchanged to the database update, which
        // saves the cleared unread flag.
        User user = LoginUserManager.getLoginUser(mConfiguration);
        bo.setUnreadFlag(false);
        NewMicobbsDBDataManager.insertOrUpdate(this.getActivity(), bo, user);//更新最新配置到数据库
        mIsArticleOpened = true;
    }

    // Without a login the press is consumed and no dialog appears. Entries named R.string.ya_shu
    // and type 1001 entries return false, which leaves the long press unconsumed and shows no
    // dialog. Every other entry gets a single-list dialog whose options depend on the entry's
    // kind, and true is returned after the dialog is shown.
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final User user = LoginUserManager.getLoginUser(mConfiguration);
        if (user == null) {
            return true;
        }
        final NewMicrobbsBo bo = (NewMicrobbsBo) adapterView.getItemAtPosition(position);
        final int tempType = bo.getType();
        final String name = bo.getName();

        if (!TextUtils.isEmpty(name) && name.equals(getString(R.string.ya_shu))) {
            return false;
        }

        if (tempType == 1001) {
            return false;
        }
        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_long_click);
        final SingleListDialog singleListDialog = new SingleListDialog(getActivity());
        singleListDialog.setCanceledOnTouchOutside(true);
        singleListDialog.setTitleVisible(false);
        // Deleting an ad records a close time and a statistics event for the fixed ad id, then
        // removes the ad from the adapter at position - 1. Ads are not part of mNewMicrobbs.
        if (bo.isAd()) {
            singleListDialog.setListEntries(new String[]{getString(R.string.delete)}, new
                    OnDialogItemClickListener() {
                @Override
                public void onItemClickListener(int which) {
                    if (which == 0) {//删除广告
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                                .stat_new_microbbs_long_delete);
                        //设置广告删除时间
                        CyAdvertisementManager.setCyAdCloseTime(mConfiguration, 10030138);
                        CyAdvertisementManager.statEvent(getActivity(), 10030138);
                        mAdapter.removeAd(position - 1);
                    }
                }
            });
        } else if (bo.isTips() || bo.isReplyRemind() || bo.isEme() || bo.isJingCaiHuoDong()) {
            // These kinds can only be hidden. The delete time and deleted flag are saved to the
            // database, the entry is removed from memory, and the list redraws.
            singleListDialog.setListEntries(new String[]{getString(R.string.delete)}, new OnDialogItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    if (position == 0) {
                        UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                                .stat_new_microbbs_long_delete);
                        Date date = new Date();
                        bo.setDeleteTime(date.getTime());
                        bo.setDeleted(true);
                        NewMicobbsDBDataManager.update(getActivity(), bo, user);
                        mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                        listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                    }
                }
            });
        } else {
            // Type 11 entries and tribes share one pattern: row 0 runs cancelMarkAlert, which for
            // tribes leaves the tribe through offWireSub, and row 1 hides the entry locally
            // without any server call.
            if (tempType == 11) {
                singleListDialog.setListEntries(getResources().getStringArray(R.array.microbbstab_listview_markup_actions), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(final int position) {
                        switch (position) {
                            // 关闭收藏更新提醒
                            case 0:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_cancel_mark_alert);
                                cancelMarkAlert(bo, user);
                                break;

                            case 1:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_delete);
                                bo.setDeleted(true);
                                NewMicobbsDBDataManager.update(getActivity(), bo, user);
                                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                break;

                            default:
                                break;
                        }
                    }
                });
            } else if (bo.isTribe()) {
                singleListDialog.setListEntries(getResources().getStringArray(R.array.microbbstab_listview_tribe_actions), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(final int position) {
                        switch (position) {
                            // 屏蔽该部落
                            case 0:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_cancel_mark_alert);
                                cancelMarkAlert(bo, user);
                                break;

                            case 1:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_delete);
                                bo.setDeleted(true);
                                NewMicobbsDBDataManager.update(getActivity(), bo, user);
                                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                break;

                            default:
                                break;
                        }
                    }
                });
            } else if (bo.isFollowNotice()) {
                final NoticeBo noticeBo = (NoticeBo) bo.getEntity();

                String[] operateActions = null;
                if (noticeBo.isMuted()) {
                    operateActions = getResources().getStringArray(
                            R.array.microbbstab_listview_notice_actions_muted);
                } else {
                    operateActions = getResources().getStringArray(
                            R.array.microbbstab_listview_notice_actions_normal);
                }

                singleListDialog.setListEntries(operateActions, new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(int position) {
                        int operationType;
                        boolean isMuted;
                        int titleResId = R.string.follow_notice_group_delete_tip;
                        boolean isFirst = true;

                        switch (position) {
                            case 0:
                                operationType = 0;
                                isMuted = noticeBo.isMuted();
                                if (isMuted) {
                                    titleResId = R.string.follow_notice_group_unmute_tip;
                                    isFirst = SharedPreUtils.getInstance().getBoolean(
                                            SP_FIRST_SETTING_FOLLOW_NOTICE_UNMUTE, true);
                                } else {
                                    titleResId = R.string.follow_notice_group_mute_tip;
                                    isFirst = SharedPreUtils.getInstance().getBoolean(
                                            SP_FIRST_SETTING_FOLLOW_NOTICE_MUTE, true);
                                }
                                break;

                            case 1:
                                operationType = 1;
                                isMuted = noticeBo.isMuted();
                                titleResId = R.string.follow_notice_group_exit_tip;
                                isFirst = SharedPreUtils.getInstance().getBoolean(
                                        SP_FIRST_SETTING_FOLLOW_NOTICE_EXIT, true);
                                break;

                            case 2:
                                operationType = 2;
                                isMuted = noticeBo.isMuted();
                                isFirst = SharedPreUtils.getInstance().getBoolean(
                                        SP_FIRST_SETTING_FOLLOW_NOTICE_DELETE, true);
                                break;

                            default:
                                operationType = -1;
                                isMuted = noticeBo.isMuted();
                                isFirst = false;
                                break;
                        }

                        final int operType = operationType;
                        final boolean isMutedState = isMuted;

                        if (isFirst) {
                            MessageDialog messageDialog = new MessageDialog(getContext());
                            messageDialog.setTitle(titleResId);
                            messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int action) {
                                    // Only action 1 from MessageDialog runs the operation. Any
                                    // other action just closes the dialog, and the first-use flag
                                    // stays true.
                                    if (action == 1) {
                                        cancelNoticeAlert(bo, user, operType, isMutedState);
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            messageDialog.show();
                        } else {
                            cancelNoticeAlert(bo, user, operType, isMutedState);
                        }
                    }
                });
            } else {
                // Row 0 unfollows through the server and changes the list only when the server
                // reports success. Row 1 hides the entry locally with a delete time. For blogs,
                // row 1 also deletes the blog from BlogDBDataManager, and the followed entry
                // itself stays subscribed on the server.
                singleListDialog.setListEntries(getResources().getStringArray(R.array.microbbstab_listview_actions), new OnDialogItemClickListener() {
                    @Override
                    public void onItemClickListener(final int position) {
                        switch (position) {
                            case 0:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_cancel_follow);
                                if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
                                    UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string
                                            .stat_new_microbbs_ty_cancel_follow);
                                }
                                cancelFollow(bo, user);
                                break;

                            case 1:
                                UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R
                                        .string.stat_new_microbbs_long_delete);
                                Date date = new Date();
                                bo.setDeleteTime(date.getTime());
                                bo.setDeleted(true);
                                NewMicobbsDBDataManager.update(getActivity(), bo, user);

                                if (bo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                                    BlogDBDataManager dbDataManager = new BlogDBDataManager(getActivity());
                                    dbDataManager.delete(user.getLoginId(), bo.getId());
                                }

                                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
                                listAdapterNotifyChanged(sortList(mCurrentGetNewMicrobbsThread.mNewMicrobbs));
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }

        singleListDialog.show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    // Every refresh source reloads the same way, so fromType is not used.
    @Override
    protected void refreshData(int fromType) {
        loadData();
    }

    // Redraws the adapter's current data without sorting again or reading mNewMicrobbs.
    @Override
    public void refreshListView() {
        Log.d(TAG, "refreshListView");
        if (mAdapter == null) {
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    // Removes duplicates by equals in place, keeping the first occurrence, and returns the same
    // list. The inner loop counts down so that removing index j never skips an element still to be
    // checked. For example, [A,B,A,C,B] becomes [A,B,C,B] after i=0 and [A,B,C] after i=1.
    public List<Entity> removeDuplicates(List<Entity> newMicrobbsList) {
        for (int i = 0; i < newMicrobbsList.size() - 1; i++) {
            for (int j = newMicrobbsList.size() - 1; j > i; j--) {
                if (newMicrobbsList.get(j).equals(newMicrobbsList.get(i))) {
                    newMicrobbsList.remove(j);
                }
            }
        }

        return newMicrobbsList;
    }

    // Pull-down refresh goes through loadData, the same path as the first load. The list's click
    // and long-click listeners are this fragment.
    @Override
    protected void setListViewItemClickListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadData();
            }
        });
    }

    // Synchronized with loadData and the runnable's list changes. The shared list is deduplicated
    // in place, then a new list is built. Deleted entries are left out, except live-status-1
    // accounts that were deleted more than an hour ago, which are brought back. Accounts with no
    // latest title and no live state are dropped. The rest is ordered by compareTo, and unread
    // state is reported to MainActivity.
    private synchronized List<Entity> sortList(List<Entity> newMicroBbsList) {
        List<Entity> newList = removeDuplicates(newMicroBbsList);
        List<Entity> list = new ArrayList();
        for (Entity entity : newList) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) entity;
            if (newMicrobbsBo.isDeleted() == false) {
                list.add(newMicrobbsBo);
            }

            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 1) {
                boolean canVisible = newMicrobbsBo.isDeleted() && TimeUtil.checkDateOverOneHour(newMicrobbsBo
                        .getDeleteTime());
                if (canVisible) {
                    Log.d(TAG, "delete " + newMicrobbsBo.getName());
                    // This clears the deleted flag on the shared entry itself, so the entry stays
                    // visible on every later sort and is saved as undeleted by the next database
                    // write.
                    newMicrobbsBo.setDeleted(false);
                    list.add(newMicrobbsBo);
                }
            }
        }

        List<Entity> liveNoVideoList = new ArrayList<>();
        for (Entity entity : list) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) entity;
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && TextUtils.isEmpty(newMicrobbsBo.getLatestContentTitle()) &&
                    newMicrobbsBo.getLiveStatus() == 0) {
                liveNoVideoList.add(newMicrobbsBo);
            }
        }
        if (liveNoVideoList.size() > 0) {
            list.removeAll(liveNoVideoList);
        }

        Collections.sort(list, new Comparator<Entity>() {
            @Override
            public int compare(Entity first, Entity second) {
                return first.compareTo(second);
            }
        });

        // The first live-status-2 account is moved to the front, then the first live-status-1
        // account, so live 1 ends at index 0 ahead of live 2. For example, a sorted [X, L2, Y, L1]
        // becomes [L2, X, Y, L1] and then [L1, L2, X, Y].
        Entity liveTop = null;
        for (Entity entity : list) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) entity;
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 2) {
                liveTop = entity;
                break;
            }
        }
        if (liveTop != null) {
            list.remove(liveTop);
            list.add(0, liveTop);
        }

        Entity liveFirst = null;
        for (Entity entity : list) {
            NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) entity;
            if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && newMicrobbsBo.getLiveStatus() == 1) {
                liveFirst = entity;
                break;
            }
        }
        if (liveFirst != null) {
            list.remove(liveFirst);
            list.add(0, liveFirst);
        }

        // Only some unread entries count toward the badge: type 4 tips, type 8 unless its article
        // type is 8, all type 1 entries, type 1001 with ids "zhanduan" or "systemmsg", and unmuted
        // type 12 notices. MainActivity is told 0 when one is found and -1 otherwise, and the scan
        // stops at the first match.
        boolean hasUnread = false;
        for (Entity entity : list) {
            NewMicrobbsBo newMicrobbsBean = (NewMicrobbsBo) entity;
            if (!newMicrobbsBean.isUnreadFlag()) continue;
            boolean canAddUnread = false;
            int i = newMicrobbsBean.getType();
            switch (i) {
                case 4:
                    canAddUnread = newMicrobbsBean.isTips();
                    break;

                case 8:
                    if (newMicrobbsBean.getArticleType() == 8) {
                        canAddUnread = false;
                    } else {
                        canAddUnread = true;
                    }
                    break;

                case 1:
                    canAddUnread = true;
                    break;

                case 1001:
                    String id = newMicrobbsBean.getId();
                    if (id.equals("zhanduan") || id.equals("systemmsg")) {
                        canAddUnread = true;
                    }
                    break;

                case 12: {//关注的社区通知，只有未静音的显示红点
                    canAddUnread = !((NoticeBo) newMicrobbsBean.getEntity()).isMuted();
                    break;
                }

                default:
                    break;
            }

            if (canAddUnread) {
                hasUnread = true;
                break;
            }
        }
        // The instanceof test is false when the fragment is detached, so no report is sent then.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.onNewEventsHappen(0, hasUnread ? 0 : -1);
            }
        }

        return list;
    }

    // Both pull directions are enabled. The listener set in setListViewItemClickListener
    // implements only the pull-down callback.
    @Override
    protected boolean canPullDownRefresh() {
        return true;
    }

    @Override
    protected boolean canPullUpRefresh() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_microbbs_main;
    }

    // progressDialog is replaced on every call, so dismissLoadingProgress closes only the most
    // recently shown dialog. A failure to show the dialog is printed and otherwise ignored.
    private void showLoadingProgress(Context context, String str) {
        progressDialog = onCreateProgressDialog(context, str);
        if ((progressDialog != null)) {
            try {
                progressDialog.show();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    // Maps fixed account ids to their own statistics resources. Ids not listed send no extra event
    // beyond the generic account click already recorded in onItemClick.
    private void stateOfficialTyh(String id) {
        if ("1497".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tyrb);
        } else if ("1491".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_xgwh);
        } else if ("1412".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_ttjd);
        } else if ("1409".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_shms);
        } else if ("1408".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_yybl);
        } else if ("1407".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tyjx);
        } else if ("1406".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_qcxy);
        } else if ("1405".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_cjkt);
        } else if ("1404".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_wdjc);
        } else if ("1403".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_jctw);
        } else if ("1402".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_qgsh);
        } else if ("1411".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_xwzp);
        } else if ("1496".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_jchd);
        } else if ("1162".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_tywx);
        } else if ("3962".equals(id)) {
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_new_microbbs_click_zbtd);
        }
    }

    public void setParentVisible(boolean visible) {
        parentVisible = visible;
        toast2OpenNotify();
    }

    // Visibility is recorded and the notification prompt checked before the base class handles the
    // hint.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e(TAG, "setUserVisibleHint");
        visibleToUser = isVisibleToUser;
        toast2OpenNotify();
        super.setUserVisibleHint(isVisibleToUser);
    }

    // The prompt is shown only when both visibility flags hold, the adapter has at least one row
    // and a user is logged in. It passes that user's login id and the value 1.
    private void toast2OpenNotify() {
        if (parentVisible && visibleToUser && (mAdapter != null) && (mAdapter.getCount() > 0)) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            if (user != null) {
                OpenNotifyUtils.getInstance().toast2Open(getContext(), user.getLoginId(), 1);
            }
        }
    }

    // Runs on the async worker. A null mark returns null with no request and nothing published.
    // Otherwise the server count is updated and the mark is published, which delivers it to
    // onAsyncLoadUpdateDataProcess. onGetAsyncLoadData discards the returned ClientRecvObject.
    private ClientRecvObject updateMarkResCount(IAsyncLoadDataPublishable publishable, MarkBo markBo) {
        if (markBo == null) {
            return null;
        }
        ClientRecvObject clientRecvObject = MarkConnector.updateMarkCount(getActivity(), markBo.getCategoryId(), markBo.getNoteId(), LoginUserManager.getLoginUser(mConfiguration));
        publishable.publishProcessData(markBo);
        return clientRecvObject;
    }

    // Only the account and bookmark branches of onItemClick call this, so one of the two TaskData
    // types is always set. Account tasks carry the entry itself, and bookmark tasks carry its
    // inner MarkBo.
    private void updateTheRescount(NewMicrobbsBo bo) {
        TaskData taskData = null;
        if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
            taskData = new TaskData(TASK_TYSUBSCRIBE_UPDATE_RESCOUNT, bo, false);
        } else if (bo.getType() == NewMicrobbsBo.TYPE_MARK) {
            taskData = new TaskData(TASK_MARK_UPDATE_RESCOUNT, bo.getEntity(), false);
        }

        LoadDataAsyncTaskEx loadDataAsyncTaskEx = new LoadDataAsyncTaskEx(getActivity(), mConfiguration, this, taskData);
        loadDataAsyncTaskEx.execute();
    }

    // Runs on the thread started by cancelFollow. Account entries unfollow the creator through
    // LiveConnector, and other types call delWireSub with the entry type and id. A null or
    // unsuccessful reply posts UNSUBSCRIBE_FAIL. If the fragment is detached nothing is posted, so
    // the handler never fires.
    private void unsubscribeMicrobbs(NewMicrobbsBo bo, User user, Handler handler) {
        if (!isAdded()) {
            return;
        }

        ClientRecvObject clientRecvObject;
        if (bo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT) {
            clientRecvObject = LiveConnector.unFollowAnchor(getActivity(), user, bo.getCreateUserId());
        } else {
            clientRecvObject = NewMicrobbsConnector.delWireSub(getActivity(), (int) bo.getType(), bo.getId(), user);
        }

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(UNSUBSCRIBE_SUCCESS);
        } else {
            handler.sendEmptyMessage(UNSUBSCRIBE_FAIL);
        }
    }

    // Runs on a worker thread. The entry is flagged, saved and removed from mNewMicrobbs before
    // any server call, so it disappears whatever the server answers. Bookmarks switch their update
    // alert off only when the stored switch is non-zero, otherwise TWICE is posted. Tribes leave
    // through offWireSub with type 6. Any other type sends no request, leaves the reply null and
    // posts FAIL.
    private void closeMarkAlert(NewMicrobbsBo bo, User user, Handler handler) {
        if (!isAdded()) {
            return;
        }

        ClientRecvObject clientRecvObject = null;
        MarkBo markBo = (MarkBo) bo.getEntity();
        bo.setDeleted(true);
        NewMicobbsDBDataManager.update(getActivity(), bo, user);//更新数据
        mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(bo);
        if (bo.getType() == NewMicrobbsBo.TYPE_MARK) {
            String categoryId = markBo.getCategoryId();
            int noteId = markBo.getNoteId();
            UserEventStatistics.stateNewMicroBBSEvent(getActivity(), R.string.stat_note_micro_close_notice);
            int modify = MarkupUpdatePromptDBDataManager.getMarkupUpdateSwitch(getActivity(), user.getLoginId(), categoryId, noteId);
            if (modify != 0)
                clientRecvObject = NewMicrobbsConnector.markAlertSwitch(getActivity(), 0, categoryId, noteId, user);
            else {
                handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_TWICE);
                return;
            }
        }
        /*关闭部落关注即取消关注部落*/
        else if (bo.isTribe()) {
            UserEventStatistics.stateBulusEvent(getActivity(), R.string.stat_tribe_micro_close_notice);
            clientRecvObject = NewMicrobbsConnector.offWireSub(getActivity(), 6, bo.getId(), user);
        }
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_SUCCESS);
        } else {
            handler.sendEmptyMessage(CANCEL_MARK_UPDATE_ALERT_FAIL);
        }
    }

    // Sends the notice's item, article id, reply id and notice type together with the requested
    // operation. The result code goes to cancelNotice's handler, which does nothing with it.
    private void deleteFollowNotice(NewMicrobbsBo bo, int operationType, User user, Handler handler) {
        if (!isAdded()) {
            return;
        }

        NoticeBo noticeBo = (NoticeBo) bo.getEntity();
        ClientRecvObject clientRecvObject = NewMicrobbsConnector.deleteUserFollowNotice(getActivity(),
                noticeBo.getItem(), noticeBo.getArticleId(), noticeBo.getReplyId(), noticeBo.getType(),
                operationType, user);

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            handler.sendEmptyMessage(DELETE_USER_FOLLOW_NOTICE_SUCCESS);
        } else {
            handler.sendEmptyMessage(DELETE_USER_FOLLOW_NOTICE_FAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Requests ads for the "first_dynamic" placement with one fixed id and passes this fragment as
    // the DSP callback. Every CYAdvertisement returned directly is inserted at adapter position 7.
    private void loadAd() {
        new LoadCyAdvertisementTask(getActivity(), new CyAdvertisementCallBack() {
            @Override
            public void onAdLoaded(List<CYAdvertisement> cyAdvertisements, int[] positionLimit) {
                if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                    for (Entity e : cyAdvertisements) {
                        if (e instanceof CYAdvertisement) {
                            CYAdvertisement adBo = (CYAdvertisement) e;
                            mAdapter.insertAd(adBo, 7);
                        }
                    }
                }
            }

        }, "first_dynamic", this, new int[]{10030138}).execute();
    }

    // The base class's cache display is turned off because loadData fills the list from
    // NewMicobbsDBDataManager instead.
    @Override
    protected boolean showDataFromCache() {
        return false;
    }

    // Holds one account's list and update state. loadData reuses the same instance through
    // mGetNewMicrobbsThreadMap and starts a new Thread over it for each refresh.
    class GetNewMicrobbsThread implements Runnable {
        /**
         * Replaced by getLocalData on every loadData. The worker adds and removes entries under
         * the fragment lock, while UI handlers change it without that lock.
         */
        private List<Entity> mNewMicrobbs;
        private final User user;
        private final Activity mActivity;
        /**
         * Set at the start of updateData and cleared at its end or in run's exception path. While
         * it is set, loadData neither reloads this list from the database nor starts another
         * thread.
         */
        private boolean isGettingUpdate = false;

        public GetNewMicrobbsThread(User user, Activity activity) {
            this.user = user;
            mActivity = activity;
        }

        /**
         * A null or empty query result is replaced by a new empty ArrayList, so later code can
         * iterate and add to the list without checking for null.
         */
        private void getLocalData() {
            mNewMicrobbs = NewMicobbsDBDataManager.query(getActivity(), user);
            Log.e(TAG, "mNewMicrobbs: -1/" + (mNewMicrobbs == null ? 0 : mNewMicrobbs.size()));
            if (mNewMicrobbs != null && mNewMicrobbs.size() != 0) {
                return;
            }

            mNewMicrobbs = new ArrayList<Entity>();
        }

        private void initData() {
            getLocalData();
        }

        public User getUser() {
            return user;
        }

        /**
         * The steps run in a fixed order: paged account updates, saving the newest server time,
         * pruning unfollowed blogs, pruning tribes the user left, paged followed notices and paged
         * bookmarks. Redraws are posted along the way, then the loading state is closed and the
         * whole list is saved. Visitors skip every step after the account pages.
         */
        private void updateData() {
            Log.e(TAG, "mNewMicrobbs: 0/" + mNewMicrobbs.size());
            isGettingUpdate = true;
            int localPageNum = 1;
            int localTotalSize = 0;
            long serverGetTime = 0;
            long cacheTime = 0;

            if (user != null) {
                EntityCacheject cacheObj = CacheDataManager.getDataFromCache(mActivity, KEY_LAST_UPDATE_TIME + user
                        .getLoginId());
                if ((cacheObj != null) && (cacheObj.getCacheData() != null)) {
                    cacheTime = (Long) cacheObj.getCacheData();
                }
            }

            //天涯账号
            ClientRecvObject clientRecvObject = NewMicrobbsConnector.getRalvoNexUpdates(mActivity, 0, 0, 0, cacheTime,
                    localPageNum, NEW_MICROBBS_PAGE_SIZE, user);
            // Every local live status is reset to 0 once the first request returns, so after
            // merging only accounts the server reports as live keep status 1 or 2.
            for (Entity e : mNewMicrobbs) {
                NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) e;
                newMicrobbsBo.setLiveStatus(0);
            }

            // Each successful page is merged and redrawn. The loop ends on a failed or null reply
            // or an empty page, and visitors stop after their first page.
            while ((clientRecvObject != null) && (clientRecvObject.isSuccess())) {
                NewMicrobbsBoList newMicrobbsBoList = (NewMicrobbsBoList) clientRecvObject.getClientData();
                List<Entity> serverList = newMicrobbsBoList.getList();
                if (serverList == null || serverList.size() <= 0) {
                    clientRecvObject = null;
                } else {
                    if (user != null) {
                        if (newMicrobbsBoList.getLastTimeForRalvoNexHao() > 0) {
                            serverGetTime = newMicrobbsBoList.getLastTimeForRalvoNexHao();
                        }

                        localTotalSize = serverList.size();
                        Log.e(TAG, "originServerSize: " + localTotalSize);
                        List<Entity> tempServerList = new ArrayList<>();
                        for (Entity entity : serverList) {
                            NewMicrobbsBo serverNewMicrobbsBo = (NewMicrobbsBo) entity;
                            Log.e(TAG, serverNewMicrobbsBo.getName() + "/" + serverNewMicrobbsBo.getLatestContentTitle());
                            String serverId = serverNewMicrobbsBo.getId();
                            for (Entity entity1 : mNewMicrobbs) {
                                NewMicrobbsBo localEntityNewMicrobbsBo = (NewMicrobbsBo) entity1;
                                String localId = localEntityNewMicrobbsBo.getId();

                                // A changed time means new content. The server fields are copied,
                                // unread counts are added together, and the entry is made unread
                                // and undeleted. The sum is taken before copy because copy takes
                                // the server's fields. For example, local 3 plus server 2 gives 5.
                                if (serverId.equals(localId)) {
                                    if (localEntityNewMicrobbsBo.getTime() != serverNewMicrobbsBo.getTime()) {
                                        int number = localEntityNewMicrobbsBo
                                                .getUnreadedNumber() + serverNewMicrobbsBo
                                                .getUnreadedNumber();
                                        localEntityNewMicrobbsBo.copy(serverNewMicrobbsBo);
                                        localEntityNewMicrobbsBo.setUnreadFlag(true);
                                        localEntityNewMicrobbsBo.setDeleted(false);
                                        localEntityNewMicrobbsBo.setUnreadedNumber(number);
                                    }

                                    // Live accounts take the server data again but are not flagged
                                    // unread, and accounts with no latest title are not flagged
                                    // either, so neither drives the badge.
                                    if (serverNewMicrobbsBo.getLiveStatus() == 1 || serverNewMicrobbsBo
                                            .getLiveStatus() == 2) {
                                        localEntityNewMicrobbsBo.copy(serverNewMicrobbsBo);
                                        Log.d(TAG, "dataBaseEntity getName  " + localEntityNewMicrobbsBo.getName());
                                        Log.d(TAG, "   dataBaseEntity getDeleteTime  " + localEntityNewMicrobbsBo.getDeleteTime());
                                        Log.d(TAG, "dataBaseEntity isDeleted  " + localEntityNewMicrobbsBo.isDeleted());
                                        localEntityNewMicrobbsBo.setUnreadFlag(false);
                                    } else if (serverNewMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && TextUtils.isEmpty(serverNewMicrobbsBo.getLatestContentTitle())) {
                                        localEntityNewMicrobbsBo.setUnreadFlag(false);
                                    }

                                    // A local article type of -1 gets its routing fields from the
                                    // server, because onItemClick chooses the screen to open from
                                    // the article type, index id and forum ids.
                                    if (serverNewMicrobbsBo.getType() == NewMicrobbsBo.TYPE_RALVONEX_ACCOUNT && localEntityNewMicrobbsBo.getArticleType() == -1) {
                                        localEntityNewMicrobbsBo.setArticleType(serverNewMicrobbsBo.getArticleType());
                                        localEntityNewMicrobbsBo.setIndexId(serverNewMicrobbsBo.getIndexId());
                                        localEntityNewMicrobbsBo.setBbsItemId(serverNewMicrobbsBo.getBbsItemId());
                                        localEntityNewMicrobbsBo.setBbsArticleId(serverNewMicrobbsBo.getBbsArticleId());
                                    }

                                    tempServerList.add(serverNewMicrobbsBo);
                                    break;
                                }
                            }
                        }
                        // Server entries that matched a local one are removed, so only new entries
                        // are appended below.
                        serverList.removeAll(tempServerList);

                        List<Entity> removeList = new ArrayList<>();
                        for (Entity entity : serverList) {
                            NewMicrobbsBo bo = (NewMicrobbsBo) entity;
                            if (bo.getId().equals(curDeletingMicrobbsID)) {
                                removeList.add(entity);
                            }
                        }
                        serverList.removeAll(removeList);

                    }

                    synchronized (TYAttentionFragment.this) {
                        // Visitors have no stored merge, so their list is replaced by the current
                        // server page.
                        if (user == null) {
                            mNewMicrobbs.clear();
                        }
                        mNewMicrobbs.addAll(serverList);
                    }
                    Log.e(TAG, "mNewMicrobbs: 1/" + mNewMicrobbs.size());
                    curDeletingMicrobbsID = "";
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                    if (1 == localPageNum) {
                        mGetMessageHandler.sendEmptyMessage(GET_AD);
                    }
                    // For a logged-in user localTotalSize is the page size before filtering, which
                    // is at least 1 here, so paging continues until an empty or failed page.
                    if (user == null || (localTotalSize <= 0)) {
                        clientRecvObject = null;
                    } else {
                        localPageNum++;
                        clientRecvObject = NewMicrobbsConnector.getRalvoNexUpdates(mActivity, 0, 0, 0, cacheTime,
                                localPageNum, NEW_MICROBBS_PAGE_SIZE, user);
                    }
                }
            }

            // The timestamp is saved only when some page reported a positive time. If several
            // pages did, the value from the last of them is kept.
            if ((user != null) && (serverGetTime > 0)) {
                CacheDataManager.setDataToCache(mActivity, KEY_LAST_UPDATE_TIME + user.getLoginId(), serverGetTime);
            }

            if (user != null) {
                //个人博客.
                clientRecvObject = NewMicrobbsBlogConnector.getSubBlogsByUserId(mActivity, user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    List<Entity> subBlogList = (List<Entity>) clientRecvObject.getClientData();
                    Log.e(TAG, "subBlogList: " + subBlogList.size());
                    List<Entity> removeBlogList = new ArrayList<Entity>();
                    // Blog entries whose id is missing from the subscribed blog list are removed.
                    // An empty subscription list therefore removes every blog entry.
                    for (int i = 0; i < mNewMicrobbs.size(); i++) {
                        NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) mNewMicrobbs.get(i);
                        if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_BLOG) {
                            boolean isUnsubscribe = true;
                            for (int j = 0; j < subBlogList.size(); j++) {
                                BlogInfoBo blogInfoBo = (BlogInfoBo) subBlogList.get(j);
                                if (blogInfoBo.getBlogId().equals(newMicrobbsBo.getId())) {
                                    isUnsubscribe = false;
                                    break;
                                }
                            }
                            if (isUnsubscribe) {
                                removeBlogList.add(newMicrobbsBo);
                            }
                        }
                    }
                    synchronized (TYAttentionFragment.this) {
                        mNewMicrobbs.removeAll(removeBlogList);
                    }
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }

                //部落.
                clientRecvObject = SecretMicrobbsConnector.getUserAllMicrobbs(mActivity, user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    UserAllMicrobbsList microBBslist = (UserAllMicrobbsList) clientRecvObject.getClientData();
                    Log.e(TAG, "tribeList: " + (microBBslist.getManageMicroBBSlist() == null ? 0 : microBBslist.getManageMicroBBSlist().size()));
                    List<Entity> removeTribeList = new ArrayList<Entity>();
                    // A tribe entry stays only if its id appears in the managed list or the joined
                    // list. If both lists are null or neither contains the id, the entry is
                    // removed.
                    for (int i = 0; i < mNewMicrobbs.size(); i++) {
                        NewMicrobbsBo newMicrobbsBo = (NewMicrobbsBo) mNewMicrobbs.get(i);
                        if (newMicrobbsBo.getType() == NewMicrobbsBo.TYPE_TRIBE) {
                            boolean isQuitJoin = true;

                            List<Entity> managedList = microBBslist.getManageMicroBBSlist();
                            if (managedList != null) {
                                for (int j = 0; j < managedList.size(); j++) {
                                    MicrobbsBo microbbsBo = (MicrobbsBo) managedList.get(j);
                                    if (microbbsBo.getId().equals(newMicrobbsBo.getId())) {
                                        isQuitJoin = false;
                                        break;
                                    }
                                }
                            }

                            if (isQuitJoin) {
                                List<Entity> joinedList = microBBslist.getJoinedMicroBBSList();
                                if (joinedList != null) {
                                    for (int j = 0; j < joinedList.size(); j++) {
                                        MicrobbsBo microbbsBo = (MicrobbsBo) joinedList.get(j);
                                        if (microbbsBo.getId().equals(newMicrobbsBo.getId())) {
                                            isQuitJoin = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (isQuitJoin) {
                                removeTribeList.add(newMicrobbsBo);
                            }
                        }
                    }
                    synchronized (TYAttentionFragment.this) {
                        mNewMicrobbs.removeAll(removeTribeList);
                    }
                    mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                }
            }

            //关注的社区通知
            if (user != null) {
                // Notices are fetched 10 per page until a page is empty or a request fails.
                // Unknown notices are appended and flagged unread when they carry unread items.
                // Known notices are refreshed only when both their time changed and they have
                // unread items.
                int pageNo = 1;
                int pageSize = 10;
                clientRecvObject = NewMicrobbsConnector.getUserFollowNoticeList(mActivity, true, pageNo, pageSize,
                        user);

                while (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    NoticeList noticeList = (NoticeList) clientRecvObject.getClientData();
                    List<Entity> noticeListFromServer = noticeList.getList();
                    Log.e(TAG, "noticeListFromServer: " + noticeListFromServer.size());
                    List<Entity> insertList = new ArrayList<Entity>();
                    if (!ListUtils.isListEmpty(noticeListFromServer)) {
                        for (Entity entity : noticeListFromServer) {
                            NewMicrobbsBo serverNoticeBo = new NewMicrobbsBo();
                            serverNoticeBo.from((NoticeBo) entity);
                            String serverId = serverNoticeBo.getId();
                            boolean found = false;

                            for (Entity entity1 : mNewMicrobbs) {
                                NewMicrobbsBo localEntityNoticeBo = (NewMicrobbsBo) entity1;
                                String localId = localEntityNoticeBo.getId();

                                if (serverId.equals(localId)) {
                                    if (localEntityNoticeBo.getTime() != serverNoticeBo.getTime() && serverNoticeBo
                                            .getUnreadedNumber() > 0) {
                                        localEntityNoticeBo.setUnreadFlag(true);
                                        localEntityNoticeBo.setDeleted(false);
                                        localEntityNoticeBo.copy(serverNoticeBo);
                                    }

                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                insertList.add(serverNoticeBo);
                                if (serverNoticeBo.getUnreadedNumber() > 0) {
                                    serverNoticeBo.setUnreadFlag(true);
                                }
                            }
                        }

                        synchronized (TYAttentionFragment.this) {
                            mNewMicrobbs.addAll(insertList);
                        }
                        Log.e(TAG, "mNewMicrobbs: 2/" + mNewMicrobbs.size());
                        mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                        pageNo++;
                        clientRecvObject = NewMicrobbsConnector.getUserFollowNoticeList(mActivity, true, pageNo,
                                pageSize, user);
                    } else {
                        clientRecvObject = null;
                    }
                }
            }

            //收藏
            if (user != null) {
                int pageNo = 1;
                // Bookmarks are requested one per page, so every page triggers its own redraw and
                // its own next request. Matching and inserting follow the same rules as the
                // notices above.
                int pageSize = 1;
                clientRecvObject = MarkConnector.getMarkList(mActivity, user, pageNo, pageSize, 1);

                while (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    MarkList markList = (MarkList) clientRecvObject.getClientData();
                    List<Entity> noticeListFromServer = markList.getList();
                    List<Entity> insertList = new ArrayList<Entity>();
                    if (noticeListFromServer != null && noticeListFromServer.size() > 0) {
                        for (Entity entity : noticeListFromServer) {
                            NewMicrobbsBo serverBo = new NewMicrobbsBo();
                            serverBo.from((MarkBo) entity);
                            String serverId = serverBo.getId();
                            boolean found = false;

                            for (Entity entity1 : mNewMicrobbs) {
                                NewMicrobbsBo localEntity = (NewMicrobbsBo) entity1;
                                String localId = localEntity.getId();

                                if (serverId.equals(localId)) {
                                    if (localEntity.getTime() != serverBo.getTime() && serverBo.getUnreadedNumber() >
                                            0) {
                                        localEntity.setUnreadFlag(true);
                                        localEntity.setDeleted(false);
                                        localEntity.copy(serverBo);
                                    }

                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                insertList.add(serverBo);
                                if (serverBo.getUnreadedNumber() > 0) {
                                    serverBo.setUnreadFlag(true);
                                }
                            }
                        }

                        synchronized (TYAttentionFragment.this) {
                            mNewMicrobbs.addAll(insertList);
                        }
                        Log.e(TAG, "mNewMicrobbs: 3/" + mNewMicrobbs.size());
                        mGetMessageHandler.sendEmptyMessage(GET_MEASSAGE_SUCCESS);
                        pageNo++;
                        clientRecvObject = MarkConnector.getMarkList(mActivity, user, pageNo, pageSize, 1);
                    } else {
                        clientRecvObject = null;
                    }
                }
            }

            // The database save happens after the loading state closes. isGettingUpdate is cleared
            // only after the save, so loadData cannot reload the list from the database while it
            // is still being written.
            mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);

            NewMicobbsDBDataManager.insertList(mActivity, mNewMicrobbs, user, true);
            Log.e(TAG, "mNewMicrobbs: 4/" + mNewMicrobbs.size());
            isGettingUpdate = false;
        }

        @Override
        public void run() {
            // This skips if a run for this account is already in progress. Exceptions are logged,
            // the run is marked finished and the loading state is closed.
            if (!isGettingUpdate && mActivity != null) {
                try {
                    updateData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isGettingUpdate = false;
                    mGetMessageHandler.sendEmptyMessage(DISIMISS_LOADING);
                }
            }
        }
    }

    // Each id is removed by comparing against a probe NewMicrobbsBo with only that id set, so
    // removal depends on NewMicrobbsBo.equals. An empty or null id list returns at once. The
    // database rows are deleted only when the fragment is attached and a user is logged in, and no
    // redraw is triggered here.
    public void onEvent(MarkIdsList markIdsList) {
        List<String> markIds = markIdsList.getList();
        if (markIds == null || markIds.size() < 1) return;

        if (mCurrentGetNewMicrobbsThread.mNewMicrobbs != null) {
            for (int i = 0; i < markIds.size(); i++) {
                NewMicrobbsBo newMicrobbsBo = new NewMicrobbsBo();
                newMicrobbsBo.setId(markIds.get(i));
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
            }
        }

        if (isAdded()) {
            User user = LoginUserManager.getLoginUser(mConfiguration);
            if (user != null) {
                NewMicobbsDBDataManager.deleteMarks(getActivity(), markIdsList, user.getLoginId());
            }
        }
    }

    // Only events flagged for deletion are handled. One entry is removed with the same id-only
    // probe as above, the database is not touched, and the list is not redrawn.
    public void onEvent(CategoryIdForDelete categoryIdForDelete) {
        if (categoryIdForDelete.isToDelete()) {
            if (mCurrentGetNewMicrobbsThread.mNewMicrobbs != null) {
                String categoryId = categoryIdForDelete.getCategoryId();
                NewMicrobbsBo newMicrobbsBo = new NewMicrobbsBo();
                newMicrobbsBo.setId(categoryId);
                mCurrentGetNewMicrobbsThread.mNewMicrobbs.remove(newMicrobbsBo);
            }
        }
    }

}
