/*
 * Both public methods build a POST body on a new thread, send it through a connection set up by
 * open, and hand the reply to deliver; any exception on the way goes to fail instead. update sends
 * a URL-encoded form, and upload sends a multipart form with an optional PNG picture. The token is
 * read through getToken at send time, so a missing token goes out as an empty value and does not
 * stop the request.
 */
package cn.ralvonex.sso.sina;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts to the Weibo open API (statuses/update and statuses/upload) with the kept token, for a
 * device without the Weibo app. Each call runs on its own thread and reports to the listener from
 * there.
 */
public class StatusesAPI {
    private static final String API_SERVER = "https://api.weibo.com/2/statuses";
    /**
     * Each multipart part starts with "--" plus this text, and the body ends with "--" plus this
     * text plus "--"; it must match the boundary named in the Content-Type header.
     */
    private static final String BOUNDARY = "----ralvonexWeiboBoundary";

    private final Context mContext;
    private final Oauth2AccessToken mAccessToken;

    public StatusesAPI(Context context, Oauth2AccessToken accessToken) {
        mContext = context;
        mAccessToken = accessToken;
    }

    /**
     * 发布一条微博
     */
    public void update(final String content, final String lat, final String lon, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    body.append("access_token=").append(URLEncoder.encode(getToken(), "UTF-8"));
                    // A null content is posted as an empty status, not as the text "null".
                    body.append("&status=").append(URLEncoder.encode(content == null ? "" : content, "UTF-8"));
                    if (!TextUtils.isEmpty(lat)) {
                        body.append("&lat=").append(URLEncoder.encode(lat, "UTF-8"));
                    }
                    if (!TextUtils.isEmpty(lon)) {
                        // Latitude and longitude are optional and are left out of the body when
                        // null or empty.
                        body.append("&long=").append(URLEncoder.encode(lon, "UTF-8"));
                    }
                    HttpURLConnection connection = open(API_SERVER + "/update.json");
                    // Headers must be set before getOutputStream, which connects and makes later
                    // request properties fail.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code in deliver completes the exchange and decides
                    // which listener method runs.
                    deliver(connection, listener);
                } catch (Exception e) {
                    // Encoding, network and timeout failures all end here as one WeiboException
                    // built from the exception's message.
                    fail(listener, e);
                }
            }
        }).start();
    }

    /**
     * 上传图片并发布一条微博
     */
    public void upload(final String content, final Bitmap bitmap, final String lat, final String lon,
                       final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(API_SERVER + "/upload.json");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = connection.getOutputStream();
                    // For name "status" and value "hi", writeField emits --boundary, a
                    // Content-Disposition line naming status, a blank line, then hi and CRLF.
                    writeField(out, "access_token", getToken());
                    writeField(out, "status", content == null ? "" : content);
                    if (!TextUtils.isEmpty(lat)) {
                        writeField(out, "lat", lat);
                    }
                    if (!TextUtils.isEmpty(lon)) {
                        writeField(out, "long", lon);
                    }
                    if (bitmap != null) {
                        ByteArrayOutputStream image = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect; the whole image
                        // is held in memory before it is written.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
                        // Without a bitmap no pic part is written, and the body holds only the
                        // text fields.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\n"
                                + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                        out.write(image.toByteArray());
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    deliver(connection, listener);
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        }).start();
    }

    private String getToken() {
        return mAccessToken == null || mAccessToken.getToken() == null ? "" : mAccessToken.getToken();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Connecting may take up to 10 seconds and each read up to 20; a timeout throws and
        // reaches fail.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }

    private static void writeField(OutputStream out, String name, String value) throws Exception {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write(value.getBytes("UTF-8"));
        out.write("\r\n".getBytes("UTF-8"));
    }

    private static void deliver(HttpURLConnection connection, RequestListener listener) throws Exception {
        int code = connection.getResponseCode();
        // For status 400 and above the body comes from the error stream, which may be null and
        // then leaves the response empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String response = "";
        if (in != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response = bytes.toString("UTF-8");
        }
        connection.disconnect();
        // With no listener the request is still sent, and its reply is read and dropped.
        if (listener == null) {
            return;
        }
        // Any status below 400, redirects included, counts as success; otherwise the raw error
        // body becomes the exception message.
        if (code >= 400) {
            listener.onWeiboException(new WeiboException(response));
        } else {
            listener.onComplete(response);
        }
    }

    private static void fail(RequestListener listener, Exception e) {
        // The message passed on may be null when the exception carries none.
        if (listener != null) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
