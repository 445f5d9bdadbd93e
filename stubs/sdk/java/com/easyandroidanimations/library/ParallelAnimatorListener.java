/* Stand-in for EasyAndroidAnimations (com.easyandroidanimations.library, seen obfuscated as a/b/c_2/d_2/e_2/f_2), which no registry serves: the animation base types, the fade-out and the parallel animator the code uses. */
package com.easyandroidanimations.library;

public interface ParallelAnimatorListener {
    void onAnimationEnd(ParallelAnimator parallelAnimator);
}
