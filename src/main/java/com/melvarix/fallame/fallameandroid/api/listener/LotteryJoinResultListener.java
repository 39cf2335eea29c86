package com.melvarix.fallame.fallameandroid.api.listener;

import com.melvarix.fallame.fallameandroid.api.response.LotteryJoinResponse;

/**
 * Receives the ticket of a joined lottery, or LotteryJoinResponse.notOk() when the request fails.
 */
public interface LotteryJoinResultListener {
    /**
     * A failure arrives here too, not through a separate callback.
     */
    void onResult(LotteryJoinResponse response);
}
