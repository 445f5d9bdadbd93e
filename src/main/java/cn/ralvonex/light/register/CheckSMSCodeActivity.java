/*
 * Shows the code the user must text to a given number to verify a mobile number, and lets them
 * open the SMS app prefilled with it. Submitting the check goes through CheckSMSCodePresenter. All
 * input arrives as intent extras read in onCreate, and the presenter calls back through the
 * CheckSMSView methods to show or hide loading and to end registration or binding. Each ending
 * posts EventBus events, and registration then continues to UpdatePersonInfoActivity.
 */
package cn.ralvonex.light.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.live.event.BingMobileSuccessEvent;
import cn.ralvonex.light.register.entity.BindingMobileFinished;
import cn.ralvonex.light.register.entity.FinishEntity;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.StatusBarUtil;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;

import de.greenrobot.event.EventBus;

public class CheckSMSCodeActivity extends ActivityExBase implements RegisterContract.CheckSMSView {

    private String mobile;
    private String mValidateCode, mSpecialNumber;

    private TextView mTvMyMobile, mTvTYMobile, mTvValidateCode;
    private Button mBtnCancel, mBtnSubmit;

    private CheckSMSCodePresenter mPresenter;

    private String uuid;
    private String countryCode;

    private String mobileBindingType;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_sms_code);
        StatusBarUtil.transparencyBar(this);
        // A non-zero light-mode result picks a white status bar; zero falls back to black.
        int lightMode = StatusBarUtil.StatusBarLightMode(this);
        if (lightMode != 0) {
            StatusBarUtil.setStatusBarColor(this, android.R.color.white);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.black);
        }
        uuid = getIntent().getStringExtra("uuid");
        countryCode = getIntent().getStringExtra("countryCode");
        mobile = getIntent().getStringExtra("mobileNumber");
        mValidateCode = getIntent().getStringExtra("validateCode");
        mSpecialNumber = getIntent().getStringExtra("specialNumber");
        mobileBindingType = getIntent().getStringExtra("mobile_binding_type");
        String loginCookie = getIntent().getStringExtra("loginCookie");

        // Defaults to 1 when absent; the values 3 and 5 change the back behaviour in
        // onBackPressed.
        type = getIntent().getIntExtra("type_key", 1);
        // The presenter holds the validate code, type, binding type and login cookie; submit later
        // supplies the uuid, country code and number.
        mPresenter = new CheckSMSCodePresenter(this, this, mValidateCode, type, mobileBindingType, loginCookie);

        init();

    }

    @Override
    protected void onDestroy() {
        mProgressDialog = null;
        super.onDestroy();
    }

    private void init() {
        mTvMyMobile = (TextView) findViewById(R.id.id_check_sms_code_my_mobile);
        mTvTYMobile = (TextView) findViewById(R.id.id_check_sms_code_send_to_mobile);
        mTvValidateCode = (TextView) findViewById(R.id.id_check_sms_code_content);

        mBtnCancel = (Button) findViewById(R.id.id_login_ex_btn_cancel);
        mBtnSubmit = (Button) findViewById(R.id.id_check_sms_code_submit);

        mTvMyMobile.setText(getString(R.string.check_sms_code_my_number, formatMobileNumber()));
        if (!TextUtils.isEmpty(mSpecialNumber)) {
            mTvTYMobile.setText(mSpecialNumber);
        }


        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBack();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.submit(uuid, countryCode, mobile);
            }
        });

        mTvTYMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.goSMSPage();
            }
        });

        mTvValidateCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.goSMSPage();
            }
        });


        // The validate code from the intent is displayed at once, and it is what goSMSPage later
        // puts in the message body.
        setSMSCode(mValidateCode);
    }

    /**
     * Builds the country code followed by groups of four digits, each group preceded by two
     * spaces. For example, "+1" and "12345678" give "+1    1234  5678", with four spaces after the
     * code: two from the separator and two from the first group.
     */
    private String formatMobileNumber() {
        StringBuilder mobileStr = new StringBuilder();
        mobileStr.append(countryCode);
        mobileStr.append("  ");
        int splitLen = mobile.length();
        for (int index = 0; index < splitLen; index++) {
            if (index % 4 == 0) {
                mobileStr.append("  ");
            }
            mobileStr.append(mobile.charAt(index));
        }
        return mobileStr.toString();
    }

    @Override
    public void setSMSCode(String code) {
        mTvValidateCode.setText(code);
    }

    @Override
    public void showPageLoading() {
        // Created lazily and then reused, so repeated calls show the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadDataAsyncTaskDialog(this, getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    private LoadDataAsyncTaskDialog mProgressDialog;

    @Override
    public void dismissPageLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void goSMSPage() {
        // Whitespace is stripped from the displayed number before it goes into the smsto URI, so
        // the spacing shown on screen does not reach the SMS app.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mTvTYMobile.getText().toString().replaceAll("\\s+", "")));
        // The sms_body extra prefills the message with the code shown on screen.
        smsIntent.putExtra("sms_body", mTvValidateCode.getText().toString());
        startActivity(smsIntent);
    }

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Binding types 3 and 5 ask for confirmation before leaving; any other type goes back at
        // once.
        if (type == 3 || type == 5) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitle(R.string.sms_code_page_exit_tips);
            messageDialog.setOkButtonText(R.string.skip);
            messageDialog.setCancelButtonText(R.string.continues);
            messageDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a click reporting which == 1 closes the screen and posts
                    // BindingMobileFinished; any other button keeps the user on this page.
                    if (which == 1) {
                        // The qualified super call runs the default back handling and bypasses
                        // this override, so the dialog is not shown again.
                        CheckSMSCodeActivity.super.onBackPressed();
                        EventBus.getDefault().post(new BindingMobileFinished());
                    }
                }
            });
            messageDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void registerFinished() {
        // This is posted before moving on, and the same type_key is forwarded to
        // UpdatePersonInfoActivity.
        EventBus.getDefault().post(new FinishEntity(1));
        Intent intent = new Intent(CheckSMSCodeActivity.this, UpdatePersonInfoActivity.class);
        intent.putExtra("type_key", type);
        startActivity(intent);
        finish();
    }

    @Override
    public void ssoBindingFinished() {
        // SSO binding ends the same way as registration, continuing to UpdatePersonInfoActivity.
        registerFinished();
    }

    @Override
    public void bindingFinished(int bindingType) {
        // Binding ends here without opening another screen. Three events are posted in order:
        // FinishEntity(2), BindingMobileFinished, and a success event carrying the binding type.
        EventBus.getDefault().post(new FinishEntity(2));
        EventBus.getDefault().post(new BindingMobileFinished());
        EventBus.getDefault().post(new BingMobileSuccessEvent(bindingType));
        finish();
    }
}
