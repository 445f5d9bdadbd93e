/*
 * Drives a verification-code screen: it asks for a code by SMS or phone call, then submits the
 * code the user typed for one of several flows picked by the int type given to the constructor.
 * Each request goes through the shared UseCaseHandler with a callback that dismisses loading and
 * updates the view. Type 2 uses identity SMS and login, type 5 creates and verifies a code, types
 * 3 and 4 submit a mobile binding with the login cookie, and any other value registers. A Handler
 * runs a one-second countdown (what 1) and a 60-second call timeout (what 2), which stop only when
 * their pending messages are removed.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.usecase.CreateCodeCase;
import cn.ralvonex.light.register.usecase.IdentityLoginCase;
import cn.ralvonex.light.register.usecase.IdentitySmsCase;
import cn.ralvonex.light.register.usecase.MobileCodeCase;
import cn.ralvonex.light.register.usecase.MobileSubmitCase;
import cn.ralvonex.light.register.usecase.RegisterCase;
import cn.ralvonex.light.register.usecase.SendSMSCase;
import cn.ralvonex.light.register.usecase.VerifyCodeCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.light.util.WalletHelper;

/**
 * 类的描述：短信验证码的发送与校验
 */

public class SendSmsCodePresenter {

    /**
     * Used to read string resources and the application configuration.
     */
    private Context mApplicationContext;

    private UseCaseHandler mUseCaseHandler;

    private RegisterContract.SendSMSView mView;

    private RegisterCase registerCase;

    private IdentityLoginCase identityLoginCase;

    private SendSMSCase sendSMSCase;
    private IdentitySmsCase identitySmsCase;

    private MobileSubmitCase mobileSubmitCase;
    private MobileCodeCase mobileCodeCase;

    private CreateCodeCase mCreateCodeCase;

    private VerifyCodeCase mVerifyCodeCase;// 验证短信验证码

    /**
     * Sent with every mobile-binding request (types 3 and 4) and with both mobile-code requests.
     */
    private String loginCookie;

    /**
     * Selects the branch in register and sendSms: 2 and 5 have their own paths, 3 and 4 are the
     * binding paths, and every other value falls through to registration.
     */
    private int type;

    /**
     * Compared against "validate" in init, which starts validateMobile at once, and against
     * "open", which is the only case where the mobile number is added to binding and mobile-code
     * requests.
     */
    private String mobileBindingType;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter. Message 1 carries the seconds left in arg1, and message 2 marks the end of
     * the call wait.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 hands its count back to updateTime, which reposts the next tick, so the
            // loop lives in the handler and updateTime together.
            switch (msg.what) {
                case 1:
                    updateTime(msg.arg1);
                    break;
                case 2:
                    mView.updateTimeText(true, R.string.receive_code_fail);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the call-in number and schedules message 2 for 60000 ms later; unless an error path
     * removes it first, the text then switches to the receive-failure message with resending
     * allowed.
     */
    private void calling(String mobileNumbe) {
        mView.updateTimeText(false,
                mApplicationContext.getString(R.string.cal_tel_string, mobileNumbe));
        // 60秒倒计时
        handler.sendEmptyMessageDelayed(2, 60000);
    }


    public void changeSubmitButtonStatus(String captcha) {
        // TextUtils.isEmpty treats both null and "" as empty, so the button is disabled for
        // either.
        mView.changeSubmitButtonStatus(!TextUtils.isEmpty(captcha));
    }


    public void init(String countryCode, String mobile, String smsTips) {
        // The default code only affects the displayed text; the country code sent with requests
        // comes from the other methods' own arguments.
        countryCode = TextUtils.isEmpty(countryCode) ? "0086" : countryCode;
        mView.setMobileNumber(countryCode + "  " + mobile);
        // In validate binding mode the code is requested straight away and the calling text is
        // shown while it loads; every other mode just hides the resend view until a send happens.
        if (isBindingMobile() && "validate".equals(mobileBindingType)) {
            validateMobile();
            mView.updateTimeText(false, R.string.calling);
        } else {
            mView.showReSendView(false);
        }
        mView.setSMSTips(smsTips);
    }

    /**
     * 是否为绑定或更换手机号
     */
    public boolean isBindingMobile() {
        // True for the two binding types, which also makes the countdown end with the
        // receive-failure text rather than the resend text.
        return type == 3
                || type == 4;
    }

    public SendSmsCodePresenter(Context context, RegisterContract.SendSMSView view, int type, String validate, String cookie) {
        this.mApplicationContext = context;
        this.mView = view;
        this.type = type;
        this.mobileBindingType = validate;
        // A shared instance from getInstance, whereas each use case below is a new object bound to
        // this presenter's context.
        this.mUseCaseHandler = UseCaseHandler.getInstance();
        this.registerCase = new RegisterCase(context);
        this.identityLoginCase = new IdentityLoginCase(context);
        this.sendSMSCase = new SendSMSCase(context);
        this.identitySmsCase = new IdentitySmsCase(context);
        this.mobileSubmitCase = new MobileSubmitCase(context);
        this.mobileCodeCase = new MobileCodeCase(context);
        this.mCreateCodeCase = new CreateCodeCase(context);
        this.mVerifyCodeCase = new VerifyCodeCase(context);
        this.loginCookie = cookie;
    }

    public void onBack() {
        mView.onBackPage();
    }

    public void register(final String identity, final String countryCode, final String mobile, String captcha) {
        // The statistic is recorded before the captcha is checked, so even an empty submission
        // counts for every type except 2 and 5.
        if (type != 5 && type != 2) {
            UserEventStatistics.stateAccountEvent(mApplicationContext, R.string.stat_register_regcode);
        }
        // An empty captcha stops here with a message and never shows the loading state, so there
        // is no loading view to dismiss.
        if (TextUtils.isEmpty(captcha)) {
            mView.showErrorMessage(R.string.check_captcha);
            return;
        } else {
            mView.showPageLoading();
            if (type == 5) {//校验短信验证码
                VerifyCodeCase.RequestValues requestValues = new VerifyCodeCase.RequestValues(captcha, countryCode, mobile);
                mUseCaseHandler.execute(mVerifyCodeCase, requestValues,
                        new UseCase.UseCaseCallback<VerifyCodeCase.ResponseValue>() {
                            @Override
                            public void onError(int errorCode, String error) {
                                mView.dismissPageLoading();
                                // An empty server message falls back to a string resource looked
                                // up from the error code; the same fallback is used by the login
                                // and register branches below.
                                if (TextUtils.isEmpty(error)) {
                                    mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                                } else {
                                    mView.showErrorMessage(error);
                                }
                            }

                            @Override
                            public void onSuccess(VerifyCodeCase.ResponseValue responseValues) {
                                mView.dismissPageLoading();
                                // The returned user is stamped with the mobile and country code
                                // entered on this screen before the view receives it.
                                responseValues.getResetPwdUser().setMobile(mobile);
                                responseValues.getResetPwdUser().setCountryCode(countryCode);
                                mView.verifyCodeFinish(responseValues.getResetPwdUser());
                            }
                        });
            } else if (type == 3 || type == 4) {
                MobileSubmitCase.RequestValues requestValues = new MobileSubmitCase.RequestValues(captcha, loginCookie);
                requestValues.setBindingType(type);
                requestValues.setCountryCode(countryCode);
                // Outside "open" mode the request carries no mobile number, only the captcha,
                // cookie, binding type and country code.
                if ("open".equals(mobileBindingType)) {
                    requestValues.setMobile(mobile);
                }
                mUseCaseHandler.execute(mobileSubmitCase, requestValues,
                        new UseCase.UseCaseCallback<MobileSubmitCase.ResponseValue>() {
                            @Override
                            public void onError(int errorCode, String error) {
                                mView.dismissPageLoading();
                                // Unlike the other branches, the binding error shows the message
                                // as given, with no fallback by error code.
                                mView.showErrorMessage(error);
                            }

                            @Override
                            public void onSuccess(MobileSubmitCase.ResponseValue responseValues) {
                                mView.dismissPageLoading();
                                // Both types report bindingFinished; type 4 also rereads the
                                // configuration and asks WalletHelper to check the user's mobile
                                // again.
                                if (type == 4) {
                                    mView.bindingFinished(type);
                                    ConfigurationEx configuration = ApplicationController.getConfiguration(mApplicationContext);
                                    WalletHelper.getInstance().checkUserMobile(mApplicationContext, configuration);

                                } else {
                                    mView.bindingFinished(type);
                                }
                            }
                        });
            } else {
                // Stays null unless the register branch below fills it in.
                RegisterCase.RequestValues requestValues = null;
                //登录
                if (type == 2) {
                    // The login request sends no country code, only identity, mobile and captcha.
                    IdentityLoginCase.RequestValues requestValues3 = new IdentityLoginCase.RequestValues(identity, mobile, captcha);
                    mUseCaseHandler.execute(identityLoginCase, requestValues3,
                            new UseCase.UseCaseCallback<IdentityLoginCase.ResponseValue>() {
                                @Override
                                public void onError(int errorCode, String error) {
                                    mView.dismissPageLoading();
                                    if (TextUtils.isEmpty(error)) {
                                        mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                                    } else {
                                        mView.showErrorMessage(error);
                                    }
                                }

                                @Override
                                public void onSuccess(IdentityLoginCase.ResponseValue responseValues) {
                                    mView.dismissPageLoading();
                                    mView.smsLoginSuccess();
                                }
                            });
                } else {
                    requestValues = new RegisterCase.RequestValues(identity, countryCode, mobile, captcha);
                    mUseCaseHandler.execute(registerCase, requestValues,
                            new UseCase.UseCaseCallback<RegisterCase.ResponseValue>() {
                                @Override
                                public void onError(int errorCode, String error) {
                                    mView.dismissPageLoading();
                                    if (TextUtils.isEmpty(error)) {
                                        mView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                                    } else {
                                        mView.showErrorMessage(error);
                                    }
                                }

                                @Override
                                public void onSuccess(RegisterCase.ResponseValue responseValues) {
                                    mView.dismissPageLoading();
                                    mView.registerFinished();
                                }
                            });
                }

            }

        }
    }

    public void sendSms(String identity, String countryCode, String mobile) {
        // The sending tips show before the request starts, and sendSms itself schedules no
        // countdown.
        mView.setTipsTxtSending();
        // Each of the three branches has the same callbacks: an error stops a running countdown by
        // removing pending message 1 and offers resending, and a success hides the resend view.
        if (type == 2) {
            IdentitySmsCase.RequestValues requestValues = new IdentitySmsCase.RequestValues(identity, mobile);
            mUseCaseHandler.execute(identitySmsCase, requestValues,
                    new UseCase.UseCaseCallback<IdentitySmsCase.ResponseValue>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            mView.sendSMSError();
                            mView.showErrorMessage(message);
                            handler.removeMessages(1);
                            mView.showReSendView(true);
                        }

                        @Override
                        public void onSuccess(IdentitySmsCase.ResponseValue responseValues) {
                            mView.sendSMSFinished();
                            mView.showReSendView(false);
                        }
                    });
        } else if (type == 5) {//发送短信验证码
            // Unlike the other two requests, this one is built empty and takes no identity, only
            // country code and mobile.
            CreateCodeCase.RequestValues requestValues = new CreateCodeCase.RequestValues();
            requestValues.setCountryCode(countryCode);
            requestValues.setMobile(mobile);

            mUseCaseHandler.execute(mCreateCodeCase, requestValues,
                    new UseCase.UseCaseCallback<CreateCodeCase.ResponseValue>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            mView.sendSMSError();
                            mView.showErrorMessage(message);
                            handler.removeMessages(1);
                            mView.showReSendView(true);
                        }

                        @Override
                        public void onSuccess(CreateCodeCase.ResponseValue responseValues) {
                            mView.sendSMSFinished();
                            mView.showReSendView(false);
                        }
                    });
        } else {
            SendSMSCase.RequestValues requestValues = new SendSMSCase.RequestValues(identity, countryCode, mobile);
            mUseCaseHandler.execute(sendSMSCase, requestValues,
                    new UseCase.UseCaseCallback<SendSMSCase.ResponseValue>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            mView.sendSMSError();
                            mView.showErrorMessage(message);
                            handler.removeMessages(1);
                            mView.showReSendView(true);
                        }

                        @Override
                        public void onSuccess(SendSMSCase.ResponseValue responseValues) {
                            mView.sendSMSFinished();
                            mView.showReSendView(false);
                        }
                    });
        }
    }

    public void sendSmsOrCallTel(String countryCode, String mobile) {
        // Same request as validateMobile but with optional country code and mobile, and with the
        // call branch gated on isCallTel.
        mView.showPageLoading();
        MobileCodeCase.RequestValues requestValues = new MobileCodeCase.RequestValues(loginCookie);
        // An empty country code is left unset rather than sent as an empty string.
        if (!TextUtils.isEmpty(countryCode)) {
            requestValues.setCountryCode(countryCode);
        }
        if ("open".equals(mobileBindingType)) {
            requestValues.setMobile(mobile);
        }
        mUseCaseHandler.execute(mobileCodeCase, requestValues,
                new UseCase.UseCaseCallback<MobileCodeCase.ResponseValue>() {
                    @Override
                    public void onError(int errorCode, String error) {
                        mView.dismissPageLoading();
                        mView.showErrorMessage(error);
                        // Both pending messages are dropped so that neither a countdown tick nor
                        // the 60-second call timeout can overwrite the failure text shown next.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        mView.updateTimeText(true, R.string.receive_code_fail);
                    }

                    @Override
                    public void onSuccess(MobileCodeCase.ResponseValue responseValues) {
                        mView.dismissPageLoading();
                        mView.sendSmsOrCallTelFinished();
                        // When the server chooses a call, the number is shown only if an SMSCode
                        // with a non-empty call number is present; otherwise nothing changes
                        // beyond sendSmsOrCallTelFinished. When it is not a call, the resend view
                        // is hidden while the SMS is expected.
                        if (responseValues.isCallTel()) {
                            SMSCode smsCode = responseValues.getSmsCode();
                            if (smsCode != null) {
                                String callTel = smsCode.getCallTel();
                                if (!TextUtils.isEmpty(callTel)) {
                                    calling(callTel);
                                }
                            }
                        } else {
                            mView.showReSendView(false);
                        }
                    }
                });
    }

    /**
     * Each tick subtracts one and reposts itself 1000 ms later until zero. For example, seconds = 60
     * shows 59, then 58, and so on, and the tick that shows 0 posts nothing more and offers
     * resending. Binding flows show the receive-failure text instead of the resend text. A value
     * of 0 or less passed in ends the countdown at once.
     */
    public void updateTime(int seconds) {
        // Decrementing before display means the value passed in is never shown itself.
        seconds = seconds - 1;
        mView.updateTimeView(seconds);
        if (seconds <= 0) {
            mView.showReSendView(true, isBindingMobile() ? R.string.receive_code_fail : R.string.resend_sms);
        } else {
            // Message.obtain takes a message from Android's pool; arg1 carries the new count back
            // through the handler into the next updateTime call.
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = seconds;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Sends only the login cookie, with no country code or mobile, and is started from init in
     * validate mode.
     */
    public void validateMobile() {
        mView.showPageLoading();
        MobileCodeCase.RequestValues requestValues = new MobileCodeCase.RequestValues(loginCookie);
        mUseCaseHandler.execute(mobileCodeCase, requestValues, new UseCase.UseCaseCallback<MobileCodeCase.ResponseValue>() {
            @Override
            public void onError(int errorCode, String error) {
                mView.dismissPageLoading();
                mView.showErrorMessage(error);
                // Only the call timeout is removed here; message 1 is left alone because this path
                // does not start a countdown.
                handler.removeMessages(2);
                mView.updateTimeText(true, R.string.receive_code_fail);
            }

            @Override
            public void onSuccess(MobileCodeCase.ResponseValue responseValues) {
                mView.dismissPageLoading();
                mView.sendSmsOrCallTelFinished();
                // isCallTel is not checked here: any response with a non-empty call number starts
                // the 60-second call flow, and a response without one leaves the view as
                // sendSmsOrCallTelFinished left it.
                SMSCode smsCode = responseValues.getSmsCode();
                if (smsCode != null) {
                    String callTel = smsCode.getCallTel();
                    if (!TextUtils.isEmpty(callTel)) {
                        calling(callTel);
                    }
                }
            }
        });
    }

}
