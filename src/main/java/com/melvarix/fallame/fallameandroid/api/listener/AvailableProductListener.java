package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.AvailableProductResponse;

/**
 * Receives the products on sale, or AvailableProductResponse.notOk() when the request fails.
 */
public interface AvailableProductListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(AvailableProductResponse response);
}
