package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.ZodiacDataResponse;

/**
 * Receives the horoscope comments of a zodiac sign, or ZodiacDataResponse.notOk() when the request
 * fails.
 */
public interface ZodiacGetDataResponseListener {
    /**
     * Handlers must cope with the notOk() result as well as with real data.
     */
    void onResult(ZodiacDataResponse response);
}
