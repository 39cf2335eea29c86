/*
 * Credit bar screen that shows free and paid balances in animated tickers. It routes menu, logo
 * and credit taps to the host listener and runs a watch-and-win rewarded ad. Balances are fetched
 * by refresh, which runs on resume and before each routed tap. The ad lives in a static field,
 * created and loaded in onCreateView and loaded again when closed. onAttach requires the host to
 * implement OnCompleteListener, and CreditsFragmentEventListener too when no listener was set;
 * window focus changes call onComplete.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.utils.SpotlightSequence;

public class CreditsFragment extends BaseFragment {


    private TickerView remainingFreeFortune;
    private TickerView remainingPaidFortune;
    private ConstraintLayout clRemainingDuration;
    private TextView tvClickAndWin;
    private TextView dcrhTextView;
    private TextView dcrmTextView;
    private TextView dcrsTextView;
    private ConstraintLayout winCreditCl;
    private ConstraintLayout creditPLayout;
    private ImageView imgMiddleLogo;
    /**
     * Static, so one ad object is shared by all instances, and each onCreateView replaces it.
     */
    public static RewardedVideoAd watchAndWinAd;
    private CreditsFragmentEventListener eventListener;

    public interface CreditsFragmentEventListener {

        void onToggleMenu();

        void onMainPageRequested();

        void onPaymentRequested();
    }


    public void setEventListener(CreditsFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The listener lives only in a field; a recreated fragment takes it from the host in onAttach.
     */
    public static CreditsFragment newInstance(@NonNull CreditsFragmentEventListener eventListener) {
        CreditsFragment creditsFragment = new CreditsFragment();
        creditsFragment.setEventListener(eventListener);
        return creditsFragment;
    }

    private CountDownTimer countDownTimer;

    public ConstraintLayout getCreditPLayout() {
        return creditPLayout;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {

        // Only inflation is skipped on reuse; view lookups, tickers, click listeners and the ad
        // are set up again on every call.
        if (content == null) {
            content = (ViewGroup) layoutInflater.inflate(R.layout.credits_fragment_layout,
                    viewGroup,
                    false);
        }


        winCreditCl = content.findViewById(R.id.winCreditCl);
        clRemainingDuration = content.findViewById(R.id.clRemainingDuration);
        dcrhTextView = content.findViewById(R.id.dcrhTextView);
        dcrmTextView = content.findViewById(R.id.dcrmTextView);
        dcrsTextView = content.findViewById(R.id.dcrsTextView);
        tvClickAndWin = content.findViewById(R.id.tvClickAndWin);
        creditPLayout = content.findViewById(R.id.creditPLayout);
        imgMiddleLogo = content.findViewById(R.id.imgMiddleLogo);

        remainingFreeFortune = content.findViewById(R.id.remainingFreeFortune);
        remainingFreeFortune.setAnimationInterpolator(new OvershootInterpolator());
        // The numeric character list lets each digit roll separately, over 1000 ms with an
        // overshoot.
        remainingFreeFortune.setCharacterLists(TickerUtils.provideNumberList());
        remainingFreeFortune.setAnimationDuration(1000);
        remainingFreeFortune.setGravity(Gravity.START);

        remainingPaidFortune = content.findViewById(R.id.remainingPaidFortune);
        remainingPaidFortune.setAnimationInterpolator(new OvershootInterpolator());
        remainingPaidFortune.setCharacterLists(TickerUtils.provideNumberList());
        remainingPaidFortune.setAnimationDuration(1000);
        remainingPaidFortune.setGravity(Gravity.START);


        ImageView menuImage = content.findViewById(R.id.menuImage);
        menuImage.setOnClickListener(e -> {
            eventListener.onToggleMenu();
        });

        imgMiddleLogo.setOnClickListener(e -> {
            // Refreshes balances before handing control to the host.
            refresh();
            eventListener.onMainPageRequested();
        });

        content.findViewById(R.id.creditCLayout)
                .setOnClickListener(e -> {
                    refresh();
                    eventListener.onPaymentRequested();
                });

        content.findViewById(R.id.creditPLayout)
                .setOnClickListener(e -> {
                    refresh();
                    eventListener.onPaymentRequested();
                });

        // The only callback with behaviour is onRewardedVideoAdClosed; the rest are empty.
        watchAndWinAd = AdRequestFactory.createRewardedAd(getContext(), new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next ad after one closes, so a later tap can find one ready.
                if (watchAndWinAd != null) {
                    AdRequestFactory.loadAd(getContext(), AdRequestFactory.AdUnits.WATCH_AND_WIN_REWARDED, watchAndWinAd);
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Starts the first load at once, so the ad may be ready by the first tap.
        AdRequestFactory.loadAd(getContext(), AdRequestFactory.AdUnits.WATCH_AND_WIN_REWARDED, watchAndWinAd);

        content.findViewById(R.id.creditADLayout)
                .setOnClickListener(e -> wawAdClicked());

        // Defaults to true, so the watch-and-win area shows unless the preference is saved as
        // false.
        if (AppPreference.getInstance(getContext()).getBool(PreferenceType.WATCH_AND_WIN_ACTIVE, true)) {
            content.findViewById(R.id.creditADLayout).setVisibility(View.VISIBLE);

        } else {
            content.findViewById(R.id.creditADLayout).setVisibility(View.GONE);
        }


        // Every focus change, gained or lost, calls onComplete; mListener is set in onAttach,
        // which runs before onCreateView.
        content.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> mListener.onComplete());
        return content;
    }

    private void wawAdClicked() {
        showSnackOnTop("Ödül bulmaya çalışıyorum...", R.color.green, R.color.white, 1500);
        // Only the GOOGLE provider leads to an ad request; any other value shows the snackbar
        // alone.
        switch (AdRequestFactory.adProvider(this.getActivity(), PreferenceType.AD_WAW_PROVIDER)) {
            case GOOGLE:
                // Not forced, so the server permission check runs before the ad is shown.
                super.requestWatchAndWinAd(watchAndWinAd, false);
                break;
        }
    }

    /**
     * Public entry so the host can start the same flow as tapping the ad area.
     */
    public void wawRequest() {
        wawAdClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // Any exception from the preference read or the visibility change is recorded to
        // Crashlytics, and the balance request is still sent.
        try {
            // Defaults to false, so the daily credit area stays hidden until the preference is
            // saved as true.
            if (AppPreference.getInstance(getContext()).getBool(PreferenceType.DAILY_CREDIT_ACTIVE, false)) {
                winCreditCl.setVisibility(View.VISIBLE);
            } else {
                winCreditCl.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Runs asynchronously; when the response is not ok, the tickers keep their previous text.
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .getCustomerInfo(response -> {
                            if (response.isOk()) {
                                remainingFreeFortune.setText(response.getCustomer().getBalance().getAvailableFreeString());
                                remainingPaidFortune.setText(response.getCustomer().getBalance().getAvailablePaidString());
                            }
                        }));
    }

    /**
     * Shows the spotlights one after another in the order added, each with its own string id.
     * Needs content from onCreateView.
     */
    public void showSpotlights(@NonNull final Activity activity) {
        SpotlightSequence.getInstance(activity, globalSpotlightConfig())
                .addSpotlight(creditPLayout,
                        R.string.spotlightTitlePaid,
                        R.string.spotlightDescriptionPaid,
                        "FALCIK")
                .addSpotlight(content.findViewById(R.id.creditCLayout),
                        R.string.spotlightTitleFree,
                        R.string.spotlightDescriptionFree,
                        "ALTIN")
                .addSpotlight(content.findViewById(R.id.creditADLayout),
                        R.string.spotlightTitleWatchAndWin,
                        R.string.spotlightDescriptionWatchAndWin,
                        "WAW")
                .addSpotlight(content.findViewById(R.id.menuImage),
                        R.string.spotlightTitleMenu,
                        R.string.spotlightDescriptionMenu,
                        "MENU")
                .startSequence();

    }


    /**
     * Builds the shared look for the spotlight sequence: 400 ms animations, heading 32 and
     * subheading 16 in size, dismissed by a touch or by back, with no click passed to the target.
     */
    public SpotlightConfig globalSpotlightConfig() {
        SpotlightConfig config = new SpotlightConfig();
        config.setIntroAnimationDuration(400);
        config.setRevealAnimationEnabled(true);
        config.setPerformClick(false);
        config.setFadingTextDuration(400);
        config.setHeadingTvColor(Color.parseColor("#eb273f"));
        config.setHeadingTvSize(32);
        config.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        config.setSubHeadingTvSize(16);
        config.setMaskColor(Color.parseColor("#dc000000"));
        config.setLineAnimationDuration(400);
        config.setLineAndArcColor(Color.parseColor("#eb273f"));
        config.setDismissOnTouch(true);
        config.setDismissOnBackpress(true);

        return config;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the host that lacks the interface.
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
        // A fragment the system recreates has no listener set; the host activity is it.
        if (eventListener == null) {
            eventListener = (CreditsFragmentEventListener) context;
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Set in onAttach and used by the window focus listener.
     */
    private OnCompleteListener mListener;
}
