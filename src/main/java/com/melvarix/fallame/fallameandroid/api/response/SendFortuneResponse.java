/*
 * Adds the created fortune, a call id and a price offer to BaseResponse; notOk returns an instance
 * with all three null and ok false.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SendFortuneResponse extends BaseResponse {
    private CreatedFortune fortune;
    private String callId;
    /**
     * Gson reads and writes this field under the JSON key "priceOffer", so renaming the Java field
     * leaves the wire format unchanged.
     */
    @SerializedName("priceOffer")
    private DPSOffer offer;

    public static SendFortuneResponse notOk() {
        SendFortuneResponse response = SendFortuneResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
