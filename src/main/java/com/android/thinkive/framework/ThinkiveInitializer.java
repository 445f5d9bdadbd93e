/*
 * An eager singleton holding the application context. initialize must run before getContext, which
 * returns null until then.
 */
package com.android.thinkive.framework;

import android.content.Context;

/**
 * Holds the application context the framework works with; initialize it once at start.
 */
public class ThinkiveInitializer {

    private static final ThinkiveInitializer INSTANCE = new ThinkiveInitializer();

    private Context context;

    public static ThinkiveInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Keeping the application context instead of the one passed in avoids holding an activity;
        // a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
