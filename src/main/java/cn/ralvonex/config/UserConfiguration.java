/*
 * Sets out the base settings contract: string keys for each option and typed getters and setters
 * for display, reading, download, network and mode settings. The same settings can also be read
 * and written as text through getValue and setValue, keyed by these constants. A subtype such as
 * RalvonexUserConfiguration adds its own keys, and its implementation checks those first and
 * passes any other key up to the base implementation.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.option.AsyncLoadModeEnum;
import cn.ralvonex.option.NightModeEnum;
import cn.ralvonex.option.RegisterTypeEnum;
import cn.ralvonex.option.ScreenOrientationModeEnum;
import cn.ralvonex.option.TextStyleModeEnum;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.option.WapProviderConfigEnum;

/**
 * 应用配置
 */
public interface UserConfiguration {
    /**
     * Key strings must stay distinct from the subtype's keys, because
     * RalvonexUserConfigurationImpl compares keys with equals and handles its own first, so a base
     * key with the same text would never reach the base implementation.
     */
    String CONFIGURATION_KEY_ALLOWVIEWBIGPIC = "showbigpicture";
    String CONFIGURATION_KEY_AUTOLOADDATA = "autoloaddata";
    String CONFIGURATION_KEY_AUTOREMEMBERPAGE = "autorememberpage";
    String CONFIGURATION_KEY_AUTOVERSIONCHECK = "autoversioncheck";

    String	CONFIGURATION_KEY_BRIGHTNESS				= "brightness" ;
    String	CONFIGURATION_KEY_CLEARCACHE				= "clearcache" ;

    String CONFIGURATION_KEY_DEFAULT = "defaultsetting";
    String CONFIGURATION_KEY_DISPLAYAVATAR = "displayavatar";
    String CONFIGURATION_KEY_DISPLAYLISTIMAGE = "displaylistimage";
    String CONFIGURATION_KEY_DOWNLOADONLYINWIFI = "downloadonlyinwifi";
    String CONFIGURATION_KEY_DOWNLOADWITHPIC = "downloadwithpic";
    String CONFIGURATION_KEY_ABOUT = "about";
    String CONFIGURATION_KEY_FEEDBACK = "feedback";
    String	CONFIGURATION_KEY_CHECKNEWVERSION			= "newversion" ;
    // 以下为阅读界面相关的配置
    String CONFIGURATION_KEY_CLICKSCROLL = "clickscroll";
    String CONFIGURATION_KEY_SHOWOWNERONLY = "showowneronly";
    String CONFIGURATION_KEY_ZOOMFONT = "zoomfont";

    String CONFIGURATION_KEY_SCROLLSPEED = "scrollspeed";
    String CONFIGURATION_KEY_NOTEFONTSIZE = "notefontsize";

    String CONFIGURATION_KEY_FASTNOTE = "fastnote";

    String CONFIGURATION_KEY_FILTERNOTE = "filternote";
    String CONFIGURATION_KEY_FILTERNOTEWORDCOUNT = "filternotewordcount";
    String CONFIGURATION_KEY_WAPPROXYHOST = "wapproxyhost";
    String CONFIGURATION_KEY_WAPPROXYPORT = "wapproxyport";
    String CONFIGURATION_KEY_LOGERROR = "logerror";

    String CONFIGURATION_KEY_RECOREDLOG = "recordlog";
    String	CONFIGURATION_KEY_WAPPROVIDER				= "wapprovider" ;
    String	CONFIGURATION_KEY_REGISTERTYPE				= "registertype" ;
    String	CONFIGURATION_KEY_VERSION            		= "version" ;
    // 图片显示策略
    String CONFIGURATION_KEY_VIEWPIC		= "viewpic" ;
    // 异步加载模式
    String CONFIGURATION_KEY_ASYNCLOADMODEEX = "asyncloadmodeex";
    // 夜间模式开关
    String	CONFIGURATION_KEY_NIGHTMODE = "nightmode";

    String CONFIGURATION_KEY_TEXTSTYLE = "textstyle";

    // 阅读器分页大小
    String CONFIGURATION_KEY_NOTEPAGESIZE                = "notepagesize";
    // 横竖屏显示开关
    String CONFIGURATION_KEY_SCREENORIENTATIONMODE = "screenorientationmode";
    // 阅读页面手势翻页开关
    String CONFIGURATION_KEY_GESTUREPAGING = "gesture_paging";
    // 阅读页面全屏显示
    String CONFIGURATION_KEY_NOTEFULLSCREEN = "notefullscreen";
    // 夜间模式
    String CONFIGURATION_KEY_NIGHT_MODEL = "night_model";

    AsyncLoadModeEnum getAsyncloadmode();

    int getBrightness();

    int getFilterNoteWordCount();

    int getFontSize();

    /**
     * Enum form of the night mode, alongside the boolean from isNightMode.
     */
    NightModeEnum getNightModeEnum();

    int getPageSize();

    RegisterTypeEnum getRegisterType();

    ScreenOrientationModeEnum getScreenOrientationMode();

    int getScrollspeed();

    TextStyleModeEnum getTextStyleModeEnum();

    /**
     * Returns the setting for key as text. In RalvonexUserConfigurationImpl, unknown keys go to the
     * base implementation.
     */
    String getValue(String key);

    ViewPictureModeEnum getViewPicMode();

    WapProviderConfigEnum getWapProvider();

    boolean isAllowGesturePaging();

    boolean isAllowViewBigPic();

    boolean isAutoLoadData();

    boolean isAutoRemeberPage();

    boolean isAutoVersionCheck();

    boolean isClickScroll();

    boolean isDisplayAvatar();

    boolean isDisplayListImage();

    boolean isDownloadOnlyInWifi();

    boolean isDownloadWithPicture();
    boolean isFastNote();

    boolean isFilterNote();

    boolean isNightMode();

    boolean isNoteFullScreen();

    boolean isShowOwnerOnly();

    boolean isZoomFont();

    /**
     * Restores defaults. resetForNewVersion is the narrower variant, which in
     * RalvonexUserConfigurationImpl clears only the volume-key flag after the base work.
     */
    void reset();

    void resetForNewVersion();

    void setAllowGesturePaging(boolean allowGesturePaging);

    void setAllowViewBigPic(boolean enable);

    void setAsyncloadmode(AsyncLoadModeEnum asyncloadmode);

    void setAutoLoadData(boolean enable);

    void setAutoRemeberPage(boolean remeberpage);
    void setAutoVersionCheck(boolean enable);

    void setBrightness(int value);

    void setClickScroll(boolean clickScroll);
    void setDisplayAvatar(boolean enable);

    void setDisplayListImage(boolean enable);

    void setDownloadOnlyInWifi(boolean enable);

    void setDownloadWithPicture(boolean enabled);

    void setFastNote(boolean fastnote);

    void setFilterNote(boolean filternote);

    void setFilterNoteWordCount(int wordcount);

    /**
     * RalvonexUserConfigurationImpl sets 18 both on creation and in reset.
     */
    void setFontSize(int fontSize);

    void setNightMode(boolean enable);

    void setNightModeEnum(NightModeEnum mode);

    void setNoteFullScreen(boolean enable);

    void setPageSize(int nPageSize);

    void setRegisterType(RegisterTypeEnum registerType);

    void setScreenOrientationMode(ScreenOrientationModeEnum mode);

    void setScrollspeed(int scrollspeed);

    void setShowOwnerOnly(boolean showOwnerOnly);

    void setTextStyleModeEnum(TextStyleModeEnum style);

    /**
     * Values arrive as text; in RalvonexUserConfigurationImpl the Context is used to look up the
     * logged-in user id for per-account keys, and a boolean setting becomes true only for "true",
     * ignoring case.
     */
    void setValue(Context context, String key, String value);

    /**
     * RalvonexUserConfigurationImpl sets BIG on creation and AUTO in reset.
     */
    void setViewPicMode(ViewPictureModeEnum viewPicMode);
    void setWapProvider(WapProviderConfigEnum wapProvider);

    void setZoomFont(boolean zoomfont);
}
