/*
 * Adds a list of expansions, read from the JSON key "expansions", to whatever BaseResponse
 * carries, and offers notOk for building a failed result.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class KatinaExpansionResponse extends BaseResponse {
    @SerializedName("expansions")
    private List<KatinaExpansion> expansionList;

    /**
     * Builds an instance whose expansion list is null and whose ok flag is false, so callers must
     * check ok before reading the list.
     */
    public static KatinaExpansionResponse notOk(){
        KatinaExpansionResponse response = KatinaExpansionResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
