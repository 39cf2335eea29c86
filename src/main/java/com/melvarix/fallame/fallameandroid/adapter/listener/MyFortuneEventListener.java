package com.melvarix.fallame.fallameandroid.adapter.listener;

import com.melvarix.fallame.fallameandroid.api.response.FortuneSummary;

/**
 * Told which menu of a row in the customer's fortune list is tapped.
 */
public interface MyFortuneEventListener {
    /**
     * Each method gets the summary of the row whose menu was tapped.
     */
    void onShowMessages(FortuneSummary fortuneSummary);

    void onDeleteRequested(FortuneSummary summary);

    void onVoteRequested(FortuneSummary summary);
}
