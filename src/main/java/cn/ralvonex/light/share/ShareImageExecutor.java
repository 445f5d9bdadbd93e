/*
 * Implements each SharePlatformActions action with the image path and a title that titleOf removes
 * when the screenshot flag is set. WeChat, QQ and QZone go through
 * ShareNoteExecutor.shareToPlatform; Sina Weibo, Tencent Weibo, Renren and Twitter open the share
 * editor; SMS and e-mail send an ACTION_SEND intent to the system chooser. The flag is stored on
 * the instance, so it must be set before an action is called.
 */
package cn.ralvonex.light.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.SSOShareActivity;
import cn.ralvonex.sso.SharePlatformActions;

import java.io.File;

/**
 * 图片分享: shares the image file given as imagePath (a QR code, a screenshot, a live cover) to each
 * platform. A screenshot (setScreenshot(true)) goes out as the image alone; other images carry
 * their title too. The link is not shared, so WeChat sends an image message.
 */
public class ShareImageExecutor extends SharePlatformActions {

    protected Context mContext;
    private boolean mIsScreenshot;

    public ShareImageExecutor(Context context) {
        this.mContext = context;
    }

    /**
     * Returns this, so the flag can be set in the same expression that creates the executor.
     */
    public ShareImageExecutor setScreenshot(boolean isScreenshot) {
        this.mIsScreenshot = isScreenshot;
        return this;
    }

    /**
     * The one place that decides whether the title is kept: null for a screenshot, otherwise the
     * given title, which may itself be null.
     */
    private String titleOf(String title) {
        return mIsScreenshot ? null : title;
    }

    private void shareToPlatform(PlatformEnumType type, String title, String imagePath) {
        // The url of the calling action is never passed on; null is always given in its place.
        ShareNoteExecutor.shareToPlatform(mContext, type, titleOf(title), null, imagePath);
    }

    private void openShareEditor(String platform, String title, String imagePath) {
        ShareNoteExecutor.openShareEditor(mContext, platform, titleOf(title), null, imagePath);
    }

    private void sendImage(String action, String title, String imagePath) {
        // A missing path or a file that does not exist stops here with a share-failed toast, and
        // the chooser is not opened.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(action);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // Checked through titleOf, so a screenshot carries neither extra; otherwise the same title
        // fills both the subject and the text.
        if (titleOf(title) != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title);
        }
        ShareNoteExecutor.startChooser(mContext, intent);
    }

    @Override
    public void wxChat(String title, String url, String imagePath) {
        shareToPlatform(PlatformEnumType.WXCHAT_TYPE, title, imagePath);
    }

    @Override
    public void wxChat(ShareActionArg arg) {
        // The ShareActionArg overloads read Title, URL and ImagePath and call the string version,
        // so both routes behave the same.
        wxChat(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void wxMoments(String title, String url, String imagePath) {
        shareToPlatform(PlatformEnumType.WXMOMENTS_TYPE, title, imagePath);
    }

    @Override
    public void wxMoments(ShareActionArg arg) {
        wxMoments(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void qq(String title, String url, String imagePath) {
        shareToPlatform(PlatformEnumType.QQ_TYPE, title, imagePath);
    }

    @Override
    public void qq(ShareActionArg arg) {
        qq(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void QZone(String title, String url, String imagePath) {
        shareToPlatform(PlatformEnumType.QZONE_TYPE, title, imagePath);
    }

    @Override
    public void QZone(ShareActionArg arg) {
        QZone(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void sinaWeibo(String title, String url, String imagePath) {
        // Sina Weibo is named with a literal string, while the other editors take their names from
        // PlatformEnumType or SSOShareActivity.
        openShareEditor("sina_weibo", title, imagePath);
    }

    @Override
    public void sinaWeibo(ShareActionArg arg) {
        sinaWeibo(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void tencentWeobo(String title, String url, String imagePath) {
        openShareEditor(PlatformEnumType.TENCENTWEIBO_TYPE.getValue(), title, imagePath);
    }

    @Override
    public void renren(String title, String url, String imagePath) {
        openShareEditor(PlatformEnumType.RENREN_TYPE.getValue(), title, imagePath);
    }

    @Override
    public void twitter(String title, String url, String imagePath) {
        openShareEditor(SSOShareActivity.TWITTER_TYPE, title, imagePath);
    }

    @Override
    public void sms(String title, String url, String imagePath) {
        // SMS and e-mail build the same intent, and the chooser lets the user pick the app, so
        // neither one targets a specific messaging or mail app.
        sendImage(Intent.ACTION_SEND, title, imagePath);
    }

    @Override
    public void email(String title, String url, String imagePath) {
        sendImage(Intent.ACTION_SEND, title, imagePath);
    }
}
