/*
 * Requests hot and focus items for one fixed section from the configured service, with an optional
 * start time and a day count. TyClientDataUtils.getEntityListwithArrayinData parses the array in
 * the response data into FocusBolist entities. The user's cookie is attached only when a user is
 * given.
 */
package cn.ralvonex.light.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.bo.FocusBolist;
import cn.ralvonex.network.TyClientDataUtils;
import cn.ralvonex.util.Utils;

public class DailyConnector {

    private static final String SECTION_ID_DAILY_MOOD = "22014";
    private static final String RALVONEX_MOOD_FOCUS    = "cms/getHotAndFocus?";

    public static ClientRecvObject getDialyMoodAndFous(Context context, User user, String beginTime, String days) {
        StringBuilder urlBuilder = new StringBuilder(
                ConfigurationFactory.getSetting(context).getServiceUrl());
        urlBuilder.append(RALVONEX_MOOD_FOCUS);
        urlBuilder.append("sectionId=");
        urlBuilder.append(SECTION_ID_DAILY_MOOD);

        // When beginTime is null or empty, the parameter is left out entirely rather than sent
        // with an empty value.
        if (!TextUtils.isEmpty(beginTime)) {
            urlBuilder.append("&beginTime=");
            urlBuilder.append(Utils.encodeURL(beginTime));
        }

        // Unlike beginTime, days is always sent and is never checked for emptiness. It is encoded
        // through Utils.encodeURL.
        urlBuilder.append("&").append("days=").append(Utils.encodeURL(days));
        String userCookie = null;
        if (user != null) {
            userCookie = user.getCookie();
        }
        return TyClientDataUtils.getEntityListwithArrayinData(context,
                urlBuilder.toString(), userCookie, FocusBolist.ENTITY_CREATOR);
    }

}
