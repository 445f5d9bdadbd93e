/*
 * Draws a text value centred over the seek bar's thumb, on top of the normal SeekBar drawing.
 * setValue replaces the text and asks for a redraw, and onDraw places the text on each pass from
 * the thumb's current bounds.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that writes a value (the page number) above its thumb.
 */
public class TextSeekBar extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mValue = "";

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels; scaledDensity follows the user's font scale, so at a scaledDensity of
        // 2 the text is 24 px high.
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF666666);
    }

    public void setValue(String value) {
        mValue = value == null ? "" : value;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty value, including a null passed to setValue, draws nothing beyond the plain seek
        // bar.
        if (mValue.length() == 0) {
            return;
        }
        Rect thumb = getThumb() == null ? null : getThumb().getBounds();
        // Thumb bounds are relative to the track, which starts after the left padding and is
        // shifted by the thumb offset, so both are applied to reach view coordinates. Without a
        // thumb the text goes to the middle of the view.
        float x = thumb == null ? getWidth() / 2f : getPaddingLeft() + thumb.exactCenterX() - getThumbOffset();
        // The baseline is one text size down, so the text sits against the top edge of the view.
        float y = mTextPaint.getTextSize();
        canvas.drawText(mValue, x, y, mTextPaint);
    }
}
