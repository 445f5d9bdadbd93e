/*
 * Builds the request for a paged list of forum notes from the configured service base URL and
 * passes it to TyClientDataUtils.getEntityList, which turns the response into ForumNote entities
 * through ForumNote.ENTITY_CREATOR. All three public methods forward their arguments unchanged to
 * one private builder, so the same arguments always produce the same request. A null user sends
 * the request without a cookie.
 */
package cn.ralvonex.light.network;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.network.TyClientDataUtils;

public class ClassicalConnector {

    /**
     * The path ends in '?', so the first parameter follows with no '&'; it is appended straight
     * after the service URL, which therefore has to end where the path begins.
     */
    private static final String GET_CLASSICAL_LIST = "cms/getTopBbs?";

    /** 获得精华 */
    private static ClientRecvObject getUserClassicalList(Context context, User user, int pageSize, int pageNo, String date) {
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigurationFactory.getSetting(context).getServiceUrl());
        sb.append(GET_CLASSICAL_LIST);
        // Example: pageSize 20, pageNo 2, date "d" gives
        // "...cms/getTopBbs?pageSize=20&pageNo=2&date=d".
        sb.append("pageSize=").append(pageSize);
        sb.append("&pageNo=").append(pageNo);
        // The date is appended without URL encoding, so it must already be URL-safe; a null date
        // becomes the literal text "null".
        sb.append("&date=").append(date);
        String cookie = null;
        if (user != null) {
            cookie = user.getCookie();
        }

        return TyClientDataUtils.getEntityList(context, sb.toString(), cookie, ForumNote.ENTITY_CREATOR);
    }

    public static ClientRecvObject getUserClassicalListByPage(Context context, User user, int pageSize, int pageNo, String date) {
        return getUserClassicalList(context, user, pageSize, pageNo, date);
    }

    public static ClientRecvObject refreshUserLikeList(Context context, User user, int pageSize, int pageNo, String date) {
        return getUserClassicalList(context, user, pageSize, pageNo, date);
    }

    public static ClientRecvObject refreshUserLikeListOnMarkChanged(Context context, User user, int pageSize, int pageNo, String date) {
        return getUserClassicalList(context, user, pageSize, pageNo, date);
    }

}
