/*
 * Covers the notification settings, about, help and province picker screens, finding setting rows
 * by their visible title through SettingsTest.item. The notification test flips switches by
 * clicking and checks that three places agree: the user configuration in memory, the keys in
 * ConfigDBDataManager, and a newly built screen. The about test follows the version check and the
 * agreement row to a toast and a started web screen. The help test compares its rows with the
 * string arrays. The province test reads the picker's items between the header and footer rows and
 * checks the pick is both returned and remembered.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ForumSection;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.data.ConfigDBDataManager;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.BuildConfig;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.SettingItemView;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J22: the notification settings (a switch kept in the user configuration, per user, and read back), the about and help
 * screens, and the province picker (the areas the server lists; the pick is returned and remembered).
 */
public class HelpScreensTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static SettingItemView item(View root, String title) {
        return SettingsTest.item(root, title);
    }

    /**
     * Finds the row whose title is the resource's text anywhere in the window, and fails with that
     * text as the message when no row matches.
     */
    private static SettingItemView item(Activity activity, int title) {
        SettingItemView found = item(activity.getWindow().getDecorView(), activity.getString(title));
        assertNotNull(activity.getString(title), found);
        return found;
    }

    /**
     * Returns the first direct child that is a CheckBox; nested views are not searched, and a row
     * without one fails the test.
     */
    private static CheckBox box(SettingItemView item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof CheckBox) {
                return (CheckBox) item.getChildAt(i);
            }
        }
        throw new AssertionError("no check box");
    }

    @Test
    public void aNotificationSwitchIsKeptAndReadBack() throws Exception {
        TestLogin.logIn(org.robolectric.RuntimeEnvironment.getApplication(), "alice", "alice123");
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(screen);
        // What earlier runs stored decides the starting state, so the test brings the switch on
        // and "always" off, clicking only where needed. With both set that way, the start time row
        // has to be visible.
        if (!config.isPushNotificationSetting()) {
            item(screen, R.string.push_notification_switch).performClick();
        }
        if (config.isPushNotificationAlways()) {
            item(screen, R.string.push_notification_always).performClick();
        }
        assertEquals(View.VISIBLE, item(screen, R.string.push_notification_start_time).getVisibility());

        item(screen, R.string.push_notification_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(7, 5) sets 7:05; both the row label and the stored key must then read
        // "07:05", with each part padded to two digits.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);
        assertEquals("07:05", ((TextView) item(screen, R.string.push_notification_start_time)
                .findViewById(R.id.settingitemlabel)).getText().toString());
        assertEquals("07:05", ConfigDBDataManager.getConfigByKey(screen, "set_push_notification_start_time"));

        item(screen, R.string.push_notification_switch).performClick();
        Screens.settle(500);
        // Turning the main switch off has to hide the always and start time rows, and has to store
        // "false" under set_push_notification.
        assertTrue(!config.isPushNotificationSetting());
        assertEquals(View.GONE, item(screen, R.string.push_notification_always).getVisibility());
        assertEquals(View.GONE, item(screen, R.string.push_notification_start_time).getVisibility());
        assertEquals("false", ConfigDBDataManager.getConfigByKey(screen, "set_push_notification"));

        // what is stored is what a new start of the app reads, and what the screen shows next time
        config.setPushNotification(true);
        UserConfigurationUtils.loadUserConfigForce(screen, null);
        assertTrue(!config.isPushNotificationSetting());
        // A screen built after the reload has to show the switch unchecked and the end time row
        // hidden.
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertTrue(!box(item(again, R.string.push_notification_switch)).isChecked());
        assertEquals(View.GONE, item(again, R.string.push_notification_end_time).getVisibility());
    }

    @Test
    public void aboutAndHelpShowWhatTheyHold() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println(Screens.describe(about));
        String version = ((TextView) about.findViewById(R.id.version_name)).getText().toString();
        // The version text has to start with the app name and end with BuildConfig.VERSION_NAME,
        // whatever lies between them.
        assertTrue(version, version.startsWith(about.getString(R.string.app_name)) && version.endsWith(BuildConfig.VERSION_NAME));
        item(about, R.string.checknewversion).performClick();
        Screens.settle(2000);
        // With the stub server answering the version check, the toast has to be versionisnewest.
        assertEquals(about.getString(R.string.versionisnewest), ShadowToast.getTextOfLatestToast());
        item(about, R.string.user_agreement).performClick();
        Intent web = Screens.awaitStarted(WebViewActivity.class, 2000);
        assertEquals("http://service.forum.example/m/html/rule/regist.html", web.getStringExtra("constant_webview_url"));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String[] titles = help.getResources().getStringArray(R.array.helptitle);
        String[] contents = help.getResources().getStringArray(R.array.helpcontent);
        LinearLayout rows = help.findViewById(R.id.linearLayoutConent);
        // Help lays out two TextViews per entry, title then content, so child 2i is title i and
        // child 2i+1 is its content; three entries, for example, give six children.
        assertEquals(titles.length * 2, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(2 * i)).getText().toString());
            assertEquals(contents[i], ((TextView) rows.getChildAt(2 * i + 1)).getText().toString());
        }
    }

    @Test
    public void theProvincePickerListsTheServersAreasAndReturnsThePick() throws Exception {
        ActivityController<ChooseProvinceActivity> controller = Robolectric.buildActivity(ChooseProvinceActivity.class).setup();
        ChooseProvinceActivity picker = controller.get();
        Screens.settle(2000);
        System.out.println(Screens.describe(picker));
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listview)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // Only rows between the header views and the footer views are provinces, so the loop runs
        // from the header count up to the count minus the footers.
        int headers = list.getHeaderViewsCount();
        for (int i = headers; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((ForumSection) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("[上海, 北京]", names.toString());

        // headers + 1 is the second item, 北京 in the expected order [上海, 北京]; the click passes a
        // null view together with that row's id.
        list.performItemClick(null, headers + 1, list.getAdapter().getItemId(headers + 1));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("北京", ((ForumSection) result.getSerializableExtra("provinceMode")).getName());
        // getLastChooseProvince reads back the saved pick, so the choice is remembered beyond the
        // result intent.
        assertEquals("北京", ChooseProvinceActivity.getLastChooseProvince(picker).getName());
    }
}
