package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.PendingCallsResponse;

/**
 * Receives the voice calls waiting for the operator, or PendingCallsResponse.notOk() when the
 * request fails.
 */
public interface PendingCallsListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(PendingCallsResponse response);
}
