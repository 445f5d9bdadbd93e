/*
 * Sends placement requests to the configured API host on a background thread and posts every
 * outcome back on the main thread. It fires tracking URLs as background GETs after filling in
 * touch macros or a click id. It also fetches a download ad's click info synchronously. Every
 * failure a request can meet, including exceptions, ends as ERROR_NO_AD.
 */
package com.by.kp.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ads.sdk.util.AdItemCodec;
import com.ads.sdk.util.ErrorLogger;
import com.ads.sdk.util.Logger;
import com.by.kp.SdkContext;
import com.by.kp.e.BidResponse;
import com.by.kp.e.TouchMacros;
import com.by.kp.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the ad server (the API host given to {@link SdkContext#init}) for the ads of a placement,
 * and reports impressions and clicks to the tracking URLs of an ad. Without an initialised SDK or
 * a server answer the callback hears {@link #ERROR_NO_AD}.
 */
public class AdRequester {

    /** No ad: the SDK is not initialised, the server is unreachable or it has no ad. */
    public static final int ERROR_NO_AD = 1000;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread
     * whichever thread made the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The answer of a request. */
    public interface BidCallback<T> {
        void onSuccess(T result);

        void onFail(int reason);
    }

    /**
     * Requests the ads of placement pid after delayMillis; the callback runs on the main thread.
     */
    public static void request(final Context context, final String pid, final BidCallback<BidResponse> callback,
                               final long delayMillis, final String secret) {
        final String host = SdkContext.getApiHostUrl();
        if (TextUtils.isEmpty(host)) {
            // The failure is posted rather than called directly, so the callback is always
            // asynchronous, even when it fails at once.
            MAIN.post(() -> callback.onFail(ERROR_NO_AD));
            return;
        }
        new Thread(() -> {
            try {
                if (delayMillis > 0) {
                    // The delay is slept on the worker thread, so the caller never blocks.
                    Thread.sleep(delayMillis);
                }
                JSONObject req = new JSONObject();
                req.put("app_id", SdkContext.getAppId());
                req.put("pid", pid);
                // A null secret is sent as an empty string so that the key is always present in
                // the request.
                req.put("secret", secret == null ? "" : secret);
                req.put("device_id", SdkContext.DT.getDeviceId());
                HttpUtil.Response res = HttpUtil.post(host, req.toString());
                final BidResponse response = res.isSuccess() && !TextUtils.isEmpty(res.getBody())
                        ? AdItemCodec.fromJson(new JSONObject(res.getBody()), BidResponse.class) : null;
                // An answer that decodes fine but has no seat bids, ads or downloads counts as no
                // ad, exactly like a failed request.
                if (response == null
                        || ((response.getSeatbid() == null || response.getSeatbid().isEmpty())
                        && (response.getAdItems() == null || response.getAdItems().isEmpty())
                        && (response.getDownloadItems() == null || response.getDownloadItems().isEmpty()))) {
                    MAIN.post(() -> callback.onFail(ERROR_NO_AD));
                } else {
                    MAIN.post(() -> callback.onSuccess(response));
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, 100, new Object[0]);
                MAIN.post(() -> callback.onFail(ERROR_NO_AD));
            }
        }, "ad-request").start();
    }

    /** Fills the touch macros of a tracking URL. */
    static String fill(String url, TouchMacros macros) {
        if (macros == null || url == null) {
            return url;
        }
        // Each placeholder is replaced by the float's string form; for example, down_x 120 makes
        // "__DOWN_X__" become "120.0". Placeholders absent from the URL are left untouched.
        return url.replace("__DOWN_X__", String.valueOf(macros.getDown_x()))
                .replace("__DOWN_Y__", String.valueOf(macros.getDown_y()))
                .replace("__UP_X__", String.valueOf(macros.getUp_x()))
                .replace("__UP_Y__", String.valueOf(macros.getUp_y()))
                .replace("__LAT__", String.valueOf(macros.getLat()))
                .replace("__LON__", String.valueOf(macros.getLon()));
    }

    /** Sends each tracking URL (GET, in the background). */
    public static void sendTrackings(final String[] urls, final TouchMacros macros) {
        if (urls == null || urls.length == 0) {
            return;
        }
        // Each call starts one thread that sends its URLs one after another, so a slow URL delays
        // the rest of the same batch.
        new Thread(() -> {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    // Only the status code is logged, and a failed send shows as -1. Nothing is
                    // retried.
                    Logger.debug("tracking " + HttpUtil.get(fill(url, macros)).getCode());
                }
            }
        }, "ad-tracking").start();
    }

    public static void reportUrls(String[] urls, TouchMacros macros) {
        sendTrackings(urls, macros);
    }

    /** Reports tracking URLs with the click id filled in. */
    public static void reportTrackingUrls(String[] urls, String clickId) {
        if (urls == null) {
            return;
        }
        String[] filled = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Null entries stay null and are then skipped by sendTrackings. A null click id erases
            // the placeholder instead of leaving it in the URL.
            filled[i] = urls[i] == null ? null : urls[i].replace("__CLICK_ID__", clickId == null ? "" : clickId);
        }
        sendTrackings(filled, null);
    }

    /**
     * Asks the download ad's click URL for its click info (a JSON answer naming the real download
     * URL and the click id). Blocking; null when it fails.
     */
    public static String requestClickInfo(String url, TouchMacros macros) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Runs on the calling thread and can take up to the HTTP timeouts, so it must not be
        // called on the main thread.
        HttpUtil.Response res = HttpUtil.get(fill(url, macros));
        return res.isSuccess() ? res.getBody() : null;
    }

    /** The strings of a JSON array; empty for null. */
    public static String[] toArray(JSONArray array) {
        // Returns an empty array rather than null, so callers can test length directly.
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
