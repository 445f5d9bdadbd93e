/*
 * Checks the Discover tab of the main screen by clicking each of its rows and recording which
 * activity each one starts, against a stub server that runs for the class. Setup follows the
 * splash order: MMKV, then the user configuration, then sign-in, then MainActivity. For each row
 * the test drains the started-activity queue, clicks the row, confirms any showing MessageDialog,
 * and takes the next started intent. The intents of the activities row and the product-advice row
 * are then used to build those screens and check what they list.
 */
package cn.ralvonex.light.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedTitles;
import cn.ralvonex.light.MainActivity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.MoreItem;
import cn.ralvonex.light.forum.list.ArticleListActivity;
import cn.ralvonex.light.ui.MoreActivity;
import cn.ralvonex.light.view.MoreItemGroup;
import cn.ralvonex.light.view.MoreItemView;
import cn.ralvonex.light.widget.MessageDialog;
import cn.ralvonex.stub.server.StubServer;

import com.tencent.mmkv.MMKV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The Discover tab of the main screen: its rows (res/xml/more.xml and the server's modules), each opening its screen; 活动 lists its modules. */
public class DiscoverTabTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void eachRowOfTheDiscoverTabOpensItsScreen() throws Exception {
        // as SplashActivity does before the main screen
        MMKV.initialize(RuntimeEnvironment.getApplication());
        UserConfigurationUtils.loadUserConfig(RuntimeEnvironment.getApplication(), RalvonexUserConfigurationImpl.class);
        SignedIn.as("alice", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        Screens.settle(2000);
        ViewGroup items = main.findViewById(R.id.items);
        System.out.println(Screens.describe(items));
        // A LinkedHashMap keeps click order, so the expected string below must list rows in the
        // order the tab shows them. A row that starts nothing maps to null.
        Map<String, String> opened = new LinkedHashMap<>();
        Intent toActivities = null;
        Intent toAdvice = null;
        // Each child of items is a MoreItemGroup, and the cast fails if the tab ever holds
        // anything else.
        for (int g = 0; g < items.getChildCount(); g++) {
            for (MoreItemView row : ((MoreItemGroup) items.getChildAt(g)).getMoreItems()) {
                // Drains intents left by earlier rows or by the tab's setup, so the next intent
                // read belongs to this row.
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // screens opened before this row
                }
                row.performClick();
                // The latest dialog may be left over from an earlier row, so it is confirmed only
                // while it is showing.
                Dialog asked = ShadowDialog.getLatestDialog();
                if (asked instanceof MessageDialog && asked.isShowing()) {
                    asked.findViewById(R.id.button2).performClick(); // nearby: agree to share the location
                }
                Screens.settle(200);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                opened.put(((MoreItem) row.getTag()).getName(), next == null ? null : next.getComponent().getShortClassName());
                // Remembers the intent of the row keyed huodong and keeps the earlier value for
                // every other row; the next line does the same for produceadvice.
                toActivities = "huodong".equals(((MoreItem) row.getTag()).getKey()) ? next : toActivities;
                toAdvice = "produceadvice".equals(((MoreItem) row.getTag()).getKey()) ? next : toAdvice;
            }
        }
        System.out.println(opened);
        // the server's modules: the board 摄影 heads the second group; 活动 (one module) stands beside 更多
        assertEquals("{more search=.ui.ForumSearchActivity, more hot=.ui.HotArticleActivity,"
                + " more focus article=.ui.FocusArticle2Activity, clans=.microbbs.MicroBBSTabActivity,"
                + " more daily=.ui.DailyActivity, halloffname=.ui.HallOfNameActivity,"
                + " 摄影=.forum.list.ArticleListActivity, more nearby ralvonex friend=.profile.NearbyPeopleActivity, more blog=.ui.BlogCategoryListActivity,"
                + " book=.ui.WebViewActivity, more scan=com.google.zxing.client.android.QrCodeCaptureActivity,"
                + " qrcode=com.google.zxing.client.android.QrCodeCaptureActivity, more huodong=.ui.MoreActivity,"
                + " more more=.ui.MoreActivity, account switch=.ui.AccountManagementActivity,"
                + " product advice=.forum.list.ArticleListActivity, app recommend=.ui.WebViewActivity,"
                + " feedback=.ui.FeedbackActivity, about=.ui.AboutActivity}", opened.toString());

        // 活动 lists the server's modules of that column
        MoreActivity activities = Robolectric.buildActivity(MoreActivity.class, toActivities).setup().get();
        Screens.settle(500);
        // The first group of the activities screen must hold exactly one module, 旅行.
        MoreItemGroup modules = (MoreItemGroup) ((ViewGroup) activities.findViewById(R.id.items)).getChildAt(0);
        assertEquals("旅行", modules.getMoreItems().get(0).getTitle());
        assertEquals(1, modules.getMoreItems().size());
        // the signed-in user is offered no login there, and its bar no centre button that nothing set
        assertEquals(View.GONE, activities.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, activities.findViewById(R.id.centertextbutton).getVisibility());

        // 产品建议 opens the server's board 797 with its threads
        ArticleListActivity advice = Robolectric.buildActivity(ArticleListActivity.class, toAdvice).setup().get();
        // Waits for the board's thread list to load from the server before reading its titles.
        Screens.settle(2000);
        assertEquals(Arrays.asList("欢迎在这里提建议"), ListedTitles.of(advice.findViewById(R.id.listviewpager)));
    }
}
