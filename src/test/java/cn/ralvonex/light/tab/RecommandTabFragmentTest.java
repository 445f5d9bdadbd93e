package cn.ralvonex.light.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.bo.LiveRoomBo;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J02: the recommend page (RecommandTabFragment, on the main screen after a login) lists the server's recommended threads; pulling up brings the next page, with the running live room.
 */
public class RecommandTabFragmentTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void logIn() {
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as SplashActivity does
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        TestLogin.logIn(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    /** The main screens a test opened; closed after it as the app closes them, so their pages leave the event bus. */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @After
    public void logOut() {
        TestLogin.logOut(RuntimeEnvironment.getApplication());
        for (ActivityController<MainActivity> main : opened) {
            main.pause().stop().destroy();
        }
    }

    /**
     * The recommend page hosted as MainActivity hosts its tab pages (added to its tab container). Its own host,
     * BBSTabFragment, is on no tab of the main screen.
     */
    private RecommandTabFragment openRecommendPage() throws Exception {
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = opened.get(opened.size() - 1).get();
        RecommandTabFragment page = new RecommandTabFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, page, "recommend").commitNow();
        Screens.settle(3000);
        return page;
    }

    private static List<String> serverRecommended(int from, int to) {
        List<String> titles = new ArrayList<>();
        for (ForumStore.Note n : StubServer.state().forum().notes(n -> n.recommended,
                Comparator.comparingLong((ForumStore.Note n) -> n.replyTime).reversed().thenComparing(n -> -n.id))) {
            titles.add(n.title);
        }
        return titles.subList(from, Math.min(to, titles.size()));
    }

    private static List<LiveRoomBo> lives(ListView list) {
        List<LiveRoomBo> lives = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LiveRoomBo) {
                lives.add((LiveRoomBo) adapter.getItem(i));
            }
        }
        return lives;
    }

    @Test
    public void listsTheServersRecommendedThreads() throws Exception {
        RecommandTabFragment page = openRecommendPage();
        System.out.println(Screens.describe(page.getView()));
        List<String> expected = serverRecommended(0, 10);
        assertEquals(5, expected.size());
        assertEquals(expected, ListedTitles.of(page.getView()));
    }

    @Test
    public void pullingUpBringsTheNextPageAndTheRunningLiveRoom() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User bob = StubServer.state().users().byName("bob");
        String board = forum.boards(b -> !b.group).get(0).id;
        long old = System.currentTimeMillis() - 400L * 24 * 3600_000L;
        List<ForumStore.Note> added = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ForumStore.Note n = forum.addNote(board, bob, "旧推荐帖 " + i, "正文 " + i, "", old - i * 60_000L);
            n.recommended = true;
            added.add(n);
        }
        try {
            pullUp();
        } finally {
            for (ForumStore.Note n : added) {
                n.recommended = false;
            }
        }
    }

    private void pullUp() throws Exception {
        RecommandTabFragment page = openRecommendPage();
        PullToRefreshListView pull = page.getView().findViewById(R.id.listview);
        assertEquals(serverRecommended(0, 10), ListedTitles.of(page.getView()));

        // the first pull up reads page 1 of the list with lives (the page counter starts at 0): nothing new
        pull.showFooterRefreshing();
        Screens.settleUntil(() -> !pull.isRefreshing(), 20000);
        assertEquals(serverRecommended(0, 10), ListedTitles.of(page.getView()));

        // the next one brings page 2, the five oldest after the first ten, with dave's running room among them
        pull.showFooterRefreshing();
        Screens.settleUntil(() -> !pull.isRefreshing(), 20000);
        assertEquals(serverRecommended(0, 15), ListedTitles.of(page.getView()));
        List<LiveRoomBo> lives = lives(pull.getRefreshableView());
        assertEquals(1, lives.size());
        assertEquals("dave", lives.get(0).getAnchorNickName());
    }

    /**
     * A classify picked in the header's grid (ForumActionBarController → onChanged) lists that board's threads as
     * the app asks for them (order=1: most replies first), leaving out those the recommend list showed; pulling
     * up brings the page after the server's nextId.
     */
    @Test
    public void aClassifyListsItsBoardAndPagesByTheServersCursor() throws Exception {
        ForumStore forum = StubServer.state().forum();
        UserStore.User bob = StubServer.state().users().byName("bob");
        ForumStore.Board board = forum.boards(b -> !b.group).get(0);
        long old = System.currentTimeMillis() - 400L * 24 * 3600_000L;
        for (int i = 0; i < 12; i++) {
            forum.addNote(board.id, bob, "版块旧帖 " + i, "正文 " + i, "", old - i * 60_000L);
        }
        List<String> hottest = new ArrayList<>();
        for (ForumStore.Note n : forum.notes(n -> n.boardId.equals(board.id),
                Comparator.comparingInt((ForumStore.Note n) -> forum.replyCount(n)).reversed()
                        .thenComparing(Comparator.comparingInt((ForumStore.Note n) -> n.clickCount).reversed())
                        .thenComparing(n -> -n.id))) {
            hottest.add(n.title);
        }
        RecommandTabFragment page = openRecommendPage();
        PullToRefreshListView pull = page.getView().findViewById(R.id.listview);
        List<String> shownBefore = ListedTitles.of(page.getView());

        page.onChanged(board.name, 1, null);
        List<String> expected = new ArrayList<>(hottest.subList(0, 10));
        expected.removeAll(shownBefore);
        Screens.settleUntil(() -> expected.equals(ListedTitles.of(page.getView())), 20000);
        assertEquals(expected, ListedTitles.of(page.getView()));

        pull.showFooterRefreshing();
        Screens.settleUntil(() -> !pull.isRefreshing(), 20000);
        expected.addAll(hottest.subList(10, Math.min(20, hottest.size())));
        assertEquals(expected, ListedTitles.of(page.getView()));
    }

    /** A login change reloads the open recommend page: a thread recommended since it loaded is listed. */
    @Test
    public void aLoginChangeReloadsThePage() throws Exception {
        RecommandTabFragment page = openRecommendPage();
        assertEquals(serverRecommended(0, 10), ListedTitles.of(page.getView()));
        ForumStore forum = StubServer.state().forum();
        ForumStore.Note added = forum.addNote(forum.boards(b -> !b.group).get(0).id,
                StubServer.state().users().byName("bob"), "新推荐帖", "正文", "", System.currentTimeMillis());
        added.recommended = true;
        try {
            TestLogin.logIn(RuntimeEnvironment.getApplication(), "bob", "bob123");
            EventHandlerManager.getInstance().notifyLoginStatusChanged(); // as LoginActivity does
            Screens.settle(3000);
            assertEquals(serverRecommended(0, 10), ListedTitles.of(page.getView()));
        } finally {
            added.recommended = false;
        }
    }

    /** Without a network, a recommend page opened again shows the list it cached when it last loaded. */
    @Test
    public void withoutANetworkANewPageShowsTheCachedList() throws Exception {
        List<String> shown = ListedTitles.of(openRecommendPage().getView());
        assertEquals(serverRecommended(0, 10), shown);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(shown, ListedTitles.of(openRecommendPage().getView()));
    }
}
