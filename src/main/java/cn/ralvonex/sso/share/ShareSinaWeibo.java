/*
 * Shares to Sina Weibo by one of two routes, chosen each time share runs. With the Weibo client
 * installed, a WeiboMultiMessage is built and handed to WbShareHandler; otherwise a stored OAuth2
 * token drives a StatusesAPI text update or image upload, and mRequestListener maps the reply to
 * the ShareListener. The last ShareMediaParams is kept in a field that the message builders read.
 * An Activity that implements SinaWeiboResponse gets a back reference, so it can pass result
 * intents to handleWeiboResponse, and anthorize hands its listener to SinaWeiboClient before
 * opening SinaWBAuthActivity.
 */
package cn.ralvonex.sso.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvonex.light.share.SinaWeiboResponse;
import cn.ralvonex.log.Log;
import cn.ralvonex.sso.SinaWBAuthActivity;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.sina.ErrorInfo;
import cn.ralvonex.sso.sina.StatusesAPI;
import cn.ralvonex.sso.util.AccessTokenKeeper;
import cn.ralvonex.sso.util.SinaWeiboClient;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.util.HashMap;

/**
 * ShareSinaWeibo
 */
public class ShareSinaWeibo extends BaseShare {
    private static final String TAG = "ShareSinaWeibo";
    private WbShareHandler mWeiboShareAPI;
    /**
     * Edge length in pixels of the square thumbnail; images are scaled to 150x150 whatever their
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private Oauth2AccessToken mAccessToken;
    private StatusesAPI mStatusesAPI;
    private final Context mContext;
    /**
     * Set by share before either route runs; the get*Obj helpers read it through sendMultiMessage.
     */
    private ShareMediaParams mShareMediaParams;

    /**
     * The handler is created and registered here, and setConfig creates and registers it again.
     */
    public ShareSinaWeibo(Activity context) {
        mContext = context;
        mWeiboShareAPI = new WbShareHandler(context);
        if (context instanceof SinaWeiboResponse) {
            ((SinaWeiboResponse) context).setShareSinaWeibo(this);
        }
        mWeiboShareAPI.registerApp();
    }

    /**
     * Decodes the file at full size (sample size 1); if decoding fails, the ImageObject gets a
     * null bitmap.
     */
    private ImageObject getImageObj(ShareMediaParams shareMediaParams) {
        ImageObject imageObject = new ImageObject();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bmp = BitmapFactory.decodeFile(shareMediaParams.imagePath, options);
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    private VideoSourceObject getMusicObj(ShareMediaParams shareMediaParams) {
        VideoSourceObject musicObject = new VideoSourceObject();
        return musicObject;
    }

    private TextObject getTextObj(ShareMediaParams shareMediaParams) {
        TextObject textObject = new TextObject();
        textObject.text = shareMediaParams.title;
        return textObject;
    }

    private VideoSourceObject getVideoObj(ShareMediaParams shareMediaParams) {
        VideoSourceObject videoObject = new VideoSourceObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = shareMediaParams.title;
        videoObject.description = shareMediaParams.description;
        return videoObject;
    }

    private VideoSourceObject getVoiceObj(ShareMediaParams shareMediaParams) {
        VideoSourceObject voiceObject = new VideoSourceObject();
        return voiceObject;
    }

    /**
     * The thumbnail comes from imagePath when that is non-empty and from thumbResId otherwise; a
     * path that fails to decode leaves the page without a thumbnail.
     */
    private WebpageObject getWebpageObj(ShareMediaParams shareMediaParams) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareMediaParams.title;
        mediaObject.description = shareMediaParams.description;
        if(!TextUtils.isEmpty(shareMediaParams.imagePath)){
            Bitmap bmp = BitmapFactory.decodeFile(shareMediaParams.imagePath);
            if(bmp!=null) {
                int thumbSize = THUMB_SIZE;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
                        true);
                bmp.recycle();
                mediaObject.setThumbImage(thumbBmp);
            }
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), shareMediaParams.thumbResId);
            mediaObject.setThumbImage(bitmap);
        }
        mediaObject.actionUrl = shareMediaParams.titleUrl;
        // Fixed fallback text, set regardless of the params.
        mediaObject.defaultText = "示例论坛";
        return mediaObject;
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Without the Weibo client this does nothing, and no listener is called.
     */
    private void sendMessage(boolean hasText, boolean hasImage,
                             boolean hasWebpage, boolean hasMusic, boolean hasVideo,
                             boolean hasVoice) {
        if (mWeiboShareAPI.isWbAppInstalled()) {
            sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic,
                    hasVideo, hasVoice);
        }
    }

    private void sendMultiMessage(boolean hasText, boolean hasImage,
                                  boolean hasWebpage, boolean hasMusic, boolean hasVideo,
                                  boolean hasVoice) {
        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // There is only one mediaObject, so when several media flags are set the later one wins:
        // voice over video over music over webpage.
        if (hasText) {
            weiboMessage.textObject = getTextObj(mShareMediaParams);
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(mShareMediaParams);
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj(mShareMediaParams);
        }
        if (hasMusic) {
            weiboMessage.mediaObject = getMusicObj(mShareMediaParams);
        }
        if (hasVideo) {
            weiboMessage.mediaObject = getVideoObj(mShareMediaParams);
        }
        if (hasVoice) {
            weiboMessage.mediaObject = getVoiceObj(mShareMediaParams);
        }
        mWeiboShareAPI.shareMessage(weiboMessage, false);
    }

    /**
     * The post text is the title, then a space and the URL. For example, title "Hi" with url "u"
     * gives "Hi u"; with no title it starts with a space. The image is cut to 150x150 before
     * upload. share must have set mStatusesAPI first; if imagePath does not decode, the listener
     * gets an error and nothing is posted.
     */
    private void sharedImage(ShareMediaParams shareMediaParams) {
        StringBuilder stringBuilder = new StringBuilder();
        if (shareMediaParams.hasText()) {
            stringBuilder.append(shareMediaParams.title);
        }
        if (shareMediaParams.hasWebPage()) {
            stringBuilder.append(" ").append(shareMediaParams.titleUrl);
        }
        Bitmap bmp = BitmapFactory.decodeFile(shareMediaParams.imagePath);
        if (bmp == null) {
            if (mShareListener != null) {
                mShareListener.onRespErr(0, "image decode failed");
            }
            return;
        }
        int thumbSize = THUMB_SIZE;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize,
                true);
        bmp.recycle();
        mStatusesAPI.upload(stringBuilder.toString(), thumbBmp, null, null,
                mRequestListener);
    }

    /**
     * Builds the same text as sharedImage: title "Hi" with url "u" gives "Hi u", a title alone
     * gives "Hi", and neither gives an empty update. The text field is not used.
     */
    private void sharedText(ShareMediaParams shareMediaParams) {
        StringBuilder stringBuilder = new StringBuilder();
        if (shareMediaParams.hasText()) {
            stringBuilder.append(shareMediaParams.title);
        }
        if (shareMediaParams.hasWebPage()) {
            stringBuilder.append(" ").append(shareMediaParams.titleUrl);
        }
        mStatusesAPI.update(stringBuilder.toString(), null, null,
                mRequestListener);
    }

    /**
     * Shared by update and upload. A null or empty reply triggers no callback at all; a non-empty
     * reply is logged at error level before onRespOK.
     */
    private final RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                logError(response);
                if (mShareListener != null) {
                    mShareListener.onRespOK();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            logError(e.getMessage());
            // The error code is always 0, and the parsed ErrorInfo's string form is the message.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            if (mShareListener != null) {
                mShareListener.onRespErr(0, info.toString());

            }
        }
    };

    /**
     * Marks the action type as TYPE_ANTHORIZE, then registers authListener with SinaWeiboClient
     * and starts SinaWBAuthActivity from mContext.
     */
    @Override
    public void anthorize(AuthListener authListener) {
        mType = TYPE_ANTHORIZE;
        logError("anthorize");
        SinaWeiboClient.getInstance().regsiterAuthListener(authListener);
        Intent intent = new Intent(mContext, SinaWBAuthActivity.class);
        mContext.startActivity(intent);
    }

    public ShareListener getShareListener() {
        return mShareListener;
    }

    /**
     * The Activity calls this with its result intent; WbShareHandler decodes the intent and
     * invokes callback.
     */
    public void handleWeiboResponse(Intent intent, WbShareCallback callback) {
        mWeiboShareAPI.doResultIntent(intent, callback);
    }

    /**
     * 判断当前是否装有微博客户端
     */
    @Override
    public boolean isAppInstalled(String pkg) {
        return mWeiboShareAPI.isWbAppInstalled();
    }

    /**
     * 已装微博客户端时注册到微博；否则读取本地保存的 token，没有或已过期时返回 true
     */
    @Override
    public boolean isValid() {
        if (mWeiboShareAPI.isWbAppInstalled()) {
            mWeiboShareAPI.registerApp();
            return false;
        } else {
            mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
            if (mAccessToken != null
                    && mAccessToken.getExpiresTime() >= System.currentTimeMillis()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Forwards mConfigMap to the SinaWeiboClient singleton and rebuilds the share handler; the
     * cast relies on mContext having come from the constructor's Activity argument.
     */
    @Override
    public void setConfig(HashMap<String, String> config) {
        super.setConfig(config);
        SinaWeiboClient.getInstance().setConfig(mConfigMap);
        mWeiboShareAPI = new WbShareHandler((Activity) mContext);
        mWeiboShareAPI.registerApp();
    }

    /**
     * Accepts only ShareMediaParams and resets the action type to TYPE_SHARED.
     */
    @Override
    public void share(ShareParams params) {
        if (!(params instanceof ShareMediaParams)) {
            Log.e(TAG, "shareParams must is SharMediaParams");
            return;
        }
        mType = TYPE_SHARED;
        logError("share");
        mShareMediaParams = (ShareMediaParams) params;
        // Without the client, the token is re-read and a new StatusesAPI built on every share;
        // images go through upload and everything else through update.
        if (!mWeiboShareAPI.isWbAppInstalled()) {
            mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
            mStatusesAPI = new StatusesAPI(mContext, mAccessToken);
            if (mShareMediaParams.hasImage()) {
                sharedImage(mShareMediaParams);
            } else {
                sharedText(mShareMediaParams);
            }

        } else {
            // Music, video and voice are never requested here, so the message holds at most text
            // plus an image or a webpage, because hasImage is false whenever hasWebPage is true.
            sendMessage(mShareMediaParams.hasText(),
                    mShareMediaParams.hasImage(),
                    mShareMediaParams.hasWebPage(), false, false, false);
        }

    }

    /**
     * Weibo-specific params: title is the post text, titleUrl the link and imagePath a local file;
     * this class never reads the base text field.
     */
    public static class ShareMediaParams extends ShareParams {
        /**
         * 视频,音乐，网页，图片
         */
        public int mType;
        /**
         * unique id
         */
        public String transaction;
        /**
         * 视频,音乐，网页描述
         */
        public String description;
        public int thumbResId;
        /**
         * 图片路径
         */
        public String imagePath;

        /**
         * Sets transaction to the current time in milliseconds, as a string.
         */
        public void buildTransaction() {
            transaction = String.valueOf(System.currentTimeMillis());
        }

        /**
         * A link takes precedence: once titleUrl is set, the image path is used only as the
         * webpage thumbnail. For example, imagePath "p" with titleUrl "u" gives hasImage false and
         * hasWebPage true.
         */
        public boolean hasImage() {
            return !hasWebPage() && imagePath != null;
        }

        public boolean hasText() {
            return !TextUtils.isEmpty(title);
        }

        /**
         * An empty but non-null titleUrl still counts as a web page.
         */
        public boolean hasWebPage() {
            return titleUrl != null;
        }
    }
}
