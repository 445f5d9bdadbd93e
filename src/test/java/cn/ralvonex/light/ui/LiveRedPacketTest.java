/*
 * Checks the live red packet window against a StubServer shared by the class. The first test opens
 * the room, starts the window with the room id, and checks a price of 600 against the server's
 * limit of 500. It then checks that a price of 500 enables sending and that the send click shows
 * the not-enough-diamonds toast while leaving no wallet order. windowWithCountAndPrice opens the
 * window directly with a valid count and price, and the last two tests check that emptying either
 * field turns sending off.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.animation.utils.AnimLoadUtil;
import cn.ralvonex.light.live.player.PlayerActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.WalletSide;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J17: in a live room, the red packet window takes its limit from the server's diamond config, and a
 * red packet worth more diamonds than the sender has (every wallet starts with none) is refused by the
 * app itself before any payment: the server gets no red packet.
 */
public class LiveRedPacketTest extends AppTestBase {

    /**
     * The room's id; the window receives it as a string under "constant_data".
     */
    private static final int DAVE = 100004;

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theServersLimitHoldsAndNoDiamondsSendNoRedPacket() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        AnimLoadUtil.init(RuntimeEnvironment.getApplication());   // as SplashActivity does at the start
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The room must be open because the window is started from it, as the app starts it.
        ActivityBuilder.showLivePlayerActivtiy(from, DAVE, 0);
        PlayerActivity room = Robolectric.buildActivity(PlayerActivity.class,
                Screens.awaitStarted(PlayerActivity.class, 5000)).setup().get();
        Screens.settle(1000);
        // The room's red packet opens the window as RedpacketHelper.startRedpacketSetting does (live: the mark).
        room.startActivity(new Intent(room, LiveRedPacketSettingActivity.class).putExtra("constant_data", String.valueOf(DAVE)));
        LiveRedPacketSettingActivity window = Robolectric.buildActivity(LiveRedPacketSettingActivity.class,
                Screens.awaitStarted(LiveRedPacketSettingActivity.class, 5000)).setup().get();
        Screens.settle(1500);
        EditText num = window.findViewById(R.id.red_num_edit);
        EditText price = window.findViewById(R.id.red_price_edit);
        Button send = window.findViewById(R.id.submit);

        num.setText("2");
        price.setText("600");   // above the server's live limit, 500
        // Over the limit, send is disabled.
        assertFalse(send.isEnabled());
        // The message holds the limit, 500, formatted into the app's string.
        assertEquals(window.getString(R.string.red_price_diamond_limit_error, 500),
                ((TextView) window.findViewById(R.id.id_message)).getText().toString());
        price.setText("500");
        // The price line shows two decimals: 500 becomes "500.00".
        assertEquals("500.00", ((TextView) window.findViewById(R.id.red_price)).getText().toString());
        assertTrue(Screens.describe(window), send.isEnabled());

        send.performClick();
        Screens.settle(1000);
        // The toast is the app refusing for lack of diamonds, since the wallet starts with none.
        assertEquals(window.getString(R.string.note_diamond_num_short), ShadowToast.getTextOfLatestToast());
        // No order on the sender's wallet shows that no payment, and so no red packet, reached the
        // server.
        assertEquals("[]", WalletSide.orders(alice.getLoginId()).toString());
    }

    /** The red packet window for dave's room, opened by alice, with a valid count and price. */
    private static LiveRedPacketSettingActivity windowWithCountAndPrice() throws Exception {
        // Opens the window directly without a room; a count of 2 and a price of 5 are within
        // limits, and the assert makes each test start with send enabled.
        SignedIn.as("alice", "alice123");
        LiveRedPacketSettingActivity window = Robolectric.buildActivity(LiveRedPacketSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRedPacketSettingActivity.class)
                        .putExtra("constant_data", String.valueOf(DAVE))).setup().get();
        Screens.settle(1500);
        ((EditText) window.findViewById(R.id.red_num_edit)).setText("2");
        ((EditText) window.findViewById(R.id.red_price_edit)).setText("5");
        assertTrue(Screens.describe(window), window.findViewById(R.id.submit).isEnabled());
        return window;
    }

    @Test
    public void anEmptiedCountTurnsSendingOff() throws Exception {
        LiveRedPacketSettingActivity window = windowWithCountAndPrice();
        ((EditText) window.findViewById(R.id.red_num_edit)).setText("");
        // Emptying the count alone must turn sending off.
        assertFalse(window.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void anEmptiedPriceKeepsSendingOffWhenTheCountChanges() throws Exception {
        LiveRedPacketSettingActivity window = windowWithCountAndPrice();
        ((EditText) window.findViewById(R.id.red_price_edit)).setText("");
        ((EditText) window.findViewById(R.id.red_num_edit)).setText("3");
        // With the price empty, a valid count must not turn sending back on.
        assertFalse(window.findViewById(R.id.submit).isEnabled());
    }
}
