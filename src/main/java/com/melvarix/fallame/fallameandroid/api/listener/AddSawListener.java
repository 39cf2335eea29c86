package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.AddSawResponse;

/**
 * Receives the result of adding a suggest-and-win user, or AddSawResponse.notOk() when the request
 * fails.
 */
public interface AddSawListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(AddSawResponse response);
}
