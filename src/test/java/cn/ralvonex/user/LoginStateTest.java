/*
 * Checks the login path against StubServer. A wrong password gives an answer that is not
 * successful. The right one gives a User whose name, login id and cookie expiry are checked. That
 * User, stored as the login user through LoginUserManager, reads back from the app's configuration
 * with the same login id and cookie. The server is started once for the class and stopped after
 * all its tests.
 */
package cn.ralvonex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.mvp.model.http.HttpHelperImpl;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The login state: the server's login answer parsed into a User, kept as the login user, read back. */
public class LoginStateTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // One server on StubServer.DEFAULT_PORT serves every test in the class; down stops it once
        // all have run.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aLoginIsParsedKeptAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ClientRecvObject refused = new HttpHelperImpl(context).login("bob", "wrong");
        // A known name with a wrong password must be refused before the right password is tried.
        assertFalse(refused.isSuccess());

        ClientRecvObject result = new HttpHelperImpl(context).login("bob", "bob123");
        assertTrue(result.isSuccess());
        // A successful answer carries the parsed User as its client data; anything else there
        // fails the test with a ClassCastException.
        User user = (User) result.getClientData();
        assertEquals("bob", user.getUserName());
        assertEquals(100002, user.getLoginId());
        // The cookie answered at login must carry an et time still in the future (see
        // UserCookieUtilTest).
        assertFalse(UserCookieUtil.isCookieExpired(user));

        ConfigurationEx configuration = ApplicationController.getConfiguration(context);
        // After storing, isLogined must be true, and the kept User must match on login id and
        // cookie; no other field is compared.
        LoginUserManager.setLoginUser(configuration, user);
        assertTrue(LoginUserManager.isLogined(configuration));
        User kept = configuration.getLoginUser();
        assertNotNull(kept);
        assertEquals(user.getLoginId(), kept.getLoginId());
        assertEquals(user.getCookie(), kept.getCookie());
    }
}
