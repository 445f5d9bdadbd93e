/*
 * NetWorkService calls one of these per request, on the main thread; onResponse receives a
 * JSONObject.
 */
package com.android.thinkive.framework.network;

/**
 * Answer of a request: the response JSON, or the error.
 */
public interface ResponseListener {
    void onResponse(Object response);

    void onErrorResponse(Exception error);
}
