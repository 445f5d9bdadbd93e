/*
 * Reads book pages by capturing the text a PageView draws, and turns them with synthetic taps. The
 * tests check page turns across chapters, a paid chapter's preview and its buy path, adding a book
 * to the shelf from the reader, and search. page() redraws the view into a canvas that records
 * drawText calls, and tap() sends a down and an up at a share of the width, so each step is a tap,
 * a settle and then a fresh page(). Before the reader starts, its theme is swapped in the shadow
 * package manager. The stub server is shared by every test in the class.
 */
package cn.ralvonex.light.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.reader.engine.page.PageView;
import cn.ralvonex.light.reader.ui.main.BookShelfFragment;
import cn.ralvonex.light.reader.ui.main.MainReaderActivity;
import cn.ralvonex.light.reader.ui.reader.BookSummaryActivity;
import cn.ralvonex.light.reader.ui.reader.ReaderActivity;
import cn.ralvonex.light.reader.ui.search.SearchBookActivity;
import cn.ralvonex.light.reader.ui.search.SearchResultFragment;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: reading a book page by page into its next chapter, adding it to the shelf from the reader, and book search. */
public class ReaderPagesTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The text the page view draws now. */
    private static String page(PageView view) {
        StringBuilder out = new StringBuilder();
        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
        // the view has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text).append('\n');
            }
        };
        // draw() runs the view's drawing with this canvas, so the result lists the lines in the
        // order they are drawn.
        view.draw(canvas);
        return out.toString();
    }

    /** A tap at the given share of the page's width, half-way down. */
    private static void tap(PageView view, float share) {
        long t = SystemClock.uptimeMillis();
        // A share of 0.9 taps near the right edge and 0.1 near the left; on a view 1080 wide, 0.9
        // gives x = 972.
        float x = view.getWidth() * share;
        float y = view.getHeight() * 0.5f;
        // Both events share one down time, so they form a single 50 ms gesture at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test(timeout = 120000)
    public void aChapterIsShownAndTurnsIntoTheNextAndTheBookGoesOnTheShelf() throws Exception {
        SignedIn.as("alice", "alice123");
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BookSummaryActivity.startActivity(app, "10002");
        BookSummaryActivity summary = Robolectric.buildActivity(BookSummaryActivity.class,
                Screens.awaitStarted(BookSummaryActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        // The reader's manifest entry gives it a theme without an action bar (it sets its toolbar as one).
        ActivityInfo readerInfo = app.getPackageManager().getActivityInfo(new ComponentName(app, ReaderActivity.class), 0);
        readerInfo.theme = R.style.ReaderTheme;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(readerInfo);
        summary.findViewById(R.id.tv_reader).performClick();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                Screens.awaitStarted(ReaderActivity.class, 2000)).setup().get();
        Screens.settle(2500);
        PageView pages = reader.findViewById(R.id.read_pv_page);
        String shown = page(pages);
        System.out.println(pages.getWidth() + "x" + pages.getHeight() + "\n" + shown);
        assertTrue(shown, shown.contains("第一章 启航"));
        assertTrue(shown, shown.contains("补给船离开港口时，船长没有回头。"));

        // The chapter is one page long: a tap on the right turns to the next chapter.
        tap(pages, 0.9f);
        Screens.settle(2000);
        shown = page(pages);
        System.out.println(shown);
        assertTrue(shown, shown.contains("第二章 信号"));
        assertTrue(shown, shown.contains("第三十天，雷达上出现了一个陌生的信号。"));
        // The first chapter's text must be gone, which shows the page was replaced rather than
        // added to.
        assertFalse(shown, shown.contains("补给船离开港口时"));
        // and a tap on the left back to the first.
        tap(pages, 0.1f);
        Screens.settle(1000);
        assertTrue(page(pages).contains("补给船离开港口时，船长没有回头。"));

        // The reader's add-to-shelf button is clicked after reading, so the shelf opened next
        // should list this book.
        reader.findViewById(R.id.iv_add_shelf).performClick();
        Screens.settle(1500);
        MainReaderActivity.startActivity(app, MainReaderActivity.BOOK_SHELF_INDEX);
        MainReaderActivity main = Robolectric.buildActivity(MainReaderActivity.class,
                Screens.awaitStarted(MainReaderActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        String shelf = "";
        // The shelf fragment is looked up among the activity's fragments; shelf stays empty if it
        // is missing, and the check below then fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) {
                shelf = Rows.of(f.getView());
            }
        }
        System.out.println(shelf);
        assertTrue(shelf, shelf.contains("星海拾光"));
        // A book this test did not add must stay off alice's shelf.
        assertFalse(shelf, shelf.contains("花间小院"));
    }

    /** Taps on the right until the page shows the chapter of that title (at most ten pages on). */
    private static String turnTo(PageView pages, String chapter) throws Exception {
        String shown = page(pages);
        // The loop stops at the chapter or after ten taps; in the second case the assertion below
        // fails and shows the last page drawn.
        for (int i = 0; i < 10 && !shown.contains(chapter); i++) {
            tap(pages, 0.9f);
            Screens.settle(1000);
            shown = page(pages);
        }
        System.out.println(shown);
        assertTrue(shown, shown.contains(chapter));
        return shown;
    }

    @Test(timeout = 120000)
    public void aPaidChapterShowsItsPreviewAndAnEmptyWalletLeadsToRecharge() throws Exception {
        // This test signs in as bob, whose empty wallet is what leads the buy step to the recharge
        // screen.
        SignedIn.as("bob", "bob123");
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BookSummaryActivity.startActivity(app, "10001");
        BookSummaryActivity summary = Robolectric.buildActivity(BookSummaryActivity.class,
                Screens.awaitStarted(BookSummaryActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        // The theme swap is repeated here so this test does not rely on the first test's
        // registration.
        ActivityInfo readerInfo = app.getPackageManager().getActivityInfo(new ComponentName(app, ReaderActivity.class), 0);
        readerInfo.theme = R.style.ReaderTheme;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(readerInfo);
        summary.findViewById(R.id.tv_reader).performClick();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                Screens.awaitStarted(ReaderActivity.class, 2000)).setup().get();
        Screens.settle(2500);
        PageView pages = reader.findViewById(R.id.read_pv_page);
        String shown = page(pages);
        assertTrue(shown, shown.contains("第一章 雾"));
        // Page on (taps on the right) to the second chapter, and on to the third.
        shown = turnTo(pages, "第二章 渡口");
        assertTrue(shown, shown.contains("渡口的船夫每天往返十几趟。"));
        // The third chapter is paid: only its first line is shown, with a note to buy it.
        shown = turnTo(pages, "第三章 老宅");
        System.out.println(shown);
        assertTrue(shown, shown.contains("老宅的门已经很多年没有开过了。"));
        // A later line of the chapter must not be drawn, which shows the preview stops after the
        // first line.
        assertFalse(shown, shown.contains("钥匙在祖母手里。"));
        assertTrue(shown, shown.contains("本章需购买"));
        // Tapping the note with an empty wallet leads to the recharge screen; the chapter stays unbought.
        long t = SystemClock.uptimeMillis();
        // The note is tapped by hand at mid-width and nine tenths down, because tap() always taps
        // half-way down.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pages.getWidth() * 0.5f, pages.getHeight() * 0.9f, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pages.getWidth() * 0.5f, pages.getHeight() * 0.9f, 0));
        // Only the start of the recharge screen is checked; the test does not build that screen.
        Screens.awaitStarted(cn.ralvonex.light.ui.RechargeTybActivity.class, 2000);
        Screens.settle(1000);
        // A fresh draw shows that the later line is still missing after the recharge screen
        // opened.
        assertFalse(page(pages).contains("钥匙在祖母手里。"));
    }

    /** Searches for the word as a person does in a new search screen, and returns the rows of the results page. */
    private static String search(Activity app, String word) throws Exception {
        // Each call opens a new search screen, so results for an earlier word do not carry over.
        SearchBookActivity.startActivity(app);
        SearchBookActivity search = Robolectric.buildActivity(SearchBookActivity.class,
                Screens.awaitStarted(SearchBookActivity.class, 2000)).setup().get();
        EditText input = search.findViewById(R.id.et_search_input);
        input.setText(word);
        // Enter submits the search, as a keyboard would.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screens.settle(2000);
        View results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Only a visible results fragment is read, so a hidden one does not count; if the loop
            // finds several, the last one wins.
            if (f instanceof SearchResultFragment && f.isVisible()) {
                results = f.getView();
            }
        }
        assertTrue("no results page for " + word, results != null);
        String shown = Rows.of(results);
        System.out.println(word + ":\n" + shown);
        return shown;
    }

    @Test(timeout = 120000)
    public void aSearchListsTheBooksThatMatch() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        String shown = search(app, "小院");
        assertTrue(shown, shown.contains("花间小院"));
        assertFalse(shown, shown.contains("山城旧事"));
        // by author too
        shown = search(app, "carol");
        // The author search must match both of that author's books and nothing else.
        assertTrue(shown, shown.contains("花间小院") && shown.contains("星海拾光"));
        assertFalse(shown, shown.contains("山城旧事"));
        // A word no book holds lists none.
        shown = search(app, "无此书名");
        // The check looks for the book-name view's id in the rows text rather than for a
        // particular title.
        assertFalse(shown, shown.contains("#tv_book_name"));
    }
}
