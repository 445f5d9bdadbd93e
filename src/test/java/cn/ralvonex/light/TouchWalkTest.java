/*
 * Walks a first-time user's path through real touch events on a fixed phone size, with native
 * graphics so that views are measured and laid out. tap checks the whole window before every
 * touch, then sends a down and an up at the middle of the target to the root view, so the normal
 * hit-testing chooses which view receives it. check walks every visible view outside scrolling or
 * pull-to-refresh areas and records three kinds of fault: zero size, out of the window's bounds,
 * or, for clickable views, a centre point taken by some unrelated view. touched mirrors
 * hit-testing, topmost child first.
 */
package cn.ralvonex.light;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A new user's way in, by touch, on a phone of 360 by 740 dp: the privacy dialog, the login, the four tabs and a
 * thread from the home list. Each touch lands at the middle of what it touches, and on each screen every control
 * and text that shows has a size, lies in the window and, if it takes clicks, is what a touch there reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class TouchWalkTest extends AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void eachScreenOfTheWayInFitsThePhoneAndIsReachedByTouch() throws Exception {
        // The launcher shows the agreement dialog, and tapping its positive button starts the
        // splash.
        Robolectric.buildActivity(InitActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        tap(privacy.findViewById(R.id.positive_btn));
        Robolectric.buildActivity(SplashActivity.class, Screens.awaitStarted(SplashActivity.class, 2000)).setup();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                Screens.awaitStarted(LoginActivity.class, 20000)).setup().get();
        // The guide is tapped before the fields are filled, because the form sits behind it.
        tap(login.findViewById(R.id.login_guide));
        ((EditText) login.findViewById(R.id.et_username)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        tap(login.findViewById(R.id.btn_login));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Screens.awaitStarted(MainActivity.class, 20000)).setup().get();
        Screens.settle(1500);
        // Home comes last, so the list searched below is the home tab's.
        for (int tab : new int[] {R.id.tab_forum, R.id.tab_my, R.id.tab_more, R.id.tab_home}) {
            tap(main.findViewById(tab));
            Screens.settle(1500);
            // The guide is dismissed before checking, because while it covers the screen it would
            // take every touch.
            dismissGuide(main);
            checkFits(main.getWindow().getDecorView());
        }

        ListView threads = firstShown(main.findViewById(R.id.main_tab_content), ListView.class);
        // getChildAt counts the list's laid-out rows, headers included, so skipping headerCount
        // picks the first thread row; with one header that is child 1.
        View row = threads.getChildAt(threads.getHeaderViewsCount());
        tap(row);
        Activity thread = Robolectric.buildActivity(ArticleDetailActivity.class,
                Screens.awaitStarted(ArticleDetailActivity.class, 3000)).setup().get();
        Screens.settle(1500);
        checkFits(thread.getWindow().getDecorView());
    }

    /** The tab's first-start guide lies over the screen until it is touched. */
    private static void dismissGuide(Activity activity) throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is drawn on top, so that is where an overlay would be
        // found.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        // The match is on the simple class name, so any class named CoverLayout counts.
        if (top.getClass().getSimpleName().equals("CoverLayout")) {
            tap(top);
            Screens.settle(300);
        }
    }

    /** A touch down and up at the middle of the view, given to its window as a finger would. */
    private static void tap(View view) throws Exception {
        Screens.settle(200);
        // Every tap first checks the whole window, so each screen the path passes through is also
        // checked for fit.
        checkFits(view.getRootView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (40, 100) in the window that is 200 by 60 px is tapped at (140, 130).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the touch is an instant tap and not a long press.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // Sent to the root rather than the view itself, so an overlapping view would take the
            // touch, as it would on a device.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the click and anything it posts before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void checkFits(View root) {
        List<String> faults = new ArrayList<>();
        check(root, root, faults);
        // The message lists every fault found on the screen, not just the first.
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static void check(View view, View root, List<String> faults) {
        // Returning here skips the whole subtree below such a view.
        if (view.getVisibility() != View.VISIBLE || scrolledOrPulled(view)) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        // a title that the screen left empty is no control
        boolean emptyTitle = view instanceof TextView && !text && view.getBackground() == null;
        // && binds tighter than ||, so a view qualifies if it is a non-group with click listeners
        // that is not an empty title, or if it shows text, or if it is an EditText.
        if (view.hasOnClickListeners() && !(view instanceof ViewGroup) && !emptyTitle || text || view instanceof EditText) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = view.getClass().getSimpleName() + " #" + view.getId() + (text ? " " + ((TextView) view).getText() : "");
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
                faults.add(name + " lies off the screen at " + at[0] + "," + at[1]);
            } else if (view.isClickable()) {
                // Integer division gives the centre; a 101 px wide view at x 0 is probed at x 50.
                View hit = touched(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                // A hit on an ancestor or a descendant also counts, such as a clickable row that
                // holds the checked text, or a button whose clickable child takes the touch.
                if (hit != view && !contains(hit, view) && !contains(view, hit)) {
                    faults.add(name + " is not reached by a touch, " + (hit == null ? "nothing" : hit.getClass().getSimpleName()) + " takes it");
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, faults);
            }
        }
    }

    /** Rows of a list or a scrolled view may lie out of sight; a pull-to-refresh header shows only when pulled. */
    private static boolean scrolledOrPulled(View view) {
        // The walk starts at the view itself: the ancestor test is made on each parent, and the
        // name test on each link of the chain, the view included.
        for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
            View up = (View) parent.getParent();
            String type = parent.getClass().getName();
            // Scrolling containers are matched by class name, so any class whose name contains
            // those words counts.
            if (up instanceof AbsListView || up instanceof ScrollView || up instanceof HorizontalScrollView
                    || up.getClass().getName().contains("RecyclerView") || up.getClass().getName().contains("ViewPager")
                    || type.contains("LoadingLayout") || type.contains("PtrClassicDefault")) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at (x, y) of the window: the top-most child under it that handles clicks. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive, so a view 0 to 100 wide does not contain x
        // 100.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, because later children draw on top.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A view that is hit but not clickable returns null, so the search goes on with the
        // earlier siblings and the parent, and null comes back when nothing clickable lies under
        // the point.
        return view.isClickable() ? view : null;
    }

    private static boolean contains(View group, View view) {
        // The walk includes the view itself, so contains(v, v) is true; a null hit contains
        // nothing and is inside nothing, so it is recorded as a fault.
        for (View parent = view; parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    private static <T> T firstShown(View view, Class<T> type) {
        // isShown also requires every ancestor to be visible; the search is depth-first, taking
        // the first match in child order.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstShown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
