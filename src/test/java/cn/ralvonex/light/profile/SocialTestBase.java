package cn.ralvonex.light.profile;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The stand-in server for the social tests, and a login as LoginActivity keeps it. */
public abstract class SocialTestBase extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Logs in and keeps the user as LoginActivity's data manager does. */
    static User logIn(String name, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // UserConnector.login sends the password as typed (as AccountActivationActivity does); the login
        // screen's CompressEncrypt form is one the stand-in server does not read.
        ClientRecvObject result = UserConnector.login(app, name, password, null);
        assertTrue("login " + name + ": " + (result == null ? "no answer" : result.getErrorCode() + " " + result.getMessage()),
                result != null && result.isSuccess());
        User user = (User) result.getClientData();
        user.setLastLoginTime(new Date());
        user.setUserType(User.USER_NOSSO_TYPE);
        Global.UserInfo.CurrentUser = user;
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        UserUtils.login(app, ApplicationController.getConfiguration(app), bo);
        return user;
    }

    static User user(int id, String name) {
        User u = new User();
        u.setLoginId(id);
        u.setUserName(name);
        return u;
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The names a user list (friends, follows) shows, one a line. */
    static String names(ListView view) {
        StringBuilder names = new StringBuilder();
        for (RalvonexUserBo user : ListedItems.of(view, RalvonexUserBo.class)) {
            names.append(user.getName()).append('\n');
        }
        return names.toString();
    }
}
