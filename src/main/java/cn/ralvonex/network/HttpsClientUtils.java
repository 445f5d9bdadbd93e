/*
 * Sends HTTP and HTTPS GET and POST requests and turns each response into a String, returning null
 * when a call fails (getNGB returns an "error" text instead). Most methods follow the same steps:
 * build a request, layer headers from the caller, from ConfigurationFactory and an optional
 * cookie, then run it on a client from HttpClientUtils or from getCommHttpsClient, which pairs
 * fixed timeouts with a TLS socket factory. An optional connect proxy is applied by sending the
 * request to the proxy host and putting the real host in X-Online-Host. Failures go to
 * NetWorkErrorReporter, and several methods record the response size in the traffic statistics
 * table. Default header arrays are built once and cached in volatile statics guarded by one shared
 * lock.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.TrafficStatisticsDBInsertServer;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.HttpHeaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * All members are static; the only shared state is the three cached header arrays and the lock
 * that guards them.
 */
public class HttpsClientUtils {

    /**
     * Shared body of both doLoginHttpsPost overloads. isLogin picks footprint headers keyed by
     * tag; otherwise it picks request headers keyed by URL. Caller headers are set first and
     * configuration headers after, so on a name clash setHeader lets the configuration value win.
     * The request runs on the short-timeout login client, whose connection manager is shut down in
     * finally whatever the outcome. Any exception is reported and yields null.
     */
    public static String doCommLoginHttpsPost(final Context context, final String requestUrl, final String connectProxy, final Map<String, String> headersMap, final Map<String, String> paramsMap, final String tag, boolean isLogin) {
        String responseJson = null;
        HttpClient httpClient = null;
        HttpPost httpPost;
        String response;
        try {
            if (!TextUtils.isEmpty(connectProxy)) {
                URL targetUrl = new URL(requestUrl);
                String proxyUrl = "https://" + connectProxy + targetUrl.getFile();
                httpPost = new HttpPost(proxyUrl);
                httpPost.setHeader("X-Online-Host", targetUrl.getHost());
            } else {
                httpPost = new HttpPost(requestUrl);
            }

            if (headersMap != null && headersMap.size() > 0) {
                for (String key : headersMap.keySet()) {
                    httpPost.setHeader(key, headersMap.get(key));
                }
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            Map<String, String> headers;
            if (isLogin) {
                headers = ConfigurationFactory.getFootPrintRequestHeader(context, tag);
            } else {
                // Headers are looked up by the original requestUrl, not by the proxy URL built
                // above.
                headers = ConfigurationFactory.getHttpRequestHeader(context, requestUrl);
            }
            // A null map is allowed here and simply adds no headers.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpPost.setHeader(key, headers.get(key));
                }
            }

            if (paramsMap != null) {
                for (String key : paramsMap.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
                }
            }

            // The form body is attached only when there is at least one parameter, so a null or
            // empty paramsMap sends a POST with no entity.
            if (nameValuePairs.size() > 0) {
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    NetWorkErrorReporter.reportError(context, e, null, requestUrl);
                }
            }

            ResponseHandler<String> responseHandler = new StringResponseHandler(context, requestUrl, "UTF-8");
            httpClient = getLoginHttpClient();
            // An exception from the transport or the handler skips the assignment below, so
            // responseJson stays null.
            response = httpClient.execute(httpPost, responseHandler);
            responseJson = response;
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestUrl);
        } finally {
            if (httpClient != null) {
                // Each call builds its own client, so shutting down its manager here frees that
                // client's sockets; nothing is reused across calls.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responseJson;
    }

    /**
     * Same flow as doCommLoginHttpsPost with footprint headers chosen by tag. The client comes
     * from HttpClientUtils for requestUrl instead of the login client, and its manager is shut
     * down in finally.
     */
    public static String doHttpsPost(final Context context, final String requestUrl, final String connectProxy, final Map<String, String> headersMap, final Map<String, String> paramsMap, final String tag) {
        String responseJson = null;
        HttpClient httpClient = null;
        HttpPost httpPost;
        String response;
        try {
            if (!TextUtils.isEmpty(connectProxy)) {
                URL targetUrl = new URL(requestUrl);
                String proxyUrl = "https://" + connectProxy + targetUrl.getFile();
                httpPost = new HttpPost(proxyUrl);
                httpPost.setHeader("X-Online-Host", targetUrl.getHost());
            } else {
                httpPost = new HttpPost(requestUrl);
            }

            if (headersMap != null && headersMap.size() > 0) {
                for (String key : headersMap.keySet()) {
                    httpPost.setHeader(key, headersMap.get(key));
                }
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Map<String, String> headers = ConfigurationFactory.getFootPrintRequestHeader(context, tag);
            for (String key : headers.keySet()) {
                httpPost.setHeader(key, headers.get(key));
            }

            if (paramsMap != null) {
                for (String key : paramsMap.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
                }
            }

            if (nameValuePairs.size() > 0) {
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    NetWorkErrorReporter.reportError(context, e, null, requestUrl);
                    e.printStackTrace();
                }
            }

            ResponseHandler<String> responseHandler = new StringResponseHandler(context, requestUrl, "UTF-8");

            StringBuilder headerInfo = new StringBuilder();
            for (Header header : httpPost.getAllHeaders()) {
                headerInfo.append(header.getName());
                headerInfo.append(" : ");
                headerInfo.append(header.getValue());
                headerInfo.append("\n");
            }
            headerInfo.append("proxyHost: ").append(connectProxy);

            // HttpClientUtils chooses the client for requestUrl; the headers set above travel with
            // the request, not the client.
            httpClient = HttpClientUtils.getNewDefaultHttpClient(requestUrl);
            response = httpClient.execute(httpPost, responseHandler);
            responseJson = response;
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestUrl);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responseJson;
    }

    /**
     * With a tag, login requests use the footprint headers chosen by that tag.
     */
    public static String doLoginHttpsPost(final Context context, final String requestUrl, final String connectProxy, final Map<String, String> headersMap, final Map<String, String> paramsMap, String tag) {
        return doCommLoginHttpsPost(context, requestUrl, connectProxy, headersMap, paramsMap, tag, true);
    }

    /**
     * Without a tag, isLogin is false, so headers come from getHttpRequestHeader for the URL
     * instead.
     */
    public static String doLoginHttpsPost(final Context context, final String requestUrl, final String connectProxy, final Map<String, String> headersMap, final Map<String, String> paramsMap) {
        return doCommLoginHttpsPost(context, requestUrl, connectProxy, headersMap, paramsMap, null, false);
    }

    /**
     * POST http请求
     */
    public static String post(final Context context, final String url, final String cookie, final Map<String, String> params) {
        // Delegates with no extra headers; the cookie is still applied after the cached defaults.
        return post(context, url, cookie, null, params);
    }

    /**
     * Same flow as the tag overload, except that configuration headers come from
     * getHttpRequestHeader for the URL and may be null.
     */
    public static String doHttpsPost(final Context context, final String requestUrl, final String connectProxy, final Map<String, String> headersMap, final Map<String, String> paramsMap) {
        String responseJson = null;
        HttpClient httpClient = null;
        HttpPost httpPost;
        String response;
        try {
            if (!TextUtils.isEmpty(connectProxy)) {
                URL targetUrl = new URL(requestUrl);
                String proxyUrl = "https://" + connectProxy + targetUrl.getFile();
                httpPost = new HttpPost(proxyUrl);
                httpPost.setHeader("X-Online-Host", targetUrl.getHost());
            } else {
                httpPost = new HttpPost(requestUrl);
            }

            if (headersMap != null && headersMap.size() > 0) {
                for (String key : headersMap.keySet()) {
                    httpPost.setHeader(key, headersMap.get(key));
                }
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Looked up by the original requestUrl, even when a proxy rewrote the target.
            Map<String, String> headers = ConfigurationFactory.getHttpRequestHeader(context, requestUrl);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpPost.setHeader(key, headers.get(key));
                }
            }

            if (paramsMap != null) {
                for (String key : paramsMap.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
                }
            }

            if (nameValuePairs.size() > 0) {
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    NetWorkErrorReporter.reportError(context, e, null, requestUrl);
                }
            }

            ResponseHandler<String> responseHandler = new StringResponseHandler(context, requestUrl, "UTF-8");
            httpClient = HttpClientUtils.getNewDefaultHttpClient(requestUrl);
            response = httpClient.execute(httpPost, responseHandler);
            responseJson = response;
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestUrl);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return responseJson;
    }

    /**
     * POST http请求
     */
    public static String post(final Context context, final String url, final String cookie, final Map<String, String> header, final Map<String, String> params) {
        String result = null;
        try {
            HttpClient httpclient = HttpClientUtils.getNewDefaultHttpClient(url);
            HttpPost httpPost = new HttpPost(url);
            // Default headers first, so the cookie and caller headers are not replaced by them
            httpPost.setHeaders(getHeaders(context, url));
            // The cookie goes both into the Cookie header and into the request parameters under
            // the same name.
            if (cookie != null) {
                httpPost.setHeader("Cookie", cookie);
                HttpParams p = httpPost.getParams();
                p.setParameter("Cookie", cookie);
                httpPost.setParams(p);
            }
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    httpPost.setHeader(key, header.get(key));
                }
            }

            if (params != null) {
                // Unlike the doHttpsPost variants, a non-null but empty params map still sets an
                // entity, which is an empty form body.
                List<NameValuePair> nameValuePairs = new ArrayList(4);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            }

            // Here execute returns the raw response, so the body is read below and the status is
            // checked separately.
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getEntity() != null) {
                // The body is read before the status check, so on a non-200 reply its text can go
                // into the error report.
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                // getContentLength gives the length the response declared, negative when the
                // server sent none, not the length of result.
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(url, response.getEntity().getContentLength());
            }
            // Only 200 counts as success. Any other status, including other 2xx codes, is reported
            // together with the body and gives null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                NetWorkErrorReporter.reportError(context, null, result, url, response.getStatusLine().getStatusCode() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
        }
        return null;
    }

    /**
     * Tag for the debug log lines in the post and GET methods below.
     */
    private static final String TAG = "HttpsClientUtils";

    /**
     * POST http请求
     */
    public static String post(final Context context, final String url, final Map<String, String> header, final String data) {

        String result = null;

        HttpClient httpclient = null;
        HttpPost httpPost;
        HttpResponse response;
        try {
            httpclient = HttpClientUtils.getNewDefaultHttpClient(url);
            httpPost = new HttpPost(url);
            // These parameters are set on the request itself, so they apply on top of the client's
            // own settings: redirects are followed, best-match cookie handling is used, and both
            // the connect and read timeouts are 10 s.
            HttpParams p = httpPost.getParams();
            HttpClientParams.setRedirecting(p, true);
            HttpClientParams.setCookiePolicy(p, CookiePolicy.BEST_MATCH);
            HttpConnectionParams.setConnectionTimeout(p, 10000);
            HttpConnectionParams.setSoTimeout(p, 10000);

            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    Log.d(TAG, "jaydentest==>>> HttpsClient... key = " + key);
                    httpPost.setHeader(key, header.get(key));
                }
            }

            if (data != null && data.length() > 0) {
                // getBytes uses the platform default charset, and no Content-Type is set here, so
                // any content type must come from the header map.
                httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
            }

            response = httpclient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();

            Log.d(TAG, "jaydentest===>>> HttpsClient...response === " + response + "; statusCode = " + statusCode);
            Log.d(TAG, "statusCode == HttpStatus.SC_OK: " + (statusCode == HttpStatus.SC_OK));

            if (response.getEntity() != null) {
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(url, response.getEntity().getContentLength());
            }
            if (statusCode == HttpStatus.SC_OK) {
                return result;
            } else {
                NetWorkErrorReporter.reportError(context, null, result, url, response.getStatusLine().getStatusCode() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
        } finally {
            try {
                // Closing is wrapped in its own catch, so a failure while shutting down is
                // reported instead of replacing the method's result.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
                NetWorkErrorReporter.reportError(context, e, null, url);
            }
        }

        return null;
    }

    /**
     * Footprint headers for getWithStaticCheckString, built once. The field is volatile so a
     * thread that skips the lock still sees the fully built array.
     */
    private static volatile BasicHeader[] staticHeaders = null;

    /**
     * GET using the cached footprint headers, not the URL-based defaults that get uses. Returns
     * the body only on 200, otherwise reports the failure and returns null.
     */
    public static String getWithStaticCheckString(final Context context, final String url, final String cookie) {
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeaders(getHeadersWithStaticCheckString(context));

            // When a cookie is given, the Cookie header gets a fixed value, while the caller's
            // cookie string goes only into the request parameters.
            if (cookie != null) {
                httpGet.setHeader("Cookie", "__test89=true");
                HttpParams p = httpGet.getParams();
                p.setParameter("Cookie", cookie);
                httpGet.setParams(p);
            }
            HttpClient client = HttpClientUtils.getNewDefaultHttpClient(url);
            HttpResponse response = client.execute(httpGet);
            String result = null;
            if (response.getEntity() != null) {
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                NetWorkErrorReporter.reportError(context, null, result, url, response.getStatusLine().getStatusCode() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
        }

        return null;
    }


    /**
     * GET with the default headers cached for the URL's scheme and an optional cookie. Returns the
     * body only on status 200.
     */
    public static String get(final Context context, final String url, final String cookie) {
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeaders(getHeaders(context, url));
            if (cookie != null) {
                httpGet.setHeader("Cookie", cookie);
                HttpParams p = httpGet.getParams();
                p.setParameter("Cookie", cookie);
                httpGet.setParams(p);
            }
            HttpClient client = HttpClientUtils.getNewDefaultHttpClient(url);
            HttpResponse response = client.execute(httpGet);
            String result = null;
            if (response.getEntity() != null) {
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(url, response.getEntity().getContentLength());
            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                NetWorkErrorReporter.reportError(context, null, result, url, response.getStatusLine().getStatusCode() + "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
        }
        return null;
    }

    /**
     * Same as get, through the client with the long timeouts (30 s connect, 10 s read).
     */
    public static String getLongConnetTimeOut(final Context context, final String url, final String cookie) {
        try {
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeaders(getHeaders(context, url));
            if (cookie != null) {
                httpGet.setHeader("Cookie", cookie);
                HttpParams p = httpGet.getParams();
                p.setParameter("Cookie", cookie);
                httpGet.setParams(p);
            }
            // Any URL that contains the text https anywhere, not only in its scheme, uses the
            // client with a 30 s connect and 10 s read timeout. All other URLs go through
            // HttpClientUtils.
            HttpClient client = url.contains("https") ? getHttpsClientLongConnectTimeOut() : HttpClientUtils.getNewDefaultHttpClient(url);
            HttpResponse response = client.execute(httpGet);
            String result = null;
            if (response.getEntity() != null) {
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(url, response.getEntity().getContentLength());
            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return result;
            } else {
                NetWorkErrorReporter.reportError(context, null, result, url, response.getStatusLine().getStatusCode() + "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
        }
        return null;
    }

    /**
     * Returns the body on 200. Otherwise it returns text that begins with error, such as error404
     * for a 404 status, or error followed by the exception text for an IOException, so callers
     * test for that prefix rather than for null.
     */
    public static String getNGB(final Context context, final String url, final Map<String, String> header) {
        String result = null;

        try {
            HttpGet httpGet = new HttpGet(url);

            // A non-empty map replaces the default entirely; Connection: Keep-Alive is added only
            // when header is null or empty.
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    httpGet.setHeader(key, header.get(key));
                }
            } else {
                httpGet.setHeader("Connection", "Keep-Alive");
            }

            HttpClient client = HttpClientUtils.getNewDefaultHttpClient(url);
            HttpResponse response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "living===>>> getNGB statusCode = " + statusCode);
            String responseContent = null;
            if (response.getEntity() != null) {
                responseContent = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(url, response.getEntity().getContentLength());
            }

            if (statusCode == HttpStatus.SC_OK) {
                return responseContent;
            } else {
                // This report carries no body, unlike the other GET methods, even though
                // responseContent may have been read.
                NetWorkErrorReporter.reportError(context, null, null, url, response.getStatusLine().getStatusCode() + "");
                result = "error" + response.getStatusLine().getStatusCode();
            }

        } catch (IOException e) {
            e.printStackTrace();

            result = "error" + e.toString();


        }
        return result;
    }

    /**
     * GET请求，非200时上报错误并返回null
     */
    public static String getDSP(final Context context, final String requestUrl, final Map<String, String> header, String tag) {

        try {
            HttpGet httpGet = new HttpGet(requestUrl);

            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    httpGet.setHeader(key, header.get(key));
                }
            } else {
                httpGet.setHeader("Connection", "Keep-Alive");
            }

            HttpClient client = HttpClientUtils.getNewDefaultHttpClient(requestUrl);
            HttpResponse response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // tag only labels this log line; it does not change the request.
            Log.d(TAG, "tong_ji_ad_" + tag + "_response, statusCode = " + statusCode + ";requestUrl = " + requestUrl);
            String responseContent = null;
            if (response.getEntity() != null) {
                responseContent = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                TrafficStatisticsDBInsertServer.insertApiTrafficInfo(requestUrl, response.getEntity().getContentLength());
            }

            if (statusCode == HttpStatus.SC_OK) {
                return responseContent;
            } else {
                NetWorkErrorReporter.reportError(context, null, responseContent, requestUrl, response.getStatusLine().getStatusCode() + "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestUrl);
        }

        return null;
    }

    /**
     * 进行https的网络访问，代理取自用户配置
     */
    public static String doHttpsPost(final Context context, final String requestUrl, final String cookie, final String body) {
        String result = null;
        HttpsURLConnection connection = null;
        try {
            String connectProxy = UserConfigurationUtils.getConnectProxy(context);
            URL url;
            if (TextUtils.isEmpty(connectProxy)) {
                url = new URL(requestUrl);
                // The cast requires an https URL; for any other scheme it throws
                // ClassCastException, which the catch below reports.
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                URL targetUrl = new URL(requestUrl);
                String proxyUrl = "https://" + connectProxy + targetUrl.getFile();
                url = new URL(proxyUrl);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("X-Online-Host", targetUrl.getHost());
            }

            // Use the connection
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The method and all request properties must be set before getOutputStream or
            // getInputStream, because those calls open the connection.
            connection.setRequestMethod("POST");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            connection.setUseCaches(false);
            connection.setConnectTimeout(6000);
            // Connecting gives up after 6 s and each read after 10 s; a timeout surfaces as an
            // exception and the method returns null.
            connection.setReadTimeout(10000);

            // Configuration headers are set after the fixed ones, so a configured Connection or
            // Cookie value replaces them.
            Map<String, String> headers = ConfigurationFactory.getHttpRequestHeader(context, requestUrl);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            if (body != null) {
                byte[] data = body.getBytes();
                // setDoOutput must come before getOutputStream, otherwise the connection refuses
                // to provide an output stream.
                connection.setDoOutput(true);
                connection.getOutputStream().write(data);
            }

            ByteArrayOutputStream buf = new ByteArrayOutputStream(512);
            // For error statuses such as 404 or 500, getInputStream throws, so the body is never
            // read and the catch reports the failure.
            InputStream is = connection.getInputStream();
            byte[] bytes = new byte[512];

            // Collect the response data from the input stream into the
            // byte array buffer.
            int read;
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            while ((read = is.read(bytes)) > 0) {
                buf.write(bytes, 0, read);
            }

            is.close();

            // new String uses the platform default charset, and the size recorded is the character
            // count of this string, not the number of bytes received.
            result = new String(buf.toByteArray());
            TrafficStatisticsDBInsertServer.insertApiTrafficInfo(requestUrl, result.length());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, requestUrl);
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, after the return value has already been
                // fixed.
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Double-checked: the unlocked read serves the common case, and the second check inside the
     * lock stops two threads from both building the array. Once set, the array is kept for the
     * life of the process, so later changes to the footprint configuration are not picked up.
     */
    private static BasicHeader[] getHeadersWithStaticCheckString(final Context context) {
        if (staticHeaders != null) {
            return staticHeaders;
        }
        synchronized (mMutexObject) {
            if (staticHeaders != null) {
                return staticHeaders;
            }
            staticHeaders = toHeaders(ConfigurationFactory.getFootPrintRequestHeader(context, null));
        }

        return staticHeaders;
    }

    /**
     * The array is filled before it is returned, so a caller that publishes it never shows a
     * partly built array.
     */
    private static BasicHeader[] toHeaders(Map<String, String> map) {
        // Header order follows the map's iteration order; a null map throws NullPointerException
        // at size().
        BasicHeader[] built = new BasicHeader[map.size()];
        int i = 0;
        for (String key : map.keySet()) {
            built[i] = new BasicHeader(key, map.get(key));
            i++;
        }
        return built;
    }

    /**
     * Two caches told apart only by scheme: headers for https URLs and httpHeaders for all others.
     * The first URL of each kind decides what is cached, so a later request to another host with
     * the same scheme gets the headers built for the first one.
     */
    private static volatile BasicHeader[] headers = null;
    private static volatile BasicHeader[] httpHeaders = null;

    /**
     * One lock shared by all three header caches, so building one of them blocks building the
     * others.
     */
    private static final Object mMutexObject = new Object();

    private static BasicHeader[] getHeaders(final Context context, final String requestUrl) {
        if (requestUrl.startsWith("https://")) {
            if (headers != null) {
                return headers;
            }

            synchronized (mMutexObject) {
                if (headers != null) {
                    return headers;
                }
                headers = toHeaders(ConfigurationFactory.getHttpRequestHeader(context, requestUrl));

                return headers;
            }
        } else {
            if (httpHeaders != null) {
                return httpHeaders;
            }

            synchronized (mMutexObject) {
                if (httpHeaders != null) {
                    return httpHeaders;
                }
                httpHeaders = toHeaders(ConfigurationFactory.getHttpRequestHeader(context, requestUrl));

                return httpHeaders;
            }
        }
    }

    /**
     * Short limits for login: 2 s to connect, 3 s per read, and a 20480-byte socket buffer.
     */
    public static HttpClient getLoginHttpClient() {
        return HttpsClientUtils.getCommHttpsClient(2000, 3000, 20480);
    }

    /**
     * Lets package callers choose the timeouts; -1 keeps the default socket buffer size.
     */
    static HttpClient getHttpsClient(final int connectTimeOut, final int socketTimeOut) {
        return getCommHttpsClient(connectTimeOut, socketTimeOut, -1);
    }

    private static HttpClient getHttpsClientLongConnectTimeOut() {
        return getCommHttpsClient(30000, 10000, -1);
    }

    /**
     * Builds a new client with its own connection manager on every call. That manager is released
     * only when a caller shuts it down, as doCommLoginHttpsPost does.
     */
    private static HttpClient getCommHttpsClient(final int connectTimeOut, final int socketTimeOut, final int socketBufferSize) {

        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(httpParams, HttpHeaderUtils.getUserAgent());
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeOut);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // -1 means the buffer size stays at the library default.
        if (socketBufferSize != -1) {
            HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
        }

        SSLSocketFactory sf = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty key store, which the base factory needs; the
            // sockets themselves come from the SSLContext inside SSLSocketFactoryEx.
            trustStore.load(null, null);

            sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Register our new socket factory with the typical SSL port and the
        // correct protocol name.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http on port 80 and TLS on port 443 are the schemes this client can open; any
        // other scheme is rejected by the registry.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        // ThreadSafeClientConnManager lets this single client run requests from several threads at
        // once.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        return new DefaultHttpClient(ccm, httpParams);

    }

    /**
     * Apache socket factory whose TLS sockets come from a JDK SSLContext, while hostname checking
     * still uses the verifier set on the factory.
     */
    private static class SSLSocketFactoryEx extends org.apache.http.conn.ssl.SSLSocketFactory {

        /**
         * getInstance can throw NoSuchAlgorithmException. Java requires every constructor to
         * declare the checked exceptions of field initializers, which is why the constructor lists
         * it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null key managers, trust managers and randomness make init use the platform
            // defaults, so server certificates are checked against the system trust store rather
            // than the empty store passed to super.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS for host and port over a socket that is already connected, such as one
            // opened through a proxy tunnel.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            try {
                // verify compares host with the names in the server certificate. On a mismatch it
                // throws an IOException, and the socket is closed before rethrowing so it is not
                // left open.
                getHostnameVerifier().verify(host, sslSocket);
            } catch (IOException e) {
                try {
                    sslSocket.close();
                } catch (Exception ignored) {
                }
                throw e;
            }
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context; the connection manager connects
            // it afterwards.
            return sslContext.getSocketFactory().createSocket();
        }

    }

}
