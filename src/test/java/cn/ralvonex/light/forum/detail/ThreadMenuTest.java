/*
 * Drives the thread screen's "more" menu as a logged-in user. Each test checks the effect of a
 * choice in the stored user configuration or in the stub server's note. choose opens the menu's
 * popup, finds the row whose menu item has the wanted id, clicks it and lets the screen settle.
 * Dialogs that a choice opens are then handled through ShadowDialog. A separate test switches the
 * action bar's read mode and reads the list rows.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;

import android.support.v7.view.menu.MenuItemImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The thread screen's "more" menu (the action bar's last item): each choice runs its job. */
public class ThreadMenuTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Opens the "more" menu and taps the row of the given item. */
    static void choose(ArticleDetailActivity thread, int itemId) throws Exception {
        assertTrue(shadowOf(thread).clickMenuItem(R.id.main_menu_more));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView menu = (ListView) pop.getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The adapter's items are cast to the support library's MenuItemImpl. Their ids are
            // compared with the menu resource ids.
            if (((MenuItemImpl) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                Screens.settle(500);
                return;
            }
        }
        throw new AssertionError("the menu has no item " + thread.getResources().getResourceEntryName(itemId));
    }

    @Test
    public void theMoreMenuSetsTheFontSizeAndTheNightMode() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);

        // font size: the dialog lists the sizes; the largest chosen is the size the thread's text takes
        choose(thread, R.id.note_menu_fontsize);
        // The size list is found by a depth-first search of the latest dialog's decor view.
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView sizes = findList(dialog);
        // List positions line up with fontsize_values_preference, so the chosen row's entry parsed
        // as an int must equal the stored font size. For example, with four sizes, row 3 is
        // checked against values[3].
        int last = sizes.getAdapter().getCount() - 1;
        sizes.performItemClick(sizes.getAdapter().getView(last, null, sizes), last, last);
        String[] values = thread.getResources().getStringArray(R.array.fontsize_values_preference);
        assertEquals(Integer.parseInt(values[last]), UserConfigurationUtils.getConfig(thread).getFontSize());

        // night mode: switched on, then off again
        boolean night = UserConfigurationUtils.getConfig(thread).isNightMode();
        choose(thread, R.id.note_menu_daynightmode);
        assertEquals(!night, UserConfigurationUtils.getConfig(thread).isNightMode());
        choose(thread, R.id.note_menu_daynightmode);
        assertEquals(night, UserConfigurationUtils.getConfig(thread).isNightMode());
    }

    @Test
    public void aBoardsModeratorClosesAThreadToReplies() throws Exception {
        ThreadReadReplyTest.logIn("alice", "alice123"); // she moderates 杂谈
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000002);
        choose(thread, R.id.note_menu_m_close);
        // Clicks button2 of the dialog the close choice opened, then waits for the request.
        // Afterwards the server's note must no longer allow replies.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Screens.settle(1000);
        assertFalse(StubServer.state().forum().note(4000002).allowReply);
    }

    /**
     * Returns the first ListView in depth-first child order, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theReadModeListShowsOnlyTheAuthorsFloors() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);
        // Before switching, carol's floor is among the rows. This proves the filter below removes
        // something.
        assertTrue(ThreadReadReplyTest.rows(thread).contains("#noteitem_author \"carol\""));
        // the action bar's read-mode list: its second entry reads the thread's author's floors only
        assertEquals(thread.getResources().getStringArray(R.array.readmodes)[1], "只看楼主");
        // Selects entry 1 of the action bar's navigation list. The line before checks that this
        // entry is the author-only mode.
        thread.getSupportActionBar().setSelectedNavigationItem(1);
        Screens.settle(2000);
        String shown = ThreadReadReplyTest.rows(thread);
        System.out.println(shown);
        assertTrue(shown, shown.contains("#noteitem_author \"alice\""));
        assertTrue(shown, !shown.contains("#noteitem_author \"carol\"") && !shown.contains("#noteitem_author \"bob\""));
    }
}
