/*
 * Carries the result of joining a lottery: a ticket code and a success message read from JSON keys
 * "ticket" and "successMessage", plus the ok and error state inherited from BaseResponse. Both
 * notOk factories build an empty instance and then mark it failed.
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
public class LotteryJoinResponse extends BaseResponse {
    @SerializedName("ticket")
    private String ticketCode;
    @SerializedName("successMessage")
    private String successMessage;

    /**
     * Falls back to a fixed "Unknown" error code and a default description when the caller has no
     * specific failure to report.
     */
    public static LotteryJoinResponse notOk() {
        final LotteryJoinResponse response = LotteryJoinResponse.builder().build();
        response.setError(Error.builder().code("Unknown").desc("Tekrar kontrol edin.").build());
        response.setOk(false);
        return response;
    }
    public static LotteryJoinResponse notOk(String errorCode, String errorDesc) {
        final LotteryJoinResponse response = LotteryJoinResponse.builder().build();
        response.setError(Error.builder().code(errorCode).desc(errorDesc).build());
        response.setOk(false);
        return response;
    }
}
