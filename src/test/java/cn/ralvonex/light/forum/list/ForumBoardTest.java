/*
 * Tests a board screen against a stub server, building it straight from an intent that carries the
 * board under "constant_data". The first test checks which threads the board lists. The second
 * checks the order on the first tab, then selects the "最新发布" tab through onButtonSelected and
 * checks the order there. The third rebuilds the screen from saved state and checks that the
 * search menu still opens its search layer. findText is a depth-first search for a view with
 * exactly the given text.
 */
package cn.ralvonex.light.forum.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J03: a board opened as ActivityBuilder.showForumModuleActivity opens it lists the board's threads. */
public class ForumBoardTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void boardListsItsThreads() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        intent.putExtra("constant_value", 0);
        ArticleListActivity board = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(board));
        // Titles are read from the whole pager right after loading, when the first tab's list is
        // the one shown.
        List<String> titles = ListedTitles.of(board.findViewById(R.id.listviewpager));
        System.out.println(titles);
        // the board's three threads (first tab, latest reply first), none of another board
        assertEquals(3, titles.size());
        assertEquals(new HashSet<>(Arrays.asList("今天的晚霞很好看", "推荐几个好用的记事方法", "大家平时怎么安排周末？")),
                new HashSet<>(titles));
    }

    @Test
    public void theNewlyTabListsThreadsByPostingTime() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        ArticleListActivity board = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        Screens.settle(2000);
        ViewGroup pager = board.findViewById(R.id.listviewpager);
        // first tab: latest reply first
        assertEquals(Arrays.asList("今天的晚霞很好看", "大家平时怎么安排周末？", "推荐几个好用的记事方法"),
                ListedTitles.of(pager));

        ViewGroup tabs = board.findViewById(R.id.button_group);
        // the tab row passes a click on to the screen once its indicator's slide animation has ended;
        // Robolectric draws nothing, so the animation never ends: the test passes the click on itself
        View newly = findText(tabs, "最新发布");
        board.onButtonSelected(tabs, newly, newly.getTag().toString(), "最新发布");
        Screens.settle(2000);
        // The newly-posted tab is the second tab, so the pager must be at index 1.
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        List<List<String>> pages = new ArrayList<>();
        // Every page the pager holds is read, since child order need not match tab order; the
        // assertion asks only that some page has this order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(ListedTitles.of(pager.getChildAt(i)));
        }
        System.out.println(pages);
        // the second tab lists the same threads, newest posted first
        assertTrue(pages.contains(Arrays.asList("今天的晚霞很好看", "推荐几个好用的记事方法", "大家平时怎么安排周末？")));
    }

    @Test
    public void searchOpensOnABoardScreenMadeAgain() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        // The controller is kept so the screen can be recreated from its saved state later.
        ActivityController<ArticleListActivity> controller = Robolectric.buildActivity(ArticleListActivity.class, intent).setup();
        Screens.settle(2000);
        // the screen is made again from its saved state, as after a rotation
        controller.recreate();
        // recreate replaces the activity instance, so the screen must be taken from the controller
        // again after it.
        ArticleListActivity board = controller.get();
        Screens.settle(2000);
        shadowOf(board).clickMenuItem(R.id.forum_module_menu_search);
        // The search layer shows only if the menu item was handled by the recreated screen.
        assertEquals(View.VISIBLE, board.findViewById(R.id.searchViewLayer).getVisibility());
    }

    private static View findText(View view, String text) {
        // Matches the whole text exactly, comparing characters only.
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
}
