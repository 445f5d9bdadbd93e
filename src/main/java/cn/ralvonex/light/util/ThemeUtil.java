package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.light.R;

/**
 * 日间/夜间主题下的资源选择。日间与夜间的判断同 StyleUtils（用户配置的夜间模式）。
 */
public class ThemeUtil {

    /**
     * @return 夜间模式时为 nightResId，否则为 normalResId
     */
    public static int getThemeResId(Context context, int nightResId, int normalResId) {
        return StyleUtils.applyDrawableToView(context, normalResId, nightResId);
    }

    /**
     * @return 夜间模式时为 darkColorRes，否则为 normalColorRes
     */
    public static int chooseColorRes(Context context, int normalColorRes, int darkColorRes) {
        return StyleUtils.applyDrawableToView(context, normalColorRes, darkColorRes);
    }

    /**
     * 背景颜色资源
     */
    public static int getBackgroundColorRes(Context context) {
        return chooseColorRes(context, R.color.application_bg, R.color.application_bg_night);
    }

    /**
     * 背景颜色
     */
    public static int getBackgroundColor(Context context) {
        return context.getResources().getColor(getBackgroundColorRes(context));
    }

    /**
     * 页面背景颜色
     */
    public static int getPageBackgroundColor(Context context) {
        return StyleUtils.getAppBackgroundColor(context);
    }

    /**
     * 列表背景颜色资源
     */
    public static int getListBackgroundColorRes(Context context) {
        return getBackgroundColorRes(context);
    }

    /**
     * 列表项背景（drawable 资源）
     */
    public static int getItemBackground(Context context) {
        return StyleUtils.getListItemBgRes(context);
    }

    /**
     * 标题文字颜色资源
     */
    public static int getTitleColor(Context context) {
        return chooseColorRes(context, R.color.list_text_color, R.color.list_text_color_dark);
    }

    /**
     * 标签文字颜色资源
     */
    public static int getLabelColor(Context context) {
        return chooseColorRes(context, R.color.font_secondarycolor, R.color.font_secondarycolor_night);
    }

    /**
     * 次要文字颜色
     */
    public static int getSecondaryTextColor(Context context) {
        return context.getResources().getColor(getLabelColor(context));
    }
}
