/*
 * Receives player state changes; onMediaInfo and onMediaError carry the player's what and extra
 * codes.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Told what the player does.
 */
public interface MediaEventsListener {
    void onMediaPrepared();

    void onMediaStart();

    void onMediaPause();

    void onMediaCompletion();

    void onMediaBufferingStart();

    void onMediaBufferingEnd();

    void onMediaInfo(int what, int extra);

    void onMediaError(int what, int extra);
}
