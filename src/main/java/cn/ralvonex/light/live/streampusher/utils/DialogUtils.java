/*
 * Converts dp to pixels for code that sizes dialog and indicator views in code.
 */
package cn.ralvonex.light.live.streampusher.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size helpers for dialogs and indicators.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * dp to whole pixels on the given resources' display.
     */
    public static int dpToPx(float dp, Resources resources) {
        // Truncated, not rounded: 1dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
