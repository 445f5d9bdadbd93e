/*
 * Signs a user in for tests without passing through the login screen: it initialises MMKV, logs in
 * against the server through UserConnector and stores the result as a logged-in user, so screens
 * opened afterwards act for that account.
 */
package cn.ralvonex.light.ui;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.network.UserConnector;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** After the start (MMKV set up), logs a user in against the server and keeps the login as LoginActivity keeps it after a login. */
public final class SignInForTests {

    private SignInForTests() {
    }

    /**
     * Each call replaces the current user, so tests switch accounts by calling it again.
     */
    public static void as(String name, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the splash sets up MMKV at every start, before any screen behind it opens
        MMKV.initialize(app);
        // as LoadDataAsyncTask logs in again (the password as typed)
        ClientRecvObject result = UserConnector.login(app, name, password, null);
        // A null result, a failure or data that is not a User fails the test here, with the
        // server's message, rather than on a later screen.
        if (result == null || !result.isSuccess() || !(result.getClientData() instanceof User)) {
            throw new AssertionError("login as " + name + " failed: " + (result == null ? null : result.getMessage()));
        }
        User user = (User) result.getClientData();
        // The login time and user type are set before the user is stored, so both the global
        // CurrentUser and the stored record carry them.
        user.setLastLoginTime(new Date());
        user.setUserType(User.USER_NOSSO_TYPE);
        Global.UserInfo.CurrentUser = user;
        // The stored record repeats the user's name and login time alongside the user itself.
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        UserUtils.login(app, ApplicationController.getConfiguration(app), bo);
    }
}
