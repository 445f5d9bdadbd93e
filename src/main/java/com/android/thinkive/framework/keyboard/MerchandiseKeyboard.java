package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerTextView;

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

    private final Context context;
    private LinearLayout rootLayout;
    private KeyboardEventListener eventListener;

    public MerchandiseKeyboard(Context context) {
        this.context = context;
        buildKeyboard();
    }

    private void buildKeyboard() {
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dpToPx(context, KeyboardManager.KEYBOARD_HEIGHT)));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(sColorKeyboardBg);
        rootLayout.setPadding(2, 2, 2, 2);
        for (int r = 0; r < KEY_CODES.length; r++) {
            LinearLayout row = new LinearLayout(context);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            rowLp.weight = 1;
            row.setLayoutParams(rowLp);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 0, 0, toPixels(2));
            for (int c = 0; c < KEY_CODES[r].length; c++) {
                RoundedCornerTextView key = new RoundedCornerTextView(context);
                LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                keyLp.weight = 1;
                if (c > 0) {
                    keyLp.leftMargin = toPixels(2);
                }
                key.setLayoutParams(keyLp);
                key.setTag(KEY_CODES[r][c]);
                key.setText(KEY_LABELS[r][c]);
                row.addView(key);
            }
            rootLayout.addView(row);
        }
        styleKeys();
    }

    @Override
    public void setTheme(short theme) {
        super.setTheme(theme);
        rootLayout.setBackgroundColor(sColorKeyboardBg);
        styleKeys();
    }

    private void styleKeys() {
        for (int r = 0; r < rootLayout.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rootLayout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                final RoundedCornerTextView key = (RoundedCornerTextView) row.getChildAt(c);
                key.setGravity(Gravity.CENTER);
                key.setTextSize(20);
                key.setCornerRadius(toPixels(1));
                applyKeyState(key, false);
                key.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            applyKeyState(key, true);
                        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            applyKeyState(key, false);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            onClick(v);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private static void applyKeyState(RoundedCornerTextView key, boolean pressed) {
        int keyCode = (Integer) key.getTag();
        if (pressed) {
            key.setTextColor(sColorSelectedFont);
        } else {
            key.setRoundedCornerBgColor(keyCode < 0 ? sColorDefaultFuncKeyBg : sColorDefaultKeyBg);
            key.setTextColor(sColorDefaultFont);
        }
    }

    private int toPixels(int dp) {
        return (int) ScreenUtil.dpToPx(context, dp);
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
