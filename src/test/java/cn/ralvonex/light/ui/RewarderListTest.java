/*
 * Checks the reward list of one forum thread against what the stub server stores, then the reward
 * button for a user who has rewarded it and for the post's author. openRewarders finds the thread
 * by TITLE in the server's forum store, opens it through ReadThreadsListTest.openThread, clicks
 * the reward-list item in the thread's overflow popup and builds RewardRankListActivity from the
 * intent that click fired. The list rows are read back as RewarderDetail objects through
 * ListedItems, so the assertions compare data and not only text. Signing in with SignInForTests.as
 * before each openRewarders decides whose view is checked.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.light.widget.OpenRalvoNexBeiDialog;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J16: who rewarded a post (the thread menu's reward list) is what the server holds (carol's 5.00 to bob's thread, paid before the stand-in's history); one's own post is not rewarded; a user without a coin account is asked to open one. */
public class RewarderListTest extends AppTestBase {

    /**
     * Must match the title of a thread held by the stub server; openRewarders fails with an
     * IndexOutOfBoundsException if none matches.
     */
    private static final String TITLE = "推荐几个好用的记事方法";

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** From the thread: its menu's reward list item. */
    private static RewardRankListActivity openRewarders() throws Exception {
        // Sorting by id picks the lowest-id note with this title, so the choice stays the same if
        // the store holds several.
        ForumStore.Note note = StubServer.state().forum().notes(n -> TITLE.equals(n.title), (a, b) -> a.id - b.id).get(0);
        ArticleDetailActivity thread = ReadThreadsListTest.openThread(note.boardId, note.id);
        shadowOf(thread).clickMenuItem(R.id.main_menu_more);
        // The overflow menu shows as a popup window whose content is a ListView; the latest popup
        // is taken, so no other popup may open between the click and this line.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Scans the adapter for the item whose id is reward_rank; if none has it nothing is
        // clicked and awaitStarted below times out.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == R.id.reward_rank) {
                menu.performItemClick(null, i, R.id.reward_rank);
            }
        }
        RewardRankListActivity list = Robolectric.buildActivity(RewardRankListActivity.class,
                Screens.awaitStarted(RewardRankListActivity.class, 3000)).setup().get();
        // Lets the rewarder list load from the server before callers read it.
        Screens.settle(3000);
        return list;
    }

    @Test
    public void theRewardersAreTheServersAndOnesOwnPostIsNotRewarded() throws Exception {
        SignInForTests.as("carol", "carol123");
        RewardRankListActivity list = openRewarders();
        View root = list.getWindow().getDecorView();
        System.out.println(Screens.describe(list));
        System.out.println(Rows.of(root));
        List<RewarderDetail> rewarders = ListedItems.of(root, RewarderDetail.class);
        // Exactly one rewarder is held on the server, with an amount of 5.0, compared with a 0.001
        // tolerance because it is a double.
        assertEquals(1, rewarders.size());
        assertEquals("carol", rewarders.get(0).getShangUsername());
        assertEquals(5.0, rewarders.get(0).getShangAmount(), 0.001);
        // Also checks the rendered rows, not only the adapter items.
        assertTrue(Rows.of(root).contains("carol"));
        assertEquals("1人打赏，共5贝", ((TextView) list.findViewById(R.id.tvnoterewardcount)).getText().toString());
        // carol's own part of it
        assertEquals(View.VISIBLE, list.findViewById(R.id.lluserreward).getVisibility());
        assertEquals("你已打赏5贝，共1次", ((TextView) list.findViewById(R.id.tvuserrewardcount)).getText().toString());
        // carol has set no wallet password: her coin account is not open, and rewarding offers to open it
        list.findViewById(R.id.buttonReward).performClick();
        Screens.settle(2000);
        // The cast requires the latest dialog to be the open-account offer and throws a
        // ClassCastException otherwise.
        OpenRalvoNexBeiDialog offer = (OpenRalvoNexBeiDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer must lead to the account-opening screen.
        offer.getOKButton().performClick();
        Screens.awaitStarted(OpenAccountActivity.class, 3000);

        // bob, the author, may not reward his own post
        SignInForTests.as("bob", "bob123");
        // A fresh list screen is opened after the sign-in switch, so it loads with the author as
        // the current user.
        RewardRankListActivity own = openRewarders();
        assertEquals(View.GONE, own.findViewById(R.id.lluserreward).getVisibility());
        own.findViewById(R.id.buttonReward).performClick();
        // For the author, the button only shows a toast forbidding a reward to oneself and opens
        // no dialog.
        assertEquals(own.getString(R.string.forbidden_reward_to_myself), ShadowToast.getTextOfLatestToast());
    }
}
