/*
 * Lets a user who has passed a mobile check pick one of the account names linked to that number,
 * enter and confirm a new password, submit it, and then log in with it. onCreate reads the
 * ResetPwdUser from the intent and builds the views; the name list, the two password fields and
 * the finish button swap visibility through changeNameListState. resetPwd validates the input,
 * runs PassResetCase through UseCaseHandler and, on success, starts a LoginAsyncHelper login that
 * calls back into this activity. Both login outcomes hand a RESULT_OK intent back to the caller
 * and finish.
 */
package cn.ralvonex.light.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.facade.login.LoginAsyncHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.UserNameListAdapter;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.register.usecase.PassResetCase;
import cn.ralvonex.light.scheduler.UseCase;
import cn.ralvonex.light.scheduler.UseCaseHandler;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.task.LoadDataAsyncTaskDialog;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.RegexpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class PasswordResetActivity
        extends ActivityExBase
        implements View.OnClickListener, LoginAsyncHelper.LoginAysncCallBackListener {
    private PassResetCase mPassResetCase;
    private LoadDataAsyncTaskDialog mDialog;
    /**
     * Comes from the "user" intent extra and supplies the mobile number, the account names and the
     * tokens sent with the reset request.
     */
    private ResetPwdUser mUser;
    private TextView mPhoneTv;
    private ListView mUserNameListView;
    private TextView mNameTv;
    private EditText mNewPwdEdt;
    private EditText mConfirmPwdEdt;
    private View mPwdLayout;
    private View mConfirmLayout;
    private Button mFinishBtn;
    private ImageButton mPwdTypeIb;
    private ImageButton mConfirmPwdTypeIb;
    private View mMoreTv;
    private ImageButton mMoreIb;
    private UserNameListAdapter mAdapter;

    /**
     * Shared by both password fields, so typing in either one re-evaluates both enable states.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm field opens only once a new password exists, and the finish button needs
            // both fields non-empty; the real match check happens later in verify.
            mConfirmPwdEdt.setEnabled(!TextUtils.isEmpty(mNewPwdEdt.getText()));
            mFinishBtn.setEnabled(!TextUtils.isEmpty(mNewPwdEdt.getText())
                    && !TextUtils.isEmpty(mConfirmPwdEdt.getText()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        // This must run before initViews, which dereferences mUser straight away.
        mUser = (ResetPwdUser) getIntent().getSerializableExtra("user");
        mPassResetCase = new PassResetCase(this);
        initViews();
    }

    private void initViews() {
        mPhoneTv = findViewById(R.id.phone);
        mNameTv = findViewById(R.id.user_name);
        mPwdLayout = findViewById(R.id.new_pwd_layout);
        mConfirmLayout = findViewById(R.id.confirm_pwd_layout);
        mFinishBtn = findViewById(R.id.id_finish);
        mUserNameListView = findViewById(R.id.user_list);
        mNewPwdEdt = findViewById(R.id.edt_new_pwd);
        mConfirmPwdEdt = findViewById(R.id.edt_confirm_pwd);
        mPwdTypeIb = findViewById(R.id.pwd_text_type);
        mConfirmPwdTypeIb = findViewById(R.id.confirm_pwd_text_type);
        mMoreTv = findViewById(R.id.more);
        mMoreIb = findViewById(R.id.more_ib);

        // Masks the middle four of eleven digits, so for example 12345678901 is shown as
        // 123****8901.
        mPhoneTv.setText(mUser.getMobile()
                .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        mAdapter = new UserNameListAdapter(mUser.getUsers(), this);
        // Five names or fewer fit without scrolling, so overscroll is turned off; a longer list is
        // capped at 225dp and scrolls.
        if (mAdapter.getCount() <= 5) {
            mUserNameListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUserNameListView.getLayoutParams();
            layoutParams.height = ContextUtils.dip2px(this, 225);
            mUserNameListView.setLayoutParams(layoutParams);
        }
        mUserNameListView.setAdapter(mAdapter);
        mUserNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the picked name, then refills the list with every account except that one,
                // so the current choice is never offered again.
                mNameTv.setText((String) mAdapter.getItem(position));
                List<String> list = new ArrayList<>();
                list.addAll(mUser.getUsers());
                list.remove(mNameTv.getText().toString());
                mAdapter.setList(list);
                // The list is visible at this point, so the toggle closes it and, because a name
                // is now set, reveals the password fields.
                changeNameListState();
            }
        });

        // With exactly one account there is nothing to choose: the name is preset, the expand
        // button is hidden and the password fields show at once. Otherwise tapping the name opens
        // the list.
        if (mUser.getUsers() != null && mUser.getUsers().size() == 1) {
            mNameTv.setText(mUser.getUsers().get(0));
            mMoreIb.setVisibility(View.GONE);
            mPwdLayout.setVisibility(View.VISIBLE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mFinishBtn.setVisibility(View.VISIBLE);
        } else {
            mNameTv.setOnClickListener(this);
        }
        mFinishBtn.setOnClickListener(this);
        mPwdTypeIb.setOnClickListener(this);
        mConfirmPwdTypeIb.setOnClickListener(this);
        mMoreIb.setOnClickListener(this);
        mNewPwdEdt.addTextChangedListener(mTextWatcher);
        mConfirmPwdEdt.addTextChangedListener(mTextWatcher);
    }

    /**
     * Toggles between the name-picker state and the password-entry state. Opening hides the
     * password inputs and disables the expand button; closing shows the inputs only if a name has
     * been chosen.
     */
    private void changeNameListState() {
        mMoreTv.setVisibility(View.GONE);
        if (mUserNameListView.getVisibility() != View.VISIBLE) {
            mUserNameListView.setVisibility(View.VISIBLE);
            // The "more" hint appears only when the account count exceeds the five rows that fit.
            if (mUser.getUsers() != null && mUser.getUsers().size() > 5) {
                mMoreTv.setVisibility(View.VISIBLE);
            }
            mPwdLayout.setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.GONE);
            mFinishBtn.setVisibility(View.GONE);
            mMoreIb.setEnabled(false);
        } else {
            mUserNameListView.setVisibility(View.GONE);
            mMoreIb.setEnabled(true);
            if (!TextUtils.isEmpty(mNameTv.getText())) {
                mPwdLayout.setVisibility(View.VISIBLE);
                mConfirmLayout.setVisibility(View.VISIBLE);
                mFinishBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * HideReturnsTransformationMethod means the text is currently visible, so it switches to
     * masked text with the closed-eye icon, and otherwise to plain text with the open-eye icon.
     */
    private void changePwdType(EditText editText, ImageButton button) {
        if (editText.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            button.setImageResource(R.drawable.biyan);
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            button.setImageResource(R.drawable.zhengyan);
        }
        // Puts the cursor back at the end of the text after the change of display mode.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * Flattens the JSON into a key=value&key=value string in iterator order, so {"a":"1","b":"2"}
     * gives "a=1&b=2". An empty object makes substring(0, -1) throw; the catch then returns the
     * empty builder.
     */
    private String parseData(JSONObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                String value = jsonObject.getString(key);
                stringBuilder.append(key + "=" + value + "&");
            }
            // Drops the trailing '&' left by the last pair.
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return stringBuilder.toString();
        }
    }

    /**
     * The plain password is kept for the follow-up login, and only the encrypthexstring result is
     * put in the reset request.
     */
    private void resetPwd() {
        final String userName = mNameTv.getText().toString();
        final String dPwd = mNewPwdEdt.getText().toString();
        if (verify(userName, dPwd)) {
            PassResetCase.RequestValues requestValues = new PassResetCase.RequestValues();
            requestValues.setdPassword(CompressEncrypt.encrypthexstring(dPwd));
            requestValues.setMobile(mUser.getMobile());
            requestValues.setCountryCode(mUser.getCountryCode());
            requestValues.setValidateKey(mUser.getValidateKey());
            requestValues.setMobileToken(mUser.getMobileToken());
            requestValues.setUserName(userName);
            // The dialog is built on first submit and reused, so repeated taps do not stack
            // dialogs.
            if (mDialog == null) {
                mDialog = new LoadDataAsyncTaskDialog(this, getResources().getString(R.string.submit));
            }
            mDialog.show();
            UseCaseHandler.getInstance().execute(mPassResetCase, requestValues, new UseCase.UseCaseCallback<PassResetCase.ResponseValue>() {
                @Override
                public void onSuccess(PassResetCase.ResponseValue response) {
                    mDialog.dismiss();
                    ConfigurationEx configuration = ApplicationController.getConfiguration(
                            PasswordResetActivity.this);
                    // Logs in right away with the chosen name and new plain password. Passing this
                    // activity as the listener routes the outcome to onLoginAsyncProcessing,
                    // onLoginSuccessed or onLoginFailed.
                    LoginAsyncHelper loginAsyncHelper = new LoginAsyncHelper(
                            PasswordResetActivity.this, configuration, userName, dPwd, null, null, PasswordResetActivity.this);
                    String message = getResources().getString(R.string.logining);
                    loginAsyncHelper.execute(new LoadDataAsyncTaskEx(
                            PasswordResetActivity.this, loginAsyncHelper, null, message));

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    mDialog.dismiss();
                    // A server message takes precedence, and the error code is mapped to a local
                    // string only when the message is empty.
                    if (TextUtils.isEmpty(errorMessage)) {
                        showErrorMessage(ClientUtil.getErrorMessageRes(errorCode));
                    } else {
                        showErrorMessage(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one message. For example,
     * "abcdef" passes the match, empty and length checks but is rejected as lowercase only, while
     * "Abc123" gets through those pattern checks.
     */
    private boolean verify(String userName, String dPwd) {
        if (!TextUtils.equals(mNewPwdEdt.getText(), mConfirmPwdEdt.getText())) {
            showErrorMessage(R.string.passwords_not_match);
            return false;
        }
        if (TextUtils.isEmpty(dPwd)) {
            showErrorMessage(R.string.password_not_null);
            return false;
        }
        if (dPwd.length() < 6) {
            showErrorMessage(R.string.check_password_len);
            return false;
        }
        // The three single-class patterns reject only passwords made entirely of one class, so
        // mixing any two classes passes them.
        if (dPwd.matches("[a-z]+")) {
            showErrorMessage(R.string.password_not_only_small_cap);
            return false;
        }
        if (dPwd.matches("[A-Z]+")) {
            showErrorMessage(R.string.password_not_only_big_cap);
            return false;
        }
        if (dPwd.matches("\\d+")) {
            showErrorMessage(R.string.password_not_only_number);
            return false;
        }
        if (userName.equals(dPwd)) {
            showErrorMessage(R.string.registersamename);
            return false;
        }
        // A level of 2 is reported with the serial-characters message and 1 with the
        // repeated-characters message; any other level is accepted.
        int passwordLevel = RegexpUtils.checkPasswordContent(dPwd);
        if (passwordLevel == 2) {
            showErrorMessage(R.string.check_password_serial);
            return false;
        } else if (passwordLevel == 1) {
            showErrorMessage(R.string.check_password_repeat);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_finish:
                resetPwd();
                break;
            case R.id.id_cancel:
                onBackPressed();
                break;
            case R.id.pwd_text_type:
                changePwdType(mNewPwdEdt, mPwdTypeIb);
                break;
            case R.id.confirm_pwd_text_type:
                changePwdType(mConfirmPwdEdt, mConfirmPwdTypeIb);
                break;
            // Tapping the name and tapping the expand button both toggle the picker in the same
            // way.
            case R.id.user_name:
            case R.id.more_ib:
                changeNameListState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity is closed.
        ContextUtils.hideSoftInput(this, mNewPwdEdt);
        super.onBackPressed();
    }

    /**
     * 登录完成后的后续操作
     *
     * @param loginUser
     */
    @Override
    public void onLoginAsyncProcessing(User loginUser) {
        // Runs during the login task, before onLoginSuccessed, to set up default favorite modules
        // and user relations for the new login id.
        ForumFavoriteHelper.insertDefaultFavoriteModule(this, loginUser.getLoginId());
        RelationUserHelper.initUserRelationReference(this, loginUser);
    }

    /**
     * 登录时绑定手机
     */
    @Override
    public void onBindingMobile(User loginUser) {

    }

    /**
     * 登录错误后台处理程序
     *
     * @param result
     */
    @Override
    public void onLoginFailedExcutedBg(ClientRecvObject result, User user) {

    }

    /**
     * 登录成功后的操作
     *
     * @param loginUser
     */
    @Override
    public void onLoginSuccessed(User loginUser) {
        // Returns the logged-in user to the caller under the same "user" key that this activity
        // received its input on.
        Intent intent = new Intent();
        intent.putExtra("user", loginUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onLoginFailed(Context context, ClientRecvObject result, User user) {
        /** 填写的登录信息有异常 */
        if (result != null && result.getErrorCode() == 2) {
            // For error code 2, it opens a web page whose URL comes from settings and passes it
            // the parsed client data and the new password.
            String registerUrl = ConfigurationFactory.getSetting(this).
                    getAbnormalUserUrl();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("constant_webview_url", registerUrl);
            intent.putExtra("constant_data", parseData((JSONObject) result.getClientData()));
            intent.putExtra("constant_password", mNewPwdEdt.getText().toString());
            intent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.ABNORMAL.value());
            startActivityForResult(intent, 1002);
        }
        // The error message is chosen the same way as in the reset callback, and a null result is
        // reported as a network error.
        if (result == null) {
            showErrorMessage(R.string.networkconnecterror);
        } else if (TextUtils.isEmpty(result.getMessage())) {
            showErrorMessage(ClientUtil.getErrorMessageRes(result.getErrorCode()));
        } else {
            showErrorMessage(result.getMessage());
        }
        // On any failure the caller still gets RESULT_OK with the name and new password, since the
        // reset itself has already succeeded. Returning true reports that the failure was handled
        // here.
        Intent intent = new Intent();
        intent.putExtra("name", mNameTv.getText().toString());
        intent.putExtra("password", mNewPwdEdt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }
}
