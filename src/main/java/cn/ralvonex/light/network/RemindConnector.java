/*
 * Builds GET request URLs for the forum notice endpoints and sends each through
 * TyClientDataUtils.getServerData. The endpoints fetch paged notice lists of several kinds, read
 * and clear unread counts, delete notices, and read or update notice settings. List and count
 * calls pass the creator that parses the reply; the clear, delete and update calls pass a null
 * creator. Each method reads the service base URL through ConfigurationFactory, appends a path
 * constant, then opens its own query with "?". A null user is accepted everywhere and simply
 * leaves the cookie null. The short list overloads only add a default page size of 20 and delegate
 * to the overload that takes pageSize, which does the page clamping.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.AtRemindList;
import cn.ralvonex.light.bo.CommentRemindList;
import cn.ralvonex.light.bo.NoticeSettingBo;
import cn.ralvonex.light.bo.RemindCountBo;
import cn.ralvonex.light.bo.RemindList;
import cn.ralvonex.light.bo.RemindQACountBo;
import cn.ralvonex.light.bo.ReplyRemindList;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.StringUtils;

/**
 * 提醒相关逻辑的网络请求逻辑类
 */
public class RemindConnector {

    /**
     * Default page size for getRemindList and getQARemindList when called without a pageSize.
     */
    private static final int REMIND_LIST_NUM = 20;

    /**
     * Path constants here carry no "?", so every method writes "?" before its first parameter and
     * "&" before the rest. Both getRemindList and getQARemindList use this path.
     */
    private static final String FORUM_REMIND_LIST = "proxy/forumUserPrx/getUserNoticeList";

    private static final String FORUM_REMIND_COUNT = "proxy/forumUserPrx/getUserNoticeCount";

    /**
     * Same path as FORUM_CLEAR_USER_NOTICE_COUNT_BY_ID; clearRemindCountByIds uses this one and
     * clearUserNotice the other.
     */
    private static final String FORUM_CLEAR_REMIND_COUNT_BY_ID = "proxy/forumUserPrx/clearUserNotice";

    private static final String FORUM_CLEAR_REMIND_COUNT_BY_TYPE = "proxy/forumUserPrx/clearUserNoticeCount";

    /**
     * Shared by deleteUserNoticeList and deleteQAUserNoticeList, which differ only in the type
     * value they send.
     */
    private static final String FORUM_DELETE_NOTICE_COUNT_BY_ID = "proxy/forumUserPrx/deleteUserNoticeList";
    /**
     * Default page size for the short getAtRemindList overload.
     */
    private static final int AT_REMIND_LIST_NUM = 20;
    private static final String FORUM_AT_REMIND_LIST = "proxy/forumUserPrx/getUserAttentionNoticeList";
    private static final String FORUM_COMMENT_REMIND_LIST = "proxy/forumUserPrx/getUserCommentNoticeList";
    private static final String FORUM_CLEAR_USER_NOTICE_COUNT_BY_ID = "proxy/forumUserPrx/clearUserNotice";
    private static final String FORUM_GET_NOTICE_SETTING = "proxy/forumUserPrx/getUserNoticeSetting";
    private static final String FORUM_UPDATE_NOTICE_SETTING = "proxy/forumUserPrx/updateUserNoticeSetting";
    private static final String FORUM_REPLY_REMIND_LIST = "proxy/forumUserPrx/getUserReplyNoticeList";
    /**
     * Default page size for the short getReplyRemindList overload; COMMENT_REMIND_LIST_NUM below
     * plays the same role for comment notices.
     */
    private static final int REPLY_REMIND_LIST_NUM = 20;

    private static final int COMMENT_REMIND_LIST_NUM = 20;

    /**
     * 清除通知栏未读消息
     *
     * @param context context
     * @param user    user
     * @param id      id
     * @param type    提醒类型
     * @return ClientRecvObject
     */
    public static ClientRecvObject clearRemindCountByIds(Context context, User user, String[] id, int type) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_CLEAR_REMIND_COUNT_BY_ID);
        // The first id is appended with no blank check and no leading comma, so id must hold at
        // least one element. An empty array fails here with ArrayIndexOutOfBoundsException.
        builder.append("?ids=").append(id[0]);
        if (id.length > 1) {
            for (int i = 1; i < id.length; i++) {
                // Later ids that fail StringUtils.isNotBlank are skipped, and a comma is written
                // only before an id that is kept. For {"5", "7", "9"} the query starts ids=5,7,9.
                if (StringUtils.isNotBlank(id[i])) {
                    builder.append(",").append(id[i]);
                }
            }
        }
        // type is sent as given and source is always 2.
        builder.append("&type=").append(type).append("&source=").append(2);
        // When user is null the cookie stays null and the request is still made; every method in
        // this class repeats this pattern.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // A null entity creator is passed, as in the other clear, delete and update calls here.
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }


    /**
     * 根据type清空未读的提醒消息
     *
     * @param context context
     * @param user    user
     * @param type    提醒类型
     * @return ClientRecvObject
     */
    public static ClientRecvObject clearRemindCountByType(Context context, User user, int type) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_CLEAR_REMIND_COUNT_BY_TYPE);
        // Only type is sent, unlike clearRemindCountByIds, which also sends ids and source.
        builder.append("?type=").append(type);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    public static ClientRecvObject clearUserNotice(Context context, User user, String eventId) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_CLEAR_USER_NOTICE_COUNT_BY_ID);
        // Sends the ids and source parameters of clearRemindCountByIds for a single id, with no
        // type parameter.
        builder.append("?ids=").append(eventId).append("&source=").append(2);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    public static ClientRecvObject deleteQAUserNoticeList(Context context, User user, String id) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_DELETE_NOTICE_COUNT_BY_ID);
        // Type 20 here and 0 in deleteUserNoticeList are the same values that the QA and general
        // list and count methods send.
        builder.append("?type=").append(20);
        builder.append("&ids=").append(id);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    public static ClientRecvObject deleteUserNoticeList(Context context, User user, String id) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_DELETE_NOTICE_COUNT_BY_ID);
        builder.append("?type=").append(0);
        builder.append("&ids=").append(id);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    // 获得@提醒列表
    public static ClientRecvObject getAtRemindList(Context context, User user, int pageNum) {
        // Delegates with pageSize AT_REMIND_LIST_NUM; the four-argument overload clamps pageNum.
        return getAtRemindList(context, user, AT_REMIND_LIST_NUM, pageNum);
    }

    // 获得评论提醒列表
    public static ClientRecvObject getCommentRemindList(Context context, User user, int pageNum, boolean clear) {
        // The clear flag is passed through unchanged to the overload, which sends it as bClear.
        return getCommentRemindList(context, user, COMMENT_REMIND_LIST_NUM, pageNum, clear);
    }

    // 获得全部问答提醒消息
    public static ClientRecvObject getQARemindList(Context context, User user, int pageNum) {
        return getQARemindList(context, user, REMIND_LIST_NUM, pageNum);
    }

    /**
     * 获得提醒列表
     *
     * @param context context
     * @param user    user
     * @param pageNum pageNum
     * @return ClientRecvObject
     */
    public static ClientRecvObject getRemindList(Context context, User user, int pageNum) {
        return getRemindList(context, user, REMIND_LIST_NUM, pageNum);
    }

    // 获得回复提醒列表
    public static ClientRecvObject getReplyRemindList(Context context, User user, int pageNum, boolean clear) {
        return getReplyRemindList(context, user, REPLY_REMIND_LIST_NUM, pageNum, clear);
    }

    /**
     * 获取未读QA提醒消息数
     *
     * @param context context
     * @param user    user
     * @param clear   clear
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUnreadQARemindCount(Context context, User user, boolean clear) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_REMIND_COUNT);
        // type 20 matches getQARemindList. getUnreadRemindCount sends 0 and parses RemindCountBo
        // instead of RemindQACountBo.
        builder.append("?type=").append(20);
        // StringBuilder appends a boolean as true or false, so the query reads bClear=true or
        // bClear=false.
        builder.append("&bClear=").append(clear);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, RemindQACountBo.ENTITY_CREATOR);
    }

    /**
     * 获取未读提醒消息数
     *
     * @param context context
     * @param user    user
     * @param clear   clear
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUnreadRemindCount(Context context, User user, boolean clear) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_REMIND_COUNT);
        builder.append("?type=").append(0);
        builder.append("&bClear=").append(clear);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, RemindCountBo.ENTITY_CREATOR);
    }

    /**
     * 获取消息设置信息
     *
     * @param context context
     * @param user    user
     * @return ClientRecvObject
     */
    public static ClientRecvObject getUserNoticeSetting(Context context, User user) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_GET_NOTICE_SETTING);
        // No query parameters are added; only the cookie accompanies this request.
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, NoticeSettingBo.ENTITY_CREATOR);
    }

    /**
     * 更新消息设置信息
     *
     * @param noticeSettingBo noticeSettingBo
     * @param context         context
     * @param user            user
     * @return ClientRecvObject
     */
    public static ClientRecvObject updateUserNoticeSetting(Context context, User user, NoticeSettingBo noticeSettingBo) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_UPDATE_NOTICE_SETTING);
        // All three flags are read from noticeSettingBo, so it must not be null, and all three are
        // sent on every update, changed or not.
        builder.append("?accept_reply_notice=").append(noticeSettingBo.getAcceptReplyNotice());
        builder.append("&accept_comment_notice=").append(noticeSettingBo.getAcceptCommentNotice());
        builder.append("&accept_attention_notice=").append(noticeSettingBo.getAcceptAttentionNotice());
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, null);
    }

    /**
     * @param context
     * @param user
     * @param pageSize
     * @param pageNum  不大于0时取第1页
     * @return ClientRecvObject
     * @Title: getAtRemindList
     */
    public static ClientRecvObject getAtRemindList(Context context, User user, int pageSize, int pageNum) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_AT_REMIND_LIST);
        builder.append("?pageSize=").append(pageSize);
        builder.append("&pageNum=");
        // pageNum values of 0 or less are replaced by 1: pageNum -2 sends pageNum=1, while pageNum
        // 3 sends pageNum=3. The comment, QA, general and reply list methods clamp the same way.
        if (pageNum > 0) {
            builder.append(pageNum);
        } else {
            builder.append(1);
        }
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The reply is parsed with the AtRemindList creator; this list sends no bClear or type
        // parameter.
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, AtRemindList.ENTITY_CREATOR);
    }

    /**
     * @param context
     * @param user
     * @param pageSize
     * @param pageNum
     * @param clear
     * @return ClientRecvObject
     */
    public static ClientRecvObject getCommentRemindList(Context context, User user, int pageSize, int pageNum, boolean clear) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_COMMENT_REMIND_LIST);
        builder.append("?pageSize=").append(pageSize);
        builder.append("&pageNum=");
        if (pageNum > 0) {
            builder.append(pageNum);
        } else {
            builder.append(1);
        }
        // bClear follows pageNum; the comment list sends no type parameter.
        builder.append("&bClear=").append(clear);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, CommentRemindList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getQARemindList(Context context, User user, int pageSize, int pageNum) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_REMIND_LIST);
        builder.append("?pageSize=").append(pageSize);
        builder.append("&pageNum=");
        if (pageNum > 0) {
            builder.append(pageNum);
        } else {
            builder.append(1);
        }
        // QA notices share FORUM_REMIND_LIST with getRemindList. Only type=20 here versus type=0
        // there tells them apart, and this request sends no bClear.
        builder.append("&type=").append(20);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, RemindList.ENTITY_CREATOR);
    }

    public static ClientRecvObject getRemindList(Context context, User user, int pageSize, int pageNum) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_REMIND_LIST);
        builder.append("?pageSize=").append(pageSize);
        builder.append("&pageNum=");
        if (pageNum > 0) {
            builder.append(pageNum);
        } else {
            builder.append(1);
        }
        // getRemindList has no clear argument, so this list request always carries bClear=false.
        boolean bclear = false;
        builder.append("&bClear=").append(bclear).append("&type=").append(0);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // Both general and QA lists are parsed with the same RemindList creator.
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, RemindList.ENTITY_CREATOR);
    }

    /**
     * @param context
     * @param user
     * @param pageSize
     * @param pageNum
     * @param clear
     * @return ClientRecvObject
     * @Title: getReplyRemindList
     */
    public static ClientRecvObject getReplyRemindList(Context context, User user, int pageSize, int pageNum, boolean clear) {
        StringBuilder builder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        builder.append(FORUM_REPLY_REMIND_LIST);
        builder.append("?pageSize=").append(pageSize);
        builder.append("&pageNum=");
        if (pageNum > 0) {
            builder.append(pageNum);
        } else {
            builder.append(1);
        }
        // The reply list passes its clear argument through as bClear, unlike getRemindList, which
        // fixes it to false.
        builder.append("&bClear=").append(clear);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }
        // The reply is parsed with the ReplyRemindList creator.
        return TyClientDataUtils.getServerData(context, builder.toString(), cookie, ReplyRemindList.ENTITY_CREATOR);
    }
}
