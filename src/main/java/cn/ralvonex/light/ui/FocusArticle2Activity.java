/*
 * Shows a pull-to-refresh list of hot articles under a swiping header gallery of pictures, and
 * opens the matching forum note, blog or web page when an item or picture is tapped. onCreate
 * builds the views and calls loadData, whose LoadDataAsyncTaskEx calls back onGetAsyncLoadData;
 * that runs loadFocusData, which fetches the pictures and page 1 of the articles and hands each
 * result to publishProcessData under FOCUS_ARTICLE_PIC_KEY or FOCUS_ARTICLE_KEY.
 * onAsyncLoadUpdateDataProcess then routes those keys to updatePictureEntities and updateHotList.
 * Pulling up runs PageLoadAsyncTask for the next page and appends its results, and pageObject
 * records the last page loaded. mCMSArticleList and mPicsList are edited in place because the
 * adapter and the gallery read them, and they are also what onSaveInstanceState writes out.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.CMSArticleBo;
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
import cn.ralvonex.download.DownloadManager;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.FocusArticleAdapter;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.view.AdGalleryItem;
import cn.ralvonex.light.view.EntityListView;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.AdGalleryHelper;
import cn.ralvonex.network.FocusConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.ListUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 热文
 */
public class FocusArticle2Activity extends ActivityExBase implements AsyncLoadDataListenerEx,
        UpbarSimpleListener.OnUpbarButtonClickListener, AdapterView.OnItemClickListener {

    private static final int PICTURE_SIZE = 4;
    /**
     * Page size sent with every article request, so each page adds at most this many rows.
     */
    private static final int FOCUS_ARTICLE_QUERY_SIZE = 20;
    /**
     * Serves as the cache key for the header pictures and as the key that marks a published
     * picture list in onAsyncLoadUpdateDataProcess.
     */
    private static final String FOCUS_ARTICLE_PIC_KEY = "FocusArticle2Activity_headerPictures";
    /**
     * Marks a published article list in onAsyncLoadUpdateDataProcess; onCreate also reads the
     * cache under this key to decide whether to show the loading text.
     */
    private static final String FOCUS_ARTICLE_KEY = "FocusArticle2Activity_hot";
    private static final String TAG = "FocusArticle2Activity";
    /**
     * Menu item ids that onCreateContextMenu adds and onContextItemSelected compares against.
     */
    private static final int CONTEXTMENU_ITEM_OPEN = 0;
    private static final int CONTEXTMENU_ITEM_DOWNLOAD = 1;

    // 图片
    private final List<Entity> mPicsList = new ArrayList<Entity>();
    /**
     * Backing list of the adapter, edited in place so the adapter sees each change; it is cleared
     * for page 1 and appended to for later pages.
     */
    private final List<Entity> mCMSArticleList = new ArrayList<Entity>();

    private ConfigurationEx mSystemConfig;
    private PullToRefreshListView mListView; // 列表
    private FocusArticleAdapter mFocusArticleAdapter;
    private UpbarView mUpbarView;
    private RelativeLayout mHeaderView;
    private AdGalleryHelper mGalleryHelper;// 佳话
    /**
     * Set by initPictureViewParams and passed to every gallery built in updatePictureEntities, so
     * it must be set before pictures arrive.
     */
    private ImageSize mBannerViewItemSize;
    /**
     * Built on first use and rebuilt on each refresh in loadFocusData; it is carried across
     * recreation through the saved state.
     */
    private HotNotePageData mHotNotePageData;// 分页参数
    /**
     * Page index of the last page shown: set to 1 after a first-page result, and to nextPageIndex
     * when a later page arrives; pull-up asks for index + 1.
     */
    private final PageEntity pageObject = new PageEntity();
    /**
     * Created in onCreate after initContentView; loadFocusData calls it on each non-null article
     * list, so it must exist before loadData runs.
     */
    private CheckEntityListReadFlagHelper checkEntityListReadFlagHelper; // 设置paper是否已查看
    // 列表listview,设置paper是否已查看的监听事件
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener() {
        // Called by the helper once read flags are set on a list, so the rows redraw with their
        // read state.
        @Override
        public void onEntityListReadFlagChecked() {
            if (mFocusArticleAdapter != null) {
                mFocusArticleAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 获取热文
     * @param cxt 上下文
     * @param curPageIndex 页码
     * @return 热文数据
     */
    private static ClientRecvObject getCMSArticleFromService(Context cxt, HotNotePageData hotNoteRequestData, int curPageIndex) {
        // Asks for page curPageIndex with FOCUS_ARTICLE_QUERY_SIZE items; the caller checks
        // isSuccess before reading the client data.
        return FocusConnector.getRalvonexFocusArticle(cxt, curPageIndex, FOCUS_ARTICLE_QUERY_SIZE);
    }

    /**
     * 获取热文分页参数
     */
    private static HotNotePageData getHotNoteRequestData(Context context, ConfigurationEx systemConfig) {

        // Builds the request data: categoryIds from the module visit history, plus the city and
        // province of the saved location.
        String provice = null;
        String cityName = null;
        List<Entity> plateList = ModuleHistoryDBDataManager.getModuleList(context, 8);
        StringBuilder sb = new StringBuilder();
        int moduleTotalVisit = 0;
        int Pro = 8;
        // First pass sums the visit counts so the second pass can turn each module's count into a
        // share.
        for (int i = 0, size = plateList.size(); i < size; i++) {
            moduleTotalVisit = moduleTotalVisit + ((HistoryModule) plateList.get(i)).getVisitCount();
        }
        for (int i = 0, size = plateList.size(); i < size; i++) {

            HistoryModule module = (HistoryModule) plateList.get(i);
            sb.append(module.getId());
            sb.append("|");
            // Scales the share to Pro = 8 and adds 0.5 before truncating, which rounds half up;
            // visits of 3 and 1 (total 4) give 8*3/4+0.5 = 6.5 -> 6 and 8*1/4+0.5 = 2.5 -> 2. If
            // every count is zero, the double division gives NaN, which casts to 0; an empty
            // history leaves categoryIds empty.
            sb.append((int) ((((double) Pro) * module.getVisitCount()) / moduleTotalVisit + 0.5));
        }

        LocationBo location = systemConfig.getLocationInfo();
        // Without a stored location, the city and province stay null.
        if (location != null) {
            cityName = location.getCity();
            provice = location.getProvince();
        }

        HotNotePageData requestData = new HotNotePageData();
        requestData.categoryIds = sb.toString();
        requestData.cityName = cityName;
        requestData.provice = provice;

        return requestData;

    }

    private void initPictureViewParams() {
        // Makes the header as wide as the screen and half as tall, in a 640x320 ratio; a
        // 1080-pixel-wide screen gives a header 540 pixels high.
        int width = getResources().getDisplayMetrics().widthPixels;
        // 按640*320
        int calculatedBitmapWidth = width * 320 / 640;
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = calculatedBitmapWidth;
        params.width = width;
        mHeaderView.setLayoutParams(params);
        // The gallery loads its images at this same size so they fill the header.
        mBannerViewItemSize = new ImageSize(width, calculatedBitmapWidth);
    }

    /**
     * 刷新列表
     * @param isRefresh 是否刷新
     * @param showProgress 是否显示进度条
     * @return true:刷新成功 false:无网络,刷新失败
     */
    private boolean loadData(boolean isRefresh, boolean showProgress) {
        // Returns false and shows a toast when offline; the pull-down handler uses this to close
        // its indicator at once. A null message starts the task without loading text.
        if (ContextUtils.checkNetworkConnection(this)) {
            TaskData data = new TaskData(null, isRefresh);
            LoadDataAsyncTask task = new LoadDataAsyncTaskEx(this, mSystemConfig, this, data, showProgress ? getString(R.string.loading) : null);
            task.execute();
        } else {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return false;
        }
        return true;
    }

    /**
     * 加载热文和头部图片
     * @param publishable 异步参数
     * @param isLoadPics 是否加载头部图片
     * @param isRefresh 是否刷新 true:刷新 false:缓存
     * @param curPageIndex 页码
     */
    private ArrayList<Entity> loadFocusData(IAsyncLoadDataPublishable publishable, boolean isLoadPics, boolean isRefresh, int curPageIndex) {
        // Returns null while offline, so nothing is published and the lists keep their contents.
        if (!ContextUtils.checkNetworkConnection(FocusArticle2Activity.this)) {
            ContextUtils.showToast(this, R.string.noconnectionremind);
            return null;
        }
        // Only first-page loads from onGetAsyncLoadData ask for pictures; paging passes false.
        if (isLoadPics) {
            // 加载精彩图片
            ArrayList<Entity> pics = null;
            EntityCacheject cache = CacheDataManager.getDataFromCache(this, FOCUS_ARTICLE_PIC_KEY);
            // The cache is used only on a non-refresh load, and only if it holds data that is at
            // most one hour old.
            if (!isRefresh && cache != null && cache.getCacheData() != null && !DateUtils.checkExpireByHour(cache.getLastUpdateDate(), 1)) {
                pics = (ArrayList<Entity>) cache.getCacheData();
                // Publishes only when the banner is empty or the list has changed, so an unchanged
                // banner is not rebuilt.
                if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, pics)) {
                    publishable.publishProcessData(FOCUS_ARTICLE_PIC_KEY, pics);
                }
            }
            // Falls back to the network when the cache was skipped; a success is both published
            // and written back to the cache.
            if (pics == null) {
                ClientRecvObject recvObj = null;
                if (ContextUtils.checkNetworkConnection(this)) {
                    recvObj = FocusConnector.getRalvonexFocusHeaderPicture(this, true, 5);
                }
                if (recvObj != null && recvObj.isSuccess()) {
                    pics = (ArrayList<Entity>) recvObj.getClientData();
                    if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, pics)) {
                        publishable.publishProcessData(FOCUS_ARTICLE_PIC_KEY, pics);
                    }
                    CacheDataManager.setDataToCache(this, FOCUS_ARTICLE_PIC_KEY, pics);
                } else {
                    // When the network fetch fails, any cached pictures are used whatever their
                    // age.
                    if (cache != null && cache.getCacheData() != null) {
                        pics = (ArrayList<Entity>) cache.getCacheData();
                        if (mPicsList.size() == 0 || !ListUtils.checkEntityListEqual(mPicsList, pics)) {
                            publishable.publishProcessData(FOCUS_ARTICLE_PIC_KEY, pics);
                        }
                    }
                }
            }
        }
        // 精彩文章
        ClientRecvObject recvObj = null;
        // 联网
        if (ContextUtils.checkNetworkConnection(FocusArticle2Activity.this)) {
            // The category weights are recomputed on a refresh or on first use; otherwise earlier
            // pages keep the same request data.
            if (mHotNotePageData == null || isRefresh) {
                mHotNotePageData = getHotNoteRequestData(this, mSystemConfig);
            }
            //调用接口,加载热文数据
            recvObj = getCMSArticleFromService(this, mHotNotePageData, curPageIndex);
        }
        ArrayList<Entity> articles = null;
        if (recvObj != null && recvObj.isSuccess()) {
            articles = (ArrayList<Entity>) recvObj.getClientData();
        }
        // Published even when null, so onAsyncLoadUpdateDataProcess can record the failure.
        publishable.publishProcessData(FOCUS_ARTICLE_KEY, articles);
        if (articles != null) {
            // Starts the read-flag check, whose listener redraws the adapter when it finishes.
            checkEntityListReadFlagHelper.checkEntityList(articles);
            return articles;
        } else {
            return null;
        }
    }

    /**
     * 打开热文
     * @param entity 热文信息
     */
    private void openEntity(CMSArticleBo entity, View contentView) {
        // Dispatches on appId: "bbs" opens a forum note, "blog" opens the blog post, and anything
        // else opens articleLink in a web view. A note id that is not numeric makes parseInt throw
        // NumberFormatException.
        if ("bbs".equals(entity.getAppId())) {
            ForumNote forumNote = new ForumNote();
            forumNote.setNoteId(Integer.parseInt(entity.getNoteId()));
            forumNote.setCategoryId(entity.getCategoryId());
            forumNote.setTitle(entity.getTitle());
            forumNote.setAuthor(entity.getAuthor());
            forumNote.setAuthorId(entity.getAuthorId());
            openForumNote(forumNote);
        } else if ("blog".equals(entity.getAppId())) {
            ActivityBuilder.openBlogActivity(FocusArticle2Activity.this, mSystemConfig, entity.getBlogId(), entity.getPostId(), entity.getTitle(), false);
        } else {
            // With no link there is nothing to open, and the return also skips marking the item
            // read.
            if (TextUtils.isEmpty(entity.getArticleLink())) {
                return;
            }
            Intent intent = new Intent(FocusArticle2Activity.this, WebViewActivity.class);
            intent.putExtra("constant_webview_url", entity.getArticleLink());
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
            startActivity(intent);
        }
        //将帖子设为已读
        if (contentView != null) {
            if (!entity.isReaded()) {
                entity.setReaded(true);
                if (mFocusArticleAdapter != null && mFocusArticleAdapter instanceof HistoryNoteRecordable) {
                    mFocusArticleAdapter.onNoteReaded(contentView, null);
                }
            }
        }
    }

    /**
     * 打开帖子
     * @param note
     */
    private void openForumNote(ForumNote note) {
        // Tags the note with the hot-article source before opening it; header-picture notes take
        // this path too.
        CurrentSource currentSource = new CurrentSource();
        currentSource.source_1 = "forumStand/hotw";
        note.setSource(currentSource.getSource());
        ActivityBuilder.openNoteActivity(FocusArticle2Activity.this, mSystemConfig, note);
    }

    /**
     * The upbar and list must exist before onNightModeChanged runs at the end, and mHeaderView
     * must exist before initPictureViewParams.
     */
    protected void initContentView(Bundle savedInstanceState) {

        mSystemConfig = ApplicationController.getConfiguration(this);
        mUpbarView = (UpbarView) findViewById(R.id.top);
        mUpbarView.setUpbarCallbackListener(this);

        View headerView = View.inflate(this, R.layout.ad_gallery_header, null);
        mHeaderView = (RelativeLayout) headerView.findViewById(R.id.editor_recommand_microbbs);

        // 列表
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only shows the footer indicator; loading the next page happens in onPullUpToRefresh.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mListView.showFooterRefreshing();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新热点数据
                if (loadData(true, false)) {
                    UserEventStatistics.stateBaiduEvent(FocusArticle2Activity.this, R.string.bde_hotrefresh);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one loaded; pageObject advances only when that
                // page's items arrive, so a failed page is asked for again next time.
                new PageLoadAsyncTask(pageObject.getPageIndex() + 1).execute();
                UserEventStatistics.stateBaiduEvent(FocusArticle2Activity.this, R.string.bde_hotmore);
            }
        });
        // The header takes list position 0, which is why clicks and menus look items up with
        // getItemAtPosition and check their type.
        mListView.getRefreshableView().addHeaderView(headerView);
        registerForContextMenu(mListView.getRefreshableView());
        mListView.setOnItemClickListener(this);
        mFocusArticleAdapter = new FocusArticleAdapter(FocusArticle2Activity.this, mCMSArticleList);
        mListView.setAdapter(mFocusArticleAdapter);
        initPictureViewParams();
        onNightModeChanged();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object task, Object... values) {
        // values[0] is the key passed to publishProcessData and values[1] is the list.
        Object key = values[0];
        if (FOCUS_ARTICLE_PIC_KEY.equals(key)) {
            updatePictureEntities((List<Entity>) values[1]);
        } else if (FOCUS_ARTICLE_KEY.equals(key)) {
            List<Entity> itemList = (List<Entity>) values[1];
            // A failed fetch keeps the rows already shown and sets the page index to 1.
            if (itemList == null) { // 取数据失败
                pageObject.setStatus(2);
                pageObject.setPageIndex(1);
            } else {
                // A successful first page replaces the list and sets the page index to 1.
                updateHotList(true, itemList); // 替换原有数据
                pageObject.setPageIndex(1);
            }
        }
    }

    /**
     * 翻页任务
     */
    private class PageLoadAsyncTask extends AsyncTask<Void, Object, Void> implements IAsyncLoadDataPublishable {
        /**
         * Fetches one later page and appends it, reporting through publishProcessData like the
         * first-page task.
         */
        private final int nextPageIndex;

        public PageLoadAsyncTask(int nextPageIndex) {
            this.nextPageIndex = nextPageIndex;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Only the article key is published here because paging passes isLoadPics false, so
            // values[1] is always the article list; AsyncTask runs this on the main thread.
            List<Entity> itemList = (List<Entity>) values[1];
            // 更新数据和页码信息
            if (itemList != null) {
                updateHotList(false, itemList);
                pageObject.setPageIndex(nextPageIndex);
            }
        }

        @Override
        public void publishProcessData(Object... values) {
            // Routes loadFocusData's calls to AsyncTask.publishProgress so onProgressUpdate
            // receives them.
            super.publishProgress(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 更新数据
            loadFocusData(this, false, true, nextPageIndex);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the footer indicator whether or not the page loaded.
            mListView.OnRefreshSuccess();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        // First-page load: pictures included, with the refresh flag the task was started with.
        return loadFocusData(task, true, ((TaskData) data).isRefresh(), 1);
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {
        mListView.onRefreshComplete();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {
        mListView.OnRefreshSuccess();
    }

    /**
     * 顶部图片数据
     */
    private class AdBannerItem extends AdGalleryItem {
        /**
         * Adapts a CmsPictureBo to the gallery, which reads the picture address and title;
         * onGalleryClick takes the object back out to open it.
         */
        CmsPictureBo mCmsPictureBo;

        public AdBannerItem(CmsPictureBo cmsPictureBo) {
            mCmsPictureBo = cmsPictureBo;
        }

        public CmsPictureBo getCmsPictureBo() {
            return mCmsPictureBo;
        }

        @Override
        public String getUrl() {
            return mCmsPictureBo.getPic();
        }

        @Override
        public void setUrl(String url) {
        }

        @Override
        public String getTitle() {
            return mCmsPictureBo.getTitle();
        }
    }

    /**
     * 更新热文列表
     */
    private void updateHotList(boolean bFirstLoad, List<Entity> list) {
        if (list == null) {
            return;
        }
        if (bFirstLoad) {
            // Page 1 clears the list; later pages only append, so two 20-item pages give 40 rows.
            mCMSArticleList.clear();
        }
        mCMSArticleList.addAll(list);
        mFocusArticleAdapter.notifyDataSetChanged();
        // Scrolls back to the top after the list is replaced.
        if (bFirstLoad && mCMSArticleList.size() > 0) {
            mListView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * 更新图片
     */
    private void updatePictureEntities(List<Entity> list) {
        // Refills mPicsList first, so later loads compare against the pictures now on screen.
        mPicsList.clear();
        mPicsList.addAll(list);
        final ArrayList<AdBannerItem> adList = new ArrayList<AdBannerItem>();
        for (Entity entity : mPicsList) {
            adList.add(new AdBannerItem((CmsPictureBo) entity));
        }
        // The old gallery is detached before a new one is built over the new list.
        if (mGalleryHelper != null) {
            mGalleryHelper.detach();
        }
        mGalleryHelper = new AdGalleryHelper<AdBannerItem>(this, adList, mBannerViewItemSize);
        mGalleryHelper.setGalleryClickListener(new AdGalleryHelper.OnGalleryClickListener() {
            @Override
            public void onGalleryClick(int position) {
                // The click index points into adList, the list captured when this gallery was
                // built.
                CmsPictureBo info = ((AdBannerItem) adList.get(position)).getCmsPictureBo();
                onFocusHeaderPictureClick(info);
            }
        });
        mGalleryHelper.setGuideTitleVisibility(View.GONE);
        mHeaderView.addView(mGalleryHelper.getLayout());
        mGalleryHelper.startAutoSwitch();
    }

    // 长按菜单项被选中
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // itemInfo.position counts the header row, so the type check drops the header and anything
        // else that is not an article.
        ContextMenu.ContextMenuInfo mi = item.getMenuInfo();
        if (mi instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) mi;
            Object itemObject = mListView.getRefreshableView().getItemAtPosition(itemInfo.position);
            if (itemObject != null && itemObject instanceof CMSArticleBo) {
                CMSArticleBo articleEntity = (CMSArticleBo) itemObject;
                final int groupId = item.getItemId();
                if (groupId == CONTEXTMENU_ITEM_OPEN) {
                    openEntity(articleEntity, null);
                } else if (groupId == CONTEXTMENU_ITEM_DOWNLOAD) {
                    // 下载
                    if ("bbs".equals(articleEntity.getAppId())) {
                        ForumNote forumNote = new ForumNote();
                        forumNote.setNoteId(Integer.parseInt(articleEntity.getNoteId()));
                        forumNote.setCategoryId(articleEntity.getCategoryId());
                        forumNote.setTitle(articleEntity.getTitle());
                        if (TextUtils.isEmpty(articleEntity.getAuthor())) {
                            forumNote.setAuthor("天涯聚焦");
                        } else {
                            forumNote.setAuthor(articleEntity.getAuthor());
                        }
                        forumNote.setAuthorId(articleEntity.getAuthorId());
                        DownloadManager.add(this, EntityUtils.getDownloadBoFromEntity(forumNote));
                    }
                }

            }
        }
        // Returns true for every selection, so no other handler sees the menu event.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContentView looks up its views, and the read-flag
        // helper must exist before any load starts.
        setContentView(R.layout.focus_article_main);
        initContentView(savedInstanceState);
        checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(this, listReadedListener);
        if (savedInstanceState != null) {
            // A restored article list means nothing needs loading, so onCreate stops here; with no
            // saved list, loading goes on.
            if (restoreInstanceState(savedInstanceState)) {
                return;
            }
        } else {
            // A pushed note is opened straight away, while the list still loads underneath it.
            ForumNote note = (ForumNote) getIntent().getSerializableExtra("constant_pushdata");
            if (note != null) {
                ActivityBuilder.openNoteActivity(FocusArticle2Activity.this, mSystemConfig, note);
            }
        }
        EntityCacheject cacheFocusArticle = CacheDataManager.getDataFromCache(this, FOCUS_ARTICLE_KEY);
        // Shows the loading text only when there is no cached data or the cache is over an hour
        // old.
        if (cacheFocusArticle == null || cacheFocusArticle.getCacheData() == null || DateUtils.checkExpireByHour(cacheFocusArticle.getLastUpdateDate(), 1)) {
            loadData(false, true);
        } else {
            loadData(false, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == mListView.getRefreshableView()) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                menu.setHeaderTitle(R.string.menutitle);
                // Open is offered for every row; download is added only for forum notes.
                menu.add(0, CONTEXTMENU_ITEM_OPEN, 0, R.string.open);
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                Object itemObject = mListView.getRefreshableView().getItemAtPosition(info.position);
                // 头部视图等非热文条目不提供下载
                if (itemObject instanceof CMSArticleBo && "bbs".equals(((CMSArticleBo) itemObject).getAppId())) {
                    menu.add(0, CONTEXTMENU_ITEM_DOWNLOAD, 0, R.string.download);
                }
            }
        }
    }

    /**
     * 顶部图片被点击
     * @param entity 顶部图片
     */
    public void onFocusHeaderPictureClick(CmsPictureBo entity) {
        if (entity == null) {
            return;
        }
        // appId is compared case-insensitively: "3g" opens the URL in the G3 web view, "other"
        // opens it in the normal web view, and any other value is opened as a forum note, whose
        // note id must be numeric.
        final String appId = entity.getAppId();
        if (appId.equalsIgnoreCase("3g")) {
            String newUrl = entity.getUrl();
            if (!TextUtils.isEmpty(newUrl)) {
                Intent intent = new Intent(FocusArticle2Activity.this, WebViewActivity.class);
                intent.putExtra("constant_webview_url", newUrl);
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.G3.value());
                startActivity(intent);
            }
        } else if (appId.equalsIgnoreCase("other")) {
            String newUrl = entity.getUrl();
            if (!TextUtils.isEmpty(newUrl)) {
                Intent intent = new Intent(FocusArticle2Activity.this, WebViewActivity.class);
                intent.putExtra("constant_webview_url", newUrl);
                intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
                startActivity(intent);
            }
        } else {
            ForumNote note = new ForumNote();
            note.setNoteId(Integer.parseInt(entity.getNoteId()));
            note.setCategoryId(entity.getCategoryId());
            note.setTitle(entity.getTitle());
            note.setAuthor(entity.getAuthor());
            note.setAuthorId(entity.getAuthorId());
            openForumNote(note);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position counts the header row; the type check means only article rows open
        // anything.
        Object itemObject = parent.getItemAtPosition(position);
        if (itemObject != null && itemObject instanceof CMSArticleBo) {
            CMSArticleBo articleEntity = (CMSArticleBo) itemObject;
            openEntity(articleEntity, view);
        }
    }

    @Override
    public void onNightModeChanged() {
        mUpbarView.onNightModeChanged();
        EntityListView.initList(mListView.getRefreshableView());
        mListView.setNightModeChanged();
        // The divider is cleared after initList, so list setup leaves no divider.
        mListView.getRefreshableView().setDivider(null);
        // The null check matters because this runs from initContentView as well as on mode
        // changes.
        if (mFocusArticleAdapter != null) {
            mFocusArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表
     */
    public void onRefresh() {
        // Only shows the header refresh indicator; the refresh event is counted even when the list
        // is null.
        if (mListView != null) {
            mListView.showHeaderRefreshing();
        }
        UserEventStatistics.stateBaiduEvent(this, R.string.bde_hotrefresh);
    }

    private boolean restoreInstanceState(Bundle savedInstanceState) {
        // Keys match onSaveInstanceState; the request data is restored so later pages keep the
        // same weights.
        List<Entity> hotList = (List<Entity>) (savedInstanceState.getSerializable("instance_data"));
        List<Entity> entities = (List<Entity>) (savedInstanceState.getSerializable("instance_pic_data"));
        mHotNotePageData = (HotNotePageData) savedInstanceState.getSerializable("instance_data2");
        if (entities != null) {// 加载图片
            // The banner is rebuilt from the saved pictures; since both onCreate and
            // onRestoreInstanceState call this, the earlier gallery is detached by
            // updatePictureEntities.
            updatePictureEntities(entities);
        }
        if (hotList != null) {
            if (mFocusArticleAdapter != null) {
                mCMSArticleList.clear();
                mCMSArticleList.addAll(hotList);
                mFocusArticleAdapter.notifyDataSetChanged();
            }
            // Returns true only when an article list was saved, which tells onCreate that no load
            // is needed.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The casts hold because both fields are created as ArrayList, which is Serializable.
        outState.putSerializable("instance_data", (ArrayList<Entity>) mCMSArticleList);
        outState.putSerializable("instance_pic_data", (ArrayList<Entity>) mPicsList);
        // Request data exists only after a load has run, so it is saved only when set.
        if (mHotNotePageData != null) {
            outState.putSerializable("instance_data2", mHotNotePageData);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpbarButtonClick(View view, int action, String tag) {
        // Action 1 reloads with loading text unless a refresh is already running; action 0 closes
        // the screen.
        if (action == 1) {// 刷新
            if (ContextUtils.checkNetworkConnection(this)) {
                if (mListView != null && !mListView.isRefreshing()) {
                    loadData(true, true);
                }
            } else {
                ContextUtils.showToast(this, R.string.noconnectionremind);
            }
        } else if (action == 0) { // 后退
            finish();
        }
    }

    /**
     * Serializable so it can be stored in the saved state; only getHotNoteRequestData fills its
     * fields.
     */
    private static class HotNotePageData implements Serializable {
        private String categoryIds;
        private String cityName;// 城市
        private String provice;// 省

        public HotNotePageData() {
        }
    }

}
