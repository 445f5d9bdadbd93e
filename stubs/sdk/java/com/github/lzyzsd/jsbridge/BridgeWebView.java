/* Stand-in for lzyzsd JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: a WebView that keeps the Java handlers a page may call. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** What a page's call of handlerName does: the registered handler answers through function. */
    public void dispatch(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = handlerName != null ? messageHandlers.get(handlerName) : defaultHandler;
        if (handler != null) {
            handler.handler(data, function != null ? function : d -> { });
        }
    }
}
