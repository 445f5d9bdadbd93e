/*
 * Thin wrapper over one private SharedPreferences file: each method opens the preferences by name
 * and reads or writes a single key. Because writes go through apply, they are visible in memory at
 * once and saved to disk in the background.
 */
package com.renvavan.mediaplayer.sdk.core.utils.decoder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK remembers about HEVC decoding on this device: the decoder state per kind
 * (0 = preferred decoder, 1 = hardware decoding result; -1 unknown, 1 works, 2 fails), the count
 * of hardware decoding failures, and whether the device was probed and its result reported.
 */
public final class DecoderConfig {
    private static final String PREFS = "cnc_decoder_config";

    private DecoderConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getDecoderState(Context context, int kind) {
        // The key includes the kind, so kind 1 reads decoder_state_1; a kind that was never
        // written gives -1.
        return prefs(context).getInt("decoder_state_" + kind, -1);
    }

    public static void setDecoderState(Context context, int state, int kind) {
        // Every state write also sets probed, so isProbed turns true after the first
        // setDecoderState of either kind.
        prefs(context).edit().putInt("decoder_state_" + kind, state).putBoolean("probed", true).apply();
    }

    public static boolean isProbed(Context context) {
        return prefs(context).getBoolean("probed", false);
    }

    public static int getFailedTimes(Context context) {
        return prefs(context).getInt("failed_times", 0);
    }

    public static void increaseFailedTimes(Context context) {
        // Reads the count and writes it back plus one, so 2 becomes 3; a fresh install starts at
        // 0, so the first failure stores 1.
        prefs(context).edit().putInt("failed_times", getFailedTimes(context) + 1).apply();
    }

    public static void clearFailedTimes(Context context) {
        prefs(context).edit().putInt("failed_times", 0).apply();
    }

    public static boolean isReported(Context context) {
        return prefs(context).getBoolean("reported", false);
    }

    public static void setReported(Context context) {
        prefs(context).edit().putBoolean("reported", true).apply();
    }
}
