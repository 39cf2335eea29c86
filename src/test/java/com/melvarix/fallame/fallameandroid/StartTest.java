/*
 * Drives the splash and onboarding screens under Robolectric and checks where each start leads:
 * onboarding without a session or with one the backend refuses, the main screen for a signed-in
 * user, and an update dialog when the backend's settings block the build. Onboarding is paged
 * through to its end, which leads to the sign-in screen.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.melvarix.fallame.fallameandroid.activity.LoginActivity;
import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.OnBoardingActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.application.FallameApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the splash routes by session and version; onboarding leads to sign-in. */
public class StartTest extends AppTestBase {

    @Test
    public void aUserNotSignedInReachesOnboarding() {
        Activity next = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(next instanceof OnBoardingActivity);
        // The application instance the app exposes is the one Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), FallameApplication.getInstance());
    }

    @Test
    public void aSignedInUserReachesTheMainScreen() {
        signIn("1001");
        Activity next = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(next instanceof MainActivity);
    }

    @Test
    public void aSessionTheBackendRefusesIsSignedOut() {
        signIn("1001");
        // After the reset the stored session is refused, and the splash signs the user out.
        backend.reset();
        Activity next = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(next instanceof OnBoardingActivity);
    }

    @Test
    public void aBlockedBuildSeesTheUpdateDialog() {
        // With 104 in the settings' not_allowed_versions, the splash shows the update dialog
        // instead of moving on.
        backend.settings().getAsJsonArray("not_allowed_versions").add(104);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Güncelleme Yapın", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void onboardingPagesToTheSignInScreen() {
        OnBoardingActivity intro = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // Clicks "Next" until it is gone, so the test holds for any number of pages.
        while (find(root, "Next") != null) {
            click(root, "Next");
        }
        click(root, "Done");
        // "Done" on the last page starts the sign-in screen.
        assertTrue(follow(intro) instanceof LoginActivity);
    }
}
