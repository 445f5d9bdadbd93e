/*
 * Shows the screen that follows the end of a live broadcast or replay. It has a viewer count (plus
 * a reward count for the anchor), a row of share icons, a follow button for viewers, and for
 * viewers of a live room up to two other live anchors to open. onCreate builds the screen through
 * init, then wires the gift and frame animations and registers on EventBus so gift events arriving
 * while the screen is open are animated; onDestroy unregisters and shuts them down. Each network
 * call runs through LoadDataAsyncTaskEx: the load callback makes the request and the completion
 * callback updates fields and views. isPaidAttention is shared by the relation query, the follow
 * button and the follow toggle.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.animation.FrameAnimation;
import cn.ralvonex.light.animation.LiveGiftAnimationLayout;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.FrameAnimationGift;
import cn.ralvonex.light.bo.LiveMessageGift;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.light.share.LiveShareDialogHelper;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.LiveRewardWindowView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AnchorLiveTerminationActivity extends ActivityBase implements View.OnClickListener {

    private View mRootView;
    private LiveGiftAnimationLayout mLiveGiftAnimationLayout;
    private LiveRewardWindowView mLiveRewardWindowView;

    /**
     * 直播室基础信息
     */
    protected AnchorRoomBaseInfo anchorRoomBaseInfo;
    private ConfigurationEx mConfiguration = null;
    /**
     * Indexed by the position of each share item from getShareItemFromXml, so that list must hold
     * at most six items, in the same order as these icons.
     */
    private final int[] shareDrawables = {R.drawable.live_termination_share_wechat, R.drawable.live_termination_share_wemoment, R.drawable.live_termination_share_qq, R.drawable.live_termination_share_qzone, R.drawable.live_termination_share_weibo, R.drawable.live_termination_share_ralvonex};

    /**
     * 主播个人信息
     */
    protected LiveRoomBo mLiveRoomBo;

    private AnimationUtils animationUtils;
    private FrameAnimation frameAnimation;

    /**
     * 是否是主播本人
     */
    private boolean isAnchor;

    /**
     * 是否是回放
     */
    private boolean isReplay;

    /**
     * 主播当前播出时长
     */
    private long mLiveTime;

    /**
     * 直播状态
     */
    private int liveStatus;

    /**
     * 是否已关注
     */
    protected boolean isPaidAttention;

    /**
     * These three arrays run in parallel: index i names the text, image and container of one
     * recommendation slot, and their length (two) caps how many rooms getIntroAnchors shows.
     */
    private int[] introTextViewResIds = {R.id.intro_text0, R.id.intro_text1};
    private int[] introImageViewResIds = {R.id.intro_img0, R.id.intro_img1};
    private int[] introFrameLayoutResIds = {R.id.intro_framelayout0, R.id.intro_framelayout1};
    /**
     * 关注按钮
     */
    protected Button atttentionBtn;

    private TextView deleteReplayBtn;

    /**
     * 关注该主播事件统计label
     */
    protected int baiduStatAttentionLabelResId;


    protected MessageCountBo mMessageCountBo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and setContentView before init,
        // because init looks up views by id. isAnchor is only known after init has run.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResId());
        init();
        // Click listeners for the gift and private-message buttons are set only for viewers, so
        // onClick never sees these ids on the anchor's own screen.
        if (isAnchor) {// 是主播本人的话，就隐藏下面的送礼物按钮和私信按钮
            WidgetUtils.setGone(this, R.id.gift_icon);
            WidgetUtils.setGone(this, R.id.private_msg);
        } else {
            WidgetUtils.setOnClickListener(this, R.id.gift_icon, this);
            WidgetUtils.setOnClickListener(this, R.id.private_msg, this);
        }
        EventBus.getDefault().register(this);
        mRootView = findViewById(R.id.root);
        mLiveGiftAnimationLayout = (LiveGiftAnimationLayout) findViewById(R.id.gift_layout);
        mLiveRewardWindowView = new LiveRewardWindowView(this);
        // The reward window gets the room info that init read from the intent, so this must stay
        // after init.
        mLiveRewardWindowView.setAnchorRoomBaseInfo(anchorRoomBaseInfo);
        mLiveRewardWindowView.setContinuedGiftAnimation(mLiveGiftAnimationLayout);
        // The reward window and the gift layout are cross-linked: the layout draws animations and
        // asks the window for gift image URLs.
        mLiveGiftAnimationLayout.setImageUrlGetter(mLiveRewardWindowView);
        animationUtils = new AnimationUtils(this);
        frameAnimation = (FrameAnimation) findViewById(R.id.frame_animation);
        animationUtils.intFrameAnimation(frameAnimation);
    }

    /**
     * Subclasses may return another layout, but it must still have every id looked up here, such
     * as root, gift_layout, frame_animation, share_layout and back.
     */
    protected int getContentViewResId() {
        return R.layout.activity_anchor_live_termination_root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further gift events from reaching views that are being closed
        // in the steps below.
        EventBus.getDefault().unregister(this);
        mLiveGiftAnimationLayout.close();
        mLiveRewardWindowView.close();
        animationUtils.threadInterrupt();
        animationUtils = null;
        frameAnimation.stopHandlerThread();
    }


    /**
     * 初始化
     */
    protected void init() {
        // Reads the intent extras and fills the static part of the screen. The room info, live
        // time and anchor flag must be set before initShareLayout, because the share helper is
        // built from them.
        Intent intent = getIntent();
        mConfiguration = ApplicationController.getConfiguration(this);
        // liveStatus defaults to 1 when the extra is missing; only the value 3 switches the title
        // to the playback text. Example: extra 3 → playback title; absent → 1 → layout title
        // stays.
        if (3 == (liveStatus = intent.getIntExtra("extra_live_status", 1))) {
            TextView titleText = (TextView) findViewById(R.id.title);
            if (titleText != null) {
                titleText.setText(R.string.playback_termination_title);
            }
        }
        anchorRoomBaseInfo = (AnchorRoomBaseInfo) intent.getSerializableExtra("constant_data");
        // When the room info is present its LiveRoomBo is dereferenced at once, so that info must
        // always carry one. isReplay comes from the room's own status, not from the intent extra.
        if (anchorRoomBaseInfo != null) {
            setFansNum(String.valueOf(anchorRoomBaseInfo.getViewerCount()));
            mLiveRoomBo = (LiveRoomBo) anchorRoomBaseInfo.getLiveRoomBo();
            mLiveTime = anchorRoomBaseInfo.getLiveTime();
            isReplay = mLiveRoomBo.getLiveStatus() == 3;
        }
        isAnchor = intent.getBooleanExtra("boolean_value", false);
        WidgetUtils.setOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initShareLayout();
        // The anchor sees the reward count. A viewer instead gets an async follow-state query,
        // which later shows the follow button, and for a live room also gets the recommendation
        // area and its async fill.
        if (isAnchor) {
            setRewardNum(String.valueOf(anchorRoomBaseInfo.getPerShangCount()));
            WidgetUtils.setVisible(this, R.id.reward_num);
        } else {
            if (mLiveRoomBo != null) {
                isfollowed(mLiveRoomBo.getAnchorId());
            }
            if (!isReplay) {
                WidgetUtils.setVisible(this, R.id.intro_layout);
                getIntroAnchors();
            }
        }
        // Set last, but it is read only when the user taps the follow button, and that button is
        // shown only after the async relation query completes.
        baiduStatAttentionLabelResId = R.string.stat_live_termination_attention;
    }

    /**
     * 初始化关注按钮
     */
    protected void initAttentionBtn() {
        // Called from the relation query's completion whether or not that query succeeded; on
        // failure isPaidAttention keeps its earlier value (false unless already toggled).
        atttentionBtn = (Button) findViewById(R.id.attention);
        atttentionBtn.setVisibility(View.VISIBLE);
        // Text shows the action the next tap will perform: the "no attention" string when already
        // following, the "attention" string otherwise.
        atttentionBtn.setText(isPaidAttention ? R.string.live_termination_no_attention : R.string.live_termination_attention);
        atttentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current follow state, so a tap while following unfollows and a tap
                // while not following follows.
                payOrLoseAttensionToAnchor(isPaidAttention, mLiveRoomBo.getAnchorId(), mLiveRoomBo.getTyUserName());
            }
        });
    }

    /**
     * 设置粉丝总数
     *
     * @param newFansNum
     */
    private void setFansNum(String newFansNum) {
        setNum(R.id.fans_num, newFansNum, R.string.live_enter_fans_num, R.color.common_light_blue);
    }

    private void setNum(int key, String newNum, int defaultRes, int colorId) {
        // The resource string is formatted with the number, then only the number's text inside it
        // gets the given color and the fan-count text size. Example: a viewer count of 128 is
        // formatted in and just "128" is styled light blue.
        String newStr = getString(defaultRes, newNum);
        TextView textView = (TextView) findViewById(key);
        WidgetUtils.setTextInDeffrientColorsAndTextSize(this, new String[]{newNum}, newStr, new int[]{colorId}, new int[]{R.dimen.live_enter_fan_num_textsize}, null, textView);
    }


    private void setRewardNum(String newRewardNum) {
        setNum(R.id.reward_num, newRewardNum, R.string.live_enter_reward_num, R.color.color_fe9343);
    }


    protected LiveShareDialogHelper getLiveShareDialogHelper() {
        return new LiveShareDialogHelper(this, null, mLiveRoomBo, mLiveTime, isAnchor);
    }

    /**
     * 初始化分享
     */
    protected void initShareLayout() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.share_layout);

        // These params carry a left margin and are used for every icon except the first, so
        // spacing appears only between icons and not before the first one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.live_termination_share_margin);
        final LiveShareDialogHelper shareDialogHelper = getLiveShareDialogHelper();
        List<Entity> dataList = shareDialogHelper.getShareItemFromXml(this);
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            ShareItem shareItem = (ShareItem) dataList.get(i);
            imageView.setImageResource(shareDrawables[i]);
            // The ShareItem is stored as the view's tag and read back on click, so every icon can
            // use the same kind of listener with one shared helper.
            imageView.setTag(shareItem);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareItem shareItem = (ShareItem) v.getTag();
                    shareDialogHelper.shareText(shareItem);
                }
            });
            if (i != 0) {
                linearLayout.addView(imageView, params);
            } else {
                linearLayout.addView(imageView);
            }
        }
    }

    /**
     * paidAttention true sends an unfollow request and false sends a follow request. The
     * statistics event is recorded before the follow call, so it is counted even when the follow
     * fails.
     */
    protected void payOrLoseAttensionToAnchor(final boolean paidAttention, final int anchorId, final String anchorName) {
        new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onAsyncLoadUpdateDataProcess(final Object key, final Object... totalAndProcess) {

            }

            @Override
            public Object onGetAsyncLoadData(final LoadDataAsyncTask task, final Object key) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                if (!paidAttention) {
                    UserEventStatistics.stateLiveEvent(AnchorLiveTerminationActivity.this, baiduStatAttentionLabelResId);
                    return LiveConnector.followAnchor(AnchorLiveTerminationActivity.this, user, anchorId);
                } else {
                    return LiveConnector.unFollowAnchor(AnchorLiveTerminationActivity.this, user, anchorId);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(final Object key) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(final Object key, final Object result) {
                ClientRecvObject object = (ClientRecvObject) result;
                // A null or failed response leaves the state and button untouched, with no message
                // to the user.
                if (object == null || !object.isSuccess()) {
                    return;
                }
                // 成功，切换关注状态
                isPaidAttention = !isPaidAttention;
                atttentionBtn.setText(isPaidAttention ? R.string.live_termination_no_attention : R.string.live_termination_attention);
                TyAccountSubscribeEvent eventBus = new TyAccountSubscribeEvent();
                eventBus.setAnchorId(mLiveRoomBo.getAnchorId());
                eventBus.setType(isPaidAttention ? TyAccountSubscribeEvent.SubType.TYPE_SUB : TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                EventBus.getDefault().post(eventBus);
            }

        }, new TaskData(0),
                getString(R.string.loading)).execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理QQ分享的回掉
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_icon:
                showRewardVindow();
                break;
            case R.id.private_msg:
                // Opens private messaging with the anchor, passing the anchor's id and user name
                // as extras.
                Intent intent = new Intent(this, MessageViewActivity.class);
                intent.putExtra("constant_userid", mLiveRoomBo.getAnchorId());
                intent.putExtra("constant_username", mLiveRoomBo.getTyUserName());
                startActivity(intent);
                break;
        }
    }

    public void showRewardVindow() {
        if (mLiveRewardWindowView != null) {
            // The reward window opens at the bottom of the root view; it exists once onCreate has
            // run, so the null check only matters for calls made before that.
            mLiveRewardWindowView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sends the room's video id with the logged-in user to LiveConnector.setLiveState. A null or
     * failed response shows the failure toast; success shows the success toast and disables the
     * delete-replay button.
     */
    private void deleteReplay() {
        new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onAsyncLoadUpdateDataProcess(final Object key, final Object... totalAndProcess) {

            }

            @Override
            public Object onGetAsyncLoadData(final LoadDataAsyncTask task, final Object key) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return LiveConnector.setLiveState(AnchorLiveTerminationActivity.this, mLiveRoomBo.getVideoId(), user);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(final Object key) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(final Object key, final Object result) {
                ClientRecvObject obj = (ClientRecvObject) result;

                if (obj == null || !obj.isSuccess()) {
                    ContextUtils.showToast(AnchorLiveTerminationActivity.this, R.string.deletefailue);
                    return;
                }
                // 成功
                ContextUtils.showToast(AnchorLiveTerminationActivity.this, R.string.deleteSuccess);
                deleteReplayBtn.setEnabled(false);
            }

        }, new TaskData(0),
                getString(R.string.loading)).execute();
    }


    /**
     * Fetches page 1 of available rooms, 20 per page, and fills up to two recommendation slots
     * from them.
     */
    private void getIntroAnchors() {
        new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onAsyncLoadUpdateDataProcess(final Object key, final Object... totalAndProcess) {

            }

            @Override
            public Object onGetAsyncLoadData(final LoadDataAsyncTask task, final Object key) {
                return LiveConnector.getAvailableRoomList(AnchorLiveTerminationActivity.this, null, 1, 20);
            }

            @Override
            public void onGetAsyncLoadDataCanceled(final Object key) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(final Object key, final Object result) {
                ClientRecvObject obj = (ClientRecvObject) result;
                if (obj != null && obj.isSuccess()) {
                    List<LiveRoomBo> list = (ArrayList<LiveRoomBo>) obj.getClientData();
                    if (list != null && list.size() > 0) {
                        int userId = LoginUserManager.getLoginedUserId(mConfiguration);
                        // For each slot, picks the first room in the list that is live (status 1),
                        // not hosted by the logged-in user and not the anchor of this screen.
                        // Example: list [A status 3, B live own id, C live, D live] → slot 0 gets
                        // C, C is removed, slot 1 gets D.
                        for (int i = 0; i < introTextViewResIds.length; i++) {
                            LiveRoomBo bo = null;
                            for (Entity o : list) {
                                bo = (LiveRoomBo) o;
                                if (bo.getLiveStatus() == 1
                                        && bo.getAnchorId() != userId
                                        && !(mLiveRoomBo != null && mLiveRoomBo.getAnchorId() == bo.getAnchorId())) {
                                    break;
                                }
                                // Resetting bo here means a scan that finds no match ends with
                                // null rather than the last room checked, so that slot is skipped.
                                bo = null;
                            }
                            if (bo != null) {
                                initIntro(bo, introFrameLayoutResIds[i], introTextViewResIds[i], introImageViewResIds[i]);
                            }
                            // Removing the chosen room stops the next slot from picking it again.
                            // When bo is null this removes nothing unless the list itself holds a
                            // null.
                            list.remove(bo);
                        }
                    }
                }
            }
        }, new TaskData(0),
                getString(R.string.loading)).execute();
    }

    private void initIntro(LiveRoomBo bo, int combineLayoutId, int textViewId, int imageViewId) {
        // Only the slot being filled is made visible, so a slot with no matching room is not shown
        // by this code.
        WidgetUtils.setVisible(this, combineLayoutId);
        String imgUrl = bo.getCoverImageURL();
        WidgetUtils.setTextForTextView(this, null, textViewId, bo.getTyUserName());
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageView = (ImageView) findViewById(imageViewId);
        imageLoader.displayImage(imgUrl, imageView);
        // The room is kept as the image's tag so the click handler opens the live player for that
        // room's anchor and records the recommendation statistic.
        imageView.setTag(bo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomBo bo = (LiveRoomBo) v.getTag();
                ActivityBuilder.showLivePlayerActivtiy(AnchorLiveTerminationActivity.this, bo.getAnchorId(), 4);
                UserEventStatistics.stateLiveEvent(AnchorLiveTerminationActivity.this, R.string.stat_live_termination_intro);
            }
        });
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread for each posted
     * LiveMessageGift. Combo gifts are not queued here, so only single gifts reach the gift
     * animation layout.
     */
    public void onEventMainThread(LiveMessageGift liveMessageGift) {
        // 只有非连击礼物交给礼物动画布局处理
        if (!liveMessageGift.isCombo()) {
            mLiveGiftAnimationLayout.addGift(liveMessageGift);
        }
    }

    public void onEventMainThread(FrameAnimationGift giftBean) {
        // Each frame-animation gift is wrapped in a LiveMessageGift and played through the
        // animation helper that was bound to the frame view in onCreate.
        animationUtils.fireFrameAnimation(new LiveMessageGift(giftBean));
    }

    /**
     * 查询是否关注
     */
    protected void isfollowed(final int anchorId) {

        // Asks for the relationship between the logged-in user and the anchor. On success
        // isPaidAttention takes the relation's follow flag; in either case the follow button is
        // then shown with the matching text.
        new LoadDataAsyncTaskEx(this, ApplicationController.getConfiguration(this), new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(final LoadDataAsyncTask task, final Object load) {
                return RelationConnector.getRelationWithSb(AnchorLiveTerminationActivity.this, anchorId, WidgetUtils.getLoginUser(AnchorLiveTerminationActivity.this));
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(final Object load, final Object... result) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(final Object load, final Object data) {
                ClientRecvObject obj = (ClientRecvObject) data;
                if (obj != null && obj.isSuccess()) {
                    UserRelation relation = (UserRelation) obj.getClientData();
                    isPaidAttention = relation.isFollow();
                }
                initAttentionBtn();
            }

            @Override
            public void onGetAsyncLoadDataCanceled(final Object object) {

            }
        }, new TaskData(0),
                getString(R.string.loading)).execute();
    }

}
