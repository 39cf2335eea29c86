/*
 * Response carrying one voice call's state beside BaseResponse's ok flag and error; notOk() builds
 * the failure form.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * State of one voice call.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetCallResponse extends BaseResponse {
    private Call call;

    /**
     * Failure result with call null.
     */
    public static GetCallResponse notOk() {
        // Built empty, so call stays null and only ok is set; unlike GenericResponse.notOk(), no
        // error is filled in here.
        GetCallResponse response = GetCallResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
