/*
 * Wraps the TT ad SDK: a one-time start, a splash ad, and feed ads turned into CYAdvertisement
 * entities. initAd must run first, because its callback sets IS_INIT_SUCCESS and createSplashAd
 * checks that flag. createAd does not check the flag and goes straight to the shared TTAdManager
 * from createAdManager. Feed results are cut to the first ad, tagged with the internal place id
 * from getCyFromBdPlace, and passed to the caller's DspAdCallBack as a one-item list. The
 * constants pair SDK code ids with internal place ids, and the two mapping methods translate
 * between them.
 */
package cn.ralvonex.light.cyadvertisement.tt;

import android.content.Context;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.cyadvertisement.SplashAdStateListener;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoAdManager {

    /**
     * Created on first use by createAdManager and then reused by every request in the process.
     */
    private static TTAdManager adManager;
    /**
     * Logs from this class appear under the ArticleDetailActivity tag, not under this class name.
     */
    private static final String TAG = ArticleDetailActivity.TAG;

    /**
     * Written only by the init callbacks. It stays false until success() runs, so a splash request
     * made before then is not sent.
     */
    public static boolean IS_INIT_SUCCESS;

    /**
     * Keep each constant in step with both mapping methods. A code id added here but missing from
     * either method maps to 0 or to an empty string.
     */
    public static final String TT_AD_NOTE_UPPER_BANNER = "7080939150585424"; // 01.帖子详情上方 10030103
    public static final String TT_AD_NOTE_FEED_ONE = "901939650"; // 02.帖子详情第1个位置 10030121
    public static final String TT_AD_NOTE_FEED_TWO = "901939929";// 03.帖子详情第20个位置 10030122
    public static final String TT_AD_NOTE_FEED_THREE = "901939449";// 04.帖子详情第30个位置 10030123
    public static final String TT_AD_FIRST_PAGE_FEED = "8090236140885312";// 05.首页大于一页大小的时候 10030138
    public static final String TT_AD_FORUM_LIST_BANNER = "5010231170480389";// 06.版块页顶部 10030102
    public static final String TT_AD_FORUM_MODULE_FEED = "901939309";// 07.版块页顶部 10030139
    public static final String TT_AD_RECOMMEND_FEED_6 = "901939934";// 08.推荐栏目第6个位置 10030115
    public static final String TT_AD_FORUM_MODULE_FEED_12 = "901939607";// 09.版块页第12个位置 10030140
    public static final String TT_AD_FORUM_MODULE_FEED_20 = "901939115";// 10.版块页第20个位置 10030141
    public static final String TT_AD_FORUM_MODULE_FEED_30 = "901939793";// 11.版块页第30个位置 10030142
    public static final String TT_AD_RECOMMEND_FEED_11 = "901939135";// 12.推荐栏目第11个位置 10030143
    public static final String TT_AD_RECOMMEND_FEED_21 = "901939404";// 13.推荐栏目第21个位置 10030144
    public static final String TT_AD_RECOMMEND_FEED_26 = "901939044";// 14.推荐栏目第26个位置 10030145
    public static final String TT_AD_SPLASH = "887303790"; //开屏广告

    /**
     * Unknown ids return 0, including TT_AD_SPLASH, which has no case
     * here. A null argument throws NullPointerException from the String switch.
     */
    public static int getCyFromBdPlace(String lunBoPlaceId) {

        // Example: TT_AD_RECOMMEND_FEED_6 returns 10030115, and getBdFormCyPlace(10030115) returns
        // that same constant. Every listed slot round-trips this way.
        switch (lunBoPlaceId) {
            case TT_AD_NOTE_UPPER_BANNER:
                return 10030103;
            case TT_AD_NOTE_FEED_ONE:
                return 10030121;
            case TT_AD_NOTE_FEED_TWO:
                return 10030122;
            case TT_AD_NOTE_FEED_THREE:
                return 10030123;
            case TT_AD_FIRST_PAGE_FEED:
                return 10030138;
            case TT_AD_FORUM_LIST_BANNER:
                return 10030102;
            case TT_AD_FORUM_MODULE_FEED:
                return 10030139;
            case TT_AD_RECOMMEND_FEED_6:
                return 10030115;
            case TT_AD_FORUM_MODULE_FEED_12:
                return 10030140;
            case TT_AD_FORUM_MODULE_FEED_20:
                return 10030141;
            case TT_AD_FORUM_MODULE_FEED_30:
                return 10030142;
            case TT_AD_RECOMMEND_FEED_11:
                return 10030143;
            case TT_AD_RECOMMEND_FEED_21:
                return 10030144;
            case TT_AD_RECOMMEND_FEED_26:
                return 10030145;
        }
        return 0;
    }

    /**
     * Returns null for a null ad. Otherwise the entity id comes from getCyFromBdPlace, so an
     * unlisted code id gives id 0.
     */
    private static CYAdvertisement convertCyAdvertisement(TTFeedAd ttFeedAd, String placeId) {
        if (ttFeedAd != null) {
            CYAdvertisement changyanAd = new CYAdvertisement();

            changyanAd.setId(getCyFromBdPlace(placeId));
            changyanAd.setTTFeedAd(ttFeedAd);
            return changyanAd;
        } else {
            return null;
        }
    }

    /**
     * 初始化 SDK
     */
    public static void initAd(Context context) {
        // Any Throwable from the start is printed and swallowed. IS_INIT_SUCCESS then stays false,
        // and createSplashAd skips its request.
        try {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType()
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    // All four checks return false, so the SDK is told not to use phone state,
                    // Wi-Fi state, external storage writes or location.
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

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }
                })
                .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    IS_INIT_SUCCESS = true;
                }

                @Override
                public void fail(int code, String message) {
                    IS_INIT_SUCCESS = false;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for exactly one ad.
     */
    public static void createAd(Context context, final String placeId, DspAdCallBack dspAdCallBack) {
        createAd(context, placeId, 1, dspAdCallBack);
    }


    /**
     * 获取TTAdManager对象
     */
    protected static TTAdManager createAdManager(Context context) {
        // The permission request and the version log run only on a call that finds adManager null.
        // Later calls return the cached manager.
        if (adManager == null) {
            synchronized (TouTiaoAdManager.class) {
                adManager = TTAdSdk.getAdManager();
                //主动请求权限
                adManager.requestPermissionIfNecessary(context);
                Log.e(TAG, "TouTiaoAdManager SDK Version: " + adManager.getSDKVersion());
            }
        }
        return adManager;
    }

    public static void createSplashAd(Context context, ViewGroup container, SplashAdStateListener splashAdStateListener) {
        // Without a successful start no ad is requested. The listener gets notifyAdTick(1L), the
        // same signal sent when the ad time runs out, not notifyNoAd.
        if (!IS_INIT_SUCCESS) {
            splashAdStateListener.notifyAdTick(1L);
            return;
        }
        int width = ContextUtils.getWidth(context);
        // The ad area is the full width and the height minus 100 dp. It is passed in pixels for
        // the image size and converted back to dp for the express size. For example, if 100 dp
        // converts to 300 px, a screen 2340 px tall gives a height of 2040 px.
        int height = ContextUtils.getHeight(context) - ContextUtils.dip2px(context, 100);
        createAdManager(context).createAdNative(context).loadSplashAd(new AdSlot.Builder()
                .setCodeId(TT_AD_SPLASH)
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setSplashButtonType(2)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(ContextUtils.px2dip(context, width), ContextUtils.px2dip(context, height))
                .build(),
            new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    splashAdStateListener.notifyNoAd();
                }

                @Override
                @MainThread
                public void onSplashAdLoad(TTSplashAd ad) {
                    // The SDK countdown is turned off. onAdShow posts notifyAdTick(1L) after 5000
                    // ms instead, and onAdTimeOver sends the same signal, so the listener can get
                    // it from either path.
                    ad.setNotAllowSdkCountdown();
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            splashAdStateListener.notifyAdClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            splashAdStateListener.notifyShow();
                            view.postDelayed(() -> splashAdStateListener.notifyAdTick(1L), 5000);
                        }

                        // A skip sends nothing to the listener. Only the 5000 ms timer and
                        // onAdTimeOver send the end tick.
                        @Override
                        public void onAdSkip() {
                        }

                        @Override
                        public void onAdTimeOver() {
                            splashAdStateListener.notifyAdTick(1L);
                        }
                    });
                    View view = ad.getSplashView();
                    // The splash view is added as is, with no layout params and without removing
                    // earlier children of the container.
                    container.addView(view);
                }

                @Override
                public void onTimeout() {
                    // The 3000 below is the load timeout in milliseconds. When it passes,
                    // onTimeout reports notifyNoAd, the same as onError.
                    splashAdStateListener.notifyNoAd();
                }
            }, 3000);
    }

    public static void createAd(Context context, final String placeId, int adCount, DspAdCallBack dspAdCallBack) {
        AdSlot.Builder builder = new AdSlot.Builder()
            .setCodeId(placeId)
            .setSupportDeepLink(false)
            .setImageAcceptedSize(16, 9);

        // 仅在指定了数量时设置请求条数
        if (adCount > 0) {
            // With adCount 0 or less, no count is set and the SDK default applies. The
            // three-argument createAd always passes 1.
            builder.setAdCount(adCount);
        }
        AdSlot adSlot = builder.build();
        //请求广告
        createAdManager(context).createAdNative(context).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are only logged and dspAdCallBack is not called, so the caller gets no
                // signal for a failed load.
                Log.d(TAG, "onError@TouTiaoAdManager: " + placeId + "/" + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                Log.e(TAG, "onFeedAdLoad@TouTiaoAdManager: " + placeId + "/" + list);
                // A null or empty list, or a null first element, ends without a callback. When
                // several ads arrive only index 0 is used, so an adCount above 1 yields no extra
                // ads.
                if (list != null && !list.isEmpty()) {
                    // 只取第一个广告
                    TTFeedAd ttFeedAd = list.get(0);
                    if (ttFeedAd != null) {
                        CYAdvertisement ad = convertCyAdvertisement(ttFeedAd, placeId);
                        List<Entity> temps = new ArrayList<>();
                        // convertCyAdvertisement cannot return null here, because ttFeedAd was
                        // checked. The list therefore holds exactly one entity, and its id is the
                        // internal place id.
                        temps.add(ad);
                        dspAdCallBack.onDspAdLoaded(temps);
                    }
                }
            }
        });
    }

    /**
     * Unknown ids return an empty string. TT_AD_SPLASH has no entry. 10030102 maps forward here
     * and back in getCyFromBdPlace.
     */
    public static String getBdFormCyPlace(int cyPlaceId) {
        // Example: 10030141 returns TT_AD_FORUM_MODULE_FEED_20, while 10030100 matches no branch
        // and returns an empty string.
        if (cyPlaceId == 10030138) {
            return TT_AD_FIRST_PAGE_FEED;
        } else if (cyPlaceId == 10030103) {
            return TT_AD_NOTE_UPPER_BANNER;
        } else if (cyPlaceId == 10030121) {
            return TT_AD_NOTE_FEED_ONE;
        } else if (cyPlaceId == 10030122) {
            return TT_AD_NOTE_FEED_TWO;
        } else if (cyPlaceId == 10030123) {
            return TT_AD_NOTE_FEED_THREE;
        } else if (cyPlaceId == 10030102) {
            return TT_AD_FORUM_LIST_BANNER;
        } else if (cyPlaceId == 10030139) {
            return TT_AD_FORUM_MODULE_FEED;
        } else if (cyPlaceId == 10030115) {
            return TT_AD_RECOMMEND_FEED_6;
        } else if (cyPlaceId == 10030140) {
            return TT_AD_FORUM_MODULE_FEED_12;
        } else if (cyPlaceId == 10030141) {
            return TT_AD_FORUM_MODULE_FEED_20;
        } else if (cyPlaceId == 10030142) {
            return TT_AD_FORUM_MODULE_FEED_30;
        } else if (cyPlaceId == 10030143) {
            return TT_AD_RECOMMEND_FEED_11;
        } else if (cyPlaceId == 10030144) {
            return TT_AD_RECOMMEND_FEED_21;
        } else if (cyPlaceId == 10030145) {
            return TT_AD_RECOMMEND_FEED_26;
        } else {
            return "";
        }
    }
}
