/*
 * Runs each sign-in path through the real activities against an HTTP backend, then checks the
 * stored session, the backend's user record and the screen reached. Facebook's answer is handed
 * straight to the login screen's callback, guest sign-in goes through Firebase Auth, and the mail
 * path asks the backend for a link and then opens it as a browsable link. Two tests probe
 * failures: a refused token and a login answer that lacks a user id. The last test signs out from
 * the drawer and checks that the app, Facebook and Firebase sessions are all cleared.
 */
package com.melvarix.fallame.fallameandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FirebaseAuth;
import com.melvarix.fallame.fallameandroid.AppTestBase;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Sign-in by Facebook, Firebase Auth and mailed link, and sign-out, against the backend stand-in. */
public class SignInTest extends AppTestBase {

    @Test
    public void facebookSignInReachesTheMainScreen() {
        // The device's push token, kept from an earlier session (sign-out leaves it).
        prefs().save(PreferenceType.FCM_TOKEN, "fcm-device-1");
        // Tapping the Facebook button only starts Facebook's own activity; nothing is signed in at
        // this point.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), "Facebook ile Giriş");
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Facebook's servers are offline: its answer is handed to the screen's callback.
        login.facebookCallback.onSuccess(facebookResult("fb-test-token-ayse"));

        assertTrue(follow(login) instanceof MainActivity);
        // The token maps to user 1001 on the backend, whose profile fills the user store; only the
        // first name goes to PROFILE_NAME.
        assertEquals("1001", user().userId());
        assertEquals("Ayşe Yılmaz", user().fullName());
        assertEquals("Ayşe", prefs().getStr(PreferenceType.PROFILE_NAME, null));
        assertEquals("ayse@example.com", user().email());
        assertEquals("female", user().gender());
        assertEquals("fb-ayse", backend.user("1001").facebookId);
        // The saved push token reaches the backend after sign-in, and the flag turns true once
        // that request has answered.
        waitFor("the push token registered", () -> prefs().getBool(PreferenceType.FCM_TOKEN_REGISTERED, false));
        assertEquals("fcm-device-1", backend.user("1001").fcmToken);
    }

    @Test
    public void firebaseSignInMakesANewUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Guest sign-in creates an anonymous Firebase user; the backend makes a new user tied to
        // its uid, with an empty name.
        click(login.getWindow().getDecorView(), "Misafir Olarak Giriş");

        assertTrue(follow(login) instanceof MainActivity);
        assertTrue(user().isUserLoggedIn());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), backend.user(user().userId()).firebaseUid);
        assertEquals("", user().fullName());
    }

    @Test
    public void mailSignInSendsALinkAfterTheFormChecks() {
        prefs().save(PreferenceType.SINGLE_MAIL_ACTIVE, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), "E-posta ile Giriş");
        SingleMailActivity mail = (SingleMailActivity) follow(login);
        View root = mail.getWindow().getDecorView();

        ((EditText) mail.findViewById(R.id.editTextInputMail)).setText("elif@example");
        click(root, "Giriş Bağlantısı Gönder");
        assertEquals("Lütfen geçerli bir mail adresi girin!", ShadowToast.getTextOfLatestToast());
        ((EditText) mail.findViewById(R.id.editTextInputMail)).setText("elif@example.com");
        click(root, "Giriş Bağlantısı Gönder");
        assertEquals("Lütfen isminizi doğru bir şekilde girin!", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastMailLink());

        ((EditText) mail.findViewById(R.id.editTextInputName)).setText("Elif");
        // Once both checks pass, the backend makes the user and a link carrying its id and a code;
        // confirming the dialog returns to login, and nobody is signed in until the link is
        // opened.
        click(root, "Giriş Bağlantısı Gönder");
        waitFor("the mail sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Mail Gönderildi!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(follow(mail) instanceof LoginActivity);
        assertEquals("Elif", backend.userByEmail("elif@example.com").firstName);
        assertTrue(backend.lastMailLink().contains("u=" + backend.userByEmail("elif@example.com").id + "&code="));
        assertFalse(user().isUserLoggedIn());
    }

    @Test
    public void theMailedLinkSignsIn() throws IOException {
        // The device's push token, kept from an earlier session (sign-out leaves it).
        prefs().save(PreferenceType.FCM_TOKEN, "fcm-device-1");
        // The link is opened as a mail app would open it, and the activity it leads to must be the
        // main screen of user 1001.
        Activity next = follow(openLink(mailLink("ayse@example.com")));

        assertTrue(next instanceof MainActivity);
        assertEquals("1001", user().userId());
        assertEquals("ayse@example.com", user().email());
        waitFor("the push token registered", () -> prefs().getBool(PreferenceType.FCM_TOKEN_REGISTERED, false));
        assertEquals("fcm-device-1", backend.user("1001").fcmToken);
    }

    @Test
    public void aWrongMailCodeLeadsBackToSignIn() throws IOException {
        // Everything from code= to the end of the link is replaced, so the user id stays right but
        // the code is wrong.
        SingleMailActivity mail = openLink(mailLink("ayse@example.com").replaceAll("code=.*", "code=0badc0de0bad"));
        waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The failure dialog's title is the text :( and its button leads back to login.
        assertEquals(":(", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(follow(mail) instanceof LoginActivity);
        assertFalse(user().isUserLoggedIn());
    }

    @Test
    public void aRefusedFacebookTokenStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend refuses this token; the screen must show a toast, hide its progress bar and
        // stay put, storing no session.
        login.facebookCallback.onSuccess(facebookResult("fb-test-token-unknown"));

        waitFor("the failure toast", () -> ShadowToast.getLatestToast() != null);
        assertFalse(user().isUserLoggedIn());
        assertEquals(View.GONE, login.findViewById(R.id.progressBarLogin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginBodyWithoutUserIdIsAFailure() throws Exception {
        boolean[] ok = {true};
        // Builds the app's Facebook login request without sending it; its callback records whether
        // the response counted as ok.
        Request<?> request = RequestGenerator.builder().context(RuntimeEnvironment.getApplication()).build()
                .doFacebookLogin("fb-test-token-ayse", response -> ok[0] = response.isOk());
        // Volley's deliverResponse is protected, so it is called by reflection to feed the request
        // a body that has ok and a token but no user id.
        Method deliver = Request.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject("{\"ok\":true,\"token\":\"abc\"}"));

        // Without a user id the answer is a failure even though ok is true, and the token in it is
        // not kept.
        assertFalse(ok[0]);
        assertFalse(user().isUserLoggedIn());
        assertEquals("", user().apiToken());
    }

    @Test
    public void signingOutEndsEverySession() {
        signIn("1001");
        // Facebook and Firebase sessions are opened as well, so sign-out must end all three.
        AccessToken.setCurrentAccessToken(facebookResult("fb-test-token-ayse").getAccessToken());
        FirebaseAuth.getInstance().signInAnonymously();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer opens unanimated: its slide runs in drawing, which Robolectric skips.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        // The exit entry is looked up only once the drawer's content has shown.
        waitFor("the drawer", () -> find(main.getWindow().getDecorView(), "Çıkış") != null);
        click(main.getWindow().getDecorView(), "Çıkış");

        // Sign-out passes through two screens before reaching the onboarding screen.
        assertTrue(follow(follow(main)) instanceof OnBoardingActivity);
        assertFalse(user().isUserLoggedIn());
        assertEquals("", user().apiToken());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static UserManager user() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static AppPreference prefs() {
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    private static LoginResult facebookResult(String token) {
        // Only the token string varies between calls; Ayşe's test token signs in user 1001 and the
        // unknown one is refused.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        return new LoginResult(accessToken, Collections.singleton("email"), Collections.emptySet());
    }

    /** Asks for a sign-in mail as SingleMailActivity's ask mode does; returns the link it would hold. */
    private String mailLink(String email) throws IOException {
        // setDoOutput with a written body makes this a POST; reading the response stream sends it
        // and waits for the answer. The name is fixed whatever the mail.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/singlemail/generate").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"email\":\"" + email + "\",\"name\":\"Ayşe\"}").getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
        // Returns the link the backend last mailed, which is the one just asked for.
        return backend.lastMailLink();
    }

    /** Opens the link as the mail app would: the activity the manifest's filters resolve it to. */
    private SingleMailActivity openLink(String link) {
        // The link is resolved through the manifest's filters with the browsable category a mail
        // app adds, and it must land on the mail screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(SingleMailActivity.class.getName(), target);
        // The intent is then made explicit, so Robolectric builds exactly that activity with the
        // link as its data.
        return Robolectric.buildActivity(SingleMailActivity.class, view.setClassName(RuntimeEnvironment.getApplication(), target)).setup().get();
    }
}
