/*
 * Wraps the com.beizi.fusion splash ad: loadSplashAd builds a SplashAd for the fixed SPLASH_ID,
 * starts loading at the given width and a height reduced by 60, and passes each SDK event on to
 * the app's SplashAdListener after logging it. When loading succeeds, the ad is shown in the
 * caller's container before the listener receives onLoaded. The SplashAd is kept in a field so the
 * load callback can show it.
 */
package cn.ralvonex.ad.beizis;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import cn.ralvonex.ad.cy.SplashAdListener;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;

public class BeiZisManager {

    public static final String APP_ID = "YOUR_BEIZI_APP_ID";
    private static final String TAG = "BeiZisManager";

    public static final String SPLASH_ID = "104440"; /*开屏广告ID*/

    /**
     * Replaced on every loadSplashAd call, and the callbacks read this field rather than a local,
     * so a load callback shows whichever SplashAd was created last.
     */
    private SplashAd splashAd = null;

    public void loadSplashAd(Context mContext, final FrameLayout container, int screenWidth, int screenHeight, final SplashAdListener listener, int fetchDelay) {
        splashAd = new SplashAd(mContext, null, SPLASH_ID, new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onAdFailedToLoad:" + errorCode);
                listener.onFailed(errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
                // The field is assigned only after the SplashAd constructor returns, so this check
                // skips show if the SDK calls back before that.
                if (splashAd != null){
                    splashAd.show(container);
                }
                listener.onLoaded(null);
            }

            @Override
            public void onAdShown() {
                Log.i(TAG, "onAdShown");
                listener.onShown();
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "onAdClick");
                listener.onClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");
                listener.onClosed();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                Log.i(TAG, "onAdTick millisUnitFinished == " + millisUntilFinished);
                listener.onTick(millisUntilFinished);
            }

        }, fetchDelay);

        // The requested height is 60 less than the given height, e.g. 1920 becomes 1860; the width
        // is passed unchanged.
        splashAd.loadAd(screenWidth, screenHeight - 60);

        splashAd.setSplashClickEyeListener(new SplashAd.SplashClickEyeListener() {
            @Override
            public void isSupportSplashClickEye(boolean isSupport) {
                Log.i(TAG, "isSupportSplashClickEye isSupport == " + isSupport);
            }

            @Override
            public void onSplashClickEyeAnimationFinish() {
                Log.i("BeiZisDemo", "onSplashClickEyeAnimationFinish");
            }
        });
    }

}
