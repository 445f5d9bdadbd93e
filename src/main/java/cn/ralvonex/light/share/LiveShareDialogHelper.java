/*
 * Shares a live room. Every dialog item goes to shareText, which logs a statistics event, builds a
 * title and summary for the platform, and loads the cover image. The cover becomes a 120 by 120
 * icon, with a live badge unless a subclass turns it off. The result is shared either as an image
 * for Sina Weibo or as a link through a fresh ShareNoteExecutor. Subclasses change the text,
 * cover, badge and title swap through the protected hooks getTitle, getSummary, getCoverImageURL,
 * shouldDrawLiveIcon and shouldChangeTile.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.ui.RalvonexAccountListInfoActivity;
import cn.ralvonex.light.util.TimeUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LiveShareDialogHelper extends ShareDialogHelper {

    protected Activity mActivity;
    protected LiveRoomBo liveRoomBo;
    /**
     * 1 when the user is the anchor, 2 for a viewer; it picks the statistics label, goes to the
     * share executor and gates the one-share-per-live rule.
     */
    protected int shareType;
    protected long liveTime;
    /**
     * String resource id used as the label of the statistics event. The constructor sets it from
     * the host activity and shareType, and subclasses may overwrite it afterwards.
     */
    protected int baiduStatAttentionLabelResId;

    public LiveShareDialogHelper(Activity context, SharePlatformActions shareContent,
                                 LiveRoomBo liveRoomBo, long liveTime, boolean selfLiving) {
        super(context, shareContent, ShareTypeEnum.LIVE);
        this.mActivity = context;
        this.liveRoomBo = liveRoomBo;
        this.shareType = selfLiving ? 1 : 2;
        this.liveTime = liveTime;
        //百度统计：直播分享
        if (mActivity instanceof RalvonexAccountListInfoActivity) {
            switch (shareType) {
                case 1:
                    this.baiduStatAttentionLabelResId = R.string.stat_ralvonex_account_live_click_share_anchor;
                    break;
                case 2:
                    this.baiduStatAttentionLabelResId = R.string.stat_ralvonex_account_live_click_share_viewer;
                    break;
            }
        } else {
            switch (shareType) {
                case 1:
                    this.baiduStatAttentionLabelResId = R.string.stat_live_click_share_anchor;
                    break;
                case 2:
                    this.baiduStatAttentionLabelResId = R.string.stat_live_click_share_viewer;
                    break;
            }
        }
    }

    @Override
    public void shareItem(ShareItem shareItem) {
        // Routes every item to shareText, so no item takes the parent's shareItem path.
        shareText(shareItem);
    }

    protected String getCoverImageURL() {
        return liveRoomBo.getCoverImageURL();
    }

    @Override
    public void shareText(final ShareItem shareItem) {
        // The event is logged before the null check, so it is recorded even when nothing gets
        // shared.
        UserEventStatistics.stateLiveEvent(mActivity, baiduStatAttentionLabelResId);
        if (liveRoomBo == null) return;
        String title = getTitle(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()));
        final String summary = getSummary(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()));


        String imagePath = getCoverImageURL();
        //分享的地址目前写死
        final String url = "http://www.site.example/m/show/share/" + liveRoomBo.getAnchorId();

        if (TextUtils.isEmpty(url)) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }
        final String finalTitle = title;
        // Sharing happens only in onLoadingComplete; a failed or cancelled load shares nothing and
        // shows no message.
        ImageLoaderUtils.createImageLoader(mActivity).loadImage(imagePath, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Bitmap shareIcon = bitmap;
                BitmapDrawable shareLiveIcon = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_share_live);
                // The downloaded bitmap is saved first because resizeBitmap works from a file
                // path.
                String imagePath = BitmapUtils.saveAndGetBitmapPath(mActivity, shareIcon);

                // If resizing, badging or saving throws, the exception is logged and imagePath
                // keeps the full-size saved copy, so sharing still goes ahead.
                try {
                    shareIcon = BitmapUtils.resizeBitmap(imagePath, 120, 120);
                    if(shouldDrawLiveIcon()){
                        shareIcon = ImageUtils.addShareLiveFlag(shareIcon,shareLiveIcon);
                    }
                    imagePath = BitmapUtils.saveAndGetBitmapPathCompressRandomPath(mActivity, shareIcon, 70);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // mShareAction is replaced on every share: Sina Weibo gets an image executor, with
                // the text carried in a ShareContent for shareImage, and other platforms get a
                // note executor and a link share.
                if (SharePlatformActions.PlatformEnumType.SINAWEIBO_TYPE == SharePlatformActions.PlatformEnumType.from(shareItem.getKey())) {
                    mShareAction = new ShareImageExecutor(mActivity);
                    ShareContent shareContent = new ShareContent("", "", finalTitle, url, summary);
                    setImagePath(imagePath);
                    setShareContent(shareContent);
                    shareImage(shareItem);
                } else {
                    mShareAction = new ShareNoteExecutor(mActivity);
                    String shareTitle = finalTitle;
                    // For TIANYANOTE_TYPE the title names the anchor and the live duration. An
                    // anchor whose LightApplication flag shows an earlier share is stopped with a
                    // toast; this code reads the flag but never sets it.
                    if (SharePlatformActions.PlatformEnumType.TIANYANOTE_TYPE == SharePlatformActions.PlatformEnumType.from(shareItem.getKey())) {
                        LightApplication application = (LightApplication)mActivity.getApplication();
                        boolean hasShared = application.liveHasShared;
                        if(shareType == 1 && hasShared){//一场直播只能分享一次
                            ContextUtils.showToast(mActivity,R.string.live_sharenote_onetime_failed);
                            return;
                        }
                        String timeStr =  TimeUtil.getLiveTimeDesc(liveTime);
                        shareTitle = mActivity.getString(R.string.live_sharenote_summary, liveRoomBo.getTyUserName(),timeStr);
                    }
                    String platformTitle = shareTitle;
                    // By default only WeChat Moments takes the summary as its title.
                    if (shouldChangeTile(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()))) {
                        platformTitle = summary;
                    }
                    // liveTime and shareType go along with the link so the executor receives them.
                    mShareAction.share(new ShareAction.ShareActionArg(SharePlatformActions.PlatformEnumType.from(shareItem.getKey()), platformTitle, url, imagePath, summary,liveTime,shareType));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    protected boolean shouldDrawLiveIcon() {
        return true;
    }


    protected boolean shouldChangeTile(SharePlatformActions.PlatformEnumType platformEnumType) {
        return SharePlatformActions.PlatformEnumType.WXMOMENTS_TYPE == platformEnumType;
    }


    protected String getTitle(SharePlatformActions.PlatformEnumType platformEnumType) {
        return mActivity.getString(R.string.live_share_title);
    }

    /**
     * Reads liveRoomBo without a check of its own; shareText has already returned when it is null.
     */
    protected String getSummary(SharePlatformActions.PlatformEnumType platformEnumType) {
        return mActivity.getString(R.string.live_share_summary, liveRoomBo.getTyUserName());
    }
}
