package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GetCallResponse;

/**
 * Receives the state of a voice call, or GetCallResponse.notOk() when the request fails.
 */
public interface GetCallListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(GetCallResponse response);
}
