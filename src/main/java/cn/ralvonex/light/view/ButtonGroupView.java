/*
 * Builds a row of equally weighted RalvonexButtons, one per label, with a divider view between
 * neighbours, and keeps one of them selected. Each button's tag holds the value string at the same
 * index, and currentKey tracks the selected button's value. Labels and values come from XML
 * attributes or from string-array resources. Either way, the private setGroupArray rebuilds all
 * children and selects the first button without telling anyone. The select variants report the
 * change to the listener, while the setSelection variants change it with no callback.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 类似IOS页面上方两个按钮效果
 * 
 */
public class ButtonGroupView extends LinearLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ButtonGroupView";
    private boolean mSelectionEnabled = true;
    /**
     * Holds only the buttons, not the dividers, so an index here matches the index into the labels
     * and values.
     */
    private final List<RalvonexButton> buttons = new ArrayList<RalvonexButton>();
    /**
     * Searched by the String overloads of select and setSelection; its order must match the
     * buttons' tags.
     */
    private String[] buttonValues;
    private String currentKey = null;
    private OnGroupButtonSelectedEventListener listener;

    public ButtonGroupView(Context context) {
        super(context);
    }

    public ButtonGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.buttongroup);

        CharSequence[] labels = ta.getTextArray(R.styleable.buttongroup_button1_value);
        CharSequence[] values = ta.getTextArray(R.styleable.buttongroup_vaules);
        mSelectionEnabled = true;
        ta.recycle();

        // If either array is absent, the group stays empty and currentKey stays null.
        if (labels == null || values == null) {
            return;
        }

        buttonValues = new String[values.length];
        for (int i = 0; i < buttonValues.length; i++) {
            buttonValues[i] = values[i].toString();
        }

        setGroupArray(labels, values);

    }

    /**
     * 设置属性并调整显示的UI
     * 
     * @param labels
     * @param values
     */
    private void setGroupArray(CharSequence[] labels, CharSequence[] values) {

        LayoutParams tvParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams lineParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tvParam.weight = 1;
        tvParam.topMargin = 0;
        buttons.clear();
        this.removeAllViews();
        // values must have at least as many entries as labels, since values[i] is read for each
        // label.
        for (int i = 0; i < labels.length; i++) {
            RalvonexButton button = new RalvonexButton(getContext());
            button.setOnClickListener(this);
            initButtonView(button, false);
            // Ids run from 0, matching the index in buttons.
            button.setId(i);
            button.getButton().setText(labels[i]);
            button.getButton().setSingleLine();
            button.setTag(values[i]);
            button.getButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            addView(button, tvParam);
            // A divider follows every button but the last, so three labels give five children.
            if (i < labels.length - 1) {
                // 中间的虚线最好用imageview
                TextView divider = new TextView(getContext());
                divider.setBackgroundResource(R.drawable.button_group_divider);
                addView(divider, lineParam);
            }
            buttons.add(button);
        }
        // Selects the first button without a callback, so currentKey becomes values[0] and the
        // listener is not told. With no labels, buttons is empty and this returns null without
        // changing currentKey.
        setSelection(0);
        this.setBackgroundColor(getResources().getColor(StyleUtils.getTitleBarBgColorRes(getContext())));
    }

    private void initButtonView(RalvonexButton button, boolean selected) {
        button.setPadding(0, 0, 0, 0);
        button.setSelected(selected);
        StyleUtils.initUpbarButtonView(button.getButton());
    }

    private void selectButton(RalvonexButton item, boolean callback) {
        // When selection is disabled, the buttons keep their look but currentKey still moves to
        // the item's tag.
        if (mSelectionEnabled) {
            for (RalvonexButton button : buttons) {
                if (button != item) {
                    initButtonView(button, false);
                }
            }
            initButtonView(item, true);
        }

        if (callback) {
            // The listener fires even when the item was already selected; in that case lastKey
            // equals currentKey.
            String lastKey = currentKey;
            currentKey = item.getTag().toString();
            if (listener != null) {
                listener.onButtonSelected(lastKey, item, currentKey);
            }
        } else {
            currentKey = item.getTag().toString();
        }
    }

    public int getCount() {
        return buttons == null ? 0 : buttons.size();
    }

    public String getSelection() {
        return currentKey;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RalvonexButton) {
            selectButton((RalvonexButton) v, true);
        }
    }

    public void onNightModeChanged() {
        for (RalvonexButton button : buttons) {
            StyleUtils.initUpbarButtonView(button.getButton());
        }
        this.setBackgroundColor(getResources().getColor(StyleUtils.getTitleBarBgColorRes(getContext())));
    }

    public void refreshUI() {
        if (buttons != null) {
            for (RalvonexButton button : buttons) {
                initButtonView(button, button.isSelected());
            }
        }
        this.setBackgroundColor(getResources().getColor(StyleUtils.getTitleBarBgColorRes(getContext())));
    }

    public RalvonexButton select(int index) {
        if (buttons == null || index < 0 || index >= buttons.size()) {
            return null;
        }

        RalvonexButton button = buttons.get(index);
        selectButton(button, true);
        return button;
    }

    public void setGroupArray(int labelArrayId, int valueArrayId) {
        String[] labels = getResources().getStringArray(labelArrayId);
        buttonValues = getResources().getStringArray(valueArrayId);
        // With an empty label array the rebuild selects nothing, so the key stays null; otherwise
        // setSelection(0) sets it to the first value.
        currentKey = null;
        setGroupArray(labels, buttonValues);
    }

    public void setOnButtonSelectedEventListener(OnGroupButtonSelectedEventListener listener) {
        this.listener = listener;
    }

    public RalvonexButton setSelection(int index) {
        if (buttons == null || index < 0 || index >= buttons.size()) {
            return null;
        }

        RalvonexButton button = buttons.get(index);
        selectButton(button, false);
        return button;

    }

    public RalvonexButton select(String key) {
        if (buttonValues == null || buttonValues.length == 0) {
            return null;
        }
        int index = -1;
        // The scan does not stop at a match, so with duplicate values the last one wins: values
        // {"a","b","a"} and key "a" give index 2. A null key matches nothing, so null is returned.
        for (int i = 0; i < buttonValues.length; i++) {
            if (buttonValues[i].equals(key)) {
                index = i;
            }
        }
        if (index < 0) {
            return null;
        } else {
            return select(index);
        }
    }

    public RalvonexButton setSelection(String key) {
        if (buttonValues == null || buttonValues.length == 0) {
            return null;
        }
        int index = -1;

        for (int i = 0; i < buttonValues.length; i++) {
            if (buttonValues[i].equals(key)) {
                index = i;
            }
        }
        if (index < 0) {
            return null;
        } else {
            return setSelection(index);
        }
    }

    public interface OnGroupButtonSelectedEventListener {
        void onButtonSelected(String lastKey, RalvonexButton v, String currentKey);
    }

}
