/*
 * Floats heart images up from the bottom center of the layout. Each addHeart call adds an
 * ImageView and runs three animations on it together: a scale-in, a two-step fade and a Bézier
 * path. The view is removed when the combined set ends. The size stored by onMeasure bounds the
 * random control points and end point, and the first drawable's intrinsic size sets each heart's
 * size and starting position. Every heart shares the one LayoutParams built in init.
 */
package cn.ralvonex.light.priscopelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.light.R;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {
    private Drawable[] drawables;
    /**
     * Seven heart drawables, loaded in this order into drawables by initDrawables.
     */
    private static int[] drawableResIds = {
            R.drawable.heart0,
            R.drawable.heart1,
            R.drawable.heart2,
            R.drawable.heart3,
            R.drawable.heart4,
            R.drawable.heart5,
            R.drawable.heart6,
    };
    private Interpolator[] interpolators;
    private Interpolator line = new LinearInterpolator();
    private Interpolator acc = new AccelerateInterpolator();
    private Interpolator dce = new DecelerateInterpolator();
    private Interpolator accdec = new AccelerateDecelerateInterpolator();

    private RelativeLayout.LayoutParams lp;
    /**
     * Heart size taken from the first drawable, used for the shared layout params and to center
     * the start of the path.
     */
    private int dHeight;
    private int dWidth;
    private Random random = new Random();

    /**
     * Layout size, 150 by 150 until onMeasure replaces it; getPointF needs both values above 100.
     */
    private int mHeight = 150;
    private int mWidth = 150;

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    private AnimatorSet getAlphaAnimator(View target) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        // Fades to 0.9 over 2250 ms, then to 0 over 2250 ms, so the fade spans the same 4500 ms as
        // the path.
        ObjectAnimator alpha1 = getAlphaObjAnimation(target, 1f, 0.9f, 2250);
        ObjectAnimator alpha2 = getAlphaObjAnimation(target, 0.9f, 0f, 2250);
        set.playSequentially(alpha1, alpha2);
        set.setTarget(target);
        return set;
    }


    private ObjectAnimator getAlphaObjAnimation(View target, float from,
                                                float to, int time) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA,
                from, to);
        alpha.setDuration(time);
        alpha.setTarget(target);
        return alpha;
    }

    /**
     * 获取组合动画
     */
    private Animator getAnimator(View target) {
        AnimatorSet enter = getEnterAnimator(target);
        AnimatorSet alpha = getAlphaAnimator(target);
        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(enter, bezierValueAnimator, alpha);
        // Setting the interpolator on the set passes it to the child animations, so the scale,
        // fade and path all ease in and out.
        finalSet.setInterpolator(accdec);
        finalSet.setTarget(target);
        return finalSet;
    }

    /**
     * Control point one uses scale 2, so its y stays within the upper half of the range that
     * control point two can take.
     */
    private ValueAnimator getBezierValueAnimator(View target) {
        // 初始化BezierEvaluator，传入控制点
        BezierEvaluator evaluator = new BezierEvaluator(getPointF(2),
                getPointF(1));

        // The path runs from the bottom center, with x = (mWidth − dWidth) / 2 using integer
        // division and y = mHeight − dHeight, to a random x on the top edge. nextInt needs
        // getWidth() above zero, so the layout must already be laid out.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                new PointF((mWidth - dWidth)/2, mHeight - dHeight),
                new PointF(random.nextInt(getWidth()), 0));

        animator.addUpdateListener(new BezierListener(target));
        animator.setTarget(target);
        animator.setDuration(4500);
        return animator;
    }

    /**
     * ValueAnimator 绑定的监听器
     */
    private class BezierListener implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // 获取当前点坐标
            PointF pointF = (PointF) animation.getAnimatedValue();
            // Moves the heart to the current curve point on each animation frame.
            target.setX(pointF.x);
            target.setY(pointF.y);
        }
    }

    private AnimatorSet getEnterAnimator(View target) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X,
                0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y,
                0.2f, 1f);

        AnimatorSet set = new AnimatorSet();
        // Grows the heart from 20% to full size during the first 1000 ms of the 4500 ms run.
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(scaleX, scaleY);
        set.setTarget(target);
        return set;
    }

    /**
     * 获取控制点
     */
    private PointF getPointF(int scale) {
        PointF pointF = new PointF();
        // Example: with mWidth 600, x falls in 0–499; with mHeight 800 and scale 2, y is
        // nextInt(700) / 2, which gives 0–349.
        pointF.x = random.nextInt(mWidth - 100);//减去100，控制不让出边界
        pointF.y = random.nextInt((mHeight - 100)) / scale;
        return pointF;
    }


    private void init() {
        // 初始化图片
        initDrawables();

        dHeight = drawables[0].getIntrinsicHeight();
        dWidth = drawables[0].getIntrinsicWidth();

        // 初始化ball的LayoutParams(主要是addrule)
        lp = new RelativeLayout.LayoutParams(dWidth,
                dHeight);
        // New hearts are placed at the bottom center before the path animation moves them.
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);

        interpolators = new Interpolator[]{line, acc, dce, accdec};
    }


    /**
     * Adds one heart only when the flag is true; otherwise it does nothing.
     */
    public void addHeart(boolean addHeart) {
        if (addHeart) {
            addHeart();
        }
    }


    public void initDrawables() {
        drawables = new Drawable[7];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = getContext().getResources().getDrawable(drawableResIds[i]);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the measured size so that later hearts aim within the current bounds.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void addHeart() {

        ImageView iv = new ImageView(getContext());
        // The drawable index comes from nextInt(6), so it lies between 0 and 5.
        iv.setImageDrawable(drawables[random.nextInt(6)]);
        iv.setLayoutParams(lp);
        addView(iv);
        Animator set = getAnimator(iv);
        // The listener removes the view after the whole set ends, so finished hearts do not stay
        // behind as children.
        set.addListener(new AnimEndListener(iv));
        set.start();
    }

    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Detaches the finished heart from this layout and drops the listener's reference to
            // it.
            removeView(target);
            target = null;
        }
    }

}
