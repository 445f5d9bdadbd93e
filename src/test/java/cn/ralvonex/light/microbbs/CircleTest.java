package cn.ralvonex.light.microbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.fragment.MicrobbsCreateIconFragment;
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
    public void creatingACircleTakesAFreeNameToTheIconStep() throws Exception {
        SignedIn.as("alice", "alice123");
        MicroBBSCreateActivity create = Robolectric.buildActivity(MicroBBSCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MicroBBSCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.etname)).setText("夜跑小组");
        Screens.settle(1000);
        Button next = (Button) ((ViewGroup) create.findViewById(R.id.container).getParent()).getChildAt(1);
        next.performClick();
        Screens.settle(1500);
        System.out.println(Screens.describe(create));
        assertTrue(create.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MicrobbsCreateIconFragment);
    }
}
