/*
 * Builds a vertical LinearLayout of weighted rows of RoundedCornerTextView keys from matching code
 * and label arrays, then styles it from the shared theme fields. styleKeyGrid gives each key a
 * touch listener that recolours the key and, on release, calls onClick, which passes the key's
 * Integer tag to the KeyboardEventListener. setTheme restyles the existing keys in place rather
 * than building new ones.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerTextView;

/**
 * A keyboard of equal keys in rows (MerchandiseKeyboard, StockKeyboard): one key per code, tagged
 * with the code (a character, or a negative control code) and labelled from the labels. A key
 * shows itself pressed while touched and reports its code to the listener when released.
 */
abstract class GridKeyboard extends BaseKeyboard implements OnClickListener {

    private final LinearLayout rootLayout;
    private KeyboardEventListener eventListener;

    /**
     * labels[r][c] is read for every codes[r][c], so a label row shorter than its code row throws
     * ArrayIndexOutOfBoundsException.
     */
    GridKeyboard(Context context, int[][] codes, String[][] labels) {
        rootLayout = buildKeyGrid(context, codes, labels);
        styleKeyGrid(rootLayout, this);
    }

    @Override
    public void setTheme(short theme) {
        // The base fields must change first, because styleKeyGrid reads them.
        super.setTheme(theme);
        // Restyling also installs new touch listeners, which replace the earlier ones.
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
        // A key press is dropped while no listener has been set.
        if (v.getTag() != null && eventListener != null) {
            eventListener.onKeyEvent((Integer) v.getTag());
        }
    }

    public void setOnKeyboardActionListener(KeyboardEventListener actionListener) {
        this.eventListener = actionListener;
    }

    private static LinearLayout buildKeyGrid(Context context, int[][] codes, String[][] labels) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dpToPx(context, KeyboardManager.KEYBOARD_HEIGHT)));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        // This 2dp gap is used both as each row's bottom padding and as the margin between keys.
        int gap = (int) ScreenUtil.dpToPx(context, 2);
        for (int r = 0; r < codes.length; r++) {
            LinearLayout row = new LinearLayout(context);
            // A height of 0 with weight 1 splits the keyboard height equally among the rows; four
            // rows each get a quarter of it, minus padding.
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            rowLp.weight = 1;
            row.setLayoutParams(rowLp);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 0, 0, gap);
            for (int c = 0; c < codes[r].length; c++) {
                RoundedCornerTextView key = new RoundedCornerTextView(context);
                // A width of 0 with weight 1 shares the row width equally among the keys. Only
                // keys after the first get a left margin, so gaps appear only between keys.
                LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                keyLp.weight = 1;
                if (c > 0) {
                    keyLp.leftMargin = gap;
                }
                key.setLayoutParams(keyLp);
                // The code is boxed to an Integer; onClick and applyGridKeyState cast it back, so
                // every key must carry one.
                key.setTag(codes[r][c]);
                key.setText(labels[r][c]);
                row.addView(key);
            }
            layout.addView(row);
        }
        return layout;
    }

    /**
     * Styles the keys in the current theme.
     */
    private static void styleKeyGrid(LinearLayout rootLayout, final View.OnClickListener listener) {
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
                        // DOWN shows the key as pressed, and any action other than MOVE (UP,
                        // CANCEL) restores it. Only UP reports the key, so a cancelled touch sends
                        // nothing.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            applyGridKeyState(key, true);
                        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            applyGridKeyState(key, false);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            listener.onClick(v);
                        }
                        // Consuming every event keeps the rest of the gesture on this key.
                        return true;
                    }
                });
            }
        }
    }

    private static void applyGridKeyState(RoundedCornerTextView key, boolean pressed) {
        int keyCode = (Integer) key.getTag();
        // Pressing changes only the text colour; the background keeps its unpressed colour.
        if (pressed) {
            key.setTextColor(sColorSelectedFont);
        } else {
            // Negative codes get the function-key background: -5 gets sColorDefaultFuncKeyBg,
            // while '1' (49) gets sColorDefaultKeyBg.
            key.setRoundedCornerBgColor(keyCode < 0 ? sColorDefaultFuncKeyBg : sColorDefaultKeyBg);
            key.setTextColor(sColorDefaultFont);
        }
    }
}
