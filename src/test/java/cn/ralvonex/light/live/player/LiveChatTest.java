/*
 * Tests live-room comments against a stub server. openRoom starts the player screen the way a live
 * list does and builds it from the recorded intent. Views are found depth-first, by class for the
 * message list and input, and by exact text for the comment and send buttons. The first user sends
 * an empty comment and then a real one. A second user opens the same room, reads the history and
 * sends a message that must also reach the first user's list, which is still open.
 */
package cn.ralvonex.light.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: a viewer in a running show comments: the comment goes to the app's server and, once it
 * takes it, is listed in the room's messages, in those of a viewer who comes later, and those sent
 * later reach the viewers already in the room; an empty comment is not sent.
 */
public class LiveChatTest extends AppTestBase {

    /**
     * The id passed to showLivePlayerActivtiy as the owner of the running show whose room is
     * opened.
     */
    private static final int DAVE = 100004;

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aCommentTakenByTheServerIsListedInTheRoom() throws Exception {
        SignedIn.as("bob", "bob123");
        AnimLoadUtil.init(RuntimeEnvironment.getApplication());   // as SplashActivity does at the start
        PlayerActivity player = openRoom();
        View room = player.findViewById(R.id.live_control_container);
        // The first ListView under the control container, in depth-first order; if none exists the
        // assertion prints the whole screen.
        ListView messages = find(room, ListView.class);
        assertNotNull(Screens.describe(player), messages);

        button(room, player.getString(R.string.comment)).performClick();
        // The input is looked up only after the comment button has been pressed.
        EditText input = find(room, EditText.class);
        button(room, player.getString(R.string.send)).performClick();   // nothing typed: nothing sent
        Screens.settle(1000);
        // The empty send must leave the message list with no entries.
        assertEquals(0, messages.getAdapter().getCount());

        input.setText("hello dave");
        button(room, player.getString(R.string.send)).performClick();
        Screens.settle(2000);
        System.out.println(Screens.describe(player));
        assertEquals(1, messages.getAdapter().getCount());
        // Each message item is a plain string made of the sender's name, a colon and a space, then
        // the text.
        assertEquals("bob: hello dave", messages.getAdapter().getItem(0));
        // A sent comment clears the input.
        assertEquals("", input.getText().toString());

        // carol comes in later: she reads bob's message; hers reaches bob, who is still in the room
        SignedIn.as("carol", "carol123");
        // A second player screen is built while the first stays alive, so both lists can receive
        // the new message.
        View carols = openRoom().findViewById(R.id.live_control_container);
        ListView carolsMessages = find(carols, ListView.class);
        assertEquals("bob: hello dave", carolsMessages.getAdapter().getItem(0));
        button(carols, player.getString(R.string.comment)).performClick();
        find(carols, EditText.class).setText("hi bob");
        button(carols, player.getString(R.string.send)).performClick();
        Screens.settle(2000);
        assertEquals(2, carolsMessages.getAdapter().getCount());
        // The first viewer's list grows to two as well, with the newer message at index 1.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("carol: hi bob", messages.getAdapter().getItem(1));
    }

    /** The room of dave's running show, opened as a live list opens it. */
    private static PlayerActivity openRoom() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showLivePlayerActivtiy(from, DAVE, 0);
        // The player's start is only recorded, so the test waits, with a limit of 5000, for its
        // intent and builds the screen itself.
        Intent toPlayer = Screens.awaitStarted(PlayerActivity.class, 5000);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
        Screens.settle(1000);
        return player;
    }

    private static View button(View root, String text) {
        // Compares the whole text with equals, so only an exact label matches; null comes back if
        // no view shows it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // isInstance also matches subclasses, so the first view of the type or any subtype, in
        // depth-first order, is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
