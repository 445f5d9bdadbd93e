/*
 * Names three animation identifiers as int constants in a holder that is never instantiated; other
 * code reads them statically and passes the numbers on wherever an animation is asked for.
 */
package com.renvavan.mediaplayer.sdk;

/**
 * Each field is a constant initialised with a literal, so Java copies its value into every class
 * that reads it at compile time, and a changed number here reaches callers only once they are
 * rebuilt.
 */
public final class R$anim {
    public static final int anim_loading = 2130771982;
    /**
     * topbar_toast_enter and topbar_toast_exit hold adjacent values, 2130772019 and 2130772020,
     * but they are separate fields, so each must be referenced by name.
     */
    public static final int topbar_toast_enter = 2130772019;
    public static final int topbar_toast_exit = 2130772020;

    /**
     * The private constructor, together with the final class, means no instance or subclass can
     * exist; the fields are reached only as R$anim.name.
     */
    private R$anim() {
    }
}
