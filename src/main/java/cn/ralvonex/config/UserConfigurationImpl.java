/*
 * Holds one user's reading, display, network and download preferences as plain in-memory fields,
 * each with a typed getter and setter. The same fields can also be read and written by string key
 * through getValue and setValue, which turn each value to or from text. Numbers use Integer, flags
 * use Boolean, and option fields use the option enums' to and from methods, so every setting can
 * be kept as a key-value pair of strings. reset puts every field back to a fixed value, while
 * resetForNewVersion clears only five flags. Font size is stored as given and only clamped when
 * read through getFontSize.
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
 * 用户配置实现类
 */
public class UserConfigurationImpl implements UserConfiguration {

    /**
     * Initial values for a new instance; reset uses different values for four of these fields:
     * pageSize 100 instead of 20, fontSize 17 instead of 16, viewPicMode BIG instead of AUTO and
     * scrollspeed 20 instead of 50.
     */
    private int pageSize = 20;
    private int fontSize = 16;
    private int filterNoteWordCount = 0;
    private int brightness = 0;
    private WapProviderConfigEnum wapProvider = WapProviderConfigEnum.NONE;
    private ViewPictureModeEnum viewPicMode = ViewPictureModeEnum.AUTO;
    private boolean allowGesturePaging = false;
    private boolean noteFullScreen = false;
    private boolean showOwnerOnly = false;
    private boolean autoRemeberPage = true;
    private ScreenOrientationModeEnum screenOrientationMode = ScreenOrientationModeEnum.AUTO;
    private boolean autoLoadData = true;
    private boolean clickscroll = false;
    private int scrollspeed = 50;
    private boolean autoversioncheck = true;
    private AsyncLoadModeEnum asyncloadmode = AsyncLoadModeEnum.AUTO; 

    /**
     * nightModeEnum (key "night_model") and nightMode (key "nightmode") are stored separately, and
     * setting one never changes the other.
     */
    private NightModeEnum nightModeEnum = NightModeEnum.DAY;
    private boolean nightMode = false;
    private TextStyleModeEnum textStyleModeEnum = TextStyleModeEnum.Default;
    private RegisterTypeEnum registerTypeEnum = RegisterTypeEnum.CLIENT;
    private boolean isDisplayAvatar = true;
    private boolean isDisplayListImg = true;
    private boolean isFilterNote = false;
    private boolean mFastNote = false;
    private boolean mDownloadWithPicture = true;
    private boolean mDownloadOnlyInWifi = false;
    private boolean mZoomFont = true;
    private boolean allowViewBigPic = true;

    @Override
    public AsyncLoadModeEnum getAsyncloadmode() {
        return asyncloadmode;
    }

    @Override
    public int getBrightness() {
        return brightness;
    }

    @Override
    public int getFilterNoteWordCount() {
        return filterNoteWordCount;
    }

    @Override
    public int getFontSize() {
        // The clamp writes back into the field, so the cap lasts beyond this call: after
        // setFontSize(30), getFontSize() returns 22, and from then on getOriginalFontSize() and
        // getValue("notefontsize") also give 22.
        if (fontSize > 22) {
            fontSize = 22;
        }     
        return fontSize;
    }

    @Override
    public NightModeEnum getNightModeEnum() {
        return nightModeEnum;
    }

    /**
     * Returns the field without the 22 cap, so it can exceed 22 only while getFontSize has not yet
     * run since the last larger value was set.
     */
    public int getOriginalFontSize() {
        return fontSize;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public RegisterTypeEnum getRegisterType() {
        return registerTypeEnum;
    }

    @Override
    public ScreenOrientationModeEnum getScreenOrientationMode() {
        return screenOrientationMode;
    }

    @Override
    public int getScrollspeed() {
        return scrollspeed;
    }

    @Override
    public TextStyleModeEnum getTextStyleModeEnum() {
        return textStyleModeEnum;
    }

    /**
     * Keys are matched exactly and case-sensitively against the same names setValue accepts, so a
     * value written by setValue reads back under the same key. An unknown key returns null, and a
     * null key throws NullPointerException from key.equals.
     */
    @Override
    public String getValue(String key) {
        if (key.equals("notepagesize")) {
            return Integer.toString(pageSize);
        } else if (key.equals("notefontsize")) {
            // Gives the raw stored size, not the capped one, unless getFontSize has already
            // clamped the field.
            return Integer.toString(fontSize);
        } else if (key.equals("filternotewordcount")) {
            return Integer.toString(filterNoteWordCount);
        } else if (key.equals("wapprovider")) {
            // Option fields are written as the text from the enum's to(), which the matching
            // from(value) in setValue reads back.
            return wapProvider.to();
        } else if (key.equals("viewpic")) {
            return viewPicMode.to();
        } else if (key.equals("showowneronly")) {
            return Boolean.toString(showOwnerOnly);
        } else if (key.equals("notefullscreen")) {
            return Boolean.toString(noteFullScreen);
        } else if (key.equals("autorememberpage")) {
            return Boolean.toString(autoRemeberPage);
        } else if (key.equals("autoloaddata")) {
            return Boolean.toString(autoLoadData);
        } else if (key.equals("screenorientationmode")) {
            return screenOrientationMode.to();
        } else if (key.equals("scrollspeed")) {
            return Integer.toString(scrollspeed);
        } else if (key.equals("autoversioncheck")) {
            return Boolean.toString(autoversioncheck);
        } else if (key.equals("showbigpicture")) {
            // The key name differs from the field: "showbigpicture" maps to allowViewBigPic, and
            // below "asyncloadmodeex" maps to asyncloadmode.
            return Boolean.toString(allowViewBigPic);
        } else if(key.equals("asyncloadmodeex")){
            return asyncloadmode.to();
        } else if (key.equals("gesture_paging")) {
            return Boolean.toString(allowGesturePaging);
        } else if (key.equals("brightness")) {
            return Integer.toString(brightness);
        } else if (key.equals("night_model")) {
            return nightModeEnum.to();
        } else if (key.equals("nightmode")) {
            // String.valueOf on a boolean gives the same "true" or "false" text as
            // Boolean.toString used by the other flags.
            return String.valueOf(nightMode);
        } else if (key.equals("textstyle")) {
            return textStyleModeEnum.to();
        } else if (key.equals("registertype")) {
            // The register type is written as an integer code, which setValue parses with
            // Integer.parseInt and turns back with RegisterTypeEnum.valueof.
            return Integer.toString(registerTypeEnum.to());
        } else if (key.equals("clickscroll")) {
            return Boolean.toString(clickscroll);
        } else if (key.equals("displayavatar")) {
            return Boolean.toString(isDisplayAvatar);
        } else if (key.equals("displaylistimage")) {
            return Boolean.toString(isDisplayListImg);
        } else if (key.equals("filternote")) {
            return String.valueOf(isFilterNote);
        } else if (key.equals("fastnote")) {
            return String.valueOf(mFastNote);
        } else if (key.equals("downloadwithpic")) {
            return String.valueOf(mDownloadWithPicture);
        } else if (key.equals("downloadonlyinwifi")) {
            return String.valueOf(mDownloadOnlyInWifi);
        } else if (key.equals("zoomfont")) {
            return Boolean.toString(mZoomFont);
        } else {
        // Unknown keys fall through to null, so callers must check for null before using the
        // result.
        return null;
        }
    }

    @Override
    public ViewPictureModeEnum getViewPicMode() {
        return viewPicMode;
    }

    @Override
    public WapProviderConfigEnum getWapProvider() {
        return wapProvider;
    }

    @Override
    public boolean isAllowGesturePaging() {
        return allowGesturePaging;
    }

    @Override
    public boolean isAllowViewBigPic() {
        return allowViewBigPic;
    }

    @Override
    public boolean isAutoLoadData() {
        return autoLoadData;
    }

    @Override
    public boolean isAutoRemeberPage() {
        return autoRemeberPage;
    }

    @Override
    public boolean isAutoVersionCheck() {
        return autoversioncheck;
    }

    @Override
    public boolean isClickScroll() {
        return clickscroll;
    }

    @Override
    public boolean isDisplayAvatar() {
        return isDisplayAvatar;
    }

    @Override
    public boolean isDisplayListImage() {
        return isDisplayListImg;
    }

    @Override
    public boolean isDownloadOnlyInWifi() {
        return mDownloadOnlyInWifi;
    }

    @Override
    public boolean isDownloadWithPicture() {
        return mDownloadWithPicture;
    }

    @Override
    public boolean isFastNote() {
        return mFastNote;
    }

    @Override
    public boolean isFilterNote() {
        return isFilterNote;
    }

    @Override
    public boolean isNightMode() {
        return nightMode;
    }

    @Override
    public boolean isNoteFullScreen() {
        return noteFullScreen;
    }

    @Override
    public boolean isShowOwnerOnly() {
        return showOwnerOnly;
    }
    
    @Override
    public boolean isZoomFont() {
        return mZoomFont;
    }

    @Override
    public void reset() {
        allowViewBigPic = true;
        // Restores defaults that differ from the field initialisers, so a fresh instance and a
        // reset instance do not hold the same pageSize, fontSize, viewPicMode or scrollspeed.
        pageSize = 100;
        fontSize = 17;
        filterNoteWordCount = 0;
        brightness = 0;
        wapProvider = WapProviderConfigEnum.NONE;
        viewPicMode = ViewPictureModeEnum.BIG;
        noteFullScreen = false;
        showOwnerOnly = false;
        autoRemeberPage = true;
        screenOrientationMode = ScreenOrientationModeEnum.AUTO;
        autoLoadData = true;
        clickscroll = false;
        scrollspeed = 20;
        autoversioncheck = true;
        allowGesturePaging = false;
        asyncloadmode = AsyncLoadModeEnum.AUTO;
        nightModeEnum = NightModeEnum.DAY;
        registerTypeEnum = RegisterTypeEnum.CLIENT;
        isFilterNote = false;
        textStyleModeEnum = TextStyleModeEnum.Default;
        mFastNote = false;
        mDownloadWithPicture = true;
        mDownloadOnlyInWifi = false;
        mZoomFont = true;
        nightMode = false;
        isDisplayAvatar = true;
        isDisplayListImg = true;
    }

    /**
     * Clears only these five flags to false and keeps every other setting, including sizes, night
     * mode and the WAP provider.
     */
    @Override
    public void resetForNewVersion() {
        showOwnerOnly = false;
        clickscroll = false;
        isFilterNote = false;
        mFastNote = false;
        mDownloadOnlyInWifi = false;
    }

    @Override
    public void setAllowGesturePaging(boolean allowGesturePaging) {
        this.allowGesturePaging = allowGesturePaging;
    }

    @Override
    public void setAllowViewBigPic(boolean allowViewBigPic) {
        this.allowViewBigPic = allowViewBigPic;
    }

    @Override
    public void setAsyncloadmode(AsyncLoadModeEnum asyncloadmode) {
        this.asyncloadmode = asyncloadmode;
    }

    @Override
    public void setAutoLoadData(boolean autoLoadData) {
        this.autoLoadData = autoLoadData;
    }

    @Override
    public void setAutoRemeberPage(boolean autoRemeberPage) {
        this.autoRemeberPage = autoRemeberPage;
    }

    @Override
    public void setAutoVersionCheck(boolean autoversioncheck) {
        this.autoversioncheck = autoversioncheck;
    }

    @Override
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void setClickScroll(boolean clickscroll) {
        this.clickscroll = clickscroll;
    }

    @Override
    public void setDisplayAvatar(boolean isDisplayAvatar) {
        this.isDisplayAvatar = isDisplayAvatar;
    }

    @Override
    public void setDisplayListImage(boolean isDisplayListImg) {
        this.isDisplayListImg = isDisplayListImg;
    }

    @Override
    public void setDownloadOnlyInWifi(boolean mDownloadOnlyInWifi) {
        this.mDownloadOnlyInWifi = mDownloadOnlyInWifi;
    }

    @Override
    public void setDownloadWithPicture(boolean mDownloadWithPicture) {
        this.mDownloadWithPicture = mDownloadWithPicture;
    }

    @Override
    public void setFastNote(boolean mFastNote) {
        this.mFastNote = mFastNote;
    }

    @Override
    public void setFilterNote(boolean isFilterNote) {
        this.isFilterNote = isFilterNote;
    }

    @Override
    public void setFilterNoteWordCount(int filterNoteWordCount) {
        this.filterNoteWordCount = filterNoteWordCount;
    }

    /**
     * Stores the value as given with no range check; the 22 cap is applied on read, so
     * setFontSize(25) followed by getFontSize() returns 22.
     */
    @Override
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void setNightModeEnum(NightModeEnum nightModeEnum) {
        this.nightModeEnum = nightModeEnum;
    }

    @Override
    public void setNoteFullScreen(boolean noteFullScreen) {
        this.noteFullScreen = noteFullScreen;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void setRegisterType(RegisterTypeEnum registerTypeEnum) {
        this.registerTypeEnum = registerTypeEnum;
    }

    @Override
    public void setScreenOrientationMode(ScreenOrientationModeEnum screenOrientationMode) {
        this.screenOrientationMode = screenOrientationMode;
    }

    @Override
    public void setScrollspeed(int scrollspeed) {
        this.scrollspeed = scrollspeed;
    }

    @Override
    public void setShowOwnerOnly(boolean showOwnerOnly) {
        this.showOwnerOnly = showOwnerOnly;
    }

    @Override
    public void setTextStyleModeEnum(TextStyleModeEnum textStyleModeEnum) {
        this.textStyleModeEnum = textStyleModeEnum;
    }

    /**
     * Each key is matched exactly, and an unknown key leaves every field unchanged with no error.
     * Numeric keys use Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException and leaves the field unchanged. Flag keys use Boolean.parseBoolean,
     * which yields true only for "true" in any letter case, so any other text, including null,
     * sets false.
     */
    @Override
    public void setValue(Context context, String key, String value) {
        if (key.equals("notepagesize")) {
            pageSize = Integer.parseInt(value);
        } else if (key.equals("notefontsize")) {
            fontSize = Integer.parseInt(value);
        } else if (key.equals("filternotewordcount")) {
            filterNoteWordCount = Integer.parseInt(value);
        } else if (key.equals("wapprovider")) {
            // Option values go through the enum's from(value), the inverse of the to() text
            // written by getValue.
            wapProvider = WapProviderConfigEnum.from(value);
        } else if (key.equals("viewpic")) {
            viewPicMode = ViewPictureModeEnum.from(value);
        } else if (key.equals("showowneronly")) {
            showOwnerOnly = Boolean.parseBoolean(value);
        } else if (key.equals("notefullscreen")) {
            noteFullScreen = Boolean.parseBoolean(value);
        } else if (key.equals("autorememberpage")) {
            autoRemeberPage = Boolean.parseBoolean(value);
        } else if (key.equals("autoloaddata")) {
            autoLoadData = Boolean.parseBoolean(value);
        } else if (key.equals("screenorientationmode")) {
            screenOrientationMode = ScreenOrientationModeEnum.from(value);
        } else if (key.equals("scrollspeed")) {
            scrollspeed = Integer.parseInt(value);
        } else if (key.equals("autoversioncheck")) {
            autoversioncheck= Boolean.parseBoolean(value);
        } else if (key.equals("showbigpicture")) {
            allowViewBigPic = Boolean.parseBoolean(value);
        } else if (key.equals("asyncloadmodeex")) {
            asyncloadmode = AsyncLoadModeEnum.from(value);
        } else if (key.equals("gesture_paging")) {
            allowGesturePaging = Boolean.parseBoolean(value);
        } else if (key.equals("brightness")) {
            brightness = Integer.parseInt(value);
        } else if (key.equals("night_model")) {
            nightModeEnum = NightModeEnum.from(value);
        } else if (key.equals("nightmode")) {
            nightMode = Boolean.parseBoolean(value);
        } else if (key.equals("clickscroll")) {
            clickscroll = Boolean.parseBoolean(value);
        } else if (key.equals("registertype")) {
            // Two steps: the text is parsed to an int, then mapped to the enum by its integer
            // code, matching the Integer.toString(registerTypeEnum.to()) output of getValue.
            registerTypeEnum = RegisterTypeEnum.valueof(Integer.parseInt(value));
        } else if (key.equals("displayavatar")) {
            isDisplayAvatar = Boolean.parseBoolean(value);
        } else if (key.equals("displaylistimage")) {
            isDisplayListImg = Boolean.parseBoolean(value);
        } else if (key.equals("filternote")) {
            isFilterNote = Boolean.parseBoolean(value);
        } else if (key.equals("fastnote")) {
            mFastNote = Boolean.parseBoolean(value);
        } else if (key.equals("downloadwithpic")) {
            mDownloadWithPicture = Boolean.parseBoolean(value);
        } else if (key.equals("downloadonlyinwifi")) {
        	mDownloadOnlyInWifi = Boolean.parseBoolean(value);
        } else if (key.equals("textstyle")) {
            textStyleModeEnum = TextStyleModeEnum.from(value);
        } else if (key.equals("zoomfont")) {
            mZoomFont = Boolean.parseBoolean(value);
        }
    }

    @Override
    public void setViewPicMode(ViewPictureModeEnum viewPicMode) {
        this.viewPicMode = viewPicMode;
    }

    @Override
    public void setWapProvider(WapProviderConfigEnum wapProvider) {
        this.wapProvider = wapProvider;
    }

    @Override
    public void setZoomFont(boolean mZoomFont) {
        this.mZoomFont = mZoomFont;
    }
}
