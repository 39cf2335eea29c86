/*
 * Checks the main screen of a signed-in user against the test backend: the free and paid balances
 * in the header, the tiles that open each flow, the quote-of-the-day popup and its vote, and the
 * weekly lottery. Each test first edits the backend's settings or user data, then signs in and
 * calls start. start runs the splash, waits for the intent it fires and builds MainActivity from
 * that intent, so the screen sees the changed data from its first load. The static helpers are
 * package-visible; MyFortunesTest calls start.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.activity.TroubleFixerActivity;
import com.melvarix.fallame.fallameandroid.activity.VoiceChatActivity;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.fragment.HoroscopeFragment;
import com.melvarix.fallame.fallameandroid.fragment.MyFortunesFragment;
import com.melvarix.fallame.fallameandroid.fragment.PaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.SendFortuneFragment;
import com.melvarix.fallame.fallameandroid.fragment.katina.KatinaExpansionFragment;
import com.melvarix.fallame.fallameandroid.fragment.yildizname.YildiznamePersonalDataFragment;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.robinhood.ticker.TickerView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the credits header, the main page's tiles, quote and lottery. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void theHeaderShowsTheBalancesRefreshesOnResumeAndOpensTheDrawer() {
        // User 1001's seeded balances are 1000 free and 3 paid.
        signIn("1001");
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // The balances are TickerViews, so ticker reads their text and the wait covers the values
        // arriving from the backend.
        waitFor("the balances", () -> "1000".equals(ticker(main, R.id.remainingFreeFortune)));
        assertEquals("3", ticker(main, R.id.remainingPaidFortune));
        assertTrue(main.findViewById(R.id.creditADLayout).isShown());

        // Raising the backend balance and then pausing and resuming proves that the header
        // refetches on resume: 1000 + 250 gives 1250.
        backend.user("1001").creditFree += 250;
        controller.pause().resume();
        waitFor("the new balance", () -> "1250".equals(ticker(main, R.id.remainingFreeFortune)));

        openDrawer(main);
    }

    @Test
    public void watchAndWinIsHiddenWhenTheSettingsTurnItOff() {
        // The setting is changed before sign-in so both the splash and the main screen read the
        // disabled value.
        backend.settings().getAsJsonObject("bonus_activity").addProperty("watch_and_win", false);
        signIn("1001");
        MainActivity main = start().get();
        assertFalse(main.findViewById(R.id.creditADLayout).isShown());
        assertFalse(main.findViewById(R.id.watchAndWinView).isShown());
    }

    @Test
    public void eachTileOpensItsFlow() {
        signIn("1001");
        MainActivity main = start().get();
        // Each row pairs a tile's view id with the fragment class its click must show; the Katina
        // and Tarot tiles both lead to KatinaExpansionFragment, and the balance and win-credit
        // tiles both lead to PaymentFragment.
        Object[][] tiles = {{R.id.newFortuneCLayout, SendFortuneFragment.class}, {R.id.newKatinaFortuneLayout, KatinaExpansionFragment.class},
                {R.id.newTarotFortuneLayout, KatinaExpansionFragment.class}, {R.id.yildiznameCLayout, YildiznamePersonalDataFragment.class},
                {R.id.horoscopeCLayout, HoroscopeFragment.class}, {R.id.mentalSupportCL, MyFortunesFragment.class},
                {R.id.balanceCL, PaymentFragment.class}, {R.id.btnWinCredit, PaymentFragment.class}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            // tile is the loop's own element, so each lambda checks the class of that row.
            waitFor("the flow of a tile", () -> ((Class<?>) tile[1]).isInstance(page(main)));
            main.onBackPressed();
            // findViewById can return null while the page fragment is being swapped back, so the
            // null check comes before isShown.
            waitFor("the main page", () -> main.findViewById(R.id.newFortuneCLayout) != null && main.findViewById(R.id.newFortuneCLayout).isShown());
        }
        // This tile starts another activity instead of a fragment, so it is checked through the
        // started intent and kept out of the back-navigation loop.
        main.findViewById(R.id.mentalCLayout).performClick();
        assertEquals(TroubleFixerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedFortuneTypeOnlyTellsItIsBusy() {
        // Removing KATINA from the active types before start makes that tile closed for this run.
        backend.settings().getAsJsonArray("active_fortune_types").remove(new JsonPrimitive("KATINA"));
        signIn("1001");
        MainActivity main = start().get();
        Fragment before = page(main);
        main.findViewById(R.id.newKatinaFortuneLayout).performClick();
        waitFor("the busy notice", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Şu an yoğunluk nedeniyle katina"));
        // The same fragment instance must still be shown, which proves the click opened nothing.
        assertSame(before, page(main));
    }

    @Test
    public void aTellerOpensAWaitingCallFromThePendingCallsTile() throws IOException {
        signIn("1001");
        // The request is made while 1001 is signed in, because requestAVoiceCall takes the current
        // user's token; only then does the test switch to teller 501.
        String code = requestAVoiceCall(backend);
        signIn("501");
        // The result of this first start is discarded; the screen is built again once the teller's
        // commenter privilege is known, so that the pending calls tile can show.
        start();
        waitFor("the teller's privileges", () -> UserManager.getInstance(RuntimeEnvironment.getApplication()).isCommenter());
        MainActivity main = start().get();
        waitFor("the pending calls tile", () -> main.findViewById(R.id.pendingCallsView).isShown());
        // Exactly one call waits, the one requested above.
        assertEquals("1", ((TextView) main.findViewById(R.id.textPendingCallCount)).getText().toString());

        main.findViewById(R.id.pendingCallsView).performClick();
        waitFor("the call", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), call.getComponent().getClassName());
        // The started VoiceChatActivity must carry the backend's call id for that request in the
        // "cid" extra.
        assertEquals(backend.fortune(code).callId, call.getStringExtra("cid"));
    }

    @Test
    public void theQuoteOfTheDayIsVotedOnce() {
        signIn("1001");
        MainActivity main = start().get();
        // The popup is a bottom sheet inside a dialog, so it is found through sheet and not in the
        // activity.
        waitFor("the quote popup", () -> sheet(R.id.quoteViewBottomSheet) != null);
        View popup = sheet(R.id.quoteViewBottomSheet);
        // The popup must show the same quote as the main page.
        assertEquals(text(main, R.id.quoteDescription), ((TextView) popup.findViewById(R.id.quoteDescription)).getText().toString());
        popup.findViewById(R.id.cvIAgree).performClick();
        // The counts are written as "%<number> (<number> kişi)"; the regex waits until the vote's
        // result has been applied.
        waitFor("the counts", () -> text(main, R.id.tvIAgree).matches("%\\d+ \\(\\d+ kişi\\)"));
        String counts = text(main, R.id.tvIAgree) + text(main, R.id.tvIDisagree);
        // Voting closes the popup.
        assertNull(sheet(R.id.quoteViewBottomSheet));

        // A fresh screen must show the stored vote with identical counts, must refuse a second
        // vote with a toast, and must not show the popup again.
        MainActivity again = start().get();
        waitFor("the voted quote", () -> text(again, R.id.tvIAgree).contains("kişi"));
        assertEquals(counts, text(again, R.id.tvIAgree) + text(again, R.id.tvIDisagree));
        again.findViewById(R.id.cvIDisagree).performClick();
        assertEquals("Zaten oyladın :)", ShadowToast.getTextOfLatestToast());
        assertNull(sheet(R.id.quoteViewBottomSheet));
    }

    @Test
    public void joiningTheLotteryTakesItsGoldAndGivesATicket() {
        signIn("1001");
        MainActivity main = start().get();
        waitFor("the lottery", () -> main.findViewById(R.id.lotteryShowcaseView).isShown());
        assertEquals("Haftalık Altın Çekilişi", text(main, R.id.txtLotteryHeader));

        main.findViewById(R.id.btnJoinLotteryNow).performClick();
        // The confirm dialog is answered "Evet", then the ticket dialog is closed; joining costs
        // 500 gold, so 1001's 1000 becomes 500.
        click(dialogWith("Bu çekilişe 500 altın karşılığında katılmak istiyor musunuz?"), "Evet");
        click(dialogWith("Çekilişe katıldınız! Bilet numaranız: LOT-ALTIN-1-00001"), "Kapat");
        assertEquals(500, backend.freeBalance("1001"));
        // The ticket counter's text has a trailing space, so "1 " is the expected value.
        waitFor("the ticket count", () -> "1 ".equals(ticker(main, R.id.txtNumOfTickets)));
    }

    @Test
    public void joiningWithoutEnoughGoldShowsTheBackendsError() {
        // User 1002 has less than the 500 gold needed; the backend refuses the join, its message
        // is shown in a dialog titled "Üzgünüm!", and the balance stays 0.
        signIn("1002");
        MainActivity main = start().get();
        waitFor("the lottery", () -> main.findViewById(R.id.lotteryShowcaseView).isShown());
        main.findViewById(R.id.btnJoinLotteryNow).performClick();
        click(dialogWith("Bu çekilişe 500 altın karşılığında katılmak istiyor musunuz?"), "Evet");
        View refused = dialogWith("Bu çekilişe katılmak için 500 altın gerekiyor.");
        assertTrue(find(refused, "Üzgünüm!") != null);
        assertEquals(0, backend.freeBalance("1002"));
    }

    @Test
    public void theLotteryIsHiddenWhenTheSettingsDisableIt() {
        backend.settings().addProperty("lottery_enabled", false);
        signIn("1001");
        MainActivity main = start().get();
        // An absence can only be checked once loading is done, so the test waits for the quote as
        // a sign the main page's requests have been answered.
        waitFor("the main page's answers", () -> main.findViewById(R.id.quoteView).isShown());
        long until = System.currentTimeMillis() + 1000;
        // One more second gives a late lottery answer time to arrive before the view is asserted
        // to be hidden.
        waitFor("a second more", () -> System.currentTimeMillis() > until);
        assertFalse(main.findViewById(R.id.lotteryShowcaseView).isShown());
    }

    /** Runs the splash of a signed-in user and builds the main screen it opens. */
    static ActivityController<MainActivity> start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued; getNextStartedActivity below takes it.
        waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Building from the splash's own intent passes any extras it set on to MainActivity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Opens the drawer with the header's menu button. */
    static void openDrawer(MainActivity main) {
        main.findViewById(R.id.menuImage).performClick();
        drawerSettles(main, true);
    }

    static void drawerSettles(MainActivity main, boolean open) {
        // The drawer opens from the END side, so isDrawerOpen is asked about GravityCompat.END.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's slide is stepped as each frame would.
        waitFor("the drawer to settle", () -> {
            // Each poll advances the drawer's scroller one step, until it reports the wanted
            // state.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END) == open;
        });
    }

    /** The fragment shown in the main screen's page frame. */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.dashboardFrame);
    }

    /** Waits for a shown dialog holding the text, and returns its view. */
    static View dialogWith(String text) {
        // The dialog is looked up again for the return value because the lambda cannot hand back
        // what it found.
        waitFor("a dialog with " + text, () -> shownDialogWith(text) != null);
        return shownDialogWith(text);
    }

    private static View shownDialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list can still hold dialogs that were dismissed, so only dialogs
            // still showing count; the first match wins.
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The view with the id in a showing dialog (a bottom sheet is laid out only on a frame), or null. */
    static View sheet(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the view from the first showing dialog that contains the id.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    private static String ticker(Activity a, int id) {
        // TickerView.getText already returns a String.
        return ((TickerView) a.findViewById(id)).getText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The signed-in user asks teller FT01 for a Tarot voice call, as the send flow would; returns the request's code. */
    static String requestAVoiceCall(BackendServer server) throws IOException {
        // The token of the user signed in now is used, so the call must be made before switching
        // users.
        String token = UserManager.getInstance(RuntimeEnvironment.getApplication()).apiToken();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/fortune/send").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("x-access-token", token);
        try (OutputStream out = connection.getOutputStream()) {
            // Requests a Tarot voice call (master type V, slave type C) from teller FT01, with a
            // single card.
            out.write(("{\"fortuneType\":\"TAROT\",\"requestMasterType\":\"V\",\"requestSlaveType\":\"C\",\"ftc\":\"FT01\",\"cards\":[\"T00\"]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token; the code
            // is read from the response's "fortune" object.
            return JsonParser.parseString(in.useDelimiter("\\A").next())
                    .getAsJsonObject().getAsJsonObject("fortune").get("code").getAsString();
        }
    }
}
