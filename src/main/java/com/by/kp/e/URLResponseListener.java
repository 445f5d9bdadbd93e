/*
 * Callback that receives an HTTP connection together with its response message text.
 */
package com.by.kp.e;

import java.net.HttpURLConnection;

public interface URLResponseListener {
    void onResponse(final HttpURLConnection connection, final String responseMessage);

}
