/*
 * Shows the logged-in user's message contacts in a pull-to-refresh list. The rows come from a
 * CursorLoader over a local contact table, which LOAD tasks refill from the server. With show type
 * 0 the fragment also builds five header rows (post, Q&A, reward, stranger, system). A chain of
 * background tasks fills them: UNREADMSG, then POST, QA, REWAED, STRANGEMSG and SYSMSG, each
 * started from the completion of the one before, ending in the empty-view check. With show type 1
 * it lists stranger contacts and offers a clear-unread button. Every task passes a TaskData
 * through onGetAsyncLoadData, which fetches, and onGetAsyncLoadDataCompleted, which updates the
 * views.
 */
package cn.ralvonex.light.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.MessageUserBo;
import cn.ralvonex.bo.MessageUserList;
import cn.ralvonex.bo.MsgRewardBo;
import cn.ralvonex.bo.MsgRewardList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.IMContactContentAdapter;
import cn.ralvonex.data.IMMessageDataManager;
import cn.ralvonex.light.MessageAsyncTask;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageCursorAdapter;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.RemindBo;
import cn.ralvonex.light.bo.RemindList;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.MessageHeadViewItem;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.network.RemindConnector;
import cn.ralvonex.light.notify.OpenNotifyUtils;
import cn.ralvonex.light.profile.FriendListActivity;
import cn.ralvonex.light.profile.MessageListActivity;
import cn.ralvonex.light.profile.MicrobbsRequestActivity;
import cn.ralvonex.light.profile.SystemMsgActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.receiver.MessageBroadcastReceiver;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.light.ui.MsgRewardActivity;
import cn.ralvonex.light.ui.QARemindActivity;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.network.MsgRewardConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MessageListFragment extends BaseFragment implements AsyncLoadDataListener, LoaderManager.LoaderCallbacks<Cursor>, UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Argument and intent-extra key for the list kind: 0 is the main list with header rows, 1 is
     * the stranger list; the value also filters the local table and is sent to the server as the
     * list type.
     */
    public static final String SHOW_LIST_TYPE = "SHOW_LIST_TYPE";

    /**
     * Argument key read in onCreate; only honoured for show type 0, since type 1 always shows its
     * upbar.
     */
    public static final String IS_SHOW_UP_BAR = "IS_SHOW_UPBAR";

    private PullToRefreshListView mListView;

    private MessageCursorAdapter mMessageAdapter;

    /**
     * Read from SHOW_LIST_TYPE in onCreate and fixed for the fragment's life; decides whether the
     * header rows exist, whether the header task chain continues, and which contact rows the
     * loader selects.
     */
    private int mCurListShowType;

    private Configuration configuration;

    private User loginUser;

    private LinearLayout headerView;

    private MessageBroadcastReceiver mMessageBroadcastReceiver;

    /**
     * Latest unread counts, from the arguments, an UNREADMSG result or the count-changed event;
     * header updates only set badges and isHaveMsg while it is non-null, and onClick clears it
     * after any header tap.
     */
    private MessageCountBo mMessageCountBo;

    private MessageHeadViewItem postViewItem;

    private MessageHeadViewItem qaViewItem;

    private MessageHeadViewItem rewardViewItem;

    private MessageHeadViewItem strangeViewItem;

    private MessageHeadViewItem systemViewItem;

    /**
     * Kept between STRANGEMSG results; when a successful response carries no list object the
     * previous value is shown again.
     */
    private MessageUserBo strangerMsgBo;

    private UpbarView mUpBarView;

    /**
     * Number of contacts requested per LOAD call; the header tasks ask for a single item instead.
     */
    private static final int MESSAGE_PAGE_SIZE = 50;

    private EmptyViewHelper mEmptyViewHelper;

    /**
     * Reset to false by loadHeadData and set true by each header update that has both content and
     * counts; isShowToast shows the empty view only while it is false and the cursor is empty.
     */
    private boolean isHaveMsg; // 是否有任一类型的消息
    private boolean mIsShowUpBar = false; // 是否显示头部

    /**
     * Kinds of background work; each value selects one branch in onGetAsyncLoadData and one in
     * onGetAsyncLoadDataCompleted. UNREADMSG through SYSMSG run as a chain in that order.
     */
    enum Status {
        UNREADMSG,
        POST,
        QA,
        REWAED,
        STRANGEMSG,
        SYSMSG,
        LOAD,
        CLEAR,
        CLEARNOTICE,
        DELETE
    }

    private EventSimpleListener.OnMessageCountChangedListener countChangedListener;

    /**
     * Called from initListHeaderView, so the count listener only exists for show type 0.
     */
    private void addNewMessageListener() {
        initMsgCouuntChangeListener();
    }

    /**
     * Clears the unread count stored for the local contact row with this id, on a plain new thread
     * so the database write stays off the UI thread; nothing waits for it to finish.
     */
    private void clearMsgCount(final int msgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IMMessageDataManager.clearIMContactUnreadMessageCount(getActivity(), msgId);
            }
        }).start();
    }

    /**
     * Builds the vertical header with five rows in a fixed order, each using this fragment as its
     * click listener so onClick can tell them apart by view identity. The count listener is
     * registered at the end, once the rows it refreshes exist.
     */
    private void initListHeaderView() {
        headerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setLayoutParams(lp);

        postViewItem = new MessageHeadViewItem(getActivity(), R.drawable.post_msg_tip,
                getResources().getString(R.string.message_post)
                );
        postViewItem.getItemView().setOnClickListener(this);
        headerView.addView(postViewItem.getItemView());
        qaViewItem = new MessageHeadViewItem(getActivity(), R.drawable.qa_msg_tip,
                getResources().getString(R.string.message_qa));
        qaViewItem.getItemView().setOnClickListener(this);
        headerView.addView(qaViewItem.getItemView());
        rewardViewItem = new MessageHeadViewItem(getActivity(), R.drawable.reward_msg_tip,
                getResources().getString(R.string.message_reward));
        rewardViewItem.getItemView().setOnClickListener(this);
        headerView.addView(rewardViewItem.getItemView());
        strangeViewItem = new MessageHeadViewItem(getActivity(), R.drawable.stranger,
                getResources().getString(R.string.message_stranger));
        strangeViewItem.getItemView().setOnClickListener(this);
        headerView.addView(strangeViewItem.getItemView());
        systemViewItem = new MessageHeadViewItem(getActivity(), R.drawable.system,
                getResources().getString(R.string.message_system_msg));
        systemViewItem.getItemView().setOnClickListener(this);
        headerView.addView(systemViewItem.getItemView());
        addNewMessageListener();
    }

    /**
     * Uses loader id 0 on the activity's loader manager; initLoader reuses an existing loader with
     * that id instead of creating a second one.
     */
    private void initLoader() {
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Registers only once per fragment; each count change stores the new counts and restarts the
     * header chain through loadHeadData. removeNewMessageListener undoes the registration in
     * onDestroy.
     */
    private void initMsgCouuntChangeListener() {
        if (countChangedListener == null) {
            countChangedListener = new EventSimpleListener.OnMessageCountChangedListener() {

                @Override
                public void onMessageCountChanged(MessageCountBo messageCounts) {
                    mMessageCountBo = messageCounts;
                    loadHeadData();
                }
            };
            EventHandlerManager.getInstance().registerEventListener(countChangedListener);

        }
    }

    /**
     * isShowToast:(判断空View显示)
     */
    private void isShowToast() {
        // The empty view needs both conditions: no header row got content in the current pass and
        // the contact cursor has no rows.
        if (!isHaveMsg && mMessageAdapter.getCount() <= 0) {
            mEmptyViewHelper.showEmptyView(mListView);
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            mEmptyViewHelper.setErrorEmptyView();
            mEmptyViewHelper.setTipText(R.string.empty_message);
            mEmptyViewHelper.setSecondTipText(R.string.more_note_more_funny);
        } else {
            mEmptyViewHelper.hideEmptyView(mListView);
        }
    }

    /**
     * 获取消息列表头的未读信息。用于首次加载界面、设置消息状态后刷新界面。
     */
    private void loadHeadData() {
        // Cleared before the chain starts, so only header updates from this pass can mark that a
        // message exists.
        isHaveMsg = false;
        // UNREADMSG is the first link; its completion starts POST only for show type 0, and each
        // later completion starts the next task.
        TaskData data = new TaskData(Status.UNREADMSG);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    private void loadLatestPostMessage() {
        TaskData data = new TaskData(Status.POST);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    private void loadLatestQAMessage() {
        TaskData data = new TaskData(Status.QA);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    private void loadLatestRewardMessage() {
        TaskData data = new TaskData(Status.REWAED);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    private void loadLatestStrangeMessage() {
        TaskData data = new TaskData(Status.STRANGEMSG);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    private void loadLatestSysMessage() {
        TaskData data = new TaskData(Status.SYSMSG);
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    /**
     * Passes the timestamp on to selectMessageList; every caller in this fragment passes null.
     */
    private void loadServerData(String timeStamp) {
        TaskData data = new TaskData(Status.LOAD);
        data.timeStamp = timeStamp;
        new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
    }

    /**
     * Returns while onCreateView has not yet created the list; header rows are refreshed only for
     * type 0, because only then are they created.
     */
    private void refreshUI() {
        if (mListView == null) {
            return;
        }
        if (mCurListShowType == 0) {
            postViewItem.refreshUI();
            qaViewItem.refreshUI();
            rewardViewItem.refreshUI();
            strangeViewItem.refreshUI();
            systemViewItem.refreshUI();
        }
        EntityListView.initList(mListView.getRefreshableView(), false);
    }

    /**
     * Creates and registers the receiver once, with the activity as owner. On each matching
     * broadcast it reloads the contact list and aborts the broadcast, so lower-priority receivers
     * of the ordered broadcast do not get it.
     */
    private void registerBoradcastReceiver() {
        if (mMessageBroadcastReceiver == null) {
            mMessageBroadcastReceiver = new MessageBroadcastReceiver() {
                @Override
                protected void action(String action) {
                    loadServerData(null);
                    abortBroadcast();
                }
            };
            IntentFilter filter = new IntentFilter("android.push.message");
            filter.setPriority(1073741823);
            if (getActivity() != null) {
                getActivity().registerReceiver(mMessageBroadcastReceiver, filter);

            }
        }
    }

    /**
     * Removes at most one entry, the first whose other user id equals the fixed id; onItemClick
     * treats the same id separately. Every element is cast to MessageUserBo, so any other Entity
     * type throws ClassCastException.
     */
    private void removeMicrobbsInvited(List<Entity> msgList) {
        if (msgList == null) {
            return;
        }
        Entity microbbsMsgEntity = null;
        for (Entity msgEnttity : msgList) {
            MessageUserBo msgUserEntity = (MessageUserBo) msgEnttity;
            if (msgUserEntity.getOtherUserId() == 86054038) {
                microbbsMsgEntity = msgEnttity;
                break;
            }
        }

        if (microbbsMsgEntity != null) {
            msgList.remove(microbbsMsgEntity);
        }
    }

    /**
     * Shows a one-item dialog. Choosing item 0 starts a DELETE task for the other user and at the
     * same time clears the local unread count for the row id.
     */
    private void showDeleteMessageDialog(final int msgId, final int otherUserId) {
        String[] items = {getString(R.string.delete)};
        SingleListDialog dialog = new SingleListDialog(getActivity());
        dialog.setTitleVisible(false);
        dialog.setListEntries(items, new OnDialogItemClickListener() {

            @Override
            public void onItemClickListener(int item) {
                if (item == 0) {
                    TaskData data = new TaskData(Status.DELETE);
                    data.otherUserId = otherUserId;
                    new LoadDataAsyncTaskEx(getActivity(), configuration, MessageListFragment.this, data, getString(R.string.delete)).execute();
                    clearMsgCount(msgId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing without an activity or when the receiver was never created.
     */
    private void unRegisterBroadcastReceiver() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        if (mMessageBroadcastReceiver == null) {
            return;
        }

        activity.unregisterReceiver(mMessageBroadcastReceiver);
    }

    /**
     * Called from the POST completion with the newest remind entry or null; the badge count comes
     * from mMessageCountBo.
     */
    private void updatePostHeaderView(RemindBo remindBo) {
        if (postViewItem == null)
            return;
        if (remindBo != null) {
            postViewItem.setContent(getString(R.string.message_post_tip) + remindBo.getMessage(), TimeUtil.parseNatureTime(remindBo.getCreateTime()));
            if (mMessageCountBo != null) {
                isHaveMsg = true;
                postViewItem.setToastShow(false, mMessageCountBo.getPostCount());
            }
        } else {
            // A header row with no latest item is hidden until setContent shows it for a later one.
            postViewItem.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Builds the row text from the remind type. Type 22 takes the reply user name and falls
     * through, so with reply name "r" and message "m" the text is "r:m". Types 21 and 23 to 26
     * prefix the sender name, type 27 shows the message alone, and any other type shows only the
     * sender name.
     */
    private void updateQAHeaderView(RemindBo remindBo) {
        if (remindBo != null) {
            String str = remindBo.getFromUserName();
            switch (remindBo.getType()) {
                case 22:
                    str = remindBo.getReplyUserName();
                    // 继续拼接消息内容
                case 21:
                case 23:
                case 24:
                case 25:
                case 26:
                    str = str + ":" + remindBo.getMessage();
                    break;
                case 27:
                    str = remindBo.getMessage();
                    break;
                default:
                    break;
            }
            qaViewItem.setContent(str, TimeUtil.parseNatureTime(remindBo.getCreateTime()));
            if (mMessageCountBo != null) {
                isHaveMsg = true;
                qaViewItem.setToastShow(false, mMessageCountBo.getQaCount());
            }
        } else {
            qaViewItem.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * The reward row text joins user name, prop count, unit, prop name and reward amount into one
     * line.
     */
    private void updateRewardHeaderView(MsgRewardBo msgRewardBo) {
        if (msgRewardBo != null) {
            String msgText = msgRewardBo.getUserName() + "打赏你" + msgRewardBo.getPropCount() + msgRewardBo.getPropUnit() + msgRewardBo.getPropName() + (" (" + msgRewardBo.getShang() + "赏金) ");
            // getTemp is parsed as epoch milliseconds for the displayed time; a non-numeric value
            // throws NumberFormatException here.
            long time = Long.parseLong(msgRewardBo.getTemp());
            rewardViewItem.setContent(msgText, TimeUtil.parseNatureTime(new Date(time)));
            if (mMessageCountBo != null) {
                isHaveMsg = true;
                rewardViewItem.setToastShow(true, mMessageCountBo.getDaShanfCount());
            }
        } else {
            rewardViewItem.getItemView().setVisibility(View.GONE);
            // 没有打赏记录却仍有未读数时，在后台更新未读数
            if (mMessageCountBo != null && mMessageCountBo.getDaShanfCount() > 0) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The unread update runs on the RxJava io scheduler, with the activity captured
                // above, so the network call stays off the UI thread; the result is not used.
                Observable.just(activity).subscribeOn(Schedulers.io()).map(new Function<Context, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Context context) {
                        MsgRewardConnector.updataUnReadCount(activity, LoginUserManager.getLoginUser(configuration));
                        return true;
                    }
                }).subscribe();

            }
        }
    }

    /**
     * Gets the first stranger contact after the fixed-id entry has been removed, or null when
     * there is none.
     */
    private void updateStrangeHeaderView(MessageUserBo strangerMsgBo) {
        if (strangerMsgBo != null) {
            strangeViewItem.setContent(strangerMsgBo.getContent(), TimeUtil.parseNatureTime(strangerMsgBo.getCreateDate()));
            if (mMessageCountBo != null) {
                isHaveMsg = true;
                strangeViewItem.setToastShow(true, mMessageCountBo.getStrangerCount());
            }
        } else {
            strangeViewItem.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Passes the plain-text system content through MessageCursorAdapter.getContentText before
     * showing it, the same text conversion the adapter uses.
     */
    private void updateSysHeaderView(MessageBo bo) {
        if (bo != null) {
            systemViewItem.setContent(MessageCursorAdapter.getContentText(bo.getContentNoHtml()).toString(), TimeUtil.parseNatureTime(bo.getCreateDate()));
            if (mMessageCountBo != null) {
                isHaveMsg = true;
                systemViewItem.setToastShow(true, mMessageCountBo.getSysCount());
            }
        } else {
            systemViewItem.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Request code 16 matches the code used when opening the reward screen and the message screen,
     * so returning from either reloads the contact list. Code 9 carries a picked user id and name,
     * and opens a message screen for that user with code 16.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 16) {
            loadServerData(null);
        } else if (requestCode == 9) {// 人员选择返回
            int userId = data.getIntExtra("constant_userid", 0);
            String userName = data.getStringExtra("constant_username");
            ActivityBuilder.showIssueMessageActivity(getActivity(), userId, userName, 16);
        }
    }

    @Override
    public void onClick(View v) {
        // Header rows are matched by view identity against the views created in
        // initListHeaderView, so this method only works for show type 0.
        if (v == postViewItem.getItemView()) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_forum);
            Intent intent = new Intent(getActivity(), ForumRemindActivity.class);
            startActivity(intent);
            postViewItem.setTosatGone();
        } else if (v == qaViewItem.getItemView()) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_qa);
            Intent intent = new Intent(getActivity(), QARemindActivity.class);
            startActivity(intent);
            qaViewItem.setTosatGone();
        } else if (v == rewardViewItem.getItemView()) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_reward);
            Intent intent = new Intent(getActivity(), MsgRewardActivity.class);
            if (mMessageCountBo != null) {
                intent.putExtra("daShanfCount", mMessageCountBo.getDaShanfCount());
            }
            Activity activity = getActivity();
            if (activity != null) {
                // Started from the activity with code 16, so the result reaches the activity and
                // comes back through activityResult.
                activity.startActivityForResult(intent, 16);
            }
            rewardViewItem.setTosatGone();
        } else if (v == strangeViewItem.getItemView()) {
            // The stranger row opens a new MessageListActivity with show type 1, which shows the
            // stranger list.
            if (mCurListShowType == 0) {
                UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_strange);
                Intent intent = new Intent(getActivity(), MessageListActivity.class);
                intent.putExtra(SHOW_LIST_TYPE, 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (v == systemViewItem.getItemView()) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_system);
            Intent intent = new Intent(getActivity(), SystemMsgActivity.class);
            if (mMessageCountBo != null) {
                intent.putExtra("constant_data", mMessageCountBo);
            }
            startActivity(intent);
            systemViewItem.setTosatGone();
        }
        // After any tap the counts are dropped, so header updates set no badges and no isHaveMsg
        // until new counts arrive from UNREADMSG or the count event.
        mMessageCountBo = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration and login user are read once here; a null configuration leaves loginUser
        // null for later tasks.
        configuration = ApplicationController.getConfiguration(getActivity());
        if (configuration != null) {
            loginUser = LoginUserManager.getLoginUser(configuration);
        }

        Bundle args = getArguments();
        if (args != null) {
            // Optional initial counts passed in by the caller under "constant_data"; they are used
            // until the first UNREADMSG result replaces them.
            mMessageCountBo = (MessageCountBo) args.getSerializable("constant_data");
            mCurListShowType = args.getInt(SHOW_LIST_TYPE, 0);
            mIsShowUpBar = args.getBoolean(IS_SHOW_UP_BAR);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = new IMContactContentAdapter().getContentUri(getActivity());
        int loginedUserId = LoginUserManager.getLoginedUserId(configuration);
        String selection = "USERID=? AND EXTCOLUMN1=?";
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        CursorLoader cursorLoader = new CursorLoader(activity, uri, null, //
                selection, //
                new String[]{String.valueOf(loginedUserId), String.valueOf(mCurListShowType)}, //
                "LASTMESSAGETIME DESC");

        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the list, the empty view, the upbar and the refresh button found
        // below.
        View contentView = inflater.inflate(R.layout.pulllist_main, null);

        mListView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(this);

        AvatarAdapterHelper adapterHelper = new AvatarAdapterHelper(getActivity());

        View empty = contentView.findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(getActivity(), empty);
        mEmptyViewHelper.hideEmptyView(mListView);

        mUpBarView = (UpbarView) contentView.findViewById(R.id.top);
        // Type 0 shows the upbar only on request, with an image button that opens the friend list.
        // Type 1 always shows it, with a text button that clears unread notices.
        if (mCurListShowType == 0) {
            if (mIsShowUpBar) {
                mUpBarView.setVisibility(View.VISIBLE);
                mUpBarView.setWindowTitle(R.string.profile_my_message);
                mUpBarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
                mUpBarView.setRightButtonType(UpbarView.UpbarButtonType.image);
                mUpBarView.setRightButtonImage(R.drawable.ic_msg_upbar);
                mUpBarView.setUpbarCallbackListener(this);
            }
            initListHeaderView();
            // The header is added before setAdapter, which older ListView versions require for
            // header views.
            mListView.getRefreshableView().addHeaderView(headerView);
        } else if (mCurListShowType == 1) {
            mUpBarView.setVisibility(View.VISIBLE);
            mUpBarView.setWindowTitle(R.string.message_stranger);
            mUpBarView.setRightButtonStatus(UpbarView.UpbarButtonStatus.normal);
            mUpBarView.setRightButtonType(UpbarView.UpbarButtonType.text);
            mUpBarView.setRightButtonText(R.string.message_clearcount);
            mUpBarView.setUpbarCallbackListener(this);
        }
        // Starts with no cursor; rows appear once onLoadFinished swaps the loader's cursor in.
        mMessageAdapter = new MessageCursorAdapter(getActivity(), null, adapterHelper);

        mListView.setAdapter(mMessageAdapter);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView.getRefreshableView().setDivider(null);

        // Switches between the no-network empty view and no empty view, based on the current
        // connection state.
        mListView.setOnNetworkErrorListener(new PullToRefreshBase.OnNetworkErrorListener() {
            @Override
            public void onNetworkError() {
                if (!ContextUtils.checkNetworkConnection(getActivity())) {
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                    mEmptyViewHelper.showEmptyView(mListView);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                    mEmptyViewHelper.hideEmptyView(mListView);
                }

            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refreshes both the header chain and the contact list.
                loadHeadData();
                loadServerData(null);
            }

        });

        if (mCurListShowType == 1) {
            initLoader();
        }

        Button refreshBtn = (Button) contentView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServerData(null);
            }
        });

        // Applies the current theme to the views just created, then registers for push broadcasts.
        // It then starts the first list load and the loader.
        onNightModeChanged();
        registerBoradcastReceiver();
        loadServerData(null);
        initLoader();
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Removes the count listener and the broadcast receiver, which would otherwise outlive the
        // fragment.
        unregisterForContextMenu(mListView);
        removeNewMessageListener();
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadTask, final Object object) {
        if (object == null) {
            return null;
        }
        Context context = getContext();
        TaskData data = (TaskData) object;
        ClientRecvObject clientRecvObject = null;
        switch (data.type) {
            case UNREADMSG: // 未读消息
                // The header tasks below each request a single item, because a header row only
                // shows the newest entry.
                clientRecvObject = MessageAsyncTask.getTask().loadClientRecvObject(context, loginUser, false);
                return clientRecvObject;
            case POST: // 站短的提醒列表
                return RemindConnector.getRemindList(context, loginUser, 1, 1);
            case QA:// 风格的提醒列表
                return RemindConnector.getQARemindList(context, loginUser, 1, 1);
            case REWAED:
                return MsgRewardConnector.getLastData(context, loginUser);
            case STRANGEMSG: // 陌生的消息
                return MessageConnector.selectMessageList(context, 1, data.timeStamp, String.valueOf(1), "1", loginUser);
            case SYSMSG: // 系统通知
                return MessageConnector.getSysMessage(context, loginUser, null, 1);
            case LOAD:// 获取新消息列表
                // LOAD writes the filtered server list into the local contact table instead of
                // handing it to the adapter, so the adapter only ever gets rows from the loader's
                // cursor.
                clientRecvObject = MessageConnector.selectMessageList(context, MESSAGE_PAGE_SIZE, data.timeStamp, String.valueOf(mCurListShowType), "1", loginUser);
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    MessageUserList entity = (MessageUserList) clientRecvObject.getClientData();
                    removeMicrobbsInvited(entity.getList());
                    IMMessageDataManager.updateIMContactList(context, loginUser.getLoginId(), mCurListShowType, entity.getList());
                }
                return clientRecvObject;
            case CLEAR:
                // CLEAR returns null after the update call, so its completion does nothing beyond
                // ending the refresh indicator.
                NoticeConnector.updateUserCount(context, loginUser);
                break;
            case DELETE:
                int otherUserId = data.otherUserId;
                clientRecvObject = MessageConnector.deleteMessageDialog(context, loginUser, otherUserId, null);
                if (clientRecvObject != null) {
                    // Local data is also removed when the server answers with this fixed failure
                    // text, not only on success.
                    if (clientRecvObject.isSuccess() || "删除用户新消息列表失败！".equals(clientRecvObject.getMessage())) {
                        // 只有服务器认为删除正常时才进行删除，如果抛出异常不进行删除
                        // 删除语音聊天录音文件
                        List<String> messageIdList = IMMessageDataManager.getAudioMessageIdList(context, loginUser.getLoginId(), otherUserId);
                        IMMessageDataManager.deleteIMContact(context, loginUser.getLoginId(), otherUserId);
                        if (messageIdList != null && messageIdList.size() > 0) {
                            for (String messageId : messageIdList) {
                                String fileName = AudioUtils.getAudioFileName(context, messageId);
                                File file = new File(fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    return clientRecvObject;
                }
                break;
            case CLEARNOTICE:
                clientRecvObject = MessageConnector.clearMessageNoticeAll(context, 1, loginUser);
                return clientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
        // Ends the pull-to-refresh indicator when a task is cancelled, so the list does not stay
        // in the refreshing state.
        mListView.onRefreshComplete();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onGetAsyncLoadDataCompleted(final Object data, final Object result) {
        // Results that arrive after the fragment has been detached are dropped.
        if (!isAdded()) {
            return;
        }
        // The refresh indicator ends before the null checks, so failed or empty tasks also stop
        // it.
        mListView.OnRefreshSuccess();
        if (data == null || result == null) {
            return;
        }
        TaskData task = (TaskData) data;
        ClientRecvObject recvObject = (ClientRecvObject) result;
        RemindBo remindBo;
        switch (task.type) {
            case UNREADMSG:
                if (recvObject.isSuccess()) {
                    // A failed request keeps the previous counts but still continues the chain.
                    mMessageCountBo = (MessageCountBo) recvObject.getClientData();
                }
                if (mCurListShowType == 0) {
                    loadLatestPostMessage();
                }
                break;
            case POST:
                remindBo = null;
                if (recvObject.isSuccess()) {
                    RemindList remindList = (RemindList) recvObject.getClientData();
                    // Only the newest entry, at index 0, is shown; an empty or missing list hides
                    // the row.
                    if (remindList != null && !remindList.getList().isEmpty()) {
                        remindBo = (RemindBo) remindList.getList().get(0);
                    }
                }
                updatePostHeaderView(remindBo);
                if (mCurListShowType == 0) {
                    loadLatestQAMessage();
                }
                break;
            case QA:
                remindBo = null;
                if (recvObject.isSuccess()) {
                    RemindList remindList = (RemindList) recvObject.getClientData();
                    if (remindList != null && !remindList.getList().isEmpty()) {
                        remindBo = (RemindBo) remindList.getList().get(0);
                    }
                }
                updateQAHeaderView(remindBo);
                if (mCurListShowType == 0) {
                    loadLatestRewardMessage();
                }
                break;
            case REWAED:
                MsgRewardBo msgRewardBo = null;
                if (recvObject.isSuccess()) {
                    MsgRewardList msgRewardList = (MsgRewardList) recvObject.getClientData();
                    if (msgRewardList != null) {
                        List<Entity> msgRewardBoList = msgRewardList.getList();
                        if (msgRewardBoList != null && !msgRewardBoList.isEmpty()) {
                            msgRewardBo = (MsgRewardBo) msgRewardBoList.get(0);
                        }
                    }

                }
                updateRewardHeaderView(msgRewardBo);
                if (mCurListShowType == 0) {
                    loadLatestStrangeMessage();
                }
                break;
            case STRANGEMSG:
                if (recvObject.isSuccess()) {
                    // When the list object is missing the previous strangerMsgBo is shown again;
                    // an empty list clears it.
                    MessageUserList messageUserList = (MessageUserList) recvObject.getClientData();
                    if (messageUserList != null) {
                        removeMicrobbsInvited(messageUserList.getList());
                        if (messageUserList.getList() != null && messageUserList.getList().size() > 0) {
                            strangerMsgBo = (MessageUserBo) messageUserList.getList().get(0);
                        } else {
                            strangerMsgBo = null;
                        }
                    }
                    updateStrangeHeaderView(strangerMsgBo);
                }
                // The adapter is notified so rows redraw after the stranger header has changed.
                if (mMessageAdapter != null) {
                    mMessageAdapter.notifyDataSetChanged();
                }
                if (mCurListShowType == 0) {
                    loadLatestSysMessage();
                }
                break;
            case SYSMSG:
                if (recvObject.isSuccess()) {
                    List<MessageBo> messageList = (List<MessageBo>) recvObject.getClientData();
                    MessageBo messageBo = null;
                    if (messageList != null && !messageList.isEmpty()) {
                        messageBo = messageList.get(0);
                    }
                    updateSysHeaderView(messageBo);
                    if (mCurListShowType == 0) {
                        // The chain ends here; with all header rows updated, isHaveMsg reflects
                        // this pass.
                        isShowToast();
                    }
                }
                break;
            case LOAD:
                if (recvObject.isSuccess()) {
                    // The empty view stays as it is only when the server returns this fixed
                    // success text together with no data; any other success hides it.
                    if (!"查询用户新消息列表成功！".equals(recvObject.getMessage()) || recvObject.getClientData() != null) {
                        mEmptyViewHelper.hideEmptyView(mListView);
                    }

                    if (mCurListShowType == 0) {
                        // After a successful main-list load a CLEAR task sends the user count
                        // update.
                        new LoadDataAsyncTaskEx(getActivity(), configuration, this, new TaskData(Status.CLEAR), null).execute();
                    }

                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                } else {
                     if (!ContextUtils.checkNetworkConnection(getActivity())) {
                        mEmptyViewHelper.setNoNetworkEmptyView(true);
                        mEmptyViewHelper.showEmptyView(mListView);
                    } else {
                        mEmptyViewHelper.setNoNetworkEmptyView(false);
                        mEmptyViewHelper.hideEmptyView(mListView);
                        // A failed load while online still moves the header on to the system row.
                        if (mCurListShowType == 0) {
                            loadLatestSysMessage();
                        }
                    }
                    // The server's error is shown whether or not the device is offline.
                    ClientMessageUtils.showErrorMessage(getActivity(), recvObject);
                }
                break;
            case DELETE:
                if (recvObject.isSuccess()) {
                    User user = LoginUserManager.getLoginUser(configuration);
                    if (user != null) {
                        if (mMessageAdapter != null) {
                            // The local contact is deleted again on this side before the adapter
                            // redraw and the empty-view check.
                            IMMessageDataManager.deleteIMContact(getActivity(), user.getLoginId(), task.otherUserId);
                            mMessageAdapter.notifyDataSetChanged();
                            isShowToast();
                        }
                    }
                } else {
                    ClientMessageUtils.showErrorMessage(getActivity(), recvObject);
                }
                break;
            case CLEARNOTICE:
                if (recvObject.isSuccess()) {
                    ContextUtils.showToast(getActivity(), R.string.message_clearcount_success);
                    // After clearing notices the contact list is reloaded so the cleared state
                    // shows.
                    loadServerData(null);
                } else {
                     ClientMessageUtils.showErrorMessage(getActivity(), recvObject);
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Positions that are not cursor rows, such as the header view, return null and are
        // ignored.
        Cursor cursor = (Cursor) adapter.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }

        int msgId = cursor.getInt(cursor.getColumnIndex("_id"));
        int otherUserId = cursor.getInt(cursor.getColumnIndex("OTHERUSERID"));
        String otherUserName = cursor.getString(cursor.getColumnIndex("OTHERUSERNAME"));


        // The fixed-id contact opens the request screen, and its unread count is not cleared;
        // every other contact opens a message screen with request code 16 and clears its unread
        // count.
        if (otherUserId == 86054038) {
            Intent intent = new Intent(getActivity(), MicrobbsRequestActivity.class);
            startActivity(intent);
        } else {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_mess_friend);
            Log.d("MessageListFragment", "我的消息，好友站短");
            ActivityBuilder.showIssueMessageActivity(getActivity(), otherUserId, otherUserName, 16);
            clearMsgCount(msgId);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        // The position is resolved on the inner ListView, whose items include the header view.
        Cursor cursor = (Cursor) mListView.getRefreshableView().getItemAtPosition(position);
        if (cursor == null) {
            return false;
        }
        int msgId = cursor.getInt(cursor.getColumnIndex("_id"));
        int otherUserId = cursor.getInt(cursor.getColumnIndex("OTHERUSERID"));
        showDeleteMessageDialog(msgId, otherUserId);

        if (mCurListShowType == 0) {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_friend_del_chat);
        } else {
            UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_strange_del);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mMessageAdapter != null) {
            // Drops the adapter's reference to the old cursor when the loader resets.
            mMessageAdapter.swapCursor(null);
        }
    }

    @Override
    public void onNightModeChanged() {
        refreshUI();
        if (mUpBarView != null) {
            mUpBarView.onNightModeChanged();
        }

        if (mMessageAdapter != null) {
            mMessageAdapter.notifyDataSetChanged();
        }

        if (mListView != null) {
            mListView.setNightModeChanged();
        }

        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the main list has header rows, so only it refreshes the header chain on each
        // resume.
        if (mCurListShowType == 0) {
            loadHeadData();
        }
    }

    @Override
    public void onUpbarButtonClick(View view, int buttonIndex, String buttonText) {
        // Button 0 closes the hosting activity. Button 1 opens the friend list for type 0, first
        // requiring login (request code 2). For type 1 it starts a CLEARNOTICE task.
        if (buttonIndex == 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (buttonIndex == 1) {
            if (mCurListShowType == 0) {
                UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_friend_list);
                if (!LoginUserManager.isLogined(configuration)) {
                    ActivityBuilder.showLoginActivity(getActivity(), 2);
                    return;
                }
                Intent i = new Intent(getActivity(), FriendListActivity.class);
                i.putExtra("constant_title", this.getString(R.string.my_friends));
                i.putExtra("constant_type", "friend");
                i.putExtra("IS_PINYIN_SORTED", true);
                i.putExtra("Launch_parent", "ProfileTabFragment");
                startActivity(i);
            } else {
                UserEventStatistics.stateMyEvent(getActivity(), R.string.stat_my_strange_unread);
                TaskData data = new TaskData(Status.CLEARNOTICE);
                new LoadDataAsyncTaskEx(getActivity(), configuration, this, data, null).execute();
            }
        }
    }

    public void removeNewMessageListener() {
        // Unregisters the listener when one was created, which only happens for show type 0.
        if (countChangedListener != null) {
            EventHandlerManager.getInstance().unregisterEventListener(countChangedListener);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // When offline the new cursor is still swapped in, and the no-network empty view is shown.
        if (!ContextUtils.checkNetworkConnection(getActivity())) {
            if (mMessageAdapter != null) {
                mMessageAdapter.swapCursor(cursor);
            }
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            mEmptyViewHelper.showEmptyView(mListView);
        } else {
            if (mMessageAdapter != null) {
                mMessageAdapter.swapCursor(cursor);
            }
            // The stranger list has no header rows, so isHaveMsg is reset and the empty view
            // depends only on the cursor count.
            if (mCurListShowType == 1) {
                isHaveMsg = false;
                isShowToast();
            }
            if (this.loginUser != null) {
                // Runs only online and with a logged-in user, after the cursor has been swapped
                // in.
                OpenNotifyUtils.getInstance().toast2Open(getContext(), loginUser.getLoginId(), 3);
            }
        }
    }

    /**
     * Carries one task's kind plus its inputs: timeStamp for LOAD and STRANGEMSG, otherUserId for
     * DELETE. The same object is passed back as the data argument when the task completes.
     */
    private class TaskData {
        Status type;
        String timeStamp;
        int otherUserId;

        TaskData(Status type) {
            this.type = type;
        }
    }
}
