/*
 * Sets and clears system UI visibility flags on the Activity's decor view. New flags are OR-ed
 * into the current ones and later masked out again, so flags set by other calls survive.
 */
package cn.ralvonex.light.reader.utils;

import android.app.Activity;
import android.view.View;

/**
 * 阅读界面的状态栏与导航栏：隐藏时内容布局不随之改变（stable），显示时恢复。
 */
public class SystemBarUtils {

    /**
     * Added with every hide but never cleared by the show methods. The layout therefore stays
     * stable, and later hides stay sticky.
     */
    private static final int STABLE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static void addFlags(Activity activity, int flags) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }

    private static void clearFlags(Activity activity, int flags) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }

    public static void hideStableStatusBar(Activity activity) {
        addFlags(activity, STABLE_FLAGS | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void showUnStableStatusBar(Activity activity) {
        // Clears only the fullscreen flag. LAYOUT_FULLSCREEN stays set, so content still lays out
        // under the status bar once the bar is shown again.
        clearFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void hideStableNavBar(Activity activity) {
        addFlags(activity, STABLE_FLAGS | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void showUnStableNavBar(Activity activity) {
        clearFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
