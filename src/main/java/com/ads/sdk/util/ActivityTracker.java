/*
 * Tracks the foreground activity in a static field by registering as application lifecycle
 * callbacks: create and resume set it, and pause clears it. Creation also hands the activity to
 * SdkContext.updua, and the first resume that finds a listener in SdkContext.sdkl fires
 * onInitEvent(104) once per tracker.
 */
package com.ads.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.by.kp.SDKListener;
import com.by.kp.SdkContext;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every tracker writes the same slot; it is null between a pause and the next
     * resume.
     */
    public static Activity currentActivity;
    private boolean initNotified = false;

    public ActivityTracker(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ErrorLogger.log(533, new Object[]{activity});
        currentActivity = activity;
        if (currentActivity != null)
            SdkContext.updua(currentActivity);

    }


    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ErrorLogger.log(534, new Object[]{activity});
        currentActivity = activity;
        if (!initNotified) {
            SDKListener listener = SdkContext.sdkl;
            if (listener != null) {
                // The flag is set only when a listener exists, so resumes that happen before sdkl
                // is assigned leave the event pending.
                initNotified = true;
                listener.onInitEvent(104);
            }
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    public ActivityTracker(Activity activity) {

        activity.getApplication().registerActivityLifecycleCallbacks(this);
        currentActivity = activity;
    }
}
