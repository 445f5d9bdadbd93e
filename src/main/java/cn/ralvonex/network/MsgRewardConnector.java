/*
 * Loads the reward-message list for the user and resets its unread counter, both as requests on
 * the configured service URL sent through TyClientDataUtils.getServerData. Both request methods
 * stop early when no user is given, so a request always carries a cookie. getLastData reuses
 * refreshMessage.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MsgRewardList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;

public class MsgRewardConnector {
    /**
     * Fixed filter query ending in '&', so refreshMessage appends userId directly after it.
     */
    private static final String MSG_REWARD_LOAD_DATA = "daShang/queryMsg?merIds=天涯论坛,天涯部落v2,天涯问答,鹅毛点赞&isShowTitleAndUrl=1&opType=0&";

    /**
     * Already carries count=0, so the reset needs no further parameters.
     */
    private static final String MSG_REWARD_UPDATA = "proxy/qing/updatedashangcount?count=0";

    /**
     * 获取最后一条数据
     * @param context
     * @param accessTokenObject
     * @return
     */
    public static ClientRecvObject getLastData(Context context, User accessTokenObject) {
        // Requests page 1 with page size 1, so at most one entry comes back; returns null without
        // a user.
        return refreshMessage(context, accessTokenObject, 1, 1);
    }


    /**
     * 刷新打赏列表
     * @param context
     * @param accessTokenObject
     * @param pageNo
     * @param pageSize
     * @return
     */
    public static ClientRecvObject refreshMessage(Context context, User accessTokenObject, int pageNo, int pageSize) {
        // A missing user yields null rather than a request, so callers must handle a null result.
        if (accessTokenObject == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MSG_REWARD_LOAD_DATA);
        url.append("userId=");
        url.append(accessTokenObject.getLoginId());
        url.append("&pageNo=");
        url.append(pageNo);
        url.append("&pageSize=");
        url.append(pageSize);
        String cookie = accessTokenObject.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, MsgRewardList.ENTITY_CREATOR);
    }

    /**
     * 重置打赏消息未读数
     * @param context
     * @param accessTokenObject
     */
    public static void updataUnReadCount(Context context, User accessTokenObject) {
        // The result of getServerData is discarded, so the caller gets no report of success or
        // failure.
        if (accessTokenObject == null) {
            return;
        }
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(MSG_REWARD_UPDATA);
        String cookie = accessTokenObject.getCookie();
        TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }

}
