/*
 * Reports ad impressions and clicks to a tracking endpoint, caches the splash ad together with its
 * downloaded image, and fetches raw splash ad data. cTaiYiToTy and cXmyyToTy turn an ad object
 * from either of two sources into the same URL-encoded JSON string. sendRequestShowToTY and
 * sendRequestClickToTY build an identical query string and differ only in the base constant and
 * the request tag. dealWithAdInfo downloads the ad image only on Wi-Fi, then stores the ad under
 * SPLASH_AD_CACHE, and clears that cache when given null. getRemoteSplashAd delivers its response
 * only through the listener set by setParseAdListner, so the listener must be set before the call
 * or the response is dropped.
 */
package cn.ralvonex.light.advertisement;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.advertisement.bo.AdTyBo;
import cn.ralvonex.light.advertisement.bo.AdXmyyBo;
import cn.ralvonex.light.advertisement.bo.AdXmyyOneAdBo;
import cn.ralvonex.light.advertisement.bo.AdvertiseBaseBo;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ApplicationVersionUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 天涯广告</p>
 */
public class LoadAdManager {

    //闪屏广告本地缓存key值
    public static final String SPLASH_AD_CACHE = "splash_ad_cache";


    private static final String TAG = "LoadAdManager";

    private final Context mContext;
    /**
     * Both base addresses already end in '?', so the builders append "p=" directly, with no
     * separator before it.
     */
    private static final String TY_AD_SHOW_URL = "http://collect.portal.example/newAccess.jsp?";
    private static final String TY_AD_CLICK_URL = "http://collect.portal.example/newAccess.jsp?";

    /**
     * Numeric format codes, kept as ints apart from the string slot codes below; this matches the
     * int ad_type and String adtype parameters of the converters.
     */
    public static final int TY_AD_TYPE_IMAGE = 1;
    public static final int TY_AD_TYPE_FLASH = 2;
    public static final int TY_AD_TYPE_TEXT = 3;//文字
    public static final int TY_AD_TYPE_HTML = 4;
    public static final int TY_AD_TYPE_TUWEN = 5;
    public static final int TY_AD_TYPE_VIDEO = 6;//VIDEO_AD

    /**
     * Slot codes are strings and go into the JSON "adtype" field as text, not as numbers.
     */
    public static final String TY_ADTYPE_BANNER = "1";//banner

    public static final String TY_ADTYPE_STREAM = "5";//信息流

    public static final String TY_ADTYPE_INTERSTITIAL = "2"; //interstitial

    public static final String TY_ADTYPE_SPLASH = "3";//闪屏

    public static final String TY_ADTYPE_SUSPENSION = "4";//浮屏
    public static final String TY_ADTYPE_VIDEO_STICK = "6";//视频贴片
    public static final String TY_ADTYPE_VIDEO_PAUSE = "7";//视频暂停

    public LoadAdManager(Context context) {
        this.mContext = context;
    }

    /**
     * Maps adid to "ad_id" and getId to "request_id", then adds both codes and a fixed slotID. For
     * example, ad_type 1 and adtype "3" give
     * {"ad_id":…,"request_id":…,"ad_type":1,"adtype":"3","slotID":"almm"} before encoding. A null
     * bo, or a JSONException, yields null.
     */
    public static String cTaiYiToTy(AdTyBo adTyBo, int ad_type, String adtype) {
        if (adTyBo == null) {
            return null;
        }
        String ad_id = adTyBo.getAdid();
        String request_id = adTyBo.getId();
        try {
            JSONObject json = new JSONObject();
            json.put("ad_id", ad_id);
            json.put("request_id", request_id);
            json.put("ad_type", ad_type);
            json.put("adtype", adtype);
            json.put("slotID", "almm");
            // The result is encoded so the braces, quotes and commas of the JSON cannot break the
            // query string it is placed into.
            return Utils.encodeURL(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same JSON shape as cTaiYiToTy, except that ad_id comes from the inner one-ad object and
     * request_id from the outer object. Returns null when either object is missing.
     */
    public static String cXmyyToTy(AdXmyyBo adXmyyBo, int ad_type, String adtype) {
        if (adXmyyBo == null || adXmyyBo.getXmyyOneAdBo() == null) {
            return null;
        }
        String ad_id = adXmyyBo.getXmyyOneAdBo().getAd_id();
        String request_id = adXmyyBo.getRequestId();
        try {
            JSONObject json = new JSONObject();
            json.put("ad_id", ad_id);
            json.put("request_id", request_id);
            json.put("ad_type", ad_type);
            json.put("adtype", adtype);
            json.put("slotID", "almm");
            return Utils.encodeURL(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void dealWithAdInfo(Context context, AdvertiseBaseBo adShow) {
        if (adShow != null) {
            String url = null;
            // Only these two subclasses provide an image URL. Any other subclass leaves url null,
            // so nothing is cached and the existing cache is not cleared either.
            if (adShow instanceof AdXmyyBo) {
                AdXmyyOneAdBo adXmyyOneAdBo = ((AdXmyyBo) adShow).getXmyyOneAdBo();
                if (adXmyyOneAdBo != null) {
                    url = adXmyyOneAdBo.getUrl();
                }
            } else if (adShow instanceof AdTyBo) {
                url = ((AdTyBo) adShow).getSrc();
            }
            // Off Wi-Fi, or with no URL, the method returns without touching the cache, so a
            // previously cached splash ad stays in place.
            if (!TextUtils.isEmpty(url) && ContextUtils.isWifiConnecting(context)) {
                String picName = AdImageUtils.downLoadImageSelectively(context, url);
                // An empty name means the download failed. The local name is set before caching so
                // the cached copy points at the downloaded file.
                if (!TextUtils.isEmpty(picName)) {
                    Log.v(TAG, "imgdownloaded");
                    adShow.set_local_pic_name(picName);
                    //set to cache
                    CacheDataManager.setDataToCache(context, SPLASH_AD_CACHE, adShow);
                }
            }
        } else {
            // A null ad removes any stale splash ad, so an old one is not shown again.
            CacheDataManager.deleteCache(context, SPLASH_AD_CACHE);
        }
    }

    public interface ParseAdListener {
        void onParseAd(String result);
    }

    public static boolean isSplashAdExist() {
        return true;
    }


    /**
     * Builds the query in a fixed order: p, optional other, os, clickurl, guid, optional userid,
     * app, _version. Only the os and app JSON values are encoded here. p, other, clickurl and
     * userId are appended as given, so callers must pass them already encoded. The finished URL is
     * handed to HttpsClientUtils.getDSP under the "ralvonex_click" tag.
     */
    public static void sendRequestClickToTY(Context context, String p, String other,
                                            String clickurl, String userId) {
        StringBuilder strBui = new StringBuilder(TY_AD_CLICK_URL);
        strBui.append("p=");
        strBui.append(p);
        if (other != null) {
            strBui.append("&other=");
            strBui.append(other);
        }
        try {
            JSONObject osJson = new JSONObject();
            // A fixed os code is paired with the device's Android release string.
            osJson.put("os", "1");
            osJson.put("v", Build.VERSION.RELEASE);
            strBui.append("&os=");
            strBui.append(Utils.encodeURL(osJson.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        strBui.append("&clickurl=");
        strBui.append(clickurl);
        String guid = new DeviceUtils().getMyAndroidUUID(context);
        strBui.append("&guid=");
        strBui.append(guid);
        if (userId != null) {
            strBui.append("&userid=");
            strBui.append(userId);
        }
        try {
            JSONObject applicationJson = new JSONObject();
            ApplicationVersionUtils.ClientVersionInfo clientVersionInfo = ApplicationVersionUtils
                    .getApplicationVersionInfo(context);
            // The &app parameter is added only when version info is available; otherwise the URL
            // goes straight from guid or userid to _version.
            if (clientVersionInfo != null) {
                applicationJson.put("name", ApplicationVersionUtils.getAppName(context));
                applicationJson.put("v", clientVersionInfo.getVersionName());
                applicationJson.put("package", clientVersionInfo.getPackageName());
                strBui.append("&app=");
                strBui.append(Utils.encodeURL(applicationJson.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always the last parameter, added whatever happened in the optional blocks above.
        strBui.append("&_version=a.0.0.2");
        String url = strBui.toString();
        HttpsClientUtils.getDSP(context, url, null, "ralvonex_click");
    }

    /**
     * Same parameter order and encoding rules as sendRequestClickToTY, with the show base constant
     * and the "ralvonex_show" tag. Changes to one builder must be repeated in the other.
     */
    public static void sendRequestShowToTY(Context context, String p, String other,
                                           String clickurl, String userId) {
        StringBuilder strBui = new StringBuilder(TY_AD_SHOW_URL);
        strBui.append("p=");
        strBui.append(p);
        if (other != null) {
            strBui.append("&other=");
            strBui.append(other);
        }
        try {
            JSONObject osJson = new JSONObject();
            osJson.put("os", "1");
            osJson.put("v", Build.VERSION.RELEASE);
            strBui.append("&os=");
            strBui.append(Utils.encodeURL(osJson.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        strBui.append("&clickurl=");
        strBui.append(clickurl);
        String guid = new DeviceUtils().getMyAndroidUUID(context);
        strBui.append("&guid=");
        strBui.append(guid);
        if (userId != null) {
            strBui.append("&userid=");
            strBui.append(userId);
        }
        try {
            JSONObject applicationJson = new JSONObject();
            ApplicationVersionUtils.ClientVersionInfo clientVersionInfo = ApplicationVersionUtils
                    .getApplicationVersionInfo(context);
            if (clientVersionInfo != null) {
                applicationJson.put("name", ApplicationVersionUtils.getAppName(context));
                applicationJson.put("v", clientVersionInfo.getVersionName());
                applicationJson.put("package", clientVersionInfo.getPackageName());
                strBui.append("&app=");
                strBui.append(Utils.encodeURL(applicationJson.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strBui.append("&_version=a.0.0.2");

        String url = strBui.toString();

        HttpsClientUtils.getDSP(context, url, null, "ralvonex_show");
    }


    /**
     * Posts on the calling thread and passes the raw result straight to the listener, unparsed and
     * possibly null. With no listener set, the response is only logged.
     */
    public void getRemoteSplashAd(Context context, String url, Map<String, String> params, String from) {
        String result = HttpsClientUtils.post(context, url, params, from);
        Log.d(TAG, "adtest==>>>=HttpsClient=>>> response === " + result);
        if (null != mParseAdListner) {
            mParseAdListner.onParseAd(result);
        }
    }

    private ParseAdListener mParseAdListner;

    public void setParseAdListner(ParseAdListener parseAdListner) {
        this.mParseAdListner = parseAdListner;
    }
}
