/*
 * Performs a real login against the running server and then stores the returned user as both the
 * in-memory current user and the persisted login, so screens that need a signed-in user can open
 * directly.
 */
package cn.ralvonex.light;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.mvp.model.http.HttpHelperImpl;
import cn.ralvonex.light.user.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Logs a user in as the login screen (ui.LoginActivity) does: the server's login, then the user kept as current. */
public final class SignedIn {

    private SignedIn() {
    }

    public static User as(String name, String password) {
        Context context = RuntimeEnvironment.getApplication();
        ClientRecvObject result = new HttpHelperImpl(context).login(name, password);
        // The failure message carries the server's code, message and data, so a refused login
        // shows why. The instanceof check also protects the cast that follows.
        assertTrue("login as " + name + ": " + (result == null ? "no answer" : result.getErrorCode() + " " + result.getMessage() + " " + result.getClientData()), result != null && result.isSuccess() && result.getClientData() instanceof User);
        User user = (User) result.getClientData();
        user.setLastLoginTime(new Date());
        user.setUserType(User.USER_NOSSO_TYPE);
        // Both the static current user and the stored login record are set, because app code may
        // read either one.
        Global.UserInfo.CurrentUser = user;
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        UserUtils.login(context, ApplicationController.getConfiguration(context), bo);
        return user;
    }
}
