/*
 * Walks bob through asking a question from a board, picking its field on a second screen, posting
 * it, and then finding it in the Q&A list. Each screen is built from the intent the previous one
 * started. The picked field is handed back to the ask screen by hand, and the posting service is
 * run directly. A final pair of calls to the question-list API checks the field on the server.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;
import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.SignedIn;
import cn.ralvonex.bo.QuestionBo;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.pulltorefresh.PullToRefreshListView;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * J05 (question): a question asked from a board (IssueQuestionActivity), with its field picked in
 * QuestionTypeActivity, is in the Q&A list, under the field picked.
 */
public class AskQuestionTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test(timeout = 150000)
    public void aQuestionAskedWithAFieldIsInTheQuestionsList() throws Exception {
        int bob = SignedIn.as("bob", "bob123").getLoginId();
        // A bare activity serves as the starting context for the builder calls.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ForumModule board = new ForumModule();
        board.setId("develop");
        board.setName("开发者");
        ActivityBuilder.showQuestionActivity(host, board);
        IssueQuestionActivity ask = Robolectric.buildActivity(IssueQuestionActivity.class,
                Screens.awaitStarted(IssueQuestionActivity.class, 3000)).setup().get();
        ((EditText) ask.findViewById(R.id.notetitle)).setText("单元测试该怎么写才不脆弱？");
        ((EditText) ask.findViewById(R.id.content)).setText("每次改界面测试就全挂。");
        // The right-hand button moves on to picking a field.
        ask.findViewById(R.id.righttextbutton).performClick();

        QuestionTypeActivity types = Robolectric.buildActivity(QuestionTypeActivity.class,
                Screens.awaitStarted(QuestionTypeActivity.class, 3000)).setup().get();
        Screens.settle(1500);
        ListView list = ((PullToRefreshListView) types.findViewById(R.id.listview)).getRefreshableView();
        String shown = Rows.of(list);
        System.out.println(shown);
        assertTrue(shown, shown.contains("科技"));
        // the fields in the server's order: 生活, 科技, 读书
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        types.findViewById(R.id.righttextbutton).performClick();
        Intent picked = shadowOf(types).getResultIntent();
        // The picked result intent is passed to the ask screen by hand, because each screen here
        // is built on its own.
        shadowOf(ask).receiveResult(new Intent(ask, QuestionTypeActivity.class), Activity.RESULT_OK, picked);
        // Runs the posting service so the question reaches the stub server before the list is
        // opened.
        DraftResendTest.runPostingService();
        Screens.settle(500);

        ActivityBuilder.showQuestionsActivity(host);
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class,
                Screens.awaitStarted(QuestionsActivity.class, 3000)).setup().get();
        Screens.settle(2000);
        shown = Rows.of(questions.getWindow().getDecorView());
        assertTrue(shown, shown.contains("单元测试该怎么写才不脆弱？"));

        // Type 2 lists the question and type 1 does not, so it was filed under one field only.
        assertTrue(titles(ForumConnector.getQuestionList(host, bob, 2)).contains("单元测试该怎么写才不脆弱？"));
        assertTrue(!titles(ForumConnector.getQuestionList(host, bob, 1)).contains("单元测试该怎么写才不脆弱？"));
    }

    /**
     * Asserts that the call succeeded, then joins the question titles, one per line, for contains
     * checks.
     */
    private static String titles(ClientRecvObject result) {
        assertTrue(result.isSuccess());
        StringBuilder out = new StringBuilder();
        for (Object o : (List<?>) result.getClientData()) {
            out.append(((QuestionBo) o).getTitle()).append('\n');
        }
        return out.toString();
    }
}
