/*
 * Text clean-up helpers for forum content: stripping HTML tags, keeping only the text after the
 * last quote separator, removing one kind of source marker, removing opening tags of a given name,
 * converting <br> into newlines, and trimming. Every method returns its input unchanged when it is
 * null or empty.
 */
package cn.ralvonex.light.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilter {
    /**
     * html换行符
     */
    public static final String CHAR_HTML_BREAK = "<br>";
    /**
     * 系统换行符
     */
    public static final String CHAR_BREAK = "\n";


    /**
     * 过滤html标签
     *
     * @param sourceString
     * @return
     */
    public static String filterHtml(String sourceString) {
        if (!TextUtils.isEmpty(sourceString)) {
            String regxpForHtml = "<([^>]*)>"; // 过滤所有以<开头以>结尾的标签
            Pattern pattern = Pattern.compile(regxpForHtml);
            Matcher m = pattern.matcher(sourceString);
            StringBuffer sb = new StringBuffer(); // 存放过滤后的字符串
            // Each match is replaced with nothing, so only tags are removed and their inner text
            // stays; for example, "<b>hi</b>" becomes "hi".
            boolean result = m.find();
            while (result) {
                m.appendReplacement(sb, "");
                result = m.find();
            }
            m.appendTail(sb); // m.appendTail(sb)的作用是把剩余的字符串拼接到sb中
            return sb.toString();
        }
        return sourceString;
    }

    /**
     * "(?:-{6,}|——{3,})\\s{0,2}\n"
     * 过滤引言
     *
     * @param source
     * @return
     */
    public static String filterQuote(String source) {
        if (!TextUtils.isEmpty(source)) {
            // A separator is six or more hyphens, or four or more "—" characters, followed by up
            // to two whitespace characters and then a newline.
            String strage = "(?:-{6,}|——{3,})\\s{0,2}\n";
            String[] temp;
            if (null != (temp = source.split(strage))) {
                // split never returns null, so this always returns the last piece; for example,
                // "quote\n------\nreply" gives "reply". Trailing empty pieces are dropped by
                // split, so a separator at the very end leaves the text before it.
                return temp[temp.length - 1];
            }
        }
        return source;
    }

    /**
     * 过滤 来自
     *
     * @param source
     * @return
     */
    public static String filterSource(String source) {
        if (!TextUtils.isEmpty(source)) {
            // Only the first marker kind found is removed, though every occurrence of that kind
            // goes; markers of other kinds stay.
            if (source.indexOf("[$COMEFROM_RALVONEX_APP$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_RALVONEX_APP\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_UCWEB$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_UCWEB\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_TIANYAWAP$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_TIANYAWAP\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_IPHONE$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_IPHONE\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_QQWEB$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_QQWEB\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_3G$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_3G\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_DAILY_IPHONE$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_DAILY_IPHONE\\$\\]", "");
            } else if (source.indexOf("[$COMEFROM_DAILY_ANDROID$]") > -1) {
                source = source.replaceAll("\\[\\$COMEFROM_DAILY_ANDROID\\$\\]", "");
            }
        }
        return source;
    }

    /**
     * 过滤特定HTML属性
     *
     * @param source  源字符串
     * @param tagName 匹配规则　如img,a
     * @return
     */
    public static String fiterHtmlTag(String source, String tagName) {
        if (!TextUtils.isEmpty(source)) {

            // Only opening tags that have whitespace after the name are matched, so "<img>" with
            // no attributes and closing tags remain. tagName goes into the pattern as raw regex.
            String regxpForHtml = "<\\s*" + tagName + "\\s+([^>]*)\\s*>";
            Pattern pattern = Pattern.compile(regxpForHtml);
            Matcher matcher = pattern.matcher(source);
            StringBuffer sb = new StringBuffer();
            boolean result = matcher.find();
            while (result) {
                matcher.appendReplacement(sb, "");
                result = matcher.find();
            }
            matcher.appendTail(sb);
            source = sb.toString();
        }
        return source;
    }


    /**
     * 替换html换行符为系统默认
     *
     * @param source
     * @return
     */
    public static String replaceHtml(String source) {
        if (!TextUtils.isEmpty(source)) {
            // The <br> tags are converted first because filterHtml would otherwise delete them;
            // forms such as "<br/>" are not converted and are simply removed.
            return filterHtml(source.replaceAll(CHAR_HTML_BREAK, CHAR_BREAK));
        }
        return source;
    }

    /**
     * 去除左右空格
     *
     * @param source 源字符串
     * @return
     */
    public static String trim(String source) {

        if (TextUtils.isEmpty(source))
            return source;
        int len = source.length();// 获取长度
        int st = 0;// 设置开始位置

        boolean front = false;
        boolean end = false;
        // A character counts as whitespace if its code is at most that of the space character, or
        // if it is 12288.
        while ((st < len) && (source.charAt(st) <= ' ' || source.charAt(st) == 12288)) {
            st++;
        }

        if (st == 0) {
            front = true;
        }
        while ((st < len) && (source.charAt(len - 1) <= ' ' || source.charAt(len - 1) == 12288)) {
            len--;
        }
        if (len == source.length()) {
            end = true;
        }

        // When nothing was trimmed, the same instance is returned. An all-whitespace string pushes
        // st to len, the second loop then stops at once, and the result is "".
        return (front && end) ? source : source.substring(st, len);
    }
}
