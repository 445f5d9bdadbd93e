/*
 * Defines the read-only source of default server URLs, upload endpoints, storage paths and three
 * boolean switches. ConfigurationFactory.getSetting hands out one implementation, filled from
 * string resources.
 */
package cn.ralvonex.config;

/**
 * 默认设置读取接口
 */
public interface SettingReader {

    /**
     * 默认服务器地址
     */
    String getServiceUrl();

    /**
     * https默认服务器地址
     */
    String getHttpsServiceUrl();

    /**
     * 上传图片地址
     */
    String getUploadImgUrl();

    /**
     * 用户身份认证图片上传地址
     */
    String getUploadUserIdentifyPictureUrl();

    /**
     * SD卡默认路径
     */
    String getApplicationSDCardPath();

    /**
     * 图片存放地址
     */
    String getPictureSavePath();

    /**
     * 大图存放地址
     */
    String getLargePicturePath();

    /**
     * 小图存放地址
     */
    String getSmallPicturePath();

    /**
     * 下载头像存放地址
     */
    String getAvatarPath();

    /**
     * 缓存图片是否缓存在内存中
     */
    boolean isCacheInMemory();

    /**
     * 默认头像临时存放地址
     */
    String getAvatarTempPath();

    /**
     * 是否在SD卡中保存图片
     */
    boolean isSavePicInSDcard();

    /**
     * 我的头像地址
     */
    String getMyAvatarPath();

    /**
     * 是否支持3g下加载图片
     */
    boolean isSupport3g();

    /**
     * 音频地址
     */
    String getAudioPath();

    /**
     * 缓存路径
     */
    String getCachePath();

    /**
     * 离线包路径
     */
    String getOfflineDataPath();

    /**
     * 注册界面地址
     */
    String getRegisterUrl();

    /**
     * 奇怪账号查询地址
     */
    String getAbnormalUserUrl();

    /**
     * 大头像存放地址
     */
    String getLargeAvatarPath();

    /**
     * 上传头像地址
     */
    String getUploadAvatarUrl();

    /**
     * Upload endpoint for note audio; the three audio getters below each return a separate URL.
     */
    String getUploadNoteAudioUrl();

    String getUploadWeilunAudioUrl();

    String getUploadServiceAudioUrl();

    /**
     * Message audio upload endpoint, separate from the message picture endpoint below.
     */
    String getUploadMessageAudioUrl();

    /**
     * 上传消息图片地址
     */
    String getUploadMessagePictureUrl();

    /**
     * Separate from getUploadMessagePictureUrl: the implementation reads a different resource for
     * each.
     */
    String getUploadPayMessagePictureUrl();

    /**
     * 获取站外图片
     */
    String getOutSitePictureUrl();

    /**
     * 获取服务器
     */
    String getServiceUrlImifun();

    /**
     * In the implementation this comes from the active_url resource.
     */
    String getActiveUrl();

    /**
     * Returns the value of the "_s_" websocket resource, while getWangSuWebsocketUrl returns the
     * other one.
     */
    String getWangSuWebsocketsUrl();

    /**
     * Returns the value of the websocket resource without "_s_"; the two getters differ only by
     * the final "s".
     */
    String getWangSuWebsocketUrl();
}
