/*
 * Static state behind the class lock: init clears the fetched flag, fetchConfig sets it and writes
 * an info log line, and reportDecodeResult records the last result and logs it through Logger.
 */
package com.renvavan.mediaplayer.sdk.core.utils.hevc;

import android.content.Context;

import com.renvavan.mediaplayer.sdk.core.utils.log.Logger;

/**
 * The HEVC switch settings the ChinaNetCenter server gives, and the decoding results reported back
 * (1 = hardware decoding works, 2 = it fails). No such server is configured here: the settings stay
 * at their defaults and results are only logged.
 */
public class HevcServerConfig {
    private static final String TAG = "HevcServerConfig";
    private static boolean fetched;
    private static int lastReportedResult;

    public static synchronized void init() {
        fetched = false;
    }

    public static synchronized void fetchConfig(Context context) {
        fetched = true;
        Logger.info(TAG, "no HEVC config server configured; defaults kept");
    }

    /**
     * Any int is recorded, and each call overwrites the previous result.
     */
    public static synchronized void reportDecodeResult(int result) {
        lastReportedResult = result;
        Logger.info(TAG, "HEVC decode result: " + result);
    }
}
