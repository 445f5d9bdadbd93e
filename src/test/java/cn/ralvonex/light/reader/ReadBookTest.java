/*
 * Walks a user through book screens backed by the stub server: opening a summary, putting the book
 * on the shelf, seeing it there, opening the reader and its chapter list, browsing the store, and
 * filtering a category. Each screen is reached the way the app starts it, through the activity's
 * startActivity helper or a click. The launched intent is caught with Screens.awaitStarted, and
 * the activity is then built from that intent. The server is started once for the class, so a
 * shelf change made by one test persists for the others.
 */
package cn.ralvonex.light.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.reader.model.bean.Category;
import cn.ralvonex.light.reader.ui.category.SubCategoryListFilterActivity;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.ui.reader.ReaderActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** J19: a book's summary, putting it on the shelf, the shelf and the store, and reading it. */
public class ReadBookTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theSummaryPutsTheBookOnTheShelfAndOpensTheReader() throws Exception {
        SignedIn.as("alice", "alice123");
        // A bare activity serves only as the context that launches the app's screens.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BookSummaryActivity.startActivity(app, "10001");
        // The intent caught here carries the book id 10001 that the summary loads.
        Intent toSummary = Screens.awaitStarted(BookSummaryActivity.class, 2000);
        BookSummaryActivity summary = Robolectric.buildActivity(BookSummaryActivity.class, toSummary).setup().get();
        Screens.settle(1500);
        System.out.println(Screens.describe(summary));
        assertEquals("山城旧事", ((TextView) summary.findViewById(R.id.tv_book_name)).getText().toString());
        summary.findViewById(R.id.tv_add_book).performClick();
        Screens.settle(1500);
        // A disabled add button is taken as the sign that the book is now on the shelf.
        assertFalse(summary.findViewById(R.id.tv_add_book).isEnabled());

        MainReaderActivity.startActivity(app, MainReaderActivity.BOOK_SHELF_INDEX);
        MainReaderActivity shelf = Robolectric.buildActivity(MainReaderActivity.class,
                Screens.awaitStarted(MainReaderActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        String shown = Screens.describe(shelf) + Rows.of(shelf.getWindow().getDecorView());
        System.out.println(shown);
        // The shelf is read from the same server state the summary's click changed.
        assertTrue(shown.contains("山城旧事"));

        // The reader's manifest entry gives it a theme without an action bar (it sets its toolbar as one).
        ComponentName readerName = new ComponentName(app, ReaderActivity.class);
        ActivityInfo readerInfo = app.getPackageManager().getActivityInfo(readerName, 0);
        readerInfo.theme = R.style.ReaderTheme;
        // The changed info must be registered before the click below, because the reader activity
        // is built with whatever the package manager holds at that point.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(readerInfo);
        summary.findViewById(R.id.tv_reader).performClick();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                Screens.awaitStarted(ReaderActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        shown = Screens.describe(reader) + Rows.of(reader.getWindow().getDecorView());
        System.out.println(shown);
        assertFalse(reader.isFinishing());
        // Its contents drawer lists the book's chapters from the server.
        assertTrue(shown.contains("第一章 雾"));
        assertTrue(shown.contains("第四章 信"));
    }

    @Test
    public void theStoreShowsTheServersBooks() throws Exception {
        // No one signs in here, so the store's list must not depend on a signed-in user.
        MainReaderActivity.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), MainReaderActivity.BOOK_STORE_INDEX);
        MainReaderActivity store = Robolectric.buildActivity(MainReaderActivity.class,
                Screens.awaitStarted(MainReaderActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        String shown = Screens.describe(store) + Rows.of(store.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("星海拾光"));
    }

    @Test
    public void aCategoryListsItsBooksAndTheSerialFilterNarrowsThem() throws Exception {
        Category category = new Category();
        // Only the category id and name are set, and the filter screen receives this object under
        // the "category" extra.
        category.setCat_id(12);
        category.setCat_name("科幻");
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), SubCategoryListFilterActivity.class)
                .putExtra("category", category);
        SubCategoryListFilterActivity list = Robolectric.buildActivity(SubCategoryListFilterActivity.class, toList).setup().get();
        Screens.settle(1500);
        String shown = Screens.describe(list);
        System.out.println(shown);
        assertTrue(shown.contains("星海拾光"));

        // Choosing the ongoing-serial filter should remove the book and leave the empty-list tip
        // in its place.
        list.findViewById(R.id.rb_serialize_ing).performClick();
        Screens.settle(1500);
        shown = Screens.describe(list);
        System.out.println(shown);
        assertFalse(shown.contains("星海拾光"));
        // The tip is looked up from the screen's own string resource, so the check holds whatever
        // text that resource has.
        assertTrue(shown.contains(list.getString(R.string.filter_book_empty_tip)));
    }
}
