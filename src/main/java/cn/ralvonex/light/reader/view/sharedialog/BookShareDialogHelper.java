/*
 * Shares a book to a chosen social platform. It builds a platform-specific title, uses the book
 * content as the summary, and forms a share link from the book id. Sharing is asynchronous,
 * because the cover image is loaded first. Only the completion callback resizes the image to
 * 120x120, saves it, and hands the file path to an executor. Sina Weibo goes through the inherited
 * image-sharing path with a ShareContent, while every other platform gets a note executor with a
 * ShareActionArg. Subclasses can override the cover URL, title, summary, title-replacement rule
 * and live-icon flag.
 */
package cn.ralvonex.light.reader.view.sharedialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.light.share.ShareDialogHelper;
import cn.ralvonex.light.share.ShareImageExecutor;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.sso.ShareAction;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.sso.SharePlatformActions.PlatformEnumType;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ImageUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BookShareDialogHelper extends ShareDialogHelper {
    protected BookSummary bookSummary;
    protected Activity mActivity;

    /**
     * The activity is kept as mActivity for strings, resources, the image loader and the
     * executors, and the parent receives share type BOOK.
     */
    public BookShareDialogHelper(final Activity activity, SharePlatformActions platformActions, BookSummary bookSummary) {
        super(activity, platformActions, ShareDialogHelper.ShareTypeEnum.BOOK);
        this.mActivity = activity;
        this.bookSummary = bookSummary;
    }

    /**
     * Every share item is routed to shareText, so the cover-image flow applies to all platforms.
     */
    @Override
    public void shareItem(ShareItem shareItem) {
        shareText(shareItem);
    }

    protected String getCoverImageURL() {
        return bookSummary.getPicname();
    }

    /**
     * Only Moments returns true, and there the title sent is replaced by the summary.
     */
    protected boolean shouldChangeTile(PlatformEnumType type) {
        return (PlatformEnumType.WXMOMENTS_TYPE == type);
    }

    /**
     * Qzone and Moments wrap the book title in one string resource, QQ and WeChat use the bare
     * title, and Weibo uses another resource. Any other platform type gets an empty string.
     */
    protected String getTitle(PlatformEnumType platformType) {
        String title = "";
        switch (platformType) {
            case QZONE_TYPE:
            case WXMOMENTS_TYPE:
                title = mActivity.getString(R.string.book_share_title_QQ_Wechat, bookSummary.getBooktitle());
                break;
            case QQ_TYPE:
            case WXCHAT_TYPE:
                title = bookSummary.getBooktitle();
                break;
            case SINAWEIBO_TYPE:
                title = mActivity.getString(R.string.book_share_title_SinaWeibo, bookSummary.getBooktitle());
                break;
        }

        return title;
    }

    protected String getSummary(PlatformEnumType platformType) {
        return bookSummary.getContent();
    }

    @Override
    public void shareText(final ShareItem shareItem) {
        if (bookSummary == null) {
            return;
        }

        // Title and summary are computed before the asynchronous load and captured as finals by
        // the callback.
        final String title = getTitle(PlatformEnumType.from(shareItem.getKey()));
        final String summary = getSummary(PlatformEnumType.from(shareItem.getKey()));
        String coverImageURL = getCoverImageURL();
        final String shareUrl = "https://book.reader.example/m/story.jsp?id=" + bookSummary.getBookid() + "&f=a";
        if (TextUtils.isEmpty(shareUrl)) {
            ContextUtils.showToast(mActivity, R.string.note_empty_share);
            return;
        }

        ImageLoaderUtils.createImageLoader(mActivity).loadImage(coverImageURL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                BitmapDrawable liveIcon = (BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_share_live);
                String filePath = BitmapUtils.saveAndGetBitmapPath(mActivity, loadedImage);
                try {
                    // The bitmap is saved first and then reloaded from that file at 120x120. If
                    // this or the later compression throws, the stack trace is printed and
                    // filePath keeps the last path assigned, so the share still proceeds.
                    loadedImage = BitmapUtils.resizeBitmap(filePath, 120, 120);

                    if (shouldDrawLiveIcon()) {
                        //根据配置情况，绘制 音图标识
                        loadedImage = ImageUtils.addShareLiveFlag(loadedImage, liveIcon);
                    }

                    // Recompresses the resized bitmap at quality 70, and the returned path
                    // replaces the earlier one.
                    filePath = BitmapUtils.saveAndGetBitmapPathCompressRandomPath(mActivity, loadedImage, 70);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For Weibo, mShareAction, the image path and the share content are all set before
                // shareImage, so the parent sees them when it runs.
                if (PlatformEnumType.SINAWEIBO_TYPE == PlatformEnumType.from(shareItem.getKey())) {
                    mShareAction = new ShareImageExecutor(mActivity);
                    ShareContent shareContent = new ShareContent("", "", title, shareUrl, summary);
                    setImagePath(filePath);
                    setShareContent(shareContent);
                    shareImage(shareItem);
                } else {
                    mShareAction = new ShareNoteExecutor(mActivity);

                    String finalTitle = title;
                    // For the note platform, the author name replaces the title, and the Moments
                    // rule below can still override it.
                    if (PlatformEnumType.TIANYANOTE_TYPE == PlatformEnumType.from(shareItem.getKey())) {
                        LightApplication application = (LightApplication) mActivity.getApplication();
                        boolean isShared = application.liveHasShared;
                        finalTitle = bookSummary.getAuthor();
                    }


                    SharePlatformActions.PlatformEnumType actionType = PlatformEnumType
                            .from(shareItem.getKey());
                    if (shouldChangeTile(actionType)) {
                        finalTitle = summary;
                    }

                    // The executor receives the platform type, the chosen title, the link, the
                    // saved image path and the summary.
                    mShareAction
                            .share(new ShareAction.ShareActionArg(PlatformEnumType.from(shareItem.getKey()), finalTitle, shareUrl, filePath, summary));
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Defaults to false, so the live icon is drawn only by subclasses that override this.
     */
    protected boolean shouldDrawLiveIcon() {
        return false;
    }
}
