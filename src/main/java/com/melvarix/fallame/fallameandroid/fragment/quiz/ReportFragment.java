/*
 * Shows the end-of-quiz summary from a QuizReport in four item views, then asks the listener for
 * an ad five seconds later. The booklet, report and listener are set through setters, and
 * constructViews calls showReport once it has bound the views.
 */
package com.melvarix.fallame.fallameandroid.fragment.quiz;

import android.os.Handler;
import android.view.View;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.QuizReport;
import com.melvarix.fallame.fallameandroid.fragment.FallameBaseFragment;
import com.melvarix.fallame.fallameandroid.view.QuizReportItem;

import lombok.NonNull;

public class ReportFragment extends FallameBaseFragment {

    private String booklet;
    private QuizReport quizReport;
    private QuizReportItem trueAnswer, wrongAnswer, earnedScore, grade;
    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setBooklet(String booklet) {
        this.booklet = booklet;
    }

    public void setQuizReport(QuizReport quizReport) {
        this.quizReport = quizReport;
    }

    public static ReportFragment newInstance(@NonNull String booklet) {
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setBooklet(booklet);
        return reportFragment;
    }

    @Override
    public void constructViews() {
        trueAnswer = content.findViewById(R.id.trueAnswer);
        wrongAnswer = content.findViewById(R.id.wrongAnswer);
        earnedScore = content.findViewById(R.id.earnedScore);
        grade = content.findViewById(R.id.grade);
        showReport();
    }

    public void showReport() {
        // Without a report, all four items are hidden and no ad is requested.
        if (quizReport == null) {
            trueAnswer.setVisibility(View.GONE);
            wrongAnswer.setVisibility(View.GONE);
            earnedScore.setVisibility(View.GONE);
            grade.setVisibility(View.GONE);
            return;
        }
        // Each count is turned into text with + "". The grade gets a trailing period, so grade 3
        // shows as "3.".
        trueAnswer.update(quizReport.getCorrectCount() + "", "Doğru");
        wrongAnswer.update(quizReport.getIncorrectCount() + "", "Yanlış");
        earnedScore.update(quizReport.getEarnedScore() + "", "Altın Kazandın");
        grade.update(quizReport.getGrade() + ".", "sıradasın");
        // Runs on a 5000 ms delay with ad type "I"; by then the listener must be set, or the call
        // throws.
        new Handler().postDelayed(() -> {
            eventListener.adRequested("I");
        }, 5000);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_report;
    }

    public interface EventListener {
        void adRequested(String adType);
    }
}
