package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.QuizOfTodayResponse;

/**
 * Receives the quiz of the day, or QuizOfTodayResponse.notOk() when the request fails.
 */
public interface QuizOfTodayListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(QuizOfTodayResponse response);
}
