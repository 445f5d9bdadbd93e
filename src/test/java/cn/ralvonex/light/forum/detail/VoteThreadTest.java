/*
 * Tests composing a thread with a vote and voting in it, against a stub server. The compose screen
 * starts VoteEditActivity for a result. The test builds that screen, fills it in and feeds its
 * result back by hand, then posts through ThreadReadReplyTest.runPostingService. A second user
 * opens the thread, clicks an option, and reopens the thread to read the count back from the
 * server. The second test checks VoteEditActivity's refusals directly. shown and option search
 * rendered row trees depth-first for a view with exactly the given text.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.IssueNoteActivity;
import cn.ralvonex.light.ui.VoteEditActivity;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J05 (vote): a thread composed with a vote (VoteEditActivity, opened from the compose screen) shows
 * the vote's options when it is read; a reader's vote counts once.
 */
public class VoteThreadTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The view under root that shows exactly this text, or null. */
    private static TextView shown(View root, String text) {
        // contentEquals compares only the characters, so a styled text with the same characters
        // still matches; a partial match never does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Children are searched in order, and the first match in depth-first order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The line of the thread's rows (the post's vote block) with this text. */
    private static TextView option(ArticleDetailActivity thread, String text) {
        ListView list = thread.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call renders the rows afresh, so the view returned belongs to a newly made row
            // that is not attached to the list; clicking it still runs its listener.
            TextView found = shown(list.getAdapter().getView(i, null, list), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The whole flow, with its several settle waits and server round trips, fails if it runs past
     * 150000 ms.
     */
    @Test(timeout = 150000)
    public void aThreadWithAVoteShowsItsOptionsAndAVoteCountsOnce() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModule board = new ForumModule();
        board.setId("develop");
        board.setName("开发者");
        ActivityBuilder.showPostActivity(host, board);
        IssueNoteActivity compose = Robolectric.buildActivity(IssueNoteActivity.class,
                Screens.awaitStarted(IssueNoteActivity.class, 5000)).setup().get();
        ((EditText) compose.findViewById(R.id.notetitle)).setText("组里下次聚会去哪儿");
        ((EditText) compose.findViewById(R.id.content)).setText("投个票吧。");

        compose.findViewById(R.id.insert_vote).performClick();
        // The shadow records the start for a result instead of launching it, so the test checks
        // which screen was asked for and builds that screen itself.
        ShadowActivity.IntentForResult asked = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(VoteEditActivity.class.getName(), asked.intent.getComponent().getClassName());
        VoteEditActivity vote = Robolectric.buildActivity(VoteEditActivity.class, asked.intent).setup().get();
        ((EditText) vote.findViewById(R.id.et_title)).setText("聚会地点");
        ListView options = vote.findViewById(R.id.listview);
        ((EditText) options.getAdapter().getView(0, null, options).findViewById(R.id.input_vote_item)).setText("爬山");
        ((EditText) options.getAdapter().getView(1, null, options).findViewById(R.id.input_vote_item)).setText("桌游");
        vote.findViewById(R.id.righttextbutton).performClick();
        // Robolectric does not pass results between activities, so the vote screen's result code
        // and intent are handed to the compose screen against the intent it asked with.
        shadowOf(compose).receiveResult(asked.intent, shadowOf(vote).getResultCode(), shadowOf(vote).getResultIntent());
        // insert_vote_point shows the number of options the vote came back with, here the two
        // filled in.
        assertEquals("2", ((TextView) compose.findViewById(R.id.insert_vote_point)).getText().toString());

        compose.findViewById(R.id.righttextbutton).performClick();
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);
        ClientRecvObject list = ForumConnector.getModuleNote(host, "develop", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        ForumNote posted = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("组里下次聚会去哪儿", posted.getTitle());

        // Switches to another user, so the vote is cast by a reader and not by the thread's
        // author.
        SignedIn.as("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("develop", posted.getNoteId());
        System.out.println(ThreadReadReplyTest.rows(thread));
        assertNotNull(option(thread, "聚会地点"));
        // Each option line shows its text followed by its vote count, so an exact match also
        // checks the count.
        assertNotNull(option(thread, "爬山（0票）"));
        TextView boardGames = option(thread, "桌游（0票）");
        assertNotNull(boardGames);
        boardGames.performClick();
        // Gives the vote request time to reach the server before the thread is read again.
        Screens.settle(1500);

        // The thread is opened again, so the counts and click state come from a fresh server read
        // and not from the clicked row.
        thread = ThreadReadReplyTest.openThread("develop", posted.getNoteId());
        assertNotNull(option(thread, "爬山（0票）"));
        TextView counted = option(thread, "桌游（1票）");
        // The rows text is the assertion message, so a failure prints what the thread showed.
        assertNotNull(ThreadReadReplyTest.rows(thread), counted);
        // once voted, the options no longer take a vote
        assertFalse(counted.hasOnClickListeners());
    }

    /** VoteEditActivity refuses a vote without a subject or with fewer than two options, and stays open. */
    @Test(timeout = 60000)
    public void anIncompleteVoteIsRefused() throws Exception {
        SignedIn.as("alice", "alice123");
        // Built without an intent, so the screen starts with no subject and its default option
        // rows.
        VoteEditActivity vote = Robolectric.buildActivity(VoteEditActivity.class).setup().get();
        ListView options = vote.findViewById(R.id.listview);
        ((EditText) options.getAdapter().getView(0, null, options).findViewById(R.id.input_vote_item)).setText("爬山");
        ((EditText) options.getAdapter().getView(1, null, options).findViewById(R.id.input_vote_item)).setText("桌游");
        // The subject is still empty, so the latest toast must be the empty-subject message, and
        // the screen stays open.
        vote.findViewById(R.id.righttextbutton).performClick();
        assertEquals(vote.getString(R.string.vote_alert_subject_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(vote.isFinishing());

        ((EditText) vote.findViewById(R.id.et_title)).setText("聚会地点");
        ((EditText) options.getAdapter().getView(1, null, options).findViewById(R.id.input_vote_item)).setText("");
        vote.findViewById(R.id.righttextbutton).performClick();
        assertEquals(vote.getString(R.string.vote_alert_option_less), ShadowToast.getTextOfLatestToast());
        assertFalse(vote.isFinishing());
    }
}
