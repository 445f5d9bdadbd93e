/*
 * Writes the body of a successful HTTP response to a file and returns the status code, as an
 * Apache HttpClient ResponseHandler. Each response's length is recorded in traffic statistics
 * before the status is checked.
 */
package cn.ralvonex.network;

import android.content.Context;

import cn.ralvonex.data.TrafficStatisticsDBInsertServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 * 处理服务器端响应，将内容保存到文件
 */
class FileResponseHandler implements ResponseHandler<Integer> {

    private final String fileName;

    private final Context mContext;

    private final String serverUrl;

    public FileResponseHandler(Context context, String serviceUrl, String savedFileName) {
        this.fileName = savedFileName;
        mContext = context;
        this.serverUrl = serviceUrl;
    }

    @Override
    public Integer handleResponse(HttpResponse response)
            throws IOException {
        HttpEntity entity = response.getEntity();
        // A missing entity counts as 0 bytes, and a negative length from getContentLength is
        // recorded as it is.
        long datalength = entity != null ? entity.getContentLength() : 0;
        TrafficStatisticsDBInsertServer.insertApiTrafficInfo(serverUrl, datalength);

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Only status 200 with a body is saved. Any other response is reported with its code as
        // text, and nothing is written.
        final boolean success = statusCode == HttpStatus.SC_OK && entity != null;
        if (success) {
            final File file = new File(fileName);
            // Opening the stream replaces any existing file at fileName. The finally block closes
            // it even when writeTo throws, and that IOException then reaches the caller.
            final FileOutputStream fileStream = new FileOutputStream(file);
            try {
                entity.writeTo(fileStream);
            } finally {
                fileStream.close();
            }
        } else {
            NetWorkErrorReporter.reportError(mContext, null, null, serverUrl,
                    "" + statusCode);
        }
        return statusCode;
    }

}
