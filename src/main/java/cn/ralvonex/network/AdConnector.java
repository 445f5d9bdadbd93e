/*
 * Builds GET request URLs for ad slots, in-post ads and app recommendations, plus ad-click and
 * share reports, and hands them to TyClientDataUtils.getServerData. Every URL starts with the
 * configured service URL followed by an endpoint path ending in "?". The list requests go through
 * getAdList, which uses the same key for the URL's key parameter and for the
 * AdvertisementListCreator, so the parser reads the node that was asked for. The two report calls
 * send the caller's cookie and no creator.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.Utils;

/**
 * 站内广告连接类：广告位的广告、帖子中的广告、应用推荐，以及广告点击和分享的上报
 */
public class AdConnector {
    //广告位的广告
    private static final String GET_AD = "proxy/ad/getAd?";
    //应用推荐（新用户/退出）
    private static final String GET_APP_RECOMMEND = "proxy/ad/getAppRecommend?";
    //广告点击上报
    private static final String CLICK_AD = "proxy/ad/click?";
    //分享成功上报
    private static final String AFTER_SHARE = "proxy/ad/afterShare?";

    /** AdvertisementList 中各类广告所在的节点 */
    private static final String KEY_FORUM_NOTE_AD = "forum_note_ad";
    /**
     * Key values sent as the key parameter and also used to pick the node when the response is
     * parsed.
     */
    private static final String KEY_NEWER = "all_new_index";
    private static final String KEY_QUIT = "all_quit";
    private static final String KEY_NEWER_AND_QUIT = "all_inside_ad";
    private static final String KEY_NOTE_CONTENT_AD = "note_content_ad";

    /**
     * Sends no cookie; the key chooses which node of the response AdvertisementList reads.
     */
    private static ClientRecvObject getAdList(Context context, String url, String key) {
        return TyClientDataUtils.getServerData(context, url, null, new AdvertisementList.AdvertisementListCreator(key));
    }

    /**
     * 获取广告位的广告，client data 为 AdvertisementList，广告在 key 节点下
     */
    public static ClientRecvObject getRalvoNexAd(Context context, String adId, String position, String site,
                                                 String city, String province, String key) {
        // adId, position, site and key are appended as given without encoding; city and province
        // are added only when non-empty and are URL-encoded, since they may contain non-ASCII
        // text.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(GET_AD);
        url.append("adId=").append(adId);
        url.append("&position=").append(position);
        url.append("&site=").append(site);
        url.append("&key=").append(key);
        if (!TextUtils.isEmpty(city)) {
            url.append("&city=").append(Utils.encodeURL(city));
        }
        if (!TextUtils.isEmpty(province)) {
            url.append("&province=").append(Utils.encodeURL(province));
        }
        return getAdList(context, url.toString(), key);
    }

    /**
     * 帖子列表中的广告
     */
    public static ClientRecvObject getForumNoteAd(Context context) {
        // The key is the first parameter after "?", so it has no leading "&".
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + GET_AD + "key=" + KEY_FORUM_NOTE_AD;
        return getAdList(context, url, KEY_FORUM_NOTE_AD);
    }

    /**
     * 帖子正文中的广告
     */
    public static ClientRecvObject getNoteContentAd(Context context, String channel) {
        // channel is always appended and always passed through Utils.encodeURL.
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + GET_AD + "key=" + KEY_NOTE_CONTENT_AD
                + "&channel=" + Utils.encodeURL(channel);
        return getAdList(context, url, KEY_NOTE_CONTENT_AD);
    }

    /**
     * 新用户的应用推荐
     */
    public static ClientRecvObject getNewerAppRecommend(Context context) {
        // Same endpoint as the other recommendations; only the key, and with it the parsed node,
        // differs.
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + GET_APP_RECOMMEND + "key=" + KEY_NEWER;
        return getAdList(context, url, KEY_NEWER);
    }

    /**
     * 退出时的应用推荐
     */
    public static ClientRecvObject getQuitAppRecommend(Context context) {
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + GET_APP_RECOMMEND + "key=" + KEY_QUIT;
        return getAdList(context, url, KEY_QUIT);
    }

    /**
     * 新用户和退出时的应用推荐，合为一个列表
     */
    public static ClientRecvObject getNewerAndQuitAppRecommend(Context context) {
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + GET_APP_RECOMMEND + "key="
                + KEY_NEWER_AND_QUIT;
        return getAdList(context, url, KEY_NEWER_AND_QUIT);
    }

    /**
     * 上报广告点击，taskdata 为广告的上报数据
     */
    public static ClientRecvObject clickAd(Context context, String cookie, String taskdata) {
        // The report data is URL-encoded into the single data parameter, and no creator is passed,
        // so nothing is parsed into a list.
        String url = ConfigurationFactory.getSetting(context).getServiceUrl() + CLICK_AD + "data="
                + Utils.encodeURL(taskdata);
        return TyClientDataUtils.getServerData(context, url, cookie, null);
    }

    /**
     * 上报分享成功
     */
    public static ClientRecvObject afterShareSuccess(Context context, String shareId, String userId, String tempKey,
                                                     String cookie) {
        // tempKey goes into the parameter named k; none of the values are encoded.
        StringBuilder url = new StringBuilder(ConfigurationFactory.getSetting(context).getServiceUrl());
        url.append(AFTER_SHARE);
        url.append("shareId=").append(shareId);
        url.append("&userId=").append(userId);
        url.append("&k=").append(tempKey);
        return TyClientDataUtils.getServerData(context, url.toString(), cookie, null);
    }
}
