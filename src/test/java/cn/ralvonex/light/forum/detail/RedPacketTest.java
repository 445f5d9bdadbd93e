/*
 * Checks the red packet and diamond level features of the thread screen against a local stub
 * server that runs for the whole class. Each test logs in through ThreadReadReplyTest's helpers
 * and opens a thread found by its title in the server's forum store. It then clicks the screen's
 * views and reads what they show, or reads a private field of the activity. Server state persists
 * between the tests of this class, so a test that changes it can affect a later one.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.ZuanLevelBo;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * A thread's red packet: its icon shows on the thread, and a user grabs a share of it once. And the
 * user's diamond level, which the thread's screen asks for when it opens.
 */
public class RedPacketTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // The server is started once for every test in the class, so all of them share one server
        // state.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static ArticleDetailActivity openThread(String title) throws Exception {
        // Takes the note with the lowest id among those whose title matches exactly. get(0) throws
        // if no note has this title.
        ForumStore.Note note = StubServer.state().forum().notes(n -> n.title.equals(title), (a, b) -> a.id - b.id).get(0);
        return ThreadReadReplyTest.openThread(note.boardId, note.id);
    }

    @Test
    public void aUserGrabsTheThreadsRedPacketOnce() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = openThread("今天的晚霞很好看");
        assertEquals(View.VISIBLE, thread.findViewById(R.id.hong_bao_small_ic).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.funding_layout).getVisibility());

        // the packet holds 9.00 in 3 shares: bob's grab takes 3.00
        thread.findViewById(R.id.hong_bao_small_top).performClick();
        // Waits for the grab request to reach the stub server and for its reply to update the
        // screen before the result views are read.
        Screens.settle(2000);
        TextView amount = thread.findViewById(R.id.tv_amount);
        assertEquals(View.VISIBLE, thread.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.VISIBLE, amount.getVisibility());
        assertEquals("3.00", amount.getText().toString());
        // Closing the result keeps the screen usable for a second tap. The same amount view is
        // held and read again after that tap.
        thread.findViewById(R.id.close).performClick();

        // a second grab is refused
        thread.findViewById(R.id.hong_bao_small_top).performClick();
        Screens.settle(2000);
        assertEquals(View.VISIBLE, thread.findViewById(R.id.result_layout).getVisibility());
        // After a refused grab the amount view is INVISIBLE, not GONE: it is hidden but still
        // takes its space. The fail tip is shown in its place.
        assertEquals(View.INVISIBLE, amount.getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.tv_fail_tip).getVisibility());
    }

    @Test
    public void theThreadAsksTheUsersDiamondLevel() throws Exception {
        ThreadReadReplyTest.logIn("carol", "carol123");
        ArticleDetailActivity thread = openThread("大家平时怎么安排周末？");
        // The level is read from a private field through reflection. Renaming that field breaks
        // this test only when it runs, not when it compiles.
        ZuanLevelBo level = ReflectionHelpers.getField(thread, "mZuanLevel");
        // carol's wallet holds no diamonds: level 1
        assertEquals(StubServer.state().users().byName("carol").id, level.getUserId());
        // The level's user id must be carol's id on the server, which shows the request was made
        // for the logged-in user.
        assertEquals(1, level.getLevel());
    }
}
