/*
 * Drives the two search screens under Robolectric against one stub server, started before the
 * class and stopped after it. The board-scoped tests open SearchModuleActivity with a ForumModule
 * extra, type a word, press ok, wait, and compare the listed titles. The board-picker tests open
 * ForumSearchActivity, fill its search view's text field and fire the keyboard's search action
 * directly. Every check reads a list only after Screens.settle, so a search has to answer within
 * that wait for its assertion to see the result.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J03: the search inside a board (SearchModuleActivity, opened as the board screen opens it) lists the
 * board's threads whose title holds the word, or, with the author type picked, those the named user wrote;
 * the board search (ForumSearchActivity, opened from the board picker) lists the boards that match.
 */
public class BoardSearchTest extends AppTestBase {

    /**
     * The server is started once for the whole class, so its state is shared: the board that
     * aRefusedKeywordSendsNoSearch adds stays for any test that runs after it.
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
     * Puts the word in the search field, clicks ok, then waits with Screens.settle(2000) before
     * returning, so callers read the result list only after the search has had that time to
     * answer.
     */
    private static void search(SearchModuleActivity screen, String word) throws Exception {
        ((EditText) screen.findViewById(R.id.searchedit)).setText(word);
        screen.findViewById(R.id.ok).performClick();
        Screens.settle(2000);
    }

    @Test
    public void searchListsTheBoardsThreadsThatMatch() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchModuleActivity.class);
        // The board goes in the "constant_data" extra, which is where the screen gets the board it
        // searches within; the id "free" is what limits the results to this board.
        open.putExtra("constant_data", new ForumModule("free", "杂谈"));
        SearchModuleActivity screen = Robolectric.buildActivity(SearchModuleActivity.class, open).setup().get();

        // "周末" is in threads of three boards; only this board's one is listed
        search(screen, "周末");
        // The description is printed for the test log only; no assertion reads it.
        System.out.println(Screens.describe(screen));
        assertEquals(Arrays.asList("大家平时怎么安排周末？"), ListedTitles.of(screen.findViewById(R.id.listview)));

        // a title search: a word only in a thread's text lists nothing
        search(screen, "手机");
        assertEquals(Collections.emptyList(), ListedTitles.of(screen.findViewById(R.id.listview)));

        // the type spinner's second entry searches by author (the spinner's drop-down calls this)
        screen.spinnerSelected(1);
        search(screen, "bob");
        assertEquals(Arrays.asList("推荐几个好用的记事方法"), ListedTitles.of(screen.findViewById(R.id.listview)));
    }

    @Test
    public void aSearchScreenRebuiltOnRotationSearchesAgain() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchModuleActivity.class);
        open.putExtra("constant_data", new ForumModule("free", "杂谈"));
        ActivityController<SearchModuleActivity> controller = Robolectric.buildActivity(SearchModuleActivity.class, open).setup();
        search(controller.get(), "手机");
        // the screen turns: it is made again from its saved state
        controller.recreate();
        SearchModuleActivity screen = controller.get();
        search(screen, "周末");
        assertEquals(Arrays.asList("大家平时怎么安排周末？"), ListedTitles.of(screen.findViewById(R.id.listview)));
        // The controller's activity is taken through pause, stop and destroy so it does not stay
        // alive after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void boardSearchListsTheBoardsThatMatch() throws Exception {
        // the board picker opens the board search for a logged-in user
        SignedIn.as("alice", "alice123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumSearchActivity.class);
        ForumSearchActivity screen = Robolectric.buildActivity(ForumSearchActivity.class, open).setup().get();
        // The field is found from the decor view by search_src_text, the inner text field of the
        // search view, because typing into it is what the editor action reads.
        EditText input = screen.getWindow().getDecorView().findViewById(R.id.search_src_text);
        input.setText("读");
        // the keyboard's search key
        screen.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        Screens.settle(2000);
        System.out.println(Screens.describe(screen));
        // the board 读书 and the circle 读书会
        assertEquals(Arrays.asList("读书", "读书会"), ListedTitles.of(screen.findViewById(R.id.result_list)));
    }

    @Test
    public void aRefusedKeywordSendsNoSearch() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumSearchActivity.class);
        ForumSearchActivity screen = Robolectric.buildActivity(ForumSearchActivity.class, open).setup().get();
        EditText input = screen.getWindow().getDecorView().findViewById(R.id.search_src_text);
        input.setText("摄影");
        screen.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        Screens.settle(2000);
        // The list from the first search is kept so the second, blank search can be shown to leave
        // it unchanged.
        List<String> found = ListedTitles.of(screen.findViewById(R.id.result_list));
        // a board made since: only a second search for 摄影 would list it
        StubServer.state().forum().addBoard("gear", "摄影器材", ForumStore.TYPE_PUBLIC, "", "");
        // A keyword of only spaces has to be refused: the screen shows the search_info toast, and
        // the list still equals the one saved earlier even though a matching board now exists on
        // the server.
        input.setText("  ");
        screen.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
        Screens.settle(2000);
        assertEquals(screen.getString(R.string.search_info), ShadowToast.getTextOfLatestToast());
        assertEquals(found, ListedTitles.of(screen.findViewById(R.id.result_list)));
    }
}
