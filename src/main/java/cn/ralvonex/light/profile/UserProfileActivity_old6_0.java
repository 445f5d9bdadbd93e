/*
 * Shows a user's profile: a header with avatar, blurred background, badges, counts and personal
 * details, and below it a paginated, sortable feed of that user's posts in a pull-to-refresh list.
 * onCreate takes the user from an intent extra or a "uid" query parameter, builds the views, and
 * then starts several PreferTaskRunner jobs with this activity as their callback. doInBackground
 * branches on each job's integer type and sends results through publishProgress or its return
 * value; onProgressUpdate binds profile data, counts and feed pages, and onPostExecute handles the
 * outcomes of blacklist, favor and forward jobs. The follow list, the blacklist flag, the feed
 * list and the full profile object live in fields that these callbacks and the click handlers
 * share. The views have to exist before any binding happens, so onCreate calls initViews before it
 * binds the header or starts any job.
 */
package cn.ralvonex.light.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.account.AccountUtil;
import cn.ralvonex.api.UserApi;
import cn.ralvonex.api.UserComposeApi;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FastRegisterUser;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.GeniusInfo;
import cn.ralvonex.bo.NetworkClient;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.bo.UserVerify;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FeedAdapter;
import cn.ralvonex.light.animation.BlurHelper;
import cn.ralvonex.light.api.MicrobbsApi;
import cn.ralvonex.light.bo.FollowStateChangedEvent;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.bo.PreferTaskData;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.config.AccountSource;
import cn.ralvonex.light.config.impl.AccountSourceImpl;
import cn.ralvonex.light.feed.FeedActionListener;
import cn.ralvonex.light.login.LoginPrompter;
import cn.ralvonex.light.microbbs.MicroBBSMyListActivity;
import cn.ralvonex.light.module.AccountSubscribeListener;
import cn.ralvonex.light.module.ModuleLauncher;
import cn.ralvonex.light.module.RewardLauncher;
import cn.ralvonex.light.module.TwitterActionListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase.Mode;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.task.PreferTaskRunner;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.ProfileBlogInfoListActivity;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.ActivationHelper;
import cn.ralvonex.light.util.BlurUtils;
import cn.ralvonex.light.util.Constant;
import cn.ralvonex.light.util.ImageEditHelper;
import cn.ralvonex.light.util.StatisticsUtil;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.ConfirmDialog;
import cn.ralvonex.task.AsyncLoadTask;
import cn.ralvonex.task.AsyncTaskCallback;
import cn.ralvonex.task.AsyncTaskListener;
import cn.ralvonex.task.LoadingDialog;
import cn.ralvonex.twitter.ImagePreviewer;
import cn.ralvonex.twitter.TwitterRelationApi;
import cn.ralvonex.twitter.TwitterTaskHelper;
import cn.ralvonex.twitter.api.TwitterActionApi;
import cn.ralvonex.twitter.api.TwitterUserApi;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.bo.TwComposeBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.image.loader.TwitterAvatarLoader;
import cn.ralvonex.twitter.image.loader.TwitterEntityBinder;
import cn.ralvonex.twitter.task.FollowTask;
import cn.ralvonex.twitter.task.TwitterOperationListener;
import cn.ralvonex.utils.CollectionUtils;
import cn.ralvonex.utils.ErrorDialogUtils;
import cn.ralvonex.utils.NetworkUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance acts as the click listener, the list item listener, the task callback for every
 * PreferTaskRunner started with this, and the listener for the feed adapter and follow tasks.
 * Results from all of these arrive back in this class's methods.
 */
public class UserProfileActivity_old6_0 extends ActionBarActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, AsyncTaskListener, AccountSubscribeListener,
        TwitterActionListener, TwitterOperationListener {
    private final String logTag = UserProfileActivity_old6_0.class.getSimpleName();

    /**
     * Named task types used by doInBackground, onProgressUpdate and onPostExecute. The other types
     * appear as literals: 4 refreshes the feed, 5 loads the next page, 6 and 7 add and remove a
     * favorite, 8 forwards a post, 9 and 10 fetch counts, 11 reads the blacklist relation, 12 and
     * 13 add to and remove from the blacklist.
     */
    private final int taskTypeRelation = 1;
    private final int taskTypeSort = 2;
    private final int taskTypeUserInfo = 3;

    /**
     * Set only by the callback in loadFastRegisterInfo when its request succeeds, and otherwise
     * stays false. It is passed to MyProfileActivity under "boolean_value" when the edit-profile
     * row is clicked.
     */
    private boolean isFastRegistered;

    private AccountSource account;
    private User profileUser;
    /**
     * Ids, as strings, of the users the logged-in user follows. It stays null until the relation
     * task finishes. The follow callbacks replace it with a new list instead of editing the one
     * received from the relation object.
     */
    private List<String> followingIds;

    private PullToRefreshListView refreshListView;
    private TwitterTaskHelper taskHelper;
    private TwitterEntityBinder avatarLoader;

    private BlurHelper blurHelper;
    /**
     * Computed in onCreate before initViews, because it decides which header controls, bottom bar
     * and menu exist and whether the relation and blacklist jobs start.
     */
    private boolean isSelf;
    /**
     * Mirrors the server's blacklist state for this profile. It is set by job 11 and flipped by
     * the results of jobs 12 and 13, and toggleBlacklist reads it to choose between adding and
     * removing.
     */
    private boolean blacklisted = false;

    private PopupWindow sortPopup;
    private ImagePreviewer imagePreviewer = null;

    private MenuItem blacklistMenuItem;

    /**
     * Backing list shared with FeedAdapter. onProgressUpdate changes it only inside a synchronized
     * block on the list itself and then notifies the adapter.
     */
    private final List<Entity> feedEntities = new ArrayList<Entity>();
    /**
     * Source image for the blurred header. It starts as the bundled default picture and is
     * replaced whenever an avatar load completes, and each replacement is re-blurred.
     */
    private Bitmap bigAvatar;
    private View headerBackgroundView;
    private View headerView;
    private View footerView;
    private CircleImageView avatarView;
    private ImageView niuBadge, verifyBadge, vipBadge; // 牛人、认证、vip标识
    private TextView nameText, ageText, followCountText, fansCountText, descText;
    private TextView microbbsCountText, noteCountText;

    private View addressLayout, dutyLayout, eduLayout;
    private TextView addressText, dutyText, eduText;

    private View emptyView;
    private TextView emptyTipText;

    private TextView sortText, followButton;
    private View sortLayout;

    private FeedAdapter feedAdapter;
    /**
     * Null until the user-info job binds it, or until a description edit returns a new copy.
     * Description editing requires it to be present, and an avatar edit rebinds it to reload the
     * large avatar.
     */
    private RalvonexUserBo profileDetail; // 完整的用户信息

    /**
     * Kept so the scroll listener can change its alpha; it starts fully transparent.
     */
    private Drawable actionBarBackground;

    /**
     * Registration dates are parsed with the first pattern and reformatted into the footer with
     * the second. Birthdays are parsed with the third, which accepts unpadded month and day.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat joinDateFormat = new SimpleDateFormat("y年M月d日 加入天涯");
    private static final SimpleDateFormat birthdayFormat = new SimpleDateFormat("y-M-d");
    private boolean subscribed = false;

    /**
     * The avatar is shrunk by this factor before blurring, so a 200x200 avatar is blurred at
     * 100x100 with radius 30. The smaller bitmap makes the blur cheaper and also widens it.
     */
    private final int scaleRatio = 2;
    private final int blurRadius = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller inside the app passes a full User object; the fallback below handles a link
        // that carries only a numeric uid.
        profileUser = (User) getIntent().getSerializableExtra("constant_user");
        if (profileUser == null) {
            Uri targetUri = getIntent().getData();
            if (targetUri != null) {
                String userIdString = targetUri.getQueryParameter("uid");
                // A missing or non-numeric uid closes the screen at once, because no user can be
                // built from it.
                if (userIdString == null || !TextUtils.isDigitsOnly(userIdString)) {
                    finish();
                    return;
                } else {
                    profileUser = new User();
                    profileUser.setId(Integer.parseInt(userIdString));
                }
            }
        }
        // Reached with a null user when the intent has neither the extra nor any data.
        if (profileUser == null) {
            finish();
        } else {
            account = new AccountSourceImpl(this);
            // Every job needs the logged-in account, so viewing a profile while logged out just
            // closes the activity.
            if (!AccountUtil.isLoggedIn(account)) {
                finish();
            } else {
                isSelf = profileUser.getId() == AccountUtil.getLoginUserId(account);
                taskHelper = new TwitterTaskHelper(this, account, true, false, profileUser);
                avatarLoader = new TwitterEntityBinder(this);
                blurHelper = new BlurHelper(this);
                // initViews must run before bindUserHeader and before any job reports back,
                // because it creates the header views they write to.
                initViews();

                bindUserHeader(profileUser);
                loadUserInfo();

                // Passing true shows a loading dialog for the first feed load only; the
                // pull-to-refresh reloads pass false.
                refreshFeed(true);

                // Follow state and blacklist state only matter when someone views another user's
                // profile.
                if (!isSelf) {
                    loadRelations();
                    loadBlackRelation();
                }
                loadFastRegisterInfo();
                loadCounts();
                // Without a network this only warns; the jobs above have already been started.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    NetworkUtil.showToast(this, R.string.noconnectionremind);
                }
            }
        }
    }

    /**
     * Starts the bar background at alpha 0, so the blurred header shows through until the scroll
     * listener fades the bar in.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        int bg = this.getResources().getColor(R.color.common_light_blue);
        actionBarBackground = new ColorDrawable(bg);
        actionBarBackground.setAlpha(0);
        actionBar.setBackgroundDrawable(actionBarBackground);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    private void initViews() {
        setContentView(R.layout.profile_usercenter);
        // Attaches the blur helper to the window's root view; onActivityResult later hands it
        // picked-photo data.
        blurHelper.attachTo((ViewGroup) getWindow().getDecorView());

        headerView = createHeaderView();

        footerView = getLayoutInflater().inflate(R.layout.profile_user_footer, null);
        emptyView = getLayoutInflater().inflate(R.layout.profile_feed_empty, null);
        emptyTipText = (TextView) emptyView.findViewById(R.id.tvemptytip);

        refreshListView = (PullToRefreshListView) findViewById(R.id.profile_listview);
        // Only pull-up (load more) is enabled at first; onProgressUpdate switches between this
        // mode and DISABLED depending on whether pages remain.
        refreshListView.setMode(Mode.PULL_FROM_END);
        ((ListView) refreshListView.getRefreshableView()).addHeaderView(headerView);
        refreshListView.setNightMode(false);
        ((ListView) refreshListView.getRefreshableView()).setBackgroundColor(getResources().getColor(R.color.common_light_gap_bg));
        refreshListView.getLoadingLayoutProxy().setBackgroudColor(getResources().getColor(R.color.common_light_gap_bg));

        feedAdapter = new FeedAdapter(this, account, (ListView) refreshListView.getRefreshableView(),
                feedEntities, avatarLoader, this, new FeedActionListener(this,account), this, 2);
        refreshListView.setAdapter(feedAdapter);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // executeTask always returns true, so the completion call here runs only if that
                // changes. The job's own callbacks end the refresh state.
                if (!refreshFeed(false)) {
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadMoreFeed returns false when no page remains, and the spinner is stopped here
                // because no job will start to stop it.
                if (!loadMoreFeed()) {
                    refreshListView.onRefreshComplete();
                }
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                ActionBar actionBar = getSupportActionBar();
                if (headerBackgroundView == null || actionBar == null) {
                    return;
                }
                // The bar fades in over the distance the header background scrolls before it is
                // hidden under the bar. For a 600 px background and a 150 px bar, the range is 450
                // px; scrolling the header up 225 px gives percent 0.5 and alpha 127. Before
                // layout both heights are 0, and the 0/0 float result makes the int alpha 0.
                int maxTranslate = headerBackgroundView.getHeight() - actionBar.getHeight();
                float percent = (float) Math.min(Math.max(-headerView.getTop(), 0), maxTranslate)
                        / maxTranslate;
                int alpha = (int) (255 * percent);
                if (actionBarBackground != null) {
                    actionBarBackground.setAlpha(alpha);
                }
                // The title only appears when the bar is almost opaque: with the 450 px range
                // above, that is after about 441 px of scroll.
                if (alpha > 250) {
                    actionBar.setTitle(profileUser.getName());
                } else {
                    actionBar.setTitle("");
                }
            }
        });
        followButton = (TextView) findViewById(R.id.btnfollow);
        sortText = (TextView) findViewById(R.id.tvsort);

        findViewById(R.id.llmicrobbs).setOnClickListener(this);
        findViewById(R.id.llnote).setOnClickListener(this);
        findViewById(R.id.tvsort).setOnClickListener(this);
        findViewById(R.id.followcounts).setOnClickListener(this);
        findViewById(R.id.fanscounts).setOnClickListener(this);

        // The own-profile branch shows the edit row and hides the follow, message and gift bar.
        // Other users' profiles get the bar and its click handlers instead.
        if (isSelf) {
            findViewById(R.id.lleditprofile).setVisibility(View.VISIBLE);
            findViewById(R.id.lleditprofile).setOnClickListener(this);
            findViewById(R.id.bottombardiv).setVisibility(View.GONE);
            findViewById(R.id.bottombar).setVisibility(View.GONE);

        } else {
            //为底部bar留出空间,避免挡住某些状态下的列表最下面一个item
            ((ListView) refreshListView.getRefreshableView()).setPadding(0, 0, 0, NetworkUtil.dipToPx(this, 48));

            findViewById(R.id.lleditprofile).setVisibility(View.GONE);
            findViewById(R.id.btnfollow).setOnClickListener(this);
            findViewById(R.id.btnmsg).setOnClickListener(this);
            findViewById(R.id.btngift).setOnClickListener(this);
        }
        // Blurs the bundled default picture right away, so the header has a background before the
        // real avatar loads.
        loadBlurredHeader(scaleRatio, blurRadius);
    }


    /**
     * Looks up and stores every header view in fields for the later bind methods. Only the own
     * profile gets click handlers on the avatar and the description, so the avatar and desc cases
     * in onClick fire only there.
     */
    @SuppressWarnings("deprecation")
    private View createHeaderView() {
        View header = getLayoutInflater().inflate(R.layout.profile_user_header, null);
        avatarView = (CircleImageView) header.findViewById(R.id.avatar);
        niuBadge = (ImageView) header.findViewById(R.id.ivniu);
        verifyBadge = (ImageView) header.findViewById(R.id.ivverify);
        vipBadge = (ImageView) header.findViewById(R.id.ivvip);
        nameText = (TextView) header.findViewById(R.id.name);
        ageText = (TextView) header.findViewById(R.id.tvage);
        followCountText = (TextView) header.findViewById(R.id.followcounts);
        fansCountText = (TextView) header.findViewById(R.id.fanscounts);
        descText = (TextView) header.findViewById(R.id.desc);
        microbbsCountText = (TextView) header.findViewById(R.id.microbbscounts);
        noteCountText = (TextView) header.findViewById(R.id.notecounts);

        addressText = (TextView) header.findViewById(R.id.tvaddress);
        dutyText = (TextView) header.findViewById(R.id.tvduty);
        eduText = (TextView) header.findViewById(R.id.tvedu);

        addressLayout = header.findViewById(R.id.lladdress);
        dutyLayout = header.findViewById(R.id.llduty);
        eduLayout = header.findViewById(R.id.lledu);
        sortLayout = header.findViewById(R.id.llsort);

        headerBackgroundView = header.findViewById(R.id.rlavatar);
        if (isSelf) {
            avatarView.setOnClickListener(this);
            Drawable pencilDrawable = getResources().getDrawable(R.drawable.ic_profile_desc_edit);
            descText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, pencilDrawable,
                    null);
            descText.setOnClickListener(this);
        }
        return header;
    }

    /**
     * The bundled default image is decoded only on the first call; after that bigAvatar holds
     * either it or the last loaded avatar. A scaled copy is blurred and set as the header
     * background, and the parameters shadow the fields of the same names.
     */
    private void loadBlurredHeader(int scaleRatio, int blurRadius) {
        if (bigAvatar == null) {
            bigAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.userbigavatar);
        }
        Bitmap blurred = BlurUtils.blur(Bitmap.createScaledBitmap(bigAvatar,
                bigAvatar.getWidth() / scaleRatio, bigAvatar.getHeight() / scaleRatio, false),
                blurRadius, true);
        headerBackgroundView.setBackgroundDrawable(new BitmapDrawable(blurred));
    }

    /**
     * Gives quick feedback from the partial User passed in: the small avatar by id and the name.
     * When the avatar finishes loading, it becomes the new blur source.
     */
    private void bindUserHeader(User user) {
        ImageLoadingListener avatarImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void b(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                bigAvatar = loadedImage;
                loadBlurredHeader(scaleRatio, blurRadius);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void a(String s, View view) {
            }
        };
        TwitterAvatarLoader.displayAvatar(this, avatarView, profileUser.getId(), avatarImageLoadingListener, false);
        nameText.setText(user.getName());
    }

    /**
     * Binds the full profile and stores it in profileDetail. It is called when job 3 publishes,
     * when the description editor returns, and after an avatar edit; each call resets the badges
     * and detail rows, so a second call leaves no stale state.
     */
    private void bindUserInfo(RalvonexUserBo userbo) {
        profileDetail = userbo;
        ImageLoadingListener avatarImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void b(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                bigAvatar = loadedImage;
                loadBlurredHeader(scaleRatio, blurRadius);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void a(String s, View view) {
            }
        };
        // Loads the large avatar this time; its completion also re-blurs the header from the
        // larger image.
        TwitterAvatarLoader.displayBigAvatar(this, avatarView, profileUser.getId(), avatarImageLoadingListener, true);
        nameText.setText(userbo.getName());
        followCountText.setText(getResources().getString(R.string.profile_follow_num,
                Integer.valueOf(userbo.getFollowCount())));
        fansCountText.setText(getResources().getString(R.string.profile_fans_num,
                Integer.valueOf(userbo.getFansCount())));
        
		if (userbo.isVip()) {
			vipBadge.setVisibility(View.VISIBLE);
		}else {
			vipBadge.setVisibility(View.GONE);
		}
		
		UserVerify userVerify = userbo.getUserVerify();
		// Both badges are hidden first, so at most one shows. A genius entry always wins over
		// verification.
		niuBadge.setVisibility(View.GONE);
		verifyBadge.setVisibility(View.GONE);
		
		if (userbo.getGeniusInfos() != null && !userbo.getGeniusInfos().isEmpty()) {
			GeniusInfo geniusInfo = userbo.getGeniusInfos().get(0);
			niuBadge.setVisibility(View.VISIBLE);
			// Only the first genius entry counts. Levels 0 or 1 use the first medal, 2 the second,
			// and 3 or more the third.
			if (geniusInfo.getLevel() < 2) {
				niuBadge.setImageResource(R.drawable.niu_metal_level_1);
			}else if (geniusInfo.getLevel() == 2) {
				niuBadge.setImageResource(R.drawable.niu_metal_level_2);
			}else if (geniusInfo.getLevel() > 2) {
				niuBadge.setImageResource(R.drawable.niu_metal_level_3);
			}	
		}else if (userVerify != null && userVerify.getVerifyType().equals("1")) {
			verifyBadge.setVisibility(View.VISIBLE);
	    }
     
		Calendar currentCalendar = Calendar.getInstance();
		Calendar birthdayCalendar = Calendar.getInstance();

		try {
			// If parsing fails, birthdayCalendar keeps its creation time.
			Date birthdaydate = birthdayFormat.parse(userbo.getBirthday());
			birthdayCalendar.setTime(birthdaydate);
		} catch (ParseException birthdayException) {
			birthdayException.printStackTrace();
		}

		// When the user is neither male nor female, the symbol stays empty and the age text keeps
		// its layout background.
		String sexandage = "";
		if (userbo.isMale()) {// 男
			sexandage = "♂";
			 ageText.setBackgroundResource(R.drawable.bg_profile_age);
		} else if (userbo.isFemale()) {// 女
			sexandage = "♀";
			ageText.setBackgroundResource(R.drawable.bg_profile_age_female);
		}

		if (birthdayCalendar != currentCalendar) {
			// The age is the difference in years, reduced by one if this year's birthday has not
			// yet arrived. A birth year 30 years back gives 30, or 29 before the birthday. A
			// failed parse leaves both calendars at about now, and the clamp below turns the
			// result into 0.
			int age = currentCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
			birthdayCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
			if (currentCalendar.before(birthdayCalendar)) {
				age--;
			}
			if (age < 0) {
				age = 0;
			}
			sexandage = sexandage + age + "岁";
		}

		if (!TextUtils.isEmpty(sexandage)) {
			ageText.setVisibility(View.VISIBLE);
			ageText.setText(sexandage);
		} else {
			ageText.setVisibility(View.GONE);
		}

		// The row is keyed on province only; the city is appended after a space.
		if (!TextUtils.isEmpty(userbo.getProvince())) {
			addressLayout.setVisibility(View.VISIBLE);
			addressText.setText(userbo.getProvince() + " " + userbo.getCity());
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		// Only the first duty's position and the first education's school are shown, and a blank
		// value hides the row.
		if (userbo.getDuties() != null && !userbo.getDuties().isEmpty()
				&& !TextUtils.isEmpty(userbo.getDuties().get(0).getPosition())) {
			dutyLayout.setVisibility(View.VISIBLE);
			dutyText.setText(userbo.getDuties().get(0).getPosition());
		} else {
			dutyLayout.setVisibility(View.GONE);
		}

		if (userbo.getEducations() != null && !userbo.getEducations().isEmpty()
				&& !TextUtils.isEmpty(userbo.getEducations().get(0).getSchool())) {
			eduLayout.setVisibility(View.VISIBLE);
			eduText.setText(userbo.getEducations().get(0).getSchool());
		} else {
			eduLayout.setVisibility(View.GONE);
		}

		// Precedence for the description: a usable about-me text, then the first genius
		// description, then a non-empty verify description, then the placeholder string.
		if (isDescriptive(userbo.getAboutMe())) { // 有效abstract：将此描述作为介绍
			descText.setText(userbo.getAboutMe());
		} else if (userbo.getGeniusInfos() != null && !userbo.getGeniusInfos().isEmpty()) { // 牛人介绍
			descText.setText(userbo.getGeniusInfos().get(0).getDescription());
		} else if (userbo.getUserVerify() != null // v用户介绍
				&& !TextUtils.isEmpty(userbo.getUserVerify().getDescription())) {
			descText.setText(userbo.getUserVerify().getDescription());
		} else { // 没有介绍
			descText.setText(R.string.profile_nodesc);
		}

		try {
			// The server's date and time string is reparsed into the join-date pattern for the
			// footer. If parsing fails, the footer keeps its layout text.
			String regdate = joinDateFormat.format(dateTimeFormat.parse(userbo.getRegisterDate()));
			((TextView) footerView.findViewById(R.id.tvregdate)).setText(regdate);
		} catch (ParseException regdateException) {
			regdateException.printStackTrace();
		}
	}

	/**
	 * Rejects empty text and any text that contains either of the two social network names or
	 * "http" in any letter case. For example, "See HTTP page" is rejected because the check
	 * lowercases the text first.
	 */
	private boolean isDescriptive(String aboutme) {
		return !TextUtils.isEmpty(aboutme) && !aboutme.contains("微博") && !aboutme.contains("微信")
				&& !aboutme.toLowerCase().contains("http");
	}

	private void loadUserInfo() {
		// Each loader starts its own runner with this activity as callback, so the result comes
		// back through doInBackground and onProgressUpdate under the given type.
		new PreferTaskRunner(this, account, this, new PreferTaskData(taskTypeUserInfo)).start();
	}

	private void loadRelations() {
		new PreferTaskRunner(this, account, this, new PreferTaskData(taskTypeRelation)).start();
	}

	private void loadBlackRelation() {
		new PreferTaskRunner(this, account, this, new PreferTaskData(11)).start();
	}

	private void loadCounts() {
		// Two independent jobs, each filling one counter in onProgressUpdate: 10 fills the note
		// count and 9 the micro-forum count.
		new PreferTaskRunner(this, account, this, new PreferTaskData(10)).start();
		new PreferTaskRunner(this, account, this, new PreferTaskData(9)).start();
	}

	private boolean refreshFeed(boolean showProgress) {
		// Always asks for page 1 with refresh set. doInBackground hands the refresh flag to
		// taskHelper.loadTweets.
		return executeTask(4, true, 1, showProgress);
	}

	public boolean loadMoreFeed() {
		// Returns false without starting a job when the helper reports no further pages; the
		// pull-up handler relies on this.
		boolean canLoadMore = taskHelper.hasMore();
		return canLoadMore && executeTask(5, true, 1, false);
	}

	/**
	 * Wraps the type, refresh flag and page in a PreferTaskData. A loading message is passed to
	 * the runner only when a progress dialog is wanted.
	 */
	private boolean executeTask(int taskType, boolean refresh, int pageIndex, boolean showProgress) {
		PreferTaskData taskData = new PreferTaskData(taskType, null, refresh);
		taskData.setPageIndex(pageIndex);
		if (showProgress) {
			new PreferTaskRunner(this, account, this, taskData, getString(R.string.loading)).start();
		} else {
			new PreferTaskRunner(this, account, this, taskData).start();
		}
		return true;
	}

	/**
	 * Uses its own callback instead of the activity's dispatcher, so type 0 never reaches
	 * doInBackground in this class. Only a successful response changes isFastRegistered.
	 */
	private void loadFastRegisterInfo() {
		new PreferTaskRunner(this, account, new AsyncTaskCallback() {
			@Override
			public Object doInBackground(AsyncLoadTask loadAsyncTask, Object param) {
				User loginUser = AccountUtil.getLoginUser(account);
				return UserApi.getFastRegisterInfo(UserProfileActivity_old6_0.this, loginUser.getId() + "",
						loginUser.getName());
			}

			@Override
			public void onCancelled(Object param) {
			}

			@Override
			public void onPostExecute(Object param, Object obj) {
				NetworkClient clientRecvObject = (NetworkClient) obj;
				if (clientRecvObject != null && clientRecvObject.isSuccess()) {
					FastRegisterUser fastRegisterUser = (FastRegisterUser) clientRecvObject.getClientData();
					isFastRegistered = fastRegisterUser.isFastRegister();
				}
			}
		}, new PreferTaskData(0)).start();
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Other users' profiles get the menu with blacklist and share items; on the own profile
	 * blacklistMenuItem stays null, and updateBlacklistMenu checks for that.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isSelf) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.profilemenu, menu);
			blacklistMenuItem = menu.findItem(R.id.profile_menu_blacklist);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The up arrow simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.profile_menu_blacklist:
			toggleBlacklist();
			break;
		case R.id.profile_menu_shareqrcode:
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_share);
			// The share call receives the user's name as content and the user id in two argument
			// slots.
			String content = profileUser.getName();
			String userId = String.valueOf(profileUser.getId());
			ModuleLauncher.share(this, 5, userId, userId, content);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Only wired on the own profile. The edit screen is started for a result, and
		// onActivityResult handles request code 5565 by refreshing the cached avatar.
		case R.id.avatar: {
			Intent intent = new Intent(this, AvatarEditActivity.class);
			intent.putExtra("constant_user", AccountUtil.getLoginUser(account));
			startActivityForResult(intent, 5565);
			break;
		}

		case R.id.desc: {
			// profileDetail is required because the editor receives the full profile; before job 3
			// has bound it, the click does nothing. The edited profile comes back under request
			// code 5564.
			if (profileDetail != null && profileDetail.getUserId() > 0) {
				StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_editdesc);
				Intent descIntent = new Intent(this, UserDescEditActivity.class);
				descIntent.putExtra("constant_user", profileDetail);
				startActivityForResult(descIntent, 5564);
			}
			break;
		}
		// The follows and fans lists open the same screen and differ only in title and the type
		// string.
		case R.id.followcounts: {
			Intent followIntent = new Intent(this, FriendListActivity.class);
			followIntent.putExtra("constant_title", getString(R.string.follows));
			followIntent.putExtra("constant_type", "follow");
			followIntent.putExtra("constant_userid", profileUser.getId());
			startActivity(followIntent);
			break;
		}
		case R.id.fanscounts: {
			Intent followIntent = new Intent(this, FriendListActivity.class);
			followIntent.putExtra("constant_title", getString(R.string.fans));
			followIntent.putExtra("constant_type", "fans");
			followIntent.putExtra("constant_userid", profileUser.getId());
			startActivity(followIntent);
			break;
		}
		case R.id.twitter:
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_twitter);
			Intent twitterIntent = new Intent(this, UserTwitterActivity.class);
			twitterIntent.putExtra("constant_user", profileUser);
			startActivity(twitterIntent);
			break;
		case R.id.gallery:
			Intent galleryIntent = new Intent(this, GalleryActivity.class);
			galleryIntent.putExtra("constant_user", profileUser);
			startActivity(galleryIntent);
			break;
		case R.id.boke: {
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_blog);
			Intent blogIntent = new Intent(this, ProfileBlogInfoListActivity.class);
			blogIntent.putExtra("constant_user", profileUser);
			startActivity(blogIntent);
			break;
		}
		case R.id.lleditprofile: {
			Intent profileIntent = new Intent(this, MyProfileActivity.class);
			// Passes the fast-register flag, which is still false if its request has not
			// succeeded.
			profileIntent.putExtra("boolean_value", isFastRegistered);
			startActivity(profileIntent);
			break;
		}
		case R.id.llmicrobbs: {
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_microbbs);
			Intent microbbsIntent = new Intent(this, MicroBBSMyListActivity.class);
			microbbsIntent.putExtra("constant_user", profileUser);
			startActivity(microbbsIntent);
			break;
		}
		case R.id.llnote: {
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_his_note);
			Intent intent = new Intent(this, ForumActivity.class);
			intent.putExtra("constant_user", profileUser);
			startActivity(intent);
			break;
		}
		case R.id.tvsort: {
			showSortTypePopWindow(view);
			break;
		}
		// This activity is passed to FollowTask as its listener; onFollowSucceeded and
		// onUnfollowSucceeded update the follow state.
		case R.id.btnfollow: { // 关注
			final User loginUser = AccountUtil.getLoginUser(account);
			// A user counts as followed when they appear in the following list. Only unfollowing
			// asks for confirmation.
			if (isFollowing()) { // 已关注，将弹出对话框确认是否取消关注
				ConfirmDialog dlg = new ConfirmDialog(this);
				dlg.setTitle(R.string.profile_cancelfollow_msgdialog_title);
				dlg.setContent(R.string.profile_cancelfollow_msgdialog_content);
				dlg.setOnButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog reports the confirm button as 1, and any other value leaves
						// the follow in place.
						if (which == 1) { // 点击了确定按钮时
							StatisticsUtil.stateMyEvent(UserProfileActivity_old6_0.this,
									R.string.stat_mytianya_my_profile_cancel_followed);
							new FollowTask(UserProfileActivity_old6_0.this, loginUser, profileUser.getId(),
									UserProfileActivity_old6_0.this, "unfollow",
									getString(R.string.operating), view) {
								@Override
								protected Dialog createDialog(Activity activity, String message) {
									return new LoadingDialog(activity, message);
								}
							}.execute();

						}
					}
				});
				dlg.show();
			} else {
				StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_followed);
				new FollowTask(this, loginUser, profileUser.getId(), this, "follow",
						getString(R.string.operating), view) {
					@Override
					protected Dialog createDialog(Activity activity, String message) {
						return new LoadingDialog(activity, message);
					}
				}.execute();
			}
			break;
		}
		case R.id.btnmsg:
			// The message screen opens only when the activation check reports the account as
			// activated.
			ActivationHelper.checkActivated(this, account, new ActivationHelper.ActivationCallback() {
				@Override
				public void onResult(boolean isActived) {
					if (isActived) {
						StatisticsUtil.stateMyEvent(UserProfileActivity_old6_0.this, R.string.stat_mytianya_my_profile_sendmsg);
						ModuleLauncher.startMessage(UserProfileActivity_old6_0.this, profileUser.getId(), profileUser.getName(), 0, isSelf);
					}
				}
			});

			break;
		case R.id.btngift:
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_sendgift);
			RewardLauncher.rewardUser(this, profileUser, R.string.stat_reward_type_userprofile);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header and footer rows were added with null data, so clicks on them give no TwitterBo
		// and are ignored.
		Object object = adapterView.getItemAtPosition(position);
		if (object instanceof TwitterBo) {
			TwitterBo bo = (TwitterBo) object;
			// Posts from the forum source open as a forum note. A note id that is not a number is
			// logged and left unset, and the note opens anyway.
			if (bo.getSource().equalsIgnoreCase("bbs")) {
				ForumNote forumNote = new ForumNote();
				forumNote.setCategoryId(bo.getCategoryId());
				try {
					forumNote.setNoteId(Integer.parseInt(bo.getNoteId()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				forumNote.setTitle(bo.getTitle());
				ModuleLauncher.openForumNote(this, account, forumNote);
			} else {
				// Other posts open the detail screen, which receives the feed adapter's image URL
				// prefixes so it can build image URLs.
				Intent intent = new Intent(this, RalvonexDetailActivity.class);
				intent.putExtra(Constant.SERIALIZABLE_VALUE, bo);
				intent.putExtra("constant_type", "qing");
				intent.putExtra("constant_small_url", feedAdapter.getSmallUrl());
				intent.putExtra("constant_middle_url", feedAdapter.getMiddleUrl());
				startActivityForResult(intent, 2106);
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Every job started with this activity as callback runs here and branches on its type. Results
	 * that need the UI go through publishProgress or the return value, which reach
	 * onProgressUpdate and onPostExecute.
	 */
	@Override
	public Object doInBackground(AsyncLoadTask loadAsyncTask, Object params) {
		PreferTaskData taskData = (PreferTaskData) params;
		NetworkClient clientRecvObject = null;
		int type = taskData.getType();
		// Relations are stored in fields and signalled with an empty publishProgress;
		// onProgressUpdate then reads followingIds rather than values.
		if (type == taskTypeRelation) {
			RelationBo relationBo = TwitterRelationApi.getRelation(this, AccountUtil.getLoginUser(account));
			if (relationBo != null) {
				followingIds = relationBo.getFollowingIds();
				loadAsyncTask.publishProgress();
			}
		} else if (type == taskTypeUserInfo) {
			// Only a successful response is published; on failure nothing is published and the
			// header keeps what bindUserHeader showed.
			clientRecvObject = TwitterUserApi.getUserInfo(this, profileUser, profileUser.getId());
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				RalvonexUserBo userBo = (RalvonexUserBo) clientRecvObject.getClientData();
				loadAsyncTask.publishProgress(userBo);
			}
		} else if (type == 11) {
			clientRecvObject = UserApi.getBlackRelation(this, profileUser.getId(), AccountUtil.getLoginUser(account));
			if (clientRecvObject != null && clientRecvObject.isSuccess()) {
				UserBlackRelation blackRelation = (UserBlackRelation) clientRecvObject.getClientData();
				loadAsyncTask.publishProgress(blackRelation);
			}
		} else if (type == 12) {
			// The add and remove calls return their response, and onPostExecute reads it to flip
			// the flag.
			clientRecvObject = UserApi.addToBlacklist(this, profileUser.getId(), AccountUtil.getLoginUser(account));
		} else if (type == 13) {
			clientRecvObject = UserApi.removeFromBlacklist(this, profileUser.getId(), AccountUtil.getLoginUser(account));
		} else if (type == 9) {
			NetworkClient microbbsObject = MicrobbsApi.getMicrobbsCounts(this, profileUser.getId(), AccountUtil.getLoginUser(account));
			if (microbbsObject != null && microbbsObject.isSuccess()) {
				MicrobbsCounts counts = (MicrobbsCounts) microbbsObject.getClientData();
				loadAsyncTask.publishProgress(counts);
			}
		} else if (type == 10) {
			NetworkClient composeObject = UserComposeApi.getComposeCount(this, profileUser.getId(), AccountUtil.getLoginUser(account));
			if (composeObject != null && composeObject.isSuccess()) {
				UserComposeCount count = (UserComposeCount) composeObject.getClientData();
				loadAsyncTask.publishProgress(count);
			}
		} else if (type == 4) {
			// taskHelper receives the task so it can publish its pages itself; this branch returns
			// null.
			taskHelper.loadTweets(loadAsyncTask, taskData.isRefresh());
		} else if (type == 5) {
			return taskHelper.loadMoreTweets(loadAsyncTask);
		} else if (type == 6) {
			TwitterBo twitterBo = (TwitterBo) taskData.getData();
			clientRecvObject = TwitterActionApi.favor(this, twitterBo.getTweetId(), twitterBo.getAuthorId(),
					AccountUtil.getLoginUser(account));
			// When the server answers with the not-logged-in message and a re-login succeeds, the
			// favor is sent once more and that second response is returned. The same retry applies
			// to cancelling a favor and to forwarding.
			if (clientRecvObject != null && "未登录".equals(clientRecvObject.getMessage())
					&& LoginPrompter.tryRelogin(this, account)) {
				return TwitterActionApi.favor(this, twitterBo.getTweetId(), twitterBo.getAuthorId(),
						AccountUtil.getLoginUser(account));
			}
			return clientRecvObject;
		} else if (type == 7) {
			TwitterBo twitterBo = (TwitterBo) taskData.getData();
			clientRecvObject = TwitterActionApi.cancelFavor(this, twitterBo.getTweetId(), twitterBo.getAuthorId(),
					AccountUtil.getLoginUser(account));
			if (clientRecvObject != null && "未登录".equals(clientRecvObject.getMessage())
					&& LoginPrompter.tryRelogin(this, account)) {
				return TwitterActionApi.cancelFavor(this, twitterBo.getTweetId(), twitterBo.getAuthorId(),
						AccountUtil.getLoginUser(account));
			}
		} else if (type == 8) {
			TwitterBo twitterBo = (TwitterBo) taskData.getData();
			// A forward is sent with empty content; buildComposeBo supplies the root and parent
			// ids.
			final TwComposeBo composeBo = buildComposeBo(twitterBo);
			composeBo.setContent("");
			final User loginedUser = AccountUtil.getLoginUser(account);
			clientRecvObject = TwitterActionApi.forward(this, loginedUser, composeBo.getContent(),
					composeBo.getRootTweetId(), composeBo.getRootAuthorId(), composeBo.getParentTweetId(),
					composeBo.getParentAuthorId(), composeBo.getType(), "qing");
			if (clientRecvObject != null && "未登录".equals(clientRecvObject.getMessage())
					&& LoginPrompter.tryRelogin(this, account)) {
				clientRecvObject = TwitterActionApi.forward(this, loginedUser, composeBo.getContent(),
						composeBo.getRootTweetId(), composeBo.getRootAuthorId(), composeBo.getParentTweetId(),
						composeBo.getParentAuthorId(), composeBo.getType(), "qing");
			}
		}

		return clientRecvObject;
	}

	@Override
	public void onCancelled(Object arg0) {
		// A cancelled job can leave the list in its refreshing state, so it is ended here.
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onPostExecute(Object taskdata, Object object) {
		// Runs for every job, so any loading indicator stops whatever the job type was.
		refreshListView.resetLoadingState();
		PreferTaskData taskData = (PreferTaskData) taskdata;
		NetworkClient clientObject = (NetworkClient) object;

		int taskType = taskData.getType();
		// A successful add or remove flips the local flag and the menu title; any other result,
		// null included, goes to the error dialog helper.
		if (taskData.getType() == 12) {
			if (clientObject != null && clientObject.isSuccess()) {
				blacklisted = true;
				updateBlacklistMenu();
				NetworkUtil.showToast(this, R.string.profile_addinblack_success);
			} else {
				ErrorDialogUtils.showError(this, clientObject);
			}
		} else if (taskData.getType() == 13) {
			if (clientObject != null && clientObject.isSuccess()) {
				blacklisted = false;
				updateBlacklistMenu();
				NetworkUtil.showToast(this, R.string.profile_deleteinblack_success);
			} else {
				ErrorDialogUtils.showError(this, clientObject);
			}
		} else if (taskData.getType() == 6) {
			ErrorDialogUtils.showError(this, clientObject);
			return;
		} else if (taskData.getType() == 7) {
			ErrorDialogUtils.showError(this, clientObject);
			return;
		} else if (taskData.getType() == 8) {
			// Forward outcome: success shows a fixed toast, a null response the failed toast, and
			// any other response the server's own message.
			if (clientObject != null && clientObject.isSuccess()) {
				NetworkUtil.showToast(this, R.string.forward_success);
			} else if (clientObject == null) {
				NetworkUtil.showToast(this, R.string.forward_failed);
			} else {
				NetworkUtil.showToast(this, clientObject.getMessage());
			}
			return;
		}
		// The relations, count and feed refresh tasks always return null and report through fields
		// or progress instead, so they are excluded from the default error.
		if (taskType != taskTypeRelation && taskType != 4 && taskType != 9 && taskType != 10
				&& (object == null || !(object instanceof NetworkClient))) {
			ErrorDialogUtils.showDefaultError(this, null);
		}
	}

	/**
	 * Runs for the values each job published, and branches on the job type the same way
	 * doInBackground does.
	 */
	@Override
	public void onProgressUpdate(Object taskdata, Object... values) {
		PreferTaskData taskData = (PreferTaskData) taskdata;

		int taskType = taskData.getType();
		if (taskType == taskTypeRelation) {
			updateFollowButton();
		} else if (taskType == 10) {
			UserComposeCount count = (UserComposeCount) values[0];
			// The count shows replies and notes added together, so 3 replies and 2 notes show as
			// "5".
			noteCountText.setText("" + (count.getReplyCount() + count.getNoteCount()));
		} else if (taskType == 9) {
			MicrobbsCounts counts = (MicrobbsCounts) values[0];
			microbbsCountText.setText("" + counts.getCount());
		} else if (taskType == taskTypeUserInfo) {
			RalvonexUserBo userbo = (RalvonexUserBo) values[0];
			bindUserInfo(userbo);
		} else if (taskType == 11) {
			UserBlackRelation blackRelation = (UserBlackRelation) values[0];
			blacklisted = blackRelation.isInBlacklist();
			updateBlacklistMenu();
		} else if (taskType == 4 || taskType == 5) {
			TwitterEntityBoList entityBoList = (TwitterEntityBoList) values[0];
			// An empty first page hides the whole sort bar under the default sort 0. Under another
			// sort, the bar stays and a tip naming the current sort label is added as a footer.
			// The tip is removed first so it is never added twice.
			if (taskType == 4 && entityBoList.getCount() < 1) {
				((ListView) refreshListView.getRefreshableView()).removeFooterView(emptyTipText);
				if (taskHelper.getSortType() == 0) {
					sortLayout.setVisibility(View.GONE);
				} else {
					((ListView) refreshListView.getRefreshableView()).addFooterView(emptyTipText);
					String sort = sortText.getText().toString();
					emptyTipText.setText(getString(R.string.profile_usernofeed, sort));
				}
			} else {
				((ListView) refreshListView.getRefreshableView()).removeFooterView(emptyTipText);
			}

			feedAdapter.setMiddleUrl(entityBoList.getMiddleUrl());
			feedAdapter.setSmallUrl(entityBoList.getSmallUrl());
			List<Entity> list = taskHelper.parseEntities(values[0]);
			if (list != null) {
				// A refresh replaces the list unless it matches what is already shown, in which
				// case the adapter is not notified. A load-more page is appended.
				synchronized (feedEntities) {
					boolean replaceData = true;
					if (taskData.getType() == 4) {
						if (CollectionUtils.isSameList(feedEntities, list)) {
							replaceData = false;
						} else {
							feedEntities.clear();
						}
					}
					if (replaceData) {
						feedEntities.addAll(list);
						feedAdapter.notifyDataSetChanged();
					}
				}
			}
			// When the page index reaches the page count, for example page 3 of 3, the footer with
			// the join date is added as a non-selectable row and pulling is disabled. Otherwise
			// the footer is removed and pull-up is enabled again.
			if (entityBoList.getPageIndex() >= entityBoList.getPageCount()) {
				((ListView) refreshListView.getRefreshableView()).removeFooterView(footerView);
				((ListView) refreshListView.getRefreshableView()).addFooterView(footerView, null,
						false);
				refreshListView.setMode(Mode.DISABLED);
			} else {
				((ListView) refreshListView.getRefreshableView()).removeFooterView(footerView);
				refreshListView.setMode(Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * Removing from the blacklist starts job 13 at once; adding asks first and starts job 12 only
	 * when the dialog returns 1.
	 */
	private void toggleBlacklist() {
		if (blacklisted) {
			new PreferTaskRunner(this, account, this, new PreferTaskData(13)).start();
		} else {
			StatisticsUtil.stateMyEvent(this, R.string.stat_mytianya_my_profile_addinblack);
			ConfirmDialog dlg = new ConfirmDialog(this);
			dlg.setTitle(R.string.profile_addinblack_msgdialog_title);
			dlg.setContent(R.string.profile_addinblack_msgdialog_content);
			dlg.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 1) { // 点击了确定按钮时
						new PreferTaskRunner(UserProfileActivity_old6_0.this, account,
								UserProfileActivity_old6_0.this, new PreferTaskData(12)).start();
					}
				}

			});
			dlg.show();
		}
	}

	/**
	 * The ids are stored as strings, so the profile id is converted before lookup.
	 */
	private boolean isFollowing() {
		// Before the relation job finishes the list is null, so the profile counts as not followed
		// and the button offers to follow.
		return followingIds == null ? false : followingIds.contains(String.valueOf(profileUser
				.getId()));
	}

	@Override
	public void onFollowSucceeded() {
		// The list is copied, or created if the relation job has not finished, before the new id
		// is added. That way the list received from the relation object is never changed.
		followingIds = followingIds == null ? new ArrayList<String>() : new ArrayList<String>(followingIds);
		followingIds.add(String.valueOf(profileUser.getId()));
		subscribed = !subscribed;
		EventBus.a().c(new FollowStateChangedEvent());
		updateFollowButton();
	}

	@Override
	public void onUnfollowSucceeded(int userId) {
		if (followingIds != null) {
			followingIds = new ArrayList<String>(followingIds);
			followingIds.remove(String.valueOf(profileUser.getId()));
		}
		subscribed = !subscribed;
		EventBus.a().c(new FollowStateChangedEvent());
		updateFollowButton();
        TyAccountSubscribeEvent event = new TyAccountSubscribeEvent();
        event.setUserId(userId);
        event.setSubType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
        EventBus.a().c(event);
	}

	@Override
	public void onTaskDealtFailed(View view) {
	}

	/**
	 * A post that is itself a forward becomes the parent, and its original becomes the root. A
	 * plain post becomes the root, with parent ids 0. Any entity that is not a TwitterBo yields an
	 * empty compose object.
	 */
	private TwComposeBo buildComposeBo(Entity e) {
		TwComposeBo composeBo = new TwComposeBo();
		if (e instanceof TwitterBo) {
			TwitterBo twitter = (TwitterBo) e;
			composeBo.setType(2);
			if (twitter.getOriginalTweet() != null) {
				composeBo.setRootTweetId(twitter.getOriginalTweet().getTweetId());
				composeBo.setRootAuthorId(twitter.getOriginalTweet().getAuthorId());
				composeBo.setParentTweetId(twitter.getTweetId());
				composeBo.setParentAuthorId(twitter.getAuthorId());
			} else {
				composeBo.setRootTweetId(twitter.getTweetId());
				composeBo.setRootAuthorId(twitter.getAuthorId());
				composeBo.setParentTweetId(0);
				composeBo.setParentAuthorId(0);
			}
		}
		return composeBo;
	}

	/**
	 * The title names the action available next: remove when blacklisted, add otherwise. It does
	 * nothing while the menu does not exist.
	 */
	private void updateBlacklistMenu() {
		if (blacklistMenuItem != null) {
			if (blacklisted) {
				blacklistMenuItem.setTitle(R.string.profile_menu_deleteinblack);
			} else {
				blacklistMenuItem.setTitle(R.string.profile_menu_addinblack);
			}
		}
	}

	/**
	 * Called after the relation job and after each follow change, so the button label, color and
	 * icon always match isFollowing.
	 */
	private void updateFollowButton() {
		if (isFollowing()) {
			//已关注
			followButton.setText(R.string.profile_followed);
			followButton.setTextColor(getResources().getColor(R.color.black));
			followButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.ic_profile_followed), null, null, null);

		} else {
			followButton.setText(R.string.profile_addfollow);
			followButton.setTextColor(getResources().getColor(R.color.reward_button_color));
			followButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.ic_profile_addfollow_clicked), null, null, null);
		}
	}

	@Override
	public void onFavorClick(TwitterBo twitterBo) {
		// The post's current favorite state picks the job: 6 adds a favorite and 7 removes one.
		// These runners are built without the account argument.
		if (!twitterBo.isFavorited()) {
			// 未收藏
			PreferTaskData taskData = new PreferTaskData(6, twitterBo);
			new PreferTaskRunner(this, this, taskData).start();
		} else {
			// 已收藏 -> 取消收藏
			PreferTaskData taskData = new PreferTaskData(7,
					twitterBo);
			new PreferTaskRunner(this, this, taskData).start();
		}
	}

	@Override
	public void onRewardClick(TwitterBo twitterBo) {
		RewardLauncher.rewardTwitter(this, twitterBo);
	}

	@Override
	public void onForwardClick(TwitterBo twitterBo) {
		// Without a network the forward is not attempted; only the warning toast shows.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			NetworkUtil.showToast(this, R.string.noconnectionremind);
		} else {
			PreferTaskData taskData = new PreferTaskData(8, twitterBo);
			new PreferTaskRunner(this, this, taskData).start();
		}
	}

	@Override
	public void onImageClick(String smallUrl, String middleUrl, String bigUrl) {
		// The previewer is created on the first image click and reused; only the middle-size URL
		// is shown.
		if (imagePreviewer == null) {
			imagePreviewer = new ImagePreviewer(this);
		}
		imagePreviewer.show(middleUrl);
	}

	@Override
	public void onEntityListClick(List<Entity> list) {
		ModuleLauncher.openEntityList(this, null, list);
	}

	private void showSortTypePopWindow(View v) {

		// The popup and its list are built on the first click and reused. Later clicks toggle it:
		// show when hidden, dismiss when shown.
		if (sortPopup == null) {
			final String[] sortTypeArray = getResources().getStringArray(
					R.array.profile_twitter_type_list);
			sortPopup = new PopupWindow(this);
			sortPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.search_type_spinner_item_width));
			sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopup.setOutsideTouchable(true);
			sortPopup.setFocusable(true);
			ListView listview = new ListView(this);
			listview.setAdapter(new SortTypeAdapter(this, sortTypeArray));
			listview.setDivider(getResources().getDrawable(R.color.spinner_sectionline_normal_bg));
			listview.setDividerHeight(1);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Without a network the popup stays open and the sort does not change.
					if (!NetworkUtil.isNetworkAvailable(UserProfileActivity_old6_0.this)) {
						NetworkUtil.showToast(UserProfileActivity_old6_0.this,
								R.string.noconnectionremind);
						return;
					}
					// Positions 0 to 3 map directly to sort types 0 to 3. The feed is then
					// reloaded with a dialog, and the label shows the chosen entry.
					switch (position) {
					case 0:
						taskHelper.setSortType(0);
						break;
					case 1:
						taskHelper.setSortType(1);
						break;
					case 2:
						taskHelper.setSortType(2);
						break;
					case 3:
						taskHelper.setSortType(3);
						break;
					}
					refreshFeed(true);
					sortText.setText(sortTypeArray[position]);
					sortPopup.dismiss();
				}

			});
			sortPopup.setContentView(listview);
		}

		if (!sortPopup.isShowing()) {
			// The popup drops below the sort label, shifted 4 px to the left.
			sortPopup.showAsDropDown(v, -4, 0);
		} else {
			sortPopup.dismiss();
		}
	}

	/**
	 * 排序方式spinner的数据适配器
	 */
	static class SortTypeAdapter extends BaseAdapter {

		/**
		 * Holds the sort labels given by the caller; the popup creates it with the
		 * profile_twitter_type_list string array.
		 */
		private final Context context;
		private final String[] sortTypes;

		public SortTypeAdapter(Context context, String[] typeSrcs) {
			super();
			this.context = context;
			this.sortTypes = typeSrcs;
		}

		@Override
		public int getCount() {
			return sortTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return sortTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new centered white TextView is built on every call without using convertView. The
		 * dimension is read in pixels and converted to sp, because TextView.setTextSize(float)
		 * takes sp.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = new TextView(context);
			textview.setGravity(Gravity.CENTER);
			textview.setText(sortTypes[position]);
			textview.setTextSize(NetworkUtil.pxToSp(context, context.getResources().getDimensionPixelSize(R.dimen.search_history_item_textsize)));
			textview.setTextColor(Color.WHITE);
			int paddingValue = NetworkUtil.dipToPx(context, 10);
			textview.setBackgroundResource(R.drawable.search_spinner_item_selector);
			textview.setPadding(0, paddingValue, 0, paddingValue);
			return textview;
		}
	}


	/**
	 * Only RESULT_OK results are handled; a cancelled editor or picker leaves everything as it
	 * was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            // The description editor returns the updated profile under "constant_data", and
            // binding it shows the new text without another request.
            if (requestCode == 5564) {
                RalvonexUserBo userBo = (RalvonexUserBo) data.getSerializableExtra("constant_data");
                if (userBo != null) {
                    bindUserInfo(userBo);
                }
            } else if (requestCode == 5565) {
				// After an avatar edit, the image loader is called with both the small and the
				// large avatar URL of the logged-in user. The header is then rebound, and the
				// broadcast lets other screens refresh their copies.
				ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
                int userId = AccountUtil.getLoginUserId(account);
				String url = TwitterAvatarLoader.getAvatarUrl(this, userId);
				imageLoader.a(url);
				url = TwitterAvatarLoader.getBigAvatarUrl(this, userId);
				imageLoader.a(url);
				if (profileDetail != null) {
					bindUserInfo(profileDetail);
				}
                Intent intent = new Intent("cn.ralvonex.light.refresh.avatar");
                sendBroadcast(intent);
			} else if (requestCode == 1011) {
				// Photo data goes to the blur helper first, and then the window background is
				// refreshed for the account.
				blurHelper.handlePhotoResult(data);
				ImageEditHelper.refreshBackground(this, getWindow().getDecorView(), account);
			}
		}
	}
}
