/*
 * Declares the third-party login screen's callbacks and the three platform login actions its
 * presenter offers.
 */
package cn.ralvonex.light.login.third;

import android.app.Activity;
import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.mvp.base.BaseView;

/**
 * 第三方账号登录（微信、新浪微博、QQ）。
 */
public interface ThirdLoginContract {

    interface View extends BaseView<Presenter> {
        Context getContext();

        /**
         * @param type 0 用户取消，-1 授权失败
         */
        void onAuthFailed(int type, String message);

        /**
         * 第三方账号须先绑定手机
         */
        void onBindingMobile(User user, User resultUser);

        void onLoginSuccessed(User user);
    }

    interface Presenter {
        void doLoginWx(Activity activity);

        void doLoginSina(Activity activity);

        void doLoginQQ(Activity activity);
    }
}
