package cn.ralvonex.light.microbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.ui.FriendInviteActivity;
import cn.ralvonex.light.ui.FriendSelectActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J11: a circle's information, its members, and joining it (open) or applying to it (half open). */
public class CircleTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static MicrobbsBo circle(String id, int permission) {
        MicrobbsBo bo = new MicrobbsBo();
        bo.setId(id);
        bo.setPermission(permission);
        return bo;
    }

    /** The info screen as MicroBBSActivity opens it, then its members as the members row opens them. */
    private static String members(MicrobbsBo bo) throws Exception {
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), MicroBBSInfoActivity.class);
        toInfo.putExtra("constant_data", bo);
        toInfo.putExtra("constant_is_memeber", false);
        MicroBBSInfoActivity info = Robolectric.buildActivity(MicroBBSInfoActivity.class, toInfo).setup().get();
        Screens.settle(1500);
        System.out.println(Screens.describe(info));
        assertEquals("跑步", ((TextView) info.findViewById(R.id.name)).getText().toString());
        info.findViewById(R.id.members_layout).performClick();
        Intent toMembers = Screens.awaitStarted(MicroBBSMemberListActivity.class, 3000);
        MicroBBSMemberListActivity list = Robolectric.buildActivity(MicroBBSMemberListActivity.class, toMembers).setup().get();
        Screens.settle(1500);
        String shown = Screens.describe(list) + Rows.of(list.getWindow().getDecorView());
        System.out.println(shown);
        return shown;
    }

    private static MicroBBSApplyActivity apply(MicrobbsBo bo, String text) throws Exception {
        Intent toApply = new Intent(RuntimeEnvironment.getApplication(), MicroBBSApplyActivity.class);
        toApply.putExtra("constant_data", bo);
        MicroBBSApplyActivity apply = Robolectric.buildActivity(MicroBBSApplyActivity.class, toApply).setup().get();
        ((EditText) apply.findViewById(R.id.etcontent)).setText(text);
        apply.findViewById(R.id.join_btn).performClick();
        Screens.settle(1500);
        return apply;
    }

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
    public void aHalfOpenCircleTakesAnApplicationOnce() throws Exception {
        SignedIn.as("bob", "bob123");
        assertTrue(apply(circle("3002", 2), "想加入").isFinishing());
        // The second application is refused: the screen stays.
        assertFalse(apply(circle("3002", 2), "再申请").isFinishing());
    }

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
}
