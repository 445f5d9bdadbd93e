/*
 * Supplies a 4x4 code grid and matching labels to GridKeyboard, which builds and styles the keys.
 * Besides the right column, the "." key (-26) and the "00" key (-27) also carry negative codes, so
 * they get the function-key background and reach the listener as control codes.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;

/**
 * Keyboard for prices and quantities: digits, the decimal point, "00", delete, clear, hide and
 * confirm.
 */
public class MerchandiseKeyboard extends GridKeyboard {

    /** Key codes row by row: a character code, or a negative control code. */
    private static final int[][] KEY_CODES = {
            {'1', '2', '3', -5},
            {'4', '5', '6', -2},
            {'7', '8', '9', -4},
            {-26, '0', -27, -3}};

    /**
     * Must match KEY_CODES cell for cell, since each label is placed on the key with the code in
     * the same position.
     */
    private static final String[][] KEY_LABELS = {
            {"1", "2", "3", "删除"},
            {"4", "5", "6", "清空"},
            {"7", "8", "9", "隐藏"},
            {".", "0", "00", "确定"}};

    public MerchandiseKeyboard(Context context) {
        super(context, KEY_CODES, KEY_LABELS);
    }
}
