/*
 * Checks the hot-threads screen against a StubServer shared by the class. The first test marks one
 * forum note as an editors' pick and opens a board through the module screen, so that board counts
 * as opened. It then checks the hot list's titles, the number of gallery marks and the width of
 * the first pick's picture. The second test adds a pick after the screen has loaded, pulls down to
 * refresh, and checks that the banner container still holds exactly one child.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Discover → 热门: the hot threads of the boards the user opened, under the editors' picks' pictures. */
public class HotArticleTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theHotListHoldsTheOpenedBoardsThreadsUnderThePicksPictures() throws Exception {
        // the editors pick the thread of four pictures: the newest pick, its first picture heads the header
        ForumStore forum = StubServer.state().forum();
        // Picks the note by title; the comparator returns 0, so order is whatever the store gives,
        // and get(0) fails if no note matched. The flag is set before the screen opens so the
        // first load sees it.
        forum.notes(n -> "老城区街景四张".equals(n.title), (a, b) -> 0).get(0).recommended = true;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening this board is what puts its threads into the hot list checked below.
        ActivityBuilder.showForumModuleActivity(host, new ForumModule("food", "美食"));
        Screens.settle(500);

        ActivityController<HotArticleActivity> screen = Robolectric.buildActivity(HotArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotArticleActivity.class)).setup();
        Screens.settle(2000);
        HotArticleActivity hot = screen.get();
        // Prints the screen description into the test log for diagnosis.
        System.out.println(Screens.describe(hot));
        // the hot list: the threads of the board opened (美食)
        assertEquals(Arrays.asList("家常红烧肉的做法"), ListedTitles.of(hot.findViewById(R.id.listview)));
        // the header: four picks; on the first, the picture the server made (64 × 48)
        assertEquals(4, ((RadioGroup) hot.findViewById(R.id.gallery_mark)).getChildCount());
        AdapterView<?> gallery = hot.findViewById(R.id.gallerypop);
        // The selection is moved down to a multiple of four, which this test takes as the first of
        // the four picks. For example, a selected position of 1002 leaves remainder 2 and becomes
        // 1000.
        gallery.setSelection(gallery.getSelectedItemPosition() - gallery.getSelectedItemPosition() % 4);
        // Gives the gallery time to load the picture for the newly selected item.
        Screens.settle(1000);
        ImageView first = gallery.getSelectedView().findViewById(R.id.gallery_image);
        // The first picture must be the 64-pixel-wide one the server made.
        assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        // Runs the rest of the lifecycle so the screen does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aRefreshWithOtherPicksKeepsOneBanner() throws Exception {
        ForumStore forum = StubServer.state().forum();
        // Same pick as the first test; setting it again keeps this test independent of the order
        // the tests run in.
        forum.notes(n -> "老城区街景四张".equals(n.title), (a, b) -> 0).get(0).recommended = true;
        ActivityController<HotArticleActivity> screen = Robolectric.buildActivity(HotArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotArticleActivity.class)).setup();
        Screens.settle(2000);
        HotArticleActivity hot = screen.get();
        ViewGroup banner = hot.findViewById(R.id.editor_recommand_microbbs);
        // Before the refresh, one child sits in the banner container.
        assertEquals(1, banner.getChildCount());
        // the editors pick one more thread; a pull-down brings the new picks
        forum.notes(n -> !n.recommended, (a, b) -> 0).get(0).recommended = true;
        ((PullToRefreshListView) hot.findViewById(R.id.listview)).setRefreshing(false);
        // The wait lets the refresh, which now sees one more pick, finish.
        Screens.settle(2000);
        // Still one child, so the refresh replaced the banner rather than adding a second one.
        assertEquals(1, banner.getChildCount());
        screen.pause().stop().destroy();
    }
}
