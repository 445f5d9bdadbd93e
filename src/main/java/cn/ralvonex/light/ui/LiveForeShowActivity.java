/*
 * Shows the preview screen for an anchor's upcoming live broadcast and lets the viewer follow the
 * anchor, share the preview, message the anchor or send gifts. onCreate registers with EventBus,
 * inflates the layout and calls init(), which reads the room from the intent and starts two
 * background requests: loadData() for the preview content and isfollowed() for the follow state.
 * The preview callback fills the countdown, description, start-time label and share helper. It
 * then shows either a square cover image or a video header. Gift events posted on EventBus drive
 * the two animation views. onDestroy cancels the countdown and releases them.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.animation.FrameAnimation;
import cn.ralvonex.light.animation.LiveGiftAnimationLayout;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.FrameAnimationGift;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.light.share.LiveForeshowShareDialogHelper;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.light.share.SinaWeiboShareCallbackActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.LiveRewardWindowView;
import cn.ralvonex.sso.share.ShareSinaWeibo;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveForeShowActivity extends ActivityBase implements View.OnClickListener, SinaWeiboResponse {
    /**
     * Room of the anchor being previewed, taken from anchorRoomBaseInfo in init(); its anchor id
     * keys every request and navigation here.
     */
    protected LiveRoomBo mLiveRoomBo;
    protected AnchorRoomBaseInfo anchorRoomBaseInfo;
    private LiveGiftAnimationLayout mLiveGiftAnimationLayout;
    private LiveRewardWindowView mLiveRewardWindowView;
    private TextView mLiveForeshowTime;
    private boolean mIsMute;
    private View mRootView;
    private FrameAnimation frameAnimation;
    private AnimationUtils animationUtils;
    private LiveForeshowShareDialogHelper liveForeshowShareDialogHelper;
    private RelativeLayout mVideoContainerView; //头部视频容器
    private RelativeLayout mImageContainerView; //头部图片容器
    private RelativeLayout mVideoWindowView; //头部videoView 容器，包括图片视频
    private ProgressBar mVideoLoading; //视频加载 progressBar
    private int mScreenWidth;
    /**
     * Whether the login user follows the anchor. It starts false, is set by isfollowed() on a
     * successful reply and is flipped by attensionAnchor() on success. When true, the button shows
     * the unfollow text.
     */
    protected boolean isAttention;
    protected TextView attentionTextView;
    private ImageView mPauseImageView; //视频暂停按钮
    private TextView mLoadError; //视频加载错误
    private ImageView mVideoPicView; //头部视频显示图片
    private ViewGroup mVideoCompleteContainer; //视频播放完毕后的显示
    private GestureDetector mGestureDetector; //手势
    private int mPausePosition = 0; //暂停位置

    /**
     * Set from the single-tap handler when the viewer taps play while the loading spinner is still
     * visible. It is volatile so a write is seen by other threads.
     */
    private volatile boolean isHandStart = false; //用户手动开始播放

    private static final int REPEAT_COUNT = 5; //视频播放循环次数
    private AtomicInteger playCount = new AtomicInteger(0);
    private ConfigurationEx mConfiguration = null;
    /**
     * Created only when the start time is still in the future, so it can stay null; onDestroy
     * cancels it when present.
     */
    private CountDownTimer mCountDownTimer;

    protected int getContentViewResId() {
        return R.layout.activity_liveforeshow_root;
    }

    /**
     * 根据时间差获取相应的时差
     *
     * @param startTime 直播开始时间
     * @return 与当前时间的时差
     */
    private long getDistanceTime(String startTime) {
        //直播起始时间
        Date startDate = null;
        // The start time must match this exact pattern, including seconds; any other text fails to
        // parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // On a parse failure startDate stays null and the method returns the -1 sentinel.
            startDate = simpleDateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // -1 is not above zero, so showCountDownTime treats an unparseable time the same as one
        // that has already passed and shows the begin text.
        long distanceTime = -1;
        if (startDate != null) {
            //当前时间
            Calendar calendar = Calendar.getInstance();
            Date nowDate = new Date(calendar.getTimeInMillis());
            // Positive while the start lies ahead and negative once it has passed. A start 90
            // minutes from now gives 5,400,000 ms.
            distanceTime = startDate.getTime() - nowDate.getTime();

        }

        return distanceTime;

    }

    /**
     * greenrobot EventBus delivers methods with this name on the main thread, so the view can be
     * changed directly. Combo gifts are filtered out and never reach the layout from here.
     */
    public void onEventMainThread(LiveMessageGift gift) {
        if (!gift.isCombo()) {
            mLiveGiftAnimationLayout.addGift(gift);
        }
    }

    /**
     * 跳转到主播主页
     */
    private void gotoHome() {
        // The profile screen gets a User built only from the anchor's id and nickname, not a full
        // user record.
        if (mLiveRoomBo != null) {
            User lz = new User();
            lz.setLoginId(mLiveRoomBo.getAnchorId());
            lz.setUserName(mLiveRoomBo.getAnchorNickName());
            ActivityBuilder.showProfileActivity(this, lz, 0);
        }
    }

    private void loadData() {
        // Fetches the preview in the background and fills the header when it completes. Unlike the
        // follow requests, no loading text is passed.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(
                this,
                mConfiguration,
                new AsyncLoadDataListenerEx() {

                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                        User loginUser = WidgetUtils.getLoginUser(LiveForeShowActivity.this);
                        // The returned object reaches onGetAsyncLoadDataCompleted as data and is
                        // cast there to ClientRecvObject.
                        return LiveConnector.getLiveForeshow(LiveForeShowActivity.this, loginUser, mLiveRoomBo.getAnchorId());
                    }

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
                        ClientRecvObject clientRecvObject = (ClientRecvObject) data;
                        // A failed request, or a preview that is missing or not available, leaves
                        // the screen as init() set it: no countdown, no description and no header
                        // shown.
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            LiveForeshowBo liveForeshowBo = (LiveForeshowBo) clientRecvObject.getClientData();
                            if (liveForeshowBo != null && liveForeshowBo.isAvailable()) {
                                // The countdown uses the full start time, seconds included, before
                                // the string is shortened for display below.
                                long distanceTime = getDistanceTime(liveForeshowBo.getStartTime());
                                showCountDownTime(distanceTime);
                                WidgetUtils.setTextForTextView(LiveForeShowActivity.this, null, R.id.live_foreshow_desc,
                                        liveForeshowBo.getContent());
                                // The share dialog can use the preview only after this point;
                                // until then the helper holds just the room passed in init().
                                liveForeshowShareDialogHelper.setLiveForeshowBo(liveForeshowBo);
                                String img = liveForeshowBo.getNewImageUrl();
                                // Falls back to the notice image when no new image URL is given.
                                if (TextUtils.isEmpty(img)) {
                                    img = liveForeshowBo.getNoticeImageUrl();
                                }
                                String videoUrl = liveForeshowBo.getVideoUrl();
                                String videoPicUrl = liveForeshowBo.getVideoPicUrl();
                                String startTime = liveForeshowBo.getStartTime();
                                // Drops the last three characters, which for the parsed pattern
                                // are the ":ss" part, so "20:30:00" displays as "20:30". A start
                                // time shorter than three characters would throw here.
                                startTime = startTime.substring(0, startTime.length() - 3);
                                startTime = getString(R.string.live_foreshow_setting_time_note_1, startTime);
                                mLiveForeshowTime.setText(startTime);
                                // With no video URL the header becomes the cover image; otherwise
                                // the video container is shown and setVideoUrl decides what
                                // appears in it.
                                if (TextUtils.isEmpty(videoUrl)) {
                                    mVideoWindowView.setVisibility(View.INVISIBLE);
                                    mVideoContainerView.setVisibility(View.INVISIBLE);
                                    mImageContainerView.setVisibility(View.VISIBLE);
                                    WidgetUtils.displayUrlIcon(LiveForeShowActivity.this, R.id.intro_cover_img, img);
                                } else {
                                    mVideoWindowView.setVisibility(View.VISIBLE);
                                    mVideoContainerView.setVisibility(View.VISIBLE);
                                    mImageContainerView.setVisibility(View.INVISIBLE);
                                    setVideoUrl(videoUrl, videoPicUrl);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAsyncLoadUpdateDataProcess(Object param, Object... data) {
                    }

                    @Override
                    public void onGetAsyncLoadDataCanceled(Object param) {
                    }

                }, new TaskData(0), null);
        loadDataAsyncTask.execute();
    }


    //视频播放设置显示图片,根据是否是WIFI 进行显示隐藏
    private void setVideoUrl(String videoUrl, String videoPicUrl) {

        // On Wi-Fi the header goes straight to the loading spinner. On other networks the play
        // button and a preview picture are shown so the viewer chooses to start.
        if (ContextUtils.isWifiConnecting(this)) {

            mPauseImageView.setVisibility(View.GONE);
            mVideoPicView.setVisibility(View.GONE);
            mVideoLoading.setVisibility(View.VISIBLE);
        } else {
            mPauseImageView.setVisibility(View.VISIBLE);
            mVideoPicView.setVisibility(View.VISIBLE);
            mVideoLoading.setVisibility(View.GONE);

            WidgetUtils.displayUrlIcon(this, R.id.id_top_video_view_pic, videoPicUrl);
        }
    }


    private void showCountDownTime(long distanceTime) {
        final TextView timeText = (TextView) this.findViewById(R.id.timecountdown_tv);
        // Zero or negative input, including the -1 sentinel from a parse failure, skips the timer
        // and shows the begin text at once.
        if (distanceTime > 0) {
            // Ticks once a minute, enough for a display that goes down to minutes. Android's
            // CountDownTimer also ticks right after start(), so the text appears without waiting a
            // minute.
            mCountDownTimer = new CountDownTimer(distanceTime, 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // times[0] to times[2] are the day, hour and minute numbers, and times[3] is
                    // the full text that contains them with their unit words.
                    String[] times = WidgetUtils.getTime(millisUntilFinished);

                    WidgetUtils.setTextInDeffirentTextSize(LiveForeShowActivity.this,
                            new String[]{times[0], times[1], times[2],}, times[3],
                            new int[]{R.dimen.live_foreshow_time_textsize, R.dimen.live_foreshow_time_textsize,
                                    R.dimen.live_foreshow_time_textsize},
                            new int[]{times[3].indexOf("天") - times[0].length(),
                                    times[3].indexOf("小时") - times[1].length(),
                                    times[3].indexOf("分") - times[2].length()}, timeText);
                }

                @Override
                public void onFinish() {
                    // Runs when the remaining time reaches zero and shows the same text as a start
                    // time that had already passed.
                    timeText.setText(R.string.live_forshow_begin_text);
                }
            }.start();
        } else {
            timeText.setText(R.string.live_forshow_begin_text);
        }
    }

    /**
     * Sends a follow request when isAttention is false and an unfollow request when it is true.
     * The state is only changed after the server confirms.
     */
    protected void attensionAnchor(final boolean isAttention, final int anchorId,
                                   String anchorName) {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration,
                new AsyncLoadDataListenerEx() {
                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                        if (!isAttention) {
                            return LiveConnector.followAnchor(LiveForeShowActivity.this, loginUser, anchorId);
                        } else {
                            return LiveConnector.unFollowAnchor(LiveForeShowActivity.this, loginUser, anchorId);
                        }
                    }

                    @Override
                    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {

                    }

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
                        ClientRecvObject clientRecvObject = (ClientRecvObject) data;
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            // Flips the field instead of copying the isAttention parameter, so the
                            // state always moves one step from whatever the field holds when the
                            // reply arrives.
                            LiveForeShowActivity.this.isAttention = !LiveForeShowActivity.this.isAttention;
                            attentionTextView.setText(LiveForeShowActivity.this.isAttention ? R.string.live_termination_no_attention
                                    : R.string.live_termination_attention);
                            // Tells other EventBus subscribers which anchor was subscribed to or
                            // unsubscribed from.
                            TyAccountSubscribeEvent accountSubscribeEvent = new TyAccountSubscribeEvent();
                            accountSubscribeEvent.setAnchorId(mLiveRoomBo.getAnchorId());
                            accountSubscribeEvent.setType(LiveForeShowActivity.this.isAttention ? TyAccountSubscribeEvent.SubType.TYPE_SUB
                                    : TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                            EventBus.getDefault().post(accountSubscribeEvent);
                        }
                    }

                    @Override
                    public void onGetAsyncLoadDataCanceled(Object param) {

                    }

                }, new TaskData(0), getString(R.string.loading));
        loadDataAsyncTask.execute();
    }

    /**
     * Needs an AnchorRoomBaseInfo with a LiveRoomBo under the "constant_data" extra, and must run
     * after setContentView because it looks up views.
     */
    protected void init() {


        Intent intent = getIntent();
        mConfiguration = ApplicationController.getConfiguration(this);
        this.anchorRoomBaseInfo = (AnchorRoomBaseInfo) intent.getSerializableExtra("constant_data");
        this.mLiveRoomBo = (LiveRoomBo) anchorRoomBaseInfo.getLiveRoomBo();
        WidgetUtils.displayHeadIcon(this, R.id.live_icon, mLiveRoomBo.getAnchorId());
        WidgetUtils.setOnClickListener(this, R.id.live_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoHome();
            }
        });
        WidgetUtils.setTextForTextView(this, null, R.id.live_foreshow_intro, mLiveRoomBo.getTyUserName());

        WidgetUtils.setOnClickListener(this, R.id.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The preview callback uses mVideoWindowView, the containers and
        // liveForeshowShareDialogHelper, which are all assigned later in this method. It therefore
        // has to complete after init() returns, not during this call.
        loadData();

        // onResume runs right after onCreate and queries again, so on first launch the follow
        // state is requested twice.
        isfollowed(mLiveRoomBo.getAnchorId());

        liveForeshowShareDialogHelper = new LiveForeshowShareDialogHelper(this, new ShareNoteExecutor(this), mLiveRoomBo, 0L, false);
        WidgetUtils.setOnClickListener(this, R.id.live_for_show_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveForeshowShareDialogHelper.showShareDialog();
            }
        });

        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mVideoWindowView = (RelativeLayout) findViewById(R.id.id_top_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoWindowView.getLayoutParams();
        // Makes the header a square as wide as the screen; 1080 px wide gives a 1080 × 1080
        // header.
        layoutParams.width = layoutParams.height = mScreenWidth;
        mVideoWindowView.setVisibility(View.INVISIBLE);

        //初始化headImage
        ImageView headIcon = (ImageView) findViewById(R.id.intro_cover_img);
        RelativeLayout.LayoutParams headIconLayoutParams = (RelativeLayout.LayoutParams) headIcon.getLayoutParams();
        headIconLayoutParams.width = mScreenWidth;
        headIcon.setMaxWidth(headIconLayoutParams.width);
        // Caps the cover image height at five screen widths so tall images stay bounded.
        headIcon.setMaxHeight(headIconLayoutParams.width * 5);
        mImageContainerView = (RelativeLayout) findViewById(R.id.id_top_Image_container);
        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) mImageContainerView.getLayoutParams();
        headLayoutParams.width = headLayoutParams.height = mScreenWidth;

        //初始化视频view
        mVideoContainerView = (RelativeLayout) findViewById(R.id.id_top_video_container);
        mVideoPicView = (ImageView) findViewById(R.id.id_top_video_view_pic);
        RelativeLayout.LayoutParams layoutParamsOfVideoPicView = (RelativeLayout.LayoutParams) mVideoPicView.getLayoutParams();
        layoutParamsOfVideoPicView.width = mScreenWidth;
        mVideoPicView.setMaxWidth(layoutParamsOfVideoPicView.width);
        mVideoPicView.setMaxHeight(layoutParamsOfVideoPicView.width * 5);
        mPauseImageView = (ImageView) findViewById(R.id.id_video_btn_play);
        mVideoCompleteContainer = (ViewGroup) findViewById(R.id.id_video_complete_container);
        // Replay hides the end-of-video overlay and the play button, and records a replay
        // statistic.
        mVideoCompleteContainer.findViewById(R.id.id_video_btn_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoCompleteContainer.setVisibility(View.GONE);

                if (mPauseImageView.getVisibility() == View.VISIBLE) {
                    mPauseImageView.setVisibility(View.GONE);
                }
                UserEventStatistics.stateVisionEvent(LiveForeShowActivity.this, R.string.stat_vision_replay);
            }
        });

        //loading view
        mVideoLoading = (ProgressBar) findViewById(R.id.id_video_loading);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown claims the gesture, so the detector can go on to
                // report taps such as onSingleTapConfirmed.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //播放完成后 返回false
                if (mVideoCompleteContainer.getVisibility() == View.VISIBLE) {
                    return false;
                }
                //等待缓存和已经缓存完成后显示控制界面(暂停按钮等)
                if (mPauseImageView.getVisibility() == View.VISIBLE) {
                    // A tap on play while the spinner is still showing is remembered in
                    // isHandStart, since playback cannot start yet.
                    if (mVideoLoading.getVisibility() == View.VISIBLE) {
                        isHandStart = true;
                    }
                    mPauseImageView.setVisibility(View.GONE);

                    if (mVideoCompleteContainer.getVisibility() == View.VISIBLE) {
                        mVideoCompleteContainer.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called after every follow query, successful or not. It shows the button, labels it from
     * isAttention and replaces its click listener each time.
     */
    protected void initAttentionBtn() {
        attentionTextView = (TextView) findViewById(R.id.attention);

        attentionTextView.setVisibility(View.VISIBLE);
        attentionTextView.setText(isAttention ? R.string.live_termination_no_attention
                : R.string.live_termination_attention);
        attentionTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the state held at click time; attensionAnchor uses it to pick between
                // follow and unfollow.
                attensionAnchor(isAttention, mLiveRoomBo.getAnchorId(), mLiveRoomBo.getTyUserName());
            }
        });
    }

    protected void isfollowed(final int anchorId) {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration,
                new AsyncLoadDataListenerEx() {
                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object param) {
                        User loginUser = WidgetUtils.getLoginUser(LiveForeShowActivity.this);
                        return RelationConnector.getRelationWithSb(LiveForeShowActivity.this, anchorId, loginUser);
                    }

                    @Override
                    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {

                    }

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object param, Object data) {
                        ClientRecvObject clientRecvObject = (ClientRecvObject) data;
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            UserRelation clientData = (UserRelation) clientRecvObject
                                    .getClientData();
                            isAttention = clientData.isFollow();
                        }
                        // Runs outside the success check, so a failed query still shows the button
                        // with the last known state, false at first.
                        initAttentionBtn();
                    }

                    @Override
                    public void onGetAsyncLoadDataCanceled(Object param) {

                    }

                }, new TaskData(0), getString(R.string.loading));
        loadDataAsyncTask.execute();
    }

    /**
     * Handles clicks on the gift, message and home views registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.gift_icon:
                showRewardVindow();
                break;
            case R.id.private_msg:
                intent = new Intent(this, MessageViewActivity.class);
                // Opens the message screen for the anchor, passing the anchor's id and name under
                // these keys.
                intent.putExtra("constant_userid", mLiveRoomBo.getAnchorId());
                intent.putExtra("constant_username", mLiveRoomBo.getTyUserName());
                startActivity(intent);
                break;
            case R.id.private_home:
                gotoHome();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResId());
        // A translucent status bar lets the layout draw under it; the margin added below keeps the
        // top bar clear of it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        // init() runs after setContentView because it looks up views. mLiveForeshowTime, which the
        // preview callback uses, is assigned only after init() returns.
        init();
        WidgetUtils.setOnClickListener(this, R.id.gift_icon, this);
        WidgetUtils.setOnClickListener(this, R.id.private_msg, this);
        WidgetUtils.setOnClickListener(this, R.id.private_home, this);
        WidgetUtils.setOnClickListener(this, R.id.live_forshow_info, this);
        mRootView = this.findViewById(R.id.root);
        mLiveForeshowTime = (TextView) findViewById(R.id.live_foreshow_time);

        mLiveGiftAnimationLayout = (LiveGiftAnimationLayout) findViewById(R.id.gift_layout);
        // The reward window and the gift layout are linked both ways: the window drives continued
        // gift animations in the layout, and the layout gets gift image URLs from the window.
        mLiveRewardWindowView = new LiveRewardWindowView(this);
        mLiveRewardWindowView.setAnchorRoomBaseInfo(anchorRoomBaseInfo);
        mLiveRewardWindowView.setContinuedGiftAnimation(mLiveGiftAnimationLayout);
        mLiveGiftAnimationLayout.setImageUrlGetter(mLiveRewardWindowView);
        animationUtils = new AnimationUtils(this);
        // API 19 added translucent status bars. On those versions the top bar is pushed down by
        // the status bar height so its buttons are not covered.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = ContextUtils.getStatusBarHeight(this);
            RelativeLayout container1 = (RelativeLayout) findViewById(R.id.foreshow_top);
            RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) container1.getLayoutParams();
            layout1.setMargins(0, statusBarHeight, 0, 0);
        }
        frameAnimation = (FrameAnimation) findViewById(R.id.frame_animation);
        animationUtils.intFrameAnimation(frameAnimation);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the countdown no longer writes into this destroyed activity's
        // views.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Unregistering before animationUtils is cleared stops new FrameAnimationGift events from
        // reaching the handler at the end of the class.
        EventBus.getDefault().unregister(this);
        mLiveGiftAnimationLayout.close();
        mLiveRewardWindowView.close();
        animationUtils.threadInterrupt();
        animationUtils = null;
        frameAnimation.stopHandlerThread();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries again each time the screen comes back to the foreground, so the follow button
        // matches the server state.
        isfollowed(mLiveRoomBo.getAnchorId());
    }

    @Override
    public void setShareSinaWeibo(ShareSinaWeibo shareSinaWeibo) {
        // Stored in a static field, so the Sina Weibo callback activity can reach it; it is shared
        // by everything that writes there.
        SinaWeiboShareCallbackActivity.cShareSinaWeibo = shareSinaWeibo;
    }

    public void showRewardVindow() {
        if (mLiveRewardWindowView != null) {
            // Shows the reward window at the bottom of the root view; mRootView is set in
            // onCreate, so this needs onCreate to have finished.
            mLiveRewardWindowView.showAtLocation(this.mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void onEventMainThread(FrameAnimationGift frameAnimationGift) {
        // Frame-animation gifts are wrapped as LiveMessageGift and played by animationUtils, which
        // stays set until onDestroy clears it after unregistering from EventBus.
        animationUtils.fireFrameAnimation(new LiveMessageGift(frameAnimationGift));
    }
}
