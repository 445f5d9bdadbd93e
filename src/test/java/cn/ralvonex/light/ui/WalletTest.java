package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: the wallet shows the balances the server holds (every wallet starts empty; no coin balance before the coin account is opened); a coin recharge reaches the server and stays unpaid. */
public class WalletTest extends AppTestBase {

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
        Screens.settle(3000);
        System.out.println(Screens.describe(wallet));
        return wallet;
    }

    @Test
    public void theWalletShowsTheEmptyBalancesFromTheServer() throws Exception {
        SignInForTests.as("alice", "alice123");
        WalletActivity wallet = openWallet();
        assertEquals("", ((TextView) wallet.findViewById(R.id.tyb_num_tv)).getText().toString());
        assertEquals("0.0", ((TextView) wallet.findViewById(R.id.tyb_num_reward_tv)).getText().toString());
    }

    @Test
    public void aRechargeStaysUnpaidAndTheBalanceStaysEmpty() throws Exception {
        SignInForTests.as("bob", "bob123");
        // the coin recharge, as the wallet, a reward or a guard opens it: 50 coins
        RechargeTybActivity recharge = Robolectric.buildActivity(RechargeTybActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeTybActivity.class)).setup().get();
        recharge.findViewById(R.id.tv_item2).performClick();
        recharge.findViewById(R.id.btn_recharge).performClick();
        Intent intent = Screens.awaitStarted(WalletPaymentActivity.class, 2000);
        assertEquals(50, intent.getIntExtra("constant_data", 0));
        WalletPaymentActivity pay = Robolectric.buildActivity(WalletPaymentActivity.class, intent).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        Screens.settle(3000);
        System.out.println(Screens.describe(pay));
        // the order reached the server (no network error) and the payment itself stayed unpaid
        assertNotEquals(pay.getString(R.string.networkconnecterror), ShadowToast.getTextOfLatestToast());
        assertEquals(pay.getString(R.string.wallet_payment_fail),
                ((TextView) pay.findViewById(R.id.paychoicetitle)).getText().toString());
        assertEquals("", ((TextView) openWallet().findViewById(R.id.tyb_num_tv)).getText().toString());
    }
}
