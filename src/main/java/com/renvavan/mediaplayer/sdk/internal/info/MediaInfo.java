/*
 * Holds media properties read from a player: the video and audio codec names, the audio sample
 * rate, and the video frame rate stored as an integer fraction. The reader in this package fills
 * these values through setters, and callers read them back through getters. Strings that are never
 * set stay null, and numbers stay 0.
 */
package com.renvavan.mediaplayer.sdk.internal.info;

public class MediaInfo {
    private String audioCodec;



    /**
     * The frame rate is kept as a numerator and a denominator, so a rate such as 30000/1001 stays
     * exact until getFps divides it.
     */
    private int fpsNum;
    private int fpsDen;
    public MediaInfo() {
    }



    private String videoCodec;

    public String getAudioCodec() {

        return audioCodec;
    }


    /**
     * Divides only when both parts are positive, so a missing or zero part gives 0 instead of
     * Infinity or NaN; 30000 over 1001 gives about 29.97, while 25 over 0 gives 0.
     */
    public float getFps() {
        if (fpsNum > 0 && fpsDen > 0) {
            return (float) fpsNum / fpsDen;
        }
        return 0;
    }



    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    private int audioSampleRate;

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setAudioCodecLongName(String audioCodecLongName) {

    }


    public void setAudioProfile(String audioProfile) {

    }

    public void setAudioStreamIndex(int audioStreamIndex) {

    }

    public void setAudioLanguage(String audioLanguage) {
    }

    public void setBitrate(long bitrate) {
    }

    public void setAudioChannelLayout(long audioChannelConfig) {

    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setContainerFormat(String containerFormat) {

    }

    public void setFpsDen(int fpsDen) {
        this.fpsDen = fpsDen;
    }

    public void setFpsNum(int fpsNum) {
        this.fpsNum = fpsNum;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;

    }

    public void setVideoPixelFormat(String videoPixelFormat) {

    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoCodecLongName(String videoCodecLongName) {

    }

    public void setVideoLanguage(String language) {

    }

    public void setVideoProfile(String videoProfile) {

    }

    public void setVideoStreamIndex(int videoStreamIndex) {

    }
}
