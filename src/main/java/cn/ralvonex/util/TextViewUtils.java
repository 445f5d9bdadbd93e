/*
 * Applies the user's configured font size to TextViews; the configuration-reading overloads fetch
 * the size and delegate to the overload taking an explicit size.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;

import java.util.List;

public class TextViewUtils {

    public static void changeTextViewTextsize(Context context, TextView textView) {


        UserConfiguration config = UserConfigurationUtils.getConfig(context);

        // With no configuration the view keeps its current size.
        if (config != null) {

            int textSize = config.getFontSize();
            changeTextViewTextsize(context, textView, textSize);
        }
    }


    public static void changeTextViewTextsize(Context context, TextView textView, int textSize) {

        if (textView == null) {
            return;
        }

        // Size is in sp, and line spacing scales from a base of 16: 16 sp gives a multiplier of
        // 1.0, 20 gives 1.25 and 12 gives 0.75, plus 1 px extra.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setLineSpacing(1.0f, textSize / 16.0f);
    }

    public static void changeTextViewTextsize(Context context, List<TextView> textViews) {

        if (textViews == null) {
            return;
        }

        // Null entries in the list reach the explicit-size overload, whose null check skips them.
        for (TextView textView : textViews) {
            TextViewUtils.changeTextViewTextsize(context, textView);
        }
    }
}
