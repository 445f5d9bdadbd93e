/*
 * Static helpers for Android screens: they find views by id in an Activity or a parent View and
 * change their visibility, text, colors, backgrounds and click listeners, in many cases doing
 * nothing when the id does not resolve. They also build spanned text that highlights substrings or
 * puts a question-and-answer icon in front of a title, and parse numbers and URL query strings
 * with fallbacks to zero or empty results. Every highlight overload funnels into
 * setTextInDeffrientStyles, and the theme-aware setters take their color or background choice from
 * StyleUtils. The only state kept between calls is a DecimalFormat created on first use.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.view.BountyIconDrawablew;
import cn.ralvonex.light.view.VerticalImageSpan;
import cn.ralvonex.twitter.adapter.image.AvatarImageUtils;
import cn.ralvonex.user.LoginUserManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该类主要是修改控件信息。
 */
public class WidgetUtils {
    public static final int DRAWABLE_CLICK_SPACE = 40;
    /**
     * Compared with the type argument of addAQIcon; only a matching type gets an icon prefix.
     */
    private static final String QA = "问答";
    /**
     * Created on the first parseDouble2 call and reused by every call after it.
     */
    private static DecimalFormat mDecimalFormat;

    /**
     * 半角转全角
     *
     * @return 全角字符串
     */
    public static final String BQchange(String QJstr) {
        // Converts in place: a space becomes the ideographic space U+3000, and each printable
        // ASCII character from 0x21 to 0x7E is shifted by 65248 into the fullwidth block, so 'A'
        // (65) becomes 65313. Control characters, DEL and anything above ASCII are left alone. A
        // null argument throws NullPointerException from toCharArray.
        char[] chars = QJstr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // 半角空格转换成全角空格
            if (chars[i] == ' ') {
                chars[i] = '\u3000';
            } else if (chars[i] < '\u007f' && chars[i] > ' ') {
                chars[i] += 65248;
            }
        }
        return new String(chars);
    }

    /**
     * <p>从一个URL地址中剪切出后面的参数段数
     * <p>Truncate URL page
     *
     * @param qaPageUrl 原地址
     * @return 返回参数段，没有则返回null
     */
    private static String TruncateUrlPage(String qaPageUrl) {
        // The whole URL is trimmed and lowercased before splitting, so both keys and values reach
        // getUrlParams in lower case. Returns only the text between the first '?' and the next '?'
        // if there is one, and null when there is no '?' or nothing follows it: "a?" splits to one
        // element because split drops trailing empty strings.
        boolean b = false;
        String strAllParam = null;
        String strUrl = qaPageUrl.trim().toLowerCase();
        String[] strUrls = strUrl.split("[?]");
        if (strUrl.length() > 1 && strUrls.length > 1 && strUrls[1] != null) {
            b = true;
            strAllParam = strUrls[1];
        }
        if (b) {
            return strAllParam;
        } else {
            return null;
        }
    }

    /**
     * With a non-matching type the TextView just shows the subject. For the question-and-answer
     * type, the R.string.q_a text is prepended and an image span covers exactly its length, so
     * those characters are drawn as the icon instead of text. Status 1 uses a bounty drawable
     * showing the points as a whole number; any other status uses the ic_qa_tag drawable with a
     * space before the subject.
     */
    public static void addAQIcon(Context context, String subject, String type, int status, String totalPoints, TextView tfcTv) {
        StringBuilder temp = new StringBuilder().append(subject);
        SpannableString span = new SpannableString(temp);
        if(QA.equals(type)){
            if(status == 1) {
                int num = 0;
                if(!TextUtils.isEmpty(totalPoints)) {
                    // A non-empty value that is not numeric throws NumberFormatException here; an
                    // empty or null value leaves the count at 0.
                    double totalBounty = Double.parseDouble(totalPoints);
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(totalBounty));
                    // intValue truncates toward zero: "12.9" gives 12 and "-3.7" gives -3.
                    num = bigDecimal.intValue();
                }
                BountyIconDrawablew bounty = new BountyIconDrawablew(context);
                bounty.setNumText(String.valueOf(num));
                span = new SpannableString(context.getResources().getString(R.string.q_a) + span);
                // Bounds must be set before the span draws the drawable; here they come from its
                // intrinsic size.
                bounty.setBounds(0, 0, bounty.getIntrinsicWidth(), bounty.getIntrinsicHeight());
                VerticalImageSpan imgSpan = new VerticalImageSpan(bounty);
                span.setSpan(imgSpan, 0 ,context.getResources().getString(R.string.q_a).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                span = new SpannableString(context.getResources().getString(R.string.q_a) + " " +span);
                Drawable d = context.getResources().getDrawable(R.drawable.ic_qa_tag);
                // Height uses the minimum height rather than the intrinsic height, unlike the
                // bounty branch.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getMinimumHeight());
                VerticalImageSpan imgSpan = new VerticalImageSpan(d);
                span.setSpan(imgSpan, 0 ,context.getResources().getString(R.string.q_a).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tfcTv.setText(span);
    }

    public static void changeOrientation(Activity activity) {
        // Toggles between portrait and landscape. Any other requested value, such as unspecified
        // or sensor, counts as not portrait and switches to portrait.
        activity.setRequestedOrientation(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private static int changeStringToResourceId(Context context, String resourceName, ResourceType type) {
        // getIdentifier returns 0 when no resource with that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(resourceName, type.getValue(), context.getPackageName());
    }

    /**
     * 全屏
     *
     * @param isFullScreen 是否全屏
     */
    public static void displayFullScreen(Activity activity, boolean isFullScreen) {
        // Window attributes are copied out, the fullscreen flag is set or cleared, and
        // setAttributes is needed for the change to take effect.
        Window window = activity.getWindow();
        if (isFullScreen) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        }
    }

    /**
     * @param id           头像ID
     * @param defaultImage 默认图片
     * @Title: 设置头像显示
     */
    public static void displayHeadIcon(Activity activity, int id, int defaultImage) {
        // The cast is not guarded; a missing id passes null on to AvatarImageUtils.
        ImageView imageView = (ImageView) activity.findViewById(id);
        AvatarImageUtils.showAvatar(activity, imageView, defaultImage);
    }

    /**
     * @param iconId 图标资源的ID
     * @param id     ImageView 控件的ID
     * @Title: 修改控件中的图标显示
     */
    public static void displayResoucesIcon(Activity activity, int id, int iconId) {
        ImageView imageView = (ImageView) activity.findViewById(id);
        if (imageView != null)
            imageView.setImageResource(iconId);
    }

    /**
     * @param url 图标地址
     * @param id  ImageView 控件的ID
     * @Title: 修改控件中的图标显示
     */
    public static void displayUrlIcon(Activity activity, int id, String url) {
        // The ImageView overload ignores a null view, so a missing id does nothing.
        ImageView imageView = (ImageView) activity.findViewById(id);
        displayUrlIcon(imageView, url);
    }

    /**
     * 将长浮点型stinrg转成为正常显示的string.<br/>
     * 比如：将2.58E8转成为258000000
     *
     * @param str 浮点字符串
     * @return 正常显示的字符串
     */
    public static String formatLongDoubleToCommon(String str) {
        // Format follows the default locale with grouping off, so "2.58E8" becomes "258000000"
        // rather than "258,000,000". The default NumberFormat keeps at most three fraction digits,
        // so "1.23456" comes out as "1.235". Invalid input throws NumberFormatException.
        double d = Double.valueOf(str);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        return nf.format(d);
    }

    /**
     * Rounds half up to 'less' decimal places on an exact decimal parse: "2.345" with 2 gives
     * "2.35", and "7" with 2 gives "7.00". Exponent input such as "1.0E-5" parses too, giving "0"
     * at scale 0.
     */
    public static String getAfterDotDigit(String numStr, int less) {
        BigDecimal bg = new BigDecimal(numStr);
        BigDecimal bigDecimal = bg.setScale(less, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toString();
    }

    public static int getDrawableId(Context context, String resourceName) {
        return changeStringToResourceId(context, resourceName, ResourceType.DRAWABLE);
    }

    public static int getLoginId(Context context) {
        return LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context));
    }

    public static User getLoginUser(Context context) {
        return LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context));
    }

    /**
     * Only forwards to NightModeUtils; the argument rules are that method's.
     */
    public static int[] getRandom(int count, int max, int[] exceptionNum) {
        return NightModeUtils.generateRandomIndexes(count, max, exceptionNum);
    }

    /**
     * @param arrayResId 资源数组的ID
     * @return 返回资源数组中的资源ID
     */
    public static int[] getResourceIds(Context context, int arrayResId) {
        // An entry that is not a resource reference yields 0. The TypedArray is recycled after
        // reading and must not be used after that.
        TypedArray arrays = context.getResources().obtainTypedArray(arrayResId);
        final int count = arrays.length();
        int ids[] = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = arrays.getResourceId(i, 0);
        }
        arrays.recycle();
        return ids;
    }

    public static int getStringId(Context context, String resourceName) {
        return changeStringToResourceId(context, resourceName, ResourceType.STRING);
    }

    /**
     * longCurrent转换成为 几天几小时几分钟格式
     *
     * @param longCurrent 时间差
     * @return String[4] 存放数据，String[0] 天数, String[1] 小时, String[2] 分钟, String[3]明文格式
     */
    public static String[] getTime(long longCurrent) {
        // Divisors are milliseconds per day, hour and minute; leftover seconds are dropped.
        // Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, giving
        // {"1","1","1","1天1小时1分"}. 3,660,000 ms gives "1小时1分", since the day part is written only
        // when days is above 0.
        String[] str = new String[4];
        long days = longCurrent / (1000 * 60 * 60 * 24);
        str[0] = String.valueOf(days);
        long hours = (longCurrent % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        str[1] = String.valueOf(hours);
        long minutes = ((longCurrent % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        str[2] = String.valueOf(minutes);
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(String.valueOf(days) + "天");
        }
        builder.append(String.valueOf(hours) + "小时" + String.valueOf(minutes) + "分");
        str[3] = builder.toString();
        return str;
    }

    /**
     * @Title: 设置listview显示的控件的高度
     */
    public static void getTotalHeightofListView(ListView listView) {
        // Meant for a ListView placed inside a scrolling parent: it sizes the list to fit every
        // row so the list itself does not need to scroll. Each row is inflated anew through
        // getView with no recycled view and measured with UNSPECIFIED specs, which gives its
        // natural height. This costs one getView call per item, so it is meant for short lists.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View itemView = listAdapter.getView(i, null, listView);
            itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight(); //获取子View的高度
        }
        // The list must already have layout params, and they are changed in place and then set
        // again so the new height is applied.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //加上 item 之间分隔线的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * <p>解析URL地址的参数
     * <p>Truncate URL page
     *
     * @param qaPageUrl 无分析的地址
     * @return 返回 key-value的键值对象
     */
    public static HashMap<String, String> getUrlParams(String qaPageUrl) {
        HashMap<String, String> mapRequest = new HashMap<String, String>();
        // 截URL页面，还原出 key 和 value
        String strAllParam = TruncateUrlPage(qaPageUrl);
        if (strAllParam == null) {
            return mapRequest;
        }
        String[] arrSplit = null;
        arrSplit = strAllParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else if (!"".equals(arrSplitEqual[0])) {
                mapRequest.put(arrSplitEqual[0], "");
            }
        }
        return mapRequest;
    }

    /**
     * 根据字符过大小，超过一万时以“万”为单位显示
     */
    public static String getWan(Context context, String str) {
        // Unparseable input counts as 0. The threshold is strict: 10000 stays "10000", while 25800
        // becomes "2.58" inserted into the R.string.wan format. Smaller values are rounded half up
        // to whole numbers, so 12.6 gives "13".
        double d = parseDouble(str);
        if (d > 10000) {
            return context.getString(R.string.wan, getAfterDotDigit(String.valueOf(d / 10000), 2));
        } else {
            return getAfterDotDigit(String.valueOf(d), 0);
        }
    }

    /**
     * Returns 0 when the view is missing. A view that has not been laid out yet also reports a
     * size of 0.
     */
    public static int getWidthOrHeight(View view, int id, boolean isWidth) {
        View v = view.findViewById(id);
        if (v != null) {
            return isWidth ? v.getWidth() : v.getHeight();
        }
        return 0;
    }

    public static boolean isListEmpty(List<?> list) {
        if (list == null || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前是否为横屏
     */
    public static boolean isScreenOrientationLandscape(Activity activity) {
        // Reads the requested orientation, not the current configuration, so sensor or reverse
        // landscape requests count as not landscape.
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Unparseable text gives 0 after printing the stack trace. A null argument throws
     * NullPointerException, which this catch does not handle.
     */
    public static double parseDouble(String str) {
        double result = 0;
        try {
            result = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always two decimal places, with the default locale's separator: 1.5 gives "1.50" and 3.14159
     * gives "3.14".
     */
    public static String parseDouble2(double data) {
        if (mDecimalFormat == null) {
            mDecimalFormat = new DecimalFormat("0.00");
        }
        return mDecimalFormat.format(data);
    }

    /**
     * Any failure, including null or "12.5", yields 0, so 0 cannot be told apart from a bad input.
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Only strings with a '.' after the first character are trimmed: "1.500" becomes "1.5" and
     * "2.000" becomes "2". The anchored pattern removes every trailing zero even though it is
     * reluctant. ".50" and "100" come back unchanged.
     */
    public static String removeDotZeroForDoubleStr(String doubleStr) {
        String result = doubleStr;
        if (result.indexOf(".") > 0) {
            result = result.replaceAll("0+?$", "");//去掉多余的0
            result = result.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return result;
    }

    /**
     * <p>格式转换
     * <p>替换HTML字符串
     */
    public static String removeHtmlSymbol(String content) {
        // Literal, case-sensitive removal of every "<br>"; variants such as "<br/>" or "<BR>"
        // stay.
        String[] strHtml = {"<br>"};
        for (int i = 0, length = strHtml.length; i < length; i++) {
            content = content.replace(strHtml[i], "");
        }
        return content;
    }

    /**
     * 修改指定控件的背景颜色
     *
     * @param ids      控件数组
     * @param drawable 资源 ID
     */
    public static void setBackgroudResources(View[] ids, int drawable) {
        // Every array element must be non-null; there is no check before the call.
        for (int i = 0, length = ids.length; i < length; i++)
            ids[i].setBackgroundResource(drawable);
    }

    /**
     * 设置背景
     */
    public static void setBackgroundOnMode(Activity activity, int resId, int drawable) {
        // The id passed as 'drawable' goes through StyleUtils.getColorOnMode, and the result is
        // applied as a color, not a resource.
        View temp = activity.findViewById(resId);
        if (temp != null)
            temp.setBackgroundColor(StyleUtils.getColorOnMode(activity, drawable));
    }

    /**
     * 设置背景
     */
    public static void setDividerBgOnMode(Activity activity, int[] resId) {
        // A null array does nothing. Every view found gets the same section-line resource from
        // StyleUtils, and missing ids are skipped.
        if (resId != null) {
            for (int aResId : resId) {
                View temp = activity.findViewById(aResId);
                if (temp != null)
                    temp.setBackgroundResource(StyleUtils.getSectionLine(activity));
            }
        }
    }

    /**
     * 为TextView 设置为gone
     *
     * @param activity 当前的Activity
     * @param id       控件的ID
     */
    public static void setGone(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public static void setGone(View activity, int id) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * 设置主界面的背景
     */
    @SuppressWarnings("deprecation")
    public static void setMainViewBg(Activity activity) {
        // Looks up the view with id R.id.root in the activity; layouts without it are left
        // unchanged.
        View mainView = activity.findViewById(R.id.root);
        if (mainView != null)
            mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(activity));
    }

    /**
     * 设置主界面的背景
     */
    @SuppressWarnings("deprecation")
    public static void setMainViewBg(Activity activity, int backgroundRes, int backgroundDarkRes) {
        // StyleUtils chooses between the two resources, and the result is applied as a background
        // resource.
        View mainView = activity.findViewById(R.id.root);
        if (mainView != null)
            mainView.setBackgroundResource(StyleUtils.getColorOrDrawable(activity, backgroundRes, backgroundDarkRes));
    }

    /**
     * @param activity 当前的Activity
     * @param id       控件的ID
     * @param listener 监听事件
     * @Title: 设置点击事件监听
     */
    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setOnClickListener(listener);
    }

    /**
     * @param activity 控件所在的View
     * @param id       控件的ID数组
     * @param listener 控件的监听事件
     * @Title: 设置点击事件监听
     */
    public static void setOnClickListener(View activity, int[] id,
                                          View.OnClickListener listener) {
        // Unlike the single-id overloads, a missing id throws inside the loop. The catch then ends
        // the loop, so views before it keep the listener and later ones never get it.
        try {
            for (int i = 0, length = id.length; i < length; i++)
                activity.findViewById(id[i]).setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnClickListener(View activity, int id, View.OnClickListener listener) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setOnClickListener(listener);
    }

    /**
     * 将content塞入对应的id对应的tag中去
     */
    public static void setTag(View parent, int id, Object content) {
        View view = parent.findViewById(id);
        if (view != null)
            view.setTag(content);
    }

    /**
     * 修改控件中的字体显示颜色
     *
     * @param colorId 资源 ID
     */
    public static void setTextColor(Activity context, TextView[] tvs, int colorId) {
        // Resolves the color resource directly through getColor, without StyleUtils; every
        // TextView in the array must be non-null.
        for (int i = 0; i < tvs.length; i++)
            tvs[i].setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * @param colorId 资源 ID
     * @param id      控件ID数组
     * @Title: 设置TextView 的字体颜色
     */
    public static void setTextColor(Activity activity, int[] id, int colorId) {

        // Missing ids are skipped, and the color goes through StyleUtils.getColorOnMode first.
        for (int i = 0, length = id.length; i < length; i++) {
            TextView textView = (TextView) activity.findViewById(id[i]);
            if (textView != null)
                textView.setTextColor(StyleUtils.getColorOnMode(activity, colorId));
        }
    }

    /**
     * 设置TextView 的字体颜色
     */
    public static void setTextColorOnMode(Activity activity, int resId,
                                          int drawable) {
        TextView temp = (TextView) activity.findViewById(resId);
        if (temp != null)
            temp.setTextColor(StyleUtils.getColorOnMode(activity, drawable));
    }

    /**
     * 设置TextView 的字体颜色
     */
    public static void setTextColorOnMode(Activity activity, int[] resId,
                                          int drawable) {
        // A null array does nothing; each id goes through the single-id overload, which skips
        // missing views.
        if (resId != null) {
            for (int aResId : resId) {
                setTextColorOnMode(activity, aResId, drawable);
            }
        }
    }

    /**
     * @param activity 当前的Activity
     * @param id       控件的ID
     * @param data     根据{@link java.lang.String}修改TextView的内容
     * @Title: 设置TextView 的值
     */
    public static void setTextForTextView(Activity activity, View view, int id, String data) {
        // A non-null parent view takes precedence over the activity for the lookup. If both are
        // null or the id is not found, nothing happens.
        TextView textView = null;
        if (view != null) {
            textView = (TextView) view.findViewById(id);
        } else if (activity != null) {
            textView = (TextView) activity.findViewById(id);
        }
        if (textView != null) {
            textView.setText(data);
        }
    }

    /**
     * @param activity 当前的Activity
     * @param id       控件的ID
     * @param data     根据字符串资源ID 修改TextView的内容
     * @Title: 设置TextView 的值
     */
    public static void setTextForTextView(Activity activity, View view, int id,
                                          int data) {
        // Needs a non-null activity to resolve the string, even when a parent view is given;
        // otherwise it returns without changing anything.
        if (activity != null)
            setTextForTextView(activity, view, id, activity.getString(data));
    }

    /**
     * 对一个TextView中的内容按照数组中的顺序，将文字拆分为两份，一份显示为原来的颜色，一份显示为colors对应的颜色。
     *
     * @param context       TextView所在的activity
     * @param highLightText 需要高亮显示的文字，TextView中的内容
     * @param colors        高亮的颜色ID数组
     * @param textView      显示TextView
     */
    public static void setTextInDeffirentColors(Context context, String[] highLightText,
                                                String textViewText, int[] colors, TextView textView) {
        // Passes no index array, so each highlight is placed at the first occurrence of its text.
        setTextInDeffirentColors(context, highLightText, textViewText, colors, null, textView);
    }

    /**
     * 对一个TextView中的内容按照数组中的顺序，将文字拆分为两份，一份显示为原来的大小，一份显示为textSize对应的大小。
     *
     * @param context       TextView所在的activity
     * @param highLightText 需要高亮显示的文字，TextView中的内容
     * @param textSize      高亮的文字大小数组
     * @param indexs        需要显示的位置下标数组
     * @param textView      显示TextView
     */
    public static void setTextInDeffirentTextSize(Context context, String[] highLightText,
                                                  String textViewText, int[] textSize, int[] indexs, TextView textView) {
        // Colors are null here, which is valid only because the TEXTSIZE style never reads them.
        setTextInDeffrientStyles(context, highLightText, textViewText, null, textSize, indexs, textView, TextStyle.TEXTSIZE, false);
    }

    /**
     * 对一个TextView中的内容按照数组中的顺序，将文字拆分为两份，一份显示为原来的颜色，一份显示为colors对应的颜色和文字大小。
     *
     * @param context       TextView所在的activity
     * @param highLightText 需要高亮显示的文字，TextView中的内容
     * @param colors        高亮的颜色ID数组
     * @param textSize      高亮的文字大小数组
     * @param indexs        需要显示的位置下标数组
     * @param textView      显示TextView
     */
    public static void setTextInDeffrientColorsAndTextSize(
            Context context, String[] highLightText, String textViewText, int[] colors,
            int[] textSize, int[] indexs, TextView textView) {
        setTextInDeffrientStyles(context, highLightText, textViewText, colors, textSize, indexs, textView, TextStyle.BOTH, false);
    }

    /**
     * 对一个较长的TextView中的内容拆分，按指定样式高亮显示
     *
     * @param context        TextView所在的activity
     * @param highLightText  需要高亮显示的文字数组
     * @param textViewText   需要显示的文字TextView中的内容
     * @param colors         高亮的颜色ID数组
     * @param textSize       高亮的文字大小数组
     * @param highLightIndex 需要显示的位置下标数组，为null时按文字查找
     * @param textView       显示TextView
     * @param style          拆分的高亮计算方式 COLOR - 根据高亮的颜色数组， TEXTSIZE - 根据大小，BOTH - 两者
     * @param isFakeBold     是否加粗
     */
    public static void setTextInDeffrientStyles(Context context, String[] highLightText,
                                                String textViewText, int[] colors, int[] textSize, int[] highLightIndex,
                                                TextView textView, TextStyle style, boolean isFakeBold) {
        // The highlight, colors, textSize and highLightIndex arrays run in parallel by position i.
        // The style decides which of colors or textSize must be non-null. Empty or null highlight
        // strings are skipped, but i still advances, so the arrays stay aligned.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(textViewText);
        for (int i = 0, length = highLightText.length; i < length; i++) {
            String aText = highLightText[i];
            if (!TextUtils.isEmpty(aText)) {
                // Only the first occurrence is highlighted. Example: text "共3条评论" with highlight
                // "3" gives start 1 and end 2.
                int highLightIndexTemp = textViewText.indexOf(aText);
                if (highLightIndex != null) {
                    // A given index array overrides the search entirely. The caller must make sure
                    // start plus the highlight length stays within the text, or setSpan throws
                    // IndexOutOfBoundsException.
                    highLightIndexTemp = highLightIndex[i];
                }
                // A text search with no match returns -1 and is skipped, as is any negative index
                // the caller supplies.
                if (highLightIndexTemp >= 0) {
                    int endIndex = highLightIndexTemp + aText.length();
                    // BOTH needs two slots, one color span and one size span; the other styles
                    // need one.
                    CharacterStyle[] cses = new CharacterStyle[style == TextStyle.BOTH ? 2 : 1];
                    switch (style) {
                        case COLOR:
                            cses[0] = new ForegroundColorSpan(context
                                    .getResources().getColor(colors[i]));
                            break;
                        case TEXTSIZE:
                            // textSize holds dimension resource ids, converted here to pixel
                            // sizes.
                            cses[0] = new AbsoluteSizeSpan(context
                                    .getResources().getDimensionPixelSize(
                                            textSize[i]));
                            break;
                        case BOTH:
                            cses[0] = new ForegroundColorSpan(context
                                    .getResources().getColor(colors[i]));
                            cses[1] = new AbsoluteSizeSpan(context
                                    .getResources().getDimensionPixelSize(
                                            textSize[i]));
                            break;
                    }
                    for (CharacterStyle cs : cses) {
                        // Exclusive-exclusive flags keep the style from spreading to text inserted
                        // at either edge of the range.
                        ssb.setSpan(cs, highLightIndexTemp, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    //加粗
                    if (isFakeBold) {
                        // Bold is applied through a separate StyleSpan over the same range,
                        // independent of the chosen style.
                        StyleSpan bss = new StyleSpan(Typeface.BOLD);
                        ssb.setSpan(bss, highLightIndexTemp, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        textView.setText(ssb);
    }

    /**
     * 对一个较长的TextView中的内容按照文字顺序，将文字拆分为两份，一份显示为原来的颜色，一份显示为color对应的颜色。
     *
     * @param highLightText 需要高亮显示的文字，TextView中的内容
     * @param color         高亮的颜色ID
     * @param textView      显示TextView
     */
    public static void setTextInTwoColors(Context context, String highLightText,
                                          String textViewText, int color, TextView textView) {
        // Wraps the single highlight and color in one-element arrays so the multi-highlight path
        // handles them.
        setTextInDeffirentColors(context, new String[]{highLightText}, textViewText,
                new int[]{color}, textView);
    }

    /**
     * @param id 控件ID
     * @Title: 设置View 的显示状态
     */
    public static void setVisible(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * 修改控件的显示状态，如果不存在不会导致空指针
     *
     * @param activity 控件所在的View
     * @param ids      控件的ID数组
     */
    public static void setVisible(View activity, int[] ids) {
        // Each id goes through the single-id overload, so missing views are skipped; a null array
        // throws.
        for (int id : ids) {
            setVisible(activity, id);
        }
    }

    public static void setVisible(View activity, int id) {
        View view = activity.findViewById(id);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Numbers are truncated with intValue, so 3.9 gives 3. Strings use the lenient parseInt, and
     * null or any other type gives 0.
     */
    public static int parseInt(Object object) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        } else if (object instanceof String) {
            return parseInt((String) object);
        }
        return 0;
    }

    /**
     * 对一个较长的TextView中的内容拆分，按颜色高亮显示
     *
     * @param context       TextView所在的activity
     * @param textViewText  需要显示的文字TextView中的内容
     * @param highLightText 需要高亮显示的文字数组
     * @param colors        高亮的颜色ID数组
     * @param indexOf       需要显示的位置下标数组
     * @param textView      显示TextView
     */
    public static void setTextInDeffirentColors(Context context, String[] highLightText,
                                                String textViewText, int[] colors, int[] indexOf, TextView textView) {
        // Only colors are read; the textSize argument is null because the COLOR style never uses
        // it.
        setTextInDeffrientStyles(context, highLightText, textViewText, colors, null, indexOf, textView, TextStyle.COLOR, false);
    }

    /**
     * @param iconId 图标资源的ID
     * @param id     ImageView 控件的ID
     * @Title: 修改控件中的图标显示
     */
    public static void displayResoucesIcon(View view, int id, int iconId) {
        ImageView imageView = (ImageView) view.findViewById(id);
        if (imageView != null)
            imageView.setImageResource(iconId);
    }

    /**
     * ImageView显示在线图片
     */
    public static void displayUrlIcon(ImageView imgView, String Url) {
        // A null image view is ignored; otherwise loading and display are handed to the shared
        // Universal Image Loader instance.
        ImageLoader imageLoader = ImageLoader.getInstance();

        if (imgView != null)
            imageLoader.displayImage(Url, imgView);
    }

    /**
     * 批量设置背景
     */
    public static void setBackgroundOnMode(Activity activity, int[] resId,
                                           int drawable) {
        // A null array does nothing; each id is handled by the single-id overload.
        if (resId != null) {
            for (int aResId : resId) {
                setBackgroundOnMode(activity, aResId, drawable);
            }

        }
    }

    /**
     * @param id 控件ID数组
     * @Title: 设置View 为gone
     */
    public static void setGone(View activity, int[] id) {

        // Missing ids are skipped by the single-id overload; a null array throws.
        for (int i : id) {
            setGone(activity, i);
        }
    }

    /**
     * 设置TextView 的字体颜色
     */
    public static void setTextColorOnMode(Activity activity, View view, int resId,
                                          int drawable) {
        // The lookup is in the given view, but the activity is still needed for StyleUtils to
        // resolve the color.
        TextView temp = (TextView) view.findViewById(resId);
        if (temp != null)
            temp.setTextColor(StyleUtils.getColorOnMode(activity, drawable));
    }

    /**
     * 修改指定控件的背景颜色
     *
     * @param ids      控件ID数组
     * @param drawable 资源 ID
     */
    public static void setBackgroudResources(Activity activity, int[] ids, int drawable) {
        for (int i = 0, length = ids.length; i < length; i++) {
            View view = activity.findViewById(ids[i]);
            if (view != null)
                view.setBackgroundResource(drawable);
        }
    }

    /**
     * 修改指定控件的背景颜色
     *
     * @param ids      控件ID数组
     * @param drawable 资源 ID
     */
    public static void setBackgroudResources(View parent, int[] ids, int drawable) {
        for (int i = 0, length = ids.length; i < length; i++) {
            View view = parent.findViewById(ids[i]);
            if (view != null)
                view.setBackgroundResource(drawable);
        }
    }

    /**
     * 获取ID数组数据
     *
     * @param arrayResId 资源数组的ID
     * @param ignoreId   忽略ID
     */
    public static int[] getResourceIds(Context context, int arrayResId, int ignoreId) {
        // An ignoreId of 0 or less turns off filtering. Otherwise every entry equal to it is
        // dropped, including repeats. The ids go into a list first because the final count is not
        // known until the loop ends, and the TypedArray is recycled before the copy into the
        // array.
        TypedArray arrays = context.getResources().obtainTypedArray(arrayResId);
        List<Integer> idList = new ArrayList<>();
        final int count = arrays.length();
        for (int i = 0; i < count; i++) {
            int id = arrays.getResourceId(i, 0);
            if (ignoreId > 0 && id == ignoreId) {
                continue;
            }
            idList.add(id);
        }
        arrays.recycle();
        final int size = idList.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = idList.get(i);
        }
        return result;
    }

    /**
     * 对一个较长的TextView中的内容拆分，按颜色和文字大小高亮显示
     *
     * @param context       TextView所在的activity
     * @param textViewText  需要显示的文字TextView中的内容
     * @param highLightText 需要高亮显示的文字数组
     * @param colors        高亮的颜色ID数组
     * @param textSize      高亮的文字大小数组
     * @param indexOf       需要显示的位置下标数组
     * @param textView      显示TextView
     * @param isFakeBold    是否加粗
     */
    public static void setTextInDeffrientColorsAndTextSize(
            Context context, String[] highLightText, String textViewText, int[] colors,
            int[] textSize, int[] indexOf, TextView textView, boolean isFakeBold) {
        // Same as the seven-argument overload, with optional bold added over each highlighted
        // range.
        setTextInDeffrientStyles(context, highLightText, textViewText, colors, textSize, indexOf, textView, TextStyle.BOTH, isFakeBold);
    }

    /**
     * @param id 控件ID
     * @Title: 设置View 为不可见
     */
    public static void setInvisible(View activity, int id) {
        // INVISIBLE hides the view but keeps its layout space, unlike the GONE setters.
        View view = activity.findViewById(id);
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * 修改指定控件的背景颜色
     *
     * @param ids               控件ID数组
     * @param activityColorId   颜色资源 ID
     * @param activityDrawableId 图片资源 ID
     */
    public static void setBackgroudResources(Activity activity, View view, int[] ids,
                                             int activityColorId, int activityDrawableId) {
        // StyleUtils resolves the color or drawable once, then it is applied under the parent view
        // if one is given, else under the activity.
        int colorOrDrawableId = StyleUtils.getColorOrDrawable(activity, activityColorId, activityDrawableId);
        if (view != null) {
            setBackgroudResources(view, ids, colorOrDrawableId);
        } else {
            setBackgroudResources(activity, ids, colorOrDrawableId);
        }
    }

    /**
     * 设置TextView 的字体颜色
     */
    public static void setTextColor(Activity activity, View view, int[] resId,
                                    int colorId) {
        // No null check: every id must resolve to a TextView inside the given view.
        for (int i = 0, length = resId.length; i < length; i++) {
            TextView textView = (TextView) view.findViewById(resId[i]);
            textView.setTextColor(StyleUtils.getColorOnMode(activity, colorId));
        }
    }

    /**
     * 全屏
     *
     * @param isFullScreen 是否全屏，如果是的话，则隐藏状态栏
     */
    public static void displayFullScreen(View viewTemp, boolean isFullScreen) {
        // setSystemUiVisibility replaces the whole flag set. SYSTEM_UI_FLAG_VISIBLE is 0, so
        // leaving fullscreen also clears any other system UI flags set on this view.
        viewTemp.setSystemUiVisibility(isFullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * 设置TextView 的字体颜色
     */
    public static void setTextColor(Activity activity, View view, int[] resId, int activityColorId, int activityDrawableId) {
        // The value from getColorOrDrawable is passed on as the color id, and the chosen overload
        // runs it through getColorOnMode again.
        int colorOrDrawableId = StyleUtils.getColorOrDrawable(activity, activityColorId, activityDrawableId);
        if (view != null) {
            setTextColor(activity, view, resId, colorOrDrawableId);
        } else {
            setTextColor(activity, resId, colorOrDrawableId);
        }
    }

    /**
     * Each value is the resource type name that getIdentifier expects as its type argument.
     */
    enum ResourceType {
        STRING("string"), DRAWABLE("drawable"), ID("id"), LAYOUT("layout");

        private final String value;

        ResourceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * TextView TextStyle.
     */
    public enum TextStyle {
        /**
         * Chooses the spans setTextInDeffrientStyles creates for each highlight: a color span, a
         * size span, or both.
         */
        COLOR, TEXTSIZE, BOTH
    }
}
