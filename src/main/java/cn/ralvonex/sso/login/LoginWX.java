/*
 * Runs a code-based login for User.WX_TYPE through an IWXAPI that only init creates; setConfig
 * triggers init, so setConfig comes before login and isValid. login(force) sends a SendAuth
 * request, refreshes an expired saved token on a worker thread, or starts the login task with the
 * saved token. After authorization completes, a worker thread trades the stored code for a token,
 * saves it and posts to handler. handler shows a loading dialog on MSG_START; on MSG_SUCCESS it
 * starts SSOLoginAsyncTask with mAccessToken, which worker threads write, and then dismisses the
 * dialog.
 */
package cn.ralvonex.sso.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.log.Log;
import cn.ralvonex.sso.R;
import cn.ralvonex.sso.bo.WXAccessToken;
import cn.ralvonex.sso.callback.AuthListener;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.sso.network.WXConnector;
import cn.ralvonex.sso.util.SSOLoginAsyncTask;
import cn.ralvonex.sso.util.WXAccessTokenKeeper;
import cn.ralvonex.sso.util.WXClient;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginWX extends BaseLogin {
    private static final int MSG_START = 0;
    private static final int MSG_SUCCESS = 1;
    private IWXAPI mWXAPI;
    private WXAccessToken mAccessToken;
    private String mAppId;
    private static final String TAG = "LoginWX";
    private Dialog progressDialog;

    public LoginWX(Activity activity, Configuration config) {
        super(activity, config);
    }

    /**
     * Registers authListener first so it is in place when the request is sent.
     */
    private void authorized() {
        WXClient.getInstance().regsiterAuthListener(authListener);
        SendAuth.Req request = new SendAuth.Req();
        // Scope comes from the APPSCOPE config entry; state is a fixed string sent with the
        // request.
        request.scope = WXClient.getConfig("APPSCOPE");
        request.state = "ralvonex_android_wechat_login";
        mWXAPI.sendReq(request);
    }

    /**
     * 清除本地的记录
     *
     * @param context
     */
    public static void clearAccessToken(Context context) {
        WXAccessTokenKeeper.clear(context);
    }

    private void dismissLoadingProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a new thread, reads the code saved through WXAccessTokenKeeper and the APPSECRET config,
     * then asks WXConnector for a token. A usable token is saved and MSG_SUCCESS is posted;
     * otherwise onError passes the code on as the callback code.
     */
    private void getAccessTokenWithCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_START).sendToTarget();
                String code = WXAccessTokenKeeper.readCode(mApplicationContext);
                String secret = WXClient.getConfig("APPSECRET");
                mAccessToken = WXConnector.getAccessToken(mApplicationContext, mAppId, secret, code);
                // Usable means non-null with at least one of the access or refresh tokens present,
                // per isTokenEmpty.
                if (mAccessToken != null && !mAccessToken.isTokenEmpty()) {
                    Log.d(TAG, "access token received");
                    WXAccessTokenKeeper.writeAccessToken(mApplicationContext, mAccessToken);
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } else {
                    authListener.onError(SSOLoginAysncCallBack.AUTH_EEROR, code);
                }
            }
        }).start();
    }

    private void init() {
        mAppId = WXClient.getConfig("APPKEY");
        // When APPKEY is missing, only a warning is logged and mWXAPI keeps its previous value,
        // which is null on first use.
        if (mAppId != null) {
            mWXAPI = WXAPIFactory.createWXAPI(mApplicationContext, mAppId);
            mWXAPI.registerApp(mAppId);
        } else {
            Log.w(getClass().getSimpleName(), "no appid found in args");
        }
    }

    @Override
    public boolean isValid() {
        return mWXAPI.isWXAppInstalled();
    }

    @Override
    public void login(boolean force) {
        if (force) {
            authorized();
        } else {
            mAccessToken = WXAccessTokenKeeper.readAccessToken(mApplicationContext);
            // A saved token takes one of three paths. None, or both tokens empty, sends a new
            // authorization. Expired but non-empty is refreshed with its refresh token on a worker
            // thread. Unexpired goes straight to startLoginTask. E.g. an expiry one minute ago
            // with a refresh token present takes the refresh path.
            if ((mAccessToken == null) || (mAccessToken.isTokenEmpty())) {
                authorized();
            } else if (!mAccessToken.isSessionValid()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.obtainMessage(MSG_START).sendToTarget();
                        // Overwrites mAccessToken with the refreshed result; when that is null or
                        // empty, the flow falls back to a full authorization.
                        mAccessToken = WXConnector.getRefreshToken(mApplicationContext, mAppId, mAccessToken.getRefreshToken());
                        if (mAccessToken != null && !mAccessToken.isTokenEmpty()) {
                            WXAccessTokenKeeper.writeAccessToken(mApplicationContext, mAccessToken);
                            handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                        } else {
                            authorized();
                        }
                    }
                }).start();
            } else {
                startLoginTask(mAccessToken);
            }
        }
    }

    @Override
    public void setConfig(HashMap<String, String> configMap) {
        // Calls super first so the new map reaches WXClient before init reads APPKEY and builds
        // mWXAPI.
        super.setConfig(configMap);
        WXClient.getInstance().setConfig(mConfigMap);
        init();
    }

    /**
     * 授权结果接口
     */
    private final AuthListener authListener = new AuthListener() {

        @Override
        public void onCancel() {
            if (mLoginCallback != null) {
                mLoginCallback.onAuthFailed(SSOLoginAysncCallBack.AUTH_CANCEL, "onCancel");
            }
        }

        @Override
        public void onComplete() {
            getAccessTokenWithCode();
        }

        @Override
        public void onError(int err, String callbackCode) {
            if (mLoginCallback != null) {
                mLoginCallback.onAuthFailed(SSOLoginAysncCallBack.AUTH_EEROR, callbackCode);
            }
        }
    };

    private void showLoadingDialog(Activity activity) {
        // Built once on first use and reused; exceptions from show are caught and printed rather
        // than thrown to handler.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.logining)).create();
        }
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            try {
                progressDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void startLoginTask(WXAccessToken token) {
        // Skipped when the activity has been collected; the task receives open id, refresh token,
        // access token and expiry, in that order.
        if (mActivityRef.get() != null) {
            SSOLoginAsyncTask task = new SSOLoginAsyncTask(mActivityRef.get(), mConfig, token.getOpenid(), token.getRefreshToken(), token
                    .getAccessToken(), token.getExpiresTime(), User.WX_TYPE, mLoginCallback);
            task.execute();
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START:
                if (mActivityRef.get() != null) {
                    showLoadingDialog(mActivityRef.get());
                }
                break;
            case MSG_SUCCESS:
                // Starts the task before dismissing the dialog; mAccessToken here is whatever the
                // worker thread last wrote.
                startLoginTask(mAccessToken);
                dismissLoadingProgress();
                break;
            }
        };

    };
}
