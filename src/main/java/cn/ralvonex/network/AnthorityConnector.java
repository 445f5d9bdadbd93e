/*
 * Builds GET URLs that read a user's management rights in a forum section and change the state of
 * a reply as a moderator action. The section id is sent as the item parameter in both. The user's
 * cookie, or null without a user, goes with each request to TyClientDataUtils.getServerData.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ItemPowerList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

/**
 * 版务权限连接类：当前用户在版块中的管理权限，及版主对回复的处理（删除、屏蔽等）
 */
public class AnthorityConnector {
    //用户在版块中的权限
    private static final String GET_ITEM_POWER = "forumStand/getItemPower?";
    //处理回复的状态
    private static final String UPDATE_RES_STATE = "forumStand/updateResState?";

    /**
     * 获取登录用户在版块中的权限，client data 为 ItemPowerList
     */
    public static ClientRecvObject getItemPower(Context context, User user, String categoryId) {
        // The section id is appended unencoded as item, and the response is parsed with
        // ItemPowerList.ENTITY_CREATOR.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_ITEM_POWER);
        url.append("item=").append(categoryId);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, ItemPowerList.ENTITY_CREATOR);
    }

    /**
     * 版务操作：处理帖子中的一条回复
     *
     * @param author     回复的作者
     * @param state      回复的新状态
     * @param categoryId 版块Id
     * @param isReply    是否为回复
     * @param noteId     帖子Id
     * @param replyId    回复Id
     * @param replyTime  回复时间（毫秒）
     * @param funId      版务功能Id
     */
    public static ClientRecvObject updateResState(Context context, User user, String author, int state,
                                                  String categoryId, boolean isReply, int noteId, int replyId,
                                                  long replyTime, int funId) {
        // Only author is URL-encoded; the other values are ids, numbers or the section id appended
        // as given.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(UPDATE_RES_STATE);
        url.append("item=").append(categoryId);
        url.append("&articleId=").append(noteId);
        url.append("&replyId=").append(replyId);
        // replyTime is appended as the decimal digits of the long value.
        url.append("&replyTime=").append(replyTime);
        url.append("&author=").append(Utils.encodeURL(author));
        url.append("&state=").append(state);
        // The boolean is sent as 1 or 0.
        url.append("&isReply=").append(isReply ? 1 : 0);
        url.append("&funId=").append(funId);
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
