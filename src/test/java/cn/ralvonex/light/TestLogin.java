/*
 * Signs a user in or out programmatically, following the same steps as the login screen: a server
 * login through the HTTP helper, then storing the user. attempt exposes the raw answer for tests
 * that expect a refusal, and logIn throws when the login is refused. logOut clears both the stored
 * login and the static current user, because app state survives from one test to the next.
 */
package cn.ralvonex.light;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.mvp.model.http.HttpHelperImpl;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.user.LoginUserManager;

import java.util.Date;

/** Logs a user in as LoginActivity does on a successful login (HttpHelperImpl.login, then UserUtils.login). */
public final class TestLogin {

    private TestLogin() {
    }

    /**
     * Returns whatever the helper returns, including null when no answer came.
     */
    public static ClientRecvObject attempt(Context context, String name, String password) {
        return new HttpHelperImpl(context).login(name, password);
    }

    public static User logIn(Context context, String name, String password) {
        ClientRecvObject result = attempt(context, name, password);
        // Only success is checked here, so client data that is not a User would make the cast
        // below throw a ClassCastException.
        if (result == null || !result.isSuccess()) {
            throw new AssertionError("login of " + name + " refused: "
                    + (result == null ? "no answer" : result.getErrorCode() + " " + result.getMessage()));
        }
        User user = (User) result.getClientData();
        user.setLastLoginTime(new Date());
        // The same type and timestamp as the login screen sets, so code that reads them treats
        // this as an ordinary login.
        user.setUserType(User.USER_NOSSO_TYPE);
        Global.UserInfo.CurrentUser = user;
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        UserUtils.login(context, ApplicationController.getConfiguration(context), bo);
        return user;
    }

    /** No one logged in, as after the app's logout (the app's state outlives a Robolectric test). */
    public static void logOut(Context context) {
        // The persisted login is cleared first, then the in-memory user.
        LoginUserManager.logout(ApplicationController.getConfiguration(context));
        Global.UserInfo.CurrentUser = null;
    }
}
