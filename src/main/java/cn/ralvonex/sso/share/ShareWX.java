/*
 * Shares to WeChat chat or Moments through the WeChat SDK. setConfig must run before anything
 * else, because it creates and registers mWXAPI, which isValid, checkIsMoments and every share
 * path use. share() routes by mType. Image and text messages are built and sent on the caller's
 * thread. Web shares run on a new thread that sends either a plain webpage card or a chat-only
 * mini-program card. Thumbnails come either from getThumbData, which downsamples a file and
 * recompresses it toward 32 KB, or from a drawable resource compressed by bmpToByteArray.
 */
package cn.ralvonex.sso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.ralvonex.sso.SharePlatformActions;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.util.BitmapUtils;
import cn.ralvonex.util.ImageUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 * 分享到微信的具体实现
 */
public class ShareWX extends BaseShare {
    private static final String TAG = "ShareWX";
    private final Context mContext;
    private IWXAPI mWXAPI;

    public static final String WEIXIN_APPID_KEY_NAME = "WX_APP_ID";

    // 分享的类型
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_TEXT = 2;
    /**
     * Minimum value of getWXAppSupportAPI() that checkIsMoments accepts.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Used both as the target edge in pixels for sampling and as the starting JPEG quality of 100.
     */
    private static final int THUMB_SIZE = 100;

    /** 分享参数 */
    public static class ShareParams extends cn.ralvonex.sso.share.ShareParams {
        public boolean isMoments;
        public int mType;
        public int thumbResId;
        public String url;
        public String imagePath;
        /**
         * Only setIsMoments assigns this; getMsgReq copies it into the request as is.
         */
        public String transaction;
        public String description;
        public String noteId;
        public String categoryId;

        /**
         * Builds the ID from the chosen constant's toString() followed by the current time in
         * milliseconds, with Moments or chat picked by the flag.
         */
        public String buildTransaction(boolean isMoments) {
            Enum<SharePlatformActions.PlatformEnumType> platformEnumType = isMoments
                    ? SharePlatformActions.PlatformEnumType.WXMOMENTS_TYPE
                    : SharePlatformActions.PlatformEnumType.WXCHAT_TYPE;
            return (platformEnumType == null) ? String.valueOf(System.currentTimeMillis()) : platformEnumType
                    .toString() + System.currentTimeMillis();
        }

        public void setIsMoments(boolean value) {
            isMoments = value;
            transaction = buildTransaction(isMoments);
        }

        /**
         * Unlike the boolean overload, this one prefixes the constant's getValue().
         */
        public String buildTransaction(SharePlatformActions.PlatformEnumType platformEnumType) {
            return platformEnumType.getValue() + System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "SharParams{" +
                    "mType=" + mType +
                    ", thumbResId=" + thumbResId +
                    ", url='" + url + '\'' +
                    ", imagePath='" + imagePath + '\'' +
                    ", isMoments=" + isMoments +
                    ", transaction='" + transaction + '\'' +
                    ", description='" + description + '\'' +
                    ", text='" + text + '\'' +
                    ", title='" + title + '\'' +
                    ", titleUrl='" + titleUrl + '\'' +
                    '}';
        }
    }

    public ShareWX(Context context) {
        mContext = context;
    }

    /**
     * quality is the JPEG quality (0–100). When needRecycle is true the bitmap is recycled, so the
     * caller must not use it afterwards.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final int quality, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private SendMessageToWX.Req getMsgReq(ShareParams p, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = p.transaction;
        req.message = msg;
        // Moments goes to the timeline scene; otherwise the message goes to a chat session.
        req.scene = p.isMoments ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    private byte[] getThumbData(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. For an
        // unreadable file they come back as -1, and sampleSize then stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        // Divides the longer side by 100 using integer division, e.g. 350x200 gives 3. The decoder
        // rounds that down to a power of two, so the thumbnail decodes at 175x100.
        if (width >= height && width > THUMB_SIZE) {
            sampleSize = width / THUMB_SIZE;
        } else if (height > width && height > THUMB_SIZE) {
            sampleSize = height / THUMB_SIZE;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A path that does not decode gives no thumbnail.
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null) {
            return null;
        }
        // 32 KB
        int MAX_THUMB_SIZE = 32768;
        byte[] bytes = bmpToByteArray(bm, THUMB_SIZE, false);
        // While the JPEG exceeds 32 KB, makes up to four more passes at qualities 100, 90, 80 and
        // 70. The bytes from the last pass are returned even if still over the limit.
        for (int quality = THUMB_SIZE, i = 0; bytes != null && bytes.length > MAX_THUMB_SIZE && i < 4; ++i, quality -= 10) {
            bytes = bmpToByteArray(bm, quality, false);
        }
        bm.recycle();
        return bytes;
    }

    /** 分享图片 */
    private void shareImage(ShareParams p) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(p.imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is built from the same local file that is shared; it is null if that file
        // does not decode.
        msg.thumbData = getThumbData(p.imagePath);

        mWXAPI.sendReq(getMsgReq(p, msg));
    }

    /** 分享文本 */
    private void shareText(ShareParams p) {
        WXTextObject textObj = new WXTextObject();
        // The title supplies both the text body and the description.
        textObj.text = p.title;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = p.title;

        mWXAPI.sendReq(getMsgReq(p, msg));
    }

    /** 分享网页 */
    private void shareWeb(ShareParams p) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = p.url;

        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = p.title;
        msg.description = p.description;

        // A local path gets a thumbnail from the file, and an http or https URL gets none. With no
        // imagePath, the thumbResId drawable is compressed at quality 100 and then recycled.
        if (!TextUtils.isEmpty(p.imagePath)) {
            // 网络图片不设置缩略图
            if (!p.imagePath.startsWith("http://")
                    && !p.imagePath.startsWith("https://")) {
                msg.thumbData = getThumbData(p.imagePath);
            }
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), p.thumbResId);
            msg.thumbData = bmpToByteArray(thumb, THUMB_SIZE, true);
        }

        mWXAPI.sendReq(getMsgReq(p, msg));
    }


    /**
     * 分享小程序
     * SendMessageToWX.Req 的 scene 固定为 WXSceneSession，不分享到朋友圈
     *
     * @param p
     */
    private void shareWebToMiniProgram(ShareParams p) {
        WXMiniProgramObject webpageObjMiniProgram = new WXMiniProgramObject();
        webpageObjMiniProgram.webpageUrl = p.url;
        webpageObjMiniProgram.miniprogramType = 0;
        webpageObjMiniProgram.userName = "gh_000000000000";

        // Query values are concatenated as is, so a null noteId or categoryId appears as the text
        // "null".
        String miniProgramPath = "/pages/post/post?artId=" + p.noteId + "&item=" + p.categoryId;
        webpageObjMiniProgram.path = miniProgramPath;
        webpageObjMiniProgram.withShareTicket = true;
        WXMediaMessage msgMiniProgram = new WXMediaMessage(webpageObjMiniProgram);
        msgMiniProgram.title = p.title;
        msgMiniProgram.description = p.description;

        if (!TextUtils.isEmpty(p.imagePath)) {
            if (p.imagePath.startsWith("http://")
                    || p.imagePath.startsWith("https://")) {
                // 网络图片先下载到缓存目录再生成缩略图
                File cacheDir = mContext.getExternalCacheDir();
                // The file name is the current time in milliseconds plus ".jpg".
                final File imageFile = new File(cacheDir, System.currentTimeMillis()+".jpg");

                int i = ImageUtils.downloadBitmap(mContext, p.imagePath, imageFile.getAbsolutePath());
                if (i == 1 && imageFile.exists()) {
                    msgMiniProgram.thumbData = getThumbData(imageFile.getAbsolutePath());
                    imageFile.delete();
                }
            } else {
                msgMiniProgram.thumbData = getThumbData(p.imagePath);
            }
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), p.thumbResId);

            int MAX_WIDTH = 120;
            // A drawable wider than 120 px is replaced by the result of resizeBitmap(thumb, 120,
            // 120). If that throws, the original is kept. Either bitmap is then compressed at
            // quality 80 and recycled.
            if (thumb.getWidth() > MAX_WIDTH) {
                try {
                    Bitmap zoomBitmap = BitmapUtils.resizeBitmap(thumb, MAX_WIDTH, MAX_WIDTH);
                    thumb.recycle();
                    thumb = zoomBitmap;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            msgMiniProgram.thumbData = bmpToByteArray(thumb, 80, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Builds a fresh ID from the mini-program constant instead of using p.transaction.
        req.transaction = p.buildTransaction(SharePlatformActions.PlatformEnumType.WXMINIPROGRAM_TYPE);
        req.message = msgMiniProgram;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口，发送数据到微信
        mWXAPI.sendReq(req);
    }


    /**
     * 检查微信是否支持分享到朋友圈
     *
     * @return boolean
     */
    public boolean checkIsMoments() {
        return ((mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) ? true : false);
    }

    // 判断微信是否安装
    @Override
    public boolean isValid() {
        // Reports only whether the client is installed; mWXAPI must already exist from setConfig.
        return (mWXAPI.isWXAppInstalled() ? true : false);
    }

    @Override
    public void setConfig(HashMap<String, String> configMap) {
        super.setConfig(configMap);
        // A missing WX_APP_ID key yields null, which is passed on unchanged to createWXAPI and
        // registerApp.
        String appId = configMap.get(WEIXIN_APPID_KEY_NAME);
        mWXAPI = WXAPIFactory.createWXAPI(mContext, appId);
        mWXAPI.registerApp(appId);
    }

    @Override
    public void share(final cn.ralvonex.sso.share.ShareParams params) {
        final ShareParams p = (ShareParams) params;
        Log.e(TAG, "share#p=" + p);

        switch (p.mType) {
            case TYPE_IMAGE:
                shareImage(p);
                break;
            case TYPE_WEB:
                // Each web share starts a new thread, because the mini-program path may download
                // an image, and sendReq is called from that thread. A Moments share or an empty
                // categoryId sends a plain webpage card; otherwise a mini-program card goes to
                // chat.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(p.isMoments
                                ||  TextUtils.isEmpty(p.categoryId) ) {
                             shareWeb(p);
                        } else {
                            shareWebToMiniProgram(p);
                        }
                    }
                }).start();
                break;
            case TYPE_TEXT:
                shareText(p);
                break;
        }
    }

    @Override
    public void anthorize(AuthListener authListener) {
        // 不需要授权操作，所以不做任何处理。
    }
}
