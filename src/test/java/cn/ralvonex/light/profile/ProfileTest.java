/*
 * Tests ProfileActivity for another user and for the login user, together with the screens it
 * leads to: common friends, gallery, circles, posts and blogs. Most tests log in and sometimes
 * reshape SocialStore first. They then open a profile through open(), which passes a TopicRequest
 * under "constant_user", and compare the screen with counts and relations read back from the
 * server state. Screens started by a click are caught with Screens.awaitStarted and built by the
 * test itself.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.TopicRequest;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.bo.BlogInfoBo;
import cn.ralvonex.light.microbbs.MicroBBSMyListActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.CommonFriendsListActivity;
import cn.ralvonex.light.ui.ProfileBlogInfoListActivity;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ProfileActivity (another user's space) and CommonFriendsListActivity (the friends two users share),
 * against the stand-in server.
 */
public class ProfileTest extends SocialTestBase {

    @Test
    public void theProfileShowsTheUserFromTheServerAndAFollowFromItReachesTheServer() throws Exception {
        User alice = logIn("alice", "alice123");
        SocialStore social = SocialStore.of(StubServer.state());
        // Ids are looked up by name in StubServer's user table, so no test hard-codes them.
        int dave = id("dave");
        ProfileActivity profile = open(dave, "dave");
        System.out.println(Screens.describe(profile));
        assertEquals("dave", text(profile, R.id.item_title));
        // The expected texts are formatted from the same string resources with counts read from
        // SocialStore, so the check holds whatever the seeded numbers are.
        assertEquals(profile.getString(R.string.profile_following_count, social.followingOf(dave).size()), text(profile, R.id.user_follow_count));
        assertEquals(profile.getString(R.string.profile_fans_count, social.fansOf(dave).size()), text(profile, R.id.user_fans_count));
        assertEquals(profile.getString(R.string.profile_not_following), text(profile, R.id.text_follow_2));
        // Without this precondition, a follow that already existed would let the later check pass
        // on its own.
        assertFalse(social.follows(alice.getLoginId(), dave));

        profile.findViewById(R.id.profile_follow).performClick();
        // The follow request completes asynchronously; settleUntil keeps settling until the follow
        // button hides, for up to 20000 ms.
        Screens.settleUntil(() -> profile.findViewById(R.id.profile_follow).getVisibility() == View.GONE, 20000);
        assertTrue(social.follows(alice.getLoginId(), dave));
        assertEquals(profile.getString(R.string.profile_following), text(profile, R.id.text_follow_2));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_follow).getVisibility());
    }

    @Test
    public void followingBackAFanFromTheProfileFollowsHer() throws Exception {
        User alice = logIn("alice", "alice123");
        SocialStore social = SocialStore.of(StubServer.state());
        int carol = id("carol");
        // carol follows alice, so she is her fan and the button offers to follow her back
        social.unfollow(alice.getLoginId(), carol);
        social.follow(carol, alice.getLoginId());
        ProfileActivity profile = open(carol, "carol");

        profile.findViewById(R.id.profile_follow).performClick();
        // This waits on the server relation itself rather than on any view.
        Screens.settleUntil(() -> social.follows(alice.getLoginId(), carol), 20000);
        assertTrue(social.follows(alice.getLoginId(), carol));
    }

    @Test
    public void theCommonFriendsListShowsTheFriendsBothUsersHaveOnTheServer() throws Exception {
        logIn("alice", "alice123");
        // alice and bob are friends; once carol and bob are too, bob is the friend alice and carol share
        SocialStore.of(StubServer.state()).makeFriends(id("bob"), id("carol"));
        ProfileActivity profile = open(id("carol"), "carol");
        // bob is then the only friend alice and carol share, so the count reads 1 and the section
        // shows.
        assertEquals("1", text(profile, R.id.button_friends));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.friends_section).getVisibility());

        profile.findViewById(R.id.button_friends).performClick();
        Intent toList = Screens.awaitStarted(CommonFriendsListActivity.class, 3000);
        CommonFriendsListActivity list = Robolectric.buildActivity(CommonFriendsListActivity.class, toList).setup().get();
        ListView friends = list.findViewById(R.id.list_view);
        System.out.println(Screens.describe(list));
        // The list must hold exactly bob, as a RalvonexUserBo from the server.
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals("bob", ((RalvonexUserBo) friends.getAdapter().getItem(0)).getName());

        // a friend in the list opens that friend's profile
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        // The started intent carries a TopicRequest under the same "constant_user" key that open()
        // uses, holding bob's id and name.
        Intent toBob = Screens.awaitStarted(ProfileActivity.class, 3000);
        TopicRequest bob = (TopicRequest) toBob.getSerializableExtra("constant_user");
        assertEquals(id("bob"), bob.getUserId());
        assertEquals("bob", bob.getUserName());

        // no friend in common: the section stays hidden
        ProfileActivity toDave = open(id("dave"), "dave");
        assertEquals(View.GONE, toDave.findViewById(R.id.friends_section).getVisibility());
    }

    @Test
    public void theOwnProfileHasNoFollowButtonAndALinkNeedsADigitUid() throws Exception {
        User alice = logIn("alice", "alice123");
        // On the profile's own id, both follow controls are hidden.
        ProfileActivity own = open(alice.getLoginId(), "alice");
        assertEquals("alice", text(own, R.id.item_title));
        assertEquals(View.GONE, own.findViewById(R.id.profile_follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.text_follow_1).getVisibility());

        // A uid that is not all digits makes the activity finish during setup.
        Intent bad = intent(ProfileActivity.class).setData(Uri.parse("ralvonex://profile?uid=bob"));
        assertTrue(Robolectric.buildActivity(ProfileActivity.class, bad).setup().get().isFinishing());

        // A numeric uid in the link loads that user, even though the intent carries no
        // "constant_user" extra.
        Intent link = intent(ProfileActivity.class).setData(Uri.parse("ralvonex://profile?uid=" + id("bob")));
        ProfileActivity fromLink = Robolectric.buildActivity(ProfileActivity.class, link).setup().get();
        Screens.settle(2000);
        assertEquals("bob", text(fromLink, R.id.item_title));
    }

    @Test
    public void theOwnProfilesGalleryShowsThePhotosTheServerHolds() throws Exception {
        User alice = logIn("alice", "alice123");
        // the storage permission the gallery asks for, as the user grants it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity own = open(alice.getLoginId(), "alice");
        own.findViewById(R.id.profile_gallery).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                Screens.awaitStarted(GalleryActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        GridView grid = gallery.findViewById(R.id.gridview);
        int photos = 0;
        // Only PhotoBo items are counted, so other kinds of cells in the adapter do not change the
        // total of 3.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            photos += grid.getAdapter().getItem(i) instanceof PhotoBo ? 1 : 0;
        }
        assertEquals(3, photos);
    }

    @Test
    public void aLongPressInAnotherUsersGalleryOffersNoDelete() throws Exception {
        logIn("alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity toBob = open(id("bob"), "bob");
        toBob.findViewById(R.id.profile_gallery).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                Screens.awaitStarted(GalleryActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        GridView grid = gallery.findViewById(R.id.gridview);
        int photo = 0;
        // Non-photo cells are skipped up to the first PhotoBo position.
        while (!(grid.getItemAtPosition(photo) instanceof PhotoBo)) {
            photo++;
        }
        // The long-click listener is called directly with a null view. assertSame then proves that
        // no new alert dialog was shown, so no delete was offered.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, photo, grid.getItemIdAtPosition(photo));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherUsersCirclesListTheCirclesTheServerHoldsForHim() throws Exception {
        logIn("bob", "bob123");
        ProfileActivity toAlice = open(id("alice"), "alice");
        toAlice.findViewById(R.id.profile_microbbs).performClick();
        MicroBBSMyListActivity circles = Robolectric.buildActivity(MicroBBSMyListActivity.class,
                Screens.awaitStarted(MicroBBSMyListActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        // Rows.of gathers the text of the rows shown under the decor view.
        String shown = Rows.of(circles.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("烘焙"));
    }

    @Test
    public void myPostsListTheThreadsTheServerHoldsForMe() throws Exception {
        User alice = logIn("alice", "alice123");
        // as the My tab's posts row opens it
        ForumActivity mine = Robolectric.buildActivity(ForumActivity.class,
                intent(ForumActivity.class).putExtra("constant_user", alice)).setup().get();
        Screens.settle(2000);
        String shown = Rows.of(mine.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.contains("大家平时怎么安排周末？"));
        // A thread that is not alice's must not be listed among her posts.
        assertFalse(shown.contains("今天的晚霞很好看"));
    }

    @Test
    public void anotherUsersBlogsChangeOnlyWhenTheScreenTakesTheLoad() throws Exception {
        logIn("alice", "alice123");
        // Only create() runs, so the screen is not yet started or visible when its load begins.
        ActivityController<ProfileBlogInfoListActivity> screen = Robolectric.buildActivity(ProfileBlogInfoListActivity.class,
                intent(ProfileBlogInfoListActivity.class).putExtra("constant_user", user(id("carol"), "carol"))).create();
        ListView rows = ((PullToRefreshListView) screen.get().findViewById(R.id.lv_main)).getRefreshableView();
        // the load starts and runs to its end while the screen's thread is busy elsewhere (a scroll, say):
        // the rows the list shows must not change under it
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // With that result still queued, the list must show no BlogInfoBo rows yet.
        assertEquals(0, ListedItems.of(rows, BlogInfoBo.class).size());
        // Moving the screen through start, resume and visible lets the queued result run, and the
        // settle lets the list fill.
        screen.start().resume().visible();
        Screens.settle(2000);
        List<BlogInfoBo> listed = ListedItems.of(rows, BlogInfoBo.class);
        assertEquals(1, listed.size());
        assertEquals("旅行日记", listed.get(0).getName());
        // carol's one blog must come back marked as subscribed.
        assertTrue(listed.get(0).isSubscribe());
    }

    /** Opens a user's profile as CommonFriendsListActivity does. */
    private static ProfileActivity open(int userId, String name) throws Exception {
        // The TopicRequest carries only the id and name, which is what open() gives the profile
        // screen to load from.
        TopicRequest user = new TopicRequest();
        user.setId(userId);
        user.setName(name);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                intent(ProfileActivity.class).putExtra("constant_user", user)).setup().get();
        Screens.settle(2000);
        return profile;
    }

    private static int id(String name) {
        return StubServer.state().users().byName(name).id;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
