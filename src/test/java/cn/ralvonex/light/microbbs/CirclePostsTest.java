/*
 * Covers a circle's screen against the stub server: its post list, a post composed from its menu,
 * a reply sent from a circle thread, the comments on a reply, and the essence tab. Users sign in
 * through SignedIn.as, and screens are opened through ActivityBuilder and built from the intent
 * Screens.awaitStarted returns. Server effects are checked in the stub server's forum store or
 * through ForumConnector calls. The helpers walk view trees and run the queued IssueReplyService
 * start the send buttons ask for.
 */
package cn.ralvonex.light.microbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.NoteComment;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.IssueNoteActivity;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.ReadingStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J11: a circle's post list, a post written into the circle, and the circle's essence tab. */
public class CirclePostsTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The notes the lists under the view hold. */
    private static List<ForumNote> notes(View view) {
        // Walks the tree depth-first. A ListView gives its adapter's ForumNote items and its own
        // children are not searched, so the order follows the view tree first and then each
        // adapter.
        List<ForumNote> out = new ArrayList<>();
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // A list with no adapter yet adds nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof ForumNote) {
                    out.add((ForumNote) adapter.getItem(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(notes(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters, so a spanned text with the same characters matches;
        // the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the IssueReplyService start the compose screen asked for, as the system would. */
    private static void runPostingService() {
        Intent started;
        // Same draining as ThreadReadReplyTest: other services it passes are dropped, and the
        // first IssueReplyService start runs synchronously.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && IssueReplyService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("IssueReplyService was not started");
    }

    @Test
    public void aReplyInACircleListsTheCommentsOnIt() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        ForumStore forum = StubServer.state().forum();
        // Picks the lowest-id seeded thread with this title; get(0) throws if there is none.
        ForumStore.Note post = forum.notes(n -> n.title.equals("第一次做面包失败了"), (a, b) -> a.id - b.id).get(0);
        List<ForumStore.ReplyRec> replies = forum.replies(post);
        // The comment goes on the thread's last reply.
        ForumStore.ReplyRec reply = replies.get(replies.size() - 1);
        // bob's comment is written straight into the store, not through the app.
        ReadingStore.of(StubServer.state()).addComment(post.id, reply.id, StubServer.state().users().byName("bob"),
                "换成温水再试一次。", System.currentTimeMillis());

        // the reply's comments, as the comment screen of a circle post loads them (the circle is the item)
        ClientRecvObject page = ForumConnector.getCommentByPage(RuntimeEnvironment.getApplication(), post.boardId,
                String.valueOf(post.id), reply.id, 1, alice);
        assertTrue(page.getMessage(), page.isSuccess());
        List<?> comments = (List<?>) page.getClientData();
        assertEquals(1, comments.size());
        assertEquals("换成温水再试一次。", ((NoteComment) comments.get(0)).getContent());
    }

    /**
     * The timeout bounds the whole open, send and run sequence at 120000 ms.
     */
    @Test(timeout = 120000)
    public void aReplySentFromACirclePostIsOnTheServer() throws Exception {
        SignedIn.as("alice", "alice123");
        ForumStore forum = StubServer.state().forum();
        ForumStore.Note post = forum.notes(n -> n.title.equals("第一次做面包失败了"), (a, b) -> a.id - b.id).get(0);
        // The reply count is taken before sending, so the check below holds whatever earlier tests
        // added.
        int before = forum.replies(post).size();
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class); // as SplashActivity does

        // the post as a public circle's screen opens it (MicroBBSActivity.openForumNote: laiba flag set)
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumNote note = new ForumNote();
        note.setCategoryId(post.boardId);
        note.setNoteId(post.id);
        // openNoteActivity is used here, not the openNormalNoteActivity of the plain board tests.
        ActivityBuilder.openNoteActivity(host, ApplicationController.getConfiguration(host), note, true, false, true);
        Intent toThread = Screens.awaitStarted(ArticleDetailActivity.class, 2000);
        ArticleDetailActivity thread = Robolectric.buildActivity(ArticleDetailActivity.class, toThread).setup().get();
        Screens.settle(3000);

        // a reply typed into the thread screen's input bar and sent
        ((NoteReplyInputBar) thread.findViewById(R.id.note_bottom)).getEditText().setText("面粉要先过筛。");
        // Sending queues the service; after it runs, the store holds one more reply and the last
        // reply carries the typed text.
        thread.findViewById(R.id.btnsend).performClick();
        runPostingService();
        Screens.settle(500);
        List<ForumStore.ReplyRec> replies = forum.replies(post);
        assertEquals(before + 1, replies.size());
        assertEquals("面粉要先过筛。", replies.get(replies.size() - 1).content);
    }

    @Test
    public void aCircleListsItsPostsTakesANewPostAndItsEssenceTabListsOnlyEssence() throws Exception {
        SignedIn.as("alice", "alice123");
        // the circle as a circle list opens it (ActivityBuilder.showMicroBBSActivity, membership unknown)
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicrobbsBo bo = new MicrobbsBo();
        bo.setId("3003");
        bo.setName("烘焙");
        bo.setPermission(1);
        // The null third argument leaves membership unknown; the screen has to work it out itself.
        ActivityBuilder.showMicroBBSActivity(host, bo, null);
        Intent toCircle = Screens.awaitStarted(MicroBBSActivity.class, 3000);
        MicroBBSActivity circle = Robolectric.buildActivity(MicroBBSActivity.class, toCircle).setup().get();
        Screens.settle(2000);
        ViewGroup pager = circle.findViewById(R.id.listviewpager);
        System.out.println(Screens.describe(circle));
        // Before anything is posted, only the seeded post is listed.
        assertEquals(Arrays.asList("第一次做面包失败了"), ListedTitles.of(pager));

        // alice (the circle's chief, a member) posts into it from the screen's post button
        shadowOf(circle).clickMenuItem(R.id.action_bar_menu_post);
        Intent toCompose = Screens.awaitStarted(IssueNoteActivity.class, 5000);
        IssueNoteActivity compose = Robolectric.buildActivity(IssueNoteActivity.class, toCompose).setup().get();
        ((EditText) compose.findViewById(R.id.notetitle)).setText("发酵要多久才够");
        ((EditText) compose.findViewById(R.id.content)).setText("室温二十五度，一个小时够吗？");
        compose.findViewById(R.id.righttextbutton).performClick();
        // Runs the queued post, then gives the circle screen time to reload its list.
        runPostingService();
        Screens.settle(2000);
        // the screen reloads when the post is sent: the new post first (latest activity first)
        assertEquals(Arrays.asList("发酵要多久才够", "第一次做面包失败了"), ListedTitles.of(pager));

        // no essence post yet: the essence tab shows its own empty tip (the tab row passes a click on
        // once its slide animation ends, which Robolectric never draws: the test passes it on)
        ViewGroup tabs = circle.findViewById(R.id.button_group);
        // Tabs are found by their exact labels; each tab's tag is what onButtonSelected expects as
        // its key.
        View essence = findText(tabs, "精华");
        View all = findText(tabs, "全部");
        // Called directly with the tab's view, tag and label, the arguments the tab row would pass
        // after its animation.
        circle.onButtonSelected(tabs, essence, essence.getTag().toString(), "精华");
        Screens.settle(2000);
        View empty = circle.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(circle.getString(R.string.no_essence_note), ((TextView) empty.findViewById(R.id.tip)).getText().toString());
        // Switching back to the all tab before the grading, so that list is shown again.
        circle.onButtonSelected(tabs, all, all.getTag().toString(), "全部");
        Screens.settle(500);

        // the chief marks the older post essence (the post screen's manager action)
        ForumNote older = notes(pager).get(1);
        // Grades the older post with 1 as the signed-in chief, and must succeed before the essence
        // tab is opened again.
        ClientRecvObject graded = ForumConnector.valueNote(circle, Global.UserInfo.CurrentUser,
                older.getCategoryId(), older.getNoteId(), 1);
        assertTrue(graded.getMessage(), graded.isSuccess());
        circle.onButtonSelected(tabs, essence, essence.getTag().toString(), "精华");
        Screens.settle(2000);
        assertEquals(View.GONE, empty.getVisibility());
        List<List<String>> pages = new ArrayList<>();
        // Each pager page is read on its own: one page must list only the graded post, while
        // another still lists both posts.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(ListedTitles.of(pager.getChildAt(i)));
        }
        System.out.println(pages);
        assertTrue(pages.toString(), pages.contains(Arrays.asList("第一次做面包失败了")));
        assertTrue(pages.toString(), pages.contains(Arrays.asList("发酵要多久才够", "第一次做面包失败了")));
    }
}
