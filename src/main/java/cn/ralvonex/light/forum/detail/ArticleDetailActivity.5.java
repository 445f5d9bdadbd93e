package cn.ralvonex.light.forum.detail;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.HongBaoContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.ResultOfGradHongBao;
import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.AndroidConfiguration;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.BannerLiveCallback;
import cn.ralvonex.light.module.RewardNotificationHelper;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.ui.ScreenShotActivity;
import cn.ralvonex.light.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.light.view.ZanRuleDialog;
import cn.ralvonex.light.widget.OpenVipDialog;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventSimpleListener;
import cn.ralvonex.note.NoteContentController;
import cn.ralvonex.note.NoteControlCallback;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.PictureUtils;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat", "DefaultLocale", "RestrictedApi"})
public class ArticleDetailActivity extends ArticleDetailActivityBase implements NoteControlCallback,
        AdapterView.OnItemClickListener, EventSimpleListener.OnOptionSettingChangedListener,
        AbsListView.OnScrollListener, NoteContentController.OnAccessNoteDataListener, AsyncLoadDataListenerEx,
        ArticleReplyHelper.DraftSaver, RewardNotificationHelper.ShowRewardNotificationListener, BannerLiveCallback,
        SinaWeiboResponse, CyAdDspCallBack, CyAdvertisementCallBack {

    public static final String TAG = ArticleDetailActivity.class.getSimpleName() + "_1";

    // Daemon timer, so a pending dehydration check does not keep the process alive.
    private final Timer mDehydrationTimer = new Timer(true);
    private TextView mChooseEndDateTv;
    private TextView mChooseStartDateTv;
    private ImageView mContinue;
    private EditText mDehydrationSearchKeyTv;
    private ForumNote mDetailEntity;
    private RelativeLayout mLayoutWendaXS;
    private RelativeLayout mLayoutWendaXSclose;
    private RelativeLayout mLayoutWendaXStimer;
    private NoteContentController mNoteControl;
    private RelativeLayout mRoot;
    private TextView mTitle;
    private TextView mTxtCountDown;
    private TextView mTxtXSCloseInfo;
    private TextView mTxtXSInfo;
    private CountDownTimer mXStimer;
    private View mFundingLayoutView;
    private View mHongBaoView;
    private HongBaoContent mHongbao;
    private View mCrowdFundingView;
    private View mResultView;
    private TextView mTvAmount;
    private TextView mTvSuccessTip1;
    private TextView mTvSuccessTip2;
    private TextView mTvCheckWallet;
    private TextView mTvSuccessTyb;
    private TextView mTvFailTip;
    private TextView mTvFailTip1;
    private ZuanLevelBo mZuanLevel;
    private View mZanHintView;


    PopupWindow mMenuPopWnd = null;

    private void screenshot() {
        String imagePath = PictureUtils.downLoadImage(this, PictureUtils.takeScreenShot(this, 0.67f),
                String.valueOf(mDetailEntity.getNoteId()), 50);
        Intent intent = new Intent(this, ScreenShotActivity.class);
        intent.putExtra("constant_value", imagePath);
        intent.putExtra("constant_data", String.valueOf(mDetailEntity.getNoteId()));
        intent.putExtra("constant_title", mDetailEntity.getTitle());
        // 2110 is the request code that the result handler must match for the screenshot share.
        startActivityForResult(intent, 2110);
        UserEventStatistics.stateForumEvent(this, R.string.stat_screenshot_share);
    }

    private void searchNoteContent() {
        super.onReadyToFinish();
        mNoteControl.setIsSearchDehydration(true);
        String startDate = mChooseStartDateTv.getText().toString();
        String endDate = mChooseEndDateTv.getText().toString();
        String searchKey = mDehydrationSearchKeyTv.getText().toString().trim();
        // The empty-criteria check only runs once the date order check has passed. A bad date
        // order reports the date warning even when every field is empty.
        if (isStarDateSmallerThanEndDate(startDate, endDate)) {
            // All three criteria empty: nothing is searched. Any single one is enough to proceed.
            if (TextUtils.isEmpty(searchKey) && TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                ContextUtils.showToast(this, R.string.all_search_key_is_empty);
                return;
            }
            // Parameters must be set before the refresh that uses them.
            mNoteControl.setSearchParams(startDate, endDate, searchKey);
            mNoteControl.refreshDehydrationNote(true);
        } else {
            ContextUtils.showToast(this, R.string.reward_query_starttime_warning);
        }
    }

    private void selectArticleStock() {
        TaskData taskData = new TaskData(2);
        new LoadDataAsyncTaskEx(this, getConfiguration(), this, taskData, null).execute();
    }

    private void setQuizIcon(String tag) {
        Resources resource = getResources();
        Drawable drawable = resource.getDrawable(R.drawable.quiz);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
        String label = "quizIcon " + tag;
        SpannableString ss = new SpannableString(label);
        VerticalImageSpan span = new VerticalImageSpan(drawable);
        // The span covers indices 0 to 8, exactly the 8 characters of "quizIcon", so the drawable
        // replaces that placeholder and the space and tag remain as text. Changing the prefix
        // means changing this end index.
        ss.setSpan(span, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitle.setText(ss);
    }


    private void setNoteOthersColor(TextView view) {
        RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        if (userConfiguration.isNightMode()) {
            view.setTextColor(getResources().getColor(R.color.color_8e8e8e));
        } else {
            view.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        }
    }

    private void setNoteTitleColor() {
        RalvonexUserConfiguration userConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        if (userConfiguration.isNightMode()) {
            mTitle.setTextColor(getResources().getColor(R.color.color_afafaf));
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.notehead_title));
        }
    }

    /**
     * 帖子是否展示横向广告
     */
    private boolean shouldShowBannerAd() {
        // No network, no note, or a note without a category id means no banner. A local VIP check
        // also suppresses it.
        if (!ContextUtils.checkNetworkConnection(this)) {
            return false;
        }
        final ForumNote mNote = mDetailEntity;
        if ((mNote != null) && !TextUtils.isEmpty(mNote.getCategoryId())) {
            // the author of the note sees no ads
            if (LoginUserManager.isLogined(mConfiguration)
                    && LoginUserManager.getLoginedUserId(mConfiguration) == mDetailEntity.getAuthorId()) {
                return false;
            }
            return !VipUtils.checkVipUserLocal(this);
        }
        return false;
    }

    /**
     * 是否展示流内广告
     */
    private boolean shouldShowFeedAd() {
        // Feed ads require every banner condition, plus a non-blog note whose content is not
        // hidden.
        if (!shouldShowBannerAd()) {
            return false;
        }
        if (mIsBlog) {
            return false;
        }

        return !mIsHideNoteContent;
    }

    private void showFooter(int footerType) {
        showFooter(footerType, 0);
    }
    private void showHongBaoResult(ClientRecvObject mReceiveObj) {

        mResultView.setVisibility(View.VISIBLE);
        // A successful grab with an empty subject is treated like a failure. A failed or null
        // result also shows the wallet link, which a successful grab with an empty subject does
        // not. INVISIBLE keeps the layout space, so the result panel does not shift.
        if (mReceiveObj != null &&  mReceiveObj.isSuccess()) {
            ResultOfGradHongBao bo = (ResultOfGradHongBao) mReceiveObj.getClientData();

            if (!TextUtils.isEmpty(bo.getSubject())) {
                mTvAmount.setText(String.valueOf(bo.getSubject()));

                // 展示
                mTvAmount.setVisibility(View.VISIBLE);
                mTvSuccessTip1.setVisibility(View.VISIBLE);
                mTvSuccessTip2.setVisibility(View.VISIBLE);
                mTvSuccessTyb.setVisibility(View.VISIBLE);
                mTvCheckWallet.setVisibility(View.VISIBLE);

                mTvFailTip.setVisibility(View.INVISIBLE);
                mTvFailTip1.setVisibility(View.INVISIBLE);

            } else {
                mTvAmount.setVisibility(View.INVISIBLE);
                mTvSuccessTip1.setVisibility(View.INVISIBLE);
                mTvSuccessTip2.setVisibility(View.INVISIBLE);
                mTvSuccessTyb.setVisibility(View.INVISIBLE);
                mTvCheckWallet.setVisibility(View.INVISIBLE);
                mTvFailTip.setVisibility(View.VISIBLE);
                mTvFailTip1.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "zzzz 没抢到红包");

            mTvAmount.setVisibility(View.INVISIBLE);
            mTvSuccessTip1.setVisibility(View.INVISIBLE);
            mTvSuccessTip2.setVisibility(View.INVISIBLE);
            mTvSuccessTyb.setVisibility(View.INVISIBLE);
            mTvCheckWallet.setVisibility(View.VISIBLE);
            mTvFailTip.setVisibility(View.VISIBLE);
            mTvFailTip1.setVisibility(View.VISIBLE);
        }
    }
    private void showHongbao(ClientRecvObject mReceiveObj) {

        // A dehydrated view never updates the red packet or crowd-funding views. They keep
        // whatever visibility they had.
        if (mNoteControl.isDehydration()){
            return;
        }

        // mReceiveObj is dereferenced without a check, so callers must pass a non-null object.
        NoteContentList authorDataPageList = (NoteContentList) mReceiveObj.getClientData();
        if (authorDataPageList == null)
            return;

        boolean showHongBaoView = false;
        boolean showCrowdView = false;
        List<Entity> hongbaoList = authorDataPageList.getHongbaoList();

        if (hongbaoList != null && hongbaoList.size() > 0) {
            // Only the first red packet in the list is kept and shown.
            mHongbao = (HongBaoContent) hongbaoList.get(0);
            mHongBaoView.setVisibility(View.VISIBLE);
            showHongBaoView = true;
        } else {
            mHongbao = null;
            mHongBaoView.setVisibility(View.GONE);
        }
        if (authorDataPageList.isCrowdFunding()) {
            showCrowdView = true;
            mCrowdFundingView.setVisibility(View.VISIBLE);
        } else {
            mCrowdFundingView.setVisibility(View.GONE);
        }

        // The container is visible when at least one of its two children is.
        mFundingLayoutView.setVisibility(showHongBaoView || showCrowdView ? View.VISIBLE : View.GONE);
    }

    private void showOpenVipDialog() {
        final OpenVipDialog dlg = new OpenVipDialog(this);
        dlg.setOnDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only button 1 opens payment. Every other button, and a back-key cancel, restores
                // the navigation item.
                if (i == 1) {//去开通
                    VipUtils.OpenVipPay(ArticleDetailActivity.this);
                } else {//仅取消
                    resetNavigationItem();
                    dlg.dismiss();
                }
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                resetNavigationItem();
            }
        });
        dlg.show();
    }

    private void showOrHideHongbao(boolean isShow) {

        // The views may not exist yet; nothing is changed until they do.
        if (mHongBaoView == null)
            return;

        // Starts from the crowd-funding state, so hiding the red packet keeps the shared container
        // visible while crowd funding is still shown.
        boolean showHongBaoView = mCrowdFundingView.getVisibility() == View.VISIBLE;

        if (isShow && mHongbao != null) {
            mHongBaoView.setVisibility(View.VISIBLE);
            showHongBaoView = true;
        } else {
            mHongBaoView.setVisibility(View.GONE);
        }

        mFundingLayoutView.setVisibility(showHongBaoView ? View.VISIBLE : View.GONE);
    }

    private void showPopMenu() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Dims the whole window to half opacity while the menu is shown.
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.activity_note_main, null);
        mMenuPopWnd.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    private void showPopWindow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        PopupWindow popupWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Rect rect = new Rect();
        int menuMargin = ContextUtils.dip2px(this, 2);
        View view = this.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height, so menuY places the tip just
        // below the action bar. requireNonNull throws if this activity has no action bar.
        int statusBarHeight = rect.top;
        int titleBarHeight = Objects.requireNonNull(getSupportActionBar()).getHeight();
        int menuY = statusBarHeight + titleBarHeight;
        // Not touchable, so taps go through to the content; a touch outside dismisses the tip.
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip));
        popupWindow.showAtLocation(mRoot, Gravity.TOP | Gravity.END, menuMargin, menuY);

        AndroidConfiguration androidConfiguration = (AndroidConfiguration) mConfiguration;
        boolean isTipShowed = androidConfiguration.isNoteContentMenuTipShowd();
        // The flag is stored before the tip is dismissed, so the follow-up author tip is only
        // chained the first time.
        if (!isTipShowed) {
            androidConfiguration.setNoteContentMenuTipShowd(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // once the menu tip is dismissed, show the author tip at the same place
                    LinearLayout linearLayout = new LinearLayout(ArticleDetailActivity.this);
                    PopupWindow popupWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    Rect rect = new Rect();
                    int menuMargin = ContextUtils.dip2px(ArticleDetailActivity.this, 2);
                    View view = ArticleDetailActivity.this.getWindow().getDecorView();
                    view.getWindowVisibleDisplayFrame(rect);
                    int statusBarHeight = rect.top;
                    int titleBarHeight = Objects.requireNonNull(getSupportActionBar()).getHeight();
                    int menuY = statusBarHeight + titleBarHeight;
                    popupWindow.setTouchable(false);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.note_cnt_author_tip));
                    popupWindow.showAtLocation(mRoot, Gravity.TOP | Gravity.END, menuMargin, menuY);
                }
            });

        }
    }

    private void showRibaoBack() {
        // The back-to-Ribao button is only added when this screen was opened from Ribao.
        if (!mIsStartedByRibao) {
            return;
        }

        LinearLayout ribaoView = (LinearLayout) View.inflate(this, R.layout.ribao_back_button, null);
        View back = ribaoView.findViewById(R.id.ribao_back_bt);
        // Clicks go to this activity's own onClick handler.
        back.setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(ribaoView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }
    }

    private void showXSTimer(ForumNotePageList forumNotePageList, boolean isAuthor) {

        int stateXS = forumNotePageList.getRewardState();
        long timeNow = System.currentTimeMillis();
        long endTime = forumNotePageList.getRewardTime();

        // && binds tighter than ||, so this reads as state 3, or (deadline passed and no reward
        // user name). An expired reward that has a winner falls through to the closed branch
        // below.
        if (stateXS == 3 || timeNow > endTime && TextUtils.isEmpty(forumNotePageList.getRewardUserName())) {
            if (isAuthor) {
                mLayoutWendaXS.setVisibility(View.GONE);
                mLayoutWendaXStimer.setVisibility(View.GONE);
                mLayoutWendaXSclose.setVisibility(View.VISIBLE);
                mTxtXSCloseInfo.setText(getString(R.string.notecontent_head_wenda_top_xs_over));
            } else {
                mLayoutWendaXS.setVisibility(View.GONE);
                mLayoutWendaXStimer.setVisibility(View.GONE);
                mLayoutWendaXSclose.setVisibility(View.GONE);
            }

            return;
        }

        // Reached for state 2, or for an expired reward that has a winner; the winner's name goes
        // into the closed message.
        if (stateXS == 2 || timeNow > endTime) {

            String userName = forumNotePageList.getRewardUserName();
            mLayoutWendaXS.setVisibility(View.GONE);
            mLayoutWendaXStimer.setVisibility(View.GONE);
            mLayoutWendaXSclose.setVisibility(View.VISIBLE);
            mTxtXSCloseInfo.setText(getString(R.string.notecontent_head_wenda_top_xs_close, userName));

            return;
        }

        mContinue.setImageDrawable(getResources().getDrawable(R.drawable.icon_xs));
        mContinue.setVisibility(View.VISIBLE);

        int point = forumNotePageList.getReward();

        int txtLeftId = isAuthor ?  R.string.notecontent_head_wenda_top_xs_tips_left_author
                :R.string.notecontent_head_wenda_top_xs_tips_left;
        mLayoutWendaXS.setVisibility(View.GONE);
        mLayoutWendaXStimer.setVisibility(View.VISIBLE);
        mLayoutWendaXSclose.setVisibility(View.GONE);

        mTxtXSInfo.setText(getString(txtLeftId, point));

        // Only one countdown may write to mTxtCountDown, so any earlier one is stopped first.
        if (mXStimer != null)
            mXStimer.cancel();
        //开始
        mXStimer = new CountDownTimer(endTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The end time is re-read from the controller on every tick, so a refreshed page
                // list changes the countdown without restarting the timer.
                long endTime = mNoteControl.getForumNotePageList().getRewardTime();
                Date dateEnd = new Date(endTime);
                Date dateNow = new Date();
                //距离结束相差的毫秒数
                long diff = dateEnd.getTime() - dateNow.getTime();

                // Once the deadline passes, the timer stops and the note is reloaded so the header
                // shows the closed reward state.
                if (diff <= 0) {
                    mXStimer.cancel();
                    mNoteControl.refreshNote(true);

                } else {
                    //以天，小时，分钟为单位的时间差
                    long day = diff / (24 * 60 * 60 * 1000);//天
                    long hour = (diff / (60 * 60 * 1000) - day * 24);//时
                    long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);//分
                    long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);//秒

                    String strTime = "";
                    // With an hour or more left, only days and hours are shown, e.g. "1天1时".
                    // Otherwise minutes and seconds are shown, with zero parts left out: 61,000 ms
                    // gives "1分1秒" and 60,000 ms gives "1分".
                    if (hour >= 1) {
                        strTime = day + "天" + hour + "时";
                    } else {
                        if (min != 0) {
                            strTime += min + "分";
                        }
                        if (s != 0) {
                            strTime += s + "秒";
                        }
                    }

                    String txtRight = getString(R.string.notecontent_head_wenda_top_xs_tips_right, strTime);
                    mTxtCountDown.setText(txtRight);

                }

            }

            @Override
            public void onFinish() {
                mNoteControl.refreshNote(true);
            }
        }.start();

    }

    private void showZanRuleDialog() {
        ZanRuleDialog zanRuleDlg = new ZanRuleDialog(this);
        zanRuleDlg.builder().show();
        // Level 1 is used until the user's level has been loaded.
        int dlgUserLevel = mZuanLevel != null ? mZuanLevel.getLevel() : 1;
        zanRuleDlg.setCurUserLevel(dlgUserLevel, LoginUserManager.getLoginUser(mConfiguration));
    }

    private void showZanSuccessToast() {
        mZanHintView.setVisibility(View.VISIBLE);
        mZanHintView.findViewById(R.id.zan_rule_entrance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZanRuleDialog();
            }
        });
        // Slides in from 100 px above over 1 s. It is hidden 4 s after showing, however the
        // animation went.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(mZanHintView, "translationY", -100, 0);
        animator.setDuration(1000);
        animator.start();
        mZanHintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mZanHintView.setVisibility(View.GONE);
            }
        }, 4000);

    }

    private void startDehydrationTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                // This runs off the UI thread, so every outcome is handed to mDehydrationHandler
                // rather than touching views. Error code 1 sends message 0 and stops polling. Code
                // 0 sends message 1 with the progress. A null or failed result sends message 3 and
                // stops.
                ClientRecvObject clientRecvObject = VipConnector.checkArticleExists(ArticleDetailActivity.this,
                        mDetailEntity.getCategoryId(), mDetailEntity.getNoteId() + "",
                        LoginUserManager.getLoginUser(getConfiguration()));
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    if (clientRecvObject.getErrorCode() == 1) {
                        mDehydrationHandler.sendEmptyMessage(0);
                        mDehydrationTimer.cancel();
                    } else if (clientRecvObject.getErrorCode() == 0) {
                        JSONObject jsonObject = (JSONObject) clientRecvObject.getClientData();
                        // Stays null when the key is absent or unreadable, and message 1 still
                        // carries it.
                        String progress = null;
                        if (jsonObject.has("progress")) {
                            try {
                                progress = jsonObject.getString("progress");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = mDehydrationHandler.obtainMessage(1, progress);
                        mDehydrationHandler.sendMessage(message);
                    }
                } else {
                    mDehydrationHandler.sendEmptyMessage(3);
                    mDehydrationTimer.cancel();
                }
            }
        };

        // The first check runs after 100 ms, then every 10 s on the timer's own thread. A
        // cancelled java.util.Timer cannot be scheduled again, so calling this after a stop throws
        // IllegalStateException.
        mDehydrationTimer.schedule(task, 100, 1000 * 10);
    }
    private void startForumModuleActivity() {
        String categoryId = this.mDetailEntity.getCategoryId();
        String categoryName = this.mDetailEntity.getCategoryName();

        // start a new ForumModuleActivity
        ForumModule owner = new ForumModule();
        // If either value is null, the module is passed with neither id nor name.
        if (categoryId != null && categoryName != null) {
            owner.setId(categoryId);
            owner.setName(categoryName);
        }

        // SINGLE_TOP reuses a forum module screen already at the top instead of stacking another.
        ActivityBuilder.showForumModuleActivity(this, owner, true, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void tryAppendMoreData(boolean needShowFooterWhenIsLastPage) {
        if (this.mNoteControl == null) {
            return;
        }

        final int currentPage = this.mNoteControl.getCurrentPageIndex();
        final int lastPage = this.mNoteControl.getCurrentPageCount();
        final int nextPage = currentPage + 1;
        // Past the last page nothing loads; the toast appears only when the caller wants feedback.
        if (nextPage > lastPage) {
            if (needShowFooterWhenIsLastPage) {
                Toast.makeText(this, R.string.toast_lasttpage, Toast.LENGTH_SHORT).show();
            }
        } else {

            // Avoids starting a second append load while one is running. The footer is re-shown
            // only when the caller asked for feedback.
            if (!this.mNoteControl.isInAppendModeLoading()) {
                showFooter(1);
                // Incremental loading is requested only for the final page and only with a network
                // connection.
                boolean incremental = (nextPage == lastPage && ContextUtils.checkNetworkConnection(this));
                this.mNoteControl.loadDataInAppendMode(nextPage, incremental, -1);
            } else {
                if (needShowFooterWhenIsLastPage) {
                    showFooter(1);
                }
            }
        }
    }




}
