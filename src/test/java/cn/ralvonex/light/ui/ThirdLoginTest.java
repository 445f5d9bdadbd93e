package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.sso.QQAuthActivity;
import cn.ralvonex.sso.SinaWBAuthActivity;
import cn.ralvonex.sso.util.AccessTokenKeeper;
import cn.ralvonex.sso.util.SinaWeiboClient;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.user.LoginUserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * J06: the third-party logins of the SMS login screen. No QQ or Weibo client is here (their SDKs are stand-ins that
 * answer cancelled): the auth screen closes, the login screen says the login was cancelled and no one is logged in.
 * WeChat is not configured (no app key), which the screen reports as a failed authorisation.
 */
public class ThirdLoginTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static void assertNoOneLoggedIn(Activity activity) {
        assertNull(LoginUserManager.getLoginUser(ApplicationController.getConfiguration(activity)));
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_message)).getText().toString();
    }

    @Test
    public void qqAndWeiboLoginsAnswerCancelled() throws Exception {
        TestLogin.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();

        sms.findViewById(R.id.ib_qq_login).performClick();
        QQAuthActivity qq = Robolectric.buildActivity(QQAuthActivity.class,
                Screens.awaitStarted(QQAuthActivity.class, 2000)).setup().get();
        Screens.settle(500);
        assertTrue(qq.isFinishing());
        assertEquals(sms.getString(R.string.auth_cancel), message(sms));
        assertFalse(sms.isFinishing());
        assertNoOneLoggedIn(sms);

        ((TextView) sms.findViewById(R.id.id_message)).setText("");
        sms.findViewById(R.id.ib_weibo_login).performClick();
        SinaWBAuthActivity weibo = Robolectric.buildActivity(SinaWBAuthActivity.class,
                Screens.awaitStarted(SinaWBAuthActivity.class, 2000)).setup().get();
        Screens.settle(500);
        assertTrue(weibo.isFinishing());
        assertEquals(sms.getString(R.string.auth_cancel), message(sms));
        assertNoOneLoggedIn(sms);

        sms.findViewById(R.id.ib_wechat_login).performClick();
        Screens.settle(500);
        assertEquals(sms.getString(R.string.auth_failed), message(sms));
        assertFalse(sms.isFinishing());
        assertNoOneLoggedIn(sms);
    }

    @Test
    public void aCompletedWeiboAuthorisationLogsInWithTheServer() throws Exception {
        TestLogin.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        sms.findViewById(R.id.ib_weibo_login).performClick();
        Screens.awaitStarted(SinaWBAuthActivity.class, 2000);
        // what the auth screen does when Weibo grants a token: keep it, then report completion
        Oauth2AccessToken token = new Oauth2AccessToken("weibo-token", "3600");
        token.setUid("10001");
        AccessTokenKeeper.writeAccessToken(sms, token);
        SinaWeiboClient.getInstance().getAuthListener().onComplete();

        // the server logs the Weibo user in and the screen closes with it
        Screens.settleUntil(sms::isFinishing, 20000);
        assertTrue(sms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals("sinaweibo_10001",
                LoginUserManager.getLoginUser(ApplicationController.getConfiguration(sms)).getUserName());
    }
}
