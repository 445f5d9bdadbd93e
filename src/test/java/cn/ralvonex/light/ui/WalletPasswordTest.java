/*
 * Drives the wallet password screens against the server started for this class and checks the
 * password and email the server records through WalletSide, not only what the screens show. Each
 * test signs a user in, opens a screen with open, asks for an SMS code, reads that code back from
 * WalletSide by the user's login id, fills the fields with type and submits. The first test must
 * run its steps in order: setting the password, a refused change, then an accepted change, because
 * each step is checked against the password the step before left on the server. The second test
 * resets another user's password with the SMS code alone.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.util.WalletHelper;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.WalletSide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15: the wallet password is set with the SMS code the server sent and kept by the server; a change with a wrong old password is refused; a forgotten one is reset with the SMS code. */
public class WalletPasswordTest extends AppTestBase {

    /**
     * The server runs once for the whole class, so what one test stores on it stays for the next;
     * the two tests sign in as different users and do not meet.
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
     * Sets the text directly, with no key events; an id whose view is not an EditText fails with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // The explicit intent names the screen class itself; setup() runs create, start and
        // resume, so the screen is shown when it is returned.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void theServerKeepsTheWalletPasswordAndRefusesAWrongOne() throws Exception {
        SignInForTests.as("alice", "alice123");
        // The login id read right after signing in is the key for every WalletSide lookup below.
        int alice = Global.UserInfo.CurrentUser.getLoginId();

        // as MyWalletActivity opens it when no wallet password is set
        WalletPwSettingActivity set = open(WalletPwSettingActivity.class);
        // The code must be requested before it is read; if no code has reached the server by the
        // time it is read, smsCode gives null and the assertion names the cause.
        set.findViewById(R.id.get_mobilecode_btn).performClick();
        Screens.settle(2000);
        String code = WalletSide.smsCode(alice);
        assertNotNull("no SMS code sent", code);
        type(set, R.id.email_edit, "alice@mail.example");
        type(set, R.id.new_pw_edit, "wallet42");
        type(set, R.id.confirm_pw_edit, "wallet42");
        type(set, R.id.mobile_code_edit, code);
        // The no-password box is checked before submitting, so the test pins down the screen's
        // default state.
        assertTrue(((CheckBox) set.findViewById(R.id.no_pw_checkbox)).isChecked());
        set.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        // The screen description is printed only to help diagnose a failure.
        System.out.println(Screens.describe(set));
        assertEquals(set.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("wallet42", WalletSide.password(alice));
        assertEquals("alice@mail.example", WalletSide.email(alice));
        // WalletHelper is checked as well, so the app's own flag agrees with what the server
        // stored.
        assertTrue(WalletHelper.getInstance().hasWalletPw());

        // a change with a wrong old password is refused, and the password stays
        WalletModifyPwActivity modify = open(WalletModifyPwActivity.class);
        type(modify, R.id.current_pw_edit, "wrong123");
        type(modify, R.id.new_pw_edit, "purse789");
        type(modify, R.id.confirm_pw_edit, "purse789");
        modify.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        // The refusal is compared with a literal text, not a resource; the screen stays open and
        // the stored password must still be the old one.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertEquals("wallet42", WalletSide.password(alice));

        // with the right one it changes
        type(modify, R.id.current_pw_edit, "wallet42");
        // Only the old password is retyped; the new and confirm fields still hold purse789 from
        // the refused attempt.
        modify.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        // Success is shown in a dialog, not a toast, so the latest dialog's decor view is searched
        // for the success string.
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(done);
        assertTrue(Screens.describe(done.getWindow().getDecorView()).contains(modify.getString(R.string.update_info_success)));
        assertEquals("purse789", WalletSide.password(alice));
    }

    @Test
    public void aForgottenWalletPasswordIsResetWithTheSmsCode() throws Exception {
        SignInForTests.as("bob", "bob123");
        int bob = Global.UserInfo.CurrentUser.getLoginId();

        // as the reward screen's "forgot password" opens it
        WalletFindPwByMobileActivity reset = open(WalletFindPwByMobileActivity.class);
        reset.findViewById(R.id.get_mobilecode_btn).performClick();
        Screens.settle(2000);
        String code = WalletSide.smsCode(bob);
        assertNotNull("no SMS code sent", code);
        type(reset, R.id.new_pw_edit, "coffer57");
        type(reset, R.id.confirm_pw_edit, "coffer57");
        type(reset, R.id.mobile_code_edit, code);
        reset.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        // The server's record is checked first; the dialog is not null-checked, so a missing
        // dialog ends the test with a NullPointerException.
        assertEquals("coffer57", WalletSide.password(bob));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(Screens.describe(done.getWindow().getDecorView()).contains(reset.getString(R.string.reward_findpwbymobile_success)));
    }
}
