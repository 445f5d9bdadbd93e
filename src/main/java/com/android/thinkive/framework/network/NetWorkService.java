/*
 * request starts a new thread for each call. That thread resolves the address name through
 * ConfigManager, form-encodes the parameters, POSTs them and parses the whole response body as one
 * JSON object. The result, or any exception, is posted to a Handler on the main looper, so the
 * ResponseListener always runs on the main thread. The request's protocol type is not read.
 */
package com.android.thinkive.framework.network;

import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request to the address its name resolves to (the address in use of its config) as an
 * HTTP form POST, off the main thread, and answers the parsed JSON on the main thread.
 */
public class NetWorkService {

    private static final NetWorkService INSTANCE = new NetWorkService();

    /**
     * Bound to the main looper, so callbacks reach the main thread whichever thread called
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetWorkService getInstance() {
        return INSTANCE;
    }

    public void request(final RequestBean bean, final ResponseListener listener) {
        // One plain thread per request: there is no pooling and no way to cancel a request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject result = post(bean);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorResponse(e);
                        }
                    });
                }
            }
        }, "thinkive-request").start();
    }

    private JSONObject post(RequestBean bean) throws Exception {
        AddressConfigBean address = ConfigManager.getInstance().getAddressConfigBean(bean.getUrlName());
        // Both an unknown name and a bean with no address in use fail before any connection is
        // opened.
        if (address == null || address.getPriorityValue() == null) {
            throw new IllegalStateException("no address for " + bean.getUrlName());
        }
        StringBuilder body = new StringBuilder();
        // A null parameter map sends an empty body.
        if (bean.getParam() != null) {
            for (Map.Entry<String, String> e : bean.getParam().entrySet()) {
                // "&" goes only between pairs, in the map's iteration order; {a="1", b="x y"}
                // gives "a=1&b=x+y", since URLEncoder turns a space into "+".
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address.getPriorityValue()).openConnection();
        try {
            conn.setRequestMethod("POST");
            // 15 seconds each for connecting and for reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Needed before getOutputStream, which writes the form body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever its Content-Type says, and must be a JSON
            // object; an array or plain text throws JSONException.
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            // Runs on both success and failure, so the connection is always released.
            conn.disconnect();
        }
    }
}
