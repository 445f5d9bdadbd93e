/*
 * Checks the anchor certification request against a StubServer shared by the class. It grants
 * storage and camera permissions and asks the live tab controller to check the user. It then
 * builds the certification screen from the intent that check started. Step one must hold without a
 * label and move on once a label and intro are set. Each ID card photo is fed back as a gallery
 * result, the request is confirmed, and a second check must show a dialog saying the request is
 * under review.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.fragment.RalvonexLiveAuthInfo1Fragment;
import cn.ralvonex.light.tab.LiveTabController;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J17: a user who wants to host a show and isn't a certified anchor is sent to the certification
 * request (label and intro, then the two ID card photos, uploaded); the server records it, and
 * when the user asks to host again the app says it is being reviewed. Step one without a label
 * goes no further.
 */
public class LiveAuthTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aCertificationRequestIsRecordedAndThenUnderReview() throws Exception {
        SignedIn.as("alice", "alice123");
        // Granting up front keeps the photo steps from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A bare Activity serves as the context the controller needs.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as the "start a show" choice (ChoosePopupWindow) asks
        new LiveTabController(home, ApplicationController.getConfiguration(home)).checkLogintoEmceeAuth();
        // awaitStarted collects the intent the controller started, and the screen is built from
        // it.
        Intent toAuth = Screens.awaitStarted(RalvonexAuthActivity.class, 5000);
        RalvonexAuthActivity auth = Robolectric.buildActivity(RalvonexAuthActivity.class, toAuth).setup().get();
        Screens.settle(2000);
        System.out.println(Screens.describe(auth));
        RadioButton personal = auth.findViewById(R.id.auth_radiobtn_1);
        assertEquals("个人主播", personal.getText().toString());
        // The fifth label choice is hidden on this screen.
        assertEquals(View.GONE, auth.findViewById(R.id.auth_radiobtn_5).getVisibility());

        // no label chosen: step one stays
        auth.findViewById(R.id.next_btn).performClick();
        Screens.settle(500);
        // The container still holds the first-step fragment, so next did nothing without a label.
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RalvonexLiveAuthInfo1Fragment);

        ((EditText) auth.findViewById(R.id.et_my_intro)).setText("cooking-shows");
        // The intro alone is not enough; the label click is what lets next go on.
        personal.performClick();
        auth.findViewById(R.id.next_btn).performClick();
        Screens.settle(1000);

        // The shadow captures the intents started for a result and delivers the results back to
        // the screen.
        ShadowActivity shadow = shadowOf(auth);
        // Both card sides go through the same steps; card + ".jpg" names each file after its view
        // id, so the two files never collide.
        for (int card : new int[] {R.id.iv_photo_obverse, R.id.iv_photo_reverse}) {
            auth.findViewById(card).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            Screens.clickText(sheet.getWindow().getDecorView(), auth.getString(R.string.photos_gallery));
            // This is the intent the sheet's gallery choice started; the result returns a
            // generated JPEG's file URI as if it had been picked.
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(auth, card + ".jpg"))));
            // The wait lets the photo be handled and uploaded before the next card is done.
            Screens.settle(2500);
        }
        ((EditText) auth.findViewById(R.id.et_photo_qq)).setText("12345678");
        auth.findViewById(R.id.confirm_btn).performClick();
        // Reaching the completion screen is what shows that the confirm click went through.
        Screens.awaitStarted(RalvonexAuthCompleteActivity.class, 5000);

        // asked again, the app shows the request under review
        new LiveTabController(home, ApplicationController.getConfiguration(home)).checkLogintoEmceeAuth();
        // The second check asks the server again; the wait lets its answer raise a dialog.
        Screens.settle(2500);
        Dialog review = ShadowDialog.getLatestDialog();
        assertNotNull(review);
        String shown = Screens.describe(review.getWindow().getDecorView());
        System.out.println(shown);
        // The dialog text must contain the app's under-review string, read from the app's
        // resources.
        assertTrue(shown, shown.contains(home.getString(R.string.ralvonex_auth_waiting)));
    }

    private static File picture(Activity context, String name) throws Exception {
        // Writes a 120 by 90 single-colour JPEG at quality 90 into the cache dir and returns the
        // file; try-with-resources closes the stream even if compress fails.
        File f = new File(context.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

}
