/*
 * Builds two queries against the configured service URL and passes each to
 * TyClientDataUtils.getServerData. One asks whether an article exists and passes no entity
 * creator; the other fetches a user's VIP information and parses it with VipInfoBo's creator.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.user.LoginUserManager;

public class VipConnector {

    private static final String CHECK_ARTICLE_EXISTS = "proxy/userVas/bbsArticleSelect.checkArticleExists/?";

    private static final String QUERY_USER_VIP_INFO = "proxy/qing/queryUserVipInfo?";

    /**
     * 判断文章是否存在
     */
    public static ClientRecvObject checkArticleExists(Context context, String itemId, String articleId, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(CHECK_ARTICLE_EXISTS);
        // itemId is added only when user is non-null. Without a user, the query starts at
        // "&articleId=" and no cookie is sent.
        if (user != null) {
            url.append("itemId=").append(itemId);
        }
        url.append("&articleId=").append(articleId);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

    /**
     * 查看用户是否是vip
     */
    public static ClientRecvObject isVipUser(Context context, User user) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(QUERY_USER_VIP_INFO);
        if (user != null) {
            // userId comes from the passed user, but the cookie comes from the login user that
            // LoginUserManager reports, so a null user still sends the logged-in session's cookie.
            // opType is always 11.
            url.append("userId=").append(user.getLoginId());
        }
        url.append("&opType=").append(11);
        User mLoginuser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
        String cookie = mLoginuser == null ? null : mLoginuser.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, VipInfoBo.ENTITY_CREATOR);
    }

}
