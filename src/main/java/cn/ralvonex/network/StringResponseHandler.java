/*
 * Turns an HTTP response into its body text for a 200 reply, and into null otherwise. Every
 * response that carries an entity first has its declared content length recorded against the
 * request URL. Bodies are decoded with the given encoding, or with GBK when none was given.
 * Non-200 replies, and a 200 reply without an entity, are passed to NetWorkErrorReporter with
 * their body (when present) and status code, but only while reporting is enabled.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.data.TrafficStatisticsDBInsertServer;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * ResponseHandler
 */
class StringResponseHandler implements ResponseHandler<String> {


    private static final String TAG = "StringResponseHandler";
    private final String requestUrl;

    private final String encoding;

    private Map<String, String> params;

    /**
     * Only the three-argument constructor sets this to true. The four-argument one leaves it
     * false, so those handlers report errors only after setIsReportError(true).
     */
    private boolean isReportError;

    public StringResponseHandler(Context context, String requestUrl, String encoding) {
        this.requestUrl = requestUrl;
        this.encoding = encoding;
        this.isReportError = true;
    }

    public void setIsReportError(boolean isReportError) {
        this.isReportError = isReportError;
    }


    public StringResponseHandler(Context context, String requestUrl, String encoding, Map<String, String> params) {
        this.encoding = encoding;
        this.requestUrl = requestUrl;
        this.params = params;
    }

    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        if (entity != null) {
            // This is recorded before the status is checked, so failed requests are counted too.
            // The length is negative when the server does not declare it.
            TrafficStatisticsDBInsertServer.insertApiTrafficInfo(requestUrl, entity.getContentLength());
        }
        final int code = response.getStatusLine().getStatusCode();
        String result = null;
        if (code == HttpStatus.SC_OK && entity != null) {
            return encoding == null ? EntityUtils.toString(entity, "GBK") : EntityUtils.toString(entity, encoding);
        }
        if (entity != null) {
            result = encoding == null ? EntityUtils.toString(entity, "GBK") : EntityUtils
                    .toString(entity, encoding);
        }
        if (isReportError) {
            NetWorkErrorReporter.reportErrorPost(null, requestUrl, params, result, "" + code);
        }
        return null;
    }
}
