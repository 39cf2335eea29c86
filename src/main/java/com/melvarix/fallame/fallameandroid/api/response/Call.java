/*
 * Serializable record of one call, tying it to a request, a calling user and an operator, plus its
 * status and charging state.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Call implements Serializable {
    private String callId;
    private String requestId;
    private String fromUserId;
    private String operatorId;
    private String status;
    /**
     * Nullable, unlike the primitive isStopped, which defaults to false.
     */
    private Long chargedUntil;
    private boolean isStopped;
}
