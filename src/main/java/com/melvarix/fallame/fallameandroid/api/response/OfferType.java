/*
 * Describes one kind of offer by its requestMasterType and requestSlaveType codes, keyed
 * translations, a status code and a price, with checks derived from those fields.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
public class OfferType {
    private String requestMasterType;
    private String requestSlaveType;
    private Map<String, TranslationData> translation;
    private String status;
    private OfferPrice price;

    /**
     * Only the exact code "A" enables; null or any other status does not.
     */
    public boolean isEnabled() {
        return "A".equals(status);
    }

    public boolean isFreeOffer() {
        int price = 0;
        // Null parts are skipped: stored paid 10 reads -10, so the sum is -10 and counts as free;
        // a null price object throws.
        price = this.price.getFree() != null ? price + this.price.getFree() : price;
        price = this.price.getPaid() != null ? price + this.price.getPaid() : price;
        return price <= 0;
    }

    public boolean isCallOffer() {
        return "V".equals(requestMasterType) && "C".equals(requestSlaveType);
    }

}
