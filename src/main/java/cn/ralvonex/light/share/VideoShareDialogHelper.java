/*
 * Shares a video or picture-story item to the platform picked in the share dialog, reusing the
 * dialog flow of ShareDialogHelper. A video share needs a non-empty mobile URL and an image, which
 * is either the bitmap passed at construction or one loaded asynchronously from imgPath. The image
 * is saved, scaled to half its width and height, optionally stamped with the live icon, and saved
 * again compressed. Its file path then goes to mShareAction with the title, URL and summary. A
 * picture-story share sends no image and tags its URL with f=a.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 视频分享(包含图说)
 */
public class VideoShareDialogHelper extends ShareDialogHelper {
    /**
     * When set, this bitmap is used directly and imgPath is never loaded.
     */
    protected Bitmap bitmap;
    /**
     * Loaded only when bitmap is null; the loaded bitmap is not kept, so every share loads it
     * again.
     */
    protected String imgPath;
    private static final String TAG = "VideoShareDialogHelper";

    public VideoShareDialogHelper(Activity activity, SharePlatformActions sharePlatformActions, ShareContent shareContent) {
        super(activity, sharePlatformActions, ShareTypeEnum.VIDEO, shareContent);
    }

    public VideoShareDialogHelper(Activity activity, SharePlatformActions sharePlatformActions, String imgPath, ShareContent shareContent) {
        super(activity, sharePlatformActions, ShareTypeEnum.VIDEO, shareContent);
        this.imgPath = imgPath;
    }

    public VideoShareDialogHelper(Activity activity, SharePlatformActions sharePlatformActions, Bitmap shareBitmap, ShareContent shareContent) {
        super(activity, sharePlatformActions, ShareTypeEnum.VIDEO, shareContent);
        this.bitmap = shareBitmap;
    }

    /**
     * 是否显示直播标志，true为显示，false为不显示
     *
     * @return
     */
    protected boolean shouldDrawLiveIcon() {
        // Subclasses may return false to share the scaled image without the ic_share_live overlay.
        return true;
    }

    @Override
    public void shareItem(ShareItem shareItem) {
        super.shareItem(shareItem);
    }

    @Override
    public void shareText(ShareItem shareItem) {
        // The two checks are independent, so any share type other than VIDEO or TUSHUO shares
        // nothing.
        if (mShareType == ShareTypeEnum.VIDEO) {
            shareVideo(shareItem);
        }
        if (mShareType == ShareTypeEnum.TUSHUO) {
            shareTushuo(shareItem);
        }

    }

    private void shareTushuo(ShareItem shareItem) {
        if (shareContent == null) {
            return;
        }
        String title = shareContent.getTitle();
        String url = shareContent.getMobileUrl();
        // Only null is rejected here, so an empty URL still goes on to be tagged and shared.
        if (url == null) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }
        // This is a plain substring test: a URL such as /v/1 becomes /v/1?f=a, while /v/1?id=3
        // becomes /v/1?id=3&f=a. A URL already holding the text f=a anywhere is left unchanged.
        if (!url.contains("f=a")) {
            url += (url.contains("?") ? "&" : "?") + "f=a";
        }
        String summary = shareContent.getSummary();
        mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()),
                title, url, null, summary));
    }


    private void shareVideo(final ShareItem shareItem) {
        // Empty or null URLs stop the share with a toast before any image work starts.
        if (TextUtils.isEmpty(shareContent.getMobileUrl())) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }
        if (null != bitmap) {
            share(bitmap, shareItem);
        } else {
            // The load is asynchronous, so shareItem is captured and sharing happens in
            // onLoadingComplete. A failed or cancelled load ends silently with no share and no
            // message.
            ImageLoaderUtils.createImageLoader(mActivity).loadImage(imgPath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    VideoShareDialogHelper.this.share(bitmap, shareItem);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void share(Bitmap bitmap, ShareItem shareItem) {
        // A null bitmap, for instance from a loader callback, makes the whole share a no-op.
        if (bitmap != null) {
            //这里对图片进行压缩
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_share_live);
            // The full-size bitmap is saved first because resizeBitmap reads from a file path. If
            // the resize or second save throws, path still holds this full-size file and the share
            // proceeds with it.
            String path = BitmapUtils.saveAndGetBitmapPath(mActivity, bitmap);
            try {
                // Integer halving: an 801x600 source gives 400x300.
                Bitmap scaleBitmap = BitmapUtils.resizeBitmap(path, width / 2, height / 2);
                // 70 is passed to the compressing save, which writes to a fresh random path
                // instead of overwriting the first file.
                path = BitmapUtils.saveAndGetBitmapPathCompressRandomPath(mActivity, shouldDrawLiveIcon() ? ImageUtils.addShareLiveFlag(scaleBitmap, bitmapDrawable) : scaleBitmap, 70);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()),
                    shareContent.getTitle(), shareContent.getMobileUrl(), path, shareContent.getSummary()));
        }
    }

}
