/* Stand-in for the BeiZi fusion ad SDK (com.beizi.fusion), which no registry serves: it loads no ad. */
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    public static final int NO_AD = 3001;

    public interface SplashClickEyeListener {
        void isSupportSplashClickEye(boolean support);

        void onSplashClickEyeAnimationFinish();
    }

    private final AdListener listener;

    public SplashAd(Context context, View skipView, String adUnitId, AdListener listener, long timeout) {
        this.listener = listener;
    }

    /**
     * Always posts onAdFailedToLoad(3001) to the main thread and ignores the sizes, where BeiZi's
     * SplashAd requests an ad.
     */
    public void loadAd(int widthDp, int heightDp) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(NO_AD));
        }
    }

    /** Nothing loaded, so nothing shows. */
    public void show(ViewGroup container) {
    }

    public void setSplashClickEyeListener(SplashClickEyeListener listener) {
    }
}
