/*
 * Shows the logged-in user's system messages in a pull-to-refresh list, 20 per page, and routes a
 * tapped message by its notify type to another screen. Every network action runs through a
 * LoadDataAsyncTaskEx carrying a PageLoadParam. onGetAsyncLoadData picks the request by the
 * param's status and publishes data to onAsyncLoadUpdateDataProcess, which edits mMessageList.
 * onGetAsyncLoadDataCompleted then opens a note page or sets the empty view. Refresh, next page
 * and deletes share mPageLoadParam, whose status and timeTemp carry paging state between calls,
 * while clearing unread and opening a forum note use fresh params.
 */
package cn.ralvonex.light.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.MessageSystemAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.WalletActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.twitter.network.NoticeConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemMsgActivity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = SystemMsgActivity.class.getSimpleName();
    /**
     * One request's kind and inputs. The status selects the branch in onGetAsyncLoadData and in
     * both result callbacks, so each caller sets it before starting a task.
     */
    static class PageLoadParam {
        /** 加载状态 */
        Status status;

        /** 上次获取到的数据中最旧的时间 */
        String timeTemp;

        /** 当前操作对象 */
        MessageBo msgBo;

        /** 加载版面信息时的参数 */
        String categoryId;
        /**
         * categoryId, noteId, pageNum and stepArg are filled only by startNote from the message's
         * appUrl and read only for LOAD_FORUM.
         */
        int noteId;
        String pageNum;
        String stepArg;

        /**
         * READY with a null time cursor means a first-page load.
         */
        public PageLoadParam() {
            this(Status.READY, null, null);
        }

        public PageLoadParam(Status status, String timeTemp, MessageBo msgBo) {
            this.status = status;
            this.timeTemp = timeTemp;
            this.msgBo = msgBo;
        }

        /**
         * READY loads the first page, LOAD_NEXT the page after timeTemp, DELETE_ALL and
         * DELETE_SINGLE remove messages, LOAD_FORUM fetches board info before opening a note, and
         * CLEAR_UNREAD clears one message's unread mark.
         */
        enum Status {
            READY, DELETE_ALL, DELETE_SINGLE, LOAD_NEXT, LOAD_FORUM, CLEAR_UNREAD;
        }

    }

    private ConfigurationEx mConfiguration;
    private UpbarView mUpbarView;
    private PullToRefreshListView mListView;
    private EmptyViewHelper mEmptyViewHelper;

    /**
     * The adapter is bound to this same list, so every change here is followed by
     * notifyDataSetChanged. Only MessageBo items are added, which the casts in onGetAsyncLoadData
     * and onItemClick rely on.
     */
    private final List<Entity> mMessageList = new ArrayList<Entity>();
    /**
     * Shared across refresh, next page and delete. The status left by the last of these decides
     * how onAsyncLoadUpdateDataProcess treats published data.
     */
    private PageLoadParam mPageLoadParam;
    private MessageSystemAdapter mMessageSystemAdapter;
    private AvatarAdapterHelper mAvatarAdapterHelper;
    /**
     * The @ user name taken from a tapped note reply's content, passed to the note page and then
     * reset.
     */
    private String mUserNameAt;
    private AnimationUtils mAnimationUtils;

    /**
     * markSystemMsgRead does a network call and a database write, so it runs on its own thread
     * rather than the UI thread.
     */
    private void clearSys() {
        new Thread(() -> markSystemMsgRead()).start();
    }

    private void onRefreshClick(View view) {
        refreshData(true);
    }

    /**
     * A fresh param keeps the shared paging state and status untouched. The row is removed only if
     * the server reports success, because only then is data published.
     */
    private void clearUnreadMsg(MessageBo msgBo) {
        PageLoadParam param = new PageLoadParam();
        param.status = PageLoadParam.Status.CLEAR_UNREAD;
        param.msgBo = msgBo;
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, param, null);
        task.execute();
    }

    /**
     * Receives what onGetAsyncLoadData published. The CLEAR_UNREAD test reads the task's own
     * param, while the other branches read the shared mPageLoadParam.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        PageLoadParam param = (PageLoadParam) data;
        if (param.status == PageLoadParam.Status.CLEAR_UNREAD) {
            mMessageList.remove(param.msgBo);
            mMessageSystemAdapter.notifyDataSetChanged();
        } else if (mPageLoadParam.status == PageLoadParam.Status.DELETE_ALL
                || mPageLoadParam.status == PageLoadParam.Status.DELETE_SINGLE) {
            // For deletes the published value is the ClientRecvObject itself, which is null when
            // the server call returned null.
            ClientRecvObject recvObject = (ClientRecvObject) values[0];
            if ((recvObject == null) || !recvObject.isSuccess()) {
                ContextUtils.showToast(this, R.string.deletefailue);
            } else {
                ContextUtils.showToast(this, R.string.deleteSuccess);
                if (mPageLoadParam.status == PageLoadParam.Status.DELETE_ALL) {
                    mMessageList.clear();
                } else {
                    mMessageList.remove(mPageLoadParam.msgBo);
                }
                mMessageSystemAdapter.notifyDataSetChanged();
            }
        } else {
            // For page loads the published value is the response's client data, already checked to
            // be a List.
            List<MessageBo> messageList = (List<MessageBo>) values[0];
            if (messageList == null || messageList.isEmpty()) {
                // An empty first page empties the list as well, so rows shown before the refresh
                // go and the no-message tip can show.
                if (mPageLoadParam.status == PageLoadParam.Status.READY && mMessageSystemAdapter != null) {
                    mMessageList.clear();
                    mMessageSystemAdapter.notifyDataSetChanged();
                }
                mListView.stopLoadingFooterDynamical();
            } else {
                refreshUI(messageList);
                // 20 is the count requested in onGetAsyncLoadData. A full page stores the
                // createDate of its 20th item (index 19) as the cursor for the next page, while a
                // shorter page, say 12 items, is the last one and stops the loading footer.
                if (messageList.size() >= 20) {
                    mPageLoadParam.timeTemp = messageList.get(19).getCreateDate();
                } else {
                    mListView.stopLoadingFooterDynamical();
                }
            }
        }
    }

    /**
     * On success the update callback clears the whole list. onGetAsyncLoadData sends the id of
     * every loaded message.
     */
    private void deleteMessage() {
        mPageLoadParam.status = PageLoadParam.Status.DELETE_ALL;
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, mPageLoadParam,
                getString(R.string.deleting));
        task.execute();
    }

    /**
     * The target is kept in the shared param so the update callback can remove that same object on
     * success.
     */
    private void deleteSingleMessage(MessageBo msgBo) {
        mPageLoadParam.status = PageLoadParam.Status.DELETE_SINGLE;
        mPageLoadParam.msgBo = msgBo;
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, mPageLoadParam,
                getString(R.string.deleting));
        task.execute();
    }

    /**
     * Resets the system message count on the server, then clears the unread flag of the local
     * "systemmsg" record for this user. It writes only when the flag was set.
     */
    private void markSystemMsgRead() {
        NoticeConnector.updateSysCount(this, LoginUserManager.getLoginUser(mConfiguration));
        NewMicrobbsBo msgBo = NewMicobbsDBDataManager.queryItem(this, "systemmsg",
                LoginUserManager.getLoginedUserId(mConfiguration));
        if (msgBo != null && msgBo.isUnreadFlag()) {
            msgBo.setUnreadFlag(false);
            NewMicobbsDBDataManager.insertOrUpdate(this, msgBo, LoginUserManager.getLoginUser(mConfiguration));
        }
    }

    /**
     * Pull-down reloads the first page without a dialog. Pull-up loads the next page only when
     * there is a network connection.
     */
    private void initialView() {
        mUpbarView = (UpbarView) findViewById(R.id.message_system_upbar);
        mUpbarView.setUpbarCallbackListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.message_system_list);
        ((ListView) mListView.getRefreshableView()).setOnItemLongClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ContextUtils.checkNetworkConnection(SystemMsgActivity.this)) {
                    loadNextPageMessage();
                } else {
                    // No task is started here, so the refresh indicator must be ended by hand or
                    // it keeps spinning.
                    mListView.onRefreshComplete();
                    ContextUtils.showToast(SystemMsgActivity.this, R.string.noconnectionremind);
                }
            }
        });

        View emptyView = findViewById(android.R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // The empty view is attached to the list but starts disabled until a load result sets its
        // state.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        Button refreshBtn = (Button) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(view -> onRefreshClick(view));
    }

    private void loadNextPageMessage() {
        mPageLoadParam.status = PageLoadParam.Status.LOAD_NEXT;
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, mPageLoadParam, null);
        task.execute();
    }

    /**
     * READY with a null timeTemp makes onGetAsyncLoadData ask for the newest 20 messages and makes
     * refreshUI replace the list. The dialog is shown only for user-started refreshes.
     */
    private void refreshData(boolean showDialog) {
        mPageLoadParam.status = PageLoadParam.Status.READY;
        mPageLoadParam.timeTemp = null;
        LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mConfiguration, this, mPageLoadParam, showDialog ? getString(R.string.loading) : null);
        task.execute();
        mListView.resetOriginMode();
    }

    /**
     * A READY load replaces the list and a LOAD_NEXT load appends to it. The adapter is created on
     * the first non-empty data and later only notified.
     */
    private void refreshUI(List<MessageBo> messageList) {
        // 当前不是下一页内容，则清空之前内容
        if (mPageLoadParam.status == PageLoadParam.Status.READY) {
            mMessageList.clear();
        }
        mMessageList.addAll(messageList);
        for (MessageBo message : messageList) {
            Log.d(TAG, message.getNotifyType() + "/" + message.getUserName() + "/" + message.getMessageId() + "/" + message.getOrientation()+ "/" + message.getFromUserName() + "/" + message.getToUserName());
        }
        if (mMessageSystemAdapter == null) {
            int loginedUserId = LoginUserManager.getLoginedUserId(mConfiguration);
            mMessageSystemAdapter = new MessageSystemAdapter(this, mConfiguration, loginedUserId, mMessageList, mAvatarAdapterHelper);
            mListView.setAdapter(mMessageSystemAdapter);
        } else {
            mMessageSystemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog has a single entry, so index 0 is the delete action.
     */
    private void showDeleteMessageDialog(final MessageBo deleteMsgBo) {
        if (deleteMsgBo != null) {
            String[] items = new String[]{getString(R.string.delete)};
            SingleListDialog deleteMsgDialog = new SingleListDialog(this);
            deleteMsgDialog.setTitleVisible(false);
            deleteMsgDialog.setListEntries(items, new OnDialogItemClickListener() {

                @Override
                public void onItemClickListener(int index) {
                    if (index == 0) {
                        deleteSingleMessage(deleteMsgBo);
                    }
                }

            });
            deleteMsgDialog.show();
        }
    }

    private void showLevelUp() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("constant_webview_url", "http://www.forum.example/m/grade_my.jsp");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.LEVEL.value());
        startActivity(intent);
    }

    private void showWallet() {
        Intent intent = new Intent(this, WalletActivity.class);
        startActivity(intent);
    }

    /**
     * appUrl is split on "-". The third-last part is the blog id and the second-last must be an
     * integer, so "a-b-123-456-x" opens blog "123" with 456. The unread mark is then cleared and
     * the first page reloaded.
     */
    private void startBlogDetail(MessageBo msgBo) {
        String appUrl = msgBo.getAppUrl();
        Log.i(TAG, "startBlogDetail-appUrl=" + appUrl);
        if (TextUtils.isEmpty(appUrl)) {
            return;
        }
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_blog_reply));
        String[] arg = appUrl.split("-");
        ActivityBuilder.openBlogActivity(this, mConfiguration, arg[arg.length - 3], Integer.parseInt(arg[arg.length - 2]), null, false);
        // The unread flag is cleared on a separate thread, as in clearSys. The first page is then
        // reloaded on the UI thread instead of removing the single row.
        new Thread(() -> {
            MessageConnector.clearUnreadMsg(getBaseContext(), LoginUserManager.getLoginUser(mConfiguration),
                                            msgBo.getMessageId());
            runOnUiThread(() -> refreshData(false));
        }).start();
    }

    /**
     * Opens the praise list and then clears this message's unread mark through an async task,
     * which removes the row once the server confirms.
     */
    private void startDing(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_praise));
        Intent intent = new Intent(this, PraiseActivity.class);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * Opens the fans list sorted by pinyin, then clears the unread mark as in startDing.
     */
    private void startFollower(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_fans));
        Intent intent = new Intent(this, FriendListActivity.class);
        intent.putExtra("constant_title", getString(R.string.fans));
        intent.putExtra("constant_type", "fans");
        intent.putExtra("IS_PINYIN_SORTED", true);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * Opens friend requests, then clears the unread mark as in startDing.
     */
    private void startFriend(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_friend_request));
        Intent intent = new Intent(this, FriendRequestListActivity.class);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * Opens microbbs requests, then clears the unread mark as in startDing.
     */
    private void startMicrobbsRequest(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_microbbs_msg));
        Intent intent = new Intent(this, MicrobbsRequestActivity.class);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * appUrl uses the same "-" layout as startBlogDetail, and its last part holds the page and an
     * anchor. For "x-cat-789-3.shtml#r5" the fields become categoryId "cat", noteId 789, pageNum
     * "3" and stepArg "r5".
     */
    private void startNote(MessageBo msgBo) {
        String appUrl = msgBo.getAppUrl();
        String content = msgBo.getContent();
        if (!TextUtils.isEmpty(content)) {
            // 8 is the length of "=_blank>", so the text between that marker and the first "</a>"
            // after it becomes the @ user name passed to the note page. Without the marker the
            // start index stays below 8 and no name is taken.
            int startIndex = content.indexOf("=_blank>") + 8;
            int endIndex = content.indexOf("</a>", startIndex);
            if (startIndex >= 8 && endIndex != -1) {
                mUserNameAt = content.substring(startIndex, endIndex);
            }
        }

        Log.i(TAG, "startNote-appUrl=" + appUrl);
        if (TextUtils.isEmpty(appUrl)) {
            return;
        }

        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_note_reply));

        String[] arg = appUrl.split("-");
        PageLoadParam param = new PageLoadParam();
        param.status = PageLoadParam.Status.LOAD_FORUM;
        param.categoryId = arg[arg.length - 3];
        param.noteId = Integer.parseInt(arg[arg.length - 2]);
        param.msgBo = msgBo;
        // 找到回复位于的页码
        String[] pageArr = arg[arg.length - 1].split("#");
        if (pageArr.length >= 1) {
            int stepIndex = pageArr[0].indexOf(".");
            // A dot at index 0 or no dot at all leaves pageNum and stepArg null, and the note
            // opens without a page number.
            if (stepIndex > 0) {
                param.pageNum = pageArr[0].substring(0, stepIndex);
                // 找到定位参数
                if (pageArr.length >= 2) {
                    param.stepArg = pageArr[1];
                } else {
                    Log.w(TAG, "invalid step arg:" + Arrays.toString(pageArr));
                }
            } else {
                Log.w(TAG, "invalid arg:" + Arrays.toString(pageArr));
            }
        } else {
            Log.w(TAG, "invalid arg length:" + Arrays.toString(pageArr));
        }
        // This task only fetches board info. The note page opens in onGetAsyncLoadDataCompleted,
        // and only if that request succeeds.
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, param,
                getString(R.string.loading));
        task.execute();
    }

    private void startSuijiAt(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_suiji_at));
        Intent intent = new Intent(this, SuijiAtListActivity.class);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * Opens the suiji reply list, then clears the unread mark as in startDing.
     */
    private void startSuijiReply(MessageBo msgBo) {
        UserEventStatistics.stateBaiduEvent(this, getString(R.string.stat_mytianya_system_msg) + "-" + getString(R.string.stat_push_suiji_reply));
        Intent intent = new Intent(this, SuijiReplyListActivity.class);
        startActivity(intent);
        clearUnreadMsg(msgBo);
    }

    /**
     * Acts only on RESULT_OK for request code 1011. The returned data prepares the animation and
     * the popup is shown over the root view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1011) {
            mAnimationUtils.prepareAnimation(data);
            DaShangHongbaoUtils.showDaShangHongbaoPop(this, findViewById(R.id.root), mConfiguration);
        }
    }

    /**
     * The order matters. onNightModeChanged uses mUpbarView without a null check, so it follows
     * initialView. refreshData needs mPageLoadParam and mListView to be set first. mAnimationUtils
     * must exist before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.root));
        mConfiguration = ApplicationController.getConfiguration(this);
        mPageLoadParam = new PageLoadParam();
        mAvatarAdapterHelper = new AvatarAdapterHelper(this);
        initialView();
        onNightModeChanged();
        // 清除未读旗标
        clearSys();
        mAnimationUtils = new AnimationUtils(this);
        refreshData(true);
    }

    /**
     * Runs the request chosen by status. The returned ClientRecvObject becomes the result passed
     * to onGetAsyncLoadDataCompleted, and any published data goes to onAsyncLoadUpdateDataProcess.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        PageLoadParam param = (PageLoadParam) data;
        ClientRecvObject clientRecvObject = null;
        // Data is published only on success, so the row stays in the list when the clear fails.
        if (param.status == PageLoadParam.Status.CLEAR_UNREAD) {
            clientRecvObject = MessageConnector.clearUnreadMsg(getBaseContext(), LoginUserManager.getLoginUser(mConfiguration),
                                                               param.msgBo.getMessageId());
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                task.publishProcessData(clientRecvObject.getClientData());
            }
        } else if (param.status == PageLoadParam.Status.LOAD_FORUM) {
            // 获取版面信息
            clientRecvObject = ForumConnector.getModuleInfo(this, param.categoryId, loginUser);
        } else if (param.status == PageLoadParam.Status.DELETE_ALL || param.status == PageLoadParam.Status.DELETE_SINGLE) {
            if (param.status == PageLoadParam.Status.DELETE_ALL) {
                // With an empty list no request is sent and null is returned, which the completion
                // callback treats as a failure.
                if (mMessageList.size() > 0) {
                    String[] msgIds = new String[mMessageList.size()];
                    for (int i = 0; i < mMessageList.size(); i++) {
                        msgIds[i] = ((MessageBo) mMessageList.get(i)).getMessageId();
                    }
                    clientRecvObject = MessageConnector.deleteSysMessage(this, loginUser, msgIds);
                    task.publishProcessData(clientRecvObject);
                }
            } else {
                if (param.msgBo != null) {
                    clientRecvObject = MessageConnector.deleteSysMessage(this, loginUser, new String[]{param.msgBo.getMessageId()});
                    task.publishProcessData(clientRecvObject);
                }
            }
        } else {
            // Requests 20 messages from the timeTemp cursor, which is null for the first page. The
            // update callback gets data only when the response succeeds and holds a List.
            clientRecvObject = MessageConnector.getSysMessage(this, loginUser, param.timeTemp, 20);
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                if (clientRecvObject.getClientData() instanceof List) {
                    Log.d(TAG, clientRecvObject.getClientData().toString());
                    task.publishProcessData(clientRecvObject.getClientData());
                }
            }
        }
        Log.e(TAG, "onGetAsyncLoadData: " + param.status + "/"
                + (clientRecvObject==null?null:clientRecvObject.getClientData() == null?null:clientRecvObject.getClientData().toString()));

        return clientRecvObject;
    }

    /**
     * On cancel the refresh indicator stops and the empty view shows the no-message tip.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mListView.onRefreshComplete();
        mEmptyViewHelper.setErrorEmptyView();
        mEmptyViewHelper.setTipText(R.string.no_system_message);
    }

    /**
     * On success a LOAD_FORUM result opens the note page, and an empty list or an emptied list
     * after a single delete shows the no-message tip. On failure the no-network view and the
     * server error are shown. The refresh indicator is finished in both cases.
     */
    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        PageLoadParam param = (PageLoadParam) data;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            if (param.status == PageLoadParam.Status.LOAD_FORUM) {
                ForumNote note = new ForumNote();
                note.setCategoryId(param.categoryId);
                note.setNoteId(param.noteId);
                Integer pageNum = null;
                if (param.pageNum != null) {
                    try {
                        // An unparsable page number is logged and left null, so the note still
                        // opens without a page.
                        pageNum = Integer.parseInt(param.pageNum);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Only these two kinds are passed on as the note type. Other kinds keep the note's
                // default type.
                if (param.msgBo != null && ("图说".equals(param.msgBo.getKind()) || "短视频".equals(param.msgBo.getKind()))) {
                    note.setNoteType(param.msgBo.getKind());
                }
                ActivityBuilder.openNormalNoteActivity(this, mConfiguration, note, pageNum, param.stepArg, true,false, false, mUserNameAt);
                // Cleared so that a later note opened without an @ name does not reuse this one.
                if (!TextUtils.isEmpty(mUserNameAt)) {
                    mUserNameAt = null;
                }
            }
            if (clientRecvObject.getClientData()!=null&&clientRecvObject.getClientData() instanceof List && ((List<MessageBo>)clientRecvObject.getClientData()).size() < 1) {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.no_system_message);
            }
            if (param.status == PageLoadParam.Status.DELETE_SINGLE&&mMessageList.size() < 1) {
                mEmptyViewHelper.setNoNetworkEmptyView(false);
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.no_system_message);
            }
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
        }
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into mMessageList.
        MessageBo msgBo = (MessageBo) mMessageList.get((int) id);
        // Reset first, because startNote sets it only when the content contains "=_blank>" and a
        // "</a>" after it. A name from an earlier click must not carry over.
        mUserNameAt = null;
        Log.d(TAG, "id: " + id + " type： " + msgBo.getNotifyType());
        // Notify types 2, 31, 32 and 33 all open a note reply. Types not listed do nothing.
        switch (msgBo.getNotifyType()) {
            case 71:
                // 请求好友
                startFriend(msgBo);
                break;
            case 72:
                // 粉丝
                startFollower(msgBo);
                break;
            case 2:
            case 31:
            case 32:
            case 33:
                // 帖子回复
                startNote(msgBo);
                break;
            case 74:
                // 口水圈请求
                startMicrobbsRequest(msgBo);
                break;
            case 75:
                // 口水圈回复
                startSuijiReply(msgBo);
                break;
            case 76:
                // 口水圈AT
                startSuijiAt(msgBo);
                break;
            case 77:
                // 赞
                startDing(msgBo);
                break;
            case 78:
                // 博客回复和评论
                startBlogDetail(msgBo);
                break;
            case 97:
                // 升级
                showLevelUp();
                break;
            case 50:
                // 钱包
                showWallet();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter by position. A null item returns false so the long
        // press is not consumed, while any other item consumes it even if it is not a MessageBo.
        Entity item = (Entity) mListView.getRefreshableView().getItemAtPosition(position);
        if (item == null) {
            return false;
        }
        if (item instanceof MessageBo) {
            showDeleteMessageDialog((MessageBo) item);
        }
        return true;
    }

    /**
     * Re-applies theme colors to the bar, list and empty view, and notifies the adapter so
     * existing rows redraw. The divider is removed after initList.
     */
    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        if (mListView != null) {
            EntityListView.initList((ListView) mListView.getRefreshableView());
            mListView.setNightModeChanged();
            if (mMessageSystemAdapter != null) {
                mMessageSystemAdapter.notifyDataSetChanged();
            }
            mListView.getRefreshableView().setDivider(null);
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }
    }

    /**
     * The reward view is added to the root on every resume, using the helper created in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAnimationUtils.addDashangView((ViewGroup) findViewById(R.id.root));
    }

    /**
     * Bar button 0 closes the screen and button 1 reloads the first page with a dialog.
     */
    @Override
    public void onUpbarButtonClick(View view, int position, String tag) {
        if (position == 0) {
            finish();
        } else if (position == 1) {
            refreshData(true);
        }
    }


}
