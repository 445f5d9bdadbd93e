/*
 * Shows a full-screen GDT splash ad in a given container and forwards its lifecycle to a
 * SplashAdStateListener. addSplashAd makes the container visible, then fetches and shows the ad in
 * one SDK call. Each callback logs and then calls the matching notify method, but only when a
 * listener was supplied.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.cyadvertisement.SplashAdStateListener;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通 开屏广告资源控制显示类
 */
public class GDTSplashAdManager {

    private static final String TAG = "GDTSplashAdManager";

    private final Context mContext;
    private final ViewGroup mContainer;
    /**
     * Assigned before fetchAndShowIn runs, so the onADLoaded callback can read it.
     */
    private SplashAD splashAD;

    private final SplashAdStateListener mListener;

    public GDTSplashAdManager(Context context, ViewGroup adContainer, SplashAdStateListener splashAdStateListener) {
        this.mContext = context;
        this.mContainer = adContainer;
        this.mListener = splashAdStateListener;
    }

    public void addSplashAd() {
        // Nothing in this class hides the container again, not even on onNoAD or onADDismissed.
        mContainer.setVisibility(View.VISIBLE);

        splashAD = new SplashAD(mContext, "2072637136777945", new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "addSplashAd#onADDismissed");
                if (mListener != null) {
                    mListener.notifyDismiss();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "addSplashAd#onNoAD#adError=" + adError);
                if (mListener != null) {
                    mListener.notifyNoAd();
                }
            }

            @Override
            public void onADPresent() {
                Log.d(TAG, "addSplashAd#onADPresent");
                if (mListener != null) {
                    mListener.notifyShow();
                }
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "addSplashAd#onADClicked");
                if (mListener != null) {
                    mListener.notifyAdClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "addSplashAd#onADTick");
                if (mListener != null) {
                    mListener.notifyAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // The download confirmation listener is attached only after a load, and only when
                // DownloadConfirmHelper.USE_CUSTOM_DIALOG is true.
                if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                    splashAD.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                }
            }
        });
        // There is no separate show step: the ad appears as soon as the SDK has fetched it.
        splashAD.fetchAndShowIn(mContainer);
    }
}
