package com.melvarix.fallame.fallameandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.api.response.SettingsResponse;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ActivityRequestCode;
import com.melvarix.fallame.fallameandroid.enums.ActivityResultCode;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.Map;

/**
 * Base for app activities: analytics visit logging, a per-activity Volley queue, the content view
 * from setActivityView followed by setActivityItems, fragment switching, navigation helpers,
 * snackbars and the Google ads.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate creates it; until then addToRequestQueue drops every request.
     */
    private RequestQueue requestQueue;
    /**
     * The one snackbar showSnackOnTop keeps, so the next call can dismiss it.
     */
    private Snackbar snack;
    /**
     * Remembered by showFragment for getActiveFragment; null until a fragment has been shown.
     */
    private FragmentManager lastFragmentManager;
    private int lastContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("uid", UserManager.getInstance(this).userId());
        // The event name carries the concrete class, e.g. visit_LoginActivity for LoginActivity.
        FirebaseAnalytics.getInstance(this).logEvent("visit_" + this.getClass().getSimpleName(), bundle);
        // Created before setContentView and setActivityItems, so a subclass can already send
        // requests from setActivityItems.
        requestQueue = Volley.newRequestQueue(this);
        // setActivityItems runs after this, so findViewById there finds the views of this layout.
        setContentView(setActivityView());
        setActivityItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued request is processed once the
        // activity is gone.
        requestQueue.stop();
    }

    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    protected abstract int setActivityView();

    /**
     * Called once from onCreate after the layout is set; views and listeners are bound here.
     */
    protected abstract void setActivityItems();

    /**
     * Null requests are ignored, as are requests made before onCreate created the queue.
     */
    public void addToRequestQueue(Request request) {
        if (requestQueue != null && request != null)
            requestQueue.add(request);
    }

    /**
     * Replaces the container with the fragment; a back-stack entry is named after the fragment's
     * class. Returns false, and does nothing, when the fragment is already added.
     */
    protected boolean showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean addToBackStack) {
        if (fragment.isAdded())
            return false;
        // Recorded before the commit, which is applied later, so getActiveFragment may briefly
        // still see the previous fragment.
        lastFragmentManager = fragmentManager;
        lastContainerId = containerId;
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        // The entry name lets a back-stack pop by name find this entry by the fragment's class
        // name.
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().getName());
        // Fragments are also shown from request callbacks, which may arrive after the state is saved.
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * The fragment now in the container last used by showFragment, also after Back popped it.
     */
    protected Fragment getActiveFragment() {
        return lastFragmentManager != null ? lastFragmentManager.findFragmentById(lastContainerId) : null;
    }

    /**
     * Plain start; the current activity stays in the back stack.
     */
    protected void start(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * If the class already runs in the task, the activities above it are finished and that
     * instance gets the intent instead of a new one.
     */
    protected void startOnTop(Class<? extends Activity> activityClass) {
        startActivity(startOnTopWithDetails(activityClass));
    }

    /**
     * Only builds the on-top intent; the caller adds its extras and starts it.
     */
    protected Intent startOnTopWithDetails(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Each map entry becomes an extra under its key; the map must not be null.
     */
    protected void startWithDetails(Class<? extends Activity> activityClass, Map<String, Serializable> details) {
        startActivity(detailsIntent(activityClass, details));
    }

    /**
     * The result returns to onActivityResult with requestCode.getValue() as its request code.
     */
    protected void startWithDetails(Class<? extends Activity> activityClass, ActivityRequestCode requestCode, Map<String, Serializable> details) {
        startActivityForResult(detailsIntent(activityClass, details), requestCode.getValue());
    }

    private Intent detailsIntent(Class<? extends Activity> activityClass, Map<String, Serializable> details) {
        Intent intent = new Intent(this, activityClass);
        for (Map.Entry<String, Serializable> entry : details.entrySet())
            intent.putExtra(entry.getKey(), entry.getValue());
        return intent;
    }

    /**
     * setResult has to come before finish so the caller receives this code.
     */
    protected void finishWithResult(ActivityResultCode resultCode) {
        setResult(resultCode.getValue());
        finish();
    }

    protected Snackbar showSnackOnTop(String message,
                                      int backgroundColor,
                                      int textColor,
                                      int duration) {
        // Only one snackbar is kept: an earlier one is dismissed first.
        if (snack != null)
            snack.dismiss();
        // Anchored on android.R.id.content, the activity's root content view.
        snack = Snackbar.make(findViewById(android.R.id.content), message, duration);
        View sbView = snack.getView();
        // The cast requires the snackbar view's layout params to be FrameLayout params; they are
        // set back unchanged.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        // backgroundColor and textColor are color resource ids, not ARGB values.
        sbView.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView sbtext = sbView.findViewById(R.id.snackbar_text);
        sbtext.setTextColor(getResources().getColor(textColor));
        sbView.setLayoutParams(frameParams);
        snack.show();
        return snack;
    }

    /**
     * Never null. For an ad-free user the ad is not loaded, so isLoaded() stays false.
     */
    protected RewardedAd createAndLoadRewardedAd(Activity activity, AdRequestFactory.AdUnits adUnit) {
        RewardedAd rewardedAd = new RewardedAd(activity, adUnit.getUnitId());
        if (!UserManager.getInstance(activity).isAdFree())
            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback());
        return rewardedAd;
    }

    /**
     * Shows the interstitial once it has loaded; an ad-free user gets none.
     */
    protected void runInterstitialGoogleAd(Activity activity, AdRequestFactory.AdUnits adUnit) {
        if (UserManager.getInstance(activity).isAdFree())
            return;
        InterstitialAd interstitialAd = AdRequestFactory.createGoogleInterstitialAd(activity, adUnit);
        // Shown as soon as it loads; a failed load shows nothing, as no other event is handled.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }

    /**
     * What follows a sign-in once the Fallame login has succeeded, from any of the sign-in
     * screens: crash reports tagged, the welcome message stored, the push token registered when not
     * yet done, then the settings and the main screen.
     */
    protected void completeSignIn() {
        // Crash reports are tagged with the user id only once the
        // login has succeeded.
        FirebaseCrashlytics.getInstance().setCustomKey("username", UserManager.getInstance(this).userId());
        FirebaseCrashlytics.getInstance().setUserId(UserManager.getInstance(this).userId());

        // Stored so a welcome message can be shown later as a pending
        // notification.
        AppPreference.getInstance(this).save(PreferenceType.LAST_PENDING_NOTIFICATION_MSG, "Fallame'ye hoşgeldin. Her türlü sorunun için sağ menüde yer alan Whatsapp ve Instagram destek hatlarını kullanabilirsin.");

        // The push token is sent only if it was not registered
        // earlier; the flag is set only after the server accepts it,
        // so a failed attempt is retried on a later login.
        if (!AppPreference.getInstance(getApplicationContext()).getBool(PreferenceType.FCM_TOKEN_REGISTERED, false)) {
            String token = AppPreference.getInstance(this).getStr(PreferenceType.FCM_TOKEN, "");
            // Queued alongside the settings request below; opening the main screen does not wait
            // for this reply.
            addToRequestQueue(RequestGenerator.builder().context(getApplicationContext()).build().registerFcm(token, (BaseResponse response) -> {
                if (response.isOk()) {
                    AppPreference.getInstance(getApplicationContext()).save(PreferenceType.FCM_TOKEN_REGISTERED, true);
                }
            }));
        }

        // Settings are fetched before opening the main screen; the
        // main screen opens whatever the settings response is.
        addToRequestQueue(RequestGenerator.builder().context(this).build().getSettings((SettingsResponse settingsResp) -> {
            startOnTop(MainActivity.class);
            // Clears the whole task so back navigation cannot return
            // to the sign-in or login screens.
            finishAffinity();
        }));
    }
}
