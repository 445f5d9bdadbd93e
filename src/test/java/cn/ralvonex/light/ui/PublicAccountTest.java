/*
 * Exercises the public account screens against the stub server: the subscription list,
 * unsubscribing one account, and a column thread opening as its article. Lists are read both from
 * the rows drawn and from the OfficialSubscribeBo and RalvonexAccountColumnBo items in the
 * adapters. Each change is checked by opening the screen again or by reading the stub server's
 * stores directly. The unsubscribe test subscribes the account again at its end, so the other
 * tests see the seeded subscriptions whatever order they run in.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;

import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.bo.OfficialSubscribeBo;
import cn.ralvonex.light.bo.RalvonexAccountColumnBo;
import cn.ralvonex.light.network.NewMicrobbsConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J13: the public accounts, as the blog page's subscription manager opens them. */
public class PublicAccountTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * The Intent carries only the class name and no extras. Settling lets the list from the server
     * be drawn before it is read.
     */
    private static OfficialSubListActivity open() throws Exception {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), OfficialSubListActivity.class.getName());
        OfficialSubListActivity accounts = Robolectric.buildActivity(OfficialSubListActivity.class, intent).setup().get();
        Screens.settle(1500);
        return accounts;
    }

    @Test
    public void theAccountListShowsTheServersAccounts() throws Exception {
        SignedIn.as("alice", "alice123");
        OfficialSubListActivity accounts = open();
        // The screen description and the rows under the decor view are joined, so a name counts
        // wherever it is drawn.
        String shown = Screens.describe(accounts) + Rows.of(accounts.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("读书会"));
        assertTrue(shown.contains("城市漫游"));
    }

    @Test
    public void anAccountUnsubscribedInTheListLeavesIt() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        // bob's id comes from the stub server's user store rather than from signing in as him, so
        // alice stays the signed-in user.
        int bob = StubServer.state().users().byName("bob").id;
        OfficialSubListActivity accounts = open();
        ListView list = ((PullToRefreshListView) accounts.findViewById(R.id.blog_category_listview)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Every row named 读书会 gets its unsubscribe text clicked, on a row view drawn fresh for
            // that item.
            if (item instanceof OfficialSubscribeBo && "读书会".equals(((OfficialSubscribeBo) item).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.txt_unsubscribe_text).performClick();
            }
        }
        Screens.settle(1500);
        // Unsubscribing one account must leave alice still following bob, its owner, in the social
        // store.
        assertTrue(SocialStore.of(StubServer.state()).follows(alice.getLoginId(), bob));
        // The list is opened again so that it shows what the server now holds.
        String shown = Rows.of(open().getWindow().getDecorView());
        assertFalse(shown, shown.contains("读书会"));
        // bob's other accounts keep their own subscriptions
        assertTrue(shown, shown.contains("城市漫游") && shown.contains("影评小站") && shown.contains("摄影角"));
        NewMicrobbsConnector.addWireSub(RuntimeEnvironment.getApplication(), 8, "9001", alice); // as seeded, for the other tests
    }

    @Test
    public void aThreadInAnAccountsColumnOpensAsItsArticle() throws Exception {
        SignedIn.as("alice", "alice123");
        ForumStore forum = StubServer.state().forum();
        // bob adds a note to the books board, so the column has a known title to look for.
        ForumStore.Note bobs = forum.addNote("books", StubServer.state().users().byName("bob"), "本周书单：三本小说",
                "第一本是一部关于海的小说。", "", System.currentTimeMillis());
        // The account id given here is the same "9001" that the unsubscribe test subscribes alice
        // to again.
        Intent toColumn = new Intent(RuntimeEnvironment.getApplication(), RalvonexAccountColumnActivity.class)
                .putExtra("ralvonex_account_id", "9001").putExtra("ralvonex_account_article_id", "1");
        RalvonexAccountColumnActivity column = Robolectric.buildActivity(RalvonexAccountColumnActivity.class, toColumn).setup().get();
        Screens.settle(2000);
        ListView list = ((PullToRefreshListView) column.findViewById(R.id.listview)).getRefreshableView();
        // row stays -1 when no column item has the note's title, and the assertion then prints the
        // list rows. If several items match, the last one is taken.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RalvonexAccountColumnBo && bobs.title.equals(((RalvonexAccountColumnBo) item).getTitle())) {
                row = i;
            }
        }
        assertTrue(Rows.of(list), row >= 0);
        // performItemClick with a null view goes to the list's item click listener; the Intent for
        // the article screen that it started is then awaited and built.
        list.performItemClick(null, row, 0);
        Intent toArticle = Screens.awaitStarted(RalvonexAccountArticleActivity.class, 3000);
        RalvonexAccountArticleActivity article = Robolectric.buildActivity(RalvonexAccountArticleActivity.class, toArticle).setup().get();
        Screens.settle(2000);
        String shown = Screens.describe(article);
        System.out.println(shown);
        // The article must show both the note's title and the body text added above.
        assertTrue(shown, shown.contains(bobs.title));
        assertTrue(shown, shown.contains("第一本是一部关于海的小说。"));
    }
}
