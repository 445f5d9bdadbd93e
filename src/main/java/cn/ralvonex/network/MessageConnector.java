/*
 * Builds request URLs for private conversations, system messages, group-sent notices, unread
 * counters and achievement updates, and hands each one to TyClientDataUtils along with the user's
 * cookie. Each request-building method starts from the service URL that ConfigurationFactory
 * returns for the Context, appends an endpoint path, then adds query parameters or fills a form
 * map. Lookups go through getEntityList, getEntityListEx or getServerData. Sending, deleting
 * messages and clearing one unread count go through postDataFromServer. The entity creator passed
 * with each call names the result type to build, or is null where none is given; the class keeps
 * no state.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.AchievementInfoBo;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.MessageGroupContentBo;
import cn.ralvonex.bo.MessageGroupList;
import cn.ralvonex.bo.MessageResult;
import cn.ralvonex.bo.MessageUserBo;
import cn.ralvonex.bo.MessageUserList;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserUnreadCountBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MessageConnector {

    private final static String MESSAGE_URL_GETSYSMESSAGE = "q/msgStand/selectMessageSys";

    private final static String MESSAGE_URL_GETMESSAGEWITHSB = "q/msgStand/selectMessage";

    private final static String MESSAGE_URL_GETMESSAGENEW = "q/msgStand/selectMessageNew";

    /**
     * Proxy variant of the conversation endpoint, shared by getMessageWithSbWithHtml and both
     * getImMessage overloads.
     */
    private static final String MESSAGE_PROXY_GETMESSAGEWITHSB = "proxy/msg/selectmessage";

    // 获取新消息数
    private final static String MESSAGE_URL_GETNEWMESSAGECOUNT = "q/read/select";

    // 发送消息
    private final static String MESSAGE_URL_SEND = "q/msgStand/insertMessage";

    /**
     * Deletes a whole conversation with one user, whereas MESSAGE_URL_DEL deletes the message ids
     * listed in the form.
     */
    private final static String MESSAGE_URL_DELDIALOG = "q/msgStand/deleteMessageNew";

    private final static String MESSAGE_URL_DEL = "q/msgStand/deleteMessage";

    private final static String MESSAGE_URL_DELSYS = "q/msgStand/deleteMessageSys";

    private final static String MESSAGE_URL_SEND_NEW = "q/msg/insertMessage";

    /**
     * Ends with '?', so sendMessageObject appends its first parameter with no separator; the other
     * constants ending in '?' are used the same way.
     */
    private final static String MESSAGE_URL_SEND_OBJECT = "proxy/mobile/shareMessage?";

    private static final String SELECT_MESSAGE_LIST = "proxy/usermsg/selectmessagelist?";

    private static final String GET_USER_UNREAD_COUNT = "proxy/usermsg/getUserUnReadCount?";

    /**
     * Has no trailing '?' because clearUnreadMsg sends its id in a posted form rather than in the
     * query string.
     */
    private static final String CLEAR_UNREAD_MSG = "proxy/usermsg/cleanUnreadCount";

    private static final String SELECT_GROUPMESSAGE_LIST = "proxy/msg/selectMessageView?";

    private static final String CLEAR_MESSAGE_NOTICE_ALL = "proxy/usermsg/deleteAllMessageNotice?";

    private static final String CLEAR_MESSAGE_NOTICE_BYUSERID = "proxy/usermsg/clearMessageNotice?";

    private static final String SELECT_GROUPMESSAGE_CONTENT_LIST = "proxy/msg/selectPubMessage?";

    private static final String CLEAR_UNREAD_GROUPMSG = "proxy/msg/resetUnreadCount?";

    private static final String USER_ACHIEVEMENT_UPDATE = "proxy/grow/getUserGrow";

    private static final String UPDATE_USER_COUNT = "proxy/qing/updateUserCount?";

    private static final String UPDATE_GROUPMSG_COUNT = "proxy/qing/updatemasscount?";

    private static final String CLEAR_NOTICE_BATCH = "proxy/qing/clearbatch?";

    /**
     * Fetches the conversation with one other user as MessageBo entries built by
     * USER_ENTITY_CREATOR. The caller's login id, or 0 when no user is given, is passed to
     * getEntityListEx as its extra argument, and the cookie is null in that case too.
     */
    public static ClientRecvObject getMessageWithSb(Context context, User accessTokenObject, int sbUserId, String lastTime, int cursorType, int pageSize) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_GETMESSAGEWITHSB);
        url.append("?otherUserId=");
        url.append(sbUserId);

        url.append("&lastTime=");
        // A null lastTime is replaced by a fixed timestamp literal before encoding, so the
        // lastTime parameter is never left empty; each reader here that accepts a null lastTime
        // uses the same default.
        if (lastTime != null) {
            url.append(Utils.encodeURL(lastTime));
        } else {
            url.append(Utils.encodeURL("2211-12-30 00:00:00"));
        }

        // 获取后续消息
        url.append("&cursorType=1");
        url.append("&pageSize=" + pageSize);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        int userId = 0;
        if (accessTokenObject != null) {
            userId = accessTokenObject.getLoginId();
        }
        return TyClientDataUtils.getEntityListEx(context, url.toString(), cookie, MessageBo.USER_ENTITY_CREATOR, Integer.valueOf(userId));
    }

    /**
     * Reads the conversation overview list, one MessageUserBo per entry, paged by cursorType,
     * lastTime and pageSize. Unlike the single-conversation readers, it calls getEntityList and
     * passes no login id.
     */
    public static ClientRecvObject getMessage(Context context, User accessTokenObject, String lastTime, int sbUserId, int pageSize, int cursorType) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_GETMESSAGENEW);
        url.append("?cursorType=" + cursorType);
        url.append("&lastTime=");
        if (lastTime != null) {
            url.append(Utils.encodeURL(lastTime));
        } else {
            url.append(Utils.encodeURL("2211-12-30 00:00:00"));
        }

        url.append("&pageSize=" + pageSize);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, MessageUserBo.ENTITY_CREATOR);
    }

    /**
     * 获取系统消息列表
     * @param context
     * @param accessTokenObject
     * @param lastTime
     * @param pageSize
     * @return
     */
    public static ClientRecvObject getSysMessage(Context context, User accessTokenObject, String lastTime, int pageSize) {
        // Same query shape as the per-user reader but without otherUserId, so lastTime opens the
        // query string. Results are built by MessageBo.SYSTEM_ENTITY_CREATOR rather than the user
        // creator.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_GETSYSMESSAGE);

        url.append("?lastTime=");
        if (lastTime != null) {
            url.append(Utils.encodeURL(lastTime));
        } else {
            url.append(Utils.encodeURL("2211-12-30 00:00:00"));
        }

        // 获取后续消息
        url.append("&cursorType=1");
        url.append("&pageSize=" + pageSize);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        // The login id stays 0 for an anonymous call and is boxed before being handed to
        // getEntityListEx.
        int userId = 0;
        if (accessTokenObject != null) {
            userId = accessTokenObject.getLoginId();
        }
        return TyClientDataUtils.getEntityListEx(context, url.toString(), cookie, MessageBo.SYSTEM_ENTITY_CREATOR, Integer.valueOf(userId));
    }

    /**
     * Differs from getMessageWithSb only in its endpoint, the proxy path
     * MESSAGE_PROXY_GETMESSAGEWITHSB; the parameters, cookie, login id and entity creator are the
     * same.
     */
    public static ClientRecvObject getMessageWithSbWithHtml(Context context, User accessTokenObject, int sbUserId, String lastTime, int cursorType, int pageSize) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_PROXY_GETMESSAGEWITHSB);

        url.append("?otherUserId=");
        url.append(sbUserId);

        url.append("&lastTime=");
        if (lastTime != null) {
            url.append(Utils.encodeURL(lastTime));
        } else {
            url.append(Utils.encodeURL("2211-12-30 00:00:00"));
        }

        // 获取后续消息
        url.append("&cursorType=1");
        url.append("&pageSize=" + pageSize);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        int userId = 0;
        if (accessTokenObject != null) {
            userId = accessTokenObject.getLoginId();
        }
        return TyClientDataUtils.getEntityListEx(context, url.toString(), cookie, MessageBo.USER_ENTITY_CREATOR, Integer.valueOf(userId));
    }

    /**
     * Convenience overload that passes isTimeout as false.
     */
    public static ClientRecvObject getNewMessageCount(Context context, User accessTokenObject) {
        return getNewMessageCount(context, accessTokenObject, false);
    }

    /**
     * The userId query is added only when a user is given. isTimeout goes straight through to
     * getServerData, and the reply is parsed as MessageCountBo.
     */
    public static ClientRecvObject getNewMessageCount(Context context, User accessTokenObject, boolean isTimeout) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        if (accessTokenObject != null) {
            url.append(MESSAGE_URL_GETNEWMESSAGECOUNT);
            url.append("?userId=");
            url.append(accessTokenObject.getLoginId());
        }
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, MessageCountBo.ENTITY_CREATOR, isTimeout);
    }

    /**
     * Posts a text message as a form map rather than in the URL, so content is not URL-encoded
     * here. The recipient is named by id when sbUserId is positive and by name otherwise, never
     * both. For example, sbUserId 0 with the name "a" sends receiveUserName=a.
     */
    public static ClientRecvObject sendMessage(Context context, User accessTokenObject, int sbUserId, String sbUserName, String content) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_SEND);

        Map<String, String> params = new HashMap<String, String>();

        params.put("content", content);
        if (sbUserId > 0) {
            params.put("receiveUserId", String.valueOf(sbUserId));
        } else {
            params.put("receiveUserName", sbUserName);
        }
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, MessageResult.ENTITY_CREATOR);
    }

    /**
     * Posts a message that may carry a picture, a voice clip and a pay-to-read price. msgType is
     * always sent as mediaFlag, and the recipient follows the same id-else-name rule as
     * sendMessage.
     */
    public static ClientRecvObject sendMessageNew(Context context, int sbUserId, String sbUserName, String content, int msgType,
            String pictureId, String fileExt, String voiceId, int voiceTime, float payReadPrice, User accessTokenObject) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_SEND_NEW);

        Map<String, String> params = new HashMap<String, String>();

        if (sbUserId > 0) {
            params.put("receiveUserId", String.valueOf(sbUserId));
        } else {
            params.put("receiveUserName", sbUserName);
        }

        params.put("mediaFlag", String.valueOf(msgType));

        // The content key is always present in the form; an empty or null value is sent as the
        // empty string.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        } else {
            params.put("content", "");
        }

        // fileExt is added only alongside a non-empty pictureId, so an extension given without a
        // picture id is dropped.
        if (!TextUtils.isEmpty(pictureId)) {
            params.put("pictureId", pictureId);
            params.put("fileExt", fileExt);
        }

        // voiceTime is sent only with a non-empty voiceId, so a nonzero voiceTime without an id is
        // left out.
        if (!TextUtils.isEmpty(voiceId)) {
            params.put("voiceId", voiceId);
            params.put("voiceTime", String.valueOf(voiceTime));
        }

        // A price of zero or less omits the key; 1.5f is sent as "1.5" through String.valueOf.
        if (payReadPrice > 0.0f) {
            params.put("payReadPrice", String.valueOf(payReadPrice));
        }

        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, MessageResult.ENTITY_CREATOR);
    }

    /**
     * 删除消息
     * @param context
     * @param accessTokenObject
     * @param sbUserId
     * @param sbUserName
     * @return
     */
    public static ClientRecvObject deleteMessageDialog(Context context, User accessTokenObject, int sbUserId, String sbUserName) {
        // The conversation is identified by otherUserId when sbUserId is positive, otherwise by
        // otherUserName. A null entity creator is passed, so no result type is named for parsing.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_DELDIALOG);

        Map<String, String> params = new HashMap<String, String>();

        if (sbUserId > 0) {
            params.put("otherUserId", String.valueOf(sbUserId));
        } else {
            params.put("otherUserName", sbUserName);
        }
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, null);
    }

    /**
     * Sends mids as the ids field unchanged, so the caller must already have joined several ids,
     * for example with commas as the array overload does.
     */
    public static ClientRecvObject deleteMessage(Context context, User accessTokenObject, String mids) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_DEL);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", mids);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, null);
    }

    /**
     * Joins the ids with commas, so {"5","9"} is posted as ids=5,9. ids must hold at least one
     * element, because ids[0] is read unconditionally and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ClientRecvObject deleteMessage(Context context, User accessTokenObject, String[] ids) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_DEL);
        StringBuilder idsStr = new StringBuilder(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            idsStr.append(",");
            idsStr.append(ids[i]);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", idsStr.toString());
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, null);
    }

    /**
     * Uses the same comma joining and the same non-empty precondition as deleteMessage(String[]),
     * but posts to the system-message delete endpoint.
     */
    public static ClientRecvObject deleteSysMessage(Context context, User accessTokenObject, String[] ids) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_DELSYS);
        StringBuilder idsStr = new StringBuilder(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            idsStr.append(",");
            idsStr.append(ids[i]);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", idsStr.toString());
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, null);
    }

    /**
     * Shares a blog, post, article or other object with a user. Every field goes in the query
     * string, and the post carries a null parameter map. Unlike sendMessage, both receiveUserId
     * and receiveUserName are always sent, and type is always present; each optional id is
     * appended only when it is non-null.
     */
    public static ClientRecvObject sendMessageObject(Context context, User accessTokenObject, int sbUserId, String sbUserName, int type, String blogId,
            String postId, String item, String articleId, String sourceId, String contentId, String userId) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_URL_SEND_OBJECT);
        url.append("receiveUserId=");
        url.append(sbUserId);
        url.append("&receiveUserName=");
        // Only the user name goes through Utils.encodeURL; the optional ids after it are appended
        // without encoding.
        url.append(Utils.encodeURL(sbUserName));
        url.append("&type=");
        url.append(String.valueOf(type));
        if (blogId != null) {
            url.append("&blogId=");
            url.append(blogId);
        }
        if (postId != null) {
            url.append("&postId=");
            url.append(postId);
        }
        if (item != null) {
            url.append("&item=");
            url.append(item);
        }
        if (articleId != null) {
            url.append("&articleId=");
            url.append(articleId);
        }
        if (sourceId != null) {
            url.append("&sourceId=");
            url.append(sourceId);
        }
        if (contentId != null) {
            url.append("&contentId=");
            url.append(contentId);
        }
        if (userId != null) {
            url.append("&userId=");
            url.append(userId);
        }
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, null, MessageResult.ENTITY_CREATOR);
    }

    /**
     * 消息列表
     * @param context
     * @param pageSize
     * @param lastTime
     * @param isFollow
     * @param cursorType
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject selectMessageList(Context context, int pageSize, String lastTime, String isFollow, String cursorType, User accessTokenObject) {
        // lastTime gets no default here, and accessTokenObject must be non-null because getCookie
        // is called on it directly. pageSize opens the query since the path ends with '?', and
        // isFollow and cursorType are appended as given strings.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SELECT_MESSAGE_LIST);
        url.append("pageSize=");
        url.append(pageSize);
        url.append("&lastTime=");
        url.append(Utils.encodeURL(lastTime));
        url.append("&isFollow=");
        url.append(isFollow);
        url.append("&cursorType=");
        url.append(cursorType);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, MessageUserList.ENTITY_CREATOR);
    }

    /**
     * 清空未读信息数
     * @param context
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject clearUnreadMsg(Context context, User accessTokenObject, String id) {
        // The id travels in the posted form and no entity creator is passed. accessTokenObject
        // must be non-null.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEAR_UNREAD_MSG);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.postDataFromServer(context, url.toString(), cookie, params, null);
    }

    /**
     * 获取未读消息总数
     * @param context
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject getUserUnreadCount(Context context, User accessTokenObject) {
        // Only the cookie accompanies this request; no query parameters are appended after the
        // path. The reply is parsed as UserUnreadCountBo, and accessTokenObject must be non-null.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_USER_UNREAD_COUNT);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, UserUnreadCountBo.ENTITY_CREATOR);
    }

    /**
     * 关注的群发 消息列表
     * @param context
     * @param pageNo
     * @param pageSize
     * @param isNew
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject selectGroupMessageList(Context context, int pageNo, int pageSize, int isNew, User accessTokenObject) {
        // isNew is sent under the name onlyNew. pageNo opens the query because the path ends with
        // '?', and the reply is parsed as MessageGroupList through getServerData.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SELECT_GROUPMESSAGE_LIST);
        url.append("pageNo=");
        url.append(pageNo);
        url.append("&pageSize=");
        url.append(pageSize);
        url.append("&onlyNew=");
        url.append(isNew);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, MessageGroupList.ENTITY_CREATOR);
    }

    /**
     * 关注的群发 消息列表
     * @param context
     * @param pageNo
     * @param pageSize
     * @param senderId
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject selectGroupMessageCotentList(Context context, int pageNo, int pageSize, String senderId, User accessTokenObject) {
        // Loads the messages from one sender as MessageGroupContentBo entries via getEntityList.
        // senderId is appended without encoding, and accessTokenObject must be non-null.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(SELECT_GROUPMESSAGE_CONTENT_LIST);
        url.append("pageNo=");
        url.append(pageNo);
        url.append("&pageSize=");
        url.append(pageSize);
        url.append("&senderId=");
        url.append(senderId);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, MessageGroupContentBo.ENTITY_CREATOR);
    }

    /**
     * 清空未读群组信息数
     * @param context
     * @param tabLabel
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject clearGroupMessageCount(Context context, String tabLabel, User accessTokenObject) {
        // senderId is appended only when tabLabel is non-empty, so an empty or null label sends
        // the path with no filter. The reply is parsed with the same MessageGroupContentBo creator
        // as the content list.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEAR_UNREAD_GROUPMSG);
        if (!TextUtils.isEmpty(tabLabel)) {
            url.append("&senderId=");
            url.append(tabLabel);
        }
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, MessageGroupContentBo.ENTITY_CREATOR);
    }

    /**
     * 删除某人所有关注信息
     * @param context
     * @param accessTokenObject
     * @param userId
     * @return
     */
    public static ClientRecvObject clearMessageNoticeByUserId(Context context, String userId, User accessTokenObject) {
        // userId is put into the query as given, and getServerData receives a null creator, so no
        // result type is named.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEAR_MESSAGE_NOTICE_BYUSERID);
        url.append("userId=");
        url.append(userId);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 删除所有公关注信息
     * @param context
     * @param isFollow
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject clearMessageNoticeAll(Context context, int isFollow, User accessTokenObject) {
        // isFollow is an int here, unlike the String isFollow of selectMessageList, and is
        // appended as its decimal value.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEAR_MESSAGE_NOTICE_ALL);
        url.append("isFollow=");
        url.append(isFollow);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * Delegates to the full overload with isFollow set to false.
     */
    public static ClientRecvObject getImMessage(Context context, User accessTokenObject, int sbUserId, String lastTime, int cursorType, int saveTo,
            int pageSize) {
        return getImMessage(context, accessTokenObject, sbUserId, lastTime, cursorType, saveTo, pageSize, false);
    }

    /**
     * Reads one conversation through the proxy endpoint like getMessageWithSbWithHtml, but
     * forwards the caller's cursorType into the query rather than a fixed value.
     */
    public static ClientRecvObject getImMessage(Context context, User accessTokenObject, int sbUserId, String lastTime, int cursorType, int saveTo,
            int pageSize, boolean isFollow) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MESSAGE_PROXY_GETMESSAGEWITHSB);

        url.append("?otherUserId=");
        url.append(sbUserId);

        url.append("&lastTime=");
        if (lastTime != null) {
            url.append(Utils.encodeURL(lastTime));
        } else {
            url.append(Utils.encodeURL("2211-12-30 00:00:00"));
        }

        url.append("&cursorType=" + cursorType);
        url.append("&pageSize=" + pageSize);
        String cookie = accessTokenObject == null ? null : accessTokenObject.getCookie();
        int userId = 0;
        if (accessTokenObject != null) {
            userId = accessTokenObject.getLoginId();
        }
        return TyClientDataUtils.getEntityListEx(context, url.toString(), cookie, MessageBo.USER_ENTITY_CREATOR, Integer.valueOf(userId));
    }

    /**
     * 获取成就更新信息
     * @param context
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject getAchievementUpdate(Context context, User accessTokenObject) {
        // accessTokenObject must be non-null. The reply is read as a list of AchievementInfoBo
        // through getEntityList.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(USER_ACHIEVEMENT_UPDATE);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, AchievementInfoBo.ENTITY_CREATOR);

    }

    /**
     * 重置全局计数组件
     * @param context
     * @param count
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject updateUserCount(Context context, int count, User accessTokenObject) {
        // count is appended as given; for example, count 0 ends the URL with
        // updateUserCount?count=0. getServerData gets no entity creator.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(UPDATE_USER_COUNT);
        url.append("count=").append(count);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 重置群发消息计数组件
     * @param context
     * @param count
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject updataGroupMessageCount(Context context, int count, User accessTokenObject) {
        // Same request shape as updateUserCount but on the group-message counter, and its reply is
        // parsed with the MessageGroupContentBo creator through getEntityList.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(UPDATE_GROUPMSG_COUNT);
        url.append("count=").append(count);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, MessageGroupContentBo.ENTITY_CREATOR);
    }

    /**
     * Sends clearKeys as one integer in the query with no entity creator; accessTokenObject must
     * be non-null.
     */
    public static ClientRecvObject clearNoticeBatch(Context context, int clearKeys, User accessTokenObject) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CLEAR_NOTICE_BATCH);
        url.append("clearKeys=").append(clearKeys);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
