/*
 * Drives an anchor's path from the live tab controller into StreamPushActivity and out to the end
 * page, and the room-manager list, against the StubServer run for the class. Each test logs in
 * with SignedIn.as, then hands control to app code such as LiveTabController.checkLogintoEmceeAuth
 * or LiveManagerListActiviy. It checks the intents started, the dialogs shown, and the room and
 * manager data the server holds, read back through LiveConnector. Screens.settle waits give
 * background loads time to finish before each check.
 */
package cn.ralvonex.light.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.bo.AnchorRoomBaseInfo;
import cn.ralvonex.light.bo.LiveManagerBo;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.ControlFragment;
import cn.ralvonex.light.live.streampusher.StreamPushActivity;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.AnchorLiveTerminationActivity;
import cn.ralvonex.light.ui.LiveManagerListActiviy;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J17, the host's side: a certified anchor with a bound mobile who asks to host a show gets the push
 * screen on the room the server holds for them (the streamer itself is a stand-in); an anchor
 * without a bound mobile is asked to bind one first. An anchor's list of room managers is the one
 * the server holds.
 */
public class LiveHostStartTest extends AppTestBase {

    /**
     * Login ids the stub server holds for alice, bob and carol; room and manager calls and checks
     * use them.
     */
    private static final int ALICE = 100001;
    private static final int BOB = 100002;
    private static final int CAROL = 100003;

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aCertifiedAnchorGetsThePushScreenOnTheirRoom() throws Exception {
        User carol = SignedIn.as("carol", "carol123");
        AnimLoadUtil.init(RuntimeEnvironment.getApplication());   // as SplashActivity does at the start
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // the cover picture of her last show
        assertTrue(LiveConnector.updateAnchorImage(home, carol, "http://127.0.0.1:18080/upload/pic?n=1").isSuccess());
        // as the "start a show" choice (ChoosePopupWindow) asks
        new LiveTabController(home, ApplicationController.getConfiguration(home)).checkLogintoEmceeAuth();
        // The controller must start StreamPushActivity within 5 seconds, carrying the room as a
        // Serializable under "baseroom".
        Intent toPush = Screens.awaitStarted(StreamPushActivity.class, 5000);
        AnchorRoomBaseInfo room = (AnchorRoomBaseInfo) toPush.getSerializableExtra("baseroom");
        LiveRoomBo bo = (LiveRoomBo) room.getLiveRoomBo();
        // The room handed over is carol's own, by id and by user name.
        assertEquals(CAROL, bo.getAnchorId());
        assertEquals("carol", bo.getTyUserName());
        // the push screen opens on it (its streamer is a stand-in that pushes nothing)
        StreamPushActivity push = Robolectric.buildActivity(StreamPushActivity.class, toPush).setup().get();
        Screens.settle(500);
        System.out.println(Screens.describe(push));
        // The push screen must stay open on this room rather than finish.
        assertFalse(push.isFinishing());

        // the start screen on her room: "start" opens a running show and the push begins
        push.findViewById(R.id.start_live).performClick();
        Screens.settle(2000);
        // After start, the start container is hidden and the control container holds a
        // ControlFragment.
        assertEquals(View.GONE, push.findViewById(R.id.startLive_container).getVisibility());
        assertTrue(push.getSupportFragmentManager().findFragmentById(R.id.live_control_container) instanceof ControlFragment);
        // Rereads carol's room from the server: it must now be playing, with the video id of the
        // room handed to the screen.
        LiveRoomBo running = (LiveRoomBo) ((AnchorRoomBaseInfo) LiveConnector.getAnchorRoomBaseInfo(home, CAROL, carol)
                .getClientData()).getLiveRoomBo();
        assertEquals(LiveRoomBo.PLAYING_STATUS, running.getLiveStatus());
        assertEquals(running.getVideoId(), bo.getVideoId());

        // back, and "ok" to end it: the show ends on the server and her end page opens
        push.onBackPressed();
        // Back shows a confirm dialog; clicking its ok text ends the show and opens the
        // termination page.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(android.R.string.ok));
        Intent toEnd = Screens.awaitStarted(AnchorLiveTerminationActivity.class, 5000);
        AnchorLiveTerminationActivity end = Robolectric.buildActivity(AnchorLiveTerminationActivity.class, toEnd).setup().get();
        // The end page shows a fan count of "0", formatted through the same string resource.
        assertEquals(end.getString(R.string.live_enter_fans_num, "0"),
                ((TextView) end.findViewById(R.id.fans_num)).getText().toString());
        Screens.settle(1500);
        LiveRoomBo ended = (LiveRoomBo) ((AnchorRoomBaseInfo) LiveConnector.getAnchorRoomBaseInfo(home, CAROL, carol)
                .getClientData()).getLiveRoomBo();
        // After the end, the server's room for carol must no longer be in the playing status.
        assertFalse(ended.getLiveStatus() == LiveRoomBo.PLAYING_STATUS);
    }


    @Test
    public void anAnchorWithoutABoundMobileIsAskedToBindOne() throws Exception {
        // The same call for dave must show a dialog instead of the push screen.
        SignedIn.as("dave", "dave123");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new LiveTabController(home, ApplicationController.getConfiguration(home)).checkLogintoEmceeAuth();
        Screens.settle(2000);
        // getLatestDialog returns the last dialog shown; its text must include the bind-phone
        // prompt.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertNotNull(bind);
        String shown = Screens.describe(bind.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.contains(home.getString(R.string.userneedbindphone)));
    }

    /**
     * Opens the manager list through its full lifecycle and gives its server load two seconds.
     */
    private static LiveManagerListActiviy openManagers() throws Exception {
        LiveManagerListActiviy managers = Robolectric.buildActivity(LiveManagerListActiviy.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveManagerListActiviy.class)).setup().get();
        Screens.settle(2000);
        return managers;
    }

    /**
     * Collects the user names of the LiveManagerBo items in the list view, in list order.
     */
    private static List<String> managerNames(Activity managers) {
        List<String> names = new ArrayList<>();
        for (LiveManagerBo m : ListedItems.of(managers.findViewById(R.id.listview), LiveManagerBo.class)) {
            names.add(m.getUserName());
        }
        return names;
    }

    @Test
    public void aPullDownAfterTheLastManagerWasDismissedListsNone() throws Exception {
        User dave = SignedIn.as("dave", "dave123");
        LiveManagerListActiviy managers = openManagers();
        // Dave's list shows alice before she is dismissed.
        assertEquals(Arrays.asList("alice"), managerNames(managers));
        // dismissed elsewhere (a room's profile card), then a pull-down on the list
        assertTrue(LiveConnector.cancelManager(managers, dave, ALICE).isSuccess());
        ((PullToRefreshListView) managers.findViewById(R.id.listview)).setRefreshing(false);
        // The reload started by setRefreshing gets two seconds; the emptied server list must then
        // replace the alice row.
        Screens.settle(2000);
        assertEquals(Collections.emptyList(), managerNames(managers));
    }

    @Test
    public void anotherAccountWhoseLoadFailsIsShownNoneOfTheFirstAccountsManagers() throws Exception {
        User carol = SignedIn.as("carol", "carol123");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Carol makes bob a manager, so her list shows just bob.
        assertTrue(LiveConnector.setManager(home, carol, BOB, "bob").isSuccess());
        assertEquals(Arrays.asList("bob"), managerNames(openManagers()));
        SignedIn.as("dave", "dave123");
        // With the server stopped, dave's load fails, and his list must not keep carol's bob.
        StubServer.stop();
        try {
            assertEquals(Collections.emptyList(), managerNames(openManagers()));
        } finally {
            // Restarts the server in finally, so later tests and the class's down still find it
            // running.
            StubServer.start(StubServer.DEFAULT_PORT);
        }
    }
}
