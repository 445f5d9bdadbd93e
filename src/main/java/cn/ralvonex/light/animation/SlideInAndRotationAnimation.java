/*
 * Fades a view in as it moves down from Y 0, optionally spinning it, and fades it out starting 2 s
 * into the run. The animator set is built on the first animate() and reused after that, together
 * with its single end listener. Running time is the configured duration minus the start delay.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.Combinable;

public class SlideInAndRotationAnimation extends Animation implements Combinable {
    /**
     * Total time including the delay; 0 unless set.
     */
    long duration;
    long delay;
    TimeInterpolator interpolator;
    AnimationListener listener;
    View view;
    int direction;
    boolean hasRotation;
    /**
     * Cached by animate(), so setters called after the first run have no effect on later runs.
     */
    AnimatorSet animatorSet;

    public SlideInAndRotationAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        listener = null;
    }

    @Override
    public void animate() {
        // Builds and attaches the end listener only once, so the listener does not fire twice on
        // reuse.
        if (animatorSet == null) {
            animatorSet = getAnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getListener() != null) {
                        getListener().onAnimationEnd(SlideInAndRotationAnimation.this);
                    }
                }
            });
        }
        animatorSet.start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        // Example: duration 3000 and delay 500 give 2500 ms. A delay longer than the duration
        // clamps to 0.
        long duration = Math.max(0, this.duration - delay);
        // 0.1 px per millisecond of running time, so 2500 ms slides 250 px.
        float slideHeight = 0.1f * duration;
        // Animates alpha from its current value down to 0, which fades the view out.
        ObjectAnimator displayAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        // Absolute Y, so the view starts at the parent's top edge whatever its laid-out position.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(view, View.Y, 0f, slideHeight);
        slideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the view fully transparent and fades it in with a separate animator at
                // default duration, so the fade-in runs outside this set's timing.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f).start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        // A child delay inside the set, so the fade-out begins 2 s after the slide starts.
        displayAnim.setStartDelay(2000);

        // Rotation scales with running time, 720 degrees over the full duration. Example: 2500 of
        // 3000 ms gives 600 degrees. The zero check avoids dividing by zero.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, View.ROTATION, 0, this.duration == 0 ? 0f : duration * (720f / this.duration));

        AnimatorSet animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies this length to every child animator.
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(delay);
        // Rotation is off unless setHasRotation(true) was called.
        if (hasRotation) {
            animatorSet.playTogether(slideAnim, rotationAnim, displayAnim);
        } else {
            animatorSet.playTogether(slideAnim, displayAnim);
        }
        animatorSet.setInterpolator(interpolator);
        return animatorSet;
    }

    public int getDirection() {
        return direction;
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


    public SlideInAndRotationAnimation setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public SlideInAndRotationAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public SlideInAndRotationAnimation setHasRotation(boolean hasRotation) {
        this.hasRotation = hasRotation;
        return this;
    }

    @Override
    public SlideInAndRotationAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideInAndRotationAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public SlideInAndRotationAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
