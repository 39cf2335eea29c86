// Stand-in for the Play Billing Library 1.x client (not served in this API); see BillingClient.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
