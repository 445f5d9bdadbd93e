/*
 * A tip label that applies a fixed text size, padding and background, and picks its text color
 * from the user's night-mode setting. Every constructor runs init. onNightModeChanged can be
 * called again later to refresh the colors after the mode switches.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.util.ContextUtils;

public class TipTextView extends TextView {
    public TipTextView(Context context) {
        super(context);
        init();
    }

    public TipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Text supplied by the caller or by XML is kept. Only an empty label falls back to the
        // default tip string.
        if (TextUtils.isEmpty(getText().toString())) {
            setText(R.string.mytianya_tip_text);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // The 16dp value is converted to pixels so the padding scales with screen density.
        int padding = ContextUtils.dip2px(getContext(), 16);
        setPadding(padding, padding, padding, padding);
        onNightModeChanged();
    }

    public void onNightModeChanged() {
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(getContext());
        setBackgroundColor(getResources().getColor(R.color.tip_textview_bg_color));
        // A missing configuration counts as day mode and gives white text. The background color is
        // the same in both modes.
        if (config == null || !config.isNightMode()) {
            setTextColor(Color.WHITE);
        } else {
            setTextColor(getResources().getColor(R.color.tip_text_color_night));
        }
    }
}
