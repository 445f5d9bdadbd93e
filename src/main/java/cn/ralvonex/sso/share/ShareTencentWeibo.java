/*
 * Publishes posts to Tencent Weibo through its SDK. setConfig must run first, since auth() parses
 * the stored app key. Authorization registers mOnAuthListener. On success it persists the token,
 * and createWeiboAPI then builds mWeiboAPI from the stored token. isValid can also rebuild
 * mWeiboAPI from a token saved earlier. share() casts the params, picks a text-and-image,
 * picture-URL or text-only post by mType, and sends it through mWeiboAPI with the shared
 * CallBackListener. That listener turns the SDK result into onRespOK or onRespErr on
 * mShareListener, so share only works after auth succeeds or isValid returns true.
 */
package cn.ralvonex.sso.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.ralvonex.sso.callback.AuthListener;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.HashMap;

/**
 * 分享到腾讯微博的具体实现
 */
public class ShareTencentWeibo extends BaseShare {
    private final Context mContext;
    private final CallBackListener mCallBackListener;
    /**
     * Stays null until createWeiboAPI runs, from onAuthPassed or from isValid returning true;
     * every share method dereferences it.
     */
    private WeiboAPI mWeiboAPI;
    private String mAppKey;
    private String mAppSecret;
    private String mRedirectUri;
    private String mAccessToken;
    /**
     * Location sent with every post; both coordinates are fixed at 0.0.
     */
    private static final double longitude = 0.0;
    private static final double latitude = 0.0;
    private static final String requestFormat = "json";
    private AuthListener mAuthListener;

    /**
     * Keys read by setConfig; a missing key becomes an empty string.
     */
    public static final String TENCENT_WB_APP_KEY = "APP_KEY";
    public static final String TENCENT_WB_APP_SECRET = "APP_KEY_SEC";
    public static final String TENCENT_WB_APP_REDIRECTURI = "REDIRECT_URI";

    // 类型
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_TEXT = 2;

    /** 分享参数 */
    public static class ShareParams extends cn.ralvonex.sso.share.ShareParams {
        public int mType;
        public int thumbResId;
        public String url;
        public String imagePath;
        public String title;
        public String content;
    }

    public ShareTencentWeibo(Context context) {
        mContext = context;
        mCallBackListener = new CallBackListener();
    }

    /**
     * Handles the result of every post request. It is dropped when no share listener is set. A
     * null result or one whose isSuccess() is false reports onRespErr with code 0 and a null
     * message.
     */
    public class CallBackListener implements HttpCallback {

        public void onResult(Object object) {

            if (mShareListener == null) {
                return;
            }

            ModelResult result = (ModelResult) object;
            if (result != null && result.isSuccess()) {
                mShareListener.onRespOK();
            } else {
                mShareListener.onRespErr(0, null);
            }
        }
    }

    /** 授权回调接口 */
    OnAuthListener mOnAuthListener = new OnAuthListener() {

        @Override
        public void onWeiboVersionMisMatch() {
            // When the installed client does not match the required version, falls back to the
            // Authorize activity, passing the app key and redirect URI as extras, the same as the
            // not-installed case below.
            Intent intent = new Intent(mContext, Authorize.class);
            Bundle bundle = new Bundle();
            bundle.putString("APP_KEY", mAppKey);
            bundle.putString("REDIRECT_URI", mRedirectUri);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }

        @Override
        public void onWeiBoNotInstalled() {
            Intent intent = new Intent(mContext, Authorize.class);
            Bundle bundle = new Bundle();
            bundle.putString("APP_KEY", mAppKey);
            bundle.putString("REDIRECT_URI", mRedirectUri);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }

        @Override
        public void onAuthPassed(String name, WeiboToken token) {
            // ACCESS_TOKEN must be written before createWeiboAPI below, which reads it back. The
            // authorize time is stored in whole seconds, e.g. 5,999 ms becomes "5".
            Util.saveSharePersistent(mContext, "ACCESS_TOKEN", token.accessToken);
            Util.saveSharePersistent(mContext, "EXPIRES_IN", String.valueOf(token.expiresIn));
            Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
            Util.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
            Util.saveSharePersistent(mContext, "CLIENT_ID", mAppKey);
            Util.saveSharePersistent(mContext, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));

            // 验证成功之后销毁该资源
            AuthHelper.unregister(mContext);
            // 获取mWeiboAPI对象
            createWeiboAPI();
            if (mAuthListener != null) {
                mAuthListener.onComplete();
            }
        }

        @Override
        public void onAuthFail(int result, String err) {

            // Unregisters on failure as well as on success, so each register in auth() is paired
            // with one unregister.
            AuthHelper.unregister(mContext);
            if (mAuthListener != null) {
                mAuthListener.onError(result, err);
            }
        }
    };

    // 获取mWeiboAPI对象
    private void createWeiboAPI() {
        mAccessToken = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
        AccountModel accessToken = new AccountModel(mAccessToken);
        mWeiboAPI = new WeiboAPI(accessToken);
    }

    @Override
    public void anthorize(AuthListener authListener) {
        mAuthListener = authListener;
        auth();
    }

    // 微博授权
    public void auth() {
        // Long.valueOf throws NumberFormatException when mAppKey is empty or not numeric, for
        // example when the config had no APP_KEY entry and setConfig stored "".
        AuthHelper.register(mContext, Long.valueOf(mAppKey), mAppSecret, mOnAuthListener);
        AuthHelper.auth(mContext, "");
    }

    // 判断是否已经授权
    public boolean isAuth() {
        // Also refreshes the cached mAccessToken; an absent or empty token counts as not
        // authorized.
        mAccessToken = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
        if (mAccessToken != null && !"".equals(mAccessToken)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isValid() {
        if (isAuth()) {
            // Rebuilds the API from the stored token, so a token saved in an earlier session makes
            // sharing work without a new authorization.
            createWeiboAPI();
            return true;
        }
        return false;
    }

    @Override
    public void setConfig(HashMap<String, String> configMap) {
        super.setConfig(configMap);
        // The null check is on the map stored by the superclass, but the values are read from the
        // configMap argument.
        if (mConfigMap != null) {
            mAppKey = configMap.get(TENCENT_WB_APP_KEY) == null ? "" : configMap.get(TENCENT_WB_APP_KEY);
            mAppSecret = configMap.get(TENCENT_WB_APP_SECRET) == null ? "" : configMap.get(TENCENT_WB_APP_SECRET);
            mRedirectUri = configMap.get(TENCENT_WB_APP_REDIRECTURI) == null ? "" : configMap.get(TENCENT_WB_APP_REDIRECTURI);
        }
    }

    @Override
    public void share(cn.ralvonex.sso.share.ShareParams params) {
        // Throws ClassCastException unless params is this class's nested ShareParams. Any mType
        // other than the three constants sends nothing.
        ShareParams p = (ShareParams) params;

        switch (p.mType) {
        case TYPE_IMAGE:
            shareTextAndImage(p);
            break;
        case TYPE_WEB:
            shareUrlImage(p);
            break;
        case TYPE_TEXT:
            shareText(p);
            break;
        }
    }

    /** 发布微博（文字+图片） */
    private void shareTextAndImage(ShareParams p) {
        String content = p.content;
        String path = p.imagePath;
        Bitmap bitmap;
        // Any exception while decoding or sending is only printed, so the share listener gets no
        // callback in that case.
        try {
            bitmap = BitmapFactory.decodeFile(path);
            mWeiboAPI.addPic(mContext, content, requestFormat, longitude, latitude, bitmap, 0, 0,
                    mCallBackListener, null, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 发布微博（图片链接+文字） */
    private void shareUrlImage(ShareParams p) {
        String content = p.content;
        // url is posted as a picture link together with the text content.
        String urlPic = p.url;
        mWeiboAPI.addPicUrl(mContext, content, requestFormat, longitude, latitude, urlPic, 0, 0,
                mCallBackListener, null, 4);
    }

    /** 发布微博（纯文字） */
    private void shareText(ShareParams p) {
        String content = p.content;
        mWeiboAPI.addWeibo(mContext, content, requestFormat, longitude, latitude, 0, 0, mCallBackListener,
                null, 4);
    }
}
