/*
 * The stream pusher SDK facade (com.pridelix.StreamPusher.sdk). What it drives (camera, encoders,
 * RTMP publisher) is not here: a plain stand-in that keeps its configuration and state and streams
 * nothing; a push that is asked for fails through the error listener.
 */
package com.pridelix.StreamPusher.sdk;

/** The push configuration; each setter returns the config for chaining. */
public class SPConfig {
    /**
     * Fields without an initializer start at null, 0 or false; fps, resolution, ratio and the two
     * has-flags carry the defaults shown.
     */
    private String rtmpUrl;
    private SPSurfaceView surfaceView;
    private int cameraId;
    private int encoderMode;
    private int fps = 24;
    private int videoBitrate;
    private boolean autoBitrate;
    private SPManager.VideoResolution videoResolution = SPManager.VideoResolution.VIDEO_RESOLUTION_540P;
    private SPManager.VideoRatio videoRatio = SPManager.VideoRatio.RATIO_16_9;
    private String appId;
    private String authKey;
    private boolean hasVideo = true;
    private boolean hasAudio = true;
    private boolean cameraManualFocusMode;

    /**
     * The URL is stored as given; null or malformed values are not rejected.
     */
    public SPConfig setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        return this;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    /**
     * The view is kept by reference.
     */
    public SPConfig setSurfaceView(SPSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        return this;
    }

    public SPSurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Any int is accepted; the id is not checked against the device's cameras.
     */
    public SPConfig setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public int getCameraId() {
        return cameraId;
    }

    public SPConfig setEncoderMode(int encoderMode) {
        this.encoderMode = encoderMode;
        return this;
    }

    public int getEncoderMode() {
        return encoderMode;
    }

    /**
     * No range is checked; zero or negative rates are stored as given.
     */
    public SPConfig setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Stored as given, with no clamp to the chosen resolution's min and max bitrate.
     */
    public SPConfig setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
        return this;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public SPConfig setAutoBitrate(boolean autoBitrate) {
        this.autoBitrate = autoBitrate;
        return this;
    }

    public boolean isAutoBitrate() {
        return autoBitrate;
    }

    /**
     * Resolution and ratio are always set together; either may be null, and null replaces the
     * default.
     */
    public SPConfig setVideoResolution(SPManager.VideoResolution resolution, SPManager.VideoRatio ratio) {
        this.videoResolution = resolution;
        this.videoRatio = ratio;
        return this;
    }

    public SPManager.VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public SPManager.VideoRatio getVideoRatio() {
        return videoRatio;
    }

    /**
     * Both values are set in one call, and neither is checked.
     */
    public SPConfig setAppIdAndAuthKey(String appId, String authKey) {
        this.appId = appId;
        this.authKey = authKey;
        return this;
    }

    public SPConfig setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
        return this;
    }

    public SPConfig setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
        return this;
    }

    /**
     * Package-private, so from outside the package the focus mode changes only through a class in
     * this package, such as SPManager.cameraManualFocusMode, which passes manual == 1.
     */
    SPConfig setCameraManualFocusMode(boolean manual) {
        this.cameraManualFocusMode = manual;
        return this;
    }

    public boolean isCameraManualFocusMode() {
        return cameraManualFocusMode;
    }
}
