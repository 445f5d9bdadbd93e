/*
 * Slides a view in from just beyond one edge to its current position, using direction 1 for left,
 * 2 for right, 3 for top and 4 for bottom. Each getAnimatorSet call reads the view's screen
 * location and current X or Y and builds the start offset from them. Clipping is turned off on the
 * root view, the view becomes visible when the slide starts, and the listener is told when it
 * ends. Defaults are direction 1 and 500 ms.
 */
package cn.ralvonex.light.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.Combinable;

public class SlideInAnimation extends Animation implements Combinable {
    long duration;
    TimeInterpolator interpolator;
    AnimationListener listener;
    View view;
    /**
     * 1 left, 2 right, 3 top, 4 bottom; only these build an animator.
     */
    int direction;

    public SlideInAnimation(View view) {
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
        ObjectAnimator animator = null;
        // The root view is cast to ViewGroup, and clipping is disabled so the view can be drawn
        // outside its bounds while it moves.
        ViewGroup parent = (ViewGroup) view.getRootView();
        parent.setClipChildren(false);
        int[] location = new int[2];
        // Screen position gives the distance needed to place the view past the left or top edge.
        view.getLocationOnScreen(location);
        switch (direction) {
            case 1:
                // Example: screen x 100 and width 200 give a start X of -300, shifting the view
                // 300 px left of where a 0 X would put it.
                animator = ObjectAnimator.ofFloat(view, View.X, -location[0] - view.getWidth(), view.getX());
                break;
            case 2:
                // Starts at the root view's right coordinate.
                animator = ObjectAnimator.ofFloat(view, View.X, parent.getRight(), view.getX());
                break;
            case 3:
                // Same as the left case, using screen y and height.
                animator = ObjectAnimator.ofFloat(view, View.Y, -location[1] - view.getHeight(), view.getY());
                break;
            case 4:
                animator = ObjectAnimator.ofFloat(view, View.Y, parent.getBottom(), view.getY());
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideInAnimation.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Makes a hidden view appear as the slide begins rather than at its end position.
                view.setVisibility(View.VISIBLE);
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


    public SlideInAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    @Override
    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SlideInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public SlideInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
