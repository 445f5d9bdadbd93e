/*
 * Shows a bottom-anchored popup card for one user in a live room, with action buttons whose
 * visibility depends on the viewer's role, given by the TYPE_* value. The constructor takes the
 * follow state and anchor id from the room info, inflates a landscape or portrait layout, and
 * routes every button to this object's onClick. show() displays the card and starts a profile
 * load. Each button starts a LoadDataAsyncTaskEx with a string key; onGetAsyncLoadData runs the
 * matching LiveConnector call, and onGetAsyncLoadDataCompleted updates the views and the shared
 * fields liveProfileBo and followedAnchor. Until the profile load succeeds, the mute and manager
 * buttons act as if the user is neither silenced nor a manager.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveProfileBo;
import cn.ralvonex.light.bo.LiveProfileUserInfoBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.profile.MessageViewActivity;
import cn.ralvonex.light.ui.LiveManagerListActiviy;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.UserRankLevelView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarAdapterHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

/**
 * The class is both the click listener and the async-load listener, so one instance receives every
 * button tap and every task callback, and these share the fields below.
 */
public class LiveProfilePopWindow extends PopupWindow implements View.OnClickListener,
        AsyncLoadDataListenerEx {

    /**
     * The caller chooses one of these five values. initView sets visibility only for these values,
     * so any other value leaves the layout's default visibility.
     */
    public static final int TYPE_SEE_MYSELF = 0;
    public static final int TYPE_EMCEE_SEE_OTHER = 1;
    public static final int TYPE_VIEWER_SEE_EMCEE = 2;
    public static final int TYPE_VIEWER_SEE_OTHER = 3;
    public static final int TYPE_MANAGER_SEE_VIEWER = 4;
    /**
     * Each key is handed to LoadDataAsyncTaskEx and comes back as key in both onGetAsyncLoadData
     * and onGetAsyncLoadDataCompleted, which dispatch by equals. Keys must stay distinct, and a
     * new action needs a branch in both methods.
     */
    private static final String NETCONNECTOR_GET_PROFILE = "get_profile";
    private static final String NETCONNECTOR_REPORT = "profile_report";
    private static final String NETCONNECTOR_FOLLOW = "profile_follow";
    private static final String NETCONNECTOR_UNFOLLOW = "profile_unfollow";
    private static final String NETCONNECTOR_SILENCE = "profile_silence";
    private static final String NETCONNECTOR_UNSILENCE = "profile_unSilence";
    private static final String NETCONNECTOR_SET_MANAGER = "profile_set_manager";
    private static final String NETCONNECTOR_CANCEL_MANAGER = "profile_cancel_manager";
    /**
     * The user the card is about: the avatar source, the target of every LiveConnector action, and
     * the id passed on by the profile and message buttons.
     */
    private final int userId;
    private final String userName;
    /**
     * May be null. When present it seeds followedAnchor and mAnchorId, and successful follow or
     * unfollow calls write the attention flag back into it, so the caller's object sees the
     * change.
     */
    private final AnchorRoomBaseInfo mAnchorRoomBaseInfo;
    /**
     * Decides only whether the room id line is visible once profile data arrives.
     */
    boolean showRoomId;
    private CircleImageView iv_live_avatar;
    private ImageView iv_gender;
    private ImageView iv_close;
    private TextView tv_username;
    private TextView tv_roomid;
    private TextView tv_location;
    private TextView tv_profile_des;
    private TextView tv_follow_label_num;
    private TextView tv_fans_label_num;
    private TextView tv_shang_label_num;
    private TextView tv_consume_label_num;
    private TextView tv_profile_btn;
    private TextView tv_follow_btn;
    private TextView tv_mute_btn;
    private TextView tv_manager;
    private TextView tv_report;
    private UserRankLevelView tv_user_level;
    private LinearLayout bottombar_toolbar;
    private LinearLayout ll_profile;
    private LinearLayout ll_follow;
    private LinearLayout ll_mute;
    private LinearLayout ll_msg;
    // 弹窗场景，取值见 TYPE_* 常量
    private int type;
    /**
     * Read once in the constructor and passed as the acting user to every LiveConnector call.
     */
    private final User loginUser;
    private final Activity mActivity;
    private final ConfigurationEx mConfiguration;
    private final AvatarAdapterHelper mAvatarAdapterHelper;
    private String videoId;
    /**
     * Stays null until a GET_PROFILE result succeeds with client data. The mute, manager and
     * completion branches all check it for null before reading or writing it.
     */
    private LiveProfileBo liveProfileBo;
    /**
     * Starts from the room info's attention flag and changes only when a follow or unfollow call
     * succeeds. It chooses which of those two tasks the follow button starts, and the button label
     * mirrors it.
     */
    private boolean followedAnchor;
    /**
     * Stays 0 when there is no room info or no LiveRoomBo, and is sent to getUserProfile as given.
     */
    private int mAnchorId;
    /**
     * Optional. It is called only after a follow or unfollow call succeeds.
     */
    private FollowChangeListener mFollowChangeListener; //sub unsub listener

    public LiveProfilePopWindow(Activity context, int type, int userId, String userName, String videoId,
                                AnchorRoomBaseInfo anchorRoomBaseInfo, boolean showRoomId) {
        // Assignment order matters: followedAnchor, type and userId must be set before initView
        // reads them, and mConfiguration must exist before the login user is looked up.
        super(context);
        this.type = type;
        this.userId = userId;
        this.userName = userName;
        this.videoId = videoId;
        this.showRoomId = showRoomId;
        this.mAnchorRoomBaseInfo = anchorRoomBaseInfo;
        if (mAnchorRoomBaseInfo != null) {
            followedAnchor = mAnchorRoomBaseInfo.isAttention();
            // The room info's LiveRoomBo is read only to get the anchor id used by the profile
            // request.
            LiveRoomBo liveRoomBo = (LiveRoomBo) mAnchorRoomBaseInfo.getLiveRoomBo();
            if (liveRoomBo != null) {
                mAnchorId = liveRoomBo.getAnchorId();
            }
        }
        this.mActivity = context;
        this.mAvatarAdapterHelper = new AvatarAdapterHelper(mActivity);
        this.mConfiguration = ApplicationController.getConfiguration(context);
        loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // initView picks the follow label from followedAnchor and the visible rows from type, so
        // it must run after both are assigned.
        View view = initView();
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        // Together with the background drawable set next, this lets a tap outside the card dismiss
        // it; PopupWindow needs a background for outside touches to dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.alpha_0_bg)));
        setAnimationStyle(R.style.live_profile_popwindow_anim_style);
        // Applies the size, focus and animation settings above to the window.
        update();
    }

    /**
     * The argument is the current state: true sends UNFOLLOW and false sends FOLLOW, each with the
     * submitting progress text. The button label and followedAnchor change only in the completion
     * callback.
     */
    private void followByTask(boolean isFollWed) {
        if (isFollWed) {// 已关注
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_UNFOLLOW,
                    mActivity.getString(R.string.submiting)).execute();
        } else {// 未关注
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_FOLLOW,
                    mActivity.getString(R.string.submiting)).execute();
        }
    }

    /**
     * 显示整数，若大于一万，以万结尾
     *
     * @param value 显示值
     * @return 显示的字符串
     */
    private String formatNumber(int value) {
        // Uses the default locale for the decimal mark. For example, 12345 becomes 12345 / 10000.0
        // = 1.2345, formatted as "1.2万"; 10000 gives "1.0万"; 9999 and negative values are printed
        // unchanged.
        if (value >= 10000) {
            return String.format("%.1f万", value / 10000.D);
        } else {
            return String.valueOf(value);
        }
    }

    private void getProfileInfo() {
        // Unlike the action tasks, the profile load passes no progress text.
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_GET_PROFILE, null).execute();
    }

    private View initView() {
        View view;
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request picks the landscape layout;
        // sensor-landscape, unspecified and every other value get the portrait layout.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.live_profile_pop_window_land, null);
        } else {
            view = LayoutInflater.from(mActivity).inflate(R.layout.live_profile_pop_window, null);
        }

        iv_live_avatar = (CircleImageView) view.findViewById(R.id.iv_live_avatar);
        // The avatar is requested right away from userId, before any profile data exists.
        mAvatarAdapterHelper.showBigAvatar(iv_live_avatar, userId, false);
        tv_manager = (TextView) view.findViewById(R.id.tv_manager);
        tv_report = (TextView) view.findViewById(R.id.tv_report);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        bottombar_toolbar = (LinearLayout) view.findViewById(R.id.bottombar_toolbar);
        tv_profile_btn = (TextView) view.findViewById(R.id.tv_profile_btn);
        tv_follow_btn = (TextView) view.findViewById(R.id.tv_follow_btn);
        tv_mute_btn = (TextView) view.findViewById(R.id.tv_mute_btn);
        ll_profile = (LinearLayout) view.findViewById(R.id.ll_profile);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        ll_mute = (LinearLayout) view.findViewById(R.id.ll_mute);
        ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
        // The initial label comes from the room info's attention flag; the follow and unfollow
        // completion branches change it later.
        if (followedAnchor) {
            tv_follow_btn.setText(R.string.live_pop_window_followed);
        } else {
            tv_follow_btn.setText(R.string.live_pop_window_tofollow);
        }
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
        tv_user_level = (UserRankLevelView) view.findViewById(R.id.tv_user_level);
        tv_roomid = (TextView) view.findViewById(R.id.tv_roomid);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        tv_profile_des = (TextView) view.findViewById(R.id.tv_profile_des);
        tv_follow_label_num = (TextView) view.findViewById(R.id.tv_follow_label_num);
        tv_fans_label_num = (TextView) view.findViewById(R.id.tv_fans_label_num);
        tv_shang_label_num = (TextView) view.findViewById(R.id.tv_shang_label_num);
        tv_consume_label_num = (TextView) view.findViewById(R.id.tv_consume_label_num);
        // The name passed to the constructor is shown until loaded profile data with user info
        // replaces it.
        tv_username.setText(userName);

        iv_live_avatar.setOnClickListener(this);
        tv_manager.setOnClickListener(this);
        tv_report.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_profile_btn.setOnClickListener(this);
        tv_follow_btn.setOnClickListener(this);
        tv_mute_btn.setOnClickListener(this);
        // The message button is wired by id without a field, which is why onClick matches on
        // R.id.tv_msg_btn directly.
        WidgetUtils.setOnClickListener(view, R.id.tv_msg_btn, this);
        // Visibility table. Only TYPE_EMCEE_SEE_OTHER shows the manager button, and only
        // TYPE_VIEWER_SEE_EMCEE shows report and follow. TYPE_SEE_MYSELF hides the whole toolbar,
        // so the user cannot act on themself.
        if (type == TYPE_SEE_MYSELF) {
            tv_manager.setVisibility(View.GONE);
            tv_report.setVisibility(View.GONE);
            bottombar_toolbar.setVisibility(View.GONE);
            ll_profile.setVisibility(View.GONE);
            ll_follow.setVisibility(View.GONE);
            ll_mute.setVisibility(View.GONE);
            ll_msg.setVisibility(View.GONE);
        } else if (type == TYPE_EMCEE_SEE_OTHER) {
            tv_manager.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.GONE);
            bottombar_toolbar.setVisibility(View.VISIBLE);
            ll_profile.setVisibility(View.VISIBLE);
            ll_follow.setVisibility(View.GONE);
            ll_mute.setVisibility(View.VISIBLE);
            ll_msg.setVisibility(View.VISIBLE);
        } else if (type == TYPE_VIEWER_SEE_EMCEE) {
            tv_manager.setVisibility(View.GONE);
            tv_report.setVisibility(View.VISIBLE);
            bottombar_toolbar.setVisibility(View.VISIBLE);
            ll_profile.setVisibility(View.VISIBLE);
            ll_follow.setVisibility(View.VISIBLE);
            ll_mute.setVisibility(View.GONE);
            ll_msg.setVisibility(View.VISIBLE);
        } else if (type == TYPE_VIEWER_SEE_OTHER) {
            tv_manager.setVisibility(View.GONE);
            tv_report.setVisibility(View.GONE);
            bottombar_toolbar.setVisibility(View.VISIBLE);
            ll_profile.setVisibility(View.VISIBLE);
            ll_follow.setVisibility(View.GONE);
            ll_mute.setVisibility(View.GONE);
            ll_msg.setVisibility(View.VISIBLE);
        } else if (type == TYPE_MANAGER_SEE_VIEWER) {
            // The mute row starts visible here, but updatePopupWindowInfo hides it again for this
            // type when the loaded profile says the viewed user is a manager.
            tv_manager.setVisibility(View.GONE);
            tv_report.setVisibility(View.GONE);
            bottombar_toolbar.setVisibility(View.VISIBLE);
            ll_profile.setVisibility(View.VISIBLE);
            ll_follow.setVisibility(View.GONE);
            ll_mute.setVisibility(View.VISIBLE);
            ll_msg.setVisibility(View.VISIBLE);
        }

        return view;
    }

    // 管理员处理
    private void manageFansByTask(boolean isCanManage) {
        // 是管理员去删除，不是添加
        if (isCanManage) {
            // isCanManage is the isControl value read when the manager button was tapped: true
            // sends CANCEL_MANAGER and false sends SET_MANAGER.
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_CANCEL_MANAGER,
                    mActivity.getString(R.string.submiting)).execute();
        } else {
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_SET_MANAGER,
                    mActivity.getString(R.string.submiting)).execute();
        }
    }

    // 禁言处理
    private void muteByTask(boolean isMute) {
        // isMute true means the user is currently silenced, so the request lifts the silence;
        // false imposes it.
        if (isMute) {
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_UNSILENCE,
                    mActivity.getString(R.string.submiting)).execute();
        } else {
            new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_SILENCE,
                    mActivity.getString(R.string.submiting)).execute();
        }
    }

    private void reportByTask() {
        // Runs only after the report dialog is confirmed, and reports userId within the current
        // video.
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, NETCONNECTOR_REPORT,
                mActivity.getString(R.string.submiting)).execute();
    }

    private void showManageActionSheetDialog(boolean isCanManage) {
        //管理员操作列表，设置管理员/取消管理员
        String manage;
        // The first sheet item's text and action follow the current manager state; the second item
        // always opens the manager list.
        if (isCanManage) {
            manage = mActivity.getString(R.string.live_manage_cancel_manager);
        } else {
            manage = mActivity.getString(R.string.live_manage_set_manager);
        }
        ActionSheetDialog dialog = new ActionSheetDialog(mActivity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(manage, ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Uses the manager state captured when the sheet was built, not a
                                // fresh read of liveProfileBo.
                                manageFansByTask(isCanManage);
                            }
                        })
                .addSheetItem(mActivity.getString(R.string.live_manage_manager_list),
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 管理员列表
                                Intent intent = new Intent(mActivity, LiveManagerListActiviy.class);
                                // Opens the manager list with no extras.
                                mActivity.startActivity(intent);
                            }
                        });
        dialog.show();
    }

    private void showReportDialog() {
        // Any exception while building or showing the dialog is printed and swallowed, so the
        // report option simply does not appear.
        try {
            MessageDialog dialog = new MessageDialog(mActivity);
            dialog.setTitle(R.string.live_report_emcee);
            dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a button value of 1 sends the report; any other value closes the dialog
                    // without a request.
                    if (which == 1) {
                        reportByTask();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the GET_PROFILE completion, after a successful result with a non-null
     * profile.
     */
    private void updatePopupWindowInfo(LiveProfileBo liveProfileBo) {
        LiveProfileUserInfoBo liveProfileUserInfoBo = liveProfileBo.getLiveProfileUserInfoBo();
        tv_consume_label_num.setText(formatNumber(liveProfileBo.getSendShang()));//消费
        tv_shang_label_num.setText(formatNumber(liveProfileBo.getReceiveShang()));//主播收钱
        // Only for the manager-viewing-viewer case: if the viewed user is a manager (isControl),
        // the mute row is hidden.
        if (type == TYPE_MANAGER_SEE_VIEWER) {
            if (liveProfileBo.isControl()) {
                ll_mute.setVisibility(View.GONE);
            } else {
                ll_mute.setVisibility(View.VISIBLE);
            }
        }
        // An isSilence value of 1 means silenced, so the button offers to lift it; every other
        // value offers to silence.
        if (liveProfileBo.getIsSilence() == 1) {
            tv_mute_btn.setText(R.string.live_pop_window_unsilence);
        } else {
            tv_mute_btn.setText(R.string.live_pop_window_silence);
        }
        // With no user info, the name, location, room id, intro, counts, gender and level keep
        // what initView or the layout set.
        if (liveProfileUserInfoBo != null) {
            tv_username.setText(liveProfileUserInfoBo.getUserName());
            //地址
            if (TextUtils.isEmpty(liveProfileUserInfoBo.getCity())) {
                tv_location.setText(R.string.empty_profile_location);
            } else {
                tv_location.setText(liveProfileUserInfoBo.getCity());
            }
            // The room id text is filled in every time; showRoomId only controls whether it is
            // visible.
            tv_roomid.setText(mActivity.getString(R.string.live_roomid,
                    String.valueOf(liveProfileUserInfoBo.getLoginId())));
            tv_roomid.setVisibility(showRoomId ? View.VISIBLE : View.GONE);
            // 个人简介
            if (!TextUtils.isEmpty(liveProfileUserInfoBo.getIntr())) {
                tv_profile_des.setText(liveProfileUserInfoBo.getIntr());
            }
            tv_fans_label_num.setText(formatNumber(liveProfileUserInfoBo.getFansCount()));
            tv_follow_label_num.setText(formatNumber(liveProfileUserInfoBo.getFollowCount()));
            //性别
            iv_gender.setVisibility(View.VISIBLE);
            String gender = liveProfileUserInfoBo.getSex();
            // The sex string is compared with two fixed values that choose gender_1 or gender_0;
            // any other value, including null, hides the icon.
            if (TextUtils.equals("男", gender)) {
                iv_gender.setImageResource(R.drawable.gender_1);
            } else if (TextUtils.equals("女", gender)) {
                iv_gender.setImageResource(R.drawable.gender_0);
            } else {
                iv_gender.setVisibility(View.GONE);
            }
            //用户等级
            int rank_level = liveProfileUserInfoBo.getRankLevel();
            // A level of 0 or below hides the level view; a positive level is bound and then
            // shown.
            if (rank_level <= 0) {
                tv_user_level.setVisibility(View.GONE);
            } else {
                tv_user_level.bindView(rank_level);
                tv_user_level.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manager:
                // 修改管理员
                boolean isCanManage = liveProfileBo != null ? liveProfileBo.isControl() : false;
                if (isCanManage) {
                    UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_cancel_manager);
                } else {
                    UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_set_manager);
                }
                showManageActionSheetDialog(isCanManage);
                break;
            case R.id.tv_report:
                showReportDialog();
                break;
            case R.id.tv_follow_btn:
                // 关注
                if (!followedAnchor) {
                    UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_follow_anchor);
                }
                followByTask(followedAnchor);
                break;
            case R.id.tv_mute_btn:
                // Counts as not silenced while the profile is unloaded, so the tap then sends
                // SILENCE.
                boolean isMute = liveProfileBo != null && liveProfileBo.getIsSilence() == 1;
                if (isMute) {
                    UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_cancel_silence);
                } else {
                    UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_set_silence);
                }
                // 禁言
                muteByTask(isMute);
                break;
            case R.id.tv_profile_btn:
            case R.id.iv_live_avatar:
                // A minimal User built only from the constructor's id and name, not from loaded
                // profile data; the profile activity is opened with 0 as its last argument.
                User user = new User();
                user.setLoginId(userId);
                user.setUserName(userName);
                ActivityBuilder.showProfileActivity(mActivity, user, 0);
                UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_click_profile);
                break;
            case R.id.tv_msg_btn:
                Intent intent = new Intent(mActivity, MessageViewActivity.class);
                // The target user's id and name travel as extras under these two string keys.
                intent.putExtra("constant_userid", userId);
                intent.putExtra("constant_username", userName);
                mActivity.startActivity(intent);
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
        // Called by the task with the key it was created with; each key maps to exactly one
        // LiveConnector call. An unknown key returns null, and the completion callback then
        // matches no branch.
        if (key.equals(NETCONNECTOR_GET_PROFILE)) {
            return LiveConnector.getUserProfile(mActivity, loginUser, userId, mAnchorId, videoId);
        }
        if (key.equals(NETCONNECTOR_REPORT)) {
            return LiveConnector.complainAnchor(mActivity, loginUser, userId, videoId);
        }
        if (key.equals(NETCONNECTOR_FOLLOW)) {
            return LiveConnector.followAnchorInLiveRoom(mActivity, loginUser, userId, userName);
        }
        if (key.equals(NETCONNECTOR_UNFOLLOW)) {
            return LiveConnector.unFollowAnchor(mActivity, loginUser, userId);
        }
        if (key.equals(NETCONNECTOR_SILENCE)) {
            return LiveConnector.setSilence(mActivity, loginUser, userId, userName, videoId);
        }
        if (key.equals(NETCONNECTOR_UNSILENCE)) {
            return LiveConnector.setUnSilence(mActivity, loginUser, userId, videoId);
        }
        if (key.equals(NETCONNECTOR_SET_MANAGER)) {
            return LiveConnector.setManager(mActivity, loginUser, userId, userName);
        }
        if (key.equals(NETCONNECTOR_CANCEL_MANAGER)) {
            return LiveConnector.cancelManager(mActivity, loginUser, userId);
        }
        return null;
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object key, Object... values) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object key, Object result) {
        // result may be null, so every branch checks it before reading the result.
        ClientRecvObject object = (ClientRecvObject) result;
        // A failed profile load shows no error message, unlike the action branches; the card just
        // keeps its initial content.
        if (key.equals(NETCONNECTOR_GET_PROFILE)) {
            if (object != null && object.isSuccess()) {
                liveProfileBo = (LiveProfileBo) object.getClientData();
                if (liveProfileBo != null) {
                    updatePopupWindowInfo(liveProfileBo);
                }
            }
        } else if (key.equals(NETCONNECTOR_REPORT)) {
            if (object != null && object.isSuccess()) {
                // For the action keys, a null or unsuccessful result is passed to
                // showErrorMessage, which receives null as it is.
                ContextUtils.showToast(mActivity, R.string.live_report_success);
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_FOLLOW)) {
            if (object != null && object.isSuccess()) {
                ContextUtils.showToast(mActivity, R.string.follow_successfully);
                tv_follow_btn.setText(R.string.live_pop_window_followed);
                // A successful follow updates four things together: the label, followedAnchor, the
                // room info's attention flag, and the optional listener.
                followedAnchor = true;
                if (mAnchorRoomBaseInfo != null)
                    mAnchorRoomBaseInfo.setAttention(true);
                if (mFollowChangeListener != null) {
                    mFollowChangeListener.follow(true);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_UNFOLLOW)) {
            if (object != null && object.isSuccess()) {
                ContextUtils.showToast(mActivity, R.string.unfollow_successfully);
                tv_follow_btn.setText(R.string.live_pop_window_tofollow);
                followedAnchor = false;
                if (mAnchorRoomBaseInfo != null)
                    mAnchorRoomBaseInfo.setAttention(false);
                if (mFollowChangeListener != null) {
                    mFollowChangeListener.follow(false);
                }
                if (object != null && object.isSuccess()) {
                    TyAccountSubscribeEvent tyAccountSubscribeEvent
                            = new TyAccountSubscribeEvent();
                    // Only unfollow posts an event: an unsubscribe event for userId on the default
                    // EventBus. The follow branch posts none.
                    tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
                    tyAccountSubscribeEvent.setAnchorId(userId);
                    EventBus.getDefault().post(tyAccountSubscribeEvent);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_SILENCE)) {
            if (object != null && object.isSuccess()) {
                // Updating the cached profile keeps the next mute tap in step, so it sends
                // UNSILENCE. If the profile never loaded, only the label changes and the next tap
                // still sends SILENCE.
                tv_mute_btn.setText(R.string.live_pop_window_unsilence);
                if (liveProfileBo != null) {
                    liveProfileBo.setIsSilence(1);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_UNSILENCE)) {
            if (object != null && object.isSuccess()) {
                // Mirrors the silence branch: the label offers silencing again and the cached flag
                // is reset to 0.
                tv_mute_btn.setText(R.string.live_pop_window_silence);
                if (liveProfileBo != null) {
                    liveProfileBo.setIsSilence(0);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_SET_MANAGER)) {
            // On success only a toast is shown; the cached isControl flag is updated so the next
            // manager tap offers cancelling.
            if (object != null && object.isSuccess()) {
                ContextUtils.showToast(mActivity, R.string.handle_success);
                if (liveProfileBo != null) {
                    liveProfileBo.setControl(true);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        } else if (key.equals(NETCONNECTOR_CANCEL_MANAGER)) {
            // Clears the cached isControl flag so the next manager tap offers to set a manager
            // again.
            if (object != null && object.isSuccess()) {
                ContextUtils.showToast(mActivity, R.string.handle_success);
                if (liveProfileBo != null) {
                    liveProfileBo.setControl(false);
                }
            } else {
                ClientMessageUtils.showErrorMessage(mActivity, object);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object key) {

    }

    /**
     * Replaces any earlier listener; passing null stops the follow notifications.
     */
    public void setFollowChangeListener(FollowChangeListener followChangeListener) {
        this.mFollowChangeListener = followChangeListener;
    }

    public void show() {
        // The card appears at the bottom of the window's decor view before the profile request
        // starts, so it first shows only the constructor's name and avatar.
        this.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        getProfileInfo();
        UserEventStatistics.stateLiveEvent(mActivity, R.string.stat_live_user_profile);
    }

    /**
     * Receives true after a follow succeeds and false after an unfollow succeeds; it is never
     * called for failures.
     */
    public interface FollowChangeListener {

        void follow(boolean isFollow);
    }
}
