/*
 * Stand-in for the app's server (see README): not the real service. The app's own ad slots
 * (AdConnector); the stand-in holds no ads, so every slot answers an empty list.
 */
package cn.ralvonex.stub.server;

import java.util.ArrayList;
import java.util.Map;

/**
 * <ul>
 * <li>{@code proxy/ad/getAd?key[&adId&position&site&city&province&channel]} (AdConnector.getRalvoNexAd,
 * getForumNoteAd, getNoteContentAd → AdvertisementList read from the section named by key): data
 * {key: {show 0, sdk 0, list []}}.</li>
 * <li>{@code proxy/ad/getAppRecommend?key} (getNewerAppRecommend, getQuitAppRecommend,
 * getNewerAndQuitAppRecommend): the same; key all_inside_ad answers its two sections, all_new_index
 * and all_quit.</li>
 * </ul>
 * A request without a key is a bad parameter.
 */
final class AdEndpoints implements Routes.Feature {

    @Override
    public void register(Routes routes) {
        routes.add("proxy/ad/getAd", AdEndpoints::slot);
        routes.add("proxy/ad/getAppRecommend", AdEndpoints::slot);
    }

    private static Reply slot(Exchange ex) {
        String key = ex.param("key", "").trim();
        if (key.isEmpty()) {
            return Reply.fail(Reply.BAD_PARAMETER, "key");
        }
        if (key.equals("all_inside_ad")) {
            return Reply.ok(Json.obj("all_new_index", empty(), "all_quit", empty()));
        }
        return Reply.ok(Json.obj(key, empty()));
    }

    private static Map<String, Object> empty() {
        return Json.obj("show", 0, "sdk", 0, "list", new ArrayList<>());
    }
}
