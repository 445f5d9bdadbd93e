/*
 * Publishes a mood through PublishMoodActivity, with the signed-in user passed as its
 * "constant_user" extra, then follows the screen it starts to the mood list and looks for the text
 * there. The blank case types only spaces and checks three things: the publish button is not
 * clickable, a click still starts nothing, and the screen stays open.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J10: a mood published from PublishMoodActivity is in the user's mood list that it opens; blank text is not sent. */
public class MoodPublishTest extends SocialTestBase {

    @Test
    public void aPublishedMoodIsInTheMoodList() throws Exception {
        User alice = logIn("alice", "alice123");
        Intent open = intent(PublishMoodActivity.class).putExtra("constant_user", alice);
        PublishMoodActivity publish = Robolectric.buildActivity(PublishMoodActivity.class, open).setup().get();
        // System.nanoTime keeps the text unique, so the mood list can only match this run's mood.
        String text = "Robolectric mood " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.et_content)).setText(text);
        publish.findViewById(R.id.righttextbutton).performClick();

        // Robolectric records a started activity's intent without creating it, so the captured
        // intent is built into a real UserMoodListActivity below.
        Intent toList = Screens.awaitStarted(UserMoodListActivity.class, 10000);
        UserMoodListActivity list = Robolectric.buildActivity(UserMoodListActivity.class, toList).setup().get();
        Screens.settle(1500);
        String shown = Screens.describe(list);
        System.out.println(shown);
        assertTrue(shown, shown.contains(text));
    }

    @Test
    public void blankTextPublishesNothing() throws Exception {
        User alice = logIn("alice", "alice123");
        Intent open = intent(PublishMoodActivity.class).putExtra("constant_user", alice);
        PublishMoodActivity publish = Robolectric.buildActivity(PublishMoodActivity.class, open).setup().get();
        ((EditText) publish.findViewById(R.id.et_content)).setText("   ");
        // Spaces alone must leave the button not clickable.
        assertFalse(publish.findViewById(R.id.righttextbutton).isClickable());
        // performClick runs a set click listener even on a view that is not clickable, so this
        // also checks the listener itself refuses blank text.
        publish.findViewById(R.id.righttextbutton).performClick();
        Screens.settle(1000);
        // No activity may have been started, and the next assert checks the screen has not
        // finished either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(publish.isFinishing());
    }
}
