package cn.ralvonex.light.forum.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HongBaoContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.NoteSlidePicture;
import cn.ralvonex.bo.NoteSlidePictureList;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.RewardNotificationBo;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.light.event.NoteReplyEvent;
import cn.ralvonex.light.event.RewardRefreshEvent;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.BannerLiveController;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.share.SinaWeiboShareCallbackActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.LightDateDialog;
import cn.ralvonex.light.widget.SingleChoiceListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.network.QingConnecor;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.sso.share.ShareSinaWeibo;
import cn.ralvonex.task.AsyncLoadDataListenerEx;

import in.srain.cube.views.ptr.GifMovieView;
import java.util.List;

/**
 * Screen for one forum note. Footers, fold counts, the live banner, red packets, two ads, the date
 * picker and sharing are all handled here.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener, AbsListView.OnScrollListener,
        NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx, ArticleReplyHelper.DraftSaver,
        RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback, SinaWeiboResponse,
        CyAdDspCallBack, CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1";

    // These are static, so the last picked date carries over to later instances of this activity
    // in the same process. Until a pick is made, the picker opens on 2014-1-1.
    private static int mSelectedYear = 2014;
    private static int mSelectedMonth = 1;
    private static int mSelectedDay = 1;
    private AnimationUtils mAnimationUtils;
    private NoteContentController mNoteControl;
    private BannerLiveController mBLiveController;
    private NoteReplyInputBar mInputBar;
    private ForumNote mDetailEntity;
    private LinearLayout mFooterContainer;
    private View mNoteHideHeaderView;
    private View mHongBaoView;
    private HongBaoContent mHongbao;
    private View mFundingLayoutView;
    private View mCrowdFundingView;
    private RelativeLayout mBannerLiveContainer;

    private boolean mIsFromDownloadList = false;
    private boolean mIsLiveBannerShow = false;
    private CYAdvertisement mFirstCyAdvertisement;
    private CYAdvertisement mSecondCyAdvertisement;

    // Running total built up by updateFoldCount. The hide-tip header and footers show this total,
    // not a per-page count.
    private int mFoldCount = 0;

    // Starts two independent ad requests, each with its own id string. Each request fills its own
    // field.
    public void refreshAd() {
        Log.d(TAG, "refreshAd");
        TouTiaoAdManager.createAd(this, "901939929", new DspAdCallBack() {
            @Override
            public void onDspAdLoaded(List<Entity> cyAds) {
                Log.d(TAG, "refreshAd: " + (cyAds == null ? 0 : cyAds.size()));
                if (cyAds != null && cyAds.size() > 0) {
                    for (Entity entity : cyAds) {
                        // Every CYAdvertisement in the list is assigned in turn, so the last one
                        // wins. A null or empty result leaves the earlier ad in place.
                        if (entity instanceof CYAdvertisement) {
                            mFirstCyAdvertisement = (CYAdvertisement) entity;
                            android.util.Log.d(TAG, "mFirstCyAdvertisement=" + entity);
                        }
                    }
                }
            }
        });

        // Same as above for the second slot. A failure here does not affect mFirstCyAdvertisement.
        TouTiaoAdManager.createAd(this, "901939449", new DspAdCallBack() {
            @Override
            public void onDspAdLoaded(List<Entity> cyAds) {
                if (cyAds != null && cyAds.size() > 0) {
                    for (Entity entity : cyAds) {
                        if (entity instanceof CYAdvertisement) {
                            mSecondCyAdvertisement = (CYAdvertisement) entity;
                            android.util.Log.d(TAG, "mSecondCyAdvertisement=" + entity);
                        }
                    }
                }
            }
        });
    }

    // Stored in a static field so the Weibo callback activity can reach the share object after it
    // is started.
    @Override
    public void setShareSinaWeibo(ShareSinaWeibo cShareSinaWeibo) {
        SinaWeiboShareCallbackActivity.cShareSinaWeibo = cShareSinaWeibo;
    }

    @Override
    public void showLiveBanner(boolean isLiving) {
        Log.d(TAG, "bannertest==>> isLiving==>>" + isLiving + "; banshow = " + mIsLiveBannerShow);
        if (isLiving) {
            // mIsLiveBannerShow stops the banner from being prepared again on repeated "living"
            // calls. With no controller, nothing is shown and the flag stays false.
            if (mBLiveController != null && !mIsLiveBannerShow) {
                mBLiveController.readyShowBanner(mBannerLiveContainer);
                mBannerLiveContainer.setVisibility(View.VISIBLE);
                mIsLiveBannerShow = true;
            }
        }
        // Hiding does not depend on the controller, and it resets the flag so the next live signal
        // shows the banner again. mBannerLiveContainer must be set before either branch runs.
        if (!isLiving) {
            mBannerLiveContainer.setVisibility(View.GONE);
            mIsLiveBannerShow = false;
        }
    }

    @Override
    public void showRewardNotification(final RewardNotificationBo rewardNotification) {
        // The popup appears 2000 ms after the call. The Handler binds to the calling thread's
        // Looper, so this must run on a thread that has one.
        long delayMillis = 2000L;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationUtils.showRewardNotificationViewAnimation(rewardNotification);
            }
        }, delayMillis);
    }

    public void showViewPicDialog(final Context context) {
        // The cast assumes the stored configuration is a RalvonexUserConfiguration.
        final UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        final ListOption lo = new ListOption("viewpic", 3);
        lo.setTitle(getString(R.string.viewpic));
        lo.setListEntries(getResources().getStringArray(R.array.viewpicturemode_preference));
        lo.setValueEntries(getResources().getStringArray(R.array.viewpicturemode_values_preference));
        // Seeds the option with the current mode so the dialog opens with it preselected.
        lo.setValue(config.getViewPicMode().to());

        SingleChoiceListDialog dialog = new SingleChoiceListDialog(context);
        dialog.setTitle(lo.getTitle());
        OnDialogItemClickListener onDialogItemClickListener = new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int index) {
                // Choosing an index updates the option's value. The value is then saved under the
                // option's own key, so key and value stay paired.
                lo.setListNameIndex(index);
                UserConfigurationUtils.saveConfig(context, lo.getKey(), lo.getValue());
                EventHandlerManager.getInstance().notifyOptionSettingChanged(9);
            }
        };
        dialog.setListEntries(lo.getListEntries(), lo.getListNameIndex(), onDialogItemClickListener);
        dialog.show();
    }

    // foldCount is added to the running total, not assigned. Passing a non-null content also drops
    // that entry from the controller.
    public void updateFoldCount(int foldCount, NoteContent content) {
        mFoldCount += foldCount;
        // In hide mode only the header text changes. The footer is rebuilt only when the last page
        // is showing.
        if (mIsHideNoteContent) {
            ((TextView) mNoteHideHeaderView.findViewById(R.id.msg)).setText(getString(R.string.notecontent_head_hide_tips,
                    Integer.valueOf(mFoldCount)));
        } else if (isPageEnd()) {
            mFooterContainer.removeAllViews();
            if (mFoldCount == 0) {
                View footerView = View.inflate(this, R.layout.note_footer_info, null);
                ((TextView) footerView.findViewById(R.id.textViewInfo)).setText(R.string.note_footer_no_more_data);
                footerView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else {
                View footerView = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                ((TextView) footerView.findViewById(R.id.msg)).setText(getString(R.string.notecontent_hide_tips,
                        Integer.valueOf(mFoldCount)));
                // Marks the container as holding the hidden-content footer rather than the plain
                // end footer.
                mFooterContainer.setTag("is_hide_content_footer");
                mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
        // Removing the entry and saving the cache keeps the cached page from bringing the folded
        // entry back.
        if (content != null) {
            mNoteControl.removeNoteEntity(content);
            mNoteControl.saveCurrentCacheDB();
        }
    }

    private void bottomBtnStatus(int type) {
        mInputBar.setBtnPageState(mNoteControl, type);

    }

    // type selects the footer: 0 tap to load more, 1 loading, 2 end of note, 3 end of note with
    // quiz handling, 4 current page empty. Any other value just leaves the container empty.
    // totalSize is used only by type 4.
    private void showFooter(int type, long totalSize) {
        mFooterContainer.removeAllViews();
        View footerView;
        switch (type) {
            case 0:
                footerView = View.inflate(this, R.layout.note_footer_info, null);
                ((TextView) footerView.findViewById(R.id.textViewInfo)).setText(R.string.note_footer_load_more);
                mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tryAppendMoreData(true);
                    }
                });
                break;
            case 1:
                footerView = View.inflate(this, R.layout.loadingmore_footer, null);
                footerView.setVisibility(View.VISIBLE);
                GifMovieView loadingmoreview = (GifMovieView) footerView.findViewById(R.id.loadingmoreview);
                loadingmoreview.setMovieResource(R.raw.loadinggif);
                TextView tvLoadMore = footerView.findViewById(R.id.tv_loadmore);
                tvLoadMore.setText(R.string.blog_pull_to_refresh_refreshing_label);
                mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                break;
            // The choice here checks the controller's fold count, but the text shows mFoldCount.
            case 2:
                if (!mIsHideNoteContent && mNoteControl.getFoldCount() != 0) {
                    footerView = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    ((TextView) footerView.findViewById(R.id.msg)).setText(getString(
                            R.string.notecontent_hide_tips,
                            Integer.valueOf(mFoldCount)));
                    mFooterContainer.setTag("is_hide_content_footer");
                    mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } else {
                    footerView = View.inflate(this, R.layout.note_footer_info, null);
                    TextView tvTextView = footerView.findViewById(R.id.textViewInfo);
                    tvTextView.setText(R.string.note_footer_no_more_data);
                    mFooterContainer.addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                break;
            case 3:
                View view = null;
                if (!mIsHideNoteContent && mNoteControl.getFoldCount() != 0) {
                    footerView = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    view = footerView;
                    ((TextView) view.findViewById(R.id.msg)).setText(getString(
                            R.string.notecontent_hide_tips,
                            Integer.valueOf(mFoldCount)));
                    mFooterContainer.setTag("is_hide_content_footer");
                    mFooterContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } else {
                    footerView = View.inflate(this, R.layout.note_footer_info, null);
                    view = footerView;
                    TextView tvTextView = view.findViewById(R.id.textViewInfo);
                    tvTextView.setText(R.string.note_footer_no_more_data);
                    mFooterContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                // no footer at the end of a quiz note
                String category = getResources().getString(R.string.quiz);
                // Quiz notes get no footer at all, even the hidden-content tip added just above.
                if (category.equals(mNoteControl.getForumNotePageList().getSubItem())) {
                    mFooterContainer.removeAllViews();
                }
                break;
            case 4:
                // The hidden-content tip replaces the empty-page text only on or past the last
                // page, and only if something was folded.
                if (mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount()
                        && mFoldCount != 0) {
                    View hiddenContent = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    ((TextView) hiddenContent.findViewById(R.id.msg)).setText(getString(
                            R.string.notecontent_hide_tips,
                            Integer.valueOf(mFoldCount)));
                    mFooterContainer.setTag("is_hide_content_footer");
                    mFooterContainer.addView(hiddenContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                } else {
                    View footer = View.inflate(this, R.layout.note_footer_info, null);
                    String currentPageDesc = String.format(getString(R.string.note_footer_current_page_no_data),
                            Long.valueOf(totalSize));
                    // The page-number text with totalSize is kept only in owner-only or dehydrated
                    // mode. Otherwise the generic "not exist" text is shown.
                    if (!mNoteControl.isShowOwnerOnly() && !mNoteControl.isDehydration()) {
                        currentPageDesc = getString(R.string.note_empty_noexits);
                    }
                    // For a dehydration search, a separate view is shown and the text view is
                    // hidden, even though its text is still set below.
                    if (mNoteControl.isSearchDehydration()) {
                        footer.findViewById(R.id.nothing_search_dehydration).setVisibility(View.VISIBLE);
                        footer.findViewById(R.id.textViewInfo).setVisibility(View.GONE);
                    }
                    ((TextView) footer.findViewById(R.id.textViewInfo)).setText(currentPageDesc);
                    footer.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    mFooterContainer.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                break;
        }
        // Runs after every branch. Only footer layouts that contain a divider pick up the theme's
        // divider background.
        View dividerView = mFooterContainer.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setBackgroundResource(StyleUtils.getListDivRes(this));
        }
    }

    @Override
    public void saveDraft() {
        // Passes true to the overload that takes a flag.
        saveDraft(true);
    }

    public void onEventMainThread(RewardRefreshEvent o) {
        // A reward change reloads the note through refreshNote(false).
        mNoteControl.refreshNote(false);
    }

    public void onEventMainThread(NoteReplyEvent o) {
        ActivityBuilder.openHotReplyActivity(ArticleDetailActivity.this,
                mConfiguration, mNoteControl.getForumNotePageList(), mDetailEntity);
    }

    // Notes opened from the download list skip all of this, so the red packet view stays as it is.
    private void showHongbao() {
        if (mIsFromDownloadList) {
            return;
        }
        if (mHongbao != null) {
            // %1$s takes the red packet code and %2$d the user id, boxed as Integer to match %d.
            ActivityBuilder.showWebActivity(this,
                    String.format("http://hongbao.example/m/grab.html?hbcode=%1$s&offerid=%2$d&f=a&platform=android",
                            mHongbao.getHbCode(), Integer.valueOf(mHongbao.getHbUserId())),
                    WebViewActivity.WebViewEnum.RALVONEX);
            // Cleared so the grab page opens only once. Later calls just hide the view.
            mHongbao = null;
        }
        mHongBaoView.setVisibility(View.GONE);
        // the funding area stays visible only while the crowd funding view is shown
        mFundingLayoutView.setVisibility(mCrowdFundingView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void onPullDown() {
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object o, Object... os) {
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object o) {
    }

    @Override
    public void onOwnOnly() {
    }

    @Override
    public void onRefreshFinishBeforeUpdate(NoteContentList list) {
    }

    // Writes the chosen date back into the clicked view as yyyy-MM-dd. The view must be a
    // TextView.
    public class ChooseDateOnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            LightDateDialog dateDialog = new LightDateDialog(ArticleDetailActivity.this,
                    new LightDateDialog.LightDateDialogSelected() {
                        @Override
                        public void doSelected(int year, int monthOfYear, int dayOfMonth) {
                            // Stored in the static fields so the next dialog opens on this date.
                            mSelectedYear = year;
                            mSelectedMonth = monthOfYear;
                            mSelectedDay = dayOfMonth;
                            String timeYear = String.valueOf(mSelectedYear);
                            // Single-digit months and days are zero-padded. For example, 2014, 3
                            // and 7 give "2014-03-07".
                            String timeMonth = mSelectedMonth >= 10 ? String.valueOf(mSelectedMonth) : "0" + mSelectedMonth;
                            String timeDay = mSelectedDay >= 10 ? String.valueOf(mSelectedDay) : "0" + mSelectedDay;
                            ((TextView) view).setText(new StringBuilder().append(timeYear).append("-").append(timeMonth)
                                    .append("-").append(timeDay));
                        }
                    }, mSelectedYear, mSelectedMonth, mSelectedDay);
            dateDialog.setTitle(getString(R.string.walletchoosedate));
            dateDialog.show();
        }
    }

    // Each platform override calls super first and then logs a share statistic named after that
    // platform.
    class ShareExecutor extends ShareNoteExecutor {
        private NoteSlidePicture noteSlidePicture;

        public ShareExecutor(Context context) {
            super(context);
            mContext = context;
            // Fetches the note's first slide picture off the main thread, using mDetailEntity as
            // it is when this executor is built. mDetailEntity must be non-null by then.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String baseSlidePictureURL = QingConnecor.getBaseSlidePictureURL(mContext, mDetailEntity.getCategoryId(), mDetailEntity.getNoteId(), mDetailEntity.getUserId(), true, 1, "1");
                    ClientRecvObject recvObject = QingConnecor.getNotePicSlide(mContext, baseSlidePictureURL);
                    if (recvObject != null && recvObject.isSuccess()) {
                        NoteSlidePictureList slidePictureList = (NoteSlidePictureList) recvObject.getClientData();
                        if (slidePictureList != null && slidePictureList.getTotal() > 0) {
                            List<Entity> list = slidePictureList.getList();
                            if (list != null && list.size() > 0) {
                                Entity entity = list.get(0);
                                if (entity instanceof NoteSlidePicture) {
                                    noteSlidePicture = (NoteSlidePicture) entity;
                                }
                            }
                        }
                    }
                }
            }).start();
        }

        @Override
        public void tencentWeobo(String actionUrl, String sharedContent, String imageUrl) {
            super.tencentWeobo(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_tencentweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void wxChat(ShareAction.ShareActionArg shareActionArg) {
            // The picture is used only if the background fetch has finished and found one.
            // Otherwise the arg's own image path is kept.
            if (noteSlidePicture != null)
                shareActionArg.ImagePath = noteSlidePicture.getPicUrl();
            super.wxChat(shareActionArg);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, mContext.getString(R.string.share_wxchat)));
        }

        @Override
        public void wxMoments(String actionUrl, String sharedContent, String imageUrl) {
            super.wxMoments(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_wxmoment);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void twitter(String actionUrl, String sharedContent, String imageUrl) {
            super.twitter(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_twitter);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void QZone(ShareAction.ShareActionArg arg) {
            super.QZone(arg);
            String label = mContext.getString(R.string.share_qzone);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void qq(ShareAction.ShareActionArg shareActionArg) {
            super.qq(shareActionArg);
            String label = mContext.getString(R.string.share_qq);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void sinaWeibo(String actionUrl, String sharedContent, String imageUrl) {
            super.sinaWeibo(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_sinaweibo);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void share(ShareAction.ShareActionArg shareActionArg) {
            // A favorite action marks the note and is still passed on to super.share, because the
            // else below belongs only to the screenshot check.
            if (SharePlatformActions.PlatformEnumType.FAVORITE_TYPE == shareActionArg.Type)
                ArticleDetailActivity.this.onMark();
            // Screenshot is the only type that never reaches super.share.
            if (SharePlatformActions.PlatformEnumType.SCREENSHOT_TYPE == shareActionArg.Type) {
                ArticleDetailActivity.this.screenshot();
            } else
                super.share(shareActionArg);
        }

        @Override
        public void sms(String actionUrl, String sharedContent, String imageUrl) {
            super.sms(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_sms);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }

        @Override
        public void renren(String actionUrl, String sharedContent, String imageUrl) {
            super.renren(actionUrl, sharedContent, imageUrl);
            String label = mContext.getString(R.string.share_renren);
            UserEventStatistics.stateNoteEvent(mContext, mContext.getString(R.string.stat_note_shared, label));
        }
    }
}
