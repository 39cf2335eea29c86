package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.AvailableOfferTypesResponse;

/**
 * Receives the offer types of a fortune type, or AvailableOfferTypesResponse.notOk() when the
 * request fails.
 */
public interface AvailableOfferTypesListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(AvailableOfferTypesResponse response);
}
