/*
 * Drives a profile header: it binds the name, about-me text, avatar, online indicator and badge
 * images found in a given layout, and fills them from user data loaded in the background. The
 * constructors read the view references and set a first name. The longer constructor then either
 * restores saved text from a Bundle or refreshes the views and starts a load. refreshData and
 * refreshDataWithoutResetHead hand a TaskData to LoadDataAsyncTaskEx with this object as listener.
 * onGetAsyncLoadData publishes a cached and then a network copy of the profile,
 * onAsyncLoadUpdateDataProcess applies each copy to the views, and onGetAsyncLoadDataCompleted
 * finishes each task type. Static helpers build level, medal and video-icon views, and some of
 * them read margins that only the constructor sets.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.GeniusInfo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserInfoBo;
import cn.ralvonex.bo.UserVerify;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.UserInfoDBManager;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.ui.DownloadListActivity;
import cn.ralvonex.light.ui.HistoryActivity;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.light.widget.UserRankLevelView;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;

/**
 * One instance is both the listener for the tasks it starts and the click handler for the edit
 * button and tagged views.
 */
public final class UserHeaderHelper implements AsyncLoadDataListenerEx, OnClickListener {
    /**
     * Bundle key for the about-me text; saveInstanceState and restoreInstanceState must use the
     * same key.
     */
    private static final String INSTANCE_DATA_ABOUTME = "intance_aboutme";
    final String tag = UserHeaderHelper.class.getSimpleName();
    private static final String INSTANCE_DATA_NAME = "intance_name";
    /**
     * Shared layout params for medal icons, created once and reused for every medal added to any
     * layout.
     */
    private static LinearLayout.LayoutParams metalLp;
    /**
     * Task type codes compared with TaskData.getType() in the load callbacks: 10 selects the
     * online check and 9 selects the profile load.
     */
    private final int mOnlineType = 10;
    private final int mUserInfoType = 9;
    private final Configuration configuration;
    private User profileUser;
    private final View mainView;
    private final Activity activity;
    private final boolean mIsLoginUser;
    private final ImageView mAvatarImage;
    private final TextView nameTextView; // 用户名区域
    private final TextView tvAboutme;
    private final TextView mProfileEdit;
    private final ImageView mOnlineImage;
    private final UpdateUserNameListener listener;
    private final TextView tvAboutmePrev;
    private UserRankLevelView rankLevelTv;
    private ImageView mIvVerify;
    private ImageView mIvVip;
    private ImageView mIvNiu;
    /**
     * Pixel sizes converted from dp in the eight-argument constructor. They are static so the
     * static createTextView can read them, and they stay zero until an instance has been built.
     */
    private static int MARGIN_LEFT, MARGIN_RIGHT, MARGIN_TOP_BOTTOM, PADING_LEFT_RIGHT, PADING_TOP_BOTTOM;
    /**
     * Resource ids read once from the nobility array and cached for all later calls.
     */
    private static int[] nobilityResIds;

    /**
     * Builds a UserRankLevelView for the given rank, using the static margins. The empty click
     * listener makes the view clickable, so a tap is handled by the view itself and does not reach
     * a clickable parent.
     */
    private static View createTextView(final Context context, final int rank) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = MARGIN_LEFT;
        layoutParams.rightMargin = MARGIN_RIGHT;
        // The chained assignment gives the top and bottom margins the same value.
        layoutParams.bottomMargin = layoutParams.topMargin = MARGIN_TOP_BOTTOM;
        UserRankLevelView tv = new UserRankLevelView(context);
        tv.bindView(rank);
        tv.setLayoutParams(layoutParams);
        tv.setFocusableInTouchMode(false);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return tv;
    }

    /**
     * After the shared setup, a non-null Bundle restores the name and about-me text and shows the
     * big avatar. Without a Bundle, the views are refreshed and a load starts only when a user was
     * passed in.
     */
    public UserHeaderHelper(Activity activity, Bundle savedInstanceState, Configuration configuration, boolean isLoginUser,
            boolean bPluralityComments, View mainView, User user,
            UpdateUserNameListener updateUserNameListener, boolean enableUserEdit) {
        this(activity, configuration, isLoginUser, bPluralityComments, mainView, user,
                updateUserNameListener, enableUserEdit);
        int loginId;
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            // With no profile user, the logged-in user's id is used for the avatar.
            loginId = profileUser == null ? LoginUserManager.getLoginedUserId(configuration)
                    : profileUser.getLoginId();
            AvatarImageUtils.showBigAvatar(activity, mAvatarImage, loginId, false);
        } else {
            refreshUI();
            if (user != null) {
                refreshData(false);
            }
        }
    }

    /**
     * All views are looked up by id in mainView, so mainView must contain every one of these ids.
     * The name comes from the passed user, or from the logged-in user when this header shows the
     * login user.
     */
    public UserHeaderHelper(Activity activity, Configuration configuration, boolean isLoginUser, boolean bPluralityComments, View mainView,
            User user, UpdateUserNameListener updateUserNameListener, boolean bEditable) {
        this.configuration = configuration;
        this.mainView = mainView;
        this.activity = activity;
        this.profileUser = user;
        this.mIsLoginUser = isLoginUser;
        this.listener = updateUserNameListener;
        nameTextView = (TextView) mainView.findViewById(R.id.name);
        tvAboutme = (TextView) mainView.findViewById(R.id.tv_aboutme);
         tvAboutmePrev = (TextView) mainView.findViewById(R.id.tv_aboutme_prev);
        mAvatarImage = (ImageView) mainView.findViewById(R.id.avatar);
        mProfileEdit = (TextView) mainView.findViewById(R.id.edit);
        mOnlineImage = (ImageView) mainView.findViewById(R.id.online);


        // 等级、认证、VIP 及牛人勋章
        rankLevelTv = (UserRankLevelView) mainView.findViewById(R.id.user_level_1);
        mIvVerify = (ImageView) mainView.findViewById(R.id.user_verify);
        mIvVip = (ImageView) mainView.findViewById(R.id.user_vip);
        mIvNiu = (ImageView) mainView.findViewById(R.id.user_niu_metal);

        if (user != null) {
            nameTextView.setText(user.getUserName());
        } else {
            if (mIsLoginUser) {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                if (loginUser != null) {
                    nameTextView.setText(loginUser.getUserName());
                }
            }
        }


        // The edit button appears only on an editable header for the login user, and it takes the
        // place of the online indicator, which is hidden.
        if (mIsLoginUser && bEditable) {
            mProfileEdit.setVisibility(View.VISIBLE);
            mOnlineImage.setVisibility(View.GONE);
            mProfileEdit.setOnClickListener(this);
        }

        // These static values are rewritten each time an instance is built, using this activity's
        // density.
        PADING_TOP_BOTTOM = ContextUtils.dip2px(activity, 2);
        PADING_LEFT_RIGHT = ContextUtils.dip2px(activity, 2);
        MARGIN_LEFT = ContextUtils.dip2px(activity, 6);
        MARGIN_RIGHT = ContextUtils.dip2px(activity, 0);
        MARGIN_TOP_BOTTOM = ContextUtils.dip2px(activity, 5);

    }

    /**
     * Starts an online-status task; its result is handled in onGetAsyncLoadDataCompleted under
     * mOnlineType.
     */
    private void checkOnline() {
        TaskData taskData = new TaskData(mOnlineType);
        final LoadDataAsyncTaskEx loadOnLineTask = new LoadDataAsyncTaskEx(activity, configuration, this, taskData);
        loadOnLineTask.execute();
    }

    /**
     * Resets the name, the about-me text and the avatar to defaults before the header is bound
     * again after a login change.
     */
    private void clearData() {
        nameTextView.setText("");
        tvAboutme.setText("");
        mAvatarImage.setImageResource(R.drawable.userbigavatar);
    }

    /**
     * The context is used only on the first call, so the margin keeps the density of the first
     * caller.
     */
    private static LinearLayout.LayoutParams getMetalLayoutParams(Context context) {
        if (metalLp == null) {
            metalLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            metalLp.leftMargin = ContextUtils.dip2px(context, 6);
        }
        return metalLp;
    }

    /**
     * Null or empty text shows the placeholder string. Non-empty text is shown only when
     * ContextUtils.showAboutme accepts it, and otherwise also falls back to the placeholder.
     */
    private void setAboutMeText(String about) {
        if (TextUtils.isEmpty(about)) {
            tvAboutme.setText(activity.getString(R.string.profile_nodesc));

        } else {
            if (ContextUtils.showAboutme(about)) {
                tvAboutme.setText(about);
            } else {
                String aboutMe = activity.getString(R.string.profile_nodesc);
                tvAboutme.setText(aboutMe);
            }
        }
    }

    /**
     * Picks the big or the normal avatar loader for the given login id.
     */
    private void setHeadImage(int loginId, boolean isBigIcon) {
        if (isBigIcon) {
            AvatarImageUtils.showBigAvatar(activity, mAvatarImage, loginId, true);
        } else {
            AvatarImageUtils.showAvatar(activity, mAvatarImage, loginId, true);
        }
    }


    /**
     * A positive level replaces the layout content with one rank view, and zero clears the layout.
     * A negative level leaves the layout untouched. The rank view's margins depend on the static
     * values set by a constructor.
     */
    public static void showLevelView(Context context, LinearLayout layout, int level) {
        if (layout == null) {
            return;
        }
        if (level > 0) {
            layout.removeAllViews();
            View levelView = createTextView(context, level);
            layout.addView(levelView);
        }
        if (level == 0) {
            layout.removeAllViews();
        }
    }

    /**
     * Passes nobility level 0, which adds no nobility icon because position -1 fails the range
     * check.
     */
    public static void showMetalView(Context context, LinearLayout layout, ArrayList<GeniusInfo> geniusInfoList, boolean isVip) {
        showMetalView(context, layout, geniusInfoList, isVip, 0);
    }

    /**
     * Clears the layout and then appends icons in a fixed order: the VIP icon if isVip, then one
     * icon per genius entry, then one nobility icon. Each genius entry's level is used as an index
     * into imageArray, where index 0 is the VIP icon and indexes 1 to 3 are the medal levels.
     */
    public static void showMetalView(Context context, LinearLayout layout, ArrayList<GeniusInfo> geniusInfoList, boolean isVip, int nobilityLevel) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();

        LinearLayout.LayoutParams lp = getMetalLayoutParams(context);
        if (isVip || !WidgetUtils.isListEmpty(geniusInfoList)) {
            int imageArray[] = new int[]{R.drawable.ic_profile_vip, R.drawable.niu_metal_level_1, R.drawable.niu_metal_level_2, R.drawable.niu_metal_level_3};

            if (isVip) {
                showMetalView(context, layout, lp, imageArray[0]);
            }
            if (!WidgetUtils.isListEmpty(geniusInfoList)) {
                for (GeniusInfo geniusInfo : geniusInfoList) {
                    showMetalView(context, layout, lp, imageArray[geniusInfo.getLevel()]);
                }
            }
        }
        // Converts the 1-based level to an array position; for example, level 3 gives position 2,
        // the third id in the array, and only levels 1 to 7 pass.
        int nobilityPos = nobilityLevel - 1;
        if (nobilityPos >= 0 && nobilityPos < 7) {
            // The array is read from resources on first use and then kept in the static field.
            if (nobilityResIds == null) {
                nobilityResIds = WidgetUtils.getResourceIds(context, R.array.nobility_resids);
            }
            showMetalView(context, layout, lp, nobilityResIds[nobilityPos]);
        }
    }

    /**
     * Acts only when type equals the video_type_vision string, and otherwise leaves contentTv
     * unchanged. It appends two spaces and a placeholder word, then covers the word with the video
     * icon, so the icon appears after the content.
     */
    public static void showVisionVideo(Context context, String type, String content, TextView contentTv) {
        Resources resources = context.getResources();
        String video_type = resources.getString(R.string.video_type_vision);
        if (!video_type.equals(type)) {
            return;
        }
        String textContent = content + "  ";

        Drawable drawable = resources.getDrawable(R.drawable.ic_video);
        // A drawable must have bounds to be drawn inside a span; here it is given its intrinsic
        // size.
        drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0 + drawable.getIntrinsicHeight());

        // 占位文字由图标替换
        SpannableString spannableString = new SpannableString(textContent + "vision");
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
        // For content "abc", textContent is "abc  " with length 5, so the span covers characters 5
        // to 11, exactly the six letters of the placeholder.
        spannableString.setSpan(imageSpan, textContent.length(), textContent.length() + "vision".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        contentTv.setText(spannableString);
    }

    /**
     * Uses the user's genius list and VIP flag, with no nobility icon.
     */
    public static void showMetalView(Context context, LinearLayout layout, RalvonexUserBo user) {
        showMetalView(context, layout, user.getGeniusInfoList(), user.isVIP());
    }

    /**
     * Adds a single ImageView using the shared layout params.
     */
    private static void showMetalView(Context context, LinearLayout layout, LinearLayout.LayoutParams lp, int resId) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        layout.addView(view, lp);
    }

    /**
     * Acts only on a login-user header. profileUser must be reassigned before refreshData, because
     * both the load and the avatar read its login id. refreshUI then hides the avatar when no user
     * is logged in.
     */
    public void changeLoginStatusChanged() {
        if (mIsLoginUser) {
            clearData();
            User loginUser = LoginUserManager.getLoginUser(configuration);
            profileUser = loginUser; // 重要，不可遗漏
            if (loginUser != null) {
                nameTextView.setText(loginUser.getUserName());
            }

            if (LoginUserManager.isLogined(configuration)) {
                refreshData(false);
            }
            refreshUI();
        }
    }

    /*控制头像显示*/
    private void updateBasicProfileInfo(RalvonexUserBo userInfo) {
        // The avatar is hidden when this header shows the login user but nobody is logged in.
        if (mIsLoginUser && !LoginUserManager.isLogined(configuration)) {
            mAvatarImage.setVisibility(View.GONE);
        } else {
            mAvatarImage.setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.updateUserName(userInfo.getName());
        }

        // Stores the fetched name in profileUser so that a later refreshUI shows it.
        profileUser.setUserName(userInfo.getName());
        nameTextView.setText(profileUser.getUserName());
        // Blank or whitespace-only about-me text is passed as null, so the placeholder is shown.
        if (userInfo.getAboutMe() == null || userInfo.getAboutMe().trim().equals("")) {
            setAboutMeText(null);
        } else {
            setAboutMeText(userInfo.getAboutMe());
        }

    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        if (values[0] instanceof RalvonexUserBo) {
            RalvonexUserBo userInfo = (RalvonexUserBo) values[0];
            updateBasicProfileInfo(userInfo);

            if (userInfo.isVIP()) {
                mIvVip.setVisibility(View.VISIBLE);
            } else {
                mIvVip.setVisibility(View.GONE);
            }

            if (null != userInfo.getGeniusInfoList() && !userInfo.getGeniusInfoList().isEmpty()) {
                // Only the first genius entry decides the medal image.
                GeniusInfo info = userInfo.getGeniusInfoList().get(0);
                mIvNiu.setVisibility(View.VISIBLE);
                // Levels below 2 get the level-1 image, level 2 gets the level-2 image, and levels
                // above 2 get the level-3 image.
                if (info.getLevel() < 2) {
                    mIvNiu.setImageResource(R.drawable.niu_metal_level_1);
                } else if (info.getLevel() == 2) {
                    mIvNiu.setImageResource(R.drawable.niu_metal_level_2);
                } else if (info.getLevel() > 2) {
                    mIvNiu.setImageResource(R.drawable.niu_metal_level_3);
                }

            } else {
                mIvNiu.setVisibility(View.GONE);
            }

            UserVerify userVerify = userInfo.getVerify();
            // The verify icon shows only when the verify type is "1".
            if (userVerify != null && userVerify.getVtype().equals("1")) {
                mIvVerify.setVisibility(View.VISIBLE);
            } else {
                mIvVerify.setVisibility(View.GONE);
            }

            if (userInfo.getRankLevel() > 0) {
                rankLevelTv.setVisibility(View.VISIBLE);
                rankLevelTv.bindView(userInfo.getRankLevel());
            } else {
                // The view is bound to the level even though it is then hidden.
                rankLevelTv.bindView(userInfo.getRankLevel());
                rankLevelTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mProfileEdit) {
            Intent intent = new Intent(activity, ProfileEditActivity.class);
            activity.startActivityForResult(intent, 1012);
            return;
        }

        String tag = (String) v.getTag();
        if (tag != null) {
            Intent intent = null;
            if (tag.equals("我发表的")) {
                intent = new Intent(activity, MyArticleListActivity.class);
                User user = LoginUserManager.getLoginUser(configuration);
                intent.putExtra("constant_user", user);
                activity.startActivity(intent);
                return;
            } else if (tag.equals("我回复的")) {
                intent = new Intent(activity, MyReplyListActivity.class);
                User user = LoginUserManager.getLoginUser(configuration);
                intent.putExtra("constant_user", user);
                activity.startActivity(intent);
                return;
            } else if (tag.equals("我看过的")) {
                intent = new Intent(activity, HistoryActivity.class);
                activity.startActivity(intent);
                return;
            } else if (tag.equals("我下载的")) {
                intent = new Intent(activity, DownloadListActivity.class);
                activity.startActivity(intent);
                return;
            }
        }

        if (!mIsLoginUser) {
            return;
        }

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        TaskData taskData = (TaskData) param;
        Object result = null;

        // A missing flag counts as false, so the cache is read.
        Boolean forceRefresh = (Boolean) taskData.getObjectData();

        int loginId = profileUser.getLoginId();
        if (taskData.getType() == mUserInfoType) {
            ClientRecvObject onLineRecvObject = null;
            Boolean canNotWork = false;

            if (loginId > 0) {
                result = (forceRefresh == null || !forceRefresh) ? UserInfoDBManager.getUserInfo(activity, loginId) : null;
                if (result != null) {
                    RalvonexUserBo userInfo = (RalvonexUserBo) result;
                    userInfo.setGeniusInfoList(VipUtils.getUserGeniusInfo(activity));
                    task.publishProcessData(result);

                } else {
                    canNotWork = true;
                }

                onLineRecvObject = UserConnector.getUserInfo(activity, loginId);
                if (onLineRecvObject != null && onLineRecvObject.isSuccess()) {
                    Object object = onLineRecvObject.getClientData();
                    if (object != null) {
                        UserInfoBo userInfoTemp = (UserInfoBo) object;
                        if (result == null) {
                            result = new RalvonexUserBo();
                        }
                        RalvonexUserBo userInfo = (RalvonexUserBo) result;
                        userInfo.copy(userInfoTemp);
                        task.publishProcessData(result);

                        UserInfoDBManager.addUserInfo(activity, loginId, (RalvonexUserBo) result);
                        VipUtils.cacheGeniusInfo(activity, ((RalvonexUserBo) result).getGeniusInfoList());
                    }
                }
                result = onLineRecvObject;
            }
            if (!canNotWork) {
                return ClientRecvObject.clientRecvObjectSuccessed;
            }
        } else if (taskData.getType() == mOnlineType) {
            // The online task returns the server response; its client data is read as a
            // SimpleStringParse when the task completes.
            result = UserConnector.isUserOnline(activity, loginId, LoginUserManager.getLoginUser(configuration));
        }

        return result;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        TaskData td = (TaskData) param;
        ClientRecvObject recvObject = (ClientRecvObject) result;
        if (recvObject != null && recvObject.isSuccess()) {
            if (td.getType() == mOnlineType) {
                result = recvObject.getClientData();
                SimpleStringParse parse = (SimpleStringParse) result;
                mOnlineImage.setVisibility(View.VISIBLE);
                if (parse.getSimpleStr().equals("1")) {
                    mOnlineImage.setImageResource(R.drawable.user_online);
                } else {
                    mOnlineImage.setImageResource(R.drawable.user_offline);
                }
            } else if (td.getType() == mUserInfoType) {
                WalletHelper.getInstance().checkUserMobile(activity, configuration);
                WalletHelper.getInstance().getWalletUserInfo(activity, configuration);
            }
        }
    }

    /**
     * Starts the user-info load and shows the normal avatar for profileUser. A header for another
     * user also queries the online status.
     */
    public void refreshData(boolean forceRefresh) {
        if (profileUser != null) {
            TaskData taskData = new TaskData(mUserInfoType);
            final LoadDataAsyncTaskEx loadOnLineTask = new LoadDataAsyncTaskEx(activity, configuration, this, taskData);
            loadOnLineTask.execute();
            setHeadImage(profileUser.getLoginId(), false);
        }

        if (!mIsLoginUser) {
            checkOnline();
        }
    }

    /**
     * Replaces profileUser with the logged-in user and puts forceRefresh into the TaskData, so
     * true skips the cache read. It shows the big avatar.
     */
    public void refreshDataWithoutResetHead(Boolean forceRefresh) {
        profileUser = LoginUserManager.getLoginUser(configuration);
        if (null != profileUser) {
            TaskData taskData = new TaskData(mUserInfoType, forceRefresh);
            LoadDataAsyncTaskEx loadOnLineTask = new LoadDataAsyncTaskEx(activity, configuration, this, taskData);
            loadOnLineTask.execute();
            setHeadImage(profileUser.getLoginId(), true);
            if (!mIsLoginUser) {
                checkOnline();
            }
        }
    }

    /**
     * The avatar stays visible unless this is a login-user header with no user; the name always
     * comes from profileUser.
     */
    public void refreshUI() {
        mAvatarImage.setVisibility(View.VISIBLE);
        if (mIsLoginUser) {
            if (profileUser != null) {
                String userName = profileUser.getUserName();
                nameTextView.setText(userName);
                mAvatarImage.setVisibility(View.VISIBLE);
            } else {
                mAvatarImage.setVisibility(View.GONE);
            }
        } else {
            String userName = profileUser.getUserName();
            nameTextView.setText(userName);
        }
    }

    /**
     * restoreInstanceState always returns true, so a non-null Bundle takes the restore branch.
     * That branch sets the placeholder avatar and then loads the big avatar over it, and it needs
     * profileUser to be set.
     */
    public void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null && restoreInstanceState(savedInstanceState)) {
            final int loginId = profileUser.getLoginId();
            mAvatarImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.useravatar));
            AvatarImageUtils.showBigAvatar(activity, mAvatarImage, loginId, true);
        } else {
            refreshData(false);
            refreshUI();
        }
    }

    /**
     * Missing keys give a null name and the placeholder about-me text.
     */
    public boolean restoreInstanceState(Bundle savedInstanceState) {
        String name = savedInstanceState.getString(INSTANCE_DATA_NAME);
        nameTextView.setText(name);
        String aboutme = savedInstanceState.getString(INSTANCE_DATA_ABOUTME);
        setAboutMeText(aboutme);
        return true;
    }

    /**
     * Saves the text currently displayed, not the fields of profileUser.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString(INSTANCE_DATA_NAME, nameTextView.getText().toString());
        outState.putString(INSTANCE_DATA_ABOUTME, tvAboutme.getText().toString());
    }

    public void updateAboutMe(String aboutme) {
        setAboutMeText(aboutme);
    }

    /**
     * Falls back to the logged-in user's id when there is no profile user.
     */
    public void updateAvatar() {
        int userId = (profileUser == null) ? LoginUserManager.getLoginedUserId(configuration)
                : profileUser.getLoginId();
        setHeadImage(userId, false);
    }

    public void updateAvatar(boolean isBigIcon) {
        int userId = (profileUser == null) ? LoginUserManager.getLoginedUserId(configuration)
                : profileUser.getLoginId();
        setHeadImage(userId, isBigIcon);
    }

    /**
     * Unlike the load callback, a level that is not positive hides the view without binding it.
     */
    public void updateRankLevel(int rankLevel) {
        if (null != rankLevelTv) {
            if (rankLevel > 0) {
                rankLevelTv.setVisibility(View.VISIBLE);
                rankLevelTv.bindView(rankLevel);
            } else {
                rankLevelTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the login user again; if there is none, profileUser becomes null and the shown name
     * stays as it was.
     */
    public void updateUserName() {
        profileUser = LoginUserManager.getLoginUser(configuration);
        if (null != profileUser) {
            nameTextView.setText(profileUser.getUserName());
        }
    }
}
