/*
 * Callback with a single no-argument onFinish hook.
 */
package com.renvavan.mediaplayer.sdk.internal.report;

public interface ReportCallback {
    void onFinish();
}
