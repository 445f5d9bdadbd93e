/*
 * Extends the base user settings with client-specific ones: string keys for the key/value path and
 * typed getters and setters for each setting. RalvonexUserConfigurationImpl uses these keys in
 * getValue and setValue, handles them before the base keys, and passes any other key up to the
 * base implementation.
 */
package cn.ralvonex.config;

import cn.ralvonex.bo.VipInfoBo;

/**
 * 天涯客户端应用配置
 */
public interface RalvonexUserConfiguration extends UserConfiguration {

    String CONFIGURATION_KEY_AT_ME = "at_me";// @我
    String CONFIGURATION_KEY_COMMENT_TO_ME = "comment_to_me";// 评论接收
    String CONFIGURATION_KEY_FASTRESPOND = "fastrespond";// 快速回帖
    /**
     * setValue matches this with contains, together with the logged-in user id, so a per-account
     * key such as "123_markdefault" for user 123 sets the mark flag; getValue reports that flag
     * under "markdefault" instead.
     */
    String CONFIGURATION_KEY_MARK = "_markdefault";// 标记默认
    String CONFIGURATION_KEY_NIGHTMODEALLOW = "nightmodeallowkey";// 夜间模式切换
    /**
     * Matched per account the same way, with contains plus the user id; the flag it sets is read
     * back under "set_push_notification".
     */
    String CONFIGURATION_KEY_PUSH = "_set_push_notification";// 推送信息
    String CONFIGURATION_KEY_REPLY_TO_ME = "reply_to_me";// 回应接收
    String CONFIGURATION_KEY_UPDATE_VERSION = "update_version";// 升级版本
    String CONFIGURATION_KEY_UPLOADLOCATION = "uploadLocation";
    String CONFIGURATION_KEY_LAST_CITY = "lastcity";
    String CONFIGURATION_KEY_SENDERRORLOG = "senderrorlog";
    String CONFIGURATION_KEY_MARK_DEFAULT = "markdefault";
    String CONFIGURATION_KEY_DRAFTBOX = "draft_box";
    String CONFIGURATION_KEY_ACCOUNTBIND = "account_bind";// 账号绑定
    String CONFIGURATION_KEY_DOWNLOADCENTER = "download_center"; // 下载中心
    String CONFIGURATION_KEY_MODULEDYNAMICDISPLAY = "module_dynamic_display";// 部分显示天涯吧动态模块
    String CONFIGURATION_KEY_ISVOLUMEKEYSCROLL = "isvolumekeyscroll";// 音量键翻页开关


    /**
     * Differs from the per-account push key above by its leading underscore, so an exact match on
     * this key never triggers the contains check on that key.
     */
    String CONFIGURATION_KEY_NOTIFICATION = "set_push_notification";// 推送信息
    String CONFIGURATION_KEY_NOTIFICATION_ALWAYS = "set_push_notification_always";// 全天候允许推送通知
    String CONFIGURATION_KEY_NOTIFICATION_START_TIME = "set_push_notification_start_time";// 推送时间的开始
    String CONFIGURATION_KEY_NOTIFICATION_END_TIME = "set_push_notification_end_time";// 推送时间的结束

    /**
     * These three values are what setNightModeAllow and the "nightmodeallowkey" key expect; the
     * implementation stores any string it is given without checking it, and uses "innight" as the
     * default.
     */
    String NIGHTMODEALLOW_MODE_INNIGHT = "innight"; // 晚上自动开启
    String NIGHTMODEALLOW_MODE_ALLTIME = "alltime"; // 开启
    String NIGHTMODEALLOW_MODE_CLOSE = "close"; // 关闭

    boolean isAtMe();

    boolean isCommentToMe();

    boolean isMarkDefault();

    boolean isModuleDynamicDisplay();

    boolean isPushNotificationAlways();// 是否全天候接收推送消息

    /**
     * Reads the same flag that setPushNotification writes.
     */
    boolean isPushNotificationSetting();

    /**
     * RalvonexUserConfigurationImpl always returns false.
     */
    boolean isRemindRing();//是否开启提示音

    boolean isReplyToMe();

    // 上传用户位置
    boolean isUploadLocation();

    boolean isVolumekeyScroll();

    void setAtMe(boolean enable);

    void setCommentToMe(boolean enable);

    void setMarkDefault(boolean enable);

    void setModuleDynamicDisplay(boolean enable);

    /**
     * The implementation stores this in the flag that isPushNotificationSetting returns.
     */
    void setPushNotification(boolean start);

    void setReplyToMe(boolean enable);

    void setUploadLocation(boolean enable);

    /**
     * Starts as an empty string in the implementation, not null.
     */
    String getLastCity();

    void setLastCity(String city);

    /**
     * Can be null in the implementation until a version is set.
     */
    String getUpdateVersion();

    void setUpdateVersion(String version);

    String getNightModeAllow();

    void setNightModeAllow(String mode);

    /**
     * RalvonexUserConfigurationImpl fills this from the setValue key equal to the logged-in user id.
     */
    VipInfoBo getVipInfo();

    void setVipInfo(VipInfoBo vipInfo);

    void setVolumekeyScroll(boolean enable);


}
