/*
 * Hosts LiveTabFragment on a plain FragmentActivity, with the StubServer running for the class,
 * and checks the rooms it loads and that it stays registered on the event bus.
 */
package cn.ralvonex.light.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.LiveRoomBo;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J17: the live tab lists the running shows the server holds (dave's; carol's has ended). */
public class LiveTabTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theLiveTabListsTheServersRooms() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveTabFragment tab = new LiveTabFragment();
        // commitNow attaches the fragment at once; settle then gives its server load four seconds.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Screens.settle(4000);
        System.out.println(Screens.describe(host));
        List<String> anchors = new ArrayList<>();
        // getLiveRooms may hold entities other than rooms; only LiveRoomBo items are recorded, as
        // name:status.
        for (Entity room : tab.getLiveRooms()) {
            if (room instanceof LiveRoomBo) {
                anchors.add(((LiveRoomBo) room).getTyUserName() + ":" + ((LiveRoomBo) room).getLiveStatus());
            }
        }
        System.out.println(anchors);
        // the tab (with its headers) asks for running shows only: carol's ended show is not listed
        assertEquals(Arrays.asList("dave:1"), anchors);
    }

    @Test
    public void theTabStillHearsForeshowChangesAfterItsViewIsRebuilt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveTabFragment tab = new LiveTabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Waits up to 20 seconds until rooms have loaded, so the rebuild below happens on a loaded
        // tab.
        Screens.settleUntil(() -> !tab.getLiveRooms().isEmpty(), 20000);
        // as a tab host switches away and back: the view goes, the fragment stays
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The fragment must still be registered with the default EventBus after its view was
        // destroyed and recreated.
        assertTrue(EventBus.getDefault().isRegistered(tab));
    }
}
