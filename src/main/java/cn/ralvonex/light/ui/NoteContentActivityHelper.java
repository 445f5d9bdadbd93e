/*
 * Carries out the actions a user triggers on a post screen for the ContentActivityBase it wraps:
 * replying and opening comments, deleting and reporting replies, bookmarking with a follow-up
 * choice about update alerts, queueing the post for offline download, paid rewards for a reply,
 * and opening images, videos, profiles and source pages. Network work runs either on a new Thread
 * that hands its result back through runOnUiThread or a Handler, or inside reactive chains whose
 * emitters report success, failure or the user's choice. Results end as toasts, dialogs, new
 * activities, or calls on the INoteController so the list redraws. Flags given to the constructor
 * or set through setters decide which screen a reply or an image tap opens. atAuthor and
 * isToSeeComments are one-shot values that a setter arms before onReplyClicked reads and then
 * clears them.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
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

import io.reactivex.annotations.NonNull;
import io.reactivex.b0;
import io.reactivex.c0;
import io.reactivex.disposables.b;
import io.reactivex.e0;
import io.reactivex.observers.d;
import io.reactivex.q0.d.a;
import io.reactivex.s0.o;
import io.reactivex.s0.r;
import io.reactivex.z;

import java.io.File;
import java.util.ArrayList;

/**
 * 帖子页中的，点击事项的响应
 */

public class NoteContentActivityHelper implements OnNoteOptionListener {
    private static final String TAG = NoteContentActivityHelper.class.getSimpleName();

    /**
     * 消息的ID
     */
    private final static int NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    // 用户标记更新的提醒。
    /**
     * 开启标记更新提醒
     */
    private static final int MARK_UPDATE_ALERT_DB_ON = 1;
    /**
     * 关闭标记更新提醒
     */
    private static final int MARK_UPDATE_ALERT_DB_OFF = 0;
    /**
     * 用户修改标记更新提醒成功
     */
    private static final int CHANGE_MARK_UPDATE_ALERT_SUCCESS = 113;
    /**
     * 用户修改标记更新提醒失败
     */
    private static final int CHANGE_MARK_UPDATE_ALERT_FAIL = 114;
    /**
     * 本次修改与数据库中已有的提醒状态不符（如已开启时再次开启），服务器端不会返回正确的结果，需要自行处理。
     */
    private static final int CHANGE_MARK_UPDATE_ALERT_TWICE = 115;

    // 回复字数
    private static final int RELY_WORD_COUNT = 200;
    /**
     * Only passed on as an extra, to the private micro-forum profile screen and to the comment
     * screen; nothing else here reads it.
     */
    private final MicrobbsBo mMicrobbsBo;
    /**
     * 是否是私密微论坛
     */
    private final boolean mIsSeretMicrobbs;
    /**
     * 帖子的来源，博客等。
     */
    private boolean mIsBlog;
    /**
     * 用户真实名称列表
     */
    private final SparseArray<String> userTrueNamelist;
    /**
     * Serves as the Context for every dialog, toast and intent. onReLoadPaidContent and
     * rewardNoteReply cast it to NoteContentActivity, so those two paths need that subclass.
     */
    private final ContentActivityBase mActivity;
    /**
     * The post the screen shows. reply(), onReplyClicked, both report methods and the picture
     * viewer take the post's category and note ids from here rather than from the
     * ForumNotePageList argument.
     */
    private final ForumNote noteEntity;
    private final ConfigurationEx configuration;
    /**
     * Supplies the image list and the current page list, and is the object told to redraw after a
     * delete or when a paid reply starts loading.
     */
    private final INoteController mNoteController;
    /**
     * May be null; onReplyClicked then falls back to opening the full post editor with quoted
     * reply text instead of the inline reply area.
     */
    private final NoteReplyHelper mNoteReplyHelper;
    /**
     * Set by setToCommentAt. The inline reply branch of onReplyClicked hands it over once and then
     * resets it to an empty string, so it applies to the next inline reply only.
     */
    private String atAuthor;
    /**
     * One-shot switch set by setToSeeComments: when true, the next onReplyClicked opens the
     * comment screen instead of a reply, then clears it.
     */
    private boolean isToSeeComments;
    /**
     * Together with mIsWenda it decides the is_from_module extra for the comment screen, which is
     * true only when both are false.
     */
    private boolean mIsBulu;
    private boolean mIsWenda;
    /**
     * 是否是来吧频道
     */
    private boolean mIsLaibaChannel;
    /**
     * Only stored by its setter and returned by its getter; nothing else in this class reads it.
     */
    private boolean mIsRalvonexAccountReplyList;
    private b mDeleteDisposable;

    /**
     * 帖子页使用的数据
     *
     * @param mActivity         当前页面对象
     * @param mNoteController   帖子控制器
     * @param mNoteReplyHelper  回复处理对象
     * @param noteEntity        帖子实体
     * @param configuration     配置文件
     * @param mMicrobbsBo       微论坛信息
     * @param mIsSeretMicrobbs  是否是私密微论坛
     * @param mIsLaibaChannel   {@link #mIsLaibaChannel}
     * @param userTrueNamelist  用户真实名称列表
     */
    public NoteContentActivityHelper(ContentActivityBase mActivity, INoteController mNoteController, NoteReplyHelper mNoteReplyHelper, ForumNote noteEntity,
                                     ConfigurationEx configuration, MicrobbsBo mMicrobbsBo, boolean mIsSeretMicrobbs, boolean mIsLaibaChannel, SparseArray<String> userTrueNamelist) {
        // Only stores references. mIsBlog, mIsBulu, mIsWenda, mIsRalvonexAccountReplyList,
        // atAuthor and isToSeeComments keep their Java defaults (false or null) until their
        // setters run.
        this.mActivity = mActivity;
        this.noteEntity = noteEntity;
        this.configuration = configuration;
        this.mNoteController = mNoteController;
        this.mMicrobbsBo = mMicrobbsBo;
        this.mIsSeretMicrobbs = mIsSeretMicrobbs;
        this.mIsLaibaChannel = mIsLaibaChannel;
        this.userTrueNamelist = userTrueNamelist;
        this.mNoteReplyHelper = mNoteReplyHelper;
    }

    /**
     * 添加到下载
     *
     * @param forumNotePageList
     */
    private void addToDownload(final ForumNotePageList forumNotePageList) {
        // Describes the post for DownloadManager: the URL is rebuilt from the category and note
        // ids, and the title, author, category name and note type are copied from the page list.
        final DownloadBo downloadBo = new DownloadBo();
        downloadBo.setType(0);
        downloadBo.setUrl(EntityUtils.buildNoteUrl(forumNotePageList.getCategoryId(), forumNotePageList.getNoteId()));
        downloadBo.setTitle(forumNotePageList.getTitle());
        downloadBo.setWriterId(forumNotePageList.getAuthorId());
        downloadBo.setWriter(forumNotePageList.getAuthor());
        downloadBo.setCategoryName(forumNotePageList.getCategoryName());
        downloadBo.setNoteType(forumNotePageList.getNoteType());
        // The user id is read here on the calling thread before the worker starts, so the download
        // is recorded under whoever was logged in at tap time.
        final int userId = LoginUserManager.getLoginedUserId(configuration);
        // DownloadManager.add runs on a plain worker thread. Its int result is then checked back
        // on the UI thread, where the toast and the notification are shown.
        new Thread(new Runnable() {
            public void run() {
                final int result = DownloadManager.add(mActivity, downloadBo, userId);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A result of -12 or -10 shows the download limit toast. Every other
                        // result, including any other negative one, shows the offline
                        // notification.
                        if (result == -12 || result == -10) {
                            ContextUtils.showToast(mActivity, R.string.download_limit);
                        } else {
                            showNotification(mActivity.getString(R.string.note_offline_notification_message));
                            // clearNotification runs one second later and cancels 5 seconds after
                            // that, so the notification stays about six seconds.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    clearNotification();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 对指定帖子进行标记更新设置
     *
     * @param context          上下文
     * @param notePageList     帖子
     * @param user             用户信息
     * @param open             0：关闭,1：打开
     */
    private static void changeMarkAlert(final Context context, final ForumNotePageList notePageList, final User user, final int open) {
        // Built with the no-argument constructor, so it binds to the Looper of the thread that
        // calls changeMarkAlert, here the UI thread through the dialog click. The worker below
        // only posts message codes to it, and every toast is shown on that thread.
        @SuppressLint("HandlerLeak") final Handler changeMarkAlertHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Success and the TWICE code show the same toast, chosen by open: 1 gives the
                // enabled text and 0 the disabled text. Any other open value shows nothing.
                if (msg.what == CHANGE_MARK_UPDATE_ALERT_SUCCESS) {
                    if (open == 1) {
                        ContextUtils.showToast(context, R.string.str_enable_mark_alert_success);
                    } else if (open == 0) {
                        ContextUtils.showToast(context, R.string.str_disable_mark_alert_success);
                    }
                    Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_SUCCESS");
                } else if (msg.what == CHANGE_MARK_UPDATE_ALERT_FAIL) {
                    // A failure is only logged, so the user sees no toast when the server rejects
                    // the change.
                    Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_FAIL");

                } else if (msg.what == CHANGE_MARK_UPDATE_ALERT_TWICE) {
                    if (open == 1) {
                        ContextUtils.showToast(context, R.string.str_enable_mark_alert_success);
                    } else if (open == 0) {
                        ContextUtils.showToast(context, R.string.str_disable_mark_alert_success);
                    }
                    Log.d("changeMarkAlert", " CHANGE_MARK_UPDATE_ALERT_TWICE");
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The board name sent to the server and used as the database key is the category
                // id as decimal text; category 12 becomes "12".
                String boardName = String.valueOf(notePageList.getCategoryId());
                int tiezi_id = notePageList.getNoteId();
                // The locally stored switch value decides whether the server is called at all. The
                // cases below cover 0, 1 and 2 to 4; any other value falls out of the switch
                // without sending a message, so no toast appears.
                int updateSwitchValue = MarkupUpdatePromptDBDataManager.getMarkupUpdateSwitch(context, user.getLoginId(), boardName, tiezi_id);
                Log.d(TAG, " updateSwitchValue=" + updateSwitchValue + " open=" + open);
                ClientRecvObject ret;
                switch (updateSwitchValue) {
                    // For a stored 2, 3 or 4, the requested state is always sent to the server. A
                    // null or failed reply is reported as TWICE rather than FAIL, so the user
                    // still sees the success toast.
                    case 2:
                    case 3:
                    case 4:
                        if (open == 1) {
                            ret = NewMicrobbsConnector.markAlertSwitch(context, 1, boardName, tiezi_id, user);
                        } else {
                            ret = NewMicrobbsConnector.markAlertSwitch(context, 0, boardName, tiezi_id, user);
                        }
                        if ((ret != null) && (ret.isSuccess())) {
                            changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                        } else {
                            changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);
                        }
                        break;
                    // Stored on: only a request to turn the alert off reaches the server, and
                    // asking to turn it on again skips the call and reports TWICE. A stored 1 with
                    // open 1 sends no request and shows the enable toast.
                    case MARK_UPDATE_ALERT_DB_ON:
                        if (open == 0) {
                            ret = NewMicrobbsConnector.markAlertSwitch(context, 0, boardName, tiezi_id, user);

                            if ((ret != null) && (ret.isSuccess())) {
                                changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                            } else {
                                changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_FAIL);
                            }
                        } else {
                            changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);

                        }
                        break;
                    // Mirrors the case above. Stored off lets only open 1 reach the server, and
                    // open 0 is answered locally with TWICE.
                    case MARK_UPDATE_ALERT_DB_OFF:
                        if (open == 1) {
                            ret = NewMicrobbsConnector.markAlertSwitch(context, 1, boardName, tiezi_id, user);
                            if ((ret != null) && (ret.isSuccess())) {
                                changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_SUCCESS);
                            } else {
                                changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_FAIL);
                            }
                        } else {
                            changeMarkAlertHandler.sendEmptyMessage(CHANGE_MARK_UPDATE_ALERT_TWICE);
                        }
                        break;
                }
            }
        }).start();
    }

    /**
     * 清除通知栏信息
     */
    private void clearNotification() {
        // Waits five seconds, then cancels by the same NOTIFICATION_ID that showNotification
        // posted, so only this helper's download notice is removed.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                NotifyManager.get(mActivity).getNotificationManager().cancel(NOTIFICATION_ID);
            }

        }, 5000);
    }

    /**
     * 删除回复
     *
     * @param forumNotePageList
     * @param noteContent
     * @param funid
     */
    @SuppressLint("CheckResult")
    private void delete(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final int funid) {
        // Checked first, so an offline tap shows a toast and builds no request at all.
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnection);
            return;
        }

        mDeleteDisposable = z.p1(new c0<Boolean>() {
            @Override
            public void subscribe(b0<Boolean> emitter) throws Exception {
                // Runs inside the emitter body. It sends the reply's author, the category, note
                // and reply ids, the reply's full timestamp in milliseconds, and funid.
                ClientRecvObject clientRecvObject = AnthorityConnector.updateResState(mActivity, LoginUserManager.getLoginUser(configuration), noteContent.getAuthor(), 0,
                        forumNotePageList.getCategoryId(), true, forumNotePageList.getNoteId(), noteContent.getReplyId(), noteContent.getFullTime().getTime(), funid);
                // On success one true is emitted, then completion. Otherwise the server message
                // travels inside a ClientRecvErrorException so onError can show it.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onError(new ClientRecvErrorException(clientRecvObject.getMessage()));
                }
            }
        }).q0(SchedulersCompat.applyIoSchedulers())
                .I5(new DefaultDisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a ClientRecvErrorException carries a message for the user. Other
                        // errors go to the base observer and show no toast here.
                        if (e instanceof ClientRecvErrorException) {
                            ClientRecvErrorException error = (ClientRecvErrorException) e;
                            ContextUtils.showToast(mActivity, error.getMesage());
                        }
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // Only a true value updates the list, by handing the deleted reply to the
                        // controller, and then confirms with a toast.
                        if (aBoolean) {
                            mNoteController.updateForDeleteComment(noteContent);
                            ContextUtils.showToast(mActivity, R.string.alert_manage_post_success);
                        }
                    }
                });
    }

    /**
     * 获取图片的id
     *
     * @param url 要获取的文件
     * @return 获取到的图片id
     */
    private String parsePicId(String url) {
        // Returns null for a null or empty url. Otherwise it keeps the text after the last slash
        // up to the first dot, so ".../pics/12345.jpg" gives "12345". A last segment without a dot
        // makes indexOf return -1 and substring throw; onNoteImageClicked catches that.
        String picId = null;
        if (!TextUtils.isEmpty(url)) {
            picId = url.substring(url.lastIndexOf("/") + 1);
            picId = picId.substring(0, picId.indexOf("."));
        }
        return picId;
    }

    /**
     * 评论回复付费打赏接口
     */
    private void rewardNoteReply(final Context context, final ForumNotePageList forumNotePageList, final NoteContent noteContent, final String payPwd,
                                 final int type, final double tyb) {
        // Sets the reply's pay-content load state to 2 and redraws the list before the reward call
        // below, which returns the server answer directly.
        noteContent.setPayContentLoadState(2);
        mNoteController.onNoteContentDataChanged();
        // loginUser must be non-null. onRewardNoteReply returns before reaching here when nobody
        // is logged in.
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        // Joins the category, note and reply ids with dashes, so category 12, note 345 and reply 6
        // give "12-345-6". The same key is passed on to getNoteContentAtferPay.
        final String boardReplyId = forumNotePageList.getCategoryId() + "-" + forumNotePageList.getNoteId() + "-" + noteContent.getReplyId();
        // payPwd and type come from onRewardNoteReply: an empty password arrives with type 1 and a
        // typed one with type 0.
        final ClientRecvObject recvObject = RewardConnector.rewardNoteReply(context, loginUser, payPwd, type, boardReplyId, loginUser.getLoginId(), loginUser.getUserName(),
                noteContent.getAuthorId(), noteContent.getAuthor(), tyb, forumNotePageList.getUrl(), forumNotePageList.getTitle());
        // The result, which may be null, is forwarded to the activity, which must be a
        // NoteContentActivity for the cast to succeed.
        if (mActivity != null) {
            ((NoteContentActivity) mActivity).getNoteContentAtferPay(recvObject, noteContent, boardReplyId);
        }
    }

    /**
     * 显示修改标记更新提醒的对话框。
     *
     * @param user         用户
     * @param notePageList 帖子
     */
    private static void showMarkAlertDialog(final Context context, final User user, final ForumNotePageList notePageList) {
        // Not editable, so it shows only the title and two buttons: OK is labelled as enabling the
        // alert and cancel as disabling it.
        RalvoNexCustomDialog mRalvoNexCustomDialog = new RalvoNexCustomDialog(context);
        mRalvoNexCustomDialog.setEditable(false);
        mRalvoNexCustomDialog.setTitle(R.string.confirm_mark_alert_dialog_title);
        mRalvoNexCustomDialog.setCancelButtonText(R.string.confirm_disable_mark_alert);
        mRalvoNexCustomDialog.setOkButtonText(R.string.confirm_enable_mark_alert);
        mRalvoNexCustomDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which 1 sends open 1 and which 0 sends open 0; any other code changes nothing.
                if (which == 1) {
                    changeMarkAlert(context, notePageList, user, 1);
                } else if (which == 0) {
                    changeMarkAlert(context, notePageList, user, 0);
                }
            }

        });
        // A null context skips show(), though the dialog has already been built.
        if (context != null) {
            mRalvoNexCustomDialog.show();
        }
    }

    /**
     * 显示消息通知
     *
     * @param text 要提示的文字
     */
    private void showNotification(String text) {
        // Only the icon, time, ticker and title are set on the builder from NotifyManager.
        android.support.v4.app.NotificationCompat.Builder builder = NotifyManager.get(mActivity).newBuilder();
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(text);
        builder.setContentTitle(text);

        // When notifications are off for the app nothing is posted, and the later cancel in
        // clearNotification has nothing to remove.
        if (OpenNotifyUtils.getInstance().isNotificationEnabled(mActivity)) {
            NotifyManager.get(mActivity).notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * 添加收藏标记
     *
     * @param user         要进行操作的用户
     * @param notePageList 当前帖子
     * @param noteContent  当前回复
     */
    public void addCollectMark(final User user, final ForumNotePageList notePageList, final NoteContent noteContent) {
        new Thread(new Runnable() {
            public void run() {
                // Without a NoteContent the mark points at the post itself with reply id 0. A step
                // number of -1, or a missing reply, is also sent as 0.
                final ClientRecvObject clientRecvObject = MarkConnector.addMark(mActivity, notePageList.getCategoryId(), notePageList.getTitle(), notePageList.getNoteId(),
                        notePageList.getAuthorId(), notePageList.getAuthor(), noteContent == null ? 0 : noteContent.getReplyId(),
                        noteContent == null || noteContent.getStepNumber() == -1 ? 0 : noteContent.getStepNumber(), user);
                // The activity may be gone when the request returns, so the UI callback is posted
                // only while the activity is neither destroyed nor finishing.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A failure, including a null result, shows the server error. Success
                            // moves on to the dialog asking whether to turn on update alerts for
                            // this post.
                            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                                ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
                            } else {
                                showMarkAlertDialog(mActivity, user, notePageList);
                            }
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * 复制地址
     *
     * @param forumNotePageList
     */
    public void copyUrl(ForumNotePageList forumNotePageList) {
        // A null page list or an empty URL leaves the clipboard unchanged and shows no toast.
        if (forumNotePageList != null) {
            String url = forumNotePageList.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ClipboardUtils.copy(mActivity, url);
            ContextUtils.showToast(mActivity, R.string.copy_success);
        }
    }

    /**
     * 删除回复
     *
     * @param forumNotePageList
     * @param noteContent
     * @param funid
     */
    @Override
    public void deleteReply(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final int funid) {
        // Confirmation only: the request starts in delete() when the click reports which 1, and a
        // tap outside cannot dismiss the dialog.
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.delete_pop);
        dialog.setEditable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    delete(forumNotePageList, noteContent, funid);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void doDianZan(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final OnUpdateNum onUpdateNum) {
        // Delegates entirely to RewardHelper, passing the same configuration and callback.
        RewardHelper.doDianZan(mActivity, configuration, forumNotePageList, noteContent, onUpdateNum);
    }

    public void doVote(final ForumNotePageList pageList, final int optionId) {
        // VoteConnector.join runs on a worker thread with the logged-in user and the post's vote,
        // ids, title and mobile URL; the result is then handed to ClientMessageUtils on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClientRecvObject recvObject = VoteConnector.join(mActivity, LoginUserManager.getLoginUser(configuration), pageList.getVote(), pageList.getCategoryId(),
                        pageList.getNoteId(), pageList.getTitle(), pageList.getMobileUrl(), optionId);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (recvObject == null || !recvObject.isSuccess()) {
                            ClientMessageUtils.showErrorMessage(mActivity, recvObject);
                        } else {
                            ClientMessageUtils.showErrorMessage(mActivity, recvObject);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载帖子
     */
    public void download(final ForumNotePageList forumNotePageList) {
        // Without a login the login screen opens, with 2 as the argument, and nothing is queued.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
            return;
        }

        final UserConfiguration config = UserConfigurationUtils.getConfig(mActivity);
        // The download starts at once when pictures are already chosen or the prompt is switched
        // off; otherwise the user is asked. Yes saves isDownloadWithPicture as true, so the next
        // call skips the dialog. No downloads without changing the preference, so the question
        // comes back next time.
        if (config.isDownloadWithPicture() || !configuration.isShowDownloadPictureDialog()) {
            addToDownload(forumNotePageList);
        } else {
            new AlertDialog.Builder(mActivity).setTitle(R.string.download).setMessage(R.string.download_picture_remind).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    config.setDownloadWithPicture(true);
                    addToDownload(forumNotePageList);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    addToDownload(forumNotePageList);
                }
            }).create().show();
        }
    }

    /**
     * 获取用户的钻等级
     *
     * @param onGetServerDataListener
     */
    public void getUserZuanLevel(final onGetServerDataListener onGetServerDataListener) {
        // DiamondConnector runs on a worker thread. The listener always gets the raw result on the
        // UI thread, which may be null or a failure, so checking it is the caller's job.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClientRecvObject userZuanLevel = DiamondConnector.getUserZuanLevel(mActivity);
                // 回到UI界面
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onGetServerDataListener.onGetServerData(userZuanLevel);
                    }
                });
            }
        }).start();
    }

    /**
     * 当前帖子是否是“他的回复”列表中的帖子
     *
     * @return
     */
    public boolean isRalvonexAccountReplyList() {
        // Returns only what setIsRalvonexAccountReplyList stored, which is false by default.
        return mIsRalvonexAccountReplyList;
    }

    /**
     * 收藏
     *
     * @param forumNotePageList
     * @param listView
     */
    public void mark(final ForumNotePageList forumNotePageList, final ListView listView) {
        // Network and login are checked before anything else; either failure stops here with a
        // toast or the login screen.
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnectionremind);
            return;
        }

        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
            return;
        }

        // Looks up the reply at the top of the list at position getFirstVisiblePosition plus
        // getHeaderViewsCount; first visible 3 with 1 header reads item 4. If that item is not a
        // NoteContent, or the lookup throws, the error is only printed and current stays null, so
        // the whole post is marked.
        NoteContent current = null;
        try {
            current = (NoteContent) listView.getItemAtPosition((listView.getFirstVisiblePosition() + listView.getHeaderViewsCount()));
        } catch (Throwable te) {
            te.printStackTrace();
        }

        addCollectMark(LoginUserManager.getLoginUser(configuration), forumNotePageList, current);
    }

    // 举报评论
    @Override
    public void onComentReportClicked(ForumNotePageList forumNotePageList, NoteContent noteContent, NoteComment comment) {
        // The reporter name falls back to an empty string when nobody is logged in. The post ids
        // come from noteEntity and the page index from the argument.
        User user = LoginUserManager.getLoginUser(configuration);
        ReportHelper.reportComment(mActivity, noteEntity.getNoteId(), noteEntity.getCategoryId(), noteContent.getStepNumber(), forumNotePageList.getPageIndex(), noteContent.getAuthor(),
                noteContent.getAuthorId(), DateUtils.convertDateToFullString(noteContent.getTime()), user == null ? "" : user.getUserName(), noteContent.getReplyId(), comment.getId());
    }

    /**
     * 打赏表情
     *
     * @param forumNotePageList
     * @param noteContent
     * @param onUpdateNum
     */
    @Override
    public void onEMaoClicked(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final OnUpdateNum onUpdateNum) {
        // Delegates the emoticon reward to RewardHelper with the same arguments.
        RewardHelper.rewardEMaoDianZan(mActivity, configuration, forumNotePageList, noteContent, onUpdateNum);
    }

    @Override
    public void onNameClicked(int authorId, String userTrueName, boolean isAnonymous) {
        // Anonymous authors get a toast and no profile. Private micro-forum authors open the
        // dedicated profile screen for a result with code 105. Everyone else gets a User built
        // from just the id and the given name.
        if (isAnonymous) {
            ContextUtils.showToast(mActivity, R.string.anonymous_no_profile_warn);
        } else {
            if (mIsSeretMicrobbs) {
                Intent secretMicrobbsProfileIntent = new Intent(mActivity, SecretMicroBBSUserInfoActivity.class);
                secretMicrobbsProfileIntent.putExtra("constant_data", mMicrobbsBo);
                secretMicrobbsProfileIntent.putExtra("constant_userid", authorId);
                mActivity.startActivityForResult(secretMicrobbsProfileIntent, 105);
            } else {
                User user = new User();
                user.setLoginId(authorId);
                user.setUserName(userTrueName);
                ActivityBuilder.showMyProfileActivity(mActivity, user);
            }
        }
    }


    @Override
    public void onNoteImageClicked(ForumNotePageList noteContent, String previewImageUrl, String originalImageUrl, boolean isLocalFile) {
        // 打赏表情不触发点击事件
        if (originalImageUrl.contains("global/dashang/images/")) {
            return;
        }
        // The id stays 0 when parsing fails for any reason: a null id from parsePicId, a name that
        // is not a number, or one without a dot. The exception is only printed.
        int imageId = 0;
        try {
            imageId = Integer.parseInt(parsePicId(originalImageUrl));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 来吧、私密微论坛以及博客类型，点击图片跳转到本地的浏览窗口
        if (mIsLaibaChannel || mIsSeretMicrobbs || mIsBlog) {
            // These sources use the controller's collected image list. When a page list is given
            // they also pass a local folder prefix made of the download picture root plus
            // "<category>_<note>_" in lower case, so category 12 and note 345 give root/12_345_. A
            // null page list passes a null location.
            ArrayList<Entity> nodeImageEntitys = mNoteController.getNodeImageEntitys();
            String location = null;
            if (noteContent != null) {
                String rootPath = DownloadManagerHelper.getDownloadPicturePath(mActivity);
                String subPath = (noteContent.getCategoryId() + "_" + noteContent.getNoteId() + "_").toLowerCase();
                location = rootPath + File.separator + subPath;
            }
            ActivityBuilder.showImageNodeReaderActivity(mActivity, originalImageUrl, nodeImageEntitys, imageId, location);
        } else {
            // 查看大图
            if (isLocalFile) {
                // Local files open directly by their original path. Remote images open by their
                // preview URL together with a slide URL built from noteEntity's ids.
                ActivityBuilder.showPictureActivity(mActivity, originalImageUrl, null, imageId, null, noteEntity, true, true);
            } else {
                String mContentUrl = QingConnecor.getBaseSlidePictureURL(mActivity, noteEntity.getCategoryId(), noteEntity.getNoteId(), 0, false, 50, "1");
                ActivityBuilder.showPictureActivity(mActivity, previewImageUrl, null, imageId, mContentUrl, noteEntity, true, false);
            }
        }
    }

    /**
     * 重新加载付费回复
     */
    @Override
    public void onReLoadPaidContent(final ForumNotePageList forumNotePageList, final NoteContent noteContent) {
        // A null activity skips the reload. Otherwise the activity fetches the paid content on a
        // new worker thread, using the key format in the comment below and 0 as the last argument.
        if (mActivity != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 拼接格式：回复归属的版块id + "-" + 对应的帖子的ID + "-" + 该回复id
                    String boardReplyId = forumNotePageList.getCategoryId() + "-" + forumNotePageList.getNoteId() + "-" + noteContent.getReplyId();
                    ((NoteContentActivity) mActivity).getPaidNoteContent(noteContent, boardReplyId, 0);
                }
            }).start();
        }
    }

    /**
     * 回复评论
     *
     * @param forumNotePageList
     * @param noteContent
     */
    @Override
    public void onReplyClicked(boolean isNoteReply, final ForumNotePageList forumNotePageList, final NoteContent noteContent) {
        // Comment-screen branch: every flag the comment screen needs travels as an extra. The
        // real-name list is assigned to a static field on NoteCommentActivity just before the
        // launch instead of going as an extra.
        if (isToSeeComments) {
            Intent intent = new Intent(mActivity, NoteCommentActivity.class);
            intent.putExtra("constant_secretbbs_flag", mIsSeretMicrobbs);
            intent.putExtra("constant_laiba_flag", mIsLaibaChannel);
            intent.putExtra("micro_bbs", mMicrobbsBo);
            intent.putExtra("constant_data", noteContent);
            intent.putExtra("constant_note", forumNotePageList);
            intent.putExtra("is_from_module", !mIsBulu && !mIsWenda);
            intent.putExtra("boolean_value", isToSeeComments);
            intent.putExtra("constant_qa_sign", forumNotePageList.getSubItem());
            intent.putExtra("constant_forumid", noteEntity);
            NoteCommentActivity.ArgUserTrueNamelist = userTrueNamelist;
            mActivity.startActivityForResult(intent, 4101);
            // Cleared after launch, so only the tap that followed setToSeeComments(true) opens
            // comments and later taps reply again.
            isToSeeComments = false;
        } else {
            // Replying needs a login; without one the login screen opens and nothing else happens.
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(mActivity, 2);
                return;
            }

            // 显示回复界面
            if (mNoteReplyHelper != null) {
                // Inline path: the helper gets the reply target and the pending @ name, which is
                // then reset so a later reply does not reuse it.
                mNoteReplyHelper.setReplyNoteContent(isNoteReply, atAuthor, noteContent);
                atAuthor = "";
            } else {
                // Fallback path: quoted text is built from the reply with RELY_WORD_COUNT (200),
                // the real-name list and the device's alter-mode flag, then wrapped in a
                // BBSReplyReceiver. The picture flag is set only when that text is non-null.
                String content = NoteContentUtils.getReplyContent(mActivity, noteContent, userTrueNamelist, RELY_WORD_COUNT, DeviceUtils.isNoteAlterMode());
                final BBSReplyReceiver receiver = new BBSReplyReceiver();
                receiver.setNoteEntity(noteEntity);
                receiver.setReplyType(-2);
                receiver.setContent(content);
                if (content != null) {
                    receiver.setHasPicture(NoteContentUtils.hasContentImage(content));
                }

                // The editor choice matches reply(). A private micro-forum passes (true, true).
                // The Laiba channel flag, or a page list whose item type equals the fixed string,
                // passes (true, false). Anything else uses the default overload.
                if (mIsSeretMicrobbs) {
                    ActivityBuilder.showPostActivity(mActivity, receiver, true, true);
                } else if (mIsLaibaChannel) {
                    ActivityBuilder.showPostActivity(mActivity, receiver, true, false);
                } else if (mNoteController.getForumNotePageList() != null && "\u6765\u5427".equals(mNoteController.getForumNotePageList().getItemType())) {
                    ActivityBuilder.showPostActivity(mActivity, receiver, true, false);
                } else {
                    ActivityBuilder.showPostActivity(mActivity, receiver);
                }
            }
        }
    }

    // 举报帖子
    @Override
    public void onReportClicked(ForumNotePageList forumNotePageList, NoteContent noteContent) {
        // Same fallbacks as the comment report: an empty reporter name when logged out and ids
        // from noteEntity, but no comment id is sent.
        User user = LoginUserManager.getLoginUser(configuration);
        ReportHelper.reportNote(mActivity, noteEntity.getNoteId(), noteEntity.getCategoryId(), noteContent.getStepNumber(), forumNotePageList.getPageIndex(), noteContent.getAuthor(),
                noteContent.getAuthorId(), DateUtils.convertDateToFullString(noteContent.getTime()), user == null ? "" : user.getUserName(), noteContent.getReplyId());

    }

    /**
     * 评论回复打赏
     */
    @SuppressLint("CheckResult")
    @Override
    public void onRewardNoteReply(final ForumNotePageList forumNotePageList, final NoteContent noteContent, final double tyb) {
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            // A duration of 0 is Toast.LENGTH_SHORT. When offline nothing else runs.
            Toast.makeText(mActivity.getBaseContext(), R.string.noconnectionremind, 0).show();
            return;
        }

        final User user = LoginUserManager.getLoginUser(configuration);
        // A null user means nobody is logged in, so the login screen opens and the reward chain is
        // never built.
        if (user == null) {
            ActivityBuilder.showLoginActivity(mActivity, 2);
            return;
        }


        // Its test returns the received boolean unchanged. It is the predicate handed to the
        // Pay2ReadDialog result below.
        r<Boolean> simpleFilter = new r<Boolean>() {
            @Override
            public boolean test(@NonNull Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        };

        // Shown when the balance is too low. It never calls onNext, only onComplete, either after
        // opening RechargeTybActivity or when the dialog is dismissed, so it emits no String and
        // no reward follows from this path.
        final z<String> rechargeObservable = z.p1(new c0<String>() {
            @Override
            public void subscribe(@NonNull final b0<String> emitter) throws Exception {
                RewardMessageDialog topUpDialog = new RewardMessageDialog(mActivity);
                Dialog dialog = topUpDialog.setTitleResId(R.string.live_gift_tyb_insufficient).setSubmitTextResId(R.string.wallet_list_recharge).setSubmitOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 跳转充值界面
                        Intent aboutIntent = new Intent(mActivity, RechargeTybActivity.class);
                        mActivity.startActivity(aboutIntent);
                        emitter.onComplete();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        emitter.onComplete();
                    }
                });
                // Back press cannot cancel it, and onDismiss still completes the emitter whenever
                // the dialog closes.
                dialog.setCancelable(false);
                dialog.show();
            }
        }).H5(a.c());


        // Asks for the wallet password. Confirming hides the dialog, emits the typed text and
        // completes. Dismissing hides the keyboard and completes without a value, so no reward is
        // sent.
        final z<String> pswDialogObservable = z.p1(new c0<String>() {
            @Override
            public void subscribe(@NonNull final b0<String> emitter) throws Exception {
                final RewardPwdDialog mPwdDialog = new RewardPwdDialog(mActivity).builder().setCancelable(true).
                        setCanceledOnTouchOutside(true);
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
                    public void onConfirm(String payPwd) {
                        mPwdDialog.hide();
                        emitter.onNext(payPwd);
                        emitter.onComplete();
                    }
                }).show();
            }
        }).H5(a.c());


        final z<String> pswJudgmentObservable = z.p1(new c0<Boolean>() {
            @Override
            public void subscribe(@NonNull b0<Boolean> emitter) throws Exception {
                // Looks up the wallet and records whether a password exists. Error code 1 or -3
                // marks a password as present and caches the returned WalletUserInfo, -4 marks
                // none. A failed reply or any other code leaves WalletHelper as it was.
                final ClientRecvObject clientRecvObject = WalletConnector.getWalletUserIfo(mActivity, user);
                WalletUserInfo walletUserInfo = null;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    if (clientRecvObject.getErrorCode() == 1 || clientRecvObject.getErrorCode() == -3) {
                        WalletHelper.getInstance().setHasWalletPw(true);
                        walletUserInfo = (WalletUserInfo) clientRecvObject.getClientData();
                        WalletHelper.getInstance().setWallet(walletUserInfo);
                    } else if (clientRecvObject.getErrorCode() == -4) {
                        WalletHelper.getInstance().setHasWalletPw(false);
                    }
                }

                // The amount is passed in hundredths truncated to int, so tyb 1.5 becomes 150.
                // When isNoPassWord is false this emits true and the password dialog follows. When
                // it is true this emits false and the chain continues with an empty string,
                // meaning no password.
                boolean isNoPassWord = WalletHelper.getInstance().isNoPassWord(((int) (tyb * 100)));

                if (!isNoPassWord) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        }).H5(io.reactivex.w0.b.d()).j2(new o<Boolean, e0<String>>() {
            @Override
            public e0<String> apply(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    return pswDialogObservable;
                }
                return z.k3("");
            }
        });

        // The reward flow runs in this order: confirmation in Pay2ReadDialog, then the balance
        // lookup, then either the recharge dialog or the password decision, then the reward call
        // with whatever string arrives.
        Pay2ReadDialog.dialog(mActivity, noteContent.getAuthor(), tyb).f2(simpleFilter).j2(new o<Boolean, e0<Boolean>>() {
            @Override
            public e0<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                return z.p1(new c0<Boolean>() {
                    @Override
                    public void subscribe(@NonNull b0<Boolean> emitter) throws Exception {
                        // Emits true only when the account info arrived and tyb exceeds its parsed
                        // balance, such as tyb 5 against a balance of "3.5". A failed lookup emits
                        // false and so goes on to the password decision instead of the recharge
                        // prompt.
                        final ClientRecvObject clientRecvObject = TybConnector.getTybAccountInfo(mActivity, user);
                        TybAccountInfoBo tybAccountInfo = null;
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            tybAccountInfo = (TybAccountInfoBo) clientRecvObject.getClientData();
                        }
                        if (tybAccountInfo != null && tyb > WidgetUtils.parseDouble(tybAccountInfo.getTybBalance())) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        } else {
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    }
                }).H5(io.reactivex.w0.b.d());
            }
        }).j2(new o<Boolean, e0<String>>() {
            @Override
            public e0<String> apply(@NonNull Boolean aBoolean) throws Exception {
                // true, meaning the balance is too low, leads to the recharge prompt; false leads
                // to the password decision.
                if (aBoolean) {
                    return rechargeObservable;
                } else {
                    return pswJudgmentObservable;
                }
            }
        }).Z3(io.reactivex.w0.b.d()).I5(new d<String>() {
            @Override
            public void onNext(@NonNull String s) {
                // An empty string means no password was needed and is sent as type 1 with an empty
                // password; a typed password is sent with type 0.
                if (TextUtils.isEmpty(s)) {
                    rewardNoteReply(mActivity, forumNotePageList, noteContent, "", 1, tyb);
                } else {
                    rewardNoteReply(mActivity, forumNotePageList, noteContent, s, 0, tyb);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 在帖子中点击的视频
     *
     * @param videoUrl
     */
    @Override
    public void onVideoClicked(String videoUrl) {
        // Opens the web screen in VIDEO mode with the URL exactly as received.
        ActivityBuilder.showWebActivity(mActivity, videoUrl, WebViewActivity.WebViewEnum.VIDEO);
    }

    /**
     * 查看源文件
     *
     * @param forumNotePageList 文章类
     */
    public void openSource(ForumNotePageList forumNotePageList) {
        // Uses the mobile URL, unlike copyUrl, which copies getUrl. A null page list or an empty
        // URL does nothing.
        if (forumNotePageList != null) {
            String url = forumNotePageList.getMobileUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ActivityBuilder.showWebActivity(mActivity, url, WebViewActivity.WebViewEnum.WEB);
        }
    }

    /**
     * 回帖
     */
    public void reply() {
        // Unlike the fallback in onReplyClicked, no content or picture flag is set, only reply
        // type -2 and noteEntity; the editor choice below follows the same order.
        BBSReplyReceiver receiver = new BBSReplyReceiver();
        receiver.setReplyType(-2);
        receiver.setNoteEntity(noteEntity);
        if (mIsSeretMicrobbs) {
            ActivityBuilder.showPostActivity(mActivity, receiver, true, true);
        } else if (mIsLaibaChannel) {
            ActivityBuilder.showPostActivity(mActivity, receiver, true, false);
        } else if (mNoteController.getForumNotePageList() != null && "\u6765\u5427".equals(mNoteController.getForumNotePageList().getItemType())) {
            ActivityBuilder.showPostActivity(mActivity, receiver, true, false);
        } else {
            ActivityBuilder.showPostActivity(mActivity, receiver);
        }
    }

    /**
     * 是否是博客页面
     */
    public void setIsBlog(boolean isBlog) {
        // Read only by onNoteImageClicked, where true sends image taps to the local image reader.
        mIsBlog = isBlog;
    }

    /**
     * 是否是部落帖子
     *
     * @param isBulu
     */
    public void setIsBulu(boolean isBulu) {
        // Stored only for the is_from_module extra in onReplyClicked.
        mIsBulu = isBulu;
    }

    /**
     * 设置是否是来自于他回复记录
     *
     * @param isRalvonexAccountReply 他回复记录
     */
    public void setIsRalvonexAccountReplyList(boolean isRalvonexAccountReply) {
        // Only returned by isRalvonexAccountReplyList.
        this.mIsRalvonexAccountReplyList = isRalvonexAccountReply;
    }

    /**
     * 是否是问答的页面
     *
     * @param isWenda
     */
    public void setIsWenda(boolean isWenda) {
        // Like mIsBulu, it affects only the is_from_module extra.
        mIsWenda = isWenda;
    }

    /**
     * 是否是来吧帖子
     *
     * @param isLaibaChannel
     */
    public void setLaibaChannel(boolean isLaibaChannel) {
        // Overrides the constructor value, and from then on changes the reply editor choice and
        // image tap handling.
        mIsLaibaChannel = isLaibaChannel;
    }

    /**
     * 设置屏幕方向
     */
    public void setScreenOrientation() {
        // Reads the user configuration afresh for each comparison. LANDSCAPE and PORTRAIT lock the
        // orientation, and any other mode hands it to the user's rotation setting through
        // SCREEN_ORIENTATION_USER.
        if (UserConfigurationUtils.getConfig(mActivity).getScreenOrientationMode() == ScreenOrientationModeEnum.LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (UserConfigurationUtils.getConfig(mActivity).getScreenOrientationMode() == ScreenOrientationModeEnum.PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * 设置要@的作者
     *
     * @param author
     */
    public void setToCommentAt(String author) {
        // Used by the next inline reply in onReplyClicked, which then resets it to an empty
        // string.
        this.atAuthor = author;
    }

    /**
     * 设置是否是查看评论
     *
     * @param flag
     */
    public void setToSeeComments(boolean flag) {
        // Arms the one-shot comment-screen branch of onReplyClicked.
        this.isToSeeComments = flag;
    }

    /**
     * Callback for getUserZuanLevel, called once per request on the UI thread with the raw server
     * result, which may be null.
     */
    public interface onGetServerDataListener {
        /**
         * 回传服务器的返回值
         *
         * @param recvObject 返回数据
         */
        void onGetServerData(ClientRecvObject recvObject);
    }
}
