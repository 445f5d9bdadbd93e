/*
 * Holds constant integer IDs for the toast enter and exit animations.
 */
package cn.ralvonex;

public final class R$anim {
    public static final int topbar_toast_enter = 2130772019;
    public static final int topbar_toast_exit = 2130772020;

    private R$anim() {
    }
}
