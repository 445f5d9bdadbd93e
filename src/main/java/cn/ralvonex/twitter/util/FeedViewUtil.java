/*
 * Turns feed text given as HTML into styled Spanned text for display, and builds the small HTML
 * fragments and time strings that feed items use. buildSpanned and buildBlackSpanned share one
 * pipeline. It starts with optional link rewriting by handleUrl, then parses the HTML. An image
 * pass swaps or removes picture spans but keeps emotion images listed in the EmotionUtils URL map,
 * and a link pass replaces URLSpans with spans from TwitterURLSpanFactory. fromHtml instead drops
 * all markup spans and overlays emotion icons found by name. The name and source-note helpers emit
 * anchor markup that these parsers later read, with user links written as "@name" hrefs.
 */
package cn.ralvonex.twitter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import cn.ralvonex.twitter.R;
import cn.ralvonex.twitter.config.TwitterConfigurationFactory;
import cn.ralvonex.twitter.config.TwitterSettingReader;
import cn.ralvonex.twitter.url.TwitterURLSpanFactory;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;
import cn.ralvonex.util.PictureUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * <p>
 * Title: FeedViewUtil
 * </p>
 * <p>
 * Description: 提供信息型控件封装方法集合
 * </p>
 */
@SuppressLint("SimpleDateFormat")
public class FeedViewUtil {

    private static final String TAG = "FeedViewUtil";
    /**
     * Matches the end of an anchor whose visible text is the given URL; handleUrl fills it with a
     * link and swaps it for URL_FORMAT_REPLACE.
     */
    private static final String URL_FORMAT = ">%1$s</a>";
    /**
     * Link text that starts with the 12-character "replaceImage" marker, which the span builders
     * later cover with an icon, followed by the visible label.
     */
    private static final String URL_FORMAT_REPLACE = ">replaceImage网页链接</a>";
    /**
     * The "&gt;&gt;" entities let Html.fromHtml show the two arrows as text after a line break.
     */
    private static final String VIEWSOURCENOTE_FORMAT = "<br><a href=\"%1$s\">查看原文&gt;&gt;</a>";
    /**
     * Argument 1 becomes the href after "@" and argument 2 the visible text.
     */
    private static final String NAME_FORMAT = "<a href=\"@%1$s\">%2$s</a>";
    /**
     * Reuses argument 1 for both href and text, then appends suffix and content as they are, so
     * both may carry markup.
     */
    private static final String NAME_CONTENT_FORMAT = "<a href=\"@%1$s\">%1$s</a>%2$s%3$s";
    private static final String NAME_CONTENT_AT_FORMAT = "<a href=\"@%1$s\">@%1$s</a>%2$s%3$s";// 即名称前加@
    /**
     * One shared empty instance, returned by both span builders for null or empty input; every
     * such call gets the same object.
     */
    private static final SpannableString nullSpannableString = new SpannableString("");

    /**
     * 构建链接为黑色的{@link Spanned}对象
     *
     * @param context        上下文
     * @param text           字符串
     * @param newUrlStandard 是否启用新的URL规则
     * @return {@link Spanned}
     */
    public static Spanned buildBlackSpanned(Context context, String text,
                                            Html.ImageGetter imageGetter, OnUrlClickListener urlClickListener, boolean needLoadImage,
                                            boolean newUrlStandard) {
        // Returns the shared empty string for null or "" input, before any parsing or settings
        // lookup.
        if (TextUtils.isEmpty(text)) {
            return nullSpannableString;
        }

        // Link rewriting happens on the raw HTML before parsing because it edits anchor text by
        // string replacement.
        if (newUrlStandard) {
            text = handleUrl(context, text);
        }
        // Turns &nbsp; into an ordinary space before parsing, instead of a non-breaking space
        // character.
        text = text.replace("&nbsp;", " ");
        // The imageGetter decides which drawable each <img> gets, and the ImageSpans it yields are
        // what the image pass below edits.
        Spanned spanned = Html.fromHtml(text, imageGetter, null);

        // The image pass edits the parsed result in place, which requires a
        // SpannableStringBuilder; any other type keeps its images as parsed.
        if (spanned instanceof SpannableStringBuilder) {
            SpannableStringBuilder sp = (SpannableStringBuilder) spanned;
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
                    ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                // Images whose source is a configured emotion URL keep the imageGetter's span in
                // both branches below.
                Map<String, Integer> emotionUrlMap = EmotionUtils
                        .getConfigEmotionUrlMap(context);

                for (ImageSpan imageSpan : imageSpans) {
                    try {
                        // With loading on, each image that is not an emotion is fetched through
                        // PictureUtils. When the file decodes, a bitmap span is laid over the same
                        // range; a failed decode keeps the original span.
                        if (needLoadImage) {
                            String imageSource = imageSpan.getSource();
                            String resource = PictureUtils
                                    .downLoadImageSelectively(context, imageSource);
                            Bitmap bitmap = BitmapFactory.decodeFile(resource);
                            if (bitmap != null) {
                                ImageSpan span = new ImageSpan(bitmap,
                                        ImageSpan.ALIGN_BOTTOM);

                                if (!emotionUrlMap.containsKey(imageSource)) {
                                    sp.setSpan(span, spanned
                                                    .getSpanStart(imageSpan),
                                            spanned.getSpanEnd(imageSpan),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        } else {
                            // 去除图片显示
                            if (!emotionUrlMap.containsKey(imageSpan
                                    .getSource())) {
                                // Deleting an image's placeholder text shifts later spans, and
                                // each later start and end is read live from the same builder.
                                sp.delete(spanned.getSpanStart(imageSpan),
                                        spanned.getSpanEnd(imageSpan));
                            }
                        }
                    } catch (Exception ex) {
                        // A failure on one image is printed and the loop moves on, so one bad
                        // picture does not stop the rest.
                        System.out.println("Exception in ImageSpan operation="
                                + ex);
                    }
                }
            }
        }

        // The link pass works on a fresh builder that holds the text and spans left after the
        // image pass; span positions are read from spanned, whose text matches.
        final SpannableStringBuilder sp = new SpannableStringBuilder(spanned);
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urls != null && urls.length > 0) {
            // Settings are read once per call, and only when there is at least one link.
            TwitterSettingReader setting = TwitterConfigurationFactory
                    .getSetting(context);
            for (URLSpan span : urls) {
                String url = span.getURL();
                if (newUrlStandard) {
                    // When the factory returns a black-colour span, it takes over the link's whole
                    // range.
                    URLSpan spanNew = TwitterURLSpanFactory.createBlackColorURLSpanNew(
                            setting, url, urlClickListener);
                    if (spanNew != null) {
                        sp.removeSpan(span);
                        sp.setSpan(spanNew, spanned.getSpanStart(span),
                                spanned.getSpanEnd(span), 0);
                    } else {
                        // 将URL修改为黑色的打开样式
                        RalvonexURLSpan urlSpan = new RalvonexURLSpan(url,
                                urlClickListener, false, Color.rgb(0, 0, 0));
                        // Example: for the text "see replaceImage网页链接" with the link starting at
                        // 4, the icon covers 4 to 16 and the black link covers 4 to 20.
                        int span_start = spanned.getSpanStart(span);
                        int span_end = spanned.getSpanEnd(span);
                        ImageSpan imageSpan = TwitterURLSpanFactory
                                .createImageSpan(context);
                        try {
                            // Twelve is the length of "replaceImage", the placeholder that
                            // handleUrl puts at the start of the link text. The icon covers
                            // exactly that placeholder; a link text without it keeps no icon.
                            if (sp.toString().startsWith("replaceImage", span_start)) {
                                sp.setSpan(imageSpan, span_start, span_start + 12,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The original span is removed so the range carries only the new link
                        // span.
                        sp.removeSpan(span);
                        sp.setSpan(urlSpan, span_start, span_end, 0);
                    }
                } else {
                    // Under the old rule only the factory's span can replace a link; when it
                    // returns null, the parsed URLSpan stays.
                    URLSpan spanNew = TwitterURLSpanFactory.createURLSpan(
                            setting, url, urlClickListener);
                    if (spanNew != null) {
                        sp.removeSpan(span);
                        sp.setSpan(spanNew, spanned.getSpanStart(span),
                                spanned.getSpanEnd(span), 0);
                    }
                }
            }
        }

        // Returns the copy built by the link pass, not the parsed object.
        return sp;
    }

    /**
     * 构建简单{@link Spanned}对象
     *
     * @param context 上下文
     * @param text    字符串
     * @return {@link Spanned}
     */
    public static Spanned buildSpanned(Context context, String text,
                                       Html.ImageGetter imageGetter, OnUrlClickListener urlClickListener, boolean needLoadImage) {
        // Uses the old URL rule, so link text is not rewritten and no link icon is added.
        return buildSpanned(context, text, imageGetter, urlClickListener,
                needLoadImage, false);
    }

    /**
     * 构建简单{@link Spanned}对象
     *
     * @param context        上下文
     * @param text           字符串
     * @param newUrlStandard 是否启用新的URL规则
     * @return {@link Spanned}
     */
    public static Spanned buildSpanned(Context context, String text,
                                       Html.ImageGetter imageGetter, OnUrlClickListener urlClickListener, boolean needLoadImage,
                                       boolean newUrlStandard) {
        // Runs the same pipeline as buildBlackSpanned with default link colours; the differences
        // are noted in the link pass below.
        if (TextUtils.isEmpty(text)) {
            return nullSpannableString;
        }

        if (newUrlStandard) {
            text = handleUrl(context, text);
        }
        text = text.replace("&nbsp;", " ");
        Spanned spanned = Html.fromHtml(text, imageGetter, null);

        if (spanned instanceof SpannableStringBuilder) {
            SpannableStringBuilder sp = (SpannableStringBuilder) spanned;
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
                    ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                Map<String, Integer> emotionUrlMap = EmotionUtils
                        .getConfigEmotionUrlMap(context);

                for (ImageSpan imageSpan : imageSpans) {
                    try {
                        if (needLoadImage) {
                            String imageSource = imageSpan.getSource();
                            String resource = PictureUtils
                                    .downLoadImageSelectively(context, imageSource);
                            Bitmap bitmap = BitmapFactory.decodeFile(resource);
                            if (bitmap != null) {
                                ImageSpan span = new ImageSpan(bitmap,
                                        ImageSpan.ALIGN_BOTTOM);

                                if (!emotionUrlMap.containsKey(imageSource)) {
                                    sp.setSpan(span, spanned
                                                    .getSpanStart(imageSpan),
                                            spanned.getSpanEnd(imageSpan),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        } else {
                            // 去除图片显示
                            if (!emotionUrlMap.containsKey(imageSpan
                                    .getSource())) {
                                sp.delete(spanned.getSpanStart(imageSpan),
                                        spanned.getSpanEnd(imageSpan));
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println("Exception in ImageSpan operation="
                                + ex);
                    }
                }
            }
        }

        final SpannableStringBuilder sp = new SpannableStringBuilder(spanned);
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urls != null && urls.length > 0) {
            TwitterSettingReader setting = TwitterConfigurationFactory
                    .getSetting(context);
            for (URLSpan span : urls) {
                String url = span.getURL();
                if (newUrlStandard) {
                    // Uses the default-colour span for the new rule instead of the black one.
                    URLSpan spanNew = TwitterURLSpanFactory.createURLSpanNew(
                            setting, url, urlClickListener);
                    if (spanNew != null) {
                        sp.removeSpan(span);
                        sp.setSpan(spanNew, spanned.getSpanStart(span),
                                spanned.getSpanEnd(span), 0);
                    } else if (!url.contains("mailto:")) {
                        // 将URL修改为打开样式
                        RalvonexURLSpan urlSpan = new RalvonexURLSpan(url,
                                urlClickListener, false);
                        // Reached only for links that are not mailto:, which keep their parsed
                        // URLSpan when the factory returns none.
                        int span_start = spanned.getSpanStart(span);
                        int span_end = spanned.getSpanEnd(span);
                        ImageSpan imageSpan = TwitterURLSpanFactory
                                .createImageSpan(context);
                        // Only an out-of-range index is caught here, whereas the black variant
                        // catches any exception.
                        try {
                            // Covers the 12-character "replaceImage" placeholder that handleUrl
                            // inserts, when the link text starts with it.
                            if (sp.toString().startsWith("replaceImage", span_start)) {
                                sp.setSpan(imageSpan, span_start, span_start + 12,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        sp.removeSpan(span);
                        sp.setSpan(urlSpan, span_start, span_end, 0);
                    }
                } else {
                    URLSpan spanNew = TwitterURLSpanFactory.createURLSpan(
                            setting, url, urlClickListener);
                    if (spanNew != null) {
                        sp.removeSpan(span);
                        sp.setSpan(spanNew, spanned.getSpanStart(span),
                                spanned.getSpanEnd(span), 0);
                    }
                }
            }
        }

        return sp;
    }

    /**
     * Parses a copy only to list the links; the value returned is the original HTML with string
     * edits, not the parsed text.
     */
    private static String handleUrl(Context context, String text) {
        Spanned spanned = Html.fromHtml(text.replace("&nbsp;", " "));
        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urls != null && urls.length > 0) {
            TwitterSettingReader setting = TwitterConfigurationFactory
                    .getSetting(context);
            for (URLSpan span : urls) {
                String url = span.getURL();
                URLSpan spanNew = TwitterURLSpanFactory.createURLSpanNew(
                        setting, url, null);
                // A link is marked only when the factory has no span for it under the new rule but
                // can build a clickable span; the listener is null because these spans serve only
                // to test the URL.
                if (spanNew == null) {
                    if (TwitterURLSpanFactory.createClickableSpan(setting, url, null) != null) {
                        // Example: for url u, the text <a href="u">u</a> becomes <a
                        // href="u">replaceImage网页链接</a>. Anchors whose text differs from the URL
                        // are not matched, and every identical occurrence is replaced.
                        text = text.replace(
                                String.format(URL_FORMAT, url),
                                URL_FORMAT_REPLACE);
                    }
                }
            }
        }

        return text;
    }

    /**
     * 将一个drawable转为bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns null for a null drawable or for one without an intrinsic size. Non-opaque
        // drawables get ARGB_8888 so transparency survives, and opaque ones use RGB_565 at two
        // bytes per pixel.
        if (drawable == null) {
            return null;
        }
        // 取 drawable 的长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // getIntrinsicWidth and getIntrinsicHeight report -1 when the drawable has no intrinsic
        // size.
        if (-1 == width || -1 == height) {
            return null;
        }

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's bounds to its full intrinsic size so it fills the bitmap; this also
        // changes the bounds of the caller's drawable.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /*
     * 转换用户名
     */
    public static String convertName(String value, boolean isAt) {
        // Example: value "bob" gives <a href="@bob">@bob</a> when isAt is true and <a
        // href="@bob">bob</a> otherwise; the value is inserted without HTML escaping.
        if (isAt) {
            return String.format(NAME_FORMAT, value, "@" + value);
        } else {
            return String.format(NAME_FORMAT, value, value);
        }
    }

    /**
     * 格式化用户名+内容
     *
     * @param name     姓名
     * @param content  内容
     * @param suffix   姓名后符号，如果&nbsp;等
     * @param isAddAt  姓名前是否需要@
     * @return 格式化后的字符串
     */
    public static String convertNameContent(String name, String content,
                                            String suffix, boolean isAddAt) {
        // A null or empty name returns the content alone, without the suffix.
        if (TextUtils.isEmpty(name)) {
            return content;
        }

        // Example: name "bob", suffix ":" and content "hi" give <a href="@bob">@bob</a>:hi with
        // the at sign, or the same with bob as link text without it.
        if (isAddAt) {
            return String.format(NAME_CONTENT_AT_FORMAT, name, suffix, content);
        } else {
            return String.format(NAME_CONTENT_FORMAT, name, suffix, content);
        }
    }

    /*
     * 格式化查看原文文本
     */
    public static String convertViewSourceNote(String viewNoteUrl) {
        // Example: "u" gives <br><a href="u">查看原文&gt;&gt;</a>.
        String result = String.format(VIEWSOURCENOTE_FORMAT, viewNoteUrl);

        return result;
    }

    /*
     * 格式化标准时间：yy-MM-dd HH:mm
     */
    public static String getStandarTime(Context context, long timeMS) {
        Date date = new Date(timeMS);
        // A new formatter is made on each call, using the default time zone and locale;
        // SimpleDateFormat instances are not safe to share across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /*
     * 格式化今年标准时间：
     */
    public static String getThisYearStandarTime(Context context, long timeMS) {
        Date date = new Date(timeMS);

        // The pattern comes from a string resource, so its form follows the app's resources.
        SimpleDateFormat thisYearFormat = new SimpleDateFormat(context
                .getString(R.string.wblog_thisyear_dateformat));

        return thisYearFormat.format(date);
    }

    /*
     * 格式化时间
     */
    public static String getTimeDesc(Context context, long timeMS) {
        Date date = new Date();
        Date msgDate = new Date(timeMS);
        // Date.getYear counts years since 1900 in the default time zone, and only equality matters
        // here. Times in the current calendar year use the resource pattern, and all others use
        // yy-MM-dd HH:mm.
        int currentYear = date.getYear();
        int msgYear = msgDate.getYear();

        if (msgYear == currentYear) {
            return getThisYearStandarTime(context, timeMS);
        } else {
            return getStandarTime(context, timeMS);
        }
    }

    /**
     * 检查字符是否是用户暱称支持的字符 0-9 alpha beta中文 下划线
     *
     * @param ch
     * @return
     */
    public static boolean checkNameChar(char ch) {
        // Accepts ASCII digits, characters from 'A' through 'z', the CJK range U+4E00 to U+9FA5,
        // and underscore.
        if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'z')
                || (ch >= '\u4E00' && ch <= '\u9FA5') || ch == '_') {
            return true;
        }
        return false;
    }

    public static Spannable fromHtml(Context context, String source) {
        // Delegates with no image getter.
        return fromHtml(context, source, null);
    }

    public static Spannable fromHtml(Context context, String source,
                                     Html.ImageGetter imageGetter) {

        SpannableString sp = new SpannableString(Html.fromHtml(source,
                imageGetter, null));

        final SpannableStringBuilder sb = new SpannableStringBuilder(sp);
        // clearSpans drops every span from parsing, links and images included, so only the emotion
        // icons added below remain.
        sb.clearSpans();

        // Keys are emotion names in configuration order, taken from the EmotionUtils name map.
        Map<String, Integer> emotionKeyMap = EmotionUtils
                .getConfigEmotionMap(context);

        final String text = sb.toString();
        for (String emotionKey : emotionKeyMap.keySet()) {
            int pos;

            // Each search resumes just past the previous match, so matches of one name never
            // overlap. Example: "a[心][心]" with name "[心]" finds 1, then 4, then stops at 7, the
            // text length.
            for (int from = 0; from < text.length(); from = pos + emotionKey.length()) {
                pos = text.indexOf(emotionKey, from);
                if (pos == -1) {
                    break;
                }
                try {
                    // Spans of different names may overlap when one name contains another, and
                    // both spans stay.
                    int imageId = emotionKeyMap.get(emotionKey);
                    Drawable drawable = context.getResources().getDrawable(
                            imageId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(drawable,
                            ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(span, pos, pos + emotionKey.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    // 表情资源无法加载时跳过
                }
            }
        }

        return sb;
    }
}
