/*
 * Picks a font size from the screen's pixel width, and applies a size in sp to a TextView with
 * line spacing scaled to match; the two-argument overload takes that size from the user
 * configuration.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.ralvonex.config.UserConfigurationUtils;

public class RalvonexTextViewUtils {

    // 根据屏幕宽度选择适当的字体大小
    public static int adjustFontSize(Context context) {
        int screenWidth;
        try {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            // If the display metrics can't be read, the mid-range size 18 is returned.
            return 18;
        }
        // Each branch takes the first upper bound the width fits under; for example, 720 px passes
        // 540 and fails 800, giving 18.
        if (screenWidth <= 240) {
            return 10;
        } else if (screenWidth <= 320) {
            return 12;
        } else if (screenWidth <= 480) {
            return 14;
        } else if (screenWidth <= 540) {
            return 16;
        } else if (screenWidth <= 800) {
            return 18;
        } else {
            return 20;
        }
    }

    public static void changeTextViewTextsize(Context context, TextView textView) {
        changeTextViewTextsize(context, textView, UserConfigurationUtils.getConfig(context).getFontSize());

    }

    public static void changeTextViewTextsize(final Context context, final TextView textview, final int textsize) {
        if (textview == null)
            return;
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        // The spacing multiplier is textsize/16 on top of 1 px of extra spacing, so size 16 gives
        // a factor of 1.0 and size 20 gives 1.25.
        textview.setLineSpacing(1, (float) textsize / 16);
    }
}
