/*
 * Shows the screen that follows the end of a live stream. It reads the room info and an anchor
 * flag from the intent, then fills the counts and the share row. Viewers also get the anchor's
 * avatar, name, follow button and up to two recommended rooms. Network calls run in
 * LoadDataAsyncTaskEx listeners, and their completion callbacks update the views and the shared
 * isPaidAttention flag. Gift events arrive through EventBus, which is registered in onCreate and
 * released in onDestroy, and they drive the gift layout and the frame animation. init must run
 * after setContentView, because it looks up views.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.LiveRewardWindowView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载结束个播界面
 */
public class LiveTerminationActivity extends ActivityBase implements OnClickListener {
    /**
     * Follow button. It is looked up and given its listener in initAttentionBtn, so it stays null
     * until the first relation lookup completes.
     */
    protected TextView atttentionBtn;
    private ConfigurationEx mConfiguration = null;
    private View mRootView;
    private CircleImageView mAvatar;
    private TextView idNameTv;
    private LiveRewardWindowView mLiveRewardWindowView;
    /**
     * Room of the ended stream, taken from the intent's AnchorRoomBaseInfo. It stays null when
     * that extra is missing.
     */
    protected LiveRoomBo mLiveRoomBo;
    /**
     * Stream duration from the intent, handed to the share helper.
     */
    private long mLiveTime;
    protected AnchorRoomBaseInfo anchorRoomBaseInfo;
    /**
     * Set from the intent extra "boolean_value". When true, the screen shows the reward count and
     * hides the gift and message buttons. When false, it shows the profile, the follow button and
     * the recommendations.
     */
    private boolean isAnchor;
    /**
     * True when the room's live status is 3. In that case no recommendations are loaded.
     */
    private boolean isReplay;
    private TextView deleteReplayBtn;
    protected MessageCountBo mMessageCountBo;
    /**
     * Icons for the share row, matched by index to the share items parsed from XML. That list must
     * hold no more than these six entries, and it must follow the same order.
     */
    private final int[] shareDrawables = { R.drawable.live_termination_share_wechat,
            R.drawable.live_termination_share_wemoment, R.drawable.live_termination_share_qq,
            R.drawable.live_termination_share_qzone, R.drawable.live_termination_share_weibo,
            R.drawable.live_termination_share_ralvonex, };

    private LiveGiftAnimationLayout mLiveGiftAnimationLayout;

    private FrameAnimation frameAnimation;
    private AnimationUtils animationUtils;
    /**
     * The three intro arrays are parallel. Index 0 holds the first recommendation slot's text,
     * image and container ids, and index 1 holds the second slot's.
     */
    private int[] introTextViewResIds = { R.id.intro_text0, R.id.intro_text1 };
    private int[] introImageViewResIds = { R.id.intro_img0, R.id.intro_img1 };
    private int[] introFrameLayoutResIds = { R.id.intro_framelayout0, R.id.intro_framelayout1 };
    /**
     * Whether the login user follows the anchor. The relation lookup sets it, and each successful
     * follow or unfollow flips it. It picks both the button label and which request a click sends.
     */
    protected boolean isPaidAttention;
    private int liveStatus;
    /**
     * String resource passed to event statistics when a follow is sent. It is set at the end of
     * init.
     */
    protected int baiduStatAttentionLabelResId;

    private void deleteReplay() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration,
                new AsyncLoadDataListenerEx() {
                    @Override
                    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                        User user = LoginUserManager.getLoginUser(mConfiguration);
                        return LiveConnector.setLiveState(LiveTerminationActivity.this, mLiveRoomBo.getVideoId(), user);
                    }

                    @Override
                    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                        ClientRecvObject object = (ClientRecvObject) result;
                        if (object != null && object.isSuccess()) {
                            ContextUtils.showToast(LiveTerminationActivity.this, R.string.deleteSuccess);
                            deleteReplayBtn.setEnabled(false);
                        } else {
                            ContextUtils.showToast(LiveTerminationActivity.this, R.string.deletefailue);
                        }
                    }

                    @Override
                    public void onGetAsyncLoadDataCanceled(Object object) {

                    }

                    @Override
                    public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {

                    }
                }, new TaskData(0), getString(R.string.loading));
        task.execute();
    }

    /**
     * Loads the available rooms and fills up to two recommendation slots. For each slot, it takes
     * the first room with status 1 whose anchor is neither the login user nor the ended room's
     * anchor. It then removes that room so the next slot gets a different one. Example: A (status
     * 3), B (status 1, login user's own room), C and D (status 1, other anchors) put C in slot 0
     * and D in slot 1. A slot with no match is never passed to initIntro, so nothing makes its
     * container visible.
     */
    private void getIntroAnchors() {
        LoadDataAsyncTaskEx loadRecommend = new LoadDataAsyncTaskEx(this,
                mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                return LiveConnector.getAvailableRoomList(LiveTerminationActivity.this, null, 1, 20);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                ClientRecvObject object = (ClientRecvObject) result;
                if (object != null && object.isSuccess()) {
                    List<Entity> list = (ArrayList<Entity>) object.getClientData();
                    if (list != null && list.size() > 0) {
                        int mCurrentLoginUserId = LoginUserManager.getLoginedUserId(mConfiguration);
                        for (int i = 0; i < introTextViewResIds.length; i++) {
                            LiveRoomBo liveRoomBo = null;
                            for (Entity e : list) {
                                LiveRoomBo bo = (LiveRoomBo) e;
                                if (bo.getLiveStatus() == 1 && bo.getAnchorId() != mCurrentLoginUserId
                                        && mLiveRoomBo.getAnchorId() != bo.getAnchorId()) {
                                    liveRoomBo = bo;
                                    break;
                                }
                            }
                            if (liveRoomBo != null) {
                                initIntro(liveRoomBo, introFrameLayoutResIds[i], introTextViewResIds[i], introImageViewResIds[i]);
                            }
                            list.remove(liveRoomBo);
                        }

                    }
                }

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object object) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {

            }
        }, new TaskData(0), getString(R.string.loading));
        loadRecommend.execute();
    }

    /**
     * Shows one recommendation slot: it makes the container visible, sets the anchor name and
     * loads the cover through the Universal Image Loader singleton. The room is stored as the
     * image's tag. The click handler reads it back from the clicked view, opens that anchor's
     * player and records a statistics event.
     */
    private void initIntro(final LiveRoomBo mRecommendBo, int frameLayoutResId, int textViewResId, int imageViewResId) {
        WidgetUtils.setVisible(this, frameLayoutResId);
        String photoUrl = mRecommendBo.getCoverImageURL();
        WidgetUtils.setTextForTextView(this, null, textViewResId, mRecommendBo.getTyUserName());
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView mPhotoView = (ImageView) findViewById(imageViewResId);
        imageLoader.displayImage(photoUrl, mPhotoView);
        mPhotoView.setTag(mRecommendBo);
        mPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveRoomBo bo = (LiveRoomBo) view.getTag();
                ActivityBuilder.showLivePlayerActivtiy(LiveTerminationActivity.this, bo.getAnchorId(), 4);
                UserEventStatistics.stateLiveEvent(LiveTerminationActivity.this, R.string.stat_live_termination_intro);
            }
        });
    }

    private void setFansNum(String num) {
        setNum(R.id.fans_num, num, R.string.live_enter_fans_num, R.color.text_white);
    }

    /**
     * Formats the label string with num as its argument. It then hands the full text to
     * WidgetUtils along with num as the part to pick out, one color and the fan-number text size.
     * With a label such as "%1$s fans" and num "120", the view reads "120 fans" and the styling
     * targets "120".
     */
    private void setNum(int viewId, String num, int label, int color) {
        String content = getString(label, num);
        TextView mNumView = (TextView) findViewById(viewId);
        WidgetUtils.setTextInDeffrientColorsAndTextSize(this, new String[] { num }, content, new int[] { color }, new int[] { R.dimen.live_enter_fan_num_textsize },
                null, mNumView);

    }

    private void setRewardNum(String num) {
        setNum(R.id.reward_num, num, R.string.live_enter_reward_num, R.color.color_fe9343);
    }

    /**
     * Builds the share helper from the room, the duration and the anchor flag. It must therefore
     * be called only after init has read those values from the intent.
     */
    protected LiveShareDialogHelper getLiveShareDialogHelper() {
        LiveShareDialogHelper sharedDialogHelp = new LiveShareDialogHelper(this, null, mLiveRoomBo, mLiveTime,
                isAnchor);
        return sharedDialogHelp;
    }

    /**
     * Configuration is fetched first because every background task built later takes it as an
     * argument.
     */
    protected void init() {
        Intent intent = getIntent();
        mConfiguration = ApplicationController.getConfiguration(this);
        // When this extra is missing, the fan count, room, duration and replay flag keep their
        // defaults.
        anchorRoomBaseInfo = (AnchorRoomBaseInfo) intent.getSerializableExtra("constant_data");
        if (anchorRoomBaseInfo != null) {
            setFansNum(String.valueOf(anchorRoomBaseInfo.getViewerCount()));
            mLiveRoomBo = (LiveRoomBo) anchorRoomBaseInfo.getLiveRoomBo();
            mLiveTime = anchorRoomBaseInfo.getLiveTime();
            isReplay = mLiveRoomBo.getLiveStatus() == 3;
        }
        // Read before initShareLayout, because the share helper built there captures isAnchor.
        isAnchor = intent.getBooleanExtra("boolean_value", false);
        WidgetUtils.setOnClickListener(this, R.id.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveTerminationActivity.this.onBackPressed();
            }
        });
        initShareLayout();


        mAvatar = (CircleImageView) findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);
        idNameTv = (TextView) findViewById(R.id.id_name);
        // Anchors see their reward count. Viewers get the anchor's profile, follow state and,
        // unless this is a replay, recommendations.
        if (isAnchor) {
            setRewardNum(String.valueOf(anchorRoomBaseInfo.getPerShangCount()));
            WidgetUtils.setVisible(this, R.id.reward_num);
        } else {
            if (mLiveRoomBo != null) {
                findViewById(R.id.homepage).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.homepage).setOnClickListener(this);
            AvatarImageUtils.showBigAvatar(this, mAvatar, mLiveRoomBo.getAnchorId(), null, false);
            idNameTv.setText(mLiveRoomBo.getTyUserName());
            // Starts the relation lookup whose completion creates the follow button.
            isfollowed(mLiveRoomBo.getAnchorId());
            if (!isReplay) {
                WidgetUtils.setVisible(this, R.id.intro_layout);
                getIntroAnchors();
            }
        }
        baiduStatAttentionLabelResId = R.string.stat_live_termination_attention;
    }

    /**
     * Shows the follow button with the label that matches isPaidAttention. It runs after every
     * relation lookup, so the label and listener are reapplied each time. The listener reads
     * isPaidAttention at click time, not when it is set.
     */
    protected void initAttentionBtn() {
        atttentionBtn = (TextView) findViewById(R.id.attention);
        atttentionBtn.setVisibility(View.VISIBLE);
        atttentionBtn.setText(isPaidAttention ? R.string.live_termination_no_attention : R.string.live_termination_attention);
        atttentionBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                payOrLoseAttensionToAnchor(isPaidAttention, mLiveRoomBo.getAnchorId(), mLiveRoomBo.getTyUserName());
            }
        });

    }

    /**
     * Adds one icon per share item to the share row, with icon i drawn from shareDrawables[i].
     * Each click shares the item tagged on that icon through the single helper built here.
     */
    protected void initShareLayout() {
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.live_termination_share_margin);
        final LiveShareDialogHelper shareDialogHelper = getLiveShareDialogHelper();
        List<Entity> shareItems = shareDialogHelper.getShareItemFromXml(this);
        final int size = shareItems.size();
        for (int i = 0; i < size; i++) {
            ImageView mImageView = new ImageView(this);
            final ShareItem mShareItem = (ShareItem) shareItems.get(i);
            mImageView.setImageResource(shareDrawables[i]);
            mImageView.setTag(mShareItem);
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareItem shareItem = (ShareItem) view.getTag();
                    shareDialogHelper.shareText(shareItem);
                }
            });
            // Only icons after the first get the left margin, so the gaps fall between icons and
            // not before the first one. Those icons share one params object.
            if (i != 0) {
                shareLayout.addView(mImageView, params);
            } else {
                shareLayout.addView(mImageView);
            }
        }
    }

    /**
     * Layout that onCreate sets as the content view.
     */
    protected int getContentViewResId() {
        return R.layout.activity_live_termination_root;
    }

    /**
     * Asks the server for the login user's relation to the given user. On success, isPaidAttention
     * takes the follow flag. On failure or a null result, it keeps its previous value. In both
     * cases initAttentionBtn runs whenever the task completes. On first launch, both init and
     * onResume start this lookup.
     */
    protected void isfollowed(final int id) {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this,
                ApplicationController.getConfiguration(this), new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                return RelationConnector.getRelationWithSb(LiveTerminationActivity.this, id, WidgetUtils.getLoginUser(LiveTerminationActivity.this));
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    UserRelation userRelation = (UserRelation) clientRecvObject.getClientData();
                    isPaidAttention = userRelation.isFollow();
                }
                initAttentionBtn();

            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object object) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {

            }
        }, new TaskData(0), getString(R.string.loading));
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to the Tencent SDK without a listener, so results of
        // shares that go through that SDK reach it.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Click handler shared by the avatar, homepage, gift and private message views. The gift and
     * message cases fire only for viewers, because onCreate wires those views only when isAnchor
     * is false.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gift_icon:
                showRewardVindow();
                break;
            case R.id.avatar:
            case R.id.homepage:
                // Opens the anchor's profile with a User built from the room's anchor id and
                // nickname. Nothing happens when no room was passed.
                if (mLiveRoomBo != null) {
                    User user = new User();
                    user.setLoginId(mLiveRoomBo.getAnchorId());
                    user.setUserName(mLiveRoomBo.getAnchorNickName());
                    ActivityBuilder.showMyProfileActivity(this, user);
                }
                break;
            case R.id.private_msg:
                // Opens the message screen addressed to the anchor, passing the anchor's id and
                // name as extras.
                Intent i = new Intent(this, MessageViewActivity.class);
                i.putExtra("constant_userid", mLiveRoomBo.getAnchorId());
                i.putExtra("constant_username", mLiveRoomBo.getTyUserName());
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before init looks up views. init must run before the
        // isAnchor branch below, because it sets isAnchor.
        setContentView(getContentViewResId());
        init();
        if (isAnchor) {
            WidgetUtils.setGone(this, R.id.gift_icon);
            WidgetUtils.setGone(this, R.id.private_msg);
        } else {
            WidgetUtils.setOnClickListener(this, R.id.gift_icon, this);
            WidgetUtils.setOnClickListener(this, R.id.private_msg, this);
        }

        // Registers the onEventMainThread handlers for gift events. onDestroy unregisters them.
        EventBus.getDefault().register(this);
        mRootView = findViewById(R.id.root);
        mLiveGiftAnimationLayout = (LiveGiftAnimationLayout) findViewById(R.id.gift_layout);
        // The reward window and the gift layout are linked both ways. The window feeds continued
        // gift animations to the layout, and the layout gets its image URLs from the window.
        mLiveRewardWindowView = new LiveRewardWindowView(this);
        mLiveRewardWindowView.setAnchorRoomBaseInfo(anchorRoomBaseInfo);
        mLiveRewardWindowView.setContinuedGiftAnimation(mLiveGiftAnimationLayout);
        mLiveGiftAnimationLayout.setImageUrlGetter(mLiveRewardWindowView);
        animationUtils = new AnimationUtils(LiveTerminationActivity.this);
        frameAnimation = (FrameAnimation) findViewById(R.id.frame_animation);
        // Prepares the frame animation view that the FrameAnimationGift handler later plays
        // through animationUtils.
        animationUtils.intFrameAnimation(frameAnimation);

    }

    /**
     * Releases what onCreate started: the event subscription, both gift views, the animation
     * thread and the frame animation's handler thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mLiveGiftAnimationLayout.close();
        mLiveRewardWindowView.close();
        animationUtils.threadInterrupt();
        animationUtils = null;
        frameAnimation.stopHandlerThread();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveMessageGift liveMessageGift) {
        // EventBus calls this handler on the main thread and finds it by its name, which is why
        // the unused warning is suppressed. Combo gifts are ignored here, and only single gifts
        // are queued on the gift layout.
        if (!liveMessageGift.isCombo()) {
            mLiveGiftAnimationLayout.addGift(liveMessageGift);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume for viewers, so a follow or unfollow made on another screen shows on
        // the button when the user comes back.
        if (!isAnchor) {
            isfollowed(mLiveRoomBo.getAnchorId());
        }
    }

    /**
     * Sends a follow when paidAttention is false and an unfollow when it is true. The statistics
     * event is recorded only for follows, from the background step. On success, isPaidAttention is
     * inverted rather than set from the argument, the label is refreshed, and a
     * TyAccountSubscribeEvent with the anchor id is posted for other subscribers. On failure,
     * nothing changes.
     */
    protected void payOrLoseAttensionToAnchor(final boolean paidAttention, final int anchorUserId, final String anchorUserNickName) {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this,
                mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                if (!paidAttention) {
                    UserEventStatistics.stateLiveEvent(LiveTerminationActivity.this, baiduStatAttentionLabelResId);
                    return LiveConnector.followAnchor(LiveTerminationActivity.this, user, anchorUserId);
                } else {
                    return LiveConnector.unFollowAnchor(LiveTerminationActivity.this, user, anchorUserId);
                }
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                ClientRecvObject object = (ClientRecvObject) result;
                if (object != null && object.isSuccess()) {
                    isPaidAttention = !isPaidAttention;
                    atttentionBtn.setText(isPaidAttention ? R.string.live_termination_no_attention : R.string.live_termination_attention);
                    TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
                    event.setAnchorId(mLiveRoomBo.getAnchorId());
                    event.setType(isPaidAttention ? TyAccountSubscribeEvent.SubType.TYPE_SUB : TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object object) {

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... progress) {

            }
        }, new TaskData(0), getString(R.string.loading));
        task.execute();
    }

    /**
     * Shows the reward window at the bottom of the root view with no offset. It does nothing while
     * the window has not been created.
     */
    public void showRewardVindow() {
        if (mLiveRewardWindowView != null) {
            mLiveRewardWindowView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FrameAnimationGift frameAnimationGift) {
        LiveMessageGift gift = new LiveMessageGift(frameAnimationGift);
        animationUtils.fireFrameAnimation(gift);
    }

}
