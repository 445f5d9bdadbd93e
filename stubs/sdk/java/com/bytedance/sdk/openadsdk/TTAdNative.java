/* Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: it loads no ad. */
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Every load answers onError(NO_AD) on the main thread. */
public class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        TTAdConstant.post(() -> listener.onError(TTAdConstant.NO_AD, TTAdConstant.NO_AD_MSG));
    }

    /**
     * The timeout is ignored, whereas Pangle's loader gives up after it and calls onTimeout, which
     * this stub never calls.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        loadSplashAd(slot, listener);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        TTAdConstant.post(() -> listener.onError(TTAdConstant.NO_AD, TTAdConstant.NO_AD_MSG));
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        TTAdConstant.post(() -> listener.onError(TTAdConstant.NO_AD, TTAdConstant.NO_AD_MSG));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        TTAdConstant.post(() -> listener.onError(TTAdConstant.NO_AD, TTAdConstant.NO_AD_MSG));
    }
}
