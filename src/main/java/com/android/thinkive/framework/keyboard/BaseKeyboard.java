/*
 * Keeps the theme values in static fields, so calling setTheme on any keyboard instance changes
 * them for every keyboard. Subclasses read the package-private fields when they style keys, and
 * read the private preview background only through getResKeyPreviewBg.
 */
package com.android.thinkive.framework.keyboard;

import android.graphics.Color;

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

    /**
     * These starting values equal the light branch of setTheme, so a keyboard looks light before
     * setTheme is ever called.
     */
    static int sColorKeyboardBg = 0xffd1d5db;
    static int sColorDefaultKeyBg = Color.WHITE;
    static int sColorDefaultFuncKeyBg = 0xffadb3bc;
    static int sColorSelectedBg = 0xffbcc0c6;
    static int sColorDefaultFont = Color.BLACK;
    static int sColorSelectedFont = 0xff1e88e5;

    static String sResNameDeleteSmall = "ic_keyboard_delete_small";
    static String sResNameShift = "ic_keyboard_shift";

    /**
     * Private, so subclasses reach it only through getResKeyPreviewBg.
     */
    private static String sResNameKeyPreviewBg = "bg_keyboard_key_preview";

    public void setTheme(short theme) {
        // Any value other than THEME_DARK, unknown ones included, selects the light values. Each
        // branch assigns every field, so no value from the previous theme is left behind.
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
}
