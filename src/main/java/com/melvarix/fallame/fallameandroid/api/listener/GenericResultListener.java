package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.GenericResponse;

/**
 * Receives the outcome of a sign-in call; the token itself is already stored.
 */
public interface GenericResultListener {
    /**
     * Only the outcome is read, so the payload type is left open.
     */
    void onResult(GenericResponse<?> response);
}
