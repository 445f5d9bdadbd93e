/*
 * Checks UserCookieUtil's reading of the temp item of a cookie string, on Users built with nothing
 * but a cookie. isCookieExpired compares an absolute et time with now. isCookieValid counts et
 * seconds from t. getCookieValue unescapes sub-item values.
 */
package cn.ralvonex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.ralvonex.bo.User;

import cn.ralvonex.light.AppTestBase;

import org.junit.Test;

/** The login state rests on the cookie the server answers at login: temp=...&et=<epoch seconds>. */
public class UserCookieUtilTest extends AppTestBase {

    private static User userWithCookie(String cookie) {
        User user = new User();
        user.setCookie(cookie);
        return user;
    }

    @Test
    public void cookieExpiresAtItsEtTime() {
        long now = System.currentTimeMillis() / 1000;
        // With now in epoch seconds: et an hour ahead is not expired, even with another item
        // before temp. et ten seconds back is expired, and a temp with no et counts as expired.
        assertFalse(UserCookieUtil.isCookieExpired(userWithCookie("sso=1; temp=k=abc&et=" + (now + 3600))));
        assertTrue(UserCookieUtil.isCookieExpired(userWithCookie("temp=k=abc&et=" + (now - 10))));
        assertTrue(UserCookieUtil.isCookieExpired(userWithCookie("temp=k=abc")));
    }

    @Test
    public void cookieValidityCountsEtFromT() {
        long now = System.currentTimeMillis() / 1000;
        // Here et is a length from t: t=now with et=86400 is valid. t 90000 seconds back ended
        // 3600 seconds ago (90000 − 86400), so it is invalid. et=0 ends at t itself and is also
        // invalid.
        assertTrue(UserCookieUtil.isCookieValid(userWithCookie("temp=t=" + now + "&et=86400")));
        assertFalse(UserCookieUtil.isCookieValid(userWithCookie("temp=t=" + (now - 90000) + "&et=86400")));
        assertFalse(UserCookieUtil.isCookieValid(userWithCookie("temp=t=" + now + "&et=0")));
    }

    @Test
    public void subitemValuesAreUnescaped() {
        // Both %20 and the %u form with four hex digits are decoded, the latter to a single UTF-16
        // char; a name absent from the cookie gives null.
        assertEquals("a b", UserCookieUtil.getCookieValue("x=1; temp=n=a%20b&et=5", "temp", "n"));
        assertEquals("\u4e2d", UserCookieUtil.getCookieValue("temp=n=%u4e2d", "temp", "n"));
        assertEquals(null, UserCookieUtil.getCookieValue("", "temp"));
    }
}
