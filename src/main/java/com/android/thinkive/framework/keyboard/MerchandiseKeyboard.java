package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

/**
 * Keyboard for prices and quantities: digits, the decimal point, "00", delete, clear, hide and
 * confirm.
 */
public class MerchandiseKeyboard extends BaseKeyboard implements OnClickListener {

    /** Key codes row by row: a character code, or a negative control code. */
    private static final int[][] KEY_CODES = {
            {'1', '2', '3', -5},
            {'4', '5', '6', -2},
            {'7', '8', '9', -4},
            {-26, '0', -27, -3}};

    private static final String[][] KEY_LABELS = {
            {"1", "2", "3", "删除"},
            {"4", "5", "6", "清空"},
            {"7", "8", "9", "隐藏"},
            {".", "0", "00", "确定"}};

    private final LinearLayout rootLayout;
    private KeyboardEventListener eventListener;

    public MerchandiseKeyboard(Context context) {
        rootLayout = buildKeyGrid(context, KEY_CODES, KEY_LABELS);
        styleKeyGrid(rootLayout, this);
    }

    @Override
    public void setTheme(short theme) {
        super.setTheme(theme);
        styleKeyGrid(rootLayout, this);
    }

    protected void hide() {
        rootLayout.setVisibility(View.GONE);
    }

    protected void show() {
        rootLayout.setVisibility(View.VISIBLE);
    }

    protected LinearLayout getView() {
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && eventListener != null) {
            eventListener.onKeyEvent((Integer) v.getTag());
        }
    }

    public void setOnKeyboardActionListener(KeyboardEventListener actionListener) {
        this.eventListener = actionListener;
    }
}
