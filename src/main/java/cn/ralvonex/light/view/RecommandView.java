/*
 * Shows a pull-to-refresh list of forum notes for the default recommend feed or a chosen category,
 * mixing in sticky, activity and recommended notes, live rooms, ads and adapter rows for search,
 * refresh and login. init inflates the layout and ends in LoadData, which calls refresh; refresh
 * runs a LoadDataAsyncTaskEx whose TaskData type picks a branch in onGetAsyncLoadData (network or
 * cache) and again in onAsyncLoadUpdateDataProcess (merging into mLikeList). Pull-up runs
 * PageLoadAsyncTask, which fetches the next page through loadLikeListData and appends it. Ads
 * arrive from separate callbacks and are placed by position through the adapter.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.FindModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.RecommendClassifyListBo;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.RecommandListAdapter;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.bo.IsLogintemBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.cyadvertisement.tt.TouTiaoAdManager;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.PreferConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * “推荐”的视图
 */
public class RecommandView extends LinearLayout implements AsyncLoadDataListenerEx {

    private static final String TAG = RecommandView.class.getSimpleName();
    /**
     * Prefix of the per-user cache key; updateHotList and getLikeListCache append the logged-in
     * user id, so each account keeps its own cached list.
     */
    private static final String FORUM_LIKE_KEY = TAG + "_like";
    // 未登录状态下的cache key
    private static final String FORUM_LIKE_GUEST_KEY = TAG + "_guest_like";
    /**
     * Prefix of the per-category cursor cache; setClassifyParams appends the category name and
     * stores the list [last update time, next id, first id, up count], which loadLikeListData
     * reads back by those indices.
     */
    private static final String FORUM_LIKE_CLASSIFY_KEY = TAG + "_like_classify_";
    /**
     * The three TYPE_ values are the TaskData types switched on in both onGetAsyncLoadData and
     * onAsyncLoadUpdateDataProcess; refresh creates TYPE_GET_UPDATE when online and TYPE_INIT_DATA
     * when offline with a cache.
     */
    private static final int TYPE_GET_UPDATE = 1; // 获取刷新列表
    private static final int TYPE_UPDATE_NUM = 2;            // 获取更新的数量
    private static final int TYPE_INIT_DATA = 3;            // 用于初始化数据

    /**
     * showUpdateNum writes a count only for 1 to 49 new items; 0 gets the no-update text and 50 or
     * more leaves the previous text in place.
     */
    private static final int PREFER_VIEW_MORE_DATA = 50; // 喜欢的tab加载数据的阈值
    private static final int NUMBER_ZERO = 0;
    /**
     * Page size sent with every list request.
     */
    private static final int PREFER_VIEW_PAGE_SIZE = 10;

    /**
     * Page number sent with category requests from loadLikeListData; it stays 1 and only the
     * cached cursor values change between calls.
     */
    private static final int PREFER_VIEW_PAGE_NO = 1;

    /**
     * PageLoadAsyncTask compares the requested page with this value: a guest asking for page 11
     * gets login rows instead of the page contents.
     */
    private static final int PAGE_NUMBER_SIZE = PREFER_VIEW_PAGE_SIZE + 1;// 默认的页size上浮一项
    /**
     * Upper bound on mLikeList after the append branch of a refresh: with 100 items plus 10 new
     * ones, only the first 104 are kept.
     */
    private static final int PAGE_NUMBER_MAX = 104;// 列表保留的最大数据量

    // 更新数量提示框消失
    private static final int MESSAGE_DISMISS_UPDATE_NUM = 1001;
    // 更新列表提示框消失
    private static final int MESSAGE_DISMISS_UPDATE_TIP = 1002;

    private static final int ACTIVITY_ITEM_POSITION = 2;

    private static final int STICKER_ITEM_POSITION = 0;

    /**
     * First ad slot used by insertAdByDownIndex and insertAdByUpIndex; the second slot is
     * CY_AD_LIKE_POSITION + 4, that is 11.
     */
    private static final int RECOMMEND_ITEM_POSITION = 6;
    public static final int CY_AD_LIKE_POSITION = 7;                            // ad位置

    /**
     * Backing list of the adapter: handed to RecommandListAdapter in init, then mutated in place
     * by the refresh and paging code, which afterwards calls notifyDataSetChanged rather than
     * supplying a new list.
     */
    private final List<Entity> mLikeList = new LinkedList<>();
    /**
     * Holds the last page index loaded by pull-up; PageLoadAsyncTask asks for the next index and
     * stores it only after a non-empty page that was actually appended.
     */
    private final PageEntity pageObject = new PageEntity();

    private ConfigurationEx configuration;
    private View emptyView;
    private Context mContext;
    private TextView tvUpdateNum;
    private PullToRefreshListView mListView;
    private RecommandListAdapter preferListAdapter;
    private onSearchItemClickListener mSearchItemClickListener;

    private TextView tipText;
    private TextView tipErrorNetWorkView;
    private TextView tipSecText;
    private TextView tipGuideBtn;

    private TextView footerViewBtn;

    private boolean isNeedLastUpdateTip = false;
    private ImageView updateTip;

    private View tipNetWorkView;
    private Button mRefreshButton;

    /**
     * updateHotList sets this to the result count only when isNeedLastUpdateTip is true and to -1
     * otherwise; the value goes to insertRefreshButton.
     */
    private int mUpdate = 0;        // 首页“首页”Tab刷新时获取推荐的数量

    /**
     * Live rooms that removeOldItems takes out of mLikeList: set by
     * removeDuplicateLiveWithInsertedLives to the inserted lives missing from the new data, or by
     * insertLive to all inserted lives when no live data came.
     */
    private ArrayList<Entity> mRemoveLiveList;
    /**
     * Live rooms from the last successful default-feed page request (the "live" entry of the
     * response), written on the background thread in loadLikeListData and consumed by insertLive,
     * which also removes entries from it.
     */
    private ArrayList<Entity> liveRoomBoList;

    /**
     * Lives currently placed in mLikeList, matched to new data by anchor id so the same anchor is
     * not inserted twice.
     */
    private final ArrayList<Entity> mInsertedLiveList = new ArrayList<>(); // 已插入的直播
    /**
     * Ads collected from the like-slot, DSP and third-party callbacks; insertAdByDownIndex and
     * insertAdByUpIndex scan it by id each time they run.
     */
    private final ArrayList<Entity> mAdList = new ArrayList<>();

    /**
     * pDownIndex counts refresh results that went through the append branch since the last
     * category switch; special-item sorting runs only at 0, and ads are placed for the first and
     * second such result. pUpIndex counts non-empty pages, and only the first one places ads.
     */
    private int pDownIndex = 0;
    private int pUpIndex = 0;

    /**
     * Set by updateTopCacheStatus when an activity note is found and cleared once it is placed;
     * passed to insertSearchButton while still set.
     */
    private boolean isNeedAddActivity = false; // 需要加活动图标

    /**
     * Holds the recommended note between its removal and re-insertion in updateTopCacheStatus;
     * reset to null after each insertion attempt.
     */
    private ForumNote recommendFormNote = null; // 推荐帖子

    // 即将插入的特殊item，有特殊的位置
    private int nextSpecialItemPos = 0;

    // 标记是否已经添加了广告，初始值为false，当已经添加了就变成true，防止每次调用insertAdByIndex都重新加载并去掉重复的
    private boolean isAdAdded_4 = false;
    /**
     * Each isAdAdded flag guards one ad id so repeated calls from the ad callbacks and later
     * refreshes do not insert it again; neither LoadData nor clearData resets them.
     */
    private boolean isAdAdded_9 = false;

    private boolean isAdAdded_14 = false;
    /**
     * Set to true by setBeZierViewEnable when the configured module window covers the current date
     * and never reset to false here; applied to the list only on the default feed.
     */
    private boolean isBeZierViewEnable = false;

    private final boolean isAddListenerRefresh = true;
    /**
     * Current category; empty or "推荐" means the default recommend feed, any other value switches
     * both refresh and paging requests to the category API.
     */
    private String recommendClassify = "";
    /**
     * Set by clickToRefresh when the category changes; the next refresh result that is not null
     * clears it, and only a non-empty one also empties mLikeList and resets the counters.
     */
    private boolean isRemoveList = false;

    /**
     * Cancelled in onDestroy; showUpdateNum creates its own Timer objects rather than using this
     * one.
     */
    final Timer timer = new Timer();

    /**
     * Handler built without a Looper argument, so it uses the Looper of the thread that constructs
     * the view and runs handleMessage there.
     */
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DISMISS_UPDATE_NUM:
                    // The banner only slides away once the list is back in RESET; while a pull or
                    // refresh is in progress the message is re-sent after 2000 ms.
                    if (mListView.getState() == PullToRefreshBase.State.RESET) {
                        tvUpdateNum.post(new Runnable() {

                            @Override
                            public void run() {
                                // Slides the banner up by 5 px per frame until its top margin
                                // reaches minus its height; with a height of 40 that is 8 steps
                                // from 0 to -40, after which it is hidden and the margin reset to
                                // 0 for the next showing.
                                LinearLayout.LayoutParams layoutParams = (LayoutParams) tvUpdateNum
                                        .getLayoutParams();
                                int topMargin = layoutParams.topMargin;

                                if (topMargin > 0 - layoutParams.height) {
                                    topMargin -= 5;
                                    layoutParams.topMargin = topMargin;
                                    tvUpdateNum.setLayoutParams(layoutParams);
                                    // Re-posting this same Runnable advances the animation one
                                    // step per pass of the message loop.
                                    tvUpdateNum.post(this);
                                } else {
                                    tvUpdateNum.setVisibility(GONE);
                                    layoutParams.topMargin = 0;// 重置
                                    tvUpdateNum.setLayoutParams(layoutParams);
                                }
                            }
                        });
                    } else {
                        sendEmptyMessageDelayed(MESSAGE_DISMISS_UPDATE_NUM, 2000);
                    }
                    break;
                case MESSAGE_DISMISS_UPDATE_TIP:
                    updateTip.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set when a refresh result arrives right after a category switch; the next appended page
     * passes it to updateHotList as isClassifyChange and then clears it.
     */
    private boolean isNewClassify = false;
    /**
     * Empty callback: read-flag checking is requested for category results in loadLikeListData and
     * onGetAsyncLoadData, but nothing happens here when it finishes.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = () -> {
    };
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;

    /**
     * Tab value from the first constructor, sent with default-feed requests; the XML constructor
     * leaves it 0.
     */
    private int avData;

    /**
     * avData must be set before init, because init ends in LoadData, which starts the first
     * request.
     */
    public RecommandView(final Context context, int tab) {
        super(context);
        this.avData = tab;
        init(context);
    }

    public RecommandView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Hides the tip and starts a header refresh as if the user had pulled.
     */
    private void onUpdateTipClick(View v) {
        updateTip.setVisibility(GONE);
        mListView.showHeaderRefreshing();
    }

    /**
     * Wires click, pull and scroll listeners; called once from init after every widget field is
     * looked up, since each listener touches those fields.
     */
    private void addListener() {

        updateTip.setOnClickListener(this::onUpdateTipClick);

        footerViewBtn.setOnClickListener(this::onFooterViewClick);

        mRefreshButton.setOnClickListener(this::onRefreshButtonClick);

        mListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));

        mListView.setOnLastItemVisibleListener(this::onLastItemVisible);


        /*** 下拉刷新 **/
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // 下拉刷新
                UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_pull_donw);
                // refresh returns false when offline; no task will then end the refresh, so
                // onRefreshComplete stops the header here. When a task starts, the tag left by
                // showHeaderRefreshingDelayed decides whether updateHotList keeps the result
                // count, and the tag is reset to true for later manual pulls.
                boolean refresh = refresh(true);
                if (refresh) {
                    isNeedLastUpdateTip = (boolean) mListView.getTag();
                    mListView.setTag(true);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_pull_up);
                // Requests the page after the one stored in pageObject; from index 1 this fetches
                // page 2 through loadLikeListData.
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Starts footer loading when a touch scroll begins with the last visible position
                // exactly three rows before the end, for example position 17 of a 20-row list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                        view.getLastVisiblePosition() == view.getCount() - 3) {
                    mListView.showFooterRefreshing();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {

            }
        });
    }

    private void onFooterViewClick(View v) {
        gotoMoreContentActivity();
    }

    /**
     * Resets only special-item and live state; ad flags, pDownIndex and pUpIndex are left as they
     * are.
     */
    private void clearData() {
        isNeedAddActivity = false;
        nextSpecialItemPos = 0;

        if (mRemoveLiveList != null) {
            mRemoveLiveList.clear();
        }
        if (mInsertedLiveList != null) {
            mInsertedLiveList.clear();
        }

    }

    private void onRefreshButtonClick(View v) {
        refresh(true);
    }

    /**
     * Keeps only ForumNotes that are not activity notes, so live rooms, ads and activity posts
     * never reach the cache.
     */
    private ArrayList<Entity> filterCacheData(List<Entity> list) {
        ArrayList<Entity> filterList = new ArrayList<Entity>();
        for (Entity entity : list) {
            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                if (!note.isActivity()) {
                    filterList.add(entity);
                }
            }
        }
        return filterList;
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Object at the clicked position as the list reports it; a null item is ignored.
        Object obj = parent.getItemAtPosition(position);

        if (obj == null) {
            return;
        }
        // The statistic is chosen by note type in order: activity, then sticky, then notes with
        // videos, then plain notes.
        if (obj instanceof ForumNote) {
            ForumNote entity = (ForumNote) obj;
            if (entity.isActivity()) {
                UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_activity);
            } else {
                if (entity.isStickFlag()) {
                    UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_new_microbbs_click_stick_recommand);

                } else {
                    if (entity.getVideoInfoList() != null && !entity.getVideoInfoList().isEmpty()) {
                        UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_shortvideo);
                    } else {
                        UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_forumnote);
                    }
                }
            }
            openEntity(entity);
            // The read flag is set after openEntity, even when openEntity returned early without
            // opening anything.
            if (!entity.isReaded()) {
                entity.setReaded(true);
            }
        } else if (obj instanceof SearchItemBo) {
            {
                if (mSearchItemClickListener != null) {
                    mSearchItemClickListener.onSearchItemClick();
                }
            }
        } else if (obj instanceof RefreshItemBo) {
            mListView.showHeaderRefreshing();
        } else if (obj instanceof IsLogintemBo) {
            ActivityBuilder.showLoginActivity((Activity) mContext, 2);
        } else if (obj instanceof LiveRoomBo) {
            // Live rooms and ads only record a statistic in this handler; no screen is opened
            // here.
            UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_live);
        } else if (obj instanceof CYAdvertisement) {
            UserEventStatistics.stateNewMicroBBSEvent(mContext, R.string.stat_microbbs_recommand_advertisement);
        }
    }

    /**
     * Counts plain notes, skipping sticky and activity notes and every non-ForumNote entry; this
     * is the number shown in the logged-in refresh banner.
     */
    private int getForumNoteSize(List<Entity> list) {
        int i = 0;
        for (Entity entity : list) {
            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                if (!note.isStickFlag() && !note.isActivity()) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Returns the cursor stored for a category, or null when there is none or
     * DateUtils.checkExpireByHour with one hour returns true for its date; a null makes
     * loadLikeListData send zero values and no time.
     */
    private List<String> getLastClassifyParams(String classify) {
        EntityCacheject oldCache = CacheDataManager.getDataFromCache(mContext, FORUM_LIKE_CLASSIFY_KEY + classify);
        List<String> params = null;
        if (oldCache != null && oldCache.getCacheData() != null) {
            boolean isOverTime = !DateUtils.checkExpireByHour(oldCache.getLastUpdateDate(), 1);
            if (isOverTime) {
                params = (List<String>) oldCache.getCacheData();
            }
        }
        return params;
    }

    /**
     * Both the footer button and the empty-view guide button open the same web page, whose address
     * is a string resource.
     */
    private void gotoMoreContentActivity() {
        String title = mContext.getResources().getString(R.string.forumview_recommend_tag_url);
        ActivityBuilder.showWebActivity(mContext, title, WebViewActivity.WebViewEnum.WEB);
    }

    /**
     * 列表 到底加载数据 更多数据
     */
    private void onLastItemVisible() {
        mListView.showFooterRefreshing();
    }

    /**
     * 每加载一次Tag页面，加载一组广告
     */
    private synchronized void insertAdByDownIndex() {
        // Runs both after a counted refresh and whenever an ad batch arrives, so placement works
        // whichever comes first. On the first counted refresh one id goes to position 6 and
        // another to 11; on the second a third id goes to 6 and a fourth to 11. The first three
        // ids are guarded by isAdAdded flags; with pDownIndex outside 1 and 2 nothing is placed.
        if (mAdList != null && mAdList.size() > 0) {
            for (int i = 0; i < mAdList.size(); i++) {
                Entity entity = mAdList.get(i);
                if (entity instanceof CYAdvertisement) {
                    CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                    int advertisementId = cyAdvertisement.getId();
                    if (pDownIndex == 1) {// 第一次加载推荐贴
                        if (advertisementId == 10030115) {
                            if (!isAdAdded_4) {
                                insertAdPosition(cyAdvertisement, RECOMMEND_ITEM_POSITION);
                                isAdAdded_4 = true;
                            }
                        } else if (advertisementId == 10030143) {
                            if (!isAdAdded_9) {
                                insertAdPosition(cyAdvertisement, CY_AD_LIKE_POSITION + 4);// 下一个广告往后面移动
                                isAdAdded_9 = true;
                            }
                        }
                    }
                    if (pDownIndex == 2) {// 第二次加载推荐贴
                        if (advertisementId == 10030144) {
                            if (!isAdAdded_14) {
                                insertAdPosition(cyAdvertisement, RECOMMEND_ITEM_POSITION);
                                isAdAdded_14 = true;
                            }
                        } else if (advertisementId == 10030145) {
                            insertAdPosition(cyAdvertisement, CY_AD_LIKE_POSITION + 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the first-refresh ad ids relative to the start of the page just appended, which is
     * mLikeList.size() - size: with 30 items after a 10-item page the start is 20, so the ads go
     * at 25 and 30. It shares the isAdAdded flags, so ads already placed after a refresh are
     * skipped.
     */
    private void insertAdByUpIndex(int size) {
        if (mAdList != null && mAdList.size() > 0) {
            for (int i = 0; i < mAdList.size(); i++) {
                Entity entity = mAdList.get(i);
                if (entity instanceof CYAdvertisement) {
                    CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                    int advertisementId = cyAdvertisement.getId();
                    if (pUpIndex == 1) {// 第一次加载推荐贴
                        if (advertisementId == 10030115) {
                            if (!isAdAdded_4) {
                                int index = (mLikeList.size() - size) + RECOMMEND_ITEM_POSITION -
                                        1;
                                insertAdPosition(cyAdvertisement, index);
                                isAdAdded_4 = true;
                            }
                        } else if (advertisementId == 10030143) {
                            if (!isAdAdded_9) {
                                int index = (mLikeList.size() - size) +
                                        (CY_AD_LIKE_POSITION + 4) - 1;
                                insertAdPosition(cyAdvertisement, index);
                                isAdAdded_9 = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 插入广告对象到列表中
     */
    private void insertAdPosition(CYAdvertisement cyAdvertisement, int index) {
        // Guests are shifted one slot down, matching the top login entry that updateHotList
        // inserts for them.
        if (!LoginUserManager.isLogined(configuration)) {
            preferListAdapter.insertAd(cyAdvertisement, index + 1);
        } else {
            preferListAdapter.insertAd(cyAdvertisement, index);
        }
    }

    /**
     * 插入直播
     */
    private void insertLive(List<Entity> inputList, List<Entity> mainList) {
        // When live rooms came with the last default-feed page, the first one not already shown is
        // inserted at nextSpecialItemPos; when none came, every inserted live is marked for
        // removal. Either way removeOldItems then drops the marked lives from mLikeList.
        if (inputList != null && !inputList.isEmpty()) {
            LiveRoomBo duplicatedLive = removeDuplicateLiveWithInsertedLives(inputList);
            // nextSpecialItemPos equal to the size appends at the end; anything beyond would
            // throw, so the live is not inserted.
            if (duplicatedLive != null && mainList.size() >= nextSpecialItemPos) {
                mainList.add(nextSpecialItemPos, duplicatedLive);
                mInsertedLiveList.add(duplicatedLive);
            }
        } else {
            if (mInsertedLiveList != null && !mInsertedLiveList.isEmpty()) {
                mRemoveLiveList = new ArrayList<>(mInsertedLiveList);
            }
        }
        removeOldItems();
    }

    /**
     * 先查找置顶帖、活动贴、推荐帖，把置顶帖放在首位，
     * 然后放下一个即将插的特殊item（比如活动贴），再插入直播
     *
     * @param list
     */
    private void insertSpecialItems(List<Entity> list) {

        // 首先把跟刷新列表重复的去掉
        removeDuplicateWithOrder(list, mLikeList);

        // 如果是第一次刷新，则需要查询需要插入特殊item
        if (pDownIndex == 0) {
            // Special notes are only re-sorted while pDownIndex is 0, so later live insertions
            // reuse the nextSpecialItemPos set then.
            updateTopCacheStatus(list);
        }

        //插入直播
        insertLive(liveRoomBoList, list);
    }

    /**
     * TO_OTHER is the state past the normal refresh pull. Guests get the login screen for result
     * with request code 102; logged-in users get the reader screen at page index 1 after the
     * new-reader flag is stored. The slide animation is applied in both cases, and onPause later
     * finishes the refresh left in this state.
     */
    private void onPullEvent(PullToRefreshBase<ListView> refreshView,
        PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        if (state == PullToRefreshBase.State.TO_OTHER) {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivityForResult((Activity) mContext,
                        2, 102);
            } else {
                // 设置己读
                SharedPreUtils.getInstance().putBoolean("is_my_reader_new", true);
                Intent goMainReaderActivity = new Intent(mContext, MainReaderActivity.class);
                goMainReaderActivity.putExtra("view_page_index", 1);
                mContext.startActivity(goMainReaderActivity);
            }
            ((Activity) mContext).overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
        }
    }

    /**
     * Requests the "like" ad slot for the four ids that insertAdByDownIndex and insertAdByUpIndex
     * place; results come back through onLikeAdLoaded and, for DSP and third-party entries,
     * through MyCyAdDspCallBack.
     */
    private void loadAd() {
        new LoadCyAdvertisementTask(mContext,
                (cyAdvertisementList, numbers) -> onLikeAdLoaded(cyAdvertisementList, numbers), "like",
                // 喜欢
                new MyCyAdDspCallBack(), new int[]{10030115,
                10030143,
                10030144, 10030145}).execute();
    }

    /**
     * Reads only mLikeList: an empty list starts a full LoadData, a non-empty one is just shown
     * again.
     */
    private void loadDataFromCache() {

        if (mLikeList != null) {
            if (mLikeList.size() == NUMBER_ZERO) {
                LoadData();
            } else if (mLikeList.size() > 0) {
                mListView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                preferListAdapter.notifyDataSetChanged();

            }
        }
    }


    /**
     * 从服务端获取喜欢列表
     */
    private ArrayList<Entity> loadLikeListData(IAsyncLoadDataPublishable loadAsyncTask, int pageIndex) {

        // Called from doInBackground, so this runs off the UI thread; only what publishProcessData
        // hands on reaches onProgressUpdate on the UI thread.
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            return null;
        }

        ClientRecvObject clientRecvObject = null;
        Log.v(TAG, "loadLikeListData===" + pageIndex);
        String classifyStr = recommendClassify;
        ArrayList<Entity> list = null;
        int lastNextId = 0;
        int lastFirstId = 0;
        String lastUpdateTime = null;
        int lastUpCount = 0;
        if (ContextUtils.checkNetworkConnection(mContext)) {
            User loginUser = LoginUserManager.getLoginUser(configuration);
            // Categories page by cursor, using the stored time, next id, first id and up count
            // from the previous call; the default feed pages by pageIndex and sends avData.
            if (!TextUtils.isEmpty(classifyStr) && !classifyStr.equals("推荐")) {
                List<String> strList = getLastClassifyParams(classifyStr);
                if (strList != null) {
                    lastUpdateTime = strList.get(0);
                    // If parsing fails part way, values already parsed are kept and the rest stay
                    // 0.
                    try {
                        lastNextId = Integer.parseInt(strList.get(1));
                        lastFirstId = Integer.parseInt(strList.get(2));
                        lastUpCount = Integer.parseInt(strList
                                .get(3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                clientRecvObject = PreferConnector.getRecommendNewList(mContext, loginUser,
                        PREFER_VIEW_PAGE_SIZE, classifyStr, PREFER_VIEW_PAGE_NO, lastNextId, lastFirstId, 0,
                        lastUpdateTime, lastUpCount);
            } else {
                clientRecvObject = PreferConnector.getUserLikeListByPage(mContext, loginUser,
                        PREFER_VIEW_PAGE_SIZE, pageIndex, avData);
            }
        }

        // A failed or absent response leaves list null, which onProgressUpdate ignores, so the
        // page index does not advance.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            if (!TextUtils.isEmpty(classifyStr) && !classifyStr.equals("推荐")) {
                // 分类中
                RecommendClassifyListBo recommendClassifyListBo = (RecommendClassifyListBo) clientRecvObject
                        .getClientData();
                list = recommendClassifyListBo.getList();
                lastNextId = recommendClassifyListBo.getNextId();
                lastFirstId = recommendClassifyListBo.getFirstId();
            } else {
                // 推荐中
                HashMap<String, Object> map = (HashMap<String, Object>) clientRecvObject.getClientData();
                list = (ArrayList<Entity>) map.get("items");
                // Default-feed pages carry live rooms, which replace liveRoomBoList for the next
                // insertLive.
                liveRoomBoList = (ArrayList<Entity>) map.get("live");
            }
        }

        Log.v(TAG, "loadLikeListData===client====" + clientRecvObject);
        // Publishes before the cursor is saved; the second value is not read by onProgressUpdate.
        loadAsyncTask.publishProcessData(list, false);
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(classifyStr) && !classifyStr.equals("推荐")) {
            // The cursor for the next category page comes from the last note of this page plus the
            // ids from the response.
            setClassifyParams(classifyStr,
                    ((ForumNote) list.get(list.size() - 1)).getLastUpdateTime(),
                    String.valueOf(lastNextId), String.valueOf(lastFirstId),
                    String.valueOf(((ForumNote) list.get(list.size() - 1)).getUpCount()));
            // 检查标题读取状态
            checkEntityListReadFlagHelper.checkEntityList(list);
        }
        return list;
    }

    private void loadRecommendAd() {
        TouTiaoAdManager.createAd(mContext, "YOUR_TOUTIAO_AD_SLOT_ID", 3,
                list -> onTouTiaoAdLoaded(list));
    }

    /**
     * 喜欢广告加载完成
     */
    private void onLikeAdLoaded(List<? extends Entity> entityList, int[] adIds) {
        // Ads are kept in mAdList even when no refresh has been counted yet, so a later
        // insertAdByDownIndex call can still place them. The adIds argument is not read.
        if (entityList != null && entityList.size() > 0) {
            mAdList.addAll(entityList);
        }
        insertAdByDownIndex();
    }

    /**
     * 头条广告加载完成
     */
    private void onTouTiaoAdLoaded(final List<Entity> entityList) {
        // Each CYAdvertisement in the batch is passed to setSecondCyAdvertisement in turn; other
        // entity types are skipped.
        if (entityList != null && entityList.size() > 0) {
            Entity entity;
            for (int i = 0; i < entityList.size(); i++) {
                entity = entityList.get(i);
                if (entity instanceof CYAdvertisement) {
                    CYAdvertisement cyAdvertisement = (CYAdvertisement) entity;
                    android.util.Log.e(TAG, "mSecondCyAdvertisement=" + entity);
                    preferListAdapter.setSecondCyAdvertisement(cyAdvertisement);
                }
            }

        }

    }

    /**
     * Recommended notes need a link: its scheme is stripped and it opens natively only when it
     * starts with an entry of Constants.NOTE_NATIVE_URLS, entries 3 and 4 also setting the
     * activity flag. Other links open in the web view only when they contain "example", otherwise
     * a toast appears. Non-recommended notes skip all of this and open with both flags false.
     */
    private void openEntity(ForumNote entity) {
        boolean isAtivite = false;
        if (entity.isRecommend()) {
            if (TextUtils.isEmpty(entity.getArticleLink())) {
                ToastUtil.showToast(getContext(), R.string.note_empty_noexits);
                return;
            }
            String url = entity.getArticleLink().replaceFirst("http://", "").replaceFirst("https://", "").trim();
            boolean needOpen = false;

            for (String item : Constants.NOTE_NATIVE_URLS) {
                if (url.startsWith(item)) {
                    needOpen = true;
                    if (item.equals(Constants.NOTE_NATIVE_URLS[3]) || item
                            .equals(Constants.NOTE_NATIVE_URLS[4])) {
                        isAtivite = true;
                    }
                    break;
                }
            }

            if (!needOpen) {
                if (url.contains("example")) {
                    ActivityBuilder.showWebActivity(getContext(), entity.getArticleLink(),
                            WebViewActivity.WebViewEnum.WEB);
                } else {
                    ToastUtil.showToast(getContext(), R.string.note_empty_noexits);
                }
                return;
            }
        }

        // Records the source path on the note before the note screen is opened.
        CurrentSource currentSource = new CurrentSource();
        currentSource.source_1 = "forumStand/hotw";
        entity.setSource(currentSource.getSource());

        ActivityBuilder.openNoteActivity(mContext, configuration, entity, true,
                isAtivite, isAtivite);
    }

    private void completeRefresh() {
        mListView.onRefreshComplete();
    }

    /**
     * 去掉重复的直播, 返回剩下的第一个直播, 用于插入
     */
    private LiveRoomBo removeDuplicateLiveWithInsertedLives(List<Entity> inputList) {
        // Compares each already inserted live with the new list by anchor id: a match is removed
        // from the new list and stays inserted, no match goes to mRemoveLiveList. Example:
        // inserted anchors 5 and 8, new anchors 8 and 9, so 8 stays inserted, 5 is marked for
        // removal and 9 is returned. Every entry of both lists must be a LiveRoomBo.
        ArrayList<Entity> liveList = new ArrayList<>();
        if (mInsertedLiveList != null && !mInsertedLiveList.isEmpty()) {
            mRemoveLiveList = new ArrayList<>();
            for (Entity entity : mInsertedLiveList) {
                LiveRoomBo insertedLive = (LiveRoomBo) entity;
                boolean break2 = false;
                for (Entity iterator : inputList) {
                    Entity inputLive = iterator;
                    if (((LiveRoomBo) inputLive).getAnchorId() == insertedLive
                            .getAnchorId()) {
                        // The removal inside the for-each is followed at once by break, so the
                        // iterator is not used again.
                        inputList.remove(inputLive);
                        break2 = true;
                        break;
                    }
                }
                if (!break2) {
                    mRemoveLiveList.add(entity);
                } else {
                    liveList.add(entity);
                }
            }
        }
        mInsertedLiveList.clear();
        mInsertedLiveList.addAll(liveList);
        return inputList != null && !inputList.isEmpty() ? (LiveRoomBo) inputList.get(0) : null;
    }

    /**
     * Keeps the first occurrence of each entity, judged by its equals and hashCode, in the
     * original order; [a, b, a, c] becomes [a, b, c].
     */
    private void removeDuplicateWithOrder(List<Entity> list) {
        Set<Entity> set = new HashSet<>();
        List<Entity> newList = new ArrayList<>();
        for (Entity entity : list) {
            if (set.add(entity)) {
                newList.add(entity);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * 上拉加载后，如何有老的直播被移动, 需要去掉
     */
    private void removeOldItems() {
        if (mRemoveLiveList != null && !mRemoveLiveList.isEmpty()) {
            mLikeList.removeAll(mRemoveLiveList);
        }
    }

    private void sendHasNewMessage() {
        EventBus.getDefault().post(new HasNewMessage(true));

    }

    private void sendNewHasGetMessage() {
        EventBus.getDefault().post(new HasNewMessage(false));
    }

    /**
     * The order must match the indices read in loadLikeListData: 0 time, 1 next id, 2 first id, 3
     * up count.
     */
    private void setClassifyParams(String tagName, String time, String nextID, String firstID, String upCount) {
        List<String> strList = new ArrayList<>();
        strList.add(time);
        strList.add(nextID);
        strList.add(firstID);
        strList.add(upCount);
        CacheDataManager.setDataToCache(mContext, FORUM_LIKE_CLASSIFY_KEY + tagName, strList);
    }

    /**
     * Content-empty state: hides the network tip, shows the main and guide texts, and points the
     * guide button at the more-content page.
     */
    private void showContentEmptyView() {
        mListView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);

        tipNetWorkView.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        tipSecText.setVisibility(GONE);
        tipGuideBtn.setVisibility(VISIBLE);

        tipText.setText(R.string.often_empty_content_text);
        tipGuideBtn.setText(R.string.like_goto_content_text);

        tipGuideBtn.setOnClickListener(this::onGuideButtonClick);
    }

    /**
     * Differs from showNoNetWorkEmptyView only by setting the busy-network text.
     */
    private void showErrorNetWorkEmptyView() {
        emptyView.setVisibility(VISIBLE);
        mListView.setVisibility(GONE);
        tipNetWorkView.setVisibility(VISIBLE);
        tipErrorNetWorkView.setText(R.string.network_busy_try_again);
    }

    private void showNoNetWorkEmptyView() {
        emptyView.setVisibility(VISIBLE);
        mListView.setVisibility(GONE);
        tipNetWorkView.setVisibility(VISIBLE);
    }

    /**
     * A Timer thread sends MESSAGE_DISMISS_UPDATE_NUM to uiHandler after 2000 ms, so the dismissal
     * animation runs on the handler's thread.
     */
    private void showUpdateNum(int number) {
        if (number == 0) {
            tvUpdateNum.setText(mContext.getResources().getString(R.string.like_noupdate));
        } else if (number > 0 && number < PREFER_VIEW_MORE_DATA) {
            tvUpdateNum.setText(String.format(mContext.getResources().getString(R.string.like_update_num), number));
        }

        tvUpdateNum.setVisibility(View.VISIBLE);

        Timer updateNumTimer = new Timer();
        updateNumTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.setTarget(uiHandler);
                msg.what = MESSAGE_DISMISS_UPDATE_NUM;
                msg.sendToTarget();
            }
        }, 2000);

    }

    private void onGuideButtonClick(View v) {
        gotoMoreContentActivity();

    }

    /**
     * With saveData the list is replaced by refreshList, without it refreshList is appended;
     * duplicates are then dropped keeping first occurrences. Only saveData calls with isPageList
     * false are cached, so cache reloads are not written back. Adapter rows are rebuilt
     * afterwards: search row, refresh row with mUpdate unless the category just changed, and the
     * top login row for guests.
     */
    private void updateHotList(boolean saveData, boolean isPageList, List<Entity> refreshList, int number, boolean isClassifyChange, boolean isRefresh) {
        if (refreshList == null) {
            return;
        }


        // isNeedLastUpdateTip comes from the list tag in onPullDownToRefresh; when false the
        // refresh row gets -1 instead of the count.
        if (isNeedLastUpdateTip) {
            mUpdate = number;
        } else {
            mUpdate = -1;
        }

        if (saveData) {
            // Because of this clear, refreshList must not be mLikeList itself; the callers pass
            // copies.
            mLikeList.clear();
        }

        preferListAdapter.removeSearchButton();
        mLikeList.addAll(refreshList);
        removeDuplicateWithOrder(mLikeList);
        Log.v(TAG, "刷新喜欢列表updateHotList===" + mLikeList.size() + "==" + isPageList + "****" + saveData);
        if (saveData) {

            if (!isPageList) {
                // The cache key depends on login state, matching getLikeListCache.
                ArrayList<Entity> resultList = filterCacheData(mLikeList);
                // 保存到缓存
                if (LoginUserManager.isLogined(configuration)) {
                    CacheDataManager.setDataToCache(mContext, FORUM_LIKE_KEY + LoginUserManager.getLoginedUserId(configuration),
                            resultList);
                } else {
                    CacheDataManager.setDataToCache(mContext, FORUM_LIKE_GUEST_KEY, resultList);
                }
            }
            if (mLikeList.size() > 0 && isRefresh) {
                // smoothScrollToPosition exists from API level 8; older devices jump with
                // setSelection.
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    mListView.getRefreshableView().smoothScrollToPosition(0);
                } else {
                    mListView.getRefreshableView().setSelection(0);
                }
            }
        }

        if (mLikeList.size() > 0) {

            preferListAdapter.removeSearchButton();
            preferListAdapter.insertSearchButton(isNeedAddActivity);
            preferListAdapter.removeRefreshButton(false);
            if (!isClassifyChange) {
                preferListAdapter.insertRefreshButton(mUpdate);
            }
            if (!LoginUserManager.isLogined(configuration)) {
                preferListAdapter.removeLoginButton();
                preferListAdapter.insertTopIsLoginButton();
            }
            preferListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pulls every sticky, activity and recommended note out of the list, keeping the last one of
     * each kind, and re-inserts them: sticky at 0, activity at nextSpecialItemPos (2 with a
     * sticky, 1 without) and the recommended note at min(size - 1, 6). Example: 10 plain notes
     * plus a sticky and a recommended note give sticky at 0, nextSpecialItemPos 2 and the
     * recommended note at index 6. The caller does not use the return value.
     */
    private int updateTopCacheStatus(List<Entity> refreshList) {
        if (refreshList == null || refreshList.size() == 0) {
            return NUMBER_ZERO;
        }
        boolean isNeedUpdate = false;
        ForumNote stickItem = null;
        ForumNote activityItem = null;
        for (int i = 0; i < refreshList.size(); i++) { // 先把特殊博客找出来
            Entity entity = refreshList.get(i);
            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                if (!note.isStickFlag() && !note.isActivity() && !note.isRecommend()) {
                    continue;
                }
                if (note.isStickFlag()) {
                    stickItem = note;
                }
                if (note.isActivity()) {
                    isNeedAddActivity = true;
                    activityItem = note;
                }
                if (note.isRecommend()) {
                    recommendFormNote = note;
                }

                // Stepping i back after the removal keeps the next element from being skipped.
                refreshList.remove(i);
                i--;
                isNeedUpdate = true;
            }
        }

        if (stickItem != null) { // 1.如果找到则放置在第一个位置

            refreshList.add(0, stickItem);
            nextSpecialItemPos = 2;
        } else {
            nextSpecialItemPos = 1;
        }

        if (isNeedAddActivity) { // 2.如果带活动 则 放在第二个位置

            // If the list is too short the activity note is not placed and isNeedAddActivity stays
            // true, which updateHotList then passes to insertSearchButton.
            if (refreshList.size() >= nextSpecialItemPos) {
                refreshList.add(nextSpecialItemPos, activityItem);
                nextSpecialItemPos++;
                isNeedAddActivity = false;
            }

        }
        if (recommendFormNote != null) {
            try {
                // On an empty list the index is -1 and add throws; the catch drops the note
                // instead of failing the refresh.
                refreshList.add(Math.min(refreshList.size() - 1, 6), recommendFormNote);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recommendFormNote = null;
        }
        return isNeedUpdate ? 1 : 0;

    }

    /**
     * Runs posted from showHeadingRefreshDelay; the tag is read back by onPullDownToRefresh.
     */
    private void showHeaderRefreshingDelayed(boolean isNeedLastUpdateTip) {
        mListView.showHeaderRefreshing();
        mListView.setTag(isNeedLastUpdateTip);
    }

    // /////////////////////////////////////////////public方法////////////////////////////////////////////////

    public interface onSearchItemClickListener {

        /**
         * Implemented by the hosting Context; init registers it, and a click on a SearchItemBo row
         * calls this.
         */
        void onSearchItemClick();
    }

    /**
     * Event posted on the default EventBus: true when a nonzero update count arrives without
     * auto-close, false after each default-feed refresh request.
     */
    public class HasNewMessage {

        public HasNewMessage(boolean hasNew) {
            this.hasNew = hasNew;
        }

        private boolean hasNew;

        public boolean isHasNew() {
            return hasNew;
        }

        public void setHasNew(boolean hasNew) {
            this.hasNew = hasNew;
        }

    }

    // ///////////////////////////////对外接口/////////////////////////////////

    public void LoadData() {

        // Full reload: empties the list and special-item state, hides the footer and empty views,
        // starts a refresh and requests both ad sources. Called from init and on login changes.
        mLikeList.clear();

        clearData();
        preferListAdapter.notifyDataSetChanged();
        footerViewBtn.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        refresh(true);
        loadAd();
        loadRecommendAd();
    }

    /**
     * Switching to a different category only sets isRemoveList; the list is emptied when the next
     * non-empty refresh result arrives, so the old items stay visible until then.
     */
    public void clickToRefresh(String classify) {

        if (!recommendClassify.equals(classify)) {
            isRemoveList = true;
            recommendClassify = classify;
        }

        if (mListView != null) {
            // Category tabs use the plain release label and no bezier view; the default feed
            // restores both, the bezier only when setBeZierViewEnable found an active window.
            if (!TextUtils.isEmpty(recommendClassify) && !recommendClassify.equals("推荐")) {
                mListView.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release_label));
                mListView.setBeZierViewEnable(false);
            } else {
                mListView.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release_continue_label));
                mListView.setBeZierViewEnable(isBeZierViewEnable);
            }
        }
        if (Build.VERSION.SDK_INT >= 8) {
            mListView.getRefreshableView().smoothScrollToPosition(0);
        } else {
            mListView.getRefreshableView().setSelection(0);
        }
        mListView.showHeaderRefreshing();

    }

    /**
     * 初始化视图
     *
     * @param context
     */
    public void init(final Context context) {

        // Order matters: mContext and configuration are needed by the adapter and helpers, every
        // widget must be found before addListener, and LoadData comes last. The context must be an
        // Activity, as it is cast for the read-flag helper.
        mContext = context;
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper((Activity) context, listReadedListener);

        if (context instanceof onSearchItemClickListener) {
            mSearchItemClickListener = (onSearchItemClickListener) context;
        }

        LayoutInflater.from(mContext).inflate(R.layout.view_preferview_root, this);
        configuration = ApplicationController.getConfiguration(mContext);

        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(GONE);

        updateTip = (ImageView) findViewById(R.id.btn_update_tip);

        updateTip.setVisibility(GONE);
        tvUpdateNum = (TextView) findViewById(R.id.tv_updatenum);
        tvUpdateNum.setVisibility(GONE);

        // ---添加底部View---

        View footerView = LayoutInflater.from(mContext).inflate(R.layout.prefer_list_footer_view, null);
        footerViewBtn = (TextView) footerView.findViewById(R.id.btn_footerview);

        footerViewBtn.setVisibility(GONE);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Initial tag true: the first manual pull keeps the result count for the refresh row.
        mListView.setTag(true);


        // The footer holds the more-content button, shown only when a page request returns an
        // empty page.
        mListView.getRefreshableView().addFooterView(footerView);
        mListView.getRefreshableView().setFooterDividersEnabled(false);
        mListView.setRefreshingLabel(mContext.getString(R.string.blog_pull_to_refresh_RefreshingLabel_label));
        mListView.setPullLabel(mContext.getString(R.string.blog_pull_to_refresh_PullLabel_label));

        mListView.setBeZierViewEnable(false);
        if (isBeZierViewEnable) {
            mListView.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release_continue_label));
        }
        mListView.setOnPullEventListener(this::onPullEvent);
        mListView.setRefreshingLabel(mContext.getString(R.string.blog_pull_to_refresh_refreshing_label),
                PullToRefreshBase.Mode.PULL_FROM_END);

        // The adapter draws mLikeList directly.
        preferListAdapter = new RecommandListAdapter(mContext, mLikeList, configuration);
        mListView.setAdapter(preferListAdapter);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.empty_img);

        tipText = (TextView) findViewById(R.id.tip);

        tipSecText = (TextView) findViewById(R.id.secondTip);
        tipSecText.setTextColor(StyleUtils.getSecondaryColorRes(mContext));

        tipGuideBtn = (TextView) findViewById(R.id.btn_guide);

        tipNetWorkView = findViewById(R.id.no_network_empty);
        tipErrorNetWorkView = (TextView) findViewById(R.id.emptytip);
        mRefreshButton = (Button) findViewById(R.id.refresh_btn);

        addListener();// 添加监听器

        LoadData();

    }

    /**
     * Receives what onGetAsyncLoadData publishes, with the TaskData as updateProcess,
     * processData[0] as the result and processData[1] as the task's refresh flag.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object updateProcess,
        Object... processData) {
        int type = ((TaskData) updateProcess).getType();

        switch (type) {
            case TYPE_GET_UPDATE:
                // The local flag is the negation of the task's flag: a task from refresh(true)
                // takes the prepend branch below, a task with false takes the append-and-trim
                // branch.
                boolean isRefresh = !((Boolean) processData[1]);
                List<Entity> resultList = (List<Entity>) processData[0];
                mListView.OnRefreshSuccess();
                if (resultList != null) {
                    mListView.setVisibility(VISIBLE);

                    if (resultList.size() > 0) {
                        // insertSpecialItems mutates resultList: duplicates of mLikeList and any
                        // non-ForumNote are dropped, special notes re-sorted, and a live room may
                        // be added.
                        insertSpecialItems(resultList);
                        boolean isClassifyChange = false;
                        // A category switch empties the list and restarts the counters, and
                        // isClassifyChange keeps the refresh row out of the new category's list.
                        if (isRemoveList) {
                            mLikeList.clear();
                            isRemoveList = false;
                            pDownIndex = 0;
                            pUpIndex = 0;
                            isNewClassify = true;
                            isClassifyChange = isNewClassify;
                        } else {
                            isNewClassify = false;
                        }
                        if (isRefresh) {
                            mLikeList.addAll(resultList);// 防止重复，加入到列表中并去重
                            List<Entity> refreshList = new ArrayList<Entity>();
                            // Appends, then keeps at most PAGE_NUMBER_MAX entries from the top;
                            // updateHotList with saveData replaces mLikeList with this capped
                            // copy.
                            if (mLikeList.size() > PAGE_NUMBER_MAX) {
                                refreshList =
                                    new ArrayList<Entity>(mLikeList.subList(0, PAGE_NUMBER_MAX));
                            } else {
                                refreshList = new ArrayList<Entity>(mLikeList);
                            }

                            updateHotList(true, false, refreshList, resultList.size(), isClassifyChange, false);

                            // pDownIndex advances only in this branch; ads are placed for the
                            // first and second such refresh.
                            pDownIndex++;
                            if (pDownIndex == 1 || pDownIndex == 2) {
                                insertAdByDownIndex();// 插入广告
                            }
                        } else {
                            // Guests see the no-update banner and the result replaces the whole
                            // list; logged-in users see the plain-note count and the result is
                            // prepended. The copy passed to updateHotList survives its clear of
                            // mLikeList.
                            if (!LoginUserManager.isLogined(configuration)) {
                                showUpdateNum(0);
                                updateHotList(true, false, resultList, 1, isClassifyChange, true);
                            } else {
                                showUpdateNum(getForumNoteSize(resultList));
                                mLikeList.addAll(0, resultList);
                                updateHotList(true, false,
                                    new ArrayList<Entity>(mLikeList),
                                    resultList.size(), isClassifyChange, true);
                            }
                        }

                    } else { // 没有数据

                        // An empty result after a category switch leaves the old list in place;
                        // only the flags change.
                        if (isRemoveList) {
                            isRemoveList = false;
                            isNewClassify = true;

                        } else {
                            isNewClassify = false;
                        }
                        showUpdateNum(0);
                        // 置换最后一项按钮
                        preferListAdapter.removeSearchButton();
                        mUpdate = 1;
                        // Nothing new arrived, so the refresh row is swapped for the search row.
                        preferListAdapter.removeRefreshButton(true);
                        preferListAdapter.insertSearchButton(isNeedAddActivity);

                    }

                    preferListAdapter.notifyDataSetChanged();

                    footerViewBtn.setVisibility(GONE);

                } else {

                    // A null result means no successful response; a cached list for which
                    // DateUtils.checkExpireByHour with one hour is false keeps the list visible,
                    // otherwise the busy-network view and a toast are shown.
                    EntityCacheject oldCache = getLikeListCache();

                    if (oldCache != null && oldCache.getCacheData() != null
                            && !DateUtils.checkExpireByHour(oldCache.getLastUpdateDate(), 1)) {
                        mListView.setVisibility(VISIBLE);
                    } else {
                        showErrorNetWorkEmptyView();
                        ContextUtils.showToast(mContext, R.string.noconnectionremind);
                    }

                }
                break;
            case TYPE_UPDATE_NUM:
                // Update counts only apply to the default feed; categories ignore them.
                if (TextUtils.isEmpty(recommendClassify) || recommendClassify.equals("推荐")) {
                    String timeStr = (String) processData[0];
                    // With isAutoClose the count shows in the sliding banner; without it a nonzero
                    // count is broadcast through HasNewMessage instead.
                    boolean isAutoClose = (Boolean) processData[1];
                    if (timeStr != null) {
                        int updateNumber = Integer.parseInt(timeStr);
                        if (updateNumber != 0) {

                            preferListAdapter.removeRefreshButton(false);

                            preferListAdapter.insertRefreshButton(updateNumber);
                        } else {
                            preferListAdapter.removeRefreshButton(true);
                        }

                        preferListAdapter.notifyDataSetChanged();
                        if (isAutoClose) {
                            showUpdateNum(updateNumber);
                        } else {
                            if (updateNumber != 0) {
                                sendHasNewMessage();
                            }
                        }
                    } else {
                        // A null count string means no successful response; guests still get the
                        // top login row.
                        if (!LoginUserManager.isLogined(configuration)) {
                            preferListAdapter.insertTopIsLoginButton();
                        }
                    }
                }

                break;
            case TYPE_INIT_DATA:
                List<Entity> cacheList = (List<Entity>) processData[0];
                if (cacheList != null && !cacheList.isEmpty()) {
                    mListView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    // isPageList true keeps this cached copy from being written back to the cache.
                    updateHotList(true, true, new ArrayList<Entity>(cacheList), 0, false, false);
                }
                break;

            default:
                break;
        }

        // Runs after every published update of any type, so each one requests another feed ad.
        loadRecommendAd();
    }

    /**
     * Removes queued dismissal messages so no banner animation step runs after the view is gone.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Background half of a LoadDataAsyncTaskEx: fetches by TaskData type, publishes the result
     * with the task's refresh flag, and also returns it. Offline TYPE_GET_UPDATE and
     * TYPE_UPDATE_NUM requests return null without publishing.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadAsyncTask,
        Object data) {

        TaskData td = (TaskData) data;
        int type = td.getType();
        Object result = null;

        switch (type) {
            case TYPE_GET_UPDATE: {

                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                    return null;
                }
                User loginUser = LoginUserManager.getLoginUser(configuration);
                ClientRecvObject clientRecvObject = null;
                String classifyStr = recommendClassify;

                // Category refreshes always ask for page 1 with zero cursor values, unlike paging,
                // and then store the cursor from the last note for the next page.
                if (!TextUtils.isEmpty(classifyStr) && !classifyStr.equals("推荐")) {
                    // 分类逻辑
                    int lastNextId = 0;
                    int lastFirstId = 0;
                    clientRecvObject = PreferConnector.getRecommendNewList(mContext, loginUser,
                            PREFER_VIEW_PAGE_SIZE, classifyStr, 1, lastNextId, lastFirstId, 0, null, 0);
                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        RecommendClassifyListBo recommendClassifyListBo = (RecommendClassifyListBo) clientRecvObject
                                .getClientData();
                        result = recommendClassifyListBo.getList();
                        lastNextId = recommendClassifyListBo.getNextId();
                        lastFirstId = recommendClassifyListBo.getFirstId();
                    }
                    loadAsyncTask.publishProcessData(result, td.isRefresh());
                    if (result != null && !((List<Entity>) result).isEmpty()) {
                        List<Entity> resultList = (List<Entity>) result;
                        setClassifyParams(classifyStr, ((ForumNote) resultList.get(resultList.size() - 1))
                                .getLastUpdateTime(), String.valueOf(lastNextId), String.valueOf(lastFirstId),
                                String.valueOf(((ForumNote) resultList.get(resultList.size() - 1)).getUpCount()));
                        // 检查标题读取状态
                        checkEntityListReadFlagHelper.checkEntityList(resultList);
                    }
                } else {
                    // Default feed: the fourth argument is 1 for guests and 0 for logged-in users;
                    // the response list is under "list", not "items" as in paging.
                    clientRecvObject = PreferConnector.refreshUserLikeListOnMarkChanged(mContext, loginUser,
                            PREFER_VIEW_PAGE_SIZE, loginUser == null ? 1 : 0, avData);

                    Log.i(TAG, "onGetAsyncLoadData==TYPE_GETUPDATE===" + td.isRefresh() + clientRecvObject);

                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        HashMap<String, Object> map =
                                (HashMap<String, Object>) clientRecvObject.getClientData();
                        result = (ArrayList<Entity>) map.get("list");
                    }
                    loadAsyncTask.publishProcessData(result, td.isRefresh());
                    // Posted after every default-feed refresh request, failed ones included.
                    sendNewHasGetMessage();
                }
            }
            break;
            case TYPE_UPDATE_NUM: {
                if (!ContextUtils.checkNetworkConnection(mContext)) {
                    ContextUtils.showToast(mContext, R.string.noconnectionremind);
                    return null;
                }
                // The last update time travels in the TaskData; without it nothing is requested or
                // published.
                String lastUpdateTime = (String) td.getObjectData();
                if (lastUpdateTime != null) {
                    ClientRecvObject client =
                        PreferConnector.getLikeNewNum(mContext,
                            lastUpdateTime,
                            LoginUserManager.getLoginUser(configuration));

                    if (client != null && client.isSuccess()) {
                        SimpleStringParse newNumParse =
                            (SimpleStringParse) client.getClientData();
                        result = newNumParse.getSimpleStr();
                    }

                    Log.v(TAG, "onGetAsyncLoadData==TYPE_UPDATENUM===" + lastUpdateTime + "==" + client);

                    loadAsyncTask.publishProcessData(result, td.isRefresh());
                    Log.v(TAG, "onGetAsyncLoadData==TYPE_UPDATENUM===loadAsyncTask.publishProcessData===" + result + "==" + td.isRefresh());
                }
            }
            break;
            case TYPE_INIT_DATA:
                // The cached list that refresh already read is passed in, not read again.
                result = td.getObjectData();
                loadAsyncTask.publishProcessData(result, td.isRefresh());
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * A cancelled task only stops the header spinner; a completed one marks success.
     */
    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        mListView.OnRefreshSuccess();
    }

    /**
     * Login or logout changes the cache key and the request user, so everything is reloaded.
     */
    public void onLoginStatusChanged() {
        LoadData();
    }

    public void onNightModeChanged() {
        EntityListView.initList(mListView.getRefreshableView());
        if (preferListAdapter != null) {
            preferListAdapter.notifyDataSetChanged();
        }
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        tipNetWorkView.setBackgroundColor(StyleUtils.getAppBackgroundColor(mContext));

    }

    /**
     * Leaving the view while the list is in TO_OTHER, after login or the reader was opened,
     * finishes the refresh 200 ms later so the header is not left pulled.
     */
    public void onPause() {
        if (mListView != null && mListView.getState() == PullToRefreshBase.State.TO_OTHER) {
            mListView.postDelayed(() -> completeRefresh(), 200);
        }
    }

    /**
     * The cached like list of the logged-in user, or the guest's when nobody is logged in.
     */
    private EntityCacheject getLikeListCache() {
        if (LoginUserManager.isLogined(configuration)) {
            return CacheDataManager.getDataFromCache(mContext, FORUM_LIKE_KEY
                + LoginUserManager.getLoginedUserId(configuration));
        }
        return CacheDataManager.getDataFromCache(mContext, FORUM_LIKE_GUEST_KEY);
    }

    // ///////////////////////////////对外接口/////////////////////////////////

    /**
     * 开启子线程刷新内容
     *
     * @param isRefresh 是否是刷新
     */
    public boolean refresh(boolean isRefresh) {
        // Returns true only when a network task was started. Offline, the cached list is replayed
        // through a TYPE_INIT_DATA task if one exists, and the no-network view is shown otherwise;
        // onPullDownToRefresh uses false to end the pull itself.
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            EntityCacheject oldCache = getLikeListCache();
            if (oldCache != null && oldCache.getCacheData() != null) {
                TaskData td = new TaskData(TYPE_INIT_DATA, oldCache.getCacheData());
                new LoadDataAsyncTaskEx(mContext, configuration, this, td, null).execute();
            } else {
                // 列表无数据并且无网络的情况下显示无网络提示界面
                showNoNetWorkEmptyView();
            }
            return false;
        }
        // The refresh flag is stored in the TaskData and comes back to
        // onAsyncLoadUpdateDataProcess as processData[1].
        TaskData td = new TaskData(TYPE_GET_UPDATE, null, isRefresh);
        new LoadDataAsyncTaskEx(mContext, configuration, this, td, null).execute();
        return true;
    }

    /**
     * Looks for the first focus module named "首页文学推荐" and enables the bezier pull only when the
     * current time is strictly between its begin and end dates (yyyyMMdd). A name match stops the
     * search even if the date is outside. Parse or cast errors are caught and leave the flag
     * unchanged.
     */
    public void setBeZierViewEnable() {
        if (configuration == null) {
            configuration = ApplicationController.getConfiguration(getContext());
        }
        List<JsonParsable> focusModule = configuration.getFocusModule();

        if (focusModule != null && focusModule.size() > 0) {
            try {
                for (JsonParsable jsonParsable : focusModule) {
                    FindModule findModule = (FindModule) jsonParsable;
                    if (TextUtils.equals(findModule.getName(), "首页文学推荐")) {
                        Date beginDate = DateUtils.parseDate(findModule.getBeginTime(), "yyyyMMdd");
                        Date endDate = DateUtils.parseDate(findModule.getEndTime(), "yyyyMMdd");
                        Date currentDate = new Date();
                        if (currentDate.after(beginDate) && currentDate.before(endDate)) {
                            isBeZierViewEnable = true;
                            if (mListView != null && (recommendClassify.equals("推荐")
                                || TextUtils.isEmpty(recommendClassify))) {
                                mListView.setBeZierViewEnable(isBeZierViewEnable);
                                if (isBeZierViewEnable) {
                                    mListView.setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release_continue_label));
                                }
                            }

                        }

                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示头部刷新
     */
    public void showHeadingRefreshDelay(boolean isNeedLastUpdateTip) {
        // Posting runs the start on a later pass of the UI message loop; the check skips it when a
        // refresh is already running.
        if (!mListView.isRefreshing()) {
            mListView.post(() -> showHeaderRefreshingDelayed(isNeedLastUpdateTip));
        }
    }

    /**
     * Filters the new list against the current one and drops non-ForumNote entries. A note already
     * in list2 is kept only while pDownIndex is 0 and it is sticky, recommended or activity. Also
     * while pDownIndex is 0, notes in list2 of the same special kind with a different note id are
     * removed: if list2 holds sticky note 1 and the new list sticky note 2, note 1 leaves list2.
     * Equality uses Entity's equals and hashCode.
     */
    private void removeDuplicateWithOrder(List<Entity> list1, List<Entity> list2) {
        Set<Entity> set = new HashSet<>(list2);
        List<Entity> newList = new ArrayList<>();
        List<Entity> newGetList = new ArrayList<>();
        for (Entity entity : list1) {
            if (entity instanceof ForumNote) {
                ForumNote note = (ForumNote) entity;
                if (set.add(entity)) {
                    newList.add(entity);
                } else {
                    if (pDownIndex == 0) {
                        if (note.isStickFlag() || note.isRecommend() || note.isActivity()) {
                            newList.add(entity);
                        }
                    }
                }
                if (pDownIndex == 0) {
                    if (note.isStickFlag() || note.isRecommend() || note.isActivity()) {
                        for (Entity entity2 : list2) {
                            if (entity2 instanceof ForumNote) {
                                ForumNote note2 = (ForumNote) entity2;
                                if (note2.isStickFlag() && note.isStickFlag() || note2.isRecommend() && note.isRecommend() || note2.isActivity() && note.isActivity()) {
                                    if (note.getNoteId() != note2.getNoteId()) {
                                        newGetList.add(note2);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        list1.clear();
        list1.addAll(newList);

        list2.removeAll(newGetList);
    }

    /**
     * Follow-up loading for ad entries that need another source: DSP entries through
     * LoadDspAdTask, third-party entries one fetch each through ThirdAdManager. Each result batch
     * joins mAdList and triggers insertAdByDownIndex.
     */
    private class MyCyAdDspCallBack implements CyAdDspCallBack {

        @Override
        public void onCyAdDspLoaded(List<Entity> dspEntityList,
            List<Entity> tpEntityList) {
            // 加载dsp广告
            if (dspEntityList != null && dspEntityList.size() > 0) {
                new LoadDspAdTask(mContext, "like", dspEntityList,
                    entityList -> addDspAds(entityList)).execute();
            }

            // 加载第三方广告
            if (tpEntityList != null && tpEntityList.size() > 0) {
                ThirdAdBo thirdAdBo = null;
                for (int i = 0; i < tpEntityList.size(); i++) {
                    // Every third-party entry must be a ThirdAdBo.
                    thirdAdBo = (ThirdAdBo) tpEntityList.get(i);
                    ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(),
                            mContext, thirdAdBo.getId(),
                            entityList -> addThirdAds(entityList));
                }
            }
        }

        private void addDspAds(List<Entity> entityList) {
            if (entityList != null && entityList.size() > 0) {
                mAdList.addAll(entityList);
                insertAdByDownIndex();
            }
        }

        private void addThirdAds(List<Entity> adList) {
            if (adList != null && adList.size() > 0) {
                mAdList.addAll(adList);
                insertAdByDownIndex();
            }
        }
    }

    /**
     * 分页加载任务
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements
        IAsyncLoadDataPublishable {
        /**
         * Page index this task requests; stored in pageObject only when the page is appended.
         */
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        /**
         * Runs on the UI thread with what loadLikeListData published; a null list is ignored.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            List<Entity> loadList = (List<Entity>) values[0];
            if (loadList != null) {
                if (loadList.size() > 0) {

                    insertSpecialItems(loadList);
                    // Guests stop at page PAGE_NUMBER_SIZE: login rows are added and the page
                    // index is not advanced, so the next pull asks for the same page again.
                    if (nextPageIndex == PAGE_NUMBER_SIZE && !LoginUserManager.isLogined(configuration)) {
                        preferListAdapter.insertTopIsLoginButton();
                        preferListAdapter.insertIsLoginButton();
                    } else {

                        // Appends without saving or caching; passing mUpdate keeps the refresh
                        // row's count when isNeedLastUpdateTip is set.
                        updateHotList(false, false, loadList, mUpdate, isNewClassify, false);
                        if (isNewClassify) {
                            isNewClassify = false;
                        }
                        pageObject.setPageIndex(nextPageIndex);
                        footerViewBtn.setVisibility(GONE);
                    }
                    pUpIndex++;
                    if (pUpIndex == 1) {
                        // loadList.size() is taken after insertSpecialItems, so it includes any
                        // live room inserted.
                        insertAdByUpIndex(loadList.size());
                    }
                } else {
                    // An empty page shows the footer button to more content.
                    footerViewBtn.setVisibility(View.VISIBLE);
                    if (!LoginUserManager.isLogined(configuration)) {
                        preferListAdapter.insertTopIsLoginButton();
                        preferListAdapter.insertIsLoginButton();
                    }
                }
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            // Bridges to AsyncTask.publishProgress so loadLikeListData can publish through the
            // interface; Android delivers the values to onProgressUpdate on the UI thread.
            super.publishProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The returned list is ignored; all handling happens in onProgressUpdate.
            loadLikeListData(this, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends the footer spinner once the background work is done, whether or not data
            // arrived.
            mListView.OnRefreshSuccess();
        }

    }

}
