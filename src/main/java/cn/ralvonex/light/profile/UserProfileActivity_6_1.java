/*
 * Shows a user's profile screen: a header with avatar, names, account number, level and follow,
 * fan and reward counts over a blurred copy of the avatar, three swipeable tabs (info, notes,
 * friend requests), and a bottom bar for following, messaging and friending other users. The user
 * comes from the launching intent or a numeric uid query parameter, and the screen closes when
 * neither yields one or when a logged-out viewer opens a profile that ProfileUtils does not report
 * as open. Account info loads in the background through PreferTaskRunner, cache first and then
 * network, and comes back through onTaskUpdate into bindAccountInfo. Follow, friend and blacklist
 * state arrive through the ProfileDataListener and FollowCallback methods, which keep the
 * isFollowed, isFriend and isBlacklisted flags in step with the buttons and menu. Scrolling of the
 * ScrollableLayout fades in the action bar background and title.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.account.AccountUtil;
import cn.ralvonex.async.AsyncLoadCallback;
import cn.ralvonex.async.AsyncLoadTask;
import cn.ralvonex.async.LoadingDialog;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.NetworkClient;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.cache.EntityCacheStore;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.image.ImageLoaderProvider;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AccountInfoUpdateEvent;
import cn.ralvonex.light.bo.FollowStateChangedEvent;
import cn.ralvonex.light.bo.FriendListRefreshEvent;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.bo.PreferTaskData;
import cn.ralvonex.light.bo.RalvonexAccountInfoBo;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.config.AccountSource;
import cn.ralvonex.light.config.UserConfig;
import cn.ralvonex.light.config.impl.AccountSourceImpl;
import cn.ralvonex.light.fragment.FriendRequestFragment;
import cn.ralvonex.light.fragment.NoteFragment;
import cn.ralvonex.light.fragment.ProfileInfoFragment;
import cn.ralvonex.light.fragment.ProfileTabPage;
import cn.ralvonex.light.module.ModuleLauncher;
import cn.ralvonex.light.network.UserInfoLoader;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;
import cn.ralvonex.light.pulltorefresh.extras.helper.ScrollableContainer;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogFactory;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareHelper;
import cn.ralvonex.light.share.ShareTargetInfo;
import cn.ralvonex.light.task.PreferTaskRunner;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.ActivationHelper;
import cn.ralvonex.light.util.BlurUtil;
import cn.ralvonex.light.util.ProfileUtils;
import cn.ralvonex.light.util.StatisticsUtil;
import cn.ralvonex.light.util.ThemeUtil;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.widget.ConfirmDialog;
import cn.ralvonex.log.AppLog;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.follow.FollowCallback;
import cn.ralvonex.twitter.follow.FollowTask;
import cn.ralvonex.twitter.image.avatar.AvatarHelper;
import cn.ralvonex.util.NetworkUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的资料页用到的界面
 */
public class UserProfileActivity_6_1 extends ActionBarActivityBase implements View.OnClickListener, AsyncLoadCallback,
        ProfileDataListener, ScrollableLayout.OnScrollListener, ScrollableContainer,
        ForumTabGroupView.OnForumButtonSelectedListener, FollowCallback {

    /**
     * Log tag taken from the class name, used by the debug lines in the info loading path.
     */
    private static final String TAG = UserProfileActivity_6_1.class.getSimpleName();

    /**
     * Profile owner; may hold only a login id when built from a uid query parameter, and
     * bindAccountInfo fills in the user name later if it is empty.
     */
    private User user;

    /**
     * True when the profile's login id equals the logged-in user's id; decides which header
     * controls and bottom bar are shown and whether relations are loaded.
     */
    private boolean isSelf;

    /**
     * Loads follow, friend and blacklist relations and performs blacklist changes; only built when
     * the screen is allowed to open, so it is null on screens that finished early.
     */
    private ProfilePresenter presenter;//数据调用接口;

    private View header;

    private CircleImageView avatar;//头像

    private ImageView editAvatar;//编辑头像

    private TextView followButton;//关注

    private TextView idNameTv;//论坛ID

    private TextView tyNameTv;//天涯号

    private TextView tyNumberTv;

    private TextView levelTv;//等级

    private TextView followTv;//关注

    private TextView fansTv;//粉丝

    private TextView shangjinTv;//上金

    /**
     * Latest account info from cache or network; null until the first successful update, and
     * reused by the action bar title, share setup and the avatar change result.
     */
    private RalvonexAccountInfoBo mRalvonexAccountInfoBo; //用户信息

    private ImageLoader aQuery;

    private DisplayImageOptions imageOptions;

    //  头像模糊背景
    private AccountSource mAccountSession;
    /**
     * Source image for the blurred header background; starts null, is set to a bundled drawable by
     * loadBlurredAvatar and replaced by the real avatar once it loads.
     */
    private Bitmap bitmap;
    /**
     * Downscale factor for the blurred background; 2 halves each side before blurring.
     */
    private final int scale = 2;
    /**
     * Blur radius handed to BlurUtil.fastBlur.
     */
    private final int radius = 30;

    /**
     * Cache key per profile, built in onCreate as a fixed prefix plus the login id, so each user's
     * info is cached separately.
     */
    private String cacheKey = "";

    /**
     * Picks one of three header spacing sets in adjustHeaderLayout; bindAccountInfo sets 1 or 0
     * from the company name and then overrides with 2 when the account number is not positive.
     */
    private int headerMode = 0; //1: 以ID为昵称  0：以天涯号为昵称  2：没有天涯号

    //navigation bar
    private MenuItem miblack;
    /**
     * Background of the action bar whose alpha tracks the scroll ratio; starts fully transparent.
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Last scroll ratio, kept so the title can be reapplied after account info changes.
     */
    private float currentScrollRatio;

    /**
     * Builds a solid color background (night color when the user config reports night mode, light
     * blue otherwise) with alpha 0, so the action bar starts invisible over the header and fades
     * in as the page scrolls.
     */
    private void setupActionBarBackground() {
        ActionBar actionBar = getSupportActionBar();
        UserConfig uc = (UserConfig) ConfigurationFactory.getConfiguration(this);
        boolean night = uc != null && uc.isNightMode();
        int bgcolor = getResources().getColor(night ? R.color.upbarview_night_bg : R.color.common_light_blue);
        mActionBarBackgroundDrawable = new ColorDrawable(bgcolor);
        mActionBarBackgroundDrawable.setAlpha(0);

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
        }
    }

    /**
     * Converts the layout's scroll offset into a 0..1 ratio; for example dy 150 with maxY 300
     * gives 0.5.
     */
    @Override
    public void onScrollChanged(int dy, int maxY) {
        currentScrollRatio = (float) dy / (float) maxY;
        updateActionBarAlpha(currentScrollRatio);
    }

    /**
     * Maps the ratio to an alpha of 0..255 for the background; ratio 0.5 gives 127. The title
     * appears only when alpha passes 220, that is a ratio of about 0.87 or more, such as dy 290 of
     * 300 giving alpha 246.
     */
    private void updateActionBarAlpha(float ratio) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int alpha = (int) (255 * ratio);
            if (mActionBarBackgroundDrawable != null) {
                mActionBarBackgroundDrawable.setAlpha(alpha);
            }

            // Show or hide the title
            if (alpha > 220) {
                // No title is set until account info exists; the company name is preferred unless
                // it is empty or the literal text "null", which the server data can contain, and
                // then the user name is used.
                if (mRalvonexAccountInfoBo != null) {
                    if (!TextUtils.isEmpty(mRalvonexAccountInfoBo.getCompanyName()) && !"null".equals(mRalvonexAccountInfoBo.getCompanyName())) {
                        actionBar.setTitle(mRalvonexAccountInfoBo.getCompanyName());
                    } else {
                        actionBar.setTitle(mRalvonexAccountInfoBo.getUserName());
                    }
                }
            } else {
                actionBar.setTitle("");
            }
        }
    }

    // -----------other----------
    private FragmentManager fragmentManager;

    /**
     * Built lazily on the first screenshot share result and reused on later ones.
     */
    private ShareDialogHelper shareDialogHelper;

    // ---------header-------------
    private TextView sendsmsTv;
    /**
     * Bottom bar buttons; they only get click listeners when the profile belongs to someone else.
     */
    private TextView addfriendTv;
    private View bottomdivLl;
    // --------------------------
    private List<ProfileTabPage> fragments = new ArrayList<ProfileTabPage>();

    private ForumTabGroupView mForumTabGroupView;
    private ForumViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    private LinearLayout layout_bottom;

    /**
     * Share helper, created only after account info has been bound; the share menu does nothing
     * while it is null.
     */
    private ShareHelper shareHelper; // 分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化用户信息 User
        user = (User) getIntent().getSerializableExtra("constant_user");
        if (user == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String uid = data.getQueryParameter("uid");
                if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
                    user = new User();
                    user.setLoginId(Integer.parseInt(uid));
                } else {
                    finish();
                    return;
                }
            }
        }

        // Reached with a null user when there was neither an extra nor intent data.
        if (user == null) {
            finish();
            return;
        }

        // 初始化用户内存级别信息
        mAccountSession = new AccountSourceImpl(this);
        // Logged-out viewers may only see profiles that ProfileUtils reports as open; anything
        // else closes the screen.
        if (AccountUtil.isLoggedIn(mAccountSession) || ProfileUtils.isOpenProfile(user.getLoginId())) {

            // Load data
            presenter = new ProfilePresenter(this, mAccountSession, user, this);

            // 判断是否自己
            isSelf = user.getLoginId() == AccountUtil.getLoginUserId(mAccountSession);

            setContentView(R.layout.layout_userprofile);
            fragmentManager = getSupportFragmentManager();

            // 初始化参数
            cacheKey = "ralvonex_account_id_info_cache_" + user.getLoginId();
            aQuery = ImageLoaderProvider.getImageLoader(this);
            imageOptions = new DisplayImageOptions.Builder().a().b().bitmapConfig(Bitmap.Config.RGB_565).c();

            if (getIntent() != null) {
                // When opened to verify a friend request, the request object is kept so
                // initFragments can hand it to the friend request tab; it must be read before
                // initViews.
                boolean isFriendVerify = getIntent().getBooleanExtra("profile_friend_add_verify", false);
                if (isFriendVerify) {
                    friendRequest = (FriendRequestBo) getIntent().getSerializableExtra("profile_friend_request_bo");
                }
            }

            initViews();

            // Paired with the matching call on the same object in onDestroy.
            de.greenrobot.event.c.a().a(this);

            loadUserInfo();

            // 获取用户信息
            if (!isSelf && AccountUtil.isLoggedIn(mAccountSession)) {
                presenter.loadRelation();
                presenter.loadBlackRelation();
            }

            // Starts with the bundled placeholder so the header has a blurred background before
            // the real avatar arrives.
            loadBlurredAvatar(scale, radius);
        } else {
            finish();
        }
    }


    /**
     * Sets up the action bar with an up arrow and an empty title, then installs the transparent
     * background that scrolling fades in.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayUseLogoEnabled(false);

        setupActionBarBackground();

        actionBar.setCustomView(R.layout.view_live_termination_icons);
    }

    /**
     * Builds the three tab pages in the fixed order the rest of the screen indexes them by; the
     * friend tab receives friendRequest, which is null unless the intent asked for verification.
     */
    private void initFragments() {
        profileTab = ProfileInfoFragment.newInstance(user);
        noteTab = NoteFragment.newInstance(user, 0);
        friendTab = FriendRequestFragment.newInstance(user, friendRequest);
        fragments.add(profileTab);
        fragments.add(noteTab);
        fragments.add(friendTab);
    }

    /**
     * Connects the pager to the tab pages; an offscreen limit of 3 keeps all three pages alive so
     * getScrollableView can hand back any tab's view.
     */
    private void initViewPager() {

        viewPager = (ForumViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ProfilePagerAdapter(fragmentManager, fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Keeps the tab strip and currentTab in step when the user swipes.
            @Override
            public void onPageSelected(int arg0) {
                // 切换页面
                mForumTabGroupView.setSelection(arg0);
                currentTab = arg0;
            }
        });
        // The guard stops paging while the tab strip itself is scrolling; it is removed again in
        // onDestroy.
        viewPager.addScrollGuard(pageScrollGuard);
    }

    /**
     * Binds header and bottom bar views, resets the counts to 0 until data arrives, and wires
     * click handling by ownership: own profiles get avatar editing and clickable counts, other
     * profiles get the follow, message and friend buttons.
     */
    private void initViews() {

        mForumTabGroupView = (ForumTabGroupView) findViewById(R.id.button_group);
        mForumTabGroupView.setForumButtonSelectedListener(this);

        layout_bottom = (LinearLayout) findViewById(R.id.bottombar);
        bottomdivLl = findViewById(R.id.bottombardiv);
        followButton = (TextView) findViewById(R.id.btn_follow);
        sendsmsTv = (TextView) findViewById(R.id.btn_send_msg);
        addfriendTv = (TextView) findViewById(R.id.btn_add_friend);

        header = findViewById(R.id.header_layout);
        avatar = (CircleImageView) header.findViewById(R.id.avatar);
        editAvatar = (ImageView) header.findViewById(R.id.edit_avatar);
        idNameTv = (TextView) header.findViewById(R.id.id_name);
        tyNameTv = (TextView) header.findViewById(R.id.ty_name);
        tyNumberTv = (TextView) header.findViewById(R.id.ty_number);
        levelTv = (TextView) header.findViewById(R.id.user_level);
        followTv = (TextView) header.findViewById(R.id.tv_follow);
        fansTv = (TextView) header.findViewById(R.id.tv_fans);
        shangjinTv = (TextView) header.findViewById(R.id.tv_shangjin);

        followTv.setText(getString(R.string.follows) + " 0");
        fansTv.setText(getString(R.string.fans) + " 0");
        shangjinTv.setText(getString(R.string.wallet_list_reward) + " 0");

        if (isSelf) {
            layout_bottom.setVisibility(View.GONE);
            bottomdivLl.setVisibility(View.GONE);
            editAvatar.setVisibility(View.VISIBLE);

            editAvatar.setOnClickListener(this);

            followTv.setOnClickListener(this);
            fansTv.setOnClickListener(this);
            shangjinTv.setOnClickListener(this);

        } else {
            layout_bottom.setVisibility(View.VISIBLE);
            bottomdivLl.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(this);
            sendsmsTv.setOnClickListener(this);
            addfriendTv.setOnClickListener(this);

            editAvatar.setVisibility(View.GONE);
        }

        initFragments();
        initViewPager();

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // The activity supplies the current tab's scrollable view so the layout knows which child
        // to scroll.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        scrollableLayout.setOnScrollListener(this);

        // Posted so it runs after layout, when the action bar has a real height to add to the
        // header offset.
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollableLayout.setAddHeaderHeight(getSupportActionBar().getHeight());
            }
        });

        applyTheme();

    }

    /**
     * Starts the type 0 background task that loads account info; results come back through
     * loadInBackground and onTaskUpdate.
     */
    private void loadUserInfo() {
        PreferTaskData prefer = new PreferTaskData(0);
        new PreferTaskRunner(this, mAccountSession, this, prefer).start();
    }

    /**
     * Returns the list or view of the selected tab so scrolling can be handed over to it; unknown
     * indexes fall back to the info view.
     */
    @Override
    public View getScrollableView() {

        if (currentTab == 0) { // info
            return profileTab.getInfoView();
        } else if (currentTab == 1) { // topic
            return noteTab.getNoteListView();
        } else if (currentTab == 2) { // friend
            return friendTab.getRequestListView();
        }

        return profileTab.getInfoView();
    }

    /**
     * Index of the selected tab, updated both by pager swipes and by tab button taps.
     */
    private int currentTab = 0;

    /**
     * Tab buttons carry their page index, which is used directly as the pager position, so button
     * indexes must match the fragment order.
     */
    @Override
    public void onTabSelected(View currentButtonGroup, View currentButton, String value, String oldvalue) {

        ForumButton forumButton = (ForumButton) currentButton;
        int forumId = forumButton.getIndex();
        viewPager.setCurrentItem(forumId);

        currentTab = forumId;
    }

    /**
     * Reapplies theme resources to the tab strip, bottom bar, its top line and the tab divider.
     */
    @Override
    public void applyTheme() {
        applyBaseTheme();

        mForumTabGroupView.refreshTheme();

        layout_bottom.setBackgroundResource(ThemeUtil.getBottomBarBgRes(this));
        layout_bottom.setDividerDrawable(getResources().getDrawable(ThemeUtil.getBottomBarDividerRes(this)));
        bottomdivLl.setBackgroundResource(ThemeUtil.getBottomBarLineBgRes(this));

        View button_group_divider = findViewById(R.id.button_group_divider);
        button_group_divider.setBackgroundResource(ThemeUtil.getDividerBgRes(this));
    }

    /**
     * Routes clicks: the count labels and avatar edit are only wired on one's own profile, while
     * message, friend and follow are only wired on others' profiles and require login.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_follow: //进入关注列表
                Intent followIntent = new Intent(this, FriendListActivity.class);
                followIntent.putExtra("constant_title", getString(R.string.follows));
                followIntent.putExtra("constant_type", "follow");
                followIntent.putExtra("IS_PINYIN_SORTED", true);
                followIntent.putExtra("Launch_parent", "ProfileTabFragment");
                startActivity(followIntent);
                break;
            case R.id.tv_fans: //进入粉丝列表
                Intent fansIntent = new Intent(this, FriendListActivity.class);
                fansIntent.putExtra("constant_title", getString(R.string.fans));
                fansIntent.putExtra("constant_type", "fans");
                fansIntent.putExtra("IS_PINYIN_SORTED", true);
                fansIntent.putExtra("Launch_parent", "ProfileTabFragment");
                startActivity(fansIntent);
                break;
            case R.id.tv_shangjin: //进入上金
                ModuleLauncher.openWebView(this, getString(R.string.wallet_reward_url), WebViewActivity.WebViewEnum.WEB);
                break;

            case R.id.edit_avatar:
                Intent avatarIntent = new Intent(this, AvatarEditActivity.class);
                // Request code 5565 is matched in onActivityResult to refresh the avatar after
                // editing.
                avatarIntent.putExtra("constant_user", AccountUtil.getLoginUser(mAccountSession));
                startActivityForResult(avatarIntent, 5565);
                break;
            case R.id.btn_send_msg:
                if (AccountUtil.isLoggedIn(mAccountSession)) {
                    // Messaging also requires an activated account; the message screen opens only
                    // when the check reports activation.
                    ActivationHelper.checkActivated(this, mAccountSession, new ActivationHelper.ActivationCallback() {

                        @Override
                        public void onActivationChecked(boolean hasActived) {
                            if (hasActived) {
                                StatisticsUtil.stateMyEvent(UserProfileActivity_6_1.this, R.string.stat_mytianya_my_profile_sendmsg);
                                ModuleLauncher.openPrivateMessage(UserProfileActivity_6_1.this, user.getLoginId(), user.getUserName(), 0, isSelf);
                            }
                        }
                    });
                } else {
                    ModuleLauncher.showLogin(this, 2);
                }
                break;
            case R.id.btn_add_friend:
                if (!AccountUtil.isLoggedIn(mAccountSession)) {
                    ModuleLauncher.showLogin(this, 2);
                    return;
                }
                // Does nothing when already friends; otherwise opens the add friend screen.
                if (!isFriend) {
                    Intent addFriendIntent = new Intent(this, UserAddFriendActivity.class);
                    addFriendIntent.putExtra("constant_user", user);
                    startActivity(addFriendIntent);
                }
                break;
            case R.id.btn_follow:
                if (!AccountUtil.isLoggedIn(mAccountSession)) {
                    ModuleLauncher.showLogin(this, 2);
                    return;
                }

                // Captured as final so the unfollow task inside the dialog listener can use it.
                final User loginUser = AccountUtil.getLoginUser(mAccountSession);
                if (isFollowed) {
                    // Some accounts cannot be unfollowed; the tap is then ignored without
                    // feedback.
                    if (ProfileUtils.isUnfollowDisabled(user.getLoginId())) {
                        return;
                    }

                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(R.string.profile_cancelfollow_msgdialog_title);
                    dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Button index 1 is taken as confirmation; any other button leaves the
                            // follow in place.
                            if (i == 1) {

                                StatisticsUtil.stateMyEvent(UserProfileActivity_6_1.this, R.string.stat_mytianya_my_profile_cancel_followed);
                                // The task reports back to this activity through
                                // onUnfollowSucceeded, which flips isFollowed and the button.
                                new FollowTask(UserProfileActivity_6_1.this, loginUser, user.getLoginId(), UserProfileActivity_6_1.this, "unfollow", getString(R.string.operating), view) {

                                    @Override
                                    protected Dialog createProgressDialog(Activity activity, String info) {
                                        return new LoadingDialog(activity, info);
                                    }
                                }.execute();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    StatisticsUtil.stateMyEvent(UserProfileActivity_6_1.this, R.string.stat_mytianya_my_profile_followed);
                    // Following needs no confirmation; success arrives in onFollowSucceeded.
                    new FollowTask(UserProfileActivity_6_1.this, loginUser, user.getLoginId(), this, "follow", getString(R.string.operating), view) {
                        @Override
                        protected Dialog createProgressDialog(Activity activity, String info) {
                            return new LoadingDialog(activity, info);
                        }
                    }.execute();
                }
                break;
            default:
                break;
        }
    }

    // region -----------------AddFriend---------------

    //---------------------- 相互关注 ----------------------------------
    @Override
    public void onFollowSucceeded() {
        // Posts a follow state change event, then updates local state and posts a subscribe event
        // for this profile's login id.
        de.greenrobot.event.c.a().c(new FollowStateChangedEvent());

        isFollowed = true;
        updateFollowButton(isFollowed);

        TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
        event.setUserId(user.getLoginId());
        event.setSubType(TyAccountSubscribeEvent.SubType.TYPE_SUB);
        de.greenrobot.event.c.a().c(event);
    }

    @Override
    public void onUnfollowSucceeded(int followeeGuid) {
        // Same as onFollowSucceeded but with an unsubscribe event for the id the follow task
        // reports.
        de.greenrobot.event.c.a().c(new FollowStateChangedEvent());

        isFollowed = false;
        updateFollowButton(isFollowed);

        TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
        event.setUserId(followeeGuid);
        event.setSubType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
        de.greenrobot.event.c.a().c(event);
    }


    /**
     * Relation flags mirror what the presenter last reported and decide the follow, friend and
     * blacklist actions.
     */
    private boolean isFriend;
    private boolean isFollowed;
    private boolean isBlacklisted;

    private FriendRequestBo friendRequest = null;
    private FriendRequestFragment friendTab;
    private NoteFragment noteTab;
    private ProfileInfoFragment profileTab;

    @Override
    public void onUserInfoLoaded(RalvonexUserBo user) {
    }

    @Override
    public void onTaskDealtFailed(View taskDealTextView) {
    }


    /**
     * Hides the blacklist item on one's own profile, then applies the current blacklist state if
     * it is already known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_profile_menu, menu);

        miblack = menu.findItem(R.id.profile_menu_blacklist);
        if (isSelf) {
            miblack.setVisible(false);
        } else {
            miblack.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes any open overflow menu first; home closes the screen, blacklist needs login, and
     * share needs network and a ready shareHelper.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOverflowMenu() != null) {
            getOverflowMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.profile_menu_blacklist) {
            if (!AccountUtil.isLoggedIn(mAccountSession)) {
                ModuleLauncher.showLogin(this, 2);
                return true;
            }
            onBlacklistClicked();
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            // 非网络处理
            if (!NetworkUtil.isNetworkAvailable(this)) {
                NetworkUtil.showToast(this, R.string.noconnectionremind);
                // Returns false without opening the share dialog when offline; other share cases
                // fall through to the superclass.
                return false;
            }
            if (shareHelper != null) {
                shareHelper.showShareDialog();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ViewPager 适配器
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        private List<ProfileTabPage> fragments;

        public ProfilePagerAdapter(FragmentManager fm, List<ProfileTabPage> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public ProfileTabPage getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    //==============用户信息==============

    @Override
    public Object loadInBackground(AsyncLoadTask loadTask, Object data) {
        if (data == null) {
            return null;
        }

        NetworkClient networkClient = null;
        PreferTaskData taskData = (PreferTaskData) data;

        switch (taskData.getType()) {
            case 0:// 获取用户信息
                // A cache hit is shown immediately so the header fills in before the network
                // returns; a second update then replaces it.
                EntityCacheject oo = EntityCacheStore.loadCache(this, cacheKey);
                if (oo != null && oo.getCacheData() != null) {
                    Entity info = (Entity) oo.getCacheData();
                    loadTask.publishUpdate(info);
                    AppLog.debug(TAG, "cache init");
                }
                networkClient = UserInfoLoader.getAccountInfo(this, String.valueOf(user.getLoginId()), AccountUtil.getLoginUser(mAccountSession));
                // Only a successful response is cached and published; on failure the cached or
                // default values stay on screen.
                if (networkClient != null && networkClient.isSuccess()) {
                    final Entity accountInfoBo = (Entity) networkClient.getClientData();
                    EntityCacheStore.saveCache(this, cacheKey, accountInfoBo);
                    loadTask.publishUpdate(accountInfoBo);
                }
                break;

            case 1: // 获取用户模糊图片
                final int scale = 2;
                final int radius = 30;
                // Halves the image before blurring to cut the work, for example 180 by 180 becomes
                // 90 by 90, and relies on the bitmap field already being set by loadBlurredAvatar
                // or the avatar listener.
                Bitmap blurred = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, false);
                blurred = BlurUtil.fastBlur(blurred, radius, true);
                BitmapDrawable drawable = new BitmapDrawable(blurred);
                loadTask.publishUpdate(drawable);
                break;

            default:
                break;
        }

        // Only the info task returns its network client; the blur task returns null.
        return networkClient;
    }

    @Override
    public void onTaskComplete(Object data, Object result) {
    }

    /**
     * Applies each published value on the main thread: account info rebinds the header, a drawable
     * becomes the header background.
     */
    @Override
    public void onTaskUpdate(Object data, Object... values) {
        PreferTaskData taskData = (PreferTaskData) data;
        switch (taskData.getType()) {
            case 0:// User info
                Entity accountInfo = (Entity) values[0];
                // A null value keeps the previous info, so a missing update never clears what is
                // shown.
                if (accountInfo != null) {
                    mRalvonexAccountInfoBo = (RalvonexAccountInfoBo) accountInfo;
                    AppLog.debug(TAG, "hhhh mRalvonexAccountInfoBo " + mRalvonexAccountInfoBo.getCompanyName());
                }

                if (mRalvonexAccountInfoBo != null) {
                    bindAccountInfo(mRalvonexAccountInfoBo);
                }
                break;
            case 1:// Bgk
                Drawable drawable = (Drawable) values[0];
                header.setBackgroundDrawable(drawable);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskPrepared(Object data) {
    }


    /**
     * Fills the header from account info: avatar, names and header mode, account number, level,
     * the three counts, header spacing and share data. Called on every info update, after avatar
     * edits and on account update events.
     */
    private void bindAccountInfo(RalvonexAccountInfoBo mRalvonexAccountInfoBo) {

        // Fills the name only when the user had none, as when built from a uid query parameter.
        if (TextUtils.isEmpty(user.getUserName())) {
            user.setUserName(mRalvonexAccountInfoBo.getUserName());
        }

        com.nostra13.universalimageloader.core.d.a avatarLoadingListener = new com.nostra13.universalimageloader.core.d.a() {
            @Override
            public void a(String imageUri, View view) {
            }

            @Override
            public void a(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {

                // Once the real avatar loads it replaces the placeholder and a fresh blur task
                // runs, so the background follows the new image.
                bitmap = loadedImage;

                loadBlurredAvatar(scale, radius);

            }

            @Override
            public void b(String imageUri, View view) {
            }
        };
        AvatarHelper.displayAvatar(this, avatar, user.getLoginId(), avatarLoadingListener, false);

        String name = mRalvonexAccountInfoBo.getCompanyName();
        // Mode 1 shows only the user name at a larger size when there is no distinct company name;
        // mode 0 shows both at a smaller size.
        if (TextUtils.isEmpty(name) || "null".equals(name) || name.equals(mRalvonexAccountInfoBo.getUserName())) {
            // 绑定ID
            idNameTv.setVisibility(View.VISIBLE);
            idNameTv.setText(mRalvonexAccountInfoBo.getUserName());
            idNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tyNameTv.setVisibility(View.GONE);
            headerMode = 1;
        } else {
            // 绑定天涯名
            idNameTv.setVisibility(View.VISIBLE);
            idNameTv.setText(mRalvonexAccountInfoBo.getUserName());
            idNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tyNameTv.setVisibility(View.VISIBLE);
            tyNameTv.setText(mRalvonexAccountInfoBo.getCompanyName());
            headerMode = 0;
        }

        int num = mRalvonexAccountInfoBo.getUserId();
        // A non-positive account number hides the number line and forces mode 2, overriding the
        // name check above.
        if (num > 0) {
            tyNumberTv.setText(String.format(getString(R.string.ralvonex_account_space), String.valueOf(num)));
            tyNumberTv.setVisibility(View.VISIBLE);
        } else {
            tyNumberTv.setVisibility(View.GONE);
            headerMode = 2;
        }

        int level = mRalvonexAccountInfoBo.getRankLevel();
        if (level > 0) {
            levelTv.setVisibility(View.VISIBLE);
            levelTv.setText(" Lv " + level + " ");
        } else {
            levelTv.setVisibility(View.GONE);
        }

        // Counts above 10000 are shown in units of ten thousand with one decimal, such as 12345
        // giving 1.2 with the suffix; exactly 10000 still shows as 10000.
        int follow = mRalvonexAccountInfoBo.getFollowCount();
        String follown = String.valueOf(follow);
        if (follow > 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            follown = decimalFormat.format(((double) follow) / 10000) + "万";
        }
        followTv.setText(getString(R.string.follows) + " " + follown);

        int fans = mRalvonexAccountInfoBo.getFansCount();
        String fansn = String.valueOf(fans);
        if (fans > 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            fansn = decimalFormat.format(((double) fans) / 10000) + "万";
        }
        fansTv.setText(getString(R.string.fans) + " " + fansn);

        int shangjin = mRalvonexAccountInfoBo.getShangjinCount();
        String shangjinn = String.valueOf(shangjin);
        if (shangjin > 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            shangjinn = decimalFormat.format(((double) shangjin) / 10000) + "万";
        }
        shangjinTv.setText(getString(R.string.wallet_list_reward) + " " + shangjinn);

        // Must run after the mode is final, since it picks spacing from headerMode.
        adjustHeaderLayout();

        if (mRalvonexAccountInfoBo != null) {
            ShareTargetInfo shareEx = new ShareTargetInfo(this, String.valueOf(mRalvonexAccountInfoBo.getId()), mRalvonexAccountInfoBo.getCompanyName(), 1);

            // Recreated on each bind so the share title, link and image follow the latest info and
            // avatar.
            shareHelper = new ShareHelper(this, shareEx, 1, String.valueOf(mRalvonexAccountInfoBo.getId()), null, user);
            shareHelper.setTitle(mRalvonexAccountInfoBo.getUserName());
            shareHelper.setUrl("http://www.site.example/m/home.jsp?uid=" + user.getLoginId());
            String iconUrl = AvatarHelper.getAvatarUrl(this, user.getLoginId());
            shareHelper.setImageUrl(iconUrl);
        }
    }

    /**
     * Sets header padding and margins in dp per headerMode: mode 0 uses 32 top padding and 9
     * margins, mode 1 uses 48 with 10, 10 and 12, any other value uses 56 with 10, 10 and 20.
     */
    private void adjustHeaderLayout() {
        RelativeLayout.LayoutParams idName_lp = (RelativeLayout.LayoutParams) idNameTv.getLayoutParams();
        RelativeLayout.LayoutParams tyNumber_lp = (RelativeLayout.LayoutParams) tyNumberTv.getLayoutParams();
        LinearLayout follow_layout = (LinearLayout) header.findViewById(R.id.follow_layout);
        RelativeLayout.LayoutParams follow_lp = (RelativeLayout.LayoutParams) follow_layout.getLayoutParams();

        if (headerMode == 0) {
            header.findViewById(R.id.header_inner_layout).setPadding(0, NetworkUtil.dip2px(this, 32), 0, 0);
            idName_lp.setMargins(0, NetworkUtil.dip2px(this, 9), 0, 0);
            tyNumber_lp.setMargins(0, NetworkUtil.dip2px(this, 9), 0, 0);
            follow_lp.setMargins(0, NetworkUtil.dip2px(this, 9), 0, 0);
        } else if (headerMode == 1) {
            header.findViewById(R.id.header_inner_layout).setPadding(0, NetworkUtil.dip2px(this, 48), 0, 0);
            idName_lp.setMargins(0, NetworkUtil.dip2px(this, 10), 0, 0);
            tyNumber_lp.setMargins(0, NetworkUtil.dip2px(this, 10), 0, 0);
            follow_lp.setMargins(0, NetworkUtil.dip2px(this, 12), 0, 0);
        } else {
            header.findViewById(R.id.header_inner_layout).setPadding(0, NetworkUtil.dip2px(this, 56), 0, 0);
            idName_lp.setMargins(0, NetworkUtil.dip2px(this, 10), 0, 0);
            tyNumber_lp.setMargins(0, NetworkUtil.dip2px(this, 10), 0, 0);
            follow_lp.setMargins(0, NetworkUtil.dip2px(this, 20), 0, 0);
        }
    }

    /**
     * Falls back to the bundled placeholder when no avatar has loaded, then starts the type 1 blur
     * task that reads the bitmap field.
     */
    private void loadBlurredAvatar(int scale, int blurRadius) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_avatar_blur);
        }
        PreferTaskData prefer = new PreferTaskData(1);
        new PreferTaskRunner(this, mAccountSession, this, prefer, null).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; request 5565 follows an avatar edit and 2110
        // carries a screenshot share.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5565) {
                // 改变头像
                ImageLoader aQuery = ImageLoaderProvider.getImageLoader(this);

                int uid = AccountUtil.getLoginUserId(mAccountSession);
                String avatarUrl180 = AvatarHelper.getAvatarUrl(this, uid);
                // Calls the loader with both avatar URLs of the logged-in user before rebinding,
                // which reloads the avatar and blur and sends a refresh broadcast.
                aQuery.a(avatarUrl180);
                avatarUrl180 = AvatarHelper.getSmallAvatarUrl(this, uid);
                aQuery.a(avatarUrl180);

                if (mRalvonexAccountInfoBo != null) {
                    bindAccountInfo(mRalvonexAccountInfoBo);
                }
                Intent broadcastIntent = new Intent("cn.ralvonex.light.refresh.avatar");
                sendBroadcast(broadcastIntent);
            }

            if (requestCode == 2110) {
                // The share dialog helper is built once and reused; the screenshot path is applied
                // only when account info exists and the result carries data.
                if (shareDialogHelper == null) {
                    ShareDialogFactory dialogFactory = new ShareDialogFactory(this);
                    shareDialogHelper = new ShareDialogHelper(this, dialogFactory.create(true), ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
                }
                if (mRalvonexAccountInfoBo != null) {
                    ShareContent content = new ShareContent("", "", mRalvonexAccountInfoBo.getCompanyName(), mRalvonexAccountInfoBo.getDescription(), mRalvonexAccountInfoBo.getLink());
                    shareDialogHelper.setShareContent(content);

                    if (data != null) {
                        String picPath = data.getStringExtra("constant_value");
                        shareDialogHelper.setScreenshotPath(picPath);
                    }
                }

            }
        }
    }

    @Override
    public void onCountsLoaded(MicrobbsCounts counts) {

    }

    @Override
    public void onComposeCountLoaded(UserComposeCount composeCount) {

    }

    @Override
    public void onFlagLoaded(boolean flag) {
        // nothing to do
    }

    /**
     * Updates the buttons and the flags together so later clicks act on the state shown.
     */
    @Override
    public void onFriendStateLoaded(boolean friend, boolean followed) {
        updateFollowButton(followed);
        isFollowed = followed;

        updateFriendButton(friend);
        isFriend = friend;
    }

    /**
     * Keeps the menu title in step after a blacklist add or remove.
     */
    @Override
    public void onBlackStateChanged(boolean blackState) {
        isBlacklisted = blackState;
        updateBlacklistMenuTitle();
    }

    /**
     * After the blacklist state is known, the relation is loaded again; a null relation leaves
     * everything unchanged.
     */
    @Override
    public void onBlackRelationLoaded(UserBlackRelation userBlackRelation) {
        if (userBlackRelation != null) {
            isBlacklisted = userBlackRelation.isBlack();
            updateBlacklistMenuTitle();
            presenter.loadRelation();
        }
    }

    @Override
    public void reloadRelation() {
        presenter.loadRelation();
    }

    @Override
    public void onRelationError(int type, int code, String msg) {
        NetworkUtil.showMessage(this, msg);
    }

    /**
     * 更新关注按钮
     *
     * @param isFollowing 是否已经关注
     */
    private void updateFollowButton(boolean isFollowing) {
        if (isFollowing) {
            followButton.setText(R.string.profile_followed);
            followButton.setTextColor(getResources().getColor(R.color.color_444444));
            followButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_profile_followed), null, null, null);
        } else {
            followButton.setText(R.string.profile_addfollow);
            followButton.setTextColor(getResources().getColor(R.color.color_blue_308ee3));
            followButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.profile_add_follow_blue), null, null, null);
        }
    }

    /**
     * Switches the friend button's text and icon; taps only act while not friends.
     */
    private void updateFriendButton(boolean isFriend) {
        if (isFriend) {
            addfriendTv.setText(R.string.is_friend);
            addfriendTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.profile_is_friends), null, null, null);
        } else {
            addfriendTv.setText(R.string.addasfriend);
            addfriendTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.profile_add_friends), null, null, null);
        }
    }

    /**
     * 加入黑名单
     */
    private void onBlacklistClicked() {
        if (isBlacklisted) {
            presenter.removeFromBlacklist();
        } else {
            StatisticsUtil.stateMyEvent(UserProfileActivity_6_1.this, R.string.stat_mytianya_my_profile_addinblack);
            ConfirmDialog dialog;
            dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.profile_addinblack_msgdialog_title);
            dialog.setContentMessage(R.string.profile_addinblack_msgdialog_content);
            dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 1) {
                        presenter.addToBlacklist();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 更新黑名单按钮标题
     */
    private void updateBlacklistMenuTitle() {
        if (miblack != null) {
            if (isBlacklisted) {
                miblack.setTitle(R.string.profile_menu_deleteinblack);
            } else {
                miblack.setTitle(R.string.profile_menu_addinblack);
            }
        }
    }

    /**
     * Undoes the pager guard and the call made on the same object in onCreate; the pager check
     * covers screens that finished before building views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeScrollGuard(pageScrollGuard);
        }

        // 反注册事件总线(eventbus)
        de.greenrobot.event.c.a().b(this);
    }

    /**
     * 滚动
     */
    private final ForumViewPager.ScrollGuard pageScrollGuard = new ForumViewPager.ScrollGuard() {
        @Override
        public boolean isPagingBlocked() {
            return mForumTabGroupView.isScrolling();
        }
    };

    /**
     * 事件总线
     */
    public void onEventMainThread(FriendListRefreshEvent event) {
        if (friendTab != null) {
            friendTab.refreshRequests();
        }
    }

    /**
     * Merges the event's data into the current info, rebinds the header and reapplies the title
     * for the current scroll position; ignored until info has loaded.
     */
    public void onEventMainThread(AccountInfoUpdateEvent event) {
        if (event != null && mRalvonexAccountInfoBo != null) {
            mRalvonexAccountInfoBo.update(event.getData());
            bindAccountInfo(mRalvonexAccountInfoBo);
            updateActionBarAlpha(currentScrollRatio);
        }
    }

}
