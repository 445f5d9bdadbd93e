/*
 * Keeps process-wide static references to the main, current and account activities plus an exit
 * flag, each held in an AtomicReference so a write on one thread is seen by reads on another.
 * Callers set a slot when an activity becomes relevant and later pass that same instance to the
 * matching clear or remove method. The slot is emptied only if it still holds that exact instance,
 * so the late teardown of an old activity cannot wipe out a newer one.
 */
package cn.ralvonex.light.module;

import android.app.Activity;

import cn.ralvonex.light.MainActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 类功能描述:全局保存主界面、当前界面、账号界面的引用以及退出状态
 */

public class ApplicationContext {

    public final static String TAG = "AppContext";

    public final static ApplicationContext instance = new ApplicationContext();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, the number of milliseconds in one day.
     */
    public static long EXPIRES_TIME = 24 * 60 * 60 * 1000;

    public static boolean Connected = false;

    private static AtomicReference<Boolean> readyToExitReference = new AtomicReference<Boolean>(
            Boolean.FALSE);

    private static AtomicReference<MainActivity> mainActivityReference = new AtomicReference<MainActivity>();

    private static AtomicReference<Activity> currentActivityReference = new AtomicReference<Activity>();

    private static AtomicReference<Activity> accountActivityReference = new AtomicReference<Activity>();

    private ApplicationContext() {
    }

    public static void clearMainActivity(MainActivity activity) {
        Activity mainActivity = mainActivityReference.get();
        // The comparison is by identity: if A was replaced by B through setMainActivity, then
        // clearMainActivity(A) leaves B in place.
        if (mainActivity != null && mainActivity == activity) {
            mainActivityReference.set(null);
        }
    }

    public static Activity getAccountActivity() {
        return accountActivityReference.get();
    }

    public static Activity getCurrentActivity() {
        return currentActivityReference.get();
    }

    public static MainActivity getMainActivity() {
        return mainActivityReference.get();
    }

    public static boolean isReadyToExit() {
        Boolean readyToExit = readyToExitReference.get();
        // The reference starts at FALSE and setReadyToExit boxes a primitive, so null never comes
        // from this class; it is still treated as false.
        if (readyToExit == null) {
            return false;
        }
        return readyToExit.booleanValue();
    }

    public static void removeAccountActivity(Activity activity) {
        Activity reference = accountActivityReference.get();
        // Same identity rule as clearMainActivity: a stale activity cannot clear a newer one.
        if (reference != null && reference == activity) {
            accountActivityReference.set(null);
        }
    }

    public static void removeCurrentActivity(Activity activity) {
        Activity reference = currentActivityReference.get();
        if (reference != null && reference == activity) {
            currentActivityReference.set(null);
        }
    }

    public static void setAccountActivity(Activity activity) {
        accountActivityReference.set(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivityReference.set(activity);
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivityReference.set(activity);
    }

    public static void setReadyToExit(boolean readyToExit) {
        readyToExitReference.set(readyToExit);
    }
}
