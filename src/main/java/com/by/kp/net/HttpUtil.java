/*
 * Performs one blocking HTTP request per call over HttpURLConnection with 10-second connect and
 * read timeouts. It always returns a Response instead of throwing: a failure comes back as code -1
 * with the exception message as the body. The connection is closed in finally on every path.
 */
package com.by.kp.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP for the ad SDK: call it off the main thread.
 */
public class HttpUtil {

    /** The status and body of an answer; code -1 when the request failed. */
    public static class Response {
        private final int code;
        private final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }

        public boolean isSuccess() {
            // Only codes 200 to 299 count, so redirects, errors and the failure code -1 are all
            // unsuccessful.
            return code >= 200 && code < 300;
        }

        @Override
        public String toString() {
            return code + " " + body;
        }
    }

    public static Response get(String url) {
        return send("GET", url, null);
    }

    /** POSTs a JSON body. */
    public static Response post(String url, String json) {
        return send("POST", url, json);
    }

    private static Response send(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A body switches the request into output mode with a UTF-8 JSON content type; GET
            // passes null and sends none.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // For codes of 400 and above, the body is read from the error stream, so the server's
            // error text still reaches the caller. A null stream yields an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return new Response(code, buf.toString("UTF-8"));
        } catch (Exception e) {
            // String.valueOf keeps a null exception message as the text "null", so the body is
            // never null.
            return new Response(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
