/*
 * Exposes ad functions to a WebView's JavaScript under an interface name, u_$ by default. It runs
 * the script replies built by JavaScriptAd through a Handler tied to the constructing thread's
 * Looper. Page calls such as loadAd and handleClick arrive on a WebView background thread and post
 * their replies as EXEC_JS messages. The handler wraps each script in try/catch and sends any
 * error back through this interface's log method. One second after construction it calls
 * ADMax.onInitiated, if the page defines it.
 */
package com.by.kp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ads.sdk.util.DensityUtil;
import com.ads.sdk.util.Logger;

import org.json.JSONObject;

public class JavaScriptAdSupport extends BaseAD {
    private final String TAG = this.getClass().getSimpleName();
    protected WebView webView;
    private PendingIntent mPendingIntent;
    protected Handler handler;
    private String jsInterfaceName;
    private Context context;

    /**
     * Message code shared with JavaScriptAd, which posts its replies with the literal 100.
     */
    public static final int EXEC_JS = 100;

    /**
     * Static, so it applies to every instance: when true, each activity launch from url() adds
     * extra_ad_load_bc.
     */
    public static boolean broadCastAdLoad = false;

    /**
     * The script checks that ADMax and its onInitiated exist, so pages without them are not
     * affected.
     */
    private void initAdMax(long delay) {
        String source = "if(typeof ADMax != 'undefined' && typeof ADMax.onInitiated!='undefined' ){" +
                "ADMax.onInitiated();" +
                "}";
        handler.sendMessageDelayed(handler.obtainMessage(EXEC_JS, source), delay);
    }

    @JavascriptInterface
    public void handleClick(String id, String extra) {
        Logger.debug(">>> js api reportDownloadStatus called...");

        JavaScriptAd.handleClick(id, extra, handler);
    }

    @JavascriptInterface
    public void loadAd(final String id, String pid) {
        // Without permission the page gets on_error with 2005 directly, in the same form
        // JavaScriptAd uses for request failures.
        if (hasPermission(context)) {
            Logger.debug(String.format(">>> js api loadAd called: id: %s, pid:%s", id, pid));

            JavaScriptAd.reqAd(id, webView, context, handler, pid, secret);
        } else {
            handler.obtainMessage(EXEC_JS, String.format("var cb=window[%s].on_error; if(cb)cb(%d)", JSONObject.quote("_" + id), 2005)).sendToTarget();
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Logger.debugWithTag("_js", message);
    }

    @JavascriptInterface
    public boolean ready() {
        return hasPermission(context);
    }

    public void setClickPendingIntent(PendingIntent pi) {
        this.mPendingIntent = pi;
    }

    /**
     * Exposed to JavaScript so the page can set the secret that later loadAd calls pass to
     * AdRequester.
     */
    @Override
    @JavascriptInterface
    public void setSecret(String secret){
        this.secret = secret;
    }

    @JavascriptInterface
    public void url(String url) {
        // For runMod 2 and 3, a broadcast is sent instead of an activity start; otherwise
        // AppActivity is started with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context
        // requires.
        if ((BuildConfig.runMod != 2 && (BuildConfig.runMod != 3))) {
            Intent intent = new Intent(context, AppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("action.ad.js");
            intent.putExtra("extra_ad_url", url);
            if (broadCastAdLoad)
                intent.putExtra("extra_ad_load_bc", true);
            if (null != mPendingIntent)
                intent.putExtra("notification_pending_intent", mPendingIntent);
            context.startActivity(intent);
        }else {
            Logger.debug("sendBroadcast url:" + url);
            Intent intent = new Intent("action.ad.js");
            intent.putExtra("extra_ad_url", url);
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @JavascriptInterface
    public String uuid() {
        return DensityUtil.uuid();
    }

    public JavaScriptAdSupport(WebView webview) {
        this(webview, null, null);
    }

    public JavaScriptAdSupport(WebView webview, String jsInterfaceName) {
        this(webview, null, jsInterfaceName);
    }

    public JavaScriptAdSupport(WebView webview, PendingIntent pi) {
        this(webview, pi, null);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this constructor must run
     * on a Looper thread, normally the main thread that owns the WebView.
     */
    public JavaScriptAdSupport(WebView webview, PendingIntent pi, String jsInterfaceName) {
        if (jsInterfaceName != null)
            this.jsInterfaceName = jsInterfaceName;
        else
            this.jsInterfaceName = "u_$";

        this.context = webview.getContext();
        this.webView = webview;
        webview.addJavascriptInterface(this, this.jsInterfaceName);
        this.mPendingIntent = pi;

        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EXEC_JS) {
                    String js = (String) msg.obj;
                    if (!TextUtils.isEmpty(js)) {
                        // Above API 19 the script runs through evaluateJavascript and its result
                        // is discarded; older versions fall back to loading a javascript: URL.
                        if (Build.VERSION.SDK_INT > 19) {
                            webview.evaluateJavascript(String.format("try{%s}catch(e_){%s.log(\"execjs:\"+e_.toString());}", js, JavaScriptAdSupport.this.jsInterfaceName), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {

                            webview.loadUrl(String.format("javascript: try{%s}catch(e_){%s.log(\"execjs:\"+e_.toString());}", js, JavaScriptAdSupport.this.jsInterfaceName));
                        }
                    }
                }
            }
        };
        // Goes through the same handler, so the init script runs one second later inside the same
        // try/catch wrapper.
        initAdMax(1000);
    }
}
