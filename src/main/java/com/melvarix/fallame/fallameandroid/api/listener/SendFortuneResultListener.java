package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;

/**
 * Receives the created fortune request, or SendFortuneResponse.notOk() when the request fails.
 */
public interface SendFortuneResultListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(SendFortuneResponse response);
}
