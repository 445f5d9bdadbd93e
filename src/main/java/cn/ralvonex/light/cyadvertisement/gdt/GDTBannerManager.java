/*
 * Builds a banner ad for one place id inside a parent view supplied by the caller, and keeps that
 * parent hidden until the SDK reports an ad. The constructor calls addBdAdBanner at once. That
 * method creates the UnifiedBannerView, wraps it in a CyAdFrameLayout, puts a close icon over the
 * parent and starts the load. This object is its own UnifiedBannerADListener, so onADReceive later
 * shows the parent and tags it with the place id. The close icon and onDestroy both release
 * adView, and closing also stores a close time for the place through the configuration.
 */
package cn.ralvonex.light.cyadvertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.cyadvertisement.AdDestroy;
import cn.ralvonex.light.cyadvertisement.CyAdFrameLayout;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.cyadvertisement.bd.BaiduAdManager;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * 广点通BannerManager
 *
 */
public class GDTBannerManager implements AdDestroy, UnifiedBannerADListener {

    private static final String TAG = "GDTBannerManager";

    private final Context mContext;

    private final ViewGroup mParentView;
    private UnifiedBannerView adView;

    private final int adPlaceId;
    private final ConfigurationEx configuration;

    public GDTBannerManager(Context context, ConfigurationEx configuration, ViewGroup parentView, int adPlaceId) {
        this.mContext = context;
        this.mParentView = parentView;
        this.configuration = configuration;
        this.adPlaceId = adPlaceId;
        addBdAdBanner();
    }

    /**
     * Maps the place id to a click statistic string resource. Any other place id leaves statId at
     * 0, and that 0 is still passed to stateAdEvent.
     */
    private void statEvent() {
        int statId = 0;
        //版块列表banner广告点击
        if (adPlaceId == 10030102) {
            statId = R.string.stat_ad_forum_banner_click;
        } else if (adPlaceId == 10030103) {
            statId = R.string.stat_ad_notecontent_banner_click;
        }
        UserEventStatistics.stateAdEvent(mContext, statId);
    }

    /**
     * 初始化
     * 获取广告
     */
    public void addBdAdBanner() {
        // With a null context nothing is built, adView stays null and the parent keeps whatever
        // visibility it had.
        if (mContext == null) {
            return;
        }
        // The context is cast to Activity, so the caller must pass an Activity here. The SDK place
        // id comes from GDTAdManager.getBdFormCyPlace.
        adView = new UnifiedBannerView((Activity) mContext,
            GDTAdManager.getBdFormCyPlace(adPlaceId), this);
        adView.setRefresh(0);

        // Only onADReceive makes the parent visible again, so the slot stays hidden while the
        // request is pending and after onNoAD.
        mParentView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams relativeParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        final CyAdFrameLayout cyAdFrameLayout = new CyAdFrameLayout(mContext);
        cyAdFrameLayout.setAdId(adPlaceId);
        FrameLayout.LayoutParams param =
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cyAdFrameLayout.addView(adView, param);
        // The parent gets the ad wrapper first and the close icon second, so the icon draws above
        // the banner. Both children use RelativeLayout params, so the top-right rules only apply
        // when the parent is a RelativeLayout.
        mParentView.addView(cyAdFrameLayout, relativeParams);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.ad_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the slot, destroys and drops the banner view, and clears the
                // place-id tag set by onADReceive. It then records the close time and a statistic
                // through CyAdvertisementManager.
                mParentView.setVisibility(View.GONE);
                adView.destroy();
                adView = null;
                mParentView.setTag(null);
                CyAdvertisementManager.setCyAdCloseTime(configuration, adPlaceId);
                CyAdvertisementManager.statEvent(mContext, adPlaceId);
            }
        });
        RelativeLayout.LayoutParams closeParam =
            new RelativeLayout.LayoutParams(ContextUtils.dip2px(mContext, 20), ContextUtils.dip2px(mContext, 20));
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParentView.addView(imageView, closeParam);

        // The load starts only after both views are attached, and the result arrives through the
        // listener methods of this class.
        adView.loadAD();
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, "onNoAD@GDTBannerManager: 有广点通Banner广告了！");
        // The reveal is posted 300 ms later on the banner view, and the tag and the visibility
        // change happen together in that runnable.
        adView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mParentView.setTag(adPlaceId);
                mParentView.setVisibility(View.VISIBLE);
            }
        },300);
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD@GDTBannerManager: " + adError.getErrorMsg() + "ID: " + adError.getErrorCode());
    }

    @Override
    public void onADClicked() {
        statEvent();
        // Each click records the local statistic first, then reports the click with the fixed
        // source label and the place id as a string.
        BaiduAdManager.sendRequestClickToTY(mContext, "dsp-GDTSdk-c", String.valueOf(adPlaceId), null);
    }

    @Override
    public void onADExposure() {}

    @Override
    public void onADClosed() {}

    @Override
    public void onADLeftApplication() {}

    @Override
    public void onADOpenOverlay() {}

    @Override
    public void onADCloseOverlay() {}

    @Override
    public void onDestroy() {
        // adView is null when the context was null or after the close icon ran, so this check
        // avoids destroying it twice.
        if (adView != null) {
            adView.destroy();
        }
    }
}
