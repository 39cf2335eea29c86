/*
 * Carries the result of submitting a quiz answer: success, correctness, earned score and a failure
 * code.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizAnswerResponse extends BaseResponse {
    private boolean success;
    private boolean isCorrect;
    private int earnedScore;
    private String failureCode;

    /**
     * Builds a response with every field at its default and the inherited ok flag set to false.
     */
    public static QuizAnswerResponse notOk() {
        var quizAnswerResponse = QuizAnswerResponse.builder().build();
        quizAnswerResponse.setOk(false);
        return quizAnswerResponse;
    }
}
