/*
 * An ImageSpan that draws its drawable centered vertically on the text line instead of sitting on
 * the baseline, and reports the text's own font metrics so the image doesn't change the line
 * height.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int res) {
        super(context, res);
        this.context = context;
    }

    private final Context context;


    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY = 0;
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // Baseline y plus descent is the bottom of the text; subtracting half the text height
        // gives the text's vertical center, and half the drawable height is then taken off.
        // Example: y 100, ascent -30, descent 10 and a 20px drawable give 100+10-20-10 = 80, so
        // the image spans 80..100 around the center at 90.
        transY = y + fmPaint.descent - (fmPaint.descent - fmPaint.ascent) / 2
                - (b.getBounds().bottom - b.getBounds().top) / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;

            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        // The span's width is the right edge of the drawable's bounds.
        return rect.right;
    }

    private WeakReference<Drawable> mDrawableRef;

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
