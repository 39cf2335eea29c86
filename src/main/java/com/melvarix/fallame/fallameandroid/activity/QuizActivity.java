/*
 * Runs one quiz session for the booklet named in the launching intent, switching a single frame
 * between a question fragment and a report fragment. Each server call is queued through
 * addToRequestQueue and answered by one of the two onResult overloads. The quizOfReport reply
 * decides whether to show the report or offer a start sheet, and the quizAsk reply delivers the
 * next question. The fragments call back through the listener methods, which loop into another
 * quizAsk or back to the report check until the server reports the quiz has ended. Interstitial
 * and rewarded ads are shown from the same flow.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.listener.QuizAskListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizReportListener;
import com.melvarix.fallame.fallameandroid.api.response.QuizAskResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizReport;
import com.melvarix.fallame.fallameandroid.api.response.QuizReportResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizResult;
import com.melvarix.fallame.fallameandroid.enums.ActivityResultCode;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.quiz.QuestionFragment;
import com.melvarix.fallame.fallameandroid.fragment.quiz.ReportFragment;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.Objects;

public class QuizActivity extends BaseActivity implements QuizReportListener, QuizAskListener, QuestionFragment.QuestionFragmentListener, ReportFragment.EventListener {
    /**
     * Booklet key from the intent. It is passed to both fragments and to every request, so it must
     * be read before reportCheck runs.
     */
    private String booklet;
    /**
     * Used only for its HTML description in the start sheet.
     */
    private QuizResult quizResult;

    private TextView textViewLoading;

    private FragmentManager fragmentManager;
    private QuestionFragment questionFragment;
    private ReportFragment reportFragment;

    private BottomSheetDialog mBottomSheetDialog;
    private View bottomSheetView;

    /**
     * Counts back presses and is never reset. After the first warning, any later back press
     * finishes the activity, however much time has passed.
     */
    private int backCount = 0;

    /**
     * Loaded once in setActivityItems. adRequested checks isLoaded before showing it and otherwise
     * falls back to an interstitial.
     */
    private RewardedAd rewardedAd;

    /**
     * The fragments and their listeners are wired before reportCheck fires, because its reply may
     * at once show a fragment or start the first question. The rewarded ad starts loading
     * afterwards, so it may not be ready yet if the report branch asks for it.
     */
    @Override
    protected void setActivityItems() {
        fragmentManager = getSupportFragmentManager();
        textViewLoading = findViewById(R.id.textViewLoading);
        // An infinite repeat keeps the loading text animating for as long as the view lives.
        YoYo.with(Techniques.Tada).repeat(YoYo.INFINITE).playOn(textViewLoading);
        booklet = getIntent().getStringExtra("booklet");
        quizResult = (QuizResult) getIntent().getSerializableExtra("quizResult");
        questionFragment = QuestionFragment.newInstance(booklet);
        questionFragment.setQuestionFragmentListener(this);
        reportFragment = ReportFragment.newInstance(booklet);
        reportFragment.setEventListener(this);
        reportCheck();
        prepareRewardAd();
    }

    private void prepareRewardAd() {
        rewardedAd = createAndLoadRewardedAd(this, AdRequestFactory.AdUnits.R_QUIZ);
    }

    private void reportCheck() {
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext())
                .build().quizOfReport(booklet, this::onResult));
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_quiz;
    }

    /**
     * Fixes the container to quizFrameLayout and passes BaseActivity's boolean back. Callers treat
     * false as the cue to refresh the fragment's content themselves.
     */
    private boolean showFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        Objects.requireNonNull(fragment, "fragment is marked non-null but is null");
        return super.showFragment(fragmentManager, R.id.quizFrameLayout, fragment, addToBackStack);
    }

    /**
     * Handles the quizOfReport reply. A failed or empty reply shows a warning and finishes. When
     * isAvailable() is false, a rewarded ad is requested and the report is shown. When it is true,
     * a start sheet asks the user whether to begin.
     */
    @Override
    public void onResult(QuizReportResponse quizReportResponse) {
        if (!quizReportResponse.isOk() || quizReportResponse.getReport() == null) {
            GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING, "Lütfen daha sonra tekrar deneyin").show();
            finish();
        } else {
            if (!quizReportResponse.getReport().isAvailable()) {
                adRequested("R");
                showReport(quizReportResponse.getReport());
            } else {
                mBottomSheetDialog = new BottomSheetDialog(QuizActivity.this);
                // With the sheet not cancellable, neither back nor an outside tap closes it, so
                // the user must press one of its two buttons.
                mBottomSheetDialog.setCancelable(false);
                bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_quiz, null);
                // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N).
                // Older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((TextView) bottomSheetView.findViewById(R.id.tvDescQuiz)).setText(Html.fromHtml(quizResult.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ((TextView) bottomSheetView.findViewById(R.id.tvDescQuiz)).setText(Html.fromHtml(quizResult.getDescription()));
                }
                // Starting sends the first quizAsk, then dismisses the sheet.
                bottomSheetView.findViewById(R.id.btnQuizReady).setOnClickListener(view -> {
                    GenericUtil.showToasty(getApplicationContext(), ToastyType.SUCCESS, "Başlıyoruz!").show();
                    nextQuestion();
                    mBottomSheetDialog.dismiss();
                });
                // Declining finishes with the OK result code, the same result as leaving by
                // pressing back twice.
                bottomSheetView.findViewById(R.id.btnQuizNotReady).setOnClickListener(view -> {
                    GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING, "Bekliyorum!").show();
                    finishWithResult(ActivityResultCode.OK);
                });
                mBottomSheetDialog.setContentView(bottomSheetView);
                mBottomSheetDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: the first press sees 0 < 1, warns and sets backCount to 1. The second press
        // sees 1 < 1 as false and finishes.
        if (backCount < 1) {
            GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING, "Bir kez daha basın.").show();
            backCount++;
        } else {
            finishWithResult(ActivityResultCode.OK);
        }
    }

    /**
     * Handles each quizAsk reply, whether it comes from the start button or from a fragment
     * callback.
     */
    @Override
    public void onResult(QuizAskResponse quizAskResponse) {
        if (!quizAskResponse.isOk() || quizAskResponse.getQuestion() == null) {
            // The subcodes CLOSED, END_OF_QUESTIONS and TERMINATED mark a normal end, which loops
            // back to reportCheck so the report branch takes over. Any other failure, including
            // one with no error object, only shows an error toast and leaves the screen as it is.
            if (quizAskResponse.getError() != null &&
                    Arrays.asList("CLOSED", "END_OF_QUESTIONS", "TERMINATED").contains(quizAskResponse.getError().getSubCode())) {
                GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING, "Yarışma tamamlandı").show();
                reportCheck();
            } else {
                GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR, "Teknik problem yaşandı. Bize ulaşın.").show();
            }
        } else {
            // The response reaches the fragment before showFragment, so it is already in place
            // when the fragment displays. If showFragment returns false, runQuestion applies it
            // directly.
            this.questionFragment.setQuizAskResponse(quizAskResponse);
            if (!showFragment(this.questionFragment, false)) {
                this.questionFragment.runQuestion();
            }
        }

    }

    private void showReport(QuizReport quizReport) {
        // Same pattern as for questions: set the data first, and call showReport directly only
        // when showFragment returns false.
        this.reportFragment.setQuizReport(quizReport);
        if (!showFragment(this.reportFragment, false)) {
            reportFragment.showReport();
        }
    }

    private void nextQuestion() {
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext())
                .build().quizAsk(booklet, this::onResult));
    }

    /**
     * Whether the answer was correct is not used here. Every answer simply requests the next
     * question.
     */
    @Override
    public void onQuestionAnswered(boolean isCorrect) {
        nextQuestion();
    }

    /**
     * available chooses between another question and the report check. message is not used here.
     */
    @Override
    public void onQuestionUpdated(boolean available, String message) {
        if (available) {
            nextQuestion();
        } else {
            reportCheck();
        }
    }

    /**
     * Chooses an ad by type code. "I" shows an interstitial, "R" shows the rewarded ad when it is
     * loaded, and anything else, null included, falls back to "I". Recursion is at most two levels
     * deep: "R" with no ad loaded calls adRequested("I") once.
     */
    @Override
    public void adRequested(String adType) {
        if ("I".equals(adType)) {
            runInterstitialGoogleAd(this, AdRequestFactory.AdUnits.I_QUIZ);
        } else if ("R".equals(adType)) {
            if (rewardedAd.isLoaded()) {
                // Every callback is empty, so the activity takes no action when the ad opens,
                // closes, grants a reward or fails to show.
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {

                    }

                    @Override
                    public void onRewardedAdClosed() {
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                    }
                };
                rewardedAd.show(this, adCallback);
            } else {
                adRequested("I");
            }
        } else {
            adRequested("I");
        }
    }

    public interface EventListener {
    }
}
