/*
 * Shows a forum note's header, paging footer, question-reward countdown and restored reply draft,
 * and sends title edits and note valuations to the server before reloading. mNoteControl supplies
 * page indexes, counts, reward data and note entries, while noteEntity supplies the category and
 * note ids used in every server call. updateHeaderAndFooter hands its page numbers to
 * updateFooter, and updateNoteIsLaiBa sets up audio support and then loads the draft into the
 * reply helper and input bar. Server calls run off the UI thread: a daemon Timer polls whether the
 * article exists and reports through mDehydrationHandler, and LoadDataAsyncTaskEx handles the
 * title and valuation requests.
 */
package cn.ralvonex.light.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.view.ZanRuleDialog;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppressions cover the whole class, so each of these checks is off for every member
 * here as well.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase
        implements NoteControlCallback, AdapterView.OnItemClickListener,
        EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {
    // Draft row id handed to the reply helper when a draft is restored, so saving the reply later
    // updates that same row.
    private String mDraftDatabaseId = null;
    private TextView fPage;
    private TextView fToast;
    private TextView hTitle;
    private View noteHeaderView;
    private TextView mClickedCountView;
    private TextView mReplyCountView;
    private TextView mChannelView;

    /* 悬浮显示页码 */
    private TextView mPageNOView;

    /* 问答内容 */
    private RelativeLayout mLayoutWendaXS;
    // The reward area has three layouts, and showXSTimer makes at most one of them visible: the
    // open-reward layout, the running-countdown layout and the closed-reward layout.
    private RelativeLayout mLayoutWendaXStimer;
    private RelativeLayout mLayoutWendaXSclose;
    private TextView mTxtXSInfo;
    private TextView mTxtCountDown;
    private TextView mTxtXSCloseInfo;
    // The single reward countdown. It is cancelled before a replacement is created, so no more
    // than one timer updates mTxtCountDown at a time.
    private CountDownTimer mXStimer;
    // Shared icon: it shows the reward icon during an open reward, and updateHeaderAndFooter also
    // makes it visible for serialized notes.
    private ImageView mContinue;

    // Fold count copied from the controller by updateFooter, but only while note content is not
    // hidden.
    private int mFoldCount = 0;
    // True only when updateHeaderAndFooter has set up the quiz-answer input mode.
    private boolean mIsQA;
    private Draft mDraft;
    private NoteContentController mNoteControl;
    private NoteContentActivityHelper mNoteContentActivityHelper;


    private NoteReplyInputBar mInputBar;
    private NoteReplyHelper mNoteReplyHelper;
    private ItemPowerList mItemPowers;
    private ForumNote noteEntity;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private AudioManager mAudioManager;

    private AudioLocalManager mNoteListAudioLocalManager;
    private ZuanLevelBo mZuanLevel;
    private MessageDialog mMsgDlg = null;
    private View mZanHintView;

    // Timer(true) runs its tasks on a daemon thread. Because the field is final and cancel()
    // retires a Timer for good, only one polling run can happen per activity instance.
    private final Timer mDehydrationTimer = new Timer(true);
    // Picks one of three reward displays from the state code and the deadline, then, for a running
    // reward, ticks a countdown that reloads the note once the deadline passes.
    private void showXSTimer(final ForumNotePageList forumNotePageList, final boolean isAuthor) {

        int rewardstate = forumNotePageList.getRewardState();
        long curTime = System.currentTimeMillis();
        long rewardTime = forumNotePageList.getRewardTime();

        // 悬赏已关闭，或已过期且无人获赏
        if (rewardstate == 3 || (curTime > rewardTime && TextUtils.isEmpty(forumNotePageList.getRewardUserName()))) {
            // 打赏内容隐藏，关闭提示楼主看
            if (isAuthor) {
                mLayoutWendaXS.setVisibility(View.GONE);
                mLayoutWendaXStimer.setVisibility(View.GONE);
                mLayoutWendaXSclose.setVisibility(View.VISIBLE);
                mTxtXSCloseInfo.setText(getString(R.string.notecontent_head_wenda_top_xs_over));
            } else {
                // 打赏内容隐藏，非楼主隐藏
                mLayoutWendaXS.setVisibility(View.GONE);
                mLayoutWendaXStimer.setVisibility(View.GONE);
                mLayoutWendaXSclose.setVisibility(View.GONE);
            }

        } else if (rewardstate == 2 || curTime > rewardTime) {

            String name = forumNotePageList.getRewardUserName();
            mLayoutWendaXS.setVisibility(View.GONE);
            mLayoutWendaXStimer.setVisibility(View.GONE);
            mLayoutWendaXSclose.setVisibility(View.VISIBLE);
            mTxtXSCloseInfo.setText(getString(R.string.notecontent_head_wenda_top_xs_close, name));
        } else {
            // 展示赏金内容
            mContinue.setImageDrawable(getResources().getDrawable(R.drawable.icon_xs));
            mContinue.setVisibility(View.VISIBLE);
            int nScore = forumNotePageList.getReward();
            int subHint = isAuthor ? R.string.notecontent_head_wenda_top_xs_tips_left_author : R.string.notecontent_head_wenda_top_xs_tips_left;    //文本提示内容
            mLayoutWendaXS.setVisibility(View.GONE);
            mLayoutWendaXStimer.setVisibility(View.VISIBLE);
            mLayoutWendaXSclose.setVisibility(View.GONE);
            // The hint text differs for the author and for other readers, and both are formatted
            // with the reward amount.
            mTxtXSInfo.setText(getString(subHint, nScore));
            if (mXStimer != null) {
                mXStimer.cancel();
            }
            // Each tick ignores millisUntilFinished and recomputes the time left from the
            // controller's current reward time, so a refreshed page list changes the display right
            // away.
            mXStimer = new CountDownTimer(rewardTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ForumNotePageList forumNotePage = mNoteControl.getForumNotePageList();
                    Date starTime = new Date(forumNotePage.getRewardTime());
                    Date curTime = new Date();
                    long diff = starTime.getTime() - curTime.getTime();
                    // Once the deadline is reached, ticking stops and the note is reloaded with
                    // refreshNote(true), which runs this method again against the new reward
                    // state.
                    if (diff <= 0) {
                        mXStimer.cancel();
                        mNoteControl.refreshNote(true);
                        return;
                    }
                    // Splits diff into days, hours, minutes and seconds. Example: 90061000 ms
                    // gives 1 day, 1 hour, 1 minute and 1 second.
                    long days = diff / (1000 * 60 * 60 * 24);
                    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                    long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                    String hint = "";
                    // With a day or an hour left, only days and hours are shown: 90061000 ms gives
                    // "1天1时" and 5 hours gives "0天5时". Below an hour, nonzero minutes and seconds
                    // are shown instead, so 125000 ms gives "2分5秒".
                    if (days >= 1 || hours >= 1) {
                        hint = days + "天";
                        if (hours != 0) {
                            hint += hours + "时";
                        }
                    } else {
                        if (minutes != 0) {
                            hint += minutes + "分";
                        }
                        if (seconds != 0) {
                            hint += seconds + "秒";
                        }
                    }
                    mTxtCountDown.setText(getString(R.string.notecontent_head_wenda_top_xs_tips_right, hint));
                }

                @Override
                public void onFinish() {
                    mNoteControl.refreshNote(true);
                }
            };
            mXStimer.start();
        }
    }

    // Opens the like-rule dialog and passes it the user's level, which defaults to 1 while
    // mZuanLevel is not loaded.
    private void showZanRuleDialog() {
        ZanRuleDialog dialog = new ZanRuleDialog(this);
        dialog.builder().show();
        int zanLevel = 1;
        if (mZuanLevel != null) {
            zanLevel = mZuanLevel.getLevel();
        }
        dialog.setCurUserLevel(zanLevel, LoginUserManager.getLoginUser(mConfiguration));
    }

    // Slides the like hint in from 100 px above its spot over one second, then hides it four
    // seconds after the call. The rule link's listener is set again on each call.
    private void showZanSuccessToast() {
        mZanHintView.setVisibility(View.VISIBLE);
        mZanHintView.findViewById(R.id.zan_rule_entrance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZanRuleDialog();
            }
        });
        ObjectAnimator animator = new ObjectAnimator();
        animator = ObjectAnimator.ofFloat(mZanHintView, "translationY", -100, 0);
        animator.setDuration(1000);
        animator.start();
        mZanHintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mZanHintView.setVisibility(View.GONE);
            }
        }, 4000);
    }

    // Polls the server about this article 100 ms after starting and then every 10 seconds. Results
    // go to mDehydrationHandler, because the task runs on the timer's background thread.
    private void startDehydrationTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                User loginUser = LoginUserManager.getLoginUser(NoteContentActivity.this.getConfiguration());
                ClientRecvObject mRecvObject = VipConnector.checkArticleExists(NoteContentActivity.this, noteEntity.getCategoryId(), noteEntity.getNoteId() + "", loginUser);
                if (mRecvObject != null && mRecvObject.isSuccess()) {
                    // Error code 1 sends message 0 and stops polling. Code 0 sends message 1
                    // carrying the "progress" string, or null when that key is missing or cannot
                    // be read.
                    if (mRecvObject.getErrorCode() == 1) {
                        mDehydrationHandler.sendEmptyMessage(0);
                        mDehydrationTimer.cancel();
                    } else if (mRecvObject.getErrorCode() == 0) {
                        String data = null;
                        JSONObject jData = (JSONObject) mRecvObject.getClientData();
                        if (jData.has("progress")) {
                            try {
                                data = jData.getString("progress");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = mDehydrationHandler.obtainMessage(1, data);
                        mDehydrationHandler.sendMessage(msg);
                    }
                } else {
                    // A null or unsuccessful response sends message 3 and also stops polling, so a
                    // single failure ends the polling run.
                    mDehydrationHandler.sendEmptyMessage(3);
                    mDehydrationTimer.cancel();
                }
            }
        };
        mDehydrationTimer.schedule(task, 100, 10000);
    }

    // The id and name are copied only when both exist; otherwise an empty ForumModule is passed.
    // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it is already on top.
    private void startForumModuleActivity() {
        String mCategoriyId = noteEntity.getCategoryId();
        String mCategoryName = noteEntity.getCategoryName();
        ForumModule forumModule = new ForumModule();
        if (mCategoriyId != null && mCategoryName != null) {
            forumModule.setId(mCategoriyId);
            forumModule.setName(mCategoryName);
        }
        ActivityBuilder.showForumModuleActivity(this, forumModule, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    // Asks the controller to append the next page unless the current page is the last. isShowMsg
    // controls whether the user sees a last-page toast or the loading footer.
    private void tryAppendMoreData(boolean isShowMsg) {
        final NoteContentController noteControl = mNoteControl;
        if (noteControl != null) {
            int currentPageIndex = noteControl.getCurrentPageIndex();
            final int nextPageIndex = currentPageIndex + 1;
            final int currentPageCount = noteControl.getCurrentPageCount();
            // Example: on page 3 of 3 the next index is 4, which is above the count, so nothing
            // loads. On page 2 of 3 the next index is 3.
            if (nextPageIndex > currentPageCount) {
                if (isShowMsg) {
                    Toast.makeText(this, R.string.toast_lasttpage, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // A load already in progress is never started twice; the footer state 1 used for a new
            // load is simply shown again when asked for.
            if (!noteControl.isInAppendModeLoading()) {
                this.showFooter(1);
                // 是否预下载下一个更新
                final boolean needPreload = nextPageIndex == currentPageCount && ContextUtils.checkNetworkConnection(this);
                noteControl.loadDataInAppendMode(nextPageIndex, needPreload, -1);
            } else {
                if (isShowMsg) {
                    this.showFooter(1);
                }
            }
        }
    }

    // Allows channel navigation only for ordinary forums with a category id of at most 50000. An
    // id that is not numeric parses to 0 and so counts as allowed.
    private void updateChannelEnabled() {
        boolean isCanChangeChannel;
        int categoryId = 0;
        try {
            categoryId = Integer.parseInt(noteEntity.getCategoryId());
        } catch (Exception e) {
        }
        // Example: "50001" disables the channel view, while "123" enables it when none of the
        // three channel flags is set.
        if (!mIsSeretMicrobbs && !mIsLaibaChannel && !mIsBlog && categoryId <= 50000) {
            // 非秘密微论坛、非来吧、非博客，且版块号不超过50000
            isCanChangeChannel = true;
        } else {
            isCanChangeChannel = false;
        }
        mChannelView.setEnabled(isCanChangeChannel);
        Drawable right = getResources().getDrawable(isCanChangeChannel ? R.drawable.gotonext : R.drawable.ic_note_channel);
        // When enabled, the forward arrow goes on the right side; when disabled, the channel icon
        // goes on the left side and the text takes the note's other-text colour.
        mChannelView.setCompoundDrawablesWithIntrinsicBounds(isCanChangeChannel ? null : right, null, isCanChangeChannel ? right : null, null);
        if (isCanChangeChannel) {
            mChannelView.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        } else {
            setNoteOthersColor(mChannelView);
        }
    }

    // Writes the page text and, when autoLoadData is set, chooses a footer state: 3 for no data, 2
    // at the last page, 0 otherwise.
    private void updateFooter(final int pageIndex, final int pageCount, final boolean autoLoadData) {
        fPage.setText(getString(R.string.notefooter_page, pageIndex, pageCount));
        fToast.setText(R.string.notefooter_append_toast);
        if (autoLoadData && this.mNoteControl != null) {
            // No data means the entry list is null, or the note has a single page holding at most
            // one entry.
            boolean noDatas = this.mNoteControl.getNoteShowEntitys() == null || (this.mNoteControl.getCurrentPageCount() <= 1 && this.mNoteControl.getNoteShowEntitys().size() <= 1);
            if (noDatas) {
                this.showFooter(3);
            } else {
                this.showFooter(isPageEnd() ? 2 : 0);
            }
        }

        // This line reads mNoteControl without the null check used above, so the controller must
        // exist whenever content is not hidden.
        if (!this.mIsHideNoteContent) {
            this.mFoldCount = this.mNoteControl.getFoldCount();
        }
    }

    // Fills the note header and then the footer. FIONA forces the ordinary-title layout even when
    // the channel name equals the quiz string.
    private void updateHeaderAndFooter(final String userId, final String categoryName, final String noteTitle, final int clickCount, final int replayCount,
                                       final int currentPageIndex, final int pageCount, final boolean autoLoadData, String channelName, String grade,
                                       boolean FIONA) {

        String title = noteTitle;
        // Only titles that contain "Fiona" are passed through StringUtils.ToDBC before display.
        if (noteTitle != null && noteTitle.contains("Fiona")) {
            title = StringUtils.ToDBC(noteTitle);
        }
        // Quiz notes get a quiz icon title and an answer-mode input bar; every other note shows
        // the plain title and clears mIsQA.
        if (!getResources().getString(R.string.quiz).equals(channelName) || FIONA) {
            if ("连载".equals(grade)) {
                mContinue.setVisibility(View.VISIBLE);
            }
            hTitle.setText(title);
            mIsQA = false;
        } else {
            setQuizIcon(title);
            mInputBar.setReplyText(getResources().getString(R.string.quiz_answer));
            mInputBar.setIsQuizAnswer(true);
            mIsQA = true;
        }

        if (!TextUtils.isEmpty(categoryName)) {
            mChannelView.setVisibility(View.VISIBLE);
            mChannelView.setText(categoryName);
        }
        mClickedCountView.setText(String.valueOf(clickCount) + "阅读");
        mReplyCountView.setText(String.valueOf(replayCount) + "回复");
        // The floating page indicator is written as index/count, and a count of 0 is shown as 1,
        // so page 1 with count 0 reads "1/1".
        mPageNOView.setText(currentPageIndex + "/" + pageCount);
        if (pageCount == 0) {
            mPageNOView.setText(currentPageIndex + "/1");
        }
        updateFooter(currentPageIndex, pageCount, autoLoadData);
        noteHeaderView.setVisibility(View.VISIBLE);
    }

    // Applies the channel flag to both helpers, enables audio for that channel and then restores
    // any saved draft into the reply helper.
    private void updateNoteIsLaiBa() {
        this.mNoteReplyHelper.setLaibaChannel(mIsLaibaChannel);
        this.mNoteContentActivityHelper.setLaibaChannel(mIsLaibaChannel);
        if (mIsLaibaChannel) {
            // The audio manager and the local audio manager are each created once. The same
            // AudioLocalManager is shared by the list adapter, which must be a
            // NoteContentListAdapter here, and by the input bar.
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            mNoteReplyHelper.setAudioTrue();
            if (mNoteListAudioLocalManager == null) {
                mNoteListAudioLocalManager = new AudioLocalManager(this);
                ((NoteContentListAdapter) mNoteContentListAdapter).setAudioLocalManager(mNoteListAudioLocalManager);
                mInputBar.setContentAudioLocalManager(mNoteListAudioLocalManager);
            }
        }
        /* 判断是否可以更换楼吧地址 */
        updateChannelEnabled();
        /* 刷新草稿信息 */
        if (mDraft != null) {
            this.mNoteReplyHelper.setDraftDBItemId(mDraftDatabaseId);
            String content = null;
            // Draft content may be a JSON array; the first element with a "content" key supplies
            // the text. If parsing fails or no element has that key, the raw content string is
            // used.
            if (!TextUtils.isEmpty(mDraft.getContent())) {
                try {
                    JSONArray attacheArray = new JSONArray(mDraft.getContent());
                    for (int i = 0; i < attacheArray.length(); i++) {
                        JSONObject attachObj = attacheArray.getJSONObject(i);
                        if (attachObj.has("content")) {
                            content = attachObj.optString("content");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(content)) {
                content = mDraft.getContent();
            }
            this.mNoteReplyHelper.setText(content);
            String picture = mDraft.getImagepath();
            String voice = mDraft.getVoicepath();
            this.mNoteReplyHelper.setPayInfo(mDraft.getPayNum());
            int voiceTime = mDraft.getVoiceTime();
            if (!TextUtils.isEmpty(picture)) {
                //图片地址
                List<IssueImageEntity> pictureList = new ArrayList<IssueImageEntity>();
                String[] picturePaths = picture.split(",");
                for (int i = 0; i < picturePaths.length; i++) {
                    if (TextUtils.isEmpty(picturePaths[i])) {
                        continue;
                    }
                    IssueImageEntity entity = new IssueImageEntity(5);
                    if (picturePaths[i].startsWith("file://")) {
                        entity.setLocalFileUri(picturePaths[i]);
                    } else {
                        PhotoBo photoBo = new PhotoBo();
                        // The URLs fill large, middle and small in order, and missing sizes reuse
                        // the last one given: "a" sets all three to a, and "a-b" gives large a and
                        // middle and small b.
                        String[] item = picturePaths[i].split("-");
                        if (item != null && item.length > 0) {
                            for (int j = 0; j < item.length; j++) {
                                String str = item[j];
                                if (j == 0) {
                                    photoBo.setLargeUrl(str);
                                    if (item.length == 1) {
                                        photoBo.setMiddleurl(str);
                                        photoBo.setSmallUrl(str);
                                    }
                                }
                                if (j == 1) {
                                    photoBo.setMiddleurl(str);
                                    if (item.length == 2) {
                                        photoBo.setSmallUrl(str);
                                    }
                                }
                                if (j == 2) {
                                    photoBo.setSmallUrl(item[j]);
                                }
                            }
                        }
                        entity.setPhotoBo(photoBo);
                    }
                    pictureList.add(entity);
                }
                this.mNoteReplyHelper.setPictureList(pictureList);
            }
            // A non-empty voice path turns the recording state on and restores the clip path and
            // its length.
            if (!TextUtils.isEmpty(voice)) {
                this.mNoteReplyHelper.setRecordStatus(true);
                this.mNoteReplyHelper.setVoiceInfo(voice, voiceTime);
            }

            // Draft type 14 is a reply to a specific entry: the entry is found by reply id and
            // attached to the reply helper, with quoting switched off.
            if (mDraft.getType() == 14) {
                NoteContent noteContent = mNoteControl.getNoteContentByReplyId(mDraft.getReplyid());
                mInputBar.setIsReplyQuote(false);
                mNoteReplyHelper.setReplyNoteContent(noteContent);
            }
        }
    }

    // Sends the edited title, URL-encoded, in a background task and shows a "saving" progress
    // text. Without a network connection it only shows a toast.
    private void updateNoteTitle(final String title) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            Toast.makeText(NoteContentActivity.this.getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
            return;
        }

        new LoadDataAsyncTaskEx(this, null, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object controller) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return ForumConnector.updateNoteTitle(NoteContentActivity.this.getBaseContext(), user, noteEntity.getCategoryId(), noteEntity.getNoteId(), Utils.encodeURL(title));
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object controller, Object... u) {
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object controller) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object controller, Object result) {
                // On success the ads are set up again and the step index is reset before
                // onRefresh, so the reload starts from the beginning with the new title; on
                // failure the server's message is shown.
                final ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject.isSuccess()) {
                    Toast.makeText(NoteContentActivity.this.getBaseContext(), R.string.alert_update_title_success, Toast.LENGTH_SHORT).show();
                    initializeAdvertisement();
                    mNoteControl.resetStepIndex();
                    onRefresh();
                } else {
                    Toast.makeText(NoteContentActivity.this.getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new TaskData(0), this.getString(R.string.saving)).execute();
    }

    // When the user's item powers require SMS, the prepared mMsgDlg is shown instead. Otherwise a
    // confirm dialog titled according to the current grade is built.
    private void valueNote() {
        if (mItemPowers.isNeedsms()) {
            mMsgDlg.show();
        } else {
            MessageDialog msgDlg = new MessageDialog(this);
            if ("红脸".equals(noteEntity.getGrade())) {
                msgDlg.setTitle(R.string.alert_value_post2);
            } else {
                msgDlg.setTitle(R.string.alert_value_post);
            }
            msgDlg.setEditable(false);
            msgDlg.setCanceledOnTouchOutside(false);
            msgDlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only button index 1 sends the request. The value sent is 0 when the note's
                    // grade is "红脸" and 1 otherwise, so it depends on the grade at the moment of
                    // sending.
                    if (which == 1) {
                        if (!ContextUtils.checkNetworkConnection(NoteContentActivity.this)) {
                            Toast.makeText(NoteContentActivity.this.getBaseContext(), R.string.noconnectionremind, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new LoadDataAsyncTaskEx(NoteContentActivity.this.getBaseContext(),
                                null, new AsyncLoadDataListenerEx() {
                            @Override
                            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object controller) {
                                User user = LoginUserManager.getLoginUser(mConfiguration);
                                return ForumConnector.valueNote(NoteContentActivity.this.getBaseContext(), user,
                                        noteEntity.getCategoryId(), noteEntity.getNoteId(), "红脸".equals(noteEntity.getGrade()) ? 0 : 1);
                            }

                            @Override
                            public void onAsyncLoadUpdateDataProcess(Object controller, Object... u) {
                            }

                            @Override
                            public void onGetAsyncLoadDataCanceled(Object controller) {
                            }

                            @Override
                            public void onGetAsyncLoadDataCompleted(Object controller, Object result) {
                                final ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                                // A successful response follows the same reload order as a title
                                // update: set up the ads again, reset the step index, then
                                // refresh.
                                if (clientRecvObject.isSuccess()) {
                                    Toast.makeText(NoteContentActivity.this.getBaseContext(), R.string.alert_manage_post_success, Toast.LENGTH_SHORT).show();
                                    initializeAdvertisement();
                                    mNoteControl.resetStepIndex();
                                    onRefresh();
                                } else {
                                    Toast.makeText(NoteContentActivity.this.getBaseContext(), clientRecvObject.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new TaskData(0), NoteContentActivity.this.getString(R.string.hiding)).execute();
                    }
                }
            });
            msgDlg.show();
        }
    }


}
