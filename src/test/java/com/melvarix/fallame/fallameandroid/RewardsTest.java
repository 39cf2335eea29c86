/*
 * Covers the free-credit paths reached from the main screen: suggesting other users by number,
 * watch and win, rating the app for a reward, and whether ads are requested. start signs in and
 * follows the splash to the main activity, and openPayments opens the credits screen, where the
 * suggest and rate buttons live. Outcomes are read from toasts, alert dialogs and the header's
 * free-credit ticker, and are checked against the backend's free balance. Ad requests are counted
 * in the Ads log tag, which lets a test show that an ad-free user triggers none.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.robinhood.ticker.TickerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Credits without paying: suggest and win, watch and win, rate for a reward; and the ads around the app. */
public class RewardsTest extends AppTestBase {

    /**
     * Shown when watch and win finds no ad, and also expected for an ad-free user.
     */
    private static final String NO_AD = "Şu an reklam bulamıyorum. Eğer bugün çok reklam izlediysen bir kaç saat/gün sonra tekrar deneyebilirsin.";

    private MainActivity main;

    /** The main screen of a signed-in user, reached through the splash as a start would. */
    private void start(String userId) {
        signIn(userId);
        main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private void openPayments() {
        main.findViewById(R.id.creditPLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad requests the ad SDK logged so far. */
    private static long adRequests() {
        // Logs build up over the whole test, so callers compare against a count taken earlier or
        // expect zero.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.contains("request is sent")).count();
    }

    @Test
    public void suggestingOtherUsersEarnsTheBonusOnce() {
        start("1001");
        openPayments();
        main.findViewById(R.id.btnSuggestAndWin).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView remaining = dialog.findViewById(R.id.tvSuggestRemaining);
        // The user starts with 3 suggestions left.
        waitFor("the remaining count", () -> "3".equals(remaining.getText().toString()));
        // Each pair is an id to suggest and the toast expected for it. Self and unknown users are
        // refused, a duplicate is refused without using up a suggestion, and only accepted
        // suggestions count down.
        String[][] tries = {{"1001", "Kendinizi öneremezsiniz."}, {"", "Bu numarada bir kullanıcı bulunamadı."},
                {"1002", "Öneriniz alındı. 2 öneri hakkınız kaldı."}, {"1002", "Bu kullanıcıyı zaten önerdiniz."},
                {"501", "Öneriniz alındı. 1 öneri hakkınız kaldı."}, {"502", null}};
        for (String[] attempt : tries) {
            // Reset so the wait sees only this attempt's toast.
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.editTextUserIdInput)).setText(attempt[0]);
            click(dialog, "Gönder");
            waitFor("the answer to " + attempt[0], () -> ShadowToast.getTextOfLatestToast() != null);
            // A null expected text skips the check for the last accepted suggestion.
            if (attempt[1] != null) assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
        }
        // The third acceptance uses up the last suggestion and closes the dialog.
        assertEquals("0", remaining.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // One bonus of 500 on top of the starting 1000.
        assertEquals(1500, backend.freeBalance("1001"));
        waitFor("the header", () -> "1500".equals(((TickerView) main.findViewById(R.id.remainingFreeFortune)).getText()));
    }

    @Test
    public void watchAndWinFallsBackWhenNoAdLoads() {
        start("1001");
        // No ad loads in tests, so the no-ad text is shown instead.
        main.findViewById(R.id.creditADLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.getWindow().getDecorView(), NO_AD));
    }

    @Test
    public void ratingTheAppRewardsOnceAndOpensTheStorePage() {
        start("1001");
        openPayments();
        // Both rounds open the store page, but only the first one pays.
        for (int attempt = 0; attempt < 2; attempt++) {
            main.findViewById(R.id.btnRewardVote).performClick();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("5 Puan ver 1 Hak Kazan", shadowOf(offer).getTitle().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The balance reaches 2000 in the first round and must still be 2000 in the second.
            waitFor("the reward", () -> backend.freeBalance("1001") == 2000);
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=com.melvarix.fallame.fallameandroid", store.getDataString());
        }
        // The second claim ends on the refusal dialog.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Ödül Verilmedi".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Bu ödülü daha önce aldınız.(REWARD)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2000, backend.freeBalance("1001"));
        waitFor("the header", () -> "2000".equals(((TickerView) main.findViewById(R.id.remainingFreeFortune)).getText()));
    }

    @Test
    public void theMainPageAdRunsWithoutBreakingTheScreen() {
        // Turns off the five-star prompt so no dialog covers the main page while the ad runs.
        backend.settings().addProperty("askFiveStar", false);
        start("1001");
        long before = adRequests();
        // Six idle seconds give the main page's ad time to be requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(adRequests() > before);
        assertFalse(main.isFinishing());
        assertNotNull(find(main.getWindow().getDecorView(), "Kahve Falı"));
    }

    @Test
    public void anAdFreeUserIsShownAndSentNoAds() {
        // The flag is set before start so the user is loaded as ad free.
        backend.user("1001").adFree = true;
        backend.settings().addProperty("askFiveStar", false);
        start("1001");
        main.findViewById(R.id.creditADLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.getWindow().getDecorView(), NO_AD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Zero over the whole test, including the watch-and-win click.
        assertEquals(0, adRequests());
        assertFalse(main.isFinishing());
    }
}
