package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetPendingFortuneResponse;

/**
 * Receives the customer's or commenter's fortune requests, or GetPendingFortuneResponse.notOk()
 * when the request fails.
 */
public interface GetPendingFortunesListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(GetPendingFortuneResponse response);
}
