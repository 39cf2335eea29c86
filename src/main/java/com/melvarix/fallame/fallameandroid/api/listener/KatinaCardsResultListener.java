package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.KatinaCardsResponse;

/**
 * Receives the cards of a Katina or Tarot deck, or KatinaCardsResponse.notOk() when the request
 * fails.
 */
public interface KatinaCardsResultListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(KatinaCardsResponse response);
}
