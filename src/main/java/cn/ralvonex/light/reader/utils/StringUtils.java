/*
 * Cleans book text from the server. formatDescription squeezes it into a single line, and
 * formatContent splits it into indented paragraphs.
 */
package cn.ralvonex.light.reader.utils;

import android.text.TextUtils;

/**
 * 书籍文字的整理。
 */
public class StringUtils {

    /**
     * 简介：去掉换行与多余空白，连成一段
     */
    public static String formatDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        // Example: "a<br/>&nbsp; b" comes out as "a b" once the entity and the tag are replaced
        // and the whitespace runs are collapsed.
        return description.replaceAll("&nbsp;", " ").replaceAll("<br\\s*/?>", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * 章节正文：&lt;br&gt; 换成换行，&amp;nbsp; 换成空格，每段以两个全角空格缩进
     */
    public static String formatContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String text = content.replaceAll("&nbsp;", " ").replaceAll("<br\\s*/?>", "\n").replaceAll("<p>|</p>", "\n");
        StringBuilder sb = new StringBuilder();
        for (String paragraph : text.split("\n")) {
            String line = paragraph.trim();
            // Blank pieces, such as the one before a <p>, are dropped. So "<p>x</p>" yields a
            // single line: two full-width spaces, x, and a trailing newline.
            if (line.length() > 0) {
                sb.append("\u3000\u3000").append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
