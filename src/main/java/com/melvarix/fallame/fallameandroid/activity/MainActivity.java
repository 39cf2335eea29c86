/*
 * Hosts the main screen: a drawer-based activity that swaps content fragments into the dashboard
 * frame and handles their events, turning each callback into navigation, a queued network request
 * or a dialog. Requests are built with RequestGenerator and passed to addToRequestQueue, and each
 * response callback picks the next fragment, dialog or toast. Shared state is mostly AppPreference
 * flags that make some dialogs appear once or until dismissed for good, plus the credits fragment
 * in the drawer header and two preloaded rewarded ads. The fragment manager, drawer views and
 * credits fragment are assigned only in setActivityItems, so code that reaches them before that
 * call would find them null.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.youkai.simpleratingview.SimpleRatingView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.listener.BaseResultListener;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.api.response.FortuneSummary;
import com.melvarix.fallame.fallameandroid.api.response.GetCallResponse;
import com.melvarix.fallame.fallameandroid.api.response.KatinaCard;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansion;
import com.melvarix.fallame.fallameandroid.api.response.LotteryInfoResponse;
import com.melvarix.fallame.fallameandroid.api.response.LotteryJoinResponse;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.api.response.QuizResult;
import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;
import com.melvarix.fallame.fallameandroid.api.response.SettingsResponse;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ActivityRequestCode;
import com.melvarix.fallame.fallameandroid.enums.ActivityResultCode;
import com.melvarix.fallame.fallameandroid.enums.CallStopReasonCode;
import com.melvarix.fallame.fallameandroid.enums.FortuneOperationType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.melvarix.fallame.fallameandroid.fragment.ChooseFortuneTypeFragment;
import com.melvarix.fallame.fallameandroid.fragment.ChooseOfferTypeFragment;
import com.melvarix.fallame.fallameandroid.fragment.CreditsFragment;
import com.melvarix.fallame.fallameandroid.fragment.HoroscopeFragment;
import com.melvarix.fallame.fallameandroid.fragment.MainFragment;
import com.melvarix.fallame.fallameandroid.fragment.MyFortunesFragment;
import com.melvarix.fallame.fallameandroid.fragment.PaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.QuickPaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.SendFortuneFragment;
import com.melvarix.fallame.fallameandroid.fragment.ShowMyFortuneFragment;
import com.melvarix.fallame.fallameandroid.fragment.WebViewFragment;
import com.melvarix.fallame.fallameandroid.fragment.katina.KatinaCardsFragment;
import com.melvarix.fallame.fallameandroid.fragment.katina.KatinaExpansionFragment;
import com.melvarix.fallame.fallameandroid.fragment.katina.KatinaPersonalDataFragment;
import com.melvarix.fallame.fallameandroid.fragment.yildizname.YildiznamePersonalDataFragment;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shreyaspatil.MaterialDialog.AbstractDialog;
import com.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import com.shreyaspatil.MaterialDialog.MaterialDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the listener interfaces of the fragments it hosts, so fragments created with
 * newInstance(this) report user actions here rather than navigating on their own.
 */
public class MainActivity extends BaseActivity implements MainFragment.MainFragmentEventListener,
                                                          CreditsFragment.CreditsFragmentEventListener,
                                                          CreditsFragment.OnCompleteListener,
                                                          SendFortuneFragment.SendFortuneFragmentEventListener,
                                                          MyFortunesFragment.MyFortunesFragmentEventListener,
                                                          ShowMyFortuneFragment.ShowMyFortuneFragmentEventListener,
                                                          PaymentFragment.PaymentFragmentEventListener,
                                                          ChooseFortuneTypeFragment.ChooseFortuneTypeEventListener,
                                                          HoroscopeFragment.HoroscopeFragmentEventListener,
                                                          ChooseOfferTypeFragment.ChooseOfferTypeListener,
                                                          KatinaExpansionFragment.OnFragmentInteractionListener,
                                                          KatinaCardsFragment.OnFragmentInteractionListener,
                                                          KatinaPersonalDataFragment.OnFragmentInteractionListener,
                                                          YildiznamePersonalDataFragment.OnFragmentInteractionListener,
                                                          WebViewFragment.EventListener {
    // Support fragment manager, cached in setActivityItems and used by showFragment for every swap
    // into the dashboard frame.
    private FragmentManager fragmentManager;
    // Drawer that opens from the END edge; onBackPressed, onToggleMenu and the menu items all
    // check or close that edge.
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView menuMainPage, menuMyFortunes, navMenuUserId, menuLiveSupport, menuInstagramSupport, menuNewCredit;
    private ImageView menuWhatsappImage, menuInstagramImage;
    private TextView menuExit, menuCommenterSupport, menuNewFortune, menuAdFree;
    // Lives in the drawer header frame rather than the dashboard, so it survives dashboard
    // fragment swaps and is the target of every credit refresh.
    private CreditsFragment creditsFragment;

    // Package-private, unlike the other ad field; loaded once in setActivityItems and shown after
    // a successful lottery join when it has finished loading.
    RewardedAd lotteryRewardedAd;
    // Loaded in setActivityItems and shown one second after a fortune is created without a call,
    // with an interstitial used instead while it is still loading.
    private RewardedAd newFortuneRewardedAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The initialization callback is empty; ads are requested later regardless of when
        // initialization finishes.
        MobileAds.initialize(this, initializationStatus -> {
        });


        // The first MainFragment is not added to the back stack, so pressing back on the home page
        // falls through to the activity's default back handling.
        showFragment(MainFragment.newInstance(this), false);

        try {
            // The busy notice appears only while VOLUME_SHOWN is unset and the stored VOLUME_RATE
            // is at least 50; VOLUME_SHOWN is saved right after show(), so it appears at most once
            // until that flag is cleared elsewhere.
            if (!AppPreference.getInstance(this).getBool(PreferenceType.VOLUME_SHOWN, false) && AppPreference.getInstance(this).getInt(PreferenceType.VOLUME_RATE, 0) >= 50){
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Fallame Yoğun");
                builder.setMessage(AppPreference.getInstance(this).getStr(PreferenceType.VOLUME_RATE_DESC, "Fallame şu an yoğunlukla mücadele etmektedir."));
                builder.setIcon(R.drawable.ic_confused);
                builder.setPositiveButton("Tamam", (DialogInterface di, int which) -> di.dismiss());
                builder.show();
                AppPreference.getInstance(this).save(PreferenceType.VOLUME_SHOWN, true);
            }
        } catch (Exception ex){
            // A failure building the notice is recorded and swallowed, so startup continues to the
            // rating prompt and announcement.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


        // The rating prompt and the startup interstitial are mutually exclusive: the prompt runs
        // only when CHECK_ASK_FIVE_STAR (default true) and ASK_FIVE_STAR (default false) are both
        // true, otherwise the interstitial runs.
        if (AppPreference.getInstance(this).getBool(PreferenceType.CHECK_ASK_FIVE_STAR, Boolean.TRUE) && AppPreference.getInstance(this).getBool(PreferenceType.ASK_FIVE_STAR, Boolean.FALSE)){
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .setTitle("Hediye altın ister misin?")
                    .setAnimation(R.raw.gold_anim)
                    .setMessage("Sadece Fallame'yi puanlaman yeterli. Ardından bolca altın hediyen gelecek.")
                    .setPositiveButton("İstiyorum", (di, which) -> {
                        di.dismiss();
                        startVoteRewardProcess();
                    })
                    .setNegativeButton("Tekrar Sorma", (di, which) -> {
                        // Turning off CHECK_ASK_FIVE_STAR stops this prompt for good, because the
                        // first half of the condition above then fails on every later start.
                        AppPreference.getInstance(this).save(PreferenceType.CHECK_ASK_FIVE_STAR, false);
                        di.dismiss();
                    })
                    .build();
            // Both branches wait 5000 ms before showing anything; show() is wrapped so an
            // exception at that point is recorded instead of crashing the app.
            new Handler().postDelayed(() -> {
                try {
                    dialog.show();
                }catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }, 5000);
        }
        else {
            new Handler().postDelayed(() -> {
                try {
                    runInterstitialGoogleAd(this, AdRequestFactory.AdUnits.INTERSTITIAL_MAIN);
                }catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }, 5000);
        }

        // Runs right away, before the delayed prompt or interstitial fires.
        showAnnouncement();
    }

    // Shows a bottom sheet only when ANNOUNCE_ACTIVE is set, the announcement code is non-empty
    // and differs from LAST_SHOWN_ANNOUNCE, and the description is non-empty; any failed check
    // returns silently.
    private void showAnnouncement(){
        if (AppPreference.getInstance(this).getBool(PreferenceType.ANNOUNCE_ACTIVE, false)){
            final String announceCode = AppPreference.getInstance(this).getStr(PreferenceType.ANNOUNCE_CODE, "");
            if (StringUtils.isEmpty(announceCode))
                return;
            // Comparing codes, not texts, means a new announcement needs a new code; reusing the
            // last shown code hides it even if the description changed.
            if (AppPreference.getInstance(this).getStr(PreferenceType.LAST_SHOWN_ANNOUNCE, "").equals(announceCode)) {
                return;
            }
            final String announceDesc = AppPreference.getInstance(this).getStr(PreferenceType.ANNOUNCE_DESC, "");
            if (StringUtils.isEmpty(announceDesc)){
                return;
            }
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.MyBottomSheetDialogTheme);
            bottomSheetDialog.setCancelable(true);
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_announcement, null);

            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            TextView tvDescription = view.findViewById(R.id.tvAnnouncementDesc);
            // Html.fromHtml with a flags argument exists only from API 24 (N); older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.setText(Html.fromHtml(announceDesc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvDescription.setText(Html.fromHtml(announceDesc));
            }
            // LinkMovementMethod makes links inside the HTML description clickable.
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            Button btnOk = view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(v -> bottomSheetDialog.dismiss());
            // The code is stored as shown before the sheet is displayed, so the announcement
            // counts as seen even if the user never taps OK.
            AppPreference.getInstance(this).save(PreferenceType.LAST_SHOWN_ANNOUNCE, announceCode);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
        }
    }

    // Chains three steps: an explanation dialog, the Play in-app review flow, then a self-report
    // dialog. The review API does not tell the app whether the user actually rated, so the reward
    // depends on the user's own answer in the last dialog.
    private void startVoteRewardProcess(){
        new MaterialDialog.Builder(this)
                .setTitle("Hediye altın ister misin?")
                .setAnimation(R.raw.gold_anim)
                .setMessage("Kurallar basit,\n\n- 5 Puan Vermek\n- Yorum yazmak.\n\nHemen sonrasında altınlar hesabına yüklenecek.")
                .setPositiveButton("Anlaştık", (di, which) -> {
                    di.dismiss();
                    final ReviewManager reviewManager = ReviewManagerFactory.create(getApplicationContext());
                    // requestReviewFlow runs asynchronously; launchReviewFlow needs the ReviewInfo
                    // it yields, so it is called only from the success branch.
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            // The completion listener fires whether or not the review UI was shown
                            // or used, so the confirmation dialog always follows a successful
                            // request.
                            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(reviewTask -> new MaterialDialog.Builder(this)
                                    .setTitle("Puanlamayı yaptın mı?")
                                    .setAnimation(R.raw.warning_anim_2)
                                    .setMessage("Fallame'ye 5 Puan verip Yorum yaptın mı? (Hatalı bilgi verenler uygulamadan silinecektir)")
                                    .setPositiveButton("Yaptım", new AbstractDialog.OnClickListener() {
                                        @Override
                                        public void onClick(com.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                            // The reward request is sent under the key
                                            // PLAY_STORE_VOTE, and the confirmation dialog closes
                                            // only when the response arrives.
                                            addToRequestQueue(RequestGenerator.builder().context(MainActivity.this).build()
                                                    .addReward("PLAY_STORE_VOTE", (BaseResponse response) -> {
                                                        dialogInterface.dismiss();
                                                        if (!response.isOk()){
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                                            builder.setTitle("Ödül Verilmedi");
                                                            builder.setCancelable(false);
                                                            // With a server error the message is the description
                                                            // followed by the code in parentheses, e.g. a
                                                            // description and code 42 give "...(42)"; with no
                                                            // error object a fixed support hint is shown.
                                                            builder.setMessage(response.getError() != null ? (response.getError().getDesc() + "(" + response.getError().getCode() + ")") : "Ödül için bize whatsapp ya da instagram üzerinden başvurunuz!");
                                                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                            builder.setPositiveButton("Tamam", (DialogInterface di, int i) -> {
                                                                di.dismiss();
                                                            });
                                                            builder.show();
                                                        }
                                                        // Credits are refreshed and the prompt disabled
                                                        // whether or not the reward succeeded, so a rejected
                                                        // claim is not offered again.
                                                        requestCreditsRefresh();
                                                        AppPreference.getInstance(MainActivity.this).save(PreferenceType.CHECK_ASK_FIVE_STAR, false);
                                                    }));

                                        }
                                    })
                                    .setNegativeButton("Hayır Yapmadım", (dialogInterface, whichButton) -> {
                                        // Answering no keeps the prompt enabled so it returns on a
                                        // later start, then opens the store listing for this
                                        // package.
                                        AppPreference.getInstance(this).save(PreferenceType.CHECK_ASK_FIVE_STAR, Boolean.TRUE);
                                        String appPackageName = getPackageName();
                                        try {
                                            // The market: scheme needs a store app; without one,
                                            // startActivity throws ActivityNotFoundException and
                                            // the web listing opens instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        dialogInterface.dismiss();
                                    })
                                    .build()
                                    .show());
                        } else {
                            // A failed review request is logged to Crashlytics and the user only
                            // sees a short error snackbar; no reward path runs.
                            FirebaseCrashlytics.getInstance().log("REVIEW NOT WORKING");
                            showSnackOnTop("İşlem sırasında hata oluştu.", R.color.red2, R.color.white, Snackbar.LENGTH_SHORT);
                        }
                    });
                })
                .setNegativeButton("İstemiyorum", (di, which) -> di.dismiss())
                .build()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SMF_SHOW_ID holds a fortune code left by another component; it is removed before
        // navigating, so each stored code opens its detail page once.
        final String showId = AppPreference.getInstance(getApplicationContext()).getStr(PreferenceType.SMF_SHOW_ID, "");
        if (StringUtils.isNotEmpty(showId)){
            AppPreference.getInstance(getApplicationContext()).remove(PreferenceType.SMF_SHOW_ID);
            // Only the code is set on the summary, since onShowFortunePageRequested reads nothing
            // else from it.
            onShowFortunePageRequested(FortuneSummary.builder().code(showId).build());
        }
        // Credits refresh on every resume, which covers returning from payment, call and web
        // activities.
        requestCreditsRefresh();
    }

    @Override
    protected void setActivityItems() {
        // Binds the drawer's views and wires every menu item; the rewarded ads are also requested
        // here so they can finish loading before they are needed.
        fragmentManager = getSupportFragmentManager();
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        menuMainPage = navigationView.findViewById(R.id.menuMainPage);
        menuMyFortunes = navigationView.findViewById(R.id.menuMyFortunes);
        menuNewFortune = navigationView.findViewById(R.id.menuNewFortune);
        menuExit = navigationView.findViewById(R.id.menuExit);
        menuInstagramImage = navigationView.findViewById(R.id.menuInstagramImage);
        navMenuUserId = navigationView.findViewById(R.id.navMenuUserId);
        menuWhatsappImage = navigationView.findViewById(R.id.menuWhatsappImage);
        menuLiveSupport = navigationView.findViewById(R.id.menuLiveSupport);
        menuCommenterSupport = navigationView.findViewById(R.id.menuCommenterSupport);
        menuAdFree = navigationView.findViewById(R.id.menuAdFree);
        menuInstagramSupport = navigationView.findViewById(R.id.menuInstagramSupport);
        menuNewCredit = navigationView.findViewById(R.id.menuNewCredit);

        creditsFragment = CreditsFragment.newInstance(this);
        // Commit is asynchronous, so the credits fragment is not attached right away;
        // requestCreditsRefresh checks isAdded for that reason.
        fragmentManager.beginTransaction().replace(R.id.headerFrame, creditsFragment).commit();

        // Each drawer item closes the drawer first, then swaps the dashboard fragment and adds it
        // to the back stack.
        menuMainPage.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.END);
            showFragment(MainFragment.newInstance(this), true);
        });

        menuMyFortunes.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.END);
            showFragment(MyFortunesFragment.newInstance(this), true);
        });

        menuNewCredit.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.END);
            showFragment(PaymentFragment.newInstance(this), true);
        });


        menuNewFortune.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.END);
            showFragment(SendFortuneFragment.newInstance(this), true);
        });

        menuExit.setOnClickListener(view -> {
            // Logs out, then starts SplashActivity on top of the task instead of staying on this
            // screen.
            UserManager.getInstance(this).userLogout();
            startOnTop(SplashActivity.class);
        });

        // The text item and its icon share one handler.
        menuInstagramSupport.setOnClickListener(view -> openInstagram());
        menuInstagramImage.setOnClickListener(view -> openInstagram());

        // The messaging icon and the live support item both open CrispActivity.
        menuWhatsappImage.setOnClickListener(view -> start(CrispActivity.class));
        menuAdFree.setOnClickListener(view -> startAdFreeRequest());

        menuLiveSupport.setOnClickListener(view -> start(CrispActivity.class));
        // The commenter panel item exists only for users flagged as commenters; for everyone else
        // it is GONE, so it takes no space and gets no listener.
        if (UserManager.getInstance(getApplicationContext()).isCommenter()) {
            menuCommenterSupport.setVisibility(View.VISIBLE);
            menuCommenterSupport.setOnClickListener(view -> {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The panel URL comes from the request generator and is passed with a title in the
                // bundle under the keys url and title.
                bundle.putString("url", RequestGenerator.builder().context(getApplicationContext()).build().commenterDashboardUrl());
                bundle.putString("title", "Yorumcu Panel");
                intent.putExtras(bundle);
                startActivity(intent);

            });
        } else {
            menuCommenterSupport.setVisibility(View.GONE);
        }

        // Shows the current user's id in the drawer header.
        navMenuUserId.setText(UserManager.getInstance(this).userId());

        // The lottery rewarded ad uses the R_QUIZ ad unit, while the new-fortune ad uses its own
        // unit.
        lotteryRewardedAd = createAndLoadRewardedAd(this, AdRequestFactory.AdUnits.R_QUIZ);
        newFortuneRewardedAd = createAndLoadRewardedAd(this, AdRequestFactory.AdUnits.REWARD_NEW_FORTUNE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QUIZ_ACTIVITY result with OK refreshes credits; other results and request codes
        // are left to the base class.
        if (requestCode == ActivityRequestCode.QUIZ_ACTIVITY.getValue() && resultCode == ActivityResultCode.OK.getValue()){
            requestCreditsRefresh();
        }
    }

    // Opens a dialog whose button starts a quick payment for the user's ad-free product id.
    // Success dismisses both the payment sheet and this dialog; failure dismisses only the payment
    // sheet, so the user can try again.
    private void startAdFreeRequest(){
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.no_ads_dialog, null);
        ad.setView(view);
        view.findViewById(R.id.btnRemoveAds).setOnClickListener(v -> QuickPaymentFragment.newInstance(UserManager.getInstance(MainActivity.this).adFreeProductId(), new QuickPaymentFragment.QuickPaymentFragmentEventListener() {
            @Override
            public void onPaymentReceived(QuickPaymentFragment fragment) {
                // The toast tells the user ads disappear only after the app is restarted; nothing
                // here updates the current session.
                Toast.makeText(MainActivity.this, "Tebrikler, uygulamayı kapatıp açtığın zaman reklamsız şekilde kullanmaya başlayabileceksin.", Toast.LENGTH_SHORT).show();
                fragment.dismiss();
                ad.dismiss();
            }

            @Override
            public void onPaymentFailed(QuickPaymentFragment fragment) {
                fragment.dismiss();
            }
        }).show(getSupportFragmentManager(), "dialog"));
        ad.show();
    }

    // Tries the external app first by pinning the intent to its package with the _u path, then
    // falls back to a plain web URL when that app is not installed.
    private void openInstagram() {
        final Uri uri = Uri.parse("http://instagram.com/_u/" + getString(R.string.instagram_account));
        final Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");
        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + getString(R.string.instagram_account))));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; otherwise a ShowMyFortuneFragment on screen may
        // veto it through shouldGoBack, and every other fragment goes back normally.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            boolean proceed = true;
            if (getActiveFragment() instanceof ShowMyFortuneFragment)
                proceed = ((ShowMyFortuneFragment) getActiveFragment()).shouldGoBack();
            if (proceed)
                super.onBackPressed();
        }
    }


    // Every dashboard swap goes through this helper, so all fragments land in the dashboardFrame
    // container.
    private void showFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        super.showFragment(fragmentManager, R.id.dashboardFrame, fragment, addToBackStack);
    }

    @Override
    public void onHoroscopeRequested() {
        showFragment(HoroscopeFragment.newInstance(this), true);
    }

    @Override
    public void onNewFortuneRequested() {
        showFragment(SendFortuneFragment.newInstance(this), true);
    }

    @Override
    public void onPaymentRequested() {
        showFragment(PaymentFragment.newInstance(this), true);
    }

    @Override
    public void onMentalRequested() {
        // The mental section is a separate activity, not a dashboard fragment.
        start(TroubleFixerActivity.class);
    }

    // An indefinite snackbar stays up until the offer request answers; it is dismissed in every
    // branch of the callback, so it never lingers.
    @Override
    public void onReadyForOfferSelection(FortuneType type) {
        final Snackbar snackbar = showSnackOnTop(getString(R.string.looking_for_offers), R.color.red2, R.color.white, Snackbar.LENGTH_INDEFINITE);
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                .availableOfferTypes(type, response -> {
                    snackbar.dismiss();
                    // Any non-OK response shows only a retry toast and leaves the user on the
                    // current page.
                    if (response.isOk())
                        showFragment(ChooseOfferTypeFragment.newInstance(response
                                .getOfferInformation(), type, this), true);
                    else
                        Toast.makeText(getApplicationContext(), "Lütfen bir kaç dakika sonra tekrar deneyin.", Toast.LENGTH_LONG).show();

                }));
    }

    // Same pattern as offer selection, with one more case: an OK response with an empty teller
    // list shows a snackbar instead of opening the choice page.
    @Override
    public void onOfferTypeSelected(FortuneType fortuneType, OfferType offerType) {
        final Snackbar snackbar = showSnackOnTop(getString(R.string.looking_for_fortune_tellers), R.color.red2, R.color.white, Snackbar.LENGTH_INDEFINITE);
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                .availableFortuneTellers(fortuneType, offerType, response -> {
                    snackbar.dismiss();
                    if (response.isOk()) {
                        if (response.getFortuneTellers().size() == 0)
                            showSnackOnTop(getString(R.string.no_available_fortune_teller), R.color.red2, R.color.white, Snackbar.LENGTH_LONG);
                        else
                            showFragment(ChooseFortuneTypeFragment.newInstance(fortuneType, response.getFortuneTellers(), this), true);
                    } else
                        Toast.makeText(getApplicationContext(), "Lütfen bir kaç dakika sonra tekrar deneyin.", Toast.LENGTH_LONG).show();

                }));
    }

    @Override
    public void onMainPageRequested() {
        // Not added to the back stack, unlike the drawer's home item.
        showFragment(MainFragment.newInstance(this), false);
    }

    @Override
    public void onShowFortunesRequested() {
        showFragment(MyFortunesFragment.newInstance(this), true);
    }

    @Override
    public void onToggleMenu() {
        // Toggles the END drawer to the opposite of its current state.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    // Refreshes credits, queues a pop of every back stack entry, then shows a fresh MainFragment;
    // used after a fortune is sent so back does not return to the send form.
    private void showMainFragment(){
        requestCreditsRefresh();
        refreshBackStack();
        showFragment(MainFragment.newInstance(this), true);
    }

    // The fortune code is saved as the last sent request before branching. An empty callId means a
    // plain fortune: a success toast, return to the main page, then an ad after one second. A
    // non-empty callId starts the wait for a live call.
    @Override
    public void onFortuneCreated(SendFortuneResponse response) {
        final String fortuneCode = response.getFortune().getCode(), callId = response.getCallId();
        AppPreference.getInstance(getApplicationContext()).save(PreferenceType.LAST_SENT_REQUEST_CODE, fortuneCode);
        if (StringUtils.isEmpty(callId)) {
            // The escape sequence is a surrogate pair for a single emoji appended to the toast.
            GenericUtil.showToasty(this, ToastyType.SUCCESS, fortuneCode + " oluşturuldu \uD83D\uDC4D").show();
            showMainFragment();


            new Handler().postDelayed(() -> {
                // Falls back to an interstitial when the rewarded ad has not loaded; the reward
                // callback is empty, so watching it grants nothing here.
                if (newFortuneRewardedAd.isLoaded()){
                    newFortuneRewardedAd.show(this, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                        }
                    });
                }
                else
                    runInterstitialGoogleAd(MainActivity.this, AdRequestFactory.AdUnits.INTERSTITIAL_NEW_FORTUNE);
            }, 1000);
        }
        else {
            // One Timer drives the polling; both the cancel button and the final poll outcomes
            // cancel it so no further ticks run.
            final Timer timer = new Timer();
            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setAnimation(R.raw.incoming_call_anim)
                    .setTitle("Lütfen Bekleyin...")
                    .setMessage("Yorumcumuza ulaşmaya çalışıyorum...")
                    .setCancelable(false)
                    .setPositiveButton("İptal", (di, which) -> {
                        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                                .stopCall(callId, CallStopReasonCode.REJECT_BY_CLIENT, (BaseResponse stopResponse) -> {
                                    timer.cancel();
                                    di.dismiss();
                                }));
                    })
                    .build();
            mBottomSheetDialog.show();

            // One-element arrays let the TimerTask change these locals. tries starts at 10 and
            // drops by one per tick: ticks 1 to 11 take it from 10 to -1, and tick 12 sees a
            // negative value and gives up, about 55 seconds after the first tick at 0 ms.
            final int[] tries = {10};
            // isReady lets only one getCall request be in flight; a tick that comes while one is
            // pending still uses up a try but sends nothing.
            final boolean[] isReady = {true};

            // Polls the call status every 5 seconds until it is ready, stopped or the tries run out
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (tries[0] < 0){
                        // The TimerTask runs on the timer's own thread, so dialog and toast work
                        // on this path is posted to the UI thread.
                        runOnUiThread(() -> {
                            mBottomSheetDialog.dismiss();
                            GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR, "Üzgünüm, falcımıza ulaşılamıyor").show();
                        });
                        timer.cancel();
                        // Once given up, this tick sends nothing more.
                        return;
                    }
                    else
                        tries[0]--;
                    if (isReady[0]) {
                        isReady[0] = false;
                        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build().getCall(callId, (GetCallResponse response) -> {
                            // Reset before the status checks, so any non-final or failed response
                            // allows the next tick to poll again.
                            isReady[0] = true;
                            // READY clears the stored last-request data, closes the wait dialog,
                            // stops polling, resets the dashboard to the main page and opens
                            // VoiceChatActivity with the call id under the key cid.
                            if (response.isOk() && "READY".equals(response.getCall().getStatus())) {
                                UserManager.getInstance(getApplicationContext()).cleanLastSentRequestData();
                                mBottomSheetDialog.dismiss();
                                timer.cancel();
                                showMainFragment();
                                Intent intent = startOnTopWithDetails(VoiceChatActivity.class);
                                intent.putExtra("cid", callId);
                                startActivity(intent);
                            } else if (response.isOk() && response.getCall().isStopped()) {
                                runOnUiThread(() -> {
                                    mBottomSheetDialog.dismiss();
                                    GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR, "Üzgünüm, falcımıza ulaşılamıyor").show();
                                });
                                timer.cancel();
                            }
                        }));
                    }

                }
            }, 0, 5000);
        }
    }

    @Override
    public void requestCreditsRefresh() {
        // The credits fragment is attached through an asynchronous commit, so a refresh before it
        // is added is skipped instead of touching a detached fragment.
        if (creditsFragment.isAdded())
            creditsFragment.refresh();
    }

    private void refreshBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping after the state has been saved throws IllegalStateException, so the stack is
        // left alone then. popBackStack is asynchronous and the count does not change during the
        // loop, so one pop is queued per existing entry.
        if (!fm.isStateSaved()) {
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
                fm.popBackStack();
        }
    }

    private void refreshBackStack(String name) {
        FragmentManager fm = getSupportFragmentManager();
        // POP_BACK_STACK_INCLUSIVE removes every entry above the named one and that entry too; if
        // no entry has that name, nothing is popped.
        fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onShowFortunePageRequested(FortuneSummary fortune) {
        // Clears an earlier detail page recorded under this class name before showing the new one,
        // so opening fortunes one after another does not stack detail pages.
        refreshBackStack(ShowMyFortuneFragment.class.getName());
        showFragment(ShowMyFortuneFragment.newInstance(fortune.getCode(), this), true);
    }

    @Override
    public void onPaymentReceived() {
        // The settings request is sent after a payment, but its callback ignores the response.
        creditsFragment.refresh();
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build().getSettings((SettingsResponse response) -> {

        }));
    }

    @Override
    public void showFortuneList() {
        // Replaces the dashboard without a back stack entry.
        showFragment(MyFortunesFragment.newInstance(this), false);
    }

    @Override
    public void lotteryRequested(BaseFragment fragment, String code) {
        // The snackbar is given a 10000 ms duration and is dismissed one second after the lottery
        // info arrives, whatever the result.
        final Snackbar snackbar = showSnackOnTop("Lütfen bekleyin...", R.color.green, R.color.white, 10000);
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                .lotteryInfo(code, (LotteryInfoResponse response) -> {
                    new Handler().postDelayed(snackbar::dismiss, 1000);
                    // Needs both an OK response and a lottery object; otherwise a short error
                    // snackbar is shown and no dialog opens.
                    if (response.isOk() && response.getLottery() != null) {
                        MaterialDialog lotteryDialog = new MaterialDialog.Builder(this)
                                .setTitle(response.getLottery().getTitle())
                                .setAnimation(R.raw.red_gift_anim)
                                .setMessage(String.format("Bu çekilişe %d altın karşılığında katılmak istiyor musunuz?", response.getLottery().getPrice().getFree()))
                                .setCancelable(false)
                                .setPositiveButton("Evet", new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(com.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                        addToRequestQueue(RequestGenerator.builder().context(MainActivity.this).build()
                                                .joinLottery(code, (LotteryJoinResponse joinResponse) -> {
                                                    // A successful join shows the server's success
                                                    // message; closing it plays the lottery rewarded ad
                                                    // when loaded or an interstitial otherwise, then
                                                    // tells a MainFragment caller to leave lottery mode.
                                                    if (joinResponse.isOk()){
                                                        MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
                                                                .setTitle("Tebrikler!")
                                                                .setAnimation(R.raw.success_anim_2)
                                                                .setMessage(joinResponse.getSuccessMessage())
                                                                .setPositiveButton("Kapat", new AbstractDialog.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(com.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                                        if (lotteryRewardedAd.isLoaded()){
                                                                            lotteryRewardedAd.show(MainActivity.this, new RewardedAdCallback() {
                                                                                @Override
                                                                                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                                                                                }
                                                                            });
                                                                        }else {
                                                                            runInterstitialGoogleAd(MainActivity.this, AdRequestFactory.AdUnits.INTERSTITIAL_LOTTERY);
                                                                        }
                                                                        // Only a MainFragment caller is updated; a null or
                                                                        // other fragment is skipped.
                                                                        if (fragment != null && fragment instanceof MainFragment) {
                                                                            ((MainFragment) fragment).prepareForLottery(false);
                                                                        }
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                })
                                                                .build();

                                                        dialog.show();
                                                    }
                                                    else {
                                                        // Failure shows the error description when the
                                                        // server sent one, otherwise a fixed hint to check
                                                        // the result again.
                                                        String error = joinResponse.getError() != null ? joinResponse.getError().getDesc() : "İşlem sonucunu tekrar kontrol edin.";
                                                        MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
                                                                .setTitle("Üzgünüm!")
                                                                .setAnimation(R.raw.failed_cry_anim)
                                                                .setMessage(error)
                                                                .setPositiveButton("Kapat", new AbstractDialog.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(com.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                })
                                                                .build();
                                                        dialog.show();
                                                    }
                                                }));
                                    }
                                })
                                .setNegativeButton("Hayır", (dialogInterface, which) -> dialogInterface.dismiss())
                                .build();
                        lotteryDialog.show();
                    } else {
                        showSnackOnTop("Üzgünüm, şu an çekiliş katılımı gerçekleştirilemiyor.", R.color.red1, R.color.white, 2000);
                    }
                }));
    }

    @Override
    public void startQuizWithBooklet(QuizResult booklet, String fortuneCode) {
        // The fortune code goes under the key booklet and the QuizResult under quizResult; the
        // QUIZ_ACTIVITY request code makes onActivityResult refresh credits when the quiz returns
        // OK.
        Map<String, Serializable> map = new HashMap<>();
        map.put("booklet", fortuneCode);
        map.put("quizResult", booklet);
        startWithDetails(QuizActivity.class, ActivityRequestCode.QUIZ_ACTIVITY, map);
    }

    @Override
    public void onKatinaFortuneRequested(FortuneType fortuneType) {
        // First step of the Katina flow: expansion choice, then cards, then personal data, each
        // added to the back stack so back retraces the steps.
        showFragment(KatinaExpansionFragment.newInstance(fortuneType), true);
    }

    @Override
    public void onYildiznameRequested() {
        showFragment(YildiznamePersonalDataFragment.newInstance(FortuneType.YILDIZNAME), true);
    }

    @Override
    public void onCallRequested(String callId) {
        // Same launch as the READY branch of call polling: VoiceChatActivity on top with the call
        // id under cid.
        Intent intent = startOnTopWithDetails(VoiceChatActivity.class);
        intent.putExtra("cid", callId);
        startActivity(intent);
    }

    @Override
    public void onKatinaExpansionSelected(FortuneType type, KatinaExpansion expansion) {
        showFragment(KatinaCardsFragment.newInstance(type, expansion), true);
    }

    @Override
    public void onKatinaCardsSelected(FortuneType type, KatinaExpansion expansion, List<KatinaCard> selectedCards) {
        showFragment(KatinaPersonalDataFragment.newInstance(type, expansion, selectedCards), true);
    }

    // Opens the page in a separate WebViewActivity, while onShowUrlFragment shows it inside the
    // dashboard.
    public void onShowUrlActivity(@NonNull String title, @NonNull String url) {
        Map<String, Serializable> details = new HashMap<>();
        details.put("url", url);
        details.put("title", title);
        startWithDetails(WebViewActivity.class, details);
    }

    @Override
    public void onShowUrlFragment(@NonNull String title, @NonNull String url) {
        showFragment(WebViewFragment.newInstance(title, url, this), true);
    }

    @Override
    public void onDeleteRequested(String fortuneCode, BaseResultListener listener) {
        // Removal runs only after confirmation and is sent as a HIDE operation; the caller's
        // listener gets the raw response and handles success or failure itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle("Kaldır");
        builder.setMessage("Kaldırmak istediğinden emin misin?");
        builder.setIcon(R.drawable.ic_confused);
        builder.setPositiveButton("Evet, Kaldır", (DialogInterface di, int which) -> {
            di.dismiss();
            operateFortune(fortuneCode, FortuneOperationType.HIDE, (BaseResponse response) -> {
                listener.onResult(response);
            });
        });
        builder.setNegativeButton("Vazgeç", (DialogInterface di, int which) -> di.dismiss());
        builder.show();
    }

    private void operateFortune(final String fortuneCode, FortuneOperationType operation, BaseResultListener listener){
        // Sends the operation's code rather than the enum value, with the caller's listener used
        // directly as the response callback.
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                .fortuneOperate(fortuneCode, operation.getCode(), listener));
    }

    @Override
    public void onVoteRequested(final String fortuneCode, BaseResultListener listener) {
        // The dialog is shown before its buttons are wired, since the AlertDialog returned by
        // show() is needed to dismiss it later.
        View view = getLayoutInflater().inflate(R.layout.vote_fortune_dialog_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        final EditText etComment = view.findViewById(R.id.editVoteComment);
        final SimpleRatingView ratingView = view.findViewById(R.id.voteSRView);
        final Button btnSend = view.findViewById(R.id.btnVoteSend);
        btnSend.setOnClickListener((View v) -> {
            // The rating is sent as the enum constant's name, together with the comment text as
            // typed, which may be empty.
            final SimpleRatingView.Rating rating = ratingView.getRating();
            addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build()
                    .voteRequest(fortuneCode, rating.name(), etComment.getText().toString(), (BaseResponse response) -> {
                        // The dialog stays open until the response arrives, and the listener is
                        // told before it closes; tapping send again meanwhile queues another
                        // request.
                        listener.onResult(response);
                        dialog.dismiss();
                    }));
        });

        final Button btnClose = view.findViewById(R.id.btnCloseVR);
        // Closing sends nothing and does not call the listener.
        btnClose.setOnClickListener((View v) -> dialog.dismiss());
    }

    @Override
    protected int setActivityView() {
        // Layout inflated for this activity; it must hold drawer_layout, nav_view, headerFrame and
        // dashboardFrame, which the code above looks up or targets by id.
        return R.layout.activity_main;
    }

    @Override
    public void onComplete() {

    }

    // Single-method callback that receives a RewardItem from the legacy reward package.
    public interface FallameRewardListener {
        void onRewarded(RewardItem reward);
    }
}
