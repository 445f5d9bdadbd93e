/*
 * Shows a single banner ad inside a caller-supplied parent view, loading the ad's locally stored
 * picture and reacting to taps. The constructor inflates the layout, builds the image options and
 * immediately calls showCyAd. showCyAd makes the parent visible and tags it with the ad position
 * id. Closing the banner, or an image load finishing for a VIP user, clears that tag and hides the
 * parent again. A tap on the close area records a close time and a statistic through
 * CyAdvertisementManager, and any other tap opens the ad's link and records a click statistic.
 */
package cn.ralvonex.light.cyadvertisement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexBo;
import cn.ralvonex.light.advertisement.bo.AdRalvoNexItemBo;
import cn.ralvonex.light.cyadvertisement.dsp.RalvonexAdApi;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.VipUtils;
import cn.ralvonex.util.ContextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 横幅广告
 */
public class CyAdBanner extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = CyAdBanner.class.getSimpleName();
    private final CYAdvertisement ad;
    /**
     * The outer container is owned by the caller, and its visibility and tag, not this view's,
     * decide whether the banner appears; the tag holds advertisementId while shown and null while
     * hidden.
     */
    private final View mParentView;
    private final ImageView mImageView;
    private final ImageView btnCloseAd;
    private final Context mContext;
    /**
     * Position id received as type; it is used as the parent's tag and to pick the click
     * statistic.
     */
    private final int advertisementId;
    private final DisplayImageOptions options;
    private final ConfigurationEx configuration;
    /**
     * Only forwarded when the ad has no entity and its link is opened through
     * CyAdvertisementManager, so it must be set before the user can tap.
     */
    private String categoryId = null;

    public CyAdBanner(Context context, ConfigurationEx configuration, View view, CYAdvertisement ad, int type) {
        super(context);
        mContext = context;
        this.configuration = configuration;
        this.ad = ad;
        mParentView = view;
        advertisementId = type;
        // Cleared first so the parent carries no position id until showLayout runs.
        mParentView.setTag(null);

        // 设置View
        LayoutInflater.from(context).inflate(R.layout.ad_banner, this, true);

        mImageView = (ImageView) findViewById(R.id.image);
        btnCloseAd = (ImageView) findViewById(R.id.close);
        // Hidden until the image finishes loading; the loading listener then decides whether it
        // appears.
        btnCloseAd.setVisibility(INVISIBLE);
        findViewById(R.id.close_layout).setOnClickListener(this);
        findViewById(R.id.ad_spread).setVisibility(ad.isShowLogo() ? VISIBLE : GONE);
        // The banner itself receives every tap outside the close area, and onClick routes those
        // taps to openAdLink.
        setOnClickListener(this);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        // 显示图片
        showCyAd();
    }

    /**
     * Hides the parent first, then stores the close time keyed by the ad id, then sends the close
     * statistic.
     */
    private void close() {
        hideLayout();
        CyAdvertisementManager.setCyAdCloseTime(configuration, ad.getId());
        CyAdvertisementManager.statEvent(mContext, ad.getId());
    }

    private void hideLayout() {
        mParentView.setTag(null);
        mParentView.setVisibility(View.GONE);
    }

    private void openAdLink() {

        // Without a connection only a toast is shown: no link opens and no statistic is sent.
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnection);
            return;
        }
        if (ad != null) {
            if (ad.getEntity() != null) {
                Entity entity = ad.getEntity();
                // For an AdRalvoNexBo entity only the first list item's target URL is opened, in
                // the in-app web view, and the click is reported with the whole entity; entities
                // of any other type open nothing.
                if (entity instanceof AdRalvoNexBo) {
                    AdRalvoNexBo bo = (AdRalvoNexBo) entity;
                    List<AdRalvoNexItemBo> adList = bo.getAdList();
                    if (adList != null && adList.size() > 0) {
                        String link = adList.get(0).getTargetUrl();
                        if (!TextUtils.isEmpty(link)) {
                            ActivityBuilder.showWebActivity(mContext, link, WebViewActivity.WebViewEnum.WEB);
                            RalvonexAdApi.reportForAdClick(mContext, (AdRalvoNexBo) entity);
                        }
                    }
                }

            } else {
                // Ads without an entity open their own link through an intent built by the
                // manager, which also carries categoryId.
                String link = ad.getLink();
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = CyAdvertisementManager.getIntentCyAd(mContext, link, categoryId);
                    mContext.startActivity(intent);
                }
            }
            // Runs whenever ad is non-null and the network check passed, even if no link was
            // actually opened.
            statEvent();
        }
    }

    private void showCyAd() {
        // Without a local picture file the parent stays hidden with a null tag.
        if (TextUtils.isEmpty(ad.getLocalPicFileName())) {
            return;
        }
        Uri uri = Uri.fromFile(new File(ad.getLocalPicFileName()));
        ImageLoader imageLoader = ImageLoaderUtils.createImageLoader(mContext);
        imageLoader.displayImage(uri.toString(), mImageView, options, imageLoadingListener);
        // Called right after the load starts, not when it completes, so the parent is already
        // visible while the image is still loading.
        showLayout();
    }

    private void showLayout() {
        mParentView.setVisibility(View.VISIBLE);
        mParentView.setTag(Integer.valueOf(advertisementId));
        if (ad != null && ad.getEntity() != null) {
            Entity entity = ad.getEntity();
            if (entity instanceof AdRalvoNexBo) {
                // Show reporting only happens for AdRalvoNexBo entities.
                RalvonexAdApi.reportForAdShow(mContext, (AdRalvoNexBo) entity);
            }
        }
    }

    private void statEvent() {
        int id = 0;
        // Only these two position ids map to a statistic string; any other id sends 0.
        if (advertisementId == 10030102) {
            id = R.string.stat_ad_forum_banner_click;
        } else if (advertisementId == 10030103) {
            id = R.string.stat_ad_notecontent_banner_click;
        }
        UserEventStatistics.stateAdEvent(mContext, id);
    }

    private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            // Non-VIP users get the close button; for VIP users the whole parent is hidden again
            // once the image arrives.
            if (!VipUtils.checkVipUserLocal(mContext)) {
                btnCloseAd.setVisibility(VISIBLE);
            } else {
                hideLayout();
                btnCloseAd.setVisibility(GONE);
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close area is matched by id; a tap on the banner itself or on anything else
        // falls through to opening the link.
        if (id == R.id.close_layout) {
            close();
        } else {
            openAdLink();
        }
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
