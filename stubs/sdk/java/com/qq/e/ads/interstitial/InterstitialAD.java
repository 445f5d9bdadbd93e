/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.NoAd;

public class InterstitialAD {
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final InterstitialADListener l = listener;
        if (l != null) {
            NoAd.post(() -> l.onNoAD(NoAd.error()));
        }
    }

    /** Nothing loaded, so nothing shows. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
