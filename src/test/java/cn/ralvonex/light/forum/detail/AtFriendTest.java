/*
 * Covers the @-mention flow against the stub server. The first test signs alice in and opens
 * IssueNoteActivity through ActivityBuilder. Typing an @ makes that screen ask
 * ContactSelectActivity for a result; the test ticks bob there, returns the picker's result,
 * posts, and reads the board back through ForumConnector. The second test checks that a follow
 * added on the server reaches the picker on a later opening; contacts() opens a fresh picker each
 * time and lists the names its adapter holds.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.SimpleUser;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.profile.ContactSelectActivity;
import cn.ralvonex.light.ui.IssueNoteActivity;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * J05 (@ a friend): typing "@" in a new thread's text opens ContactSelectActivity with the people the
 * user follows; the one picked is put after the "@" in the text, and the thread sent carries it.
 */
public class AtFriendTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test(timeout = 150000)
    public void theFriendPickedAfterAnAtIsInTheThreadSent() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModule board = new ForumModule();
        board.setId("develop");
        board.setName("开发者");
        // Starts the compose screen as the app does; awaitStarted returns the intent it used, and
        // the screen is built from that intent.
        ActivityBuilder.showPostActivity(host, board);
        IssueNoteActivity compose = Robolectric.buildActivity(IssueNoteActivity.class,
                Screens.awaitStarted(IssueNoteActivity.class, 5000)).setup().get();
        ((EditText) compose.findViewById(R.id.notetitle)).setText("周六一起去看展");
        EditText content = compose.findViewById(R.id.content);
        content.requestFocus();
        content.setText("票已经买好了，");
        // With the cursor at the end, the appended @ lands after the existing text.
        content.setSelection(content.length()); // typing: the cursor follows the text
        content.append("@");

        ShadowActivity.IntentForResult asked;
        // Skips the compose screen's other requests until reaching the one for
        // ContactSelectActivity. If the queue runs out first, getNextStartedActivityForResult
        // gives null and the loop condition throws.
        do {
            asked = shadowOf(compose).getNextStartedActivityForResult();
        } while (!ContactSelectActivity.class.getName().equals(asked.intent.getComponent().getClassName()));
        ContactSelectActivity contacts = Robolectric.buildActivity(ContactSelectActivity.class, asked.intent).setup().get();
        Screens.settle(1500);
        ListView friends = contacts.findViewById(R.id.friends_list);
        CheckBox pick = null;
        StringBuilder listed = new StringBuilder();
        // Rows are built from the adapter rather than read from the list's children, so every
        // friend is reached however many fit on screen. listed collects every name for the failure
        // message.
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            android.view.View row = friends.getAdapter().getView(i, null, friends);
            String name = ((TextView) row.findViewById(R.id.txt_name)).getText().toString();
            listed.append(name).append('\n');
            if ("bob".equals(name)) {
                pick = row.findViewById(R.id.selected);
            }
        }
        assertTrue(listed.toString(), pick != null);
        // Ticks bob's check box; the picker's right title button then confirms the choice and sets
        // the picker's result.
        pick.performClick();
        contacts.findViewById(R.id.righttextbutton).performClick();
        // The picker's result code and intent are delivered back under the request they answer.
        // The text gains bob's name after the @, followed by a space.
        shadowOf(compose).receiveResult(asked.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("票已经买好了，@bob ", content.getText().toString());

        compose.findViewById(R.id.righttextbutton).performClick();
        // Runs the posting service so the thread exists on the server before the board is read.
        ThreadReadReplyTest.runPostingService();
        Screens.settle(500);
        ClientRecvObject list = ForumConnector.getModuleNote(host, "develop", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        // The first entry of the board list is taken as the thread just posted.
        ForumNote posted = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("周六一起去看展", posted.getTitle());
        String shown = ThreadReadReplyTest.rows(ThreadReadReplyTest.openThread("develop", posted.getNoteId()));
        assertTrue(shown, shown.contains("票已经买好了，@bob"));
    }

    @Test
    public void aUserFollowedSinceTheLastPickIsOfferedOnTheNextPick() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        assertFalse(contacts().contains("dave"));
        // dave is followed on the server only, after the first opening showed a list without him.
        SocialStore.of(StubServer.state()).follow(alice.getLoginId(), StubServer.state().users().byName("dave").id);
        // this pick shows the list kept from the last one, and brings it up to date behind it
        contacts();
        assertTrue(contacts().contains("dave"));
    }

    /** The names ContactSelectActivity offers, opened as a new thread's "@" opens it. */
    private static String contacts() throws Exception {
        ContactSelectActivity contacts = Robolectric.buildActivity(ContactSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class)).setup().get();
        Screens.settle(1500);
        ListView friends = contacts.findViewById(R.id.friends_list);
        StringBuilder names = new StringBuilder();
        // If the adapter is still unset, the loop body never runs and an empty string is returned.
        for (int i = 0; friends.getAdapter() != null && i < friends.getAdapter().getCount(); i++) {
            names.append(((SimpleUser) friends.getAdapter().getItem(i)).getUserName()).append('\n');
        }
        return names.toString();
    }
}
