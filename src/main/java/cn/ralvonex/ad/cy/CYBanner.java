/*
 * Shows one CYAdvertisement as a banner inside a caller-supplied parent view, using the ad's local
 * picture file. show loads that image through the image loader, makes the parent visible, tags it
 * with the advertisement id and reports a show when the ad's entity is an AdParse. The close
 * button appears only after the image finishes loading. A tap on the close area hides the parent
 * and clears its tag. A tap on the image checks the network, reports a click or logs the link, and
 * records a statistics event chosen by the advertisement id.
 */
package cn.ralvonex.ad.cy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvonex.ad.common.AdItem;
import cn.ralvonex.ad.common.AdParse;
import cn.ralvonex.ad.common.RalvonexAdApi;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.UserEventStatistics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 带关闭按钮的广告条
 *
 */
@SuppressLint("ViewConstructor")
public class CYBanner extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "NoteContentActivity_1";
    private final CYAdvertisement mAd;
    private final Context mContext;
    private final View mParentView;
    /**
     * This id is written as the parent's tag while the banner shows, and statEvent uses it to pick
     * the statistics event.
     */
    private final int mAdvertisementId;
    private final ImageView mImageView;
    private final ImageView mBtnCloseAd;
    private final DisplayImageOptions mOptions;

    public CYBanner(Context context, View parentLayout, CYAdvertisement ad, int advertisementId) {
        super(context);
        mContext = context;
        mAd = ad;
        mParentView = parentLayout;
        mAdvertisementId = advertisementId;
        // With the tag cleared first, the parent carries no id until show succeeds.
        mParentView.setTag(null); // 标识当前banner
        LayoutInflater.from(context).inflate(R.layout.ad_banner, this, true);
        mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setOnClickListener(this);
        mBtnCloseAd = (ImageView) findViewById(R.id.close);
        // INVISIBLE, not GONE, keeps the button's space in the layout while the image loads.
        mBtnCloseAd.setVisibility(View.INVISIBLE);
        // The listener sits on the close_layout container, not on the close icon, which is why
        // onClick compares against close_layout.
        findViewById(R.id.close_layout).setOnClickListener(this);
        findViewById(R.id.ad_spread).setVisibility(ad.isShowLogo() ? View.VISIBLE : View.GONE);

        // imageloader options
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // Images are cached in memory and on disc and decoded as RGB_565, which uses two bytes per
        // pixel instead of four.
        b.cacheInMemory();
        b.cacheOnDisc();
        b.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = b.build();
    }

    private void close() {
        hideLayout();
    }

    /**
     * Only the parent is hidden; the banner view itself stays attached, so a later show can reveal
     * it again.
     */
    private void hideLayout() {
        mParentView.setTag(null); // 标识当前banner
        mParentView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only close_layout and the image carry this listener, so any other id here is a click on
        // the image.
        int id = v.getId();
        if (id == R.id.close_layout) {
            close();
        } else {
            openAdLink();
        }
    }

    /**
     * 打开广告链接
     */
    private void openAdLink() {
        // Without a connection the user gets a toast, and neither reporting nor statistics run.
        if (!ContextUtils.checkNetworkConnection(mContext)) {
            ContextUtils.showToast(mContext, R.string.noconnection);
            return;
        }

        if (mAd != null) {
            if (mAd.getEntity() != null) {
                Entity entity = mAd.getEntity();
                // Only an AdParse entity is reported; other Entity types go straight to the
                // statistics event.
                if (entity instanceof AdParse) {
                    AdParse ad = (AdParse) entity;
                    List<AdItem> adList = ad.getAdList();
                    // The click is reported only when the first item has a non-empty target URL,
                    // so an empty list or a blank first URL skips the report.
                    if (adList != null && adList.size() > 0 && !TextUtils.isEmpty(adList.get(0)
                            .getTargetUrl())) {
                        RalvonexAdApi.reportForAdClick(mContext, ad);
                    }
                }
            } else {
                // With no entity, the link is only logged, not opened.
                final String link = mAd.getLink();
                if (!TextUtils.isEmpty(link)) {
                    Log.d(TAG, "openAdLink@" + "CYBanner" + ": " + link);
                }
            }

             // The event is recorded whenever the network is up and mAd is non-null, whether or
             // not a report was sent.
             statEvent();
        }
    }

    /**
     * Only completion does anything; after a failure or cancel, the close button stays invisible.
     */
    private final ImageLoadingListener imageLoadingListener = new
            ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 图片加载完毕后才能让能关闭按钮可见
                    mBtnCloseAd.setVisibility(View.VISIBLE);
                }
            };

    /**
     * 展示广告条
     */
    public void show() {
        // Without a local picture file the method returns before touching the parent, which keeps
        // the cleared tag from the constructor.
        if (TextUtils.isEmpty(mAd.getLocalPicFileName())) {
            return;
        }

        Uri uri = Uri.fromFile(new File(mAd.getLocalPicFileName()));
        ImageLoaderUtils.createImageLoader(mContext).displayImage(uri.toString(), mImageView, mOptions,
                imageLoadingListener);
        // The parent is shown without waiting for the image load to complete.
        showLayout();
    }

    /**
     * 显示广告条
     */
    private void showLayout() {
        mParentView.setVisibility(View.VISIBLE);
        mParentView.setTag(mAdvertisementId); // 标识当前banner
        if (mAd != null) {
            if (mAd != null && mAd.getEntity() != null) {
                Entity entity = mAd.getEntity();
                if (entity instanceof AdParse) {
                    AdParse ad = (AdParse) entity;
                    RalvonexAdApi.reportForAdShow(mContext, ad);
                }
            }
        }
    }

    /**
     * 开始广告统计
     */
    private void statEvent() {
        int event = 0;
        // 根据不同的Banner来设定相应的统计事件。
        if (mAdvertisementId == 10030102) {
            event = R.string.stat_ad_forum_banner_click;
        } else if (mAdvertisementId == 10030103) {
            event = R.string.stat_ad_notecontent_banner_click;
        }
        UserEventStatistics.stateAdEvent(mContext, event);
    }
}
