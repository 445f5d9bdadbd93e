/* Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: it loads no ad. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdConstant {
    /** The error code the stand-in answers every request with: no ad. */
    public static final int NO_AD = 20001;
    public static final String NO_AD_MSG = "no ad";

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
