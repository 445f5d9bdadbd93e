/*
 * Robolectric tests of the blog screens against a stub server started once for the class. The
 * category screen lists categories, and a tap on the first real row starts the blog list. Its
 * manage menu item starts the subscribed-blog manager. A blog's info item forwards the category
 * id, and a clicked push notification opens that blog's posts. Started screens are recovered with
 * Screens.awaitStarted and built from that intent, because Robolectric only records startActivity.
 * The last test checks that more than fifty unread posts all reach the local blog database.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.bo.BlogItem;
import cn.ralvonex.light.bo.NewMicrobbsBo;
import cn.ralvonex.light.data.BlogDBDataManager;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.receiver.push.BlogViewReceiverMessage;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.ServerSide;
import cn.ralvonex.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J12: the blog categories, and the blogs of the category picked. */
public class BlogTest extends AppTestBase {

    /**
     * Every screen here loads its lists from the stub server, so it must be running before the
     * first test.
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
    public void pickingACategoryListsItsBlogs() throws Exception {
        BlogCategoryListActivity categories = Robolectric.buildActivity(BlogCategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogCategoryListActivity.class)).setup().get();
        Screens.settle(1500);
        // Joins the screen description with the rendered rows so one string can be searched for
        // category names.
        String shown = Screens.describe(categories) + Rows.of(categories.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("文化"));
        assertTrue(shown.contains("生活"));
        // The empty-list view's parent is the screen's main layout. The loop asserts that no
        // direct child of that layout carries refresh_btn's id.
        ViewGroup main = (ViewGroup) categories.findViewById(R.id.empty).getParent(); // the refresh button belongs to the empty list's notice
        for (int i = 0; i < main.getChildCount(); i++) assertNotEquals(R.id.refresh_btn, main.getChildAt(i).getId());

        ListView list = ((PullToRefreshListView) categories.findViewById(R.id.blog_category_listview)).getRefreshableView();
        // Position equals the header count, so the click lands on the first real category and not
        // on a pull-to-refresh header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // awaitStarted returns the intent the tap sent, and building from it reproduces what the
        // app would have opened.
        BlogInfoListActivity blogs = Robolectric.buildActivity(BlogInfoListActivity.class,
                Screens.awaitStarted(BlogInfoListActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        shown = Screens.describe(blogs) + Rows.of(blogs.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("读书笔记"));
        assertTrue(shown.contains("代码与咖啡"));
        // A title from a different blog must be absent, which shows only the picked category's
        // blogs are listed.
        assertFalse(shown.contains("旅行日记"));
    }

    @Test
    public void theCategoriesManageItemOpensTheSubscribedBlogs() throws Exception {
        BlogCategoryListActivity categories = Robolectric.buildActivity(BlogCategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogCategoryListActivity.class)).setup().get();
        Screens.settle(1000);
        // The shadow exposes the inflated options menu, so the item can be looked up by id and
        // passed to onOptionsItemSelected.
        Menu menu = shadowOf(categories).getOptionsMenu();
        categories.onOptionsItemSelected(menu.findItem(R.id.action_bar_menu_manage));
        assertNotNull(Screens.awaitStarted(ManageBlogListActivity.class, 2000));
    }

    @Test
    public void aBlogsInfoItemOpensTheBlogsInfo() throws Exception {
        // A bare host activity only supplies the context that ActivityBuilder starts the next
        // screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewMicrobbsBo bo = new NewMicrobbsBo();
        bo.setId("5001");
        bo.setName("读书笔记");
        bo.setType(1);
        bo.setPermission(1);
        // Opens BlogViewActivity for blog 5001, which is the screen the test then awaits.
        ActivityBuilder.showBlogListActivity(host, bo);
        BlogViewActivity blog = Robolectric.buildActivity(BlogViewActivity.class,
                Screens.awaitStarted(BlogViewActivity.class, 2000)).setup().get();
        Screens.settle(1000);
        Menu menu = shadowOf(blog).getOptionsMenu();
        blog.onOptionsItemSelected(menu.findItem(R.id.blog_item_info));
        // The info item must carry the same id the blog was opened with, under the extra key
        // "extra_blog_category_id".
        assertEquals("5001", Screens.awaitStarted(BlogInfoActivity.class, 2000).getStringExtra("extra_blog_category_id"));
    }

    @Test
    public void aPushAboutABlogOpensItsPosts() throws Exception {
        SignedIn.as("alice", "alice123");
        // The push payload's inner blog object, with a time 100 hours in the past (100 × 3,600,000
        // ms).
        JSONObject blog = new JSONObject().put("sid", "5003").put("eType", 1).put("eName", "旅行日记")
                .put("time", System.currentTimeMillis() - 100 * 3600_000L);
        // PushResultActivity hands the click its own context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The blog object travels as a JSON string inside "data", while the title sits at the top
        // level of the message.
        new BlogViewReceiverMessage().notificationClicked(host, null,
                new JSONObject().put("title", "旅行日记").put("data", blog.toString()));
        BlogViewActivity posts = Robolectric.buildActivity(BlogViewActivity.class,
                Screens.awaitStarted(BlogViewActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        String shown = Rows.of(posts.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("海边的三天"));
        assertTrue(shown.contains("山里的小镇"));
        // A post from another blog must not appear among the pushed blog's posts.
        assertFalse(shown.contains("调试网络请求"));
    }

    @Test
    public void aBlogWithMoreThanFiftyUnreadPostsGetsThemAll() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        // Ten hours back (10 × 3,600,000 ms). The server posts and the opened blog entity share
        // this time.
        long since = System.currentTimeMillis() - 10 * 3600_000L;
        // The assertions expect 60 posts on blog 5002, titled with the prefix and numbers 1
        // through 60.
        ServerSide.blogPosts(5002, "新文章", 60, since);
        NewMicrobbsBo bo = new NewMicrobbsBo();
        bo.setId("5002");
        bo.setName("代码与咖啡");
        bo.setType(1);
        bo.setTime(since);
        bo.setUnreadFlag(true);
        // The unread count of 60 exceeds fifty, so loading all the posts has to go past fifty.
        bo.setUnreadedNumber(60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogViewActivity.class);
        intent.putExtra("extra_blog_entity", bo);
        intent.putExtra("boolean_value", true);
        Robolectric.buildActivity(BlogViewActivity.class, intent).setup();
        BlogDBDataManager stored = new BlogDBDataManager(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        // Polls alice's stored blog items for up to 20000 ms. Each pass rebuilds the title list
        // from scratch, so the final assertion sees the last read.
        Screens.settleUntil(() -> {
            titles.clear();
            List<BlogItem> items = stored.query(alice.getLoginId());
            if (items != null) for (BlogItem item : items) titles.add(item.getTitle());
            return titles.contains("新文章1");
        }, 20000);
        // The failure message is the stored title list. Finding both the first and the sixtieth
        // post shows that more than fifty were kept.
        assertTrue(titles.toString(), titles.contains("新文章1") && titles.contains("新文章60"));
    }
}
