package cn.ralvonex.light.forum.detail;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.ad.admanager.AdCache;
import cn.ralvonex.ad.admanager.BannerAdManager;
import cn.ralvonex.ad.admanager.FeedAdManager;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.DraftDataManager;
import cn.ralvonex.data.PageDBDataManager;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.NoteContentListAdapter;
import cn.ralvonex.light.bo.InviteResultBo;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.data.UserActionForNoteDBDataManager;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.BannerLiveController;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteContentListAdapterBase;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 帖子详情页面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements
        NoteControlCallback,
        AdapterView.OnItemClickListener,
        EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx,
        ArticleReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, SinaWeiboResponse, CyAdDspCallBack, CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1";
    // These date fields are static, so every instance of this activity shares them. They hold
    // 2014-1-1 until initSelectTime runs.
    private static int mSelectedYear = 2014;
    private static int mSelectedMonth = 1;
    private static int mSelectedDay = 1;
    private View mDehydrationHeaderPanel;
    private RelativeLayout mAdBannerContainer;
    private TextView mTxtCountDown, mTxtXSInfo, mTxtReward;
    private EditText mDehydrationSearchKeyTv;
    private TextView[] mTextTags;
    private TextView mStock1Name;
    private TextView mStock1Count;
    private TextView mStock1Time;
    private TextView mStock2Name;
    private TextView mStock2Count;
    private TextView mStock2Time;

    private TextView mTxtXSCloseInfo;

    private ImageView mContinue;
    private RelativeLayout mLayoutWendaXSclose;
    private RelativeLayout mLayoutWendaXS;
    private RelativeLayout mLayoutWendaXStimer;
    private TextView mReplyCountView;
    private TextView mClickedCountView;
    private TextView mPageNOView;
    private TextView mTitle;
    private TextView mChannelView;
    private View mDiver0View;
    private TextView mChooseStartDateTv;
    private TextView mChooseEndDateTv;
    private View mSplitLine;
    private View mNoteHeaderView;
    private View mNoteHideHeaderView;
    private View mBottomSpacePanel;
    private RelativeLayout mBannerLiveContainer;
    private NoteContentListAdapterBase mNoteContentListAdapter;
    private ForumNote mDetailEntity;
    private NoteListView listView;
    private NoteContentController mNoteControl;
    private ArticleReplyHelper mNoteReplyHelper;
    private boolean mIsStockCategory;
    private boolean mIsFromCommentRemind = false;          //上个页面是否是新回复提示页
    private boolean mIsFromMarkupUpdate = false;          //是否是标签更新提醒
    private UserActionForNote mUserActionForNote;
    //草稿数据库ID
    private String mDraftDatabaseId = null;

    private BannerLiveController mBLiveController;

    // Builds the list header. The header starts hidden, and so does the page-number view.
    // Non-stock categories hide the stock section. Stock categories load stocks only when the
    // local VIP check passes.
    private void initNoteHeader() {
        if (mIsHideNoteContent) {
            mNoteHideHeaderView = getLayoutInflater().inflate(R.layout.listview_header_hidecontent, null);
        }
        mNoteHeaderView = View.inflate(this, R.layout.notecontent_header, null);
        mSplitLine = mNoteHeaderView.findViewById(R.id.note_content_split);
        mAdBannerContainer = mNoteHeaderView.findViewById(R.id.adbanner);
        mBannerLiveContainer = mNoteHeaderView.findViewById(R.id.banner_live_status);
        mDehydrationHeaderPanel = mNoteHeaderView.findViewById(R.id.dehydration_header_panel);

        mBottomSpacePanel = mNoteHeaderView.findViewById(R.id.bottom_space);
        mDiver0View = mNoteHeaderView.findViewById(R.id.divider0);
        mChooseStartDateTv = mNoteHeaderView.findViewById(R.id.choose_startdate);
        mContinue = mNoteHeaderView.findViewById(R.id.ic_lz);
        mChooseStartDateTv.setOnClickListener(new ChooseDateOnClickedListener());
        mChooseEndDateTv = mNoteHeaderView.findViewById(R.id.choose_enddate);
        mChooseEndDateTv.setOnClickListener(new ChooseDateOnClickedListener());
        mNoteHeaderView.findViewById(R.id.search_dehydration_btn).setOnClickListener(this);

        mStock1Name = mNoteHeaderView.findViewById(R.id.stock_1_name);
        mStock1Name.setOnClickListener(this);

        mStock1Count = mNoteHeaderView.findViewById(R.id.stock_1_counts);
        mStock1Time = mNoteHeaderView.findViewById(R.id.stock_1_time);
        mStock2Name = mNoteHeaderView.findViewById(R.id.stock_2_name);
        mStock2Name.setOnClickListener(this);

        mStock2Count = mNoteHeaderView.findViewById(R.id.stock_2_counts);
        mStock2Time = mNoteHeaderView.findViewById(R.id.stock_2_time);

        mNoteHeaderView.findViewById(R.id.stocks_more).setOnClickListener(this);

        // 添加标签，最多可添加3个标签
        mTextTags = new TextView[3];
        mTextTags[0] = mNoteHeaderView.findViewById(R.id.tag1);
        mTextTags[1] = mNoteHeaderView.findViewById(R.id.tag2);
        mTextTags[2] = mNoteHeaderView.findViewById(R.id.tag3);

        if (!mIsStockCategory) {
            noShowReferToStocks();
        } else if (VipUtils.checkVipUserLocal(this)) {
            selectArticleStock();
        }

        mDehydrationSearchKeyTv = mNoteHeaderView.findViewById(R.id.dehydration_search_text);
        mTitle = mNoteHeaderView.findViewById(R.id.nh_title);
        mTitle.setOnClickListener(this);

        mChannelView = mNoteHeaderView.findViewById(R.id.channelView);
        mClickedCountView = mNoteHeaderView.findViewById(R.id.clickedCountView);
        mReplyCountView = mNoteHeaderView.findViewById(R.id.replyCountView);
        mPageNOView = mNoteHeaderView.findViewById(R.id.pageNOView);
        mPageNOView.setVisibility(View.GONE);
        mNoteHeaderView.setVisibility(View.GONE);
        BitmapUtils.makeViewSensitiveOnTouch(mChannelView);
        mChannelView.setOnClickListener(this);
        mLayoutWendaXSclose = mNoteHeaderView.findViewById(R.id.layout_wenda_xs_close);
        mLayoutWendaXSclose.setOnClickListener(this);
        mLayoutWendaXS = mNoteHeaderView.findViewById(R.id.layout_wenda_xs);
        mLayoutWendaXS.setOnClickListener(this);
        mLayoutWendaXStimer = mNoteHeaderView.findViewById(R.id.layout_wenda_xs_timer);
        mLayoutWendaXStimer.setOnClickListener(this);

        mTxtCountDown = mNoteHeaderView.findViewById(R.id.txtCountDown);
        mTxtXSInfo = mNoteHeaderView.findViewById(R.id.txtXSInfo);
        mTxtReward = mNoteHeaderView.findViewById(R.id.txtXSReward);
        mTxtReward.setOnClickListener(this);
        mTxtXSCloseInfo = mNoteHeaderView.findViewById(R.id.txtXSCloseInfo);

        updateChannelEnabled();

    }

    // Calendar.MONTH is zero-based, so one is added to get 1 to 12; March gives 2 + 1 = 3.
    private void initSelectTime() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        mSelectedYear = mCalendar.get(Calendar.YEAR);
        mSelectedMonth = mCalendar.get(Calendar.MONTH) + 1;
        mSelectedDay = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    // Blog, secret-microbbs and Laiba channels always get a fresh object and never touch the
    // database; their read mode is 1 when owner-only is on or the page opened from a markup
    // update. Other notes load the logged-in user's stored record. A record built here is written
    // back only when it was newly created and no comment-remind override applies. A comment-remind
    // entry forces read mode 0 without saving it, so the stored mode is left as it was.
    private void initUserActionForNote() {
        boolean isReadModeFollow = mIsBlog || mIsSeretMicrobbs || mIsLaibaChannel;
        if (isReadModeFollow) {
            boolean isReadNew = isShowOwnerOnly() || mIsFromMarkupUpdate;
            mUserActionForNote = new UserActionForNote(mDetailEntity.getCategoryId(),
                    mDetailEntity.getNoteId(), isReadNew ? 1 : 0);
        } else {
            boolean isModeFromDb = true;
            User loginUser = LoginUserManager.getLoginUser(getConfiguration());
            if (loginUser != null) {
                mUserActionForNote = UserActionForNoteDBDataManager.query(this, loginUser,
                        mDetailEntity.getCategoryId(), mDetailEntity.getNoteId());
            }
            if (mUserActionForNote == null) {
                mUserActionForNote = new UserActionForNote(mDetailEntity.getCategoryId(),
                        mDetailEntity.getNoteId(), isShowOwnerOnly() ? 1 : 0);

            } else {
                isModeFromDb = false;
            }
            if (mIsFromCommentRemind) {
                mUserActionForNote.setReadMode(0);
                isModeFromDb = false;
            }
            if (isModeFromDb && loginUser != null) {
                UserActionForNoteDBDataManager.insertOrUpdate(this, mUserActionForNote, loginUser);
            }
        }
    }

    // Only the four ids below are handled; any other id is ignored. The three in-body ids require
    // the adapter to be a NoteContentListAdapter.
    private void insertAd(CYAdvertisement cyAdvertisement) {
        Log.d(TAG, "insertAd: " + cyAdvertisement.getId());
        if (cyAdvertisement.getId() == 10030103) {
            // The container is cleared first so a new banner replaces any earlier one instead of
            // stacking.
            mAdBannerContainer.removeAllViews();
            CyAdvertisementManager cyAdvertisementManager = new CyAdvertisementManager(this, mAdBannerContainer, getConfiguration(), cyAdvertisement, 10030103);
            if (null != mDetailEntity && !TextUtils.isEmpty(mDetailEntity.getCategoryId())) {
                String categoryId = mDetailEntity.getCategoryId();
                cyAdvertisementManager.setCategoryId(categoryId);
            }
        } else if (cyAdvertisement.getId() == 10030121) { // 正文中部广告位
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 3);
        } else if (cyAdvertisement.getId() == 10030122) { // 正文中部广告位
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 9);
        } else if (cyAdvertisement.getId() == 10030123) { // 正文中部广告位
            ((NoteContentListAdapter) mNoteContentListAdapter).insertAd(cyAdvertisement, 15);
        }
    }

    // Without issue data, or when the step is -1, the note goes at the first visible position. 0
    // is bumped to 1, so a list scrolled to the top inserts at 1. Otherwise the data's step is
    // used and the last flag is true.
    private void insertNoteContent(IssueReplyService.IssueData data, String filterText) {
        NoteContent noteContent = getNoteContentFromIssueReply(filterText, data != null ? data.getVoiceBo() : null);
        //判断是否是Vip用户
        if (VipUtils.checkVipUserLocal(this)) noteContent.setIsVar(1);
        noteContent.setGeniusInfoList(VipUtils.getUserGeniusInfo(this));
        if (data == null || data.getStep() == -1) {
            int index = listView.getFirstVisiblePosition();
            if (index == 0)
                index = 1;
            mNoteControl.insertTemplateNoteContent(noteContent, index, false);
        } else {
            mNoteControl.insertTemplateNoteContent(noteContent, data.getStep(), true);
        }
    }

    // A zero fee shows the plain success dialog; any other fee shows the paid dialog with the
    // server result.
    private void inviteResponder(TybAccountInfoBo tybAccountInfoBo, ForumNotePageList pageList, final Responder responder) {
        QuestionUtils.inviteResponder(this, responder, new RxUtils.OnFinishListener<InviteResultBo>() {
            @Override
            public void onNext(InviteResultBo inviteResultBo) {
                if (responder.getInviteFee() == 0) {
                    QuestionUtils.showInviteSuccessDialog(ArticleDetailActivity.this);
                } else {
                    QuestionUtils.showInvitePaidDialog(ArticleDetailActivity.this, responder,
                            tybAccountInfoBo,
                            pageList,
                            inviteResultBo.getResult());
                }
            }

            @Override
            public boolean onError(Throwable throwable) {
                QuestionUtils.handleInviteError(ArticleDetailActivity.this, throwable, false,
                        new QuestionUtils.OnInvitePriceChangeListener() {
                            @Override
                            public void onChange(ClientRecvObject clientRecvObject, boolean isSelected) {
                                InviteResultBo inviteResultBo = (InviteResultBo) clientRecvObject.getClientData();
                                responder.setInviteFee(inviteResultBo.getPrice());
                                inviteResponder(tybAccountInfoBo, pageList, responder);
                            }
                        }, mDetailEntity.getCategoryId(), 623);
                return false;
            }


        }, mDisposables, pageList);
    }

    //判断当前内容是否需要保存到草稿
    private boolean isContentNeedSaveToDraft() {
        String filterText = mNoteReplyHelper != null ? mNoteReplyHelper
                .getReplyContentText() : "";
        boolean isContentEmptyFlag = TextUtils.isEmpty(filterText) || TextUtils.isEmpty(filterText.trim());
        if (isContentEmptyFlag && ((mNoteReplyHelper != null && mNoteReplyHelper.getPictureCount() > 0) || (mNoteReplyHelper != null && !TextUtils.isEmpty(mNoteReplyHelper
                .getVoiceFilePath())))) {
            isContentEmptyFlag = false;
        }

        if (isContentEmptyFlag) {
            return false;
        }

        if (mDraftDatabaseId == null) {
            //说明以前没有保存过草稿，现在需要保存
            return true;
        }
        // mDraftDatabaseId must hold a decimal integer here, or parseInt throws
        // NumberFormatException.
        Draft draft = DraftDataManager.getDraft(this, Integer.parseInt(mDraftDatabaseId));
        //草稿已不存在
        if (draft == null) {
            return false;
        }
        // The image path string has to match the stored draft's format exactly, because it is
        // compared with equals. Each picture adds its local URI plus ",", then large-middle-small
        // URLs plus ",". For example, one picture with only local URI "a.jpg" gives "a.jpg,".
        StringBuilder sb = new StringBuilder();
        if (mNoteReplyHelper != null) {
            List<IssueImageEntity> pictureList = mNoteReplyHelper.getPictureList();
            // 拼接图片路径
            int picCount = pictureList != null ? pictureList.size() : 0;
            if (picCount > 0) {
                for (int i = 0; i < picCount; i++) {
                    IssueImageEntity entity = pictureList.get(i);
                    if (!TextUtils.isEmpty(entity.getLocalFileUri())) {
                        sb.append(entity.getLocalFileUri());
                        sb.append(",");
                    }
                    if (entity.getPhotoBo() != null) {
                        PhotoBo photoBo = entity.getPhotoBo();
                        sb.append(photoBo.getLargeUrl());
                        sb.append("-");
                        sb.append(photoBo.getMiddleurl());
                        sb.append("-");
                        sb.append(photoBo.getSmallUrl());
                        sb.append(",");
                    }
                }
            }
        }

        String picPath = sb.toString();

        // If the helper has no voice file but the draft had one, hasVoice becomes true while
        // voicePath is "". The comparison then fails and the draft is saved again without the
        // voice.
        String voicePath = "";
        boolean hasVoice = false;
        if (mNoteReplyHelper != null) {
            voicePath = mNoteReplyHelper.getVoiceFilePath();
            if (voicePath == null) {
                voicePath = "";
                if (draft.getVoicepath() != null) {
                    hasVoice = true;
                }
            } else {
                //此情况既有录音文件
                hasVoice = true;
            }
        }

        // Any difference in text, images, voice (checked only when hasVoice) or pay number means
        // the content must be saved.
        return !((filterText.equals(draft.getContent())
                && picPath.equals(draft.getImagepath())
                && (!hasVoice || voicePath.equals(draft.getVoicepath())))
                && mNoteReplyHelper.getPayNum() == draft.getPayNum());
    }

    // Also true when both the page index and the page count are 0.
    private boolean isPageEnd() {
        return mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount();
    }

    private boolean isShowOwnerOnly() {
        return UserConfigurationUtils.getConfig(this).isShowOwnerOnly();
    }

    // Returns false only when both dates parse and the start is strictly later than the end. Empty
    // or unparsable input returns true, and equal dates also pass.
    private boolean isStarDateSmallerThanEndDate(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return true;
        boolean isSmaller = true;
        // SimpleDateFormat is lenient by default, so an out-of-range value such as month 13 rolls
        // into the next year instead of failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = simpleDateFormat.parse(startTime);
            endDate = simpleDateFormat.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return isSmaller;
        }
        if (startDate != null && endDate != null) {
            long st = startDate.getTime();
            long ed = endDate.getTime();
            if (st > ed) {
                isSmaller = false;
            }
        }
        return isSmaller;
    }

    // Unlike loadBannerAd1, an empty category id still loads; only null stops it.
    private void loadBannerAd() {
        if (!shouldShowBannerAd()) {
            return;
        }
        String categoryId = mDetailEntity.getCategoryId();
        if (categoryId == null) {
            return;
        }

        final String finalCategoryId = categoryId;
        BannerAdManager.loadBannerAd(this, categoryId, false, mAdBannerContainer, new SplashAdListener() {

            @Override
            public void onLoaded(CYAdvertisement cyAdvertisement) {
                CYAdManager.showBannerAd(ArticleDetailActivity.this, mAdBannerContainer, cyAdvertisement);
                // The click handler goes on the first child that showBannerAd placed in the
                // container.
                mAdBannerContainer.getChildAt(0).setOnClickListener((v) -> {
                    FeedAdManager.openBannerAd(ArticleDetailActivity.this, WebViewActivity.class, WebViewActivity.WebViewEnum.WEB.value(),
                            cyAdvertisement.getLink(), finalCategoryId);
                });
            }

            @Override
            public void onFailed() {
            }

        });
    }

    // Skips blogs and empty categories. The result comes back through this activity's
    // advertisement callback and reaches insertAd.
    private void loadBannerAd1() {
        if (!shouldShowBannerAd()) {
            return;
        }
        String categoryId = mDetailEntity.getCategoryId();
        if (mIsBlog || TextUtils.isEmpty(categoryId)) {
            return;
        }
        int adId = 10030103;
        Log.d(TAG, "loadBannerAd: 10030103");
        new LoadCyAdvertisementTask(this, this,
                categoryId, this, new int[]{adId}).execute();

    }

    // Only anchor status 1 starts the live check; any other value hides the live banner.
    private void loadBannerLive(int anchorStatus, int anchorId) {
        if (anchorStatus == 1) {
            mBLiveController = new BannerLiveController(this, anchorId, this);
            mBLiveController.checkAnchorStatus();
        } else {
            mBannerLiveContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 从本地加载脱水帖
     */
    private void loadDehydrationNoteFromLocal() {
        // Stored page data counts only when its page index is at least 1. Otherwise initNote is
        // told that no page data exists.
        PageDBDataManager.PageInfo pageInfo = PageDBDataManager.getDehydratioNotePageInfo(this, mDetailEntity);
        boolean isPageDataGet = (pageInfo != null && pageInfo.getPageIndex() >= 1);
        mNoteControl.initNote(null, mDetailEntity, null,
                null, !isPageDataGet, false);
    }

    // The feed-ad load is started, then the cache is read straight away. Only ads already in the
    // cache are placed by this call.
    private void loadFeedAd(NoteContentList noteDataList) {
        if (noteDataList == null) {
            return;
        }
        List<Entity> dataList = noteDataList.getList();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        if (!shouldShowFeedAd()) {
            return;
        }
        if (mDetailEntity == null) {
            return;
        }

        String categoryId = mDetailEntity.getCategoryId();
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        FeedAdManager.loadFeedAd(this, categoryId, false,
                null);

        CYAdvertisement[] feedAds = AdCache.newInstance().getFeedAd(this, categoryId, false);

        if (feedAds == null || feedAds.length == 0) {
            return;
        }

        // This uses break, not continue: once one ad's position is past the end of the list, every
        // later ad in the array is skipped, even if its position would fit.
        for (CYAdvertisement cyAdvertisement : feedAds) {
            Log.e("NoteContentActivity_1", "loadFeedAd@NoteContentActivity: "
                    + cyAdvertisement.position + "/" + cyAdvertisement.getId() + "/" + dataList.size());
            if (cyAdvertisement.position >= dataList.size()) {
                break;
            }
            Entity entity = dataList.get(cyAdvertisement.position);
            // An ad whose position lands on an entity that is not NoteContent is dropped.
            if (entity instanceof NoteContent) {
                ((NoteContent) entity).setCyAdvertisement(cyAdvertisement);
            }
        }
    }
}
