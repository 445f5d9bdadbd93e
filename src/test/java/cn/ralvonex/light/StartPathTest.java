/*
 * Tests the first-run path end to end against the stub server, which is started once for the whole
 * class. Each step clicks a control and waits for the next activity's intent, then builds that
 * activity from the intent, as the system would. The screens' descriptions are printed along the
 * way. Because awaitStarted drains the started-activity queue, an empty queue after a refused
 * login means no new screen was opened.
 */
package cn.ralvonex.light;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.widget.AgreementPolicyRequestDialog;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher shows the privacy dialog on first run; agreeing leads through the splash to the
 * login screen; logging in as a user the server knows leads to the main screen. It prints what each screen
 * shows (README's start command runs it).
 */
public class StartPathTest extends AppTestBase {

    /**
     * Started once per class, so both tests share one server and whatever state it holds.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static LoginActivity openLoginThroughSplash() throws Exception {
        // setup runs create, start and resume, and on a first run that shows the agreement dialog.
        Robolectric.buildActivity(InitActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementPolicyRequestDialog);
        System.out.println("InitActivity shows its privacy dialog\n" + Screens.describe(dialog.getWindow().getDecorView()));
        // Agreeing is what lets the launcher start the splash.
        dialog.findViewById(R.id.positive_btn).performClick();

        Intent toSplash = Screens.awaitStarted(SplashActivity.class, 2000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        System.out.println(Screens.describe(splash));

        // The wait is longer here because the splash only moves on to login after its own work,
        // such as ad loading, is done.
        Intent toLogin = Screens.awaitStarted(LoginActivity.class, 20000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        System.out.println(Screens.describe(login));
        // The guide must be clicked before the form fields are used, and the 300 ms settle lets
        // the form appear.
        login.findViewById(R.id.login_guide).performClick();
        Screens.settle(300);
        return login;
    }

    /**
     * Only fills the form and clicks; callers decide how long to wait for the answer.
     */
    private static void logIn(LoginActivity login, String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        System.out.println(Screens.describe(login));
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void agreeingLeadsThroughSplashAndLoginToTheMainScreen() throws Exception {
        LoginActivity login = openLoginThroughSplash();

        // a wrong password is refused by the server: the form stays, nothing is opened
        logIn(login, "alice", "not-her-password");
        // This settle has to run longer than the server round trip, or the null check below would
        // pass before any answer arrived.
        Screens.settle(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());

        logIn(login, "alice", "alice123");
        Intent toMain = Screens.awaitStarted(MainActivity.class, 20000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Screens.settle(1500);
        System.out.println(Screens.describe(main));
        assertNotNull(main.getCurrentPage());
    }

    @Test
    public void theLoginFormStaysWhenTheLoginScreenIsRecreated() throws Exception {
        // Opens the login screen directly, without the launcher and splash.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        login.get().findViewById(R.id.login_guide).performClick();
        Screens.settle(300);
        // recreate destroys the activity and builds it again from saved state, so the check below
        // reads the new instance through login.get().
        login.recreate();
        Screens.settle(300);
        assertNotNull(login.get().findViewById(R.id.et_username));
    }
}
