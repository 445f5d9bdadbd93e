/*
 * Drives the main screen against a stub server and checks that the home tab's pages list the same
 * threads the server returns. The StubServer is started once for the class and stopped after all
 * tests, so both tests read and change one server state. serverTitles asks that server directly
 * over HTTP, so the expected lists come from the same source the screens load from. The first test
 * compares the hot ranking and recommend pages with two server lists. The second seeds posts and a
 * follow, then checks the follow page's rows and that a blog row opens the blog screen showing its
 * latest post.
 */
package cn.ralvonex.light.ralvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.BlogViewActivity;
import cn.ralvonex.light.ralvonex.fragment.TYAttentionFragment;
import cn.ralvonex.light.ralvonex.fragment.TYHotRankingFragment;
import cn.ralvonex.light.ralvonex.fragment.TYRecommendFragment;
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

import com.tencent.mmkv.MMKV;

/**
 * J02: the home tab of the main screen opens on the hot ranking, which lists the server's hottest threads;
 * the recommend page beside it lists the server's recommended threads.
 */
public class HomeFeedTest extends AppTestBase {

    /**
     * Runs once before every test in the class; both tests and serverTitles need the server
     * listening on this port.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        // Runs once after the last test, so notes and follows added by one test stay in the server
        // for later tests in this class.
        StubServer.stop();
    }

    /**
     * Fetches a path from the stub server and returns the title of each entry in data.list, in
     * server order. A body without data or list throws a JSON exception and fails the test. For
     * example, a list holding two objects titled A and B yields [A, B].
     */
    private static List<String> serverTitles(String path) throws Exception {
        // The path goes after a slash, so callers pass it with its query string and without a
        // leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + "/" + path).openConnection();
        // try-with-resources closes the response stream; the connection itself is not
        // disconnected.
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

    @Test
    public void homeTabShowsTheHotRanking() throws Exception {
        // as SplashActivity does before the main screen
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // User configuration is loaded after MMKV is initialized, the same order the second test
        // uses.
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        // setup() takes the activity through create, start and resume, so the pager and its pages
        // exist before the settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(main));
        // the tab opens on the hot ranking (page 1): threads hottest first
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_content)).getCurrentItem());
        // The home tab's fragment is found by the tag "0", and its pages live in that fragment's
        // child fragment manager, not the activity's.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("0");
        // Both lists stay null if the matching page is not among the child fragments, and the
        // assertions below then fail.
        List<String> titles = null;
        List<String> recommended = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof TYHotRankingFragment) {
                titles = ListedTitles.of(page.getView());
            } else if (page instanceof TYRecommendFragment) {
                recommended = ListedTitles.of(page.getView());
            }
        }
        System.out.println(titles);
        // the first page of the server's hot ranking of all boards (pubtech), in its order; no group threads
        assertEquals(serverTitles("forumStand/hotw?type=pubtech&pageSize=10&pageNo=1"), titles);
        // Two empty lists would pass the equality check above, so the size check makes sure a full
        // first page of ten was shown.
        assertEquals(10, titles.size());
        assertTrue(!titles.contains("本周末晨跑集合"));
        // the recommend page next to it (already loaded by the pager): the server's recommended threads
        System.out.println(recommended);
        // pageSize=10 and pageNo=1 ask for the same first page the recommend fragment is expected
        // to show.
        assertEquals(serverTitles("forumStand/getRecommendArt?pageSize=10&pageNo=1"), recommended);
    }

    @Test
    public void theFollowPageShowsWhatTheSubscriptionsAndFollowedUsersPublished() throws Exception {
        // Repeats the first test's setup, so this test does not depend on the order the tests run
        // in.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        // The user returned here supplies the login id used for the follow below.
        User alice = SignedIn.as("alice", "alice123");
        UserStore users = StubServer.state().users();
        ForumStore forum = StubServer.state().forum();
        // bob's account 读书会 (alice subscribes) shows the books board; dave, whom alice now follows, posts too
        ForumStore.Note books = forum.addNote("books", users.byName("bob"), "读书会新书：春天的诗", "三首小诗。", "", System.currentTimeMillis());
        // The follow is written straight into the server state before the main screen is built, so
        // the follow page can load it the first time it is shown.
        SocialStore.of(StubServer.state()).follow(alice.getLoginId(), users.byName("dave").id);
        ForumStore.Note daves = forum.addNote("travel", users.byName("dave"), "dave 的徒步路线", "从山脚到山顶。", "", System.currentTimeMillis());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1500);
        ((ViewPager) main.findViewById(R.id.pager_content)).setCurrentItem(0);
        Screens.settle(3000);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof TYAttentionFragment) {
                // The rows sit in the ListView wrapped by the pull-to-refresh view, which
                // getRefreshableView returns.
                list = ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
            }
        }
        List<String> shown = new ArrayList<>();
        int blogRow = -1;
        // Adapter items that are not NewMicrobbsBo are skipped. Each kept row becomes "type name:
        // latest title", for example "8 读书会: " followed by the seeded note's title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NewMicrobbsBo) {
                NewMicrobbsBo row = (NewMicrobbsBo) list.getAdapter().getItem(i);
                shown.add(row.getType() + " " + row.getName() + ": " + row.getLatestContentTitle());
                // Ends as the index of the last blog-type row, or -1 if there is none.
                blogRow = row.getType() == NewMicrobbsBo.TYPE_BLOG ? i : blogRow;
            }
        }
        System.out.println(shown);
        // Each expected string combines the row type, the account or board name and the title of a
        // note seeded above.
        assertTrue(shown.toString(), shown.contains("8 读书会: " + books.title));
        assertTrue(shown.toString(), shown.contains("12 旅行: " + daves.title));

        // a subscribed blog's row opens the blog's posts, its latest first
        assertTrue(shown.toString(), blogRow >= 0);
        NewMicrobbsBo blog = (NewMicrobbsBo) list.getAdapter().getItem(blogRow);
        // the platform parcels the row when the screen is started, before the page marks it read
        Parcel sent = Parcel.obtain();
        // Writing the row out and reading it back gives a separate deserialized copy, so later
        // changes the list page makes to blog do not reach delivered.
        sent.writeSerializable(blog);
        sent.setDataPosition(0);
        NewMicrobbsBo delivered = (NewMicrobbsBo) sent.readSerializable();
        // The click starts BlogViewActivity, and the intent that awaitStarted returns carries the
        // row under extra_blog_entity.
        list.performItemClick(null, blogRow, 0);
        Intent toBlog = Screens.awaitStarted(BlogViewActivity.class, 3000);
        assertEquals(blog.getId(), ((NewMicrobbsBo) toBlog.getSerializableExtra("extra_blog_entity")).getId());
        // The extra is replaced with the copy, so the blog screen sees the row as it was before
        // the click.
        toBlog.putExtra("extra_blog_entity", delivered);
        BlogViewActivity posts = Robolectric.buildActivity(BlogViewActivity.class, toBlog).setup().get();
        Screens.settle(2000);
        String blogShown = Screens.describe(posts) + Rows.of(posts.getWindow().getDecorView());
        System.out.println(blogShown);
        // The empty check keeps the test from passing trivially, since every string contains the
        // empty string.
        assertTrue(blogShown, !delivered.getLatestContentTitle().isEmpty() && blogShown.contains(delivered.getLatestContentTitle()));
    }
}
