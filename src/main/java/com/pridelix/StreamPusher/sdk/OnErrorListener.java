/*
 * The stream pusher SDK facade (com.pridelix.StreamPusher.sdk). What it drives (camera, encoders,
 * RTMP publisher) is not here: a plain stand-in that keeps its configuration and state and streams
 * nothing; a push that is asked for fails through the error listener.
 */
package com.pridelix.StreamPusher.sdk;

/**
 * Receives an error code as what, plus a text; SPManager.startPushStream calls it on the main
 * thread.
 */
public interface OnErrorListener {
    void onError(int what, String msg);
}
