/*
 * Carries out the actions a reader can take on a forum note's detail screen: replying and quoting,
 * deleting replies, bookmarking with optional update alerts, offline download, voting, reporting,
 * rewarding paid replies, and opening images, videos, profiles and comment lists. Clicks arrive
 * through OnNoteOptionListener callbacks and public methods, which then call connectors, dialogs
 * or activity launchers. Blocking calls run either on plain threads that post back through
 * runOnUiThread or a Handler, or on RxJava chains that switch between the io and main schedulers.
 * Channel flags from the constructor and setters choose which screens open. setToSeeComments and
 * setToCommentAt prime one-shot state that the next onReplyClicked consumes and clears.
 */
package cn.ralvonex.light.forum.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralvonex.bo.BBSReplyReceiver;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.download.DownloadManagerHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.data.MarkupUpdatePromptDBDataManager;
import cn.ralvonex.light.microbbs.SecretMicroBBSUserInfoActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.ui.NoteCommentActivity;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.ClientRecvErrorException;
import cn.ralvonex.light.util.DefaultDisposableObserver;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.view.Pay2ReadDialog;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.AnthorityConnector;
import cn.ralvonex.network.MarkConnector;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.network.VoteConnector;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.option.ScreenOrientationModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.NoteContentUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

/**
 * Works on behalf of the activity passed in and holds no views of its own. Each note action is
 * routed to a connector, a dialog or another screen. Most network work runs on a bare Thread that
 * posts back with runOnUiThread, or on an RxJava chain that moves between schedulers.
 */
public class ArticleDetailActivityHelper implements OnNoteOptionListener {

    /**
     * Tag for the log line written from the worker thread in changeMarkAlert.
     */
    private static final String TAG = ArticleDetailActivityHelper.class.getSimpleName();
    /**
     * Message codes sent from the worker thread in changeMarkAlert to its Handler. Only the
     * success and twice codes show a toast; the fail code only logs.
     */
    private static final int CHANGE_MARK_UPDATE_ALERT_SUCCESS = 113;
    private static final int CHANGE_MARK_UPDATE_ALERT_FAIL = 114;
    private static final int CHANGE_MARK_UPDATE_ALERT_TWICE = 115;
    /**
     * Switch values passed to markAlertSwitch. They are also compared with the open argument and
     * with the switch value stored in the database.
     */
    private static final int MARK_UPDATE_ALERT_DB_ON = 1;
    private static final int MARK_UPDATE_ALERT_DB_OFF = 0;
    /**
     * Owns the displayed note data. It is refreshed after a delete or a reward, and it supplies
     * the image entities and the page list whose item type picks the post screen.
     */
    private final INoteController mNoteController;
    /**
     * Used as the Context, for starting activities and for posting back to the UI thread.
     * rewardNoteReply and onReLoadPaidContent cast it to ArticleDetailActivity, so those paths
     * require that subclass.
     */
    private final ArticleDetailActivityBase mActivity;
    /**
     * When non-null, onReplyClicked passes the reply to this helper inline instead of opening the
     * post screen.
     */
    private final ArticleReplyHelper mNoteReplyHelper;
    private final ConfigurationEx configuration;
    private final MicrobbsBo mMicrobbsBo;
    /**
     * Selects the secret-board user screen in onNameClicked and the secret variant of the post
     * screen.
     */
    private final boolean mIsSeretMicrobbs;
    /**
     * Supplies the note and category ids used by reports, the picture viewer and the reply data,
     * whatever page list a click passes in.
     */
    private final ForumNote noteEntity;
    private final SparseArray<String> userTrueNamelist; //网名映射列表
    /**
     * Only read back through isRalvonexAccountReplyList; no method in this class changes its
     * behaviour based on this value.
     */
    private boolean mIsRalvonexAccountReplyList = false;
    /**
     * One-shot flag: while it is true, the next onReplyClicked opens the comment list and then
     * resets it to false.
     */
    private boolean isToSeeComments; //查看评论标志
    //回复时引用的作者
    private String atAuthor;
    /**
     * Not final because setLaibaChannel can change it after construction. It selects the
     * post-screen variant and the node image reader.
     */
    private boolean mIsLaibaChannel; //来吧
    /**
     * This flag and the two below start false and change only through their setters. Bulu and
     * Wenda turn the is_from_module extra off; Blog sends image clicks to the node reader.
     */
    private boolean mIsBulu;
    private boolean mIsWenda;
    private boolean mIsBlog;

    /**
     * Holds the most recent delete subscription; each call to delete overwrites it.
     */
    private Disposable mDeleteDisposable;
    /**
     * Length limit passed to NoteContentUtils.getReplyContent when building the quoted text of a
     * reply.
     */
    private static final int RELY_WORD_COUNT = 200;
    /**
     * A fixed id, so clearNotification cancels exactly the notification that showNotification
     * posted, and a second download replaces the first notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    /**
     * Only stores the collaborators. The Bulu, Wenda and Blog flags, atAuthor and isToSeeComments
     * keep their defaults until their setters run.
     */
    public ArticleDetailActivityHelper(ArticleDetailActivityBase activity, INoteController noteController,
                                       ArticleReplyHelper noteReplyHelper, ForumNote entity,
                                       ConfigurationEx configuration, MicrobbsBo microbbsBo, boolean isSeretMicrobbs,
                                       boolean isLaibaChannel, SparseArray<String> userTrueNamelist) {
        this.mActivity = activity;
        this.noteEntity = entity;
        this.configuration = configuration;
        this.mNoteController = noteController;
        this.mMicrobbsBo = microbbsBo;
        this.mIsSeretMicrobbs = isSeretMicrobbs;
        this.mIsLaibaChannel = isLaibaChannel;
        this.userTrueNamelist = userTrueNamelist;
        this.mNoteReplyHelper = noteReplyHelper;
    }

    /**
     * Describes the note as a DownloadBo of type 0, with a URL built from category and note id. It
     * is queued on a worker thread because DownloadManager.add runs synchronously, and the result
     * code is then handled on the UI thread.
     */
    private void addToDownload(final ForumNotePageList finalNote) {
        DownloadBo downloadBo = new DownloadBo();
        downloadBo.setType(0);
        downloadBo.setUrl(EntityUtils.buildNoteUrl(finalNote.getCategoryId(), finalNote.getNoteId()));
        downloadBo.setTitle(finalNote.getTitle());
        downloadBo.setWriterId(finalNote.getAuthorId());
        downloadBo.setWriter(finalNote.getAuthor());
        downloadBo.setCategoryName(finalNote.getCategoryName());
        downloadBo.setNoteType(finalNote.getNoteType());

        // Read on the calling thread, so the worker only captures a plain int.
        final int userId = LoginUserManager.getLoginedUserId(configuration);
        new Thread(new Runnable() {
            public void run() {
                final int result = DownloadManager.add(mActivity, downloadBo, userId);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Either of these two result codes shows the limit toast instead of a
                        // notification; every other code is treated as queued.
                        if (result == -12 || result == -10) {
                            ContextUtils.showToast(mActivity, R.string.download_limit);
                        } else {
                            showNotification(mActivity.getString(R.string.note_offline_notification_message));
                            // clearNotification runs one second later, and its delayed post
                            // cancels the notification 5 seconds after that.
                            new Handler().postDelayed(() -> clearNotification(), 1 * 1000);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Turns update alerts for a bookmarked note on or off. It skips the server request when the
     * stored switch shows the requested state already. The Handler is built on the calling thread,
     * so this must run on a thread with a Looper, such as the dialog click. The worker thread
     * reports back through message codes.
     */
    private static void changeMarkAlert(final Context context, final ForumNotePageList finalNote, final User user,
                                        final int open) {
        Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // SUCCESS and TWICE both show the toast that matches open. An open value other
                // than 1 or 0 shows nothing, and FAIL only logs.
                switch (msg.what) {
                    case CHANGE_MARK_UPDATE_ALERT_SUCCESS:
                        if (open == MARK_UPDATE_ALERT_DB_ON) {
                            ContextUtils.showToast(context, R.string.str_enable_mark_alert_success);
                        } else if (open == MARK_UPDATE_ALERT_DB_OFF) {
                            ContextUtils.showToast(context, R.string.str_disable_mark_alert_success);
                        }
                        Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_SUCCESS");
                        break;
                    case CHANGE_MARK_UPDATE_ALERT_TWICE:
                        if (open == MARK_UPDATE_ALERT_DB_ON) {
                            ContextUtils.showToast(context, R.string.str_enable_mark_alert_success);
                        } else if (open == MARK_UPDATE_ALERT_DB_OFF) {
                            ContextUtils.showToast(context, R.string.str_disable_mark_alert_success);
                        }
                        Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_TWICE");
                        break;
                    case CHANGE_MARK_UPDATE_ALERT_FAIL:
                        Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_FAIL");
                        break;
                    default:
                        break;
                }
            }
        };

        // The database read and the server call both run on this worker thread.
        new Thread(() -> {
            String categoryId = String.valueOf(finalNote.getCategoryId());
            int noteId = finalNote.getNoteId();
            int updateSwitchValue = MarkupUpdatePromptDBDataManager.getMarkupUpdateSwitch(context, user.getLoginId(),
                    categoryId, noteId);
            Log.d(TAG, " updateSwitchValue=" + updateSwitchValue + " open=" + open);
            ClientRecvObject clientRecv;
            // 根据数据库中记录的提醒开关状态决定是否请求接口
            switch (updateSwitchValue) {
                // Stored value 0: only an enable request goes to the server. A disable request is
                // answered at once with TWICE and no network call.
                case 0:
                    if (open == MARK_UPDATE_ALERT_DB_ON) {
                        clientRecv = NewMicrobbsConnector.markAlertSwitch(context, MARK_UPDATE_ALERT_DB_ON, categoryId,
                                noteId, user);
                        if (clientRecv != null && clientRecv.isSuccess()) {
                            handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                        } else {
                            handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_FAIL);
                        }
                    } else {
                        handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);
                    }
                    break;
                // Stored value 1 mirrors case 0: only a disable request is sent, and an enable
                // request is answered locally with TWICE.
                case 1:
                    if (open == MARK_UPDATE_ALERT_DB_OFF) {
                        clientRecv = NewMicrobbsConnector.markAlertSwitch(context, MARK_UPDATE_ALERT_DB_OFF, categoryId,
                                noteId, user);
                        if (clientRecv != null && clientRecv.isSuccess()) {
                            handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                        } else {
                            handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_FAIL);
                        }
                    } else {
                        handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);
                    }
                    break;
                // For stored values 2 to 4 the request is always sent, and a failed reply is
                // posted as TWICE instead of FAIL. Any stored value outside 0 to 4 matches no
                // case, so nothing is sent and no message is posted.
                case 2:
                case 3:
                case 4:
                    if (open == MARK_UPDATE_ALERT_DB_ON) {
                        clientRecv = NewMicrobbsConnector.markAlertSwitch(context, MARK_UPDATE_ALERT_DB_ON, categoryId,
                                noteId, user);
                    } else {
                        clientRecv = NewMicrobbsConnector.markAlertSwitch(context, MARK_UPDATE_ALERT_DB_OFF, categoryId,
                                noteId, user);
                    }
                    if (clientRecv != null && clientRecv.isSuccess()) {
                        handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                    } else {
                        handler1.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);
                    }
                    break;
            }
        }).start();
    }

    /**
     * Cancels NOTIFICATION_ID after a further 5 seconds. The Handler binds to the calling thread's
     * Looper, which is the UI thread when addToDownload calls it.
     */
    private void clearNotification() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotifyManager.get(mActivity).getNotificationManager().cancel(NOTIFICATION_ID);
            }
        }, 5 * 1000);
    }

    /**
     * Deletes a reply after a network check. It passes the reply author, category, note id, reply
     * id, the reply time in milliseconds and funId to AnthorityConnector.updateResState.
     * SchedulersCompat runs the call off the UI thread, and the observer reports the outcome.
     */
    private void delete(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final int funId) {
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnection);
            return;
        }

        Observable<Boolean> deleteObservable = Observable.create(
                (ObservableOnSubscribe<Boolean>) e -> {
                    ClientRecvObject recvObject = AnthorityConnector.updateResState(mActivity, LoginUserManager
                                    .getLoginUser(configuration), noteContent.getAuthor(), 0,
                            forumNotePageList.getCategoryId(), true, forumNotePageList.getNoteId(),
                            noteContent.getReplyId(), noteContent.getFullTime().getTime(), funId);
                    // Only a non-null successful reply emits true; anything else ends the stream
                    // with a ClientRecvErrorException that carries the server message.
                    if (recvObject != null && recvObject.isSuccess()) {
                        e.onNext(true);
                        e.onComplete();
                    } else {
                        e.onError(new ClientRecvErrorException(recvObject.getMessage()));
                    }
                }).compose(SchedulersCompat.applyIoSchedulers());

        DefaultDisposableObserver<Boolean> disposableObserver = new DefaultDisposableObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Other error types go only to the default handler, without a toast.
                if (e instanceof ClientRecvErrorException) {
                    ClientRecvErrorException error = (ClientRecvErrorException) e;
                    ContextUtils.showToast(mActivity, error.getMesage());
                }
            }

            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                // The reply is removed from the list only here, after the server has confirmed the
                // delete.
                if (aBoolean) {
                    mNoteController.updateForDeleteComment(noteContent);
                    ContextUtils.showToast(mActivity, R.string.alert_manage_post_success);
                }
            }
        };
        deleteObservable.subscribeWith(disposableObserver);
        // The observer also serves as the Disposable for this request.
        mDeleteDisposable = disposableObserver;
    }

    /**
     * Takes the last path segment and cuts it at its first dot. For example, "a/b/12345.jpg" and
     * "a/b/12345.big.jpg" both give "12345". Returns null for null or empty input. A segment with
     * no dot makes substring throw, which the caller in onNoteImageClicked catches.
     */
    private String parsePicId(String imageUrl) {
        String result = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            String remith = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            int i = remith.indexOf(".");
            result = remith.substring(0, i);
        }
        return result;
    }

    /**
     * Runs the reward request synchronously on the caller's thread; onRewardNoteReply invokes it
     * on an io thread. The load state is set to 2 and the controller is notified before the
     * blocking call. The order id joins category, note and reply ids with hyphens, so 12, 345 and
     * 6 give "12-345-6", the same form onReLoadPaidContent builds. The server reply then goes to
     * the activity to load the paid content.
     */
    private void rewardNoteReply(Context context, ForumNotePageList forumNotePageList, NoteContent noteContent,
                                 String pwd, int mothedId, double amount) {
        noteContent.setPayContentLoadState(2);
        mNoteController.onNoteContentDataChanged();
        User fromUser = LoginUserManager.getLoginUser(configuration);
        String orderId = forumNotePageList.getCategoryId() + "-" + forumNotePageList
                .getNoteId() + "-" + noteContent.getReplyId();
        ClientRecvObject clientRecv = RewardConnector
                .rewardNoteReply(context, fromUser, pwd, mothedId, orderId, fromUser.getLoginId(),
                        fromUser.getUserName(), noteContent.getAuthorId(), noteContent.getAuthor(), amount,
                        forumNotePageList.getUrl(), forumNotePageList.getTitle());

        if (mActivity != null) {
            ((ArticleDetailActivity) mActivity).getNoteContentAtferPay(clientRecv, noteContent, orderId);
        }
    }

    /**
     * Asks whether to receive update alerts after a bookmark succeeds. A click value of 1 enables
     * alerts and 0 disables them, both through changeMarkAlert; any other value does nothing. The
     * method is static, so it uses only the context and user passed in.
     */
    private static void showMarkAlertDialog(final Context context, final User user, final ForumNotePageList note) {
        final RalvoNexCustomDialog dialog = new RalvoNexCustomDialog(context);
        dialog.setEditable(false);
        dialog.setTitle(R.string.confirm_mark_alert_dialog_title);
        dialog.setCancelButtonText(R.string.confirm_disable_mark_alert);
        dialog.setOkButtonText(R.string.confirm_enable_mark_alert);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    changeMarkAlert(context, note, user, MARK_UPDATE_ALERT_DB_ON);
                } else if (which == 0) {
                    changeMarkAlert(context, note, user, MARK_UPDATE_ALERT_DB_OFF);
                }
            }
        });
        if (context != null) {
            dialog.show();
        }
    }

    /**
     * Builds a notification whose ticker and title are both msg, stamped with the current time.
     * Nothing is posted when notifications are reported disabled for the app, and the later
     * clearNotification then has nothing to cancel.
     */
    private void showNotification(String msg) {
        NotificationCompat.Builder builder = NotifyManager.get(mActivity).newBuilder();
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(msg);

        builder.setContentTitle(msg);
        boolean isNotificationEnable = OpenNotifyUtils.getInstance().isNotificationEnabled(mActivity);
        if (isNotificationEnable) {
            NotifyManager.get(mActivity).notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Adds a bookmark on a worker thread, anchored to a reply when one is given. The result is
     * shown only while the activity is neither destroyed nor finishing; on success, the user is
     * next asked about update alerts.
     */
    public void addCollectMark(final User user, final ForumNotePageList finalNote, final NoteContent noteContent) {
        new Thread(new Runnable() {
            public void run() {
                // With no reply, the reply id and step are sent as 0; a step of -1 is also sent as
                // 0.
                final ClientRecvObject recvObject = MarkConnector.addMark(mActivity, finalNote.getCategoryId(),
                        finalNote.getTitle(), finalNote.getNoteId(), finalNote.getAuthorId(),
                        finalNote.getAuthor(), noteContent == null ? 0 : noteContent.getReplyId(),
                        (noteContent == null || noteContent.getStepNumber() == -1) ? 0
                                : noteContent.getStepNumber(), user);
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (recvObject != null && recvObject.isSuccess()) {
                                showMarkAlertDialog(mActivity, user, finalNote);
                            } else {
                                ClientMessageUtils.showErrorMessage(mActivity, recvObject);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /*
     * 复制链接
     */
    public void copyUrl(ForumNotePageList finalNote) {
        // Returns silently for a null note or an empty URL, so the success toast appears only
        // after a real copy.
        if (finalNote == null) {
            return;
        }
        String notaeUrl = finalNote.getUrl();
        if (TextUtils.isEmpty(notaeUrl)) {
            return;
        }
        ClipboardUtils.copy(mActivity, notaeUrl);
        ContextUtils.showToast(mActivity, R.string.copy_success);
    }

    @Override
    public void deleteReply(final ForumNotePageList forumNotePageList, final NoteContent noteContent,
                            final int funId) {
        // Asks for confirmation before deleting. Only a click value of 1 proceeds, and tapping
        // outside the dialog does not close it.
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.delete_pop);
        dialog.setEditable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    delete(forumNotePageList, noteContent, funId);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void doDianZan(ForumNotePageList note, NoteContent noteContent, OnUpdateNum onUpdateNum) {
        // Delegates entirely to RewardHelper, passing along the callback that updates the
        // displayed count.
        RewardHelper.doDianZan(mActivity, configuration, note, noteContent, onUpdateNum);
    }

    /**
     * Submits the selected vote ids together with the note's vote data, title and mobile URL on a
     * worker thread. Success and failure both display the server result through
     * ClientMessageUtils.showErrorMessage.
     */
    public void doVote(final ForumNotePageList pageList, final int voteIds) {
        new Thread(new Runnable() {
            public void run() {
                final ClientRecvObject result = VoteConnector.join(mActivity, LoginUserManager.getLoginUser
                        (configuration), pageList.getVote(), pageList.getCategoryId(),
                        pageList.getNoteId(), pageList.getTitle(), pageList.getMobileUrl(),
                        voteIds);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (result != null && result.isSuccess()) {
                            ClientMessageUtils.showErrorMessage(mActivity, result);
                        } else {
                            ClientMessageUtils.showErrorMessage(mActivity, result);

                        }
                    }
                });

            }
        }).start();
    }

    /**
     * A logged-out user is sent to the login screen and nothing is queued. When picture download
     * is off and the prompt setting is on, the user is asked first. Yes turns picture download on
     * for later downloads and No leaves the setting as it was; both then queue the note. In every
     * other case the note is queued at once.
     */
    public void download(final ForumNotePageList pageList) {
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
        } else {
            final UserConfiguration config = UserConfigurationUtils.getConfig(mActivity);
            if (!config.isDownloadWithPicture() && configuration.isShowDownloadPictureDialog()) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.download)
                        .setMessage(R.string.download_picture_remind)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        config.setDownloadWithPicture(true);
                                        addToDownload(pageList);
                                    }
                                })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                addToDownload(pageList);
                            }
                        }).create();
                dialog.show();
            } else {
                addToDownload(pageList);
            }
        }
    }

    /**
     * Fetches the diamond level off the UI thread. The listener is then called on the UI thread
     * with the result unchecked.
     */
    public void getUserZuanLevel(final onGetServerDataListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final ClientRecvObject result = DiamondConnector.getUserZuanLevel(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onGetServerData(result);
                    }
                });
            }
        }).start();
    }

    public boolean isRalvonexAccountReplyList() {
        return mIsRalvonexAccountReplyList;
    }

    /**
     * Requires a connection and a login. The reply to anchor the bookmark to is the list item at
     * the first visible position plus the header count; for example, first visible 3 with 1 header
     * reads item 4. If that lookup throws, for instance because the item is not a NoteContent, the
     * value stays null and the whole note is bookmarked.
     */
    public void mark(ForumNotePageList finalNote, ListView listView) {
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnectionremind);
            return;
        }

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
        } else {
            User user = LoginUserManager.getLoginUser(configuration);
            NoteContent noteContent = null;
            try {
                noteContent = (NoteContent) listView
                        .getItemAtPosition(listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            addCollectMark(user, finalNote, noteContent);
        }
    }

    @Override
    public void onComentReportClicked(ForumNotePageList forumMainItem, NoteContent noteContent,
                                      NoteComment notePageListComments) {
        // Reports a comment using ids from noteEntity but the page index from the clicked page
        // list. A viewer who is not logged in reports with an empty user name.
        User user = LoginUserManager.getLoginUser(configuration);
        String userName = (user == null ? "" : user.getUserName());
        ReportHelper.reportComment(mActivity, noteEntity.getNoteId(), noteEntity.getCategoryId(), noteContent
                .getStepNumber(), forumMainItem.getPageIndex(), noteContent.getAuthor(), noteContent.getAuthorId(),
                DateUtils.convertDateToFullString(noteContent.getTime()), userName, noteContent.getReplyId(),
                notePageListComments.getId());
    }

    @Override
    public void onEMaoClicked(ForumNotePageList finalNote, NoteContent noteContent, OnUpdateNum onUpdateNum) {
        RewardHelper.rewardEMaoDianZan(mActivity, configuration, finalNote, noteContent, onUpdateNum);
    }

    @Override
    public void onNameClicked(int authorId, String author, boolean isOriginalPost) {
        // Original posts never open a profile. On secret boards the board data and author id open
        // that board's user screen, which is started for a result. Everywhere else a User built
        // from just the id and name opens the profile screen.
        if (isOriginalPost) {
            ContextUtils.showToast(mActivity, R.string.anonymous_no_profile_warn);
        } else {
            if (mIsSeretMicrobbs) {
                Intent intent = new Intent(mActivity, SecretMicroBBSUserInfoActivity.class);
                intent.putExtra("constant_data", mMicrobbsBo);
                intent.putExtra("constant_userid", authorId);
                mActivity.startActivityForResult(intent, 105);
            } else {
                User user = new User();
                user.setLoginId(authorId);
                user.setUserName(author);
                ActivityBuilder.showMyProfileActivity(mActivity, user);
            }
        }
    }

    @Override
    public void onNoteImageClicked(ForumNotePageList noteContent, String imageOrignalUrl, String imageMiddleUrl,
                                   boolean isGif) {
        // Images whose middle URL contains this fixed path fragment are ignored entirely.
        if (imageMiddleUrl.contains("global/dashang/images/")) {
            return;
        }

        // Stays 0 whenever the id cannot be parsed, including when parsePicId returns null or
        // throws.
        int picId = 0;
        try {
            picId = Integer.parseInt(parsePicId(imageMiddleUrl));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Laiba, secret-board and blog notes open the node reader with every note image and a
        // local folder for saved pictures. Other notes open the picture viewer: GIFs with the
        // middle URL, still images with the original URL plus a slide URL.
        if (mIsLaibaChannel || mIsSeretMicrobbs || mIsBlog) {
            ArrayList<Entity> imageList = mNoteController.getNodeImageEntitys();
            String downLocalPath = null;
            if (noteContent != null) {
                String localDir = DownloadManagerHelper.getDownloadPicturePath(mActivity);
                // For example, category 12 and note 345 give the folder "12_345_" inside the
                // download picture path.
                String directoryName = (noteContent.getCategoryId() + "_" + noteContent.getNoteId() + "_")
                        .toLowerCase();
                downLocalPath = localDir + File.separator + directoryName;
            }
            ActivityBuilder.showImageNodeReaderActivity(mActivity, imageMiddleUrl, imageList, picId, downLocalPath);
        } else {
            if (isGif) {
                ActivityBuilder.showPictureActivity(mActivity, imageMiddleUrl, null, picId, null, noteEntity, true,
                        true);
            } else {
                String url = QingConnecor
                        .getBaseSlidePictureURL(mActivity, noteEntity.getCategoryId(), noteEntity.getNoteId(), 0,
                                false, 50, "1");
                ActivityBuilder.showPictureActivity(mActivity, imageOrignalUrl, null, picId, url, noteEntity, true,
                        false);
            }
        }
    }

    /**
     * Reloads paid content on a worker thread, using the same order id format as rewardNoteReply
     * and a final argument of 0. Does nothing when there is no activity.
     */
    @Override
    public void onReLoadPaidContent(ForumNotePageList forumNotePageList, NoteContent noteContent) {
        if (mActivity != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String orderId = forumNotePageList.getCategoryId() + "-" + forumNotePageList
                            .getNoteId() + "-" + noteContent.getReplyId();
                    ((ArticleDetailActivity) mActivity).getPaidNoteContent(noteContent, orderId, 0);
                }
            }).start();
        }
    }

    @Override
    public void onReplyClicked(boolean isRelyFooter, ForumNotePageList finalNote, NoteContent noteContent) {
        // The comment-list path has no login check. It clears isToSeeComments afterwards, so the
        // next click replies unless setToSeeComments is called again.
        if (isToSeeComments) {
            Intent intent = new Intent(mActivity, NoteCommentActivity.class);
            intent.putExtra("constant_secretbbs_flag", mIsSeretMicrobbs);
            intent.putExtra("constant_laiba_flag", mIsLaibaChannel);
            intent.putExtra("micro_bbs", mMicrobbsBo);
            intent.putExtra("constant_data", noteContent);
            intent.putExtra("constant_note", finalNote);


            // False for Bulu and Wenda notes, true otherwise.
            intent.putExtra("is_from_module", !(mIsBulu || mIsWenda));

            intent.putExtra("boolean_value", isToSeeComments);
            intent.putExtra("constant_qa_sign", finalNote.getSubItem());
            intent.putExtra("constant_forumid", noteEntity);
            // The name map is handed over through a static field on NoteCommentActivity rather
            // than the intent, so it is set before the activity starts.
            NoteCommentActivity.ArgUserTrueNamelist = userTrueNamelist;
            mActivity.startActivityForResult(intent, ActivityBuilder.REQ_CODE_REFRESH_COMMENT);
            isToSeeComments = false;
        } else {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(mActivity, 2);
            } else {
                if (mNoteReplyHelper != null) {
                    // 给原贴加@
                    mNoteReplyHelper.setReplyNoteContent(isRelyFooter, atAuthor, noteContent);
                    // atAuthor is used for one reply only; later replies carry no @ until
                    // setToCommentAt runs again.
                    atAuthor = "";
                } else {
                    // Quotes the reply's text, cut to RELY_WORD_COUNT, in the device's note alter
                    // mode.
                    String content = NoteContentUtils
                            .getReplyContent(mActivity, noteContent, userTrueNamelist, RELY_WORD_COUNT,
                                    DeviceUtils.isNoteAlterMode());
                    BBSReplyReceiver data = new BBSReplyReceiver();
                    data.setNoteEntity(noteEntity);
                    data.setReplyType(-2);
                    data.setContent(content);
                    // hasContentImage runs only on non-null content; otherwise the picture flag
                    // keeps its default.
                    if (content != null) {
                        data.setHasPicture(NoteContentUtils.hasContentImage(content));
                    }
                    if (mIsSeretMicrobbs) {
                        ActivityBuilder.showPostActivity(mActivity, data, true, true);
                    } else if (mIsLaibaChannel) {
                        ActivityBuilder.showPostActivity(mActivity, data, true, false);
                    } else {
                        // Besides the laiba flag, a page list whose item type equals this fixed
                        // string also gets the two-argument post screen.
                        if (mNoteController.getForumNotePageList() != null && "\u6765\u5427"
                                .equals(mNoteController.getForumNotePageList().getItemType())) {
                            ActivityBuilder.showPostActivity(mActivity, data, true, false);
                        } else {
                            ActivityBuilder.showPostActivity(mActivity, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReportClicked(ForumNotePageList finalNote, NoteContent noteContent) {
        // Same argument layout as onComentReportClicked, without a comment id; ids come from
        // noteEntity and the page index from the clicked page list.
        User user = LoginUserManager.getLoginUser(configuration);
        String userName = (user == null ? "" : user.getUserName());
        ReportHelper.reportNote(mActivity, noteEntity.getNoteId(), noteEntity.getCategoryId(), noteContent
                .getStepNumber(), finalNote.getPageIndex(), noteContent.getAuthor(), noteContent.getAuthorId(),
                DateUtils.convertDateToFullString(noteContent.getTime()), userName, noteContent.getReplyId());
    }

    @Override
    public void onRewardNoteReply(ForumNotePageList finalNote, NoteContent noteContent, double value) {

        // A connection and a logged-in user are required before any dialog appears. The chain then
        // runs: confirm dialog, balance check, then either a recharge prompt or a password step,
        // and finally the reward.
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            Toast toast = Toast.makeText(mActivity.getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        final User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
            return;
        }

        // Lets only a confirmed Pay2ReadDialog answer through; a declined answer ends the chain
        // without any request.
        Predicate<Boolean> predicate = new Predicate<Boolean>() {
            @Override
            public boolean test(@NonNull Boolean s) throws Exception {
                return s;
            }
        };

        // Offers a recharge when the balance is too low. It only ever completes and never emits,
        // so no reward follows this branch. It subscribes on the main thread because it shows a
        // dialog.
        Observable<String> rechargeObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                Dialog dialog = new RewardMessageDialog(mActivity)
                        .setTitleResId(R.string.live_gift_tyb_insufficient)
                        .setSubmitTextResId(R.string.wallet_list_recharge)
                        .setSubmitOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mActivity, RechargeTybActivity.class);
                                mActivity.startActivity(intent);
                                emitter.onComplete();
                            }
                        });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        emitter.onComplete();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());

        // Shows the wallet password dialog on the main thread. Confirming emits the typed
        // password; dismissing completes without a value, so no reward is sent.
        Observable<String> pswDialogObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                final RewardPwdDialog mPwdDialog = new RewardPwdDialog(mActivity).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                final EditText mEditText = mPwdDialog.getPasswordEditText();
                mEditText.setFocusable(true);
                mPwdDialog.setOnPwDismissListener(new RewardPwdDialog.OnPwDismissListener() {
                    @Override
                    public void onDismiss() {
                        ContextUtils.hideSoftInput(mActivity, mEditText);
                        emitter.onComplete();
                    }
                });
                mPwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                    @Override
                    public void onConfirm(String password) {
                        // onNext and onComplete come first here, so a later completion from the
                        // dismiss listener reaches an emitter that has already finished and is
                        // ignored by RxJava.
                        mPwdDialog.hide();
                        emitter.onNext(password);
                        emitter.onComplete();
                    }
                }).show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());

        // Refreshes the wallet state on io, then asks whether this amount, in hundredths, needs a
        // password; for example, 1.5 becomes 150. When no password is needed, an empty string is
        // emitted so the reward goes out password-free.
        Observable<String> pswJudgmentObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                ClientRecvObject recv = WalletConnector.getWalletUserIfo(mActivity, user);
                if (recv != null && recv.isSuccess()) {
                    // Codes 1 and -3 store the wallet info and mark a password as set; -4 marks
                    // none. Any other code, or a failed call, leaves WalletHelper as it was.
                    if (recv.getErrorCode() == 1 || recv.getErrorCode() == -3) {
                        WalletHelper.getInstance().setHasWalletPw(true);
                        WalletUserInfo info = (WalletUserInfo) recv.getClientData();
                        WalletHelper.getInstance().setWallet(info);
                    } else if (recv.getErrorCode() == -4) {
                        WalletHelper.getInstance().setHasWalletPw(false);
                    }
                }
                if (!WalletHelper.getInstance().isNoPassWord((int) (value * 100))) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    return pswDialogObservable;
                }
                return Observable.just("");
            }
        });

        // Pay2ReadDialog shows the author and amount and emits the user's choice, which predicate
        // then filters.
        Observable<Boolean> jugmentObservable = Pay2ReadDialog.dialog(mActivity, noteContent.getAuthor(), value).filter(predicate);

        // The balance check runs on io and emits true only when the balance is known and below
        // value; for example, 5.0 against "3.20" gives true. An unknown balance gives false, so
        // the flow moves on to the password step.
        jugmentObservable.flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                        ClientRecvObject recv = TybConnector.getTybAccountInfo(mActivity, user);
                        TybAccountInfoBo bo = null;
                        if (recv != null && recv.isSuccess()) {
                            bo = (TybAccountInfoBo) recv.getClientData();
                        }
                        if (bo != null && value > WidgetUtils.parseDouble(bo.getTybBalance())) {
                            e.onNext(true);
                            e.onComplete();
                        } else {
                            e.onNext(false);
                            e.onComplete();
                        }
                    }
                }).subscribeOn(Schedulers.io());
            }
        }).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull Boolean aBoolean) throws Exception {
                // true leads to the recharge prompt, false to the password decision.
                if (aBoolean) {
                    return rechargeObservable;
                } else {
                    return pswJudgmentObservable;
                }
            }
        }).observeOn(Schedulers.io()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(@NonNull String pwd) {
                // 密码为空时按免密方式支付
                if (TextUtils.isEmpty(pwd)) {
                    // Method id 1 goes with the empty password, 0 with the typed one.
                    rewardNoteReply(mActivity, finalNote, noteContent, "", 1, value);
                } else {
                    rewardNoteReply(mActivity, finalNote, noteContent, pwd, 0, value);
                }
            }
        });
    }

    @Override
    public void onVideoClicked(String videoLink) {
        // Opens the link in the in-app web view in its video mode.
        ActivityBuilder.showWebActivity(mActivity, videoLink, WebViewActivity.WebViewEnum.VIDEO);
    }

    /**
     * Opens the mobile URL, whereas copyUrl copies getUrl. It returns silently for a null note or
     * an empty URL.
     */
    public void openSource(ForumNotePageList finalNote) {
        if (finalNote == null) {
            return;
        }
        String noteUrl = finalNote.getMobileUrl();
        if (TextUtils.isEmpty(noteUrl)) {
            return;
        }
        ActivityBuilder.showWebActivity(mActivity, noteUrl, WebViewActivity.WebViewEnum.WEB);
    }

    /*
     * 回帖方法
     */
    public void reply() {
        // Opens the post screen for a plain reply with no quoted content, choosing the screen the
        // same way as the fallback in onReplyClicked. No login check happens here.
        BBSReplyReceiver data = new BBSReplyReceiver();
        data.setReplyType(-2);
        data.setNoteEntity(noteEntity);
        if (mIsSeretMicrobbs) {
            ActivityBuilder.showPostActivity(mActivity, data, true, true);
        } else if (mIsLaibaChannel) {
            ActivityBuilder.showPostActivity(mActivity, data, true, false);
        } else {
            if (mNoteController.getForumNotePageList() != null && "\u6765\u5427"
                    .equals(mNoteController.getForumNotePageList().getItemType())) {
                ActivityBuilder.showPostActivity(mActivity, data, true, false);
            } else {
                ActivityBuilder.showPostActivity(mActivity, data);
            }
        }
    }

    /**
     * Read only by later image clicks, which send blog notes to the node reader.
     */
    public void setIsBlog(boolean isBlog) {
        mIsBlog = isBlog;
    }

    /**
     * Read only by onReplyClicked when building the is_from_module extra.
     */
    public void setIsBulu(boolean isBulu) {
        mIsBulu = isBulu;
    }

    /**
     * Stored for isRalvonexAccountReplyList only.
     */
    public void setIsRalvonexAccountReplyList(boolean isRalvonexAccountReplyList) {
        this.mIsRalvonexAccountReplyList = isRalvonexAccountReplyList;
    }

    /**
     * Read only by onReplyClicked, the same way as the Bulu flag.
     */
    public void setIsWenda(boolean isWenda) {
        mIsWenda = isWenda;
    }

    /**
     * Changes the post screen variant and the image viewer for all later clicks.
     */
    public void setLaibaChannel(boolean laibaChannel) {
        this.mIsLaibaChannel = laibaChannel;
    }

    /**
     * Applies the stored orientation preference: fixed landscape, fixed portrait, or the user's
     * system setting for any other mode. The configuration is read once per comparison.
     */
    public void setScreenOrientation() {

        if (UserConfigurationUtils.getConfig(mActivity).getScreenOrientationMode() == ScreenOrientationModeEnum.LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (UserConfigurationUtils.getConfig(mActivity).getScreenOrientationMode() == ScreenOrientationModeEnum.PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * The author to @ in the next inline reply; onReplyClicked clears it after one use.
     */
    public void setToCommentAt(String author) {
        this.atAuthor = author;

    }

    // 查看评论
    public void setToSeeComments(boolean toSeeComments) {
        // Takes effect only on the next onReplyClicked, which resets the flag.
        this.isToSeeComments = toSeeComments;
    }

    /**
     * Callback for getUserZuanLevel, always called on the UI thread.
     */
    public interface onGetServerDataListener {
        void onGetServerData(ClientRecvObject result);
    }

}
