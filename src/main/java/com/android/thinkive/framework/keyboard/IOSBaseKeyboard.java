/*
 * Adds a second set of static theme values, which setTheme switches together with the base ones,
 * and owns a popup that shows a KeyInputPreviewView just above a key. This class only declares
 * touchMotionEvents; subclasses fill and read it.
 */
package com.android.thinkive.framework.keyboard;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the iOS-style keyboards: their theme colours and icon names, the preview bubble shown
 * over a held function key, and the touch events seen so far (read by the repeating delete key).
 */
public abstract class IOSBaseKeyboard extends BaseKeyboard {

    /**
     * These starting values equal the light branch of setTheme.
     */
    static int sIOSColorKeyboardBg = 0xffd1d5db;
    static int sIOSColorDefaultKeyBg = Color.WHITE;
    static int sIOSColorSelectedKeyBg = 0xffadb3bc;
    static int sIOSColorDefaultFuncKeyBg = 0xffadb3bc;
    static int sIOSColorSelectedFuncKeyBg = Color.WHITE;
    static int sIOSColorDefaultFont = Color.BLACK;
    static int sIOSColorSelectedFont = Color.BLACK;
    static int sIOSColorCMBBg = 0xffd1d5db;
    static int sIOSColorCMBFont = 0xff8e8e93;

    static String sIOSResNameDelete = "ic_keyboard_ios_delete";
    static String sIOSResNameDeleteSelected = "ic_keyboard_ios_delete_selected";
    static String sIOSResNameShiftFun = "ic_keyboard_ios_shift_fun";
    static String sIOSResNameShiftLowerCase = "ic_keyboard_ios_shift_lower";
    static String sIOSResNameShiftUpperCase = "ic_keyboard_ios_shift_upper";
    static String sIOSResNameShiftFullKeyboard = "ic_keyboard_ios_full_keyboard";
    static String sIOSResNameShiftFullKeyboardSelected = "ic_keyboard_ios_full_keyboard_selected";

    /** The touch events of the key being held, newest last. */
    protected final List<MotionEvent> touchMotionEvents = new ArrayList<MotionEvent>();

    /**
     * Both are created together on the first showKeyPreView, so previewText is non-null whenever
     * previewWindow is.
     */
    private PopupWindow previewWindow;
    private KeyInputPreviewView previewText;

    @Override
    public void setTheme(short theme) {
        // The base theme switches first, then the values here; any value other than THEME_DARK
        // selects the light set.
        super.setTheme(theme);
        if (theme == THEME_DARK) {
            sIOSColorKeyboardBg = 0xff2b2b2b;
            sIOSColorDefaultKeyBg = 0xff4a4a4a;
            sIOSColorSelectedKeyBg = 0xff363636;
            sIOSColorDefaultFuncKeyBg = 0xff363636;
            sIOSColorSelectedFuncKeyBg = 0xff4a4a4a;
            sIOSColorDefaultFont = Color.WHITE;
            sIOSColorSelectedFont = Color.WHITE;
            sIOSColorCMBBg = 0xff2b2b2b;
            sIOSColorCMBFont = 0xffaaaaaa;
            sIOSResNameDelete = "ic_keyboard_ios_delete_dark";
            sIOSResNameDeleteSelected = "ic_keyboard_ios_delete_selected_dark";
            sIOSResNameShiftFun = "ic_keyboard_ios_shift_fun_dark";
            sIOSResNameShiftLowerCase = "ic_keyboard_ios_shift_lower_dark";
            sIOSResNameShiftUpperCase = "ic_keyboard_ios_shift_upper_dark";
            sIOSResNameShiftFullKeyboard = "ic_keyboard_ios_full_keyboard_dark";
            sIOSResNameShiftFullKeyboardSelected = "ic_keyboard_ios_full_keyboard_selected_dark";
        } else {
            sIOSColorKeyboardBg = 0xffd1d5db;
            sIOSColorDefaultKeyBg = Color.WHITE;
            sIOSColorSelectedKeyBg = 0xffadb3bc;
            sIOSColorDefaultFuncKeyBg = 0xffadb3bc;
            sIOSColorSelectedFuncKeyBg = Color.WHITE;
            sIOSColorDefaultFont = Color.BLACK;
            sIOSColorSelectedFont = Color.BLACK;
            sIOSColorCMBBg = 0xffd1d5db;
            sIOSColorCMBFont = 0xff8e8e93;
            sIOSResNameDelete = "ic_keyboard_ios_delete";
            sIOSResNameDeleteSelected = "ic_keyboard_ios_delete_selected";
            sIOSResNameShiftFun = "ic_keyboard_ios_shift_fun";
            sIOSResNameShiftLowerCase = "ic_keyboard_ios_shift_lower";
            sIOSResNameShiftUpperCase = "ic_keyboard_ios_shift_upper";
            sIOSResNameShiftFullKeyboard = "ic_keyboard_ios_full_keyboard";
            sIOSResNameShiftFullKeyboardSelected = "ic_keyboard_ios_full_keyboard_selected";
        }
    }

    /** Shows text in a bubble just above the key. */
    protected void showKeyPreView(View key, String text) {
        // Without a window token the key is not attached to a window, and the popup has nothing to
        // anchor to, so nothing is shown.
        if (key == null || key.getWindowToken() == null) {
            return;
        }
        if (previewWindow == null) {
            previewText = new KeyInputPreviewView(key.getContext());
            // The background is looked up only when the bubble is created, so a later setTheme
            // does not change the background of an existing bubble.
            previewText.setBackgroundResource(ResourceUtil.getResourceID(key.getContext(), "drawable", getResKeyPreviewBg()));
            previewWindow = new PopupWindow(previewText, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bubble takes no touch events.
            previewWindow.setTouchable(false);
        }
        previewText.setText(text);
        int[] location = new int[2];
        // The key's top-left corner in window coordinates.
        key.getLocationInWindow(location);
        int height = (int) ScreenUtil.dpToPx(key.getContext(), 48);
        // The bubble is 48dp tall and at least 64dp wide; at density 2, a key 100px wide gives
        // max(100, 128) = 128px by 96px.
        previewWindow.setWidth(Math.max(key.getWidth(), (int) ScreenUtil.dpToPx(key.getContext(), 64)));
        previewWindow.setHeight(height);
        // A bubble that is already showing is moved to the new key rather than shown again. Its y
        // is the key's top minus the bubble height, so it sits directly above the key.
        if (previewWindow.isShowing()) {
            previewWindow.update(location[0], location[1] - height, -1, -1);
        } else {
            previewWindow.showAtLocation(key, Gravity.NO_GRAVITY, location[0], location[1] - height);
        }
    }

    protected void hideKeyPreView() {
        // Does nothing if the bubble was never created or is already hidden.
        if (previewWindow != null && previewWindow.isShowing()) {
            previewWindow.dismiss();
        }
    }
}
