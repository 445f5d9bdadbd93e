/*
 * Requests one 广点通 native express feed ad for a category and hands it to the caller wrapped in a
 * CYAdvertisement. loadFeedAd picks the slot array from GDTAdPlace.getFeedAdCode, indexes it with
 * adIndex and registers a listener. The listener's only path beyond logging is onADLoaded, which
 * passes the first returned view to FeedAdListener.onAdLoaded together with adIndex. Failures,
 * render events and clicks are only logged, so the caller hears nothing when no ad arrives.
 */
package cn.ralvonex.ad.gdt;

import android.content.Context;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.FeedAdListener;
import cn.ralvonex.log.Log;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 描    述：广点通信息流广告类
 */
public class GDTFeedAdManager {
    private final static String TAG = "GDTFeedAdManager";

    /**
     * adIndex must be a valid index into the chosen array, 0 to 3 for list pages or 0 to 2 for
     * detail pages; a larger value throws ArrayIndexOutOfBoundsException at the log line below.
     * adId is copied onto the resulting advertisement.
     */
    public static void loadFeedAd(final Context context, final String categoryId, final int adIndex, final int adId
            , final boolean isList, final FeedAdListener listener) {
        final String[] adCode = GDTAdPlace.getFeedAdCode(categoryId, isList);
        Log.d(TAG, "loadFeedAd: " + (adCode == null ? 0 : adCode[adIndex]));
        // A null array means the category type gets no feed ads, so no request is made and the
        // listener is never called.
        if (adCode == null) return;
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH,
                ADSize.AUTO_HEIGHT), adCode[adIndex],
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        Log.d(TAG, "onNoAD@GDTFeedAdManager: " + adCode[adIndex] + "/" + error.getErrorMsg());
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        Log.d(TAG, "onADLoaded@GDTFeedAdManager: " + adCode[adIndex] + "/" + (list.isEmpty() ? null : list.get(0)));
                        // Only the first view is used; an empty list or a null first entry ends
                        // the callback without notifying the listener.
                        if (list.isEmpty()) return;
                        NativeExpressADView nativeExpressADView = list.get(0);
                        if (nativeExpressADView == null) return;
                        CYAdvertisement advertisement = new CYAdvertisement();
                        advertisement.setNativeExpressADView(nativeExpressADView);
                        advertisement.setId(adId);
                        // The partner value is fixed at 4 for every advertisement built here.
                        advertisement.setPartner(4);
                        // adIndex is passed back so the caller can match the ad to the slot
                        // position it asked for.
                        listener.onAdLoaded(advertisement, adIndex);
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        Log.d(TAG, "onRenderFail@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        Log.d(TAG, "onRenderSuccess@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        Log.d(TAG, "onADExposure@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        Log.d(TAG, "onADClicked@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        Log.d(TAG, "onADClosed@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {
                        Log.d(TAG, "onADLeftApplication@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView view) {
                        Log.d(TAG, "onADOpenOverlay@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView view) {
                        Log.d(TAG, "onADCloseOverlay@GDTFeedAdManager: " + adCode[adIndex] + "/" + view);
                    }
                });
        // 拉取1个广告
        nativeExpressAD.loadAD(1);
    }

}
