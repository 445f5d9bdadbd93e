/*
 * Static bitmap helpers: scaling files down on decode, turning pictures upright, masking rounded
 * corners, dimming views while pressed, and writing JPEG files. Decode paths read the image bounds
 * first, pick a power-of-two sample size, then decode once at that reduced size. Turning and
 * saving rely on PictureUtils for the EXIF degree, the storage folders and the file writing.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Bitmap work: scale, turn, round the corners, save to a file.
 */
public class BitmapUtils {

    /**
     * A zero or negative target size returns the input untouched; otherwise a new bitmap of
     * exactly width by height is made, so the aspect ratio can change.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The picture at path, decoded at a size near width x height and scaled to it.
     */
    public static Bitmap resizeBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Keeps doubling the sample while the next halving still covers both targets. For
        // 4000x3000 aimed at 800x600: sample 2 gives 2000x1500 and sample 4 gives 1000x750, both
        // large enough, while sample 8 would give 500, which is too small. So sample 4 is used,
        // and the final scale makes it exactly 800x600.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // When the targets are not positive, the sample stays 1 and the full-size decode comes
        // back unscaled. When the file cannot be decoded, the null bitmap passes straight through.
        return resizeBitmap(bitmap, width, height);
    }

    /**
     * The picture at path for a note or avatar: at most 1280 pixels on its longest edge, turned
     * upright by its EXIF degree plus degree.
     */
    public static Bitmap resizeNoteBitmap(String path, int degree) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Only the longest edge decides the sample, so portrait and landscape pictures are treated
        // alike.
        int edge = Math.max(options.outWidth, options.outHeight);
        // Doubles while the next halving still leaves at least 1280. A 4000-pixel edge stops at
        // sample 2, about 2000 pixels, because 4000/4 is 1000. Pictures at least 1280 long
        // therefore decode with a longest edge from 1280 up to, but not including, 2560.
        while (edge / (sample * 2) >= 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The caller's degree is added to the EXIF degree, so a 90 from EXIF plus a caller's 270
        // totals 360 and rotateBitmap skips the turn.
        return rotateBitmap(bitmap, readPictureDegree(path) + degree);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, negatives included, returns the same bitmap object rather than a
        // copy. Callers must not assume they got a new one.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // postRotate turns around the origin, and createBitmap places the turned pixels in a new
        // bitmap sized to their bounds, so 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int readPictureDegree(String path) {
        return PictureUtils.getPictureDegree(path);
    }

    /**
     * Saves the picture at path turned upright to a new file; returns that file's path (path
     * itself when it can't be done).
     */
    public static String amendRotatePhoto(Context context, String path) {
        int degree = readPictureDegree(path);
        // An upright picture keeps its original path and no file is written.
        if (degree == 0) {
            return path;
        }
        String dst = PictureUtils.getStoreTempPicFilePathName(context);
        // The turned copy goes to a temp path from PictureUtils. If fixPicSize reports failure,
        // the original path is returned as if no turn were needed.
        return PictureUtils.fixPicSize(context, path, dst, false, degree) ? dst : path;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 is needed so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent; the black round rect then marks the area to keep.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN draws the source only where the round rect already painted, so the bitmap's
        // corners outside the curve stay transparent. The mode must be set after the mask is
        // drawn, or the mask itself would be clipped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Rounds the corners of the bitmap the image view shows.
     */
    public static void setRoundedCornerBitmap(ImageView imageView, float roundPx) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Only bitmap drawables are rounded; any other drawable, or none at all, leaves the view
        // as it is.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // Replaces the view's image with a new rounded bitmap; the original bitmap is left
                // unchanged.
                imageView.setImageBitmap(getRoundedCornerBitmap(bitmap, roundPx));
            }
        }
    }

    /**
     * Dims the view while it is pressed.
     */
    public static void makeViewSensitiveOnTouch(View view) {
        if (view == null) {
            return;
        }
        // setOnTouchListener replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still run.
                return false;
            }
        });
    }

    /**
     * Tells the media scanner about the file or folder at path.
     */
    public static void refreshMedia(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The path is turned into a file URI for the scanner broadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        if (context == null || uri == null) {
            return null;
        }
        // The stream is closed in finally even when decoding throws, and a failure to close is
        // ignored. An open failure still propagates as an IOException.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static String saveAndGetBitmapPath(Context context, Bitmap bitmap) {
        // Quality 100, saved to the same fixed temp file as saveAndGetBitmapPathCompress.
        return saveAndGetBitmapPathCompress(context, bitmap, 100);
    }

    /**
     * Saves bitmap as a JPEG of the given quality to the temp picture file; returns its path, or null.
     */
    public static String saveAndGetBitmapPathCompress(Context context, Bitmap bitmap, int quality) {
        if (context == null || bitmap == null) {
            return null;
        }
        // The name is fixed, so each call overwrites the file from the previous one; a path
        // returned earlier then points to the newest bitmap.
        String path = PictureUtils.getStorePicPath(context) + File.separator + "temp_bitmap.jpg";
        return PictureUtils.saveBitmap(bitmap, path, quality) ? path : null;
    }

    /**
     * The same, to a new file each time.
     */
    public static String saveAndGetBitmapPathCompressRandomPath(Context context, Bitmap bitmap, int quality) {
        if (context == null || bitmap == null) {
            return null;
        }
        // A random UUID name means earlier saves are never overwritten, and the files stay until
        // something removes them.
        String path = PictureUtils.getStorePicPath(context) + File.separator + UUID.randomUUID().toString() + ".jpg";
        return PictureUtils.saveBitmap(bitmap, path, quality) ? path : null;
    }
}
