package com.melvarix.fallame.fallameandroid.adapter.listener;

import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.enums.OfferPaymentType;

/**
 * Told when the free or the paid card of a fortune-teller row is tapped.
 */
public interface FortuneTypeRowEventListener {
    /**
     * paymentType tells which card of the row was tapped, the free or the paid one.
     */
    void onClick(FortuneTellerSummary fortuneTellerSummary, OfferType offerType, OfferPaymentType paymentType);
}
