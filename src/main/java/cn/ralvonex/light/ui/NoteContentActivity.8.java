/*
 * Shows one forum note as a scrolling list of floors and handles the actions taken on it. onCreate
 * reads the launch flags and the note from the intent, and it finishes at once when no note entity
 * can be built. It then wires a NoteContentController to the list view and shares that controller,
 * the note and the nickname map with the reply, activity, share and reward helpers. The activity
 * registers itself as the controller's data listener, so onCreateLoadDataAsyncTask,
 * onCreateNoteContentListAdapter and onBeforeAddList feed the loading, the adapter and the
 * advertisement placement. onClick routes taps by view id.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.data.PageDBDataManager;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.ShareUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;

import de.greenrobot.event.c;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for a single note. Because onCreate can finish early, several helper fields may still
 * be null when later callbacks run.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase
        implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {
    // Base URL for the crowd-funding page. onClick appends itemId and articleId to it, so this
    // must end with the query separator.
    private static final String CONSTANT_WEB_ID = "https://crowdfund.example/m/redirectByArticle?";
    // Stocks the note refers to. onClick casts every element to ArticleStock, so only ArticleStock
    // instances may be stored here.
    private final List<Entity> mReferToStocks = new ArrayList<>();
    // Maps user id to nickname for secret boards. The same instance goes to the reply helper, the
    // activity helper and the list adapter, so later puts are visible to all of them.
    private final SparseArray<String> userTrueNamelist = new SparseArray<>();
    private String TAG = "NoteContentActivity";
    private ForumNote noteEntity;
    private NoteListView listView;
    private NoteShareDialogHelper mNoteShareDialogHelper;
    private AnimationUtils mAnimationUtils;
    private boolean mIsStockCategory;

    private boolean mIsFromModule;

    private boolean mIsOpenTwitter;

    // Set from the "CareProvider" extra. When true, the controller is told not to refresh unless
    // the user asks.
    private boolean mIsFromDownloadList = false;

    private EditText mDehydrationSearchKeyTv;

    private NoteContentController mNoteControl;
    private boolean mIsFromCommentRemind = false;
    // Updated by the list touch listener. It is true while the finger has moved above its start
    // point and false when it has moved below.
    private boolean mListViewScrollToBottom = true;
    // Taken from the launching intent. It is handed back unchanged as a result extra when a hidden
    // note is closed with back.
    private int mFoldCount = 0;
    private boolean mIsFromDraft = false;
    private Draft mDraft;

    // Only read from the intent when the screen was opened from a draft; otherwise it stays null.
    private String mDraftDatabaseId = null;
    private boolean mIsfromMarkupUpdate = false;

    private AudioLocalManager mNoteListAudioLocalManager;

    private NoteReplyHelper mNoteReplyHelper;
    private NoteContentActivityHelper mNoteContentActivityHelper;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private RewardNotificationHelper mRewardNotificationHelper;

    private UserActionForNote mUserActionForNote;

    private ClipboardManager mClipboardManager;
    private MicrobbsBo mMicrobbsBo;

    // Floor parsed from the redirect step string and passed to each new list adapter. It stays 0
    // when no step is given.
    private int mMaskFloor;

    private NoteReplyInputBar mInputBar;

    private HomeBroadcastReceiver homeListenerReceiver;
    private AudioManager mAudioManager;

    private View mResultView;
    // Attached to the first NoteContent row of page 1 in onBeforeAddList.
    private CyAdvertisement mFirstCyAdvertisement;
    // Attached to the row at index 30 in onBeforeAddList, when the ad check allows it.
    private CyAdvertisement mSecondCyAdvertisement;
    private RelativeLayout mRoot;

    // The input bar is hidden before the draft dialog is offered. If the dialog opens, the
    // activity stays and the result is not set, but GIFs are still recycled. When started by
    // Ribao, MainActivity is launched whether or not the dialog opens.
    @Override
    public void onBackPressed() {
        if (mInputBar != null) {
            mInputBar.hideSoftInput();
            mInputBar.hidePicturePreview();
        }
        boolean isOpenDlg = openSaveDraftDlg();
        if (mIsStartedByRibao) {
            startActivity(new Intent(NoteContentActivity.this, MainActivity.class));
        }
        if (!isOpenDlg) {
            if (mIsHideNoteContent) {
                Intent intent = new Intent();
                intent.putExtra("constant_fold_count", mFoldCount);
                // Result code 108 with the fold count is only returned for notes opened in hidden
                // mode.
                setResult(108, intent);
            }
            finish();
        }
        recycleGifs();
    }

    @Override
    public void onBeforeAddList(NoteContentController controller, List<Entity> dataList) {
        for (Entity item : dataList) {
            if (item instanceof NoteContent) {
                ((NoteContent) item).setHaveFixAd(false);
            }
        }
        if (mFirstCyAdvertisement != null && controller.getCurrentPageIndex() == 1 && dataList.size() > 0) {
            for (Entity item : dataList) {
                if (item instanceof NoteContent) {
                    ((NoteContent) item).setHaveFixAd(true);
                    ((NoteContent) item).setCyAdvertisement(mFirstCyAdvertisement);
                    // Only the first NoteContent gets the first ad.
                    break;
                }
            }
        }
        // The size must be above 30 because index 30 is read next; a list of exactly 30 entries
        // has no such index.
        if (mSecondCyAdvertisement != null && CyAdvertisementManager.shouldShowAd(this, mConfiguration, 10030125) && dataList.size() > 30) {
            Entity item = dataList.get(30);
            if (item instanceof NoteContent) {
                ((NoteContent) item).setHaveFixAd(true);
                ((NoteContent) item).setCyAdvertisement(mSecondCyAdvertisement);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        // The base class handles the click first, and the branches below then act on this
        // activity's own views.
        super.onClick(v);
        int id = v.getId();
        // One image view serves two actions, told apart by its tag: "back" closes and "refresh"
        // reloads. Any other tag does nothing.
        if (id == (R.id.image)) {
            if ("back".equals(v.getTag())) {
                onReadyToFinish();
                finish();
            } else if ("refresh".equals(v.getTag())) {
                onRefresh();
            }
        } else if (id == (R.id.channelView)) {
            clickChannel();
            UserEventStatistics.stateNoteEvent(this, R.string.stat_note_forummodule_click);
        } else if (id == (R.id.ribao_back_bt)) {
            onReadyToFinish();
            finish();
        } else if (id == (R.id.search_dehydration_btn)) {
            ContextUtils.hideSoftInput(NoteContentActivity.this, mDehydrationSearchKeyTv);
            searchNoteContent();
        } else if (id == (R.id.stock_1_name) || id == (R.id.stock_2_name)) {
            onClickStockName(id);
        } else if (id == (R.id.stocks_more)) {
            // Passes the selected stock, if any, and the note itself. The result returns under
            // request code 1102.
            Intent intentMore = new Intent(this, MoreStockActivity.class);
            ArticleStock selectedStock = null;
            for (Entity stock : mReferToStocks) {
                if (((ArticleStock) stock).isSelect()) {
                    selectedStock = ((ArticleStock) stock);
                    break;
                }
            }
            if (selectedStock != null) {
                intentMore.putExtra("stock_selected", selectedStock);
            }
            intentMore.putExtra("constant_note", noteEntity);
            startActivityForResult(intentMore, 1102);
        } else if (id == (R.id.hong_bao_small_ic)) {
            // Opening the red packet needs a login; otherwise the login screen opens for a result.
            // The statistic is recorded in both cases, and it differs for tribe boards.
            if (LoginUserManager.isLogined(getConfiguration())) {
                showHongbao();
            } else {
                ActivityBuilder.showLoginActivityForResult(this, 2, 102);
            }
            if (mIsSeretMicrobbs || mIsLaibaChannel) {
                UserEventStatistics.stateNoteEvent(NoteContentActivity.this, R.string.stat_qianghongbao_buluo);
            } else {
                UserEventStatistics.stateNoteEvent(NoteContentActivity.this, R.string.stat_qianghongbao);
            }
        } else if (id == (R.id.crowd_funding)) {
            Intent jumpIntent = new Intent(this, WebViewActivity.class);
            StringBuilder jumpUrl = new StringBuilder();
            // Example: category "stocks" and note id 123 give the base URL followed by
            // "itemId=stocks&articleId=123".
            jumpUrl.append(CONSTANT_WEB_ID).append("itemId=").append(noteEntity.getCategoryId()).append("&articleId=").append(noteEntity.getNoteId());
            jumpIntent.putExtra("constant_webview_url", jumpUrl.toString());
            jumpIntent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            startActivity(jumpIntent);
        } else if (id == (R.id.hong_bao_small_top)) {
            Log.d(TAG, "zzzz 点击右上角抢红包");
            if (LoginUserManager.isLogined(getConfiguration())) {
                doGradHongBao();
            } else {
                ActivityBuilder.showLoginActivityForResult(this, 2, 102);
            }
        } else if (id == (R.id.close) || id == (R.id.hongbao_result_bg_layout)) {
            // mResultView must already be set, since it is used here without a null check.
            mResultView.setVisibility(View.GONE);
        } else if (id == (R.id.tv_check_wallet)) {
            startActivity(new Intent(this, WalletActivity.class));
        } else if (id == (R.id.Iv_bg)) {
            // 点击背景不做处理

        } else if (id == (R.id.layout_wenda_xs)) {
            // A reward can only be started or raised while the note still accepts replies;
            // otherwise a toast explains why.
            if (mNoteControl.getForumNotePageList().isAllowReply()) {
                onClickReward(0);
            } else {
                ToastUtil.showToast(NoteContentActivity.this, "帖子已被扎口，不能发起或追加悬赏");
            }
        } else if (id == (R.id.layout_wenda_xs_close) || id == (R.id.layout_wenda_xs_timer)) {
            ActivityBuilder.showRewardDetailActivity(this, mNoteControl.getForumNotePageList().getOrderId());
        } else if (id == (R.id.txtXSReward)) {
            if (mNoteControl.getForumNotePageList().isAllowReply()) {
                requestData();
            } else {
                ToastUtil.showToast(NoteContentActivity.this, "帖子已被扎口，不能发起或追加悬赏");
            }
        }
    }

    @Override
    protected void onClickShare() {
        if (!mIsSeretMicrobbs) {
            ShareContent shareContent = ShareUtils.getShareContent(mNoteControl);
            mNoteShareDialogHelper.setShareContent(shareContent);
            mNoteShareDialogHelper.showShareDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mNoteControl != null) {
                mNoteControl.updateContentList(true);
            }
            if (mNoteShareDialogHelper != null && mNoteShareDialogHelper.isShareDialogShowing()) {
                mNoteShareDialogHelper.dismissShareDialog();
                ShareContent shareContent = ShareUtils.getShareContent(mNoteControl);
                mNoteShareDialogHelper.setShareContent(shareContent);
                mNoteShareDialogHelper.showShareDialog();
            }
            if (mNoteReplyHelper != null && mNoteReplyHelper.isPaySettingDialogShowing()) {
                mNoteReplyHelper.dismissPaySettingDialog();
                mNoteReplyHelper.showReplyPaySettingDialog();
            }
        }

        super.hideMainMenu();
        if (listView != null) {
            listView.initView(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        c.f().q(this);

        // Launch flags are read before super.onCreate, so any base-class code run there already
        // sees them.
        initSelectTime();

        mIsStartedByRibao = false;

        mConfiguration = ApplicationController.getConfiguration(this);

        mIsBlog = getIntent().getBooleanExtra("is_blog", false);
        mIsHideNoteContent = getIntent().getBooleanExtra("is_hide", false);
        mIsFromIssue = getIntent().getBooleanExtra("constant_issue_flag", false);
        mIsFromModule = getIntent().getBooleanExtra("is_from_module", false);
        mIsSeretMicrobbs = getIntent().getBooleanExtra("constant_secretbbs_flag", false);
        mIsLaibaChannel = getIntent().getBooleanExtra("constant_laiba_flag", false);
        mIsOpenTwitter = getIntent().getBooleanExtra("from_twitter", false);
        mIsFromDownloadList = getIntent().getBooleanExtra("CareProvider", false);
        mIsfromMarkupUpdate = getIntent().getBooleanExtra("FromMarkupUpdate", false);
        mIsFromCommentRemind = getIntent().getBooleanExtra("FromCommentRemind", false);
        mFoldCount = getIntent().getIntExtra("constant_fold_count", 0);

        Serializable noteIntentEntity = getIntent().getSerializableExtra("constant_note");
        // On both failure paths super.onCreate is still called before finish, as Android requires
        // for every onCreate.
        Entity entity = createParamEntity(noteIntentEntity);
        if (entity == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        noteEntity = getNoteEntity(entity);
        if (noteEntity == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Marks notes in the "stocks" category.
        if (noteEntity.getCategoryId() != null && noteEntity.getCategoryId().equals("stocks")) {
            mIsStockCategory = true;
        }

        // 子类型是问答或者帖子类型是问答的来自于问答
        if ("问答".equals(noteEntity.getSubItem()) || "问答".equals(noteEntity.getNoteType())) {
            mIsFromWenda = true;
        }

        initUserActionForNote();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_main);

        SystemBarCompatUtils.setActionBarActivityTranslucent(this);

        mRoot = (RelativeLayout) findViewById(R.id.rlnotecontent);

        applyThemeWithConfigArg();

        mMicrobbsBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        // A secret board opened without board data gets a built one. The board id is the category
        // id when it parses as an integer; otherwise it is the note id. A null category makes
        // parseInt throw, so the note id is used then as well.
        if (mIsSeretMicrobbs && mMicrobbsBo == null) {
            mMicrobbsBo = new MicrobbsBo();
            if (mIsSeretMicrobbs) {
                String boardId = noteEntity.getCategoryId();
                try {
                    Integer.parseInt(noteEntity.getCategoryId());
                } catch (Exception e) {
                    boardId = "" + noteEntity.getNoteId();
                }
                mMicrobbsBo.setId(boardId);// 版块ID不是数字时用帖子ID代替
            }
            mMicrobbsBo.setPermission(3);
        }

        // Nicknames come from the intent list when it is present, and entries with empty names are
        // skipped. With no list, they are fetched in the background, but only when board data
        // exists and the user is logged in.
        if (mIsSeretMicrobbs) {
            List<Entity> userList = (List<Entity>) getIntent().getSerializableExtra("secret_note_userlist");
            if (userList != null) {
                for (Entity user : userList) {
                    UserNickName userNickName = (UserNickName) user;
                    if (!TextUtils.isEmpty(userNickName.getUserNickName())) {
                        userTrueNamelist.put(userNickName.getUserId(), userNickName.getUserNickName());
                    }
                }
            } else {
                if (mMicrobbsBo != null && LoginUserManager.isLogined(getConfiguration()))
                    (new UserNickNameAsyncTask()).execute();
            }
        }

        // listView and mInputBar are used right after this call, so they must be set up by then.
        onInitViews(savedInstanceState);

        mRewardNotificationHelper = new RewardNotificationHelper(this, this, noteEntity);

        mNoteControl = getNoteContentController(listView, noteEntity);
        mNoteControl.setOnAccessDataListener(this);

        // The sub-item is used as the source type when it is not empty; otherwise the note type is
        // used.
        mNoteControl.setFromType(StringUtils.isNotEmpty(noteEntity.getSubItem()) ? noteEntity.getSubItem() : noteEntity.getNoteType());
        mNoteControl.setmIsFromWenda(mIsFromWenda);

        // 如果要显示离线浏览帖子，不再刷新
        if (mIsFromDownloadList) {
            mNoteControl.setNoRefreshUnlessUserCalled();
        }

        mNoteReplyHelper = new NoteReplyHelper(this, savedInstanceState, mNoteControl, noteEntity,
                getConfiguration(), mMicrobbsBo, mIsSeretMicrobbs, mIsLaibaChannel, userTrueNamelist, mInputBar);
        mNoteReplyHelper.setDraftSaver(this);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mNoteReplyHelper.setAudioTrue();

        mNoteListAudioLocalManager = new AudioLocalManager(this);
        mInputBar.setContentAudioLocalManager(mNoteListAudioLocalManager);
        mIsFromDraft = getIntent().getBooleanExtra("from_draft", false);
        if (mIsFromDraft) {
            mDraft = (Draft) getIntent().getSerializableExtra("draft_data");
            mDraftDatabaseId = getIntent().getStringExtra("draft_openid");
        }

        mNoteContentActivityHelper = new NoteContentActivityHelper(this, mNoteControl, mNoteReplyHelper,
                noteEntity, getConfiguration(), mMicrobbsBo, mIsSeretMicrobbs, mIsLaibaChannel, userTrueNamelist);

        PageDBDataManager.PageInfo pageInfo = PageDBDataManager.getNotePageInfo(this, noteEntity);
        // A note counts as first visited when no page info is stored or the stored page index is
        // below 1.
        boolean isFirstVisit = pageInfo == null || pageInfo.getPageIndex() < 1;
        // 可选的跳转页码和楼层
        Integer page = getIntent().getIntExtra("redirect_arg_page_no", -1);
        // The -1 default marks that no page was given and is turned into null for the controller.
        page = page == -1 ? null : page;
        String step = getIntent().getStringExtra("redirect_arg_step_str");
        if (!TextUtils.isEmpty(step)) {
            // Any non-empty step must be numeric, or parseInt throws here.
            mMaskFloor = Integer.parseInt(step);
        }

        mNoteControl.setIsFromDownloadList(mIsFromDownloadList);

        mNoteControl.initNote(savedInstanceState, entity, page, step, isFirstVisit, mUserActionForNote.getReadMode() == 1);
        // Owner-only mode is on only when the note is not hidden and the read mode is 1. For
        // example, hidden true gives false, and hidden false with read mode 1 gives true.
        mNoteControl.setIsShowOwnerOnly(mIsHideNoteContent
                || mUserActionForNote.getReadMode() != 1 ? false : true);
        mNoteContentActivityHelper.setScreenOrientation();
        if (!mIsSeretMicrobbs) {
            mNoteShareDialogHelper = new NoteShareDialogHelper(this, new ShareExecutor(this));
            mNoteShareDialogHelper.setIsBulu(mIsLaibaChannel);
        }

        // Detects vertical swipes on the list. A drag counts only when its vertical distance is
        // above 100 px and larger than its horizontal distance. Example: start y 500 and end y 350
        // give dY -150, so onPullUp runs. Returning false lets the list keep its own scrolling.
        listView.addOnTouchListener(new View.OnTouchListener() {

            private int startX = 0;

            private int startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int endX = (int) event.getX();
                    int endY = (int) event.getY();
                    int dX = endX - startX;
                    int dY = endY - startY;
                    if (Math.abs(dY) > 100 && Math.abs(dY) > Math.abs(dX)) {
                        if (dY > 0) {
                            onPullDown();
                        } else {
                            onPullUp();
                        }
                    }
                } else {
                    // Intermediate events compare with the down point, so the direction reflects
                    // the whole drag so far.
                    int dY = (int) event.getY() - startY;
                    // 手指上移时视为向底部滚动
                    if (dY != 0) {
                        mListViewScrollToBottom = dY >= 0 ? false : true;
                    }
                }

                checkAndUpdateFullScreenButtonVisibility();
                return false;
            }
        });

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mAnimationUtils = new AnimationUtils(NoteContentActivity.this);
        mAnimationUtils.setRewardNotificationExitListener(mRewardNotificationHelper);

        // The receiver listens for system dialogs closing and holds the input bar. A registration
        // failure is only printed and does not stop the screen.
        homeListenerReceiver = new HomeBroadcastReceiver(mInputBar);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            this.registerReceiver(homeListenerReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bottom toolbar guide mask is skipped for Q&A notes.
        if (!mIsFromWenda) {
            MaskHelper.checkFirstVisitAndShowMask(this, mConfiguration, "firstinto_bottom_toolbar", R.layout.bottom_toolbar_guide_layout, false);
        }
        loadTianyabeiAndShangjin();

        loadUserZuanLevel();

        builMsgDialog();
        refreshAd();
    }

    @Override
    public LoadDataAsyncTask onCreateLoadDataAsyncTask(Context context,
                                                       AsyncLoadDataListener asyncLoadDataListener,
                                                       Object param,
                                                       String paramType) {
        mRewardNotificationHelper.loadNotification();
        return new LoadDataAsyncTaskEx(context, getConfiguration(), asyncLoadDataListener, param,
                paramType);
    }

    @Override
    public NoteContentListAdapterBase onCreateNoteContentListAdapter(ForumNotePageList pageList, List<Entity> data) {
        if ("来吧".equals(pageList.getItemType())) {
            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }
        NoteContentListAdapterBase noteContentListAdapter = new NoteContentListAdapter(
                this, getConfiguration(), pageList, listView, data, mNoteListAudioLocalManager,
                mNoteContentActivityHelper, false, mIsSeretMicrobbs, mMicrobbsBo, mIsFromWenda);

        if (mIsSeretMicrobbs) {
            ((NoteContentListAdapter) noteContentListAdapter).setUserTrueNameList(userTrueNamelist);
        }
        mNoteContentListAdapter = noteContentListAdapter;
        ((NoteContentListAdapter) noteContentListAdapter).setMaskFloor(mMaskFloor);
        ((NoteContentListAdapter) noteContentListAdapter).setIsBlog(mIsBlog);

        ((NoteContentListAdapter) noteContentListAdapter).setIsBulu(mIsSeretMicrobbs || mIsLaibaChannel);

        ((NoteContentListAdapter) noteContentListAdapter).setIsHideNoteContent(mIsHideNoteContent);

        ((NoteContentListAdapter) noteContentListAdapter).setOnEventListener(new OnEventListener() {
            // Shows the like-success toast whatever floor is reported.
            @Override
            public void onEvent(int floor) {
                showZanSuccessToast();
            }
        });
        return noteContentListAdapter;
    }

    // Callback that carries a floor number; the adapter listener shown here ignores that number.
    public interface OnEventListener {
        void onEvent(int floor);
    }
}
