/*
 * The stream pusher SDK facade (com.pridelix.StreamPusher.sdk). What it drives (camera, encoders,
 * RTMP publisher) is not here: a plain stand-in that keeps its configuration and state and streams
 * nothing; a push that is asked for fails through the error listener.
 */
package com.pridelix.StreamPusher.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridelix.StreamPusher.PusherContext;

/**
 * All state is static and shared across the process; no method synchronizes, so the fields are
 * plain shared variables for every thread that calls in.
 */
public final class SPManager {
    /** The error a push start answers: there is no camera, encoder or publisher here. */
    public static final int ERROR_PUSH_UNAVAILABLE = 3301;

    public enum VideoResolution {
        /**
         * Each pair is a min and a max bitrate, with the max always twice the min; for 540P that
         * is 600 * 1024 = 614400 and 1200 * 1024 = 1228800.
         */
        VIDEO_RESOLUTION_360P(400 * 1024, 800 * 1024),
        VIDEO_RESOLUTION_480P(500 * 1024, 1000 * 1024),
        VIDEO_RESOLUTION_540P(600 * 1024, 1200 * 1024),
        VIDEO_RESOLUTION_720P(800 * 1024, 1600 * 1024);

        private final int minBitrate;
        private final int maxBitrate;

        VideoResolution(int minBitrate, int maxBitrate) {
            this.minBitrate = minBitrate;
            this.maxBitrate = maxBitrate;
        }

        public int getMinBitrate() {
            return minBitrate;
        }

        public int getMaxBitrate() {
            return maxBitrate;
        }
    }

    public enum VideoRatio {
        RATIO_16_9, RATIO_4_3
    }

    public enum FilterType {
        NONE, BEAUTYG
    }

    /** What the pusher is doing. */
    public static class PushState {
        public boolean isPushing;
        public boolean isSupportFlash;
        public boolean isFlashing;
        public boolean isMute;
        public boolean audioLoopActive;
    }

    public interface OnStateListener {
        void onState(int what, String msg);
    }

    /**
     * Starts as a fresh SPConfig with its defaults; init and setConfig replace the whole object
     * instead of copying into it.
     */
    private static SPConfig config = new SPConfig();
    /**
     * One shared object: getPushState hands out this instance, so callers see later changes made
     * by muteMic, switchAudioLoop and stopPushStream.
     */
    private static final PushState state = new PushState();
    private static OnErrorListener errorListener;
    private static OnStateListener stateListener;
    private static FilterType filter = FilterType.NONE;

    private SPManager() {
    }

    public static void init(Context context, SPConfig spConfig) {
        // context must not be null, since its application context is read first; storing the
        // application context keeps the static holder from holding on to an activity.
        PusherContext.context = context.getApplicationContext();
        // A null config keeps the current one instead of clearing it.
        if (spConfig != null) {
            config = spConfig;
        }
    }

    public static SPConfig getConfig() {
        return config;
    }

    public static boolean setConfig(SPConfig spConfig) {
        if (spConfig == null) {
            return false;
        }
        config = spConfig;
        return true;
    }

    public static PushState getPushState() {
        return state;
    }

    public static void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public static void setOnStateListener(OnStateListener listener) {
        stateListener = listener;
    }

    /** Nothing can be pushed here: the error listener hears why and the answer is false. */
    public static boolean startPushStream() {
        // The listener is read once into a local, so a later setOnErrorListener call cannot change
        // which listener the posted task calls.
        final OnErrorListener l = errorListener;
        if (l != null) {
            // Posting to the main looper delivers the error on the main thread after this method
            // has already returned false, even when it is called from the main thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> l.onError(ERROR_PUSH_UNAVAILABLE, "stream pushing is not available"));
        }
        return false;
    }

    public static boolean stopPushStream() {
        state.isPushing = false;
        return true;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** No camera: nothing to switch or flash. */
    public static boolean switchCamera() {
        return false;
    }

    public static void flipCamera() {
    }

    public static boolean flashCamera(int on) {
        return false;
    }

    public static boolean muteMic(int mute) {
        // Only 1 mutes; 0, 2 or -1 all unmute.
        state.isMute = mute == 1;
        return true;
    }

    public static void cameraManualFocusMode(int manual) {
        // Writes into the current config object; if setConfig later swaps in another config, the
        // flag stays with the old one.
        config.setCameraManualFocusMode(manual == 1);
    }

    public static void switchAudioLoop(int on) {
        // Same rule as muteMic: only 1 turns the loop on.
        state.audioLoopActive = on == 1;
    }

    public static void switchFilter(FilterType type) {
        filter = type;
    }
}
