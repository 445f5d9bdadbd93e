package cn.ralvonex.light.forum.detail;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.data.PageDBDataManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.bo.UserNickName;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.ShareUtils;
import cn.ralvonex.light.util.StyleUtils;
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
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.SystemBarCompatUtils;
import io.reactivex.disposables.b;
import java.util.List;

// 显示文章详情activity显示界面
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener
        , EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse,
        CyAdDspCallBack, CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1";
    // Keyed by user id. Only users with a non-empty nickname are stored.
    private final SparseArray<String> mUserTrueNameList = new SparseArray<>();

    private MenuItem mMoreItem;
    private MenuItem mShareItem;
    private NoteListView listView;
    private NoteReplyInputBar mInputBar;
    private RewardNotificationHelper mRewardNotificationHelper;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private ForumNote mDetailEntity;
    private AnimationUtils mAnimationUtils;
    private HomeBroadcastReceiver homeListenerReceiver;
    private MicrobbsBo mMicroBBSBo;
    private NoteContentController mNoteControl;
    private NoteShareDialogHelper mNoteShareDialogHelper;
    private ArticleDetailActivityHelper mNoteContentActivityHelper;
    private ArticleReplyHelper mNoteReplyHelper;
    private AudioManager mAudioManager;
    private boolean mIsStockCategory;
    // Passed to the adapter as the floor to mask. It is 0 when no step string was given.
    private int mMaskFloor;// 隐藏的楼层
    private ClipboardManager mClipboardManager;
    private RelativeLayout mRoot;
    private MenuItem mAllItem;// 显示全部
    private boolean mIsFromDownloadList = false;
    // Starts true and is updated by the direction of each finger move on the list.
    private boolean mListViewScrollToBottom = true;//标识listView是否向底部滑动
    private int mFoldCount = 0;//对话详情折叠数量
    private boolean mIsFromCommentRemind = false;//是否来自评论提醒
    private boolean mIsFromMarkupUpdate = false;//从帖子文章编辑页进来
    private Draft mDraft;
    private String mDraftDatabaseId = null;
    private AudioLocalManager mNoteListAudioLocalManager;
    private UserActionForNote mUserActionForNote;
    private RelativeLayout mAdBannerContainer;
    private AdDestroy mAdDestroy;
    // Disposed in onDestroy when it is set.
    private b mDisposable;
    private boolean mIsFromModule;//是否来自模块卡片

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Only real orientation values rebuild the list and reopen dialogs. The menu hide and list
        // re-init below run on every configuration change.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mNoteControl != null) {
                mNoteControl.updateContentList(true);
            }
            if (mNoteShareDialogHelper != null && mNoteShareDialogHelper.isShareDialogShowing()) {
                mNoteShareDialogHelper.dismissShareDialog();
                // The dialog is reopened with share content built again from the controller after
                // the rotation.
                ShareContent shareContent = ShareUtils.getShareContent(mNoteControl);
                mNoteShareDialogHelper.setShareContent(shareContent);
                mNoteShareDialogHelper.showShareDialog();
            }
            if (mNoteReplyHelper != null && mNoteReplyHelper.isPaySettingDialogShowing()) {
                // The pay setting dialog is closed and shown again so it matches the new
                // configuration.
                mNoteReplyHelper.dismissPaySettingDialog();
                mNoteReplyHelper.showReplyPaySettingDialog();
            }
        }
        super.hideMainMenu();
        if (listView != null) {
            listView.initView(this);
        }
    }

    // 加载操作
    @Override
    public LoadDataAsyncTask onCreateLoadDataAsyncTask(Context context, AsyncLoadDataListener listener,
                                                       Object param, String arg) {
        // Creating any load task also reloads the reward notification.
        mRewardNotificationHelper.loadNotification();
        return new LoadDataAsyncTaskEx(context, getConfiguration(), listener, param, arg);
    }

    // 创建对话框
    @Override
    public Dialog onCreateProgressDialog(Context context, String message) {
        return new LoadDataAsyncTaskDialog(context, message);
    }

    /**
     * 初始化文章详情页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Paired with the o(this) call in onDestroy.
        de.greenrobot.event.c_2.c().l(this);
        initSelectTime();
        mIsStartedByRibao = false;
        mConfiguration = ApplicationController.getConfiguration(this);
        mIsBlog = getIntent().getBooleanExtra("is_blog", false);
        mIsHideNoteContent = getIntent().getBooleanExtra("is_hide", false);
        mIsFromIssue = getIntent().getBooleanExtra("constant_issue_flag", false);
        mIsFromModule = getIntent().getBooleanExtra("is_from_module", false);
        mIsSeretMicrobbs = getIntent().getBooleanExtra("constant_secretbbs_flag", false);
        mIsLaibaChannel = getIntent().getBooleanExtra("constant_laiba_flag", false);

        /** 标示是否来自下载历史记录 */
        mIsFromDownloadList = getIntent().getBooleanExtra("CareProvider", false);

        mIsFromMarkupUpdate = getIntent().getBooleanExtra("FromMarkupUpdate", false);
        mIsFromCommentRemind = getIntent().getBooleanExtra("FromCommentRemind", false);
        mFoldCount = getIntent().getIntExtra("constant_fold_count", 0);

        // 获取即将显示文章的实体对象
        Entity entity = createParamEntity(getIntent().getSerializableExtra("constant_note"));
        // Leaves before the base onCreate runs, so nothing below is set up for this instance.
        if (null == entity) {
            finish();
            return;
        }

        // 将entity转换成帖子对象
        mDetailEntity = getNoteEntity(entity);
        if (mDetailEntity == null) {
            finish();
            return;
        }
        if (mDetailEntity.getCategoryId() != null && mDetailEntity.getCategoryId().equals("stocks")) {
            mIsStockCategory = true;
        }

        if ("问答".equals(mDetailEntity.getSubItem()) || "问答".equals(mDetailEntity.getNoteType())) {
            mIsFromWenda = true;
        }

        // Runs before the base onCreate. mUserActionForNote is read later for the read mode.
        initUserActionForNote();

        // 初始化自身基类
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_main);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        mRoot = (RelativeLayout) findViewById(R.id.rlnotecontent);
        applyThemeWithConfigArg();
        // 返回参数传递的微论坛对象
        mMicroBBSBo = (MicrobbsBo) getIntent().getSerializableExtra("constant_data");
        if (mIsSeretMicrobbs && mMicroBBSBo == null) {
            mMicroBBSBo = new MicrobbsBo();
            // 为空时给一个默认值
            if (mIsSeretMicrobbs) {
                String id = mDetailEntity.getCategoryId();
                try {
                    Integer.parseInt(mDetailEntity.getCategoryId());
                } catch (Exception e) {
                    id = mDetailEntity.getNoteId() + "";
                }
                mMicroBBSBo.setId(id);
            }
            // The default permission is 3, marked public.
            mMicroBBSBo.setPermission(3);// 默认公开
        }

        // 秘密帖中获取用户真实名称
        if (mIsSeretMicrobbs) {
            List<Entity> l = (List<Entity>) getIntent().getSerializableExtra("secret_note_user_list");
            if (l != null) {
                for (Entity e : l) {
                    // Every entry must be a UserNickName or the cast throws. Entries with empty
                    // nicknames are skipped.
                    UserNickName u = (UserNickName) e;
                    if (!TextUtils.isEmpty(u.getUserNickName())) {
                        mUserTrueNameList.put(u.getUserId(), u.getUserNickName());
                    }
                }
            } else {
                // With no list in the intent, names are fetched in the background, but only for a
                // logged-in user.
                if (mMicroBBSBo != null && LoginUserManager.isLogined(getConfiguration())) {
                    new UserNickNameAsyncTask().execute();
                }
            }
        }
        // 初始化视图
        onInitViews(savedInstanceState);

        mRewardNotificationHelper = new RewardNotificationHelper(this, this, mDetailEntity);

        // 设置控制器回调
        mNoteControl = getNoteContentController(listView, mDetailEntity);// 获取当前内容回调类
        mNoteControl.setOnAccessDataListener(this);
        String fromType;
        // A non-empty sub item takes precedence over the note type as the source type.
        if (StringUtils.isNotEmpty(mDetailEntity.getSubItem())) {
            fromType = mDetailEntity.getSubItem();
        } else {
            fromType = mDetailEntity.getNoteType();
        }
        mNoteControl.setFromType(fromType);
        mNoteControl.setmIsFromWenda(mIsFromWenda);
        if (mIsFromDownloadList) {
            // Notes opened from the download list only refresh when the user asks for it.
            mNoteControl.setNoRefreshUnlessUserCalled();
        }
        // 初始化回复帖子控制器
        mNoteReplyHelper = new ArticleReplyHelper(this, savedInstanceState, mNoteControl,
                mDetailEntity, getConfiguration(), mMicroBBSBo, mIsSeretMicrobbs, mIsLaibaChannel, mUserTrueNameList, mInputBar);
        mNoteReplyHelper.setDraftSaver(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mNoteReplyHelper.setAudioTrue();
        mNoteListAudioLocalManager = new AudioLocalManager(this);
        mInputBar.setContentAudioLocalManager(mNoteListAudioLocalManager);

        if (getIntent().getBooleanExtra("from_draft", false)) {
            mDraft = (Draft) getIntent().getSerializableExtra("draft_data");
            mDraftDatabaseId = getIntent().getStringExtra("draft_openid");
        }
        // 初始化回复帖子控制管理
        mNoteContentActivityHelper = new ArticleDetailActivityHelper(this, mNoteControl, mNoteReplyHelper,
                mDetailEntity, getConfiguration(), mMicroBBSBo, mIsSeretMicrobbs, mIsLaibaChannel, mUserTrueNameList);
        // 获取页面列表信息
        PageDBDataManager.PageInfo pageInfo = PageDBDataManager.getNotePageInfo(this, mDetailEntity);
        // Counts as a first load when no page info is stored or the stored page index is below 1.
        boolean isFirstLoadPage = (pageInfo == null) || (pageInfo.getPageIndex() < 1);

        // 获取跳转传递过来的文章页码和楼层信息
        int noteResultPosition = getIntent().getIntExtra("redirect_arg_page_no", -1);
        Integer noteResultPositionEx = null;
        if (noteResultPosition != -1) {
            noteResultPositionEx = noteResultPosition;
        }
        // 查询隐藏的楼层
        if (!TextUtils.isEmpty(getIntent().getStringExtra("redirect_arg_step_str"))) {
            // The step string must be numeric, or parseInt throws NumberFormatException. With no
            // string, mMaskFloor stays 0.
            mMaskFloor = Integer.parseInt(getIntent().getStringExtra("redirect_arg_step_str"));
        }
        // The same step string, which may be null, also goes to the controller as the target
        // floor.
        String noteResultFloorEx = getIntent().getStringExtra("redirect_arg_step_str");
        mNoteControl.setIsFromDownloadList(mIsFromDownloadList);
        // Read mode 1 passes true as the last initNote argument. Every other mode passes false.
        if (mUserActionForNote.getReadMode() == 1) {
            mNoteControl.initNote(savedInstanceState, entity, noteResultPositionEx, noteResultFloorEx, isFirstLoadPage, true);// 加载服务端显示的文章内容
        } else {
            mNoteControl.initNote(savedInstanceState, entity, noteResultPositionEx, noteResultFloorEx, isFirstLoadPage, false);// 加载服务端显示的文章内容
        }
        // Owner-only view is on only when read mode is 1 and content is not hidden.
        if (mIsHideNoteContent || mUserActionForNote.getReadMode() != 1) {
            mNoteControl.setIsShowOwnerOnly(false);
        } else {
            mNoteControl.setIsShowOwnerOnly(true);
        }
        mNoteContentActivityHelper.setScreenOrientation();// 设置文章页面的屏幕方向

        // 用于显示分享窗口
        if (!mIsSeretMicrobbs) {
            mNoteShareDialogHelper = new NoteShareDialogHelper(this, new ShareExecutor(this));
            mNoteShareDialogHelper.setIsBulu(mIsLaibaChannel);
        }
        listView.addOnTouchListener(new View.OnTouchListener() {
            private int startX = 0;
            private int startY = 0;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//手指按下
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//手指松开或取消
                    int dx = (int) event.getX() - startX;
                    int dy = (int) event.getY() - startY;
                    // Only a mainly vertical swipe of more than 100 px counts. For example, down
                    // at y=500 and up at y=380 with dx=30 gives dy=-120, so onPullUp runs; dy=-90
                    // does nothing.
                    if (Math.abs(dy) > 100 && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0) {
                            onPullDown();
                        } else {
                            onPullUp();
                        }
                    }
                } else {// 手指移动
                    int dy = (int) event.getY() - startY;
                    if (dy != 0) {
                        // Finger moving up (dy < 0) means the list is heading toward the bottom. A
                        // zero move leaves the flag as it was.
                        mListViewScrollToBottom = dy < 0;
                    }
                }
                checkAndUpdateFullScreenButtonVisibility();
                // Returns false so the list still receives the event and scrolls normally.
                return false;
            }
        });

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mAnimationUtils = new AnimationUtils(this);
        mAnimationUtils.setRewardNotificationExitListener(mRewardNotificationHelper);


        homeListenerReceiver = new HomeBroadcastReceiver(mInputBar);
        // Watches CLOSE_SYSTEM_DIALOGS, which is sent when system dialogs close, such as on the
        // home key. Registration failure is only logged.
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        try {
            registerReceiver(homeListenerReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mIsFromWenda) {
            // The bottom toolbar guide mask is skipped for Q&A notes.
            MaskHelper.checkFirstVisitAndShowMask(this, mConfiguration, "firstinto_bottom_toolbar", R.layout.bottom_toolbar_guide_layout
                    , false);
        }

        loadTianyabeiAndShangjin();
        loadUserZuanLevel();
        builMsgDialog();
    }

    /**
     * 显示menu菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hidden content inflates no menu, so mAllItem, mShareItem and mMoreItem stay null.
        if (mIsHideNoteContent) return true;
        getMenuInflater().inflate(R.menu.notemenu, menu);
        // Always false, so the "show all" item is never visible here.
        boolean isOwner = false;
        mAllItem = menu.findItem(R.id.note_menu_all);
        mAllItem.setVisible(isOwner);
        mShareItem = menu.findItem(R.id.note_menu_share);
        mMoreItem = menu.findItem(R.id.main_menu_more);
        mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
        mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        MenuItem item = menu.findItem(R.id.note_menu_share);
        // Secret posts and blogs hide the share item.
        if (mIsSeretMicrobbs || mIsBlog) {
            item.setVisible(false);
        }
        if (mIsFromIssue) {
            showPopWindow(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // 秘密帖禁止下载
    @Override
    protected void onDownload() {
        // Secret posts cannot be downloaded. Only the toast is shown.
        if (mIsSeretMicrobbs) {
            ContextUtils.showToast(this, R.string.laiba_download_forbid);
        } else {
            super.onDownload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdDestroy != null) {
            mAdDestroy.onDestroy();
        }
        if (mNoteReplyHelper != null) {
            mNoteReplyHelper.onDestroy();
        }
        // Runs unconditionally, so mInputBar must have been set.
        mInputBar.removeCoverView();
        de.greenrobot.event.c_2.c().o(this);
        // Undoes the registerReceiver call in onCreate.
        if (homeListenerReceiver != null) {
            unregisterReceiver(homeListenerReceiver);
        }
        // Reward notification state is cached on every destroy.
        mRewardNotificationHelper.cacheUserRewardNotificationStat();
        if (mNoteControl != null) {
            mNoteControl.onDestroy();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * 内容列表回调方法
     */
    @Override
    public NoteContentListAdapterBase onCreateNoteContentListAdapter(ForumNotePageList note, List<Entity> list) {
        // 来吧帖子获取音频管理器
        if ("来吧".equals(note.getItemType())) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        NoteContentListAdapter noteContentListAdapter = new NoteContentListAdapter(this, getConfiguration(), note, listView, list, mNoteListAudioLocalManager, mNoteContentActivityHelper, false, mIsSeretMicrobbs, mMicroBBSBo, mIsFromWenda);
        if (mIsSeretMicrobbs) {
            noteContentListAdapter.setUserTrueNameList(mUserTrueNameList);
        }
        // The latest adapter is kept. A later call replaces it.
        mNoteContentListAdapter = noteContentListAdapter;
        noteContentListAdapter.setMaskFloor(mMaskFloor);// 隐藏一些楼层
        noteContentListAdapter.setIsBlog(mIsBlog);// 发送一个是不是blog
        //! 来吧和秘密都是一样的
        noteContentListAdapter.setIsBulu(mIsSeretMicrobbs || mIsLaibaChannel);
        noteContentListAdapter.setIsHideNoteContent(mIsHideNoteContent);

        noteContentListAdapter.setOnEventListener(new OnEventListener() {
            @Override
            public void onEvent(int typeOfEvent) {
                // Every event type shows the same like-success toast.
                showZanSuccessToast();
            }
        });

        return noteContentListAdapter;
    }

    /**
     * 自定义事件
     */
    public interface OnEventListener {
        void onEvent(int typeOfEvent);
    }

    @Override
    public void onCyAdDspLoaded(List<Entity> cyAdList, List<Entity> thirdAdList) {
        if (cyAdList != null && cyAdList.size() > 0) {
            Log.d(TAG, "onCyAdDspLoaded: dspAdList=" + cyAdList.size());
            // DSP ads are requested only when the note has a non-empty category id.
            if (mDetailEntity != null && !TextUtils.isEmpty(mDetailEntity.getCategoryId())) {
                new LoadDspAdTask(this, mDetailEntity.getCategoryId(), cyAdList, new DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> dspAds) {
                        if (dspAds != null && dspAds.size() > 0) {
                            for (Entity dspAd : dspAds) {
                                // Only CYAdvertisement results are inserted into the list. Other
                                // entity types are dropped.
                                if (dspAd instanceof CYAdvertisement) {
                                    CYAdvertisement cyAd = (CYAdvertisement) dspAd;
                                    insertAd(cyAd);
                                }
                            }
                        }
                    }
                }).execute();
            }
        }
        if (thirdAdList != null && thirdAdList.size() > 0) {
            Log.d(TAG, "onCyAdDspLoaded: thirdAdList=" + thirdAdList.size());
            for (int i = 0; i < thirdAdList.size(); i++) {
                // Every entry must be a ThirdAdBo or the cast throws.
                ThirdAdBo thirdAdBo = (ThirdAdBo) thirdAdList.get(i);
                // Slot 10030103 is the banner slot, per the existing comment. Its ad goes into the
                // banner container instead of the list.
                if (thirdAdBo.getId() == 10030103) {
                    //Banner广告位
                    mAdBannerContainer.removeAllViews();
                    // Old banner views are removed first. A later banner replaces mAdDestroy, so
                    // onDestroy only destroys the last one.
                    mAdDestroy = ThirdAdManager.addBannerAd(thirdAdBo.getThirdAdType(),
                            this, mConfiguration, mAdBannerContainer, thirdAdBo.getId());
                } else {
                    Log.d(TAG, "onCyAdDspLoaded: " + thirdAdBo.getThirdAdType() + "/" + thirdAdBo.getId());
                    ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(),
                            this, thirdAdBo.getId(), new DspAdCallBack() {
                                @Override
                                public void onDspAdLoaded(List<Entity> dspAds) {
                                    Log.e(TAG, "onDspAdLoaded: " + dspAds);
                                    if (dspAds != null && dspAds.size() > 0) {
                                        for (Entity dspAd : dspAds) {
                                            if (dspAd instanceof CYAdvertisement) {
                                                CYAdvertisement cyAd = (CYAdvertisement) dspAd;
                                                insertAd(cyAd);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

}
