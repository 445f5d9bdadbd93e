/*
 * Keeps one note list per view type ("channel") for a single forum module, loads pages into it
 * from the cache or the server, and places ads among the notes. loadData and loadPageData wrap the
 * current channel in a TaskData and run a LoadDataAsyncTaskEx. That task calls onGetAsyncLoadData
 * to fetch, and the fetched lists come back through onAsyncLoadUpdateDataProcess, which inserts
 * feed ads, fills the channel and moves its paging cursor. onGetAsyncLoadDataCompleted then stops
 * the refresh indicators and reports errors. All of these share mChannelMap and mCurrentViewType,
 * so a view type must be set (changeViewType, initViewType, resetCurrentAdapter or
 * restoreInstanceState) before loading, and getTargetListView needs either the constructor's list
 * view or a map from setListViewMap.
 */
package cn.ralvonex.light.forum.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import cn.ralvonex.ad.admanager.AdCache;
import cn.ralvonex.ad.admanager.FeedAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.facade.CheckEntityListReadFlagHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.ForumNoteListViewAdAdapter;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.ThirdAdBo;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementCallBack;
import cn.ralvonex.light.cyadvertisement.LoadCyAdvertisementTask;
import cn.ralvonex.light.cyadvertisement.ThirdAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.CyAdDspCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.cyadvertisement.dsp.LoadDspAdTask;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for its own load tasks and as the receiver for the ad and DSP ad callbacks,
 * so every result lands in whichever channel is current when it arrives.
 */
public class ArticleListActivityHelper implements AsyncLoadDataListenerEx, CyAdvertisementCallBack,
        CyAdDspCallBack {
    /**
     * 全部版块
     */
    public static final String VIEWTYPE_TYPE_DEFAULT = "Default";
    /**
     * 精华版块
     */
    public static final String VIEWTYPE_TYPE_ESSENCE = "Essence";
    /**
     * 最新版块
     */
    public static final String VIEWTYPE_TYPE_NEWLY = "Newly";
    /**
     * 问答
     */
    public static final String VIEWTYPE_TYPE_QA = "QA";
    /**
     * Order codes stored in ModuleChannelData.orderBy: the Newly channel uses 1, and every other
     * view type keeps 2.
     */
    private static final int NOTE_ORDERTYPE_COMPOSETIME = 1;
    private static final int NOTE_ORDERTYPE_REPLAYTIME = 2;   //按帖子回复时间排序
    /**
     * Bundle keys; the page key is suffixed with "_" and the view type, so each channel's cursor
     * is saved separately.
     */
    private static final String INSTANCE_STATE_VIEWTYPE = "forummodule_viewtype";
    private static final String INSTANCE_STATE_VIEWTYPE_VALUES = "forummodule_viewtype_values";
    private static final String INSTANCE_STATE_PAGE = "forummodule_nextpage";
    /**
     * TaskData types; onGetAsyncLoadData and onAsyncLoadUpdateDataProcess compare against the
     * literals 0 and 1, which equal ASYNC_TYPE_LOAD and ASYNC_TYPE_NEXTPAGE.
     */
    public static final int ASYNC_TYPE_LOAD = 0;
    private static final int ASYNC_TYPE_NEXTPAGE = 1;
    private static final String TAG = "ArticleListActivityHelper";
    private static final int NOTE_LIST_MAX_SIZE = 1000;
    /**
     * Used as the page size of every request and as part of the cache key. It is also the
     * threshold below which a channel gets no next-page cursor.
     */
    public static final int NOTELIST_PAGESIZE = 20;  //默认的分页数量
    private final Activity mActivity;
    private final Configuration configuration;
    private final ForumModule mForumModule;
    private final SparseArray<String> userTrueNamelist;
    private final PullToRefreshListView mListView;
    /**
     * One entry per view type ever shown. The key set is what saveInstanceState writes as a
     * ";"-joined string.
     */
    private final Map<String, ModuleChannelData> mChannelMap = new HashMap<String, ModuleChannelData>();
    /**
     * Selects the channel for nearly every lookup. clear() resets it to null, and until another
     * type is set, loadData would store a channel under a null key.
     */
    private String mCurrentViewType;
    /**
     * Ad given through setCyAdvertisement; it is inserted again into the adapter after every
     * published page, so it survives list replacement.
     */
    private CYAdvertisement mSecondCyAdvertisement;
    /**
     * Set by every first-page load in getData. Next-page results are cached under the key built
     * the same way from their own channel's view type.
     */
    private String cacehed_key;
    /**
     * Only consulted when no single list view was passed to the constructor.
     */
    private HashMap<String, PullToRefreshListView> mListViewMap;
    private final ForumModuleListCallBack mForumModuleListCallBack;
    /**
     * True for MicrobbsBo modules; switches next-page loading from cursor tokens to numbered pages
     * in mPageNo.
     */
    private boolean mIsBulu = false;
    /**
     * Page number for the next numbered request. It is shared by all channels, reset to 1 by a
     * first-page server fetch in getData, and increased after each page published for the current
     * channel.
     */
    private int mPageNo = 1;
    /**
     * Page counter that loadFeedAd uses to tell first pages from later ones. It only changes while
     * the current view type is Default, so other channels reuse its last value.
     */
    private int pageNoByAd = 1;
    private PtrFrameLayout mPtrFrame;

    /**
     * Marks read notes in each loaded list and then calls listReadedListener, which redraws only
     * the current channel.
     */
    private final CheckEntityListReadFlagHelper checkEntityListReadFlagHelper;

    /**
     * Builds a helper with no name table and no load callback; mForumModuleListCallBack stays
     * null, so the before and after hooks are skipped.
     */
    public ArticleListActivityHelper(Activity activity, PullToRefreshListView listView, Configuration config, ForumModule forumModule) {
        this(activity, listView, config, forumModule, null, null);
    }

    public ArticleListActivityHelper(Activity activity, PullToRefreshListView listView, Configuration config, ForumModule forumModule,
                                     SparseArray<String> userTrueNamelist, ForumModuleListCallBack mForumModuleListCallBack) {
        this.mActivity = activity;
        this.mForumModule = forumModule;
        // Chooses numbered-page loading for the module's whole lifetime, since the module is
        // final.
        if (mForumModule instanceof MicrobbsBo) {
            mIsBulu = true;
        }
        this.mListView = listView;
        this.configuration = config;
        this.userTrueNamelist = userTrueNamelist;
        this.mForumModuleListCallBack = mForumModuleListCallBack;
        this.checkEntityListReadFlagHelper = new CheckEntityListReadFlagHelper(activity, listReadedListener);
    }

    private boolean checkListEquale(List<Entity> list, List<Entity> list1) {
        if (list1.size() > list.size()) {
            return false;
        }
        final int count = list1.size();
        for (int i = 0; i < count; i++) {
            Entity e1 = list1.get(i);
            Entity e2 = list.get(i);
            if (!e1.equals(e2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs after read flags are checked and redraws the adapter of the channel current at that
     * moment, not necessarily the one whose list was checked.
     */
    private final CheckEntityListReadFlagHelper.OnEntityListReadFlagCheckedEventListener listReadedListener = new CheckEntityListReadFlagHelper
            .OnEntityListReadFlagCheckedEventListener() {
        @Override
        public void onEntityListReadFlagChecked() {
            final ModuleChannelData data = mChannelMap.get(mCurrentViewType);
            if (data != null) {
                data.getListAdater().notifyDataSetChanged();
            }
        }
    };

    /**
     * For example, module id "12" with view type Essence gives "module_12_Essence_20".
     */
    private String getCacheKey(String viewType) {
        return "module_" + mForumModule.getId() + "_" + viewType + "_" + NOTELIST_PAGESIZE;
    }

    /**
     * First-page load for one channel. A cached list is returned directly when the request is not
     * a refresh and the cache is either not expired by DateUtils.checkExpire(…, 10) or the device
     * is offline. Otherwise the server is asked. On success, the list is published, read-checked
     * and cached. On failure, any cached list, even an expired one, is published, and success is
     * reported. If there is no server result and no cache, the server's result is returned, which
     * may be null.
     */
    private ClientRecvObject getData(IAsyncLoadDataPublishable publishable, TaskData taskData, String viewType, int orderBy, boolean isEssence, String sub, int pageSize) {
        ClientRecvObject clientRecvObject;
        // Overwrites the shared key with this channel's key on every call, before either path is
        // taken.
        cacehed_key = getCacheKey(viewType);
        EntityCacheject cache = CacheDataManager.getDataFromCache(mActivity, cacehed_key);
        // A refresh skips this early return, but the cache read above is kept as the fallback when
        // the server fails.
        if (!taskData.isRefresh() && cache != null && cache.getCacheData() != null) {
            ArrayList<Entity> datas = (ArrayList<Entity>) cache.getCacheData();
            if (!DateUtils.checkExpire(cache.getLastUpdateDate(), 10) || !ContextUtils.checkNetworkConnection(mActivity)) {
                publishable.publishProcessData(datas, taskData);
                checkEntityListReadFlagHelper.checkEntityList(datas);
                return ClientRecvObject.clientRecvObjectSuccessed;
            }
        }
        if (mIsBulu) {
            // Numbered mode always restarts from page 1 here; onAsyncLoadUpdateDataProcess then
            // moves mPageNo to 2.
            mPageNo = 1;
            clientRecvObject = getServerBuluoData(taskData, viewType, 1, pageSize);
        } else {
            clientRecvObject = getServerData(taskData, viewType, orderBy, isEssence, sub, pageSize, null);
        }
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            ArrayList<Entity> list = (ArrayList<Entity>) clientRecvObject.getClientData();
            publishable.publishProcessData(list, taskData);
            checkEntityListReadFlagHelper.checkEntityList(list);
            // Only a successful first page overwrites the cache; next pages are cached separately
            // from the whole accumulated list.
            CacheDataManager.setDataToCache(mActivity, cacehed_key, list);
        } else if (cache != null && cache.getCacheData() != null) { // 网络加载失败时使用缓存
            ArrayList<Entity> datas = (ArrayList<Entity>) cache.getCacheData();
            publishable.publishProcessData(datas, taskData);
            checkEntityListReadFlagHelper.checkEntityList(datas);
            // Reporting success keeps onGetAsyncLoadDataCompleted from treating the cached
            // fallback as an error.
            clientRecvObject = ClientRecvObject.clientRecvObjectSuccessed;
        }
        return clientRecvObject;

    }

    /**
     * Builds the cursor token for the next request from the last note of the page. Newly uses the
     * note id (id 345 gives "345"), Essence uses composetime, and Default, QA or an empty type use
     * replytime. Any other type yields null, which ends paging for that channel.
     */
    private String getNextPageData(String viewType, List<Entity> list) {
        final List<Entity> entityList = list;
        final int size = entityList == null ? 0 : entityList.size();
        if (size <= 0) {
            return null;
        }
        // The cast needs the last element to be a ForumNote; loadFeedAd never appends at the end,
        // so inserted ads cannot take this slot.
        final ForumNote note = (ForumNote) entityList.get(entityList.size() - 1);
        String token = null;
        if (StringUtils.isEmpty(viewType)) {
            token = note.getReplytime();
        } else if (viewType.equals(VIEWTYPE_TYPE_DEFAULT)) {
            token = note.getReplytime();
        } else if (viewType.equals(VIEWTYPE_TYPE_ESSENCE)) {
            token = note.getComposetime();
        } else if (viewType.equals(VIEWTYPE_TYPE_NEWLY)) {
            token = Integer.toString(note.getNoteId());
        } else if (viewType.equals(VIEWTYPE_TYPE_QA)) {
            token = note.getReplytime();
        }
        return token;
    }

    /**
     * Returns the last note of a page, or null for a null or empty list; the next-page code
     * compares note ids against it.
     */
    private ForumNote getNextPageDataNote(List<Entity> list) {
        final List<Entity> entityList = list;
        final int size = entityList == null ? 0 : entityList.size();
        if (size <= 0) {
            return null;
        }
        return (ForumNote) entityList.get(entityList.size() - 1);
    }

    /**
     * Maps the view type to the numbered-mode query: Newly sends queryType 1 with orderBy 1,
     * Essence sends queryType 1 with orderBy 2, and every other type sends queryType 0 with
     * orderBy 1.
     */
    private ClientRecvObject getServerBuluoData(TaskData data, String viewType, int pageNo, int pageSize) {
        int orderBy = 1;
        int queryType = 0;
        if (VIEWTYPE_TYPE_NEWLY.equals(viewType)) {
            orderBy = 1;
            queryType = 1;
        } else if (VIEWTYPE_TYPE_ESSENCE.equals(viewType)) {
            orderBy = 2;
            queryType = 1;
        } else {
            orderBy = 1;
            queryType = 0;
        }
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        return ForumConnector.getBuluNote(mActivity,
                mForumModule.getId(), pageNo, pageSize, queryType, orderBy, loginUser);
    }

    /**
     * Sends the cursor token in a different argument slot depending on the view type. Newly passes
     * it before the null, Default and all others pass it after, and Default adds a trailing true.
     * A null token requests the first page.
     */
    private ClientRecvObject getServerData(final TaskData data, final String viewType,
                                           final int orderBy, final boolean isEssence, final String sub, final int pageSize, final String token) {
        final User loginUser = LoginUserManager.getLoginUser(configuration);
        if (VIEWTYPE_TYPE_NEWLY.equals(viewType)) {
            return ForumConnector.getModuleNote(mActivity, mForumModule.getId(),
                    pageSize, orderBy, sub, token, null, isEssence, loginUser);
        } else if (VIEWTYPE_TYPE_DEFAULT.equals(viewType)) {
            return ForumConnector.getModuleNote(mActivity, mForumModule.getId(),
                    pageSize, orderBy, sub, null, token, isEssence, loginUser, true);
        }

        return ForumConnector.getModuleNote(mActivity, mForumModule.getId(),
                pageSize, orderBy, sub, null, token, isEssence, loginUser);
    }

    /**
     * Notifies every channel's adapter, not just the current one, so hidden channels also redraw
     * when shown again.
     */
    public void changeNightModeChange() {
        final Collection<ModuleChannelData> c = mChannelMap.values();
        for (ModuleChannelData data : c) {
            if (data != null) {
                BaseAdapter baseAdapter = data.getListAdater();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns null when the type is already current, false when a new channel was created, and
     * true when an existing one was reused. Only a new channel binds its adapter here; an existing
     * channel keeps whatever adapter its list view already holds.
     */
    public Boolean changeViewType(String viewType) {
        if (viewType.equals(mCurrentViewType)) {
            return null;
        }

        mCurrentViewType = viewType;
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        boolean exist = true;
        if (data == null) {
            exist = false;
            data = new ModuleChannelData(mActivity, mCurrentViewType);
            data.setCountViewEnabled(true);
            // 默认设置为不显示图片
            data.setMediaEnabled(false);
            mChannelMap.put(mCurrentViewType, data);
            Log.v("changeViewType", "mCurrentViewType:" + mCurrentViewType + "   mChannelMap" + mChannelMap.toString());
            // getTargetListView reads the just-updated mCurrentViewType, so with a list view map
            // this binds the new type's own view.
            getTargetListView().setAdapter(data.getListAdater());
        }

        // An empty channel triggers a non-refresh first-page load, so a fresh cache entry can fill
        // it without a request.
        if (data.getListAdater().getCount() == 0) {
            loadData(false, true);
        }

        // 检查网络
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            // The toast is shown even when the channel already has data and no load starts.
            ContextUtils.showToast(mActivity, R.string.noconnectionremind);
        }
        return exist;
    }

    /**
     * Empties every channel in place but keeps them in the map, so their cursors and adapters stay
     * bound.
     */
    public void clear() {
        final Collection<ModuleChannelData> c = mChannelMap.values();
        for (ModuleChannelData data : c) {
            data.getEntityList().clear();
            data.getListAdater().notifyDataSetChanged();
        }
        mCurrentViewType = null;
    }

    public ModuleChannelData getCurrentChannelData() {
        return mChannelMap.get(mCurrentViewType);
    }

    public int getCurrentListCount() {
        Log.v("getCurrentListCount", mChannelMap.toString());
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        return data == null ? 0 : data.getEntityList().size();
    }

    public String getCurrentViewType() {
        return mCurrentViewType;
    }

    /**
     * Prefers the single list view; otherwise it picks the current type's view from the map,
     * defaulting to Default. Returns null when neither matches, and the load callbacks call
     * methods on the result directly.
     */
    public PullToRefreshListView getTargetListView() {
        if (mListView != null) {
            return mListView;
        } else if (mListViewMap != null) {
            String key = mCurrentViewType == null ? VIEWTYPE_TYPE_DEFAULT : mCurrentViewType;
            if (mListViewMap.containsKey(key)) {
                return mListViewMap.get(key);
            }
        }
        return null;
    }

    public void initViewType() {
        initViewType(false);
    }

    /**
     * Creates the channel if missing, but without the count-view and media settings that
     * changeViewType applies. The loading message is shown only when isShowMessage is true.
     */
    public void loadData(boolean isRefresh, boolean isShowMessage) {
        if (mForumModuleListCallBack != null) {
            mForumModuleListCallBack.onBeforeLoadData();
        }
        // The channel object itself travels inside the TaskData, so results land in this channel
        // even if the view type changes before they arrive.
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (data == null) {
            data = new ModuleChannelData(mActivity, mCurrentViewType);
            mChannelMap.put(mCurrentViewType, data);
            Log.v("loadData", "mCurrentViewType:" + mCurrentViewType + "   mChannelMap" + mChannelMap.toString());
        }
        final TaskData taskData = new TaskData(ASYNC_TYPE_LOAD, data, isRefresh);
        new LoadDataAsyncTaskEx(mActivity, configuration, this, taskData,
                isShowMessage ? mActivity.getString(R.string.loading) : null).execute();
    }

    /**
     * Numbered mode always starts a next-page task, using mPageNo. Cursor mode needs a stored
     * nextPageValue; without one it shows a no-data toast and returns false, which lets callers
     * stop their load-more indicator.
     */
    public boolean loadPageData() {
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (mIsBulu) {
            final TaskData taskData = new TaskData(ASYNC_TYPE_NEXTPAGE, data);
            new LoadDataAsyncTaskEx(mActivity, configuration, this, taskData).execute();
            return true;
        }
        if (data != null && data.getNextPageValue() != null) {
            final TaskData taskData = new TaskData(ASYNC_TYPE_NEXTPAGE, data);
            new LoadDataAsyncTaskEx(mActivity, configuration, this, taskData).execute();
            return true;
        } else {
            ContextUtils.showToast(mActivity, R.string.forum_module_list_no_data);
            return false;
        }
    }

    public void notifyDatasetChanged() {
        // Returns early so a cleared helper does not look up the null key.
        if (mCurrentViewType == null) {
            return;
        }
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (data != null) {
            data.getListAdater().notifyDataSetChanged();
        }
    }

    /**
     * Each non-null ad is placed by insertAd into the channel current at callback time.
     */
    @Override
    public void onAdLoaded(List<CYAdvertisement> list, int[] adIds) {
        if (list != null && list.size() > 0) {
            for (CYAdvertisement yAdvertisement : list) {
                if (yAdvertisement != null) {
                    insertAd(yAdvertisement);
                }
            }
        }
    }

    /**
     * Inserts cached feed ads into list, the page just received. shownList holds what the channel
     * already shows. Ads are read from AdCache right after the refresh request, so only ads
     * already cached are used.
     */
    private void loadFeedAd(int pageNo, List<Entity> list, List<Entity> shownList) {
        // Leaves the list untouched when there is nothing to insert, no module, or no module id.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (mForumModule == null) {
            return;
        }
        String forumId = mForumModule.getId();
        if (TextUtils.isEmpty(forumId)) {
            return;
        }
        FeedAdManager.loadFeedAd(mActivity, forumId, true, null);
        final AdCache adCache = AdCache.getInstance();
        CYAdvertisement[] advertisements = adCache.getFeedAd(mActivity, forumId, true);
        if (advertisements == null || advertisements.length == 0) {
            return;
        }
        int count = 0;
        if (pageNo == 1) {
            // On a first page, removes ads already in the list. Lists cached by the next-page path
            // include inserted ads, so a cached first page can carry old ones.
            for (Iterator<Entity> iterator = list.iterator(); iterator.hasNext(); ) {
                if (iterator.next() instanceof CYAdvertisement) {
                    iterator.remove();
                }
            }
        } else {
            if (shownList != null && !shownList.isEmpty()) {
                // On later pages, count is the number of entries already shown, so ad positions
                // stay counted from the top of the whole channel.
                count = shownList.size();
            }
        }

        for (int i = 0; i < advertisements.length; i++) {
            CYAdvertisement advertisement = advertisements[i];
            // The "+ i" accounts for ads already inserted before this one. For example, with
            // positions 3 and 25 on page 1 (count 0), the first ad goes to index 3. The second
            // needs index 26, which exceeds the last index 20 of the 21-entry list, so the loop
            // breaks. On the next page, with 21 entries shown, the second gives 25+1-21=5 and is
            // inserted at 5.
            int feedPosition = advertisement.position + i - count;
            if (feedPosition >= 0) {
                // An index past the last entry ends the whole loop, so later ads in the array are
                // not tried. Capping at size-1 also keeps the last entry a note for the cursor
                // code.
                if (feedPosition > list.size() - 1) {
                    break;
                }
                Log.d("NoteContentActivity_1", "insertFeedAd@ForumModuleListHelper: " + advertisement.position + "/"
                        + count + "/" + list.size());
                list.add(feedPosition, advertisement);
            }
        }
    }

    private void loadAd() {
        if (VIEWTYPE_TYPE_DEFAULT.equals(mCurrentViewType)) {
            if (mForumModule != null && !TextUtils.isEmpty(mForumModule.getId())) {
                new LoadCyAdvertisementTask(mActivity, this, mForumModule.getId(), this,
                        new int[]{10030139, 10030140, 10030141}).execute();
            }
        } else {
            if (mForumModule != null && !TextUtils.isEmpty(mForumModule.getId())) {
                new LoadCyAdvertisementTask(mActivity, this, mForumModule.getId(), this,
                        new int[]{10030139}).execute();
            }
        }
    }

    private void loadNextAd() {
        if (mForumModule != null && !TextUtils.isEmpty(mForumModule.getId())) {
            new LoadCyAdvertisementTask(mActivity, this, mForumModule.getId(), this,
                    new int[]{10030142}).execute();
        }
    }

    /**
     * Applies a published page to the channel carried in the TaskData: type 0 replaces the list,
     * and type 1 appends to it. The paging cursor is then updated only if that channel is still
     * current.
     */
    @Override
    public void onAsyncLoadUpdateDataProcess(Object param, Object... values) {
        final TaskData taskData = (TaskData) param;
        ModuleChannelData data = (ModuleChannelData) taskData.getObjectData();
        List<Entity> list = (List<Entity>) values[0];
        if (taskData.getType() == 0) {
            if (VIEWTYPE_TYPE_DEFAULT.equals(mCurrentViewType)) {
                pageNoByAd = 1;
            }
            // Ads are inserted into the incoming page before it is copied, so the channel and its
            // cache keep the ads in place.
            loadFeedAd(pageNoByAd, list, data.getEntityList());
            Log.e(TAG, "loadFeedAd@ArticleListActivityHelper: " + list.size());
            // The adapter was built on this same list object, so it must be cleared and refilled
            // in place rather than replaced.
            data.getEntityList().clear();
            data.getEntityList().addAll(list);
            if (mSecondCyAdvertisement != null) {
                data.getListAdater().insertAd(mSecondCyAdvertisement);
            }
            data.getListAdater().notifyDataSetChanged();

            // Ends both refresh indicators as soon as a first page is shown, including cached
            // pages.
            getTargetListView().onRefreshComplete();
            if (null != mPtrFrame) {
                mPtrFrame.refreshComplete();
            }
            final int size = list.size();
            if (size > 0) {
                // Scrolls back to the top only when the new first page has entries.
                getTargetListView().getRefreshableView().setSelection(0);
            }
        } else if (taskData.getType() == 1) {
            if (VIEWTYPE_TYPE_DEFAULT.equals(mCurrentViewType)) {
                pageNoByAd++;
            }
            loadFeedAd(pageNoByAd, list, data.getEntityList());
            Log.e(TAG, "loadFeedAd@ArticleListActivityHelper: " + list.size());
            data.getEntityList().addAll(list);
            // Caches the whole accumulated list under this channel's own key rather than
            // cacehed_key, which may hold another channel's key from a later first-page load.
            CacheDataManager.setDataToCache(mActivity, getCacheKey(data.getKey()), (Serializable) data.getEntityList());
            if (mSecondCyAdvertisement != null) {
                data.getListAdater().insertAd(mSecondCyAdvertisement);
            }
            data.getListAdater().notifyDataSetChanged();
        }
        // A page for a channel that is no longer current leaves that channel's cursor unchanged.
        if (TextUtils.equals(data.getKey(), mCurrentViewType)) {
            getTargetListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            if (mIsBulu) {
                // The page number advances after every published page of the current channel,
                // including cached first pages.
                mPageNo++;
            } else {
                final ForumNote lastForumNote = data.getNoteNextPageNote();
                String nextPageValue = getNextPageData(data.getKey(), list);
                ForumNote nextPageNote = getNextPageDataNote(list);
                // Checks the channel's total size, ads included, not the page size. For example,
                // 15 notes plus 1 ad give 16, which is below 20, so the cursor is cleared and
                // loadPageData shows the no-data toast.
                if (data.getEntityList().size() < NOTELIST_PAGESIZE) {
                    data.setNextPageValue(null);
                    data.setNoteNextPageNote(null);
                } else if (nextPageNote != null && lastForumNote != null && nextPageNote.getNoteId() == lastForumNote.getNoteId()) {
                    if (taskData.getType() != ASYNC_TYPE_LOAD) {
                        data.setNextPageValue(null);
                        data.setNoteNextPageNote(null);
                    }
                } else {
                    // Stores the new token and note so the next request continues after this page.
                    data.setNextPageValue(nextPageValue);
                    data.setNoteNextPageNote(nextPageNote);
                }
            }
        }
    }

    //第三方广告回调
    @Override
    public void onCyAdDspLoaded(List<Entity> list, List<Entity> thirdAdList) {
        if (list != null && list.size() > 0) {
            if (mForumModule != null && !TextUtils.isEmpty(mForumModule.getId())) {
                new LoadDspAdTask(mActivity, mForumModule.getId(), list, new DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> list) {
                        if (list != null && list.size() > 0) {
                            for (Entity tmp : list) {
                                if (tmp instanceof CYAdvertisement) {
                                    CYAdvertisement yAdvertisement = (CYAdvertisement) tmp;
                                    if (yAdvertisement != null) {
                                        insertAd(yAdvertisement);
                                    }
                                }
                            }
                        }
                    }
                }).execute();
            }
        }
        if (thirdAdList != null) {
            for (int i = 0; i < thirdAdList.size(); i++) {
                // Every element of thirdAdList must be a ThirdAdBo, or the cast throws.
                ThirdAdBo thirdAdBo = (ThirdAdBo) thirdAdList.get(i);
                ThirdAdManager.fetchAd(thirdAdBo.getThirdAdType(), mActivity, thirdAdBo.getId(), new DspAdCallBack() {
                    @Override
                    public void onDspAdLoaded(List<Entity> list) {

                        if (list != null && list.size() > 0) {
                            for (Entity tmp : list) {
                                if (tmp instanceof CYAdvertisement) {
                                    CYAdvertisement yAdvertisement = (CYAdvertisement) tmp;
                                    if (yAdvertisement != null) {
                                        insertAd(yAdvertisement);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches for the task: type 0 goes through getData with cache rules, type 1 requests the next
     * page, and any other type returns null.
     */
    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object param) {
        TaskData taskData = (TaskData) param;
        ModuleChannelData data = (ModuleChannelData) taskData.getObjectData();
        if (taskData.getType() == 0) {
            return getData(task, taskData, data.getKey(), data.getOrderBy(), data.isEssence(), data.getSub(), NOTELIST_PAGESIZE);
        } else if (taskData.getType() == 1) {
            ClientRecvObject clientRecvObject;
            if (mIsBulu) {
                // Numbered mode requests page mPageNo; cursor mode sends the stored token.
                clientRecvObject = getServerBuluoData(taskData, data.getKey(), mPageNo, NOTELIST_PAGESIZE);
            } else {
                clientRecvObject = getServerData(taskData, data.getKey(), data.getOrderBy(), data.isEssence(),
                        data.getSub(), NOTELIST_PAGESIZE, data.getNextPageValue());
            }
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                ArrayList<Entity> list = (ArrayList<Entity>) clientRecvObject.getClientData();
                // A single-note page whose id matches the stored last note is the cursor note
                // repeated. It becomes a failure with the no-data message and is not published, so
                // the list stays as is.
                if (list != null && list.size() == 1) {
                    final ForumNote nextPageNote = getNextPageDataNote(list);
                    final ForumNote lastForumNote = data.getNoteNextPageNote();
                    if (nextPageNote != null && lastForumNote != null && nextPageNote.getNoteId() == lastForumNote.getNoteId()) {
                        ClientRecvObject recvObject = new ClientRecvObject(-1);
                        recvObject.setMessage(mActivity.getString(R.string.forum_module_list_no_data));
                        return recvObject;
                    }
                }
                // Only successful pages are published and read-checked; failures reach
                // onGetAsyncLoadDataCompleted without changing the list.
                task.publishProcessData(list);
                checkEntityListReadFlagHelper.checkEntityList(list);
            }
            return clientRecvObject;
        }
        return null;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object param) {
        // A cancelled task still ends both refresh indicators so the pull gesture is released.
        getTargetListView().onRefreshComplete();
        if (null != mPtrFrame) {
            mPtrFrame.refreshComplete();
        }
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object param, Object result) {
        // Indicators stop first, then the callback sees every result, including a null one, before
        // any message is shown.
        getTargetListView().onRefreshComplete();
        if (null != mPtrFrame) {
            mPtrFrame.refreshComplete();
        }
        TaskData taskData = (TaskData) param;
        ClientRecvObject clientRecvObject = (ClientRecvObject) result;
        if (mForumModuleListCallBack != null) {
            mForumModuleListCallBack.onAfterLoadData(taskData, clientRecvObject);
        }
        if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
            // Errors are reported only for next-page loads; first-page failures are left to the
            // callback.
            if (taskData.getType() == 1) {
                // 判断不是本版暂无帖子 特别处理
                if (clientRecvObject != null && "本版暂无帖子，请返回阅读".equals(clientRecvObject.getMessage())) {
                    ContextUtils.showToast(mActivity, R.string.forum_module_list_no_data);
                } else {
                    ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
                }
            }
        } else if (taskData.getType() == 1) {
            final List<Entity> data = (List<Entity>) clientRecvObject.getClientData();
            // In numbered mode an empty page is reported as no more data; cursor mode relies on
            // the cleared cursor in loadPageData.
            if (mIsBulu && (data != null && data.size() <= 0)) {
                ContextUtils.showToast(mActivity, R.string.forum_module_list_no_data);
            }
        }
    }

    /**
     * Falls back to Default when no type is set, creates the channel if needed, binds its adapter,
     * and loads only when isLoadData is true.
     */
    public void resetCurrentAdapter(boolean isLoadData, boolean isShowMessage) {
        if (mCurrentViewType == null) {
            mCurrentViewType = VIEWTYPE_TYPE_DEFAULT;
        }
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (data == null) {
            data = new ModuleChannelData(mActivity, mCurrentViewType);
            data.setCountViewEnabled(true);
            // 默认设置为不显示图片
            data.setMediaEnabled(false);
            mChannelMap.put(mCurrentViewType, data);
            Log.v("resetCurrentAdapter", "mCurrentViewType:" + mCurrentViewType + "   mChannelMap" + mChannelMap.toString());
        }
        if (data != null) {
            getTargetListView().setAdapter(data.getListAdater());
            if (isLoadData) {
                loadData(isShowMessage, false);
            }
        }
    }

    /**
     * Rebuilds one channel per ";"-separated key using the Bundle constructor, then binds the
     * current type's adapter if that channel exists.
     */
    public void restoreInstanceState(Bundle state) {
        mCurrentViewType = state.getString(INSTANCE_STATE_VIEWTYPE);
        String values = state.getString(INSTANCE_STATE_VIEWTYPE_VALUES);
        if (!TextUtils.isEmpty(values)) {
            String valueArr[] = values.split(";");
            if (valueArr != null && valueArr.length > 0) {
                for (String value : valueArr) {
                    ModuleChannelData data2 = new ModuleChannelData(mActivity, value, state);
                    mChannelMap.put(value, data2);
                }
            }
        }
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (data != null) {
            getTargetListView().setAdapter(data.getListAdater());
        }
    }

    /**
     * Example: channels Default and Essence write "Default;Essence" in HashMap key order, and each
     * channel saves its own list and cursor under keys suffixed with its type.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString(INSTANCE_STATE_VIEWTYPE, mCurrentViewType);
        if (mChannelMap.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            Set<String> set = mChannelMap.keySet();
            for (String type : set) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(";");
                }
                stringBuilder.append(type);
                ModuleChannelData data = mChannelMap.get(type);
                data.saveInstanceState(outState);
            }
            outState.putString(INSTANCE_STATE_VIEWTYPE_VALUES, stringBuilder.toString());
        }
    }

    /**
     * Stores the ad for later pages and inserts it into every existing channel now.
     */
    public void setCyAdvertisement(CYAdvertisement cyAdvertisement) {
        this.mSecondCyAdvertisement = cyAdvertisement;
        final Collection<ModuleChannelData> c = mChannelMap.values();
        for (ModuleChannelData data : c) {
            data.getListAdater().insertAd(mSecondCyAdvertisement);
        }
    }

    /**
     * Places an ad in the current channel by its id. 10030139 goes at position 5 in Default and 7
     * elsewhere, 10030140 at 12, 10030141 at 20 and 10030142 at 30. Other ids, or a missing
     * channel, are ignored.
     */
    private void insertAd(CYAdvertisement cyAdvertisement) {
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (cyAdvertisement.getId() == 10030139) {
            if (VIEWTYPE_TYPE_DEFAULT.equals(mCurrentViewType)) {
                if (data != null) {
                    data.getListAdater().insertAd(cyAdvertisement, 5);
                }
            } else {
                if (data != null) {
                    data.getListAdater().insertAd(cyAdvertisement, 7);
                }
            }
        } else if (cyAdvertisement.getId() == 10030140) {
            if (data != null) {
                data.getListAdater().insertAd(cyAdvertisement, 12);
            }
        } else if (cyAdvertisement.getId() == 10030141) {
            if (data != null) {
                data.getListAdater().insertAd(cyAdvertisement, 20);
            }
        } else if (cyAdvertisement.getId() == 10030142) {
            if (data != null) {
                data.getListAdater().insertAd(cyAdvertisement, 30);
            }
        }
    }

    /**
     * Needed before any load when the constructor got no list view, since getTargetListView
     * otherwise returns null.
     */
    public void setListViewMap(HashMap<String, PullToRefreshListView> mListViewMap) {
        this.mListViewMap = mListViewMap;
    }

    /**
     * Optional; when set, every place that ends the list refresh also calls refreshComplete on
     * this frame.
     */
    public void setPtrFrame(PtrFrameLayout mPtrFrame) {
        this.mPtrFrame = mPtrFrame;
    }

    /**
     * Only adapters implementing HistoryNoteRecordable record the read note; otherwise nothing
     * happens.
     */
    public void updateNoteReadFlag(View view, ForumNote note) {
        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (data != null && data.getListAdater() instanceof HistoryNoteRecordable) {
            data.getListAdater().onNoteReaded(view, note);
        }
    }

    /**
     * Always switches to Default and binds its adapter. countViewEnabled applies only when the
     * channel is created here.
     */
    public void initViewType(boolean countViewEnabled) {
        mCurrentViewType = ArticleListActivityHelper.VIEWTYPE_TYPE_DEFAULT;
        ModuleChannelData data = mChannelMap.get(ArticleListActivityHelper.VIEWTYPE_TYPE_DEFAULT);
        if (data == null) {
            data = new ModuleChannelData(mActivity, mCurrentViewType);
            data.setCountViewEnabled(countViewEnabled);
            // 默认设置为不显示图片
            data.setMediaEnabled(false);
            mChannelMap.put(mCurrentViewType, data);
            Log.v("initViewType", "mCurrentViewType:" + mCurrentViewType + "   mChannelMap" + mChannelMap.toString());
        }
        getTargetListView().setAdapter(data.getListAdater());
    }

    /**
     * Runs the first-page load for the current channel directly on the calling thread, publishing
     * to the caller's publishable. Returns null when no channel exists for the current type.
     */
    public ClientRecvObject getCurrentChannelData(IAsyncLoadDataPublishable publishable, boolean isRefresh) {

        ModuleChannelData data = mChannelMap.get(mCurrentViewType);
        if (null != data) {
            final TaskData taskData = new TaskData(ASYNC_TYPE_LOAD, data, isRefresh);
            return getData(publishable, taskData, data.getKey(), data.getOrderBy(), data.isEssence(), data.getSub(), NOTELIST_PAGESIZE);
        }

        return null;
    }

    /**
     * onBeforeLoadData fires at the start of loadData; onAfterLoadData fires on completion with a
     * result that may be null.
     */
    public interface ForumModuleListCallBack {

        void onBeforeLoadData();

        void onAfterLoadData(TaskData taskData, ClientRecvObject clientRecvObject);

    }

    /**
     * Inner class, so each channel reads the helper's configuration, userTrueNamelist and mIsBulu
     * when it is built.
     */
    public class ModuleChannelData {
        private final List<Entity> entityList = new ArrayList<Entity>();
        private final boolean allowNextPage = true;
        private final String key;
        /**
         * Cursor token for the next request; null means no further pages in cursor mode.
         */
        private String nextPageValue;
        private final ForumNoteListViewAdAdapter listAdapter;
        /**
         * Last note of the most recent page, compared by id to detect a page that repeats the
         * previous one.
         */
        private ForumNote mNoteNextPageNote;
        private boolean essence = false;
        private int orderBy = NOTE_ORDERTYPE_REPLAYTIME;
        private String sub;

        /**
         * The adapter wraps entityList itself, so all later updates mutate that list and notify
         * the adapter.
         */
        public ModuleChannelData(Activity activity, String key) {
            super();
            this.key = key;
            this.listAdapter = new ForumNoteListViewAdAdapter(activity, configuration, userTrueNamelist, getEntityList());
            this.listAdapter.setCountViewEnabled(false);
            this.listAdapter.setType(key);
            this.listAdapter.setIsMicroBBS(mIsBulu);
            initOrderType();
        }

        /**
         * Derives request settings from the key: Newly orders by compose time, Essence sets the
         * essence flag, QA sets the sub filter, and Default or any other key keeps reply-time
         * order.
         */
        private void initOrderType() {
            orderBy = NOTE_ORDERTYPE_REPLAYTIME;
            essence = false;
            sub = null;
            if (ArticleListActivityHelper.VIEWTYPE_TYPE_NEWLY.equals(getKey())) {
                orderBy = NOTE_ORDERTYPE_COMPOSETIME;
            } else if (ArticleListActivityHelper.VIEWTYPE_TYPE_ESSENCE.equals(getKey())) {
                essence = true;
            } else if (ArticleListActivityHelper.VIEWTYPE_TYPE_QA.equals(getKey())) {
                sub = "问答";
            }
        }

        /**
         * Restores the saved list and cursor for this key. The last-note marker is not saved and
         * starts null, so the repeat-page check is skipped until a new page arrives.
         */
        public ModuleChannelData(Activity activity, String key, Bundle savedInstanceState) {
            super();
            this.key = key;
            final List<Entity> datas = (List<Entity>) savedInstanceState.getSerializable("instance_data_modulelist_" + key);
            if (datas != null) {
                getEntityList().addAll(datas);
            }
            this.listAdapter = new ForumNoteListViewAdAdapter(activity, configuration, userTrueNamelist, getEntityList());
            this.listAdapter.setCountViewEnabled(savedInstanceState.getBoolean("instance_state"));
            this.listAdapter.setMediaEnabled(false);
            this.listAdapter.setType(key);
            initOrderType();
            nextPageValue = savedInstanceState.getString(INSTANCE_STATE_PAGE + "_" + key);
        }

        public List<Entity> getEntityList() {
            return entityList;
        }

        public String getKey() {
            return key;
        }

        public ForumNoteListViewAdAdapter getListAdater() {
            return listAdapter;
        }

        public String getNextPageValue() {
            return nextPageValue;
        }

        public ForumNote getNoteNextPageNote() {
            return mNoteNextPageNote;
        }

        public int getOrderBy() {
            return orderBy;
        }

        public String getSub() {
            return sub;
        }

        public boolean isEssence() {
            return essence;
        }

        /**
         * Appends the saved list to the current entries without clearing them first.
         */
        public void restoreInstanceState(Bundle savedInstanceState) {
            final List<Entity> datas = (List<Entity>) savedInstanceState.getSerializable("instance_data_modulelist_" + getKey());
            this.listAdapter.setCountViewEnabled(savedInstanceState.getBoolean("instance_state"));
            if (datas != null) {
                getEntityList().addAll(datas);
                this.listAdapter.notifyDataSetChanged();
            }
        }

        /**
         * The cast holds because entityList is always an ArrayList. The cursor is written only
         * when non-null, so a missing key restores as null.
         */
        public void saveInstanceState(Bundle outState) {
            outState.putSerializable("instance_data_modulelist_" + getKey(), (ArrayList<Entity>) entityList);
            if (nextPageValue != null) {
                outState.putString(INSTANCE_STATE_PAGE + "_" + getKey(), nextPageValue);
            }
            if (listAdapter != null) {
                outState.putBoolean("instance_state", listAdapter.isCountViewEnabled());
            }
        }

        public void setCountViewEnabled(boolean cVenabled) {
            this.listAdapter.setCountViewEnabled(cVenabled);
        }

        public void setMediaEnabled(boolean enabled) {
            listAdapter.setMediaEnabled(enabled);
        }

        public void setNextPageValue(String pageValue) {
            this.nextPageValue = pageValue;
        }

        public void setNoteNextPageNote(ForumNote forumNote) {
            this.mNoteNextPageNote = forumNote;
        }
    }
}
