/*
 * Shares a title, summary, link and list of image URLs to Qzone through a Tencent instance. As
 * with the QQ class, setConfig must supply the app id first so that init can create mTencent, and
 * isValid only checks that it exists. share copies the nested ShareParams into a Bundle, and
 * doShareToQZone forwards cancel, complete and error results to the ShareListener, falling back to
 * log lines or a Toast.
 */
package cn.ralvonex.sso.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.ralvonex.sso.callback.AuthListener;

import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ShareQzone
 */
public class ShareQZone extends BaseShare {

    /**
     * Config key for the Qzone app id; it is separate from the QQ key, so each class needs its own
     * entry.
     */
    public final static String QZONE_APPID_KEY_NAME = "QZONE_APP_ID";
    private final Activity mActivityContext;
    private Tencent mTencent;
    private String mAppId;

    public ShareQZone(Activity context) {
        mActivityContext = context;
    }

    @Override
    public void anthorize(AuthListener authListener) {
    }

    /**
     * Unlike the QQ path, there is no client install check; only a missing Tencent instance stops
     * the call, reported with code 0.
     */
    private void doShareToQZone(final Bundle params) {
        if (!isValid()) {
            if (null != mShareListener) {
                mShareListener.onRespErr(0, "inValid");
            }
            return;
        }
        final Activity activity = mActivityContext;
        mTencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                if (mShareListener != null) {
                    mShareListener.onRespCancel();
                } else {
                    Log.i("ShareQZone", "share action canceled");
                }
            }

            @Override
            public void onComplete(Object response) {
                if (null != mShareListener) {
                    mShareListener.onRespOK();
                } else {
                    Log.i("ShareQZone", "share action completed");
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
     * A null app id leaves mTencent unchanged, so sharing keeps failing validity until a config
     * containing the key arrives.
     */
    private void init() {
        if (mAppId != null) {
            mTencent = Tencent.createInstance(mAppId, mActivityContext);
        } else {
            Log.w(getClass().getSimpleName(), "no appid found in args");
        }
    }

    @Override
    public boolean isValid() {
        return mTencent != null;
    }

    @Override
    public void setConfig(HashMap<String, String> config) {
        super.setConfig(config);
        if (config.containsKey(QZONE_APPID_KEY_NAME)) {
            mAppId = config.get(QZONE_APPID_KEY_NAME);
        }
        init();
    }

    @Override
    public void share(cn.ralvonex.sso.share.ShareParams params) {
        // Only the nested ShareQZone.ShareParams is accepted; any other ShareParams is dropped
        // with a warning.
        if (params instanceof ShareParams) {
            final Bundle msg = new Bundle();
            final ShareParams shareParams = (ShareParams) params;
            msg.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareParams.ShareType);
            msg.putString(QzoneShare.SHARE_TO_QQ_TITLE,
                    shareParams.title);
            msg.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,
                    shareParams.text);
            msg.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,
                    shareParams.titleUrl);

            // Passes the whole list; the Bundle also always carries the type, title, summary and
            // link.
            msg.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,
                    shareParams.ImageUrlList);
            share(msg);
        } else {
            Log.w(getClass().getSimpleName(),
                    "warning!cn.ralvonex.sso.share.QZoneShare.ShareParams needed!");
        }
    }

    public void share(Bundle msg) {
        doShareToQZone(msg);
    }

    /**
     * Uses the caller's list as given, replacing the default empty list.
     */
    public void shareContent(String title, String text, String titleUrl, ArrayList<String> imageUrlList){
        final ShareParams params = new ShareParams();
        params.ShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
        params.title = title;
        params.text = text;
        params.titleUrl = titleUrl;
        params.ImageUrlList = imageUrlList;
        this.share(params);
    }

    /**
     * Single-image variant: imageUrl is added to the default empty list, so the Bundle gets a
     * one-element list, e.g. ["u"].
     */
    public void shareContent(String title, String text, String titleUrl, String imageUrl){
        final ShareParams params = new ShareParams();
        params.ShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
        params.title = title;
        params.text = text;
        params.titleUrl = titleUrl;
        params.ImageUrlList.add(imageUrl);
        this.share(params);
    }

    protected void shareImages(ArrayList<String> imageUrls){

    }

    /**
     * The type defaults to image-and-text, and ImageUrlList starts as an empty list.
     */
    public static class ShareParams extends cn.ralvonex.sso.share.ShareParams {
        public int ShareType = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
        public ArrayList<String> ImageUrlList = new ArrayList<String>();
    }

}
