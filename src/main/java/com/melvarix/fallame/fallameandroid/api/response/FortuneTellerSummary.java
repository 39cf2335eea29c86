package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One fortune teller with the offers it serves; code is what a request sends as "ftc".
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FortuneTellerSummary {
    private String code;
    private String title;
    /**
     * HTML text.
     */
    private String description;
    private String imageUrl;
    /**
     * Defaults to false when the builder or the response leaves it unset.
     */
    private boolean enabled;
    private List<OfferType> offers;
    private String unitDesc;
    /**
     * Average vote, null when the teller has none yet.
     */
    private Double point;
    /**
     * May be null. showComments checks the vote, its list and the list's size before showing
     * anything.
     */
    private Vote vote;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Vote {
        private List<Comment> comments;

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class Comment {
            private String voteComment;
        }
    }
}
