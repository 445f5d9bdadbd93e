/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: it loads no ad. */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static KsLoadManager loadManager;

    /**
     * In this stub init ignores the context and config and always returns true; the SDK sets
     * itself up from the config.
     */
    public static synchronized boolean init(Context context, SdkConfig config) {
        loadManager = new KsLoadManager();
        return true;
    }

    /** Null before init, as in the SDK. */
    public static synchronized KsLoadManager getLoadManager() {
        return loadManager;
    }

    public static String getSDKVersion() {
        return "0.0.0-stand-in";
    }
}
