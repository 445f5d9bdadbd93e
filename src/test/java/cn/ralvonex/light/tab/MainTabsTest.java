/*
 * Exercises the forum and My tabs of the main screen and its recreation, against a stub server
 * started once for the class. Before each test, openMainScreen repeats the splash order and builds
 * a fresh MainActivity into the main field, which clickHeader also uses. Tab fragments are found
 * by their tags: 1 for the forum and 2 for My, with 0 the first tab. Server state changed by the
 * circle test is undone at its end so later tests see the seeded membership.
 */
package cn.ralvonex.light.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.forum.ForumMainFragment;
import cn.ralvonex.light.network.SecretMicrobbsConnector;
import cn.ralvonex.light.profile.PublishMoodActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ChoosePopupWindow;
import cn.ralvonex.light.ui.IssueArticleActivity;
import cn.ralvonex.light.ui.MicrobbsApplyDialog;
import cn.ralvonex.stub.server.StubServer;

import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The main screen's forum and My tabs, opened by a logged-in user clicking the bottom tabs. */
public class MainTabsTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * The main screen built for the current test; it is replaced before each test.
     */
    private MainActivity main;

    /**
     * Runs before each test: MMKV, the user configuration, sign-in, then MainActivity, with 1 s to
     * load.
     */
    @Before
    public void openMainScreen() throws Exception {
        // as SplashActivity does before the main screen, after the login
        MMKV.initialize(RuntimeEnvironment.getApplication());
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        SignedIn.as("alice", "alice123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1000);
    }

    /**
     * A depth-first, pre-order search for the first TextView whose text equals the given text
     * exactly. Returns null when no view matches.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the header-bar label with that title and waits 1500 ms; a title not in the bar throws
     * a NullPointerException.
     */
    private void clickHeader(String title) throws Exception {
        withText(main.findViewById(R.id.main_header_bar), title).performClick();
        Screens.settle(1500);
    }

    @Test
    public void forumTabShowsTheFollowedBoardsAndItsPages() throws Exception {
        main.findViewById(R.id.tab_forum).performClick();
        Screens.settle(3000);
        // The forum tab's fragment is stored under tag 1. Its page 0 is the followed boards, page
        // 1 the primary boards and page 3 the tribes.
        ForumMainFragment forum = (ForumMainFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        System.out.println(Screens.describe(main));
        // a logged-in user starts on 关注: the boards the server says alice follows
        assertEquals(Arrays.asList("杂谈", "读书", "音乐"), ListedTitles.of(forum.getFragment(0).getView()));

        // following a board from the primary list puts it among the followed ones
        clickHeader("主版");
        ListView boards = ((PullToRefreshListView) forum.getFragment(1).getView().findViewById(R.id.listview)).getRefreshableView();
        int travel = 0;
        // Walks the adapter, skipping items that are not a ForumModule, until it reaches the board
        // named 旅行.
        while (!(boards.getAdapter().getItem(travel) instanceof ForumModule)
                || !"旅行".equals(((ForumModule) boards.getAdapter().getItem(travel)).getName())) {
            travel++;
        }
        // Builds that row's view directly from the adapter and clicks its follow button, so the
        // row need not be on screen.
        boards.getAdapter().getView(travel, null, boards).findViewById(R.id.btn_follow).performClick();
        Screens.settle(3000);
        List<String> followed = ListedTitles.of(forum.getFragment(0).getView());
        // The three seeded followed boards plus the new one give four.
        assertTrue(followed.toString(), followed.size() == 4 && followed.contains("旅行"));

        // the tribes page lists the server's groups, and the pages can be gone back to
        clickHeader("部落");
        List<String> groups = ListedTitles.of(forum.getFragment(3).getView());
        System.out.println(groups);
        assertTrue(!groups.isEmpty());
        // Leaving the tribes page and coming back must show the same list.
        clickHeader("关注");
        clickHeader("部落");
        assertEquals(groups, ListedTitles.of(forum.getFragment(3).getView()));
    }

    @Test
    public void myTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        main.findViewById(R.id.tab_my).performClick();
        Screens.settle(3000);
        // The My tab's fragment is stored under tag 2.
        View tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        System.out.println(Screens.describe(tab));
        assertEquals("alice", ((TextView) tab.findViewById(R.id.name)).getText().toString());
        assertEquals("喜欢读书和跑步。", ((TextView) tab.findViewById(R.id.tv_aboutme)).getText().toString());
        Screens.settle(1000);
        // Must be digits only.
        assertTrue(((TextView) tab.findViewById(R.id.rank_level)).getText().toString().matches("\\d+")); // level, in its font
        // the top menu item shows on this tab for a logged-in user
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_top_menu_item).getVisibility());

        ListView rows = ((PullToRefreshListView) tab.findViewById(R.id.profile_listview)).getRefreshableView();
        Map<String, String> opened = new LinkedHashMap<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Visits only the adapter's own rows, between the list's header views and footer views.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
            Intent next = app.getNextStartedActivity();
            // Some rows start their screen only after a server reply, so the test polls up to ten
            // times at 300 ms, about 3 s in all.
            for (int wait = 0; next == null && wait < 10; wait++) { // some rows ask the server first
                Screens.settle(300);
                next = app.getNextStartedActivity();
            }
            String title = ((TextView) row.findViewById(R.id.textViewEntryTitle)).getText().toString();
            assertTrue(title + " opens nothing", next != null);
            // resolveActivity returns null for an activity not declared in the manifest.
            assertTrue(next + " is not in the manifest", main.getPackageManager().resolveActivity(next, 0) != null);
            opened.put(title, next.getComponent().getShortClassName());
        }
        System.out.println(opened);
        Resources res = main.getResources();
        // Pairs a row title with the activity it must start. Only these rows are checked, so other
        // rows may open other screens.
        String[][] expected = {
                {res.getString(R.string.main_menu_title_setting), ".ui.SettingActivity"},
                {res.getString(R.string.profile_mark_download), ".ui.MarkAndDownloadActivity"},
                {res.getString(R.string.draftbox), ".ui.QuickReplyActivity"},
                {res.getString(R.string.slidingmenu_footprint), ".ui.HistoryActivity"},
                {res.getString(R.string.profile_my_clans), ".microbbs.MicroBBSTabActivity"},
                {res.getString(R.string.slidingmenu_qa), ".ui.MyQAActivity"},
                {res.getString(R.string.slidingmenu_reader), ".reader.ui.main.MainReaderActivity"},
                {res.getString(R.string.slidingmenu_wallet), ".ui.WalletActivity"},
                {res.getString(R.string.main_menu__title_changeaccount), ".ui.AccountManagementActivity"},
        };
        for (String[] entry : expected) {
            assertEquals(entry[0], entry[1], opened.get(entry[0]));
        }

        // the top menu item opens the publish menu, whose choices open their compose screens
        main.findViewById(R.id.main_top_menu_item).performClick();
        // The top menu item must show a ChoosePopupWindow.
        PopupWindow menu = app.getLatestPopupWindow();
        assertTrue(menu instanceof ChoosePopupWindow && menu.isShowing());
        menu.getContentView().findViewById(R.id.textview_mood).performClick();
        assertEquals(PublishMoodActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // Reopens the menu; the second choice is then clicked on the content view fetched the
        // first time.
        main.findViewById(R.id.main_top_menu_item).performClick();
        menu.getContentView().findViewById(R.id.textview_text).performClick();
        assertEquals(IssueArticleActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Another account invites alice to circle 3001 through SecretMicrobbsConnector. Opening the My
     * tab must then start MicrobbsApplyDialog, and accepting it must make alice follow the circle
     * on the server.
     */
    @Test
    public void aCircleInvitationToMyMobileIsOfferedOnTheMyTabAndJoinsTheCircle() throws Exception {
        // carol, who runs the circle 跑步, invites alice (whose account has a mobile number)
        int alice = StubServer.state().users().byName("alice").id;
        assertTrue(SecretMicrobbsConnector.invite(RuntimeEnvironment.getApplication(), "3001", String.valueOf(alice),
                "来跑步吧", SignedIn.as("carol", "carol123")).isSuccess());
        // Switches the session back to alice, since signing in the inviter replaced it.
        SignedIn.as("alice", "alice123");
        main.findViewById(R.id.tab_my).performClick();
        MicrobbsApplyDialog invitation = Robolectric.buildActivity(MicrobbsApplyDialog.class,
                Screens.awaitStarted(MicrobbsApplyDialog.class, 3000)).setup().get();
        String shown = Screens.describe(invitation);
        assertTrue(shown, shown.contains("carol"));
        // button2 accepts the invitation.
        invitation.findViewById(R.id.button2).performClick();
        Screens.settle(1500);
        assertTrue(StubServer.state().forum().follows(alice, "3001"));
        SecretMicrobbsConnector.quitSecretMicrobbs(RuntimeEnvironment.getApplication(), "3001", SignedIn.as("alice", "alice123")); // as seeded, for the other tests
    }

    /**
     * After recreate, the restored tabs must show only the first tab, tag 0. The My tab, tag 2,
     * must stay hidden even though it was the current tab before recreation.
     */
    @Test
    public void aRecreatedMainScreenShowsOnlyItsCurrentTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_my).performClick();
        Screens.settle(1500);
        // a rotation: the tabs come back from the saved state and the screen opens on its first tab
        MainActivity again = controller.recreate().get();
        Screens.settle(1500);
        assertTrue(!again.getSupportFragmentManager().findFragmentByTag("0").isHidden());
        assertTrue("the My tab lies over the home tab", again.getSupportFragmentManager().findFragmentByTag("2").isHidden());
    }
}
