/*
 * Scales a view to scaleRatio and snaps it back, optionally repeating. Each call to getAnimatorSet
 * builds a new set. The set records the view's current scale, animates both axes to the ratio, and
 * restores the recorded scale when it ends. It then either starts another round or finishes,
 * hiding the view if disappear is set and notifying the listener. Defaults are 500 ms, an
 * accelerate-decelerate curve and hiding at the end.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.Combinable;

/**
 * 可重复的缩放动画
 */
public class ScaleAnimation extends Animation implements Combinable {
    long duration;
    TimeInterpolator interpolator;
    AnimationListener listener;
    View view;

    /**
     * Stays 0 under the one-argument constructor, so the view then shrinks to nothing.
     */
    private float scaleRatio;
    /**
     * Extra rounds after the first; 0 plays once.
     */
    private int repeatCount;

    /**
     * Rounds already repeated; nothing shown resets it, so a reused object does not repeat again.
     */
    private int rCount;
    private boolean disappear;  // 动画结束后是否消失

    public ScaleAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
        disappear = true;
    }

    public ScaleAnimation(View view, float scaleRatio) {
        this(view);
        this.scaleRatio = scaleRatio;
    }


    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public AnimatorSet getAnimatorSet() {
        // Captured before animating so each round starts from, and returns to, the same scale.
        final float startScaleX = view.getScaleX();
        final float startScaleY = view.getScaleY();

        float scaleXY = scaleRatio;
        // The single-value form animates from the current scale to the target.
        ObjectAnimator scalingAnimX = ObjectAnimator.ofFloat(view, View.SCALE_X, scaleXY);
        ObjectAnimator scalingAnimY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleXY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scalingAnimX, scalingAnimY);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            /*
             * 动画结束回调
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                // 设置为初始状态
                view.setScaleX(startScaleX);
                view.setScaleY(startScaleY);
                // Example: repeatCount 2 gives three rounds, with rCount at 0, 1 and then 2 when
                // the last round ends. The new set starts asynchronously, so incrementing after
                // animate() still counts correctly.
                if (rCount < repeatCount) {
                    // 重复动画
                    animate();
                    rCount++;
                } else {
                    // 动画结束
                    if (disappear) {
                        // INVISIBLE keeps the view's layout space.
                        view.setVisibility(View.INVISIBLE);
                    }
                    if (getListener() != null) {
                        getListener().onAnimationEnd(ScaleAnimation.this);
                    }
                }
            }
        });
        return animatorSet;
    }


    public long getDuration() {
        return duration;
    }


    public TimeInterpolator getInterpolator() {
        return interpolator;
    }


    public AnimationListener getListener() {
        return listener;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public boolean isDisappear() {
        return disappear;
    }

    public ScaleAnimation setDisappear(boolean disappear) {
        this.disappear = disappear;
        return this;
    }

    public ScaleAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    @Override
    public ScaleAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ScaleAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ScaleAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
