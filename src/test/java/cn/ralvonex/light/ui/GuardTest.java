/*
 * Exercises the guard pages of one note: the guard list, the purchase screen reached from it, and
 * the author's claim. openGuard builds NoteGuardActivity with the extras the thread menu passes,
 * so the right user has to be signed in before each call, and ISAUTHOR changes what the be-guard
 * button does. Refusals are read from the latest dialog, and the buyer's wallet orders are checked
 * to be empty.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.WalletSide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** J16: a thread's guard page shows the server's guards (none); buying a guard from an empty wallet asks for a recharge, and the author's claim needs diamonds. */
public class GuardTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** As ArticleDetailActivity opens it from the thread menu (guard manage). */
    private static NoteGuardActivity openGuard(boolean author) throws Exception {
        // ITEMID and ARTICLEID name the board and the note; the other extras carry the author
        // name, page link and title as the thread menu sets them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteGuardActivity.class)
                .putExtra("ITEMID", "free").putExtra("ARTICLEID", 4000001).putExtra("ISAUTHOR", author)
                .putExtra("AUTHORNAME", "alice").putExtra("NOTRURL", "http://bbs.forum.example/post-free-4000001-1.shtml")
                .putExtra("NOTRTITLE", "大家平时怎么安排周末？");
        NoteGuardActivity guard = Robolectric.buildActivity(NoteGuardActivity.class, intent).setup().get();
        // The wait lets the page load the server's guards before the caller reads the count.
        Screens.settle(2000);
        return guard;
    }

    /**
     * Reads the dialog through its window's decor view, so all of the text inside the dialog is
     * included.
     */
    private static String shown(Dialog d) {
        return Screens.describe(d.getWindow().getDecorView());
    }

    @Test
    public void aGuardIsNotBoughtFromAnEmptyWalletNorClaimedWithoutDiamonds() throws Exception {
        SignInForTests.as("bob", "bob123");
        int bob = Global.UserInfo.CurrentUser.getLoginId();
        NoteGuardActivity guard = openGuard(false);
        System.out.println(Screens.describe(guard));
        // With no guards on the server, the count view has to show the no_guard string.
        assertEquals(guard.getString(R.string.no_guard), ((TextView) guard.findViewById(R.id.guard_num_tv)).getText().toString());

        guard.findViewById(R.id.be_guard_bt).performClick();
        // The click only records the started activity; the test builds NoteGuardDashangActivity
        // from that intent itself.
        Intent next = Shadows.shadowOf(guard).getNextStartedActivity();
        assertEquals(NoteGuardDashangActivity.class.getName(), next.getComponent().getClassName());
        NoteGuardDashangActivity buy = Robolectric.buildActivity(NoteGuardDashangActivity.class, next).setup().get();
        Screens.settle(2000);
        // a silver guard, 0.99 coins: more than the empty wallet holds
        buy.findViewById(R.id.guard_silver_iv).performClick();
        buy.findViewById(R.id.guard_dashang_bt).performClick();
        Screens.settle(500);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertNotNull(recharge);
        System.out.println(shown(recharge));
        assertTrue(shown(recharge).contains(buy.getString(R.string.guard_tyb_insufficient)));
        // No wallet order may exist for the buyer after the refusal; the message prints any orders
        // that were recorded.
        assertTrue("charged: " + WalletSide.orders(bob), WalletSide.orders(bob).isEmpty());

        // the author claims the guard right, which needs diamonds held: refused
        SignInForTests.as("alice", "alice123");
        NoteGuardActivity mine = openGuard(true);
        mine.findViewById(R.id.be_guard_bt).performClick();
        Screens.settle(2000);
        Dialog refused = ShadowDialog.getLatestDialog();
        System.out.println(shown(refused));
        // The refusal has to stay on screen and offer buy_tyz, the way to get the diamonds the
        // claim needs.
        assertTrue(refused.isShowing());
        assertTrue(shown(refused).contains(mine.getString(R.string.buy_tyz)));
    }
}
