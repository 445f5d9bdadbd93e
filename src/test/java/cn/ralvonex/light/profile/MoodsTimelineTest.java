/*
 * Robolectric tests of the mood screens against the stub server: each test logs in with logIn,
 * inherited from SocialTestBase, publishes a mood through RalvonexAccountConnector or relies on
 * seeded moods, builds UserTwitterActivity, UserProfileActivity or UserMoodListActivity, waits
 * with Screens.settle, and then reads the rendered rows or drawables. The helpers lists and
 * textView walk the view tree depth first to reach the timeline's list views and the row text that
 * holds a given string. The praise tests depend on the seeded state in which alice has praised
 * bob's single mood.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The moods timeline (the My tab's moods row, UserTwitterActivity): it lists the moods the server holds. */
public class MoodsTimelineTest extends SocialTestBase {

    @Test
    public void theTimelineListsTheServersMoods() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserConfigurationUtils.loadUserConfig(app, RalvonexUserConfigurationImpl.class); // as SplashActivity does
        User alice = logIn("alice", "alice123");
        // The nanoTime suffix makes this mood's text differ from every mood published before it,
        // so the contains check can only be satisfied by this test's mood.
        String text = "timeline mood " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(app, text, alice).isSuccess());

        // setup() takes the activity through create, start and resume, so its first load has begun
        // before the settle below.
        UserTwitterActivity timeline = Robolectric.buildActivity(UserTwitterActivity.class,
                intent(UserTwitterActivity.class).putExtra("is_friend_twitter", false)).setup().get();
        Screens.settle(3000);
        // Rows.of flattens the rows under the decor view into one string; it is printed and also
        // used as the assertion message, so a failure shows everything that was listed.
        String rows = Rows.of(timeline.getWindow().getDecorView());
        System.out.println(rows);
        assertTrue(rows, rows.contains(text));
    }

    @Test
    public void aLinkInAMoodShowsAllOfItsText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserConfigurationUtils.loadUserConfig(app, RalvonexUserConfigurationImpl.class); // as SplashActivity does
        User alice = logIn("alice", "alice123");
        // The link text, not the whole mood, gets the unique suffix, because it is what the test
        // later searches for in the rendered row.
        String link = "the reading list " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(app,
                "see <a href=\"http://example.org/reading\">" + link + "</a>", alice).isSuccess());

        UserTwitterActivity timeline = Robolectric.buildActivity(UserTwitterActivity.class,
                intent(UserTwitterActivity.class).putExtra("is_friend_twitter", false)).setup().get();
        Screens.settle(3000);
        TextView shown = null;
        // Every list in the window is searched; once a row is found, the shown == null test stops
        // the inner loop for this list and for any later ones.
        for (ListView list : lists(timeline.getWindow().getDecorView())) {
            for (int i = 0; shown == null && i < list.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a fresh row for position i, so nothing is
                // recycled from an earlier row.
                shown = textView(list.getAdapter().getView(i, null, list), link);
            }
        }
        assertTrue("the mood is listed", shown != null);
        // The cast holds only if the row's text was set as styled text, which is the case when the
        // mood's HTML has been parsed into spans.
        Spanned text = (Spanned) shown.getText();
        // the link's text is drawn as it is: no icon stands over any of its characters
        int start = text.toString().indexOf(link);
        // start cannot be -1 here, because textView only returns a view whose text contains link.
        assertEquals(0, text.getSpans(start, start + link.length(), ImageSpan.class).length);
    }

    /**
     * Collects list views in preorder: the root first when it is one, then each child subtree in
     * child order; it returns an empty list when there are none, and lists nested inside a
     * ListView are found too.
     */
    private static java.util.List<ListView> lists(View root) {
        java.util.List<ListView> found = new java.util.ArrayList<>();
        if (root instanceof ListView) {
            found.add((ListView) root);
        }
        // The instanceof test in the loop condition guards the cast, so a leaf view ends the loop
        // before its first pass.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(lists(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /**
     * Returns the first TextView in preorder whose text contains part, or null when no view in the
     * tree matches.
     */
    private static TextView textView(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theGuideTopicsTimelineShowsItsGuideOnTheFirstVisitOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserConfigurationUtils.loadUserConfig(app, RalvonexUserConfigurationImpl.class); // as SplashActivity does
        logIn("alice", "alice123");
        // The activity is built twice for the same guide topic without the first being destroyed,
        // so both windows stay registered with the window manager.
        for (int visit = 0; visit < 2; visit++) {
            Robolectric.buildActivity(UserTwitterActivity.class, intent(UserTwitterActivity.class)
                    .putExtra("constant_topic_name", app.getString(R.string.guide_topicname_faxian))).setup();
        }
        int guides = 0;
        // Every root view registered with WindowManagerGlobal is checked, including the activity
        // windows and any overlay that was added; only roots that contain R.id.jump are counted,
        // so exactly one means the guide appeared on a single visit.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.jump) != null) {
                guides++;
            }
        }
        assertEquals(1, guides);
    }

    @Test
    public void aMoodIPraisedShowsPraisedInItsAuthorsMoodList() throws Exception {
        logIn("alice", "alice123");
        // alice praised bob's mood, as seeded; she opens his moods from his profile
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent(UserProfileActivity.class)
                .putExtra("constant_user", user(StubServer.state().users().byName("bob").id, "bob"))).setup().get();
        Screens.settle(1500);
        // The click starts UserMoodListActivity; Screens.awaitStarted returns the Intent it
        // started, and the activity is then built from that Intent.
        profile.findViewById(R.id.layout_mood).performClick();
        UserMoodListActivity moods = Robolectric.buildActivity(UserMoodListActivity.class,
                Screens.awaitStarted(UserMoodListActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        ListView list = ((PullToRefreshListView) moods.findViewById(R.id.listview)).getRefreshableView();
        // bob's one mood, the one alice praised
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The Robolectric shadow reports the resource id the drawable was created from, which is
        // how the blue-like icon is told apart from the other icon.
        int praised = shadowOf(((ImageView) row.findViewById(R.id.iv_ispraise)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.ic_blue_like, praised);
    }

    @Test
    public void aMoodIPraisedShowsPraisedOnceILogInFromItsAuthorsMoodList() throws Exception {
        // bob's moods are open with no one logged in; alice, who praised bob's mood as seeded, logs in
        UserMoodListActivity moods = Robolectric.buildActivity(UserMoodListActivity.class, intent(UserMoodListActivity.class)
                .putExtra("constant_user", user(StubServer.state().users().byName("bob").id, "bob"))).setup().get();
        Screens.settle(2000);
        logIn("alice", "alice123");
        // The list only learns of the new login through this notification; the settle that follows
        // lets the reload it triggers finish.
        EventHandlerManager.getInstance().notifyLoginStatusChanged(); // as LoginActivity does
        Screens.settle(2000);
        ListView list = ((PullToRefreshListView) moods.findViewById(R.id.listview)).getRefreshableView();
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        int praised = shadowOf(((ImageView) row.findViewById(R.id.iv_ispraise)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.ic_blue_like, praised);
    }

    @Test
    public void aPullDownRefreshWithoutANetworkEnds() throws Exception {
        logIn("alice", "alice123");
        UserMoodListActivity moods = Robolectric.buildActivity(UserMoodListActivity.class, intent(UserMoodListActivity.class)
                .putExtra("constant_user", user(StubServer.state().users().byName("bob").id, "bob"))).setup().get();
        Screens.settle(2000);
        // Clearing the active network info makes ConnectivityManager report no connection for the
        // refresh that follows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        PullToRefreshListView list = moods.findViewById(R.id.listview);
        list.setRefreshing(false);
        // The check runs immediately after setRefreshing, with no settle between, so the refresh
        // must end within that same call when there is no network.
        assertFalse(list.isRefreshing());
    }
}
