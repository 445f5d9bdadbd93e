/*
 * Returns whatever HtmlUtils.filterHtml makes of the text and adds no handling of its own.
 */
package cn.ralvonex.utils;

import cn.ralvonex.util.HtmlUtils;

/**
 * 把服务器下发的文字（可含 HTML 标签和字符实体）整理成可直接显示的纯文本。
 */
public class TextFormatter {

    public static String format(String text) {
        return HtmlUtils.filterHtml(text);
    }
}
