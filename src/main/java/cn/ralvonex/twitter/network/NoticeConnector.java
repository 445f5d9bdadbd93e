/*
 * Fetches counts from the notice service: the personal-home counts, unread topic replies, pending
 * friend requests, new fans, share sync results and unread system messages. Each method does the
 * same two steps. It joins the configured service URL with one fixed path, then calls
 * TyClientDataUtils.getServerData with the user's cookie and null in place of a JsonCreator,
 * returning its ClientRecvObject. The methods are static and share no state, so they can be called
 * in any order.
 */
package cn.ralvonex.twitter.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;

public class NoticeConnector {

    private static final String NOTICE_URL_USERCOUNT = "q/notice/updateUserCount"; // 个人中心首页数据刷新

    private static final String NOTICE_URL_REPLY = "q/notice/updateReply"; // 更新热点话题未读回复数刷新

    private static final String NOTICE_URL_REQUEST = "q/notice/updateRequest"; // 更新好友请求未读数刷新

    private static final String NOTICE_URL_FANS = "q/notice/updateFan"; // 更新粉丝数刷新

    private static final String NOTICE_URL_SHARE = "q/notice/updateShare"; // 同步成功返回同步未读数

    private static final String NOTICE_URL_SYSCOUNT = "q/notice/updateSysCount"; // 更新系统未读条数

    /**
     * 个人空间
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateUserCount(final Context context, final User user) {
        // The path has no leading '/', so the configured service URL must supply the separator; a
        // base ending in '/' plus this path gives '.../q/notice/updateUserCount'.
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_USERCOUNT).toString();

        // user must be non-null, since getCookie is called on it directly; no query parameters are
        // added, so the cookie is the only user-specific data sent.
        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

    /**
     * 热点悬赏
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateReplyCount(final Context context, final User user) {
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_REPLY).toString();

        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

    /**
     * 好友请求
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateRequestCount(final Context context, final User user) {
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_REQUEST).toString();

        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

    /**
     * 分享页面
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateShareCount(final Context context, final User user) {
        // Built the same way as the other count methods, differing only in the updateShare path.
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_SHARE).toString();

        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

    /**
     * 更新系统未读消息数
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateSysCount(final Context context, final User user) {
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_SYSCOUNT).toString();

        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

    /**
     * 个人首页更新粉丝数
     * 
     * @param context
     * @param user
     * @return
     */
    public static ClientRecvObject updateFanCount(final Context context, final User user) {
        // Same steps as the other five methods, with the updateFan path.
        String urlPath = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl())
        .append(NOTICE_URL_FANS).toString();
        return TyClientDataUtils.getServerData(context,
                urlPath,
                user.getCookie(), null);
    }

}
