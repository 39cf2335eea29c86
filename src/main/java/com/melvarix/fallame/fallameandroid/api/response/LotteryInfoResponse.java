/*
 * Wraps a single Lottery on top of BaseResponse, and notOk gives a failed result whose lottery
 * field is null.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LotteryInfoResponse extends BaseResponse {

    private Lottery lottery;

    /**
     * Builds an instance with ok set to false and no lottery, so callers must check ok before
     * reading it.
     */
    public static LotteryInfoResponse notOk(){
        LotteryInfoResponse response = LotteryInfoResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
