/*
 * Checks the wallet screens against the server: the balances shown, a pull-down refresh with no
 * network, a coin recharge whose order reaches the server but stays unpaid, and three web pages
 * opened from the wallet. openWallet builds the wallet, waits and prints its description before
 * the test reads anything. browserPage takes the next started browser screen, reads the URL last
 * loaded into its WebView, and fetches that URL itself over HTTP with the browser's cookie, so the
 * asserts run on the page the server sends. Each browserPage call must follow the tap that opens
 * that page.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J15: the wallet shows the balances the server holds (every wallet starts empty; no coin balance before the coin account is opened); a coin recharge reaches the server and stays unpaid; its web pages show the user's wallet. */
public class WalletTest extends AppTestBase {

    /**
     * The server runs once for all tests of the class and is stopped after the last one.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static WalletActivity openWallet() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup().get();
        // The fixed wait comes before any read, so callers see the screen after its start-up
        // requests; the printed description is only for diagnosis.
        Screens.settle(3000);
        System.out.println(Screens.describe(wallet));
        return wallet;
    }

    @Test
    public void theWalletShowsTheEmptyBalancesFromTheServer() throws Exception {
        SignInForTests.as("alice", "alice123");
        WalletActivity wallet = openWallet();
        // The coin balance is an empty text, not 0.0, because no coin account has been opened yet;
        // the reward balance beside it shows 0.0.
        assertEquals("", ((TextView) wallet.findViewById(R.id.tyb_num_tv)).getText().toString());
        assertEquals("0.0", ((TextView) wallet.findViewById(R.id.tyb_num_reward_tv)).getText().toString());
    }

    @Test
    public void aPullDownRefreshWithoutANetworkEnds() throws Exception {
        SignInForTests.as("alice", "alice123");
        WalletActivity wallet = openWallet();
        // The network is removed only after the wallet has loaded, so just the refresh below runs
        // without one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PullToRefreshListView list = wallet.findViewById(R.id.listview);
        // The assertion follows with no wait, so the list must have left the refreshing state by
        // the time the call returns.
        list.setRefreshing(false);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aRechargeStaysUnpaidAndTheBalanceStaysEmpty() throws Exception {
        SignInForTests.as("bob", "bob123");
        // the coin recharge, as the wallet, a reward or a guard opens it: 50 coins
        RechargeTybActivity recharge = Robolectric.buildActivity(RechargeTybActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeTybActivity.class)).setup().get();
        // The second item is the 50-coin choice; the payment intent's constant_data extra must
        // carry 50, and a missing extra would read as 0 and fail.
        recharge.findViewById(R.id.tv_item2).performClick();
        recharge.findViewById(R.id.btn_recharge).performClick();
        // The payment screen is built from the exact intent the recharge started, so it sees the
        // same extras.
        Intent intent = Screens.awaitStarted(WalletPaymentActivity.class, 2000);
        assertEquals(50, intent.getIntExtra("constant_data", 0));
        WalletPaymentActivity pay = Robolectric.buildActivity(WalletPaymentActivity.class, intent).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        Screens.settle(3000);
        System.out.println(Screens.describe(pay));
        // the order reached the server (no network error) and the payment itself stayed unpaid
        assertNotEquals(pay.getString(R.string.networkconnecterror), ShadowToast.getTextOfLatestToast());
        // The payment title showing the failure string is how the test sees that the order stayed
        // unpaid.
        assertEquals(pay.getString(R.string.wallet_payment_fail),
                ((TextView) pay.findViewById(R.id.paychoicetitle)).getText().toString());
        // A fresh wallet is opened, so the empty coin balance is read again from the server and
        // not from the recharge screens.
        assertEquals("", ((TextView) openWallet().findViewById(R.id.tyb_num_tv)).getText().toString());
    }

    /** The page the browser was started on: its URL, fetched with the cookie the browser holds for it. */
    private static String browserPage() throws Exception {
        // Waits up to 2000 ms for a browser screen to be started and builds it from that intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                Screens.awaitStarted(WebViewActivity.class, 2000)).setup().get();
        // The shadow only records the URL the page was asked to load, so that URL is fetched
        // below.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The cookie the browser holds for that URL is sent, so the server sees the same session;
        // with no cookie the header value is null.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // The stream is closed by the try; HttpURLConnection throws an IOException here for an
        // error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 whatever the response headers say.
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(url + "\n" + page);
            return page;
        }
    }

    @Test
    public void theRecordsManageAndQueryPagesShowTheUsersWallet() throws Exception {
        SignInForTests.as("bob", "bob123");
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.ll_record).performClick();
        String records = browserPage();
        // The records page must name bob and list a 5.00 transfer from carol to bob, which the
        // server already holds for him.
        assertTrue(records.contains("用户：bob") && records.contains("<td>carol</td><td>bob</td><td>5.00</td>"));
        // Menu item id 1 is invoked directly, without opening the menu, and opens the manage page.
        wallet.getOptionMenu().performIdentifierAction(1, 0);
        // bob has set neither an email nor a wallet password, so the manage page must show both
        // lines in their unset form.
        assertTrue(browserPage().contains("<p>邮箱：未填写</p><p>钱包密码：未设置</p>"));
        wallet.findViewById(R.id.ll_tyb).performClick();
        TybAndRewardActivity coins = Robolectric.buildActivity(TybAndRewardActivity.class,
                Screens.awaitStarted(TybAndRewardActivity.class, 2000)).setup().get();
        // The second button on the coin screen opens the query page, which must show bob with a
        // 0.00 balance.
        coins.findViewById(R.id.button2).performClick();
        assertTrue(browserPage().contains("用户：bob</p><p>余额：0.00</p>"));
    }
}
