/*
 * Handles this note-reading activity's list extras, back navigation, pay-to-read loading, choice
 * of content controller, read-mode navigation, results from other screens and ad insertion. Most
 * methods work through mNoteControl and refresh it with notifyDataSetChanged. The inherited flags
 * mIsSeretMicrobbs, mIsLaibaChannel, mIsBlog and mIsHideNoteContent pick the branch in several
 * methods. For paid content, getNoteContentAtferPay handles the pay response and, on success,
 * calls getPaidNoteContent with a 1500 ms delay. That method sets the content's load state, waits,
 * fetches the pay info synchronously and sets the state again. onActivityResult sends each
 * returning screen's result to its handler by request code and result code.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.ReplyPayInfo;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.ShareUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.Pay2ReadConnector;
import cn.ralvonex.note.HideContentController;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.ToastUtil;

import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity implements many callback interfaces so it can pass itself as the listener. For
 * example, each content controller built in getNoteContentController receives this as its
 * callback.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {

    // The note being shown. backToFinish compares its category id with "me", and the invite retry
    // after request 915 reads its responder, note id and category id.
    private ForumNote noteEntity;
    // Written only by the loadUserZuanLevel callback. It is null after a failed or empty response.
    private ZuanLevelBo mZuanLevel;
    // Only when true does onAccessedLocalData show the cached-data toast.
    private boolean mIsFromDownloadList = false;

    private NoteReplyHelper mNoteReplyHelper;

    private RelativeLayout mRoot;

    // Set on the first cached-data toast so that toast appears at most once per activity instance.
    private boolean mNoteDataFromLocalDataNotified = false;

    private RelativeLayout mLayoutWendaXS;
    // Filled from the "reward_bo" extra of request 1011 when type is 0 or 1. Its money, end time
    // and task id are copied into the controller's page list.
    private RewardResultBo mRewardBo;

    private UserActionForNote mUserActionForNote;
    private NoteReplyInputBar mInputBar;

    // Passed to inviteResponder when a 915 result reports a changed invite price.
    private TybAccountInfoBo mTybb;

    // Set to true only when addVip actually appends a VIP card.
    boolean isFirstEntry;

    private NoteContentActivityHelper mNoteContentActivityHelper;
    private NoteContentController mNoteControl;
    private ShareDialogHelper mShareScreenShotDialogHelper;

    // Result 1102 replaces indices 0 and 1 with List.set, so the list must already hold two
    // entries when that result arrives, or set throws.
    private final List<Entity> mReferToStocks = new ArrayList<>();

    private AnimationUtils mAnimationUtils;

    // Names keyed by user id. Result 105 puts a non-empty name or removes the id, then asks the
    // controller to re-render.
    private final SparseArray<String> userTrueNamelist = new SparseArray<>();

    // Fold count shared with the previous page. backToFinish returns it with result 108,
    // onActivityResult reads it back from a 108 result, and the hidden-content header formats it
    // into its tip text.
    private int mFoldCount = 0;

    private NoteListView listView;

    // The normal list header. getNoteContentController swaps it for noteHideHeaderView when the
    // hidden-content controller is chosen.
    private View noteHeaderView;
    private View noteHideHeaderView;

    @Override
    public void addVip(List<Entity> list) {
        // A card is added only for a non-VIP user, while the configuration's first-entry flag is
        // set, outside secret microbbs and laiba channels, and with a non-null list.
        if (!VipUtils.checkVipUserLocal(this) && getConfiguration().isFirstEntryNote() && !mIsSeretMicrobbs
                && !mIsLaibaChannel && list != null) {
            // 列表中已有VIP卡片时不再添加
            for (Entity entity : list) {
                // If a card is already present, the method returns before clearing the
                // configuration flag, so the flag stays set.
                if (entity instanceof VipInfoBo) {
                    return;
                }
            }
            // The card is appended at the end, and the flag is then cleared so later notes do not
            // get another one.
            list.add(new VipInfoBo());
            getConfiguration().setFirstEntryNote(false);
            isFirstEntry = true;
        }
    }

    @Override
    public void backToFinish() {
        // The hidden-content page returns the fold count with result code 108 and skips the draft
        // prompt entirely.
        if (mIsHideNoteContent) {
            // 将折叠数目返回给上一页
            Intent intent = new Intent();
            intent.putExtra("constant_fold_count", mFoldCount);
            setResult(108, intent);
            finish();
        } else if (isContentNeedSaveToDraft()) {
            // The dialog saves the draft only when which is 1. Every click then leaves the page
            // the same way the non-draft path does.
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.issue_save_infomation);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 1) {
                        saveDraft(true);
                    }
                    // When started by ribao, MainActivity is opened instead of calling
                    // onReadyToFinish, and the keyboard is not hidden.
                    if (!mIsStartedByRibao) {
                        onReadyToFinish();
                        if (getCurrentFocus() != null) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        startActivity(new Intent(NoteContentActivity.this, MainActivity.class));
                    }
                    // The activity finishes whatever the user chose.
                    finish();
                }
            });
            dialog.show();
        } else {
            if (!mIsStartedByRibao) {
                onReadyToFinish();
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            // This runs after finish(), so noteEntity must be non-null here. The forum module
            // opens only when coming from issue with a category other than "me".
            if (mIsFromIssue && !"me".equals(noteEntity.getCategoryId())) {
                startForumModuleActivity();
            }
        }
        // This runs on every path, including the draft-dialog path, because dialog.show() returns
        // before the user answers.
        recycleGifs();
    }

    @Override
    protected NoteContentActivityHelper getNoteContentActivityHelper() {
        return mNoteContentActivityHelper;
    }

    // Wraps each toast and dialog in runOnUiThread, while load-state changes and
    // notifyDataSetChanged run on the calling thread.
    public void getNoteContentAtferPay(ClientRecvObject noteDataCro, final NoteContent noteContent,
                                          String payKey) {
        // A null response is treated as a failure: it shows a toast, sets load state 3 and
        // refreshes the list.
        if (noteDataCro == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(NoteContentActivity.this, R.string.note_pay_failed);
                }
            });

            noteContent.setPayContentLoadState(3);
            NoteContentController controller = mNoteControl;
            if (controller != null) {
                controller.notifyDataSetChanged();
            }

            return;
        }

        // Success needs both isSuccess() and error code 1. The follow-up fetch then blocks the
        // calling thread for 1500 ms before requesting the paid content.
        if (noteDataCro.isSuccess() && noteDataCro.getErrorCode() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(NoteContentActivity.this, R.string.note_pay_success);
                }
            });

            getPaidNoteContent(noteContent, payKey, 1500);
        } else if (noteDataCro.getErrorCode() == -1 && noteDataCro.getMessage().contains("余额不足")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new RewardMessageDialog(NoteContentActivity.this).setTitleResId(R.string.live_gift_tyb_insufficient)
                            .setSubmitTextResId(R.string.wallet_list_recharge)
                            .setSubmitOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(NoteContentActivity.this,
                                            RechargeTybActivity.class);
                                    startActivity(intent);
                                }
                            });
                    // Not cancelable, so the dialog closes only through its own buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } else {
            // Any other outcome shows the server message and sets load state 3, the same as a null
            // response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(NoteContentActivity.this, noteDataCro.getMessage());
                }
            });
            noteContent.setPayContentLoadState(3);
            NoteContentController controller = mNoteControl;
            if (controller != null) {
                controller.notifyDataSetChanged();
            }
            return;
        }

    }

    /**
     * 获得帖子内容控制器
     */
    protected NoteContentController getNoteContentController(NoteListView noteListView, ForumNote entity) {
        // Picks the controller by priority: secret microbbs or laiba first, then blog, then hidden
        // content, otherwise the default. Each is built with the same arguments and this as the
        // callback.
        ConfigurationEx configuration = getConfiguration();
        NoteContentController controller;
        if (mIsSeretMicrobbs || mIsLaibaChannel) {
            controller = new BuluContentController(NoteContentActivity.this, configuration, noteListView, entity,
                    this);
            // Only the bulu variant is marked as secret and from BuLuo, and the input bar is
            // switched to microbbs mode to match.
            controller.setSecretMicrobbs(mIsSeretMicrobbs);
            controller.setmIsFromBuLuo(true);
            mInputBar.setIsFromMicrobbs(true);
        } else {
            if (mIsBlog) {
                controller = new BlogContentController(NoteContentActivity.this, configuration, noteListView, entity,
                        this);
            } else {
                if (mIsHideNoteContent) {
                    controller = new HideContentController(NoteContentActivity.this, configuration, noteListView, entity,
                            this);

                    // For mFoldCount 5, the tip string is formatted with 5. noteHideHeaderView
                    // must already be inflated when this runs.
                    TextView text = ((TextView) noteHideHeaderView.findViewById(R.id.msg));
                    text.setText(getString(R.string.notecontent_head_hide_tips, mFoldCount));

                    // The normal header is replaced by the hide header, and the header divider is
                    // turned off.
                    noteListView.removeHeaderView(noteHeaderView);
                    noteListView.addHeaderView(noteHideHeaderView);
                    noteListView.setHeaderDividersEnabled(false);
                } else {
                    controller = new NoteContentController(NoteContentActivity.this, configuration, noteListView, entity,
                            this);
                }
            }

        }
        return controller;
    }

    @Override
    protected INoteController getNoteController() {
        return mNoteControl;
    }

    // Sets load state 1 and refreshes before sleeping so the list can show the pending state. A
    // sleepMillis of zero or less skips the wait.
    public void getPaidNoteContent(NoteContent noteContent, String paysid, int sleepMillis) {
        noteContent.setPayContentLoadState(1);
        NoteContentController controller = mNoteControl;
        if (controller != null) {
            controller.notifyDataSetChanged();
        }

        if (sleepMillis > 0) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                // An interrupt only prints the stack trace, and the fetch still goes ahead.
                e.printStackTrace();
            }
        }

        // A synchronous network call on the calling thread, made as the current login user.
        ClientRecvObject noteDataCro = Pay2ReadConnector.getPayInfo(this, paysid,
                LoginUserManager.getLoginUser(mConfiguration));

        // A null or unsuccessful response sets load state -1.
        if (noteDataCro == null || !noteDataCro.isSuccess()) {
            noteContent.setPayContentLoadState(-1);
            NoteContentController controller1 = mNoteControl;
            if (controller1 != null) {
                controller1.notifyDataSetChanged();
            }
        } else {
            // The client data is expected to be a non-empty List whose first element is a
            // ReplyPayInfo. An empty list throws here.
            ReplyPayInfo replyPayInfo = (ReplyPayInfo) ((List) noteDataCro.getClientData()).get(0);
            // When the pay info exists and a controller is present, it is attached and the state
            // becomes 3. With a null pay info nothing changes, and the state stays 1.
            if (replyPayInfo != null && mNoteControl != null) {
                noteContent.setPayContentLoadState(3);
                noteContent.setReplyPayInfo(replyPayInfo);
                NoteContentController controller1 = mNoteControl;
                if (controller1 != null) {
                    controller1.notifyDataSetChanged();
                }
            } else if (replyPayInfo != null && replyPayInfo.getType() == 0) {
                noteContent.setPayContentLoadState(-1);
                NoteContentController controller1 = mNoteControl;
                if (controller1 != null) {
                    controller1.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initNavigationList() {
        // The read-mode drop-down is built only for ordinary notes, not blogs, hidden content or
        // wenda. Bulu and laiba use their own mode array.
        if (!mIsBlog && !mIsHideNoteContent && !mIsFromWenda) {
            int arrayId = (mIsLaibaChannel || mIsSeretMicrobbs) ? R.array.readmodes_bulu : R.array.readmodes;
            String[] readModes = getResources().getStringArray(arrayId);
            DropAdapter readModeItemAdapter = new DropAdapter(NoteContentActivity.this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, readModes);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(readModeItemAdapter, this);
            // The stored read mode is used as an index into the mode array. The base class keeps
            // the resulting selected index in mResetItemSelectedIndex.
            actionBar.setSelectedNavigationItem(mUserActionForNote.getReadMode());
            super.mResetItemSelectedIndex = getSelectedIndex();
        }
    }

    // The request goes through the helper, and the callback overwrites mZuanLevel on every reply,
    // setting it to null on any failure.
    protected void loadUserZuanLevel() {
        NoteContentActivityHelper.onGetServerDataListener listener = new NoteContentActivityHelper.onGetServerDataListener() {
            @Override
            public void onGetServerData(ClientRecvObject clientRecvObject) {
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    mZuanLevel = (ZuanLevelBo) clientRecvObject.getClientData();
                } else {
                    mZuanLevel = null;
                }
            }
        };
        mNoteContentActivityHelper.getUserZuanLevel(listener);
    }

    @Override
    public void onAccessedLocalData() {
        // Both guards must pass: the data came from the download list, and no cache toast has been
        // shown yet.
        if (!mIsFromDownloadList) {
            return;
        }

        if (mNoteDataFromLocalDataNotified) {
            return;
        }

        // 延时提示正在使用缓存数据
        mNoteDataFromLocalDataNotified = true;
        // Posting through listView runs the toast on the UI thread after 500 ms.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContextUtils.showToast(NoteContentActivity.this, R.string.note_using_cache);
            }
        }, 500);
    }

    @Override
    public void onAccessingNetWork() {
        // Runs on each network access, so without a connection the toast can repeat once per
        // access.
        if (!ContextUtils.checkNetworkConnection(this)) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(NoteContentActivity.this, R.string.noconnection);
                }
            }, 500);
        }
    }

    /**
     * 处理其他页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1259 is checked before the result code, so any result re-checks VIP status.
        if (requestCode == 1259) {
            checkVip();
            return;
        }

        // All non-OK results are handled in this block, which always returns at its end. A result
        // code of 0 is RESULT_CANCELED, which closes this page for request 2108.
        if (resultCode != Activity.RESULT_OK) {

            if (requestCode == 2108) {
                if (resultCode == 0) {
                    finish();
                }
            } else if (requestCode == 108 && data != null) {

                // 显示当前折叠数目
                mFoldCount = data.getIntExtra("constant_fold_count", 0);
                // The count read from the 108 extra defaults to 0 when it is missing, and the
                // displayed fold count is then updated from it.
                updateFoldCount(0, null);

            }

            // 处理打赏回调
            if (resultCode == 1002) {
                // This checks only the result code, so any request returning 1002 triggers it.
                onClickReward(1);
            }

            // On a price change, the responder's invite fee is zeroed and the invite is retried
            // with a page list carrying this note's id and category id.
            if (requestCode == 915 && data != null) {

                Throwable error = (Throwable) data.getSerializableExtra("constant_data");

                QuestionUtils.handleInviteError(this, error, true, new QuestionUtils.OnInvitePriceChangeListener() {
                    @Override
                    public void onChange(ClientRecvObject clientRecvObject, boolean ischange) {

                        if (ischange) {

                            Responder responder = (Responder) noteEntity.getResponder();
                            responder.setInviteFee(0);

                            ForumNotePageList resultList = new ForumNotePageList();
                            resultList.setNoteId(noteEntity.getNoteId());
                            resultList.setCategoryId(noteEntity.getCategoryId());

                            inviteResponder(mTybb, resultList, responder);
                        }

                    }
                }, noteEntity.getCategoryId(), 623);

            }

            return;
        }

        // Only RESULT_OK results reach this point.
        if (requestCode == 102) {
            showHongbao();
            return;
        }

        if (requestCode == 1011) {
            // A blog is refreshed before the extras are read, and data must be non-null for the
            // reads below.
            if (mNoteControl != null && mIsBlog) {
                onRefresh();
            }

            // The type defaults to -1, so a missing extra goes through the reward animation
            // branch.
            int type = data.getIntExtra("distract_issue", -1);
            String value = data.getStringExtra("constant_data");
            String message = data.getStringExtra("reward_message");

            if (type == -1) { // 打赏
                mAnimationUtils.prepareAnimation(data);
                DaShangHongbaoUtils.showDaShangHongbaoPop(this, mRoot, getConfiguration());
            }
            // Types 0 and 1 hide the bounty layout, copy the reward into the page list, start the
            // timer and show the first-visit mask once.
            if (type == 0 || type == 1) {
                ForumNotePageList paging = mNoteControl.getForumNotePageList();
                ToastUtil.showToast(this, message);

                mLayoutWendaXS.setVisibility(View.GONE);

                mRewardBo = (RewardResultBo) data.getSerializableExtra("reward_bo");

                paging.setReward(true);
                paging.setReward(mRewardBo.getMoney());
                paging.setRewardTime(mRewardBo.getEndTime());
                paging.setOrderId(mRewardBo.getTaskId());
                showXSTimer(paging, true);

                MaskHelper.checkFirstVisitAndShowMask(this, super.mConfiguration, "first_distribute_reward", R
                        .layout.mask_note_reward, false);
            }

            // A non-empty value with type -1 is inserted locally. An empty value refreshes the
            // whole note instead.
            if (!TextUtils.isEmpty(value)) {
                if (type == -1) {
                    insertNoteContent(null, value);
                }
            } else {
                onRefresh();
            }
        }

        // Request 1102 does not return, so it also falls through to the final else and reaches
        // mNoteReplyHelper. Request 1011 does the same.
        if (requestCode == 1102) {
            ArticleStock stock1 = (ArticleStock) data.getSerializableExtra("stock1");
            ArticleStock stock2 = (ArticleStock) data.getSerializableExtra("stock2");

            if (stock1 != null) {
                mReferToStocks.set(0, stock1);
            }

            if (stock2 != null) {
                mReferToStocks.set(1, stock2);
            }

            clickStockNameSearch((ArticleStock) mReferToStocks.get(0));
        }

        // An OK 2108 result returns early and skips the Tencent callback at the end.
        if (requestCode == 2108) {
            return;
        }

        // The boolean extra gates the change. The early return also skips the Tencent callback.
        if (requestCode == 105) {
            if (data.getExtras().getBoolean("constant_data")) {
                int userId = data.getExtras().getInt("constant_userid");
                String name = data.getExtras().getString("constant_username");
                if (!TextUtils.isEmpty(name)) {
                    userTrueNamelist.put(userId, name);
                } else {
                    userTrueNamelist.remove(userId);
                }
                mNoteControl.onNoteContentDataChanged();
            }
            return;
        }

        if (requestCode == 101) {

            // Bulu and laiba pages reload their last page, while other notes append a locally
            // built reply.
            if (mIsSeretMicrobbs || mIsLaibaChannel) {

                if (mNoteControl != null) {
                    mNoteControl.updateLastPageData();
                }

            } else {
                // 修改note数据模型
                String replyCotent = data.getStringExtra("forum_reply_note");
                if (!TextUtils.isEmpty(replyCotent)) {
                    // A reply is appended only when the controller already shows at least one
                    // entity.
                    if ((mNoteControl != null) && (mNoteControl.getNoteShowEntitys().size() > 0)) {
                        NoteContent replyNoteContent = new NoteContent();
                        replyNoteContent.setAuthor(LoginUserManager.getLoginUserName(getConfiguration()));
                        replyNoteContent.setAuthorId(LoginUserManager.getLoginedUserId(getConfiguration()));
                        replyNoteContent.setTime(new Date());
                        replyNoteContent.setStepNumber(-1);

                        MessageBo.MessageVoice messageVoice = (MessageBo.MessageVoice) data.getSerializableExtra("forum_reply_note_voice");
                        if (messageVoice != null) {
                            replyNoteContent.setVoiceId(messageVoice.getId());
                            replyNoteContent.setVoiceTime(messageVoice.getTime());
                        }

                        // The newer separator is tried first, with the older one as a fallback.
                        // lastIndexOf splits at the last separator found.
                        String divideString = NoteContentUtils.NOTE_REPLY_SPLT_CHARS_WITHBLANK2;
                        String divideStringOld = NoteContentUtils.NOTE_REPLY_SPLT_CHARS;
                        int divideIndex = replyCotent.lastIndexOf(divideString);
                        int divideLen = divideString.length();
                        if (divideIndex < 0) {
                            divideIndex = replyCotent.lastIndexOf(divideStringOld);
                            divideLen = divideStringOld.length();
                        }

                        String origin = null;

                        // For "quote" + separator + "reply", the index is greater than 0, so
                        // origin becomes "quote" and the content becomes "reply". At index 0 only
                        // the leading separator is removed. At -1 the whole text stays and origin
                        // stays null.
                        if (divideIndex > 0) { // 有引用内容
                            origin = replyCotent.substring(0, divideIndex);
                            replyCotent = replyCotent.substring(divideIndex + divideLen);
                        } else {
                            if (divideIndex == 0) {
                                replyCotent = replyCotent.substring(divideLen);
                            }
                        }

                        replyNoteContent.setContent(replyCotent);
                        replyNoteContent.setOriginContent(origin);
                        // Both flags are computed, and origin may be null here.
                        replyNoteContent.setHasPicture(NoteContentUtils.hasContentImage(replyCotent));
                        replyNoteContent.setHasOriginPicture(NoteContentUtils.hasContentImage(origin));

                        mNoteControl.addNoteContent(replyNoteContent);
                    }
                }
            }

        } else if (requestCode == 3024) {

            List pictureList = (List) data.getSerializableExtra("constant_data");
            mNoteReplyHelper.setPictureList(pictureList);
        } else if (requestCode == 2110) {
            // 截图分享
            if (mShareScreenShotDialogHelper == null) {
                mShareScreenShotDialogHelper = new ShareDialogHelper(this,
                        new ShareImageExecutor(this).setScreenshot(true), ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
            }
            ShareContent shareContent = ShareUtils.getShareContent(mNoteControl);
            mShareScreenShotDialogHelper.setShareContent(shareContent);
            String value = data.getStringExtra("constant_value");
            mShareScreenShotDialogHelper.showShareDialog(value);
        } else if (requestCode == 4101) {

            onRefresh();

        } else if (requestCode == 4104 || requestCode == 4105) {
            // Requests 4104 and 4105 are left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 4106) {
            ArrayList noteDatalist = (ArrayList) data.getSerializableExtra("constant_value");

            mNoteControl.checkReplyedBigFanNoteConent(noteDatalist);
        } else if (requestCode == 915) {

            QuestionUtils.showInviteSuccessDialog(NoteContentActivity.this);
        } else {
            // Any request code not matched above is passed to the reply helper, which also owns
            // results such as picture selection.
            mNoteReplyHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Every OK result that avoids the early returns (2108, 105) is also passed to the Tencent
        // SDK.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    public void onAdLoaded(List<CyAdvertisement> advertisements, int[] slots) {

        // The activity's own ads are inserted when any arrive. Only an empty or null list falls
        // back to fetching third-party ads for the given slots.
        if (advertisements != null && advertisements.size() > 0) {
            for (CyAdvertisement advertisement : advertisements) {
                if (advertisement != null) {
                    insertAd(advertisement);
                }
            }
        } else if (slots != null && slots.length > 0) {
            for (int slot : slots) {
                // Each slot gets its own fetch, and only CyAdvertisement entries in the callback's
                // list are inserted.
                ThirdAdManager.fetchAd("toutiao", this, slot, new DspAdCallBack() {

                    @Override
                    public void onDspAdLoaded(List<Entity> list) {
                        if (list != null && list.size() > 0) {
                            for (Entity entity : list) {
                                if (entity instanceof CyAdvertisement) {
                                    CyAdvertisement advertisement = (CyAdvertisement) entity;
                                    if (advertisement != null) {
                                        insertAd(advertisement);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
