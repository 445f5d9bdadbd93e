/*
 * Reads every default setting from Android string resources once, in the constructor, and then
 * serves them unchanged through getters. The context is used only during construction and is not
 * kept. All fields are final, so each getter returns the same value for the whole life of the
 * object. With the one instance ConfigurationFactory keeps, a later resource change such as a new
 * locale is not reflected. Three switches are stored as strings in resources and parsed to
 * booleans when the object is built.
 */
package cn.ralvonex.config;

import android.content.Context;

import cn.ralvonex.R;

/**
 * Package-private, so code outside this package gets an instance only through
 * ConfigurationFactory.getSetting.
 */
class SettingReaderImpl implements SettingReader {

    private final String serverUrl;
    private final String httpsServerUrl;
    private final String uploadImgUrl;
    private final String uploadUserIdentifyPictureUrl;
    /**
     * Filled from the tianyasddatapath resource and returned by getApplicationSDCardPath.
     */
    private final String defaultSdCardPath;
    private final String pictureSavePath;
    /**
     * Parsed from a string resource rather than read as a resource boolean.
     */
    private final boolean cacheinmemory;
    private final boolean isSavePicInSDcard;
    private final String myAvatarPath;
    private final boolean isSupport3g;
    private final String audioPath;
    /**
     * Holds the cache_dir_name resource as it stands; getCachePath returns it without building a
     * path.
     */
    private final String cachePath;
    private final String offlineDataPath;
    private final String registerUrl;
    private final String abnormalUserUrl;
    private final String largePicturePath;
    private final String largeAvatarPath;
    private final String smallPicturePath;
    private final String avatarPath;
    private final String avatarTempPath;
    private final String uploadAvatarUrl;
    private final String uploadServiceAudioUrl;
    private final String uploadNoteAudioUrl;
    private final String uploadWeilunAudioUrl;
    private final String uploadPayMessagePictureUrl;
    private final String uploadMessagePictureUrl;
    private final String uploadMessageAudioUrl;
    private final String outSitePictureUrl;
    private final String serverUrlImifun;
    private final String activeUrl;
    /**
     * The two websocket fields come from two resources whose names differ only by "_s_".
     */
    private final String wangSuWebsocketUrl;
    private final String wangSuWebsocketsUrl;

    /**
     * Every getString call throws if its resource id is absent, so a missing string fails
     * construction before any getter can be called.
     */
    SettingReaderImpl(Context context) {
        this.defaultSdCardPath = context.getString(R.string.tianyasddatapath);
        this.offlineDataPath = context.getString(R.string.offline_data_path);
        this.serverUrl = context.getString(R.string.default_server_url);
        this.httpsServerUrl = context.getString(R.string.https_default_server_url);
        this.uploadImgUrl = context.getString(R.string.picture_upload_url);
        this.uploadUserIdentifyPictureUrl = context.getString(R.string.user_identity_picture_upload_url);
        this.uploadAvatarUrl = context.getString(R.string.avatar_upload_url);
        this.uploadNoteAudioUrl = context.getString(R.string.note_audio_upload_url);
        this.uploadWeilunAudioUrl = context.getString(R.string.weilun_audio_upload_url);
        this.uploadMessageAudioUrl = context.getString(R.string.message_audio_upload_url);
        this.uploadServiceAudioUrl = context.getString(R.string.service_audio_upload_url);
        this.uploadMessagePictureUrl = context.getString(R.string.message_picture_upload_url);
        this.uploadPayMessagePictureUrl = context.getString(R.string.pay_message_picture_upload_url);
        this.pictureSavePath = context.getString(R.string.picturesavepath);
        // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" or an
        // empty string all give false. The same rule applies to the picture-save and 3g switches
        // below.
        String cacheString = context.getString(R.string.cacheinmemory);
        this.cacheinmemory = Boolean.parseBoolean(cacheString);
        this.smallPicturePath = context.getString(R.string.small_picture_path);
        this.largePicturePath = context.getString(R.string.large_picture_path);
        this.avatarPath = context.getString(R.string.avatar_path);
        this.largeAvatarPath = context.getString(R.string.avatar_large_path);
        this.avatarTempPath = context.getString(R.string.avatar_temp_path);
        this.myAvatarPath = context.getString(R.string.myavatar_path);
        this.audioPath = context.getString(R.string.audio_path);
        this.cachePath = context.getString(R.string.cache_dir_name);
        this.registerUrl = context.getString(R.string.register_url);
        this.abnormalUserUrl = context.getString(R.string.abnormal_user_url);
        this.activeUrl = context.getString(R.string.active_url);
        // Saving pictures to the SD card defaults to off unless the resource reads "true".
        String savePic = context.getString(R.string.picture_save_in_sdcard);
        this.isSavePicInSDcard = Boolean.parseBoolean(savePic);
        String support3g = context.getString(R.string.support3g);
        this.isSupport3g = Boolean.parseBoolean(support3g);
        this.outSitePictureUrl = context.getString(R.string.outsitepictureurl);
        this.serverUrlImifun = context.getString(R.string.default_server_url_imifun);
        // wangSuWebsocketUrl comes from the resource without "_s_", and wangSuWebsocketsUrl from
        // the one with "_s_".
        this.wangSuWebsocketUrl = context.getString(R.string.wangsu_websocket_default_srver_url);
        this.wangSuWebsocketsUrl = context.getString(R.string.wangsu_websocket_s_default_srver_url);
    }

    @Override
    public String getWangSuWebsocketUrl() {
        return wangSuWebsocketUrl;
    }

    @Override
    public String getWangSuWebsocketsUrl() {
        return wangSuWebsocketsUrl;
    }

    @Override
    public String getAbnormalUserUrl() {
        return abnormalUserUrl;
    }

    @Override
    public String getActiveUrl() {
        return activeUrl;
    }

    @Override
    public String getApplicationSDCardPath() {
        // Returns the value read from tianyasddatapath.
        return defaultSdCardPath;
    }

    @Override
    public String getAudioPath() {
        return audioPath;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    @Override
    public String getAvatarTempPath() {
        return avatarTempPath;
    }

    @Override
    public String getCachePath() {
        // Returns the directory-name resource as stored.
        return cachePath;
    }

    @Override
    public String getHttpsServiceUrl() {
        return httpsServerUrl;
    }

    @Override
    public String getLargeAvatarPath() {
        return largeAvatarPath;
    }

    @Override
    public String getLargePicturePath() {
        return largePicturePath;
    }

    @Override
    public String getMyAvatarPath() {
        return myAvatarPath;
    }

    @Override
    public String getOfflineDataPath() {
        return offlineDataPath;
    }

    @Override
    public String getOutSitePictureUrl() {
        return outSitePictureUrl;
    }

    @Override
    public String getPictureSavePath() {
        return pictureSavePath;
    }

    @Override
    public String getRegisterUrl() {
        return registerUrl;
    }

    @Override
    public String getServiceUrl() {
        return serverUrl;
    }

    @Override
    public String getServiceUrlImifun() {
        return serverUrlImifun;
    }

    @Override
    public String getSmallPicturePath() {
        return smallPicturePath;
    }

    @Override
    public String getUploadAvatarUrl() {
        return uploadAvatarUrl;
    }

    @Override
    public String getUploadImgUrl() {
        return uploadImgUrl;
    }

    @Override
    public String getUploadMessageAudioUrl() {
        return uploadMessageAudioUrl;
    }

    @Override
    public String getUploadMessagePictureUrl() {
        return uploadMessagePictureUrl;
    }

    @Override
    public String getUploadNoteAudioUrl() {
        return uploadNoteAudioUrl;
    }

    @Override
    public String getUploadPayMessagePictureUrl() {
        return uploadPayMessagePictureUrl;
    }

    @Override
    public String getUploadServiceAudioUrl() {
        return uploadServiceAudioUrl;
    }

    @Override
    public String getUploadUserIdentifyPictureUrl() {
        return uploadUserIdentifyPictureUrl;
    }

    @Override
    public String getUploadWeilunAudioUrl() {
        return uploadWeilunAudioUrl;
    }

    @Override
    public boolean isCacheInMemory() {
        // True only when the cacheinmemory resource read "true" at construction.
        return cacheinmemory;
    }

    @Override
    public boolean isSavePicInSDcard() {
        return isSavePicInSDcard;
    }

    @Override
    public boolean isSupport3g() {
        // Fixed when the object is built, so changing the resource has no effect on this instance.
        return isSupport3g;
    }
}
