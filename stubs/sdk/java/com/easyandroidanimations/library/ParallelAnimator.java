/* Stand-in for EasyAndroidAnimations (com.easyandroidanimations.library, seen obfuscated as a/b/c_2/d_2/e_2/f_2), which no registry serves: the animation base types, the fade-out and the parallel animator the code uses. */
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/** Plays several combinable animations together; the listener hears when all have ended. */
public class ParallelAnimator {
    private final List<Combinable> animations = new ArrayList<Combinable>();
    private ParallelAnimatorListener listener;

    public ParallelAnimator add(Combinable animation) {
        animations.add(animation);
        return this;
    }

    public ParallelAnimator setListener(ParallelAnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void animate() {
        AnimatorSet parallel = new AnimatorSet();
        List<Animator> sets = new ArrayList<Animator>();
        for (Combinable c : animations) {
            sets.add(c.getAnimatorSet());
        }
        parallel.playTogether(sets);
        parallel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(ParallelAnimator.this);
                }
            }
        });
        parallel.start();
    }
}
