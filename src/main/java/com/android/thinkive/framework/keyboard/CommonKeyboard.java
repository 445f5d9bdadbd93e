/*
 * Builds a four-by-four numeric keypad entirely in code. Three rows of digits each end in a
 * delete, clear or hide key, and a bottom row holds letter-switch, digit, dot and confirm keys.
 * Each key is a RoundedCornerTextView whose tag holds its key code: a character code for a digit,
 * a negative number for a function key. That one tag chooses the key's colours and is also the
 * value sent to the listener. Construction optionally shuffles the digit codes, sets tags and
 * labels, then styles every key by walking the view tree; per-key touch listeners recolour keys
 * and, on release, forward the code through onClick to the KeyboardEventListener.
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

import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用键盘
 */
public class CommonKeyboard extends BaseKeyboard implements OnClickListener {

    /**
     * Outermost view, fixed at KeyboardManager.KEYBOARD_HEIGHT dp tall; getView returns it, and
     * show and hide toggle it.
     */
    private LinearLayout rootLayout;
    /**
     * Vertical container inside rootLayout that stacks the four rows.
     */
    private LinearLayout bodyLayout;

    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    private LinearLayout fourthRow;

    /**
     * digitKeyN takes keyCodes.get(N) as both tag and label, so after a shuffle its label can be
     * any digit.
     */
    private RoundedCornerTextView digitKey0;
    private RoundedCornerTextView digitKey1;
    private RoundedCornerTextView digitKey2;
    private RoundedCornerTextView digitKey3;
    private RoundedCornerTextView digitKey4;
    private RoundedCornerTextView digitKey5;
    private RoundedCornerTextView digitKey6;
    private RoundedCornerTextView digitKey7;
    private RoundedCornerTextView digitKey8;
    private RoundedCornerTextView digitKey9;
    private RoundedCornerTextView dotKey;
    private RoundedCornerTextView letterSwitchKey;
    private RoundedCornerTextView confirmKey;

    private RoundedCornerTextView hideKey;

    private RoundedCornerTextView clearKey;
    private RoundedCornerTextView deleteKey;

    private Context context;
    private KeyboardEventListener eventListener;
    /**
     * Read only inside buildKeyboard; changing it after construction leaves the keys as they are.
     */
    private boolean isRandom = false;
    /**
     * Character codes 48 to 57, so every digit key code is positive and cannot collide with the
     * negative function-key codes.
     */
    private int[] digitCodes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Boxed copy of digitCodes, because Collections.shuffle needs a List; index N feeds digitKeyN.
     */
    private List<Integer> keyCodes = new ArrayList<Integer>();

    /**
     * Builds the whole view tree immediately with digits in order; context is assigned first
     * because every view and every dp conversion in buildKeyboard uses it.
     */
    public CommonKeyboard(Context context) {
        this.context = context;
        buildKeyboard();
    }

    /**
     * With isRandom true the digit positions are shuffled once here and stay fixed for this
     * instance.
     */
    public CommonKeyboard(Context context, boolean isRandom) {
        this.context = context;
        this.isRandom = isRandom;
        buildKeyboard();
    }

    private void buildKeyboard() {

        // line1
        firstRow = new LinearLayout(context);
        LayoutParams contentLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstRow.setLayoutParams(contentLp);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        // A 2 dp bottom padding leaves a gap under the row; the fourth row gets none because it
        // sits at the bottom.
        firstRow.setPadding(0, 0, 0, toPixels(2));

        LinearLayout.LayoutParams keyLp;
        // Zero width with weight 1 splits the row width equally among its four keys; the 2 dp left
        // margin puts a gap before every key, the first one included.
        keyLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp.weight = 1;
        keyLp.leftMargin = toPixels(2);
        digitKey1 = new RoundedCornerTextView(context);
        digitKey2 = new RoundedCornerTextView(context);
        digitKey3 = new RoundedCornerTextView(context);
        deleteKey = new RoundedCornerTextView(context);
        digitKey1.setLayoutParams(keyLp);
        digitKey2.setLayoutParams(keyLp);
        digitKey3.setLayoutParams(keyLp);
        deleteKey.setLayoutParams(keyLp);
        firstRow.addView(digitKey1);
        firstRow.addView(digitKey2);
        firstRow.addView(digitKey3);
        firstRow.addView(deleteKey);

        // line2
        secondRow = new LinearLayout(context);
        LayoutParams contentLp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondRow.setLayoutParams(contentLp2);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setPadding(0, 0, 0, toPixels(2));

        LinearLayout.LayoutParams keyLp2;
        keyLp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp2.weight = 1;
        keyLp2.leftMargin = toPixels(2);
        digitKey4 = new RoundedCornerTextView(context);
        digitKey5 = new RoundedCornerTextView(context);
        digitKey6 = new RoundedCornerTextView(context);
        clearKey = new RoundedCornerTextView(context);
        digitKey4.setLayoutParams(keyLp2);
        digitKey5.setLayoutParams(keyLp2);
        digitKey6.setLayoutParams(keyLp2);
        clearKey.setLayoutParams(keyLp2);
        secondRow.addView(digitKey4);
        secondRow.addView(digitKey5);
        secondRow.addView(digitKey6);
        secondRow.addView(clearKey);

        // line3
        thirdRow = new LinearLayout(context);
        LayoutParams contentLp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thirdRow.setLayoutParams(contentLp3);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setPadding(0, 0, 0, toPixels(2));

        LinearLayout.LayoutParams keyLp3;
        keyLp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp3.weight = 1;
        keyLp3.leftMargin = toPixels(2);
        digitKey7 = new RoundedCornerTextView(context);
        digitKey8 = new RoundedCornerTextView(context);
        digitKey9 = new RoundedCornerTextView(context);
        hideKey =  new RoundedCornerTextView(context);
        digitKey7.setLayoutParams(keyLp3);
        digitKey8.setLayoutParams(keyLp3);
        digitKey9.setLayoutParams(keyLp3);
        hideKey.setLayoutParams(keyLp3);
        thirdRow.addView(digitKey7);
        thirdRow.addView(digitKey8);
        thirdRow.addView(digitKey9);
        thirdRow.addView(hideKey);

        // line4
        fourthRow = new LinearLayout(context);
        LayoutParams contentLp4 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fourthRow.setLayoutParams(contentLp4);
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams keyLp4;
        keyLp4 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLp4.weight = 1;
        keyLp4.leftMargin = toPixels(2);
        letterSwitchKey = new RoundedCornerTextView(context);
        digitKey0 = new RoundedCornerTextView(context);
        confirmKey = new RoundedCornerTextView(context);
        letterSwitchKey.setLayoutParams(keyLp4);
        digitKey0.setLayoutParams(keyLp4);
        dotKey = new RoundedCornerTextView(context);
        dotKey.setLayoutParams(keyLp4);
        confirmKey.setLayoutParams(keyLp4);
        confirmKey.getPaint().setFakeBoldText(true);
        fourthRow.addView(letterSwitchKey);
        fourthRow.addView(digitKey0);
        fourthRow.addView(dotKey);
        fourthRow.addView(confirmKey);

        rootLayout = new LinearLayout(context);
        // Height is KEYBOARD_HEIGHT converted from dp to pixels; the rows share it through their
        // weights.
        LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT, toPixels(KeyboardManager.KEYBOARD_HEIGHT));
        rootLayout.setLayoutParams(rootLp);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setBackgroundColor(sColorKeyboardBg);
        // These padding values are raw pixels, not dp.
        rootLayout.setPadding(2, 2, 2, 2);

        bodyLayout = new LinearLayout(context);
        LayoutParams bodyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyLayout.setLayoutParams(bodyLp);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams rowLp;
        rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // One params object with weight 1 is reused for all four rows, giving each an equal share
        // of bodyLayout's height.
        rowLp.weight = 1;
        bodyLayout.addView(firstRow, rowLp);
        bodyLayout.addView(secondRow, rowLp);
        bodyLayout.addView(thirdRow, rowLp);
        rowLp.bottomMargin = 0;
        bodyLayout.addView(fourthRow, rowLp);

        rootLayout.addView(bodyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, toPixels(KeyboardManager.KEYBOARD_HEIGHT)));

        // Runs once per instance, so keyCodes ends up holding exactly ten codes.
        for (int i = 0; i < digitCodes.length; i++) {
            keyCodes.add(digitCodes[i]);
        }
        if (isRandom) {
            Collections.shuffle(keyCodes); // 打乱顺序
        }

        // Tags must be set before styleKeys runs at the end, because applyKeyState unboxes each
        // tag and would fail on a null one. Without a shuffle, digitKey0 gets 48 and digitKey5
        // gets 53.
        digitKey0.setTag(keyCodes.get(0));
        digitKey1.setTag(keyCodes.get(1));
        digitKey2.setTag(keyCodes.get(2));
        digitKey3.setTag(keyCodes.get(3));
        digitKey4.setTag(keyCodes.get(4));
        digitKey5.setTag(keyCodes.get(5));
        digitKey6.setTag(keyCodes.get(6));
        digitKey7.setTag(keyCodes.get(7));
        digitKey8.setTag(keyCodes.get(8));
        digitKey9.setTag(keyCodes.get(9));
        // 功能键使用负数键值
        dotKey.setTag(-26);
        letterSwitchKey.setTag(-7);
        clearKey.setTag(-2);
        confirmKey.setTag(-3);
        hideKey.setTag(-4);
        deleteKey.setTag(-5);

        // Each code is cast back to a char for its label, so the text always matches the tag: 55
        // becomes "7".
        String keyText1 = String.valueOf((char) keyCodes.get(0).intValue());
        String keyText2 = String.valueOf((char) keyCodes.get(1).intValue());
        String keyText3 = String.valueOf((char) keyCodes.get(2).intValue());
        String keyText4 = String.valueOf((char) keyCodes.get(3).intValue());
        String keyText5 = String.valueOf((char) keyCodes.get(4).intValue());
        String keyText6 = String.valueOf((char) keyCodes.get(5).intValue());
        String keyText7 = String.valueOf((char) keyCodes.get(6).intValue());
        String keyText8 = String.valueOf((char) keyCodes.get(7).intValue());
        String keyText9 = String.valueOf((char) keyCodes.get(8).intValue());
        String keyText10 = String.valueOf((char) keyCodes.get(9).intValue());

        // keyText(N+1) belongs to digitKeyN, matching the tag index used above.
        digitKey0.setText(keyText1);
        digitKey1.setText(keyText2);
        digitKey2.setText(keyText3);
        digitKey3.setText(keyText4);

        digitKey4.setText(keyText5);
        digitKey5.setText(keyText6);
        digitKey6.setText(keyText7);
        digitKey7.setText(keyText8);
        digitKey8.setText(keyText9);
        digitKey9.setText(keyText10);

        dotKey.setText(".");
        letterSwitchKey.setText("ABC");
        confirmKey.setText("确 定");
        clearKey.setText("清空");
        hideKey.setText("隐藏");
        deleteKey.setText("删除");

        // Called last so that every key already has a tag and sits under rootLayout, which
        // styleKeys walks recursively.
        styleKeys(rootLayout);
    }

    @Override
    public void setTheme(short theme) {
        // Re-runs styleKeys so size, colours and touch listeners are applied again from the
        // current colour fields; labels were set in buildKeyboard and are not touched here.
        super.setTheme(theme);
        styleKeys(rootLayout);
    }

    /**
     * Depth-first walk: nested ViewGroups such as bodyLayout and the rows are descended into, each
     * RoundedCornerTextView found is styled, and any other view is skipped.
     */
    private void styleKeys(ViewGroup maskLayout) {
        for (int i = 0; i < maskLayout.getChildCount(); i++) {
            View view = maskLayout.getChildAt(i);
            if (view instanceof ViewGroup) {
                styleKeys((ViewGroup) view);
            } else if (view instanceof RoundedCornerTextView) {

                final RoundedCornerTextView key = (RoundedCornerTextView) view;
                key.setGravity(Gravity.CENTER);
                key.setTextSize(20);
                key.setTextColor(sColorDefaultFont);
                key.setCornerRadius(toPixels(1));
                // Applies the released colours, which depend on the sign of the key's tag.
                applyKeyState(key, false);
                key.setLongClickable(true);
                // The listener handles every event of the gesture and returns true, so the view's
                // own click handling is never reached and onClick is called only from here.
                key.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // DOWN shows the pressed colour. Any action other than MOVE, such as UP or
                        // CANCEL, restores the released colours, so a drag keeps the key
                        // highlighted until the gesture ends.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            applyKeyState(key, true);
                        } else if (MotionEvent.ACTION_MOVE != event.getAction()) {
                            applyKeyState(key, false);
                        }

                        // Every UP sends the key code wherever the finger is lifted, while CANCEL
                        // only resets the colours.
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            onClick(v);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The pressed state changes only the text colour and keeps the current background. The
     * released state uses the function-key background for negative tags and the normal background
     * otherwise, then resets the text colour; the tag must be a non-null Integer.
     */
    static void applyKeyState(RoundedCornerTextView key, boolean pressed) {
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
     * The dp value is converted through ScreenUtil and the int cast drops the fraction, so a
     * result of 2.75 becomes 2.
     */
    private int toPixels(int dp) {
        return (int) ScreenUtil.dpToPx(context, dp);
    }

    /**
     * GONE frees the keyboard's layout space as well as hiding it.
     */
    protected void hide() {
        rootLayout.setVisibility(View.GONE);
    }

    protected void show() {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the tag as the key code, so digits send 48 to 57 and function keys send their
     * negative codes, for example -3 for confirm. Nothing is sent while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && eventListener != null) {
            eventListener.onKeyEvent((int) v.getTag());
        }
    }

    /**
     * Root view that callers attach to their own layout.
     */
    protected LinearLayout getView() {
        return rootLayout;
    }

    /**
     * 按键事件监听
     */
    public void setOnKeyboardActionListener(KeyboardEventListener actionListener) {
        // Replaces any earlier listener; passing null stops key events from being delivered.
        this.eventListener = actionListener;
    }




}
