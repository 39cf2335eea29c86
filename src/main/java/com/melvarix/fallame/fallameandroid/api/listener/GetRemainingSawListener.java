package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetRemainingSawResponse;

/**
 * Receives the remaining suggest-and-win count, or GetRemainingSawResponse.notOk() when the request
 * fails.
 */
public interface GetRemainingSawListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(GetRemainingSawResponse response);
}
