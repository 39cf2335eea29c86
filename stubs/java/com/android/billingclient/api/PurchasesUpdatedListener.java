// Stand-in for the Play Billing Library 1.x client (not served in this API); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the outcome of a purchase flow; the list is null unless the purchase went through.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
