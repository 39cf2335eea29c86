/*
 * Home screen that wires each tile to a callback on MainFragmentEventListener and, on every
 * resume, refreshes the cards that depend on the server: quiz, watch-and-win, lottery, quote of
 * the day and, for commenters, pending calls. onCreateView looks up every view and sets the static
 * click handlers. onResume then calls updateMajorElements, which reads preference flags and queues
 * asynchronous requests whose callbacks show, hide or fill those views, so views must be found
 * before the first resume. The fragment never navigates by itself; every navigation goes through
 * the listener supplied by newInstance or the setter.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.GetQuoteResponse;
import com.melvarix.fallame.fallameandroid.api.response.LotteryResponse;
import com.melvarix.fallame.fallameandroid.api.response.PendingCallsResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizOfTodayResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizResult;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.melvarix.fallame.fallameandroid.view.LotteryShowcaseView;
import com.melvarix.fallame.fallameandroid.view.PendingCallsView;
import com.melvarix.fallame.fallameandroid.view.QuizAnnouncementView;
import com.melvarix.fallame.fallameandroid.view.QuoteOfTheDayView;
import com.melvarix.fallame.fallameandroid.view.WatchAndWinView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import lombok.NonNull;

public class MainFragment extends BaseFragment {

    /**
     * Host-side navigation hooks. Each tile and card click in this fragment ends in exactly one of
     * these calls.
     */
    public interface MainFragmentEventListener {

        /**
         * The caller argument receives this fragment, and lotteryCode comes from the lottery the
         * showcase view reports as clicked.
         */
        void lotteryRequested(BaseFragment caller, String lotteryCode);

        /**
         * Receives today's QuizResult together with the booklet the user picked in the quiz
         * announcement card.
         */
        void startQuizWithBooklet(QuizResult onTodayResult, String booklet);

        /**
         * Used for both KATINA and TAROT requests; the type argument tells them apart.
         */
        void onKatinaFortuneRequested(FortuneType type);

        void onNewFortuneRequested();

        void onPaymentRequested();

        void onHoroscopeRequested();

        void onYildiznameRequested();

        void onShowFortunesRequested();

        /**
         * Gets the call id of the first pending call from a list fetched at click time.
         */
        void onCallRequested(String callId);

        void onMentalRequested();


    }

    /**
     * Factory that attaches the listener before the fragment is returned, so click handlers built
     * later can reach it.
     */
    public static MainFragment newInstance(MainFragmentEventListener mainFragmentEventListener) {
        MainFragment mainFragment = new MainFragment();
        mainFragment.setMainFragmentEventListener(mainFragmentEventListener);
        return mainFragment;
    }

    public void setMainFragmentEventListener(MainFragmentEventListener mainFragmentEventListener) {
        this.mainFragmentEventListener = mainFragmentEventListener;
    }

    private LotteryShowcaseView lotteryShowcaseView;
    private QuizAnnouncementView quizAnnouncementView;
    private WatchAndWinView watchAndWinView;
    private QuoteOfTheDayView quoteOfTheDayView;
    private Button btnWinCredit;

    private PendingCallsView pendingCallsView;

    private TextView remainingFortune;
    private ConstraintLayout myPendingFortuneLayout;

    private MainFragmentEventListener mainFragmentEventListener;
    private TickerView activePeopleCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once per instance while content stays non-null; the click
        // listeners below are set again on each call.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.main_fragment_layout, container, false);
        }
        btnWinCredit = content.findViewById(R.id.btnWinCredit);

        // This button and the balance area both lead to onPaymentRequested.
        btnWinCredit.setOnClickListener(view -> mainFragmentEventListener.onPaymentRequested());

        // Each fortune tile checks UserManager.isFortuneTypeActive for its own type; an active
        // type forwards to the host, and an inactive one only shows a long toast. Katina and tarot
        // share onKatinaFortuneRequested, while coffee uses onNewFortuneRequested.
        content.findViewById(R.id.newKatinaFortuneLayout).setOnClickListener(view -> {
            if (UserManager.isFortuneTypeActive(getContext(), FortuneType.KATINA))
                mainFragmentEventListener.onKatinaFortuneRequested(FortuneType.KATINA);
            else
                Toast.makeText(getContext(), "Şu an yoğunluk nedeniyle katina aşk falı talebi alamıyoruz. Daha sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
        });

        content.findViewById(R.id.newTarotFortuneLayout).setOnClickListener(view -> {
            if (UserManager.isFortuneTypeActive(getContext(), FortuneType.TAROT))
                mainFragmentEventListener.onKatinaFortuneRequested(FortuneType.TAROT);
            else
                Toast.makeText(getContext(), "Şu an yoğunluk nedeniyle tarot falı talebi alamıyoruz. Daha sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
        });

        content.findViewById(R.id.newFortuneCLayout).setOnClickListener(view -> {
            if (UserManager.isFortuneTypeActive(getContext(), FortuneType.COFFEE))
                mainFragmentEventListener.onNewFortuneRequested();
            else
                Toast.makeText(getContext(), "Şu an yoğunluk nedeniyle kahve falı talebi alamıyoruz. Daha sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
        });

        content.findViewById(R.id.mentalCLayout).setOnClickListener(view -> mainFragmentEventListener.onMentalRequested());

        content.findViewById(R.id.balanceCL).setOnClickListener(view -> {
            if (mainFragmentEventListener != null) {
                mainFragmentEventListener.onPaymentRequested();
            }
        });

        content.findViewById(R.id.horoscopeCLayout).setOnClickListener(view -> {
            if (mainFragmentEventListener != null) {
                mainFragmentEventListener.onHoroscopeRequested();
            }
        });

        // This area opens the fortunes list, the same callback myPendingFortuneLayout uses.
        content.findViewById(R.id.mentalSupportCL).setOnClickListener(view -> {
            if (mainFragmentEventListener != null) {
                mainFragmentEventListener.onShowFortunesRequested();
            }
        });

        content.findViewById(R.id.yildiznameCLayout).setOnClickListener(view -> {
            if (mainFragmentEventListener != null) {
                mainFragmentEventListener.onYildiznameRequested();
            }
        });

        pendingCallsView = content.findViewById(R.id.pendingCallsView);
        // A click does not rely on the count already shown; it fetches the pending calls again and
        // opens only the first one. If the response is not ok or the list is empty, nothing
        // happens.
        pendingCallsView.setOnClickListener(view -> {
            addToRequestQueue(
                    RequestGenerator.builder()
                            .context(getContext())
                            .build()
                            .pendingCalls((PendingCallsResponse response) -> {
                                if (response.isOk()) {
                                    if (response.getPendingCalls().size() > 0) {
                                        mainFragmentEventListener.onCallRequested(response.getPendingCalls().get(0).getCallId());
                                    }
                                }
                            }));
        });

        myPendingFortuneLayout = content.findViewById(R.id.myPendingFortuneLayout);
        // Starts hidden. remainingFortune is looked up inside this layout rather than in the whole
        // content tree.
        myPendingFortuneLayout.setVisibility(View.GONE);
        myPendingFortuneLayout.setOnClickListener(view -> mainFragmentEventListener.onShowFortunesRequested());
        remainingFortune = myPendingFortuneLayout.findViewById(R.id.remainingFortune);

        // The ticker gets the number character list so digit changes roll. It starts at "0" and
        // animates each new value over 3500 ms with an overshoot, aligned to the start.
        activePeopleCount = content.findViewById(R.id.activePeopleCount);
        activePeopleCount.setAnimationInterpolator(new OvershootInterpolator());
        activePeopleCount.setCharacterLists(TickerUtils.provideNumberList());
        activePeopleCount.setText("0");
        activePeopleCount.setAnimationDuration(3500L);
        activePeopleCount.setGravity(Gravity.START);

        lotteryShowcaseView = content.findViewById(R.id.lotteryShowcaseView);
        quizAnnouncementView = content.findViewById(R.id.quizAnnouncementView);

        quoteOfTheDayView = content.findViewById(R.id.quoteView);
        watchAndWinView = content.findViewById(R.id.watchAndWinView);

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume, not only on creation, keeps the server-driven cards current
        // after returning from other screens.
        updateMajorElements();

    }

    private void updateMajorElements() {
        // SHOW_QUIZ defaults to false, so the quiz card can appear only when the flag is
        // explicitly on and the server also returns a quiz; the request is made without animation.
        if (AppPreference.getInstance(getContext()).getBool(PreferenceType.SHOW_QUIZ, false)) {
            prepareForQuiz(true, false);
        } else {
            quizAnnouncementView.setVisibility(View.GONE);
        }

        // WATCH_AND_WIN_ACTIVE defaults to true, so the card is visible unless the flag has been
        // saved as false. A click requests CreditsFragment.watchAndWinAd with false.
        if (AppPreference.getInstance(getContext()).getBool(PreferenceType.WATCH_AND_WIN_ACTIVE, true)) {
            watchAndWinView.setVisibility(View.VISIBLE);
            watchAndWinView.setOnClickListener(view -> requestWatchAndWinAd(CreditsFragment.watchAndWinAd, false));
        } else {
            watchAndWinView.setVisibility(View.GONE);
        }

        // The lottery refresh runs without its fade-in, while the quote refresh passes true.
        prepareForLottery(false);
        prepareForQuoteOfTheDay(true);

        // Pending calls are queried only for commenter users; for everyone else pendingCallsView
        // is never updated here.
        if (UserManager.getInstance(getContext()).isCommenter()) {
            refreshPendingCalls();
        }
    }

    /**
     * Pushes the number of pending calls into the view. A response that is not ok leaves the
     * previously shown count unchanged.
     */
    private void refreshPendingCalls() {
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .pendingCalls((PendingCallsResponse response) -> {
                            if (response.isOk()) {
                                pendingCallsView.update(response.getPendingCalls().size());
                            }
                        }));
    }

    /**
     * The card becomes visible only when the response is ok and carries a QuizResult; in every
     * other case it is hidden. The booklet listener captures that response's result, so a later
     * booklet pick starts the quiz that was announced.
     */
    private void prepareForQuiz(boolean show, boolean animation) {
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .quizOfToday((QuizOfTodayResponse response) -> {
                            if (response.isOk() && response.getQuizResult() != null) {
                                quizAnnouncementView.setVisibility(View.VISIBLE);
                                quizAnnouncementView.setEventListener(booklet -> mainFragmentEventListener.startQuizWithBooklet(response.getQuizResult(), booklet));
                                quizAnnouncementView.update(response.getQuizResult(), animation);

                            } else {
                                quizAnnouncementView.setVisibility(View.GONE);
                            }
                        }));
    }

    /**
     * Fetches the quote, fills the inline card and may open a one-time bottom sheet. A vote from
     * either place re-runs this method with animate false, which refreshes the card and then shows
     * a thank-you toast.
     */
    public void prepareForQuoteOfTheDay(boolean animate) {
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .getQuote((GetQuoteResponse response) -> {
                            // The callback continues only if the fragment is not being removed and
                            // the activity is either null or not finishing. Any exception in the
                            // block is swallowed, so a failure leaves the card as it was.
                            if (!isRemoving() && (getActivity() == null || (!getActivity().isFinishing()))) {
                                try {
                                    if (response.isOk()) {
                                        quoteOfTheDayView.render(response.getQuote());
                                        quoteOfTheDayView.setEventListener((quote, vote) -> addToRequestQueue(
                                                RequestGenerator.builder()
                                                        .context(getContext())
                                                        .build()
                                                        .voteQuote(quote.getCode(), vote, voteQuoteResponse -> {
                                                            prepareForQuoteOfTheDay(false);
                                                            GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Teşekkürler!").show();
                                                        })
                                        ));
                                        quoteOfTheDayView.setVisibility(View.VISIBLE);

                                        // The popup needs SHOW_QOD_POPUP set to true and a quote
                                        // code different from the last one shown. Example: stored
                                        // "A", today "B" gives a popup and saves "B"; the next
                                        // resume still gets "B", so no popup.
                                        if (AppPreference.getInstance(getContext()).getBool(PreferenceType.SHOW_QOD_POPUP, false)) {
                                            if (!AppPreference.getInstance(getContext()).getStr(PreferenceType.LAST_SHOWN_QUOTE_OF_DAY, "")
                                                    .equals(response.getQuote().getCode())) {
                                                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.MyBottomSheetDialogTheme);
                                                bottomSheetDialog.setCancelable(true);
                                                // Inflated without a parent and given a transparent
                                                // background, because the bottom sheet supplies the
                                                // container and its own theme.
                                                View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_quote_of_day, null);
                                                dialogView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                                dialogView.findViewById(R.id.btnClose).setOnClickListener(btn -> {
                                                    bottomSheetDialog.dismiss();
                                                });
                                                ((QuoteOfTheDayView) dialogView.findViewById(R.id.quoteViewBottomSheet)).render(response.getQuote());
                                                ((QuoteOfTheDayView) dialogView.findViewById(R.id.quoteViewBottomSheet)).setEventListener((quote, vote) -> addToRequestQueue(
                                                        RequestGenerator.builder()
                                                                .context(getContext())
                                                                .build()
                                                                .voteQuote(quote.getCode(), vote, voteQuoteResponse -> {
                                                                    // A vote from the sheet refreshes the inline card,
                                                                    // shows the toast and then closes the sheet.
                                                                    prepareForQuoteOfTheDay(false);
                                                                    GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Teşekkürler!").show();
                                                                    bottomSheetDialog.dismiss();
                                                                })
                                                ));

                                                bottomSheetDialog.setContentView(dialogView);
                                                bottomSheetDialog.show();
                                                // The code is saved only after show(), so a failure
                                                // before this point leaves the popup eligible again
                                                // on the next refresh.
                                                AppPreference.getInstance(getContext()).save(PreferenceType.LAST_SHOWN_QUOTE_OF_DAY, response.getQuote().getCode());
                                            }
                                        }
                                    } else {
                                        // A response that is not ok hides the card instead of
                                        // showing stale content.
                                        quoteOfTheDayView.setVisibility(View.GONE);
                                    }
                                } catch (Exception ignorable) {
                                }
                            }
                        }));
    }

    /**
     * Asks the server about the fixed lottery key "phase_1_lottery" and shows only the first open
     * lottery. It uses getActivity() as the request context, where the other requests use
     * getContext().
     */
    public void prepareForLottery(boolean animate) {
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getActivity())
                        .build()
                        .learnLotteryExistence("phase_1_lottery", (LotteryResponse response) -> {
                            if (!isRemoving() && (getActivity() == null || (!getActivity().isFinishing()))) {
                                try {
                                    // A null or empty list of open lotteries hides the showcase,
                                    // just as a response that is not ok does.
                                    if (response.isOk() && response.getOpenLotteries() != null && response.getOpenLotteries().size() > 0) {
                                        lotteryShowcaseView.update(response.getOpenLotteries().get(0));
                                        lotteryShowcaseView.setVisibility(View.VISIBLE);

                                        if (animate) {
                                            // A failure while loading or starting the fade-in is
                                            // recorded in Crashlytics and does not stop the
                                            // update, so the click listener below is still set.
                                            try {
                                                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                                                lotteryShowcaseView.startAnimation(fadeInAnimation);
                                            } catch (Exception e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }

                                        // Forwards this fragment as the caller with the clicked
                                        // lottery's code.
                                        lotteryShowcaseView.setEventListener(lottery -> mainFragmentEventListener.lotteryRequested(this, lottery.getCode()));

                                    } else {
                                        lotteryShowcaseView.setVisibility(View.GONE);
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }


}
