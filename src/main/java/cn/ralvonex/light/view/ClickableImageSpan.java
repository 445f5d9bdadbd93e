/*
 * An image span whose drawable is centred vertically on its line and shifted right by a left
 * padding, with the drawable held through a weak cache. Subclasses supply onClick, which
 * ClickableMovementMethod calls when a touch lifts over the span.
 */
package cn.ralvonex.light.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class ClickableImageSpan extends ImageSpan {
    /**
     * Refilled from getDrawable whenever the referent has been collected.
     */
    WeakReference<Drawable> drawableRef;
    int leftPadding;

    public abstract void onClick(View view);

    public ClickableImageSpan(Drawable drawable, int leftPadding) {
        super(drawable);
        this.leftPadding = leftPadding;
    }

    private Drawable getCachedDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }

        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<Drawable>(drawable);
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        // Centres the drawable on the line: with top 0, bottom 60 and a drawable whose bounds end
        // at 40, transY is (60 - 40) / 2 = 10.
        int transY = ((bottom - top) - (b.getBounds().bottom)) / 2 + top;
        canvas.translate(x + leftPadding, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int halfDrHeight = drHeight / 2;
            int quarterFontHeight = fontHeight / 4;
            int spac = halfDrHeight - quarterFontHeight;
            // Centres the line box on the drawable: a font height of 40 and a drawable height of
            // 30 give half 15 and quarter 10, so ascent is -25 and descent is 5.
            fm.top = fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.bottom = spac;
            fm.descent = spac;
        }
        // The width is the drawable's right bound plus the padding, matching the shift applied in
        // draw.
        return rect.right + leftPadding;
    }
}
