/*
 * Slides a view out toward one edge by animating its translation, using the same direction codes
 * as SlideInAnimation. When the slide ends it hides the view and moves it back to where it started
 * so it can be shown again. On the X9077 device name or API 24 and above it restores the saved Y
 * and translation X directly; elsewhere it reverses the slide animator. Defaults are direction 1
 * and 500 ms.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.Combinable;

public class SlideOutAnimation extends Animation implements Combinable {
    long duration;
    /**
     * Y recorded each time a set is built, restored on the direct path.
     */
    float y;
    TimeInterpolator interpolator;
    AnimationListener listener;
    View view;
    int direction;
    /**
     * Kept in a field so the end listener can reverse it.
     */
    ValueAnimator slideAnim;

    public SlideOutAnimation(View view) {
        this.view = view;
        this.direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        ViewGroup parent = (ViewGroup) view.getRootView();
        parent.setClipChildren(false);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Saved before the slide so the end listener can undo it.
        y = view.getY();
        final float translationX = view.getTranslationX();

        switch (direction) {
            case 1:
                // Example: with translation 0, screen x 100 and width 200, the target translation
                // is -300.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -location[0] - view.getWidth());
                break;
            case 2:
                // Translation equal to the root's right coordinate pushes the view past the right
                // edge.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, parent.getRight());
                break;
            case 3:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -location[1] - view.getHeight());
                break;
            case 4:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, parent.getBottom());
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden first, so restoring the position is not visible.
                view.setVisibility(View.INVISIBLE);
                if (Build.DEVICE.equals("X9077") || Build.VERSION.SDK_INT >= 24) {
                    // 该机型及 7.0 以上不调用 reverse(), 直接恢复位置
                    view.setY(y);   // 恢复原来的位置
                    view.setTranslationX(translationX);
                } else {
                    // Replays the slide backward while the view is invisible, returning it to its
                    // start.
                    slideAnim.reverse();
                }
                // The listener runs after the restore step has been set in motion.
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideOutAnimation.this);
                }
            }
        });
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


    public SlideOutAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    @Override
    public SlideOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public SlideOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
