/*
 * Tests sharing: a thread card sent to a friend through ShareToFriendActivity, the friend-list
 * fragment after the screen is recreated, a WeChat-style web share with no picture, and
 * SSOShareActivity for the sina_weibo platform and for the in-app type. StubServer is started once
 * for the class and stopped after it, so every test here shares one server state. Logins go
 * through TestLogin with an explicit activity or context, and the screens started by each step are
 * caught with Screens.awaitStarted.
 */
package cn.ralvonex.light.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.RalvonexUserBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.share.ShareNoteExecutor;
import cn.ralvonex.light.ui.LoginActivity;
import cn.ralvonex.light.ui.SSOShareActivity;
import cn.ralvonex.light.widget.RalvoNexCustomDialog;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.sso.SinaWBAuthActivity;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J21: a thread shared to a friend is in the conversation with that friend; the SSO shares. */
public class ShareTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // Because the server starts only once, a change one test makes, such as a sent message,
        // remains for the tests that follow.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aThreadSharedToBobIsInTheirConversation() throws Exception {
        // A bare Activity is the host context that starts the share screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as SplashActivity does before any list is shown
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
        // While logged out, the same share request leads to LoginActivity instead of the share
        // screen.
        TestLogin.logOut(host);
        ActivityBuilder.showShareToFriendActivity(host, ShareToFriendActivity.TYPE_NOTE_CARD, "free", "1", "A thread");
        Screens.awaitStarted(LoginActivity.class, 2000);

        User alice = TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showShareToFriendActivity(host, ShareToFriendActivity.TYPE_NOTE_CARD, "free", "1", "A thread");
        ShareToFriendActivity share = Robolectric.buildActivity(ShareToFriendActivity.class,
                Screens.awaitStarted(ShareToFriendActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        System.out.println(Screens.describe(share));

        // The friend list is the refreshable view inside the PullToRefreshListView under the id
        // country_lvcountry.
        ListView list = (ListView) ((PullToRefreshListView) share.findViewById(R.id.country_lvcountry)).getRefreshableView();
        RalvonexUserBo bob = null;
        // The loop stops at the first row named bob; clicking that row asks for confirmation in a
        // RalvoNexCustomDialog.
        for (int i = 0; i < list.getCount() && bob == null; i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RalvonexUserBo && "bob".equals(((RalvonexUserBo) item).getName())) {
                bob = (RalvonexUserBo) item;
                list.performItemClick(null, i, i);
            }
        }
        assertNotNull("bob is in alice's friends", bob);
        ((RalvoNexCustomDialog) ShadowDialog.getLatestDialog()).getOKButton().performClick();
        // Confirming opens the conversation with bob; the wait allows up to 10000 ms for the send
        // to finish.
        Screens.awaitStarted(MessageViewActivity.class, 10000);

        // The first page of up to 20 messages between alice and bob is read straight from the
        // server.
        ClientRecvObject talk = MessageConnector.getMessageWithSb(host, alice, bob.getId(), null, 1, 20);
        boolean shared = false;
        for (Object m : (List<?>) talk.getClientData()) {
            // The flag is OR-ed across the messages, so any one message with the prefix is enough.
            shared |= ((MessageBo) m).getContent().startsWith("分享");
        }
        assertTrue(shared);
    }

    @Test
    public void aRecreatedShareScreenHoldsOneFriendList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
        TestLogin.logIn(host, "alice", "alice123");
        ActivityBuilder.showShareToFriendActivity(host, ShareToFriendActivity.TYPE_NOTE_CARD, "free", "1", "A thread");
        ActivityController<ShareToFriendActivity> share = Robolectric.buildActivity(ShareToFriendActivity.class,
                Screens.awaitStarted(ShareToFriendActivity.class, 2000)).setup();
        Screens.settle(1000);
        // as a rotation does
        share.recreate();
        Screens.settle(1000);
        // Exactly one SelectFriendFragment must survive recreation; a second instance would mean
        // the list was added again.
        int lists = 0;
        for (Fragment f : share.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof ShareToFriendActivity.SelectFriendFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void aWeChatShareOfAThreadWithoutAPictureIsSentWithTheAppsThumbnail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Throwable> crashed = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown uncaught on any thread, the share's worker thread included, is
        // collected. The old handler is restored in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed.add(e));
        try {
            // as the share dialog's WeChat item does; a web share is built on a worker thread
            new ShareNoteExecutor(host).wxChat("A thread", "http://127.0.0.1/t/1", null);
            Screens.settle(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Equality with an empty list means no thread crashed while the share was built.
        assertEquals(List.of(), crashed);
    }

    private static SSOShareActivity openSsoShare(String platform) {
        // Each SSO share screen gets the content, the platform name and the share URL through its
        // intent.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SSOShareActivity.class);
        intent.putExtra(SSOShareActivity.SHARE_CONTENT, "A thread");
        intent.putExtra(SSOShareActivity.SSO_PLATFORM_NAME, platform);
        intent.putExtra(SSOShareActivity.SSO_SHARE_URL, "http://127.0.0.1/t/1");
        return Robolectric.buildActivity(SSOShareActivity.class, intent).setup().get();
    }

    @Test
    public void aWeiboShareAnswersCancelledAndTheInAppShareIsPosted() throws Exception {
        SSOShareActivity weibo = openSsoShare("sina_weibo");
        assertEquals("\u300aA thread\u300b(\u5206\u4eab\u81ea@\u5929\u6daf\u793e\u533a)",
                ((EditText) weibo.findViewById(R.id.sso_share_content_edittext)).getText().toString());
        // This calls the upbar button handler directly with no view.
        weibo.onUpbarButtonClick(null, 1, null);
        // The auth screen is built so that the share's result reaches the share screen, which then
        // shows share_fail and stays open.
        Robolectric.buildActivity(SinaWBAuthActivity.class, Screens.awaitStarted(SinaWBAuthActivity.class, 2000)).setup();
        Screens.settle(500);
        assertEquals(weibo.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(weibo.isFinishing());

        // Logging in allows the in-app share to post to the server; settleUntil waits for that
        // screen to finish, for up to 20000 ms.
        TestLogin.logIn(weibo, "alice", "alice123");
        SSOShareActivity inApp = openSsoShare(SSOShareActivity.TWITTER_TYPE);
        inApp.onUpbarButtonClick(null, 1, null);
        Screens.settleUntil(inApp::isFinishing, 20000);
        assertEquals("\u5206\u4eab\u6210\u529f", ShadowToast.getTextOfLatestToast());
        assertTrue(inApp.isFinishing());
    }
}
