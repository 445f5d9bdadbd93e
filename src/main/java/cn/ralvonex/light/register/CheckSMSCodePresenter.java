/*
 * Drives the SMS-code confirmation step: the validate code, a mode number and the binding options
 * are fixed at construction, and submit uses the mode to pick one of three remote flows. Each flow
 * runs through the shared UseCaseHandler, and its callbacks turn the view's page loading off and
 * report the outcome. Modes 3 and 4 send the code with the login cookie through MobileSubmitCase.
 * Mode 5 verifies the code with VerifyCodeCase and hands the user back to the calling activity.
 * Any other mode checks the code first and, only if that succeeds, registers with RegisterCase.
 */
package cn.ralvonex.light.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.usecase.CheckSMSCase;
import cn.ralvonex.light.register.usecase.MobileSubmitCase;
import cn.ralvonex.light.register.usecase.RegisterCase;
import cn.ralvonex.light.register.usecase.VerifyCodeCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.util.WalletHelper;

/**
 * 检查短信码的Presenter
 */
public class CheckSMSCodePresenter {
    /**
     * Code sent with every request; when it is empty, goSMSPage does nothing and submit only shows
     * an error.
     */
    private String mValidateCode;
    private Context mApplicationContext;
    private UseCaseHandler mUseCaseHandler;
    private RegisterContract.CheckSMSView mView;
    private CheckSMSCase checkSMSCase;
    private RegisterCase registerCase;
    private MobileSubmitCase mobileSubmitCase;
    /**
     * Mode number that submit branches on: 3 or 4 bind a mobile, 5 verifies a code, and every
     * other value registers.
     */
    private int type;
    /**
     * Only the exact value "open" makes the binding request also carry the country code and mobile
     * passed to submit.
     */
    private String mobileBindType;
    private String loginCookie;

    /**
     * All use cases except VerifyCodeCase are built here with the given context. Mode 5 needs that
     * context to be an Activity, because its success path casts it to set a result and finish.
     */
    public CheckSMSCodePresenter(Context context, RegisterContract.CheckSMSView view, String validateCode,
                          int type, String mobileBindType, String loginCookie) {
        this.mApplicationContext = context;
        this.mView = view;
        this.mValidateCode = validateCode;
        this.type = type;
        this.mobileBindType = mobileBindType;
        this.mUseCaseHandler = UseCaseHandler.getInstance();
        this.checkSMSCase = new CheckSMSCase(context);
        this.registerCase = new RegisterCase(context);
        this.mobileSubmitCase = new MobileSubmitCase(context);
        this.loginCookie=loginCookie;
    }

    /**
     * Leaves the view where it is when no validate code was supplied.
     */
    public void goSMSPage() {
        if (TextUtils.isEmpty(mValidateCode)) {
            return;
        }
        mView.goSMSPage();
    }

    public boolean isBindingMobile() {
        return type == 3
                || type == 4;
    }

    public void onBack() {
        mView.onBack();
    }

    /**
     * Shows the page loading before any request, and every success and error callback below
     * dismisses it. The empty-code early return comes before that, so no loading is shown in that
     * case.
     */
    public void submit(final String uuid, final String countryCode, final String mobile) {
        if (TextUtils.isEmpty(mValidateCode)) {
            mView.showErrorMessage(cn.ralvonex.light.R.string.check_sms_code_get_error);
            return;
        }
        mView.showPageLoading();
        if (isBindingMobile() && mobileSubmitCase != null) {
            // The login cookie always goes with the binding request, while country code and mobile
            // are added only for the "open" bind type.
            MobileSubmitCase.RequestValues requestValues = new MobileSubmitCase.RequestValues(mValidateCode,loginCookie);
            if ("open".equals(mobileBindType)) {
                requestValues.setCountryCode(countryCode);
                requestValues.setMobile(mobile);
            }
            mUseCaseHandler.execute(mobileSubmitCase, requestValues, new UseCase.UseCaseCallback<MobileSubmitCase.ResponseValue>() {
                @Override
                public void onSuccess(MobileSubmitCase.ResponseValue response) {
                    mView.dismissPageLoading();
                    // Both binding modes report bindingFinished with their own type; mode 4 also
                    // runs the wallet's mobile check using the application configuration.
                    if (type == 3) {
                        mView.bindingFinished(type);
                    } else {
                        mView.bindingFinished(type);
                        ConfigurationEx configuration = ApplicationController.getConfiguration(mApplicationContext);
                        WalletHelper.getInstance().checkUserMobile(mApplicationContext, configuration);
                    }
                }

                @Override
                public void onError(int retCode, String message) {
                    mView.dismissPageLoading();
                    mView.showErrorMessage(message);
                }
            });
        } else if (type == 5) {
            // A new VerifyCodeCase is built on each call instead of being kept in a field like the
            // other cases.
            VerifyCodeCase verifyCodeCase = new VerifyCodeCase(mApplicationContext);
            VerifyCodeCase.RequestValues requestValues = new VerifyCodeCase.RequestValues(mValidateCode, countryCode, mobile);
            mUseCaseHandler.execute(verifyCodeCase, requestValues, new UseCase.UseCaseCallback<VerifyCodeCase.ResponseValue>() {
                @Override
                public void onSuccess(VerifyCodeCase.ResponseValue response) {
                    // The mobile and country code entered on this page are written into the
                    // returned user, which then goes back as the "user" extra with RESULT_OK
                    // before the activity finishes.
                    response.getResetPwdUser().setMobile(mobile);
                    response.getResetPwdUser().setCountryCode(countryCode);
                    Intent intent = new Intent();
                    intent.putExtra("user", response.getResetPwdUser());
                    mView.dismissPageLoading();
                    ((Activity) mApplicationContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mApplicationContext).finish();
                }

                @Override
                public void onError(int retCode, String message) {
                    mView.dismissPageLoading();
                    // An empty server message falls back to a string resource that ClientUtil
                    // picks from the return code; otherwise the server text is shown as is.
                    if (TextUtils.isEmpty(message)) {
                        mView.showErrorMessage(ClientUtil.getErrorMessageRes(retCode));
                    } else {
                        mView.showErrorMessage(message);
                    }
                }
            });
        } else {
            CheckSMSCase.RequestValues requestValues = new CheckSMSCase.RequestValues(mValidateCode, countryCode, mobile);
            mUseCaseHandler.execute(checkSMSCase, requestValues, new UseCase.UseCaseCallback<CheckSMSCase.ResponseValue>() {
                @Override
                public void onSuccess(CheckSMSCase.ResponseValue response) {
                    // Registration starts only inside the check's success callback. The loading
                    // shown before the check therefore stays up across both requests and is
                    // dismissed by whichever callback ends the chain.
                    RegisterCase.RequestValues requestValues = new RegisterCase.RequestValues(uuid, countryCode, mobile, mValidateCode);
                    mUseCaseHandler.execute(registerCase, requestValues, new UseCase.UseCaseCallback<RegisterCase.ResponseValue>() {
                        @Override
                        public void onSuccess(RegisterCase.ResponseValue response) {
                            mView.dismissPageLoading();
                            mView.registerFinished();
                        }

                        @Override
                        public void onError(int retCode, String message) {
                            mView.dismissPageLoading();
                            if (TextUtils.isEmpty(message)) {
                                mView.showErrorMessage(ClientUtil.getErrorMessageRes(retCode));
                            } else {
                                mView.showErrorMessage(message);
                            }
                        }
                    });
                }

                @Override
                public void onError(int retCode, String message) {
                    mView.dismissPageLoading();
                    if (TextUtils.isEmpty(message)) {
                        mView.showErrorMessage(ClientUtil.getErrorMessageRes(retCode));
                    } else {
                        mView.showErrorMessage(message);
                    }
                }
            });
        }

    }
}
