/*
 * Declares what an SMS screen supplies and shows and what its presenter does, so a presenter such
 * as SmsLoginPresenter can drive either screen through View alone.
 */
package cn.ralvonex.light.login.sms;

import cn.ralvonex.light.mvp.base.BasePresenter;
import cn.ralvonex.light.register.entity.SMSCode;

/**
 * 短信验证码：发送验证码、倒计时、提交验证码（短信登录与找回密码共用）。
 */
public interface SmsContract {

    interface View {
        String getCountryCode();

        String getPhone();

        String getSmsCode();

        /**
         * Errors arrive in two forms: a string resource id, or the server's own message.
         */
        void showErrorMessage(int messageId);

        void showErrorMessage(String message);

        /**
         * 验证码已发出
         */
        void sendSMSFinished();

        /**
         * 重发倒计时（秒），为 0 时可以重发
         */
        void updateTime(int timeRemaining);

        /**
         * 验证通过：参数为绑定该手机的账号信息（ResetPwdUser）
         */
        void onSmsVerifySuccess(Object resetPwdUser);
    }

    interface ForgetPwdView extends View {
        /**
         * 上行短信验证：用户须把验证码发给服务器
         */
        void goUpLinkMessage(String countryCode, String mobile, String uuid, SMSCode response);
    }

    interface Presenter extends BasePresenter {
        /**
         * Neither action takes parameters; both read their input through the View's getters.
         */
        void sendSmsCode();

        void submit();
    }
}
