/*
 * share resolves the type string to a factory constant, gets the platform's BaseShare, gives it
 * the settings map and mShareListener, and builds parameters suited to that platform. When
 * authorization is needed, sending waits for the AuthListener's onComplete; otherwise the share is
 * sent at once. Results come back through mShareListener, which forwards them to the callback.
 * Errors raised here use code -1 for an unknown platform and -4 for a denial, and with no callback
 * set every outcome is dropped.
 */
package cn.ralvonex.sso.util;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvonex.bo.User;
import cn.ralvonex.sso.R;
import cn.ralvonex.sso.SharePlatformActions.PlatformEnumType;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.callback.IPlatformShareCallback;
import cn.ralvonex.sso.share.BaseShare;
import cn.ralvonex.sso.share.ShareListener;
import cn.ralvonex.sso.share.ShareParams;
import cn.ralvonex.sso.share.SharePlatformFactory;
import cn.ralvonex.sso.share.ShareQQ;
import cn.ralvonex.sso.share.ShareQZone;
import cn.ralvonex.sso.share.ShareSinaWeibo;
import cn.ralvonex.sso.share.ShareTencentWeibo;
import cn.ralvonex.sso.share.ShareWX;

import java.util.HashMap;

/**
 * Sends a share to the platform named by its type ("sina_weibo", "sinaweibo", "tencentweibo",
 * "qq", "qzone", "wxchat", "wxmoment", ...) and reports the outcome to the IPlatformShareCallback.
 * Sina and Tencent Weibo are authorized first when no usable token is kept.
 */
public class SSOShareHelper {

    private final Activity mActivity;
    /**
     * Read when each result arrives, not when share is called, so it can be set or changed while a
     * share is in progress.
     */
    private IPlatformShareCallback mPlatformShareCallback;

    public SSOShareHelper(Activity activity) {
        mActivity = activity;
    }

    public void setPlatformShareCallback(IPlatformShareCallback callback) {
        mPlatformShareCallback = callback;
    }

    /**
     * Matching ignores case. "sina_weibo" is accepted beside the enum value, and chat, moments and
     * User.WX_TYPE all map to Weixin, told apart later by setIsMoments. Empty or unknown text
     * gives -1.
     */
    private static int getShareType(String ssoType) {
        if (TextUtils.isEmpty(ssoType)) {
            return -1;
        }
        if ("sina_weibo".equalsIgnoreCase(ssoType) || PlatformEnumType.SINAWEIBO_TYPE.getValue().equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_WEIBO_SINA;
        } else if (PlatformEnumType.TENCENTWEIBO_TYPE.getValue().equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_TENCENTWEIBO;
        } else if (PlatformEnumType.QQ_TYPE.getValue().equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_QQ;
        } else if (PlatformEnumType.QZONE_TYPE.getValue().equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_QZONE;
        } else if (PlatformEnumType.WXCHAT_TYPE.getValue().equalsIgnoreCase(ssoType)
                || PlatformEnumType.WXMOMENTS_TYPE.getValue().equalsIgnoreCase(ssoType)
                || User.WX_TYPE.equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_WEIXIN;
        } else if (PlatformEnumType.RENREN_TYPE.getValue().equalsIgnoreCase(ssoType)) {
            return SharePlatformFactory.TYPE_RENREN;
        }
        return -1;
    }

    private static ShareParams buildParams(int type, String ssoType, String shareName, String url, String imagePath) {
        switch (type) {
            case SharePlatformFactory.TYPE_WEIXIN: {
                ShareWX.ShareParams p = new ShareWX.ShareParams();
                p.title = shareName;
                p.text = shareName;
                p.description = shareName;
                p.titleUrl = url;
                p.url = url;
                p.imagePath = imagePath;
                // the thumbnail of a share without a picture
                p.thumbResId = R.drawable.logo;
                // A url always makes a web share; without one, an image path gives an image share,
                // and with neither the share is plain text. For url "" and image "a.png" the type
                // is TYPE_IMAGE.
                p.mType = TextUtils.isEmpty(url) ? (TextUtils.isEmpty(imagePath) ? ShareWX.TYPE_TEXT : ShareWX.TYPE_IMAGE) : ShareWX.TYPE_WEB;
                // Only the moments value selects moments; wxchat and User.WX_TYPE leave it false.
                p.setIsMoments(PlatformEnumType.WXMOMENTS_TYPE.getValue().equalsIgnoreCase(ssoType));
                return p;
            }
            case SharePlatformFactory.TYPE_TENCENTWEIBO: {
                ShareTencentWeibo.ShareParams p = new ShareTencentWeibo.ShareParams();
                p.title = shareName;
                // The link is appended to the text: shareName "Hello" with url "u" gives "Hello
                // u", and no url leaves the name alone.
                p.content = TextUtils.isEmpty(url) ? shareName : shareName + " " + url;
                p.url = url;
                p.imagePath = imagePath;
                // The type depends only on the image path; a url never changes it.
                p.mType = TextUtils.isEmpty(imagePath) ? ShareTencentWeibo.TYPE_TEXT : ShareTencentWeibo.TYPE_IMAGE;
                return p;
            }
            case SharePlatformFactory.TYPE_QQ: {
                ShareQQ.ShareParams p = new ShareQQ.ShareParams();
                p.title = shareName;
                p.text = shareName;
                p.titleUrl = url;
                // imagePath is passed unchanged as ImageUrl, null included.
                p.ImageUrl = imagePath;
                return p;
            }
            case SharePlatformFactory.TYPE_QZONE: {
                ShareQZone.ShareParams p = new ShareQZone.ShareParams();
                p.title = shareName;
                p.text = shareName;
                p.titleUrl = url;
                if (!TextUtils.isEmpty(imagePath)) {
                    // The list receives at most this one path.
                    p.ImageUrlList.add(imagePath);
                }
                return p;
            }
            default: {
                // Sina Weibo and every other type, Renren included, get these media params.
                ShareSinaWeibo.ShareMediaParams p = new ShareSinaWeibo.ShareMediaParams();
                p.title = shareName;
                p.description = shareName;
                // An empty url is passed as null.
                p.titleUrl = TextUtils.isEmpty(url) ? null : url;
                p.imagePath = imagePath;
                p.thumbResId = R.drawable.logo;
                p.buildTransaction();
                return p;
            }
        }
    }

    public void share(String ssoType, String shareName, String url, String imagePath, HashMap<String, String> param) {
        int type = getShareType(ssoType);
        // A negative type never reaches the factory, and the factory may still return null for a
        // known type.
        final BaseShare share = type < 0 ? null : SharePlatformFactory.getInstance().getShare(mActivity, type);
        if (share == null) {
            // The given type string is kept in the message, so the callback can see the unknown
            // value.
            onError(-1, "unsupported platform: " + ssoType);
            return;
        }
        // A null map is replaced by an empty one, so setConfig never gets null.
        share.setConfig(param == null ? new HashMap<String, String>() : param);
        // The listener is set before sharing so that even an immediate result is forwarded.
        share.setShareListener(mShareListener);
        final ShareParams params = buildParams(type, ssoType, shareName, url, imagePath);
        // Sina's isValid means "a token is needed"; Tencent Weibo's means "authorized".
        boolean needAuth = (share instanceof ShareSinaWeibo && share.isValid())
                || (share instanceof ShareTencentWeibo && !share.isValid());
        if (needAuth) {
            // Params were built before authorizing, so onComplete shares exactly what was
            // requested.
            share.anthorize(new AuthListener() {
                @Override
                public void onCancel() {
                    if (mPlatformShareCallback != null) {
                        mPlatformShareCallback.onCancel();
                    }
                }

                @Override
                public void onComplete() {
                    share.share(params);
                }

                @Override
                public void onError(int err, String callbackCode) {
                    // Qualified with the outer class because this anonymous class's own onError
                    // hides the helper's.
                    SSOShareHelper.this.onError(err, callbackCode);
                }
            });
        } else {
            share.share(params);
        }
    }

    private void onError(int err, String msg) {
        if (mPlatformShareCallback != null) {
            mPlatformShareCallback.onError(err, msg);
        }
    }

    /**
     * Maps each platform result to the callback: OK to onComplete, cancel to onCancel, denial to
     * error -4 "denied", and an error passes its key and message through unchanged.
     */
    private final ShareListener mShareListener = new ShareListener() {
        @Override
        public void onRespOK() {
            if (mPlatformShareCallback != null) {
                mPlatformShareCallback.onComplete();
            }
        }

        @Override
        public void onRespCancel() {
            if (mPlatformShareCallback != null) {
                mPlatformShareCallback.onCancel();
            }
        }

        @Override
        public void onRespDenied() {
            onError(-4, "denied");
        }

        @Override
        public void onRespErr(int sharekey, String msg) {
            onError(sharekey, msg);
        }
    };
}
