/*
 * Wraps a single click URL into an array and forwards the URLs with their touch macros to
 * AdRequester.sendTrackings.
 */
package com.ads.sdk.util;

import com.by.kp.e.TouchMacros;

/**
 * Reports a click to the ad's click tracking URLs, with the touch macros filled in.
 */
public class ClickReporter {

    public static void report(String url, TouchMacros macros) {
        // A null URL is dropped. The array overload passes its input on without a check.
        if (url != null) {
            report(new String[]{url}, macros);
        }
    }

    public static void report(String[] urls, TouchMacros macros) {
        com.by.kp.request.AdRequester.sendTrackings(urls, macros);
    }
}
