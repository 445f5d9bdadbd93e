/*
 * Names the storage keys for per-user settings and declares getters and setters over them. The
 * keys are plain strings; some differ from another key only by a leading underscore. The
 * night-mode setting is exchanged as one of three string constants rather than a boolean, so
 * callers compare text.
 */
package cn.ralvonex.light.config;

import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.UserConfiguration;

public interface RalvonexUserConfiguration extends UserConfiguration {

    // 是否默认标记
    String CONFIGURATION_KEY_MARK_DEFAULT = "markdefault";
    /**
     * Evaluates to "_markdefault", a key distinct from "markdefault" only by its leading
     * underscore. Keep both spellings in step if either changes.
     */
    String CONFIGURATION_KEY_MARK = "_" + CONFIGURATION_KEY_MARK_DEFAULT;
    /**
     * Key for the @-me setting read by isAtMe.
     */
    String CONFIGURATION_KEY_AT_ME = "at_me";
    // 音量键滚动
    String CONFIGURATION_KEY_ISVOLUMEKEYSCROLL = "isvolumekeyscroll";
    // 地理位置信息
    String CONFIGURATION_KEY_UPLOADLOCATION = "uploadLocation";
    // 最后一次定位的城市信息
    String CONFIGURATION_KEY_LAST_CITY = "lastcity";
    // 是否开启推送消息
    String CONFIGURATION_KEY_PUSH = "_set_push_notification";
    // 是否开启通知
    String CONFIGURATION_KEY_NOTIFICATION = "set_push_notification";
    // 是否全天开启通知
    String CONFIGURATION_KEY_NOTIFICATION_ALWAYS = "set_push_notification_always";
    /**
     * Start and end keys for notification timing, named beside the all-day key above.
     */
    String CONFIGURATION_KEY_NOTIFICATION_START_TIME = "set_push_notification_start_time";
    String CONFIGURATION_KEY_NOTIFICATION_END_TIME = "set_push_notification_end_time";
    // 快捷回复
    String CONFIGURATION_KEY_FASTRESPOND = "fastrespond";
    /**
     * Draft box key; no accessor for it is declared here.
     */
    String CONFIGURATION_KEY_DRAFTBOX = "draft_box";
    /**
     * 是否开启手机夜间模式
     */
    String CONFIGURATION_KEY_NIGHTMODEALLOW = "nightmodeallowkey";
    // 设置模块动态显示
    String CONFIGURATION_KEY_MODULEDYNAMICDISPLAY = "module_dynamic_display";
    // 新的回复
    String CONFIGURATION_KEY_REPLY_TO_ME = "reply_to_me";
    // 评论我的
    String CONFIGURATION_KEY_COMMENT_TO_ME = "comment_to_me";
    // 发送错误日志
    String CONFIGURATION_KEY_SENDERRORLOG = "senderrorlog";
    // 版本更新
    String CONFIGURATION_KEY_UPDATE_VERSION = "update_version";
    // 绑定第三方帐号
    String CONFIGURATION_KEY_ACCOUNTBIND = "account_bind";
    // 下载中心
    String CONFIGURATION_KEY_DOWNLOADCENTER = "download_center";

    /**
     * 手机夜间模式的开关分为：全天开启；夜间开启；关闭
     */
    String NIGHTMODEALLOW_MODE_ALLTIME = "alltime";
    /**
     * One of the three night-mode strings. They are plain Strings, so compare with equals, not ==.
     */
    String NIGHTMODEALLOW_MODE_INNIGHT = "innight";
    String NIGHTMODEALLOW_MODE_CLOSE = "close";

    /**
     * Reply, comment and @-me settings each come as a getter and setter pair.
     */
    boolean isReplyToMe();

    void setReplyToMe(boolean isReplyToMe);

    boolean isCommentToMe();

    void setCommentToMe(boolean isCommentToMe);

    boolean isAtMe();

    void setAtMe(boolean isAtMe);

    boolean isVolumekeyScroll();

    void setVolumekeyScroll(boolean isVolumekeyScroll);

    boolean isUploadLocation();

    void setUploadLocation(boolean isUploadLocation);

    boolean isMarkDefault();

    void setMarkDefault(boolean isMarkDefault);

    /**
     * The version travels as a String, not a number.
     */
    String getUpdateVersion();

    void setUpdateVersion(String updateVersion);

    /**
     * Stores and returns a whole VipInfoBo object.
     */
    VipInfoBo getVipInfo();

    void setVipInfo(VipInfoBo info);

    String getLastCity();

    void setLastCity(String city);

    boolean isPushNotificationSetting();

    void setPushNotification(boolean isPushNotification);

    /**
     * No setter for the ring reminder is declared here.
     */
    boolean isRemindRing();

    /**
     * No setter for the all-day flag is declared here.
     */
    boolean isPushNotificationAlways();

    /**
     * Per the comment on the constants above, this returns one of the NIGHTMODEALLOW_MODE strings.
     */
    String getNightModeAllow();

    void setNightModeAllow(String allowNightMode);

    /**
     * Paired with isModuleDynamicDisplay below.
     */
    void setModuleDynamicDisplay(boolean display);

    boolean isModuleDynamicDisplay();

}
