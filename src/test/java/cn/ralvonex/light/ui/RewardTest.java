/*
 * Exercises the reward and wallet screens. Each test signs in through SignInForTests and builds a
 * screen from an intent shaped as the app's own callers shape it, with a User or note in
 * constant_data. It then reads the resulting dialog, toast, started intent or saved state. The
 * stub server, started once for the class, supplies props, prices and balances, and its refusals
 * are checked as what the screen shows. Tests that need the props use settleUntil for up to 20000
 * ms until the grid fills, rather than a fixed delay.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.microbbs.MicroBBSActivity;
import cn.ralvonex.light.microbbs.MicrobbsRewardApplyActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: a reward is not paid from an empty wallet (the screen asks for a recharge); a paid circle join stays unpaid; a post's reward list is empty; the typed wallet password is not kept in the saved state. */
public class RewardTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aRewardFromAnEmptyWalletAsksForARecharge() throws Exception {
        SignInForTests.as("alice", "alice123");
        // The recipient is built locally, with only a login id and a name set.
        User bob = new User();
        bob.setLoginId(2);
        bob.setUserName("bob");
        // as RewardHelper.rewardUser opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardDialogActivity.class).putExtra("constant_data", bob);
        RewardDialogActivity reward = Robolectric.buildActivity(RewardDialogActivity.class, intent).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(reward));
        // With an empty wallet, pressing reward opens a dialog instead of paying. The latest
        // dialog is searched for the recharge label.
        reward.findViewById(R.id.btn_reward).performClick();
        Screens.settle(500);
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertNotNull(recharge);
        String shown = Screens.describe(recharge.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains(reward.getString(R.string.wallet_list_recharge)));
    }

    @Test
    public void aPaidCircleJoinShowsTheServersPriceAndStaysUnpaid() throws Exception {
        SignInForTests.as("bob", "bob123");
        // the secret circle 读书会 as a circle list opens it: one joins it by a reward to its chief
        MicrobbsBo bo = new MicrobbsBo();
        // Only the circle's id and permission are set before it is opened.
        bo.setId("3004");
        bo.setPermission(3);
        ActivityBuilder.showMicroBBSActivity(Robolectric.buildActivity(Activity.class).setup().get(), bo, null);
        MicroBBSActivity circle = Robolectric.buildActivity(MicroBBSActivity.class,
                Screens.awaitStarted(MicroBBSActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        // Joining opens the reward application screen rather than joining at once.
        circle.findViewById(R.id.join_microbbs_btn).performClick();
        MicrobbsRewardApplyActivity apply = Robolectric.buildActivity(MicrobbsRewardApplyActivity.class,
                Screens.awaitStarted(MicrobbsRewardApplyActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        System.out.println(Screens.describe(apply));
        // the prop's price came from the server: a month is 100 to the chief, carol
        String note = ((TextView) apply.findViewById(R.id.reward_chief_note_tv)).getText().toString();
        assertTrue(note, note.contains("carol") && note.contains("100"));
        apply.findViewById(R.id.reward_btn).performClick();
        RewardConfirmPlusActivity confirm = Robolectric.buildActivity(RewardConfirmPlusActivity.class,
                Screens.awaitStarted(RewardConfirmPlusActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        confirm.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        System.out.println(Screens.describe(confirm));
        // the server refused the payment (no network error): the screen stays, bob is not let in
        assertEquals(confirm.getString(R.string.addBagFail), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void aPostsRewardListIsEmpty() throws Exception {
        SignInForTests.as("alice", "alice123");
        ForumNotePageList note = new ForumNotePageList();
        note.setCategoryId("free");
        note.setNoteId(1);
        note.setTitle("t");
        // The note carries an empty RewarderList. The no_more toast is the only sign of an empty
        // list that is checked.
        note.setRewarderList(new RewarderList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardRankListActivity.class).putExtra("constant_data", note);
        RewardRankListActivity list = Robolectric.buildActivity(RewardRankListActivity.class, intent).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(list));
        assertEquals(list.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTypedWalletPasswordIsNotKeptInTheSavedState() throws Exception {
        SignInForTests.as("alice", "alice123");
        User bob = new User();
        bob.setLoginId(2);
        bob.setUserName("bob");
        // as RewardActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardConfirmActivity.class)
                .putExtra("constant_data", bob).putExtra("constant_type", "tyb").putExtra("constant_value", 100L);
        // The controller is kept rather than the activity, so the test can drive pause and
        // saveInstanceState itself.
        ActivityController<RewardConfirmActivity> confirm = Robolectric.buildActivity(RewardConfirmActivity.class, intent).setup();
        Screens.settle(2000);
        ((EditText) confirm.get().findViewById(R.id.et_paypassword)).setText("wallet42");
        Bundle saved = new Bundle();
        // Paused before saving, in the order Android uses. Each top-level value in the bundle is
        // turned to text with String.valueOf and compared with the typed password.
        confirm.pause().saveInstanceState(saved);
        for (String key : saved.keySet()) {
            assertFalse(key, "wallet42".equals(String.valueOf(saved.get(key))));
        }
    }

    @Test
    public void submittingAfterTheMyTabCheckedTheMobileGoesOnToThePasswordStep() throws Exception {
        SignInForTests.as("alice", "alice123");
        // as SplashActivity does before the main screen
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        // the My tab's header asks the server for alice's bound mobile (WalletHelper.checkUserMobile)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The My tab is opened and settled before the confirm screen is built, so the mobile check
        // has finished first.
        main.findViewById(R.id.tab_my).performClick();
        Screens.settle(3000);
        User bob = new User();
        bob.setLoginId(2);
        bob.setUserName("bob");
        // as RewardActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardConfirmActivity.class)
                .putExtra("constant_data", bob).putExtra("constant_type", "tyb").putExtra("constant_value", 100L);
        RewardConfirmActivity confirm = Robolectric.buildActivity(RewardConfirmActivity.class, intent).setup().get();
        Screens.settle(2000);
        // Submitting must lead on to the wallet password setting, found as a started intent within
        // 3000 ms.
        confirm.findViewById(R.id.submit_btn).performClick();
        // alice has a bound mobile and no wallet password yet: the password setting opens
        assertNotNull(Screens.awaitStarted(WalletPwSettingActivity.class, 3000));
    }

    @Test
    public void theRewardScreenShowsTheServersProps() throws Exception {
        SignInForTests.as("bob", "bob123");
        User alice = new User();
        alice.setLoginId(1);
        alice.setUserName("alice");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("constant_data", alice)).setup().get();
        GridView props = reward.findViewById(R.id.gv_prop_type);
        // Waits up to 20000 ms until the grid has child views, since the props arrive
        // asynchronously. The first child's text1 then shows the first prop.
        Screens.settleUntil(() -> props.getChildCount() > 0, 20000);
        assertEquals("鲜花", ((TextView) props.getChildAt(0).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void theTypedRewardMessageReachesTheConfirmPage() throws Exception {
        // bob's reward account holds the 5.00 carol once gave him
        SignInForTests.as("bob", "bob123");
        User alice = new User();
        alice.setLoginId(1);
        alice.setUserName("alice");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("constant_data", alice)).setup().get();
        // the props arrive and, bob's coin account being empty, the reward balance is the one to pay from
        Screens.settleUntil(() -> ((GridView) reward.findViewById(R.id.gv_prop_type)).getCount() > 0
                && reward.findViewById(R.id.reward_checked).getVisibility() == View.VISIBLE, 20000);
        ((EditText) reward.findViewById(R.id.edit_message)).setText("thanks for the notes");
        reward.findViewById(R.id.btn_layout).performClick();
        Intent confirm = Screens.awaitStarted(RewardConfirmActivity.class, 3000);
        assertNotNull(confirm);
        // The typed message travels to the confirm page as the constant_pushdata extra.
        assertEquals("thanks for the notes", confirm.getStringExtra("constant_pushdata"));
    }

    @Test
    public void theChosenPropAndCountReachTheConfirmPage() throws Exception {
        SignInForTests.as("bob", "bob123");
        User alice = new User();
        alice.setLoginId(1);
        alice.setUserName("alice");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("constant_data", alice)).setup().get();
        Screens.settleUntil(() -> ((GridView) reward.findViewById(R.id.gv_prop_type)).getCount() > 0
                && reward.findViewById(R.id.reward_checked).getVisibility() == View.VISIBLE, 20000);
        // three flowers (prop 1, the first one offered)
        reward.findViewById(R.id.iv_increase).performClick();
        reward.findViewById(R.id.iv_increase).performClick();
        reward.findViewById(R.id.btn_layout).performClick();
        Intent confirm = Screens.awaitStarted(RewardConfirmActivity.class, 3000);
        // The defaults 0 and 1 make these checks fail when the extras are absent.
        assertEquals(1, confirm.getIntExtra("prop_id", 0));
        assertEquals(3, confirm.getIntExtra("prop_num", 1));
    }
}
