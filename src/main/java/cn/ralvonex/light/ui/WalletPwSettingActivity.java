/*
 * Lets a logged-in user set a wallet password along with an email, verified by a code sent to
 * their phone, and optionally turn on paying without a password. A click on the code button sends
 * the code in a background task. A click on submit runs validate, which copies the field texts
 * into member fields that setPassword's background work then reads, so validation must come first.
 * After the password call succeeds, the no-password flag is sent if the checkbox is ticked.
 * onSettingSuccess closes the screen with RESULT_OK only once the last call in that chain has
 * succeeded.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.bo.UserMobile;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.CountDownButton;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

/**
 * 钱包密码设置
 */
public class WalletPwSettingActivity extends ActionBarActivityBase implements View.OnClickListener {

    public static final int SETTING_PW_REQUEST_CODE = 2015;
    private ConfigurationEx mConfiguration;
    private LinearLayout mMainView;
    private TextView mCurrentNumTv;

    /**
     * These string fields hold copies of the field texts. validate fills them, and the background
     * task and onSettingSuccess read them later, so they keep the values from the last submit even
     * if the user edits the fields afterwards.
     */
    private String mEmail;
    private EditText mEmailEdit;
    private String mPassword;
    private EditText mNewPwEdit;
    private String mPasswordConfirm;
    private EditText mConfirmPwEdit;
    private String mobileCode;
    private EditText mobileCodeEdit;
    private CountDownButton mGetMobilecodeBtn;
    private Button submit;
    /**
     * Read from the "boolean_value" intent extra, defaulting to false. When true, onSettingSuccess
     * hands the new password back in the result intent.
     */
    private boolean isFromReward;
    private CheckBox mNoPwCheckbox;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.reward_pw_setting_title));
        displayActionBack(actionBar);
    }

    /**
     * Asks the server, in the background, to send a code to the logged-in user's phone. Only a
     * successful reply restarts the button's countdown; otherwise the countdown is left alone and
     * the error is shown.
     */
    private void getMobileCode() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return WalletConnector.sendMobileCode(WalletPwSettingActivity.this, user);
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object sender, Object result) {
                ClientRecvObject object = (ClientRecvObject) result;
                if (object != null && object.isSuccess()) {
                    mGetMobilecodeBtn.resetCountDown();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletPwSettingActivity.this, object);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object sender) {
            }
        }, new TaskData(0), null);
        task.execute();
    }

    /**
     * Sends the pay-without-password choice, authorised with the password just set. The local
     * WalletHelper flag changes and the screen closes only when the reply is a success with error
     * code 1. Otherwise the error is shown and the screen stays open, even though setPassword has
     * already succeeded.
     */
    private void setNoPwFlag(final String pw, final boolean isChecked) {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                final User user = LoginUserManager.getLoginUser(mConfiguration);
                return WalletConnector.setNoPwFlag(WalletPwSettingActivity.this, user, pw, isChecked);
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {

            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object sender, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() ==
                        1) {
                    WalletHelper.getInstance().setWalletNoPwFlag(isChecked);
                    onSettingSuccess();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletPwSettingActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object sender) {

            }
        }, new TaskData(0), null);
        task.execute();
    }

    /**
     * Submits the email, password and phone code that validate stored. It passes the loading text
     * so progress text is shown, unlike the other two calls here, which pass null.
     */
    private void setPassword() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return WalletConnector.setAccountPwdAndEmail(WalletPwSettingActivity.this, user, mEmail, mPassword,
                        mobileCode);
            }

            @Override
            public void onAsyncLoadUpdateDataProcess(Object sender, Object... values) {
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object sender, Object result) {
                // Re-enabled whatever the outcome, so the user can submit again. onClick disabled
                // it so a second submit cannot be sent while this request is pending.
                submit.setEnabled(true);
                ClientRecvObject object = (ClientRecvObject) result;
                // Success needs both isSuccess and an error code of exactly 1. A null result goes
                // to the error branch.
                if (object != null && object.isSuccess() && object.getErrorCode() == 1) {
                    // Recorded locally before the optional flag call, so a failure in that later
                    // call still leaves the wallet marked as having a password.
                    WalletHelper.getInstance().setHasWalletPw(true);
                    // When ticked, the no-password flag is chained as a second request that reuses
                    // mPassword, and that request's success ends the screen. When unticked, the
                    // screen ends right away.
                    if (mNoPwCheckbox.isChecked()) {
                        setNoPwFlag(mPassword, true);
                    } else {
                        onSettingSuccess();
                    }
                } else {
                    ClientMessageUtils.showErrorMessage(WalletPwSettingActivity.this, object);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object sender) {

            }
        }, new TaskData(0), getString(R.string.loading));
        task.execute();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its toast and returns false,
     * so the user sees one problem at a time. The email is trimmed but the password is not, so
     * leading or trailing spaces count as password characters and must also appear in the confirm
     * field.
     */
    private boolean validate() {
        mEmail = mEmailEdit.getText().toString().trim();
        mPassword = mNewPwEdit.getText().toString();
        mPasswordConfirm = mConfirmPwEdit.getText().toString();
        mobileCode = mobileCodeEdit.getText().toString();

        if (TextUtils.isEmpty(mEmail)) {
            ContextUtils.showToast(this, R.string.empty_email);
            return false;
        }
        if (!RegexpUtils.checkEmailValid(mEmail)) {
            ContextUtils.showToast(this, R.string.invalid_email);
            return false;
        }

        if (TextUtils.isEmpty(mPassword)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        }

        if (!RegexpUtils.checkPasswordFormat(mPassword)) {
            ContextUtils.showToast(this, R.string.password_reg_num_alpha);
            return false;
        }

        if (!RegexpUtils.checkPasswordLen(mPassword)) {
            ContextUtils.showToast(this, R.string.check_password_len);
            return false;
        }

        // checkPasswordContent returns a code: 2 gets the serial message, 1 gets the repeat
        // message, and any other value passes.
        int result = RegexpUtils.checkPasswordContent(mPassword);
        if (result == 2) {
            ContextUtils.showToast(this, R.string.check_password_serial);
            return false;
        } else if (result == 1) {
            ContextUtils.showToast(this, R.string.check_password_repeat);
            return false;
        }

        if (TextUtils.isEmpty(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.password_confirm_empty);
            return false;
        }

        if (!mPassword.equals(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.passwords_not_match);
            return false;
        }
        // Only emptiness of the phone code is checked here. Whether the code is right is left to
        // the server reply in setPassword.
        if (TextUtils.isEmpty(mobileCode)) {
            ContextUtils.showToast(this, R.string.check_captcha_error);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because this activity is the click listener for both
        // buttons.
        if (v == mGetMobilecodeBtn) {
            getMobileCode();
        } else if (v == submit) {
            if (validate()) {
                // Disabled until the setPassword reply arrives, so a double tap cannot send two
                // requests. A failed validation leaves the button enabled.
                submit.setEnabled(false);
                setPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pw_setting);
        mConfiguration = ApplicationController.getConfiguration(this);
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        mCurrentNumTv = (TextView) findViewById(R.id.current_num_text);
        UserMobile um = WalletHelper.getInstance().getUserMobile();
        if (um != null) {
            mCurrentNumTv.setText(getString(R.string.reward_find_pw_bymoblie_current_num_note, um.getMobile()));
        }

        mNewPwEdit = (EditText) findViewById(R.id.new_pw_edit);
        mConfirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
        mobileCodeEdit = (EditText) findViewById(R.id.mobile_code_edit);
        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        mGetMobilecodeBtn = (CountDownButton) findViewById(R.id.get_mobilecode_btn);
        mGetMobilecodeBtn.init(this, 60, R.string.click_to_get_captcha, R.string.get_captcha_again, true, this);
        mGetMobilecodeBtn.setOnClickListener(this);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // Called only after mMainView is found, since onNightModeChanged sets its background.
        onNightModeChanged();

        isFromReward = getIntent().getBooleanExtra("boolean_value", false);
        mNoPwCheckbox = (CheckBox) findViewById(R.id.no_pw_checkbox);
        // The no-password option starts ticked every time this screen opens, regardless of the
        // stored setting.
        mNoPwCheckbox.setChecked(true);
    }

    /**
     * Reapplies the current theme colours to the background, the six dividers and the four labels.
     * The divider call is given two line colours to pick from.
     */
    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        WidgetUtils
                .setBackgroudResources(this, null, new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id
                        .divider4, R.id.divider5, R.id.divider6}, R.color.sectionline_night_bg, R.color
                        .reward_setting_line_color);
        WidgetUtils.setTextColor(this, new int[]{R.id.new_pw_text, R.id.confirm_pw_text, R.id.email_text, R.id
                .reward_set_pay_without_pw_text}, StyleUtils.getMainColorRes(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open option menu is closed first. The home button acts as back, and every item is
        // still passed to the superclass.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a success toast and ends the screen with RESULT_OK. When started from the reward flow,
     * the result intent also carries the new password under the "constant_value" extra.
     */
    public void onSettingSuccess() {
        ContextUtils.showToast(this, R.string.setting_success);
        if (isFromReward) {
            Intent i = new Intent();
            i.putExtra("constant_value", mPassword);
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
