/*
 * Reply wrapping zodiac information, which Gson reads from the JSON key data rather than the field
 * name, with a notOk factory for failures.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ZodiacDataResponse extends BaseResponse {
    @SerializedName("data")
    private ZodiacInformation zodiacInformation;

    @Builder
    public ZodiacDataResponse(ZodiacInformation zodiacInformation) {
        this.zodiacInformation = zodiacInformation;
    }

    /**
     * Leaves zodiacInformation null and sets ok to false.
     */
    public static ZodiacDataResponse notOk() {
        ZodiacDataResponse response = ZodiacDataResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
