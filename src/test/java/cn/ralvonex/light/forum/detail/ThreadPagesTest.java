/*
 * Works with the stub server's record of a thread before and after opening it, covering reply
 * paging, hot replies and likes. It tops up a thread's replies, sets like counts directly on reply
 * records, and reads counts back after a tap. Rows are read by building each adapter row and
 * describing its views as text. Changes made here persist on the server for the rest of the class,
 * and two of the tests use the same thread.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.ui.NoteHotReplyActivity;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * J04: a thread's later pages of replies (the reply bar's next-page button asks the server for page 2) and its
 * hot replies (the most liked replies, shown on top of the thread and on the hot replies screen).
 */
public class ThreadPagesTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The thread with this title, as the server holds it. */
    private static ForumStore.Note noteTitled(String title) {
        // Picks the lowest-id note with exactly this title; get(0) throws if there is none.
        return StubServer.state().forum().notes(n -> n.title.equals(title), (a, b) -> a.id - b.id).get(0);
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter with no recycled view, so this describes all
            // the adapter's rows, not only those on screen. Rows are separated by "----".
            out.append(Screens.describe(list.getAdapter().getView(i, null, list))).append("----\n");
        }
        return out.toString();
    }

    /** The label shown (visible) on the thread's hot floor: one row shows it. */
    private static View hotLabel(ListView list, String label) {
        ArrayList<View> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects every view of every row whose text contains the label. The check that
            // follows fails if the label shows on no row or on more than one.
            list.getAdapter().getView(i, null, list).findViewsWithText(shown, label, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void theReplyBarsNextPageShowsTheServersSecondPage() throws Exception {
        ForumStore forum = StubServer.state().forum();
        ForumStore.Note note = noteTitled("第一次去海边城市的攻略");
        UserStore.User carol = StubServer.state().users().byName("carol");
        // Counts the replies the thread already has, so the loop only tops them up to 130. For
        // example, with 3 replies it adds floors 4 to 130, which is 127 replies; with 130 or more
        // it adds none.
        int seeded = forum.replyCount(note);
        // the server holds 130 replies: page 1 has the post and floors 1..100, page 2 floors 101..130
        for (int floor = seeded + 1; floor <= 130; floor++) {
            forum.addReply(note, carol, "第" + floor + "楼：海边见闻", null, 0, System.currentTimeMillis());
        }
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread(note.boardId, note.id);
        ListView list = thread.findViewById(R.id.list);
        String page1 = rows(list);
        assertTrue(page1, page1.contains("第100楼：海边见闻"));
        assertFalse(page1.contains("第101楼：海边见闻"));

        // The next-page request is given up to 3000 ms. Page 2 must then replace page 1 in the
        // same list, not extend it.
        thread.findViewById(R.id.btnnextpage).performClick();
        Screens.settle(3000);
        String page2 = rows(list);
        System.out.println(page2);
        assertTrue(page2, page2.contains("第101楼：海边见闻"));
        assertTrue(page2.contains("第130楼：海边见闻"));
        assertFalse(page2.contains("第100楼：海边见闻"));

        // on the last page the button loads nothing more and says so
        ShadowToast.reset();
        thread.findViewById(R.id.btnnextpage).performClick();
        Screens.settle(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_lasttpage),
                ShadowToast.getTextOfLatestToast());
        // On the last page the list must be unchanged, row for row.
        assertEquals(page2, rows(list));
    }

    @Test
    public void theMostLikedRepliesAreTheThreadsHotReplies() throws Exception {
        ForumStore.Note note = noteTitled("大家平时怎么安排周末？");
        // likes the server counted: floor 3 most, then floor 1; floor 2 has none
        StubServer.state().forum().replies(note).get(2).upCount = 9;
        StubServer.state().forum().replies(note).get(0).upCount = 4;
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread(note.boardId, note.id);
        ListView list = thread.findViewById(R.id.list);
        // the most liked reply (floor 3) stands on top of the replies, before floor 1
        String thread1 = rows(list);
        // The text is first checked to be present, since an indexOf of -1 would otherwise pass the
        // order check that follows.
        assertTrue(thread1, thread1.indexOf("周末写点自己的小项目。") >= 0);
        assertTrue(thread1, thread1.indexOf("周末写点自己的小项目。") < thread1.indexOf("我一般上午去公园跑步，下午看书。"));

        // tapping the hot floor's label opens the thread's hot replies screen, which lists the liked replies,
        // most liked first
        hotLabel(list, thread.getString(R.string.hot_note_reply)).performClick();
        Intent intent = Screens.awaitStarted(NoteHotReplyActivity.class, 3000);
        NoteHotReplyActivity hot = Robolectric.buildActivity(NoteHotReplyActivity.class, intent).setup().get();
        Screens.settle(500);
        ListView hotList = hot.findViewById(R.id.list);
        String shown = rows(hotList);
        System.out.println(shown);
        assertTrue(shown, shown.indexOf("周末写点自己的小项目。") >= 0);
        assertTrue(shown.indexOf("周末写点自己的小项目。") < shown.indexOf("我一般上午去公园跑步，下午看书。"));
        // Floor 2 has no likes and must not be on the hot replies screen.
        assertFalse(shown.contains("最近周末总是睡过去"));
    }

    @Test
    public void aFloorsLikeCountsOnceOnTheServer() throws Exception {
        ForumStore.Note note = noteTitled("大家平时怎么安排周末？");
        // Index 1 is floor 2, carol's reply. This record is read after each tap to see the count
        // the server kept.
        ForumStore.ReplyRec carols = StubServer.state().forum().replies(note).get(1);
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread(note.boardId, note.id);
        ListView list = thread.findViewById(R.id.list);
        View floor = null;
        for (int i = 0; floor == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView author = row.findViewById(R.id.noteitem_author);
            if (author != null && "carol".contentEquals(author.getText())) {
                floor = row;
            }
        }
        String like = thread.getString(R.string.like);
        TextView likes = floor.findViewById(R.id.tv_zan_count);
        // With no likes the button shows only the bare label; after one like it shows the label, a
        // space and the count.
        assertEquals(like, likes.getText().toString());
        likes.performClick();
        Screens.settle(2000);
        assertEquals(1, carols.upCount);
        assertEquals(like + " 1", likes.getText().toString());
        // a second like of the same floor is refused, and counts nothing
        likes.performClick();
        Screens.settle(2000);
        assertEquals(1, carols.upCount);
        // The refused second like leaves the server count at 1 and shows this toast.
        assertEquals("您已经赞过", ShadowToast.getTextOfLatestToast());
    }
}
