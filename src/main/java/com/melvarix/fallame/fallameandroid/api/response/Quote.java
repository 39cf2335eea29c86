/*
 * Holds a quote's message, code, voted flag and up and down vote counts, and turns the counts into
 * whole-number percentages.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder @AllArgsConstructor @NoArgsConstructor
public class Quote {
    private String message;
    private String code;
    private Boolean isVoted;

    private int voteUp;
    private int voteDown;

    /**
     * Integer division truncates, so 1 up and 2 down gives 100*1/3 = 33, and downPercentage
     * returns 67; the two results always sum to 100.
     */
    public int upPercentage() {
        return 100 * voteUp / (voteUp + voteDown);
    }

    public int downPercentage() {
        return 100 - upPercentage();
    }
}
