/*
 * Drives the SMS login screen with network steps run through UseCaseHandler: a page footprint
 * whose uuid is fetched once and kept, the code request, and the code check. When exactly one
 * account is bound, the check is followed by that account's login. A main-thread Handler counts
 * the resend wait down once a second and reports each value to the View. The loading dialog is
 * made on the first submit and reused, and every outcome of submit dismisses it before reporting.
 * After destory the Handler is gone and sending callbacks skip the countdown.
 */
package cn.ralvonex.light.login.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.usecase.CreateCodeCase;
import cn.ralvonex.light.register.usecase.LoginAccountCase;
import cn.ralvonex.light.register.usecase.PageFootCase;
import cn.ralvonex.light.register.usecase.VerifyCodeCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

/**
 * 短信登录：取页面会话，发送验证码（60 秒后可重发），验证码通过后，手机只绑定一个账号时直接登录该账号，
 * 绑定多个时交给界面选择（SelectLoginAccountActivity）。
 */
public class SmsLoginPresenter implements SmsContract.Presenter {

    /**
     * The countdown message carries the seconds left in arg1.
     */
    private static final int MSG_COUNTDOWN = 1;

    private static final int RESEND_SECONDS = 60;

    private final Context mContext;

    private final SmsContract.View mView;

    private final PageFootCase mFootPrintCase;

    private final CreateCodeCase mCreateCodeCase;

    private final VerifyCodeCase mVerifyCodeCase;

    private final LoginAccountCase mLoginAccountCase;

    private String mUuid;

    private LoadDataAsyncTaskDialog mDialog;

    /**
     * Bound to the main looper, so updateTime always runs on the UI thread whatever thread posts
     * the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.arg1;
            // Each message schedules the next one second later with one less: starting from 60,
            // the View gets 60, 59, ... down to 0, and the 0 arrives 60 seconds after the first.
            if (time > 0) {
                Message message = obtainMessage(MSG_COUNTDOWN, time - 1, 0);
                sendMessageDelayed(message, 1000);
            }
            mView.updateTime(time);
        }
    };

    public SmsLoginPresenter(SmsContract.View view, Context context) {
        mView = view;
        mContext = context;
        mFootPrintCase = new PageFootCase(context);
        mCreateCodeCase = new CreateCodeCase(context);
        mVerifyCodeCase = new VerifyCodeCase(context);
        mLoginAccountCase = new LoginAccountCase(context);
    }

    @Override
    public void start() {
    }

    @Override
    public void destory() {
        // The null check lets destory run twice; afterwards the field stays null, which the send
        // callbacks test before touching the countdown.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_COUNTDOWN);
            mHandler = null;
        }
    }

    private void showError(int errorCode, String message) {
        // The server's text wins; only an empty message falls back to a resource mapped from the
        // error code.
        if (TextUtils.isEmpty(message)) {
            mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
        } else {
            mView.showErrorMessage(message);
        }
    }

    @Override
    public void sendSmsCode() {
        final String mobile = mView.getPhone();
        if (TextUtils.isEmpty(mobile)) {
            mView.showErrorMessage(R.string.please_input_mobile_number);
            return;
        }
        // Once a footprint uuid is held, later sends go straight to the code request.
        if (!TextUtils.isEmpty(mUuid)) {
            requestSmsCode(mobile);
            return;
        }
        PageFootCase.RequestValues values = new PageFootCase.RequestValues();
        values.setDownLinkMessage(true);
        // The code is requested only after the footprint succeeds; on failure mUuid stays empty,
        // so the next tap asks for a footprint again.
        UseCaseHandler.getInstance().execute(mFootPrintCase, values, new UseCase.UseCaseCallback<PageFootCase.ResponseValue>() {
            @Override
            public void onSuccess(PageFootCase.ResponseValue response) {
                mUuid = response.getFootprint().getUuid();
                requestSmsCode(mobile);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
            }
        });
    }

    private void requestSmsCode(String mobile) {
        // The country code is read when the request is built, after any footprint round trip.
        CreateCodeCase.RequestValues values = new CreateCodeCase.RequestValues(mView.getCountryCode(), mobile);
        UseCaseHandler.getInstance().execute(mCreateCodeCase, values, new UseCase.UseCaseCallback<CreateCodeCase.ResponseValue>() {
            @Override
            public void onSuccess(CreateCodeCase.ResponseValue response) {
                if (mHandler != null) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves resending open at once.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_COUNTDOWN, RESEND_SECONDS, 0));
                }
                mView.sendSMSFinished();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mHandler != null) {
                    // A failed send cancels any countdown still pending.
                    mHandler.removeMessages(MSG_COUNTDOWN);
                }
                showError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void submit() {
        final String phone = mView.getPhone();
        if (TextUtils.isEmpty(phone)) {
            mView.showErrorMessage(R.string.please_input_mobile_number);
            return;
        }
        String code = mView.getSmsCode();
        if (TextUtils.isEmpty(code)) {
            mView.showErrorMessage(R.string.check_captcha);
            return;
        }
        if (mDialog == null) {
            // Created once and kept, so repeated submits reuse one dialog.
            mDialog = new LoadDataAsyncTaskDialog(mContext, mContext.getResources().getString(R.string.loading_wait));
        }
        mDialog.show();
        VerifyCodeCase.RequestValues values = new VerifyCodeCase.RequestValues(code, mView.getCountryCode(), phone);
        UseCaseHandler.getInstance().execute(mVerifyCodeCase, values, new UseCase.UseCaseCallback<VerifyCodeCase.ResponseValue>() {
            @Override
            public void onSuccess(VerifyCodeCase.ResponseValue response) {
                final ResetPwdUser user = response.getResetPwdUser();
                // Phone and country code are stored on the result, because loginAccount and the
                // View read them from there.
                user.setMobile(phone);
                user.setCountryCode(mView.getCountryCode());
                // Exactly one bound account is logged in at once; a null list, no accounts or
                // several go to the View to choose, with the dialog closed first.
                if (user.getUsers() != null && user.getUsers().size() == 1) {
                    loginAccount(user);
                } else {
                    mDialog.dismiss();
                    mView.onSmsVerifySuccess(user);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mDialog.dismiss();
                showError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 手机只绑定一个账号：直接登录该账号
     */
    private void loginAccount(final ResetPwdUser user) {
        // Logs in with the session id and mobile token from the verification and the only account
        // in the list.
        LoginAccountCase.RequestValues values = new LoginAccountCase.RequestValues(user.getsId(), user.getMobile(),
                user.getMobileToken(), user.getUsers().get(0));
        UseCaseHandler.getInstance().execute(mLoginAccountCase, values, new UseCase.UseCaseCallback<LoginAccountCase.ResponseValue>() {
            @Override
            public void onSuccess(LoginAccountCase.ResponseValue response) {
                mDialog.dismiss();
                // The View gets the same callback on both paths; here it comes only after the
                // login succeeded.
                mView.onSmsVerifySuccess(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mDialog.dismiss();
                showError(errorCode, errorMsg);
            }
        });
    }
}
