/*
 * Builds requests for the online customer-service screens: FAQ pages, the user's questions,
 * replies to a question, reply counts and suggestion submission. Reads go out as GET URLs built by
 * url or userUrl and are parsed into lists of the matching Bo type, or into a single count.
 * sendSuggestion posts a parameter map instead. Every call carries the given user's cookie, or
 * none when the user is null.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.SimpleStringParse;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.CommonProblemBo;
import cn.ralvonex.light.bo.ServiceProblemBo;
import cn.ralvonex.light.bo.ServiceReplyBo;
import cn.ralvonex.light.bo.ServiceSuggestionBo;
import cn.ralvonex.network.TyClientDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线客服：常见问题、提交意见（文字、图片、语音）、用户的咨询与客服的回复。
 */
public class ServiceConnector {

    private static final String SERVICE_COMQUESTIONLIST = "service/getComQuestionList?"; // 常见问题（分页）
    private static final String SERVICE_UPDATECOMQUESTIONLIST = "service/getUpdateComQuestionList?"; // 最新的常见问题
    private static final String SERVICE_LASTQUESTION = "service/getLastQuestion?"; // 用户最近一次咨询
    private static final String SERVICE_HISTORYMESSAGE = "service/getHistoryQuestion?"; // 用户的全部咨询
    private static final String SERVICE_QUESTIONREPLY = "service/getQuestionReply?"; // 某次咨询在某时间之后的回复
    private static final String SERVICE_QUESTIONALLREPLY = "service/getQuestionAllReply?"; // 某次咨询的全部回复
    private static final String SERVICE_REPLYCOUNT = "service/getReplyCount?"; // 某段时间内的回复数
    /**
     * This path has no "?" because its parameters travel in the map passed to postDataFromServer,
     * not in the query.
     */
    private static final String SERVICE_SENDSUGGESTION = "service/sendSuggestion"; // 提交意见

    private static String cookie(User user) {
        return user == null ? null : user.getCookie();
    }

    private static StringBuilder url(Context context, String path) {
        return new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl()).append(path);
    }

    /**
     * Always appends userId first, using 0 for a null user, so callers add any further parameters
     * with a leading "&".
     */
    private static StringBuilder userUrl(Context context, String path, User user) {
        StringBuilder url = url(context, path);
        url.append("userId=").append(user == null ? 0 : user.getLoginId());
        return url;
    }

    /**
     * 常见问题（CommonProblemBo 列表）
     */
    public static ClientRecvObject getMobileComQuestionList(Context context, User user, int pageSize, int pageIndex) {
        // The FAQ list sends no userId, and pageIndex is sent as pageNo. Example: pageSize 10 and
        // pageIndex 1 give "service/getComQuestionList?pageSize=10&pageNo=1" after the service
        // URL.
        String url = url(context, SERVICE_COMQUESTIONLIST).append("pageSize=").append(pageSize)
                .append("&pageNo=").append(pageIndex).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie(user), CommonProblemBo.ENTITY_CREATOR);
    }

    /**
     * 最新的常见问题（CommonProblemBo 列表）
     */
    public static ClientRecvObject getMobileUpdateComQuestionList(Context context, User user) {
        return TyClientDataUtils.getEntityList(context, userUrl(context, SERVICE_UPDATECOMQUESTIONLIST, user).toString(),
                cookie(user), CommonProblemBo.ENTITY_CREATOR);
    }

    /**
     * 用户最近一次咨询（ServiceProblemBo 列表）
     */
    public static ClientRecvObject getMobileLastQuestion(Context context, User user) {
        return TyClientDataUtils.getEntityList(context, userUrl(context, SERVICE_LASTQUESTION, user).toString(),
                cookie(user), ServiceProblemBo.ENTITY_CREATOR);
    }

    /**
     * 用户的全部咨询（ServiceProblemBo 列表）
     */
    public static ClientRecvObject getHistoryMessage(Context context, User user) {
        return TyClientDataUtils.getEntityList(context, userUrl(context, SERVICE_HISTORYMESSAGE, user).toString(),
                cookie(user), ServiceProblemBo.ENTITY_CREATOR);
    }

    /**
     * 咨询 advisoryId 在 lastTime 之后的回复（ServiceReplyBo 列表）
     */
    public static ClientRecvObject getMobileQuestionReply(Context context, User user, String lastTime, int advisoryId) {
        // A null lastTime is sent as an empty value, and the time text is encoded so it stays
        // inside its parameter. Example: user 5, advisoryId 9 and lastTime null give
        // "...getQuestionReply?userId=5&advisoryId=9&lastTime=".
        String url = userUrl(context, SERVICE_QUESTIONREPLY, user).append("&advisoryId=").append(advisoryId)
                .append("&lastTime=").append(android.net.Uri.encode(lastTime == null ? "" : lastTime)).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie(user), ServiceReplyBo.ENTITY_CREATOR);
    }

    /**
     * 咨询 advisoryId 的全部回复（ServiceReplyBo 列表）
     */
    public static ClientRecvObject getMobileQuestionAllReply(Context context, User user, int advisoryId) {
        String url = userUrl(context, SERVICE_QUESTIONALLREPLY, user).append("&advisoryId=").append(advisoryId).toString();
        return TyClientDataUtils.getEntityList(context, url, cookie(user), ServiceReplyBo.ENTITY_CREATOR);
    }

    /**
     * 咨询 advisoryId 在 startTime 与 endTime 之间的回复数（SimpleStringParse，值为数目）
     */
    public static ClientRecvObject getReplyCountAtTimes(Context context, User user, int advisoryId, String startTime,
                                                        String endTime) {
        // Null times are sent empty, and both times are encoded the same way as lastTime above.
        String url = userUrl(context, SERVICE_REPLYCOUNT, user).append("&advisoryId=").append(advisoryId)
                .append("&startTime=").append(android.net.Uri.encode(startTime == null ? "" : startTime))
                .append("&endTime=").append(android.net.Uri.encode(endTime == null ? "" : endTime)).toString();
        // Unlike the list calls, this one goes through getServerDataEx with the key "count" and a
        // SimpleStringParse creator.
        return TyClientDataUtils.getServerDataEx(context, url, cookie(user), SimpleStringParse.ENTITY_CREATOR, "count");
    }

    /**
     * 提交意见（ServiceSuggestionBo：所属咨询的 id）
     *
     * @param content   文字，或图片地址
     * @param contact   联系方式
     * @param voiceId   语音 id，没有时为 null
     * @param voiceTime 语音时长（秒），没有时为 -1
     * @param type      意见类别
     */
    public static ClientRecvObject sendSuggestion(Context context, User user, String content, String contact,
                                                  String voiceId, int voiceTime, String type) {
        Map<String, String> params = new HashMap<>();
        // A null user is sent as userId 0, matching userUrl.
        params.put("userId", String.valueOf(user == null ? 0 : user.getLoginId()));
        // Null text and contact become empty strings, so the map never holds null for them; type
        // is put in as given.
        params.put("content", content == null ? "" : content);
        params.put("contact", contact == null ? "" : contact);
        // voiceId and voiceTime are sent together or not at all, so the -1 voiceTime used when
        // there is no voice is never sent.
        if (voiceId != null) {
            params.put("voiceId", voiceId);
            params.put("voiceTime", String.valueOf(voiceTime));
        }
        params.put("type", type);
        return TyClientDataUtils.postDataFromServer(context, url(context, SERVICE_SENDSUGGESTION).toString(), cookie(user),
                params, ServiceSuggestionBo.ENTITY_CREATOR, true);
    }
}
