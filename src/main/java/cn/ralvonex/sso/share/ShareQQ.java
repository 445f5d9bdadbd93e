/*
 * Shares a title, link, summary, image and audio to QQ through the Tencent QQShare API. setConfig
 * must run first: it reads the app id from the config map, init builds the QQAuth and QQShare
 * objects, and isValid only checks whether that happened. The convenience methods fill a nested
 * ShareParams, share turns it into a Bundle, and doShareToQQ checks install state and validity
 * before handing off. The SDK's cancel, complete and error callbacks are then relayed to the
 * ShareListener.
 */
package cn.ralvonex.sso.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.util.ContextUtils;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 * ShareQQ Platform
 */
public class ShareQQ extends BaseShare {
    /**
     * Config map key whose value is the QQ app id read by setConfig.
     */
    public final static String QQ_APPID_KEY_NAME = "QQ_APP_ID";
    private final Activity mActivityContext;
    private String mAppId;
    private QQAuth mQQAuth;
    private QQShare mQQShare;

    public ShareQQ(Activity context) {
        mActivityContext = context;
    }

    /**
     * The install check runs before the validity check, so an unconfigured instance on a device
     * without QQ reports the install error. Each failure uses code 0 and returns without calling
     * the SDK.
     */
    private void doShareToQQ(final Bundle params) {
        if (!isAppInstalled(mActivityContext, "com.tencent.mobileqq")) {
            if (null != mShareListener) {
                mShareListener.onRespErr(0, "未安装QQ客户端");
            }
            return;
        }

        if (!isValid()) {
            if (null != mShareListener) {
                mShareListener.onRespErr(0, "inValid");
            }
            return;
        }

        // Captured for the anonymous listener, which shows a Toast on error when no ShareListener
        // is set.
        final Activity activity = mActivityContext;
        mQQShare.shareToQQ(mActivityContext, params, new IUiListener() {
            @Override
            public void onCancel() {
                if (mShareListener != null) {
                    mShareListener.onRespCancel();
                } else {
                    Log.i("ShareQQ", "share action canceled");
                }
            }

            @Override
            public void onComplete(Object response) {
                if (null != mShareListener) {
                    mShareListener.onRespOK();
                } else {
                    Log.i("ShareQQ", "share action completed");
                }
            }

            @Override
            public void onError(UiError e) {
                if (null != mShareListener) {
                    mShareListener.onRespErr(0, e.errorMessage);
                } else {
                    Toast.makeText(activity, "error: " + e.errorMessage,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With no app id, mQQAuth and mQQShare are left as they were, so isValid stays false on a
     * fresh instance.
     */
    private void init() {
        if (mAppId != null) {
            mQQAuth = QQAuth.createInstance(mAppId,
                    mActivityContext);
            mQQShare = new QQShare(mActivityContext, mQQAuth.getQQToken());
        } else {
            Log.w(getClass().getSimpleName(), "no appid found in args");
        }
    }

    private boolean isAppInstalled(Context context, String pkg) {
        return ContextUtils.getPackageInfo(context, pkg,
                PackageManager.GET_ACTIVITIES) != null;
    }

    @Override
    public void anthorize(AuthListener authListener) {

    }

    @Override
    public boolean isValid() {
        return mQQShare != null;
    }

    /**
     * Each call stores the map and re-runs init; a map without the key keeps the earlier app id,
     * and init rebuilds the SDK objects with it.
     */
    @Override
    public void setConfig(HashMap<String, String> config) {
        super.setConfig(config);
        if (config.containsKey(QQ_APPID_KEY_NAME)) {
            mAppId = config.get(QQ_APPID_KEY_NAME);
        }
        init();
    }

    @Override
    public void share(cn.ralvonex.sso.share.ShareParams params) {
        // ShareParams here is the nested ShareQQ.ShareParams, so a plain base ShareParams fails
        // this test and only the warning is logged.
        if (params instanceof ShareParams) {
            final Bundle msg = new Bundle();
            final ShareParams shareParams = (ShareParams) params;
            int shareType = shareParams.ShareType;
            // Image-only shares omit the title, link and summary, and send ImageUrl as a local
            // path instead of an image URL; for example, shareLocalImage("/sdcard/a.png") yields a
            // Bundle holding only the local path, the type and the ext int.
            if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                msg.putString(QQShare.SHARE_TO_QQ_TITLE,
                        shareParams.title);
                msg.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
                        shareParams.titleUrl);
                msg.putString(QQShare.SHARE_TO_QQ_SUMMARY,
                        shareParams.text);

            }
            if (shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                msg.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,
                        shareParams.ImageUrl);
            } else {
                msg.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                        shareParams.ImageUrl);
            }
            msg.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
            msg.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
            // Only the audio type adds AudioUrl to the Bundle.
            if(shareType==QQShare.SHARE_TO_QQ_TYPE_AUDIO){
                msg.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, shareParams.AudioUrl);
            }
            share(msg);
        } else {
            Log.w(getClass().getSimpleName(),
                    "warning!cn.ralvonex.sso.share.QQShare.ShareParams needed!");
        }
    }

    /**
     * This Bundle overload lets callers pass ready-made QQShare keys and still get the install and
     * validity checks.
     */
    public void share(Bundle msg) {
        doShareToQQ(msg);
    }

    public void shareLocalImage(String imageUri) {
        final ShareParams params = new ShareParams();
        params.ShareType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
        params.ImageUrl = imageUri;
        this.share(params);
    }

    public void shareContent(String title, String text, String titleUrl, String imageUrl) {
        final ShareParams params = new ShareParams();
        params.ShareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        params.title = title;
        params.text = text;
        params.titleUrl = titleUrl;
        params.ImageUrl = imageUrl;
        this.share(params);
    }

    public void shareAudio(String title,String text, String titleUrl, String imageUrl, String audioUrl){
        final ShareParams params = new ShareParams();
        params.ShareType = QQShare.SHARE_TO_QQ_TYPE_AUDIO;
        params.title = title;
        params.text = text;
        params.titleUrl = titleUrl;
        params.ImageUrl = imageUrl;
        params.AudioUrl = audioUrl;
        this.share(params);
    }

    /**
     * Adds the QQ share type, which defaults to the SDK default type, plus image, app name and
     * audio fields; share never reads AppName.
     */
    public static class ShareParams extends cn.ralvonex.sso.share.ShareParams {
        public int ShareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        public String ImageUrl;
        public String AppName;
        public String AudioUrl;
    }

}
