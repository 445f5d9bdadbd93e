/*
 * Queries article existence and VIP status from the configured service URL through
 * TyClientDataUtils.getServerData, adding a login cookie when one is available.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.ApplicationController;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.user.LoginUserManager;

public class VipConnector {
    /** 检查帖子是否存在 */
    private static final String CHECK_ARTICLE_EXISTS = "proxy/userVas/bbsArticleSelect.checkArticleExists/?";
    /** 查询用户的vip信息 */
    private static final String QUERY_USER_VIP_INFO = "proxy/qing/queryUserVipInfo?";

    /**
     * 检查帖子是否存在
     * 
     * @param context Android Context
     * @param itemId 贴文ID
     * @param articleId 帖子ID
     * @param loginedUser 可空 取决于是否已经登陆
     * @return 返回的服务端的数据
     */
    public static ClientRecvObject checkArticleExists(Context context, String itemId, String articleId,
            User loginedUser) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(CHECK_ARTICLE_EXISTS);

        // itemId and articleId are appended without encoding. A null loginedUser sends no cookie.
        urlBuilder.append("itemId=").append(itemId);

        urlBuilder.append("&articleId=").append(articleId);
        String cookie = (loginedUser == null) ? null : loginedUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), cookie, null);
    }

    /**
     * 判断用户是否为vip用户
     * 
     * @param context
     *            Android Context
     * @param loginedUser
     *            可空 取决于是否已经登陆
     * @return 返回的服务端的数据
     */
    public static ClientRecvObject isVipUser(Context context, User loginedUser) {
        StringBuilder urlBuilder = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(QUERY_USER_VIP_INFO);
        // Without a user, the query becomes "?&opType=11", because the leading parameter is
        // skipped but opType keeps its "&".
        if (loginedUser != null) {
            urlBuilder.append("userId=").append(loginedUser.getLoginId());
        }
        urlBuilder.append("&opType=11");

        // The cookie comes from LoginUserManager's current login user rather than from
        // loginedUser. It is left out when nobody is logged in.
        User ralvonexUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));

        String cookie = (ralvonexUser == null) ? null : ralvonexUser.getCookie();
        return TyClientDataUtils.getServerData(context, urlBuilder.toString(), cookie, VipInfoBo.ENTITY_CREATOR);
    }
}
