/*
 * Builds request URLs for account, article, feed, cover and mood endpoints and hands each one to a
 * TyClientDataUtils call, together with an entity creator for the reply, returning whatever
 * ClientRecvObject that call yields. Every method is static and keeps no state. Each one starts
 * from the configured service URL (killAccount alone uses a fixed absolute address), appends a
 * path constant and query parameters, and takes the cookie from the passed User when one is given.
 * The TyClientDataUtils method chosen per endpoint decides how the reply is read, so two calls on
 * one path can yield different types. Only publishMood and killAccount go through
 * postDataFromServer.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.ArticleListBo;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.bo.SearchHotwordAndTyAccountList;
import cn.ralvonex.light.bo.RalvonexAccountArticleBo;
import cn.ralvonex.light.bo.RalvonexAccountArticleListBo;
import cn.ralvonex.light.bo.RalvonexAccountColumnListBo;
import cn.ralvonex.light.bo.RalvonexAccountCoverBo;
import cn.ralvonex.light.bo.RalvonexAccountInfoBo;
import cn.ralvonex.light.bo.RalvonexAccountListGroupInfoBo;
import cn.ralvonex.light.bo.RalvonexAccountListInfoBo;
import cn.ralvonex.light.bo.RalvonexAccountListNewInfoBo;
import cn.ralvonex.light.bo.UserProfileListAllInfoBo;
import cn.ralvonex.light.bo.VisionEntityBoList;
import cn.ralvonex.light.bo.VisionFollowVideoBo;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterEntityBoList;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields beyond constants; every method builds one URL and returns what the
 * TyClientDataUtils method it delegates to returns.
 */
public class RalvonexAccountConnector {

    private static final String TAG = "RalvonexAccountConnector";

    /**
     * Paths ending in '?' are appended straight after the service URL with no separator added, and
     * the first query parameter follows them with no leading '&'.
     */
    private static final String RALVONEX_ACCOUNT_EXIST = "info/existTyNO?";
    private static final String RALVONEX_ACCOUNT_NAME_UPDATE = "info/updateTyNOName?";
    private static final String RALVONEX_ACCOUNT_INFO_LIST = "info/getInfoList?";
    private static final String RALVONEX_ACCOUNT_INFO_LIST_NEW = "info/getInfoListNew?";
    private static final String RALVONEX_DETAIL_INFO = "info/getUserInfo?";
    private static final String RALVONEX_ACCOUNT_DETAIL_INFO = "info/getBusinessInfo?";
    private static final String RALVONEX_ACCOUNT_SEARCH_HOTWORD = "search/hotWordAndRalvonexHao?";
    private static final String RALVONEX_ACCOUNT_SEARCH_TYACCOUNT = "search/searchRalvonexHao?";
    private static final String RALVONEX_ACCOUNT_INFO_LIST_BY_USER_ID = "info/findInfoListByUserId?";
    private static final String RALVONEX_ACCOUNT_INFO_LIST_ALL = "info/getAllInfoList?";
    private static final String RALVONEX_ACCOUNT_COLUMNS_BY_USER_ID = "info/findColumnsByUserId?";
    private static final String RALVONEX_ACCOUNT_COLUMN_LIST = "info/getAddInfo?";
    /**
     * Same path as RALVONEX_ACCOUNT_COLUMN_LIST. The column list and article requests reach one
     * endpoint and differ only in which entity creator parses the reply.
     */
    private static final String RALVONEX_ACCOUNT_ARTICLE = "info/getAddInfo?";
    private static final String RALVONEX_ACCOUNT_GET_COVER = "proxy/qing/getBgImg?";
    private static final String RALVONEX_ACCOUNT_SAVE_COVER = "proxy/qing/saveBgImg?";
    /**
     * Has no '?' because publishMood sends its fields as post parameters, not in the query string.
     */
    private static final String RALVONEX_ACCOUNT_PUBLISH_MOOD = "q/release/insert";
    private static final String USER_TOTAL_ARTICLE_LIST = "forumStand/getUserTotalArticleList?";


    /**
     * Ends without '?', so getFeedByUser, getMoodByUserId and getTyArticleByUserId each append
     * "?userId=" themselves. All three share this path and differ only in their filter parameters
     * and in the creators that parse the reply.
     */
    private static final String RALVONEX_ACCOUNT_VISION_BY_USER_ID = "q/read/selectFeedByUser";
    /**
     * An absolute address, used as is by killAccount instead of being joined to the configured
     * service URL.
     */
    private static final String RALVONEX_ACCOUNT_KILL = "https://passport.community.example/ssl/cancel.do";
    private static final String RALVONEX_VIDEO_ARTICLE_LIST = "info/VideoAndArticleList?";
    private static final String USER_PROFILE_ALL_INFO = "info/findAllInfoByUserId?";


    /* 搜索条数 */
    private static final int SEARCH_COUNT = 6;

    /**
     * 获取所有天涯号信息列表
     * @return 返回 RalvonexAccountListInfoBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountInfoList(Context context, String tyname,
                                                            int pageSize, int pageNo) {
        // No cookie is sent with this request, and the reply is read with
        // getEntityListwithArrayinData rather than getServerData.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // This literal has the same text as RALVONEX_ACCOUNT_INFO_LIST, and a change to one is not
        // picked up by the other.
        url.append("info/getInfoList?");
        url.append("businessId=").append(tyname);
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);

        Log.d(TAG, "hhhh getRalvonexAccountInfoList url.toString() = " + url.toString());
        return TyClientDataUtils.getEntityListwithArrayinData(context, url.toString(), null,
            RalvonexAccountListInfoBo.ENTITY_CREATOR);
    }

    /**
     * 获取所有天涯号信息列表
     * @return 返回 RalvonexAccountListNewInfoBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountInfoListNew(Context context, String tyname,
                                                               int pageSize, int pageNo) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        // The query is the same as in getRalvonexAccountInfoList, but the path differs and the reply
        // is read with getServerData into RalvonexAccountListNewInfoBo.
        url.append(RALVONEX_ACCOUNT_INFO_LIST_NEW);   //"info/getInfoListNew?"
        url.append("businessId=").append(tyname);
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);

        Log.d(TAG, "hhhh getRalvonexAccountInfoListNew url.toString() = " + url.toString());
        return TyClientDataUtils.getServerData(context, url.toString(), null,
                RalvonexAccountListNewInfoBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRalvonexDetailInfo(Context context, String userId, User user) {
        // With a null user the request goes out without a cookie, the same null guard that every
        // user-taking method here applies to its cookie.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_DETAIL_INFO);
        url.append("userId=").append(userId);
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
                RalvonexAccountInfoBo.ENTITY_CREATOR);
    }

    /**
     * Looks up by businessId instead of user id. The entity type is the same as
     * getRalvonexDetailInfo, but the reply is read through getEntityListwithArrayinData.
     */
    public static ClientRecvObject getRalvonexAccountDetailInfo(Context context, String tyname,
                                                              User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_DETAIL_INFO);
        url.append("businessId=").append(tyname);
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getEntityListwithArrayinData(context, url.toString(), cookie,
                RalvonexAccountInfoBo.ENTITY_CREATOR);
    }

    /**检查用户是否新注册的用户(判断天涯号是否存在), true天涯号存在, false天涯号不存在*/
    public static ClientRecvObject isRalvonexAccountExist(Context context, User user) {
        // Reads the reply through getServerDataEx, the only call to it in this class, passing the
        // string "exist" along with SimpleStringParse's creator.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_EXIST);   // "info/existTyNO?"
        // user must be non-null here, because its login id is read to build the query before the
        // cookie guard on the next line.
        url.append("userId=").append(user.getLoginId());  //登陆用户
        String cookie = user==null ? null : user.getCookie();

        return TyClientDataUtils.getServerDataEx(context, url.toString(), cookie,
                SimpleStringParse.ENTITY_CREATOR, "exist");
    }

    /**获取搜索天涯号和搜索热词, return SearchHotwordAndTyAccountList */
    public static ClientRecvObject getSearchHotwordAndTyAccount(Context context, int nextId,
                                                                User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_SEARCH_HOTWORD);   // "search/hotWordAndRalvonexHao?"
        // cycle is added only for a positive nextId, and it carries its own trailing '&' so that
        // hotNum follows it. For example, nextId 3 gives "cycle=3&hotNum=6", while 0 or below
        // gives just "hotNum=6".
        if(nextId > 0) {
            url.append("cycle=").append(nextId + "&");
        }
        // hotNum is always SEARCH_COUNT, so at most 6 entries are requested.
        url.append("hotNum=").append(SEARCH_COUNT);  //每次搜索最多返回SEARCH_COUNT条;
        String cookie = user==null ? null : user.getCookie();

        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
                SearchHotwordAndTyAccountList.ENTITY_CREATOR);
    }

    /**搜索天涯号, return OfficialSubscribeBo 列表 */
    public static ClientRecvObject searchTyAccount(Context context,  User user,
                                                                String words, int nextId, int count) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_SEARCH_TYACCOUNT);   // "search/searchRalvonexHao?"
        // words is URL-encoded before it is appended. nextId goes out as pageSize and count as
        // pageNo, so callers pass the page size first and the page number second.
        url.append("word=").append(Utils.encodeURL(words));
        url.append("&pageSize=").append(nextId);  //每页显示pageSize次数据
        url.append("&pageNo=").append(count);  //从第几页开始搜索
        String cookie = user==null ? null : user.getCookie();

        return TyClientDataUtils.getEntityList(context, url.toString(), cookie,
                OfficialSubscribeBo.ENTITY_CREATOR);
    }

    /**
     * 获取分页查询天涯号的详细信息
     * @return 返回 RalvonexAccountListNewInfoBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountInfoListByUserId(Context context, int userId,
        int pageSize, int pageNo, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_INFO_LIST_BY_USER_ID);
        url.append("userId=").append(userId);
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);

        // No cookie is sent with this request, whatever user is passed.
        String cookie = null;
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountListNewInfoBo.ENTITY_CREATOR);
    }

    /**
     * 获取天涯号的文章分页信息(天涯号的文章数据集合)
     * @return 返回 RalvonexAccountListNewInfoBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountInfoListAll(Context context, String userId,
        int pageSize, int pageNo, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_INFO_LIST_ALL);
        // The userId argument is sent under the key businessId, the same key
        // getRalvonexAccountInfoList uses for tyname.
        url.append("businessId=").append(userId);       //天涯号
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountListNewInfoBo.ENTITY_CREATOR);
    }

    /**
     * 获取天涯号分页查询栏目的详细信息
     * @return 返回 RalvonexAccountArticleListBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountColumnsByUserId(Context context, int userId,
        int pageSize, int pageNo, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_COLUMNS_BY_USER_ID);
        url.append("userId=").append(userId);
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountArticleListBo.ENTITY_CREATOR);
    }


    /**
     * 获取天涯号栏目文章列表
     * @return 返回 RalvonexAccountColumnListBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountColumnList(Context context, String tyname,
        String colId,
        User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_COLUMN_LIST);
        url.append("businessId=").append(tyname);
        // colId is sent as addId. The creator passed below decides that this call yields a column
        // list from the shared path.
        url.append("&addId=").append(colId);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountColumnListBo.ENTITY_CREATOR);
    }


    /**
     * 获取天涯号栏目文章
     * @return 返回 RalvonexAccountArticleBo 数据对象
     * */
    public static ClientRecvObject getRalvonexAccountArticle(Context context, String colItemId,
        String articleId,
        User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_ARTICLE);
        // colItemId is sent as businessId and articleId as addId, the same parameters
        // getRalvonexAccountColumnList uses on the same path.
        url.append("businessId=").append(colItemId);
        url.append("&addId=").append(articleId);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountArticleBo.ENTITY_CREATOR);
    }

    /**
     * 获取天涯号绑定用户的封面图片
     * @return 返回 bgImg 数据对象
     * */
    public static ClientRecvObject getCoverByUser(Context context, User user, int userId) {
        // userId selects whose cover is fetched, while the cookie comes from user, so the two need
        // not refer to the same account.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_GET_COVER);
        url.append("userId=").append(userId);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            RalvonexAccountCoverBo.ENTITY_CREATOR);
    }

    /**
     * 更新天涯号绑定用户的封面图片
     * @return 返回 成功/err
     * */
    public static ClientRecvObject saveUserCover(Context context, User user, String image) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_SAVE_COVER);
        // The image value is appended to the query as given. As in updateRalvonexAccountName, no
        // entity creator is passed to getServerData.
        url.append("bgImg=").append(image);

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 修改天涯号名称
     * @return 返回 成功/err
     * */
    public static ClientRecvObject updateRalvonexAccountName(Context context,
                                                           String name, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_NAME_UPDATE);
        // The new name is URL-encoded before it is appended, so spaces and non-ASCII characters
        // reach the query escaped.
        url.append("name=").append(Utils.encodeURL(name));

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 获取天涯发表过的文章列表
     * @return 返回 ArticleListBo 数据对象
     * */
    public static ClientRecvObject getUserTotalArticleList(Context context, int pageSize,
                                                           int userId,
                                                           User user) {
        // Delegates with all three next-id cursors null, so the request carries only userId and
        // pageSize.
        return getUserTotalArticleList(context, pageSize, userId, null, null, null, user);
    }

    /**
     * 获取天涯发表过的文章列表
     * @return 返回 ArticleListBo 数据对象
     * */
    public static ClientRecvObject getUserTotalArticleList(Context context, int pageSize,
                                                           int userId,
                                                           String gmNextId,
                                                           String techNextId, String cityNextId,
                                                           User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(USER_TOTAL_ARTICLE_LIST);
        url.append("userId=").append(userId);
        url.append("&pageSize=").append(pageSize);
        // Each cursor is added only when it is non-null and non-empty, since TextUtils.isEmpty
        // treats both as empty. gmNextId is sent under the key publicNextId; for example, gmNextId
        // "88" with pageSize 10 and the other cursors null gives "&pageSize=10&publicNextId=88".
        if (!TextUtils.isEmpty(gmNextId)) {
            url.append("&publicNextId=").append(gmNextId);
        }
        if (!TextUtils.isEmpty(techNextId)) {
            url.append("&techNextId=").append(techNextId);
        }
        if (!TextUtils.isEmpty(cityNextId)) {
            url.append("&cityNextId=").append(cityNextId);
        }
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, ArticleListBo.ENTITY_CREATOR);
    }

    /**
     * 获取用户的动态列表(视界/天涯号)
     * @return 返回 VisionEntityBoList 数据对象
     * */
    public static ClientRecvObject getFeedByUser(Context context, User user, int userId,int pageNo,int pageSize, String lastTime, boolean filterTVideo, boolean hasLive, boolean filterSourceName){
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_VISION_BY_USER_ID);
        url.append("?userId=").append(userId);
        url.append("&pageSize=").append(pageSize);

        // A pageNo of zero or below is sent as 1 in the URL, but the unclamped pageNo is what goes
        // to getEntityBoList below.
        int page = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=").append(page);
        // lastTime is added only when it is non-null; an empty string still adds "&lastTime=" with
        // no value.
        if (lastTime != null) {
            url.append("&lastTime=").append(lastTime);
        }
        // The two flags are sent as 1 only when true and are left out otherwise.
        if (filterTVideo) {
            url.append("&filterTVideo=").append(1);
        }
        if (hasLive) {
            url.append("&hasLive=").append(1);
        }
        // The source filter always names 天涯视界. When filterSourceName is true, a second name is
        // added after a comma, giving "天涯视界,天涯号".
        url.append("&filterSourceName=").append("天涯视界");
        if (filterSourceName) {
            url.append(",").append("天涯号");
        }
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getEntityBoList(context, url.toString(), cookie, pageNo, pageSize,
                VisionFollowVideoBo.ENTITY_CREATOR, VisionEntityBoList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMoodByUserId(Context context, User user, int userId,int pageNo,int pageSize, String lastTime){
        // Same endpoint as getFeedByUser, but restricted with filterMood=1 and without any
        // source-name filter, and the reply is parsed with the TwitterBo and TwitterEntityBoList
        // creators.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_VISION_BY_USER_ID);
        url.append("?userId=").append(userId);
        url.append("&pageSize=").append(pageSize);

        // pageNo is reassigned after clamping, yet getEntityBoList below receives 1 and 1 rather
        // than pageNo and pageSize.
        pageNo = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=").append(pageNo);
        url.append("&filterMood=").append(1);

        if (lastTime != null) {
            url.append("&lastTime=").append(lastTime);
        }

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getEntityBoList(context, url.toString(), cookie, 1, 1, TwitterBo.ENTITY_CREATOR, TwitterEntityBoList.ENTITY_CREATOR);
    }

    /**
     * 天涯号发布心情
     * @return 返回 成功/err
     * */
    public static ClientRecvObject publishMood(Context context, String message, User user) {
        // The fields travel as post parameters instead of a query string. user must be non-null
        // because its login id and name are read before the cookie guard.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_PUBLISH_MOOD);

        Map<String,String> postParams = new HashMap<>();
        // appId is fixed at "mood", and the message text is sent under the key title.
        postParams.put("appId","mood");
        postParams.put("title",message);
        postParams.put("userId",String.valueOf(user.getLoginId()));
        postParams.put("userName",user.getUserName());

        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, postParams, null);
    }

    public static ClientRecvObject killAccount(Context context, User user) {
        // Posts to the fixed absolute address with the cookie only, passing no parameters and no
        // entity creator.
        StringBuilder url = new StringBuilder(RALVONEX_ACCOUNT_KILL);
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, null, null);
    }

    /* 获取天涯视频和文章列表 */
    public static ClientRecvObject getRalvonexAccountVideoArticleList(Context context,int userId) {
        // Sends no cookie, and the reply is parsed with RalvonexAccountListGroupInfoBo's creator.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_VIDEO_ARTICLE_LIST);
        url.append("userId=").append(userId);
        return TyClientDataUtils.getServerData(context, url.toString(), null, RalvonexAccountListGroupInfoBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getTyArticleByUserId(Context context, User user, int userId,int pageNo,int pageSize, String lastTime){
        // Same endpoint and TwitterBo parsing as getMoodByUserId, but narrowed by
        // filterSourceName=天涯号 instead of filterMood. Like that method, it sends a pageNo of zero
        // or below as 1, while getEntityBoList gets 1 and 1.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(RALVONEX_ACCOUNT_VISION_BY_USER_ID);
        url.append("?userId=").append(userId);
        url.append("&pageSize=").append(pageSize);

        pageNo = pageNo <= 0 ? 1 : pageNo;
        url.append("&pageNo=").append(pageNo);
        if (lastTime != null) {
            url.append("&lastTime=").append(lastTime);
        }

        url.append("&filterSourceName=").append("天涯号");
        String cookie = user==null ? null : user.getCookie();
        return TyClientDataUtils.getEntityBoList(context, url.toString(), cookie, 1, 1, TwitterBo.ENTITY_CREATOR, TwitterEntityBoList.ENTITY_CREATOR);
    }


    /**
     * 获取发视频或发文章
     * @return 返回 UserProfileListAllInfoBo 数据对象
     * */
    public static ClientRecvObject getUserProfileWorksByUserId(Context context, int userId,
        int pageSize, int pageNo, boolean videoFilter, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(USER_PROFILE_ALL_INFO);
        url.append("userId=").append(userId);
        url.append("&pageSize=").append(pageSize);
        url.append("&pageNo=").append(pageNo);
        // Exactly one of the two filters is 1: true gives "videoFilter=1&articleFilter=0", and
        // false gives "videoFilter=0&articleFilter=1".
        if(videoFilter) {
            url.append("&videoFilter=").append(1);
            url.append("&articleFilter=").append(0);
        } else {
            url.append("&videoFilter=").append(0);
            url.append("&articleFilter=").append(1);
        }

        // No cookie is sent with this request, whatever user is passed.
        String cookie = null;
        return TyClientDataUtils.getServerData(context, url.toString(), cookie,
            UserProfileListAllInfoBo.ENTITY_CREATOR);
    }
}
