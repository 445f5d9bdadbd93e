/*
 * Names the folders and files that pictures live in, each created on demand through makeDir, and
 * does the file work on pictures. Downloads hash the url into a stable file name with getUrlName
 * and hand the transfer to ImageUtils; saved bitmaps go through saveBitmap as JPEG. Preparing an
 * upload takes two calls: getPictureDegree reads the camera turn, and fixPicSize decodes,
 * subsamples, rotates and writes the result. clearPictureFiles and calculatePictureFiles cover the
 * internal pictures folder and the temp folder under the cache, together with ImageUtils's own
 * clearing and the downloaded images folder.
 */
package cn.ralvonex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where pictures are kept (pictures, avatars, temp files, downloaded images) and the work on
 * picture files: download, rotate, shrink, screenshots.
 */
public class PictureUtils {

    private static final String PICTURE_DIR = "pictures";
    private static final String AVATAR_DIR = "avatars";
    private static final String TEMP_DIR = "temp";
    private static final String DOWNLOAD_DIR = "images";

    /**
     * The longest edge of a picture shrunk before upload.
     */
    private static final int MAX_PICTURE_EDGE = 1280;

    /**
     * Unlike FileUtils.makeDir, this returns the absolute path as text, so callers join names with
     * File.separator.
     */
    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's cache folder for media (external when there is one).
     */
    public static String getCachePath(Context context) {
        // The internal cache folder stands in when there is no external one.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return makeDir(dir);
    }

    public static String getStorePicPath(Context context) {
        return makeDir(new File(FileUtils.getExternalFileDir(context), PICTURE_DIR));
    }

    /**
     * The internal files folder, as opposed to the external one that getStorePicPath uses; both
     * use the same pictures sub folder name.
     */
    public static String getStorePicPathInRAM(Context context) {
        return makeDir(new File(context.getFilesDir(), PICTURE_DIR));
    }

    public static String getStoreTempPicFilePathName(Context context) {
        String dir = makeDir(new File(getCachePath(context), TEMP_DIR));
        // Named by the millisecond clock, as temp/tmp_<millis>.jpg, so two calls in the same
        // millisecond give the same name.
        return dir + File.separator + "tmp_" + System.currentTimeMillis() + ".jpg";
    }

    private static String getAvatarPath(Context context) {
        return makeDir(new File(context.getFilesDir(), AVATAR_DIR));
    }

    public static String getAvatarDownloadName(Context context, int userId) {
        // For user 42 this is avatars/42.jpg under the internal files folder; the large copy is
        // 42_large.jpg beside it.
        return getAvatarPath(context) + File.separator + userId + ".jpg";
    }

    public static String getLargeAvatarDownloadName(Context context, int userId) {
        return getAvatarPath(context) + File.separator + userId + "_large.jpg";
    }

    public static String getTempAvatarDownloadName(Context context, int avatarId) {
        // Keyed by avatar id rather than user id, with a .tmp ending that deleteAvatarFile does
        // not touch.
        return getAvatarPath(context) + File.separator + avatarId + ".tmp";
    }

    public static void deleteAvatarFile(Context context, int userId) {
        FileUtils.deleteFile(getAvatarDownloadName(context, userId));
        // Both sizes are removed; FileUtils.deleteFile skips a file that is missing.
        FileUtils.deleteFile(getLargeAvatarDownloadName(context, userId));
    }

    public static void deleteLocalPic(String path) {
        FileUtils.deleteFile(path);
    }

    /**
     * Keeps the media scanner out of dir.
     */
    public static void createNoMediaFile(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A failure to create the marker is only printed, so the folder may still be scanned.
        File file = new File(folder, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file name a picture at url is saved under: the MD5 of the url with the picture's extension.
     */
    public static String getUrlName(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String extension = ImageUtils.getExtensionName(url);
        // An empty extension, or one longer than four characters, is replaced by jpg. Lower-casing
        // makes .JPG and .jpg give the same name, so one url always maps to one file.
        if (TextUtils.isEmpty(extension) || extension.length() > 4) {
            extension = "jpg";
        }
        return MD5Util.MD5(url) + "." + extension.toLowerCase();
    }

    public static String getPicMD5NameFromUrl(Context context, String url) {
        return getStorePicPathInRAM(context) + File.separator + getUrlName(context, url);
    }

    /**
     * Downloads the picture at url (unless it is there already); returns its local path, or null.
     */
    public static String downLoadImageSelectively(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // The picture goes to the internal images folder; any result other than
        // ImageUtils.IMAGE_RESULT_SUCCESS gives null.
        String name = makeDir(new File(context.getFilesDir(), DOWNLOAD_DIR)) + File.separator + getUrlName(context, url);
        if (ImageUtils.downloadBitmap(context, url, name) == ImageUtils.IMAGE_RESULT_SUCCESS) {
            return name;
        }
        return null;
    }

    public static String downLoadAdImageSelectively(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // Unlike downLoadImageSelectively, this lands in the internal pictures folder, which
        // clearPictureFiles empties.
        String name = getPicMD5NameFromUrl(context, url);
        if (ImageUtils.downloadBitmap(context, url, name) == ImageUtils.IMAGE_RESULT_SUCCESS) {
            return name;
        }
        return null;
    }

    public static String downLoadImage(Context context, String url) {
        return downLoadImageSelectively(context, url);
    }

    /**
     * Saves bitmap as a JPEG named name in the picture folder; returns its path, or null.
     */
    public static String downLoadImage(Context context, Bitmap bitmap, String name, int quality) {
        if (context == null || bitmap == null) {
            return null;
        }
        // name is given without an extension; .jpg is appended and the picture goes to the
        // external pictures folder.
        String path = getStorePicPath(context) + File.separator + name + ".jpg";
        return saveBitmap(bitmap, path, quality) ? path : null;
    }

    static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Overwrites path. compress reports false when the bitmap could not be written, and a
            // stream that cannot be opened is caught as IOException.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // Closed in finally so the file handle is released even when compress fails; a
                    // close error is ignored.
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static Bitmap getLoacalBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // decodeFile gives null when the file is no picture it can read.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * How many degrees the camera turned the picture (from its EXIF data).
     */
    public static int getPictureDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the tag reads as ORIENTATION_NORMAL; the flip and transpose values
            // also fall to 0 below.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the picture src to dst turned upright by degree; when compress, shrunk to at most
     * MAX_PICTURE_EDGE pixels on its longest edge and saved at a lower quality.
     */
    public static boolean fixPicSize(Context context, String src, String dst, boolean compress, int degree) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst) || !new File(src).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels, to choose the sample
        // size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        if (compress) {
            int edge = Math.max(options.outWidth, options.outHeight);
            // Doubles while the halved edge would stay at or above MAX_PICTURE_EDGE. A 4000 px
            // edge gives 4000/2 = 2000 ≥ 1280, so the sample becomes 2; then 4000/4 = 1000 < 1280
            // stops it, and the picture decodes at 2000 px. An edge under 2560 keeps sample 1.
            while (edge / (sample * 2) >= MAX_PICTURE_EDGE) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        // A source that cannot be decoded ends here with false.
        if (bitmap == null) {
            return false;
        }
        // Multiples of 360, including 0, skip the rotation; negative angles turn the other way.
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same bitmap when nothing changes, so the original is
            // recycled only when a new one was made.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        // Quality is 80 when compressing and 100 otherwise; the bitmap is recycled whether or not
        // the save worked.
        boolean saved = saveBitmap(bitmap, dst, compress ? 80 : 100);
        bitmap.recycle();
        return saved;
    }

    /**
     * A picture of the activity's window, scaled by scale.
     */
    public static Bitmap takeScreenShot(Activity activity, float scale) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        // A window not yet laid out has zero size, and null is returned instead of an empty
        // bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // A scale of 1, or one not above 0, returns the full-size picture. A scale of 0.5 on a
        // 1080 × 1920 window gives 540 × 960, and Math.max keeps each side at least 1 px.
        if (scale > 0 && scale != 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                    Math.max(1, (int) (height * scale)), true);
            // createScaledBitmap may hand back the source itself, which must then not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }

    public static void clearPictureFiles(Context context) {
        ImageUtils.clearPictureFiles(context);
        FileUtils.clearPictureFiles(context, getStorePicPathInRAM(context));
        // Only top-level files are removed from each folder; the folders themselves stay.
        FileUtils.clearPictureFiles(context, new File(getCachePath(context), TEMP_DIR).getAbsolutePath());
    }

    public static long calculatePictureFiles(Context context) {
        long total = 0;
        // Sums the images, internal pictures and temp folders, sub folders included.
        total += FileUtils.calculatePictureFiles(context, new File(context.getFilesDir(), DOWNLOAD_DIR).getAbsolutePath());
        total += FileUtils.calculatePictureFiles(context, getStorePicPathInRAM(context));
        total += FileUtils.calculatePictureFiles(context, new File(getCachePath(context), TEMP_DIR).getAbsolutePath());
        return total;
    }
}
