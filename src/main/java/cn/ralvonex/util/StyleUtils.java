/*
 * Chooses a day or night resource for each UI element by reading isNightMode from the
 * configuration that UserConfigurationUtils.getConfig returns, then picking one of two candidates.
 * Three helpers carry that choice. getColor resolves a color id to a color value, getDrawable
 * loads a Drawable, and getColorOrDrawable hands back whichever int it was given. Many getters
 * delegate to these helpers, and the rest repeat the same test inline. The helpers differ in which
 * argument slot holds the night value, so callers must check the order before adding or editing a
 * getter. initUpbarButtonView is the one method that styles a view directly instead of returning a
 * value, and getMicrobbsIconDisplayOptions builds image-loader options around the default icon
 * getter.
 */
package cn.ralvonex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import cn.ralvonex.R;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 样式的工具类，用于设置根据不同的夜间模式显示不同的样式
 */
public class StyleUtils {
    /**
     * Every getter reads the configuration again on each call, so its result follows the current
     * night-mode setting and nothing is cached. The getters that test for null treat a null
     * configuration as day mode. A configuration of any type other than RalvonexUserConfiguration
     * fails the cast with ClassCastException. Getters that call getResources().getColor return a
     * resolved ARGB value, while most others return a resource id. Check which kind a getter
     * returns before passing its result on.
     */
    private static String TAG = "StyleUtils";

    /**
     * @param colorResId      夜间模式下对应的颜色id
     * @param defColorResId   非夜间模式下对应的颜色id
     * @return int 返回对应的color值
     */
    public static int getColor(Context context, int colorResId, int defColorResId) {
        // The cast runs before the null test, and casting null succeeds. A missing configuration
        // therefore reaches the test below and falls through to the day id.
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // Starts from the day id, so only a non-null configuration in night mode switches it.
        // Example: getTabLineColor passes classical_tab_line_night then classical_tab_line_day, so
        // it resolves the first in night mode and the second otherwise.
        int resId = defColorResId;
        if (null != config && config.isNightMode())
            resId = colorResId;
        // Resources.getColor turns the chosen id into a packed ARGB int. An id that is not a color
        // resource throws Resources.NotFoundException, so both arguments must be color ids, never
        // drawable ids.
        return context.getResources().getColor(resId);
    }

    /**
     * Unlike getColor and getColorOrDrawable, this helper takes the day id first and the night id
     * second. Moving a call between these helpers without swapping the arguments inverts the
     * theme.
     */
    public static Drawable getDrawable(Context context, int defResId, int nightResId) {
        // The platform level is read once so the branch below can pick the drawable-loading call
        // that exists on the running device.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Follows the same null-as-day rule as getColor: resId starts at defResId and switches to
        // nightResId only for a non-null configuration that reports night mode.
        UserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resId = defResId;
        if (null != config && config.isNightMode())
            resId = nightResId;
        Drawable d;
        // Context.getDrawable(int) exists only from API 21 (LOLLIPOP). On older platforms the
        // Resources method is the one available, and calling the Context method there would fail
        // with NoSuchMethodError.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            d = context.getDrawable(resId);
        } else {
            d = context.getResources().getDrawable(resId);
        }
        return d;
    }

    /**
     * 初始化样式的时候根据夜间模式设置对应的字体颜色
     */
    private static void initUpbarButtonTextColor(TextView textView, boolean nightMode) {
        // The color is resolved through the TextView's own context, so the lookup uses the
        // resources the view was created with.
        Context context = textView.getContext();
        // The mode arrives as a parameter instead of being read here; initUpbarButtonView is the
        // caller that derives it from the configuration.
        int resId = nightMode ? R.color.upbar_button_text_night : R.color.upbar_button_text;
        // setTextColor(int) installs a single color, so any state-dependent text colors the view
        // had before are replaced.
        textView.setTextColor(context.getResources().getColor(resId));
    }

    /**
     * Passes bg_upbar_white as the day id and bg_upbar_night as the night id, matching
     * getDrawable's day-first order. getUpbarViewBackground returns the ids of the same two
     * drawables without loading them.
     */
    public static Drawable getUpbarWhiteDrawable(Context context) {
        return getDrawable(context, R.drawable.bg_upbar_white, R.drawable.bg_upbar_night);
    }

    /**
     * 根据当前的模式来初始化标题栏按钮的文字颜色
     */
    public static void initUpbarButtonView(TextView textView) {
        // A null view returns at once, with no configuration lookup and no change.
        if (textView == null)
            return;
        // The configuration comes from the view's own context, so this method needs no separate
        // Context argument.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(textView.getContext());
        // The night test folds into one boolean here: a null configuration yields false, so the
        // day color upbar_button_text is applied.
        initUpbarButtonTextColor(textView, null != userAppConfig && userAppConfig.isNightMode());
    }

    /**
     * Returns a drawable resource id, not a loaded Drawable. The caller must hand it to a method
     * that accepts ids, such as View.setBackgroundResource.
     */
    public static int getCommonItemBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.bg_listview_item_night;
        } else {
            return R.drawable.common_item_bg;
        }
    }

    // gray point
    public static int getGrayPointRes(Context context) {
        // Either branch returns a drawable id for a shape; only the night variant carries the
        // _night suffix.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.shape_graypoint_night;
        } else {
            return R.drawable.shape_graypoint;
        }
    }

    /**
     * Both branches return drawable ids from the ralvonex_dialog_bg pair. The day branch also
     * covers a null configuration.
     */
    public static int getDialogBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.ralvonex_dialog_bg_night;
        } else {
            return R.drawable.ralvonex_dialog_bg_day;
        }
    }

    /**
     * Returns a color resource id, not a color value, so it must go through Resources.getColor or
     * getColor before setTextColor(int).
     */
    public static int getDialogButtonNotEnabledColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_btn_not_enabled_night;
        } else {
            return R.color.dialog_btn_not_enabled;
        }
    }

    // dialog_title
    public static int getDialogTitleColorRes(Context context) {
        // Returns a color id for the dialog title pair. Like the other getters ending in Res, the
        // result must be resolved before it can be used as a color value.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_title_night;
        } else {
            return R.color.dialog_title;
        }
    }

    /**
     * The day id dialog_btn_text_gray is also the day value of getPopupWindowTextColorRes, but the
     * two getters use different night ids.
     */
    public static int getDialogButtonGrayColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_btn_text_gray_night;
        } else {
            return R.color.dialog_btn_text_gray;
        }
    }

    // dialog text blue
    public static int getDialogButtonBlueColorRes(Context context) {
        // In day mode returns common_light_blue, the same id getLoginBottomTextColor returns for
        // day and getSegmentCheckTextColor resolves for day. Changing that color affects all
        // three.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.common_light_blue_night;
        } else {
            return R.color.common_light_blue;
        }
    }

    /**
     * Returns selector drawable ids, so the result belongs in a background setter, not a color
     * setter.
     */
    public static int getDialogButtonBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.btn_transparency_night_selector;
        } else {
            return R.drawable.selector_dialog_btn;
        }
    }

    /**
     * The night id has a dialog-specific name, while the day id is color_e0e0e0.
     * getCommenColore0e0e0e0 returns that same day id, and getAuthDivColor resolves it.
     */
    public static int getDialogDivColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_divider_night_color;
        } else {
            return R.color.color_e0e0e0;
        }
    }

    /**
     * Returns a color id pair for dialog message text, unresolved.
     */
    public static int getDialogMessageColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_message_night;
        } else {
            return R.color.dialog_message;
        }
    }

    /**
     * The night id font_secondarycolor_night is shared with getSecondaryColorRes and
     * getMyTabAboutMeColorRes, so editing that resource changes all three in night mode.
     */
    public static int getDialogPickDefaultColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_secondarycolor_night;
        } else {
            return R.color.dialog_pick_text_default;
        }
    }

    /**
     * Returns a drawable id pair for dialog edit fields; nothing is loaded here.
     */
    public static int getDialogEditBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.bg_dialog_edit_focused_night;
        } else {
            return R.drawable.bg_dialog_edit_focused;
        }
    }

    /**
     * Unlike most getters in this class, this one returns a resolved color value. In night mode it
     * ignores defResId and always resolves application_bg_night.
     */
    public static int getAppBackgroundColor(Context context, int defResId) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.application_bg_night);
        } else {
            // defResId is resolved only on this branch, so an invalid default id throws only when
            // the configuration is null or not in night mode.
            return context.getResources().getColor(defResId);
        }
    }

    /**
     * Supplies application_bg as the day color. Example: in day mode this returns the ARGB value
     * of application_bg, and in night mode the value of application_bg_night.
     */
    public static int getAppBackgroundColor(Context context) {
        return getAppBackgroundColor(context, R.color.application_bg);
    }

    /**
     * Returns color ids. The day id common_light_gap_bg also appears as the day value of
     * getGapViewBgRes, while the night ids differ.
     */
    public static int getContentDividerColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.net_friend_listview_item_border_night;
        } else {
            return R.color.common_light_gap_bg;
        }
    }

    /**
     * Returns the drawable id of layout_bg or its night variant, unresolved.
     */
    public static int getLayoutBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.layout_bg_night;
        } else {
            return R.drawable.layout_bg;
        }
    }

    /**
     * Returns a color id. getLeftNormalTextColorRes uses the same day id font_secondarycolor but
     * color_b5b5b5 for night.
     */
    public static int getSecondaryColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_secondarycolor_night;
        } else {
            return R.color.font_secondarycolor;
        }
    }

    // set search text
    public static int getSearchFontColorRes(Context context) {
        // Returns color ids. getAuthTextInfoColor chooses the same two ids but resolves them, so
        // the two methods cannot stand in for each other.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_8e8e8e_actionbar_title_textcolor_night;
        } else {
            return R.color.color_aaaaaa;
        }
    }

    /**
     * Returns drawable ids for comment list items; nothing is loaded here.
     */
    public static int getCommentBackground(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.bg_comment_listview_item_night;
        } else {
            return R.drawable.bg_comment_listview_item;
        }
    }

    /**
     * The day drawable listitem_bg is shared with getListItemBgRalvonexJingXuanRes and
     * getUserProfileListItemBgRes, which differ only in their night drawables.
     */
    public static int getListItemBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.listitem_bg_night;
        } else {
            return R.drawable.listitem_bg;
        }
    }

    /**
     * Returns the same two ids as getSectionLine and getNavDivRes, so all three change together if
     * either resource is edited.
     */
    public static int getListDivRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.sectionline_night_bg;
        } else {
            return R.color.sectionline_normal_bg;
        }
    }

    /**
     * Returns a color id, not a selector, so any pressed-state handling is up to the caller.
     */
    public static int getListItemSelectedBg(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.listitem_select_night;
        } else {
            return R.color.listitem_select;
        }
    }

    /**
     * Returns selector drawable ids for blog list items, for use as a background resource.
     */
    public static int getBlogListItemInfoBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.blog_list_item_bg_night_selector;
        } else {
            return R.drawable.blog_list_item_bg_selector;
        }
    }

    /**
     * Returns the color id pair used for third-level text, unresolved.
     */
    public static int getThirdColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_thirdcolor_night;
        } else {
            return R.color.font_thirdcolor;
        }
    }

    /**
     * Returns a color id pair, unresolved.
     */
    public static int getIsReadedColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.isreaded_night;
        } else {
            return R.color.isreaded;
        }
    }

    /**
     * Returns icon drawable ids; the caller loads the image, for example through
     * ImageView.setImageResource.
     */
    public static int getNavCloseRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.ic_add_close_night;
        } else {
            return R.drawable.ic_add_close;
        }
    }

    /**
     * Returns drawable ids for an edit-field bottom line.
     */
    public static int getEditItemBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.et_bottom_line_night;
        } else {
            return R.drawable.et_bottom_line;
        }
    }

    // mainColor
    public static int getMainColorRes(Context context) {
        // getDateColorRes shares the night id font_maincolor_night but uses color_444444 for day.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_maincolor_night;
        } else {
            return R.color.font_maincolor;
        }
    }

    /**
     * Returns drawable ids, unresolved.
     */
    public static int getPushInfoBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.bg_pushinfo_night;
        } else {
            return R.drawable.bg_pushinfo;
        }
    }

    /**
     * Only the night drawable is specific to this getter; in day mode it returns the same
     * listitem_bg as getListItemBgRes.
     */
    public static int getListItemBgRalvonexJingXuanRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.listitem_bg_yashu_jingxuan_night;
        } else {
            return R.drawable.listitem_bg;
        }
    }

    /**
     * Returns drawable ids for a divider, not a color id, so the result suits a background setter.
     */
    public static int getNoteListDivideRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.listitem_divide_bg_night;
        } else {
            return R.drawable.listitem_divide_bg;
        }
    }

    /**
     * Returns a color id pair, unresolved.
     */
    public static int getNoteWriterColorRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.noteitem_owner_night;
        } else {
            return R.color.noteitem_owner;
        }
    }

    /**
     * Returns drawable ids for the note bottom area.
     */
    public static int getNoteContentBottomBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.note_bottom_bg_night;
        } else {
            return R.drawable.note_bottom_bg;
        }
    }

    /**
     * Despite the name, this returns a color resource id, not a resolved color, so resolve it
     * before calling setTextColor(int).
     */
    public static int getNoteContentTextColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_afafaf;
        } else {
            return R.color.noteitem_content_text;
        }
    }

    // setMyTabUserNameColor
    public static int getMyTabUserNameColorRes(Context context) {
        // Night mode shares font_maincolor_night with getMainColorRes, while the day id is
        // specific to this getter.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_maincolor_night;
        } else {
            return R.color.font_my_user_name_color;
        }
    }

    // setMyTabAboutMeColor
    public static int getMyTabAboutMeColorRes(Context context) {
        // Day mode returns color_aaaaaa, which several other getters in this class also return for
        // day.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.font_secondarycolor_night;
        } else {
            return R.color.color_aaaaaa;
        }
    }

    /**
     * Both branches resolve to color values, so the result can go straight to setTextColor(int).
     */
    public static int getAuthTextColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.color_e3e3e3);
        } else {
            return context.getResources().getColor(R.color.color_000000);
        }
    }

    /**
     * Resolves the same two ids that getSearchFontColorRes returns unresolved.
     */
    public static int getAuthTextInfoColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.color_8e8e8e_actionbar_title_textcolor_night);
        } else {
            return context.getResources().getColor(R.color.color_aaaaaa);
        }
    }

    /**
     * Uses the same two colors as getSegmentTintColor in reverse: night resolves white where the
     * tint getter resolves common_light_blue, and day does the opposite.
     */
    public static int getSegmentCheckTextColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.white);
        } else {
            return context.getResources().getColor(R.color.common_light_blue);
        }
    }

    /**
     * Returns resolved color values; see getSegmentCheckTextColor for the mirrored pair.
     */
    public static int getSegmentTintColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.common_light_blue);
        } else {
            return context.getResources().getColor(R.color.white);
        }
    }

    /**
     * Returns resolved color values. The day branch resolves application_bg, the same color
     * getAppBackgroundColor(Context) returns for day.
     */
    public static int getAuthBg(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.color_393939);
        } else {
            return context.getResources().getColor(R.color.application_bg);
        }
    }

    /**
     * Both branches resolve title_efefef, so the result is the same in either mode; the
     * configuration read can only affect the outcome by failing the cast.
     */
    public static int getAuthImageBgColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.title_efefef);
        } else {
            return context.getResources().getColor(R.color.title_efefef);
        }
    }

    /**
     * Returns resolved colors. The same ids, unresolved, come from getCommenColore0e0e0e0.
     */
    public static int getAuthDivColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return context.getResources().getColor(R.color.color_484848);
        } else {
            return context.getResources().getColor(R.color.color_e0e0e0);
        }
    }

    /**
     * getEmceeListTextColor uses the same pair of ids but passes them through getColor, so it
     * returns a color value where this method returns an id.
     */
    public static int getMyTabTextRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_78c6ff;
        } else {
            return R.color.color_4982b6;
        }
    }

    /**
     * Returns color ids. The night id color_888888 is also what getTopTitleColor and
     * getWeekHotNoteTextColorRes return for night.
     */
    public static int getLiveTitleText(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_888888;
        } else {
            return R.color.color_444444;
        }
    }

    /**
     * Returns the same ids as getOftenTextViewTextColor, unresolved.
     */
    public static int getCommenColor44444(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_afafaf;
        } else {
            return R.color.color_444444;
        }
    }

    /**
     * Returns drawable ids, unresolved.
     */
    public static int getSuijiOriginalBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.suiji_original_item_night;
        } else {
            return R.drawable.suiji_original_item_default;
        }
    }

    /**
     * Returns color ids. The day id my_deliver_normal_bg is also the day value of
     * getUserProfileListDivRes.
     */
    public static int getMyTabListDivRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.my_deliver_night_bg;
        } else {
            return R.color.my_deliver_normal_bg;
        }
    }

    /**
     * Returns a color id. getDehydrationSearchBgColor resolves the same night id input_bar_night
     * to a color value.
     */
    public static int getInputBarBg(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {

            return R.color.input_bar_night;
        } else {
            return R.color.input_bar_normal;
        }
    }

    /**
     * In night mode defResId is ignored and input_bar_night is used. Otherwise defResId is used,
     * so it must name a color resource.
     */
    public static int getDehydrationSearchBgColor(Context context, int defResId) {

        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resId;
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            resId = R.color.input_bar_night;
        } else {
            resId = defResId;
        }
        // Resolution happens once, after the branch, so the method returns a color value in either
        // mode.
        return context.getResources().getColor(resId);
    }

    /**
     * Returns a color id despite Bg in the name. The night id is color_b5b5b5, the same id
     * getNavTextBgRes returns for night.
     */
    public static int getNavPublishTextBgRes(Context context) {

        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_b5b5b5;
        } else {
            return R.color.color_444444;
        }
    }

    /**
     * Returns arrow drawable ids for the day or night variant.
     */
    public static int getPictureIssueItemArrow(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.btn_page_next_normal_night;
        } else {
            return R.drawable.btn_page_next_normal_day;
        }
    }

    /**
     * Shares its day id with getDialogButtonGrayColorRes, but its night id is
     * dialog_text_gray_night.
     */
    public static int getPopupWindowTextColorRes(Context context) {

        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.dialog_text_gray_night;
        } else {
            return R.color.dialog_btn_text_gray;
        }
    }

    /**
     * Returns color ids, unresolved.
     */
    public static int getPreferViewSelect(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.listitem_adapter_night;
        } else {
            return R.color.listitem_adapter_day;
        }
    }

    /**
     * Identical in result to getListDivRes; either may be changed without affecting the other's
     * code, but both read the same resources.
     */
    public static int getSectionLine(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.sectionline_night_bg;
        } else {
            return R.color.sectionline_normal_bg;
        }
    }

    /**
     * The night drawable listitem_bg_night is shared with getListItemBgRes, while the day drawable
     * nav_item_bg is used only by this getter.
     */
    public static int getNavItemBgRes(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.listitem_bg_night;
        } else {
            return R.drawable.nav_item_bg;
        }
    }

    /**
     * nav主体文字
     */
    public static int getNavTextBgRes(Context context) {

        // Returns a color id despite Bg in the name; day mode uses black.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_b5b5b5;
        } else {
            return R.color.black;
        }

    }

    /**
     * Returns color ids; black for day and color_888888 for night.
     */
    public static int getTopTitleColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_888888;
        } else {
            return R.color.black;
        }

    }

    /**
     * Returns ids, not resolved values; night maps to color_e3e3e3.
     */
    public static int getCommenColor00000(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_e3e3e3;
        } else {
            return R.color.black;
        }
    }

    /**
     * Returns the color_2f2f2f id in night mode and color_efefef otherwise.
     */
    public static int getCommenColorefefef(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_2f2f2f;
        } else {
            return R.color.color_efefef;
        }
    }

    /**
     * Returns the color_8e8e8e id in night mode. This is not the same id as
     * color_8e8e8e_actionbar_title_textcolor_night, which other getters use.
     */
    public static int getCommenColoraaaaaa(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_8e8e8e;
        } else {
            return R.color.color_aaaaaa;
        }
    }

    /**
     * Returns the white color id in day mode and color_1f1f1f in night mode.
     */
    public static int getCommenColore1f1f1f(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_1f1f1f;
        } else {
            return R.color.white;
        }
    }

    /**
     * Day mode returns application_bg, not an id named after the method, so this shares a resource
     * with getSettingBackgroundColor.
     */
    public static int getCommenColorf7f7f7(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_343434;
        } else {
            return R.color.application_bg;
        }
    }

    /**
     * Returns ids. getAuthDivColor resolves the same pair to color values.
     */
    public static int getCommenColore0e0e0e0(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_484848;
        } else {
            return R.color.color_e0e0e0;
        }
    }

    /**
     * Returns ids. getEmceeListBgColor and getLiveRankingBg resolve the same pair to color values.
     */
    public static int getCommenColorfffff(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_393939;
        } else {
            return R.color.white;
        }
    }

    /**
     * Returns ids only. getAppBackgroundColor picks the same pair but resolves them to values.
     */
    public static int getSettingBackgroundColor(Context context) {

        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.application_bg_night;
        } else {
            return R.color.application_bg;
        }

    }

    /**
     * In night mode the settings group gets the transcolor id instead of white.
     */
    public static int getSettingsGroupBgRes(Context context) {

        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.transcolor;
        } else {
            return R.color.white;
        }
    }

    /**
     * Returns color ids for quote backgrounds, unresolved.
     */
    public static int getQuoteBgColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.color.color_quote_bg_night;
        } else {
            return R.color.color_quote_bg_day;
        }
    }

    /**
     * 根据当前用户设置，获取面板的颜色
     */
    public static int getShareDialogBg(Context context) {
        // Passes night first and day second, the order getColorOrDrawable expects.
        return getColorOrDrawable(context, R.color.share_night_bg, R.color.share_day_bg);
    }

    /**
     * 根据当前用户设置，夜间模式返回第一个值，否则返回第二个值
     */
    public static int getColorOrDrawable(Context context, int resId, int resId2) {
        // Returns one of its arguments unchanged, so it serves color ids, drawable ids and raw
        // color ints alike. It never touches Resources, so an invalid id passes through and fails
        // only where the caller uses it.
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        // Example: with icon_search_night and icon_search as arguments, this yields
        // icon_search_night only when the configuration exists and reports night mode; a null
        // configuration yields icon_search.
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return resId;
        } else {
            return resId2;
        }
    }

    /**
     * Takes day first and night second, then swaps them for getColorOrDrawable. Despite the name,
     * it only returns an id and sets nothing on any view.
     */
    public static int applyDrawableToView(Context context, int defResId, int nightResId) {
        return getColorOrDrawable(context, nightResId, defResId);
    }

    /**
     * The result passes through a local before returning; the selection follows the same
     * null-as-day rule as the other getters.
     */
    public static int getAdSpreadBg(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resourceId;
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            resourceId = R.drawable.bg_ad_spread_night;
        } else {
            resourceId = R.drawable.bg_ad_spread_day;
        }
        return resourceId;
    }

    /**
     * Day mode returns the white color id, and night returns ad_spread_night.
     */
    public static int getAdSpreadColor(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resourceId;
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            resourceId = R.color.ad_spread_night;
        } else {
            resourceId = R.color.white;
        }
        return resourceId;
    }

    /**
     * Returns drawable ids for the selected state; the matching normal-state pair comes from
     * getLeftNormalBackgroundResource.
     */
    public static int getLeftFocusBackgroundResource(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            return R.drawable.forum_button_bg_select_night;

        } else {
            return R.drawable.forum_button_bg_select;
        }

    }


    /**
     * Returns drawable ids for the normal state, paired with getLeftFocusBackgroundResource.
     */
    public static int getLeftNormalBackgroundResource(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        if (null != userAppConfig && userAppConfig.isNightMode()) {

            return R.drawable.forum_button_bg_night;
        } else {
            return R.drawable.forum_button_bg;

        }

    }

    /**
     * Night first: color_b5b5b5 in night mode, font_secondarycolor otherwise.
     */
    public static int getLeftNormalTextColorRes(Context context) {
        return getColorOrDrawable(context, R.color.color_b5b5b5, R.color.font_secondarycolor);
    }

    /**
     * Night mode uses bg_22639e_6dp_cornors and day uses bg_3690e0_6dp_cornors; the method name
     * follows the day drawable.
     */
    public static int get3690e0Background(Context context) {
        UserConfiguration userAppConfig = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
        int resourceId;
        if (null != userAppConfig && userAppConfig.isNightMode()) {
            resourceId = R.drawable.bg_22639e_6dp_cornors;
        } else {
            resourceId = R.drawable.bg_3690e0_6dp_cornors;
        }
        return resourceId;
    }

    /**
     * Night first: bg_b2672f_6dp_cornors in night mode, bg_ff9343_6dp_cornors otherwise.
     */
    public static int getff9343Background(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_b2672f_6dp_cornors, R.drawable.bg_ff9343_6dp_cornors);
    }

    /**
     * Passes Color.WHITE and Color.BLACK, which are packed ARGB values rather than resource ids.
     * The result can go straight to setTextColor(int) and must not be passed to
     * Resources.getColor.
     */
    public static int getAysncLoadDataListViewLoadingTextColor(Context context) {
        return getColorOrDrawable(context, Color.WHITE, Color.BLACK);
    }

    /**
     * The night id classical_tab_line_night is also the night color that getTabLineColor resolves.
     */
    public static int getClassicalDevider(Context context) {
        return getColorOrDrawable(context, R.color.classical_tab_line_night, R.color.classical_list_devider);
    }

    public static int getAnswerNumDialogBg(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_white_13dp_corners_night, R.drawable.bg_white_13dp_corners);
    }

    /**
     * Returns drawable ids for the search box; getSearchBoxBackground uses a different pair
     * despite the similar name.
     */
    public static int getSearchBoxBgRes(Context context) {
        return getColorOrDrawable(context, R.drawable.search_box_bg_night, R.drawable.search_box_bg);

    }

    public static int getSearchBoxBackground(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_prefer_forum_night, R.drawable.bg_prefer_forum);
    }

    public static int getSearchClearEditTextBackground(Context context) {
        return getColorOrDrawable(context, R.drawable.clear_et_night_bg, R.drawable.clear_et_bg);
    }

    /**
     * Returns icon drawable ids, night first.
     */
    public static int getDeleteIcon(Context context) {
        return getColorOrDrawable(context, R.drawable.icon_del_night, R.drawable.icon_del);
    }

    public static int getSearchIcon(Context context) {
        return getColorOrDrawable(context, R.drawable.icon_search_night, R.drawable.icon_search);
    }

    public static int getHotAnswerBackground(Context context) {
        // Returns the color_222222 id in night mode, the same night id getLiveContentBackground
        // uses.
        return getColorOrDrawable(context, R.color.color_222222, R.color.color_f7f7f7);
    }

    public static int getFollowBackground(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_follow_coners_night, R.drawable.bg_follow_coners);
    }

    public static int getFavoriteBg(Context context) {
        return getColorOrDrawable(context, R.color.favorite_night_bg, R.color.favorite_normal_bg);
    }

    public static int getFavoriteBtn(Context context) {
        return getColorOrDrawable(context, R.drawable.search_night_bg, R.drawable.search_normal_bg);
    }

    public static int getSearchForumTextColorRes(Context context) {
        // The night slot holds microbbs_item_normal_bg and the day slot upbar_button_text, the
        // same day id initUpbarButtonTextColor applies.
        return getColorOrDrawable(context, R.color.microbbs_item_normal_bg, R.color.upbar_button_text);
    }

    public static int getGuardImgBg(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_guardimg_night, R.drawable.bg_guardimg);
    }

    public static int getNoGuardImgBg(Context context) {
        // Returns the dashed-background pair that goes with getGuardImgBg.
        return getColorOrDrawable(context, R.drawable.bg_guardimg_dash_night, R.drawable.bg_guardimg_dash);
    }

    public static int getProfileGroupBgRes(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_corners_night, R.drawable.bg_corners);
    }

    public static int getProfileBottomLineatlayoutDivBg(Context context) {
        // Returns drawable ids, not colors, even though the neighbouring profile getters return
        // color ids.
        return getColorOrDrawable(context, R.drawable.bg_profile_linearlayout_div_night, R.drawable.bg_profile_linearlayout_div_day);

    }

    public static int getProfileBottomBarBg(Context context) {
        // Returns color ids for translucent variants, unresolved.
        return getColorOrDrawable(context, R.color.color_trans_95_black, R.color.color_trans_95_white);

    }

    public static int getProfileBottomDivBg(Context context) {
        return getColorOrDrawable(context, R.color.color_trans_95_1f1f1f, R.color.color_trans_95_e0e0e0);
    }

    public static int getTyAccountDividerBg(Context context) {
        // Night shares sectionline_night_bg with getSectionLine, while day uses color_efefef.
        return getColorOrDrawable(context, R.color.sectionline_night_bg, R.color.color_efefef);
    }

    public static int getTyAccountFollowBg(Context context) {
        return getColorOrDrawable(context, R.color.color_trans_90_black, R.color.color_trans_90_white);
    }

    public static int getProfileCreateBg(Context context) {
        return getColorOrDrawable(context, R.color.color_1f1f1f, R.color.color_f7f7f7);
    }

    public static int getEmptyTipTextColor(Context context) {
        // Returns the white id in night mode, and in day mode the same noteitem_content_text id
        // that getNoteContentTextColor returns.
        return getColorOrDrawable(context, R.color.white, R.color.noteitem_content_text);
    }

    public static int getEmptySecondTipTextColor(Context context) {
        return getColorOrDrawable(context, R.color.color_b5b5b5, R.color.template_22_subtitle_textcolor);
    }

    /**
     * Parameter res is the day value and res2 the night value. They are swapped when passed on, so
     * night mode returns res2.
     */
    public static int getChannelColorRes(Context context, int res, int res2) {
        return getColorOrDrawable(context, res2, res);
    }

    /**
     * Goes through getColor, so the result is a resolved color value, unlike most neighbouring
     * getters, which return ids.
     */
    public static int getTabLineColor(Context context) {
        return getColor(context, R.color.classical_tab_line_night, R.color.classical_tab_line_day);

    }

    /**
     * Both arguments are the same id, so the color does not change with the mode, but it is still
     * resolved and the configuration is still read.
     */
    public static int getTabCircleColor(Context context) {
        return getColor(context, R.color.classical_tab_circle_color, R.color.classical_tab_circle_color);

    }

    /**
     * Returns a resolved color; night first in getColor's argument order.
     */
    public static int getTabTextColor(Context context) {
        return getColor(context, R.color.classical_tab_text_night, R.color.classical_tab_text);
    }

    public static int getProfileFriendBtnBgRes(Context context) {
        return getColorOrDrawable(context, R.drawable.profile_addtofriend_corners_selector_night, R.drawable.profile_addtofriend_corners_selector);
    }

    public static int getUserProfileWhiteRes(Context context) {
        return getColorOrDrawable(context, R.drawable.profile_white_night_selector, R.drawable.profile_white_selector);
    }

    public static int getUserProfileBackgroundColor(Context context) {
        // Returns color ids; day uses common_light_gap_bg.
        return getColorOrDrawable(context, R.color.color_2f2f2f, R.color.common_light_gap_bg);
    }

    public static int getUserProfileListDivRes(Context context) {
        return getColorOrDrawable(context, R.color.color_484848, R.color.my_deliver_normal_bg);
    }

    public static int getUserProfileListItemBgRes(Context context) {
        // In day mode returns listitem_bg, as getListItemBgRes does; only the night drawable is
        // specific to this getter.
        return getColorOrDrawable(context, R.drawable.user_profile_listitem_bg_night, R.drawable.listitem_bg);
    }

    public static int getDateColorRes(Context context) {
        return getColorOrDrawable(context, R.color.font_maincolor_night, R.color.color_444444);
    }

    public static int getLiveContentBackground(Context context) {
        return getColorOrDrawable(context, R.color.color_222222, R.color.white);
    }

    public static int getLiveContentText(Context context) {
        return getColorOrDrawable(context, R.color.color_555555, R.color.color_aaaaaa);
    }

    /**
     * getColor takes night first: color_e3e3e3 is resolved in night mode and white otherwise.
     */
    public static int getLiveMsgColor(Context context) {
        return getColor(context, R.color.color_e3e3e3, R.color.white);
    }

    /**
     * Returns a resolved color value, unlike the id-returning getters above it.
     */
    public static int getLiveRoomBg(Context context) {
        return getColor(context, R.color.application_bg_night, R.color.color_efefef);
    }

    /**
     * Resolves the same pair that getCommenColorfffff returns as ids, and the same pair as
     * getLiveRankingBg.
     */
    public static int getEmceeListBgColor(Context context) {
        return getColor(context, R.color.color_393939, R.color.white);
    }

    /**
     * Resolves the ids that getMyTabTextRes returns unresolved.
     */
    public static int getEmceeListTextColor(Context context) {
        return getColor(context, R.color.color_78c6ff, R.color.color_4982b6);
    }

    /**
     * Resolves the ids that getSearchFontColorRes returns.
     */
    public static int getEmceeListRoomTextColor(Context context) {
        return getColor(context, R.color.color_8e8e8e_actionbar_title_textcolor_night, R.color.color_aaaaaa);
    }

    public static int getInviteFriendListItemBgRes(Context context) {
        // The night drawable matches getCommonItemBgRes's night drawable; the day one is
        // btn_profile_bg.
        return getColorOrDrawable(context, R.drawable.bg_listview_item_night, R.drawable.btn_profile_bg);
    }

    public static int getNavMiddleBg(Context context) {
        return getColorOrDrawable(context, R.color.color_live_background, R.color.color_eef2f7_95);
    }

    public static int getNavDivRes(Context context) {
        return getColorOrDrawable(context, R.color.sectionline_night_bg, R.color.sectionline_normal_bg);
    }

    public static int getMicrobbsDesBg(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_input_rect_shape_night, R.drawable.bg_input_rect_shape);
    }

    public static int getMicrobbsInviteInfoBg(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_linesframe_night, R.drawable.bg_linesframe);
    }

    public static int getMicrobbsItemBg(Context context) {
        return getColorOrDrawable(context, R.color.microbbs_item_night_bg, R.color.microbbs_item_normal_bg);
    }

    public static int getMicrobbsInfoBg(Context context) {
        return getColorOrDrawable(context, R.color.microbbs_info_night_bg, R.color.microbbs_info_normal_bg);
    }

    public static int getMarkupUpdatePromptItemBgRes(Context context) {
        return getColorOrDrawable(context, R.drawable.markupupdateprompt_item_corners_pressed, R.drawable.markupupdateprompt_item_corners_default);
    }

    public static int getDeleteAdIcon(Context context) {
        return getColorOrDrawable(context, R.drawable.ad_note_colse_night, R.drawable.ad_note_colse);
    }

    public static int getLoginBg(Context context) {
        // Day mode returns microbbs_info_normal_bg, shared with getMicrobbsInfoBg.
        return getColorOrDrawable(context, R.color.application_bg_night, R.color.microbbs_info_normal_bg);
    }

    public static int getLoginTipTextColor(Context context) {
        return getColorOrDrawable(context, R.color.login_tip_night_corlor, R.color.login_tip_light_corlor);
    }

    public static int getLoginInputColor(Context context) {
        return getColorOrDrawable(context, R.color.login_input_night, R.color.login_input_light);
    }

    public static int getLoginBottomTextColor(Context context) {
        // Day mode returns common_light_blue, and night shares login_register_night_corlor with
        // getRegisterTextColor.
        return getColorOrDrawable(context, R.color.login_register_night_corlor, R.color.common_light_blue);
    }

    public static int getRegisterTextColor(Context context) {
        return getColorOrDrawable(context, R.color.login_register_night_corlor, R.color.login_register_light_corlor);
    }

    public static int getLoginTextColor(Context context) {
        return getColorOrDrawable(context, R.color.login_night_color, R.color.login_light_color);
    }

    public static int getInputEditColor(Context context) {
        return getColorOrDrawable(context, R.color.content_black, R.color.black);
    }

    public static int getAuthImageRes(Context context) {
        // Both slots name imfun_live_photo, so the mode does not change the result.
        return getColorOrDrawable(context, R.drawable.imfun_live_photo, R.drawable.imfun_live_photo);
    }

    public static int getLiveStatusBannerBgRes(Context context) {
        return getColorOrDrawable(context, R.color.color_308ee3_8, R.color.color_e0eefb);
    }

    public static int getUpbarWhiteColorRes(Context context) {
        return getColorOrDrawable(context, R.color.upbarview_night_bg, R.color.upbarview_day_bg);
    }

    public static int getTybHeadBackgroundColor(Context context) {
        // Night shares upbarview_night_bg with getUpbarWhiteColorRes, while day uses
        // common_light_blue.
        return getColorOrDrawable(context, R.color.upbarview_night_bg, R.color.common_light_blue);
    }

    public static int getTybMoneyTextColorRes(Context context) {
        // Both slots hold common_light_blue, so the result is the same in either mode.
        return getColorOrDrawable(context, R.color.common_light_blue, R.color.common_light_blue);
    }

    public static int getRemindSourceBackground(Context context) {
        return getColorOrDrawable(context, R.drawable.bg_remind_source_corner_night, R.drawable.bg_remind_source_corner_normal);
    }

    public static int getUpbarViewBackground(Context context) {
        // Returns the ids of the two drawables that getUpbarWhiteDrawable loads, night first here.
        return getColorOrDrawable(context, R.drawable.bg_upbar_night, R.drawable.bg_upbar_white);
    }

    public static int getTitleBarBgColorRes(Context context) {
        return getColorOrDrawable(context, R.color.titlebar_bg_color_night, R.color.titlebar_bg_color);
    }

    public static int getLiveRankingBg(Context context) {
        // Returns resolved color values, through getColor.
        return getColor(context, R.color.color_393939, R.color.white);
    }

    public static int getLiveRankingTitleColor(Context context) {
        return getColor(context, R.color.color_e3e3e3, R.color.black);
    }

    public static int getLiveRankingDescColor(Context context) {
        // Night resolves color_858585 and day resolves color_aaaaaa.
        return getColor(context, R.color.color_858585, R.color.color_aaaaaa);
    }

    public static int getOftenTextViewTextColor(Context context) {
        return getColorOrDrawable(context, R.color.color_afafaf, R.color.color_444444);
    }

    public static int getOftenTipTextColor(Context context) {
        return getColorOrDrawable(context, R.color.color_8e8e8e_actionbar_title_textcolor_night, R.color.color_aaaaaa);
    }

    public static int getTopIcon(Context context) {
        return getColorOrDrawable(context, R.drawable.icon_focus_top_night, R.drawable.icon_focus_top);
    }

    public static int getMenuViewBg(Context context) {
        return getColorOrDrawable(context, R.color.menu_view_night_bg, R.color.menu_view_normal_bg);
    }

    public static int getMenuViewTextColor(Context context) {
        return getColorOrDrawable(context, R.color.menu_view_text_night, R.color.menu_view_text_normal);
    }

    public static int getWeekHotNoteTextColorRes(Context context) {
        // Day mode returns color_000000, and night mode returns color_888888.
        return getColorOrDrawable(context, R.color.color_888888, R.color.color_000000);
    }

    public static int getWeekHotNoteImgDrawable(Context context) {
        return getColorOrDrawable(context, R.drawable.ic_hotweek_night, R.drawable.ic_hotweek);
    }

    public static int getButtonBgResOnRegister(Context context) {
        return getColorOrDrawable(context, R.drawable.register_mm_verify_code_night, R.drawable.register_countdown);
    }

    public static int getGapViewBgRes(Context context) {
        // Returns color ids for gap views, night first.
        return getColorOrDrawable(context, R.color.common_light_gap_bg_night, R.color.common_light_gap_bg);
    }

    public static int getTopTabNormalTextColorRes(Context context) {
        return getColorOrDrawable(context, R.color.font_maincolor_night, R.color.color_aaaaaa);
    }

    public static int getTopTabFocusColorRes(Context context) {
        // Both slots hold blue, so the focus color does not change with the mode.
        return getColorOrDrawable(context, R.color.blue, R.color.blue);
    }

    public static int getTopTabLineFocusColorRes(Context context) {
        // Both slots hold color_blue_308ee3, so the result is fixed.
        return getColorOrDrawable(context, R.color.color_blue_308ee3, R.color.color_blue_308ee3);
    }

    public static int getForumItemColorRes(Context context) {
        return getColorOrDrawable(context, R.color.font_thirdcolor_night, R.color.titleTextBackground);
    }

    public static int getForumGroupButtonSelectedLeft(Context context) {
        // The six forum group getters each pair one segment (left, mid or right) and one state
        // with its night drawable, always night first.
        return getColorOrDrawable(context, R.drawable.forum_left_night_selected, R.drawable.forum_left_selected);
    }

    public static int getForumGroupButtonSelectedMid(Context context) {
        return getColorOrDrawable(context, R.drawable.forum_mid_night_selected, R.drawable.forum_mid_selected);
    }

    public static int getForumGroupButtonSelectedRight(Context context) {
        return getColorOrDrawable(context, R.drawable.forum_right_night_selected, R.drawable.forum_right_selected);
    }

    public static int getForumGroupButtonUnSelectedLeft(Context context) {
        return getColorOrDrawable(context, R.drawable.forum_left_night_unselected, R.drawable.forum_left_unselected);
    }

    public static int getForumGroupButtonUnSelectedMid(Context context) {
        return getColorOrDrawable(context, R.drawable.forum_mid_night_unselected, R.drawable.forum_mid_unselected);
    }

    public static int getForumGroupButtonUnSelectedRight(Context context) {
        return getColorOrDrawable(context, R.drawable.forum_right_night_unselected, R.drawable.forum_right_unselected);
    }

    /**
     * A new builder is made on every call. The same default icon id goes to both
     * showImageOnLoading and showImageForEmptyUri, and that id is the same in both modes. RGB_565 stores 2 bytes per pixel with no alpha channel, half
     * of ARGB_8888's 4.
     */
    public static DisplayImageOptions getMicrobbsIconDisplayOptions(Context context) {
        // A new builder is filled and built on every call. Caching in memory and on disk lets
        // later displays of the same image skip loading it again.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // getDefaultMicrobbsIconRes is called once per setting; both calls return ic_p_tribe.
        builder.showImageOnLoading(getDefaultMicrobbsIconRes(context));
        builder.showImageForEmptyUri(getDefaultMicrobbsIconRes(context));
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }


    public static int getDefaultMicrobbsIconRes(Context context) {
        // Both slots hold ic_p_tribe, so the icon is the same in either mode;
        // getMicrobbsIconDisplayOptions uses this id for its placeholders.
        return getColorOrDrawable(context, R.drawable.ic_p_tribe, R.drawable.ic_p_tribe);
    }

    public static int getDefaultNewMicrobbsIconRes(Context context) {
        // Both slots hold new_microbbs_defaulticon, so the mode does not change the result.
        return getColorOrDrawable(context, R.drawable.new_microbbs_defaulticon, R.drawable.new_microbbs_defaulticon);
    }

    public static int getDefaultFocusImage(Context context) {
        // Returns the night or day default focus image id.
        return getColorOrDrawable(context, R.drawable.default_focus_image_night, R.drawable.default_focus_image);
    }

    public static int getDefaultBlogIconRes(Context context) {
        // Both slots hold ic_p_blog, so the result is the same in either mode.
        return getColorOrDrawable(context, R.drawable.ic_p_blog, R.drawable.ic_p_blog);
    }

}
