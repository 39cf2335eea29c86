/*
 * Price of an offer, split into a free part and a paid part, each of which may be null.
 */
package com.melvarix.fallame.fallameandroid.api.response;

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
public class OfferPrice {
    private Integer free;
    private Integer paid;

    // The stored amounts are returned with their sign flipped
    public Integer getFree() {
        // A null amount stays null instead of becoming zero, and setter or builder input is stored
        // raw, so setting 5 then reading gives -5.
        return free == null ? null : free * -1;
    }
    public Integer getPaid() {
        return paid == null ? null : paid * -1;
    }
}
