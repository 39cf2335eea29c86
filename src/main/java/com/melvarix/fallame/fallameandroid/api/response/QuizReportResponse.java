/*
 * Adds a QuizReport to BaseResponse; notOk builds an instance with no report and the inherited ok
 * flag set to false.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizReportResponse extends BaseResponse {
    private QuizReport report;

    public static QuizReportResponse notOk() {
        QuizReportResponse response = QuizReportResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
