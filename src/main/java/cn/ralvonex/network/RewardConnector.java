/*
 * Builds the reward service URLs from the configured service base URL and passes them, with the
 * user's cookie, to the shared client helpers, which return a ClientRecvObject parsed by the given
 * entity creator. Queries are plain GETs. Every paid action goes through placeOrder, which puts
 * the non-null values into the query in a fixed order, URL-encodes them, and posts the password in
 * the form body. Each public reward method only maps its arguments onto placeOrder's fields: the
 * merId category constant, a merNum identifying the target, the receiver id and name, and any
 * extra keys. Nothing here keeps state between calls.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaShangDetailBo;
import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.RewardResultBo;
import cn.ralvonex.bo.RewarderBo;
import cn.ralvonex.bo.RewarderRankList;
import cn.ralvonex.bo.SendZuanCountBo;
import cn.ralvonex.bo.ShangJinAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打赏连接类：赏金账户、道具、打赏（帖子、回复、部落、博客、微博、用户、主页、书、守护、私信）、
 * 打赏状态、打赏榜和打赏明细
 */
public class RewardConnector {
    //赏金账户信息
    private static final String GET_ACCOUNT_INFO = "daShang/getAccountInfo?";
    //道具列表
    private static final String GET_PROPS = "daShang/getProps?";
    //下单打赏
    private static final String PLACE_ORDER = "daShang/placeOrder?";
    //打赏订单状态
    private static final String GET_ORDER_STATE = "daShang/getOrderState?";
    //帖子打赏榜
    private static final String GET_REWARDER_LIST = "daShang/getRewarderList?";
    //微博知音榜
    private static final String GET_ZHIYIN_LIST = "daShang/getZhiyinList?";
    //打赏明细（收到/付出）
    private static final String GET_DASHANG_DETAIL = "daShang/getDetail?";
    //送出的钻石数
    private static final String GET_SEND_ZUAN_COUNT = "daShang/getSendZuanCount";

    /** merId: 打赏对象的类别 */
    private static final String MER_ID_NOTE = "天涯论坛";
    /**
     * These category strings are URL-encoded wherever they go into a query, because most of them
     * are not ASCII.
     */
    private static final String MER_ID_BULUO = "天涯部落v2";
    private static final String MER_ID_BLOG = "天涯博客";
    private static final String MER_ID_TWITTER = "天涯微博";
    private static final String MER_ID_USER = "天涯用户";
    private static final String MER_ID_ZHANDUAN = "天涯站短";
    private static final String MER_ID_USER_HOME = "个人主页";
    private static final String MER_ID_FEN = "天涯分";
    private static final String MER_ID_MSG = "MSG";
    private static final String MER_ID_BBS_REPLY = "BBS";

    /** 道具的使用场景 */
    private static final String PROP_SCENE_NOTE = "note";
    /**
     * The scene sent as the scene parameter of the props query; each public props method picks one
     * of the three.
     */
    private static final String PROP_SCENE_READER = "reader";
    private static final String PROP_SCENE_LIVE = "live";

    /**
     * Read on every call, so a change to the configured service URL applies to the next request.
     */
    private static String getServiceUrl(Context context) {
        return ConfigurationFactory.getSetting(context).getServiceUrl();
    }

    /**
     * A null user yields a null cookie rather than an exception, so the request is made without a
     * login cookie.
     */
    private static String cookieOf(User user) {
        return user == null ? null : user.getCookie();
    }

    /**
     * 获取赏金账户信息
     */
    public static ClientRecvObject getAccountInfoByUserId(Context context, int userId, User user) {
        // The path constants end in '?', so the first parameter is appended without '&'.
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        url.append(GET_ACCOUNT_INFO).append("userId=").append(userId);
        return TyClientDataUtils.getServerData(context, url.toString(), cookieOf(user), ShangJinAccountInfoBo.ENTITY_CREATOR);
    }

    /**
     * Shared by the props methods, which differ only in scene and whether an article is given.
     */
    private static ClientRecvObject getDaoJu(Context context, User user, String scene, String categoryId, int noteId) {
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        url.append(GET_PROPS).append("scene=").append(scene);
        // The item and articleId pair is sent only with a non-empty categoryId; the three-argument
        // callers pass null and 0, so the query is just scene=note, scene=reader or scene=live.
        if (!TextUtils.isEmpty(categoryId)) {
            url.append("&item=").append(categoryId);
            url.append("&articleId=").append(noteId);
        }
        return TyClientDataUtils.getEntityList(context, url.toString(), cookieOf(user), DaoJuBo.ENTITY_CREATOR);
    }

    /**
     * 获取帖子打赏可用的道具
     */
    public static ClientRecvObject getDaoJuFromNote(Context context, User user) {
        // Asks for the props of the note scene with no specific thread.
        return getDaoJu(context, user, PROP_SCENE_NOTE, null, 0);
    }

    /**
     * With a category and thread id, the query also carries item and articleId, so the server can
     * answer for that thread.
     */
    public static ClientRecvObject getDaoJuFromNote(Context context, User user, String categoryId, int noteId) {
        return getDaoJu(context, user, PROP_SCENE_NOTE, categoryId, noteId);
    }

    /**
     * 获取读书打赏可用的道具
     */
    public static ClientRecvObject getDaoJuFromReader(Context context, User user) {
        return getDaoJu(context, user, PROP_SCENE_READER, null, 0);
    }

    /**
     * 获取直播打赏可用的道具
     */
    public static ClientRecvObject getDaoJuFromLive(Context context, User user) {
        return getDaoJu(context, user, PROP_SCENE_LIVE, null, 0);
    }

    /**
     * Used by both the forum and the tribe rank lists, which differ only in merId.
     */
    private static ClientRecvObject getRewarderList(Context context, String merId, String categoryId, int noteId,
                                                    int pageNo, User user) {
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        // Only merId is encoded here; the other values are numbers or an id appended as given.
        url.append(GET_REWARDER_LIST).append("merId=").append(Utils.encodeURL(merId));
        url.append("&item=").append(categoryId);
        url.append("&articleId=").append(noteId);
        url.append("&pageNo=").append(pageNo);
        return TyClientDataUtils.getServerData(context, url.toString(), cookieOf(user), RewarderRankList.ENTITY_CREATOR);
    }

    /**
     * 帖子打赏榜
     */
    public static ClientRecvObject getNoteRewarderList(Context context, String categoryId, int noteId, int pageNo, User user) {
        return getRewarderList(context, MER_ID_NOTE, categoryId, noteId, pageNo, user);
    }

    /**
     * 部落帖子打赏榜
     */
    public static ClientRecvObject getBuluoRewarderList(Context context, String categoryId, int noteId, int pageNo, User user) {
        return getRewarderList(context, MER_ID_BULUO, categoryId, noteId, pageNo, user);
    }

    /**
     * 微博的知音榜
     */
    public static ClientRecvObject getZhiyinBangFormTwitter(Context context, int userId, int twitterId, User user) {
        // Unlike the rank list, this returns a plain entity list of RewarderBo rather than one
        // RewarderRankList object.
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        url.append(GET_ZHIYIN_LIST).append("userId=").append(userId);
        url.append("&twitterId=").append(twitterId);
        return TyClientDataUtils.getEntityList(context, url.toString(), cookieOf(user), RewarderBo.ENTITY_CREATOR);
    }

    /**
     * 打赏明细：received 为 true 时为收到的打赏，否则为付出的打赏
     */
    public static ClientRecvObject getDaShangDetail(Context context, int userId, String startDate, String endDate,
                                                    boolean received, String merId, String lastId, User user) {
        // Pages by the id of the last entry shown, not by page number; an empty lastId asks for
        // the first page.
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        url.append(GET_DASHANG_DETAIL).append("userId=").append(userId);
        // The flag becomes a number: received true sends type=1, false sends type=0.
        url.append("&type=").append(received ? 1 : 0);
        // Each optional filter is sent only when non-empty, so null and "" both mean no filter.
        if (!TextUtils.isEmpty(startDate)) {
            url.append("&startDate=").append(startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            url.append("&endDate=").append(endDate);
        }
        // merId filters the detail to one reward category and is encoded like the other category
        // strings.
        if (!TextUtils.isEmpty(merId)) {
            url.append("&merId=").append(Utils.encodeURL(merId));
        }
        if (!TextUtils.isEmpty(lastId)) {
            url.append("&lastId=").append(lastId);
        }
        return TyClientDataUtils.getEntityList(context, url.toString(), cookieOf(user), DaShangDetailBo.ENTITY_CREATOR);
    }

    /**
     * 送出的钻石数
     */
    public static ClientRecvObject getSendZuanCount(Context context, User user) {
        // This path has no '?' and the request carries no parameters, so plain concatenation gives
        // the full URL.
        String url = getServiceUrl(context) + GET_SEND_ZUAN_COUNT;
        return TyClientDataUtils.getServerData(context, url, cookieOf(user), SendZuanCountBo.ENTITY_CREATOR);
    }

    /**
     * 查询打赏订单的状态
     */
    public static ClientRecvObject rewardState(Context context, User user, String orderId) {
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        // A null orderId still sends the key, with an empty value, rather than leaving it out.
        url.append(GET_ORDER_STATE).append("orderId=").append(orderId == null ? "" : orderId);
        return TyClientDataUtils.getServerData(context, url.toString(), cookieOf(user), RewardResultBo.ENTITY_CREATOR);
    }

    /**
     * 下单打赏。values that are null are left out of the query; text is URL-encoded. The password goes in the POST form body.
     */
    private static ClientRecvObject placeOrder(Context context, User user, String pwd, String merId, String merNum,
                                               String getId, String getName, String channel, String amount,
                                               String msg, String ext1, String propId, String propNum, String title,
                                               int noPassword, Map<String, String> extra) {
        // A LinkedHashMap keeps the insertion order, so the query parameters always appear in the
        // order they are put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("merId", merId);
        params.put("merNum", merNum);
        params.put("getId", getId);
        params.put("getName", getName);
        params.put("channel", channel);
        params.put("amount", amount);
        // The password goes only into this body map; when pwd is null the body is posted empty.
        Map<String, String> body = new HashMap<String, String>();
        if (pwd != null) {
            body.put("pwd", pwd);
        }
        params.put("msg", msg);
        params.put("ext1", ext1);
        params.put("propId", propId);
        params.put("propNum", propNum);
        params.put("ext4", title);
        // noPassword is always turned into a non-null string, so the query always has at least one
        // parameter and never ends in a bare '?'.
        params.put("noPassword", String.valueOf(noPassword));
        // Extra keys come after the common ones; a key already present keeps its first position
        // but takes the extra value.
        if (extra != null) {
            params.putAll(extra);
        }
        StringBuilder url = new StringBuilder(getServiceUrl(context));
        url.append(PLACE_ORDER);
        // first decides whether '&' goes before a pair, so skipped null values never leave doubled
        // or leading separators.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value drops its whole key, e.g. getId=null leaves no getId in the query at
            // all.
            if (entry.getValue() == null) {
                continue;
            }
            if (!first) {
                url.append("&");
            }
            first = false;
            // Example: merId "BBS", merNum "12-34-56" gives merId=BBS&merNum=12-34-56 once each
            // value has been encoded.
            url.append(entry.getKey()).append("=").append(Utils.encodeURL(entry.getValue()));
        }
        // Sent as a POST so the password travels in the body while the other values stay in the
        // URL.
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookieOf(user), body, RewardResultBo.ENTITY_CREATOR);
    }

    /**
     * 打赏博文
     */
    public static ClientRecvObject rewardBlogEx(Context context, User user, String pwd, String blogId, int postId,
                                                String author, String payType, float amount, String msg, String ext1,
                                                String propId, String propNum, String title, int noPassword) {
        // The target is "blogId-postId", e.g. blog "abc" and post 7 give merNum "abc-7"; getId is
        // null, so no receiver id is sent.
        return placeOrder(context, user, pwd, MER_ID_BLOG, blogId + "-" + postId, null, author, payType,
                String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 打赏部落帖子
     */
    public static ClientRecvObject rewardBuluNoteEx(Context context, User user, String pwd, String noteId,
                                                    String categoryId, String author, String payType, float amount,
                                                    String msg, String ext1, String propId, String propNum,
                                                    String title, int noPassword) {
        // The tribe target is "categoryId-noteId", the same shape the forum uses for its threads.
        return placeOrder(context, user, pwd, MER_ID_BULUO, categoryId + "-" + noteId, null, author, payType,
                String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 打赏帖子的主贴或回复；isMain 为 true 时打赏主贴，isProp 为 true 时以道具名为标题
     */
    public static ClientRecvObject rewardNoteEx(Context context, User user, String pwd, String categoryId, int noteId,
                                                int replyId, String author, String payType, float amount, String msg,
                                                String ext1, String propId, String propNum, String title,
                                                int noPassword, boolean isMain, boolean isProp) {
        // replyId and the two flags are added after the common keys; the flags are sent as "1" or
        // "0".
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("replyId", String.valueOf(replyId));
        extra.put("isMain", isMain ? "1" : "0");
        extra.put("isProp", isProp ? "1" : "0");
        return placeOrder(context, user, pwd, MER_ID_NOTE, categoryId + "-" + noteId, null, author, payType,
                String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, extra);
    }

    /**
     * 打赏用户
     */
    public static ClientRecvObject rewardUserEx(Context context, User user, String pwd, int userId, String userName,
                                                String payType, float amount, String msg, String ext1, String propId,
                                                String propNum, String title, int noPassword) {
        // For a user reward both merNum and getId carry the same user id.
        return placeOrder(context, user, pwd, MER_ID_USER, String.valueOf(userId), String.valueOf(userId), userName,
                payType, String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 站短中打赏用户
     */
    public static ClientRecvObject rewardZhanDuanUserEx(Context context, User user, String pwd, int userId,
                                                        String userName, String payType, float amount, String msg,
                                                        String ext1, String propId, String propNum, String title,
                                                        int noPassword) {
        // Same mapping as rewardUserEx, but under the short-message category, so the server can
        // tell where the reward was given.
        return placeOrder(context, user, pwd, MER_ID_ZHANDUAN, String.valueOf(userId), String.valueOf(userId),
                userName, payType, String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 打赏微博
     */
    public static ClientRecvObject rewardTwitterEx(Context context, User user, String pwd, int userId, int twitterId,
                                                   String userName, String payType, float amount, String msg,
                                                   String ext1, String propId, String propNum, String title,
                                                   int noPassword) {
        // The target is the tweet id while getId is its author's id, so the two values differ
        // here.
        return placeOrder(context, user, pwd, MER_ID_TWITTER, String.valueOf(twitterId), String.valueOf(userId),
                userName, payType, String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 个人主页中打赏
     */
    public static ClientRecvObject rewardUserHomeEx(Context context, User user, String merNum, String pwd,
                                                    String receiveUserName, String payType, float amount, String msg,
                                                    String ext1, String propId, String propNum, String title,
                                                    int noPassword) {
        // The caller builds merNum itself; no receiver id is sent, only the receiver's name.
        return placeOrder(context, user, pwd, MER_ID_USER_HOME, merNum, null, receiveUserName, payType,
                String.valueOf(amount), msg, ext1, propId, propNum, title, noPassword, null);
    }

    /**
     * 打赏书的作者
     */
    public static ClientRecvObject rewardBookAuthor(Context context, User user, String pwd, String merId, String merNum,
                                                    String sign, String getName, String payType, float amount,
                                                    String msg, String ext1, String propId, String propNum,
                                                    String ext4, int noPassword) {
        // The caller's merId is used as given, and the sign value is appended after the common
        // parameters.
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("sign", sign);
        return placeOrder(context, user, pwd, merId, merNum, null, getName, payType, String.valueOf(amount), msg,
                ext1, propId, propNum, ext4, noPassword, extra);
    }

    /**
     * 购买帖子守护
     */
    public static ClientRecvObject rewardGuard(Context context, User user, String pwd, String merId, String merNum,
                                               String getName, String payType, int amount, String msg, String ext1,
                                               String propId, String propNum, String noteUrl, String noteTitle,
                                               int hasPassword) {
        // The caller's hasPassword int is passed into placeOrder's noPassword slot, and the note
        // link goes in as url.
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("url", noteUrl);
        return placeOrder(context, user, pwd, merId, merNum, null, getName, payType, String.valueOf(amount), msg,
                ext1, propId, propNum, noteTitle, hasPassword, extra);
    }

    /**
     * 用天涯分打赏用户
     */
    public static ClientRecvObject rewardFen(Context context, User user, User rewardUser, double amount, String pwd,
                                             int propNum) {
        // A float-free double amount is sent, e.g. 10.0 becomes "10.0"; channel, msg and the other
        // text fields are null and so left out of the query.
        return placeOrder(context, user, pwd, MER_ID_FEN, String.valueOf(rewardUser.getLoginId()),
                String.valueOf(rewardUser.getLoginId()), rewardUser.getUserName(), null, String.valueOf(amount),
                null, null, null, String.valueOf(propNum), null, 0, null);
    }

    /**
     * 付费私信：付费阅读一条私信
     */
    public static ClientRecvObject rewardMsg(Context context, User user, String pwd, int payType, String payReadId,
                                             int fromId, String fromName, int toId, String toName, double amount) {
        // The sender is added as fromId and fromName; the int payType becomes the channel value.
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("fromId", String.valueOf(fromId));
        extra.put("fromName", fromName);
        return placeOrder(context, user, pwd, MER_ID_MSG, payReadId, String.valueOf(toId), toName,
                String.valueOf(payType), String.valueOf(amount), null, null, null, null, null, 0, extra);
    }
    /**
     * 付费阅读帖子中的一条回复；orderId 为 "版块Id-帖子Id-回复Id"
     */
    public static ClientRecvObject rewardNoteReply(Context context, User user, String pwd, int payType, String orderId,
                                                   int fromId, String fromName, int toId, String toName, double amount,
                                                   String noteUrl, String noteTitle) {
        // Like rewardMsg, with the note link added as url and the title sent as ext4.
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("fromId", String.valueOf(fromId));
        extra.put("fromName", fromName);
        extra.put("url", noteUrl);
        return placeOrder(context, user, pwd, MER_ID_BBS_REPLY, orderId, String.valueOf(toId), toName,
                String.valueOf(payType), String.valueOf(amount), null, null, null, null, noteTitle, 0, extra);
    }
}
