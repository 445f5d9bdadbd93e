package cn.ralvonex.light.forum.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ArticleStock;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.UserActionForNote;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.NoteShareDialogHelper;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.ui.MoreStockActivity;
import cn.ralvonex.light.ui.WalletActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.QuestionUtils;
import cn.ralvonex.light.util.ShareUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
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
 * Detail page for a forum note. It handles reply, reward, hongbao, stock-search and share flows,
 * and places ads into the note list.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener,
        AsyncLoadDataListenerEx,
        ArticleReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse, CyAdDspCallBack,
        CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1";

    private NoteListView listView;
    private NoteReplyInputBar mInputBar;
    private UserActionForNote mUserActionForNote;
    private ArticleDetailActivityHelper mNoteContentActivityHelper;
    private NoteContentController mNoteControl;

    private ArticleReplyHelper mNoteReplyHelper;
    private NoteShareDialogHelper mNoteShareDialogHelper;
    private ShareDialogHelper mShareScreenShotDialogHelper;
    private TybAccountInfoBo mTybb;
    private ZuanLevelBo mZuanLevel;
    private ForumNote mDetailEntity;
    /**
     * 正文提炼中，当前存在的股票
     */
    private final List<Entity> mReferToStocks = new ArrayList<>();
    /**
     * 文章UserId 作者真实姓名
     */
    private final SparseArray<String> mUserTrueNameList = new SparseArray<>();

    private boolean mIsFromDownloadList = false;
    private boolean mNoteDataFromLocalDataNotified = false;
    private int mFoldCount = 0;
    private View mResultView;
    private RelativeLayout mRoot;
    private AnimationUtils mAnimationUtils;

    private RelativeLayout mLayoutWendaXS;
    private CYAdvertisement mFirstCyAdvertisement;
    private CYAdvertisement mSecondCyAdvertisement;

    private EditText mDehydrationSearchKeyTv;// 提炼 搜索 key

    @Override
    protected void initNavigationList() {
        // Blog, hidden-content and wenda pages get no read-mode dropdown.
        if (mIsBlog || mIsHideNoteContent || mIsFromWenda) {
            return;
        }
        final int navlist = (mIsLaibaChannel || mIsSeretMicrobbs) ? R.array.readmodes_bulu : R.array.readmodes;
        String[] mReadModeArrays = getResources().getStringArray(navlist);
        DropAdapter dropAdapter = new DropAdapter(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, mReadModeArrays);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(dropAdapter, this);
        // The read mode is used as the dropdown index, so the mode values must match the order of
        // the string array.
        actionBar.setSelectedNavigationItem(mUserActionForNote.getReadMode());
        // Saved after selection so the current mode can be restored later.
        mResetItemSelectedIndex = getSelectedIndex();
    }

    protected void loadUserZuanLevel() {
        ArticleDetailActivityHelper.onGetServerDataListener listener = new ArticleDetailActivityHelper.onGetServerDataListener() {
            @Override
            public void onGetServerData(
                    ClientRecvObject clientRecvObject) {
                // A failed or null response clears the level, so an earlier user's level is never
                // kept.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    ArticleDetailActivity.this.mZuanLevel = (ZuanLevelBo) clientRecvObject.getClientData();
                } else {
                    ArticleDetailActivity.this.mZuanLevel = null;
                }
            }
        };
        mNoteContentActivityHelper.getUserZuanLevel(listener);
    }

    @Override
    public void onAccessedLocalData() {
        // The cache toast shows at most once per activity, and only when opened from the download
        // list. The 500 ms delay lets the list show first.
        if (mIsFromDownloadList && !mNoteDataFromLocalDataNotified) {
            mNoteDataFromLocalDataNotified = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(ArticleDetailActivity.this,
                            R.string.note_using_cache);
                }
            }, 500);
        }
    }

    @Override
    public void onAccessingNetWork() {
        // Unlike the cache toast, this one repeats on every network access made while offline.
        if (!ContextUtils.checkNetworkConnection(this)) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showToast(ArticleDetailActivity.this, R.string.noconnection);
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before the result check, so checkVip runs whether the result was OK or
        // cancelled.
        if (requestCode == 1259) {
            checkVip();
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                showHongbao();
                return;
            } else if (requestCode == 1011) {
                if (mNoteControl != null && mIsBlog) {
                    onRefresh();
                }
                // -1 means no reward style came back. 0 or 1 set up a reward with a timer, and -1
                // plays the tip animation.
                int style = data.getIntExtra("distract_issue", -1);
                String message = data.getStringExtra("reward_message");
                if (style == 0 || style == 1) {
                    ForumNotePageList detailList = mNoteControl.getForumNotePageList();
                    ToastUtil.showToast(this, message);
                    mLayoutWendaXS.setVisibility(View.GONE);
                    RewardResultBo rewardResultBo = (RewardResultBo) data.getSerializableExtra("reward_bo");
                    detailList.setReward(true);
                    detailList.setReward(rewardResultBo.getMoney());
                    detailList.setRewardTime(rewardResultBo.getEndTime());
                    detailList.setOrderId(rewardResultBo.getTaskId());
                    showXSTimer(detailList, true);
                    MaskHelper.checkFirstVisitAndShowMask(this, mConfiguration, "first_distribute_reward", R.layout.mask_note_reward, false);

                }

                if (style == -1) {
                    mAnimationUtils.prepareAnimation(data);
                    DaShangHongbaoUtils.showDaShangHongbaoPop(this, mRoot, getConfiguration());
                }
                String note = data.getStringExtra("constant_data");
                // A returned note is inserted locally only for style -1. Without one the page is
                // reloaded from the server.
                if (!TextUtils.isEmpty(note)) {
                    if (style == -1) {//打赏
                        insertNoteContent(null, note);
                    }
                } else {
                    onRefresh();
                }
            }

            // set(0) and set(1) need mReferToStocks to hold at least two entries already, or they
            // throw IndexOutOfBoundsException. Afterwards the first stock is always searched, even
            // if only stock2 came back.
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
            if (requestCode == 2108) {
                return;
            }
            if (requestCode == 105) {
                // Requires extras to be present. An empty returned name removes the cached true
                // name, and the list is redrawn either way.
                if (data.getExtras().getBoolean("constant_data")) {
                    int userId = data.getExtras().getInt("constant_userid");
                    String userName = data.getExtras().getString("constant_username");
                    if (TextUtils.isEmpty(userName)) {
                        mUserTrueNameList.remove(userId);
                    } else {
                        mUserTrueNameList.put(userId, userName);
                    }
                    mNoteControl.onNoteContentDataChanged();
                }
                return;
            }
            if (requestCode == 101) {
                if (!mIsSeretMicrobbs && !mIsLaibaChannel) {
                    final String replyNote = data.getStringExtra("forum_reply_note");
                    // Outside the secret and laiba channels, the posted reply is appended locally
                    // instead of being reloaded. This happens only when something is already
                    // shown. Step -1 marks an entry with no server floor number yet.
                    if (!TextUtils.isEmpty(replyNote) && mNoteControl != null && mNoteControl.getNoteShowEntitys().size() > 0) {
                        NoteContent entity = new NoteContent();
                        entity.setAuthor(LoginUserManager.getLoginUserName(getConfiguration()));
                        entity.setAuthorId(LoginUserManager.getLoginedUserId(getConfiguration()));
                        entity.setTime(new Date());
                        entity.setStepNumber(-1);

                        MessageBo.MessageVoice voice = (MessageBo.MessageVoice) data
                                .getSerializableExtra("forum_reply_note_voice");
                        if (voice != null) {
                            entity.setVoiceId(voice.getId());
                            entity.setVoiceTime(voice.getTime());
                        }

                        String content = replyNote;
                        String originContent = null;
                        if (!TextUtils.isEmpty(replyNote)) {
                            // The reply text may hold a separator between quoted text and the new
                            // reply. Try the longer separator first, then the shorter one. Text
                            // before it becomes originContent, and the reply starts
                            // replaceStringLength chars after the match. With the shorter one at
                            // index 5, originContent is chars 0 to 4 and content starts at 24. At
                            // index 0 there is no quote, only the reply. With no match the whole
                            // text is content.
                            int split = replyNote
                                    .lastIndexOf("\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
                            int replaceStringLength = 22;
                            if (split < 0) {
                                split = replyNote
                                        .lastIndexOf("\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
                                replaceStringLength = 19;
                            }
                            // split is -1 when neither separator is found, and content then stays
                            // the full reply.
                            if (split > 0) {
                                originContent = replyNote.substring(0, split);
                                content = replyNote.substring(split
                                        + replaceStringLength);
                            } else if (split == 0) {
                                content = replyNote.substring(replaceStringLength);
                            }
                        }

                        entity.setContent(content);
                        entity.setOriginContent(originContent);
                        entity.setHasPicture(NoteContentUtils.hasContentImage(content));
                        entity.setHasOriginPicture(NoteContentUtils.hasContentImage(originContent));

                        mNoteControl.addNoteContent(entity);
                    }

                } else if (mNoteControl != null) {
                    // These channels reload the last page to pick up the new reply.
                    mNoteControl.updateLastPageData();
                }

            } else if (requestCode == 3024) {
                List picList = (List) data.getSerializableExtra("constant_data");
                mNoteReplyHelper.setPictureList(picList);

            } else if (requestCode == 2110) {
                if (mShareScreenShotDialogHelper == null) {
                    mShareScreenShotDialogHelper = new ShareDialogHelper(this,
                            new ShareImageExecutor(this).setScreenshot(true),
                            ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
                }
                // Share content is rebuilt from the current note each time, while the dialog
                // helper is created once and reused.
                ShareContent shareContent = ShareUtils
                        .getShareContent(mNoteControl);
                mShareScreenShotDialogHelper.setShareContent(shareContent);
                String filePath = data.getStringExtra("constant_value");
                mShareScreenShotDialogHelper.showShareDialog(filePath);
            } else if (requestCode == 4101) {
                onRefresh();
            } else if (requestCode != 4104
                    && requestCode != 4105) {
                if (requestCode == 4106) {
                    ArrayList recommendList = (ArrayList) data.getSerializableExtra("constant_value");
                    mNoteControl.checkReplyedBigFanNoteConent(recommendList);
                } else if (requestCode == 915) {
                    QuestionUtils.showInviteSuccessDialog(this);
                } else {
                    mNoteReplyHelper.onActivityResult(requestCode,
                            resultCode, data);
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Cancelling the 2108 screen closes this page too. An OK 2108 result returns early and
            // skips the Tencent call.
            if (requestCode == 2108) {
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
            } else if (requestCode == 108 && data != null) {
                // Reads the count set by this activity's own back handling, where result 108
                // carries "constant_fold_count".
                mFoldCount = data.getIntExtra("constant_fold_count", 0);
                updateFoldCount(0, null);
            }
            // Checked for any request code. A 1002 result always opens the reward flow in mode 1.
            if (resultCode == 1002) {
                onClickReward(1);
            }
            if (requestCode == 915) {
                if (data != null) {
                    Throwable throwable = (Throwable) data.getSerializableExtra("constant_data");
                    QuestionUtils.handleInviteError(this, throwable, true, new QuestionUtils.OnInvitePriceChangeListener() {
                        @Override
                        public void onChange(ClientRecvObject clientRecvObject, boolean isInputPrice) {
                            if (!isInputPrice) {
                                return;
                            }
                            // The invite is retried with the fee reset to 0, using a fresh page
                            // list that holds only the note and category ids.
                            Responder responder = (Responder) mDetailEntity.getResponder();
                            responder.setInviteFee(0);
                            ForumNotePageList detailList = new ForumNotePageList();
                            detailList.setNoteId(mDetailEntity.getNoteId());
                            detailList.setCategoryId(mDetailEntity.getCategoryId());
                            inviteResponder(mTybb, detailList, responder);
                        }
                    }, mDetailEntity.getCategoryId(), 623);
                }
            }
            // Results that are not OK never reach the Tencent callback below.
            return;
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    public void onAdLoaded(List<CYAdvertisement> adList, int[] adPos) {
        // Ads that come with the list are inserted directly. Only when there are none are the
        // given positions filled from the third-party source, one fetch per position. Each result
        // is inserted when it arrives, in no fixed order.
        if (adList != null && adList.size() > 0) {
            Log.d(TAG, "onAdLoaded: adList=" + adList.size());
            for (CYAdvertisement ad : adList) {
                if (ad != null) {
                    insertAd(ad);
                }
            }
        } else if (adPos != null && adPos.length > 0) {
            Log.d(TAG, "onAdLoaded: adPos=" + adPos.length);
            for (int i = 0; i < adPos.length; i++) {
                ThirdAdManager.fetchAd("toutiao", this, adPos[i], new DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> adList) {
                        Log.d(TAG, "onDspAdLoaded: " + adList);
                        if (adList != null && adList.size() > 0) {
                            for (Entity item : adList) {
                                if (item instanceof CYAdvertisement) {
                                    insertAd((CYAdvertisement) item);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mInputBar != null) {
            mInputBar.hideSoftInput();
            mInputBar.hidePicturePreview();
        }

        // When the draft dialog is shown the page stays open. The daily-report launch still opens
        // the main screen either way.
        boolean dialogShow = openSaveDraftDlg();
        if (mIsStartedByRibao) {
            startActivity(new Intent(this, MainActivity.class));
        }
        if (!dialogShow) {
            // The fold count goes back as result 108, the same code read in onActivityResult.
            if (mIsHideNoteContent) {
                Intent intent = new Intent();
                intent.putExtra("constant_fold_count", mFoldCount);
                setResult(108, intent);
            }
            finish();
        }
        // Runs whether or not the page finishes.
        recycleGifs();
    }

    @Override
    public void onBeforeAddList(NoteContentController noteControl, List<Entity> entities) {
        // Clear fixed-ad flags on every incoming entry first, so a reused entry never keeps an ad
        // from an earlier pass.
        for (Entity entity : entities) {
            if (entity instanceof NoteContent) {
                NoteContent newEnity = (NoteContent) entity;
                newEnity.setHaveFixAd(false);
            }
        }

        if (mFirstCyAdvertisement != null) {
            // The first ad goes only on page 1, on the first NoteContent in the batch. Later pages
            // get none.
            if (noteControl.getCurrentPageIndex() != 1) {
                //后几页，不显示第一个广告
            } else {
                if (entities.size() > 0) {
                    //第一页，显示第一个广告
                    for (Entity entity : entities) {
                        if (entity instanceof NoteContent) {
                            NoteContent newEnity = (NoteContent) entity;
                            newEnity.setHaveFixAd(true);
                            newEnity.setCyAdvertisement(mFirstCyAdvertisement);
                            break;
                        }
                    }
                }
            }
        }

        if (mSecondCyAdvertisement != null && CyAdvertisementManager.shouldShowAd(this, mConfiguration, 10030125)) {
            // The second ad goes on the 31st entry (index 30), so only when more than 30 entries
            // arrive. It is dropped if that entry is not a NoteContent.
            if (entities.size() > 30) {
                Entity entity = entities.get(30);
                if (entity instanceof NoteContent) {
                    NoteContent newEnity = (NoteContent) entity;
                    newEnity.setHaveFixAd(true);
                    newEnity.setCyAdvertisement(mSecondCyAdvertisement);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.image) {
            if ("back".equals(view.getTag())) {
                onReadyToFinish();
                finish();
            } else if ("refresh".equals(view.getTag())) {
                onRefresh();
            }
        } else if (resId == R.id.channelView) {
            clickChannel();
            UserEventStatistics.stateNoteEvent(this,R.string.stat_note_forummodule_click);

        } else if (resId == R.id.ribao_back_bt) {
            onReadyToFinish();
            finish();
        } else if (resId == R.id.search_dehydration_btn) {
            ContextUtils.hideSoftInput(this, mDehydrationSearchKeyTv);
            searchNoteContent();
        } else if (resId == R.id.stock_1_name || resId == R.id.stock_2_name) {
            onClickStockName(resId);
        } else if (resId == R.id.stocks_more) {
            Intent intent = new Intent(this, MoreStockActivity.class);
            ArticleStock mCurrentStock = null;
            // Only the first selected stock is passed on. The result comes back through request
            // 1102.
            for (Entity entity : mReferToStocks) {
                ArticleStock nameBo = (ArticleStock) entity;
                if (nameBo.isSelect()) {
                    mCurrentStock = nameBo;
                    break;
                }
            }
            if (mCurrentStock != null) {
                intent.putExtra("stock_selected", mCurrentStock);
            }
            intent.putExtra("constant_note", mDetailEntity);
            startActivityForResult(intent, 1102);
            return;
        } else if (resId == R.id.hong_bao_small_ic) { //抢红包按钮
            // Logged-out users go to login with request 102, and onActivityResult then shows the
            // hongbao on success.
            if (LoginUserManager.isLogined(getConfiguration())) {
                showHongbao();
            } else {
                ActivityBuilder.showLoginActivityForResult(this, 2, 102);
            }
            if (mIsSeretMicrobbs || mIsLaibaChannel) {
                UserEventStatistics.stateNoteEvent(this, R.string.stat_qianghongbao_buluo);
            } else {
                UserEventStatistics.stateNoteEvent(this, R.string.stat_qianghongbao);
            }

        } else if (resId == R.id.crowd_funding) {
            Intent data = new Intent(this, WebViewActivity.class);
            data.putExtra("constant_webview_url", "https://crowdfund.example/m/redirectByArticle?itemId=" + mDetailEntity.getCategoryId() + "&articleId=" + mDetailEntity.getNoteId());
            data.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            startActivity(data);

        } else if (resId == R.id.hong_bao_small_top) {//右上角抢红包 按钮
            Log.d(TAG, "zzzz 点击右上角抢红包");
            if (LoginUserManager.isLogined(getConfiguration())) {
                doGradHongBao();
            } else {
                ActivityBuilder.showLoginActivityForResult(this, 2, 102);
            }
        }  else if (resId == R.id.close || resId == R.id.hongbao_result_bg_layout) {
            mResultView.setVisibility(View.GONE);

        } else if (resId == R.id.tv_check_wallet) {
            Intent intent = new Intent(this, WalletActivity.class);
            startActivity(intent);
        } else if (resId == R.id.Iv_bg) {


        } else if (resId == R.id.layout_wenda_xs) {
            // A reward can be started or added to only while the note still allows replies.
            if (mNoteControl.getForumNotePageList().isAllowReply()) {
                onClickReward(0);
            } else {
                ToastUtil.showToast(this, "帖子已被扎口，不能发起或追加悬赏");
            }
        } else if (resId == R.id.layout_wenda_xs_close || resId == R.id.layout_wenda_xs_timer) {
            //跳转到悬赏详情页面
            ActivityBuilder.showRewardDetailActivity(this, mNoteControl.getForumNotePageList().getOrderId());
        } else if (resId == R.id.txtXSReward) {

            // The same reply check as the wenda reward entry.
            if (mNoteControl.getForumNotePageList().isAllowReply()) {
                requestData();
            } else {
                ToastUtil.showToast(this, "帖子已被扎口，不能发起或追加悬赏");
            }
        }


    }

    @Override
    protected void onClickShare() {
        // Secret microbbs notes cannot be shared.
        if (!mIsSeretMicrobbs) {
            ShareContent shareContent = ShareUtils
                    .getShareContent(mNoteControl);
            mNoteShareDialogHelper.setShareContent(shareContent);
            mNoteShareDialogHelper.showShareDialog();
        }
    }
}
