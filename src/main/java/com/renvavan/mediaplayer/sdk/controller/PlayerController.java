/*
 * Adds fullscreen switching (optionally with an orientation), quality changes by a quality string,
 * and next-episode playback to the video view controller contract.
 */
package com.renvavan.mediaplayer.sdk.controller;

import com.renvavan.mediaplayer.sdk.lib.videoview.VideoViewController;

public interface PlayerController extends VideoViewController {

    void setFullscreen(boolean fullscreen);

    void setFullscreen(boolean fullscreen, int orientation);

    void changeVideoQuality(String quality);

    void playNextEpisode();

}
