/*
 * Holds client settings in plain fields and serves them two ways: typed getters and setters, and
 * string-keyed getValue/setValue that turn the same fields to and from text. Each keyed method
 * checks this class's keys first and passes any other key to UserConfigurationImpl, so the base
 * class handles what is left. setValue also reads the logged-in user id through the given Context
 * for the per-account mark and push keys and for the VIP record. The constructor and reset set
 * different starting values, so a fresh instance does not match a reset one.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.option.ViewPictureModeEnum;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.JSONUtil;

/**
 * 天涯客户端应用配置
 */
public class RalvonexUserConfigurationImpl extends UserConfigurationImpl implements
        RalvonexUserConfiguration {


    /**
     * These three flags are false on a fresh instance and become true only after reset() or
     * setValue.
     */
    private boolean isAtMe;
    private boolean isCommentMe;
    private boolean isMarked;
    private boolean isReplyMe;
    private String lastCity = "";
    private String mUpdateVersion;
    private VipInfoBo mVipInfoBo;

    // 夜间模式开启方式
    private String nightModeallow = NIGHTMODEALLOW_MODE_INNIGHT;

    private boolean isVolumekeyScroll = false;

    private boolean mPushNotification = true; // 消息提醒设置

    /**
     * Starts true on a fresh instance, but reset() sets it to false.
     */
    private boolean mPushNotificationAlways = true; // 全天候开启推送通知

    // 接收推送通知的时间开始
    private String mPushNotificationStartTime = "08:00";

    // 接收推送通知的时间结束
    private String mPushNotificationEndTime = "24:00";
    private boolean uploadLocation = false;
    private boolean mModuleDynamicDisplay = false;// 部分显示天涯吧动态模块

    public RalvonexUserConfigurationImpl() {
        // The constructor picks BIG, while reset() picks AUTO.
        setViewPicMode(ViewPictureModeEnum.BIG);
        setFontSize(18);

    }

    public String getLastCity() {
        return lastCity;
    }

    public String getNightModeAllow() {
        return nightModeallow;
    }

    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    @Override
    public String getValue(String key) {

        // The constant comes first here, so a null key passes this check and then throws
        // NullPointerException at the next key.equals.
        if (CONFIGURATION_KEY_MARK_DEFAULT.equals(key)) {
            return Boolean.toString(isMarked);
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION)) {
            // Booleans come back as "true" or "false", the same text that setValue parses.
            return Boolean.toString(mPushNotification);
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_ALWAYS)) {
            return Boolean.toString(mPushNotificationAlways);
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_START_TIME)) {
            return mPushNotificationStartTime;
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_END_TIME)) {
            return mPushNotificationEndTime;
        }

        if (key.equals(CONFIGURATION_KEY_NIGHTMODEALLOW)) {
            return nightModeallow;
        }

        if (key.equals(CONFIGURATION_KEY_ISVOLUMEKEYSCROLL)) {
            return String.valueOf(isVolumekeyScroll);
        }

        if (key.equals(CONFIGURATION_KEY_UPLOADLOCATION)) {
            return Boolean.toString(uploadLocation);
        }

        if (key.equals(CONFIGURATION_KEY_UPDATE_VERSION)) {
            // Can return null if no version has been stored.
            return mUpdateVersion;
        }

        if (key.equals(CONFIGURATION_KEY_REPLY_TO_ME)) {
            return String.valueOf(isReplyMe);
        }

        if (key.equals(CONFIGURATION_KEY_COMMENT_TO_ME)) {
            return String.valueOf(isCommentMe);
        }

        if (key.equals(CONFIGURATION_KEY_AT_ME)) {
            return String.valueOf(isAtMe);
        }

        if (key.equals(CONFIGURATION_KEY_LAST_CITY)) {
            return lastCity;
        }

        // Any key not matched above, base keys included, is answered by UserConfigurationImpl.
        return super.getValue(key);
    }

    public VipInfoBo getVipInfo() {
        return mVipInfoBo;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public boolean isCommentToMe() {
        return isCommentMe;
    }

    public boolean isMarkDefault() {
        return isMarked;
    }

    public boolean isModuleDynamicDisplay() {
        return mModuleDynamicDisplay;
    }

    public boolean isPushNotificationAlways() {
        return mPushNotificationAlways;
    }

    public boolean isPushNotificationSetting() {
        return mPushNotification;
    }

    @Override
    public boolean isRemindRing() {
        return false;
    }

    public boolean isReplyToMe() {
        return isReplyMe;
    }

    public boolean isUploadLocation() {
        return uploadLocation;
    }

    @Override
    public boolean isVolumekeyScroll() {
        return isVolumekeyScroll;
    }

    /**
     * The base reset runs first, then the client fields are set: the three reply, comment and @-me
     * flags become true and always-on push becomes false. Both differ from a fresh instance, and
     * the picture mode changes from BIG to AUTO.
     */
    @Override
    public void reset() {
        super.reset();
        mPushNotification = true;
        mPushNotificationAlways = false;
        nightModeallow = NIGHTMODEALLOW_MODE_INNIGHT;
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
        // Keeps every client setting except the volume-key flag, which goes back to false.
        super.resetForNewVersion();
        isVolumekeyScroll = false;
    }


    public void setAtMe(boolean enable) {
        isAtMe = enable;
    }

    public void setCommentToMe(boolean enable) {
        isCommentMe = enable;
    }

    public void setLastCity(String city) {
        lastCity = city;
    }

    public void setMarkDefault(boolean enable) {
        isMarked = enable;
    }

    public void setModuleDynamicDisplay(boolean enable) {
        mModuleDynamicDisplay = enable;
    }

    // 根据开关来允许晚间模式
    public void setNightModeAllow(String modeAllow) {
        nightModeallow = modeAllow;
    }

    public void setPushNotification(boolean start) {
        mPushNotification = start;
    }

    public void setReplyToMe(boolean enable) {
        isReplyMe = enable;
    }

    public void setUpdateVersion(String version) {
        mUpdateVersion = version;
    }

    // 上传用户位置
    public void setUploadLocation(boolean enable) {
        uploadLocation = enable;
    }

    @Override
    public void setValue(Context context, String key, String value) {

        // 切换账号时，配置信息处理
        if (key.contains(CONFIGURATION_KEY_MARK) && key.contains(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context))))) {
            // Boolean.valueOf and parseBoolean give true only for "true", ignoring case; any other
            // text, including null, gives false.
            isMarked = Boolean.valueOf(value);
        }
        if (key.contains(CONFIGURATION_KEY_PUSH) && key.contains(String.valueOf(LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context))))) {
            mPushNotification = Boolean.parseBoolean(value);
        }

        // From here on each matched key returns, so the base class never sees it; the
        // update-version and VIP checks below are the ones that do not return.
        if (key.equals(CONFIGURATION_KEY_NIGHTMODEALLOW)) {
            nightModeallow = value;
            return;
        }
        if (key.equals(CONFIGURATION_KEY_ISVOLUMEKEYSCROLL)) {
            isVolumekeyScroll = Boolean.valueOf(value);
            return;
        }
        if (key.equals(CONFIGURATION_KEY_UPLOADLOCATION)) {
            uploadLocation = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_ALWAYS)) {
            mPushNotificationAlways = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_START_TIME)) {
            mPushNotificationStartTime = value;
            return;
        }
        if (key.equals(CONFIGURATION_KEY_NOTIFICATION_END_TIME)) {
            mPushNotificationEndTime = value;
            return;
        }

        if (key.equals(CONFIGURATION_KEY_MODULEDYNAMICDISPLAY)) {
            mModuleDynamicDisplay = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_UPDATE_VERSION)) {
            // Does not return, so this key also passes the VIP check and then reaches
            // super.setValue.
            mUpdateVersion = value;
        }

        // The VIP record is stored under the bare user id, so for user 123 the key must be exactly
        // "123"; this branch also falls through to super.setValue.
        if (key.equals("" + LoginUserManager.getLoginedUserId(ApplicationController.getConfiguration(context)))) {
            mVipInfoBo = (VipInfoBo) JSONUtil.decrypJsonStr(value, VipInfoBo.class);
        }

        if (key.equals(CONFIGURATION_KEY_REPLY_TO_ME)) {
            isReplyMe = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_COMMENT_TO_ME)) {
            isCommentMe = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_AT_ME)) {
            isAtMe = Boolean.parseBoolean(value);
            return;
        }

        if (key.equals(CONFIGURATION_KEY_LAST_CITY)) {
            lastCity = value;
            return;
        }

        // Reached by every key that no returning branch caught, including the per-account,
        // update-version and VIP keys handled above.
        super.setValue(context, key, value);
    }

    public void setVipInfo(VipInfoBo bo) {
        mVipInfoBo = bo;
    }

    // 音量键翻页开关
    public void setVolumekeyScroll(boolean enable) {
        isVolumekeyScroll = enable;
    }
}
