package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.AvailableRequestResponse;

/**
 * Receives the price summaries per request type, or AvailableRequestResponse.notOk() when the
 * request fails.
 */
public interface AvailableRequestTypesListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(AvailableRequestResponse response);
}
