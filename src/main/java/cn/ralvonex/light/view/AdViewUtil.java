/*
 * Tracks the one "from" panel that was last made visible, so a later reset() can hide it. The
 * reference is static and weak, so it is shared across all callers but does not keep the view
 * alive.
 */
package cn.ralvonex.light.view;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows and hides the "from" panel of the note ad views. At most one panel stays open: opening one
 * remembers it, and reset() closes the one that is open.
 */
public class AdViewUtil {
    private static WeakReference<View> openFromContent;

    public static void setFromContentVisible(View fromContent, boolean visible) {
        if (fromContent == null) {
            return;
        }
        fromContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding any panel forgets the remembered one, whichever view that was; showing replaces
        // it with this view.
        openFromContent = visible ? new WeakReference<>(fromContent) : null;
    }

    public static void reset() {
        // The weak reference may already be cleared, in which case there is nothing to hide.
        View open = openFromContent == null ? null : openFromContent.get();
        if (open != null) {
            open.setVisibility(View.GONE);
        }
        openFromContent = null;
    }
}
