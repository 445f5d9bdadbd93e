/*
 * Shows one column of an account as a header (avatar, name, follow buttons, column picture) above
 * a list of the column's entries, and opens an entry, profile or URL on click. onCreate reads the
 * account, column and creator ids from the intent, builds the views and starts the list load.
 * Every load runs as a LoadDataAsyncTaskEx carrying a TaskData type. onGetAsyncLoadData fetches by
 * that type, and the values it passes to publishProcessData are bound in
 * onAsyncLoadUpdateDataProcess, while onGetAsyncLoadDataCompleted reacts to the final
 * ClientRecvObject. The follow state depends on createUserId, which comes from the intent or from
 * the loaded account info.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RalvonexAccountColumnAdapter;
import cn.ralvonex.light.animation.AnimationUtils;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.RalvonexAccountColumnBo;
import cn.ralvonex.light.bo.RalvonexAccountColumnListBo;
import cn.ralvonex.light.bo.RalvonexAccountInfoBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.RewardHelper;
import cn.ralvonex.light.module.RalvonexUrlHandler;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.RalvonexAccountShareDialogHelper;
import cn.ralvonex.light.share.RalvonexAccountShareExecutor;
import cn.ralvonex.light.util.DaShangHongbaoUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.CircleImageView;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.log.Log;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.twitter.bo.UserRelation;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
*
* 功能说明 账号栏目文章列表页面
*/
public class RalvonexAccountColumnActivity extends ActionBarActivityBase implements AsyncLoadDataListenerEx,
View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = RalvonexAccountColumnActivity.class.getSimpleName();

    private static final int TIANYAACCOUNT_TYPE = 8;
    /**
     * Task type codes stored in TaskData. The three async callbacks each switch on them, so the
     * values must stay distinct, and a new type needs a case in every callback that should react
     * to it.
     */
    private static final int TYPE_LOAD_COLUMN_LIST_DATA = 1;
    private static final int TYPE_ADD_FOLLOW = 2;
    private static final int TYPE_DELETE_FOLLOW = 3;
    private static final int TYPE_IS_FOLLOW = 4;
    private static final int TYPE_LOAD_RALVONEX_ACCOUNT_INFO = 5;
    /**
     * Request code for the login that openNewActivity starts when a post URL needs a logged-in
     * user. onActivityResult uses it to reopen the URL held in postUrl.
     */
    private static final int POST_REQUEST_CODE = 10;

    /**
     * URLs that start with this prefix go to handlePostUrl instead of handleUrl, both when an
     * entry is opened and after the login that POST_REQUEST_CODE resumes.
     */
    private static final String HTTP_PREFIX_BULU_POST = "http://groups.bbs.example/post-";

    /**
     * Set in onCreate before initView, because changeFollowButton reads it while the header is
     * built. Every task and every login check uses it.
     */
    private ConfigurationEx mConfiguration;

    private View mHeaderView;

    private PullToRefreshListView mListView;

    private EmptyViewHelper mEmptyViewHelper;

    private Button mRefreshButton;

    /**
     * Created on the first screenshot result and reused after that. Its share content is replaced
     * on each result.
     */
    private ShareDialogHelper mShareScreenShotDialogHelper;

    // =========绑定分享==========
    private RalvonexAccountShareDialogHelper shareDialogHelper;

    // =========绑定数据==========
    private String imgUrl;
    /**
     * Set from the intent together with imgUrl. If either one is empty, initView loads the account
     * info and the header is filled from it instead.
     */
    private String title;
    private RelativeLayout relativeLayout;

    private CircleImageView avater;
    private TextView titleTv;
    private TextView followTv;
    private TextView unfollowTv;
    private ImageView imageView;

    /**
     * Holds a RalvonexAccountColumnAdapter built over entityList. Only notifyDataSetChanged is
     * called through this type.
     */
    private BaseAdapter ralvonexAccountColumnAdapter;

    private View divider;

    /**
     * The last column list bound by bindView. Screenshot sharing reads its title and article link,
     * and falls back to empty strings while it is still null.
     */
    private RalvonexAccountColumnListBo mRalvonexAccountColumnListBo;
    private RalvonexAccountInfoBo mRalvonexAccountInfoBo;
    /**
     * Rows shared with the adapter. bindView clears and refills this same list object so the
     * adapter sees the new rows after notifyDataSetChanged. Giving the field a new list would
     * leave the adapter on the old one.
     */
    private List<Entity> entityList = new ArrayList<Entity>();

    // 需要传入账号的ID和文章ID
    private String accountId;
    /**
     * Read from the intent together with accountId. A missing extra stays null, and string
     * concatenation then puts the text "null" into the cache keys.
     */
    private String columnId;

    // 需要传入账号的创建人的Id和名字
    private int createUserId;
    /**
     * createUserId is 0 when the intent lacks it. 0 means unknown: profile clicks, follow actions
     * and onResume skip their work, and the first account info that arrives replaces it.
     */
    private String createUser;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageLoaderOptions;

    private AnimationUtils mAnimationUtils;

    private RalvonexUrlHandler mRalvonexUrlHandler;

    /**
     * Kept so onNightModeChanged can recolor the icon after the menu has been built.
     */
    private MenuItem mMoreItem;

    /**
     * URL waiting for the login started with POST_REQUEST_CODE. An empty value means none is
     * waiting.
     */
    private String postUrl = "";


    /**
     * Both keys are built in onCreate from the ids, e.g. accountId "12" and columnId "3" give
     * "ralvonex_account_column_cache_12_3".
     */
    private String ralvonexAccountInfoCacheKey = "";
    private String ralvonexAccountColumnCacheKey = "";

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Shows the back action in the action bar. onOptionsItemSelected handles it as
        // android.R.id.home and finishes the activity.
        displayActionBack(getSupportActionBar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on here, except for a cancelled
        // OTHER_APP_LOGIN_REQUEST_CODE, which closes the page.
        if (resultCode == Activity.RESULT_OK) {
            // After a login the follow state may now apply to a user, so it is fetched again.
            if (requestCode == ActivityBuilder.ACTIVITY_RESULT_LOGIN) {
                // 登录后刷新关注状态
                getFollowData();
            } else if (requestCode == 1011) {
                // For request code 1011 the event is recorded, the animation is prepared from the
                // returned intent, and a popup is shown over the decor view.
                UserEventStatistics.stateRalvonexAccountEvent(this, R.string.stat_ralvonex_account_reward_column_success);
                mAnimationUtils.prepareAnimation(data);
                DaShangHongbaoUtils.showDaShangHongbaoPop(this, this.getWindow().getDecorView(), mConfiguration);
            } else if (requestCode == 4104 || requestCode == 4105) {
                // Request codes 4104 and 4105 both rebuild the creator as a User from createUserId
                // and createUser, and pass that user to RewardHelper with 0 as the last argument.
                User user = new User();
                user.setLoginId(createUserId);
                user.setUserName(createUser);
                RewardHelper.rewardUser(
                        RalvonexAccountColumnActivity.this, user, 0);
            } else if (requestCode == POST_REQUEST_CODE) { // 触屏版- 登录
                // 触屏版- 关注
                getFollowData();
                // 触屏版- 回贴
                if (!TextUtils.isEmpty(postUrl) && LoginUserManager.isLogined(mConfiguration)) {
                    // Resumes the post URL kept by openNewActivity, but only if the user really is
                    // logged in now and a URL is waiting.
                    mRalvonexUrlHandler.handlePostUrl(HTTP_PREFIX_BULU_POST, postUrl);
                }
            } else if (requestCode == ActivityBuilder.SCREENSHOT_REQUEST_CODE) {
                if (mShareScreenShotDialogHelper == null) {
                    mShareScreenShotDialogHelper = new ShareDialogHelper(this, new ShareImageExecutor(this)
                            .setScreenshot(true), ShareDialogHelper.ShareTypeEnum.SCREENSHOT);
                }
                // The column list's title and article link fill the share content once it has been
                // bound; before that they are left empty.
                ShareContent shareContent = new ShareContent("", "",
                        mRalvonexAccountColumnListBo == null ? "" : mRalvonexAccountColumnListBo.getTitle(),
                        mRalvonexAccountColumnListBo == null ? "" : mRalvonexAccountColumnListBo.getArticleLink(), "");
                mShareScreenShotDialogHelper.setShareContent(shareContent);
                // The screenshot's location is read from the "constant_value" extra and given to
                // the dialog.
                String path = data.getStringExtra("constant_value");
                mShareScreenShotDialogHelper.showShareDialog(path);
            }
        } else if (requestCode == ActivityBuilder.OTHER_APP_LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            // When the login in another app is cancelled, the activity closes rather than staying
            // without a login.
            finish();
        }
    }

    /**
     * Must run after onCreate has set the intent fields, the image loader and the options, because
     * it uses all of them. The header is built first so it can be attached to the list.
     */
    private void initView() {

        mHeaderView = initHeaderView();

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull-to-refresh is turned off. Reloading happens only through the refresh button and the
        // refresh menu item.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.getRefreshableView().setDivider(null);
        // The header is added before setAdapter. Older ListView versions require this order.
        mListView.getRefreshableView().addHeaderView(mHeaderView);
        mListView.setOnItemClickListener(this);
        ralvonexAccountColumnAdapter = new RalvonexAccountColumnAdapter(this, entityList);
        mListView.setAdapter((RalvonexAccountColumnAdapter) ralvonexAccountColumnAdapter);

        View emptyView = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyView);
        // The empty view starts disabled. loadListData and a failed list load switch its
        // no-network state.
        mEmptyViewHelper.setViewEnabled(false);
        mListView.setEmptyView(emptyView);
        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "hhhh... onClickToRefresh....==>>>>");
                // Uses the non-refresh path, so cached column data is shown before the network
                // result arrives. The follow state is fetched again as well.
                loadListData(false, true);
                getFollowData();

            }
        });

        // The account info is loaded only when the intent gave no avatar URL or no title.
        // Otherwise the header shows the intent values straight away.
        if(TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(title)) {
            loadRalvonexAccountInfo(false, false);
        }else{
            if (imgUrl.length() != 0) {
                mImageLoader.displayImage(imgUrl, avater, mImageLoaderOptions);
            } else {
                avater.setImageResource(R.drawable.useravatar);
            }

            titleTv.setText(title);
        }

    }

    /**
     * Inflated without a parent and returned to initView. This activity handles clicks on the
     * avatar, title, both follow buttons and the column image.
     */
    private View initHeaderView() {

        View headView = getLayoutInflater().inflate(R.layout.activity_ralvonex_column_header, null);

        relativeLayout = (RelativeLayout) headView.findViewById(R.id.info_layout);
        avater = (CircleImageView) headView.findViewById(R.id.avatar);
        avater.setOnClickListener(this);
        titleTv = (TextView) headView.findViewById(R.id.tv_title);
        titleTv.setOnClickListener(this);
        followTv = (TextView) headView.findViewById(R.id.tv_follow);
        followTv.setOnClickListener(this);
        unfollowTv = (TextView) headView.findViewById(R.id.tv_unfollow);
        unfollowTv.setOnClickListener(this);
        imageView = (ImageView) headView.findViewById(R.id.img);
        imageView.setOnClickListener(this);

        divider = headView.findViewById(R.id.divider);

        // Shows the follow button by default until the follow check returns. It reads accountId
        // and mConfiguration, so those must already be set.
        changeFollowButton(false);

        return headView;
    }

    private void bindDataToHeaderView(RalvonexAccountInfoBo ralvonexAccountInfoBo) {
        // A null info is ignored. An empty logo string shows the default avatar instead of
        // starting an image load.
        if (ralvonexAccountInfoBo != null) {
            // 设置头像
            if ((ralvonexAccountInfoBo.getCompanyLogo()).length() != 0) {
                mImageLoader.displayImage(ralvonexAccountInfoBo.getCompanyLogo(), avater, mImageLoaderOptions);
            } else {
                avater.setImageResource(R.drawable.useravatar);
            }
            titleTv.setText(ralvonexAccountInfoBo.getCompanyName());
        }

    }

    /**
     * Called for each published column list, so it can run twice per load: once for the cache and
     * once for the network. Each call replaces the title, image, rows and share helper.
     */
    private void bindView(RalvonexAccountColumnListBo ralvonexAccountColumnListBo) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(ralvonexAccountColumnListBo.getTitle());
        }

        /* 设置栏目图片 */
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
        // With picture mode NONE the column image is hidden and never loaded. Any other mode loads
        // it with the shared options.
        if (config.getViewPicMode().equals(ViewPictureModeEnum.NONE)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(ralvonexAccountColumnListBo.getImgUrl(), imageView,
                    mImageLoaderOptions);
        }

        // Rows are replaced, not appended, so a second bind with the same data does not duplicate
        // entries.
        entityList.clear();
        entityList.addAll(ralvonexAccountColumnListBo.getEntitiesList());
        if (ralvonexAccountColumnAdapter != null) {
            ralvonexAccountColumnAdapter.notifyDataSetChanged();
        }

        // 分享
        if (ralvonexAccountColumnListBo != null) {
            // The share executor and dialog helper are rebuilt with the latest title and link.
            // Until the first bind, shareDialogHelper is null and the share menu item does
            // nothing.
            RalvonexAccountShareExecutor RalvonexAccountShareExecutor = new RalvonexAccountShareExecutor(this,
                    accountId, ralvonexAccountColumnListBo.getTitle(), 2);
            shareDialogHelper = new RalvonexAccountShareDialogHelper(this,
                    RalvonexAccountShareExecutor, 2, accountId, columnId, null);
            shareDialogHelper.setTitle(ralvonexAccountColumnListBo.getTitle());
            shareDialogHelper.setUrl(ralvonexAccountColumnListBo.getArticleLink());
        }
    }

    private void changeFollowButton(boolean isFollow) {
        // Both buttons are hidden when accountId equals a fixed id or when the logged-in user is
        // the creator. Otherwise exactly one is shown; for example, isFollow true shows only
        // unfollowTv.
        if("1496".equals(accountId) || LoginUserManager.getLoginedUserId(mConfiguration) == createUserId){//如果是官方或自己则不显示关注与不关注
            followTv.setVisibility(View.GONE);
            unfollowTv.setVisibility(View.GONE);
        } else {
            if(isFollow){
                followTv.setVisibility(View.GONE);
                unfollowTv.setVisibility(View.VISIBLE);
            }else{
                followTv.setVisibility(View.VISIBLE);
                unfollowTv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 获取关注状态
     */
    private void getFollowData() {
        // Only runs when a user is logged in, and then uses createUserId. When nobody is logged in
        // the buttons keep their current state.
        if (LoginUserManager.isLogined(mConfiguration)) {
            TaskData taskData = new TaskData(TYPE_IS_FOLLOW);
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
            task.execute();
        }
    }

    private void addFollow(boolean isAsyncTask) {
        // Both branches run the same task type. The flag only decides whether a string resource is
        // passed as an extra constructor argument to the task.
        TaskData taskData = new TaskData(TYPE_ADD_FOLLOW);
        if (isAsyncTask) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.following));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
            task.execute();
        }
    }

    private void deleteFollow(boolean isAsyncTask) {
        // Same pattern as addFollow. onGetAsyncLoadDataCompleted switches the buttons back only
        // when the server reports success.
        TaskData taskData = new TaskData(TYPE_DELETE_FOLLOW);
        if (isAsyncTask) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.unfollowing));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
            task.execute();
        }
    }

    /**
     * 加载文章列表
     */
    private boolean loadListData(boolean isRefresh, boolean isAsyncTask) {

        // Shows the header and clears the no-network state before loading, so an earlier failure
        // view goes away. It always returns true.
        mHeaderView.setVisibility(View.VISIBLE);
        mEmptyViewHelper.setNoNetworkEmptyView(false);

        TaskData taskData = new TaskData(TYPE_LOAD_COLUMN_LIST_DATA, null, isRefresh);
        if (isAsyncTask) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData, getString(R.string.loading));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, this, taskData);
            task.execute();
        }

        return true;
    }

    /**
     * 加载账号信息
     */
    private boolean loadRalvonexAccountInfo(boolean isRefresh, boolean isAsyncTask) {
        // With isRefresh false, cached info is published first and then the network result. With
        // true, only the network is used. It always returns true.
        TaskData taskData = new TaskData(TYPE_LOAD_RALVONEX_ACCOUNT_INFO, null, isRefresh);
        if (isAsyncTask) {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(RalvonexAccountColumnActivity.this, mConfiguration, this, taskData, getString(R.string.loading));
            task.execute();
        } else {
            LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(RalvonexAccountColumnActivity.this, mConfiguration, this, taskData);
            task.execute();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the intent fields come first, then the cache keys built from them,
        // the configuration and image setup, the views, the night-mode colors, and finally the
        // first load.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ralvonex_column_layout);

        Intent intent = getIntent();
        if (intent != null) {
            accountId = intent.getStringExtra("ralvonex_account_id");
            columnId = intent.getStringExtra("ralvonex_account_article_id");
            imgUrl = intent.getStringExtra("ralvonex_account_imgurl");
            title = intent.getStringExtra("ralvonex_account_title");
            createUser = intent.getStringExtra("ralvonex_account_create_user");
            createUserId = intent.getIntExtra("ralvonex_account_create_user_id", 0);
        }

        ralvonexAccountInfoCacheKey = "ralvonex_account_info_cache_" + accountId;
        ralvonexAccountColumnCacheKey = "ralvonex_account_column_cache_" + accountId + "_" + columnId;

        mConfiguration = ApplicationController.getConfiguration(this);
        mRalvonexUrlHandler=new RalvonexUrlHandler(this, mConfiguration);
        mImageLoader = ImageLoaderUtils.createImageLoader(this);
        // Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of the 4
        // bytes of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        mImageLoaderOptions = builder.build();
        mAnimationUtils = new AnimationUtils(this);
        // Places the animation view on the window's decor view. onActivityResult prepares it with
        // request code 1011.
        mAnimationUtils.addDashangView((ViewGroup) getWindow().getDecorView());
        initView();
        // Must follow initView, because onNightModeChanged uses mHeaderView, titleTv and divider
        // without null checks.
        onNightModeChanged();// 夜间模式

        //获取文章list
        loadListData(false, true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The menu offers share, day/night mode and refresh. The more item is kept so its icon
        // follows the night mode.
        inflater.inflate(R.menu.activity_ralvonex_account_column_menu, menu);
        if (menu != null) {
            mMoreItem = menu.findItem(R.id.menu_more);
            if (mMoreItem != null) {
                mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataAsyncTask, Object inPut) {

        if (inPut == null) {
            return null;
        }

        ClientRecvObject mRecvObject = null;

        TaskData taskData = (TaskData) inPut;

        int type = taskData.getType();

        switch (type) {

            case TYPE_LOAD_RALVONEX_ACCOUNT_INFO:
                // Refresh skips the cache. On success the network list is stored under
                // ralvonexAccountInfoCacheKey and then published.
                if (taskData.isRefresh()) {
                    // 刷新
                    mRecvObject = RalvonexAccountConnector.getRalvonexAccountDetailInfo(this, accountId,
                            LoginUserManager.getLoginUser(mConfiguration));

                    if (mRecvObject != null && mRecvObject.isSuccess()) {
                        // onAsyncLoadUpdateDataProcess reads the first element of this list as a
                        // RalvonexAccountInfoBo.
                        List<Serializable> result = (List<Serializable>) mRecvObject.getClientData();

                        //保存缓存
                        CacheDataManager.setDataToCache(this, ralvonexAccountInfoCacheKey, (Serializable) result);
                        loadDataAsyncTask.publishProcessData(result);

                        Log.d(TAG, "hhhh---connector info refresh");
                    }
                } else {
                    // 正常获取缓存
                    EntityCacheject cacheResult = CacheDataManager.getDataFromCache(this, ralvonexAccountInfoCacheKey);
                    // A cache hit is published before the network call, so the header can show the
                    // old data while the request is running.
                    if (cacheResult != null && cacheResult.getCacheData() != null) {
                        loadDataAsyncTask.publishProcessData((List<Serializable>) cacheResult.getCacheData());
                        Log.d(TAG, "hhhh---cache info init");
                    }

                    mRecvObject = RalvonexAccountConnector.getRalvonexAccountDetailInfo(this, accountId,
                            LoginUserManager.getLoginUser(mConfiguration));

                    // A failed or null response leaves the cache as it is and publishes nothing.
                    // The header then keeps whatever the cache supplied.
                    if (mRecvObject != null && mRecvObject.isSuccess()) {
                        List<Serializable> result = (List<Serializable>) mRecvObject.getClientData();

                        //保存缓存
                        CacheDataManager.setDataToCache(this, ralvonexAccountInfoCacheKey, (Serializable) result);
                        loadDataAsyncTask.publishProcessData(result);

                        Log.d(TAG, "hhhh---connector info init");
                    }

                }
                return mRecvObject;
            case TYPE_LOAD_COLUMN_LIST_DATA:
                // Works like the account info case, but with a single RalvonexAccountColumnListBo
                // under ralvonexAccountColumnCacheKey, which includes the column id.
                if (taskData.isRefresh()) {
                    // 刷新
                    mRecvObject = RalvonexAccountConnector.getRalvonexAccountColumnList(this, accountId, columnId,
                            LoginUserManager.getLoginUser(mConfiguration));

                    if (mRecvObject != null && mRecvObject.isSuccess()) {
                        RalvonexAccountColumnListBo result = (RalvonexAccountColumnListBo) mRecvObject.getClientData();

                        //保存缓存
                        CacheDataManager.setDataToCache(this, ralvonexAccountColumnCacheKey, result);
                        loadDataAsyncTask.publishProcessData(result);

                        Log.d(TAG, "hhhh--- column connector refresh");
                    }
                } else {
                    // 正常获取缓存
                    EntityCacheject cacheResult = CacheDataManager.getDataFromCache(this, ralvonexAccountColumnCacheKey);
                    // A cached column list goes through bindView right away, and bindView runs
                    // again if the network call then succeeds.
                    if (cacheResult != null && cacheResult.getCacheData() != null) {
                        loadDataAsyncTask.publishProcessData((RalvonexAccountColumnListBo) cacheResult.getCacheData());
                        Log.d(TAG, "hhhh--- column cache init");
                    }

                    mRecvObject = RalvonexAccountConnector.getRalvonexAccountColumnList(this, accountId, columnId,
                            LoginUserManager.getLoginUser(mConfiguration));

                    if (mRecvObject != null && mRecvObject.isSuccess()) {
                        RalvonexAccountColumnListBo result = (RalvonexAccountColumnListBo) mRecvObject.getClientData();

                        //保存缓存
                        CacheDataManager.setDataToCache(this, ralvonexAccountColumnCacheKey, result);
                        loadDataAsyncTask.publishProcessData(result);

                        Log.d(TAG, "hhhh--- column connector init");
                    }

                }

                // The completion callback uses this result to decide whether the no-network empty
                // view is shown.
                return mRecvObject;


            case TYPE_ADD_FOLLOW:
                // Follows the creator id, not the account id. The outcome reaches
                // onGetAsyncLoadDataCompleted through the final return.
                mRecvObject = LiveConnector.followAnchor(this, LoginUserManager.getLoginUser(mConfiguration),
                        createUserId);

                if (mRecvObject != null) {
                    mRecvObject.isSuccess();
                }
                break;
            case TYPE_DELETE_FOLLOW:
                mRecvObject = LiveConnector.unFollowAnchor(this, LoginUserManager.getLoginUser(mConfiguration),
                        createUserId);

                if (mRecvObject != null) {
                    mRecvObject.isSuccess();
                }
                break;
            case TYPE_IS_FOLLOW:
                // On success the relation is published, and onAsyncLoadUpdateDataProcess switches
                // the buttons from it.
                mRecvObject = RelationConnector.getRelationWithSb(this, createUserId, LoginUserManager.getLoginUser(mConfiguration));
                if (mRecvObject != null && mRecvObject.isSuccess()) {
                    UserRelation relation = (UserRelation) mRecvObject.getClientData();
                    loadDataAsyncTask.publishProcessData(relation);
                }
                break;
            default:
                break;
        }
        // Follow, unfollow and relation results all leave the switch here. An unknown type returns
        // null.
        return mRecvObject;

    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object inPut, Object... process) {

        // Casts process[0] to the type that onGetAsyncLoadData published for the same TaskData
        // type.
        TaskData taskData = (TaskData) inPut;
        int type = taskData.getType();

        switch (type) {
            case TYPE_LOAD_RALVONEX_ACCOUNT_INFO:
                List<RalvonexAccountInfoBo> result = (List<RalvonexAccountInfoBo>) process[0];
                // An empty or null list leaves the header and the creator fields unchanged.
                if (result != null && result.size() > 0) {
                    mRalvonexAccountInfoBo = result.get(0);
                    Log.d(TAG, "hhhh mRalvonexAccountInfoBo " + mRalvonexAccountInfoBo.getCompanyName());
                    // 设置账号信息

                    if (mRalvonexAccountInfoBo != null) {
                        Log.d(TAG, "createUserId" + String.valueOf(createUserId));
                        // The creator id is taken from the info only while it is still 0, and the
                        // follow state is then fetched, because that check needs the id. An id
                        // from the intent is kept.
                        if (createUserId == 0) {
                            createUserId = mRalvonexAccountInfoBo.getCreateTyUserId();
                            Log.d(TAG, "createUserId1" + String.valueOf(createUserId));
                            getFollowData();
                        }
                        Log.d(TAG, "createUser" + createUser);
                        // The creator name is always replaced by the one in the info, even when
                        // the intent supplied a name.
                        createUser = mRalvonexAccountInfoBo.getCreateTyUserName();
                        Log.d(TAG, "createUser1" + createUser);
                        bindDataToHeaderView(mRalvonexAccountInfoBo);
                    }

                }
                break;
            case TYPE_LOAD_COLUMN_LIST_DATA:
                // 设置账号文章数据
                RalvonexAccountColumnListBo ralvonexAccountColumnListBo = (RalvonexAccountColumnListBo) process[0];
                // A null column list is skipped. A non-null one becomes the current list used for
                // screenshot sharing.
                if (ralvonexAccountColumnListBo != null) {
                    mRalvonexAccountColumnListBo = ralvonexAccountColumnListBo;
                    // 设置界面数据
                    bindView(ralvonexAccountColumnListBo);
                }

                break;
            case TYPE_IS_FOLLOW:
                UserRelation relation = (UserRelation) process[0];
                Log.d(TAG, relation.toString());
                // A relation with isFollow true shows the unfollow button, and anything else shows
                // the follow button.
                if (relation.isFollow()) {
                    Log.d(TAG, "follow");
                    changeFollowButton(true);
                } else {
                    Log.d(TAG, "not follow");
                    changeFollowButton(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object inPut, Object outPut) {

        // Only the list load and the follow changes act on the final result. The account info and
        // the relation were already handled while they were published.
        TaskData taskData = (TaskData) inPut;
        int type = taskData.getType();

        switch (type) {
            case TYPE_LOAD_COLUMN_LIST_DATA:
                ClientRecvObject clientRecvObject = (ClientRecvObject) outPut;
                // Success needs no action because bindView already ran as the data was published.
                // A null or failed result shows the no-network empty view.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {

                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(this, true);
                }
                break;
            case TYPE_ADD_FOLLOW:
                ClientRecvObject mRecvObject = (ClientRecvObject) outPut;
                // The buttons change only after the server confirms. A failed call leaves them as
                // they were.
                if (mRecvObject != null && mRecvObject.isSuccess()) {
                    changeFollowButton(true);
                }
                break;
            case TYPE_DELETE_FOLLOW:
                ClientRecvObject dRecvObject = (ClientRecvObject) outPut;
                if (dRecvObject != null && dRecvObject.isSuccess()) {
                    changeFollowButton(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object inPut) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row has no data item, so clicking it returns early. Only
        // RalvonexAccountColumnBo rows open anything.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        boolean isRightClass = (item instanceof RalvonexAccountColumnBo);

        if (isRightClass) {
            RalvonexAccountColumnBo ralvonexAccountColumnBo = (RalvonexAccountColumnBo) item;
            openNewActivity(ralvonexAccountColumnBo);
        }
    }

    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();

        // Recolors the header parts that initView created, then the list, the empty view, the
        // rows, the menu icon and the cover view.
        mHeaderView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));

        titleTv.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));

        divider.setBackgroundResource(StyleUtils.getSectionLine(this));

        if (mListView != null) {
            mListView.getRefreshableView().setDivider(null);
            mListView.setNightModeChanged();
        }

        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }

        // Redraws the rows so the adapter can apply the new mode's colors.
        if (ralvonexAccountColumnAdapter != null) {
            ralvonexAccountColumnAdapter.notifyDataSetChanged();
        }

        if (mMoreItem != null) {
            mMoreItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.menu_more));
        }
        onNightModeChangedCoverView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the option menu before any action runs.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_share) {
            // Sharing needs both a network connection and a logged-in user. Without a connection
            // the method returns false and skips the super call.
            if (!ContextUtils.checkNetworkConnection(this)) {
                ContextUtils.showToast(this, R.string.noconnectionremind);
                return false;
            }

            if (LoginUserManager.isLogined(mConfiguration)) {
                if (shareDialogHelper != null) {
                    shareDialogHelper.showShareDialog();
                }

            } else {
                // After this login, onActivityResult only refreshes the follow state. The user
                // must tap share again.
                ActivityBuilder.showLoginActivityForResult(this, 2, ActivityBuilder.ACTIVITY_RESULT_LOGIN);
            }
        } else if (item.getItemId() == R.id.menu_daynightmode) {
            RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(this);
            boolean isNightMode = config.isNightMode();
            // Saves the inverted mode as the text "true" or "false". Every activity is then
            // notified, including this one through onNightModeChanged.
            UserConfigurationUtils.saveConfig(this, "nightmode", String.valueOf(!isNightMode));
            // 推送指令到所有ACTIVITY进行夜间处理
            EventHandlerManager.getInstance().notifyNightModeChanged();
        } else if (item.getItemId() == R.id.menu_refresh) {
            // A full refresh: the list bypasses its cache and shows the loading message, the
            // account info bypasses its cache without a message, and the follow state is fetched
            // again.
            loadListData(true, true);// 重新加载数据
            loadRalvonexAccountInfo(true, false);// 重新加载账号信息
            getFollowData();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:

                // The profile opens only once a creator id is known from the intent or the account
                // info.
                if (createUserId != 0) {
                    User user = new User();
                    user.setLoginId(createUserId);
                    user.setUserName(createUser);
                    ActivityBuilder.showMyProfileActivity(RalvonexAccountColumnActivity.this,
                            user);
                }
                break;

            case R.id.tv_title:

                if (createUserId != 0) {
                    User user = new User();
                    user.setLoginId(createUserId);
                    user.setUserName(createUser);
                    ActivityBuilder.showMyProfileActivity(RalvonexAccountColumnActivity.this, user);
                }
                break;

            case R.id.tv_follow:

                UserEventStatistics.stateRalvonexAccountEvent(this, R.string.stat_ralvonex_account_follow);

                // The event is recorded before the network check, so the tap is counted even when
                // there is no connection.
                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }

                if (LoginUserManager.isLogined(mConfiguration)) {
                    // Logged-in users with an unknown creator id get no reaction. Users who are
                    // not logged in are sent to the login screen instead.
                    if (createUserId != 0) {
                        addFollow(true);
                    }
                } else {
                    ActivityBuilder.showLoginActivityForResult(this, 2, ActivityBuilder.ACTIVITY_RESULT_LOGIN);
                }

                break;

            case R.id.tv_unfollow:

                UserEventStatistics.stateRalvonexAccountEvent(this, R.string.stat_ralvonex_account_unfollow);

                if (!ContextUtils.checkNetworkConnection(this)) {
                    ContextUtils.showToast(this, R.string.noconnectionremind);
                    return;
                }
                if (LoginUserManager.isLogined(mConfiguration)) {
                    if (createUserId != 0) {
                        deleteFollow(true);
                    }
                } else {
                    ActivityBuilder.showLoginActivityForResult(this, 2, ActivityBuilder.ACTIVITY_RESULT_LOGIN);
                }

                break;

            case R.id.img:

                // The column image opens the first row, if that row is a RalvonexAccountColumnBo.
                // With no rows the tap does nothing.
                if(entityList != null && entityList.size() > 0) {
                    Entity entity = entityList.get(0);
                    if (entity instanceof RalvonexAccountColumnBo) {
                        RalvonexAccountColumnBo ralvonexAccountColumnBo = (RalvonexAccountColumnBo) entity;
                        openNewActivity(ralvonexAccountColumnBo);
                    }
                }
                break;
            default:
                break;
        }

    }


    private void openNewActivity(RalvonexAccountColumnBo ralvonexAccountColumnBo) {
        // The link type is compared with three fixed strings. Any other type, including none
        // matching, opens nothing.
        if (ralvonexAccountColumnBo.getLinkType().equals("\u5e16\u5b50")) {
            // 1、如果是帖子
            ForumNote forumNote = new ForumNote();
            forumNote.setCategoryId(ralvonexAccountColumnBo.getItemId());
            // getNoteId must be numeric text, because Integer.parseInt throws
            // NumberFormatException otherwise.
            forumNote.setNoteId(Integer.parseInt(ralvonexAccountColumnBo.getNoteId()));
            ActivityBuilder.openNoteActivity(RalvonexAccountColumnActivity.this, mConfiguration,
                    forumNote, false, false);
        } else if (ralvonexAccountColumnBo.getLinkType().equals("\u6587\u7ae0\u9875")) {
            // 2、 如果是文章页
            ActivityBuilder.showTyAccountArticleActivity(RalvonexAccountColumnActivity.this, accountId,
                    ralvonexAccountColumnBo.getAddId(), imgUrl, title);
        } else if (ralvonexAccountColumnBo.getLinkType().equals("\u89e6\u5c4f\u7248")) {
            // 3、如果是触屏版
            String url = ralvonexAccountColumnBo.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Post URLs need a logged-in user. Other URLs are passed to handleUrl without any
                // login check.
                if (url.startsWith(HTTP_PREFIX_BULU_POST)) {
                    // 自动回贴
                    if (LoginUserManager.isLogined(mConfiguration)) {
                        mRalvonexUrlHandler.handlePostUrl(HTTP_PREFIX_BULU_POST, url);
                    } else {
                        // Keeps the URL so onActivityResult can open it after the login with
                        // POST_REQUEST_CODE succeeds.
                        postUrl = url;
                        ActivityBuilder.showLoginActivityForResult(RalvonexAccountColumnActivity.this,
                                2, POST_REQUEST_CODE);
                    }
                } else {
                    mRalvonexUrlHandler.handleUrl(url);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, so an id from the intent gets its follow state here. A 0
        // id waits for the account info instead.
        if (createUserId != 0) {
            getFollowData();
        }
    }
}
