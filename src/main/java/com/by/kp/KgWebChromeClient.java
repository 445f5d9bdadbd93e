/*
 * Forwards page titles from a WebView to a listener, and leaves window creation and JavaScript
 * alerts to the platform defaults. The listener is fixed at construction and may be null.
 */
package com.by.kp;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class KgWebChromeClient extends WebChromeClient {
    public static final int DEFAULT_PROGRESS = 50;

    private KgWebChromeListener listener;

    public interface KgWebChromeListener {
        void onReceiverTitle(String title);
    }

    public KgWebChromeClient(KgWebChromeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // A null listener is tolerated, and null or empty titles are dropped, so the callback only
        // ever receives a non-empty string.
        if (listener != null && !TextUtils.isEmpty(title)) {
            listener.onReceiverTitle(title);
        }
    }
}
