package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * The controller of a player view (its UI controls); PlayerController adds the full-screen,
 * quality and episode actions.
 */
public interface VideoViewController {
}
