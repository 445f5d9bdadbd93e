/*
 * Fetches and shows a 广点通 splash ad in the given container and forwards the SDK's callbacks to a
 * SplashAdListener. Clicks, countdown ticks, dismissal, failure and load are passed on as
 * onClicked, onTick, onClosed, onFailed and onLoaded(null). Exposure and present are only logged.
 */
package cn.ralvonex.ad.gdt;

import android.content.Context;
import android.widget.FrameLayout;

import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.log.Log;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import io.reactivex.annotations.NonNull;

/**
 * 描    述：广点通开屏广告类
 */
public class GDTSplashAdManager {
    private final static String TAG = "GDTSplashAdManager";
    public static void loadSplashAd(@NonNull final Context context, @NonNull final FrameLayout adsContainer,
                                    @NonNull final SplashAdListener listener) {
        // Always uses SPLASH_AD_CODE; TEST_SPLASH_AD_CODE is not referenced here.
        SplashAD splashAD = new SplashAD(context, GDTAdPlace.SPLASH_AD_CODE, new SplashADListener() {
            @Override
            public void onADExposure() {
                Log.d(TAG, "onADExposure@loadSplashAd");
            }

            @Override
            public void onADPresent() {
                Log.d(TAG, "onADPresent@loadSplashAd");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked@loadSplashAd");
                listener.onClicked();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // Passes the remaining countdown in milliseconds straight through, so the caller
                // can show the time left.
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onADDismissed() {
                Log.d(TAG, "onADDismissed@loadSplashAd");
                listener.onClosed();
            }

            @Override
            public void onNoAD(AdError adError) {
                // The listener is told of the failure before the error is logged.
                listener.onFailed();
                Log.d(TAG, "onNoAD@loadSplashAd: " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.e(TAG, "onADLoaded@loadSplashAd： " + expireTimestamp);
                listener.onLoaded(null);
            }
        });
        splashAD.fetchAndShowIn(adsContainer);
    }
}
