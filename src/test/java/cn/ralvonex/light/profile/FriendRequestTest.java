/*
 * Robolectric tests of friend requests: sending one from a profile, accepting it in the request
 * list, refusing one to an existing friend, and loading the verify code picture. They use
 * SocialTestBase's logIn, intent, user and names and read the server through StubServer.state()
 * and SocialStore. A test switches users with logIn between steps and builds each screen again, so
 * every check reads the server afresh.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.twitter.bo.FriendRequestBo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J08: bob asks alice to be friends from her profile (the add-friend screen), alice accepts in her
 * request list, and then each is in the other's friend list; a request to a friend is refused.
 */
public class FriendRequestTest extends SocialTestBase {

    /**
     * Alice and bob are first unfriended on the server so the request can be made. Bob sends a
     * request with the text 我是 bob from alice's profile, and the add-friend screen closes with the
     * success toast. Alice accepts it in her request list, and each then appears in the other's
     * friend list.
     */
    @Test
    public void aRequestSentFromTheProfileAndAcceptedMakesBothFriends() throws Exception {
        SocialStore social = SocialStore.of(StubServer.state());
        int alice = id("alice");
        int bob = id("bob");
        social.unfriend(alice, bob); // the seed makes them friends already

        logIn("bob", "bob123");
        // Passing null makes friendList wait a fixed 1.5 s, since there is no name whose arrival
        // marks the end of loading.
        assertFalse(friendList(null).contains("alice"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                intent(UserProfileActivity.class).putExtra("constant_user", user(alice, "alice"))).setup().get();
        Screens.settle(1500);
        TextView add = profile.findViewById(R.id.btn_add_friend);
        assertEquals(profile.getString(R.string.addasfriend), add.getText().toString());
        add.performClick();
        UserAddFriendActivity adding = Robolectric.buildActivity(UserAddFriendActivity.class,
                Screens.awaitStarted(UserAddFriendActivity.class, 3000)).setup().get();
        ((TextView) adding.findViewById(R.id.et_profile_verify_info)).setText("我是 bob");
        // The send button is the righttextbutton inside the top bar, so the search is limited to
        // R.id.top.
        adding.findViewById(R.id.top).findViewById(R.id.righttextbutton).performClick();
        Screens.settleUntil(adding::isFinishing, 20000);
        assertEquals(adding.getString(R.string.send_friend_request_success), ShadowToast.getTextOfLatestToast());
        assertTrue(adding.isFinishing());

        logIn("alice", "alice123");
        FriendRequestListActivity requests = Robolectric.buildActivity(FriendRequestListActivity.class,
                intent(FriendRequestListActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.listview)).getRefreshableView();
        Screens.settleUntil(() -> rowOf(list, bob) >= 0, 20000);
        System.out.println(Screens.describe(requests));
        int row = rowOf(list, bob);
        assertTrue("bob's request in " + Screens.describe(requests), row >= 0);
        FriendRequestBo request = (FriendRequestBo) list.getAdapter().getItem(row);
        assertEquals("我是 bob", request.getContent());
        // getView builds a new row view for bob's request, the same view the list would show. Its
        // accept button must be visible, and clicking it sends the acceptance.
        View item = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_accept_request).getVisibility());
        item.findViewById(R.id.tv_accept_request).performClick();
        // Polls the same FriendRequestBo taken from the adapter, so the accept updates that item
        // in place and sets its status to 1.
        Screens.settleUntil(() -> request.getStatus() == 1, 20000);
        assertEquals(1, request.getStatus());
        assertTrue(friendList("bob").contains("bob"));

        logIn("bob", "bob123");
        assertTrue(friendList("alice").contains("alice"));
    }

    /**
     * In the seed data, bob and alice are already friends. Sending shows 你们已经是好友了, the screen
     * stays open, and the server holds no request from bob to alice.
     */
    @Test
    public void aRequestToAFriendIsRefused() throws Exception {
        int alice = id("alice");
        logIn("bob", "bob123"); // alice and bob are friends in the seed
        UserAddFriendActivity adding = Robolectric.buildActivity(UserAddFriendActivity.class,
                intent(UserAddFriendActivity.class).putExtra("constant_user", user(alice, "alice"))).setup().get();
        adding.findViewById(R.id.top).findViewById(R.id.righttextbutton).performClick();
        Screens.settle(1500);
        assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());
        assertTrue(SocialStore.of(StubServer.state()).requestsTo(alice).stream().noneMatch(r -> r.fromId == id("bob")));
    }

    /**
     * Tapping the code picture fetches a new code from the server. The drawable's bitmap width of
     * 100 shows the picture came from the server's answer.
     */
    @Test
    public void tappingTheCodePictureLoadsACode() throws Exception {
        int alice = id("alice");
        logIn("bob", "bob123");
        UserAddFriendActivity adding = Robolectric.buildActivity(UserAddFriendActivity.class,
                intent(UserAddFriendActivity.class).putExtra("constant_user", user(alice, "alice"))).setup().get();
        ImageView code = adding.findViewById(R.id.iv_verify_code);
        code.performClick();
        Screens.settle(2000);
        // the picture the server made for the code (100 × 40)
        assertEquals(100, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    /**
     * The friend list as the own profile's friend count opens it: once it shows awaited, or after 1.5 s when awaited
     * is null.
     */
    private static String friendList(String awaited) throws Exception {
        // The extras match what the own profile's friend count sends: type "friend", pinyin
        // sorting, and ProfileTabFragment as the parent.
        Intent open = intent(FriendListActivity.class)
                .putExtra("constant_type", "friend")
                .putExtra("IS_PINYIN_SORTED", true)
                .putExtra("Launch_parent", "ProfileTabFragment");
        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, open).setup().get();
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.country_lvcountry)).getRefreshableView();
        if (awaited == null) {
            Screens.settle(1500);
        } else {
            Screens.settleUntil(() -> names(view).contains(awaited), 20000);
        }
        return names(view);
    }

    /** The row of userId's request in the request list, or -1. */
    private static int rowOf(ListView list, int userId) {
        int row = -1;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FriendRequestBo && ((FriendRequestBo) item).getUserId() == userId) {
                row = i;
            }
        }
        return row;
    }

    /**
     * Looks up the server-side user id by name, so the tests do not rely on seeded id numbers.
     */
    private static int id(String name) {
        return StubServer.state().users().byName(name).id;
    }
}
