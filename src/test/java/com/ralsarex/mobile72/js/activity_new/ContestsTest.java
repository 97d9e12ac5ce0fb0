/*
 * Drives the essay contest and the arithmetic game under Robolectric against the shared stub
 * server. Each test logs in before it runs and resets the server after it. A test builds an
 * activity and uses waitFor for background loads, then clicks views. The intent each screen starts
 * is passed to open to build the next screen. Assertions read on-screen text, toasts and intent
 * extras, and some ask the server directly through ChmobileApplication.client. The game tests
 * write a question bank into the app's files directory, and one pushes the game clock forward
 * through reflection.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.data.model.KsScore;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ContestsTest {

    /**
     * The Robolectric application: the Context for client calls and the owner of the files
     * directory that gameOn writes the question bank into.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // The token is requested first, then the user, which is kept in the static mUser that
        // activities read; classIndex is static too, so it is set back to 0 before every test.
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        HomeTabActivity.classIndex = 0;
    }

    @After
    public void restoreServer() throws Exception {
        // Every test here changes server data (votes, comments, a saved score), and later
        // assertions depend on seeded values such as the 15 votes of essay 3001.
        StubServer.shared().reset();
    }

    @Test
    public void anEssayIsReadVotedAndCommented() throws Exception {
        YzzwMainActivity main = Robolectric.buildActivity(YzzwMainActivity.class).setup().get();
        ListView whole = ((PullToRefreshListView) main.findViewById(R.id.view_pager)
                .findViewById(R.id.list)).getRefreshableView();
        // More than 2 rows are needed because the click below uses position 1.
        waitFor(() -> whole.getAdapter() != null && whole.getAdapter().getCount() > 2);
        whole.performItemClick(null, 1, whole.getAdapter().getItemId(1)); // the newest essay, 3009
        // open builds the detail activity from the intent the list started, so the essay id
        // travels the way the app passes it.
        YzzwDetailNew detail = open(YzzwDetailNew.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> "冬天的第一场雪".equals(text(detail, R.id.title)));
        assertEquals("5票", text(detail, R.id.vote_num));

        // A second detail activity is built for the same id, so the 6 it shows must come from the
        // server and not from the first screen's label.
        assertEquals("投票成功", toastAfterClick(detail, R.id.vote));
        YzzwDetailNew again = open(YzzwDetailNew.class, new Intent().putExtra("id", 3009L));
        waitFor(() -> "6票".equals(text(again, R.id.vote_num)));

        again.findViewById(R.id.comments).performClick();
        // The comment screen is started for a result; its result intent is read back once back is
        // pressed.
        YzzwCommentActivity comments = open(YzzwCommentActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent);
        ListView list = comments.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) comments.findViewById(R.id.comment_content)).setText("雪人写得真可爱！");
        comments.findViewById(R.id.submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        comments.findViewById(R.id.back_button).performClick();
        // The result intent carries the whole article, so the count, the new comment's content and
        // the logged-in user's nickname are all checked from it.
        ArticleDetail back = (ArticleDetail) shadowOf(comments).getResultIntent().getSerializableExtra("article");
        assertEquals(1, back.comment_count);
        assertEquals("雪人写得真可爱！", back.comments.get(0).content);
        assertEquals("小明爸爸", back.comments.get(0).user_nickname);
    }

    @Test
    public void theFourthVoteInADayIsRefused() throws Exception {
        YzzwDetailNew detail = open(YzzwDetailNew.class, new Intent().putExtra("id", 3001L));
        waitFor(() -> "15票".equals(text(detail, R.id.vote_num)));
        // Three votes on one essay in a row are each accepted, and the fourth is refused with the
        // daily-limit toast.
        for (int i = 0; i < 3; i++) {
            assertEquals("投票成功", toastAfterClick(detail, R.id.vote));
        }
        assertEquals("今天对此作品投票已达三次,明天再来哦", toastAfterClick(detail, R.id.vote));
        // After three accepted votes the client still reports web_vote_count 15, the same number
        // the label showed before voting.
        assertEquals(15, ChmobileApplication.client.getArticleDetail(context, 3001).web_vote_count);
    }

    @Test
    public void aGameRoundSavesAScoreThatShowsInTheRankings() throws Exception {
        KsQuestionBankActivity bank = Robolectric.buildActivity(KsQuestionBankActivity.class).setup().get();
        bank.findViewById(R.id.normal_level).performClick();
        bank.findViewById(R.id.begin_calc).performClick();
        // The bank screen opens a CustomDialog whose title is checked next. Its button1 then leads
        // to the started game intent.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("没有题库", ((TextView) download.findViewById(R.id.title)).getText().toString());
        download.findViewById(R.id.button1).performClick();
        // A one-element array lets the lambda store the started intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(bank).getNextStartedActivity()) != null);

        KsGamePlayingActivity game = open(KsGamePlayingActivity.class, next[0]);
        waitFor(() -> text(game, R.id.question).length() > 0);
        TextView answer = game.findViewById(R.id.answer);
        for (int question = 1; question <= 3; question++) {
            assertEquals(String.valueOf(question), text(game, R.id.question_num));
            // Level 1 answers are whole numbers up to 100: try them until the next question shows.
            for (int a = 0; a <= 100 && text(game, R.id.question_num).equals(String.valueOf(question)); a++) {
                answer.setText(String.valueOf(a));
                game.findViewById(R.id.confirm).performClick();
            }
        }
        // The round's two minutes run out: the next tick of its clock hands in the score.
        Field time = KsGamePlayingActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(game, 120);
        waitFor(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The result screen receives the score as the serializable extra my_score, which is also
        // the intent it is opened with below.
        KsScore score = (KsScore) next[0].getSerializableExtra("my_score");
        assertEquals(3, score.passNum);
        // isUp is checked as 1 alongside the three passes.
        assertEquals(1, score.isUp);
        assertEquals(4, score.rank); // behind the seed's 31, 24 and 18 of class 11 this week

        KsGameResultActivity result = open(KsGameResultActivity.class, next[0]);
        result.findViewById(R.id.class_rank).performClick();
        // The rank screen is built from the intent that the class-rank click started.
        KsRankActivity rank = open(KsRankActivity.class, shadowOf(result).getNextStartedActivity());
        waitFor(() -> "4".equals(text(rank, R.id.my_cur_rank)));
        assertEquals("3", text(rank, R.id.my_best_score));
        ListView rows = rank.findViewById(R.id.list);
        assertEquals(4 + 1, rows.getAdapter().getCount()); // four players and the footer
        // Queries class 11's ranking on the server and expects user 1003 at place 4 with three
        // passes.
        assertTrue(ChmobileApplication.client.queryRankKs(context, 11, 1).data.ranks.stream()
                .anyMatch(r -> r.userId == 1003 && r.passNum == 3 && r.number == 4));
    }

    @Test
    public void aTakingAwayWhoseRightOperandIsUnknownTakesTheDifference() throws Exception {
        // The bank holds only 80-?=30: solving 80 − x = 30 gives x = 50, so entering 50 must be
        // accepted and move the counter to question 2.
        ActivityController<KsGamePlayingActivity> game = gameOn(",80-?=30");
        waitFor(() -> text(game.get(), R.id.question).length() > 0);
        ((TextView) game.get().findViewById(R.id.answer)).setText("50");
        game.get().findViewById(R.id.confirm).performClick();
        assertEquals("2", text(game.get(), R.id.question_num));
        // Tears the activity down so its clock does not keep running into later tests.
        game.pause().stop().destroy();
    }

    @Test
    public void aGameLeftWhileItsQuestionsLoadLoadsThemOnReturnAndItsClockStopsWhenItCloses() throws Exception {
        ActivityController<KsGamePlayingActivity> game = gameOn(",12+7=?");
        // The game is left and reopened before its questions have loaded, which is the case this
        // test covers.
        game.pause().stop().restart().start().resume();
        waitFor(() -> text(game.get(), R.id.question).length() > 0);
        // The loading dialog must be closed once the reloaded questions show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        game.pause().stop().destroy();
        // Waits until no live thread is running code of the game activity's nested or anonymous
        // classes, whose names carry a $; this proves the clock stopped after destroy.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(KsGamePlayingActivity.class.getName() + "$"))));
    }

    /** A game of level 1 on a bank of one question, repeated: opened, its questions still loading. */
    private ActivityController<KsGamePlayingActivity> gameOn(String question) throws Exception {
        // The static level is set to 1, the level whose bank file this helper writes.
        KsQuestionBankActivity.degreeOfDiffcult = 1;
        // The file is named 1 and holds the question 400 times with a closing comma. For ",12+7=?"
        // it reads ",12+7=?,12+7=?,…,". The questions are plain ASCII, so US-ASCII loses nothing.
        Files.write(new File(context.getFilesDir(), "1").toPath(), (question.repeat(400) + ",").getBytes(StandardCharsets.US_ASCII));
        return Robolectric.buildActivity(KsGamePlayingActivity.class).setup();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before the instance is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toastAfterClick(Activity activity, int id) {
        // The toast count is taken before the click, so a toast left from an earlier click is not
        // mistaken for this one's.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
