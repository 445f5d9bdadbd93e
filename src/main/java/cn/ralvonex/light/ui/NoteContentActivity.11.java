/*
 * Drives a forum thread screen that lists posts through a NoteContentController and a
 * NoteListView, with a reply input bar, a footer, and optional banner, advertisement and
 * red-packet views. Callbacks from the controller, the list scroll listener, event-bus style
 * onEventMainThread handlers and dialogs all update shared view state held in fields. One example
 * is mFoldCount, which counts folded posts and feeds the footer text. Lifecycle methods hook the
 * clipboard listener and reward views in onResume, persist controller and reply state before the
 * base save, and stop audio in onStop.
 */
package cn.ralvonex.light.ui;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HongBaoContent;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.audio.AudioLocalManager;
import cn.ralvonex.light.bo.CyAdvertisement;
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
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.share.SinaWeiboShareCallbackActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.light.widget.LightDateDialog;
import cn.ralvonex.light.widget.SingleChoiceListDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.note.view.NoteListView;
import cn.ralvonex.option.ListOption;
import cn.ralvonex.sso.share.ShareSinaWeibo;
import cn.ralvonex.task.AsyncLoadDataListenerEx;

import in.srain.cube.views.ptr.GifMovieView;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class NoteContentActivity extends ContentActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx,
        CyAdvertisementCallBack, NoteReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener,
        BannerLiveCallback, CyAdDspCallBack, SinaWeiboResponse {

    // Used as the log tag both for the project logger and for android.util.Log in the ad
    // callbacks.
    private String TAG = "NoteContentActivity";
    private RelativeLayout mRoot;
    private LinearLayout mFooterContainer;
    private ForumNote noteEntity;
    private NoteListView listView;
    private NoteContentController mNoteControl;
    private AudioLocalManager mNoteListAudioLocalManager;
    // Guards showLiveBanner so the banner is prepared only once per live period; it is reset only
    // when a not-living update arrives.
    private boolean isLiveBannerShow = false;
    private AnimationUtils mAnimationUtils;
    private BannerLiveController mBLiveController;
    private RelativeLayout mBannerLiveContainer;
    private ClipboardManager mClipboardManager;
    private View mCrowdFundingView;
    private CyAdvertisement mFirstCyAdvertisement;
    private View mFundingLayoutView;
    private View mHongBaoView;
    private HongBaoContent mHongbao;
    private NoteReplyInputBar mInputBar;
    private NoteReplyHelper mNoteReplyHelper;
    private CyAdvertisement mSecondCyAdvertisement;
    private View noteHideHeaderView;
    // Seed date for LightDateDialog; each pick overwrites these three fields, so the dialog
    // reopens on the last chosen date.
    private int mSelectedYear = 2014;
    private int mSelectedMonth = 1;
    private int mSelectedDay = 1;
    private boolean mIsFromDownloadList = false;
    // Starts at -1 so the first onScroll call always differs and triggers onScrollToNewPosition.
    private int mLastScrollPosition = -1;
    private boolean mLastItemVisible = false;

    protected void onResume() {
        super.onResume();
        if (mClipboardManager != null) {
            // Registered on each resume; the listener object comes from the base class.
            mClipboardManager.addPrimaryClipChangedListener(mPrimaryClipChangedListener);
        }
        if (noteEntity != null) {
            // Re-records the thread in history on every resume, not just on first open.
            addInfoToHistory(noteEntity);
        }
        // Both overlay views are attached to the root on every resume; how repeat attachment is
        // handled is up to AnimationUtils.
        mAnimationUtils.addDashangView(mRoot);
        mAnimationUtils.addRewardNotificationView(mRoot);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Controller and reply helper write their state into the bundle before the base save, so
        // both are present in the saved state; either may be null if setup has not run yet.
        if (mNoteControl != null) {
            mNoteControl.saveInstanceState(outState);
        }
        if (mNoteReplyHelper != null) {
            mNoteReplyHelper.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last adapter row is on screen. For example, first 10 + visible 5 >= total
        // 15 gives true; an empty list (total 0) is never treated as at the end.
        mLastItemVisible = (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0);
        // Fires onScrollToNewPosition only when the index just past the last visible row changes,
        // not on every scroll callback.
        if (mLastScrollPosition != (firstVisibleItem + visibleItemCount)) {
            mLastScrollPosition = (firstVisibleItem + visibleItemCount);
            onScrollToNewPosition(mLastScrollPosition);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stores the raw scroll state on the view so other code can read it from the tag.
        view.setTag(scrollState);
        // 0 is AbsListView.SCROLL_STATE_IDLE.
        if (scrollState == 0) {
            onScrollStoped();
        }
        // 1 is SCROLL_STATE_TOUCH_SCROLL: when the finger starts dragging, the input bar is hidden
        // in hidden-content mode, or otherwise reset to the normal bottom toolbar.
        if (scrollState == 1 && mInputBar != null) {
            if (mIsHideNoteContent) {
                mInputBar.setVisibility(View.GONE);
            } else {
                mInputBar.showNoteBottomToolbar();
            }
        }
    }

    protected void onStop() {
        // Stops both the list's audio playback and any playback in the reply bar, so nothing keeps
        // playing once the screen is no longer visible.
        if (mNoteListAudioLocalManager != null && mNoteListAudioLocalManager.isPlaying()) {
            mNoteListAudioLocalManager.stopPlay();
        }
        if (mInputBar != null) {
            mInputBar.stopPlay();
        }
        super.onStop();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Only a touch on the list itself takes focus here, which moves focus to the list; the
        // base class still gets the event and decides its return value.
        if (v == listView) {
            v.requestFocus();
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onVote(int voteType) {
        super.onVote(voteType);
    }

    protected boolean performOnTouch(View v, MotionEvent event) {
        v.requestFocus();
        return super.performOnTouch(v, event);
    }

    // Sends two independent ad requests; each callback fills its own field. The loop overwrites
    // the field on each match, so the last CyAdvertisement in the list wins. For example, [Cy A,
    // other, Cy C] stores C. A null or empty result leaves the previous value in place.
    public void refreshAd() {
        TouTiaoAdManager.createAd(this, "YOUR_TOUTIAO_AD_SLOT_ID_1", new DspAdCallBack() {
            @Override
            public void onDspAdLoaded(List<Entity> mDspAdResultList) {
                if (mDspAdResultList != null && mDspAdResultList.size() > 0) {
                    for (Entity network : mDspAdResultList) {
                        if (network instanceof CyAdvertisement) {
                            mFirstCyAdvertisement = (CyAdvertisement) network;
                            android.util.Log.e(TAG, "mFirstCyAdvertisement=" + network);
                        }
                    }
                }
            }
        });

        TouTiaoAdManager.createAd(this, "YOUR_TOUTIAO_AD_SLOT_ID_2", new DspAdCallBack() {
            @Override
            public void onDspAdLoaded(List<Entity> mDspAdResultList) {
                if (mDspAdResultList != null && mDspAdResultList.size() > 0) {
                    for (Entity network : mDspAdResultList) {
                        if (network instanceof CyAdvertisement) {
                            mSecondCyAdvertisement = (CyAdvertisement) network;
                            android.util.Log.e(TAG, "mSecondCyAdvertisement=" + network);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setShareSinaWeibo(ShareSinaWeibo cShareSinaWeibo) {
        // Hands the share object to a static field on the callback activity, which lets that
        // activity reach it later without an intent extra.
        SinaWeiboShareCallbackActivity.cShareSinaWeibo = cShareSinaWeibo;
    }

    @Override
    public void showLiveBanner(boolean freshLiving) {
        Log.d(TAG, "bannertest==>> isLiving==>>" + freshLiving + "; banshow = " + isLiveBannerShow);
        // A living update prepares and shows the banner only if a controller exists and it is not
        // already shown. A not-living update always hides the container and clears the flag, so
        // the next living update shows it again.
        if (freshLiving && mBLiveController != null && !isLiveBannerShow) {
            mBLiveController.readyShowBanner(mBannerLiveContainer);
            mBannerLiveContainer.setVisibility(View.VISIBLE);
            isLiveBannerShow = true;
        }
        if (!freshLiving) {
            mBannerLiveContainer.setVisibility(View.GONE);
            isLiveBannerShow = false;
        }
    }

    @Override
    public void showRewardNotification(final RewardNotificationBo rewardNotification) {
        // The Handler binds to the calling thread's Looper, so this must be called on a looper
        // thread, normally the main one. The notification animation then runs 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mAnimationUtils.showRewardNotificationViewAnimation(rewardNotification);
            }
        }, 2000);
    }

    public void showViewPicDialog(Context context) {
        // Builds a single-choice dialog whose entries and values come from paired string arrays.
        // It is preselected from the stored picture mode via to(), so the current setting appears
        // checked.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(NoteContentActivity.this);
        final ListOption lo = new ListOption("viewpic", 3);
        lo.setTitle(getString(R.string.viewpic));
        lo.setListEntries(getResources().getStringArray(R.array.viewpicturemode_preference));
        lo.setValueEntries(getResources().getStringArray(R.array.viewpicturemode_values_preference));
        lo.setValue(configuration.getViewPicMode().to());
        SingleChoiceListDialog dialog = new SingleChoiceListDialog(context);
        dialog.setTitle(lo.getTitle());
        OnDialogItemClickListener listener = new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int which) {
                // Maps the chosen index to its value, persists it under the option key "viewpic",
                // then broadcasts an option-changed notification so listeners re-read the setting.
                lo.setListNameIndex(which);
                UserConfigurationUtils.saveConfig(context, lo.getKey(), lo.getValue());
                EventHandlerManager.getInstance().notifyOptionSettingChanged(9);
            }
        };
        dialog.setListEntries(lo.getListEntries(), lo.getListNameIndex(), listener);
        dialog.show();
    }

    // Running count of folded posts, changed only through updateFoldCount; the footer and header
    // tip strings show this value.
    private int mFoldCount = 0;

    // Adds step (positive or negative) to the fold count and refreshes whichever tip is visible.
    // In hidden-content mode the header text is updated; otherwise the footer is rebuilt only on
    // the last page. When a note is given, it is then removed from the controller and the cache DB
    // is saved, so the fold survives a reload.
    public void updateFoldCount(int step, NoteContent note) {
        mFoldCount += step;
        TextView textView;
        if (mIsHideNoteContent) {
            textView = (TextView) noteHideHeaderView.findViewById(R.id.msg);
            ((TextView) noteHideHeaderView.findViewById(R.id.msg)).setText(getString(R.string.notecontent_head_hide_tips, mFoldCount));
        } else if (isPageEnd()) {
            mFooterContainer.removeAllViews();
            View view;
            // After the step, zero folds means nothing is hidden, so the plain "no more data"
            // footer with divider replaces the hidden-content tip.
            if (mFoldCount == 0) {
                view = View.inflate(this, R.layout.note_footer_info, null);
                textView = (TextView) view.findViewById(R.id.textViewInfo);
                textView.setText(R.string.note_footer_no_more_data);
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                view = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                textView = (TextView) view.findViewById(R.id.msg);
                textView.setText(getString(R.string.notecontent_hide_tips, mFoldCount));
                // The string tag marks the footer as holding the hidden-content tip, so other code
                // can tell it apart.
                mFooterContainer.setTag("is_hide_content_fotter");
                mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        if (note != null) {
            mNoteControl.removeNoteEntity(note);
            mNoteControl.saveCurrentCacheDB();
        }
    }

    // Passes the controller along with the state so the input bar can read paging details when
    // setting its buttons.
    private void bottomBtnStatus(int state) {
        mInputBar.setBtnPageState(mNoteControl, state);
    }

     // Rebuilds the footer from scratch for a load state. 0 is a tappable "load more", 1 is a
     // loading animation, 2 and 3 are end of data, 4 is an empty page, and other values leave it
     // empty. pageNumber is used only by state 4.
     private void showFooter(int state, long pageNumber) {
        View view;
        TextView textView;
        mFooterContainer.removeAllViews();
        switch (state) {
            case 0:
                view = View.inflate(this, R.layout.note_footer_info, null);
                textView = (TextView) view.findViewById(R.id.textViewInfo);
                textView.setText(R.string.note_footer_load_more);
                mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the footer asks for the next page; the true argument is passed
                        // through to tryAppendMoreData.
                        tryAppendMoreData(true);
                    }
                });
                break;
            case 1:
                view = View.inflate(this, R.layout.loadingmore_footer, null);
                view.setVisibility(View.VISIBLE);
                GifMovieView footerLoadingMoreView = (GifMovieView) view.findViewById(R.id.loadingmoreview);
                footerLoadingMoreView.setMovieResource(R.raw.loadinggif);
                TextView footerLoadingMoreTextView = (TextView) view.findViewById(R.id.tv_loadmore);
                footerLoadingMoreTextView.setText(R.string.blog_pull_to_refresh_refreshing_label);
                mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case 3:
                // The choice of layout is based on the controller's fold count, but the text shows
                // the activity's mFoldCount.
                if (mIsHideNoteContent || mNoteControl.getFoldCount() == 0) {
                    view = View.inflate(this, R.layout.note_footer_info, null);
                    textView = (TextView) view.findViewById(R.id.textViewInfo);
                    textView.setText(R.string.note_footer_no_more_data);
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    view = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    textView = (TextView) view.findViewById(R.id.msg);
                    textView.setText(getString(R.string.notecontent_hide_tips, mFoldCount));
                    mFooterContainer.setTag("is_hide_content_fotter");
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // When the thread's sub-item equals the quiz string resource, the footer just
                // built is removed, leaving no end-of-list footer at all.
                if (getResources().getString(R.string.quiz).equals(mNoteControl.getForumNotePageList().getSubItem())) {
                    mFooterContainer.removeAllViews();
                }
                break;
            case 2:
                if (mIsHideNoteContent || mNoteControl.getFoldCount() == 0) {
                    view = View.inflate(this, R.layout.note_footer_info, null);
                    textView = (TextView) view.findViewById(R.id.textViewInfo);
                    textView.setText(R.string.note_footer_no_more_data);
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    view = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    textView = (TextView) view.findViewById(R.id.msg);
                    textView.setText(getString(R.string.notecontent_hide_tips, mFoldCount));
                    mFooterContainer.setTag("is_hide_content_fotter");
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case 4:
                // On or past the last page with folded posts, the fold tip is shown. For example,
                // page index 5 of 5 with mFoldCount 2 shows the hidden-content tip; with
                // mFoldCount 0 it falls to the empty-page text.
                if (mNoteControl.getCurrentPageIndex() >= mNoteControl.getCurrentPageCount() && mFoldCount != 0) {
                    view = View.inflate(this, R.layout.note_footer_hide_content_info, null);
                    textView = (TextView) view.findViewById(R.id.msg);
                    textView.setText(getString(R.string.notecontent_hide_tips, mFoldCount));
                    mFooterContainer.setTag("is_hide_content_fotter");
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    view = View.inflate(this, R.layout.note_footer_info, null);
                    String info2 = String.format(getString(R.string.note_footer_current_page_no_data), pageNumber);
                    // The page-number message is kept only in owner-only or dehydration views; in
                    // the normal view it is replaced by the generic empty text.
                    if (!(mNoteControl.isShowOwnerOnly() || mNoteControl.isDehydration())) {
                        info2 = getString(R.string.note_empty_noexits);
                    }
                    // For a full-text search with no results, the search-empty view is shown and
                    // the info text is hidden; the text is still set below, but stays invisible.
                    if (mNoteControl.isSearchDehydration()) {
                        // 全文搜索   无搜索结果
                        view.findViewById(R.id.nothing_search_dehydration).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.textViewInfo).setVisibility(View.GONE);
                    }
                    textView = (TextView) view.findViewById(R.id.textViewInfo);
                    textView.setText(info2);
                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    mFooterContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            default:
                break;
        }
        // Whatever layout was added, any divider in it is restyled to the current theme's list
        // divider. Layouts without a divider are skipped by the null check.
        View divider = mFooterContainer.findViewById(R.id.divider);
        if (divider != null) {
            divider.setBackgroundResource(StyleUtils.getListDivRes(this));
        }
    }

    @Override
    public void saveDraft() {
        // The interface's no-argument form forwards to the inherited overload with true.
        saveDraft(true);
    }

    public void onEventMainThread(RewardRefreshEvent event) {
        // A reward refresh reloads the thread through the controller; the false argument is passed
        // as is.
        mNoteControl.refreshNote(false);
    }

    public void onEventMainThread(NoteReplyEvent event) {
        // Opens the hot-reply screen with the current configuration, page list and thread.
        ActivityBuilder.openHotReplyActivity(this, mConfiguration, mNoteControl.getForumNotePageList(), noteEntity);
    }

    private void showHongbao() {
        // When opened from the download list, the red packet is ignored entirely and its view is
        // left unchanged.
        if (mIsFromDownloadList) {
            return;
        }
        // Opens the grab page once with the packet code and user id formatted in, then clears
        // mHongbao so later calls do not reopen it.
        if (mHongbao != null) {
            ActivityBuilder.showWebActivity(this,
                    String.format("http://redpacket.example/m/grab.html?hbcode=%1$s&offerid=%2$d&f=a&platform=android",
                            mHongbao.getHbCode(), mHongbao.getHbUserId()),
                    WebViewActivity.WebViewEnum.RALVONEX);
            mHongbao = null;
        }
        // Hides the red-packet view on every call that passes the download-list check, even when
        // there was no packet.
        mHongBaoView.setVisibility(View.GONE);
        // the funding area stays visible only while the crowd-funding view is shown
        mFundingLayoutView.setVisibility(mCrowdFundingView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    // This and the following callbacks are no-ops here; they exist to satisfy the implemented
    // interfaces.
    @Override
    public void onOwnOnly() {

    }

    private void onPullDown() {
    }

    @Override
    public void onRefreshFinishBeforeUpdate(NoteContentList listEntity) {
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object canceledObject) {
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object updatingObject, Object... updateData) {
    }

    // Each click opens a date dialog and, on selection, writes the date back into the clicked
    // view, which must be a TextView.
    public class ChooseDateOnClickedListener implements View.OnClickListener {
        public void onClick(final View view) {
            LightDateDialog dialog = new LightDateDialog(NoteContentActivity.this,
                    new LightDateDialog.LightDateDialogSelected() {
                        public void doSelected(int year, int month, int day) {
                            mSelectedYear = year;
                            mSelectedMonth = month;
                            mSelectedDay = day;
                            String selectYear = String.valueOf(mSelectedYear);
                            String selectMonth, select;
                            // Pads month and day to two digits, so month 3 and day 7 appear as
                            // "-03-07" while 12 and 25 stay "-12-25". The year is used as is.
                            if (mSelectedMonth >= 10) {
                                selectMonth = String.valueOf(mSelectedMonth);
                            } else {
                                selectMonth = "0" + mSelectedMonth;
                            }
                            if (mSelectedDay >= 10) {
                                select = String.valueOf(mSelectedDay);
                            } else {
                                select = "0" + mSelectedDay;
                            }
                            ((TextView) view).setText(new StringBuilder().append(selectYear).append("-").append(selectMonth)
                                    .append("-").append(select));
                        }
                    }, mSelectedYear, mSelectedMonth, mSelectedDay);
            // The title is set after construction; the dialog starts on the last stored selection.
            dialog.setTitle(getString(R.string.walletchoosedate));
            dialog.show();
        }
    }

}
