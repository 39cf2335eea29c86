/*
 * Lets the user sign in with Facebook or anonymously with Firebase, each through two backend
 * steps. Facebook's result comes back through onActivityResult to the callbackManager and then to
 * facebookCallback, which sends the access token. Firebase's task sends the uid instead. Both
 * replies meet in onSignedIn, which runs the Fallame login and then BaseActivity.completeSignIn.
 * Every failure ends in onLoginFailed, which turns the buttons back on.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.GenericResponse;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

/**
 * Sign-in screen: Facebook, Firebase or, while the settings allow it, a mailed link
 * (SingleMailActivity). A sign-in then ends as the link sign-in of SingleMailActivity does.
 */
public class LoginActivity extends BaseActivity {

    Button btnFacebookLogin, btnFirebaseLogin, btnMailLogin;

    ProgressBar progressBarLogin;

    private CallbackManager callbackManager;

    /**
     * Package-visible and final so a test can call its methods directly, without going through the
     * Facebook screen.
     */
    @VisibleForTesting
    final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            addToRequestQueue(RequestGenerator.builder().context(LoginActivity.this).build()
                    .doFacebookLogin(loginResult.getAccessToken().getToken(), LoginActivity.this::onSignedIn));
        }

        @Override
        public void onCancel() {
            // A cancel only turns the buttons back on and shows no toast.
            setWaiting(false);
        }

        @Override
        public void onError(FacebookException error) {
            // The error is logged to Crashlytics before the user sees the failure toast.
            FirebaseCrashlytics.getInstance().recordException(error);
            onLoginFailed();
        }
    };

    @Override
    protected void setActivityItems() {
        btnFacebookLogin = findViewById(R.id.btnFacebookLogin);
        btnFirebaseLogin = findViewById(R.id.btnFirebaseLogin);
        btnMailLogin = findViewById(R.id.btnMailLogin);
        progressBarLogin = findViewById(R.id.progressBarLogin);

        callbackManager = CallbackManager.Factory.create();
        // Facebook reports its result only through this manager, so onActivityResult must keep
        // forwarding to it.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        btnFacebookLogin.setOnClickListener(v -> {
            // Disables all three buttons so a second tap cannot start a parallel sign-in.
            setWaiting(true);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });

        btnFirebaseLogin.setOnClickListener(v -> {
            setWaiting(true);
            // The uid of the anonymous Firebase account is what the backend's Firebase auth
            // receives.
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
                if (task.isSuccessful())
                    addToRequestQueue(RequestGenerator.builder().context(this).build()
                            .doFirebaseAuth(task.getResult().getUser().getUid(), this::onSignedIn));
                else
                    onLoginFailed();
            });
        });

        // The mail sign-in is offered only while the settings' singlemail_active holds.
        btnMailLogin.setVisibility(AppPreference.getInstance(this).getBool(PreferenceType.SINGLE_MAIL_ACTIVE, false) ? View.VISIBLE : View.GONE);
        // A plain start, so this screen stays in the stack beneath the mail sign-in.
        btnMailLogin.setOnClickListener(v -> start(SingleMailActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The manager is created in setActivityItems during onCreate, so it is set before any
        // result can arrive.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The same steps as after SingleMailActivity's link sign-in: the Fallame login, then
     * completeSignIn.
     */
    private void onSignedIn(GenericResponse<?> response) {
        if (!response.isOk()) {
            onLoginFailed();
            return;
        }
        // Runs only after the first backend step answered ok; a not-ok answer at either step shows
        // the failure toast.
        addToRequestQueue(RequestGenerator.builder().context(this).build().doFapiLogin(respLogin -> {
            if (respLogin.isOk()) {
                // completeSignIn ends by opening MainActivity and finishing this activity with the
                // ones below it, so the spinner is not turned off on this path.
                completeSignIn();
            } else {
                onLoginFailed();
            }
        }));
    }

    private void onLoginFailed() {
        setWaiting(false);
        Toast.makeText(this, "\uD83D\uDE15 Fallame girişi şu an yapılamıyor, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
    }

    private void setWaiting(boolean waiting) {
        // The mail button is disabled too, even while it is hidden.
        progressBarLogin.setVisibility(waiting ? View.VISIBLE : View.GONE);
        btnFacebookLogin.setEnabled(!waiting);
        btnFirebaseLogin.setEnabled(!waiting);
        btnMailLogin.setEnabled(!waiting);
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_login;
    }
}
