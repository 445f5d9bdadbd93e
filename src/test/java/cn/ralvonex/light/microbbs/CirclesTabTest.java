/*
 * Checks the circles screen for a user who manages one circle and has joined another. It covers
 * the grouped list loaded from the stub server, the cache entry for recommended circles, a tap on
 * a child row opening that circle, and the recommended-circles header. Each test keeps the
 * ActivityController so the screen can be paused, stopped and destroyed at the end.
 */
package cn.ralvonex.light.microbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The circles screen (opened from the Discover and My tabs): the circles the user manages and has joined, each opening its circle. */
public class CirclesTabTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theCirclesScreenListsTheUsersCirclesAndOpensThem() throws Exception {
        SignedIn.as("dave", "dave123");
        ActivityController<MicroBBSTabActivity> screen = Robolectric.buildActivity(MicroBBSTabActivity.class).setup();
        MicroBBSTabActivity circles = screen.get();
        Screens.settle(3000);
        StringBuilder shown = new StringBuilder();
        // Keeps only the trimmed group-title and child-title lines of the row dump, so indentation
        // and other views cannot disturb the exact comparison.
        for (String line : Rows.of(circles.getWindow().getDecorView()).split("\n")) {
            if (line.contains("#grouptitle") || line.contains("#title")) {
                shown.append(line.trim()).append('\n');
            }
        }
        System.out.println(shown);
        // dave manages 桌游 and has joined 跑步
        assertEquals("TextView #grouptitle \"microbbs i manage\"\nTextView #title \"桌游\"\n"
                + "TextView #grouptitle \"microbbs i join\"\nTextView #title \"跑步\"\n", shown.toString());

        // the recommended circles' pictures, asked of the server with the page size the app gives, are kept for the next opening
        EntityCacheject recommended = CacheDataManager.getDataFromCache(circles, "MicroBBSTabActivity_recmicrobbs");
        assertFalse(recommended == null || ((List<?>) recommended.getCacheData()).isEmpty());

        ExpandableListView list = circles.findViewById(android.R.id.list);
        // Group 1, child 0 is the first joined circle. Its packed position is converted to a flat
        // list position because performItemClick takes the flat index.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent toCircle = Screens.awaitStarted(MicroBBSActivity.class, 2000);
        assertEquals("跑步", ((MicrobbsBo) toCircle.getSerializableExtra("constant_data")).getName());
        // Tearing the screen down keeps it from running on after the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void theCirclesScreenShowsTheRecommendedCirclesHeader() throws Exception {
        SignedIn.as("dave", "dave123");
        ActivityController<MicroBBSTabActivity> screen = Robolectric.buildActivity(MicroBBSTabActivity.class).setup();
        MicroBBSTabActivity circles = screen.get();
        ExpandableListView list = circles.findViewById(android.R.id.list);
        boolean shown = false;
        // Only header positions are asked for. Each header view is built by the adapter and
        // searched for the header table, and the OR lets any one of them satisfy the check.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            shown |= list.getAdapter().getView(i, null, list).findViewById(R.id.header_table) != null;
        }
        assertTrue(shown);
        screen.pause().stop().destroy();
    }
}
