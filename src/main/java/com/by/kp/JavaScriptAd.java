/*
 * Connects a WebView page to AdRequester and Bid for ad requests and click handling, and answers
 * by queuing JavaScript on a Handler. Each reply calls an optional function on the page object
 * window["_" + id], such as on_loaded, on_no_ad, on_error, handle_click_success or
 * handle_click_fail, and does nothing when that function is undefined. Messages use what = 100,
 * which is the code JavaScriptAdSupport's handler evaluates in its WebView.
 */
package com.by.kp;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.by.kp.request.AdRequester;
import com.by.kp.e.Bid;
import com.by.kp.e.BidResponse;
import com.ads.sdk.util.AdItemCodec;
import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.ErrorLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptAd {
    private static final String TAG = "JavaScriptAd";

    /**
     * JSONObject.quote turns the prefixed id into a JavaScript string literal with quotes and
     * backslashes escaped; an id of 7 yields window["_7"].
     */
    private static String callbackRef(String id) {
        return "window[" + JSONObject.quote("_" + id) + "]";
    }

    /**
     * Invalid JSON in extra, or any exception thrown from Bid.handleClick, is reported through
     * handle_click_fail with 1001.
     */
    public static void handleClick(final String id, String extra, final Handler handler) {
        AdRequester.BidCallback callback = new AdRequester.BidCallback() {
            @Override
            public void onSuccess(Object result) {
                handler.obtainMessage(100, String.format("var cb=%s.handle_click_success; if(cb) cb();", callbackRef(id))).sendToTarget();
            }

            @Override
            public void onFail(int reason) {
                handler.obtainMessage(100, String.format("var cb=%s.handle_click_fail; if(cb) cb(%d)", callbackRef(id), reason)).sendToTarget();
            }
        };
        try {
            JSONObject jsonObject = new JSONObject(extra);
            Bid.handleClick(jsonObject, callback);
        } catch (Exception e) {
            callback.onFail(1001);
        }
    }

    /**
     * Only the first AdItem is used; its exposure is recorded against the WebView before the page
     * is told about the ad.
     */
    public static void reqAd(final String id, final WebView webView, Context context, final Handler handler, String pid, String secret) {
        AdRequester.request(context, pid, new AdRequester.BidCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse response) {
                List<AdItem> items = response.getAdItems();
                AdItem item = null;
                if (items != null && items.size() > 0) {
                    item = items.get(0);
                }
                if (item != null) {
                    List<AdItem> its = response.getAdItems();
                    if (its != null && its.size() > 0) {
                        its.get(0).onExposured(webView);
                    }
                    JSONObject info = new JSONObject();
                    try {
                        info.put("id", id);
                        info.put("pid", pid);
                        info.put("downX", -1);
                        info.put("downY", -1);
                        info.put("upX", -1);
                        info.put("upY", -1);
                        JSONArray ar = new JSONArray();
                        String[] tmurl = item.getCmurl();
                        if (tmurl != null && tmurl.length > 0) {
                            for (int i = 0; i < tmurl.length; i++) {
                                ar.put(tmurl[i]);
                            }
                        }
                        info.put("cmurl", ar);
                        info.put("aurl", DensityUtil.toJson(item.getAurl()));
                        info.put("curl", item.getcUrl());
                        info.put("h", item.getH());
                        info.put("w", item.getW());
                        info.put("stype", item.getStype());
                        info.put("text", item.getText());
                        info.put("title", item.getTitle());
                        // br carries the whole response encoded by AdItemCodec, not only the first
                        // item.
                        info.put("br", AdItemCodec.encode(response));
                    } catch (Exception e) {
                        // If a put throws, the error is logged and on_loaded still receives the
                        // fields added before it.
                        ErrorLogger.log(e, 100, new Object[0]);
                    }
                    // info.toString() is JSON text, so it is spliced in as an object literal for
                    // the callback's argument.
                    handler.obtainMessage(100, String.format("var cb=%s.on_loaded; if(cb) cb(%s);", callbackRef(id), info.toString())).sendToTarget();
                } else {
                    handler.obtainMessage(100, String.format("var cb=%s.on_no_ad; if(cb)cb()", callbackRef(id))).sendToTarget();
                }
            }

            @Override
            public void onFail(int reason) {
                handler.obtainMessage(100, String.format("var cb=%s.on_error; if(cb)cb(%d)", callbackRef(id), reason)).sendToTarget();
            }
        }, 0, secret);
    }
}
