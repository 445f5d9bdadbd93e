/*
 * Robolectric tests that drive the circle screens against a StubServer, which runs for the whole
 * class. Each test signs a user in with SignedIn.as and builds a screen from an intent that
 * carries a MicrobbsBo under "constant_data". When a click starts the next screen, the test takes
 * that intent from Screens.awaitStarted and builds the activity from it, so each step runs in the
 * order the app takes. Screens.settle and settleUntil let network work and the main looper run
 * before anything is read. openMembers and memberRows read the member list from group 1 of its
 * expandable adapter.
 */
package cn.ralvonex.light.microbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageCountBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.ui.FriendInviteActivity;
import cn.ralvonex.light.ui.FriendSelectActivity;
import cn.ralvonex.light.ui.QRcodeActivity;
import cn.ralvonex.light.bo.MicrobbsInvite;
import cn.ralvonex.light.bo.UserIsMircobbsMember;
import cn.ralvonex.light.fragment.MicrobbsCreateIconFragment;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.MicrobbsConnector;
import cn.ralvonex.light.profile.MicrobbsRequestActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J11: a circle's information, its members, and joining it (open) or applying to it (secret), which its chief accepts. */
public class CircleTest extends AppTestBase {

    /**
     * Runs once before any test, so every screen's network calls in the class reach the same
     * server and see the changes earlier tests made.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Stops the server after the last test of the class.
     */
    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Sets only id and permission on the MicrobbsBo. The tests pass permission 1 for the circles
     * they join directly (3001, 3003) and 3 for the one that takes an application (3002).
     */
    private static MicrobbsBo circle(String id, int permission) {
        MicrobbsBo bo = new MicrobbsBo();
        bo.setId(id);
        bo.setPermission(permission);
        return bo;
    }

    /** The info screen as MicroBBSActivity opens it, then its members as the members row opens them. */
    private static String members(MicrobbsBo bo) throws Exception {
        // The expected name is fixed to 跑步, so this helper fits only circle 3001. Each call builds
        // a new info screen and member list, so a second call reads the server afresh. The
        // describe and rows text is printed so a failing contains-check can be read in the log.
        MicroBBSMemberListActivity list = openMembers(bo, "跑步").get();
        String shown = Screens.describe(list) + Rows.of(list.getWindow().getDecorView());
        System.out.println(shown);
        return shown;
    }

    /**
     * Builds the apply screen directly rather than through the info screen, types the text, and
     * presses join. The 1.5 s settle lets the request finish before the caller checks isFinishing
     * or the latest toast.
     */
    private static MicroBBSApplyActivity apply(MicrobbsBo bo, String text) throws Exception {
        Intent toApply = new Intent(RuntimeEnvironment.getApplication(), MicroBBSApplyActivity.class);
        toApply.putExtra("constant_data", bo);
        MicroBBSApplyActivity apply = Robolectric.buildActivity(MicroBBSApplyActivity.class, toApply).setup().get();
        ((EditText) apply.findViewById(R.id.etcontent)).setText(text);
        apply.findViewById(R.id.join_btn).performClick();
        Screens.settle(1500);
        return apply;
    }

    /**
     * For open circle 3001, carol is a member and alice is not. Applying with empty text finishes
     * the apply screen, and the rebuilt member list then contains alice.
     */
    @Test
    public void infoShowsTheCircleAndJoiningAddsAliceToItsMembers() throws Exception {
        SignedIn.as("alice", "alice123");
        String before = members(circle("3001", 1));
        assertTrue(before.contains("carol"));
        assertFalse(before.contains("alice"));

        assertTrue(apply(circle("3001", 1), "").isFinishing());
        assertTrue(members(circle("3001", 1)).contains("alice"));
    }

    @Test
    public void aSecretCircleTakesAnApplicationOnceAndItsChiefAcceptsIt() throws Exception {
        SignedIn.as("bob", "bob123");
        // the circle as a circle list opens it; joining a secret circle opens the apply screen
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicrobbsBo games = circle("3002", 3);
        games.setName("桌游");
        // A bare Activity serves only as the host that ActivityBuilder starts MicroBBSActivity
        // from. The started intent is what the page is built from, so the page sees exactly the
        // extras the app puts in.
        ActivityBuilder.showMicroBBSActivity(host, games, null);
        MicroBBSActivity page = Robolectric.buildActivity(MicroBBSActivity.class,
                Screens.awaitStarted(MicroBBSActivity.class, 3000)).setup().get();
        // Lets the page load the circle before the join button is pressed. The page must know the
        // circle is secret for the press to open the apply screen.
        Screens.settle(2000);
        page.findViewById(R.id.join_microbbs_btn).performClick();
        Intent toApply = Screens.awaitStarted(MicroBBSApplyActivity.class, 3000);
        MicroBBSApplyActivity apply = Robolectric.buildActivity(MicroBBSApplyActivity.class, toApply).setup().get();
        ((EditText) apply.findViewById(R.id.etcontent)).setText("想加入");
        apply.findViewById(R.id.join_btn).performClick();
        Screens.settle(1500);
        // The first application for bob is accepted with this toast. The press at the next step
        // sends the same application again.
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        // The second application is refused.
        apply.findViewById(R.id.join_btn).performClick();
        Screens.settle(1500);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());

        // dave, its chief, finds bob's application among his circle requests and accepts it
        User dave = SignedIn.as("dave", "dave123");
        // Bob's pending application counts as exactly one new circle notice (weilun count) for
        // dave before he opens his requests.
        ClientRecvObject counts = MessageConnector.getNewMessageCount(RuntimeEnvironment.getApplication(), dave);
        assertEquals(1, ((MessageCountBo) counts.getClientData()).getWeilunCount());
        MicrobbsRequestActivity requests = Robolectric.buildActivity(MicrobbsRequestActivity.class).setup().get();
        Screens.settle(2000);
        // opening the requests clears their notice; the request itself stays listed
        counts = MessageConnector.getNewMessageCount(RuntimeEnvironment.getApplication(), dave);
        assertEquals(0, ((MessageCountBo) counts.getClientData()).getWeilunCount());
        ListView list = (ListView) find(requests.getWindow().getDecorView(), ListView.class);
        // The adapter may hold rows of other types, so only MicrobbsInvite rows are checked. Every
        // such row must be bob's, and row keeps the index of the last one.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MicrobbsInvite) {
                MicrobbsInvite request = (MicrobbsInvite) list.getAdapter().getItem(i);
                assertEquals("bob", request.getOtherUserName());
                row = i;
            }
        }
        // Tapping the request row starts MicroBBsApplyContentActivity. Its next_btn accepts the
        // request, which the microbbs_accept toast confirms.
        list.performItemClick(null, row, row);
        MicroBBsApplyContentActivity handle = Robolectric.buildActivity(MicroBBsApplyContentActivity.class,
                Screens.awaitStarted(MicroBBsApplyContentActivity.class, 3000)).setup().get();
        Screens.settle(1500);
        handle.findViewById(R.id.next_btn).performClick();
        Screens.settle(1500);
        assertEquals(handle.getString(R.string.microbbs_accept), ShadowToast.getTextOfLatestToast());

        // Signs back in as bob and asks the server directly whether he is now a member of 3002,
        // without going through any screen.
        User bob = SignedIn.as("bob", "bob123");
        ClientRecvObject member = MicrobbsConnector.checkIsMember(RuntimeEnvironment.getApplication(), "3002", bob);
        assertTrue(((UserIsMircobbsMember) member.getClientData()).isUserMicrobbsMember());
    }

    /**
     * Dave opens his personal card in circle 3002. The first righttextbutton press starts editing
     * and the second tries to save, but mobile "12345" is refused with the phone error toast. Two
     * lefttextbutton presses then cancel the edit and leave the screen. The card must finish
     * without RESULT_OK, so the info screen learns of no name change.
     */
    @Test
    public void aRejectedCardReportsNoNameChangeOnLeaving() throws Exception {
        SignedIn.as("dave", "dave123");
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), MicroBBSInfoActivity.class);
        toInfo.putExtra("constant_data", circle("3002", 3));
        MicroBBSInfoActivity info = Robolectric.buildActivity(MicroBBSInfoActivity.class, toInfo).setup().get();
        Screens.settle(1000);
        info.findViewById(R.id.personal_card_layout).performClick();
        SecretMicroBBSUserInfoActivity card = Robolectric.buildActivity(SecretMicroBBSUserInfoActivity.class,
                Screens.awaitStarted(SecretMicroBBSUserInfoActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        card.findViewById(R.id.righttextbutton).performClick();
        ((EditText) card.findViewById(R.id.etname)).setText("戴维");
        ((EditText) card.findViewById(R.id.etmobile)).setText("12345");
        card.findViewById(R.id.righttextbutton).performClick();
        Screens.settle(1000);
        assertEquals(card.getString(R.string.user_info_mobile_phone_error_message), ShadowToast.getTextOfLatestToast());
        // cancel the edit, then back
        card.findViewById(R.id.lefttextbutton).performClick();
        card.findViewById(R.id.lefttextbutton).performClick();
        assertTrue(card.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(card).getResultCode());
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the given type, or null. The loop condition tests for ViewGroup, so a leaf view ends the
     * search of its branch at once.
     */
    private static View find(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Types a name and settles 1 s before pressing next. After the press, the container must hold
     * MicrobbsCreateIconFragment, meaning the name was taken as free.
     */
    @Test
    public void creatingACircleTakesAFreeNameToTheIconStep() throws Exception {
        SignedIn.as("alice", "alice123");
        MicroBBSCreateActivity create = Robolectric.buildActivity(MicroBBSCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MicroBBSCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.etname)).setText("夜跑小组");
        Screens.settle(1000);
        // The next button has no id used here; it is taken as the second child of the container's
        // parent, so a change to that layout's child order breaks this line.
        Button next = (Button) ((ViewGroup) create.findViewById(R.id.container).getParent()).getChildAt(1);
        next.performClick();
        Screens.settle(1500);
        System.out.println(Screens.describe(create));
        assertTrue(create.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MicrobbsCreateIconFragment);
    }

    /**
     * Opens the invite screen from circle 3001's info screen and clicks the row whose tv_item text
     * equals microbbs_invitefriend. Each row is built through getView to read its text. The friend
     * picker must then be started with the same circle, id 3001.
     */
    @Test
    public void invitingFriendsToACirclePicksThemForIt() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), MicroBBSInfoActivity.class);
        toInfo.putExtra("constant_data", circle("3001", 1));
        MicroBBSInfoActivity info = Robolectric.buildActivity(MicroBBSInfoActivity.class, toInfo).setup().get();
        Screens.settle(1000);
        info.findViewById(R.id.invite_friend_layout).performClick();
        FriendInviteActivity invite = Robolectric.buildActivity(FriendInviteActivity.class,
                Screens.awaitStarted(FriendInviteActivity.class, 2000)).setup().get();
        ListView ways = invite.findViewById(R.id.lv_main);
        String friends = invite.getString(R.string.microbbs_invitefriend);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            View row = ways.getAdapter().getView(i, null, ways);
            if (friends.contentEquals(((TextView) row.findViewById(R.id.tv_item)).getText())) {
                ways.performItemClick(row, i, i);
            }
        }
        Intent pick = Screens.awaitStarted(FriendSelectActivity.class, 2000);
        assertEquals("3001", ((MicrobbsBo) pick.getSerializableExtra("constant_data")).getId());
    }

    /**
     * The MicrobbsBo passed in has only id and permission set. Tapping the QR row must still give
     * QRcodeActivity a drawable in ivqrcode.
     */
    @Test
    public void aCircleWithoutAnIconHasAQrCode() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), MicroBBSInfoActivity.class);
        toInfo.putExtra("constant_data", circle("3001", 1));
        MicroBBSInfoActivity info = Robolectric.buildActivity(MicroBBSInfoActivity.class, toInfo).setup().get();
        Screens.settle(1000);
        info.findViewById(R.id.qr_layout).performClick();
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class,
                Screens.awaitStarted(QRcodeActivity.class, 2000)).setup().get();
        assertNotNull(((ImageView) qr.findViewById(R.id.ivqrcode)).getDrawable());
    }

    /**
     * recreate runs the member list through a configuration change on the same controller. The
     * member row count must stay the same, so the rebuilt screen does not append members a second
     * time.
     */
    @Test
    public void aTurnedMemberListListsEachMemberOnce() throws Exception {
        SignedIn.as("alice", "alice123");
        ActivityController<MicroBBSMemberListActivity> members = openMembers(circle("3001", 1), "跑步");
        int shown = memberRows(members.get());
        members.recreate();
        assertEquals(shown, memberRows(members.get()));
    }

    @Test
    public void aTurnedMemberListPulledUpPastItsLastPageListsEachMemberOnce() throws Exception {
        // Adds users baker1 to baker25 and has each follow circle 3003. Phone numbers are
        // "1390000" joined to 1000 + i, so i = 1 gives 13900001001 and i = 25 gives 13900001025.
        for (int i = 1; i <= 25; i++) {
            StubServer.state().forum().follow(StubServer.state().users().add("baker" + i, "baker123", "1390000" + (1000 + i)).id, "3003");
        }
        SignedIn.as("alice", "alice123");
        ActivityController<MicroBBSMemberListActivity> members = openMembers(circle("3003", 1), "烘焙");
        PullToRefreshListView list = members.get().findViewById(R.id.listview);
        // Starts the footer (pull-up) load and waits until more than 20 members are shown and
        // loading has stopped. This count is taken as the full list before the screen is turned.
        list.showFooterRefreshing();
        Screens.settleUntil(() -> memberRows(members.get()) > 20 && !list.isRefreshing(), 20000);
        int shown = memberRows(members.get());
        members.recreate();
        PullToRefreshListView turned = members.get().findViewById(R.id.listview);
        // After recreate, pulling up again past the last page must not change the count, so a
        // reload after the turn neither repeats nor drops members.
        turned.showFooterRefreshing();
        Screens.settleUntil(() -> !turned.isRefreshing(), 20000);
        assertEquals(shown, memberRows(members.get()));
    }

    /** A circle's info screen, which shows its name, then its members as the members row opens them, once they are shown. */
    private static ActivityController<MicroBBSMemberListActivity> openMembers(MicrobbsBo bo, String name) throws Exception {
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), MicroBBSInfoActivity.class);
        toInfo.putExtra("constant_data", bo);
        MicroBBSInfoActivity info = Robolectric.buildActivity(MicroBBSInfoActivity.class, toInfo).setup().get();
        // Waits up to 20 s until the info screen shows the expected circle name, which shows its
        // data has arrived, then asserts it so a timeout fails with the name mismatch.
        Screens.settleUntil(() -> name.contentEquals(((TextView) info.findViewById(R.id.name)).getText()), 20000);
        System.out.println(Screens.describe(info));
        assertEquals(name, ((TextView) info.findViewById(R.id.name)).getText().toString());
        info.findViewById(R.id.members_layout).performClick();
        ActivityController<MicroBBSMemberListActivity> members = Robolectric.buildActivity(MicroBBSMemberListActivity.class,
                Screens.awaitStarted(MicroBBSMemberListActivity.class, 3000)).setup();
        // Returns only once at least one member row is shown. Callers get the controller rather
        // than the activity so they can recreate it.
        Screens.settleUntil(() -> memberRows(members.get()) > 0, 20000);
        return members;
    }

    /**
     * Counts the children of group 1 of the expandable adapter, and 0 while no adapter is set yet,
     * so it can be polled before loading ends.
     */
    private static int memberRows(MicroBBSMemberListActivity members) {
        ExpandableListView list = ((PullToRefreshListView) members.findViewById(R.id.listview)).getRefreshableView();
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getChildrenCount(1);
    }
}
