/*
 * Tests the daily quiz from the main-page announcement card through QuizActivity: the intent that
 * starts it, the description sheet with its ready and not-ready buttons, answering questions
 * against a countdown, the closing report and the credits it adds. mainPageQuizCard signs in and
 * waits for the card. openQuiz taps the card and follows into the quiz until either the sheet or a
 * report is up, and sheet and reportItem read what is shown. A booklet that is already finished
 * opens straight on its report, and one whose report cannot be read closes the quiz with a toast.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.QuizActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.api.response.QuizResult;
import com.robinhood.ticker.TickerView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The daily quiz: announced on the main page, taken question by question, ending on its report. */
public class QuizTest extends AppTestBase {

    private MainActivity main;

    /** The quiz's sounds play as one-second clips (Robolectric's MediaPlayer knows no files). */
    @Before
    public void knowTheSounds() {
        // Runs before every test, giving every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Signs user 1001 in, reaches the main page and waits for the quiz card. */
    private View mainPageQuizCard() {
        signIn("1001");
        main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        View card = main.findViewById(R.id.quizAnnouncementView);
        // The card can be shown before its description is filled in, so the test waits for both.
        waitFor("the quiz card", () -> card.isShown()
                && ((TextView) card.findViewById(R.id.quizDescription)).getText().toString().startsWith("Günün Yarışması"));
        return card;
    }

    /** Taps the quiz card and returns the QuizActivity it opens, once its booklet's report is read. */
    private QuizActivity openQuiz(View card) {
        card.performClick();
        QuizActivity quiz = (QuizActivity) follow(main);
        // A new booklet shows the description sheet and a finished one goes straight to the
        // report, so either one ends the wait.
        waitFor("the report", () -> sheet() != null || quiz.findViewById(R.id.trueAnswer) != null);
        return quiz;
    }

    /** The quiz's description sheet, when it is the latest dialog. */
    private static View sheet() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The dialog is recognised by its description view, so any other latest dialog gives null.
        return latest != null && latest.findViewById(R.id.tvDescQuiz) != null ? latest.getWindow().getDecorView() : null;
    }

    /** Taps the answer card showing the text, once it is shown. */
    private static void answer(Activity quiz, String text) {
        View root = quiz.getWindow().getDecorView();
        waitFor("the answer " + text, () -> find(root, text) != null);
        ((View) find(root, text).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reportItem(Activity quiz, int id) {
        // Each report row is an included layout, and its left text holds the value.
        return ((TextView) quiz.findViewById(id).findViewById(R.id.textReportItemLeft)).getText().toString();
    }

    @Test
    public void theMainPageAnnouncesTodaysQuizAndStartsItsBooklet() {
        QuizActivity quiz = openQuiz(mainPageQuizCard());

        assertTrue(quiz.getIntent().getStringExtra("booklet").matches("B\\d+"));
        QuizResult result = (QuizResult) quiz.getIntent().getSerializableExtra("quizResult");
        assertEquals("QZ-GUNLUK", result.getCode());
        // Today's local midnight. The quiz is open from then until 86,399,000 ms later, which is
        // 23:59:59 the same day.
        Date from = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(from, result.getAvailableFrom());
        assertEquals(new Date(from.getTime() + 86_399_000L), result.getAvailableTo());
        assertTrue(((TextView) sheet().findViewById(R.id.tvDescQuiz)).getText().toString().contains("3 soruyu bil"));

        click(sheet(), "Hazır Değilim");
        assertTrue(quiz.isFinishing());
        // The not-ready choice finishes the quiz with result code 100 for the main page.
        assertEquals(100, shadowOf(quiz).getResultCode());
    }

    @Test
    public void aRightAWrongAndAPassedAnswerEndOnTheReport() {
        QuizActivity quiz = openQuiz(mainPageQuizCard());
        click(sheet(), "Hazırım");

        answer(quiz, "Soğuyana kadar");
        // The gold toast confirms the right answer before the next question comes.
        waitFor("the gold toast", () -> "100 altın senin ❤️".equals(ShadowToast.getTextOfLatestToast()));
        // 12 is a wrong answer to the second question.
        answer(quiz, "12");
        View root = quiz.getWindow().getDecorView();
        waitFor("the third question", () -> find(root, "Balık") != null);
        // No answer: the countdown runs out and the question is passed.
        waitFor("the report", () -> quiz.findViewById(R.id.trueAnswer) != null);

        // One answer is right, and the wrong count of 2 includes the question that was passed.
        assertEquals("1", reportItem(quiz, R.id.trueAnswer));
        assertEquals("2", reportItem(quiz, R.id.wrongAnswer));
        // 100 gold for the one right answer, so the free balance goes from 1000 to 1100.
        assertEquals("100", reportItem(quiz, R.id.earnedScore));
        assertEquals("1.", reportItem(quiz, R.id.grade));
        assertEquals(1100, backend.freeBalance("1001"));
    }

    @Test
    public void leavingMidQuestionStopsTheCountdownAndReturningCountsOnFromWhereItStopped() {
        mainPageQuizCard().performClick();
        // The quiz is built from the started intent instead of being followed, so the test holds
        // its controller and can pause and resume it.
        waitFor("the quiz to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor("the report", () -> sheet() != null);
        click(sheet(), "Hazırım");
        View root = quiz.get().getWindow().getDecorView();
        waitFor("the first question", () -> find(root, "Soğuyana kadar") != null);
        TickerView remaining = quiz.get().findViewById(R.id.textRemainingTime);
        // Five seconds into the countdown, and the value shown then is kept for comparison.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String shown = remaining.getText();

        // While the quiz is paused, 30 idle seconds must not move the countdown.
        quiz.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        quiz.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, remaining.getText());
        // The question is passed when the rest of its time runs out.
        waitFor("the second question", () -> find(root, "12") != null);
    }

    @Test
    public void backAsksOnceThenTheMainPageRefreshesItsCreditsAndAFinishedBookletOpensOnItsReport() {
        View card = mainPageQuizCard();
        QuizActivity quiz = openQuiz(card);
        click(sheet(), "Hazırım");
        answer(quiz, "Soğuyana kadar");
        answer(quiz, "22");
        answer(quiz, "Balık");
        waitFor("the report", () -> quiz.findViewById(R.id.trueAnswer) != null);
        assertEquals("3", reportItem(quiz, R.id.trueAnswer));

        // The first back press only asks, and the second one finishes the quiz.
        quiz.onBackPressed();
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
        TickerView free = main.findViewById(R.id.remainingFreeFortune);
        // The main page still shows the old free credits until it receives the quiz's result.
        assertEquals("1000", free.getText());
        // The quiz's result code is handed to main as an activity result, which triggers the
        // credit refresh.
        shadowOf(main).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), null);
        // Three right answers raise the free credits from 1000 to 1350.
        waitFor("the refreshed credits", () -> "1350".equals(free.getText()));

        // Recorded dialogs are cleared so sheet() cannot find the earlier one.
        ShadowDialog.reset();
        QuizActivity again = openQuiz(card);
        // A finished booklet shows no sheet.
        assertNull(sheet());
        assertEquals("3", reportItem(again, R.id.trueAnswer));
        assertEquals("1.", reportItem(again, R.id.grade));
        assertNotNull(again.getIntent().getStringExtra("booklet"));
        // Reopening the quiz gives the same booklet as before.
        assertEquals(quiz.getIntent().getStringExtra("booklet"), again.getIntent().getStringExtra("booklet"));
    }

    @Test
    public void aReportThatCannotBeReadClosesTheQuiz() {
        mainPageQuizCard().performClick();
        waitFor("the quiz to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Reset between the start and the quiz, so the quiz finds no report it can read and closes
        // with the retry toast.
        backend.reset();
        Activity quiz = follow(main);
        waitFor("the quiz to close", quiz::isFinishing);
        assertEquals("Lütfen daha sonra tekrar deneyin", ShadowToast.getTextOfLatestToast());
    }
}
