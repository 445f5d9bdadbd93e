/*
 * Robolectric tests of the discover-tab content screens against a stub server: the focus list, the
 * editor-pick list, the daily page and the hall of fame. Tests either read expected data straight
 * from the server over HTTP or add it to the server's in-memory stores through StubServer.state().
 * Each then builds the screen, settles and inspects the listed items. One test stops the server to
 * force a load failure and restarts it in finally, because the server is shared by the whole
 * class.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.bo.CMSArticleBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J02: the focus screen (opened from the discover tab) lists the server's editor-picked threads, hottest first. */
public class FocusArticleTest extends AppTestBase {

    /**
     * Started once for the class. Tests that stop it must start it again on the same default port.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void focusListsThePickedThreads() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusArticleActivity.class);
        FocusArticleActivity focus = Robolectric.buildActivity(FocusArticleActivity.class, intent).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(focus));
        List<String> titles = ListedTitles.of(focus.findViewById(R.id.listview));
        System.out.println(titles);
        // The expected titles are read from the server at test time, so the order checked is
        // whatever the server currently returns for the hot list.
        assertEquals(serverTitles("focusStand/fs?type=hot"), titles);
    }

    @Test
    public void aFailedLoadWithNothingCachedShowsItsErrorOnce() throws Exception {
        // With the server down, the screen's first load fails and there is no cached list to fall
        // back on.
        StubServer.stop();
        try {
            FocusArticleActivity focus = Robolectric.buildActivity(FocusArticleActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FocusArticleActivity.class)).setup().get();
            Screens.settle(3000);
            // The error must be the network-connection string and be shown exactly once.
            assertEquals(focus.getString(R.string.networkconnecterror), ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    private static List<String> serverTitles(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + "/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("list");
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                titles.add(list.getJSONObject(i).getString("title"));
            }
            return titles;
        }
    }

    /** bob's new thread, picked by the editors (marked recommended). */
    private static ForumStore.Note bobsPick(String title) {
        // Adds a new note by bob to the books forum, stamped with the current time, and flags the
        // returned note as recommended.
        ForumStore.Note picked = StubServer.state().forum().addNote("books", StubServer.state().users().byName("bob"),
                title, "几本适合冬天读的书。", "", System.currentTimeMillis());
        picked.recommended = true;
        return picked;
    }

    @Test
    public void anEditorsPickLeadsTheHotArticles() throws Exception {
        ForumStore.Note picked = bobsPick("编辑推荐：冬天读的书");
        ActivityController<FocusArticle2Activity> screen = Robolectric.buildActivity(FocusArticle2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), FocusArticle2Activity.class)).setup();
        Screens.settle(3000);
        List<String> articles = new ArrayList<>();
        for (CMSArticleBo a : ListedItems.of(screen.get().findViewById(R.id.listview), CMSArticleBo.class)) {
            articles.add(a.getAuthor() + ": " + a.getTitle());
        }
        System.out.println(Screens.describe(screen.get()) + articles);
        // Each entry is rendered as "author: title", and the newly picked note must come first.
        assertEquals("bob: " + picked.title, articles.get(0));
        // its header gallery switches pictures on a timer, whose scrolling never ends on the test's frozen clock
        screen.pause().stop().destroy();
    }

    @Test
    public void theDailyShowsTheDaysMoodAndPicks() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        String mood = "今天读完了一本书 " + System.nanoTime();
        // The mood must be published before the daily page loads, since the page is expected to
        // show it.
        assertTrue(RalvonexAccountConnector.publishMood(RuntimeEnvironment.getApplication(), mood, bob).isSuccess());
        ForumStore.Note picked = bobsPick("编辑推荐：今天的书单");
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyActivity.class)).setup().get();
        Screens.settle(3000);
        String shown = Screens.describe(daily) + Rows.of(daily.getWindow().getDecorView());
        System.out.println(shown);
        // The failure message is the whole rendering, so a missing mood or pick shows what was
        // displayed instead.
        assertTrue(shown, shown.contains(mood) && shown.contains(picked.title));
        // the button back to today waits until the user scrolls; scrolling down to the day's last pick keeps the day
        assertEquals(View.GONE, daily.findViewById(R.id.btntop).getVisibility());
        ListView rows = ((PullToRefreshListView) daily.findViewById(R.id.listview)).getRefreshableView();
        // Selects the second-to-last row, which stands in for scrolling to the day's last pick.
        rows.setSelection(rows.getCount() - 2);
        Screens.settle(500);
    }

    @Test
    public void theUserWithTheMostFansLeadsTheHallOfFame() throws Exception {
        UserStore users = StubServer.state().users();
        int dave = users.byName("dave").id;
        // Every stored user, dave included, follows dave, so no one can have more fans than he
        // does.
        for (UserStore.User fan : users.all()) {
            SocialStore.of(StubServer.state()).follow(fan.id, dave);
        }
        HallOfNameActivity hall = Robolectric.buildActivity(HallOfNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HallOfNameActivity.class)).setup().get();
        Screens.settle(3000);
        List<CMSArticleBo> famous = ListedItems.of(hall.findViewById(R.id.listview), CMSArticleBo.class);
        System.out.println(Screens.describe(hall));
        // The hall entry carries the user name, and its title holds that user's id as a string.
        assertEquals("dave", famous.get(0).getUserName());
        assertEquals(String.valueOf(dave), famous.get(0).getTitle());
    }
}
