/*
 * Builds GET URLs for the forum, hot-post, ranking, city and CMS endpoints and passes each one to
 * TyClientDataUtils with the creator meant to read the reply. Each call reads the service URL from
 * ConfigurationFactory, adds an endpoint path and query parameters derived from its arguments, and
 * returns the resulting ClientRecvObject. The CMS routes work in two steps. getCMSArticle and
 * getHeaderPic first pack the section id and paging into one id string and fetch a batch object
 * keyed by section. They then replace the client data with just the entity list for the requested
 * section. Fixed section ids, page sizes and module type codes are kept as constants.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.CMSArticleBatchBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CmsPictureBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.FindModuleList;
import cn.ralvonex.bo.ForumChannel;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.RalvonexFocusHeaderPicBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 获取首页信息
 */
public class FocusConnector {
    /**
     * Paths ending in '?' or 'type=' expect the method to append the first parameter directly.
     * Paths without '?' are requested with no query at all.
     */
    private static final String FOCUS_BBS = "focusStand/bbs";
    private static final String FOCUS_BBSBYTYPE = "focusStand/bbsByType?";
    private static final String FOCUS_BBSCITY = "focusStand/bbsStand";
    private static final String FOCUS_CITY = "focusStand/cityAndroid";
    private static final String FOCUS_CMSPIC = "focusStand/getCmsPic?";
    private static final String FOCUS_CMS_ARTICLE = "cms/getData?";
    private static final String FOCUS_CMS_BATCH = "proxy/qing/getCMSByBatch?";
    private static final String FOCUS_FORUM = "focusStand/forum";
    private static final String FOCUS_HOT = "focusStand/fx?";
    private static final String FOCUS_HOT_TIMELINE = "focusStand/selecTimeLine?";
    private static final String FOCUS_LIST = "focusStand/fs?type=";
    private static final String FOCUS_RANK = "focusStand/rank?";
    private static final String FOCUS_WEEK_HOT_NOTE = "forumStand/getHotArticleInWeek?";
    private static final String FORUM_STICK_DIAMOND = "top/itemRanking?";
    private static final String FORUM_STICK_NOTE = "forumStand/getBbsTopData?";

    /**
     * 名人堂 CMS 分区ID
     */
    public static final String MING_REN_TANG = "22012";

    /**
     * 获得编辑推荐名人堂
     * 
     * @param context
     * @param pageNo
     * @param pageSize
     * @return 编辑推荐名人堂内容
     */
    public static ClientRecvObject getMingRenTang(Context context, int pageNo, int pageSize) {
        // Delegates with the fixed section MING_REN_TANG. For example, pageNo 1 and pageSize 20
        // request the section string '22012_20_1'.
        return getCMSArticle(context, MING_REN_TANG, pageNo, pageSize);
    }

    /**
     * 获得关注页面推荐帖子
     * 
     * @param context
     * @param pageNo
     * @param pageSize
     * @return 关注推荐帖子
     */
    public static ClientRecvObject getRalvonexFocusArticle(Context context,
            int pageNo, int pageSize) {
        // Same as getMingRenTang but for section RALVONEX_FOCUS_ARTICLE, so pageNo 2 and pageSize
        // 10 request '2132_10_2'.
        return getCMSArticle(context, RALVONEX_FOCUS_ARTICLE, pageNo, pageSize);
    }

    /**
     * 获得 CMS 数据
     * 
     * @param context
     * @param sectionIds ID的集合
     * @param pageNo
     * @param pageSize
     * @return 最终帖子列表等数据
     */
    public static ClientRecvObject getCMSArticle(Context context, String sectionIds, int pageNo,
            int pageSize) {
        // The request id packs section, page size and page number in that order. For example,
        // '22012', pageSize 20 and pageNo 1 give '22012_20_1', while the reply map is looked up by
        // the bare '22012'.
        String sectionIdStr = sectionIds + "_" + pageSize + "_" + pageNo;
        ClientRecvObject returnObj = getCMSArticle(context, sectionIdStr);

        // A null result is returned as null, and an unsuccessful one is returned untouched.
        if (returnObj != null && returnObj.isSuccess()) {
            Object obj = returnObj.getClientData();

            // Client data is cleared first. A reply of another type, a missing key or a null list
            // therefore leaves null instead of the whole batch, so a successful result carries
            // either the section's List<Entity> or null.
            returnObj.setClientData(null);

            if (obj != null && obj instanceof CMSArticleBatchBo) {
                CMSArticleBatchBo batchBo = (CMSArticleBatchBo) obj;
                Map<String, List<Entity>> map = batchBo.getMap();
                if (map != null && map.containsKey(sectionIds)) {
                    List<Entity> entities = map.get(sectionIds);
                    if (entities != null) {
                        returnObj.setClientData(entities);
                    }
                }

            }
        }

        return returnObj;
    }

    /**
     * 获得 CMS 数据
     * 
     * @param context
     * @param sectionIds sectionId 集合
     * @return 最终所需的批量的 CMS 数据
     */
    public static ClientRecvObject getCMSArticle(Context context, String sectionIds) {
        // sectionIds is appended as given, without encoding. CMSArticleBatchBo.ENTITY_CREATOR goes
        // in the fourth argument of getServerData, with null in the third.
        StringBuilder strBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        strBuilder.append(FOCUS_CMS_ARTICLE);
        strBuilder.append("sectionIds=");
        strBuilder.append(sectionIds);
        final String url = strBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, null, CMSArticleBatchBo.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得热门
     * 
     * @param context
     * @param categoryIds
     * @param cityName
     * @param province
     * @param pageNo
     * @return 热门列表
     */
    public static ClientRecvObject getHotNote(Context context, String categoryIds,
            String cityName, String province, int pageNo) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_HOT);
        // isNeedAnd records whether a parameter has been written, so '&' appears only between
        // parameters. For example, empty categoryIds and province, cityName 'abc' and pageNo 2
        // give 'fx?cityName=abc&pageNo=2'. With every argument empty and pageNo 0, the URL ends in
        // a bare 'fx?'.
        boolean isNeedAnd = false;
        if (!TextUtils.isEmpty(categoryIds)) {
            urlBuilder.append("categoryIds=");
            urlBuilder.append(Utils.encodeURL(categoryIds));
            isNeedAnd = true;
        }
        if (!TextUtils.isEmpty(cityName)) {
            if (isNeedAnd) {
                urlBuilder.append("&");
            }
            urlBuilder.append("cityName=");
            urlBuilder.append(Utils.encodeURL(cityName));
            isNeedAnd = true;
        }
        if (!TextUtils.isEmpty(province)) {
            if (isNeedAnd) {
                urlBuilder.append("&");
            }
            // The parameter key is sent exactly as 'provice'.
            urlBuilder.append("provice=");
            urlBuilder.append(Utils.encodeURL(province));
            isNeedAnd = true;
        }
        // pageNo小于等于0时不加分页参数
        if (pageNo > 0) {
            if (isNeedAnd) {
                urlBuilder.append("&");
            }
            urlBuilder.append("pageNo=");
            urlBuilder.append(pageNo);
        }
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return listData;
    }

    /**
     * Overload that sends no ignoreItemIds.
     */
    public static ClientRecvObject getHotNoteListWithPicTimeLine(Context context, int pageSize,
            String timeLine) {
        return getHotNoteListWithPicTimeLine(context, null, pageSize, timeLine);

    }

    /**
     * pageSize is always sent, even when it is 0 or negative. timeLine and ignoreItemIds are
     * appended unencoded whenever they are non-null, so an empty string still adds its key. For
     * example, pageSize 20, timeLine null and ignoreItemIds '56' give
     * 'selecTimeLine?pageSize=20&ignoreItemIds=56'.
     */
    public static ClientRecvObject getHotNoteListWithPicTimeLine(Context context,
            String ignoreItemIds, int pageSize, String timeLine) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_HOT_TIMELINE);
        urlBuilder.append("pageSize=");
        urlBuilder.append(pageSize);
        if (timeLine != null) {
            urlBuilder.append("&timeLine=");
            urlBuilder.append(timeLine);
        }

        if (ignoreItemIds != null) {
            urlBuilder.append("&ignoreItemIds=");
            urlBuilder.append(ignoreItemIds);
        }

        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得功能版块
     * 
     * @param context
     * @return 功能版块
     */
    public static ClientRecvObject getAllModule(Context context) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_FORUM);
        final String url = urlBuilder.toString();
        // The no-argument ForumModuleListJsonCreator reads the public, tech, city and travel
        // arrays of the reply into one list, and tags each module with its key.
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, new ForumModuleListJsonCreator());

        return listData;
    }

    /**
     * 获得所有频道排行榜
     * 
     * @param context
     * @return 所有频道排行榜
     */

    public static ClientRecvObject getAllChannelRankList(Context context) {
        // Equivalent to getHotModule(context, 0, 20), which requests
        // 'focusStand/rank?type=0&pageSize=20'.
        return getHotModule(context, HOT_MODULE_TYPE_ALL, PAGESIZE);
    }

    /**
     * 获得公共服务频道排行榜
     * 
     * @param context
     * @return 公共服务频道排行榜
     */
    public static ClientRecvObject getChannelRankList(Context context) {
        // Sends type 1, HOT_MODULE_TYPE_PUBLIC, with the same page size of 20.
        return getHotModule(context, HOT_MODULE_TYPE_PUBLIC, PAGESIZE);
    }

    /**
     * 获得热点模块
     * 
     * @param context
     * @param type 需要查询的模块类型
     * @param pageSize
     */
    public static ClientRecvObject getHotModule(Context context, int type, int pageSize) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        // type and pageSize are always sent, whatever their values.
        urlBuilder.append(FOCUS_RANK);
        urlBuilder.append("type=");
        urlBuilder.append(type);
        urlBuilder.append("&pageSize=");
        urlBuilder.append(pageSize);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumModule.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得所有城市
     * 
     * @param context
     */
    public static ClientRecvObject getAllBBSCITY(Context context) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_BBSCITY);
        final String url = urlBuilder.toString();
        // Requested with ForumChannel.ENTITY_CREATOR, the same creator that getAllBBS and
        // getBBSCity pass.
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumChannel.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得所有bbs
     * 
     * @param context
     */
    public static ClientRecvObject getAllBBS(Context context) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_BBS);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumChannel.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得某一类型的bbs
     * 
     * @param context
     * @param type
     */
    public static ClientRecvObject getBBSByType(Context context, String type) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_BBSBYTYPE);
        urlBuilder.append("type=");
        // type is used twice: as the unencoded query value, and as the only JSON key the
        // ForumModuleListJsonCreator reads. The reply must therefore hold its array under that
        // same name, or the list comes back empty.
        urlBuilder.append(type);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, new ForumModuleListJsonCreator(type));
        return listData;
    }

    public static final String[] BBS_TYPE = { "news", "ebook", "school", "emo", "biz", "digi",
            "auto", "health", "ent", "pic", "sport", "travel", "game", "fashion" };

    /**
     * 获得城市
     * 
     * @param context
     */

    public static ClientRecvObject getBBSCity(Context context) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_CITY);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumChannel.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得热门帖子
     * 
     * @param context
     * @param module 区块
     */
    public static ClientRecvObject getFocusByType(Context context, String module) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        // FOCUS_LIST already ends with 'type=', so module is appended unencoded. For example,
        // module 'abc' gives 'focusStand/fs?type=abc'.
        urlBuilder.append(FOCUS_LIST);
        urlBuilder.append(module);
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 为关注首页提供的数据，和首页一致
     * 
     * @param context
     */
    public static ClientRecvObject getCmsPics(Context context) {
        // Uses FOCUS_CMSPIC_NUM, which gives 'focusStand/getCmsPic?pageSize=3'.
        return getCmsPics(context, FOCUS_CMSPIC_NUM);
    }

    // 为关注首页提供的数据，和首页一致
    public static ClientRecvObject getCmsPics(Context context, int pageSize) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_CMSPIC);
        // A pageSize of 0 or less leaves the URL ending in 'getCmsPic?' with no parameter.
        if (pageSize > 0) {
            urlBuilder.append("pageSize=");
            urlBuilder.append(pageSize);
        }
        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, CmsPictureBo.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 获得最热一周内的点击回复等级
     * 
     * @param context
     * @param itemId
     * @param pageSize
     * @param pageNo
     */
    public static ClientRecvObject getWeekHotNote(Context context, String itemId, int pageSize,
            int pageNo) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FOCUS_WEEK_HOT_NOTE);
        // addAnd plays the same role as isNeedAnd in getHotNote. For example, an empty itemId,
        // pageSize 10 and pageNo 0 give 'getHotArticleInWeek?pageSize=10'.
        boolean addAnd = false;

        if (!TextUtils.isEmpty(itemId)) {
            urlBuilder.append("itemId=");
            urlBuilder.append(Utils.encodeURL(itemId));
            addAnd = true;
        }

        if (pageSize > 0) {
            if (addAnd) {
                urlBuilder.append("&");
            }
            urlBuilder.append("pageSize=");
            urlBuilder.append(pageSize);
            addAnd = true;
        }

        if (pageNo > 0) {
            if (addAnd) {
                urlBuilder.append("&");
            }
            urlBuilder.append("pageNo=");
            urlBuilder.append(pageNo);
        }

        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 置顶帖子
     * 
     * @param context
     * @param itemId
     */
    public static ClientRecvObject getForumStickNote(Context context, String itemId) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FORUM_STICK_NOTE);
        // TextUtils.isEmpty also catches null, so a null or empty itemId leaves the URL ending in
        // '?' with no parameter.
        if (!TextUtils.isEmpty(itemId)) {
            urlBuilder.append("itemId=");
            urlBuilder.append(Utils.encodeURL(itemId));
        }

        final String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 天涯关注焦点图
     */
    private static final String RALVONEX_FOCUS_HEADER_PIC = "2131";

    /**
     * 天涯关注焦点图
     * 
     * @param context
     * @param isMobile
     * @param pageSize
     */
    public static ClientRecvObject getRalvonexFocusHeaderPicture(Context context,
            boolean isMobile, int pageSize) {
        // The pageSize argument fills getHeaderPic's pageNo slot, so pageSize 5 requests the
        // section string '2131_5'.
        return getHeaderPic(context, isMobile, RALVONEX_FOCUS_HEADER_PIC, pageSize);
    }

    /**
     * 获得焦点图，热门推荐头部
     * 
     * @param context
     * @param isMobile
     * @param sectionId
     * @param pageNo
     */
    public static ClientRecvObject getHeaderPic(Context context, boolean isMobile,
            String sectionId, int pageNo) {
        // Only the section and one number are packed here, unlike getCMSArticle's three-part id.
        // The reply map is again looked up by the bare sectionId.
        String sectionIdStr = sectionId + "_" + pageNo;
        ClientRecvObject returnObj = getCMSByBatch(context, sectionIdStr, isMobile);
        if (returnObj != null && returnObj.isSuccess()) {
            Object obj = returnObj.getClientData();

            // As in getCMSArticle, the data is cleared first, so a successful reply ends with
            // either the section's entity list or null.
            returnObj.setClientData(null);

            if (obj != null && obj instanceof RalvonexFocusHeaderPicBo) {
                RalvonexFocusHeaderPicBo batchBo = (RalvonexFocusHeaderPicBo) obj;
                Map<String, List<Entity>> map = batchBo.getMap();
                if (map != null && map.containsKey(sectionId)) {
                    List<Entity> entities = map.get(sectionId);
                    if (entities != null) {
                        returnObj.setClientData(entities);
                    }
                }

            }
        }

        return returnObj;
    }

    // 焦点图，热门推荐头部
    public static ClientRecvObject getCMSByBatch(Context context, String sectionIds,
            boolean isMobile) {
        StringBuilder strBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        strBuilder.append(FOCUS_CMS_BATCH);
        strBuilder.append("sectionIds=");
        strBuilder.append(sectionIds);
        strBuilder.append("&isMobile=");
        // isMobile is sent as '1' or '0'. For example, '2131_5' with isMobile true gives
        // 'getCMSByBatch?sectionIds=2131_5&isMobile=1'.
        strBuilder.append(isMobile ? "1" : "0");
        final String url = strBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, null, RalvonexFocusHeaderPicBo.ENTITY_CREATOR);
        return listData;
    }

    /**
     * 天涯精品贴
     */
    private static final String RALVONEX_FOCUS_ARTICLE = "2132";

    /**
     * 天涯精品
     */

    public static ClientRecvObject getForumStickDiamond(Context context, String itemId) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FORUM_STICK_DIAMOND);
        // Same optional itemId handling as getForumStickNote, against the 'top/itemRanking?' path.
        if (!TextUtils.isEmpty(itemId)) {
            urlBuilder.append("itemId=");
            urlBuilder.append(Utils.encodeURL(itemId));
        }
        final String url = urlBuilder.toString();
        ClientRecvObject serverData = TyClientDataUtils.getEntityList(
                context, url, ForumNote.ENTITY_CREATOR);
        return serverData;
    }

    /**
     * 发现模块推荐URL
     */
    private static final String FIND_MODULE = "mobileModule/getModule?";

    /**
     * 获取发现模块默认数据
     * 
     * @param context
     */
    public static ClientRecvObject getFindModule(Context context) {
        // An empty type and -1 paging add no parameters, so the request is the bare
        // 'mobileModule/getModule?'.
        return getFindModule(context, "", -1, -1);
    }

    /**
     * 获取发现模块推荐信息
     * 
     * @param context
     * @param type 与服务器端定义的类型有关
     * @param pageNo
     * @param pageSize
     */

    public static ClientRecvObject getFindModule(Context context, String type, int pageNo,
            int pageSize) {

        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context)
                .getServiceUrl());
        urlBuilder.append(FIND_MODULE);

        // Every parameter here is appended with a leading '&', the first one included. For
        // example, type 'x', pageNo 1 and pageSize 10 give
        // 'getModule?&type=x&pageNo=1&pageSize=10'.
        if (!TextUtils.isEmpty(type)) {
            urlBuilder.append("&type=");
            urlBuilder.append(type);
        }

        // Paging is sent only when both values are positive; a single positive value adds neither.
        if (pageNo > 0 && pageSize > 0) {
            urlBuilder.append("&pageNo=");
            urlBuilder.append(pageNo);
            urlBuilder.append("&pageSize=");
            urlBuilder.append(pageSize);
        }

        String url = urlBuilder.toString();
        ClientRecvObject listData = TyClientDataUtils.getServerData(
                context, url, FindModuleList.ENTITY_CREATOR);
        return listData;
    }

    /**
     * These are compile-time constants, so declaring them after the methods that use them is valid
     * in Java. The same holds for RALVONEX_FOCUS_ARTICLE.
     */
    private static final int FOCUS_CMSPIC_NUM = 3;

    /**
     * Page size shared by getAllChannelRankList and getChannelRankList.
     */
    private static final int PAGESIZE = 20;

    /**
     * Values for getHotModule's type parameter, sent as the rank endpoint's 'type' query value.
     */
    public static final int HOT_MODULE_TYPE_ALL = 0;

    public static final int HOT_MODULE_TYPE_PUBLIC = 1;

    public static final int HOT_MODULE_TYPE_TECH = 2;

    public static final int HOT_MODULE_TYPE_CITY = 3;

}
