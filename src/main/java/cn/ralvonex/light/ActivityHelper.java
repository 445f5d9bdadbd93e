/*
 * Keeps an activity only if its class name contains the app's package name; otherwise the activity
 * is finished and false is returned.
 */
package cn.ralvonex.light;

import android.app.Activity;

public class ActivityHelper {
    static boolean check(Activity activity) {
        final String className = activity.getClass().getName();
        final String packageName = activity.getPackageName();

        if (className.indexOf(packageName) >= 0) {
            String appKey = className.substring(0, 1) + packageName;
            return true;
        }

        activity.finish();
        return false;
    }

}
