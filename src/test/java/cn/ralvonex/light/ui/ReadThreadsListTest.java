/*
 * Checks that marking a thread and reading one reach the marks list, the reading history and the
 * local read-mode records, against a stub server started once for the class. openThread opens a
 * thread the way a board's list does: it loads the user configuration, builds a ForumNote with
 * only its board and note ids, and lets ActivityBuilder start the thread. It then builds the
 * thread screen from the recorded intent. Tests sign in with SignedIn before opening screens,
 * except the test of the login prompt. List screens are read as typed items through ListedItems.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.bo.MarkBo;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.UserActionForNoteAdapter;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J03: a thread marked from the thread screen's bottom bar is in the marks list (MarkAndDownloadActivity,
 * opened as the profile tab opens it), and without a login the mark opens the login screen; a thread read
 * and left is in the reading history (HistoryActivity).
 */
public class ReadThreadsListTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Opens the thread as a board's list does (ActivityBuilder.openNormalNoteActivity). */
    static ArticleDetailActivity openThread(String boardId, int noteId) throws Exception {
        // A bare activity serves only as the context that starts the thread.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the user settings, as SplashActivity loads them at the start
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
        // Only the board id and note id are set; the three false flags are passed to
        // openNormalNoteActivity as they are.
        ForumNote note = new ForumNote();
        note.setCategoryId(boardId);
        note.setNoteId(noteId);
        ActivityBuilder.openNormalNoteActivity(host, ApplicationController.getConfiguration(host), note, false, false, false);
        // Robolectric only records the start, so the thread is built from the captured intent. The
        // 3000 ms settle lets its content load.
        Intent intent = Screens.awaitStarted(ArticleDetailActivity.class, 2000);
        ArticleDetailActivity thread = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        Screens.settle(3000);
        return thread;
    }

    @Test
    public void aMarkedThreadIsInTheMarksList() throws Exception {
        SignedIn.as("alice", "alice123");
        ArticleDetailActivity thread = openThread("books", 4000004);
        // Marks from the bottom toolbar while signed in. The 2000 ms settle lets the mark finish
        // before the marks screen loads.
        thread.findViewById(R.id.note_bottom_toolbar_mark).performClick();
        Screens.settle(2000);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarkAndDownloadActivity.class);
        MarkAndDownloadActivity marks = Robolectric.buildActivity(MarkAndDownloadActivity.class, open).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(marks));
        List<String> titles = new ArrayList<>();
        for (MarkBo mark : ListedItems.of(marks.getWindow().getDecorView(), MarkBo.class)) {
            // Title and board id are joined, so the match checks both.
            titles.add(mark.getTitle() + "@" + mark.getCategoryId());
        }
        // the thread marked now, beside the mark alice had before
        assertTrue(titles.toString(), titles.contains("今年读过最好的一本书@books"));
    }

    @Test
    public void theMarksScreenTabsSwitchBackAndForth() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarkAndDownloadActivity.class);
        MarkAndDownloadActivity marks = Robolectric.buildActivity(MarkAndDownloadActivity.class, open).setup().get();
        Screens.settle(2000);
        View tabs = marks.findViewById(R.id.button_group);
        ViewPager pages = marks.findViewById(R.id.content);
        // the downloads tab, then back to the marks tab
        tabs.findViewById(2).performClick();
        Screens.settle(1000);
        assertEquals(1, pages.getCurrentItem());
        tabs.findViewById(1).performClick();
        Screens.settle(1000);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void markingWithoutALoginOpensTheLoginScreen() throws Exception {
        // Nobody is signed in by this test before marking.
        ArticleDetailActivity thread = openThread("books", 4000004);
        thread.findViewById(R.id.note_bottom_toolbar_mark).performClick();
        Intent login = Screens.awaitStarted(LoginActivity.class, 2000);
        // The login screen must carry show_login_type 2. The default of 0 makes the check fail
        // when the extra is absent.
        assertEquals(2, login.getIntExtra("show_login_type", 0));
    }

    @Test
    public void aThreadReadIsInTheHistory() throws Exception {
        SignedIn.as("bob", "bob123");
        ArticleDetailActivity thread = openThread("free", 4000002);
        // The thread is left with a back press before the history is read.
        thread.onBackPressed();
        Screens.settle(2000);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(history));
        List<String> titles = new ArrayList<>();
        for (HistoryItemBo item : ListedItems.of(history.getWindow().getDecorView(), HistoryItemBo.class)) {
            titles.add(item.getTitle());
        }
        // The list must equal exactly this one title, so any other history entry fails the test.
        assertEquals(Arrays.asList("推荐几个好用的记事方法"), titles);
    }

    @Test
    public void aThreadOpenedWithoutItsBoardKeepsOneReadModeRow() throws Exception {
        SignedIn.as("bob", "bob123");
        // The same note is opened twice with an empty board id and closed each time. The provider
        // must then hold one row for it, not one per visit.
        openThread("", 4000002).finish();
        openThread("", 4000002).finish();
        // Queries the content URI given by UserActionForNoteAdapter, selecting on noteid with the
        // id passed as a string argument.
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                new UserActionForNoteAdapter().getContentUri(RuntimeEnvironment.getApplication()),
                null, "noteid=?", new String[]{"4000002"}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
