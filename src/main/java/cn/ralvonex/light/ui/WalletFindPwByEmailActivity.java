/*
 * Resets the reward password through an email address, protected by a picture verification code.
 * Tapping the code image calls getRegCode, which first obtains a footprint session id through
 * UserFootprintHelper and caches it. A background task then fetches the code record and loads its
 * image, showing the progress bar while it loads. Tapping submit runs validate, which copies the
 * form text into the m-fields that the reset task later reads. reSetPassword then sends those
 * values with the logged-in user and, on success, shows a dialog whose button opens the wallet
 * settings screen.
 */
package cn.ralvonex.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserFootprint;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.WalletConnector;
import cn.ralvonex.light.util.UserFootprintHelper;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 打赏功能密码找回（通过邮箱）
 * 
 */
public class WalletFindPwByEmailActivity extends ActionBarActivityBase implements View.OnClickListener {
    private EditText mNewPwEdit;
    private EditText mConfirmPwEdit;
    private EditText mVCodeEdit;
    private EditText mEmailEdit;
    /**
     * mPassword, mPasswordConfirm, mEmail and mVCode are written only by validate and read by the
     * reset task, so they hold the values from the last successful validation.
     */
    private String mPassword;
    private String mPasswordConfirm;
    private String mEmail;
    private String mVCode;
    private ConfigurationEx mConfiguration;
    private Button submit;
    private ImageView verifyCode;
    /**
     * Replaced on each successful code fetch; here only its image URL is used.
     */
    private UserRegCode regCode;
    /**
     * Null until the first footprint lookup returns a non-null result; after that, later taps
     * reuse it and skip the lookup.
     */
    private String mUserFootprintSessionId;
    private ProgressBar loadingImg;

    /**
     * 获取注册验证码url
     */
    private void getRegCode() {
        // With a cached session id the code is fetched at once; otherwise the lookup runs first
        // and the fetch happens in its callback.
        if (mUserFootprintSessionId != null) {
            getRegCodeByTask();
        } else {
            UserFootprintHelper.getUserFootprintSessionId(this, false, new UserFootprintHelper.CallBack() {
                @Override
                public void completed(UserFootprint userFootprint) {
                    // If the helper reports a null footprint, nothing further happens: no id is
                    // stored, no code is fetched and no message is shown, so the user has to tap
                    // again.
                    if (userFootprint != null) {
                        mUserFootprintSessionId = userFootprint.getId();
                        getRegCodeByTask();
                    }
                }
            });
        }
    }

    private void getRegCodeByTask() {
        // The trailing null is passed as the task key; the listener callbacks here ignore the key.
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object key, Object... values) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
                // Whatever this returns is handed to onGetAsyncLoadDataCompleted as result, which
                // casts it to ClientRecvObject.
                return UserConnector.getRegPictureCode(WalletFindPwByEmailActivity.this, mUserFootprintSessionId);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object key, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                // A null result or one that is not marked successful goes to the error branch,
                // which passes the object to showErrorMessage as it is, possibly null.
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    regCode = (UserRegCode) clientRecvObject.getClientData();
                    // The image is loaded through Universal Image Loader, and the listener keeps
                    // the progress bar in step with the load.
                    ImageLoaderUtils.createImageLoader(WalletFindPwByEmailActivity.this).displayImage(regCode.getImageUrl(),
                            verifyCode, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    loadingImg.setVisibility(View.GONE);
                                    // On cancel or failure the placeholder drawable is shown so
                                    // the image view stays visible and can be tapped for a new
                                    // code.
                                    verifyCode.setImageResource(R.drawable.register_fetch_code);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    loadingImg.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    loadingImg.setVisibility(View.GONE);
                                    verifyCode.setImageResource(R.drawable.register_fetch_code);
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // The spinner is shown when loading starts and hidden in each
                                    // of the complete, failed and cancelled callbacks.
                                    loadingImg.setVisibility(View.VISIBLE);
                                }

                            });
                } else {
                    ClientMessageUtils.showErrorMessage(WalletFindPwByEmailActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object key) {

            }
        }, null);
        loadDataAsyncTask.execute();
    }

    /**
     * 通过邮箱重置打赏密码
     */
    private void reSetPassword() {
        LoadDataAsyncTaskEx loadDataAsyncTask = new LoadDataAsyncTaskEx(this, new AsyncLoadDataListenerEx() {
            @Override
            public void onAsyncLoadUpdateDataProcess(Object key, Object... values) {

            }

            @Override
            public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object key) {
                // The logged-in user is read when the task runs, not when submit is tapped.
                User user = LoginUserManager.getLoginUser(mConfiguration);
                // onClick calls reSetPassword only after validate returns true, so these fields
                // hold the trimmed email and the checked password and code.
                return WalletConnector.reSetPasswordByEmail(WalletFindPwByEmailActivity.this, user, mEmail, mPassword, mVCode);
            }

            @Override
            public void onGetAsyncLoadDataCompleted(Object key, Object result) {
                ClientRecvObject clientRecvObject = (ClientRecvObject) result;
                if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                    // A successful reset needs only isSuccess; the email screen does not check an
                    // error code.
                    RalvoNexCustomDialog dialog = new MessageDialog(WalletFindPwByEmailActivity.this);
                    dialog.setCancelButtonOnly();
                    dialog.setCancelButtonText(R.string.ok);
                    dialog.setTitle(R.string.update_info_success);
                    dialog.setOnDialogClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button opens WalletSettingActivity on top; this activity is not
                            // finished, so Back returns to the form.
                            Intent intent = new Intent(WalletFindPwByEmailActivity.this, WalletSettingActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                } else {
                    ClientMessageUtils.showErrorMessage(WalletFindPwByEmailActivity.this, clientRecvObject);
                }
            }

            @Override
            public void onGetAsyncLoadDataCanceled(Object key) {

            }
        }, null);
        loadDataAsyncTask.execute();
    }

    private boolean validate() {
        // Only the email is trimmed. Password and code keep their whitespace, so a password with a
        // space fails the pattern check below.
        mEmail = mEmailEdit.getText().toString().trim();
        mPassword = mNewPwEdit.getText().toString();
        mPasswordConfirm = mConfirmPwEdit.getText().toString();
        mVCode = mVCodeEdit.getText().toString();
        // 邮箱非空验证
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
        // Allows 6 to 20 ASCII letters or digits. For example "abc123" passes, while "abc12" (5
        // characters) and "abc_123" (underscore) fail.
        if (!mPassword.matches("[A-Za-z0-9]{6,20}")) {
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
        // Only return codes 2 and 1 are rejected here, each with its own message; any other value
        // lets validation continue.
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
        // The picture code is checked only for being non-empty; whether it is correct is judged by
        // the reset request.
        if (TextUtils.isEmpty(mVCode)) {
            ContextUtils.showToast(this, R.string.check_picture_code_error);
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
        if (v == verifyCode) {
            getRegCode();
        } else if (v == submit) {
            if (validate()) {
                reSetPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_findpw_email);
        // Kept so the reset task can read the logged-in user from it.
        mConfiguration = ApplicationController.getConfiguration(this);
        mNewPwEdit = (EditText) findViewById(R.id.new_pw_edit);
        mConfirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
        // The picture-code field reuses the mobile_code_edit id from the layout.
        mVCodeEdit = (EditText) findViewById(R.id.mobile_code_edit);
        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        verifyCode = (ImageView) findViewById(R.id.verifypicture);
        loadingImg = (ProgressBar) findViewById(R.id.progressBar);
        // Only a tap on the image fetches a code; onCreate does not fetch one.
        verifyCode.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        onNightModeChanged();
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
        // Only the theme is reapplied here; unlike the chooser screen, no view backgrounds are
        // changed.
        applyThemeWithConfigArg();
    }

}
