/*
 * Static holder that SPManager.init fills with the application context; it stays null until init
 * runs.
 */
package com.pridelix.StreamPusher;

import android.content.Context;

/**
 * The application context of the stream pusher, set when the pusher is set up.
 */
public final class PusherContext {
    public static Context context;

    private PusherContext() {
    }
}
