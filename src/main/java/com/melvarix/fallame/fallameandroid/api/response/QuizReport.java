/*
 * Lombok-generated accessors and builder hold a quiz's question and answer counts, total and
 * earned scores, grade, and two flags.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizReport {
    private int questionCount;
    private int correctCount;
    private int incorrectCount;
    private int totalScore;
    private int earnedScore;
    private boolean allAnswered;
    private int grade;
    private boolean available;
}
