package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.SettingsResponse;

/**
 * Receives the app settings, or SettingsResponse.notOk() when the request fails.
 */
public interface SettingsListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(SettingsResponse response);
}
