/*
 * Builds request URLs and form maps for the microblog service and hands them to TyClientDataUtils,
 * returning its ClientRecvObject unchanged. Each method starts from the base URL from
 * ConfigurationFactory.getSetting(context) and appends one endpoint path constant. It then either
 * adds query parameters and issues a GET through getEntityBoList or getServerData, usually with an
 * entity creator that parses the reply, or fills a HashMap and POSTs it through
 * postDataFromServer. All members are static and no field is written after initialisation, so
 * calls need no particular order. The User argument supplies the cookie and, for writes, the
 * sender's id and name; several overloads funnel into getFeed and getFeedByUser, which turn a
 * filter code or flag set into filter query parameters.
 */
package cn.ralvonex.twitter.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.twitter.bo.NewTwitterCountBo;
import cn.ralvonex.twitter.bo.PopularUserList;
import cn.ralvonex.twitter.bo.ShortUrlBo;
import cn.ralvonex.twitter.bo.TwitterApproveList;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.twitter.bo.TwitterForwardTrailList;
import cn.ralvonex.twitter.bo.TwitterPraise;
import cn.ralvonex.twitter.config.TwitterConfigurationFactory;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 微天涯网络连接器
 */
public class TwitterConnector {

    private static final String TAG = "TwitterConnector"; // 日志标签名.
    // 新版本的twitter用到的一些常量：
    private static final String TW_NEWTWITTER = "q/release/insert"; // 发布新的微天下
    private static final String TW_SHARETWITTER = "q/release/share"; // 转发微天下
    private static final String TW_DELTWITTER = "q/release/deleteTweet"; // 删除微天下
    private static final String TW_GETTWITTER = "q/read/getFeed"; // 获得微天下列表
    private static final String TW_GETATME = "q/read/selectAtMeTweets"; // 获得@ME的微天下列表
    private static final String TW_GETTWITTERBYUSER = "q/read/selectFeedByUser"; // 获得指定用户的微天下列表
    private static final String TW_GETTWITTERBYID = "q/read/selectTweetById"; // 获得单个微天下
    private static final String TW_NEWCOMMENT = "q/comment/insert"; // 新增微天下评论
    private static final String TW_GETCOMMENT = "q/comment/selectRetweet"; // 获得某个微天下的评论列表
    private static final String TW_GETRECEIVEDCOMMENT = "q/comment/selectReceiveReTweet"; // 获得评论微天下列表
    /**
     * The trailing '?' belongs to the constant: methods using a path that ends in '?' append their
     * first parameter with no separator (getHotShareTw appends "pageNo=" directly), while paths
     * without it, such as TW_GETCOMMENT, get "?actId=" from the caller. Adding or removing the '?'
     * on any of these constants without changing its method breaks the query string.
     */
    private static final String TW_HOTSHARE = "q/read/selectHotShareTweet?"; // 获得热门微天下
    private static final String TW_POPULARUSER = "q/topUser/getTopUserAll?"; //获取热门用户
    private static final String TW_SHAREBBS = "q/release/shareTweetBbs"; // 将主题帖分享为微天下
    private static final String TW_SEARCH = "search/searchTw"; // 微天下的搜索功能
    private static final String TW_ISPRAISE = "proxy/qing/isApprove?"; //是否对微天下点赞
    private static final String TW_ADDPRAISE = "proxy/qing/addApprove?"; //微天下点赞
    private static final String TW_CANCLEPRAISE = "proxy/qing/cancelApprove?"; //微天下取消点赞
    private static final String TW_BIAOHONE_LIST = "proxy/qing/selectbiaohong?"; //微天下标红相关信息
    private static final String TW_NEW_TWEET_COUNT = "q/read/selectNewTweetCount?"; //获取最新微天下信息数目
    private static final String TW_APPROVE_LIST = "proxy/qing/selectAprList?"; //微天下点赞列表
    private static final String TW_FORWARD_TRAIL = "proxy/qing/selectShareNote?"; //微天下转发轨迹
    /**
     * SHORT_GET and LONG_GET have no trailing '?', so getShortUrl and getLongUrl append "?url="
     * themselves.
     */
    private static final String SHORT_GET = "q/read/shortUrl";
    private static final String LONG_GET = "q/read/longUrl";
    private static final String TW_SEND_COMMENT = "q/comment/selectSendReTweet";//微天下—查看我发送的评论
    // 微天下中hostShare端口参数days的取值
    private static final int HOTSHARETW_DAYS = 1;

    // 获取某个微天下的评论列表
    public static ClientRecvObject getComment(Context context, User loginUser, int actId, int actUserId, int pageSize,
                                              int pageNo) {
        // For actId 12, actUserId 34, pageSize 20 and pageNo 0 the URL becomes base +
        // "q/comment/selectRetweet?actId=12&actUserId=34&pageSize=20&pageNo=1".
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETCOMMENT);
        url.append("?actId=");
        url.append(actId);
        url.append("&actUserId=");
        url.append(actUserId);
        url.append("&pageSize=");
        url.append(pageSize);
        // A page number of zero or less is sent as page 1, so -3 and 0 both give "&pageNo=1".
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        // The request carries no cookie (null), and TwitterCommentBo.ENTITY_CREATOR parses each
        // comment in the returned list.
        return TyClientDataUtils.getEntityBoList(context, url.toString(), null, pageNo, pageSize, TwitterCommentBo.ENTITY_CREATOR);
    }

    // 发布微天下的某条评论
    public static ClientRecvObject newComment(Context context, User loginUser, int actId, int actUserId, String actUserName,
                                              int receivedUserId, String receivedUserName, String content, String appId, int shareActId,
                                              int shareActUserId, String shareActUserName, int type) {
        // A null appId is replaced by a fixed literal so the form always has an appId; an empty
        // string is not replaced and is sent as is.
        if (appId == null) {
            appId = "twitter";
        }
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_NEWCOMMENT);
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("actId", String.valueOf(actId));
        requestParams.put("actUserId", String.valueOf(actUserId));
        requestParams.put("actUserName", actUserName);
        // The optional numeric ids are sent only when positive, so 0 or a negative value leaves
        // the key out instead of sending "0".
        if (receivedUserId > 0) {
            requestParams.put("receivedUserId", String.valueOf(receivedUserId));
        }
        // Optional names are left out only when null; an empty string is still sent as an empty
        // value.
        if (receivedUserName != null) {
            requestParams.put("receivedUserName", receivedUserName);
        }
        requestParams.put("content", content);
        requestParams.put("appId", appId);
        if (shareActId > 0) {
            requestParams.put("shareActId", String.valueOf(shareActId));
        }
        if (shareActUserId > 0) {
            requestParams.put("shareActUserId", String.valueOf(shareActUserId));
        }
        if (shareActUserName != null) {
            requestParams.put("shareActUserName", shareActUserName);
        }
        requestParams.put("type", String.valueOf(type));
        // loginUser must be non-null here, because its login id, name and cookie are read
        // unconditionally.
        requestParams.put("userId", String.valueOf(loginUser.getLoginId()));
        requestParams.put("userName", loginUser.getUserName());

        return TyClientDataUtils.postDataFromServer(context, url.toString(), loginUser.getCookie(), requestParams, null);
    }

    // 获得微天下某个人列表
    public static ClientRecvObject getFeedByUser(Context context, User loginUser, int userId, int pageNo, int pageSize, String lastId,
                                                 boolean newBlog, boolean newRalvonex, boolean newQing) {
        // Delegates with filterBbs false, so no "&filterBbs=1" is added.
        return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, newBlog, newRalvonex, newQing, false);
    }

    public static ClientRecvObject getFeedByUser(Context context, User loginUser, int userId, int pageNo, int pageSize, String lastId,
                                                 boolean newBlog, boolean newRalvonex, boolean newQing, boolean filterBbs) {
        // Same URL shape as getFeed except for the leading userId; the flags map to filter keys as
        // newBlog to filterBlog, newRalvonex to filterTwitter, newQing to filterQing and filterBbs
        // to filterBbs.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETTWITTERBYUSER);
        url.append("?userId=");
        url.append(userId);
        url.append("&pageSize=");
        url.append(pageSize);
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        // lastId is appended verbatim as lastTime without encoding; null leaves the key out
        // entirely.
        if (lastId != null) {
            url.append("&lastTime=");
            url.append(lastId);
        }
        if (newBlog) {
            url.append("&filterBlog=1");
        }
        if (newRalvonex) {
            url.append("&filterTwitter=1");
        }
        if (newQing) {
            url.append("&filterQing=1");
        }
        if (filterBbs) {
            url.append("&filterBbs=1");
        }
        // 获取微天下时，需要将群组微天下过滤掉
        url.append("&filterGroups=1");
        // loginUser may be null here; the list is then requested with no cookie.
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        // Two creators are passed: TwitterBo.ENTITY_CREATOR for each item and
        // TwitterEntityBoList.ENTITY_CREATOR for the list wrapper.
        return TyClientDataUtils.getEntityBoList(context, url.toString(), cookie, pageNo, pageSize, TwitterBo.ENTITY_CREATOR, TwitterEntityBoList.ENTITY_CREATOR);
    }

    // 获得微天下某个人列表
    public static ClientRecvObject getUserTwitter(Context context, User loginUser, int userId, int pageNo, int pageSize, String lastId) {
        // Sets blog, qing and bbs flags but not newRalvonex, so the URL gains
        // "&filterBlog=1&filterQing=1&filterBbs=1&filterGroups=1".
        return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, true, false, true, true);
    }

    public static ClientRecvObject getUserRalvonexWithBbs(Context context, User loginUser, int userId, int pageNo, int pageSize, String lastId, boolean filterbbs) {
        // Sets all three content flags, including filterTwitter, and lets the caller decide on
        // filterBbs.
        return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, true, true, true, filterbbs);
    }

    // 查看我的@me微天下列表
    public static ClientRecvObject getAtMe(Context context, User loginUser, int pageSize, int pageNo) {
        // No user id is put in the URL; the cookie from loginUser, which must be non-null,
        // identifies whose mentions are fetched.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETATME);
        url.append("?pageSize=");
        url.append(pageSize);
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);

        // ENTITY_CREATOR_AT_ME is a separate parser from the ENTITY_CREATOR used by the feed
        // methods.
        return TyClientDataUtils.getEntityBoList(context, url.toString(), loginUser.getCookie(), pageNo, pageSize, TwitterBo.ENTITY_CREATOR_AT_ME);
    }

    //查看我的评论
    public static ClientRecvObject getReceivedComment(Context context, User loginUser, int pageSize, int pageNo) {
        // Like getAtMe, the list owner comes only from loginUser's cookie, and loginUser must be
        // non-null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETRECEIVEDCOMMENT);
        url.append("?pageSize=");
        url.append(pageSize);
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        return TyClientDataUtils.getEntityBoList(context, url.toString(), loginUser.getCookie(), pageNo, pageSize,
                TwitterCommentBo.ENTITY_CREATOR);
    }


    /**
     * 查询我发布的微天下评论
     *
     * @param context 上下文对象
     * @param user    当前用户对象
     * @param size    获取的记录数
     * @param pageNo  起始页码
     * @return 返回客户端获取数据对象
     */
    public static ClientRecvObject getSendReTweet(Context context, final User user, int size, int pageNo) {
        // Unlike getReceivedComment, the user is identified by a userId query parameter and no
        // cookie is sent; user must still be non-null for getLoginId.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_SEND_COMMENT);
        url.append("?pageSize=");
        url.append(size);
        url.append("&userId=");
        url.append(user.getLoginId());
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        // TwitterCommentBo.ENTITY_CREATOR is the same comment parser used by getComment and
        // getReceivedComment.
        return TyClientDataUtils.getEntityBoList(context, url.toString(), null, pageNo, size, TwitterCommentBo.ENTITY_CREATOR);
    }

    // 转发微天下方法，参数appId用来区分转发的内容类型
    public static ClientRecvObject shareTwitter(final Context context, final User user, final String title, final int sharedId, final int sharedUserId, final int parentId, final int parentUserId, final int sourceType, final String appId) {
        // Posts a form with the user's cookie; user must be non-null because its id, name and
        // cookie are read.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_SHARETWITTER);
        final Map<String, String> requestParams = new HashMap<String, String>();
        // 分享微天下:
        requestParams.put("appId", appId);
        // The text goes under a different key depending on appId: with appId "qing" and title "hi"
        // the form holds body=hi and no title key, while any other appId, including null, sends
        // title=hi.
        if ("qing".equals(appId)) {
            requestParams.put("body", title);
        } else {
            requestParams.put("title", title);
        }
        requestParams.put("sharedId", String.valueOf(sharedId));
        requestParams.put("sharedUserId", String.valueOf(sharedUserId));
        requestParams.put("parentId", String.valueOf(parentId));
        requestParams.put("parentUserId", String.valueOf(parentUserId));
        // sourceType is sent under the key "type".
        requestParams.put("type", String.valueOf(sourceType));
        requestParams.put("userId", String.valueOf(user.getLoginId()));
        requestParams.put("userName", user.getUserName());
        // sourceName is fixed, so every share made through this method reports the same client
        // source.
        requestParams.put("sourceName", "Android客户端");
        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestParams, null);
    }

    // 新建微天下话题方法
    public static ClientRecvObject newRalvonex(final Context context, final String body, final String image, final User user,
                                             final String sourceAddress) {
        // Passes empty title and tag, which the emptiness checks in the seven-argument overload
        // skip, so neither key is sent.
        return newRalvonexWithOptionalParams(context, body, image, user, sourceAddress, "", "");
    }

    // 新建微天下话题方法，可带标题
    public static ClientRecvObject newRalvonexWithOptionalParams(final Context context, final String body, final String image, final User user,
                                                               final String sourceAddress, final String title) {
        // Passes an empty tag, which TextUtils.isEmpty rejects, so only a non-empty title is
        // added.
        return newRalvonexWithOptionalParams(context, body, image, user, sourceAddress, title, "");
    }

    public static ClientRecvObject newRalvonexWithTitleAndTag(final Context context, final String body, final String image, final User user,
                                                            final String sourceAddress, final String title, final String tag) {
        // This delegates to newRalvonexWithOptionalParams with the same arguments, so the two entry
        // points send identical requests.
        return newRalvonexWithOptionalParams(context, body, image, user, sourceAddress, title, tag);
    }

    // 新建微天下话题方法，可带标题和标签
    public static ClientRecvObject newRalvonexWithOptionalParams(final Context context, final String body, final String image, final User user,
                                                               final String sourceAddress, final String title, final String tag) {
        // This seven-argument overload is where all newRalvonex variants end up; it POSTs with the
        // user's cookie, and user must be non-null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_NEWTWITTER);
        final Map<String, String> requestParams = new HashMap<String, String>();
        // appId is fixed to "qing" here, whereas newTwitter reads it from
        // TwitterConfigurationFactory.
        requestParams.put("appId", "qing");
        // title is added only when StringUtils.isNotEmpty accepts it, so empty titles from the
        // shorter overloads are dropped.
        if (StringUtils.isNotEmpty(title)) {
            requestParams.put("title", title);
        }
        // body and image are put unconditionally, even when null.
        requestParams.put("body", body);
        requestParams.put("image", image);
        requestParams.put("userId", String.valueOf(user.getLoginId()));
        requestParams.put("userName", user.getUserName());
        if (StringUtils.isNotEmpty(sourceAddress)) {
            requestParams.put("sourceAddress", sourceAddress);
        }
        // TextUtils.isEmpty is true for null or zero length, so the tag key appears only for a
        // non-empty tag.
        if (!TextUtils.isEmpty(tag)) {
            requestParams.put("tag", tag);
        }
        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestParams, null);
    }

    /**
     * Posts to the same endpoint as newRalvonexWithOptionalParams but sends the text as "title"
     * with no body, and takes appId from the Twitter configuration.
     */
    public static ClientRecvObject newTwitter(final Context context, final String title, final String image, final User user,
                                              final String sourceAddress) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_NEWTWITTER);
        final Map<String, String> requestParams = new HashMap<String, String>();
        // 新建微天下
        requestParams.put("appId", TwitterConfigurationFactory.getSetting(context).getAppId());
        requestParams.put("title", title);
        requestParams.put("image", image);
        requestParams.put("userId", String.valueOf(user.getLoginId()));
        requestParams.put("userName", user.getUserName());
        if (StringUtils.isNotEmpty(sourceAddress)) {
            requestParams.put("sourceAddress", sourceAddress);
        }
        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestParams, null);
    }

    // 把主题帖分享为微天下使用
    public static ClientRecvObject shareBBS(final Context context, final User user, final String partId, final int composeId, final String title, final String image) {
        // Posts a form with the user's cookie; user must be non-null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_SHAREBBS);
        final Map<String, String> requestParams = new HashMap<String, String>();
        // categoryId为版块的id, noteId为文章id
        requestParams.put("title", title);
        // partId is already a String and goes in as categoryId, while the int composeId is
        // converted and sent as noteId.
        requestParams.put("categoryId", partId);
        requestParams.put("noteId", String.valueOf(composeId));
        // image is left out when null or empty.
        if (!TextUtils.isEmpty(image)) {
            requestParams.put("image", image);
        }
        requestParams.put("userId", String.valueOf(user.getLoginId()));
        requestParams.put("userName", user.getUserName());

        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestParams, null);
    }

    // 删除微天下
    public static ClientRecvObject deleteTwitter(final Context context, final int delId, final int delUserId, final User user) {
        // Only the post id and delUserId are sent; user is read only for its cookie and must be
        // non-null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_DELTWITTER);
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", String.valueOf(delId));
        requestParams.put("delUserId", String.valueOf(delUserId));
        return TyClientDataUtils.postDataFromServer(context, url.toString(), user.getCookie(), requestParams, null);
    }

    // 获得微天下列表
    public static ClientRecvObject getFeed(Context context, User loginUser, int pageNo, int pageSize, String lastId, int filter) {
        //根据filter的值不同来过滤不同的微天下内容
        //过滤规则是：newBlog表示博客，newTianya表示论坛，newQing表示有美言，newBbs表示主题帖自动导入
        if (filter == 1) {
            // Code 1, the value of GETBBSONLY, sets only the bbs flag, so the URL gains
            // "&filterBbs=1" plus the fixed "&filterGroups=1".
            return getFeed(context, loginUser, pageNo, pageSize, lastId, false, false, false, true);
        } else if (filter == 2) {
            // Code 2, the value of GETBLOGONLY, sets only the blog flag, giving "&filterBlog=1".
            return getFeed(context, loginUser, pageNo, pageSize, lastId, true, false, false, false);
        } else if (filter == 3) {
            // Code 3, the value of GETSUIJIONLY, sets only the qing flag, giving "&filterQing=1".
            return getFeed(context, loginUser, pageNo, pageSize, lastId, false, false, true, false);
        } else {
            // Any other code, including GETALL (0) and values such as 7 or -1, sets blog, qing and
            // bbs. No branch here sets newRalvonex, so filterTwitter is never sent through this
            // overload.
            return getFeed(context, loginUser, pageNo, pageSize, lastId, true, false, true, true);
        }
    }

    // 获得微天下某人列表
    public static ClientRecvObject getFeedByUser(Context context, User loginUser, int userId, int pageNo, int pageSize, String lastId, int filter) {
        //根据filter的值不同来过滤不同的微天下内容
        //过滤规则是：newBlog表示博客，newTianya表示论坛，newQing表示有美言，newBbs表示主题帖自动导入
        if (filter == 1) {
            // Same code-to-flag mapping as getFeed(int): 1 sets bbs only, 2 blog only, 3 qing
            // only, and any other value blog, qing and bbs, never filterTwitter.
            return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, false, false, false, true);
        } else if (filter == 2) {
            return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, true, false, false, false);
        } else if (filter == 3) {
            return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, false, false, true, false);
        } else {
            return getFeedByUser(context, loginUser, userId, pageNo, pageSize, lastId, true, false, true, true);
        }
    }

    // 根据id获取微天下
    public static ClientRecvObject getFeedById(Context context, int id, int userId, User loginUser) {
        // For id 7 and userId 3 the URL is base + "q/read/selectTweetById?userId=3&id=7"; the
        // reply is parsed as a single TwitterBo rather than a list.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETTWITTERBYID);
        url.append("?userId=");
        url.append(userId);
        url.append("&id=");
        url.append(id);
        // loginUser may be null, in which case the post is requested without a cookie.
        String cookie = null;
        if (loginUser != null) {
            cookie = loginUser.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, TwitterBo.ENTITY_CREATOR);
    }

    // 获得微天下列表
    public static ClientRecvObject getFeed(Context context, User loginUser, int pageNo, int pageSize, String lastId, boolean newBlog,
                                           boolean newRalvonex, boolean newQing, boolean newBbs) {
        // Target of every getFeed overload and of getUserFeed; there is no userId parameter, so
        // the feed owner comes from the cookie.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETTWITTER);
        url.append("?pageSize=");
        url.append(pageSize);
        // Pages below 1 are sent as 1, for example pageNo 0 gives "&pageNo=1".
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        if (lastId != null) {
            url.append("&lastTime=");
            url.append(lastId);
        }
        if (newBlog) {
            url.append("&filterBlog=1");
        }
        if (newRalvonex) {
            url.append("&filterTwitter=1");
        }
        if (newQing) {
            url.append("&filterQing=1");
        }
        if (newBbs) {
            url.append("&filterBbs=1");
        }

        // 获取微天下时，需要将群组微天下过滤掉
        url.append("&filterGroups=1");
        // loginUser is dereferenced for its cookie, so unlike getFeedByUser this method needs a
        // non-null user.
        return TyClientDataUtils.getEntityBoList(context, url.toString(), loginUser.getCookie(), pageNo, pageSize, TwitterBo.ENTITY_CREATOR,
                TwitterEntityBoList.ENTITY_CREATOR);
    }

    // 获得微天下列表
    public static ClientRecvObject getUserFeed(Context context, User loginUser, int pageNo, int pageSize, String lastId) {
        // Uses the same flags as the default branch of getFeed(int), so it matches getFeed with
        // filter GETALL.
        return getFeed(context, loginUser, pageNo, pageSize, lastId, true, false, true, true);
    }

    // 获取微天下搜索相关信息
    public static ClientRecvObject searchTw(Context context, int searchCount, int pageNo, String queryString) {
        // Sends no cookie; searchCount is used both as the pageSize parameter and as the page size
        // given to getEntityBoList.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_SEARCH);
        url.append("?pageSize=");
        url.append(searchCount);
        final int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=");
        url.append(page);
        final String appId = "twitter";
        url.append("&appId=" + appId);
        // The query text is passed through Utils.encodeURL before being appended, while the other
        // parameters here are numbers or a fixed literal.
        url.append("&word=" + Utils.encodeURL(queryString));
        return TyClientDataUtils.getEntityBoList(context, url.toString(), null, pageNo, searchCount, TwitterBo.ENTITY_CREATOR);
    }

    // 获得热门微天下:days 表示统计天数，filterblog 表示过滤掉博客信息，filterQing 表示过滤掉有美言信息
    public static ClientRecvObject getHotShareTw(Context context, int pageNo, int pageSize) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_HOTSHARE);
        // pageNo is appended as given, without the clamp to 1 used in the other list methods, so 0
        // is sent as "pageNo=0".
        url.append("pageNo=");
        url.append(pageNo);
        url.append("&pageSize=");
        url.append(pageSize);
        url.append("&days=");
        // days is always HOTSHARETW_DAYS, which is 1, so callers cannot choose the counting
        // window.
        url.append(HOTSHARETW_DAYS);
        url.append("&filterBlog=1");//过滤博客
        url.append("&filterQing=1");//过滤有美言
        url.append("&filterBbs=1");//过滤论坛主题帖自动导入
        // 获取微天下列表的时候，也需要将群组微天下过滤了
        url.append("&filterGroups=1");

        return TyClientDataUtils.getEntityBoList(context, url.toString(), null, pageNo, pageSize, TwitterBo.ENTITY_CREATOR, TwitterEntityBoList.ENTITY_CREATOR);
    }

    //获得热门用户
    public static ClientRecvObject getPopularUsers(Context context, int pageNo, int pageSize) {
        // Uses the getServerData overload without a cookie; the reply is parsed as one
        // PopularUserList rather than paged item by item.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_POPULARUSER);
        url.append("pageNo=");
        url.append(pageNo);
        url.append("&pageSize=");
        url.append(pageSize);

        // pageNo and pageSize are sent unchanged, with no lower bound on the page.
        return TyClientDataUtils.getServerData(context, url.toString(), PopularUserList.ENTITY_CREATOR);
    }

    //查询点赞标红的条目
    public static ClientRecvObject getBiaohongList(Context context, User user) {
        // No query parameters follow the path, so the URL ends with the constant's trailing '?'.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_BIAOHONE_LIST);

        // Passes null where other calls pass an entity creator; user must be non-null for its
        // cookie.
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), null);
    }

    //查询收到的点赞列表
    public static ClientRecvObject getPraiseList(Context context, int pageSize, int pageNo, User user) {
        // TW_GETPRAISE is declared further down the class; Java allows a static constant to be
        // used in a method body before its declaration.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_GETPRAISE);
        url.append("pageSize=");
        url.append(pageSize);
        // The parameter itself is reassigned, so unlike most list methods both the URL and
        // getEntityBoList receive the clamped value: pageNo 0 becomes 1 in both places.
        if (pageNo < 1) {
            pageNo = 1;
        }
        url.append("&pageNo=");
        url.append(pageNo);
        // A null user is allowed and leads to a request without a cookie.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityBoList(context, url.toString(), cookie, pageNo, pageSize, TwitterPraise.ENTITY_CREATOR);
    }

    //是否已经赞过
    public static ClientRecvObject isPraise(Context context, int activityId, int activityUserId, User user) {
        // Builds "activityId=...&activityUserId=..." directly after the path's '?' and reads the
        // reply with a null creator; user may be null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_ISPRAISE);
        url.append("activityId=");
        url.append(activityId);
        url.append("&activityUserId=");
        url.append(activityUserId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    //点赞
    public static ClientRecvObject addPraise(Context context, int activityId, int activityUserId, User user) {
        // Delegates with empty platform strings, which addApprove's TextUtils.isEmpty checks drop,
        // so no sourceLink or sourceName is sent.
        return addApprove(context, user, activityId, activityUserId, "", "");
    }

    //取消点赞
    public static ClientRecvObject canclePraise(Context context, int activityId, int activityUserId, User user) {
        // Same query shape as isPraise on a different path, and also issued as a GET through
        // getServerData; user may be null.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_CANCLEPRAISE);
        url.append("activityId=");
        url.append(activityId);
        url.append("&activityUserId=");
        url.append(activityUserId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    //获取最新微天下信息数目
    public static ClientRecvObject getNewTweetCount(Context context, User user, long preTime) {
        // The parsed reply is a NewTwitterCountBo; user must be non-null because its cookie is
        // read directly.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_NEW_TWEET_COUNT);
        // preTime is sent only when positive; with 0 the URL ends at "selectNewTweetCount?" with
        // an empty query.
        if (preTime > 0) {
            url.append("preTime=");
            url.append(preTime + "");
        }
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), NewTwitterCountBo.ENTITY_CREATOR);
    }

    /**
     * 长链接转短链接
     *
     * @param context 上下文
     * @param longUrl 长链接
     * @param user    用户
     * @return 返回对象
     */
    public static ClientRecvObject getShortUrl(final Context context, String longUrl, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SHORT_GET);
        url.append("?url=");
        // longUrl is URL-encoded so that its own query string or fragment stays inside the value.
        url.append(URLEncoder.encode(longUrl));
        // The reply is parsed with ShortUrlBo.ENTITY_CREATOR, the same creator getLongUrl uses;
        // user must be non-null.
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), ShortUrlBo.ENTITY_CREATOR);
    }

    /**
     * 短链接转长链接
     *
     * @param context  上下文
     * @param shortUrl 短链接
     * @param user     用户
     * @return 返回对象
     */
    public static ClientRecvObject getLongUrl(final Context context, String shortUrl, final User user) {
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(LONG_GET);
        url.append("?url=");
        // Encoded the same way as in getShortUrl; the single-argument URLEncoder.encode applies
        // form encoding, so a space becomes '+'.
        url.append(URLEncoder.encode(shortUrl));
        // Shares ShortUrlBo.ENTITY_CREATOR with getShortUrl, so both directions return the same
        // object type.
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), ShortUrlBo.ENTITY_CREATOR);
    }

    /**
     * 微天下点赞方法
     *
     * @param context        上下文
     * @param user           用户
     * @param activeId       微天下主键
     * @param activeUserId   微天下作者编号
     * @param platformId     平台来源ID
     * @param platformSource 平台来源描述
     * @return 返回执行结果
     */
    public static ClientRecvObject addApprove(Context context, User user, int activeId, int activeUserId, String platformId, String platformSource) {
        // For activeId 5, activeUserId 9 and empty platform strings the URL is base +
        // "proxy/qing/addApprove?activityId=5&activityUserId=9".
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_ADDPRAISE);
        url.append("activityId=");
        url.append(activeId);
        url.append("&activityUserId=");
        url.append(activeUserId);
        // platformId is sent as sourceLink and platformSource as sourceName, each only when
        // non-empty and each appended verbatim without encoding.
        if (!TextUtils.isEmpty(platformId)) {
            url.append("&sourceLink=");
            url.append(platformId);
        }
        if (!TextUtils.isEmpty(platformSource)) {
            url.append("&sourceName=");
            url.append(platformSource);
        }
        // A null user is allowed and sends the request without a cookie.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 微天下点赞列表
     *
     * @param context      上下文
     * @param user         用户
     * @param activityId   微天下主键
     * @param activityUser 微天下作者编号
     * @param pageSize     分页大小
     * @param pageNo       页码
     * @return 返回对象
     */
    public static ClientRecvObject getTwitterApproveList(Context context, User user, int activityId, int activityUser, int pageSize, int pageNo) {
        // pageNo and pageSize are appended as given, with no clamp; user must be non-null for its
        // cookie.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_APPROVE_LIST);
        url.append("activityId=");
        url.append(activityId);
        url.append("&activityUserId=");
        url.append(activityUser);
        url.append("&pageSize=");
        url.append(pageSize);
        url.append("&pageNo=");
        url.append(pageNo);
        // The reply is parsed as one TwitterApproveList.
        return TyClientDataUtils.getServerData(context, url.toString(), user.getCookie(), TwitterApproveList.ENTITY_CREATOR);
    }

    /**
     * 微天下转发轨迹
     *
     * @param context  上下文
     * @param id       微天下主键
     * @param user     用户
     * @param pageSize 分页大小
     * @param pageNo   页码
     * @return 返回对象
     */
    public static ClientRecvObject getTwitterForwardTrail(Context context, int id, String user, int pageSize, int pageNo) {
        // Here the user argument is a String and is appended verbatim as userId; no cookie is
        // sent.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_FORWARD_TRAIL);
        url.append("id=");
        url.append(id);
        url.append("&userId=");
        url.append(user);
        url.append("&pageSize=");
        url.append(pageSize);
        url.append("&pageNo=");
        url.append(pageNo);
        // pageNo is not clamped, and the reply is parsed as one TwitterForwardTrailList.
        return TyClientDataUtils.getServerData(context, url.toString(), TwitterForwardTrailList.ENTITY_CREATOR);
    }

    private static final String TW_COMMENTANDFORWARD = "q/comment/shareAndRetweet";

    /**
     * The values of GETALL and the GET...ONLY constants match the codes tested by getFeed(int) and
     * getFeedByUser(int); 0 falls into their final else branch.
     */
    public static final int GETALL = 0;


    /**
     * Value 1 selects the branch that sets only the bbs flag in both filter-code overloads.
     */
    public static final int GETBBSONLY = 1;

    /**
     * @category 只查询博客
     */
    public static final int GETBLOGONLY = 2;

    /**
     * @category 只查询微天下
     */
    public static final int GETSUIJIONLY = 3;

    // 获取赞得数目
    private static final String TW_GETPRAISE = "proxy/qing/getRcvApprove?";
    //更新赞的数目
    private static final String TW_UPDATEPRAISE = "proxy/qing/updateAprCount?";

    /**
     * 更新点赞数量
     *
     * @param context 上下文
     * @param count 点赞数额
     * @param user 用户
     * @return 返回执行结果
     */
    public static ClientRecvObject updatePraiseCount(Context context, int count, User user) {
        // count is appended verbatim as "count=" right after the path's '?', and the update is
        // issued as a GET with a null creator.
        final StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(TW_UPDATEPRAISE);
        url.append("count=");
        url.append(count);
        // A null user is allowed, and the request is then sent without a cookie.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
