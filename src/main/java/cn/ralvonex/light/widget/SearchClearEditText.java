/*
 * Clear-button search field that can restyle itself for night mode.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.custom.ClearEditText;
import cn.ralvonex.light.util.StyleUtils;

/**
 * Search input with a clear button, drawn in the day or night style.
 */
public class SearchClearEditText extends ClearEditText {

    public SearchClearEditText(Context context) {
        super(context);
    }

    public SearchClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after a day or night mode switch; it reapplies the background and text colour that
     * StyleUtils picks for the current mode.
     */
    public void onNightModeChanged() {
        setBackgroundResource(StyleUtils.getSearchClearEditTextBackground(getContext()));
        setTextColor(StyleUtils.getColor(getContext(), R.color.color_aaaaaa, R.color.color_333333));
    }
}
