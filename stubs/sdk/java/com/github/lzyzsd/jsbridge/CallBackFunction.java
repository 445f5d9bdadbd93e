/* Stand-in for lzyzsd JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: a WebView that keeps the Java handlers a page may call. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
