/*
 * Shows a password form for three flows chosen by the "type" extra: SET and UPDATE send the
 * intent's login name and cookie, while RESET sends an account picked from the ResetPwdUser list
 * shown in a wheel. onCreate reads the extras, builds the PasswordSetPresenter and wires the views
 * in init. Text changes and clicks are forwarded to the presenter, which validates, runs a use
 * case and calls back through the PasswordSetView methods here. After a RESET succeeds the
 * activity logs in with the new password before returning a result, while other flows return
 * RESULT_OK at once. The isOpen and isAnimationRunning flags link startAnim to showUserListView.
 */
package cn.ralvonex.light.register;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.facade.login.LoginAsyncHelper;
import cn.ralvonex.light.R;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.live.event.BingMobileSuccessEvent;
import cn.ralvonex.light.module.ForumFavoriteHelper;
import cn.ralvonex.light.register.entity.BindingMobileFinished;
import cn.ralvonex.light.register.entity.ResetPwdUser;
import cn.ralvonex.light.scheduler.util.ClientUtil;
import cn.ralvonex.light.ui.ActivityExBase;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.widget.AbstractWheelTextAdapter;
import cn.ralvonex.light.widget.ArrayWheelAdapter;
import cn.ralvonex.light.widget.OnWheelChangedListener;
import cn.ralvonex.light.widget.StatusBarUtil;
import cn.ralvonex.light.widget.WheelView;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.util.ContextUtils;
import cn.ralvonex.util.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.json.JSONObject;

public class PasswordSetActivity extends ActivityExBase implements RegisterContract.PasswordSetView,LoginAsyncHelper.LoginAysncCallBackListener {
    /**
     * Filled from the intent and sent only by non-RESET submits; loginCookie stays null when
     * toActivity got an empty cookie, because the extra is then not added.
     */
    private String loginName;
    private String loginCookie;
    private EditText mEtPassword;
    private EditText mEtRepeatPassword;
    private TextView mTvLittleTips;
    private ImageView mImgInputType;
    private Button mBtnCancel;
    private Button mBtnSubmit;
    private ViewGroup mVGRepeatPassword;
    private View bottomLine3;
    private WheelView mUserWheelView;
    private ImageButton mMoreIB;
    /**
     * Looked up lazily in showPageLoading, so it is null until the first request, which is why
     * dismissPageLoading checks it.
     */
    private ViewGroup mProgressDialog; //进度条
    private TextView mTvUserName;
    private TextView mTvUserNameTitle;
    /**
     * Null when the "type" extra is missing; onCreate then shows the repeat field, as for UPDATE,
     * and submit takes the cookie path.
     */
    private Type pageType;
    /**
     * Read from "type_key" with a default of 1 and handed to the presenter, where the value 3
     * selects the SSO branches.
     */
    private int loginType;

    /**
     * Comes only from the "resetPwdUser" extra, which toActivity never sets.
     */
    private ResetPwdUser mResetPwdUser;
    private PasswordSetPresenter mPresenter;

    public enum Type {
        SET, UPDATE, RESET
    }

    /**
     * Must run after setContentView and after mResetPwdUser is read, because the wheel adapter is
     * built here from its user list.
     */
    private void init() {
        mBtnCancel = (Button) findViewById(R.id.id_pwd_set_cancel);
        mTvUserNameTitle = (TextView)findViewById(R.id.id_password_set_username_title);
        mTvUserName = (TextView)findViewById(R.id.id_password_set_username);
        mEtPassword = (EditText) findViewById(R.id.id_password_set_password);
        mEtRepeatPassword = (EditText) findViewById(R.id.id_password_re_set_password);
        mTvLittleTips = (TextView) findViewById(R.id.id_password_set_little_tip);
        mVGRepeatPassword = (ViewGroup) findViewById(R.id.id_password_set_re_password_container);
        bottomLine3 = findViewById(R.id.id_line_3);
        mImgInputType = (ImageView) findViewById(R.id.id_password_set_input_type);
        mBtnSubmit = (Button) findViewById(R.id.id_password_set_submit);
        mMoreIB = (ImageButton)findViewById(R.id.ib_more_user);
        mUserWheelView  = (WheelView)findViewById(R.id.user_list);

        // Toggles the password field between masked and visible and swaps the icon to match. A
        // visible-password text type takes the masking branch, and any other type takes the visible one.
        mImgInputType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == mEtPassword.getInputType()) {
                    mImgInputType
                            .setImageResource(R.drawable.password_off_icon);
                    mEtPassword
                            .setInputType(EditorInfo.TYPE_CLASS_TEXT
                                    | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mImgInputType
                            .setImageResource(R.drawable.password_on_icon);
                    mEtPassword
                            .setInputType(EditorInfo.TYPE_CLASS_TEXT
                                    | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtils.hideSoftInput(PasswordSetActivity.this, mEtPassword);
                // RESET submits the name currently shown in mTvUserName, which follows the wheel,
                // plus the reset tokens; every other type submits the intent's loginName and
                // cookie.
                if (pageType == Type.RESET) {
                    mPresenter.submit(mTvUserName.getText().toString(), mEtPassword.getText().toString(), mResetPwdUser);
                } else {
                    mPresenter.submit(loginName, mEtPassword.getText().toString(), loginCookie);
                }
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers re-run the presenter check, so the submit button and the
                // visibility icon follow every edit in either field.
                mPresenter.changeSubmitButtonStatus();
            }
        });

        mEtRepeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.changeSubmitButtonStatus();
            }
        });
        mMoreIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickMore();
            }
        });

        // The wheel gets an adapter only when there are accounts; item 0 matches the name that
        // onCreate puts in mTvUserName.
        if (null != mResetPwdUser && !ListUtils.isListEmpty(mResetPwdUser.getUsers())) {
            final AbstractWheelTextAdapter mUserNameAdapter = new ArrayWheelAdapter<>(this, mResetPwdUser.getUsers().toArray());
            mUserNameAdapter.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_16));
            mUserNameAdapter.setDefaultTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_16));
            mUserNameAdapter.setTextColor(getResources().getColor(R.color.color_202020));
            mUserNameAdapter.setDefaultTextColor(getResources().getColor(R.color.color_b0b0b0));
            mUserWheelView.setViewAdapter(mUserNameAdapter);
            mUserWheelView.setCurrentItem(0);
        }
        mUserWheelView.setVisibleItems(4);
        mUserWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index maps to the same position in the list the adapter was built
                // from, so scrolling to row 2 shows getUsers().get(2).
                mTvUserName.setText(mResetPwdUser.getUsers().get(newValue));

            }
        });


    }

    /**
     * Joins each pair as key=value& and drops the last '&', so {"a":"1","b":"2"} gives "a=1&b=2"
     * in the order keys() returns. With no keys, substring(0, -1) throws, the catch swallows it,
     * and the empty builder text "" is returned.
     */
    private String parseData(JSONObject jsonObject) {
        StringBuilder params = new StringBuilder();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                params.append(key + "=" + value + "&");
            }
            return params.substring(0, params.length() - 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return params.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_set);
        StatusBarUtil.transparencyBar(this);
        // A non-zero result from StatusBarLightMode selects a white status bar, zero a black one.
        if (0 != StatusBarUtil.StatusBarLightMode(this)) {
            StatusBarUtil.setStatusBarColor(this, android.R.color.white);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.black);
        }
        loginType = getIntent().getIntExtra("type_key", 1);
        mPresenter = new PasswordSetPresenter(getApplicationContext(), this, loginType);
        loginName = getIntent().getStringExtra("loginName");
        loginCookie = getIntent().getStringExtra("loginCookie");
        pageType = (Type) getIntent().getSerializableExtra("type");
        mResetPwdUser = (ResetPwdUser) getIntent().getSerializableExtra("resetPwdUser");
        init();
        // Only UPDATE, or a missing type, shows the repeat field; the presenter reads this
        // visibility through getRepeatPasswordEnabled to decide whether a repeat entry is
        // required.
        if (!((pageType == Type.SET) || (pageType == Type.RESET))) {
            mVGRepeatPassword.setVisibility(View.VISIBLE);
            bottomLine3.setVisibility(View.VISIBLE);
        } else {
            mVGRepeatPassword.setVisibility(View.GONE);
            bottomLine3.setVisibility(View.GONE);
        }
        if (pageType == Type.RESET) {
            if (null != mResetPwdUser && !ListUtils.isListEmpty(mResetPwdUser.getUsers())) {
                // The more button appears only when there is more than one account to choose from.
                mMoreIB.setVisibility(mResetPwdUser.getUsers().size()>1 ? View.VISIBLE : View.GONE);
                mTvUserName.setText(mResetPwdUser.getUsers().get(0));
                mBtnSubmit.setBackgroundResource(R.drawable.btn_submit_pwd_reset_selector);
                mBtnSubmit.setTextColor(getResources().getColor(R.color.white));
                mBtnSubmit.setHeight(ContextUtils.dip2px(this,44));
            } else {
                // A RESET page with no accounts closes at once, since there is nothing to pick.
                finish();
            }
        } else {
            mTvUserName.setText(loginName);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the back navigation; for presenter type 3 it records a cancel and posts the
        // binding events.
        mPresenter.onBack();
    }

    /**
     * Adds neither "type_key" nor "resetPwdUser", so an activity started here has presenter type
     * 1, and a RESET page finds no accounts and finishes in onCreate; the result comes back under
     * requestCode.
     */
    public static void toActivity(Activity activity, Type type, int requestCode, String loginName, String loginCookie) {
        Intent intent = new Intent(activity, PasswordSetActivity.class);
        intent.putExtra("loginName", loginName);
        if (!TextUtils.isEmpty(loginCookie)) {
            intent.putExtra("loginCookie", loginCookie);
        }
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onNightModeChanged() {

    }

    @Override
    public void setPasswordInputType(boolean shown) {
        mImgInputType.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean getPasswordFilled() {
        // Answers false instead of failing if the fields are not bound yet; the same guard is used
        // by the getters below.
        return null != mEtPassword ? !TextUtils.isEmpty(mEtPassword.getText().toString()) : false;
    }

    @Override
    public boolean getRepeatPasswordEnabled() {
        // The repeat container's visibility is the only signal the presenter has that a second
        // entry is required.
        return null != mVGRepeatPassword ? mVGRepeatPassword.getVisibility() == View.VISIBLE : false;
    }

    @Override
    public boolean getRepeatPasswordFilled() {
        return null != mEtRepeatPassword ? !TextUtils.isEmpty(mEtRepeatPassword.getText().toString()) : false;
    }

    @Override
    public String getRepeatPasswordContent() {
        return null != mEtRepeatPassword ? mEtRepeatPassword.getText().toString() : null;
    }

    @Override
    public void changeSubmitButtonStatus(boolean enable) {
        mBtnSubmit.setEnabled(enable);
    }

    @Override
    public void startAnim() {
        // Clicks are ignored while the arrow rotates, so isOpen flips exactly once per finished
        // animation.
        if(isAnimationRunning){
            return;
        }
        // Rotates the more button to 90 degrees when the list is closed and back to 0 when open,
        // over 100 ms; the listener is reset on the shared animator each time.
        mMoreIB.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationRunning = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The wheel is shown or hidden only when the animation ends; a cancelled animation
                // clears the running flag but leaves isOpen and the wheel unchanged.
                showUserListView(!isOpen);
                isOpen = !isOpen;
                isAnimationRunning = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        })
                .rotation( isOpen ? 0f : 90f )
                .setDuration(100)
                .start();

    }

    @Override
    public void complete(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // A RESET logs in with the shown name and new password, and the outcome arrives in
        // onLoginSuccessed or onLoginFailed, both of which finish; the other types finish here
        // with RESULT_OK.
        if (pageType == Type.RESET) {
            LoginAsyncHelper loginAsyncHelper = new LoginAsyncHelper(this, ApplicationController.getConfiguration(this), mTvUserName.getText().toString(), mEtPassword.getText().toString(), null, null, this);
            loginAsyncHelper.execute(new LoadDataAsyncTaskEx(this, loginAsyncHelper, null, getString(R.string.logining)));
        }else {
            setResult(RESULT_OK);
            finish();
        }

    }


    @Override
    public void onLoginAsyncProcessing(User user) {
        // Runs during login processing to set up default favourite modules and relation references
        // for the user's login id.
        ForumFavoriteHelper.insertDefaultFavoriteModule(this, user.getLoginId());
        RelationUserHelper.initUserRelationReference(this, user);

    }

    @Override
    public boolean onLoginFailed(Context context, ClientRecvObject clientRecvObject, User user) {
        // Error code 2 also starts WebViewActivity with the abnormal-user URL, the parsed client
        // data and the typed password under request 1002; this activity still finishes below, as
        // on every failure.
        if (clientRecvObject != null && clientRecvObject.getErrorCode() == 2) {
            String url = ConfigurationFactory.getSetting(this).getAbnormalUserUrl();
            Intent transparentIntent = new Intent(this, WebViewActivity.class);
            transparentIntent.putExtra("constant_webview_url", url);
            String data = parseData((JSONObject) clientRecvObject.getClientData());
            transparentIntent.putExtra("constant_data", data);
            transparentIntent.putExtra("constant_password", mEtPassword.getText().toString());
            transparentIntent.putExtra("constant_webview_type", WebViewActivity.WebViewEnum.ABNORMAL.value());
            startActivityForResult(transparentIntent, 1002);
        }
        // A null response shows the network error; an empty server message falls back to a
        // resource picked by error code; otherwise the server text is shown.
        if (clientRecvObject == null) {
            showErrorMessage(R.string.networkconnecterror);
        } else {
            if (TextUtils.isEmpty(clientRecvObject.getMessage())) {
                showErrorMessage(ClientUtil.getErrorMessageRes(clientRecvObject.getErrorCode()));
            } else {
                showErrorMessage(clientRecvObject.getMessage());
            }
        }
        // Failure also returns RESULT_OK, but with "name" and "password" extras, whereas
        // onLoginSuccessed puts a "user" extra.
        Intent intent = new Intent();
        intent.putExtra("name", mTvUserName.getText().toString());
        intent.putExtra("password", mEtPassword.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public void onLoginFailedExcutedBg(ClientRecvObject clientRecvObject, User user) {

    }

    @Override
    public void onLoginSuccessed(User user) {
        Intent intent = new Intent();
        intent.putExtra("user", user);
        setResult(RESULT_OK, intent);
        finish();
    }



    @Override
    public void showPageLoading() {
        // Found and given the submitting text once; later calls only make it visible again.
        if (mProgressDialog == null) {
            mProgressDialog = (ViewGroup) findViewById(R.id.id_password_set_progress_dialog);
            TextView textView = (TextView) mProgressDialog.findViewById(R.id.message);
            textView.setText(R.string.submiting);
        }
        mProgressDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissPageLoading() {
        if (null != mProgressDialog) {
            mProgressDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSSOComplete(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // SSO completion posts BindingMobileFinished and BingMobileSuccessEvent(9); the
        // presenter's onBack posts the same finish event with 8 on cancel.
        EventBus.getDefault().post(new BindingMobileFinished());
        EventBus.getDefault().post(new BingMobileSuccessEvent(9));
        finish();
    }

    @Override
    public void onBindingMobile(User user) {

    }

    /**
     * Called from startAnim's animation end with the new open state.
     */
    public void showUserListView(boolean isShown) {
        mUserWheelView.setVisibility(isShown?View.VISIBLE:View.GONE);
    }

    /**
     * isOpen tracks whether the account wheel is shown; isAnimationRunning blocks overlapping
     * toggles.
     */
    private boolean isOpen = false;
    private boolean isAnimationRunning = false;
}
