/*
 * Draws a 270-degree stroked arc whose start angle turns a full circle every second for as long as
 * it runs. start builds a repeating linear ValueAnimator whose updates write mDegrees and call
 * invalidateSelf, which reaches whatever view holds this drawable as its callback. draw then reads
 * mDegrees, and stop cancels and drops the animator.
 */
package cn.ralvonex.light.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator drawn by CircleProgressIndicatorView: an arc turning round a circle.
 */
public class CircularIndicator extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    /**
     * Start angle of the arc in degrees, from 0 up to 360; it keeps its last value after stop.
     */
    private float mDegrees;

    public CircularIndicator() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Stroke is a tenth of the shorter side but at least 2 px: 40x40 bounds give 4, and 10x10
        // bounds give 2.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        mPaint.setStrokeWidth(stroke);
        // The oval is inset by the full stroke width, so the half of the stroke that lies outside
        // the path still falls inside the bounds.
        mOval.set(bounds.left + stroke, bounds.top + stroke, bounds.right - stroke, bounds.bottom - stroke);
        canvas.drawArc(mOval, mDegrees, 270, false, mPaint);
    }

    @Override
    public void start() {
        // A second start while running keeps the current animator rather than stacking another
        // one.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegrees = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropping the reference makes isRunning false and lets the next start build a fresh
            // animator.
            mAnimator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
