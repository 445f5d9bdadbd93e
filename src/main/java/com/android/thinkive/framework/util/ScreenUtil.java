/*
 * Every method reads the context's current display metrics afresh.
 */
package com.android.thinkive.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion for the keyboard framework.
 */
public class ScreenUtil {

    public static float dpToPx(Context context, float dp) {
        // For example, 2dp at density 3 gives 6.0px. Callers cast the result to int, which
        // truncates, so 1dp at density 1.5 becomes 1px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
