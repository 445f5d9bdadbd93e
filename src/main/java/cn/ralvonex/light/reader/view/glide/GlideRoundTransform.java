/*
 * Glide bitmap transformation that redraws an image with rounded corners. The constructors convert
 * a dp radius to pixels, transform delegates to roundCrop, and getId exposes the radius so that
 * differently rounded results are cached separately.
 */
package cn.ralvonex.light.reader.view.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/*
glide 圆角变换
*/
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Per instance, set by the constructor; roundCrop and getId read this instance's value.
     */
    private float radius = 0f;

    public GlideRoundTransform(Context context) {
        // Defaults the corner radius to 4 dp.
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {

        super(context);

        // Converts dp to pixels with the system display density: at density 2.0 the default 4 dp
        // becomes an 8 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform);
    }

    /**
     * Returns null for a null source; otherwise the output is always the source's own size,
     * ignoring outWidth and outHeight, reusing a pooled ARGB_8888 bitmap when one is available.
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP shader paints the source pixels inside the rounded rect, leaving the corners
        // outside it transparent.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override public String getId() {
        // The rounded radius becomes part of the cache key, so instances with 8 px and 12 px radii
        // never share cached bitmaps.
        return getClass().getName() + Math.round(radius);
    }
}
