package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansionResponse;

/**
 * Receives the card spreads of a Katina or Tarot deck, or KatinaExpansionResponse.notOk() when the
 * request fails.
 */
public interface ExpansionsResultListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(KatinaExpansionResponse response);
}
