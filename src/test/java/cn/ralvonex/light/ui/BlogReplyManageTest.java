/*
 * Tests blogs against a stub server. The first test has bob reply to carol's post and read it
 * again, confirming the reply now appears with the earlier ones. The second has alice unsubscribe
 * a blog in the manage list and confirms it is gone when the list is reopened. Every check reopens
 * the screen so it reloads from the server instead of showing local state.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J12: a reply to a blog post is there when the post is read again; managing the blogs one subscribes to. */
public class BlogReplyManageTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Logs in on a new host activity, then loads the user configuration on the application
     * context; the returned host starts the later screens.
     */
    private static Activity logIn(String name, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestLogin.logIn(host, name, password);
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
        return host;
    }

    /** Opens carol's post 《海边的三天》 (blog 5003, post 6004) as a blog's post list does (BlogViewActivity.openBlog). */
    private static ArticleDetailActivity openPost(Activity host) throws Exception {
        // Passes blog 5003, post 6004, its title and false, as BlogViewActivity.openBlog does.
        ActivityBuilder.openBlogActivity(host, ApplicationController.getConfiguration(host), "5003", 6004, "海边的三天", false);
        Intent intent = Screens.awaitStarted(ArticleDetailActivity.class, 2000);
        ArticleDetailActivity post = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        Screens.settle(3000);
        return post;
    }

    /**
     * Renders every adapter row through Screens.describe and concatenates them with no separator,
     * for substring checks.
     */
    private static String rows(ArticleDetailActivity post) {
        ListView list = post.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Screens.describe(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    @Test(timeout = 120000)
    public void aReplyToABlogPostIsListedWhenThePostIsReadAgain() throws Exception {
        Activity host = logIn("bob", "bob123");
        ArticleDetailActivity post = openPost(host);
        String shown = rows(post);
        System.out.println(shown);
        // The post's seeded text and an existing reply must both be present before replying.
        assertTrue(shown, shown.contains("第一天看日出"));
        assertTrue(shown, shown.contains("照片呢？"));
        NoteReplyInputBar bar = post.findViewById(R.id.note_bottom);
        bar.getEditText().setText("渔港的早市值得一去。");
        post.findViewById(R.id.btnsend).performClick();
        boolean posted = false;
        Intent started;
        // Drains every service the app started, running only IssueReplyService synchronously;
        // other services are consumed and ignored.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && IssueReplyService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
                posted = true;
            }
        }
        assertTrue("the reply was not sent", posted);
        Screens.settle(500);
        // Opening the post again loads it from the server, so the new reply proves the server
        // stored it.
        shown = rows(openPost(host));
        System.out.println(shown);
        assertTrue(shown, shown.contains("渔港的早市值得一去。"));
        // The earlier reply is still listed next to the new one.
        assertTrue(shown, shown.contains("照片呢？"));
    }

    @Test(timeout = 120000)
    public void aBlogUnsubscribedInTheManageListIsGoneFromIt() throws Exception {
        Activity host = logIn("alice", "alice123");
        host.startActivity(new Intent(host, ManageBlogListActivity.class));
        ManageBlogListActivity manage = Robolectric.buildActivity(ManageBlogListActivity.class,
                Screens.awaitStarted(ManageBlogListActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        String shown = Rows.of(manage.getWindow().getDecorView());
        System.out.println(shown);
        // alice's seeded subscriptions include 旅行日记 and not 代码与咖啡.
        assertTrue(shown, shown.contains("旅行日记"));
        assertFalse(shown, shown.contains("代码与咖啡"));

        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.blog_category_listview)).getRefreshableView();
        // The first row after the headers is the one whose cancel panel gets clicked.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        View cancel = row.findViewById(R.id.order_blog_cancle_panel);
        cancel.performClick();
        Screens.settle(1500);

        // A new screen reloads the subscriptions from the server.
        host.startActivity(new Intent(host, ManageBlogListActivity.class));
        manage = Robolectric.buildActivity(ManageBlogListActivity.class,
                Screens.awaitStarted(ManageBlogListActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        shown = Rows.of(manage.getWindow().getDecorView());
        System.out.println(shown);
        assertFalse(shown, shown.contains("旅行日记"));
    }
}
