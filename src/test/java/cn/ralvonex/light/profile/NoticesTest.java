/*
 * Robolectric tests of the message centre and its notice screens, run against a StubServer that is
 * started once for the whole class and kept running until the last test. Each test signs users in
 * with SignedIn.as, creates an event through a connector (a praise, a comment, an @ mood, a friend
 * request) or writes a notice straight into the stub store, and signs the recipient in last. It
 * then opens SystemMsgActivity or MessageListActivity, clicks a row, takes the Intent that the
 * click started from Screens.awaitStarted, builds that activity from it and reads its list.
 * Because the server keeps its state across the tests, generated texts carry a nanoTime suffix so
 * that each test only matches its own data.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityBoList;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.ListedItems;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.network.RalvonexAccountConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.ForumRemindActivity;
import cn.ralvonex.light.ui.MsgRewardActivity;
import cn.ralvonex.light.ui.RalvonexDetailActivity;
import cn.ralvonex.light.util.Constants;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.twitter.bo.FriendRequestBo;
import cn.ralvonex.twitter.bo.TwitterBo;
import cn.ralvonex.twitter.bo.TwitterCommentBo;
import cn.ralvonex.twitter.bo.TwitterPraise;
import cn.ralvonex.twitter.network.RelationConnector;
import cn.ralvonex.twitter.network.TwitterConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J09: the notices of the message centre. What bob does to alice's moods (praise, a comment, an @) is a
 * system notice for alice; each notice opens its list (praise received, moods that @ her, replies to her
 * moods), which shows it, and leaves the list once read; the message centre marks unread system notices
 * until the system messages are opened.
 */
public class NoticesTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // The server starts before the first test and is shared by all of them; DEFAULT_PORT is
        // the port the app's connectors are expected to reach.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** alice publishes a mood (PublishMoodActivity's call) and gets it back from her mood list. */
    private static TwitterBo newMoodOf(User user) {
        String text = "mood of " + user.getUserName() + " " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(app(), text, user).isSuccess());
        ClientRecvObject result = TwitterConnector.getFeedByUser(app(), user, user.getLoginId(), 1, 20, null, 0);
        for (Entity e : ((EntityBoList) result.getClientData()).getEntityList()) {
            if (text.equals(((TwitterBo) e).getTitle())) {
                return (TwitterBo) e;
            }
        }
        throw new AssertionError("published mood not listed: " + text);
    }

    /** Opens the system messages as the message centre does. */
    private static SystemMsgActivity openSystemMessages() throws Exception {
        // The Intent carries no extras, so the screen loads the signed-in user's system messages
        // exactly as it would when the message centre opens it.
        SystemMsgActivity screen = Robolectric.buildActivity(SystemMsgActivity.class,
                new Intent(app(), SystemMsgActivity.class)).setup().get();
        Screens.settle(2000);
        return screen;
    }

    private static List<MessageBo> notices(SystemMsgActivity screen) {
        // Only the MessageBo items of the list are returned; headers and other rows are left out
        // by the type given to ListedItems.of.
        return ListedItems.of(screen.findViewById(R.id.message_system_list), MessageBo.class);
    }

    /** Clicks the first notice of the type whose text holds the given words, and returns the screen it starts. */
    private static Intent click(SystemMsgActivity screen, int notifyType, String words, Class<? extends android.app.Activity> next) throws Exception {
        // The adapter is the ListView's own, which is wrapped in a header adapter when headers
        // exist, so i is also a valid ListView position for performItemClick. Header items are not
        // MessageBo, so they are skipped.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.message_system_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // The first match in list order wins, and both the notify type and the content must agree;
        // the method waits up to 10000 ms for the next screen's Intent and fails with a dump of
        // the listed notices if nothing matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MessageBo && ((MessageBo) item).getNotifyType() == notifyType
                    && ((MessageBo) item).getContent().contains(words)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return Screens.awaitStarted(next, 10000);
            }
        }
        throw new AssertionError("no notice " + notifyType + " with " + words + " in " + describe(notices(screen)));
    }

    /**
     * Formats each notice as its type, a space and its content, for example "77 " followed by the
     * notice text; the contains checks below depend on exactly this format.
     */
    private static List<String> describe(List<MessageBo> notices) {
        List<String> out = new ArrayList<>();
        for (MessageBo m : notices) {
            out.add(m.getNotifyType() + " " + m.getContent());
        }
        return out;
    }

    @Test
    public void aPraiseIsANoticeThatOpensThePraiseList() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = newMoodOf(alice);
        // bob praises alice's new mood; this is the event that should reach alice as a system
        // notice.
        assertTrue(TwitterConnector.addPraise(app(), mood.getId(), alice.getLoginId(), bob).isSuccess());

        SystemMsgActivity system = openSystemMessages();
        // The expected notice is the server's fixed wording followed by the mood title, and it
        // must match the listed content exactly.
        String notice = "bob 赞了你的随记：" + mood.getTitle();
        assertTrue(describe(notices(system)).toString(), describe(notices(system)).contains("77 " + notice));

        // 77 is the type this test clicks to reach PraiseActivity, and the mood title is what
        // singles out this notice among earlier ones.
        Intent toPraise = click(system, 77, mood.getTitle(), PraiseActivity.class);
        Screens.settle(1000);
        // read: the server took it, and it left the list
        assertTrue(describe(notices(system)).toString(), !describe(notices(system)).contains("77 " + notice));

        // The praise screen is built from the Intent the notice click started, so any extras set
        // by the click are used.
        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class, toPraise).setup().get();
        Screens.settle(2000);
        List<String> praised = new ArrayList<>();
        for (TwitterPraise p : ListedItems.of(praise.findViewById(R.id.listview), TwitterPraise.class)) {
            praised.add(p.getUserName() + ": " + p.getmTwitterBo().getTitle());
        }
        System.out.println(Screens.describe(praise) + praised);
        assertTrue(praised.toString(), praised.contains("bob: " + mood.getTitle()));
    }

    @Test
    public void aPraisedMoodInThePraiseListOpensTheMood() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = newMoodOf(alice);
        assertTrue(TwitterConnector.addPraise(app(), mood.getId(), alice.getLoginId(), bob).isSuccess());

        // Here PraiseActivity is opened directly with a plain Intent instead of through a notice.
        PraiseActivity praise = Robolectric.buildActivity(PraiseActivity.class, new Intent(app(), PraiseActivity.class)).setup().get();
        Screens.settle(2000);
        ListView list = ((PullToRefreshListView) praise.findViewById(R.id.listview)).getRefreshableView();
        // getCount and getItemAtPosition include header positions; those items are not
        // TwitterPraise, so they fall through. The test returns at the first matching praise, and
        // only after checking that the detail screen received the same mood id under
        // Constants.FEED_ENTITY.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof TwitterPraise && mood.getTitle().equals(((TwitterPraise) item).getmTwitterBo().getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                TwitterBo opened = (TwitterBo) Screens.awaitStarted(RalvonexDetailActivity.class, 2000)
                        .getSerializableExtra(Constants.FEED_ENTITY);
                assertEquals(mood.getId(), opened.getId());
                return;
            }
        }
        throw new AssertionError("the praised mood is not in the praise list");
    }

    @Test
    public void anAtAndACommentAreNoticesThatOpenTheirLists() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = newMoodOf(alice);
        // bob's mood begins by naming alice with @, which is what the @ list is expected to pick
        // up; the suffix keeps it unique.
        String at = "@alice 一起去看展吗 " + System.nanoTime();
        assertTrue(RalvonexAccountConnector.publishMood(app(), at, bob).isSuccess());
        String comment = "写得真好 " + System.nanoTime();
        assertTrue(TwitterConnector.newComment(app(), bob, mood.getId(), alice.getLoginId(), "alice", 0, null,
                comment, null, 0, 0, null, 0).isSuccess());

        SystemMsgActivity system = openSystemMessages();
        // 76 is the type clicked to reach SuijiAtListActivity and 75 the type clicked to reach
        // SuijiReplyListActivity; both clicks are made on the same system screen, one after the
        // other.
        Intent toAt = click(system, 76, at, SuijiAtListActivity.class);
        SuijiAtListActivity atList = Robolectric.buildActivity(SuijiAtListActivity.class, toAt).setup().get();
        Screens.settle(2000);
        List<String> ats = new ArrayList<>();
        for (TwitterBo t : ListedItems.of(atList.findViewById(R.id.list), TwitterBo.class)) {
            ats.add(t.getUserName() + ": " + t.getTitle());
        }
        System.out.println(Screens.describe(atList) + ats);
        assertTrue(ats.toString(), ats.contains("bob: " + at));

        Intent toReplies = click(system, 75, comment, SuijiReplyListActivity.class);
        SuijiReplyListActivity replies = Robolectric.buildActivity(SuijiReplyListActivity.class, toReplies).setup().get();
        Screens.settle(2000);
        List<String> words = new ArrayList<>();
        for (TwitterCommentBo c : ListedItems.of(replies.findViewById(R.id.list), TwitterCommentBo.class)) {
            words.add(c.getUserName() + ": " + c.getWord());
        }
        System.out.println(Screens.describe(replies) + words);
        assertTrue(words.toString(), words.contains("bob: " + comment));
    }

    @Test
    public void aFriendRequestIsANoticeThatOpensTheRequestList() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        User dave = SignedIn.as("dave", "dave123");
        String hello = "交个朋友 " + System.nanoTime();
        // dave sends alice a friend request with a unique greeting, so the request can be found by
        // its text.
        assertTrue(RelationConnector.addFriendRequest(app(), hello, alice.getLoginId(), dave).isSuccess());

        // alice is signed in again after dave, so she is the last user signed in before her system
        // messages open.
        SignedIn.as("alice", "alice123");
        Intent toRequests = click(openSystemMessages(), 71, hello, FriendRequestListActivity.class);
        FriendRequestListActivity requests = Robolectric.buildActivity(FriendRequestListActivity.class, toRequests).setup().get();
        Screens.settle(2000);
        List<String> asked = new ArrayList<>();
        for (FriendRequestBo r : ListedItems.of(requests.findViewById(R.id.listview), FriendRequestBo.class)) {
            asked.add(r.getUserId() + ": " + r.getContent());
        }
        // Each request is keyed as sender id plus content, so the expected entry pairs dave's
        // login id with the greeting he sent.
        assertTrue(asked.toString(), asked.contains(dave.getLoginId() + ": " + hello));
    }

    /** The message centre's system-messages row: its newest notice and whether it is marked unread. */
    private static View systemRow(MessageListActivity centre) {
        return headerRow(centre, R.string.message_system_msg);
    }

    /**
     * Only header rows are scanned, not data rows. For header positions the header adapter returns
     * the real header view, so clicks made on the result reach its listeners. The cast assumes the
     * list has headers, since only then is the adapter wrapped.
     */
    private static View headerRow(MessageListActivity centre, int titleId) {
        String title = centre.getString(titleId);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.listview)).getRefreshableView();
        android.widget.HeaderViewListAdapter rows = (android.widget.HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < rows.getHeadersCount(); i++) {
            View found = find(rows.getView(i, null, list), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * findViewById searches the whole subtree, so the parent check keeps only the group that holds
     * msg_author directly; that group is the row whose msg_content and imageViewNewMsg the tests
     * read. contentEquals compares the text even when it carries spans.
     */
    private static View find(View view, String title) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            TextView author = view.findViewById(R.id.msg_author);
            if (author != null && author.getParent() == group && title.contentEquals(author.getText())) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMessageCentreMarksUnreadNoticesUntilTheyAreOpened() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = newMoodOf(alice);
        String comment = "支持一下 " + System.nanoTime();
        assertTrue(TwitterConnector.newComment(app(), bob, mood.getId(), alice.getLoginId(), "alice", 0, null,
                comment, null, 0, 0, null, 0).isSuccess());

        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app(), MessageListActivity.class)).setup().get();
        Screens.settle(3000);
        // bob's comment is the newest system notice, so the row's content should show it while its
        // new-message marker is still visible.
        View row = systemRow(centre);
        assertTrue(row != null);
        assertTrue(((TextView) row.findViewById(R.id.msg_content)).getText().toString().contains(comment));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewNewMsg).getVisibility());

        row.performClick();
        Intent toSystem = Screens.awaitStarted(SystemMsgActivity.class, 10000);
        // Building the system screen is what opens the system messages; the centre is then rebuilt
        // from scratch so that it reads the unread state again.
        Robolectric.buildActivity(SystemMsgActivity.class, toSystem).setup();
        Screens.settle(2000);

        MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app(), MessageListActivity.class)).setup().get();
        Screens.settle(3000);
        View read = systemRow(again);
        assertTrue(((TextView) read.findViewById(R.id.msg_content)).getText().toString().contains(comment));
        assertNotEquals(View.VISIBLE, read.findViewById(R.id.imageViewNewMsg).getVisibility());
    }

    @Test
    public void theMessageCentresRepliesRowListsTheRepliesToMyThreads() throws Exception {
        // This test depends on seeded forum threads and replies for alice; the two strings checked
        // below are seeded reply and thread texts.
        SignedIn.as("alice", "alice123");
        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app(), MessageListActivity.class)).setup().get();
        Screens.settle(2000);
        headerRow(centre, R.string.message_post).performClick();
        ForumRemindActivity replies = Robolectric.buildActivity(ForumRemindActivity.class,
                Screens.awaitStarted(ForumRemindActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        String shown = Rows.of(replies.findViewById(R.id.listview));
        assertTrue(shown, shown.contains("历史类的讲座比较适合，不用一直看屏幕。") && shown.contains("有没有适合通勤时听的有声书"));
    }

    @Test
    public void aRewardReceivedShowsInTheMessageCentreAndItsRewardList() throws Exception {
        SignedIn.as("bob", "bob123"); // carol rewarded bob's thread
        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app(), MessageListActivity.class)).setup().get();
        Screens.settle(2000);
        View row = headerRow(centre, R.string.message_reward);
        // The reward row's content must start with carol's name followed by the seeded reward
        // wording.
        assertTrue(((TextView) row.findViewById(R.id.msg_content)).getText().toString().startsWith("carol打赏你"));
        row.performClick();
        MsgRewardActivity rewards = Robolectric.buildActivity(MsgRewardActivity.class,
                Screens.awaitStarted(MsgRewardActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        String shown = Rows.of(rewards.findViewById(R.id.listview));
        assertTrue(shown, shown.contains("carol") && shown.contains("推荐几个好用的记事方法"));
    }

    @Test
    public void aDeletedNoticeIsGoneWhenReadAgain() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        TwitterBo mood = newMoodOf(alice);
        String comment = "删掉这条 " + System.nanoTime();
        assertTrue(TwitterConnector.newComment(app(), bob, mood.getId(), alice.getLoginId(), "alice", 0, null,
                comment, null, 0, 0, null, 0).isSuccess());

        SystemMsgActivity system = openSystemMessages();
        ListView list = ((PullToRefreshListView) system.findViewById(R.id.message_system_list)).getRefreshableView();
        int at = -1;
        // The loop has no break, so at ends on the last row whose content holds the comment.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageBo && ((MessageBo) item).getContent().contains(comment)) {
                at = i;
            }
        }
        assertTrue(describe(notices(system)).toString(), at >= 0);
        // The long-click listener is called directly with a null view, which stands in for a long
        // press on that row; the menu it opens is the newest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, list.getAdapter().getItemId(at));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView choices = ListedViews.listIn(menu.getWindow().getDecorView());
        // The first choice of the menu must be the delete entry, which is then clicked at position
        // 0.
        assertEquals(system.getString(R.string.delete), choices.getAdapter().getItem(0).toString());
        choices.performItemClick(null, 0, 0);
        Screens.settle(1500);
        assertEquals(system.getString(R.string.deleteSuccess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(describe(notices(system)).toString(), !describe(notices(system)).toString().contains(comment));
        // Besides the open list, a freshly opened system screen must also lack the notice, which
        // shows the server deleted it and not just the local list.
        assertTrue(!describe(notices(openSystemMessages())).toString().contains(comment));
    }

    /** The first list view under a view. */
    private static final class ListedViews {
        /**
         * Returns the first ListView in preorder, starting with the view itself, or null when none
         * is found.
         */
        static ListView listIn(View view) {
            if (view instanceof ListView) {
                return (ListView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

    @Test
    public void aReplyNoticeWhoseFirstLinkHasNoBlankTargetCanBeOpened() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        // The notice's first link has no target attribute, while its second has target=_blank; the
        // suffix makes the content unique.
        String content = "<a href='/u/bob'>bob</a> 回复了你的帖子 <a href='/n/1' target=_blank>查看</a> " + System.nanoTime();
        // The notice is written straight into the stub store as type 31 for alice, without going
        // through any connector.
        SocialStore.of(StubServer.state()).addSysMessage(alice.getLoginId(), content, System.currentTimeMillis(), 31);

        SystemMsgActivity system = openSystemMessages();
        ListView list = ((PullToRefreshListView) system.findViewById(R.id.message_system_list)).getRefreshableView();
        // Waits, for up to 20000 ms, until the loaded list contains exactly this type and content.
        Screens.settleUntil(() -> describe(notices(system)).contains("31 " + content), 20000);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Matching uses equals on the whole content, not contains.
            if (item instanceof MessageBo && content.equals(((MessageBo) item).getContent())) {
                at = i;
            }
        }
        assertTrue(describe(notices(system)).toString(), at >= 0);
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
        // After the click, the system screen must still be open and the notice must still be
        // listed.
        assertTrue(!system.isFinishing() && describe(notices(system)).contains("31 " + content));
    }

    @Test
    public void aRefreshAfterTheLastNoticeIsDeletedElsewhereEmptiesTheList() throws Exception {
        User dave = SignedIn.as("dave", "dave123");
        SystemMsgActivity system = openSystemMessages();
        // Waits, for up to 20000 ms, until at least one of dave's notices has loaded, so there is
        // something to delete.
        Screens.settleUntil(() -> !notices(system).isEmpty(), 20000);
        List<String> ids = new ArrayList<>();
        for (MessageBo m : notices(system)) {
            ids.add(m.getMessageId());
        }
        // Every listed notice id is deleted on the server in one call, while the screen still
        // shows them.
        assertTrue(MessageConnector.deleteSysMessage(app(), dave, ids.toArray(new String[0])).isSuccess());

        ((PullToRefreshListView) system.findViewById(R.id.message_system_list)).setRefreshing(false);
        // Once the refresh started above has completed, the list must end up empty; polling stops
        // after 20000 ms and the assertion then reports whatever is left.
        Screens.settleUntil(() -> notices(system).isEmpty(), 20000);
        assertEquals(describe(notices(system)).toString(), 0, notices(system).size());
    }
}
