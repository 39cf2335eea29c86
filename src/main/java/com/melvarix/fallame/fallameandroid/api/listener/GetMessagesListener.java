package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetMessagesResponse;

/**
 * Receives the one page of a fortune request's messages, or GetMessagesResponse.notOk() when the
 * request fails.
 */
public interface GetMessagesListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(GetMessagesResponse response);
}
