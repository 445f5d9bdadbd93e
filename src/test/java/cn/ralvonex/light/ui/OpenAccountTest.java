/*
 * Checks the coin account opening screen against the stub server. The test looks up the code on
 * the picture through ServerSide by the picture's key, so it can type either a wrong code or the
 * real one. A refused submit must leave the screen open, store no pay password and show a new
 * picture. An accepted submit must close the screen with RESULT_OK, store the password, and leave
 * the email readable through TybConnector. A second test checks that the agreement text carries
 * exactly one link, and that it spans the agreement string.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.TybAccountInfoBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.network.TybConnector;
import cn.ralvonex.stub.server.ServerSide;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.WalletSide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J15: opening the coin account (email, pay password, picture code): a wrong picture code is refused; the account opened is the server's when read again. */
public class OpenAccountTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Replaces the whole text of the EditText with that id.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void theAccountIsOpenedWithTheRightPictureCodeOnly() throws Exception {
        SignInForTests.as("bob", "bob123");
        // bob is the signed-in user object, and it is also the one passed to the screen as its
        // "constant_data" extra.
        User bob = Global.UserInfo.CurrentUser;
        // as ActivityBuilder.showOpenAccountActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenAccountActivity.class).putExtra("constant_data", bob);
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        Screens.settle(2000);
        // regCode is read straight from the activity. Its key is what ServerSide.picture turns
        // into the code the picture shows.
        assertNotNull("no picture code", open.regCode);
        String firstKey = open.regCode.getKey();
        String real = ServerSide.picture(firstKey);
        type(open, R.id.editTextEmail, "bob@mail.example");
        type(open, R.id.editTextPassword, "coins123");
        type(open, R.id.editTextPasswordConfirm, "coins123");
        // Any code but the real one counts as wrong. "0000" is typed unless it is the real code,
        // in which case "1111" is typed; for example, a real "0000" gives "1111" and a real "5821"
        // gives "0000".
        type(open, R.id.piccode, "0000".equals(real) ? "1111" : "0000");
        open.findViewById(R.id.btnSubmit).performClick();
        Screens.settle(2000);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(open.isFinishing());
        // A null password shows that the wallet side stored nothing for bob after the refused
        // submit.
        assertNull(WalletSide.password(bob.getLoginId()));
        // a refused code is replaced by a new picture
        assertNotEquals(firstKey, open.regCode.getKey());

        // The code is looked up again from the new key, because the first picture's code no longer
        // applies.
        type(open, R.id.piccode, ServerSide.picture(open.regCode.getKey()));
        open.findViewById(R.id.btnSubmit).performClick();
        Screens.settle(2000);
        assertEquals(open.getString(R.string.open_account_success), ShadowToast.getTextOfLatestToast());
        assertTrue(open.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(open).getResultCode());
        assertEquals("coins123", WalletSide.password(bob.getLoginId()));
        // Reading the account back through the connector shows the email was stored on the server
        // and is not just held on the screen.
        ClientRecvObject account = TybConnector.getTybAccountInfo(open, bob);
        assertTrue(account.isSuccess());
        assertEquals("bob@mail.example", ((TybAccountInfoBo) account.getClientData()).getTybEmail());
    }

    @Test
    public void theAgreementTextLinksToTheAgreement() throws Exception {
        SignInForTests.as("bob", "bob123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenAccountActivity.class).putExtra("constant_data", Global.UserInfo.CurrentUser);
        OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        CharSequence text = ((TextView) open.findViewById(R.id.agreementtext)).getText();
        // Collects every URLSpan over the whole text; exactly one must exist, and the text under
        // it must equal tyb_agreementtext2.
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(open.getString(R.string.tyb_agreementtext2),
                text.subSequence(((Spanned) text).getSpanStart(links[0]), ((Spanned) text).getSpanEnd(links[0])).toString());
    }
}
