/*
 * Keeps one shared, eagerly created list of open activities; adding and removing are synchronized,
 * so callers on different threads see one consistent order.
 */
package cn.ralvonex.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open, in the order they were opened (the tab host adds itself when
 * created and removes itself when destroyed).
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so each activity appears at most once
        // and in the order it was first added.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
