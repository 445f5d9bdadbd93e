/*
 * Builds HTTP requests for the forum, bulu group, Q&A expert and reward services, and hands each
 * one to TyClientDataUtils together with the entity creator that parses the reply into a
 * ClientRecvObject. Every method is static and begins the same way: it takes the service URL from
 * ConfigurationFactory, appends one path constant and a query string, and passes the cookie of the
 * User when one is given. Methods that post content (compose, reply, comment, update answer) send
 * a form map through postDataFromServer. That map carries a cstr field, the MD5 of the ids, the
 * login key, the cookie and the UserEncryptUtil check string. The class holds no mutable state, so
 * calls need no particular order. The one side effect besides network traffic is logReportToFile,
 * which appends text to a history.log file on external storage.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import cn.ralvonex.R;

import cn.ralvonex.bo.AnswerBo;
import cn.ralvonex.bo.AnswerFiledList;
import cn.ralvonex.bo.AnswerInfoBo;
import cn.ralvonex.bo.AnswerInfoList;
import cn.ralvonex.bo.ArticleBo;
import cn.ralvonex.bo.ArticleInfoBo;
import cn.ralvonex.bo.ArticleStockList;
import cn.ralvonex.bo.BBSModuleInfoBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.ForumModuleInfoBo;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.IsMasterBo;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.bo.MasterInfoBo;
import cn.ralvonex.bo.MicrobbsReplyOrderList;
import cn.ralvonex.bo.ModuleInfo;
import cn.ralvonex.bo.ModuleManager;
import cn.ralvonex.bo.MyArticleList;
import cn.ralvonex.bo.MyQAList;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.NoteLikeReply;
import cn.ralvonex.bo.QuestionBo;
import cn.ralvonex.bo.RecommendQA;
import cn.ralvonex.bo.ReplyBo;
import cn.ralvonex.bo.ResultOfGradHongBao;
import cn.ralvonex.bo.RewardDetail;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.UrlBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserArticleBo;
import cn.ralvonex.bo.UserArticleList;
import cn.ralvonex.bo.UserComposeCount;
import cn.ralvonex.bo.UserReplyBo;
import cn.ralvonex.bo.ZanList;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.log.Log;
import cn.ralvonex.user.UserEncryptUtil;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for connecting to server
 * 
 */
public class ForumConnector {

    /**
     * The path constants that follow are appended to the service URL. Most end in ?, so the first
     * query key can follow them directly. Those that lack it are POST targets, are requested with
     * no query (getCityModules, isUserWhite), get ? added by their own method (hideNote,
     * updateNoteTitle, getNoteCommentList, doGradHongBao), or already carry a query of their own
     * (FORUM_NOTE_BIGFAN_REPLYLIST, QA_RECOMMEND).
     */
    private static final String TAG = "ForumConnector";

    /**
     * The url of the note list
     */
    private static final String FORUM_NOTE_LIST = "forumStand/list?";

    /**
     * The url of the note toshortUrl
     */
    private static final String FORUM_TOSHORTURL = "weibo/longUrl?";

    /**
     * The url of the note content
     */
    private static final String FORUM_NOTE_CONTENT = "forumStand/content?";

    /**
     * The url of the dehydration note content
     */
    private static final String FORUM_DEHYDRATION_NOTE_CONTENT = "userVas/selectArticle?";

    /**
     * The url of the article info
     */
    private static final String FORUM_NOTE_GETARTINFO = "proxy/userVas/protectArticle.getArticleInfoAll/?";

    /**
     * The url of the secret microbbs note content
     */
    private static final String SECRETMICROBBS_NOTE_CONTENT = "forumStand/contentSm?";

    /**
     * The url of the last reply list
     */
    private static final String SECRETMICROBBS_NOTE_LIST_REPLY = "forumStand/getLastReplyList?";

    /**
     * The url of the module sub list
     */
    private static final String FORUM_SUB = "forumStand/sub?";

    /**
     * The url of the new or hot note
     */
    private static final String FORUM_HOT_NEW = "forumStand/hotw?";

    /**
     * The url of the note sort
     */
    private static final String FORUM_NOTE_LIST_RANK = "forumStand/getRankList?";

    /**
     * The url of the note essence
     */
    private static final String FORUM_NOTE_LIST_ESSENCE = "forumStand/grade?";

    /**
     * The url of the note order
     */
    private static final String FORUM_NOTE_ORDER = "forumStand/getReplyAndCommentList?";

    /**
     * The url of the note wendalist
     */
    private static final String FORUM_NOTE_HOT_ANSWER = "forumStand/getUserWendaHotArticleList?";

    /**
     * 用户轻应用免费使用权限
     */
    private static final String FORUM_NOTE_WHITEUSER = "proxy/paidinfo/isWhiteUser";

    /**
     * isQuestionAnsweredBefore reads from the first path with a GET. updateAnswer POSTs a signed
     * form to the second path, which keeps its trailing ? with no keys after it, so every field
     * travels in the form body.
     */
    private static final String FORUM_NOTE_QUESTION_ANSWERED = "forumStand/getWenDaResContent?";
    private static final String FORUM_NOTE_UPDATE_ANSWERED = "forumStand/updateWenDaResContent?";

    /**
     * 点赞:支持 反对 推 踩
     */
    private static final String FORUM_NOTE_VALUE = "proxy/forumActionPrx/updateArtGrade?";

    /**
     * 折叠回复
     */
    private static final String FORUM_NOTE_CONTENT_FOLD = "forumStand/getFoldReplyList?";

    /**
     * 关闭回复
     */
    private static final String FORUM_NOTE_CLOSE = "forumStand/updateArtLimit?";

    /**
     * 折叠回复
     */
    private static final String FORUM_NOTE_CONTENT_COLLAPSE = "forumStand/updateResCollapse?";

    /**
     * 合帖移动
     */
    private static final String FORUM_NOTE_MOVE = "proxy/forumActionPrx/updateArtSubItem?";

    /**
     * 合帖隐藏
     */
    private static final String FORUM_NOTE_HIDE = "proxy/forumActionPrx/updateArtState";

    /**
     * 合帖改名
     */
    private static final String FORUM_NOTE_UPDATE_TITLE = "proxy/forumActionPrx/updateArtTitle";

    /**
     * 合帖增加点击数
     */
    private static final String FORUM_NOTE_ADDCLICK = "forumStand/addClick?";

    /**
     * 帖站发帖
     */
    private static final String FORUM_COMPOSE = "forumStand/compose";

    /**
     * The url of the module info
     */
    private static final String FORUM_GETINFO = "forumStand/getItem?";
    /**
     * getModuleManager and getForumModuleInfo both request this one path with the same categoryId
     * key. They differ only in the fetch helper and parser: one returns a list of ModuleManager,
     * the other a single ForumModuleInfoBo.
     */
    private static final String FORUM_GETMANAGERLIST = "forumStand/getManagerList?";
    private static final String FORUM_GETCITYMODULES = "forumStand/cityBlock";

    /**
     * The myArticle and myReply paths take three per-type next ids from getMyArticle and
     * getMyReply. The *Sort paths take one type and one nextId. The proxy user paths back
     * getUserArticle and getUserReply, and the plain getUser*List paths back getUserArticleList
     * and getUserReplyList.
     */
    private static final String FORUM_MYARTICLE = "forumStand/myArticle?";
    private static final String FORUM_MYREPLY = "forumStand/myReply?";
    private static final String FORUM_MYARTICLESORT = "forumStand/myArticleSort?";
    private static final String FORUM_MYREPLYSORT = "forumStand/myReplySort?";
    private static final String FORUM_USERARTICLE = "proxy/forumUserPrx/getUserArticleList?";
    private static final String FORUM_USERREPLY = "proxy/forumUserPrx/getUserReplyList?";
    private static final String FORUM_GET_USER_ARTILCE_LIST = "forumStand/getUserArticleList?";
    private static final String FORUM_GET_USER_REPLY_LIST = "forumStand/getUserReplyList?";

    /**
     * 帖站评论回复评论接口
     */
    private static final String FORUM_COMMENT = "forumStand/comment";

    private static final String FORUM_REPLY = "forumStand/reply";

    /**
     * 游客回复
     */
    private static final String FORUM_REPLY_BYVISITOR = "forumStand/replyByVisitor";

    /**
     * 帖站评论列表接口
     */
    private static final String FORUM_COMMENTLIST = "forumStand/getCommentList";

    private static final String FORUM_GET_ARTICLE = "forumStand/getArticle?";

    private static final String FORUM_GET_REPLY_LIST = "forumStand/getReplyList?";

    private static final String FORUM_LIKE_REPLY_LIST = "forumStand/getLikeReplyList?";

    private static final String ISMASTER = "userStand/isAnswerMaster?";

    private static final String EDIT_MASTERINFO = "proxy/forumArticlePrx/updateExpertInfo?";

    private static final String SAVE_MASTERINFO = "proxy/forumArticlePrx/saveExpertInfo?";

    private static final String GET_MASTERINFO = "proxy/forumArticlePrx/getExpertInfo?";

    private static final String ANSWER_FIELD_LIST = "forumStand/getWendaTagList?";

    private static final String FORUM_QUESTION_LIST = "forumStand/getUserWendaNewArticleList?";

    private static final String FORUM_QUESTION_REWARD_LIST = "forumStand/getUserWendaRewardArticleList?";

    /*** 读取用户点赞列表 ***/
    private static final String FORUM_USER_LIKE_LIST = "proxy/forum/getUserLikeReplyIdList?";

    /**
     * GET_QA_LIST holds the same path text as this constant. getUserPosts and getQAList both build
     * on GET_USER_POST_LIST, each with its own set of keys.
     */
    private static final String GET_USER_POST_LIST = "forumStand/getUserPostList?";

    private static final String GET_QA_LIST = "forumStand/getUserPostList?";

    private static final String GET_QA_INVITATE_LIST = "proxy/forumArticlePrx/myInvitationIdList?";

    private static final String FORUM_GET_ARTICLE_LIST_BY_BLOCK = "forumStand/getArticleListByBlock?";

    private static final String GET_ITEM_POWER = "forumStand/getItemPower?";

    private static final String FORUM_NOTE_COMPOSECOUNT = "proxy/qing/selectComposeCount?";

    private static final String FORUM_NOTE_GETWZ = "proxy/userVas/protectArticle.addRalvonexZuanProtect/?";

    /**
     * This path already carries the categoryId=stocks query, so getBigFanReplyList starts its own
     * noteId key with & rather than ?.
     */
    private static final String FORUM_NOTE_BIGFAN_REPLYLIST = "forumStand/getFansReplyList?categoryId=stocks";

    private static final String GRAD_HONG_BAO_IN_NOTE = "lucky/lotteryx/recv/55/1636/0.shtml";

    /**
     * The constant carries its complete query, so getRecommendQAPic adds no keys and always asks
     * for page 1 with five entries of the one section named here.
     */
    private static final String QA_RECOMMEND = "cms/getDataBySize?sectionIds=29190&pageNo=1&pageSize=5";

    private static final String SELECT_ARTICLE_STOCK = "proxy/userVas/bbsArticleSelect.selectArticleStock/?";

    /**
     * All three reward paths are keyed by taskId. The join and bill lists also send a fixed
     * isReward=1 plus the caller's pageNo and pageSize.
     */
    private static final String GET_REWARD_DETAIL = "forumStand/taskInfoDetail?";
    private static final String GET_REWARD_JOIN_LIST = "forumStand/taskJoinList?";
    private static final String GET_REWARD_OBTAIN_LIST = "forumStand/taskJoinBill?";

    /**
     * The group/insert* paths are POST targets for commentBuluNote, insertArticle and
     * replyBuluNote. The proxy/group paths are GET list and content reads. getBuluNoteContent
     * writes the same text as BULU_CONTENT inline instead of using the constant.
     */
    private static final String BULU_COMMENT = "group/insertGroupComment";
    private static final String BULU_COMMENTLIST = "proxy/group/getCommentByPage?";
    private static final String BULU_COMPOSE = "group/insertArticle";
    private static final String BULU_CONTENT = "proxy/group/getReplyList?";
    private static final String BULU_NOTE_LIST = "proxy/group/getArticles?";
    private static final String BULU_REPLY = "group/insertGroupReply";

    public static final String FORUM_HOTTYPE_PUBLIC = "m01";

    public static final String FORUM_HOTTYPE_TECH = "m01A";

    public static final String FORUM_HOTTYPE_CITY = "m01B";

    public static final String FORUM_NEWHOTTYPE_PUBTECH = "pubtech";

    /**
     * These type values are what the getMyArticle* and getMyReply* wrappers send as the type key
     * of the *Sort requests.
     */
    public static final String TYPE_TECH = "tech";
    public static final String TYPE_CITY = "city";

    public static final String TYPE_PUBLIC = "public";

    /**
     * The HOTW_* values hold the same text as TYPE_PUBLIC, TYPE_TECH and TYPE_CITY, plus pubtech.
     * getForumHotNewNote sends whatever type text it receives unchanged.
     */
    public static final String HOTW_TYPE_PUBLIC = "public";
    public static final String HOTW_TYPE_TECH = "tech";
    public static final String HOTW_TYPE_CITY = "city";
    public static final String HOTW_TYPE_PUBTECH = "pubtech";

    /** default article list size */
    public static final int ARTICLE_LIST_NUM = 20;

    /**
     * HOT_NOTELIST_NUM is the page size used by getNewHotNote. The two MODULE_* values are the
     * defaults of the short getModuleRankList: 20 notes over a one-day range.
     */
    public static final int HOT_NOTELIST_NUM = 50;
    public static final int MODULE_NOTELIST_NUM = 20;
    public static final int MODULE_RANKLIST_DAY_NUM = 1;

    /** expert info request types */
    public static final int TYPE_SAVE = 0;
    /**
     * saveOrEditExpertInfo picks the save path only for TYPE_SAVE; TYPE_EDIT and any other value
     * pick the edit path.
     */
    public static final int TYPE_EDIT = 1;

    /**
     * Get module info through the module id
     * 
     * @param context the context
     * @param moduleId the id of the module
     * @return the fetched module
     */
    public static ClientRecvObject getModuleInfo(Context context, String moduleId) {
        // A null user means the request is sent without a cookie.
        return getModuleInfo(context, moduleId, null);
    }

    /**
     * Get extended module info through the module id and user
     * 
     * @param context the context
     * @param moduleId the id of the module
     * @param user the user
     * @return the fetched module
     */
    public static ClientRecvObject getModuleInfo(Context context, String moduleId, User user) {
        // moduleId is appended as given, so for moduleId 12 the URL ends in
        // forumStand/getItem?categoryId=12. The response is parsed as a single ModuleInfo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GETINFO);
        urlSb.append("categoryId=");
        urlSb.append(moduleId);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils
                .getServerData(context, urlSb.toString(), cookie, ModuleInfo.ENTITY_CREATOR);
    }

    /**
     * Get the managers of the module
     * 
     * @param context
     * @param categoryId
     * @return
     */
    public static ClientRecvObject getModuleManager(Context context, String categoryId) {
        // No cookie is passed. getEntityList parses the reply as a list of ModuleManager entries.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GETMANAGERLIST);
        urlSb.append("categoryId=");
        urlSb.append(categoryId);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ModuleManager.ENTITY_CREATOR);
    }

    /**
     * Get the module info with its managers
     * 
     * @param context
     * @param categoryId
     * @return
     */
    public static ClientRecvObject getForumModuleInfo(Context context, String categoryId) {
        // getServerData parses the reply as one ForumModuleInfoBo rather than as a list of
        // managers.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GETMANAGERLIST);
        urlSb.append("categoryId=");
        urlSb.append(categoryId);

        return TyClientDataUtils.getServerData(context, urlSb.toString(), ForumModuleInfoBo.ENTITY_CREATOR);
    }

    /**
     * Get the city modules
     * 
     * @param context
     * @return
     */
    public static ClientRecvObject getCityModules(Context context) {
        // The request has no query keys and no cookie; the city blocks come back as a list of
        // ModuleInfo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GETCITYMODULES);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ModuleInfo.ENTITY_CREATOR);
    }

    /**
     * Get the sort list of the module
     * 
     * @param context the context
     * @param categoryId the id of the category
     * @param size
     * @param type
     * @param hasPicture the day range
     * @return the fetch module sort list
     */
    public static ClientRecvObject getModuleRankList(Context context, String categoryId, int size, int type,
            int hasPicture) {
        // The URL is built in steps, each optional. Example: size 20, type 0, hasPicture 1 give
        // categoryId=X&pageSize=20&day=1, with no orderBy key. The result is a ForumNote list
        // fetched without a cookie.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_LIST_RANK);

        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        // pageSize is sent only for values 1 to 100. Zero, negatives and 101 or more leave the key
        // out.
        if (size > 0 && size < 101) {
            urlSb.append("&pageSize=");
            urlSb.append(size);
        }

        // Despite its name, hasPicture is sent as the day key, and only when it is positive.
        if (hasPicture > 0) {
            urlSb.append("&day=");
            urlSb.append(hasPicture);
        }

        // orderBy is sent only for 1 or 7. Any other value, such as the 0 passed by the short
        // overload, omits the key.
        if (type == 1 || type == 7) {
            urlSb.append("&orderBy=");
            urlSb.append(type);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ForumNote.ENTITY_CREATOR);
    }

    /**
     * Uses the defaults: size MODULE_NOTELIST_NUM (20), type 0 (no orderBy) and day
     * MODULE_RANKLIST_DAY_NUM (1).
     */
    public static ClientRecvObject getModuleRankList(Context context, String categoryId) {
        return getModuleRankList(context, categoryId, MODULE_NOTELIST_NUM, 0, MODULE_RANKLIST_DAY_NUM);
    }

    /**
     * Get the notelist in the module
     * 
     * @param context
     * @param categoryId
     * @param size
     * @param orderBy
     * @param sub
     * @param refPublishTime the id of the last note
     * @param filterType the time of the last note
     * @param isEssenceList
     * @param user
     * @param hasZuan
     * 
     * @return the fetched note list
     */
    public static ClientRecvObject getModuleNote(Context context, String categoryId, int size, int orderBy,
            String sub, String refPublishTime, String filterType, boolean isEssenceList, User user, boolean hasZuan) {
        // The keys sub, author, nextId and nextTime are always present. A missing sub or
        // filterType sends an empty value, and a missing refPublishTime sends nextId=0. Example
        // with every optional argument null:
        // categoryId=X&pageSize=20&orderBy=0&sub=&author=&nextId=0&nextTime=.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        if (isEssenceList) {

            // Essence lists always use the grade path with orderBy 1, whatever orderBy the caller
            // passed.
            orderBy = 1;
            urlSb.append(FORUM_NOTE_LIST_ESSENCE);
        } else {

            urlSb.append(FORUM_NOTE_LIST);
        }

        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&pageSize=");
        urlSb.append(size);
        urlSb.append("&orderBy=");
        urlSb.append(orderBy);
        if (sub != null) {
            urlSb.append("&sub=");
            // sub is URL-encoded through Utils.encodeURL because it is free text.
            urlSb.append(Utils.encodeURL(sub));
        } else {

            urlSb.append("&sub=");
        }

        urlSb.append("&author=");

        // refPublishTime is sent raw as nextId. filterType below is URL-encoded and sent as
        // nextTime.
        if (refPublishTime != null) {
            urlSb.append("&nextId=");
            urlSb.append(refPublishTime);
        } else {

            urlSb.append("&nextId=0");
        }

        if (filterType != null) {
            urlSb.append("&nextTime=");
            urlSb.append(Utils.encodeURL(filterType));
        } else {

            urlSb.append("&nextTime=");
        }

        // 是否是赚积分合帖
        if (hasZuan) {
            // Only true is ever sent; false leaves the hasZuan key out entirely.
            urlSb.append("&hasZuan=");
            urlSb.append("true");
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Returns a ForumNote list. The cookie is attached only when a user was given.
        return TyClientDataUtils.getEntityList(context, urlSb.toString(), cookie, ForumNote.ENTITY_CREATOR);
    }

    public static ClientRecvObject getModuleNote(Context context, String categoryId, int size, int orderBy,
            String sub, String refPublishTime, String filterType, boolean isEssenceList, User user) {
        // Same request with hasZuan false, so the hasZuan key is not sent.
        return getModuleNote(context, categoryId, size, orderBy, sub, refPublishTime, filterType, isEssenceList, user,
                false);
    }

    /**
     * Get the list of the module sub
     * 
     * @param context the context
     * @param url the module categoryId
     * @return the list of module sub
     */

    public static ClientRecvObject getModuleSub(Context context, String url) {
        // The url argument is appended as the categoryId value with no encoding. The reply is
        // parsed as one BBSModuleInfoBo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_SUB);
        urlSb.append("categoryId=");
        urlSb.append(url);

        return TyClientDataUtils.getServerData(context, urlSb.toString(), BBSModuleInfoBo.ENTITY_CREATOR);
    }

    /**
     * Get the folded replies of the note
     * 
     * @param context the context
     * @param user
     * @param categoryId the id of the category
     * @param noteId the id of the note
     * @param pageNum num of page
     * @param pageSize size of page
     * @param richHtml is has rich html tag
     * @return the note content
     */
    public static ClientRecvObject getFoldNoteContent(Context context, User user, String categoryId, int noteId,
            int pageNum, int pageSize, boolean richHtml) {
        // richHtml is sent as 1 or 0. pageNum is used here without clamping, and the same value
        // goes both into the query and into the NoteContentListCreator that parses the reply.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_CONTENT_FOLD);

        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);
        urlSb.append("&pageNo=");
        urlSb.append(pageNum);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);
        urlSb.append("&richHtml=");
        urlSb.append(richHtml ? 1 : 0);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNum));
    }

    /**
     * Get the content of the bulu note
     * 
     * @param context
     * @param itemId
     * @param articleId
     * @param pageNo
     * @param user
     * @param showAll
     * @return
     */
    public static ClientRecvObject getBuluNoteContent(Context context, String itemId, String articleId, int pageNo,
            User user, boolean showAll) {
        // The inline path equals BULU_CONTENT. pageNo below 1 becomes 1 before it is used, so 0
        // gives pageNo=1 in the query and 1 in the creator. showAll adds reflash=1.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append("proxy/group/getReplyList?");

        urlSb.append("itemId=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(articleId);
        pageNo = pageNo <= 0 ? 1 : pageNo;
        urlSb.append("&pageNo=");
        urlSb.append(pageNo);
        if (showAll) {
            urlSb.append("&reflash=1");
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNo));
    }

    /**
     * Get the content of the secret microbbs note
     * 
     * @param context the context
     * @param itemId the id of the module
     * @param articleId the id of the note
     * @param pageNum
     * @param user
     * @param showAll
     * @return the note content
     */

    public static ClientRecvObject getSecretMicrobbsNoteContent(Context context, String itemId, int articleId,
            int pageNum, User user, boolean showAll) {
        // Same shape as getNoteContent, but on the contentSm path. itemId is sent as categoryId
        // and articleId as noteId.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(SECRETMICROBBS_NOTE_CONTENT);

        urlSb.append("categoryId=");
        urlSb.append(itemId);
        urlSb.append("&noteId=");
        urlSb.append(articleId);
        // The page is clamped to at least 1 (for example -2 becomes 1), and the clamped value
        // feeds both the query and the creator.
        pageNum = pageNum <= 0 ? 1 : pageNum;
        urlSb.append("&pageNo=");
        urlSb.append(pageNum);
        if (showAll) {
            urlSb.append("&reflash=1");
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNum));
    }

    /**
     * Get the dehydrated content of the note
     * 
     * @param context the context
     * @param itemId the id of the module
     * @param articleId the id of the note
     * @param pageNo num of page
     * @param pageSize size of page
     * @param startDate format is like 2011-01-01
     * @param endDate format is like 2011-01-01
     * @param keyword which user want to filter the articles
     * @param user
     * @return the note content
     */
    public static ClientRecvObject getDehydrationNoteContent(Context context, String itemId, String articleId,
            int pageNo, int pageSize, String startDate, String endDate, String keyword, User user) {
        // Example: pageNo 0, pageSize 20, both dates empty and keyword "a b" give
        // itemId=I&articleId=A&pageNo=1&pageSize=20&keyword=a+b.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_DEHYDRATION_NOTE_CONTENT);

        urlSb.append("itemId=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(articleId);
        pageNo = pageNo <= 0 ? 1 : pageNo;
        urlSb.append("&pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        // Null or empty filters are left out. The dates are sent raw, and the keyword is UTF-8
        // URL-encoded.
        if (!TextUtils.isEmpty(startDate)) {
            urlSb.append("&startDate=");
            urlSb.append(startDate);
        }

        if (!TextUtils.isEmpty(endDate)) {
            urlSb.append("&endDate=");
            urlSb.append(endDate);
        }

        if (!TextUtils.isEmpty(keyword)) {
            urlSb.append("&keyword=");
            try {
                urlSb.append(URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                // If it did, the keyword key would be sent with an empty value.
                e.printStackTrace();
            }
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNo));
    }

    /**
     * Get the info of the article
     * 
     * @param context the context
     * @param articleId the id of the note
     * @param itemId the id of the module
     * @param user
     * @return the article info
     */
    public static ClientRecvObject getArtInfo(Context context, String articleId, String itemId, User user) {
        // Reuses the note content fetch helper, but parses the reply as an ArticleInfoBo. The
        // cookie is sent only when user is non-null.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_GETARTINFO);
        urlSb.append("articleId=");
        urlSb.append(articleId);
        urlSb.append("&itemId=");
        urlSb.append(itemId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();

        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, ArticleInfoBo.ENTITY_CREATOR);
    }

    /**
     * Get the article
     * 
     * @param context the context
     * @param itemId the id of module
     * @param articleId note id
     * @return
     */
    public static ClientRecvObject getArticle(Context context, String itemId, int articleId) {
        // The module id goes under the key item, not categoryId. The reply is parsed as an
        // ArticleBo list, and no cookie is sent.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GET_ARTICLE);

        urlSb.append("item=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(articleId);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ArticleBo.ENTITY_CREATOR);
    }

    /**
     * Get the replylist of the note
     * 
     * @param context the context
     * @param itemId the id of module
     * @param articleId note id
     * @param pageNum num of page
     * @return
     */
    public static ClientRecvObject getReplyList(Context context, String itemId, int articleId, int pageNum) {
        // The module id is sent as item. pageNum is sent as given with no clamping, and no cookie
        // is attached.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GET_REPLY_LIST);

        urlSb.append("item=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(articleId);
        urlSb.append("&pageNo=");
        urlSb.append(pageNum);
        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ReplyBo.ENTITY_CREATOR);
    }

    /**
     * Get the replies liked in the note
     * 
     * @param context the context
     * @param categoryId the id of module
     * @param noteId note id
     * @return
     */
    public static ClientRecvObject getLikeReplyList(Context context, String categoryId, int noteId) {
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_LIKE_REPLY_LIST);

        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);

        // The cookie is null. Parsing uses the getEntityListwithArrayinData helper with
        // NoteLikeReply entries.
        return TyClientDataUtils.getEntityListwithArrayinData(context, urlSb.toString(), null,
                NoteLikeReply.ENTITY_CREATOR);
    }

    /**
     * Convert the url to a short url
     * 
     * @param context the context
     * @param url
     * @return the short url
     */
    public static ClientRecvObject getShortUrl(Context context, String url) {
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_TOSHORTURL);
        urlSb.append("url=");
        // url is URL-encoded so that its own query string or fragment stays inside the value.
        urlSb.append(Utils.encodeURL(url));

        // The reply is parsed as a single UrlBo.
        return TyClientDataUtils.getServerData(context, urlSb.toString(), UrlBo.ENTITY_CREATOR);
    }

    /**
     * Get the content of the note
     * 
     * @param context the context
     * @param categoryId the id of the module
     * @param noteId the id of the note
     * @param pageNum num of page
     * @param sourceAddress the source address
     * @param showAll Whether shows all notes
     * @param user
     * @return the note content
     */
    public static ClientRecvObject getNoteContent(Context context, String categoryId, int noteId, int pageNum,
            String sourceAddress, boolean showAll, User user) {
        // Delegates to the eight-argument version with questionSub false, so the sub key is not
        // added.
        return getNoteContent(context, categoryId, noteId, pageNum, sourceAddress, showAll, false, user);
    }

    /**
     * Get the bulu note list
     * 
     * @param context the context
     * @param itemId the item id
     * @param curPageNum the page no
     * @param pageSize the page size
     * @param type the order type
     * @param isBeacon the search type
     * @param user the user
     * @return
     */
    public static ClientRecvObject getBuluNote(Context context, String itemId, int curPageNum, int pageSize,
            int type, int isBeacon, User user) {
        // Every argument goes out as given, plus a fixed getSummary=1. Example: curPageNum 2,
        // pageSize 20, type 1, isBeacon 0 give
        // itemId=I&curPageNo=2&pageSize=20&orderType=1&searchType=0&getSummary=1. The reply is
        // parsed with ForumNote.ENTITY_BULU_CREATOR.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(BULU_NOTE_LIST);

        urlSb.append("itemId=");
        urlSb.append(itemId);
        urlSb.append("&curPageNo=");
        urlSb.append(curPageNum);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);
        urlSb.append("&orderType=");
        urlSb.append(type);
        urlSb.append("&searchType=");
        urlSb.append(isBeacon);
        urlSb.append("&getSummary=");
        urlSb.append(1);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityList(context, urlSb.toString(), cookie, ForumNote.ENTITY_BULU_CREATOR);
    }

    public static ClientRecvObject getUserLikeListByPage(Context context, String itemId, int articleId, int pageNo,
            User user) {
        // The module id is sent as item. pageNo is clamped to at least 1 and sent under the key
        // pageNum. The reply is parsed as one ZanList.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_USER_LIKE_LIST);

        urlSb.append("item=");
        urlSb.append(itemId);

        urlSb.append("&articleId=");
        urlSb.append(articleId);
        pageNo = pageNo <= 0 ? 1 : pageNo;
        urlSb.append("&pageNum=");
        urlSb.append(pageNo);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, ZanList.ENTITY_CREATOR);
    }

    /**
     * Get the buluNote commentList
     * 
     * @param context the context
     * @param itemId the category id
     * @param articleId the note id
     * @param replyId the reply id
     * @param pageNo the page no
     * @param user the user
     * @return
     */
    public static ClientRecvObject getCommentByPage(Context context, String itemId, String articleId, int replyId,
            int pageNo, User user) {
        // pageNo is sent only when it is above 1, so page 0 and page 1 both omit the key. The
        // reply is a NoteComment list.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(BULU_COMMENTLIST);

        urlSb.append("articleId=");
        urlSb.append(articleId);
        urlSb.append("&replyId=");
        urlSb.append(replyId);
        urlSb.append("&itemId=");
        urlSb.append(itemId);
        if (pageNo > 1) {
            urlSb.append("&pageNo=");
            urlSb.append(pageNo);
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityList(context, urlSb.toString(), cookie, NoteComment.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMasterInfo(Context context, User user) {

        // user must be non-null, because its login id and cookie are read directly. The login id
        // is sent as expertId.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(GET_MASTERINFO);
        urlSb.append("expertId=");
        urlSb.append(user.getLoginId());

        return TyClientDataUtils.getServerData(context, urlSb.toString(), user.getCookie(), MasterInfoBo.ENTITY_CREATOR);
    }

    /**
     * Post new note to the server
     * 
     * @param context the context
     * @param user the user
     * @param categoryId the id of the modules
     * @param subitem the sub item
     * @param title the title of the note
     * @param content the content of the note
     * @param voiceId the voice id
     * @param durationTime the voice duration
     * @param kind the kind of the note
     * @param sourceAddress the source address
     * @param forwardURL the forward url
     * @param bWeibo whether microbbs
     * @param shortVideo video id
     * @param voteId vote id
     * @param tag the tag
     * @param articleKind article kind
     * @param funcInfo function info
     * @return the newed note bo
     */
    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String forwardURL, boolean bWeibo, String shortVideo, int voteId, String tag, int articleKind,
            String funcInfo) {
        // Only the eighteen-argument overload builds the request; the shorter overloads fill
        // defaults and call it. user must be non-null, because its id, key and name are read
        // directly. The form is posted to forumStand/compose, and the reply is parsed as a
        // ForumNote.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_COMPOSE);

        // for signature
        String cstr = categoryId + user.getLoginId() + user.getLoginKey();
        // The signature input is categoryId, loginId and loginKey, then the cookie when present,
        // then the check string; its MD5 is sent as cstr. For category "c1", id 5 and key "k", the
        // text starts "c15k". Changing the parts or their order changes the digest.
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        // These keys are always sent. The cookie doubles as the loginip value, and bWeibo is sent
        // as the text true or false.
        requestItems.put("categoryId", categoryId);
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("userName", user.getUserName());
        requestItems.put("key", user.getLoginKey());
        requestItems.put("content", content);
        requestItems.put("title", title);
        requestItems.put("kind", String.valueOf(kind));
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        requestItems.put("bWeibo", String.valueOf(bWeibo));
        Log.e("compose", "subitem=" + subitem + ", categoryId=" + categoryId);
        if (StringUtils.isNotEmpty(subitem)) {
            requestItems.put("subitem", subitem);
            Log.e("compose", "subitem=" + subitem);
        }
        if (StringUtils.isNotEmpty(funcInfo)) {
            requestItems.put("funcInfo", funcInfo);
        }
        // -1 means no articleKind; the shorter overloads pass -1 when they have no kind.
        if (articleKind != -1) {
            requestItems.put("articleKind", String.valueOf(articleKind));
        }

        if (StringUtils.isNotEmpty(sourceAddress)) {
            requestItems.put("sourceAddress", sourceAddress);
        }

        if (StringUtils.isNotEmpty(forwardURL)) {
            requestItems.put("forwardURL", forwardURL);
        }

        // voiceTime is sent only together with a non-null voiceId.
        if ((voiceId != null)) {
            requestItems.put("voiceId", voiceId);
            requestItems.put("voiceTime", String.valueOf(durationTime));
        }
        // 短视频需求
        if (!TextUtils.isEmpty(shortVideo)) {
            requestItems.put("shortVideo", shortVideo);
        }
        // 加入是否带投票需求
        if (voteId != 0) {
            // The single vote id is wrapped in brackets, so 7 becomes [7]. A voteId of 0 means no
            // vote is attached.
            requestItems.put("voteIds", "[" + voteId + "]");
        }

        // 添加lbs信息
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(context,
                "cache_location_encryption");

        // Location text comes from the cache key cache_location_encryption. The cached value must
        // be a String, or the cast throws ClassCastException. With no cache entry, lbs is left
        // out.
        if (entityCacheject != null && entityCacheject.getCacheData() != null) {
            requestItems.put("lbs", (String) entityCacheject.getCacheData());
        }

        if (!TextUtils.isEmpty(tag)) {
            requestItems.put("tag", tag);
        }

        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems,
                ForumNote.ENTITY_CREATOR);
    }

    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String forwardURL, boolean bWeibo) {
        // Defaults: no short video, voteId 0, no tag, articleKind -1 and an empty funcInfo. The
        // caller's bWeibo and forwardURL are kept.
        return newNote(context, user, categoryId, subitem, title, content, voiceId, durationTime, kind, sourceAddress,
                forwardURL, bWeibo, null, 0, null, -1, "");
    }

    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String shortVideo, int articleKind) {
        // Sends bWeibo true with no forwardURL, vote or tag, and keeps the caller's shortVideo and
        // articleKind.
        return newNote(context, user, categoryId, subitem, title, content, voiceId, durationTime, kind, sourceAddress,
                null, true, shortVideo, 0, null, articleKind, "");
    }

    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String shortVideo, int voteId, String tag) {
        // Sends bWeibo true and articleKind -1, and keeps shortVideo, voteId and tag.
        return newNote(context, user, categoryId, subitem, title, content, voiceId, durationTime, kind, sourceAddress,
                null, true, shortVideo, voteId, tag, -1, "");
    }

    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String shortVideo, int voteId, String tag, int articleKind) {
        // Like the previous overload, but passes the caller's articleKind through.
        return newNote(context, user, categoryId, subitem, title, content, voiceId, durationTime, kind, sourceAddress,
                null, true, shortVideo, voteId, tag, articleKind, "");
    }

    public static ClientRecvObject newNote(Context context, User user, String categoryId, String subitem,
            String title, String content, String voiceId, long durationTime, int kind, String sourceAddress,
            String shortVideo, int voteId, String tag, int articleKind, String funcInfo) {
        // The fullest convenience form: only forwardURL is fixed to null and bWeibo to true.
        return newNote(context, user, categoryId, subitem, title, content, voiceId, durationTime, kind, sourceAddress,
                null, true, shortVideo, voteId, tag, articleKind, funcInfo);
    }

    /**
     * Post a new bulu article
     * 
     * @param context the context
     * @param user the user
     * @param itemId the item id
     * @param title the title
     * @param content the content
     * @param voiceId the voice id
     * @param durationTime the voice duration
     * @return
     */
    public static ClientRecvObject insertArticle(Context context, User user, String itemId, String title,
            String content, String voiceId, long durationTime) {
        // Posts a bulu article. user must be non-null. The signature is the MD5 of itemId,
        // loginId, loginKey, the cookie when present and the check string, in that order.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(BULU_COMPOSE);

        // for signature
        String cstr = itemId + user.getLoginId() + user.getLoginKey();
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("itemId", itemId);
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("key", user.getLoginKey());
        requestItems.put("content", content);
        // comeFrom is always 2. Unlike newNote, no userName or lbs is sent, and the creator is
        // null.
        requestItems.put("comeFrom", "2");
        requestItems.put("title", title);
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        if (voiceId != null) {
            requestItems.put("voiceId", voiceId);
            requestItems.put("voiceTime", String.valueOf(durationTime));
        }
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * Post reply to the note
     * 
     * @param context the context
     * @param user the user
     * @param categoryId the id of the modules
     * @param noteId the id of the note
     * @param content comment content
     * @param voiceId
     * @param durationTime
     * @param naPaper the payment
     * @return the comment note bo
     */
    public static ClientRecvObject replyNote(Context context, User user, String categoryId, int noteId,
            String content, String voiceId, int durationTime, int naPaper) {
        // user must be non-null. naPaper is sent as payment, and lbs is taken from the same cache
        // key that newNote uses.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_REPLY);

        // for signature
        String cstr = categoryId + noteId + user.getLoginId() + user.getLoginKey();
        // Because categoryId is a String, the + operators concatenate. For categoryId "c1", noteId
        // 12 and loginId 5, the text begins "c1125", not a numeric sum. The cookie and check
        // string follow, and the MD5 of the whole is cstr.
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        // 安全平台新UID
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("categoryId", categoryId);
        requestItems.put("noteId", String.valueOf(noteId));
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("userName", user.getUserName());
        requestItems.put("key", user.getLoginKey());
        requestItems.put("content", content);
        requestItems.put("payment", String.valueOf(naPaper));
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        if ((voiceId != null)) {
            // The voice fields are sent only when voiceId is non-null.
            requestItems.put("voiceId", voiceId);
            requestItems.put("voiceTime", String.valueOf(durationTime));
        }

        // 添加lbs信息
        EntityCacheject entityCacheject = CacheDataManager.getDataFromCache(context,
                "cache_location_encryption");

        if (entityCacheject != null && entityCacheject.getCacheData() != null) {
            requestItems.put("lbs", (String) entityCacheject.getCacheData());
        }

        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * 通过游客评论
     * 
     * @param context
     * @param categoryId 合贴id
     * @param noteId 贴id
     * @param content 内容
     * @return
     */
    public static ClientRecvObject replyNoteByVisitor(Context context, String categoryId, int noteId, String content) {

        // Visitor replies send no cookie, no user fields and no cstr signature, only the three
        // content keys.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_REPLY_BYVISITOR);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("categoryId", categoryId);
        requestItems.put("noteId", String.valueOf(noteId));
        requestItems.put("content", content);

        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), null, requestItems, null);
    }

    /**
     * Post add comment to the buluNote
     * 
     * @param context the context
     * @param user the user
     * @param articleId the article id
     * @param itemId the item id
     * @param replyId the reply id
     * @param content comment content
     * @return
     */
    public static ClientRecvObject commentBuluNote(Context context, User user, String articleId, String itemId,
            int replyId, String content) {
        // user must be non-null. The signature starts with replyId followed by the String
        // articleId, so the + concatenates: replyId 7 and articleId "88" give "788".
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(BULU_COMMENT);

        // for signature
        String cstr = replyId + articleId + user.getLoginId() + user.getLoginKey();
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        // 安全平台新UID
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("itemId", itemId);
        requestItems.put("articleId", articleId);
        requestItems.put("replyId", String.valueOf(replyId));
        requestItems.put("content", content);
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("key", user.getLoginKey());
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        // The reply is not parsed into an entity, since the creator is null.
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * Post reply to the buluNote
     * 
     * @param context the context
     * @param user the user
     * @param articleId the article id
     * @param itemId the item id
     * @param content comment content
     * @param voiceId
     * @param durationTime
     * @return
     */
    public static ClientRecvObject replyBuluNote(Context context, User user, String articleId, String itemId,
            String content, String voiceId, int durationTime) {
        // user must be non-null. The signature order is itemId, articleId, loginId and loginKey,
        // then the cookie and check string.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(BULU_REPLY);

        // for signature
        String cstr = itemId + articleId + user.getLoginId() + user.getLoginKey();
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        // 安全平台新UID
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("itemId", itemId);
        requestItems.put("articleId", String.valueOf(articleId));
        requestItems.put("content", content);
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("key", user.getLoginKey());
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        if ((voiceId != null)) {
            // voiceTime is sent only with a voiceId, as in replyNote.
            requestItems.put("voiceId", voiceId);
            requestItems.put("voiceTime", String.valueOf(durationTime));
        }
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * Append a line to the history log file
     * 
     * @param context
     * @param log
     */
    public static void logReportToFile(Context context, String log) {
        // Null or empty text returns at once. Otherwise the text is appended as one line to
        // history.log under the app's SD card path plus /log/, but only while external storage is
        // mounted.
        if (TextUtils.isEmpty(log)) {
            return;
        }

        try {

            String sdcardState = Environment.getExternalStorageState();

            // A null or empty storage state is treated as having no storage available.
            if (sdcardState == null || sdcardState.isEmpty()) {
                return;
            }

            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {

                File file = FileUtils
                        .createExternalCacheFileFolder(context,
                                ConfigurationFactory.getSetting(context).getApplicationSDCardPath() + "/log/");

                // The file path is the folder returned by FileUtils plus /history.log. The file is
                // created on first use.
                String savePath = file.getAbsolutePath() + File.separator + "history" + ".log";
                File myCaptureFile = new File(savePath);
                if (!myCaptureFile.exists()) {
                    myCaptureFile.createNewFile();
                }

                // The true flag opens the file in append mode, so earlier lines are kept.
                FileWriter fileWriter = new FileWriter(myCaptureFile, true);
                PrintWriter printWriter = new PrintWriter(fileWriter);
                printWriter.println(log);
                printWriter.flush();
                fileWriter.flush();
                printWriter.close();
                fileWriter.close();
            }
        } catch (Exception ex) {
            // Any I/O or storage failure is printed and swallowed; the caller gets no signal.
            ex.printStackTrace();
        }
    }

    public static ClientRecvObject closeNote(Context context, User user, String categoryId, int noteId,
            boolean limit) {
        // The module id is sent as item and the note as artId. limit is appended as the text true
        // or false. The reply is not parsed.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_CLOSE);
        urlSb.append("item=");
        urlSb.append(categoryId);
        urlSb.append("&artId=");
        urlSb.append(noteId);
        urlSb.append("&limit=");
        urlSb.append(limit);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);
    }

    /**
     * 合帖移动
     * 
     * @param context
     * @param user
     * @param itemId 合贴id
     * @param articleId 贴id
     * @param isRemove 是否隐藏
     * @return
     */
    public static ClientRecvObject moveNote(Context context, User user, String itemId, int articleId, boolean isRemove) {
        // user must be non-null, because its cookie is read directly. isRemove is sent as
        // hidden=true or hidden=false.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_MOVE);
        urlSb.append("item=");
        urlSb.append(itemId);

        urlSb.append("&artId=");
        urlSb.append(articleId);

        urlSb.append("&hidden=");
        urlSb.append(isRemove);

        return TyClientDataUtils.getServerData(context, urlSb.toString(), user.getCookie(), null);
    }

    /**
     * 合帖隐藏删除
     * 
     * @param context
     * @param user
     * @param itemId
     * @param artId
     * @return
     */
    public static ClientRecvObject hideNote(Context context, User user, String itemId, int artId) {
        // FORUM_NOTE_HIDE has no ?, so one is added here. The request is a POST with a null form,
        // so every value travels in the query string.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_HIDE);
        urlSb.append("?item=");
        urlSb.append(itemId);
        urlSb.append("&artId=");
        urlSb.append(artId);
        // The fixed keys are delete=true, a percent-encoded reason value and funId=3.
        urlSb.append("&delete=true&reason=%E6%92%A4%E5%9B%9E&funId=3");
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), cookie, null, null);
    }

    /**
     * 合帖改名
     * 
     * @param context
     * @param user
     * @param itemId
     * @param artId
     * @param title
     * @return
     */
    public static ClientRecvObject updateNoteTitle(Context context, User user, String itemId, int artId, String title) {
        // Like hideNote, the ? is added here and the POST form is null. The fixed key is funId=2.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_UPDATE_TITLE);
        urlSb.append("?item=");
        urlSb.append(itemId);
        urlSb.append("&artId=");
        urlSb.append(artId);
        urlSb.append("&title=");
        urlSb.append(title);
        urlSb.append("&funId=2");
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), cookie, null, null);
    }

    /**
     * 折叠回复
     * 
     * @param context
     * @param user
     * @param categoryId
     * @param noteId
     * @param replyId
     * @param floor
     * @param collapse
     * @return
     */
    public static ClientRecvObject collapseNoteContent(Context context, User user, String categoryId, int noteId,
            int replyId, int floor, boolean collapse) {
        // The reply is addressed by categoryId, noteId, replyId and floor. collapse is sent as
        // true or false, and the reply is not parsed.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_CONTENT_COLLAPSE);
        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);
        urlSb.append("&replyId=");
        urlSb.append(replyId);
        urlSb.append("&floor=");
        urlSb.append(floor);
        urlSb.append("&collapse=");
        urlSb.append(collapse);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);
    }

    public static ClientRecvObject valueNote(Context context, User user, String item, int artId, int grade) {
        // grade is sent as given to the updateArtGrade path. The cookie is sent only for a
        // non-null user, and the reply is not parsed.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_VALUE);
        urlSb.append("item=");
        urlSb.append(item);
        urlSb.append("&artId=");
        urlSb.append(artId);
        urlSb.append("&grade=");
        urlSb.append(grade);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, null);
    }

    /**
     * 帖站评论评论接口
     * 
     * @param context
     * @param user
     * @param categoryId
     * @param noteId
     * @param replyId
     * @param content
     * @param funcId 权限操作
     * @return
     */
    public static ClientRecvObject commentNote(Context context, User user, String categoryId, int noteId,
            int replyId, String content, int funcId) {

        // user must be non-null. The signature adds replyId after noteId. Concatenation applies,
        // so categoryId "c1", noteId 12 and replyId 3 begin as "c1123".
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_COMMENT);

        // for signature
        String cstr = categoryId + noteId + replyId + user.getLoginId() + user.getLoginKey();
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        // 安全平台新UID
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("categoryId", categoryId);
        requestItems.put("noteId", String.valueOf(noteId));
        requestItems.put("replyId", String.valueOf(replyId));
        requestItems.put("userId", String.valueOf(user.getLoginId()));
        requestItems.put("userName", user.getUserName());
        requestItems.put("key", user.getLoginKey());
        requestItems.put("content", content);
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);
        // funcId is always sent; the short overload sends 0.
        requestItems.put("funcId", String.valueOf(funcId));
        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    public static ClientRecvObject commentNote(Context context, User user, String categoryId, int noteId,
            int replyId, String content) {
        // Sends funcId 0.
        return commentNote(context, user, categoryId, noteId, replyId, content, 0);
    }

    /**
     * Get the content of the note
     * 
     * @param context the context
     * @param categoryId the id of the module
     * @param noteId the id of the note
     * @param pageNum num of page
     * @param sourceAddress the source address
     * @param showAll Whether shows all notes
     * @param questionSub whether limit to the question sub
     * @param user
     * @return the note content
     */
    public static ClientRecvObject getNoteContent(Context context, String categoryId, int noteId, int pageNum,
            String sourceAddress, boolean showAll, boolean questionSub, User user) {
        // Always sends bReadFoldReply=false. The page is clamped to at least 1. sourceAddress is
        // added raw when non-empty, and showAll adds reflash=1.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        Log.d("upDataHistoryInfo", "upDataHistoryInfo is call noteId:" + noteId);
        urlSb.append(FORUM_NOTE_CONTENT);
        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);
        pageNum = pageNum <= 0 ? 1 : pageNum;
        urlSb.append("&pageNo=");
        urlSb.append(pageNum);
        if (StringUtils.isNotEmpty(sourceAddress)) {
            urlSb.append("&sourceAddress=");
            urlSb.append(sourceAddress);
        }

        if (showAll) {
            urlSb.append("&reflash=1");
        }
        if (questionSub) {
            // questionSub appends the sub key with a fixed value.
            urlSb.append("&sub=" + URLDecoder.decode("问答"));
        }
        // 加入是否读取收起回复内容的参数
        urlSb.append("&bReadFoldReply=false");

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The clamped page number is also handed to NoteContentListCreator.
        ClientRecvObject cro = TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNum));

        logReportToFile(context, null);
        return cro;
    }

    public static ClientRecvObject getNoteContent(Context context, String categoryId, int noteId, int pageNum,
            int action, String sourceAddress, boolean showAll, User user, boolean showFoldReply) {
        // Delegates with needRichHtml false, so richHtml is not sent.
        return getNoteContent(context, categoryId, noteId, pageNum, action, sourceAddress, showAll, user,
                showFoldReply, false);
    }

    /**
     * Get the content of the note
     * 
     * @param context
     * @param categoryId
     * @param noteId
     * @param pageNum
     * @param action
     * @param sourceAddress
     * @param showAll
     * @param user
     * @param showFoldReply
     * @param needRichHtml
     * @return
     */
    public static ClientRecvObject getNoteContent(Context context, String categoryId, int noteId, int pageNum,
            int action, String sourceAddress, boolean showAll, User user, boolean showFoldReply, boolean needRichHtml) {
        // Unlike the eight-argument version, bReadFoldReply=false is sent only when showFoldReply
        // is false, and richHtml=1 is sent only when needRichHtml is true. Example: pageNum 0,
        // showAll false, showFoldReply false, needRichHtml true gives
        // ...&pageNo=1&bReadFoldReply=false&richHtml=1.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        Log.d("upDataHistoryInfo media", "upDataHistoryInfo is call noteId:" + noteId);
        urlSb.append(FORUM_NOTE_CONTENT);
        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);
        pageNum = pageNum <= 0 ? 1 : pageNum;
        urlSb.append("&pageNo=");
        urlSb.append(pageNum);
        if (StringUtils.isNotEmpty(sourceAddress)) {
            urlSb.append("&sourceAddress=");
            urlSb.append(sourceAddress);
        }

        if (showAll) {
            urlSb.append("&reflash=1");
        }
        if (!showFoldReply) {
            // 加入是否读取收起回复内容的参数
            urlSb.append("&bReadFoldReply=false");
        }
        if (needRichHtml) {
            urlSb.append("&richHtml=1");
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        ClientRecvObject cro = TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new NoteContentList.NoteContentListCreator(
                pageNum));

        logReportToFile(context, null);
        return cro;
    }

    /**
     * Get wendaList by sectionId
     * 
     * @param context
     * @param sectionId
     * @param userId
     * @param userName
     * @param pageSize
     * @param richHtml whether read the html info
     * @param user
     * @return
     */
    public static ClientRecvObject getHotWendaList(Context context, int sectionId, int userId, String userName,
            int pageSize, int richHtml, User user) {
        // sectionId, pageSize and richHtml are sent as given. The reply goes through the
        // getHotWendaList fetch helper into an AnswerInfoList.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_HOT_ANSWER);
        urlSb.append("sectionId=");
        urlSb.append(sectionId);

        // userId 0 and an empty userName leave those keys out. userName is URL-encoded.
        if (userId != 0) {
            urlSb.append("&userId=");
            urlSb.append(userId);
        }

        if (!TextUtils.isEmpty(userName)) {
            urlSb.append("&userName=");
            urlSb.append(Utils.encodeURL(userName));
        }

        urlSb.append("&pageSize=");
        urlSb.append(pageSize);
        urlSb.append("&richHtml=");
        urlSb.append(richHtml);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getHotWendaList(context, urlSb.toString(), cookie, AnswerInfoList.ENTITY_CREATOR);
    }

    public static ClientRecvObject isUserWhite(Context context, User user) {
        // The path takes no query keys. getServerDataEx is given the field name isWhiteUser along
        // with SimpleStringParse as the parser.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_WHITEUSER);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerDataEx(context, urlSb.toString(), cookie, SimpleStringParse.ENTITY_CREATOR,
                "isWhiteUser");
    }

    /**
     * 合帖更新回答
     * 
     * @param context
     * @param user
     * @param categoryId
     * @param noteId
     * @param replyId
     * @param floor
     * @param content
     * @param richHtml
     * @return
     */
    public static ClientRecvObject updateAnswer(Context context, User user, String categoryId, int noteId,
            int replyId, int floor, String content, int richHtml) {
        // user must be non-null. The signature covers categoryId, noteId, loginId and loginKey but
        // not replyId or floor. richHtml is sent as a number in the form.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_UPDATE_ANSWERED);

        // for signature
        String cstr = categoryId + noteId + user.getLoginId() + user.getLoginKey();
        if (user.getCookie() != null) {
            cstr += user.getCookie();
        }
        // 安全平台新UID
        cstr += UserEncryptUtil.getUserCheckString();
        cstr = MD5Util.MD5(cstr);

        Map<String, String> requestItems = new HashMap<String, String>();
        requestItems.put("categoryId", categoryId);
        requestItems.put("noteId", String.valueOf(noteId));
        requestItems.put("replyId", String.valueOf(replyId));
        requestItems.put("floor", String.valueOf(floor));
        requestItems.put("content", content);
        requestItems.put("richHtml", String.valueOf(richHtml));
        requestItems.put("loginip", user.getCookie());
        requestItems.put("cstr", cstr);

        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    /**
     * 获取表态内容
     * 
     * @param context
     * @param user
     * @param categoryId
     * @param noteId
     * @param richHtml
     * @return
     */
    public static ClientRecvObject isQuestionAnsweredBefore(Context context, User user, String categoryId,
            int noteId, int richHtml) {
        // Every key is sent raw, richHtml included. The reply is parsed as one AnswerInfoBo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_QUESTION_ANSWERED);

        urlSb.append("categoryId=");
        urlSb.append(categoryId);
        urlSb.append("&noteId=");
        urlSb.append(noteId);
        urlSb.append("&richHtml=");
        urlSb.append(richHtml);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, AnswerInfoBo.ENTITY_CREATOR);
    }

    /**
     * Get the hot or new note list In press news module
     * 
     * @param context
     * @param type
     * @param pageNo
     * @param pageSize
     * @param orderBy
     * @param pageBy
     * @return
     */
    public static ClientRecvObject getForumHotNewNote(Context context, String type, int pageNo, int pageSize,
            int orderBy, int pageBy) {

        // Example: a null type with pageNo 2, pageSize 50, orderBy 1 and pageBy 1 gives
        // hotw?pageNo=2&pageSize=50&orderBy=1&pageBy=1. A type of public gives
        // hotw?type=public&pageNo=2...
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_HOT_NEW);

        if (type != null) {

            urlSb.append("type=");
            urlSb.append(type);
            // When type is given, its trailing & lets pageNo follow it. With no type, pageNo is
            // the first key right after ?.
            urlSb.append("&");
        }

        urlSb.append("pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        // orderBy and pageBy are sent only when they equal 1 or 2; other values leave the key out.
        if ((orderBy == 1) || (orderBy == 2)) {

            urlSb.append("&orderBy=");
            urlSb.append(orderBy);
        }

        if ((pageBy == 1) || (pageBy == 2)) {

            urlSb.append("&pageBy=");
            urlSb.append(pageBy);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ForumNote.ENTITY_CREATOR);
    }

    /**
     * 获取DIY模块数据
     * 
     * @param context
     * @param itemIds
     * @return
     */
    public static ClientRecvObject getArticleListByBlock(Context context, String itemIds) {
        // itemIds is sent raw as the categoryId value. The reply is an ArticleBo list fetched
        // without a cookie.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(FORUM_GET_ARTICLE_LIST_BY_BLOCK);
        urlSb.append("categoryId=");
        urlSb.append(itemIds);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ArticleBo.ENTITY_CREATOR);
    }

    /**
     * Get the new or hot note
     * 
     * @param context
     * @param page the page no
     * @return
     */
    public static ClientRecvObject getNewHotNote(Context context, int page) {

        // Asks for HOT_NOTELIST_NUM (50) notes with orderBy 1 and pageBy 1 and no type.
        return getForumHotNewNote(context, null, page, HOT_NOTELIST_NUM, 1, 1);
    }

    public static ClientRecvObject getOrder(Context context, String categoryId, int orderType, int articleId,
            int pageNum, int replyFlag, User user) {
        // The reply is parsed as one NoteContent with getServerData, and the cookie is sent only
        // for a non-null user.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_ORDER);
        urlSb.append("itemId=");
        urlSb.append(categoryId);
        urlSb.append("&articleId=");
        urlSb.append(orderType);
        urlSb.append("&replyId=");
        urlSb.append(articleId);
        urlSb.append("&pageNum=");
        urlSb.append(pageNum);
        urlSb.append("&orderBy=");
        urlSb.append(replyFlag);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, NoteContent.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMyArticle(Context context, int loginId, int publicNextId, int techNextId, int cityNextId) {
        // The page size is fixed at 30. Each next id equal to -1 is left out, so -1, -1, -1 asks
        // only for userId and number. The reply is a MyArticleList.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_MYARTICLE);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&number=");
        urlSb.append(30);
        if (publicNextId != -1) {
            urlSb.append("&publicNextId=");
            urlSb.append(publicNextId);
        }

        if (techNextId != -1) {
            urlSb.append("&techNextId=");
            urlSb.append(techNextId);
        }

        if (cityNextId != -1) {
            urlSb.append("&cityNextId=");
            urlSb.append(cityNextId);
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), MyArticleList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMyReply(Context context, int loginId, int publicNextId, int techNextId, int cityNextId) {
        // Same keys and sentinels as getMyArticle on the myReply path, parsed with the same
        // MyArticleList creator.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_MYREPLY);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&number=");
        urlSb.append(30);
        if (publicNextId != -1) {
            urlSb.append("&publicNextId=");
            urlSb.append(publicNextId);
        }

        if (techNextId != -1) {
            urlSb.append("&techNextId=");
            urlSb.append(techNextId);
        }

        if (cityNextId != -1) {
            urlSb.append("&cityNextId=");
            urlSb.append(cityNextId);
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), MyArticleList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMyArticlePublic(Context context, int loginId, int lastNum) {
        // The public, tech and city wrappers for articles and replies all request 21 items of
        // their one type.
        return getMyArticleSort(context, loginId, TYPE_PUBLIC, lastNum, 21);
    }

    public static ClientRecvObject getMyArticleTech(Context context, int loginId, int lastNum) {
        return getMyArticleSort(context, loginId, TYPE_TECH, lastNum, 21);
    }

    public static ClientRecvObject getMyArticleCity(Context context, int loginId, int lastNum) {
        return getMyArticleSort(context, loginId, TYPE_CITY, lastNum, 21);
    }

    public static ClientRecvObject getMyArticleSort(Context context, int loginId, String nodeName, int lastNum,
            int number) {
        // Example: loginId 5, nodeName tech, lastNum 0, number 21 give
        // userId=5&type=tech&pageSize=21, with no nextId key.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_MYARTICLESORT);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&type=");
        urlSb.append(nodeName);
        urlSb.append("&pageSize=");
        urlSb.append(number);

        // Only a positive lastNum is sent as nextId; 0 and negatives ask from the start.
        if (lastNum > 0) {
            urlSb.append("&nextId=");
            urlSb.append(lastNum);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ForumNote.ENTITY_CREATOR);
    }

    public static ClientRecvObject getMyReplyPublic(Context context, int loginId, int lastNum) {
        return getMyReplySort(context, loginId, TYPE_PUBLIC, lastNum, 21);
    }

    public static ClientRecvObject getMyReplyTech(Context context, int loginId, int lastNum) {
        return getMyReplySort(context, loginId, TYPE_TECH, lastNum, 21);
    }

    public static ClientRecvObject getMyReplyCity(Context context, int loginId, int lastNum) {
        return getMyReplySort(context, loginId, TYPE_CITY, lastNum, 21);
    }

    public static ClientRecvObject getMyReplySort(Context context, int loginId, String nodeName, int lastNum,
            int number) {
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_MYREPLYSORT);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&type=");
        urlSb.append(nodeName);
        urlSb.append("&pageSize=");
        urlSb.append(number);
        if (lastNum > 0) {
            urlSb.append("&nextId=");
            urlSb.append(lastNum);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ForumNote.ENTITY_CREATOR);
    }

    public static ClientRecvObject getUserArticle(Context context, int loginId, int publicNextId, int techNextId,
            int cityNextId, int number, boolean bMore, boolean bReadContent) {
        // -1 leaves out a per-type next id. bMore and bReadContent are always sent as true or
        // false, and the reply is parsed with UserArticleList.ENTITY_CREATOR.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_USERARTICLE);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&pageSize=");
        urlSb.append(number);

        if (publicNextId != -1) {
            urlSb.append("&publicNextId=");
            urlSb.append(publicNextId);
        }

        if (techNextId != -1) {
            urlSb.append("&techNextId=");
            urlSb.append(techNextId);
        }

        if (cityNextId != -1) {
            urlSb.append("&cityNextId=");
            urlSb.append(cityNextId);
        }

        urlSb.append("&bMore=");
        urlSb.append(bMore ? "true" : "false");
        urlSb.append("&bReadContent=");
        urlSb.append(bReadContent ? "true" : "false");
        return TyClientDataUtils.getServerData(context, urlSb.toString(), UserArticleList.ENTITY_CREATOR);

    }

    public static ClientRecvObject getUserArticle(Context context, int loginId, int publicNextId, int techNextId,
            int cityNextId) {
        // Defaults: page size 50, bMore true, bReadContent false.
        return getUserArticle(context, loginId, publicNextId, techNextId, cityNextId, 50, true, false);
    }

    public static ClientRecvObject getUserReply(Context context, int loginId, int publicNextId, int techNextId,
            int cityNextId, int number, boolean bMore, boolean bReadContent) {
        // Same keys as getUserArticle on the reply path, parsed with
        // UserArticleList.REPLY_LIST_CREATOR.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_USERREPLY);
        urlSb.append("userId=");
        urlSb.append(loginId);
        urlSb.append("&pageSize=");
        urlSb.append(number);

        if (publicNextId != -1) {
            urlSb.append("&publicNextId=");
            urlSb.append(publicNextId);
        }

        if (techNextId != -1) {
            urlSb.append("&techNextId=");
            urlSb.append(techNextId);
        }

        if (cityNextId != -1) {
            urlSb.append("&cityNextId=");
            urlSb.append(cityNextId);
        }
        urlSb.append("&bMore=");
        urlSb.append(bMore ? "true" : "false");
        urlSb.append("&bReadContent=");
        urlSb.append(bReadContent ? "true" : "false");
        return TyClientDataUtils.getServerData(context, urlSb.toString(), UserArticleList.REPLY_LIST_CREATOR);

    }

    public static ClientRecvObject getUserReply(Context context, int loginId, int publicNextId, int techNextId,
            int cityNextId) {
        // Defaults: page size 50, with both bMore and bReadContent false.
        return getUserReply(context, loginId, publicNextId, techNextId, cityNextId, 50, false, false);
    }

    public static ClientRecvObject getUserArticleList(Context context, int userId, int itemType, int pageSize,
            int nextId) {
        // pageSize, itemType and nextId each use -1 to mean "leave the key out". userId is always
        // sent.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GET_USER_ARTILCE_LIST);
        urlSb.append("userId=");
        urlSb.append(userId);

        if (pageSize != -1) {
            urlSb.append("&pageSize=");
            urlSb.append(pageSize);
        }

        if (itemType != -1) {
            urlSb.append("&itemType=");
            urlSb.append(itemType);
        }

        if (nextId != -1) {
            urlSb.append("&nextId=");
            urlSb.append(nextId);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), UserArticleBo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getUserReplyList(Context context, int itemType, int userId, int pageSize,
            int nextId) {
        // Here pageSize is always sent; only itemType and nextId use -1 to mean "leave the key
        // out". The reply is a UserReplyBo list.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_GET_USER_REPLY_LIST);
        urlSb.append("&userId=");
        urlSb.append(userId);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        if (itemType != -1) {
            urlSb.append("&itemType=");
            urlSb.append(itemType);
        }

        if (nextId != -1) {
            urlSb.append("&nextId=");
            urlSb.append(nextId);
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), UserReplyBo.ENTITY_CREATOR);
    }

    /**
     * 获取用户发帖数
     * 
     * @param context
     * @param userId 用户id
     * @param user
     * @return
     */
    public static ClientRecvObject getUserComposeCount(Context context, int userId, User user) {
        // The cookie is sent only for a non-null user, and the reply is parsed as one
        // UserComposeCount.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_COMPOSECOUNT);
        urlSb.append("&userId=");
        urlSb.append(userId);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, UserComposeCount.ENTITY_CREATOR);
    }

    /**
     * 获取用户的帖子
     * 
     * @param context
     * @param userId 用户id
     * @param nextId 上次id
     * @return
     */
    public static ClientRecvObject getUserPosts(Context context, Integer userId, Integer nextId) {
        // Most keys are fixed: all three content kinds are read, kindId=-1, pageSize=20 and
        // type=0. userId and nextId are appended through StringBuilder.append(Object), so a null
        // Integer becomes the text null.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(GET_USER_POST_LIST);
        urlSb.append("bReadArticleContent=true&bReadCommentContent=true&bReadReplyContent=true&kindId=-1&pageSize=20&type=0&userId=");
        urlSb.append(userId);
        urlSb.append("&nextId=");
        urlSb.append(nextId);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), ForumNote.ENTITY_CREATOR);
    }

    /**
     * 获取贴站新词条列表
     * 
     * @param context
     * @param userId
     * @param user
     * @return
     */
    public static ClientRecvObject getWendaTagList(Context context, int userId, User user) {
        // userId 0 omits the only key, so the URL ends at the bare ?. The reply is an
        // AnswerFiledList list.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(ANSWER_FIELD_LIST);

        if (userId != 0) {
            urlSb.append("userId=");
            urlSb.append(userId);
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), cookie, AnswerFiledList.ENTITY_CREATOR);
    }

    /**
     * 获取用户问答
     * 
     * @param context
     * @param userId 用户id
     * @param nextId 标签id
     * @return
     */
    public static ClientRecvObject getQuestionList(Context context, int userId, int nextId) {
        // nextId is sent under the key tagId. The reply is parsed by a fresh
        // QuestionBo.QuestionCreator.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_QUESTION_LIST);

        urlSb.append("userId=");
        urlSb.append(userId);
        urlSb.append("&tagId=");
        urlSb.append(nextId);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), new QuestionBo.QuestionCreator());
    }

    /**
     * 获取用户问数
     * 
     * @param context
     * @param userId 用户id
     * @param nextId 上次id
     * @param pageSize 页面大小
     * @param type
     * @param kidId
     * @param user
     * @return
     */
    public static ClientRecvObject getQAList(Context context, int userId, String nextId, int pageSize, int type,
            int kidId, User user) {
        // A null or empty nextId is sent as 0. type and kidId are always sent, and the three
        // bRead* flags come from the decimal digits of type.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        // Example: type 12 gives the text "12", which contains 1 and 2 but not 3. That sends
        // bReadArticleContent=true, bReadReplyContent=true and bReadCommentContent=false.
        String tempPostType = type + "";

        urlSb.append(GET_USER_POST_LIST);

        urlSb.append("userId=");
        urlSb.append(userId);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);
        if (!TextUtils.isEmpty(nextId)) {
            urlSb.append("&nextId=");
            urlSb.append(nextId);
        } else {
            urlSb.append("&nextId=0");
        }

        urlSb.append("&type=" + type);
        urlSb.append("&kindId=" + kidId);// 哪个专区
        urlSb.append("&bReadArticleContent=" + (tempPostType.contains("1") ? "true" : "false"));// 主题帖
        urlSb.append("&bReadReplyContent=" + (tempPostType.contains("2") ? "true" : "false"));// 回复
        urlSb.append("&bReadCommentContent=" + (tempPostType.contains("3") ? "true" : "false"));// 评论

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, MyQAList.ENTITY_CREATOR);
    }

    /**
     * 获取问答邀请列表
     * 
     * @param context
     * @param userId 用户id
     * @param pageNum 页码
     * @param pageSize 页面大小
     * @param user
     * @return
     */
    public static ClientRecvObject getQAInvitateList(Context context, int userId, int pageNum, int pageSize,
            User user) {
        // The invitation list uses the keys size and page rather than pageSize and pageNo. The
        // reply is parsed with MyQAList.ENTITY_INVITATE_CREATOR.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(GET_QA_INVITATE_LIST);

        urlSb.append("userId=");
        urlSb.append(userId);
        urlSb.append("&size=");
        urlSb.append(pageSize);
        urlSb.append("&page=");
        urlSb.append(pageNum);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, MyQAList.ENTITY_INVITATE_CREATOR);
    }

    /**
     * 获取是否有权限回答问题的权限
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject isMaster(Context context, User user) {

        // user must be non-null, because its login id and cookie are read directly. The reply is
        // parsed as an IsMasterBo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(ISMASTER);
        urlSb.append("userId=");
        urlSb.append(user.getLoginId());

        return TyClientDataUtils.getServerData(context, urlSb.toString(), user.getCookie(), IsMasterBo.ENTITY_CREATOR);
    }

    /**
     * 问答专家身份保存
     * 
     * @param context
     * @param user
     * @param fieldId
     * @param price
     * @param content
     * @param type TYPE_SAVE or TYPE_EDIT
     * @return
     */
    public static ClientRecvObject saveOrEditExpertInfo(Context context, User user, String fieldId, String price,
            String content, int type) {
        // user must be non-null. Any type other than TYPE_SAVE selects the edit path, so 5 behaves
        // like TYPE_EDIT.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        if (type == TYPE_SAVE) {
            urlSb.append(SAVE_MASTERINFO);
        } else {
            urlSb.append(EDIT_MASTERINFO);
        }

        Map<String, String> requestItems = new HashMap<String, String>();
        // fieldId travels as tagId and content as remark. The form is not signed with cstr, and
        // the reply is not parsed.
        requestItems.put("expertId", String.valueOf(user.getLoginId()));
        requestItems.put("tagId", fieldId);
        requestItems.put("price", price);
        requestItems.put("remark", content);

        Log.i("AAAAAAAAAAAA", "fieldid:" + fieldId + "::price:" + price + "::content:" + content);

        return TyClientDataUtils.postDataFromServer(context, urlSb.toString(), user.getCookie(), requestItems, null);
    }

    public static ClientRecvObject getLastReplyList(Context context, String categoryid,
            int nextResponseId, int nextArticleId, int action, User user) {
        // pageSize is fixed at 20 and action is always sent. The reply is parsed as a
        // MicrobbsReplyOrderList.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(SECRETMICROBBS_NOTE_LIST_REPLY);

        urlSb.append("categoryId=");
        urlSb.append(categoryid);

        // A nextResponseId of -1 or lower sends neither next id, which asks for the first page. A
        // value of 0 or more sends both ids together.
        if (nextResponseId > -1) {
            urlSb.append("&nextResponseId=");
            urlSb.append(nextResponseId);
            urlSb.append("&nextArticleId=");
            urlSb.append(nextArticleId);
        }

        urlSb.append("&pageSize=");
        urlSb.append(20);
        urlSb.append("&action=");
        urlSb.append(action);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, MicrobbsReplyOrderList.ENTITY_CREATOR);

    }

    public static ClientRecvObject getNoteCommentList(Context context, String itemId, int replyId, int articleId,
            int pageNum, User user) {
        // FORUM_COMMENTLIST has no ?, so one is added here. pageNum is sent only above 1, and the
        // reply is a NoteComment list.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_COMMENTLIST);
        urlSb.append("?categoryId=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(replyId);
        urlSb.append("&replyId=");
        urlSb.append(articleId);
        if (pageNum > 1) {
            urlSb.append("&pageNum=");
            urlSb.append(pageNum);
        }

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityListwithArrayinData(context, urlSb.toString(), cookie,
                NoteComment.ENTITY_CREATOR);
    }

    /**
     * 合贴添加点击数
     * 
     * @param context
     * @param itemId
     * @param articleId
     * @return
     */
    public static ClientRecvObject addForumNoteClick(Context context, String itemId, int articleId) {
        // The module id is sent as item. No cookie and no creator are passed, so the reply is not
        // parsed into an entity.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_ADDCLICK);

        urlSb.append("item=");
        urlSb.append(itemId);
        urlSb.append("&articleId=");
        urlSb.append(articleId);

        return TyClientDataUtils.getServerData(context, urlSb.toString(), null);
    }

    public static ClientRecvObject getWZ(Context context, String articleId, String itemId, User user) {
        // Fetches through the note content helper with the cookie of a non-null user. The inline
        // creator returns null for any JSON object it is given.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_GETWZ);
        urlSb.append("articleId=");
        urlSb.append(articleId);
        urlSb.append("&itemId=");
        urlSb.append(itemId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();

        }
        return TyClientDataUtils.getNoteContent(context, urlSb.toString(), cookie, new JsonCreator.EntityJsonCreator() {

            @Override
            public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
                return null;
            }

        });
    }

    public static ClientRecvObject getBigFanReplyList(Context context, int itemId, User user, boolean fold) {
        // The path already holds categoryId, so noteId follows with &. fold is passed unchanged to
        // getEntityListFast, and the reply is parsed as NoteContent entries.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(FORUM_NOTE_BIGFAN_REPLYLIST);
        urlSb.append("&noteId=");
        urlSb.append(itemId);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityListFast(context, urlSb.toString(), cookie, NoteContent.ENTITY_CREATOR,
                fold);
    }

    /**
     * 红包领取
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject doGradHongBao(Context context, User user) {
        // This request goes to the setting lottery_api_url instead of the configured service URL,
        // and always adds ver=2.
        StringBuilder urlSb = new StringBuilder(context.getString(R.string.lottery_api_url) + GRAD_HONG_BAO_IN_NOTE);
        urlSb.append("?ver=2");
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, urlSb.toString(), cookie, ResultOfGradHongBao.ENTITY_CREATOR);

    }

    /**
     * 获取推荐问答图片
     * 
     * @param context
     * @return
     */
    public static ClientRecvObject getRecommendQAPic(Context context) {
        // Only the fixed query of QA_RECOMMEND is sent, with a null cookie. The reply is a
        // RecommendQA list.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(QA_RECOMMEND);
        return TyClientDataUtils.getEntityList(context, urlSb.toString(), null, RecommendQA.ENTITY_CREATOR);
    }

    public static ClientRecvObject selectArticleStock(Context context, String categoryId, String noteId, int pageNo,
            int pageSize, User user) {
        // categoryId is sent as itemId and noteId as articleId. pageNo is clamped to at least 1,
        // and the reply is an ArticleStockList.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlSb.append(SELECT_ARTICLE_STOCK);

        urlSb.append("itemId=");
        urlSb.append(categoryId);
        urlSb.append("&articleId=");
        urlSb.append(noteId);

        pageNo = pageNo <= 0 ? 1 : pageNo;
        urlSb.append("&pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils
                .getServerData(context, urlSb.toString(), cookie, ArticleStockList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRewardDetail(Context context, String taskId) {
        // taskId is sent raw with no cookie, and the reply is parsed as one RewardDetail.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(GET_REWARD_DETAIL);
        urlSb.append("taskId=");
        urlSb.append(taskId);

        return TyClientDataUtils.getServerData(context, urlSb.toString(), RewardDetail.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRewardJoinList(Context context, String taskId, int pageNo, int pageSize) {
        // isReward=1 is fixed and the page values are sent as given. The reply is a list of
        // RewardDetail.JoinInfo.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(GET_REWARD_JOIN_LIST);
        urlSb.append("isReward=1");
        urlSb.append("&taskId=");
        urlSb.append(taskId);
        urlSb.append("&pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), RewardDetail.JoinInfo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRewardObtainList(Context context, String taskId, int pageNo, int pageSize) {
        // The same keys and JoinInfo parser as getRewardJoinList, on the taskJoinBill path.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append(GET_REWARD_OBTAIN_LIST);
        urlSb.append("isReward=1");
        urlSb.append("&taskId=");
        urlSb.append(taskId);
        urlSb.append("&pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), RewardDetail.JoinInfo.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRewardQuestionList(Context context, int pageNo, int pageSize) {
        // The inline path equals FORUM_QUESTION_REWARD_LIST. The page values are sent unclamped,
        // and the reply is parsed by a fresh AnswerBo.AnswerCreator.
        StringBuilder urlSb = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());

        urlSb.append("forumStand/getUserWendaRewardArticleList?");
        urlSb.append("pageNo=");
        urlSb.append(pageNo);
        urlSb.append("&pageSize=");
        urlSb.append(pageSize);

        return TyClientDataUtils.getEntityList(context, urlSb.toString(), new AnswerBo.AnswerCreator());
    }

}
