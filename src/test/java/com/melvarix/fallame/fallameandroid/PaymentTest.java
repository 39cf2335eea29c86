/*
 * Drives the credit-buying paths under Robolectric: Play products bought from the credits screen,
 * the Stripe card form, purchase and charge requests sent directly through Volley, the ad-free
 * product in the drawer, and the quick-payment fragment. Each test signs user 1001 in and checks
 * the outcome against the backend's balances and purchase records, and against the dialogs and
 * toasts shown. The main activity and its root view are kept in fields so the helpers can search
 * them, so openPayments must run before buy. BillingClient.completeNextPurchaseForTest(true) is
 * armed before each flow that should succeed, and the first test shows that a purchase made
 * without it is not credited.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.fragment.QuickPaymentFragment;
import com.robinhood.ticker.TickerView;
import com.stripe.android.view.CardInputWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying credits: Play products through the unpaid billing stand-in, card payments, quick payments. */
public class PaymentTest extends AppTestBase {

    /**
     * Set by openPayments or by following the splash, and read by the helpers and the assertions.
     */
    private MainActivity main;
    /**
     * Decor view of main, searched by buy for product rows.
     */
    private View root;

    /** The credits screen of a signed-in user, opened from the header's paid balance, with its products listed. */
    private void openPayments(String userId) {
        signIn(userId);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.getWindow().getDecorView();
        main.findViewById(R.id.creditPLayout).performClick();
        // Both a Play product id and a card product label must appear, so both lists have loaded
        // before a test clicks.
        waitFor("the products", () -> find(root, "fallame_5_falcik") != null && find(root, "20 Falcık") != null);
    }

    /** Clicks the product row showing the text; the billing stand-in answers on the main looper. */
    private void buy(String text) {
        ((View) find(root, text).getParent()).performClick();
        // Running the queued main-looper tasks delivers the billing result before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when there is no dialog or the latest one is dismissed, so the text of a closed
     * dialog is never found.
     */
    private static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void aPlayPurchaseIsCreditedOnlyWhenPaidAndThenConsumed() {
        openPayments("1001");
        buy("fallame_5_falcik");
        // Without the armed completion the purchase is not paid, so there is no success dialog and
        // the balance stays at its starting 3.
        assertNull(inDialog("Ödeme başarılı!"));
        assertEquals(3, backend.paidBalance("1001"));

        // Arms only the next purchase flow to succeed.
        BillingClient.completeNextPurchaseForTest(true);
        buy("fallame_5_falcik");
        waitFor("the success dialog", () -> inDialog("Ödeme başarılı!") != null);
        // A purchase entry marked true counts as consumed, and the credit is checked only after
        // that.
        waitFor("the consumption", () -> backend.purchasesOf("1001").containsValue(true));
        // The starting 3 credits plus the 5 from fallame_5_falcik give 8.
        assertEquals(8, backend.paidBalance("1001"));
        // The header's ticker updates after the backend does, so it is waited for separately.
        waitFor("the header", () -> "8".equals(((TickerView) main.findViewById(R.id.remainingPaidFortune)).getText()));
    }

    @Test
    public void aCardPaymentGetsNoTokenOfflineSoNothingIsCharged() {
        openPayments("1001");
        // The card product opens the card form instead of a Play flow.
        buy("5 Falcık");
        waitFor("the card form", () -> inDialog("Hemen Öde") != null);
        inDialog("Hemen Öde").performClick();
        // Paying with an empty card form only shows this toast and sends nothing.
        assertEquals("Kart bilgisini tamamlamanız gerekmektedir.", ShadowToast.getTextOfLatestToast());

        CardInputWidget card = ShadowDialog.getLatestDialog().findViewById(R.id.cardInput);
        // The card details are completed so the form passes its own check and asks Stripe for a
        // token.
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
        inDialog("Hemen Öde").performClick();
        // The button text changes while the token request is pending.
        assertNotNull(inDialog("Ödeniyor..."));
        // The request to api.stripe.com fails offline, and the pay button comes back enabled so
        // the user can try again.
        waitFor("the Stripe error", () -> inDialog("Hemen Öde") != null);
        assertTrue(inDialog("Hemen Öde").isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("api.stripe.com"));
        // With no token no charge request is made, so no purchase is recorded and the balance
        // stays at 3.
        assertTrue(backend.purchasesOf("1001").isEmpty());
        assertEquals(3, backend.paidBalance("1001"));
    }

    @Test
    public void aPaymentTokenIsCreditedOnceAndACardChargeNeedsOne() {
        signIn("1001");
        // A bare Activity is enough context for the billing client and the Volley queue.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Purchase> bought = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(activity).setListener((code, list) -> bought.addAll(list)).build();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("fallame_12_falcik"))
                .setType(BillingClient.SkuType.INAPP).build(), (code, details) -> {
            // Armed inside the SKU callback, right before the flow it has to complete.
            BillingClient.completeNextPurchaseForTest(true);
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
        waitFor("a purchase", () -> !bought.isEmpty());

        List<Boolean> answers = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(activity);
        RequestGenerator requests = RequestGenerator.builder().context(activity).build();
        // Five requests go out: the same purchase twice, the same card token twice, and then an
        // empty token.
        for (Request<?> call : Arrays.asList(requests.sendPurchase(bought.get(0), r -> answers.add(r.isOk())),
                requests.sendPurchase(bought.get(0), r -> answers.add(r.isOk())),
                requests.chargeCustomer("kart_5_falcik", "tok_visa_1", r -> answers.add(r.isOk())),
                requests.chargeCustomer("kart_5_falcik", "tok_visa_1", r -> answers.add(r.isOk())),
                requests.chargeCustomer("kart_5_falcik", "", r -> answers.add(r.isOk())))) {
            // Each request waits for its own answer before the next one is queued, so the answers
            // list keeps the request order.
            int answered = answers.size() + 1;
            queue.add(call);
            waitFor("an answer", () -> answers.size() == answered);
        }
        // The repeated purchase still answers ok, while a reused token and an empty token are both
        // refused.
        assertEquals(Arrays.asList(true, true, true, false, false), answers);
        // The starting 3, plus 12 from the Play product, plus 5 from the first card charge give
        // 20. The repeated purchase adds nothing.
        assertEquals(3 + 12 + 5, backend.paidBalance("1001"));
        // One record for the Play purchase and one for the card charge.
        assertEquals(2, backend.purchasesOf("1001").size());
    }

    @Test
    public void theAdFreeProductIsBoughtFromTheDrawer() {
        signIn("1001");
        main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main.findViewById(R.id.menuAdFree).performClick();
        BillingClient.completeNextPurchaseForTest(true);
        inDialog("Reklamları Kaldır").performClick();
        // The ad-free product sets the user's adFree flag and leaves the paid balance at 3.
        waitFor("the payment", () -> backend.user("1001").adFree);
        waitFor("the thanks", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tebrikler"));
        assertEquals(3, backend.paidBalance("1001"));
    }

    @Test
    public void aQuickPaymentBuysTheSettingsQuickProduct() {
        signIn("1001");
        main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        List<String> told = new ArrayList<>();
        QuickPaymentFragment quick = QuickPaymentFragment.newInstance(new QuickPaymentFragment.QuickPaymentFragmentEventListener() {
            public void onPaymentFailed(QuickPaymentFragment f) {
                told.add("failed");
            }

            public void onPaymentReceived(QuickPaymentFragment f) {
                told.add("received");
            }
        });
        BillingClient.completeNextPurchaseForTest(true);
        quick.show(main.getSupportFragmentManager(), "quick");
        // Done once a listener callback has arrived and the fragment has removed itself.
        waitFor("the payment", () -> !told.isEmpty() && !quick.isAdded());
        assertEquals(Collections.singletonList("received"), told);
        // The quick product credits 5 here, so the balance goes from 3 to 8.
        assertEquals(8, backend.paidBalance("1001"));
    }
}
