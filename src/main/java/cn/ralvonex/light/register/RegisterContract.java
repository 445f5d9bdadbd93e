/*
 * Declares, per screen of the registration flow, the calls a presenter can make on its view: show
 * or hide loading and errors, enable buttons, fill in text and move to the next page. RegisterView
 * is the one driven in this document, by RegisterPresenter.submit and updateSubmitButtonText.
 * CountryView adds load callbacks that deliver a list of Country entries or an error.
 */
package cn.ralvonex.light.register;

import cn.ralvonex.light.register.entity.Country;
import cn.ralvonex.light.register.entity.ResetPwdUser;

import java.util.List;

public interface RegisterContract {
  interface RegisterView {
    void showErrorMessage(String message);

    /**
     * Takes a string resource id; RegisterPresenter passes R.string values here and uses the
     * String overload for server messages.
     */
    void showErrorMessage(int id);

    /**
     * Called after MobileCodeCase succeeds in the down-link flow for SSO login or mobile binding.
     */
    void goNext(String countryCode, String mobile);

    /**
     * uuid is null when reached from SSO login or binding, and downLinkPhone is null when reached
     * from forget-password or registration.
     */
    void goUpLinkMessagePage(String countryCode, String mobile, String uuid, String downLinkPhone, String verifyCode);

    /**
     * phone receives the special mobile of the returned SMS code in the down-link flow.
     */
    void goNext(String countryCode, String mobile, String uuid, String phone);

    void showProgressDialog();

    void dismissProgressDialog();

    void changeSubmitButtonStatus(boolean enable);

    /**
     * text is a string resource id, not literal text.
     */
    void updateSubmitButtonText(int text);

    void enableChangeCountryCode(boolean enable);

    void setAgreementVisible(boolean visible);

    /**
     * For SMS login the presenter passes the China name and the phone code "86".
     */
    void updateCountryCodeText(String name, String phoneCode);

    /**
     * _sid is the footprint uuid that the presenter also sent with IdentitySmsCase.
     */
    void goSmsLogin(String _sid, String mobile);
  }

  interface CheckSMSView {
    void showPageLoading();

    void dismissPageLoading();

    void showErrorMessage(String message);

    void showErrorMessage(int id);

    void goSMSPage();

    void setSMSCode(String text);

    void onBack();

    void registerFinished();

    void bindingFinished(int time);

    void ssoBindingFinished();
  }

  interface SendSMSView {
    /**
     * 显示提示语
     */
    void setSMSTips(String text);

    /**
     * 显示手机号
     */
    void setMobileNumber(String text);

    /**
     * 设置提示语为等待验证码有很多
     */
    void setTipsTxtSending();

    void showPageLoading();

    void dismissPageLoading();

    void showErrorMessage(String message);

    void showErrorMessage(int id);

    void updateTimeText(boolean enable, int time);

    void updateTimeText(boolean enable, String text);

    void updateTimeView(int time);

    void verifyCodeFinish(ResetPwdUser resetPwdUser);

    void sendSMSFinished();

    void sendSmsOrCallTelFinished();

    void showReSendView(boolean visible, int time);

    void showReSendView(boolean visible);

    void sendSMSError();

    void onBackPage();

    void bindingFinished(int time);

    void registerFinished();

    void smsLoginSuccess();

    void changeSubmitButtonStatus(boolean enable);
  }

  interface PasswordSetView {

    void setPasswordInputType(boolean isOptionChecked);

    void showErrorMessage(String errorContent);

    void startAnim();

    void showErrorMessage(int id);

    void showPageLoading();

    void dismissPageLoading();

    boolean getPasswordFilled();

    boolean getRepeatPasswordFilled();

    String getRepeatPasswordContent();

    boolean getRepeatPasswordEnabled();

    void changeSubmitButtonStatus(boolean enable);

    void complete(String json);

    public void onSSOComplete(String json);
  }

  interface PersonInfoView {

    void showErrorMessage(int messageId);

    void showErrorMessage(String errorContent);

    void showPageLoading();

    void dismissPageLoading();

    void suggestNames(String[] names);

    void suggestTextView(int selectIndex);

    void updateAvatarImage();

    void complete();

    void onSSOBack();

    void showMessage(int messageId);

    void changeSubmitButtonStatus(boolean enable);

    void goPwdSetPage();

    void goEditAvatarPage();

    void onBack();
  }

  interface CountryView {
    void showProgress(int resId);

    void dismissProgress();

    void loadCallback(List<Country> countryList);

    void loadError(int resId);

    void loadError(String message);
  }
}
