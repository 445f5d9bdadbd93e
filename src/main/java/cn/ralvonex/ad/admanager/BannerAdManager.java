/*
 * Loads a banner ad for a category and hands it to a listener, reading the cache first. On a miss
 * it requests the ad configuration over HTTP, then loads from the partner named in the reply.
 * Partner 0 goes through CYAdManager and is cached; partner 1 goes through GDT and partner 2
 * through Toutiao, and neither of those is cached.
 */
package cn.ralvonex.ad.admanager;

import android.content.Context;
import android.view.ViewGroup;

import cn.ralvonex.ad.common.AdPlace;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.ad.gdt.GDTBannerAdManager;
import cn.ralvonex.ad.toutiao.ToutiaoAdManager;
import cn.ralvonex.log.Log;

import com.bytedance.sdk.openadsdk.TTBannerAd;

import io.reactivex.annotations.NonNull;

public class BannerAdManager {
    private static final String TAG = BannerAdManager.class.getSimpleName();

    private static void callbackOnBannerAdLoaded(CYAdvertisement cyAdvertisement, SplashAdListener splashAdListener) {
        splashAdListener.onLoaded(cyAdvertisement);
    }

    public static void loadBannerAd(@NonNull Context context, @NonNull String category,
            boolean list, @NonNull ViewGroup container, @NonNull SplashAdListener splashAdListener) {
        // The ad code depends on both the category and whether the banner is for a list.
        int adCode = AdPlace.getBannerAdCode(category, list);
        CYAdvertisement cyAdvertisement = AdCache.getInstance().getBannerAd(context, category, list);
        // A cached banner younger than five minutes is returned at once, with no network request.
        if (cyAdvertisement != null) {
            Log.e(TAG, "loadBannerAd@AdManager in cache: " + adCode + "/" + cyAdvertisement.getPartner());
            callbackOnBannerAdLoaded(cyAdvertisement, splashAdListener);
        } else {
            HttpAdRequest.requestAdConfig(context, category, adCode, new HttpAdRequest.AdConfigListener() {
                @Override
                public void onSuccess(int adCode, CYAdvertisement cyAdvertisement) {
                    int partnerId = cyAdvertisement.getPartner();
                    // Partner ids other than 0, 1 and 2 match no case, so the listener is never
                    // called for them.
                    switch (partnerId) {
                        case 0:
                            loadCYBannerAd(context, category, list, cyAdvertisement, splashAdListener);
                            break;
                        case 1:
                            loadGDTBannerAd(context, category, container, splashAdListener);
                            break;
                        case 2:
                            loadToutiaoBannerAd(context, category, container, splashAdListener);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only this path saves the loaded ad to AdCache, so only these banners are reused by later
     * calls.
     */
    private static void loadCYBannerAd(Context context, String category, boolean list, CYAdvertisement cyAdvertisement, SplashAdListener splashAdListener) {
        CYAdManager.loadBannerAd(context, cyAdvertisement, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement ad) {
                AdCache.getInstance().saveBannerAd(context, category, list, ad);

                splashAdListener.onLoaded(ad);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * The GDT banner is loaded into the given container, and its ad is passed on unchanged.
     */
    private static void loadGDTBannerAd(Context context, String category, ViewGroup container, SplashAdListener splashAdListener) {
        GDTBannerAdManager.loadBannerAd(context, category, container, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement ad) {
                splashAdListener.onLoaded(ad);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * The listener receives null rather than an ad, and true is passed whatever the list flag was.
     */
    private static void loadToutiaoBannerAd(Context context, String category, ViewGroup container, SplashAdListener splashAdListener) {
        ToutiaoAdManager.loadBannerAd(context, category, true, new ToutiaoAdManager.LoadBannerAdListener() {
            @Override
            public void onBannerAdLoaded(TTBannerAd ttBannerAd) {
                splashAdListener.onLoaded(null);
            }
        });
    }

}
