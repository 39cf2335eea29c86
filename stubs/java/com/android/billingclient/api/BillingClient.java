// Stand-in for the Play Billing Library 1.x client (not served in this API); an app-store
// stand-in that answers unpaid: it connects, describes whatever products it is asked about, and
// lets no purchase go through. Only a test's own call to completeNextPurchaseForTest can make one
// purchase paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Client of the app store. Every answer is posted to the main looper, as the store's are.
 * Purchases made through this client stay owned, and show in its purchase history, until they
 * are consumed.
 */
public class BillingClient {

    /**
     * Response codes under their 1.x name.
     */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    /**
     * The same response codes under their 2.x name.
     */
    public static final class BillingResponseCode {
        public static final int OK = BillingResponse.OK;
        public static final int ITEM_ALREADY_OWNED = BillingResponse.ITEM_ALREADY_OWNED;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * Price text of products; this stand-in has no catalogue, so it knows no prices.
     */
    private static final String UNKNOWN_PRICE = "N/A";

    private static boolean completeNextPurchase = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> ownedPurchases = new ArrayList<>();
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test-only: makes the next launchBillingFlow of any client complete as paid (true) or
     * cancelled (false, the default). It applies to one purchase flow and then resets. App code
     * and settings never call this.
     */
    public static void completeNextPurchaseForTest(boolean paid) {
        completeNextPurchase = paid;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Lists the purchases of the given type that are owned and not yet consumed.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, purchases));
    }

    /**
     * Describes each requested sku, titled with the sku itself.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, sku, UNKNOWN_PRICE));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /**
     * Starts a purchase flow. The outcome goes to the PurchasesUpdatedListener: cancelled by the
     * user with a null list, unless a test asked for a paid purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        for (Purchase owned : ownedPurchases) {
            if (owned.getSku().equals(sku)) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        final boolean paid = completeNextPurchase;
        completeNextPurchase = false;
        mainHandler.post(() -> {
            if (paid) {
                Purchase purchase = newPurchase(sku);
                ownedPurchases.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                ownedPurchases.remove(i);
                break;
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }

    private static Purchase newPurchase(String sku) {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", UUID.randomUUID().toString());
            json.put("productId", sku);
            json.put("purchaseToken", token);
            json.put("purchaseTime", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, token, json.toString());
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
