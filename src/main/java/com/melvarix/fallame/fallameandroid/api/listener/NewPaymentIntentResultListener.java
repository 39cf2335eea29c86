package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.NewPaymentIntentResponse;

/**
 * Receives the new Stripe payment intent, or NewPaymentIntentResponse.notOk() when the request
 * fails.
 */
public interface NewPaymentIntentResultListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(NewPaymentIntentResponse response);
}
