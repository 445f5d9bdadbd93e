/*
 * Sends replies from the thread screen's input bar and checks the result on the server or in the
 * screen. There are three cases: a reply to the thread, a reply aimed at one floor, and a blank
 * reply. Login, opening a thread, running the posting service and describing the rows all come
 * from ThreadReadReplyTest. The stub server lives for the whole class, so replies sent by one test
 * stay in thread 4000001 for the next.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.stub.server.ReadingStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J05 (reply): a reply typed into the thread screen's input bar and sent is in the thread when it is read again. */
public class ReplyTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test(timeout = 120000)
    public void aReplySentFromTheThreadIsInTheThreadReadAgain() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        // Thread 4000001 on board "free" is one the stub server holds from the start.
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);
        NoteReplyInputBar bar = thread.findViewById(R.id.note_bottom);
        bar.getEditText().setText("周末去爬山。");
        thread.findViewById(R.id.btnsend).performClick();
        // Sending hands the reply to a posting service. The reply reaches the server only once
        // that service is run here, so the later read would miss it without this call.
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);
        // A freshly opened screen is read, so the text must come back from the server and not from
        // the bar the reply was typed into.
        String shown = ThreadReadReplyTest.rows(ThreadReadReplyTest.openThread("free", 4000001));
        assertTrue(shown, shown.contains("周末去爬山。"));
    }

    /** A floor's reply button aims the input bar at that floor; what is sent becomes that floor's comment on the server. */
    @Test(timeout = 120000)
    public void aFloorsReplyButtonRepliesToThatFloor() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);
        ListView list = thread.findViewById(R.id.list);
        View floor = null;
        // The loop has no upper bound. It relies on carol's floor being in the list and stops at
        // the first row whose author is carol.
        for (int i = 0; floor == null; i++) { // carol's floor
            View row = list.getAdapter().getView(i, null, list);
            TextView author = row.findViewById(R.id.noteitem_author);
            // Some rows have no author view and are skipped by the null check. contentEquals
            // compares the shown CharSequence without converting it first.
            if (author != null && "carol".contentEquals(author.getText())) {
                floor = row;
            }
        }
        floor.findViewById(R.id.noteitem_reply).performClick();
        Screens.settle(500);
        ((NoteReplyInputBar) thread.findViewById(R.id.note_bottom)).getEditText().setText("同意，跑步很好。");
        thread.findViewById(R.id.btnsend).performClick();
        Screens.settle(2000);
        // the floor's comments, as the server holds them
        int carolsFloor = ((NoteContent) floor.findViewById(R.id.noteitem_author).getTag()).getReplyId();
        List<ReadingStore.Comment> comments = ReadingStore.of(StubServer.state()).comments(4000001, carolsFloor);
        // The last comment in the server's list is checked, on the assumption that a new comment
        // is added at its end.
        assertEquals("bob", comments.get(comments.size() - 1).userName);
        assertEquals("同意，跑步很好。", comments.get(comments.size() - 1).content);
    }

    /** A blank reply is refused on the screen (ArticleReplyHelper.sumit): a toast, and nothing is sent. */
    @Test(timeout = 120000)
    public void aBlankReplyIsRefused() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);
        NoteReplyInputBar bar = thread.findViewById(R.id.note_bottom);
        // Whitespace only, so the check must treat a reply with no visible characters as blank,
        // not just an empty one.
        bar.getEditText().setText("   ");
        thread.findViewById(R.id.btnsend).performClick();
        Screens.settle(500);
        assertEquals(thread.getString(R.string.contentrequest), ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains every service intent started during the test. It fails if any of them names
        // IssueReplyService; intents without a component pass.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertTrue(started.getComponent() == null
                    || !IssueReplyService.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
