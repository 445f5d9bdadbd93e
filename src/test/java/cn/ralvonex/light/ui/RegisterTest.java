/*
 * Exercises the registration, forgotten-password and SMS-login screens under Robolectric against a
 * local stub server that is started once for the class and stopped after it. Each test builds a
 * screen, types into its fields and clicks, then waits with Screens.settle or Screens.awaitStarted
 * so the background requests to the stub can answer before anything is asserted. SMS and picture
 * codes are read back from the server through ServerSide, so no code is ever guessed. Outcomes are
 * checked with TestLogin.attempt against the same server, which proves what the server stored and
 * not only what the screen shows.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserRegCode;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.light.register.ForgetPasswordActivity;
import cn.ralvonex.light.register.PasswordResetActivity;
import cn.ralvonex.stub.server.ServerSide;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * J06: registering by mobile number and SMS code (RegisterActivity), after which the new user can log in;
 * a forgotten password set anew by SMS code (ForgetPasswordActivity, PasswordResetActivity); logging in by SMS code
 * (SmsLoginActivity).
 */
public class RegisterTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // Every screen in these tests talks to this server on DEFAULT_PORT, so it must be up
        // before the first test builds an activity; each registering test uses its own number and
        // user name so they cannot collide if server state carries over between tests.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        // Stopping after the last test frees the port for the next test class, which starts its
        // own server.
        StubServer.stop();
    }

    /**
     * Opens the screen the way the app does, through ActivityBuilder from a bare host activity,
     * then builds RegisterActivity from the very intent that was fired, so any extras the builder
     * adds reach the screen; awaitStarted waits up to 2000 ms for that intent.
     */
    private static RegisterActivity openRegister() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showUserCompleteRegisterActivity(host);
        Intent intent = Screens.awaitStarted(RegisterActivity.class, 2000);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Gives the screen's first load time to finish before callers look for its fields.
        Screens.settle(1000);
        return register;
    }

    /** Types the number, asks for a code, types the given code and presses next. */
    private static void sendAndEnterCode(RegisterActivity register, String mobile, String code) throws Exception {
        ((EditText) register.findViewById(R.id.phone_number_et)).setText(mobile);
        // Asks the server to send a code; the 1500 ms settle lets the server record it before
        // ServerSide.sms reads it back.
        register.findViewById(R.id.get_captcha_btn).performClick();
        Screens.settle(1500);
        ((EditText) register.findViewById(R.id.mm_number_et)).setText(code == null ? ServerSide.sms(mobile) : code);
        register.findViewById(R.id.next_btn).performClick();
        // After the code is checked, the screen either swaps in the account form or stays on the
        // number step; callers look for username_et to tell which.
        Screens.settle(1500);
    }

    @Test
    public void aNewUserRegisteredByMobileCanLogIn() throws Exception {
        // Registers a new account through every step and then proves on the server that its
        // password, and only that password, logs in.
        RegisterActivity register = openRegister();
        sendAndEnterCode(register, "13911112222", null);
        System.out.println(Screens.describe(register));
        EditText name = register.findViewById(R.id.username_et);
        // username_et exists only once a right code has moved the screen on; a null here means it
        // is still on the number step, as aWrongSmsCodeKeepsTheNumberStep asserts.
        assertNotNull("the account form follows a right code", name);

        name.setText("carol2026");
        ((EditText) register.findViewById(R.id.password_et)).setText("Sun7moon");
        // The picture code's key is kept only in the private field regCode, so it is read by
        // reflection to fetch the answer from the server; renaming that field breaks both
        // registration tests.
        Field field = RegisterActivity.class.getDeclaredField("regCode");
        field.setAccessible(true);
        UserRegCode regCode = (UserRegCode) field.get(register);
        assertNotNull("a picture code is loaded with the form", regCode);
        ((EditText) register.findViewById(R.id.piccode)).setText(ServerSide.picture(regCode.getKey()));
        // Sends the whole form: the user name, the password and the picture code answer.
        register.findViewById(R.id.finish_btn).performClick();

        // The avatar screen starting is the sign that registration went through; the 10 s wait
        // covers the register call and whatever follows it.
        Screens.awaitStarted(PersonalAvatarActivity.class, 10000);
        ClientRecvObject login = TestLogin.attempt(register, "carol2026", "Sun7moon");
        assertTrue(login.isSuccess());
        assertEquals("carol2026", ((User) login.getClientData()).getUserName());
        // A wrong password failing shows that the server stored the typed password and does not
        // accept any password.
        assertTrue(!TestLogin.attempt(register, "carol2026", "wrong-one").isSuccess());
    }

    @Test
    public void theAgreementStaysAcceptedWhenTheScreenIsRecreatedOnTheNumberStep() throws Exception {
        // The registration screen is started the same way as in openRegister, but its controller
        // is kept so the screen can be recreated.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showUserCompleteRegisterActivity(host);
        // Kept as a controller rather than an activity so that recreate() can run the destroy and
        // create lifecycle with saved state.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                Screens.awaitStarted(RegisterActivity.class, 2000)).setup();
        Screens.settle(1000);
        // turned, say, before the number is typed: the checked agreement box is on the next step all the same
        RegisterActivity register = controller.recreate().get();
        Screens.settle(1000);
        sendAndEnterCode(register, "13955556666", null);
        ((EditText) register.findViewById(R.id.username_et)).setText("dave2026");
        ((EditText) register.findViewById(R.id.password_et)).setText("Star8sky");
        Field field = RegisterActivity.class.getDeclaredField("regCode");
        field.setAccessible(true);
        ((EditText) register.findViewById(R.id.piccode)).setText(ServerSide.picture(((UserRegCode) field.get(register)).getKey()));
        register.findViewById(R.id.finish_btn).performClick();
        // A lost agreement flag makes finishing show the read_agreement toast, so the latest toast
        // must differ from it; no toast at all, where the latest text may be null, also passes.
        assertNotEquals(register.getString(R.string.read_agreement), ShadowToast.getTextOfLatestToast());
        Screens.awaitStarted(PersonalAvatarActivity.class, 10000);
        // The new account logging in proves that registration finished after the recreation.
        assertTrue(TestLogin.attempt(register, "dave2026", "Star8sky").isSuccess());
    }

    @Test
    public void aWrongSmsCodeKeepsTheNumberStep() throws Exception {
        // A wrong code must leave the screen on its first step.
        RegisterActivity register = openRegister();
        sendAndEnterCode(register, "13933334444", "000000x");
        // No account form and a still-visible number layout together show the wrong code was
        // refused.
        assertNull(register.findViewById(R.id.username_et));
        assertEquals(View.VISIBLE, register.findViewById(R.id.number_layout).getVisibility());
    }

    @Test
    public void theForgottenPasswordPageMayBeLeftWhileItsCodeIsSent() throws Exception {
        // The controller, not just the activity, is kept so the page can be torn down.
        org.robolectric.android.controller.ActivityController<ForgetPasswordActivity> page =
                Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ((EditText) page.get().findViewById(R.id.id_phone)).setText("13800000004");
        page.get().findViewById(R.id.tv_get_sms_code).performClick();
        // The page is destroyed while its code request is still pending; the settle after it lets
        // that request finish with no activity left, and the test fails if that throws.
        page.pause().stop().destroy();
        Screens.settle(1500);
        // A code stored for the number proves the request reached the server although its page was
        // gone.
        assertNotNull("the code was sent", ServerSide.sms("13800000004"));
    }

    @Test
    public void aForgottenPasswordIsSetAnewBySmsCode() throws Exception {
        // Resets the password of the account bound to this number, checking first that mismatched
        // entries change nothing.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.id_phone)).setText("13800000003");
        forget.findViewById(R.id.tv_get_sms_code).performClick();
        Screens.settle(1500);
        ((EditText) forget.findViewById(R.id.id_sms_code)).setText(ServerSide.sms("13800000003"));
        forget.findViewById(R.id.id_next_step).performClick();

        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                Screens.awaitStarted(PasswordResetActivity.class, 10000)).setup().get();
        System.out.println(Screens.describe(reset));
        // The reset screen shows the user name of the account the verified number belongs to.
        assertEquals("carol", ((android.widget.TextView) reset.findViewById(R.id.user_name)).getText().toString());
        ((EditText) reset.findViewById(R.id.edt_new_pwd)).setText("Rain4fall");
        ((EditText) reset.findViewById(R.id.edt_confirm_pwd)).setText("Rain4fal");
        reset.findViewById(R.id.id_finish).performClick();
        Screens.settle(1000);
        // The old password still working shows that the mismatched pair was never sent to the
        // server.
        assertTrue("mismatched passwords are not sent", TestLogin.attempt(reset, "carol", "carol123").isSuccess());
        // The mismatch is reported in id_message, using the screen's own string.
        assertEquals(reset.getString(R.string.passwords_not_match),
                ((android.widget.TextView) reset.findViewById(R.id.id_message)).getText().toString());

        ((EditText) reset.findViewById(R.id.edt_confirm_pwd)).setText("Rain4fall");
        reset.findViewById(R.id.id_finish).performClick();
        // 3000 ms covers the reset request and the screen finishing on success.
        Screens.settle(3000);
        assertTrue(reset.isFinishing());
        assertTrue(TestLogin.attempt(reset, "carol", "Rain4fall").isSuccess());
        // The old password must now fail, so the server replaced it and did not add a second one.
        assertTrue(!TestLogin.attempt(reset, "carol", "carol123").isSuccess());
    }

    @Test
    public void anSmsCodeLogsInTheAccountOfTheNumber() throws Exception {
        // Logs out first so the final user-name check can only pass through the SMS login itself.
        TestLogin.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        ((EditText) sms.findViewById(R.id.id_mobile_number)).setText("13800000001");
        sms.findViewById(R.id.tv_get_sms_code).performClick();
        Screens.settle(1500);
        ((EditText) sms.findViewById(R.id.id_sms_code)).setText(ServerSide.sms("13800000001"));
        sms.findViewById(R.id.id_next_step).performClick();
        // Waits for the login call; on success the screen finishes itself.
        Screens.settle(3000);
        System.out.println(Screens.describe(sms));
        assertTrue(sms.isFinishing());
        // The logged-in name comes from the account bound to the number, read from the stored
        // configuration.
        assertEquals("alice", LoginUserManager.getLoginUserName(ApplicationController.getConfiguration(sms)));
    }
}
