/*
 * Shows one forum note and its replies in a paged list, with a reply input bar, ads and a
 * red-packet (hongbao) panel, and reacts to every result the note controller, async tasks and ad
 * loaders send back. Load failures come into onErrorMessage, which picks between the reply list, a
 * "note does not exist" view, an offline or refresh empty view, footer states and the hongbao
 * panel. Background work is keyed by TaskData type: onGetAsyncLoadData runs the network call off
 * the UI thread and onGetAsyncLoadDataCompleted applies the result. Posted replies come in through
 * the event bus and are inserted locally. onDestroy releases the ad banner, reply helper,
 * receiver, controller and subscription.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.CyAdvertisement;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.RalvonexTextViewUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.c;
import io.reactivex.disposables.b;
import java.util.List;

/**
 * Implements many callback interfaces so that the list, the note controller, async tasks, ad
 * loaders, the reply helper and the reward helper can call back into this one activity.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {
    private NoteListView listView;
    private TextView mTextEmpty;
    private ProgressBar mDehydrationProgressBar;
    private TextView mTextProgressView;
    private View mDehydrationProgressPanel;
    private MenuItem mAllItem;
    private MenuItem mShareItem;
    private MenuItem mMoreItem;
    private TextView imageTip;
    private View mEmptyView;
    private NoteContentController mNoteControl;
    private View noteHeaderView;
    private LinearLayout mFooterContainer;
    // The note on screen: its category id gates ad loading, and its category and note id feed the
    // stock lookup in task type 2.
    private ForumNote noteEntity;
    private HomeBroadcastReceiver homeListenerReceiver;
    private NoteReplyInputBar mInputBar;
    private NoteReplyHelper mNoteReplyHelper;
    private boolean mIsStockCategory;
    private AudioManager mAudioManager;
    private AudioLocalManager mNoteListAudioLocalManager;
    private RelativeLayout adBannerContainer;
    // Handle returned by ThirdAdManager.addBannerAd; each new banner ad replaces it, and onDestroy
    // calls its onDestroy.
    private AdDestroy mAdDestroy;
    private View mFundingLayoutView;
    private View mHongBaoView;
    private View mCrowdFundingView;
    private View mResultView;
    private View mResultBGView;
    private View mResultIvView;
    private ImageView mIvResultClose;
    private TextView mTvAmount;
    private TextView mTvSuccessTip1;
    private TextView mTvSuccessTip2;
    private TextView mTvSuccessTyb;
    private TextView mTvFailTip;
    private TextView mTvFailTip1;
    private TextView mTvCheckWallet;
    private View mZanHintView;
    // Cleared together with mDraft whenever a posted reply arrives through onEventMainThread.
    private String mDraftDatabaseId = null;
    private Draft mDraft;
    private RewardNotificationHelper mRewardNotificationHelper;
    // Passed to the hidden-content screen when the fold footer row is tapped.
    private int mFoldCount = 0;
    // Disposed in onDestroy when set.
    private b mDisposable;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In hidden-content mode no menu is inflated and true is returned, so the menu item fields
        // are not set by this call.
        if (this.mIsHideNoteContent) {
            return true;
        }
        this.getMenuInflater().inflate(R.menu.notemenu, menu);
        // The "all" item starts hidden; onErrorMessage shows it again when the controller is in
        // search dehydration mode.
        this.mAllItem = menu.findItem(R.id.note_menu_all).setVisible(false);
        this.mShareItem = menu.findItem(R.id.note_menu_share);
        this.mMoreItem = menu.findItem(R.id.main_menu_more);
        // Icons are taken through StyleUtils so they follow the current display mode.
        this.mShareItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.ic_note_share));
        this.mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));

        final MenuItem blockThemrMenuItem = menu.findItem(R.id.note_menu_share);

        // The share item is hidden for mIsSeretMicrobbs notes and blog notes.
        if (this.mIsSeretMicrobbs || this.mIsBlog) {
            blockThemrMenuItem.setVisible(false);
        }
        // When the screen was opened from an issue, the pop window is shown once the menu exists.
        if (mIsFromIssue) {
            this.showPopWindow(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Dialog onCreateProgressDialog(final Context context, String message) {
        return new LoadDataAsyncTaskDialog(context, message);
    }

    // Two ad feeds arrive at once: adList goes through LoadDspAdTask for the note's category, and
    // each thirdAdList entry is either placed as a banner or fetched and inserted into the list.
    @Override
    public void onCyAdDspLoaded(List<Entity> adList, List<Entity> thirdAdList) {
        // DSP ads load only when there is at least one ad and the note has a non-empty category
        // id; otherwise adList is ignored.
        if (adList != null && adList.size() > 0 && noteEntity != null && !TextUtils.isEmpty(noteEntity.getCategoryId())) {
            // 显示广告
            new LoadDspAdTask(this, noteEntity.getCategoryId(), adList, new DspAdCallBack() {
                @Override
                public void onDspAdLoaded(List<Entity> entityList) {
                    if (entityList != null && entityList.size() > 0) {
                        // Only CyAdvertisement results are inserted; entries of any other type are
                        // skipped.
                        for (Entity adv : entityList) {
                            if (adv instanceof CyAdvertisement) {
                                CyAdvertisement cyAdvertisement = (CyAdvertisement) adv;
                                if (cyAdvertisement != null) {
                                    insertAd(cyAdvertisement);
                                }
                            }
                        }
                    }
                }
            }).execute();
        }
        if (thirdAdList != null) {
            for (int i = 0; i < thirdAdList.size(); i++) {
                // Every entry of thirdAdList is cast to ThirdAdBo, so the list must hold only that
                // type.
                final ThirdAdBo thirdAdBo = (ThirdAdBo) thirdAdList.get(i);
                // The entry with id 10030103 becomes the banner; any other id is fetched and
                // inserted like a DSP ad.
                if (thirdAdBo.getId() == 10030103) {
                    // Old banner views are removed first, so only the latest banner stays in the
                    // container.
                    adBannerContainer.removeAllViews();
                    mAdDestroy = ThirdAdManager.addBannerAd(thirdAdBo.getThirdAdType(), this, mConfiguration, adBannerContainer, thirdAdBo.getId());
                } else {
                    // Fetched asynchronously; the callback inserts only CyAdvertisement entries,
                    // one by one.
                    ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(), this, thirdAdBo.getId(), new DspAdCallBack() {
                        @Override
                        public void onDspAdLoaded(List<Entity> entityList) {
                            if (entityList != null && entityList.size() > 0) {
                                for (Entity adv : entityList) {
                                    if (adv instanceof CyAdvertisement) {
                                        CyAdvertisement cyAdvertisement = (CyAdvertisement) adv;
                                        if (cyAdvertisement != null) {
                                            insertAd(cyAdvertisement);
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

    @Override
    public void onDestroy() {
        // Teardown after super: ad banner, reply helper, input bar cover, event bus registration,
        // home receiver, reward stats, controller, then the subscription.
        super.onDestroy();
        if (this.mAdDestroy != null) {
            this.mAdDestroy.onDestroy();
        }
        if (this.mNoteReplyHelper != null) {
            this.mNoteReplyHelper.onDestroy();
        }
        this.mInputBar.removeCoverView();
        c.f().x(this);
        // The receiver may never have been created, so it is unregistered only when present.
        if (this.homeListenerReceiver != null) {
            this.unregisterReceiver(this.homeListenerReceiver); // 取消注册
        }

        // Stores the user's reward notification stats before the activity goes away.
        mRewardNotificationHelper.cacheUserRewardNotificationStat();
        if (mNoteControl != null) {
            mNoteControl.onDestroy();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    protected void onDownload() {
        // Downloading is blocked for mIsSeretMicrobbs notes with a toast; other notes use the base
        // download.
        if (mIsSeretMicrobbs) {
            ContextUtils.showToast(this, R.string.laiba_download_forbid);
        } else {
            super.onDownload();
        }
    }

    @Override
    public void onErrorMessage(ClientRecvObject object) {
        // Error code 120 means the login is missing: open the login screen with request code 2,
        // close this screen and skip all other handling.
        if (object != null && object.getErrorCode() == 120) {
            //没有登录，重新登录
            ActivityBuilder.showLoginActivity(NoteContentActivity.this, 2);
            finish();
            return;
        }
        // Search dehydration may have hidden the "all" item, so it is shown again here.
        if (mNoteControl.isSearchDehydration()) {
            mAllItem.setVisible(true); // 去水模式有可能被隐藏掉，因此恢复
        }

        // During append loading, a page index at or past the page count puts the footer in state
        // 2; otherwise a failed or nonzero result shows the hongbao panel and footer state 0.
        if (mNoteControl.isInAppendModeLoading()) {
            if (mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount()) {
                showFooter(2);
            } else {
                if (object == null || !object.isSuccess() || object.getErrorCode() != 0) {
                    showHongbao(object);
                    showFooter(0);
                }
            }
        }
        // The note is treated as gone on code 61 or on either of two literal server messages, and
        // then the list and input bar are replaced by the "does not exist" view.
        if (object != null && !object.isSuccess() && (object.getErrorCode() == 61 || "帖子不存在".equals(object.getMessage()) || "查询回复列表失败".equals(object.getMessage()))) {
            listView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mTextEmpty.setText("");
            mTextEmpty.setVisibility(View.GONE);
            mInputBar.shutDown();
            ImageView imageView = mEmptyView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.note_no_exist);
            // Tip text is 5 units smaller than the adjusted base font size.
            imageTip.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
            imageTip.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
            imageTip.setVisibility(View.VISIBLE);
            if (mIsBlog) {
                imageTip.setText(R.string.blog_empty_noexits);
            } else {
                imageTip.setText(R.string.note_empty_noexits);

            }
            // The "back" tag lets the shared click handler tell this image apart from the
            // "refresh" image set below.
            imageView.setOnClickListener(this);
            imageView.setTag("back");
            final ImageView upview = mEmptyView.findViewById(R.id.upImage);
            if (upview.getVisibility() == View.VISIBLE) {
                upview.setVisibility(View.GONE);
            }
            mInputBar.setVisibility(View.GONE);
        } else if (object != null && object.getErrorCode() != 10000 && object.getErrorCode() != 10001) {
            if (object != null && object.isSuccess() && (object.getErrorCode() == 1 || object.getErrorCode() == 0)) {
                if (object.getErrorCode() == 1 || object.getErrorCode() == 0) {
                    showHongbao(object);
                }
            } else {
                // On the third tab (index 2), a successful result with code 2 starts the
                // dehydration timer instead of showing an error.
                if (getSelectedIndex() == 2 && object != null && object.isSuccess() && object.getErrorCode() == 2) {
                    startDehydrationTimer();

                } else {
                    ClientMessageUtils.showErrorMessage(this, object);
                }
            }
        } else {
            // Shows the list when the controller has pages and the result is not an empty
            // dehydration result; e.g. 3 pages in dehydration mode with a null dehydration result
            // still gives the empty view.
            if (mNoteControl.getForumNotePageList().getPageCount() != 0 && (!mNoteControl.isDehydration() || !mNoteControl.isDehydrationNull())) {
                listView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                final ImageView upview = mEmptyView.findViewById(R.id.upImage);
                if (upview.getVisibility() == View.VISIBLE) {
                    upview.setVisibility(View.GONE);
                }
            } else {
                listView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.VISIBLE);
                // When offline the hint says so in a font 5 units smaller; when online it asks for
                // a refresh in the normal size.
                if (!ContextUtils.checkNetworkConnection(this)) {
                    mTextEmpty.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
                    mTextEmpty.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                    mTextEmpty.setText(R.string.note_empty_network);
                } else {
                    mTextEmpty.setText(R.string.note_empty_refresh);
                    mTextEmpty.setTextSize(RalvonexTextViewUtils.adjustFontSize(this));
                    mTextEmpty.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                }
                final ImageView upview = mEmptyView.findViewById(R.id.upImage);
                upview.setImageResource(R.drawable.no_network_icon);
                upview.setVisibility(View.VISIBLE);
                final ImageView downview = mEmptyView.findViewById(R.id.image);
                downview.setImageResource(R.drawable.forum_empty_refresh);
                downview.setOnClickListener(this);
                // Tapping the tagged image lets the click handler reload the note.
                downview.setTag("refresh");
            }
        }
    }

    public void onEventMainThread(Bundle bundle) {
        // Any saved draft is dropped, and the reply helper loses its draft row id, so a sent reply
        // is not restored as a draft.
        if (mDraft != null) {
            mDraft = null;
            if (mNoteReplyHelper != null) {
                mNoteReplyHelper.setDraftDBItemId(null);
            }
        }
        mDraftDatabaseId = null;
        // Outside the third tab, the posted reply is read from the "DATA_IssueData" extra and
        // inserted into the list locally; the bundle must not be null here.
        if (getSelectedIndex() != 2) {
            IssueReplyService.IssueData issueData = (IssueReplyService.IssueData) bundle.getSerializable("DATA_IssueData");
            if (issueData != null) {
                insertNoteContent(issueData, IssueReplyService.getIssueContent(issueData.getContent(), issueData.getUploadPictures(), true));
            }
        }
    }

    @Override
    public void onForumNotePageListUpdated(final ForumNotePageList ForumNotePageLists) {
        // The controller may report from a background thread, so the header update is posted to
        // the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                asyncUpdateHeader(ForumNotePageLists);
            }
        });
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // Runs off the UI thread; returns null when offline, so completion handlers must accept a
        // null result.
        if (!ContextUtils.checkNetworkConnection(this)) {
            return null;
        }
        TaskData taskData = (TaskData) param;
        // Type 1 checks VIP status, type 2 fetches stocks for this note (page 1, size 3), type
        // 2222 grabs a red packet; any other type returns null.
        if (taskData.getType() == 1) {
            VipInfoBo vipInfoBot = VipUtils.checkVipUser(this, LoginUserManager.getLoginUser(getConfiguration()));
            return vipInfoBot;
        } else if (taskData.getType() == 2) {
            // Needs noteEntity to be set, since its category id and note id are read directly.
            ClientRecvObject clientRecvObject = ForumConnector.selectArticleStock(this, noteEntity.getCategoryId(), "" + noteEntity.getNoteId(), 1, 3, LoginUserManager.getLoginUser(getConfiguration()));
            return clientRecvObject;
        } else if (taskData.getType() == 2222) {
            ClientRecvObject clientRecvObject = ForumConnector.doGradHongBao(this, LoginUserManager.getLoginUser(getConfiguration()));
            return clientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // Applies the result on the UI thread; param must be the TaskData given to the task.
        TaskData taskData = (TaskData) param;
        if (taskData.getType() == 1) {
            VipInfoBo vipInfoBo = (VipInfoBo) result;
            // 无网络时结果为空
            if (vipInfoBo != null && vipInfoBo.isVip()) {
                if (mIsStockCategory) {
                    selectArticleStock();
                }
                mNoteControl.refreshDehydrationNote(false);
            } else {
                resetNavigationItem();
            }
        } else if (taskData.getType() == 2) {
            refreshReferToStocks((ClientRecvObject) result);
        } else if (taskData.getType() == 2222) {
            ClientRecvObject clientRecvObject = (ClientRecvObject) result;
            // The grab result, possibly null when offline, goes straight to the result panel.
            showHongBaoResult(clientRecvObject);
        }
    }

    /**
     * 屏幕发生变化的时候被调用
     */
    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        // Orientation value 2 is landscape, where the keyboard is always treated as hidden.
        boolean isLandscape = this.getResources().getConfiguration().orientation == 2;
        if (isLandscape) {
            mIsShowKeyBoard = false;
        }
        // The hongbao panel is shown only while the keyboard is hidden, and the input bar is told
        // which state applies.
        showOrHideHongbao(!mIsShowKeyBoard);
        if (this.mIsShowKeyBoard) {
            mInputBar.onInputMethodShow();
        } else {
            mInputBar.onInputMethodHide();
        }
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Header and footer must be built before lines below add noteHeaderView and
        // mFooterContainer to the list.
        this.initNoteHeader(); //初始化主贴头
        this.initNoteFooter();
        this.mInputBar = findViewById(R.id.note_bottom);
        mInputBar.setForumNote(noteEntity);
        mInputBar.setIsBlogReply(mIsBlog);
        mInputBar.hideToolBar();
        // The mark button is shown only for notes that are not blog, mIsSeretMicrobbs or Laiba
        // channel notes.
        if (!this.mIsBlog && !this.mIsSeretMicrobbs && !this.mIsLaibaChannel) {
            mInputBar.showMarkButton(true);
        } else {
            mInputBar.showMarkButton(false);
        }
        if (this.mIsHideNoteContent) {
            mInputBar.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.list);
        mEmptyView = findViewById(android.R.id.empty);
        mZanHintView = findViewById(R.id.zan_hint_toast);
        //主要是让全屏按钮自动消失
        View.OnTouchListener emptyListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkAndUpdateFullScreenButtonVisibility();
                // Returns false so the touch still reaches the empty view's own handling after the
                // full-screen button check.
                return false;
            }
        };
        mEmptyView.setOnTouchListener(emptyListener);
        mTextEmpty = findViewById(R.id.empty_text);
        imageTip = mEmptyView.findViewById(R.id.tip);
        mDehydrationProgressBar = findViewById(R.id.dehydration_progressbar);
        mTextProgressView = findViewById(R.id.dehydration_progress_hint);
        mDehydrationProgressPanel = findViewById(R.id.dehydration_progress_panel);
        // The list is initialised before its click and scroll listeners and header and footer are
        // attached.
        listView.initView(this);
        listView.setOnItemClickListener(this);
        com.nostra13.universalimageloader.core.d imageLoader = ImageLoaderUtils.createImageLoader(this);
        com.nostra13.universalimageloader.core.l.c scrollListener = new com.nostra13.universalimageloader.core.l.c(imageLoader, false, true, this);
        listView.setOnScrollListener(scrollListener);
        this.listView.addHeaderView(noteHeaderView);
        this.listView.addFooterView(this.mFooterContainer);
        // Styles are applied after header and footer are in place so they pick up the current
        // mode.
        this.onNightModeChanged();
        mInputBar.setTurnPagerMode(true);
        // While the send button is idle it works as a toolbar: the view id picks mark or reward.
        mInputBar.setSendButtonOnIdleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int viewId = v.getId();
                if (viewId == R.id.note_bottom_toolbar_mark) {
                    onMark();
                } else if (viewId == R.id.note_bottom_toolbar_reward) {
                    onClickReward(null, R.string.stat_reward_entry_bottom_reward_btn);
                }
            }
        });

        mFundingLayoutView = findViewById(R.id.funding_layout);
        mHongBaoView = findViewById(R.id.hong_bao_small_ic);
        // The hongbao, crowd-funding and result-panel views all send clicks to this activity's
        // onClick.
        mHongBaoView.setOnClickListener(this);
        mCrowdFundingView = findViewById(R.id.crowd_funding);
        mCrowdFundingView.setOnClickListener(this);

        this.mResultView = findViewById(R.id.result_layout);
        mResultBGView = mResultView.findViewById(R.id.hongbao_result_bg_layout);
        mResultIvView = mResultView.findViewById(R.id.Iv_bg);
        mTvAmount = (TextView) mResultView.findViewById(R.id.tv_amount);
        mTvSuccessTip1 = (TextView) mResultView.findViewById(R.id.tv_success_tip_1);
        mTvSuccessTip2 = (TextView) mResultView.findViewById(R.id.tv_success_tip_2);
        mTvSuccessTyb = (TextView) mResultView.findViewById(R.id.tv_success_tyb);
        mTvFailTip = (TextView) mResultView.findViewById(R.id.tv_fail_tip);
        mTvFailTip1 = (TextView) mResultView.findViewById(R.id.tv_fail_tip_1);
        mTvCheckWallet = (TextView) mResultView.findViewById(R.id.tv_check_wallet);
        mIvResultClose = (ImageView) mResultView.findViewById(R.id.close);
        mTvCheckWallet.setOnClickListener(this);
        mIvResultClose.setOnClickListener(this);
        mResultBGView.setOnClickListener(this);
        mResultIvView.setOnClickListener(this);
    }

    /**
     * listView点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The footer row loads the next page; a row tagged as the fold footer opens the
        // hidden-content screen with the fold count.
        if (view.getId() == R.id.layout_footer) {
            clickedNotePageNext(view);
        } else if ("is_hide_content_fotter".equals(view.getTag())) {
            ActivityBuilder.showHideNoteContentActivity(NoteContentActivity.this, noteEntity, this.mFoldCount);
        }
    }

    /**
     * 用户按键按下时被调用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While note audio plays, volume keys change the music stream with UI and sound and are
        // consumed; otherwise they take the default path.
        if (
                (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) &&
                        (mNoteListAudioLocalManager != null) && mNoteListAudioLocalManager.isPlaying() &&
                        (mAudioManager != null)) {
            mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        if (
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP) &&
                        (mNoteListAudioLocalManager != null) && mNoteListAudioLocalManager.isPlaying() &&
                        (mAudioManager != null)) {
            mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        // The menu key is only logged as a statistic and then handled normally.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_note);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMark() {
        // Marking is blocked for mIsSeretMicrobbs notes with a toast; other notes use the base
        // behaviour.
        if (this.mIsSeretMicrobbs) {
            ContextUtils.showToast(this, R.string.laiba_mark_forbid);
        } else {
            super.onMark();
        }
    }
}
