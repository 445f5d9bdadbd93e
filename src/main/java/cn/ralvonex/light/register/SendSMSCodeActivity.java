/*
 * Reads the flow type and number from the intent, builds SendSmsCodePresenter with them and wires
 * the cancel, submit and resend controls and the code field to it. The presenter drives everything
 * else back through the SendSMSView methods: tips, the resend countdown text, the loading dialog,
 * errors and the flow's finish. Each finish method ends this screen in its own way. Password reset
 * and SMS login return a result, while register and binding post events and, for register, open a
 * follow-up screen.
 */
package cn.ralvonex.light.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.live.event.BingMobileSuccessEvent;
import cn.ralvonex.light.register.entity.BindingMobileFinished;
import cn.ralvonex.light.register.entity.FinishEntity;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

/**
 * Enter the SMS code sent to a mobile number (or read out by a call) and submit it; the view of
 * SendSmsCodePresenter. Extras: "type_key" (1 register, 2 SMS login, 3 and 4 bind or change the
 * mobile, 5 password reset), "mobile_binding_type" ("open" or "validate"), "loginCookie", and
 * "uuid", "countryCode", "mobileNumber" for the number the code goes to.
 */
public class SendSMSCodeActivity extends ActivityExBase implements RegisterContract.SendSMSView {

    /**
     * Length of the resend wait, shared by the SMS and the call path.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private TextView mTvMobile;
    private TextView mTvTips;
    private EditText mEtCaptcha;
    private TextView mTvTime;
    private Button mBtnSubmit;
    private LoadDataAsyncTaskDialog mProgressDialog;

    private SendSmsCodePresenter mPresenter;
    private String uuid;
    private String countryCode;
    private String mobile;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        // A missing type_key defaults to 1, the register flow.
        type = getIntent().getIntExtra("type_key", 1);
        uuid = getIntent().getStringExtra("uuid");
        countryCode = getIntent().getStringExtra("countryCode");
        mobile = getIntent().getStringExtra("mobileNumber");
        String mobileBindingType = getIntent().getStringExtra("mobile_binding_type");
        String loginCookie = getIntent().getStringExtra("loginCookie");
        mPresenter = new SendSmsCodePresenter(this, this, type, mobileBindingType, loginCookie);

        mTvMobile = (TextView) findViewById(R.id.send_sms_code_mobile);
        mTvTips = (TextView) findViewById(R.id.send_sms_code_tips);
        mEtCaptcha = (EditText) findViewById(R.id.send_sms_code_captcha);
        mTvTime = (TextView) findViewById(R.id.send_sms_code_time);
        mBtnSubmit = (Button) findViewById(R.id.send_sms_code_submit);

        findViewById(R.id.send_sms_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBack();
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits whatever the field holds; the button's enabled state is the only gate
                // here, set through changeSubmitButtonStatus.
                mPresenter.register(uuid, countryCode, mobile, mEtCaptcha.getText().toString());
            }
        });
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        mEtCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit asks the presenter whether the code is ready, and it answers through
                // changeSubmitButtonStatus(boolean).
                mPresenter.changeSubmitButtonStatus(s.toString());
            }
        });

        // A missing mobile number is passed as an empty string, so the presenter gets no null
        // here.
        mPresenter.init(countryCode, TextUtils.isEmpty(mobile) ? "" : mobile, getString(R.string.send_sms_code_note));
        // Binding asks for the code (a call in "validate" mode) in init; the other flows send it now.
        if (!mPresenter.isBindingMobile()) {
            mPresenter.sendSms(uuid, countryCode, mobile);
        }
    }

    private void resend() {
        // Disabled before the request so repeated taps cannot send again; sendSMSError,
        // showReSendView or updateTimeText enable it later.
        mTvTime.setEnabled(false);
        // Binding flows resend through sendSmsOrCallTel, the path that can read the code out by a
        // call; the others send a plain SMS with the uuid.
        if (mPresenter.isBindingMobile()) {
            mPresenter.sendSmsOrCallTel(countryCode, mobile);
        } else {
            mPresenter.sendSms(uuid, countryCode, mobile);
        }
    }

    @Override
    protected void onDestroy() {
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void setSMSTips(String text) {
        mTvTips.setText(text);
    }

    @Override
    public void setMobileNumber(String text) {
        mTvMobile.setText(text);
    }

    @Override
    public void setTipsTxtSending() {
        mTvTips.setText(R.string.sms_sending);
    }

    @Override
    public void showPageLoading() {
        // The dialog is created on first use and reused for later loads.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    @Override
    public void dismissPageLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        ContextUtils.showToast(this, message);
    }

    @Override
    public void showErrorMessage(int id) {
        ContextUtils.showToast(this, id);
    }

    @Override
    public void updateTimeText(boolean enable, int time) {
        mTvTime.setEnabled(enable);
        // The int overloads pass a string resource id to setText, not a number to print.
        mTvTime.setText(time);
    }

    @Override
    public void updateTimeText(boolean enable, String text) {
        mTvTime.setEnabled(enable);
        mTvTime.setText(text);
    }

    @Override
    public void updateTimeView(int time) {
        mTvTime.setEnabled(false);
        // Countdown text is formatted from a resource with the seconds left, and the control stays
        // disabled until the presenter enables it again.
        mTvTime.setText(getString(R.string.resend_sms_msg_time, time));
    }

    @Override
    public void verifyCodeFinish(ResetPwdUser resetPwdUser) {
        Intent intent = new Intent();
        // Hands the verified user back to the caller under the user extra with RESULT_OK.
        intent.putExtra("user", resetPwdUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A code was sent: the resend countdown starts.
     */
    @Override
    public void sendSMSFinished() {
        mTvTips.setText(R.string.sms_sended_text);
        // Starts the countdown at 61 (COUNTDOWN_SECONDS + 1); the call path below starts the same
        // count but leaves the tip text unchanged.
        mPresenter.updateTime(COUNTDOWN_SECONDS + 1);
    }

    @Override
    public void sendSmsOrCallTelFinished() {
        mPresenter.updateTime(COUNTDOWN_SECONDS + 1);
    }

    @Override
    public void showReSendView(boolean visible, int time) {
        // Always makes the control visible; time is a string resource id, not a seconds count.
        mTvTime.setVisibility(View.VISIBLE);
        mTvTime.setEnabled(visible);
        mTvTime.setText(time);
    }

    @Override
    public void showReSendView(boolean visible) {
        mTvTime.setEnabled(visible);
        // Text is only replaced when enabling; when disabling, the countdown text stays.
        if (visible) {
            mTvTime.setText(R.string.resend_sms);
        }
    }

    @Override
    public void sendSMSError() {
        // A failed send unlocks resending at once, with no countdown.
        mTvTime.setEnabled(true);
        mTvTime.setText(R.string.resend_sms);
    }

    @Override
    public void onBackPage() {
        onBackPressed();
    }

    @Override
    public void bindingFinished(int bindingType) {
        // Binding posts three events for other screens, FinishEntity(2), BindingMobileFinished and
        // BingMobileSuccessEvent carrying the binding type, before closing.
        EventBus.getDefault().post(new FinishEntity(2));
        EventBus.getDefault().post(new BindingMobileFinished());
        EventBus.getDefault().post(new BingMobileSuccessEvent(bindingType));
        finish();
    }

    @Override
    public void registerFinished() {
        // Register posts FinishEntity(1) and moves on to UpdatePersonInfoActivity with the same
        // type_key.
        EventBus.getDefault().post(new FinishEntity(1));
        Intent intent = new Intent(this, UpdatePersonInfoActivity.class);
        intent.putExtra("type_key", type);
        startActivity(intent);
        finish();
    }

    @Override
    public void smsLoginSuccess() {
        // SMS login only reports RESULT_OK to the caller, with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void changeSubmitButtonStatus(boolean enable) {
        mBtnSubmit.setEnabled(enable);
    }

    @Override
    public void onNightModeChanged() {
    }
}
