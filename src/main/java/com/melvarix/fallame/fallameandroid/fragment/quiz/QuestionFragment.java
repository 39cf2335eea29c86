/*
 * Shows one quiz question from a QuizAskResponse, times it, and sends the player's choice, or a
 * pass when time runs out, to the server. constructViews binds the four answer views and the
 * countdown, registers this fragment as listener on each, and then calls runQuestion, which fills
 * them from the response and starts counting. A tapped answer and a countdown reaching zero both
 * end in onAnswerSelected, which stops the timer, locks the other answers, plays a result sound
 * and, after a good reply, tells the QuestionFragmentListener 1100 ms later. The response must be
 * set before the view is built, since runQuestion reads it straight away.
 */
package com.melvarix.fallame.fallameandroid.fragment.quiz;

import android.media.MediaPlayer;
import android.os.Handler;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.Question;
import com.melvarix.fallame.fallameandroid.api.response.QuizAskResponse;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.FallameBaseFragment;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.melvarix.fallame.fallameandroid.view.QuizAnswer;
import com.melvarix.fallame.fallameandroid.view.QuizCountdown;
import com.melvarix.fallame.fallameandroid.view.QuizQuestion;
import com.melvarix.fallame.fallameandroid.view.QuizScore;
import com.melvarix.fallame.fallameandroid.view.QuizWhichQuestion;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class QuestionFragment extends FallameBaseFragment
        implements QuizAnswer.EventListener,
        QuizCountdown.EventListener {

    /**
     * Read by runQuestion and by onAnswerSelected; setting a new response does not touch the
     * views, so runQuestion has to be called again to show it.
     */
    private QuizAskResponse quizAskResponse;
    QuestionFragmentListener questionFragmentListener;

    // VIEWS
    private QuizWhichQuestion quizWhichQuestion;
    private QuizScore quizScore;
    private QuizQuestion quizQuestion;
    private QuizAnswer answerA, answerB, answerC, answerD;
    private QuizCountdown quizCountDown;

    // TEMP
    private List<QuizAnswer> answerList;
    /**
     * Passed as the first argument of every quizAnswer request this fragment sends.
     */
    private String booklet;
    // Set once the current question's answer or pass is sent, so resuming does not count on.
    private boolean answered;

    //MEDIA
    private MediaPlayer tensionPlayer, truePlayer, wrongPlayer;

    public void setBooklet(String booklet) {
        this.booklet = booklet;
    }

    public void setQuizAskResponse(QuizAskResponse quizAskResponse) {
        this.quizAskResponse = quizAskResponse;
    }

    public void setQuestionFragmentListener(QuestionFragmentListener questionFragmentListener) {
        this.questionFragmentListener = questionFragmentListener;
    }

    /**
     * Only the booklet is set here; the response and the listener come later through their
     * setters.
     */
    public static QuestionFragment newInstance(@NonNull String booklet) {
        QuestionFragment fragment = new QuestionFragment();
        fragment.setBooklet(booklet);
        return fragment;
    }

    @Override
    public void constructViews() {

        // Each create call returns a player that is reused for every question; all three are
        // released when the view is destroyed.
        tensionPlayer = MediaPlayer.create(getContext(), R.raw.tension1);
        truePlayer = MediaPlayer.create(getContext(), R.raw.trueanswer);
        wrongPlayer = MediaPlayer.create(getContext(), R.raw.wronganswer);

        quizWhichQuestion = content.findViewById(R.id.quizWhichQuestion);
        quizScore = content.findViewById(R.id.quizScore);
        quizQuestion = content.findViewById(R.id.quizQuestion);
        answerA = content.findViewById(R.id.answerA);
        answerA.setEventListener(this);
        answerB = content.findViewById(R.id.answerB);
        answerB.setEventListener(this);

        answerC = content.findViewById(R.id.answerC);
        answerC.setEventListener(this);

        answerD = content.findViewById(R.id.answerD);
        answerD.setEventListener(this);

        quizCountDown = content.findViewById(R.id.quizCountDown);
        quizCountDown.setEventListener(this);

        // Kept in A to D order and used only to lock every answer except the chosen one.
        answerList = new ArrayList<>();
        answerList.add(answerA);
        answerList.add(answerB);
        answerList.add(answerC);
        answerList.add(answerD);

        runQuestion();
    }

    public void runQuestion() {
        // Cleared for each new question so that onResume can restart the countdown again.
        answered = false;
        // Any sound left over from the previous question is halted and rewound, so the next start
        // plays from the beginning.
        stopMedia(tensionPlayer);
        stopMedia(truePlayer);
        stopMedia(wrongPlayer);
        // getAnswered counts questions already done, so the shown number is one-based: with 0
        // answered it shows question 1.
        quizWhichQuestion.updateWhichQuestion(quizAskResponse.getAnswered() + 1);
        quizScore.updateScore(quizAskResponse.getScore(), "altın");
        quizQuestion.updateQuestion(quizAskResponse.getQuestion());

        // The question needs at least four answers, or get throws IndexOutOfBoundsException; any
        // answers after the fourth are not shown.
        answerA.update("A", quizAskResponse.getQuestion().getAnswers().get(0));
        answerB.update("B", quizAskResponse.getQuestion().getAnswers().get(1));
        answerC.update("C", quizAskResponse.getQuestion().getAnswers().get(2));
        answerD.update("D", quizAskResponse.getQuestion().getAnswers().get(3));
        answerA.notr();
        answerB.notr();
        answerC.notr();
        answerD.notr();

        // Durations rise by 10 ms from 200 to 230, so the bounce-in ends on A first and on D last.
        YoYo.with(Techniques.BounceIn)
                .duration(200)
                .playOn(answerA);

        YoYo.with(Techniques.BounceIn)
                .duration(210)
                .playOn(answerB);

        YoYo.with(Techniques.BounceIn)
                .duration(220)
                .playOn(answerC);

        YoYo.with(Techniques.BounceIn)
                .duration(230)
                .playOn(answerD);

        // Counting starts from the server's remaining answer time rather than a fixed value; every
        // tick arrives in onRemainingUpdate.
        quizCountDown.startCountingFrom(quizAskResponse.getRemainingAnswerTime());
    }

    @Override
    public void onAnswerSelected(QuizAnswer answer, Question.Answer selectedAnswer) {
        // On a timeout both arguments are null. Stopping the countdown first keeps later ticks
        // from reaching onRemainingUpdate and sending a second answer.
        quizCountDown.stopCounting();
        answered = true;

        // When answer is null, none of the four equals it, so all of them are locked.
        for (QuizAnswer iterAnswer : answerList) {
            if (iterAnswer != answer) {
                iterAnswer.clickable(false);
            }
        }

        stopMedia(tensionPlayer);

        // Sends the chosen answer's code, or "PASS" when selectedAnswer is null.
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .quizAnswer(
                                booklet,
                                quizAskResponse.getQuestion().getCode(),
                                selectedAnswer != null ? selectedAnswer.getCode() : "PASS",
                                response -> {
                                    // Counted as right only when the reply is both ok and correct;
                                    // any other reply, including a failed one, plays the wrong
                                    // sound.
                                    if (response.isOk() && response.isCorrect()) {
                                        truePlayer.start();
                                        if (answer != null) {
                                            answer.correct();
                                        }
                                        GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, response.getEarnedScore() + " altın senin ❤️").show();
                                    } else {
                                        wrongPlayer.start();
                                        if (answer != null) {
                                            answer.incorrect();
                                        }
                                    }

                                    // The listener is told only after an ok reply, 1100 ms later,
                                    // while the result sound and highlight stay on screen; on any
                                    // other reply the fragment stays on this question with its
                                    // answers locked.
                                    if (response.isOk()) {
                                        new Handler().postDelayed(() -> {
                                            questionFragmentListener.onQuestionUpdated(
                                                    response.isSuccess(),
                                                    response.getFailureCode());
                                        }, 1100);
                                    }

                                }));

    }

    @Override
    public void onBackPressed() {
        // Back, stop and pause all silence the tension sound and halt the countdown; onResume
        // restarts the countdown only for an unanswered question.
        super.onBackPressed();
        stopMedia(tensionPlayer);
        quizCountDown.stopCounting();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMedia(tensionPlayer);
        quizCountDown.stopCounting();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopMedia(tensionPlayer);
        quizCountDown.stopCounting();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!answered) {
            quizCountDown.resumeCounting();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The players are created again by constructViews whenever the view is rebuilt.
        tensionPlayer.release();
        truePlayer.release();
        wrongPlayer.release();
    }

    @Override
    public void onRemainingUpdate(long remaining) {
        // Below 100 the tension sound stops, and at 0 or less a pass is sent; from 100 to 10999
        // the tension sound starts once and keeps playing. For example, 5000 starts it if it is
        // silent, while 12000 does nothing.
        if (remaining < 100) {
            stopMedia(tensionPlayer);
            if (remaining <= 0) {
                onAnswerSelected(null, null);
            }
        } else if (remaining < 11000) {
            if (!tensionPlayer.isPlaying()) {
                tensionPlayer.start();
            }
        }
    }

    /**
     * Pauses and rewinds to the start, but only a player that is playing; any other player is left
     * as it is.
     */
    private void stopMedia(MediaPlayer player){
        if(player.isPlaying()){
            player.pause();
            player.seekTo(0);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_question;
    }

    /**
     * Of its three methods, only onQuestionUpdated is called from this class.
     */
    public interface QuestionFragmentListener {
        void onQuestionUpdated(boolean success, String failureCode);
        void onQuestionAnswered(boolean answered);
        void adRequested(String adType);
    }
}
