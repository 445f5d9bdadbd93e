/*
 * Holds one user's app settings on top of the base user configuration. Each setting is a field
 * with a default and typed getters and setters. getValue and setValue reach the same fields
 * through string keys and pass keys they don't handle to the base class. The constructor and reset
 * both set defaults, but they don't set the same values. resetForNewVersion clears only volume-key
 * scrolling after the base class's own version reset.
 */
package cn.ralvonex.light.config.impl;

import android.content.Context;

import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.UserConfigurationImpl;
import cn.ralvonex.light.config.RalvonexUserConfiguration;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.JSONUtil;

/**
 * 用户配置实体实现类
 */
public class RalvonexUserConfigurationImpl extends UserConfigurationImpl implements RalvonexUserConfiguration {

    /**
     * 版本升级信息
     */
    private String mUpdateVersion;
    /**
     * Stored and returned as a plain string, not a flag. setValue writes it under the exact key
     * "nightmodeallowkey", and reset puts back the same "innight" default.
     */
    private String nightModeallow = "innight";
    /**
     * 是否音量键控制滚动
     */
    private boolean isVolumekeyScroll = false;
    /**
     * 是否接收推送消息
     */
    private boolean mPushNotification = true;
    /**
     * 是否总是接收信息
     */
    private boolean mPushNotificationAlways = true;
    /**
     * 推送消息开始接收时间
     */
    private String mPushNotificationStartTime = "08:00";
    /**
     * 推送消息结束接收时间
     */
    private String mPushNotificationEndTime = "24:00";

    /**
     * 是否上传位置信息
     */
    private boolean uploadLocation = false;

    /**
     * 是否显示动态功能模块
     */
    private boolean mModuleDynamicDisplay = false;

    /**
     * vip用户信息
     **/
    private VipInfoBo mVipInfoBo;

    /**
     * 是否显示回复我信息
     **/
    private boolean isReplyMe = false;

    /**
     * 是否显示评论我信息
     **/
    private boolean isCommentMe = false;

    /**
     * 是否显示@我信息
     **/
    private boolean isAtMe = false;

    /**
     * 是否默认标注
     **/
    private boolean isMarked = false;

    /**
     * 用户最后使用的城市
     **/
    private String lastCity = "";

    /**
     * Uses the base class setters, so the picture mode starts as BIG. reset instead sets AUTO, so
     * a reset instance differs from a new one here.
     */
    public RalvonexUserConfigurationImpl() {
        // 默认大图
        setViewPicMode(ViewPictureModeEnum.BIG);
        // 默认字号
        setFontSize(18);
    }

    @Override
    public String getLastCity() {
        return this.lastCity;
    }

    @Override
    public void setLastCity(String value) {
        lastCity = value;
    }

    @Override
    public boolean isRemindRing() {
        // No field backs this setting, so it returns false whatever the other settings hold.
        return false;
    }

    @Override
    public String getNightModeAllow() {
        return nightModeallow;
    }

    @Override
    public void setNightModeAllow(String isAllow) {
        this.nightModeallow = isAllow;
    }

    @Override
    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    @Override
    public void setUpdateVersion(String value) {
        mUpdateVersion = value;
    }

    @Override
    public boolean isVolumekeyScroll() {
        return isVolumekeyScroll;
    }

    @Override
    public void setVolumekeyScroll(boolean value) {
        this.isVolumekeyScroll = value;
    }

    @Override
    public boolean isReplyToMe() {
        return isReplyMe;
    }

    @Override
    public void setReplyToMe(boolean value) {
        isReplyMe = value;
    }

    @Override
    public boolean isCommentToMe() {
        return isCommentMe;
    }

    @Override
    public void setCommentToMe(boolean value) {
        isCommentMe = value;
    }

    @Override
    public boolean isAtMe() {
        return isAtMe;
    }

    @Override
    public void setAtMe(boolean value) {
        isAtMe = value;
    }

    @Override
    public boolean isMarkDefault() {
        return isMarked;
    }

    @Override
    public void setMarkDefault(boolean value) {
        this.isMarked = value;
    }

    @Override
    public void reset() {
        // The base reset runs first. setViewPicMode and setFontSize are called after it, so their
        // values replace whatever the base class put back. mUpdateVersion, both push-time strings,
        // mVipInfoBo and lastCity are not touched and keep their current values.
        super.reset();
        mPushNotification = true;
        // These differ from the field initialisers: always-push becomes false, and reply, comment
        // and @-me become true. A reset instance and a new one therefore read differently.
        mPushNotificationAlways = false;
        nightModeallow = "innight";
        isVolumekeyScroll = false;
        uploadLocation = false;
        mModuleDynamicDisplay = false;
        isReplyMe = true;
        isCommentMe = true;
        isAtMe = true;
        isMarked = false;
        setViewPicMode(ViewPictureModeEnum.AUTO);
        setFontSize(18);
    }

    @Override
    public void resetForNewVersion() {
        super.resetForNewVersion();
        // Only volume-key scrolling is cleared here. Every other field in this class keeps its
        // value across a version reset.
        isVolumekeyScroll = false;
    }

    /**
     * Keys are exact, unprefixed names; anything unknown goes to the base class. key must not
     * be null: only the first check tolerates null, and every later one calls equals on key.
     * update_version can return null, and lastcity returns an empty string until set.
     */
    @Override
    public String getValue(String key) {
        if ("markdefault".equals(key)) {
            return String.valueOf(isMarked);
        }

        // Booleans come back as "true" or "false". "module_dynamic_display" has no branch in this
        // method, so it falls through to the base class even though setValue stores it here. The
        // "markdefault" and "set_push_notification" keys are exact here, while setValue matches
        // them by substring.
        if (key.equals("set_push_notification")) {
            return String.valueOf(mPushNotification);
        }
        if (key.equals("set_push_notification_always")) {
            return String.valueOf(mPushNotificationAlways);
        }
        if (key.equals("set_push_notification_start_time")) {
            return mPushNotificationStartTime;
        }
        if (key.equals("set_push_notification_end_time")) {
            return mPushNotificationEndTime;
        }
        if (key.equals("nightmodeallowkey")) {
            return nightModeallow;
        }
        if (key.equals("isvolumekeyscroll")) {
            return String.valueOf(isVolumekeyScroll);
        }
        if (key.equals("uploadLocation")) {
            return String.valueOf(uploadLocation);
        }
        if (key.equals("update_version")) {
            return mUpdateVersion;
        }
        if (key.equals("reply_to_me")) {
            return String.valueOf(isReplyMe);
        }
        if (key.equals("comment_to_me")) {
            return String.valueOf(isCommentMe);
        }
        if (key.equals("at_me")) {
            return String.valueOf(isAtMe);
        }
        if (key.equals("lastcity")) {
            return lastCity;
        }
        return super.getValue(key);
    }

    @Override
    public void setValue(Context context, String key, String value) {
        // A key matches when it contains both the suffix and the logged-in user id as text. With
        // user id 42, "42_markdefault" sets isMarked. Neither of these first two blocks returns,
        // so a matching key also runs through every later check and reaches super.setValue.
        // Boolean.valueOf gives true only for "true" in any case; null or any other text gives
        // false.
        if (key.contains(
                "_markdefault") && key
                .contains(String.valueOf(
                        LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context)))))
        {
            this.isMarked = Boolean.valueOf(value);
        }
        //设置是否接收推送
        if (key.contains(
                "_set_push_notification") && key
                .contains(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context)))))
        {
            this.mPushNotification = Boolean.parseBoolean(value);
        }
        // 夜间模式是否可用
        if (key.equals("nightmodeallowkey")) {
            // Each branch that returns keeps its key away from the base class. Any branch without
            // a return lets the key go on to super.setValue as well.
            this.nightModeallow = value;
            return;
        }
        if (key.equals("isvolumekeyscroll")) {
            this.isVolumekeyScroll = Boolean.valueOf(value);
            return;
        }
        if (key.equals("uploadLocation")) {
            this.uploadLocation = Boolean.parseBoolean(value);
            return;
        }
        // 是否设置总是接收通知
        if (key.equals("set_push_notification_always")) {
            this.mPushNotificationAlways = Boolean.parseBoolean(value);
            return;
        }
        // 设置开始接收通知的时间
        if (key.equals("set_push_notification_start_time")) {
            this.mPushNotificationStartTime = value;
            return;
        }
        // 设置结束接收通知的时间
        if (key.equals("set_push_notification_end_time")) {
            this.mPushNotificationEndTime = value;
            return;
        }
        // 是否显示模块化功能
        if (key.equals("module_dynamic_display")) {
            this.mModuleDynamicDisplay = Boolean.parseBoolean(value);
            return;
        }
        // 版本升级信息
        if (key.equals("update_version")) {
            // There is no return here, so "update_version" also goes through the user-id
            // comparison and then to super.setValue.
            this.mUpdateVersion = value;
        }
        // A key equal to the logged-in user id is treated as VIP data. JSONUtil.decrypJsonStr
        // turns the value into a VipInfoBo, and the key then still falls through to
        // super.setValue.
        if (key.equals(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context))))) {
            this.mVipInfoBo = (VipInfoBo) JSONUtil.decrypJsonStr(value, VipInfoBo.class);
        }
        if (key.equals("reply_to_me")) {
            this.isReplyMe = Boolean.parseBoolean(value);
            return;
        }
        if (key.equals("comment_to_me")) {
            this.isCommentMe = Boolean.parseBoolean(value);
            return;
        }
        if (key.equals("at_me")) {
            this.isAtMe = Boolean.parseBoolean(value);
            return;
        }
        if (key.equals("lastcity")) {
            this.lastCity = value;
            return;
        }
        super.setValue(context, key, value);
    }

    @Override
    public boolean isPushNotificationSetting() {
        // Reads the same field that setValue writes for user-prefixed "_set_push_notification"
        // keys and that getValue returns for "set_push_notification".
        return mPushNotification;
    }

    @Override
    public void setPushNotification(boolean value) {
        mPushNotification = value;
    }

    @Override
    public boolean isPushNotificationAlways() {
        return mPushNotificationAlways;
    }

    @Override
    public void setUploadLocation(boolean uploadLocation) {
        this.uploadLocation = uploadLocation;
    }

    @Override
    public boolean isUploadLocation() {
        return this.uploadLocation;
    }

    @Override
    public boolean isModuleDynamicDisplay() {
        return this.mModuleDynamicDisplay;
    }

    @Override
    public void setModuleDynamicDisplay(boolean moduleDynamicDisplay) {
        this.mModuleDynamicDisplay = moduleDynamicDisplay;
    }

    @Override
    public VipInfoBo getVipInfo() {
        // Stays null until setVipInfo is called, or until setValue receives a key equal to the
        // logged-in user id.
        return mVipInfoBo;
    }

    @Override
    public void setVipInfo(VipInfoBo vipInfo) {
        this.mVipInfoBo = vipInfo;
    }
}
