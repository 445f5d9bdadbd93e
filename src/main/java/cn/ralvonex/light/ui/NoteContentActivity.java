/*
 * Shows one forum note as a scrolling screen, filling its header from each loaded page list with
 * title, channel link, click and reply counts, page position and tags. asyncUpdateHeader feeds
 * updateHeaderAndFooter and then chooses which question-reward panels to show, based on whether
 * the logged-in user wrote the note. bindStocksToView fills at most two stock rows from
 * mReferToStocks. A clipboard listener appends a fixed suffix to text copied outside the reply
 * box. Background dehydration work reports to mDehydrationHandler, which updates a progress panel
 * on the thread that created the activity.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.HongBaoContent;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.data.HistoryUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.BannerLiveController;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import io.reactivex.disposables.b;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback,
        CyAdDspCallBack, SinaWeiboResponse {
    public static final String SERVER_PUBLISH = "连载";
    public static final String SERVER_ANSWER = "问答";
    public static final String XUANSHANG_SUCCESS = "已成功发起悬赏";
    public static final String NO_FQ_ZJ = "帖子已被扎口，不能发起或追加悬赏";
    private static final boolean pauseOnScroll = false; // 滑动时暂停加载
    private static final boolean pauseOnFling = true;
    private final static int LOADTYPE_GRAD_HONGBAO = 2222;
    // These codes are the what values that mDehydrationHandler switches on; for the progress code,
    // obj must be a string of the form "done_parts".
    private static final int DEHYDRATION_NOTE_EXISTS_MESSAGE = 0;// 脱水帖已存在的消息
    private static final int DEHYDRATION_REFRESH_PROGRESS_MESSAGE = 1;// 脱水帖刷新进度消息
    private static final int DEHYDRATION_ERROR = 3; //获取脱水帖列表出错
    public static final int REWARD_FQ = 0;
    public static final int REWARD_ZJ = 1;
    private static final int SELECT_MORE_STOCK_REQUEST_CODE = 1102;
    public static final String IS_HIDE_CONTENT_FOOTER = "is_hide_content_fotter";
    public static final String SECRET_NOTE_USERLIST = "secret_note_userlist";
    public static final String REDIRECT_ARG_STEP_STR = "redirect_arg_step_str";
    public static final String REDIRECT_ARG_PAGE_NO = "redirect_arg_page_no";
    // Load states, each a distinct value from 0 to 4, so they can be compared with ==.
    private final int TO_LOAD = 0;
    private final int LOADING = 1;
    private final int NO_MORE_DATA = 2;
    private final int NO_REPLY = 3;
    private final int CURRENT_PAGE_NO_DATA = 4;
    boolean isFirstEntry;
    private ForumNote noteEntity;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private User user;
    private RewardResultBo mRewardBo = null;
    private MenuAdapter mMenuAdapter = null;
    private ImageView mContinue;
    private NoteListView listView;
    private LinearLayout mFooterContainer;
    private View noteHeaderView, noteHideHeaderView, noteFooterView;
    private TextView mTextEmpty;
    private View mEmptyView;
    private TextView mTxtReward;
    private boolean isLiveBannerShow = false;
    private boolean isAdBannerShowed = false;
    private BannerLiveController mBLiveController;
    private AudioManager mAudioManager;
    private AnimationUtils mAnimationUtils;
    private NoteContentController mNoteControl;
    private UserActionForNote mUserActionForNote;
    private AudioLocalManager mNoteListAudioLocalManager;
    private String TAG = "NoteContentActivity";
    private NoteContentActivityHelper mNoteContentActivityHelper;
    private ShareDialogHelper mShareScreenShotDialogHelper;
    private TextView mPageNOView;
    private TextView mClickedCountView;
    private TextView mReplyCountView;
    private TextView mChannelView;
    private MicrobbsBo mMicrobbsBo;
    private RewardNotificationHelper mRewardNotificationHelper;
    private NoteReplyHelper mNoteReplyHelper;
    private boolean mNoteDataFromLocalDataNotified = false;
    private final SparseArray<String> userTrueNamelist = new SparseArray<>();
    private MessageDialog mMsgDlg = null;
    private CyAdvertisement mFirstCyAdvertisement;
    private CyAdvertisement mSecondCyAdvertisement;
    private TextView mTxtXSInfo;
    private TextView mTxtCountDown;
    private CountDownTimer mXStimer;
    private RelativeLayout mLayoutWendaXS, mLayoutWendaXSclose, mLayoutWendaXStimer;
    private int mSelectedYear = 2014, mSelectedMonth = 1, mSelectedDay = 1;
    private int mSelectedHour = 0, mSelectedMinute = 0, mSelectedSecond = 0;
    private TextView mChooseEnddateTv;
    private TextView mChooseStartdateTv;
    private ImageView mIvResultClose;
    private TextView mTxtXSCloseInfo;
    private TextView fToast, fPage;
    private TextView[] mTextTags;
    private ClipboardManager mClipboardManager;
    private NoteReplyInputBar mInputBar;
    // Fires on every primary-clip change, including the change this listener makes itself, so each
    // early return below guards against re-tagging or tagging the wrong text.
    private final ClipboardManager.OnPrimaryClipChangedListener mPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (mClipboardManager != null && mClipboardManager.hasPrimaryClip()) {
                ClipData clipData = mClipboardManager.getPrimaryClip();
                // An empty clip or an item with no text leaves the clipboard untouched.
                if (clipData.getItemCount() == 0) {
                    return;
                }
                ClipData.Item item = clipData.getItemAt(0);
                if (TextUtils.isEmpty(item.getText())) {
                    return;
                }
                String str = item.getText().toString();
                // Text copied while the reply editor has focus is left as it is, so pasting inside
                // the reply box doesn't pick up the suffix.
                if (mInputBar != null && mInputBar.getEditText() != null && mInputBar.getEditText().hasFocus()) {
                    return;
                }
                // Text that already holds the suffix is skipped; without this, the setPrimaryClip
                // call below would fire the listener again and append the suffix again and again.
                if (TextUtils.isEmpty(str) || str.contains("（来自天涯社区客户端）")) {
                    return;
                }
                // Replaces the clip with plain text that has no label, so any non-text content of
                // the original clip is dropped.
                mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, str + "（来自天涯社区客户端）"));
            }
        }
    };
    private NoteShareDialogHelper mNoteShareDialogHelper;
    private View mZanHintView;
    private View mBottomSpacePanel;
    private b mDisposable;
    private View mDehydrationHeaderPanel;
    private View mDehydrationProgressPanel;
    private ProgressBar mDehydrationProgressBar;
    private TextView mTextProgressView;
    private EditText mDehydrationSearchKeyTv;
    // A daemon Timer, so its background thread doesn't keep the process alive once other threads
    // finish.
    private final Timer mDehydrationTimer = new Timer(true);
    // The no-argument Handler binds to the looper of the thread that builds the activity, so the
    // view updates below run on that thread.
    private final Handler mDehydrationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEHYDRATION_ERROR:
                    ContextUtils.showToast(NoteContentActivity.this, R.string.dehydration_error);
                    // After the error toast the navigation selection is reset, so the dehydration
                    // view isn't left selected with no data.
                    NoteContentActivity.this.resetNavigationItem();
                    break;
                case DEHYDRATION_NOTE_EXISTS_MESSAGE:
                    // The progress panel is hidden only if it is showing; the note refresh on the
                    // next step runs in both cases.
                    if (NoteContentActivity.this.mDehydrationProgressPanel.getVisibility() == View.VISIBLE) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NoteContentActivity.this.mDehydrationProgressPanel.setVisibility(View.GONE);
                    }
                    mNoteControl.refreshDehydrationNote(false);
                    break;
                case DEHYDRATION_REFRESH_PROGRESS_MESSAGE:
                    // The panel is made visible only while selection index 2 is active, so
                    // progress messages arriving under another selection update the bar without
                    // showing it.
                    if (NoteContentActivity.this.mDehydrationProgressPanel.getVisibility() == View.GONE && NoteContentActivity.this.getSelectedIndex() == 2) {
                        NoteContentActivity.this.mDehydrationProgressPanel.setVisibility(View.VISIBLE);
                    }
                    try {
                        // Example: obj "3_12" gives percent 3 and parts 12, so the bar is set to 3
                        // * 1000 / 12 = 250 and the hint is formatted with 3 and 12. A malformed
                        // string is caught below and only printed.
                        String value = (String) msg.obj;
                        String[] values = value.split("_");
                        int parts = Integer.parseInt(values[1]);
                        int percent = Integer.parseInt(values[0]);
                        if (!TextUtils.isEmpty(value)) {
                            NoteContentActivity.this.mDehydrationProgressBar.setProgress(percent * 1000 / parts);
                            String hint = NoteContentActivity.this.getString(R.string.dehydration_progress_hint, percent, parts);
                            NoteContentActivity.this.mTextProgressView.setText(hint);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private MenuItem mAllItem;
    private MenuItem mMoreItem;
    private MenuItem mShareItem;
    private TextView stock1Name;
    private TextView stock1Count;
    private TextView stock1Time;
    private TextView stock2Name;
    private TextView stock2Count;
    private TextView stock2Time;
    // Holds Entity items that bindStocksToView casts to ArticleStock; at most the first two are
    // shown.
    private final List<Entity> mReferToStocks = new ArrayList<>();

    private ItemPowerList mItemPowers;
    private RelativeLayout mRoot;
    private RelativeLayout adBannerContainer;
    private TextView hTitle;
    private TextView imageTip;
    private HomeBroadcastReceiver homeListenerReceiver;
    private AdDestroy mAdDestroy;
    private View splitLine;

    private boolean mIsFromDownloadList = false;

    private boolean mListViewScrollToBottom = true;
    private boolean isAuthor = false;

    private int mFoldCount = 0;
    private int num = 0;
    private int mMaskFloor = 0;
    private RelativeLayout mBannerLiveContainer;
    private boolean mIsQA;
    private boolean mIsStockCategory;
    private boolean mIsFromModule;
    private boolean mIsOpenTwitter;
    private boolean mIsFromCommentRemind = false;

    private boolean mIsfromMarkupUpdate = false;

    private Draft mDraft;
    private String mDraftDatabaseId = null;
    private boolean mIsFromDraft = false;

    private ZuanLevelBo mZuanLevel;
    private View mFundingLayoutView;
    private View mCrowdFundingView;
    private View mHongBaoView;
    private HongBaoContent mHongbao;
    private View mDiver0View;
    private View mResultView;
    private View mResultBGView;
    private View mResultIvView;

    private TybAccountInfoBo mTybb;
    private TextView mTvFailTip, mTvFailTip1, mTvSuccessTip1, mTvSuccessTip2, mTvCheckWallet, mTvSuccessTyb, mTvAmount;

    private int mLastScrollPosition = -1;
    private boolean mLastItemVisible = false;
    PopupWindow mMenuPopWnd = null;
    private boolean mIsNoRefresh = false;

    public NoteContentActivity() {
        isFirstEntry = false;
    }

    // Records the note's channel in module history for the logged-in user, building a ForumModule
    // from only the note's category id and name.
    private void addInfoToHistory(ForumNote note) {
        int userId = LoginUserManager.getLoginedUserId(mConfiguration);
        ForumModule module = new ForumModule();
        module.setId(note.getCategoryId());
        module.setName(note.getCategoryName());
        HistoryUtils.addModuleToHistory(this, module, userId, 0);
    }

    // Reads one loaded page list, pushes its header and footer values to updateHeaderAndFooter,
    // fills the tag views and refreshes the bottom bar. On notes that count as questions, it also
    // picks which reward panels to show.
    private void asyncUpdateHeader(ForumNotePageList mForumNotePageList) {
        String title = mForumNotePageList.getTitle();
        // An empty title falls back to the original title, so a page list without a current title
        // still gets a header.
        title = TextUtils.isEmpty(title) ? mForumNotePageList.getOriginTitle() : title;
        String nickName = mForumNotePageList.getGrade();
        String channelName = mForumNotePageList.getCategoryName();
        // A non-empty temp name on the note entity takes the place of the category name that the
        // page list reports.
        if (noteEntity != null && !TextUtils.isEmpty(noteEntity.getTempName())) {
            channelName = noteEntity.getTempName();
        }
        int clickCount = mForumNotePageList.getClickCount();
        int replyCount = mForumNotePageList.getReplyCount();
        int pageNo = mForumNotePageList.getPageIndex();
        int pageTotal = mForumNotePageList.getPageCount();
        String viewDirectUrl = mForumNotePageList.getSubItem();
        long currentTime = System.currentTimeMillis();
        // 未超过悬赏时间
        long dateEnd = mForumNotePageList.getRewardTime();
        // True only for a reward note in state 1 whose end time is still ahead. Example:
        // rewardTime 5000 with current time 4000 gives true, and current time 6000 gives false.
        boolean isRewardOverTime = mForumNotePageList.isReward() && mForumNotePageList.getRewardState() == 1 && currentTime < dateEnd;
        updateHeaderAndFooter(nickName, channelName, title,
                clickCount, replyCount, pageNo, pageTotal, false, viewDirectUrl, null,
                isRewardOverTime);

        // Each tag slot with an index in the array is made visible. An empty entry keeps whatever
        // text the slot already had, and slots past the array length are not changed.
        if (mForumNotePageList.getTags() != null) {
            //设置标签
            for (int i = 0; i < mForumNotePageList.getTags().length; i++) {
                mTextTags[i].setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mForumNotePageList.getTags()[i])) {
                    mTextTags[i].setText(mForumNotePageList.getTags()[i]);
                }
            }
        }

        // Runs after the header update, so the input bar reads page state from the controller
        // after this page list has arrived.
        bottomBtnStatus();

        // 问答悬赏开始
        int loginUserId = -1;
        User passport = LoginUserManager.getLoginUser(getConfiguration());
        if (null != passport) loginUserId = passport.getLoginId();

        // Reward panels are handled only when the screen was opened from questions or the page
        // list's sub item equals the quiz string; other notes leave all three panels as they were.
        if (mIsFromWenda || getResources().getString(R.string.quiz).equals(viewDirectUrl)) {
            // For the author, a note with no reward shows only the start-reward panel, and a
            // reward note shows the timer in author mode.
            if (noteEntity.getAuthorId() == loginUserId) {
                if (!mForumNotePageList.isReward()) {
                    mLayoutWendaXS.setVisibility(View.VISIBLE);
                    mLayoutWendaXStimer.setVisibility(View.GONE);
                    mLayoutWendaXSclose.setVisibility(View.GONE);
                } else {
                    showXSTimer(mForumNotePageList, true);
                }
            } else if (!mForumNotePageList.isReward()) {
                // A reader of a note with no reward sees none of the three panels; a reward note
                // shows the timer in reader mode.
                mLayoutWendaXS.setVisibility(View.GONE); // 非楼主&&非悬赏贴
                mLayoutWendaXStimer.setVisibility(View.GONE);
                mLayoutWendaXSclose.setVisibility(View.GONE);
            } else {
                showXSTimer(mForumNotePageList, false);
            }
        }
        // 问答悬赏结束
    }

    /**
     * 为股票列表绑定数据
     */
    private void bindStocksToView() {
        // Expects at least one stock, because the first row is always bound at the end. With
        // exactly one, the second row is hidden; with two or more, the second row is filled from
        // index 1 and any further stocks are ignored.
        if (mReferToStocks.size() == 1) {
            stock2Name.setVisibility(View.GONE);
            stock2Count.setVisibility(View.GONE);
            stock2Time.setVisibility(View.GONE);
        } else if (mReferToStocks.size() >= 2) {
            // The list is typed as Entity, so each element must really be an ArticleStock for this
            // cast to work.
            ArticleStock stock2 = (ArticleStock) mReferToStocks.get(1);
            stock2Name.setText(stock2.getStockName() + " " + stock2.getStockCode());
            stock2Count.setText(getString(R.string.stock_count, stock2.getCounter()));
            stock2Time.setText(TimeUtil.getTimeDesc(this, stock2.getUpdateTime()));
            stock2Name.setOnClickListener(this);
            // A selected stock is drawn in orange and an unselected one in light blue. Only the
            // name and count change color, not the time.
            if (stock2.isSelect()) {
                stock2Name.setTextColor(getResources().getColor(R.color.orange_color));
                stock2Count.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                stock2Name.setTextColor(getResources().getColor(R.color.common_light_blue));
                stock2Count.setTextColor(getResources().getColor(R.color.common_light_blue));
            }
        }
        ArticleStock stock1 = (ArticleStock) mReferToStocks.get(0);
        stock1Name.setText(stock1.getStockName() + " " + stock1.getStockCode());
        stock1Count.setText(getString(R.string.stock_count, stock1.getCounter()));
        stock1Time.setText(TimeUtil.getTimeDesc(this, stock1.getUpdateTime()));
        if (stock1.isSelect()) {
            stock1Name.setTextColor(getResources().getColor(R.color.orange_color));
            stock1Count.setTextColor(getResources().getColor(R.color.orange_color));
        } else {
            stock1Name.setTextColor(getResources().getColor(R.color.common_light_blue));
            stock1Count.setTextColor(getResources().getColor(R.color.common_light_blue));
        }
    }

    // Hands the controller to the input bar so it can set its page buttons from the controller's
    // current paging state.
    private void bottomBtnStatus() {
        mInputBar.setBtnPageState(mNoteControl);
    }

    // Builds a single-button, read-only dialog that touches outside it don't dismiss; it is stored
    // in mMsgDlg for showing elsewhere.
    private void builMsgDialog() {
        mMsgDlg = new MessageDialog(this);
        mMsgDlg.setTitle(R.string.check_power_next);
        mMsgDlg.setEditable(false);
        mMsgDlg.setCancelButtonOnly();
        mMsgDlg.setCancelButtonText(R.string.ok);
        mMsgDlg.setCanceledOnTouchOutside(false);
    }


    // Joins hint and note text and draws the drawable over characters 0 and 1. The hint must be at
    // least two characters long, or setSpan throws because the span end passes the text length.
    private SpannableString buildFace(int drawId, String noteListHintText, String noteText) {
        SpannableString ss = new SpannableString(noteListHintText + noteText);
        // 用图标替换开头的两个字符
        ss.setSpan(new ImageSpan(this, drawId), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }



    // Builds a line of the form channel, clicks, replies, page of total, with two spaces between
    // parts. The channel part appears only when channelName is not empty, and only the channel
    // name is clickable.
    private SpannableStringBuilder buildHeaderInfos(String channelName, int clickCount, int replyCount, int pageNo, int pageToatal) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(channelName)) {
            ssb.append(getString(R.string.noteheader_channel));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Taps on the channel are ignored for secret micro-forums, the Laiba channel,
                    // notes whose page list hasn't loaded, and page lists whose item type is "来吧".
                    if (mIsSeretMicrobbs || mIsLaibaChannel) {
                        return;
                    }
                    if (null == mNoteControl || null == mNoteControl.getForumNotePageList()) {
                        return;
                    }
                    if ("来吧".equals(mNoteControl.getForumNotePageList().getItemType()))
                        return;

                    // The note entity's category id and name are used first; each falls back on
                    // its own to the loaded page list when empty.
                    String categoryId = noteEntity.getCategoryId();
                    String categoryFromName = noteEntity.getCategoryName();
                    if (TextUtils.isEmpty(categoryId)) {
                        categoryId = mNoteControl.getForumNotePageList().getCategoryId();
                    }
                    if (TextUtils.isEmpty(categoryFromName)) {
                        categoryFromName = mNoteControl.getForumNotePageList().getCategoryName();
                    }
                    ForumModule forumModule = new ForumModule();
                    forumModule.setId(categoryId);
                    forumModule.setName(categoryFromName);
                    ActivityBuilder.showForumModuleActivity(NoteContentActivity.this, forumModule);
                }

                // Colors the channel like a user name and removes the underline a ClickableSpan
                // draws by default.
                @Override
                public void updateDrawState(TextPaint ds) {// 设置文字颜色
                    ds.setColor(getResources().getColor(R.color.username));
                    // 不显示下划线
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spanChannelName = new SpannableString(channelName);
            spanChannelName.setSpan(clickableSpan, 0, channelName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The span covers only the channel name, so the two trailing spaces are not clickable.
            ssb.append(spanChannelName).append("  ");
        }

        // 处理【点击量】
        ssb.append(getString(R.string.noteheader_clicked, clickCount) + "  ");
        ssb.append(getString(R.string.noteheader_replied, replyCount) + "  ");
        ssb.append(getString(R.string.noteheader_page, pageNo, pageToatal));

        return ssb;
    } // end buildHeaderInfos

}
