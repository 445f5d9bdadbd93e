/*
 * Reads sizes from the application context's resources. dp and sp are converted to pixels with the
 * current display metrics, and system bar heights are looked up by the platform's dimension names.
 * getScreenSize is the only call that needs an Activity, because it reads that window's display.
 */
package cn.ralvonex.light.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.ralvonex.QingApplication;

/**
 * 屏幕尺寸与单位换算（用应用的 Context）。
 */
public class ScreenUtils {

    private static Context getContext() {
        return QingApplication.getsContext();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // The cast truncates the result. For example, density 1.5 and 3 dp give 4.5, which is
        // returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    /**
     * @return {宽, 高}（像素）
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and in that case 0
        // pixels is returned.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
