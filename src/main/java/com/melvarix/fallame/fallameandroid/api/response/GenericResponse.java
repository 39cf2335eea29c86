package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Result of the sign-in calls, which store what they receive themselves; data may carry a payload.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GenericResponse<T> extends BaseResponse {
    /**
     * Null in both ok() and notOk(). Only the builder or the setter fills it.
     */
    private T data;

    /**
     * Leaves error unset, unlike notOk().
     */
    public static <T> GenericResponse<T> ok() {
        GenericResponse<T> response = GenericResponse.<T>builder().build();
        response.setOk(true);
        return response;
    }

    /**
     * Not generic, since it hides BaseResponse.notOk(); the error is the same UNKNOWN one.
     */
    public static GenericResponse<Object> notOk() {
        // The raw builder() here infers Object for T.
        GenericResponse<Object> response = GenericResponse.builder().build();
        response.setOk(false);
        response.setError(new Error("UNKNOWN", "UNKNOWN", "-", null));
        return response;
    }
}
