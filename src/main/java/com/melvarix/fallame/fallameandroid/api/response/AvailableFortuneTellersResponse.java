/*
 * Gson-mapped reply whose JSON "data" array becomes a list of fortune-teller summaries, plus a
 * factory for a failed reply.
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

/**
 * Equality and hash code cover only the list, not fields inherited from the base response such as
 * the ok flag.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class AvailableFortuneTellersResponse extends BaseResponse {
    @SerializedName("data")
    private List<FortuneTellerSummary> fortuneTellers;

    public static AvailableFortuneTellersResponse notOk() {
        AvailableFortuneTellersResponse response = AvailableFortuneTellersResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
