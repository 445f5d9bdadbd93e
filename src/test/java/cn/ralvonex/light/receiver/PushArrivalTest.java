/*
 * Exercises the app's push handling by sending the push SDK's message, click and bind broadcasts
 * to this package, then checking the notifications raised, the services and activities started,
 * and what the StubServer stored. The StubServer runs for the whole class, started in up and
 * stopped in down. Tests log in with SignedIn.as, and the userId in a push's JSON is set to match
 * that user. Each step of a flow is driven by hand. Broadcasts are delivered by idling the main
 * looper, and intent services run through buildIntentService(...).handleIntent(). Started
 * activities are picked up with Screens.awaitStarted and created so they pass the flow on.
 * ActivityManager shadows set the task and process states under which a notification is expected.
 */
package cn.ralvonex.light.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListAdapter;

import cn.ralvonex.bo.User;
import cn.ralvonex.config.ConfigurationEx;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.data.PushColumnItems;
import cn.ralvonex.light.data.PushContentAdapter;
import cn.ralvonex.light.network.diagnosis.NetDiagnosisService;
import cn.ralvonex.light.profile.MessageListActivity;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.light.ui.PushResultActivity;
import cn.ralvonex.light.util.PushUtils;
import cn.ralvonex.network.MessageConnector;
import cn.ralvonex.network.NetWorkErrorReporter;
import cn.ralvonex.stub.server.SocialStore;
import cn.ralvonex.stub.server.StubServer;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J09: a push message (the Baidu push broadcast) about a new private message becomes a notification; a
 * click on it goes through PushMessageService and PushResultActivity to the message list, which shows the
 * message the server holds. A notification click from the push SDK opens only the logged-in user's messages.
 */
public class PushArrivalTest extends AppTestBase {

    /**
     * Action of the push SDK's message broadcast; pushMessage and the net-diagnosis test send it
     * with a JSON payload under "message_string".
     */
    private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /**
     * Action of the notification-click broadcast; the click tests put JSON in notification_content
     * and extra_extra_custom_content, and one varies only the former.
     */
    private static final String CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    /**
     * Starts the stub server once for the class on its default port; every test here reaches it
     * through the app's connectors.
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
     * Shorthand for the Robolectric application, used for broadcasts, system services and the
     * content resolver.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device shows another app (the launcher), as when a push arrives with the app in the background. */
    private static void launcherInFront() {
        // A single running task whose top activity is the launcher, so none of the app's own
        // components is listed in front.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        // setTasks replaces the task list the ActivityManager shadow reports from getRunningTasks.
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
    }

    @Test
    public void aPushedMessageOpensTheMessageList() throws Exception {
        // Bob logs in first only to send; alice logs in last, so she is the current user when the
        // push addressed to her arrives.
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        // nanoTime makes the text unique, so the final list check cannot match a message another
        // test left in the shared server state.
        String text = "pushed hello " + System.nanoTime();
        assertTrue(MessageConnector.sendMessage(app(), bob, alice.getLoginId(), "alice", text).isSuccess());
        launcherInFront();

        // The push title is "bob: " + text, and the notification checked below must show exactly
        // that as its content text.
        pushMessage(alice, "bob: " + text);

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Exactly one notification: pushMessage idles the main looper, so the receiver has already
        // run.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("bob: " + text, shadowOf(shown).getContentText().toString());

        // The notification's content PendingIntent wraps a service intent; getSavedIntent recovers
        // it so the click can be replayed by hand.
        Intent clicked = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushMessageService.class.getName(), clicked.getComponent().getClassName());
        // Runs the service's intent handling on this thread; it is expected to start
        // PushResultActivity, which awaitStarted waits up to 10 seconds for.
        Robolectric.buildIntentService(PushMessageService.class, clicked).create().handleIntent();
        Intent result = Screens.awaitStarted(PushResultActivity.class, 10000);
        // Only create() is driven; the test expects that alone to make the result activity start
        // MessageListActivity.
        Robolectric.buildActivity(PushResultActivity.class, result).create();
        Intent toList = Screens.awaitStarted(MessageListActivity.class, 10000);

        // setup() brings the list up to resumed; settle then gives its load from the server 2.5
        // seconds to arrive.
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, toList).setup().get();
        Screens.settle(2500);
        ListAdapter rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView().getAdapter();
        StringBuilder shownRows = new StringBuilder();
        // rows may be null when no adapter is set; only Cursor rows are dumped, so other item
        // types add nothing to the searched text.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Cursor) {
                shownRows.append(DatabaseUtils.dumpCurrentRowToString((Cursor) row));
            }
        }
        // The dumped rows are the failure message, so a failed check shows what the list held.
        assertTrue(shownRows.toString(), shownRows.toString().contains(text) && shownRows.toString().contains("bob"));
    }

    /** A push message for a user: its type-10 custom content. */
    private static void pushMessage(User to, String text) throws Exception {
        // Type 10 is the private-message push used throughout; userId addresses it and title
        // becomes the notification's text.
        JSONObject content = new JSONObject().put("type", 10).put("title", text).put("userId", to.getLoginId());
        // setPackage limits the broadcast to this app's receivers; the content object is nested as
        // a JSON string under custom_content.
        app().sendBroadcast(new Intent(MESSAGE).setPackage(app().getPackageName())
                .putExtra("message_string", new JSONObject().put("custom_content", content).toString()));
        // Broadcast receivers run on the main looper, so idling it delivers the push before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoginTellsTheServerThePushChannelTheDeviceIsBoundTo() throws Exception {
        // the push SDK's bind answer, before anyone logs in
        app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0)
                .putExtra("user_id", "880017").putExtra("channel_id", "4105523"));
        // Delivers the bind answer, so the configuration holds a push user and channel id before
        // alice logs in.
        shadowOf(Looper.getMainLooper()).idle();
        ConfigurationEx configuration = ApplicationController.getConfiguration(app());

        User alice = SignedIn.as("alice", "alice123");
        // the login sends the device's push ids for alice on a thread of its own
        Map<String, String> kept = Collections.emptyMap();
        // Polls up to 50 times at 100 ms, about 5 seconds, until the server's push record for
        // alice carries the configured push user id; kept starts empty, so the server is read at
        // least once.
        for (int i = 0; i < 50 && !configuration.getBaiduPushUserId().equals(kept.get("pushUser")); i++) {
            Thread.sleep(100);
            kept = SocialStore.of(StubServer.state()).push(alice.getLoginId());
        }
        // Both ids must match what the bind stored; the channel is read under the key "pushChanel"
        // that the server record uses.
        assertEquals(configuration.getBaiduPushUserId(), kept.get("pushUser"));
        assertEquals(configuration.getBaiduPushChannelId(), kept.get("pushChanel"));
    }

    @Test
    public void aPushedMessageIsNotifiedWhenNoTaskIsListed() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        // An empty task list, typed explicitly for the generic call; a push must still raise one
        // notification.
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        pushMessage(alice, "bob: hello");
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aPushedMessageIsNotifiedWhileTheAppIsInTheBackground() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        // the app's own task is listed, as getRunningTasks gives it, but its process is in the background
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        // The app's own MainActivity tops the listed task, yet one notification is still expected
        // because the process below is marked background.
        own.topActivity = new ComponentName(app(), cn.ralvonex.light.MainActivity.class);
        // A process entry for this package and pid, so a lookup of the app's own process finds it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(own));
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        pushMessage(alice, "bob: hello");
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aNetDiagnosisPushStartsTheDiagnosisWithoutANotification() throws Exception {
        // A net-diagnosis push; its subType 2 and host must reach the diagnosis service as its
        // "type" and "host" extras.
        JSONObject content = new JSONObject().put("type", PushUtils.TYPE_NET_DIAGNOSIS).put("subType", 2).put("host", "localhost");
        app().sendBroadcast(new Intent(MESSAGE).setPackage(app().getPackageName())
                .putExtra("message_string", new JSONObject().put("custom_content", content).toString()));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService pops started service intents in order; the loop skips others until
        // the diagnosis service's intent, ending on null if none was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !NetDiagnosisService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("localhost", started.getStringExtra("host"));
        assertEquals(2, started.getIntExtra("type", 0));
        // This push type must raise no notification.
        assertEquals(0, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());

        // the diagnosis runs and reports what it found
        Robolectric.buildIntentService(NetDiagnosisService.class, started).create().handleIntent();
        // After the diagnosis runs, the next started service intent is the error report; its
        // throwable text must include the DNS step for localhost.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("cn.ralvonex.light.ErrorReportService", report.getAction());
        assertTrue(report.getStringExtra(NetWorkErrorReporter.ERROR_THROWABLE), report.getStringExtra(NetWorkErrorReporter.ERROR_THROWABLE).contains("DNS解析<localhost>"));
    }

    @Test
    public void aNotificationClickOpensOnlyTheLoggedInUsersMessages() throws Exception {
        User bob = SignedIn.as("bob", "bob123");
        User alice = SignedIn.as("alice", "alice123");
        // A click whose content addresses bob while alice is the logged-in user.
        String forBob = new JSONObject().put("type", 10).put("userId", bob.getLoginId()).toString();
        app().sendBroadcast(new Intent(CLICK).setPackage(app().getPackageName())
                .putExtra("notification_title", "light").putExtra("notification_content", forBob)
                .putExtra("extra_extra_custom_content", forBob));
        shadowOf(Looper.getMainLooper()).idle();
        // null means the click for another user started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String forAlice = new JSONObject().put("type", 10).put("userId", alice.getLoginId()).toString();
        app().sendBroadcast(new Intent(CLICK).setPackage(app().getPackageName())
                .putExtra("notification_title", "light").putExtra("notification_content", forAlice)
                .putExtra("extra_extra_custom_content", forAlice));
        // The same click for alice must go through PushResultActivity on to MessageListActivity.
        Intent result = Screens.awaitStarted(PushResultActivity.class, 5000);
        Robolectric.buildActivity(PushResultActivity.class, result).create();
        Screens.awaitStarted(MessageListActivity.class, 5000);
    }

    @Test
    public void aNotificationClickReadsItsCustomContent() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        String forAlice = new JSONObject().put("type", 10).put("userId", alice.getLoginId()).toString();
        // Here notification_content is plain text, not JSON, so the click can start
        // PushResultActivity only by reading extra_extra_custom_content.
        app().sendBroadcast(new Intent(CLICK).setPackage(app().getPackageName())
                .putExtra("notification_title", "light").putExtra("notification_content", "bob: hello")
                .putExtra("extra_extra_custom_content", forAlice));
        Screens.awaitStarted(PushResultActivity.class, 5000);
    }

    @Test
    public void aClickedPushIsStoredAndReadBackWithItsPushId() throws Exception {
        User alice = SignedIn.as("alice", "alice123");
        clickPush(new JSONObject().put("type", 10).put("userId", alice.getLoginId()).toString());
        // Gives the click's storage of the push a second before the content provider is queried.
        Screens.settle(1000);
        Cursor pushs = app().getContentResolver().query(new PushContentAdapter().getContentUri(app()),
                new String[]{PushColumnItems.PUSHID, PushColumnItems.PUSHTYPE}, null, null, null);
        // At least one push row must exist; column 1 is PUSHTYPE in the projection and must be 10,
        // as clicked.
        assertTrue(pushs.moveToFirst());
        assertEquals(10, pushs.getInt(1));
        pushs.close();
    }

    /**
     * Sends a click with the same JSON in both text fields, creates the PushResultActivity it
     * starts, and returns the next activity started after that, or null if none.
     */
    private static Intent clickPush(String json) throws Exception {
        app().sendBroadcast(new Intent(CLICK).setPackage(app().getPackageName())
                .putExtra("notification_title", "light").putExtra("notification_content", json)
                .putExtra("extra_extra_custom_content", json));
        Intent result = Screens.awaitStarted(PushResultActivity.class, 5000);
        Robolectric.buildActivity(PushResultActivity.class, result).create();
        // Idling runs anything the result activity posted during create before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aRewardPushOpensTheRewardPageOrTheLogin() throws Exception {
        SignedIn.as("alice", "alice123");
        // A type-23 push; the test expects n to arrive as the PushBo's note id and title as its
        // title.
        String reward = new JSONObject().put("type", 23).put("title", "bob 打赏了你的帖子").put("c", "funinfo").put("n", 1001).toString();
        Intent opened = clickPush(reward);
        // the push page, or the main screen that shows it when no screen of the app is open
        assertTrue(String.valueOf(opened), opened.getComponent().getClassName().endsWith(".PushInfoActivity")
                || opened.getComponent().getClassName().endsWith(".MainActivity"));
        // The push data is passed as a Serializable PushBo under "constant_pushdata"; its type
        // comes back as the string "23", while the note id is numeric.
        cn.ralvonex.bo.PushBo bo = (cn.ralvonex.bo.PushBo) opened.getSerializableExtra("constant_pushdata");
        assertEquals("23", bo.getType());
        assertEquals(1001, bo.getNoteId());
        assertEquals("bob 打赏了你的帖子", bo.getTitle());

        // After logging out, the same reward click must lead to LoginActivity instead.
        cn.ralvonex.light.TestLogin.logOut(app());
        Intent login = clickPush(reward);
        assertEquals(cn.ralvonex.light.ui.LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
