/*
 * Checks the settings, feedback and help screens against a stub server started once for the class.
 * Each test logs in or out through TestLogin on a bare host activity, asks ActivityBuilder to open
 * a screen and builds it from the intent Robolectric recorded. item finds a settings row by its
 * visible title, so rows are looked up by string resources rather than by ids; checkBox then reads
 * the switch inside a row. A changed option is checked both in memory (Global.UserInfo) and in the
 * config database, and feedback by the number of entries the stub server recorded.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.data.ConfigDBDataManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.view.SettingItemView;
import cn.ralvonex.stub.server.ServerSide;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** J22: the settings screen keeps a changed option; feedback sent reaches the server. */
public class SettingsTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The settings row with this title under root, or null. */
    static SettingItemView item(View root, String title) {
        // A row matches when its settingitemname text equals the title; contentEquals compares the
        // characters of the CharSequence, so styled text still matches.
        if (root instanceof SettingItemView) {
            TextView name = root.findViewById(R.id.settingitemname);
            if (name != null && title.contentEquals(name.getText())) {
                return (SettingItemView) root;
            }
        }
        // Depth-first, returning the first match. A SettingItemView that does not match is still
        // searched inside.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SettingItemView found = item(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsNeedALoginAndKeepAChangedOption() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Logged out first, so opening the settings must go to the login screen instead.
        TestLogin.logOut(host);
        ActivityBuilder.showOptionActivity(host);
        Screens.awaitStarted(LoginActivity.class, 2000);

        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showOptionActivity(host);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Screens.awaitStarted(SettingActivity.class, 2000)).setup().get();
        Screens.settle(500);
        System.out.println(Screens.describe(settings));

        // The current value is read first, so the test holds whichever way night mode starts; one
        // click must flip it.
        boolean night = Global.UserInfo.NightMode;
        SettingItemView nightItem = item(settings.getWindow().getDecorView(), settings.getString(R.string.nightgroupname));
        assertNotNull(nightItem);
        nightItem.performClick();
        Screens.settle(500);
        assertEquals(!night, Global.UserInfo.NightMode);
        // Stored under the key nightmode as the text of the boolean, for example "true".
        assertEquals(String.valueOf(!night), ConfigDBDataManager.getConfigByKey(settings, "nightmode"));

        item(settings.getWindow().getDecorView(), settings.getString(R.string.about)).performClick();
        Screens.awaitStarted(AboutActivity.class, 2000);
    }

    @Test
    public void thePushSwitchShowsWhatTheUserSetWhenTheSettingsOpenAgain() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showOptionActivity(host);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Screens.awaitStarted(SettingActivity.class, 2000)).setup().get();
        Screens.settle(500);
        SettingItemView push = item(settings.getWindow().getDecorView(), settings.getString(R.string.push_notification));
        push.performClick();
        Screens.settle(500);
        // Whatever state the click left the switch in becomes the expectation. The screen reopened
        // from a fresh intent must show the same.
        boolean set = checkBox(push).isChecked();
        settings.finish();

        ActivityBuilder.showOptionActivity(host);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class,
                Screens.awaitStarted(SettingActivity.class, 2000)).setup().get();
        Screens.settle(500);
        assertEquals(set, checkBox(item(again.getWindow().getDecorView(), again.getString(R.string.push_notification))).isChecked());
    }

    /**
     * Only direct children of the row are searched, and the first CheckBox is returned.
     */
    private static CheckBox checkBox(ViewGroup item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof CheckBox) {
                return (CheckBox) item.getChildAt(i);
            }
        }
        throw new AssertionError("no switch in the row");
    }

    @Test
    public void feedbackSentReachesTheServerAndEmptyFeedbackIsNotSent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showFeedbackActivity(host);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                Screens.awaitStarted(FeedbackActivity.class, 2000)).setup().get();
        // A baseline count, so the checks hold however much feedback the stub already holds.
        int before = ServerSide.feedback().size();

        ((EditText) feedback.findViewById(R.id.notioninput)).setText("   ");
        // Calls the top-bar handler directly with button index 1, passing null for the other
        // arguments.
        feedback.onUpbarButtonClick(null, 1, null);
        Screens.settle(1000);
        assertEquals(before, ServerSide.feedback().size());

        ((EditText) feedback.findViewById(R.id.contact)).setText("alice@example.org");
        ((EditText) feedback.findViewById(R.id.notioninput)).setText("The night mode is too dark");
        feedback.onUpbarButtonClick(null, 1, null);
        Screens.settle(2000);
        assertEquals(before + 1, ServerSide.feedback().size());
        // The new entry is read at index before, just past the entries counted earlier.
        Map<String, Object> sent = ServerSide.feedback().get(before);
        assertEquals("The night mode is too dark", sent.get("content"));
        // The user name sent is the logged-in account's, separate from the typed contact.
        assertEquals("alice", sent.get("userName"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aTypedQuestionLikeACommonProblemOffersItsTipWhichAnswersIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showNewFeedbackActivity(host);
        NewFeedbackActivity feedback = Robolectric.buildActivity(NewFeedbackActivity.class,
                Screens.awaitStarted(NewFeedbackActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        TextView tip = feedback.findViewById(R.id.tipTv);
        // The input is searched among the bar's children and one level below them. The loop stops
        // at the first direct EditText, while inside a nested group the last EditText found wins.
        assertEquals(View.GONE, tip.getVisibility()); // no tip before anything is typed

        ViewGroup bar = feedback.findViewById(R.id.inputbar);
        EditText input = null;
        for (int i = 0; input == null && i < bar.getChildCount(); i++) {
            input = bar.getChildAt(i) instanceof EditText ? (EditText) bar.getChildAt(i) : null;
            if (input == null && bar.getChildAt(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) bar.getChildAt(i)).getChildCount(); j++) {
                    if (((ViewGroup) bar.getChildAt(i)).getChildAt(j) instanceof EditText) {
                        input = (EditText) ((ViewGroup) bar.getChildAt(i)).getChildAt(j);
                    }
                }
            }
        }
        input.setText("忘记密码怎么办");
        // Checked right after setText with no settle, so the tip must update at once from the text
        // change.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("忘记密码"));
        tip.performClick();
        Screens.settle(500);
        // Tapping the tip adds its answer to the message list, read back as text.
        String messages = Rows.of(feedback.findViewById(R.id.message_list));
        assertTrue(messages, messages.contains("用绑定的手机号收验证码"));
    }
}
