/*
 * Creates a translation animation for a view and keeps enough state that a later call can resume
 * an interrupted run. a() picks start translations, using a position saved in the
 * transition_position tag when an earlier run was cancelled. It sets the view to those
 * translations and returns null when start and end match. The listener clears that tag on creation
 * and writes the current position back on cancel. It also restores the terminal translation on end
 * and while paused.
 */
package android.support.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

class x {

    static Animator a(View view, TransitionValues values, int endX, int endY, float startX, float startY, float endX2, float endY2, TimeInterpolator interpolator) {
        float terminalX = view.getTranslationX();
        float terminalY = view.getTranslationY();
        int[] position = (int[]) values.view.getTag(R.id.transition_position);
        if (position != null) {
            // Example: with endX 100, terminalX 0 and a saved position of 112, startX becomes 12,
            // so the view continues from where the cancelled run left it.
            startX = ((float) (position[0] - endX)) + terminalX;
            startY = ((float) (position[1] - endY)) + terminalY;
        }
        // startPosX is the position the view occupies at the start translation, measured against
        // its terminal translation.
        int startPosX = endX + Math.round(startX - terminalX);
        int startPosY = endY + Math.round(startY - terminalY);
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        // The view is already set to the start translation before this check, so a null return
        // still leaves it moved.
        if (startX == endX2 && startY == endY2) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX2), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY2));
        a listener = new a(view, values.view, startPosX, startPosY, terminalX, terminalY);
        animator.addListener(listener);
        AnimatorUtils.addPauseListener(animator, listener);
        animator.setInterpolator(interpolator);
        return animator;
    }

    private static class a extends AnimatorListenerAdapter {
        private float f;
        private float g;
        private final View b;
        private final View a;
        private final int c;
        private final int d;
        private final float h;
        private final float i;
        private int[] e;

        a(View view, View tagView, int x, int y, float terminalX, float terminalY) {
            this.b = view;
            this.a = tagView;
            // c and d hold the position minus the current start translation, so adding any later
            // translation gives the live position; for example, x 130 with translation 30 gives c
            // 100.
            this.c = x - Math.round(view.getTranslationX());
            this.d = y - Math.round(view.getTranslationY());
            this.h = terminalX;
            this.i = terminalY;
            int[] tag = (int[]) tagView.getTag(R.id.transition_position);
            this.e = tag;
            // Clearing the tag stops a stale position from being reused; the array is kept so
            // cancel can refill it.
            if (tag != null) {
                tagView.setTag(R.id.transition_position, null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (this.e == null) {
                this.e = new int[2];
            }
            int[] iArr = this.e;
            iArr[0] = Math.round(((float) this.c) + this.b.getTranslationX());
            iArr = this.e;
            iArr[1] = Math.round(((float) this.d) + this.b.getTranslationY());
            this.a.setTag(R.id.transition_position, this.e);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            this.b.setTranslationX(this.h);
            this.b.setTranslationY(this.i);
        }

        @Override
        public void onAnimationPause(Animator animation) {
            this.f = this.b.getTranslationX();
            this.g = this.b.getTranslationY();
            this.b.setTranslationX(this.h);
            this.b.setTranslationY(this.i);
        }

        @Override
        public void onAnimationResume(Animator animation) {
            this.b.setTranslationX(this.f);
            this.b.setTranslationY(this.g);
        }
    }
}
