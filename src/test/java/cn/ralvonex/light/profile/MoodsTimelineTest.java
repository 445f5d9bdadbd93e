package cn.ralvonex.light.profile;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.network.RalvonexAccountConnector;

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
        String text = "timeline mood " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(app, text, alice).isSuccess());

        UserTwitterActivity timeline = Robolectric.buildActivity(UserTwitterActivity.class,
                intent(UserTwitterActivity.class).putExtra("is_friend_twitter", false)).setup().get();
        Screens.settle(3000);
        String rows = Rows.of(timeline.getWindow().getDecorView());
        System.out.println(rows);
        assertTrue(rows, rows.contains(text));
    }
}
