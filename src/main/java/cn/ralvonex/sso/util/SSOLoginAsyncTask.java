/*
 * The first two constructors pack the third-party id, tokens and expiry into a User and chain to
 * the third. doInBackground sends that user to UserConnector.loginOpenHttps off the UI thread. On
 * success it copies the sign-in data onto the returned user, makes it the login user and stores
 * it; on failure it only tells the callback. onPostExecute then picks one callback on the UI
 * thread: success, mobile binding, or failure with a default error message.
 */
package cn.ralvonex.sso.util;

import android.app.Activity;
import android.os.AsyncTask;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;

import java.util.Date;

/**
 * Signs in to the app's server with a third-party token (QQ, WeChat, Weibo), the way
 * facade.login.LoginAsyncHelper does with a name and password: the user the server returns becomes
 * the login user and is saved as the main account. Error code 3 asks for a mobile binding.
 */
public class SSOLoginAsyncTask extends AsyncTask<Void, Void, ClientRecvObject> {

    private final Activity mActivity;
    private final Configuration mConfig;
    private final User mThirdPartUser;
    private final SSOLoginAysncCallBack mCallBack;

    public SSOLoginAsyncTask(Activity activity, Configuration config, String openId, String accessToken,
                             long expiresTime, String ssoType, SSOLoginAysncCallBack callBack) {
        // Platforms without a refresh token use this form, and the user then carries a null
        // refresh token.
        this(activity, config, openId, null, accessToken, expiresTime, ssoType, callBack);
    }

    public SSOLoginAsyncTask(Activity activity, Configuration config, String openId, String refreshToken,
                             String accessToken, long expiresTime, String ssoType, SSOLoginAysncCallBack callBack) {
        // buildThirdPartUser is static because no instance method may run before this(...)
        // completes.
        this(activity, config, buildThirdPartUser(openId, refreshToken, accessToken, expiresTime, ssoType), callBack);
    }

    public SSOLoginAsyncTask(Activity activity, Configuration config, User thirdPartUser,
                             SSOLoginAysncCallBack callBack) {
        mActivity = activity;
        mConfig = config;
        mThirdPartUser = thirdPartUser;
        mCallBack = callBack;
    }

    private static User buildThirdPartUser(String openId, String refreshToken, String accessToken,
                                           long expiresTime, String ssoType) {
        User user = new User();
        user.setSsoUserId(openId);
        user.setRefreshToken(refreshToken);
        user.setAccessToken(accessToken);
        user.setExpiresTime(expiresTime);
        user.setSsoType(ssoType);
        user.setUserType(User.USER_SSO_TYPE);
        return user;
    }

    @Override
    protected ClientRecvObject doInBackground(Void... params) {
        ClientRecvObject result = UserConnector.loginOpenHttps(mActivity, mThirdPartUser);
        if (result == null || !result.isSuccess()) {
            if (mCallBack != null) {
                // Runs on the background thread before onPostExecute and may receive a null
                // result; a code-3 failure also passes here first.
                mCallBack.onLoginFailedExcutedBg(result, mThirdPartUser);
            }
            return result;
        }
        User user = (User) result.getClientData();
        if (user == null) {
            // A success without a user is neither stored nor reported, because onPostExecute finds
            // no user and calls nothing.
            return result;
        }
        if (mCallBack != null) {
            // Called before the fields below are overwritten and before anything is stored.
            mCallBack.onLoginAsyncProcessing(user);
        }
        // The token the server accepted stays on the user, so a later login can reuse it.
        user.setLastLoginTime(new Date());
        user.setUserType(User.USER_SSO_TYPE);
        // The platform type and id come from the request and replace whatever the server returned.
        user.setSsoType(mThirdPartUser.getSsoType());
        user.setSsoUserId(mThirdPartUser.getSsoUserId());
        user.setAccessToken(mThirdPartUser.getAccessToken());
        user.setExpiresTime(mThirdPartUser.getExpiresTime());
        user.setRefreshToken(mThirdPartUser.getRefreshToken());

        // The user becomes the login user before it is written to the database.
        LoginUserManager.setLoginUser(mConfig, user);
        UserStoreBo userStoreBo = new UserStoreBo();
        userStoreBo.setUserName(user.getUserName());
        userStoreBo.setUser(user);
        userStoreBo.setLastLoginTime(user.getLastLoginTime());
        UserDBDataManager.addUser(mActivity, userStoreBo, true);
        // The user is added first and then made the main account; both calls use the same
        // UserStoreBo.
        UserDBDataManager.changeMainAccount(mActivity, userStoreBo);
        return result;
    }

    @Override
    protected void onPostExecute(ClientRecvObject result) {
        if (result != null && result.isSuccess()) {
            User user = (User) result.getClientData();
            if (user != null && mCallBack != null) {
                mCallBack.onLoginSuccessed(user);
            }
        } else if (result != null && result.getErrorCode() == 3) {
            // 需要绑定手机号
            User user = (User) result.getClientData();
            // Code 3 counts only when the result is not a success; if the result holds no user,
            // nothing is called.
            if (user != null && mCallBack != null) {
                mCallBack.onBindingMobile(user, mThirdPartUser);
            }
        } else {
            boolean excuteDefault = true;
            if (mCallBack != null) {
                // onLoginFailed returns true when it has handled the failure, which suppresses the
                // default message; with no callback the message always shows.
                excuteDefault = !mCallBack.onLoginFailed(mActivity, result, mThirdPartUser);
            }
            if (excuteDefault && mActivity != null) {
                // result may be null here, when the request returned nothing.
                ClientMessageUtils.showErrorMessage(mActivity, result);
            }
        }
    }
}
