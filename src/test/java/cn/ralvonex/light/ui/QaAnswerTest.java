/*
 * Runs the question and answer flows against the stub server by driving the real screens. The
 * tests start screens through ActivityBuilder or startActivity and take each started intent from
 * Robolectric. They find rows by walking the view tree and the list adapters, and read results
 * back either from rebuilt screens or straight from ForumConnector. Data added by one test stays
 * on the shared server, so later tests see the extra questions and replies. Login goes through
 * TestLogin followed by a user configuration load, and every test logs in before it opens a
 * screen.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.MasterInfoBo;
import cn.ralvonex.bo.QuestionBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.config.impl.RalvonexUserConfigurationImpl;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.IssueReplyService;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.TestLogin;
import cn.ralvonex.light.bo.Responder;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.forum.detail.ArticleDetailActivity;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.view.ForumViewPager;
import cn.ralvonex.light.view.NoteReplyInputBar;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.ForumStore;
import cn.ralvonex.stub.server.StubServer;
import cn.ralvonex.stub.server.UserStore;
import cn.ralvonex.user.LoginUserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J14: answering a question, my Q&A, becoming an expert, and the experts one can invite to a question. */
public class QaAnswerTest extends AppTestBase {

    /**
     * The stub server runs for the whole class and its store is shared by all the tests.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    private static void logIn(String name, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // After the shared login helper, the user configuration is loaded as the app does on
        // start, so screens that read per-user settings see this user.
        TestLogin.logIn(host, name, password);
        UserConfigurationUtils.loadUserConfig(host.getApplicationContext(), RalvonexUserConfigurationImpl.class);
    }

    /** Clicks the question of that title in the first list under the view that holds it. */
    private static boolean clickQuestion(View view, String title) {
        // A ListView is checked through its adapter items rather than its child views, so rows not
        // yet laid out still count; a list without a match is then searched like any other group.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof QuestionBo && title.equals(((QuestionBo) item).getTitle())) {
                    // Clicks by position with a null view and id 0, which is enough to run the
                    // list's item click listener.
                    list.performItemClick(null, i, 0);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first; the first match anywhere below stops the search.
                if (clickQuestion(group.getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds every row fresh from the adapter, not from the views on screen, and joins their
     * descriptions with no separator.
     */
    private static String threadRows(ArticleDetailActivity thread) {
        ListView list = thread.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Screens.describe(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static MyQAActivity openMyQa(Activity from) throws Exception {
        // The intent goes to Robolectric's started queue; the screen is then built from that
        // intent, with a wait of up to 2000 ms for it.
        from.startActivity(new Intent(from, MyQAActivity.class));
        MyQAActivity myQa = Robolectric.buildActivity(MyQAActivity.class,
                Screens.awaitStarted(MyQAActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        return myQa;
    }

    /** The rows of one page (tab) of my Q&A. */
    private static String page(MyQAActivity myQa, int index) throws Exception {
        ((ForumViewPager) myQa.findViewById(R.id.content)).setCurrentItem(index);
        Screens.settle(500);
        // Asks the pager's adapter for the item at this index in the content pager and takes its
        // fragment's view, so the rows come from that tab's own fragment.
        View pageView = ((cn.ralvonex.light.fragment.BaseFragment) ((ForumViewPager) myQa.findViewById(R.id.content))
                .getAdapter().instantiateItem((ViewGroup) myQa.findViewById(R.id.content), index)).getView();
        return Rows.of(pageView);
    }

    /**
     * Each test in this class may take up to 120000 ms, or two minutes, before JUnit fails it.
     */
    @Test(timeout = 120000)
    public void anAnswerToAQuestionIsInTheThreadAndInMyQa() throws Exception {
        logIn("alice", "alice123");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the question list the way the app does, then builds it from the intent that was
        // started.
        ActivityBuilder.showQuestionsActivity(from);
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class,
                Screens.awaitStarted(QuestionsActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        // Passing the decor view lets the search reach a list nested anywhere on the screen.
        assertTrue(clickQuestion(questions.getWindow().getDecorView(), "猫咪不爱喝水怎么办"));
        Intent toThread = Screens.awaitStarted(ArticleDetailActivity.class, 2000);
        ArticleDetailActivity thread = Robolectric.buildActivity(ArticleDetailActivity.class, toThread).setup().get();
        Screens.settle(3000);
        NoteReplyInputBar bar = thread.findViewById(R.id.note_bottom);
        bar.getEditText().setText("每天换新鲜的水，放几个水碗在家里不同地方。");
        thread.findViewById(R.id.btnsend).performClick();
        Intent started;
        boolean posted = false;
        // Drains the whole started queue and runs every IssueReplyService start in it, not only
        // the first; posted records that at least one ran.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && IssueReplyService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(IssueReplyService.class, started).create().handleIntent();
                posted = true;
            }
        }
        assertTrue("the answer was not sent", posted);
        Screens.settle(500);

        // Read again: the question's thread lists the answer.
        thread = Robolectric.buildActivity(ArticleDetailActivity.class, toThread).setup().get();
        Screens.settle(3000);
        String shown = threadRows(thread);
        System.out.println(shown);
        assertTrue(shown, shown.contains("每天换新鲜的水，放几个水碗在家里不同地方。"));

        // My Q&A: my questions, and the questions I answered.
        MyQAActivity myQa = openMyQa(from);
        // Tab 0 holds questions the user asked and tab 1 questions the user answered; each pair of
        // checks shows a question appears on one tab only.
        String asked = page(myQa, 0);
        String answered = page(myQa, 1);
        System.out.println("asked:\n" + asked + "answered:\n" + answered);
        assertTrue(asked, asked.contains("有没有适合通勤时听的有声书"));
        assertFalse(asked, asked.contains("猫咪不爱喝水怎么办"));
        assertTrue(answered, answered.contains("猫咪不爱喝水怎么办"));
        assertFalse(answered, answered.contains("有没有适合通勤时听的有声书"));
    }

    @Test(timeout = 120000)
    public void becomingAnExpertIsRecordedAndTheExpertIsListedForAQuestion() throws Exception {
        logIn("bob", "bob123");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyQAActivity myQa = openMyQa(from);
        View upbar = myQa.findViewById(R.id.top);
        TextView right = upbar.findViewById(R.id.righttextbutton);
        // Before applying, the top bar's right button shows the expert-application label; after
        // applying, the same button shows the settings label.
        assertEquals(myQa.getString(R.string.to_master), right.getText().toString());
        right.performClick();
        BeMasterActivity apply = Robolectric.buildActivity(BeMasterActivity.class,
                Screens.awaitStarted(BeMasterActivity.class, 2000)).setup().get();
        Screens.settle(1500);
        apply.findViewById(R.id.tv_answer_field).performClick();
        Screens.settle(500);
        Dialog fields = ShadowDialog.getLatestDialog();
        // Picks the dialog's second button; the next check expects the field to read 生活.
        fields.findViewById(R.id.button2).performClick();
        Screens.settle(300);
        assertEquals("生活", ((TextView) apply.findViewById(R.id.tv_answer_field)).getText().toString());
        ((EditText) apply.findViewById(R.id.et_introduce)).setText("常年养猫，家里三只。");
        apply.findViewById(R.id.top).findViewById(R.id.righttextbutton).performClick();
        // Saving the application starts BeMasterContinueActivity; the test only waits for that
        // start and does not build the screen.
        Screens.awaitStarted(BeMasterContinueActivity.class, 3000);

        // Back in my Q&A, bob is an expert now: the button leads to the expert's settings.
        myQa = openMyQa(from);
        assertEquals(myQa.getString(R.string.more_forum_msg_setting),
                ((TextView) myQa.findViewById(R.id.top).findViewById(R.id.righttextbutton)).getText().toString());

        // The experts one can invite to a question list him with carol (生活) and dave (科技).
        ForumNotePageList question = new ForumNotePageList();
        // Points at seeded question 4000007 in the photo board, with the 问答 sub-item that marks it
        // as a question.
        question.setCategoryId("photo");
        question.setNoteId(4000007);
        question.setSubItem("问答");
        question.setTitle("夜景怎么拍才不糊");
        ActivityBuilder.openResponderListActivity(from, question);
        ResponderListActivity responders = Robolectric.buildActivity(ResponderListActivity.class,
                Screens.awaitStarted(ResponderListActivity.class, 2000)).setup().get();
        Screens.settle(2500);
        // Combines the screen's description with its list rows, so names and introductions are
        // found whether they sit in a header or in the rows.
        String shown = Screens.describe(responders) + Rows.of(responders.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.contains("bob"));
        assertTrue(shown, shown.contains("常年养猫，家里三只。"));
        assertTrue(shown, shown.contains("carol"));
        assertTrue(shown, shown.contains("dave"));

        // carol answers for free: inviting her is recorded, and the list read again says she is invited.
        assertFalse(responderRow(responders, "carol").contains(responders.getString(R.string.question_invite_invited)));
        // Clicks the invite button on a freshly built row; because the row comes from the adapter,
        // its click listener is the one the list would use.
        responderRowView(responders, "carol").findViewById(R.id.invite_btn).performClick();
        Screens.settle(1500);
        // Opens the list again so the invited state comes from the server rather than from the row
        // that was clicked.
        ActivityBuilder.openResponderListActivity(from, question);
        responders = Robolectric.buildActivity(ResponderListActivity.class,
                Screens.awaitStarted(ResponderListActivity.class, 2000)).setup().get();
        Screens.settle(2500);
        String carol = responderRow(responders, "carol");
        System.out.println(carol);
        assertTrue(carol, carol.contains(responders.getString(R.string.question_invite_invited)));
        // Only carol was invited, so dave's row must still lack the invited label.
        assertFalse(responderRow(responders, "dave").contains(responders.getString(R.string.question_invite_invited)));
    }

    /**
     * An expert with 20 answers, back on the expert's settings in a new process (the login kept in the settings,
     * not yet in memory), sets a new price with 完成: it is saved.
     */
    @Test(timeout = 120000)
    public void anExpertWithTwentyAnswersSavesANewPrice() throws Exception {
        logIn("dave", "dave123");
        ForumStore forum = StubServer.state().forum();
        UserStore.User dave = StubServer.state().users().byName("dave");
        // The timestamp is 400 days before now; the L keeps the product in long, because 400 * 24
        // * 3600000 = 34,560,000,000 would overflow an int.
        long old = System.currentTimeMillis() - 400L * 24 * 3600_000L;
        ForumStore.Note question = forum.addNote(forum.boards(b -> !b.group).get(0).id,
                StubServer.state().users().byName("alice"), "旧问题", "正文", "问答", old);
        // Adds 20 replies by dave one millisecond apart, giving the expert 20 answers.
        for (int i = 0; i < 20; i++) {
            forum.addReply(question, dave, "回答 " + i, "", 0, old + i);
        }
        // Empties the static AtomicReference in LoginUserManager, so the logged-in user is no
        // longer held in memory and the settings screen has to get it from saved settings.
        java.lang.reflect.Field kept = LoginUserManager.class.getDeclaredField("mUserReference");
        kept.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicReference<?>) kept.get(null)).set(null);

        // Built with no intent extras, as when the screen opens again in a new process.
        BeMasterContinueActivity settings = Robolectric.buildActivity(BeMasterContinueActivity.class).setup().get();
        Screens.settle(1500);
        ((EditText) settings.findViewById(R.id.et_invitationnum)).setText("8");
        settings.findViewById(R.id.top).findViewById(R.id.righttextbutton).performClick();
        // Saving with the top bar's right button leads to MyQAActivity; the price is then read
        // back from the server, and getPrice is compared as a number with a tolerance of 0.
        Screens.awaitStarted(MyQAActivity.class, 3000);
        User user = LoginUserManager.getLoginUser(ApplicationController.getConfiguration(settings));
        assertEquals(8, ((MasterInfoBo) ForumConnector.getMasterInfo(settings, user).getClientData()).getPrice(), 0);
    }

    /** The row of the first list that shows the expert of that name, as its adapter draws it. */
    private static View responderRowView(Activity screen, String name) {
        // Looks only at lists that are shown, in depth-first order, and returns the first row
        // whose adapter item is a Responder with this name.
        for (ListView list : lists(screen.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Responder && name.equals(((Responder) item).getName())) {
                    // The row is built by the adapter with no recycled view, so it is not the view
                    // on screen.
                    return adapter.getView(i, null, list);
                }
            }
        }
        // Fails the test at once when no shown list has a row for this name.
        throw new AssertionError("no row for " + name);
    }

    private static String responderRow(Activity screen, String name) {
        return Screens.describe(responderRowView(screen, name));
    }

    private static java.util.List<ListView> lists(View view, java.util.List<ListView> found) {
        // isShown also requires every parent to be visible, so lists inside hidden pages are
        // skipped.
        if (view instanceof ListView && view.isShown()) {
            found.add((ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The question's header row that holds the bounty countdown, as the thread's list shows it; null before it is loaded. */
    private static View bountyHeader(ArticleDetailActivity thread) {
        ListView list = thread.findViewById(R.id.list);
        // Checks the adapter each time because the list may have no adapter before the thread has
        // loaded; in that case the result is null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.txtCountDown) != null) {
                return row;
            }
        }
        return null;
    }

    @Test(timeout = 120000)
    public void leavingAQuestionWithARunningBountyStopsItsCountdown() throws Exception {
        logIn("bob", "bob123");
        ForumStore.Note question = StubServer.state().forum().addNote("free", StubServer.state().users().byName("alice"),
                "周末去哪里爬山好", "想找一条半天能走完的路线。", "问答", System.currentTimeMillis());
        // a bounty of 100 that is open for two more days
        question.postReward = "{\"userName\":\"\",\"time\":" + (System.currentTimeMillis() + 2 * 24 * 3600 * 1000L)
                + ",\"reward\":100,\"orderId\":\"\",\"state\":1}";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ForumNote note = new ForumNote();
        note.setCategoryId("free");
        note.setNoteId(question.id);
        // as the questions list opens a question
        ActivityBuilder.openNoteActivity(from, ApplicationController.getConfiguration(from), note);
        ActivityController<ArticleDetailActivity> thread = Robolectric.buildActivity(ArticleDetailActivity.class,
                Screens.awaitStarted(ArticleDetailActivity.class, 2000)).setup();
        // Waits up to 20000 ms for the bounty header row and its visible timer.
        Screens.settleUntil(() -> bountyHeader(thread.get()) != null
                && bountyHeader(thread.get()).findViewById(R.id.layout_wenda_xs_timer).getVisibility() == View.VISIBLE, 20000);
        TextView countDown = bountyHeader(thread.get()).findViewById(R.id.txtCountDown);
        // the countdown ticks while the question is shown
        countDown.setText("");
        Screens.settle(2000);
        assertTrue(countDown.length() > 0);

        // the user leaves the question: nothing ticks into the closed screen any more
        thread.pause().stop().destroy();
        countDown.setText("");
        Screens.settle(2000);
        // The same view object is kept from before the screen closed, so it staying empty shows
        // nothing writes to it after destroy.
        assertEquals("", countDown.getText().toString());
    }
}
