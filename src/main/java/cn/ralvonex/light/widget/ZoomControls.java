/*
 * Subclass of the platform ZoomControls that adds nothing; both constructors only pass their
 * arguments on to the platform class.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoom in / zoom out buttons of the picture viewer.
 */
public class ZoomControls extends android.widget.ZoomControls {

    public ZoomControls(Context context) {
        super(context);
    }

    public ZoomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
