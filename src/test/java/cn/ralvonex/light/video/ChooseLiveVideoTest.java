/*
 * Tests the video picker's list against the server: carol has one published video and alice has
 * none. openPicker builds the activity with a no-action-bar theme applied before setup, waits for
 * the server load, and returns the picker. The third test selects the first row and triggers the
 * finish item on the screen's own toolbar. It then expects RESULT_OK with exactly one entry under
 * KEY_CHECK_VIDEO_IDS.
 */
package cn.ralvonex.light.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.ui.SignInForTests;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18: the short videos a user has published, as the compose screen's video picker lists them from the server. */
public class ChooseLiveVideoTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static ChooseLiveVideoActivity openPicker() throws Exception {
        // The controller is built but not created yet, so get() returns an instance whose theme
        // can still be changed.
        ActivityController<ChooseLiveVideoActivity> controller = Robolectric.buildActivity(ChooseLiveVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseLiveVideoActivity.class));
        // the screen brings its own tool bar: the manifest should give it a theme without an action bar
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // setTheme has to come before setup, because the theme is read when onCreate builds the
        // window; setting it later would not remove the action bar.
        ChooseLiveVideoActivity picker = controller.setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(picker));
        return picker;
    }

    @Test
    public void thePickerListsTheUsersPublishedVideos() throws Exception {
        SignInForTests.as("carol", "carol123");
        // The adapter count includes a load-more row, so carol's one video gives a count of 2.
        RecyclerView list = openPicker().findViewById(R.id.id_video_list);
        // carol's one video, and the load-more row
        assertEquals(1, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void aUserWithoutVideosSeesTheEmptyView() throws Exception {
        SignInForTests.as("alice", "alice123");
        ChooseLiveVideoActivity picker = openPicker();
        View empty = picker.findViewById(R.id.id_empty_view);
        // The empty view must be a TextView and visible, because alice has no published videos.
        assertTrue(empty instanceof TextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void finishingHandsThePickedVideoBack() throws Exception {
        SignInForTests.as("carol", "carol123");
        ChooseLiveVideoActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.id_video_list);
        // getChildAt(0) needs setup and settle to have laid out the first row; clicking it selects
        // carol's one video.
        list.getChildAt(0).performClick();
        Toolbar bar = picker.findViewById(R.id.id_toolBar);
        // The finish item is taken from the screen's own toolbar menu and handed straight to
        // onOptionsItemSelected.
        picker.onOptionsItemSelected(bar.getMenu().findItem(R.id.id_finish));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the selection as a Parcelable list, so one picked row gives size 1.
        assertEquals(1, shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(ChooseLiveVideoActivity.KEY_CHECK_VIDEO_IDS).size());
    }
}
