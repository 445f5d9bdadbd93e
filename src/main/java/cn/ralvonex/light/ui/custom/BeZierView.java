/*
 * Paints the whole view with a vertical gradient from the start color to the end color, shaped as
 * a rectangle whose bottom edge is a half-ellipse. The constructor reads the colors from layout
 * attributes, and setColor later replaces both with one solid color and redraws. When attrs is
 * null the colors stay 0, which is fully transparent, until setColor runs.
 */
package cn.ralvonex.light.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvonex.light.R;

/**
 * 类描述：贝塞尔曲线视图
 */
public class BeZierView extends View {

    private Paint mPaint;
    private int mStartColor;
    private int mEndColor;
    @ColorInt
    private int mColor;

    public BeZierView(Context context) {
        this(context, null);
    }

    public BeZierView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeZierView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeZierView);
            // 属性下标：2 起始色，1 结束色，0 颜色
            mStartColor = typedArray.getColor(2, Color.parseColor("#308EE3"));
            mEndColor = typedArray.getColor(1, Color.parseColor("#308EE3"));
            mColor = typedArray.getColor(0, Color.parseColor("#308EE3"));
            typedArray.recycle();
        }
        // The paint is built once here and reused on every draw; only its shader changes per
        // frame.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The gradient is rebuilt on each draw from the current height, so it always spans exactly
        // from top to bottom.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, mStartColor, mEndColor, Shader.TileMode.MIRROR);
        mPaint.setShader(linearGradient);

        // Example: width 200 and height 300 gives 300 > 100, so a circle of diameter 200 sits in
        // the rect from y=100 to y=300, its lower half forms the curved bottom, and a rectangle
        // fills y=0 to y=200 above its center.
        if (height > (width / 2)) { // 此时贝塞尔中心的高度在背景的底部
            RectF rectF = new RectF(0, height - width, width, height);
            canvas.drawArc(rectF, 0, 180, true, mPaint);
            canvas.drawRect(0, 0, width, height - width / 2, mPaint);
        } else {
            // Example: width 200 and height 80 gives an ellipse centered on y=0, so its lower half
            // alone flattens across the full 80 pixels.
            RectF rectF = new RectF(0, -height, width, height);
            canvas.drawArc(rectF, 0, 180, true, mPaint);
        }
    }

    public void setColor(int color) {
        mColor = color;
        mStartColor = color;
        mEndColor = color;
        invalidate();
    }
}
