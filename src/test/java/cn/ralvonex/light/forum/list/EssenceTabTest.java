/*
 * Checks a board's essence tab against a stub server. The board screen is built directly from an
 * intent carrying the board under "constant_data". The essence tab is found by its text and
 * selected by calling onButtonSelected, just as the tab row would. The test then expects the pager
 * on its third page and one page listing only the essence thread. findText is a depth-first search
 * for a view with exactly the given text.
 */
package cn.ralvonex.light.forum.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import cn.ralvonex.stub.server.StubServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J03: a board's essence tab (精华) lists only the board's essence threads. */
public class EssenceTabTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theEssenceTabListsOnlyEssenceThreads() throws Exception {
        // The board screen is built straight from an intent with no user logged in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        ArticleListActivity board = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        Screens.settle(2000);
        ViewGroup tabs = board.findViewById(R.id.button_group);
        // If no tab shows exactly this text, findText returns null and getTag below throws,
        // failing the test.
        View essence = findText(tabs, "精华");
        // the tab row passes the click on once its slide animation ends, which Robolectric never draws
        board.onButtonSelected(tabs, essence, essence.getTag().toString(), "精华");
        Screens.settle(2000);
        ViewPager pager = board.findViewById(R.id.listviewpager);
        // Essence is the third tab, so the pager must be at index 2.
        assertEquals(2, pager.getCurrentItem());
        java.util.List<java.util.List<String>> pages = new java.util.ArrayList<>();
        // Collects the titles of every page the pager holds as a child; child order need not match
        // tab order, so the assertion only asks that some page lists the essence thread alone.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(ListedTitles.of(pager.getChildAt(i)));
        }
        System.out.println(pages);
        // of the board's three threads, one is essence: the essence page lists it alone
        assertTrue(pages.toString(), pages.contains(Arrays.asList("大家平时怎么安排周末？")));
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
