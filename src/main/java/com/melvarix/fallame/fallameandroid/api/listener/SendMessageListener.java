package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.SendMessageResponse;

/**
 * Receives the message just sent, or SendMessageResponse.notOk() when the request fails.
 */
public interface SendMessageListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(SendMessageResponse response);
}
