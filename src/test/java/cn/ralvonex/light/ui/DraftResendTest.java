/*
 * Follows one thread through a failed send, the draft box and a second send. Posting runs in
 * IssueReplyService, which Robolectric only records as started, so runPostingService takes the
 * recorded start and runs the intent service by hand after each send or draft save. The server is
 * stopped before the first run so the post fails, and the ReplyDialogActivity it starts offers
 * saving as a draft. The server is then restarted and the user signed in again before the draft is
 * sent. The result is checked through ForumConnector directly and by opening the draft box once
 * more.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J05 (drafts): a thread that fails to send because the server is down is kept, through the retry dialog's
 * "save to draft", in the draft box; opened from the draft box and sent again, it is in the board's list and
 * leaves the draft box.
 */
public class DraftResendTest extends AppTestBase {

    /**
     * Runs after every test, so a failing test does not leave the server running. This class
     * starts the server inside the test because it has to stop and restart it partway through.
     */
    @After
    public void serverDown() {
        StubServer.stop();
    }

    /** Runs the IssueReplyService start a screen asked for, as the system would. */
    static void runPostingService() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && IssueReplyService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("IssueReplyService was not started");
    }

    static QuickReplyActivity openDraftBox() throws Exception {
        // as SettingActivity and the profile tab open it
        QuickReplyActivity box = Robolectric.buildActivity(QuickReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuickReplyActivity.class)).setup().get();
        // The wait lets the box load its drafts before the caller counts the adapter's rows.
        Screens.settle(1500);
        return box;
    }

    @Test(timeout = 150000)
    public void aThreadThatFailedToSendIsKeptAsADraftAndResentFromTheDraftBox() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        SignedIn.as("alice", "alice123");
        // A bare Activity serves as the screen that ActivityBuilder starts the compose screen
        // from, and later as the Context for ForumConnector.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModule board = new ForumModule();
        board.setId("develop");
        board.setName("开发者");
        ActivityBuilder.showPostActivity(host, board);
        // awaitStarted waits up to 5000 ms for the start intent, and the compose screen is then
        // built from that intent as the system would build it.
        IssueNoteActivity compose = Robolectric.buildActivity(IssueNoteActivity.class,
                Screens.awaitStarted(IssueNoteActivity.class, 5000)).setup().get();
        // a board's compose screen has no voice: its panel, with the play and stop buttons, stays hidden
        assertFalse(compose.findViewById(R.id.issue_record_bg).isShown() || compose.findViewById(R.id.issue_playing_voice).isShown()
                || compose.findViewById(R.id.issue_stop_voice).isShown());
        ((EditText) compose.findViewById(R.id.notetitle)).setText("断网时写的帖子");
        ((EditText) compose.findViewById(R.id.content)).setText("服务器停了，先存草稿，回头再发。");
        compose.findViewById(R.id.righttextbutton).performClick();

        // The server is stopped after the send click but before the service runs, so the service's
        // request fails, and that failure is what opens the retry dialog.
        StubServer.stop();
        runPostingService();
        Robolectric.buildActivity(ReplyDialogActivity.class,
                Screens.awaitStarted(ReplyDialogActivity.class, 3000)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(Screens.describe(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.button2).performClick(); // save to draft
        // Saving the draft starts IssueReplyService again; the draft box is opened only after this
        // second run.
        runPostingService();
        Screens.settle(1500);

        QuickReplyActivity box = openDraftBox();
        ListView drafts = box.findViewById(R.id.listview);
        // Exactly one draft is expected: the thread that failed to send.
        assertEquals(1, drafts.getAdapter().getCount());
        String shown = Screens.describe(drafts.getAdapter().getView(0, null, drafts));
        System.out.println(shown);
        assertTrue(shown, shown.contains("断网时写的帖子"));

        // The server comes back and the user signs in again before the draft is opened, so the
        // second send reaches a running server with a fresh login.
        StubServer.start(StubServer.DEFAULT_PORT);
        SignedIn.as("alice", "alice123");
        shadowOf(drafts).performItemClick(0);
        IssueNoteActivity again = Robolectric.buildActivity(IssueNoteActivity.class,
                Screens.awaitStarted(IssueNoteActivity.class, 3000)).setup().get();
        assertEquals("断网时写的帖子", ((EditText) again.findViewById(R.id.notetitle)).getText().toString());
        again.findViewById(R.id.righttextbutton).performClick();
        runPostingService();
        Screens.settle(1500);

        // Reads the board's first page of 20 from offset 0 straight from the server; its first
        // item has to be the thread just sent, so the check relies on the newest thread coming
        // first.
        ClientRecvObject list = ForumConnector.getModuleNote(host, "develop", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        assertTrue(list.isSuccess());
        ForumNote newest = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("断网时写的帖子", newest.getTitle());
        // A newly opened draft box has to be empty, which shows the second send also removed the
        // draft.
        assertEquals(0, openDraftBox().<ListView>findViewById(R.id.listview).getAdapter().getCount());
    }
}
