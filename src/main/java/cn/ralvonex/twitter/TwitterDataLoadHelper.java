/*
 * Loads pages of microblog entries for the screen that owns this helper, and keeps the loaded list
 * and paging state for it. A page can come from a topic, the login user's Ralvonex feed, or
 * another user's feed. The public loadData starts at page 1 and loadNextPageData continues from
 * there. Both go through the private loadData, which picks a source, may read or write a
 * first-page cache, marks entries found in the HongDingBo list, updates the shared PageEntity and
 * hands the list to the publisher. The cursor in the PageEntity's next data is the post time of
 * the last loaded entry, and a null cursor ends paging. saveInstanceState and restoreInstanceState
 * carry the list and paging data across activity recreation.
 */
package cn.ralvonex.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.HongDingBo;
import cn.ralvonex.bo.PageEntity;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.task.IAsyncLoadDataPublishable;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.network.TopicConnector;
import cn.ralvonex.twitter.network.TwitterConnector;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ListUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博数据加载辅助类
 */
public class TwitterDataLoadHelper {
    /**
     * Sent as the page size with every feed, topic and hot-share request. The user feed requests
     * always ask for page 1 and page by the post-time cursor instead.
     */
    private static final int TWITTER_PAGESIZE = 20;
    private static final String TAG = "TwitterDataLoadHelper";
    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState; both must use the same
     * keys.
     */
    private static final String INSTANCE_PAGEENTITY = "twitter_instance_pageentity"; // 分页数据
    private static final String INSTANCE_DATA = "twitter_instance_data";
    private static final String INSTANCE_LOAD_STATE = "twitter_instance_state";
    /**
     * Selects the own-timeline path: the page-1 cache and, together with isRalvonex, the getFeed
     * call instead of getFeedByUser.
     */
    private final boolean mIsLoginUser; // 是否是登录用户
    /**
     * Holds the page index, status and next-data cursor. Status is -1 after a reset or start, 0
     * when more entries may follow, 3 after an empty page, and 2 after a failed load with nothing
     * cached.
     */
    private final PageEntity mTwitterPageData; // 微博的分页数据
    private final List<Entity> mTwitterEntityList;
    private final Activity mParentActivity;
    private final Configuration configuration;
    /**
     * A non-empty topic replaces the user feeds. Any non-null topic, even an empty one, also turns
     * off the cache.
     */
    private String mTopic; // 话题
    /**
     * Passed unchanged to getFeed and getFeedByUser; the topic and hot-share requests do not use
     * it.
     */
    private int mLoadFeedType = 0; // 加载的动态类型
    /**
     * Set only by the public loadData or by restoring saved state; nothing here sets it back to
     * false.
     */
    private boolean mLoadStarted = false;
    private boolean isRalvonex = true; // 是否是天涯微博
    /**
     * Owner of the loaded feed and source of the cache key. While it is null, every load returns
     * the parameter-error object.
     */
    private User mUser = null;

    public TwitterDataLoadHelper(Activity activity, Configuration configuration, boolean isLoginUser, boolean isRalvonex, User loginUser) {
        mTwitterPageData = new PageEntity();
        mTwitterEntityList = new ArrayList<Entity>();
        this.mUser = loginUser;
        this.isRalvonex = isRalvonex;
        this.mParentActivity = activity;
        this.mIsLoginUser = isLoginUser;
        this.configuration = configuration;
        mTwitterPageData.setPageIndex(1);
    }

    public TwitterDataLoadHelper(Activity activity, Configuration configuration, boolean isLoginUser, boolean isRalvonex, int feedType, User loginUser) {
        this(activity, configuration, isLoginUser, isRalvonex, loginUser);
        this.mLoadFeedType = feedType;
    }

    /**
     * Repeats the base constructor's setup and also stores the topic, which sends loads to the
     * topic service; the feed type keeps its default 0.
     */
    public TwitterDataLoadHelper(Activity activity, Configuration configuration, boolean isLoginUser, boolean isRalvonex, User loginUser, String topic) {
        mTwitterPageData = new PageEntity();
        mTwitterEntityList = new ArrayList<Entity>();
        this.mUser = loginUser;
        this.isRalvonex = isRalvonex;
        this.mParentActivity = activity;
        this.mIsLoginUser = isLoginUser;
        this.configuration = configuration;
        this.mTopic = topic;
        mTwitterPageData.setPageIndex(1);
    }

    /**
     * An empty or null list clears the cursor and sets status 3, so isAbletoLoadNextData turns
     * false. Otherwise status is 0 and the cursor is the last entry's post time as text. For
     * example, a last TwitterBo with post time 98765 gives next data "98765", which
     * loadNextPageData later sends as currentPostTime. The last entry must be a TwitterBo.
     */
    private PageEntity updateNextPageData(PageEntity pageData, List<Entity> entityList,
                                          int pageIndex) {
        pageData.setPageIndex(pageIndex);
        int size = entityList == null ? 0 : entityList.size();
        Log.v("updateNextPageData", "size == " + size);
        if (size == 0) {
            pageData.setNextData(null);
            pageData.setStatus(3);
        } else {
            pageData.setStatus(0);
            pageData.setNextData(String.valueOf(((TwitterBo) entityList.get(entityList.size() - 1)).getPostTime()));
        }
        return pageData;
    }

    /**
     * 清空数据
     */
    public void clear(User user) {
        mTwitterEntityList.clear();
        // The null cursor set below makes loadNextPageData return null until loadData runs again;
        // the new user is used for the next request and cache key.
        this.mUser = user;
        mTwitterPageData.setStatus(-1);
        mTwitterPageData.setNextData(null);
    }

    public List<Entity> getEntityList() {
        return mTwitterEntityList;
    }

    public int getLoadFeedType() {
        return mLoadFeedType;
    }

    /**
     * 是否能加载下一页
     *
     * @return true: 可以
     */
    public boolean isAbletoLoadNextData() {
        return (mTwitterPageData.getNextData() != null);
    }

    /**
     * 数据列表是否为空
     *
     * @return true为空
     */
    public boolean isListEmpty() {
        return mTwitterEntityList.isEmpty();
    }

    public boolean isLoadStarted() {
        return mLoadStarted;
    }

    public ClientRecvObject loadData(IAsyncLoadDataPublishable publisher, boolean useCache) {
        // Loading always restarts at page 1, even when later pages were already loaded.
        mTwitterPageData.setStatus(-1);
        // An empty string rather than null keeps a next page available and, for the own Ralvonex
        // feed, sends the first-page request down the new-user check branch in loadData.
        mTwitterPageData.setNextData("");
        mLoadStarted = true;
        // needPublish is false, so the private loadData publishes the list only once, after the
        // HongDingBo marks are applied.
        return loadData(publisher, 1, (String) mTwitterPageData.getNextData(), useCache, false);
    }

    public ClientRecvObject loadNextPageData(IAsyncLoadDataPublishable publisher) {
        // A null cursor follows an empty page, a hot-share fallback, a failed first load or clear;
        // no request is made. For later pages useCache has no effect, because the cache applies to
        // page 1 only.
        if (mTwitterPageData.getNextData() != null) {
            return loadData(publisher, mTwitterPageData.getPageIndex() + 1,
                    (String) mTwitterPageData.getNextData(), true, false);
        }
        return null;
    }

    public boolean restoreInstanceState(Bundle savedInstanceState) {
        // Each part is restored only when present in the bundle, otherwise the current values
        // stay. The method always returns true.
        mLoadStarted = savedInstanceState.getBoolean(INSTANCE_LOAD_STATE);
        PageEntity savePageEntity = (PageEntity) savedInstanceState.getSerializable(INSTANCE_PAGEENTITY);
        if (savePageEntity != null) {
            mTwitterPageData.copy(savePageEntity);
        }
        List<Entity> entityList = (List<Entity>) savedInstanceState.getSerializable(INSTANCE_DATA);
        if (entityList != null) {
            mTwitterEntityList.clear();
            mTwitterEntityList.addAll(entityList);
        }
        return true;
    }

    public void saveInstanceState(Bundle outState) {
        outState.putSerializable(INSTANCE_PAGEENTITY, mTwitterPageData);
        // The list field is always created as an ArrayList, so this cast holds.
        outState.putSerializable(INSTANCE_DATA, (ArrayList<Entity>) mTwitterEntityList);
        outState.putBoolean(INSTANCE_LOAD_STATE, mLoadStarted);
    }

    public void setLoadFeedType(int loadFeedType) {
        mLoadFeedType = loadFeedType;
    }

    /**
     * data must be a TwitterEntityBoList. The incoming list is compared with the held one before
     * any filtering. A match returns null and leaves the held list unchanged.
     */
    public List<Entity> updateDataProcess(Object data) {
        List<Entity> entityList = (ArrayList<Entity>) ((TwitterEntityBoList) data).getEntityList();
        if (ListUtils.checkEntityListEqual(mTwitterEntityList, entityList)) {
            return null;
        }

        // Entries whose app id is exactly "twitter" are dropped; what remains replaces the held
        // list and is returned.
        List<Entity> toBeDeletedList = new ArrayList<Entity>();
        for (Entity entity : entityList) {
            TwitterBo twitterBo = (TwitterBo) entity;
            if (twitterBo.getAppId().equals("twitter")) {
                toBeDeletedList.add(twitterBo);
            }
        }
        entityList.removeAll(toBeDeletedList);

        mTwitterEntityList.clear();
        mTwitterEntityList.addAll(entityList);
        return entityList;
    }

    public void updatePageFooterView(int status, Object object) {
        // Sets status and cursor directly and moves the page index up by one, so the next
        // loadNextPageData asks for the following index with this object as its cursor.
        mTwitterPageData.setStatus(status);
        mTwitterPageData.setNextData(object);
        mTwitterPageData.setPageIndex(mTwitterPageData.getPageIndex() + 1);
    }

    private ClientRecvObject loadData(IAsyncLoadDataPublishable publisher, int pageIndex,
                                      String currentPostTime, boolean useCache, boolean needPublish) {
        // A null user ends the load before any request and leaves the paging data unchanged.
        if (mUser == null)
            return ClientRecvObject.clientRecvObjectParamError;


        boolean isCacheData = false;
        TwitterEntityBoList twitterList = null;
        ClientRecvObject clientRecvObject = null;

        String cacheKey = null;
        // Only the first page of the login user's own timeline, without a topic, is read from or
        // written to the cache. The key prefix differs between Ralvonex and other feeds.
        if (mTopic == null && mIsLoginUser && pageIndex == 1) {

            if (isRalvonex) {
                cacheKey = "my_twitterlist_" + mUser.getLoginId();
            } else {
                cacheKey = "twitterlist_" + mUser.getLoginId();
            }

            EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(mParentActivity, cacheKey);
            if (entityCacheject != null && entityCacheject.getCacheData() != null) {
                twitterList = (TwitterEntityBoList) entityCacheject.getCacheData();
                isCacheData = true;
                // With needPublish, a cache hit is shown at once, before any network request.
                if (needPublish) {
                    publisher.publishProcessData(twitterList);
                }
            }
        }

        // The cached list is used without a request only when useCache is false and nothing was
        // published early. With useCache true the network is still asked, and the cached list is
        // kept as a fallback if it fails.
        if (twitterList != null && !useCache && !needPublish) {
            // 不需要重新加载
        } else {
            if (mTopic != null && mTopic.length() > 0) {
                String decodeString = null;
                try {
                    // If decoding fails, clientRecvObject stays null and the failure branch below
                    // returns null.
                    decodeString = URLDecoder.decode(mTopic, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (decodeString != null) {
                    clientRecvObject = TopicConnector.getTwByTopic(mParentActivity,
                            decodeString, pageIndex, TWITTER_PAGESIZE);
                }
            } else if (mIsLoginUser) {
                if (isRalvonex) {
                    // Both getFeed calls are the same. Paging uses currentPostTime as the cursor
                    // while the page number stays 1.
                    if (!TextUtils.isEmpty(currentPostTime)) {
                        clientRecvObject = TwitterConnector.getFeed(mParentActivity, mUser, 1,
                                TWITTER_PAGESIZE, currentPostTime, mLoadFeedType);
                    } else {
                        clientRecvObject = TwitterConnector.getFeed(mParentActivity, mUser, 1,
                                TWITTER_PAGESIZE, currentPostTime, mLoadFeedType);
                        // Only the first page, with its empty cursor, checks for a new user. An
                        // empty feed plus a relation with no friends and no follows swaps in the
                        // hot-share list, flagged as new feed so paging stops after it.
                        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                            // 判断新用户处理，更改推荐头条标题
                            TwitterEntityBoList feedList = (TwitterEntityBoList) clientRecvObject.getClientData();
                            feedList.setTwitterNewFeed(false);
                            if (feedList.getEntityList() == null
                                    || feedList.getEntityList().size() == 0) {
                                RelationBo relationBo = RelationUserHelper
                                        .updateAndGetUserRelationReference(mParentActivity, mUser);
                                if (relationBo != null && relationBo.getFriendList().size() == 0
                                        && relationBo.getFollowList().size() == 0) {
                                    ClientRecvObject hotShareObject = TwitterConnector.getHotShareTw(mParentActivity,
                                            pageIndex, TWITTER_PAGESIZE);
                                    if (hotShareObject != null && hotShareObject.isSuccess()) {
                                        ((TwitterEntityBoList) hotShareObject.getClientData()).setTwitterNewFeed(true);
                                        clientRecvObject = hotShareObject;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For a non-Ralvonex own feed, and for other users below, the viewer is the
                    // login user from configuration and the feed owner is mUser's login id.
                    User loginUser = LoginUserManager.getLoginUser(configuration);
                    clientRecvObject = TwitterConnector.getFeedByUser(mParentActivity, loginUser,
                            mUser.getLoginId(), 1, TWITTER_PAGESIZE, currentPostTime,
                            mLoadFeedType);
                }
            } else {
                User loginUser = LoginUserManager.getLoginUser(configuration);
                clientRecvObject = TwitterConnector.getFeedByUser(mParentActivity, loginUser,
                        mUser.getLoginId(), 1, TWITTER_PAGESIZE, currentPostTime,
                        mLoadFeedType);
            }

            // On success the fresh list replaces any cached one. When it is published here,
            // needPublish stays true and the later publish step is skipped.
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                twitterList = (TwitterEntityBoList) clientRecvObject.getClientData();
                if (needPublish) {
                    // Empty picture URL bases get the app's default prefixes before publishing;
                    // the later publish step does the same.
                    if (TextUtils.isEmpty(twitterList.getSmallPictureUrlBase())) {
                        twitterList.setSmallPictureUrlBase(mParentActivity
                                .getString(R.string.default_smallPic_prefix));
                    }
                    if (TextUtils.isEmpty(twitterList.getMiddlePictureUrlBase())) {
                        twitterList.setMiddlePictureUrlBase(mParentActivity
                                .getString(R.string.default_mobilePic_prefix));
                    }
                    publisher.publishProcessData(twitterList);
                    needPublish = true;
                }
            } else if (twitterList == null) {
                // 设置没有网络标志
                updateNextPageData(mTwitterPageData, null, pageIndex);
                // updateNextPageData has just cleared the cursor with status 3; status 2 then
                // overrides it. The raw result, possibly null, is returned instead of the success
                // object.
                mTwitterPageData.setStatus(2);
                return clientRecvObject;
            }
            // Also reached when the request failed but a cached list exists. The cache write below
            // still needs a successful response, so the fallback list is not written back.
            isCacheData = false;
        }

        List<HongDingBo> redList = new ArrayList<HongDingBo>();
        // If this request fails or returns no data, redList stays empty and no entry is marked.
        User loginUser = LoginUserManager.getLoginUser(configuration);
        ClientRecvObject biaohongObject = TwitterConnector.getBiaohongList(mParentActivity, loginUser);
        if (biaohongObject != null && biaohongObject.isSuccess()) {
            Object object = biaohongObject.getClientData();
            if (object != null) {
                redList = HongDingBo.parseHongDingBoList(object.toString());
            }
        }

        List<Entity> entityList = twitterList.getEntityList();
        if (entityList != null) {
            for (Entity entity : entityList) {

                TwitterBo bo = (TwitterBo) entity;

                for (HongDingBo red : redList) {

                    // An id that does not parse stays 0 and can match only an entry with id 0. For
                    // example, beiDingWeiboId "12345" marks the entry with id 12345, and the inner
                    // loop stops at the first match.
                    int componenRedId = 0;
                    try {
                        componenRedId = Integer.valueOf(red.getBeiDingWeiboId());
                    } catch (NumberFormatException e) {

                    }
                    if (bo.getId() == componenRedId) {
                        bo.setPraisedByUser(true);
                        break;
                    }
                }
            }
        }

        // A hot-share result clears the cursor so no further pages are asked for; otherwise the
        // last entry's post time becomes the cursor.
        if (twitterList.isTwitterNewFeed()) {
            updateNextPageData(mTwitterPageData, null, pageIndex);
        } else {
            updateNextPageData(mTwitterPageData, entityList, pageIndex);
        }

        if (!needPublish) {
            if (TextUtils.isEmpty(twitterList.getSmallPictureUrlBase())) {
                twitterList.setSmallPictureUrlBase(mParentActivity
                        .getString(R.string.default_smallPic_prefix));
            }
            if (TextUtils.isEmpty(twitterList.getMiddlePictureUrlBase())) {
                twitterList.setMiddlePictureUrlBase(mParentActivity
                        .getString(R.string.default_mobilePic_prefix));
            }

            publisher.publishProcessData(twitterList);
        }

        // Only a fresh, successful first page of the own timeline without a topic is stored. A
        // hot-share fallback meets this too and is cached under the same key.
        if (mIsLoginUser) {
            if (!isCacheData && cacheKey != null && clientRecvObject != null
                    && clientRecvObject.isSuccess()) {
                TwitterEntityBoList saveEntity = (TwitterEntityBoList) clientRecvObject
                        .getClientData();
                CacheDataManager.setDataToCache(mParentActivity, cacheKey, saveEntity);
            }
        }

        // Success is returned whether the list came from the network or the cache, including the
        // cached fallback after a failed request.
        return ClientRecvObject.clientRecvObjectSuccessed;
    }
}
