/*
 * GridKeyboard.onClick calls onKeyEvent with the tag of the key that was released.
 */
package com.android.thinkive.framework.keyboard;

/**
 * Receives the code of each key pressed: a character code (positive) or a control code (negative).
 */
public interface KeyboardEventListener {
    void onKeyEvent(int keycode);
}
