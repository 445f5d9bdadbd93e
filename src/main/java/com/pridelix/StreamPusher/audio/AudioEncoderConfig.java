/*
 * Plain mutable holder of the three encoder settings; the constructor only stores them and checks
 * no range, so zero or negative values pass through unchanged.
 */
package com.pridelix.StreamPusher.audio;

/**
 * The audio encoding: sample rate (Hz), channels and bit rate (bit/s).
 */
public class AudioEncoderConfig {
    public int sampleRate;
    public int channels;
    public int bitRate;

    public AudioEncoderConfig(int sampleRate, int channels, int bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
    }
}
