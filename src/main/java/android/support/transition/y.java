/*
 * Overlay for views that forwards add and remove to the overlay view group held by its base class;
 * e() expects createFrom to return an instance of this class.
 */
package android.support.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

class y extends ViewOverlayApi14 implements ViewGroupOverlayImpl {
    y(Context context, ViewGroup hostView, View requestingView) {
        super(context, hostView, requestingView);
    }

    static y e(ViewGroup viewGroup) {
        return (y) ViewOverlayApi14.createFrom(viewGroup);
    }

    @Override
    public void add(@NonNull View view) {
        this.mOverlayViewGroup.add(view);
    }

    @Override
    public void remove(@NonNull View view) {
        this.mOverlayViewGroup.remove(view);
    }
}
