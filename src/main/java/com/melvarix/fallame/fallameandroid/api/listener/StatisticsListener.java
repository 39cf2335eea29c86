package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.StatisticsResponse;

/**
 * Receives the customer statistics, or StatisticsResponse.notOk() when the request fails.
 */
public interface StatisticsListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(StatisticsResponse response);
}
