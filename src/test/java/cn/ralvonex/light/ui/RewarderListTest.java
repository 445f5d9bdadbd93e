package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.RewarderDetail;
import cn.ralvonex.bo.RewarderList;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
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

/** J16: who rewarded a post is what the server holds (carol's 5.00 to bob's thread, paid before the stand-in's history); one's own post is not rewarded; a user without a coin account is asked to open one. */
public class RewarderListTest extends AppTestBase {

    private static final String TITLE = "推荐几个好用的记事方法";

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** As the thread screen opens it, with the thread it shows. */
    private static RewardRankListActivity openRewarders() throws Exception {
        ForumNotePageList note = new ForumNotePageList();
        note.setCategoryId("free");
        note.setNoteId(StubServer.state().forum().notes(n -> TITLE.equals(n.title), (a, b) -> a.id - b.id).get(0).id);
        note.setTitle(TITLE);
        note.setAuthor("bob");
        note.setRewarderList(new RewarderList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardRankListActivity.class).putExtra("constant_data", note);
        RewardRankListActivity list = Robolectric.buildActivity(RewardRankListActivity.class, intent).setup().get();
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
        assertEquals(1, rewarders.size());
        assertEquals("carol", rewarders.get(0).getShangUsername());
        assertEquals(5.0, rewarders.get(0).getShangAmount(), 0.001);
        assertTrue(Rows.of(root).contains("carol"));
        assertEquals("1人打赏，共5贝", ((TextView) list.findViewById(R.id.tvnoterewardcount)).getText().toString());
        // carol's own part of it
        assertEquals(View.VISIBLE, list.findViewById(R.id.lluserreward).getVisibility());
        assertEquals("你已打赏5贝，共1次", ((TextView) list.findViewById(R.id.tvuserrewardcount)).getText().toString());
        // carol has set no wallet password: her coin account is not open, and rewarding offers to open it
        list.findViewById(R.id.buttonReward).performClick();
        Screens.settle(2000);
        OpenRalvoNexBeiDialog offer = (OpenRalvoNexBeiDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getOKButton().performClick();
        Screens.awaitStarted(OpenAccountActivity.class, 3000);

        // bob, the author, may not reward his own post
        SignInForTests.as("bob", "bob123");
        RewardRankListActivity own = openRewarders();
        assertEquals(View.GONE, own.findViewById(R.id.lluserreward).getVisibility());
        own.findViewById(R.id.buttonReward).performClick();
        assertEquals(own.getString(R.string.forbidden_reward_to_myself), ShadowToast.getTextOfLatestToast());
    }
}
