/*
 * Runs a customer-service chat screen: a pull-to-refresh list of messages, an input bar for text,
 * voice and picture messages, and a timer that polls for staff replies. onCreateView builds the
 * views and adapter, starts a looper thread for the polling timer, adds a local welcome message
 * and launches four loads (local advisory ids, last question, history ids, common problems). Each
 * load fetches in onGetAsyncLoadData and hands its list to onAsyncLoadUpdateDataProcess, which
 * merges it into sMessageList, the list the adapter draws from. advisoryId and lastTime pick the
 * conversation to poll, and index pages older conversations on each pull-down. Typed text is
 * matched against the common problems to show a tip, and tapping the tip inserts a local question
 * and answer.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.IMMessageDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageDetailAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.CommonProblemBo;
import cn.ralvonex.light.bo.ServiceProblemBo;
import cn.ralvonex.light.bo.ServiceReplyBo;
import cn.ralvonex.light.bo.ServiceSuggestionBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.network.ServiceConnector;
import cn.ralvonex.light.profile.RequestInfo;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.view.InputBar;
import cn.ralvonex.light.view.VoiceRecordButton;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.NoteContentUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服反馈界面
 */
public class CustomerFeedbackFragment extends BaseFragment implements VoiceRecordButton.OnAudioPostMessageListener, MessageDetailAdapter.OnRequestReponseCallbackListener,
        AsyncLoadDataListenerEx, InputBar.InputEventListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Used as a log tag and as the prefix of the common-problem cache key.
     */
    private static final String TAG = CustomerFeedbackFragment.class.getSimpleName();

    /**
     * Key under which the common-problem list is stored in and read from CacheDataManager: the
     * class simple name followed by "_common_problem_list".
     */
    private static final String COMMON_PROBLEM_KEY = TAG + "_common_problem_list";

    /**
     * Identity put into waiterUser by onClickReward before it is passed to RewardHelper.
     */
    private final int waiterID = 18813872;
    private final String waiterName = "在线助手";
    /**
     * Operation codes carried in TaskData; onGetAsyncLoadData and onAsyncLoadUpdateDataProcess
     * both branch on these values.
     */
    private static final int TYPE_INIT_DATA = 1;
    private static final int TYPE_GET_LAST_QUESTION = 2;
    private static final int TYPE_GET_QUESTION_REPLY = 3;
    private static final int TYPE_GET_HISTORY_MESSAGE = 6;
    private static final int TYPE_GET_COMMON_LIST = 7;
    private static final int TYPE_GET_DATA_MANAGER = 8;
    private PullToRefreshListView listView;
    private InputBar inputBar;
    private AvatarAdapterHelper avatarAdapterHelper;
    private ConfigurationEx configuration;
    private View mContentView;
    private AudioManager mAudioManager;
    private AudioLocalManager mAudioLocalManager;
    /**
     * -1 means no advisory is known yet; while it is -1 the reply-loading branches make no network
     * call. It is set from the last-question result and after each successful send.
     */
    private int advisoryId = -1;
    /**
     * Passed with advisoryId to the incremental reply request, and reset from the bottom item of
     * sMessageList after every merge.
     */
    private String lastTime;//最后一条消息时间
    /**
     * Stays true until the first ServiceProblemBo arrives, so the first full reply load is
     * launched at most once.
     */
    private boolean isInit = true;
    /**
     * Paging cursor for pull-down; 0 is the conversation shown at startup. Each pull-down
     * increments it, and it is stepped back when there is nothing more to load or a server page
     * fails. It indexes dataIdList first and advisoryIdList after that.
     */
    private int index = 0;
    /**
     * The same list object is handed to MessageDetailAdapter in onCreateView, so every change must
     * be followed by notifyDataSetChanged on the UI thread. Code across the class casts its
     * entries to MessageBo.
     */
    private final List<Entity> sMessageList = new ArrayList<Entity>();
    private MessageDetailAdapter messageDetailAdapter;
    /**
     * Built in onCreateView on the looper of a dedicated HandlerThread; onResume, onPause and
     * reply results start and stop it.
     */
    private MessageTimerHandler timerHandler = null;
    /**
     * Advisory ids stored on the device, replaced as a whole by the TYPE_INIT_DATA load; element 0
     * is shown at startup and later elements are reached by pull-down.
     */
    private List<Integer> dataIdList = new ArrayList<Integer>();
    /**
     * Advisory ids from the server history load, appended in the order received; used for
     * pull-down once index has passed the end of dataIdList.
     */
    private final List<Integer> advisoryIdList = new ArrayList<Integer>();
    /**
     * Replaced as a whole by either the cached or the freshly downloaded list; read by
     * showProblemTip and clickTipText.
     */
    private List<Entity> mCommonList = new ArrayList<Entity>();
    /**
     * Size of mCommonList recorded when the list is assigned; showProblemTip loops up to this
     * bound.
     */
    private int problemLength = 0;
    /**
     * Position in mCommonList of the best match found by showProblemTip; clickTipText reads it to
     * find the answer for the tip shown.
     */
    private int maxIndex = -1;

    /**
     * Posts and cancels the delayed message that hides tipTv.
     */
    private Handler tipHandler = new TipHandler();

    private TextView tipTv;

    /**
     * Reused on every reward click; onClickReward sets its id and name each time.
     */
    User waiterUser = new User();

    /**
     * Polling loop: each MESSAGE_TYPE_TIMER message asks loadNextMessage to start an incremental
     * reply load and then schedules the next message TIMER_TIMEOUT later. It runs on the
     * GetMessageThread looper, not the UI thread, so loadNextMessage must switch threads before
     * touching views or tasks.
     */
    private class MessageTimerHandler extends Handler {
        public static final int MESSAGE_TYPE_TIMER = 1;
        /**
         * 15 * 1000 = 15000 ms between polls.
         */
        public static final int TIMER_TIMEOUT = 15 * 1000;

        public MessageTimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TYPE_TIMER) {
                Log.d("hhh--handleMessage", "msg");
                // loadNextMessage returns true whether or not the fragment is attached, so the
                // loop keeps rescheduling itself until onPause removes the pending message.
                if (loadNextMessage()) {
                    sendEmptyMessageDelayed(MESSAGE_TYPE_TIMER, TIMER_TIMEOUT);
                }
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Hides tipTv when a TYPE_TIP_SHOW message comes due; showProblemTip posts that message
     * TIP_SHOW_TIME_OUT (4000 ms) after showing a tip, and onStop cancels it.
     */
    private class TipHandler extends Handler {
        private static final int TIP_TIME_OUT = 1500;
        /**
         * 定时器
         */
        private static final int TYPE_TIP_SHOW = 12;
        /**
         * 显示时间
         */
        private static final int TIP_SHOW_TIME_OUT = 4000;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TYPE_TIP_SHOW) {
                tipTv.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 输入栏事件处理
     */
    private final InputBar.MessageInputBarEventListener messageInputBarEventListener = new InputBar.MessageInputBarEventListener() {
        // Hiding the keyboard is posted to the decor view with a 300 ms delay, so it runs on the
        // UI thread after that pause instead of immediately.
        @Override
        public void onHideSoftInput(final EditText input) {
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.hideSoftInput(getActivity(), input);
                }
            }, 300);

        }

        @Override
        public void postTextMessage(String content) {
            Log.d(TAG, content);
            // The qualified call reaches the fragment's postTextMessage; an unqualified call would
            // call this listener method again.
            CustomerFeedbackFragment.this.postTextMessage(content);
        }

        @Override
        public void sendPicture() {
            // Opens the gallery picker limited to MAX_PICTURE_NUMBER (1) image. It is started from
            // the activity with request code 3026, so the result only reaches onActivityResult
            // below if the host activity passes it on.
            Intent intent = new Intent();
            intent.setClass(getActivity(), GalleryExActivity.class);
            intent.putExtra("constant_max_count", MAX_PICTURE_NUMBER);
            intent.putExtra("is_selected_photo", 0);
            intent.putExtra("NoRalvoNexPhoto", true);
            getActivity().startActivityForResult(intent, 3026);
        }

        // Always true: this chat places no friend or blacklist limits on sending.
        @Override
        public boolean checkFriendAndBlacklist() {
            return true;
        }

        @Override
        public void sendPayMsg() {

        }

        @Override
        public void sendGift() {
            // The gift action in the input bar opens the reward flow for the service account.
            onClickReward();
        }

        @Override
        public void sendRedpacket() {

        }
    };

    @Override
    public void onPassRquest(RequestInfo info) {

    }

    @Override
    public void onRefuseRquest(RequestInfo info) {

    }

    /**
     * Asks before resending a failed message. On confirmation it removes the first list entry
     * whose createDate equals mo's, stamps mo with the current time, marks it SENDING, appends it
     * at the bottom and sends it again. The match compares date strings, so of two messages
     * sharing the same timestamp only the first one is removed.
     */
    @Override
    public void onSendMessageAgain(final MessageBo mo) {
        MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setTitle(R.string.resend_message_notify);
        messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int i = 0;
                for (i = 0; i < sMessageList.size(); i++) {
                    if (((MessageBo) sMessageList.get(i)).getCreateDate().equals(mo.getCreateDate())) {
                        Log.e("hhhh----i", String.valueOf(i));
                        sMessageList.remove(i);
                        break;
                    }
                }
                // The new timestamp goes with the re-appended copy at the bottom of the list and
                // is what a later resend will look for.
                mo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
                mo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
                sMessageList.add(mo);
                messageDetailAdapter.notifyDataSetChanged();
                sendMessage(mo);
            }
        });
        messageDialog.show();
    }

    /**
     * 发送消息的异步任务
     */
    private class MessageSendAsyncTask extends AsyncTask<Void, Object, ClientRecvObject> implements IAsyncLoadDataPublishable {
        private final MessageBo mMessageBo;

        public MessageSendAsyncTask(MessageBo messageBo) {
            this.mMessageBo = messageBo;
            mMessageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
            messageDetailAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            messageDetailAdapter.notifyDataSetChanged();
        }

        @Override
        public void publishProcessData(Object... values) {
            // Lets code that only knows IAsyncLoadDataPublishable push progress through this
            // task's publishProgress.
            this.publishProgress(values);
        }

        @Override
        protected ClientRecvObject doInBackground(Void... params) {
            User user = LoginUserManager.getLoginUser(configuration);
            user.getLoginId();
            ClientRecvObject uploadResult = null;

            //语音文件上传
            if (mMessageBo.getMediaFlag() == MessageBo.MESSAGEFALG_VOICE) {
                String path = mMessageBo.getLocalFilePath();
                Log.e("hhh---", "voiceFile  path---" + path);
                // isAdded() guards each getActivity() call, which returns null once the fragment
                // is detached.
                if (!TextUtils.isEmpty(path) && isAdded()) {
                    File f = new File(path);
                    Log.e("hhh---", "voiceFile  name---" + f.getName());
                    uploadResult = FileUploadHelper.uploadServiceAudioFile(getActivity(), user.getCookie(), f);
                    if (uploadResult != null && uploadResult.isSuccess()) {
                        MessageBo.MessageVoice messageVoice = (MessageBo.MessageVoice) ((MessageResult) uploadResult.getClientData()).getMessageObject();
                        messageVoice.setTime(((MessageBo.MessageVoice) mMessageBo.getMessageObject()).getTime());
                        mMessageBo.setMessageObject(messageVoice);
                        mMessageBo.setLocalFilePath(null);
                        String newPath = AudioUtils.getAudioFileName(getActivity(), messageVoice.getId());
                        Log.e("hhh---", "voiceFile  newFilePath---" + newPath);
                        f.renameTo(new File(newPath));
                    }
                }
            }
            //图片文件上传
            else if (mMessageBo.getMediaFlag() == MessageBo.MESSAGEFALG_PICTURE) {
                String path = mMessageBo.getLocalFilePath();
                Log.e("hhhh--path", path);
                if (!TextUtils.isEmpty(path) && isAdded()) {
                    File f = new File(path);
                    uploadResult = FileUploadHelper.uploadPicture(getActivity(), f, user, null);

                    if (uploadResult != null && uploadResult.isSuccess()) {
                        PhotoBo photo = (PhotoBo) uploadResult.getClientData();
                        Log.e("hhh---getLargeUrl", photo.getLargeUrl());
                        Log.e("hhh---getMiddleurl", photo.getMiddleurl());
                        Log.e("hhh---getSmallUrl", photo.getSmallUrl());
                        MessageBo.MessageServicePicture messageServicePicture = new MessageBo.MessageServicePicture("", photo.getLargeUrl(), photo.getMiddleurl(), photo.getSmallUrl());
                        mMessageBo.setMessageObject(messageServicePicture);
                        mMessageBo.setLocalFilePath(null);
                    }
                }
            }

            // Second phase: the sendSuggestion call is chosen by media flag. Voice and picture are
            // sent only if their upload succeeded, and text is sent directly. For example, a
            // picture whose upload failed falls through every branch, suggestReturn stays null and
            // the message ends FAILED.
            ClientRecvObject suggestReturn = null;
            if (isAdded()) {
                Log.e("hhh ---", "second client");
                if (mMessageBo.getMediaFlag() == MessageBo.MESSAGEFALG_VOICE && uploadResult != null && uploadResult.isSuccess()) {
                    MessageBo.MessageVoice messageVoice = (MessageBo.MessageVoice) mMessageBo.getMessageObject();
                    suggestReturn = ServiceConnector.sendSuggestion(getActivity(), user, "", "", messageVoice.getId(), messageVoice.getTime(), "experience");

                } else if (mMessageBo.getMediaFlag() == MessageBo.MESSAGEFALG_PICTURE && uploadResult != null && uploadResult.isSuccess()) {
                    MessageBo.MessageServicePicture messageServicePicture = (MessageBo.MessageServicePicture) mMessageBo.getMessageObject();
                    // The picture's middle URL is passed in the position that carries text
                    // content; null and -1 stand for no voice.
                    suggestReturn = ServiceConnector.sendSuggestion(getActivity(), user, messageServicePicture.getMiddleUrl(), "", null, -1, "experience");

                } else if (mMessageBo.getMediaFlag() == MessageBo.MESSAGEFALG_TEXT) {
                    suggestReturn = ServiceConnector.sendSuggestion(getActivity(), user, mMessageBo.getContent(), "", null, -1, "experience");
                }

                if (suggestReturn != null && suggestReturn.isSuccess()) {
                    Log.e("hhh ---", "isSuccess");
                    // On success the message is restamped with the device time and marked SENDED.
                    mMessageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
                    mMessageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDED);
                    ServiceSuggestionBo suggestionBo = (ServiceSuggestionBo) suggestReturn.getClientData();

                    // advisoryId and lastTime are written together under lock, as in the
                    // TYPE_GET_LAST_QUESTION handler, so they change as a pair.
                    synchronized (lock) {
                        advisoryId = suggestionBo.getAdvisoryId();
                        lastTime = mMessageBo.getCreateDate();
                    }
                    List<Entity> list = new ArrayList<Entity>(1);
                    // A new message id is made by hashing the current nanoTime string.
                    mMessageBo.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                    mMessageBo.setAdvisoryId(String.valueOf(advisoryId));
                    mMessageBo.setDetailId(String.valueOf(suggestionBo.getDetailId()));
                    // 101 is the notify type this class sets on the welcome, reply and tip
                    // messages as well.
                    mMessageBo.setNotifyType(101);
                    list.add(mMessageBo);

                    if (isAdded()) {
                        // Stores the sent message on the device so that a later TYPE_INIT_DATA
                        // load shows it again.
                        IMMessageDataManager.insertServiceMessageList(getActivity(), LoginUserManager.getLoginedUserId(configuration), list);
                    }
                } else {
                    Log.e("hhh ---", "not Success");
                    // Reached when sendSuggestion returned null or a failure, including after a
                    // failed upload.
                    mMessageBo.setMessageStatus(MessageBo.MessageStatusEnum.FAILED);
                }
            }
            // Published on every path so the adapter redraws the final SENDED, FAILED or unchanged
            // status.
            publishProgress();
            return suggestReturn;
        }
    }

    /**
     * Limit passed to the gallery picker: one picture per pick.
     */
    private static final int MAX_PICTURE_NUMBER = 1;

    /**
     * Order matters here: configuration and mAudioLocalManager must exist before initView hands
     * them to the input bar, and the adapter can only be attached after initView has found
     * listView. timerHandler is created before the loads start because the reply handler calls
     * timerHandler.hasMessages, and addFirstWelcome needs the adapter in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_customer_feedback, container, false);
        configuration = ApplicationController.getConfiguration(getActivity());
        avatarAdapterHelper = new AvatarAdapterHelper(getActivity());
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioLocalManager = new AudioLocalManager(getActivity());
        initView();

        mAnimationUtils = new AnimationUtils(getActivity());
        messageDetailAdapter = new MessageDetailAdapter(getActivity(), configuration, sMessageList, avatarAdapterHelper, mAudioLocalManager, this);
        listView.setAdapter(messageDetailAdapter);

        // The polling timer gets its own looper thread so its delayed messages are handled away
        // from the UI thread.
        HandlerThread serviceThread = new HandlerThread("GetMessageThread");
        serviceThread.start();
        timerHandler = new MessageTimerHandler(serviceThread.getLooper());

        // The welcome bubble is added before any loaded message, so loaded lists appended at the
        // bottom show up below it.
        addFirstWelcome();

        // Four loads start in turn: stored messages, the latest question (which sets advisoryId
        // and starts the first reply load), the server history ids used for paging, and the
        // common-problem list.
        TaskData taskData = new TaskData(TYPE_INIT_DATA);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, taskData, null).execute();

        TaskData commonTaskData = new TaskData(TYPE_GET_LAST_QUESTION);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, commonTaskData, null).execute();

        TaskData allTaskData = new TaskData(TYPE_GET_HISTORY_MESSAGE);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, allTaskData, null).execute();

        TaskData commonListData = new TaskData(TYPE_GET_COMMON_LIST);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, commonListData, null).execute();


        return mContentView;
    }

    /**
     * Guards the paired writes of advisoryId and lastTime.
     */
    private Object lock = new Object();
    /**
     * Maximum text length in characters, enforced in postTextMessage.
     */
    private static final int MAX_CONTENT_LENGTH = 500;

    /**
     * Fetches data for the TaskData type and passes results back through publishProcessData. The
     * return value is null on every path, so onGetAsyncLoadDataCompleted never receives data from
     * here. When offline, the three network types show a toast and stop.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object operateType) {
        TaskData taskData = (TaskData) operateType;

        if (taskData.getType() == TYPE_INIT_DATA) {
            // Only the conversation in element 0 is loaded at startup; older ones come later
            // through TYPE_GET_DATA_MANAGER on pull-down.
            dataIdList = IMMessageDataManager.getAdvisoryIdList(getActivity(), LoginUserManager.getLoginedUserId(configuration));

            if (dataIdList != null && dataIdList.size() > 0) {
                int advisoryID = dataIdList.get(0);
                List<? extends Entity> msgList = IMMessageDataManager.getMessageListById(getActivity(), LoginUserManager.getLoginedUserId(configuration), advisoryID);
                asyncTask.publishProcessData(msgList);
            }
        } else if (taskData.getType() == TYPE_GET_LAST_QUESTION) {

            if (isAdded() && !ContextUtils.checkNetworkConnection(getActivity())) {
                ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                return null;
            }

            if (isAdded()) {
                ClientRecvObject recvObject = ServiceConnector.getMobileLastQuestion(getActivity(), LoginUserManager.getLoginUser(configuration));
                // Only successful responses are published; any other outcome leaves the screen
                // unchanged.
                if (recvObject != null && recvObject.isSuccess()) {
                    asyncTask.publishProcessData((List<Entity>) recvObject.getClientData());
                }
            }
        } else if (taskData.getType() == TYPE_GET_QUESTION_REPLY) {
            // A refresh (the poll) fetches replies newer than lastTime for the current advisoryId.
            // Otherwise the full reply list is loaded for advisoryIdList[index], or for advisoryId
            // if no history ids have arrived yet. For example, with index 2 and advisoryIdList
            // [31, 27, 19] it loads 19. On failure index is stepped back so the next pull-down
            // asks for the same page again.
            if (taskData.isRefresh() && isAdded()) {
                if (advisoryId != -1) {
                    ClientRecvObject recvObject = ServiceConnector.getMobileQuestionReply(getActivity(), LoginUserManager.getLoginUser(configuration), lastTime, advisoryId);
                    if (recvObject != null && recvObject.isSuccess()) {
                        asyncTask.publishProcessData((List<Entity>) recvObject.getClientData());
                    }
                }
            } else {
                int advisoryIDTemp;
                if (advisoryIdList != null && advisoryIdList.size() > 0) {
                    advisoryIDTemp = advisoryIdList.get(index);
                } else {
                    advisoryIDTemp = advisoryId;
                }
                if (advisoryIDTemp != -1) {
                    ClientRecvObject recvObject = ServiceConnector.getMobileQuestionAllReply(getActivity(), LoginUserManager.getLoginUser(configuration), advisoryIDTemp);
                    if (recvObject != null && recvObject.isSuccess()) {
                        asyncTask.publishProcessData((List<Entity>) recvObject.getClientData());
                    } else {
                        index--;
                    }
                }
            }
        } else if (taskData.getType() == TYPE_GET_HISTORY_MESSAGE) {
            if (isAdded() && !ContextUtils.checkNetworkConnection(getActivity())) {
                ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                return null;
            }

            if (isAdded()) {
                ClientRecvObject recvObject = ServiceConnector.getHistoryMessage(getActivity(), LoginUserManager.getLoginUser(configuration));
                if (recvObject != null && recvObject.isSuccess()) {
                    asyncTask.publishProcessData((List<Entity>) recvObject.getClientData());
                }
            }
        } else if (taskData.getType() == TYPE_GET_COMMON_LIST) {

            if (isAdded() && !ContextUtils.checkNetworkConnection(getActivity())) {
                ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
                return null;
            }
            if (isAdded()) {
                EntityCacheject commonList = CacheDataManager.getDataFromCache(getActivity(), COMMON_PROBLEM_KEY);
                // A cached list is used when it exists and checkExpireByDay reports it as within 3
                // days. Otherwise the list is downloaded and written back to the cache. The list
                // is replaced here and read later by showProblemTip.
                if (commonList != null && commonList.getCacheData() != null && !DateUtils.checkExpireByDay(commonList.getLastUpdateDate(), 3)) {
                    mCommonList = (List<Entity>) commonList.getCacheData();
                    problemLength = mCommonList.size();

                } else {
                    ClientRecvObject recvObject = ServiceConnector.getMobileUpdateComQuestionList(getActivity(), LoginUserManager.getLoginUser(configuration));
                    if (recvObject != null && recvObject.isSuccess()) {
                        mCommonList = (List<Entity>) recvObject.getClientData();
                        problemLength = mCommonList.size();
                        CacheDataManager.setDataToCache(getActivity(), COMMON_PROBLEM_KEY, (Serializable) mCommonList);
                    }
                }
            }
        } else if (taskData.getType() == TYPE_GET_DATA_MANAGER) {
            // onPullDownToRefresh starts this type only after checking index < dataIdList.size().
            int i = dataIdList.get(index);
            List<? extends Entity> msgList = IMMessageDataManager.getMessageListById(getActivity(), LoginUserManager.getLoginedUserId(configuration), i);
            asyncTask.publishProcessData(msgList);
        }

        return null;
    }

    /**
     * Marks the message pending, moves the list selection and starts a MessageSendAsyncTask. The
     * caller must already have added mo to sMessageList, because the task only updates the
     * message's status and redraws.
     */
    private void sendMessage(final MessageBo mo) {
        mo.setPending(true);

        listView.getRefreshableView().setSelection(listView.getRefreshableView().getChildCount() - 1);
        MessageSendAsyncTask task = new MessageSendAsyncTask(mo);
        task.execute();
    }

    /**
     * Receives the lists published by onGetAsyncLoadData; process[0] is the list. Nothing happens
     * once the fragment is detached.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object operateType, Object... process) {
        TaskData taskData = (TaskData) operateType;
        if (!isAdded()) {
            return;
        }
        if (taskData.getType() == TYPE_INIT_DATA) {
            final List<Entity> messageBoList = (List<Entity>) process[0];
            // Stored messages are appended at the bottom, below the welcome bubble.
            updateMessageList(messageBoList, false, true);

        } else if (taskData.getType() == TYPE_GET_LAST_QUESTION) {
            final List<Entity> messageBoList = (List<Entity>) process[0];
            if (messageBoList != null && messageBoList.size() > 0) {

                Entity firstEntity = messageBoList.get(0);
                // Only a ServiceProblemBo at the head of the list counts. Its advisory id and
                // creation time become the conversation that is polled from now on.
                if (firstEntity instanceof ServiceProblemBo) {
                    ServiceProblemBo serviceProblemBo = (ServiceProblemBo) firstEntity;

                    synchronized (lock) {
                        advisoryId = serviceProblemBo.getAdvisoryId();
                        lastTime = serviceProblemBo.getCreatetime();
                    }
                    // The full reply load for this advisory starts only on the first such result;
                    // isInit is cleared afterwards either way.
                    if (isInit) {
                        TaskData commonTaskData = new TaskData(TYPE_GET_QUESTION_REPLY, null, false);
                        commonTaskData.setFirstLoad(true);
                        new LoadDataAsyncTaskEx(getActivity(), configuration, this, commonTaskData, null).execute();
                    }
                    isInit = false;
                }

            }
        } else if (taskData.getType() == TYPE_GET_QUESTION_REPLY) {
            final List<Entity> messageBoList = (List<Entity>) process[0];
            if (messageBoList != null && messageBoList.size() > 0) {
                // One ServiceReplyBo can expand into several MessageBo entries (text, up to four
                // pictures and a voice), so they are flattened in order.
                List<Entity> list = new ArrayList<Entity>();
                for (int i = 0; i < messageBoList.size(); i++) {
                    list.addAll(toMessageBo((ServiceReplyBo) messageBoList.get(i)));
                }

                // First load and poll results go to the bottom; a history page (neither flag) is
                // put at the top.
                if (taskData.isFirstLoad()) {

                    updateMessageList(list, true, true);
                } else if (taskData.isRefresh()) {
                    updateMessageList(list, false, true);
                } else {
                    updateMessageList(list, false, false);
                }

                // The unread service-message count is cleared once any reply arrives.
                configuration.setKefuMessageCount(0);
            }


            // Starts the poll after each reply result unless one is already pending, so only one
            // loop runs at a time.
            if (!timerHandler.hasMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER)) {
                timerHandler.sendEmptyMessage(MessageTimerHandler.MESSAGE_TYPE_TIMER);
            }

        } else if (taskData.getType() == TYPE_GET_HISTORY_MESSAGE) {
            final List<Entity> messageBoList = (List<Entity>) process[0];
            if (messageBoList != null && messageBoList.size() > 0) {

                for (int i = 0; i < messageBoList.size(); i++) {
                    ServiceProblemBo replyBo = (ServiceProblemBo) messageBoList.get(i);
                    // Each history entry is cast to ServiceProblemBo; only its advisory id is
                    // kept, for pull-down paging.
                    advisoryIdList.add(replyBo.getAdvisoryId());
                }

                Log.e("hhhh----advisoryIdList", String.valueOf(advisoryIdList.size()));

            }
        } else if (taskData.getType() == TYPE_GET_DATA_MANAGER) {
            final List<Entity> messageBoList = (List<Entity>) process[0];
            // A page of stored messages from an older conversation is put at the top of the list.
            updateMessageList(messageBoList, false, false);
        }
    }

    /**
     * 轮询拉取新的回复
     */
    private boolean loadNextMessage() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The true refresh flag selects the incremental branch that fetches replies
                    // newer than lastTime.
                    TaskData taskData = new TaskData(TYPE_GET_QUESTION_REPLY, null, true);
                    new LoadDataAsyncTaskEx(getActivity(), configuration, CustomerFeedbackFragment.this, taskData, null).execute();
                }
            });
        }
        return true;
    }

    /**
     * Both end the pull-to-refresh indicator for every task type, including tasks the user did not
     * start by pulling.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object operateType) {
        listView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object operateType, Object data) {
        listView.OnRefreshSuccess();
    }

    /**
     * The null checks matter because initView calls this before the adapter has been created.
     */
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        if (inputBar != null) {
            inputBar.onNightModeChanged();
        }
        if (messageDetailAdapter != null) {
            messageDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Not a framework callback on fragments; the host activity has to pass key events in. Volume
     * keys change the music stream with on-screen UI and a sound and are consumed. Back is
     * consumed only if the input bar handles it, and false lets the host deal with the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                        AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputBar != null) {
                if (inputBar.onBackPressed()) {
                    return true;
                }
            }

        }
        return false;
    }

    public ListView getListView() {
        return listView.getRefreshableView();
    }

    /**
     * The recording length arrives in seconds and is stored in milliseconds, so 5 becomes 5000.
     * The outgoing voice message keeps the local file path until MessageSendAsyncTask uploads it.
     */
    @Override
    public void onAudioPostMessage(String filePath, int time) {
        MessageBo messageBo = new MessageBo();
        messageBo.setMediaFlag(MessageBo.MESSAGEFALG_VOICE);
        messageBo.setContent(getString(R.string.message_audio));
        messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        messageBo.setOrientation(MessageBo.MessageOrientation.OUT);
        messageBo.setLocalFilePath(filePath);
        MessageBo.MessageVoice messageVoice = new MessageBo.MessageVoice(filePath, time * 1000);

        messageBo.setMessageObject(messageVoice);
        sMessageList.add(messageBo);
        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(messageBo);
    }

    /**
     * Builds a local incoming welcome message. It has no detail id, so updateMessageList never
     * removes it as a duplicate, and it is not written to the device store.
     */
    private void addFirstWelcome() {
        MessageBo messageBo = new MessageBo();
        messageBo.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);
        messageBo.setContent(getString(R.string.first_welcome));
        messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        messageBo.setOrientation(MessageBo.MessageOrientation.IN);
        messageBo.setNotifyType(101);
        sMessageList.add(messageBo);
        messageDetailAdapter.notifyDataSetChanged();
    }

    /**
     * A result code of 3022 is handed to the input bar as request 3021 with RESULT_OK, whatever
     * the request code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("hhh---aa", String.valueOf(requestCode));

        if (resultCode == 3022) {
            inputBar.onActivityResult(3021, Activity.RESULT_OK, data);
        } else {
            // Gallery picker result: the map's keys are the picked paths and the last key visited
            // is sent. With the one-picture limit there is a single entry.
            if (requestCode == 3026
                    && resultCode != Activity.RESULT_CANCELED) {
                if (data != null) {
                    Map<String, String> map = (HashMap<String, String>) data.getSerializableExtra("constant_data");
                    String path = null;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        path = entry.getKey();
                    }
                    postPictureMessage(path);
                }
                // Returning here keeps 3026 results from also going to the input bar.
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // 3024 returns a single path to send as a picture, and 1011 prepares the reward
                // animation and shows the reward popup. Any other successful result goes to the
                // input bar.
                if (requestCode == 3024) {
                    if (data != null) {
                        String filePath = data.getStringExtra("constant_data");
                        postPictureMessage(filePath);
                    }
                } else if (requestCode == 1011) {
                    mAnimationUtils.prepareAnimation(data);
                    DaShangHongbaoUtils.showDaShangHongbaoPop(getActivity(), getActivity().findViewById(R.id.root), configuration);
                } else {
                    inputBar.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Adds an outgoing picture placeholder carrying only the local path. The picture object with
     * URLs is attached by MessageSendAsyncTask after upload.
     */
    private void postPictureMessage(final String filePath) {
        MessageBo messageBo = new MessageBo();
        messageBo.setMediaFlag(MessageBo.MESSAGEFALG_PICTURE);
        messageBo.setContent(getString(R.string.message_picture));
        messageBo.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        messageBo.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        messageBo.setOrientation(MessageBo.MessageOrientation.OUT);
        messageBo.setLocalFilePath(filePath);
        sMessageList.add(messageBo);
        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(messageBo);
    }

    /**
     * Empty text and text longer than MAX_CONTENT_LENGTH are rejected with a toast while attached;
     * for example, 501 characters is refused. Accepted text is shown as SENDING, sent, and the
     * input is cleared.
     */
    private void postTextMessage(String content) {
        if (isAdded() && TextUtils.isEmpty(content)) {
            ContextUtils.showToast(getActivity(), R.string.contentrequest);
            return;
        } else if (isAdded() && content.length() > MAX_CONTENT_LENGTH) {
            ContextUtils.showToast(getActivity(), getString(R.string.message_msgSnd_content_toolong, MAX_CONTENT_LENGTH));
            return;
        }

        inputBar.hideSoftInput();

        MessageBo msg = new MessageBo();
        msg.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);

        msg.setContent(content);
        msg.setCreateDate(DateUtils.convertDateToFullString(new Date()));
        msg.setMessageStatus(MessageBo.MessageStatusEnum.SENDING);
        msg.setOrientation(MessageBo.MessageOrientation.OUT);

        sMessageList.add(msg);

        messageDetailAdapter.notifyDataSetChanged();
        sendMessage(msg);
        inputBar.clearText();
    }

    private void initView() {
        listView = (PullToRefreshListView) mContentView.findViewById(R.id.message_list);
        listView.getRefreshableView().setDivider(null);
        // TRANSCRIPT_MODE_ALWAYS_SCROLL scrolls to the bottom whenever items are added.
        listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-down moves one conversation further back, using stored ids first and
                // then server history ids. For example, with 2 stored ids and 5 history ids, index
                // 1 loads stored id 1, indexes 2 to 4 load history entries 2 to 4, and index 5 is
                // stepped back to 4 and the indicator simply stops.
                index++;
                if (index < dataIdList.size()) {
                    TaskData taskData = new TaskData(TYPE_GET_DATA_MANAGER);
                    new LoadDataAsyncTaskEx(getActivity(), configuration, CustomerFeedbackFragment.this, taskData, null).execute();
                } else if (index < advisoryIdList.size()) {
                    TaskData taskData = new TaskData(TYPE_GET_QUESTION_REPLY, null, false);
                    new LoadDataAsyncTaskEx(getActivity(), configuration, CustomerFeedbackFragment.this, taskData, null).execute();
                } else {
                    index--;
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.onRefreshComplete();
            }
        });

        inputBar = (InputBar) mContentView.findViewById(R.id.inputbar);
        // Needs configuration and mAudioLocalManager, which onCreateView creates before calling
        // initView.
        inputBar.initInputBar(getActivity(), configuration, mAudioLocalManager, messageInputBarEventListener, this);
        inputBar.setInputEventListener(this);

        tipTv = (TextView) mContentView.findViewById(R.id.tipTv);
        tipTv.setOnClickListener(this);

        inputBar.setActivity(getActivity());

        // Applies the current theme now; the adapter does not exist yet, so only the input bar is
        // updated.
        onNightModeChanged();
    }

    /**
     * 更新消息列表
     */
    private void updateMessageList(final List<Entity> messageBoList, boolean reset, boolean topOrBottom) {
        List<Integer> removeList = new ArrayList<>();

        for (int i = 0; i < messageBoList.size(); i++) {
            MessageBo newMessage = (MessageBo) messageBoList.get(i);
            for (int j = 0; j < sMessageList.size(); j++) {
                MessageBo shownMessage = (MessageBo) sMessageList.get(j);
                String detailId = newMessage.getDetailId();
                String shownDetailId = shownMessage.getDetailId();
                if (!TextUtils.isEmpty(detailId) && !detailId.equals("0")) {
                    if (detailId.equals(shownDetailId)) {
                        removeList.add(i);
                        break;
                    }
                }
            }
        }

        // removeList holds ascending indices and each removal shifts later ones down by one, so k
        // is subtracted: for [1, 3], index 1 is removed and then index 3 - 1 = 2. The int result
        // makes this a removal by index, not by value.
        int k = 0;
        for (int i = 0; i < removeList.size(); i++) {
            messageBoList.remove(removeList.get(i) - k);
            k++;
        }
        if (topOrBottom) {
            sMessageList.addAll(messageBoList);
        } else {
            sMessageList.addAll(0, messageBoList);
        }
        messageDetailAdapter.notifyDataSetChanged();
        if (!topOrBottom) {
            listView.requestFocusFromTouch();
            listView.getRefreshableView().setSelection(0);
        }
        // The device write runs off the UI thread, after the list has already been redrawn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IMMessageDataManager.insertServiceMessageList(getActivity(), LoginUserManager.getLoginedUserId(configuration), messageBoList);
            }
        }).start();

        // Whatever message is at the bottom sets lastTime, including local tip messages stamped
        // with the device clock.
        if (sMessageList.size() > 0) {
            lastTime = ((MessageBo) sMessageList.get(sMessageList.size() - 1)).getCreateDate();
        }
    }

    /**
     * Turns one server reply into display messages. Data flag 0 gives a single outgoing message: a
     * picture if the content embeds an image, otherwise a voice if a voice id and duration are
     * present and not the text "null", otherwise text; empty content gives nothing. Flag 1 gives
     * incoming text, up to four pictures and a voice, each only when present. Any other flag gives
     * an empty list. Every result shares the reply's advisory and detail ids, so one already-shown
     * detail id makes updateMessageList drop them all.
     */
    private List<Entity> toMessageBo(ServiceReplyBo replyBo) {
        List<Entity> messageBoList = new ArrayList<Entity>();

        if (replyBo.getDataFlag() == 0) {

            MessageBo messageBo = new MessageBo();
            messageBo.setOrientation(MessageBo.MessageOrientation.OUT);

            String text = replyBo.getContent();
            if (!TextUtils.isEmpty(text)) {
                if (NoteContentUtils.hasContentImage(text)) {
                    messageBo.setMediaFlag(MessageBo.MESSAGEFALG_PICTURE);
                    messageBo.setContent(getString(R.string.message_picture));
                    messageBo.setCreateDate(replyBo.getCreatetime());
                    RalvonexImage noteImage = NoteContentUtils.getFirstNoteContentImage(text);
                    MessageBo.MessageServicePicture picture = new MessageBo.MessageServicePicture("", noteImage.getLargeUri(), noteImage.getMiddleUri(), noteImage.getSmallUri());
                    messageBo.setMessageObject(picture);
                    messageBo.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                    messageBo.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                    messageBo.setDetailId(String.valueOf(replyBo.getDetailId()));
                    messageBo.setNotifyType(101);
                    messageBoList.add(messageBo);
                } else if (!TextUtils.isEmpty(replyBo.getVoiceId()) && !TextUtils.isEmpty(replyBo.getDuration())
                        && !"null".equals(replyBo.getVoiceId()) && !"null".equals(replyBo.getDuration())) {
                    String voiceId = replyBo.getVoiceId();
                    // Integer.parseInt throws NumberFormatException if the duration is not a whole
                    // number.
                    int time = Integer.parseInt(replyBo.getDuration());

                    MessageBo messageBoN = new MessageBo();

                    messageBoN.setMediaFlag(MessageBo.MESSAGEFALG_VOICE);
                    messageBoN.setContent(getString(R.string.message_audio));
                    messageBoN.setCreateDate(replyBo.getCreatetime());
                    messageBoN.setOrientation(MessageBo.MessageOrientation.OUT);
                    MessageBo.MessageVoice messageVoice = new MessageBo.MessageVoice(voiceId, time);

                    messageBoN.setMessageObject(messageVoice);
                    messageBoN.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                    messageBoN.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                    messageBoN.setDetailId(String.valueOf(replyBo.getDetailId()));
                    messageBoN.setNotifyType(101);
                    messageBoList.add(messageBoN);
                } else {
                    messageBo.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);
                    messageBo.setContent(text);
                    messageBo.setCreateDate(replyBo.getCreatetime());
                    messageBo.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                    messageBo.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                    messageBo.setDetailId(String.valueOf(replyBo.getDetailId()));
                    messageBo.setNotifyType(101);
                    messageBoList.add(messageBo);
                }
            }

        } else if (replyBo.getDataFlag() == 1) {
            MessageBo messageBo = new MessageBo();
            messageBo.setOrientation(MessageBo.MessageOrientation.IN);

            String text = replyBo.getContent();
            if (!TextUtils.isEmpty(text)) {

                messageBo.setUserId(replyBo.getUserid());
                messageBo.setUserName(replyBo.getUsername());
                messageBo.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);
                messageBo.setContent(text);
                messageBo.setCreateDate(replyBo.getCreatetime());
                messageBo.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                messageBo.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                messageBo.setDetailId(String.valueOf(replyBo.getDetailId()));
                messageBo.setNotifyType(101);
                messageBoList.add(messageBo);
            }

            // The four picture slots are checked in order; empty values and the text "null" are
            // skipped.
            List<String> picList = new ArrayList<String>(4);

            picList.add(replyBo.getPic1());
            picList.add(replyBo.getPic2());
            picList.add(replyBo.getPic3());
            picList.add(replyBo.getPic4());

            for (int i = 0; i < picList.size(); i++) {
                if (!TextUtils.isEmpty(picList.get(i)) && !"null".equals(picList.get(i))) {
                    MessageBo messageBoN = new MessageBo();
                    messageBoN.setUserId(replyBo.getUserid());
                    messageBoN.setUserName(replyBo.getUsername());
                    messageBoN.setMediaFlag(MessageBo.MESSAGEFALG_PICTURE);
                    messageBoN.setContent(getString(R.string.message_picture));
                    messageBoN.setCreateDate(replyBo.getCreatetime());
                    RalvonexImage image = createRalvonexImage(picList.get(i));
                    MessageBo.MessageServicePicture messageServicePicture = new MessageBo.MessageServicePicture("", image.getLargeUri(), image.getMiddleUri(), image.getSmallUri());
                    messageBoN.setMessageObject(messageServicePicture);
                    messageBoN.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                    messageBoN.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                    messageBoN.setDetailId(String.valueOf(replyBo.getDetailId()));
                    messageBoN.setNotifyType(101);
                    messageBoN.setOrientation(MessageBo.MessageOrientation.IN);
                    messageBoList.add(messageBoN);
                }
            }

            if (!TextUtils.isEmpty(replyBo.getVoiceId()) && !TextUtils.isEmpty(replyBo.getDuration())
                    && !"null".equals(replyBo.getVoiceId()) && !"null".equals(replyBo.getDuration())) {
                String voiceId = replyBo.getVoiceId();
                int time = Integer.parseInt(replyBo.getDuration());

                MessageBo messageBoN = new MessageBo();

                messageBoN.setUserId(replyBo.getUserid());
                messageBoN.setUserName(replyBo.getUsername());
                messageBoN.setMediaFlag(MessageBo.MESSAGEFALG_VOICE);
                messageBoN.setContent(getString(R.string.message_audio));
                messageBoN.setCreateDate(replyBo.getCreatetime());
                messageBoN.setOrientation(MessageBo.MessageOrientation.IN);
                MessageBo.MessageVoice messageVoice = new MessageBo.MessageVoice(voiceId, time);

                messageBoN.setMessageObject(messageVoice);
                messageBoN.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                messageBoN.setAdvisoryId(String.valueOf(replyBo.getAdvisoryId()));
                messageBoN.setDetailId(String.valueOf(replyBo.getDetailId()));
                messageBoN.setNotifyType(101);
                messageBoList.add(messageBoN);
            }
        }

        return messageBoList;
    }

    /**
     * Derives middle and small URLs by swapping "/l/" for "/m/" and "/s/": "a/l/x.jpg" gives
     * "a/m/x.jpg" and "a/s/x.jpg". A URL with no "/l/" gives the same string for all three sizes.
     */
    private RalvonexImage createRalvonexImage(String imgUri) {
        RalvonexImage image = new RalvonexImage();
        String uri = imgUri;
        String middleUri = uri.replaceAll("/l/", "/m/");
        String smallUri = uri.replaceAll("/l/", "/s/");
        image.setSmallUri(smallUri);
        image.setMiddleUri(middleUri);
        image.setLargeUri(uri);
        return image;
    }

    private AnimationUtils mAnimationUtils;

    /**
     * Without a network connection only a toast is shown; otherwise the reward flow is opened for
     * waiterUser.
     */
    private void onClickReward() {
        if (ContextUtils.checkNetworkConnection(getActivity())) {

            waiterUser.setLoginId(waiterID);
            waiterUser.setUserName(waiterName);
            RewardHelper.rewardZhanDuanUser(getActivity(), waiterUser);
        } else {
            ContextUtils.showToast(getActivity(), R.string.noconnectionremind);
        }
    }

    /**
     * Restarts the poll unless one is pending. Before an advisory is known the poll's refresh
     * branch makes no request, because advisoryId is still -1. It also adds the reward view to the
     * activity's root layout.
     */
    @Override
    public void onResume() {
        if (!timerHandler.hasMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER)) {
            timerHandler.sendEmptyMessage(MessageTimerHandler.MESSAGE_TYPE_TIMER);
        }
        mAnimationUtils.addDashangView((ViewGroup) getActivity().findViewById(R.id.root));

        super.onResume();
    }


    @Override
    public void onStop() {
        // Stops any voice playback and cancels the pending tip hide when the screen is no longer
        // visible.
        if (mAudioLocalManager != null && mAudioLocalManager.isPlaying()) {
            mAudioLocalManager.stopPlay();
        }
        if (tipHandler.hasMessages(TipHandler.TYPE_TIP_SHOW)) {
            tipHandler.removeMessages(TipHandler.TYPE_TIP_SHOW);
        }
        super.onStop();
    }

    /**
     * Cancels the pending poll message; a load already posted to the UI thread can still run.
     */
    @Override
    public void onPause() {
        inputBar.hideSoftInput();
        inputBar.onPause();
        if (timerHandler.hasMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER)) {
            timerHandler.removeMessages(MessageTimerHandler.MESSAGE_TYPE_TIMER);
        }
        super.onPause();
    }

    /**
     * Called by the input bar with the current text; null is ignored.
     */
    @Override
    public void inputText(String str) {
        Log.e("hhhh----TIP", str);
        if (str != null) {
            showProblemTip(str);
        }
    }

    /**
     * Scores each common problem by how many characters of the input, counting repeats, appear
     * anywhere in the problem text, and keeps the first highest in maxIndex. A tip is shown for at
     * least 4 hits and a hit ratio above 0.3. For example, a 6-character input with 4 hits gives
     * 0.67 and is shown, while 20 characters with 5 hits gives 0.25 and is hidden. Input shorter
     * than 4 characters always hides the tip.
     */
    private void showProblemTip(String et) {
        if (et.length() >= 4) {
            int sum = 0;
            if (mCommonList != null && mCommonList.size() > 0) {
                int maxnum = 0;
                for (int i = 0; i < problemLength; i++) {
                    String problemStr = ((CommonProblemBo) mCommonList.get(i)).getCommonProblem();
                    sum = 0;
                    for (int j = 0; j < et.length(); j++) {
                        if (problemStr.contains(String.valueOf(et.charAt(j)))) {
                            sum++;
                        }
                    }
                    if (sum > maxnum) {
                        maxnum = sum;
                        Log.e(TAG, "sum " + String.valueOf(sum));
                        Log.e(TAG, "i " + String.valueOf(i));
                        maxIndex = i;

                    }
                }
                // Float division; with integer division any ratio below 1 would become 0.
                float percentage = (float) maxnum / (float) et.length();
                Log.e(TAG, "percentage " + String.valueOf(percentage));

                // maxnum >= 4 means maxIndex was set during this call, so the text shown belongs
                // to the best match.
                if (maxnum >= 4 && percentage > 0.3) {
                    Log.e(TAG, "fuhe");
                    String str = ((CommonProblemBo) mCommonList.get(maxIndex)).getCommonProblem();
                    tipTv.setText(str);
                    tipTv.setVisibility(View.VISIBLE);
                    if (tipHandler.hasMessages(TipHandler.TYPE_TIP_SHOW)) {
                        tipHandler.removeMessages(TipHandler.TYPE_TIP_SHOW);
                    }
                    // The hide timer restarts on each keystroke that still matches, so the tip
                    // stays up for 4000 ms after the last one.
                    tipHandler.sendEmptyMessageDelayed(TipHandler.TYPE_TIP_SHOW, TipHandler.TIP_SHOW_TIME_OUT);
                } else {
                    tipTv.setVisibility(View.GONE);
                    if (tipHandler.hasMessages(TipHandler.TYPE_TIP_SHOW)) {
                        tipHandler.removeMessages(TipHandler.TYPE_TIP_SHOW);
                    }
                }

            }
        } else {
            tipTv.setVisibility(View.GONE);
            if (tipHandler.hasMessages(TipHandler.TYPE_TIP_SHOW)) {
                tipHandler.removeMessages(TipHandler.TYPE_TIP_SHOW);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tipTv) {
            clickTipText();
        }
    }

    /**
     * Turns the tapped tip into a local outgoing question (already SENDED) and, if the problem has
     * an answer, a local incoming answer. Both use detail id "0", so the duplicate check skips
     * them, and both carry the current advisoryId. They are appended and stored on the device by
     * updateMessageList; nothing is sent to the server.
     */
    private void clickTipText() {
        inputBar.hideSoftInput();
        inputBar.clearText();
        tipTv.setVisibility(View.GONE);
        if (tipHandler.hasMessages(TipHandler.TIP_SHOW_TIME_OUT)) {
            tipHandler.removeMessages(TipHandler.TIP_SHOW_TIME_OUT);
        }
        // The text is read after the view is hidden; changing visibility does not clear it.
        String questionStr = tipTv.getText().toString();
        if (questionStr != null) {
            Log.e(TAG, "questionStr " + questionStr);
        }
        if (!TextUtils.isEmpty(questionStr)) {
            List<Entity> messageBoList = new ArrayList<Entity>(2);

            MessageBo question = new MessageBo();
            question.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);
            question.setContent(questionStr);
            question.setCreateDate(DateUtils.convertDateToFullString(new Date()));
            question.setMessageStatus(MessageBo.MessageStatusEnum.SENDED);
            question.setOrientation(MessageBo.MessageOrientation.OUT);
            question.setNotifyType(101);
            question.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
            question.setAdvisoryId(String.valueOf(advisoryId));
            question.setDetailId("0");
            messageBoList.add(question);

            CommonProblemBo temp = (CommonProblemBo) mCommonList.get(maxIndex);
            if (!TextUtils.isEmpty(temp.getAnswer())) {
                MessageBo answer = new MessageBo();
                answer.setMediaFlag(MessageBo.MESSAGEFALG_TEXT);
                answer.setContent(temp.getAnswer());
                answer.setCreateDate(DateUtils.convertDateToFullString(new Date()));
                answer.setOrientation(MessageBo.MessageOrientation.IN);
                answer.setNotifyType(101);
                answer.setMessageId(MD5Util.MD5(String.valueOf(System.nanoTime())));
                answer.setAdvisoryId(String.valueOf(advisoryId));
                answer.setDetailId("0");
                messageBoList.add(answer);
            }
            updateMessageList(messageBoList, false, true);

        }

    }

    /**
     * Only text bubbles, matched by view id, open the copy dialog; the long press is consumed on
     * every row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.message_send_text || view.getId() == R.id.message_receive_text) {
            showOptionDialog(position);
        }
        return true;
    }

    /**
     * Any entry chosen in the dialog copies the text of the message at the long-pressed position
     * to the clipboard.
     */
    private void showOptionDialog(final int position) {
        String[] stringItemsList = getResources().getStringArray(R.array.messageview_contextmenu_items_copy);
        SingleListDialog dialog = new SingleListDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setListEntries(stringItemsList, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int positionFlag) {
                MessageBo messageBo = (MessageBo) listView.getRefreshableView().getItemAtPosition(position);
                String contentText = messageDetailAdapter.getContentText(messageBo).toString();
                ClipboardUtils.copy(getContext(), contentText);
                ContextUtils.showToast(getContext(), R.string.copy_success);
                ContextUtils.showToast(getContext(), R.string.copy_success);
            }
        });
        dialog.show();
    }

}
