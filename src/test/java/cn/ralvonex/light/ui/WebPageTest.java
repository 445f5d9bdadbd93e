/*
 * Checks that ActivityBuilder.showWebActivity opens WebViewActivity on the URL it is given. A WEB
 * page loads unchanged, while a G3 page opened after login gets extra query parameters appended.
 * With no active network, no activity is started at all.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23: the in-app browser opens a page of the stand-in server. */
public class WebPageTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Under Robolectric the start is only recorded, so the intent is taken from awaitStarted, the
     * activity is built from it, and its WebView is returned so the caller can read the last
     * loaded URL.
     */
    private static WebView open(Activity host, String url, WebViewActivity.WebViewEnum type) throws Exception {
        ActivityBuilder.showWebActivity(host, url, type);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                Screens.awaitStarted(WebViewActivity.class, 2000)).setup().get();
        System.out.println(Screens.describe(page));
        return page.findViewById(R.id.webview);
    }

    @Test
    public void aServerPageOpensInTheBrowserAndA3gPageCarriesTheLogin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The base URL comes from the app's resources, so the tests follow whatever server address
        // the app is built with.
        String base = host.getString(R.string.default_server_url);
        String url = base + "m/help.html";
        assertEquals(url, shadowOf(open(host, url, WebViewActivity.WebViewEnum.WEB)).getLastLoadedUrl());

        // Signs in before the G3 page opens, because the parameters added to that page depend on a
        // login.
        TestLogin.logIn(host, "alice", "alice123");
        String g3 = base + "g/app.jsp?p=1";
        String loaded = shadowOf(open(host, g3, WebViewActivity.WebViewEnum.G3)).getLastLoadedUrl();
        // The URL already has "?p=1", so the added parameters follow an "&"; the uchk value
        // varies, so only the prefix is compared, and the actual URL is the failure message.
        assertTrue(loaded, loaded.startsWith(g3 + "&fr=app_android&uchk="));
    }

    @Test
    public void noPageOpensWithoutANetwork() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports that the device is
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityBuilder.showWebActivity(host, host.getString(R.string.default_server_url) + "m/help.html",
                WebViewActivity.WebViewEnum.WEB);
        Screens.settle(300);
        // After 300 ms no start has been recorded, so showWebActivity refused the page before
        // opening the browser.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
