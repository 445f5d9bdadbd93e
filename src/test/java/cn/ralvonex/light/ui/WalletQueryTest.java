/*
 * Checks the wallet record screen against the records the server holds: alice has none of any
 * kind, and bob has one reward received from carol. The coin page and the reward page are private
 * fields of the activity, so they are read by reflection. Each page is judged by its empty-text
 * view and by the row count of its list adapter. The test also checks that switching a page to its
 * second record type loads that type, and that a start date later than the end date is refused
 * with a toast.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J15: the transaction records (coin recharges and spendings, rewards received and given) are the ones the server holds: none for alice, as no payment completes; carol's reward paid before, in bob's. */
public class WalletQueryTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Looks the field up by name, so renaming mQueryTybView or mQueryRewardView in the activity
     * makes getDeclaredField throw and the test fail; setAccessible allows reading a field that is
     * not public.
     */
    private static View page(WalletQueryActivity query, String name) throws Exception {
        Field f = WalletQueryActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(query);
    }

    /**
     * Returns the empty view's text only while it is visible and "(hidden)" otherwise, so one
     * assertEquals checks both visibility and text; bob's reward page, which has one row, gives
     * "(hidden)".
     */
    private static String empty(View page) {
        TextView empty = (TextView) page.findViewById(R.id.tv_empty);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "(hidden)";
    }

    /**
     * Counts the adapter's items rather than the child views, so the count does not depend on
     * layout having run.
     */
    private static int rows(View page) {
        return ((ListView) page.findViewById(R.id.record_list)).getAdapter().getCount();
    }

    @Test
    public void theRecordsAreTheServersAndAWrongDateRangeIsNotQueried() throws Exception {
        SignInForTests.as("alice", "alice123");
        // as MyWalletActivity opens it (its query button)
        WalletQueryActivity query = Robolectric.buildActivity(WalletQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletQueryActivity.class)).setup().get();
        Screens.settle(3000);
        // Both pages live in the same activity, and each page has its own empty view, list and
        // controls.
        View coins = page(query, "mQueryTybView");
        View rewards = page(query, "mQueryRewardView");
        System.out.println(Screens.describe(coins));
        assertEquals(query.getString(R.string.walletquery_notybrechargeedlist), empty(coins));
        assertEquals(0, rows(coins));
        assertEquals(query.getString(R.string.walletquery_norewardreceivedlist), empty(rewards));
        assertEquals(0, rows(rewards));

        // the other kind of record is asked for when the user first switches to it
        ((RadioButton) coins.findViewById(R.id.query_type_2)).performClick();
        ((RadioButton) rewards.findViewById(R.id.query_type_2)).performClick();
        Screens.settle(3000);
        // The coin page now shows its empty text for the second record type, which differs from
        // the first type's text checked above.
        assertEquals(query.getString(R.string.walletquery_notybpayedlist), empty(coins));
        assertEquals(query.getString(R.string.walletquery_norewardconsumedlist), empty(rewards));

        // a start date after the end date is refused before anything is asked of the server
        ((TextView) coins.findViewById(R.id.choose_startdate)).setText("2099-01-01");
        coins.findViewById(R.id.btn_query).performClick();
        assertEquals(query.getString(R.string.reward_query_starttime_warning), ShadowToast.getTextOfLatestToast());

        // bob received carol's reward (paid ten days ago, within the default 30 days)
        SignInForTests.as("bob", "bob123");
        WalletQueryActivity bobs = Robolectric.buildActivity(WalletQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletQueryActivity.class)).setup().get();
        Screens.settle(3000);
        View received = page(bobs, "mQueryRewardView");
        // Exactly one reward row: carol's payment falls inside the default date range, so the
        // empty view is hidden.
        assertEquals(1, rows(received));
        assertEquals("(hidden)", empty(received));
        assertTrue(Rows.of(received).contains("\"carol\""));
        assertTrue(Rows.of(received).contains("\"5.0\""));
    }
}
