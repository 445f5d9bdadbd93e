/*
 * Shows or hides a full-screen overlay view according to the user's night-mode setting, which is
 * read from stored configuration on each call. Night mode adds the caller's view to the given
 * WindowManager and day mode removes it. Removal only detaches the view passed in, so the instance
 * added at night must be passed again to switch back. A null WindowManager or view makes either
 * mode do nothing.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;

public class NightCoverViewUtils {

    public static void onNightModeChangedCoverView(Context context, WindowManager windowManager,
                                                   View view) {
        RalvonexUserConfiguration ralvonexUserConfiguration = (RalvonexUserConfiguration) UserConfigurationUtils
                .loadUserConfig(context, RalvonexUserConfigurationImpl.class);
        if (ralvonexUserConfiguration.isNightMode()) {
            toNight(context, windowManager, view);
        } else {
            toDay(windowManager, view);
        }
    }

    private static void toDay(WindowManager windowManager, View view) {
        if (null != windowManager && null != view) {
            try {
                // Removing a view that was never added throws; the catch only logs the stack
                // trace, so switching to day twice does not crash.
                windowManager.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void toNight(Context context, WindowManager windowManager, View view) {
        if (null != windowManager && null != view) {
            // MATCH_PARENT in both directions covers the whole window; FLAG_NOT_FOCUSABLE and
            // FLAG_NOT_TOUCHABLE let key input and touches pass to the windows below, and
            // TRANSLUCENT keeps the view's alpha so content shows through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            try {
                // Adding a view that is already added throws; the catch logs it so a repeated
                // night call does not crash.
                windowManager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
