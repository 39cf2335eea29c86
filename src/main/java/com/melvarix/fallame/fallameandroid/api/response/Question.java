/*
 * Holds a quiz question with its code and text, plus answers that each carry their own code and
 * text.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Question {
    private String code;
    private String text;
    private List<Answer> answers;

    @Data
    @Builder
    public static class Answer {
        private String code;
        private String text;
    }
}
