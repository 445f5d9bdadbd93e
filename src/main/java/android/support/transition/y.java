package android.support.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * a0 built on e0. e casts the e0 lookup to y, so any other e0 subtype throws ClassCastException.
 */
class y extends e0 implements a0 {
    y(Context context, ViewGroup hostView, View requestingView) {
        super(context, hostView, requestingView);
    }

    static y e(ViewGroup viewGroup) {
        return (y) e0.c(viewGroup);
    }

    @Override
    public void add(@NonNull View view) {
        this.a.add(view);
    }

    @Override
    public void remove(@NonNull View view) {
        this.a.remove(view);
    }
}
