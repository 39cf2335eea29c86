/*
 * Reply whose JSON "data" object becomes a map from string keys to lists of fortune-type price
 * summaries, plus a factory for a failed reply.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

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
public class AvailableRequestResponse extends BaseResponse {
    /**
     * Each JSON property name inside "data" becomes a map key, and that property's array becomes
     * the value list.
     */
    @SerializedName("data")
    private Map<String, List<FortuneTypePriceSummary>> priceSummaries;

    public static AvailableRequestResponse notOk() {
        AvailableRequestResponse response = AvailableRequestResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
