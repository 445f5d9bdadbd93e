/*
 * Stand-in for an unidentified obfuscated HTML helper (i.a.c.b) that no registry serves: the
 * patterns IssueArticleModule cleans article HTML with.
 */
package i.a.c;

import java.util.regex.Pattern;

public class b {
    /** An img tag. */
    public static final Pattern b = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
    /** A kept text tag (p, h2-h4, b, i) with attributes. */
    public static final Pattern c = Pattern.compile("<(p|h2|h3|h4|b|i)\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /** A kept tag (text tags, div, span, img) with attributes. */
    public static final Pattern d = Pattern.compile("<(p|h2|h3|h4|b|i|div|span|img)\\s[^>]*>", Pattern.CASE_INSENSITIVE);
}
