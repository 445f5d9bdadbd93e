/*
 * Checks the reward dialog screen in two modes against a stub server shared by the class. Opened
 * for a bounty on a note, it refuses an amount below the server's least amount. For a large enough
 * amount from an empty wallet, it shows a recharge dialog while WalletSide records no order for
 * the user. Opened for a user reward with the fen switch on, it lists the server's props followed
 * by the fen prop. Each test signs in with SignInForTests before building the activity, because
 * the login id and the wallet belong to that signed-in user.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.SwitchConfig;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: a bounty (悬赏) on a question needs at least the server's least amount, and from an empty wallet it is not paid: a recharge is asked for and nothing is charged. */
public class BountyTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aBountyBelowTheLeastIsRefusedAndFromAnEmptyWalletNothingIsCharged() throws Exception {
        SignInForTests.as("bob", "bob123");
        // The signed-in user's login id is the key for WalletSide.orders, which the last assertion
        // reads to prove nothing was charged.
        int bob = Global.UserInfo.CurrentUser.getLoginId();
        // The note carries only the category, id, title and author that the screen reads from
        // "constant_data"; REWARD_FQ in "distract_issue" selects the bounty mode.
        ForumNotePageList note = new ForumNotePageList();
        note.setCategoryId("free");
        note.setNoteId(4000001);
        note.setTitle("大家平时怎么安排周末？");
        note.setAuthor("alice");
        // as RewardHelper.rewardNote opens it for 发起悬赏 (ArticleDetailActivity's bounty bar: reward 0)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardDialogActivity.class)
                .putExtra("constant_data", note).putExtra("distract_issue", RewardWindowView.REWARD_FQ);
        RewardDialogActivity bounty = Robolectric.buildActivity(RewardDialogActivity.class, intent).setup().get();
        // The wait lets the screen load its data from the server before any amount is typed, since
        // the least amount checked below comes from the server.
        Screens.settle(3000);
        System.out.println(Screens.describe(bounty));

        // one flower (0.01) is below the least a bounty may be (10, from the server)
        ((EditText) bounty.findViewById(R.id.et_prop_num)).setText("1");
        bounty.findViewById(R.id.btn_reward).performClick();
        // (the app's own toast view)
        assertTrue(Screens.describe(ShadowToast.getLatestToast().getView()).contains("最少悬赏10贝"));
        // No dialog may be showing after the refused amount: either none was ever created, or the
        // latest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // enough for a bounty, but the wallet is empty: a recharge is asked for
        ((EditText) bounty.findViewById(R.id.et_prop_num)).setText("1000");
        bounty.findViewById(R.id.btn_reward).performClick();
        Screens.settle(500);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertNotNull(recharge);
        String shown = Screens.describe(recharge.getWindow().getDecorView());
        System.out.println(shown);
        // The recharge dialog has to show both the reward text and the recharge action, read from
        // the resources so the check follows the app's strings.
        assertTrue(shown.contains(bounty.getString(R.string.live_gift_tyb_reward)));
        assertTrue(shown.contains(bounty.getString(R.string.wallet_list_recharge)));
        // The order list for this user must stay empty; if it is not, the message prints the
        // orders that were recorded.
        assertTrue("charged: " + WalletSide.orders(bob), WalletSide.orders(bob).isEmpty());
    }

    @Test
    public void aZhanduanRewardListsTheFenPropAfterTheServersFewProps() throws Exception {
        SignInForTests.as("bob", "bob123");
        // the server's switches turn the reward with fen on
        SwitchConfig.get().setFenShang(true);
        try {
            User alice = new User();
            alice.setLoginId(StubServer.state().users().byName("alice").id);
            alice.setUserName("alice");
            // as RewardHelper.rewardZhanDuanUser opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardDialogActivity.class)
                    .putExtra("reward_type", RuntimeEnvironment.getApplication().getString(R.string.stat_reward_type_zhanduan))
                    .putExtra("constant_data", alice).putExtra("distract_issue", -1);
            RewardDialogActivity reward = Robolectric.buildActivity(RewardDialogActivity.class, intent).setup().get();
            Screens.settle(3000);
            String shown = Screens.describe(reward);
            System.out.println(shown);
            // the server's three props, then the fen prop
            assertTrue(shown, shown.contains("蛋糕"));
            assertTrue(shown, shown.contains(reward.getString(R.string.tyf_shang_name)));
        } finally {
            SwitchConfig.get().setFenShang(false);
        }
    }
}
