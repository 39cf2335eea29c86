package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetQuoteResponse;

/**
 * Receives the quote of the day, or GetQuoteResponse.notOk() when the request fails.
 */
public interface GetQuoteResultListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(GetQuoteResponse response);
}
