/*
 * Static Android helpers that look up views by id, either under a given parent view or in a whole
 * Activity, and then set their background, text colour, text, visibility, click listener or image.
 * The night-mode variants first pass a night and a normal resource id to ThemeUtil.getThemeResId
 * and apply the id it returns. applyTextStyles is the shared path for the coloured, sized and bold
 * substring methods: each builds spans over one SpannableStringBuilder and sets it on a TextView.
 * The rest are standalone conversions: safe number parsing and formatting, URL query parsing,
 * random index picking, ListView height fitting, resource arrays and account lookups through
 * AccountUtil.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.account.AccountUtil;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.account.impl.AccountSourceImpl;
import cn.ralvonex.twitter.util.image.AvatarLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Has no fields, and every method is static, so calls share no state beyond the Android objects
 * passed in.
 */
public class NightModeUtils {

    /**
     * Chooses which spans applyTextStyles builds for each matched substring: one colour span, one
     * absolute-size span, or, for BOTH, a colour span followed by a size span.
     */
    public enum TextStyle {
        COLOR, TEXTSIZE, BOTH
    }

    /***
     * 设置activity下多个控件的背景颜色
     *
     * @param act
     * @param widgetResIds
     * @param colorId
     */
    public static void setBackgroundByIds(Activity act, int[] widgetResIds, int colorId) {
        // Ids not found in the activity's hierarchy are skipped. A null array throws
        // NullPointerException when its length is read.
        for (int i = 0; i < widgetResIds.length; i++) {
            View view = act.findViewById(widgetResIds[i]);
            if (view != null) {
                view.setBackgroundResource(colorId);
            }
        }
    }

    /***
     * 设置控件下的多个View的背景颜色
     *
     * @param layout
     * @param widgetResIds
     * @param colorId
     */
    public static void setBackgroundByLayoutIds(View layout, int[] widgetResIds, int colorId) {
        // Same as setBackgroundByIds, but the search covers only the views under layout, so layout
        // must not be null.
        for (int i = 0; i < widgetResIds.length; i++) {
            View view = layout.findViewById(widgetResIds[i]);
            if (view != null) {
                view.setBackgroundResource(colorId);
            }
        }
    }

    /**
     * 夜间模式设置多个控件的背景
     *
     * @param act           Activity
     * @param layout        父控件
     * @param widgetResIds  组建IDs
     * @param nightColorId  夜间模式颜色
     * @param normalColorId 正常模式颜色
     */
    public static void setBackgroundByNightMode(Activity act, View layout, int[] widgetResIds, int nightColorId,
                                                int normalColorId) {
        // The id is resolved once and then used for every view. A non-null layout limits the
        // search to its subtree, while a null layout searches the whole activity.
        int colorId = ThemeUtil.getThemeResId(act, nightColorId, normalColorId);
        if (layout != null) {
            setBackgroundByLayoutIds(layout, widgetResIds, colorId);
        } else {
            setBackgroundByIds(act, widgetResIds, colorId);
        }
    }

    /**
     * 设置一些View的背景颜色
     *
     * @param array 控件数组
     * @param colorId 颜色
     */
    public static void setBackgroundForViews(View[] array, int colorId) {
        // No null check here: every element must be a non-null view, or setBackgroundResource
        // throws.
        for (int i = 0; i < array.length; i++) {
            array[i].setBackgroundResource(colorId);
        }
    }

    /***
     * 设置多个文本颜色
     *
     * @param act
     * @param textViewResIds
     * @param colorId
     */
    public static void setTextColorByIds(Activity act, int[] textViewResIds, int colorId) {
        // Ids that are missing are skipped. An id that names a view that is not a TextView throws
        // ClassCastException at the cast. The colour resource is looked up again on each pass.
        for (int i = 0; i < textViewResIds.length; i++) {
            TextView text = (TextView) act.findViewById(textViewResIds[i]);
            if (text != null) {
                text.setTextColor(act.getResources().getColor(colorId));
            }
        }
    }

    /***
     * 设置控件下的多个文本颜色
     *
     * @param act
     * @param layout
     * @param textViewResIds
     */
    public static void setTextColorByLayoutIds(Activity act, View layout, int[] textViewResIds, int colorId) {
        for (int i = 0; i < textViewResIds.length; i++) {
            TextView text = (TextView) layout.findViewById(textViewResIds[i]);
            // Unlike setTextColorByIds, there is no null check, so every id must exist under
            // layout or this line throws NullPointerException.
            text.setTextColor(act.getResources().getColor(colorId));
        }
    }

    /**
     * 夜间模式设置多个控件的 Text Color
     *
     * @param act           Activity
     * @param layout        父控件
     * @param textViewResIds      组建IDs
     * @param nightColorId  夜间模式颜色
     * @param normalColorId 正常模式颜色
     */
    public static void setTextColorByNightMode(Activity act, View layout, int[] textViewResIds, int nightColorId,
                                               int normalColorId) {
        // Chooses the resource the same way as setBackgroundByNightMode: with layout, only its
        // subtree; without it, the whole activity.
        int colorId = ThemeUtil.getThemeResId(act, nightColorId, normalColorId);
        if (layout != null) {
            setTextColorByLayoutIds(act, layout, textViewResIds, colorId);
        } else {
            setTextColorByIds(act, textViewResIds, colorId);
        }
    }

    /***
     * 显示控件下的某一子控件
     *
     * @param layout
     * @param resId
     */
    public static void showLayoutView(View layout, int resId) {
        View view = layout.findViewById(resId);
        if (view != null) {
            // Sets the view to VISIBLE. A missing id does nothing.
            view.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 隐藏控件下的某一子控件
     *
     * @param layout
     * @param resId
     */
    public static void hideLayoutView(View layout, int resId) {
        View view = layout.findViewById(resId);
        if (view != null) {
            // GONE also removes the view from layout measuring, not just from drawing, so its
            // siblings can move.
            view.setVisibility(View.GONE);
        }
    }

    /***
     * 显示Activity下的某个控件
     *
     * @param act
     * @param resId
     */
    public static void showActivityView(Activity act, int resId) {
        View view = act.findViewById(resId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 隐藏Activity下的某一子控件
     *
     * @param act
     * @param resId
     */
    public static void hideActivityView(Activity act, int resId) {
        View view = act.findViewById(resId);
        if (view != null) {
            // Hides the view with GONE. A missing id is ignored.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so a parsed "0" and a failure
     * look the same. For example, "12a" gives 0 and "2147483648" gives 0.
     */
    public static int parseIntSafe(String idString) {
        int result = 0;
        try {
            result = Integer.parseInt(idString);
        } catch (Exception ex) {
        }
        return result;
    }

    /***
     * 给一组控件添加click listener
     *
     * @param widgetResIds
     * @param listener
     */
    public static void setClickListenersByIds(View layout, int[] widgetResIds, View.OnClickListener listener) {
        // The whole loop sits in one try, so the first id missing under layout throws
        // NullPointerException there. It is printed and ends the loop, and later ids in the array
        // get no listener.
        try {
            for (int i = 0; i < widgetResIds.length; i++) {
                layout.findViewById(widgetResIds[i]).setOnClickListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 给某个控件加一个clickListener
     *
     * @param root
     * @param widgetResId
     * @param listener
     */
    public static void setLayoutClickListener(View root, int widgetResId, View.OnClickListener listener) {
        View view = root.findViewById(widgetResId);
        if (view != null) {
            // Missing ids are ignored. Passing a null listener clears any listener already set.
            view.setOnClickListener(listener);
        }
    }

    /***
     * 给某个控件加一个clickListener
     *
     * @param act
     * @param widgetResId
     * @param listener
     */
    public static void setActivityClickListener(Activity act, int widgetResId, View.OnClickListener listener) {
        View view = act.findViewById(widgetResId);
        if (view != null) {
            // Same as setLayoutClickListener, but the search covers the whole activity.
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置文本View的文本内容。
     *
     * @param act          当前的activity
     * @param layout       父视图
     * @param textViewResId 文本视图ID
     * @param strResId     字符串ID
     */
    public static void setTextFromResource(Activity act, View layout, int textViewResId, int strResId) {
        // A context is needed to resolve strResId, so when act is null nothing is set, even if
        // layout is given.
        if (act != null) {
            String content = act.getString(strResId);
            setTextInView(act, layout, textViewResId, content);
        }

    }

    /**
     * 设置文本View的文本内容。
     *
     * @param act          当前的activity
     * @param layout       父视图
     * @param textViewResId 文本视图ID
     * @param text         文本内容
     */
    public static void setTextInView(Activity act, View layout, int textViewResId, String text) {
        TextView textView = null;
        // A parent layout takes priority over the activity. If both are null, or the id is not
        // found, the call does nothing.
        if (layout != null) {
            textView = (TextView) layout.findViewById(textViewResId);
        } else if (act != null) {
            textView = (TextView) act.findViewById(textViewResId);
        }

        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 移除字符串中的&lt;br&gt;标签
     *
     * @param originalStr 原始字符串
     * @return 新的字符串
     */
    public static String removeHtmlBreaks(String originalStr) {
        // Matching is exact and case-sensitive, so "<BR>" or "<br/>" stay in place. More tags can
        // be added to this array, and each is removed in turn.
        String[] tag = {"<br>"};
        for (String strTag : tag) {
            originalStr = originalStr.replace(strTag, "");
        }
        return originalStr;
    }

    /**
     * 半角转换为全角
     *
     * @param input 输入
     * @return 转换后的值
     */
    public static final String toFullWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // An ASCII space (0x20) becomes the ideographic space U+3000.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177' && c[i] > ' ') {
                // 65248 is 0xFEE0, the offset from ASCII to the Unicode fullwidth forms block. For
                // example, 'A' (0x41) becomes U+FF21 and '!' (0x21) becomes U+FF01.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 夜间模式设置根视图的Background.
     *
     * @param act           Activity
     * @param nightResId    夜间模式的资源Id
     * @param normalResId   正常模式的资源Id
     */
    public static void setRootBackgroundByNightMode(Activity act, int nightResId, int normalResId) {
        // Works only on a view with id R.id.root in the activity's layout. If there is none,
        // nothing happens.
        View mainView = act.findViewById(R.id.root);
        if (mainView != null) {
            mainView.setBackgroundResource(ThemeUtil.getThemeResId(act, nightResId, normalResId));
        }
    }

    /**
     * 生成一组随机数
     *
     * @param size       产生的随机数的个数
     * @param bound      产生随机数的界限，产生的随机数值在[0,bound)内
     * @param excludeArr 需要排除的数字，可以为空
     * @return 获得的数组
     */
    public static int[] generateRandomIndexes(int size, int bound, int[] excludeArr) {
        // The HashSet removes duplicate draws, and the result's order follows HashSet iteration,
        // not draw order.
        HashSet<Integer> randomArr = new HashSet<Integer>();
        // When bound is at most size, every value in [0, bound) is taken with no randomness. For
        // example, size 5 and bound 3 give {0, 1, 2}, with any excluded values removed afterwards,
        // so the result can be shorter than size.
        if (bound <= size) {
            for (int i = 0; i < bound; i++) {
                randomArr.add(i);
            }
        } else {
            Random random = new Random();
            int unionSize = size;
            if (excludeArr != null) {
                for (int i : excludeArr) {
                    // Excluded values are put in the set first so that a draw equal to one of them
                    // does not grow the set past the target.
                    randomArr.add(i);
                }
                // Target is size plus the distinct excluded values: size 3, bound 10, exclude {2,
                // 5} loops until 5 distinct values are held, and removing 2 and 5 leaves 3.
                // When exclusions inside [0, bound) leave fewer than size drawable values, only
                // those values are drawn.
                int inside = 0;
                // Counts only excluded values that random.nextInt(bound) could actually return.
                // For example, with bound 10 and exclude {2, 12}, inside is 1 but the set holds 2,
                // so size 3 gives a target of min(3, 9) + 2 = 5.
                for (int v : randomArr) {
                    if (v >= 0 && v < bound) {
                        inside++;
                    }
                }
                unionSize = Math.min(size, bound - inside) + randomArr.size();
            }
            // Ends once size values outside excludeArr, or every such value left, have been drawn
            // from [0, bound).
            while (randomArr.size() != unionSize) {
                // Each draw is uniform over [0, bound). A repeat leaves the set unchanged, so the
                // loop simply draws again.
                int randomNum = random.nextInt(bound);
                randomArr.add(randomNum);
            }
        }
        // Runs on both branches, so exclusions also trim the deterministic range picked when bound
        // is at most size.
        if (excludeArr != null) {
            for (int i : excludeArr) {
                randomArr.remove(i);
            }
        }
        // Unboxes the set into a plain int array of exactly the set's current size.
        Object[] objIndexes = randomArr.toArray();
        int[] indexes = new int[objIndexes.length];
        int i = 0;
        for (Object obj : objIndexes) {
            Integer intObj = (Integer) obj;
            indexes[i] = intObj;
            i++;
        }
        return indexes;
    }

    /**
     * 列表是否为空
     *
     * @param cntList 列表数据
     * @return 是否是空
     */
    public static boolean isListEmpty(List cntList) {
        // A null list and an empty list both count as empty.
        return cntList == null || cntList.size() == 0;
    }

    public static void setSingleColoredText(Context context, String coloredText, String fullText, int colorId,
                                          TextView textview) {
        // Wraps the single text and colour in one-element arrays. A null start array means the
        // first occurrence in fullText is used.
        setColoredTexts(context, new String[]{coloredText}, fullText, new int[]{colorId}, textview);
    }

    public static void setColoredTexts(Context context, String[] coloredText, String fullText, int[] targetColors, TextView textview) {
        // Passes null start indexes, so each substring is styled at its first occurrence in
        // fullText.
        setColoredTextsAtIndexes(context, coloredText, fullText, targetColors, null, textview);
    }

    /**
     * @param context       上下文
     * @param coloredText   数组 存放需要变色的文字
     * @param fullText      所有文字都在这里,包括那些不需要变色的,暂时只支持每个文字都只有一个地方需要变色
     * @param targetColors  存放需要变成的颜色
     * @param startIndexes  各个需要变色的句子的起始点.数组.可以为null.
     * @param textview      目标TextView
     */
    public static void setColoredTextsAtIndexes(Context context, String[] coloredText, String fullText,
                                                int[] targetColors, int[] startIndexes, TextView textview) {
        // Size ids and bold are not needed for COLOR, so textSizes is passed as null. It is never
        // read on this path.
        applyTextStyles(context, coloredText, fullText, targetColors, null, startIndexes, textview, TextStyle.COLOR,
                false);
    }

    /**
     * @param context      上下文
     * @param TextToScale  数组 存放需要改变大小的文字
     * @param fullText     所有文字都在这里,包括那些不需要改变大小的,暂时只支持每个文字都只有一个地方需要改变大小
     * @param textSizes    存放需要变成的大小,为尺寸资源ID.
     * @param startIndexes 各个需要改变大小的句子的起始点.数组.可以为null.
     * @param textview     目标TextView
     */
    public static void setSizedTextsAtIndexes(Context context, String[] TextToScale, String fullText, int[] textSizes,
                                              int[] startIndexes, TextView textview) {
        // Each textSizes entry is a dimension resource id, converted to pixels by
        // getDimensionPixelSize. targetColors is passed as null because TEXTSIZE never reads it.
        applyTextStyles(context, TextToScale, fullText, null, textSizes, startIndexes, textview, TextStyle.TEXTSIZE,
                false);
    }

    /**
     * @param context       上下文
     * @param coloredText   数组 存放需要变色的文字
     * @param fullText      所有文字都在这里,包括那些不需要变色的,暂时只支持每个文字都只有一个地方需要变色
     * @param targetColors  存放需要变成的颜色
     * @param textSizes     存放需要变成的大小
     * @param startIndexes  各个需要变色的句子的起始点.数组.可以为null.
     * @param textview      目标TextView
     */
    public static void setColoredAndSizedTexts(Context context, String[] coloredText, String fullText,
                                               int[] targetColors, int[] textSizes, int[] startIndexes,
                                               TextView textview) {
        // Builds a colour span and a size span over the same range, so targetColors and textSizes
        // must each have an entry for every text.
        applyTextStyles(context, coloredText, fullText, targetColors, textSizes, startIndexes, textview, TextStyle.BOTH,
                false);
    }

    /**
     * @param context         上下文
     * @param coloredText     数组 存放需要变色的文字
     * @param fullText        所有文字都在这里,包括那些不需要变色的,暂时只支持每个文字都只有一个地方需要变色
     * @param targetColors    存放需要变成的颜色
     * @param textSizes       存放需要变成的大小
     * @param startIndexes    各个需要变色的句子的起始点.数组.可以为null.
     * @param textview        目标TextView
     * @param shouldMakeBold 是否需要变粗体
     */
    public static void setColoredAndSizedBoldTexts(Context context, String[] coloredText, String fullText,
                                                   int[] targetColors, int[] textSizes, int[] startIndexes, TextView textview, boolean shouldMakeBold) {
        // Same as setColoredAndSizedTexts, plus an optional bold StyleSpan on the same range.
        applyTextStyles(context, coloredText, fullText, targetColors, textSizes, startIndexes, textview, TextStyle.BOTH,
                shouldMakeBold);
    }

    /**
     * For each i, reads targetColors[i] and/or textSizes[i] and, if given, startIndexes[i]. Each
     * array read must be at least as long as coloredText, and only the arrays the chosen style
     * reads may be null.
     */
    public static void applyTextStyles(Context context, String[] coloredText, String fullText, int[] targetColors,
                                       int[] textSizes, int[] startIndexes, TextView textview, TextStyle textStyle, boolean shouldMakeBold) {
        SpannableStringBuilder itemSpan = new SpannableStringBuilder();
        itemSpan.append(fullText);
        for (int i = 0, length = coloredText.length; i < length; i++) {

            String text = coloredText[i];
            // 开始变换颜色的点
            int start = fullText.indexOf(text);
            if (startIndexes != null) {
                start = startIndexes[i];
            }
            // A negative start, whether not found or passed in, skips that entry with no span and
            // no error.
            if (start >= 0) {
                // 结束的点
                int end = start + text.length();
                // BOTH needs room for two spans. Every other style fills only index 0.
                CharacterStyle[] spans = new CharacterStyle[textStyle == TextStyle.BOTH ? 2 : 1];
                switch (textStyle) {
                    case COLOR:
                        spans[0] = new ForegroundColorSpan(context.getResources().getColor(targetColors[i]));
                        break;
                    case TEXTSIZE:
                        spans[0] = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(textSizes[i]));
                        break;
                    case BOTH:
                        spans[0] = new ForegroundColorSpan(context.getResources().getColor(targetColors[i]));
                        spans[1] = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(textSizes[i]));
                        break;
                    default:
                        break;
                }
                for (CharacterStyle span : spans) {
                    // EXCLUSIVE_EXCLUSIVE means text inserted later at either edge of the range
                    // does not take on the style.
                    itemSpan.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 如果用户定义了不要变成粗体的话就不变
                if (shouldMakeBold)
                    itemSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Replaces the TextView's text even if no entry matched, in which case fullText is shown
        // with no styling.
        textview.setText(itemSpan);
    }

    /**
     * 去掉小数末尾多余的零，如 3.0 转换成 3，3.10 转换成 3.1
     *
     * @param str str 原字符串
     * @return 返回新字符串
     */
    public static String trimTrailingZeros(String str) {
        // Only strings with a '.' after the first character are trimmed, so zeros in integers such
        // as "100" are kept. The reluctant "0+?" is anchored at the end, so it still removes every
        // trailing zero: "3.000" becomes "3." and then "3".
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");// 去掉多余的0
            str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return str;
    }

    /**
     * java数字格式去千位符
     *
     * @param number 输入纯数字
     * @return 返回字符
     */
    public static String formatNumberNoGrouping(String number) {
        // Double.valueOf throws NumberFormatException for non-numeric input.
        Double d = Double.valueOf(number);
        // Uses the default locale, so the decimal separator can be a comma. The default keeps at
        // most 3 fraction digits with half-even rounding: "1234567.891" gives "1234567.891", and
        // "1.23456" gives "1.235".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.format(d);
    }

    /**
     * 返回一个url的查询部分，注意一些非法字符等。全部小写
     *
     * @param strURL url地址
     * @return url请求参数部分
     */
    private static String getQueryString(String strURL) {
        String strAllParam = null;
        // The whole URL is lowercased, so keys and values in the map come out lowercased too.
        String s = strURL.trim().toLowerCase();
        // Only the text between the first '?' and any second '?' is kept: "a?b?c" gives "b". A '#'
        // fragment is not removed.
        String[] arrSplit = s.split("[?]");
        // Returns null when there is no '?' or nothing after it, because split drops the trailing
        // empty piece of "x?".
        if (s.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }

    /**
     * 解析出url请求的参数，返回参数的HashMap
     *
     * @param strURL url地址
     * @return url请求参数部分
     */
    public static HashMap<String, String> parseUrlParams(String strURL) {
        HashMap<String, String> mapRequest = new HashMap<String, String>();

        String strUrlParam = getQueryString(strURL);
        if (strUrlParam == null) {
            // A URL with no query part gives an empty map, never null.
            return mapRequest;
        }
        // 每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            // Splitting on every '=' means "a=b=c" stores only "b". A trailing-empty piece is
            // dropped, so "a=" reaches the else branch, while "=b" stores the empty key "". A
            // later duplicate key overwrites an earlier one.
            String[] arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // An empty segment, such as one from "&&", is skipped.
                if (!"".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，Map的value则放空字符串
                    mapRequest.put(arrSplitEqual[0], "");

                }
            }
        }
        return mapRequest;
    }

    /**
     * 强制double的解析
     *
     * @param value value
     * @return numberResult
     */
    public static double parseDoubleSafe(String value) {
        double numberResult = 0;
        try {
            // Only NumberFormatException is caught, and the result is then 0.
            // Double.parseDouble(null) throws NullPointerException, which is not caught here,
            // unlike parseIntSafe, which catches any exception.
            numberResult = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return numberResult;
    }

    // 根据内容动态设置ListView 的高度。
    public static void setListViewHeightByContent(ListView listView) {
        // Does nothing when no adapter is set. Otherwise every row is built with getView and a
        // null convertView and measured, so the cost grows with the item count.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, listView);
                // UNSPECIFIED in both dimensions lets each row report its natural size with no
                // limit from the parent.
                itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += itemView.getMeasuredHeight();

            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The sum of the row heights plus one divider between each pair of rows. For example,
            // 3 rows of 40 px with a 1 px divider give 122 px. getLayoutParams must be non-null,
            // so the ListView needs layout params before this call.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            // requestLayout makes the new height take effect on the next layout pass.
            listView.requestLayout();
        }
    }

    /**
     * 格式化浮点数
     *
     * @param src       要格式的数字
     * @param afterDots 保留小数点
     * @return 格式化后的数字
     */
    public static String formatDecimal(String src, int afterDots) {

        // The BigDecimal constructor throws NumberFormatException for non-numeric src.
        BigDecimal bd = new BigDecimal(src);
        // Rounds half up, so "2.345" with 2 gives "2.35" and "2.5" with 0 gives "3". A negative
        // afterDots rounds to tens or hundreds, and toString then prints exponent form, such as
        // "1.2E+3".
        bd = bd.setScale(afterDots, BigDecimal.ROUND_HALF_UP);
        return bd.toString();
    }

    /**
     * 获取资源的整形数据
     *
     * @param context           上下文
     * @param resourceArrayId   资源Id
     * @return IntArray         一组结果
     */
    public static int[] getResourceIdArray(Context context, int resourceArrayId) {
        // Each entry that is not a resource reference gets the default 0.
        TypedArray ar = context.getResources().obtainTypedArray(resourceArrayId);
        int len = ar.length();
        int[] resIds = new int[len];

        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        // Recycling gives the TypedArray back to the shared pool, so it must happen after the last
        // read and ar must not be used afterwards.
        ar.recycle(); // Important!
        return resIds;
    }

    /**
     * 设置图像URL图像
     *
     * @param act          当前的activity
     * @param imageViewResId ImageViewId
     * @param strUrlPath   url地址
     */
    public static void setImageFromUrl(Activity act, int imageViewResId, String strUrlPath) {
        // If the id is missing, img is null and loadImageUrl then skips the load.
        ImageView img = (ImageView) act.findViewById(imageViewResId);
        loadImageUrl(img, strUrlPath);
    }

    /**
     * 加载图片地址
     *
     * @param imageView imageView
     * @param strUrlPath 地址
     */
    public static void loadImageUrl(ImageView imageView, String strUrlPath) {
        // displayImage needs the ImageLoader singleton to have been set up with init beforehand. A
        // null ImageView is skipped here.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageView != null) {
            imageLoader.displayImage(strUrlPath, imageView);

        }
    }

    // 主题索引数
    public static int getThemeIndex(Activity act)   {
        // Each call wraps act in a new AccountSourceImpl, and the index comes from AccountUtil
        // with no caching here.
        return AccountUtil.getThemeIndex(new AccountSourceImpl(act));
    }

    // 当前用户
    public static User getCurrentUser(Activity act)  {
        // Builds a new AccountSourceImpl for each call, as getThemeIndex does, and returns
        // whatever AccountUtil gives.
        return AccountUtil.getLoginUser(new AccountSourceImpl(act));
    }

    /**
     * 讲数字格式化成文字,如"99.9万"
     *
     * @param context 上下文
     * @param numberString 字符串数字
     * @return 格式化后的文字
     */
    public static String formatCount(Context context, String numberString) {
        // Invalid input becomes 0 through parseDoubleSafe, so it formats as "0".
        double num = parseDoubleSafe(numberString);
        // The test is strict, so exactly 10000 stays as "10000". For example, 15000 gives 1.5,
        // which is formatted as "1.50" into R.string.wan.
        if (num > 10 * 1000) {
            double newNum = num / (10 * 1000);
            String newNumStr = formatDecimal(String.valueOf(newNum), 2);
            return context.getString(R.string.wan, newNumStr);
        } else {
            // Rounds half up to a whole number: 9999.5 gives "10000", and negative values are
            // shown in full.
            return formatDecimal(String.valueOf(num), 0);
        }
    }

    /**
     * 格式化持续时间 1天1小时20分
     *
     * @param times 毫秒
     *
     * @return 天数、小时数、分钟数及拼接后的文字,如 1天1小时20分
     */
    public static String[] formatDuration(long times) {
        // Indexes 0 to 2 hold days, hours and minutes as decimal strings, and index 3 holds the
        // joined text. Seconds and milliseconds are dropped.
        String[] result = new String[4];
        long xtimes = times / (24 * 60 * 60 * 1000);
        result[0] = String.valueOf(xtimes);
        // The remainder after whole days, in whole hours. For example, 90,000,000 ms is 1 day
        // (86,400,000) plus 3,600,000, which is 1 hour.
        xtimes = (times % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        result[1] = String.valueOf(xtimes);
        // Minutes left after whole hours. For 90,000,000 ms this is 0, so the text is "1天1小时0分".
        xtimes = (times % (60 * 60 * 1000) / (60 * 1000));
        result[2] = String.valueOf(xtimes);
        StringBuilder buffer = new StringBuilder();
        // The day part appears only when it is positive. Hours and minutes are always written,
        // even when they are 0.
        if (Long.parseLong(result[0]) > 0) {
            buffer.append(result[0] + "天");
        }
        buffer.append(result[1] + "小时");
        buffer.append(result[2] + "分");

        result[3] = buffer.toString();
        return result;
    }

    /**
     * 设置用户头像
     *
     * @param act    当前的组建
     * @param avatarImgId 图片Id
     * @param userId 用户ID
     */
    public static void setUserAvatar(Activity act, int avatarImgId, int userId) {
        // The looked-up view, which may be null for a missing id, is passed as is to AvatarLoader
        // along with act and userId.
        ImageView img = (ImageView) act.findViewById(avatarImgId);
        AvatarLoader.loadAvatar(act, img, userId);
    }
}
