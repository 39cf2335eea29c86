package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.AvailableFortuneTellersResponse;

/**
 * Receives the fortune tellers that serve an offer type, or AvailableFortuneTellersResponse.notOk()
 * when the request fails.
 */
public interface AvailableFortuneTellersListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(AvailableFortuneTellersResponse response);
}
