/*
 * Displays the stored posts of one forum group, passed in the starting intent as a NewMicrobbsBo,
 * by paging them from a local database and refreshing that database from the server. Server
 * requests run on a background HandlerThread through mServiceHandler, while a second
 * ServiceHandler, mHandler, on the main looper carries dialog, toast and reload requests back to
 * the UI. Apart from the TYPE_OFFICIAL_SUB_VIEW preview, fetched items are inserted into the
 * database rather than shown directly. BlogContentObserver sees each change and reloads through
 * LoadDataAsyncTaskEx, whose results reach onAsyncLoadUpdateDataProcess and then the adapter.
 * mBlogItemList is shared by the adapter and the loaders and serves as the lock for server and
 * merge work, and long clicks and the bottom menu add share, delete and multi-select actions.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.BlogListAdapter;
import cn.ralvonex.light.bo.BlogItem;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.BlogDBDataManager;
import cn.ralvonex.light.data.NewMicobbsDBDataManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.microbbs.MicroBBSActivity;
import cn.ralvonex.light.microbbs.MicroBBSInfoActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.OnDialogItemClickListener;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.network.NewMicrobbsBlogConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.EmptyViewHelper;
import cn.ralvonex.light.widget.MenuListDialog;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.SystemBarCompatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 博客页
 *
 */
@SuppressLint("DefaultLocale")
public class BlogViewActivity extends ActionBarActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AsyncLoadDataListenerEx, AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * 本地数据库每页大小
     */
    public static final int PAGE_SIZE_NORMAL = 6;
    /**
     * Page size used instead of PAGE_SIZE_NORMAL when the group's type is 4; onCreate picks one of
     * the two once and stores it in PAGE_SIZE for both the first page and every later page.
     */
    public static final int PAGE_SIZE_OFFICIAL = 10;
    /**
     * Kinds of TaskData passed to LoadDataAsyncTaskEx; onGetAsyncLoadData and
     * onAsyncLoadUpdateDataProcess both switch on them, and their small values stay apart from the
     * ServiceHandler message codes, which start at 1000.
     */
    private static final int TYPE_LOAD_INIT = 1;
    private static final int TYPE_LOAD_REFRESH = 2;
    private static final int TYPE_LOAD_PAGE = 3;
    private static final int TYPE_DELETE_BLOG = 4;
    private static final int TYPE_OFFICIAL_SUB_VIEW = 5;
    private static final String TAG = "BlogViewActivity";
    /**
     * fenxiang
     */
    private static final int MENU_ITEM_SHARE = Menu.FIRST + 0;
    /**
     * shanchu
     */
    private static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
    /**
     * gengduo
     */
    private static final int MENU_ITEM_MORE = Menu.FIRST + 2;
    /**
     * 每次从服务器获取的内容数目
     */
    private static final int AUTO_REFRSH_PAGE_SIZE = 50;
    /**
     * 未读数据加载的最大值
     */
    private static final int REQUEST_MAX_PAGE_SIZE = 700;
    /**
     * Orders items by ascending timestamp; Long.compare gives the sign directly, avoiding the
     * overflow that casting the difference of two long timestamps to int could cause.
     */
    private static final Comparator<BlogItem> BLOG_ITEM_COMPARATOR = new Comparator<BlogItem>() {
        public final int compare(BlogItem a, BlogItem b) {
            return Long.compare(a.getTimeStamp(), b.getTimeStamp());
        }
    };
    /**
     * Backing list shared with mBlogListAdapter, so each change here is followed by
     * notifyDataSetChanged; server fetches, merges and updateBlogFromLocal also synchronize on
     * this object.
     */
    private final ArrayList<BlogItem> mBlogItemList = new ArrayList<BlogItem>();
    private BlogListAdapter mBlogListAdapter;
    private PullToRefreshListView mListView;
    private LinearLayout mMenuLayout;
    private LinearLayout mHelpMenuLayout;
    private LinearLayout mMoreMenuLayout;
    private ImageView mMoreShareView;
    private ImageView mMoreDeleteView;
    private TextView mHelpMenuRecommend;
    private TextView mHelpMenuHelp;
    private TextView mHelpMenuFeedback;
    private NewMicrobbsBo mNewMicrobbsBo;
    /**
     * 缓存标识
     */
    private String mCategoryId;
    /**
     * Group type copied from the NewMicrobbsBo: 3 and 4 turn off sharing and the options menu, 3
     * shows the help menu, and 4 switches on grouped items, server history paging and the larger
     * page size.
     */
    private int mCategoryType;
    /**
     * 分页查询本地数据的时间戳
     */
    private long mQueryItemTimeStamp = 0;
    /**
     * 请求数据量的大小
     */
    private int PAGE_SIZE = PAGE_SIZE_NORMAL;
    /**
     * Timestamp of the last child of the last grouped item loaded; getHistoryBlogFromServer asks
     * the server from this point, and 0 means no such child is known, which makes history paging
     * end with the no-more message.
     */
    private long mOldestItemTimeStamp = 0;
    /**
     * 后台请求线程
     */
    private HandlerThread mHandleThread;
    /**
     * 处理本地数据更新UI的Handler
     */
    private Handler mHandler;
    /**
     * 处理从服务器请求等工作的Handler
     */
    private ServiceHandler mServiceHandler;
    /**
     * Database access for BlogItem rows; its content URI is the one mObserver watches, so every
     * insert or delete through it can trigger a list reload.
     */
    private BlogDBDataManager mBlogDBDataManager;
    private MenuItem mBlogItem;
    /**
     * 博客数据库变化的观察者
     */
    private BlogContentObserver mObserver;
    /**
     * Progress dialog shown and dismissed through MESSAGE_LOCAL_SHOW_DIALOG and
     * MESSAGE_LOCAL_DISMISS_DIALOG while getBlogFromServer fetches unread items on the background
     * thread.
     */
    private LoadDataAsyncTaskDialog mProgressDialog;
    private ConfigurationEx mConfiguration;
    private EmptyViewHelper mEmptyViewHelper;
    private Button mRefreshButton;
    private ContentResolver mContentResolver;
    /**
     * 是否允许分享
     */
    private boolean mAllowShare = true;
    /**
     * 微吧权限类型
     */
    private int mPermission = 1;
    /**
     * When false, database changes do not reload the list; getBlogFromServer and
     * getHistoryBlogFromServer clear it during bulk inserts and set it again just before the last
     * insert, so one reload follows the whole batch instead of one per row.
     */
    private boolean isNotifyUi = true;
    /**
     * Mirrors the list's current transcript mode, so onScrollStateChanged only calls
     * setTranscriptMode when the mode actually has to change.
     */
    private boolean isTranscriptMode = true;
    /**
     * Result of the membership check in isMember; it stays true when the check returns nothing,
     * and for permission 3 it decides which activity the info menu entry opens.
     */
    private boolean mIsMember = true;
    /**
     * 是否从通知栏进入
     **/
    private boolean isFromNotification;
    /**
     * Lets the very first TYPE_LOAD_INIT result skip showEmptyView; getBlogFromServer also clears
     * it, so later loads do show the empty view when the list stays empty.
     */
    private boolean isFirstInitData = true;
    /**
     * Guard for scroll-triggered paging: cleared when onScrollStateChanged starts a page load and
     * set again in onGetAsyncLoadDataCompleted after a TYPE_LOAD_PAGE task ends, so repeated
     * scroll events at the same position start only one load.
     */
    private boolean NeedToUpdate = true;
    private boolean isFromSubscribeManager = false;
    private boolean isSubscribed = false;
    /**
     * Set when the user asks for more (pull, scroll or refresh button); for type 4 it lets an
     * empty local page fall through to the server history fetch and tells updateBlogFromLocal to
     * append a page instead of reloading from the start.
     */
    boolean isLoad = false;

    /**
     * Maps an item type to the share type handed to the share screen: 0 and 1, or any lower value,
     * give 3, while 2 and above give 7.
     */
    private int convertBlogTypeToShareType(int blogType) {
        return blogType < 2 ? 3 : 7;
    }

    /**
     * Reads the group from saved state or the intent and finishes when none is found. A restored
     * instance only gets the group back, so the notification and subscription flags fall back to
     * false. It then starts the background thread, registers the observer and schedules the first
     * server fetch before the views are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            if (intent != null) {
                mNewMicrobbsBo = (NewMicrobbsBo) intent.getSerializableExtra("extra_blog_entity");
                isFromNotification = intent.getBooleanExtra("boolean_value", false);
                isFromSubscribeManager = intent.getBooleanExtra("is_from_manager", false);
                isSubscribed = intent.getBooleanExtra("is_official_enable", false);
            }
        }
        if (mNewMicrobbsBo != null) {
            mCategoryId = mNewMicrobbsBo.getId();
            mCategoryType = mNewMicrobbsBo.getType();
            mPermission = mNewMicrobbsBo.getPermission();
            // Opened from a notification: the stored row for this group and login user is looked
            // up, passed through copy with the intent's object, and saved again with its unread
            // flag cleared.
            if (isFromNotification) {
                User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this));
                NewMicrobbsBo bo = NewMicobbsDBDataManager.queryItem(this, mNewMicrobbsBo.getId(), loginUser.getLoginId());
                if (bo != null) {
                    bo.copy(mNewMicrobbsBo);
                    bo.setUnreadFlag(false);
                    NewMicobbsDBDataManager.insertOrUpdate(this, bo, loginUser);
                }
            }
            if (mNewMicrobbsBo.getType() == 4) {
                PAGE_SIZE = PAGE_SIZE_OFFICIAL;
            } else {
                PAGE_SIZE = PAGE_SIZE_NORMAL;
            }
            // 这两种类型的微吧不允许分享
            if (mCategoryType == 3 || mCategoryType == 4) {
                mAllowShare = false;
            }
        } else {
            // Without a group nothing is set up; the null checks in onDestroy cover this early
            // return, where no thread, handler or observer exists yet.
            finish();
            return;
        }
        setContentView(R.layout.activity_blog_view);
        SystemBarCompatUtils.setActionBarActivityTranslucent(this);
        mBlogListAdapter = new BlogListAdapter(this, mBlogItemList);
        mBlogListAdapter.setOnLongClickListener(this);
        mBlogListAdapter.setImageOnclickListener(this);

        // 启动网络请求线程
        mHandleThread = new HandlerThread("BlogHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandleThread.start();
        mConfiguration = ApplicationController.getConfiguration(this);
        mBlogDBDataManager = new BlogDBDataManager(this);

        mContentResolver = this.getContentResolver();
        mObserver = new BlogContentObserver();
        // Watches the blog content URI and its descendants, so each insert or delete made by the
        // server methods and the delete paths reaches BlogContentObserver.
        mContentResolver.registerContentObserver(mBlogDBDataManager.getContentUri(), true, mObserver);

        mServiceHandler = new ServiceHandler(mHandleThread.getLooper());
        // The first server fetch runs on the background looper after 200 ms; that work posts to
        // mHandler and uses mProgressDialog, both assigned later in onCreate, so it relies on
        // onCreate having finished within the delay.
        mServiceHandler.sendEmptyMessageDelayed(ServiceHandler.MESSAGE_SERVER_GET_DATA, 200);
        // Same handler class on the main looper: messages sent here run the UI cases of
        // handleMessage, while those sent to mServiceHandler run the server cases off the main
        // thread.
        mHandler = new ServiceHandler(getMainLooper());

        initView();
        applyThemeWithConfigArg();
        // These calls use mEmptyViewHelper, which initView creates, so they must stay after
        // initView.
        mEmptyViewHelper.setViewEnabled(false);
        mEmptyViewHelper.setNoNetworkEmptyView(false);
        // Precedence reads this as (not subscribed and opened from the subscription manager) or
        // opened from a notification: for example, from the manager with isSubscribed false, a
        // five-item preview is fetched from the server instead of the local first page.
        if (!isSubscribed && isFromSubscribeManager || isFromNotification) {
            getOfficialFromServer();
        } else {
            initLocalData();
        }
    }

    /**
     * initialize data from local database,and it will post a message to update ui.
     **/
    private void initLocalData() {
        mEmptyViewHelper.setViewEnabled(false);
        // TYPE_LOAD_INIT reads the first page from the database; onAsyncLoadUpdateDataProcess then
        // clears mBlogItemList and refills it, so this call also serves as the full reload after
        // database changes and errors.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_LOAD_INIT, null, true), null);
        loadDataAsyncTask.execute();
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // Only the group object is written in onSaveInstanceState, so it is all that can be
        // restored here.
        mNewMicrobbsBo = (NewMicrobbsBo) savedInstanceState.getSerializable("instance_data");
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mNewMicrobbsBo.getName());
        // 设置返回按钮
        showBackDependBrand(actionBar, true);

        // 设置列表
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The list can only be pulled from its end; the refresh listener below then loads the next
        // local page rather than reloading the top.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 设置刷新监听器
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isLoad = true;
                // For an unsubscribed group opened from the subscription manager no page is
                // loaded, so onRefreshComplete is called here directly; normally
                // onGetAsyncLoadDataCompleted ends the pull after the task finishes.
                if (isFromSubscribeManager && !isSubscribed) {
                    Toast.makeText(BlogViewActivity.this, R.string.str_subscribe_to_get_more, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                } else {
                    loadLocalData();
                }
            }
        });

        // 设置下拉刷新文本
        mListView.getLoadingLayoutProxy().setRefreshingLabel(BlogViewActivity.this.getString(R.string.blog_pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy().setReleaseLabel(BlogViewActivity.this.getString(R.string.blog_pull_to_refresh_release_label));
        mListView.getLoadingLayoutProxy().setPullLabel(BlogViewActivity.this.getString(R.string.blog_pull_to_refresh_pull_label));

        mListView.setAdapter(mBlogListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        mListView.getRefreshableView().setOnScrollListener(this);

        mMenuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        mHelpMenuLayout = (LinearLayout) findViewById(R.id.help_menu_layout);
        mMoreMenuLayout = (LinearLayout) findViewById(R.id.more_menu_layout);

        mHelpMenuRecommend = (TextView) findViewById(R.id.help_menu_recommend);
        mHelpMenuHelp = (TextView) findViewById(R.id.help_menu_help);
        mHelpMenuFeedback = (TextView) findViewById(R.id.help_menu_feedback);
        mMoreShareView = (ImageView) findViewById(R.id.more_menu_share);
        mMoreDeleteView = (ImageView) findViewById(R.id.more_menu_delete);

        // 显示底部帮助菜单
        if (mCategoryType == 3) {
            mHelpMenuLayout.setVisibility(View.VISIBLE);
        }
        // 如果不能被分享隐藏底部菜单按钮
        if (!mAllowShare) {
            mMoreShareView.setVisibility(View.GONE);
        }
        // The outer menu bar is visible whenever the help menu or the multi-select menu is
        // visible; showMoreMenuLayout and hideMoreMenuLayout repeat this check after changing
        // either one.
        if (mHelpMenuLayout.getVisibility() == View.GONE && mMoreMenuLayout.getVisibility() == View.GONE) {
            mMenuLayout.setVisibility(View.GONE);
        } else {
            mMenuLayout.setVisibility(View.VISIBLE);
        }
        mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.load_data));
        mProgressDialog.setCanceledOnTouchOutside(false);

        mHelpMenuRecommend.setOnClickListener(this);
        mHelpMenuHelp.setOnClickListener(this);
        mHelpMenuFeedback.setOnClickListener(this);
        mMoreShareView.setOnClickListener(this);
        mMoreDeleteView.setOnClickListener(this);

        View emptyLayout = findViewById(R.id.empty);
        mEmptyViewHelper = new EmptyViewHelper(this, emptyLayout);
        mListView.setEmptyView(emptyLayout);

        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network only the no-network empty view is shown; with one, the server
                // preview is fetched again and the adapter redrawn.
                if (!ContextUtils.checkNetworkConnection(BlogViewActivity.this)) {
                    ContextUtils.showToast(BlogViewActivity.this, R.string.noconnectionremind);
                    mEmptyViewHelper.setNoNetworkEmptyView(true);
                } else {
                    mEmptyViewHelper.setNoNetworkEmptyView(false);
                    isLoad = true;
                    getOfficialFromServer();
                    if (null != mBlogListAdapter) {
                        mBlogListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        if (ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        }

        // Applies day or night styling to the list, the adapter and the empty view, all of which
        // exist by this point.
        onNightModeChanged();
    }

    @Override
    public void applyTheme(boolean isDayModel) {
        super.applyTheme(isDayModel);
        findViewById(R.id.main_layout).setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        mHelpMenuRecommend.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));
        mHelpMenuHelp.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));
        mHelpMenuFeedback.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));

        mHelpMenuRecommend.setTextColor(this.getResources().getColor(
                StyleUtils.applyDrawableToView(this, R.color.blog_list_item_text_font_color, R.color.blog_list_item_text_font_night_color)));
        mHelpMenuHelp.setTextColor(this.getResources().getColor(
                StyleUtils.applyDrawableToView(this, R.color.blog_list_item_text_font_color, R.color.blog_list_item_text_font_night_color)));
        mHelpMenuFeedback.setTextColor(this.getResources().getColor(
                StyleUtils.applyDrawableToView(this, R.color.blog_list_item_text_font_color, R.color.blog_list_item_text_font_night_color)));

        mMoreShareView.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));
        mMoreDeleteView.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));
        mMenuLayout.setBackgroundResource(StyleUtils.applyDrawableToView(this, R.drawable.blog_btn_bg_selector, R.drawable.blog_btn_bg_night_selector));

        findViewById(R.id.menu_layout_div).setBackgroundResource(
                StyleUtils.applyDrawableToView(this, R.color.blog_list_item_div_color, R.color.blog_list_item_div_night_color));
        findViewById(R.id.help_menu_div1).setBackgroundColor(
                getResources().getColor(StyleUtils.applyDrawableToView(this, R.color.blog_list_item_div_color, R.color.blog_list_item_div_night_color)));
        findViewById(R.id.help_menu_div2).setBackgroundColor(
                getResources().getColor(StyleUtils.applyDrawableToView(this, R.color.blog_list_item_div_color, R.color.blog_list_item_div_night_color)));
        findViewById(R.id.more_menu_div).setBackgroundColor(
                getResources().getColor(StyleUtils.applyDrawableToView(this, R.color.blog_list_item_div_color, R.color.blog_list_item_div_night_color)));
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        displayActionBack(getSupportActionBar());
    }

    @Override
    protected void onResume() {
        // The membership check runs on every resume except for groups opened from the subscription
        // manager, where mIsMember keeps its last value.
        if (!isFromSubscribeManager) {
            isMember();
        }
        super.onResume();
    }

    /**
     * Checks through an async task whether the login user belongs to this group; a failed response
     * sets mIsMember to false, while a null response leaves it unchanged. The TaskData here only
     * reaches this inner listener, not the activity's own switch.
     */
    private void isMember() {
        LoadDataAsyncTaskEx loadDataAsync = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
                User loginUser = LoginUserManager.getLoginUser(mConfiguration);
                return MicrobbsConnector.checkIsMember(BlogViewActivity.this, mCategoryId, loginUser);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object param, Object result) {
                ClientRecvObject isMemeber = (ClientRecvObject) result;
                if (isMemeber != null) {
                    if (isMemeber.isSuccess()) {
                        UserIsMircobbsMember userIsMember = (UserIsMircobbsMember) isMemeber.getClientData();
                        mIsMember = userIsMember.isUserMicrobbsMember();
                    } else {
                        mIsMember = false;
                    }
                }

            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object param, Object... update) {
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object param) {
            }

        }, new TaskData(TYPE_LOAD_PAGE, null, false), null);
        loadDataAsync.execute();
    }

    /**
     * 底部菜单及条目标题的点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_menu_share:
                UserEventStatistics.stateNewMicroBBSEvent(this, String.format(getString(R.string.stat_new_microbbs_item_operate_share),
                        getString(R.string.stat_new_microbbs_item_operate_more_click)));
                ArrayList<Bundle> bundleData = new ArrayList<Bundle>();
                // Shares each selected item that allows sharing, one Bundle per item; selected
                // items that do not allow it are skipped without notice, and with nothing selected
                // or permission 3 only a toast is shown. The selection is cleared after sharing.
                Collection<BlogItem> itemCollection = mBlogListAdapter.getSelectItem();
                if (itemCollection.size() > 0 && mPermission != 3) {
                    for (BlogItem item : itemCollection) {

                        if (item.isAllowedToShare()) {
                            Bundle tempData = new Bundle();
                            tempData.putInt("type", convertBlogTypeToShareType(item.getType()));
                            tempData.putString("main_id", item.getCategoryId());
                            tempData.putString("sub_id", item.getContentID());
                            tempData.putString("content", item.getTitle());
                            bundleData.add(tempData);
                        }
                    }
                    ActivityBuilder.showShareToFriendActivity(this, bundleData);
                    mBlogListAdapter.clear();
                } else {
                    ContextUtils.showToast(this, R.string.blog_info_not_allowed_to_share);
                }
                hideMoreMenuLayout();
                break;
            case R.id.more_menu_delete:
                UserEventStatistics.stateNewMicroBBSEvent(this,
                        String.format(getString(R.string.stat_new_microbbs_item_operate_delete), getString(R.string.stat_new_microbbs_item_operate_more_click)));
                confirmDeleteMuitlItem();
                break;
            case R.id.help_menu_help:
                UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_help);
                sendHelp();
                break;
            case R.id.help_menu_feedback:
                UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_feedback);
                // Opens a fixed forum module, built here from a hard-coded id and name, as the
                // feedback target.
                ForumModule moduleBo = new ForumModule();
                moduleBo.setId("797");
                moduleBo.setName("天涯实验场");
                ActivityBuilder.showForumModuleActivity(this, moduleBo);
                break;
            case R.id.help_menu_recommend:
                UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_recommend);
                sendRecommend();
                break;
            case R.id.title_layout:
                visitBlogItem(v);
                break;
            default:
        }
    }

    /**
     * 删除选中的本地条目
     */
    private void deleteLocalData() {
        mEmptyViewHelper.setViewEnabled(false);
        // TYPE_DELETE_BLOG reads the adapter's selected items when the task runs, deletes their
        // rows from the database and publishes them so onAsyncLoadUpdateDataProcess drops them
        // from the list.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_DELETE_BLOG, null, true), null);
        loadDataAsyncTask.execute();
    }

    /**
     * 显示多选菜单
     */
    private void showMoreMenuLayout() {
        // Type 3 groups swap the help menu for the multi-select menu, and the adapter enters
        // multiple choice mode, so taps go to doWithBlogItem in visitBlogItem instead of opening
        // items.
        if (mCategoryType == 3) {
            mHelpMenuLayout.setVisibility(View.GONE);
        }
        mMoreMenuLayout.setVisibility(View.VISIBLE);
        mBlogListAdapter.setMultipleChoiceMode(true);
        mBlogListAdapter.notifyDataSetChanged();

        if (mHelpMenuLayout.getVisibility() == View.GONE && mMoreMenuLayout.getVisibility() == View.GONE) {
            mMenuLayout.setVisibility(View.GONE);
        } else {
            mMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMoreMenuLayout() {
        // Undoes showMoreMenuLayout: leaves multiple choice mode, restores the help menu for type
        // 3, hides the multi-select menu and recomputes the outer bar.
        mBlogListAdapter.setMultipleChoiceMode(false);
        mBlogListAdapter.notifyDataSetChanged();
        if (mCategoryType == 3) {
            mHelpMenuLayout.setVisibility(View.VISIBLE);
        }
        mMoreMenuLayout.setVisibility(View.GONE);
        if (mHelpMenuLayout.getVisibility() == View.GONE && mMoreMenuLayout.getVisibility() == View.GONE) {
            mMenuLayout.setVisibility(View.GONE);
        } else {
            mMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles long clicks from the list and from the adapter's views, taking the view's tag as the
     * item, so every long-clickable row view must carry a BlogItem tag. It always returns true to
     * consume the click, and official activity items get no menu.
     */
    private boolean deleteBlogItem(View v) {
        final BlogItem item = (BlogItem) v.getTag();
        if (item.getType() == BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
            return true;
        }
        MenuListDialog mMenuListDialog = new MenuListDialog(this);
        mMenuListDialog.setTitleVisible(false);
        final MenuListDialog.MenuItem[] finalItems;
        // The array order is the order shown, and the click listener maps a position back to an
        // action through finalItems, so ids never depend on position: without sharing, position 0
        // is delete.
        if (!mAllowShare) {
            finalItems = new MenuListDialog.MenuItem[]{new MenuListDialog.MenuItem(MENU_ITEM_DELETE, getString(R.string.delete)),
                    new MenuListDialog.MenuItem(MENU_ITEM_MORE, getString(R.string.moretitle))};
        } else {
            finalItems = new MenuListDialog.MenuItem[]{new MenuListDialog.MenuItem(MENU_ITEM_SHARE, getString(R.string.share)),
                    new MenuListDialog.MenuItem(MENU_ITEM_DELETE, getString(R.string.delete)),
                    new MenuListDialog.MenuItem(MENU_ITEM_MORE, getString(R.string.moretitle))};
        }

        mMenuListDialog.setListEntries(finalItems, new OnDialogItemClickListener() {
            @Override
            public void onItemClickListener(int itemIndex) {
                MenuListDialog.MenuItem menuItem = finalItems[itemIndex];
                if (item != null) {
                    switch (menuItem.getId()) {
                        case MENU_ITEM_SHARE:
                            String share = String.format(getString(R.string.stat_new_microbbs_item_operate_share),
                                    getString(R.string.stat_new_microbbs_item_operate_long_click));
                            UserEventStatistics.stateNewMicroBBSEvent(BlogViewActivity.this, share);
                            if (item.isAllowedToShare() && mPermission != 3) {
                                ActivityBuilder.showShareToFriendActivity(BlogViewActivity.this, convertBlogTypeToShareType(item.getType()), item.getCategoryId(),
                                        item.getContentID(), item.getTitle());
                            } else {
                                ContextUtils.showToast(BlogViewActivity.this, R.string.blog_info_not_allowed_to_share);
                            }
                            break;
                        case MENU_ITEM_DELETE:
                            String delete = String.format(getString(R.string.stat_new_microbbs_item_operate_delete),
                                    getString(R.string.stat_new_microbbs_item_operate_long_click));
                            UserEventStatistics.stateNewMicroBBSEvent(BlogViewActivity.this, delete);
                            confirmDeleteItem(item);
                            break;
                        case MENU_ITEM_MORE:
                            UserEventStatistics.stateNewMicroBBSEvent(BlogViewActivity.this, R.string.stat_new_microbbs_item_operate_share);
                            // The long-pressed item goes through doWithBlogItem, the same call
                            // taps use in multi-select mode, before the multi-select menu is
                            // shown.
                            mBlogListAdapter.doWithBlogItem(item);
                            showMoreMenuLayout();
                            break;
                    }
                }
            }
        });
        mMenuListDialog.show();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Types 3 and 4 get no options menu, which leaves mBlogItem null; onNightModeChanged
        // checks it for that case.
        if (mCategoryType == 3 || mCategoryType == 4) {
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_blog_view, menu);
        mBlogItem = menu.findItem(R.id.blog_item_info);
        if (mBlogItem != null)
            mBlogItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.blog_detail_info_btn));
        return true;
    }

    /**
     * 夜间模式切换时刷新界面
     */
    @Override
    public void onNightModeChanged() {
        super.onNightModeChanged();
        mListView.setNightModeChanged();
        if (mBlogListAdapter != null) {
            mBlogListAdapter.notifyDataSetChanged();
        }
        if (mEmptyViewHelper != null) {
            mEmptyViewHelper.onNightModeChanged();
        }

        if (mBlogItem != null) {
            mBlogItem.setIcon(StyleUtils.getTopDrawableOnMode(this, R.drawable.blog_detail_info_btn));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.blog_item_info:
                // Type 1 without permission 3 opens the blog info screen; types 2 and 6 open the
                // group info screen, or, for permission 3 when the user is not a member, the group
                // screen with membership set to false.
                if (mCategoryType == 1 && mPermission != 3) {
                    UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_detail_info);
                    ActivityBuilder.showBlogInfoActivity(BlogViewActivity.this, mCategoryId, mCategoryType, true, -1);
                } else if (mCategoryType == 2 || mCategoryType == 6) {
                    UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_buluo_detail_info);
                    Class cls = MicroBBSInfoActivity.class;
                    Intent intent = new Intent();

                    MicrobbsBo entity = new MicrobbsBo();
                    entity.setId(mCategoryId);
                    intent.putExtra("constant_is_memeber", mIsMember);
                    if (mPermission == 3 && !mIsMember) {
                        cls = MicroBBSActivity.class;
                        intent.putExtra("microbbs_ismember", false);
                        entity.setPermission(3);
                    }
                    intent.putExtra("constant_data", entity);
                    intent.setClass(this, cls);
                    startActivity(intent);
                }
                return true;
            default:
        }
        // Home and any item other than the info entry reach here; when the page came from the
        // subscription manager it opens OfficialSubListActivity and finishes, after onBackPressed
        // has already run for home.
        if (isFromSubscribeManager) {
            Intent intent = new Intent();
            intent.setClassName(this, OfficialSubListActivity.class.getName());
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("instance_data", mNewMicrobbsBo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Quits the background thread's looper, removes messages queued to mHandler and
        // unregisters the observer registered in onCreate.
        super.onDestroy();
        if (mHandleThread != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandleThread.quit();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mObserver != null) {
            getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging starts when the first visible row is exactly seven before the end: with 20 rows,
        // scrolling so that row 13 is first loads the next page. NeedToUpdate blocks further
        // starts until that page load completes.
        if (view.getFirstVisiblePosition() == view.getCount() - 7 && NeedToUpdate) {
            isLoad = true;
            loadLocalData();

            NeedToUpdate = false;
        }
        // When scrolling stops on the last row, the list keeps new rows scrolled into view;
        // anywhere else the transcript mode is disabled so added rows do not move the view.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (!isTranscriptMode) {
                    mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    isTranscriptMode = true;
                }
            } else {
                if (isTranscriptMode) {
                    mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    isTranscriptMode = false;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        visitBlogItem(v);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return deleteBlogItem(v);
    }

    @Override
    public boolean onLongClick(View v) {
        return deleteBlogItem(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The share entry appears only when the pressed position holds a shareable BlogItem;
        // delete and more are always added after it.
        menu.setHeaderTitle(R.string.menutitle);
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Object obj = mListView.getRefreshableView().getItemAtPosition(info.position);
            if ((obj != null) && (obj instanceof BlogItem) && ((BlogItem) obj).isAllowedToShare()) {
                menu.add(0, MENU_ITEM_SHARE, 0, R.string.share);
            }
        }
        menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete);
        menu.add(0, MENU_ITEM_MORE, 0, R.string.moretitle);
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Positions that do not hold a BlogItem are consumed without any action, and every path
        // returns true.
        int id = item.getItemId();
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            Object tag = mListView.getRefreshableView().getItemAtPosition(info.position);
            if ((tag == null) || (!(tag instanceof BlogItem))) {
                return true;
            }
            BlogItem blogItem = (BlogItem) tag;
            switch (id) {
                case MENU_ITEM_SHARE:
                    if (blogItem.isAllowedToShare()) {
                        ActivityBuilder.showShareToFriendActivity(this, convertBlogTypeToShareType(blogItem.getType()), blogItem.getCategoryId(), blogItem.getContentID(),
                                blogItem.getTitle());
                    } else {
                        ContextUtils.showToast(this, R.string.blog_info_not_allowed_to_share);
                    }
                    break;
                case MENU_ITEM_DELETE:
                    confirmDeleteItem(blogItem);
                    break;
                case MENU_ITEM_MORE:
                    showMoreMenuLayout();
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves multi-select mode; only a back press outside that mode reaches the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mBlogListAdapter.getMultipleChoiceMode()) {
            hideMoreMenuLayout();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void visitBlogItem(View v) {
        // Dispatches a tapped row by its tag: in multi-select mode every tap goes to the
        // selection; otherwise the item type, and then its content type, decides which screen
        // opens.
        final BlogItem item = (BlogItem) v.getTag();
        // 编辑模式
        if (mBlogListAdapter.getMultipleChoiceMode()) {
            mBlogListAdapter.doWithBlogItem(item);
        } else if (item.getType() == BlogItem.BLOG_TYPE_BLOG) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_item);
            openBlog(item);
        } else if (item.getType() == BlogItem.BLOG_TYPE_MICROBBS || item.getType() == BlogItem.NEW_BLOG_TYPE_MICROBBS) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_buluo_item);
            ForumNote forumNote = new ForumNote();
            String categoryId = null;
            int noteId = 0;
            // The ids are first read as category plus numeric note id; if the content id is not
            // numeric they are read the other way round. For example, category "abc" and content
            // "123" give note 123, while category "456" and content "abc" give category "abc" and
            // note 456.
            try {
                categoryId = item.getCategoryId();
                noteId = Integer.parseInt(item.getContentID());
            } catch (Exception e) {
                categoryId = item.getContentID();
                noteId = Integer.parseInt(item.getCategoryId());
            }

            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(noteId);

            ActivityBuilder.openNoteActivity(this, mConfiguration, forumNote, false, mPermission == 3, true);
        } else if (item.getType() == BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
            // 官方各个子项的跳转
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_offical_item);
            String url = item.getContentUrl();
            if (url != null) {
                ActivityBuilder.displayEntityByNoteUI(this, mConfiguration, item, url);
            }
        } else if (item.getContentType() == BlogItem.BLOG_CONTENT_TYPE_RECOMMAND) {
            UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_recommend);
            Intent intent = new Intent(this, BlogCategoryListActivity.class);
            startActivity(intent);
        } else if (item.getContentType() == BlogItem.BLOG_CONTENT_TYPE_NORMAL) {
            // Normal content whose URL starts with the forum prefix, compared in lower case, opens
            // as a forum note parsed from the URL; any other URL, or none, opens the blog screen
            // by content id.
            String url = item.getContentUrl();
            if (url != null && url.toLowerCase().startsWith("http://bbs.ralvonex.cn")) {
                UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_blog_item);
                ForumNote forumNote = convertUrlToForumNote(item.getContentUrl());
                if (forumNote != null) {
                    ActivityBuilder.openNoteActivity(this, mConfiguration, forumNote, false, false, false);
                }
            } else {
                ActivityBuilder.openBlogActivity(this, mConfiguration, item.getContentID());
            }
        } else {
            ActivityBuilder.openBlogActivity(this, mConfiguration, item.getContentID());
        }
    }

    /**
     * Takes the second and third dash-separated parts of the URL as category and note id:
     * "x-12-345" gives category "12" and note 345. An empty URL or fewer than three parts give
     * null, and a third part that is not a plain number makes parseInt throw
     * NumberFormatException.
     */
    private ForumNote convertUrlToForumNote(String contentUrl) {
        if (!TextUtils.isEmpty(contentUrl)) {
            String tempString[] = contentUrl.split("-");
            if (tempString == null || tempString.length <= 2) {
                return null;
            }
            String categoryId = tempString[1];
            String noteId = tempString[2];
            if (categoryId != null && noteId != null) {
                ForumNote note = new ForumNote();
                note.setCategoryId(categoryId);
                note.setNoteId(Integer.parseInt(noteId));
                return note;
            }

        }
        return null;
    }

    /**
     * Deletes one item after confirmation; only which == 1 deletes, removing the row from the
     * database and the item from the list directly, without a TYPE_DELETE_BLOG task.
     */
    private void confirmDeleteItem(final BlogItem blogItem) {
        MessageDialog mDialog = new MessageDialog(this);
        mDialog.setTitle(R.string.download_confirm_dialog_title);
        mDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    mBlogDBDataManager.delete(blogItem.getId());
                    mBlogItemList.remove(blogItem);
                    mBlogListAdapter.notifyDataSetChanged();
                }
            }
        });
        mDialog.show();
    }

    /**
     * After confirmation, starts the TYPE_DELETE_BLOG task for the current selection and leaves
     * multi-select mode.
     */
    private void confirmDeleteMuitlItem() {
        MessageDialog mDialog = new MessageDialog(this);
        mDialog.setTitle(R.string.download_confirm_dialog_title);
        mDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    deleteLocalData();
                    hideMoreMenuLayout();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Opens a blog-type item by category and note id; its content id must be numeric for parseInt.
     */
    private void openBlog(BlogItem item) {
        UserEventStatistics.stateNewMicroBBSEvent(this, R.string.stat_new_microbbs_buluo_item);
        ActivityBuilder.openBlogActivity(this, mConfiguration, item.getCategoryId(), Integer.parseInt(item.getContentID()), item.getTitle(), false);
    }

    /**
     * Reloads the list when the watched blog data changes, unless isNotifyUi is off. Its Handler
     * is created while onCreate runs on the main thread, so onChange runs there too.
     */
    private class BlogContentObserver extends ContentObserver {

        public BlogContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (isNotifyUi) {
                updateBlogFromLocal();
            }
        }

    }

    /**
     * Newest stored timestamp for this group and user, read from NewMicobbsDBDataManager; a null
     * user is replaced by a new User so its default login id is used, and callers treat 0 as no
     * local data.
     */
    private long getLastBlogItemStamp(User user) {
        if (user == null) {
            user = new User();
        }
        long newLatestTime = NewMicobbsDBDataManager.getTheNewest(this, mCategoryId, String.valueOf(user.getLoginId()));

        return newLatestTime;
    }

    @SuppressWarnings("unchecked")
    private void getBlogFromServer() {
        synchronized (mBlogItemList) {
            isFirstInitData = false;
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            // Notifications and type 4 start from the group's own time; other groups start from
            // the newest stored timestamp, where 0 means nothing is stored yet.
            long stamp = isFromNotification || mNewMicrobbsBo.getType() == 4 ? mNewMicrobbsBo.getTime() : getLastBlogItemStamp(loginUser);
            if ((mNewMicrobbsBo.isUnreadFlag()) || (mNewMicrobbsBo.isFailed())) {
                mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_LOCAL_SHOW_DIALOG);
                List<BlogItem> items = new ArrayList<BlogItem>();
                int unReadNums = mNewMicrobbsBo.getUnreadedNumber();
                // The unread count is capped first. For example, 900 unread becomes 700, pageSize
                // then takes all of it, and the loop runs once, requesting those 700 items from
                // page 1.
                if (unReadNums > REQUEST_MAX_PAGE_SIZE) {
                    unReadNums = REQUEST_MAX_PAGE_SIZE;
                }
                while (unReadNums > 0) {
                    int pageSize = Math.min(REQUEST_MAX_PAGE_SIZE, unReadNums);
                    unReadNums -= pageSize;
                    // With no start stamp no request is made and the no-more message is posted;
                    // unReadNums has already been reduced, so the loop still ends.
                    if (stamp != 0) {
                        ClientRecvObject recvObject = NewMicrobbsBlogConnector.getUpdateContents(this, mCategoryId, String.valueOf(stamp), mCategoryType, 1,
                                pageSize, BlogItem.ENTITY_CREATOR, loginUser);
                        if ((recvObject != null) && (recvObject.isSuccess())) {
                            List<BlogItem> createdItems = (List<BlogItem>) makeItem(mCategoryType, recvObject);
                            if ((createdItems != null) && (createdItems.size() > 0)) { // 如果请求到数据
                                Collections.sort(createdItems);
                                items.addAll(createdItems);
                                // The next start stamp is the first item after sorting, and the
                                // stored items for this user and group are deleted only once new
                                // items have arrived, so an empty fetch keeps the old rows.
                                stamp = createdItems.get(0).getTimeStamp();
                                if (items.size() > 0) {
                                    mBlogDBDataManager.delete(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId(), mCategoryId);
                                }
                            }
                        } else {
                            // On failure the group is marked failed, the error is shown, the
                            // dialog closed and the local list reloaded; notifications are
                            // switched back on before returning.
                            NewMicobbsDBDataManager.updateFailedFalg(this, mCategoryId, true, loginUser, false);
                            if (recvObject != null) {
                                sendErrorMessageToUi(recvObject.getErrorCode(), recvObject.getMessage());
                            }
                            mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_LOCAL_DISMISS_DIALOG);
                            mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_LOCAL_REINIT_DATA);
                            isNotifyUi = true;
                            return;
                        }
                    } else { // 本地没数据，导致请求时间戳为空
                        mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL);
                    }
                }
                // 只在插入最后一条时通知界面刷新
                isNotifyUi = false;
                if (items.size() > 0) {
                    int nums = items.size() - 1;
                    for (int cur = 0; cur < nums; cur++) {
                        BlogItem it = items.get(cur);
                        // Each item is stored under the login id, or the visitor id when nobody is
                        // logged in, matching the id the local loads query with.
                        it.setUserId(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId());
                        mBlogDBDataManager.insert(it);
                    }
                    isNotifyUi = true;
                    BlogItem lastItem = items.get(nums);
                    lastItem.setUserId(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId());
                    mBlogDBDataManager.insert(lastItem);
                }
                mNewMicrobbsBo.setUnreadFlag(false);
                NewMicobbsDBDataManager.updateFailedFalg(this, mCategoryId, false, loginUser, false);
                mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_LOCAL_DISMISS_DIALOG);
                // The server's update count is cleared on the background thread unless this is a
                // subscribed group opened from the subscription manager.
                if (!isFromSubscribeManager || !isSubscribed)
                    mServiceHandler.sendEmptyMessage(ServiceHandler.MESSAGE_SERVER_UPDATE_CLEAR_COUNT);
            } else {
                // Groups that are neither unread nor failed make no request; the UI is only asked
                // to refresh its empty-or-list state.
                mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_LOCAL_EMPTY_VIEW);
            }
        }
    }

    private void sendRecommend() {
        // Queues the fetch on the background handler; its results reach the list only through the
        // database observer.
        mServiceHandler.sendEmptyMessage(ServiceHandler.MESSAGE_SERVER_GET_RECOMMEND);
    }

    private void sendHelp() {
        mServiceHandler.sendEmptyMessage(ServiceHandler.MESSAGE_SERVER_GET_HELP);
    }

    @SuppressWarnings("unchecked")
    private void getRecommendBlogFromServer() {
        synchronized (mBlogItemList) {
            ClientRecvObject recvObject = null;
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            long theLatTime = getLastBlogItemStamp(loginUser);
            if (theLatTime != 0) {
                recvObject = NewMicrobbsBlogConnector.getUpdateContents(this, mCategoryId, String.valueOf(theLatTime), mCategoryType, BlogItem.ENTITY_CREATOR,
                        loginUser);
            } else {
                sendErrorMessageToUi(ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL, null);
                return;
            }
            if ((recvObject == null) || (!recvObject.isSuccess())) {
                if (recvObject != null) {
                    sendErrorMessageToUi(recvObject.getErrorCode(), recvObject.getMessage());
                }
                return;
            } else {
                List<BlogItem> list = (List<BlogItem>) makeItem(mCategoryType, recvObject);
                if ((list != null) && (list.size() > 0)) {
                    BlogItem item;
                    for (Entity entityEx : list) {
                        item = (BlogItem) entityEx;
                        item.setUserId(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId());
                        item.setAllowedToShare(true);
                        item.setContentType(0);
                        item.setTimeStamp(System.currentTimeMillis());
                        mBlogDBDataManager.insert(item);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void getHelpBlogFromServer() {
        synchronized (mBlogItemList) {
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            ClientRecvObject recvObject = BlogConnector.getHelp(this, loginUser, BlogItem.ENTITY_CREATOR);
            if ((recvObject != null) && (recvObject.isSuccess())) {
                List<Entity> list = (List<Entity>) recvObject.getClientData();
                if ((list != null) && (list.size() > 0)) {
                    for (Entity entityEx : list) {
                        BlogItem item = (BlogItem) entityEx;
                        item.setUserId(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId());
                        item.setContentType(2);
                        item.setTimeStamp(System.currentTimeMillis());
                        item.setAllowedToShare(false);
                        mBlogDBDataManager.insert(item);
                    }
                }
            } else if (recvObject != null) {
                sendErrorMessageToUi(recvObject.getErrorCode(), recvObject.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void getWelcomeBlogFromServer() {
        synchronized (mBlogItemList) {
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            if (loginUser == null) {
                return;
            }
            ClientRecvObject recvObject = NewMicrobbsBlogConnector.getUpdateContents(this, mCategoryId, mCategoryType, BlogItem.ENTITY_CREATOR, loginUser);
            if ((recvObject != null) && (recvObject.isSuccess())) {
                List<BlogItem> list = (List<BlogItem>) makeItem(mCategoryType, recvObject);
                if ((list != null) && (list.size() > 0)) {
                    // 推荐条目排在欢迎内容之后
                    BlogItem recommendItem = buildRecommend();
                    for (Entity entityEx : list) {
                        BlogItem item = (BlogItem) entityEx;
                        item.setUserId(loginUser.getLoginId());
                        item.setAllowedToShare(false);
                        item.setContentType(0);
                        item.setTimeStamp(System.currentTimeMillis());
                        // Each item is stamped with the current time and the recommendation one
                        // millisecond after the latest one, so a last item at 1000 gives the entry
                        // 1001 and it sorts after the welcome items.
                        recommendItem.setTimeStamp(item.getTimeStamp() + 1);
                        mBlogDBDataManager.insert(item);
                    }
                    mBlogDBDataManager.insert(recommendItem);
                }
                NewMicobbsDBDataManager.updateFailedFalg(this, mCategoryId, false, loginUser, true);
            } else {
                NewMicobbsDBDataManager.updateFailedFalg(this, mCategoryId, true, loginUser, true);
                if (recvObject != null) {
                    sendErrorMessageToUi(recvObject.getErrorCode(), recvObject.getMessage());
                }
            }
        }
    }

    /**
     * Builds the local recommendation entry for this group, with content id "0", type 3 and
     * content type 1, not shareable and marked as having media; the caller replaces its timestamp.
     */
    private BlogItem buildRecommend() {
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        BlogItem item = new BlogItem();
        item.setTitle(getString(R.string.blog_item_info_recommand_title));
        if (loginUser != null) {
            item.setUserId(loginUser.getLoginId());
        }
        item.setCategoryId(mCategoryId);
        item.setContentID("0");
        item.setType(3);
        item.setContentType(1);
        item.setHasMedia(true);
        item.setTimeStamp(System.currentTimeMillis());
        item.setAllowedToShare(false);
        return item;
    }

    /**
     * MESSAGE_GET_LIST_SIZE_NULL doubles as an error code: passed here it becomes the no-more
     * message, and any other code becomes a toast with the no-connection text or the server's
     * message. Both go through mHandler, so background callers reach the main thread.
     */
    private void sendErrorMessageToUi(int errorCode, String errorString) {
        if (errorCode == ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL) {
            Message msg = mHandler.obtainMessage(ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL);
            msg.arg1 = errorCode;
            mHandler.sendMessage(msg);

        } else {
            Message msg = mHandler.obtainMessage(ServiceHandler.MESSAGE_SERVER_UPDATE_UI);
            StringBuilder sb = new StringBuilder();
            // 10000 表示网络错误
            if (errorCode == 10000) {
                sb.append(getString(R.string.noconnection));
            } else {
                sb.append(errorString);
            }
            msg.arg1 = errorCode;
            msg.obj = sb.toString();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * For type 4 only, rebuilds each item's children from the JSON string that makeItem also
     * records; a parse error is printed and leaves that item's children unset.
     */
    private void parseChilds(List<BlogItem> list) {
        if (mCategoryType == 4) {
            for (BlogItem item : list) {
                String childsJsonStr = item.getChildsJsonStr();
                if (!TextUtils.isEmpty(childsJsonStr)) {
                    try {
                        item.setChilds(JSONUtil.parseList(childsJsonStr, BlogItem.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void loadLocalData() {
        // TYPE_LOAD_PAGE reads the next page after mQueryItemTimeStamp and appends it; nothing is
        // loaded while the list is still empty.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_LOAD_PAGE, null, false), null);
        loadDataAsyncTask.execute();
    }

    /**
     * Timestamp of the last child of the given item, or 0 when it has no children.
     */
    private long getOldestItemTimeStamp(BlogItem lastItem) {
        long time = 0;
        List<JsonParsable> childs = lastItem.getChilds();
        if ((childs != null) && (childs.size() > 0)) {
            JsonParsable jsonParsable = childs.get(childs.size() - 1);
            time = ((BlogItem) jsonParsable).getTimeStamp();
            return time;
        }
        return time;
    }

    /**
     * Merges a loaded page into the list. When the list already has items, rows it already
     * contains are dropped and the rest appended; when it is empty, the page is taken whole.
     * mQueryItemTimeStamp becomes the last new item's time, and for official activity pages
     * mOldestItemTimeStamp follows the last item's last child.
     */
    private void addListToEntity(List<BlogItem> itemObjects, boolean more) {
        if ((itemObjects == null) || (itemObjects.size() <= 0)) {
            return;
        }
        synchronized (mBlogItemList) {
            if (mBlogItemList.size() > 0) {
                List<BlogItem> tempItems = new ArrayList<BlogItem>(itemObjects.size());
                for (BlogItem b : itemObjects) {
                    if (!mBlogItemList.contains(b)) {
                        tempItems.add(b);
                    }
                }
                if (tempItems.size() > 0) {
                    searchIndexByObject(tempItems);
                    mQueryItemTimeStamp = tempItems.get(tempItems.size() - 1).getTimeStamp();
                    if (tempItems.get(0).getType() == BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
                        mOldestItemTimeStamp = getOldestItemTimeStamp(tempItems.get(tempItems.size() - 1));
                    }
                }
            } else {
                BlogItem lastItem = itemObjects.get(itemObjects.size() - 1);
                mQueryItemTimeStamp = lastItem.getTimeStamp();
                mBlogItemList.addAll(itemObjects);
                mBlogListAdapter.notifyDataSetChanged();
                if (itemObjects.get(0).getType() == BlogItem.BLOG_TYPE_OFFICIAL_ACTIVITIES) {
                    mOldestItemTimeStamp = getOldestItemTimeStamp(itemObjects.get(itemObjects.size() - 1));
                }
            }
        }
    }

    /**
     * Appends the items in the given order and refreshes the adapter once at the end.
     */
    private void searchIndexByObject(List<BlogItem> itemList) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            BlogItem item = itemList.get(i);
            Collections.binarySearch(mBlogItemList, item, BLOG_ITEM_COMPARATOR);
            mBlogItemList.add(item);
        }
        mBlogListAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object loadData) {
        if (loadData == null) {
            return null;
        }
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        List<BlogItem> list;
        TaskData data = (TaskData) loadData;
        switch (data.getType()) {
            case TYPE_LOAD_INIT:
                list = mBlogDBDataManager.getBlogList(loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId(), mCategoryId, 1, PAGE_SIZE);
                parseChilds(list);
                if (list != null)
                    task.publishProcessData(list);
                break;
            case TYPE_LOAD_PAGE:
                // Paging needs a loaded first page, because it continues from mQueryItemTimeStamp.
                if (mBlogItemList.size() > 0) {
                    List<BlogItem> nextPageList = mBlogDBDataManager.getBlogListByTimeStamp(
                            loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId(), mCategoryId, mQueryItemTimeStamp, PAGE_SIZE);
                    if (nextPageList != null) {
                        // For type 4, an empty local page after a user request goes to the server
                        // history instead; those rows arrive through the observer, not through
                        // this task.
                        if (mCategoryType == 4 && nextPageList.size() == 0 && isLoad) {
                            getHistoryBlogFromServer();
                        } else {
                            if (nextPageList.size() == 0) {
                                mHandler.sendEmptyMessage(ServiceHandler.MESSAGE_NO_MORE);
                            }
                            parseChilds(nextPageList);
                            task.publishProcessData(nextPageList);
                        }
                    } else {
                        Log.d(TAG, "list1 === null!! something error....");
                    }
                }
                break;
            case TYPE_DELETE_BLOG:
                // Ids of the selected items are deleted in one call, and the items themselves are
                // published so the list can remove them; the selection is cleared even when
                // nothing was selected.
                Collection<BlogItem> itemCollection = mBlogListAdapter.getSelectItem();
                ArrayList<Integer> integers;
                Collection<BlogItem> insertBlogs;
                if (itemCollection.size() > 0) {
                    integers = new ArrayList<Integer>();
                    insertBlogs = new ArrayList<BlogItem>();
                    for (BlogItem i : itemCollection) {
                        integers.add(i.getId());
                        insertBlogs.add(i);
                    }
                    mBlogDBDataManager.delete(integers);
                    task.publishProcessData(insertBlogs);
                }
                mBlogListAdapter.clear();
                break;
            case TYPE_OFFICIAL_SUB_VIEW:
                // Fetches up to five items from the group's own time on page 1 and publishes them
                // without storing them; for type 4, makeItem turns five raw items into one grouped
                // entry.
                ClientRecvObject crob = NewMicrobbsBlogConnector.getUpdateContents(this, mNewMicrobbsBo.getId(), String.valueOf(mNewMicrobbsBo.getTime()),
                        mNewMicrobbsBo.getType(), 1, 5, BlogItem.ENTITY_CREATOR, loginUser);
                if (crob != null && crob.isSuccess()) {
                    List<BlogItem> createdItems = (List<BlogItem>) makeItem(mNewMicrobbsBo.getType(), crob);
                    if ((createdItems != null) && (createdItems.size() > 0)) {
                        task.publishProcessData(createdItems);
                    }
                }
            default:
                break;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncLoadUpdateDataProcess(Object loadData, Object... values) {
        // Applies published results to the list; every load first disables transcript mode so the
        // new rows do not move the view.
        TaskData taskData = (TaskData) loadData;
        switch (taskData.getType()) {
            case TYPE_LOAD_PAGE:
                List<BlogItem> blogList = (List<BlogItem>) values[0];
                mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                isTranscriptMode = false;
                addListToEntity(blogList, false);
                break;
            case TYPE_LOAD_INIT:
            case TYPE_LOAD_REFRESH:
                if (taskData.getType() == TYPE_LOAD_INIT) {
                    // Only TYPE_LOAD_INIT clears the list, so addListToEntity takes its empty-list
                    // branch and paging restarts from this first page.
                    mBlogItemList.clear();
                }
                blogList = (List<BlogItem>) values[0];
                mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                isTranscriptMode = false;
                addListToEntity(blogList, taskData.getType() == TYPE_LOAD_PAGE ? false : true);
                if (!isFirstInitData) {
                    showEmptyView();
                } else {
                    isFirstInitData = false;
                }
                break;
            case TYPE_DELETE_BLOG:
                // Removal relies on the published items matching list entries through equals.
                Collection<BlogItem> items = (Collection<BlogItem>) values[0];
                for (BlogItem item : items) {
                    if (mBlogItemList != null) {
                        mBlogItemList.remove(item);
                    }
                }
                mBlogListAdapter.notifyDataSetChanged();
                break;
            case TYPE_OFFICIAL_SUB_VIEW:
                blogList = (List<BlogItem>) values[0];
                mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                isTranscriptMode = false;
                addListToEntity(blogList, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to database changes: after a user request on a type 4 group it appends the next page
     * and turns notifications off; otherwise it reloads the first page.
     */
    private void updateBlogFromLocal() {
        synchronized (mBlogItemList) {
            if (isLoad && mCategoryType == 4) {
                isLoad = false;
                loadLocalData();
                isNotifyUi = false;
            } else {
                initLocalData();
            }
        }
    }

    /**
     * 从服务器加载最新数据
     **/
    private void getOfficialFromServer() {
        // The activity itself is the listener, so the preview goes through the
        // TYPE_OFFICIAL_SUB_VIEW case of onGetAsyncLoadData.
        LoadDataAsyncTaskEx loadDataAsync = new LoadDataAsyncTaskEx(this, mConfiguration, this, new TaskData(TYPE_OFFICIAL_SUB_VIEW, null, false), null);
        loadDataAsync.execute();
    }

    @SuppressWarnings("unchecked")
    private void getHistoryBlogFromServer() { // 从服务器获取最老的数据
        synchronized (mBlogItemList) {
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            int current = loginUser == null ? UserUtils.VISITORUSERID : loginUser.getLoginId();
            long theOldTime = mOldestItemTimeStamp;
            if (theOldTime != 0) {
                ClientRecvObject recvObject = NewMicrobbsBlogConnector.getUpdateContents(this, mCategoryId, String.valueOf(theOldTime), mCategoryType, 0,
                        AUTO_REFRSH_PAGE_SIZE, BlogItem.ENTITY_CREATOR, loginUser);
                isNotifyUi = false;
                if ((recvObject != null) && (recvObject.isSuccess())) {
                    List<BlogItem> createdItems = (List<BlogItem>) makeItem(mCategoryType, recvObject);
                    if (createdItems != null) {
                        if (createdItems.size() > 0) { // 如果请求到数据
                            int nums = createdItems.size() - 1;
                            for (int cur = 0; cur < nums; cur++) {
                                BlogItem it = createdItems.get(cur);
                                it.setUserId(current);
                                mBlogDBDataManager.insert(it);
                            }
                            isNotifyUi = true;
                            BlogItem lastItem = createdItems.get(nums);
                            lastItem.setUserId(current);
                            mBlogDBDataManager.insert(lastItem);
                        } else {
                            sendErrorMessageToUi(ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL, null);
                        }
                    }
                } else {
                    if (recvObject != null) {
                        sendErrorMessageToUi(recvObject.getErrorCode(), recvObject.getMessage());
                    }
                }
            } else {
                sendErrorMessageToUi(ServiceHandler.MESSAGE_GET_LIST_SIZE_NULL, null);
            }
        }

    }

    /**
     * One handler class serves both loopers: server cases are only sent to mServiceHandler and UI
     * cases only to mHandler, so the looper a message is sent to decides which thread runs its
     * case.
     */
    private class ServiceHandler extends Handler {
        public static final int MESSAGE_SERVER_GET_DATA = 1000;
        public static final int MESSAGE_SERVER_GET_RECOMMEND = 1001;
        public static final int MESSAGE_SERVER_GET_HELP = 1002;
        public static final int MESSAGE_SERVER_UPDATE_UI = 1003;
        public static final int MESSAGE_SERVER_UPDATE_CLEAR_COUNT = 1004;
        public static final int MESSAGE_LOCAL_SHOW_DIALOG = 1005;
        public static final int MESSAGE_LOCAL_DISMISS_DIALOG = 1006;
        public static final int MESSAGE_LOCAL_INIT_DATA = 1007;
        public static final int MESSAGE_LOCAL_REINIT_DATA = 1008;
        public static final int MESSAGE_LOCAL_EMPTY_VIEW = 1009;
        public static final int MESSAGE_GET_LIST_SIZE_NULL = 1010;
        public static final int MESSAGE_ALWAYS_GET_FROM_SERVER = 1011;
        public static final int MESSAGE_NO_MORE = 1012;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SERVER_GET_DATA:
                    // An unsubscribed group opened from the subscription manager fetches nothing
                    // here; type 3 groups with uncle type 1 get the welcome content, and all
                    // others the unread fetch.
                    if (!isFromSubscribeManager || isSubscribed) {
                        if (checkTheFirst()) {
                            getWelcomeBlogFromServer();
                        } else {
                            getBlogFromServer();
                        }
                    }
                    break;
                case MESSAGE_SERVER_GET_RECOMMEND:
                    getRecommendBlogFromServer();
                    break;
                case MESSAGE_SERVER_GET_HELP:
                    getHelpBlogFromServer();
                    break;

                case MESSAGE_SERVER_UPDATE_UI:
                case MESSAGE_LOCAL_SHOW_DIALOG:
                case MESSAGE_LOCAL_DISMISS_DIALOG:
                case MESSAGE_LOCAL_INIT_DATA:
                case MESSAGE_LOCAL_REINIT_DATA:
                    handleUpdateUiByNetwork(msg);
                    break;
                case MESSAGE_SERVER_UPDATE_CLEAR_COUNT:
                    clearUpdateCount();
                    break;

                case MESSAGE_LOCAL_EMPTY_VIEW:
                    showEmptyView();
                    break;
                case MESSAGE_GET_LIST_SIZE_NULL:
                    // The no-more toast is shown only while the list's last row is on screen.
                    if (mListView.getRefreshableView().getLastVisiblePosition() == mListView.getRefreshableView().getCount() - 1) {
                        Toast.makeText(BlogViewActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MESSAGE_ALWAYS_GET_FROM_SERVER:
                    getOfficialFromServer();
                    break;
                case MESSAGE_NO_MORE:
                    if (mListView.getRefreshableView().getLastVisiblePosition() == mListView.getRefreshableView().getCount() - 1) {
                        Toast.makeText(BlogViewActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private boolean checkTheFirst() {
        // True only for type 3 groups whose uncle type is 1, which routes the first fetch to the
        // welcome content.
        return mCategoryType == 3 && mNewMicrobbsBo.getUncleType() == 1;
    }

    /**
     * Main-thread side of the server work: toasts, the progress dialog and local reloads. The
     * dialog is dismissed only while its activity is not finishing.
     */
    private void handleUpdateUiByNetwork(Message msg) {
        switch (msg.what) {
            case ServiceHandler.MESSAGE_SERVER_UPDATE_UI:
                Object obj = msg.obj;
                if (obj != null) {
                    ContextUtils.showToast(this, (String) obj);
                }
                break;
            case ServiceHandler.MESSAGE_LOCAL_SHOW_DIALOG:
                mProgressDialog.show();
                return;
            case ServiceHandler.MESSAGE_LOCAL_DISMISS_DIALOG:
                Activity mActivity = mProgressDialog.getParentActivity();
                if ((mActivity != null) && (!mActivity.isFinishing()))
                    mProgressDialog.dismiss();
                break;
            case ServiceHandler.MESSAGE_LOCAL_INIT_DATA:
            case ServiceHandler.MESSAGE_LOCAL_REINIT_DATA:
                initLocalData();
                break;
            default:
                break;
        }
    }

    private void clearUpdateCount() {
        User loginUser = LoginUserManager.getLoginUser(mConfiguration);
        // Visitors have nothing cleared on the server.
        if (loginUser != null) {
            NewMicrobbsBlogConnector.clearUpdateCount(this, mCategoryId, mCategoryType, loginUser);
        }
    }

    /**
     * 官方类型的数据每5条为一组，第一条为主条目，其余为子条目
     */
    @SuppressWarnings("unchecked")
    private Object makeItem(int requestType, ClientRecvObject recvObject) {
        // For 12 raw items, 12 / 5 = 2 full groups make items 0 and 5 main entries with children
        // 1–4 and 6–9, and the remainder 2 makes item 10 a main entry with child 11; with 11
        // items, item 10 has no children. Other types return the client data unchanged, and null
        // input gives null.
        if (requestType == 4) {
            if (recvObject != null && recvObject.isSuccess()) {
                List<BlogItem> items = (List<BlogItem>) recvObject.getClientData();
                if (items != null && items.size() >= 1) {
                    List<BlogItem> realItems = new ArrayList<BlogItem>();
                    for (int i = 0; i < items.size() / 5; i++) {
                        BlogItem item = items.get(5 * i + 0);
                        List childs = new ArrayList();
                        childs.add(items.get(5 * i + 1));
                        childs.add(items.get(5 * i + 2));
                        childs.add(items.get(5 * i + 3));
                        childs.add(items.get(5 * i + 4));
                        try {
                            item.setChildsJsonStr(JSONUtil.toJsonString(childs));
                            item.setChilds(childs);
                            realItems.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (items.size() % 5 != 0) {
                        BlogItem item = items.get(items.size() / 5 * 5);
                        List childs = new ArrayList();
                        if (items.size() % 5 > 1) {
                            for (int j = 1; j < items.size() % 5; j++) {
                                childs.add(items.get(items.size() / 5 * 5 + j));
                            }
                            try {
                                item.setChildsJsonStr(JSONUtil.toJsonString(childs));
                                item.setChilds(childs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        realItems.add(item);
                    }
                    // The grouped list replaces the response's data, so the return below and any
                    // later getClientData call see the grouped items.
                    recvObject.setClientData(realItems);
                }
            }
        }
        if (recvObject != null) {
            return recvObject.getClientData();
        } else {
            return null;
        }
    }

    /**
     * No network gives the no-network view; otherwise an empty list gives the error view with the
     * empty-blog tip, and a filled list hides the empty view.
     */
    private void showEmptyView() {
        if (!ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
            if (mBlogItemList.size() <= 0) {
                mEmptyViewHelper.setErrorEmptyView();
                mEmptyViewHelper.setTipText(R.string.empty_blog);
            } else {
                mEmptyViewHelper.setViewEnabled(false);
            }
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object taskData, Object result) {
        mListView.onRefreshComplete();

        if (ContextUtils.checkNetworkConnection(this)) {
            mEmptyViewHelper.setNoNetworkEmptyView(false);
        } else {
            mEmptyViewHelper.setNoNetworkEmptyView(true);
        }
        if (((TaskData) taskData).getType() == TYPE_LOAD_PAGE) {
            NeedToUpdate = true;
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object taskData) {
    }

}
