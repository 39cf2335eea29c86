/*
 * Holds the open lotteries read from JSON key "openLotteries", with the ok state inherited from
 * BaseResponse.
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
@NoArgsConstructor
@AllArgsConstructor
public class LotteryResponse extends BaseResponse {
    @SerializedName("openLotteries")
    private List<Lottery> openLotteries;

    /**
     * On failure openLotteries stays null and no error object is set, unlike the
     * LotteryJoinResponse factories.
     */
    public static LotteryResponse notOk() {
        final LotteryResponse response = LotteryResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
