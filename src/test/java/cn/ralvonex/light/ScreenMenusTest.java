/*
 * Each test signs in, starts a screen through Robolectric, calls Screens.settle, then works one
 * menu item and checks what it started or changed. Two kinds of menu are reached: the grid dialog
 * the menu key opens, through tapMenuKeyItem, and options or toolbar items passed straight to
 * onOptionsItemSelected. The stub server is started on its default port once before the class runs
 * and stopped once after it, so every test shares it. Screens opened through ActivityBuilder are
 * recorded as started intents, not launched, so the tests build them themselves from the intent
 * awaitStarted returns.
 */
package cn.ralvonex.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.bo.MicrobbsBo;
import cn.ralvonex.light.forum.list.ArticleListActivity;
import cn.ralvonex.light.live.player.PlayerActivity;
import cn.ralvonex.light.live.player.PlayerSettingsActivity;
import cn.ralvonex.light.microbbs.MicroBBSActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.ui.RalvonexAccountColumnActivity;
import cn.ralvonex.light.ui.SearchModuleActivity;
import cn.ralvonex.light.ui.SettingActivity;
import cn.ralvonex.light.widget.MenuDialogHelper;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The menus of screens whose own tests don't reach them: the menu key's grid and the action bar's items. */
public class ScreenMenusTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Presses the menu key on the screen and taps the item of the grid it shows that has the given title. */
    private static void tapMenuKeyItem(Activity screen, int title) {
        // A down and then an up event make one full key press, which shows the menu dialog that
        // getLatestDialog returns.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = menu.findViewById(R.id.gridview);
        ListAdapter items = grid.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares the title's localized string with each grid item's title; the first match
            // is used.
            if (screen.getString(title).equals(((MenuDialogHelper.MenuItem) items.getItem(i)).getTitle())) {
                // getView builds a fresh cell, and the click goes to its image view.
                items.getView(i, null, grid).findViewById(R.id.image).performClick();
                return;
            }
        }
        // When no item has the title, the test fails with that title in the message.
        throw new AssertionError("the menu has no " + screen.getString(title));
    }

    @Test
    public void aBoardsMenuKeySearchesTheBoard() throws Exception {
        SignedIn.as("alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
        intent.putExtra("constant_data", new ForumModule("free", "杂谈"));
        // setup runs the activity through creation, start and resume before the menu is used.
        ArticleListActivity board = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        Screens.settle(1500);
        tapMenuKeyItem(board, R.string.search);
        // awaitStarted gives the intent of the started search screen, so the board it was handed
        // can be checked.
        Intent search = Screens.awaitStarted(SearchModuleActivity.class, 2000);
        assertEquals("free", ((ForumModule) search.getSerializableExtra("constant_data")).getId());
    }

    @Test
    public void aCirclesMenuKeyOpensTheSettings() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicrobbsBo bo = new MicrobbsBo();
        bo.setId("3003");
        bo.setPermission(1);
        ActivityBuilder.showMicroBBSActivity(host, bo, null);
        // MicroBBSActivity is built from the intent ActivityBuilder started on the plain host
        // screen.
        MicroBBSActivity circle = Robolectric.buildActivity(MicroBBSActivity.class,
                Screens.awaitStarted(MicroBBSActivity.class, 3000)).setup().get();
        Screens.settle(1500);
        tapMenuKeyItem(circle, R.string.main_menu_title_setting);
        assertNotNull(Screens.awaitStarted(SettingActivity.class, 2000));
    }

    @Test
    public void aPublicAccountColumnsDayNightItemTurnsTheAppToNightMode() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showTyAccountColumnActivity(host, "9001", "1", 0);
        RalvonexAccountColumnActivity column = Robolectric.buildActivity(RalvonexAccountColumnActivity.class,
                Screens.awaitStarted(RalvonexAccountColumnActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        // Night mode must be off before the item is chosen and on afterwards.
        assertFalse(((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(column)).isNightMode());
        // The item is taken from the options menu the shadow recorded and passed straight to the
        // handler instead of being tapped.
        column.onOptionsItemSelected(shadowOf(column).getOptionsMenu().findItem(R.id.menu_daynightmode));
        assertTrue(((RalvonexUserConfiguration) UserConfigurationUtils.getConfig(column)).isNightMode());
    }

    @Test
    public void aLiveRoomsSettingsItemOpensThePlayerSettings() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // dave's room, as the live list opens it
        ActivityBuilder.showLivePlayerActivtiy(host, 100004, 0);
        // Built from the intent the live player launch produced, within 5000.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                Screens.awaitStarted(PlayerActivity.class, 5000)).setup().get();
        Screens.settle(500);
        // The settings item sits on the screen's toolbar, so it is looked up in the toolbar's
        // menu.
        Toolbar bar = player.findViewById(R.id.action_bar);
        player.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_settings));
        assertNotNull(Screens.awaitStarted(PlayerSettingsActivity.class, 2000));
    }
}
