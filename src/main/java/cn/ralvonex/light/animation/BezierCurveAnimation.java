/*
 * Moves a view along a quadratic or cubic Bezier curve by animating a PointF from a start point to
 * an end point and writing each value to the view's x and y. Control points, interpolator and end
 * listener are set on the instance before animate(duration) starts the animator. The evaluator
 * reads the control-point fields on every frame, so it uses whatever values they hold at that
 * moment rather than values captured at construction.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

public class BezierCurveAnimation {


    private final ValueAnimator valueAnimator;
    private PointF controlPoint2;
    private PointF controlPoint1;
    private TimeInterpolator interpolator;
    private AnimationListener listener;

    public BezierCurveAnimation(final PointF start, final PointF end, final View view) {
        valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(), start, end);
        valueAnimator.setTarget(view);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // These are positions within the parent, not offsets from the view's layout
                // position.
                view.setX(point.x);
                view.setY(point.y);
            }
        });
    }

    public void animate(long duration) {
        // A null interpolator leaves the ValueAnimator's default interpolator in place.
        if (null != interpolator) {
            valueAnimator.setInterpolator(interpolator);
        }
        valueAnimator.setDuration(duration);
        // The listener field is read only when the animation ends, so setListener still takes
        // effect if it is called after animate.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != listener) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public void setControlPoint1(PointF controlPoint1) {
        this.controlPoint1 = controlPoint1;
    }

    public void setControlPoint2(PointF controlPoint2) {
        this.controlPoint2 = controlPoint2;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    class BezierEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return evaluate(fraction, (PointF) startValue, (PointF) endValue, false);
        }

        public PointF evaluate(float fraction, PointF p0, PointF p3, boolean remains) {
            final float t = fraction;
            final float oneMinusT = 1.0f - t;
            PointF point = new PointF();
            PointF p1 = controlPoint1;
            PointF p2 = controlPoint2;
            // When only controlPoint1 is set, the quadratic form (1-t)^2 p0 + 2(1-t)t p1 + t^2 p3
            // is used. For example, p0.x 0, p1.x 100 and p3.x 200 at t 0.5 give 0 + 50 + 50 = 100.
            if (p2 == null && p1 != null) {
                point.x = oneMinusT * oneMinusT * p0.x
                        + 2 * oneMinusT * t * p1.x
                        + t * t * p3.x;
                point.y = oneMinusT * oneMinusT * p0.y
                        + 2 * oneMinusT * t * p1.y
                        + t * t * p3.y;
            } else if (p2 != null && p1 != null) {

                point.x = oneMinusT * oneMinusT * oneMinusT * p0.x +
                        3 * oneMinusT * oneMinusT * t * p1.x +
                        3 * oneMinusT * t * t * p2.x +
                        t * t * t * p3.x;
                point.y = oneMinusT * oneMinusT * oneMinusT * p0.y +
                        3 * oneMinusT * oneMinusT * t * p1.y +
                        3 * oneMinusT * t * t * p2.y +
                        t * t * t * p3.y;
            }
            return point;
        }
    }

    /**
     * Reports only the end of the curve motion.
     */
    public interface AnimationListener {
        void onAnimationEnd(Animator animation);
    }
}
