/*
 * Lets a logged-in user change a wallet password by entering the current one and a new one twice.
 * A submit click runs validate, which reads the three fields into member strings and checks them
 * in a fixed order, stopping at the first failure with a toast. Only when validation passes does
 * resetPassword start a LoadDataAsyncTaskEx that sends the old and new passwords for the stored
 * login user. A reply counted as success shows a dialog whose button closes the screen, and any
 * other reply shows an error message. The forget-password link opens a recovery screen, and any
 * return from it closes this one.
 */
package cn.ralvonex.light.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

/**
 * 修改密码
 */
@SuppressLint("InlinedApi")
public class WalletModifyPwActivity extends ActionBarActivityBase implements View.OnClickListener {

    private TextView mForgetPwTv;
    private EditText mNewPwEdit;
    private EditText mConfirmPwEdit;
    private EditText mOldPwEdit;
    /**
     * Filled by validate and read later by the task in resetPassword, so the request carries the
     * values from the most recent validate call.
     */
    private String mPassword;
    private String mPasswordConfirm;
    private String mOldPassword;
    private Button submit;
    private View mMainView;
    private ConfigurationEx mConfiguration;

    /**
     * Runs the change as a LoadDataAsyncTaskEx with task type 0. Call it only after validate
     * returned true, because the task reads the password fields that validate fills.
     */
    private void resetPassword() {
        LoadDataAsyncTaskEx mDataAsyncTaskEx = new LoadDataAsyncTaskEx(this, mConfiguration, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object taskData, Object... args) {
            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask dataAsyncTask, Object data) {
                User user = LoginUserManager.getLoginUser(mConfiguration);
                // The returned object is what onGetAsyncLoadDataCompleted receives and casts to
                // ClientRecvObject.
                return WalletConnector.reSetPassword(WalletModifyPwActivity.this, user, mOldPassword, mPassword);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object taskData, Object object) {
                ClientRecvObject recvObject = (ClientRecvObject) object;
                // Success needs both isSuccess and an error code of exactly 1. A null reply or any
                // other code goes to showErrorMessage, which receives the null or failed object as
                // it is.
                if (recvObject != null && recvObject.isSuccess() && recvObject.getErrorCode() == 1) {
                    final MessageDialog finishDialog = new MessageDialog(WalletModifyPwActivity.this);
                    finishDialog.setCancelButtonOnly();
                    finishDialog.setCancelButtonText(R.string.ok);
                    finishDialog.setTitle(R.string.update_info_success);
                    // Closing is tied to the dialog button, so the user sees the success message
                    // before the activity ends.
                    finishDialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WalletModifyPwActivity.this.finish();
                        }
                    });
                    finishDialog.show();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletModifyPwActivity.this, recvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object taskData) {
            }
        }, new TaskData(0), null);
        mDataAsyncTaskEx.execute();
    }

    /**
     * The checks run in a fixed order, and the first failing one shows its toast and returns
     * false, so only one message appears at a time. For example, an empty old password is reported
     * even when the new entries also mismatch.
     */
    private boolean validate() {
        mOldPassword = mOldPwEdit.getText().toString();
        mPassword = mNewPwEdit.getText().toString();
        mPasswordConfirm = mConfirmPwEdit.getText().toString();

        if (TextUtils.isEmpty(mOldPassword)) {
            ContextUtils.showToast(this, R.string.reward_old_pw_input_toast);
            return false;
        }

        if (TextUtils.isEmpty(mPassword)) {
            ContextUtils.showToast(this, R.string.reward_new_pw_input_toast);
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

        // Only results 2 and 1 reject the password, each with its own toast. Any other value lets
        // it pass this check.
        int res = RegexpUtils.checkPasswordContent(mPassword);
        if (res == 2) {
            ContextUtils.showToast(this, R.string.check_password_serial);
            return false;
        } else if (res == 1) {
            ContextUtils.showToast(this, R.string.check_password_repeat);
            return false;
        }
        if (TextUtils.isEmpty(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.password_confirm_empty);
            return false;
        }

        // The confirmation is compared only after the new password passed every format rule, so
        // this message appears only for an otherwise acceptable password.
        if (!mPassword.equals(mPasswordConfirm)) {
            ContextUtils.showToast(this, R.string.passwords_not_match);
            return false;
        }
        return true;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.reward_title_modify_pw));
        displayActionBack(actionBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any return from the recovery screen closes this screen as well, whatever its result code
        // or data.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mForgetPwTv) {
            Intent iFindPw = new Intent(WalletModifyPwActivity.this, WalletFindPwByMobileActivity.class);
            startActivityForResult(iFindPw, 0);
        } else if (v == submit) {
            if (validate()) {
                resetPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_modify_pw);

        mConfiguration = ApplicationController.getConfiguration(this);

        mMainView = findViewById(R.id.mainview);

        mForgetPwTv = (TextView) findViewById(R.id.forget_pw_text);
        mForgetPwTv.setOnClickListener(this);

        mNewPwEdit = (EditText) findViewById(R.id.new_pw_edit);
        mConfirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
        mOldPwEdit = (EditText) findViewById(R.id.current_pw_edit);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        // Called last because it colours mMainView and the dividers and labels that setContentView
        // has just created.
        onNightModeChanged();
    }


    @Override
    public void onNightModeChanged() {
        this.applyThemeWithConfigArg();
        mMainView.setBackgroundColor(getResources().getColor(
                StyleUtils.getGapViewBgRes(this)));

        WidgetUtils.setBackgroudResources(this, new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4},
                StyleUtils.getListDivRes(this));
        WidgetUtils.setTextColor(this, new int[]{R.id.current_pw_text, R.id.new_pw_text, R.id.confirm_pw_text},
                StyleUtils.getMainColorRes(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options menu is closed before the item is handled. The home button acts as back, and
        // the event is still passed to the superclass.
        if (getOptionMenu() != null) {
            getOptionMenu().close();
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
