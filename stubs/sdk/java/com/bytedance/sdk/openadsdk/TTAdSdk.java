/* Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: it loads no ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    /** Initialises at once; every later load answers "no ad". */
    public static TTAdManager init(Context context, TTAdConfig config, InitCallback callback) {
        // The config is ignored here, whereas Pangle's init uses its app id.
        if (callback != null) {
            callback.success();
        }
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
