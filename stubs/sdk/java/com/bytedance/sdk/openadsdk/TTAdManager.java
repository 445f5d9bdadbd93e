/* Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: it loads no ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public String getSDKVersion() {
        return "0.0.0-stand-in";
    }

    /**
     * Requests no permission here, unlike Pangle's manager.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
