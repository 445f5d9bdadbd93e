/*
 * Shares a video to a platform without a dialog, using a title, URL, summary and either a source
 * bitmap or an image path. share(ShareItem) loads the image when no bitmap is held, then the
 * private share builds the share image once. That image is halved, optionally stamped with the
 * live icon, compressed and saved. Both the loaded bitmap and the generated path are cached in
 * fields, so later shares to other platforms skip loading and regeneration. The shareType set
 * through setShareType is copied into each ShareActionArg.
 */
package cn.ralvonex.light.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class VideoShareHelper  {
    protected String title;
    protected String url;
    protected String summary;
    protected String srcImagePath;
    /**
     * Set by the second constructor or by a completed load; once non-null, share() never calls the
     * image loader.
     */
    private Bitmap srcImageBitmap; //可以传入bitmap
    /**
     * Cache of the generated share image; built on the first share and reused for every later
     * platform.
     */
    private String convertedShareImagePath;
    private SharePlatformActions shareAction;
    /**
     * Stays 0 unless setShareType is called before share().
     */
    private int shareType;
    protected Context mActivity;

    public VideoShareHelper(Context context, SharePlatformActions shareAction, String title, String url, String summary, String srcImagePath) {
        this.mActivity = context;
        this.shareAction = shareAction;
        this.title = title;
        this.url = url;
        this.summary = summary;
        this.srcImagePath = srcImagePath;
    }

    public VideoShareHelper(Context context, SharePlatformActions shareAction, String title, String url, String summary, Bitmap srcImagePath) {
        this.mActivity = context;
        this.shareAction = shareAction;
        this.title = title;
        this.url = url;
        this.summary = summary;
        this.srcImageBitmap = srcImagePath;
    }

    public void setShareType(int type) {
        this.shareType = type;
    }

    public void share(final ShareItem shareItem) {
        if (srcImageBitmap != null) {                 //如果传入bitmap,就不需要再走下载流程
            share(srcImageBitmap, shareItem);
        } else {
            // A failed or cancelled load shares nothing and reports nothing.
            ImageLoaderUtils.createImageLoader(mActivity).loadImage(srcImagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Caching the bitmap makes a repeated share() synchronous.
                    srcImageBitmap = bitmap;
                    VideoShareHelper.this.share(bitmap, shareItem);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void share(Bitmap bitmap, final ShareItem shareItem) {
        //生成分享图，宽高减半
        if (TextUtils.isEmpty(convertedShareImagePath)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_share_live);
            String path = BitmapUtils.saveAndGetBitmapPath(mActivity, bitmap);
            try {
                Bitmap scaleBitmap = BitmapUtils.resizeBitmap(path, width / 2, height / 2);
                convertedShareImagePath = BitmapUtils.saveAndGetBitmapPathCompressRandomPath(mActivity, shouldDrawLiveIcon() ? ImageUtils.addShareLiveFlag(scaleBitmap, bitmapDrawable) : scaleBitmap, 70);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShareAction.ShareActionArg actionArg = new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()),
                title, url, convertedShareImagePath, summary);
        // shareType is set as a field after construction, since the ShareActionArg constructor
        // does not take it.
        actionArg.shareType = shareType;
        shareAction.share(actionArg);
    }

    /**
     * 是否显示直播标志，true为显示，false为不显示
     *
     * @return
     */
    protected boolean shouldDrawLiveIcon() {
        // Override to false to share the halved image without the live overlay.
        return true;
    }
}
