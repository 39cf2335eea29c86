package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.QuizAskResponse;

/**
 * Receives the next quiz question, or QuizAskResponse.notOk() when the request fails.
 */
public interface QuizAskListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(QuizAskResponse response);
}
