package cn.ralvonex.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.ralvonex.log.Log;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Base implementation of Image Downloader. Allows {@linkplain HttpURLConnection
 * HTTP}, file, {@link ContentResolver content}, assets and drawable schemes,
 * including {@linkplain ContactsContract.Contacts#openContactPhotoInputStream(ContentResolver, Uri)
 * contact photo}.<br />
 * You can extend this class to download images from other sources (e.g. SMB,
 * FTP) or use different {@linkplain HttpURLConnection HTTP client}.
 * 
 */
public class TyBaseImageDownloader implements ImageDownloader {
    protected static final int MAX_REDIRECT_COUNT = 5;
    protected static final String CONTENT_CONTACTS_URI_PREFIX =
            "content://com.android.contacts/";
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String ERROR_UNSUPPORTED_SCHEME =
            "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))";


    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    /**
     * Only the application context is kept, so the downloader never holds a reference to a
     * caller's activity.
     */
    public TyBaseImageDownloader(Context context) {
        this.context = context.getApplicationContext();
        this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    }

    public TyBaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Create {@link HttpURLConnection} for incoming URL, going through the
     * given proxy host on port 80 if one is set.
     * 
     * @throws IOException
     */
    protected HttpURLConnection createConnection(String url, String proxy, String cookie, Object extra) throws IOException {
        // Characters in ALLOWED_URI_CHARS stay as they are, so '/', ':', '?' and '%' survive.
        // Spaces and non-ASCII characters are percent-escaped, e.g. "a b.jpg" becomes "a%20b.jpg".
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = null;
        String proxyUrl = "uu";
        if (url.contains("images.cdn.example")) {
            proxy = context.getString(R.string.image_cdn_proxy_host);
        }

        if (!TextUtils.isEmpty(proxy)) {
            String proxyAddress = String.format("%s:%d", proxy, 80);
            // The host is the text between the first "//" and the next "/". A URL without a "/"
            // after the host makes endIndex -1, and substring throws.
            int startIndex = encodedUrl.indexOf("//") + 2;
            int endIndex = encodedUrl.indexOf("/", startIndex);
            String serverName = encodedUrl.substring(startIndex, endIndex);
            proxyUrl = encodedUrl.replace(serverName, proxyAddress);
            conn = (HttpURLConnection) new URL(proxyUrl).openConnection();
            conn.setRequestProperty("X-Online-Host", serverName);
            conn.setRequestProperty("Host", serverName);
        } else {

            conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        }

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Connection", "Keep-Alive");
        if (url.contains("images.cdn.example")) {
            conn.setRequestProperty("Host", "images.cdn.example");
        }
        conn.addRequestProperty("Referer", "http://client.mobile.example");
        if (cookie != null) {
            conn.addRequestProperty("Cookie", cookie);
        }
        // The resolved address is only logged. A host that cannot be resolved still throws
        // UnknownHostException here, before the connection is returned.
        String ip = InetAddress.getByName(conn.getURL().getHost()).getHostAddress();
        Log.v("createConnection", "u " + " " + proxyUrl);
        Log.v("createConnection", "url " + " " + url);
        Log.v("createConnection", "ip " + " " + ip);
        return conn;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        return getStream(imageUri, null, extra);
    }

    public InputStream getStream(String imageUri, String cookie, Object extra) throws IOException {
        // Dispatches by URI scheme. HTTP and HTTPS pass the value of
        // UserConfigurationUtils.getConnectProxy(context) as the proxy argument.
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri, UserConfigurationUtils.getConnectProxy(context), cookie, extra);
            case FILE:
                return getStreamFromFile(imageUri, extra);
            case CONTENT:
                return getStreamFromContent(imageUri, extra);
            case ASSETS:
                return getStreamFromAssets(imageUri, extra);
            case DRAWABLE:
                return getStreamFromDrawable(imageUri, extra);
            case UNKNOWN:
            default:
                return getStreamFromOtherSource(imageUri, extra);
        }
    }

    /**
     * Retrieves {@link InputStream} of image by URI (image is located in the
     * network).
     * 
     * @return {@link InputStream} of image
     * @throws IOException if some I/O error occurs during network request or
     *             if no InputStream could be created for URL.
     */
    protected InputStream getStreamFromNetwork(String imageUri, String proxy,
            String cookie, Object extra) throws IOException {
        HttpURLConnection conn = createConnection(imageUri, proxy, cookie, extra);

        // Follows at most MAX_REDIRECT_COUNT (5) 3xx responses. Each one reconnects to the
        // Location header with the same proxy; the cookie is kept only while the host stays the
        // same as the original one. After the fifth redirect, whatever the
        // last response holds is read.
        int redirectCount = 0;
        String originHost = Uri.parse(imageUri).getHost();
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            String location = conn.getHeaderField("Location");
            String redirectHost = Uri.parse(location).getHost();
            if (redirectHost == null || !redirectHost.equalsIgnoreCase(originHost)) {
                cookie = null;
            }
            conn = createConnection(location, proxy, cookie, extra);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        }
        catch (IOException e) {
            // The original IOException is rethrown, so callers see the request failure rather than
            // anything from the error stream.
            IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }
        // The length comes from Content-Length, which is -1 when the server sends none.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE),
                conn.getContentLength());
    }

    /**
     * Retrieves {@link InputStream} of image by URI (image is located on the
     * local file system or SD card).
     * 
     * @return {@link InputStream} of image
     * @throws IOException if some I/O error occurs reading from file system <br />
     *             if file by some local path can't be found
     */
    protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
        String filePath = Scheme.FILE.crop(imageUri);

        // URL-decoding turns "%20" into a space and also turns '+' into a space, so "a+b.jpg"
        // opens "a b.jpg".
        filePath = URLDecoder.decode(filePath);

        // The FileInputStream is built before the length is read, so a missing file throws
        // FileNotFoundException first. The long length is narrowed to int and only fits for files
        // under 2 GiB.
        return new ContentLengthInputStream(
                new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE),
                (int) new File(filePath).length());
    }

    /**
     * Retrieves {@link InputStream} of image by URI (image is accessed using
     * {@link ContentResolver}).
     * 
     * @return {@link InputStream} of image
     * @throws FileNotFoundException if the provided URI could not be opened
     */
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        ContentResolver res = context.getContentResolver();

        Uri uri = Uri.parse(imageUri);
        // Contact URIs go through openContactPhotoInputStream, which returns null when the contact
        // has no photo.
        if (imageUri.startsWith(CONTENT_CONTACTS_URI_PREFIX)) {
            return ContactsContract.Contacts.openContactPhotoInputStream(res, uri);
        } else {
            return res.openInputStream(uri);
        }
    }

    /**
     * Retrieves {@link InputStream} of image by URI (image is accessed using
     * {@link Context#getAssets()}).
     * 
     * @return {@link InputStream} of image
     * @throws IOException if some I/O error occurs file reading
     */
    protected InputStream getStreamFromAssets(String imageUri, Object extra) throws IOException {
        String filePath = Scheme.ASSETS.crop(imageUri);
        return context.getAssets().open(filePath);
    }

    /**
     * Retrieves {@link InputStream} of image by URI (image is accessed using
     * {@link android.content.res.Resources#openRawResource(int)}).
     * 
     * @return {@link InputStream} of image.
     */
    protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
        String drawableIdString = Scheme.DRAWABLE.crop(imageUri);
        // The part after the scheme must be a decimal resource id. Anything else makes parseInt
        // throw NumberFormatException.
        int drawableId = Integer.parseInt(drawableIdString);
        return context.getResources().openRawResource(drawableId);
    }

    /**
     * Retrieves {@link InputStream} of image by URI from other source with
     * unsupported scheme. Should be overriden by successors to implement image
     * downloading from special sources.<br />
     * This method is called only if image URI has unsupported scheme. Throws
     * {@link UnsupportedOperationException} by default.
     * 
     * @return {@link InputStream} of image
     * @throws IOException if some I/O error occurs reading from file system
     * @throws UnsupportedOperationException if image URI has unsupported scheme
     *             (protocol)
     */
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // Reached for every URI whose scheme is not handled above. A subclass overrides this
        // method to add further sources.
        throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, imageUri));
    }
}
