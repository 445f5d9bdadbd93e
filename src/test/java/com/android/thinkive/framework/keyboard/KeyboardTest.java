/*
 * Drives each keyboard type of KeyboardManager under Robolectric by pressing its keys and checking
 * the results. open builds a fresh activity holding one EditText, binds a manager to it and shows
 * it. shownKeyboard takes the keyboard's view from the shadow window manager, key finds a key by
 * its Integer tag, and press sends that key a down/up touch pair. Each test then asserts on the
 * field's text, on which panel is visible and on whether the manager is still showing.
 */
package com.android.thinkive.framework.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ralvonex.light.AppTestBase;

import com.android.thinkive.framework.util.ScreenUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The thinkive keyboards (used by no screen of the app: a host binds one to its EditText through
 * KeyboardManager and shows it). A key pressed puts its text into the field, delete takes one off,
 * the switch keys change the panel shown, confirm and hide close the keyboard.
 */
public class KeyboardTest extends AppTestBase {

    /**
     * Reassigned by every open call together with field, so after a second open both refer to the
     * newest activity only.
     */
    private Activity host;
    private EditText field;

    /**
     * show is called before returning, so a test can call shownKeyboard straight away; an earlier
     * activity and field are replaced, not reused.
     */
    private KeyboardManager open(short type) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        KeyboardManager manager = new KeyboardManager(host, field, type);
        manager.show();
        return manager;
    }

    /** The keyboard's view, as the window manager holds it while shown. */
    private ViewGroup shownKeyboard() {
        WindowManager wm = (WindowManager) host.getSystemService(Activity.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Takes the most recently added window view, so it relies on the keyboard being the last
        // view added; an empty list makes get(-1) throw.
        return (ViewGroup) views.get(views.size() - 1);
    }

    /**
     * Depth-first search, the root before its children and the children in index order; the first
     * match wins and null means no view carries the code. Integer.valueOf(code).equals(tag) is
     * false for a null tag and for any tag that is not an Integer, so a String tag "53" never
     * matches code 53. A char argument such as '5' arrives widened to its int value.
     */
    private static View key(View root, int code) {
        if (Integer.valueOf(code).equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = key(((ViewGroup) root).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The code must exist under panel, or key is null and the dispatch throws. Both events hit
     * point (1,1) inside the key, with the up event 50 ms after the down event, so the pair reads
     * as one tap.
     */
    private static void press(View panel, int code) {
        View key = key(panel, code);
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void stockKeyboardTypesCodesAndSwitchesToLetters() {
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_STOCK);
        AtomicInteger completed = new AtomicInteger();
        // The listener counts each call, so the final check of 1 proves the host is told exactly
        // once.
        manager.setInputCompleteListener(completed::incrementAndGet);
        ViewGroup keyboard = shownKeyboard();
        // The test relies on the shown group holding the stock panel at child 0 and the letters
        // panel at child 1.
        View stock = keyboard.getChildAt(0);
        View letters = keyboard.getChildAt(1);

        press(stock, -21);          // 600
        press(stock, '5');
        assertEquals("6005", field.getText().toString());
        press(stock, -5);           // 删除: one character
        assertEquals("600", field.getText().toString());
        press(stock, -2);           // 清空
        assertEquals("", field.getText().toString());

        press(stock, -7);           // ABC: the letters panel replaces the stock panel
        assertEquals(View.GONE, stock.getVisibility());
        assertEquals(View.VISIBLE, letters.getVisibility());
        press(letters, 'a');
        press(letters, -1);         // back to the numbers
        assertEquals(View.VISIBLE, stock.getVisibility());
        assertEquals(View.GONE, letters.getVisibility());
        press(stock, -25);          // 300
        // "a" typed on the letters panel plus "300" after switching back shows the text carries
        // across panel switches.
        assertEquals("a300", field.getText().toString());

        press(stock, -3);           // 确定: the keyboard leaves the window, the host is told once
        assertFalse(manager.isShowing());
        // The shadow is extracted again from the host's window service to check that the
        // keyboard's view has left it.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(host.getSystemService(Activity.WINDOW_SERVICE)))
                .getViews().contains(keyboard));
        assertEquals(1, completed.get());
    }

    @Test
    public void merchandiseKeyboardKeepsTheFieldsLengthForTypedKeys() {
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_MERCHANDISE);
        // The filter is set after show, so the keyboard is checked against the field's current
        // filters. Trace: "12.5" is 4 characters, the two-character key would make 6, and the
        // limit of 5 keeps one, giving "12.50".
        field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        // This keyboard is searched as a whole; no child panel is picked.
        View keys = shownKeyboard();

        press(keys, '1');
        press(keys, '2');
        press(keys, -26);           // .
        press(keys, '5');
        press(keys, -27);           // 00: the field's own length filter keeps one of the two
        assertEquals("12.50", field.getText().toString());
        press(keys, '7');           // a typed key past the length is dropped
        assertEquals("12.50", field.getText().toString());
        press(keys, -5);
        assertEquals("12.5", field.getText().toString());

        press(keys, -4);            // 隐藏
        assertFalse(manager.isShowing());
        assertEquals("12.5", field.getText().toString());
    }

    @Test
    public void iosDigitalKeyboardTypesAPasswordAndSwitchesPanels() {
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_IOS_DIGITAL);
        // The password input type is set after show; typing and deleting still work.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewGroup keyboard = shownKeyboard();
        View digits = keyboard.getChildAt(0);
        View letters = keyboard.getChildAt(1);
        assertEquals(View.VISIBLE, digits.getVisibility());
        assertEquals(View.GONE, letters.getVisibility());

        press(digits, '4');
        press(digits, '2');
        press(digits, -26);         // .
        assertEquals("42.", field.getText().toString());
        // Selection start 3 is the end of "42.", so each key inserts at the cursor.
        assertEquals(3, field.getSelectionStart());
        press(digits, -5);
        assertEquals("42", field.getText().toString());

        press(digits, -19);         // to the letters
        assertEquals(View.GONE, digits.getVisibility());
        assertEquals(View.VISIBLE, letters.getVisibility());
        press(letters, -15);        // back to the digits
        assertEquals(View.VISIBLE, digits.getVisibility());
        assertEquals(View.GONE, letters.getVisibility());

        assertTrue(manager.isShowing());
        press(digits, -3);          // 确认
        assertFalse(manager.isShowing());
        assertEquals("42", field.getText().toString());
    }

    @Test
    public void englishKeyboardSwitchesToNumbersAndBack() {
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_ENGLISH);
        ViewGroup keyboard = shownKeyboard();
        View letters = keyboard.getChildAt(0);
        View stock = keyboard.getChildAt(1);

        press(letters, 'a');
        press(letters, -1);         // to the numbers: only the stock panel shows
        assertEquals(View.GONE, letters.getVisibility());
        assertEquals(View.VISIBLE, stock.getVisibility());
        press(stock, '5');
        press(stock, -7);           // ABC: back to the letters, the stock panel leaves
        assertEquals(View.VISIBLE, letters.getVisibility());
        assertEquals(View.GONE, stock.getVisibility());
        press(letters, 'b');
        assertEquals("a5b", field.getText().toString());
        // Dismissed directly because no closing key is pressed in this test.
        manager.dismiss();
    }

    @Test
    public void iosSignKeyboardTypesAnApostrophe() {
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_IOS_SIGN);
        ViewGroup keyboard = shownKeyboard();
        // Child 3 is the panel expected to be visible for the sign type; the other children are
        // not checked.
        View signs = keyboard.getChildAt(3);
        assertEquals(View.VISIBLE, signs.getVisibility());

        press(signs, '!');
        press(signs, '\\');
        press(signs, '\'');
        // The Java literal "!\\'" is three characters: an exclamation mark, a backslash and an
        // apostrophe.
        assertEquals("!\\'", field.getText().toString());
        manager.dismiss();
    }

    @Test
    public void aDigitalKeyboardAfterAnIosOneIsFullHeight() {
        // The first manager is dismissed before the second open builds a new activity, so any
        // height left over could only come from keyboard state, not from the host.
        open(KeyboardManager.KEYBOARD_TYPE_IOS_DIGITAL).dismiss();
        KeyboardManager manager = open(KeyboardManager.KEYBOARD_TYPE_DIGITAL);
        // the digital keyboard's window is its own 250 dp high, not the 220 dp of the iOS one before it
        assertEquals((int) ScreenUtil.dpToPx(host, 250), shownKeyboard().getLayoutParams().height);
        manager.dismiss();
    }
}
