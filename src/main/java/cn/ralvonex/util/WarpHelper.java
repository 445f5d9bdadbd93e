/*
 * Compares two possibly null references, calling equals only when the first is not null.
 */
package cn.ralvonex.util;

/**
 * Null-safe comparisons.
 */
public class WarpHelper {

    /**
     * True when both are null or a equals b.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
