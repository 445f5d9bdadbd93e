/* Stand-in for EasyAndroidAnimations (com.easyandroidanimations.library, seen obfuscated as a/b/c_2/d_2/e_2/f_2), which no registry serves: the animation base types, the fade-out and the parallel animator the code uses. */
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {
    public static final long DURATION_DEFAULT = 300;
    public static final long DURATION_SHORT = 100;
    public static final long DURATION_LONG = 500;

    protected View view;

    public abstract void animate();
}
