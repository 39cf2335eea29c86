/*
 * Describes one lottery as Gson decodes it from JSON, with Lombok generating accessors, a builder
 * and constructors, and a nested object that holds one featured image string.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Lottery {

    @SerializedName("code")
    private String code;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private LotteryImage image;

    /**
     * Boxed Boolean and Long fields stay null when their JSON key is absent, so a missing flag or
     * time can be told apart from false or zero.
     */
    @SerializedName("open")
    private Boolean open;

    private OfferPrice price;

    /**
     * Primitive counts fall back to 0 when their key is missing, so an absent count reads the same
     * as zero.
     */
    private long ticketCount;

    private long winnerCount;

    private long numberOfTicketOfUser;

    @SerializedName("registrationStartTime")
    private Long registrationStartTime;

    @SerializedName("registrationEndTime")
    private Long registrationEndTime;

    private Long plannedExecutionTime;

    @SerializedName("registrationAvailable")
    private Boolean registrationAvailable;

    /**
     * This is a non-static inner class, so an instance made in Java code needs an enclosing
     * Lottery.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class LotteryImage {
        private String featured;
    }
}
