/*
 * Offer payment kinds with one-letter codes: FREE is F, PAID is P.
 */
package com.melvarix.fallame.fallameandroid.enums;

public enum OfferPaymentType {
    FREE("F"),
    PAID("P");

    private String code;

    OfferPaymentType(String code) {
        this.code = code;
    }

    OfferPaymentType() {

    }

    public String getCode() {
        return code;
    }
}
