/*
 * Hands a 4x5 grid to GridKeyboard. The prefix keys and ABC carry negative codes, so they are
 * styled as function keys and reach the listener as control codes; only the digit keys send their
 * character.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;

/**
 * Stock-code keyboard, the numeric panel beside the English one: the common code prefixes
 * (600, 601, 000, 002, 300), digits, delete, clear, hide, confirm, and ABC back to the letters.
 */
public class StockKeyboard extends GridKeyboard {

    /** Key codes row by row: a character code, or a negative control code. */
    private static final int[][] KEY_CODES = {
            {-21, '1', '2', '3', -5},
            {-22, '4', '5', '6', -2},
            {-23, '7', '8', '9', -4},
            {-24, -7, '0', -25, -3}};

    /**
     * Lines up with KEY_CODES cell for cell; for example, the "600" label sits on code -21.
     */
    private static final String[][] KEY_LABELS = {
            {"600", "1", "2", "3", "删除"},
            {"601", "4", "5", "6", "清空"},
            {"000", "7", "8", "9", "隐藏"},
            {"002", "ABC", "0", "300", "确定"}};

    public StockKeyboard(Context context) {
        super(context, KEY_CODES, KEY_LABELS);
    }
}
