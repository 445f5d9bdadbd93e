/*
 * Checks the reading-history screen against a StubServer that runs on the default port, started
 * once before the class and stopped once after it. The first test records two threads as read and
 * opens the history. It then finds the adapter position of the first listed entry, long-presses
 * it, picks the dialog's first choice and checks that exactly the other entry remains. The second
 * test opens a thread through the app's own builder, leaves it with back and checks that the
 * history shows it under the note's title. Both tests read only the HistoryItemBo items through
 * ListedItems, so other rows in the list are not counted.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.HistoryItemBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.network.HistoryConnector;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reading history is a pull-to-refresh list, whose pull-down loading view is the list's first row: deleting
 * the first entry (long press, "delete") deletes that entry alone, not the whole history.
 */
public class HistoryRowDeleteTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // Every test in the class shares this one server and its state, so the server must be up
        // before any activity makes a request.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void deletingTheFirstEntryDeletesThatEntryAlone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The returned User is what visit records history against, so both entries belong to this
        // account.
        User bob = SignedIn.as("bob", "bob123");
        // Two visits give two history entries; before.get(0) and before.get(1) below are these
        // entries in the order the screen lists them.
        visit(app, bob, "free", 4000002);
        visit(app, bob, "books", 4000004);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        // Setup starts the history load; the wait lets it fill the list before the entries are
        // read.
        Screens.settle(3000);
        // The id names the pull-to-refresh wrapper; its refreshable view is the ListView that
        // holds the adapter and the long-press listener used below.
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        List<HistoryItemBo> before = ListedItems.of(list, HistoryItemBo.class);
        // The screen description is the failure message, so a wrong count prints what was shown.
        assertEquals(Screens.describe(history), 2, before.size());

        // Adapter positions also count rows that are not entries, such as the loading row. The
        // loop matches by identity to find the real position: with one such row at position 0, it
        // stops at first = 1. It has no bound, so it relies on before.get(0) being in the adapter.
        int first = 0;
        while (list.getAdapter().getItem(first) != before.get(0)) {
            first++;
        }
        // The listener is called directly with a null view, as a long press would call it, using
        // the found position and that position's item id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, list.getAdapter().getItemId(first));
        // The long press shows a dialog; its first ListView is found by search and position 0 is
        // clicked as the delete choice.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        Screens.settle(2000);
        List<HistoryItemBo> after = ListedItems.of(list, HistoryItemBo.class);
        assertEquals(1, after.size());
        // The survivor must be the second entry, which shows that only the pressed entry went and
        // not the whole history.
        assertEquals(before.get(1).getArticleId(), after.get(0).getArticleId());
    }

    @Test
    public void aThreadLeftWithBackIsListedUnderItsTitle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No User is kept here, because the thread screen records the visit itself.
        SignedIn.as("carol", "carol123");
        // as SplashActivity.initConfiguration does on every start
        UserConfigurationUtils.loadUserConfig(app, RalvonexUserConfigurationImpl.class);
        // The note is added to board "pets" as another user; its id and board become the ForumNote
        // that opens it.
        ForumStore.Note note = StubServer.state().forum().addNote("pets", StubServer.state().users().byName("dave"),
                "猫&狗能一起养吗", "家里有一只猫，想再养一只狗。", "", System.currentTimeMillis());
        // A bare Activity is enough as the host that starts the thread screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumNote open = new ForumNote();
        open.setCategoryId(note.boardId);
        open.setNoteId(note.id);
        // Opens the thread through the same builder the app uses; awaitStarted then collects the
        // intent this call started.
        ActivityBuilder.openNormalNoteActivity(host, ApplicationController.getConfiguration(host), open, false, false, false);
        ActivityController<ArticleDetailActivity> thread = Robolectric.buildActivity(ArticleDetailActivity.class,
                Screens.awaitStarted(ArticleDetailActivity.class, 2000)).setup();
        Screens.settle(3000);
        // Leaving with back is the step under test that records the thread as read.
        thread.get().onBackPressed();
        Screens.settle(2000);
        // Running the rest of the lifecycle lets any leave-time work finish before the history is
        // opened.
        thread.pause().stop().destroy();

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        Screens.settle(3000);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        List<HistoryItemBo> read = ListedItems.of(list, HistoryItemBo.class);
        assertEquals(Screens.describe(history), 1, read.size());
        // The history entry must carry the title stored on the server note.
        assertEquals(note.title, read.get(0).getTitle());
    }

    /** Records a thread as read, as the thread screen does on leaving. */
    private static void visit(Context app, User user, String board, int noteId) throws Exception {
        // Builds the entry the connector sends: the board goes in item and the note id in
        // articleId, then the wait lets the write finish.
        HistoryItemBo read = new HistoryItemBo();
        read.setItem(board);
        read.setArticleId(noteId);
        HistoryConnector.upDataHistoryInfo(app, user, read);
        Screens.settle(1000);
    }

    /**
     * Depth-first search that returns the first ListView at or under view, or null if there is
     * none; the instanceof check in the loop condition makes a leaf that is not a group fall
     * straight through to null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
