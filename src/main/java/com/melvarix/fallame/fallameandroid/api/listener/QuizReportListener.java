package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.QuizReportResponse;

/**
 * Receives the report of a quiz booklet, or QuizReportResponse.notOk() when the request fails.
 */
public interface QuizReportListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(QuizReportResponse response);
}
