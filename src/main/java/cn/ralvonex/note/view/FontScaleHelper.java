/*
 * Steps the note font size up or down by one entry in a list of numeric size strings, but only
 * when the user configuration allows font zooming. The current size is read through
 * UserConfigurationUtils and its neighbour is looked up in the array. The result is saved under
 * "notefontsize", and then EventHandlerManager is told that the options changed. At either end of
 * the list a toast is shown instead.
 */
package cn.ralvonex.note.view;

import android.content.Context;
import android.widget.Toast;

import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.facade.R;
import cn.ralvonex.module.EventHandlerManager;

class FontScaleHelper {

    /**
     * Sentinel returned when no neighbour exists, so no real size entry may parse to this value.
     */
    private static final int NO_FONTSIZE = -1;

    private static final int NEXT_FONTSIZE = 1;

    private static final int PRE_FONTSIZE = 2;

    private final String[] mFontArray;

    private final Context mContext;

    public FontScaleHelper(Context context, String[] fontArray) {
        mFontArray = fontArray;
        mContext = context;
    }

    /**
     * Finds the entry equal to currentStyle, ignoring case, and parses its neighbour in the chosen
     * direction. With {"14","16","18"} and "16", NEXT gives 18 and PRE gives 14. "18" with NEXT,
     * or a size absent from the array, gives -1.
     */
    private int getFontSize(String[] fontArray, String currentStyle, int selectStyle) {
        int fontSize = fontArray.length;
        int fontStyle;
        for (int i = 0; i < fontSize; i++) {
            if (fontArray[i].equalsIgnoreCase(currentStyle) == true) {
                if ((selectStyle == NEXT_FONTSIZE) && ((i + 1) < fontSize)) {
                    fontStyle = Integer.parseInt(fontArray[i + 1]);
                    return fontStyle;
                }
                if ((selectStyle == PRE_FONTSIZE) && ((i - 1) >= 0)) {
                    fontStyle = Integer.parseInt(fontArray[i - 1]);
                    return fontStyle;
                }
            }
        }
        return NO_FONTSIZE;
    }

    public boolean zoomIn() {
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        if (config.isZoomFont()) {
            int fontSize = config.getFontSize();
            int idx = getFontSize(mFontArray, String.valueOf(fontSize), NEXT_FONTSIZE);
            if (idx != NO_FONTSIZE) {
                UserConfigurationUtils.saveConfig(mContext, "notefontsize", String.valueOf(idx));
                EventHandlerManager.getInstance().notifyOptionSettingChanged(0);
            } else {
                Toast.makeText(mContext, R.string.islargestfontsize, Toast.LENGTH_SHORT)
                        .show();
            }
            // Returns true whenever zooming is enabled, even when the size was already at an end
            // and nothing changed; false means zooming is off in the configuration.
            return true;
        }
        return false;
    }

    public boolean zoomOut() {
        UserConfiguration config = UserConfigurationUtils.getConfig(mContext);
        if (config.isZoomFont()) {
            int fontSize = config.getFontSize();
            int idx = getFontSize(mFontArray, String.valueOf(fontSize), PRE_FONTSIZE);
            if (idx != NO_FONTSIZE) {
                UserConfigurationUtils.saveConfig(mContext, "notefontsize", String.valueOf(idx));
                EventHandlerManager.getInstance().notifyOptionSettingChanged(0);
            } else {
                Toast.makeText(mContext, R.string.issmallestfontsize, Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        }
        return false;
    }

}
