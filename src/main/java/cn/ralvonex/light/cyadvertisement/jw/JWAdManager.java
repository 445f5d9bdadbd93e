/*
 * Shows a JW splash ad over an activity and starts the SDK lazily on first use. createSplashAd
 * calls initSDK while isInit is false. It returns false if startup still did not happen, which is
 * the case when BaseAD.hasPermission rejects the context. Otherwise it builds a SplashAD whose
 * callbacks all move to the UI thread before touching views or the listener. It then attaches a
 * PendingIntent that opens WebViewActivity and returns true. isInit is static, so one successful
 * start covers every later call in the process.
 */
package cn.ralvonex.light.cyadvertisement.jw;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.light.cyadvertisement.SplashAdStateListener;
import cn.ralvonex.light.ui.WebViewActivity;

import com.by.kp.BaseAD;
import com.by.kp.SdkConfig;
import com.by.kp.SdkContext;
import com.by.kp.SplashAD;
import com.by.kp.listener.SplashADListener;

public class JWAdManager {

    // 开屏广告位ID
    public static final String JW_AD_SPLASH = "410938";
    /**
     * Set only by initSDK after SdkContext.init returns, and never set back to false.
     */
    private static boolean isInit;

    /**
     * 显示开屏
     *
     * @param activity            开屏广告会覆盖展示在当前Activity
     * @param adContainer         开屏广告容器
     * @param skipContainer       跳过按钮，广告展示时显示
     * @param mListener           事件监听
     * @return SDK未初始化时返回false*/
    public static boolean createSplashAd(final Activity activity, ViewGroup adContainer, View skipContainer, final SplashAdStateListener mListener) {
        // The state is checked twice. The first check triggers the lazy start, and the second
        // catches the case where initSDK skipped the start because the permission check failed, so
        // no ad is built before SdkContext.init.
        if (!isInit) {
            initSDK(activity);
        }
        if (!isInit) {
            return isInit;
        }
        // The SDK renders into adContainer. skipContainer keeps whatever visibility the caller
        // gave it until onADPresent makes it visible.
        SplashAD ad = new SplashAD(activity, adContainer, skipContainer, JW_AD_SPLASH, new SplashADListener() {
            @Override
            public void onADPresent() {
                // Every callback in this listener posts its work through runOnUiThread, so the
                // SplashAdStateListener is always notified on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        skipContainer.setVisibility(View.VISIBLE);

                        if (mListener != null) {
                            mListener.notifyShow();
                        }
                    }
                });
            }

            @Override
            public void onADLoadFail(int err) {

                // A load failure and onNoAD both end in notifyNoAd with their error codes dropped,
                // so the listener cannot tell them apart.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.notifyNoAd();
                        }
                    }
                });
            }

            @Override
            public void onADClicked() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.notifyAdClicked();
                        }
                    }
                });
            }

            @Override
            public void onADTick(final long millisUntilFinished) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.notifyAdTick(millisUntilFinished);
                        }
                    }
                });
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADDismissed() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.notifyDismiss();
                        }
                    }
                });
            }

            @Override
            public void onNoAD(int errCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.notifyNoAd();
                        }
                    }
                });
            }
        }, 0);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // replace its extras instead of creating new ones.
        Intent targetIntent = new Intent(activity, WebViewActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ad.setPendingIntent(pendingIntent);

        // true only means the request was set up. A missing ad is reported later through
        // notifyNoAd.
        return true;
    }

    /**
     * The flag is checked again under the class lock, so concurrent first calls run
     * SdkContext.init at most once.
     */
    private static void initSDK(Context context) {
        if (!isInit) {

            synchronized (JWAdManager.class) {
                /**
                 * 检测基础权限
                 */
                if (!isInit && BaseAD.hasPermission(context)) {
                    /**
                     * 初始化SDK
                     */
                    SdkConfig cc = new SdkConfig.Builder()
                        .setAppId("YOUR_APP_ID")
                        .setAppSecret("YOUR_APP_SECRET")
                        .setApiHostUrl("http://g1.api.idsie.com/api.htm")
                        .build();
                    // If hasPermission returned false, this block is skipped, isInit stays false
                    // and the next createSplashAd call tries again.
                    SdkContext.init(context, cc);
                    isInit = true;
                }
            }
        }
    }
}
