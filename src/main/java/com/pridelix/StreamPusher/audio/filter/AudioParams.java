/*
 * Describes a PCM format, and the constructor derives the sample-format code and the
 * channel-layout mask from byte width and channel count through the static helpers. The fields are
 * public and mutable, so changing byteWidth or channelNum later leaves the derived fields as they
 * were.
 */
package com.pridelix.StreamPusher.audio.filter;

/**
 * The PCM format of an audio stream.
 */
public class AudioParams {
    public static final int SAMPLE_FMT_U8 = 0;
    public static final int SAMPLE_FMT_S16 = 1;
    public static final int SAMPLE_FMT_S32 = 2;
    public static final long CHANNEL_LAYOUT_MONO = 0x4;
    public static final long CHANNEL_LAYOUT_STEREO = 0x3;

    public int sampleRate;
    public int channelNum;
    public int byteWidth;
    public int sampleFormat;
    public long channelLayout;

    public AudioParams(int sampleRate, int channelNum, int byteWidth) {
        this.sampleRate = sampleRate;
        this.channelNum = channelNum;
        this.byteWidth = byteWidth;
        this.sampleFormat = sampleFormatFor(byteWidth);
        this.channelLayout = channelLayoutFor(channelNum);
    }

    /**
     * Only 1 and 4 are mapped specially; every other width, whether 2, 3 or 0, falls to S16.
     */
    public static int sampleFormatFor(int byteWidth) {
        switch (byteWidth) {
            case 1:
                return SAMPLE_FMT_U8;
            case 4:
                return SAMPLE_FMT_S32;
            default:
                return SAMPLE_FMT_S16;
        }
    }

    /**
     * Only exactly one channel gives the mono mask; 2, 6 or 0 channels all give the stereo mask.
     */
    public static long channelLayoutFor(int channelNum) {
        return channelNum == 1 ? CHANNEL_LAYOUT_MONO : CHANNEL_LAYOUT_STEREO;
    }

    /**
     * Compares rate, channels and width only, not the derived format or layout; a null argument
     * gives false.
     */
    public boolean sameAs(AudioParams other) {
        return other != null && sampleRate == other.sampleRate && channelNum == other.channelNum
                && byteWidth == other.byteWidth;
    }
}
