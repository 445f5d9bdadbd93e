/*
 * Finds bracketed emotion names in text and checks them against the name map from EmotionUtils.
 * Both methods scan with one pattern: a "[", then one to four characters that are not brackets,
 * then "]". dealExpression lays an ImageSpan of the matching drawable over each known name at its
 * intrinsic size, and hasExpression stops at the first known name.
 */
package cn.ralvonex.twitter.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析工具，匹配形如[心]的表情文本
 *
 */
public class ExpressionUtil {
    /**
     * Example: "[心]" matches and "[abcde]" does not; in "[[心]]" only the inner "[心]" matches.
     */
    private static final String EXPRESSION_MOOD = "\\[[^\\[\\]]{1,4}\\]";

    // [^\[\]] 表示括号中间不允许出现[]
    private static final Pattern mExpressPattern = Pattern.compile(EXPRESSION_MOOD, Pattern.CASE_INSENSITIVE);

    /**
     * 处理表情
     */
    public static Spannable dealExpression(Context context, String str) {
        Map<String, Integer> EMOTION_LIST_MAP = EmotionUtils.getConfigEmotionMap(context);
        SpannableStringBuilder sb = new SpannableStringBuilder(str);

        // The matcher runs over the builder itself, and setSpan changes no characters, so match
        // positions stay valid. Names not in the map stay as plain text.
        Matcher matcher = mExpressPattern.matcher(sb);
        while (matcher.find()) {
            String group = matcher.group();
            if (EMOTION_LIST_MAP.containsKey(group)) {
                int start = matcher.start();
                int end = matcher.end();
                Drawable drawable = context.getResources().getDrawable(EMOTION_LIST_MAP.get(group));
                // setBounds
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public static boolean hasExpression(Context context, String str) {

        // Null or empty text returns false before the emotion map is loaded.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Map<String, Integer> EMOTION_LIST_MAP = EmotionUtils.getConfigEmotionMap(context);
        Matcher matcher = mExpressPattern.matcher(str);
        while (matcher.find()) {
            if (EMOTION_LIST_MAP.containsKey(matcher.group())) {
                return true;
            }
        }

        return false;
    }

}
