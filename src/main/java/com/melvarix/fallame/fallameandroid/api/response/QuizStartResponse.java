/*
 * Adds a booklet code to BaseResponse; notOk returns an instance whose booklet code is null and
 * whose inherited ok flag is false.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizStartResponse extends BaseResponse {
    private String bookletCode;

    public static QuizStartResponse notOk() {
        QuizStartResponse response = QuizStartResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
