package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerTextView;

/**
 * Base of the keyboards: the colours and drawable names of the current theme, shared by every
 * keyboard (static), and the theme switch that sets them. A keyboard restyles its keys after
 * calling {@link #setTheme(short)}.
 */
public abstract class BaseKeyboard {

    /** The light theme (the default). */
    public static final short THEME_LIGHT = 0;
    /** The dark theme. */
    public static final short THEME_DARK = 1;

    static int sColorKeyboardBg = 0xffd1d5db;
    static int sColorDefaultKeyBg = Color.WHITE;
    static int sColorDefaultFuncKeyBg = 0xffadb3bc;
    static int sColorSelectedBg = 0xffbcc0c6;
    static int sColorDefaultFont = Color.BLACK;
    static int sColorSelectedFont = 0xff1e88e5;

    static String sResNameDeleteSmall = "ic_keyboard_delete_small";
    static String sResNameShift = "ic_keyboard_shift";

    private static String sResNameKeyPreviewBg = "bg_keyboard_key_preview";

    public void setTheme(short theme) {
        if (theme == THEME_DARK) {
            sColorKeyboardBg = 0xff2b2b2b;
            sColorDefaultKeyBg = 0xff4a4a4a;
            sColorDefaultFuncKeyBg = 0xff363636;
            sColorSelectedBg = 0xff5f5f5f;
            sColorDefaultFont = Color.WHITE;
            sColorSelectedFont = 0xff64b5f6;
            sResNameDeleteSmall = "ic_keyboard_delete_small_dark";
            sResNameShift = "ic_keyboard_shift_dark";
            sResNameKeyPreviewBg = "bg_keyboard_key_preview_dark";
        } else {
            sColorKeyboardBg = 0xffd1d5db;
            sColorDefaultKeyBg = Color.WHITE;
            sColorDefaultFuncKeyBg = 0xffadb3bc;
            sColorSelectedBg = 0xffbcc0c6;
            sColorDefaultFont = Color.BLACK;
            sColorSelectedFont = 0xff1e88e5;
            sResNameDeleteSmall = "ic_keyboard_delete_small";
            sResNameShift = "ic_keyboard_shift";
            sResNameKeyPreviewBg = "bg_keyboard_key_preview";
        }
    }

    /** The drawable name of the key preview bubble in the current theme. */
    protected String getResKeyPreviewBg() {
        return sResNameKeyPreviewBg;
    }

    /**
     * Builds a keyboard of equal keys in rows (MerchandiseKeyboard, StockKeyboard): one key per code,
     * tagged with the code (a character, or a negative control code) and labelled from labels.
     * {@link #styleKeyGrid} styles the keys.
     */
    static LinearLayout buildKeyGrid(Context context, int[][] codes, String[][] labels) {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dpToPx(context, KeyboardManager.KEYBOARD_HEIGHT)));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(2, 2, 2, 2);
        int gap = (int) ScreenUtil.dpToPx(context, 2);
        for (int r = 0; r < codes.length; r++) {
            LinearLayout row = new LinearLayout(context);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            rowLp.weight = 1;
            row.setLayoutParams(rowLp);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 0, 0, gap);
            for (int c = 0; c < codes[r].length; c++) {
                RoundedCornerTextView key = new RoundedCornerTextView(context);
                LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                keyLp.weight = 1;
                if (c > 0) {
                    keyLp.leftMargin = gap;
                }
                key.setLayoutParams(keyLp);
                key.setTag(codes[r][c]);
                key.setText(labels[r][c]);
                row.addView(key);
            }
            rootLayout.addView(row);
        }
        return rootLayout;
    }

    /**
     * Styles a keyboard built by {@link #buildKeyGrid} in the current theme. A key shows itself
     * pressed while touched and reports to listener when released.
     */
    static void styleKeyGrid(LinearLayout rootLayout, final View.OnClickListener listener) {
        rootLayout.setBackgroundColor(sColorKeyboardBg);
        int radius = (int) ScreenUtil.dpToPx(rootLayout.getContext(), 1);
        for (int r = 0; r < rootLayout.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rootLayout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                final RoundedCornerTextView key = (RoundedCornerTextView) row.getChildAt(c);
                key.setGravity(Gravity.CENTER);
                key.setTextSize(20);
                key.setCornerRadius(radius);
                applyGridKeyState(key, false);
                key.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            applyGridKeyState(key, true);
                        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            applyGridKeyState(key, false);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            listener.onClick(v);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private static void applyGridKeyState(RoundedCornerTextView key, boolean pressed) {
        int keyCode = (Integer) key.getTag();
        if (pressed) {
            key.setTextColor(sColorSelectedFont);
        } else {
            key.setRoundedCornerBgColor(keyCode < 0 ? sColorDefaultFuncKeyBg : sColorDefaultKeyBg);
            key.setTextColor(sColorDefaultFont);
        }
    }
}
