/*
 * Draws a fixed-width rounded badge in place of its text, with a bitmap icon at the left and the
 * text centred in the space to its right. Android calls getSize before draw. getSize stores the
 * text's measured width and reports mSpanWidth as the span's width, and draw uses that stored
 * width to centre the text. The Context constructor sets the width, padding, asset typeface and
 * text area. The three-argument constructor leaves those at zero or null, so its span measures
 * zero wide. A non-zero mEndColor gives a diagonal gradient fill, otherwise a solid fill in
 * mStartColor.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ReplacementSpan;

import cn.ralvonex.util.ContextUtils;

public class UserRankLeveSpan extends ReplacementSpan {

    private static final String Lv = "Lv";

    private int mStartColor;
    private int mRadius = 6;
    private int mEndColor;
    private int mSpanWidth;
    private int mLeftPadding;
    private BitmapDrawable icon;
    private Typeface fontFace;
    private int mTextWidh;
    private int mTextCotentWidh;

    /**
     * Sets only colour, radius and icon, so mSpanWidth stays 0 and getSize reports a zero-width
     * span.
     */
    public UserRankLeveSpan(int startColor, int radius, BitmapDrawable icon) {
        this.mStartColor = startColor;
        this.mRadius = radius;
        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        int preColor = paint.getColor();
        paint.setColor(mStartColor);
        // 抗锯齿
        paint.setAntiAlias(true);
        // The badge covers the font's ascent-to-descent band around baseline y, not the full line
        // from top to bottom.
        RectF rect = new RectF(x, y + paint.ascent(), x + mSpanWidth, y + paint.descent());

        // A zero end colour selects the solid fill, so a fully transparent end colour cannot be
        // used for a gradient.
        if (mEndColor != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR, new int[]{mStartColor, mEndColor});
            gradientDrawable.setCornerRadii(new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setBounds((int) x, (int) (y + paint.ascent()), (int) (x + mSpanWidth), (int) (y + paint.descent()));
            gradientDrawable.draw(canvas);
        } else {
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        }

        // The caller's colour comes back for the text and icon, but the anti-alias flag and
        // typeface set here stay on the shared paint.
        paint.setColor(preColor);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setTypeface(fontFace);

        // Centres the text in mTextWidh. For example, with a span of 87 px, an icon 60 px wide and
        // padding of 3, mTextWidh is 24; text measuring 20 px starts at x + 60 + 3 + 2 = x + 65.
        int startx = (int) (x + icon.getBitmap().getWidth() + mLeftPadding + (mTextWidh - mTextCotentWidh) / 2);
        canvas.drawText(text, start, end, startx, y, paint);

        // Centres the icon vertically in the badge and shifts it down one more pixel.
        int starty = (int) ((rect.height() - icon.getBitmap().getHeight()) / 2) + 1;
        canvas.drawBitmap(icon.getBitmap(), x + mLeftPadding, y + paint.ascent() + starty, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // draw reads this value, so this measurement has to happen in getSize.
        mTextCotentWidh = (int) paint.measureText(text, start, end);

        return mSpanWidth;
    }

    public UserRankLeveSpan(Context context, int startColor, int endColor, BitmapDrawable icon) {
        this.mSpanWidth = ContextUtils.dip2px(context, 29);
        this.mLeftPadding = ContextUtils.dip2px(context, 1);
        this.icon = icon;
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/TT1159M.TTF");

        // The text area is whatever width is left right of the icon and its padding.
        mTextWidh = mSpanWidth - (icon.getBitmap().getWidth() + mLeftPadding);
    }
}
