/*
 * Drives the video recorder screen on a device with a back camera (id 0) and a front camera (id
 * 1). Before each test, permissions are granted and both cameras are registered. A helper opens
 * the screen and reports its preview texture as ready, and another holds the record button while
 * one preview frame arrives and the main looper's clock moves forward. The tests check what a long
 * and a too-short hold lead to, switching to the front camera, the preview coming back after a
 * restart, the editor ending when its merge fails, and a picked video going to the publish screen.
 */
package cn.ralvonex.light.ffmpegrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.recordvideo.VideoEditActivity;
import cn.ralvonex.light.video.VideoPublishActivity;
import cn.ralvonex.light.video.entity.UploadEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** J18: the recorder screen records while the button is held and hands the recorded file on to the publish screen. */
public class FFmpegTestRecordTest extends AppTestBase {

    @Before
    public void device() {
        // Granting camera, audio and storage up front lets the screen open the camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera list is cleared first, so each test sees only these two cameras and no list
        // left over from an earlier test.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    private static FFmpegTestRecordActivity open() {
        // The screen is fully set up before the preview view is looked up, because the view exists
        // only after the layout is inflated.
        FFmpegTestRecordActivity screen = Robolectric.buildActivity(FFmpegTestRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFmpegTestRecordActivity.class)).setup().get();
        FixedRatioCroppedTextureView preview = screen.findViewById(R.id.camerapreview);
        // the texture is ready: the preview starts (what the platform tells the screen's listener)
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        return screen;
    }

    /** Holds the record button for ms, with one camera frame arriving meanwhile. */
    private static void hold(FFmpegTestRecordActivity screen, long ms) {
        View start = screen.findViewById(R.id.btnstart);
        // Pressing down starts the recording; down and event time are the same moment.
        start.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One 640x480 frame at 1.5 bytes per pixel, the size of a YUV 4:2:0 preview buffer, is
        // 460800 bytes.
        shadowOf(screen.cameraManager.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Moving the main looper's clock by ms lets timers measure the hold as that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        start.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aRecordingHandsItsFileToThePublishScreen() throws Exception {
        FFmpegTestRecordActivity screen = open();
        System.out.println(Screens.describe(screen));
        // The back camera, id 0, is the one opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the camera's 640x480 preview, shown upright in portrait
        assertEquals(90, shadowOf(screen.cameraManager.getCamera()).getDisplayOrientation());
        assertEquals(640, screen.cameraManager.getCamera().getParameters().getPreviewSize().width);

        // 3500 ms is long enough to pass the length check that rejects the one-second hold in the
        // next test.
        hold(screen, 3500);
        screen.findViewById(R.id.btnok).performClick();
        Intent publish = Screens.awaitStarted(VideoPublishActivity.class, 10000);
        UploadEntity entity = publish.getParcelableExtra("entity");
        File recorded = new File(entity.getFile_path());
        // A file above 1 KB shows that frames and container data were written, not just an empty
        // file created.
        assertTrue(recorded.getPath(), recorded.length() > 1024);
        // The publish screen is told to upload on its own.
        assertTrue(publish.getBooleanExtra("autoUpload", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTooShortRecordingIsThrownAway() throws Exception {
        FFmpegTestRecordActivity screen = open();
        // A 1000 ms hold is rejected as too short when OK is pressed.
        hold(screen, 1000);
        screen.findViewById(R.id.btnok).performClick();
        TextView tips = screen.findViewById(R.id.tvtips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("录制时间太短", tips.getText().toString());
        // After two seconds the tip has hidden itself again.
        Screens.settle(2000);
        assertEquals(View.GONE, tips.getVisibility());
        // No next screen is started and the recorder stays open, so the user can record again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void theFrontCameraPreviewsAfterTheSwitchWithoutRecording() throws Exception {
        // The front camera feature is declared before the screen opens, so the switch has a front
        // camera to go to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        FFmpegTestRecordActivity screen = open();
        screen.findViewById(R.id.btnswitch).performClick();
        Screens.settle(2000);
        // After the switch the last camera opened is the front one, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(screen.cameraManager.getCamera()).isPreviewing());
        // nothing records until the record button is held
        assertFalse(screen.recorder.isRecording());
    }

    @Test
    public void theCameraPreviewsAgainWhenTheScreenComesBack() throws Exception {
        ActivityController<FFmpegTestRecordActivity> controller = Robolectric.buildActivity(FFmpegTestRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFmpegTestRecordActivity.class)).setup();
        FFmpegTestRecordActivity screen = controller.get();
        FixedRatioCroppedTextureView preview = screen.findViewById(R.id.camerapreview);
        SurfaceTexture texture = new SurfaceTexture(0);
        // the view keeps its texture while the screen is away, as it does on a device
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        // the screen goes to the background and comes back
        controller.pause().stop().restart().start().resume();
        // After the whole pause-to-resume cycle the camera is previewing again without a new
        // texture callback.
        assertTrue(shadowOf(screen.cameraManager.getCamera()).isPreviewing());
    }

    @Test
    public void aMergeThatFailsAfterTheEditEndsTheEditorWithAMessage() throws Exception {
        // The editor is given a path in the cache folder as its input.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra(VideoEditActivity.EXTRA_INPUT_PATH,
                        new File(RuntimeEnvironment.getApplication().getCacheDir(), "recorded.mp4").getPath());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // the editor's merge fails: there is no codec here
        editor.findViewById(R.id.btnok).performClick();
        Screens.settle(500);
        // The failed merge shows the record-failed text as a toast and closes the editor.
        assertEquals(editor.getString(R.string.video_record_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPickedVideoGoesToThePublishScreen() throws Exception {
        FFmpegTestRecordActivity screen = open();
        // A long press on the upload button opens a chooser for a result, not a screen of its own.
        screen.findViewById(R.id.btnupload).performLongClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        // Answering the chooser with OK and a file URI feeds the picked file back to the screen.
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent publish = Screens.awaitStarted(VideoPublishActivity.class, 3000);
        // The publish screen gets the picked file's own path, so the path is passed along as it
        // is.
        assertEquals(picked.getPath(), ((UploadEntity) publish.getParcelableExtra("entity")).getFile_path());
    }
}
