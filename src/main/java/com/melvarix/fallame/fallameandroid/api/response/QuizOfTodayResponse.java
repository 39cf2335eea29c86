/*
 * Wraps today's quiz result; notOk returns one with a null quizResult and the inherited ok flag
 * set to false.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizOfTodayResponse extends BaseResponse {
    private QuizResult quizResult;

    public static QuizOfTodayResponse notOk() {
        var quizOfTodayResponse = QuizOfTodayResponse.builder().build();
        quizOfTodayResponse.setOk(false);
        return quizOfTodayResponse;
    }
}
