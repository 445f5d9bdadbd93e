/*
 * Shows one user's profile: a header with a cover image or a blurred fallback, avatar, name,
 * levels and mood, a question row, two tab fragments, and for visitors a follow, message and
 * add-friend bar. onCreate resolves the user from the intent and binds the views, then starts the
 * user-info and blur tasks, the controller loads, the mood and the cover. Task work runs in
 * onGetAsyncLoadData and lands in onAsyncLoadUpdateDataProcess, keyed by TaskData type, while the
 * controller answers through the UserProfileCallback methods. Relation flags and the scroll ratio
 * are shared state that several view updaters read. Rx work joins disposeables, which onDestroy
 * disposes along with the EventBus registration.
 */
package cn.ralvonex.light.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.MyQAList;
import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserBlackRelation;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.bo.UserVerify;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.LoadUserMoodEvent;
import cn.ralvonex.light.bo.MicrobbsCounts;
import cn.ralvonex.light.bo.RefreshPreferViewEvent;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.bo.ResponderInfo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountCoverBo;
import cn.ralvonex.light.bo.RalvonexAccountInfoBo;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.bo.TyhNameChangedEvent;
import cn.ralvonex.light.bo.UpdateBlackRelationEvent;
import cn.ralvonex.light.bo.UserProfileChangedEvent;
import cn.ralvonex.light.bo.VisionEntityBoList;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.fragment.BaseFragment;
import cn.ralvonex.light.fragment.RalvonexAccountArticleFragment;
import cn.ralvonex.light.fragment.UserProfileReplyListFragment;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.DownloadAppObserver;
import cn.ralvonex.light.module.MaskHelper;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.module.TakePictureHelper;
import cn.ralvonex.light.network.QuestionConnector;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableHelper;
import cn.ralvonex.light.pulltorefresh.extras.ScrollableLayout;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.RalvonexAccountShareDialogHelper;
import cn.ralvonex.light.share.RalvonexAccountShareExecutor;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.IssueImageActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.FastBlurUtil;
import cn.ralvonex.light.util.FollowTyIdsUtils;
import cn.ralvonex.light.util.PackageUtils;
import cn.ralvonex.light.util.PermissionUtil;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.video.transformer.SchedulersCompat;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.view.ClickableImageSpan;
import cn.ralvonex.light.view.ClickableMovementMethod;
import cn.ralvonex.light.view.ForumTabGroupView;
import cn.ralvonex.light.widget.CreationLevelView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.SingleListDialog;
import cn.ralvonex.light.widget.UserRankLevelView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.relation.RelationAsyncTask;
import cn.ralvonex.twitter.relation.RelationAsyncTaskDealtListener;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人页面
 */
public class UserProfileActivity extends ActionBarActivityBase implements ScrollableHelper.ScrollableContainer, View.OnClickListener,
        RelationAsyncTaskDealtListener, ScrollableLayout.OnScrollListener, AsyncLoadDataListenerEx, UserProfileCallback, ForumTabGroupView.IForumButtonSelectedListener {
    /**
     * Public key string. The shown code never reads it.
     */
    public static final String CURRENT_POSITION = "current_position";
    /**
     * Tab positions chosen by loadTabsInfo and passed to initTabViews, which hands them to the tab
     * group's selectButton.
     */
    public static final int ARTICLE_POSITION = 1;
    public static final int QUESTION_POSITION = 2;
    public static final int VISION_POSITION = 0;
    /**
     * Indexes into the fragments list. 0 is the article fragment and 1 is the reply list, and both
     * getTabFragment and getScrollableView switch on these values.
     */
    public static final int ISSUE_TYPE = 0;
    public static final int REPLY_TYPE = 1;
    /**
     * Request code that onActivityResult matches to evict the cached avatar images and redraw the
     * header after the avatar editor returns.
     */
    public static final int ACTIVITY_RESULT_EDIT_USER_AVATAR = 5565; // 编辑用户头像
    /**
     * Values of status, written by mDownListener and read by toShowText. Only STATUS_DOWNLOADDING
     * changes the label to "downloading". The other two both fall through to the download label
     * unless the app is already installed.
     */
    private static final int STATUS_DOWNLOAD = 0;
    private static final int STATUS_DOWNLOADDING = 1;
    private static final int STATUS_DOWNLOADSUCCESS = 2;
    /**
     * The profile share URL is this prefix plus the login id, built in bindDataToHeaderView and
     * again for screenshot sharing.
     */
    private static final String HTTP_PREFIX_USER_TOUCH = "http://www.forum.example/m/home.jsp?uid=";

    /**
     * TaskData types. onGetAsyncLoadData and onAsyncLoadUpdateDataProcess both switch on them, so
     * a new type needs a case in each.
     */
    private static final int TYPE_LOAD_USER_INFO = 0;
    private static final int TYPE_BLUR = 1;

    /**
     * Compared as strings against String.valueOf(mUser.getLoginId()). A match turns on the extra
     * header row for that account, and for TY_DAILY_ID it also registers the download observer.
     */
    private static final String TY_WENXUE_ID = "23311065";
    private static final String TY_DAILY_ID = "97594351";
    /**
     * The blur step divides each side of mBitmap by scaleRatio and blurs with blurRadius. For
     * example, a 400x300 bitmap becomes 200x150 and is then blurred with radius 30.
     */
    private final int scaleRatio = 2;
    private final int blurRadius = 30; // 模糊化时图片缩小比例和模糊半径
    /**
     * Passed to ForumConnector.getQAList and built into the QA cache key. For user 7 the key is
     * "ralvonex_account_qa_list_cache_12_7".
     */
    private final int QA_TYPE = 12;
    View dailyView;
    View wenxueDivider;
    private TakePictureHelper takePictureHelper;
    /**
     * Index of the tab shown now. getScrollableView picks the scrolling view by it, and
     * onNightModeChanged reselects it on the tab group.
     */
    int currentIndex;
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Both keys stay empty until onCreate appends the login id, so loadUserInfo and loadCover must
     * not run before that.
     */
    private String ralvonexUserInfoCacheKey = "";
    private String ralvonexUserCoverCacheKey = "";
    private User mUser;
    private RalvonexAccountInfoBo mRalvonexAccountInfoBo;
    private ConfigurationEx mConfiguration;
    private UserProfileController mController;
    private BaseFragment mForumIssueFragment;
    private BaseFragment mForumReplyFragment;
    private boolean mIsLoginUser;
    /**
     * Set by onIsFastRegisterUser and passed on to the profile editor in edit().
     */
    private boolean mIsFastUserAndNameChangeable;
    /**
     * Relation flags set by the controller callbacks and subscribe events. onClick reads them to
     * pick an action, and onNightModeChanged and updateMenu read them to style the buttons and
     * menu.
     */
    private boolean mIsFriend = false;
    private boolean mIsFollowed = false;
    private boolean mIsInBlack = false;
    private MenuItem mMoreItem;
    private CircleImageView mAvatar;
    TextView mTextViewDownload;
    TextView mTextViewDailyTitle;
    private View mAvatarView;
    private View lineHeadBottom;
    private TextView btnFollow;
    private TextView btnSendMsg;
    /**
     * Stays null until onUpdateUserInfo delivers it. edit() refuses to open the editor while it is
     * null.
     */
    private RalvonexUserBo ralvonexUserBo;
    /**
     * Source image for blur(). It starts as the bundled blur drawable and is replaced by the
     * loaded big avatar when loadCover finds no cover.
     */
    private Bitmap mBitmap;
    private MenuItem mBlackMenuItem;
    /**
     * Scroll fraction from onScroll, 0 at the top. Night-mode and name-change handlers reuse it to
     * restyle the title bar at the current position.
     */
    private float ratio = 0.0f;
    /**
     * Last cover URL that loadCover emitted. A non-empty value lets a visitor tap the header to
     * save the cover through downloadConver.
     */
    private String coverUrl;
    private ImageView ivHeaderTop;
    /**
     * Labels from R.array.myforum_groupvalues. onButtonSelected matches the tapped label against
     * them to get an index into fragments.
     */
    protected ArrayList<String> mTabTypes;
    /**
     * Rebuilt on every initTabViews call, but getTabFragment hands back the same cached fragment
     * instances each time.
     */
    List<Fragment> fragments;

    private UserRankLevelView rankLevelTv;
    View dailyDivider;

    private DownloadAppObserver mDownloadAppObserver;
    /**
     * Download state for the app row, driven by mDownListener and shown by toShowText.
     */
    private int status = STATUS_DOWNLOAD;
    /**
     * Success and failure both store 0 as the download id, so the next onResume passes 0 to the
     * observer instead of the finished download's id.
     */
    private DownloadAppObserver.OnDownloadAppListener mDownListener = new DownloadAppObserver.OnDownloadAppListener() {

        @Override
        public void onDownloadInit() {
            status = STATUS_DOWNLOAD;
        }

        @Override
        public void onDownloading() {
            status = STATUS_DOWNLOADDING;
        }

        @Override
        public void onDownloadSuccess() {
            mConfiguration.setDownloadTYDLId(0L);
            status = STATUS_DOWNLOADSUCCESS;
        }

        @Override
        public void onDownloadFailed() {
            mConfiguration.setDownloadTYDLId(0L);
            status = STATUS_DOWNLOAD;
        }
    };

    private AnimationUtils animationUtils;
    private RelativeLayout title_tab;
    private ImageView back;
    private ImageView menu;
    private TextView name;
    ImageView ivCompanyVerify;
    private TextView tyNameTv;

    CreationLevelView creationLevelView;
    // fragment
    Fragment mCurrentFrgment;
    /**
     * Built in bindDataToHeaderView. Until user info arrives it is null and the share menu item
     * shows nothing.
     */
    private RalvonexAccountShareDialogHelper shareDialogHelper;
    private ShareDialogHelper mShareScreenShotDialogHelper;

    private TextView tvQuestionPrice;
    private TextView tvQuestionType;
    private RelativeLayout layoutQuestion;
    private View dividerQuestionTop;

    ForumTabGroupView forumTabGroupView;
    private TextView tvToQuestion;
    ImageView ivMood;
    TextView tvMood;
    LinearLayout layoutMood;

    /**
     * Every Rx subscription started in this activity is added here, and onDestroy disposes them
     * all so no callback touches destroyed views.
     */
    private CompositeDisposable disposeables = new CompositeDisposable();

    private TextView tvTitleBar;

    /**
     * The scale and radius arguments are not read here. The TYPE_BLUR case of onGetAsyncLoadData
     * uses the fields scaleRatio and blurRadius.
     */
    private void blur(int scale, int radius) {
        // The bundled image is decoded only when nothing is set yet, so an avatar bitmap stored by
        // loadCover's fallback is kept and blurred instead.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_avatar_blur);
        }
        TaskData taskData = new TaskData(TYPE_BLUR);
        // This activity is the task's listener, so the work happens in onGetAsyncLoadData and the
        // result arrives in onAsyncLoadUpdateDataProcess as a Drawable.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, null);
        loadDataAsyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The serializable "constant_user" extra takes priority. A link such as one carrying
        // uid=123 is used only when that extra is absent.
        mUser = (User) getIntent().getSerializableExtra("constant_user");
        if (mUser == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String userId = data.getQueryParameter("uid");
                // A digits-only uid builds a bare User holding just the login id; for example
                // "123" gives login id 123. Any other uid closes the screen.
                if (userId != null && TextUtils.isDigitsOnly(userId)) {
                    mUser = new User();
                    mUser.setLoginId(Integer.parseInt(userId));
                } else {
                    finish();
                    return;
                }
            }
        }

        // This also covers an intent that has neither the extra nor a data URI.
        if(mUser == null) {
            finish();
            return;
        }

        mConfiguration = ApplicationController.getConfiguration(this);
        // Logged-out visitors may only open profiles whose id FollowTyIdsUtils.defaultFollowIds
        // accepts. For anyone else the activity closes before any view is built.
        if (!LoginUserManager.isLogined(mConfiguration) && !FollowTyIdsUtils.defaultFollowIds(mUser.getLoginId())) {
            finish();
            return;
        }

        mController = new UserProfileController(this, mConfiguration, mUser, this);
        // mIsLoginUser must be known before initView, which uses it to hide the visitor bottom bar
        // on one's own profile.
        mIsLoginUser = mUser.getLoginId() == LoginUserManager.getLoginedUserId(mConfiguration);
        setContentView(R.layout.activity_userprofile);

        SystemBarCompatUtils.setScreenImmerse(this);

        // The cache keys depend on the resolved login id and are read by the info task and by
        // loadCover.
        ralvonexUserInfoCacheKey = "ralvonex_account_id_info_cache_" + mUser.getLoginId();
        ralvonexUserCoverCacheKey = "ralvonex_account_id_cover_cache_" + mUser.getLoginId();

        // All views are bound here, before any loader starts whose callbacks write into them.
        initView(); // 全局view初始化

        // Enables the onEventMainThread handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        hideActionBar();

        // The dialog closes on the first task update or on onUpdateUserInfo, whichever comes
        // first.
        showLoadingProgress(); // 显示加载进度条
        loadUserInfo(); // 加载用户信息

        // The first tab is selected straight away. loadTabsInfo can choose another default, but
        // onCreate does not call it.
        currentIndex = 0;
        initTabViews(currentIndex);
        // On one's own profile a first-visit mask is shown. Other users get a responder lookup
        // that decides whether the question row appears.
        if (mIsLoginUser) {
            MaskHelper.checkFirstVisitAndShowMask(this, mConfiguration, "person_main_page", R.layout.mask_personal_main_page, true);
        } else {
            // 取得用户的pu信息
            loadResponder(mUser.getLoginId());
        }
        // Puts a blurred image in the header at once. loadCover may replace it with the real cover
        // or a blurred avatar later.
        blur(scaleRatio, blurRadius);
        animationUtils = new AnimationUtils(this);
        // The animation layer sits on the root view. onActivityResult request 1011 passes its data
        // to prepareAnimation.
        animationUtils.addDashangView((ViewGroup) findViewById(R.id.root));

        // The mood arrives later in onLoadMood. The cover load runs on its own Rx chain.
        mController.loadMood();
        loadCover();

    }

    /**
     * Joins label and value with one space and styles each part with its own text appearance. For
     * label "Fans" and str "12" the text is "Fans 12": span1 covers 0 to 4 and span2 covers 5 to
     * 7, leaving the space unstyled.
     */
    private SpannableString getText(String str, String label) {
        String sstr = label + " " + str;
        SpannableString spannableString = new SpannableString(sstr);
        //span1
        TextAppearanceSpan span1 = new TextAppearanceSpan(this, R.style.personal_page_style_1);
        spannableString.setSpan(span1, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //span2
        TextAppearanceSpan span2 = new TextAppearanceSpan(this, R.style.personal_page_style_2);
        spannableString.setSpan(span2, sstr.length() - str.length(), sstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Emits one article list for this user. A cached TwitterEntityBoList wins outright, and the
     * network is asked only when the cache has nothing of that type.
     */
    private Observable<TwitterEntityBoList> getArticleList() {
        final String articleCacheKey = "ty_user_profile_article_list_cache_" + mUser.getLoginId();
        return Observable.create(new ObservableOnSubscribe<TwitterEntityBoList>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<TwitterEntityBoList> emitter) throws Exception {
                EntityCacheject entity = CacheDataManager.getDataFromCache(UserProfileActivity.this, articleCacheKey);
                if (entity != null && entity.getCacheData() != null && entity.getCacheData() instanceof TwitterEntityBoList) {
                    emitter.onNext((TwitterEntityBoList) entity.getCacheData());
                } else {
                    // Fetches page 1 with 20 items. The result is cached even when empty, so later
                    // calls stop hitting the network.
                    ClientRecvObject object = RalvonexAccountConnector.getTyArticleByUserId(UserProfileActivity.this,
                            LoginUserManager.getLoginUser(mConfiguration), mUser.getLoginId(), 1, 20, "");
                    if (object != null && object.isSuccess() && object.getClientData() != null) {
                        EntityBoList articleList = (TwitterEntityBoList) object.getClientData();
                        CacheDataManager.setDataToCache(UserProfileActivity.this, articleCacheKey, articleList);
                        if (articleList.getEntityList() != null && articleList.getEntityList().size() != 0) {
                            emitter.onNext((TwitterEntityBoList) object.getClientData());
                        } else {
                            // An empty or failed answer still emits an empty list rather than an
                            // error, so the zip in loadTabsInfo always gets a value from this
                            // source.
                            emitter.onNext(new TwitterEntityBoList());
                        }
                    } else {
                        emitter.onNext(new TwitterEntityBoList());
                    }
                }
            }
        });
    }

    /**
     * Same pattern for the user's QA list: a cache hit skips the network, and a miss fetches up to
     * 20 items and caches whatever comes back.
     */
    private Observable<MyQAList> getQaList() {
        final String qaCacheKey = "ralvonex_account_qa_list_cache_" + QA_TYPE + "_" + mUser.getLoginId();
        return Observable.create(new ObservableOnSubscribe<MyQAList>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<MyQAList> emitter) throws Exception {
                EntityCacheject entity = CacheDataManager.getDataFromCache(UserProfileActivity.this, qaCacheKey);
                if (entity != null && entity.getCacheData() != null && entity.getCacheData() instanceof MyQAList) {
                    emitter.onNext((MyQAList) entity.getCacheData());
                } else {
                    // A null mUser sends 0 as the user id. The other literal arguments are passed
                    // as they stand.
                    ClientRecvObject object = ForumConnector.getQAList(UserProfileActivity.this,
                            mUser == null ? 0 : mUser.getLoginId(), "", 20, QA_TYPE, 3,
                            LoginUserManager.getLoginUser(mConfiguration));
                    if (object != null && object.isSuccess() && object.getClientData() != null) {
                        MyQAList qaList = (MyQAList) object.getClientData();
                        CacheDataManager.setDataToCache(UserProfileActivity.this, qaCacheKey, qaList);
                        if (qaList.getList() != null && qaList.getList().size() != 0) {
                            emitter.onNext(qaList);
                        } else {
                            // An empty MyQAList built from an empty JSONObject stands for "no
                            // questions", so the zip never sees null or an error from a bad
                            // answer.
                            emitter.onNext(new MyQAList(new JSONObject()));
                        }
                    } else {
                        emitter.onNext(new MyQAList(new JSONObject()));
                    }
                }
            }
        });
    }

    /**
     * Same cache-then-network pattern for the user's feed list, page 1 with 20 items, with the
     * flag arguments passed as given.
     */
    private Observable<VisionEntityBoList> getVisionList() {
        final String visionCacheKey = "ralvonex_account_vision_list_cache_" + mUser.getLoginId();
        return Observable.create(new ObservableOnSubscribe<VisionEntityBoList>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<VisionEntityBoList> emitter) throws Exception {
                EntityCacheject entity = CacheDataManager.getDataFromCache(UserProfileActivity.this, visionCacheKey);
                if (entity != null && entity.getCacheData() != null && entity.getCacheData() instanceof VisionEntityBoList) {
                    emitter.onNext((VisionEntityBoList) entity.getCacheData());
                } else {
                    ClientRecvObject object = RalvonexAccountConnector.getFeedByUser(UserProfileActivity.this,
                            LoginUserManager.getLoginUser(mConfiguration), mUser.getLoginId(), 1, 20, "", false, true, false);
                    if (object != null && object.isSuccess() && object.getClientData() != null) {
                        EntityBoList visionList = (VisionEntityBoList) object.getClientData();
                        CacheDataManager.setDataToCache(UserProfileActivity.this, visionCacheKey, visionList);
                        if (visionList.getEntityList() != null && visionList.getEntityList().size() != 0) {
                            emitter.onNext((VisionEntityBoList) object.getClientData());
                        } else {
                            // No data and failure both emit an empty VisionEntityBoList.
                            // Downstream, only its entity list and anchor room info are checked.
                            emitter.onNext(new VisionEntityBoList());
                        }
                    } else {
                        emitter.onNext(new VisionEntityBoList());
                    }
                }
            }
        });
    }

    // 根据各列表是否有数据决定默认展示的tab
    private void loadTabsInfo() {
        // zip waits for one value from each of the three lists. The work runs on the io scheduler
        // and the choice is applied on the main thread.
        disposeables.add(Observable.zip(getQaList(), getVisionList(), getArticleList(),
                new Function3<MyQAList, VisionEntityBoList, TwitterEntityBoList, Integer>() {
                    @Override
                    public Integer apply(@io.reactivex.annotations.NonNull MyQAList qaList,
                                         @io.reactivex.annotations.NonNull VisionEntityBoList visionList,
                                         @io.reactivex.annotations.NonNull TwitterEntityBoList articleList) throws Exception {
                        // The feed tab is the default. It loses only when the feed has no entries
                        // and no anchor room info. Then questions win over articles. For example,
                        // an empty feed, 0 questions and 5 articles gives ARTICLE_POSITION.
                        int position = VISION_POSITION;
                        if ((visionList == null || visionList.getEntityList() == null || visionList.getEntityList().size() == 0)
                                && visionList.getAnchorRoomBaseInfoEx() == null) {
                            if (qaList != null && qaList.getList() != null && qaList.getList().size() != 0) {
                                position = QUESTION_POSITION;
                            } else if (articleList != null && articleList.getEntityList() != null
                                    && articleList.getEntityList().size() != 0) {
                                position = ARTICLE_POSITION;
                            }
                        }
                        return position;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Integer position) throws Exception {
                        // The chosen index becomes currentIndex before the tabs are rebuilt, so
                        // getScrollableView follows the new tab.
                        currentIndex = position;
                        initTabViews(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // On any error the tabs are rebuilt on index 0 and currentIndex keeps its
                        // old value.
                        initTabViews(0);
                    }
                }));
    }

    /**
     * The parameter shadows the field. Tab labels and the two-fragment list are rebuilt, and
     * getTabFragment logs one statistics event per fragment on every call.
     */
    private void initTabViews(int currentIndex) {
        mTabTypes = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.myforum_groupvalues)));
        // fragments
        fragments = new ArrayList<>();
        fragments.add(getTabFragment(0));
        fragments.add(getTabFragment(1));
        forumTabGroupView = findViewById(R.id.button_group);
        forumTabGroupView.setVisibility(View.VISIBLE);
        forumTabGroupView.setOnNightModeChanged();
        // The listener is attached before selectButton, so if the group reports the selection it
        // reaches onButtonSelected.
        forumTabGroupView.setForumButtonSelectedListener(this);
        forumTabGroupView.selectButton(currentIndex);
    }

    /**
     * Wires the overlay title bar that replaces the hidden action bar: back closes the screen and
     * the menu icon opens the popup menu.
     */
    private void initTitleTab() {
        title_tab = findViewById(R.id.title_tab);
        back = findViewById(R.id.back);
        menu = findViewById(R.id.menu);
        name = findViewById(R.id.name);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.this.finish();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }

    @SuppressLint("RestrictedApi")
    private void showPopupMenu(View view) {
        // Built fresh on each tap from a separate menu resource. Edit shows only on one's own
        // profile and blacklist only on others.
        final PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.activity_user_profile_menu2, popupMenu.getMenu());
        MenuItem editItem = popupMenu.getMenu().findItem(R.id.profile_menu_edit);
        MenuItem blackItem = popupMenu.getMenu().findItem(R.id.profile_menu_blacklist);
        if (mIsLoginUser) {
            editItem.setVisible(true);
            blackItem.setVisible(false);
        } else {
            editItem.setVisible(false);
            blackItem.setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clicks go through onOptionsItemSelected, so the popup and the options menu share
                // one handler. Returning false leaves the event unconsumed.
                onOptionsItemSelected(item);
                popupMenu.dismiss();
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popup) {
            }
        });
        // 通过反射强制显示菜单图标
        try {
            // Reads the private mPopup field of the support PopupMenu to force icons on. If the
            // field is missing or inaccessible, the stack trace is printed and the menu shows
            // without icons.
            Field popupField = popupMenu.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            ((MenuPopupHelper) popupField.get(popupMenu)).setForceShowIcon(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    private LinearLayout bottomBarView;
    private View bottomBarDiv;

    /**
     * Binds every view the loaders and night-mode code write to. The follow, message and
     * add-friend listeners are set only for visitors, so those buttons do nothing on one's own
     * profile.
     */
    private void initView() {
        bottomBarView = (LinearLayout) findViewById(R.id.bottombar);
        bottomBarDiv = findViewById(R.id.bottombardiv);
        btnFollow = (TextView) findViewById(R.id.btn_follow);
        btnSendMsg = (TextView) findViewById(R.id.btn_send_msg);
        btnAddFriend = (TextView) findViewById(R.id.btn_add_friend);
        mAvatarView = findViewById(R.id.header_layout);
        ivHeaderTop = mAvatarView.findViewById(R.id.iv_header_top);
        ivHeaderTop.setOnClickListener(this);
        mAvatar = mAvatarView.findViewById(R.id.avatar);
        mAvatar.setOnClickListener(this);
        tyNameTv = mAvatarView.findViewById(R.id.ty_name);
        rankLevelTv = mAvatarView.findViewById(R.id.user_level_1);
        creationLevelView = mAvatarView.findViewById(R.id.creation_level);
        ivCompanyVerify = mAvatarView.findViewById(R.id.iv_company_verify);
        initTitleTab();
        if (mIsLoginUser) {
            bottomBarView.setVisibility(View.GONE);
            bottomBarDiv.setVisibility(View.GONE);
        } else {
            bottomBarView.setVisibility(View.VISIBLE);
            bottomBarDiv.setVisibility(View.VISIBLE);
            btnFollow.setOnClickListener(this);
            btnSendMsg.setOnClickListener(this);
            btnAddFriend.setOnClickListener(this);
        }
        findViewById(R.id.guest_bottom).setVisibility(mIsLoginUser ? View.GONE : View.VISIBLE);

        tvMood = findViewById(R.id.tv_personal_page_intro);
        layoutMood = findViewById(R.id.layout_mood);
        ivMood = findViewById(R.id.iv_mood);
        tvMood.setOnClickListener(this);
        layoutMood.setOnClickListener(this);

        scrollableLayout = findViewById(R.id.scrollableLayout);
        // ScrollableLayout asks this activity for the inner scrolling view through
        // getScrollableView.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        scrollableLayout.setOnScrollListener(this);
        // Posted so it runs after layout, once title_tab has a measured height. For example, a 144
        // px title bar gives an added header height of 154.
        scrollableLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollableLayout.setAddHeaderHeight(title_tab.getMeasuredHeight() + 10);
            }
        });

        tyWenxueView = findViewById(R.id.ty_wenxue_layout);
        tyWenxueView.setOnClickListener(this);
        wenxueDivider = findViewById(R.id.wenxue_divider);

        // The row is visible only for this one account id, and the shared header divider is shown
        // along with it.
        if (TY_WENXUE_ID.equals(String.valueOf(mUser.getLoginId()))) {
            tyWenxueView.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_bottom_header).setVisibility(View.VISIBLE);
        } else {
            tyWenxueView.setVisibility(View.GONE);
        }
        dailyView = findViewById(R.id.ty_ribao_layout);
        dailyView.setOnClickListener(this);
        mTextViewDownload = findViewById(R.id.download);
        mTextViewDailyTitle = findViewById(R.id.ribao_title);
        dailyDivider = findViewById(R.id.ribao_divider);

        if (TY_DAILY_ID.equals(String.valueOf(mUser.getLoginId()))) {
            dailyView.setVisibility(View.VISIBLE);

            findViewById(R.id.divider_bottom_header).setVisibility(View.VISIBLE);
            // The label is computed now and again 1000 ms later, because install and download
            // state may change meanwhile.
            toShowText();
            // 为了确保展示出正确的 “打开/下载”
            mTextViewDownload.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toShowText();
                }
            }, 1000);
        } else {
            dailyView.setVisibility(View.GONE);
        }

        // The observer is registered only for this account id. onDestroy unregisters it under the
        // same condition, and onResume checks it for null.
        if (TY_DAILY_ID.equals(String.valueOf(mUser.getLoginId()))) {
            mDownloadAppObserver = new DownloadAppObserver(null, this, mDownListener);
            this.getContentResolver().registerContentObserver(Constants.CONTENT_URI, true, mDownloadAppObserver);
        }
        tvToQuestion = (TextView) findViewById(R.id.tv_to_question);
        tvQuestionType = (TextView) findViewById(R.id.tv_question_type);
        tvQuestionPrice = (TextView) findViewById(R.id.tv_question_price);
        layoutQuestion = findViewById(R.id.layout_question);
        dividerQuestionTop = findViewById(R.id.divider_question_top);
        tvToQuestion.setOnClickListener(this);
        lineHeadBottom = findViewById(R.id.line_head_bottom);
        // Runs last, because it styles nearly every view bound above, including the bottom bar,
        // question row and header line.
        onNightModeChanged();
        // The helper targets the header image view. uploadUserProfileCover later asks it whether a
        // picture exists and uploads it.
        takePictureHelper = new TakePictureHelper(this, mConfiguration, ivHeaderTop, 2217);
    }

    /**
     * Empty text adds no listener. The work waits for a layout pass, because line count and line
     * width are unknown before one.
     */
    public void moodGlobalLayout(Context context, TextView textView,int maxLines,String text) {
        if (TextUtils.isEmpty(text)){
            return;
        }
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint textPaint = textView.getPaint();
                int qmuiSpace15 = ContextUtils.dip2px(context, 15);
                int qmuiSpace4 = ContextUtils.dip2px(context, 4);
                float availablePaintWidth = textView.getPaint().measureText(text);
                // At or past maxLines, the width is capped at maxLines full first lines minus room
                // for a 15 dp icon and a 4 dp gap. With a 600 px line, 2 lines and density 2, the
                // cap is 1200 - 38 = 1162 px, so a 1500 px text is ellipsized to 1162. Below
                // maxLines the text's own width is used and nothing is cut.
                if (textView.getLineCount() >= maxLines) {
                    float lineWidth = textView.getLayout().getLineWidth(0);
                    float maxPaintWidth = lineWidth * maxLines - (qmuiSpace15 + qmuiSpace4);
                    if (availablePaintWidth > maxPaintWidth) {
                        availablePaintWidth = maxPaintWidth;
                    }
                }
                CharSequence ellipsizeText = TextUtils.ellipsize(text, textPaint, availablePaintWidth, TextUtils.TruncateAt.END);
                // "edit" is four placeholder characters that the image span covers, from the end
                // of the ellipsized text to the end of the string.
                SpannableString spannable = new SpannableString(ellipsizeText +"edit");
                Drawable editDrawable = getResources().getDrawable(R.drawable.ic_mood_edit);
                editDrawable.setBounds(0, 0, qmuiSpace15, qmuiSpace15);
                spannable.setSpan(new ClickableImageSpan(editDrawable, qmuiSpace4) {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the icon opens the mood editor for this user.
                        // ClickableMovementMethod is what makes the span receive the tap.
                        ActivityBuilder.startPublishMoodActivity(UserProfileActivity.this, mUser);
                    }
                }, ellipsizeText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMood.setText(spannable);
                tvMood.setMovementMethod(ClickableMovementMethod.getInstance().setClickListener(UserProfileActivity.this));
                // Removed after the first run, so later layouts do not rebuild the span. Before
                // API 16 only the older method name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private ScrollableLayout scrollableLayout;

    /**
     * Fills the header from account info. A missing user name is taken from it, and the rank badge
     * shows only for a level above 0.
     */
    private void bindDataToHeaderView(RalvonexAccountInfoBo ralvonexAccountInfoBo) {
        if (TextUtils.isEmpty(mUser.getUserName())) {
            mUser.setUserName(ralvonexAccountInfoBo.getUserName());
        }
        AvatarImageUtils.showBigAvatar(this, mAvatar, mUser.getLoginId());
        tyNameTv.setText(ralvonexAccountInfoBo.getUserName());

        int rankLevel = ralvonexAccountInfoBo.getRankLevel();
        if (rankLevel > 0) {
            rankLevelTv.setVisibility(View.VISIBLE);
            rankLevelTv.bindView(rankLevel);
        } else {
            rankLevelTv.setVisibility(View.GONE);
        }

        // The share helper is rebuilt on every bind with the current company id and name. The
        // share URL is the fixed prefix plus the login id, and the image is the small avatar URL.
        if (ralvonexAccountInfoBo != null) {
            RalvonexAccountShareExecutor ralvonexAccountShareExecutor = new RalvonexAccountShareExecutor(this,
                    String.valueOf(ralvonexAccountInfoBo.getCompanyId()), ralvonexAccountInfoBo.getCompanyName(), 1);
            shareDialogHelper = new RalvonexAccountShareDialogHelper(this,
                    ralvonexAccountShareExecutor, 1,
                    String.valueOf(ralvonexAccountInfoBo.getCompanyId()), null, mUser);
            shareDialogHelper.setTitle(ralvonexAccountInfoBo.getUserName());
            String shareUrl = HTTP_PREFIX_USER_TOUCH + mUser.getLoginId();
            shareDialogHelper.setUrl(shareUrl);
            shareDialogHelper.setImgPath(AvatarImageUtils.getSmallAvatarUrl(this, mUser.getLoginId()));
            shareDialogHelper.setSummary(getString(R.string.profile_share_summary));
        }
    }

    private TextView btnAddFriend;
    View tyWenxueView;

    /**
     * One responder request runs on the io scheduler. Both success and error end in
     * showQuestionLayout, and the error path passes null, which hides the row.
     */
    private void loadResponder(final int userid) {
        disposeables.add(Observable.create(new ObservableOnSubscribe<ClientRecvObject>() {
                    @Override
                    public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ClientRecvObject> emitter) throws Exception {
                        emitter.onNext(QuestionConnector.getResponder(UserProfileActivity.this, userid,LoginUserManager.getLoginUser(mConfiguration)));
                        emitter.onComplete();

                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientRecvObject>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ClientRecvObject clientRecvObject) throws Exception {
                        showQuestionLayout(clientRecvObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        showQuestionLayout(null);
                    }
                }));
    }

    /**
     * The row shows only for a responder with a non-zero id. The price line appears only for a fee
     * above 0, formatted through the tya_unit string.
     */
    private void showQuestionLayout(ClientRecvObject clientRecvObject) {
        Responder responder = null;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ResponderInfo responderInfo = (ResponderInfo) clientRecvObject.getClientData();
            if (responderInfo != null) {
                responder = responderInfo.getResponder();
            }
        }
        if (responder == null || responder.getId() == 0) {
            layoutQuestion.setVisibility(View.GONE);
            dividerQuestionTop.setVisibility(View.GONE);
        } else {
            layoutQuestion.setVisibility(View.VISIBLE);
            dividerQuestionTop.setVisibility(View.VISIBLE);
            if (responder.getInviteFee() > 0) {
                tvQuestionPrice.setVisibility(View.VISIBLE);
                tvQuestionPrice.setText(String.format(getString(R.string.tya_unit), responder.getInviteFee()));
            } else {
                tvQuestionPrice.setVisibility(View.GONE);
            }
            tvQuestionType.setText(String.format(getString(R.string.ralvonex_account_resopnder_tagname), responder.getTagName()));
            // The tag carries the responder to the tv_to_question click, which opens the question
            // screen with its id, fee and name.
            tvToQuestion.setTag(responder);
        }
    }


    /**
     * Reloads the header data and asks each tab fragment to reload, but only fragments already
     * added to the activity. The casts rely on index 0 being the article fragment and index 1 the
     * reply fragment.
     */
    private void refreshData() {
        loadUserInfo();
        if (fragments != null) {
            RalvonexAccountArticleFragment ralvonexAccountArticleFragment = (RalvonexAccountArticleFragment) fragments.get(0);
            if (ralvonexAccountArticleFragment != null && ralvonexAccountArticleFragment.isAdded()) {
                ralvonexAccountArticleFragment.loadData();
            }
            UserProfileReplyListFragment replyFragment = (UserProfileReplyListFragment) fragments.get(1);
            if (replyFragment != null && replyFragment.isAdded()) {
                replyFragment.loadData();
            }
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.profile_title_back);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_user_profile_bar_title, null);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        tvTitleBar = view.findViewById(R.id.anctionbar_title);
    }


    private void setActionBarTitleByRatio(float ratio) {
        if (title_tab != null) {

            // alpha = min(255, ratio * 255 * 1.6), so the bar is fully white from ratio 0.625. For
            // example, ratio 0.3 gives 122, which stays below 150 and keeps the light icons and
            // empty title. Ratio 0.4 gives 163 and switches to dark icons and the name.
            double value = ratio * 255F;

            value = value * 1.6;
            int alpha = (int) (value > 255 ? 255 : value);

            title_tab.setBackgroundColor(Color.argb(alpha,255,255,255));

            if(alpha > 150){
                name.setTextColor(0xFF000000);
                back.setImageResource(R.drawable.title_back);
                menu.setImageResource(R.drawable.menu_more);
                if (mRalvonexAccountInfoBo != null) {
                    // The company name is shown unless it is empty or the literal text "null";
                    // otherwise the user name is used.
                    if (!TextUtils.isEmpty(mRalvonexAccountInfoBo.getCompanyName()) && !"null".equals(mRalvonexAccountInfoBo.getCompanyName())) {
                        name.setText(mRalvonexAccountInfoBo.getCompanyName());
                    } else {
                        name.setText(mRalvonexAccountInfoBo.getUserName());
                    }
                }
            } else {
                name.setTextColor(0xFFFFFFFF);
                back.setImageResource(R.drawable.profile_title_back);
                menu.setImageResource(R.drawable.profile_menu_more);
                name.setText("");
            }
        }
    }

    /**
     * Alpha is ratio * 255, for example 127 at ratio 0.5. The drawable is applied only when an
     * action bar exists.
     */
    private void setActionBarAlpha(float ratio) {
        ActionBar actionBar = getSupportActionBar();
        int rgb = getResources().getColor(StyleUtils.getUpbarWhiteColorRes(this));
        mActionBarBackgroundDrawable = new ColorDrawable(rgb);
        mActionBarBackgroundDrawable.setAlpha((int) (ratio * 255));
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
        }
    }

    /**
     * Does nothing until onUpdateUserInfo has delivered ralvonexUserBo, so an early tap on the
     * avatar is ignored.
     */
    public void edit() {
        if(ralvonexUserBo == null){
            return;
        }
        ActivityBuilder.showMyProfileActivity(this, mUser, ralvonexUserBo, mIsFastUserAndNameChangeable, mIsLoginUser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ACTIVITY_RESULT_EDIT_USER_AVATAR) {
            com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoaderUtils.createImageLoader(this);
            int userId = LoginUserManager.getLoginedUserId(mConfiguration);
            // Evicts both small and big avatar URLs from the image loader's memory and disk caches
            // so the next display fetches the new avatar. It uses the logged-in id, which equals
            // the shown user only on one's own profile.
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AvatarImageUtils.getSmallAvatarUrl(UserProfileActivity.this, userId), loader.getMemoryCache()); com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AvatarImageUtils.getSmallAvatarUrl(UserProfileActivity.this, userId), loader.getDiskCache());
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(AvatarImageUtils.getBigAvatarUrl(UserProfileActivity.this, userId), loader.getMemoryCache()); com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(AvatarImageUtils.getBigAvatarUrl(UserProfileActivity.this, userId), loader.getDiskCache());
            if (mRalvonexAccountInfoBo != null) {
                bindDataToHeaderView(mRalvonexAccountInfoBo);
            }
            // A broadcast tells other screens listening for this action to refresh the avatar.
            sendBroadcast(new Intent("cn.ralvonex.light.refresh.avatar"));
        } else if (requestCode == 2110) {
            // The screenshot share helper is created once and reused. It shares the company name
            // and summary with the profile URL, and the dialog opens only when the result carries
            // an image path in "constant_value".
            if (mShareScreenShotDialogHelper == null) {
                ShareDialogHelper shareDialogHelper = new ShareDialogHelper(this,
                        new ShareImageExecutor(this).setScreenshot(true), ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
                mShareScreenShotDialogHelper = shareDialogHelper;
            }
            if (mRalvonexAccountInfoBo != null) {
                String shareUrl = HTTP_PREFIX_USER_TOUCH + mUser.getLoginId();
                ShareContent shareContent = new ShareContent("", "", mRalvonexAccountInfoBo.getCompanyName(),
                        shareUrl, mRalvonexAccountInfoBo.getCompanySummary());
                mShareScreenShotDialogHelper.setShareContent(shareContent);
                String imgPath = null;
                if (data != null) {
                    imgPath = data.getStringExtra("constant_value");
                    mShareScreenShotDialogHelper.showShareDialog(imgPath);
                }
            }
        } else if (requestCode == 1011) {
            animationUtils.prepareAnimation(data);
        } else {
            // These request codes come from the picture helper's pickers and are handed back to
            // it. 3026 instead forwards the raw result to IssueImageActivity inside a bundle.
            switch (requestCode) {
                case 3022:
                case 3027:
                case 4023:
                    takePictureHelper.onActivityResult(requestCode, resultCode, data);
                    break;
                case 3026:
                    if (resultCode != 0) {
                        Intent intent = new Intent();
                        intent.setClass(this, IssueImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("requestcode", requestCode);
                        bundle.putInt("resultcode", resultCode);
                        bundle.putParcelable("pictureview_data", data);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
                // Following needs a login. A guest is sent to the login screen with request 2 and
                // nothing else happens.
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    ActivityBuilder.showLoginActivity(this, 2);
                    return;
                }
                final User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                // Unfollowing asks for confirmation first, and only which == 1 proceeds. Following
                // starts at once. Both outcomes come back through onFollowTaskDealtSuccess or
                // onUnfollowTaskDealtSuccess.
                if (mIsFollowed) {
                    MessageDialog unfollowDialog = new MessageDialog(this);
                    unfollowDialog.setTitle(R.string.profile_cancelfollow_msgdialog_title);
                    unfollowDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                UserEventStatistics.stateMyEvent(UserProfileActivity.this, R.string.stat_mytianya_my_profile_cancel_followed);
                                
                                new RelationAsyncTask(UserProfileActivity.this, loginUser, mUser.getLoginId(),
                                        UserProfileActivity.this, "unfollow",
                                        getString(R.string.operating), v) {
                                    @Override
                                    protected Dialog onCreateProgressDialog(Activity activity, String message) {
                                        return new LoadDataAsyncTaskDialog(activity, message);
                                    }
                                }.execute();
                            }
                        }
                    });
                    unfollowDialog.show();
                } else {
                    UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_my_profile_followed);
                    new RelationAsyncTask(UserProfileActivity.this, loginUser, mUser.getLoginId(), this,
                            "follow", getString(R.string.operating), v) {
                        @Override
                        protected Dialog onCreateProgressDialog(Activity activity, String message) {
                            return new LoadDataAsyncTaskDialog(activity, message);
                        }
                    }.execute();
                    break;
                }
                break;
            case R.id.btn_send_msg:
                // After login, CheckActivedUtils decides. Only a positive result opens the message
                // screen, which is told whether this user is blacklisted.
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    ActivityBuilder.showLoginActivity(this, 2);
                    return;
                } else {
                    CheckActivedUtils.checkUserActived(this, mConfiguration,
                            new CheckActivedUtils.ActiveCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        UserEventStatistics.stateMyEvent(UserProfileActivity.this, R.string.stat_mytianya_my_profile_sendmsg);
                                        ActivityBuilder.showIssueMessageActivity(UserProfileActivity.this,
                                                mUser.getLoginId(), mUser.getUserName(), 0,
                                                mIsLoginUser, mIsInBlack);
                                    }
                                }
                            });
                }
                break;
            case R.id.btn_add_friend:
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    ActivityBuilder.showLoginActivity(this, 2);
                    return;
                }

                // When already friends, the button does nothing. Otherwise UserAddFriendActivity
                // receives the same user extra this screen was started with.
                if (!mIsFriend) {
                    Intent intentToAddFriend = new Intent(this, UserAddFriendActivity.class);
                    intentToAddFriend.putExtra("constant_user", mUser);
                    startActivity(intentToAddFriend);
                }
                break;
            case R.id.avatar:
                edit();
                break;
            // The owner picks a new local picture. A visitor gets a save option only when a cover
            // URL is known, and only the first list entry saves it.
            case R.id.iv_header_top:
                if (mIsLoginUser) {
                    takePictureHelper.takeLocalPicture();
                } else if (!TextUtils.isEmpty(coverUrl)) {
                    SingleListDialog dialog = new SingleListDialog(this);
                    dialog.setTitleVisible(false);
                    dialog.setListEntries(getResources().getStringArray(R.array.profile_cover), new OnDialogItemClickListener() {
                        @Override
                        public void onItemClickListener(int position) {
                            if (position == 0) {
                                downloadConver();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.layout_mood:
            case R.id.tv_personal_page_intro:
                ActivityBuilder.startUserMoodListActivity(this, mUser);
                break;
            case R.id.ty_ribao_layout:
                // 此处的显示 只是为了界面做一下区分 下载失败后需要让此处再显示出下载字样
                if (mTextViewDownload.getText().equals(getString(R.string.open_ribao))) {
                    UserEventStatistics.stateNewMicroBBSEvent(UserProfileActivity.this, R.string.stat_new_microbbs_click_opendaily);
                    PackageUtils.startDailyApp(UserProfileActivity.this);
                } else if (mTextViewDownload.getText().equals(getString(R.string.download_ribao))) {
                    UserEventStatistics.stateNewMicroBBSEvent(UserProfileActivity.this, R.string.stat_new_microbbs_click_downloaddaily);

                    // The id is stored in the configuration so onResume can hand it back to the
                    // observer, and the label switches to "downloading" at once.
                    long downLoadId = PackageUtils.downloadRalvonexApp(UserProfileActivity.this);
                    mConfiguration.setDownloadTYDLId(downLoadId);

                    mDownloadAppObserver.updateDownloadId(downLoadId);
                    mDownloadAppObserver.queryDownloadStatus(downLoadId);
                    mTextViewDownload.setText(getString(R.string.downloading_ribao));

                }
                break;
            case R.id.ty_wenxue_layout:
                UserEventStatistics.stateNewMicroBBSEvent(UserProfileActivity.this, R.string.stat_new_microbbs_click_enterwenxue);
                String wenxueUrl = "http://book.forum.example/m/";
                ActivityBuilder.showWebActivity(UserProfileActivity.this, wenxueUrl, WebViewActivity.WebViewEnum.WEB);
                break;
            case R.id.tv_fans:
                Intent fansIntent = new Intent(this, FriendListActivity.class);
                fansIntent.putExtra("constant_title", getString(R.string.fans));
                fansIntent.putExtra("constant_type", "fans");
                fansIntent.putExtra("IS_PINYIN_SORTED", true);
                fansIntent.putExtra("Launch_parent", "ProfileTabFragment");
                startActivity(fansIntent);
                break;
            case R.id.tv_follow:
                Intent followIntent = new Intent(this, FriendListActivity.class);
                followIntent.putExtra("constant_title", getString(R.string.follows));
                followIntent.putExtra("constant_type", "follow");
                followIntent.putExtra("IS_PINYIN_SORTED", true);
                followIntent.putExtra("Launch_parent", "ProfileTabFragment");
                startActivity(followIntent);
                break;
            // The tag is set only by showQuestionLayout. Without it, or with a responder id of 0,
            // the tap is ignored.
            case R.id.tv_to_question:
                Responder responder = (Responder)v.getTag();
                if (v.getTag() == null || responder == null) {
                    return;
                }
                if (responder.getId() != 0) {
                    ActivityBuilder.showQuestionActivity(this, responder.getId(), responder.getInviteFee(), responder.getName());
                }
                break;

        }
    }

    /**
     * Copies the cover from the image loader's disk cache into the media directory and registers
     * it with MediaStore. With an empty coverUrl, only a network toast is shown.
     */
    private void downloadConver() {
        if (!TextUtils.isEmpty(coverUrl)) {
            disposeables.add(Observable.create(
                    new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
                            try {
                                com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoaderUtils.createImageLoader(UserProfileActivity.this);
                                File file = loader.getDiskCache().get(coverUrl);
                                String savePath = FileUtils.fixMediaDir(UserProfileActivity.this);
                                // The suffix keeps the dot. For a URL ending in "b.png" and a time
                                // value of 123456, the file name is "123456.png". A URL with no
                                // dot makes substring(-1) throw, which ends in the failure toast.
                                int suffixPos = coverUrl.lastIndexOf('.');
                                String suffix = coverUrl.substring(suffixPos);
                                String name = System.currentTimeMillis() + suffix;
                                String fpath = savePath + name;
                                File savedFile = new File(fpath);
                                FileUtils.copyFile(file, savedFile);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Images.Media.DATA, fpath);
                                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                // A null insert result turns into NullCoverException, so the user
                                // sees the save-failure toast.
                                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                if (uri != null) {
                                    BitmapUtils.refreshMedia(UserProfileActivity.this, savePath);
                                    emitter.onNext(uri.toString());
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new NullCoverException());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onError(e);
                            }

                        }
                    })
                    .compose(
                            LoadingTransformer.applyLoading(this, getString(R.string.savingpic)))
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                            ContextUtils.showToast(UserProfileActivity.this, R.string.downloadpicsuccess);
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            ContextUtils.showToast(UserProfileActivity.this, R.string.downloadsavefault);
                        }
                    }));
        } else if (!ContextUtils.checkNetworkConnection(UserProfileActivity.this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        } else {
            ContextUtils.showToast(this, R.string.networkconnecterror);
        }
    }

    /**
     * Error value for a missing cover, used as the Rx error in loadCover and downloadConver.
     */
    public static class NullCoverException extends Throwable implements Serializable {
        public NullCoverException() {
            super("user cover is null.");
        }
    }

    /**
     * Uploads the picked picture, saves its middle-size URL as the user's cover, and then reloads
     * the cover.
     */
    public void uploadUserProfileCover() {
        if (takePictureHelper.hasPic()) {
            disposeables.add(Observable.create(new ObservableOnSubscribe<PhotoBo>() {
                        @Override
                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<PhotoBo> emitter) throws Exception {
                            emitter.onNext(takePictureHelper.uploadPicture(false));
                            emitter.onComplete();
                        }
                    })
                    .map(new Function<PhotoBo, String>() {
                        @Override
                        public String apply(@io.reactivex.annotations.NonNull PhotoBo photoBo) throws Exception {
                            // A PhotoBo that carries a ClientRecvObject counts as a failed upload.
                            // An empty string marks every failure, so the subscriber needs only an
                            // emptiness check.
                            if (photoBo != null) {
                                if (photoBo.getClientRecvObject() != null) {
                                    return "";
                                }
                                String coverUrl = photoBo.getMiddleurl();
                                ClientRecvObject object = RalvonexAccountConnector.saveUserCover(UserProfileActivity.this, LoginUserManager.getLoginUser(mConfiguration), coverUrl);
                                if (object != null && object.isSuccess()) {
                                    return coverUrl;
                                }
                            }
                            return "";
                        }
                    })
                    .compose(LoadingTransformer.applyLoading(this, getString(R.string.submiting)))
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull String url) throws Exception {
                            if (!TextUtils.isEmpty(url)) {
                                ContextUtils.showToast(UserProfileActivity.this, R.string.profile_upload_cover_pic_success);
                                // After a successful save the cover is fetched again, so the cache
                                // under ralvonexUserCoverCacheKey holds the new image for the next
                                // loadCover. Nothing is emitted when the answer has no image.
                                disposeables.add(Observable.create(new ObservableOnSubscribe<String>() {
                                        @Override
                                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
                                            ClientRecvObject object = RalvonexAccountConnector.getCoverByUser(UserProfileActivity.this, LoginUserManager.getLoginUser(mConfiguration), mUser.getLoginId());
                                            if (object != null && object.isSuccess()) {
                                                RalvonexAccountCoverBo ralvonexAccountCoverBo = (RalvonexAccountCoverBo) object.getClientData();
                                                if (ralvonexAccountCoverBo != null && !TextUtils.isEmpty(ralvonexAccountCoverBo.getBgImg())) {
                                                    CacheDataManager.setDataToCache(UserProfileActivity.this, ralvonexUserCoverCacheKey, ralvonexAccountCoverBo);
                                                    emitter.onNext(ralvonexAccountCoverBo.getBgImg());
                                                }
                                            }
                                            emitter.onComplete();
                                        }
                                    })
                                    .compose(SchedulersCompat.applyIoSchedulers())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(@io.reactivex.annotations.NonNull String url) throws Exception {
                                            if (!TextUtils.isEmpty(url)) {
                                                com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
                                                builder.cacheOnDisk(true);
                                                builder.bitmapConfig(Bitmap.Config.RGB_565);
                                                com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
                                                ImageLoaderUtils.createImageLoader(UserProfileActivity.this).loadImage(coverUrl, options, null);
                                            }
                                        }
                                    }));
                            } else {
                                ContextUtils.showToast(UserProfileActivity.this, R.string.profile_upload_cover_pic_failed);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            ContextUtils.showToast(UserProfileActivity.this, R.string.profile_upload_cover_pic_failed);
                        }
                    }));

        } else {
            // Without a picked picture no request is made.
            ContextUtils.showToast(this, R.string.please_select_picture);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_profile_menu, menu);
        mBlackMenuItem = menu.findItem(R.id.profile_menu_blacklist);
        MenuItem reportItem = menu.findItem(R.id.profile_menu_report);

        mBlackMenuItem.setVisible(!mIsLoginUser);
        if (reportItem != null) {
            reportItem.setVisible(false);
        }
        MenuItem editItem = menu.findItem(R.id.profile_menu_edit);
        if (editItem != null) {
            editItem.setVisible(mIsLoginUser);
        }
        mMoreItem = menu.findItem(R.id.main_menu_more);

        if (mMoreItem != null) {
            mMoreItem.setIcon(R.drawable.profile_menu_more);
        }
        if (menu.findItem(R.id.profile_menu_redpacket) != null){
            menu.findItem(R.id.profile_menu_redpacket).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.profile_menu_blacklist:
                // Blacklisting needs a login. Otherwise addOrRemoveBlack chooses add or remove
                // from mIsInBlack.
                if (!LoginUserManager.isLogined(mConfiguration)) {
                    ActivityBuilder.showLoginActivity(this, 2);
                } else {
                    addOrRemoveBlack();
                }
                return true;
            case R.id.profile_menu_daynightmode:
                // Flips the stored night-mode flag, saved as the string "true" or "false", and
                // notifies listeners, which include this activity's onNightModeChanged.
                RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils
                        .getConfig(this);
                boolean isneedtype = !config.isNightMode();
                UserConfigurationUtils.saveConfig(this, "nightmode",
                        String.valueOf(isneedtype));
                EventHandlerManager.getInstance().notifyNightModeChanged();
                return true;

            case R.id.profile_menu_edit:
                edit();
                return true;

            case R.id.profile_menu_refresh:
                // Offline, refresh and share show a toast and return false without doing anything
                // else.
                if (!ContextUtils.checkNetworkConnection(UserProfileActivity.this)) {
                    ContextUtils.showToast(UserProfileActivity.this, R.string.noconnectionremind);
                    return false;
                }
                refreshData();
                return true;

            case R.id.menu_share:
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return false;
                }
                if (shareDialogHelper != null) {
                    shareDialogHelper.showShareDialog();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the options-menu item is retitled. The popup builds its own item from its resource each
     * time it opens.
     */
    private void updateMenu() {
        if (mBlackMenuItem != null) {
            if (mIsInBlack) {
                mBlackMenuItem.setTitle(R.string.profile_menu_deleteinblack);
            } else {
                mBlackMenuItem.setTitle(R.string.profile_menu_addinblack);
            }
        }
    }

    @Override
    public void onDestroy() {
        destroyLoadingProgress();
        if (mUser != null && TY_DAILY_ID.equals(String.valueOf(mUser.getLoginId())) && mDownloadAppObserver != null) {
            this.getContentResolver().unregisterContentObserver(mDownloadAppObserver);
        }
        EventBus.getDefault().unregister(this);
        // Disposing stops every pending Rx callback before the views go away. The picked picture
        // is cleared after that.
        if (disposeables != null && !disposeables.isDisposed()) {
            disposeables.dispose();
        }
        if (takePictureHelper != null) {
            takePictureHelper.clearPicture();
        }
        super.onDestroy();
    }

    @Override
    public void onErrorMessage(int tag, int result, final String message) {
        ContextUtils.showToast(this, message);
    }

    /**
     * Keeps the follow button in sync with subscribe changes made elsewhere. Events this activity
     * posts itself also arrive here and set the same state again.
     */
    public void onEventMainThread(TyAccountSubscribeEvent tyAccountSubscribeEvent) {
        if (tyAccountSubscribeEvent.getType() == TyAccountSubscribeEvent.SubType.TYPE_UNSUB) {
            if (tyAccountSubscribeEvent.getAnchorId() == mUser.getLoginId()) {
                mIsFollowed = false;
                updateFollowView(false);
            }
        } else if (tyAccountSubscribeEvent.getType() == TyAccountSubscribeEvent.SubType.TYPE_SUB) {
            if (tyAccountSubscribeEvent.getAnchorId() == mUser.getLoginId()) {
                mIsFollowed = true;
                updateFollowView(true);
            }
        }
    }

    @Override
    public void onFollowTaskDealtSuccess() {
        EventBus.getDefault().post(new RefreshPreferViewEvent());
        mIsFollowed = true;
        updateFollowView(true);

        TyAccountSubscribeEvent tyAccountSubscribeEvent = new TyAccountSubscribeEvent();
        tyAccountSubscribeEvent.setAnchorId(mUser.getLoginId());
        tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_SUB);
        EventBus.getDefault().post(tyAccountSubscribeEvent);
    }

    @Override
    public void onIsFastRegisterUser(boolean isFast) {
        mIsFastUserAndNameChangeable = isFast;
    }

    @Override
    public void onLoadMood(TwitterBo twitterBo) {
        if (twitterBo != null) {
            List<Object> moodIcon = UserMoodHelper.getMoodIcon(twitterBo.getoTitle());
            if (moodIcon == null) {
                layoutMood.setVisibility(View.GONE);
                return;
            }
            ivMood.setImageResource((Integer) moodIcon.get(0));
            String moodText = (String) moodIcon.get(1);
            // Only the owner gets the edit icon. The plain text is set right after the layout
            // listener is registered, so the first layout measures that text.
            if (mIsLoginUser) {
                moodGlobalLayout(this, tvMood, 2, moodText);
            }
            tvMood.setText(moodText);
            layoutMood.setVisibility(View.VISIBLE);
        } else {
            layoutMood.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNightModeChanged() {
        onNightModeChangedCoverView();
        bottomBarView.setBackgroundResource(StyleUtils.getProfileBottomBarBg(this));
        bottomBarView.setDividerDrawable(getResources().getDrawable(StyleUtils.getProfileBottomLineatlayoutDivBg(this)));
        bottomBarDiv.setBackgroundResource(StyleUtils.getProfileBottomDivBg(this));
        btnAddFriend.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(this)));
        btnSendMsg.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(this)));

        tyNameTv.setTextColor(StyleUtils.getColor(this, R.color.font_maincolor_night, R.color.color_000000));

        boolean isNightMode = UserConfigurationUtils.getConfig(this).isNightMode();
        if (mIsFollowed) {
            btnFollow.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(UserProfileActivity.this)));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.ic_profile_followed_night : R.drawable.ic_profile_followed), null, null, null);
        } else {
            btnFollow.setTextColor(getResources().getColor(R.color.color_blue_308ee3));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.profile_add_follow_blue),
                    null, null, null);
        }
        if (mIsFriend) {
            btnAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.profile_is_friends_night : R.drawable.profile_is_friends), null, null, null);
        } else {
            btnAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.profile_add_friends_night : R.drawable.profile_add_friends), null, null, null);
        }
        btnSendMsg.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                isNightMode ? R.drawable.ic_profile_sendmsg_night : R.drawable.ic_profile_sendmsg_normal),
                null, null, null);
        setActionBarAlpha(ratio);
        if (forumTabGroupView != null) {
            forumTabGroupView.setOnNightModeChangedProfie();
            forumTabGroupView.setSelection(currentIndex);
        }

        tvMood.setTextColor(StyleUtils.getColorOnMode(this, R.color.color_444444));
        findViewById(R.id.divider_bottom_header).setBackgroundColor(getResources().getColor(StyleUtils.getUserProfileListDivRes(this)));
        mAvatarView.findViewById(R.id.avatar_layout).setBackgroundColor(getResources().getColor(StyleUtils.getCommenColorfffff(this)));
        if (scrollableLayout != null){
            scrollableLayout.setBackgroundColor(getResources().getColor(StyleUtils.getUserProfileBackgroundColor(this)));
        }
        // The extra rows are restyled only for the account ids that show them, mirroring the
        // checks in initView.
        if (TY_WENXUE_ID.equals(String.valueOf(mUser.getLoginId()))) {
            // 微文学
            tyWenxueView.setBackgroundResource(StyleUtils.getProfileBottomBarBg(this));
            wenxueDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
        }
        if (TY_DAILY_ID.equals(String.valueOf(mUser.getLoginId()))) {
            dailyView.setBackgroundResource(StyleUtils.getProfileBottomBarBg(this));
            dailyDivider.setBackgroundResource(StyleUtils.getListDivRes(this));
            mTextViewDailyTitle.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
        }

        tvQuestionType.setTextColor(getResources().getColor((StyleUtils.getCommenColor44444(this))));
        tvToQuestion.setTextColor(getResources().getColor(StyleUtils.getCommenColoraaaaaa(this)));
        layoutQuestion.setBackgroundResource(StyleUtils.getCommenColorfffff(this));
        dividerQuestionTop.setBackgroundColor(getResources().getColor(StyleUtils.getCommenColorefefef(this)));
        lineHeadBottom.setBackgroundColor(getResources().getColor(StyleUtils.getCommenColorefefef(this)));
        setActionBarTitleByRatio(ratio);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            if (1021 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.takePhoto();
                }
            } else if (1020 == requestCode) {
                if (takePictureHelper != null) {
                    takePictureHelper.getPicFromPhone();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TY_DAILY_ID.equals(String.valueOf(mUser.getLoginId())) && mDownloadAppObserver != null) {
            long lastDownloadId = mConfiguration.getDownloadTYDLId();
            mDownloadAppObserver.updateDownloadId(lastDownloadId);
            mDownloadAppObserver.queryDownloadStatus(lastDownloadId);
            toShowText();
        }
    }

    @Override
    public void onScroll(int y, int max) {
        //title跟随
        ratio = (float) y / max;
        setActionBarTitleByRatio(ratio);
    }

    @Override
    public void onUnfollowTaskDealtSuccess(int loginId) {
        EventBus.getDefault().post(new RefreshPreferViewEvent());
        mIsFollowed = false;
        updateFollowView(false);

        TyAccountSubscribeEvent tyAccountSubscribeEvent = new TyAccountSubscribeEvent();
        tyAccountSubscribeEvent.setAnchorId(loginId);
        tyAccountSubscribeEvent.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
        EventBus.getDefault().post(tyAccountSubscribeEvent);
    }

    @Override
    public void onUpdateBlackBtn(boolean isInBlack) {
        // 更新是否在黑名单里面
        mIsInBlack = isInBlack;
        updateMenu();

        EventBus.getDefault().post(new UpdateBlackRelationEvent(mIsInBlack));
    }

    @Override
    public void onUpdateBlackRelation(UserBlackRelation userBlackRelation) {
        if (userBlackRelation == null) {
            return;
        }
        mIsInBlack = userBlackRelation.isInBlack();
        updateMenu();
        mController.loadRelation();
    }

    @Override
    public void onUpdateBuluoCount(MicrobbsCounts microbbsCounts) {
    }

    @Override
    public void onUpdateFriendBtn() {
        mController.loadRelation();
    }

    @Override
    public void onUpdateMoreUserInfo(RalvonexUserBo ralvonexUserBo) {
    }

    @Override
    public void onUpdateNoteCount(UserComposeCount userComposeCount) {
    }

    @Override
    public void onUpdateRelation(boolean isFriend, boolean isFollowed) {
        updateFollowView(isFollowed);
        mIsFollowed = isFollowed;
        updateAddFriendView(isFriend);
        mIsFriend = isFriend;
    }

    @Override
    public void onUpdateUserInfo(RalvonexUserBo ralvonexUserBo) {
        if (ralvonexUserBo == null) {
            return;
        }
        this.ralvonexUserBo = ralvonexUserBo;

        creationLevelView.bindView( ralvonexUserBo.getGrowGrade());

        UserVerify userVerify = this.ralvonexUserBo.getVerify();
        if (userVerify != null && "1".equals(userVerify.getBtype())) {
            ivCompanyVerify.setVisibility(View.VISIBLE);
        } else {
            ivCompanyVerify.setVisibility(View.GONE);
        }
        destroyLoadingProgress();
    }

    @Override
    public View getScrollableView() {
        if (fragments == null) {
            return null;
        }
        switch (currentIndex) {
            case ISSUE_TYPE:
                return ((RalvonexAccountArticleFragment) fragments.get(0)).getSrcowView();
            case REPLY_TYPE:
                return ((UserProfileReplyListFragment) fragments.get(1)).getSrcowView();
            default:
                break;
        }
        return null;
    }


    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object object) {
        if (object == null) {
            return null;
        }
        ClientRecvObject clientRecvObject = null;
        switch (((TaskData) object).getType()) {
            case TYPE_LOAD_USER_INFO:
                EntityCacheject entity = CacheDataManager.getDataFromCache(UserProfileActivity.this, ralvonexUserInfoCacheKey);
                if (entity != null && entity.getCacheData() != null) {
                    task.publishProcessData((Entity) entity.getCacheData());
                }
                clientRecvObject = RalvonexAccountConnector.getRalvonexDetailInfo(this, String.valueOf(mUser.getLoginId()), LoginUserManager.getLoginUser(mConfiguration));
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    Entity ralvonexAccountInfoNew = (Entity) clientRecvObject.getClientData();
                    CacheDataManager.setDataToCache(UserProfileActivity.this, ralvonexUserInfoCacheKey, ralvonexAccountInfoNew);
                    task.publishProcessData(ralvonexAccountInfoNew);
                }
                break;

            case TYPE_BLUR:
                // Scales mBitmap down by scaleRatio and blurs it. For example, 720x480 becomes
                // 360x240 before blurring. The result is published as a Drawable for the header
                // image.
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / scaleRatio, mBitmap.getHeight() / scaleRatio,
                        false);
                Bitmap blurBitmap = FastBlurUtil.doBlur(scaleBitmap, blurRadius, true);
                //将以上得到的Bitmap转换为Drawable
                Drawable drawable = new BitmapDrawable(blurBitmap);
                task.publishProcessData(drawable);
                break;
        }
        return clientRecvObject;
    }

    /**
     * A null info value keeps the previous mRalvonexAccountInfoBo. The loading dialog closes on the
     * first update of either kind, so a fast blur can close it before the user info arrives.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object object, Object... values) {
        switch (((TaskData) object).getType()) {
            case TYPE_LOAD_USER_INFO:
                // 对象发生变化
                Entity ralvonexAccountInfoNew = (Entity) values[0];
                if (ralvonexAccountInfoNew != null) {
                    mRalvonexAccountInfoBo = (RalvonexAccountInfoBo) ralvonexAccountInfoNew;
                }
                if (mRalvonexAccountInfoBo != null) {
                    bindDataToHeaderView(mRalvonexAccountInfoBo);
                }
                break;
            case TYPE_BLUR:
                Drawable drawable = (Drawable) values[0];
                // Shows the blurred image in the header view that loadCover also writes to.
                ivHeaderTop.setImageDrawable(drawable);
                break;
        }

        destroyLoadingProgress();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object object, Object data) {
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object object) {
    }

    Dialog progressDialog;

    @Override
    public void onTaskDealtFailed(View v) {
    }

    /**
     * Safe to call more than once. Clearing the field makes later calls do nothing.
     */
    private void destroyLoadingProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * The dialog can be cancelled by the user. Anything thrown by show is printed and ignored, and
     * progressDialog stays set so destroyLoadingProgress can still clear it.
     */
    private void showLoadingProgress() {
        progressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));

        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            try {
                progressDialog.show();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate, refreshData and UserProfileChangedEvent. Relation and blacklist are
     * loaded only when a logged-in user views someone else's profile.
     */
    private void loadUserInfo() {
        TaskData taskData = new TaskData(TYPE_LOAD_USER_INFO);
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
        loadDataAsyncTask.execute();
        if (!mIsLoginUser && LoginUserManager.isLogined(mConfiguration)) {
            mController.loadRelation();
            mController.loadBlack();
        }
        mController.loadUserInfo();
        mController.CheckIsFastRegisterUser();
    }

    @Override
    public void onButtonSelected(View indicatorButton, View v, String groupText, String typeValue) {
        for (int i = 0; i < mTabTypes.size(); i++) {
            if (mTabTypes.get(i).equals(groupText)) {
                changeTab(i);
                break;
            }
        }
    }


    /**
     * currentIndex changes first so getScrollableView follows the new tab. The fragment's class
     * name is used as its tag, so a fragment already in the manager is found and shown instead of
     * added twice.
     */
    private synchronized void changeTab(int position) {

        currentIndex = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (mCurrentFrgment != null) {
            fragmentTransaction.hide(mCurrentFrgment);
        }
        Fragment totalfragment = fragmentManager.findFragmentByTag(fragments.get(position).getClass().getName());
        if (totalfragment == null) {
            totalfragment = fragments.get(position);
        }

        mCurrentFrgment = totalfragment;

        if (!mCurrentFrgment.isAdded()) {
            fragmentTransaction.add(R.id.flWork, mCurrentFrgment, mCurrentFrgment.getClass().getName());
        } else {
            fragmentTransaction.show(mCurrentFrgment);
        }

        // No commit while finishing. commitAllowingStateLoss lets the switch go through even after
        // state was saved.
        if (!this.isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Creates each tab fragment once and reuses it. A statistics event is logged on every call,
     * and any other position returns null.
     */
    private BaseFragment getTabFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case ISSUE_TYPE:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_forum_main);
                if (mForumIssueFragment == null) {
                    mForumIssueFragment = RalvonexAccountArticleFragment.newInstance(mUser);
                }
                fragment = mForumIssueFragment;
                break;
            case REPLY_TYPE:
                UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_forum_reply);
                if (mForumReplyFragment == null) {
                    mForumReplyFragment = UserProfileReplyListFragment.newInstence(mUser);
                }
                fragment = mForumReplyFragment;
                break;

        }
        return fragment;
    }

    /**
     * An installed app always shows "open". Otherwise only the downloading state shows
     * "downloading", and everything else shows "download".
     */
    private void toShowText() {
        if (PackageUtils.isRalvonexDailyAppInstalled(this)) {
            mTextViewDownload.setText(getResources().getString(R.string.open_ribao));
        } else {
            if (status == STATUS_DOWNLOADDING) {
                mTextViewDownload.setText(getResources().getString(R.string.downloading_ribao));
            } else {
                mTextViewDownload.setText(getResources().getString(R.string.download_ribao));
            }
        }
    }

    /**
     * The followed state has day and night icons. The not-followed state uses one blue icon and a
     * fixed blue text colour in both modes.
     */
    private void updateFollowView(boolean hasFollow) {
        boolean isNightMode = UserConfigurationUtils.getConfig(this).isNightMode();
        if (hasFollow) {
            btnFollow.setText(R.string.profile_followed);
            btnFollow.setTextColor(getResources().getColor(StyleUtils.getCommenColor44444(UserProfileActivity.this)));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.ic_profile_followed_night : R.drawable.ic_profile_followed), null, null, null);
        } else {
            btnFollow.setText(R.string.profile_addfollow);
            btnFollow.setTextColor(getResources().getColor(R.color.color_blue_308ee3));
            btnFollow.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.profile_add_follow_blue),
                    null, null, null);
        }
    }

    private void updateAddFriendView(boolean hasFriend) {
        boolean isNightMode = UserConfigurationUtils.getConfig(this).isNightMode();

        if (hasFriend) {
            btnAddFriend.setText(R.string.is_friend);
            btnAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.profile_is_friends_night : R.drawable.profile_is_friends), null, null, null);
        } else {
            btnAddFriend.setText(R.string.addasfriend);
            btnAddFriend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    isNightMode ? R.drawable.profile_add_friends_night : R.drawable.profile_add_friends), null, null, null);
        }
    }

    // 加入/从黑名单
    private void addOrRemoveBlack() {
        // Removing from the blacklist happens at once. Adding logs a statistics event and waits
        // for confirmation (which == 1) before calling the controller.
        if (mIsInBlack) {
            mController.deleteBlack();
        } else {

            UserEventStatistics.stateMyEvent(this, R.string.stat_mytianya_my_profile_addinblack);

            MessageDialog inBlackDialog = new MessageDialog(this);
            inBlackDialog.setTitle(R.string.profile_addinblack_msgdialog_title);
            inBlackDialog.setSubTitle(R.string.profile_addinblack_msgdialog_content);
            inBlackDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        mController.addToBlack();
                    }
                }
            });
            inBlackDialog.show();
        }
    }

    /**
     * Any profile change reloads the header info, relation and controller data through
     * loadUserInfo.
     */
    public void onEventMainThread(UserProfileChangedEvent event) {
        loadUserInfo();
    }

    /**
     * The company name is updated in place, then both the header and the title bar are redrawn,
     * since the title may show that name.
     */
    public void onEventMainThread(TyhNameChangedEvent tyhNameChangedEvent) {
        if (tyhNameChangedEvent != null) {
            if (mRalvonexAccountInfoBo != null) {
                mRalvonexAccountInfoBo.setCompanyName(tyhNameChangedEvent.getTyhName());
                bindDataToHeaderView(mRalvonexAccountInfoBo);
                setActionBarTitleByRatio(ratio);
            }
        }
    }

    /**
     * Only the owner's mood is reloaded, because this event concerns the logged-in user's mood.
     */
    public void onEventMainThread(LoadUserMoodEvent event) {
        if (mIsLoginUser) {
            mController.loadMood();
        }
    }

    /**
     * Emits the cached cover first, then the fetched one. A failed request or an empty image
     * counts as no cover and goes to the error path. That path loads the big avatar into the
     * header and blurs it, even when a cached cover was shown first. The cast holds because only
     * RalvonexAccountCoverBo is ever stored under this key.
     */
    private void loadCover() {
        disposeables.add(Observable.create(
                new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
                        // 优先展示缓存中的图片
                        EntityCacheject entity = CacheDataManager.getDataFromCache(UserProfileActivity.this,
                                ralvonexUserCoverCacheKey);
                        // The cached cover goes out first, so the header shows something before
                        // the network answers. The request still always runs.
                        if (entity != null && entity.getCacheData() != null) {
                            emitter.onNext(((RalvonexAccountCoverBo) entity.getCacheData()).getBgImg());
                        }
                        ClientRecvObject object = RalvonexAccountConnector.getCoverByUser(UserProfileActivity.this, LoginUserManager.getLoginUser(mConfiguration), mUser.getLoginId());

                        if (object != null && object.isSuccess()) {
                            RalvonexAccountCoverBo ralvonexAccountCoverBo = (RalvonexAccountCoverBo) object.getClientData();
                            if (ralvonexAccountCoverBo != null && !TextUtils.isEmpty(ralvonexAccountCoverBo.getBgImg())) {
                                // Only a non-empty image is cached, so the cache never holds an
                                // empty cover.
                                CacheDataManager.setDataToCache(UserProfileActivity.this, ralvonexUserCoverCacheKey, ralvonexAccountCoverBo);
                                emitter.onNext(ralvonexAccountCoverBo.getBgImg());
                                emitter.onComplete();
                            } else {
                                emitter.onError(new UserProfileActivity.NullCoverException());
                            }
                        } else {
                            emitter.onError(new UserProfileActivity.NullCoverException());
                        }
                    }
                })
                .compose(SchedulersCompat.applyIoSchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String url) throws Exception {
                        // Each emission overwrites coverUrl. When the request fails after a cached
                        // cover was shown, coverUrl keeps the cached URL and visitors can still
                        // save it.
                        coverUrl = url;
                        ImageLoaderUtils.createImageLoader(UserProfileActivity.this).displayImage(coverUrl, ivHeaderTop, AvatarImageUtils.bigAvartarOptions);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // The loaded avatar becomes the blur source, so the header ends up
                                // showing a blurred avatar instead of the default blur image.
                                mBitmap = bitmap;
                                blur(scaleRatio, blurRadius);
                            }
                        };
                        AvatarImageUtils.showBigAvatar(UserProfileActivity.this, ivHeaderTop, mUser.getLoginId(), imageLoadingListener, false);
                    }
                }));
    }

}
