/*
 * Robolectric tests of the account switcher and the set-main-account screen, run against a stub
 * server that starts once for the class and stops after it. Each test signs accounts in through
 * SignedIn and arranges the stored accounts with UserDBDataManager. It then builds the screen,
 * clicks through it, and checks the list rows, the activity's result and the login user name held
 * in the application configuration. Server state is shared by all tests, so the second test puts
 * bob's password back in a finally block.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserAccount;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.data.UserDBDataManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.user.LoginUserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account switch (from the My and Discover tabs): the accounts of this device; one is deleted, another logged in. */
public class AccountSwitchTest extends AppTestBase {

    /**
     * Runs before any test, because every screen here loads or logs in against the stub server on
     * its default port.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Renders every adapter position as one space-separated, trimmed string, so a whole list can
     * be checked in one assertion. UserStoreBo and UserAccount items show their user name, and any
     * other item shows its toString in brackets. For example, two logged-in accounts, a second
     * label and carol give "[account logined] alice bob [account nologined] carol".
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            out.append(item instanceof UserStoreBo ? ((UserStoreBo) item).getUserName()
                    : item instanceof UserAccount ? ((UserAccount) item).getUserName() : "[" + item + "]").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void anAccountIsDeletedAndAnotherLoggedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // carol's session ended with a password change: her account stays known, as WebViewActivity keeps it
        User carol = SignedIn.as("carol", "carol123");
        // Removing carol and re-adding her as a UserAccount keeps her on the device without a
        // session, which puts her under the second label.
        UserDBDataManager.removeUser(app, "carol");
        UserDBDataManager.addUserAccount(app, carol);
        SignedIn.as("bob", "bob123");
        SignedIn.as("alice", "alice123");

        AccountManagementActivity screen = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        System.out.println(Screens.describe(screen));
        // The five positions are: label 0, alice 1, bob 2, label 3, carol 4. That is why carol's
        // delete button is fetched from position 4 and bob is tapped at position 2.
        assertEquals("[account logined] alice bob [account nologined] carol", rows(list));

        // carol's delete button
        list.getAdapter().getView(4, null, list).findViewById(R.id.right_view).performClick();
        // With carol gone, no account lacks a session, so the second label is dropped along with
        // her.
        assertEquals("[account logined] alice bob", rows(list));

        // a tap on bob logs him in with his saved session
        list.performItemClick(null, 2, 2);
        // The login runs after the click, so the test settles before checking that the screen
        // finished.
        Screens.settle(3000);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Success shows up as bob being the configuration's login user, besides the RESULT_OK
        // handed to the caller.
        assertEquals("bob", LoginUserManager.getLoginUserName(ApplicationController.getConfiguration(app)));
    }

    @Test
    public void settingAsMainAnAccountWhoseLoginFailsChangesNothingForTheCaller() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignedIn.as("bob", "bob123");
        SignedIn.as("alice", "alice123");
        // bob's password was changed elsewhere: his saved login no longer works
        StubServer.state().users().changePassword(StubServer.state().users().byName("bob"), "bob456");
        try {
            UserStoreBo bob = null;
            // Keeps the last stored entry named bob. If none is stored, bob stays null and the
            // screen gets a null extra.
            for (UserStoreBo kept : UserDBDataManager.getUserList(app)) {
                if ("bob".equals(kept.getUserName())) {
                    bob = kept;
                }
            }
            // as AccountManagementActivity opens it for bob's row
            SetMainAccountActivity screen = Robolectric.buildActivity(SetMainAccountActivity.class,
                    new Intent(app, SetMainAccountActivity.class).putExtra(SetMainAccountActivity.IN_PARAM_USER, bob)).setup().get();
            screen.findViewById(R.id.finish).performClick();
            Screens.settle(3000);
            // The failed login leaves alice as the current user.
            assertEquals("alice", LoginUserManager.getLoginUserName(ApplicationController.getConfiguration(app)));
            // the server's refusal, shown once
            assertEquals(1, ShadowToast.shownToastCount());
            // Backing out after the failure finishes the screen with RESULT_CANCELED, so the
            // caller sees no switch.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        } finally {
            // Runs even when an assertion fails, since later tests sign bob in with his original
            // password.
            StubServer.state().users().changePassword(StubServer.state().users().byName("bob"), "bob123");
        }
    }
}
