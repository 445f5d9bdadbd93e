/*
 * Robolectric tests for the short-video flow. A recorded file is published through
 * VideoPublishActivity and VideoUploadService, then appears in the user's video list, in a
 * follower's vision feed and, with its comments, in the player; other tests cover the recorder,
 * the full-screen viewer and the exposure bar. A stub server on the default port runs for the
 * whole class, and one test stops and restarts it. openWithRecording builds the screen and stores
 * one service instance in the field, which publish then reuses, so publish must follow
 * openWithRecording in the same test. Who SignInForTests signed in decides which user the server
 * sees.
 */
package cn.ralvonex.light.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.live.player.widget.media.IjkVideoView;
import cn.ralvonex.light.recordvideo.RecordVideoActivity;
import cn.ralvonex.light.ui.ChoosePopupWindow;
import cn.ralvonex.light.ui.GalleryExActivity;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.SignInForTests;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.play.VideoPlayActiviy;
import cn.ralvonex.light.video.service.VideoUploadService;
import cn.ralvonex.light.vision.VisionFeedFragment;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ralvonex.shortvideo.ShortVideoSdk;
import ralvonex.shortvideo.record.RecordListener;
import ralvonex.shortvideo.view.VerticalSeekBar;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J18: a recorded video, published from the publish screen, is uploaded and shows in the user's video list and in a follower's vision feed. */
public class VideoPublishTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Hands the commands the screen sent to the upload service (one instance, as the system keeps it). */
    private static void runServiceCommands(VideoUploadService service) throws Exception {
        Intent next;
        // Start ids rise from 1 on each call, as successive starts of one running service would.
        int id = 1;
        // Takes every queued started-service Intent off the application's queue; those for other
        // services are removed but not run.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (VideoUploadService.class.getName().equals(next.getComponent().getClassName())) {
                service.onStartCommand(next, 0, id++);
            }
        }
        // Gives the upload's background work and the server's replies time to finish before the
        // caller checks results.
        Screens.settle(2500);
    }

    /** Opens the publish screen as the recorder does, with a recorded file, on Wi-Fi; its upload service runs. */
    private VideoPublishActivity openWithRecording() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The network is set before the screen is built, so anything the screen reads while it is
        // created already sees a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VID_1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 KiB of zero bytes. The refused-recording test writes 512 bytes and the screen
            // closes, while this size keeps the screen open.
            out.write(new byte[64 * 1024]);
        }
        UploadEntity entity = new UploadEntity();
        entity.setFile_path(video.getPath());
        // The cast picks the Parcelable overload of putExtra.
        Intent intent = new Intent(app, VideoPublishActivity.class).putExtra("entity", (Parcelable) entity)
                .putExtra("autoUpload", true);
        VideoPublishActivity screen = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();
        // Robolectric records started services without running them, so the service is created
        // here and kept in the field; later commands from publish go to this same instance.
        service = Robolectric.buildService(VideoUploadService.class).create().get();
        runServiceCommands(service);
        return screen;
    }

    /**
     * Set by openWithRecording and read by publish. JUnit makes a fresh test instance per test, so
     * it is null until openWithRecording runs in that test.
     */
    private VideoUploadService service;

    private void publish(VideoPublishActivity screen, String summary) throws Exception {
        ((EditText) screen.findViewById(R.id.id_video_publish_edit_text)).setText(summary);
        // The click queues the upload commands, and the next line runs them on the shared service.
        screen.findViewById(R.id.righttextbutton).performClick();
        runServiceCommands(service);
    }

    @Test
    public void aPublishedVideoIsUploadedAndListed() throws Exception {
        SignInForTests.as("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        VideoPublishActivity screen = openWithRecording();
        // a tap on the recording opens it full screen, titled with the summary typed so far
        ((EditText) screen.findViewById(R.id.id_video_publish_edit_text)).setText("傍晚的江边");
        View recording = screen.findViewById(R.id.id_video_publish_view);
        // A down followed by an up at the same point and time makes one tap.
        recording.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        recording.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The viewer is built from the Intent the tap started; its action-bar title must equal the
        // text typed before the tap.
        VideoActivity full = Robolectric.buildActivity(VideoActivity.class,
                Screens.awaitStarted(VideoActivity.class, 3000)).setup().get();
        assertEquals("傍晚的江边", full.getSupportActionBar().getTitle());
        publish(screen, "傍晚的江边");
        // Publishing leads to the player, whose Intent carries the uploaded note; the wait allows
        // up to 5000 ms.
        Intent player = Screens.awaitStarted(VideoPlayActiviy.class, 5000);
        ForumNote note = (ForumNote) player.getSerializableExtra("constant_note");
        // LocalVideo false means the player is given the uploaded copy rather than the local file.
        assertFalse(player.getBooleanExtra("LocalVideo", false));
        assertEquals("665", note.getCategoryId());
        assertTrue(note.getNoteId() > 0);
        // The publish screen closes itself after the upload.
        assertTrue(screen.isFinishing());

        // read again: the user's video list holds it
        ActivityController<ChooseLiveVideoActivity> controller = Robolectric.buildActivity(ChooseLiveVideoActivity.class,
                new Intent(app, ChooseLiveVideoActivity.class));
        // The theme is set before setup so it is already in place when the layout is inflated.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        ChooseLiveVideoActivity picker = controller.setup().get();
        Screens.settle(3000);
        RecyclerView list = picker.findViewById(R.id.id_video_list);
        // The adapter counts one item more than the videos, so minus one leaves exactly the single
        // video alice published.
        assertEquals(1, list.getAdapter().getItemCount() - 1);

        // bob follows alice: his vision feed shows her video
        SignInForTests.as("bob", "bob123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the settle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VisionFeedFragment()).commitNow();
        Screens.settle(4000);
        String rows = Rows.of(host.getWindow().getDecorView());
        System.out.println(rows);
        // Both the summary and the author's name must appear in bob's feed rows.
        assertTrue(rows.contains("傍晚的江边"));
        assertTrue(rows.contains("alice"));
    }

    @Test
    public void theFollowFeedsRefreshEndsWhenTheServerCannotBeReached() throws Exception {
        SignInForTests.as("bob", "bob123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VisionFeedFragment()).commitNow();
        Screens.settle(4000);
        cn.ralvonex.light.pulltorefresh.PullToRefreshBase<?> list = host.findViewById(R.id.ptr_recyclerview);
        // After the first load the list must not be left refreshing, or the later check would
        // prove nothing.
        assertFalse(list.isRefreshing());
        // The finally block restarts the server on the default port, so later tests in the class
        // still reach it.
        StubServer.stop();
        try {
            // the user pulls the feed down while the server is out of reach
            list.showHeaderRefreshing();
            Screens.settle(3000);
            // Even though the request cannot succeed, the refresh indicator must be gone after
            // 3000 ms.
            assertFalse(list.isRefreshing());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void withoutALoginThePublishScreenAsksForOne() throws Exception {
        // No one is signed in here, which is why a login screen is expected.
        VideoPublishActivity screen = openWithRecording();
        Screens.awaitStarted(LoginActivity.class, 3000);
        // The publish screen stays open behind the login screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRecordingTooShortToPlayIsRefused() throws Exception {
        SignInForTests.as("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        // the recorder hands over any file that exists; this take stopped after a few bytes
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VID_2.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 512 bytes, against the 64 KiB that openWithRecording writes.
            out.write(new byte[512]);
        }
        UploadEntity entity = new UploadEntity();
        entity.setFile_path(video.getPath());
        Intent intent = new Intent(app, VideoPublishActivity.class).putExtra("entity", (Parcelable) entity)
                .putExtra("autoUpload", true);
        // Only create() runs, since the screen finishes during creation; the test then checks the
        // finish and the toast text.
        VideoPublishActivity screen = Robolectric.buildActivity(VideoPublishActivity.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.video_file_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoChoiceOpensTheRecorderAndItsGallery() throws Exception {
        SignInForTests.as("alice", "alice123");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Camera, audio and storage permissions are granted before the recorder opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the home screen's "+" choice: alice runs no account yet, one is opened, then the recorder
        ChoosePopupWindow choose = new ChoosePopupWindow(home);
        choose.getContentView().findViewById(R.id.textview_video).performClick();
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class,
                Screens.awaitStarted(RecordVideoActivity.class, 5000)).setup().get();
        // The gallery button starts the gallery, whose Intent is taken from the recorder's started
        // activities.
        recorder.findViewById(R.id.iv_gallary).performClick();
        Intent gallery = shadowOf(recorder).getNextStartedActivity();
        // The default of 0 is returned when the extra is missing, so the assertion also fails if
        // no type was sent.
        assertEquals(GalleryExActivity.SELECT_MEDIA_TYPE_VIDEO, gallery.getIntExtra("constant_type", 0));
        // The gallery, opened with that Intent, must stay open.
        assertFalse(Robolectric.buildActivity(GalleryExActivity.class, gallery).setup().get().isFinishing());
    }

    @Test
    public void aTakeThatLeftNoFileLetsTheUserRecordAgain() throws Exception {
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        // The recorder's private listener field is read by reflection, so the finish callback can
        // be invoked directly.
        java.lang.reflect.Field listener = ShortVideoSdk.Recorder.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Two cases: a null path, and a path in the cache directory whose file is never created.
        for (String path : new String[] {null, new File(recorder.getCacheDir(), "none.mp4").getPath()}) {
            // The ok button ends the take before the callback reports it.
            recorder.findViewById(R.id.btnok).performClick();
            // the recorder reports the take it finished: no file, or one that is not there
            ((RecordListener) listener.get(ShortVideoSdk.getRecorder())).onRecordFinished(path);
            // The path is the failure message, so a failing case names itself; the start button
            // must be clickable again.
            assertTrue(path, recorder.findViewById(R.id.btnstart).isClickable());
        }
    }

    @Test
    public void aCommentOnAVideoIsListedInItsPlayer() throws Exception {
        SignInForTests.as("carol", "carol123");
        publish(openWithRecording(), "江边的风");
        Intent toPlayer = Screens.awaitStarted(VideoPlayActiviy.class, 5000);
        // Bob signs in after carol's upload, so the comment is sent as bob.
        SignInForTests.as("bob", "bob123");
        VideoPlayActiviy player = Robolectric.buildActivity(VideoPlayActiviy.class, toPlayer).setup().get();
        Screens.settle(2000);
        ((EditText) player.findViewById(R.id.etcomment)).setText("风景真好");
        player.findViewById(R.id.btnsend).performClick();
        // publish already drained the started-service queue, so the next queued service is the one
        // the send button started.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The reply service is built with that Intent and given it directly with start id 1.
        Robolectric.buildService(IssueReplyService.class, send).create().get().onStartCommand(send, 0, 1);
        Screens.settle(2500);
        // read again: the player lists it
        VideoPlayActiviy again = Robolectric.buildActivity(VideoPlayActiviy.class, toPlayer).setup().get();
        Screens.settle(2500);
        String rows = Rows.of(again.getWindow().getDecorView());
        assertTrue(rows, rows.contains("风景真好") && rows.contains("bob"));
    }

    @Test
    public void theExitHintStopsBlinkingWhenTheVideoCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("file_path", new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_3.mp4").getPath());
        // frames follow the clock that Screens.settle moves
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        View video = controller.get().findViewById(R.id.id_video_view);
        // the player reports the video ready (no player here prepares one): the exit hint blinks
        java.lang.reflect.Field prepared = IjkVideoView.class.getDeclaredField("mOnPreparedListener");
        prepared.setAccessible(true);
        ((IMediaPlayer.OnPreparedListener) prepared.get(video)).onPrepared(new IjkMediaPlayer());
        Screens.settle(300);
        // a tap on the video closes the screen
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(controller.get().isFinishing());
        // After the finish, the controller runs the rest of the lifecycle through to destroy.
        controller.pause().stop().destroy();
        View hint = controller.get().findViewById(R.id.id_video_exit_tip);
        // The alpha is read after destroy, and each of the two later 300 ms steps must leave it
        // exactly unchanged (delta 0), showing the blink has stopped.
        float alpha = hint.getAlpha();
        for (int i = 0; i < 2; i++) {
            Screens.settle(300);
            assertEquals(alpha, hint.getAlpha(), 0f);
        }
    }

    @Test
    public void theExposureBarShowsItsMiddleOnceLaidOut() throws Exception {
        // Only create() runs first, so the layout height can be changed before any layout pass.
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).create();
        VerticalSeekBar bar = controller.get().findViewById(R.id.exposure_seekBar);
        // the record screen sets the bar to 50 before it is laid out; the bar is given a height of 200 px
        bar.getLayoutParams().height = 200;
        // Making the activity visible attaches its window, so the bar is laid out at the 200 px
        // height.
        controller.start().resume().visible();
        Screens.settle(300);
        View thumb = bar.findViewById(ralvonex.shortvideo.R.id.thumb);
        assertEquals(50, bar.getProgress());
        // Each background half takes (200 − thumb height) / 2; a 40 px thumb, for example, gives
        // (200 − 40) / 2 = 80 px for each half.
        assertEquals((200 - thumb.getHeight()) / 2, bar.findViewById(ralvonex.shortvideo.R.id.down_bg).getHeight());
        assertEquals((200 - thumb.getHeight()) / 2, bar.findViewById(ralvonex.shortvideo.R.id.up_bg).getHeight());
    }
}
