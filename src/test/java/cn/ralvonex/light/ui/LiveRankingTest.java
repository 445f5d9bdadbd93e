/*
 * Checks the live rankings screen against a StubServer shared by the class. Logged out, opening
 * the rankings must start the login screen. Signed in, the test steps the pager through four
 * pages. For every ranking fragment that has a view, the list must hold no rows besides its header
 * and footer rows, and the no-network view must be hidden. A set of the fragments seen must end up
 * with exactly four members.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.fragment.LiveSightListFragment;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * J17: the live rankings (anchors of the week and of all time, rewarders of the week and of all
 * time) are read from the server; they are built from paid live rewards, and no payment completes
 * here, so each tab is empty, without the no-network view. Logged out, the rankings ask for a login.
 */
public class LiveRankingTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theRankingTabsShowTheServersEmptyRankingsAndNeedALogin() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showLiveSightListActivity(from, new ArrayList<>(), 0);
        // The first open, with no user signed in, must lead to the login screen.
        Screens.awaitStarted(LoginActivity.class, 2000);

        SignedIn.as("alice", "alice123");
        ActivityBuilder.showLiveSightListActivity(from, new ArrayList<>(), 0);
        // The same call, once signed in, starts the rankings screen; it is built from that intent.
        Intent toRanking = Screens.awaitStarted(LiveSightListActivity.class, 2000);
        LiveSightListActivity ranking = Robolectric.buildActivity(LiveSightListActivity.class, toRanking).setup().get();
        // The pager can keep neighbouring pages' fragments alive, so one fragment is met on
        // several pages; the set counts each fragment once.
        java.util.Set<Fragment> checked = new java.util.HashSet<>();
        for (int page = 0; page < 4; page++) {
            ranking.mViewPager.setCurrentItem(page);
            Screens.settle(1500);
            for (Fragment f : ranking.getSupportFragmentManager().getFragments()) {
                if (f instanceof LiveSightListFragment && f.getView() != null) {
                    checked.add(f);
                    PullToRefreshListView list = f.getView().findViewById(R.id.listview);
                    // Header and footer rows are counted in the list's getCount, so they are
                    // subtracted to leave only ranking entries.
                    int headers = list.getRefreshableView().getHeaderViewsCount() + list.getRefreshableView().getFooterViewsCount();
                    assertEquals(0, list.getRefreshableView().getCount() - headers);
                    // An empty list with the no-network view hidden means the server answered with
                    // an empty ranking.
                    assertEquals(View.GONE, f.getView().findViewById(R.id.no_network_empty).getVisibility());
                }
            }
        }
        System.out.println(Screens.describe(ranking));
        int tabs = checked.size();
        // Four distinct fragments seen means every tab was checked.
        assertEquals(4, tabs);
    }
}
