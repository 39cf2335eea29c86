/*
 * Result of charging a call: remaining balance, whether credit remains and the remaining time, on
 * top of the inherited ok/error envelope.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ChargeCallResponse extends BaseResponse {
    private Balance remainingCredit;
    private boolean hasMoreCredit;
    private Integer remainingTime;


    public static ChargeCallResponse notOk(){
        ChargeCallResponse response = ChargeCallResponse.builder().build();
        response.setOk(false);
        return response;
    }

}
