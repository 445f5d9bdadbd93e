/*
 * Starts a WeChat, Sina Weibo or QQ login through that platform's BaseLogin. All of them share one
 * callback that forwards auth failure, mobile binding and success to the View. A failed validity
 * check, or a RuntimeException while starting, is reported to the View as an auth error instead.
 */
package cn.ralvonex.light.login.third;

import android.app.Activity;
import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.Configuration;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.sso.login.BaseLogin;
import cn.ralvonex.sso.login.LoginQQ;
import cn.ralvonex.sso.login.LoginSina;
import cn.ralvonex.sso.login.LoginWX;

/**
 * 第三方账号登录：由各平台的 BaseLogin 完成授权与登录，结果交给界面。
 */
public class ThirdLoginPresenter implements ThirdLoginContract.Presenter {

    private final ThirdLoginContract.View mView;

    /**
     * One callback object for every login, so results from any platform reach the same View.
     */
    private final SSOLoginAysncCallBack mCallback = new SSOLoginAysncCallBack() {
        @Override
        public boolean onAuthFailed(int err, String errMsg) {
            mView.onAuthFailed(err, errMsg);
            // Returns true after telling the View, unlike onLoginFailed, which leaves the failure
            // to the default handling.
            return true;
        }

        // Nothing is shown while the login is processing.
        @Override
        public void onLoginAsyncProcessing(User user) {
        }

        @Override
        public void onBindingMobile(User user, User thirdPartUser) {
            mView.onBindingMobile(user, thirdPartUser);
        }

        @Override
        public void onLoginSuccessed(User user) {
            mView.onLoginSuccessed(user);
        }

        /**
         * 返回 false：由默认处理提示错误
         */
        @Override
        public boolean onLoginFailed(Context context, ClientRecvObject obj, User thirdPartUser) {
            return false;
        }

        @Override
        public void onLoginFailedExcutedBg(ClientRecvObject obj, User thirdPartUser) {
        }
    };

    public ThirdLoginPresenter(ThirdLoginContract.View view) {
        mView = view;
        // Registers itself with the View during construction, so the View holds its presenter from
        // the start.
        view.setPresenter(this);
    }

    private Configuration getConfiguration(Activity activity) {
        return ApplicationController.getConfiguration(activity);
    }

    private void login(BaseLogin login) {
        // The callback is attached before the validity check, so it is in place before the login
        // can report anything.
        login.setLoginCallback(mCallback);
        try {
            if (!login.isValid()) {
                // An invalid login is reported as an auth error with no message.
                mView.onAuthFailed(SSOLoginAysncCallBack.AUTH_EEROR, null);
                return;
            }
            login.login(false);
        } catch (RuntimeException e) {
            // 平台 SDK 未配置（没有 APPKEY）时无法授权
            mView.onAuthFailed(SSOLoginAysncCallBack.AUTH_EEROR, e.getMessage());
        }
    }

    @Override
    public void doLoginWx(Activity activity) {
        // Each call builds a new login from the activity and its configuration; nothing is kept
        // between calls.
        login(new LoginWX(activity, getConfiguration(activity)));
    }

    @Override
    public void doLoginSina(Activity activity) {
        login(new LoginSina(activity, getConfiguration(activity)));
    }

    @Override
    public void doLoginQQ(Activity activity) {
        login(new LoginQQ(activity, getConfiguration(activity)));
    }
}
