/*
 * Runs the SMS-code login screen and acts as the view for two presenters. SmsLoginPresenter sends
 * the code, drives the countdown and submits the login; ThirdLoginPresenter handles the WeChat,
 * Weibo and QQ logins. Text watchers keep each button enabled only when the fields it needs are
 * filled. Success ends in setResult(RESULT_OK) and finish in one of three ways: directly, after
 * the account picker returns OK, or after a BingMobileSuccessEvent from the EventBus, which may
 * first start an SSO login with the user stored by onBindingMobile.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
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
import cn.ralvonex.config.VersionUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.live.event.BingMobileSuccessEvent;
import cn.ralvonex.light.login.sms.SmsContract;
import cn.ralvonex.light.login.sms.SmsLoginPresenter;
import cn.ralvonex.light.login.third.ThirdLoginContract;
import cn.ralvonex.light.login.third.ThirdLoginPresenter;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.view.DrawerRelativeLayout;
import cn.ralvonex.sso.callback.SSOLoginAysncCallBack;
import cn.ralvonex.sso.util.SSOLoginAsyncTask;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

import de.greenrobot.event.EventBus;

public class SmsLoginActivity extends ActivityExBase implements View.OnClickListener, ThirdLoginContract.View, SmsContract.View {
    private DrawerRelativeLayout idDrawerLayout;
    private TextView tvThirdLoginHeader;
    private EditText mPhoneEdt;
    private EditText mSmsCodeEdt;
    private Button mLoginBtn;
    private TextView mGetSmsCodeTv;
    private ThirdLoginContract.Presenter mThirdPresenter;
    private SmsContract.Presenter mPresenter;
    private User loginUser;

    private void initViews() {
        mGetSmsCodeTv = findViewById(R.id.tv_get_sms_code);
        mPhoneEdt = findViewById(R.id.id_mobile_number);
        mSmsCodeEdt = findViewById(R.id.id_sms_code);

        idDrawerLayout = findViewById(R.id.id_drawerLayout);
        tvThirdLoginHeader = findViewById(R.id.tv_third_login_header);
        mLoginBtn = findViewById(R.id.id_next_step);

        findViewById(R.id.ib_wechat_login).setOnClickListener(this);
        findViewById(R.id.ib_weibo_login).setOnClickListener(this);
        findViewById(R.id.ib_qq_login).setOnClickListener(this);
        // The container toggles the third-party drawer, and the listener below swaps the arrow
        // icon to match its state.
        findViewById(R.id.third_login_container).setOnClickListener(this);
        mGetSmsCodeTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        idDrawerLayout.setOnDrawerListener(new DrawerRelativeLayout.DrawerListener() {
            @Override
            public void onDrawerClose() {
                tvThirdLoginHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiala_small02, 0, 0, 0);
            }

            @Override
            public void onDrawerOpen() {
                tvThirdLoginHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiala_small, 0, 0, 0);

            }
        });

        mPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A phone number enables requesting and typing a code, and login also needs a
                // code. For example, phone "12" with an empty code enables the code button but not
                // login.
                mGetSmsCodeTv.setEnabled(!TextUtils.isEmpty(s));
                mSmsCodeEdt.setEnabled(!TextUtils.isEmpty(s));
                mLoginBtn.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mSmsCodeEdt.getText()));
            }
        });
        mSmsCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher: login needs both fields to be non-empty.
                mLoginBtn.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mPhoneEdt.getText()));
            }
        });

        // When third-party login is turned off, both the drawer toggle and the drawer layout are
        // hidden, so none of the third-party buttons can be reached.
        boolean openThirdLogin = VersionUtils.isThirdPartLoginEnabled(this);
        if (!openThirdLogin) {
            findViewById(R.id.third_login_container).setVisibility(View.GONE);
            findViewById(R.id.third_login_layout).setVisibility(View.GONE);

        }
    }

    @Override
    public String getPhone() {
        return mPhoneEdt.getText().toString();
    }

    @Override
    public String getSmsCode() {
        return mSmsCodeEdt.getText().toString();
    }

    /**
     * The request code is not checked. Any non-OK result clears the typed SMS code, and an OK
     * result, such as one from the account picker started in onSmsVerifySuccess, is passed on to
     * the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            mSmsCodeEdt.setText("");
            return;
        }

        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onAuthFailed(int type, String message) {
        // Type 0 shows the cancel message and -1 the failure message; any other type shows
        // nothing.
        if (type == 0) {
            showMessage(R.string.auth_cancel);
        } else if (type == -1) {
            showErrorMessage(R.string.auth_failed);
        }
    }

    @Override
    public void onBackPressed() {

        // 隐藏键盘
        ContextUtils.hideSoftInput(this, mPhoneEdt);

        super.onBackPressed();
    }

    @Override
    public void onBindingMobile(User user, User resultUser) {
        // The bound user is kept for onEventMainThread, which does nothing until it has been set.
        loginUser = resultUser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_wechat_login:
                mThirdPresenter.doLoginWx(this);
                break;
            case R.id.ib_weibo_login:
                mThirdPresenter.doLoginSina(this);
                break;
            case R.id.ib_qq_login:
                mThirdPresenter.doLoginQQ(this);
                break;
            case R.id.id_login_cancel:
                onBackPressed();
                break;
            case R.id.tv_get_sms_code:
                // Disabled before the request so it cannot be tapped again; updateTime enables it
                // again when the countdown reaches zero.
                mGetSmsCodeTv.setEnabled(false);
                mPresenter.sendSmsCode();
                break;
            case R.id.third_login_container:
                idDrawerLayout.toggle();
                break;
            case R.id.id_next_step:
                mPresenter.submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        SystemBarCompatUtils.setScreenImmerse(this);
        mThirdPresenter = new ThirdLoginPresenter(this);
        mPresenter = new SmsLoginPresenter(this, this);
        initViews();
        // Registered once the views exist, and unregistered in onDestroy before the presenter is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mPresenter.destory();
        super.onDestroy();
    }

    @Override
    public void onNightModeChanged() {

    }

    /**
     * EventBus delivers this on the main thread. Bind types 8 and 9 finish with RESULT_OK at once.
     * For any other type the handler pauses 500 ms, and types 3 and 4 then start an SSO login with
     * loginUser.
     */
    public void onEventMainThread(BingMobileSuccessEvent event) {

        if (loginUser == null) {
            return;
        }

        switch (event.bindType) {
            case 8:
            case 9:
                setResult(RESULT_OK);
                finish();
                return;
            default:
                break;
        }

        // Blocks the calling thread for 500 ms; an interrupt is only printed, and the code carries
        // on.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 绑定类型为3或4时重新走SSO登录
        switch (event.bindType) {
            case 3:
            case 4:
                // mThirdPresenter must implement SSOLoginAysncCallBack, or the cast throws. It is
                // the presenter set in onCreate unless setPresenter has replaced it.
                new SSOLoginAsyncTask(this, ApplicationController.getConfiguration(this), loginUser, (SSOLoginAysncCallBack) mThirdPresenter).execute();
                break;
            default:
                break;
        }

    }

    /**
     * 登录成功
     *
     * @param user User
     */
    @Override
    public void onLoginSuccessed(User user) {
        ContextUtils.hideSoftInput(this, mSmsCodeEdt);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSmsVerifySuccess(Object resetPwdUser) {
        ContextUtils.hideSoftInput(this, mSmsCodeEdt);
        // Values that are not a ResetPwdUser are ignored apart from hiding the keyboard. Exactly
        // one user finishes the screen at once. Zero users, several users or a null list open
        // SelectLoginAccountActivity, whose OK result finishes this screen through
        // onActivityResult.
        if (resetPwdUser instanceof ResetPwdUser) {
            ResetPwdUser resetPwdUser1 = (ResetPwdUser) resetPwdUser;
            if (resetPwdUser1.getUsers() != null && resetPwdUser1.getUsers().size() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(this, SelectLoginAccountActivity.class);
                intent.putExtra("user", resetPwdUser1);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void sendSMSFinished() {
        // Keeps the code button disabled while the countdown runs.
        mGetSmsCodeTv.setEnabled(false);

    }

    @Override
    public void updateTime(int mTimeRemaining) {
        // For example, 42 seconds left shows the resend text with 42. At zero or below, the prompt
        // text comes back and the button is enabled again.
        if (mTimeRemaining > 0) {
            mGetSmsCodeTv.setText(getResources().getString(R.string.resend_sms_msg_time, mTimeRemaining));
        } else {
            mGetSmsCodeTv.setText(getResources().getString(R.string.click_to_get_captcha));
            mGetSmsCodeTv.setEnabled(true);
        }
    }

    @Override
    public void setPresenter(ThirdLoginContract.Presenter presenter) {
        // Replaces the presenter created in onCreate; later third-party clicks and the SSO
        // callback use this one.
        mThirdPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getCountryCode() {
        return "";
    }
}
