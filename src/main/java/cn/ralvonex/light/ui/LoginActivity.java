/*
 * Adds two things to LoginActivity2: the choice between a start login and a login for a result,
 * and storing a successful login. The mode is read from the intent before the base onCreate runs.
 * isStartLogin then drives three decisions: the initial state, what onLoginSuccess does and how
 * back behaves. createDataManager wraps HttpHelperImpl so that only login is intercepted. A
 * successful User is stamped, made the global current user and saved through UserUtils.login
 * before the result goes back to the base.
 */
package cn.ralvonex.light.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.mvp.model.DataManager;
import cn.ralvonex.light.mvp.model.db.DBHelperImpl;
import cn.ralvonex.light.mvp.model.http.HttpHelper;
import cn.ralvonex.light.mvp.model.http.HttpHelperImpl;
import cn.ralvonex.light.mvp.ui.login.LoginActivity2;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.module.EventHandlerManager;

import java.util.Date;

/**
 * 登录页面. Extras: "show_login_type" (1 = opened at start, by SplashActivity or after a logout:
 * the guide is shown and a login opens MainActivity; any other type = opened from a screen that
 * needs a login: the login form is shown and a login returns RESULT_OK to that screen),
 * "login_result" (opened for a result). The login itself is LoginPresenter's: user name and
 * password go to ssl/login.do through HttpHelperImpl.
 */
public class LoginActivity extends LoginActivity2 {

    /**
     * Defaults to 1 when the extra is absent, which counts as a start login.
     */
    private int mShowLoginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds the extra's value while the base's
        // onCreate runs.
        mShowLoginType = getIntent().getIntExtra("show_login_type", 1);
        super.onCreate(savedInstanceState);
        // A login for a result skips the guide and shows the login form at once.
        if (!isStartLogin()) {
            changeLoginState(STATE_LOGIN);
        }
    }

    /**
     * Opened at start (no screen behind it): a login goes on to MainActivity.
     */
    private boolean isStartLogin() {
        // Type 1 with "login_result" true counts as a login for a result, not a start login.
        return mShowLoginType == 1 && !getIntent().getBooleanExtra("login_result", false);
    }

    /**
     * A successful login is kept as the current user, as MyUserManager keeps the one of the
     * background login, so that the next start logs in again with it.
     */
    @Override
    protected DataManager createDataManager() {
        final HttpHelperImpl httpHelper = new HttpHelperImpl(this);
        return new DataManager(new DBHelperImpl(this), new HttpHelper() {
            @Override
            public ClientRecvObject login(String name, String password) {
                ClientRecvObject result = httpHelper.login(name, password);
                // Failed results, and results whose data is not a User, pass through unchanged and
                // nothing is stored.
                if (result != null && result.isSuccess() && result.getClientData() instanceof User) {
                    User user = (User) result.getClientData();
                    user.setLastLoginTime(new Date());
                    // The login time is set to now and the user type is fixed before the user is
                    // stored, so the store and the global user carry the same values.
                    user.setUserType(User.USER_NOSSO_TYPE);
                    Global.UserInfo.CurrentUser = user;
                    UserStoreBo bo = new UserStoreBo();
                    bo.setUser(user);
                    bo.setUserName(user.getUserName());
                    bo.setLastLoginTime(user.getLastLoginTime());
                    UserUtils.login(LoginActivity.this, ApplicationController.getConfiguration(LoginActivity.this), bo);
                }
                return result;
            }
        });
    }

    /**
     * Called by LoginFragment when the login has succeeded.
     *
     * @return true when this screen returns to the screen that opened it, false when the caller
     * goes on to MainActivity
     */
    public boolean onLoginSuccess() {
        // Listeners are told of the new login status on both paths, before the branch.
        EventHandlerManager.getInstance().notifyLoginStatusChanged();
        if (isStartLogin()) {
            return false;
        }
        Intent data = new Intent();
        // The intent's data URI is handed back unchanged, so the opening screen gets back the URI
        // it sent.
        data.setData(getIntent().getData());
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    /**
     * Opened from a screen, back closes the form instead of going to the guide.
     */
    @Override
    public void onBackPressed() {
        if (isStartLogin()) {
            super.onBackPressed();
        } else {
            // Ends with RESULT_CANCELED so the opening screen can tell a dismissed form from a
            // login.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
