/*
 * Robolectric tests for another user's profile, the follow button on an article, and the relations
 * stored on the device. They use logIn, intent, user and names from SocialTestBase and read or
 * change server data through StubServer.state(). A test sets up data on the server first, then
 * signs in and builds the screen. It settles or polls the main looper until the server's answer is
 * shown, and checks both the screen and the server's state.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.ralvonex.bo.User;

import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.bo.TyAccountSubscribeEvent;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ArticleActivity;
import cn.ralvonex.light.view.ForumButton;
import cn.ralvonex.light.widget.FollowAnimView;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;
import cn.ralvonex.twitter.RelationUserHelper;
import cn.ralvonex.twitter.bo.RelationBo;
import cn.ralvonex.twitter.data.FollowContentAdapter;
import cn.ralvonex.twitter.data.RelationUserDBDataManager;

import com.tencent.mmkv.MMKV;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J07 and J08: another user's profile shows the user from the server; following them from there puts
 * them in the follow list that the own profile opens.
 */
public class FollowTest extends SocialTestBase {

    /**
     * Alice opens dave's profile (login id 100004) and presses follow. After the
     * follow_successfully toast, a freshly built follow list contains dave, where before it did
     * not.
     */
    @Test
    public void aUserFollowedFromTheProfileIsInTheFollowList() throws Exception {
        logIn("alice", "alice123");
        Intent toDave = intent(UserProfileActivity.class).putExtra("constant_user", user(100004, "dave"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toDave).setup().get();
        Screens.settle(1500);
        String shown = Screens.describe(profile);
        System.out.println(shown);
        assertTrue(shown, shown.contains("dave"));
        // followList waits until bob appears, so the absence of dave is checked only after the
        // list has loaded.
        assertFalse(shown, followList().contains("dave"));

        profile.findViewById(R.id.btn_follow).performClick();
        Screens.settleUntil(() -> profile.getString(R.string.follow_successfully).equals(ShadowToast.getTextOfLatestToast()), 20000);
        System.out.println(Screens.describe(profile));
        assertTrue(followList().contains("dave"));
    }

    @Test
    public void theProfilesRepliesTabListsTheUsersRepliesFromTheServer() throws Exception {
        // The comparator a.id - b.id sorts notes by ascending id, so the reply goes on the note
        // with the lowest id. The reply is stamped with the current time.
        ForumStore forum = StubServer.state().forum();
        ForumStore.Note thread = forum.notes(n -> true, (a, b) -> a.id - b.id).get(0);
        forum.addReply(thread, StubServer.state().users().byName("bob"), "bob的回复：说得好", null, 0, System.currentTimeMillis());
        logIn("alice", "alice123");
        Intent toBob = intent(UserProfileActivity.class).putExtra("constant_user", user(StubServer.state().users().byName("bob").id, "bob"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toBob).setup().get();
        Screens.settle(1500);
        // the group numbers its buttons from 1: the second is the replies tab
        ForumButton repliesTab = profile.findViewById(R.id.button_group).findViewById(2);
        // The tab's label must equal the second entry of myforum_groupvalues, which confirms that
        // button id 2 is the replies tab before it is pressed.
        assertEquals(profile.getResources().getStringArray(R.array.myforum_groupvalues)[1], repliesTab.getText().toString());
        repliesTab.performClick();
        Screens.settle(2000);
        // The tab's rows in flWork must show both bob's reply text and the title of the note it
        // answers.
        String rows = Rows.of(profile.findViewById(R.id.flWork));
        System.out.println(rows);
        assertTrue(rows, rows.contains("bob的回复：说得好") && rows.contains(thread.title));
    }

    @Test
    public void anAuthorUnfollowedSoonAfterTheArticlesFollowKeepsItsFollowButton() throws Exception {
        UserStore.User dave = StubServer.state().users().byName("dave");
        // Dave writes a new note so alice, who does not follow him, has an article of his to open.
        ForumStore.Note daves = StubServer.state().forum().addNote("free", dave, "周末去爬山", "山顶的风很大。", "", System.currentTimeMillis());
        MMKV.initialize(RuntimeEnvironment.getApplication()); // as SplashActivity does before any screen
        User alice = logIn("alice", "alice123");
        // Opens the article through its deep link, with categoryId free and the new note's id.
        Intent toArticle = intent(ArticleActivity.class).setData(Uri.parse("ralvonex://article?categoryId=free&noteId=" + daves.id));
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, toArticle).setup().get();
        Screens.settle(2000);
        FollowAnimView follow = article.findViewById(R.id.btn_head_follow);
        assertEquals(View.VISIBLE, follow.getVisibility()); // alice does not follow dave
        follow.performClick();
        // At most 100 passes of 20 ms, about 2 s, idling the main looper each pass. The hand view
        // turns GONE once the follow is done.
        for (int wait = 0; follow.getHandVisibility() != View.GONE && wait < 100; wait++) { // the server's answer
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the follow animation has ended
        // Confirms on the server that the follow was stored before the unfollow is tried.
        assertTrue(SocialStore.of(StubServer.state()).follows(alice.getLoginId(), dave.id));
        // within two seconds alice unfollows dave on a live screen, which tells the open screens as it does
        assertTrue(LiveConnector.unFollowAnchor(RuntimeEnvironment.getApplication(), alice, dave.id).isSuccess());
        // The event carries dave's id and TYPE_UNSUB, the same event the live screen posts, so the
        // open article handles it as it would in the app.
        TyAccountSubscribeEvent unfollowed = new TyAccountSubscribeEvent();
        unfollowed.setAnchorId(dave.id);
        unfollowed.setType(TyAccountSubscribeEvent.SubType.TYPE_UNSUB);
        EventBus.getDefault().post(unfollowed);
        // Idles 3 s, past the two seconds after the follow, so any delayed change from the follow
        // has run. The follow button and its hand must both be visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, follow.getHandVisibility());
        assertEquals(View.VISIBLE, follow.getVisibility());
    }

    @Test
    public void theRelationsKeptOnTheDeviceAreReadBackAfterEachRefresh() throws Exception {
        User alice = logIn("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        // the friend screens refresh the login user's relations from the server, each time kept on the device
        RelationBo fromServer = RelationUserHelper.updateUserRelationReference(app, alice);
        assertNotNull(fromServer);
        assertFalse(fromServer.getFollowList().isEmpty());
        RelationUserHelper.updateUserRelationReference(app, alice);

        RelationBo kept = RelationUserDBDataManager.getFollows(app, alice.getLoginId());
        assertNotNull(kept);
        assertEquals(fromServer.getFollowList(), kept.getFollowList());
        assertEquals(fromServer.getFriendList(), kept.getFriendList());
        Cursor rows = app.getContentResolver().query(new FollowContentAdapter().getContentUri(app), null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    /** The follow list as the own profile's follow count opens it. */
    private static String followList() throws Exception {
        // The extras match what the own profile's follow count sends: type "follow", pinyin
        // sorting, and ProfileTabFragment as the parent.
        Intent open = intent(FriendListActivity.class)
                .putExtra("constant_type", "follow")
                .putExtra("IS_PINYIN_SORTED", true)
                .putExtra("Launch_parent", "ProfileTabFragment");
        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, open).setup().get();
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.country_lvcountry)).getRefreshableView();
        // Bob is in alice's follow list, so his name showing up marks the end of loading. The
        // assertion after it makes a timeout fail with the names shown.
        Screens.settleUntil(() -> names(view).contains("bob"), 20000);
        String names = names(view);
        System.out.println(Screens.describe(list) + names);
        assertTrue(names, names.contains("bob"));
        return names;
    }
}
