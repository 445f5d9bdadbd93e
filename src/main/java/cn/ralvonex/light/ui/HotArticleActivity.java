/*
 * Shows a list of hot forum posts under a rotating picture banner, taking each from a per-key
 * cache or the network and inserting advertisements into both. On launch or pull-down, a
 * LoadDataAsyncTaskEx calls back into onGetAsyncLoadData, and its loadFocusData publishes the
 * banner list and page one of the hot list back to onAsyncLoadUpdateDataProcess. Pull-up runs
 * PageLoadAsyncTask for the next page through the same loadFocusData. Banner pictures are held in
 * mPicsList and posts in mHotList, which the adapter displays; pageObject tracks the last loaded
 * page, and num shifts the positions of list ads. Saved instance state carries both lists and the
 * request data, so a recreated screen with a saved hot list skips the initial load.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import cn.ralvonex.light.AdapterPhoneConfig;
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
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AdGalleryItem;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.ListUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the load listener, the list item click listener and the ad close listener
 * for its own views and tasks, so every callback below works on this instance's fields.
 */
public class HotArticleActivity extends ActionBarCenterToastActivityBase implements AsyncLoadDataListenerEx, AdapterView.OnItemClickListener, AdCloseListener {
    /**
     * Cache key for the banner pictures and also the tag published with them;
     * onAsyncLoadUpdateDataProcess matches it to tell banner updates from hot-list updates.
     */
    public static final String FOCUS_PICLIST_KEY = "HotArticleActivity_headerPictures";
    private static final String TAG = "HotArticleActivity";

    /**
     * Base cache key and publish tag for hot posts; loadFocusData appends "_" and the page index,
     * so page 2 is cached under HotArticleActivity_hot_2, while pageIndex -1 uses the bare key.
     */
    private static final String FOCUS_HOT_KEY = "HotArticleActivity_hot";
    /**
     * Number of banner pictures requested from the server in loadFocusData.
     */
    private static final int HOT_PICTURE_SIZE = 4;
    /**
     * Banner index that insertTopAd replaces with the ad; when the banner has fewer pictures, the
     * ad is appended instead.
     */
    private static final int AD_HOT_PIC_POSITION = 3;
    /**
     * Base list positions for the five list ad slots; insertAd adds num to all but this first one,
     * so each ad inserted earlier pushes later ads one row further down.
     */
    private static final int AD_HOT_LIST_POSITION_ONE = 3;
    private static final int AD_HOT_LIST_POSITION_TWO = 9;
    private static final int AD_HOT_LIST_POSITION_THREE = 15;
    private static final int AD_HOT_LIST_POSITION_FOUR = 21;
    private static final int AD_HOT_LIST_POSITION_FIVE = 27;
    private final List<Entity> mPicsList = new ArrayList<>();
    private final List<Entity> mHotList = new ArrayList<>();
    /**
     * Tracks the last page index merged into mHotList; pull-up requests getPageIndex() + 1.
     */
    private final PageEntity pageObject = new PageEntity();
    private ImageSize mBannerViewItemSize;
    private PullToRefreshListView mListView;
    private AdGalleryHelper mGalleryHelper;
    private HotNotePageData mHotNotePageData;
    private HotAdAdapter hotNoteAdapter;
    private ConfigurationEx configuration;
    private RelativeLayout mHeaderView;
    /**
     * Running count of list ads received, used as the offset in insertAd; it is reset to 0 before
     * first-page ads, raised once per received ad and lowered by onCloseClick, never below zero.
     */
    private int num = 0;
    private static final String CY_AD_HOT_LIST = "hotlist";
    private static final String CY_AD_HOT_PIC = "hotpic";

    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;
    /**
     * Redraws the list after the helper has checked which posts were already read, so read styling
     * appears without a reload.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {
        @Override
        public void onEntityListReadFlagChecked() {
            if (hotNoteAdapter != null) {
                hotNoteAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Requests one page of hot posts; of the request data, only categoryIds is passed here, not
     * the city or province.
     */
    private static ClientRecvObject getHotNoteFromService(Context context, HotNotePageData hotNotePageData, int pageIndex) {
        return FocusConnector.getHotNote(context, hotNotePageData.categoryIds, null, null, pageIndex);
    }

    /**
     * Builds request data from the module visit history: each module adds its id, a pipe and a
     * weight equal to its share of all visits, scaled to 8 and rounded half up. The saved location
     * supplies city and province when one is present.
     */
    private static HotNotePageData getHotNoteRequestData(Context context, ConfigurationEx configuration) {
        // 设置主题ID
        List<Entity> entityList = ModuleHistoryDBDataManager.getModuleList(context, 8);
        StringBuilder categoryIds = new StringBuilder();

        int total = 0;
        // The sum of all visit counts is the denominator for every weight below; an empty history
        // skips both loops.
        for (int i = 0; i < entityList.size(); i++) {
            total += ((HistoryModule) entityList.get(i)).getVisitCount();
        }

        for (int j = 0; j < entityList.size(); j++) {
            HistoryModule module = (HistoryModule) entityList.get(j);
            categoryIds.append(module.getId()).append("|");
            // Example: counts 6 and 2 give a total of 8, so the weights are (int)(8*6/8.0+0.5)=6
            // and (int)(8*2/8.0+0.5)=2; if every count is zero, 0/0.0 is NaN and the int cast
            // yields 0.
            categoryIds.append((int) (8 * module.getVisitCount() / ((double) total) + 0.5));
        }

        // Location is optional; without it both location fields stay null.
        LocationBo locationBo = configuration.getLocationInfo();
        String cityName = null;
        String provice = null;
        if (locationBo != null) {
            cityName = locationBo.getCity();
            provice = locationBo.getProvince();
        }
        HotNotePageData data = new HotNotePageData();
        data.categoryIds = categoryIds.toString();
        data.cityName = cityName;
        data.provice = provice;
        return data;
    }

    /**
     * Sizes the banner container to the full screen width at a 2:1 ratio, e.g. 1080 px wide gives
     * 1080*320/640 = 540 px tall, and records that size for gallery images. It must run before
     * updatePictureEntities, which hands mBannerViewItemSize to the gallery.
     */
    private void initPictureViewParams() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // 标准长宽比为320/640
        int height = width * 320 / 640;
        ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        mHeaderView.setLayoutParams(layoutParams);
        mBannerViewItemSize = new ImageSize(width, height);

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitle(getString(R.string.more_hot));
        // Tapping the action bar scrolls the list back to its first item.
        setActionBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationUtils.backToFirstItem(mListView.getRefreshableView());
            }
        });
    }

    /**
     * Wires the pull-to-refresh list: pull-down reloads page one, pull-up fetches the next page,
     * and the inflated header holds the banner container.
     */
    protected void initContentView(Bundle savedInstanceState) {
        // 空View，其目的是在ListView的列表头部留空，露出广告栏
        View headerView = View.inflate(this, R.layout.ad_gallery_header, null);
        // Container that each new gallery layout is added to in updatePictureEntities.
        mHeaderView = headerView.findViewById(R.id.editor_recommand_microbbs);

        mListView = findViewById(R.id.listview);
        // 禁止自动的数据加载方式
        mListView.setCheckNetWorkNextPage(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reload bypasses a fresh cache and shows no loading toast; if no load
                // starts, the refresh indicator is closed straight away.
                if (loadData(true, false)) {
                    UserEventStatistics.stateBaiduEvent(HotArticleActivity.this, R.string.bde_hotrefresh);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging runs in its own task, which skips the banner and tries the network before
                // that page's cache.
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
                UserEventStatistics.stateBaiduEvent(HotArticleActivity.this, R.string.bde_hotmore);
            }
        });
        // The header goes into the inner ListView before the adapter is set, because older
        // platform ListView versions reject headers added after setAdapter.
        mListView.getRefreshableView().addHeaderView(headerView);
        mListView.setOnItemClickListener(this);

        hotNoteAdapter = new HotAdAdapter(this, configuration, mHotList, this);
        hotNoteAdapter.setType("Default");

        mListView.setAdapter(hotNoteAdapter);
        setOnScrollListenr(mListView.getRefreshableView(), null);
        // 初始化头部图片区
        initPictureViewParams();
        // Applies theme and list styling after the adapter is set, so the adapter gets redrawn
        // with it.
        onNightModeChanged();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object source, Object... values) {
        Object key = values[0];
        if (FOCUS_PICLIST_KEY.equals(key)) {
            updatePictureEntities((List<Entity>) values[1]);
            // Each new banner list triggers a fresh banner ad request, and insertTopAd merges the
            // ad in by rebuilding the banner.
            loadTopAd();
        } else if (FOCUS_HOT_KEY.equals(key)) {
            List<Entity> hotList = (List<Entity>) values[1];
            // A null list means neither the network nor the cache produced page one; status
            // becomes 2 and the index still resets to 1, so pull-up asks for page 2.
            if (hotList == null) {
                pageObject.setStatus(2);
                pageObject.setPageIndex(1);
            } else {
                updateHotList(true, hotList);
                pageObject.setPageIndex(1);
            }
            // First-page list ads are requested after every page-one result, whether or not posts
            // arrived.
            loadFirstPageAd();
        }
    }

    /**
     * Requests the banner ad; insertTopAd uses only the first ad returned.
     */
    private void loadTopAd() {
        new LoadCyAdvertisementTask(this, new CyAdvertisementCallBack() {
            @Override
            public void onAdLoaded(List<CYAdvertisement> cyAdvertisements, int[] newIds) {
                if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                    insertTopAd(cyAdvertisements);
                }
            }
        }, CY_AD_HOT_PIC, new int[]{10030131}).execute();
    }

    private void loadFirstPageAd() {
        // The offset restarts because page one has replaced the whole list.
        num = 0;
        new LoadCyAdvertisementTask(this, new CyAdvertisementCallBack() {
            @Override
            public void onAdLoaded(List<CYAdvertisement> cyAdvertisements, int[] newIds) {
                if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                    insertAd(cyAdvertisements);
                }
            }
        }, CY_AD_HOT_LIST, new int[]{10030126, 10030127, 10030127, 10030128}).execute();
    }

    /**
     * Ads for the deeper slots, requested once page 2 has been merged; num is not reset, so the
     * offset built up by first-page ads carries over.
     */
    private void loadSecondPageAd() {
        new LoadCyAdvertisementTask(this, new CyAdvertisementCallBack() {
            @Override
            public void onAdLoaded(List<CYAdvertisement> cyAdvertisements, int[] newIds) {
                if (cyAdvertisements != null && cyAdvertisements.size() > 0) {
                    insertAd(cyAdvertisements);
                }
            }
        }, CY_AD_HOT_LIST, new int[]{10030129, 10030130}).execute();
    }

    /**
     * Places each ad by id, offset by num. Trace from num 0 with ads for the first three branches
     * in order: the first lands at 3 (num 1), the second at 9+1=10 (num 2), the third at 15+2=17.
     * num rises for every ad, including ids that match no branch.
     */
    private void insertAd(List<CYAdvertisement> cyAdvertisements) {
        for (CYAdvertisement cyAdvertisement : cyAdvertisements) {
            int id = cyAdvertisement.getId();
            if (id == 10030126) {
                hotNoteAdapter.insertAd(cyAdvertisement, AD_HOT_LIST_POSITION_ONE);
            } else if (id == 10030127) {
                hotNoteAdapter.insertAd(cyAdvertisement, AD_HOT_LIST_POSITION_TWO + num);
            } else if (id == 10030128) {
                hotNoteAdapter.insertAd(cyAdvertisement, AD_HOT_LIST_POSITION_THREE + num);
            } else if (id == 10030129) {
                hotNoteAdapter.insertAd(cyAdvertisement, AD_HOT_LIST_POSITION_FOUR + num);
            } else if (id == 10030130) {
                hotNoteAdapter.insertAd(cyAdvertisement, AD_HOT_LIST_POSITION_FIVE + num);
            }
            num++;
        }
    }

    private void insertTopAd(List<CYAdvertisement> cyAdvertisements) {
        // Only the first ad is used; a null first element leaves the banner unchanged.
        CYAdvertisement cyAdvertisement = cyAdvertisements.get(0);
        if (cyAdvertisement != null) {
            String urlPic = cyAdvertisement.getPic();
            CmsPictureBo cmsPictureBo = new CmsPictureBo();
            // appId "ad" sends a tap on this picture to the ad branch of
            // onFocusHeaderPictureClick.
            cmsPictureBo.setAppId("ad");
            cmsPictureBo.setTitle(cyAdvertisement.getTitle());
            if (!TextUtils.isEmpty(urlPic)) {
                cmsPictureBo.setPic(urlPic);
            }
            cmsPictureBo.setUrl(cyAdvertisement.getLink());
            // Works on a copy, so mPicsList changes only through updatePictureEntities.
            List<Entity> entityList = new ArrayList<>();
            entityList.addAll(mPicsList);
            if (mPicsList != null) {
                // With 4 pictures the fourth (index 3) becomes the ad; with 3 or fewer the ad is
                // appended, e.g. 2 pictures become 3 with the ad last.
                if (mPicsList.size() > AD_HOT_PIC_POSITION) {
                    entityList.set(AD_HOT_PIC_POSITION, cmsPictureBo);
                } else {
                    entityList.add(cmsPictureBo);
                }
            }
            updatePictureEntities(entityList);
        }
    }

    /**
     * Replaces the banner contents and rebuilds the gallery; every entry must be a CmsPictureBo,
     * or the cast below throws. A null list keeps the current banner.
     */
    private void updatePictureEntities(final List<Entity> cmsPictures) {
        if (cmsPictures == null) {
            return;
        }
        mPicsList.clear();
        mPicsList.addAll(cmsPictures);
        // 构建轮播图片列表
        final List<AdGalleryItem> adList = new ArrayList<>();
        for (Entity bo : mPicsList) {
            AdBannerItem adm = new AdBannerItem((CmsPictureBo) bo);
            adList.add(adm);
        }
        if (mGalleryHelper != null) {
            // Each call builds a new gallery and adds its layout to the same header, so the
            // previous helper is detached first.
            mGalleryHelper.detach();
        }
        mGalleryHelper = new AdGalleryHelper<>(this, adList, mBannerViewItemSize);
        mGalleryHelper.setGalleryClickListener(new AdGalleryHelper.OnGalleryClickListener() {
            @Override
            public void onGalleryClick(int position) {
                // The position indexes adList, which follows mPicsList order at the time the
                // gallery was built.
                showTitle();
                AdBannerItem adItem = (AdBannerItem) adList.get(position);
                CmsPictureBo moduleJump = adItem.getCmsPictureBo();
                onFocusHeaderPictureClick(moduleJump);
            }
        });
        mGalleryHelper.setGuideTitleVisibility(View.GONE);
        // 将轮播图片的layout放置到头部布局中
        mHeaderView.addView(mGalleryHelper.getLayout());
        // 开始自动滚动图片
        mGalleryHelper.startAutoSwitch();
    }

    /**
     * Appends a page of posts, or replaces the whole list when isReload is true; a null page
     * changes nothing.
     */
    private void updateHotList(boolean isReload, List<Entity> hotList) {
        if (hotList == null) {
            return;
        }
        if (isReload) {
            mHotList.clear();
        }
        mHotList.addAll(hotList);
        hotNoteAdapter.notifyDataSetChanged();
        if (isReload && mHotList.size() > 0) {
            // 刷新的时候，刷新后自动显示第一项
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object loadDataResult) {
        // Ends the pull indicator when the load task is cancelled.
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object task, Object result) {
        // Marks the pull indicator as succeeded once the load task completes, whatever data it
        // returned.
        mListView.OnRefreshSuccess();
    }

    /**
     * Starts the page-one load task. Without a network a toast warns, but the task still runs so
     * cached data can be shown; showToast only decides whether a loading message goes to the task.
     */
    private boolean loadData(boolean isRefresh, boolean showToast) {
        if (!ContextUtils.checkNetworkConnection(this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
        }
        TaskData taskData = new TaskData(null, isRefresh);
        LoadDataAsyncTask loadDataAsyncTask;
        loadDataAsyncTask = new LoadDataAsyncTaskEx(this, configuration, this, taskData,
                showToast ? getString(R.string.loading) : null);
        loadDataAsyncTask.execute();
        return true;
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object loadDataUser) {
        TaskData taskData = (TaskData) loadDataUser;
        // Runs inside the load task and always loads the banner and page 1, reading a fresh cache
        // unless this is a refresh.
        return loadFocusData(task, true, taskData.isRefresh(), 1);
    }

    /**
     * Shared by the first load and by paging. Each of banner and posts goes in this order: a fresh
     * cache entry unless reloading, then the network, then any cached copy even if stale. The
     * banner is published only when it differs from mPicsList, while posts are always published,
     * possibly as null.
     */
    private ArrayList<Entity> loadFocusData(IAsyncLoadDataPublishable publishable, boolean loadHotNote, boolean isReload, int pageIndex) {
        if (loadHotNote) {
            ArrayList<Entity> headerPicList = null;
            EntityCacheject focusHeaderPictureBos = CacheDataManager.getDataFromCache(this, FOCUS_PICLIST_KEY);
            if (!isReload && focusHeaderPictureBos != null && focusHeaderPictureBos.getCacheData() != null) {
                headerPicList = (ArrayList<Entity>) focusHeaderPictureBos.getCacheData();
                if (DateUtils.checkExpireByHour(focusHeaderPictureBos.getLastUpdateDate(), 1)) {
                    headerPicList = null;
                }
            }

            if (headerPicList == null) {
                ClientRecvObject headerPicturesClientRecvObject = null;
                if (ContextUtils.checkNetworkConnection(this)) {
                    headerPicturesClientRecvObject = FocusConnector.getCmsPics(this, HOT_PICTURE_SIZE);
                }
                if (headerPicturesClientRecvObject != null && headerPicturesClientRecvObject.isSuccess()) {
                    headerPicList = (ArrayList<Entity>) headerPicturesClientRecvObject.getClientData();
                    // Only successful fetches are written back to the cache.
                    CacheDataManager.setDataToCache(this, FOCUS_PICLIST_KEY, headerPicList);
                } else if (focusHeaderPictureBos != null && focusHeaderPictureBos.getCacheData() != null) {
                    headerPicList = (ArrayList<Entity>) focusHeaderPictureBos.getCacheData();
                }
            }
            if (!ListUtils.checkEntityListEqual(mPicsList, headerPicList)) {
                publishable.publishProcessData(FOCUS_PICLIST_KEY, headerPicList);
            }
        }
        // 加载热点数据
        ArrayList<Entity> focusHotList = null;
        String hotListKey = FOCUS_HOT_KEY;
        if (pageIndex != -1) {
            // 按页码区分缓存key
            hotListKey += "_" + pageIndex;
        }

        EntityCacheject hotListCacheject = CacheDataManager.getDataFromCache(this, hotListKey);
        if (!isReload && hotListCacheject != null && hotListCacheject.getCacheData() != null) {
            focusHotList = (ArrayList<Entity>) hotListCacheject.getCacheData();
            // 是否过期
            if (DateUtils.checkExpireByHour(hotListCacheject.getLastUpdateDate(), 1)) {
                focusHotList = null;
            }
        }
        if (focusHotList == null) {
            ClientRecvObject clientRecvObject = null;
            if (ContextUtils.checkNetworkConnection(this)) {
                // Request data is rebuilt on first use or on reload, so paging keeps the
                // categories chosen at the last reload, and visit changes apply only on refresh.
                if (mHotNotePageData == null || isReload) {
                    mHotNotePageData = getHotNoteRequestData(this, configuration);
                }
                clientRecvObject = getHotNoteFromService(this, mHotNotePageData, pageIndex);
            }
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                focusHotList = (ArrayList<Entity>) clientRecvObject.getClientData();
                // Freshly fetched posts get their read flags checked before caching; the helper
                // reports back through listReadedListener.
                checkEntityListReadFlagHelper.checkEntityList(focusHotList);
                CacheDataManager.setDataToCache(this, hotListKey, focusHotList);
            } else if (hotListCacheject != null && hotListCacheject.getCacheData() != null) {
                focusHotList = (ArrayList<Entity>) hotListCacheject.getCacheData();
            }
        }

        // Published even when null so the receiver can reset paging state.
        publishable.publishProcessData(FOCUS_HOT_KEY, focusHotList);
        return focusHotList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window option is set before super.onCreate so that it is in place when the action
        // bar is created.
        if (AdapterPhoneConfig.isNeedBrand("meizuxxxx")) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_main);
        configuration = ApplicationController.getConfiguration(this);
        // initContentView must come before restoring state, because rebuilding the banner needs
        // mHeaderView and mBannerViewItemSize.
        initContentView(savedInstanceState);
        // The helper must exist before any load starts, since loadFocusData calls it for fetched
        // posts.
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(this, listReadedListener);

        if (savedInstanceState != null) {
            // A restored hot list ends setup here; without one, setup falls through to a normal
            // load.
            if (restoreInstanceState(savedInstanceState)) {
                return;
            }
        } else {
            Intent intent = getIntent();
            // Only on a fresh launch, a pushed post in the intent is opened on top of this screen.
            ForumNote pushData = (ForumNote) intent.getSerializableExtra("constant_pushdata");
            if (pushData != null) {
                ActivityBuilder.openNoteActivity(this, configuration, pushData);
            }
        }
        // 检查是否需要强制加载数据
        EntityCacheject hotListCacheject = CacheDataManager.getDataFromCache(this, FOCUS_HOT_KEY);
        // 热点数据存在，且没有过期，则快速加载
        if (hotListCacheject != null && hotListCacheject.getCacheData() != null && !DateUtils.checkExpireByHour(hotListCacheject.getLastUpdateDate(), 1)) {
            // A fresh cache under the base key loads without a loading toast; otherwise a toast
            // shows while the load runs.
            loadData(false, false);
        } else {
            loadData(false, true);
        }
    }

    /**
     * Restores the banner, request data and hot list from the Bundle, and returns true only when a
     * hot list was saved, which tells onCreate to skip loading. The banner is rebuilt even when no
     * list was saved.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        List<Entity> focusHotList = (List<Entity>) savedInstanceState.getSerializable("instance_data");
        @SuppressWarnings("unchecked")
        ArrayList<Entity> headerPicture = (ArrayList<Entity>) savedInstanceState.getSerializable("instance_pic_data");
        mHotNotePageData = (HotNotePageData) savedInstanceState.getSerializable("instance_data2");
        if (headerPicture != null) {
            updatePictureEntities(headerPicture);
        }
        if (focusHotList != null) {
            if (hotNoteAdapter != null) {
                mHotList.clear();
                mHotList.addAll(focusHotList);
                hotNoteAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * Routes a banner tap by appId, ignoring case: bbs opens the post without needing login, while
     * 3g, other and ad open their URL only for a logged-in user, and an empty URL does nothing. A
     * guest tapping any non-bbs picture gets the login screen.
     */
    public void onFocusHeaderPictureClick(CmsPictureBo cmsPictureBo) {
        if (cmsPictureBo == null) {
            return;
        }
        String appId = cmsPictureBo.getAppId();
        if (appId.equalsIgnoreCase("bbs")) {
            ForumNote note = new ForumNote();
            // noteId must be a decimal string, or parseInt throws NumberFormatException.
            note.setNoteId(Integer.parseInt(cmsPictureBo.getNoteId()));
            note.setCategoryId(cmsPictureBo.getCategoryId());
            note.setTitle(cmsPictureBo.getTitle());
            note.setAuthor(cmsPictureBo.getAuthor());
            note.setAuthorId(cmsPictureBo.getAuthorId());
            openEntity(note);
        } else if (LoginUserManager.isLogined(configuration)) {
            if (appId.equalsIgnoreCase("3g")) {
                String url = cmsPictureBo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("constant_webview_url", url);
                    intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.G3.value());
                    startActivity(intent);
                }
            } else if (appId.equalsIgnoreCase("other")) {
                String url = cmsPictureBo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("constant_webview_url", url);
                    intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                    startActivity(intent);
                }
            } else if (appId.equalsIgnoreCase("ad")) {
                String url = cmsPictureBo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    startActivity(CyAdvertisementManager.getIntentCyAd(this, url, CY_AD_HOT_PIC));
                    UserEventStatistics.stateAdEvent(this, R.string.stat_ad_hot_pic_click);
                }
            }
        } else {
            if (!LoginUserManager.isLogined(configuration)) {
                ActivityBuilder.showLoginActivity(this, 2);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showTitle();
        Object obj = adapterView.getItemAtPosition(position);
        // 热点
        if (obj != null && obj instanceof ForumNote) {
            ForumNote note = (ForumNote) obj;
            openEntity(note);
            if (!note.isReaded()) {
                note.setReaded(true);
                if (hotNoteAdapter != null && hotNoteAdapter instanceof HistoryNoteRecordable) {
                    ((HistoryNoteRecordable) hotNoteAdapter).onNoteReaded(view, note);
                }
            }
        }
    }

    /**
     * Tags the post with this screen's source path before opening it; banner and list taps both
     * pass through here.
     */
    private void openEntity(ForumNote note) {
        CurrentSource source = new CurrentSource();
        source.source_1 = "forumStand/hotw";
        note.setSource(source.getSource());
        ActivityBuilder.openNoteActivity(this, configuration, note);
    }

    @Override
    protected void onPause() {
        // Banner auto-switch pauses while the screen is hidden, and onResume restarts any gallery
        // built earlier.
        super.onPause();
        if (mGalleryHelper != null) {
            mGalleryHelper.stopAutoSwitch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGalleryHelper != null) {
            mGalleryHelper.startAutoSwitch();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both lists are ArrayList fields, so the casts hold; request data is saved only once it
        // has been built.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mHotList);
        outState.putSerializable("instance_pic_data", (ArrayList<Entity>) mPicsList);
        if (mHotNotePageData != null) {
            outState.putSerializable("instance_data2", mHotNotePageData);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the header refreshing state and records a refresh event.
     */
    public void onRefresh() {
        if (mListView != null) {
            mListView.showHeaderRefreshing();
        }
        UserEventStatistics.stateBaiduEvent(HotArticleActivity.this, R.string.bde_hotrefresh);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        mListView.getRefreshableView().setDivider(null);
        if (hotNoteAdapter != null) {
            hotNoteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Loads one later page off the UI thread without touching the banner; the published list
     * arrives in onProgressUpdate on the UI thread, where it is appended.
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            super();
            this.nextPageIndex = nextPageIndex;
        }

        @Override
        public void publishProcessData(Object... values) {
            super.publishProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // isReload true skips a fresh cache, so each page request tries the network first.
            loadFocusData(this, false, true, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends the pull-up indicator whether or not a page arrived.
            mListView.OnRefreshSuccess();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Only the hot key is published here because loadHotNote is false, so values[1] is the
            // page; a null page leaves the index unchanged, so the next pull-up asks for the same
            // page again.
            List<Entity> hotList = (List<Entity>) values[1];
            if (hotList != null) {
                updateHotList(false, hotList);
                pageObject.setPageIndex(nextPageIndex);
                // Second-page ads are requested only when page 2 arrives.
                if (nextPageIndex == 2) {
                    loadSecondPageAd();
                }
            }
        }
    }

    @Override
    public void onCloseClick() {
        if (num > 0) {
            num--;
        }
    }

    /**
     * Request parameters for hot posts, kept across paging and stored in the Bundle, hence
     * Serializable with a fixed serialVersionUID.
     */
    public static class HotNotePageData implements Serializable {
        private static final long serialVersionUID = -6735328110535151261L;
        // 地域，选填
        public String provice;
        // 市，选填
        public String cityName;
        /**
         * Module ids with their weights, built by getHotNoteRequestData.
         */
        public String categoryIds;
    }

    /**
     * Adapts a CmsPictureBo to a gallery item; the title and image URL come from the wrapped
     * picture, and setUrl ignores its argument, so the URL cannot be changed through the item.
     */
    public static class AdBannerItem extends AdGalleryItem {
        CmsPictureBo mCmsPictureBo;

        public AdBannerItem(CmsPictureBo m) {
            mCmsPictureBo = m;
        }

        public String getTitle() {
            return mCmsPictureBo.getTitle();
        }

        public String getUrl() {
            return mCmsPictureBo.getPic();
        }

        @Override
        public void setUrl(String url) {
            // do nothing
        }

        public CmsPictureBo getCmsPictureBo() {
            return mCmsPictureBo;
        }
    }

}
