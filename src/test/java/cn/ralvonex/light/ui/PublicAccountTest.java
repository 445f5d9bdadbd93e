package cn.ralvonex.light.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.ralvonex.light.AppTestBase;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J13: the public accounts, as the blog page's subscription manager opens them. */
public class PublicAccountTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static OfficialSubListActivity open() throws Exception {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), OfficialSubListActivity.class.getName());
        OfficialSubListActivity accounts = Robolectric.buildActivity(OfficialSubListActivity.class, intent).setup().get();
        Screens.settle(1500);
        return accounts;
    }

    @Test
    public void theAccountListShowsTheServersAccounts() throws Exception {
        SignedIn.as("alice", "alice123");
        OfficialSubListActivity accounts = open();
        String shown = Screens.describe(accounts) + Rows.of(accounts.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("读书会"));
        assertTrue(shown.contains("城市漫游"));
    }
}
