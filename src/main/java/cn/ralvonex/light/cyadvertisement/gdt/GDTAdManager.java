/*
 * Requests one native express ad for a placement id and hands it to a DspAdCallBack, wrapped as a
 * CYAdvertisement whose id is the internal place number. The two lookup methods translate between
 * placement id strings and those place numbers. fetchAd uses the forward lookup when the ad loads,
 * when it is clicked to pick statistics keys, and when it is closed to record the close. A click
 * also attaches the download confirm listener to the ad view and reports the place through
 * BaiduAdManager. Nothing is kept between calls; all state is in constants.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.bd.BaiduAdManager;
import cn.ralvonex.light.cyadvertisement.dsp.DspAdCallBack;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a GDT native express ad for a placement id, and maps GDT placement ids to and from the
 * numeric place ids used by CYAdvertisement and the statistics calls.
 */
public class GDTAdManager {

    public static final String GDT_AD_APPID = "YOUR_GDT_APP_ID";

    /**
     * Each placement id except GDT_AD_SPLASH has a place number in getCyFromBdPlace, and
     * getBdFormCyPlace maps the same fourteen pairs back.
     */
    public static final String GDT_AD_SPLASH = "2072637136777945";
    public static final String GDT_AD_RECOMMEND_FEED_11 = "8052038166281191";
    public static final String GDT_AD_RECOMMEND_FEED_21 = "4092636146985148";
    public static final String GDT_AD_RECOMMEND_FEED_26 = "2042638156380254";
    public static final String GDT_AD_RECOMMEND_FEED_6 = "3052335116588083";
    public static final String GDT_AD_NOTE_UPPER_BANNER = "7080939150585424";
    public static final String GDT_AD_NOTE_FEED_ONE = "3052161764509505";
    public static final String GDT_AD_NOTE_FEED_TWO = "2022563754308664";
    public static final String GDT_AD_NOTE_FEED_THREE = "8022168724307619";

    public static final String GDT_AD_FIRST_PAGE_FEED = "8090236140885312";
    public static final String GDT_AD_FORUM_LIST_BANNER = "5010231170480389";
    public static final String GDT_AD_FORUM_MODULE_FEED = "1052168734105092";
    public static final String GDT_AD_FORUM_MODULE_FEED_12 = "6012767714409007";
    public static final String GDT_AD_FORUM_MODULE_FEED_20 = "6042268724505364";
    public static final String GDT_AD_FORUM_MODULE_FEED_30 = "1042567714809356";

    /**
     * Log lines share the article detail screen's tag.
     */
    private static final String TAG = ArticleDetailActivity.TAG;

    /**
     * dspAdCallBack must be non-null once an ad arrives, because it is called without a check. A
     * null context or the first-page feed id returns at once, with no request and no callback.
     */
    public static void fetchAd(Context context, String adId, DspAdCallBack dspAdCallBack) {
        if (context == null || TextUtils.equals(adId, GDTAdManager.GDT_AD_FIRST_PAGE_FEED)) {
            return;
        }
        // Full width with automatic height. The listener keeps adId and context for later clicks
        // and closes.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context,
                new ADSize(ADSize.FULL_WIDTH,
                        ADSize.AUTO_HEIGHT), adId,
                new NativeExpressAD.NativeExpressADListener() {
                    // No-ad, render and exposure events are only logged. The callback hears
                    // nothing, so on failure the caller gets no result at all.
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d(TAG, "onNoAD@GDTAdManager:" + adError);
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "onNoAD@GDTAdManager:" + nativeExpressADView);
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        Log.d(TAG, "onNoAD@GDTAdManager:" + nativeExpressADView);
                    }

                    // Only the first view is used, and a null or empty list sends nothing. The
                    // callback always gets a one-element list, which holds null only if that first
                    // view is null.
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        Log.d(TAG, "onADLoaded@GDTAdManager:" + list);
                        if (list != null && list.size() > 0) {
                            CYAdvertisement cyAdvertisement = convertoCyAdvertisement(list.get(0), adId);
                            List<Entity> cyAdvertisements = new ArrayList<Entity>();
                            cyAdvertisements.add(cyAdvertisement);
                            dspAdCallBack.onDspAdLoaded(cyAdvertisements);
                        }
                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {
                        Log.d(TAG, "onNoAD@GDTAdManager:" + view);
                    }

                    // Looks up the place number, attaches the shared download confirm listener to
                    // the clicked view, and picks two statistic string ids by place. Both ids
                    // start at 0. The hot list places set only the general key, and places not
                    // listed keep both at 0; both ids are still passed to stateAdEvent.
                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        int adPos = GDTAdManager.getCyFromBdPlace(adId);
                        nativeExpressADView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                        int stat_ad_click = 0;
                        int stat_ad_click_gdt = 0;
                        if (adPos == 10030115) {
                            stat_ad_click = R.string.stat_ad_prefer_seven_click;
                            stat_ad_click_gdt = R.string.stat_ad_prefer_gdt_seven_click;
                        } else if (adPos == 10030121) {
                            stat_ad_click = R.string.stat_ad_notecontent_feed_three_click;
                            stat_ad_click_gdt = R.string.stat_ad_notecontent_gdt_three_click;
                        } else if (adPos == 10030122) {
                            stat_ad_click = R.string.stat_ad_notecontent_feed_nine_click;
                            stat_ad_click_gdt = R.string.stat_ad_notecontent_gdt_nine_click;
                        } else if (adPos == 10030123) {
                            stat_ad_click = R.string.stat_ad_notecontent_feed_fifteen_click;
                            stat_ad_click_gdt = R.string.stat_ad_notecontent_gdt_fifteen_click;
                        } else if (adPos == 10030126) {
                            stat_ad_click = R.string.stat_ad_hot_list_three_click;
                        } else if (adPos == 10030127) {
                            stat_ad_click = R.string.stat_ad_hot_list_nine_click;
                        } else if (adPos == 10030128) {
                            stat_ad_click = R.string.stat_ad_hot_list_fifteen_click;
                        } else if (adPos == 10030129) {
                            stat_ad_click = R.string.stat_ad_hot_list_21_click;
                        } else if (adPos == 10030130) {
                            stat_ad_click = R.string.stat_ad_hot_list_27_click;
                        } else if (adPos == 10030139) {
                            stat_ad_click = R.string.stat_ad_forum_list_7_click;
                            stat_ad_click_gdt = R.string.stat_ad_forum_list_gdt_7_click;
                        } else if (adPos == 10030140) {
                            stat_ad_click = R.string.stat_ad_forum_list_12_click;
                            stat_ad_click_gdt = R.string.stat_ad_forum_list_gdt_12_click;
                        } else if (adPos == 10030141) {
                            stat_ad_click = R.string.stat_ad_forum_list_20_click;
                            stat_ad_click_gdt = R.string.stat_ad_forum_list_gdt_20_click;
                        } else if (adPos == 10030142) {
                            stat_ad_click = R.string.stat_ad_forum_list_30_click;
                            stat_ad_click_gdt = R.string.stat_ad_forum_list_gdt_30_click;
                        } else if (adPos == 10030143) {
                            stat_ad_click = R.string.stat_ad_recommend_11_click;
                            stat_ad_click_gdt = R.string.stat_ad_prefer_gdt_eleven_click;
                        } else if (adPos == 10030144) {
                            stat_ad_click = R.string.stat_ad_recommend_21_click;
                            stat_ad_click_gdt = R.string.stat_ad_prefer_gdt_21_click;
                        } else if (adPos == 10030145) {
                            stat_ad_click = R.string.stat_ad_recommend_26_click;
                            stat_ad_click_gdt = R.string.stat_ad_prefer_gdt_26_click;
                        }
                        UserEventStatistics.stateAdEvent(context, stat_ad_click);
                        UserEventStatistics.stateAdEvent(context, stat_ad_click_gdt);
                        // Reports the click with the source label "dsp-GDTSdk-c" and the place
                        // number as text, e.g. "10030140" for GDT_AD_FORUM_MODULE_FEED_12.
                        BaiduAdManager.sendRequestClickToTY(context, "dsp-GDTSdk-c", String.valueOf(adPos), null);
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                    }

                    // Stores the close time for this place in the app configuration and records a
                    // statistic event for the same place.
                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        CyAdvertisementManager.setCyAdCloseTime(ApplicationController.getConfiguration(context), GDTAdManager.getCyFromBdPlace(adId));
                        CyAdvertisementManager.statEvent(context, GDTAdManager.getCyFromBdPlace(adId));
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                    }
                });
        // Asks for a single ad; the result arrives through the listener above.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Pairs the view with the place number of tokenId; a null view gives null instead of an
     * advertisement.
     */
    private static CYAdvertisement convertoCyAdvertisement(NativeExpressADView nativeExpressADView, String tokenId) {
        if (nativeExpressADView != null) {
            CYAdvertisement cyAdvertisement = new CYAdvertisement();
            cyAdvertisement.setId(getCyFromBdPlace(tokenId));
            cyAdvertisement.setNativeExpressADView(nativeExpressADView);
            return cyAdvertisement;
        }
        return null;
    }

    /**
     * Maps a GDT placement id to an internal place id. Unknown ids give 0, including GDT_AD_SPLASH.
     * A null adId throws NullPointerException, as any switch on a String does.
     */
    public static int getCyFromBdPlace(String adId) {
        int result = 0;
        // Cases compare with String.equals, so any string equal to a constant matches; e.g.
        // GDT_AD_FORUM_MODULE_FEED_12 gives 10030140.
        switch (adId) {
            case GDT_AD_FIRST_PAGE_FEED:
                result = 10030138;
                break;
            case GDT_AD_FORUM_LIST_BANNER:
                result = 10030102;
                break;
            case GDT_AD_NOTE_FEED_ONE:
                result = 10030121;
                break;
            case GDT_AD_NOTE_FEED_TWO:
                result = 10030122;
                break;
            case GDT_AD_NOTE_FEED_THREE:
                result = 10030123;
                break;
            case GDT_AD_NOTE_UPPER_BANNER:
                result = 10030103;
                break;
            case GDT_AD_RECOMMEND_FEED_6:
                result = 10030115;
                break;
            case GDT_AD_FORUM_MODULE_FEED:
                result = 10030139;
                break;
            case GDT_AD_FORUM_MODULE_FEED_12:
                result = 10030140;
                break;
            case GDT_AD_FORUM_MODULE_FEED_20:
                result = 10030141;
                break;
            case GDT_AD_FORUM_MODULE_FEED_30:
                result = 10030142;
                break;
            case GDT_AD_RECOMMEND_FEED_11:
                result = 10030143;
                break;
            case GDT_AD_RECOMMEND_FEED_21:
                result = 10030144;
                break;
            case GDT_AD_RECOMMEND_FEED_26:
                result = 10030145;
                break;
        }
        return result;
    }

    /**
     * Reverse mapping, where unknown places give "".
     */
    public static String getBdFormCyPlace(int cyPlace) {
        // Place 0, which the forward lookup returns for an unknown id, also lands here on the
        // empty string. For the fourteen mapped places, getCyFromBdPlace(getBdFormCyPlace(p))
        // returns p; e.g. 10030140 goes to GDT_AD_FORUM_MODULE_FEED_12 and back.
        String result = "";
        if (cyPlace == 10030138) {
            result = GDT_AD_FIRST_PAGE_FEED;
        } else if (cyPlace == 10030103) {
            result = GDT_AD_NOTE_UPPER_BANNER;
        } else if (cyPlace == 10030121) {
            result = GDT_AD_NOTE_FEED_ONE;
        } else if (cyPlace == 10030122) {
            result = GDT_AD_NOTE_FEED_TWO;
        } else if (cyPlace == 10030123) {
            result = GDT_AD_NOTE_FEED_THREE;
        } else if (cyPlace == 10030102) {
            result = GDT_AD_FORUM_LIST_BANNER;
        } else if (cyPlace == 10030139) {
            result = GDTAdManager.GDT_AD_FORUM_MODULE_FEED;
        } else if (cyPlace == 10030115) {
            result = GDTAdManager.GDT_AD_RECOMMEND_FEED_6;
        } else if (cyPlace == 10030140) {
            result = GDTAdManager.GDT_AD_FORUM_MODULE_FEED_12;
        } else if (cyPlace == 10030141) {
            result = GDTAdManager.GDT_AD_FORUM_MODULE_FEED_20;
        } else if (cyPlace == 10030142) {
            result = GDTAdManager.GDT_AD_FORUM_MODULE_FEED_30;
        } else if (cyPlace == 10030143) {
            result = GDTAdManager.GDT_AD_RECOMMEND_FEED_11;
        } else if (cyPlace == 10030144) {
            result = GDTAdManager.GDT_AD_RECOMMEND_FEED_21;
        } else if (cyPlace == 10030145) {
            result = GDTAdManager.GDT_AD_RECOMMEND_FEED_26;
        }
        return result;
    }
}
