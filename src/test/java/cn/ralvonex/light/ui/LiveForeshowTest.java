/*
 * Robolectric tests of announcing a live show and of what viewers then see, run against a stub
 * server. The first test submits a foreshow too early and checks through notices that nothing
 * reached the server. It then sets a cover by answering the gallery and crop intents, picks 20:00
 * tomorrow, and submits again. Afterwards it opens carol's room as bob and reads the foreshow
 * page. The second test sends a recorded show whose cover crop is cancelled and expects an upload
 * service to start. The picture helpers write real JPEG files because the cover flow reads them
 * from disk.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.video.entity.UploadEntity;
import cn.ralvonex.light.video.service.VideoUploadService;
import cn.ralvonex.light.view.LiveFroeShowDateItemPicker;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * J17: an anchor announces the next show (LiveForeShowSettingActivity: cover picture, intro, start
 * time); a viewer who opens the anchor's room then gets the foreshow page with that intro. A start
 * time less than an hour ahead is refused.
 */
public class LiveForeshowTest extends AppTestBase {

    /**
     * Carol's id, passed both to open her room and to query her foreshows.
     */
    private static final int CAROL = 100003;

    /**
     * Every submit and every foreshow query in these tests goes to the stub server.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void anAnnouncedShowIsWhatViewersOfTheRoomSee() throws Exception {
        SignedIn.as("carol", "carol123");
        // Grants storage and camera permissions up front so the screen goes straight to its
        // pickers without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as LiveStartFragment opens it
        LiveForeShowSettingActivity setting = Robolectric.buildActivity(LiveForeShowSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveForeShowSettingActivity.class)).setup().get();
        Screens.settle(2000);
        ((EditText) setting.findViewById(R.id.intro_edit)).setText("sunrise timelapse");

        // the default start time (the next ten minutes) is too soon: nothing is sent
        setting.findViewById(R.id.submit).performClick();
        Screens.settle(1500);
        // notices queries the server directly, so 0 means the too-early submit never reached it.
        assertEquals(0, notices(setting));

        // the cover: gallery → crop → upload
        setting.findViewById(R.id.foreshow_cover).performClick();
        // The click on the cover opens a menu dialog, and the latest dialog is that menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        // Position 2 is the option that starts ACTION_PICK, as the next assertion checks.
        items.performItemClick(null, 2, 2);
        ShadowActivity shadow = shadowOf(setting);
        // The next for-result intent is taken from the shadow, because no real gallery runs.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a file URI for a freshly written JPEG, which the screen then sends
        // on to crop.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(setting, "gallery.jpg"))));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // No crop activity runs, so the test writes a picture at the crop's EXTRA_OUTPUT path
        // itself before reporting success.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        // The result carries no data, so the screen has to read the cropped cover from the output
        // file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        Screens.settle(3000);

        // tomorrow at 20:00
        LiveFroeShowDateItemPicker picker = (LiveFroeShowDateItemPicker) ((ViewGroup) setting.findViewById(R.id.datepicker_layout)).getChildAt(0);
        // Builds the picker's date string as "yyyy-MM-dd 20:00:00" for tomorrow. Locale.US keeps
        // the digits ASCII, and the resulting time is well over an hour ahead.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 20:00:00");
        setting.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        System.out.println(Screens.describe(setting));
        // After the valid submit, the server holds exactly one foreshow for carol.
        assertEquals(1, notices(setting));

        // a viewer opens carol's room: her show has ended and the next is announced
        SignedIn.as("bob", "bob123");
        AnimLoadUtil.init(RuntimeEnvironment.getApplication());   // as SplashActivity does at the start
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening carol's room while a show is announced leads to LiveForeShowActivity, which is
        // awaited for up to 5000 ms.
        ActivityBuilder.showLivePlayerActivtiy(from, CAROL, 0);
        Intent toForeshow = Screens.awaitStarted(LiveForeShowActivity.class, 5000);
        LiveForeShowActivity foreshow = Robolectric.buildActivity(LiveForeShowActivity.class, toForeshow).setup().get();
        Screens.settle(3000);
        System.out.println(Screens.describe(foreshow));
        // The viewer's page shows the intro exactly as carol typed it.
        assertEquals("sunrise timelapse", ((TextView) foreshow.findViewById(R.id.live_foreshow_desc)).getText().toString());
        // Matching only " 20:0" checks the announced hour without depending on how the date part
        // is formatted.
        assertTrue(((TextView) foreshow.findViewById(R.id.live_foreshow_time)).getText().toString().contains(" 20:0"));
    }

    @Test
    public void aRecordedShowIsStillSentWhenTheCoverPictureIsDropped() throws Exception {
        SignedIn.as("carol", "carol123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LiveForeShowSettingActivity setting = Robolectric.buildActivity(LiveForeShowSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveForeShowSettingActivity.class)).setup().get();
        EditText intro = setting.findViewById(R.id.intro_edit);
        TextView submit = setting.findViewById(R.id.submit);
        // Waits up to 20000 ms until the screen has loaded, shown by a filled intro or by the
        // submit button reading the publish label.
        Screens.settleUntil(() -> intro.length() > 0
                || setting.getString(R.string.live_foreshow_setting_submit_publish).contentEquals(submit.getText()), 20000);
        // the recorder hands back the recorded show
        setting.onActivityResult(1100, Activity.RESULT_OK, new Intent().putExtra("entity", (Parcelable) new UploadEntity()));
        // The intro and date are set after the recorded show is handed over.
        intro.setText("night market walk");
        LiveFroeShowDateItemPicker picker = (LiveFroeShowDateItemPicker) ((ViewGroup) setting.findViewById(R.id.datepicker_layout)).getChildAt(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 20:00:00");

        // a cover picture is picked from the gallery, then its crop is cancelled
        setting.findViewById(R.id.liveforeshow_video_view_panel).performClick();
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 2 of the cover menu again starts the gallery pick.
        items.performItemClick(null, 2, 2);
        ShadowActivity shadow = shadowOf(setting);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(setting, "cover.jpg"))));
        // The crop comes back cancelled with no data, so no cover picture is set.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The recorded video's panel stays visible, which means the show keeps the video as its
        // media.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.liveforeshow_video_view_panel).getVisibility());

        // the show still goes out as the recorded video
        submit.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The submit starts a service after some delay, so the test polls for up to 20000 ms until
        // one is recorded.
        Screens.settleUntil(() -> app.peekNextStartedService() != null, 20000);
        Intent upload = app.peekNextStartedService();
        assertNotNull(upload);
        // The started service must be the video upload service, which shows the recorded show is
        // still sent.
        assertEquals(VideoUploadService.class.getName(), upload.getComponent().getClassName());
    }

    /** The foreshows the server holds for carol (0 or 1), read as the app reads them. */
    private static int notices(Activity context) {
        // Calls the app's own connector against the stub server. The assertion fails the test on a
        // null reply, and the result is 1 only when the returned foreshow is available.
        cn.ralvonex.bo.ClientRecvObject o = cn.ralvonex.light.network.LiveConnector.getLiveForeshow(context, null, CAROL);
        assertNotNull(o);
        return ((cn.ralvonex.light.bo.LiveForeshowBo) o.getClientData()).isAvailable() ? 1 : 0;
    }

    private static File picture(Activity context, String name) throws Exception {
        // Stored in the activity's cache directory, which the test can write to without storage
        // permission.
        File f = new File(context.getCacheDir(), name);
        writePicture(f);
        return f;
    }

    /**
     * Writes a 120×90 bitmap filled with one colour as JPEG at quality 90. It creates the parent
     * directories first, because the crop output path may point into a directory that doesn't
     * exist yet.
     */
    private static void writePicture(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the requested type. It returns null when no view matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
