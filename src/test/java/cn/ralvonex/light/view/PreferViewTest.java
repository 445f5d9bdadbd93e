package cn.ralvonex.light.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** PreferView (unreferenced: hosted in a plain activity) lists the recommended threads the server holds. */
public class PreferViewTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * The app's start (SplashActivity) loads the user's settings, which the list rows read. Frames follow the
     * clock that Screens.settle moves: else Robolectric runs each frame at once, and while a view keeps
     * asking for the next frame (a spinning progress bar does), settle never returns.
     */
    @Before
    public void settings() {
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void listsTheRecommendedThreads() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferView view = new PreferView(host, 0);
        host.setContentView(view);
        Screens.settle(3000);
        System.out.println(Screens.describe(host));
        List<String> expected = new ArrayList<>();
        for (ForumStore.Note n : StubServer.state().forum().notes(n -> n.recommended,
                Comparator.comparingLong((ForumStore.Note n) -> n.replyTime).reversed().thenComparing(n -> -n.id))) {
            expected.add(n.title);
        }
        assertEquals(5, expected.size());
        assertEquals(expected, ListedTitles.of(view));
    }

    @Test
    public void withoutTheServerItShowsTheBusyViewThenTheCachedList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StubServer.stop();
        PreferView first;
        try {
            // nothing cached yet and no answer: the busy view, no list
            first = new PreferView(host, 0);
            host.setContentView(first);
            Screens.settle(3000);
            assertEquals(View.GONE, first.findViewById(R.id.listview).getVisibility());
            assertEquals(host.getString(R.string.network_busy_try_again),
                    ((TextView) first.findViewById(R.id.emptytip)).getText().toString());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // the refresh button loads the list once the server answers
        first.findViewById(R.id.refresh_btn).performClick();
        Screens.settle(3000);
        assertEquals(View.VISIBLE, first.findViewById(R.id.listview).getVisibility());
        List<String> titles = ListedTitles.of(first);
        assertEquals(5, titles.size());

        // the list is cached (for an hour): without the server, a new view still shows it
        StubServer.stop();
        try {
            PreferView second = new PreferView(host, 0);
            host.setContentView(second);
            Screens.settle(3000);
            assertEquals(titles, ListedTitles.of(second));
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
    }
}
