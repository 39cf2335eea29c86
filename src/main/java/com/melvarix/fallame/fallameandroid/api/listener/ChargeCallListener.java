package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.ChargeCallResponse;

/**
 * Receives the credit left after a voice call is charged, or ChargeCallResponse.notOk() when the
 * request fails.
 */
public interface ChargeCallListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(ChargeCallResponse response);
}
