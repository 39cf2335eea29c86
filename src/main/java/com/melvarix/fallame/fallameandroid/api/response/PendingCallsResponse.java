/*
 * Response carrying the list of pending calls, with a factory that builds a failed response.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class PendingCallsResponse extends BaseResponse {
    private List<Call> pendingCalls;

    public static PendingCallsResponse notOk() {
        // The list is left null, then the inherited ok flag is set false.
        PendingCallsResponse response = PendingCallsResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
