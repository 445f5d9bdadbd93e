/*
 * Draws a translucent stroked arc of radius r around the centre of a chosen centre view. The arc
 * starts at an angle set from outside and runs toward 320 degrees, with at most 140 degrees of
 * sweep. Nothing is drawn until setCenterView has been called. ArcAnimation sets the centre and
 * start angle and invalidates this view on each frame.
 */
package cn.ralvonex.light.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvonex.light.R;

//圆弧动画中使用的底层控件
public class CircleView extends View {

    private final static float START_DEGREE = 320;
    private final static float ANGLE_LENGTH = 140;
    private View centerView;
    private float r;
    private float startDegree;
    private int paintWidth;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and stroke width come from dimension resources, converted to whole pixels.
        r = context.getResources().getDimensionPixelOffset(R.dimen.live_reward_window_circle_r);
        paintWidth = context.getResources().getDimensionPixelOffset(R.dimen.live_reward_window_circle_width);
    }

    @SuppressWarnings("deprecation")
    private void drawCircle(Canvas canvas) {

        if (null != centerView) {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.reward_button_trans_20_color));
            paint.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘
            paint.setStrokeCap(Paint.Cap.BUTT); // 形状
            paint.setStyle(Paint.Style.STROKE); // 设置空心
            paint.setAntiAlias(true); // 消除锯齿
            paint.setStrokeWidth(paintWidth); // 线条宽度
            float x = centerView.getX() + centerView.getWidth() / 2;
            float y = centerView.getY() + centerView.getHeight() / 2;
            //要画弧线，需要圆的边界，边界是要画的矩形的左上角和右下角坐标
            RectF oval = new RectF();
            float rx1 = x - r;
            float ry1 = y - r;
            float rx2 = x + r;
            float ry2 = y + r;
            oval.set(rx1, ry1, rx2, ry2);
            //绘制弧线，参数1是范围矩形，参数2是开始角度，参数3是从开始角度绘制的弧度，参数4是否需要绘制中心点
            float length = START_DEGREE - startDegree;
            // The sweep runs from startDegree to 320, capped at 140. For example, startDegree 300
            // gives 20, while startDegree 160 gives 160, capped to 140. Fed by ArcAnimation with
            // finishangle 0, the arc grows from 20 to 140 degrees as the view travels.
            if (length > ANGLE_LENGTH) {
                length = ANGLE_LENGTH;
            }
            canvas.drawArc(oval, startDegree, length, false, paint);
        }
    }

    public View getCenterView() {
        return centerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
    }

    public void setCenterView(View centerView) {
        this.centerView = centerView;
    }

    public void setStartDegree(float startDegree) {
        this.startDegree = startDegree;
    }
}
