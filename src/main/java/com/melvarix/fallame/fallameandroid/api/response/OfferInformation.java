/*
 * Holds the offer types read from the JSON key "offerTypes", with Lombok-generated accessors,
 * constructors, equality, string form and builder.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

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
public class OfferInformation {
    @SerializedName("offerTypes")
    private List<OfferType> offerTypes;
}
