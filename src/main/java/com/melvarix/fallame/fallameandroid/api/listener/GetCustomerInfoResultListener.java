package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetCustomerInfoResponse;

/**
 * Receives the customer's profile, balance and privileges, or GetCustomerInfoResponse.notOk() when
 * the request fails.
 */
public interface GetCustomerInfoResultListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(GetCustomerInfoResponse response);
}
