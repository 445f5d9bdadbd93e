/*
 * Forgot-password screen where the user enters a phone number, can pick a country, requests an SMS
 * code and submits it. The activity is the view of a ForgetPasswordPresenter, which it creates in
 * onCreate and releases in onDestroy. The presenter calls back through the view methods to read
 * inputs, drive the resend countdown, report errors and open follow-up screens. Child screens
 * (country chooser, code check, login, password reset) return through onActivityResult. A verified
 * ResetPwdUser leads to PasswordResetActivity, whose OK result is passed on before this screen
 * finishes.
 */
package cn.ralvonex.light.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.login.sms.SmsContract;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.entity.SMSCode;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

public class ForgetPasswordActivity extends ActivityExBase implements View.OnClickListener,
                                                                      SmsContract.ForgetPwdView {

  /**
   * These request codes tell onActivityResult which child screen a result came from.
   */
  private final int            request_select_country_code = 0x1001;
  private final int            request_reset_pwd           = 0x1003;
  private final int            request_check_code          = 0x1004;
  private Button               mBtnSubmit;
  private EditText             mEdtSmsCode;
  private EditText             mEdtPhone;
  private TextView             mTvGetSmsCode;
  private TextView             mTvSelectCountry;
  private SmsContract.Presenter mPresenter;
  /**
   * Stays empty until a country is picked; the presenter reads it through getCountryCode and,
   * while it is empty, asks for down-link SMS delivery.
   */
  private String               countryCode                 = "";

  private void initViews() {
    mTvGetSmsCode = (TextView) findViewById(R.id.tv_get_sms_code);
    mTvSelectCountry = (TextView) findViewById(R.id.id_select_countryCode);
    mEdtPhone = (EditText) findViewById(R.id.id_phone);
    mEdtSmsCode = (EditText) findViewById(R.id.id_sms_code);
    mBtnSubmit = (Button) findViewById(R.id.id_next_step);

    mTvGetSmsCode.setOnClickListener(this);
    mTvSelectCountry.setOnClickListener(this);
    mBtnSubmit.setOnClickListener(this);

    mEdtPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The code field and the get-code button follow the phone field, so both are disabled
        // whenever the phone is empty.
        mTvGetSmsCode.setEnabled(!TextUtils.isEmpty(s));
        mEdtSmsCode.setEnabled(!TextUtils.isEmpty(s));
        // Submit needs both fields non-empty; the code-field watcher below applies the same rule
        // from the other side.
        mBtnSubmit.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEdtSmsCode.getText()));
      }
    });

    mEdtSmsCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        mBtnSubmit.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mEdtPhone.getText()));
      }
    });
  }

  @Override
  public String getCountryCode() {
    return countryCode;
  }

  @Override
  public String getPhone() {
    return mEdtPhone.getText().toString();
  }

  @Override
  public String getSmsCode() {
    return mEdtSmsCode.getText().toString();
  }

  @Override
  public void goUpLinkMessage(String countryCode, String mobile, String uuid, SMSCode response) {

    // Called by the presenter in up-link mode to open the code-check screen; uuid and
    // specialNumber are only added when non-empty, and the result comes back under
    // request_check_code.
    Intent intent = new Intent(this, CheckSMSCodeActivity.class);
    if (!TextUtils.isEmpty(uuid)) {
      intent.putExtra("uuid", uuid);
    }
    intent.putExtra("countryCode", countryCode);
    intent.putExtra("mobileNumber", mobile);
    intent.putExtra("validateCode", response.getValidateCode());
    if (!TextUtils.isEmpty(response.getSpecialMobile())) {
      intent.putExtra("specialNumber", response.getSpecialMobile());
    }
    intent.putExtra("type_key", 5);
    startActivityForResult(intent, request_check_code);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are handled; any other result goes straight to super.
    if (resultCode == Activity.RESULT_OK) {
      // This code matches the one the login button passes to ActivityBuilder. If the result has
      // neither a "user" nor a "name" extra, the stored login user is filled in.
      // onSmsVerifySuccess then acts only if that extra is a ResetPwdUser.
      if (requestCode == 0x0066) {
        if(data == null){
          // A missing result intent is replaced with an empty one so the extras can be read and
          // written below.
          data = new Intent();
        }
        if(data.getSerializableExtra("user") == null
            && data.getStringExtra("name") == null){
          final User loginUser = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(this));
          if(loginUser != null) {
            data.putExtra("user", loginUser);
          }
        }
        onSmsVerifySuccess(data.getSerializableExtra("user"));
      } else if (requestCode == request_select_country_code) {
        countryCode = data.getStringExtra("countryCode");
        String countryName = data.getStringExtra("chineseName");
        // An empty code is shown as +86, so a name N with no code is labelled "N(+86)".
        mTvSelectCountry.setText(countryName + "(" + (TextUtils.isEmpty(countryCode) ? "+86" : countryCode) + ")");
      } else if (requestCode == request_reset_pwd) {
        // The reset screen's OK result is passed up unchanged and this screen closes.
        setResult(Activity.RESULT_OK, data);
        finish();
      } else if (requestCode == request_check_code) {
        onSmsVerifySuccess(data.getSerializableExtra("user"));
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Hides the keyboard first so it does not stay open after the screen closes.
    ContextUtils.hideSoftInput(this, mEdtPhone);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.id_cancel: {
        onBackPressed();
        break;
      }
      case R.id.id_login: {
        ActivityBuilder.showLoginActivityForResult(this, 2, 0x0066);
        break;
      }
      case R.id.tv_get_sms_code: {
        //获取短信验证码
        mPresenter.sendSmsCode();
        break;
      }
      case R.id.id_select_countryCode: {
        Intent intent = new Intent(this, ChooseCountryActivity.class);
        startActivityForResult(intent, request_select_country_code);
        break;
      }

      case R.id.id_next_step: {
        mPresenter.submit();
        break;
      }
      case R.id.txt_shensu: {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("constant_webview_url", "https://passport.example/m/fp/service.jsp");
        intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.WEB.value());
        startActivity(intent);
        break;
      }
    }
  }


  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_forget_password);
    SystemBarCompatUtils.setScreenImmerse(this);
    initViews();
    // Created after initViews because the presenter reads the input fields through this view.
    mPresenter = new ForgetPasswordPresenter(this, this);
  }

  @Override
  protected void onDestroy() {
    // Stops the presenter's countdown so no timer message reaches this view after destruction.
    mPresenter.destory();
    super.onDestroy();
  }

  @Override
  public void onSmsVerifySuccess(Object object) {
    // Any other object, including null, is ignored.
    if (object instanceof ResetPwdUser) {
      Intent intent = new Intent(this, PasswordResetActivity.class);
      intent.putExtra("user", (ResetPwdUser) object);
      startActivityForResult(intent, request_reset_pwd);
    }
  }


  @Override
  public void sendSMSFinished() {
    // Stays disabled until updateTime reaches zero and enables it again.
    mTvGetSmsCode.setEnabled(false);
  }

  @Override
  public void updateTime(int seconds) {
    // For example, 60 shows the resend text with 60, and 0 restores the get-code prompt and
    // re-enables the button.
    if (seconds > 0) {
      mTvGetSmsCode.setText(getResources().getString(R.string.resend_sms_msg_time, seconds));
    } else {
      mTvGetSmsCode.setText(getResources().getString(R.string.click_to_get_captcha));
      mTvGetSmsCode.setEnabled(true);
    }
  }

  @Override
  public void onNightModeChanged() {

  }


}
