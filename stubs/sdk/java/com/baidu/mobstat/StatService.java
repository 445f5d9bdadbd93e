/*
 * Each method has an empty body and ignores its arguments, whereas Baidu's StatService sends page,
 * event and duration records.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Baidu Mobile Statistics (mtj-sdk). The served jar (4.0.7.6) is built without stack map frames
 * and fails verification when Robolectric instruments it, so the app gets this plain stand-in: statistics are
 * an outside service that records nothing here. Only the members the app calls.
 */
public class StatService {

    public static void autoTrace(Context context, boolean trackActivities, boolean trackFragments) {
    }

    public static void start(Context context) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
    }
}
