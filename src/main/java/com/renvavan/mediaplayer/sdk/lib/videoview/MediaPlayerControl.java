/*
 * The operations a player view offers its controls: playback and seeking, the aspect-ratio mode,
 * choosing tracks by channel, and file recording. A recording can be stopped as a blocking call,
 * asynchronously or instantly.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * What a player view offers its controls: playback, aspect ratio, tracks and file recording.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    void restart();

    void reconnect();

    void closePlayer();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    int getBufferPercentage();

    long getCachedDuration();

    int toggleAspectRatio();

    void setAspectRatio(int aspectRatio);

    void selectTrack(int channel);

    void deselectTrack(int channel);

    boolean startFileRecoding(String path, String format);

    boolean startFileRecoding(String path, String format, int channelMode);

    boolean stopFileRecoding();

    void stopFileRecodingAsync();

    boolean stopFileRecodingInstant();

    boolean isFileRecoding();

    boolean isFileRecodingStoping();

    int getFileRecodingCurrentDuration();
}
