/*
 * The stream pusher SDK facade (com.pridelix.StreamPusher.sdk). What it drives (camera, encoders,
 * RTMP publisher) is not here: a plain stand-in that keeps its configuration and state and streams
 * nothing; a push that is asked for fails through the error listener.
 */
package com.pridelix.StreamPusher.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera preview of the pusher. */
public class SPSurfaceView extends SurfaceView {
    /**
     * Each constructor only forwards to SurfaceView; the view reaches the pusher through
     * SPConfig.setSurfaceView.
     */
    public SPSurfaceView(Context context) {
        super(context);
    }

    /**
     * The layout inflater uses the AttributeSet constructor, so the view can be declared in XML;
     * the next constructor adds a default style attribute.
     */
    public SPSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
