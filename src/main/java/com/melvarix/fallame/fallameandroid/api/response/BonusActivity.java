/*
 * Gson-mapped set of flags saying which bonus features are active, added to the ok/error envelope
 * it inherits from BaseResponse.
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
public class BonusActivity extends BaseResponse {

    /**
     * Boxed Booleans stay null when a key is missing from the JSON, so a missing key can be told
     * apart from an explicit false.
     */
    @SerializedName("free_fortune")
    private Boolean isFreeFortuneActive;

    @SerializedName("daily_credit")
    private Boolean isDailyCreditActive;

    @SerializedName("five_star")
    private Boolean isFiveStarActive;

    @SerializedName("suggest_and_win")
    private Boolean isSuggestAndWinActive;

    @SerializedName("watch_and_win")
    private Boolean isWatchAndWinActive;


    public static BonusActivity notOk(){
        // The builder leaves every flag null and the error unset, so only ok carries information
        // in this failure result.
        BonusActivity response = BonusActivity.builder().build();
        response.setOk(false);
        return response;
    }
}
