/*
 * ImageSpan that centres its drawable on the font's ascent-descent midpoint instead of sitting it
 * on the baseline.
 */
package cn.ralvonex.light.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        final Drawable drawable = getDrawable();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // With baseline y=100, ascent -30 and descent 10, the midpoint is 90; a drawable whose
        // bounds bottom is 40 is moved to 70, so it spans 70–110. This assumes the bounds start at
        // 0.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2);

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
