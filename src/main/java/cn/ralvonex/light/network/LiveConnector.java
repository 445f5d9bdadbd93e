/*
 * Builds request URLs for a live-streaming service and hands them to TyClientDataUtils, which
 * sends them and parses the reply into a ClientRecvObject. Nearly every method starts from the
 * service URL given by ConfigurationFactory, appends a path constant and query parameters, and
 * sends the login user's cookie or null when there is no user. Two methods, followAnchor and
 * unFollowAnchor, also update the locally kept follow list through RelationUserHelper, and only
 * after the server reports success. The NGB methods keep a second kind of state: refreshPushNGBUrl
 * and refreshPullNGBUrl fetch a reply and store it in default SharedPreferences through
 * saveNGBUrl, and getPushNGBUrl and getPullNGBUrl read it back, so a refresh must run first for
 * the getters to return anything but their default.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.AnchorRankingBo;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.AnchorStatusBo;
import cn.ralvonex.light.bo.AuthObjBo;
import cn.ralvonex.light.bo.AuthType;
import cn.ralvonex.light.bo.LiveForeshowBo;
import cn.ralvonex.light.bo.LiveManagerBo;
import cn.ralvonex.light.bo.LiveProfileBo;
import cn.ralvonex.light.bo.LiveRankingBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.bo.LiveShareBbsItemBo;
import cn.ralvonex.light.bo.RecommendLive;
import cn.ralvonex.light.bo.RoleInfo;
import cn.ralvonex.light.bo.StartLiveBo;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.util.LogUtils;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveConnector {
    /**
     * Sent URL-encoded as the merId parameter of every order that rewardLive places.
     */
    private static final String REWARD_LIVE_MERID = "YOUR_MERCHANT_ID";
    /**
     * Sent URL-encoded as ext3 in every reward order.
     */
    private static final String REWARD_LIVE_EXT3 = "android";
    /**
     * Public payment channel names; rewardLive always sends this first one as the channel
     * parameter.
     */
    public static final String REWARD_CHANNELTYPE_TYB = "tyb";//天涯币支付
    public static final String REWARD_CHANNELTYPE_SHANG = "shang";//元宝支付
    /**
     * Path of a static JSON file, appended to the live_ranking_url string resource rather than to
     * the service URL.
     */
    private static final String LIVE_RICHER_RANKING = "global/data/nav/reward.portal.example/block/live_fans_ranking_w_ice.json";//财富榜排行列表接口
    private static final String LIVE_ANCHOR_RANKING_STATIC = "global/data/nav/reward.portal.example/block/live_anchor_ranking_w_ice.json";//主播结算榜排行列表接口

    /**
     * The path constants that end in "?" let callers append "name=value" right away, with "&"
     * before every later parameter.
     */
    private static final String LIVE_ANCHOR_TOTAL_RANKING = "live/anchorTotalRanking?";//总榜
    private static final String LIVE_ANCHOR_RANKING = "live/queryAnchorRanking?";//近期榜
    private static final String LIVE_FANS_RANKING = "live/getAllFansRanking?";//直播间总榜排行列表接口
    /**
     * A complete relative query with fixed section, page and page size, so getRecommendLive
     * appends nothing to it.
     */
    private static final String LIVE_RECOMMEND = "cms/getDataBySize?sectionIds=28419&pageNo=1&pageSize=5";//天涯号论坛推荐列表
    private static final String LIVE_ANTHOR_LIST = "info/liveAnchorList?";//天涯主播列表接口
    private static final String LIVE_GETFANSRANKINGLIST = "live/getFansRanking?";//主播得财富值排行列表
    private static final String LIVE_ANCHOR_STATUS = "live/getLiveStatusByBatch?";
    /**
     * Sent as the pageNo value in getAllFansRankingList, so that request always asks for the first
     * page.
     */
    private static final int FANS_RANKING_LIST_TYPE_TOTAL = 1;
    public static final String TAG = "LiveConnector";

    /**
     * 获取打赏连接
     *
     * @param context
     * @param loginUser
     * @param ext1           用来接受渠道标示，必传
     * @param ext4           用来保存单次的规则详情
     * @param isLargeShangProp 1 ag_w的大礼物赠送支持元宝
     * @return 返回结果
     */
    public static ClientRecvObject rewardLive(Context context, User loginUser, String merOrderNum, int severyId, String serverName, double tradeAmount, int propId, int propNum, String ext1, int comeform, String ext4, boolean isCombo, int isLargeShangProp) {
        // Unlike the other methods, the reward order goes to a fixed absolute endpoint and ignores
        // the configured service URL.
        StringBuilder urlBuffer = new StringBuilder("http://reward.portal.example/api/call.do");
        // LinkedHashMap keeps insertion order, so parameters appear in the URL in the order they
        // are put here; putting a key again would replace its value but keep its first position.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("method", "ds.live.placeOrder");
        params.put("merId", Utils.encodeURL(REWARD_LIVE_MERID));
        params.put("merNum", Utils.encodeURL(merOrderNum));
        params.put("getId", String.valueOf(severyId));
        params.put("getName", Utils.encodeURL(serverName));
        params.put("channel", REWARD_CHANNELTYPE_TYB);
        // The amount is divided by 100 and printed as a double, so a tradeAmount of 500 is sent as
        // "5.0" and 1 is sent as "0.01".
        params.put("amount", String.valueOf(tradeAmount / 100.0));
        params.put("propId", String.valueOf(propId));
        params.put("propNum", String.valueOf(propNum));
        // The boolean is sent as 1 for a combo and 0 otherwise.
        params.put("isCombo", String.valueOf(isCombo ? 1 : 0));
        params.put("ext1", Utils.encodeURL(ext1));
        params.put("ext2", Utils.encodeURL(String.valueOf(comeform)));
        params.put("ext3", Utils.encodeURL(REWARD_LIVE_EXT3));
        params.put("isLargeShangProp", String.valueOf(isLargeShangProp));

        // ext4 is optional; when it is null the key is left out of the query rather than sent
        // empty.
        if (ext4 != null) {
            params.put("ext4", Utils.encodeURL(ext4));
        }
        // loginUser must be non-null here, unlike most methods in this class, which fall back to a
        // null cookie.
        String cookie = loginUser.getCookie();
        StringBuilder paramList = new StringBuilder();
        // Joins the pairs with "&" only between entries, so the list has no leading or trailing
        // separator, and "?" is added once when the URL is assembled below.
        for (String key : params.keySet()) {
            if (paramList.length() > 0) {
                paramList.append("&");
            }
            paramList.append(key).append("=").append(params.get(key));
        }
        return TyClientDataUtils.getServerData(context, urlBuffer.append("?").append(paramList.toString()).toString(), cookie, RewardResultBo.ENTITY_CREATOR);
    }

    /**
     * 获取直播房间的基本信息
     *
     * @param context
     * @param anchorId
     * @param loginUser
     * @return 返回结果
     */
    public static ClientRecvObject getAnchorRoomBaseInfo(Context context, int anchorId, User loginUser) {
        // pageSize is fixed at 10000, so one call asks for the whole room list in a single page.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/getRoomBaseInfo?").append("anchorId=").append(anchorId).append("&pageSize=").append("10000");

        // A null user is allowed and yields a request sent without a cookie.
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, AnchorRoomBaseInfo.ENTITY_CREATOR);
    }

    /**
     * 获取当前登录用户的角色信息
     *
     * @param context
     * @param roomId
     * @param loginUser
     * @param ralvonexUserBo
     * @return 返回结果
     */
    public static ClientRecvObject getRoleInfo(Context context, int roomId, User loginUser, RalvonexUserBo ralvonexUserBo) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append("proxy/live/getRoleInfo?");
        urlBuffer.append("roomId=");
        urlBuffer.append(roomId);
        // level is sent only when a user object is given and its rank level is non-zero; a level
        // of 0 is treated the same as having no user object.
        if (ralvonexUserBo != null && ralvonexUserBo.getRankLevel() != 0) {
            urlBuffer.append("&level=");
            urlBuffer.append(ralvonexUserBo.getRankLevel());
        }
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, RoleInfo.ENTITY_CREATOR);
    }

    /**
     * 直播间发送信息接口
     *
     * @param context
     * @param roomId
     * @param loginUser
     * @param msg
     * @param isSpecail
     * @return 返回结果
     */
    public static ClientRecvObject sendMsg(Context context, int roomId, User loginUser, String msg, boolean isSpecail) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append("proxy/live/sendMsg?");
        urlBuffer.append("roomId=");
        urlBuffer.append(roomId);
        urlBuffer.append("&msg=");
        // The message text is appended exactly as passed, with no call to Utils.encodeURL.
        urlBuffer.append(msg);
        // Only a special message adds isPay=1; ordinary messages carry no isPay parameter at all.
        if (isSpecail) {
            urlBuffer.append("&isPay=");
            urlBuffer.append(1);
        }
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        // Uses getServer without an entity creator, unlike the getServerData calls that parse into
        // a business object.
        return TyClientDataUtils.getServer(context, urlBuffer.toString(), cookie);
    }

    /**
     * 离开直播间接口
     *
     * @param context
     * @param roomId
     * @param videoId
     * @param loginUser
     * @return 返回结果
     */
    public static ClientRecvObject leaveRoom(Context context, int roomId, String videoId, User loginUser) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/leaveRoom?").append("roomId=").append(roomId).append("&videoId=").append(videoId);

        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }

        // The leave reply is parsed with RoleInfo's creator, the same one getRoleInfo uses.
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, RoleInfo.ENTITY_CREATOR);
    }

    /**
     * 设置主题接口
     *
     * @param context
     * @param loginUser
     * @param topic
     * @return 返回结果
     */
    public static ClientRecvObject updateAnchorTopics(Context context, User loginUser, String topic) {

        // The topic is the only parameter and is URL-encoded before being appended.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/updateAnchorTopic?").append("topicName=").append(Utils.encodeURL(topic));

        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }

        return TyClientDataUtils.getServer(context, urlBuffer.toString(), cookie);
    }

    /**
     * 设置封面图片接口
     *
     * @param context
     * @param loginUser
     * @param imageUrl
     * @return 返回结果
     */
    public static ClientRecvObject updateAnchorImage(Context context, User loginUser, String imageUrl) {
        // loginUser is dereferenced here to read the login id and user name, before the null check
        // below is reached.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/updateAnchorImage?").append("anchorId=").append(loginUser.getLoginId()).append("&anchorName=").append(loginUser.getUserName()).append("&coverImageURL=").append(imageUrl);

        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }

        return TyClientDataUtils.getServer(context, urlBuffer.toString(), cookie);
    }

    /**
     * 开始直播的接口
     *
     * @param context
     * @param loginUser
     * @param gpsLatitude  gps维度取第一次返回结果中的值
     * @param gpsLongitude gps经度取第一次返回结果中的值
     * @param type         主播来源，手机主播 0  还是电脑
     * @return 返回结果
     */
    public static ClientRecvObject startShow(Context context, User loginUser, String gpsLatitude, String gpsLongitude, boolean type) {
        // videoSource is 1 when type is true and 0 when false; sourceDevice is always 0. The
        // coordinates are appended as given.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/startShow?").append("latitude=").append(gpsLatitude).append("&longitude=").append(gpsLongitude).append("&videoSource=").append(type ? 1 : 0).append("&sourceDevice=").append(0);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, StartLiveBo.ENTITY_CREATOR);
    }

    /**
     * 停止直播的接口
     *
     * @param context
     * @param loginUser
     * @return 返回结果
     */
    public static ClientRecvObject stopShow(Context context, User loginUser) {
        // The URL ends with "?" and carries no parameters; the cookie alone identifies whose show
        // is stopped.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/stopShow?");

        String cookie = loginUser == null ? null : loginUser.getCookie();

        return TyClientDataUtils.getServer(context, urlBuffer.toString(), cookie);
    }

    /**
     * 设置禁言接口
     *
     * @param context
     * @param loginUser
     * @param toUserId
     * @param toUserName
     * @param videoId
     * @return 返回结果
     */
    public static ClientRecvObject setSilence(Context context, User loginUser, int toUserId, String toUserName, String videoId) {
        // These management calls pass a null entity creator, so callers get the ClientRecvObject
        // without a parsed business object.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/silence").append("?toUserId=" + toUserId).append("&toUserName=" + toUserName).append("&videoId=" + videoId);

        String cookie = loginUser == null ? null : loginUser.getCookie();

        // The returned object's success flag is the only result callers can check here.
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 取消禁言接口
     *
     * @param context
     * @param loginUser
     * @param toUserId
     * @param videoId
     * @return 返回结果
     */
    public static ClientRecvObject setUnSilence(Context context, User loginUser, int toUserId, String videoId) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/unSilence").append("?toUserId=" + toUserId).append("&videoId=" + videoId);

        String cookie = loginUser == null ? null : loginUser.getCookie();

        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 添加管理员接口
     *
     * @param context
     * @param loginUser
     * @param toUserId
     * @param toUserName
     * @return 返回结果
     */
    public static ClientRecvObject setManager(Context context, User loginUser, int toUserId, String toUserName) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/setManager").append("?toUserId=" + toUserId).append("&toUserName=" + toUserName);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 取消管理员接口
     *
     * @param context
     * @param loginUser
     * @param toUserId
     * @return 返回结果
     */
    public static ClientRecvObject cancelManager(Context context, User loginUser, int toUserId) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/cancelManager").append("?toUserId=" + toUserId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 在直播间关注主播接口
     *
     * @param context
     * @param loginUser
     * @param followingUserId
     * @param followNickName
     * @return 返回结果
     */
    public static ClientRecvObject followAnchorInLiveRoom(Context context, User loginUser, int followingUserId, String followNickName) {
        // Posts a follow through the live-room path; unlike followAnchor, it does not touch the
        // local follow list.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/attentionAnchor").append("?followingUserId=" + followingUserId).append("&followingUserName=" + followNickName);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 设置直播间的直播状态
     *
     * @param context
     * @param roomId
     * @param loginUser
     * @return 返回结果
     */
    public static ClientRecvObject setLiveState(Context context, String roomId, User loginUser) {
        // The roomId argument is sent under the name videoId.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/setHisState?").append("videoId=").append(roomId);

        String cookie = loginUser == null ? null : loginUser.getCookie();

        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 设置直播预告
     *
     * @param context
     * @param loginUser
     * @param startTime
     * @param introduction
     * @param imageUrl
     * @param videoId
     * @return 返回结果
     */
    public static ClientRecvObject setLiveForeshow(Context context, User loginUser, String startTime, String introduction, String imageUrl, String videoId) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append("proxy/live/liveNotice?");
        // Start time and introduction are URL-encoded, while the optional image URL and video id
        // below are appended as given.
        urlBuffer.append("startTime=" + Utils.encodeURL(startTime));
        urlBuffer.append("&content=" + Utils.encodeURL(introduction));
        // Empty or null image URL and video id are left out of the request instead of being sent
        // blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            urlBuffer.append("&noticeImageUrl=" + imageUrl);
        }
        if (!TextUtils.isEmpty(videoId)) {
            urlBuffer.append("&noticeVideoId=" + videoId);
        }
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 取消直播预告接口
     *
     * @param context
     * @param loginUser
     * @return 返回结果
     */
    public static ClientRecvObject deleteLiveForeshow(Context context, User loginUser) {
        // Uses the same path as setLiveForeshow, and sending status=0 without any content is what
        // marks this request as a cancel.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append("proxy/live/liveNotice?");
        urlBuffer.append("status=0");
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    /**
     * 获取直播预告信息接口
     *
     * @param context
     * @param loginUser
     * @param anchorId
     * @return 返回结果
     */
    public static ClientRecvObject getLiveForeshow(Context context, User loginUser, int anchorId) {
        // Parses the reply into a LiveForeshowBo through its entity creator.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("proxy/live/getLiveNoticeByAnchor?").append("anchorId=" + anchorId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, LiveForeshowBo.ENTITY_CREATOR);
    }

    /**
     * Declares a single method that receives a refreshed URL string.
     */
    interface CallBack {
        void callBack(String refreshUrl);
    }

    public static final String LIVE_WASU_NGB = "http://sdkoptedge.pridelix.com";
    /**
     * Preference keys under which saveNGBUrl stores the push and pull replies and the getters read
     * them.
     */
    public static final String LIVE_PUSH_NGB_URL = "push_ngb_url";
    public static final String LIVE_PULL_NGB_URL = "pull_ngb_url";

    /**
     * Sends the push RTMP string resource to the NGB host and caches a non-empty reply under the
     * push key; an empty or null reply is only logged. Unlike the pull variant, this method does
     * not check context for null.
     */
    public static void refreshPushNGBUrl(final Context context) {
        String originalUrl = context.getString(R.string.push_rtmp_url_before);
        Map<String, String> params = new HashMap<String, String>();
        params.put("WS_URL", originalUrl);
        params.put("WS_RETIP_NUM", "1");
        params.put("WS_URL_TYPE", "3");
        // The request parameters are passed as given; the reply is treated as a plain string and
        // checked below before it is cached.
        String url = HttpsClientUtils.getNGB(context, LIVE_WASU_NGB, params);
        if (url != null && !url.isEmpty()) {
            saveNGBUrl(context, LIVE_PUSH_NGB_URL, url);
        } else {
            LogUtils.logReportToFile(context, "NGB IS NUll");
        }
    }

    /**
     * Pull counterpart of refreshPushNGBUrl with a null-context guard; an empty or null reply is
     * dropped without logging and the old cached value stays.
     */
    public static void refreshPullNGBUrl(final Context context) {
        if (context == null) {
            return;
        }
        String originalUrl = context.getString(R.string.pull_rtmp_url_before);
        Map<String, String> params = new HashMap<String, String>();
        params.put("WS_URL", originalUrl);
        params.put("WS_RETIP_NUM", "1");
        params.put("WS_URL_TYPE", "3");
        String url = HttpsClientUtils.getNGB(context, LIVE_WASU_NGB, params);
        if (url != null && !url.isEmpty()) {
            saveNGBUrl(context, LIVE_PULL_NGB_URL, url);
        }
    }

    /**
     * Caches a non-empty NGB reply under key. A reply containing "error" is logged and never cached.
     */
    private static void saveNGBUrl(Context context, String key, String url) {
        // The check is a substring match, so any reply that contains "error" anywhere is logged
        // instead of stored, and the earlier cached value is left as it was.
        if (url.contains("error")) {
            LogUtils.logReportToFile(context, url);
        } else {
            // Line feeds are removed so the stored value is a single line.
            url = url.replaceAll("\n", "");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, url);
            // commit writes synchronously, so a getter called right after this returns the new
            // value.
            editor.commit();
        }
    }

    /**
     * Returns the default empty string until a push refresh has stored a reply.
     */
    public static String getPushNGBUrl(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(LIVE_PUSH_NGB_URL, "");
    }

    /**
     * Returns the default empty string until a pull refresh has stored a reply.
     */
    public static String getPullNGBUrl(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(LIVE_PULL_NGB_URL, "");
    }

    /**
     * Reports an anchor; the video id is appended as given and the reply is not parsed into an
     * object.
     */
    public static ClientRecvObject complainAnchor(Context context, User loginUser, int anchorId, String videoId) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append("proxy/live/complainAnchor");
        urlBuffer.append("?anchorId=" + anchorId);
        urlBuffer.append("&videoId=" + videoId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, null);
    }

    public static ClientRecvObject getManagerList(Context context, User loginUser) {
        // The path constant already holds page 1 and page size 20, so this list is capped at the
        // first 20 managers.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_GET_MANAGERLIST);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        // getEntityList parses the reply into a list of LiveManagerBo entries.
        return TyClientDataUtils.getEntityList(context, urlBuffer.toString(), cookie, LiveManagerBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject followAnchor(Context context, User loginUser, int followingUserId) {
        // Follows through the relation endpoint with an empty POST body; the user id goes in the
        // query string.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("q/relation/insert").append("?followingUserId=" + followingUserId);

        String cookie = loginUser == null ? null : loginUser.getCookie();
        ClientRecvObject clientRecvObject = TyClientDataUtils.postDataFromServer(context, urlBuffer.toString(), cookie, null, null);
        // The local follow list changes only when the server reply is non-null and successful, so
        // a failed request leaves local and server state consistent.
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            RelationUserHelper.addToFollowList(context, loginUser, followingUserId);
        }
        return clientRecvObject;
    }

    public static ClientRecvObject unFollowAnchor(Context context, User loginUser, int followingUserId) {
        // Mirror of followAnchor, removing the id from the local list instead of adding it.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append("q/relation/delete").append("?followingUserId=" + followingUserId);
        String cookie = loginUser == null ? null : loginUser.getCookie();

        ClientRecvObject clientRecvObject = TyClientDataUtils.postDataFromServer(context, urlBuffer.toString(), cookie, null, null);
        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            RelationUserHelper.deleteFromFollowList(context, loginUser, followingUserId);
        }
        return clientRecvObject;
    }

    private static final String LIVE_AVAILABLE_ROOM_LIST = "proxy/live/getAvailableRoomList?";

    /**
     * Convenience overload that asks for all rooms; perCount is passed on but ignored when
     * isLiveOnly is false.
     */
    public static ClientRecvObject getAvailableRoomList(Context context, User loginUser, int pageNo, int perCount) {
        return getAvailableRoomList(context, loginUser, pageNo, perCount, false);
    }

    /**
     * Page number is sent as given; for example pageNo 2, perCount 8, isLiveOnly true sends
     * "pageNo=2&liveStatus=1&pageSize=8", while isLiveOnly false sends "pageNo=2&pageSize=20".
     */
    public static ClientRecvObject getAvailableRoomList(Context context, User loginUser, int pageNo, int perCount, boolean isLiveOnly) {
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuffer.append(LIVE_AVAILABLE_ROOM_LIST);
        urlBuffer.append("pageNo=");
        urlBuffer.append(pageNo);
        if (isLiveOnly) {
            urlBuffer.append("&liveStatus=1");
            urlBuffer.append("&pageSize=").append(perCount);
        } else {
            urlBuffer.append("&pageSize=").append(20);
        }
        // Builds whose channel is "develop" add version=test to this request.
        if ("develop".equals(VersionUtils.getChannel(context))) {
            urlBuffer.append("&version=test");
        }
        String cookie = loginUser == null ? null : loginUser.getCookie();

        return TyClientDataUtils.getEntityList(context, urlBuffer.toString(), cookie, LiveRoomBo.ENTITY_CREATOR);
    }

    private static final String LIVE_LEAVEROOM = "proxy/live/leaveRoom?";

    /**
     * 获取财富值排行列表接口
     *
     * @param context
     * @return 返回结果
     */
    public static ClientRecvObject getRicherRankingList(Context context) {
        // Static JSON file at the setting live_ranking_url, fetched without a cookie.
        return TyClientDataUtils.getEntityList(context, context.getString(R.string.live_ranking_url) + LIVE_RICHER_RANKING, null, LiveRankingBo.RICHER_RANKING_ENTITY_CREATOR);
    }

    /**
     * 获取主播结算榜排行列表接口 总
     *
     * @param context
     * @return 返回结果
     */
    public static ClientRecvObject getAnchorRankingListStatic(Context context) {
        // Static JSON file at the setting live_ranking_url, fetched without a cookie.
        return TyClientDataUtils.getEntityList(context, context.getString(R.string.live_ranking_url) + LIVE_ANCHOR_RANKING_STATIC, null, LiveRankingBo.ANCHOR_RANKING_ENTITY_CREATOR);
    }

    /**
     * The user must be non-null, since its cookie is read without a null check; only the first
     * page of 10 entries is requested.
     */
    public static ClientRecvObject getAnchorRankingList(Context context, User user) {
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_ANCHOR_RANKING);
        urlBuff.append("pageSize=").append(10);
        urlBuff.append("&pageNo=").append(1);
        String cookie = user.getCookie();
        return TyClientDataUtils.getEntityList(context, urlBuff.toString(), cookie, LiveRankingBo.ANCHOR_RANKING_ENTITY_CREATOR);
    }

    /**
     * Same fixed paging as getAnchorRankingList but against the total-ranking path, parsed with
     * its own entity creator.
     */
    public static ClientRecvObject getAnchorTotalRankingList(Context context, User user) {
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_ANCHOR_TOTAL_RANKING);
        urlBuff.append("pageSize=").append(10);
        urlBuff.append("&pageNo=").append(1);
        String cookie = user.getCookie();
        return TyClientDataUtils.getEntityList(context, urlBuff.toString(), cookie, LiveRankingBo.ANCHOR_TOTAL_RANKING_ENTITY_CREATOR);
    }

    /**
     * 获取直播间总榜排行列表接口
     *
     * @param context
     * @param user
     * @return 返回结果
     */
    public static ClientRecvObject getAllFansRankingList(Context context, User user, String type) {
        // The type string is sent as rangeType as given; the user must be non-null because its
        // cookie is read directly.
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_FANS_RANKING);
        urlBuff.append("rangeType=").append(type);
        urlBuff.append("&pageSize=").append(10);
        urlBuff.append("&pageNo=").append(FANS_RANKING_LIST_TYPE_TOTAL);
        // Reuses the richer-ranking entity creator, so entries have the same shape as
        // getRicherRankingList.
        return TyClientDataUtils.getEntityList(context, urlBuff.toString(), user.getCookie(), LiveRankingBo.RICHER_RANKING_ENTITY_CREATOR);
    }

    /**
     * 获取直播主播列表接口
     *
     * @param context
     * @return 返回结果
     */
    public static ClientRecvObject getAnchorAtForumList(Context context, String itemId) {
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_ANTHOR_LIST);

        // itemId is optional; when it is empty the URL ends at "?" and the list is requested
        // without a filter.
        if (!TextUtils.isEmpty(itemId)) {
            urlBuff.append("itemId=");
            urlBuff.append(Utils.encodeURL(itemId));
        }
        // Uses the getEntityList overload without a cookie argument.
        return TyClientDataUtils.getEntityList(context, urlBuff.toString(), AnchorRankingBo.ENTITY_CREATOR);
    }

    /**
     * 获取直播推荐列表接口
     *
     * @param context
     * @return 返回结果
     */
    public static ClientRecvObject getRecommendLive(Context context) {
        // The whole query is fixed in LIVE_RECOMMEND and the request carries no cookie.
        return TyClientDataUtils.getEntityList(context, new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_RECOMMEND).toString(), null, RecommendLive.ENTITY_CREATOR);
    }

    /**
     * 获取主播财富值排行列表接口
     *
     * @param context
     * @return 返回结果
     */
    public static ClientRecvObject getFansRankingList(Context context, int anchorId, String type) {
        // Sent without a cookie; anchorId and the rangeType string pick whose ranking and which
        // range.
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_GETFANSRANKINGLIST);
        urlBuff.append("anchorId=").append(anchorId);
        urlBuff.append("&rangeType=").append(type);
        return TyClientDataUtils.getEntityList(context, urlBuff.toString(), null, LiveRankingBo.FANS_RANKING_ENTITY_CREATOR);
    }

    public static ClientRecvObject getUserProfile(Context context, User loginUser, int userId, int roomId, String videoId) {
        // Profile path has no trailing "?", so the first parameter supplies it; the video id is
        // appended as given.
        StringBuilder urlBuffer = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_USERP_ROFILE).append("?userId=" + userId).append("&roomId=" + roomId).append("&videoId=" + videoId);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuffer.toString(), cookie, LiveProfileBo.ENTITY_CREATOR);
    }

    private static final String LIVE_GETROOMBASEINFO = "proxy/live/getRoomBaseInfo?";
    private static final String LIVE_GETROLEINFO = "proxy/live/getRoleInfo?";
    private static final String LIVE_STARTSHOW = "proxy/live/startShow?";
    private static final String LIVE_STOPSHOW = "proxy/live/stopShow?";
    private static final String LIVE_SILENCE = "proxy/live/silence";
    private static final String LIVE_UNSILENCE = "proxy/live/unSilence";
    private static final String LIVE_UPDATEANCHORTOPICS = "proxy/live/updateAnchorTopic?";
    private static final String LIVE_UPDATEANCHORIMAGE = "proxy/live/updateAnchorImage?";
    private static final String LIVE_SENDMSG = "proxy/live/sendMsg?";

    /**
     * Page and size are part of the constant, used as-is by getManagerList.
     */
    private static final String LIVE_GET_MANAGERLIST = "proxy/live/getManagerList?pageNo=1&pageSize=20";

    private static final String LIVE_SET_MANAGER = "proxy/live/setManager";//设置管理员
    private static final String LIVE_CANCEL_MANAGER = "proxy/live/cancelManager";//取消管理员

    private static final String LIVE_USERP_ROFILE = "userStand/userLiveInfo";

    private static final String LIVE_FOLLOW_ANCHOR = "q/relation/insert";//关注主播
    private static final String LIVE_UNFOLLOW_ANCHOR = "q/relation/delete";//取消关注

    private static final String LIVE_FOLLOW_ANCHOR_IN_LIVE_ROOM = "proxy/live/attentionAnchor";//直播间关注主播
    private static final String LIVE_SET_HIS_STATE = "proxy/live/setHisState?";//设置直播状态
    private static final String LIVE_FORESHOW_SET = "proxy/live/liveNotice?";//设置直播预告
    private static final String LIVE_FORESHOW_GET = "proxy/live/getLiveNoticeByAnchor?";//获取直播预告
    private static final String LIVE_COMPLAIN_ANCHOR = "proxy/live/complainAnchor";//投诉主播

    /**
     * The code value is fixed in the constant, so getAuthTypes sends no further parameters.
     */
    private static final String LIVE_AUTH_FIND_TYPES = "info/findTypes?code=zhibo";
    private static final String LIVE_AUTH_SAVE_INFO = "info/saveTyNOInfo";
    private static final String LIVE_AUTH_USER = "live/authUser";

    /**
     * 直播列表获取天涯认证类型接口
     * @param loginUser
     * @param context
     * @return ClientRecvObject
     */
    public static ClientRecvObject getAuthTypes(Context context, User loginUser){
        // Parses the reply as a list of AuthType entries.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_AUTH_FIND_TYPES);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getEntityList(context, builder.toString(), cookie, AuthType.ENTITY_CREATOR);
    }

    /**
     * 获取天涯认证状态
     * @param context
     * @param loginUser
     * @return
     */
    public static ClientRecvObject getAuthUser(Context context, User loginUser){
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_AUTH_USER);
        String cookie = loginUser == null ? null : loginUser.getCookie();
        // Parses the single reply into an AuthObjBo carrying the user's verification state.
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, AuthObjBo.ENTITY_CREATOR);
    }

    /**
     * 保存天涯认证信息
     * @param authObjBo
     * @return
     */
    public static ClientRecvObject saveAuthInfo(Context context, User loginUser, AuthObjBo authObjBo){

        // authObjBo must be non-null, since its getters are called without a check below.
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(LIVE_AUTH_SAVE_INFO);
        // With no login user, no "?" is added here, so the parameters that follow start with "&".
        if (loginUser != null) {
            builder.append("?userId="+loginUser.getLoginId());
            builder.append("&userName="+loginUser.getUserName());
        }
        // An image field is sent only when it is non-empty and not the literal "true"; "true" in
        // these fields is treated as a value not to upload again.
        if (!TextUtils.isEmpty(authObjBo.getIdCardFrontImg())&&!"true".equals(authObjBo.getIdCardFrontImg())) {
            builder.append("&idCardFrontImg="+authObjBo.getIdCardFrontImg());
        }
        if (!TextUtils.isEmpty(authObjBo.getIdCardBackImg())&&!"true".equals(authObjBo.getIdCardBackImg())) {
            builder.append("&idCardBackImg="+authObjBo.getIdCardBackImg());
        }
        // Optional text fields are left out when empty; each value is appended as given, without
        // encoding.
        if (!TextUtils.isEmpty(authObjBo.getQq())) {
            builder.append("&qq="+authObjBo.getQq());
        }
        if (!TextUtils.isEmpty(authObjBo.getMark())) {
            builder.append("&mark="+authObjBo.getMark());
        }
        if (!TextUtils.isEmpty(authObjBo.getTyNOType())) {
            builder.append("&tyNOType=" + authObjBo.getTyNOType());
        }
        // typeId is sent for every type except "4", and also when tyNOType is null, since
        // "4".equals(null) is false.
        if (!"4".equals(authObjBo.getTyNOType())) {
            builder.append("&typeId=" + authObjBo.getTypeId());
        }

        String cookie = loginUser == null ? null : loginUser.getCookie();
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    private static final String LIVE_FOLLOW_RALVONEX_NUM = "info/addWireSubByUserId?";
    /**
     * 关注天涯号
     * @param userId
     * @return
     */
    public static ClientRecvObject followRalvonexNum(Context context, User user, int userId){
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_FOLLOW_RALVONEX_NUM);
        // Sends the target id in the query; a null user just means no cookie is attached.
        urlBuff.append("userId="+userId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlBuff.toString(), cookie, null);
    }
    private static final String LIVE_FOLLOW_RALVONEX_NUM_BATCH = "q/relation/insertMulti";
    /**
     * 关注天涯号
     * @param ids
     * @return
     */
    public static ClientRecvObject followRalvonexNumBatch(Context context, User user, String ids){
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_FOLLOW_RALVONEX_NUM_BATCH);
        // Unlike the single-follow request, the ids travel in the POST body as followingUserIds,
        // passed through as the caller's string.
        Map<String,String> params = new LinkedHashMap<String, String>();
        params.put("followingUserIds", ids);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The local follow list is not updated here, unlike followAnchor.
        return TyClientDataUtils.postDataFromServer(context, urlBuff.toString(), cookie, params, null);
    }

    /**
     * 查询多个主播的直播状态
     * @param anchorIds
     * @return
     */
    public static ClientRecvObject getLiveAnchorStatus(Context context, String anchorIds){
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // anchorIds is appended as given, so the caller formats the batch, and no cookie is sent.
        urlBuff.append(LIVE_ANCHOR_STATUS).append("anchorIds=").append(anchorIds);
        // This variant of the list parser reads the entries from an array inside the reply's data.
        return TyClientDataUtils.getEntityListwithArrayinData(context, urlBuff.toString(), null, AnchorStatusBo.ENTITY_CREATOR);
    }

    private static final String LIVE_GET_SHRAE_BBSITEM = "info/findTyNOInfo";

    /**
     * 获取论坛的主播板块数据信息
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject getShardBbsItem(Context context, User user){
        StringBuilder urlBuff = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuff.append(LIVE_GET_SHRAE_BBSITEM);
        // userId is added only for a non-null user, while queryItemId=1 is always appended after
        // it.
        if (user != null) {
            urlBuff.append("?userId="+user.getLoginId());
        }
        urlBuff.append("&queryItemId=1");
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Parses the reply into a LiveShareBbsItemBo.
        return TyClientDataUtils.getServerData(context, urlBuff.toString(), cookie, LiveShareBbsItemBo.ENTITY_CREATOR);
    }

}
