/*
 * Android screen that shows one user's profile and the actions the signed-in viewer can take on
 * it. onCreate works out which user to show and paints the name and avatar it already has. It then
 * asks UserProfilePresenter for the user info, post and reply counts, microbbs count and fast
 * flag, and for other users the friend relation; the callback methods in this class take each
 * result and fill their section. For another user the relation runs as a chain: onUpdateRelation,
 * then loadBlackRelation, then onBlackRelationLoaded, which calls updateActionButtons.
 * relationType is the state shared by the button row and the overflow menu, and onSkinChanged
 * reapplies theme colours on every resume.
 */
package cn.ralvonex.light.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.account.AccountHelper;
import cn.ralvonex.bo.GeniusInfo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.bo.UserRalvonexHao;
import cn.ralvonex.bo.UserVerify;
import cn.ralvonex.data.monitor.ISourceMonitor;
import cn.ralvonex.image.ImageLoaderProvider;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.config.AccountSource;
import cn.ralvonex.light.config.impl.AccountSourceImpl;
import cn.ralvonex.light.microbbs.MicroBBSMyListActivity;
import cn.ralvonex.light.module.BlackListModule;
import cn.ralvonex.light.module.ModuleLauncher;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.RewardLauncher;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.util.ActivationHelper;
import cn.ralvonex.light.util.StatisticsUtil;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.ListMenuDialog;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.log.Logger;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.image.util.AvatarHelper;
import cn.ralvonex.util.CommonUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 用户信息
 */
public class UserProfileActivity_old_before_6_1 extends ActivityExBase implements View.OnClickListener, ISourceMonitor,
        BlackListModule.OnBlackFinishListener, IUserProfileModel {
    private static final String logTag = UserProfileActivity_old_before_6_1.class.getSimpleName();
    /**
     * Parses the birthday string in onUserInfoLoaded as year-month-day; with single-letter fields,
     * both zero-padded and unpadded numbers parse.
     */
    private static final SimpleDateFormat birthdayFormat = new SimpleDateFormat("y-M-d");

    // 与当前用户的关系类型
    private static final int RELATION_STRANGER = 0;
    /**
     * Set only when the intent flags an incoming friend request; it is the one relation that shows
     * the accept button and the request message.
     */
    private static final int RELATION_FRIEND_REQ_VERIFY = 1;
    private static final int RELATION_FRIEND = 2;
    private static final int RELATION_BLACK = 3;

    private UpbarView upbarView;
    private View scrollLayout, userHeadLayout, allowLayout, achievementLayout, infoLayout, ralvonexHaoLayout;
    private View dividerBottomUser, dividerBottomAllow, dividerTopHonour, dividerTopLocation, dividerBottomHonour,
            dividerTopRalvonex, dividerBottomRalvonex, dividerMiddleHisNote, dividerBottomInfo;
    private TextView allowMsgText,
                     honourText, locationTitle, locationDesc, hisNoteTitle, hisNoteDesc, buluoTitle, buluoDesc,
                     ralvonexHaoText;
    private CircleImageView userIcon;
    private ImageView niuMetalIcon, verifyIcon, vipIcon, hisNoteArrow, buluoArrow;
    private TextView userNameText, userLevelText, userAgeText, userDescText;
    /**
     * Latest full profile from the server, null until onUserInfoLoaded runs; the edit screen
     * receives it and onActivityResult replaces it with the edited copy.
     */
    private RalvonexUserBo userBo;
    /**
     * True when the profile is the viewer's own; it shows the edit button, skips the
     * friend-relation load and is passed on to the chat launcher.
     */
    private boolean isLoginUser;
    /**
     * Only stored from onFastStatusLoaded and forwarded to the edit screen; false until that
     * callback runs.
     */
    private boolean isFast;
    private View locationLayout, hisNoteLayout, buluoLayout, ralvonexHaoImageLayout;
    private ImageView ralvonexHaoIcon1, ralvonexHaoIcon2, ralvonexHaoIcon3, ralvonexHaoIcon4, visionIcon1, visionIcon2,
            visionIcon3, visionIcon4;
    private Button addFriendButton, messageButton, giftButton, verifyButton, unblackButton, editButton;
    private View dividerTopUser;

    /**
     * The user being viewed, taken from the intent; its name may be filled in later from server
     * data so that chat and share have one.
     */
    private User profileUser;
    private int currentTheme = -1;
    /**
     * -1 matches none of the relation constants, so updateActionButtons and showMoreMenu both fall
     * to their default branches until a relation is set.
     */
    private int relationType = -1;
    /**
     * The pending request read from the intent in onUpdateRelation; the verify button hands this
     * object to the presenter to accept it.
     */
    private FriendRequestBo friendRequest = null;

    /**
     * Only the first four entries fill the four image slots in showRalvonexHaoImages.
     */
    private List<UserRalvonexHao> ralvonexHaoList;
    /**
     * Built at the end of onCreate with a loading placeholder and RGB_565 bitmaps, which take two
     * bytes per pixel instead of four.
     */
    private DisplayImageOptions imageOptions;

    private AccountSource accountInfo;
    /**
     * Created in onCreate after the login check; every load and relation change in this class goes
     * through it.
     */
    private UserProfilePresenter profilePresenter;

    /**
     * Passed to AvatarHelper.showLargeAvatar; all four overrides have empty bodies, so loading
     * events do no extra work here.
     */
    private com.nostra13.universalimageloader.core.d.a imageLoadingListener = new com.nostra13.universalimageloader.core.d.a() {
        @Override
        public void b(String arg0, View arg1) {
        }

        @Override
        public void a(String arg0, View arg1, Bitmap arg2) {
        }

        @Override
        public void a(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void a(String arg0, View arg1) {
        }
    };

    /**
     * Resolves which user to show and ends the activity early if none can be found or no one is
     * logged in, so every later step can rely on a profile user and a presenter existing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_profile);
        // Views are looked up first because showUserBasicInfo, bindListeners and the text setup
        // below all touch them.
        initViews();
        // The user comes either as a serialized User extra or, when that is missing, from the
        // "uid" query parameter of the data URI. Example: uid "123" gives a bare User with id 123
        // and no name yet.
        profileUser = (User) getIntent().getSerializableExtra("constant_user");
        if (profileUser == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String userId = uri.getQueryParameter("uid");
                // A missing uid or one holding a non-digit character ends the activity.
                if (userId == null || !TextUtils.isDigitsOnly(userId)) {
                    finish();
                    return;
                }
                profileUser = new User();
                profileUser.setId(Integer.parseInt(userId));
            }
        }

        // Reached with null when neither the extra nor a data URI was present.
        if (profileUser == null) {
            finish();
            return;
        }

        accountInfo = new AccountSourceImpl(this);

        // Logged-out viewers are sent away before any presenter is created.
        if (!AccountHelper.isLoggedIn(accountInfo)) {
            finish();
            return;
        }

        profilePresenter = new UserProfilePresenter(this, accountInfo, profileUser, this);

        // Compares the profile id with the logged-in account id to choose between own-profile mode
        // and other-user mode.
        isLoginUser = profileUser.getId() == AccountHelper.getLoginUserId(accountInfo);
        Logger.info(logTag, "profile.... mIsLoginUser === " + isLoginUser);
        // Shows the name and avatar from the intent data at once; the server reply later
        // overwrites them.
        showUserBasicInfo(profileUser);
        bindListeners();

        // Only warns; the loads below are still issued without a connection.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, R.string.noconnectionremind);
        }

        profilePresenter.loadUserInfo();
        profilePresenter.loadComposeCount();
        profilePresenter.loadMicrobbsCount();
        profilePresenter.loadFastStatus();
        // Own profile: edit button and own-profile wording, and no relation lookup, so
        // relationType stays -1 here. Other users: the relation lookup starts the chain that ends
        // in updateActionButtons.
        if (isLoginUser) {
            editButton.setVisibility(View.VISIBLE);
            hisNoteTitle.setText(getString(R.string.slidingmenu_forum));
            ralvonexHaoText.setText(getString(R.string.profile_my_output));
        } else {
            profilePresenter.loadFriendRelation();
            hisNoteTitle.setText(getString(R.string.profile_hisnote));
            ralvonexHaoText.setText(getString(R.string.profile_his_output));
        }

        currentTheme = CommonUtils.getThemeType(this);

        // Options for the output-image thumbnails, which showRalvonexHaoImages passes to
        // loadRalvonexHaoImage.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().c(R.drawable.image_default_loading)
                .d(R.drawable.image_default_loading).a().b().bitmapConfig(Bitmap.Config.RGB_565);

        imageOptions = builder.c();
    }

    /**
     * Binds every view field. The list rows reuse one item layout, so each row's title,
     * description and arrow are found inside that row by the shared ids left_title, tv_desc or
     * middle_desc, and iv_arrow.
     */
    private void initViews() {
        upbarView = (UpbarView) findViewById(R.id.top);
        scrollLayout = findViewById(R.id.layout_sv);
        userHeadLayout = findViewById(R.id.user_head_layout);
        allowLayout = findViewById(R.id.ly_allow);
        allowMsgText = (TextView) findViewById(R.id.tx_allow_msg);
        achievementLayout = findViewById(R.id.ly_achivement);
        infoLayout = findViewById(R.id.info_layout);
        ralvonexHaoLayout = findViewById(R.id.ralvonexHao_layout);
        ralvonexHaoImageLayout = findViewById(R.id.tinayaHao_image_layout);

        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        userNameText = (TextView) findViewById(R.id.user_name);
        userAgeText = (TextView) findViewById(R.id.user_age);
        userDescText = (TextView) findViewById(R.id.user_desc);
        honourText = (TextView) findViewById(R.id.honour_tv);
        userLevelText = (TextView) findViewById(R.id.user_level);
        vipIcon = (ImageView) findViewById(R.id.user_vip);
        niuMetalIcon = (ImageView) findViewById(R.id.user_niu_metal);
        verifyIcon = (ImageView) findViewById(R.id.user_verify);

        locationLayout = findViewById(R.id.ly_location);
        locationTitle = (TextView) locationLayout.findViewById(R.id.left_title);
        locationDesc = (TextView) locationLayout.findViewById(R.id.middle_desc);
        hisNoteLayout = findViewById(R.id.ly_his_note);
        hisNoteTitle = (TextView) hisNoteLayout.findViewById(R.id.left_title);
        hisNoteDesc = (TextView) hisNoteLayout.findViewById(R.id.tv_desc);
        hisNoteArrow = (ImageView) hisNoteLayout.findViewById(R.id.iv_arrow);
        buluoLayout = findViewById(R.id.ly_buluo);
        buluoTitle = (TextView) buluoLayout.findViewById(R.id.left_title);
        buluoDesc = (TextView) buluoLayout.findViewById(R.id.tv_desc);
        buluoArrow = (ImageView) buluoLayout.findViewById(R.id.iv_arrow);

        addFriendButton = (Button) findViewById(R.id.btn_add_friend);
        messageButton = (Button) findViewById(R.id.btn_msg);
        editButton = (Button) findViewById(R.id.btn_edit);
        giftButton = (Button) findViewById(R.id.btn_gift);
        unblackButton = (Button) findViewById(R.id.btn_unblack);
        verifyButton = (Button) findViewById(R.id.btn_verify);

        ralvonexHaoText = (TextView) findViewById(R.id.ralvonexHao_tv);
        ralvonexHaoIcon1 = (ImageView) findViewById(R.id.iv_tyh_1);
        ralvonexHaoIcon2 = (ImageView) findViewById(R.id.iv_tyh_2);
        ralvonexHaoIcon3 = (ImageView) findViewById(R.id.iv_tyh_3);
        ralvonexHaoIcon4 = (ImageView) findViewById(R.id.iv_tyh_4);
        visionIcon1 = (ImageView) findViewById(R.id.iv_vision_icon_1);
        visionIcon2 = (ImageView) findViewById(R.id.iv_vision_icon_2);
        visionIcon3 = (ImageView) findViewById(R.id.iv_vision_icon_3);
        visionIcon4 = (ImageView) findViewById(R.id.iv_vision_icon_4);

        dividerTopUser = findViewById(R.id.divider_top_user);
        dividerBottomUser = findViewById(R.id.divider_bottom_user);
        dividerBottomAllow = findViewById(R.id.divider_bottom_allow);
        dividerTopHonour = findViewById(R.id.divider_top_honour);
        dividerTopLocation = findViewById(R.id.divider_top_location);
        dividerBottomHonour = findViewById(R.id.divider_bottom_honour);
        dividerTopRalvonex = findViewById(R.id.divider_top_ralvonex);
        dividerBottomRalvonex = findViewById(R.id.divider_bottom_ralvonex);
        dividerMiddleHisNote = findViewById(R.id.divider_middle_hisnote);
        dividerBottomInfo = findViewById(R.id.divider_bottom_info);

        initBuluoEntry();
    }

    /**
     * Makes the count text and arrow visible on the note row and on the microbbs row; the counts
     * arrive later through onComposeCountLoaded and onMicrobbsCountLoaded.
     */
    private void initBuluoEntry() {
        // item my microbbs
        hisNoteDesc.setVisibility(View.VISIBLE);
        hisNoteArrow.setVisibility(View.VISIBLE);

        // item buluo microbbs
        buluoTitle.setText(getString(R.string.profile_buluo));
        buluoDesc.setVisibility(View.VISIBLE);
        buluoArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the theme each time the screen comes back, so a theme switched on another screen
     * shows here too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onSkinChanged();
    }

    /**
     * Fills the header and detail sections from the server profile; a null reply leaves what
     * showUserBasicInfo already painted.
     */
    @Override
    public void onUserInfoLoaded(RalvonexUserBo userInfo) {
        if (userInfo == null) {
            return;
        }

        userBo = userInfo;
        if (profileUser != null) {
            AvatarHelper.showLargeAvatar(this, userIcon, profileUser.getId(), imageLoadingListener, true);
        }
        // The server name is copied into profileUser only when it had none, as for a user built
        // from a uid link, so that chat and share later have a name.
        userNameText.setText(userInfo.getUserName());
        // 更新名称
        if (TextUtils.isEmpty(profileUser.getName())) {
            profileUser.setName(userInfo.getUserName());
        }

        // A level of zero or less hides the level label; a level of 5 shows "Lv 5".
        int rankLevel = userInfo.getRankLevel();
        if (rankLevel <= 0) {
            userLevelText.setVisibility(View.GONE);
        } else {
            userLevelText.setText("Lv " + rankLevel);
            userLevelText.setVisibility(View.VISIBLE);
        }
        if (userInfo.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        // Only the first genius entry picks the medal: a level below 2 gives image 1, exactly 2
        // gives image 2, above 2 gives image 3. With no entries the medal keeps its layout
        // visibility.
        if (userInfo.getGeniusInfoList() != null && !userInfo.getGeniusInfoList().isEmpty()) {
            GeniusInfo geniusInfo = (GeniusInfo) userInfo.getGeniusInfoList().get(0);
            niuMetalIcon.setVisibility(View.VISIBLE);
            if (geniusInfo.getLevel() < 2) {
                niuMetalIcon.setImageResource(R.drawable.niu_metal_level_1);
            } else if (geniusInfo.getLevel() == 2) {
                niuMetalIcon.setImageResource(R.drawable.niu_metal_level_2);
            } else if (geniusInfo.getLevel() > 2) {
                niuMetalIcon.setImageResource(R.drawable.niu_metal_level_3);
            }
        }

        // The verify icon is only switched on, here, when the status string equals "1"; nothing in
        // this class hides it again.
        UserVerify userVerify = userInfo.getUserVerify();
        if (userVerify != null && userVerify.getStatus().equals("1")) {
            verifyIcon.setVisibility(View.VISIBLE);
        }

        // birthday starts as the current time and keeps it if parsing fails, so a birthday string
        // that does not parse yields an age of 0.
        Calendar now = Calendar.getInstance();
        Calendar birthday = Calendar.getInstance();

        try {
            Date birthdaydate = birthdayFormat.parse(userInfo.getBirthday());
            birthday.setTime(birthdaydate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // gender
        if (userInfo.isMale()) {
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
            // first. A user who is neither male nor female keeps the layout's default icon and
            // background.
            Drawable iv_male = getResources().getDrawable(R.drawable.ic_profile_male);
            iv_male.setBounds(0, 0, iv_male.getMinimumWidth(), iv_male.getMinimumHeight());
            userAgeText.setCompoundDrawables(iv_male, null, null, null);
            userAgeText.setBackgroundResource(R.drawable.bg_profile_age);
        } else if (userInfo.isFemale()) {
            Drawable iv_female = getResources().getDrawable(R.drawable.ic_profile_female);
            iv_female.setBounds(0, 0, iv_female.getMinimumWidth(), iv_female.getMinimumHeight());
            userAgeText.setCompoundDrawables(iv_female, null, null, null);
            userAgeText.setBackgroundResource(R.drawable.bg_profile_age_female);
        }
        // age
        int age = 0;
        // The two Calendar objects are distinct, so this reference comparison holds and the age is
        // always computed. Example: a 30-year gap gives 30; moving the birthday into the current
        // year and finding now before it lowers that to 29.
        if (birthday != now) {
            age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            birthday.set(Calendar.YEAR, now.get(Calendar.YEAR));
            if (now.before(birthday)) {
                age--;
            }
            if (age < 0) {
                age = 0; // 如果年份填错了，填到了未来
            }
        }
        userAgeText.setText(String.valueOf(age));
        userAgeText.setVisibility(View.VISIBLE);

        // The row shows whenever a province is present; the city is appended after a space without
        // a check of its own.
        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            locationLayout.setVisibility(View.VISIBLE);
            locationTitle.setText(getString(R.string.profile_address));
            locationDesc.setText(userInfo.getProvince() + " " + userInfo.getCity());
            locationDesc.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // onActivityResult calls the same method to refresh the description after editing.
        showUserDesc(userInfo);

        // 天涯号图片展示区域
        Logger.info(logTag, "zzzz userBo = " + userInfo);
        Logger.info(logTag, "zzzz userBo.getRalvonexHaoList = " + userInfo.getRalvonexHaoList());
        // A non-empty list shows the header and the images. With no list, the header still shows
        // without images when the static RalvonexUserBo.getRalvonexHaoCount() is positive. Otherwise
        // the whole section is hidden.
        if (userInfo.getRalvonexHaoList() != null && !userInfo.getRalvonexHaoList().isEmpty()) {

            ralvonexHaoLayout.setVisibility(View.VISIBLE);
            if (userInfo.getRalvonexHaoList().size() > 0) {
                // Kept in a field because showRalvonexHaoImages reads the list from there rather
                // than from a parameter.
                ralvonexHaoList = userInfo.getRalvonexHaoList();
                showRalvonexHaoImages();
            } else {
                ralvonexHaoImageLayout.setVisibility(View.GONE);
            }
        } else {
            if (RalvonexUserBo.getRalvonexHaoCount() > 0) {
                ralvonexHaoLayout.setVisibility(View.VISIBLE);
                ralvonexHaoImageLayout.setVisibility(View.GONE);
            } else {
                ralvonexHaoLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Picks the first available description in a fixed order: the user's own introduction, the
     * first genius description, the verification description, then a placeholder string. The text
     * view is always made visible.
     */
    private void showUserDesc(RalvonexUserBo userInfo) {
        if (CommonUtils.isNotEmpty(userInfo.getIntroduction())) {
            userDescText.setText(userInfo.getIntroduction());
        } else if (userInfo.getGeniusInfoList() != null && !userInfo.getGeniusInfoList().isEmpty()) {
            userDescText.setText(((GeniusInfo) userInfo.getGeniusInfoList().get(0)).getDescription());
        } else if (userInfo.getUserVerify() != null && !TextUtils.isEmpty(userInfo.getUserVerify().getDescription())) {
            userDescText.setText(userInfo.getUserVerify().getDescription());
        } else {
            userDescText.setText(R.string.profile_nodesc);
        }
        userDescText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills up to four image slots from ralvonexHaoList in list order; entries past the fourth
     * reach the switch's default branch and are not shown.
     */
    private void showRalvonexHaoImages() {

        // Every slot and overlay is hidden first, so a shorter list on a later call does not leave
        // earlier images showing.
        ralvonexHaoIcon1.setVisibility(View.GONE);
        ralvonexHaoIcon2.setVisibility(View.GONE);
        ralvonexHaoIcon3.setVisibility(View.GONE);
        ralvonexHaoIcon4.setVisibility(View.GONE);

        visionIcon1.setVisibility(View.GONE);
        visionIcon2.setVisibility(View.GONE);
        visionIcon3.setVisibility(View.GONE);
        visionIcon4.setVisibility(View.GONE);
        if (ralvonexHaoList != null) {
            for (int i = 0; i < ralvonexHaoList.size(); i++) {
                UserRalvonexHao userRalvonexHao = ralvonexHaoList.get(i);
                int articleType = userRalvonexHao.getArticleType();
                // A non-empty list makes the section and the image row visible again even if an
                // earlier branch hid them.
                ralvonexHaoLayout.setVisibility(View.VISIBLE);
                ralvonexHaoImageLayout.setVisibility(View.VISIBLE);
                switch (i) {
                case 0:
                    ralvonexHaoIcon1.setVisibility(View.VISIBLE);
                    // The slot shows the placeholder rather than its previous image until the
                    // asynchronous load completes.
                    ralvonexHaoIcon1.setImageResource(R.drawable.image_default_loading);
                    // An articleType of 2 also shows the overlay icon on that slot.
                    if (2 == articleType) {
                        visionIcon1.setVisibility(View.VISIBLE);
                    }
                    loadRalvonexHaoImage(userRalvonexHao.getImageUrl(), ralvonexHaoIcon1, imageOptions);
                    break;
                case 1:
                    ralvonexHaoIcon2.setVisibility(View.VISIBLE);
                    ralvonexHaoIcon2.setImageResource(R.drawable.image_default_loading);
                    if (2 == articleType) {
                        visionIcon2.setVisibility(View.VISIBLE);
                    }
                    loadRalvonexHaoImage(userRalvonexHao.getImageUrl(), ralvonexHaoIcon2, imageOptions);
                    break;
                case 2:
                    ralvonexHaoIcon3.setVisibility(View.VISIBLE);
                    ralvonexHaoIcon3.setImageResource(R.drawable.image_default_loading);
                    if (2 == articleType) {
                        visionIcon3.setVisibility(View.VISIBLE);
                    }
                    loadRalvonexHaoImage(userRalvonexHao.getImageUrl(), ralvonexHaoIcon3, imageOptions);
                    break;
                case 3:
                    ralvonexHaoIcon4.setVisibility(View.VISIBLE);
                    ralvonexHaoIcon4.setImageResource(R.drawable.image_default_loading);
                    if (2 == articleType) {
                        visionIcon4.setVisibility(View.VISIBLE);
                    }
                    loadRalvonexHaoImage(userRalvonexHao.getImageUrl(), ralvonexHaoIcon4, imageOptions);
                    break;
                default:
                    break;

                }
            }
        }

    }

    /**
     * Shows notes plus replies on the note row; for example 12 notes and 3 replies show 15. A null
     * reply leaves the text unchanged.
     */
    @Override
    public void onComposeCountLoaded(UserComposeCount countInfo) {
        if (countInfo != null) {
            hisNoteDesc.setText(String.valueOf(countInfo.getNoteCount() + countInfo.getReplyCount()));
        }
    }

    /**
     * Shows the microbbs count on the buluo row; a null reply leaves it unchanged.
     */
    @Override
    public void onMicrobbsCountLoaded(MicrobbsCounts microbbsCounts) {
        if (microbbsCounts != null) {
            buluoDesc.setText(String.valueOf(microbbsCounts.getCount()));
        }
    }

    /**
     * Last step of the relation chain: a black-listed user overrides whatever onUpdateRelation
     * set, and otherwise that relation is kept. The buttons are refreshed only when a non-null
     * reply arrives.
     */
    @Override
    public void onBlackRelationLoaded(UserBlackRelation blackInfo) {

        if (blackInfo != null) {
            boolean isInBlack = blackInfo.isInBlack();
            if (isInBlack) {
                relationType = RELATION_BLACK;
            }
            updateActionButtons(relationType);
        }
    }

    /**
     * Sets relationType from the friend flag and the intent, then asks for the black-list state;
     * that callback applies the buttons, so nothing here touches them.
     */
    @Override
    public void onUpdateRelation(boolean isFriend, boolean friendVerify) {
        Logger.info(logTag, "===>>>onUpdateRelation==>>> isFriend = " + isFriend);
        if (isFriend) {
            relationType = RELATION_FRIEND;
        } else {
            if (getIntent() != null) {
                // A non-friend opened with the add-verify flag has sent a friend request; the
                // message from the serialized request extra is shown in the allow row.
                boolean isFriendVerify = getIntent().getBooleanExtra("profile_friend_add_verify", false);
                if (isFriendVerify) {
                    relationType = RELATION_FRIEND_REQ_VERIFY;
                    friendRequest = (FriendRequestBo) getIntent().getSerializableExtra(
                            "profile_friend_request_bo");

                    String strAllowMsg = friendRequest.getMessage();
                    allowLayout.setVisibility(View.VISIBLE);
                    allowMsgText.setText(strAllowMsg);
                } else {
                    relationType = RELATION_STRANGER;
                    allowLayout.setVisibility(View.GONE);
                }
            } else {
                relationType = RELATION_STRANGER;
            }
        }
        // Runs for every outcome above, so the black-list check always has the last word on
        // relationType.
        profilePresenter.loadBlackRelation();
    }

    @Override
    public void onFastStatusLoaded(boolean profileFast) {
        isFast = profileFast;
    }

    /**
     * Result of a black-list change: adding switches straight to the black buttons, while removing
     * reloads the friend relation so the chain works out the new relation.
     */
    @Override
    public void onBlackStateChanged(boolean isBlack) {
        if (isBlack) {
            relationType = RELATION_BLACK;
            updateActionButtons(relationType);
        } else {
            profilePresenter.loadFriendRelation();
        }
    }

    /**
     * Accepting the request marks the user as a friend at once, without reloading the relation.
     */
    @Override
    public void onFriendAccepted() {
        relationType = RELATION_FRIEND;
        updateActionButtons(relationType);
    }

    /**
     * Only model 14 shows a message, preferring the server text and using the fixed failure string
     * when that text is empty; other models are ignored.
     */
    @Override
    public void onError(int currentModel, int retCode, String retErrorMessage) {
        switch (currentModel) {
        case 14: // 添加好友
            if (TextUtils.isEmpty(retErrorMessage)) {
                CommonUtils.showToast(this, R.string.profile_add_friend_fail);
            } else {
                CommonUtils.showToastMessage(this, retErrorMessage);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Uses only the id and name that came with the intent, so it can run before any server data;
     * for a user built from a uid link the name is still empty here.
     */
    private void showUserBasicInfo(final User user) {
        AvatarHelper.showAvatar(this, userIcon, user.getId());
        userNameText.setText(user.getName());
    }

    /**
     * Routes clicks from the views registered in bindListeners; both list rows and the add-friend
     * button pass profileUser on under the "constant_user" key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ly_his_note: {
            StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_note);
            Intent intent = new Intent(this, ForumActivity.class);
            intent.putExtra("constant_user", profileUser);
            startActivity(intent);
            break;
        }
        case R.id.ly_buluo: {
            StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_microbbs);
            Intent intent = new Intent(this, MicroBBSMyListActivity.class);
            intent.putExtra("constant_user", profileUser);
            startActivity(intent);

            break;
        }
        // Request code 15550 must match the case in onActivityResult, which reads the edited
        // profile back.
        case R.id.btn_edit: {
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra("constant_data", userBo);
            intent.putExtra("boolean_value", isFast);
            startActivityForResult(intent, 15550);
            break;
        }
        // Accepts the request read in onUpdateRelation and hides the request message row right
        // away.
        case R.id.btn_verify:
            profilePresenter.acceptFriendRequest(friendRequest);
            this.allowLayout.setVisibility(View.GONE);
            break;
        case R.id.btn_add_friend:
            Intent intent = new Intent(this, UserAddFriendActivity.class);
            intent.putExtra("constant_user", profileUser);
            startActivity(intent);
            break;
        case R.id.btn_msg:
            sendMessage();
            break;
        case R.id.btn_gift:
            sendGift();
            break;
        case R.id.btn_unblack:
            profilePresenter.removeFromBlackList();
            break;
        default:
            break;
        }
    }

    /**
     * Only a successful edit result is handled; the returned profile replaces userBo and refreshes
     * just the description.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 15550: // 编辑资料
                RalvonexUserBo userBo = (RalvonexUserBo) data.getSerializableExtra("constant_data");
                if (userBo != null) {
                    this.userBo = userBo;
                    showUserDesc(userBo);// 简介展示
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called once from onCreate after the views exist; this activity handles every click itself,
     * through onClick and onUpbarButtonClick.
     */
    private void bindListeners() {
        upbarView.setUpbarCallbackListener(this);

        hisNoteLayout.setOnClickListener(this);
        buluoLayout.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        unblackButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // onClick has no case for this layout, so its clicks reach the default branch.
        ralvonexHaoLayout.setOnClickListener(this);
    }

    /**
     * Position 0 closes the screen; position 1 opens the overflow menu for the current relation.
     */
    @Override
    public void onUpbarButtonClick(View v, int buttonPosition, String tag) {
        if (buttonPosition == 0) {
            this.finish();
        } else if (buttonPosition == 1) {
            Logger.info(logTag, "profile....===>>> showMore ===>>> mType = " + relationType);
            showMoreMenu(relationType);
        }
    }

    /**
     * Reapplies background, item, text, divider and gift-button colours from ThemeUtil; because
     * onResume calls it, theme changes take effect whenever the screen returns.
     */
    @Override
    public void onSkinChanged() {
        applyBaseTheme();

        upbarView.refreshTheme();

        scrollLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getBackgroundColor(this)));
        userHeadLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        achievementLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        hisNoteLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        buluoLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        locationLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        allowLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));
        infoLayout.setBackgroundResource(ThemeUtil.getItemBackground(this));

        userNameText.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        honourText.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        hisNoteTitle.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        hisNoteDesc.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        buluoTitle.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        buluoDesc.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        locationTitle.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        locationDesc.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));
        ralvonexHaoText.setTextColor(getResources().getColor(ThemeUtil.getTextColor(this)));

        dividerTopUser.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerBottomUser.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerBottomAllow.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerTopHonour.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerTopLocation.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerBottomHonour.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerTopRalvonex.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerBottomRalvonex.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerMiddleHisNote.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        dividerBottomInfo.setBackgroundColor(getResources().getColor(ThemeUtil.getDividerColor(this)));
        giftButton.setBackground(getResources().getDrawable(ThemeUtil.getButtonBackground(this)));

    }

    /**
     * Builds a menu only for the stranger, pending-request and friend relations; black-listed and
     * unknown relations open nothing. Item 1 is always the add-to-black dialog, while item 0 is
     * gift, message or share depending on the relation.
     */
    private void showMoreMenu(int relationType) {
        final ListMenuDialog dlg = new ListMenuDialog(this);
        dlg.setTitleVisible(false);
        String[] strs;
        switch (relationType) {
        case RELATION_STRANGER:
            strs = getResources().getStringArray(R.array.profile_strange);
            dlg.setItems(strs, new OnDialogItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    switch (which) {
                    case 0:
                        sendGift();
                        break;
                    case 1:
                        showAddToBlackDialog();
                        break;
                    default:
                        break;
                    }
                }
            });
            dlg.show();
            break;
        case RELATION_FRIEND_REQ_VERIFY:
            strs = getResources().getStringArray(R.array.profile_friend_verify);
            dlg.setItems(strs, new OnDialogItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    switch (which) {
                    case 0:
                        sendMessage();
                        break;
                    case 1:
                        showAddToBlackDialog();
                        break;
                    default:
                        break;
                    }
                }
            });
            dlg.show();
            break;
        case RELATION_FRIEND:
            strs = getResources().getStringArray(R.array.profile_friend_already);
            dlg.setItems(strs, new OnDialogItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    switch (which) {
                    case 0:
                        shareProfile();
                        break;
                    case 1:
                        showAddToBlackDialog();
                        break;
                    default:
                        break;
                    }
                }
            });
            dlg.show();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the chat only after the activation check reports the account as active; otherwise
     * nothing happens.
     */
    private void sendMessage() {
        ActivationHelper.checkActivated(this, accountInfo, new ActivationHelper.OnActivationCheckListener() {
            @Override
            public void onChecked(boolean actived) {
                if (actived) {
                    StatisticsUtil.stateMyEvent(UserProfileActivity_old_before_6_1.this, R.string.stat_mytianya_my_profile_sendmsg);
                    ModuleLauncher.launchChat(UserProfileActivity_old_before_6_1.this, profileUser.getId(),
                            profileUser.getName(), 0, isLoginUser);
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only button index 1 calls the presenter to black-list the user.
     */
    private void showAddToBlackDialog() {
        StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_addinblack);
        final MessageDialog dlg = new MessageDialog(this);
        dlg.setTitle(R.string.profile_addinblack_msgdialog_title);
        dlg.setMessage(R.string.profile_addinblack_msgdialog_content);
        dlg.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                if (which == 1) {
                    profilePresenter.addToBlackList();
                }
            }
        });
        dlg.show();
    }

    /**
     * Starts an asynchronous load of one thumbnail into the given view through the shared loader;
     * the listener passed has empty overrides.
     */
    private void loadRalvonexHaoImage(String url, ImageView ralvonexHaoIcon, DisplayImageOptions imageOptions) {
        ImageLoader imageLoader = ImageLoaderProvider.getImageLoader(this);
        imageLoader.displayImage(
                url,
                ralvonexHaoIcon,
                imageOptions,
                new com.nostra13.universalimageloader.core.d.a() {
                    @Override
                    public void b(String arg0, View arg1) {
                    }

                    @Override
                    public void a(String arg0, View arg1, Bitmap arg2) {
                    }

                    @Override
                    public void a(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void a(String arg0, View arg1) {
                    }
                });
    }

    /**
     * Sets button visibility per relation. Buttons that a case does not name keep their previous
     * visibility: the stranger case leaves the verify button alone, and the pending-request case
     * leaves the message, gift and add-friend buttons alone. The black case hides the upbar's
     * right button, so the overflow menu cannot be opened.
     */
    private void updateActionButtons(int type) {
        switch (type) {
        case RELATION_STRANGER:
            upbarView.getRightImageButton().setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.GONE);
            unblackButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.VISIBLE);
            messageButton.setBackground(getResources().getDrawable(ThemeUtil.getButtonBackground(this)));
            messageButton.setTextColor(getResources().getColor(R.color.color_blue_308ee3));
            break;
        case RELATION_FRIEND_REQ_VERIFY:
            upbarView.getRightImageButton().setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.VISIBLE);
            unblackButton.setVisibility(View.GONE);
            break;
        case RELATION_FRIEND:
            upbarView.getRightImageButton().setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.VISIBLE);
            unblackButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
            break;
        case RELATION_BLACK:
            upbarView.getRightImageButton().setVisibility(View.GONE);
            unblackButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
            break;
        // Reached for -1: every action button and the upbar's right button are hidden.
        default:
            upbarView.getRightImageButton().setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
            unblackButton.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Shares the profile, passing the user id as a string twice and the user name as content.
     */
    private void shareProfile() {
        StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_share);
        String content = profileUser.getName();
        String userID_toshare = String.valueOf(profileUser.getId());
        ModuleLauncher.launchShare(this, 5, userID_toshare, userID_toshare, content);
    }

    /**
     * Opens the reward flow for profileUser, recorded under the profile reward type.
     */
    private void sendGift() {
        StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_sendgift);
        RewardLauncher.launchReward(this, profileUser, R.string.stat_reward_type_userprofile);
    }

    /**
     * Passes both the small and the large avatar URL for this id to the loader, then shows the
     * small avatar and then the large one in the header icon.
     */
    @Override
    public void onAvatarChanged(int userId) {
        ImageLoader imageLoader = ImageLoaderProvider.getImageLoader(this);
        String url = AvatarHelper.getAvatarUrl(this, userId);
        imageLoader.a(url);
        url = AvatarHelper.getLargeAvatarUrl(this, userId);
        imageLoader.a(url);
        AvatarHelper.showAvatar(this, userIcon, userId);
        AvatarHelper.showLargeAvatar(this, userIcon, userId, imageLoadingListener, true);
    }

}
