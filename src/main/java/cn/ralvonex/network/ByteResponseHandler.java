/*
 * ResponseHandler for the Apache HTTP client that returns the response body as a byte array. For
 * each response that has an entity, it records the URL and the entity's content length in the
 * traffic statistics before checking the status. Any status other than 200, and a 200 without an
 * entity, is passed to NetWorkErrorReporter with the status code, and the handler returns null.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.data.TrafficStatisticsDBInsertServer;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * 处理服务器端响应，返回内容的字节
 */
class ByteResponseHandler implements ResponseHandler<byte[]> {

    /**
     * Passed on to the error reporter; requestUrl also labels the traffic record.
     */
    private final Context mContext;

    private final String requestUrl;

    public ByteResponseHandler(Context context, String requestUrl) {
        this.mContext = context;
        this.requestUrl = requestUrl;
    }

    /**
     * Traffic is recorded for every response. A status other than 200, or no entity, is reported
     * and gives null.
     */
    @Override
    public byte[] handleResponse(HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Under the HttpEntity contract, getContentLength is negative when the length is
            // unknown, and that value is recorded as is.
            TrafficStatisticsDBInsertServer.insertApiTrafficInfo(requestUrl, entity.getContentLength());
        }
        final int code = response.getStatusLine().getStatusCode();
        // Reading the whole entity into memory here also consumes the stream.
        if (code == HttpStatus.SC_OK && entity != null) {
            return EntityUtils.toByteArray(entity);
        }
        // The code is reported as text; a 200 with no entity is reported as "200" and a 404 as
        // "404".
        NetWorkErrorReporter.reportError(mContext, null, null, requestUrl, "" + code);
        return null;
    }
}
