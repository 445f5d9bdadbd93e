/*
 * Shows a message image shrunk to fit a 135dp square with its aspect ratio kept, and draws it with
 * 10dp rounded corners. Each image setter passes its bitmap, or null, to measureBitmap, which
 * scales a copy and stores its size. onMeasure then forces the view to exactly that size, and
 * onDraw paints the scaled copy through a BitmapShader. When there is no bitmap, the view takes
 * the full 135dp square and draws normally.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MessageImageView extends ImageView {

    /**
     * Holds the scaled copy, not the bitmap given to the setter, so drawing and measuring use the
     * fitted size.
     */
    private Bitmap bmp;
    private Paint paint;

    private int roundR;
    private int maxW;
    private int maxH;

    private int measureW;
    private int measureH;

    public MessageImageView(Context context) {
        this(context, null);
    }

    public MessageImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. At density 2.0, 135dp gives 270px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void init(){
        roundR = dip2px(10);
        maxW = maxH = dip2px(135);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * The paint check is needed because ImageView's constructor can call setImageDrawable, when a
     * source is set in XML, before init has run.
     */
    private void measureBitmap(){
        if (paint == null){
            init();
        }
        if (bmp == null){

            measureW = maxW;
            measureH = maxH;

            invalidate();
            return ;
        }

        float scaleW, scaleH, scale;
        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();

        if (bmpW == 0 || bmpH == 0){

            measureW = maxW;
            measureH = maxH;
        } else {

            // Uses the smaller of the two ratios so that both sides fit. Example with a 270px
            // limit: a 540x270 bitmap gives scaleW 0.5 and scaleH 1.0, so the scale is 0.5 and the
            // result is 270x135. Smaller bitmaps are scaled up.
            scaleW = maxW / (float)bmpW;
            scaleH = maxH / (float)bmpH;

            scale = Math.min(scaleH, scaleW);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix, true);

            measureW = bmp.getWidth();
            measureH = bmp.getHeight();

            invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp != null){
            // The rectangle matches the scaled bitmap exactly, so the CLAMP shader fills it
            // without stretching the image.
            Rect rect = new Rect(0, 0, measureW, measureH);
            RectF rectF = new RectF(rect);
            paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rectF, roundR, roundR, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored, and the view always takes the size worked out
        // from the current bitmap.
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(measureW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measureH, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bmp = bm;

        measureBitmap();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only BitmapDrawable yields a bitmap for the rounded drawing. Any other drawable falls
        // back to the default drawing at the maximum size.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) drawable).getBitmap();

            measureBitmap();
        } else {
            bmp = null;
            measureBitmap();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bmp = null;
        measureBitmap();
    }

    public void setImagePath(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of each side to limit memory. If decoding fails, the null bitmap
        // leads to the placeholder size.
        options.inSampleSize = 8;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(bitmap);
    }


}
