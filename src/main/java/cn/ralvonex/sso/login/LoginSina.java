/*
 * Runs a login for User.SINAWEIBO_TYPE. login(force) either reuses a saved, unexpired
 * Oauth2AccessToken from AccessTokenKeeper, or registers authListener with the SinaWeiboClient
 * singleton and opens SinaWBAuthActivity. On completion the token is read again and, if valid, its
 * uid, token and expiry start an SSOLoginAsyncTask that reports to mLoginCallback; cancel and
 * error become onAuthFailed calls. A WbShareHandler built from the activity answers whether the
 * client app is installed, and setConfig rebuilds it.
 */
package cn.ralvonex.sso.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.sso.SinaWBAuthActivity;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.sso.util.AccessTokenKeeper;
import cn.ralvonex.sso.util.SSOLoginAsyncTask;
import cn.ralvonex.sso.util.SinaWeiboClient;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.HashMap;

public class LoginSina extends BaseLogin {

    private static final String TAG = "LoginSina";
    private String mAppId;
    private Oauth2AccessToken mAccessToken;
    private WbShareHandler mWeiboShareAPI = null;

    public LoginSina(Activity activity, Configuration config) {
        super(activity, config);
        mAppId = SinaWeiboClient.getConfig("APPKEY");
        mWeiboShareAPI = new WbShareHandler(activity);
    }

    /**
     * 清除本地的记录
     *
     * @param context
     */
    public static void clearAccessToken(Context context) {
        AccessTokenKeeper.clear(context);
    }

    /**
     * Returns true only after starting the login task for a saved, unexpired token; a false result
     * sends login on to authorization.
     */
    private boolean doLogin() {
        // 读取上次已保存好的AccessToken等信息，第一次启动本应用，AccessToken不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(mApplicationContext);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            SSOLoginAsyncTask task = new SSOLoginAsyncTask(mActivityRef.get(), mConfig, mAccessToken.getUid(),
                    mAccessToken.getToken(), mAccessToken.getExpiresTime(), User.SINAWEIBO_TYPE, mLoginCallback);
            task.execute();
            return true;
        }
        return false;
    }

    public void anthorize(final AuthListener listener) {
        SinaWeiboClient.getInstance().regsiterAuthListener(authListener);
        Intent intent = new Intent(mActivityRef.get(), SinaWBAuthActivity.class);
        mActivityRef.get().startActivity(intent);
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return mWeiboShareAPI.isWbAppInstalled();
    }

    @Override
    public boolean isValid() {
        // There are two cases. Without the client app installed, the result is true when no token
        // is saved or its expiry has passed. With the app installed, the handler is registered and
        // the result is false. E.g. app missing and a saved token expiring in one hour gives
        // false.
        if (!mWeiboShareAPI.isWbAppInstalled()) {
            mAccessToken = AccessTokenKeeper.readAccessToken(mApplicationContext);
            return (mAccessToken == null || mAccessToken.getExpiresTime() < System.currentTimeMillis());
        } else {
            mWeiboShareAPI.registerApp();
        }
        return false;
    }

    @Override
    public void login(boolean force) {
        if (force) {
            anthorize(authListener);
        } else {
            if (!doLogin()) {
                anthorize(authListener);
            }
        }
    }

    private AuthListener authListener = new AuthListener() {
        public void onComplete() {
            doLogin();
        };

        public void onCancel() {
            if (mLoginCallback != null) {
                mLoginCallback.onAuthFailed(SSOLoginAysncCallBack.AUTH_CANCEL, "onCancel");
            }
        }

        public void onError(int err, String callbackCode) {
            if (mLoginCallback != null) {
                mLoginCallback.onAuthFailed(SSOLoginAysncCallBack.AUTH_EEROR, callbackCode);
            }
        }
    };

    @Override
    public void setConfig(HashMap<String, String> configMap) {
        // Calls super first so mConfigMap holds the new map before SinaWeiboClient receives it and
        // APPKEY is read again.
        super.setConfig(configMap);
        SinaWeiboClient.getInstance().setConfig(mConfigMap);
        mAppId = SinaWeiboClient.getConfig("APPKEY");
        mWeiboShareAPI = new WbShareHandler(mActivityRef.get());
    }
}
