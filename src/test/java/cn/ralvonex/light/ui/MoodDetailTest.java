/*
 * Drives the mood detail screen against a stub server that is started once for the class. Moods
 * are fetched through TwitterConnector for a given viewer and opened in RalvonexDetailActivity
 * with the extras a list click uses. Comments are read back from the screen's adapter as "name:
 * word" strings. Every check that something was stored reopens the screen or fetches the feed
 * again, so it reads the server rather than what the first screen still shows. Texts that a test
 * sends end in System.nanoTime(), so each run looks for a title of its own.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.profile.SuijiAtListActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.network.TwitterConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: a mood's detail screen (opened as a user's mood list opens it) shows the mood and its comments; a
 * comment sent from its reply bar is in the comments when the mood is opened again; a forward from it
 * counts on the screen and stands in the forwarder's moods. A mood that @s one is commented from the @ list.
 */
public class MoodDetailTest extends AppTestBase {

    /**
     * One stub server serves every test in the class; it must be running before any screen is
     * built, because screens load from it as they open.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Fails the test on a null or failed reply. Every entity in the returned list is cast to
     * TwitterBo, so a feed that held another type would throw ClassCastException rather than being
     * skipped.
     */
    private static List<TwitterBo> moodsOf(User viewer, int userId) {
        ClientRecvObject result = TwitterConnector.getFeedByUser(RuntimeEnvironment.getApplication(), viewer, userId, 1, 20, null, 0);
        assertTrue(result != null && result.isSuccess());
        List<TwitterBo> moods = new ArrayList<>();
        for (Entity e : ((EntityBoList) result.getClientData()).getEntityList()) {
            moods.add((TwitterBo) e);
        }
        return moods;
    }

    /** Opens the mood as UserTwitterFragment does on a click in the list. */
    private static RalvonexDetailActivity open(TwitterBo mood) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RalvonexDetailActivity.class);
        intent.putExtra(Constants.FEED_ENTITY, mood);
        intent.putExtra("constant_type", "qing");
        // Robolectric's setup() runs the activity through create, start and resume, so the screen
        // starts loading here. Settling afterwards gives that load time to fill the views before
        // the caller reads them.
        RalvonexDetailActivity detail = Robolectric.buildActivity(RalvonexDetailActivity.class, intent).setup().get();
        Screens.settle(2500);
        return detail;
    }

    /**
     * Takes the comment items bound to the R.id.listview adapter, in adapter order, so tests
     * compare whole comments without reading row views.
     */
    private static List<String> comments(RalvonexDetailActivity detail) {
        List<String> words = new ArrayList<>();
        for (TwitterCommentBo c : ListedItems.of(detail.findViewById(R.id.listview), TwitterCommentBo.class)) {
            words.add(c.getUserName() + ": " + c.getWord());
        }
        return words;
    }

    @Test
    public void moodDetailShowsCommentsTakesACommentAndAForward() throws Exception {
        // Only bob's id is kept. alice is signed in last, and the steps below act as her.
        int bobId = SignedIn.as("bob", "bob123").getLoginId();
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = moodsOf(alice, bobId).get(0);
        assertEquals("今天把一个老项目的测试补齐了，心里踏实。", mood.getTitle());

        RalvonexDetailActivity detail = open(mood);
        String shown = Screens.describe(detail);
        System.out.println(shown);
        assertTrue(shown, shown.contains("今天把一个老项目的测试补齐了，心里踏实。"));
        // List equality requires exactly this one seeded comment, so an extra or missing comment
        // fails here, before anything is sent.
        assertEquals(java.util.Arrays.asList("alice: 厉害，坚持写测试！"), comments(detail));

        // a comment typed into the reply bar goes through IssueReplyService
        String text = "Robolectric comment " + System.nanoTime();
        detail.findViewById(R.id.imageview_comment).performClick();
        ((EditText) detail.findViewById(R.id.etinput)).setText(text);
        detail.findViewById(R.id.btnsend).performClick();
        // Robolectric records started services but does not run them. The Intent is taken from the
        // shadow application and its handler is run by hand; without this the comment would never
        // reach the stub server.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IssueReplyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
        Screens.settle(1500);
        // contains is used because the seeded comment stays in the list beside the new one.
        assertTrue(comments(open(mood)).contains("alice: " + text));

        // forward from the detail screen
        detail.findViewById(R.id.imageview_forward).performClick();
        Screens.settle(2000);
        // The count reads "1" only if this mood had no forward before the test.
        assertEquals("1", ((TextView) detail.findViewById(R.id.textview_forward)).getText().toString());
        // alice's newest mood is the forward, shown (as the timeline shows forwards) as the mood it forwards
        TwitterBo forward = moodsOf(alice, alice.getLoginId()).get(0);
        assertEquals("alice", forward.getForwardUserName());
        // The forward keeps the forwarded mood's id and title, and the forwarder shows only as
        // forwardUserName. get(0) takes the newest mood, as the comment above states.
        assertEquals(mood.getId(), forward.getId());
        assertEquals(mood.getTitle(), forward.getTitle());
    }

    @Test
    public void aMoodThatAtsOneIsCommentedFromTheAtList() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        String at = "@alice 周末一起爬山？ " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(RuntimeEnvironment.getApplication(), at, bob).isSuccess());
        SignedIn.as("alice", "alice123");
        // the @ list, as its notice opens it; each mood there has a reply button
        SuijiAtListActivity atList = Robolectric.buildActivity(SuijiAtListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuijiAtListActivity.class)).setup().get();
        Screens.settle(2000);
        ListView list = ((PullToRefreshListView) atList.findViewById(R.id.list)).getRefreshableView();
        TwitterBo mood = null;
        // The loop stops once mood is found. The reply button is clicked on a row drawn by getView
        // with no convertView, so the row is bound to that item.
        for (int i = 0; i < list.getAdapter().getCount() && mood == null; i++) {
            if (list.getAdapter().getItem(i) instanceof TwitterBo && at.equals(((TwitterBo) list.getAdapter().getItem(i)).getTitle())) {
                mood = (TwitterBo) list.getAdapter().getItem(i);
                list.getAdapter().getView(i, null, list).findViewById(R.id.btn_reply).performClick();
            }
        }
        // The Intent the reply button started is awaited and built, so the reply screen gets the
        // extras the list put in.
        ReplyTwitterActivity reply = Robolectric.buildActivity(ReplyTwitterActivity.class,
                Screens.awaitStarted(ReplyTwitterActivity.class, 3000)).setup().get();
        EditText content = reply.findViewById(R.id.content);
        // The text is appended to what the screen already holds and then read back, so sent is
        // exactly what the comment should contain.
        content.append("好呀");
        String sent = content.getText().toString();
        reply.findViewById(R.id.righttextbutton).performClick();
        // Posting runs through DraftResendTest.runPostingService, since nothing runs the posting
        // work by itself here.
        DraftResendTest.runPostingService();
        Screens.settle(1500);
        List<String> comments = comments(open(mood));
        assertTrue(comments.toString(), comments.contains("alice: " + sent));
    }
}
