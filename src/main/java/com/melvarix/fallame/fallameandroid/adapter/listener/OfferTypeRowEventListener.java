package com.melvarix.fallame.fallameandroid.adapter.listener;

import androidx.annotation.NonNull;

import com.melvarix.fallame.fallameandroid.api.response.OfferType;

/**
 * Told when the select or the details button of an offer-type row is tapped.
 */
public interface OfferTypeRowEventListener {
    /**
     * The select button; onShowDetails belongs to the same row's details button.
     */
    void onClick(@NonNull OfferType offerType);

    void onShowDetails(@NonNull OfferType offerType);
}
