/*
 * Opens MainActivity on its forum tab against the stub server and checks which primary board names
 * the ForumPrimaryFragment lists, and in what order.
 */
package cn.ralvonex.light.forum;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.forum.fragment.ForumPrimaryFragment;
import cn.ralvonex.stub.server.StubServer;

import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J03: the main screen's forum tab shows, to a visitor, the primary boards the server holds. */
public class ForumTabTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void forumTabListsThePrimaryBoards() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as SplashActivity does before the main screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Tab index 1 selects the forum tab, whose fragment is later found under the tag "1".
        intent.putExtra(MainActivity.EXTRA_TAB_INDEX, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Three seconds of settled time let the boards load before the view is read.
        Screens.settle(3000);
        System.out.println(Screens.describe(main));
        Fragment forum = main.getSupportFragmentManager().findFragmentByTag("1");
        List<String> boards = null;
        // The forum fragment holds its pages as child fragments. If none of them is a
        // ForumPrimaryFragment, boards stays null and the assertion fails.
        for (Fragment page : forum.getChildFragmentManager().getFragments()) {
            if (page instanceof ForumPrimaryFragment) {
                boards = ListedTitles.of(page.getView());
            }
        }
        System.out.println(boards);
        // The lists are compared element by element, so a different order fails as well.
        assertEquals(Arrays.asList("杂谈", "读书", "旅行", "摄影", "开发者"), boards);
    }
}
