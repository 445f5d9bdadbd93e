/* Stand-in for EasyAndroidAnimations (com.easyandroidanimations.library, seen obfuscated as a/b/c_2/d_2/e_2/f_2), which no registry serves: the animation base types, the fade-out and the parallel animator the code uses. */
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fades the view out, then hides it and restores its alpha. */
public class FadeOutAnimation extends Animation implements Combinable {
    private long duration = DURATION_DEFAULT;
    private AnimationListener listener;

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(FadeOutAnimation.this);
                }
            }
        });
        return set;
    }

    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
