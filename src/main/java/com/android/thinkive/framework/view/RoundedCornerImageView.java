/*
 * Draws a rounded rectangle of bgColor over its full bounds, then one of fgColor, and lets the
 * ImageView draw its image on top. Each setter stores its value and calls invalidate, so the next
 * draw uses it.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon key drawn on a rounded rectangle of the background colour.
 */
public class RoundedCornerImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    /**
     * A colour of 0, the default, skips that layer entirely.
     */
    private int bgColor;
    private int fgColor;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setRoundedCornerBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setRoundedCornerFgColor(int color) {
        fgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        if (bgColor != 0) {
            paint.setColor(bgColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (fgColor != 0) {
            paint.setColor(fgColor);
            // fgColor fills the same rectangle as bgColor, so an opaque fgColor hides bgColor
            // completely and a translucent one tints it.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        // Drawn last, so the image appears above both rounded layers.
        super.onDraw(canvas);
    }
}
