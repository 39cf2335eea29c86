package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.QuizAnswerResponse;

/**
 * Receives the outcome of a quiz answer, or QuizAnswerResponse.notOk() when the request fails.
 */
public interface QuizAnswerListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(QuizAnswerResponse response);
}
