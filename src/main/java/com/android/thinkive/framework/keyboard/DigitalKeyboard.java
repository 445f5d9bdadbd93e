/*
 * Builds a numeric keypad of three four-key rows, with delete, clear and hide keys on the right,
 * and a bottom row of dot, one digit and a double-width confirm key. Each key's tag holds its
 * code: a character code for a digit, a negative value for a function key. styleKeys reads that
 * tag to choose both the label and the colours, so tags are assigned before it runs. Digits can be
 * shuffled once at construction, and per-key touch listeners recolour keys and, on release, pass
 * the tag through onClick to the KeyboardEventListener.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.thinkive.framework.util.RandomUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerTextView;

/**
 * 数字键盘（数字键+确定、退格、隐藏、清空）
 */
public class DigitalKeyboard extends BaseKeyboard implements OnClickListener {

    // 根布局
    private LinearLayout rootLayout;
    // 第1行
    private LinearLayout firstRow;
    /**
     * Field names are not the digits shown: digitKeyN takes digits[N + 1] and digitKey9 takes
     * digits[0].
     */
    private RoundedCornerTextView digitKey0;
    private RoundedCornerTextView digitKey1;
    private RoundedCornerTextView digitKey2;
    private RoundedCornerTextView deleteKey;
    // 第2行
    private LinearLayout secondRow;
    private RoundedCornerTextView digitKey3;
    private RoundedCornerTextView digitKey4;
    private RoundedCornerTextView digitKey5;
    private RoundedCornerTextView clearKey;
    // 第3行
    private LinearLayout thirdRow;
    private RoundedCornerTextView digitKey6;
    private RoundedCornerTextView digitKey7;
    private RoundedCornerTextView digitKey8;
    private RoundedCornerTextView hideKey;
    // 第4行
    private LinearLayout fourthRow;
    /**
     * Sends code -26 and is labelled ".".
     */
    private RoundedCornerTextView dotKey;
    private RoundedCornerTextView digitKey9;
    /**
     * Sends code -3 and spans two columns of the bottom row.
     */
    private RoundedCornerTextView confirmKey;

    private Context context;
    private KeyboardEventListener eventListener;
    // 0~9数字
    private int[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    // 数字键上的数字是否随机排列
    private boolean isRandom = false;

    /**
     * Builds the whole view tree right away with digits in order; context is set first because
     * buildKeyboard needs it for every view and dp conversion.
     */
    public DigitalKeyboard(Context context) {
        this.context = context;
        buildKeyboard();
    }

    /**
     * With isRandom true the digits are shuffled once here; the layout stays fixed for this
     * instance.
     */
    public DigitalKeyboard(Context context, boolean isRandom) {
        this.context = context;
        this.isRandom = isRandom;
        buildKeyboard();
    }

    /**
     * Re-runs styleKeys, which resets labels as well as colours and listeners, because it derives
     * each label from the tag.
     */
    @Override
    public void setTheme(short theme) {
        super.setTheme(theme);
        styleKeys(rootLayout);
    }

    private void buildKeyboard() {

        firstRow = new LinearLayout(context);
        LayoutParams contentLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstRow.setLayoutParams(contentLp);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setPadding(0, 0, 0, toPixels(2));
        LinearLayout.LayoutParams keyLp;
        // Two params per row: the first key has no left margin and the others have 2 dp, so gaps
        // fall only between keys.
        keyLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp.weight = 1;
        LinearLayout.LayoutParams keyLp1;
        keyLp1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp1.weight = 1;
        keyLp1.leftMargin = toPixels(2);
        digitKey0 = new RoundedCornerTextView(context);
        digitKey1 = new RoundedCornerTextView(context);
        digitKey2 = new RoundedCornerTextView(context);
        deleteKey = new RoundedCornerTextView(context);
        digitKey0.setLayoutParams(keyLp);
        digitKey1.setLayoutParams(keyLp1);
        digitKey2.setLayoutParams(keyLp1);
        deleteKey.setLayoutParams(keyLp1);
        firstRow.addView(digitKey0);
        firstRow.addView(digitKey1);
        firstRow.addView(digitKey2);
        firstRow.addView(deleteKey);

        secondRow = new LinearLayout(context);
        LayoutParams contentLp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondRow.setLayoutParams(contentLp2);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setPadding(0, 0, 0, toPixels(2));
        LinearLayout.LayoutParams keyLp2;
        keyLp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp2.weight = 1;
        LinearLayout.LayoutParams keyLp3;
        keyLp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp3.weight = 1;
        keyLp3.leftMargin = toPixels(2);
        digitKey3 = new RoundedCornerTextView(context);
        digitKey4 = new RoundedCornerTextView(context);
        digitKey5 = new RoundedCornerTextView(context);
        clearKey = new RoundedCornerTextView(context);
        digitKey3.setLayoutParams(keyLp2);
        digitKey4.setLayoutParams(keyLp3);
        digitKey5.setLayoutParams(keyLp3);
        clearKey.setLayoutParams(keyLp3);
        secondRow.addView(digitKey3);
        secondRow.addView(digitKey4);
        secondRow.addView(digitKey5);
        secondRow.addView(clearKey);

        thirdRow = new LinearLayout(context);
        LayoutParams contentLp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thirdRow.setLayoutParams(contentLp3);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setPadding(0, 0, 0, toPixels(2));
        LinearLayout.LayoutParams keyLp4;
        keyLp4 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp4.weight = 1;
        LinearLayout.LayoutParams keyLp5;
        keyLp5 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp5.weight = 1;
        keyLp5.leftMargin = toPixels(2);
        digitKey6 = new RoundedCornerTextView(context);
        digitKey7 = new RoundedCornerTextView(context);
        digitKey8 = new RoundedCornerTextView(context);
        hideKey = new RoundedCornerTextView(context);
        digitKey6.setLayoutParams(keyLp4);
        digitKey7.setLayoutParams(keyLp5);
        digitKey8.setLayoutParams(keyLp5);
        hideKey.setLayoutParams(keyLp5);
        thirdRow.addView(digitKey6);
        thirdRow.addView(digitKey7);
        thirdRow.addView(digitKey8);
        thirdRow.addView(hideKey);

        fourthRow = new LinearLayout(context);
        LayoutParams contentLp4 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fourthRow.setLayoutParams(contentLp4);
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams keyLp6;
        keyLp6 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp6.weight = 1;
        LinearLayout.LayoutParams keyLp7;
        keyLp7 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp7.weight = 1;
        keyLp7.leftMargin = toPixels(2);
        LinearLayout.LayoutParams keyLp8;
        keyLp8 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Weight 2 against 1 and 1 gives confirm half of the row width, the space of two ordinary
        // keys.
        keyLp8.weight = 2;
        keyLp8.leftMargin = toPixels(2);
        dotKey = new RoundedCornerTextView(context);
        digitKey9 = new RoundedCornerTextView(context);
        confirmKey = new RoundedCornerTextView(context);
        dotKey.setLayoutParams(keyLp6);
        digitKey9.setLayoutParams(keyLp7);
        confirmKey.setLayoutParams(keyLp8);
        fourthRow.addView(dotKey);
        fourthRow.addView(digitKey9);
        fourthRow.addView(confirmKey);

        rootLayout = new LinearLayout(context);
        // Height is KEYBOARD_HEIGHT converted from dp to pixels.
        LayoutParams rootLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(context, KeyboardManager.KEYBOARD_HEIGHT));
        rootLayout.setLayoutParams(rootLp);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(sColorKeyboardBg);
        // These padding values are raw pixels, not dp.
        rootLayout.setPadding(2, 2, 2, 2);

        LinearLayout.LayoutParams rowLp;
        // Zero height with weight 1 makes the four rows split rootLayout's height equally.
        rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        rowLp.weight = 1;
        rootLayout.addView(firstRow, rowLp);
        rootLayout.addView(secondRow, rowLp);
        rootLayout.addView(thirdRow, rowLp);
        rootLayout.addView(fourthRow, rowLp);

        if (isRandom) {
            // The tag assignments below read digits after this call, so they take whatever order
            // it leaves.
            RandomUtil.shuffle(digits);
        }

        // The mapping is shifted by one. Unshuffled, digitKey0 gets 49 ('1') and the pad reads
        // 1-2-3, 4-5-6, 7-8-9, with digitKey9 getting 48 ('0') on the bottom row.
        digitKey2.setTag(digits[3]);
        digitKey0.setTag(digits[1]);
        digitKey1.setTag(digits[2]);

        digitKey3.setTag(digits[4]);
        digitKey4.setTag(digits[5]);
        digitKey5.setTag(digits[6]);

        digitKey6.setTag(digits[7]);
        digitKey7.setTag(digits[8]);
        digitKey8.setTag(digits[9]);
        digitKey9.setTag(digits[0]);
        // 功能键使用负数键值
        confirmKey.setTag(-3);
        deleteKey.setTag(-5);
        clearKey.setTag(-2);
        dotKey.setTag(-26);
        hideKey.setTag(-4);

        // Must follow the tag assignments, since styleKeys parses every tag to choose text and
        // colours.
        styleKeys(rootLayout);
    }

    /**
     * Depth-first walk over the view tree: rows are descended into and each RoundedCornerTextView
     * is styled and labelled; other views are skipped.
     */
    private void styleKeys(ViewGroup maskLayout) {
        for (int i = 0; i < maskLayout.getChildCount(); i++) {
            View view = maskLayout.getChildAt(i);

            if (view instanceof ViewGroup) {
                styleKeys((ViewGroup) view);
            } else if (view instanceof RoundedCornerTextView) {
                final RoundedCornerTextView textView = (RoundedCornerTextView) view;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setTextColor(sColorDefaultFont);
                textView.setCornerRadius(toPixels(1));
                applyKeyState(textView, false);
                textView.setLongClickable(true);
                // Returning true consumes the whole gesture, so onClick is reached only through
                // the UP branch below. DOWN shows the pressed colour, and any other non-MOVE
                // action, such as CANCEL, restores the released colours without sending.
                textView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            applyKeyState(textView, true);
                        } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                            applyKeyState(textView, false);
                        }

                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            onClick(v);
                        }
                        return true;
                    }
                });
                // The tag is parsed through its string form. Digit codes 48 to 57 are positive and
                // shown as their character, so 52 becomes "4"; a code missing from this chain
                // leaves the label unchanged.
                int code = Integer.valueOf(textView.getTag().toString());
                if (code > 0) {
                    textView.setText(String.valueOf((char) code));
                } else if (-3 == code) {
                    textView.setText("确定");
                } else if (-5 == code) {
                    textView.setText("退格");
                } else if (-2 == code) {
                    textView.setText("清空");
                } else if (-26 == code) {
                    textView.setText(".");
                } else if (-4 == code) {
                    textView.setText("隐藏");
                }
            }
        }
    }

    /**
     * Pressing changes only the text colour. Releasing sets the function-key background for
     * negative tags, the normal background otherwise, and resets the text colour; the tag must
     * already be a non-null Integer.
     */
    private static void applyKeyState(RoundedCornerTextView key, boolean pressed) {
        int keyCode = (int) key.getTag();
        if (pressed) {
            key.setTextColor(sColorSelectedFont);
        } else {
            if (keyCode < 0) { // 功能键
                key.setRoundedCornerBgColor(sColorDefaultFuncKeyBg);
            } else { // 非功能键
                key.setRoundedCornerBgColor(sColorDefaultKeyBg);
            }
            key.setTextColor(sColorDefaultFont);
        }
    }

    /**
     * The int cast drops the fractional part of the converted value, so 2.75 px becomes 2.
     */
    private int toPixels(int dp) {
        return (int) ScreenUtil.dpToPx(context, dp);
    }

    /**
     * Replaces any earlier listener; with null no key events are delivered.
     */
    public void setOnKeyboardActionListener(KeyboardEventListener actionListener) {
        this.eventListener = actionListener;
    }

    public void show() {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the keyboard from layout entirely rather than leaving blank space.
     */
    public void hide() {
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Root view that callers add to their own layout.
     */
    protected View getView() {
        return rootLayout;
    }

    /**
     * Sends the tag as the key code, for example 55 for a key labelled "7" or -5 for delete.
     * Nothing happens while no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() != null && this.eventListener != null) {
            this.eventListener.onKeyEvent((int) view.getTag());
        }
    }

}
