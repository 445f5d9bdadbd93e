/*
 * Builds a linear 308 ms animator that swings a target view around the centre of another view by
 * decreasing its angle. It keeps an optional CircleView's arc in step, setting its centre once and
 * its start angle on every frame.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

//圆弧动画类
public class ArcAnimation {

    public static final long DURATION = 308;
    public static final float START_DEGREE = 140f;

    //targetView做圆弧形运动
    //targetView围绕centerView旋转
    public static ValueAnimator create(final View targetView, final View centerView, final float finishangle, final CircleView circleView, final float r) {
        // The angle runs from finishangle + 140 down to finishangle. For example, finishangle 0
        // moves the view from 140 degrees to 0, and setXY turns each value into a position.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(START_DEGREE + finishangle, finishangle);
        alphaAnimator.setTarget(targetView);
        alphaAnimator.setDuration(DURATION);

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only when the animator starts, so it stays as the
                // caller left it until then.
                targetView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setXY(targetView, centerView, (Float) animation.getAnimatedValue(), circleView, r);
            }
        });

        alphaAnimator.setInterpolator(new LinearInterpolator());
        return alphaAnimator;
    }

    // 根据角度设置坐标位置
    private static void setXY(View subView, View centerView, float degree, CircleView circleView, float r) {

        // Angle 0 puts the view r to the left of the centre, and 90 puts it r above. With degree
        // 140 and r 100, the offsets are about +76.6 in x and -64.3 in y, so up and to the right.
        // Subtracting half the view's size centres it on that point.
        float x = centerView.getX() + centerView.getWidth() / 2 - (float) Math.cos(Math.toRadians(degree)) * r;
        float y = centerView.getY() + centerView.getHeight() / 2 - r * (float) Math.sin(Math.toRadians(degree));
        subView.setX(x - subView.getWidth() / 2);
        subView.setY(y - subView.getHeight() / 2);
        if (null != circleView) {
            if (null == circleView.getCenterView()) {
                circleView.setCenterView(centerView);
            }
            // In drawArc angles, the target sits at 180 + degree from the centre. Adding 160
            // therefore starts the drawn arc 20 degrees behind the view.
            circleView.setStartDegree(degree + 160);
            circleView.invalidate();
        }
    }
}
