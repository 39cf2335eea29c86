package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.LotteryInfoResponse;

/**
 * Receives the details of one lottery, or LotteryInfoResponse.notOk() when the request fails.
 */
public interface LotteryInfoResultListener {
    /**
     * A failed request is also delivered here, not elsewhere.
     */
    void onResult(LotteryInfoResponse response);
}
