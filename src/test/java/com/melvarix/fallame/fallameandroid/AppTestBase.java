package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

import backend.BackendServer;
import backend.Store;

/**
 * Shared set-up of the app's tests: the backend stand-in runs and is back at its seed before
 * each test, and the app's static state is cleared after it.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start();
        // reset() restores the seed, so a test may change balances and settings without affecting
        // the next test.
        backend.reset();
    }

    /**
     * FirebaseApp, the app's preferences singleton and the FileProvider's folders are static: they
     * outlive a test, and the next test's provider would take this test's folders.
     */
    @After
    public void clearStatics() throws ReflectiveOperationException {
        FirebaseApp.clearInstancesForTest();
        // commit() rather than apply(), so the clear is written before the next test starts.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).getPref().edit().clear().commit();
        // The field is private to androidx, and getDeclaredField throws if its name differs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs a seed user in as a sign-in would leave it: a session the backend accepts. */
    protected void signIn(String userId) {
        // Uses the seed user's names and a session the backend created itself.
        Store.User user = backend.user(userId);
        UserManager.getInstance(RuntimeEnvironment.getApplication())
                .userLogin(backend.newSession(userId), userId, user.firstName, user.lastName);
    }

    /** Clicks the shown view under root whose text is the given one. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // fail() throws, so performClick never runs on null.
            fail("no \"" + text + "\" shown");
        }
        view.performClick();
        // The looper is PAUSED, so the work the click posted runs only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under root whose text is the given one, or null. */
    public static View find(View root, String text) {
        // A hidden view is skipped together with its whole subtree.
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match exactly. A view whose text only contains the string is not
        // found.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds; network calls are real. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // This is wall-clock time, because the backend answers on real threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Moves the paused clock forward 100 ms per round so delayed posts run. The short
            // sleep gives the network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another one, then starts that one as Android would. */
    public static Activity follow(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later follow waits for a new one.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
