/*
 * Chooses the Typeface for app text from the user's configured text style, loading font files
 * bundled in assets. getTextTypeface reads the configuration through UserConfigurationUtils,
 * compares the mode string against four TextStyleModeEnum values and calls the matching getter.
 * Every getter except getDefaultStyle builds a new Typeface from its asset file on each call, with
 * no caching.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.graphics.Typeface;

import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.option.TextStyleModeEnum;

public class TextStyleUtil {

    static final String tag = "TextStyleUtil";

    public static Typeface getArialStyle(Context context) {
        // Asset file names must match exactly, including case, as in "fangzheng.TTF".
        return Typeface.createFromAsset(context.getAssets(), "Arial.ttf");
    }


    public static Typeface getBoldStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "bold.ttc");
    }

    public static Typeface getCircularBlackStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "circularblack.ttc");
    }

    public static Typeface getDefaultStyle(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getFangZhengStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
    }

    public static Typeface getHollyStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "holly.otf");
    }

    public static Typeface getMicrosoftStyle(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "microsoft.ttf");
    }

    public static Typeface getTextTypeface(Context context) {

        UserConfiguration           config = UserConfigurationUtils.getConfig(context);
        Typeface                    typeface;

        // Without a configuration, or with a mode other than Aril, FangZheng, Holly or Microsoft,
        // the system default typeface is used.
        if (config != null) {

            // Modes are compared by their to() strings rather than by enum identity.
            String mode = config.getTextStyleModeEnum().to();

            if (mode.equals(TextStyleModeEnum.Aril.to())) {

                typeface = TextStyleUtil.getArialStyle(context);
                return typeface;

            } else if (mode.equals(TextStyleModeEnum.FangZheng.to())) {

                typeface = TextStyleUtil.getFangZhengStyle(context);
                return typeface;
            } else if (mode.equals(TextStyleModeEnum.Holly.to())) {

                typeface = TextStyleUtil.getHollyStyle(context);
                return typeface;
            } else if (mode.equals(TextStyleModeEnum.Microsoft.to())) {

                typeface = TextStyleUtil.getMicrosoftStyle(context);
                return typeface;
            }
        }

        typeface = TextStyleUtil.getDefaultStyle(context);

        return typeface;

    }
}
