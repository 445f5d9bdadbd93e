/*
 * Reads values from a cookie string of ';'-separated name=value items, where an item's value may
 * hold '&'-separated key=value pairs, and decodes %XX and %uXXXX escapes. The item lookup feeds
 * the pair lookup, and both pass results through unescape; the two checks read the 't' and 'et'
 * pairs of the 'temp' item to judge expiry and validity.
 */
package cn.ralvonex.user;

import cn.ralvonex.bo.User;
import cn.ralvonex.log.Log;

import io.reactivex.annotations.NonNull;

import java.util.StringTokenizer;

public class UserCookieUtil {

    private static final int COOKIE_VALID_TIME = 86400;

    /**
     * 根据cookie 获取某个cookie 项中相应子项的值
     *
     * @param cookie Cookie
     * @param name   cookie 项名
     * @param value  子项名
     * @return 对应子项的值
     */
    public static String getCookieValue(String cookie, String name, String value) {
        // Example: for item 'temp' valued 't=100&et=3600', key 'et' returns '3600'; a null or
        // empty item is returned unchanged.
        String uiValue = getCookieValue(cookie, name);
        if (uiValue == null || "".equals(uiValue)) {
            return uiValue;
        }
        String va = null;
        try {
            String match = value + "=";
            StringTokenizer token = new StringTokenizer(uiValue, "&");
            while (token.hasMoreTokens()) {
                String str = token.nextToken();
                // Matching is by containment, so the first pair holding the key followed by '='
                // anywhere wins; its value is everything after its first '='.
                if (str.indexOf(match) != -1) {
                    va = str.substring(str.indexOf("=") + 1, str.length());
                    va = unescape(va);
                    return va;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return va;
    }

    /**
     * 检查 Cookie 是否过期
     *
     * @param user 用户
     * @return 检查后得到的bool
     */
    public static boolean isCookieExpired(@NonNull User user) {
        String cookie = user.getCookie();
        long et;
        try {
            // Here et is an absolute time in seconds; a missing or non-numeric value makes
            // parseLong throw, and the cookie counts as expired.
            et = Long.parseLong(getCookieValue(cookie, "temp", "et"));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        Log.v("UserManager", " " + System.currentTimeMillis() / 1000 + "/" + et);
        long diffTime = System.currentTimeMillis() / 1000 - et;
        // Example: now 1000 and et 900 give 100, so expired; now equal to et is not expired.
        return (diffTime > 0);
    }

    /**
     * 检查 Cookie 是否有效
     *
     * @param user 用户
     * @return 是否有效的bool 值
     */
    public static synchronized boolean isCookieValid(@NonNull User user) {
        String cookie = user.getCookie();
        long t;
        long et;
        try {
            t = Long.parseLong(getCookieValue(cookie, "temp", "t"));
            et = Long.parseLong(getCookieValue(cookie, "temp", "et"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Here et is a lifetime counted from t: with t 1000, et 3600 and now 4000, 3000 is below
        // 3600, so valid; et of zero or less, or a parse failure, means invalid.
        if (et > 0) {
            long ctt = System.currentTimeMillis() / 1000;
            return !(ctt - t >= et);
        }
        return false;
    }


    public static String unescape(String src) {
        if (src == null) {
            return null;
        }
        StringBuffer dest = new StringBuffer();
        int lastPos = 0, pos = 0;
        char ch;
        dest.ensureCapacity(src.length());
        while (lastPos < src.length()) {
            pos = src.indexOf("%", lastPos);
            // A '%' here starts an escape: '%u' takes four hex digits, otherwise two, so
            // 'a%20b%u0041' becomes 'a bA'.
            if (pos == lastPos) {
                if (src.charAt(pos + 1) == 'u') {
                    ch = (char) Integer.parseInt(
                            src.substring(pos + 2, pos + 6), 16);
                    dest.append(ch);
                    lastPos = pos + 6;
                } else {
                    ch = (char) Integer.parseInt(
                            src.substring(pos + 1, pos + 3), 16);
                    dest.append(ch);
                    lastPos = pos + 3;
                }
            } else {
                // Plain text is copied in one run up to the next '%' or the end.
                if (pos == -1) {
                    dest.append(src.substring(lastPos));
                    lastPos = src.length();
                } else {
                    dest.append(src.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return dest.toString();
    }


    /**
     * 根据cookie 获取相应 cookie 项的值
     *
     * @param cookie Cookie
     * @param name   cookie 项名
     * @return 对应项的值
     */
    public static String getCookieValue(String cookie, String name) {
        if (cookie == null || "".equals(cookie)) {
            return null;
        }
        String va = null;
        try {
            String match = name + "=";
            StringTokenizer token = new StringTokenizer(cookie, ";");
            while (token.hasMoreTokens()) {
                String str = token.nextToken();
                // If unescape throws, va still holds the raw trimmed text, and that is returned.
                if (str.indexOf(match) != -1) {
                    // 去除value 的两端空格
                    va = str.substring(str.indexOf("=") + 1, str.length()).trim();
                    va = unescape(va);
                    return va;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return va;
    }

}
