/*
 * Builds GET requests for the recommended-post list and parses the replies into a ForumNote list.
 * The three public list methods all go through the private getPreferList and differ only in
 * whether lastTime is sent. The new-post count goes through PreferConnector instead.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.net.Uri;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;

/**
 * 喜欢（PreferView）列表：推荐的帖子（data.list，可带 activity/stick/recommend）及自上次更新以来的新帖数。
 * 列表与 PreferConnector 的 getUserLikeList 同一接口，但按单一列表（ForumNote）读取。
 */
public class PreferApi {

    private static final String GET_PREFER_LIST = "forumStand/getRecommendArt?";

    /**
     * 第 pageNo 页（pageNo 为 0 时不传），hasActivity 取 dataType
     */
    public static ClientRecvObject getPreferList(Context context, User user, int pageSize, int pageNo, int dataType) {
        return getPreferList(context, user, pageSize, pageNo, null, dataType);
    }

    /**
     * 用户下拉强制刷新：第一页
     */
    public static ClientRecvObject refreshPreferList(Context context, User user, int pageSize, int pageNo, int dataType) {
        // Builds the same request as getPreferList; a refresh is not marked in the URL.
        return getPreferList(context, user, pageSize, pageNo, null, dataType);
    }

    /**
     * 比缓存中第一条的更新时间 lastTime 更新的帖子
     */
    public static ClientRecvObject getPreferListSince(Context context, User user, int pageSize, int pageNo, String lastTime,
                                                      int dataType) {
        return getPreferList(context, user, pageSize, pageNo, lastTime, dataType);
    }

    /**
     * 自 lastTime 以来的新帖数（SimpleStringParse，键 "new"）
     */
    public static ClientRecvObject getUpdateCount(Context context, String lastTime, User user) {
        return PreferConnector.getLikeNewNum(context, lastTime, user);
    }

    /**
     * The query order is pageSize, optional pageNo, hasActivity, then optional lastTime. Example:
     * pageSize 20, pageNo 2, dataType 1 and no lastTime give the service URL followed by
     * "forumStand/getRecommendArt?pageSize=20&pageNo=2&hasActivity=1".
     */
    private static ClientRecvObject getPreferList(Context context, User user, int pageSize, int pageNo, String lastTime,
                                                  int dataType) {
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_PREFER_LIST).append("pageSize=").append(pageSize);
        if (pageNo != 0) {
            url.append("&pageNo=").append(pageNo);
        }
        url.append("&hasActivity=").append(dataType);
        if (lastTime != null) {
            // lastTime is encoded so that characters such as spaces cannot break the query.
            url.append("&lastTime=").append(Uri.encode(lastTime));
        }
        // A null user sends the request without a cookie.
        String cookie = user == null ? null : user.getCookie();
        return TyClientDataUtils.getEntityList(context, url.toString(), cookie, ForumNote.ENTITY_CREATOR);
    }
}
