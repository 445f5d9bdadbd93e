/*
 * Null-tolerant string tests and display formatters. The CharSequence checks treat null as empty,
 * and the String overload of the number formatter parses its input and then calls the long
 * version.
 */
package cn.ralvonex.util;

/**
 * String checks and formats.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Whether str is null, empty or only white space.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty sequence skips the loop and counts as blank; the scan stops at the first
        // character that is not white space.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * Half-width characters to full-width (so a line of mixed text wraps evenly).
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        // A space becomes U+3000. Every printable ASCII character from '!' (33) to '~' (126) is
        // shifted by 65248, so 'A' (65) becomes 65313, which is U+FF21. Control characters, DEL
        // and non-ASCII characters are left as they are.
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * A count as shown: below 10000 as is, else in units of 万 with one decimal ("1.2万").
     */
    public static String bigNumberFormat(long number) {
        // Negative values also take this branch and come back unchanged.
        if (number < 10000) {
            return String.valueOf(number);
        }
        // Integer division truncates and never rounds. 12345 gives tenths 12 and "1.2万", 19999
        // gives "1.9万", and 20000 gives tenths 20, printed without a decimal as "2万".
        long tenths = number / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return (tenths / 10) + "." + (tenths % 10) + "万";
    }

    public static String bigNumberFormat(String number) {
        if (isBlank(number)) {
            return "0";
        }
        // Surrounding spaces are trimmed before parsing. Text that is not a long, such as "abc" or
        // "1.5", is returned unchanged instead of throwing.
        try {
            return bigNumberFormat(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
