/*
 * Keeps the SDK's global static state. init stores the application context and config and reads
 * ANDROID_ID. Requests read the app id, API host and device facts from here. The getters return
 * null, "" or the given default until init has run. Download ads live in a synchronised store
 * keyed several ways. Preferences are a private SharedPreferences file named kp_sdk.
 */
package com.by.kp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's state after {@link #init}: its config, the device facts, the download ads it keeps,
 * its preferences and the listener the host app set.
 */
public class SdkContext {

    /** The device facts sent with requests. */
    public static class DeviceTool {
        private String deviceId = "";
        private String userAgent = "";

        public String getDeviceId() {
            return deviceId;
        }

        public String getUserAgent() {
            return userAgent;
        }
    }

    /** The download ads the SDK keeps, by click link and by package name, until they expire. */
    public static class DownloadStore {
        /**
         * One item can sit under up to three keys: its click URL, its download URL and its package
         * name. A lookup by any of them finds the same object.
         */
        private final Map<String, DownloadItem> items = new HashMap<String, DownloadItem>();

        public synchronized boolean saveItem(DownloadItem item) {
            if (item == null) {
                return false;
            }
            if (item.getCUrl() != null) {
                // A later item with the same key replaces the earlier mapping for that key only.
                // Its other keys keep pointing at whatever they held before.
                items.put(item.getCUrl(), item);
            }
            if (item.getDUrl() != null) {
                items.put(item.getDUrl(), item);
            }
            if (item.getPackageName() != null) {
                items.put(item.getPackageName(), item);
            }
            return true;
        }

        public synchronized DownloadItem getItem(String key) {
            return key == null ? null : items.get(key);
        }

        public synchronized void checkExpire() {
            long now = System.currentTimeMillis();
            for (Iterator<DownloadItem> it = items.values().iterator(); it.hasNext(); ) {
                DownloadItem item = it.next();
                // An expire time of 0 or less means the item never expires. Removing through the
                // values iterator drops every key that pointed at an expired item.
                if (item.getExpireTime() > 0 && item.getExpireTime() < now) {
                    it.remove();
                }
            }
        }
    }

    public static final DeviceTool DT = new DeviceTool();
    public static final DownloadStore dm = new DownloadStore();
    /** The request counter sent with each request. */
    public static Integer rc = 0;
    public static SDKListener sdkl = new EmptySdkListener();

    private static Context appContext;
    private static SdkConfig config;

    public static synchronized void init(Context context, SdkConfig sdkConfig) {
        // The application context is kept, not the passed one, so that an Activity is not held for
        // the life of the process.
        appContext = context.getApplicationContext();
        config = sdkConfig;
        // String.valueOf turns a missing ANDROID_ID into the text "null" rather than leaving
        // deviceId null.
        DT.deviceId = String.valueOf(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getAppId() {
        return config == null ? null : config.getAppId();
    }

    public static String getApiHostUrl() {
        return config == null ? null : config.getApiHostUrl();
    }

    /** The backup domain of the ad server: the scheme and host of the API URL. */
    public static String getDomainBak() {
        String url = getApiHostUrl();
        if (url == null) {
            return "";
        }
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        return end < 0 ? url : url.substring(0, end);
    }

    /** Takes the web view user agent of the activity's context for the device facts. */
    public static void updua(Activity activity) {
        try {
            // Any failure, including an older platform without this method, leaves the previous
            // user agent, which starts as "".
            DT.userAgent = WebSettings.getDefaultUserAgent(activity);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Callers must check appContext first, since this dereferences it; getInt and putInt do.
     */
    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("kp_sdk", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return appContext == null ? defaultValue : prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        if (appContext != null) {
            // apply writes asynchronously, so a read just afterwards in another process may not
            // see the value yet.
            prefs().edit().putInt(key, value).apply();
        }
    }
}
