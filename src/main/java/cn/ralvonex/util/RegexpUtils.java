/*
 * Validates user input strings (captchas, emails, phone numbers, usernames and passwords), each
 * with a standalone static check that returns a boolean, except checkPasswordContent, which
 * returns one of the PASSWORD_* codes. Callers combine checks themselves, for example a length
 * check and a content check for the same field. No state is shared, and each pattern is compiled
 * anew on every call.
 */
package cn.ralvonex.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式校验的工具类
 */
public class RegexpUtils {

    /**
     * Return codes of checkPasswordContent; OK means the password is neither one repeated
     * character nor a run taken from the digit or letter sequences.
     */
    public static final int PASSWORD_OK = 0;
    public static final int PASSWORD_REPEAT = 1;
    public static final int PASSWORD_NUM_SERIAL = 2;
    /**
     * Lookaheads reject strings made only of digits or only of letters, then 6 to 20 ASCII letters
     * or digits must make up the whole string, so "abc123" passes while "123456", "abcdef" and
     * "abc_123" fail.
     */
    public static final String PASSWORD_FORMAT = "^(?!\\d+$)(?![A-Za-z]+$)[a-zA-Z0-9]{6,20}$";

    /**
     * 验证码的长度
     *
     * @param captcha 验证码
     * @return 是否合格
     */
    public static boolean checkCaptchaLen(String captcha) {
        // Exactly five characters of any kind other than line terminators, since '.' does not
        // match them.
        Pattern pattern = Pattern.compile("^.{5}$");
        Matcher matcher = pattern.matcher(captcha);
        return matcher.matches();

    }

    /**
     * 验证码的内容
     *
     * @param captcha 验证码
     * @return 是否合格
     */
    public static boolean checkCaptchaContent(String captcha) {
        // Exactly five ASCII digits, so "12345" passes and "1234a" fails.
        Pattern pattern = Pattern.compile("^[0-9]{5}$");
        Matcher matcher = pattern.matcher(captcha);
        return matcher.matches();
    }

    /**
     * check email
     */
    public static boolean checkEmailValid(String email) {
        boolean result = false;
        if (email != null) {
            // Only the first '@' is inspected: "a@b" is valid, while "@b" (position 0) and "a@"
            // ('@' at the last index) are not; null yields false.
            int position = email.indexOf("@");
            if (position > 0 && position < email.length() - 1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 校验talk名称是否合法
     *
     * @param microbbsName talk名称
     * @return true or false
     */

    public static boolean checkMicrobbsName(String microbbsName) {

        // One or more digits, ASCII letters, underscores or CJK ideographs in U+4E00 to U+9FA5; an
        // empty name fails.
        Pattern p = Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5\\_]+$");
        Matcher m = p.matcher(microbbsName);
        return m.matches();
    }

    /**
     * 校验密码的内容：是否全为重复字符或连续序列
     *
     * @param password 密码
     * @return PASSWORD_OK、PASSWORD_REPEAT 或 PASSWORD_NUM_SERIAL
     */
    public static int checkPasswordContent(String password) {

        boolean allSame = true;
        // The password must hold at least one character, otherwise substring throws.
        String firstChar = password.substring(0, 1);

        // A one-character password skips the loop and counts as repeated.
        for (int i = 1; i < password.length(); i++) {

            // Either branch yields the single character at index i.
            String currentChar = (i + 1 < password.length()) ? password.substring(i, i + 1) : password.substring(i);

            if (!firstChar.equals(currentChar)) {
                allSame = false;
                break;
            }
        }

        if (allSame)// 重复密码符合
        {
            return RegexpUtils.PASSWORD_REPEAT;
        }

        String num = "0123456789";
        boolean serial;

        // Serial means the whole password is a contiguous run inside a sequence: "345678" is found
        // in the digits, "987654" only in the reversed digits; letter runs match ascending only
        // and within one case, so "abcdef" counts but "abcDEF" does not.
        serial = num.indexOf(password) >= 0;
        if (!serial) {
            serial = new StringBuilder(num).reverse().toString().indexOf(password) >= 0;
        }

        String letter = "abcdefghijklmnopqrstuvwxyz";
        if (!serial) {
            serial = letter.indexOf(password) >= 0;
        }

        String upperLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (!serial) {
            serial = upperLetter.indexOf(password) >= 0;
        }

        if (serial) {
            return RegexpUtils.PASSWORD_NUM_SERIAL;
        }

        return RegexpUtils.PASSWORD_OK;

    }

    public static boolean checkPasswordFormat(String password) {
        return password.matches(PASSWORD_FORMAT);
    }

    /**
     * 密码的长度
     *
     * @param password 密码
     * @return 是否合格
     */
    public static boolean checkPasswordLen(String password) {
        // Counts characters, not bytes: six to twenty of anything but line terminators.
        Pattern pattern = Pattern.compile("^.{6,20}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();

    }

    /**
     * 验证手机号码的内容
     *
     * @param phone 手机号码
     * @return 是否合格
     */
    public static boolean checkPhoneContent(String phone) {
        // Eleven digits starting with 1 and a second digit from 3 to 8, e.g. 13812345678.
        Pattern pattern = Pattern.compile("^[1](3|4|5|6|7|8)[0-9]{9}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 验证手机的 长度
     *
     * @param phone 手机号码
     * @return 是否合格
     */
    public static boolean checkPhoneLen(String phone) {
        Pattern pattern = Pattern.compile("^.{11}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();

    }

    /**
     * 校验用户名的内容 规则 只支持中文,英文,数字,下划线
     *
     * @param username 用户名
     * @return true or false
     */

    public static boolean checkUsernameContent(String username) {

        // Same character set as checkMicrobbsName but capped at 16 characters; checkUsernameLen
        // applies a tighter byte limit for Chinese names.
        Pattern p = Pattern.compile("^[0-9a-zA-Z\\u4E00-\\u9FA5\\_]{1,16}$");
        Matcher m = p.matcher(username);
        return m.matches();
    }

    public static boolean checkUsernameLen(String username) {

        try {
            // GBK stores ASCII in one byte and common Chinese characters in two, so 16 ASCII
            // letters or 8 Chinese characters fit while 9 Chinese characters (18 bytes) do not.
            if (username.getBytes("GBK").length > 16) {
                return false;
            } else {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when GBK is unavailable, in which case the name is accepted.
        return true;

    }


    public static boolean isChinaMobile(String mobile) {
        // A 1, one character from the bracketed class, then nine digits; unlike checkPhoneContent
        // this accepts 9 in second position, so 19912345678 matches.
        String s = "^1[3|4|5|6|7|8|9]\\d{9}$";
        Pattern pattern = Pattern.compile(s);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
}
