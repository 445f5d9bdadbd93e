/*
 * Builds ad-request strings and sends ad-event tracking requests. RalvonexAdApi forwards slot
 * settings (type, source type, size, position, user agent, referer) to a private AdMananger, and
 * addAdIdAndDsp appends each ad id with its DSP config object to two parallel lists.
 * getManangerAdsRequest turns those lists into a "data=" string, so all setters and every
 * addAdIdAndDsp call must come before it. AdMananger also has helpers that describe the device,
 * the app and the slot as JSON, reading connectivity, SIM operator, screen metrics and location.
 * The static reportFor* methods need no instance: each starts its own thread and passes URLs from
 * the first ad item of a response object, and for show and click also its top-level report URL, to
 * HttpsClientUtils.getDSP.
 */
package cn.ralvonex.light.cyadvertisement.dsp;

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

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.util.DeviceUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpsClientUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalvonexAdApi {

    /**
     * Ad form codes for setAdType; getAdSlot writes the chosen value as a string under the
     * "adtype" key.
     */
    public static final int ADTYPE_BANNER = 1;
    public static final int ADTYPE_INTERSTITIAL = 2;
    public static final int ADTYPE_SPLASH = 3;
    public static final int ADTYPE_FLOAT = 4;
    public static final int ADTYPE_STREAM = 5;
    public static final int ADTYPE_VIDEO = 6;
    public static final int ADTYPE_VIDEOPAUSE = 7;

    /**
     * Creative source codes for setAdSrcType; getAdSlot writes the chosen value as a string under
     * the "ad_type" key.
     */
    public static final int ADSRCTYPE_IMG = 1;
    public static final int ADSRCTYPE_FLASH = 2;
    public static final int ADSRCTYPE_TEXT = 3;
    public static final int ADSRCTYPE_HTML = 4;
    public static final int ADSRCTYPE_IMGTEXT = 5;
    public static final int ADSRCTYPE_VIDEO = 6;

    /**
     * Placement codes for setAdPosition, written as the "position" string in getAdSlot, whose
     * Chinese comment lists the same five meanings in this order.
     */
    public static final int AD_POSITION_TOP = 1;
    public static final int AD_POSITION_BOTTOM = 2;
    public static final int AD_POSITION_FLOW = 3;
    public static final int AD_POSITION_MIDDLE = 4;
    public static final int AD_POSITION_FULLSCREEN = 5;

    public static final String AD_REFERER_SPLASH = "openApp";

    /**
     * Endpoint exposed through getAdUrl; it is assigned only in the constructor and never changed
     * afterwards.
     */
    private String ad_url;
    private Context mContext;
    /**
     * Holds all per-request state. Every instance setter forwards to it, so one RalvonexAdApi
     * instance carries one request configuration.
     */
    private AdMananger adMananger;
    private static final String TAG = "RalvonexAdApi";

    /**
     * Creating the manager here also reads the app configuration from ApplicationController, so
     * the context must be usable at construction time.
     */
    public RalvonexAdApi(Context context, String url) {
        mContext = context;
        ad_url = "http://ads.example/interface/getad.jsp";
        adMananger = new AdMananger(context);
    }

    public void setUa(String ua) {
        adMananger.setUa(ua);
    }

    public void setReferer(String referer) {
        adMananger.setReferer(referer);
    }

    public String getManagerUserAgent() {
        return adMananger.getUserAgent();
    }

    public void setAdType(int adType) {
        adMananger.setAdType(adType);
    }

    public void setAdSrcType(int adSrcType) {
        adMananger.setAdSrcType(adSrcType);
    }

    public void setAdWidth(int width) {
        adMananger.setAdWidth(width);
    }

    public void setAdHeight(int height) {
        adMananger.setAdHeight(height);
    }

    public void setAdPosition(int position) {
        adMananger.setAdPosition(position);
    }

    public String getAdUrl() {
        return ad_url;
    }

    /**
     * Writes straight into the manager's two parallel lists. The id at index i pairs with the
     * config at index i when getAdsRequest builds entries, so both lists must always grow
     * together, as they do here. Duplicate ids are kept, and no method clears the lists, so each
     * call adds one more entry to every later request string.
     */
    public void addAdIdAndDsp(int adId, JSONObject dsp) {
        adMananger.adIdList.add(adId);
        adMananger.dspConfigList.add(dsp);
    }

    /**
     * Returns "" when no ids were added, otherwise "data=" followed by JSON; see
     * AdMananger.getAdsRequest for the single and multiple shapes.
     */
    public String getManangerAdsRequest() {
        return adMananger.getAdsRequest();
    }

    /**
     * Inner holder of request parameters and device probes. Numeric slot fields default to 0 and
     * strings to null until their setters run, and those defaults are used as they are; an unset
     * width, for example, becomes "0" under size_w in getAdSlot.
     */
    private class AdMananger {
        // 设备类型：
        private static final int DEVICE_TYPE_UNKNOWN = 0; // 未知
        private static final int DEVICE_TYPE_PHONE = 1; // 手机
        private static final int DEVICE_TYPE_PAD = 2; // 平板

        // 运营商类型：
        private static final int SIMOPERATOR_UNKNOWN = 0; // 未知
        private static final int SIMOPERATOR_ZGYD = 1; // 中国移动
        private static final int SIMOPERATOR_ZGLT = 2; // 中国联通
        private static final int SIMOPERATOR_ZGDX = 3; // 中国电信

        // 网络连接方式：
        private static final int NETWORK_NONE = 0; // 未联网
        private static final int NETWORK_WIFI = 1; // wifi
        private static final int NETWORK_2G = 2; // 2G
        private static final int NETWORK_3G = 3; // 3G
        private static final int NETWORK_4G = 4; // 4G

        /**
         * Labels stored in networkTypeStr by getNetworkState. Only the wifi path and the GPRS,
         * CDMA and EDGE cases write it, so after any other outcome it keeps whatever an earlier
         * call stored, or stays null.
         */
        private static final String NETWORK_STR_GPRS = "gprs";
        private static final String NETWORK_STR_EDGE = "edge";
        private static final String NETWORK_STR_CDMA = "cdma";
        private static final String NETWORK_STR_WIFI = "wifi";

        /**
         * Sent as the "os" value in getDevice.
         */
        private final int OS_TYPE_ANDROID = 1;

        private int adType;
        private int adSrcType;
        private int adWidth;
        private int adHeight;
        private String referer;
        private String ua;
        private int adPosition;
        private String networkTypeStr;

        /**
         * Last coordinates passed to setLoc. They stay 0.0 until an update arrives, and getDevice
         * sends them as strings either way, so a device that never got an update reports "0.0" for
         * both.
         */
        private float m_latitude;
        private float m_longitude;
        private Context m_context;

        /**
         * Parallel lists filled only through addAdIdAndDsp; index i of one belongs with index i of
         * the other.
         */
        private List<Integer> adIdList = new ArrayList<>();
        private List<JSONObject> dspConfigList = new ArrayList<>();
        private ConfigurationEx configuration;

        public AdMananger(Context context) {
            m_context = context;
            configuration = ApplicationController.getConfiguration(m_context);
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public String getUserAgent() {
            return ua;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setAdSrcType(int adSrcType) {
            this.adSrcType = adSrcType;
        }

        public void setAdWidth(int width) {
            this.adWidth = width;
        }

        public void setAdHeight(int height) {
            this.adHeight = height;
        }

        public void setAdPosition(int position) {
            this.adPosition = position;
        }

        public void getLocation() {
        }

        /**
         * Forwards each location update to setLoc; status and provider changes are ignored.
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

        /**
         * Narrows the double coordinates to float. For values between 64 and 128 a float moves in
         * steps of about 7.6e-6 degrees, so a longitude such as 116.397128 keeps only about five
         * decimals.
         */
        private void setLoc(Location location) {
            m_latitude = (float) location.getLatitude();
            m_longitude = (float) location.getLongitude();
        }

        private JSONObject singleAdRequest(int id, JSONObject dsp) {
            return new JSONObject();
        }

        /**
         * Returns one of the NETWORK_* codes. The active network must exist and be available. Wifi
         * then wins whenever its state is CONNECTED or CONNECTING, even if mobile is also up.
         * Otherwise the mobile state must be CONNECTED or CONNECTING, and the active network's
         * subtype picks 2G, 3G or 4G. Any exception, for example a SecurityException when
         * network-state permission is missing, is swallowed and ends as NETWORK_NONE.
         */
        private int getNetworkState(Context context) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Activity.CONNECTIVITY_SERVICE);
                if (connectivity == null) {
                    return NETWORK_NONE;
                } else {
                    NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (wifiNetInfo != null) {
                            NetworkInfo.State wifiState = wifiNetInfo.getState();
                            if (wifiState != null && (wifiState == NetworkInfo.State.CONNECTED
                                    || wifiState == NetworkInfo.State.CONNECTING)) {
                                networkTypeStr = NETWORK_STR_WIFI;
                                return NETWORK_WIFI;
                            }
                        }
                        NetworkInfo mobileNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (mobileNetInfo != null) {
                            NetworkInfo.State mobileState = mobileNetInfo.getState();
                            String subtypeName = mobileNetInfo.getSubtypeName();
                            if (mobileState != null && (mobileState == NetworkInfo.State.CONNECTED
                                    || mobileState == NetworkInfo.State.CONNECTING)) {
                                switch (activeNetInfo.getSubtype()) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                        networkTypeStr = NETWORK_STR_GPRS;
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                        networkTypeStr = NETWORK_STR_CDMA;
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                        networkTypeStr = NETWORK_STR_EDGE;
                                        return NETWORK_2G;

                                    // These two subtypes count as 2G without writing
                                    // networkTypeStr.
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        return NETWORK_2G;

                                    // All of these subtypes map to 3G, and none of them writes
                                    // networkTypeStr.
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        return NETWORK_3G;

                                    // LTE is the only subtype mapped to 4G; every subtype not
                                    // listed above falls to the default branch.
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        return NETWORK_4G;
                                    // Unlisted subtypes are matched by name, ignoring case. A
                                    // subtype named "wcdma" gives 3G, while an empty or unmatched
                                    // name gives NETWORK_NONE. A null name throws inside the try
                                    // and also ends as NETWORK_NONE.
                                    default:
                                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                                || subtypeName.equalsIgnoreCase("WCDMA")
                                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                            return NETWORK_3G;
                                        } else {
                                            return NETWORK_NONE;
                                        }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Reached when there is no available active network, when neither wifi nor mobile is
            // connected or connecting, or after a caught exception.
            return NETWORK_NONE;
        }

        /**
         * Maps the SIM operator string (MCC followed by MNC) to a SIMOPERATOR_* value by exact
         * string match. Two codes share the first type, and any other code gives
         * SIMOPERATOR_UNKNOWN. Nothing is caught here, so an exception reaches the caller;
         * getDevice catches it.
         */
        private int getCarrier() {
            TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                // 无SIM卡
                return SIMOPERATOR_UNKNOWN;
            }

            switch (operator) {
                case "46000":
                case "46002":
                    return SIMOPERATOR_ZGYD;
                case "46001":
                    return SIMOPERATOR_ZGLT;
                case "46003":
                    return SIMOPERATOR_ZGDX;
                default:
                    return SIMOPERATOR_UNKNOWN;

            }
        }

        /**
         * Masks screenLayout down to its size bits. LARGE and XLARGE give a pad, while SMALL,
         * NORMAL and UNDEFINED give a phone, so DEVICE_TYPE_UNKNOWN is never returned here.
         */
        private int getDeviceType() {
            Configuration config = m_context.getResources().getConfiguration();
            int layout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (layout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return DEVICE_TYPE_PAD;
            }
            return DEVICE_TYPE_PHONE;
        }

        /**
         * Builds the device object with every value as a string except ua, which is put as it is;
         * putting null removes the key in org.json, so an unset ua leaves "ua" out. All puts share
         * one try block, so the first exception leaves every later key missing while earlier keys
         * stay. getNetworkState runs twice, once for ConnectionType and once below for network.
         */
        private JSONObject getDevice() {
            JSONObject device = new JSONObject();
            try {
                device.put("os_buildid", "" + Build.VERSION.SDK_INT);
                device.put("os", OS_TYPE_ANDROID + "");// 1:android
                device.put("model", Build.MODEL);
                device.put("vendor", Build.BRAND);
                device.put("ua", ua);
                device.put("ConnectionType", getNetworkState(m_context) + "");// 0.未知, 1.WIFI, 2.2G, 3.3G, 4.4G
                device.put("carrier", getCarrier() + "");// 运营商信息 0.未知 1.移动 2.联通 3.电信
                device.put("sw", ContextUtils.getScreenWidth((Activity) m_context) + "");
                device.put("sh", ContextUtils.getScreenHeight((Activity) m_context) + "");
                device.put("os_version", Build.VERSION.RELEASE);
                device.put("longitude", m_longitude + "");
                device.put("latitude", m_latitude + "");
                device.put("language", DeviceUtils.getLanguage(m_context));
                // Sends the portrait constant's value on every call; the device's current
                // orientation is not read.
                device.put("orientation", Configuration.ORIENTATION_PORTRAIT + "");
                // refreshes networkTypeStr as a side effect
                getNetworkState(m_context);
                device.put("network", networkTypeStr);
                // Density is the display scale factor, dpi divided by 160; a 480 dpi screen gives
                // 3.0, sent as the string "3.0".
                float density = m_context.getResources().getDisplayMetrics().density;
                device.put("density", String.valueOf(density));
            } catch (Exception e) {

            }
            return device;
        }

        /**
         * getAppVersion and getAppName return "" when their lookups fail, so "v" and "name" can be
         * empty. An exception in one put skips the puts after it.
         */
        private JSONObject getApp() {
            JSONObject app = new JSONObject();
            try {
                app.put("v", getAppVersion());
                app.put("name", getAppName());
                app.put("package", m_context.getPackageName());
            } catch (Exception e) {
            }
            return app;
        }

        /**
         * Numeric fields are turned into strings, but isdeeplink stays a JSON boolean. Every field
         * except id comes from the last setter calls, so one manager yields identical slots for
         * different ids apart from the id key.
         */
        private JSONObject getAdSlot(int adId, boolean isDeeplink) {
            JSONObject adSlot = new JSONObject();
            try {
                adSlot.put("adtype", adType + "");
                adSlot.put("ad_type", adSrcType + "");
                adSlot.put("size_w", adWidth + "");
                adSlot.put("size_h", adHeight + "");
                adSlot.put("position", adPosition + ""); // 广告的需求位置，即1.上，2.下，3.流，4.中图，5.全屏
                adSlot.put("id", adId + "");
                adSlot.put("isdeeplink", isDeeplink);
            } catch (Exception e) {

            }

            return adSlot;
        }

        /**
         * Returns "" when ContextUtils gives no PackageInfo. versionName itself can be null, and
         * getApp's put then drops the "v" key.
         */
        private String getAppVersion() {
            String versionName = "";
            PackageInfo packageInfo = ContextUtils.getPackageInfo(m_context, m_context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
            return versionName;
        }

        /**
         * Reads the label through the application context's PackageManager; if the package is not
         * found, "" is returned.
         */
        private String getAppName() {
            String appName = "";
            try {
                PackageManager packageManager = m_context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(m_context.getPackageName(), 0);
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return appName;
        }

        /**
         * Produces one of three shapes. With no ids it returns "". With one id it returns "data="
         * followed by that single request object. With more ids it returns "data=" followed by an
         * object whose requestJsons array holds one entry per id, in insertion order; ids [5, 9]
         * give data={"requestJsons":[entry for 5, entry for 9]}. dspConfigList is read with the
         * same index as adIdList.
         */
        public String getAdsRequest() {
            String result = "";
            if (adIdList.size() == 1) {
                JSONObject singleRequest = singleAdRequest(adIdList.get(0), dspConfigList.get(0));
                String tmpResult = singleRequest.toString();
                Log.d(TAG, tmpResult);
                result = "data=" + tmpResult;
            } else if (adIdList.size() > 1) {
                JSONArray requestList = new JSONArray();
                for (int i = 0; i < adIdList.size(); i++) {
                    requestList.put(singleAdRequest(adIdList.get(i), dspConfigList.get(i)));
                }
                JSONObject complexRequest = new JSONObject();
                // If this put throws, the trace is printed and the result becomes "data={}".
                try {
                    complexRequest.put("requestJsons", requestList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String tmpResult = complexRequest.toString();
                Log.d(TAG, tmpResult);
                result = "data=" + tmpResult;
            }

            return result;
        }

    }

    /**
     * Returns at once for a null response. Otherwise all network work runs on a new, unpooled
     * thread, so the caller never blocks and sees no result or error. Only the first ad item is
     * used. Requests go out in this order: each show URL in list order, then the item's own show
     * URL, then the top-level report URL.
     */
    public static void reportForAdShow(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every request in these report methods asks for Connection: close. The last
                // getDSP argument is a fixed string that differs for each event kind.
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");
                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> showUrlList = adRalvoNexItemBo.getShow_zero_Url();
                        String tyShowUrl = adRalvoNexItemBo.getTyShowUrl();
                        // List entries are sent without an emptiness check, while the single URLs
                        // below are skipped when TextUtils.isEmpty is true.
                        if (showUrlList != null) {
                            for (int i = 0; i < showUrlList.size(); i++) {
                                Log.d(TAG, "TyAdapi....showUrl = " + showUrlList.get(i));
                                HttpsClientUtils.getDSP(context, showUrlList.get(i), schemeHeader, "tyad_show");
                            }
                        }

                        if (!TextUtils.isEmpty(tyShowUrl)) {
                            Log.d(TAG, "TyAdapi....tyShowUrl = " + tyShowUrl);
                            HttpsClientUtils.getDSP(context, tyShowUrl, schemeHeader, "tyad_tyshow");
                        }
                    }
                }

                // Read from the response object rather than the item, so it is sent even when the
                // ad list is null or empty.
                String reportShowUrl = adRalvoNexBo.getReportShowUrl();
                if (!TextUtils.isEmpty(reportShowUrl)) {
                    Log.d(TAG, "TyAdapi...., reportShowUrl = " + reportShowUrl);
                    HttpsClientUtils.getDSP(context, reportShowUrl, schemeHeader, "tyad_reportshow");
                }
            }
        }).start();
    }

    /**
     * Reports a click with all four coordinates set to 0, so any coordinate macros in the click
     * URLs become "0".
     */
    public static void reportForAdClick(Context context, final AdRalvoNexBo adRalvoNexBo) {
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        reportForAdClick(context, adRalvoNexBo, startX, startY, endX, endY);
    }

    /**
     * Fills coordinate macros in each click URL: the down point from startX and startY, the up
     * point from endX and endY. Two macro naming schemes are recognised, and the URL's down-X
     * macro chooses between them; a URL with neither is sent unchanged. Thread and ordering rules
     * match reportForAdShow: click list, then the item's own click URL, then the top-level report
     * URL.
     */
    public static void reportForAdClick(final Context context, final AdRalvoNexBo adRalvoNexBo, final int startX, final int startY, final int endX, final int endY) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> clickUrlList = adRalvoNexItemBo.getClickUrl();
                        String tyClickUrl = adRalvoNexItemBo.getTyClickUrl();



                        if (clickUrlList != null) {
                            String clickUrl = "";
                            for (int i = 0; i < clickUrlList.size(); i++) {
                                Log.d(TAG, "TyAdapi....clickUrl = " + clickUrlList.get(i));
                                clickUrl = clickUrlList.get(i);

                                // With this scheme, "...x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_DOWN_Y"
                                // and startX=120, startY=340 becomes "...x=120&y=340". replaceAll
                                // treats its first argument as a regex; these macro names contain
                                // only letters and underscores, so they match literally.
                                if (clickUrl.contains("IT_CLK_PNT_DOWN_X")) {
                                    if (!TextUtils.isEmpty(clickUrl)) {
                                        clickUrl = clickUrl.replaceAll("IT_CLK_PNT_DOWN_X", String.valueOf(startX));
                                        clickUrl = clickUrl.replaceAll("IT_CLK_PNT_DOWN_Y", String.valueOf(startY));
                                        clickUrl = clickUrl.replaceAll("IT_CLK_PNT_UP_X", String.valueOf(endX));
                                        clickUrl = clickUrl.replaceAll("IT_CLK_PNT_UP_Y", String.valueOf(endY));
                                        clickUrl = clickUrl.trim();
                                    }
                                } else if (clickUrl.contains("__TSTARTX__")) {
                                    if (!TextUtils.isEmpty(clickUrl)) {
                                        clickUrl = clickUrl.replaceAll("__TSTARTX__", String.valueOf(startX));
                                        clickUrl = clickUrl.replaceAll("__TSTARTY__", String.valueOf(startY));
                                        clickUrl = clickUrl.replaceAll("__TENDX__", String.valueOf(endX));
                                        clickUrl = clickUrl.replaceAll("__TENDY__", String.valueOf(endY));
                                        clickUrl = clickUrl.trim();
                                    }
                                }
                                // Each list entry is requested, whether or not any macros were
                                // replaced.
                                HttpsClientUtils.getDSP(context, clickUrl, schemeHeader, "tyad_click");
                            }
                        }

                        // Only null is checked here, so an empty string is still passed to getDSP,
                        // unlike the show path.
                        if (tyClickUrl != null) {
                            Log.d(TAG, "TyAdapi....tyClickUrl = " + tyClickUrl);
                            HttpsClientUtils.getDSP(context, tyClickUrl, schemeHeader, "tyad_tyclick");
                        }
                    }
                }

                // Sent even when the ad list is null or empty, after all item-level click
                // requests.
                String reportClickUrl = adRalvoNexBo.getReportClickUrl();
                if (!TextUtils.isEmpty(reportClickUrl)) {
                    Log.d(TAG, "TyAdapi...., reportClickUrl = " + reportClickUrl);
                    HttpsClientUtils.getDSP(context, reportClickUrl, schemeHeader, "tyad_reportclick");
                }
            }
        }).start();
    }

    /**
     * Uses the same threading and first-item rule as reportForAdShow, but sends only the item's
     * deep-link URL list; this event has no single item URL and no top-level report URL.
     */
    public static void reportForDeepLinkOpen(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> deepLinkUrls = adRalvoNexItemBo.getDeepLinkUrl();
                        if (deepLinkUrls != null) {
                            for (int i = 0; i < deepLinkUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....deepLinkUrls = " + deepLinkUrls.get(i));
                                HttpsClientUtils.getDSP(context, deepLinkUrls.get(i), schemeHeader, "tyad_deepLink");
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the first item's start-download list in order, then its single start-download URL if
     * it is not empty; this event has no top-level report URL.
     */
    public static void reportForStartDownload(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> startDownloadUrls = adRalvoNexItemBo.getStartDownloadUrls();
                        if (startDownloadUrls != null) {
                            for (int i = 0; i < startDownloadUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....startDownloadUrls = " + startDownloadUrls.get(i));
                                HttpsClientUtils.getDSP(context, startDownloadUrls.get(i), schemeHeader, "tyad_startDownload");
                            }
                        }

                        String ty_startDownloadUrl = adRalvoNexItemBo.getTy_startDownloadUrl();
                        if (!TextUtils.isEmpty(ty_startDownloadUrl)) {
                            Log.d(TAG, "TyAdapi....ty_startDownloadUrls = " + ty_startDownloadUrl);
                            HttpsClientUtils.getDSP(context, ty_startDownloadUrl, schemeHeader, "tyad_ty_startDownload");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern as reportForStartDownload, using the first item's finish-download list and then
     * its single finish-download URL.
     */
    public static void reportForFinishDownload(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> finishDownloadUrls = adRalvoNexItemBo.getFinishDownloadUrls();
                        if (finishDownloadUrls != null) {
                            for (int i = 0; i < finishDownloadUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....finishDownloadUrls = " + finishDownloadUrls.get(i));
                                HttpsClientUtils.getDSP(context, finishDownloadUrls.get(i), schemeHeader, "tyad_finishDownload");
                            }
                        }

                        String ty_finishDownloadUrl = adRalvoNexItemBo.getTy_finishDownloadUrl();
                        if (!TextUtils.isEmpty(ty_finishDownloadUrl)) {
                            Log.d(TAG, "TyAdapi....ty_finishDownloadUrl = " + ty_finishDownloadUrl);
                            HttpsClientUtils.getDSP(context, ty_finishDownloadUrl, schemeHeader, "tyad_ty_finishDownload");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern for install start: the first item's list, then its single URL when not empty.
     */
    public static void reportForStartInstall(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> startInstallUrls = adRalvoNexItemBo.getStartInstallUrls();
                        if (startInstallUrls != null) {
                            for (int i = 0; i < startInstallUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....startInstallUrls = " + startInstallUrls.get(i));
                                HttpsClientUtils.getDSP(context, startInstallUrls.get(i), schemeHeader, "tyad_startInstall");
                            }
                        }

                        String ty_startInstallUrl = adRalvoNexItemBo.getTy_startInstallUrl();
                        if (!TextUtils.isEmpty(ty_startInstallUrl)) {
                            Log.d(TAG, "TyAdapi....ty_startInstallUrl = " + ty_startInstallUrl);
                            HttpsClientUtils.getDSP(context, ty_startInstallUrl, schemeHeader, "tyad_ty_startInstall");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern for install finish: the first item's list, then its single URL when not empty;
     * nothing is sent when the response has no usable first item.
     */
    public static void reportForFinishInstall(final Context context, final AdRalvoNexBo adRalvoNexBo) {
        if (adRalvoNexBo == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> schemeHeader = new HashMap<>();
                schemeHeader.put("Connection", "close");

                List<AdRalvoNexItemBo> adRalvoNexItemBos = adRalvoNexBo.getAdList();

                if (adRalvoNexItemBos != null && adRalvoNexItemBos.size() > 0) {
                    AdRalvoNexItemBo adRalvoNexItemBo = adRalvoNexItemBos.get(0);
                    if (adRalvoNexItemBo != null) {
                        List<String> finishInstallUrls = adRalvoNexItemBo.getFinishInstallUrls();
                        if (finishInstallUrls != null) {
                            for (int i = 0; i < finishInstallUrls.size(); i++) {
                                Log.d(TAG, "TyAdapi....finishInstallUrls = " + finishInstallUrls.get(i));
                                HttpsClientUtils.getDSP(context, finishInstallUrls.get(i), schemeHeader, "tyad_finishInstall");
                            }
                        }

                        String ty_finishInstallUrl = adRalvoNexItemBo.getTy_finishInstallUrl();
                        if (!TextUtils.isEmpty(ty_finishInstallUrl)) {
                            Log.d(TAG, "TyAdapi....ty_finishInstallUrl = " + ty_finishInstallUrl);
                            HttpsClientUtils.getDSP(context, ty_finishInstallUrl, schemeHeader, "tyad_ty_finishInstall");
                        }
                    }
                }
            }
        }).start();
    }

}
