/*
 * Shows a pull-to-refresh list of hot forum posts below a banner gallery of header pictures, and
 * mixes third-party ads into both. init wires the list's listeners and calls loadData, which
 * starts LoadDataAsyncTaskEx with this view as listener. That task calls onGetAsyncLoadData, which
 * runs loadFocusData; loadFocusData publishes the picture list and the hot list under
 * FOCUS_PICLIST_KEY and FOCUS_HOT_KEY. onAsyncLoadUpdateDataProcess routes each published list
 * into mPicsList or mHotList and then requests the matching ads. Pull-up paging goes through
 * PageLoadAsyncTask, which reuses loadFocusData without the pictures. pageObject, mHotNotePageData
 * and the ad offset num are shared state, and all of them are reset by a first-page load.
 */
package cn.ralvonex.light.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CmsPictureBo;
import cn.ralvonex.bo.CurrentSource;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HistoryModule;
import cn.ralvonex.bo.LocationBo;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.data.ModuleHistoryDBDataManager;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.HotAdAdapter;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.AdCloseListener;
import cn.ralvonex.light.notify.NotifyManager;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.HotArticleActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HotAticleView extends LinearLayout implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener,AdCloseListener {

    private static final String TAG = "HotArticleView";

    /**
     * Number of banner pictures requested from FocusConnector.getCmsPics when the banner is
     * fetched over the network.
     */
    private static final int HOT_PICTURE_SIZE = 4;

    /**
     * Serves both as the cache key checked in init and as the progress key that marks a published
     * hot-post page.
     */
    private static final String FOCUS_HOT_KEY = "HotArticleView_hot";

    /**
     * Serves both as the cache key for the banner pictures and as the progress key that marks a
     * published picture list.
     */
    public final static String FOCUS_PICLIST_KEY = "HotArticleView_headerPictures";

    private static final int NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    private static final int CONTEXTMENU_ITEM_OPEN = 0;

    private static final int CONTEXTMENU_ITEM_DOWNLOAD = 1;

    private Context mContext;

    private HotArticleActivity.HotNotePageData mHotNotePageData;

    /**
     * Entities currently shown in the banner gallery; loadFocusData compares fresh data against it
     * so an unchanged list is not published again.
     */
    private final List<Entity> mPicsList = new ArrayList<>();

    /**
     * Backing list of hotNoteAdapter; it is only changed through updateHotList, which keeps it
     * free of duplicates.
     */
    private final List<Entity> mHotList = new ArrayList<>();

    private AdGalleryHelper mGalleryHelper;

    private RelativeLayout mHeaderView;

    private PullToRefreshListView mListView;

    private ConfigurationEx configuration;

    private HotAdAdapter hotNoteAdapter;

    private TextView mNoNetworkTip;

    private View mNoNetworkEmptyView;

    private Button mRefreshButton;

    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;

    /**
     * Tracks the last loaded page; pull-up asks for getPageIndex() + 1, and a first-page result
     * resets it to 1.
     */
    private final PageEntity pageObject = new PageEntity();

    private static final String CY_AD_HOT_PIC = "hotpic";

    private static final String CY_AD_HOT_LIST = "hotlist";

    private static final int AD_HOT_PIC_POSITION = 3;

    /**
     * List positions for hot-list ads; insertAd adds the num offset to every one except the first.
     */
    private static final int AD_HOT_LIST_POSITION_ONE = 3;

    private static final int AD_HOT_LIST_POSITION_TWO = 9;

    private static final int AD_HOT_LIST_POSITION_THREE = 15;

    private static final int AD_HOT_LIST_POSITION_FOUR = 21;

    private static final int AD_HOT_LIST_POSITION_FIVE = 27;

    /**
     * Pixel size handed to AdGalleryHelper so banner images are decoded at the header's on-screen
     * size.
     */
    private ImageSize mBannerViewItemSize;

    /**
     * Count of list ads inserted since the last first-page load; insertAd adds it to later
     * positions and onCloseClick lowers it.
     */
    private int num = 0;

    /**
     * Runs after CheckEntityListReadFlagHelper has marked read posts, so the adapter redraws them
     * with their read state.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {

        @Override
        public void onEntityListReadFlagChecked() {
            if (hotNoteAdapter != null) {
                hotNoteAdapter.notifyDataSetChanged();
            }
        }
    };

    public HotAticleView(Context context) {
        super(context);
        init(context);
    }

    public HotAticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.mContext = context;
        // The cast means this view must be inflated with an Activity context, otherwise a
        // ClassCastException is thrown here.
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper((Activity) context, listReadedListener);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.view_hotarticleview_root, this);
        configuration = ApplicationController.getConfiguration(mContext);

        // The header is built apart from the root layout and added to the ListView below, so it
        // scrolls with the posts.
        final View headerView = View.inflate(mContext, R.layout.ad_gallery_header, null);
        mHeaderView = (RelativeLayout) headerView.findViewById(R.id.editor_recommand_microbbs);
        mNoNetworkEmptyView = findViewById(R.id.no_network_empty);
        mNoNetworkTip = (TextView) findViewById(R.id.emptytip);
        mRefreshButton = (Button) findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When loadData returns false there is no network and no task was started, so the
                // refresh indicator is ended here instead of by a task callback.
                if (loadData(true, false)) {
                    UserEventStatistics.stateBaiduEvent(mContext, R.string.bde_hotrefresh);
                } else {
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only shows the footer indicator; the actual page request comes from
                // onPullUpToRefresh.
                mListView.showFooterRefreshing();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadData(true, false)) {
                    UserEventStatistics.stateBaiduEvent(mContext, R.string.bde_hotrefresh);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one stored in pageObject; pageObject moves
                // forward only when that page actually arrives.
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
                UserEventStatistics.stateBaiduEvent(mContext, R.string.bde_hotmore);
            }

        });
        // Added before setAdapter, so the header counts as position 0 and onItemClick positions
        // include it.
        mListView.getRefreshableView().addHeaderView(headerView);
        mListView.setOnItemClickListener(this);
        hotNoteAdapter = new HotAdAdapter(mContext, configuration, mHotList, this);
        hotNoteAdapter.setType("Default");
        mListView.setAdapter(hotNoteAdapter);
        // Must run after mHeaderView is found, because it resizes that view and fixes
        // mBannerViewItemSize before any banner is built.
        initPictureViewParams();
        onNightModeChanged();
        // 打开页面时的刷新逻辑
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(mContext, FOCUS_HOT_KEY);
        if (entityCacheject == null || entityCacheject.getCacheData() == null
                || DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
            loadData(false, true);
        } else {
            loadData(false, false);
        }

    }

    /**
     * 根据屏幕调整图片加载大小
     */
    private void initPictureViewParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        final int imageWidth = screenWidth;
        // Keeps a 2:1 aspect ratio at full screen width, e.g. a 1080 px wide screen gives a 1080 x
        // 540 header.
        final int imageHeight = imageWidth * 320 / 640;
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = imageHeight;
        params.width = imageWidth;
        mHeaderView.setLayoutParams(params);
        mBannerViewItemSize = new ImageSize(imageWidth, imageHeight);
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        // Always loads page 1 with the banner pictures included; only the refresh flag comes from
        // the TaskData built in loadData.
        return loadFocusData(task, true, ((TaskData) param).isRefresh(), 1);
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object returnObj) {
        // Ends the header refresh indicator once the first-page load has finished.
        mListView.OnRefreshSuccess();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... v) {
        // v[0] is the key and v[1] the list passed to publishProcessData in loadFocusData.
        Object key = v[0];
        if (FOCUS_PICLIST_KEY.equals(key)) {
            final List images = (List) v[1];
            updatePictureEntities(images);
            // The top ad is requested only after the banner is rebuilt, because insertTopAd copies
            // mPicsList to build its new list.
            loadTopAd();
        } else if (FOCUS_HOT_KEY.equals(key)) {
            final List items = (List) v[1];
            // A null list means the hot-post request failed or there was no network; the shown
            // posts stay and paging restarts from page 1.
            if (items == null) {
                pageObject.setStatus(2);
                pageObject.setPageIndex(1);
            } else {
                updateHotList(true, items);
                pageObject.setPageIndex(1);
            }
            // Reloads the first-page list ads after every first-page result, which also resets the
            // ad offset num.
            loadFirstPageAd();
        }
    }

    /**
     * Returns whether a load task was started; when there is no network it swaps the list for the
     * empty view and shows a toast.
     */
    private boolean loadData(boolean isRefresh, boolean refreshAll) {
        boolean isNetworkAvailable = ContextUtils.checkNetworkConnection(mContext);
        if (!isNetworkAvailable) {
            mListView.setVisibility(View.GONE);
            mNoNetworkEmptyView.setVisibility(View.VISIBLE);
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            return false;
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoNetworkEmptyView.setVisibility(View.GONE);
            final TaskData taskData = new TaskData(null, isRefresh);
            new LoadDataAsyncTaskEx(mContext, configuration, this, taskData).execute();
            return true;
        }
    }

    /**
     * Runs from onGetAsyncLoadData and from PageLoadAsyncTask.doInBackground, and publishes each
     * list through task instead of touching views itself. With refreshAll it first settles the
     * banner pictures; after that it always fetches one page of hot posts. The return value is
     * that page, or null on failure.
     */
    private ArrayList<Entity> loadFocusData(IAsyncLoadDataPublishable task, boolean refreshAll, boolean isRefresh, int pageIndex) {
        boolean isNetworkAvailable = ContextUtils.checkNetworkConnection(mContext);
        if (!isNetworkAvailable) {
            ContextUtils.showToast(mContext, R.string.noconnectionremind);
            return null;
        }

        if (refreshAll) {
            ClientRecvObject clientRecvObject = null;
            // 热图加载
            EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(mContext, FOCUS_PICLIST_KEY);
            List<Entity> list = null;
            // On a non-refresh load, a banner cache younger than one hour is used as is; a refresh
            // always leaves list null and goes to the network.
            if (!isRefresh && entityCacheject != null && entityCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(entityCacheject.getLastUpdateDate(), 1)) {
                list = (List<Entity>) entityCacheject.getCacheData();
                if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, list)) {
                    task.publishProcessData(FOCUS_PICLIST_KEY, list);
                }
            }

            if (list == null) {
                isNetworkAvailable = ContextUtils.checkNetworkConnection(mContext);
                // Checks the connection again right before the request, since it may have dropped
                // since the first check.
                clientRecvObject = isNetworkAvailable ? FocusConnector.getCmsPics(mContext, HOT_PICTURE_SIZE) : null;
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    // 网络加载失败时使用过期缓存
                    if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                        List<Entity> cacheList = (List<Entity>) entityCacheject.getCacheData();
                        if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, cacheList)) {
                            task.publishProcessData(FOCUS_PICLIST_KEY, cacheList);
                        }
                    }
                } else {
                    ArrayList<Entity> clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
                    if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, clientData)) {
                        task.publishProcessData(FOCUS_PICLIST_KEY, clientData);
                    }
                    // Only a successful response overwrites the cache, so a failed request keeps
                    // the older pictures for the next fallback.
                    CacheDataManager.setDataToCache(mContext, FOCUS_PICLIST_KEY, clientData);
                }
            }
        }

        // 热帖加载逻辑
        ArrayList<Entity> clientData = null;
        ClientRecvObject clientRecvObject = null;
        isNetworkAvailable = ContextUtils.checkNetworkConnection(mContext);
        if (isNetworkAvailable) {
            // Request parameters are built once and reused for later pages, so every page of one
            // session uses the same category weights; a refresh builds them again.
            if (mHotNotePageData == null || isRefresh) {
                mHotNotePageData = getHotNoteRequestData(mContext, configuration);
            }
            clientRecvObject = getHotNoteFromService(mContext, mHotNotePageData, pageIndex);
        }

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            clientData = (ArrayList<Entity>) clientRecvObject.getClientData();
        }

        // Published even when null, so the first-page handler can reset paging after a failure.
        task.publishProcessData(FOCUS_HOT_KEY, clientData);
        if (clientData != null) {
            // Read flags are checked in the background; listReadedListener then redraws the list.
            checkEntityListReadFlagHelper.checkEntityList(clientData);
        }
        return clientData;
    }

    /**
     * 加载热贴
     */
    private static ClientRecvObject getHotNoteFromService(Context context, HotArticleActivity.HotNotePageData hotNotePageData, int pageIndex) {
        return FocusConnector.getHotNote(context, hotNotePageData.categoryIds, hotNotePageData.cityName, hotNotePageData.provice,
                pageIndex);
    }

    /**
     * Builds the categoryIds string from the visited-module history, giving each module id a
     * weight that is its share of 8 visits, rounded. For example, visit counts 6 and 2 (total 8)
     * give weights 6 and 2, and counts 3 and 1 (total 4) give 6 and 2. With no history a fixed
     * default label string is used. The city and province come from the stored location, or stay
     * null when there is none.
     */
    private static HotArticleActivity.HotNotePageData getHotNoteRequestData(Context context, ConfigurationEx configuration) {
        final List<Entity> moduleList = ModuleHistoryDBDataManager.getModuleList(context, 8);
        final int size = (moduleList != null) ? moduleList.size() : 0;
        LocationBo locationInfo;
        String city = null;
        String provice = null;
        StringBuilder moduleLabels = new StringBuilder();
        if (size == 0) {
            moduleLabels.append("free|5,feeling|5,funinfo|3");
        }

        int totalCount = 0;
        // Totals all visits first so each module's weight can be scaled against the sum.
        for (int i = 0; i < size; i++) {
            HistoryModule m = (HistoryModule) moduleList.get(i);
            totalCount += m.getVisitCount();
        }

        for (int i = 0; i < size; i++) {
            final HistoryModule module = (HistoryModule) moduleList.get(i);
            moduleLabels.append(module.getId());
            moduleLabels.append("|");
            int databaseid = 8;
            // Adding 0.5 before the int cast rounds half up; a total of 0 makes the quotient NaN,
            // which the cast turns into 0.
            moduleLabels.append((int) ((double) module.getVisitCount() * (double) databaseid / totalCount + 0.5));
        }

        locationInfo = configuration.getLocationInfo();
        if (locationInfo != null) {
            city = locationInfo.getCity();
            provice = locationInfo.getProvince();
        }
        HotArticleActivity.HotNotePageData result = new HotArticleActivity.HotNotePageData();
        result.categoryIds = moduleLabels.toString();
        result.cityName = city;
        result.provice = provice;
        return result;
    }

    /**
     * 滚动至最顶端再刷新
     */
    public void clickToRefresh() {
        // smoothScrollToPosition needs API level 8, so older devices jump straight to the top
        // instead.
        if (Build.VERSION.SDK_INT >= 8)
            mListView.getRefreshableView().smoothScrollToPosition(0);
        else
            mListView.getRefreshableView().setSelection(0);
        // Starts the header refresh indicator, which ends up in the list's pull-down refresh path.
        mListView.showHeaderRefreshing();
    }

    private void openEntity(ForumNote note) {
        CurrentSource currentSource = new CurrentSource();
        // Tags the note with this screen as its source before the note activity is opened.
        currentSource.source_1 = "forumStand/hotw";
        note.setSource(currentSource.getSource());
        ActivityBuilder.openNoteActivity(mContext, configuration, note);
    }

    private void showNotification(String msg) {
        final NotificationCompat.Builder builder = NotifyManager.get(mContext).newBuilder();
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(msg);
        builder.setContentTitle(msg);
        NotifyManager.get(mContext).notify(NOTIFICATION_ID, builder.build());
    }

    private void clearNotification() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotifyManager.get(mContext).getNotificationManager().cancel(NOTIFICATION_ID);
            }
        }, 5000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition takes the header into account, so position maps straight to the
        // adapter item; items that are not ForumNote (header, ads) are ignored.
        Object entityObject = parent.getItemAtPosition(position);
        if (entityObject != null && entityObject instanceof ForumNote) {
            ForumNote note = (ForumNote) entityObject;
            openEntity(note);
            // The read state is set only once, so the adapter records a note as read only the
            // first time it is opened.
            if (!note.isReaded()) {
                note.setReaded(true);
                if (hotNoteAdapter != null && hotNoteAdapter instanceof HistoryNoteRecordable) {
                    ((HistoryNoteRecordable) hotNoteAdapter).onNoteReaded(view, note);
                }
            }
        }
    }

    /**
     * Replaces the banner contents and rebuilds the gallery from them; every entity must be a
     * CmsPictureBo or the cast throws. The old gallery is detached before a new one is made.
     * Clicks map the gallery index into adList.
     */
    private void updatePictureEntities(final List<Entity> pictureList) {
        mPicsList.clear();
        mPicsList.addAll(pictureList);
        final List<HotArticleActivity.AdBannerItem> adList = new ArrayList<HotArticleActivity.AdBannerItem>();
        for (Entity entity : mPicsList) {
            final CmsPictureBo cmsPictureBo = (CmsPictureBo) entity;
            adList.add(new HotArticleActivity.AdBannerItem(cmsPictureBo));
        }

        if (mGalleryHelper != null) {
            mGalleryHelper.detach();
        }
        mGalleryHelper = new AdGalleryHelper<HotArticleActivity.AdBannerItem>(mContext, adList, mBannerViewItemSize);
        mGalleryHelper.setGalleryClickListener(new AdGalleryHelper.OnGalleryClickListener() {
            @Override
            public void onGalleryClick(final int index) {
                final HotArticleActivity.AdBannerItem item = adList.get(index);
                final CmsPictureBo cmsPictureBo = item.getCmsPictureBo();
                onFocusHeaderPictureClick(cmsPictureBo);
            }
        });
        mGalleryHelper.setGuideTitleVisibility(GONE);
        mHeaderView.addView(mGalleryHelper.getLayout());
        mGalleryHelper.startAutoSwitch();
    }

    private void updateHotList(boolean isRefresh, List<Entity> hotItems) {
        if (hotItems == null) {
            return;
        }
        if (isRefresh) {
            mHotList.clear();
        }
        // Refresh replaces the list, while paging appends to it; the deduplication afterwards
        // drops posts that show up again on a later page.
        mHotList.addAll(hotItems);
        removeDuplicateWithOrder(mHotList);
        hotNoteAdapter.notifyDataSetChanged();
        // Jumps back to the top only on a refresh that returned posts, so paging keeps the
        // reader's place.
        if (isRefresh && mHotList.size() > 0) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * Opens a banner item by its appId, which is compared ignoring case and must be non-null. bbs
     * opens a forum note built from the picture's fields; noteId must parse as an int. 3g and
     * other open WebViewActivity with different WebViewEnum types, and ad opens the ad-manager
     * intent. A blank URL or an unknown appId does nothing.
     */
    public void onFocusHeaderPictureClick(CmsPictureBo tag) {
        if (tag != null) {
            if (!TextUtils.isEmpty(tag.getTitle())) {
                UserEventStatistics.stateBaiduEvent(mContext, mContext.getString(R.string.stat_banner, tag.getTitle()));
            }

            String appId = tag.getAppId();
            if (appId.equalsIgnoreCase("bbs")) {
                ForumNote forumNode = new ForumNote();
                forumNode.setNoteId(Integer.parseInt(tag.getNoteId()));
                forumNode.setCategoryId(tag.getCategoryId());
                forumNode.setTitle(tag.getTitle());
                forumNode.setAuthor(tag.getAuthor());
                forumNode.setAuthorId(tag.getAuthorId());
                forumNode.setCategoryName(tag.getCategoryName());
                openEntity(forumNode);
            } else if (appId.equalsIgnoreCase("3g")) {
                final String url = tag.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    final Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("constant_webview_url", url);
                    intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.G3.value());
                    mContext.startActivity(intent);
                }
            } else if (appId.equalsIgnoreCase("other")) {
                final String url = tag.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    final Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("constant_webview_url", url);
                    intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                    mContext.startActivity(intent);
                }
            } else if (appId.equalsIgnoreCase("ad")) {
                final String url = tag.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = CyAdvertisementManager.getIntentCyAd(mContext, url, CY_AD_HOT_PIC);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * A login change reloads the first page as a refresh, which rebuilds the request parameters.
     */
    public void onLoginStatusChanged() {
        loadData(true, false);
    }

    public void onNightModeChanged() {
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        if (hotNoteAdapter != null) {
            hotNoteAdapter.notifyDataSetChanged();
        }
        // The tip colour is only reapplied while the tip is showing.
        if (mNoNetworkTip != null && mNoNetworkTip.getVisibility() == View.VISIBLE) {
            mNoNetworkTip.setTextColor(mContext.getResources().getColor(StyleUtils.getEmptyTipTextColor(mContext)));
        }
    }

    /**
     * Does nothing until the first banner has been built.
     */
    public void startAdScroll() {
        if (mGalleryHelper != null) {
            mGalleryHelper.startAutoSwitch();
        }
    }

    public void stopAdScroll() {
        if (mGalleryHelper != null) {
            mGalleryHelper.stopAutoSwitch();
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onCloseClick() {
        if (num > 0) {
            num--;
        }
    }

    /**
     * Removes repeated elements in place and keeps the first occurrence of each in its original
     * order, using a HashSet of elements already seen, so it relies on the elements' equals and
     * hashCode. For example [a, b, a, c] becomes [a, b, c].
     */
    public static void removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        System.out.println(" remove duplicate " + list);
    }

    private void loadTopAd() {
        // Asks for the single banner ad slot; a result is used only when at least one ad comes
        // back.
        new LoadCyAdvertisementTask(mContext, new CyAdvertisementCallBack() {

            @Override
            public void onAdLoaded(List<CYAdvertisement> ads, int[] adIds) {
                if (ads != null && ads.size() > 0) {
                    insertTopAd(ads);
                }
            }
        }, CY_AD_HOT_PIC, new int[]{10030131}).execute();
    }

    private void loadFirstPageAd() {
        // Resets the offset before the first-page ads arrive, since mHotList was just rebuilt
        // without any earlier ads.
        num = 0;
        new LoadCyAdvertisementTask(mContext, new CyAdvertisementCallBack() {

            @Override
            public void onAdLoaded(List<CYAdvertisement> ads, int[] adIds) {
                if (ads != null && ads.size() > 0) {
                    insertAd(ads);
                }
            }
        }, CY_AD_HOT_LIST, new int[]{10030126, 10030127, 10030128}).execute();
    }

    /**
     * Requests the two ad slots that sit lower in the list; it is only called once page 2 has
     * loaded.
     */
    private void loadSecondPageAd() {
        new LoadCyAdvertisementTask(mContext, new CyAdvertisementCallBack() {

            @Override
            public void onAdLoaded(List<CYAdvertisement> ads, int[] adIds) {
                if (ads != null && ads.size() > 0) {
                    insertAd(ads);
                }
            }
        }, CY_AD_HOT_LIST, new int[]{10030129, 10030130}).execute();
    }


    private void insertTopAd(List<CYAdvertisement> ads) {


        // Only the first returned ad is used for the banner.
        CYAdvertisement ad = ads.get(0);
        if (ad != null) {
            final String adPic = ad.getPic();

            final CmsPictureBo bo = new CmsPictureBo();
            // The ad appId sends clicks on this picture to the ad branch of
            // onFocusHeaderPictureClick.
            bo.setAppId("ad");
            bo.setTitle(ad.getTitle());
            if (!TextUtils.isEmpty(adPic)) {
                bo.setPic(adPic);
            }
            bo.setUrl(ad.getLink());


            final List<Entity> lis = new ArrayList<>();
            lis.addAll(mPicsList);
            if (mPicsList != null) {
                // With more than three pictures the ad takes the fourth slot, e.g. four pictures
                // become three pictures plus the ad; with fewer it is appended, e.g. two pictures
                // plus the ad in third place.
                if (mPicsList.size() > 3) {

                    lis.set(3, bo);
                } else {
                    lis.add(bo);
                }
            }
            // Rebuilds the whole gallery with the ad included.
            updatePictureEntities(lis);
        }

    }

    /**
     * Maps each ad id to a fixed list slot and adds num to every slot but the first. Ads are taken
     * in the order they are returned, and num rises after each one, whatever its id. For example,
     * ads returned as 10030126, 10030127, 10030128 land at 3, then 9 + 1 = 10, then 15 + 2 = 17.
     */
    private void insertAd(List<CYAdvertisement> ads) {

        for (CYAdvertisement ad : ads) {
            final int id = ad.getId();
            if (id == 10030126) {
                hotNoteAdapter.insertAd(ad, AD_HOT_LIST_POSITION_ONE);
            } else if (id == 10030127) {
                hotNoteAdapter.insertAd(ad, AD_HOT_LIST_POSITION_TWO + num);
            } else if (id == 10030128) {
                hotNoteAdapter.insertAd(ad, AD_HOT_LIST_POSITION_THREE + num);
            } else if (id == 10030129) {
                hotNoteAdapter.insertAd(ad, AD_HOT_LIST_POSITION_FOUR + num);
            } else if (id == 10030130) {
                hotNoteAdapter.insertAd(ad, AD_HOT_LIST_POSITION_FIVE + num);
            }

            num = num + 1;
        }
    }

    /**
     * Loads one more page of hot posts without the banner. Each page is published through
     * publishProcessData and applied on the UI thread in onProgressUpdate.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {

        private final int nextPageIndex;

        public PageLoadAsyncTask(final int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Takes values[1] without checking the key, since loadFocusData is called here with
            // refreshAll false and so publishes only the hot-post list.
            List items = (List) values[1];
            if (items != null) {
                updateHotList(false, items);
                // pageObject moves forward only when posts arrive, so a failed page is requested
                // again on the next pull-up.
                pageObject.setPageIndex(this.nextPageIndex);
                if (nextPageIndex == 2) {
                    loadSecondPageAd();
                }
            }
        }

        @Override
        public void publishProcessData(Object... v) {
            // Bridges loadFocusData's publish calls to AsyncTask.publishProgress, so
            // onProgressUpdate runs on the UI thread.
            super.publishProgress(v);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The refresh flag is true, so when mHotNotePageData is used the request parameters
            // are built again for this page.
            loadFocusData(this, false, true, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ends the pull-up indicator whether or not a page came back.
            mListView.OnRefreshSuccess();
        }
    }
}
