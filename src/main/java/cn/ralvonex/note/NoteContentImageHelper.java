/*
 * Renders post text that embeds images as [imgstart]...[imgend] markers into a SpannableString,
 * covering each marker with an image span built by NoteImageSpanHelper; some variants also link
 * URLs and highlight search keywords. Each setContent method scans the markers left to right and
 * splits a marker's inner text on ';' into URL variants. It picks URLs through getImageURL or
 * getMobilePictureUrl, then asks for an offline span or a loading span depending on
 * offlineMaxCount, the URL and showPictureType. The variants differ in how the middle URL is
 * chosen, which helper overloads they call, and whether they link URLs, return the text or set it
 * on the view.
 */
package cn.ralvonex.note;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.ralvonex.gif.AnimatedImageSpan;
import cn.ralvonex.log.Log;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.note.util.NoteUtil.SHOWPICTURETYPEENUM;
import cn.ralvonex.note.view.NoteEditText;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子内容图片辅助类
 */
public class NoteContentImageHelper {

    public static final String HTTP_REGX = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|\uff0c|,|[\u4e00-\u9fa5]|[<>]))";
    /**
     * Opaque colour that buildOrangeSpan applies to each keyword hit.
     */
    private static final int ORANGE_COLOR = Color.argb(255, 255, 86, 12);

    /**
     * Colours every case-insensitive match of each comma-separated keyword. Each keyword is
     * matched as plain text, so "." or "(" match themselves. Offsets refer to content, so it must
     * be the text spannableString was built from.
     */
    public static void buildOrangeSpan(String orangeTxtStr, String content,
            SpannableString spannableString) {
        if (!TextUtils.isEmpty(orangeTxtStr)) {
            // Splitting on ',' lets one string carry several keywords; empty entries, such as the
            // middle one in "a,,b", are skipped below, and a null or empty key string adds no
            // spans.
            final String[] orangeTxts = orangeTxtStr.split(",");
            if (orangeTxts != null) {
                for (String orangeTxt : orangeTxts) {
                    if (TextUtils.isEmpty(orangeTxt)) {
                        continue;
                    }
                    final Pattern pattern = Pattern.compile(Pattern.quote(orangeTxt), Pattern.CASE_INSENSITIVE);
                    final Matcher matcher = pattern.matcher(content);
                    // find(end) restarts right after the previous hit, so hits of one keyword
                    // never overlap, and since a quoted keyword is never empty each pass moves
                    // forward. end minus the hit length is the hit's start, so keyword "ab" in
                    // "xABab" colours 1..3 and 3..5.
                    int end = 0;
                    while (matcher.find(end)) {
                        end = matcher.end();
                        final String group = matcher.group();
                        spannableString.setSpan(new ForegroundColorSpan(ORANGE_COLOR), end
                                - group.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Counts complete [imgstart]...[imgend] pairs with the same scan the setContent methods use,
     * so it equals the number of markers they span. The first start tag with no later end tag
     * stops counting, so "[imgstart]a[imgend][imgstart]b" gives 1, and null or empty text gives 0.
     */
    public static int getImageCount(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }

        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";
        int startIndex = 0;
        int endIndex = 0;
        int count = 0;
        while (startIndex >= 0) {
            // Each search starts just past the previous end tag, so markers are read left to right
            // and a start tag lying inside an earlier marker is not counted again.
            startIndex = content.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = content.indexOf(endTag, startIndex
                        + startTag.length());
                // indexOf gives -1 for a missing end tag, which is always below a found
                // startIndex, so this test is what detects the missing end tag.
                if (endIndex >= startIndex) {
                    endIndex = endIndex + endTag.length();
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Picks the variant index handed to NoteUtil.getImageUrlBySize: 1 only when the marker has
     * several ';'-separated variants and BIG is asked for, otherwise 0. With BIG, "u0;u1" asks for
     * index 1, while a single-variant "u0" asks for index 0.
     */
    public static String getImageURL(final String[] image, NoteUtil.SHOWPICTURETYPEENUM showPictureType) {
        String urlString = null;
        if (image.length == 1) {// 1个图片
            urlString = NoteUtil.getImageUrlBySize(image, 0);
        } else if (showPictureType == NoteUtil.SHOWPICTURETYPEENUM.BIG) {// 多个图片
            urlString = NoteUtil.getImageUrlBySize(image, 1);
        } else {
            urlString = NoteUtil.getImageUrlBySize(image, 0);
        }
        return urlString;
    }

    /**
     * 获取中图路径
     */
    static String getMiddleHUrl(final String[] image, final String multiPictureMiddleRegex,
            final String multiPictureMiddleReplace) {
        // Starts from NoteUtil.getSmallUrl. When the fragment and the replacement are both
        // non-empty and the fragment occurs in that URL, every occurrence is replaced as plain
        // text, not as a regex. Otherwise the BIG choice of getImageURL is returned, so the
        // fallback is another variant rather than the unchanged small URL.
        String urlString = NoteUtil.getSmallUrl(image);

        if (!TextUtils.isEmpty(multiPictureMiddleRegex)
                && urlString.contains(multiPictureMiddleRegex)
                && !TextUtils.isEmpty(multiPictureMiddleReplace)) {
            return urlString.replace(multiPictureMiddleRegex, multiPictureMiddleReplace);
        }

        return getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);
    }

    /**
     * 获取手机版本大图(已替换)
     */
    public static String getMobilePictureUrl(final String[] imageUrls,
            final String regx, final String replace) {
        // One fixed replacement prefix is swapped for another fixed prefix before use; any other
        // replacement string is used unchanged.
        String replaceHttp = replace;
        if (!TextUtils.isEmpty(replaceHttp)
            && "http://img.images.example/p/mh/".equals(replaceHttp)) {
            replaceHttp = "http://img.images.example/p/m/";
        }

        // Performs the same substitution as getMiddleHUrl, but when nothing matches it returns the
        // getSmallUrl result itself. With regx "/s/" and replacement "/m/", "a/s/1.jpg" becomes
        // "a/m/1.jpg", while "a/t/1.jpg" comes back as is.
        String bigUrl = NoteUtil.getSmallUrl(imageUrls);
        if (!TextUtils.isEmpty(regx)
                && bigUrl.contains(regx)
                && !TextUtils.isEmpty(replaceHttp)) {
            return bigUrl.replace(regx, replaceHttp);
        }
         return bigUrl;
    }

    /**
     * Builds image spans over content and sets the result on textView. The middle URL comes from
     * getMobilePictureUrl with the caller's regex and replacement, and no links or keyword colours
     * are added.
     */
    public static void setContentImageText(final AbsListView listView,
                                           final NoteImageSpanHelper imageSpanHelper,
                                           final TextView textView,
                                           final String content,
                                           final SHOWPICTURETYPEENUM showPictureType,
                                           final int offlineMaxCount,
                                           final boolean pictureNoMode,
                                           boolean isLoadNoteVisibleRegion,
                                           final String multiPictureMiddleRegex,
                                           final String multiPictureMiddleReplace) {
        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";

        int start = 0;
        int startIndex = 0;
        int endIndex = 0;

        // For a NoteEditText, recycleBitmap(false) runs once per call, before any new span is
        // created.
        if (textView instanceof NoteEditText) {
            ((NoteEditText) textView).recycleBitmap(false);
        }

        // Spans sit on the original text offsets, and each one covers the whole marker, tags
        // included, so the marker characters stay in the string under the image.
        final SpannableString spannableString = new SpannableString(content);
        int count = 0;

        while (startIndex >= 0) {
            startIndex = content.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = content.indexOf(endTag, startIndex + startTag.length());
                if (endIndex >= startIndex) {
                    start = startIndex;
                    endIndex = endIndex + endTag.length();
                    // The text between the tags is split on ';' into URL variants; "u0;u1;u2"
                    // gives three entries, which getImageURL and NoteUtil index by position.
                    final String[] image = content.substring(start + startTag.length(),
                            endIndex - endTag.length()).split(";");
                    // The BIG choice is the main URL, and it is handed to both kinds of span.
                    String imageUrl = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);
                    
                    DynamicDrawableSpan imageSpan = null;
                    // The offline span is chosen by count when offlineMaxCount is 0, which covers
                    // every image, or when it is positive and already reached; a negative value
                    // turns the limit off. With a limit of 2, images 0 and 1 may load and images
                    // from index 2 onward are offline.
                    if (offlineMaxCount >= 0 && (offlineMaxCount <= 0 || count >= offlineMaxCount)) {
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false);
                    } else if (TextUtils.isEmpty(imageUrl)
                            || showPictureType == SHOWPICTURETYPEENUM.NONE) {
                        // An empty main URL or picture type NONE also falls back to the offline
                        // span, even below the limit.
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false);
                    } else {
                        // A loading span gets three URLs: the getMobilePictureUrl result, the
                        // small one, which always resolves to variant 0 because only BIG picks
                        // index 1, and the main BIG URL.
                        String imageUrlMiddleH = getMobilePictureUrl(image, multiPictureMiddleRegex, multiPictureMiddleReplace);
                        String imageUrlSmall = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.SMALL);
                        imageSpan = imageSpanHelper.createImageSpan(listView, textView, imageUrlSmall, imageUrlMiddleH,
                                 imageUrl, showPictureType, isLoadNoteVisibleRegion);
                    }

                    // Both branches attach the same span over start..endIndex with
                    // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at its edges is not absorbed into
                    // it.
                    if (imageSpan instanceof AnimatedImageSpan) {
                        spannableString.setSpan((AnimatedImageSpan) imageSpan, start,
                                endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(imageSpan, start, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // count includes every marker, offline ones too, and it is what the
                    // offlineMaxCount test compares against.
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }
        // The view gets the text only after every marker has been spanned; a missing end tag also
        // reaches here through break, and the images before it are kept.
        textView.setText(spannableString, BufferType.SPANNABLE);
    }

    /**
     * Works like setContentImageText but can also link URLs and colour search keywords. It returns
     * the built text and sets it on textView only when isOnlyBuildSpan is false.
     */
    public static SpannableString setContentImageTextCustomHttp(final AbsListView listView,
                                                                Context context,
                                                                final OnUrlClickListener onUrlClickListener,
                                                                final NoteImageSpanHelper imageSpanHelper,
                                                                final TextView textView,
                                                                final String content,
                                                                final SHOWPICTURETYPEENUM showPictureType,
                                                                final int offlineMaxCount,
                                                                final boolean pictureNoMode,
                                                                boolean isLoadNoteVisibleRegion,
                                                                final String multiPictureMiddleRegex,
                                                                final String multiPictureMiddleReplace,
                                                                boolean isParseUrl,
                                                                final String noteSearchKey,
                                                                final boolean isOnlyBuildSpan) {
        String contentStr = content;
        SpannableString spannableString = null;
        // Text that starts with a start tag and ends with an end tag gets a leading newline, so
        // every offset below uses contentStr and shifts by one: "[imgstart]u[imgend]" gets its
        // span at 1..20 instead of 0..19.
        if (contentStr.startsWith("[imgstart]") && contentStr.endsWith("[imgend]")) {
            contentStr = "\n" + contentStr;
        }
        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";

        int start = 0;
        int startIndex = 0;
        int endIndex = 0;

        if (textView instanceof NoteEditText) {
            ((NoteEditText) textView).recycleBitmap(false);
        }

        spannableString = new SpannableString(contentStr);
        int count = 0;

        while (startIndex >= 0) {
            startIndex = contentStr.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = contentStr.indexOf(endTag, startIndex + startTag.length());
                if (endIndex >= startIndex) {
                    start = startIndex;
                    endIndex = endIndex + endTag.length();
                    final String[] image = contentStr.substring(start + startTag.length(),
                            endIndex - endTag.length()).split(";");
                    final String imageUrl = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);

                    DynamicDrawableSpan imageSpan = null;
                    // The offline choice follows the same offlineMaxCount, empty-URL and NONE
                    // rules as in setContentImageText.
                    if (offlineMaxCount >= 0 && (offlineMaxCount <= 0 || count >= offlineMaxCount)) {
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false);
                    } else {
                        if (TextUtils.isEmpty(imageUrl)
                                || showPictureType == SHOWPICTURETYPEENUM.NONE) {
                            imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null,
                                 imageUrl, isLoadNoteVisibleRegion, false);
                        } else {
                            String imageUrlMiddleH = getMobilePictureUrl(image, multiPictureMiddleRegex,
                                 multiPictureMiddleReplace);
                            String imageUrlSmall = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.SMALL);
                            imageSpan = imageSpanHelper.createImageSpan(listView, textView, imageUrlSmall,
                                 imageUrlMiddleH, imageUrl, showPictureType,
                                 isLoadNoteVisibleRegion);
                        }
                    }

                    // There is no AnimatedImageSpan branch here; the span is attached directly
                    // over the marker.
                    spannableString.setSpan(imageSpan, start, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }

        if (isParseUrl) {
            // URL links are matched in contentStr, the same text the image spans use, so offsets
            // line up even after the newline prefix.
            final Pattern pattern = Pattern.compile(HTTP_REGX, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(contentStr);
            int end = 0;
            while (matcher.find(end)) {
                end = matcher.end();
                final String group = matcher.group();
                final RalvonexURLSpan span = new RalvonexURLSpan(group, onUrlClickListener, false);
                // Matches containing .jpg or .gif anywhere are left unlinked. contains is
                // case-sensitive, so a match holding only ".JPG" is still linked.
                if (group.contains(".jpg") || group.contains(".gif")) {
                    continue;
                }
                spannableString.setSpan(span, end - group.length(), end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Keyword colouring runs only when isParseUrl is true, and it works over contentStr so
            // its offsets match the spans above.
            buildOrangeSpan(noteSearchKey, contentStr, spannableString);
        }

        // With isOnlyBuildSpan the view keeps its old text, even though a NoteEditText has already
        // had recycleBitmap(false) called on it.
        if (!isOnlyBuildSpan) {
            textView.setText(spannableString, BufferType.SPANNABLE);
        }
        return spannableString;
    }

    /**
     * Image-only variant that sets the text on textView. Its middle URL is the BIG choice of
     * getImageURL, the same as the main URL, and both helper calls pass one more trailing false
     * than setContentImageText does.
     */
    public static void setContentImageTextForKeFu(final AbsListView listView,
                                              final NoteImageSpanHelper imageSpanHelper,
                                              final TextView textView,
                                              final String content,
                                              final SHOWPICTURETYPEENUM showPictureType,
                                              final int offlineMaxCount,
                                              final boolean pictureNoMode,
                                              boolean isLoadNoteVisibleRegion,
                                              final String multiPictureMiddleRegex,
                                              final String multiPictureMiddleReplace) {

        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";

        int start = 0;
        int startIndex = 0;
        int endIndex = 0;

        if (textView instanceof NoteEditText) {
            ((NoteEditText) textView).recycleBitmap(false);
        }

        final SpannableString spannableString = new SpannableString(content);
        int count = 0;

        while (startIndex >= 0) {
            startIndex = content.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = content.indexOf(endTag, startIndex + startTag.length());
                if (endIndex >= startIndex) {
                    start = startIndex;
                    endIndex = endIndex + endTag.length();
                    final String[] image = content.substring(start + startTag.length(),
                            endIndex - endTag.length()).split(";");
                    final String imageUrl = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);

                    DynamicDrawableSpan imageSpan = null;
                    if (offlineMaxCount >= 0 && (offlineMaxCount <= 0 || count >= offlineMaxCount)) {
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false, false);
                    } else {
                        if (TextUtils.isEmpty(imageUrl)
                                || showPictureType == SHOWPICTURETYPEENUM.NONE) {
                            imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null,
                                 imageUrl, isLoadNoteVisibleRegion, false, false);
                        } else {
                            // Middle and main URL are both the BIG choice here, so the helper
                            // receives the same URL twice.
                            String imageUrlMiddleH = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);
                            String imageUrlSmall = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.SMALL);
                            imageSpan = imageSpanHelper.createImageSpan(listView, textView, imageUrlSmall,
                                 imageUrlMiddleH, imageUrl,
                                    showPictureType, isLoadNoteVisibleRegion, false);
                        }
                    }

                    if (imageSpan instanceof AnimatedImageSpan) {
                        spannableString.setSpan((AnimatedImageSpan) imageSpan, start,
                                endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(imageSpan, start, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }
        textView.setText(spannableString, BufferType.SPANNABLE);
    }

    /**
     * Builds the text, and sets it unless isOnlyBuildSpan, like setContentImageTextCustomHttp,
     * with three differences: no leading newline is added, the middle URL is the BIG choice of
     * getImageURL, and createImageSpan gets an extra trailing false while createOfflineImageSpan
     * does not.
     */
    public static SpannableString setContentImageTextForKeFuUrl(final AbsListView listView,
                                                                Context context,
                                                                final OnUrlClickListener onUrlClickListener,
                                                                final NoteImageSpanHelper imageSpanHelper,
                                                                final TextView textView,
                                                                final String content,
                                                                final SHOWPICTURETYPEENUM showPictureType,
                                                                final int offlineMaxCount,
                                                                final boolean pictureNoMode,
                                                                boolean isLoadNoteVisibleRegion,
                                                                final String multiPictureMiddleRegex,
                                                                final String multiPictureMiddleReplace,
                                                                boolean isParseUrl,
                                                                final String noteSearchKey,
                                                                final boolean isOnlyBuildSpan) {
        SpannableString spannableString = null;

        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";

        int start = 0;
        int startIndex = 0;
        int endIndex = 0;

        if (textView instanceof NoteEditText) {
            ((NoteEditText) textView).recycleBitmap(false);
        }

        spannableString = new SpannableString(content);
        int count = 0;

        while (startIndex >= 0) {
            startIndex = content.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = content.indexOf(endTag, startIndex + startTag.length());
                if (endIndex >= startIndex) {
                    start = startIndex;
                    endIndex = endIndex + endTag.length();
                    final String[] image = content.substring(start + startTag.length(),
                            endIndex - endTag.length()).split(";");
                    
                    final String imageUrl = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);

                    DynamicDrawableSpan imageSpan = null;
                    if (offlineMaxCount >= 0 && (offlineMaxCount <= 0 || count >= offlineMaxCount)) {
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false);
                    } else {
                        if (TextUtils.isEmpty(imageUrl)
                                || showPictureType == SHOWPICTURETYPEENUM.NONE) {
                            imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null,
                                 imageUrl, isLoadNoteVisibleRegion, false);
                        } else {
                            String imageUrlMiddleH =  getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);
                            String imageUrlSmall = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.SMALL);
                            imageSpan = imageSpanHelper.createImageSpan(listView, textView, imageUrlSmall,
                                 imageUrlMiddleH, imageUrl, showPictureType,isLoadNoteVisibleRegion, false);
                        }
                    }

                    // Every marker gets its span directly, with no AnimatedImageSpan branch.
                    spannableString.setSpan(imageSpan, start, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }

        if (isParseUrl) {
            final Pattern pattern = Pattern.compile(HTTP_REGX, Pattern.CASE_INSENSITIVE);
            // Links and keyword colours are matched over content itself, which is also the text
            // the image spans were built on.
            final Matcher matcher = pattern.matcher(content);
            int end = 0;
            while (matcher.find(end)) {
                end = matcher.end();
                final String group = matcher.group();
                final RalvonexURLSpan span = new RalvonexURLSpan(group, onUrlClickListener, false);
                if (group.contains(".jpg") || group.contains(".gif")) {
                    continue;
                }
                spannableString.setSpan(span, end - group.length(), end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            buildOrangeSpan(noteSearchKey, content, spannableString);
        }

        // The spannable is returned whether or not it was set on the view.
        if (!isOnlyBuildSpan) {
            textView.setText(spannableString, BufferType.SPANNABLE);
        }
        return spannableString;
    }

    /**
     * Image-only variant that sets the text on textView. Its middle URL is the BIG choice of
     * getImageURL, and it uses the same helper overloads as setContentImageText.
     */
    public static void setContentOuterImageText(final AbsListView listView,
                                              final NoteImageSpanHelper imageSpanHelper,
                                              final TextView textView,
                                              final String content,
                                              final SHOWPICTURETYPEENUM showPictureType,
                                              final int offlineMaxCount,
                                              final boolean pictureNoMode,
                                              boolean isLoadNoteVisibleRegion,
                                              final String multiPictureMiddleRegex,
                                              final String multiPictureMiddleReplace) {

        final String startTag = "[imgstart]";
        final String endTag = "[imgend]";

        int start = 0;
        int startIndex = 0;
        int endIndex = 0;

        if (textView instanceof NoteEditText) {
            ((NoteEditText) textView).recycleBitmap(false);
        }

        final SpannableString spannableString = new SpannableString(content);
        int count = 0;

        while (startIndex >= 0) {
            startIndex = content.indexOf(startTag, endIndex);
            if (startIndex >= 0) {
                endIndex = content.indexOf(endTag, startIndex + startTag.length());
                if (endIndex >= startIndex) {
                    start = startIndex;
                    endIndex = endIndex + endTag.length();
                    final String[] image = content.substring(start + startTag.length(),
                            endIndex - endTag.length()).split(";");
                    final String imageUrl = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);

                    DynamicDrawableSpan imageSpan = null;
                    if (offlineMaxCount >= 0 && (offlineMaxCount <= 0 || count >= offlineMaxCount)) {
                        imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null, imageUrl,
                                isLoadNoteVisibleRegion, false);
                    } else {
                        if (TextUtils.isEmpty(imageUrl)
                                || showPictureType == SHOWPICTURETYPEENUM.NONE) {
                            imageSpan = imageSpanHelper.createOfflineImageSpan(textView, null,
                                 imageUrl, isLoadNoteVisibleRegion, false);
                        } else {
                            String imageUrlMiddleH = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.BIG);
                            // Each time a loading span is built, the chosen middle and small URLs
                            // are written to the debug log under fixed tags.
                            Log.d("hhhh---mobileUrl", imageUrlMiddleH);

                            String imageUrlSmall = getImageURL(image, NoteUtil.SHOWPICTURETYPEENUM.SMALL);
                            Log.d("hhhh---smallUrl", imageUrlSmall);
                            imageSpan = imageSpanHelper.createImageSpan(listView, textView, imageUrlSmall,
                                    imageUrlMiddleH, imageUrl, showPictureType,isLoadNoteVisibleRegion);
                        }
                    }

                    if (imageSpan instanceof AnimatedImageSpan) {
                        spannableString.setSpan((AnimatedImageSpan) imageSpan, start,
                                endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(imageSpan, start, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    count++;
                } else {
                    // 缺少结束标记
                    break;
                }
            }
        }
        textView.setText(spannableString, BufferType.SPANNABLE);
    }
}
