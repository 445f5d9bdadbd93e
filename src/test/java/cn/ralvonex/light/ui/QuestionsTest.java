/*
 * Robolectric tests for the questions screen, which is opened through ActivityBuilder and reads
 * its fields and questions from a stub server that runs for the whole class. Each test builds a
 * plain Activity to launch from. It then builds QuestionsActivity from the Intent that the launch
 * started, waits for the screen to fill and checks either the pager's page count and a question's
 * text, or which page a tab tap selects.
 */
package cn.ralvonex.light.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.R;

import cn.ralvonex.light.Rows;
import cn.ralvonex.light.Screens;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: the questions, one tab per field, as ActivityBuilder opens them. */
public class QuestionsTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        // The server starts once for the class, so both tests read the same fields and questions,
        // and down stops it after the last test.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void theQuestionsListShowsTheFieldsAndTheirQuestions() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showQuestionsActivity(from);
        // Building from the Intent the launch produced means any extras that ActivityBuilder put
        // on it reach the screen.
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class,
                Screens.awaitStarted(QuestionsActivity.class, 2000)).setup().get();
        Screens.settle(2000);
        // The assertion below searches this same combined string, so the printed output shows
        // exactly what was searched.
        String shown = Screens.describe(questions) + Rows.of(questions.getWindow().getDecorView());
        System.out.println(shown);
        // All (全部), rewarded (悬赏), then one page per field the server holds (生活, 科技, 读书).
        assertEquals(5, ((ViewPager) questions.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(shown.contains("猫咪不爱喝水怎么办"));
    }

    @Test
    public void tappingAFieldTabShowsThatFieldsPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBuilder.showQuestionsActivity(from);
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class,
                Screens.awaitStarted(QuestionsActivity.class, 2000)).setup().get();
        final ViewPager pager = (ViewPager) questions.findViewById(R.id.viewPager);
        // The field pages appear only after the server answers, so this waits up to 20000 ms for
        // all five pages; a tap before then could find no 生活 tab.
        Screens.settleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, 20000);
        Screens.settle(500);
        // The tab row names each field; a tap on 生活 (after 全部 and 悬赏) shows its page.
        assertTrue(Screens.clickText(questions.findViewById(R.id.label_layout), "生活"));
        Screens.settle(500);
        // Page 2, because 全部 is page 0 and 悬赏 is page 1.
        assertEquals(2, pager.getCurrentItem());
    }
}
