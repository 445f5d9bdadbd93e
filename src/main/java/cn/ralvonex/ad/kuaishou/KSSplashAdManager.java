/*
 * Loads a splash ad at SPLASH_AD_ID, adds its view to a FrameLayout supplied by the caller and
 * forwards the ad's events to a SplashAdListener. loadSplashAd requests the ad. When the ad
 * arrives, getView builds its view with an interaction listener that turns ad events into the
 * listener's onClicked, onShown, onClosed and onFailed calls.
 */
package cn.ralvonex.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.SplashAdExtraData;

public class KSSplashAdManager {
    private static final String TAG = "KSSplashAdManager";

    /**
     * The normal end of the ad and a skip both call onClosed, so the listener cannot tell them
     * apart; download dialog events are only logged.
     */
    private static View getView(Context context, KsSplashScreenAd mSplashScreenAd, SplashAdListener listener) {
        return mSplashScreenAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked@getView");
                listener.onClicked();
            }

            @Override
            public void onDownloadTipsDialogShow() {
                Log.d(TAG, "onDownloadTipsDialogShow@getView");
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
                Log.d(TAG, "onDownloadTipsDialogDismiss@getView");
            }

            @Override
            public void onDownloadTipsDialogCancel() {
                Log.d(TAG, "onDownloadTipsDialogCancel@getView");
            }

            @Override
            public void onAdShowStart() {
                Log.e(TAG, "onAdShowStart@getView");
                listener.onShown();
            }

            @Override
            public void onAdShowEnd() {
                Log.d(TAG, "onAdShowEnd@getView");
                listener.onClosed();
            }

            @Override
            public void onAdShowError(int code, String extra) {
                Log.d(TAG, "onAdShowError@getView");
                listener.onFailed(code, extra);
            }

            @Override
            public void onSkippedAd() {
                Log.d(TAG, "onSkippedAd@getView");
                listener.onClosed();
            }
        });
    }

    public static void loadSplashAd(Context context, FrameLayout startAdView, SplashAdListener listener) {
        Log.d(TAG, "loadSplashAd: SDK Version " + KsAdSDK.getSDKVersion());

        KsLoadManager manager = KsAdSDK.getLoadManager();
        // Without a load manager, the listener is told the load failed.
        if (manager == null) {
            listener.onFailed(-1, "KsLoadManager is null");
            return;
        }
        final long mPosId = KSAdPlace.SPLASH_AD_ID;
        // Both screen sizes pass through ContextUtils.px2dip, and 60 is subtracted from the height
        // result; if px2dip returns 780 for the height, the scene asks for 720.
        final int width = ContextUtils.px2dip(context, ContextUtils.getWidth(context));
        final int height = ContextUtils.px2dip(context, ContextUtils.getHeight(context)) - 60;
        SplashAdExtraData mSplashAdExtraData = new SplashAdExtraData();
        mSplashAdExtraData.setDisableShakeStatus(false);
        // 获取广告流程
        manager.loadSplashScreenAd(new KsScene.Builder(mPosId)
                        .needShowMiniWindow(false)
                        .setSplashExtraData(mSplashAdExtraData)
                        .width(width)
                        .height(height)
                        .build(),
                new KsLoadManager.SplashScreenAdListener() {

                    // The number of ads the request returned is not used.
                    @Override
                    public void onRequestResult(int adNumber) {
                    }

                    // Load errors reach the listener with the SDK's code and message unchanged.
                    @Override
                    public void onError(int code, String msg) {
                        Log.d(TAG, "onError@loadSplashAd: " + code + "/" + msg);
                        listener.onFailed(code, msg);
                    }

                    @Override
                    public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                        Log.e(TAG, "onSplashScreenAdLoad");
                        // A null ad or a null view ends the load with no callback, so the caller
                        // hears neither onLoaded nor onFailed.
                        if (ksSplashScreenAd == null) {
                            return;
                        }
                        View view = KSSplashAdManager.getView(context, ksSplashScreenAd, listener);
                        if (view == null) {
                            return;
                        }
                        // The view is added before onLoaded is called, so the listener already
                        // sees the ad in the container; onLoaded receives null, not the ad.
                        startAdView.addView(view);
                        listener.onLoaded(null);
                    }
                });
    }
}
