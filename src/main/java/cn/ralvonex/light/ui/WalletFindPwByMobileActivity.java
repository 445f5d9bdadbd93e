/*
 * Resets the reward password with an SMS code sent to the mobile number on file for the logged-in
 * user. onCreate shows that number when WalletHelper has it, sets up the countdown button and
 * reads the "boolean_value" extra into isFromReward. Tapping the code button runs getMobileCode,
 * which asks WalletConnector to send a code and calls resetCountDown on success. Submit runs
 * validate and then reSetPasswordByMobileCode, whose success dialog sets RESULT_OK for the caller
 * and finishes. When isFromReward is set, the result also carries the new password under
 * "constant_value".
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 打赏功能密码找回（手机短信）
 * 
 */
public class WalletFindPwByMobileActivity extends ActionBarActivityBase implements View.OnClickListener {
    private EditText mNewPwEdit;
    private EditText mConfirmPwEdit;
    private EditText mobileCodeEdit;
    /**
     * mPassword, mPasswordConfirm and mobileCode are written by validate and read by the reset
     * task and the success dialog.
     */
    private String mPassword;
    private String mPasswordConfirm;
    private String mobileCode;
    /**
     * Stays null until onCreate assigns it; both tasks pass it to their constructor and use it to
     * look up the logged-in user.
     */
    private ConfigurationEx mConfiguration = null;
    private Button submit;
    private CountDownButton mGetMobilecodeBtn;
    private TextView mCurrentNumTv;
    private LinearLayout mMainView;
    /**
     * Comes from the "boolean_value" intent extra, defaulting to false, and decides whether the
     * new password goes back in the result intent.
     */
    private boolean isFromReward;

    /**
     * 获取短信验证码
     */
    private void getMobileCode() {
        // Unlike the email screen, the tasks here also get the configuration and a TaskData(0)
        // before the trailing null.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object key, Object... values) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                // No number is sent from the form; the request carries only the logged-in user.
                return WalletConnector.sendMobileCode(WalletFindPwByMobileActivity.this, user);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object key, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // resetCountDown is called only on success, so a failed send shows the error
                    // and leaves the button as it was.
                    mGetMobilecodeBtn.resetCountDown();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletFindPwByMobileActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object key) {

            }
        }, new TaskData(0), null);
        loadDataAsyncTask.execute();
    }

    /**
     * 通过手机验证码重置打赏密码
     */
    private void reSetPasswordByMobileCode() {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object key, Object... values) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                return WalletConnector.reSetPasswordByMobileCode(WalletFindPwByMobileActivity.this, user, mPassword, mobileCode);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object key, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                // Success here needs both isSuccess and an error code of 1; a successful reply
                // with any other code goes to the error branch.
                if (clientRecvObject != null && clientRecvObject.isSuccess() && clientRecvObject.getErrorCode() == 1) {
                    MessageDialog dialog = new MessageDialog(WalletFindPwByMobileActivity.this);
                    dialog.setCancelButtonOnly();
                    dialog.setCancelButtonText(R.string.ok);
                    dialog.setTitle(R.string.reward_findpwbymobile_success);
                    dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The password is put in the result only when the screen was opened
                            // with "boolean_value" true; otherwise the caller gets RESULT_OK with
                            // no data.
                            if (isFromReward) {
                                Intent intent = new Intent();
                                intent.putExtra("constant_value", mPassword);
                                setResult(RESULT_OK, intent);
                            } else {
                                setResult(RESULT_OK);
                            }
                            // finish runs after setResult, so the result set above is the one the
                            // caller receives.
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletFindPwByMobileActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object key) {

            }
        }, new TaskData(0), null);
        loadDataAsyncTask.execute();
    }

    private boolean validate() {
        // Nothing is trimmed here, so leading or trailing spaces stay part of the password and the
        // code.
        mPassword = mNewPwEdit.getText().toString();
        mPasswordConfirm = mConfirmPwEdit.getText().toString();
        mobileCode = mobileCodeEdit.getText().toString();
        // 密码非空验证
        if (TextUtils.isEmpty(mPassword)) {
            ContextUtils.showToast(this, R.string.passwordrequest);
            return false;
        }
        // The format check goes through RegexpUtils.checkPasswordFormat, whereas the email screen
        // uses an inline pattern.
        if (!RegexpUtils.checkPasswordFormat(mPassword)) {
            ContextUtils.showToast(this, R.string.password_reg_num_alpha);
            return false;
        }
        // 密码长度验证
        if (!RegexpUtils.checkPasswordLen(mPassword)) {
            ContextUtils.showToast(this, R.string.check_password_len);
            return false;
        }
        // 密码复杂度验证
        int code = RegexpUtils.checkPasswordContent(mPassword);
        // As on the email screen, only codes 2 and 1 are rejected; any other value passes.
        if (code == 2) {
            ContextUtils.showToast(this, R.string.check_password_serial);
            return false;
        } else if (code == 1) {
            ContextUtils.showToast(this, R.string.check_password_repeat);
            return false;
        }
        // 密码确认
        if (TextUtils.isEmpty(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.password_confirm_empty);
            return false;
        }
        // 密码一致性
        if (!mPassword.equals(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.passwords_not_match);
            return false;
        }
        // The SMS code is checked only for being non-empty; whether it is valid is decided by the
        // reset request.
        if (TextUtils.isEmpty(mobileCode)) {
            ContextUtils.showToast(this, R.string.check_captcha_error);
            return false;
        }
        return true;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(getString(R.string.reward_find_pw_title));
        displayActionBack(actionBar);
    }

    @Override
    public void onClick(View v) {
        if (v == mGetMobilecodeBtn) {
            getMobileCode();
        } else if (v == submit) {
            if (validate()) {
                reSetPasswordByMobileCode();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_findpw_mobile);
        mMainView = (LinearLayout) findViewById(R.id.mainview);
        // Makes the action bar translucent right after the layout is set and before the other
        // views are looked up.
        SystemBarCompatUtils.setActionBarActivityTranslucent(this); // actionbar 透明
        mConfiguration = ApplicationController.getConfiguration(this);
        mCurrentNumTv = (TextView) findViewById(R.id.current_num_text);
        // If WalletHelper has no mobile record, the number text keeps whatever the layout defines.
        UserMobile mUserMobile = WalletHelper.getInstance().getUserMobile();
        if (mUserMobile != null) {
            mCurrentNumTv.setText(getString(R.string.reward_find_pw_bymoblie_current_num_note, mUserMobile.getMobile()));
        }
        mNewPwEdit = (EditText) findViewById(R.id.new_pw_edit);
        mConfirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
        mobileCodeEdit = (EditText) findViewById(R.id.mobile_code_edit);
        mGetMobilecodeBtn = (CountDownButton) findViewById(R.id.get_mobilecode_btn);
        // The button is initialised before its click listener is set, with 60, the two captcha
        // string resources and this activity.
        mGetMobilecodeBtn.init(this, 60, R.string.click_to_get_captcha, R.string.get_captcha_again, true, this);
        mGetMobilecodeBtn.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // Runs after mMainView is assigned, since onNightModeChanged sets its background color.
        onNightModeChanged();
        // Read after the views are set up; it is only consulted when the success dialog is
        // clicked.
        isFromReward = getIntent().getBooleanExtra("boolean_value", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNightModeChanged() {
        applyThemeWithConfigArg();
        // StyleUtils returns a color resource id, which getColor turns into a color value for the
        // whole form background.
        mMainView.setBackgroundColor(getResources().getColor(StyleUtils.getGapViewBgRes(this)));
        // The same divider resource is applied to all five divider views in one call.
        WidgetUtils
                .setBackgroudResources(this, new int[] { R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5 },
                        StyleUtils.getListDivRes(this));
        // Only the two password labels take the main color; the other labels keep their layout
        // colors.
        WidgetUtils.setTextColor(this, new int[] { R.id.new_pw_text, R.id.confirm_pw_text }, StyleUtils.getMainColorRes(this));
    }
}
