/*
 * A single callback that receives each status code with its message text.
 */
package com.renvavan.mediaplayer.sdk.lib.videoview;

/**
 * Told each SDK status code with its message.
 */
public interface StatusCodeListener {
    void onStatusCodeEvent(int code, String message);
}
