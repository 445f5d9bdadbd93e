/*
 * Removes markup from server text in two steps: removeTagFromText turns line breaks into new lines
 * and deletes every tag, then filterSpecialCharHtml decodes the entities. filterHtml and
 * getFilterTags run both steps in that order, and filterTitleHtml flattens the result to one line.
 */
package cn.ralvonex.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Strips the HTML that titles and bodies from the server may carry.
 */
public class HtmlUtils {

    /**
     * Anything from a < to the next > counts as a tag, so text such as "a < b > c" also loses its
     * middle.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>");

    private static final Pattern BREAK_PATTERN = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

    /**
     * Replaces the character entities (&amp;lt; &amp;gt; &amp;quot; &amp;nbsp; &amp;#39; &amp;amp;) by their characters.
     */
    public static String filterSpecialCharHtml(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // &amp; is decoded last so that a doubly escaped entity is decoded only once: &amp;lt;
        // becomes the text &lt;, not <.
        return source.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&nbsp;", " ").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /**
     * Removes the tags, line breaks becoming new lines.
     */
    public static String removeTagFromText(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // Breaks are converted before the general tag pass, which would otherwise delete them
        // without leaving a new line.
        String text = BREAK_PATTERN.matcher(source).replaceAll("\n");
        return TAG_PATTERN.matcher(text).replaceAll("");
    }

    public static String getFilterTags(String source) {
        // Tags are removed before entities are decoded, so an escaped tag such as &lt;b&gt;
        // survives as the literal text <b>.
        return filterSpecialCharHtml(removeTagFromText(source));
    }

    public static String filterHtml(String source) {
        return filterSpecialCharHtml(removeTagFromText(source));
    }

    /**
     * A title is one line: tags and entities go, line breaks become spaces.
     */
    public static String filterTitleHtml(String source) {
        String title = filterHtml(source);
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        // "a<br>b" becomes "a b"; a CR before the break is dropped rather than turned into a
        // second space.
        return title.replace("\r", "").replace('\n', ' ');
    }

    /**
     * Whether the text holds an HTML tag.
     */
    public static boolean hasTitleHtml(String source) {
        return !TextUtils.isEmpty(source) && TAG_PATTERN.matcher(source).find();
    }
}
