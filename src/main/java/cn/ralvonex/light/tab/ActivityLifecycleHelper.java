/*
 * Keeps static, synchronized bookkeeping of host activities. onActivityCreated appends a weak
 * reference, and onActivityResumed replaces the single last-resumed reference. onActivityDestroyed
 * removes the destroyed activity from both. Because the references are weak, holding them here
 * does not keep a destroyed activity in memory.
 */
package cn.ralvonex.light.tab;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the lifecycle of the tab host activities: which are alive and which one was resumed last.
 */
public class ActivityLifecycleHelper {

    private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();

    private static WeakReference<Activity> sResumed;

    public static synchronized void onActivityCreated(Activity activity) {
        sActivities.add(new WeakReference<Activity>(activity));
    }

    public static synchronized void onActivityResumed(Activity activity) {
        sResumed = new WeakReference<Activity>(activity);
    }

    public static synchronized void onActivityDestroyed(Activity activity) {
        // Walks backwards so that removing an index does not shift entries still to be checked;
        // references already cleared by the collector are dropped in the same pass.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (a == null || a == activity) {
                sActivities.remove(i);
            }
        }
        // Clears the resumed reference only if it still points at the destroyed activity, so
        // destroying an older activity keeps a newer resumed one.
        if (sResumed != null && sResumed.get() == activity) {
            sResumed = null;
        }
    }
}
