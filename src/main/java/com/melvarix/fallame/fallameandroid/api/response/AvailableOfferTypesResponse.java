/*
 * Gson-mapped reply whose JSON "data" object becomes a single offer-information value, plus a
 * factory for a failed reply.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class AvailableOfferTypesResponse extends BaseResponse {
    @SerializedName("data")
    private OfferInformation offerInformation;

    /**
     * Returns an instance whose offer information is null and whose inherited ok flag is false, so
     * no offer data is present.
     */
    public static AvailableOfferTypesResponse notOk() {
        AvailableOfferTypesResponse response = AvailableOfferTypesResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
