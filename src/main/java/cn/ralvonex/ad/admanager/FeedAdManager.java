/*
 * Loads feed ads for a page item, one slot per ad code that AdPlace gives for that item.
 * loadFeedAd first hands back any ads already in AdCache, then asks HttpAdRequest for the config
 * of the remaining codes. Each config's partner value picks a loader (CY, Toutiao, GDT or KS), and
 * every loader except KS ends in callbackOnFeedAdLoaded. That method maps the slot to a display
 * position, saves the ad in AdCache and notifies the caller. The KS path stores the ad in AdCache
 * without calling the caller's listener, and openBannerAd is a separate helper that rewrites an ad
 * link and opens it in a web view activity.
 */
package cn.ralvonex.ad.admanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.ad.common.AdPlace;
import cn.ralvonex.ad.cy.CYAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.ad.gdt.GDTFeedAdManager;
import cn.ralvonex.ad.kuaishou.KSFeedAdManager;
import cn.ralvonex.ad.toutiao.ToutiaoAdManager;
import cn.ralvonex.ad.toutiao.ToutiaoAdPlace;
import cn.ralvonex.log.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class FeedAdManager {

    private static final String TAG = "FeedAdManager";

    /**
     * Shared end point for both cached and freshly loaded feed ads; position is the slot index and
     * AdPlace turns it into the final list position. A result of -1 drops the ad entirely, so
     * nothing is saved and the listener hears nothing. Cache hits pass save=false so the ad
     * already in AdCache is not written again.
     */
    private static void callbackOnFeedAdLoaded(Context context,
                                               String item,
                                               final CYAdvertisement cyAdvertisement,
                                               final int position,
                                               final int adCode,
                                               final boolean isList,
                                               final boolean save,
                                               final FeedAdListener listener) {
        final int finalPosition = AdPlace.getFeedAdPosition(item, position, isList);
        Log.d(TAG, "callbackOnFeedAdLoaded@AdManager: " + finalPosition + "/" + item + "/" + adCode + "/" + cyAdvertisement);
        if (finalPosition == -1) return;
        // 第几个位置加载的什么广告，将其保存，并通知activity处理
        if (save) AdCache.getInstance().saveFeedAd(context, item, isList, finalPosition, adCode, cyAdvertisement);
        if (listener != null)
            listener.onAdLoaded(cyAdvertisement, finalPosition);

    }


    /**
     * Hands the server config to CYAdManager; whatever position CYAdManager reports back is
     * remapped and saved through callbackOnFeedAdLoaded.
     */
    private static void loadCYFeedAd(final Context context, final String item, final int position, final int adCode, final boolean isList, CYAdvertisement cyAdvertisement, final FeedAdListener listener) {
        CYAdManager.loadFeedAd(context,
                item,
                position,
                adCode,
                cyAdvertisement,
                isList, new FeedAdListener() {
                    @Override
                    public void onAdLoaded(CYAdvertisement cyAdvertisement, int position) {
                        callbackOnFeedAdLoaded(context, item, cyAdvertisement, position, adCode, isList, true, listener);
                    }
                });
    }


    /**
     * A null code array means the item has no feed placement, so the method returns without any
     * callback. uniqueCodes keeps the same length as adCodes so that the index in onSuccess still
     * points into adCodes. For example, with adCodes {101, 102, 103} and 102 cached, uniqueCodes
     * is {101, -1, 103}. Requests go out only for indexes 0 and 2, and onSuccess(2, ...) reads
     * adCodes[2] = 103. Cached ads are delivered synchronously, before any network result arrives.
     */
    public static void loadFeedAd(final @NonNull Context context, final @NonNull String item, final boolean isList, final @Nullable FeedAdListener listener) {
        // 加载广告位
        final int[] adCodes = AdPlace.getFeedAdCode(item, isList);
        if (adCodes == null) return;

        // 先从缓存中取,无法从缓存中获取汇总需要请求的列表
        // 存着广告配置的id列表，如果id=-1表示不用再去取了
        final int[] uniqueCodes = new int[adCodes.length];
        for (int i = 0; i < adCodes.length; i++) {
            final int adCode = adCodes[i];
            final CYAdvertisement cyAdvertisement = AdCache.getInstance().getFeedAdByAdCode(item, isList, adCode);
            if (cyAdvertisement != null) {
                Log.e(TAG, "loadFeedAd@AdManager in cache: " + i + "/" + adCode + "/" + cyAdvertisement.position + "/" + cyAdvertisement.getPartner());
                callbackOnFeedAdLoaded(context, item, cyAdvertisement, i, adCode, isList, false, listener);
                // -1 tells requestAdConfig to skip this slot, so no request or callback happens
                // for it.
                uniqueCodes[i] = -1;
            } else {
                uniqueCodes[i] = adCode;
            }
        }
        HttpAdRequest.requestAdConfig(context, item, uniqueCodes, new HttpAdRequest.AdConfigListener() {
            @Override
            public void onSuccess(int index, CYAdvertisement advertisement) {
                // index is the slot's position in the full adCodes array, not a count of requested
                // codes.
                final int adCode = adCodes[index];
                int partner = advertisement.getPartner();
                Log.d(TAG, "FeedAdManager: " + item + "/" + partner);
                Log.d(TAG, "requestAdConfig@AdManager: " + item + "/" + partner + "/" + adCodes[index]);
                // The partner value was set by parseAdType. Any value with no case here, including
                // -1 from an unknown or unparsable type or 8, matches nothing and leaves the slot
                // empty.
                switch (partner) {
                    case HttpAdRequest.PARTNER_CY:
                        loadCYFeedAd(context, item, index, adCode, isList, advertisement, listener);
                        break;
                    case HttpAdRequest.PARTNER_TT:
                        loadToutiaoFeedAd(context, item, index, adCode, isList, listener);
                        break;
                    case HttpAdRequest.PARTNER_GDT:
                        loadGDTFeedAd(context, item, index, adCode, isList, listener);
                        break;
                    case HttpAdRequest.PARTNER_KS:
                        loadKSFeedAd(context, item, adCode, isList);
                        break;
                }
            }

            // A failed request is ignored and the caller's listener is not told; onFailed carries
            // no index, so the failed slot can't be identified here.
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Same funnel as the CY path: the GDT manager's reported position is remapped, saved and
     * passed on.
     */
    private static void loadGDTFeedAd(final Context context,
                                      final String item, final int index,
                                      final int adCode,
                                      final boolean isList,
                                      final FeedAdListener listener) {
        GDTFeedAdManager.loadFeedAd(context,
                item,
                index,
                adCode,
                isList,
                new FeedAdListener() {
                    @Override
                    public void onAdLoaded(CYAdvertisement cyAdvertisement, int position) {
                        callbackOnFeedAdLoaded(context, item, cyAdvertisement, position, adCode, isList, true, listener);
                    }
                });
    }

    /**
     * Unlike the other loaders, this one takes no slot index. The position comes from the ad code
     * via getFeedAdPositionByCode, and the ad is only cached; the result reaches the UI only when
     * a later loadFeedAd finds it in AdCache.
     */
    public static void loadKSFeedAd(@NonNull final Context context, @NonNull final String item, final int adCode, final boolean isList) {
        KSFeedAdManager.loadKsFeedAd(context, adCode, new FeedAdListener() {

            @Override
            public void onAdLoaded(CYAdvertisement cyAdvertisement, int position) {
                Log.d(TAG, "loadKSFeedAd", FeedAdManager.class, item + "/" + adCode);
                // A null ad or an unmapped code (-1) stores nothing.
                if (cyAdvertisement == null) return;
                final int finalPosition = AdPlace.getFeedAdPositionByCode(item, adCode, isList);
                if (finalPosition == -1) return;
                Log.d(TAG, "loadKSFeedAd", FeedAdManager.class, item + "/" + adCode + "/" + finalPosition);
                AdCache.getInstance().saveFeedAd(context, item, isList, finalPosition, adCode, cyAdvertisement);
            }
        });

    }


    /**
     * ToutiaoAdPlace decides per slot whether to use the plain feed loader ("0") or the native
     * express loader ("1"). A null type or any other value loads nothing.
     */
    private static void loadToutiaoFeedAd(final Context context,
                                          final String item,
                                          final int index,
                                          final int adCode,
                                          final boolean isList,
                                          final FeedAdListener listener) {
        String adType = ToutiaoAdPlace.getFeedAdType(item, index, isList);
        if (adType == null) return;
        switch (adType) {
            case "0":
                ToutiaoAdManager.loadFeedAd(context,
                        item,
                        index,
                        adCode,
                        isList, new FeedAdListener() {
                            @Override
                            public void onAdLoaded(CYAdvertisement cyAdvertisement, int position) {
                                callbackOnFeedAdLoaded(context, item, cyAdvertisement, position, adCode, isList, true, listener);
                            }
                        });
                break;
            case "1":
                ToutiaoAdManager.loadNativeExpressAd(context,
                        item,
                        index,
                        adCode,
                        isList, new FeedAdListener() {
                            @Override
                            public void onAdLoaded(CYAdvertisement cyAdvertisement, int position) {
                                callbackOnFeedAdLoaded(context, item, cyAdvertisement, position, adCode, isList, true, listener);
                            }
                        });
                break;
        }
    }


    /**
     * An empty url opens nothing.
     */
    public static void openBannerAd(Context context, Class<?> windowClass, int type, String url, String referer) {
        //修改广告链接
        if (TextUtils.isEmpty(url)) return;
        // The referer is inserted only when "&u=" occurs exactly once. For example, "x?a=1&u=y"
        // with referer "home" becomes "x?a=1&ref=app-home&u=y". With no "&u=", a repeated one, or
        // "&u=" at the very end (split drops the trailing empty part), the url is used unchanged.
        String[] parts = url.split("&u=");
        String targetUrl = url;
        if (parts.length == 2)
            targetUrl = parts[0] + "&ref=app-" + referer + "&u=" + parts[1];
        // windowClass must be an Activity that reads these two extras; context.startActivity from
        // a non-Activity context needs the new-task flag, which is not set here.
        final Intent intent = new Intent(context, windowClass);
        intent.putExtra("constant_webview_url", targetUrl);
        intent.putExtra("constant_webview_type", type);
        context.startActivity(intent);
    }


}
