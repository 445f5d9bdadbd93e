/*
 * Wraps the ad SDK's static setup and load calls so the app can request splash, banner, feed and
 * template ads and get them back through its own listener types. initialize must run first, since
 * only its success callback sets the shared static manager, and every load method returns early
 * (splash reports failure) while that field is null. Slot codes come from ToutiaoAdPlace, and
 * requested sizes are derived from the screen width through ContextUtils pixel and dip
 * conversions. Loaded feed ads and rendered template ads are wrapped in CYAdvertisement objects
 * carrying the caller's ad code and position before being passed to FeedAdListener.onAdLoaded.
 */
package cn.ralvonex.ad.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 穿山甲 SDK 管理器，方便管理
 */
public class ToutiaoAdManager {

    private static final String TAG = ToutiaoAdManager.class.getSimpleName();

    /**
     * Application id given to the SDK config in initialize.
     */
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * 用于穿山甲后台显示
     */
    private static final String APP_NAME = "示例应用_android";

    /**
     * Null until the SDK init success callback assigns it; each load method checks it before use.
     */
    private static TTAdManager mManager;

    /**
     * The app listener hears only of a successful render: click, show and render-failure events
     * are just logged, so a render failure never reaches the caller. On success the rendered view
     * is wrapped by createAdViewHolder and packed, with the current time as load time, into a
     * CYAdvertisement delivered with the caller's index.
     */
    private static void bindAdListener(Context context, final TTNativeExpressAd ad,
                                       final int cyAdCode, final int index,
                                       final FeedAdListener listener) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e(TAG, "onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e(TAG, "onRenderSuccess@bindAdListener: " + width + "/" + height);

                LinearLayout adLayout = createAdViewHolder(context, view);

                CYAdvertisement adv = new CYAdvertisement();
                adv.setId(cyAdCode);
                adv.setLoadTime(System.currentTimeMillis());
                adv.setPartner(2);
                adv.setTTNativeExpressAd(ad);
                adv.setTTAdView(adLayout);
                listener.onAdLoaded(adv, index);
            }
        });
    }

    /**
     * Expects data.get(index) to be a CYAdvertisement holding a template ad and context to be an
     * Activity, as both are cast unchecked. Picking a dislike reason removes that item, destroys
     * its ad and refreshes the adapter; cancel only logs and show does nothing.
     */
    public static void bindDislike(@NonNull Context context,
                                   @NonNull final BaseAdapter adapter,
                                   @NonNull final List<?> data, int index) {
        CYAdvertisement adv = (CYAdvertisement) data.get(index);
        TTNativeExpressAd ad = adv.getTTNativeExpressAd();
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                Log.d(TAG, "点击：" + value + "/" + enforce);
                // The list is shortened before notifyDataSetChanged so the adapter redraws without
                // the disliked item.
                data.remove(index);
                ad.destroy();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "点击取消");
            }

            @Override
            public void onShow() {
            }
        });
    }

    public static void initialize(@NonNull final Context context) {
        // Starts the SDK asynchronously, so loads made before success runs are skipped. The custom
        // controller refuses the SDK location, phone state, Wi-Fi state and external-write access.
        // The fail callback is empty, so a failed init leaves mManager null and every later load
        // stays a no-op.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                // 使用TextureView控件播放视频
                .useTextureView(true)
                .appName(APP_NAME)
                .titleBarTheme(1)
                .directDownloadNetworkType()
                // 允许弹出通知，用于apk下载时，通知栏显示下载进度
                .allowShowNotify(true)
                // 部分检测功能开关：详见 TTCustomController
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }
                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }
                })

                .debug(true)
                .supportMultiProcess(false)
                .build(), new TTAdSdk.InitCallback() {
            /**
             * 初始化失败回调
             */
            @Override
            public void fail(int code, String msg) {
            }

            /**
             * 初始化成功回调，并手动触发权限请求
             */
            @Override
            public void success() {
                // Publishing the manager here is what enables all later load calls.
                mManager = TTAdSdk.getAdManager();

                mManager.requestPermissionIfNecessary(context);

                Log.d(TAG, "Toutiao SDK Version: " + mManager.getSDKVersion());
            }
        });
    }

    public static void loadSplashAd(@NonNull Context context, @NonNull ViewGroup container,
                                    @NonNull final SplashAdListener listener) {
        // Fails at once with code -100 when the SDK is not ready.
        if (null == mManager) {
            listener.onFailed(-100);
            return;
        }

        // Reached only once initialize has succeeded.
        Log.d(TAG, "loadSplashAd", ToutiaoAdManager.class, mManager.getSDKVersion());

        int width = ContextUtils.getWidth(context);
        // Image size is in pixels and express size in dip. If dip2px scales by a density of 3, a
        // 1080x2340 px screen gives 1080x2160 px for the image and 360x720 dip for the express
        // view.
        int height = ContextUtils.getHeight(context) - ContextUtils.dip2px(context, 60);

        // A new native loader is made on every call.
        mManager.createAdNative(context)
                .loadSplashAd(new AdSlot.Builder()
                                .setCodeId(ToutiaoAdPlace.AD_SPLASH)
                                .setSupportDeepLink(true)
                                .setDownloadType(1)
                                .setSplashButtonType(2)
                                .setImageAcceptedSize(width, height)
                                .setExpressViewAcceptedSize(
                                        ContextUtils.px2dip(context, width),
                                        ContextUtils.px2dip(context, height))
                                .build()
                        , new TTAdNative.SplashAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.e(TAG, "onError@loadSplashAd: " + code + "/" + message);
                                // Failures reach the listener in three forms: code -100 when not
                                // initialized, the SDK code with its message here, and no
                                // arguments on timeout.
                                listener.onFailed(code, message);
                            }

                            @Override
                            public void onTimeout() {
                                listener.onFailed();
                            }

                            @Override
                            public void onSplashAdLoad(TTSplashAd ad) {
                                Log.e(TAG, "onSplashAdLoad@loadSplashAd: " + ad);
                                // 设置不用SDK倒计时
                                ad.setNotAllowSdkCountdown();
                                // 设置SplashView的交互监听器
                                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        listener.onClicked();
                                    }

                                    @Override
                                    public void onAdShow(final View view, final int countdown) {
                                        Log.e(TAG, "onAdShow@loadSplashAd: " + countdown);

                                        listener.onShown();

                                        // The countdown given at show time is reported once,
                                        // posted 100 ms later through the view, so it always
                                        // follows onShown.
                                        view.postDelayed(() -> listener.onTick(countdown), 100);
                                    }

                                    @Override
                                    public void onAdSkip() {
                                        // Skip and time-over both map to onClosed, so the listener
                                        // cannot tell them apart.
                                        listener.onClosed();
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        listener.onClosed();
                                    }
                                });

                                // The splash view is attached to the caller's container before
                                // onLoaded runs; onLoaded gets null because splash ads have no
                                // CYAdvertisement wrapper.
                                View splashView = ad.getSplashView();
                                container.addView(splashView);

                                listener.onLoaded(null);
                            }
                        });
    }

    /**
     * Errors are only logged; the listener is called only with a loaded banner. Height is a fixed
     * 100 dip turned into pixels, then back to dip for the express size.
     */
    public static void loadBannerAd(@NonNull Context context,
                                    String adCategory, boolean isList,
                                    @NonNull final LoadBannerAdListener listener) {
        if (null == mManager) return;

        String adCode = ToutiaoAdPlace.getBannerAdCode(adCategory, isList);

        int width = ContextUtils.getWidth(context);
        int height = ContextUtils.dip2px(context, 100);

        mManager.createAdNative(context)
                .loadBannerAd(new AdSlot.Builder()
                                .setCodeId(adCode)
                                .setSupportDeepLink(true)
                                .setDownloadType(1)
                                .setImageAcceptedSize(width, height)
                                .setExpressViewAcceptedSize(
                                        ContextUtils.px2dip(context, width),
                                        ContextUtils.px2dip(context, height))
                                .build()
                        , new TTAdNative.BannerAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.d(TAG, "loadBannerAd@loadBannerAd: " + code + "/" + message);
                            }

                            @Override
                            public void onBannerAdLoad(TTBannerAd ad) {
                                listener.onBannerAdLoaded(ad);
                            }
                        });
    }

    /**
     * 加载信息流广告
     *
     * @param adCategory 广告分类
     * @param adPlace    广告位置
     * @param listener   回调监听器
     */
    public static void loadFeedAd(@NonNull Context context,
                                  String adCategory, final int adPlace, final int cyAdCode,
                                  boolean isList, @NonNull final FeedAdListener listener) {
        // Returns silently when the SDK is not ready or ToutiaoAdPlace has no slot for this
        // category and position, such as a position past the table or category type 2.
        if (null == mManager) return;

        final String ttAdCode = ToutiaoAdPlace.getFeedAdCode(adCategory, adPlace, isList);
        if (null == ttAdCode) {
            return;
        }

        int width = ContextUtils.getWidth(context);

        // Both sizes are given as dip values converted from the pixel screen width and a fixed 50.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(ttAdCode)
                .setAdCount(1)
                .setSupportDeepLink(false)
                .setExpressViewAcceptedSize(
                        ContextUtils.px2dip(context, width),
                        ContextUtils.px2dip(context, 50))
                .setImageAcceptedSize(
                        ContextUtils.px2dip(context, width),
                        ContextUtils.px2dip(context, 50));

        mManager.createAdNative(context).loadFeedAd(builder.build(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError@loadFeedAd: " + ttAdCode + "/" + code + "/" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                Log.e(TAG, "onFeedAdLoad@loadFeedAd: " + ttAdCode + "/" + (list.isEmpty() ? null : list.get(0)));

                // Only the first ad is used, matching setAdCount(1); an empty list or a null first
                // entry ends without calling the listener.
                if (list.isEmpty()) return;

                TTFeedAd ad = list.get(0);
                if (null == ad) return;

                // Unlike the template path, no load time is set on this wrapper.
                CYAdvertisement adv = new CYAdvertisement();
                adv.setTTFeedAd(ad);
                adv.setId(cyAdCode);
                adv.setPartner(2);

                // The caller's position is passed back as the index so the listener can place the
                // ad.
                listener.onAdLoaded(adv, adPlace);
            }
        });
    }

    /**
     * Inflates tt_normal_ad with no parent and puts the rendered ad view into its ad_splash_layout
     * frame. The ad view must not already have a parent, or addView throws IllegalStateException.
     */
    private static LinearLayout createAdViewHolder(Context context, View view) {
        LinearLayout adLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.tt_normal_ad, null);

        FrameLayout frameLayout = adLayout.findViewById(R.id.ad_splash_layout);

        frameLayout.addView(view);

        return adLayout;
    }

    /**
     * 加载模板广告
     */
    public static void loadNativeExpressAd(@NonNull final Context context,
                                           String adCategory, final int adPlace,
                                           final int cyAdCode, boolean isList,
                                           @NonNull final FeedAdListener listener) {
        // Delivery to the listener happens only after rendering succeeds, through bindAdListener;
        // load errors are only logged.
        if (null == mManager) return;

        final String adCode = ToutiaoAdPlace.getFeedAdCode(adCategory, adPlace, isList);
        if (null == adCode) {
            return;
        }

        // The loader here comes from TTAdManagerHolder rather than mManager, although the mManager
        // check above still gates the call.
        TTAdManager ttAdManager = TTAdManagerHolder.get();

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);

        int width = ContextUtils.getWidth(context);
        int height = ContextUtils.getHeight(context);

        //step3:创建广告请求参数AdSlot
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adCode)
                .setAdCount(1)
                .setExpressViewAcceptedSize(ContextUtils.px2dip(context, width), 0);

        mTTAdNative.loadNativeExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError@loadNativeExpressAd: " + adCode + "/" + code + "/" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list ends without any callback.
                if (null != list && list.size() != 0) {
                    TTNativeExpressAd ad = list.get(0);

                    Log.e(TAG, "onNativeExpressAdLoad@loadNativeExpressAd: " + adCode + "/" + ad.toString());

                    // The interaction listener is attached before render() is called, so the
                    // render callbacks already have a receiver.
                    bindAdListener(context, ad, cyAdCode, adPlace, listener);

                    //调用render方法开始渲染广告
                    ad.render();
                }
            }
        });
    }

    /**
     * Callback for loadBannerAd; it receives only successful loads, never errors.
     */
    public interface LoadBannerAdListener {

        void onBannerAdLoaded(TTBannerAd ad);
    }
}
