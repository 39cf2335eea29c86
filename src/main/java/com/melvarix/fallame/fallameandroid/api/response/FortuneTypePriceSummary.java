package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Price of one request type; the amounts are sign-flipped like every OfferPrice.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FortuneTypePriceSummary {
    /**
     * These two types match OfferType's requestMasterType and requestSlaveType, which send()
     * stores as REQUEST_TYPE and P_REQUEST_TYPE.
     */
    private String requestMasterType;
    private String requestSlaveType;
    private OfferPrice price;
}
