/*
 * Passes the question straight to CodecSupportChecker, giving decoder code one entry point for it.
 */
package com.renvavan.mediaplayer.sdk.core.utils.decoder;

import com.renvavan.mediaplayer.sdk.internal.util.device.CodecSupportChecker;

/**
 * Whether the device has a hardware HEVC decoder.
 */
public final class HevcSupportProbe {
    private HevcSupportProbe() {
    }

    public static boolean isHevcSupported() {
        return CodecSupportChecker.isHevcHardwareSupported();
    }
}
