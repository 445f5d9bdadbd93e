package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

/**
 * Stock-code keyboard, the numeric panel beside the English one: the common code prefixes
 * (600, 601, 000, 002, 300), digits, delete, clear, hide, confirm, and ABC back to the letters.
 */
public class StockKeyboard extends BaseKeyboard implements OnClickListener {

    /** Key codes row by row: a character code, or a negative control code. */
    private static final int[][] KEY_CODES = {
            {-21, '1', '2', '3', -5},
            {-22, '4', '5', '6', -2},
            {-23, '7', '8', '9', -4},
            {-24, -7, '0', -25, -3}};

    private static final String[][] KEY_LABELS = {
            {"600", "1", "2", "3", "删除"},
            {"601", "4", "5", "6", "清空"},
            {"000", "7", "8", "9", "隐藏"},
            {"002", "ABC", "0", "300", "确定"}};

    private final LinearLayout rootLayout;
    private KeyboardEventListener eventListener;

    public StockKeyboard(Context context) {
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
