package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.QuizStartResponse;

/**
 * Receives the booklet of a started quiz, or QuizStartResponse.notOk() when the request fails.
 */
public interface QuizStartListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(QuizStartResponse response);
}
