/*
 * Shows a splash animation, and once it ends fetches server settings to decide where the app goes
 * next. Each onResume registers the push token with the server, reads the advertising ID in the
 * background, subscribes to the all topic and restarts the animation. Binding the views also
 * initializes the two ad SDKs. When the settings list build 104 as not allowed, a dialog points to
 * the store. Otherwise a logged-in user is re-authenticated and sent to the voice chat or the main
 * screen, while a user who is not logged in, or whose login fails, is logged out and sent to
 * onboarding.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.api.response.SettingsResponse;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity {

    ConstraintLayout animateLayout;
    TextView tvBuildVersion;

    /**
     * The pool that animate draws from, using a random index from 0 to 4.
     */
    private List<Techniques> techniquesList = Arrays.asList(Techniques.Landing, Techniques.Tada, Techniques.FlipInX, Techniques.Swing, Techniques.BounceInDown);

    @Override
    protected void onResume() {
        super.onResume();

        // The asynchronous lookup registers whatever token it gets on every resume, whatever is
        // stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> registerToken(instanceIdResult.getToken()));

        String oldToken = AppPreference.getInstance(this).getStr(PreferenceType.FCM_TOKEN, "");
        String newToken = FirebaseInstanceId.getInstance().getToken();
        // The synchronous check registers only when the stored and current tokens are both
        // non-empty and differ. On a first run nothing is stored, so this branch is skipped and
        // the listener above covers it.
        if (StringUtils.isNotEmpty(newToken) && StringUtils.isNotEmpty(oldToken) && !oldToken.equals(newToken)) {
            registerToken(newToken);
        }

        new GetGAIDTask().execute();
        registerToAllTopic();
        animate();
    }

    /**
     * The token and the registered flag are saved only after the server accepts the token. After a
     * failed request the old stored token stays, so the comparison in onResume tries again on the
     * next resume.
     */
    private void registerToken(String newToken) {
        addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build().registerFcm(newToken, (BaseResponse response) -> {
            if (response.isOk()) {
                AppPreference.getInstance(getApplicationContext()).save(PreferenceType.FCM_TOKEN, newToken);
                AppPreference.getInstance(getApplicationContext()).save(PreferenceType.FCM_TOKEN_REGISTERED, true);
            }
        }));
    }

    @Override
    protected void setActivityItems() {
        animateLayout = findViewById(R.id.animateLayout);
        tvBuildVersion = findViewById(R.id.tvBuildVersion);
        // The build number shown here is the same 104 that animate checks against the server's
        // disallowed list.
        tvBuildVersion.setText("Version FN-2, Build 104");

        initializeMobileAds();
    }

    private void initializeMobileAds() {
        // The completion callback is empty, so nothing waits for ad SDK setup before the splash
        // continues.
        MobileAds.initialize(this, initializationStatus -> {

        });

        AudienceNetworkAds.initialize(this);
    }

    private void animate() {
        // Picks one of the five techniques at random, with an index from 0 to size-1.
        // Settings are requested only after the two-second animation ends, so routing never starts
        // before the animation finishes.
        YoYo.with(techniquesList.get(new Random().nextInt(techniquesList.size())))
                .duration(2000)
                .onEnd(animator -> addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build().getSettings((SettingsResponse settingsResponse) -> {
                    // Blocking needs a successful response and a non-null list that contains 104.
                    // A failed settings call or a missing list falls through to normal routing.
                    if (settingsResponse.isOk() && settingsResponse.getNotAllowedVersions() != null && settingsResponse.getNotAllowedVersions().contains(104)) {
                        //SHOW NOT ALLOWED VERSION MESSAGE AND ORDER FOR UPDATE
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                        builder.setTitle("Güncelleme Yapın");
                        builder.setMessage("Fallame'nin şu an kullandığınız versiyonu artık desteklenmemektedir. Lütfen Google Play Store'dan girip, yeni versiyona güncelleme yapınız. Böylece herhangi bir problem yaşamadan Fallame ile sohbet etmeye devam edebilirsiniz.");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("Tamam", (DialogInterface dialog, int which) -> {
                            final String appPackageName = getPackageName();
                            try {
                                // The market URI needs an installed store app. Without one,
                                // ActivityNotFoundException falls back to the web page for the
                                // same package id.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        });
                        builder.show();
                    } else {
                        // Only a user marked as logged in is re-authenticated; everyone else also
                        // goes through userLogout before onboarding.
                        if (UserManager.getInstance(this).isUserLoggedIn()) {
                            addToRequestQueue(RequestGenerator.builder().context(this).build().doFapiLogin(resp -> {
                                if (resp.isOk()) {
                                    // Crashlytics reports are tagged with the user id only after
                                    // the login succeeds.
                                    FirebaseCrashlytics.getInstance().setCustomKey("username", UserManager.getInstance(this).userId());
                                    FirebaseCrashlytics.getInstance().setUserId(UserManager.getInstance(this).userId());

                                    // A non-empty rid extra selects detailed routing. Action
                                    // open_call opens voice chat with the cid extra, and any other
                                    // or missing action saves rid as SMF_SHOW_ID, then opens the
                                    // main screen.
                                    if (getIntent() != null && StringUtils.isNotEmpty(getIntent().getStringExtra("rid"))) {
                                        String action = getIntent().getStringExtra("action");
                                        if (StringUtils.isNotEmpty(action)) {
                                            if ("open_call".equals(action)) {
                                                // startOnTopWithDetails returns an Intent that this
                                                // code starts itself after adding cid.
                                                Intent i = startOnTopWithDetails(VoiceChatActivity.class);
                                                i.putExtra("cid", getIntent().getStringExtra("cid"));
                                                startActivity(i);
                                            } else {
                                                AppPreference.getInstance(getApplicationContext()).save(PreferenceType.SMF_SHOW_ID, getIntent().getStringExtra("rid"));
                                                startOnTop(MainActivity.class);
                                            }
                                        } else {
                                            AppPreference.getInstance(getApplicationContext()).save(PreferenceType.SMF_SHOW_ID, getIntent().getStringExtra("rid"));
                                            startOnTop(MainActivity.class);
                                        }
                                    } else {
                                        startOnTop(MainActivity.class);
                                    }
                                    // Each successful route finishes the splash so it does not
                                    // stay in the back stack.
                                    finish();
                                } else {
                                    UserManager.getInstance(this).userLogout();
                                    startOnTop(OnBoardingActivity.class);
                                    finish();
                                }
                            }));
                        } else {
                            UserManager.getInstance(this).userLogout();
                            startOnTop(OnBoardingActivity.class);
                            finish();
                        }
                    }
                })))
                .playOn(animateLayout);
    }

    private void registerToAllTopic() {
        // Only failures are handled, and they go to Crashlytics; a successful subscription needs
        // no follow-up.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnFailureListener(FirebaseCrashlytics.getInstance()::recordException);
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_splash;
    }

    /**
     * Reads the advertising ID off the main thread and saves it in onPostExecute.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if (adInfo.isLimitAdTrackingEnabled()) {
                    // With limited ad tracking, this text is returned in place of an ID.
                    return "did not found GAID... sorry";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            // adInfo stays null when the lookup throws, which gives an empty string.
            return (adInfo != null) ? adInfo.getId() : "";
        }

        @Override
        protected void onPostExecute(String ad) {
            // Any non-empty result is saved, including the limited-tracking text, while an empty
            // result leaves the stored GAID as it was.
            if (!StringUtils.isEmpty(ad)) {
                AppPreference.getInstance(SplashActivity.this).save(PreferenceType.GAID, ad);
            }
        }
    }
}
