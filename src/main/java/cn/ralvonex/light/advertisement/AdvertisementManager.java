/*
 * Static helpers turn a page type into an ad request: newRecvObject calls AdConnector directly or
 * goes through getRalvoNexAd, which adds the stored city and province and, for the HD types, a key
 * from getKeyForChannelAd. An instance holds one activity, its container and the ad entity list,
 * and loadAdFromScratch adds the banner only when both adInfo and that list are non-null.
 * getIntentForAD works on its own, turning an ad URL into an intent for a web activity. The
 * channel checks compare the build channel against fixed names.
 */
package cn.ralvonex.light.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.ui.WebViewActivityWithShareButton;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.network.AdConnector;

import java.util.List;

/**
 * Chooses which ad request to send per page type, builds the Ralvonex banner into a container, and
 * builds the web intent an ad link opens. Page types are plain ints matched in newRecvObject and
 * getRalvoNexAd; values with no case there yield no request.
 */
public class AdvertisementManager {
    /**
     * Page type values passed to newRecvObject and to the constructor; PAGE_TYPE_OTHERS and any
     * value without a case there give a null request.
     */
    public static final int PAGE_TYPE_OTHERS = 0;
    public static final int PAGE_TYPE_NOTE = 2;
    public static final int PAGE_TYPE_MODULE = 5;
    public static final int PAGE_TYPE_RECOMMAND_APK = 6;
    public static final int PAGE_TYPE_QUIT_APK = 7;
    public static final int PAGE_TYPE_RECOMMAND_AND_QUIT_APK = 8;
    public static final int PAGE_TYPE_MYTIANYA_EVENT = 9;
    public static final int PAGE_TYPE_SPLASH_AD = 10;
    public static final int PAGE_TYPE_MYTIANYA_EVENT_HD = 11;
    public static final int PAGE_TYPE_MODULE_HD = 12;
    public static final int PAGE_TYPE_NOTE_CONTENT = 13;
    // -------------------天涯广告标志------------------------//
    private static final int AD_RALVONEX = -1;
    // ------------------------------芒果广告标志------------------------------//
    private static final int AD_MOGO = 3;
    /**
     * Channel-specific keys returned by getKeyForChannelAd, with the my_ variant chosen when
     * isMyRalvonex is true and the list variant otherwise.
     */
    private static final String list_baidu = "bbs_content_banner_bd";
    private static final String my_baidu = "my_ralvonex_banner_ad_bd";
    private static final String list_91 = "bbs_content_banner_91";
    private static final String my_91 = "my_ralvonex_banner_ad_91";
    private static final String list_hiapk = "bbs_content_banner_hiapk";
    private static final String my_hiapk = "my_ralvonex_banner_ad_hiapk";
    // 日志标签
    @SuppressWarnings("unused")
    private static final String TAG = "AdvertisementManager";
    private final Activity mActivity;
    private final RelativeLayout adContainer;
    private final int pageType;
    private final ConfigurationEx configuration;
    /**
     * Read only by the null check in loadAdFromScratch; its contents are not used in this class.
     */
    private final AdvertisementList adInfo;
    /**
     * Handed unchanged to the banner, and a null list stops loadAdFromScratch before any view is
     * built.
     */
    private final List<Entity> mAdvFileList;

    public AdvertisementManager(Activity activity, ConfigurationEx configuration,
                                RelativeLayout adContainer, AdvertisementList listInfo, List<Entity> bitmaps, int pageType) {

        mActivity = activity;
        this.configuration = configuration;
        this.adContainer = adContainer;
        adInfo = listInfo;

        this.mAdvFileList = bitmaps;
        this.pageType = pageType;
    }

    /**
     * 用于webView直接跳转拟定的URL
     */
    public static Intent getIntentForAD(Context context, String urlString, User user) {
        Class<?> classz;
        // WebViewActivity is the default target and is replaced by the share-button activity only
        // when the URL carries a _tyshareid= parameter.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("constant_webview_type",
                WebViewActivity.WebViewEnum.RALVONEX.value());
        intent.putExtra("constant_webview_url", urlString);
        Bundle apiParams = new Bundle();
        apiParams.putString("source", "ralvonex-android-client");
        intent.putExtra("new_header", apiParams);
        int pos = urlString.indexOf("_tyshareid=");
        if (pos >= 0) {
            // Adding 11 skips the length of "_tyshareid=", and the value runs to the next "&" or
            // to the end; for "a=1&_tyshareid=abc&b=2" this gives shareID "abc".
            String shareID = urlString.substring(pos + 11);
            // pos is reused here as the index of "&" inside shareID, not inside the full URL.
            if ((pos = shareID.indexOf("&")) >= 0) {
                shareID = shareID.substring(0, pos);
            }

            classz = WebViewActivityWithShareButton.class;
            intent.setClass(context, classz);
            // Without a user or a cookie, all three stay empty strings and are still put into the
            // intent, so the share activity always receives these extras.
            String userID = "";
            String tempK = "";
            String cookie = "";
            if (user != null && user.getCookie() != null) {
                cookie = user.getCookie();
                // The raw cookie is split on ";" and searched for the pairs ("user", "id") and
                // ("temp", "k"), while the unsplit cookie goes out as new_cookie.
                String[] cookieInfo = cookie.split(";");
                userID = WebViewActivityWithShareButton.getCookieValue(
                        cookieInfo, "user", "id");
                tempK = WebViewActivityWithShareButton.getCookieValue(
                        cookieInfo, "temp", "k");
            }
            intent.putExtra("share_id", shareID);
            intent.putExtra("user_id", userID);
            intent.putExtra("temp_k", tempK);
            intent.putExtra("new_cookie", cookie);
        }
        return intent;
    }

    /**
     * Returns null for any channel other than bd, 91 and hiapk, and that null is passed on as the
     * last argument of the two HD requests in getRalvoNexAd.
     */
    public static String getKeyForChannelAd(Context context, boolean isMyRalvonex) {
        String channel = VersionUtils.getChannel(context);
        if ("bd".equals(channel)) {
            return isMyRalvonex ? my_baidu : list_baidu;
        } else if ("91".equals(channel)) {
            return isMyRalvonex ? my_91 : list_91;
        } else if ("hiapk".equals(channel)) {
            return isMyRalvonex ? my_hiapk : list_hiapk;
        }
        return null;
    }

    /**
     * Being static, this reads the configuration through ApplicationController rather than the
     * instance field; when no location is stored, city and province go to AdConnector as null.
     */
    private static ClientRecvObject getRalvoNexAd(Context context, int adTag) {
        ClientRecvObject recvObject = null;
        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        String city = null;
        String province = null;
        if (configuration.getLocationInfo() != null) {
            city = configuration.getLocationInfo().getCity();
            province = configuration.getLocationInfo().getProvince();
        }
        // Only the five Ralvonex page types have cases, and newRecvObject calls this only with
        // those five, so the null result for other tags is never reached from there.
        switch (adTag) {
            // 板块列表页
            case AdvertisementManager.PAGE_TYPE_MODULE:
                recvObject = AdConnector.getRalvoNexAd(context, "bbs_list_banner",
                        "ad_list_bbs", "ty", city, province, "bbs_list_ad_android");
                break;
            // 板块列表页高清图片版
            case AdvertisementManager.PAGE_TYPE_MODULE_HD:
                recvObject = AdConnector.getRalvoNexAd(context, "hd-1",
                        "ad_list_bbs_hd", "ty", city, province,
                        getKeyForChannelAd(context, false));
                break;
            // 我的天涯页广告
            case AdvertisementManager.PAGE_TYPE_MYTIANYA_EVENT:
                recvObject = AdConnector.getRalvoNexAd(context, "my_ralvonex",
                        "banner_my_ralvonex", "ty", city, province,
                        "my_ralvonex_banner_ad");
                break;
            // 开屏广告
            case AdvertisementManager.PAGE_TYPE_SPLASH_AD:
                recvObject = AdConnector.getRalvoNexAd(context, "index_ad",
                        "start_screen", "ty", city, province,
                        "start_screen_list_ad");
                break;
            // 我的页广告hd
            case AdvertisementManager.PAGE_TYPE_MYTIANYA_EVENT_HD:
                recvObject = AdConnector.getRalvoNexAd(context, "hd", "myty",
                        "ty", city, province, getKeyForChannelAd(context, true));
                break;
        }
        return recvObject;
    }

    private void initRalvonexAd() {
        // The banner receives the same container it is then added to, together with the entity
        // list and the page type.
        RelativeLayout adBanner = new RalvonexAdBanner(mActivity, configuration,
                adContainer, mAdvFileList, pageType);
        adBanner.setBackgroundColor(StyleUtils.getAppBackgroundColor(mActivity));
        // Each call adds a new child view and nothing here removes earlier ones, so repeated loads
        // stack banners.
        adContainer.addView(adBanner);
    }

    /**
     * Accepts exactly the three channels that getKeyForChannelAd maps, so it is true exactly when
     * that method returns a non-null key.
     */
    public static boolean isChannelAdSupport(Context context) {
        String channel = VersionUtils.getChannel(context);
        if ("bd".equals(channel)) {
            return true;
        } else if ("91".equals(channel)) {
            return true;
        } else if ("hiapk".equals(channel)) {
            return true;
        }
        return false;
    }

    // 华为
    public static boolean isChannelHwSupport(Context context) {
        // Unlike isChannelAdSupport, only "hw" passes, and no request in this class depends on it.
        String channel = VersionUtils.getChannel(context);
        if ("hw".equals(channel)) {
            return true;
        }
        return false;
    }


    /**
     * 创建网络请求广告
     */
    public static ClientRecvObject newRecvObject(Context context, int pageType) {
        ClientRecvObject recvObject = null;
        switch (pageType) {
            // Same result as the default branch; the explicit case only marks this type as
            // requesting no ad.
            case PAGE_TYPE_OTHERS:
                recvObject = null;
                break;

            case PAGE_TYPE_NOTE:
                recvObject = AdConnector.getForumNoteAd(context);
                break;

            case PAGE_TYPE_MODULE:
                recvObject = getRalvoNexAd(context, AdvertisementManager.PAGE_TYPE_MODULE);
                break;

            case PAGE_TYPE_RECOMMAND_APK:
                // 更新
                recvObject = AdConnector.getNewerAppRecommend(context);
                break;
            case PAGE_TYPE_QUIT_APK:
                // 退出
                recvObject = AdConnector.getQuitAppRecommend(context);
                break;
            case PAGE_TYPE_RECOMMAND_AND_QUIT_APK:
                // 更新和退出
                recvObject = AdConnector.getNewerAndQuitAppRecommend(context);
                break;
            case PAGE_TYPE_MYTIANYA_EVENT:
                recvObject = getRalvoNexAd(context, AdvertisementManager.PAGE_TYPE_MYTIANYA_EVENT);
                break;
            case PAGE_TYPE_SPLASH_AD:
                // 开始界面广告
                recvObject = getRalvoNexAd(context, AdvertisementManager.PAGE_TYPE_SPLASH_AD);
                break;
            case PAGE_TYPE_MYTIANYA_EVENT_HD:
                recvObject = getRalvoNexAd(context, AdvertisementManager.PAGE_TYPE_MYTIANYA_EVENT_HD);
                break;
            case PAGE_TYPE_MODULE_HD:
                recvObject = getRalvoNexAd(context, AdvertisementManager.PAGE_TYPE_MODULE_HD);
                break;
            case PAGE_TYPE_NOTE_CONTENT:
                // An empty or null channel falls back to "ty", the same source name the Ralvonex
                // banner requests use.
                String channel = VersionUtils.getChannel(context);
                if (TextUtils.isEmpty(channel)) {
                    channel = "ty";
                }
                recvObject = AdConnector.getNoteContentAd(context, channel);
                break;
            default:
                break;
        }
        return recvObject;
    }

    public ConfigurationEx getConfiguration() {
        return configuration;
    }

    /**
     * @return 返回页面的标识
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * 创建并加入天涯广告横幅
     */
    public void loadAdFromScratch() {
        // Both checks must pass before a banner is built, so a manager made with either argument
        // null never touches the container.
        if (adInfo == null) {
            return;
        }
        // 天涯广告
        if (mAdvFileList == null) {
            return; // 无广告数据
        }
        initRalvonexAd();
    }
}
