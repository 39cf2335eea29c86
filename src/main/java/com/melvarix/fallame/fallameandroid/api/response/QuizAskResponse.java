/*
 * Carries the next quiz question with the score, answered and unanswered counts, and timing; notOk
 * gives a failed, otherwise empty response.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizAskResponse extends BaseResponse {
    private Integer score;
    private boolean isLastQuestion;
    private int answered;
    private int notAnswered;
    private int recommendedTime;
    private int remainingAnswerTime;
    private Question question;

    public static QuizAskResponse notOk() {
        var quizAskResponse = QuizAskResponse.builder().build();
        quizAskResponse.setOk(false);
        return quizAskResponse;
    }

    /**
     * Clamps negative remaining time to zero, so -5 reads as 0 while 30 stays 30.
     */
    public int getRemainingAnswerTime() {
        return remainingAnswerTime <= 0 ? 0 : remainingAnswerTime;
    }
}
