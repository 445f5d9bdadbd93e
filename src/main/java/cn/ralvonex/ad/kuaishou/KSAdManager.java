package cn.ralvonex.ad.kuaishou;

import android.content.Context;
import android.widget.FrameLayout;

import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.ad.cy.SplashAdListener;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import io.reactivex.annotations.NonNull;

public class KSAdManager {

    private static final String TAG = "KSAdManager";

    /**
     * Call this before either load method. When KsAdSDK.getLoadManager() gives null, the feed
     * loader returns without any callback and the splash loader reports onFailed.
     */
    public static void initSDK(Context context) {
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(KSAdPlace.APP_ID)
                .appName("ralvonex_android")      // 应用名称
                .showNotification(true)             // 是否展示下载Notification通知栏
                .debug(true)                        // 是否为SDK日志打开调试模式
                .build()
        );
    }

    /**
     * The category is passed on, but the feed loader always requests HOT_RANKING_FEED_ID, whatever
     * the category.
     */
    public static void loadFeedAd(@NonNull Context context, int category, @NonNull FeedAdListener adListener) {
        KSFeedAdManager.loadKsFeedAd(context, category, adListener);
    }

    public static void loadSplashAd(@NonNull Context context, @NonNull FrameLayout frameLayout, @NonNull SplashAdListener adListener) {
        KSSplashAdManager.loadSplashAd(context, frameLayout, adListener);
    }
}
