package com.melvarix.fallame.fallameandroid;

import static com.melvarix.fallame.fallameandroid.MainScreenTest.dialogWith;
import static com.melvarix.fallame.fallameandroid.MainScreenTest.drawerSettles;
import static com.melvarix.fallame.fallameandroid.MainScreenTest.openDrawer;
import static com.melvarix.fallame.fallameandroid.MainScreenTest.page;
import static com.melvarix.fallame.fallameandroid.MainScreenTest.sheet;
import static com.melvarix.fallame.fallameandroid.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melvarix.fallame.fallameandroid.activity.CrispActivity;
import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.WebViewActivity;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.fragment.MainFragment;
import com.melvarix.fallame.fallameandroid.fragment.MyFortunesFragment;
import com.melvarix.fallame.fallameandroid.fragment.PaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.QuickPaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.SendFortuneFragment;
import com.android.volley.NetworkDispatcher;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The drawer and what hangs off the main screen: announcement, rate-for-gold, the reward. */
public class DrawerTest extends AppTestBase {

    @Test
    public void theDrawerOpensEachPlace() {
        signIn("1001");
        MainActivity main = start().get();
        View nav = main.findViewById(R.id.nav_view);
        // The header shows the signed-in user's id, and the commenter support entry stays hidden
        // for this customer.
        assertEquals("1001", ((TextView) main.findViewById(R.id.navMenuUserId)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.menuCommenterSupport).getVisibility());
        // Each row pairs a drawer label with the fragment class the shown page must then be.
        Object[][] items = {{"Fallarım", MyFortunesFragment.class}, {"Falcık Al", PaymentFragment.class},
                {"Yeni Fal Gönder", SendFortuneFragment.class}, {"Ana Sayfa", MainFragment.class}};
        for (Object[] item : items) {
            openDrawer(main);
            click(nav, (String) item[0]);
            drawerSettles(main, false);
            assertTrue(((Class<?>) item[1]).isInstance(page(main)));
        }

        openDrawer(main);
        click(nav, "Instagram Destek");
        // getNextStartedActivity removes the intent it returns, so the Crisp intent checked next
        // and the one follow picks up are each seen on their own.
        Intent instagram = shadowOf(main).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/" + main.getString(R.string.instagram_account), instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());

        main.findViewById(R.id.menuWhatsappImage).performClick();
        assertEquals(CrispActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(nav, "Canlı Destek");
        // follow starts the Crisp activity from the intent so its screen can be read; its user
        // line ends with the user id.
        CrispActivity crisp = (CrispActivity) follow(main);
        assertTrue(((TextView) crisp.findViewById(R.id.tvCrispUser)).getText().toString().endsWith("1001"));

        click(nav, "Reklamsız Kullan");
        click(dialogWith("Reklamları Kaldır"), "Reklamları Kaldır");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof QuickPaymentFragment);
    }

    @Test
    public void aPageOrWindowThatIsLeftStopsItsRequestThreads() throws InterruptedException {
        signIn("1001");
        MainActivity main = start().get();
        View nav = main.findViewById(R.id.nav_view);
        // Lets the threads started during start-up come up before the baseline is counted.
        Thread.sleep(500);
        long before = requestThreads();
        openDrawer(main);
        click(nav, "Ana Sayfa");
        drawerSettles(main, false);
        // Back leaves the page opened from the drawer, and the remove-ads window below is
        // dismissed; both must end their Volley network threads.
        main.onBackPressed();
        openDrawer(main);
        click(nav, "Reklamsız Kullan");
        click(dialogWith("Reklamları Kaldır"), "Reklamları Kaldır");
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // Passes once the count falls back to the baseline or below, within waitFor's twenty
        // seconds.
        waitFor("the left page's and window's request threads to end", () -> requestThreads() <= before);
    }

    /** The live network threads of Volley queues, four to a queue. */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void aTellerOpensTheCommenterPanelListingItsRequests() throws Exception {
        signIn("1001");
        // Customer 1001 asks for a voice call first, so the teller's panel has a request whose
        // code it must list.
        String code = MainScreenTest.requestAVoiceCall(backend);
        signIn("501");
        // The first start fetches the teller's privileges; the second, started once isCommenter
        // holds, shows the drawer with the commenter panel entry.
        start();
        waitFor("the teller's privileges", () -> UserManager.getInstance(RuntimeEnvironment.getApplication()).isCommenter());
        MainActivity main = start().get();
        openDrawer(main);
        click(main.findViewById(R.id.nav_view), "Yorumcu Panel");
        WebViewActivity panel = (WebViewActivity) follow(main);
        WebView webView = panel.findViewById(R.id.webViewFull);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The panel URL carries the session's API token as ftok.
        assertEquals(backend.baseUrl() + "/commenter/dashboard?ftok=" + UserManager.getInstance(panel).apiToken(), url);
        // The page is fetched over real HTTP from the backend and must link the call request by
        // its code.
        assertTrue(read(url).contains(">" + code + "</a>"));

        WebViewActivity.WebAppInterface page = (WebViewActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("native");
        // The page renames the screen through the "native" interface, from the WebView's own
        // thread; the title changes on the UI thread.
        TextView title = panel.findViewById(R.id.wvTitle);
        Thread script = new Thread(() -> page.changeTitle("Taleplerim"));
        script.start();
        script.join();
        // Right after the thread ends the title is unchanged, since the change waits on the paused
        // main looper until waitFor idles it.
        assertEquals("Yorumcu Panel", title.getText().toString());
        waitFor("the new title", () -> "Taleplerim".contentEquals(title.getText()));
    }

    @Test
    public void anAnnouncementShowsOncePerCode() {
        // The question-of-the-day popup is turned off so the announcement's sheet is the one
        // shown.
        backend.settings().addProperty("showQODPopup", false);
        backend.settings().addProperty("announceActive", true);
        backend.settings().addProperty("announceCode", "DUYURU-1");
        backend.settings().addProperty("announceDesc", "<b>Yeni yorumcular</b> aramıza katıldı!");
        signIn("1001");
        start();
        View sheet = sheet(R.id.tvAnnouncementDesc);
        // The HTML is rendered, so the bold tags are gone from the shown text.
        assertEquals("Yeni yorumcular aramıza katıldı!", ((TextView) sheet).getText().toString());
        ((View) sheet.getParent()).findViewById(R.id.btnOk).performClick();
        assertNull(sheet(R.id.tvAnnouncementDesc));

        // A restart with the same code shows nothing; only a new code brings the sheet back.
        start();
        assertNull(sheet(R.id.tvAnnouncementDesc));
        backend.settings().addProperty("announceCode", "DUYURU-2");
        start();
        assertTrue(sheet(R.id.tvAnnouncementDesc) != null);
    }

    @Test
    public void theRatingOfferRunsUpToPlaysReview() {
        // As on a device without the Play Store, the review service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        signIn("1001");
        MainActivity main = start().get();
        // Accepting the offer and agreeing leads to Play's review flow, which fails because the
        // service cannot be bound.
        click(dialogWith("Hediye altın ister misin?"), "İstiyorum");
        click(dialogWith("Anlaştık"), "Anlaştık");
        waitFor("the review's failure", () -> find(main.getWindow().getDecorView(), "İşlem sırasında hata oluştu.") != null);
        // No gold is given when the review fails, so the balance stays at 1000.
        assertEquals(1000, backend.freeBalance("1001"));
    }

    @Test
    public void theRatingRewardFromTheCreditsScreenIsGivenOnce() {
        signIn("1001");
        MainActivity main = start().get();
        main.findViewById(R.id.balanceCL).performClick();
        waitFor("the credits screen", () -> page(main) instanceof PaymentFragment && main.findViewById(R.id.btnRewardVote) != null);
        main.findViewById(R.id.btnRewardVote).performClick();
        click(dialogWith("5 Puan ver 1 Hak Kazan"), "Tamam");
        // The reward adds 1000 to the seed balance of 1000, shown as 2000 in the header ticker.
        waitFor("the reward in the header", () -> "2000".equals(((com.robinhood.ticker.TickerView) main.findViewById(R.id.remainingFreeFortune)).getText()));
        assertEquals(2000, backend.freeBalance("1001"));

        main.findViewById(R.id.btnRewardVote).performClick();
        click(dialogWith("5 Puan ver 1 Hak Kazan"), "Tamam");
        // A second claim is refused with the backend's message, REWARD in parentheses, and the
        // balance stays at 2000.
        click(dialogWith("Bu ödülü daha önce aldınız.(REWARD)"), "Tamam");
        assertEquals(2000, backend.freeBalance("1001"));
    }

    private static String read(String url) throws IOException {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter, start of input, makes next() return the whole body as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}
