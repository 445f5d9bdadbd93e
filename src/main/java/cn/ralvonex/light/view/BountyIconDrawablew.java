/*
 * Drawable that paints a rounded filled rectangle with centred white text over it. The intrinsic
 * size follows the text: width is the measured text plus 10dp, and height is the font's
 * ascent-to-descent span plus 4dp, so a host sizing it by intrinsic size gets a tag that fits the
 * number. setNumText changes the text and asks for a redraw.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Small orange tag with the bounty of a question (a number), drawn in front of the question's title.
 */
public class BountyIconDrawablew extends Drawable {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    /**
     * Never null: setNumText turns null into an empty string, which still leaves a 10dp-wide tag.
     */
    private String mNumText = "";

    public BountyIconDrawablew(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mBgPaint.setColor(Color.parseColor("#FB8C00"));
        mBgPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumText(String numText) {
        mNumText = numText == null ? "" : numText;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // E.g. text measuring 20 px at density 2.0 gives 20 + 20 = 40 px.
        return (int) (mTextPaint.measureText(mNumText) + 10 * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full text height, to which 4dp are added.
        return (int) (fm.descent - fm.ascent + 4 * mDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mRect.set(bounds);
        float radius = 3 * mDensity;
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moving the baseline down by half of (ascent + descent) centres the glyphs vertically on
        // the bounds.
        float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mNumText, mRect.centerX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
