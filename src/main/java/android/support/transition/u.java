/*
 * Builds a static image copy of a view for transitions, and offers two small animation helpers.
 * a() composes a matrix that takes the view's content into scene-root coordinates, offset by the
 * snapshot parent's scroll. It uses that matrix both to place the copy and, through b(), to draw
 * the bitmap. b() may briefly move a detached view into the scene root's overlay so it can be
 * drawn. The three static flags are fixed once from the SDK level when the class loads.
 */
package android.support.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class u {

    // View.isAttachedToWindow() is available
    private static final boolean a;

    // ViewGroup.getOverlay() is available
    private static final boolean b;

    // Bitmap.createBitmap(Picture) is available
    private static final boolean c;

    static {
        // The flags gate calls by API level: 19 for attachment checks, 18 for overlays, 28 for
        // drawing through a Picture.
        int sdk = Build.VERSION.SDK_INT;
        a = sdk >= 19;
        b = sdk >= 18;
        c = sdk >= 28;
    }

    static View a(ViewGroup sceneRoot, View view, View snapshotParent) {
        Matrix matrix = new Matrix();
        // Starting from the negative scroll of snapshotParent cancels that parent's scroll offset
        // before the view's matrix is taken to window space and then back into sceneRoot space.
        matrix.setTranslate((float) (-snapshotParent.getScrollX()), (float) (-snapshotParent.getScrollY()));
        ViewUtils.transformMatrixToGlobal(view, matrix);
        ViewUtils.transformMatrixToLocal(sceneRoot, matrix);
        // The view's own rectangle, mapped through the matrix, gives its bounds in scene-root
        // coordinates; rounded to whole pixels, these become the ImageView's layout bounds.
        RectF bounds = new RectF(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
        matrix.mapRect(bounds);
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);
        ImageView view2 = new ImageView(view.getContext());
        view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null bitmap leaves the ImageView empty, but it is still measured and laid out at the
        // same bounds.
        Bitmap bitmap = b(view, matrix, bounds, sceneRoot);
        if (bitmap != null) {
            view2.setImageBitmap(bitmap);
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the copy is forced to exactly the rounded bounds
        // size.
        view2.measure(View.MeasureSpec.makeMeasureSpec(right - left, 1073741824), View.MeasureSpec.makeMeasureSpec(bottom - top, 1073741824));
        view2.layout(left, top, right, bottom);
        return view2;
    }

    /**
     * Returns null when the view and the scene root are both detached, or when either rounded side
     * is zero or less. Below SDK 19 the view is treated as attached, so the overlay path is
     * skipped.
     */
    private static Bitmap b(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
        boolean detached = false;
        boolean sceneRootAttached = false;
        int parentWidth = 0;
        int parentHeight = 0;
        ViewGroup parent = null;
        int index = 0;
        if (a) {
            detached = !view.isAttachedToWindow();
            if (sceneRoot != null) {
                sceneRootAttached = sceneRoot.isAttachedToWindow();
            }
        }
        if (b && detached) {
            if (!sceneRootAttached) {
                return null;
            }
            // temporarily move the detached view into the scene root's overlay so it can be drawn
            parent = (ViewGroup) view.getParent();
            // The index is kept so the view can return to the same slot among its siblings
            // afterward; the parent must be a ViewGroup.
            index = parent.indexOfChild(view);
            sceneRoot.getOverlay().add(view);
        }
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        Object bitmap = null;
        if (width > 0) {
            if (height > 0) {
                // limit the bitmap to at most 1048576 pixels
                float scale = Math.min(1.0f, 1048576.0f / ((float) (width * height)));
                // Example: 2048 by 1024 is 2097152 pixels, so scale is 0.5 and the bitmap is 1024
                // by 512; smaller views keep scale 1.
                parentWidth = Math.round(((float) width) * scale);
                parentHeight = Math.round(((float) height) * scale);
                // Shifting by the bounds' top-left first moves the content to the bitmap origin;
                // the scale applied after shrinks the whole image around that origin.
                matrix.postTranslate(-bounds.left, -bounds.top);
                matrix.postScale(scale, scale);
                // On SDK 28 and up the drawing is recorded into a Picture and turned into a
                // bitmap; below that it is drawn straight into a software ARGB_8888 bitmap.
                if (c) {
                    Picture picture = new Picture();
                    Canvas canvas = picture.beginRecording(parentWidth, parentHeight);
                    canvas.concat(matrix);
                    view.draw(canvas);
                    picture.endRecording();
                    bitmap = Bitmap.createBitmap(picture);
                } else {
                    bitmap = Bitmap.createBitmap(parentWidth, parentHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas((Bitmap) bitmap);
                    canvas2.concat(matrix);
                    view.draw(canvas2);
                }
            }
        }
        // Puts the view back in its old parent at its old index; this runs whether or not a bitmap
        // was made.
        if (b && detached) {
            sceneRoot.getOverlay().remove(view);
            parent.addView(view, index);
        }
        return (Bitmap) bitmap;
    }

    /**
     * Returns the other argument when one is null, so two nulls give null; otherwise it wraps both
     * in a set that starts them together.
     */
    static Animator c(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        }
        if (animator2 == null) {
            return animator1;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{animator1, animator2});
        return animatorSet;
    }

    /**
     * Interpolates each of a matrix's nine values linearly; for example, fraction 0.25 with start
     * 0 and end 4 gives 1. The same arrays and Matrix instance are reused on every call, so a
     * caller that keeps a result must copy it.
     */
    static class a implements TypeEvaluator<Matrix> {
        final float[] a = new float[9];
        final float[] b = new float[9];
        final Matrix c = new Matrix();

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            startValue.getValues(this.a);
            endValue.getValues(this.b);
            for (int i = 0; i < 9; i++) {
                // b is overwritten in place with the result, which works because each end value is
                // read before it is replaced.
                this.b[i] = this.a[i] + (fraction * (this.b[i] - this.a[i]));
            }
            this.c.setValues(this.b);
            return this.c;
        }
    }
}
