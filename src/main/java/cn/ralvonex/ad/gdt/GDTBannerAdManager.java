/*
 * Loads one 广点通 banner into a container the caller supplies and adds a close button over it.
 * loadBannerAd looks up the slot code for the category, hides the container, builds the banner
 * view inside a FrameLayout and starts loading. The SDK listener shows the container once an ad
 * arrives. The banner view is kept in one static field, so destroy() acts only on the most
 * recently loaded banner.
 */
package cn.ralvonex.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.ad.common.R;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.UserEventStatistics;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * 描    述：广点通页顶通栏广告类
 */
public class GDTBannerAdManager {
    private final static String TAG = "GDTBannerAdManager";
    /**
     * Replaced on every loadBannerAd call; both the close button and destroy() act on whatever it
     * holds at that moment.
     */
    private static UnifiedBannerView mAdView;

    public static void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public static void loadBannerAd(final Context context, final String categoryId, final ViewGroup parentView, final SplashAdListener listener) {
        String adCode = GDTAdPlace.getBannerAdCode(categoryId);
        // The container stays hidden until an ad is received, so nothing shows when onNoAD fires.
        parentView.setVisibility(View.GONE);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        mAdView = new UnifiedBannerView((Activity) context, adCode,
                new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d(TAG, "onNoAD@GDTBannerManager: " + adError.getErrorMsg() + "ID: " + adError.getErrorCode());
                    }

                    @Override
                    public void onADReceive() {
                        Log.d(TAG, "onNoAD@GDTBannerManager: 有广点通Banner广告了！");
                        // The container is tagged with the slot code and made visible 300 ms
                        // later, while listener.onLoaded runs straight away, before the banner is
                        // visible.
                        mAdView.postDelayed(() -> {
                            parentView.setTag(adCode);
                            parentView.setVisibility(View.VISIBLE);
                        }, 300);
                        listener.onLoaded(null);
                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADClosed() {

                    }

                    @Override
                    public void onADClicked() {
                        Log.d(TAG, "onNoAD@GDTBannerManager: 点击了广点通Banner广告！");
                        // Reports the click as categoryId/adCode, for example forum_list_banner
                        // followed by a slash and the list banner code.
                        UserEventStatistics.stateAdEvent(context, categoryId + "/" + adCode);
                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
        mAdView.setRefresh(0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout bannerContainer = new FrameLayout(context);
        bannerContainer.addView(mAdView, params);
        parentView.addView(bannerContainer, params);
        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.ad_close);
        // Closing hides the whole container and destroys the banner, so another loadBannerAd call
        // is needed to show a banner again.
        button.setOnClickListener((View view) -> {
            parentView.setVisibility(View.GONE);
            mAdView.destroy();
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ContextUtils.dip2px(context, 20), ContextUtils.dip2px(context, 20));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentView.addView(button, layoutParams);
        // Loading starts only after the banner and the close button are attached to the container.
        mAdView.loadAD();
    }

}
