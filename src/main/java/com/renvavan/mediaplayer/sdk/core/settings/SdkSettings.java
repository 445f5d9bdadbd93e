/*
 * Process-wide singleton of plain fields behind getters and setters: getInstance always returns
 * the one eagerly created object, so a setter call affects every later reader. Nothing locks the
 * fields or marks them volatile, so a value written on one thread has no guaranteed visibility on
 * another. No setter validates its argument or checks it against related fields.
 */
package com.renvavan.mediaplayer.sdk.core.settings;

/**
 * The player SDK's settings, one set for the process: buffering and live catch-up, timeouts,
 * decoding, rendering, proxies, DRM keys and file recording. The defaults are those of the SDK.
 */
public final class SdkSettings {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SdkSettings INSTANCE = new SdkSettings();

    private int catchLiveDelayTime = 6000;
    private int frameDrop = 3;
    private int logLevel = 1;
    /**
     * The GIF recording defaults span 1000 to 30000 and plain recording 3000 to 60000, each pair
     * in the same unit; the setters change one bound at a time.
     */
    private int maxGifRecordDuration = 30000;
    private int maxRecordDuration = 60000;
    /**
     * Zero by default; setMinBufferingTime accepts any int, negative values included.
     */
    private int minBufferingTime = 0;
    private int minGifRecordDuration = 1000;
    private int minRecordDuration = 3000;
    /**
     * The timeout value is kept separately from usingTimeout, which is on by default, and is
     * stored even when that flag is off.
     */
    private int timeout = 30;
    private String hlsVideoId = "";
    private String mp4DrmBodyKey = "";
    private String mp4DrmHeadKey = "";
    private String overlayFormat = "";
    /**
     * Proxy settings are kept as strings, the port included, so any parsing into a number is up to
     * the reader.
     */
    private String proxyHost = "";
    private String proxyPassword = "";
    private String proxyPort = "";
    private String proxyUsername = "";
    /**
     * The string settings start as empty strings except recordPath, which starts as null, so
     * callers of getRecordPath must handle null.
     */
    private String recordPath = null;
    private boolean disableDecodeVideoInBackground = false;
    private boolean hlsEncryption = false;
    private boolean live = false;
    private boolean playInBackground = false;
    private boolean recordInBackground = false;
    private boolean usingCatchLiveDelay = false;
    private boolean usingFirstScreenAcceleration = false;
    private boolean usingHevcAutoSwitch = false;
    /**
     * The HTTP, HTTPS, SOCKS4 and SOCKS5 proxy flags are independent booleans; nothing prevents
     * more than one from being on.
     */
    private boolean usingHttpProxy = false;
    private boolean usingHttpsProxy = false;
    private boolean usingLoopFilter = true;
    private boolean usingMediaCodec = false;
    private boolean usingMediaCodecAutoRotate = false;
    private boolean usingMp4Drm = false;
    private boolean usingNoneRender = false;
    private boolean usingOpenSLES = false;
    private boolean usingProbe = false;
    private boolean usingSocks4 = false;
    private boolean usingSocks5 = false;
    /**
     * The render flags are independent as well: texture rendering starts on while surface and none
     * rendering start off, and the class does not make them exclusive.
     */
    private boolean usingSurfaceRender = false;
    private boolean usingTextureMediaPlayer = false;
    private boolean usingTextureRender = true;
    private boolean usingTimeout = true;

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public int getCatchLiveDelayTime() {
        return catchLiveDelayTime;
    }

    public void setCatchLiveDelayTime(int catchLiveDelayTime) {
        this.catchLiveDelayTime = catchLiveDelayTime;
    }

    public int getFrameDrop() {
        return frameDrop;
    }

    /**
     * Stored as given; a negative count is not rejected.
     */
    public void setFrameDrop(int frameDrop) {
        this.frameDrop = frameDrop;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getMaxGifRecordDuration() {
        return maxGifRecordDuration;
    }

    /**
     * setMaxGifRecordDuration(500) is accepted even though it falls below the default GIF minimum
     * of 1000.
     */
    public void setMaxGifRecordDuration(int maxGifRecordDuration) {
        this.maxGifRecordDuration = maxGifRecordDuration;
    }

    public int getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public void setMaxRecordDuration(int maxRecordDuration) {
        this.maxRecordDuration = maxRecordDuration;
    }

    public int getMinBufferingTime() {
        return minBufferingTime;
    }

    public void setMinBufferingTime(int minBufferingTime) {
        this.minBufferingTime = minBufferingTime;
    }

    public int getMinGifRecordDuration() {
        return minGifRecordDuration;
    }

    public int getMinRecordDuration() {
        return minRecordDuration;
    }

    /**
     * Setting the min above the max is allowed: setMinRecordDuration(90000) with the default max
     * of 60000 leaves min greater than max.
     */
    public void setMinRecordDuration(int minRecordDuration) {
        this.minRecordDuration = minRecordDuration;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Any int is stored; zero or negative values are not rejected.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getHlsVideoId() {
        return hlsVideoId;
    }

    public String getMp4DrmBodyKey() {
        return mp4DrmBodyKey;
    }

    public String getMp4DrmHeadKey() {
        return mp4DrmHeadKey;
    }

    public String getOverlayFormat() {
        return overlayFormat;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Null is accepted and restores the initial unset state.
     */
    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public boolean isDisableDecodeVideoInBackground() {
        return disableDecodeVideoInBackground;
    }

    public boolean isHlsEncryption() {
        return hlsEncryption;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isPlayInBackground() {
        return playInBackground;
    }

    public boolean isRecordInBackground() {
        return recordInBackground;
    }

    public boolean isUsingCatchLiveDelay() {
        return usingCatchLiveDelay;
    }

    public boolean isUsingFirstScreenAcceleration() {
        return usingFirstScreenAcceleration;
    }

    public boolean isUsingHevcAutoSwitch() {
        return usingHevcAutoSwitch;
    }

    public boolean isUsingHttpProxy() {
        return usingHttpProxy;
    }

    public boolean isUsingHttpsProxy() {
        return usingHttpsProxy;
    }

    public boolean isUsingLoopFilter() {
        return usingLoopFilter;
    }

    public boolean isUsingMediaCodec() {
        return usingMediaCodec;
    }

    public boolean isUsingMediaCodecAutoRotate() {
        return usingMediaCodecAutoRotate;
    }

    public boolean isUsingMp4Drm() {
        return usingMp4Drm;
    }

    public boolean isUsingNoneRender() {
        return usingNoneRender;
    }

    public boolean isUsingOpenSLES() {
        return usingOpenSLES;
    }

    public boolean isUsingProbe() {
        return usingProbe;
    }

    public boolean isUsingSocks4() {
        return usingSocks4;
    }

    public boolean isUsingSocks5() {
        return usingSocks5;
    }

    public boolean isUsingSurfaceRender() {
        return usingSurfaceRender;
    }

    public boolean isUsingTextureMediaPlayer() {
        return usingTextureMediaPlayer;
    }

    public boolean isUsingTextureRender() {
        return usingTextureRender;
    }

    public boolean isUsingTimeout() {
        return usingTimeout;
    }
}
