/*
 * Works on post text in which images are embedded as [imgstart]…[imgend] tags, each holding up to
 * three semicolon-separated URIs (small;middle;large). Some methods read those tags into
 * RalvonexImage objects or plain strings. Others strip, keep or replace the tags, optionally
 * cutting the remaining text to a character budget. getReplyContent builds a quoted reply from a
 * NoteContent: it composes a header and passes the text to handleNotecontentArray, which splits it
 * on dash separator lines. handleContentWithoutImage trims newlines and turns links into clickable
 * spans; every member is static and no field changes after class loading.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.R;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.RalvonexImage;
import cn.ralvonex.url.OnUrlClickListener;
import cn.ralvonex.url.RalvonexURLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子处理的相关方法.
 */
public class NoteContentUtils {

    /**
     * Group 1 captures the tag body; brackets are excluded from it, so one match cannot run on
     * into a following tag.
     */
    public static final String EXPRESSION_IMAGE = "\\[imgstart\\]([^\\[\\]]+)\\[imgend\\]";
    /**
     * Same tag with an optional newline on each side, so removing it leaves no blank line:
     * "a\n[imgstart]x[imgend]\nb" becomes "ab".
     */
    private static final String EXPRESSION_IMAGE_WITHLINE = "(\\\n)?\\[imgstart\\]([^\\[\\]]+)\\[imgend\\](\\\n)?";
    /**
     * Case-insensitive, unlike the String-based replaceAll calls below, which match only the
     * lowercase tags.
     */
    public static final Pattern NOTE_IMAGE_EXPRESSION_PATERN = Pattern.compile(NoteContentUtils.EXPRESSION_IMAGE, Pattern.CASE_INSENSITIVE);
    public static final String IMG_PREFIX = "[imgstart]";
    public static final String IMG_POSTFIX = "[imgend]";
    /**
     * Separator written between quoted blocks: a newline, a line of em dashes and a newline.
     * NOTECONTENT_REGEX matches its dash line plus newline, so composed replies can be split
     * again.
     */
    public static final String NOTE_REPLY_SPLT_CHARS = "\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n";
    public static final String NOTE_REPLY_SPLT_CHARS_WITHBLANK = "\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 \n";
    public static final String NOTE_REPLY_SPLT_CHARS_WITHBLANK2 = "\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n";
    /**
     * Matches the WITHBLANK form surrounded by any runs of spaces or newlines; WITHBLANK2 has no
     * space after its dashes and so does not match.
     */
    public static final String NOTE_REPLY_SPLT_CHARS_WITHBLANK_REG = "[ \n]+\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 [ \n]+";
    /**
     * The qualified reference is to a compile-time constant, so this is fixed as a newline
     * followed by NOTE_PICTURE even though NOTE_PICTURE is declared further down; an unqualified
     * name here would be an illegal forward reference.
     */
    public static final String NOTE_PICTURE_WITHRETURN = "\n" + NoteContentUtils.NOTE_PICTURE;
    public static final int NOTE_CONTENTPAGE_SIZE = 100;
    public static final String IMG_SPLIT = ";";
    public static final String NOTE_ITEM_TYPE_LAIBA = "来吧";
    public static final String NOTE_ITEM_TYPE_PRIVATE = "副版";
    public static final String NOTE_ITEM_TYPE_PUBLIC = "主版";
    public static final String NOTE_PICTURE = "[图片]";
    public final static String HTTP_REGX = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|\uff0c|,|[\u4e00-\u9fa5]|[<>]))";
    private static final String TAG = "NoteContentUtils";
    /**
     * Block separator for handleNotecontentArray: six or more hyphens, or four or more em dashes,
     * then up to two whitespace characters and a newline.
     */
    public static final String NOTECONTENT_REGEX = "(?:-{6,}|\u2014\u2014{3,})\\s{0,2}\n";

    /**
     * 去掉帖子内容中的图片标记.
     */
    public static String clearNoteContentImageTag(final String sourceStr) {
        if (TextUtils.isEmpty(sourceStr)) {
            return sourceStr;
        }
        int start = 0;
        int tagStart = 0;
        int end = 0;
        // Text without any [imgstart] is returned as the same instance.
        if (sourceStr.indexOf(IMG_PREFIX, start) < 0) {
            return sourceStr;
        }

        StringBuilder returnStr = new StringBuilder();
        // start marks the next unread character. Each pass copies text up to the next [imgstart]
        // and jumps past its [imgend], so "a[imgstart]x[imgend]b" yields "ab".
        while (start >= 0) {
            tagStart = sourceStr.indexOf(IMG_PREFIX, start);
            if (tagStart < 0) {
                returnStr.append(sourceStr.substring(start));
                break;
            }
            returnStr.append(sourceStr.substring(start, tagStart));
            // 结束位置
            start = tagStart + IMG_PREFIX.length();
            // If no [imgend] follows, start stays just past [imgstart] and the next pass copies
            // from there. An unclosed tag therefore loses only its marker, and the text after it
            // is kept.
            end = sourceStr.indexOf(IMG_POSTFIX, start);
            if (end >= 0) {
                end = end + IMG_POSTFIX.length();
                start = end;
            }
        }
        return returnStr.toString();
    }

    /**
     * 创建URL的Style.
     */
    private static SpannableString createUrlSpan(OnUrlClickListener urlListener, String oldStr) {
        SpannableString sp = new SpannableString(oldStr);
        final Pattern pattern = Pattern.compile(HTTP_REGX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(oldStr);
        int end = 0;
        // find(end) resumes the search after the previous link. Each kept match gets a span from
        // end minus its length to end, covering exactly the matched characters, with urlListener
        // passed to the span.
        while (matcher.find(end)) {
            end = matcher.end();
            String urlStr = matcher.group();
            RalvonexURLSpan span = new RalvonexURLSpan(urlStr, urlListener, false);
            if (urlStr.contains(".jpg") && urlStr.contains(".gif")) {
                continue;
            }
            sp.setSpan(span, end - urlStr.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sp;

    }

    /**
     * 获取帖子中的第一张图片.
     */
    public static RalvonexImage getFirstNoteContentImage(final String noteText) {
        if (TextUtils.isEmpty(noteText)) {
            return null;
        }
        RalvonexImage image = null;
        // Only the first tag is read. Its body is split on IMG_SPLIT, so "s.jpg;m.jpg" sets the
        // small and middle URIs and leaves large unset, "s;;l" sets middle to an empty string, and
        // any fourth part is ignored. Empty text or text without a tag gives null.
        Matcher matcher = NoteContentUtils.NOTE_IMAGE_EXPRESSION_PATERN.matcher(noteText);
        boolean result = matcher.find();
        if (result) {
            String imgText = matcher.group(1);
            String[] imgPath = imgText.split(NoteContentUtils.IMG_SPLIT);
            image = new RalvonexImage();
            int length = imgPath.length;
            if (length >= 1) {
                image.setSmallUri(imgPath[0]);
            }
            if (length >= 2) {
                image.setMiddleUri(imgPath[1]);
            }
            if (length >= 3) {
                image.setLargeUri(imgPath[2]);
            }
        }

        return image;
    }

    /**
     * 获取帖子中的图片.
     */
    public static List<String> getNoteContentImage(List<String> images, String noteText) {

        // Empty text returns the list untouched. Otherwise images must be non-null, because
        // matches are appended to it in place and that same list is returned.
        if (TextUtils.isEmpty(noteText)) {
            return images;
        }

        Matcher matcher = NoteContentUtils.NOTE_IMAGE_EXPRESSION_PATERN.matcher(noteText);
        while (matcher.find()) {
            // Unlike the RalvonexImage variants, this stores the whole tag body unsplit, e.g.
            // "s.jpg;m.jpg;l.jpg" as one string. contains() keeps each distinct body once, in
            // first-seen order.
            String imageSrc = matcher.group(1);
            if (!images.contains(imageSrc)) {
                images.add(imageSrc);
            }
        }

        return images;
    }

    /**
     * Parses tags exactly as getNoteContentImage(String) does but returns them as Entity. Empty
     * text gives null, and text without tags gives an empty list.
     */
    public static List<Entity> getNoteContentImage2(final String noteText) {
        if (TextUtils.isEmpty(noteText)) {
            return null;
        }
        List<Entity> images = new ArrayList<Entity>();
        RalvonexImage image = null;
        Matcher matcher = NoteContentUtils.NOTE_IMAGE_EXPRESSION_PATERN.matcher(noteText);
        while (matcher.find()) {
            String imgText = matcher.group(1);
            String[] imgPath = imgText.split(NoteContentUtils.IMG_SPLIT);
            image = new RalvonexImage();
            int length = imgPath.length;
            if (length >= 1) {
                image.setSmallUri(imgPath[0]);
            }
            if (length >= 2) {
                image.setMiddleUri(imgPath[1]);
            }
            if (length >= 3) {
                image.setLargeUri(imgPath[2]);
            }
            images.add(image);
        }
        return images;
    }

    /**
     * 获取保留完整图片标记的帖子内容.
     */
    public static String getNoteContentWithImageTag(final String sourceStr, int beginPoint, int endPoint) {
        if (TextUtils.isEmpty(sourceStr)) {
            return sourceStr;
        }
        int start = 0;
        int tagStart = 0;
        int end = 0;
        if (sourceStr.indexOf(NoteContentUtils.IMG_PREFIX, start) < 0) {
            return sourceStr;
        }

        StringBuilder returnStr = new StringBuilder();
        // Copies text and each closed tag back unchanged. For an unclosed tag only the [imgstart]
        // marker is dropped and the rest is copied, so "a[imgstart]x" becomes "ax".
        while (start >= 0) {
            tagStart = sourceStr.indexOf(NoteContentUtils.IMG_PREFIX, start);
            if (tagStart < 0) {
                String subSource = sourceStr.substring(start);
                returnStr.append(subSource);
                break;
            }
            String subSource = sourceStr.substring(start, tagStart);
            returnStr.append(subSource);
            // 结束位置
            start = tagStart + NoteContentUtils.IMG_PREFIX.length();
            end = sourceStr.indexOf(NoteContentUtils.IMG_POSTFIX, start);
            if (end >= 0) {
                end = end + NoteContentUtils.IMG_POSTFIX.length();
                returnStr.append(sourceStr.substring(tagStart, end));
                start = end;
            } else {
                String subSource2 = sourceStr.substring(start);
                returnStr.append(subSource2);
                break;
            }
        }
        return returnStr.toString();
    }

    /**
     * Removes image tags and cuts the remaining text to endPoint characters plus "..."; tag
     * characters do not count toward the budget.
     */
    public static String getNoteContentWithoutImageTag(final String sourceStr, int endPoint) {
        if (TextUtils.isEmpty(sourceStr)) {
            return sourceStr;
        }
        int start = 0;
        int tagStart = 0;
        int end = 0;
        if (sourceStr.indexOf(NoteContentUtils.IMG_PREFIX, start) < 0) {
            return sourceStr;
        }

        StringBuilder returnStr = new StringBuilder();
        // preLength counts text already emitted, and currLength is that total plus the current
        // segment. With endPoint 5 and "abc[imgstart]x[imgend]defg", "abc" fits (3) and the tag is
        // skipped. "defg" then raises the total to 7, so only 5 − 3 = 2 characters are kept,
        // giving "abcde...".
        int preLength = 0;
        int currLength = 0;
        while (start >= 0) {
            tagStart = sourceStr.indexOf(NoteContentUtils.IMG_PREFIX, start);
            if (tagStart < 0) {
                String subSource = sourceStr.substring(start);
                currLength = subSource.length() + preLength;
                // The comparison is strict, so text exactly endPoint characters long gets no
                // ellipsis.
                if (currLength > endPoint) {
                    subSource = subSource.subSequence(0, endPoint - preLength) + "...";
                }
                returnStr.append(subSource);
                break;
            }
            String subSource = sourceStr.substring(start, tagStart);
            currLength = subSource.length() + preLength;
            // Cutting the segment before a tag ends the result there; the tag and everything after
            // it are dropped.
            if (currLength > endPoint) {
                subSource = subSource.subSequence(0, endPoint - preLength) + "...";
                returnStr.append(subSource);
                break;
            }
            returnStr.append(subSource);
            // 结束位置
            start = tagStart + NoteContentUtils.IMG_PREFIX.length();
            end = sourceStr.indexOf(NoteContentUtils.IMG_POSTFIX, start);
            if (end >= 0) {
                end = end + NoteContentUtils.IMG_POSTFIX.length();
                start = end;
                preLength = currLength;
            } else {
                // An unclosed tag drops only its [imgstart] marker, and the text after it is cut
                // against the budget already counted in currLength.
                String subSource2 = sourceStr.substring(start);
                if (subSource2.length() + currLength > endPoint) {
                    subSource2 = subSource2.subSequence(0, endPoint - currLength) + "...";
                }
                returnStr.append(subSource2);
                break;
            }
        }
        return returnStr.toString();
    }

    /**
     * 获取回复内容
     */
    public static String getReplyContent(Context context, NoteContent noteContent, SparseArray<String> rewardReplyUserIds,
                                         int contentLength, boolean bTrim) {
        // A null noteContent gives null. Otherwise the header holds an author label, a floor label
        // and the full post time, and the body goes to handleNotecontentArray.
        if (noteContent != null) {
            StringBuilder header = new StringBuilder();
            int userId = noteContent.getAuthorId();
            // An author id present as a key in rewardReplyUserIds uses the stored string in place
            // of "@" plus the author name.
            if (rewardReplyUserIds != null
                    && rewardReplyUserIds.indexOfKey(userId) >= 0) {
                header.append(rewardReplyUserIds.get(userId));
            } else {
                header.append("@").append(noteContent.getAuthor());
            }
            header.append("  ");
            int stepNumber = noteContent.getStepNumber();
            // A positive step number gives "N楼"; zero or less labels the post "楼主".
            if (stepNumber > 0) {
                header.append(stepNumber).append("楼  ");
            } else {
                header.append("楼主  ");
            }
            header.append(DateUtils.convertDateToFullString(noteContent.getTime())).append("\n");
            String content = "";
            // A contentLength of 0 or less gives an empty body, so only the header is emitted.
            if (contentLength > 0 && !TextUtils.isEmpty(noteContent.getContent())) {
                // Only posts flagged as having pictures are trimmed here: with bTrim, tags are
                // removed and the text is cut to contentLength; without it, the raw text and tags
                // are kept. handleNotecontentArray still cuts the last block in every case.
                if (noteContent.getHasPicture()) {
                    if (bTrim) {
                        content = getNoteContentWithoutImageTag(
                                noteContent.getContent(), contentLength);
                    } else {
                        content = noteContent.getContent();
                    }
                    // Runs of newlines collapse to one. The second pattern also matches pure or
                    // mixed space runs, so "a  b" and "a \n b" both become "a\nb".
                    content = content.replaceAll("[\\n]{2,}", "\n");
                    content = content.replaceAll("[ \\n]{2,}", "\n");
                } else {
                    content = noteContent.getContent();
                }
            }
            boolean bvoice = false;

            // The voice notice is added only when a voice id exists and its recorded time is
            // positive.
            if (!TextUtils.isEmpty(noteContent.getVoiceId())) {
                long len = noteContent.getVoiceTime();
                if (len > 0) {
                    bvoice = true;
                }
            }
            return handleNotecontentArray(context, bvoice, content, header, contentLength);
        }
        return null;
    }

    /**
     * 去掉首尾回车后生成带链接样式的文本.
     */
    public static SpannableString handleContentWithoutImage(OnUrlClickListener urlListener, String messageStr) {
        // messageStr must be non-null. Up to three trailing newlines and one leading newline are
        // removed before links get spans: "\na\n\n\n" loses "\n\n", then "\n", then the leading
        // "\n", and becomes "a".
        if (messageStr.endsWith("\n\n")) {
            messageStr = messageStr.substring(0, messageStr.lastIndexOf("\n\n"));
        }

        if (messageStr.endsWith("\n")) {
            messageStr = messageStr.substring(0, messageStr.lastIndexOf("\n"));
        }
        // 去掉开头的回车符
        if (messageStr.indexOf("\n") == 0) {
            messageStr = messageStr.substring(1);
        }
        return createUrlSpan(urlListener, messageStr);
    }

    /**
     * 截取回帖字符.
     */
    private static String handleNotecontentArray(Context context, boolean bvoice, String noteContent,
                                                 StringBuilder header, int contentLength) {
        StringBuilder returnContent = new StringBuilder();
        // An empty text still splits into one empty element, so the header is always written.
        String[] contentArray = noteContent.split(NoteContentUtils.NOTECONTENT_REGEX);
        String noteContStr = null;
        // Every block but the last is followed by NOTE_REPLY_SPLT_CHARS. Only the last block is
        // cut to contentLength and has the header plus a newline placed before it, so earlier
        // blocks come first.
        for (int i = 0; i < contentArray.length; ++i) {
            noteContStr = contentArray[i];
            // The cut must not leave a half image tag. With contentLength 16 and
            // "hello[imgstart]x...", the cut ends in an unclosed tag, so the result is "hello...".
            if (contentArray[i].length() > contentLength && i == contentArray.length - 1) {
                noteContStr = noteContStr.substring(0, contentLength);
                // 最后一个图片开始标记
                int spLengthStart = noteContStr.lastIndexOf(NoteContentUtils.IMG_PREFIX);
                // 最后一个图片结束标记
                int spLengthEnd = noteContStr.lastIndexOf(NoteContentUtils.IMG_POSTFIX);
                // lastIndexOf gives -1 for an absent marker. A cut with no markers therefore takes
                // the else branch, while an [imgstart] with no later [imgend] always compares
                // greater.
                if (spLengthStart > spLengthEnd) {
                    noteContStr = noteContStr.substring(0, spLengthStart);
                    noteContStr = noteContStr + "...";
                } else {
                    noteContStr = noteContStr + "...";
                }

            }
            if (i != (contentArray.length - 1)) {
                returnContent.append(noteContStr).append(NoteContentUtils.NOTE_REPLY_SPLT_CHARS);
            } else {
                returnContent.append(header.toString() + "\n" + noteContStr);
                if (bvoice) {
                    returnContent.append("\n" + context.getString(R.string.reply_voice_message));
                }
            }
        }
        // The result therefore always ends with NOTE_REPLY_SPLT_CHARS.
        returnContent.append(NoteContentUtils.NOTE_REPLY_SPLT_CHARS);
        return returnContent.toString();
    }

    /**
     * Checks only the opening marker, case-sensitively, so an unclosed [imgstart] also counts;
     * null or empty text gives false.
     */
    public static boolean hasContentImage(String message) {
        return (!TextUtils.isEmpty(message)) && (message.indexOf(NoteContentUtils.IMG_PREFIX) >= 0);
    }

    /**
     * 去除首尾回车.
     */
    public static String myTrim(String str) {
        // Strips only '\n', not spaces or '\r', and str must be non-null. For "\n\n" the first
        // loop reaches len, the second stops at once, and the result is empty.
        int len = str.length();
        int st = 0;
        while ((st < len) && (str.charAt(st) == '\n')) {
            st++;
        }
        while ((st < len) && (str.charAt(len - 1) == '\n')) {
            len--;
        }

        return str.substring(st, len);
    }

    /**
     * 移除帖子内容中的图片Url地址.
     */
    public static String removeNoteContentImageUrl(String oldNoteText) {
        if (TextUtils.isEmpty(oldNoteText)) {
            return oldNoteText;
        }

        // Tags are removed together with one adjacent newline on each side, then EXPRESSION_IMAGE
        // runs over the result. As String patterns, both match only lowercase tags.
        return oldNoteText.replaceAll(NoteContentUtils.EXPRESSION_IMAGE_WITHLINE, "")
                .replaceAll(NoteContentUtils.EXPRESSION_IMAGE, "");
    }

    /**
     * 移除帖子内容中的图片Url地址及首尾回车.
     */
    public static String removeNoteContentImageUrlAndWrap(String oldNoteText) {
        if (TextUtils.isEmpty(oldNoteText)) {
            return oldNoteText;
        }
        // Only a newline before each tag is removed with it. myTrim then strips edge newlines, and
        // trim() removes the remaining edge whitespace.
        oldNoteText = oldNoteText.replaceAll("(\\\n)?\\[imgstart\\]([^\\[\\]]+)\\[imgend\\]", "");
        return NoteContentUtils.myTrim(oldNoteText).trim();
    }

    /**
     * 获取帖子内容，把帖子内容的图片地址用“[图片]”代替.
     */
    public static String replaceNoteContentImageAsText(String oldNoteText) {
        if (TextUtils.isEmpty(oldNoteText)) {
            return oldNoteText;
        }

        // Each lowercase tag becomes NOTE_PICTURE, so "a[imgstart]x[imgend]" gives "a[图片]".
        return oldNoteText.replaceAll(NoteContentUtils.EXPRESSION_IMAGE,
                NoteContentUtils.NOTE_PICTURE);
    }

    /**
     * 获取帖子中的图片.
     */
    public static List<RalvonexImage> getNoteContentImage(final String noteText) {
        if (TextUtils.isEmpty(noteText)) {
            return null;
        }
        List<RalvonexImage> images = new ArrayList<RalvonexImage>();
        RalvonexImage image = null;
        // Every tag yields one RalvonexImage, split as in getFirstNoteContentImage, in text order.
        // Empty text gives null, and text without tags gives an empty list.
        Matcher matcher = NoteContentUtils.NOTE_IMAGE_EXPRESSION_PATERN.matcher(noteText);
        while (matcher.find()) {
            String imgText = matcher.group(1);
            String[] imgPath = imgText.split(NoteContentUtils.IMG_SPLIT);
            image = new RalvonexImage();
            int length = imgPath.length;
            if (length >= 1) {
                image.setSmallUri(imgPath[0]);
            }
            if (length >= 2) {
                image.setMiddleUri(imgPath[1]);
            }
            if (length >= 3) {
                image.setLargeUri(imgPath[2]);
            }
            images.add(image);
        }
        return images;
    }

}
