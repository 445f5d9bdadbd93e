/*
 * Overlay backed by the platform ViewGroupOverlay, available from API 18. The overlay is fetched
 * once in the constructor, and each add, remove and clear passes its argument straight to it.
 */
package android.support.transition;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

@RequiresApi(18)
class z implements ViewGroupOverlayImpl {
    private final ViewGroupOverlay a;

    z(@NonNull ViewGroup viewGroup) {
        this.a = viewGroup.getOverlay();
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        this.a.add(drawable);
    }

    @Override
    public void add(@NonNull View view) {
        this.a.add(view);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        this.a.remove(drawable);
    }

    @Override
    public void remove(@NonNull View view) {
        this.a.remove(view);
    }

    @Override
    public void clear() {
        this.a.clear();
    }
}
