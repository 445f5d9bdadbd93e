/*
 * Drives the registration, password and mobile-binding screens under Robolectric against a local
 * stub server that runs for the whole class. Each test first logs out or signs in. It then builds
 * every next screen from the intent the previous one started, which Screens.awaitStarted returns,
 * so screens are chained by intent rather than by real navigation. The device-held password is
 * read and overwritten in the users table of CountryCodeContentProvider through keptPassword and
 * keepPassword, which lets a test make the old password wrong and then right again. Submissions do
 * their work in the background, so each click is followed by Screens.settle before its result is
 * checked.
 */
package cn.ralvonex.light.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.register.data.local.CountryCodeContentProvider;
import cn.ralvonex.light.ui.AccountActivity;
import cn.ralvonex.light.util.CheckActivedUtils;
import cn.ralvonex.light.ui.SettingActivity;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.view.SettingItemView;
import cn.ralvonex.stub.server.ServerSide;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.CompressEncrypt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J06 account security. An account registered by SMS code alone gets a password the device makes up and keeps in its
 * accounts table; the password screen (PasswordSetActivity, as UpdatePersonInfoActivity opens it) changes it with that
 * kept one as the old password: the server refuses a wrong old password, and the new one logs in afterwards. The
 * account screen of the settings opens the web page for a password change. Binding a mobile (the dialog that asks
 * for it): a bound number is checked by a code sent to it; an account without one goes on to give a number.
 */
public class AccountSecurityTest extends AppTestBase {

    /**
     * Starts the stub server once before any test, since every screen here sends its requests to
     * it.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Stops the server after the last test. Its state therefore carries over between tests of this
     * class, which is why each registration test uses its own mobile number and uuid.
     */
    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Reads the password column of the row with that user name and returns null when no row
     * matches; the first test relies on that null to show the old password was removed. The cursor
     * is closed in finally, so it is released even if the read fails.
     */
    private static String keptPassword(Application app, String userName) {
        Cursor cursor = app.getContentResolver().query(CountryCodeContentProvider.CONTENT_USERS, new String[]{"password"},
                "username=?", new String[]{userName}, null);
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Overwrites the password of the rows with that user name. The column holds the encrypted
     * form, so callers pass a value already run through CompressEncrypt.encrypthexstring or one
     * read back by keptPassword.
     */
    private static void keepPassword(Application app, String userName, String dPassword) {
        ContentValues values = new ContentValues();
        values.put("password", dPassword);
        app.getContentResolver().update(CountryCodeContentProvider.CONTENT_USERS, values, "username=?", new String[]{userName});
    }

    /**
     * Returns the text of the id_message view, where the password page shows both its own
     * validation errors and the server's refusal.
     */
    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_message)).getText().toString();
    }

    /**
     * Fills the password and repeat fields, clicks submit and waits 1500 ms for any request. It
     * returns the same screen so a call can wrap the activity build.
     */
    private static PasswordSetActivity submit(PasswordSetActivity screen, String password, String repeat) throws Exception {
        ((EditText) screen.findViewById(R.id.id_password_set_password)).setText(password);
        ((EditText) screen.findViewById(R.id.id_password_re_set_password)).setText(repeat);
        screen.findViewById(R.id.id_password_set_submit).performClick();
        Screens.settle(1500);
        return screen;
    }

    /**
     * Registers a new account by SMS code, then takes the password page through two local
     * refusals, a server refusal of a wrong old password, and finally a success.
     */
    @Test
    public void aRegisteredAccountChangesItsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestLogin.logOut(app);
        // This number differs from the one in the other registration test because server state
        // persists across the class.
        String mobile = "13955556666";
        Intent start = new Intent(app, SendSMSCodeActivity.class);
        start.putExtra("uuid", "account-test");
        start.putExtra("countryCode", "86");
        start.putExtra("mobileNumber", mobile);
        start.putExtra("type_key", 1);
        SendSMSCodeActivity send = Robolectric.buildActivity(SendSMSCodeActivity.class, start).setup().get();
        Screens.settle(1500);
        ((EditText) send.findViewById(R.id.send_sms_code_captcha)).setText(ServerSide.sms(mobile));
        send.findViewById(R.id.send_sms_code_submit).performClick();
        // Registration has succeeded only if the person-info screen starts within 10 s; its
        // started intent is then used to build it.
        UpdatePersonInfoActivity info = Robolectric.buildActivity(UpdatePersonInfoActivity.class,
                Screens.awaitStarted(UpdatePersonInfoActivity.class, 10000)).setup().get();
        User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(app));
        assertNotNull("the new account is logged in", user);
        String name = user.getUserName();
        String kept = keptPassword(app, name);
        // Registration by SMS code alone must have left a device-made password in the users table;
        // it is kept so it can be restored later.
        assertNotNull("the made-up password is kept", kept);

        // goPwdSetPage starts the password page, and the test builds that page from the intent it
        // started.
        info.goPwdSetPage();
        PasswordSetActivity screen = Robolectric.buildActivity(PasswordSetActivity.class,
                Screens.awaitStarted(PasswordSetActivity.class, 2000)).setup().get();
        assertEquals(name, ((TextView) screen.findViewById(R.id.id_password_set_username)).getText().toString());

        // A password made only of lower-case letters is refused on the device before any request
        // is made.
        submit(screen, "abcdefg", "abcdefg");
        assertEquals(screen.getString(R.string.password_not_only_small_cap), message(screen));
        // A repeat that differs by one character is refused locally for not matching.
        submit(screen, "Sun7moon9", "Sun7moon8");
        assertEquals(screen.getString(R.string.passwords_not_match), message(screen));

        // Stores the encrypted form of a different password, so the old password the page sends is
        // wrong.
        keepPassword(app, name, CompressEncrypt.encrypthexstring("Not4theone"));
        submit(screen, "Sun7moon9", "Sun7moon9");
        // The server's refusal text is shown. The page stays open, and the new password must not
        // log in, which proves nothing was changed.
        assertEquals("原密码错误", message(screen));
        assertTrue(!screen.isFinishing());
        assertTrue(!TestLogin.attempt(screen, name, "Sun7moon9").isSuccess());

        // Restores the real kept password. The same submit must now finish the page, log in with
        // the new password, and remove the stored one, so keptPassword returns null.
        keepPassword(app, name, kept);
        submit(screen, "Sun7moon9", "Sun7moon9");
        assertTrue(screen.isFinishing());
        assertTrue(TestLogin.attempt(screen, name, "Sun7moon9").isSuccess());
        assertEquals("the old one is dropped", null, keptPassword(app, name));
    }

    /**
     * Covers the password page opened with only a login name and no logged-in session: it must log
     * in with the kept password before it can change it.
     */
    @Test
    public void aPasswordChangeWithoutACookieLogsInWithTheKeptPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestLogin.logOut(app);
        String mobile = "13955557777";
        Intent start = new Intent(app, SendSMSCodeActivity.class);
        start.putExtra("uuid", "account-test-2");
        start.putExtra("countryCode", "86");
        start.putExtra("mobileNumber", mobile);
        start.putExtra("type_key", 1);
        SendSMSCodeActivity send = Robolectric.buildActivity(SendSMSCodeActivity.class, start).setup().get();
        Screens.settle(1500);
        ((EditText) send.findViewById(R.id.send_sms_code_captcha)).setText(ServerSide.sms(mobile));
        send.findViewById(R.id.send_sms_code_submit).performClick();
        Screens.awaitStarted(UpdatePersonInfoActivity.class, 10000);
        String name = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(app)).getUserName();

        // the password page opened with the name alone: the case logs in first
        Intent update = new Intent(app, PasswordSetActivity.class);
        // UPDATE with loginName only, the same extras the masking test uses.
        update.putExtra("type", PasswordSetActivity.Type.UPDATE);
        update.putExtra("loginName", name);
        PasswordSetActivity screen = submit(Robolectric.buildActivity(PasswordSetActivity.class, update).setup().get(),
                "Sun7moon9", "Sun7moon9");
        // The page's message serves as the failure text, so a refusal shows its reason.
        assertTrue(message(screen), screen.isFinishing());
        assertTrue(TestLogin.attempt(screen, name, "Sun7moon9").isSuccess());
    }

    /**
     * Needs no server. Each click of the toggle flips the password field between the
     * visible-password and password input types, so two clicks must bring back masking.
     */
    @Test
    public void theShownPasswordCanBeMaskedAgain() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordSetActivity.class);
        start.putExtra("type", PasswordSetActivity.Type.UPDATE);
        start.putExtra("loginName", "alice");
        PasswordSetActivity screen = Robolectric.buildActivity(PasswordSetActivity.class, start).setup().get();
        EditText password = screen.findViewById(R.id.id_password_set_password);
        screen.findViewById(R.id.id_password_set_input_type).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        screen.findViewById(R.id.id_password_set_input_type).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Logs in, opens settings through ActivityBuilder, finds the account row by its label, and
     * checks that the change-password item starts the web screen with the password page address
     * and the CHANGEPASSWORD type.
     */
    @Test
    public void theAccountScreenOpensThePasswordPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showOptionActivity(host);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Screens.awaitStarted(SettingActivity.class, 2000)).setup().get();
        SettingItemView accountItem = null;
        // A breadth-first walk of the settings window. It stops at the first SettingItemView whose
        // name label equals the my-account string and queues the children of every other
        // ViewGroup; the result stays null if no row matches.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(settings.getWindow().getDecorView());
        while (!views.isEmpty() && accountItem == null) {
            android.view.View v = views.poll();
            if (v instanceof SettingItemView && settings.getString(R.string.myaccount)
                    .contentEquals(((TextView) v.findViewById(R.id.settingitemname)).getText())) {
                accountItem = (SettingItemView) v;
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        assertNotNull(accountItem);
        accountItem.performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                Screens.awaitStarted(AccountActivity.class, 2000)).setup().get();
        account.findViewById(R.id.tv_change_password).performClick();
        Intent web = Screens.awaitStarted(WebViewActivity.class, 2000);
        assertEquals("https://passport.forum.example/m/safe/password.do?f=a", web.getStringExtra("constant_webview_url"));
        assertEquals(WebViewActivity.WebViewEnum.CHANGEPASSWORD.value(), web.getIntExtra("constant_webview_type", -1));
    }

    /**
     * First, a signed-in account with a bound mobile must confirm a code sent to that number.
     * Second, an account without one must be sent to the register screen to give a number.
     */
    @Test
    public void theBoundMobileIsCheckedByACodeSentToIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, "alice", "alice123");
        // Shows the bind-phone dialog and clicks its button2, which must start the SMS screen in
        // validate mode.
        CheckActivedUtils.showBindPhoneDialog(host);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Intent check = Screens.awaitStarted(SendSMSCodeActivity.class, 5000);
        assertEquals("validate", check.getStringExtra("mobile_binding_type"));
        SendSMSCodeActivity send = Robolectric.buildActivity(SendSMSCodeActivity.class, check).setup().get();
        Screens.settle(1500);
        // Fetches the code the stub server sent to the bound number; the assertion requires that
        // one was sent.
        String code = ServerSide.sms("13800000001");
        assertNotNull("a code went to the bound number", code);

        ((EditText) send.findViewById(R.id.send_sms_code_captcha)).setText(code.equals("000000") ? "111111" : "000000");
        send.findViewById(R.id.send_sms_code_submit).performClick();
        Screens.settle(1500);
        // A wrong code must leave the screen open; the real code must then finish it.
        assertTrue("a wrong code is refused", !send.isFinishing());
        ((EditText) send.findViewById(R.id.send_sms_code_captcha)).setText(code);
        send.findViewById(R.id.send_sms_code_submit).performClick();
        Screens.settle(1500);
        assertTrue(send.isFinishing());

        // an account without a number is sent to give one
        TestLogin.logIn(host, "dave", "dave123");
        CheckActivedUtils.showBindPhoneDialog(host);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // The second account has no number, so the dialog must start RegisterActivity in open mode
        // with type_key 4.
        Intent open = Screens.awaitStarted(cn.ralvonex.light.ui.RegisterActivity.class, 5000);
        assertEquals("open", open.getStringExtra("mobile_binding_type"));
        assertEquals(4, open.getIntExtra("type_key", 0));
    }
}
