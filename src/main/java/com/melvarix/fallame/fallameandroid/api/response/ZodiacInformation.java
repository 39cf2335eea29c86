/*
 * Holds the list of zodiac comments that a zodiac data reply carries.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class ZodiacInformation {
    private List<ZodiacComment> comments;
}
