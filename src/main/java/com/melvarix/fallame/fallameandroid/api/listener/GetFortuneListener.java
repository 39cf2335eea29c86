package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetFortuneResponse;

/**
 * Receives the details of one fortune request, or GetFortuneResponse.notOk() when the request
 * fails.
 */
public interface GetFortuneListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(GetFortuneResponse response);
}
