/*
 * Loads the live tab's content and hands it to a LiveTabCallback: a mixed list of live rooms, cms
 * entries and find videos, plus three side lists (recommended live, anchor ranking and richer
 * ranking). The main list runs through LoadDataAsyncTaskEx with this controller as listener:
 * onGetAsyncLoadData reads the cache or the network, pushes rows out with publishProcessData, and
 * so reaches onAsyncLoadUpdateDataProcess; onGetAsyncLoadDataCompleted only handles the null or
 * error-code results. The side lists are queued as messages on attachmentLoadThread, posted back
 * as Attachment events through EventBus, and received in onEventMainThread. mRoomList and
 * tempMixList are shared by these paths and change only inside the synchronized merge methods. A
 * separate path, checkLogintoEmceeAuth, checks the camera, network, login, bound phone and anchor
 * auth, in that order, before it opens a live room.
 */
package cn.ralvonex.light.tab;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.ralvonex.bo.BindMobileBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VideoInfo;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.LiveTabAdapter;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.VersionHotCmsBo;
import cn.ralvonex.light.bo.VisionFindBo;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.network.VisionConnector;
import cn.ralvonex.light.util.ApplicationUtils;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播Tab控制器
 * 负责加载直播房间、发现视频、cms数据以及推荐直播和榜单数据
 */
public class LiveTabController implements AsyncLoadDataListenerEx {
    private static final String TAG = "LiveTabController";
    /**
     * First page number; only page 1 fetches cms entries, clears and caches the main list, and
     * triggers the three side-list loads.
     */
    public static final int LIVE_PAGENO = 1;
    /**
     * Number of rooms asked for per page from getAvailableRoomList.
     */
    public static final int LIVE_PAGESIZE = 5;
    /**
     * Number of find videos asked for per page; they are fetched only when hasHeader is true.
     */
    public static final int FIND_VIDEO_LIST_NUM = 15;
    /**
     * Age limit for ranking caches, checked with DateUtils.checkExpireByHour, while the recommend
     * cache uses DateUtils.checkExpire.
     */
    private static final int LIVE_RANK_CACHE_OUTDATED = 1;
    // 推荐直播缓存过期时间
    private static final int LIVE_LOOP_CACHE_OUTDATED = 10;
    public static final int LIVE_ROOM_ONRESUME_TIME = 20;
    public static final int LIVE_ROOM_TAB_SWITCH_TIME = 3;
    /**
     * Per-instance and mutable, unlike the other limits; updateLiveRoomCacheTime replaces it, and
     * onGetAsyncLoadData compares the cached list's last update date against it.
     */
    private int LIVE_ROOM_CACHE_OUTDATED = 3;
    /**
     * Sent as the second progress value to ask the callback to scroll to the head before it shows
     * the rows.
     */
    private static final int TYPE_UP_TO_TOP = 1000;
    /**
     * Marker placed in Message.arg1 to mean load from the network; any other value, such as the -1
     * used by loadData, means try the cache first.
     */
    private static final int LOAD_TYPE_REFRESH = 2017;
    private Activity mActivity;
    private LiveTabCallback mCallback;
    private ConfigurationEx mConfiguration;
    /**
     * The merged list that is published to the callback; it is cleared and refilled in place for
     * page 1 and appended to for later pages.
     */
    private List<Entity> mRoomList = new ArrayList<Entity>();
    /**
     * Holds only the latest batch after dedupe; addMixList rebuilds it on each call, and it is
     * what the page-1 cache stores.
     */
    private List<Entity> tempMixList = new ArrayList<>();

    /**
     * Cache key used when hasHeader is true; the next key is used when it is false, so the two
     * list shapes are cached apart.
     */
    private static final String KEY_LIVE_ROOM = "key_live_room";
    private static final String KEY_LIVE_ROOM_ONLY = "key_live_room_only";
    private static final String KEY_RECOMMEND_LIVE = "key_recommend_live";
    private static final String KEY_ANCHOR_RANK = "key_anchor_rank";
    private static final String KEY_RICHER_RANK = "key_richer_rank";
    /**
     * Type codes carried in TaskData and Message.arg2; loadData walks codes 1 through 3 as a
     * range, so those three values must stay consecutive.
     */
    public static final int TASK_GET_LIVE_ROOMS = 0;
    public static final int TASK_GET_RECOMMEND_LIVE = 1;
    public static final int TASK_GET_ANCHOR_RANKING = 2;
    public static final int TASK_GET_RICHER_RANKING = 3;
    /**
     * Created only by the three-argument constructor; loadData posts the side-list requests to
     * this handler.
     */
    private Handler attachmentLoadHandler;
    private HandlerThread attachmentLoadThread;
    private String mCacheKey = KEY_LIVE_ROOM;
    /**
     * When false, loadRoomFromNet fetches rooms only (no find videos or cms), and loadData skips
     * the side lists.
     */
    private boolean hasHeader = true;

    /**
     * Only this constructor sets mCallback, starts attachmentLoadThread and calls EventBus.getDefault().register(this).
     * loadData and the task callbacks depend on all three.
     */
    public LiveTabController(Activity activity, ConfigurationEx configuration, LiveTabCallback callback) {
        this.mActivity = activity;
        this.mConfiguration = configuration;
        this.mCallback = callback;
        initAttachmentLoadThread();
        EventBus.getDefault().register(this);
    }

    /**
     * Leaves mCallback, the handler thread and the EventBus registration unset, so it fits only
     * the checkLogintoEmceeAuth path, which needs just mActivity and mConfiguration.
     */
    public LiveTabController(Activity activity, ConfigurationEx configuration) {
        this.mActivity = activity;
        this.mConfiguration = configuration;
    }

    /**
     * Runs UserConnector.isBindPhone for the logged-in user through its own listener, so the
     * TaskData it passes never reaches this controller's onGetAsyncLoadData.
     */
    private void checkoutBindPhoneTask() {
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                // A missing response and a failed one both go to showErrorMessage, so that helper
                // may receive null.
                if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                    ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
                    return;
                } else {
                    BindMobileBo bo = (BindMobileBo) clientRecvObject.getClientData();
                    if (bo == null) {
                        return;
                    }
                    // isMobile 1 goes on to the auth check with the returned number, 0 opens the
                    // bind-phone dialog, and any other value does nothing.
                    if (bo.getIsMobile() == 1) {
                        checkoutAuthTask(bo.getMobile());
                    } else if (bo.getIsMobile() == 0) {
                        CheckActivedUtils.showBindPhoneDialog(mActivity);
                    }
                }
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object data) {
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object loadData) {
                return UserConnector.isBindPhone(mActivity, LoginUserManager.getLoginUser(mConfiguration));
            }
        }, new TaskData(TASK_GET_LIVE_ROOMS), mActivity.getString(R.string.loading)).execute();
    }

    /**
     * 检查主播认证状态，根据结果打开直播间、提示原因或进入认证页面
     */
    private void checkoutAuthTask(final String phone) {
        // Fetches the user's auth state with LiveConnector.getAuthUser and routes on userRight and
        // status; the phone is stored on the AuthObjBo so that the auth page opened from here
        // receives it.
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public void onGetAsyncLoadDataCompleted(Object data, Object result) {
                final ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    AuthObjBo bo = (AuthObjBo) clientRecvObject.getClientData();
                    if (bo == null) return;
                    bo.setMobile(phone);
                    // Branch order matters: status 1 opens a room only with userRight 1, and shows
                    // the close reason only with userRight 0; for example userRight 2 with status
                    // 1 matches no branch before the final else and lands on the auth page.
                    if (bo.getUserRight() == 1 && bo.getStatus() == 1) {
                        ActivityBuilder.openLiveRoom(mActivity);
                    } else if (bo.getUserRight() == 0 && bo.getStatus() == 1) {
                        String reason = bo.getCloseRightReason();
                        ApplicationUtils.showLiveAuthDialog(mActivity, reason);
                    } else if (bo.getStatus() == 3) { // 审核中
                        String auth_waiting = mActivity.getResources().getString(R.string.ralvonex_auth_waiting);
                        ApplicationUtils.showLiveAuthDialog(mActivity, auth_waiting);
                    } else if (bo.getStatus() == 2 || bo.getStatus() == 4) {
                        ActivityBuilder.showRalvonexAuth(mActivity, bo);
                    } else if (bo.getStatus() == 5) {
                        // Status 5 shows the server message from the response, not a field of the
                        // AuthObjBo.
                        ApplicationUtils.showLiveAuthDialog(mActivity, clientRecvObject.getMessage());
                    } else {  // 其他状态进入认证页面
                        ActivityBuilder.showRalvonexAuth(mActivity, bo);
                    }
                } else {
                    ClientMessageUtils.showErrorMessage(mActivity, clientRecvObject);
                }
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object data) {
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object loadData) {
                return LiveConnector.getAuthUser(mActivity, LoginUserManager.getLoginUser(mConfiguration));
            }
        }, new TaskData(TASK_GET_LIVE_ROOMS), mActivity.getString(R.string.loading)).execute();
    }

    /**
     * Checks the camera first, then the network, then the login; a user who is not logged in is
     * sent to the login activity for a result instead of the phone check.
     */
    public void checkLogintoEmceeAuth() {
        if (!isCameraCanUse()) {
            ContextUtils.showToast(mActivity, R.string.camera_can_not_open);
            return;
        }
        if (!ContextUtils.checkNetworkConnection(mActivity)) {
            ContextUtils.showToast(mActivity, R.string.noconnectionremind);
            return;
        }
        if (LoginUserManager.isLogined(mConfiguration)) {
            checkoutBindPhoneTask();
        } else {
            ActivityBuilder.showLoginActivityForResult(mActivity, 2, 4107);
        }
    }

    /**
     * Tests the default camera by opening it and releasing it at once, which leaves it free for
     * the live room; an exception from Camera.open gives false, and so does a null return, which
     * happens when the device has no back-facing camera.
     */
    private boolean isCameraCanUse() {
        boolean bRet = false;
        boolean cameraOpened = true;
        Camera camera = null;
        try {
            camera = Camera.open();

        } catch (Exception e) {
            cameraOpened = false;
        }
        if (cameraOpened) {
            if (camera == null)
                return bRet;
            camera.release();
        }
        bRet = cameraOpened;
        return bRet;
    }

    /**
     * EventBus解绑
     */
    public void unRegisterEventBus() {
        // Looper.quit drops any side-list messages still queued, so call this only when no further
        // loads are expected.
        EventBus.getDefault().unregister(this);
        if (attachmentLoadThread != null) {
            attachmentLoadThread.quit();
        }
    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object loadData) {
        TaskData taskData = (TaskData) loadData;
        int type = taskData.getType();
        boolean refresh = taskData.isRefresh();
        if (type == TASK_GET_LIVE_ROOMS) {
            int pageIndex = taskData.getPageIndex();
            // A refresh skips the cache and fetches the requested page straight from the network.
            if (refresh) {
                loadRoomFromNet(loadDataTask, pageIndex);
            } else {
                EntityCacheject cacheObj = CacheDataManager.getDataFromCache(mActivity, mCacheKey);
                if (cacheObj != null && cacheObj.getCacheData() != null) {
                    // The cache fills mRoomList only while it is empty, so rows already loaded,
                    // including later pages, are not replaced by the cached first page.
                    if (mRoomList == null || mRoomList.isEmpty()) {
                        List<Entity> list = (List<Entity>) cacheObj.getCacheData();
                        mRoomList.clear();
                        // The cached list was saved from tempMixList after dedupe; it is passed as
                        // the live argument, and with mRoomList just emptied every entry is added.
                        addMixList(list, null, null);
                    }
                    // 缓存过期则先显示缓存并回到顶部，再请求网络刷新
                    if (ContextUtils.checkNetworkConnection(mActivity) && DateUtils.checkExpire(cacheObj.getLastUpdateDate(), LIVE_ROOM_CACHE_OUTDATED)) {
                        loadDataTask.publishProcessData(mRoomList, TYPE_UP_TO_TOP);
                        // The network reload always fetches the first page, whatever page index
                        // the TaskData carries.
                        loadRoomFromNet(loadDataTask, LIVE_PAGENO);
                    } else {
                        // Offline, or with a fresh cache, the cached rows are published only when
                        // the callback reports that it shows none, which avoids redrawing rows
                        // that are already visible.
                        List<Entity> tempList = mCallback.getLiveRooms();
                        if (tempList == null || tempList.isEmpty()) {
                            // 界面无数据时显示缓存数据
                            loadDataTask.publishProcessData(mRoomList);
                        }
                    }
                } else {
                    // 无缓存数据
                    if (ContextUtils.checkNetworkConnection(mActivity))
                        return new ClientRecvObject(10003);
                    else
                        return new ClientRecvObject(10000);
                }
            }
        }
        return null;
    }

    /**
     * Makes the room, find-video and cms requests one after another; a failed or missing response
     * leaves its list null, and addMixList skips null lists, so the rows that did load are still
     * shown.
     */
    private void loadRoomFromNet(LoadDataAsyncTask task, int pageIndex) {
        List<Entity> cmsList = null;
        ClientRecvObject roomObj = LiveConnector.getAvailableRoomList(mActivity, null,
                pageIndex, LIVE_PAGESIZE, hasHeader);
        ClientRecvObject findVideoObj = null;
        ClientRecvObject cmsNoteObj = null;
        if (hasHeader) {
            User loginUser = LoginUserManager.getLoginUser(mConfiguration);
            findVideoObj = VisionConnector.getFindVideoList(mActivity, pageIndex, FIND_VIDEO_LIST_NUM, loginUser);
            if (pageIndex == LIVE_PAGENO) {
                cmsNoteObj = VisionConnector.getHotCmsList(mActivity, loginUser);
            }
        }
        ArrayList<Entity> rooms = null;
        ArrayList<Entity> findVideos = null;
        //apk 视屏数据
        ArrayList<Entity> cmsNoteList = null;
        if (roomObj != null && roomObj.isSuccess()) {
            rooms = (ArrayList<Entity>) roomObj.getClientData();
        }
        if (findVideoObj != null && findVideoObj.isSuccess()) {
            findVideos = (ArrayList<Entity>) findVideoObj.getClientData();
        }
        // 处理cms数据
        if (cmsNoteObj != null && cmsNoteObj.isSuccess()) {
            cmsNoteList = (ArrayList<Entity>) cmsNoteObj.getClientData();
            cmsList = dealCmsNoteList(cmsNoteList);
        }
        // Page 1 empties mRoomList first, so addMixList sees an empty list and adds the whole
        // batch; if every request failed, the empty list is still published.
        if (pageIndex == LIVE_PAGENO) {// 缓存首页数据
            mRoomList.clear();
            addMixList(rooms, cmsList, findVideos);
            CacheDataManager.setDataToCache(mActivity, mCacheKey, (Serializable) tempMixList);
        } else {
            addMixList(rooms, cmsList, findVideos);
        }

        // Publishes mRoomList itself, which reaches onAsyncLoadUpdateDataProcess as values[0].
        task.publishProcessData(mRoomList);
    }

    /**
     * 保留类型不为0的cms数据，并为类型1的数据加载视频信息
     *
     * @param cmsNoteList
     */
    private List<Entity> dealCmsNoteList(List<Entity> cmsNoteList) {
        // Returns null for a missing or empty list, and a list that may be empty when every entry
        // has type 0; entries that are not VersionHotCmsBo are dropped as well.
        if (cmsNoteList == null || cmsNoteList.isEmpty()) {
            return null;
        }
        List<Entity> tempList = new ArrayList<>();
        List<String> videoIds = new ArrayList<>();
        List<VersionHotCmsBo> apkVideoList = new ArrayList<>();
        for (int i = 0; i < cmsNoteList.size(); i++) {
            Entity entity = cmsNoteList.get(i);
            if (entity instanceof VersionHotCmsBo) {
                VersionHotCmsBo cmsBo = (VersionHotCmsBo) entity;
                if (cmsBo.getType() != 0) {
                    tempList.add(cmsBo);
                }
                // For example, types [0, 1, 2] keep the type-1 and type-2 entries, and only the
                // type-1 entry's video id goes to loadCmsVideosInfo.
                if (1 == cmsBo.getType()) {// 类型1需要加载视频信息
                    videoIds.add(cmsBo.getVideoId());
                    apkVideoList.add(cmsBo);
                }
            }
        }
        loadCmsVideosInfo(videoIds, apkVideoList);
        return tempList;
    }

    /**
     * 按视频id批量获取视频信息，并设置到对应的cms数据上
     *
     * @param apkNoteids     视频id列表
     * @param apkVideoBoList 需要设置视频信息的cms数据
     */
    private void loadCmsVideosInfo(List<String> apkNoteids, List<VersionHotCmsBo> apkVideoBoList) {
        StringBuilder apkNoteidsStr = new StringBuilder();
        // Joins the ids with commas and puts none after the last one, so ["a", "b", "c"] becomes
        // "a,b,c".
        for (int i = 0; i < apkNoteids.size(); i++) {
            String apkNoteid = apkNoteids.get(i);
            apkNoteidsStr.append(apkNoteid);
            if (apkNoteids.size() - 1 != i) {
                apkNoteidsStr.append(",");
            }
        }
        User user = LoginUserManager.getLoginUser(mConfiguration);
        ClientRecvObject videoInfosObj = VisionConnector.getHotCmsVideoInfos(mActivity, user, apkNoteidsStr.toString());
        Map<String, VideoInfo> infoMap = null;
        if (videoInfosObj != null && videoInfosObj.isSuccess()) {
            infoMap = (Map<String, VideoInfo>) videoInfosObj.getClientData();
        }
        // Each entry gets the map value for its video id; an id missing from the map sets a null
        // video info, and a null or empty map leaves every entry unchanged.
        if (infoMap != null && !infoMap.isEmpty()) {
            for (VersionHotCmsBo cms : apkVideoBoList) {
                (cms).setVideoInfo(infoMap.get(cms.getVideoId()));
            }
        }
    }

    /**
     * 推荐直播和榜单数据的后台加载线程
     */
    private void initAttachmentLoadThread() {
        // A single looper thread, so the three side lists load one at a time in the order loadData
        // queues them: recommend, anchor, richer.
        attachmentLoadThread = new HandlerThread("attachmentLoadThread");
        attachmentLoadThread.start();
        attachmentLoadHandler = new Handler(attachmentLoadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loadAttachment(msg.arg1 == LOAD_TYPE_REFRESH, msg.arg2);
            }
        };
    }

    /**
     * Runs on attachmentLoadThread; an unknown type leaves the key null, and a type that matches
     * no branch posts a null result with that type.
     */
    private void loadAttachment(boolean isRefreshFromNet, int type) {
        String key = null;
        if (type == TASK_GET_RECOMMEND_LIVE) {//推荐直播
            key = KEY_RECOMMEND_LIVE;
        } else if (type == TASK_GET_ANCHOR_RANKING) {//主播榜单
            key = KEY_ANCHOR_RANK;
        } else if (type == TASK_GET_RICHER_RANKING) {//土豪榜单
            key = KEY_RICHER_RANK;
        }
        if (isRefreshFromNet) {
            loadAttachmentFromNet(type, key);
        } else {
            EntityCacheject cacheObj = CacheDataManager.getDataFromCache(mActivity, key);
            if (cacheObj != null && cacheObj.getCacheData() != null) {
                List<Entity> localList = new ArrayList<>();
                boolean isTimeOutExpire = false;
                if (type == TASK_GET_RECOMMEND_LIVE) {
                    isTimeOutExpire = DateUtils.checkExpire(cacheObj.getLastUpdateDate(), LIVE_LOOP_CACHE_OUTDATED);
                } else if (type == TASK_GET_ANCHOR_RANKING || type == TASK_GET_RICHER_RANKING) {
                    isTimeOutExpire = DateUtils.checkExpireByHour(cacheObj.getLastUpdateDate(), LIVE_RANK_CACHE_OUTDATED);
                }
                // A stale cache with the network up posts the cached list first and then the
                // network result, so the callback gets two Attachment events for the same type.
                if (ContextUtils.checkNetworkConnection(mActivity) && isTimeOutExpire) {
                    localList = (List<Entity>) cacheObj.getCacheData();
                    EventBus.getDefault().post(new Attachment(type, localList));
                    loadAttachmentFromNet(type, key);
                } else {
                    // These callback getters are called from attachmentLoadThread, not from the
                    // main thread.
                    if (type == TASK_GET_RECOMMEND_LIVE) {
                        localList = mCallback.getRecommendLive();
                    } else if (type == TASK_GET_ANCHOR_RANKING) {
                        localList = mCallback.getAnchorRankingList();
                    } else if (type == TASK_GET_RICHER_RANKING) {
                        localList = mCallback.getRicherRankingList();
                    }
                    // A fresh cache, or no network, posts the cached list only when the callback
                    // shows nothing for that type.
                    if (localList == null || localList.isEmpty()) {
                        EventBus.getDefault().post(new Attachment(type, cacheObj.getCacheData()));
                    }
                }
            } else {
                loadAttachmentFromNet(type, key);
            }
        }
    }

    /**
     * Chooses the request and the cache key from type alone; only a successful list is cached, yet
     * an Attachment is posted in every case, with a null list when the request failed.
     */
    private void loadAttachmentFromNet(int type, String key) {
        ClientRecvObject clientRecvObject = null;
        if (type == TASK_GET_RECOMMEND_LIVE) {//推荐直播
            clientRecvObject = LiveConnector.getRecommendLive(mActivity);
            key = KEY_RECOMMEND_LIVE;
        } else if (type == TASK_GET_ANCHOR_RANKING) {//主播榜单
            clientRecvObject = LiveConnector.getAnchorRankingListStatic(mActivity);
            key = KEY_ANCHOR_RANK;
        } else if (type == TASK_GET_RICHER_RANKING) {//土豪榜单
            clientRecvObject = LiveConnector.getRicherRankingList(mActivity);
            key = KEY_RICHER_RANK;
        }
        ArrayList<Entity> localList = null;
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            localList = (ArrayList<Entity>) clientRecvObject.getClientData();
            CacheDataManager.setDataToCache(mActivity, key, localList);
        }
        EventBus.getDefault().post(new Attachment(type, localList));
    }

    /**
     * Pairs rooms into two-column rows; for example five rooms into an empty list give (r0,r1),
     * (r2,r3), (r4,null), because the loop moves i on twice per row.
     */
    private synchronized void addRoomList(List<Entity> list) {
        int size = list.size();
        int i = 0;
        int orgSize = mRoomList.size();
        // 如果原来是空的,则直接两两添加进来
        if (orgSize <= 0) {
            for (; i < size; i++) {
                LiveTabAdapter.LiveRoomTwoBo twoBo = new LiveTabAdapter.LiveRoomTwoBo();
                twoBo.setLeftBo((LiveRoomBo) list.get(i));
                i++;
                if (i < size) {
                    twoBo.setRightBo((LiveRoomBo) list.get(i));
                } else { // 奇数个时右侧为空
                    twoBo.setRightBo(null);
                }
                mRoomList.add(twoBo);
            }
        } else {
            // newOrgSize follows the current last row so that a new room either fills its empty
            // right slot or starts a new row; last row (a,null) plus [b,c] gives (a,b) and then
            // (c,null).
            int newOrgSize = orgSize;
            for (; i < size; i++) {
                LiveRoomBo newBo = (LiveRoomBo) list.get(i);
                // The duplicate check uses orgSize, the row count before this call, so rooms in
                // the same batch are not compared with each other.
                if (!isDumpList(newBo, orgSize)) {
                    LiveTabAdapter.LiveRoomTwoBo lastTwoBo = (LiveTabAdapter.LiveRoomTwoBo) mRoomList.get(newOrgSize - 1);
                    if (lastTwoBo != null) {
                        // 最后一行右侧为空则补在右侧,否则新起一行
                        if (lastTwoBo.getRightBo() == null) {
                            LiveRoomBo lastRightBo = (LiveRoomBo) list.get(i);
                            lastTwoBo.setRightBo(lastRightBo);
                            mRoomList.set(newOrgSize - 1, lastTwoBo);
                        } else {
                            LiveTabAdapter.LiveRoomTwoBo twoBo = new LiveTabAdapter.LiveRoomTwoBo();
                            twoBo.setLeftBo(newBo);
                            twoBo.setRightBo(null);
                            mRoomList.add(twoBo);
                            newOrgSize = mRoomList.size();
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges rooms, cms entries and find videos, in that order, into tempMixList; synchronized
     * because mRoomList and tempMixList are shared between the load paths.
     */
    private synchronized void addMixList(List<Entity> live, List<Entity> cms, List<Entity> findVideo) {
        int i = 0;
        int orgSize = mRoomList.size();
        tempMixList.clear();
        if (live != null && live.size() > 0) {
            tempMixList.addAll(live);
        }
        if (cms != null && cms.size() > 0) {
            tempMixList.addAll(cms);
        }
        if (findVideo != null && findVideo.size() > 0) {
            tempMixList.addAll(findVideo);
        }
        // 合并三种数据源后按noteId去重
        removeDumpNote(tempMixList);
        // 如果原来是空的,则直接添加进来
        if (orgSize <= 0) {
            mRoomList.addAll(tempMixList);
        } else {
            // Into a non-empty list, each entry is checked against only the tail that existed
            // before this call; the batch itself was already deduped by noteId.
            for (; i < tempMixList.size(); i++) {
                Entity entity = tempMixList.get(i);
                if (!isDumpMixList(entity, orgSize)) {
                    mRoomList.add(entity);
                }
            }
        }
    }

    /**
     * 针对直播房间存在多行，去重的算法
     *
     * @param newBo
     * @return
     */
    private boolean isDumpList(LiveRoomBo newBo, int orgSize) {
        // Scans at most the last ten rows, from max(orgSize-10, 0); orgSize 25 checks rows 15 to
        // 24, and orgSize 4 checks rows 0 to 3.
        if (orgSize <= 0) {
            return false;
        }
        // check the bo's data is the same as new data
        int newId = newBo.getAnchorId();
        Log.d(TAG, "living....start to check dumplist.. becompare id = " + newId + "; name = " + newBo.getTyUserName());
        for (int i = orgSize - 10 > 0 ? orgSize - 10 : 0; i < orgSize; i++) {
            Log.d(TAG, "living... start to check dumplist.. i = " + i + "; orgSize = " + orgSize);
            LiveTabAdapter.LiveRoomTwoBo twoBo = (LiveTabAdapter.LiveRoomTwoBo) mRoomList.get(i);
            // A null row counts as a duplicate, so the new room is skipped.
            if (twoBo == null) {
                return true;
            }
            LiveRoomBo room = twoBo.getLeftBo();
            if (room != null && newId == room.getAnchorId()) {
                Log.d(TAG, "living..yeah.start to check . have the same id, anchorName = " + room.getTyUserName());
                return true;
            }
            LiveRoomBo rightRoom = twoBo.getRightBo();
            if (rightRoom != null && newId == rightRoom.getAnchorId()) {
                Log.d(TAG, "living..yeah.start to check .right have the same id, anchorName = " + rightRoom.getTyUserName());
                return true;
            }
        }
        Log.d(TAG, "living... start to check .not have.. the same id, anchorName = " + newBo.getTyUserName());
        return false;
    }

    /**
     * 混合列表去重，只与已有列表的最后20条比较
     *
     * @param note
     * @param orgSize
     * @return
     */
    private boolean isDumpMixList(Entity note, int orgSize) {
        // A null entry counts as a duplicate and is never added.
        if (note == null) {
            return true;
        }
        // check the bo's data is the same as new data
        for (int i = orgSize - 20 > 0 ? orgSize - 20 : 0; i < orgSize; i++) {
            Entity entity = mRoomList.get(i);
            if (entity != null) {
                // Only entries of the same type are compared: find videos match on noteId plus a
                // non-empty equal categoryId, rooms match on anchorId, and any other type, such as
                // cms entries, never matches and is always appended.
                if (entity instanceof VisionFindBo && note instanceof VisionFindBo) {
                    VisionFindBo oldNote = (VisionFindBo) entity;
                    int oldNoteId = oldNote.getNoteId();
                    String oldCategoryId = oldNote.getCategoryId();
                    VisionFindBo newNote = (VisionFindBo) note;
                    int newNoteId = newNote.getNoteId();
                    String newCategoryId = newNote.getCategoryId();
                    if (newNoteId == oldNoteId && StringUtils.isNotEmpty(newCategoryId) && newCategoryId.equals(oldCategoryId)) {
                        android.util.Log.d(TAG, "VisionFindBo is duplicate and newId is " + newNoteId);
                        return true;
                    }
                } else if (entity instanceof LiveRoomBo && note instanceof LiveRoomBo) {
                    int oldAnchorId = ((LiveRoomBo) entity).getAnchorId();
                    int newAnchorId = ((LiveRoomBo) note).getAnchorId();
                    if (newAnchorId == oldAnchorId) {
                        android.util.Log.d(TAG, "LiveRoomBo is duplicate and newId is " + newAnchorId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据noteId去重
     */
    private void removeDumpNote(List<Entity> results) {
        // Lists with fewer than two entries are left unchanged.
        if (results == null || results.isEmpty() || results.size() < 2) {
            return;
        }
        List<Entity> refreshedList = new ArrayList<>();
        refreshedList.add(results.get(0));
        // 从第二条开始遍历，noteId已在结果中出现的条目跳过
        for (int i = 1; i < results.size(); i++) {
            Entity entity = results.get(i);
            // Types without a noteId get -1 here and -2 as saved entries, so two rooms never match
            // each other; for example [room, cms#7, find#7, find#9] becomes [room, cms#7, find#9].
            int findNoteId = -1;
            if (entity instanceof VisionFindBo) {
                VisionFindBo note = (VisionFindBo) entity;
                findNoteId = note.getNoteId();
            } else if (entity instanceof VersionHotCmsBo) {
                VersionHotCmsBo cmsNote = (VersionHotCmsBo) entity;
                findNoteId = cmsNote.getNoteId();
            }
            boolean haveDumped = false;
            for (int j = 0; j < refreshedList.size(); j++) {
                Entity frsEntity = refreshedList.get(j);
                int saveNoteId = -2;
                if (frsEntity instanceof VisionFindBo) {
                    saveNoteId = ((VisionFindBo) frsEntity).getNoteId();
                } else if (frsEntity instanceof VersionHotCmsBo) {
                    saveNoteId = ((VersionHotCmsBo) frsEntity).getNoteId();
                }
                if (saveNoteId == findNoteId) {
                    haveDumped = true;
                    break;
                }
            }
            if (!haveDumped) {
                refreshedList.add(entity);
            }
        }
        // Rewrites the caller's list in place, so tempMixList itself holds the deduped batch
        // afterwards.
        results.clear();
        results.addAll(refreshedList);
    }


    public void loadData() {
        // The default load: first page, cache allowed.
        loadData(false, LIVE_PAGENO);
    }

    public void loadData(boolean isRefresh, int pageIndex) {
        loadLiveRoom(isRefresh, pageIndex);
        // Side lists are queued only for page 1 with a header, one message per type code from 1 to
        // 3; this needs the handler from the three-argument constructor.
        if (pageIndex == LIVE_PAGENO && hasHeader) {
            for (int i = TASK_GET_RECOMMEND_LIVE;
                 i <= TASK_GET_RICHER_RANKING; i++) {
                Message message = attachmentLoadHandler.obtainMessage();
                message.arg1 = isRefresh ? LOAD_TYPE_REFRESH : -1;
                message.arg2 = i;
                attachmentLoadHandler.sendMessage(message);
            }
        }
    }

    public void loadLiveRoom(boolean isRefresh, int pageIndex) {
        // The page index is stored in the TaskData so that both completion callbacks can read it
        // back.
        TaskData taskData = new TaskData(TASK_GET_LIVE_ROOMS, null, isRefresh);
        taskData.setPageIndex(pageIndex);
        new LoadDataAsyncTaskEx(mActivity, mConfiguration, this, taskData).execute();
    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object params, Object result) {
        // 成功的数据通过进度回调处理，这里只处理异常情况
        TaskData taskData = (TaskData) params;
        int type = taskData.getType();
        if (type == TASK_GET_LIVE_ROOMS) {
            int pageIndex = taskData.getPageIndex();
            if (result == null) {
                mCallback.dismissRefresh();
                return;
            } else {
                // onGetAsyncLoadData returns 10003 when there is no cache but the network is up,
                // which shows the header refresh so that a network load can follow; 10000 means no
                // cache and no network, and the page number is handed back through
                // onBackLivePageNo.
                int errCode = ((ClientRecvObject) result).getErrorCode();
                switch (errCode) {
                    case 10003:
                        mCallback.showHeaderRefresh();
                        break;
                    case 10000:
                        mCallback.onErrorMsg(type, 10000, "");
                        mCallback.onBackLivePageNo(pageIndex);
                        break;
                    default:
                        mCallback.dismissRefresh();
                }
            }
        }
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object params, Object... values) {
        TaskData taskData = (TaskData) params;
        int type = taskData.getType();
        if (type == TASK_GET_LIVE_ROOMS) {
            int pageIndex = taskData.getPageIndex();
            // values[0] is always mRoomList in this class, so the callback receives the shared
            // merged list.
            ArrayList<Entity> liveRooms = (ArrayList<Entity>) values[0];
            // 第二个参数表示是否需要滚动到顶部
            if (values.length > 1) {
                int code = (Integer) values[1];
                if (code == TYPE_UP_TO_TOP) {
                    mCallback.onSmoothToHead();
                }
            }
            // Called for each publish, so one load can show rows twice: first the stale cache,
            // then the network result.
            mCallback.showLiveRooms(liveRooms, pageIndex);
        }
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }


    @SuppressWarnings("unchecked")
    public void onEventMainThread(Attachment attachment) {
        ArrayList<Entity> list = (ArrayList<Entity>) attachment.result;
        int itemType = attachment.type;
        if (itemType == TASK_GET_RECOMMEND_LIVE) {
            mCallback.showRecommendLive(list);
        } else if (itemType == TASK_GET_ANCHOR_RANKING) {
            mCallback.showAnchorRankingList(list);
        } else if (itemType == TASK_GET_RICHER_RANKING) {
            mCallback.showRicherRankingList(list);
        }

    }

    public void setHasHeader(boolean hasHeader) {
        // Takes effect on the next load: it changes both which requests loadRoomFromNet makes and
        // which cache key is read and written.
        this.hasHeader = hasHeader;
        mCacheKey = hasHeader ? KEY_LIVE_ROOM : KEY_LIVE_ROOM_ONLY;
    }

    public void updateLiveRoomCacheTime(int cacheTime) {
        // Affects only later non-refresh loads, where onGetAsyncLoadData checks cache expiry.
        LIVE_ROOM_CACHE_OUTDATED = cacheTime;
    }

    /**
     * Event carrying a side-list type and its list; EventBus routes it to onEventMainThread by its
     * class.
     */
    private class Attachment {
        public int type;
        public Object result;

        public Attachment(int type, Object result) {
            this.type = type;
            this.result = result;
        }
    }
}
