/*
 * Shows one reply of a forum post with its comment thread, and lets the signed-in user post a new
 * comment to that reply. onCreate reads the reply, the post's page list and several flags from the
 * launching Intent. It then builds the header through NoteContentView and the list through
 * CommentListAdapter, and starts a LOADTYPE_ORDER load. Each load runs through
 * LoadDataAsyncTaskEx: it calls onGetAsyncLoadData to fetch, passes each published page to
 * onAsyncLoadUpdateDataProcess, and ends in onGetAsyncLoadDataCompleted. All three share
 * mCommentList, mCurrentPageIndex and mNoteContent. A global layout listener compares the root's
 * visible bottom with its first measured value, switching the bottom bar between a one-line input
 * and a tall editor topped by a cover window.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.download.DownloadManagerHelper;
import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.AdapterPhoneConfig;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.CommentListAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.audio.AudioPlayer;
import cn.ralvonex.light.audio.AudioUtils;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.event.NoteOrderEvent;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.SecretMicroBBSUserInfoActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.ReportHelper;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.share.CommentShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.light.util.OnNoteContentUrlClickListener;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.AudioPlayView;
import cn.ralvonex.light.view.NoteContentView;
import cn.ralvonex.light.view.VoiceLinearLayout;
import cn.ralvonex.light.widget.CollapsibleNoteContentTextView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.MediaNoteItem;
import cn.ralvonex.note.NoteContentImageHelper;
import cn.ralvonex.note.NoteImageSpan;
import cn.ralvonex.note.NoteImageSpanHelper;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.note.view.NoteLayoutView;
import cn.ralvonex.option.ScreenOrientationModeEnum;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ClipboardUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import cn.ralvonex.util.ToastUtil;
import cn.ralvonex.view.RalvonexPicture;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 帖子回帖的页面
 */
public class NoteCommentActivity extends ActionBarActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, OnNoteOptionListener, AudioPlayer.IPlayListener {

    /**
     * Values of mState. NONE means the body fits in DEFAULT_MAX_LINE_COUNT lines and has no
     * toggle. SHRINKUP means it is clamped to that many lines. SPREAD means all lineCount lines
     * are shown.
     */
    private final static int COLLAPSIBLE_STATE_NONE = 0;
    private final static int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private final static int COLLAPSIBLE_STATE_SPREAD = 2;
    /**
     * Task types carried in TaskData and switched on in onGetAsyncLoadData,
     * onAsyncLoadUpdateDataProcess and onGetAsyncLoadDataCompleted. REPLY posts a comment and then
     * fetches page 1. COMMENT fetches a comment page. ORDER fetches the reply together with one
     * comment page in a given order.
     */
    private final static int LOADTYPE_REPLY = 5;
    private final static int LOADTYPE_COMMENT = 7;
    private final static int LOADTYPE_ORDER = 8;
    /**
     * Enforced in two places: a LengthFilter appended in initView caps the text, and the
     * TextWatcher shows how many characters remain.
     */
    private final int MAX_COMMENT_LENGTH_140 = 140;

    private static final int DEFAULT_MAX_LINE_COUNT = 4;
    /**
     * Static hand-off set by the launcher before starting this activity. onCreate copies it into
     * mUserTrueNamelist and sets it back to null, so a later launch does not see this launch's
     * map.
     */
    public static SparseArray<String> ArgUserTrueNamelist = null;
    /**
     * A page that returns at least this many comments is taken as a sign that more may exist;
     * onAsyncLoadUpdateDataProcess uses it to decide whether to append the load-more sentinel.
     */
    private final static int PAGE_SIZE = 10;

    private PullToRefreshListView mListView;
    private CommentListAdapter listAdapter = null;
    private EditText editContent;
    private LinearLayout layout;
    /**
     * Backing list shared by reference with CommentListAdapter, so changes show after
     * notifyDataSetChanged. It may end with a NoteComment sentinel whose downLoadMore flag is set.
     * The sentinel is dropped before the next page is appended and cleared with the list on page
     * 1.
     */
    private final List<Entity> mCommentList = new ArrayList<>();

    private NoteContent mNoteContent;
    private PopupWindow commentsPopupWindow;
    /**
     * Page last applied by onAsyncLoadUpdateDataProcess. Both the pull-up gesture and the
     * load-more row ask for this value plus one.
     */
    private int mCurrentPageIndex; // 当前页码
    private boolean isCommented = false;

    private View header; //帖子下面，加载更多之上的正文、附件 蓝吧的声音、圈子帖子正文（属于noteHeaderView第一个大View）
    private NoteEditText noteEditTextOriginContent;
    private View noteitem_layout_origin;//回复原文（属于noteHeaderView第一个大View）
    private TextView desc;//下载正文描述文本
    private TextView descOp;//展开折叠按钮
    private int mState;//折叠展开状态变量
    private int lineCount;//文本的行数
    private UserConfiguration userConfiguration;
    private int fontSize;

    private LinearLayout mBottomBar;//评论的底部操作layout
    private TextView mContentNum;//字数显示

    private ForumNote forumNote;
    private ForumNotePageList mForumNotePageList;
    private boolean mIsForum;
    private TextView mTextViewCommentNum;//回帖评论按钮
    private MenuItem mShareItem;
    private CommentShareDialogHelper mShareDialogHelper;
    private String mSubItem;
    private boolean mIsFromWenda;
    private boolean mIsSeretMicrobbs;
    private boolean mIsLaiba;
    private MicrobbsBo mMicrobbsBo;
    public static final String ARG_MICROBBS = "micro_bbs";

    private SparseArray<String> mUserTrueNamelist;
    /**
     * Written only by loadComment(int); loadData reuses it, so a NoteOrderEvent changes the order
     * for every later page.
     */
    private int mOrder; //加载评论的排序方式，加载更多时不改变当前的排序方式

    private View noteHeaderView;
    private NoteContentView noteContentView;
    private boolean mIsMutilImageMode;
    private View mMainLayout;
    private boolean isPause;
    private boolean toSeeComments;
    private HomeBroadcastReceiver homeListenerReceiver;
    private Configuration configuration;

    private ShareDialogHelper mShareScreenShotDialogHelper;
    private NoteImageSpanHelper mNoteImageSpanHelper;
    private ImageLoader imageLoader;
    private AnimationUtils mAnimationUtils;

    /**
     * When the input gains focus while nobody is logged in, focus is dropped at once and the login
     * screen opens with request code 2, so typing cannot start logged out.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !LoginUserManager.isLogined(configuration)) {
                editContent.clearFocus();
                ActivityBuilder.showLoginActivity(NoteCommentActivity.this, 2);
            }
        }
    };

    private LinearLayout mCoverView;//点击回复按钮时出现的遮照用于隐藏除actionbar外不然键盘弹出时的View
    private WindowManager mWindowManager;//除actionbar外不然键盘弹出时的View的WindowManager
    /**
     * Set only after addView succeeds, so hideCoverView calls removeView only for a cover that is
     * actually attached.
     */
    private boolean mIsAddCoverView;

    /**
     * Counts successful comment posts and reward results. onBack sets RESULT_OK whenever it is
     * non-zero, so the caller learns that something changed.
     */
    private int mIsCommentSuccess = 0;

    private int mCommentCount; //帖子本身的评论数,用于判断当前是否需要显示加载更多
    /**
     * Created lazily on the first voice-message click and registered with this activity as play
     * listener; onStop stops it if it is playing.
     */
    private AudioLocalManager mNoteListAudioLocalManager; //帖子详情播放

    /**
     * Saves the displayed list, sentinel included, and the page index. On re-creation onCreate
     * restores these instead of the comments embedded in the reply extra. The cast works because
     * mCommentList is always an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("instance_data2", (ArrayList) mCommentList);
        outState.putInt("instance_page_index", mCurrentPageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_comment);

        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        // Needed for onEventMainThread(NoteOrderEvent); the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        configuration = ApplicationController.getConfiguration(this);
        // The "constant_data" extra must be present, because it is dereferenced on the next line.
        mNoteContent = (NoteContent) this.getIntent().getSerializableExtra("constant_data");
        mNoteContent.setCyAdvertisement(null);
        forumNote = (ForumNote) getIntent().getSerializableExtra("constant_forumid");
        mIsForum = getIntent().getBooleanExtra("is_from_module", false);
        mSubItem = getIntent().getStringExtra("constant_qa_sign");
        //是否评论列表进入的
        mIsFromComment = getIntent().getBooleanExtra("is_comment", false);
        // Question-type posts are recognised by the "constant_qa_sign" extra equalling the
        // R.string.quiz text. A null extra simply gives false.
        if (getResources().getString(R.string.quiz).equals(mSubItem)) {
            mIsFromWenda = true;
        } else {
            mIsFromWenda = false;
        }
        // Resets the play state so the header's audio view starts stopped, even if the reply was
        // playing on the previous screen.
        mNoteContent.setPlayState(NoteContent.STOP_STATE); //默认播放按钮显示为暂停状态
        if (mNoteContent != null) {
            mCommentCount = mNoteContent.getCommentCount();
        }
        mForumNotePageList = (ForumNotePageList) this.getIntent().getSerializableExtra("constant_note");
        mIsSeretMicrobbs = getIntent().getBooleanExtra("constant_secretbbs_flag", false);
        mIsLaiba = getIntent().getBooleanExtra("constant_laiba_flag", false);
        mMicrobbsBo = (MicrobbsBo) this.getIntent().getSerializableExtra(ARG_MICROBBS);
        // Takes the static map before clearing it; in a secret micro-community initView uses it to
        // replace the author name.
        mUserTrueNamelist = ArgUserTrueNamelist;
        ArgUserTrueNamelist = null;
        // A restored state wins over the Intent's comments, so the pages the user had already
        // loaded come back after re-creation.
        if (savedInstanceState != null) {
            mCurrentPageIndex = savedInstanceState.getInt("instance_page_index");
            List tmpCommentList = (List<Entity>) savedInstanceState.getSerializable("instance_data2");
            if (tmpCommentList != null) {
                mCommentList.addAll(tmpCommentList);
            }
        } else {
            if (mNoteContent != null && mNoteContent.getCommentList() != null) {
                mCommentList.addAll(mNoteContent.getCommentList());
            }

        }
        // This one padding dimension, doubled, serves as both minimum width and minimum height for
        // image spans in the reply text.
        int noteImageMinWidth = (int) getResources().getDimension(R.dimen.noteitem_side_padding);
        imageLoader = ImageLoaderUtils.createImageLoader(this);
        mNoteImageSpanHelper = new NoteImageSpanHelper(this, imageLoader, mForumNotePageList.getCategoryId(), mForumNotePageList.getNoteId(), noteImageMinWidth * 2, noteImageMinWidth * 2);
        // initView must run before the first load and before onNightModeChanged, because both use
        // mListView, listAdapter, noteContentView and the bottom-bar views it creates.
        initView();
        // The first load asks for order 2 when the page was opened from a comment entry and order
        // 1 otherwise. loadComment(int) stores the order in mOrder, so later pages keep it.
        if (mIsFromComment) {
            loadComment(2);
        } else {
            loadComment(1);
        }
        onNightModeChanged();
        toSeeComments = getIntent().getBooleanExtra("boolean_value", false);

        // Unless the caller only wants to read comments, a logged-in user gets the input focused
        // at once. The layout listener then expands the editor when the keyboard appears.
        if (!toSeeComments && LoginUserManager.isLogined(configuration)) {
            editContent.requestFocus();
        }
        mAnimationUtils = new AnimationUtils(this);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS to catch the home key; the receiver is
        // unregistered in onDestroy.
        homeListenerReceiver = new HomeBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeListenerReceiver, filter);
    }
    /**
     * When true, initView skips filling the reply body and adds the title rows from showHeader.
     * The body is filled only when the LOADTYPE_ORDER result arrives.
     */
    private boolean mIsFromComment; //是否评论按钮进来的

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showBackDependBrand(getSupportActionBar(), true);
    }

    /**
     * Maps the user's orientation setting to a requested orientation. LANDSCAPE and PORTRAIT are
     * fixed, and any other value leaves rotation to the user.
     */
    private void setScreenOrientation() {
        ScreenOrientationModeEnum screenOrientationMode = UserConfigurationUtils.getConfig(this).getScreenOrientationMode();
        if (screenOrientationMode == ScreenOrientationModeEnum.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screenOrientationMode == ScreenOrientationModeEnum.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    private void initView() {
        // Read once here. With pictures present, it decides whether the body uses NoteLayoutView
        // (multi-image mode) or inline image spans in the collapsible text view.
        mIsMutilImageMode = DeviceUtils.isNoteAlterMode();
        mMainLayout = findViewById(R.id.main_rlayout);

        // This listener drives the keyboard-dependent layout of the bottom bar; see
        // mOnGlobalLayoutListener.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        setTitle(getString(R.string.note_commet_title, mNoteContent.getStepNumber()));


        mListView = (PullToRefreshListView) this.findViewById(R.id.listview);
        noteContentView = new NoteContentView(this, false, mIsFromWenda);
        noteContentView.setmIsFromComment(mIsFromComment);
        noteContentView.setIsInComment(true);
        noteContentView.setIsBulu(mIsLaiba || mIsSeretMicrobbs);

        // fillOriginData returns the editor for the quoted original text, or null. When it exists,
        // it gets picture spans or plain text and a font size 2 sp below the user setting.
        noteEditTextOriginContent = noteContentView.fillOriginData(mNoteContent, onContentTouchListener);
        noteContentView.fillPayment(mNoteContent, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ContextUtils.showToast(NoteCommentActivity.this, R.string.pay2read_cannot_pay_tip);
                return null;
            }
        });

        userConfiguration = UserConfigurationUtils.getConfig(this);
        fontSize = userConfiguration.getFontSize();
        if (noteEditTextOriginContent != null) {
            if (mNoteContent.hasOriginPicture()) {
                NoteContentImageHelper.setContentImageText(mListView.getRefreshableView(), mNoteImageSpanHelper, noteEditTextOriginContent,
                        mNoteContent.getOriginContent(), NoteUtil.SHOWPICTURETYPEENUM.BIG, -1, mNoteContent.hasOriginPicture(), true,
                        mForumNotePageList.getSmallPictureUrlBase(), mForumNotePageList.getMiddlePictureUrlBase());
            } else {
                noteEditTextOriginContent.setText(mNoteContent.getOriginContent());
            }
            noteEditTextOriginContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize - 2);
        }
        noteitem_layout_origin = noteContentView .findViewById(R.id.noteitem_layout_origin);
        // A reply opened from a comment entry gets its body only in onAsyncLoadUpdateDataProcess.
        // Otherwise it is filled here from the Intent data, and again when the order load returns.
        if (!mIsFromComment) {
            CollapsibleNoteContentTextView contentTextview =  noteContentView.fillData(mNoteContent, mForumNotePageList, this,
                    // 正文不用 OnNoteContentUrlClickListener，
                    // NoteContentImageHelper.setContentImageText（）里也不支持drawable的replace的url跳转。
                    onContentTouchListener, this, false, false, null);

            if (contentTextview != null) {
                final NoteLayoutView noteLayoutViewGroup = noteContentView.getExtraViewGrop();
                // true keeps the collapsible text view; false switches to NoteLayoutView for
                // pictured replies in multi-image mode. A Throwable while filling is printed, and
                // the visibility lines below still run with whatever showOld holds at that point.
                boolean showOld = true;
                try {
                    if (mNoteContent.getHasPicture()) {
                        if (mIsMutilImageMode) {
                            showOld = false;
                            // The text color follows night mode. The background resource comes
                            // from StyleUtils and is applied to the layout group after filling.
                            int textColor = mUserConfiguration.isNightMode() ? getResources().getColor(R.color.color_afafaf) : getResources()
                                    .getColor(R.color.noteitem_content_text);
                            int nightModeColor = StyleUtils.getCommenColorfffff(this);
                            setContentListImageText(mListView.getRefreshableView(),noteLayoutViewGroup, (NoteEditText) contentTextview.getDesc(),
                                    mNoteContent,fontSize, textColor, nightModeColor);
                            noteLayoutViewGroup.setBackgroundResource(nightModeColor);
                        } else {
                            NoteContentImageHelper.setContentImageText(mListView.getRefreshableView(), mNoteImageSpanHelper, contentTextview.getDesc(),
                                    mNoteContent.getContent(), NoteUtil.SHOWPICTURETYPEENUM.BIG, -1, mNoteContent.getHasPicture(), true,
                                    mForumNotePageList.getSmallPictureUrlBase(), mForumNotePageList.getMiddlePictureUrlBase());
                            // The collapse toggle exists only in the inline-span path and the
                            // plain-text path. Multi-image mode always shows the full layout
                            // group.
                            desc = contentTextview.getDesc();
                            descOp = contentTextview.getCommentDescOp();
                            if (desc != null && descOp != null) {
                                setDescLine();
                            }
                        }
                    } else {
                        desc = contentTextview.getDesc();
                        descOp = contentTextview.getCommentDescOp();

                        if (desc != null && descOp != null) {
                            desc.setText(mNoteContent.getContent());
                            setDescLine();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Exactly one of the two body views stays visible, and the body text uses the full
                // user font size, unlike the quoted original.
                contentTextview.setVisibility(showOld ? View.VISIBLE : View.GONE);
                noteLayoutViewGroup.setVisibility(showOld ? View.GONE : View.VISIBLE);
                contentTextview.getDesc().setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            }
        }
        //评论详情页帖子正文播放状态是暂停
        ImageView playView = (ImageView)noteContentView.findViewById(R.id.noteitem_play);
        // The play button is hidden here; playback state is reflected through the AudioPlayView
        // found by tag in the play callbacks.
        playView.setVisibility(View.GONE);

        noteContentView.fillAudioData(mNoteContent, false, false, this, onContentTouchListener);
        //隐藏回复按钮
        noteContentView.findViewById(R.id.comment).setVisibility(View.GONE);
        // showHeader runs before the reply view is added, so its two rows appear above the reply
        // in the list.
        if (mIsFromComment) {
            showHeader();
        }
        // isSelectable is false, so taps on the reply header never reach onItemClick.
        mListView.getRefreshableView().addHeaderView(noteContentView, null, false);

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//评论有可能分多页，所以需要加载更多，需要设置
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 with the current order; page 1 clears the list in
                // onAsyncLoadUpdateDataProcess.
                loadData(true, 1);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one applied; mCurrentPageIndex only moves once
                // that page arrives.
                int nextPageIndex = mCurrentPageIndex + 1;
                loadData(false, nextPageIndex);
            }
        });

        mListView.setOnItemClickListener(this);
        OnNoteContentUrlClickListener listener = new  OnNoteContentUrlClickListener(this, configuration, mIsSeretMicrobbs,mMicrobbsBo);
        // The adapter receives the post author's id and a URL click listener that carries the
        // secret micro-community flag and its MicrobbsBo.
        listAdapter = new CommentListAdapter(this, mCommentList, mForumNotePageList.getAuthorId(), listener, this,true);
        // Comment rows use the user font size minus 2, matching the quoted original.
        listAdapter.setFontSize(mUserConfiguration.getFontSize() - 2);
        listAdapter.setResId(R.layout.comment_listview_item2);
        mListView.setAdapter(listAdapter);

        mWindowManager = getWindowManager();
        // The cover is a plain colored band; its text is hidden, and showCoverView places it over
        // the status and action bars.
        mCoverView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.float_layout, null);
        mCoverView.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        mCoverView.setBackgroundColor(getResources().getColor(R.color.tip_textview_bg_color));

        editContent = (EditText) this.findViewById(R.id.content);
        editContent.setOnClickListener(this);

        editContent.setOnFocusChangeListener(mOnFocusChangeListener);

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Shows how many characters remain, clamped at 0. For example, 135 typed characters
            // show 5. At 140, the filter's cap, it shows 0 and shows a toast on each change at the
            // limit.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && charSequence.length() >= 0) {
                    int length = MAX_COMMENT_LENGTH_140 - charSequence.length();
                    if (length < 0) {
                        length = 0;
                    }
                    mContentNum.setText(getString(R.string.content_num_str, length));
                    if (charSequence.length() >= MAX_COMMENT_LENGTH_140) {
                        //写不下了...
                        ContextUtils.showToast(NoteCommentActivity.this, R.string.meet_max_comment_length);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The send key only hides the keyboard, and returning false leaves default handling in
        // place. The layout listener then collapses the bar, and when the page was not opened to
        // read comments and nothing is being posted, it also closes the activity.
        editContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    editContent.requestFocus();
                    ContextUtils.hideSoftInput(NoteCommentActivity.this, editContent);
                }
                return false;
            }
        });

        //设置字数限制;
        InputFilter filter[] = null;
        // Appends the length limit to any existing filters instead of replacing them. For example,
        // two existing filters give a three-element array with the LengthFilter last.
        InputFilter oldFilters[] = editContent.getFilters();
        if (oldFilters != null && oldFilters.length > 0) {
            filter = new InputFilter[oldFilters.length + 1];
            for (int i = 0; i < oldFilters.length; i++) {
                filter[i] = oldFilters[i];
            }
        } else {
            filter = new InputFilter[1];
        }
        filter[filter.length - 1] = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH_140);
        editContent.setFilters(filter);

        TextView author = (TextView) noteContentView.findViewById(R.id.noteitem_author);
        // In a secret micro-community the author name is looked up by author id in
        // mUserTrueNamelist, and the current text is kept when there is no entry.
        if (mIsSeretMicrobbs) {
            if (mUserTrueNamelist != null) {
                author.setText(mUserTrueNamelist.get(mNoteContent.getAuthorId(), author.getText().toString()));
            }
        }

        mBottomBar = (LinearLayout) this.findViewById(R.id.bottom_bar);
        mContentNum = (TextView) this.findViewById(R.id.content_num);
        mContentNum.setText(getString(R.string.content_num_str, MAX_COMMENT_LENGTH_140));
        // The send and cancel buttons in the bottom bar are both dispatched through onClick.
        WidgetUtils.setOnClickListener(mBottomBar, new int[] { R.id.btnsend_ext, R.id.btnsend_cancle }, this);

        mWindowManager = getWindowManager();
        mCoverView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.float_layout, null);
        mCoverView.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        mCoverView.setBackgroundColor(getResources().getColor(R.color.tip_textview_bg_color));
        // Question-type posts hide the comment count on the reply header.
        if (mIsFromWenda) {
            noteContentView.findViewById(R.id.comment_count_tv).setVisibility(View.GONE);
        }
        noteContentView.findViewById(R.id.note_content_split).setVisibility(View.GONE);
    }

    /**
     * Adds two non-selectable rows above the reply. The first holds the post title and clickable
     * author and back-to-post links, and the second is a styled separator. Both take their colors
     * from StyleUtils, which chooses per night mode.
     */
    private void showHeader() {
        View header = View.inflate(this, R.layout.comment_listview_item_header, null);
        header.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        header.findViewById(R.id.header).setBackground(
                StyleUtils.getDrawable(this, R.drawable.comment_listview_item_bg_header, R.drawable.comment_listview_item_bg_header_n));
        ((TextView) header.findViewById(R.id.title)).setTextColor(StyleUtils.getColorOnMode(this, R.color.color_000000));
        mAuthor = ((TextView) header.findViewById(R.id.post_author));
        mAuthor.setOnClickListener(this);
        TextView mPostBack = ((TextView) header.findViewById(R.id.post_back));
        mPostBack.setOnClickListener(this);
        ((TextView) header.findViewById(R.id.title)).setText(mForumNotePageList.getTitle());
        mListView.getRefreshableView().addHeaderView(header, null, false);

        View header2 = View.inflate(this, R.layout.comment_listview_item_header2, null);
        header2.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_efefef));
        header2.findViewById(R.id.header).setBackground(
                StyleUtils.getDrawable(this, R.drawable.comment_listview_item_bg_header2, R.drawable.comment_listview_item_bg_header2_n));
        mListView.getRefreshableView().addHeaderView(header2, null, false);
    }

    /**
     * Set only by showHeader. onAsyncLoadUpdateDataProcess writes the reply writer's name into it
     * once the order load arrives.
     */
    private TextView mAuthor;

    /**
     * 处理正文中图片和链接的点击
     */
    protected boolean onClickContentView(TextView textView, boolean hasPicture, MotionEvent event, boolean isPaid) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (hasPicture) {
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Only a span inside the horizontal band checked by isNoteImageSpanArea counts as an
            // image tap; a tap beside the picture falls through to link handling.
            DynamicDrawableSpan[] spans = textView.getEditableText().getSpans(off, off, DynamicDrawableSpan.class);
            if (spans.length > 0) {
                DynamicDrawableSpan dynamicDrawableSpan = spans[0];
                if (dynamicDrawableSpan != null && isNoteImageSpanArea(textView, dynamicDrawableSpan, event)) {
                    if (dynamicDrawableSpan instanceof NoteImageSpan) {
                        NoteImageSpan noteImageSpan = (NoteImageSpan) dynamicDrawableSpan;
                        onNoteImageClicked(mForumNotePageList, noteImageSpan.getImageUrl(), noteImageSpan.getImageSrcUrl(), isPaid);
                    } else {
                        AnimatedImageSpan animatedImageSpan = (AnimatedImageSpan) dynamicDrawableSpan;
                        // The viewer opens for an already playing animation, an unknown or non-BIG
                        // display type, or API levels below 21. Only the remaining case starts the
                        // animation in place.
                        if (animatedImageSpan.isPlaying() || animatedImageSpan.getShowPicType() == null
                                || animatedImageSpan.getShowPicType() != NoteUtil.SHOWPICTURETYPEENUM.BIG || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            onNoteImageClicked(mForumNotePageList, animatedImageSpan.getImageUrl(), animatedImageSpan.getImageSrcUrl(),
                                    isPaid);
                        } else {
                            NoteImageSpanHelper.startAnimatedImageSpan(animatedImageSpan.getImageUrl(), animatedImageSpan.getFirstDrawable()
                                            .getBitmap(), textView, imageLoader,
                                    animatedImageSpan);
                            // After one animation starts, every other AnimatedImageSpan in the
                            // same text recycles its bitmaps, so only the tapped image keeps
                            // animation frames.
                            Spannable spannable = (Spannable) textView.getText();
                            AnimatedImageSpan[] animatedImageSpans = spannable.getSpans(0, spannable.length(), AnimatedImageSpan.class);
                            if (animatedImageSpans != null && animatedImageSpans.length > 0) {
                                for (AnimatedImageSpan animatedImageSpanTmp : animatedImageSpans) {
                                    if (animatedImageSpanTmp != animatedImageSpan) {
                                        animatedImageSpanTmp.recycleBitmaps();
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }

        if (!(textView instanceof EditText)) {
            return false;
        }

        EditText noteItemContent = ((EditText) textView);
        Editable editable = noteItemContent.getText();
        // Wraps the current text in a fresh Spannable only to query ClickableSpans at the touched
        // offset.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(editable);
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int eventx = (int) event.getX();
            int eventy = (int) event.getY();
            eventx -= noteItemContent.getTotalPaddingLeft();
            eventy -= noteItemContent.getTotalPaddingTop();
            eventx += noteItemContent.getScrollX();
            eventy += noteItemContent.getScrollY();

            Layout layout = noteItemContent.getLayout();
            int line = layout.getLineForVertical(eventy);
            int off = layout.getOffsetForHorizontal(line, eventx);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(noteItemContent);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a tap only in the centred band where the image is drawn, using screen width rather
     * than view width. Padding is (screenWidth - drawableWidth) / 2; for 1080 and 600 it is 240,
     * so x must lie strictly between 240 and 840. Only x is tested, because the line lookup
     * already resolved the vertical position.
     */
    private boolean isNoteImageSpanArea(TextView textView, DynamicDrawableSpan dynamicDrawableSpan, MotionEvent event) {
        int x = (int) event.getX();
        int width = 0;
        if (textView != null) {
            width = textView.getResources().getDisplayMetrics().widthPixels;
        }
        int padding = (int) Math.floor((width - dynamicDrawableSpan.getDrawable().getIntrinsicWidth()) / 2);
        if (x <= padding || x >= (width - padding)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing isPause lets the layout listener react again. The reward animation view is
        // attached to the root on each resume.
        isPause = false;
        mAnimationUtils.addDashangView((ViewGroup) this.findViewById(R.id.root));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the layout listener ignores keyboard changes, so leaving the screen does
        // not expand, collapse or finish the page.
        isPause = true;
    }

    @Override
    protected void onStop() {
        // Stops voice playback started from this page when the screen is no longer visible.
        if (mNoteListAudioLocalManager != null && mNoteListAudioLocalManager.isPlaying()) {
            mNoteListAudioLocalManager.stopPlay();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        super.onDestroy();
        if (homeListenerReceiver != null) {
            unregisterReceiver(homeListenerReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void doDianZan(ForumNotePageList note, NoteContent content, OnNoteOptionListener.OnUpdateNum onUpdateNum) {
        // Reward and like actions delegate to RewardHelper, which needs configuration cast to
        // AndroidConfiguration.
        RewardHelper.doDianZan(this, (AndroidConfiguration) configuration, note, content, onUpdateNum);
    }

    @Override
    public void onEMaoClicked(ForumNotePageList note, NoteContent content, OnNoteOptionListener.OnUpdateNum onUpdateNum) {
        RewardHelper.rewardEMaoDianZan(this, (AndroidConfiguration) configuration, note, content, onUpdateNum);
    }

    @Override
    public void onBackPressed() {
        // onBack runs before finish so RESULT_OK is set in time when comments or rewards
        // succeeded.
        onBack();
        this.finish();
    }

    public void onBack() {
        // Sets the result only; every caller finishes the activity itself.
        if (mIsCommentSuccess != 0) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onUpbarButtonClick(View v, int buttonIndex, String value) {
        // Button index 0 is the back button; the keyboard is hidden before leaving.
        if (buttonIndex == 0) {
            ContextUtils.hideSoftInput(this, editContent);
            onBack();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // Reply from the comment popup. The popup is closed and the soft input toggled, then the
        // input is prefilled with the author: "@name " in a secret micro-community or laiba,
        // otherwise the localized comment word, the name and a full-width colon. The cursor moves
        // to the end, and onReplyClicked applies the login and activation checks.
        if (btnId == R.id.pop_comments_reply) {
            if (commentsPopupWindow != null) {
                commentsPopupWindow.dismiss();
                // 回复或者编辑
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The clicked popup view's tag is expected to hold the NoteComment being acted on; the
            // copy and report branches read it the same way.
            NoteComment comment = (NoteComment) v.getTag();
            if (!TextUtils.isEmpty(comment.getAuthorName())) {
                if (mIsLaiba || mIsSeretMicrobbs) {
                    editContent.setText("@".concat(comment.getAuthorName()).concat(" "));
                } else {
                    editContent.setText(this.getResources().getString(R.string.comment).concat(" ").concat(comment.getAuthorName()).concat("："));
                }
                editContent.setSelection(editContent.getText().length());
            }
            onReplyClicked(false, null, null);
        } else if (btnId == R.id.pop_comments_copy) {
            if (commentsPopupWindow != null) {
                commentsPopupWindow.dismiss();
            }

            NoteComment comment = (NoteComment) v.getTag();
            // Copies only non-empty comment text and confirms with a toast.
            if (!TextUtils.isEmpty(comment.getContent())) {
                ClipboardUtils.copy(this, comment.getContent());
                ContextUtils.showToast(this, R.string.copy_success);
            }
        } else if (btnId == R.id.pop_comments_report) {
            if (commentsPopupWindow != null) {
                commentsPopupWindow.dismiss();
            }
            NoteComment noteComment = (NoteComment) v.getTag();
            onComentReportClicked(mForumNotePageList, mNoteContent, noteComment);
        } else if (btnId == R.id.btncomment || btnId == R.id.btnsend_ext) {
            onClickPost();
        } else if (btnId == R.id.btncomment) {
            finish();
        } else if (btnId == R.id.post_back) {
            ActivityBuilder.openNoteActivity(this, (ConfigurationEx) configuration, forumNote);
        } else if (btnId == R.id.noteitem_author || btnId == R.id.noteitem_head_icon) {
            if (mNoteContent != null) {
                int authorId = mNoteContent.getAuthorId();
                boolean b = ContextUtils.checkNetworkConnection(this);

                if (!b) {
                    ContextUtils.showToast(this, R.string.noconnection);
                    return;
                }
                if(mIsSeretMicrobbs) {
                    showUserCardId(authorId);
                }else{
                    showProfileActivity(authorId, mNoteContent.getAuthor());
                }

            }
        } else if (btnId == R.id.message_voice_id) {
            // Voice messages play only for a logged-in user. The manager is created once and
            // registered so playStart and playStop update the header's audio view.
            User user = LoginUserManager.getLoginUser(configuration);
            if (user != null) {
                if (mNoteListAudioLocalManager == null) {
                    mNoteListAudioLocalManager = new AudioLocalManager(this);
                    mNoteListAudioLocalManager.registerPlayListener(this);
                }
                VoiceLinearLayout voiceId = (VoiceLinearLayout) v;
                AudioUtils.checkAndPlay(this, user, mNoteListAudioLocalManager, voiceId.getVoiceId());
            }
        } else if (btnId == R.id.noteitem_reply) {
            onReplyClicked(false, null, null);
        } else if (btnId == R.id.btnsend_cancle) {
            ContextUtils.hideSoftInput(this, editContent);
            if (!toSeeComments) {
                this.finish();
            }
        } else if (btnId == R.id.comment_desc_op_tv) {
            if (desc != null && descOp != null) {
                if (mState == COLLAPSIBLE_STATE_SPREAD) {// 展开
                    descOp.setVisibility(View.VISIBLE);
                    descOp.setText(getString(R.string.desc_spread));
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_desc_spread);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight()); // 设置显示图片大小
                    descOp.setCompoundDrawables(null, null, rightDrawable, null);
                    mState = COLLAPSIBLE_STATE_SHRINKUP;
                    desc.setLines(DEFAULT_MAX_LINE_COUNT);
                } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {// 收拢
                    descOp.setVisibility(View.VISIBLE);
                    descOp.setText(getString(R.string.desc_shrinkup));
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_desc_shrinkup);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight()); // 设置显示图片大小
                    descOp.setCompoundDrawables(null, null, rightDrawable, null);
                    mState = COLLAPSIBLE_STATE_SPREAD;
                    desc.setLines(lineCount);
                }
            }
        } else if (btnId == R.id.link_note) {
            // Opens the full post positioned at this reply's step number, passing the secret and
            // laiba flags along.
            ActivityBuilder.openNormalNoteActivity(this, configuration, forumNote, null, String.valueOf(mNoteContent.getStepNumber()), false, mIsSeretMicrobbs, mIsLaiba, null);
        } else if (btnId == R.id.post_author) {
            User author = new User();
            // Opens the profile of the reply's writer by writer id, which can differ from the
            // author id used for the header avatar.
            author.setLoginId(mNoteContent.getWriterId());
            ActivityBuilder.showMyProfileActivity(this, author);
        } else if (btnId == R.id.comment_loadmore) {
            // The load-more row requests the next page the same way as the pull-up gesture.
            int nextPageIndex = mCurrentPageIndex + 1;
            loadData(false, nextPageIndex);
        }
    }

    /**
     * Line count exists only after layout, so measurement is posted to the view. For example, 7
     * lines give SHRINKUP with 4 lines shown and the toggle visible, while 3 lines give NONE with
     * the toggle hidden. lineCount is kept for later expansion.
     */
    private void setDescLine() {
        descOp.setOnClickListener(this);
        desc.post(new Runnable() {
            @Override
            public void run() {
                lineCount = desc.getLineCount();
                if (desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {// 不超过最大行数则不显示展开按钮
                    mState = COLLAPSIBLE_STATE_NONE;
                    descOp.setVisibility(View.GONE);
                    desc.setLines(lineCount);
                } else {
                    descOp.setVisibility(View.VISIBLE);
                    descOp.setText(getString(R.string.desc_spread));
                    mState = COLLAPSIBLE_STATE_SHRINKUP;
                    desc.setLines(DEFAULT_MAX_LINE_COUNT);
                }
            }
        });
    }

    private void showProfileActivity(int authorId, String author) {
        User user = new User();
        user.setLoginId(authorId);
        user.setUserName(author);
        ActivityBuilder.showMyProfileActivity(this, user);
    }

    private void onClickPost() {
        // A logged-out user is sent to login with request code 2. Otherwise postContent runs only
        // when the activation check reports true.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        CheckActivedUtils.checkUserActived(this, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean bindSimCard) {
                if (bindSimCard) {
                    postContent();
                }
            }
        });
    }

    @Override
    public void playCompelete(String path) {
        if (mNoteContent == null) {
            return;
        }
        // The header's audio view is found anywhere in the window by the reply's voice id used as
        // tag. The reply's play state is reset even if no such view exists.
        Window window = getWindow();
        View view = window.getDecorView().findViewWithTag(mNoteContent.getVoiceId());
        if (view instanceof AudioPlayView) {
            ((AudioPlayView) view).setState(AudioPlayView.AudioPlayState.Stop);
        }
        mNoteContent.setPlayState(NoteContent.STOP_STATE);
    }

    @Override
    public void playStart(String path) {
        if (mNoteContent == null) {
            return;
        }
        Window window = getWindow();
        // Unlike the stop callbacks, the PLAY_STATE flag is set only when the matching
        // AudioPlayView was found.
        View view = window.getDecorView().findViewWithTag(mNoteContent.getVoiceId());
        if (view instanceof AudioPlayView) {
            ((AudioPlayView) view).setState(AudioPlayView.AudioPlayState.Playing);
            mNoteContent.setPlayState(NoteContent.PLAY_STATE);
        }

    }

    @Override
    public void playStop(String path) {
        if (mNoteContent == null) {
            return;
        }
        Window window = getWindow();
        View view = window.getDecorView().findViewWithTag(mNoteContent.getVoiceId());
        if (view instanceof AudioPlayView) {
            ((AudioPlayView) view).setState(AudioPlayView.AudioPlayState.Stop);
        }
        mNoteContent.setPlayState(NoteContent.STOP_STATE);
    }

    @Override
    public void onComentReportClicked(final ForumNotePageList note, NoteContent content, NoteComment comment) {
        // The reporter name is empty when logged out. The report carries the post, reply and
        // comment ids plus the reply author and time.
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        String loginUsername = loginUser == null ? "" : loginUser.getUserName();
        ReportHelper.reportComment(this, note.getNoteId(), note.getCategoryId(), content.getStepNumber(), note.getPageIndex(), content.getAuthor(),
                content.getAuthorId(), DateUtils.convertDateToFullString(content.getTime()), loginUsername, content.getReplyId(), comment.getId());
    }

    @Override
    public void onReportClicked(final ForumNotePageList note, NoteContent content) {
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        String loginUsername = loginUser == null ? "" : loginUser.getUserName();
        ReportHelper.reportNote(this, note.getNoteId(), note.getCategoryId(), content.getStepNumber(), note.getPageIndex(), content.getAuthor(),
                content.getAuthorId(), DateUtils.convertDateToFullString(content.getTime()), loginUsername, content.getReplyId());
    }

    /**
     * Delivered by EventBus on the main thread. It stores the new order and reloads page 1, which
     * clears the current list.
     */
    public void onEventMainThread(NoteOrderEvent event) {
        loadComment(event.order);
    }

    @Override
    public void onReplyClicked(boolean isMultiImageMode, ForumNotePageList forumNotePageList, NoteContent noteContent) {
        // The arguments are not used. After the login and activation checks pass, the input is
        // focused and the keyboard shown, which makes the layout listener expand the editor.
        if (!LoginUserManager.isLogined(configuration)) {
            ActivityBuilder.showLoginActivity(this, 2);
            return;
        }
        CheckActivedUtils.checkUserActived(this, configuration, new CheckActivedUtils.ActiveCallback() {
            @Override
            public void onResult(boolean active) {
                if (active) {
                    editContent.requestFocus();
                    ContextUtils.showSoftInput(NoteCommentActivity.this, editContent);
                }
            }
        });
    }

    @Override
    public void onReLoadPaidContent(ForumNotePageList forumNotePageList, NoteContent content) {

    }

    @Override
    public void onVideoClicked(String videoUrl) {

    }

    @Override
    public void onNameClicked(int loginId, String userName, boolean isLz) {
    }

    private void showUserCardId(int userid) {
        // Opens the secret micro-community user card for the given id with request code 105,
        // passing the MicrobbsBo.
        Intent intent = new Intent(this, SecretMicroBBSUserInfoActivity.class);
        intent.putExtra("constant_data", mMicrobbsBo);
        intent.putExtra("constant_userid", userid);
        this.startActivityForResult(intent, 105);
    }

    @Override
    public void onNoteImageClicked(ForumNotePageList note, String showUrl, String noteImageSrcUrl, boolean isPaid) {
        // Returns silently when big-picture viewing is turned off or the image has no source URL.
        // The media list is built from the whole reply, so the viewer can page through all its
        // images.
        if (!UserConfigurationUtils.getConfig(this).isAllowViewBigPic() || TextUtils.isEmpty(noteImageSrcUrl)) {
            return;
        }
        ArrayList<Entity> mediaNoteItemList = MediaNoteItem.parseMediaNodeItemByNodeContent(mNoteContent);
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnection);
            return;
        }
        if (note != null) {
            // The referer path is the download directory plus "<categoryId>_<noteId>_" in lower
            // case; for category "Ab" and note 12 the name is "ab_12_". Index -1 is passed with
            // the source URL.
            String refererUrl = DownloadManagerHelper.getDownloadPicturePath(this);
            String fileName = (note.getCategoryId() + "_" + note.getNoteId() + "_").toLowerCase();
            refererUrl = refererUrl + File.separator + fileName;
            ActivityBuilder.showImageNodeReaderActivity(this, noteImageSrcUrl, mediaNoteItemList, -1, refererUrl);
        }
    }

    @Override
    public void onRewardNoteReply(ForumNotePageList mForumNotePageList, NoteContent mNoteContent, double rewardValue) {
        // 不需要处理往蓝吧打赏的操作
    }

    /**
     * The parameter shadows the field. Self-rewards are refused: a reply with author id 0 is
     * compared by user name, otherwise by id. When no reply is given, the post author is checked
     * by name and by id. The reply is stored on the page list before RewardHelper.rewardNote runs.
     */
    public void onClickReward(final NoteContent mNoteContent, final int rewardType) {
        if (LoginUserManager.getLoginUser(configuration) == null) {
            ActivityBuilder.showLoginActivity(this, 2);
        } else {
            final User user = LoginUserManager.getLoginUser(configuration);
            final int uid = user.getLoginId();
            if (mNoteContent != null) {
                if (mNoteContent.getAuthorId() == 0) {
                    if (user.getUserName().equals(mNoteContent.getAuthor())) {
                        ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                        return;
                    }
                } else {
                    if (uid == mNoteContent.getAuthorId()) {
                        ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                        return;
                    }
                }
            } else {
                if (mForumNotePageList.getAuthorId() == 0 && user.getUserName().equals(mForumNotePageList.getAuthor())) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
                // 如果用户等于帖子写的人，提示不能打赏
                if (uid == mForumNotePageList.getAuthorId()) {
                    ContextUtils.showToast(this, R.string.forbidden_reward_to_myself);
                    return;
                }
            }
            boolean b = ContextUtils.checkNetworkConnection(this);
            if (!b) {
                ContextUtils.showToast(this, R.string.noconnectionremind);
                return;
            }
            if (mForumNotePageList != null) {
                mForumNotePageList.setDaShangNoteContent(mNoteContent);
            }
            RewardHelper.rewardNote(this, mForumNotePageList, rewardType);
        }
    }

    /**
     * Every page request keeps the order stored in mOrder; only index selects the page.
     */
    private void loadData(boolean isResetIndex, int index) {
        loadComment(mOrder, index);
    }

    /**
     * The only place mOrder changes; any new order always restarts from page 1.
     */
    private void loadComment(int order) {
        mOrder = order;
        loadComment(order, 1);
    }

    private void loadComment(int order, int page) {
        // Both first loads and later pages use LOADTYPE_ORDER, so every page also refreshes
        // mNoteContent and the header.
        TaskData taskData = new TaskData(LOADTYPE_ORDER, null);
        taskData.setOrderBy(order);
        taskData.setPageIndex(page);
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, null);
        task.execute();
    }

    /**
     * Hides the keyboard and rejects blank text. isCommented is set before the task, so the layout
     * listener does not close the page when the keyboard goes away. The text is cleared only when
     * a network is available, so text typed while offline is kept.
     */
    private void postContent() {
        editContent.requestFocus();
        ContextUtils.hideSoftInput(this, editContent);

        String content = editContent.getText().toString();
        if (StringUtils.isBlank(content)) {
            ContextUtils.showToast(this, R.string.contentrequest);
            return;
        }

        isCommented = true;

        IssueReplyService.IssueData issueData = new IssueReplyService.IssueData(content);

        TaskData taskData = new TaskData(LOADTYPE_REPLY, issueData);
        LoadDataAsyncTaskEx task = null;
        // The task shows the progress string that IssueData names by resource id while the comment
        // is sent.
        task = new LoadDataAsyncTaskEx(this, configuration, this, taskData, this.getString(issueData.getProgressId()));
        task.execute();
        if (ContextUtils.checkNetworkConnection(this)) {
            editContent.setText("");
        }
        editContent.clearFocus();
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object asyncTaskData) {
        final TaskData taskData = (TaskData) asyncTaskData;
        ClientRecvObject clientRecvObject = null;
        User loginUser = LoginUserManager.getLoginUser(configuration);
        // The secret micro-community and laiba use the bulu endpoints with the note id as a
        // string. Other posts use commentNote and getNoteCommentList. Either way, a successful
        // post is followed by fetching page 1.
        if (taskData.getType() == LOADTYPE_REPLY) {
            IssueReplyService.IssueData issueData = (IssueReplyService.IssueData) taskData.getObjectData();

            if (mIsSeretMicrobbs || mIsLaiba) {
                String categoryId = mForumNotePageList.getCategoryId();
                String noteId = mForumNotePageList.getNoteId() + "";
                //评论蓝吧或者私密微社区的回帖
                clientRecvObject = ForumConnector.commentBuluNote(this, loginUser, noteId, categoryId, mNoteContent.getReplyId(),
                        issueData.getContent());
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // Setting page 1 on the task makes onAsyncLoadUpdateDataProcess clear the list
                    // and show the fresh first page, including the new comment.
                    taskData.setPageIndex(1);
                    ClientRecvObject recvObject = ForumConnector.getCommentByPage(this, categoryId, noteId, mNoteContent.getReplyId(),
                            taskData.getPageIndex(), loginUser);
                    if (recvObject != null && recvObject.isSuccess()) {
                        asyncTask.publishProcessData(recvObject.getClientData());
                    }
                }
            } else {
                clientRecvObject = ForumConnector.commentNote(this, loginUser, mForumNotePageList.getCategoryId(), mForumNotePageList.getNoteId(),
                        mNoteContent.getReplyId(), issueData.getContent());
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    taskData.setPageIndex(1);
                    ClientRecvObject recvObject = ForumConnector.getNoteCommentList(this, mForumNotePageList.getCategoryId(),
                            mForumNotePageList.getNoteId(), mNoteContent.getReplyId(), taskData.getPageIndex(), loginUser);
                    if (recvObject != null && recvObject.isSuccess()) {
                        asyncTask.publishProcessData(recvObject.getClientData());
                    }
                }
            }
            // The post result, not the reloaded page, is returned; onGetAsyncLoadDataCompleted
            // uses it to decide on success.
            return clientRecvObject;
        } else if (taskData.getType() == LOADTYPE_COMMENT) {
            String categoryId = mForumNotePageList.getCategoryId();
            int noteId = mForumNotePageList.getNoteId();
            int replyId = mNoteContent.getReplyId();

            if (mIsSeretMicrobbs || mIsLaiba) {
                // Same split as for replies: bulu-style posts page through getCommentByPage, and
                // others through getNoteCommentList.
                clientRecvObject = ForumConnector.getCommentByPage(this, categoryId, noteId + "", mNoteContent.getReplyId(), taskData.getPageIndex(),
                        loginUser);
            } else {
                clientRecvObject = ForumConnector.getNoteCommentList(this, categoryId, noteId, replyId, taskData.getPageIndex(), loginUser);
            }
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                asyncTask.publishProcessData(clientRecvObject.getClientData());
            }
            return clientRecvObject;
        } else if (taskData.getType() == LOADTYPE_ORDER) {
            // Not updated here. onAsyncLoadUpdateDataProcess sets it from this task once the page
            // arrives, so a page that fails is asked for again on the next pull-up.
            // Order loads use forumNote's category and note ids, not mForumNotePageList's, so both
            // extras must describe the same post.
            clientRecvObject = ForumConnector.getOrder(this, forumNote.getCategoryId(), forumNote.getNoteId(), mNoteContent.getReplyId(),
                     taskData.getPageIndex(),taskData.getOrderBy(), loginUser);
            // The published object is the reply itself, with its comment page inside;
            // onAsyncLoadUpdateDataProcess casts objects[0] to NoteContent for this type.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                asyncTask.publishProcessData(clientRecvObject.getClientData());
            }
            return clientRecvObject;
        }
        // Any other task type fetches nothing, and the completion handler receives null.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object asyncTaskData, Object... objects) {
        // For ORDER tasks objects[0] is a NoteContent, and its comment list becomes the new page.
        // For other types objects[0] is already the comment list.
        List<Entity> newCommentList = null;
        final TaskData taskData = (TaskData) asyncTaskData;
        if (taskData.getType() == LOADTYPE_ORDER) {
            newCommentList = new ArrayList<>();
            // The fresh reply replaces the field, so later replies, reports, sharing and the
            // header all use the reloaded data.
            mNoteContent = (NoteContent) objects[0];
            if (mAuthor != null) {
                mAuthor.setText(mNoteContent.getWriter());
            }

            // When the response marks the reply as not viewable, a toast says so, but the returned
            // comments are still shown.
            if (!mNoteContent.ismPermission()) {
                ToastUtil.showToast(this, getResources().getString(R.string.note_empty_reply));
            }
            List<Entity> tmpCommentList = mNoteContent.getCommentList(); // 获取返回加载的评论列表数据

            newCommentList.clear();
            if (tmpCommentList != null) {
                for (int count = 0; count < tmpCommentList.size(); ++count) {
                    newCommentList.add(tmpCommentList.get(count));
                }
            }

            // Refills the header body the same way initView does. In multi-image mode,
            // setContentListImageText fully rebuilds only when given a different NoteContent
            // object, which is the case after this replacement.
            final CollapsibleNoteContentTextView contentTv = noteContentView.fillData(mNoteContent,
                    mForumNotePageList, this, onContentTouchListener, this, false, false, null);
            if (contentTv != null) {
                final NoteLayoutView noteContentChangeColorLayout = noteContentView.getExtraViewGrop();
                boolean showOld = true;
                try {
                    if (mNoteContent.getHasPicture()) {
                        if (mIsMutilImageMode) {
                            // 是多图模式
                            showOld = false;
                            int textColor = mUserConfiguration.isNightMode() ? getResources().getColor(R.color.color_afafaf) : getResources()
                                    .getColor(R.color.noteitem_content_text);
                            int nightModeColor = StyleUtils.getCommenColorfffff(this);
                            setContentListImageText(mListView.getRefreshableView(),noteContentChangeColorLayout, (NoteEditText) contentTv.getDesc(),
                                    mNoteContent,fontSize, textColor, nightModeColor);
                            noteContentChangeColorLayout.setBackgroundResource(nightModeColor);
                        } else {
                            NoteContentImageHelper.setContentImageText(mListView.getRefreshableView(), mNoteImageSpanHelper, contentTv.getDesc(),
                                    mNoteContent.getContent(), NoteUtil.SHOWPICTURETYPEENUM.BIG, -1, mNoteContent.getHasPicture(), true,
                                    mForumNotePageList.getSmallPictureUrlBase(), mForumNotePageList.getMiddlePictureUrlBase());
                            desc = contentTv.getDesc();
                            descOp = contentTv.getCommentDescOp();

                            if (desc != null && descOp != null) {
                                setDescLine();
                            }
                        }
                    } else {
                        desc = contentTv.getDesc();
                        descOp = contentTv.getCommentDescOp();

                        if (desc != null && descOp != null) {
                            desc.setText(mNoteContent.getContent());
                            setDescLine();
                        }
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                contentTv.setVisibility(showOld ? View.VISIBLE : View.GONE);
                noteContentChangeColorLayout.setVisibility(showOld ? View.GONE : View.VISIBLE);
                contentTv.getDesc().setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
            }
        } else {
            newCommentList = (List<Entity>) objects[0];
        }
        // The page index comes from the task, so a page that never arrives leaves it unchanged.
        mCurrentPageIndex = taskData.getPageIndex();
        if (mCurrentPageIndex == 1) {
            mCommentList.clear(); // 如果当前是第一页的内容,记住原来的LIST的数据需要被清除
        }
        // For later pages the old sentinel is removed before appending, so it can only sit at the
        // end.
        if (mCurrentPageIndex > 1) {
            removeDownLoadMore();
        }

        // A sentinel is then appended when this page has at least PAGE_SIZE items and the shown
        // count differs from both PAGE_SIZE and mCommentCount, which comes from the launching
        // reply.
        mCommentList.addAll(newCommentList);
        /** 如果评论结果等于PAGE_SIZE似乎表示有多页 */
        if (newCommentList.size() >= PAGE_SIZE && mCommentCount != PAGE_SIZE && mCommentCount != mCommentList.size()) {
            // 添加一个加载更多的哨兵
            NoteComment comment = new NoteComment();
            // Example: mCommentCount 25 and page 1 returning 10 gives a list of 10, which differs
            // from 10 and 25, so a sentinel is added. A later page returning 5 is below PAGE_SIZE,
            // so none is added.
            comment.setDownLoadMore(true);
            mCommentList.add(comment);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            // Without a sentinel the list leaves PULL_FROM_END mode, so pulling up no longer asks
            // for another page.
            mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void deleteReply(ForumNotePageList note, NoteContent content, int noteReplyId) {
    }

    /**
     * Drops the trailing sentinel if there is one. An empty list or a last item that is not a
     * NoteComment throws, and the exception is printed with the list unchanged.
     */
    private void removeDownLoadMore() {
        try {
            NoteComment tmpTag = (NoteComment) mCommentList.get(mCommentList.size() - 1);
            if (tmpTag.isDownLoadMore()) {
                mCommentList.remove(tmpTag);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object asyncTaskData) {
        // Stops the pull indicator, so the list can be pulled again after a cancelled load.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object asyncTaskData, Object object) {
        // The refresh indicator always stops, but only REPLY tasks get further handling here.
        mListView.onRefreshComplete();
        TaskData taskData = (TaskData) asyncTaskData;
        ClientRecvObject clientRecvObject = (ClientRecvObject) object;
        boolean success = false;
        if (taskData.getType() == LOADTYPE_REPLY) {
            success = clientRecvObject != null && clientRecvObject.isSuccess();
            if (success) {
                // On success the reply's comment count goes up by one, the label is refreshed when
                // present, mIsCommentSuccess is counted for the result, and a toast confirms. On
                // failure the server message is shown.
                mNoteContent.setCommentCount(mNoteContent.getCommentCount() + 1);
                if (mTextViewCommentNum != null) {
                    mTextViewCommentNum.setText(String.valueOf(mNoteContent.getCommentCount()));
                }
                mIsCommentSuccess++;
                ContextUtils.showToast(this, R.string.comment_issue_ok);
            } else {
                ClientMessageUtils.showErrorMessage(this, clientRecvObject);
            }
            // Whether the post succeeded or failed, a page not opened to read comments closes
            // after posting, with RESULT_OK if anything succeeded.
            if (!toSeeComments && isCommented) {
                isCommented = false;
                onBack();
                this.finish();
            }
        }
    }

    /**
     * A touch DOWN closes any menu layer left open by NoteContentView. An UP more than 300 ms
     * after DOWN counts as a long press and is ignored; for example a 250 ms tap is handled, while
     * a 400 ms press is not.
     */
    private View.OnTouchListener onContentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                NoteContentView.hideLastOpendMenuLayerIfShowing();
            }
            //屏蔽回帖长按复制和分享帖子内容
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                long eventTime = motionEvent.getEventTime() - motionEvent.getDownTime();
                if (eventTime > 300) {
                    return false;
                }
                // Only the reply body is handled; its tag holds the NoteContent, and a positive
                // reply payment marks the content as paid for the image viewer.
                if (view instanceof TextView && view.getId() == R.id.noteitem_content) {
                    NoteContent item = (NoteContent) view.getTag();
                    if (!onClickContentView((TextView) view, item.getHasPicture(), motionEvent, item.getReplyPayment() > 0)) {
                    }
                }
            }
            // Always returns false, so the view's own touch handling still runs after any image or
            // link action.
            return false;
        }
    };

    // 被点击的条目
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Header rows are not selectable. The load-more sentinel is ignored here; loading more is
        // driven by its own button and the pull-up gesture.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        final NoteComment comment = (NoteComment) item;
        if (comment.isDownLoadMore()) {
            return;
        }

        final TextView commentText = (TextView) view.findViewById(R.id.comment_text);
        if (commentText != null) {
            // The popup's buttons call back into onClick with the comment as tag.
            commentsPopupWindow = ApplicationUtils.showCommentsPopupWindow(this, commentText, comment, this);
        }

        // On dismiss the comment row is deselected and the window alpha is set back to 1.
        commentsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (commentText != null) {
                    commentText.setSelected(false);
                }
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onNightModeChanged() {
        // Re-themes every view built in initView; onCreate calls this once right after initView,
        // so all those views must exist.
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        this.applyThemeWithConfigArg();

        listAdapter.notifyDataSetChanged();
        // The multi-image layout group, when present, gets its text color and list background
        // refreshed.
        if (DeviceUtils.isNoteAlterMode() && noteContentView.getExtraViewGrop() != null) {
            int textColor = mUserConfiguration.isNightMode() ? getResources().getColor(R.color.color_afafaf) : getResources().getColor(
                    R.color.noteitem_content_text);
            int bgColor = StyleUtils.getListItemBgRes(this);
            noteContentView.getExtraViewGrop().refreshContentBackground(textColor, bgColor);
            noteContentView.getExtraViewGrop().setBackgroundResource(StyleUtils.getCommenColorfffff(this));

        }
        noteContentView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        noteContentView.findViewById(R.id.noteitem_top).setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        noteContentView.findViewById(R.id.noteitem_content).setBackgroundResource(StyleUtils.getCommenColorfffff(this));

        mListView.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setBackgroundResource(StyleUtils.getCommenColorfffff(this));

        TextView noteItemStep = (TextView) noteContentView.findViewById(R.id.noteitem_step);
        TextView noteItemTime = (TextView) noteContentView.findViewById(R.id.noteitem_time);
        EditText noteItemContent = (NoteEditText) noteContentView.findViewById(R.id.noteitem_content);

        if (config != null && config.isNightMode()) {
            noteItemStep.setTextColor(getResources().getColor(R.color.noteitem_step_night));
            noteItemTime.setTextColor(getResources().getColor(R.color.noteitem_step_night));
            noteItemContent.setTextColor(getResources().getColor(R.color.color_afafaf));
        } else {
            noteItemStep.setTextColor(getResources().getColor(R.color.noteitem_step));
            noteItemTime.setTextColor(getResources().getColor(R.color.noteitem_step));
            noteItemContent.setTextColor(getResources().getColor(R.color.noteitem_content_text));
        }
        // The quoted original and its container share the quote background color for the current
        // mode.
        int colorId = getResources().getColor(StyleUtils.getQuoteBgColor(this));
        if (noteEditTextOriginContent != null) {
            noteEditTextOriginContent.setBackgroundColor(colorId);
        }
        if (noteitem_layout_origin != null) {
            noteitem_layout_origin.setBackgroundColor(colorId);
        }

        mBottomBar.setBackgroundColor(StyleUtils.getColorOnMode(this, R.color.color_f7f7f7));
        editContent.setBackgroundResource(StyleUtils.getColorOrDrawable(this, R.drawable.reply_edittext_shape_night, R.drawable.reply_eidttext_shape));
        editContent.setTextColor(getResources().getColor(
                StyleUtils.getColorOrDrawable(this, R.color.template_22_subtitle_textcolor, R.color.content_black)));
        mMainLayout.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        WidgetUtils.setBackgroudResources(this, mBottomBar, new int[] { R.id.btnsend_ext }, R.drawable.btn_note_send_night, R.drawable.btn_note_send);
        WidgetUtils.setTextColor(this, mBottomBar, new int[] { R.id.title_reply }, R.color.template_22_subtitle_textcolor, R.color.content_black);
        if (mShareItem != null) {
            mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
        }
        onNightModeChangedCoverView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item exists only for pages opened from a forum module, so mShareItem stays
        // null otherwise and is checked before use.
        if (mIsForum) {
            getMenuInflater().inflate(R.menu.share_menu, menu);
            mShareItem = menu.findItem(R.id.menu_share);
            mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing needs a network. ShareContent is rebuilt on each tap from the current reply,
        // while the dialog helper is created once and reused.
        if (item.getItemId() == R.id.menu_share) {
            boolean flag = ContextUtils.showNetErrorMessage(this);
            if (!flag) {
                return true;
            }

            ShareContent shareContent = getShareContent();
            if (mShareDialogHelper == null) {
                mShareDialogHelper = new CommentShareDialogHelper(this, new ShareExecutor(this));
            }
            mShareDialogHelper.setShareContent(shareContent);
            mShareDialogHelper.showShareDialog();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each platform override runs the parent share and then logs a statistics event naming the
     * platform with a localized label. share() instead sends the screenshot type to screenshot().
     */
    class ShareExecutor extends ShareNoteExecutor {
        public ShareExecutor(Context cont) {
            super(cont);
            this.mContext = cont;
        }

        @Override
        public void twitter(final String title, final String content, final String imageUrl) {
            super.twitter(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_twitter);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void qq(final ShareAction.ShareActionArg shareActionArg) {
            super.qq(shareActionArg);
            String resString = this.mContext.getString(R.string.share_qq);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void QZone(final ShareAction.ShareActionArg shareActionArg) {
            super.QZone(shareActionArg);
            String resString = this.mContext.getString(R.string.share_qzone);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void wxMoments(final String title, final String content, final String imageUrl) {
            super.wxMoments(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_wxmoment);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void wxChat(final ShareAction.ShareActionArg shareActionArg) {
            super.wxChat(shareActionArg);
            String resString = this.mContext.getString(R.string.share_wxchat);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void tencentWeobo(final String title, final String content, final String imageUrl) {
            super.tencentWeobo(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_tencentweibo);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void share(final ShareAction.ShareActionArg shareActionArg) {
            if (SharePlatformActions.PlatformEnumType.SCREENSHOT_TYPE == shareActionArg.Type) {
                screenshot();
            } else {
                super.share(shareActionArg);
            }
        }

        @Override
        public void sms(final String title, final String content, final String imageUrl) {
            super.sms(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_sms);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void sinaWeibo(final String title, final String content, final String imageUrl) {
            super.sinaWeibo(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_sinaweibo);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }

        @Override
        public void renren(final String title, final String content, final String imageUrl) {
            super.renren(title, content, imageUrl);
            String resString = this.mContext.getString(R.string.share_renren);
            UserEventStatistics.stateNoteEvent(this.mContext, this.mContext.getString(R.string.stat_comment_shared, resString));
        }
    }

    /**
     * Returns null unless both the reply and the forumNote extra exist. The URL is built from the
     * post ids and step number, and the text is cut to its first 100 characters; a 250-character
     * reply shares only characters 0 to 99.
     */
    @SuppressWarnings("all")
    private ShareContent getShareContent() {
        ShareContent shareContent = null;
        if (mNoteContent != null && forumNote != null) {
            String url = getString(R.string.comment_share_url, forumNote.getCategoryId(), forumNote.getNoteId(), mNoteContent.getStepNumber());
            String content = null;
            //内容超过100个字符时只取前100个
            if (mNoteContent.getContent() != null && mNoteContent.getContent().length() > 100) {
                content = mNoteContent.getContent().substring(0, 100);
            } else {
                content = mNoteContent.getContent();
            }
            shareContent = new ShareContent(forumNote.getCategoryId(), String.valueOf(forumNote.getNoteId()), forumNote.getTitle(), url, content);
        }
        return shareContent;
    }

    /**
     * Captures the screen at a 0.67 scale, saves it under the note id, and opens
     * ScreenShotActivity with the saved path. The path it returns is handled in onActivityResult.
     */
    private void screenshot() {
        Bitmap bmp = PictureUtils.takeScreenShot(this, 0.67f);
        String fileName = String.valueOf(forumNote.getNoteId());
        String path = PictureUtils.downLoadImage(this, bmp, fileName, 50);
        Intent intent = new Intent(NoteCommentActivity.this, ScreenShotActivity.class);
        intent.putExtra("constant_value", path);
        intent.putExtra("constant_data", String.valueOf(forumNote.getNoteId()));
        intent.putExtra("constant_title", forumNote.getTitle());
        startActivityForResult(intent, ActivityBuilder.SCREENSHOT_REQUEST_CODE);
        UserEventStatistics.stateForumEvent(this, R.string.stat_screenshot_share);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request 1011 plays the reward animation and popup, reloads
        // page 1, and counts toward RESULT_OK for the caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1011) {
                //打赏动画
                mAnimationUtils.prepareAnimation(data);
                DaShangHongbaoUtils.showDaShangHongbaoPop(this, this.findViewById(R.id.root), (ConfigurationEx) this.configuration);
                loadData(false, 1);
                mIsCommentSuccess++;
            } else if (requestCode == ActivityBuilder.SCREENSHOT_REQUEST_CODE) {
                // The screenshot share dialog is created once, in SCREENSHOT mode, and reused.
                if (mShareScreenShotDialogHelper == null) {
                    mShareScreenShotDialogHelper = new ShareDialogHelper(this, new ShareImageExecutor(this).setScreenshot(true),
                            ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
                }
                //先设置类，再设置图片，图片设置有触发
                ShareContent shareContent = getShareContent();
                mShareScreenShotDialogHelper.setShareContent(shareContent);
                String path = data.getStringExtra("constant_value");
                mShareScreenShotDialogHelper.showShareDialog(path);
            }
        }
    }

    /**
     * 多图模式下填充正文内容，同一条数据只刷新样式
     */
    protected void setContentListImageText(final AbsListView absListView,final NoteLayoutView noteLayoutGroup, final NoteEditText textView, final NoteContent entity, int fontsize, int textColor, int backGroudColor) {
        // Identity comparison: the same NoteContent object is only restyled. A different object is
        // laid out again, with a click listener that opens the image viewer for each picture. It
        // is then stored as the group's content.
        if (noteLayoutGroup.getNoteContent() == entity) {//代表同样数据
            noteLayoutGroup.refreshContent(textView,  fontsize,textColor,backGroudColor);
            return;
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RalvonexPicture item = (RalvonexPicture) v;
                onNoteImageClicked(mForumNotePageList, item.getUrl(), item.getSrcUrl(), entity.getReplyPayment() > 0);
            }
        };
         noteLayoutGroup.showContent(absListView,mNoteImageSpanHelper,  textView, entity, onClickListener, mForumNotePageList.getSmallPictureUrlBase(), mForumNotePageList.getMiddlePictureUrlBase(), NoteUtil.SHOWPICTURETYPEENUM.BIG,fontsize,textColor,backGroudColor);
         noteLayoutGroup.setNoteContent(entity);

    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The first callback only records the root's visible bottom as a baseline. A smaller
            // bottom later means the keyboard is up; in landscape an unchanged bottom counts as
            // well, unless the page was opened to read comments. For example, baseline 1920 and
            // bottom 1100 expand the editor.
            Rect rect = new Rect();
            View rootView = mMainLayout;
            rootView.getGlobalVisibleRect(rect);

            if (rootBottom == Integer.MIN_VALUE) {
                rootBottom = rect.bottom;
                return;
            }

            int orientation = getResources().getConfiguration().orientation;

            if (rect.bottom < rootBottom || (rect.bottom == rootBottom&&orientation ==android.content.res.Configuration.ORIENTATION_LANDSCAPE &&!toSeeComments)) {
                //键盘显示
                if (mBottomBar.getOrientation() != LinearLayout.HORIZONTAL || isPause) {
                    return;
                }
                // Expanded form: the bar fills the space, the input gets a fixed height, left
                // gravity and unlimited lines, and the counter and extra row become visible.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mBottomBar.setLayoutParams(params);
                mBottomBar.setOrientation(LinearLayout.VERTICAL);
                int height = getResources().getDimensionPixelOffset(R.dimen.note_comment_edit_height);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                editContent.setLayoutParams(params1);
                editContent.setGravity(Gravity.LEFT);
                editContent.setMaxLines(Integer.MAX_VALUE);
                mContentNum.setVisibility(View.VISIBLE);
                WidgetUtils.setVisible(mBottomBar, R.id.etinput_layout_oninputmethodshow_ext);
                editContent.requestFocus();

                showCoverView();

                if (editContent.getText() == null || editContent.getText().length() == 0) {
                    // An empty input shows the "comment on step N" title as hint while expanded.
                    editContent.setHint(getString(R.string.note_commet_title, mNoteContent.getStepNumber()));
                }
                return;
            } else if (mBottomBar.getOrientation() == LinearLayout.VERTICAL && !isPause) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomBar.setLayoutParams(params);
                    mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.weight = 1;
                    editContent.setLayoutParams(params1);
                    editContent.setGravity(Gravity.CENTER_VERTICAL);
                    mBottomBar.setLayoutParams(params);
                    mContentNum.setVisibility(View.GONE);
                    editContent.setMaxLines(1);
                    if (editContent.getText() == null || editContent.getText().length() == 0) {
                        editContent.setHint(R.string.replyedithint);
                    }
                    WidgetUtils.setGone(mBottomBar, R.id.etinput_layout_oninputmethodshow_ext);
                    hideCoverView();
                    //如果不是从评论直接进入评论页面的,自己点进去的需要关闭掉
                    if (!toSeeComments && !isCommented) {
                        onBack();
                        finish();
                    }
            }
        }
    };

    /**
     * Integer.MIN_VALUE marks "not measured yet". The baseline is taken on the first layout and
     * not changed afterwards.
     */
    private int rootBottom = Integer.MIN_VALUE;

    /**
     * Nothing is added when AdapterPhoneConfig.isNeedBrand matches the given brand string.
     */
    private void showCoverView() {
        if (AdapterPhoneConfig.isNeedBrand("sm-g9006v")) {
            return;
        }
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The cover's height is the status-bar height from the visible frame plus the action bar
        // height. That is the platform action bar's height when present, or the dimension
        // otherwise; for example 72 plus 168 gives 240 px.
        int statusBarHeight = frame.top;
        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        if (getActionBar() != null) {
            actionBarHeight = getActionBar().getHeight();
        }

        // A TYPE_PHONE overlay window pinned to the top-left. FLAG_NOT_FOCUSABLE keeps key input
        // with the activity, so the user can keep typing.
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + actionBarHeight,
                        WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams
                        .FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.y = 0;
        params.x = 0;
        // A failed addView is printed and leaves mIsAddCoverView false, so hideCoverView will not
        // try to remove it.
        try {
            mWindowManager.addView(mCoverView, params);
            mIsAddCoverView = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideCoverView() {
        // The flag is cleared before removeView, so a repeated call does nothing.
        if (mIsAddCoverView) {
            mIsAddCoverView = false;
            mWindowManager.removeView(mCoverView);
        }
    }

    /**
     * The cover lives in its own WindowManager window rather than in the activity's views. When
     * the home key reason arrives it is removed here, and the keyboard is hidden with the input
     * unfocused.
     */
    class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    hideCoverView();
                    if (editContent != null) {
                        ContextUtils.hideSoftInput(NoteCommentActivity.this, editContent);
                        editContent.clearFocus();
                    }
                }
            }
        }
    }
}
