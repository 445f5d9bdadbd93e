/*
 * Runs one HTTP request per call with Apache HttpClient and turns the reply into a String, a byte
 * array or a saved file. Each call builds a new client through getNewDefaultHttpClient and shuts
 * its connection manager down in finally, so no connection is reused between calls. HTTPS URLs get
 * their client from HttpsClientUtils; other URLs get a DefaultHttpClient set up here. When a proxy
 * "host:port" is given, the URL is rewritten to point at the proxy, and the real host goes in
 * X-Online-Host. Failures are printed, reported through NetWorkErrorReporter, and returned as null
 * or -1 instead of being thrown.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.util.HttpHeaderUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpClientUtils {
    private static final String TAG = "HttpClientUtils";

    /**
     * Default content charset of the plain client. doHttpGet also uses it to decode response
     * bodies.
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    // 连接超时(毫秒)
    static final int CONNECTION_TIMEOUT = 6 * 1000;
    // 请求超时(毫秒)
    static final int DATE_TIMEOUT = 10 * 1000;

    //长的连接超时
    static final int LONG_CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Shared by every client built here. Worked example: after the third failed attempt
     * executionCount is 3, so the request gives up; at most three attempts are made.
     */
    private static final HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // HttpClient请求超时重试次数
            if (executionCount >= 3) {
                return false;
            }

            // Do not retry if SSL handshake exception
            if (exception instanceof NoHttpResponseException) {
                // A server that closed without replying is retried, whatever the method.
                return true;
            } else if (exception instanceof SSLHandshakeException) {
                return false;
            }
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // For other IO errors, requests without a body (GET) are retried. Requests that carry
            // an entity (POST) are not, so form data is not sent twice.
            return !(request instanceof HttpEntityEnclosingRequest);
        }
    };


    /**
     * Plain-HTTP client with UTF-8 and the default 6 s connect and 10 s read timeouts.
     */
    private static DefaultHttpClient _getDefaultHttpClient() {
        return _getDefaultHttpClient(null);
    }

    /**
     * Uses the normal timeouts, not the shorter set used when isConnectionCmnet is true.
     */
    public static String doHttpGet(Context context, String originalUrl, String proxy, String cookie) {
        return doHttpGet(context, originalUrl, proxy, cookie, false);
    }

    /**
     * Same as the four-argument form, but the headers come from the footprint configuration keyed
     * by refer.
     */
    public static String doHttpGet(Context context, String originalUrl, String proxy, String cookie, String refer) {
        return doHttpGet(context, originalUrl, proxy, cookie, false, refer);
    }

    /**
     * Sends params as a UTF-8 form body and returns the decoded reply, or null on any exception.
     * bReport decides whether failures are reported, both here and inside the response handler.
     */
    public static String doHttpPost(Context context, String url, String proxy, Map<String, String> headers,
                                    Map<String, String> params, boolean bReport) {
        String result = null;
        HttpPost httpPost;
        AbstractHttpClient httpClient = null;

        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(url);

                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpPost = new HttpPost(newUrl);
                httpPost.setHeader("X-Online-Host", oldUrl.getHost());

            } else {
                httpPost = new HttpPost(url);
            }

            // Caller headers are set first, so a configured header with the same name set below
            // overwrites them; setHeader replaces the first existing header of that name.
            if (headers != null && headers.size() > 0) {
                for (String s : headers.keySet()) {
                    httpPost.setHeader(s, headers.get(s));
                }
            }

            List<NameValuePair> formParams = new ArrayList<>();
            // <--配置中的http头信息非业务逻辑提供,独立拼接
            Map<String, String> httpHeader = ConfigurationFactory.getHttpRequestHeader(context, url);
            if (httpHeader != null) {
                for (String key : httpHeader.keySet()) {
                    httpPost.setHeader(key, httpHeader.get(key));
                }
            }
            // -->
            if (params != null) {
                for (String s : params.keySet()) {
                    formParams.add(new BasicNameValuePair(s, params.get(s)));
                }
            }
            // The entity is attached only when there is at least one parameter; otherwise the POST
            // goes out with no body.
            if (formParams.size() > 0) {
                UrlEncodedFormEntity formEntity = null;
                try {
                    formEntity = new UrlEncodedFormEntity(formParams, "UTF-8");
                    httpPost.setEntity(formEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    // If encoding fails, the request is still sent, but without a body.
                    if (bReport)
                        NetWorkErrorReporter.reportErrorPost(e, url, params, null, null);
                }
            }
            // The handler gets the URL and params so it can report a failed reply with its
            // context.
            StringResponseHandler responseHandler = new StringResponseHandler(context, url, "UTF-8", params);
            responseHandler.setIsReportError(bReport);
            // Built only after the request is complete, so an exception while preparing it leaves
            // httpClient null and finally has nothing to shut down.
            httpClient = getNewDefaultHttpClient(url);

            result = httpClient.execute(httpPost, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();

            if (bReport)
                NetWorkErrorReporter.reportErrorPost(e, url, params, null, null);

            // finally still runs after this return and shuts down the client.
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Trims the URL first. Configured headers are set before the caller's, so here the caller's
     * headers win on a name clash, the reverse of doHttpPost. Returns null on failure.
     */
    public static byte[] get(Context context, String url, String proxy, Map<String, String> headers, StringBuilder errorMessageBuilder) {
        HttpGet httpGet = null;
        AbstractHttpClient httpClient = null;
        url = url.trim();
        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(url);
                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpGet = new HttpGet(newUrl);
                httpGet.setHeader("X-Online-Host", oldUrl.getHost());
            } else {
                httpGet = new HttpGet(url);
            }
            Map<String, String> httpHeader = ConfigurationFactory.getHttpRequestHeader(context, url);
            if (httpHeader != null) {

                for (String key : httpHeader.keySet()) {
                    httpGet.setHeader(key, httpHeader.get(key));
                }
            }

            if (headers != null && headers.size() > 0) {
                for (String s : headers.keySet()) {
                    httpGet.setHeader(s, headers.get(s));
                }
            }

            ByteResponseHandler responseHandler = new ByteResponseHandler(context, url);

            httpClient = getNewDefaultHttpClient(url);
            // Clears any client-level default proxy, so the request goes direct or through the
            // rewritten proxy URL.
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            return httpClient.execute(httpGet, responseHandler);

        } catch (Exception e) {

            // The exception message is appended for the caller; a null message appends the text
            // "null".
            if (errorMessageBuilder != null)
                errorMessageBuilder.append(e.getMessage());

            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Downloads into outputFileName and returns whatever FileResponseHandler returns, or -1 on an
     * exception. Header order and proxy handling match get.
     */
    public static int getFile(Context context, String outputFileName, String url, String proxy,
                              Map<String, String> headers, StringBuilder errorMessageBuilder) {
        HttpGet httpGet = null;
        AbstractHttpClient httpClient = null;
        url = url.trim();
        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(url);
                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpGet = new HttpGet(newUrl);
                httpGet.setHeader("X-Online-Host", oldUrl.getHost());
            } else {
                httpGet = new HttpGet(url);
            }
            Map<String, String> httpHeader = ConfigurationFactory.getHttpRequestHeader(context, url);
            if (httpHeader != null) {

                for (String key : httpHeader.keySet()) {
                    httpGet.setHeader(key, httpHeader.get(key));
                }
            }

            if (headers != null && headers.size() > 0) {
                for (String s : headers.keySet()) {
                    httpGet.setHeader(s, headers.get(s));
                }
            }

            FileResponseHandler responseHandler = new FileResponseHandler(context, url, outputFileName);

            httpClient = getNewDefaultHttpClient(url);
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            return httpClient.execute(httpGet, responseHandler);

        } catch (Exception e) {

            if (errorMessageBuilder != null)
                errorMessageBuilder.append(e.getMessage());

            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, url);
            return -1;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Fixed, tighter timeouts than the defaults: 2 s to connect and 8 s to read, with the same
     * user agent, charset and retry rules.
     */
    private static DefaultHttpClient getLoginHttpClient() {
        DefaultHttpClient result = new DefaultHttpClient();
        result.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        result.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpHeaderUtils.getUserAgent());
        result.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        result.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        HttpConnectionParams.setSoTimeout(result.getParams(), 8 * 1000);
        HttpConnectionParams.setSocketBufferSize(result.getParams(), 20 * 1024); // pre-read
        HttpConnectionParams.setConnectionTimeout(result.getParams(), 2 * 1000);

        result.setHttpRequestRetryHandler(requestRetryHandler);
        return result;
    }

    /**
     * Uses the default 6 s connect and 10 s read timeouts.
     */
    static DefaultHttpClient getNewDefaultHttpClient(String url) {
        return getNewDefaultHttpClient(url, CONNECTION_TIMEOUT, DATE_TIMEOUT);
    }

    static DefaultHttpClient getNewDefaultHttpClient(String url, int connectionTimeOut, int soTimeout) {
        // The test looks for "https" anywhere in the URL, not only in the scheme. The timeout
        // arguments go only to the HTTPS client; the plain client keeps the defaults whatever is
        // passed.
        if (url.contains("https"))
            return (DefaultHttpClient) HttpsClientUtils.getHttpsClient(connectionTimeOut, soTimeout);
        else
            return _getDefaultHttpClient();
    }

    public static byte[] post(final Context context, String url, String proxy, Map<String, String> params) {
        return post(context, url, proxy, params, 0, 0);
    }

    /**
     * Unlike doHttpPost, it always reports failures, sets only the configured headers, and returns
     * raw bytes, or null on failure. The client comes from the one-argument
     * getNewDefaultHttpClient.
     */
    public static byte[] post(final Context context, String url, String proxy, Map<String, String> params, int connectionTimeOut, int soTimeout) {
        HttpPost httpPost;
        AbstractHttpClient httpClient = null;

        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(url);

                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpPost = new HttpPost(newUrl);
                httpPost.setHeader("X-Online-Host", oldUrl.getHost());

            } else {
                httpPost = new HttpPost(url);
            }

            List<NameValuePair> formParams = new ArrayList<>();
            // <--配置中的http头信息非业务逻辑提供,独立拼接
            Map<String, String> httpHeader = ConfigurationFactory.getHttpRequestHeader(context, url);
            if (httpHeader != null) {
                for (String key : httpHeader.keySet()) {
                    httpPost.setHeader(key, httpHeader.get(key));
                }
            }

            // -->
            if (params != null) {
                for (String s : params.keySet()) {
                    formParams.add(new BasicNameValuePair(s, params.get(s)));
                }
            }
            if (formParams.size() > 0) {
                UrlEncodedFormEntity formEntity = null;
                try {
                    formEntity = new UrlEncodedFormEntity(formParams, "UTF-8");
                    httpPost.setEntity(formEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    NetWorkErrorReporter.reportErrorPost(e, url, params, null, null);
                }
            }
            httpClient = getNewDefaultHttpClient(url);
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);

            // The client is still shut down in finally after the handler has read the body.
            return httpClient.execute(httpPost, new ByteResponseHandler(context, url));

        } catch (Exception e) {
            e.printStackTrace();

            NetWorkErrorReporter.reportErrorPost(e, url, params, null, null);
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }


    /**
     * Zero timeouts make the six-argument builder fall back to the defaults.
     */
    private static DefaultHttpClient _getDefaultHttpClient(String charset) {
        return _getDefaultHttpClient(charset, 0, 0);
    }

    /**
     * Decodes the reply as UTF-8 and returns null on failure. Each call sets the hostname verifier
     * on the process-wide default SSLSocketFactory, not only for this request.
     */
    public static String doHttpGet(Context context, String originalUrl, String proxy, String cookie,
                                   boolean isConnectionCmnet) {
        // Https 请求使用浏览器兼容的主机名校验
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        ResponseHandler<String> responseHandler = new StringResponseHandler(context, originalUrl, CHARSET_UTF8);

        String result = null;
        HttpGet httpGet;
        AbstractHttpClient httpClient = null;
        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(originalUrl);
                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpGet = new HttpGet(newUrl);
                httpGet.setHeader("X-Online-Host", oldUrl.getHost());

            } else {
                httpGet = new HttpGet(originalUrl);
            }
            Map<String, String> httpHeader = ConfigurationFactory.getHttpRequestHeader(context, originalUrl);
            if (httpHeader != null) {
                for (String key : httpHeader.keySet()) {
                    httpGet.setHeader(key, httpHeader.get(key));
                }
            }

            // A null cookie sends no Cookie header; any non-null value, even an empty one, is sent
            // as given.
            if (cookie != null) {
                httpGet.setHeader("Cookie", cookie);
                HttpParams params = httpGet.getParams();
                params.setParameter("Cookie", cookie);
                httpGet.setParams(params);
            }
            // Example: with isConnectionCmnet true, an https URL gets a 3 s connect and 8 s read
            // timeout; an http URL still gets the plain client's 6 s and 10 s.
            if (isConnectionCmnet)
                httpClient = getNewDefaultHttpClient(originalUrl, 3000, 8 * 1000);
            else
                httpClient = getNewDefaultHttpClient(originalUrl);
            result = httpClient.execute(httpGet, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, originalUrl);
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Values of zero or less fall back to the defaults. Example: (null, 0, 0) gives UTF-8, a 6000
     * ms connect timeout and a 10000 ms read timeout. Expect: 100-continue is off, so a POST body
     * is sent without waiting for an interim reply.
     */
    private static DefaultHttpClient _getDefaultHttpClient(String charset, int connectionTimeout, int soTimeout) {
        DefaultHttpClient result = new DefaultHttpClient();
        result.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        result.getParams().setParameter(CoreProtocolPNames.USER_AGENT, HttpHeaderUtils.getUserAgent());
        result.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        result.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, charset == null ? CHARSET_UTF8 : charset);
        HttpConnectionParams.setSoTimeout(result.getParams(), soTimeout <= 0 ? DATE_TIMEOUT : soTimeout);
        HttpConnectionParams.setSocketBufferSize(result.getParams(), 20 * 1024); // pre-read
        HttpConnectionParams.setConnectionTimeout(result.getParams(), connectionTimeout <= 0 ? CONNECTION_TIMEOUT : connectionTimeout);
        result.setHttpRequestRetryHandler(requestRetryHandler);
        return result;
    }

    /**
     * Matches the five-argument doHttpGet, except that headers come from getFootPrintRequestHeader
     * for refer instead of getHttpRequestHeader for the URL.
     */
    public static String doHttpGet(Context context, String originalUrl, String proxy, String cookie,
                                   boolean isConnectionCmnet, String refer) {

        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        ResponseHandler<String> responseHandler = new StringResponseHandler(context, originalUrl, CHARSET_UTF8);

        String result = null;
        HttpGet httpGet = null;
        AbstractHttpClient httpClient = null;
        try {
            if (!TextUtils.isEmpty(proxy)) {
                URL oldUrl = new URL(originalUrl);
                String newUrl = "http://" + proxy + oldUrl.getFile();
                httpGet = new HttpGet(newUrl);
                httpGet.setHeader("X-Online-Host", oldUrl.getHost());
            } else {
                httpGet = new HttpGet(originalUrl);
            }

            // The configuration is keyed by refer, not by the request URL.
            Map<String, String> headers = ConfigurationFactory.getFootPrintRequestHeader(context, refer);
            if (headers != null) {
                for (String header : headers.keySet()) {
                    httpGet.setHeader(header, headers.get(header));
                }
            }

            if (cookie != null) {
                httpGet.setHeader("Cookie", cookie);
                HttpParams params = httpGet.getParams();
                params.setParameter("Cookie", cookie);
                httpGet.setParams(params);
            }
            if (isConnectionCmnet)
                httpClient = getNewDefaultHttpClient(originalUrl, 3000, 8 * 1000);
            else
                httpClient = getNewDefaultHttpClient(originalUrl);
            // The handler's decoded string is the result; any exception returns null after
            // reporting.
            result = httpClient.execute(httpGet, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkErrorReporter.reportError(context, e, null, originalUrl);
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }
}
