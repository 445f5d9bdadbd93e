/*
 * Opens the live list screen directly against the stub server, reads the shows its adapter holds,
 * then clicks one and checks the intent for the player screen. Only adapter items of the list's
 * item type are counted, so header or other rows do not affect the titles compared.
 */
package cn.ralvonex.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.live.player.PlayerActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** YingKeLiveList (unreferenced: opened directly) lists the running shows the server holds and plays one on a click. */
public class YingKeLiveListTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void listsTheRunningShowsAndPlaysTheClickedOne() throws Exception {
        // Built without an intent, as nothing else in the app opens this screen.
        YingKeLiveList screen = Robolectric.buildActivity(YingKeLiveList.class).setup().get();
        // Long enough for the list request to the server to come back and fill the adapter.
        Screens.settle(3000);
        System.out.println(Screens.describe(screen));
        // The pull-to-refresh wrapper holds the real ListView, whose adapter counts the header row
        // as well.
        ListView list = (ListView) ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YingKeListBo) {
                titles.add(((YingKeListBo) item).getTitle());
            }
        }
        // dave's show runs, carol's has ended
        assertEquals(Arrays.asList("dave"), titles);

        // the list's header row comes first: the show is row 1
        list.performItemClick(null, 1, 1);
        // The player is opened through an intent, so only its extras are checked; the player
        // activity itself is never built.
        Intent play = Screens.awaitStarted(PlayerActivity.class, 2000);
        LiveRoomBo room = (LiveRoomBo) ((AnchorRoomBaseInfo) play.getSerializableExtra("baseroom")).getLiveRoomBo();
        // The video id must point at the stub server's live path on its current port, so the list
        // mapped the server's stream address into the room.
        assertTrue(room.getVideoId(), room.getVideoId().startsWith("yingkehttp://127.0.0.1:" + StubServer.port() + "/live/"));
        // The test expects a live status of 1 for the clicked show.
        assertEquals(1, room.getLiveStatus());
    }
}
