/*
 * Validates a new password and sends it through the shared UseCaseHandler, either with
 * PasswordUpdateCase using a login cookie or with PassResetCase using the ResetPwdUser tokens. It
 * reads field state back from the view, shows the loading view before each request and hides it in
 * both callbacks. The server message is then routed to complete or onSSOComplete. The int type
 * from the activity picks the statistics events, and the value 3 picks the SSO branches.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.live.event.BingMobileSuccessEvent;
import cn.ralvonex.light.register.entity.BindingMobileFinished;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.usecase.PassResetCase;
import cn.ralvonex.light.register.usecase.PasswordUpdateCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.RegexpUtils;

import de.greenrobot.event.EventBus;

public class PasswordSetPresenter {
    private Context mApplicationContext;
    private RegisterContract.PasswordSetView mView;

    private PasswordUpdateCase passwordUpdateCase;
    private PassResetCase mPassResetCase;
    private UseCaseHandler mUseCaseHandler;
    private int type;

    public PasswordSetPresenter(Context applicationContext, RegisterContract.PasswordSetView view, int type) {
        mApplicationContext = applicationContext;
        mView = view;
        this.type = type;
        mUseCaseHandler = UseCaseHandler.getInstance();
        passwordUpdateCase = new PasswordUpdateCase(applicationContext);
        mPassResetCase = new PassResetCase(applicationContext);
    }

    /**
     * With the repeat field hidden, typing "a" shows the visibility icon and enables submit; with
     * the repeat field visible, the icon stays hidden and submit stays disabled until both fields
     * have text.
     */
    public void changeSubmitButtonStatus() {
        boolean isPasswordFilled = mView.getPasswordFilled();
        boolean isRepeatPasswordEnabled = mView.getRepeatPasswordEnabled();
        mView.setPasswordInputType(!isRepeatPasswordEnabled && isPasswordFilled);

        if (isRepeatPasswordEnabled) {
            mView.changeSubmitButtonStatus(isPasswordFilled && mView.getRepeatPasswordFilled());
        } else {
            mView.changeSubmitButtonStatus(isPasswordFilled);
        }
    }

    public void clickMore() {
        mView.startAnim();
    }

    /**
     * Only presenter type 3 reacts to back, recording a cancel statistic and posting
     * BindingMobileFinished and BingMobileSuccessEvent(8).
     */
    public void onBack() {
        if (type == 3) {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_sso_password_cancel);
            EventBus.getDefault().post(new BindingMobileFinished());
            EventBus.getDefault().post(new BingMobileSuccessEvent(8));
        }
    }

    /**
     * Validation failure returns before the loading view appears, so no dismiss is needed on that
     * path.
     */
    public void submit(String userName, String password, String loginCookie) {
        if (!verify(userName, password)) {
            return;
        }

        mView.showPageLoading();

        PasswordUpdateCase.RequestValues requestValues = new PasswordUpdateCase.RequestValues();
        requestValues.setUsername(userName);
        // The old password is flagged to come from local storage, the new one is passed as typed,
        // and the cookie may be null.
        requestValues.setOldPasswordFromLocal(true);
        requestValues.setPassword(password);
        requestValues.setLoginCookie(loginCookie);
        mUseCaseHandler.execute(passwordUpdateCase, requestValues, new UseCase.UseCaseCallback<PasswordUpdateCase.ResponseValue>() {
            @Override
            public void onError(int code, String msg) {
                mView.dismissPageLoading();
                // An empty server message falls back to a message resource chosen by error code;
                // the reset path uses the same rule.
                if (TextUtils.isEmpty(msg)) {
                    mView.showErrorMessage(ClientUtil.getErrorMessageRes(code));
                } else {
                    mView.showErrorMessage(msg);
                }

            }

            @Override
            public void onSuccess(PasswordUpdateCase.ResponseValue responseValue) {
                mView.dismissPageLoading();
                String message = responseValue.getMessage();
                // Update success goes to onSSOComplete for type 3 and to complete otherwise.
                if (type == 3) {
                    mView.onSSOComplete(message);
                } else {
                    mView.complete(message);
                }
            }
        });
    }

    /**
     * Unlike the update path, the password is encrypted with CompressEncrypt.encrypthexstring
     * before it is sent; resetPwdUser must be non-null because its getters are called directly.
     */
    public void submit(String userName, String password, ResetPwdUser resetPwdUser) {
        if (!verify(userName, password)) {
            return;
        }

        mView.showPageLoading();

        PassResetCase.RequestValues requestValues = new PassResetCase.RequestValues();
        requestValues.setUserName(userName);
        requestValues.setdPassword(CompressEncrypt.encrypthexstring(password));
        requestValues.setMobileToken(resetPwdUser.getMobileToken());
        requestValues.setValidateKey(resetPwdUser.getValidateKey());
        requestValues.setCountryCode(resetPwdUser.getCountryCode());
        requestValues.setMobile(resetPwdUser.getMobile());

        mUseCaseHandler.execute(mPassResetCase, requestValues, new UseCase.UseCaseCallback<PassResetCase.ResponseValue>() {
            @Override
            public void onError(int code, String msg) {
                mView.dismissPageLoading();
                if (TextUtils.isEmpty(msg)) {
                    mView.showErrorMessage(ClientUtil.getErrorMessageRes(code));
                } else {
                    mView.showErrorMessage(msg);
                }
            }

            @Override
            public void onSuccess(PassResetCase.ResponseValue responseValue) {
                mView.dismissPageLoading();
                // Reset success always goes to complete, whatever the type.
                mView.complete(responseValue.getMessage());
            }
        });
    }


    /**
     * Records a statistics event on every attempt, even one that fails. The checks then run in
     * order, and the first failure shows its message and returns false. For example, "Ab" fails on
     * length, "abcdef" fails as lowercase only, "123456" fails as digits only, and "abc123" passes
     * these and reaches checkPasswordContent.
     */
    private boolean verify(String username, String password) {
        if (type == 3) {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_sso_password);
        } else {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_password_set);
        }
        if (TextUtils.isEmpty(password)) {
            mView.showErrorMessage(R.string.password_not_null);
            return false;
        }

        if (password.length() < 6) {
            mView.showErrorMessage(R.string.check_password_len);
            return false;
        }

        // matches tests the whole string, so any mix of character classes, or any symbol, gets
        // past all three single-class checks.
        if (password.matches("[a-z]+")) {
            mView.showErrorMessage(R.string.password_not_only_small_cap);
            return false;
        }

        if (password.matches("[A-Z]+")) {
            mView.showErrorMessage(R.string.password_not_only_big_cap);
            return false;
        }

        if (password.matches("\\d+")) {
            mView.showErrorMessage(R.string.password_not_only_number);
            return false;
        }

        // An exact, case-sensitive comparison, so "Alice1" as a password for user "alice1" passes
        // this check.
        if (username.equals(password)) {
            mView.showErrorMessage(R.string.registersamename);
            return false;
        }

        // A result of 2 is reported with the serial message and 1 with the repeat message; any
        // other value passes.
        int passwordCheck = RegexpUtils.checkPasswordContent(password);
        if (passwordCheck == 2) {
            mView.showErrorMessage(R.string.check_password_serial);
            return false;
        }

        if (passwordCheck == 1) {
            mView.showErrorMessage(R.string.check_password_repeat);
            return false;
        }

        // The repeat entry is checked only when the view shows that field, and it must equal the
        // password exactly.
        if (mView.getRepeatPasswordEnabled()) {
            if (!mView.getRepeatPasswordFilled()) {
                mView.showErrorMessage(R.string.please_input_password_again);
                return false;
            }

            if (!mView.getRepeatPasswordContent().equals(password)) {
                mView.showErrorMessage(R.string.passwords_not_match);
                return false;
            }
        }

        return true;
    }

}
