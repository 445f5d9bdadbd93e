/*
 * Drives the mobile-number entry screen: it validates the number, records a statistics event, then
 * runs one or two asynchronous use cases through the shared UseCaseHandler and sends the view to
 * the next page. The int type, fixed at construction from the Type constants, picks the path. SSO
 * login and mobile binding call MobileCodeCase directly. Forget-password, SMS login and
 * registration first fetch a page footprint, whose uuid feeds CreateCodeCase, IdentitySmsCase or
 * SendSMSCase. An empty country code marks a Chinese number and requests the down-link flow.
 * updateSubmitButtonText sets the screen labels for the current type.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.light.R;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.register.usecase.CreateCodeCase;
import cn.ralvonex.light.register.usecase.IdentitySmsCase;
import cn.ralvonex.light.register.usecase.MobileCodeCase;
import cn.ralvonex.light.register.usecase.PageFootCase;
import cn.ralvonex.light.register.usecase.SendSMSCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.util.UserEventStatistics;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.RegexpUtils;

public class RegisterPresenter {
  private Context mContext;

  private RegisterContract.RegisterView mRegisterView;

  private PageFootCase mFootPrintCase;

  private SendSMSCase sendSMSCase;

  private IdentitySmsCase identitySmsCase;

  private MobileCodeCase mobileCodeCase;

  private CreateCodeCase mCreateCodeCase;

  private UseCaseHandler mUseCaseHandler;

  /**
   * One of the Type constants; it chooses the statistics event, the request chain in submit and
   * the labels in updateSubmitButtonText. Values other than 2 to 5 take the registration path.
   */
  private int type;

  /**
   * Sent only in MobileCodeCase requests, so it matters only for SSO login and mobile binding.
   */
  private String loginCookie;

  /**
   * Only the exact value "open" puts the mobile into the MobileCodeCase request, plus the country
   * code for foreign numbers. Any other value, including null, sends just the login cookie.
   */
  private String mobileBindingType;

  public RegisterPresenter(Context mContext, RegisterContract.RegisterView registerView, int type, String mobileBindingType, String loginCookie) {
    this.mRegisterView = registerView;
    // Every use case is created once here and reused by each submit call, all run by the handler
    // from getInstance.
    this.mUseCaseHandler = UseCaseHandler.getInstance();
    this.mFootPrintCase = new PageFootCase(mContext);
    this.sendSMSCase = new SendSMSCase(mContext);
    this.identitySmsCase = new IdentitySmsCase(mContext);
    this.mobileCodeCase = new MobileCodeCase(mContext);
    this.mCreateCodeCase = new CreateCodeCase(mContext);
    this.type = type;
    this.mContext = mContext;
    this.mobileBindingType = mobileBindingType;
    this.loginCookie = loginCookie;
  }

  /**
   * Enables submit only for numbers of at least 11 characters when the protocol is agreed. For
   * example, a 10-digit number stays disabled even when agreed, while an 11-digit one follows
   * agreeProtocol. mobile must not be null, since length() is called on it.
   */
  public void changeSubmitButtonStatus(String mobile, boolean agreeProtocol) {
    if (mobile.length() < 11) {
      mRegisterView.changeSubmitButtonStatus(false);
    } else {
      mRegisterView.changeSubmitButtonStatus(agreeProtocol);
    }
  }

  public void submit(final String countryCode, final String mobile) {
    // Statistics are recorded before validation, so a rejected empty number still counts.
    // Forget-password and SMS login record no event here, and Register or any unknown type falls
    // to the last branch.
    if (type != Type.ForgetPwd && type != Type.SmsLogin) {
      if (type == Type.SSOLogin) {
        UserEventStatistics.stateAccountEvent(mContext, R.string.stat_sso_binding);
      } else if (type == Type.BindingMobile) {
        UserEventStatistics.stateAccountEvent(mContext, R.string.stat_binding);
      } else {
        UserEventStatistics.stateAccountEvent(mContext, R.string.stat_register_mobile);
      }
    }

    if (TextUtils.isEmpty(mobile)) {
      mRegisterView.showErrorMessage(R.string.please_input_mobile_number);
      return;
    }

    // Only numbers without a country code are checked against the China mobile pattern; numbers
    // with a code pass here unvalidated.
    if (TextUtils.isEmpty(countryCode)) {
      if (!RegexpUtils.isChinaMobile(mobile)) {
        mRegisterView.showErrorMessage(R.string.user_info_mobile_phone_error_message);
        return;
      }
    }

    // The dialog opened here is closed by whichever callback ends the request chain, on success or
    // error, so any new branch must dismiss it too.
    mRegisterView.showProgressDialog();
    PageFootCase.RequestValues requestValues = new PageFootCase.RequestValues();
    // An empty country code selects the down-link flow; e.g. "" gives true and "852" gives false.
    // SSO and binding read this flag locally, while the other types take it back from the
    // footprint response.
    requestValues.setDownLinkMessage(TextUtils.isEmpty(countryCode));
    Log.d("RegisterActivity_1", "submit: " + type);
    // SSO login and mobile binding skip the footprint request and return early after starting
    // MobileCodeCase.
    if (type == Type.SSOLogin || type == Type.BindingMobile) {
      MobileCodeCase.RequestValues mobileCodeRequestValues = new MobileCodeCase.RequestValues(loginCookie);
      if (requestValues.isDownLinkMessage()) {
        if ("open".equals(mobileBindingType)) {
          mobileCodeRequestValues.setMobile(mobile);
        }
        // On down-link success this records a success event and goes to the next page with only
        // the country code and mobile.
        mUseCaseHandler.execute(mobileCodeCase, mobileCodeRequestValues,
            new UseCase.UseCaseCallback<MobileCodeCase.ResponseValue>() {
              @Override
              public void onSuccess(MobileCodeCase.ResponseValue response) {
                if (type == Type.SSOLogin) {
                  UserEventStatistics.stateAccountEvent(mContext, R.string.stat_sso_binding_success);
                } else if (type == Type.BindingMobile) {
                  UserEventStatistics.stateAccountEvent(mContext, R.string.stat_binding_success);
                }

                mRegisterView.dismissProgressDialog();
                mRegisterView.goNext(countryCode, mobile);
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                mRegisterView.dismissProgressDialog();
                mRegisterView.showErrorMessage(errorMessage);
              }
            });
      } else {
        if ("open".equals(mobileBindingType)) {
          mobileCodeRequestValues.setCountryCode(countryCode);
          mobileCodeRequestValues.setMobile(mobile);
        }
        // In the up-link case, the response's special mobile and validate code go to the up-link
        // page with a null uuid, because no footprint was fetched.
        mUseCaseHandler.execute(mobileCodeCase, mobileCodeRequestValues,
            new UseCase.UseCaseCallback<MobileCodeCase.ResponseValue>() {
              @Override
              public void onSuccess(MobileCodeCase.ResponseValue response) {
                mRegisterView.dismissProgressDialog();
                SMSCode smsCode = response.getSmsCode();
                mRegisterView.goUpLinkMessagePage(countryCode, mobile, null, smsCode.getSpecialMobile(), smsCode.getValidateCode());
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                mRegisterView.dismissProgressDialog();
                mRegisterView.showErrorMessage(errorMessage);
              }
            });
      }
      return;
    }
    mUseCaseHandler.execute(mFootPrintCase, requestValues,
        new UseCase.UseCaseCallback<PageFootCase.ResponseValue>() {
          @Override
          public void onSuccess(PageFootCase.ResponseValue response) {
            // The flag is read from the response, not from the local request. It and the footprint
            // uuid are final so the nested callbacks can capture them.
            final boolean isDownLinkMessage = response.isDownLinkMessage();
            final String uuid = response.getFootprint().getUuid();
            if (type == Type.ForgetPwd) {
              // This local requestValues shadows the PageFootCase request above; the same happens
              // in the other two branches.
              CreateCodeCase.RequestValues requestValues = new CreateCodeCase.RequestValues();
              requestValues.setCountryCode(countryCode);
              requestValues.setMobile(mobile);
              mUseCaseHandler.execute(mCreateCodeCase, requestValues,
                  new UseCase.UseCaseCallback<CreateCodeCase.ResponseValue>() {
                    @Override
                    public void onSuccess(CreateCodeCase.ResponseValue response) {
                      mRegisterView.dismissProgressDialog();
                      SMSCode smsCode = response.getSmsCode();
                      // A down-link reply that carries a code object goes to the next page with
                      // the special mobile. Otherwise a non-empty validate code opens the up-link
                      // page with a null down-link phone, and any other reply shows a generic
                      // fetch error.
                      if (isDownLinkMessage && smsCode != null) {
                        mRegisterView.goNext(countryCode, mobile, uuid, smsCode.getSpecialMobile());
                      } else {
                        if (smsCode != null && !TextUtils.isEmpty(smsCode.getValidateCode())) {
                          String verifyCode = smsCode.getValidateCode();
                          mRegisterView.goUpLinkMessagePage(countryCode, mobile, uuid, null, verifyCode);
                        } else {
                          mRegisterView.showErrorMessage(R.string.check_sms_code_get_error);
                        }
                      }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                      mRegisterView.dismissProgressDialog();
                      // An empty server message falls back to a string resource chosen by
                      // ClientUtil from errorCode; the same rule holds in every error callback
                      // below.
                      if (TextUtils.isEmpty(errorMessage)) {
                        mRegisterView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                      } else {
                        mRegisterView.showErrorMessage(errorMessage);
                      }
                    }
                  });
            } else if (type == Type.SmsLogin) {
              // _sid is the footprint uuid again, passed both to IdentitySmsCase and on to the SMS
              // login page.
              final String _sid = response.getFootprint().getUuid();
              IdentitySmsCase.RequestValues requestValues = new IdentitySmsCase.RequestValues(_sid, mobile);
              mUseCaseHandler.execute(identitySmsCase, requestValues,
                  new UseCase.UseCaseCallback<IdentitySmsCase.ResponseValue>() {
                    @Override
                    public void onSuccess(IdentitySmsCase.ResponseValue response) {
                      mRegisterView.dismissProgressDialog();
                      mRegisterView.goSmsLogin(_sid, mobile);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                      mRegisterView.dismissProgressDialog();
                      if (TextUtils.isEmpty(errorMessage)) {
                        mRegisterView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                      } else {
                        mRegisterView.showErrorMessage(errorMessage);
                      }
                    }
                  });
            } else {
              // Register and any type not matched above send the SMS with the footprint uuid, and
              // the reply is handled exactly as in the forget-password branch.
              SendSMSCase.RequestValues requestValues = new SendSMSCase.RequestValues(uuid, countryCode, mobile);
              mUseCaseHandler.execute(sendSMSCase, requestValues,
                  new UseCase.UseCaseCallback<SendSMSCase.ResponseValue>() {
                    @Override
                    public void onSuccess(SendSMSCase.ResponseValue response) {
                      mRegisterView.dismissProgressDialog();
                      SMSCode smsCode = response.getSmsCode();
                      if (isDownLinkMessage && smsCode != null) {
                        mRegisterView.goNext(countryCode, mobile, uuid, smsCode.getSpecialMobile());
                      } else {
                        if (smsCode != null && !TextUtils.isEmpty(smsCode.getValidateCode())) {
                          String verifyCode = smsCode.getValidateCode();
                          mRegisterView.goUpLinkMessagePage(countryCode, mobile, uuid, null, verifyCode);
                        } else {
                          mRegisterView.showErrorMessage(R.string.check_sms_code_get_error);
                        }
                      }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                      mRegisterView.dismissProgressDialog();
                      if (TextUtils.isEmpty(errorMessage)) {
                        mRegisterView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                      } else {
                        mRegisterView.showErrorMessage(errorMessage);
                      }
                    }
                  });
            }
          }

          @Override
          public void onError(int errorCode, String errorMessage) {
            mRegisterView.dismissProgressDialog();
            if (TextUtils.isEmpty(errorMessage)) {
              mRegisterView.showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
            } else {
              mRegisterView.showErrorMessage(errorMessage);
            }
          }
        });
  }

  /**
   * SMS login locks the country selector to China with code 86 and hides the agreement. Every
   * other type keeps both and shows the register label.
   */
  public void updateSubmitButtonText() {
    boolean isSMSLogin = type == Type.SmsLogin;
    mRegisterView.enableChangeCountryCode(!isSMSLogin);
    mRegisterView.setAgreementVisible(!isSMSLogin);
    if (isSMSLogin) {
      mRegisterView.updateSubmitButtonText(R.string.sms_quick_login);
      mRegisterView.updateCountryCodeText(mContext.getString(R.string.register_code_china), "86");
    } else {
      mRegisterView.updateSubmitButtonText(R.string.register);
    }
  }


  /**
   * Integer codes stored in the type field, plus Key, a String constant that is not a type value.
   */
  public interface Type {
    int Register = 1;

    int SmsLogin = 2;

    int SSOLogin = 3;

    int BindingMobile = 4;

    int ForgetPwd = 5;

    String Key = "type_key";
  }
}
