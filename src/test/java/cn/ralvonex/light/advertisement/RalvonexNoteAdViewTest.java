/*
 * Checks two ways an ad is shown in a thread. The first parses an ad-server answer with
 * CyAdvertisementManager, loads it into a container and checks that the ad mark is visible. The
 * second hands a one-item AdBundle to RalvonexNoteAdView, checks the shown text, source label and
 * picture, and clicks the picture, expecting WebViewActivity with the ad's link. Both write a real
 * PNG into the cache folder for the view to decode. The stub server runs for the whole class.
 */
package cn.ralvonex.light.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.ad.cy.CYAdvertisement;
import cn.ralvonex.bo.AdBundle;
import cn.ralvonex.bo.AdItem;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.cyadvertisement.CyAdvertisementManager;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** J23: the forum's own note ad shows the ad handed to it, and its picture opens the ad's link. */
public class RalvonexNoteAdViewTest extends AppTestBase {

    /**
     * Started once for the class, not per test, so both tests share one stub server on the default
     * port.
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
    public void aBannerAdAnsweredWithTheLogoShowsTheAdMark() throws Exception {
        // A bare activity hosts the views; setup takes it through create, start and resume.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A real PNG on disk is needed because the ads load their picture from a local file path.
        File picture = new File(host.getCacheDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the thread screen's top banner, as the ad server answers it: logo 1 asks for the ad mark
        int slot = CyAdvertisementManager.CY_AD_NOTE_UPPER_BANNER;
        // The answer is in the ExtraData={...}; form, and the first parsed ad is taken; logo 1
        // asks for the ad mark.
        CYAdvertisement ad = (CYAdvertisement) CyAdvertisementManager.parse(host, "ExtraData={\"id\":" + slot
                + ",\"logo\":1,\"title\":\"Spring sale\",\"localPicFileName\":\"" + picture.getPath() + "\"};").get(0);
        RelativeLayout container = new RelativeLayout(host);
        // The manager adds the ad view as the container's first child, which is why child 0 is
        // searched for the mark.
        new CyAdvertisementManager(host, container, ApplicationController.getConfiguration(host), ad, slot).loadAd();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(0).findViewById(R.id.ad_spread).getVisibility());
    }

    @Test
    public void theAdShowsItsItemAndItsPictureOpensTheLink() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(host.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(54, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The link is built from the app's default server URL string, so the test expects that
        // exact URL back.
        String link = host.getString(R.string.default_server_url) + "m/help.html";
        // A null attribute set builds the view as code would, with no layout XML.
        RalvonexNoteAdView view = new RalvonexNoteAdView(host, null);
        host.setContentView(view);
        view.setAd(new AdBundle(Collections.singletonList(
                new AdItem("Spring sale in the forum shop", picture.getPath(), null, link, null))));

        assertEquals("Spring sale in the forum shop", ((TextView) view.findViewById(R.id.tv_ad_text)).getText().toString());
        // The source label is fixed by the view, not taken from the AdItem.
        assertEquals("天涯社区", ((TextView) view.findViewById(R.id.tv_ad_from)).getText().toString());
        ImageView image = view.findViewById(R.id.iv_ad_content);
        assertNotNull(image.getDrawable());

        image.performClick();
        // Waits up to two seconds, since the click may start the activity only after the main
        // looper runs.
        Intent opened = Screens.awaitStarted(WebViewActivity.class, 2000);
        assertEquals(link, opened.getStringExtra("constant_webview_url"));
        // Building the activity from the captured intent checks that the page really loads the
        // link, not only that the extra was set.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals(link, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
