/*
 * Stores the application context from the first non-null context passed to init and starts Logger
 * with it; later init calls change nothing, and getContext returns null until the first such call.
 */
package com.renvavan.mediaplayer.sdk.core.utils.log;

import android.content.Context;

/**
 * Keeps the application context the SDK's helpers use; set once when a player view is made.
 */
public final class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    private Context appContext;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            Logger.init(appContext);
        }
    }

    public Context getContext() {
        return appContext;
    }
}
