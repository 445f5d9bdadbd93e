/*
 * Downloads remote images into the app's private files directory, fetches them as bitmaps, builds
 * local file names from image URLs, clears cached image files and draws a centered overlay onto a
 * bitmap. Local paths come from getPicDownloadName or getPicNameFromUrl: the URL's MD5 or hashCode
 * plus its lowercased suffix, placed under the images subdirectory. downloadPicture then fills
 * that path through its own HttpURLConnection. downloadBitmap, downloadCoverLocal and getBitmap
 * instead go through HttpClientUtils, sending the same Referer header, the user agent when one is
 * available, and the configured proxy. clearPictureFiles removes only image-suffixed files from
 * both cache directories.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.HttpClientUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图像处理类
 *
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * 连接超时
     */
    private static final int connectTimeout = 5000;
    /**
     * 读取文件超时
     */
    private static final int readdataTimeout = 20000;

    /**
     * Subdirectory of getFilesDir() that holds downloaded images; both name builders create it on
     * demand and clearPictureFiles empties it.
     */
    private static final String IMAGE_PATH = "images";

    /**
     * downloadBitmap returns one of the first four codes; NOFOUND is used only for an HTTP 404
     * reply.
     */
    public static final int IMAGE_RESULT_SUCCESS = 1;
    public static final int IMAGE_RESULT_FAILED = 0;
    public static final int IMAGE_RESULT_NOFOUND = -1;
    public static final int IMAGE_RESULT_EXCEPTION = -2;
    public static final int IMAGE_RESULT_NONE = -100;

    public static final int IMAGE_TAG_ID_KEY = Integer.MAX_VALUE;

    /**
     * Returns a new ARGB_8888 bitmap with the original at the origin and the filter centered on
     * top. Example: a 200x100 bitmap with a 40x40 filter puts the filter at left 80, top 30. A
     * filter larger than the bitmap gets negative offsets and is cropped. On any exception, or on
     * the excluded device, the original bitmap is returned unchanged.
     */
    public static Bitmap addShareLiveFlag(Bitmap bitmap, BitmapDrawable mFilter) {
        if ("hwp6-u06".equalsIgnoreCase(Build.DEVICE)) {
            // 该设备不叠加标识
            return bitmap;
        }

        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bmp);
            Paint paint = new Paint();
            Bitmap bmpFilter = mFilter.getBitmap();
            int left = (bitmap.getWidth() - bmpFilter.getWidth()) / 2;
            int top = (bitmap.getHeight() - bmpFilter.getHeight()) / 2;
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawBitmap(bmpFilter, left, top, paint);
            canvas.save();
            canvas.restore();

            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 清除缓存文件
     *
     * @param context Context
     */
    public static void clearFiles(final Context context, final String dirName) {
        // Only names that ImageFilter accepts are deleted, so other files and subdirectories stay.
        // Each delete result is ignored, and a missing directory is a no-op.
        String path = context.getFilesDir().getPath() + "/" + dirName;
        File imageDir = new File(path);
        if (imageDir.exists()) {
            ImageFilter filter = new ImageFilter();
            String[] images = imageDir.list(filter);
            if (images != null && images.length > 0) {
                try {
                    for (String image : images) {
                        new File(path + "/" + image).delete();
                    }
                } catch (Exception e) {
                    // safe delete
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除图片缓存文件
     *
     * @param context Context
     */
    public static void clearPictureFiles(final Context context) {
        // Clears both cache directories, the second named directly rather than through a constant.
        ImageUtils.clearFiles(context, IMAGE_PATH);
        ImageUtils.clearFiles(context, "limages");
    }

    /**
     * 下载图片
     *
     * @param url URL地址
     * @return 下载图片名称
     */
    public static String downloadAndFetchLocalPath(Context context, String url) {
        // The path is returned even when the download fails; null comes back only when the URL has
        // no '.' or the MD5 helper returns null. The same URL always maps to the same path, and
        // downloadPicture overwrites it.
        String onlineImage = ImageUtils.getPicDownloadName(context, url);
        if (onlineImage != null) {
            downloadPicture(context, url, onlineImage);
        }
        return onlineImage;
    }

    /**
     * 下载图片
     *
     * @param imageUrl 线上URL
     * @param name     本地路径
     */
    public static int downloadBitmap(Context context, String imageUrl, String name) {
        int returnImage;
        try {
            returnImage = IMAGE_RESULT_EXCEPTION;
            // A URL with no '.' is treated as an error and returns IMAGE_RESULT_EXCEPTION without
            // any request.
            if (imageUrl.lastIndexOf('.') < 0) {
                return returnImage;
            }
            File file = new File(name);
            // Any existing file counts as a finished download, so a cached path is never fetched
            // again.
            if (file.exists()) {
                Log.v(TAG, "download file is exists!");
                return IMAGE_RESULT_SUCCESS;
            }
            // The empty file exists before the request; a non-200 reply removes it so the exists
            // check above cannot later report it as a success.
            file.createNewFile();
            Map<String, String> requestProperties = new HashMap<String, String>();
            String agent = HttpHeaderUtils.getUserAgent();
            if (agent != null) {
                requestProperties.put("user-agent", agent);
            }
            requestProperties.put("Referer", "http://khd.3g.ralvonex.cn");
            // The proxy is looked up only when a context is given; HttpClientUtils.getFile writes
            // the body to name and returns the HTTP status code.
            int result = HttpClientUtils.getFile(context, name, imageUrl, context != null ? UserConfigurationUtils.getConnectProxy(context) : null, requestProperties, null);
            if (result == HttpURLConnection.HTTP_OK) {
                returnImage = IMAGE_RESULT_SUCCESS;
            } else if (result == HttpURLConnection.HTTP_NOT_FOUND) {
                file.delete();
                returnImage = IMAGE_RESULT_NOFOUND;
            } else {
                file.delete();
                returnImage = IMAGE_RESULT_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnImage = IMAGE_RESULT_EXCEPTION;
            Log.e(TAG, e.getMessage(), e);
        }
        return returnImage;
    }

    /**
     * Same request as downloadBitmap, but the status is ignored, nothing is deleted on failure and
     * an existing file does not stop the download.
     */
    public static void downloadCoverLocal(final Context context, final String imageUrl, final String name) {
        try {
            Map<String, String> requestProperties = new HashMap<String, String>();
            String agent = HttpHeaderUtils.getUserAgent();
            if (agent != null) {
                requestProperties.put("user-agent", agent);
            }
            requestProperties.put("Referer", "http://khd.3g.ralvonex.cn");
            HttpClientUtils.getFile(context, name, imageUrl, context != null ? UserConfigurationUtils.getConnectProxy(context) : null, requestProperties, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 下载图片
     */
    public static void downloadPicture(Context context, final String url, final String picDownloadName) {
        String proxy = UserConfigurationUtils.getConnectProxy(context);
        HttpURLConnection urlConnection = null;
        try {
            URL webUrl = null;
            // Without a proxy the URL is opened directly; otherwise the request is sent to the
            // proxy on port 80 and the original host travels in an X-Online-Host header.
            if (TextUtils.isEmpty(proxy)) {
                webUrl = new URL(url);
                urlConnection = (HttpURLConnection) webUrl.openConnection();
            } else {
                String proxyString = String.format("%s:%d", proxy, 80);
                String proxyOnlineHost = url.substring(url.indexOf("") + 2, url.indexOf("/", url.indexOf("") + 2));

                String proxyUrl = url.replace(proxyOnlineHost, proxyString);
                webUrl = new URL(proxyUrl);
                urlConnection = (HttpURLConnection) webUrl.openConnection();
                if (urlConnection != null) {
                    urlConnection.setRequestProperty("X-Online-Host", proxyOnlineHost);
                }
            }

            if (urlConnection != null) {
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.addRequestProperty("Referer", "http://khd.3g.ralvonex.cn");
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readdataTimeout);
                // getInputStream throws for error statuses, and the generic catch below swallows
                // that, so a failed download leaves no trace except a stack trace.
                InputStream in = urlConnection.getInputStream();
                int resCode = urlConnection.getResponseCode();
                int fileLength = urlConnection.getContentLength();
                // A body is written only for 200 with a known positive length, so chunked
                // responses reporting -1 are not saved. Any existing file is overwritten.
                if (resCode == HttpURLConnection.HTTP_OK && fileLength > 0) {
                    File file = new File(picDownloadName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(picDownloadName);
                    byte[] bytes = new byte[1024];
                    int c;
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    do {
                        c = in.read(bytes);
                        if (c > 0) {
                            out.write(bytes, 0, c);
                        }
                    } while (c > 0);
                    out.close();
                }
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs whatever the outcome, releasing the connection opened above.
            if ((urlConnection != null)) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * 获取网络bitmap
     */
    public static Bitmap getBitmap(Context context, String imageUrl) {
        byte[] bs = null;
        Bitmap bm = null;
        Map<String, String> headerMap = new HashMap<String, String>();
        String agent = HttpHeaderUtils.getUserAgent();
        if (agent != null) {
            headerMap.put("user-agent", agent);
        }
        headerMap.put("Referer", "http://khd.3g.ralvonex.cn");
        StringBuilder requestHost = new StringBuilder();
        // Returns null for a missing or empty body; decodeByteArray itself returns null for data
        // it cannot decode, so callers must handle null either way.
        bs = HttpClientUtils.get(context, imageUrl, UserConfigurationUtils.getConnectProxy(context), headerMap, requestHost);
        if (bs != null && bs.length > 0) {
            bm = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            return bm;
        }
        return null;
    }

    /**
     * Returns the text after the last '.', or "" for null, empty or a trailing dot. Example:
     * "a.tar.gz" gives "gz" and "a." gives "".
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * The suffix starts at the last '.', so it holds exactly one dot and the endsWith checks act
     * as equality checks. Example: "x/a.PNG" gives ".png", ".bmp" or ".jpeg" gives ".jpg", and
     * "x/a.jpg?v=1" gives null.
     */
    public static String getImageSuffix(String imageUrl) {
        int i = imageUrl.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        String subUrl = imageUrl.substring(i);
        String imgSuffix = subUrl.toLowerCase();
        if (imgSuffix.equals(".jpeg") || imgSuffix.equals(".bmp")) {
            return ".jpg";
        }
        if (imgSuffix.endsWith(".jpg") || imgSuffix.endsWith(".jpeg") || imgSuffix.endsWith(".bmp") || imgSuffix.endsWith(".png") || imgSuffix.endsWith(".gif")) {
            return imgSuffix;
        }

        return null;
    }

    /**
     * 获取图片的下载名
     */
    public static String getPicDownloadName(Context context, String url) {
        int i = url.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        String urlMD5 = MD5Util.MD5(url);
        if (urlMD5 == null) {
            return null;
        }
        // Unlike getImageSuffix, any text after the last '.' is kept, so "x/a.jpg?v=1" yields a
        // name ending in ".jpg?v=1".
        String subUrl = url.substring(i);
        String imgSuffix = subUrl.toLowerCase();
        String sdCardPath = context.getFilesDir().getPath() + "/" + IMAGE_PATH;
        File file = new File(sdCardPath);
        if (!file.exists()) {
            // mkdir creates only the last level; getFilesDir() already exists, so one level is
            // enough.
            file.mkdir();
        }
        String picDownloadName = sdCardPath + "/" + urlMD5;
        if (imgSuffix.equals(".jpeg") || imgSuffix.equals(".bmp")) {
            picDownloadName += ".jpg";
        } else {
            picDownloadName += imgSuffix;
        }
        return picDownloadName;
    }

    public static String getPicNameFromUrl(Context context, String url) {
        int i = url.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        String subUrl = url.substring(i);
        String imgSuffix = subUrl.toLowerCase();
        String sdCardPath = context.getFilesDir().getPath() + "/" + IMAGE_PATH;
        File file = new File(sdCardPath);
        file.mkdir();
        // String.hashCode can be negative and can collide between URLs, so names such as
        // "-1234.png" are possible and two URLs may share a file.
        String picDownloadName = sdCardPath + "/" + url.hashCode();
        if (imgSuffix.equals(".jpeg") || imgSuffix.equals(".bmp")) {
            picDownloadName += ".jpg";
        } else {
            picDownloadName += imgSuffix;
        }

        return picDownloadName;
    }

    /**
     * 头像路径
     *
     * @param context Context
     * @return 头像路径
     */
    public static String getPortraitDir(final Context context) {
        try {
            // On API levels from FROYO up only the external pictures directory is used; if it is
            // null (storage unavailable) the method falls through to "" rather than to internal
            // storage.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (directory != null) {
                    return directory.getAbsolutePath() + "/portrait/";
                }
            } else {
                File dir = context.getFilesDir();
                if (dir != null) {
                    return dir + "/portrait/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty string signals failure; successful paths always end with "/portrait/" and the
        // directory is not created here.
        return "";
    }

    /**
     * Matches names by lowercased suffix, so "A.JPG" counts as an image; used by clearFiles to
     * choose what to delete.
     */
    private static class ImageFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            filename = filename.toLowerCase();
            if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".bmp") ||
                    filename.endsWith(".png") || filename.endsWith(".gif")) {
                return true;
            }
            return false;
        }

    }
}
