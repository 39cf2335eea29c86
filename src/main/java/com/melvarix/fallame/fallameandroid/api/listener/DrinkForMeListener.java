package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.DrinkForMeResponse;

/**
 * Receives the ready-made cup photos of "drink for me", or DrinkForMeResponse.notOk() when the
 * request fails.
 */
public interface DrinkForMeListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(DrinkForMeResponse response);
}
