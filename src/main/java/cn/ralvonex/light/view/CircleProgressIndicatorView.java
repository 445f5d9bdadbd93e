/*
 * Hosts one Drawable as a loading indicator and keeps its animation in step with the view.
 * setIndicator swaps the drawable, show and hide change visibility and the animation together, and
 * detaching from the window stops the animation. The drawable is fitted into the largest centred
 * square inside the padding. The view registers itself as the drawable's callback, so the
 * drawable's own invalidations redraw this view.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an animated loading indicator (for example a CircularIndicator) while an upload runs.
 */
public class CircleProgressIndicatorView extends View {

    private Drawable mIndicator;

    public CircleProgressIndicatorView(Context context) {
        super(context);
    }

    public CircleProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Drawable indicator) {
        // Detaches and stops any previous indicator before replacing it, so the old animation does
        // not keep invalidating this view; a null indicator leaves the view drawing nothing.
        if (mIndicator != null) {
            mIndicator.setCallback(null);
            stopAnimation();
        }
        mIndicator = indicator;
        if (indicator != null) {
            indicator.setCallback(this);
            // Bounds are set here as well as in onSizeChanged because the view may already have
            // its size when the indicator arrives; the animation starts only if the view is
            // visible.
            updateBounds(getWidth(), getHeight());
            if (getVisibility() == VISIBLE) {
                startAnimation();
            }
        }
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    private void startAnimation() {
        if (mIndicator instanceof Animatable) {
            ((Animatable) mIndicator).start();
        }
    }

    private void stopAnimation() {
        if (mIndicator instanceof Animatable) {
            ((Animatable) mIndicator).stop();
        }
    }

    private void updateBounds(int w, int h) {
        if (mIndicator != null) {
            // Example: a 100x60 view with padding 10 on every side has an 80x40 inner area, so
            // size is 40, left is 30 and top is 10, giving bounds (30,10,70,50).
            int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
            int left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
            int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
            mIndicator.setBounds(left, top, left + size, top + size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this match, invalidations the indicator raises through its callback would not
        // redraw the view.
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            mIndicator.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
