/*
 * Checks a thread's share menu against the stub server, using ThreadReadReplyTest's logIn and
 * openThread. The share dialog's grid is searched for the cell whose ShareItem key is
 * "screenshot". The menu is then opened a second time to check that it offers the same number of
 * targets. The screenshot cell is clicked, and the screen it starts is built from the recorded
 * intent, whose result must carry the path of a file that exists.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.share.ShareItem;
import cn.ralvonex.light.ui.ScreenShotActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A thread's share menu offers the share targets; the screenshot target opens the screenshot screen, which hands back its picture. */
public class ThreadShareTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theShareMenuOffersTheTargetsAndTheScreenshotComesBack() throws Exception {
        ThreadReadReplyTest.logIn("bob", "bob123");
        ArticleDetailActivity thread = ThreadReadReplyTest.openThread("free", 4000001);
        // clickMenuItem returns true only when the screen handled the share item.
        assertTrue(shadowOf(thread).clickMenuItem(R.id.note_menu_share));
        // The share menu is shown as a dialog, so its grid is found in the latest dialog.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.list_share);
        ListAdapter cells = grid.getAdapter();
        System.out.println(Rows.of(grid));
        int screenshot = -1;
        for (int i = 0; i < cells.getCount(); i++) {
            // Each cell view carries its ShareItem as a tag under the item layout's id; if several
            // cells had the key, the last index would be kept.
            if ("screenshot".equals(((ShareItem) cells.getView(i, null, grid).getTag(R.layout.list_share_dialog_item)).getKey())) {
                screenshot = i;
            }
        }
        assertTrue(screenshot >= 0);
        // The count is taken before the dialog is dismissed, so the second opening can be compared
        // with it and targets added twice would show up.
        int offered = cells.getCount();
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shadowOf(thread).clickMenuItem(R.id.note_menu_share));
        assertEquals("the menu offers the same targets again", offered,
                ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list_share)).getAdapter().getCount());
        // Clicks a cell made from the first dialog's adapter, not from the dialog now showing.
        cells.getView(screenshot, null, grid).performClick();

        // The screenshot screen's start is only recorded, so the test waits for its intent and
        // builds the screen itself.
        Intent shot = Screens.awaitStarted(ScreenShotActivity.class, 3000);
        ScreenShotActivity screen = Robolectric.buildActivity(ScreenShotActivity.class, shot).setup().get();
        Screens.settle(300);
        System.out.println(Screens.describe(screen));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.note_menu_share));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result extra under "constant_value" is a file path; the file it names must exist on
        // disk.
        assertTrue(new java.io.File(shadowOf(screen).getResultIntent().getStringExtra("constant_value")).exists());
    }
}
