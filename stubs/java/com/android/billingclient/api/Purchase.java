// Stand-in for the Play Billing Library 1.x client (not served in this API); see BillingClient.
package com.android.billingclient.api;

/**
 * One completed purchase: its sku, its token and the store's JSON record of it.
 */
public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String originalJson;

    Purchase(String sku, String purchaseToken, String originalJson) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
    }

    String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
