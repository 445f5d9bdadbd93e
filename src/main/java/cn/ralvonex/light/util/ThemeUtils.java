package cn.ralvonex.light.util;

import android.content.Context;

import cn.ralvonex.light.R;

/**
 * 个人页面在日间/夜间主题下的颜色和背景，按 {@link ThemeUtil} 的方式选择。
 */
public class ThemeUtils {

    /**
     * 页头背景颜色
     */
    public static int getHeaderBackgroundColor(Context context) {
        return ThemeUtil.getPageBackgroundColor(context);
    }

    /**
     * 主要文字颜色资源
     */
    public static int getMainTextColorRes(Context context) {
        return ThemeUtil.chooseColorRes(context, R.color.font_maincolor, R.color.font_maincolor_night);
    }

    /**
     * 辅助文字颜色资源
     */
    public static int getAssistTextColorRes(Context context) {
        return ThemeUtil.getLabelColor(context);
    }

    /**
     * 分隔线（颜色资源，作背景用）
     */
    public static int getDividerResId(Context context) {
        return ThemeUtil.chooseColorRes(context, R.color.sectionline_normal_bg, R.color.sectionline_night_bg);
    }

    /**
     * 列表项背景颜色资源
     */
    public static int getItemBackgroundColorRes(Context context) {
        return ThemeUtil.chooseColorRes(context, R.color.listitem_adapter_day, R.color.listitem_adapter_night);
    }

    /**
     * 按钮背景（drawable 资源）
     */
    public static int getButtonBackgroundResId(Context context) {
        return ThemeUtil.getThemeResId(context, R.drawable.btn_transparency_night_selector, R.drawable.selector_dialog_btn);
    }
}
