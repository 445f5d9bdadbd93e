/*
 * Parses an int after trimming spaces; null, text that is no number and values outside the int
 * range all give 0.
 */
package cn.ralvonex.util;

/**
 * Number parsing that tolerates bad input.
 */
public class IntegerUtils {

    /**
     * The int in str, or 0 when str is empty or no int.
     */
    public static int parseInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
