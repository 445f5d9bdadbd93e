package cn.ralvonex.light.cyadvertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ralvonex.ad.admanager.AdCache;
import cn.ralvonex.ad.admanager.SplashAdManager;
import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.ad.cy.SplashAdListener;
import cn.ralvonex.async.BackgroundTask;
import cn.ralvonex.bo.AdvertisementList;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.config.SysConfig;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SplashActivity;
import cn.ralvonex.light.advertisement.AdvertisementManager;
import cn.ralvonex.light.advertisement.LoadAdvertisementTask;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.list.ArticleListActivity;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J23 ads when none comes: the ad SDK stand-ins load nothing, the ad hosts the code names are not
 * reachable here, and the app's own ad slots on the server are empty. Each screen goes on without
 * an ad.
 */
public class NoAdTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void splashWithEveryPartnerOnGoesOnWhenNoneHasAnAd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the splash ad config as the app keeps it from the server's switches: all four partners (bits 1, 2, 4, 8)
        SysConfig.set(app, "splash_ad_config", 15);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.awaitStarted(LoginActivity.class, 20000);
        ViewGroup adLayout = splash.findViewById(R.id.ad_splash_layout);
        // one container per partner was put up; none was filled or marked as the winner
        assertEquals(4, adLayout.getChildCount());
        for (int i = 0; i < adLayout.getChildCount(); i++) {
            FrameLayout container = (FrameLayout) adLayout.getChildAt(i);
            assertNull(container.getTag());
            assertEquals(0, container.getChildCount());
        }
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ty_splash_layout).getVisibility());
        assertTrue(splash.isFinishing());

        // what the splash counts: every partner reports its failure, none a load
        List<Integer> failed = new ArrayList<>();
        List<Object> loaded = new ArrayList<>();
        SplashAdManager.loadSplashAd(splash, new FrameLayout(splash), 15, new SplashAdListener() {
            @Override
            public void onFailed(int partner) {
                failed.add(partner);
            }

            @Override
            public void onLoaded(int partner) {
                loaded.add(partner);
            }

            @Override
            public void onLoaded(CYAdvertisement ad) {
                loaded.add(ad);
            }
        });
        Screens.settle(3000);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4, 8)), new HashSet<>(failed));
        assertEquals(4, failed.size());
        assertTrue(loaded.isEmpty());
        assertNull(AdCache.getInstance().getSplashAd());
    }

    @Test
    public void boardListsItsThreadsWithoutBannerOrFeedAd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        intent.putExtra("constant_value", 0);
        ArticleListActivity board = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        Screens.settle(3000);
        View pager = board.findViewById(R.id.listviewpager);
        // the banner slot stays empty and hidden, the list holds the board's threads and no ad row
        ViewGroup banner = board.findViewById(R.id.adbanner);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(3, ListedTitles.of(pager).size());
        assertTrue(ListedItems.of(pager, CYAdvertisement.class).isEmpty());
        assertNull(AdCache.getInstance().getBannerAd(board, "free", true));
        assertNull(AdCache.getInstance().getFeedAd(board, "free", true));
    }

    @Test
    public void emptyAdListsLeaveTheSlotEmpty() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurationEx conf = ApplicationController.getConfiguration(host);

        // the app's own "my" banner slot: the server's list is empty, so no picture list comes
        List<Object[]> answers = new ArrayList<>();
        new LoadAdvertisementTask(host, (al, items) -> answers.add(new Object[] {al, items}),
                AdvertisementManager.PAGE_TYPE_MYTIANYA_EVENT).execute();
        Screens.settle(2000);
        assertEquals(1, answers.size());
        AdvertisementList list = (AdvertisementList) answers.get(0)[0];
        assertNotNull(list);
        assertTrue(list.getAdList().isEmpty());
        assertNull(answers.get(0)[1]);
        RelativeLayout slot = new RelativeLayout(host);
        new AdvertisementManager(host, conf, slot, list, (List<Entity>) answers.get(0)[1], 9).loadAdFromScratch();
        assertEquals(0, slot.getChildCount());

        // the CY answer: nothing, or only an ad of a slot the user closed today, gives no ad list
        assertNull(CyAdvertisementManager.parse(host, ""));
        assertNull(CyAdvertisementManager.parse(host, " ; "));
        CyAdvertisementManager.setCyAdCloseTime(conf, CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED);
        String closed = "ExtraData={\"id\":" + CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED + ",\"logo\":1};";
        assertNull(CyAdvertisementManager.parse(host, closed));
        // another slot's ad still comes through
        String open = "ExtraData={\"id\":" + CyAdvertisementManager.CY_AD_FORUM_MODULE_FEED_12 + ",\"logo\":1};";
        List<Entity> kept = CyAdvertisementManager.parse(host, open);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0) instanceof CYAdvertisement);
    }

    @Test
    public void aGroupOfBackgroundTasksWithAnEmptySlotStillReportsItsEnd() throws Exception {
        // the queue the ad requests run on: one task, then a group whose first slot is empty
        BackgroundTask<Object, Object> tasks = new BackgroundTask<>();
        List<Boolean> finished = new ArrayList<>();
        BackgroundTask<Object, Object>.Task first = tasks.new Task("first") {
            @Override
            public Object doInBackground(Object param) {
                return Boolean.TRUE;
            }
        };
        BackgroundTask<Object, Object>.Task second = tasks.new Task("second") {
            @Override
            public Object doInBackground(Object param) {
                return Boolean.TRUE;
            }
        };
        tasks.put(first, false).put(new BackgroundTask.Task[] {null, second}, finished::add, false).start();
        Screens.settleUntil(() -> !finished.isEmpty(), 20000);
        assertEquals(Arrays.asList(true), finished);
    }
}
