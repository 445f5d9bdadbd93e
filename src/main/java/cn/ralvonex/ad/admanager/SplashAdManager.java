/*
 * Shows a splash ad, preferring a cached one, then the server's own (CY) ad, then third-party
 * partners. loadSplashAd returns the AdCache splash ad if present. Otherwise it requests the
 * "splash" config; a CY config is cached and shown, and any other partner or a failed request
 * falls back to the wifiPartner bitmask. That fallback splits the mask into partner codes in
 * random order and adds one child FrameLayout per partner to the container. It then starts every
 * partner load at once, keeping the children and codes in static arrays exposed by the getters. A
 * partner that loads tags its child with its partner code and reports the code to the listener.
 */
package cn.ralvonex.ad.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import cn.ralvonex.ad.beizis.BeiZisManager;
import cn.ralvonex.ad.common.AdPlace;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.ad.gdt.GDTSplashAdManager;
import cn.ralvonex.ad.kuaishou.KSSplashAdManager;
import cn.ralvonex.ad.toutiao.ToutiaoAdManager;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashAdManager {
    /**
     * mContainers[i] is the child layout used for mPartners[i]. Both arrays are replaced on every
     * bitmask load, so the getters reflect only the latest call.
     */
    private static FrameLayout[] mContainers;
    private static int[] mPartners;
    private final static String TAG = "SplashAdManager";

    /**
     * Each set bit is one partner. For example, wifiPartner 7 gives [1, 2, 4], and the interval >
     * 0 check stops the doubling once it overflows to a negative value. The list is then shuffled
     * by drawing random indexes until an unused value turns up. The zeros that randomPartners
     * starts with never clash, because every collected value is a power of two. The method returns
     * null only when no bit is set, which happens only for wifiPartner <= 0.
     */
    private static int[] createRandomPartners(int wifiPartner) {
        List<Integer> list = new ArrayList<>();
        // 每一位代表一个合作方
        for (int interval = 1; interval > 0 && interval <= wifiPartner; interval *= 2) {
            if ((wifiPartner & interval) == interval)
                list.add(interval);
        }
        if (list.size() == 0)
            return null;
        Integer[] partners = list.toArray(new Integer[]{});
        // Seeded from the clock, so each app launch can get a different partner order.
        Random r = new Random(System.currentTimeMillis());
        int[] randomPartners = new int[partners.length];
        for (int i = 0; i < partners.length; i++) {
            int index;
            do {
                index = r.nextInt(partners.length);
            } while (isExisted(randomPartners, partners[index]));
            randomPartners[i] = partners[index];
        }
        return randomPartners;
    }

    public static FrameLayout[] getContainers() {
        return mContainers;
    }

    public static int[] getPartners() {
        return mPartners;
    }

    private static boolean isExisted(int[] array, int partner) {
        for (int i : array) {
            if (i == partner)
                return true;
        }
        return false;
    }


    /**
     * BeiZisManager is given the screen size in dp rather than pixels. Success tags the container
     * with BAIDU_PARTNER (8), and failure reports that same code to the listener.
     */
    private static void loadBZSplashAd(final Context context, final FrameLayout container, final SplashAdListener listener) {
        int width = ContextUtils.px2dip(context, ContextUtils.getWidth(context));
        int height = ContextUtils.px2dip(context, ContextUtils.getHeight(context));
        Log.d(TAG, "loadBZSplashAd: " + width + "/" + height);
        BeiZisManager manager = new BeiZisManager();
        manager.loadSplashAd(context, container, width, height, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement cyAdvertisement) {
                Log.e(TAG, "onAdLoaded@loadBZSplashAd");
                onPartnerAdLoaded(container, HttpAdRequest.BAIDU_PARTNER, listener);
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "onAdFailedToLoad@loadBZSplashAd: " + code);
                listener.onFailed(HttpAdRequest.BAIDU_PARTNER);
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }
        }, 5000);
    }

    /**
     * Saving first means the next loadSplashAd call is served from AdCache without a network
     * request.
     */
    private static void loadCYSplashAd(final Context context, CYAdvertisement cyAdvertisement, final SplashAdListener listener) {
        AdCache.getInstance().saveSplashAd(cyAdvertisement);
        CYAdManager.loadSplashAd(context, cyAdvertisement, listener);
    }

    /**
     * Success tags the container with PARTNER_GDT (4) and tells the listener; failure reports that
     * code through listener.onFailed.
     */
    private static void loadGDTSplashAd(final Context context, final FrameLayout container, final SplashAdListener listener) {
        Log.d(TAG, "loadGDTSplashAd");
        GDTSplashAdManager.loadSplashAd(context, container, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement cyAdvertisement) {
                Log.e(TAG, "onAdLoaded@loadGDTSplashAd");
                onPartnerAdLoaded(container, HttpAdRequest.PARTNER_GDT, listener);
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed@loadGDTSplashAd");
                listener.onFailed(HttpAdRequest.PARTNER_GDT);
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

        });
    }

    /**
     * Success tags the container with PARTNER_KS (1); failure logs the code and message and
     * reports PARTNER_KS to the listener.
     */
    private static void loadKSSplashAd(final Context context, final FrameLayout container, final SplashAdListener listener) {
        Log.d(TAG, "loadKSSplashAd");
        KSSplashAdManager.loadSplashAd(context, container, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement cyAdvertisement) {
                Log.e(TAG, "onAdLoaded@loadKSSplashAd");
                onPartnerAdLoaded(container, HttpAdRequest.PARTNER_KS, listener);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d(TAG, "onFailed@loadKSSplashAd: " + code + "/" + message);
                listener.onFailed(HttpAdRequest.PARTNER_KS);
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

        });

    }

    /**
     * A mask of zero or less fails at once with -1. Otherwise one empty child is added per partner
     * bit, in shuffled order, even for bits that no loader handles (for example 16), so such a
     * child stays empty.
     */
    public static void loadPartnerSplashAd(Context context, FrameLayout container, int wifiPartner, final SplashAdListener listener) {
        if (wifiPartner <= 0) {
            listener.onFailed(-1);
            return;
        }
        mPartners = createRandomPartners(wifiPartner);
        if (mPartners == null) {
            listener.onFailed(-1);
            return;
        }
        mContainers = new FrameLayout[mPartners.length];
        for (int i = 0; i < mContainers.length; i++) {
            mContainers[i] = new FrameLayout(context);
            container.addView(mContainers[i]);
        }
        loadPartnerSplashAd(context, mContainers, mPartners, listener);
    }

    /**
     * A cached ad whose partner is -1 ends the call with no callback at all; any other cached ad
     * is passed straight to onLoaded.
     */
    public static void loadSplashAd(final @NonNull Context context, final @NonNull FrameLayout container, final int wifiPartner, final @NonNull SplashAdListener listener) {
        final int adCode = AdPlace.getSplashAdCode();
        CYAdvertisement advertisement = AdCache.getInstance().getSplashAd();
        if (advertisement != null) {
            Log.e(TAG, "loadSplashAd@SplashAdManager from cache: " + adCode + "/" + advertisement.getPartner());
            if (advertisement.getPartner() == -1) return;
            listener.onLoaded(advertisement);
            return;
        }
        Log.d(TAG, "loadSplashAd@SplashAdManager: " + adCode);
        HttpAdRequest.requestAdConfig(context, "splash", adCode, new HttpAdRequest.AdConfigListener() {
            @Override
            public void onSuccess(int index, CYAdvertisement cyAdvertisement) {
                Log.d(TAG, "onSuccess@requestAdConfig: " + cyAdvertisement.getPartner());
                // The config is used only when it names the CY partner. For any other partner, the
                // config itself is ignored and the local bitmask decides which partners load.
                if (cyAdvertisement.getPartner() == HttpAdRequest.CY_PARTNER) {
                    loadCYSplashAd(context, cyAdvertisement, listener);
                } else {
                    loadPartnerSplashAd(context, container, wifiPartner, listener);
                }
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed@requestAdConfig ");
                loadPartnerSplashAd(context, container, wifiPartner, listener);
            }
        });

    }

    /**
     * Success tags the container with PARTNER_TT (2), and failure reports PARTNER_TT; the SDK's
     * error code and message are only logged.
     */
    private static void loadTTSplashAd(final Context context, final FrameLayout container, final SplashAdListener listener) {
        Log.d(TAG, "loadTTSplashAd");
        ToutiaoAdManager.loadSplashAd(context, container, new SplashAdListener() {
            @Override
            public void onLoaded(CYAdvertisement cyAdvertisement) {
                Log.e(TAG, "onSuccess@loadTTSplashAd");
                onPartnerAdLoaded(container, HttpAdRequest.PARTNER_TT, listener);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d(TAG, "onFailed@loadTTSplashAd: " + code + "/" + message);
                listener.onFailed(HttpAdRequest.PARTNER_TT);
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }
        });

    }


    /**
     * The tag lets the caller find, through getContainers, which child holds the ad that loaded.
     */
    private static void onPartnerAdLoaded(FrameLayout layout, int partner, SplashAdListener listener) {
        layout.setTag(partner);
        listener.onLoaded(partner);

    }


    /**
     * All loads start together without waiting on each other. Each one calls the same listener on
     * its own, so a caller can receive several onLoaded or onFailed calls for one splash request.
     */
    private static void loadPartnerSplashAd(Context context, FrameLayout[] containers, int[] partners, SplashAdListener listener) {
        for (int i = 0; i < partners.length; i++) {
            switch (partners[i]) {
                case HttpAdRequest.PARTNER_KS:
                    loadKSSplashAd(context, containers[i], listener);
                    break;
                case HttpAdRequest.PARTNER_GDT:
                    loadGDTSplashAd(context, containers[i], listener);
                    break;
                case HttpAdRequest.PARTNER_TT:
                    loadTTSplashAd(context, containers[i], listener);
                    break;
                case HttpAdRequest.BAIDU_PARTNER:
                    loadBZSplashAd(context, containers[i], listener);
                    break;
            }
        }
    }

}
