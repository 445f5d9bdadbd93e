/*
 * Robolectric tests of the chat screen. They cover sending text to a friend, text refused to a
 * non-friend, the chat's more menu, the paid message screen with no contact, and a voice note
 * released too early. Most tests open alice's chat with bob through aliceChatsWithBob, type and
 * press buttons in the input bar, and poll the message list until the server's answer appears.
 * rows writes the list's items out as text, database cursor rows included, and find locates input
 * bar views by type and label. ShortTakeRecorder takes the place of the media recorder only in the
 * test that names it in @Config.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.my.profile.MyProfileActivity;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.MessagePaySendActivity;
import cn.ralvonex.light.view.VoiceRecordButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * J09: a message sent from the chat screen is in the receiver's message list; text to someone who is not a
 * friend is refused on the chat screen.
 */
public class MessageSendTest extends SocialTestBase {

    /** alice opens her chat with her friend bob, as his profile opens it. */
    private MessageViewActivity aliceChatsWithBob() throws Exception {
        // 100002 is bob's login id, as the contacts-page test checks. profile_friend_flag true
        // opens the chat as from a friend's profile.
        logIn("alice", "alice123");
        Intent chat = intent(MessageViewActivity.class)
                .putExtra("constant_userid", 100002)
                .putExtra("constant_username", "bob")
                .putExtra("profile_friend_flag", true);
        MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, chat).setup().get();
        Screens.settle(1500);
        return view;
    }

    @Test
    public void aSentMessageIsInTheReceiversList() throws Exception {
        MessageViewActivity view = aliceChatsWithBob();
        // nanoTime makes the text unique, so a message left on the server by another test cannot
        // satisfy the checks.
        String text = "hello bob " + System.nanoTime();
        View bar = view.findViewById(R.id.inputbar);
        ((EditText) find(bar, EditText.class, null)).setText(text);
        find(bar, Button.class, RuntimeEnvironment.getApplication().getString(R.string.inputbar_send)).performClick();
        // The content and the SENDED status must appear on the same row, which shows this message,
        // not just some message, was confirmed as sent. rows writes cursor rows as column=value,
        // so the checks match column values.
        Screens.settleUntil(() -> rows(view.findViewById(R.id.message_list)).lines()
                .anyMatch(row -> row.contains("content=" + text) && row.contains("messageStatus=SENDED")), 20000);
        String chatRows = rows(view.findViewById(R.id.message_list));
        System.out.println(chatRows);
        assertTrue(chatRows, chatRows.contains("content=" + text) && chatRows.contains("messageStatus=SENDED"));

        logIn("bob", "bob123");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                intent(MessageListActivity.class)).setup().get();
        // Bob's message list must show the new text and alice's name once it has loaded from the
        // server.
        Screens.settleUntil(() -> rows(list.findViewById(R.id.listview)).contains(text), 20000);
        String listRows = rows(list.findViewById(R.id.listview));
        System.out.println(Screens.describe(list) + listRows);
        assertTrue(listRows, listRows.contains(text) && listRows.contains("alice"));
    }

    @Test
    public void aMessageToSomeoneNotAFriendIsNotSent() throws Exception {
        logIn("alice", "alice123");
        // Carol, login id 100003, is opened without profile_friend_flag. Pressing send gives the
        // messageview_nosend_remind toast, and the text never appears in the chat rows.
        Intent chat = intent(MessageViewActivity.class)
                .putExtra("constant_userid", 100003)
                .putExtra("constant_username", "carol");
        MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, chat).setup().get();
        Screens.settle(1500);
        View bar = view.findViewById(R.id.inputbar);
        ((EditText) find(bar, EditText.class, null)).setText("hello carol");
        find(bar, Button.class, RuntimeEnvironment.getApplication().getString(R.string.inputbar_send)).performClick();
        Screens.settle(1000);
        assertEquals(view.getString(R.string.messageview_nosend_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(rows(view.findViewById(R.id.message_list)).contains("hello carol"));
    }

    @Test
    public void theChatsMoreItemOpensTheContactsPage() throws Exception {
        MessageViewActivity view = aliceChatsWithBob();
        // Chooses the more item from the options menu, which opens a popup window. Its
        // personal-page row must start MyProfileActivity for bob, login id 100002.
        view.onOptionsItemSelected(shadowOf(view).getOptionsMenu().findItem(R.id.menu_zhanduan_shang));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_personal_page).performClick();
        Intent page = Screens.awaitStarted(MyProfileActivity.class, 3000);
        assertEquals(100002, ((User) page.getSerializableExtra("constant_user")).getLoginId());
    }

    @Test
    public void thePaidMessageScreenWithNoContactCloses() throws Exception {
        logIn("alice", "alice123");
        // Opened with no contact extras, the paid message screen finishes during setup.
        MessagePaySendActivity pay = Robolectric.buildActivity(MessagePaySendActivity.class,
                intent(MessagePaySendActivity.class)).setup().get();
        assertTrue(pay.isFinishing());
    }

    /** The phone's recorder: stop throws when a take was too short to hold any audio, as the platform's does. */
    @Implements(MediaRecorder.class)
    public static class ShortTakeRecorder extends ShadowMediaRecorder {
        static ShortTakeRecorder started;

        @Implementation
        protected void start() {
            super.start();
            started = this;
        }

        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /** A voice note let go of at once is refused as too short, and the microphone's recorder is released. */
    @Test
    @Config(shadows = ShortTakeRecorder.class)
    public void aVoiceNoteLetGoOfAtOnceReleasesTheRecorder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MessageViewActivity view = aliceChatsWithBob();
        View bar = view.findViewById(R.id.inputbar);
        find(bar, Button.class, view.getString(R.string.inputbar_voice)).performClick();
        View record = find(bar, VoiceRecordButton.class, null);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg_tv);
        assertEquals(view.getString(R.string.voice_time_illegal), toast.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShortTakeRecorder.started.getState());
    }

    /** The items of a list screen's adapter, database rows written out. */
    private static String rows(View list) {
        ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.append(item instanceof Cursor ? DatabaseUtils.dumpCurrentRowToString((Cursor) item) : String.valueOf(item)).append('\n');
        }
        return out.toString();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type and, when text
     * is not null, with exactly that text. The match is cast to TextView when text is given, so
     * type must then be a TextView kind, as Button is.
     */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
