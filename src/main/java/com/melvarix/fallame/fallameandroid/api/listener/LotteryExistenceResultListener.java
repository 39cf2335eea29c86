package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.LotteryResponse;

/**
 * Receives the open lotteries of a lottery type, or LotteryResponse.notOk() when the request fails.
 */
public interface LotteryExistenceResultListener {
    /**
     * Failures come through this same method, not a separate callback.
     */
    void onResult(LotteryResponse response);
}
