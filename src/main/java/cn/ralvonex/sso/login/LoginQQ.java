/*
 * Logs in with a User.QQ_TYPE token: login(force) either reuses a saved, unexpired token from
 * QQAccessTokenKeeper or registers authListener with the QQClient singleton and opens
 * QQAuthActivity. When authorization completes, the token is read again and, if valid, its open
 * id, token and expiry start an SSOLoginAsyncTask that reports to mLoginCallback. Cancel and error
 * become onAuthFailed calls. setConfig hands the config map to QQClient and reads mAppId from it.
 */
package cn.ralvonex.sso.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.sso.QQAuthActivity;
import cn.ralvonex.sso.bo.QQAccessToken;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.sso.util.QQAccessTokenKeeper;
import cn.ralvonex.sso.util.QQClient;
import cn.ralvonex.sso.util.SSOLoginAsyncTask;

import java.util.HashMap;

public class LoginQQ extends BaseLogin {
    private String mAppId;
    private QQAccessToken mAccessToken;

    public LoginQQ(Activity activity, Configuration config) {
        super(activity, config);
    }

    /**
     * 清除本地的记录
     *
     * @param context
     */
    public static void clearAccessToken(Context context) {
        QQAccessTokenKeeper.clear(context);
    }

    /**
     * Returns true only after starting the login task for a token that exists and whose expiry has
     * not passed; false sends login on to authorization.
     */
    private boolean doLogin() {
        mAccessToken = QQAccessTokenKeeper.readAccessToken(mApplicationContext);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            SSOLoginAsyncTask task = new SSOLoginAsyncTask(mActivityRef.get(), mConfig, mAccessToken.getOpenid(),
                    mAccessToken.getAccessToken(), mAccessToken.getExpiresTime(), User.QQ_TYPE, mLoginCallback);
            task.execute();
            return true;
        }
        return false;
    }

    private void init() {
        mAppId = QQClient.getConfig("APPKEY");
    }

    /**
     * Registers the listener first so it is in place before the auth activity starts.
     */
    public void anthorize(final AuthListener listener) {
        QQClient.getInstance().regsiterAuthListener(listener);
        Intent intent = new Intent(mActivityRef.get(), QQAuthActivity.class);
        mActivityRef.get().startActivity(intent);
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
    public boolean isValid() {
        return true;
    }

    @Override
    public void setConfig(HashMap<String, String> configMap) {
        super.setConfig(configMap);
        QQClient.getInstance().setConfig(mConfigMap);
        init();
    }

}
