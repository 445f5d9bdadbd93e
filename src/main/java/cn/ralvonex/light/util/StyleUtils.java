/*
 * Picks the day or night variant of a piece of UI styling by fetching the user configuration
 * through UserConfigurationUtils.getConfig on every call and checking isNightMode. Every method
 * that reads the configuration treats a null configuration as day mode, and the cast requires the
 * returned object to be a RalvonexUserConfiguration. Most methods return a raw R.color or
 * R.drawable ID that the caller still has to resolve. Others resolve the color here with
 * getResources().getColor and return an ARGB int, and getDrawable returns a loaded Drawable.
 * Nothing is cached, so a mode switch shows at the next call. The generic pickers differ in
 * argument order: applyDrawableToView, getChannelColorRes and getDrawable take the day value
 * first, while getColor and getColorOrDrawable take the night value first.
 */
package cn.ralvonex.light.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 日夜间模式帮助类
 *
 */
public class StyleUtils {

    private static String TAG = "StyleUtils";

    /**
     * 将Drawable应用于View
     *
     * @param context  上下文对象
     * @param dayValue    日间模式颜色资源ID
     * @param nightValue  夜间模式颜色资源ID
     * @return 颜色资源ID
     */
    public static int applyDrawableToView(Context context, int dayValue, int nightValue) {
        // Generic day-first picker that hands back whichever int was passed, unresolved, so it
        // works for color IDs, drawable IDs or raw ARGB values alike. For example,
        // applyDrawableToView(ctx, R.drawable.listitem_bg, R.drawable.listitem_bg_night) yields
        // listitem_bg_night only when a configuration exists and reports night mode.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int value = dayValue;
        // The null check makes a missing configuration behave as day mode instead of throwing on
        // isNightMode.
        if (configuration != null) {
            boolean isNightMode = configuration.isNightMode();
            if (isNightMode) {
                value = nightValue;
            }
        }
        return value;
    }

    /**
     * 获取播放的背景
     * @param context  Context
     * @return int
     */
    public static int getAuthBg(Context context) {
        // Returns a resolved ARGB color rather than a resource ID, so the result goes straight to
        // setBackgroundColor-style calls and must not be passed to getColor again.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_393939);
        } else {
            value = context.getResources().getColor(R.color.application_bg);
        }
        return value;
    }

    /**
     * 获取播放中，分割线的颜色
     * @param context  Context
     * @return int
     */
    public static int getAuthDivColor(Context context) {
        // Resolved divider color. The day/night pair color_e0e0e0/color_484848 is the same one
        // getColorOnMode and getCommenColore0e0e0e0 use, so all three give the same divider in
        // either mode.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_484848);
        } else {
            value = context.getResources().getColor(R.color.color_e0e0e0);
        }
        return value;
    }

    /**
     * 获取播放头像的背景色
     * @param context  Context
     * @return int
     */
    public static int getAuthImageBgColor(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.title_efefef);
        } else {
            value = context.getResources().getColor(R.color.title_efefef);
        }
        return value;
    }

    /**
     * 获取播放头像的背景图
     * @param context  Context
     * @return int
     */
    public static int getAuthImageRes(Context context) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
        }
        return R.drawable.imfun_live_photo;
    }

    /**
     * 获取播放中文字的颜色
     * @param context  Context
     * @return int
     */
    public static int getAuthTextColor(Context context) {
        // Resolved text color. Night uses color_e3e3e3, the same night value as getLiveMsgColor
        // and getLiveRankingTitleColor, while the day value is color_000000.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_e3e3e3);
        } else {
            value = context.getResources().getColor(R.color.color_000000);
        }
        return value;
    }

    /**
     * 获取播放中文字的颜色
     * @param context  Context
     * @return int
     */
    public static int getAuthTextInfoColor(Context context) {
        // Resolved secondary text color. Night uses color_8e8e8e_actionbar_title_textcolor_night,
        // whereas getColorOnMode maps color_aaaaaa to plain color_8e8e8e, so the two routes may
        // not yield the same color at night.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_8e8e8e_actionbar_title_textcolor_night);
        } else {
            value = context.getResources().getColor(R.color.color_aaaaaa);
        }
        return value;
    }

    /**
     * LoadingTip
     * @param context  Context
     * @return int
     */
    public static int getAysncLoadDataListViewLoadingTextColor(Context context) {
        // Passes literal ARGB ints, not resource IDs, through the night-first getColorOrDrawable,
        // so the result is already a color and needs no resource lookup. The first literal is the
        // night color and the second the day color.
        return getColorOrDrawable(context, -1, -16777216);
    }

    /**
     * 获取列表周边的背景
     *
     * @param context  上下文
     * @return int
     */
    public static int getBlogListItemInfoBgRes(Context context) {
        // Returns a drawable resource ID directly from each branch instead of through a local. The
        // result suits setBackgroundResource, not a color setter.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.blog_list_item_bg_night_selector;
        } else {
            return R.drawable.blog_list_item_bg_selector;
        }
    }

    /**
     * 获取注册按钮的背景色
     *
     * @param context  上下文
     * @return int
     */
    public static int getButtonBgResOnRegister(Context context) {
        // Drawable resource ID for the register button background. A null configuration yields
        // register_countdown.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.register_mm_verify_code_night;
        } else {
            return R.drawable.register_countdown;
        }
    }

    /**
     * 频道的背景，现在暂时已指定的颜色为准
     *
     * @param context  上下文
     * @param dayRes     日色
     * @param nightRes   夜色
     * @return int
     */
    public static int getChannelColorRes(Context context, int dayRes, int nightRes) {
        // Same day-first rule as applyDrawableToView: the caller supplies both IDs, and the chosen
        // one is returned unresolved.
        int res = dayRes;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = nightRes;
        }
        return res;
    }

    /**
     * 安利的背景色
     * @param context Context
     * @return int
     */
    public static int getClassicalDevider(Context context) {
        // Color resource ID. The night value classical_tab_line_night is the one getTabLineColor
        // resolves to ARGB, so both give the same line color at night.
        int res;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.classical_tab_line_night;
        } else {
            res = R.color.classical_list_devider;
        }

        return res;
    }

    /**
     * Night-first picker: the first argument is the night ID and the second the day ID, the
     * reverse of applyDrawableToView, so swapping them silently inverts the modes. Both must be
     * R.color IDs because the chosen one is resolved below.
     */
    public static int getColor(Context context, int nightColor, int dayColor) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int colorResId = dayColor;
        if (configuration != null) {
            boolean isNightMode = configuration.isNightMode();
            if (isNightMode) {
                colorResId = nightColor;
            }
        }

        // Resources.getColor throws Resources.NotFoundException if the chosen ID is not a color
        // resource, so raw ARGB values must not be passed here.
        return context.getResources().getColor(colorResId);
    }

    /**
     * Derives the night color from a single day color ID through a fixed table instead of taking
     * both IDs, and resolves the result to ARGB. In night mode, an ID not in the table resolves to
     * itself. For example, color_308ee3 gives color_1d5588 at night, while color_888888, which has
     * no entry, stays color_888888.
     */
    public static int getColorOnMode(Context context, int dayColorId) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null) {
            if (configuration.isNightMode()) {
                int nightColorId = dayColorId;
                // Case labels must be compile-time constants, so this relies on the R.color fields
                // being final in this module. Supporting a new day color means adding a case that
                // names its night partner.
                switch (dayColorId) {
                    case R.color.color_444444:
                        nightColorId = R.color.color_afafaf;
                        break;
                    case R.color.color_e0e0e0:
                        nightColorId = R.color.color_484848;
                        break;
                    case R.color.color_aaaaaa:
                        nightColorId = R.color.color_8e8e8e;
                        break;
                    case R.color.white:
                        nightColorId = R.color.color_393939;
                        break;
                    case R.color.color_f7f7f7:
                        nightColorId = R.color.color_1f1f1f;
                        break;
                    case R.color.color_308ee3:
                        nightColorId = R.color.color_1d5588;
                        break;
                    case R.color.color_ff9343:
                        nightColorId = R.color.color_99672e;
                        break;
                    case R.color.color_efefef:
                        nightColorId = R.color.color_1c1c1c;
                        break;
                    case R.color.color_f8a900:
                        nightColorId = R.color.reward_button_color_pressed;
                        break;
                    case R.color.color_000000:
                        nightColorId = R.color.color_888888;
                        break;
                    case R.color.color_9dcff5:
                        nightColorId = R.color.color_234158;
                        break;
                    // The default repeats the starting value, so unlisted colors pass through
                    // unchanged at night.
                    default:
                        nightColorId = dayColorId;
                }
                // Both mode branches resolve to ARGB here, unlike the many helpers that return
                // bare IDs.
                return context.getResources().getColor(nightColorId);
            } else {
                return context.getResources().getColor(dayColorId);
            }
        }
        // Reached only when the configuration is null, which is treated as day mode.
        return context.getResources().getColor(dayColorId);
    }

    /**
     * 获取颜色
     *
     * @param context  上下文对象
     * @param nightValue  夜间模式下颜色
     * @param dayValue    日间模式颜色
     *
     * @return int
     */
    public static int getColorOrDrawable(Context context, int nightValue, int dayValue) {
        // Night-first generic picker that returns the chosen int unresolved, so it serves color
        // IDs, drawable IDs or raw ARGB values. getShareDialogBg and
        // getAysncLoadDataListViewLoadingTextColor rely on this argument order.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int value = dayValue;
        if (configuration != null) {
            boolean isNightMode = configuration.isNightMode();
            if (isNightMode) {
                value = nightValue;
            }
        }
        return value;
    }

    /**
     * 009 黑
     *
     * @param context  上下文
     * @return int
     */
    public static int getCommenColor00000(Context context) {
        // Returns a color ID: black by day, color_e3e3e3 at night, the same night partner as
        // getAuthTextColor. getColorOnMode instead maps color_000000 to color_888888.
        int res = R.color.black;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_e3e3e3;
        }
        return res;
    }

    /**
     * 字体颜色
     *
     * @param context  上下文
     * @return int
     */
    public static int getCommenColor44444(Context context) {
        // Color ID. The color_444444/color_afafaf pair matches getColorOnMode's color_444444 entry
        // and getOftenTextViewTextColor, so these routes agree at night.
        int res = R.color.color_444444;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_afafaf;
        }
        return res;
    }

    /**
     * 004 灰
     *
     * @param context  上下文
     * @return int
     */
    public static int getCommenColoraaaaaa(Context context) {
        // Color ID. The pair matches getColorOnMode's color_aaaaaa entry, giving color_8e8e8e at
        // night.
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_8e8e8e;
        }
        return res;
    }

    /**
     * 分割线
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommenColore0e0e0e0(Context context) {
        // Color ID for dividers. The same pair is resolved by getAuthDivColor and produced by
        // getColorOnMode.
        int res = R.color.color_e0e0e0;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_484848;
        }
        return res;
    }

    /**
     * 子文字的背景色
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommenColore1f1f1f(Context context) {
        // Color ID: white by day and color_1f1f1f at night. getColorOnMode sends white to
        // color_393939 instead, so this differs from that table at night.
        int res = R.color.white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_1f1f1f;
        }
        return res;
    }

    /**
     * Tab背景色
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommenColorefefef(Context context) {
        // Color ID. Night uses color_2f2f2f, whereas getColorOnMode maps color_efefef to
        // color_1c1c1c, so the two routes differ at night.
        int res = R.color.color_efefef;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_2f2f2f;
        }
        return res;
    }

    /**
     * application_bg
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommenColorf7f7f7(Context context) {
        // Color ID. The day value application_bg pairs with color_343434 here, while
        // getAppBackgroundColor and getSettingBackgroundColor pair the same day color with
        // application_bg_night.
        int res = R.color.application_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_343434;
        }
        return res;
    }

    /**
     * fffff
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommenColorfffff(Context context) {
        // Color ID. The white/color_393939 pair matches getColorOnMode's white entry and the
        // resolved colors of getEmceeListBgColor and getLiveRankingBg.
        int res = R.color.white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_393939;
        }
        return res;
    }

    /**
     * 评论的Selector
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommentBackground(Context context) {
        // Drawable ID for a comment list row. It is meant for setBackgroundResource, since it is
        // not a color.
        int res = R.drawable.bg_comment_listview_item;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_comment_listview_item_night;
        }
        return res;
    }

    /**
     * 普遍用途的ITEM的Selector
     *
     * @param context 上下文
     * @return int
     */
    public static int getCommonItemBgRes(Context context) {
        // Drawable ID. The night drawable bg_listview_item_night is shared with
        // getInviteFriendListItemBgRes, so both row types look alike at night.
        int res = R.drawable.common_item_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_listview_item_night;
        }
        return res;
    }

    /**
     * ContentView黑线
     *
     * @param context 上下文
     * @return int
     */
    public static int getContentDividerColor(Context context) {
        // Color ID. The day color common_light_gap_bg is also the day value of getGapViewBgRes and
        // getUserProfileBackgroundColor, each of which picks a different night partner.
        int res = R.color.common_light_gap_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.net_friend_listview_item_border_night;
        }
        return res;
    }

    /**
     * 日期颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getDateColorRes(Context context) {
        // Color ID. Night uses font_maincolor_night, the same night value as getMainColorRes and
        // getMyTabUserNameColorRes.
        int res = R.color.color_444444;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_maincolor_night;
        }
        return res;
    }

    /**
     * blog图标的默认图
     *
     * @param context 上下文
     * @return int
     */
    public static int getDefaultBlogIconRes(Context context) {
        int res = R.drawable.ic_p_blog;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
        }
        return res;
    }

    /**
     * 焦点图，默认的背景图
     *
     * @param context 上下文
     * @return int
     */
    public static int getDefaultFocusImage(Context context) {
        // Drawable ID for the default focus image. A null configuration returns
        // default_focus_image.
        int res = R.drawable.default_focus_image;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.default_focus_image_night;
        }
        return res;
    }

    /**
     * 默认microbbsIcon
     *
     * @param context 上下文
     * @return int
     */
    public static int getDefaultMicrobbsIconRes(Context context) {
        int res = R.drawable.ic_p_tribe;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
        }
        return res;
    }

    /**
     * 默认microbbsIcon
     *
     * @param context 上下文
     * @return int
     */
    public static int getDefaultNewMicrobbsIconRes(Context context) {
        int res = R.drawable.new_microbbs_defaulticon;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
        }
        return res;
    }

    /**
     * 搜索背景色
     *
     * @param context  上下文
     * @param dayValue    日间模式颜色
     * @return int
     */
    public static int getDehydrationSearchBgColor(Context context, int dayValue) {
        // Only the day color is a parameter; night mode always uses input_bar_night. The result is
        // resolved to ARGB, unlike getInputBarBg, which returns the ID of that same night color.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int colorResId = dayValue;
        if (configuration != null) {
            boolean isNightMode = configuration.isNightMode();
            if (isNightMode) {
                colorResId = R.color.input_bar_night;
            }
        }

        return context.getResources().getColor(colorResId);
    }

    /**
     * 图标
     *
     * @param context  上下文
     * @return int
     */
    public static int getDeleteAdIcon(Context context) {
        // Drawable ID for the ad-dismiss icon, with a separate night drawable.
        int res = R.drawable.ad_note_colse;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.ad_note_colse_night;
        }
        return res;
    }
    /**
     * 获取删除的图标
     *
     * @param context
     *            Context
     * @return delete_icon
     */
    public static int getDeleteIcon(Context context) {
        // Drawable ID for the delete icon. Day is icon_del, unless the configuration reports night
        // mode.
        int res = R.drawable.icon_del;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.icon_del_night;
        }
        return res;
    }

    /**
     * Drawable ID for a dialog background. The getDialog* methods below supply matching button,
     * divider, text and edit resources, so a dialog styled through all of them stays in one mode.
     */
    public static int getDialogBgRes(Context context) {
        int res = R.drawable.ralvonex_dialog_bg_day;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.ralvonex_dialog_bg_night;
        }
        return res;
    }

    /**
     * Drawable ID for dialog buttons. Night mode uses btn_transparency_night_selector in place of
     * selector_dialog_btn.
     */
    public static int getDialogButtonBgRes(Context context) {
        int res = R.drawable.selector_dialog_btn;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.btn_transparency_night_selector;
        }

        return res;
    }

    /**
     * Color ID for the blue dialog button text, with common_light_blue by day.
     */
    public static int getDialogButtonBlueColorRes(Context context) {
        int res = R.color.common_light_blue;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.common_light_blue_night;
        }
        return res;
    }

    /**
     * Color ID for gray dialog button text. getPopupWindowTextColorRes shares the day value but
     * uses a different night color.
     */
    public static int getDialogButtonGrayColorRes(Context context) {
        int res = R.color.dialog_btn_text_gray;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_btn_text_gray_night;
        }

        return res;
    }

    /**
     * Color ID for a disabled dialog button's text.
     */
    public static int getDialogButtonNotEnabledColorRes(Context context) {
        int res = R.color.dialog_btn_not_enabled;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_btn_not_enabled_night;
        }

        return res;
    }

    /**
     * Color ID. The day value color_e0e0e0 is the same as getCommenColore0e0e0e0, but the night
     * value is dialog_divider_night_color rather than color_484848.
     */
    public static int getDialogDivColorRes(Context context) {
        int res = R.color.color_e0e0e0;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_divider_night_color;
        }
        return res;
    }

    /**
     * Drawable ID for a focused dialog edit field.
     */
    public static int getDialogEditBgRes(Context context) {
        int res = R.drawable.bg_dialog_edit_focused;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_dialog_edit_focused_night;
        }

        return res;
    }

    /**
     * Color ID for the dialog message text.
     */
    public static int getDialogMessageColorRes(Context context) {
        int res = R.color.dialog_message;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_message_night;
        }
        return res;
    }

    /**
     * Color ID. The night value font_secondarycolor_night is shared with getSecondaryColorRes and
     * getMyTabAboutMeColorRes.
     */
    public static int getDialogPickDefaultColorRes(Context context) {
        int res = R.color.dialog_pick_text_default;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_secondarycolor_night;
        }
        return res;
    }

    /**
     * Color ID for the dialog title text.
     */
    public static int getDialogTitleColorRes(Context context) {
        int res = R.color.dialog_title;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_title_night;
        }
        return res;
    }
    /**
     * Drawable ID for an edit field's bottom line, with a night version.
     */
    public static int getEditItemBgRes(Context context) {
        int res = R.drawable.et_bottom_line;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.et_bottom_line_night;
        }
        return res;
    }

    /**
     * emcee listView背景色
     *
     * @param context  Context
     * @return int
     */
    public static int getEmceeListBgColor(Context context) {
        // Resolved ARGB background: white by day and color_393939 at night, the same resolved pair
        // as getLiveRankingBg.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_393939);
        } else {
            value = context.getResources().getColor(R.color.white);
        }
        return value;
    }

    /**
     * emcee listViewroom文字的颜色
     *
     * @param context  Context
     * @return int
     */
    public static int getEmceeListRoomTextColor(Context context) {
        // Resolved ARGB. The same pair as getAuthTextInfoColor, so both render alike in each mode.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_8e8e8e_actionbar_title_textcolor_night);
        } else {
            value = context.getResources().getColor(R.color.color_aaaaaa);
        }
        return value;
    }

    /**
     * emcee listView文字的颜色
     *
     * @param context  Context
     * @return int
     */
    public static int getEmceeListTextColor(Context context) {
        // Resolved ARGB. The color_4982b6/color_78c6ff pair is the one getMyTabTextRes returns as
        // bare IDs.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_78c6ff);
        } else {
            value = context.getResources().getColor(R.color.color_4982b6);
        }
        return value;
    }

    /**
     * getEmptySecondTipTextColor
     *
     * @param context  上下文
     * @return int
     */
    public static int getEmptySecondTipTextColor(Context context) {
        // Color ID. The night value color_b5b5b5 is shared with getLeftNormalTextColorRes,
        // getNavPublishTextBgRes and getNavTextBgRes.
        int res = R.color.template_22_subtitle_textcolor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_b5b5b5;
        }
        return res;
    }

    /**
     * getEmptyTipTextColor
     *
     * @param context  上下文
     * @return int
     */
    public static int getEmptyTipTextColor(Context context) {
        // Color ID: noteitem_content_text by day, white at night. getNoteContentTextColor starts
        // from the same day color but uses color_afafaf at night.
        int res = R.color.noteitem_content_text;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.white;
        }
        return res;
    }
    /**
     * Applies the upbar text color for a mode the caller has already decided, so it does no
     * configuration lookup of its own. The view must be non-null because its context is read
     * first.
     */
    private static void initUpbarButtonTextColor(TextView view, boolean isNightMode) {
        Context context = view.getContext();
        int colorId = isNightMode ? R.color.upbar_button_text_night : R.color.upbar_button_text;
        view.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * A null view is ignored. Otherwise the mode is read from the view's own context and the color
     * is applied at once, so calling this again after a mode switch repaints the text. Like any
     * view change, it belongs on the thread that owns the view.
     */
    public static void initUpbarButtonView(TextView v) {
        if (v == null)
            return;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(v.getContext());
        // A null configuration gives false, which selects the day color upbar_button_text.
        boolean isNightMode = configuration != null && configuration.isNightMode();
        initUpbarButtonTextColor(v, isNightMode);

    }

    /**
     * 背景色
     *
     * @param context  上下文
     * @return int
     */
    public static int getFavoriteBg(Context context) {
        // Color ID for the favorites background.
        int res = R.color.favorite_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.favorite_night_bg;
        }
        return res;
    }

    /**
     * 按钮
     *
     * @param context  上下文
     * @return int
     */
    public static int getFavoriteBtn(Context context) {
        // Drawable ID for the favorites button, even though getFavoriteBg next to it returns a
        // color ID.
        int res = R.drawable.search_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.search_night_bg;
        }
        return res;
    }

    /**
     * Drawable ID for the follow button background.
     */
    public static int getFollowBackground(Context context) {
        int res = R.drawable.bg_follow_coners;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_follow_coners_night;
        }
        return res;
    }

    /**
     * 左面的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonSelectedLeft(Context context) {
        // The six getForumGroupButton* methods form selected/unselected drawables for left, middle
        // and right segments. A caller swaps a segment between its selected and unselected ID when
        // the selection changes, and each ID still follows the mode.
        int res = R.drawable.forum_left_selected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_left_night_selected;
        }
        return res;
    }

    /**
     * 中间的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonSelectedMid(Context context) {
        // Drawable ID for a selected middle segment.
        int res = R.drawable.forum_mid_selected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_mid_night_selected;
        }
        return res;
    }

    /**
     * 右面的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonSelectedRight(Context context) {
        // Drawable ID for a selected right segment.
        int res = R.drawable.forum_right_selected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_right_night_selected;
        }
        return res;
    }

    /**
     * 左面的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonUnSelectedLeft(Context context) {
        // Drawable ID for an unselected left segment.
        int res = R.drawable.forum_left_unselected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_left_night_unselected;
        }
        return res;
    }

    /**
     * 中间的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonUnSelectedMid(Context context) {
        // Drawable ID for an unselected middle segment.
        int res = R.drawable.forum_mid_unselected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_mid_night_unselected;
        }
        return res;
    }

    /**
     * 右面的按钮
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumGroupButtonUnSelectedRight(Context context) {
        // Drawable ID for an unselected right segment.
        int res = R.drawable.forum_right_unselected;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_right_night_unselected;
        }
        return res;
    }

    /**
     * 字体的颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getForumItemColorRes(Context context) {
        // Color ID. The night value font_thirdcolor_night is shared with getThirdColorRes.
        int res = R.color.titleTextBackground;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_thirdcolor_night;
        }
        return res;
    }

    /**
     * 自定义Gap背景
     *
     * @param context 上下文
     * @return int
     */
    public static int getGapViewBgRes(Context context) {
        // Color ID for gap views. Day is common_light_gap_bg, the same day value as
        // getContentDividerColor.
        int res = R.color.common_light_gap_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.common_light_gap_bg_night;
        }
        return res;
    }

    /**
     * 夜间模式滚动点背景
     *
     * @param context 上下文
     * @return int
     */
    public static int getGrayPointRes(Context context) {
        // Drawable ID for the scroll indicator dot.
        int res = R.drawable.shape_graypoint;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.shape_graypoint_night;
        }
        return res;
    }

    /**
     * Drawable ID, paired with getNoGuardImgBg, which supplies the dashed alternative.
     */
    public static int getGuardImgBg(Context context) {
        int res = R.drawable.bg_guardimg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_guardimg_night;
        }
        return res;
    }

    /**
     * Color ID: color_f7f7f7 by day, color_222222 at night. getColorOnMode and getProfileCreateBg
     * map color_f7f7f7 to color_1f1f1f instead.
     */
    public static int getHotAnswerBackground(Context context) {
        int res = R.color.color_f7f7f7;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_222222;
        }
        return res;
    }

    /**
     * 输入栏的背景
     *
     * @param context 上下文
     * @return int
     */
    public static int getInputBarBg(Context context) {
        // Color ID for the input bar. getDehydrationSearchBgColor resolves the same night color to
        // ARGB.
        int res = R.color.input_bar_normal;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.input_bar_night;
        }
        return res;
    }

    /**
     * Color ID for text typed into an input field.
     */
    public static int getInputEditColor(Context context) {
        int res = R.color.black;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.content_black;
        }
        return res;
    }

    /**
     * Drawable ID. Night mode shares bg_listview_item_night with getCommonItemBgRes.
     */
    public static int getInviteFriendListItemBgRes(Context context) {
        int res = R.drawable.btn_profile_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_listview_item_night;
        }
        return res;
    }

    /**
     * Color ID for items already read.
     */
    public static int getIsReadedColorRes(Context context) {
        int res = R.color.isreaded;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.isreaded_night;
        }
        return res;
    }

    /**
     * Drawable ID for a layout background.
     */
    public static int getLayoutBgRes(Context context) {
        int res = R.drawable.layout_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.layout_bg_night;
        }
        return res;
    }

    /**
     * Drawable ID for the focused state. Pair it with getLeftNormalBackgroundResource when
     * toggling focus.
     */
    public static int getLeftFocusBackgroundResource(Context context) {
        int res = R.drawable.forum_button_bg_select;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_button_bg_select_night;
        }
        return res;
    }

    /**
     * Drawable ID for the unfocused state.
     */
    public static int getLeftNormalBackgroundResource(Context context) {
        int res = R.drawable.forum_button_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.forum_button_bg_night;
        }
        return res;
    }

    /**
     * Color ID. Day is font_secondarycolor, as in getSecondaryColorRes, but night uses
     * color_b5b5b5.
     */
    public static int getLeftNormalTextColorRes(Context context) {
        int res = R.color.font_secondarycolor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_b5b5b5;
        }
        return res;
    }

    /**
     * Color ID. getNavDivRes and getSectionLine return the same sectionline pair.
     */
    public static int getListDivRes(Context context) {
        int res = R.color.sectionline_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.sectionline_night_bg;
        }
        return res;
    }

    /**
     * Drawable ID. Day is listitem_bg, also the day drawable of getListItemBgRalvonexJingXuanRes
     * and getUserProfileListItemBgRes, each with its own night drawable.
     */
    public static int getListItemBgRes(Context context) {
        int res = R.drawable.listitem_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.listitem_bg_night;
        }

        return res;
    }

    /**
     * Drawable ID: listitem_bg by day, with a night drawable distinct from getListItemBgRes.
     */
    public static int getListItemBgRalvonexJingXuanRes(Context context) {
        int res = R.drawable.listitem_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.listitem_bg_yashu_jingxuan_night;
        }
        return res;
    }

    /**
     * Color ID for a selected list row.
     */
    public static int getListItemSelectedBg(Context context) {
        int res = R.color.listitem_select;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.listitem_select_night;
        }
        return res;
    }

    /**
     * Color ID: white by day, color_222222 at night, unlike getColorOnMode's white-to-color_393939
     * entry.
     */
    public static int getLiveContentBackground(Context context) {
        int res = R.color.white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_222222;
        }
        return res;
    }

    /**
     * Color ID for live content text.
     */
    public static int getLiveContentText(Context context) {
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_555555;
        }
        return res;
    }

    /**
     * 直播消息的颜色
     * @param context  Context
     * @return int
     */
    public static int getLiveMsgColor(Context context) {
        // Resolved ARGB: white by day and color_e3e3e3 at night.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_e3e3e3);
        } else {
            value = context.getResources().getColor(R.color.white);
        }
        return value;
    }

    /**
     * Resolved ARGB, the same pair as getEmceeListBgColor.
     */
    public static int getLiveRankingBg(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_393939);
        } else {
            value = context.getResources().getColor(R.color.white);
        }
        return value;
    }

    /**
     * Resolved ARGB for ranking descriptions.
     */
    public static int getLiveRankingDescColor(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_858585);
        } else {
            value = context.getResources().getColor(R.color.color_aaaaaa);
        }
        return value;
    }

    /**
     * Resolved ARGB: black by day and color_e3e3e3 at night.
     */
    public static int getLiveRankingTitleColor(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.color_e3e3e3);
        } else {
            value = context.getResources().getColor(R.color.black);
        }
        return value;
    }

    /**
     * Resolved ARGB: color_efefef by day and application_bg_night at night.
     */
    public static int getLiveRoomBg(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.application_bg_night);
        } else {
            value = context.getResources().getColor(R.color.color_efefef);
        }
        return value;
    }

    /**
     * Color ID for the live status banner.
     */
    public static int getLiveStatusBannerBgRes(Context context) {
        int res = R.color.color_e0eefb;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_308ee3_8;
        }

        return res;
    }

    /**
     * Color ID: color_444444 by day but color_888888 at night, not the color_afafaf that
     * getColorOnMode gives.
     */
    public static int getLiveTitleText(Context context) {
        int res = R.color.color_444444;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_888888;
        }
        return res;
    }


    /**
     * 登录页的背景
     *
     * @param context  上下文
     * @return int
     */
    public static int getLoginBg(Context context) {
        // Color ID. Day is microbbs_info_normal_bg, also the day value of getMicrobbsInfoBg, while
        // night is application_bg_night.
        int res = R.color.microbbs_info_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.application_bg_night;
        }
        return res;
    }

    /**
     * 登录页底部文字
     *
     * @param context  上下文
     * @return int
     */
    public static int getLoginBottomTextColor(Context context) {
        // Color ID. The night value login_register_night_corlor is shared with
        // getRegisterTextColor.
        int res = R.color.common_light_blue;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.login_register_night_corlor;
        }
        return res;
    }

    /**
     * getLoginInputColor
     *
     * @param context  上下文
     * @return getLoginInputColor
     */
    public static int getLoginInputColor(Context context) {
        // Color ID for login inputs.
        int res = R.color.login_input_light;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.login_input_night;
        }
        return res;
    }

    /**
     * login
     * @param context  上下文
     * @return int
     */
    public static int getLoginTextColor(Context context) {
        // Color ID for login text.
        int res = R.color.login_light_color;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.login_night_color;
        }
        return res;
    }


    /**
     * 登录页提示性文字
     *
     * @param context  上下文
     * @return int
     */
    public static int getLoginTipTextColor(Context context) {
        // Color ID for login hint text.
        int res = R.color.login_tip_light_corlor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.login_tip_night_corlor;
        }
        return res;
    }

    /**
     * Color ID for primary text.
     */
    public static int getMainColorRes(Context context) {
        int res = R.color.font_maincolor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_maincolor_night;
        }
        return res;
    }

    public static int getMarkupUpdatePromptItemBgRes(Context context) {
        int res = R.drawable.markupupdateprompt_item_corners_default;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.markupupdateprompt_item_corners_pressed;
        }
        return res;
    }

    /**
     * Color ID for the menu view background. getMenuViewTextColor gives the matching text color.
     */
    public static int getMenuViewBg(Context context) {
        int res = R.color.menu_view_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.menu_view_night_bg;
        }
        return res;
    }

    /**
     * Color ID for menu view text.
     */
    public static int getMenuViewTextColor(Context context) {
        int res = R.color.menu_view_text_normal;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.menu_view_text_night;
        }
        return res;
    }

    /**
     * getMicrobbsDesBg
     * @param context  上下文
     * @return int
     */
    public static int getMicrobbsDesBg(Context context) {
        // Drawable ID for the description box.
        int res = R.drawable.bg_input_rect_shape;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_input_rect_shape_night;
        }
        return res;
    }

    /**
     * Builds a new Universal Image Loader options object on each call. The placeholder and failure
     * images are fixed at build time, so options built before a mode switch keep the earlier
     * choice.
     */
    public static DisplayImageOptions getMicrobbsIconDisplayOptions(Context context) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The no-argument cacheInMemory and cacheOnDisc calls switch both caches on, so a repeated
        // icon load can skip the network and decoding.
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        // The loading and failure states show the same default icon resource.
        optionsBuilder.showImageOnLoading(StyleUtils.getDefaultMicrobbsIconRes(context));
        optionsBuilder.showImageOnFail(StyleUtils.getDefaultMicrobbsIconRes(context));
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. For example, a 100x100
        // icon takes 20,000 bytes rather than 40,000, but any transparency is lost.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        return optionsBuilder.build();
    }

    /**
     * Color ID for the info background.
     */
    public static int getMicrobbsInfoBg(Context context) {
        int res = R.color.microbbs_info_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.microbbs_info_night_bg;
        }
        return res;
    }

    /**
     * Drawable ID for the invite info frame.
     */
    public static int getMicrobbsInviteInfoBg(Context context) {
        int res = R.drawable.bg_linesframe;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_linesframe_night;
        }
        return res;
    }

    /**
     * Color ID. The day value microbbs_item_normal_bg is what getSearchForumTextColorRes uses at
     * night.
     */
    public static int getMicrobbsItemBg(Context context) {
        int res = R.color.microbbs_item_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.microbbs_item_night_bg;
        }
        return res;
    }

    /**
     * Color ID: color_aaaaaa by day and font_secondarycolor_night at night.
     */
    public static int getMyTabAboutMeColorRes(Context context) {
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_secondarycolor_night;
        }
        return res;
    }

    /**
     * Color ID. getUserProfileListDivRes shares the day color but uses color_484848 at night.
     */
    public static int getMyTabListDivRes(Context context) {
        int res = R.color.my_deliver_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.my_deliver_night_bg;
        }
        return res;
    }

    /**
     * Color ID, the same pair getEmceeListTextColor resolves to ARGB.
     */
    public static int getMyTabTextRes(Context context) {
        int res = R.color.color_4982b6;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_78c6ff;
        }
        return res;
    }

    /**
     * Color ID. Night uses font_maincolor_night.
     */
    public static int getMyTabUserNameColorRes(Context context) {
        int res = R.color.font_my_user_name_color;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_maincolor_night;
        }

        return res;
    }

    /**
     * Drawable ID for the close icon.
     */
    public static int getNavCloseRes(Context context) {
        int res = R.drawable.ic_add_close;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.ic_add_close_night;
        }
        return res;
    }

    /**
     * 分割线
     *
     * @param context 上下文
     * @return int
     */
    public static int getNavDivRes(Context context) {
        // Color ID, identical in both modes to getListDivRes and getSectionLine.
        int res = R.color.sectionline_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.sectionline_night_bg;
        }
        return res;
    }

    /**
     * 背景的Selector
     *
     * @param context 上下文
     * @return int
     */
    public static int getNavItemBgRes(Context context) {
        // Drawable ID. At night it reuses listitem_bg_night from getListItemBgRes.
        int res = R.drawable.nav_item_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.listitem_bg_night;
        }
        return res;
    }

    /**
     * 夜间模式下导航中间部分的背景
     *
     * @param context 上下文
     * @return int
     */
    public static int getNavMiddleBg(Context context) {
        // Color ID for the middle of the navigation bar.
        int res = R.color.color_eef2f7_95;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_live_background;
        }
        return res;
    }

    /**
     * 发布按钮背景色
     *
     * @param context 上下文
     * @return int
     */
    public static int getNavPublishTextBgRes(Context context) {
        // Color ID for the publish text.
        int res = R.color.color_444444;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_b5b5b5;
        }
        return res;
    }

    /**
     * 字体的颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getNavTextBgRes(Context context) {
        // Color ID: black by day and color_b5b5b5 at night.
        int res = R.color.black;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_b5b5b5;
        }
        return res;
    }

    /**
     * Drawable ID for the dashed frame, the counterpart of getGuardImgBg.
     */
    public static int getNoGuardImgBg(Context context) {
        int res = R.drawable.bg_guardimg_dash;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_guardimg_dash_night;
        }
        return res;
    }

    /**
     * Drawable ID for the bottom of note content.
     */
    public static int getNoteContentBottomBgRes(Context context) {
        int res = R.drawable.note_bottom_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.note_bottom_bg_night;
        }
        return res;
    }

    /**
     * Color ID. Day is noteitem_content_text, the same as getEmptyTipTextColor, but night is
     * color_afafaf rather than white.
     */
    public static int getNoteContentTextColor(Context context) {
        int res = R.color.noteitem_content_text;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_afafaf;
        }
        return res;
    }

    /**
     * Drawable ID for the note list divider, where getListDivRes gives a color.
     */
    public static int getNoteListDivideRes(Context context) {
        int res = R.drawable.listitem_divide_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.listitem_divide_bg_night;
        }
        return res;
    }

    /**
     * Color ID for the note author text.
     */
    public static int getNoteWriterColorRes(Context context) {
        int res = R.color.noteitem_owner;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.noteitem_owner_night;
        }
        return res;
    }


    /**
     * Color ID. The pair matches getCommenColor44444 and getColorOnMode's color_444444 entry.
     */
    public static int getOftenTextViewTextColor(Context context) {
        int res = R.color.color_444444;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_afafaf;
        }
        return res;
    }

    /**
     * 提示文字的颜色资源
     * @param context  Context
     * @return int
     */
    public static int getOftenTipTextColor(Context context) {
        // Color ID. Night uses the same color_8e8e8e_actionbar_title_textcolor_night as
        // getAuthTextInfoColor and getSearchFontColorRes.
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_8e8e8e_actionbar_title_textcolor_night;
        }
        return res;
    }

    /**
     * Drawable ID for a rounded background with its own night drawable.
     */
    public static int getff9343Background(Context context) {
        int res = R.drawable.bg_ff9343_6dp_cornors;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_b2672f_6dp_cornors;
        }
        return res;
    }

    /**
     * Drawable ID for another rounded background with its own night drawable.
     */
    public static int get3690e0Background(Context context) {
        int res = R.drawable.bg_3690e0_6dp_cornors;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_22639e_6dp_cornors;
        }
        return res;
    }

    /**
     * 获取图片话题的右边的箭头
     * @param context  上下文
     * @return int
     */
    public static int getPictureIssueItemArrow(Context context) {
        // Drawable ID returned directly from each branch, and meant for an image source, not a
        // color.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.btn_page_next_normal_night;
        } else {
            return R.drawable.btn_page_next_normal_day;
        }
    }

    /**
     * Drawable ID for the ad spread background.
     */
    public static int getAdSpreadBg(Context context) {
        int res = R.drawable.bg_ad_spread_day;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_ad_spread_night;
        }
        return res;
    }

    /**
     * Color ID: white by day and ad_spread_night at night.
     */
    public static int getAdSpreadColor(Context context) {
        int res = R.color.white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.ad_spread_night;
        }
        return res;
    }

    /**
     * Drawable ID for the answer-count dialog background.
     */
    public static int getAnswerNumDialogBg(Context context) {
        int res = R.drawable.bg_white_13dp_corners;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_white_13dp_corners_night;
        }
        return res;
    }

    /**
     * 弹出窗口的颜色
     * @param context  上下文
     * @return int
     */
    public static int getPopupWindowTextColorRes(Context context) {
        // Color ID. Day shares dialog_btn_text_gray with getDialogButtonGrayColorRes, but night
        // uses dialog_text_gray_night instead of dialog_btn_text_gray_night.
        int res = R.color.dialog_btn_text_gray;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.dialog_text_gray_night;
        }
        return res;
    }

    /**
     * Color ID for a selected item.
     */
    public static int getPreferViewSelect(Context context) {
        int res = R.color.listitem_adapter_day;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.listitem_adapter_night;
        }
        return res;
    }

    /**
     * Color ID for the translucent bottom bar.
     */
    public static int getProfileBottomBarBg(Context context) {
        int res = R.color.color_trans_95_white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_trans_95_black;
        }
        return res;
    }

    /**
     * Color ID for the translucent bottom divider.
     */
    public static int getProfileBottomDivBg(Context context) {
        int res = R.color.color_trans_95_e0e0e0;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_trans_95_1f1f1f;
        }
        return res;
    }

    /**
     * Drawable ID for the divider of the profile's linear layout.
     */
    public static int getProfileBottomLineatlayoutDivBg(Context context) {
        int res = R.drawable.bg_profile_linearlayout_div_day;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_profile_linearlayout_div_night;
        }
        return res;
    }

    /**
     * Color ID: color_f7f7f7 by day and color_1f1f1f at night, matching getColorOnMode's
     * color_f7f7f7 entry.
     */
    public static int getProfileCreateBg(Context context) {
        int res = R.color.color_f7f7f7;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_1f1f1f;
        }
        return res;
    }

    /**
     *
     * @param context  上下文
     * @return int
     */
    public static int getProfileFriendBtnBgRes(Context context) {
        // Drawable ID for the add-friend button selector.
        int res = R.drawable.profile_addtofriend_corners_selector;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.profile_addtofriend_corners_selector_night;
        }
        return res;
    }

    /**
     *
     * @param context  上下文
     * @return int
     */
    public static int getProfileGroupBgRes(Context context) {
        // Drawable ID for a rounded group background.
        int res = R.drawable.bg_corners;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_corners_night;
        }
        return res;
    }

    /**
     * Like getColorOnMode, but it returns the ID unresolved and has only two entries. Both
     * color_444444 and color_aaaaaa become font_maincolor_night at night, and every other ID is
     * returned as passed. For example, color_aaaaaa gives font_maincolor_night at night and
     * color_aaaaaa by day.
     */
    public static int getProfileTopSpc(Context context, int colorRes) {
        int res = colorRes;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            switch(colorRes) {
                case  R.color.color_444444:
                    res = R.color.font_maincolor_night;
                    break;
                case  R.color.color_aaaaaa:
                    res = R.color.font_maincolor_night;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * Drawable ID for the push info background.
     */
    public static int getPushInfoBgRes(Context context) {
        int res = R.drawable.bg_pushinfo;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_pushinfo_night;
        }
        return res;
    }

    /**
     * Color ID for quoted text backgrounds.
     */
    public static int getQuoteBgColor(Context context) {
        int res = R.color.color_quote_bg_day;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_quote_bg_night;
        }
        return res;
    }

    /**
     * Color ID. The night value login_register_night_corlor is shared with
     * getLoginBottomTextColor.
     */
    public static int getRegisterTextColor(Context context) {
        int res = R.color.login_register_light_corlor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.login_register_night_corlor;
        }
        return res;
    }

    /**
     * Drawable ID for the reminder source background.
     */
    public static int getRemindSourceBackground(Context context) {
        int res = R.drawable.bg_remind_source_corner_normal;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_remind_source_corner_night;
        }
        return res;
    }

    /**
     * 搜索框的Bg
     * @param context  上下文
     * @return int
     */
    public static int getSearchBoxBackground(Context context) {
        // Drawable ID returned straight from each branch.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.bg_prefer_forum_night;
        } else {
            return R.drawable.bg_prefer_forum;
        }
    }

    /**
     * 首页 《 我的》- 搜索 时的Bg
     * @param context  上下文
     * @return int
     */
    public static int getSearchBoxBgRes(Context context) {
        // Drawable ID for the search box, distinct from getSearchBoxBackground's drawables.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.search_box_bg_night;
        } else {
            return R.drawable.search_box_bg;
        }
    }

    /**
     * 可清除的搜索输入框的背景
     * @param context  上下文
     * @return int
     */
    public static int getSearchClearEditTextBackground(Context context) {
        // Drawable ID for a clearable search field.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.clear_et_night_bg;
        } else {
            return R.drawable.clear_et_bg;
        }
    }

    /**
     * 搜索Hint的颜色
     * @param context  上下文
     * @return int
     */
    public static int getSearchFontColorRes(Context context) {
        // Color ID for search hint text, with the same night value as getOftenTipTextColor.
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_8e8e8e_actionbar_title_textcolor_night;
        }
        return res;
    }

    /**
     * 搜索字体的颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getSearchForumTextColorRes(Context context) {
        // Color ID. Day is upbar_button_text, the same color initUpbarButtonTextColor uses by day,
        // while night is microbbs_item_normal_bg.
        int res = R.color.upbar_button_text;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.microbbs_item_normal_bg;
        }
        return res;
    }

    /**
     * 搜索图标的颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getSearchIcon(Context context) {
        // Drawable ID for the search icon.
        int res = R.drawable.icon_search;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.icon_search_night;
        }
        return res;
    }

    /**
     * Color ID for secondary text.
     */
    public static int getSecondaryColorRes(Context context) {
        int res = R.color.font_secondarycolor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res =  R.color.font_secondarycolor_night;
        }
        return res;
    }

    /**
     * 分割线的颜色
     * @param context  Context
     * @return int
     */
    public static int getSectionLine(Context context) {
        // Color ID, the same pair as getListDivRes and getNavDivRes.
        int res = R.color.sectionline_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.sectionline_night_bg;
        }
        return res;
    }

    /**
     * 舍不得版的选中字体的颜色
     * @param context  Context
     * @return int
     */
    public static int getSegmentCheckTextColor(Context context) {
        // Resolved ARGB. Together with getSegmentTintColor it swaps white and common_light_blue
        // between modes, so the checked text differs from the tint in each mode.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.white);
        } else {
            value = context.getResources().getColor(R.color.common_light_blue);
        }
        return value;
    }

    /**
     * 舍不得版的背景色
     * @param context  Context
     * @return int
     */
    public static int getSegmentTintColor(Context context) {
        // Resolved ARGB: white by day and common_light_blue at night, the reverse of
        // getSegmentCheckTextColor.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.common_light_blue);
        } else {
            value = context.getResources().getColor(R.color.white);
        }
        return value;
    }

    /**
     * 设置的背景色
     * @param context  上下文
     * @return int
     */
    public static int getSettingBackgroundColor(Context context) {
        // Color ID. getAppBackgroundColor(context) resolves the same
        // application_bg/application_bg_night pair.
        int res = R.color.application_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.application_bg_night;
        }
        return res;
    }

    /**
     * Color ID: white by day and transcolor at night.
     */
    public static int getSettingsGroupBgRes(Context context) {
        int res = R.color.white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.transcolor;
        }
        return res;
    }

    /**
     * The night ID comes first because getColorOrDrawable is night-first. The result is a bare
     * color ID.
     */
    public static int getShareDialogBg(Context context) {
        return StyleUtils.getColorOrDrawable(context, R.color.share_night_bg, R.color.share_day_bg);
    }

    /**
     * 随机原创的背景
     * @param context  上下文
     * @return int
     */
    public static int getSuijiOriginalBgRes(Context context) {
        // Drawable ID for an item background.
        int res = R.drawable.suiji_original_item_default;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.suiji_original_item_night;
        }
        return res;
    }

    /**
     * 舍不得版的 tab选中的颜色
     * @param context  上下文
     * @return int
     */
    public static int getTabCircleColor(Context context) {
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.classical_tab_circle_color);
        } else {
            value = context.getResources().getColor(R.color.classical_tab_circle_color);
        }
        return value;
    }

    /**
     * 安利的分割线的颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getTabLineColor(Context context) {
        // Resolved ARGB. Its night value is the color getClassicalDevider returns as an ID.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.classical_tab_line_night);
        } else {
            value = context.getResources().getColor(R.color.classical_tab_line_day);
        }
        return value;
    }

    /**
     * 安利的字体的颜色
     * @param context  Context
     * @return int
     */
    public static int getTabTextColor(Context context) {
        // Resolved ARGB for tab text.
        int value;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            value = context.getResources().getColor(R.color.classical_tab_text_night);
        } else {
            value = context.getResources().getColor(R.color.classical_tab_text);
        }
        return value;
    }

    /**
     * 颜色
     *
     * @param context 上下文
     * @return int
     */
    public static int getThirdColorRes(Context context) {
        // Color ID for tertiary text.
        int res = R.color.font_thirdcolor;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_thirdcolor_night;
        }
        return res;
    }

    /**
     * Color ID for the title bar background.
     */
    public static int getTitleBarBgColorRes(Context context) {
        int res = R.color.titlebar_bg_color;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.titlebar_bg_color_night;
        }
        return res;
    }

    /**
     * Maps a day drawable ID to its night partner through a fixed table when the configuration
     * reports night mode. Day mode, a null configuration or an unlisted ID returns the argument
     * unchanged. The parameter itself is reassigned and returned.
     */
    public static int getTopDrawableOnMode(Context context, int drawableMethod) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null) {
            if (configuration.isNightMode()) {
                // Case labels must be compile-time constants, as in getColorOnMode. For example,
                // ic_serch becomes ic_serch_night at night, and bg_444444_3dp_cornors becomes
                // bg_afafaf_3dp_cornors.
                switch (drawableMethod) {
                    case R.drawable.title_back:
                        drawableMethod = R.drawable.title_back_night;
                        break;
                    case R.drawable.ic_serch:
                        drawableMethod = R.drawable.ic_serch_night;
                        break;
                    case R.drawable.item_arrow_bottom:
                        drawableMethod = R.drawable.item_arrow_bottom_night;
                        break;
                    case R.drawable.item_arrow_up:
                        drawableMethod = R.drawable.item_arrow_up_night;
                        break;
                    case R.drawable.ic_note_share:
                        drawableMethod = R.drawable.ic_note_share_night;
                        break;
                    case R.drawable.menu_more:
                        drawableMethod = R.drawable.menu_more_night;
                        break;
                    case R.drawable.ic_microbbs_more:
                        drawableMethod = R.drawable.ic_microbbs_more_night;
                        break;
                    case R.drawable.tab_present:
                        drawableMethod = R.drawable.tab_present_night;
                        break;
                    case R.drawable.ic_order:
                        drawableMethod = R.drawable.ic_order_night;
                        break;
                    case R.drawable.forum_list_post:
                        drawableMethod = R.drawable.forum_list_post_night;
                        break;
                    case R.drawable.shape_channel_pop_item_bg:
                        drawableMethod = R.drawable.shape_channel_pop_item_night_bg;
                        break;
                    case R.drawable.ic_msg_upbar:
                        drawableMethod = R.drawable.ic_msg_upbar_night;
                        break;
                    case R.drawable.forum_tab_pop_bg:
                        drawableMethod = R.drawable.forum_tab_pop_bg_night;
                        break;
                    case R.drawable.blog_detail_info_btn:
                        drawableMethod = R.drawable.blog_detail_info_btn_night;
                        break;
                    case R.drawable.note_navigation_back_normal_selector:
                        drawableMethod = R.drawable.note_navigation_back_normal_selector_night;
                        break;
                    case R.drawable.note_navigation_share_normal_selector:
                        drawableMethod = R.drawable.note_navigation_share_normal_selector_night;
                        break;
                    case R.drawable.bg_mood_praise_border:
                        drawableMethod = R.drawable.bg_mood_praise_border_night;
                        break;
                    case R.drawable.downloads_delete:
                        drawableMethod = R.drawable.downloads_delete_night;
                        break;
                    case R.drawable.bg_444444_3dp_cornors:
                        drawableMethod = R.drawable.bg_afafaf_3dp_cornors;
                        break;
                    default:
                        drawableMethod = drawableMethod;
                }
            }
        }
        return drawableMethod;
    }

    /**
     * Drawable ID for the focus-top icon.
     */
    public static int getTopIcon(Context context) {
        int res = R.drawable.icon_focus_top;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.icon_focus_top_night;
        }
        return res;
    }

    public static int getTopTabFocusColorRes(Context context) {
        int res = R.color.blue;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.blue;
        }
        return res;
    }

    public static int getTopTabLineFocusColorRes(Context context) {
        int res = R.color.color_blue_308ee3;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_blue_308ee3;
        }
        return res;
    }

    /**
     * Color ID. Night uses font_maincolor_night, the same night value getProfileTopSpc gives for
     * color_aaaaaa.
     */
    public static int getTopTabNormalTextColorRes(Context context) {
        int res = R.color.color_aaaaaa;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.font_maincolor_night;
        }
        return res;
    }

    /**
     * Color ID: black by day and color_888888 at night.
     */
    public static int getTopTitleColor(Context context) {
        int res = R.color.black;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_888888;
        }
        return res;
    }

    /**
     * Color ID: color_efefef by day and sectionline_night_bg at night.
     */
    public static int getTyAccountDividerBg(Context context) {
        int res = R.color.color_efefef;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.sectionline_night_bg;
        }
        return res;
    }

    /**
     * Color ID for the translucent follow background.
     */
    public static int getTyAccountFollowBg(Context context) {
        int res = R.color.color_trans_90_white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_trans_90_black;
        }
        return res;
    }

    /**
     * Color ID. The night value upbarview_night_bg is shared with getUpbarWhiteColorRes.
     */
    public static int getTybHeadBackgroundColor(Context context) {
        int res = R.color.common_light_blue;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.upbarview_night_bg;
        }
        return res;
    }

    public static int getTybMoneyTextColorRes(Context context) {
        int res = R.color.common_light_blue;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.common_light_blue;
        }
        return res;
    }

    /**
     * Drawable ID. getUpbarWhiteDrawable loads the same day/night pair as a Drawable object.
     */
    public static int getUpbarViewBackground(Context context) {
        int res = R.drawable.bg_upbar_white;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.bg_upbar_night;
        }
        return res;
    }

    /**
     * Color ID for the upbar.
     */
    public static int getUpbarWhiteColorRes(Context context) {
        int res = R.color.upbarview_day_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.upbarview_night_bg;
        }
        return res;
    }

    /**
     * Returns a loaded Drawable rather than an ID, through the day-first getDrawable.
     */
    public static Drawable getUpbarWhiteDrawable(Context context) {
        return StyleUtils.getDrawable(context, R.drawable.bg_upbar_white, R.drawable.bg_upbar_night);
    }

    /**
     * Color ID. The day value common_light_gap_bg pairs here with color_2f2f2f at night.
     */
    public static int getUserProfileBackgroundColor(Context context) {
        int res = R.color.common_light_gap_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_2f2f2f;
        }
        return res;
    }

    /**
     * Color ID. The day value is the same as getMyTabListDivRes, but night uses color_484848.
     */
    public static int getUserProfileListDivRes(Context context) {
        int res = R.color.my_deliver_normal_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_484848;
        }
        return res;
    }

    /**
     * Drawable ID: listitem_bg by day, with a profile-specific night drawable.
     */
    public static int getUserProfileListItemBgRes(Context context) {
        int res = R.drawable.listitem_bg;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.user_profile_listitem_bg_night;
        }
        return res;
    }

    /**
     * Drawable ID for the white profile selector.
     */
    public static int getUserProfileWhiteRes(Context context) {
        int res = R.drawable.profile_white_selector;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.drawable.profile_white_night_selector;
        }
        return res;
    }

    /**
     * Drawable ID. The early return at night skips the day fallback below.
     */
    public static int getWeekHotNoteImgDrawable(Context context) {
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            return R.drawable.ic_hotweek_night;
        }
        return R.drawable.ic_hotweek;
    }

    /**
     * Color ID. The color_000000/color_888888 pair matches getColorOnMode's color_000000 entry.
     */
    public static int getWeekHotNoteTextColorRes(Context context) {
        int res = R.color.color_000000;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (configuration != null && configuration.isNightMode()) {
            res = R.color.color_888888;
        }
        return res;
    }

    /**
     * 得到当前模式下的应用背景颜色
     *
     * @param context  上下文对象
     * @return       颜色
     */
    public static int getAppBackgroundColor(Context context) {
        // Delegates to the int overload with application_bg. The result is a resolved ARGB color,
        // and a night configuration yields application_bg_night.
        return getAppBackgroundColor(context, R.color.application_bg);
    }

    /**
     * 按指定模式得到背景颜色
     * @param context  上下文对象
     * @param status  是否是夜间模式
     * @return       颜色
     */
    public static int getAppBackgroundColor(@NonNull Context context, boolean status) {
        // Uses only the flag and never reads the configuration. By day this gives
        // upbarview_day_bg, not the application_bg of the other overloads, so the overloads can
        // differ in day mode. A boolean argument selects this overload and an int selects the
        // resource overload.
        int colorId = status ? R.color.application_bg_night : R.color.upbarview_day_bg;
        return context.getResources().getColor(colorId);
    }

    /**
     * 得到不同模式下的颜色
     *
     * @param context  上下文对象
     * @param colorResId  颜色ID
     * @return       颜色
     */
    public static int getAppBackgroundColor(Context context, int colorResId) {
        // At night the argument is ignored and application_bg_night is always resolved. The
        // argument matters only by day or when there is no configuration. For example, passing
        // R.color.white gives white by day and application_bg_night at night.
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int value = colorResId;
        if (configuration != null) {
            value = configuration.isNightMode() ? R.color.application_bg_night : colorResId;
        }
        return context.getResources().getColor(value);
    }

    /**
     * 得到不同模式下的Drawable
     *
     * @param context  上下文对象
     * @param dayRes     日间模式资源
     * @param nightRes   夜间模式资源
     * @return Drawable
     */
    public static Drawable getDrawable(Context context, int dayRes, int nightRes) {
        // Chooses the resource ID first and then loads it. The version check is needed because
        // Context.getDrawable(int) exists only from API 21, so older devices go through
        // Resources.getDrawable instead.
        int currentVersion = Build.VERSION.SDK_INT;
        Drawable drawable;
        RalvonexUserConfiguration configuration = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resId = dayRes;
        if (configuration != null && configuration.isNightMode()) {
            resId = nightRes;
        }
        if (currentVersion >= 21) {
            // Each call loads the drawable anew through the platform, and the loaded Drawable is
            // returned rather than an ID.
            drawable = context.getDrawable(resId);
        } else {
            drawable = context.getResources().getDrawable(resId);
        }
        return drawable;
    }


}
