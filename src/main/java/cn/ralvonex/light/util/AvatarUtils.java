/*
 * Downloads a user's avatar image by id to a local file, in a big and a small variant whose URL
 * formats are read once from string resources and cached. Each download takes one of two HTTP
 * paths, HttpURLConnection through downloadAvatarByGet or HttpClientUtils. The shared
 * avatarConnectionSelected flag records which path to try first and flips when that path yields no
 * data. A download whose MD5 equals a fixed digest is recorded in AvatarDBManager as an absent
 * avatar, so later small-avatar calls return -1 without a request. The public methods return 1 on
 * success, -1 when the avatar is absent, -2 on exception and 0 when neither path produced data.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpClientUtils;
import cn.ralvonex.twitter.data.AvatarDBManager;
import cn.ralvonex.util.HttpHeaderUtils;
import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 头像图片公共处理类
 */
public class AvatarUtils {
    public static final String IMIFUN_IMAGE_URL = "http://static.images.example/ivp/";
    /**
     * Filled from string resources on first use by the matching download method; null means not
     * yet loaded, and the re-check inside the synchronized block ensures a single load when first
     * calls race.
     */
    private static final AtomicReference<String> avatarSmallUrlFormat = new AtomicReference<String>(null);
    private static final AtomicReference<String> avatarBigUrlFormat = new AtomicReference<String>(null);

    private static final String TAG = AvatarUtils.class.getSimpleName();
    /**
     * Sentinel results of downloadAvatarByGet; they contain letters that are not hex digits, so
     * they can never be confused with the hex MD5 digest it otherwise returns.
     */
    private static final String DOWNLOAD_NOFOUND = "DOWNLOADNOFOUND";
    private static final String DOWNLOAD_EXCEPTION = "DOWNLOADEXCEPTION";
    private static final String DOWNLOAD_OK = "DOWNLOADOK";

    /**
     * Milliseconds, passed to setConnectTimeout and setReadTimeout in downloadAvatarByGet.
     */
    private static int connectTimeout = 5000;
    private static int readdataTimeout = 20000;
    /**
     * Shared by both public download methods: true means try HttpURLConnection first. It becomes
     * false when that path returns -100 (no usable response) and true again when HttpClient
     * returns 0, so later calls start with the other path.
     */
    private static final AtomicReference<Boolean> avatarConnectionSelected = new AtomicReference<Boolean>(true);


    /**
     * Downloads the big avatar for avatarId into filename, always fetching even if the file exists
     * and without consulting AvatarDBManager first, using the same two-path fallback and return
     * codes as downloadSmallAvatar.
     */
    public static int downloadBigAvatar(Context context, int avatarId, String filename) {
        Log.i(TAG, "downloadBigAvatar");
        try {
            String urlFormat = avatarBigUrlFormat.get();
            if (urlFormat == null) {
                synchronized (avatarBigUrlFormat) {
                    urlFormat = avatarBigUrlFormat.get();
                    if (urlFormat == null) {
                        urlFormat = context.getString(R.string.tianyauseravatarurl_format);
                        avatarBigUrlFormat.set(urlFormat);
                    }
                }
            }
            File file = new File(filename);
            String url = String.format(urlFormat, avatarId);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("user-agent", HttpHeaderUtils.getUserAgent());
            headers.put("Referer", "http://referer.example");
            String proxyHost = null;
            if (context != null) {
                proxyHost = UserConfigurationUtils.getConnectProxy(context);
            }
            if (avatarConnectionSelected.get()) {
                int ret = downloadAvatarByUrlConnection(context, file, avatarId, url, proxyHost, headers);
                // -100 means the GET got no usable response, so the preference is flipped and this
                // call retries once via HttpClient.
                if (ret != -100) {
                    return ret;
                } else {
                    avatarConnectionSelected.set(false);
                    return downloadAvatarByHttpClient(context, filename, avatarId, url, proxyHost, headers);
                }
            } else {
                int ret = downloadAvatarByHttpClient(context, filename, avatarId, url, proxyHost, headers);
                // 0 means HttpClient got no data; the flag goes back to true and HttpURLConnection
                // is tried, and if that also returns -100 control falls through to return 0.
                if (ret != 0) {
                    return ret;
                } else {
                    avatarConnectionSelected.set(true);
                    ret = downloadAvatarByUrlConnection(context, file, avatarId, url, proxyHost, headers);
                    if (ret != -100) {
                        return ret;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }

    /**
     * 下载头像
     */
    public static int downloadSmallAvatar(Context context, int avatarId, String filename, boolean override) {
        // Worked case: with the flag true and a server answering 200 without a Content-Length,
        // downloadAvatarByGet returns null and the connection path returns -100. The flag then
        // becomes false and HttpClient is tried; if it gets bytes they are written straight to
        // filename and 1 is returned.
        try {
            File file = new File(filename);

            if (!override && file.exists()) {  //如果用户想非强制刷新（一般的头像更新，则先检测本地是否已经存在）
                return 1;
            }

            // 头像不存在时不请求
            if (AvatarDBManager.isAvatarNoExists(context, avatarId)) {
                // The same -1 that a download returns when it first detects an absent avatar, so
                // callers see one result either way.
                return -1;
            }

            String urlFormat = avatarSmallUrlFormat.get();
            if (urlFormat == null) {
                synchronized (avatarSmallUrlFormat) {
                    urlFormat = avatarSmallUrlFormat.get();
                    if (urlFormat == null) {
                        urlFormat = context.getString(R.string.tianyausersmallavatarurl_format);
                        avatarSmallUrlFormat.set(urlFormat);
                    }
                }
            }

            String url = String.format(urlFormat, avatarId);

            Map<String, String> headers = new HashMap<String, String>();

            String userAgent = HttpHeaderUtils.getUserAgent();
            // Unlike downloadBigAvatar, a null user agent is left out rather than stored as a null
            // header value.
            if (userAgent != null) {
                headers.put("user-agent", userAgent);
            }
            headers.put("Referer", "http://referer.example");

            String proxyHost = null;
            if (context != null) {
                proxyHost = UserConfigurationUtils.getConnectProxy(context);
            }

            if (avatarConnectionSelected.get()) {  //当前优先使用 HttpUrlConnection
                int ret = downloadAvatarByUrlConnection(context, file, avatarId, url, proxyHost, headers);
                if (ret != -100) { //如果HttpUrl 下载结果非请求失败的情况下，则直接返回
                    return ret;
                } else {
                    //-100则标记本次下载失败，后期统一采用其他请求方式 ， HttpClient
                    avatarConnectionSelected.set(false);
                    return downloadAvatarByHttpClient(context, filename, avatarId, url, proxyHost, headers);
                }
            } else { //当前优先使用 HttpClient
                int ret = downloadAvatarByHttpClient(context, filename, avatarId, url, proxyHost, headers);
                if (ret != 0) { //如果HttpClient 下载结果非请求失败的情况下，则直接返回
                    return ret;
                } else {
                    avatarConnectionSelected.set(true);
                    ret = downloadAvatarByUrlConnection(context, file, avatarId, url, proxyHost, headers);
                    if (ret != -100) {
                        return ret;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        // Reached only when both paths produced nothing: HttpClient returned 0 and the retry over
        // HttpURLConnection returned -100.
        return 0;
    }

    /**
     * 通过设置connection链接，获取头像
     */
    private static int downloadAvatarByUrlConnection(Context context, File file, int avatarId, String url, String proxyHost, Map<String, String> headers) {

        // The body lands under a temporary name and is renamed onto the target only after its
        // digest is checked, so a response recognised as an absent avatar never replaces an
        // existing file.
        String tempFileName = PictureUtils.getTempAvatarDownloadName(context, avatarId);


        String ret = downloadAvatarByGet(tempFileName, url, proxyHost, headers);

        // Maps the GET result: null to -100, NOFOUND to -1, EXCEPTION to -2, OK to 1, the fixed
        // digest to -1 after recording the id as absent, and any other digest to a rename and 1.
        if (ret != null) {
            if (ret.equals(DOWNLOAD_NOFOUND))
                return -1;
            if (ret.equals(DOWNLOAD_OK)) {
                return 1;
            }
            if (ret.equals(DOWNLOAD_EXCEPTION)) {
                return -2;
            }
            if (ret.equalsIgnoreCase("0e7b263dc0ace56dbc307fd4e69eb370")) {
                AvatarDBManager.insertAvatar(context, avatarId, null, null);

                return -1;
            }

            File file2 = new File(tempFileName);
            if (file2.exists()) {
                file2.renameTo(file);
                return 1;
            }
        } else {
            return -100;
        }
        // Reached when a digest came back but the temporary file no longer exists.
        return 0;
    }

    /**
     * 通过HttpClient请求获取下载头像数据
     */
    private static int downloadAvatarByHttpClient(Context context, String filename, int avatarId, String url, String proxyHost, Map<String, String> headers) throws IOException {
        // An IOException thrown here or by the file write propagates and becomes -2 in the public
        // caller's catch.
        byte[] buf = HttpClientUtils.get(context, url, proxyHost, headers, null);
        // A null or empty body returns 0, which the callers treat as the cue to switch back to
        // HttpURLConnection.
        if (buf != null && buf.length > 0) {

            String md5 = MD5Util.MD5(buf);
            //0e7b263dc0ace56dbc307fd4e69eb370
            //如果是非法链接，则更新到数据库
            if (md5 != null && md5.equalsIgnoreCase("0e7b263dc0ace56dbc307fd4e69eb370")) {
                Log.i(TAG, "ImageUtils.IMAGE_RESULT_NOFOUND;");
                AvatarDBManager.insertAvatar(context, avatarId, null, null);
                return -1;
            }

            // Bytes go straight to the target file with no temporary name, since the digest was
            // already checked in memory.
            FileOutputStream out = new FileOutputStream(filename);
            out.write(buf, 0, buf.length);
            out.close();
            return 1;
        }
        return 0;
    }


    /**
     * Sends the GET, streaming the body into fileName while feeding an MD5 digest. Returns the hex
     * digest after a 200 response with a positive Content-Length, DOWNLOAD_OK if MD5 is
     * unavailable, and null when the status is not 200 or the length is not positive. A
     * FileNotFoundException yields DOWNLOAD_NOFOUND and any other exception DOWNLOAD_EXCEPTION.
     */
    private static String downloadAvatarByGet(String fileName, String url, String proxyHost, Map<String, String> headers) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        int state = 0;
        try {
            if (TextUtils.isEmpty(proxyHost)) {
                URL connectUrl = new URL(url);
                connection = (HttpURLConnection) connectUrl.openConnection();
            } else {

                int port = 80;
                String hostAddress = String.format("%s:%d", proxyHost, port);
                int beginIndex = url.indexOf("//") + 2;
                int endIndex = url.indexOf("/", beginIndex);
                String currentIP = url.substring(beginIndex, endIndex);
                url = url.replace(currentIP, hostAddress);
                URL connectUrl = new URL(url);
                connection = (HttpURLConnection) connectUrl.openConnection();
                connection.setRequestProperty("X-Online-Host", currentIP);
            }
            // Caller headers are applied after Keep-Alive, so a Connection entry in headers would
            // replace it.
            connection.setRequestProperty("Connection", "Keep-Alive");
            if (headers != null && headers.size() > 0) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readdataTimeout);
            in = connection.getInputStream();
            // getInputStream above has already sent the request and throws FileNotFoundException
            // for 404 or 410 and IOException for other error statuses, so reaching here means the
            // status was below 400.
            int responseCode = connection.getResponseCode();
            MessageDigest infoDigest = null;
            // -1 when the server sends no Content-Length, which leads to the null result and the
            // switch to HttpClient.
            int contentLength = connection.getContentLength();
            if (responseCode == HttpURLConnection.HTTP_OK && contentLength > 0) {
                try {
                    // If MD5 is unavailable the file is still written and DOWNLOAD_OK is returned
                    // instead of a digest.
                    infoDigest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                out = new FileOutputStream(fileName);
                byte[] buff = new byte[1024];
                int len;

                // read returns -1 at end of stream; the len > 0 test also ends the loop on a
                // zero-length read.
                do {
                    len = in.read(buff);

                    if (len > 0) {
                        out.write(buff, 0, len);
                        if (infoDigest != null) {
                            infoDigest.update(buff, 0, len);
                        }
                    }

                } while (len > 0);
                // Set only after the whole body was copied; an exception inside the loop skips it
                // and yields DOWNLOAD_EXCEPTION.
                state = 1;
                out.close();

            }

            in.close();

            if (state == 1) {
                if (infoDigest != null) {
                    byte[] md5 = infoDigest.digest();

                    return MD5Util.toHexString(md5);
                } else {
                    return DOWNLOAD_OK;
                }
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return DOWNLOAD_NOFOUND;
        } catch (Exception e) {
            e.printStackTrace();
            return DOWNLOAD_EXCEPTION;
        } finally {
            // Runs on every return path, including the sentinel returns from the catch blocks.
            if (connection != null)
                connection.disconnect();
        }
    }
}
