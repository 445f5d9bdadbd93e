/*
 * Lets a logged-in user submit a mobile number to activate the account. The submit button checks
 * that the field is not empty, hides the keyboard and starts a LoadDataAsyncTaskEx tagged
 * TASKDATA_SUBMIT. The task calls onGetAsyncLoadData to fetch data and onGetAsyncLoadDataCompleted
 * with what it returned. The tag decides whether the number is submitted or the stored user logs
 * in again. mMobile and registerCode carry values from the fetch step to the completion step.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Register;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.UpbarSimpleListener;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.light.view.UpbarView;
import cn.ralvonex.light.widget.SendSMSDialog;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.task.AsyncLoadDataListener;
import cn.ralvonex.task.LoadDataAsyncTask;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.ClientMessageUtils;
import cn.ralvonex.util.ContextUtils;

import java.util.Date;

/**
 * 账号激活Activity
 */
public class AccountActivationActivity extends ActivityExBase implements View.OnClickListener, AsyncLoadDataListener, UpbarSimpleListener.OnUpbarButtonClickListener {
    /**
     * Task tag for submitting the number; any other tag makes onGetAsyncLoadData log in again.
     */
    private final static String TASKDATA_SUBMIT = "submit";
    private UpbarView upbarView;
    private View mainView;
    private Button button;
    protected EditText mobileEditText;
    /**
     * Set from the server's validate code in onGetAsyncLoadDataCompleted. It is forwarded to the
     * next activity and read by showActiveSuccessDialog.
     */
    protected String registerCode;
    /**
     * The number that was actually submitted, saved during the fetch step so completion can pass
     * it on as the "phone" extra.
     */
    private String mMobile;

    /**
     * Set in onCreate before any task can start. Both the fetch callback and the submit call read
     * it.
     */
    private ConfigurationEx configuration = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = ApplicationController.getConfiguration(this);
        setContentView(R.layout.mobile_active);
        mainView = findViewById(R.id.main_scrollview);
        mobileEditText = (EditText) findViewById(R.id.mobile);
        button = (Button) findViewById(R.id.submit);
        button.setOnClickListener(this);
        upbarView = (UpbarView) this.findViewById(R.id.top);
        upbarView.setUpbarCallbackListener(this);
        // 日夜间模式切换设置
        refreshUI();
    }

    /**
     * 根据设置显示日夜间模式
     */
    @SuppressWarnings("deprecation")
    private void refreshUI() {
        upbarView.onNightModeChanged();
        mainView.setBackgroundColor(StyleUtils.getAppBackgroundColor(this));
        button.setTextColor(getResources().getColor(StyleUtils.getMainColorRes(this)));
    }

    public void onClick(View v) {
        if (R.id.submit == v.getId()) {
            String mobileNumber = mobileEditText.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so a number made only of
            // spaces is still submitted.
            if (TextUtils.isEmpty(mobileNumber)) {
                ContextUtils.showToast(this, R.string.mobilerequest);
                return;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard for the number field before the progress text appears.
            imm.hideSoftInputFromWindow(mobileEditText.getWindowToken(), 0);
            submitMobileNumber();
        }
    }

    /**
     * 提交手机号码
     */
    protected void submitMobileNumber() {
        // Arguments are: this activity, the configuration, this activity as the callback, the
        // submit tag, and the progress text.
        new LoadDataAsyncTaskEx(this, configuration, this, TASKDATA_SUBMIT, getString(R.string.submiting)).execute();
    }

    /**
     * 显示激活成功对话框。
     */
    protected void showActiveSuccessDialog() {
        SendSMSDialog dialog = new SendSMSDialog(this, registerCode);
        dialog.show();
    }

    public void onGetAsyncLoadDataCanceled(Object dataTag) {
    }

    public Object onGetAsyncLoadData(LoadDataAsyncTask loadDataTask, Object dataTag) {
        // With no logged-in user this returns null. The completion step then treats that as a
        // failure and passes null to showErrorMessage.
        User user = LoginUserManager.getLoginUser(configuration);
        if (user == null) {
            return null;
        }

        // 提交手机号码
        if (dataTag.toString().equalsIgnoreCase(TASKDATA_SUBMIT)) {
            // Reads the field again at fetch time and keeps the value for the completion step.
            mMobile = mobileEditText.getText().toString();
            return UserConnector.active(this, user.getLoginId(), user.getUserName(), mMobile);
        } else { // 登陆
            // Non-submit tags log in again with the stored name and password. On success, the user
            // returned by the server is stamped with the current time and saved through
            // UserUtils.login.
            ClientRecvObject object = UserConnector.login(this, user.getUserName(), user.getPassword(), user);
            if (object != null && object.isSuccess()) {
                user = (User) object.getClientData();
                user.setLastLoginTime(new Date());
                UserStoreBo userStroeBo = new UserStoreBo();
                userStroeBo.setUserName(user.getUserName());
                userStroeBo.setUser(user);
                userStroeBo.setLastLoginTime(user.getLastLoginTime());
                UserUtils.login(this, configuration, userStroeBo);
            }
            return object;
        }
    }

    public void onGetAsyncLoadDataCompleted(Object dataTag, Object ret) {
        // Both branches return a ClientRecvObject or null, which is what makes this cast hold.
        ClientRecvObject object = (ClientRecvObject) ret;
        if (object != null && object.isSuccess()) {
            // 返回用户VALIDATE
            if (dataTag.toString().equalsIgnoreCase(TASKDATA_SUBMIT)) {
                Register register = (Register) object.getClientData();
                registerCode = register.getValidateCode();
                // A successful reply with an empty validate code does nothing: no screen opens and
                // no message is shown.
                if (!TextUtils.isEmpty(registerCode)) {
                    Intent intentRegister = new Intent(this, ActivateNotifyActivity.class);
                    intentRegister.putExtra("phone", mMobile);
                    intentRegister.putExtra("verification", registerCode);
                    startActivity(intentRegister);
                }
            } else {
                // After a successful login, anyone listening is told that the login status
                // changed.
                EventHandlerManager.getInstance().notifyLoginStatusChanged();
            }
        } else {
            ClientMessageUtils.showErrorMessage(this, object);
        }
    }

    public void onNightModeChanged() {
        refreshUI();
    }

    public void onUpbarButtonClick(View v, int buttonId, String windowType) {
        // Button id 0 closes the screen; other ids are ignored.
        switch (buttonId) {
            case 0:
                finish();
                break;
        }

    }
}
