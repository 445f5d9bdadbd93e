/*
 * Builds bookmark and collection request URLs for the forum service and returns whatever
 * TyClientDataUtils produces for them. Each method reads the service URL from
 * ConfigurationFactory, appends a path constant and query parameters, and passes the user's
 * cookie, or null when no user is given. Calls that return lists pass an ENTITY_CREATOR so the
 * response is turned into CollectList, MarkList, MarkIdsList or ForumModule entities, while add,
 * update and delete calls pass null. Shorter overloads fill in the page size of 20, or unpack a
 * CollectMark whose entity is a ForumNotePageList.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CollectList;
import cn.ralvonex.bo.CollectMark;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.bo.MarkIdsList;
import cn.ralvonex.bo.MarkList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

/**
 * 收藏夹相关网络请求
 */
public class MarkConnector {

    // 收藏夹板块
    private static final String FOLLOW_SECTIONS = "group/getUserBlockAndGroup?";
    // 天涯社区板块
    private static final String GET_MICRO_BBS_USER = "proxy/qing/getUserBlock?";
    /**
     * These paths have no trailing "?", so the methods below add "?" before their first parameter;
     * the two section paths above already end in "?".
     */
    private static final String COLLECT_LIST = "userStand/getcollectBbs"; // 收藏记录列表接口
    private static final String MARK_ADD = "q/mark/bbsMarkAdd"; // 添加书签
    private static final String MARK_DEL = "q/mark/bbsMarkDel"; // 删除书签
    private static final String MARK_DEL_ALL = "q/mark/bbsMarkDelAll"; // 删除书签
    private static final String MARK_SELECT = "q/mark/bbsMarkSelect"; // 查询书签
    private static final String MARK_SELECT_IDS = "q/mark/bbsMarkSelectIds"; // 查询书签
    private static final String MARK_UPDATE = "q/mark/update"; // 更新书签浏览次数
    private static final String COLLECT_ADD = "userStand/addCollectBbs"; // 添加收藏

    /**
     * Page size used by the getCollectList and getMarkList overloads that take no pageSize
     * argument.
     */
    private static final int COLLECT_NOTE_LIST_NUM = 20;

    /**
     * Fixed pageSize for both module-list requests, which always ask for page 1, so only the first
     * 30 modules are requested.
     */
    private static final int MAX_COLLECT_MODULE_NUM = 30; // 最大收藏的模块数量

    /***
     * 帖子收藏
     * 
     * @param context
     * @param categoryId
     * @param title
     * @param id
     * @param authorId
     * @param author
     * @param user
     * @return
     */
    public static ClientRecvObject addCollect(Context context, String categoryId, String title, int id, int authorId, String author, User user) {

        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // categoryId and the numeric ids are inserted as is; only title and author pass through
        // Utils.encodeURL. The request goes through getServerData with no entity creator.
        String collectUrl = ConfigurationFactory.getSetting(context).getServiceUrl() + COLLECT_ADD + "?categoryId=" + categoryId + "&title=" + Utils.encodeURL(title) + "&noteId="
                + id + "&userId=" + authorId + "&userName=" + Utils.encodeURL(author);
        return TyClientDataUtils.getServerData(context, collectUrl, userCookie, null);
    }

    /**
     * 将帖子添加书签
     * 
     * @param context
     * @param categoryId
     * @param title
     * @param id
     * @param authorId
     * @param author
     * @param pageNum
     * @param lastViewFloor
     * @param user
     * @return
     */
    public static ClientRecvObject addMark(Context context, String categoryId, String title, int id, int authorId, String author, int pageNum, int lastViewFloor, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Same parameters as addCollect plus markResId and markFloorId, so pageNum 3 and
        // lastViewFloor 41 append "&markResId=3&markFloorId=41".
        String collectUrl = ConfigurationFactory.getSetting(context).getServiceUrl() + MARK_ADD + "?categoryId=" + categoryId + "&title=" + Utils.encodeURL(title) + "&noteId=" + id
                + "&userId=" + authorId + "&userName=" + Utils.encodeURL(author) + "&markResId=" + pageNum + "&markFloorId=" + lastViewFloor;
        return TyClientDataUtils.getServerData(context, collectUrl, userCookie, null);
    }

    /**
     * 更新收藏记录浏览次数
     * 
     * @param context
     * @param categoryId
     * @param id
     * @param user
     * @return
     */
    public static ClientRecvObject updateMarkCount(Context context, String categoryId, int id, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Only categoryId and noteId identify the record; delMark sends the same pair to a
        // different path.
        String delUrl = ConfigurationFactory.getSetting(context).getServiceUrl() + MARK_UPDATE + "?categoryId=" + categoryId + "&noteId=" + id;
        return TyClientDataUtils.getServerData(context, delUrl, userCookie, null);
    }

    /**
     * 删除收藏记录,取消收藏
     * 
     * @param context
     * @param categoryId
     * @param id
     * @param user
     * @return
     */
    public static ClientRecvObject delMark(Context context, String categoryId, int id, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        String delUrl = ConfigurationFactory.getSetting(context).getServiceUrl() + MARK_DEL + "?categoryId=" + categoryId + "&noteId=" + id;
        return TyClientDataUtils.getServerData(context, delUrl, userCookie, null);
    }

    /**
     * 按id删除书签
     * 
     * @param context
     * @param id
     * @param user
     * @return
     */
    public static ClientRecvObject delMarkByIds(Context context, String[] id, User user) {
        StringBuilder delUrl = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        delUrl.append(MARK_DEL_ALL);
        delUrl.append("?ids=");
        // The array needs at least one element because the first id is written unconditionally;
        // the rest follow with comma separators, so {"7","9","12"} gives "?ids=7,9,12". The ids
        // are not URL-encoded.
        delUrl.append(id[0]);
        if (id.length > 1) {
            for (int i = 1; i < id.length; i++) {
                delUrl.append(",");
                delUrl.append(id[i]);
            }
        }
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, delUrl.toString(), userCookie, null);
    }

    /**
     * 获取收藏文章的列表
     * 
     * @param context
     * @param user
     * @param pageSize
     * @param pageNo
     * @return
     */
    public static ClientRecvObject getCollectList(Context context, User user, int pageSize, int pageNo) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(COLLECT_LIST);
        url.append("?pageSize=");
        url.append(pageSize);
        url.append("&pageNo=");
        // A pageNo of zero or less is sent as 1, so pageNo 0 yields "&pageNo=1", while pageSize is
        // sent as given.
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), userCookie, CollectList.ENTITY_CREATOR);
    }

    /**
     * Fetches one page of bookmarks parsed with MarkList.ENTITY_CREATOR, using the same pageNo
     * clamping as getCollectList; isFirst is sent under the name order and isNew as isNew, both
     * unchanged.
     */
    public static ClientRecvObject getMarkList(Context context, User user, int pageSize, int pageNo, int isFirst, int isNew) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MARK_SELECT);
        url.append("?pageSize=");
        url.append(pageSize);
        url.append("&pageNo=");
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }
        url.append("&order=").append(isFirst);
        url.append("&isNew=").append(isNew);
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, url.toString(), userCookie, MarkList.ENTITY_CREATOR);
    }

    /**
     * 获取收藏记录的ids
     * 
     * @param context
     * @param user
     * @param pageSize
     * @param pageNo
     * @return
     */
    public static ClientRecvObject getMarkIdsList(Context context, User user, int pageSize, int pageNo) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MARK_SELECT_IDS);
        url.append("?pageSize=");
        url.append(pageSize);
        url.append("&pageNo=");
        if (pageNo > 0) {
            url.append(pageNo);
        } else {
            url.append(1);
        }
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Same paging rule as getCollectList, but the response is parsed with
        // MarkIdsList.ENTITY_CREATOR.
        return TyClientDataUtils.getServerData(context, url.toString(), userCookie, MarkIdsList.ENTITY_CREATOR);
    }

    /**
     * Overload that fixes pageSize at COLLECT_NOTE_LIST_NUM (20) and keeps the pageNo clamping of
     * the full version.
     */
    public static ClientRecvObject getCollectList(Context context, User user, int pageNo) {
        return getCollectList(context, user, COLLECT_NOTE_LIST_NUM, pageNo);
    }

    /**
     * Requests the user's sections with groupType=0, page 1 and pageSize 30 through getEntityList
     * and ForumModule.ENTITY_CREATOR; unlike the paged methods it takes no page arguments.
     */
    public static ClientRecvObject getFollows(Context context, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityList(context, ConfigurationFactory.getSetting(context).getServiceUrl() + FOLLOW_SECTIONS + "groupType=0&pageNo=1&pageSize=" + MAX_COLLECT_MODULE_NUM, userCookie, ForumModule.ENTITY_CREATOR);
    }

    /**
     * Overload with pageSize 20; pageNo, isFirst and isNew are passed through to the full version.
     */
    public static ClientRecvObject getMarkList(Context context, User user, int pageNo, int isFirst, int isNew) {
        return getMarkList(context, user, COLLECT_NOTE_LIST_NUM, pageNo, isFirst, isNew);
    }

    /**
     * 天涯社区版块
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject getCollectModuleList(Context context, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Adds blockState=0 to the query; like getFollows it asks for page 1 with 30 entries and
        // builds ForumModule entities.
        return TyClientDataUtils.getEntityList(context, ConfigurationFactory.getSetting(context).getServiceUrl() + GET_MICRO_BBS_USER + "pageNo=1&pageSize=" + MAX_COLLECT_MODULE_NUM + "&blockState=0", userCookie, ForumModule.ENTITY_CREATOR);
    }

    /**
     * 对象添加书签
     * 
     * @param context
     * @param markBo
     * @param user
     * @return
     */
    public static ClientRecvObject addMark(Context context, MarkBo markBo, User user) {
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        // Builds the same URL as the addMark overload with explicit arguments, reading every field
        // from markBo, so markBo must be non-null.
        String collectUrl = ConfigurationFactory.getSetting(context).getServiceUrl() + MARK_ADD + "?categoryId=" + markBo.getCategoryId() + "&title=" + Utils.encodeURL(markBo.getTitle()) + "&noteId=" + markBo.getNoteId()
                + "&userId=" + markBo.getUserId() + "&userName=" + Utils.encodeURL(markBo.getAuthor()) + "&markResId=" + markBo.getMarkResId() + "&markFloorId=" + markBo.getMarkFloorId();
        return TyClientDataUtils.getServerData(context, collectUrl, userCookie, null);
    }

    /**
     * Bookmarks a CollectMark only when its entity is a ForumNotePageList, at page 0 and floor 0;
     * any other entity, or a null one, returns null without sending a request.
     */
    public static ClientRecvObject addMark(Context context, User user, CollectMark collectMark) {
        if (collectMark.getEntity() instanceof ForumNotePageList) {
            ForumNotePageList forumNotePageList = (ForumNotePageList) collectMark.getEntity();
            return addMark(context, forumNotePageList.getCategoryId(), forumNotePageList.getTitle(), forumNotePageList.getNoteId(), forumNotePageList.getAuthorId(), forumNotePageList.getAuthor(), 0, 0, user);
        }
        return null;
    }

    /**
     * Collects the post behind a CollectMark through the explicit addCollect overload; returns
     * null without a request when the entity is not a ForumNotePageList.
     */
    public static ClientRecvObject addCollect(Context context, User user, CollectMark collectMark) {
        if (collectMark.getEntity() instanceof ForumNotePageList) {
            ForumNotePageList forumNotePageList = (ForumNotePageList) collectMark.getEntity();
            return addCollect(context, forumNotePageList.getCategoryId(), forumNotePageList.getTitle(), forumNotePageList.getNoteId(), forumNotePageList.getAuthorId(), forumNotePageList.getAuthor(), user);
        }
        return null;
    }
}
