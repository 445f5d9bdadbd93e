/*
 * Sends each share platform of SharePlatformActions down one of three paths: shareToPlatform for
 * direct SDK shares, openShareEditor for platforms whose text is edited first in SSOShareActivity,
 * and startChooser with a system intent for SMS and email. Every instance method works on the
 * Context given to the constructor. copyLink puts the URL on the clipboard instead of sharing. The
 * ShareActionArg overloads unpack Title, URL and ImagePath and take the same path as their string
 * overloads.
 */
package cn.ralvonex.light.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvonex.light.R;
import cn.ralvonex.light.ui.SSOShareActivity;
import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.sso.callback.IPlatformShareCallback;
import cn.ralvonex.sso.util.SSOShareHelper;
import cn.ralvonex.util.PictureUtils;

/**
 * 帖子分享: shares a title, a link and an image to each platform. WeChat, QQ and QZone get the
 * share at once through SSOShareHelper; Sina Weibo, Tencent Weibo, Renren and the app's own board
 * ("twitter") open SSOShareActivity, where the text can be edited before it is sent; SMS and email
 * go to the system's apps. Subclasses add statistics around these methods.
 */
public class ShareNoteExecutor extends SharePlatformActions {

    /**
     * File name under which getDefaultShareIconPath stores the bitmap; every call passes this same
     * name.
     */
    private static final String DEFAULT_SHARE_ICON_NAME = "default_share_icon";

    /**
     * Context used by every share method. The direct SDK shares need it to be an Activity and do
     * nothing otherwise.
     */
    protected Context mContext;

    public ShareNoteExecutor(Context context) {
        this.mContext = context;
    }

    /**
     * Saves the bitmap as the default share icon and returns the file's path, or null when there is
     * no bitmap or it can't be written.
     */
    public static String getDefaultShareIconPath(Context context, Bitmap bitmap) {
        return PictureUtils.downLoadImage(context, bitmap, DEFAULT_SHARE_ICON_NAME, 100);
    }

    /**
     * Hands the share to the platform's SDK; the outcome is shown as a toast. ShareImageExecutor
     * shares through here too.
     */
    static void shareToPlatform(final Context context, PlatformEnumType type, String title, String url, String imagePath) {
        // SSOShareHelper needs an Activity; with any other context the share is dropped without a
        // toast, so the user sees nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        SSOShareHelper helper = new SSOShareHelper((Activity) context);
        // Cancelling shows nothing, while completion and error each show one toast on the given
        // context.
        helper.setPlatformShareCallback(new IPlatformShareCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int err, String errMsg) {
                Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }
        });
        helper.share(type.getValue(), title, url, imagePath, null);
    }

    /**
     * Opens the share editor for the platform ("sina_weibo", a PlatformEnumType value, or "twitter"
     * for the app's own board).
     */
    static void openShareEditor(Context context, String platform, String title, String url, String imagePath) {
        // Title, platform, URL and image path travel to the editor as extras under
        // SSOShareActivity's keys.
        Intent intent = new Intent(context, SSOShareActivity.class);
        intent.putExtra(SSOShareActivity.SHARE_CONTENT, title);
        intent.putExtra(SSOShareActivity.SSO_PLATFORM_NAME, platform);
        intent.putExtra(SSOShareActivity.SSO_SHARE_URL, url);
        intent.putExtra(SSOShareActivity.SSO_IMAGEPATH, imagePath);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, and throws without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the message text from the title and the URL joined by one space, so title "T" and url
     * "U" give "T U". An empty URL gives the title alone, which may itself be empty, and an empty
     * title gives the URL alone.
     */
    private static String join(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return title;
        }
        return TextUtils.isEmpty(title) ? url : title + " " + url;
    }

    @Override
    public void wxChat(String title, String url, String imagePath) {
        shareToPlatform(mContext, PlatformEnumType.WXCHAT_TYPE, title, url, imagePath);
    }

    @Override
    public void wxChat(ShareActionArg arg) {
        shareToPlatform(mContext, PlatformEnumType.WXCHAT_TYPE, arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void wxMoments(String title, String url, String imagePath) {
        shareToPlatform(mContext, PlatformEnumType.WXMOMENTS_TYPE, title, url, imagePath);
    }

    @Override
    public void wxMoments(ShareActionArg arg) {
        shareToPlatform(mContext, PlatformEnumType.WXMOMENTS_TYPE, arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void qq(String title, String url, String imagePath) {
        shareToPlatform(mContext, PlatformEnumType.QQ_TYPE, title, url, imagePath);
    }

    @Override
    public void qq(ShareActionArg arg) {
        shareToPlatform(mContext, PlatformEnumType.QQ_TYPE, arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void QZone(String title, String url, String imagePath) {
        shareToPlatform(mContext, PlatformEnumType.QZONE_TYPE, title, url, imagePath);
    }

    @Override
    public void QZone(ShareActionArg arg) {
        shareToPlatform(mContext, PlatformEnumType.QZONE_TYPE, arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void sinaWeibo(String title, String url, String imagePath) {
        // Sina Weibo passes a literal platform name, while Tencent Weibo and Renren below pass
        // enum values.
        openShareEditor(mContext, "sina_weibo", title, url, imagePath);
    }

    @Override
    public void sinaWeibo(ShareActionArg arg) {
        // Unlike the other arg overloads, this one goes through the string overload, so a subclass
        // that overrides sinaWeibo(String, String, String) also catches this path.
        sinaWeibo(arg.Title, arg.URL, arg.ImagePath);
    }

    @Override
    public void tencentWeobo(String title, String url, String imagePath) {
        openShareEditor(mContext, PlatformEnumType.TENCENTWEIBO_TYPE.getValue(), title, url, imagePath);
    }

    @Override
    public void renren(String title, String url, String imagePath) {
        openShareEditor(mContext, PlatformEnumType.RENREN_TYPE.getValue(), title, url, imagePath);
    }

    @Override
    public void twitter(String title, String url, String imagePath) {
        openShareEditor(mContext, SSOShareActivity.TWITTER_TYPE, title, url, imagePath);
    }

    @Override
    public void sms(String title, String url, String imagePath) {
        // smsto: with no number lets the SMS app ask for the recipient, and the text goes in the
        // sms_body extra. The image path is not used.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", join(title, url));
        startChooser(mContext, intent);
    }

    @Override
    public void email(String title, String url, String imagePath) {
        // This is a plain-text ACTION_SEND. The subject is the title, and the body repeats the
        // title followed by the URL. The image path is not attached.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, join(title, url));
        startChooser(mContext, intent);
    }

    @Override
    public void copyLink(ShareActionArg arg) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the URL is empty or the clipboard service is unavailable, nothing happens and no
        // toast is shown; otherwise the title becomes the clip's label.
        if (clipboard != null && !TextUtils.isEmpty(arg.URL)) {
            clipboard.setPrimaryClip(ClipData.newPlainText(arg.Title, arg.URL));
            Toast.makeText(mContext, R.string.copy_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no app that takes the intent, the share fails.
     */
    static void startChooser(Context context, Intent intent) {
        // resolveActivity returns null when no installed app handles the intent; checking first
        // avoids the ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
