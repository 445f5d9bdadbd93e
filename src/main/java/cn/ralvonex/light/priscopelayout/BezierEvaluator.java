/*
 * Animates a PointF along a cubic Bézier curve whose two ends are the animator's start and end
 * values and whose two inner points are the control points fixed at construction.
 */
package cn.ralvonex.light.priscopelayout;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF control1;
    private PointF control2;

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
        float t = 1f - time;

        PointF pointF = new PointF();
        // Here t is 1 − time, so at time 0.5 the four weights come out as 0.125, 0.375, 0.375 and
        // 0.125 and add up to 1.
        float t3 = t*t*t;
        float t2 = 3*t*t*time;
        float t1 = 3*t*time*time;
        float t0 = time*time*time;

        pointF.x = t3*startValue.x+control1.x*t2+control2.x*t1+t0*endValue.x;
        pointF.y = t3*startValue.y+control1.y*t2+control2.y*t1+t0*endValue.y;

        return pointF;
    }
}
