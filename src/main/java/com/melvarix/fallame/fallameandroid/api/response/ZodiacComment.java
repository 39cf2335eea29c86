/*
 * One zodiac comment, with its content text and a source string, built by builder or either
 * constructor.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class ZodiacComment {
    private String source;
    private String content;
}
