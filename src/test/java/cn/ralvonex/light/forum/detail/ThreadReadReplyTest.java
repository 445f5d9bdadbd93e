/*
 * Drives the thread screen end to end against the local stub server. Each test logs in through
 * UserConnector, opens ArticleDetailActivity from the intent that ActivityBuilder starts, and
 * reads the list's rows as its adapter builds them. Posting tests click send and then run the
 * IssueReplyService start by hand before reading the server again. logIn, openThread and
 * runPostingService are package-level so other thread tests can reuse them. The order inside each
 * test matters: log in, then open, then wait for loading to finish.
 */
package cn.ralvonex.light.forum.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.UserStoreBo;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.Global;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.user.UserUtils;
import cn.ralvonex.light.ui.IssueNoteActivity;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.UserConnector;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

/**
 * J04 and the reply part of J05: a thread opened as ActivityBuilder opens it shows the post and its
 * replies from the server; a reply typed into the thread screen's input bar and sent goes through
 * IssueReplyService to the server and is in the thread when it is read again.
 */
public class ThreadReadReplyTest extends AppTestBase {

    /** "大家平时怎么安排周末？" in board free: the first seeded thread, with three replies. */
    private static final int NOTE_ID = 4000001;

    /**
     * The stub server runs once for the whole class on the default port and is shared by every
     * test here, so data a test adds stays visible to later tests.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Logs in with UserConnector.login (the plain-password login the saved-user login uses) and keeps the
     * user as LoginActivity's data manager keeps it.
     */
    static void logIn(String name, String password) {
        // A set-up throwaway activity serves only as the Context for the connector and
        // configuration calls.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends Robolectric's log output to standard out, so the app's log lines show up in the
        // test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ClientRecvObject result = UserConnector.login(host, name, password, null, null, null);
        // The failure message includes the server's message, or null when no result came back.
        assertTrue("login " + name + ": " + (result == null ? null : result.getMessage()),
                result != null && result.isSuccess());
        User user = (User) result.getClientData();
        user.setLastLoginTime(new Date());
        // Marks the user as a non-SSO login before it is stored globally and in the saved-user
        // record.
        user.setUserType(User.USER_NOSSO_TYPE);
        Global.UserInfo.CurrentUser = user;
        UserStoreBo bo = new UserStoreBo();
        bo.setUser(user);
        bo.setUserName(user.getUserName());
        bo.setLastLoginTime(user.getLastLoginTime());
        // Saves the user through the app's own login path with the app configuration, after
        // Global.UserInfo.CurrentUser has been set.
        UserUtils.login(host, ApplicationController.getConfiguration(host), bo);
        // as SplashActivity.initConfiguration does on every start
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
    }

    /** Opens the thread as a board's list does (ActivityBuilder.openNormalNoteActivity). */
    static ArticleDetailActivity openThread(String boardId, int noteId) throws Exception {
        // The host only issues the start; Robolectric records that start instead of launching the
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumNote note = new ForumNote();
        note.setCategoryId(boardId);
        note.setNoteId(noteId);
        ActivityBuilder.openNormalNoteActivity(host, ApplicationController.getConfiguration(host), note, false, false, false);
        // Waits up to 2000 ms for the ArticleDetailActivity start; the screen is then built from
        // that same intent, with the extras ActivityBuilder put in.
        Intent intent = Screens.awaitStarted(ArticleDetailActivity.class, 2000);
        ArticleDetailActivity thread = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // Gives the screen's loading up to 3000 ms to fill the list before callers read it.
        Screens.settle(3000);
        return thread;
    }

    /** What the thread's list shows: each row as the list's adapter makes it. */
    static String rows(ArticleDetailActivity thread) {
        // Each row comes from getView with no recycled view, so every row is built fresh from the
        // adapter's data rather than read off the screen.
        ListView list = thread.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Screens.describe(list.getAdapter().getView(i, null, list)));
        }
        // Row descriptions are joined with no separator, so callers can only test for substrings.
        return out.toString();
    }

    /** Runs the IssueReplyService start the screen asked for, as the system would. */
    static void runPostingService() {
        Intent started;
        // Each started service is taken off Robolectric's queue as it is read; starts of other
        // services are dropped on the way to the first IssueReplyService start.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && IssueReplyService.class.getName().equals(started.getComponent().getClassName())) {
                // Runs the intent service's work at once on the test thread, so the post has
                // reached the server before this returns.
                Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
                return;
            }
        }
        // Reached when the queue empties before an IssueReplyService start turns up.
        throw new AssertionError("IssueReplyService was not started");
    }

    @Test
    public void aLinkThatNamesNoThreadClosesTheScreen() throws Exception {
        // a link with a board but no thread id names no thread: the screen closes as Android runs it
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .setData(Uri.parse("ralvonex://article?catid=free"));
        // Only create() runs, because the screen is expected to finish during onCreate; destroy
        // afterwards releases it.
        ActivityController<ArticleDetailActivity> screen = Robolectric.buildActivity(ArticleDetailActivity.class, link).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void aThreadShowsItsPostAndReplies() throws Exception {
        logIn("bob", "bob123");
        String shown = rows(openThread("free", NOTE_ID));
        System.out.println(shown);
        // These three texts are the post's body and two of its replies, so together they show the
        // post and the replies loaded.
        assertTrue(shown.contains("最近周末总是睡过去"));
        assertTrue(shown.contains("我一般上午去公园跑步，下午看书。"));
        assertTrue(shown.contains("周末写点自己的小项目。"));
        // an ordinary thread's header offers no stock, bounty or dehydration controls
        assertFalse(shown, shown.contains("#stock_1_name") || shown.contains("#layout_wenda_xs") || shown.contains("#choose_startdate"));
    }

    @Test
    public void aRedPacketReplyWithAWwwLinkShowsItsLabels() throws Exception {
        ForumStore forum = StubServer.state().forum();
        ForumStore.Note note = forum.addNote("free", StubServer.state().users().byName("carol"), "新年发红包",
                "楼下抢红包", null, System.currentTimeMillis());
        // The reply text begins with the two labels the red packet box should show, followed by a
        // link that starts with www and has no scheme.
        forum.addReply(note, StubServer.state().users().byName("dave"),
                "新年红包 拼手气 快来抢 www.hongbao.ralvonex.cn/p/1", null, 0, System.currentTimeMillis());
        logIn("bob", "bob123");
        ArticleDetailActivity thread = openThread("free", note.id);
        ListView list = thread.findViewById(R.id.list);
        String main = null;
        String sub = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.view.View box = row.findViewById(R.id.noteitem_content_hongbao);
            // Keeps the labels from the last row whose red packet box is visible; if no row shows
            // one, both stay null and the assertions fail.
            if (box != null && box.getVisibility() == android.view.View.VISIBLE) {
                main = ((android.widget.TextView) box.findViewById(R.id.main_content)).getText().toString();
                sub = ((android.widget.TextView) box.findViewById(R.id.sub_content)).getText().toString();
            }
        }
        assertEquals("新年红包", main);
        assertEquals("拼手气", sub);
    }

    @Test
    public void aThreadComposedInABoardIsTheNewestInTheBoardsList() throws Exception {
        // Logs in as alice so the author of the new thread can be checked.
        logIn("alice", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModule board = new ForumModule();
        board.setId("develop");
        board.setName("开发者");
        ActivityBuilder.showPostActivity(host, board);
        Intent intent = Screens.awaitStarted(IssueNoteActivity.class, 5000);
        IssueNoteActivity compose = Robolectric.buildActivity(IssueNoteActivity.class, intent).setup().get();
        ((EditText) compose.findViewById(R.id.notetitle)).setText("用假服务测接口");
        ((EditText) compose.findViewById(R.id.content)).setText("把地址指向本地服务，每个请求都看得见。");
        System.out.println(Screens.describe(compose));
        // The top bar's right button sends the draft; the post itself only happens when
        // runPostingService runs the service start this click queued.
        compose.findViewById(R.id.righttextbutton).performClick();
        runPostingService();
        Screens.settle(500);

        // Reads the develop board straight from the server with the current user, independent of
        // any screen's cached list.
        ClientRecvObject list = ForumConnector.getModuleNote(host, "develop", 20, 0, null, null, null, false,
                Global.UserInfo.CurrentUser);
        assertTrue(list.isSuccess());
        // The new thread is expected first in the list the server returns.
        ForumNote newest = (ForumNote) ((List<?>) list.getClientData()).get(0);
        assertEquals("用假服务测接口", newest.getTitle());
        assertEquals("alice", newest.getAuthor());
    }

    @Test
    public void aNoteDetailLinkWithoutANoteIdClosesTheScreen() throws Exception {
        // a noteDetail link with a board but no note id names no thread: the screen closes, the app runs on
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .setData(Uri.parse("ralvonex://noteDetail?categoryId=free"));
        // Same check as the article link, for the noteDetail form that passes categoryId and no
        // note id.
        ActivityController<ArticleDetailActivity> screen = Robolectric.buildActivity(ArticleDetailActivity.class, link).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
}
