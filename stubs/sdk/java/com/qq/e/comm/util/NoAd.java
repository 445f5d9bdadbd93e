/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Posts the "no ad" answer to the main thread, as the SDK answers after its request. */
public final class NoAd {
    private NoAd() {
    }

    public static AdError error() {
        return AdError.noAd();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
