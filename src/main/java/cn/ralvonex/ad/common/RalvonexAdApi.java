/*
 * Builds ad request data and sends tracking reports for ads. A RalvonexAdApi instance owns one
 * inner AdMananger. Callers set slot size, type, position, material type, user agent and referer
 * through forwarding setters, and register ad ids with matching DSP config objects through
 * addAdIdAndDsp. getManangerAdsRequest then turns that registered state into a "data=" prefixed
 * JSON string, pairing ids and configs by index. The static report methods need no instance: each
 * starts a new thread, reads the first AdItem of an AdParse result and passes its tracking URLs to
 * HttpsClientUtils.getDSP.
 */
package cn.ralvonex.ad.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvonex.config.ApplicationController;
import cn.ralvonex.config.ConfigurationExt;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexAdApi {
    /**
     * Material-type codes that the adSrcType field refers to; getAdSlot writes whatever value was
     * stored, as a string, under ad_type.
     */
    public static final int ADSRCTYPE_FLASH = 2;// 动画素材，如 swf
    public static final int ADSRCTYPE_HTML = 4;// html 素材，如 html
    public static final int ADSRCTYPE_IMG = 1;// 图片素材， 如 jpg/png
    public static final int ADSRCTYPE_IMGTEXT = 5;// 图文
    public static final int ADSRCTYPE_TEXT = 3;// 文字类型素材
    public static final int ADSRCTYPE_VIDEO = 6;// 视频素材 如mp4
    /**
     * Slot-type codes for setAdType, numbered 1 to 7, written by getAdSlot under adtype.
     */
    public static final int ADTYPE_BANNER = 1;// banner广告
    public static final int ADTYPE_FLOAT = 4;// 全屏小广告
    public static final int ADTYPE_INTERSTITIAL = 2;// 插屏广告
    public static final int ADTYPE_SPLASH = 3;// 开屏广告
    public static final int ADTYPE_STREAM = 5;// 信息流
    public static final int ADTYPE_VIDEO = 6;// 点播暂停 视频结尾
    public static final int ADTYPE_VIDEOPAUSE = 7;// 点播暂停 视频播放暂停
    /**
     * Position codes for setAdPosition, numbered 1 to 5, written by getAdSlot under position.
     */
    public static final int AD_POSITION_BOTTOM = 2;// 屏幕底部
    public static final int AD_POSITION_FLOW = 3;// 流信息
    public static final int AD_POSITION_FULLSCREEN = 5;// 全屏
    public static final int AD_POSITION_MIDDLE = 4;// 屏幕中间
    public static final int AD_POSITION_TOP = 1;// 屏幕顶部
    /**
     * Referer token for splash-screen requests, for callers to pass to setReferer.
     */
    public static final String AD_REFERER_SPLASH = "openApp";
    /**
     * One log tag, the simple class name, is shared by the request builder and every report
     * thread.
     */
    private static final String TAG = RalvonexAdApi.class.getSimpleName();

    /**
     * Inner, not static, so each instance belongs to one RalvonexAdApi and is reached only through
     * that object's forwarding setters.
     */
    private class AdMananger {
        /**
         * Device-type codes returned by getDeviceType.
         */
        private static final int DEVICE_TYPE_PAD = 2;
        private static final int DEVICE_TYPE_PHONE = 1;
        private static final int DEVICE_TYPE_UNKNOWN = 0;
        /**
         * Connection codes returned by getNetworkState and sent as ConnectionType. 0 means no
         * usable connection, an exception, or a mobile subtype that could not be classified.
         */
        private static final int NETWORK_2G = 2;
        private static final int NETWORK_3G = 3;
        private static final int NETWORK_4G = 4;
        private static final int NETWORK_NONE = 0;
        /**
         * Labels stored in networkTypeStr. Only WiFi, GPRS, EDGE and CDMA connections set one.
         */
        private static final String NETWORK_STR_CDMA = "cdma";
        private static final String NETWORK_STR_EDGE = "edge";
        private static final String NETWORK_STR_GPRS = "gprs";
        private static final String NETWORK_STR_WIFI = "wifi";
        private static final int NETWORK_WIFI = 1;
        /**
         * Carrier codes returned by getCarrier and sent as carrier. 0 covers an empty SIM operator
         * code or one that is not listed.
         */
        private static final int SIMOPERATOR_UNKNOWN = 0;
        private static final int SIMOPERATOR_ZGDX = 3;
        private static final int SIMOPERATOR_ZGLT = 2;
        private static final int SIMOPERATOR_ZGYD = 1;
        private int adHeight;// 广告位的高度
        private int adPosition;// 广告位的位置 详细见AD_POSITION_XXX
        private int adSrcType;// 广告素材类型 详细见ADSRCTYPE_XXX
        private int adType;// 广告位的类型 详细见ADTYPE_XXXX
        /**
         * Parallel lists. addAdIdAndDsp appends to both together, and getAdsRequest reads them
         * with the same index, so they must stay the same length or the lookup throws
         * IndexOutOfBoundsException.
         */
        private List<Integer> adIdList = new ArrayList<Integer>();
        private List<JSONObject> dspConfigList = new ArrayList<JSONObject>();
        private int adWidth;// 广告位的宽度
        /**
         * Fetched once in the constructor from ApplicationController for the given context.
         */
        private ConfigurationExt configuration;
        // OS-iOS作为取值范围
        private final int OS_TYPE_ANDROID = 1;
        /**
         * Both stay 0 until locationListener delivers a fix, so the device JSON reports "0.0" for
         * latitude and longitude until then.
         */
        private float m_latitude;
        private float m_longitude;
        /**
         * Used for every system-service, package and resource lookup. getDevice also casts it to
         * Activity, so it must be an Activity when the device block is built.
         */
        private Context m_context;
        /**
         * Holds the last label written by getNetworkState. When the current connection gets a code
         * without a label, this keeps its earlier value, or null if no label was ever set.
         */
        private String networkTypeStr;
        private String referer;
        private String ua;

        /**
         * The configuration is looked up once here; the context is only stored and is read later
         * by the builders.
         */
        public AdMananger(Context context) {
            this.m_context = context;
            this.configuration = ApplicationController.getConfiguration(context);
        }

        /**
         * Combines the shared slot fields with one ad id. Numbers are written as strings, while
         * isdeeplink stays a JSON boolean. Example: width 640, height 100 and id 7 give size_w
         * "640", size_h "100" and id "7". A JSONException is swallowed, and the object is returned
         * with the keys already put.
         */
        private JSONObject getAdSlot(int adId, boolean isdeeplink) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("adtype", adType + "");
                jo.put("ad_type", adSrcType + "");
                jo.put("size_w", adWidth + "");
                jo.put("size_h", adHeight + "");
                jo.put("position", adPosition + "");
                jo.put("id", adId + "");
                jo.put("isdeeplink", isdeeplink);
            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * Each value falls back to an empty string in its own helper, so a lookup failure does not
         * drop the key.
         */
        private JSONObject getApp() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("v", getAppVersion());
                jo.put("name", getAppName());
                jo.put("package", m_context.getPackageName());
            } catch (Exception e) {
            }
            return jo;
        }

        private String getAppName() {
            String appName = "";
            try {
                // Goes through the application context's PackageManager to read the label of this
                // app's own package.
                PackageManager packageManager = m_context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(m_context.getPackageName(), 0);
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // 取不到应用名称
            }

            return appName;
        }

        /**
         * 获取app版本
         */
        private String getAppVersion() {
            // ContextUtils may return null, and then the version is sent as an empty string.
            PackageInfo info = ContextUtils.getPackageInfo(m_context, m_context.getPackageName(), 0);
            if (null != info) {
                return info.versionName;
            }
            return "";
        }

        /**
         * 获取运营商
         */
        private int getCarrier() {
            // Maps the SIM operator code string to a carrier constant. 46000 and 46002 give
            // SIMOPERATOR_ZGYD, 46001 gives SIMOPERATOR_ZGLT, 46003 gives SIMOPERATOR_ZGDX, and
            // any other code, including an empty one, gives SIMOPERATOR_UNKNOWN.
            TelephonyManager telManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
            String network = telManager.getSimOperator();
            if (TextUtils.isEmpty(network)) {
                return SIMOPERATOR_UNKNOWN;
            }
            switch (network) {
                case "46000":
                case "46002":
                    return SIMOPERATOR_ZGYD;
                case "46001":
                    return SIMOPERATOR_ZGLT;
                case "46003":
                    return SIMOPERATOR_ZGDX;

            }
            return SIMOPERATOR_UNKNOWN;
        }

        /**
         * Fills keys in order and stops at the first exception, because one catch surrounds every
         * put. The object is returned with whatever was filled by then. All values except
         * density's source are turned into strings before being put.
         */
        private JSONObject getDevice() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("os_buildid", Build.VERSION.SDK_INT + "");
                jo.put("os", "" + OS_TYPE_ANDROID);
                jo.put("model", Build.MODEL);
                jo.put("vendor", Build.BRAND);
                jo.put("ua", ua);
                // This getNetworkState call gives the numeric code, and as a side effect it
                // updates networkTypeStr.
                jo.put("ConnectionType", "" + getNetworkState(m_context));
                jo.put("carrier", "" + getCarrier());
                // Both casts need an Activity. With any other context, ClassCastException ends
                // filling here, and only the keys above this line are present.
                jo.put("sw", "" + ContextUtils.getScreenWidth((Activity) m_context));
                jo.put("sh", "" + ContextUtils.getScreenHeight((Activity) m_context));
                jo.put("os_version", Build.VERSION.RELEASE);
                // Floats are converted to strings, for example "0.0" before any location fix.
                jo.put("longitude", m_longitude + "");
                jo.put("latitude", m_latitude + "");
                jo.put("language", DeviceUtils.getLanguage(m_context));
                // Always the portrait constant, whatever the current orientation.
                jo.put("orientation", "" + Configuration.ORIENTATION_PORTRAIT);
                getNetworkState(m_context);
                // Reads the label left by the latest getNetworkState call. For 3G, 4G, 1xRTT or
                // IDEN connections that call sets no label, so the value comes from an earlier
                // call or is null.
                jo.put("network", networkTypeStr);
                jo.put("density", String.valueOf(m_context.getResources().getDisplayMetrics().density));

            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * 获取设备类型信息
         */
        private int getDeviceType() {
            // Masks screenLayout down to its size bits. LARGE or XLARGE counts as a pad; smaller
            // or undefined sizes count as a phone.
            int screenLayout = m_context.getResources().getConfiguration().screenLayout;
            screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return DEVICE_TYPE_PAD;
            }
            return DEVICE_TYPE_PHONE;
        }

        /**
         * Returns a connection code and, for WiFi and three 2G subtypes, records a label in
         * networkTypeStr. WiFi is checked first, so a connected or connecting WiFi wins even when
         * mobile data is also up. Any exception gives NETWORK_NONE.
         */
        private int getNetworkState(Context context) {
            try {

                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr == null) {
                    return NETWORK_NONE;
                }

                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // 防止非法状态
                if ((networkInfo == null) || (!networkInfo.isAvailable())) {
                    return NETWORK_NONE;
                }
                // WIFI
                NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null) {
                    NetworkInfo.State networkstate = wifiNetworkInfo.getState();
                    if ((networkstate != null)
                            && ((networkstate == NetworkInfo.State.CONNECTED) || (networkstate == NetworkInfo.State.CONNECTING))) {
                        networkTypeStr = NETWORK_STR_WIFI;
                        return NETWORK_WIFI;
                    }
                }

                // 2G/3G
                NetworkInfo mobileNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (null != mobileNetInfo) {
                    NetworkInfo.State networkstate = mobileNetInfo.getState();

                    String subTypeName = mobileNetInfo.getSubtypeName();

                    if ((networkstate != null)
                            && (networkstate == NetworkInfo.State.CONNECTED || networkstate == NetworkInfo.State.CONNECTING)) {
                        // GPRS, EDGE, CDMA, 1xRTT and IDEN count as 2G. UMTS, the HSPA family,
                        // EHRPD and the EVDO variants count as 3G. LTE counts as 4G. Only GPRS,
                        // EDGE and CDMA also set a label.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkTypeStr = NETWORK_STR_GPRS;
                                return NETWORK_2G;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkTypeStr = NETWORK_STR_EDGE;
                                return NETWORK_2G;

                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkTypeStr = NETWORK_STR_CDMA;
                                return NETWORK_2G;

                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return NETWORK_2G;

                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                return NETWORK_3G;

                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return NETWORK_4G;

                            // Unlisted subtypes fall back to the subtype name, compared without
                            // case against three 3G standard names. For example, "wcdma" returns
                            // NETWORK_3G and an empty name returns NETWORK_NONE. A null name
                            // throws, and the outer catch turns that into NETWORK_NONE.
                            default:
                                // 中国移动 联通 电信 三种3G制式
                                if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                    return NETWORK_3G;
                                } else {
                                    return NETWORK_NONE;
                                }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Reached when neither WiFi nor mobile is connected or connecting, or after an
            // exception.
            return NETWORK_NONE;
        }

        public void getLocation() {
        }

        private JSONObject singleAdRequest(int adId, JSONObject dspConfig) {
            JSONObject jo = new JSONObject();
            return jo;
        }

        /**
         * 获取广告请求 data串
         */
        public String getAdsRequest() {
            // One registered id gives a bare object. Several give an object holding a requestJsons
            // array in registration order. None gives an empty string with no "data=" prefix.
            // Example: registering ids 5 then 9 yields data={"requestJsons":[...]} with id 5's
            // entry first.
            if (adIdList.size() == 1) {
                JSONObject jo = singleAdRequest(adIdList.get(0), dspConfigList.get(0));
                String jsonString = jo.toString();
                // The full request body is logged at debug level before it is returned.
                Log.d(TAG, jsonString);
                return "data=" + jsonString;
            } else if (adIdList.size() > 1) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < adIdList.size(); i++) {
                    ja.put(singleAdRequest(adIdList.get(i), dspConfigList.get(i)));
                }
                JSONObject jo = new JSONObject();
                try {
                    jo.put("requestJsons", ja);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonString = jo.toString();
                Log.d(TAG, jsonString);
                return "data=" + jsonString;
            } else {
                return "";
            }

        }

        /**
         * 获取发送广告的user-agent
         */
        public String getUserAgent() {
            // Returns the value last passed to setUa, or null if setUa was never called. getDevice
            // sends the same value under ua.
            return ua;
        }

        // 设置广告位高度(像素)
        public void setAdHeight(int height) {
            this.adHeight = height;
        }

        // 设置广告位位置
        public void setAdPosition(int position) {
            this.adPosition = position;
        }

        // 设置广告素材类型
        public void setAdSrcType(int type) {
            this.adSrcType = type;
        }

        // 设置广告位的类型
        public void setAdType(int adInterstitial) {
            this.adType = adInterstitial;
        }

        // 设置广告位宽度(像素)
        public void setAdWidth(int width) {
            this.adWidth = width;
        }

        // 设置referer
        public void setReferer(String referer) {
            this.referer = referer;

        }

        // 设置ua
        public void setUa(String ua) {
            this.ua = ua;
        }

        /**
         * Narrows the double coordinates to float, which keeps about seven significant decimal
         * digits.
         */
        private void setLoc(Location location) {
            m_latitude = (float) location.getLatitude();
            m_longitude = (float) location.getLongitude();
        }

        /**
         * Only onLocationChanged does anything: it copies every fix into the fields that getDevice
         * reads. The other callbacks ignore provider and status changes. The listener has an
         * effect only once it is registered with a LocationManager.
         */
        LocationListener locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                setLoc(location);
            }
        };
    }

    /**
     * Fixed endpoint string set in the constructor and returned by getAdUrl.
     */
    private String ad_url;
    private AdMananger adMananger;
    private Context mContext;



    /**
     * Sets the endpoint and creates the single AdMananger that every instance method forwards to.
     */
    public RalvonexAdApi( Context context, String referer) {
        this.mContext = context;
        ad_url = "http://ad.example/interface/getad.jsp";
        adMananger = new AdMananger(context);
    }

    /**
     * Reports a click with all four touch coordinates at 0, so any coordinate placeholders in the
     * click URLs become "0".
     */
    public static void reportForAdClick(final Context context, final AdParse adRalvoNexBo) {
        reportForAdClick(context, adRalvoNexBo, 0, 0, 0, 0);

    }

    /**
     * A null result returns at once. Otherwise the work runs on a new thread, so the caller never
     * waits on the reports. The first AdItem's click URLs go out first, then its tyClickUrl, then
     * the result-level reportClickUrl.
     */
    public static void reportForAdClick(final Context context, final AdParse adRalvoNexBo, final int downX, final int downY, final int upX, final int upY) {
        if (adRalvoNexBo == null) {
            return;
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> header = new HashMap<String, String>();
                // Every report method sends the same one-entry header map asking the server to
                // close the connection.
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> clickUrls = adItem.getClickUrl();
                        String tyClickUrl = adItem.getTyClickUrl();
                        if (clickUrls != null) {
                            for (int i = 0; i < clickUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....clickUrl = " + clickUrls.get(i));
                                String trackingUrl = clickUrls.get(i);
                                // Two placeholder schemes are checked in this order, and a URL is
                                // rewritten by the first scheme whose down-X token it contains.
                                // URLs with neither token are sent unchanged and untrimmed.
                                // replaceAll reads the tokens as regular expressions, which match
                                // literally because they hold only letters and underscores.
                                // Example: "x=IT_CLK_PNT_DOWN_X" with downX 120 becomes "x=120".
                                if (trackingUrl.contains("IT_CLK_PNT_DOWN_X")) {
                                    trackingUrl = trackingUrl.replaceAll("IT_CLK_PNT_DOWN_X", String.valueOf(downX)).replaceAll("IT_CLK_PNT_DOWN_Y", String.valueOf(downY))
                                            .replaceAll("IT_CLK_PNT_UP_X", String.valueOf(upX)).replaceAll("IT_CLK_PNT_UP_Y", String.valueOf(upY)).trim();
                                } else if (trackingUrl.contains("__TSTARTX__")) {
                                    trackingUrl = trackingUrl.replaceAll("__TSTARTX__", String.valueOf(downX)).replaceAll("__TSTARTY__", String.valueOf(downY)).replaceAll("__TENDX__", String.valueOf(upX))
                                            .replaceAll("__TENDY__", String.valueOf(upY)).trim();
                                }
                                HttpsClientUtils.getDSP(context, trackingUrl, header, "tyad_click");
                            }
                        }
                        // Only null is skipped here, so an empty tyClickUrl is still passed to
                        // getDSP.
                        if (tyClickUrl != null) {
                            Log.d(TAG, "TyAdapi....tyClickUrl = " + tyClickUrl);
                            HttpsClientUtils.getDSP(context, tyClickUrl, header, "tyad_tyclick");
                        }
                    }
                }
                // Sent whenever the result carries a non-empty reportClickUrl, even if the ad list
                // is missing or empty.
                String imon_reportClickUrl = adRalvoNexBo.getReportClickUrl();
                if (!TextUtils.isEmpty(imon_reportClickUrl)) {
                    Log.d(TAG, "TyAdapi...., reportClickUrl = " + imon_reportClickUrl);
                    HttpsClientUtils.getDSP(context, imon_reportClickUrl, header, "tyad_reportclick");
                }
            }
        });
        thread.start();
    }

    /**
     * Same thread pattern as the click report, without coordinate substitution. The first AdItem's
     * impression URLs go out, then its tyShowUrl if non-empty, then the result-level reportShowUrl
     * if non-empty.
     */
    public static void reportForAdShow(final Context context, final AdParse adRalvoNexBo) {

        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> showUrls = adItem.getShow_zero_Url();
                        String tyShowUrl = adItem.getTyShowUrl();
                        if (showUrls != null) {
                            for (int i = 0; i < showUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....showUrl = " + showUrls.get(i));
                                HttpsClientUtils.getDSP(context, showUrls.get(i), header, "tyad_show");
                            }
                        }
                        if (!TextUtils.isEmpty(tyShowUrl)) {
                            Log.d(TAG, "TyAdapi....tyShowUrl = " + tyShowUrl);
                            HttpsClientUtils.getDSP(context, tyShowUrl, header, "tyad_tyshow");
                        }
                    }
                }

                // Read from the result, not the item, so it is sent even when the ad list is
                // empty.
                String imon_reportShowUrl = adRalvoNexBo.getReportShowUrl();
                if (!TextUtils.isEmpty(imon_reportShowUrl)) {
                    Log.d(TAG, "TyAdapi...., reportShowUrl = " + imon_reportShowUrl);
                    HttpsClientUtils.getDSP(context, imon_reportShowUrl, header, "tyad_reportshow");
                }

            }
        });
        thread.start();
    }

    /**
     * deep link 打开监测
     */
    public static void reportForDeepLinkOpen(final Context context, final AdParse adRalvoNexBo) {
        // Only the first AdItem's deep-link URLs are sent. No single item-level URL or
        // result-level URL is read for this event.
        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> deepLinkUrls = adItem.getDeepLinkUrl();
                        if (deepLinkUrls != null) {
                            for (int i = 0; i < deepLinkUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....deepLinkUrls = " + deepLinkUrls.get(i));
                                HttpsClientUtils.getDSP(context, deepLinkUrls.get(i), header, "tyad_deepLink");
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 完成下载监测
     */
    public static void reportForFinishDownload(final Context context, final AdParse adRalvoNexBo) {
        // Sends the first AdItem's finish-download list, then its single ty_finishDownloadUrl when
        // that is non-empty. The tag strings passed to getDSP tell the list apart from the single
        // URL.
        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> finishDownloadUrls = adItem.getFinishDownloadUrls();
                        if (finishDownloadUrls != null) {
                            for (int i = 0; i < finishDownloadUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....finishDownloadUrls = " + finishDownloadUrls.get(i));
                                HttpsClientUtils.getDSP(context, finishDownloadUrls.get(i), header, "tyad_finishDownload");
                            }
                        }
                        String ty_finishDownloadUrl = adItem.getTy_finishDownloadUrl();
                        if (!TextUtils.isEmpty(ty_finishDownloadUrl)) {
                            Log.d(TAG, "TyAdapi....ty_finishDownloadUrl = " + ty_finishDownloadUrl);
                            HttpsClientUtils.getDSP(context, ty_finishDownloadUrl, header, "tyad_ty_finishDownload");
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 完成安装监测
     */
    public static void reportForFinishInstall(final Context context, final AdParse adRalvoNexBo) {
        // Same shape as the download reports: the first AdItem's finish-install list first, then
        // its single ty_finishInstallUrl if non-empty.
        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> finishInstallUrls = adItem.getFinishInstallUrls();
                        if (finishInstallUrls != null) {
                            for (int i = 0; i < finishInstallUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....finishInstallUrls = " + finishInstallUrls.get(i));
                                HttpsClientUtils.getDSP(context, finishInstallUrls.get(i), header, "tyad_finishInstall");
                            }
                        }
                        String ty_finishInstallUrl = adItem.getTy_finishInstallUrl();
                        if (!TextUtils.isEmpty(ty_finishInstallUrl)) {
                            Log.d(TAG, "TyAdapi....ty_finishInstallUrl = " + ty_finishInstallUrl);
                            HttpsClientUtils.getDSP(context, ty_finishInstallUrl, header, "tyad_ty_finishInstall");
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 开始下载监测
     */
    public static void reportForStartDownload(final Context context, final AdParse adRalvoNexBo) {
        // The first AdItem's start-download list, then its single ty_startDownloadUrl if
        // non-empty. Nothing is read from the result level.
        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> startDownloadUrls = adItem.getStartDownloadUrls();
                        if (startDownloadUrls != null) {
                            for (int i = 0; i < startDownloadUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....startDownloadUrls = " + startDownloadUrls.get(i));
                                HttpsClientUtils.getDSP(context, startDownloadUrls.get(i), header, "tyad_startDownload");
                            }
                        }
                        String ty_startDownloadUrl = adItem.getTy_startDownloadUrl();
                        if (!TextUtils.isEmpty(ty_startDownloadUrl)) {
                            Log.d(TAG, "TyAdapi....ty_startDownloadUrls = " + ty_startDownloadUrl);
                            HttpsClientUtils.getDSP(context, ty_startDownloadUrl, header, "tyad_ty_startDownload");
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 开始安装监测
     */
    public static void reportForStartInstall(final Context context, final AdParse adRalvoNexBo) {
        // The first AdItem's start-install list, then its single ty_startInstallUrl if non-empty.
        // A missing list or item simply sends nothing.
        if (adRalvoNexBo == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Map<String, String> header = new HashMap<String, String>();
                header.put("Connection", "close");

                List<AdItem> adList = adRalvoNexBo.getAdList();
                if (adList != null && adList.size() > 0) {
                    AdItem adItem = adList.get(0);
                    if (adItem != null) {
                        List<String> startInstallUrls = adItem.getStartInstallUrls();
                        if (startInstallUrls != null) {
                            for (int i = 0; i < startInstallUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....startInstallUrls = " + startInstallUrls.get(i));
                                HttpsClientUtils.getDSP(context, startInstallUrls.get(i), header, "tyad_startInstall");
                            }
                        }
                        String ty_startInstallUrl = adItem.getTy_startInstallUrl();
                        if (!TextUtils.isEmpty(ty_startInstallUrl)) {
                            Log.d(TAG, "TyAdapi....ty_startInstallUrl = " + ty_startInstallUrl);
                            HttpsClientUtils.getDSP(context, ty_startInstallUrl, header, "tyad_ty_startInstall");
                        }
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Appends to both parallel lists in one step, which keeps them the same length. Duplicate ids
     * are kept, and call order sets the order of entries in the request array.
     */
    public void addAdIdAndDsp(int id, JSONObject dsp) {
        adMananger.adIdList.add(id);
        adMananger.dspConfigList.add(dsp);
    }

    public String getAdUrl() {
        return ad_url;
    }

    /**
     * Forwards to the manager and returns null until setUa has been called.
     */
    public String getManagerUserAgent() {
        return adMananger.getUserAgent();
    }

    /**
     * Builds the request from everything registered and set so far. It returns an empty string
     * when no id was added.
     */
    public String getManangerAdsRequest() {
        return adMananger.getAdsRequest();
    }

    /**
     * These setters forward one to one to the manager, where the values land in the shared slot
     * fields that getAdSlot reads.
     */
    public void setAdHeight(int height) {
        adMananger.setAdHeight(height);
    }

    public void setAdPosition(int position) {
        adMananger.setAdPosition(position);
    }

    public void setAdSrcType(int type) {
        adMananger.setAdSrcType(type);
    }

    public void setAdType(int adInterstitial) {
        adMananger.setAdType(adInterstitial);
    }

    public void setAdWidth(int width) {
        adMananger.setAdWidth(width);
    }

    public void setReferer(String referer) {
        adMananger.setReferer(referer);
    }

    public void setUa(String ua) {
        adMananger.setUa(ua);
    }
}
