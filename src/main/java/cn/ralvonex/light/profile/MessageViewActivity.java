/*
 * Runs a private-message conversation with one contact, whose user id and name come from the
 * launching intent. All messages live in one list that the adapter renders. Cache reads, server
 * pages, polls from a handler thread every 12 seconds and push broadcasts are all merged into it
 * through addListToEntity, which drops duplicates and re-sorts. Outgoing text, picture and voice
 * messages are appended as pending entries; MessageSendAsyncTask then stores, uploads or sends
 * them and fetches newer messages. Relation, deletion and load requests go through
 * LoadDataAsyncTaskEx, whose work, progress and completion callbacks branch on the type in
 * AsyncTaskData. Paid messages and rewards use RxJava chains, and red packets use RedpacketHelper.
 */
package cn.ralvonex.light.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.MessagePayInfo;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.IMMessageDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageDetailAdapter;
import cn.ralvonex.light.adapter.MessageDetailViewHolder;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.WalletUserInfo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.ImageItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.login.RefreshLoginHelper;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.receiver.MessageBroadcastReceiver;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.ui.MessagePaySendActivity;
import cn.ralvonex.light.ui.RechargeTybActivity;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.RedpacketHelper;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.view.InputBar;
import cn.ralvonex.light.view.Pay2ReadDialog;
import cn.ralvonex.light.view.RewardPwdDialog;
import cn.ralvonex.light.view.VoiceRecordButton;
import cn.ralvonex.light.vision.Exception.NetworkErrorException;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.network.Pay2ReadConnector;
import cn.ralvonex.network.RewardConnector;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexClickableSpan;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信对话的Activitiy.
 */
public class MessageViewActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx,
        MessageDetailViewHolder.MessageOptionListener, AdapterView.OnItemLongClickListener,
        UpbarSimpleListener.OnUpbarButtonClickListener, MessageDetailAdapter.OnRequestReponseCallbackListener,
        VoiceRecordButton.OnAudioPostMessageListener, AbsListView.OnScrollListener, View.OnClickListener,
        View.OnTouchListener, ProgressListener, RedpacketHelper.OnMsgRedpacketResultListener {

    private static final String TAG = MessageViewActivity.class.getSimpleName();

    /**
     * 好友关系标记
     */
    public static final String PROFILE_FRIEND_FLAG = "profile_friend_flag";

    /**
     * 黑名单标记
     */
    public static final String PROFILE_BLACKLIST_FLAG = "profile_blacklist_flag";

    /**
     * Cursor direction passed to MessageConnector.getImMessage. loadPageData uses UP when it has a
     * timestamp to page from and DOWN when it has none.
     */
    private static final int MESSAGE_CURSORTYPE_UP = 0;
    private static final int MESSAGE_CURSORTYPE_DOWN = 1;

    private MessageDetailAdapter messageDetailAdapter;
    private ConfigurationEx configuration;
    private AudioManager mAudioManager;
    private AudioLocalManager mAudioLocalManager;
    /**
     * The single list behind messageDetailAdapter, which receives this same instance. The UI
     * thread changes it through addListToEntity and the post methods. The timer and task threads
     * read its last items through getMessage and geLastMessageStamp. addListToEntity locks on it
     * while merging.
     */
    private final List<Entity> sMessageList = new ArrayList<>();
    /**
     * Set once the conversation changed: a message sent or deleted, the whole dialog deleted, or a
     * poll seeing a new-message count above zero. Leaving while it is true reports RESULT_OK to
     * the caller, and it survives recreation through the saved instance state.
     */
    private boolean mIsHasMessage = false;
    private PullToRefreshListView listView;
    private RelativeLayout noFriendRemindView;
    private AvatarAdapterHelper avatarAdapterHelper;
    /**
     * State for the reward flow. After a reward result returns with request 1011,
     * showDialogWaitRequest fills animIntent and isWaitAnim. The next timer poll calls
     * dismissWaitDialog, which plays the reward animation once with that intent.
     * loadDataAfterReward refuses further rewards until loadPageData receives a non-empty batch.
     */
    private LoadDataAsyncTaskDialog waitDialog;
    private Intent animIntent;
    private boolean isWaitAnim;
    private boolean loadDataAfterReward;
    private AnimationUtils mAnimationUtils;

    private int contactId;

    private String contactName;

    /**
     * Bound to its own HandlerThread created in onCreate. Polls, push-triggered fetches and the
     * blocking network calls they make therefore run off the UI thread. onDestroy quits its
     * looper.
     */
    private MessageTimerHandler timerHandler = null;

    /**
     * Starts from the intent flag. It is then corrected by the saved state, by the self-chat rule,
     * by a cached relation and finally by the TYPE_CHECK_FRIEND reply. It decides whether polls
     * ask for the new-message count, what checkFriendAndBlacklist returns, and which statistics
     * events are logged.
     */
    private boolean mIsMyFriend = false;

    private boolean mIsInBlacklist = false;

    /**
     * Request types carried in AsyncTaskData.type. The same value picks the branch in
     * onGetAsyncLoadData, onAsyncLoadUpdateDataProcess and onGetAsyncLoadDataCompleted. A new type
     * needs a case in each of these that should react to it.
     */
    private static final int TYPE_LOAD_INIT = 1;
    private static final int TYPE_LOAD_REFRESH = 2;
    private static final int TYPE_LOAD_PAGE = 3;

    private static final int TYPE_DELETE_MSG = 4;
    private static final int TYPE_DELETE_MSG_DIALOG = 5;
    private static final int TYPE_PASS = 8;
    private static final int TYPE_REFUSE = 9;
    private static final int TYPE_CHECK_FRIEND = 11;
    private static final int TYPE_CHECK_BLACKLIST = 12;
    private static final int TYPE_REMOVE_FRIEND = 13;
    private static final int TYPE_ADD_BLACKLIST = 14;
    private static final int TYPE_REMOVE_BLACKLIST = 15;

    /**
     * Decision codes that handleRequest passes to MicrobbsConnector for an application or an
     * invitation.
     */
    private static final int STATE_PASS = 1;
    private static final int STATE_REFUSE = 2;

    private static final int CONTEXTMENU_ITEM_DELMSG = 0;

    /**
     * postTextMessage rejects text longer than 700 characters, counted by String.length, before
     * anything is queued. MAX_PICTURE_NUMBER is handed to the gallery picker as its selection
     * limit.
     */
    private static final int MAX_CONTENT_LENGTH = 700;
    private static final int MAX_PICTURE_NUMBER = 1;

    /**
     * String forms of flags the server confirmed, "true" or "false", and null until a check or a
     * change succeeds. mFriendChecked is the one written into the saved instance state, and
     * checkBlacklistAndFriendRelation parses these strings back.
     */
    private String mBlackListChecked;
    private String mFriendChecked;
    private MessageBroadcastReceiver mMessageBroadcastReceiver;
    /**
     * mIsRunning marks a poll in progress inside loadNextMessage. It is set and cleared while
     * holding syncObject, and a poll that finds it set returns true at once without fetching.
     */
    private boolean mIsRunning = false;
    private final Object syncObject = new Object();

    /**
     * Page size for history read from the local store. A cached page with fewer than 20 messages
     * sets isLastPage. Server requests in loadPageData use their own size of 50.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 回话的更多按钮
     */
    private MenuItem mMoreItem;

    /**
     * 自定义弹出窗
     */
    private PopupWindow popupWindow;

    /**
     * 视图
     */
    private View contentView;

    /**
     * 红包助手类
     */
    private RedpacketHelper redpacketHelper;
    /**
     * 输入栏事件监听
     */
    private final InputBar.MessageInputBarEventListener messageInputBarEventListener = new InputBar.MessageInputBarEventListener() {

        public void postTextMessage(String message) {
            MessageViewActivity.this.postTextMessage(message);
        }

        @Override
        public void sendPicture() {
            // Opens the gallery picker with request code 3026. onActivityResult reads the returned
            // map under constant_data and sends the picture path it holds.
            Intent intent = new Intent();
            intent.setClass(MessageViewActivity.this, GalleryExActivity.class);
            intent.putExtra("constant_max_count", MAX_PICTURE_NUMBER);
            intent.putExtra("is_selected_photo", 0);
            intent.putExtra("NoRalvoNexPhoto", true);
            startActivityForResult(intent, 3026);
        }

        public void onHideSoftInput(final EditText editText) {
            // Posted on the decor view, so the keyboard is hidden on the UI thread 300 ms after
            // this callback.
            MessageViewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.hideSoftInput(MessageViewActivity.this, editText);
                }
            }, 300);
        }

        public void sendGift() {
            // While an earlier reward is still waiting for its refresh, a second reward is refused
            // with a toast. The statistics event then depends on whether the contact is a friend.
            if (loadDataAfterReward) {
                ToastUtil.showToast(MessageViewActivity.this, "刚才打赏正在处理，再次打赏请稍后再试");
                return;
            }
            if (mIsMyFriend) {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_reward);
            } else {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_strange_reward);
            }
            onClickReward();
        }

        @Override
        public boolean checkFriendAndBlacklist() {
            // Only the friend flag is consulted. Non-friends get a toast, and the flag itself is
            // returned to the input bar.
            if (!mIsMyFriend) { // 不是好友
                ContextUtils.showToast(MessageViewActivity.this, R.string.messageview_nosend_remind);
            }
            return mIsMyFriend;
        }

        @Override
        public void sendPayMsg() {
            if (mIsMyFriend) {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_pay);
            } else {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_strange_pay);
            }
            // Whitelist check through an Observable composed with LoadingTransformer, which is
            // given a loading label. A simple string of "1" emits true and opens
            // MessagePaySendActivity with this contact's id and name. Any other string emits false
            // and shows the apply dialog. An unsuccessful reply becomes a NetworkErrorException,
            // which onError turns into a toast.
            final User user = LoginUserManager.getLoginUser(configuration);
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                    ClientRecvObject clientRecvObject = ForumConnector.isUserWhite(MessageViewActivity.this, user);
                    if (clientRecvObject.isSuccess()) {
                        SimpleStringParse bo = (SimpleStringParse) clientRecvObject.getClientData();
                        if (bo.getSimpleStr().equals("1")) { //1.是白名单  正常逻辑
                            emitter.onNext(true);
                            emitter.onComplete();
                        } else { // 2.不是白名单  跳转到申请界面
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onError(new NetworkErrorException());
                    }
                }
            })
                    .compose(new LoadingTransformer<Boolean>(MessageViewActivity.this, "查询权限中..."))
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(@NonNull Boolean canPay) {
                            if (canPay) {
                                Intent intent = new Intent();
                                intent.putExtra("constant_userid", contactId);
                                intent.putExtra("constant_username", contactName);
                                intent.setClass(MessageViewActivity.this, MessagePaySendActivity.class);
                                MessageViewActivity.this.startActivity(intent);
                            } else {
                                showApplyWhiteUserDialog();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            ContextUtils.showToast(MessageViewActivity.this, "查询权限出错");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        @Override
        public void sendRedpacket() {
            // Connectivity is checked before the statistics event, so nothing is logged while
            // offline. RedpacketHelper then performs the send.
            if (!ContextUtils.checkNetworkConnection(MessageViewActivity.this)) {
                ContextUtils.showToast(MessageViewActivity.this, R.string.noconnectionremind);
                return;
            }
            if (mIsMyFriend) {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_send_redpacket);
            } else {
                UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_strange_send_redpacket);
            }
            redpacketHelper.sendRedPacket();
        }
    };

    /**
     * 支付后获取付费消息内容
     */

    private void getMsgContentAtferPay(ClientRecvObject recvObject, final MessageBo bo) {
        // Handles the rewardMsg reply on the caller's io thread and touches the adapter only
        // through runOnUiThread. A null reply sets load state 3 and shows the pay-failed toast.
        // Success with error code 1 shows the success toast, then fetches the unlocked content
        // after 1500 ms. Error code -1 with the insufficient-balance text opens a recharge dialog
        // and leaves the state at 2 from rewardMsg. Any other reply sets state 3 and toasts the
        // server message.
        if (null == recvObject) {
            bo.setPayContentLoadState(3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageDetailAdapter.notifyDataSetChanged();
                    ContextUtils.showToast(MessageViewActivity.this,R.string.note_pay_failed);
                }
            });
            return;
        }
        if (recvObject.isSuccess() && recvObject.getErrorCode() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(MessageViewActivity.this,R.string.note_pay_success);
                }
            });
            getPaidMsgContent(bo, 1500);
        } else if (recvObject.getErrorCode() == -1 && recvObject.getMessage().contains("余额不足")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new RewardMessageDialog(MessageViewActivity.this)
                            .setTitleResId(R.string.live_gift_tyb_insufficient)
                            .setSubmitTextResId(R.string.wallet_list_recharge)
                            .setSubmitOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MessageViewActivity.this, RechargeTybActivity.class);
                                    startActivity(intent);
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } else {
            bo.setPayContentLoadState(3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(MessageViewActivity.this,recvObject.getMessage());
                    messageDetailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * @param bo 获取付费消息内容
     */

    private void getPaidMsgContent(final MessageBo bo, int sleepTime) {
        // Blocks on a sleep and a network call, so callers run it off the UI thread:
        // onReLoadPaidContent on a new thread, getMsgContentAtferPay on the reward chain's io
        // thread. The state becomes 1 and the list refreshes first. Then one pay-info lookup by
        // pay-read id either fills pay info and content and sets 3, or sets -1.
        bo.setPayContentLoadState(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageDetailAdapter.notifyDataSetChanged();
            }
        });
        // getMsgContentAtferPay passes 1500 after a successful payment and onReLoadPaidContent
        // passes 0. An interrupted sleep only prints the trace, and the lookup still runs.
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        final User user = LoginUserManager.getLoginUser(configuration);
        ClientRecvObject clientRecvObject = Pay2ReadConnector.getPayMsgInfo(this, bo.getPayReadId(), user);
        if (null != clientRecvObject && clientRecvObject.isSuccess()) {
            List<MessagePayInfo> list = (List<MessagePayInfo>) clientRecvObject.getClientData();
            // An empty result list counts as a missing record, like an unsuccessful reply or an
            // info type of 0, and all three end in state -1.
            MessagePayInfo payInfo = list.isEmpty() ? null : list.get(0);
            if (null != payInfo && payInfo.getType() != 0) {
                bo.setPayContentLoadState(3);
                bo.setPayInfo(payInfo);
                bo.setContent(payInfo.getText());
            } else {
                bo.setPayContentLoadState(-1);
            }
        } else {
            bo.setPayContentLoadState(-1);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 跳转到申请日志，原贴地址
     */

    private void gotoReplyNote() {
        // Opens one fixed forum note, with the category and id set here, through ActivityBuilder.
        // It is reached from the apply dialog's confirm button and from the clickable span in that
        // dialog's subtitle.
        ForumNote note = new ForumNote();
        note.setCategoryId("lookout");
        note.setNoteId(519852);
        ActivityBuilder.openNormalNoteActivity(this,configuration,note,false,false,false);
    }

    /**
     * isTranscriptMode mirrors the list view's transcript mode, true meaning ALWAYS_SCROLL, so
     * onScrollStateChanged calls setTranscriptMode only on a change. isLastPage is set when a
     * cached history page comes back short, and is read once that load completes.
     */
    private boolean isTranscriptMode = true;
    private boolean isLastPage = false;


    @Override
    public void onUpbarButtonClick(View view, int index, String tag) {
        // Index 0 acts as back: it hides the keyboard and reports RESULT_OK only if the
        // conversation changed. Index 1 starts a reward.
        if (index == 0) {
            inputBar.hideSoftInput();
            if (mIsHasMessage)
                setResult(RESULT_OK);
            finish();
        } else if (index == 1) {
            onClickReward();
        }
    }

    @Override
    protected void initActionBar() {
        // The title needs contactName, which onCreate reads from the intent before calling
        // super.onCreate.
        super.initActionBar();
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(contactName);
        displayActionBack(supportActionBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is tested before requestCode. Results 3023 and 3022 are handled whatever the
        // request was, and only RESULT_OK results are then sorted by request code.
        if (resultCode == 3023) {
            // 图片选择结果
            if (data != null) {
                // Only the first selected image is sent, matching the limit of one. An empty list
                // sends nothing.
                ArrayList<ImageItem> imageItemList = (ArrayList<ImageItem>) data
                        .getSerializableExtra("constant_data");
                if (imageItemList.size() > 0) {
                    ImageItem imageItem = imageItemList.get(0);
                    postPictureMessage(imageItem.imagePath);
                }
            }
        } else if (resultCode == 3022) { // 交给输入栏处理

            // Forwarded to the input bar relabelled as request 3021 with RESULT_OK, whatever the
            // original request code was.
            inputBar.onActivityResult(3021, RESULT_OK, data);
        } else if (RESULT_OK == resultCode) {
            if (requestCode == 3024) {
                // 发送图片消息
                if (data != null) {
                    String path = data.getStringExtra("constant_data");
                    postPictureMessage(path);
                }
            } else if (requestCode == 3026) {
                if (null != data) {
                    HashMap<String, String> map = (HashMap<String, String>) data
                            .getSerializableExtra("constant_data");

                    // Every entry is visited and the last key kept. With a single picture
                    // selected, that key is its path.
                    String key = null;
                    Set<Map.Entry<String, String>> set = map.entrySet();
                    for (Map.Entry<String, String> entry : set) {
                        key = entry.getKey();
                    }
                    postPictureMessage(key);
                }
            } else if (requestCode == 1011) {
                // A returned reward locks further rewards until the next non-empty server batch
                // and shows the reward pop-up. It also opens the wait dialog, whose dismissal on
                // the next timer poll starts the reward animation with this intent.
                loadDataAfterReward = true;
                DaShangHongbaoUtils.showDaShangHongbaoPop(this, findViewById(R.id.root), configuration);
                showDialogWaitRequest(data);
                if (mIsMyFriend) {
                    UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_return_send);
                } else {
                    UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_return_send);
                }
            } else {
                inputBar.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Called from the timer thread after every poll, whether or not the poll fetched anything. The
     * dialog is dismissed from that thread while the animation is posted to the UI thread.
     * isWaitAnim is cleared first, so each reward plays its animation once.
     */
    private void dismissWaitDialog() {
        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        if (isWaitAnim && null != animIntent) {
            isWaitAnim = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAnimationUtils.prepareAnimation(animIntent);
                }
            });
        }
    }

    /**
     * Keeps the result intent for dismissWaitDialog. One LoadDataAsyncTaskDialog is created lazily
     * and reused, and shown only when not already visible.
     */
    private void showDialogWaitRequest(Intent data) {
        isWaitAnim = true;
        animIntent = data;
        if (null == waitDialog) {
            waitDialog = new LoadDataAsyncTaskDialog(this, "加载中...");
        }
        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    /**
     * Button index 1 confirms and runs TYPE_REMOVE_FRIEND. On success, onGetAsyncLoadDataCompleted
     * shows the not-friend banner and clears both friend flags.
     */
    private void showDelFriendDialog() {

        UserEventStatistics.stateMyEvent(this, R.string.stat_my_friend_del);

        MessageDialog confirmView = new MessageDialog(this);
        confirmView.setTitle(R.string.profile_delete_friend_msgdialog_title);
        confirmView.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlgInterface, int which) {
                if (which == 1) {
                    AsyncTaskData requestInfo = new AsyncTaskData(TYPE_REMOVE_FRIEND, null, null);
                    LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(MessageViewActivity.this,
                            MessageViewActivity.this, requestInfo,
                            getString(R.string.more_remove_friend));
                    asyncTask.execute();
                    UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_del_sure);
                }
            }
        });
        confirmView.show();
    }

    /**
     * Index 1 confirms and starts TYPE_ADD_BLACKLIST. mIsInBlacklist changes only when the
     * completion callback sees a successful reply, although the statistics event is logged at
     * once.
     */
    private void showAddBlacklistDialog() {
        MessageDialog confirmView = new MessageDialog(this);
        confirmView.setTitle(R.string.profile_addinblack_msgdialog_title);
        confirmView.setSubTitle(R.string.profile_addinblack_msgdialog_content);
        confirmView.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlgInterface, int which) {
                if (which == 1) {
                    AsyncTaskData requestInfo = new AsyncTaskData(TYPE_ADD_BLACKLIST, null, null);
                    LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(MessageViewActivity.this,
                            MessageViewActivity.this, requestInfo,
                            getString(R.string.more_add_blacklist));
                    asyncTask.execute();
                    if (!mIsMyFriend) {
                        UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_strange_black_sure);
                    } else {
                        UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_sure);
                    }
                }
            }
        });
        confirmView.show();
    }

    /**
     * Shown when the whitelist check answers false. Index 0 closes the dialog, and index 1 logs an
     * event and opens the application note.
     */
    private void showApplyWhiteUserDialog(){
        RalvoNexCustomDialog customDialog = new RalvoNexCustomDialog(this);
        customDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    dialog.dismiss();
                }
                if (which == 1){
                    if (mIsMyFriend) {
                        UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_friend_pay_apply);
                    } else {
                        UserEventStatistics.stateMyEvent(MessageViewActivity.this, R.string.stat_my_strange_pay_apply);
                    }
                    gotoReplyNote();
                }
            }
        });
        customDialog.setOkButtonText(R.string.note_apply_white);
        customDialog.setCancelButtonText(R.string.abandon);
        customDialog.setTitle(R.string.note_apply_pay);
        String msg = getString(R.string.note_apply_subtitle);
        String txtTmp = "天涯付费看付费作者申请贴";
        // The link span covers the first occurrence of this fixed text in the localized subtitle,
        // from startPos to startPos plus the text length.
        int startPos = msg.indexOf(txtTmp);
        SpannableString content = new SpannableString(msg);
        content.setSpan(new RalvonexClickableSpan(txtTmp, new OnUrlClickListener() {
            @Override
            public void onUrlClick(ClickableSpan span, View view, String url) {
                gotoReplyNote();
            }
        }) {
            // Replaces the span's default look with no underline and the fixed link colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.color_4982b6));
            }
        }, startPos, startPos + txtTmp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customDialog.setSubTitle(content);
        customDialog.show();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        // Receives what background work published with task.publishProcessData. values[0] is a
        // message list for the load types and the deleted MessageBo for TYPE_DELETE_MSG. It
        // updates the list view, so it must run on the UI thread.
        AsyncTaskData requestInfo = (AsyncTaskData) param;
        Object object = values[0];
        switch (requestInfo.type) {
            case TYPE_LOAD_PAGE:
                List<Entity> list = (List<Entity>) values[0];
                // Transcript mode is off while older messages are merged, so they do not drag the
                // list to the bottom. It returns to ALWAYS_SCROLL only if the last row is still
                // visible afterwards. For example, with 40 rows and row 39 visible it is
                // re-enabled.
                listView.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_DISABLED);
                isTranscriptMode = false;
                isLastPage = false;
                addListToEntity(list, false);
                if (listView.getRefreshableView().getLastVisiblePosition() == (listView
                        .getRefreshableView().getCount() - 1)) {
                    listView.getRefreshableView().setTranscriptMode(
                            ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    isTranscriptMode = true;
                }
                // A short page marks the end of history, and onGetAsyncLoadDataCompleted then
                // limits pull-to-refresh to manual. For example, 12 cached messages against a page
                // size of 20 set isLastPage.
                if (list.size() < PAGE_SIZE) {
                    isLastPage = true;
                }
                break;
            case TYPE_LOAD_REFRESH:
            case TYPE_LOAD_INIT:
                // Merged with isnewpage true, which selects the last row. Transcript mode then
                // returns to ALWAYS_SCROLL, so later arrivals stay in view. An init load can
                // publish several times: once from the cache and once per server batch.
                List<Entity> loadedList = (List<Entity>) values[0];
                listView.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_DISABLED);
                isTranscriptMode = false;
                addListToEntity(loadedList, true);
                listView.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                isTranscriptMode = true;
                break;
            case TYPE_DELETE_MSG:
                // Removal uses MessageBo equality, the same test addListToEntity uses to spot
                // duplicates.
                if (sMessageList != null) {
                    sMessageList.remove(object);
                }
                messageDetailAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Merges a batch into sMessageList while holding its lock. A message equal to one already
     * listed is not added again; the listed object is updated in place. For media flag 66 that is
     * its pay info and pay-read id. For flag 64 it is its red-packet and user fields. A pending
     * message is unflagged and takes the server date. The list is then sorted by Entity's natural
     * order and the adapter notified.
     */
    private void addListToEntity(List<Entity> entityList, boolean isnewpage) {
        // A null or empty batch returns before the adapter is notified or the selection moves.
        if (entityList == null || entityList.size() <= 0) {
            return;
        }
        synchronized (sMessageList) {
            if (sMessageList.size() > 0) {
                List<Entity> newList = new ArrayList<>(entityList.size());
                for (Entity entity : entityList) {
                    final MessageBo msgbo = (MessageBo) entity;
                    if (!sMessageList.contains(msgbo)) {
                        newList.add(msgbo);
                    } else {
                        MessageBo oldMsg = findMessageBo(msgbo);
                        if (null != oldMsg && oldMsg.getMediaFlag() == 66) {
                            oldMsg.setPayInfo(msgbo.getPayInfo());
                            oldMsg.setPayReadId(msgbo.getPayReadId());
                        }
                        if (null != oldMsg && oldMsg.getMediaFlag() == 64) {
                            // The incoming red-packet object first takes the state already held
                            // locally, so a state changed here, for example by onMsgRobSuccess,
                            // survives a server refresh of the same message.
                            if (msgbo.getRedpacketBo() != null && oldMsg.getRedpacketBo() != null) {
                                msgbo.getRedpacketBo().setState(oldMsg.getRedpacketBo().getState());
                            }
                            oldMsg.setRedpacketBo(msgbo.getRedpacketBo());
                            oldMsg.setToUserId(msgbo.getToUserId());
                            oldMsg.setToUserName(msgbo.getToUserName());
                            oldMsg.setFromUserId(msgbo.getFromUserId());
                            oldMsg.setFromUserName(msgbo.getFromUserName());
                        }
                        // Reconciles a message sent from this screen. sendMessage flags it
                        // pending, and when an equal message comes back from the server, the local
                        // object is unflagged and given the server's create date.
                        if (null != oldMsg && oldMsg.isPending()) {
                            oldMsg.setPending(false);
                            oldMsg.setCreateDate(msgbo.getCreateDate());
                        }
                    }
                }
                if (newList.size() > 0)
                    sMessageList.addAll(newList);
            } else {
                sMessageList.addAll(entityList);
            }
            // Sorting after every merge keeps Entity's order whether the batch was older history
            // or new arrivals. getMessage and geLastMessageStamp rely on that order when they read
            // the end of the list.
            Collections.sort(sMessageList);
            messageDetailAdapter.notifyDataSetChanged();
            // Only full loads, polls and pushes jump to the newest row; history pages and
            // send-task batches keep the user's position.
            if (isnewpage) {
                listView.getRefreshableView().setSelection(messageDetailAdapter.getCount() - 1);
            }
        }
    }

    /**
     * Used by loadPageData when there is no publisher, meaning polls and push fetches running on
     * the timer thread. The merge is therefore posted to the UI thread.
     */
    private void appendMessageList(final List<Entity> entityList) {
        runOnUiThread(new Runnable() {
            public void run() {
                addListToEntity(entityList, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller the conversation changed; otherwise default back handling
        // runs.
        if (mIsHasMessage) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Every click first dismisses the more-menu popup, because three of the handled views live
        // inside it.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.layout_personal_page:
                // A User with only the contact's name and id is enough to open the profile screen.
                User aUser = new User();
                aUser.setUserName(contactName);
                aUser.setLoginId(contactId);
                ActivityBuilder.showMyProfileActivity(this, aUser);
                if (!mIsMyFriend) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_strange_person);
                }
            break;
            case R.id.tv_add_friend_remind:
            case R.id.layout_manage_friend:
                manageFriendRelation();
                if (!mIsMyFriend) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_strange_add_friend);
                }
                break;
            case R.id.layout_manage_blacklist:
                manageBlacklistRelation();
                // The event is chosen from both flags as they were before the action, since the
                // flags change only when the async result arrives.
                if (!mIsMyFriend && !mIsInBlacklist) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_strange_black);
                } else if (!mIsMyFriend && mIsInBlacklist) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_strange_black_cancel);
                } else if (mIsMyFriend && !mIsInBlacklist) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_friend_black);
                } else if (mIsMyFriend && mIsInBlacklist) {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_my_friend_black_cancel);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Contact id and name are read before super.onCreate so initActionBar can use the name. An
        // id of 0 finishes the screen right after the layout is set, before any helper, task,
        // handler or receiver is created.
        contactId = getIntent().getIntExtra("constant_userid", 0);
        contactName = getIntent().getStringExtra("constant_username");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        contentView = getWindow().getDecorView();
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        if (contactId == 0) {
            finish();
            return;
        }
        // Also assigns configuration, which initView, the adapter and the helpers below read, so
        // this call must stay ahead of them.
        checkBlacklistAndFriendRelation(savedInstanceState);
        avatarAdapterHelper = new AvatarAdapterHelper(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioLocalManager = new AudioLocalManager(this);
        initView();
        // The adapter holds this same list instance, so every later change to sMessageList needs a
        // notifyDataSetChanged to show.
        messageDetailAdapter = new MessageDetailAdapter(this, configuration, sMessageList,
                avatarAdapterHelper, mAudioLocalManager, this);
        messageDetailAdapter.setSendGiftListener(messageInputBarEventListener);
        messageDetailAdapter.setMessageOptionListener(this);
        User user = new User();
        user.setLoginId(contactId);
        user.setUserName(contactName);
        redpacketHelper = new RedpacketHelper(this, configuration, user);
        redpacketHelper.setOnMsgRedpacketResultListener(this);
        // Asks RedpacketHelper whether red packets are switched on. If so, the red-packet button
        // replaces the pay button and the Diamond is kept on the helper. Otherwise the pay button
        // is shown instead.
        redpacketHelper.checkRedPacket(this, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public void onNext(Diamond diamond) {
                if (diamond.isHBSwitchOn()) {
                    inputBar.showRedpacketButton();
                    inputBar.hidePayButton();
                    redpacketHelper.setDiamond(diamond);
                } else {
                    inputBar.showPayButton();
                    inputBar.hideRedpacketButton();
                }
            }

            @Override
            public boolean onError(Throwable e) {
                return false;
            }
        });
        messageDetailAdapter.setRedpacketHelper(redpacketHelper);
        listView.setAdapter(messageDetailAdapter);
        // Polls and push fetches run on this dedicated looper, so their blocking network calls
        // stay off the UI thread. onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("MessageListThread");
        handlerThread.start();
        timerHandler = new MessageTimerHandler(handlerThread.getLooper(), this);
        // With saved state, messages come back from the bundle and no initial load starts.
        // Otherwise TYPE_LOAD_INIT reads the cache and then the server, and its completion sends
        // the first poll.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            loadMessageData();
        }
        // Parses the push payload as JSON. Only a payload whose userId is the logged-in user and
        // whose fuId is this contact triggers a fetch, posted to the timer thread, and aborts the
        // broadcast for receivers of lower priority. Malformed JSON only prints a trace. Missing
        // fields read as 0 through optInt, which cannot match contactId because a zero id ends
        // onCreate earlier.
        mMessageBroadcastReceiver = new MessageBroadcastReceiver() {
            @Override
            protected void action(String message) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != jsonObject) {
                    int userId = jsonObject.optInt("userId");
                    int fuId = jsonObject.optInt("fuId");
                    if (userId == LoginUserManager.getLoginedUserId(configuration)
                            && fuId == contactId) {
                        timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getMessage();
                            }
                        });
                        abortBroadcast();
                    }
                }
            }
        };
        // Registered with the highest priority, so this screen receives the ordered broadcast
        // first and can abort it.
        registerBoradcastReceiver();
        // Runs after initView because refreshUI uses listView and inputBar.
        onNightModeChanged();
        mAnimationUtils = new AnimationUtils(this);
        mAnimationUtils.addDashangView((ViewGroup) findViewById(R.id.root));
    }

    /**
     * Offline shows a toast. Online passes RewardHelper a User that carries only the contact's id
     * and name.
     */
    private void onClickReward() {
        if (ContextUtils.checkNetworkConnection(this)) {
            User user = new User();
            user.setLoginId(contactId);
            user.setUserName(contactName);
            RewardHelper.rewardZhanDuanUser(this, user);
        } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_messageview_menu, menu);
        // The icon follows night mode through StyleUtils, and onNightModeChanged sets it again
        // once the item exists.
        mMoreItem = menu.findItem(R.id.menu_zhanduan_shang);
        if (mMoreItem != null)
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Removes the queued poll and quits the looper, which ends the handler thread. Both
        // timerHandler and the receiver are still null when onCreate finished early for a zero
        // contact id, hence the null checks.
        super.onDestroy();
        if (null != timerHandler) {
            timerHandler.removeMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER);
            timerHandler.getLooper().quit();
        }
        unRegisterBroadcastReceiver();
    }

    @Override
    public Object onGetAsyncLoadData(final LoadDataAsyncTask task, Object value) {

        if (value == null)
            return null;

        User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            return null;
        }

        AsyncTaskData requestInfo = (AsyncTaskData) value;
        switch (requestInfo.type) {
            case TYPE_LOAD_INIT: {
                // The first cached page of 20 is reversed and then published. The last message
                // after the reverse gives the timestamp from which loadPageData pages the server.
                // With no cache, the server is asked without a timestamp, through the single DOWN
                // request.
                List<MessageBo> cacheMsgs = IMMessageDataManager.getMessageList(this, user.getLoginId(), contactId,
                        1, PAGE_SIZE);

                if (null != cacheMsgs) {
                    Collections.reverse(cacheMsgs);
                    task.publishProcessData(cacheMsgs);
                }

                if (cacheMsgs != null && cacheMsgs.size() > 0) {
                    MessageBo last = cacheMsgs.get(cacheMsgs.size() - 1);
                    loadPageData(last.getCreateDate(), task, false);
                } else {
                    // 无缓存时加载远程网络数据
                    loadPageData(null, task, false);
                }
                break;
            }
            case TYPE_LOAD_REFRESH: {
                // Starts from the newest message that has a server id and is not pending, so
                // messages still being sent do not move the cursor.
                MessageBo last = geLastMessageStamp();
                if (last != null) {
                    loadPageData(last.getCreateDate(), task, false);
                } else {
                    loadPageData(null, task, false);
                }
                break;
            }
            case TYPE_LOAD_PAGE: {
                // History comes only from the local store. The oldest listed message, first after
                // sorting, has its create date parsed to a Date as the page boundary. The server
                // is asked only while the list is empty.
                if (sMessageList.size() > 0) {
                    String datestamp = ((MessageBo) sMessageList.get(0)).getCreateDate();
                    Date date = DateUtils.parseFullDate(datestamp);
                    List<MessageBo> cacheMsgs = IMMessageDataManager.getMessageList(this, user.getLoginId(),
                            contactId, date, PAGE_SIZE);
                    if (null != cacheMsgs) {
                        Collections.reverse(cacheMsgs);
                        task.publishProcessData(cacheMsgs);
                    }
                } else {
                    loadPageData(null, task, false);
                }
                break;
            }
            case TYPE_DELETE_MSG: {
                // Three paths. A message with no server id but a positive local row id is deleted
                // only from the local store. The newest confirmed message is deleted on the server
                // first, and its voice file and local row go only if a reply came back. Any other
                // message is deleted locally first, then on the server, ignoring the reply. Each
                // completed path publishes the message for removal.
                final MessageBo messagebo = (MessageBo) requestInfo.value;
                if (null == messagebo.getMessageId() && messagebo.getId() > 0) {
                    IMMessageDataManager.deleteMessageById(this, messagebo.getId());
                    task.publishProcessData(messagebo);
                } else {
                    MessageBo lastBo = geLastMessageStamp();
                    if (null != lastBo && messagebo.getMessageId().equals(lastBo.getMessageId())) {
                        ClientRecvObject clientRecvObject = MessageConnector.deleteMessage(this, user,
                                messagebo.getMessageId());
                        if (clientRecvObject != null) {
                            if (messagebo.getMessageObject() != null &&
                                    messagebo.getMessageObject() instanceof MessageBo.MessageVoice) {
                                String fileName = AudioUtils.getAudioFileName(this, ((MessageBo.MessageVoice) messagebo
                                        .getMessageObject()).getId());
                                File localFile = new File(fileName);
                                if (localFile.exists()) {
                                    localFile.delete();
                                }
                            }
                            IMMessageDataManager.deleteMessageBySysId(this, messagebo.getMessageId(),
                                    user.getLoginId(), contactId);
                            mIsHasMessage = true;
                            task.publishProcessData(messagebo);
                        }
                    } else {
                        if (IMMessageDataManager.deleteMessageBySysId(this, messagebo.getMessageId(), user
                                .getLoginId(), contactId)) {
                            if (messagebo.getMessageObject() != null
                                    && messagebo.getMessageObject() instanceof MessageBo.MessageVoice) {
                                String fileName = AudioUtils.getAudioFileName(this, ((MessageBo.MessageVoice) messagebo
                                        .getMessageObject()).getId());
                                File localFile = new File(fileName);
                                if (localFile.exists()) {
                                    localFile.delete();
                                }
                            }
                            MessageConnector.deleteMessage(this, user, messagebo.getMessageId());
                            mIsHasMessage = true;
                            task.publishProcessData(messagebo);
                        }
                    }
                }

                return messagebo;
            }
            case TYPE_DELETE_MSG_DIALOG: {
                // Deletes the whole conversation with this contact on the server. Success marks
                // the conversation changed and publishes an empty list.
                ClientRecvObject recvObject = MessageConnector
                        .deleteMessageDialog(this, user, contactId, contactName);
                if (recvObject != null && recvObject.isSuccess()) {
                    mIsHasMessage = true;
                    task.publishProcessData(new ArrayList<>());
                }
                return recvObject;
            }
            case TYPE_PASS: {
                // 通过请求
                return handleRequest(requestInfo, user, STATE_PASS);
            }
            case TYPE_REFUSE: {
                // 拒绝请求
                return handleRequest(requestInfo, user, STATE_REFUSE);
            }
            case TYPE_CHECK_FRIEND: {
                // The five relation types return the raw connector reply.
                // onGetAsyncLoadDataCompleted reads it to update the flags and the banner.
                return RelationConnector.getRelationWithSb(MessageViewActivity.this,
                        contactId, LoginUserManager.getLoginUser(configuration));
            }
            case TYPE_CHECK_BLACKLIST: {
                return UserConnector.isUserInBlack(MessageViewActivity.this,
                        contactId, LoginUserManager.getLoginUser(configuration));
            }
            case TYPE_REMOVE_FRIEND: {
                return RelationConnector.delMyFriend(MessageViewActivity.this,
                        contactId, LoginUserManager.getLoginUser(configuration));
            }
            case TYPE_ADD_BLACKLIST: {
                return UserConnector.addUserToBlack(MessageViewActivity.this,
                        contactId, LoginUserManager.getLoginUser(configuration));
            }
            case TYPE_REMOVE_BLACKLIST: {
                return UserConnector.removeUserFromBlack(MessageViewActivity.this,
                        contactId, LoginUserManager.getLoginUser(configuration));
            }
            default:
                break;
        }
        return null;
    }

    /**
     * 处理同意和拒绝的过程
     */
    private ClientRecvObject handleRequest(AsyncTaskData requestInfo, User user, int state) {
        // The value must be a RequestInfo. Applications pass the applicant id parsed to an int,
        // and invitations pass the id string unchanged. Both pass 0 as the second argument, plus
        // the pass or refuse state.
        RequestInfo info = (RequestInfo) requestInfo.value;
        ClientRecvObject clientRecvObject;
        if (info.isFromApplied()) {
            // 处理申请
            clientRecvObject = MicrobbsConnector.handleMicrobbsApply(this, 0,
                    info.getBlockId(), Integer.valueOf(info.getUserId()).intValue(), state, user);
        } else {
            // 管理员邀请
            clientRecvObject = MicrobbsConnector.handleMicrobbsInvite(this, 0,
                    info.getBlockId(), state, info.getUserId(), user);
        }
        return clientRecvObject;
    }

    /**
     * 处理接过结果
     */
    private void handleRecvClientObject(Object object) {
        // A successful reply shows its server message as a toast. A failed or null reply goes to
        // ClientMessageUtils.showErrorMessage.
        ClientRecvObject clientRecvObject = (ClientRecvObject) object;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ContextUtils.showToast(this, clientRecvObject.getMessage());
        } else {
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
    }

    /**
     * TYPE_LOAD_INIT runs with a loading label, and its completion sends the first timer message.
     */
    private void loadMessageData() {
        String label = getString(R.string.loading);
        AsyncTaskData data = new AsyncTaskData(TYPE_LOAD_INIT, null, Mode.refresh);
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this, data,
                label);
        asyncTask.execute();
    }

    /**
     * Fills pay info for every media-flag-66 message in a batch with a single request made on the
     * caller's background thread. A map keyed by getKey then matches each reply entry back to its
     * message by pay-read id.
     */
    private void loadPayMsgInfoList(List<Entity> data) {
        User user = LoginUserManager.getLoginUser(configuration);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            MessageBo list = (MessageBo) data.get(i);
            if (list.getMediaFlag() == 66) {
                builder.append(list.getPayReadId() + ",");
            }
        }
        // Empty when no message in the batch has flag 66, and then no request is made. Otherwise
        // the trailing comma is cut: pay-read ids 7 and 9 build "7,9," and send "7,9".
        if (!TextUtils.isEmpty(builder)) {
            ClientRecvObject clientRecvObject = Pay2ReadConnector.getPayMsgInfo(this,
                    builder.substring(0, builder.length() - 1), user);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                List<MessagePayInfo> listPayInfo = (List<MessagePayInfo>) clientRecvObject.getClientData();
                Map<String, MessagePayInfo> map = new HashMap<>(100);
                for (int i = 0; i < listPayInfo.size(); i++) {
                    MessagePayInfo payInfo = listPayInfo.get(i);
                    map.put(payInfo.getKey(), payInfo);
                }
                for (int i = 0; i < data.size(); i++) {
                    MessageBo list = (MessageBo) data.get(i);
                    if (list.getMediaFlag() == 66) {
                        // A message whose id is missing from the reply, or whose info type is 0,
                        // gets load state -1. A failed request marks every flag-66 message in the
                        // batch -1.
                        MessagePayInfo payInfo = map.get(list.getPayReadId());
                        if (null != payInfo && payInfo.getType() != 0) {
                            list.setPayInfo(payInfo);
                            payInfo.getType();
                        } else {
                            list.setPayContentLoadState(-1);
                        }
                    }
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    MessageBo list = (MessageBo) data.get(i);
                    if (list.getMediaFlag() == 66) {
                        list.setPayContentLoadState(-1);
                    }
                }
            }
        }
    }

    /**
     * Blocking server fetch, called from task work, the timer thread and the send task. With a
     * timestamp it pages with cursor UP, 50 per request, while full pages return. Without one it
     * makes a single DOWN request. Each non-empty batch is reversed and gets its pay info. It is
     * then published, or merged on the UI thread when no publisher is given, and written to the
     * local store on a new thread.
     */
    private void loadPageData(String timestamp, IAsyncLoadDataPublishable publishable,
                              boolean isPush) {
        // Without a logged-in user, nothing is fetched or published.
        final User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            return;
        }
        final int tuid = user.getLoginId();
        if (null != timestamp) {
            String endStamp = timestamp;
            while (true) {
                ClientRecvObject clientRecvObject = MessageConnector.getImMessage(this,
                        user, contactId, endStamp, MESSAGE_CURSORTYPE_UP, 0, 50, isPush);
                if (null == clientRecvObject || !clientRecvObject.isSuccess())
                    break;
                List<Entity> list = (List<Entity>) clientRecvObject.getClientData();
                if (null != list && list.size() > 0) {
                    Collections.reverse(list);
                    loadPayMsgInfoList(list);
                    if (publishable != null)
                        publishable.publishProcessData(list);
                    else
                        appendMessageList(list);
                    // Any non-empty server batch ends the reward lock set in onActivityResult.
                    loadDataAfterReward = false;
                    // A copy goes to the insert thread, so the store write does not share the list
                    // handed to the publisher and the merge.
                    final List messages = new ArrayList<>(list);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            IMMessageDataManager.insertMessageList(MessageViewActivity.this, tuid, contactId, messages);
                        }
                    }).start();
                }
                // Paging stops on a failed reply, a null list or a batch under 50. For example,
                // replies of 50, 50 and 12 make three requests, and 50 followed by an empty reply
                // makes two.
                if (null == list || list.size() < 50) {
                    break;
                }
                // The next cursor is the create date of the batch's last element after the
                // reverse.
                endStamp = ((MessageBo) list.get(list.size() - 1)).getCreateDate();
            }

        } else {
            ClientRecvObject clientRecvObject = MessageConnector.getImMessage(this, user, contactId,
                    null, MESSAGE_CURSORTYPE_DOWN, 0, 50, isPush);
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                List<Entity> list = (List<Entity>) clientRecvObject.getClientData();
                if (null != list && list.size() > 0) {
                    Collections.reverse(list);
                    loadPayMsgInfoList(list);
                    if (publishable != null)
                        publishable.publishProcessData(list);
                    else
                        appendMessageList(list);
                    loadDataAfterReward = false;
                    final List messages = new ArrayList<>(list);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            IMMessageDataManager.insertMessageList(MessageViewActivity.this, tuid, contactId, messages);
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object value) {
        // Ends the pull-to-refresh indicator so a cancelled load does not leave it showing.
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object value, Object data) {

        // Receives the request and whatever onGetAsyncLoadData returned. Every AsyncTaskData
        // request first ends the refresh indicator.
        if (!(value instanceof AsyncTaskData))
            return;

        listView.onRefreshComplete();

        AsyncTaskData requestInfo = (AsyncTaskData) value;
        if (TYPE_PASS == requestInfo.type) {
            handleRecvClientObject(data);
        } else if (TYPE_REFUSE == requestInfo.type) {
            handleRecvClientObject(data);
        } else if (TYPE_LOAD_INIT == requestInfo.type) {
            // The first poll is sent only after the initial load finishes. From then on the
            // handler reschedules itself every 12 seconds.
            timerHandler.sendEmptyMessage(MessageTimerHandler.MESSAGE_TYPE_TIMER);
        } else if (TYPE_REMOVE_FRIEND == requestInfo.type) {
            ClientRecvObject result = (ClientRecvObject) data;
            if (null != result && result.isSuccess()) {
                noFriendRemindView.setVisibility(View.VISIBLE);
                mIsMyFriend = false;
                mFriendChecked = String.valueOf(false);
            } else {
                ClientMessageUtils.showErrorMessage(this, result);
            }
        } else if (TYPE_CHECK_FRIEND == requestInfo.type) {
            ClientRecvObject result = (ClientRecvObject) data;
            if (null != result && result.isSuccess()) {
                UserRelation relation = (UserRelation) result.getClientData();
                // A successful check overwrites the friend flag, including one set from the intent
                // or by the self-chat rule, and toggles the not-friend banner to match.
                mIsMyFriend = relation.isFriend();
                mFriendChecked = String.valueOf(mIsMyFriend);
                noFriendRemindView.setVisibility(mIsMyFriend ? View.GONE : View.VISIBLE);
            }
        } else if (TYPE_ADD_BLACKLIST == requestInfo.type) {
            ClientRecvObject result = (ClientRecvObject) data;
            if (null != result && result.isSuccess()) {
                ContextUtils.showToast(this, R.string.message_add_blacklist_succes);
                mIsInBlacklist = true;
                mBlackListChecked = String.valueOf(true);
            } else {
                ClientMessageUtils.showErrorMessage(this, result);
            }
        } else if (TYPE_REMOVE_BLACKLIST == requestInfo.type) {
            ClientRecvObject result = (ClientRecvObject) data;
            if (null != result && result.isSuccess()) {
                ContextUtils.showToast(this, R.string.message_remove_blacklist_succes);
                mIsInBlacklist = false;
                mBlackListChecked = String.valueOf(false);
            } else {
                ClientMessageUtils.showErrorMessage(this, result);
            }
        } else if (TYPE_CHECK_BLACKLIST == requestInfo.type) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) data;
            if (null != clientRecvObject && clientRecvObject.isSuccess()) {
                UserBlackRelation relation = (UserBlackRelation) clientRecvObject.getClientData();
                mIsInBlacklist = relation.isInBlack();
                mBlackListChecked = String.valueOf(mIsInBlacklist);
            }
        } else if (TYPE_LOAD_PAGE == requestInfo.type) {
            // After a short history page, pulling no longer triggers loads and only a manual
            // refresh can.
            if (isLastPage) {
                listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position is shifted by one to index sMessageList. showOptionDialog later
        // resolves the same raw position through getItemAtPosition.
        MessageBo mbo = (MessageBo) sMessageList.get(position - 1);
        boolean canCopyText = false;
        // Long presses on the two text views offer copying. Those on content wrappers, images,
        // audio and share layouts offer the menu without it. Any other view shows nothing, but the
        // event is still consumed.
        if (view.getId() != R.id.message_detail_send_content_wrap
                && view.getId() != R.id.message_detail_receive_content_wrap
                && view.getId() != R.id.message_send_img && view.getId() != R.id.message_receive_img
                && view.getId() != R.id.message_send_audio
                && view.getId() != R.id.message_receive_audio
                && view.getId() != R.id.message_share_note_layout
                && view.getId() != R.id.message_share_card_layout
                && view.getId() != R.id.message_share_forum_layout) {
            if (view.getId() == R.id.message_send_text || view.getId() == R.id.message_receive_text) {
                canCopyText = true;
                boolean isMine = mbo.getOrientation() == MessageBo.MessageOrientation.OUT;
                showOptionDialog(position, canCopyText, isMine);
            }
        } else {
            boolean isMine = mbo.getOrientation() == MessageBo.MessageOrientation.OUT;
            showOptionDialog(position, canCopyText, isMine);
        }
        return true;
    }

    /**
     * Picks one of four menu arrays from copy ability and direction. Items are handled by index: 0
     * deletes, 1 copies the adapter's rendered text, and any higher index reports the message.
     * Each array's order must match these branches.
     */
    private void showOptionDialog(final int position, boolean canCopy, final boolean isOut) {
        int stringArrayResId;
        if (canCopy) {
            if (isOut) {
                stringArrayResId = R.array.messageview_contextmenu_items;
            } else {
                stringArrayResId = R.array.messageview_contextmenu_in_items;
            }
        } else {
            if (isOut) {
                stringArrayResId = R.array.messageview_contextmenu_items_del;
            } else {
                stringArrayResId = R.array.messageview_contextmenu_in_items_del;
            }
        }
        String[] arrays = getResources().getStringArray(stringArrayResId);

        SingleListDialog dialog = new SingleListDialog(this);
        dialog.setTitleVisible(false);
        dialog.setListEntries(arrays, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int which) {
                ListView messageListView = listView.getRefreshableView();
                Entity entity = (Entity) messageListView.getItemAtPosition(position);
                if (which == 0) {
                    // 删除
                    deleteSingleMessage(entity);
                } else if (which == 1) {
                    // 复制
                    MessageBo messageBo = (MessageBo) entity;
                    String clip = messageDetailAdapter.getContentText(messageBo).toString();
                    ClipboardUtils.copy(MessageViewActivity.this, clip);
                    ContextUtils.showToast(MessageViewActivity.this, R.string.copy_success);
                } else {
                    // 举报
                    MessageBo messageBo = (MessageBo) entity;
                    ReportHelper.reportChat(MessageViewActivity.this, messageBo.getMessageId(), messageBo.getCreateDate(),
                            messageBo.getUserId(), messageBo.getUserName());
                }
            }
        });
        dialog.show();

    }

    /**
     * A message still sending is skipped without feedback. Others run TYPE_DELETE_MSG with a
     * deleting label.
     */
    private void deleteSingleMessage(Entity entity) {
        MessageBo messageBo = (MessageBo) entity;
        if (messageBo.getMessageStatus() != MessageBo.MessageStatusEnum.SENDING) {
            AsyncTaskData requestInfo = new AsyncTaskData(TYPE_DELETE_MSG, messageBo);
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this,
                    requestInfo, getString(R.string.deleting));
            asyncTask.execute();
        }
    }

    @Override
    public void onPassRquest(RequestInfo requestInfo) {
        sendDecision(TYPE_PASS, requestInfo);
    }

    @Override
    public void onRefuseRquest(RequestInfo requestInfo) {
        sendDecision(TYPE_REFUSE, requestInfo);
    }

    /**
     * Builds an outgoing media-flag-4 message with the recording path. The duration is stored
     * multiplied by 1000, so 3 becomes 3000. The message is appended, the list scrolls to it on
     * the UI thread, and it is sent.
     */
    @Override
    public void onAudioPostMessage(String mPath, int duration) {

        UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_zhanduan_voice);

        MessageBo msg = new MessageBo();
        msg.setMediaFlag(4);
        msg.setUserId(contactId);
        msg.setUserName(contactName);
        msg.setContent(getString(R.string.message_audio));
        msg.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        msg.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        msg.setOrientation(MessageBo.MessageOrientation.OUT);
        msg.setLocalFilePath(mPath);
        msg.setMessageObject(new MessageBo.MessageVoice(mPath, duration * 1000));
        sMessageList.add(msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.getRefreshableView().setSelection(messageDetailAdapter.getCount() - 1);
                listView.getRefreshableView().clearFocus();
            }
        });
        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputBar.hideSoftInput();
        inputBar.onPause();
        if (timerHandler.hasMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER))
            timerHandler.removeMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume polls at once, which also restarts the 12-second cycle. This can happen
        // before the initial load completes; any duplicates from overlapping fetches are dropped
        // by the equality check in addListToEntity.
        timerHandler.sendEmptyMessage(MessageTimerHandler.MESSAGE_TYPE_TIMER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because sMessageList is created as an ArrayList. restoreInstanceState
        // reads the list back under the same key.
        outState.putSerializable("instance_data", (ArrayList<Entity>) sMessageList);
        outState.putBoolean("instance_state", mIsHasMessage);
        if (null != mFriendChecked)
            outState.putString(PROFILE_FRIEND_FLAG, mFriendChecked);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, transcript mode follows the position. At the last row, new
        // messages keep scrolling into view; anywhere else they leave the list still. For example,
        // with 30 rows, stopping with row 29 visible enables ALWAYS_SCROLL.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!isTranscriptMode) {
                    listView.getRefreshableView().setTranscriptMode(
                            ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    isTranscriptMode = true;
                }
            } else {
                if (isTranscriptMode) {
                    listView.getRefreshableView().setTranscriptMode(
                            ListView.TRANSCRIPT_MODE_DISABLED);
                    isTranscriptMode = false;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * 定时拉取新消息
     */
    private class MessageTimerHandler extends Handler {

        /**
         * The only message type handled. TIMER_TIMEOUT is the delay in milliseconds before the
         * next poll.
         */
        public static final int MESSAGE_TYPE_TIMER = 1;
        // 定时器间隔12秒
        public static final int TIMER_TIMEOUT = 12000;

        public MessageTimerHandler(Looper looper, MessageViewActivity context) {
            super(looper);
        }

        /**
         * Each poll calls loadNextMessage on the handler thread. When it returns true, any queued
         * timer is removed and one is queued 12 seconds later, so at most one stays pending. When
         * no user is logged in, no new timer is queued until onResume or a finished initial load
         * sends one.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TYPE_TIMER) {
                if (loadNextMessage()) {
                    removeMessages(MESSAGE_TYPE_TIMER);
                    sendEmptyMessageDelayed(MESSAGE_TYPE_TIMER, TIMER_TIMEOUT);
                }
                // 不管获取成功与否都销毁当前等待对话框
                dismissWaitDialog();
            }
            super.handleMessage(msg);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * One poll. It returns true at once while another poll is marked running, and false only when
     * nobody is logged in. For friends it first requests the new-message count. A count above zero
     * marks the conversation changed and reports the count update on a new thread. Friends and
     * non-friends alike then fetch through getMessage.
     */
    private boolean loadNextMessage() {
        if (mIsRunning)
            return true;
        User user = null;
        if ((user = LoginUserManager.getLoginUser(configuration)) == null) {
            return false;
        }
        synchronized (syncObject) {
            if (mIsRunning)
                return true;
            mIsRunning = true;
            if (mIsMyFriend) {
                ClientRecvObject recvObject = MessageConnector.getNewMessageCount(this, user, true);
                if (recvObject != null && recvObject.isSuccess()) {
                    MessageCountBo messageCount = (MessageCountBo) recvObject.getClientData();
                    if (messageCount.getUserCount() > 0) {
                        mIsHasMessage = true;
                        final User oUser = user;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NoticeConnector.updateUserCount(MessageViewActivity.this, oUser);
                            }
                        }).start();
                    }
                }
            }
            getMessage();
            mIsRunning = false;
        }
        return true;
    }


    /**
     * Walks back from the end for the newest message that has a server id and is not pending. It
     * returns null when there is none, for example when every listed message is still being sent.
     */
    private MessageBo geLastMessageStamp() {
        MessageBo messageBo = null;
        if (sMessageList.size() > 0) {
            for (int i = sMessageList.size() - 1; i >= 0; i--) {
                MessageBo bo = (MessageBo) sMessageList.get(i);
                if (null != bo.getMessageId() && !bo.isPending()) {
                    messageBo = bo;
                    break;
                }
            }
        }
        return messageBo;
    }

    /**
     * Returns the list's own instance equal to bo, so addListToEntity updates the object the
     * adapter is showing.
     */
    private MessageBo findMessageBo(MessageBo bo) {
        for (Entity entity : sMessageList) {
            if (bo.equals(entity)) {
                return (MessageBo) entity;
            }
        }
        return null;
    }

    @Override
    protected void onStop() {
        // Voice playback stops whenever the screen leaves view.
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying())
            mAudioLocalManager.stopPlay();
        super.onStop();
    }

    /**
     * 检测是否是好友和黑名单
     */
    private void checkBlacklistAndFriendRelation(Bundle savedInstanceState) {
        // Seeds both flags from the intent and assigns configuration. Saved state may only replace
        // a false intent flag with its saved value. Chatting with oneself counts as friendship. It
        // then starts the server blacklist and friend checks, whose replies replace the flags when
        // they complete, and refreshes the stored relation reference through RelationUserHelper.
        mIsMyFriend = getIntent().getBooleanExtra(PROFILE_FRIEND_FLAG, false);
        mIsInBlacklist = getIntent().getBooleanExtra(PROFILE_BLACKLIST_FLAG, false);
        configuration = ApplicationController.getConfiguration(this);
        // 加载好友和黑名单关系
        if (savedInstanceState != null) {
            // Saved strings go through Boolean.parseBoolean, so only "true", in any letter case,
            // sets a flag.
            if (!mIsMyFriend) {
                mFriendChecked = savedInstanceState.getString(PROFILE_FRIEND_FLAG);
                if (null != mFriendChecked) {
                    mIsMyFriend = Boolean.parseBoolean(mFriendChecked);
                }
            }
            if (!mIsInBlacklist) {
                mBlackListChecked = savedInstanceState.getString(PROFILE_BLACKLIST_FLAG);
                if (null != mBlackListChecked) {
                    mIsInBlacklist = Boolean.parseBoolean(mBlackListChecked);
                }
            }
        }
        // 与自己对话时视为好友
        if (!mIsMyFriend && contactId == LoginUserManager.getLoginedUserId(configuration)) {
            mIsMyFriend = true;
        }
        // 从本地取的数据作判断，如果为好友，就直接显示为好友，若不为好友则再向上去请求服务端，请求好友关系
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new AsyncTaskData(TYPE_CHECK_BLACKLIST, null, Mode.refresh));
        asyncTask.execute();
        String contactName = String.valueOf(contactId);
        // A cached relation whose friend list contains the contact id as a string marks the
        // contact a friend before the server replies. Otherwise the not-friend banner is shown.
        if (relation != null) {
            if (relation.getFriendList().contains(contactName)) {
                mIsMyFriend = true;
            } else {
                noFriendRemindView.setVisibility(View.VISIBLE);
            }
        }
        asyncTask = new LoadDataAsyncTaskEx(this, configuration, this, new AsyncTaskData(TYPE_CHECK_FRIEND, null, Mode.refresh));
        asyncTask.execute();
        User user = LoginUserManager.getLoginUser(configuration);
        RelationUserHelper.refreshUserRelationReference(MessageViewActivity.this, user);
    }

    /**
     * 好友关系管理
     */
    private void manageFriendRelation() {
        // Friends get the delete confirmation. Anyone else goes to UserAddFriendActivity with a
        // User carrying only the contact id.
        if (mIsMyFriend) {
            showDelFriendDialog();
        } else {
            Intent intent = new Intent(this, UserAddFriendActivity.class);
            User user = new User();
            user.setLoginId(contactId);
            intent.putExtra("constant_user", user);
            startActivity(intent);
        }
    }

    /**
     * 黑名单关系管理
     */
    private void manageBlacklistRelation() {
        // Adding asks for confirmation first; removing starts TYPE_REMOVE_BLACKLIST straight away.
        if (!mIsInBlacklist) {
            showAddBlacklistDialog();
        } else {
            AsyncTaskData requestInfo = new AsyncTaskData(TYPE_REMOVE_BLACKLIST, null, null);
            String loadingLabel = getString(R.string.more_remove_blacklist);
            LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, this, requestInfo, loadingLabel);
            asyncTask.execute();
        }
    }

    @Override
    public void onReLoadPaidContent(final MessageBo messageBo) {
        // getPaidMsgContent blocks, so it runs on a new thread with no delay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPaidMsgContent(messageBo, 0);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream with the system UI and sound, and are always
        // consumed. Back is consumed only when the input bar reports it handled the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (null != mAudioManager) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (null != mAudioManager) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputBar != null && inputBar.onBackPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgress(int percent) {

    }

    /**
     * Flags the message pending before the task starts. geLastMessageStamp then skips it, and
     * addListToEntity can reconcile it with the server copy. Callers add the message to
     * sMessageList first, so selecting the last row shows it.
     */
    private void sendMessage(MessageBo mbo) {
        mbo.setPending(true);
        new MessageSendAsyncTask(mbo).execute();
        if (null != messageDetailAdapter) {
            ListView refreshableListView = listView.getRefreshableView();
            refreshableListView.setSelection(messageDetailAdapter.getCount() - 1);
        }
    }

    /**
     * 重发消息
     */
    @Override
    public void onSendMessageAgain(final MessageBo messageBo) {
        // On confirm, a failed message gets a fresh date and SENDING status and is moved to the
        // end of the list. It is then sent again through the same task, which updates its existing
        // local row instead of inserting a new one.
        MessageDialog confirmView = new MessageDialog(this);
        confirmView.setTitle(R.string.resend_message_notify);
        confirmView.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlgInterface, int which) {
                if (which == 1) {
                    messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
                    messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
                    sMessageList.remove(messageBo);
                    sMessageList.add(messageBo);
                    messageDetailAdapter.notifyDataSetChanged();
                    sendMessage(messageBo);
                }
            }
        });
        confirmView.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            isDown = true;
        } else {
            if (isDown) {
                isDown = false;
                inputBar.onBackPressed();
                inputBar.hideSoftInput();
            }
        }

        return false;
    }

    private boolean isDown;

    /**
     * 获取私信
     */
    private void getMessage() {
        // Used by polls and push fetches, and blocks on the network. It fetches from the create
        // date of the last listed message, which may be a pending local one, or without a
        // timestamp when the list is empty. Because no publisher is given, loadPageData merges
        // through appendMessageList.
        if (sMessageList.size() > 0) {
            String createDate = ((MessageBo) sMessageList.get(sMessageList.size() - 1)).getCreateDate();
            loadPageData(createDate, null, true);
        } else {
            loadPageData(null, null, true);
        }
    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        if (null != mMessageBroadcastReceiver) {
            IntentFilter filter = new IntentFilter("android.push.message");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mMessageBroadcastReceiver, filter);
        }
    }

    /**
     * 反注册广播
     */
    private void unRegisterBroadcastReceiver() {
        if (null != mMessageBroadcastReceiver) {
            unregisterReceiver(mMessageBroadcastReceiver);
        }
    }

    /**
     * Appends the saved messages to the list and restores the changed flag. The friend flag was
     * already read from the same bundle by checkBlacklistAndFriendRelation. It always returns
     * true.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        List<Entity> list = (List<Entity>) savedInstanceState
                .getSerializable("instance_data");
        if (list != null) {
            sMessageList.addAll(list);
            messageDetailAdapter.notifyDataSetChanged();
        }
        mIsHasMessage = savedInstanceState.getBoolean("instance_state");
        return true;
    }

    private void initView() {
        noFriendRemindView = (RelativeLayout) findViewById(R.id.layout_no_friend_remind);
        // The list stacks from the bottom with ALWAYS_SCROLL, so the newest message sits at the
        // bottom. Only pulling from the start is enabled, and it loads an older page. This
        // activity receives the list's long-click, scroll and touch events.
        noFriendRemindView.getRootView().setBackgroundColor(0);
        findViewById(R.id.tv_add_friend_remind).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.message_list);
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setOnCreateContextMenuListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.getRefreshableView().setStackFromBottom(true);
        listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnScrollListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                AsyncTaskData requestInfo = new AsyncTaskData(TYPE_LOAD_PAGE, null, Mode.nextdata);
                LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(MessageViewActivity.this,
                        configuration, MessageViewActivity.this, requestInfo, null);
                asyncTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });

        listView.getRefreshableView().setOnTouchListener(this);

        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.initInputBar(this, configuration, mAudioLocalManager, messageInputBarEventListener, this);

        // The red-packet button starts visible. The checkRedPacket callback in onCreate swaps it
        // for the pay button when the switch is off.
        inputBar.showRedpacketButton();
        listView.requestFocus();
        relation = RelationUserHelper.getAndSetUserRelationReference(this, LoginUserManager.getLoginUser(configuration));
    }

    private InputBar inputBar;

    private RelationBo relation;

    enum Mode {
        refresh,
        nextdata,
        default_mode
    }

    /**
     * The request handed to LoadDataAsyncTaskEx and passed back to every callback. type picks the
     * branch, and value carries the MessageBo or RequestInfo. The two-argument constructor uses
     * default_mode.
     */
    class AsyncTaskData {

        int type;
        Object value;
        Mode mode;

        public AsyncTaskData(int type, Object value) {
            this(type, value, Mode.default_mode);
        }

        public AsyncTaskData(int type, Object value, Mode mode) {
            this.type = type;
            this.value = value;
            this.mode = mode;
        }
    }

    /**
     * 消息发送异步任务
     */
    private class MessageSendAsyncTask extends AsyncTask<Void, Object, ClientRecvObject> implements IAsyncLoadDataPublishable {

        /**
         * The same object held in sMessageList. Status, id and date changes made here show in the
         * list once the adapter is notified.
         */
        private final MessageBo mMessageBo;

        /**
         * Built from sendMessage; it sets SENDING again and refreshes the adapter before the task
         * executes.
         */
        public MessageSendAsyncTask(MessageBo mbo) {
            mMessageBo = mbo;
            mbo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
            messageDetailAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values.length > 0) {
                List<Entity> entitylist = (List<Entity>) values[0];
                addListToEntity(entitylist, false);
            } else {
                messageDetailAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void publishProcessData(Object... objs) {
            // Bridges IAsyncLoadDataPublishable to publishProgress, so loadPageData called inside
            // doInBackground can deliver batches to onProgressUpdate.
            publishProgress(objs);
        }

        /**
         * First stores the message locally: an update when it already has a row id, an insert
         * otherwise. Flag 2 uploads the picture through the input bar, flag 4 uploads the voice
         * file, and anything else posts the text. A not-logged-in reply triggers
         * RefreshLoginHelper.login and one retry if the login succeeds. The outcome is written to
         * the local row, the list refreshed, and newer messages fetched.
         */
        @Override
        protected ClientRecvObject doInBackground(Void... params) {
            ClientRecvObject clientRecvObject = null;
            User user = LoginUserManager.getLoginUser(configuration);
            int loginId = user.getLoginId();
            if (mMessageBo.getId() > 0) {
                IMMessageDataManager.updateMessage(MessageViewActivity.this, loginId, mMessageBo);
            } else {
                IMMessageDataManager.insertMessage(MessageViewActivity.this, loginId, mMessageBo);
            }
            if (mMessageBo.getMediaFlag() == 2) {
                String path = mMessageBo.getLocalFilePath();
                clientRecvObject = inputBar.uploadMessagePicture(user, contactId, path);
                String message = "未登录";
                if (clientRecvObject != null && message.equals(clientRecvObject.getMessage())) {
                    if (RefreshLoginHelper.login(MessageViewActivity.this, configuration)) {
                        clientRecvObject = inputBar.uploadMessagePicture(user, contactId, path);
                    }
                }
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    MessageResult result = (MessageResult) clientRecvObject.getClientData();
                    MessageBo.MessagePicture messageObject = (MessageBo.MessagePicture) result.getMessageObject();
                    mMessageBo.setMessageObject(messageObject);
                    // The picture object from the server replaces the local file reference once
                    // the upload succeeds.
                    mMessageBo.setLocalFilePath(null);
                }
            } else if (mMessageBo.getMediaFlag() == 4) {
                String path = mMessageBo.getLocalFilePath();
                // Without a local path no request is made, so the reply stays null and the message
                // ends FAILED.
                if (path != null) {
                    File file = new File(path);
                    clientRecvObject = FileUploadHelper.uploadMessageAudioFile(MessageViewActivity.this, contactId, user.getCookie(), file);
                    String message = "未登录";
                    if (clientRecvObject != null && message.equals(clientRecvObject.getMessage())) {
                        if (RefreshLoginHelper.login(MessageViewActivity.this, configuration)) {
                            clientRecvObject = FileUploadHelper.uploadMessageAudioFile(MessageViewActivity.this, contactId, user.getCookie(), file);
                        }
                    }
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        MessageResult result = (MessageResult) clientRecvObject.getClientData();
                        MessageBo.MesageObject messageObject = (MessageBo.MessageVoice) result.getMessageObject();
                        mMessageBo.setMessageObject(messageObject);
                        mMessageBo.setLocalFilePath(null);
                        String fileName = AudioUtils.getAudioFileName(MessageViewActivity.this, messageObject.getId());
                        // The recording is renamed to the name AudioUtils derives from the
                        // server's voice id, the same name the delete path looks for.
                        file.renameTo(new File(fileName));
                    }
                }
            } else {
                clientRecvObject = MessageConnector.sendMessage(MessageViewActivity.this, user, contactId, contactName,
                        mMessageBo.getContent());
                String message = "未登录";
                if (clientRecvObject != null && message.equals(clientRecvObject.getMessage())) {
                    if (RefreshLoginHelper.login(MessageViewActivity.this, configuration)) {
                        clientRecvObject = MessageConnector.sendMessage(MessageViewActivity.this, user, contactId, contactName,
                                mMessageBo.getContent());
                    }
                }
            }

            // Only this reply decides the status, so for uploads it is the upload reply that must
            // carry the MessageResult with id and date.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                MessageResult messageResult = (MessageResult) clientRecvObject.getClientData();
                mMessageBo.setMessageId(messageResult.getId());
                mMessageBo.setCreateDate(messageResult.getCreateDate());
                mMessageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDED);
                mIsHasMessage = true;
            } else {
                mMessageBo.setMessageStatus(MessageBo.MessageStatusEnum.FAILED);
            }
            IMMessageDataManager.updateMessage(MessageViewActivity.this, loginId, mMessageBo);
            publishProcessData();
            // The sent message is still flagged pending, so the cursor is the newest confirmed
            // message before it. If the fetch returns a server copy of the sent message,
            // addListToEntity reconciles it.
            MessageBo last = geLastMessageStamp();
            if (last != null) {
                String timestamp = last.getCreateDate();
                loadPageData(timestamp, this, false);
            } else {
                loadPageData(null, this, false);
            }
            return clientRecvObject;
        }

        @Override
        protected void onPostExecute(ClientRecvObject recvObject) {
            // A failed reply with error code 1 opens the account activation screen. Other failed
            // replies toast their message, and a null reply shows nothing.
            if (recvObject == null || !recvObject.isSuccess()) {
                if (recvObject != null && recvObject.getErrorCode() == 1) {
                    ActivityBuilder.showUserActivateActivity(MessageViewActivity.this);
                } else if (null != recvObject) {
                    ContextUtils.showToast(MessageViewActivity.this, recvObject.getMessage());
                }
            }
        }
    }

    /**
     * The pass or refuse decision goes through the shared async path, and handleRecvClientObject
     * shows the reply.
     */
    private void sendDecision(int decision, RequestInfo requestInfo) {
        AsyncTaskData TaskData = new AsyncTaskData(decision, requestInfo);
        LoadDataAsyncTaskEx asyncTask = new LoadDataAsyncTaskEx(this, configuration, this,
                TaskData, getString(R.string.loading));
        asyncTask.execute();
    }

    /**
     * Empty text or text over 700 characters is refused with a toast and the input is kept.
     * Accepted text becomes an outgoing media-flag-0 message timestamped now. It is appended and
     * sent, and the input is cleared.
     */
    private void postTextMessage(String content) {

        UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_zhanduan_text);

        // 发消息前做超长判断
        if (TextUtils.isEmpty(content)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }
        if (content.length() > MAX_CONTENT_LENGTH) {
            ContextUtils.showToast(this, getString(R.string.message_msgSnd_content_toolong,
                    MAX_CONTENT_LENGTH));
            return;
        }
        MessageBo msg = new MessageBo();
        msg.setMediaFlag(0);
        msg.setUserId(contactId);
        msg.setUserName(contactName);
        msg.setContent(content);
        msg.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        msg.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        msg.setOrientation(MessageBo.MessageOrientation.OUT);
        sMessageList.add(msg);
        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(msg);
        inputBar.clearText();
    }

    /**
     * Same pattern with media flag 2. The file path is kept as the local path that doInBackground
     * uploads.
     */
    private void postPictureMessage(final String filePath) {
        UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_zhanduan_image);
        MessageBo msg = new MessageBo();
        msg.setMediaFlag(2);
        msg.setUserId(contactId);
        msg.setUserName(contactName);
        msg.setContent(getString(R.string.message_picture));
        msg.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        msg.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        msg.setOrientation(MessageBo.MessageOrientation.OUT);
        msg.setLocalFilePath(filePath);
        sMessageList.add(msg);
        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(msg);
    }

    /**
     * Payment chain for a paid message. Pay2ReadDialog asks for confirmation, and only true
     * continues. rechargeObservable then compares the amount with the balance. Too little balance
     * shows the recharge dialog, which completes without paying. Otherwise the wallet state is
     * refreshed and either the password dialog supplies a password or an empty string is used.
     * rewardMsg then runs on an io thread.
     */
    @Override
    public void onRewardNoteReply(final MessageBo messageBo, final double rewardScore) {

        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(this, R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
            return;
        }
        final User user = LoginUserManager.getLoginUser(configuration);

        // Shows the password dialog on the main thread. Confirming hides it and emits the entered
        // password. A dismissal completes the stream, which emits nothing when no password was
        // confirmed.
        final Observable<String> pswDialogObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                final RewardPwdDialog pwdDialog = new RewardPwdDialog(MessageViewActivity.this)
                        .builder().setCancelable(true).setCanceledOnTouchOutside(true);
                final EditText editText = pwdDialog
                        .getPasswordEditText();
                editText.setFocusable(true);
                pwdDialog.setOnPwDismissListener(new RewardPwdDialog.OnPwDismissListener() {
                    @Override
                    public void onDismiss() {
                        ContextUtils.hideSoftInput(MessageViewActivity.this, editText);
                        emitter.onComplete();
                    }
                });
                pwdDialog.setOnBtnClickListener(new RewardPwdDialog.OnBtnConfirmListener() {
                            @Override
                            public void onConfirm(String password) {
                                pwdDialog.hide();
                                emitter.onNext(password);
                                emitter.onComplete();
                            }
                        }
                )
                        .show();

            }
        })
                .subscribeOn(AndroidSchedulers.mainThread());


        // Refreshes WalletHelper from the wallet info. Error code 1 or -3 sets hasWalletPw true
        // and stores the wallet, and -4 sets it false; any other reply leaves WalletHelper as it
        // was.
        final Observable<String> pswJudgmentObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                ClientRecvObject clientRecvObject = WalletConnector.getWalletUserIfo(MessageViewActivity.this, user);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    if (clientRecvObject.getErrorCode() == 1
                            || clientRecvObject.getErrorCode() == -3) {
                        WalletHelper.getInstance().setHasWalletPw(true);
                        WalletUserInfo walletUserInfo = (WalletUserInfo) clientRecvObject.getClientData();
                        WalletHelper.getInstance().setWallet(walletUserInfo);
                    } else if (clientRecvObject.getErrorCode() == -4) {
                        WalletHelper.getInstance().setHasWalletPw(false);
                    }
                }
                // The amount goes to isNoPassWord multiplied by 100 and truncated to int: 1.5
                // becomes 150. A true result emits false, which skips the password dialog.
                if (!WalletHelper.getInstance().isNoPassWord((int) (rewardScore * 100))) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<Boolean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull Boolean judge) throws Exception {
                // true continues with the password dialog's emission; false continues at once with
                // an empty string.
                if (judge) return pswDialogObservable;
                else
                    return Observable.just("");
            }
        });

        // Emits true only when the balance is known and below the amount. For example, 5 against a
        // balance of "3.2" emits true. A failed balance request emits false and the flow goes on
        // to the password step.
        final Observable<Boolean> rechargeObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                ClientRecvObject tybAccountInfoRecvObject = TybConnector.getTybAccountInfo(MessageViewActivity.this, user);
                TybAccountInfoBo tybAccountInfoBo = null;
                if (tybAccountInfoRecvObject != null && tybAccountInfoRecvObject.isSuccess()) {
                    tybAccountInfoBo = (TybAccountInfoBo) tybAccountInfoRecvObject.getClientData();
                }
                if (tybAccountInfoBo != null && rewardScore > WidgetUtils.parseDouble(tybAccountInfoBo.getTybBalance())) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());

        //充值弹框
        final Observable<String> judgeInsufficient = Observable.create(new ObservableOnSubscribe<String>() {
            // Never emits a value, so the chain ends without paying whether the user picks
            // recharge or dismisses the dialog.
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                Dialog dialog = new RewardMessageDialog(MessageViewActivity.this)
                        .setTitleResId(R.string.live_gift_tyb_insufficient)
                        .setSubmitTextResId(R.string.wallet_list_recharge)
                        .setSubmitOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MessageViewActivity.this, RechargeTybActivity.class);
                                startActivity(intent);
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

        // Lets only a true confirmation from Pay2ReadDialog continue the chain.
        Predicate<Boolean> judge = new Predicate<Boolean>() {
            @Override
            public boolean test(@NonNull Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        };

        Pay2ReadDialog.dialog(this, messageBo.getUserName(), rewardScore)
                .filter(judge)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                        return rechargeObservable;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) return judgeInsufficient;
                        else return pswJudgmentObservable;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<String>() {
                    // observeOn delivers values on an io thread, because rewardMsg blocks on the
                    // network. An empty password selects pay type 1, any other selects 0.
                    @Override
                    public void onNext(@NonNull final String psw) {
                        if (TextUtils.isEmpty(psw)) rewardMsg(messageBo, "", 1, rewardScore);
                        else rewardMsg(messageBo, psw, 0, rewardScore);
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
     * Sets load state 2 and refreshes the list so the adapter can reflect it. It then sends the
     * reward for the message's pay-read id from the logged-in user to the message's sender, and
     * passes the reply to getMsgContentAtferPay.
     */
    private void rewardMsg(final MessageBo bo, String password, int payType, final double rewardAmount) {
        bo.setPayContentLoadState(2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageDetailAdapter.notifyDataSetChanged();
            }
        });
        User user = LoginUserManager.getLoginUser(configuration);
        ClientRecvObject clientRecvObject = RewardConnector.rewardMsg(this, user, password, payType, bo.getPayReadId(), user.getLoginId(), user.getUserName(), bo.getUserId(), bo.getUserName(), rewardAmount);
        getMsgContentAtferPay(clientRecvObject, bo);
    }

    /**
     * Callback from RedpacketHelper. A new state is stored on the message and written to the local
     * store only when it differs. addListToEntity keeps this state when the server sends the
     * message again.
     */
    @Override
    public void onMsgRobSuccess(MessageBo msg, int diamondType) {
        MessageRedpacketBo bo = msg.getRedpacketBo();
        if (diamondType != bo.getState()) {
            bo.setState(diamondType);
            IMMessageDataManager.updateMessageByMsgId(this, msg);
        }
        messageDetailAdapter.notifyDataSetChanged();
    }

    /**
     * onCreate also calls this once after initView, before the menu item exists, so both the item
     * and the adapter are null-checked.
     */
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        refreshUI();
        if (mMoreItem != null) {
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        }
        if (messageDetailAdapter != null)
            messageDetailAdapter.notifyDataSetChanged();
    }

    private void refreshUI() {
        listView.setNightModeChanged(true, getResources().getColor(R.color.android_bg_gray));
        inputBar.onNightModeChanged();
        if (noFriendRemindView != null)
            noFriendRemindView.setBackgroundColor(getResources().getColor(StyleUtils.getListDivRes(this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the up-bar back button: it hides the keyboard, reports RESULT_OK when
        // the conversation changed, and finishes. The more item opens the popup.
        if (null != getOptionMenu()) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) { // 返回
            inputBar.hideSoftInput();
            if (mIsHasMessage)
                setResult(RESULT_OK);
            finish();
        } else if (item.getItemId() == R.id.menu_zhanduan_shang) {
            showMoreMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回按钮的更多弹窗
     */
    private void showMoreMenu() {
        // Anchors the popup at the top right, 5 dp in from the edge and just below the action bar.
        // offsetY is the visible frame's top plus the action bar height, for example 72 + 144 =
        // 216 px. The friend row is hidden while the contact is blacklisted, the labels follow the
        // current flags, and clicks go to onClick, which dismisses the popup.
        Rect rect = new Rect();
        int offsetX = ContextUtils.dip2px(this, 5);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int offsetY = rect.top + getSupportActionBar().getHeight();
        View view = LayoutInflater.from(this).inflate(R.layout.ppw_messageview_more, null);
        view.findViewById(R.id.layout_personal_page).setOnClickListener(this);
        LinearLayout layout;
        layout = (LinearLayout) view.findViewById(R.id.layout_manage_friend);
        layout.setOnClickListener(this);

        view.findViewById(R.id.layout_manage_blacklist).setOnClickListener(this);
        TextView TVFriend = (TextView) view.findViewById(R.id.tv_manage_friend);
        TextView TVBlacklist = ((TextView) view.findViewById(R.id.tv_manage_blacklist));
        if (mIsInBlacklist) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        TVFriend.setText(mIsMyFriend ? R.string.more_remove_friend : R.string.more_add_friend);
        TVBlacklist.setText(mIsInBlacklist ? R.string.more_remove_blacklist
                : R.string.more_add_blacklist);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is what lets outside touches dismiss a PopupWindow on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(contentView, Gravity.RIGHT | Gravity.TOP, offsetX, offsetY);
    }
}
