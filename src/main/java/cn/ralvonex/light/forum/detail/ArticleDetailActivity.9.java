package cn.ralvonex.light.forum.detail;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.data.UserActionForNoteDBDataManager;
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
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback, AdapterView.OnItemClickListener,
        EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse,
        CyAdDspCallBack, CyAdvertisementCallBack {

    private UserActionForNote mUserActionForNote;
    private NoteReplyInputBar mInputBar;
    private NoteContentController mNoteControl;
    private int mFoldCount = 0;
    private boolean mIsStockCategory;
    private ForumNote mDetailEntity;

    private NoteListView listView;
    private LinearLayout mFooterContainer;

    private View mNoteHeaderView;

    private View mEmptyView;
    private TextView mTextEmpty, mImageTip;
    private ProgressBar mDehydrationProgressBar;
    private TextView mTextProgressView;
    private View mDehydrationProgressPanel;

    private TextView mClickedCountView;
    private TextView mReplyCountView;
    // 间隔线
    private View mDiver0View;
    private View mDehydrationHeaderPanel;
    private View mBottomSpacePanel;

    private Draft mDraft;
    private ArticleReplyHelper mNoteReplyHelper;

    private String mDraftDatabaseId = null;
    private boolean mIsNoRefresh = false;
    private View mZanHintView;

    private AudioLocalManager mNoteListAudioLocalManager;

    private MenuItem mAllItem;
    private AudioManager mAudioManager;

    private View mHongBaoView;
    private View mResultView; //红包结果
    private View mFundingLayoutView; //众筹红包相关布局
    private TextView mTvAmount;
    private TextView mTvSuccessTip1;
    private TextView mTvSuccessTip2;
    private TextView mTvSuccessTyb;
    private TextView mTvFailTip;
    private TextView mTvFailTip1;
    private TextView mTvCheckWallet;
    private View mCrowdFundingView; //众筹按钮

    @Override
    public void onErrorMessage(ClientRecvObject clientRecvObject) {
        // Error code 120 overrides all other handling. The user is sent to the login screen and
        // this activity finishes, so no list or footer state below is touched.
        if (clientRecvObject != null && clientRecvObject.getErrorCode() == 120) {
            ActivityBuilder.showLoginActivity(this, 2);
            finish();
        } else {
            if (mNoteControl.isSearchDehydration()) {
                mAllItem.setVisible(true);
            }
            if (mNoteControl.isInAppendModeLoading()) {
                // The >= comparison also treats an index past the count as the end, e.g. index 5
                // with 4 pages.
                boolean isPageEnd = mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount();
                if (isPageEnd) {
                    showFooter(2); // 当前状态下不可能加载更多
                } else {
                    // On a middle page, only a null, unsuccessful or non-zero response resets the
                    // footer to state 0; a clean response leaves it as it is.
                    if (clientRecvObject == null || !clientRecvObject.isSuccess() || clientRecvObject.getErrorCode() != 0) {
                        showHongbao(clientRecvObject);
                        showFooter(0);
                    }
                }
            }
            // The note counts as gone either by error code 61 or by an exact message match. These
            // checks apply only to unsuccessful responses, and any other text falls through to the
            // branches below.
            if (clientRecvObject != null && !clientRecvObject.isSuccess() && (clientRecvObject.getErrorCode() == 61
                    || "帖子不存在".equals(clientRecvObject.getMessage()) || "查询回复列表失败".equals(clientRecvObject.getMessage()))) {
                listView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mTextEmpty.setText("");
                mTextEmpty.setVisibility(View.GONE);

                // The reply bar is shut down and hidden because the note it would reply to is
                // gone.
                mInputBar.shutDown();
                ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.image);
                imageView.setImageResource(R.drawable.note_no_exist);
                mImageTip.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
                mImageTip.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                mImageTip.setVisibility(View.VISIBLE);
                if (mIsBlog) {
                    mImageTip.setText(R.string.blog_empty_noexits);
                } else {
                    mImageTip.setText(R.string.note_empty_noexits);
                }
                // The tags "back" and "refresh" are set on the same image view, so the shared
                // click handler must read the tag to tell the two empty states apart.
                imageView.setOnClickListener(this);
                imageView.setTag("back");
                ImageView upImageView = (ImageView) mEmptyView.findViewById(R.id.upImage);
                if (upImageView.getVisibility() == View.VISIBLE) {
                    upImageView.setVisibility(View.GONE);
                }
                mInputBar.setVisibility(View.GONE);
            } else {
                // A null response, or codes 10000 and 10001, skip the messaging branch and go
                // straight to choosing between the empty view and the list.
                if (clientRecvObject != null && clientRecvObject.getErrorCode() != 10000 && clientRecvObject.getErrorCode() != 10001) {
                    // Successful responses with code 0 or 1 show no error; they only feed the
                    // hongbao display.
                    if (clientRecvObject.isSuccess() && (clientRecvObject.getErrorCode() == 1 || clientRecvObject.getErrorCode() == 0)) {
                        if (clientRecvObject.getErrorCode() == 1 || clientRecvObject.getErrorCode() == 0) {
                            showHongbao(clientRecvObject);
                        }
                    } else {
                        // In dehydration mode (index 2), a successful response with code 2 starts
                        // the dehydration timer instead of showing an error. Every other
                        // combination is reported through ClientMessageUtils.
                        if (getSelectedIndex() == 2 && clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() == 2) {
                            startDehydrationTimer();
                        } else {
                            ClientMessageUtils.showErrorMessage(this, clientRecvObject);
                        }
                    }
                } else {
                    // && binds tighter than ||, so the empty view shows when there are no pages at
                    // all, or when dehydration mode is on and its result is empty.
                    if (mNoteControl.getForumNotePageList().getPageCount() == 0 || mNoteControl.isDehydration() && mNoteControl.isDehydrationNull()) {
                        listView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        mTextEmpty.setVisibility(View.VISIBLE);
                        // The offline message is 5 smaller than the adjusted font size, while the
                        // refresh prompt uses that size unchanged.
                        if (!ContextUtils.checkNetworkConnection(this)) {
                            mTextEmpty.setTextSize(RalvonexTextViewUtils.adjustFontSize(this) - 5);
                            mTextEmpty.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                            mTextEmpty.setText(R.string.note_empty_network);
                        } else {
                            mTextEmpty.setText(R.string.note_empty_refresh);
                            mTextEmpty.setTextSize(RalvonexTextViewUtils.adjustFontSize(this));
                            mTextEmpty.setTextColor(getResources().getColor(StyleUtils.getEmptyTipTextColor(this)));
                        }
                        ImageView upImageView = (ImageView) mEmptyView.findViewById(R.id.upImage);
                        upImageView.setImageResource(R.drawable.no_network_icon);
                        upImageView.setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.image);
                        imageView.setImageResource(R.drawable.forum_empty_refresh);
                        imageView.setOnClickListener(this);
                        imageView.setTag("refresh");
                    } else {
                        // The list comes back and the network icon is hidden, so an earlier empty
                        // state does not linger once data arrives.
                        listView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        ImageView upImageView = (ImageView) mEmptyView.findViewById(R.id.upImage);
                        if (upImageView.getVisibility() == View.VISIBLE) {
                            upImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 回复发出后清除草稿，更新UI
     */
    public void onEventMainThread(Bundle bundle) {
        // The sent reply replaces the draft, so both the draft and the helper's database id are
        // dropped. A later save then no longer refers to the old row.
        if (mDraft != null) {
            mDraft = null;
            if (mNoteReplyHelper != null) {
                mNoteReplyHelper.setDraftDBItemId(null);
            }
        }
        mDraftDatabaseId = null;
        // In dehydration mode (index 2) the draft is still cleared, but the sent reply is not
        // inserted into the list.
        if (getSelectedIndex() == 2) {
            return;
        }
        Bundle data = bundle;
        // The bundle must be non-null. If it has no "DATA_IssueData", nothing is inserted.
        IssueReplyService.IssueData issueData = (IssueReplyService.IssueData) data.getSerializable("DATA_IssueData");
        if (issueData != null) {
            String noteContent = IssueReplyService.getIssueContent(issueData.getContent(), issueData.getUploadPictures(), true);
            // 发帖后更新UI
            insertNoteContent(issueData, noteContent);
        }
    }

    @Override
    public void onForumNotePageListUpdated(ForumNotePageList noteList) {
        final ForumNotePageList list = noteList;
        // The page list callback is not assumed to run on the main thread, so the header update is
        // posted to the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                asyncUpdateHeader(list);
            }
        });
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask asyncTask, Object params) {
        // Without a connection every task type returns null, and that null reaches
        // onGetAsyncLoadDataCompleted as the result.
        if (!ContextUtils.checkNetworkConnection(this)) {
            return null;
        }
        TaskData taskData = (TaskData) params;
        // Type 1 checks VIP status, type 2 loads stocks linked to the current note, and type 2222
        // grabs a hongbao. Any other type returns null.
        if (taskData.getType() == 1) {
            return VipUtils.checkVipUser(this, LoginUserManager.getLoginUser(getConfiguration()));
        } else if (taskData.getType() == 2) {
            return ForumConnector.selectArticleStock(this, mDetailEntity.getCategoryId(), mDetailEntity.getNoteId() + "", 1, 3,
                    LoginUserManager.getLoginUser(getConfiguration()));
        } else if (taskData.getType() == 2222){
            return ForumConnector.doGradHongBao(this, LoginUserManager.getLoginUser(getConfiguration()));
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        TaskData taskData = (TaskData) params;
        if (taskData.getType() == 1) {
            VipInfoBo vipInfoBo = (VipInfoBo) result;
            // A VIP user gets the dehydration content refreshed, with linked stocks loaded first
            // for stock categories. Anyone else has the navigation selection reset.
            if (vipInfoBo.isVip()) {
                if (mIsStockCategory) {
                    selectArticleStock();
                }
                mNoteControl.refreshDehydrationNote(false);
            } else {
                resetNavigationItem();
            }
        } else if (taskData.getType() == 2) {
            ClientRecvObject recvObject = (ClientRecvObject) result;
            refreshReferToStocks(recvObject);
        } else if (taskData.getType() == 2222) {
            ClientRecvObject recvObject = (ClientRecvObject) result;
            showHongBaoResult(recvObject);
        }
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();

        // In landscape the keyboard is always treated as hidden, so the hongbao shows and the
        // input bar runs its hide handling.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsShowKeyBoard = false;
        }
        // The hongbao is shown exactly when the keyboard is hidden.
        showOrHideHongbao(!mIsShowKeyBoard);
        if (mIsShowKeyBoard) {
            mInputBar.onInputMethodShow();
        } else {
            mInputBar.onInputMethodHide();
        }
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        initNoteHeader();
        initNoteFooter();

        mInputBar = (NoteReplyInputBar) findViewById(R.id.note_bottom);
        mInputBar.setForumNote(mDetailEntity);
        mInputBar.setIsBlogReply(mIsBlog);
        mInputBar.hideToolBar();
        // The mark button is offered only for ordinary forum notes, not for blogs, secret microbbs
        // or Laiba channels.
        mInputBar.showMarkButton(!mIsBlog && !mIsSeretMicrobbs && !mIsLaibaChannel);
        if (mIsHideNoteContent) {
            mInputBar.setVisibility(View.GONE);
        }
        listView = (NoteListView) findViewById(R.id.list);
        mEmptyView = findViewById(android.R.id.empty);

        mZanHintView = findViewById(R.id.zan_hint_toast);
        // The touch listener returns false so the touch keeps its normal handling. It only
        // refreshes the full-screen button's visibility.
        mEmptyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                checkAndUpdateFullScreenButtonVisibility();
                return false;
            }
        });
        mTextEmpty = (TextView) findViewById(R.id.empty_text);
        mImageTip = (TextView) mEmptyView.findViewById(R.id.tip);
        mDehydrationProgressBar = (ProgressBar) findViewById(R.id.dehydration_progressbar);

        mTextProgressView = (TextView) findViewById(R.id.dehydration_progress_hint);
        mDehydrationProgressPanel = (View) findViewById(R.id.dehydration_progress_panel);

        listView.initView(this);
        listView.setOnItemClickListener(this);

        com.nostra13.universalimageloader.core.d_2 imageLoader = ImageLoaderUtils.createImageLoader(this);
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.l.c_2(imageLoader, false, true, this));

        listView.addHeaderView(mNoteHeaderView);
        listView.addFooterView(mFooterContainer);
        onNightModeChanged();

        mInputBar.setTurnPagerMode(true);
        mInputBar.setSendButtonOnIdleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mark and reward ids are handled; clicks from other views are ignored.
                switch (v.getId()) {
                    case R.id.note_bottom_toolbar_mark: {
                        onMark();
                    }
                    break;
                    case R.id.note_bottom_toolbar_reward: {
                        onClickReward(null, R.string.stat_reward_entry_bottom_reward_btn);
                    }
                    break;
                }
            }
        });

        mFundingLayoutView = findViewById(R.id.funding_layout);
        mHongBaoView = findViewById(R.id.hong_bao_small_ic);
        mHongBaoView.setOnClickListener(this);
        mCrowdFundingView = findViewById(R.id.crowd_funding);
        mCrowdFundingView.setOnClickListener(this);
        mResultView = findViewById(R.id.result_layout);
        View hongbaoResultBgView = mResultView.findViewById(R.id.hongbao_result_bg_layout);
        View ivBgView = mResultView.findViewById(R.id.Iv_bg);
        mTvAmount = (TextView) mResultView.findViewById(R.id.tv_amount);
        mTvSuccessTip1 = (TextView) mResultView.findViewById(R.id.tv_success_tip_1);
        mTvSuccessTip2 = (TextView) mResultView.findViewById(R.id.tv_success_tip_2);
        mTvSuccessTyb = (TextView) mResultView.findViewById(R.id.tv_success_tyb);
        mTvFailTip = (TextView) mResultView.findViewById(R.id.tv_fail_tip);
        mTvFailTip1 = (TextView) mResultView.findViewById(R.id.tv_fail_tip_1);
        mTvCheckWallet = (TextView) mResultView.findViewById(R.id.tv_check_wallet);
        ImageView closeView = (ImageView) mResultView.findViewById(R.id.close);
        // The close, check-wallet and both background views all route to the activity's own click
        // handler.
        mTvCheckWallet.setOnClickListener(this);
        closeView.setOnClickListener(this);
        hongbaoResultBgView.setOnClickListener(this);
        ivBgView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row is recognised by id and loads the next page. The hidden-content footer is
        // recognised by its tag and opens the folded content, passing mFoldCount.
        if (view.getId() == R.id.layout_footer) {
            clickedNotePageNext(view);
        } else if ("is_hide_content_footer".equals(view.getTag())) { //打开被隐藏的帖子内容
            ActivityBuilder.showHideNoteContentActivity(this, mDetailEntity, mFoldCount);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream only while note audio is playing. Returning true
        // consumes the key so it is not handled again; otherwise it falls through to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mNoteListAudioLocalManager != null && mNoteListAudioLocalManager.isPlaying() && mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mNoteListAudioLocalManager != null && mNoteListAudioLocalManager.isPlaying() && mAudioManager != null) {
                mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            }
        }

        // The menu key is only counted in statistics and is still passed on.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            UserEventStatistics.stateBaiduEvent(this, R.string.stat_menu_note);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMark() {
        // Marking is refused with a toast in secret microbbs. Everything else uses the base
        // handling.
        if(mIsSeretMicrobbs) {
            ContextUtils.showToast(this, R.string.laiba_mark_forbid);
            return;
        }

        super.onMark();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The first call after the spinner is set up is its initial selection. It is swallowed
        // without acting and returns false.
        if (!getNavigationSpinnerInitialized()) {
            setNavigationSpinnerInitialized();
            return false;
        }
        // Positions 1 and 2 need a login. A logged-out user is sent to login, the spinner is
        // reset, and mIsNoRefresh is set so the selection event from that reset is ignored.
        if (itemPosition == 2 || itemPosition == 1) { //查看大牛或只看楼主
            //登录的时候不弹窗
            if (!LoginUserManager.isLogined(getConfiguration())) {
                mIsNoRefresh = true;
                resetNavigationItem();
                ActivityBuilder.showLoginActivity(this, 2);
                return true;
            }
        }
        // mIsNoRefresh swallows exactly one selection event, the one fired by resetNavigationItem,
        // and is then cleared.
        if (this.mIsNoRefresh) {
            this.mIsNoRefresh = false;
            return true;
        }
        // Leaving any mode other than 2 saves the reading position. Leaving mode 2 runs the base
        // finish preparation instead.
        if (mItemLastIndex != 2) {
            mNoteControl.saveStepIndex();
        } else {
            super.onReadyToFinish();
        }
        // The reading mode is stored per note only for positions 0 and 1, and never for blogs,
        // secret microbbs or Laiba channels.
        if (itemPosition != 2) {
            if (!mIsBlog && !mIsSeretMicrobbs && !mIsLaibaChannel) {
                mUserActionForNote.setReadMode(itemPosition);
                UserActionForNoteDBDataManager.insertOrUpdate(this, mUserActionForNote, LoginUserManager.getLoginUser(getConfiguration()));
            }
            mResetItemSelectedIndex = itemPosition;
            clearSearchParams();
            mNoteControl.resetDehydration();
            if (mDehydrationProgressBar.getVisibility() == View.VISIBLE) {
                mDehydrationProgressBar.setVisibility(View.GONE);
            }
            mClickedCountView.setVisibility(View.VISIBLE);
            mReplyCountView.setVisibility(View.VISIBLE);
            mDehydrationHeaderPanel.setVisibility(View.GONE);
            mBottomSpacePanel.setVisibility(View.VISIBLE);
            mDiver0View.setVisibility(View.GONE);
            mAllItem.setVisible(false);
        } else if (VipUtils.checkVipUserLocal(this)) {
            super.onReadyToFinish();
            mClickedCountView.setVisibility(View.GONE);
            mReplyCountView.setVisibility(View.GONE);
            mDehydrationHeaderPanel.setVisibility(View.VISIBLE);
            mBottomSpacePanel.setVisibility(View.GONE);
            mDiver0View.setVisibility(View.VISIBLE);
            // 在点击只看精华内容的时候，要设置为true
            mNoteControl.setIsDehydration(true);
        }
        // The last index is recorded even when position 2 ends in the VIP dialog.
        mItemLastIndex = itemPosition;
        switch (itemPosition) {
            case 0:
                // Positions 0 and 1 toggle owner-only only when it differs from the requested
                // mode. If it already matches, the note is just refreshed.
                if (mNoteControl.isShowOwnerOnly()) {
                    mNoteControl.changeShowOwnerOnly();
                } else {
                    mNoteControl.refreshNote(false);
                }
                break;
            case 1:
                if (mNoteControl.isShowOwnerOnly()) {
                    mNoteControl.refreshNote(false);
                } else {
                    mNoteControl.changeShowOwnerOnly();
                    // If owner-only mode already ends on the current page, the footer goes
                    // straight to state 2.
                    if (isPageEnd()) {
                        showFooter(2);
                    }
                }
                break;
            case 2:
                if (VipUtils.checkVipUserLocal(this)) {
                    mNoteControl.setOwernOnlyBigfan();
                    loadDehydrationNoteFromLocal();
                } else {
                    this.mIsNoRefresh = true;
                    resetNavigationItem();
                    showOpenVipDialog();
                }
                break;
            default:
                return false;
        }
        return true;
    }

}
