/*
 * Holds per-user preferences as plain in-memory fields on top of UserConfigurationImpl. Nothing in
 * this class writes to storage itself. getValue and setValue map string keys to those fields and
 * pass any unmatched key to the superclass, so every setting can be read and written by name as
 * text. The constructor and reset first let the superclass set its own state, then apply this
 * class's picture mode and font size. Some setValue keys are matched by substring against the
 * logged-in user's id, which ApplicationController and LoginUserManager look up from the given
 * context.
 */
package cn.ralvonex.config.impl;

import android.content.Context;

import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationImpl;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.JSONUtil;

/**
 * 用户配置文件
 */
public class RalvonexUserConfigurationImpl extends UserConfigurationImpl implements RalvonexUserConfiguration {

    /**
     * Starts as "innight"; reset puts back the same value.
     */
    private String nightModeallow = "innight";
    private boolean isVolumekeyScroll = false;
    /**
     * 是否推送消息
     */
    private boolean mPushNotification = true;
    /**
     * 无论是否登录的状态下都推消息
     */
    private boolean mPushNotificationAlways = true;
    /**
     * the push notification start time
     */
    private String mPushNotificationStartTime = "08:00";
    /**
     * the push notification end time;
     */
    private String mPushNotificationEndTime = "24:00";

    /**
     * upload location flag.
     */
    private boolean uploadLocation = false;

    /**
     * 模块动态显示标志
     */
    private boolean mModuleDynamicDisplay = false;
    /**
     * Stays null until it is set directly or through setValue.
     */
    private String mUpdateVersion;
    /**
     * Set either by setVipInfo or by setValue with a key equal to the logged-in user's id.
     */
    private VipInfoBo mVipInfoBo;
    /**
     * 是否回复我
     */
    private boolean isReplyMe = false;
    /**
     * 是否评论我
     */
    private boolean isCommentMe = false;
    /**
     * 是否@我
     */
    private boolean isAtMe = false;

    /** 是否标记默认 */
    private boolean isMarked = false;
    /**
     * Starts as an empty string rather than null, so getValue("lastcity") returns "" until a city
     * is stored.
     */
    private String lastCity = "";

    /**
     * 构造函数.
     */
    public RalvonexUserConfigurationImpl() {

        // The constructor starts with BIG picture mode; reset later switches to AUTO. Both use
        // font size 18.
        setViewPicMode(ViewPictureModeEnum.BIG);
        setFontSize(18);

    }

    /**
     * @return 最后定位城市
     */
    @Override
    public String getLastCity() {
        return lastCity;
    }

    /**
     * 获取夜间模式
     */
    @Override
    public String getNightModeAllow() {

        return nightModeallow;
    }

    /**
     * @return 更新的版本号
     */
    @Override
    public String getUpdateVersion() {

        return this.mUpdateVersion;
    }

    @Override
    public String getValue(String key) {
        // Boolean fields are returned as the text "true" or "false". Literal-first equals here
        // means a null key does not fail on this first test.
        if ("markdefault".equals(key)) {
            return Boolean.toString(isMarked);
        } else if (key.equals("set_push_notification")) {
            return Boolean.toString(mPushNotification);
        } else if (key.equals("set_push_notification_always")) {
            return Boolean.toString(mPushNotificationAlways);
        } else if (key.equals("set_push_notification_start_time")) {
            return mPushNotificationStartTime;
        } else if (key.equals("set_push_notification_end_time")) {
            return mPushNotificationEndTime;
        } else if (key.equals("nightmodeallowkey")) {
            return nightModeallow;
        } else if (key.equals("isvolumekeyscroll")) {
            return String.valueOf(isVolumekeyScroll);
        } else if (key.equals("uploadLocation")) {
            return Boolean.toString(uploadLocation);
        } else if (key.equals("update_version")) {
            // This can return null if no update version has been set.
            return mUpdateVersion;
        } else if (key.equals("reply_to_me")) {
            return String.valueOf(isReplyMe);
        } else if (key.equals("comment_to_me")) {
            return String.valueOf(isCommentMe);
        } else if (key.equals("at_me")) {
            return String.valueOf(isAtMe);
        } else if (key.equals("lastcity")) {
            return lastCity;
        }
        // Any key not matched above is answered by the superclass lookup.
        return super.getValue(key);
    }

    /**
     * @return the vip info.
     */
    @Override
    public VipInfoBo getVipInfo() {

        return mVipInfoBo;
    }

    /**
     * @return 是否@我
     */
    @Override
    public boolean isAtMe() {

        return isAtMe;
    }

    /**
     * @return 是否评论给我
     */
    @Override
    public boolean isCommentToMe() {

        return isCommentMe;
    }

    /**
     * 获取标记为默认状态
     */
    @Override
    public boolean isMarkDefault() {

        return isMarked;
    }

    /**
     * @return 是否模块动态显示
     */
    @Override
    public boolean isModuleDynamicDisplay() {

        return mModuleDynamicDisplay;
    }

    /**
     * @return 是否无论何状态下都推消息
     */
    @Override
    public boolean isPushNotificationAlways() {

        return mPushNotificationAlways;
    }

    /**
     * @return 消息通知设置是否开启
     */
    @Override
    public boolean isPushNotificationSetting() {

        return mPushNotification;
    }

    @Override
    public boolean isRemindRing() {
        // Always false, whatever the other settings are.
        return false;
    }

    /**
     * @return 是否回复给我
     */
    @Override
    public boolean isReplyToMe() {

        return isReplyMe;
    }

    /**
     * @return 经纬度是否上报
     */
    @Override
    public boolean isUploadLocation() {

        return uploadLocation;
    }

    /**
     * 屏蔽音量键翻页
     */
    @Override
    public boolean isVolumekeyScroll() {
        return isVolumekeyScroll;
    }

    /**
     * 恢复默认设置.
     */
    @Override
    public void reset() {

        // The superclass reset runs first, so the field values below take effect after it.
        super.reset();
        this.mPushNotification = true;
        // The reset values do not all match the initial values. Always-push becomes false although
        // it starts as true, and reply, comment and @-me become true although they start as false.
        this.mPushNotificationAlways = false;
        this.nightModeallow = "innight";
        this.isVolumekeyScroll = false;
        this.uploadLocation = false;
        this.mModuleDynamicDisplay = false;
        this.isReplyMe = true;
        this.isCommentMe = true;
        this.isAtMe = true;
        this.isMarked = false;
        // Reset uses AUTO picture mode, whereas the constructor uses BIG.
        setViewPicMode(ViewPictureModeEnum.AUTO);
        setFontSize(18);
    }

    @Override
    public void resetForNewVersion() {
        // Besides the superclass reset, only the volume-key scroll flag is restored for a new
        // version.
        super.resetForNewVersion();
        this.isVolumekeyScroll = false;
    }

    /**
     * @param isAtMe the isAtMe to set
     */
    @Override
    public void setAtMe(boolean isAtMe) {

        this.isAtMe = isAtMe;
    }

    /**
     * 设置是否评论给我
     */
    @Override
    public void setCommentToMe(boolean isCommentToMe) {

        this.isCommentMe = isCommentToMe;
    }

    /**
     * 设置最后定位城市
     */
    @Override
    public void setLastCity(String lastCity) {
        this.lastCity = lastCity;
    }

    /**
     * 设置默认的标记状态
     */
    @Override
    public void setMarkDefault(boolean isMarkDefault) {

        this.isMarked = isMarkDefault;

    }

    /**
     * @param display the mModuleDynamicDisplay to set
     */
    @Override
    public void setModuleDynamicDisplay(boolean display) {

        this.mModuleDynamicDisplay = display;
    }

    /**
     * 设置夜间模式
     */
    @Override
    public void setNightModeAllow(String allow) {

        this.nightModeallow = allow;
    }

    /**
     * 设置消息功能开启关闭标志
     */
    @Override
    public void setPushNotification(boolean setNotificaion) {

        this.mPushNotification = setNotificaion;
    }

    @Override
    public void setReplyToMe(boolean isReplyToMe) {

        this.isReplyMe = isReplyToMe;
    }

    /**
     * @param updateVersion 更新的版本号
     */
    @Override
    public void setUpdateVersion(String updateVersion) {

        this.mUpdateVersion = updateVersion;
    }

    /**
     * @param uploadLocation the uploadLocation to set
     */
    @Override
    public void setUploadLocation(boolean uploadLocation) {

        this.uploadLocation = uploadLocation;
    }

    /**
     * 按键名设置配置项
     */
    @Override
    public void setValue(Context context, String key, String value) {
        // This is a substring match: the key must contain "_markdefault" and the logged-in user's
        // id as text. For example, "42_markdefault" matches for user 42. This branch does not
        // return, so checking goes on below.
        if (key.contains("_markdefault")
                && key.contains(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context))))) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text,
            // including null, gives false.
            this.isMarked = Boolean.valueOf(value);
        }

        // The same per-user substring rule applies to the push-notification flag, and checking
        // also continues after it.
        if (key.contains("_set_push_notification")
                && key.contains(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context))))) {
            this.mPushNotification = Boolean.parseBoolean(value);
        }
        // Each exact-match key in this chain sets one field and returns, so super.setValue is
        // never reached for these keys.
        if (key.equals("nightmodeallowkey")) {
            this.nightModeallow = value;
            return;
        } else if (key.equals("isvolumekeyscroll")) {
            this.isVolumekeyScroll = Boolean.valueOf(value);
            return;
        } else if (key.equals("uploadLocation")) {
            this.uploadLocation = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("set_push_notification_always")) {
            this.mPushNotificationAlways = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("set_push_notification_start_time")) {
            this.mPushNotificationStartTime = value;
            return;
        } else if (key.equals("set_push_notification_end_time")) {
            this.mPushNotificationEndTime = value;
            return;
        } else if (key.equals("module_dynamic_display")) {
            this.mModuleDynamicDisplay = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("update_version")) {
            this.mUpdateVersion = value;
        }
        // A key equal to the logged-in user's id as text carries VIP info, which is decoded into a
        // VipInfoBo with JSONUtil.decrypJsonStr.
        if (key.equals(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context)) + "")) {
            this.mVipInfoBo = (VipInfoBo) JSONUtil.decrypJsonStr(value, VipInfoBo.class);
        }
        // This second exact-match group also returns after setting a field, so these keys bypass
        // the superclass.
        if (key.equals("reply_to_me")) {
            this.isReplyMe = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("comment_to_me")) {
            this.isCommentMe = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("at_me")) {
            this.isAtMe = Boolean.parseBoolean(value);
            return;
        } else if (key.equals("lastcity")) {
            this.lastCity = value;
            return;
        }
        // Any key that no return above has consumed reaches the superclass.
        super.setValue(context, key, value);
    }

    /**
     * @param info the vip info to set.
     */
    @Override
    public void setVipInfo(VipInfoBo info) {

        this.mVipInfoBo = info;
    }

    /**
     * 设置屏蔽音量键翻页
     */
    @Override
    public void setVolumekeyScroll(boolean isvolumekeyscroll) {
        this.isVolumekeyScroll = isvolumekeyscroll;
    }
}
